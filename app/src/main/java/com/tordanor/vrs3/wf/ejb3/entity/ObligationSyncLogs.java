/*
 * Maps one row of TBL_WF_OBLIGATION_SYNC_LOGS, one message of an obligation rule sync run, keyed
 * by ObligationSyncLogsId (tenancy, sync request id, sequence number). The named queries list the
 * messages of one run of a rule in sequence order and delete all messages of a rule.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Identity rests on the key alone. Message text, rule id and update time are ignored by equals and
 * hashCode, so two messages with the same key compare equal even if their text differs.
 */
@Entity
@Table(name = "TBL_WF_OBLIGATION_SYNC_LOGS")
@NamedQueries({
    // The list query filters on tid, the key part syncInstanceId and the non-key obligationRuleId.
    // It orders by ascending syncSequenceId, so one run's messages come back by sequence number.
    // The delete binds only tid and obligationRuleId, so it removes the messages of every run of
    // that rule at once.
    @NamedQuery(name = "List.findAllByObligationRuleIdAndInstanceId",
        query = "SELECT l FROM ObligationSyncLogs l WHERE l.id.tid = :tid AND l.obligationRuleId = :obligationRuleId "
            + "AND l.id.syncInstanceId = :syncInstanceId ORDER BY l.id.syncSequenceId"),
    @NamedQuery(name = "deleteObligationSyncLogsByObligationRuleId",
        query = "DELETE FROM ObligationSyncLogs l WHERE l.id.tid = :tid AND l.obligationRuleId = :obligationRuleId")
})
public class ObligationSyncLogs implements Serializable {
    public static final long serialVersionUID = 1L;

    @EmbeddedId
    private ObligationSyncLogsId id;

    @Column(name = "LOG_MSG_TX")
    private String logMsgTx;

    // The rule id sits outside the key. Nothing in the key ties a sync run to one rule, which is
    // why the list query checks both.
    @Column(name = "OBLIGATION_RULE_ID")
    private Long obligationRuleId;

    // TIMESTAMP keeps both the date and the time of day, not the date alone.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "UPT_DT")
    private Date updatedDate;

    public ObligationSyncLogs() {
    }

    public ObligationSyncLogsId getId() {
        return id;
    }

    public void setId(ObligationSyncLogsId id) {
        this.id = id;
    }

    public String getLogMsgTx() {
        return logMsgTx;
    }

    public void setLogMsgTx(String logMsgTx) {
        this.logMsgTx = logMsgTx;
    }

    public Long getObligationRuleId() {
        return obligationRuleId;
    }

    public void setObligationRuleId(Long obligationRuleId) {
        this.obligationRuleId = obligationRuleId;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    @Override
    public int hashCode() {
        // Keyless instances all hash to 0, which is consistent with equals.
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // A subclass instance never equals this class, even when the keys match.
        if (obj == null || getClass() != obj.getClass())
            return false;
        ObligationSyncLogs other = (ObligationSyncLogs) obj;
        // A null key matches only a null key.
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
