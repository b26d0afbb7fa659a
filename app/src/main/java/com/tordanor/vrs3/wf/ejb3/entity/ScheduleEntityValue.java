/*
 * Maps one row of TBL_WF_SCHEDULE_ENTITY_VALUE, the entity rows a schedule runs for, keyed by
 * ScheduleEntityValueId. The link to its Schedule is read-only and joined on TID and SCHEDULE_ID,
 * which the key already holds. The two named queries return, for one schedule, the key field
 * values of its entity rows and of the entity rows those rows refer to, each row as Entity,
 * EntityField and EntityFieldValue.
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

@Entity
@Table(name = "TBL_WF_SCHEDULE_ENTITY_VALUE")
@NamedQueries({
    @NamedQuery(name = "List.findAllScheduleEntityValue",
        query = "SELECT e, ef, efv FROM ScheduleEntityValue sev, Entity e, EntityFieldValue efv JOIN efv.entityField ef "
            + "WHERE sev.id.tid = :tid AND sev.id.scheduleId = :scheduleId "
            + "AND e.id.tid = sev.id.tid AND e.id.entityId = sev.id.entityId "
            + "AND efv.id.tid = sev.id.tid AND efv.id.entityId = sev.id.entityId AND efv.id.entityRowId = sev.id.entityRowId "
            + "AND ef.isKeyFg = 1"),
    @NamedQuery(name = "List.findAllScheduleEntityValueReference",
        query = "SELECT e, ef, efv FROM ScheduleEntityValue sev, EntityFieldValue src, Entity e, EntityFieldValue efv JOIN efv.entityField ef "
            + "WHERE sev.id.tid = :tid AND sev.id.scheduleId = :scheduleId "
            + "AND src.id.tid = sev.id.tid AND src.id.entityId = sev.id.entityId AND src.id.entityRowId = sev.id.entityRowId "
            + "AND src.refEntityRowId IS NOT NULL "
            + "AND e.id.tid = sev.id.tid AND e.id.entityId = src.refEntityId "
            + "AND efv.id.tid = sev.id.tid AND efv.id.entityId = src.refEntityId AND efv.id.entityRowId = src.refEntityRowId "
            + "AND ef.isKeyFg = 1")
})
public class ScheduleEntityValue implements Serializable {
    public static final long serialVersionUID = 1L;

    @EmbeddedId
    private ScheduleEntityValueId id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
        @JoinColumn(name = "SCHEDULE_ID", referencedColumnName = "SCHEDULE_ID", insertable = false, updatable = false) })
    private Schedule schedule;

    public ScheduleEntityValue() {
    }

    public ScheduleEntityValueId getId() {
        return id;
    }

    public void setId(ScheduleEntityValueId id) {
        this.id = id;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public int hashCode() {
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ScheduleEntityValue other = (ScheduleEntityValue) obj;
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
