/*
 * Maps one row of TBL_WF_PACKAGE_OBLIGATION, an obligation output placed in a package definition,
 * keyed by PackageObligationId. The named queries list and delete the package rows of all outputs
 * of one obligation.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Identity rests on the key alone. Two instances of the same package row compare equal.
 */
@Entity
@Table(name = "TBL_WF_PACKAGE_OBLIGATION")
@NamedQueries({
    // Both queries find the obligation's outputs through a subquery on ObligationOutput. tid is
    // bound in both the outer query and the subquery, so only rows of that tenancy are matched.
    // The delete is a bulk JPQL statement and does not touch instances already loaded.
    @NamedQuery(name = "List.ObligSync.findAllPackageObligationsForObligation",
        query = "SELECT p FROM PackageObligation p WHERE p.id.tid = :tid AND p.id.obligationOutputId IN "
            + "(SELECT oo.id.obligationOutputId FROM ObligationOutput oo WHERE oo.id.tid = :tid AND oo.obligationId = :obligationId)"),
    @NamedQuery(name = "deletePackageObligationByObligationId",
        query = "DELETE FROM PackageObligation p WHERE p.id.tid = :tid AND p.id.obligationOutputId IN "
            + "(SELECT oo.id.obligationOutputId FROM ObligationOutput oo WHERE oo.id.tid = :tid AND oo.obligationId = :obligationId)")
})
public class PackageObligation implements Serializable {
    public static final long serialVersionUID = 1L;

    @EmbeddedId
    private PackageObligationId id;

    public PackageObligation() {
    }

    public PackageObligationId getId() {
        return id;
    }

    public void setId(PackageObligationId id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // Keyless instances hash to 0, consistent with equals.
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // A subclass instance never equals this class.
        if (obj == null || getClass() != obj.getClass())
            return false;
        PackageObligation other = (PackageObligation) obj;
        // A null key matches only a null key.
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
