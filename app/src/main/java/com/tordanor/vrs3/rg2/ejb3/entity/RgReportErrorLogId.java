/*
 * Key of a TBL_RG_REPORT_ERROR_LOG row: tid, report instance, revision, message text and the time
 * it was logged.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Serves as the embedded id of RgReportErrorLog, so two rows with the same tid, instance, revision
 * and text can coexist only when their updatedDate differs. equals and hashCode both use all five
 * fields and treat two nulls as equal, which keeps ids consistent in hash-based collections.
 */
@Embeddable
public class RgReportErrorLogId implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "TID")
	private Integer tid;
	@Column(name = "REPORT_INSTANCE_ID")
	private Long reportInstanceId;
	@Column(name = "REVISION_NB")
	private Long revisionNb;
	@Column(name = "RPT_GEN_MSG_TX")
	private String msg;
	/**
	 * TIMESTAMP keeps the time of day as well as the date, and that is what lets updatedDate tell
	 * apart otherwise equal keys.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPT_DT")
	private Date updatedDate;

	public RgReportErrorLogId() {
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getReportInstanceId() {
		return reportInstanceId;
	}

	public void setReportInstanceId(Long reportInstanceId) {
		this.reportInstanceId = reportInstanceId;
	}

	public Long getRevisionNb() {
		return revisionNb;
	}

	public void setRevisionNb(Long revisionNb) {
		this.revisionNb = revisionNb;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Date getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field is folded in as result = 31 * result + its hash, with null counting as 0;
		// with every field null the result is 31^5 = 28629151.
		result = prime * result + ((msg == null) ? 0 : msg.hashCode());
		result = prime * result + ((reportInstanceId == null) ? 0 : reportInstanceId.hashCode());
		result = prime * result + ((revisionNb == null) ? 0 : revisionNb.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((updatedDate == null) ? 0 : updatedDate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass rather than instanceof means an instance of a subclass never equals an instance
		// of this class.
		if (obj == null || getClass() != obj.getClass())
			return false;
		RgReportErrorLogId other = (RgReportErrorLogId) obj;
		return equal(msg, other.msg) && equal(reportInstanceId, other.reportInstanceId)
				&& equal(revisionNb, other.revisionNb) && equal(tid, other.tid)
				&& equal(updatedDate, other.updatedDate);
	}

	/**
	 * Two nulls count as equal, and a null never equals a non-null value.
	 */
	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
