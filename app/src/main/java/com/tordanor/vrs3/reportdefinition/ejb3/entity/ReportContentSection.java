/*
 * Maps one row of TBL_REPORT_CONTENT_SECTIONS, keyed by the embedded ReportContentSectionId, with
 * an ordering number, a section name and a lazy link to its ReportContentFilter. The link reads
 * the same TID and CONTENT_FILTER_ID columns that the key writes, so the key alone decides which
 * filter a section belongs to. Identity for equals and hashCode comes from the key only.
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
@Table(name="TBL_REPORT_CONTENT_SECTIONS")
@NamedQueries({
	@NamedQuery(name = "ReportContentSection.findByContentFilterId",
		query = "SELECT s FROM ReportContentSection s WHERE s.id.tid = :tid AND s.id.contentFilterId = "
			+ ":contentFilterId ORDER BY s.filterOrderingNb")
})
public class ReportContentSection extends UpdateLockCount {

    private static final long serialVersionUID = -7478413939243666264L;
    
	//----------------------------------------------------------------------
    // ENTITY PRIMARY KEY 
    //----------------------------------------------------------------------
    @EmbeddedId
    private ReportContentSectionId id ; 

    //----------------------------------------------------------------------
    // ENTITY FIELDS 
    //----------------------------------------------------------------------
	@Column(name="FILTER_ORDERING_NB", nullable=true, precision=10)
    private Long filterOrderingNb ;

	@Column(name="SECTION_NAME_NM", nullable=true, length=120)
    private String sectionNameNm ;

    //----------------------------------------------------------------------
    // ENTITY LINKS ( RELATIONSHIP )
    //----------------------------------------------------------------------
    /**
     * Many-to-one association to ReportContentFilter
     */
    @ManyToOne( fetch=FetchType.LAZY )
    @JoinColumns({
        // Both join columns are read-only here because the embedded id already maps them. Setting
        // reportContentFilter changes no stored column, so to move a section to another filter,
        // change the id's fields instead.
        @JoinColumn(name="CONTENT_FILTER_ID", referencedColumnName="CONTENT_FILTER_ID", nullable=false, insertable=false, updatable=false),
        @JoinColumn(name="TID", referencedColumnName="TID", nullable=false, insertable=false, updatable=false) 
    })
    private ReportContentFilter reportContentFilter ;
    
    public ReportContentSection() {
		super();
    }
    public ReportContentSectionId getId(){
		return this.id;
	}

	public void setId(ReportContentSectionId id){
		this.id = id;
	}

    //----------------------------------------------------------------------
    // GETTER & SETTER FOR THE FIELDS
    //----------------------------------------------------------------------
    public void setFilterOrderingNb( Long filterOrderingNb ) {
        this.filterOrderingNb = filterOrderingNb ;
    }
    public Long getFilterOrderingNb() {
        return this.filterOrderingNb;
    }

    public void setSectionNameNm( String sectionNameNm ) {
        this.sectionNameNm = sectionNameNm ;
    }
    public String getSectionNameNm() {
        return this.sectionNameNm;
    }

    //----------------------------------------------------------------------
    // GETTER & SETTER FOR THE LINKS ( RELATIONSHIP )
    //---------------------------------------------------------------------- 
    public ReportContentFilter getReportContentFilter() {
        return this.reportContentFilter;
    }

    public void setReportContentFilter( ReportContentFilter reportContentFilter ) {
        this.reportContentFilter = reportContentFilter;
    }
    
	@Override
	public int hashCode() {
		// The hash follows the key alone, so set the id before putting the section in a hash-based
		// collection. The id's own hashCode unboxes all three key fields, so all of them must be
		// set first. Every section without an id hashes to 0.
		return (id == null) ? 0 : id.hashCode();
	}
	
    public static String getTable() {
        return "TBL_REPORT_CONTENT_SECTIONS";
    }

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requiring the exact same class means an instance of a subclass never equals a plain
		// ReportContentSection. Two sections that both lack an id are equal.
		if (getClass() != obj.getClass())
			return false;
		ReportContentSection other = (ReportContentSection) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
