/*
 * Holds one log message for an obligation rule within a sync run, along with its instance and
 * sequence ids and an update date. Identity is the triple tid, syncInstanceId and syncSequenceId,
 * because hashCode and equals read only those three. obligationRuleId, logMsgTx and updatedDate
 * therefore never affect equality or set membership.
 */
package com.tordanor.vrs3.wf.ejb3.dto;

import java.io.Serializable;
import java.util.Date;

public class ObligationSyncLogsDTO implements Serializable{

	private static final long serialVersionUID = 1470393742158674862L;
	
	/**
	 * tid, syncInstanceId and syncSequenceId form the equality key, so changing any of them while
	 * the object is in a HashSet or HashMap leaves it under its old hash.
	 */
	private Integer tid;
	private Long syncInstanceId;
	private Long syncSequenceId;
	private Long obligationRuleId;
	private String logMsgTx;
	private Date updatedDate;
	
	public ObligationSyncLogsDTO() {
		
	}
	
	/**
	 * Fills exactly the three key fields; obligationRuleId, logMsgTx and updatedDate stay null
	 * until set.
	 */
	public ObligationSyncLogsDTO(Integer tid, Long syncInstanceId, Long syncSequenceId) {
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
	public Long getSyncInstanceId() {
		return syncInstanceId;
	}
	public void setSyncInstanceId(Long syncInstanceId) {
		this.syncInstanceId = syncInstanceId;
	}
	public Long getSyncSequenceId() {
		return syncSequenceId;
	}
	public void setSyncSequenceId(Long syncSequenceId) {
		this.syncSequenceId = syncSequenceId;
	}
	public Long getObligationRuleId() {
		return obligationRuleId;
	}
	public void setObligationRuleId(Long obligationRuleId) {
		this.obligationRuleId = obligationRuleId;
	}
	public String getLogMsgTx() {
		return logMsgTx;
	}
	public void setLogMsgTx(String logMsgTx) {
		this.logMsgTx = logMsgTx;
	}
	public Date getUpdatedDate() {
		return updatedDate;
	}
	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	@Override
	public int hashCode() {
		// Mixes the key fields in the order instance, sequence, tid, and a null field adds 0; with
		// all three null the result goes 1, 31, 961, 29791.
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
		// An exact class match is required, so an instance of a subclass never equals an instance
		// of this class, even with the same key.
		if (getClass() != obj.getClass())
			return false;
		ObligationSyncLogsDTO other = (ObligationSyncLogsDTO) obj;
		// A null key field equals only another null in the same field; this rule repeats for
		// sequence and tid.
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
