/*
 * Four-part embeddable key over the TID, SCHEDULE_ID, ENTITY_ID and ENTITY_ROW_ID columns, all
 * non-nullable and not updatable after insert. Instances are plain values. The constructor and
 * setters only store fields. equals and hashCode both cover all four fields, in the order
 * scheduleId, entityId, entityRowId, tid, and treat a null as matching only another null.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ScheduleEntityValueId implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "TID", nullable = false, updatable = false)
    private Integer tid;

    @Column(name = "SCHEDULE_ID", nullable = false, updatable = false)
    private Long scheduleId;

    @Column(name = "ENTITY_ID", nullable = false, updatable = false)
    private Long entityId;

    @Column(name = "ENTITY_ROW_ID", nullable = false, updatable = false)
    private Long entityRowId;

    public ScheduleEntityValueId() {
    }

    /**
     * Three Long parameters follow tid in a row. Passing entityId and entityRowId in swapped
     * positions compiles and yields a different key.
     */
    public ScheduleEntityValueId(Integer tid, Long scheduleId, Long entityId, Long entityRowId) {
        this.tid = tid;
        this.scheduleId = scheduleId;
        this.entityId = entityId;
        this.entityRowId = entityRowId;
    }

    public Integer getTid() {
        return tid;
    }

    /**
     * Changing any part of a key already stored in a HashSet or HashMap changes its hash, so the
     * entry can no longer be found. Set the fields before the key is shared.
     */
    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Long getEntityRowId() {
        return entityRowId;
    }

    public void setEntityRowId(Long entityRowId) {
        this.entityRowId = entityRowId;
    }

    // --------------------------------------------------------------//
    // Object methods
    // --------------------------------------------------------------//

    @Override
    public int hashCode() {
        // With multiplier 31 and scheduleId 5, entityId 10, entityRowId 1, tid 2: 31+5 = 36,
        // 31*36+10 = 1126, 31*1126+1 = 34907, 31*34907+2 = 1082119. Larger values wrap around in
        // int arithmetic, which is harmless for a hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((scheduleId == null) ? 0 : scheduleId.hashCode());
        result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
        result = prime * result + ((entityRowId == null) ? 0 : entityRowId.hashCode());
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

        ScheduleEntityValueId other = (ScheduleEntityValueId)obj;

        // Null on both sides counts as a match, null against a value fails, and the first
        // differing field returns false. The three checks below follow the same pattern.
        if (scheduleId == null) {
            if (other.scheduleId != null) {
                return false;
            }
        } else if (!scheduleId.equals(other.scheduleId)) {
            return false;
        }

        if (entityId == null) {
            if (other.entityId != null) {
                return false;
            }
        } else if (!entityId.equals(other.entityId)) {
            return false;
        }

        if (entityRowId == null) {
            if (other.entityRowId != null) {
                return false;
            }
        } else if (!entityRowId.equals(other.entityRowId)) {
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
