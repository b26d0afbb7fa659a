/*
 * Maps rows of TBL_RG_REPORT_FILE_REVISION to a JPA entity: a four-part RgReportFileRevisionId key
 * plus the check-in user id, check-in time and comment. Since equals and hashCode are not
 * overridden, two instances compare by reference even when their ids match.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "TBL_RG_REPORT_FILE_REVISION")
@NamedQuery(name = "RgReportFileRevision.findMaximumFileRevision",
	query = "SELECT MAX(f.id.fileRevisionNb) FROM RgReportFileRevision f"
		+ " WHERE f.id.tid = :tid AND f.id.reportInstanceId = :reportInstanceId")
public class RgReportFileRevision {
	private static final long serialVersionUID = 1L;
	@EmbeddedId
	private RgReportFileRevisionId id;
	@Column(name = "CHECKIN_USER_ID")
	private Long checkInUserId;
	/**
	 * TIMESTAMP keeps both the date and the time of day of the check-in.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CHECKIN_DT")
	private Date checkInDate;
	@Column(name = "CHECKIN_COMMENTS_TX")
	private String checkInComents;

	public RgReportFileRevisionId getId() {
		return id;
	}

	public void setId(RgReportFileRevisionId id) {
		this.id = id;
	}

	public Long getCheckInUserId() {
		return checkInUserId;
	}

	public void setCheckInUserId(Long checkInUserId) {
		this.checkInUserId = checkInUserId;
	}

	public Date getCheckInDate() {
		return checkInDate;
	}

	public void setCheckInDate(Date checkInDate) {
		this.checkInDate = checkInDate;
	}

	public String getCheckInComents() {
		return checkInComents;
	}

	public void setCheckInComents(String checkInComents) {
		this.checkInComents = checkInComents;
	}
}
