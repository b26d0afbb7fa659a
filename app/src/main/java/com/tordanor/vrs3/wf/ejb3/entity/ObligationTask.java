/*
 * Maps the key of one row of TBL_WF_OBLIGATION_TASK, the link of a workflow task to an obligation,
 * keyed by ObligationTaskId. Only the key is mapped; the named query deletes the links of one
 * obligation.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_WF_OBLIGATION_TASK")
@NamedQueries({
    @NamedQuery(name = "deleteObligationTaskByObligationId",
        query = "DELETE FROM ObligationTask t WHERE t.id.tid = :tid AND t.id.obligationId = :obligationId")
})
public class ObligationTask implements Serializable {
    public static final long serialVersionUID = 1L;

    @EmbeddedId
    private ObligationTaskId id;

    public ObligationTask() {
    }

    public ObligationTaskId getId() {
        return id;
    }

    public void setId(ObligationTaskId id) {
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
        ObligationTask other = (ObligationTask) obj;
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
