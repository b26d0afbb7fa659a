/*
 * Maps the key of one row of TBL_WF_PACKAGED_DOCUMENT, an obligation output's document in a
 * package task of a schedule, keyed by PackagedDocumentId. Only the key is mapped; the named query
 * deletes the documents of all outputs of one obligation.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_WF_PACKAGED_DOCUMENT")
@NamedQueries({
    @NamedQuery(name = "deletePackagedDocumentByObligationId",
        query = "DELETE FROM PackagedDocument d WHERE d.id.tid = :tid AND d.id.obligationOutputId IN "
            + "(SELECT oo.id.obligationOutputId FROM ObligationOutput oo WHERE oo.id.tid = :tid AND oo.obligationId = :obligationId)")
})
public class PackagedDocument implements Serializable {
    public static final long serialVersionUID = 1L;

    @EmbeddedId
    private PackagedDocumentId id;

    public PackagedDocument() {
    }

    public PackagedDocumentId getId() {
        return id;
    }

    public void setId(PackagedDocumentId id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        PackagedDocument other = (PackagedDocument) obj;
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
