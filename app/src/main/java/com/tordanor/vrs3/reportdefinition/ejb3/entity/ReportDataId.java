/*
 * Embeddable three-part key of ReportData: TID, REPORT_DEFINITION_ID and COMP_DEFINITION_ID, the
 * same columns that ReportData reads for its reportDefinition and componentDefinition links.
 * Equality and hash compare all three fields, each null-safe, so a partly filled key can still be
 * hashed and compared.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

    @Embeddable
public class ReportDataId implements Serializable {
        
    public static final long serialVersionUID = 1L;

	@Column(name="TID")
    private Integer tid ;

	@Column(name="REPORT_DEFINITION_ID")
    private Long reportDefinitionId ;

	/**
	 * The Java name componentDefinitionId maps the column COMP_DEFINITION_ID.
	 */
	@Column(name="COMP_DEFINITION_ID")
    private Long componentDefinitionId ;

    public ReportDataId() {
		super();
    }

    /**
     * Arguments run tid, report definition id, component definition id. This differs from the
     * order in which hashCode and equals visit the fields.
     */
    public ReportDataId(Integer tid, Long reportDefinitionId, Long componentDefinitionId) {
		super();
		this.tid = tid;
		this.reportDefinitionId = reportDefinitionId;
		this.componentDefinitionId = componentDefinitionId;
    }

    public void setTid( Integer tid ) {
        this.tid = tid ;
    }
    public Integer getTid() {
        return this.tid;
    }

    public void setReportDefinitionId( Long reportDefinitionId ) {
        this.reportDefinitionId = reportDefinitionId ;
    }
    public Long getReportDefinitionId() {
        return this.reportDefinitionId;
    }

    public void setComponentDefinitionId( Long componentDefinitionId ) {
        this.componentDefinitionId = componentDefinitionId ;
    }
    public Long getComponentDefinitionId() {
        return this.componentDefinitionId;
    }
    
	private static final int prime = 31;
	
	@Override
	public int hashCode() {
		// Fields enter in the order component, report, tid, and a null field adds 0. For component
		// 2, report 3 and tid 4: 31 + 2 = 33, then 33 * 31 + 3 = 1026, then 1026 * 31 + 4 = 31810.
		int result = 1;
		result = prime * result + ((componentDefinitionId == null) ? 0 : componentDefinitionId.hashCode());
		result = prime * result + ((reportDefinitionId == null) ? 0 : reportDefinitionId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals this key.
		if (getClass() != obj.getClass())
			return false;
		ReportDataId other = (ReportDataId) obj;
		if (componentDefinitionId == null) {
			if (other.componentDefinitionId != null)
				return false;
		} else if (!componentDefinitionId.equals(other.componentDefinitionId))
			return false;
		if (reportDefinitionId == null) {
			if (other.reportDefinitionId != null)
				return false;
		} else if (!reportDefinitionId.equals(other.reportDefinitionId))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}

}
