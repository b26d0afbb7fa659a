/*
 * Composite key of a TBL_WF_OBLIGATION_TASK row: tenancy id, task id and obligation id. equals
 * and hashCode compare all three by value, with null matching null.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The key's three columns are non-updatable, so the provider writes them only on insert. Calling a
 * setter on the key of a row that already exists changes the object but not the stored row.
 */
@Embeddable
public class ObligationTaskId implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * nullable=false applies to the schema only. The wrapper fields may still be null in memory
     * until they are set.
     */
    @Column(name = "TID", nullable = false, updatable = false)
    private Integer tid;

    @Column(name = "TASK_ID", nullable = false, updatable = false)
    private Long taskId;

    @Column(name = "OBLIGATION_ID", nullable = false, updatable = false)
    private Long obligationId;

    public ObligationTaskId() {
    }

    /**
     * The order is tid, taskId, obligationId. The last two are both Long, so swapping them still
     * compiles and gives a different key.
     */
    public ObligationTaskId(Integer tid, Long taskId, Long obligationId) {
        this.tid = tid;
        this.taskId = taskId;
        this.obligationId = obligationId;
    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getObligationId() {
        return obligationId;
    }

    public void setObligationId(Long obligationId) {
        this.obligationId = obligationId;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, counting null as 0. For
        // example, tid=1, taskId=2, obligationId=3 gives 31+1=32, then 32*31+2=994, then
        // 994*31+3=30817. Changing the field order changes the hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        result = prime * result + ((taskId == null) ? 0 : taskId.hashCode());
        result = prime * result + ((obligationId == null) ? 0 : obligationId.hashCode());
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
        ObligationTaskId other = (ObligationTaskId) obj;
        // Each field must match, with null matching only null. The method returns false at the
        // first field that differs.
        if (tid == null) {
            if (other.tid != null)
                return false;
        } else if (!tid.equals(other.tid))
            return false;
        if (taskId == null) {
            if (other.taskId != null)
                return false;
        } else if (!taskId.equals(other.taskId))
            return false;
        if (obligationId == null) {
            if (other.obligationId != null)
                return false;
        } else if (!obligationId.equals(other.obligationId))
            return false;
        return true;
    }
}
