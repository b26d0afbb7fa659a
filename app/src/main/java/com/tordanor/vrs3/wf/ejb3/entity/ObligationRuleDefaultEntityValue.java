/*
 * Maps one row of TBL_WF_OBRULE_DEF_ENTITY_VALUE, a default entity row of an obligation rule,
 * keyed by ObligationRuleDefaultEntityValueId; lock count, modifier and update time come from
 * UpdateLockCount. The named queries list and delete the rows of one obligation rule.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Identity rests on the embedded key alone. Lock count, modifier and update time from
 * UpdateLockCount take no part in equals or hashCode, so two instances of the same row compare
 * equal whatever their lock state.
 */
@Entity
@Table(name = "TBL_WF_OBRULE_DEF_ENTITY_VALUE")
@NamedQueries({
    // Both queries bind tid and obligationRuleId, the two key parts that name a rule. The DELETE
    // is a bulk JPQL statement: it runs straight against the table and does not remove instances
    // already loaded in the persistence context.
    @NamedQuery(name = "List.findObligationRuleDefaultEntityValueByObligationRuleId",
        query = "SELECT v FROM ObligationRuleDefaultEntityValue v WHERE v.id.tid = :tid AND v.id.obligationRuleId = :obligationRuleId"),
    @NamedQuery(name = "deleteObligationRuleDefEntityValueByObligationRuleId",
        query = "DELETE FROM ObligationRuleDefaultEntityValue v WHERE v.id.tid = :tid AND v.id.obligationRuleId = :obligationRuleId")
})
public class ObligationRuleDefaultEntityValue extends UpdateLockCount {
    public static final long serialVersionUID = 1L;

    @EmbeddedId
    private ObligationRuleDefaultEntityValueId id;

    public ObligationRuleDefaultEntityValue() {
    }

    // Stores the key as given. A null key is allowed and makes hashCode return 0.
    public ObligationRuleDefaultEntityValue(ObligationRuleDefaultEntityValueId id) {
        this.id = id;
    }

    public ObligationRuleDefaultEntityValueId getId() {
        return id;
    }

    public void setId(ObligationRuleDefaultEntityValueId id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, which agrees with equals treating two null keys as equal.
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class, even with the same key.
        if (obj == null || getClass() != obj.getClass())
            return false;
        ObligationRuleDefaultEntityValue other = (ObligationRuleDefaultEntityValue) obj;
        // Two instances with null keys are equal; a null key never equals a non-null one.
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
