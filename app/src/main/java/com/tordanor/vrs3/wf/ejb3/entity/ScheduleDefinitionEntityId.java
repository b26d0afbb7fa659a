/*
 * Composite key of a TBL_WF_SCHEDULE_DEF_ENTITY row: tenancy id, schedule definition id and
 * entity id. equals and hashCode compare all three by value, with null matching null.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The three key columns are non-updatable, so they are written only on insert. Later changes to a
 * stored row's key do not reach the table.
 */
@Embeddable
public class ScheduleDefinitionEntityId implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * nullable=false applies to the schema only. The Integer and Long fields may be null in memory
     * before they are set.
     */
    @Column(name = "TID", nullable = false, updatable = false)
    private Integer tid;

    @Column(name = "SCHEDULE_DEFINITION_ID", nullable = false, updatable = false)
    private Long scheduleDefinitionId;

    @Column(name = "ENTITY_ID", nullable = false, updatable = false)
    private Long entityId;

    public ScheduleDefinitionEntityId() {
    }

    /**
     * The order is tid, scheduleDefinitionId, entityId. The last two are both Long, so swapping
     * them compiles and builds another key.
     */
    public ScheduleDefinitionEntityId(Integer tid, Long scheduleDefinitionId, Long entityId) {
        this.tid = tid;
        this.scheduleDefinitionId = scheduleDefinitionId;
        this.entityId = entityId;
    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public Long getScheduleDefinitionId() {
        return scheduleDefinitionId;
    }

    public void setScheduleDefinitionId(Long scheduleDefinitionId) {
        this.scheduleDefinitionId = scheduleDefinitionId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31, counting null as 0. A Long contributes its two
        // 32-bit halves XORed together, so small values hash to themselves. For example, tid=2,
        // scheduleDefinitionId=10, entityId=7 gives 33, then 33*31+10=1033, then 1033*31+7=32030.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        result = prime * result + ((scheduleDefinitionId == null) ? 0 : scheduleDefinitionId.hashCode());
        result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class must match, so a subclass instance is never equal.
        if (getClass() != obj.getClass())
            return false;
        ScheduleDefinitionEntityId other = (ScheduleDefinitionEntityId) obj;
        // Compares field by field with null matching only null, and returns false at the first
        // difference.
        if (tid == null) {
            if (other.tid != null)
                return false;
        } else if (!tid.equals(other.tid))
            return false;
        if (scheduleDefinitionId == null) {
            if (other.scheduleDefinitionId != null)
                return false;
        } else if (!scheduleDefinitionId.equals(other.scheduleDefinitionId))
            return false;
        if (entityId == null) {
            if (other.entityId != null)
                return false;
        } else if (!entityId.equals(other.entityId))
            return false;
        // All three fields matched.
        return true;
    }
}
