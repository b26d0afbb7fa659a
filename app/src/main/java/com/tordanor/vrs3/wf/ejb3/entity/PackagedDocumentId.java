/*
 * Composite key of a TBL_WF_PACKAGED_DOCUMENT row: tenancy id, package definition id, obligation
 * output id, schedule id and task id. equals and hashCode compare all five by value, with null
 * matching null.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The key's five columns are non-updatable, so they are written only on insert. Changing a key
 * field on a stored row has no effect in the database.
 */
@Embeddable
public class PackagedDocumentId implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * nullable=false governs the schema only. The wrapper fields can be null in memory until they
     * are set.
     */
    @Column(name = "TID", nullable = false, updatable = false)
    private Integer tid;

    @Column(name = "PACKAGE_DEFINITION_ID", nullable = false, updatable = false)
    private Long packageDefinitionId;

    @Column(name = "OBLIGATION_OUTPUT_ID", nullable = false, updatable = false)
    private Long obligationOutputId;

    @Column(name = "SCHEDULE_ID", nullable = false, updatable = false)
    private Long scheduleId;

    @Column(name = "TASK_ID", nullable = false, updatable = false)
    private Long taskId;

    public PackagedDocumentId() {
    }

    /**
     * The order is tid, packageDefinitionId, obligationOutputId, scheduleId, taskId. Four Longs
     * follow one another, so swapping two of them compiles silently and builds a different key.
     */
    public PackagedDocumentId(Integer tid, Long packageDefinitionId, Long obligationOutputId, Long scheduleId, Long taskId) {
        this.tid = tid;
        this.packageDefinitionId = packageDefinitionId;
        this.obligationOutputId = obligationOutputId;
        this.scheduleId = scheduleId;
        this.taskId = taskId;
    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public Long getPackageDefinitionId() {
        return packageDefinitionId;
    }

    public void setPackageDefinitionId(Long packageDefinitionId) {
        this.packageDefinitionId = packageDefinitionId;
    }

    public Long getObligationOutputId() {
        return obligationOutputId;
    }

    public void setObligationOutputId(Long obligationOutputId) {
        this.obligationOutputId = obligationOutputId;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    @Override
    public int hashCode() {
        // Folds the five fields in declaration order with multiplier 31, counting null as 0. For
        // example, tid=1 and the others 2, 3, 4, 5 give 32, 994, 30817, 955331 and finally
        // 955331*31+5=29615266. Larger values overflow and wrap around, which is harmless because
        // equals makes the final decision. Swapping two values usually changes the hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        result = prime * result + ((packageDefinitionId == null) ? 0 : packageDefinitionId.hashCode());
        result = prime * result + ((obligationOutputId == null) ? 0 : obligationOutputId.hashCode());
        result = prime * result + ((scheduleId == null) ? 0 : scheduleId.hashCode());
        result = prime * result + ((taskId == null) ? 0 : taskId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Same instance, so equal without checking the fields.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class must match, so a subclass instance never equals this one.
        if (getClass() != obj.getClass())
            return false;
        PackagedDocumentId other = (PackagedDocumentId) obj;
        // Compares all five fields in order, returning false at the first mismatch. A null field
        // matches only null.
        if (tid == null) {
            if (other.tid != null)
                return false;
        } else if (!tid.equals(other.tid))
            return false;
        if (packageDefinitionId == null) {
            if (other.packageDefinitionId != null)
                return false;
        } else if (!packageDefinitionId.equals(other.packageDefinitionId))
            return false;
        if (obligationOutputId == null) {
            if (other.obligationOutputId != null)
                return false;
        } else if (!obligationOutputId.equals(other.obligationOutputId))
            return false;
        if (scheduleId == null) {
            if (other.scheduleId != null)
                return false;
        } else if (!scheduleId.equals(other.scheduleId))
            return false;
        if (taskId == null) {
            if (other.taskId != null)
                return false;
        } else if (!taskId.equals(other.taskId))
            return false;
        // Reached only when all five fields match.
        return true;
    }
}
