/*
 * Three-part embeddable key over the TID, SCHEDULE_DEFINITION_ID and OBLIGATION_ID columns. Its
 * first two columns have the same names as those in ScheduleDefinitionId. All three are
 * non-nullable and fixed after insert. Instances are plain values: the constructor and setters
 * store the fields, and equals and hashCode compare all three by value, with null matching null.
 * That lets the key serve for JPA identity and in hash-based collections.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ScheduleDefinitionObligationId implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "TID", nullable = false, updatable = false)
    private Integer tid;

    @Column(name = "SCHEDULE_DEFINITION_ID", nullable = false, updatable = false)
    private Long scheduleDefinitionId;

    @Column(name = "OBLIGATION_ID", nullable = false, updatable = false)
    private Long obligationId;

    public ScheduleDefinitionObligationId() {
    }

    /**
     * The argument order is tid, scheduleDefinitionId, obligationId. The last two are both Long,
     * so swapping them still compiles and silently builds a different key.
     */
    public ScheduleDefinitionObligationId(Integer tid, Long scheduleDefinitionId, Long obligationId) {
        this.tid = tid;
        this.scheduleDefinitionId = scheduleDefinitionId;
        this.obligationId = obligationId;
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

    public Long getObligationId() {
        return obligationId;
    }

    public void setObligationId(Long obligationId) {
        this.obligationId = obligationId;
    }

    // --------------------------------------------------------------//
    // Object methods
    // --------------------------------------------------------------//

    @Override
    public int hashCode() {
        // Fields are folded in the order obligationId, scheduleDefinitionId, tid; the order
        // affects the result. For obligationId 3, scheduleDefinitionId 7 and tid 2: 31+3 = 34,
        // then 31*34+7 = 1061, then 31*1061+2 = 32893.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((obligationId == null) ? 0 : obligationId.hashCode());
        result = prime * result + ((scheduleDefinitionId == null) ? 0 : scheduleDefinitionId.hashCode());
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ScheduleDefinitionObligationId other = (ScheduleDefinitionObligationId)obj;
        // Each field is compared in the same null-tolerant way, in the same order as hashCode, and
        // the first mismatch returns false.
        if (obligationId == null) {
            if (other.obligationId != null) {
                return false;
            }
        } else if (!obligationId.equals(other.obligationId)) {
            return false;
        }
        if (scheduleDefinitionId == null) {
            if (other.scheduleDefinitionId != null) {
                return false;
            }
        } else if (!scheduleDefinitionId.equals(other.scheduleDefinitionId)) {
            return false;
        }
        if (tid == null) {
            if (other.tid != null) {
                return false;
            }
        } else if (!tid.equals(other.tid)) {
            return false;
        }
        return true;
    }


}
