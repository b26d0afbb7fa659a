/*
 * Persists one named content filter of a report definition in TBL_REPORT_CONTENT_FILTER, keyed by
 * a ReportContentFilterId. The owning ReportDefinition is reached through the TID and
 * REPORT_DEFINITION_ID join columns, which are never inserted or updated from the link, so
 * changing the reportDefinition reference does not move the row. equals and hashCode use only the
 * id, so set the id before storing filters in hash-based collections.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_REPORT_CONTENT_FILTER")
@NamedQueries({
	@NamedQuery(name = "List.findAllReportContentFiltersByReportDefinitionId",
		query = "SELECT f FROM ReportContentFilter f WHERE f.id.tid = :tid AND "
			+ "f.reportDefinition.id.reportDefinitionId = :reportDefinitionId")
})
public class ReportContentFilter extends UpdateLockCount {
    
	private static final long serialVersionUID = 1L;
	
    public ReportContentFilter() {}
    
    /**
     * Binds the key at construction, so that identity holds from the start.
     */
    public ReportContentFilter(ReportContentFilterId id) {
    	this.id = id;
    }

    @EmbeddedId
    private ReportContentFilterId id;
    
	@Column(name = "CONTENT_FILTER_NAME_NM")
	private String contentFilterName;

    /**
     * Loaded lazily; assigning another ReportDefinition here changes only the in-memory reference,
     * not the stored join columns.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = { 
    		@JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false),
    		@JoinColumn(name = "REPORT_DEFINITION_ID", referencedColumnName = "REPORT_DEFINITION_ID", nullable = false, insertable = false, updatable = false) })
    private ReportDefinition reportDefinition;

    public void setId(ReportContentFilterId id) {
        this.id = id;
    }

    public ReportContentFilterId getId() {
        return id;
    }

	
    /**
     * Set the content filter name.
     * 
     * @param contentFilterName the content filter name
     */
    public void setContentFilterName(String contentFilterName) {
    	this.contentFilterName = contentFilterName;
    }
	
    /**
     * Get the content filter name.
     * 
     * @return the content filter name
     */
    public String getContentFilterName() {
    	return this.contentFilterName;
    }
    
    public void setReportDefinition(ReportDefinition reportDefinition) {
        this.reportDefinition = reportDefinition;
    }

    public ReportDefinition getReportDefinition() {
        return reportDefinition;
    }
    
    /**
     * Get the table name for this entity.
     * 
     * @return table name
     */
    public static String getTable(){
    	return "TBL_REPORT_CONTENT_FILTER";
    }
    
	@Override
	public int hashCode() {
		// A null id hashes to 0, and two filters with null ids are equal, so filters without keys
		// cannot be told apart in a HashSet.
		return this.id == null ? 0 : this.id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact class, so a subclass instance never equals a ReportContentFilter,
		// even with the same id.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ReportContentFilter other = (ReportContentFilter) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}
}
