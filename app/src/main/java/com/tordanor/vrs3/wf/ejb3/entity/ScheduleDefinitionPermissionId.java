/*
 * Composite key of a TBL_WF_SCHEDULE_DEF_PERMISSION row: tenancy id, schedule definition id and
 * role id. equals and hashCode compare all three by value, with null matching null.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The three key columns are non-updatable, so they are written only on insert. Changing key fields
 * on a stored row has no effect in the table.
 */
@Embeddable
public class ScheduleDefinitionPermissionId implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * nullable=false applies to the schema. The wrapper fields can still be null in memory before
     * they are set.
     */
    @Column(name = "TID", nullable = false, updatable = false)
    private Integer tid;

    @Column(name = "SCHEDULE_DEFINITION_ID", nullable = false, updatable = false)
    private Long scheduleDefinitionId;

    @Column(name = "ROLE_ID", nullable = false, updatable = false)
    private Long roleId;

    public ScheduleDefinitionPermissionId() {
    }

    /**
     * The order is tid, scheduleDefinitionId, roleId. The last two are both Long, so swapping them
     * compiles and names a different row.
     */
    public ScheduleDefinitionPermissionId(Integer tid, Long scheduleDefinitionId, Long roleId) {
        this.tid = tid;
        this.scheduleDefinitionId = scheduleDefinitionId;
        this.roleId = roleId;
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

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, counting null as 0. For
        // example, tid=1, scheduleDefinitionId=5, roleId=9 gives 32, then 32*31+5=997, then
        // 997*31+9=30916. The arithmetic may overflow and wrap, which is harmless for a hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        result = prime * result + ((scheduleDefinitionId == null) ? 0 : scheduleDefinitionId.hashCode());
        result = prime * result + ((roleId == null) ? 0 : roleId.hashCode());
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
        ScheduleDefinitionPermissionId other = (ScheduleDefinitionPermissionId) obj;
        // Compares field by field with null matching only null, and returns false at the first
        // mismatch.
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
        if (roleId == null) {
            if (other.roleId != null)
                return false;
        } else if (!roleId.equals(other.roleId))
            return false;
        // All three fields matched.
        return true;
    }
}
