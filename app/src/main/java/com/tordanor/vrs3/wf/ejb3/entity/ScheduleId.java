/*
 * Composite key of a TBL_WF_SCHEDULE row: tenancy id and schedule id. equals and hashCode
 * compare both fields by value, with null matching null.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The class is used as an embedded key. Both columns are marked updatable = false, so JPA leaves
 * them out of UPDATE statements, and a tid or scheduleId changed after persist is not written to
 * the row.
 */
@Embeddable
public class ScheduleId implements Serializable {

    /**
     * The version id is fixed at 1, so serialised forms are treated as compatible no matter how
     * the fields change.
     */
    private static final long serialVersionUID = 1L;

    @Column(name = "TID", nullable = false, updatable = false)
    private Integer tid;

    @Column(name = "SCHEDULE_ID", nullable = false, updatable = false)
    private Long scheduleId;

    /**
     * JPA needs a no-argument constructor to build the key. Both fields stay null until the
     * setters run.
     */
    public ScheduleId() {
    }

    public ScheduleId(Integer tid, Long scheduleId) {
        this.tid = tid;
        this.scheduleId = scheduleId;
    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    @Override
    public int hashCode() {
        // Each field that is null adds 0. For tid 1 and scheduleId 5 the result is 31*1+1 = 32,
        // then 31*32+5 = 997, because Long.hashCode(5) is 5.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        result = prime * result + ((scheduleId == null) ? 0 : scheduleId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means an instance of a subclass never equals a ScheduleId, which
        // keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        ScheduleId other = (ScheduleId) obj;
        // Two nulls count as equal here, which matches hashCode treating a null field as 0. Keys
        // that compare equal therefore always hash alike.
        if (tid == null) {
            if (other.tid != null)
                return false;
        } else if (!tid.equals(other.tid))
            return false;
        if (scheduleId == null) {
            if (other.scheduleId != null)
                return false;
        } else if (!scheduleId.equals(other.scheduleId))
            return false;
        return true;
    }
}
