/*
 * Composite primary key for TBL_COMP_DST_COL_MAP, made of TID, the component definition id, the
 * result field id and the COL_MAP_FLAG_FG value. Because the flag column is part of the key, one
 * component and field pair can have several rows that differ only in that flag. equals and
 * hashCode compare all four fields and treat null as a value of its own, so keys behave
 * consistently in sets, in maps and in the persistence provider's identity checks.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class CompDstColMapId implements Serializable {

    public CompDstColMapId() {}
    
    private static final long serialVersionUID = 426724710500860584L;

    @Column(name = "TID")
    private Integer tid;

    @Column(name = "COMP_DEFINITION_ID")
    private Long componentDefinitionId;

    @Column(name = "RST_FIELD_ID")
    private Long rstFieldId;

    /**
     * Part of the key, so changing it on a stored row gives the row a different identity rather
     * than updating the row.
     */
    @Column(name = "COL_MAP_FLAG_FG")
    private Long colMapFlagFg;

    public Integer getTid() {
        return this.tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

	public Long getComponentDefinitionId() {
		return componentDefinitionId;
	}

	public void setComponentDefinitionId(Long componentDefinitionId) {
		this.componentDefinitionId = componentDefinitionId;
	}

	public Long getRstFieldId() {
		return rstFieldId;
	}

	public void setRstFieldId(Long rstFieldId) {
		this.rstFieldId = rstFieldId;
	}

	public Long getColMapFlagFg() {
		return colMapFlagFg;
	}

	public void setColMapFlagFg(Long colMapFlagFg) {
		this.colMapFlagFg = colMapFlagFg;
	}

    @Override
    public int hashCode() {
        // Folds the four fields in a fixed order with multiplier 31 and counts a null as 0; with
        // every field null the result is 31 to the fourth power, 923521.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((componentDefinitionId == null) ? 0 : componentDefinitionId.hashCode());
        result = prime * result
                + ((rstFieldId == null) ? 0 : rstFieldId.hashCode());
        result = prime * result
                + ((colMapFlagFg == null) ? 0 : colMapFlagFg.hashCode());
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Needs an exact class match, so a subclass instance never equals this key, even with the
        // same values.
        if (getClass() != obj.getClass())
            return false;
        CompDstColMapId other = (CompDstColMapId) obj;
        if (componentDefinitionId == null) {
            if (other.componentDefinitionId != null)
                return false;
        } else if (!componentDefinitionId.equals(other.componentDefinitionId))
            return false;
        if (rstFieldId == null) {
            if (other.rstFieldId != null)
                return false;
        } else if (!rstFieldId.equals(other.rstFieldId))
            return false;
        if (colMapFlagFg == null) {
            if (other.colMapFlagFg != null)
                return false;
        } else if (!colMapFlagFg.equals(other.colMapFlagFg))
            return false;
        if (tid == null) {
            if (other.tid != null)
                return false;
        } else if (!tid.equals(other.tid))
            return false;
        return true;
    }

	
}
