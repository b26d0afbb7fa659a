/*
 * Composite key for TBL_WF_OBRULE_OVERRIDES, made of the tenant TID plus
 * OBLIGATION_RULE_OVERRIDES_ID and embedded as ObligationRuleOverrides' id. Both columns are
 * non-nullable and never updated. equals and hashCode over both fields give the owning entity its
 * identity.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The primary key class for the TBL_WF_OBRULE_OVERRIDES database table.
 * 
 */
@Embeddable
public class ObligationRuleOverridesId implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "TID", nullable = false, updatable = false)
    private Integer tid;

    @Column(name = "OBLIGATION_RULE_OVERRIDES_ID", nullable = false, updatable = false)
    private Long obligationRuleOverridesId;

    public ObligationRuleOverridesId() {
    }

    public ObligationRuleOverridesId(Integer tid, Long obligationRuleOverridesId) {
        this.tid = tid;
        this.obligationRuleOverridesId = obligationRuleOverridesId;
    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public Long getObligationRuleOverridesId() {
        return obligationRuleOverridesId;
    }

    public void setObligationRuleOverridesId(Long obligationRuleOverridesId) {
        this.obligationRuleOverridesId = obligationRuleOverridesId;
    }

    /**
     * Returns the hashCode for the id properties of this entity.
     */
    @Override
    public int hashCode() {
        // Field order matters: overrides id 7 with tid 1 gives 31*(31+7)+1 = 1179, while overrides
        // id 1 with tid 7 gives 31*(31+1)+7 = 999.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((obligationRuleOverridesId == null) ? 0 : obligationRuleOverridesId.hashCode());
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
        ObligationRuleOverridesId other = (ObligationRuleOverridesId) obj;
        // Compares field by field, with null matching only null. The getClass check means an
        // instance of a subclass is never equal to this class.
        if (obligationRuleOverridesId == null) {
            if (other.obligationRuleOverridesId != null)
                return false;
        } else if (!obligationRuleOverridesId.equals(other.obligationRuleOverridesId))
            return false;
        if (tid == null) {
            if (other.tid != null)
                return false;
        } else if (!tid.equals(other.tid))
            return false;
        return true;
    }

}
