/*
 * Maps one row of TBL_WF_SCHEDULE_DEF_OBLIGATION, an obligation in a schedule definition, keyed
 * by ScheduleDefinitionObligationId; both links are read-only and joined on the key columns. The
 * named queries delete the rows of one obligation or of one schedule definition, and list the
 * schedule definitions that hold obligations for an entity and report definition.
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
 * Identity rests on the key alone. The two links are not compared, so instances with the same key
 * are equal whether or not their links are loaded.
 */
@Entity
@Table(name = "TBL_WF_SCHEDULE_DEF_OBLIGATION")
@NamedQueries({
    // The two deletes each bind tid plus one key part, and are bulk JPQL statements that skip the
    // persistence context. The list query joins through both links and filters on the obligation's
    // entityId and reportDefinitionId. DISTINCT makes a definition holding several matching
    // obligations appear once.
    @NamedQuery(name = "deleteScheduleDefinitionObligationByObligationId",
        query = "DELETE FROM ScheduleDefinitionObligation s WHERE s.id.tid = :tid AND s.id.obligationId = :obligationId"),
    @NamedQuery(name = "deleteScheduleDefinitionObligationByScheduleDefId",
        query = "DELETE FROM ScheduleDefinitionObligation s WHERE s.id.tid = :tid AND s.id.scheduleDefinitionId = :scheduleDefinitionId"),
    @NamedQuery(name = "List.findAllScheduleDefByEntityIdAndReportDefinitionId",
        query = "SELECT DISTINCT sd FROM ScheduleDefinitionObligation s JOIN s.scheduleDefinition sd JOIN s.obligation o "
            + "WHERE s.id.tid = :tid AND o.entityId = :entityId AND o.reportDefinitionId = :reportDefinitionId")
})
public class ScheduleDefinitionObligation implements Serializable {
    public static final long serialVersionUID = 1L;

    // The key supplies the TID, SCHEDULE_DEFINITION_ID and OBLIGATION_ID values. The links below
    // read those same columns but never write them.
    @EmbeddedId
    private ScheduleDefinitionObligationId id;

    // LAZY means the definition is fetched on first access. For a managed instance, that access
    // needs an open persistence context.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        // TID is shared by both joins, so a row links only to a definition and an obligation of
        // its own tenancy.
        @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
        @JoinColumn(name = "SCHEDULE_DEFINITION_ID", referencedColumnName = "SCHEDULE_DEFINITION_ID", insertable = false, updatable = false) })
    private ScheduleDefinition scheduleDefinition;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
        @JoinColumn(name = "OBLIGATION_ID", referencedColumnName = "OBLIGATION_ID", insertable = false, updatable = false) })
    private Obligation obligation;

    public ScheduleDefinitionObligation() {
    }

    // Only the key is set. Both links stay null until the provider loads the row or a setter fills
    // them.
    public ScheduleDefinitionObligation(ScheduleDefinitionObligationId id) {
        this.id = id;
    }

    public ScheduleDefinitionObligationId getId() {
        return id;
    }

    public void setId(ScheduleDefinitionObligationId id) {
        this.id = id;
    }

    public ScheduleDefinition getScheduleDefinition() {
        return scheduleDefinition;
    }

    // This changes only the in-memory reference. The stored SCHEDULE_DEFINITION_ID comes from the
    // key, so the two can disagree until the row is reloaded.
    public void setScheduleDefinition(ScheduleDefinition scheduleDefinition) {
        this.scheduleDefinition = scheduleDefinition;
    }

    public Obligation getObligation() {
        return obligation;
    }

    // Like the definition link, this does not change OBLIGATION_ID. Use the key to change which
    // obligation a row holds.
    public void setObligation(Obligation obligation) {
        this.obligation = obligation;
    }

    @Override
    public int hashCode() {
        // Keyless instances hash to 0, consistent with equals.
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // A subclass instance never equals this class.
        if (obj == null || getClass() != obj.getClass())
            return false;
        ScheduleDefinitionObligation other = (ScheduleDefinitionObligation) obj;
        // A null key matches only a null key.
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
