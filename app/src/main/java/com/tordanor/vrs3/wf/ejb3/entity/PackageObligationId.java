/*
 * Composite key for package obligations, made of tenant TID, PACKAGE_DEFINITION_ID and
 * OBLIGATION_OUTPUT_ID, all non-nullable and not updatable. Two keys are equal only when all three
 * parts match, with nulls matching nulls. hashCode combines the same three fields so equal keys
 * hash alike, as JPA embedded ids and hash-based collections require.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The primary key class for package obligations.
 * 
 */
@Embeddable
public class PackageObligationId implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "TID", nullable = false, updatable = false)
    private Integer tid;

    @Column(name = "PACKAGE_DEFINITION_ID", nullable = false, updatable = false)
    private Long packageDefinitionId;

    @Column(name = "OBLIGATION_OUTPUT_ID", nullable = false, updatable = false)
    private Long obligationOutputId;

    public PackageObligationId() {
    }

    /**
     * Argument order is tid, package definition, obligation output. Both ids are Long, so swapping
     * them compiles without error and nothing here detects it.
     */
    public PackageObligationId(Integer tid, Long packageDefinitionId, Long obligationOutputId) {
        this.tid = tid;
        this.packageDefinitionId = packageDefinitionId;
        this.obligationOutputId = obligationOutputId;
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

    /**
     * Returns the hashCode for the id properties of this entity.
     */
    @Override
    public int hashCode() {
        // Order-sensitive: output 2, package 3, tid 1 gives ((31+2)*31+3)*31+1 = 31807, while
        // output 3, package 2 gives ((31+3)*31+2)*31+1 = 32737.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((obligationOutputId == null) ? 0 : obligationOutputId.hashCode());
        result = prime * result + ((packageDefinitionId == null) ? 0 : packageDefinitionId.hashCode());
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
        PackageObligationId other = (PackageObligationId) obj;
        // Checks obligationOutputId, then packageDefinitionId, then tid, returning false at the
        // first mismatch.
        if (obligationOutputId == null) {
            if (other.obligationOutputId != null)
                return false;
        } else if (!obligationOutputId.equals(other.obligationOutputId))
            return false;
        if (packageDefinitionId == null) {
            if (other.packageDefinitionId != null)
                return false;
        } else if (!packageDefinitionId.equals(other.packageDefinitionId))
            return false;
        if (tid == null) {
            if (other.tid != null)
                return false;
        } else if (!tid.equals(other.tid))
            return false;
        return true;
    }

}
