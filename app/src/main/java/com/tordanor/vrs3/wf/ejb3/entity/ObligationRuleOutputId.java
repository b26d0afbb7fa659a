/*
 * Composite primary key for TBL_WF_OBRULE_OUTPUT, combining the tenant column TID with
 * OBRULE_OUTPUT_ID. It is embedded as ObligationRuleOutput's id, so its equals and hashCode decide
 * identity for that entity too. Both columns are non-nullable and not updatable, so a key's values
 * stay fixed once persisted.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The primary key class for the TBL_WF_OBRULE_OUTPUT database table.
 * 
 */
@Embeddable
public class ObligationRuleOutputId implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "TID", nullable = false, updatable = false)
    private Integer tid;

    @Column(name = "OBRULE_OUTPUT_ID", nullable = false, updatable = false)
    private Long obligationRuleOutputId;

    public ObligationRuleOutputId() {
    }

    /**
     * Builds a full key in one step.
     */
    public ObligationRuleOutputId(Integer tid, Long obligationRuleOutputId) {
        this.tid = tid;
        this.obligationRuleOutputId = obligationRuleOutputId;

    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public Long getObligationRuleOutputId() {
        return obligationRuleOutputId;
    }

    public void setObligationRuleOutputId(Long obligationRuleOutputId) {
        this.obligationRuleOutputId = obligationRuleOutputId;
    }

    /**
     * Returns the hashCode for the id properties of this entity.
     */
    @Override
    public int hashCode() {
        // Applies a 31-multiplier over the output id and then tid, counting a null part as 0. For
        // example, output id 5 and tid 2 give 31*(31*1+5)+2 = 1118.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((obligationRuleOutputId == null) ? 0 : obligationRuleOutputId.hashCode());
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
        ObligationRuleOutputId other = (ObligationRuleOutputId) obj;
        // A null part matches only a null part, so two keys with both fields null are equal.
        if (obligationRuleOutputId == null) {
            if (other.obligationRuleOutputId != null)
                return false;
        } else if (!obligationRuleOutputId.equals(other.obligationRuleOutputId))
            return false;
        if (tid == null) {
            if (other.tid != null)
                return false;
        } else if (!tid.equals(other.tid))
            return false;
        return true;
    }

}
