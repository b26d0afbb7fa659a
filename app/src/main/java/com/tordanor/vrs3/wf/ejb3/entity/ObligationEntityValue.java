/*
 * Maps one row of TBL_WF_OBLIGATION_ENTITY_VALUE, an extra entity row an obligation is made for
 * besides its own entity row, keyed by ObligationEntityValueId. The link to its Obligation is
 * read-only and joined on TID and OBLIGATION_ID, which the key already holds. The named queries
 * list or delete an obligation's rows, and return the key field values of the obligation's own
 * entity row, of its extra rows, and of the entity rows each of them refers to, each result row
 * as Entity, EntityField and EntityFieldValue.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Equality and hashing rest only on the embedded key. Two instances with equal keys are equal even
 * if their obligation references differ.
 */
@Entity
@Table(name = "TBL_WF_OBLIGATION_ENTITY_VALUE")
@NamedQueries({
    // The delete is a bulk JPQL statement. As with any JPA bulk delete, instances already loaded
    // in the persistence context are left as they are. The four SELECT queries keep only key
    // fields (isKeyFg = 1) and match the tenancy on every joined table. The reference variants
    // skip source values whose refEntityRowId is null and follow refEntityId/refEntityRowId one
    // level. A row with several references yields key rows for each referenced row.
    @NamedQuery(name = "List.ObligSync.findAllObligationEntityRowsByObligationId",
        query = "SELECT v FROM ObligationEntityValue v WHERE v.id.tid = :tid AND v.id.obligationId = :obligationId"),
    @NamedQuery(name = "deleteObligationEntityValueByObligationId",
        query = "DELETE FROM ObligationEntityValue v WHERE v.id.tid = :tid AND v.id.obligationId = :obligationId"),
    @NamedQuery(name = "List.findAllObligationEntity",
        query = "SELECT e, ef, efv FROM Obligation o, Entity e, EntityFieldValue efv JOIN efv.entityField ef "
            + "WHERE o.id.tid = :tid AND o.id.obligationId = :obligationId "
            + "AND e.id.tid = o.id.tid AND e.id.entityId = o.entityId "
            + "AND efv.id.tid = o.id.tid AND efv.id.entityId = o.entityId AND efv.id.entityRowId = o.entityRowId "
            + "AND ef.isKeyFg = 1"),
    @NamedQuery(name = "List.findAllObligationEntityReference",
        query = "SELECT e, ef, efv FROM Obligation o, EntityFieldValue src, Entity e, EntityFieldValue efv JOIN efv.entityField ef "
            + "WHERE o.id.tid = :tid AND o.id.obligationId = :obligationId "
            + "AND src.id.tid = o.id.tid AND src.id.entityId = o.entityId AND src.id.entityRowId = o.entityRowId "
            + "AND src.refEntityRowId IS NOT NULL "
            + "AND e.id.tid = o.id.tid AND e.id.entityId = src.refEntityId "
            + "AND efv.id.tid = o.id.tid AND efv.id.entityId = src.refEntityId AND efv.id.entityRowId = src.refEntityRowId "
            + "AND ef.isKeyFg = 1"),
    @NamedQuery(name = "List.findAllObligationEntityValue",
        query = "SELECT e, ef, efv FROM ObligationEntityValue v, Entity e, EntityFieldValue efv JOIN efv.entityField ef "
            + "WHERE v.id.tid = :tid AND v.id.obligationId = :obligationId "
            + "AND e.id.tid = v.id.tid AND e.id.entityId = v.id.entityId "
            + "AND efv.id.tid = v.id.tid AND efv.id.entityId = v.id.entityId AND efv.id.entityRowId = v.id.entityRowId "
            + "AND ef.isKeyFg = 1"),
    @NamedQuery(name = "List.findAllObligationEntityValueReference",
        query = "SELECT e, ef, efv FROM ObligationEntityValue v, EntityFieldValue src, Entity e, EntityFieldValue efv JOIN efv.entityField ef "
            + "WHERE v.id.tid = :tid AND v.id.obligationId = :obligationId "
            + "AND src.id.tid = v.id.tid AND src.id.entityId = v.id.entityId AND src.id.entityRowId = v.id.entityRowId "
            + "AND src.refEntityRowId IS NOT NULL "
            + "AND e.id.tid = v.id.tid AND e.id.entityId = src.refEntityId "
            + "AND efv.id.tid = v.id.tid AND efv.id.entityId = src.refEntityId AND efv.id.entityRowId = src.refEntityRowId "
            + "AND ef.isKeyFg = 1")
})
public class ObligationEntityValue implements Serializable {
    public static final long serialVersionUID = 1L;

    @EmbeddedId
    private ObligationEntityValueId id;

    // Both join columns are read-only, so setObligation never changes the stored TID or
    // OBLIGATION_ID; only the key writes them. The association is lazy, so reading it needs an
    // open persistence context.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
        @JoinColumn(name = "OBLIGATION_ID", referencedColumnName = "OBLIGATION_ID", insertable = false, updatable = false) })
    private Obligation obligation;

    // No-argument constructor required by JPA to instantiate the entity.
    public ObligationEntityValue() {
    }

    public ObligationEntityValueId getId() {
        return id;
    }

    public void setId(ObligationEntityValueId id) {
        this.id = id;
    }

    public Obligation getObligation() {
        return obligation;
    }

    public void setObligation(Obligation obligation) {
        this.obligation = obligation;
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, which stays consistent with equals, where two null keys are
        // equal.
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Demands the exact same class, so an instance of a subclass is never equal to this one.
        if (obj == null || getClass() != obj.getClass())
            return false;
        ObligationEntityValue other = (ObligationEntityValue) obj;
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
