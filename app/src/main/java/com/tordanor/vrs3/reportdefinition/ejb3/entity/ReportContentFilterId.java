/*
 * Holds the two-part key of TID and CONTENT_FILTER_ID as an embeddable value, so two instances
 * count as the same key exactly when both fields match, with null matching only null. These are
 * the same two column names that ReportContentSection uses for its join to ReportContentFilter.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

    @Embeddable
public class ReportContentFilterId implements Serializable {
        
    private static final long serialVersionUID = -4189250205351190567L;

	@Column(name="TID")
    private Integer tid ;

	@Column(name="CONTENT_FILTER_ID")
    private Long contentFilterId ;

    /**
     * JPA needs this no-argument constructor to build the key before it fills the fields from the
     * row.
     */
    public ReportContentFilterId() {
		super();
    }

    public ReportContentFilterId(Integer tid, Long contentFilterId) {
		super();
		this.tid = tid;
		this.contentFilterId = contentFilterId;
		
    }

    public void setTid( Integer tid ) {
        this.tid = tid ;
    }
    public Integer getTid() {
        return this.tid;
    }

    public void setContentFilterId( Long contentFilterId ) {
        this.contentFilterId = contentFilterId ;
    }
    public Long getContentFilterId() {
        return this.contentFilterId;
    }
    
	private static final int prime = 31;
	
	@Override
	public int hashCode() {
		// A null field adds 0. For example, tid 4 and contentFilterId 2 give 31 + 2 = 33, then 33
		// * 31 + 4 = 1027.
		int result = 1;
		result = prime * result + ((contentFilterId == null) ? 0 : contentFilterId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReportContentFilterId other = (ReportContentFilterId) obj;
		if (contentFilterId == null) {
			if (other.contentFilterId != null)
				return false;
		} else if (!contentFilterId.equals(other.contentFilterId))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}


}
