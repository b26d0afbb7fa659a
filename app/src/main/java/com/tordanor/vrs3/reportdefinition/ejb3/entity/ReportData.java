/*
 * Maps one row of TBL_REPORT_DATA for each pair of report definition and component definition,
 * keyed by ReportDataId (TID, REPORT_DEFINITION_ID, COMP_DEFINITION_ID). Scalar id fields such as
 * dstId and repeatEntityId are the writable columns. Each lazy many-to-one association reads the
 * same column together with TID but is itself read-only, so callers set the id field to change a
 * link and use the object only to read it. Two transient fields carry working data that is never
 * stored. Equality and hash follow the key alone.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.dgs.ejb3.entity.Dst;

import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name="TBL_REPORT_DATA")
@NamedQueries({
	@NamedQuery(name = "ReportData.findComponentRulesAndDST",
		query = "SELECT r FROM ReportData r WHERE r.id.tid = :tid AND r.id.reportDefinitionId = "
			+ ":reportDefinitionId")
})
public class ReportData extends UpdateLockCount {

	private static final long serialVersionUID = 1L;
    
	//----------------------------------------------------------------------
    // ENTITY PRIMARY KEY 
    //----------------------------------------------------------------------
    @EmbeddedId
    private ReportDataId id ; 

    //----------------------------------------------------------------------
    // ENTITY FIELDS 
    //----------------------------------------------------------------------
	@Column(name="DST_ID", nullable=true)
    private Long dstId ;

	/**
	 * REPEAT_ENTITY_ID, REPEAT_ENTITY_FIELD_ID and REPEAT_SORT_FIELD_ID are nullable, and these
	 * fields are the only writable copies of the repeat links below.
	 */
	@Column(name="REPEAT_ENTITY_ID", nullable=true)
    private Long repeatEntityId ;

	@Column(name="REPEAT_ENTITY_FIELD_ID", nullable=true)
    private Long repeatEntityFieldId ;

	@Column(name="REPEAT_SORT_FIELD_ID", nullable=true)
    private Long repeatSortFieldId ;

	/**
	 * Read-only view of DST_ID plus TID. setDst does not change the stored DST_ID, which comes
	 * only from dstId, so the caller must keep the two consistent.
	 */
	@ManyToOne( fetch=FetchType.LAZY )
    @JoinColumns({
        @JoinColumn(name="TID", referencedColumnName="TID", insertable=false, updatable=false),
        @JoinColumn(name="DST_ID", referencedColumnName="DST_ID", insertable=false, updatable=false)
    })
    private Dst dst ;

    @ManyToOne( fetch=FetchType.LAZY )
    @JoinColumns({
        @JoinColumn(name="TID", referencedColumnName="TID", insertable=false, updatable=false),
        @JoinColumn(name="REPEAT_ENTITY_ID", referencedColumnName="ENTITY_ID", insertable=false, updatable=false)
    })
    private com.tordanor.vrs3.core.ejb3.entity.Entity repeatEntity ;

    /**
     * repeatEntityField and repeatSortField both point at EntityField rows, but through different
     * columns: REPEAT_ENTITY_FIELD_ID and REPEAT_SORT_FIELD_ID.
     */
    @ManyToOne( fetch=FetchType.LAZY )
    @JoinColumns({
        @JoinColumn(name="TID", referencedColumnName="TID", insertable=false, updatable=false),
        @JoinColumn(name="REPEAT_ENTITY_FIELD_ID", referencedColumnName="ENTITY_FIELD_ID", insertable=false, updatable=false)
    })
    private EntityField repeatEntityField ;
    
    @ManyToOne( fetch=FetchType.LAZY )
    @JoinColumns({
        @JoinColumn(name="TID", referencedColumnName="TID", insertable=false, updatable=false),
        @JoinColumn(name="REPEAT_SORT_FIELD_ID", referencedColumnName="ENTITY_FIELD_ID", insertable=false, updatable=false)
    })
    private EntityField repeatSortField ;

    /**
     * This link and componentDefinition read the key's own columns, so after loading they resolve
     * to the definition and component that the id names. Setting them writes nothing, so change
     * the id instead.
     */
    @ManyToOne( fetch=FetchType.LAZY )
    @JoinColumns({
        @JoinColumn(name="TID", referencedColumnName="TID", insertable=false, updatable=false),
        @JoinColumn(name="REPORT_DEFINITION_ID", referencedColumnName="REPORT_DEFINITION_ID", insertable=false, updatable=false)
    })
    private ReportDefinition reportDefinition ;
	
    @ManyToOne( fetch=FetchType.LAZY )
    @JoinColumns({
        @JoinColumn(name="COMP_DEFINITION_ID", referencedColumnName="COMP_DEFINITION_ID", insertable=false, updatable=false),
        @JoinColumn(name="TID", referencedColumnName="TID", insertable=false, updatable=false)
    })
    private ComponentDefinition componentDefinition ;

	/**
	 * Stored as an Integer column but exposed as a Boolean through EntityUtil conversions in the
	 * getter and setter.
	 */
	@Column(name="ISOVERRIDDEN_FG", nullable=true )
    private Integer isOverriddenFg ;

    /**
     * Marked for lazy basic fetching so the blob need not be read with the rest of the row. JPA
     * treats this as a hint, and the provider decides whether to honour it.
     */
    @Column(name="RESULTSET_VALUES_BLOB", nullable=true )
    @Lob @Basic(fetch=FetchType.LAZY)
    private byte[] resultSetValuesBlob ;

	/**
	 * Unlike isOverriddenFg, this flag and repeatGroupFg map to Boolean directly, with no
	 * conversion.
	 */
	@Column(name="HIDE_RULE_FG", nullable=true )
    private Boolean hideRuleFg ;
	
	@Column(name="HIDE_WHEN_EMPTY_TX", nullable=true )
    private String hideWhenEmpty;

	@Column(name="REPEAT_RULE_TYPE_CD", nullable=true )
    private String repeatRuleTypeCd ;
	
	@Column(name="REPEAT_GROUP_FG", nullable=true)
	private Boolean repeatGroupFg;
    
    @Column(name="REPEAT_CUSTOM_CLASS", nullable=true)
    private String repeatCustomClass;
    
    @Column(name="FACING_PAGES_OPTION_CD", nullable=true)
    private String facingPagesOptionCd;

    //----------------------------------------------------------------------
    // TRANSIENT FIELDS
    //----------------------------------------------------------------------

	private transient com.tordanor.vrs3.core.ejb3.entity.Entity sortEntity;

	/**
	 * JPA and Java serialization both skip the two transient fields, so they hold null on every
	 * loaded or deserialized instance until a caller sets them.
	 */
	private transient Set<CompDstColMap> compDstColMaps;
    //----------------------------------------------------------------------
    // CONSTRUCTOR(S)
    //----------------------------------------------------------------------
    public ReportData() {
		super();
    }
    /**
     * Sets only the key; every other field starts as null.
     */
    public ReportData(ReportDataId id){
	    this.id = id;
	}

    public ReportDataId getId(){
		return this.id;
	}

	public void setId(ReportDataId id){
		this.id = id;
	}

    //----------------------------------------------------------------------
    // GETTER & SETTER FOR THE FIELDS
    //----------------------------------------------------------------------
    public Long getDstId() {
        return this.dstId;
    }

    /**
     * Writes the stored DST_ID. This setter does not update the dst association.
     */
    public void setDstId(Long dstId) {
        this.dstId = dstId;
    }

    public Long getRepeatEntityId() {
        return this.repeatEntityId;
    }

    public void setRepeatEntityId(Long repeatEntityId) {
        this.repeatEntityId = repeatEntityId;
    }

    public Long getRepeatEntityFieldId() {
        return this.repeatEntityFieldId;
    }

    public void setRepeatEntityFieldId(Long repeatEntityFieldId) {
        this.repeatEntityFieldId = repeatEntityFieldId;
    }
    
    public Long getRepeatSortFieldId() {
        return this.repeatSortFieldId;
    }

    public void setRepeatSortFieldId(Long repeatSortFieldId) {
        this.repeatSortFieldId = repeatSortFieldId;
    }
    
    public Dst getDst() {
        return dst;
    }
    /**
     * Changes only the in-memory link; DST_ID is written from dstId.
     */
    public void setDst(Dst dst) {
        this.dst = dst;
    }
    public com.tordanor.vrs3.core.ejb3.entity.Entity getRepeatEntity() {
        return repeatEntity;
    }
    public void setRepeatEntity(com.tordanor.vrs3.core.ejb3.entity.Entity repeatEntity) {
        this.repeatEntity = repeatEntity;
    }
    public EntityField getRepeatEntityField() {
        return repeatEntityField;
    }
    public void setRepeatEntityField(EntityField repeatEntityField) {
        this.repeatEntityField = repeatEntityField;
    }
    public EntityField getRepeatSortField() {
        return repeatSortField;
    }
    public void setRepeatSortField(EntityField repeatSortField) {
        this.repeatSortField = repeatSortField;
    }
    public ReportDefinition getReportDefinition() {
        return reportDefinition;
    }
    public void setReportDefinition(ReportDefinition reportDefinition) {
        this.reportDefinition = reportDefinition;
    }
    /**
     * Returns the stored Integer as converted by EntityUtil.getBoolean. The field is read and
     * written only through this getter and setter.
     */
    public Boolean getIsOverriddenFg() {
        return EntityUtil.getBoolean(isOverriddenFg);
    }
    /**
     * Stores the flag as the Integer that EntityUtil.getInteger returns for it.
     */
    public void setIsOverriddenFg(Boolean isOverriddenFg) {
        this.isOverriddenFg = EntityUtil.getInteger(isOverriddenFg);
    }

    public byte[] getResultSetValuesBlob() {
        return this.resultSetValuesBlob;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to that array also change this
     * entity's value.
     */
    public void setResultSetValuesBlob(byte[] resultSetValuesBlob) {
        this.resultSetValuesBlob = resultSetValuesBlob;
    }
    
    public Boolean getHideRuleFg() {
		return hideRuleFg;
	}
	public void setHideRuleFg(Boolean hideRuleFg) {
		this.hideRuleFg = hideRuleFg;
	}
	public String getHideWhenEmpty() {
		return hideWhenEmpty;
	}
	public void setHideWhenEmpty(String hideWhenEmpty) {
		this.hideWhenEmpty = hideWhenEmpty;
	}
	public String getRepeatRuleTypeCd() {
        return this.repeatRuleTypeCd;
    }
   
	public void setRepeatRuleTypeCd(String repeatRuleTypeCd) {
        this.repeatRuleTypeCd = repeatRuleTypeCd;
    }
	public Boolean getRepeatGroupFg() {
		return repeatGroupFg;
	}
	public void setRepeatGroupFg(Boolean repeatGroupFg) {
		this.repeatGroupFg = repeatGroupFg;
	}
	
	public String getRepeatCustomClass() {
        return repeatCustomClass;
    }

    public void setRepeatCustomClass(String repeatCustomClass) {
        this.repeatCustomClass = repeatCustomClass;
    }

    public String getFacingPagesOptionCd() {
        return facingPagesOptionCd;
    }

    public void setFacingPagesOptionCd(String facingPagesOptionCd) {
        this.facingPagesOptionCd = facingPagesOptionCd;
    }
    
	/**
	 * Transient, so it is not loaded from the row; a caller must set it before it can be read
	 * back.
	 */
	public com.tordanor.vrs3.core.ejb3.entity.Entity getSortEntity() {
		return sortEntity;
	}
	public void setSortEntity(com.tordanor.vrs3.core.ejb3.entity.Entity sortEntity) {
		this.sortEntity = sortEntity;
	}
	public ComponentDefinition getComponentDefinition() {
		return componentDefinition;
	}
	public void setComponentDefinition(ComponentDefinition componentDefinition) {
		this.componentDefinition = componentDefinition;
	}
	/**
	 * Also transient and filled only through setCompDstColMaps. The set is returned as held, not
	 * copied.
	 */
	public Set<CompDstColMap> getCompDstColMaps() {
		return compDstColMaps;
	}
	public void setCompDstColMaps(Set<CompDstColMap> compDstColMaps) {
		this.compDstColMaps = compDstColMaps;
	}

    //----------------------------------------------------------------------
    // HASH CODE
    //----------------------------------------------------------------------
	@Override
	public int hashCode() {
		// The hash follows the key alone, so set the id before adding the entity to a hash-based
		// collection. Every entity without an id hashes to 0.
		return (id == null) ? 0 : id.hashCode();
	}
	
    public static String getTable() {
        return "TBL_REPORT_DATA";
    }

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a ReportData. Two
		// entities with null ids are equal.
		if (getClass() != obj.getClass())
			return false;
		ReportData other = (ReportData) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
