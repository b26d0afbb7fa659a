/*
 * One message of a report instance's generation log (TBL_RG_REPORT_ERROR_LOG): the instance and
 * revision it belongs to, the message as stored and as first given (before any timing suffix),
 * its type code (LOG, WAR, ERR) and the component it concerns.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class RgReportErrorLogDTO extends VRSUpdateDTO {
	private static final long serialVersionUID = 1L;

	private Long reportInstanceId;
	private Long revisionNb;
	private String msg;
	private String originalMsg;
	private String errorTypeCodeCd;
	private Long componentId;

	public RgReportErrorLogDTO() {
		super();
	}

	public RgReportErrorLogDTO(Integer tid) {
		super(tid);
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

	public String getOriginalMsg() {
		return originalMsg;
	}

	public void setOriginalMsg(String originalMsg) {
		this.originalMsg = originalMsg;
	}

	public String getErrorTypeCodeCd() {
		return errorTypeCodeCd;
	}

	public void setErrorTypeCodeCd(String errorTypeCodeCd) {
		this.errorTypeCodeCd = errorTypeCodeCd;
	}

	public Long getComponentId() {
		return componentId;
	}

	public void setComponentId(Long componentId) {
		this.componentId = componentId;
	}
}
