/*
 * Composite key for obligation sync log rows, with three parts: tenant TID, SYNC_INSTANCE_ID held
 * as a BigDecimal, and SYNC_SEQUENCE_ID. All three columns are non-nullable and not updatable.
 * equals and hashCode cover all three, so the key works as an @EmbeddedId and as a key in
 * hash-based collections.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The primary key class for the obligation sync logs.
 * 
 */
@Embeddable
public class ObligationSyncLogsId implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "TID", nullable = false, updatable = false)
    private Integer tid;

    /**
     * BigDecimal.equals and hashCode both take scale into account, so 1 and 1.0 are different
     * instance ids here. Keys built in code must use the same scale as values read back from the
     * column, or lookups will miss.
     */
    @Column(name = "SYNC_INSTANCE_ID", nullable = false, updatable = false)
    private BigDecimal syncInstanceId;

    @Column(name = "SYNC_SEQUENCE_ID", nullable = false, updatable = false)
    private Long syncSequenceId;

    public ObligationSyncLogsId() {
    }

    /**
     * Takes the parts in key order tid, instance, sequence; nothing is checked for null.
     */
    public ObligationSyncLogsId(Integer tid, BigDecimal syncInstanceId, Long syncSequenceId) {
        this.tid = tid;
        this.syncInstanceId = syncInstanceId;
        this.syncSequenceId = syncSequenceId;
    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public BigDecimal getSyncInstanceId() {
        return syncInstanceId;
    }

    public void setSyncInstanceId(BigDecimal syncInstanceId) {
        this.syncInstanceId = syncInstanceId;
    }

    public Long getSyncSequenceId() {
        return syncSequenceId;
    }

    public void setSyncSequenceId(Long syncSequenceId) {
        this.syncSequenceId = syncSequenceId;
    }

    /**
     * Returns the hashCode for the id properties of this entity.
     */
    @Override
    public int hashCode() {
        // Combines syncInstanceId, then syncSequenceId, then tid, multiplying the running total by
        // 31 before adding each part. A null part counts as 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((syncInstanceId == null) ? 0 : syncInstanceId.hashCode());
        result = prime * result + ((syncSequenceId == null) ? 0 : syncSequenceId.hashCode());
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ObligationSyncLogsId other = (ObligationSyncLogsId) obj;
        // Parts are compared in the same order as the hash, each with null matching only null. The
        // BigDecimal comparison is scale-sensitive, unlike compareTo.
        if (syncInstanceId == null) {
            if (other.syncInstanceId != null)
                return false;
        } else if (!syncInstanceId.equals(other.syncInstanceId))
            return false;
        if (syncSequenceId == null) {
            if (other.syncSequenceId != null)
                return false;
        } else if (!syncSequenceId.equals(other.syncSequenceId))
            return false;
        if (tid == null) {
            if (other.tid != null)
                return false;
        } else if (!tid.equals(other.tid))
            return false;
        return true;
    }

}
