/*
 * Composite key for a content section: TID and CONTENT_FILTER_ID name the owning filter, and
 * SECTION_NUMBER_NB tells the sections of that filter apart. Equality compares all three fields
 * null-safely, and the hash mixes all three into one int.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

    @Embeddable
public class ReportContentSectionId implements Serializable {
        
    private static final long serialVersionUID = -6646572293898092916L;

	@Column(name="TID")
    private Integer tid ;

	@Column(name="CONTENT_FILTER_ID", nullable=false, precision=10)
    private Long contentFilterId ;

	@Column(name="SECTION_NUMBER_NB", nullable=false, precision=10)
    private Long sectionNumberNb ;

    public ReportContentSectionId() {
		super();
    }

    public ReportContentSectionId(Integer tid, Long contentFilterId, Long sectionNumberNb) {
		super();
		this.tid = tid;
		this.contentFilterId = contentFilterId;
		this.sectionNumberNb = sectionNumberNb;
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

    public void setSectionNumberNb( Long sectionNumberNb ) {
        this.sectionNumberNb = sectionNumberNb ;
    }
    public Long getSectionNumberNb() {
        return this.sectionNumberNb;
    }
    
    @Override
    public boolean equals(Object other) {
        if ( (this == other ))
			return true;
		// Uses instanceof rather than an exact class check, so a subclass instance can equal this
		// one. A null argument also fails this test.
		if ( !(other instanceof ReportContentSectionId) )
			return false;

		ReportContentSectionId castOther = (ReportContentSectionId) other ;
        // For each field, == catches the same boxed object or both null; otherwise both must be
        // non-null and equal.
        return ((this.tid == castOther.tid) || (this.tid != null
				&& castOther.tid != null && this.tid
						.equals(castOther.tid)))
				&& ((this.contentFilterId == castOther.contentFilterId) || (this.contentFilterId != null
						&& castOther.contentFilterId != null && this.contentFilterId
						.equals(castOther.contentFilterId)))
				&& ((this.sectionNumberNb == castOther.sectionNumberNb) || (this.sectionNumberNb != null
						&& castOther.sectionNumberNb != null && this.sectionNumberNb
						.equals(castOther.sectionNumberNb)));
    }
    
	@Override
	public int hashCode() {
		int prime = 31;
		// Starts at 17 and multiplies by 31 before adding each field's term. Every field is
		// unboxed, so a null field throws NullPointerException, and all key fields must be set
		// before hashing.
		int result = 17;
		result = result * prime + this.tid.intValue();
		// Folds the Long by XORing its high and low 32 bits: 5 stays 5, while 4294967297 (high 1,
		// low 1) folds to 0.
		result = result * prime + (int) (this.contentFilterId ^ (this.contentFilterId >>> 32));
		result = result * prime + (int) (this.sectionNumberNb ^ (this.sectionNumberNb >>> 32));
		return result;
	}

}
