/*
 * The status of one report revision: its key, the status code, the message that goes with a
 * status change and the report name read back with the status.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;

public class RgReportRevisionStatusDTO extends VRSBaseDTO {
	private static final long serialVersionUID = 1L;

	private RgReportRevisionIdDTO idDTO;
	private String reportStatus;
	private String message;
	private String reportName;

	public RgReportRevisionStatusDTO(Integer tid) {
		super(tid);
	}

	public RgReportRevisionIdDTO getIdDTO() {
		return idDTO;
	}

	public void setIdDTO(RgReportRevisionIdDTO idDTO) {
		this.idDTO = idDTO;
	}

	public String getReportStatus() {
		return reportStatus;
	}

	public void setReportStatus(String reportStatus) {
		this.reportStatus = reportStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
}
