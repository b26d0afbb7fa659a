/*
 * Maps rows of TBL_RG_REPORT_INSTANCE to a JPA entity extending UpdateLockCount. The entity is
 * keyed by an embedded RgReportInstanceId (tid plus reportInstanceId) and holds the report
 * definition id and name, a preview number and the report name. Equality and hash depend only on
 * that id, so two instances with the same key are equal whatever their other columns hold.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="TBL_RG_REPORT_INSTANCE")
public class RgReportInstance extends UpdateLockCount {
	private static final long serialVersionUID = 1L;
	
	@EmbeddedId
	private RgReportInstanceId id;
	
	@Column(name="REPORT_DEFINITION_ID")
	private Long reportDefinitionId;
	
	@Column(name="REPORT_DEFINITION_NM")
	private String reportDefinitionName;
	
	@Column(name="PREVIEW_REPORT_NB")
	private Integer previewReportNb;
	
	@Column(name="REPORT_NAME_NM")
	private String reportName;
	
	public RgReportInstance() {
	}
	
	/**
	 * Sets only the key; the other columns stay null until their setters are called.
	 */
	public RgReportInstance(RgReportInstanceId id) {
		this.setId(id);
	}
	

	public void setId(RgReportInstanceId id) {
		this.id = id;
	}

	public RgReportInstanceId getId() {
		return id;
	}

	public void setReportDefinitionId(Long reportDefinitionId) {
		this.reportDefinitionId = reportDefinitionId;
	}

	public Long getReportDefinitionId() {
		return reportDefinitionId;
	}

	public void setReportDefinitionName(String reportDefinitionName) {
		this.reportDefinitionName = reportDefinitionName;
	}

	public String getReportDefinitionName() {
		return reportDefinitionName;
	}

	public void setPreviewReportNb(Integer previewReportNb) {
		this.previewReportNb = previewReportNb;
	}

	public Integer getPreviewReportNb() {
		return previewReportNb;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportName() {
		return reportName;
	}
	
	public static String getTable() {
		return "TBL_RG_REPORT_INSTANCE";
	}

	/**
	 * Delegates to the key's hash so that it agrees with equals, and returns 0 when id is null.
	 * Setting the id after the instance is placed in a HashSet or HashMap changes its hash, and
	 * the collection then cannot find it.
	 */
	@Override
	public int hashCode() {
		return ((id == null) ? 0 : id.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final RgReportInstance other = (RgReportInstance) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
