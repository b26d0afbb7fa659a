/*
 * Maps one row of TBL_COMP_DST_COL_MAP, which links a component definition to a result-field
 * definition and gives that link an optional format name and preferred column name. The
 * CompDstColMapId key carries every key column. The two many-to-one links reuse those columns
 * read-only, so the key alone decides which parents the row points at. Equality and hashing depend
 * on the id alone.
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
@Table(name = "TBL_COMP_DST_COL_MAP")
@NamedQueries({
	@NamedQuery(name = "CompDstColMap.FindByReportDefinitionId",
		query = "SELECT m FROM CompDstColMap m, ReportData r WHERE r.id.tid = :tid AND r.id.reportDefinitionId = "
			+ ":reportDefinitionId AND m.id.tid = :tid AND m.id.componentDefinitionId = "
			+ "r.id.componentDefinitionId"),
	@NamedQuery(name = "CompDstColMap.FindByComponentDefinitionIds",
		query = "SELECT m FROM CompDstColMap m WHERE m.id.tid = :tid AND m.id.componentDefinitionId IN "
			+ ":componentDefinitionIdList"),
	@NamedQuery(name = "CompDstColMap.FindByComponentDefinitionId",
		query = "SELECT m FROM CompDstColMap m WHERE m.id.tid = :tid AND m.id.componentDefinitionId = "
			+ ":componentDefinitionId")
})
public class CompDstColMap extends UpdateLockCount {
    
    private static final long serialVersionUID = -916514678237378961L;

    public CompDstColMap() {}
    
    /**
     * The key holds TID, COMP_DEFINITION_ID and RST_FIELD_ID and must be filled before persisting,
     * because the associations below never write those columns.
     */
    @EmbeddedId
    private CompDstColMapId id;

    /**
     * Insertable and updatable are false, so assigning a different ComponentDefinition changes
     * only the in-memory reference and never the stored COMP_DEFINITION_ID or TID.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = { 
    		@JoinColumn(name = "COMP_DEFINITION_ID", referencedColumnName = "COMP_DEFINITION_ID", nullable = false, insertable = false, updatable = false),
    		@JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false) })
    private ComponentDefinition componentDefinition;

    /**
     * Shares the TID join column with the component link, so both parents are resolved under the
     * same TID value.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = { 
    		@JoinColumn(name = "RST_FIELD_ID", referencedColumnName = "RST_FIELD_ID", nullable = false, insertable = false, updatable = false),
    		@JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false) })
    private RstFieldDefinition rstFieldDefinition;

    @Column(name = "FORMAT_NM")
    private String formatNm;

    @Column(name = "PREF_COL_NM")
    private String prefColNm;

    /**
     * @return the id
     */
    public CompDstColMapId getId() { return id; }

    /**
     * @param id the id to set
     */
    public void setId(CompDstColMapId id) { this.id = id; }

    public String getFormatNm() {
        return formatNm;
    }

    public void setFormatNm(String formatNm) {
        this.formatNm = formatNm;
    }

    public String getPrefColNm() {
        return prefColNm;
    }

    public void setPrefColNm(String prefColNm) {
        this.prefColNm = prefColNm;
    }

    public ComponentDefinition getComponentDefinition() {
        return componentDefinition;
    }

    public void setComponentDefinition(ComponentDefinition componentDefinition) {
        this.componentDefinition = componentDefinition;
    }

    public RstFieldDefinition getRstFieldDefinition() {
        return rstFieldDefinition;
    }

    public void setRstFieldDefinition(RstFieldDefinition rstFieldDefinition) {
        this.rstFieldDefinition  = rstFieldDefinition;
    }

    public static String getTable() {
        return "TBL_COMP_DST_COL_MAP";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CompDstColMap other = (CompDstColMap) obj;
        // Two instances whose ids are both null compare equal, which matches hashCode returning 0
        // for a null id.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
