/*
 * Maps one row of TBL_RG_REPORT_ERROR_LOG: a message logged while a report instance was generated,
 * with its type code (LOG, WAR, ERR). removeLogMessage deletes the instance's rows holding one
 * message text.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_RG_REPORT_ERROR_LOG")
@NamedQuery(name = "RgReportErrorLog.removeLogMessage",
	query = "DELETE FROM RgReportErrorLog l WHERE l.id.tid = :tid"
		+ " AND l.id.reportInstanceId = :reportInstanceId AND l.id.msg = :errorMessage")
public class RgReportErrorLog implements Serializable {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private RgReportErrorLogId id;

	@Column(name = "ERROR_TYPE_CODE_CD")
	private String errorTypeCodeCd;

	public RgReportErrorLog() {
	}

	public RgReportErrorLog(RgReportErrorLogId id) {
		this.id = id;
	}

	public RgReportErrorLogId getId() {
		return id;
	}

	public void setId(RgReportErrorLogId id) {
		this.id = id;
	}

	public String getErrorTypeCodeCd() {
		return errorTypeCodeCd;
	}

	public void setErrorTypeCodeCd(String errorTypeCodeCd) {
		this.errorTypeCodeCd = errorTypeCodeCd;
	}
}
