/*
 * Composite key embedded in ScheduleDefinition, made of the TID and SCHEDULE_DEFINITION_ID
 * columns. Both columns are non-nullable and not updatable, so a row's key is fixed once it has
 * been inserted. equals and hashCode compare both parts by value, and ScheduleDefinition's own
 * equality depends on them.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ScheduleDefinitionId implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "TID", nullable = false, updatable = false)
    private Integer tid;

    @Column(name = "SCHEDULE_DEFINITION_ID", nullable = false, updatable = false)
    private Long scheduleDefinitionId;

    public ScheduleDefinitionId() {
    }

    /**
     * Stores both parts as given; neither is checked for null.
     */
    public ScheduleDefinitionId(Integer tid, Long scheduleDefinitionId) {
        this.tid = tid;
        this.scheduleDefinitionId = scheduleDefinitionId;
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

    // --------------------------------------------------------------//
    // Object methods
    // --------------------------------------------------------------//

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31, scheduleDefinitionId first. For
        // scheduleDefinitionId 7 and tid 2: 31*1+7 = 38, then 31*38+2 = 1180.
        final int prime = 31;
        int result = 1;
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

        ScheduleDefinitionId other = (ScheduleDefinitionId)obj;

        // Null on both sides counts as a match; null against a value does not. tid below follows
        // the same rule.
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
