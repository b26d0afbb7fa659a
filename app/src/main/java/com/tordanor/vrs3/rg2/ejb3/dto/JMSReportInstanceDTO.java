/*
 * Packs the data for one report instance job. This covers its id, start date, priority, output
 * format and language, a preview report number, the full RGInputDTO and an instant-preview flag.
 * It builds on VRSBaseDTO, which receives the tid. Every wrapper field starts as null and the flag
 * starts as false.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;

import java.util.Date;

/*
 * DTO class used for transporting JMSReportInstance data across entities.
 */
public class JMSReportInstanceDTO extends VRSBaseDTO {
	private static final long serialVersionUID = 1L;
	
	public JMSReportInstanceDTO() {
		super();
	}
	
	public JMSReportInstanceDTO(final Integer tid) {
		super(tid);
	}
	
	// ReportInstanceId
	private Long reportInstanceId;

	// startDate
	private Date startDate;
	
	// priorityNb
	private Integer priorityNb;
	
	// outputFormatCd
	private String outputFormatCd;
	
	// previewReportNb
	private Integer previewReportNb;
	
	// outputLanguageCd
	private String outputLangCd;
	
	// reportInstance object
	private RGInputDTO rgInputDTO;
	
	// is instant preview report
	private boolean isInstantPreview;

	/**
	 * A Long. JMSQueueData keeps its report instance id as an int, so copying between the two
	 * needs a null check and a value that fits in int.
	 */
	public Long getReportInstanceId() {
		return reportInstanceId;
	}

	public void setReportInstanceId(Long reportInstanceId) {
		this.reportInstanceId = reportInstanceId;
	}

	/**
	 * The setter stores the caller's Date reference, so later changes to that Date show through
	 * here.
	 */
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * An Integer that can be null, while JMSQueueData keeps priority as an int. Unboxing a null
	 * here throws NullPointerException.
	 */
	public Integer getPriorityNb() {
		return priorityNb;
	}

	public void setPriorityNb(Integer priorityNb) {
		this.priorityNb = priorityNb;
	}

	public String getOutputFormatCd() {
		return outputFormatCd;
	}

	public void setOutputFormatCd(String outputFormatCd) {
		this.outputFormatCd = outputFormatCd;
	}

	/**
	 * Also nullable, unlike the int iPrevRprtNb in JMSQueueData. A null must be handled before any
	 * unboxing.
	 */
	public Integer getPreviewReportNb() {
		return previewReportNb;
	}

	public void setPreviewReportNb(Integer previewReportNb) {
		this.previewReportNb = previewReportNb;
	}

	public String getOutputLangCd() {
		return outputLangCd;
	}

	public void setOutputLangCd(String outputLangCd) {
		this.outputLangCd = outputLangCd;
	}

	public RGInputDTO getRgInputDTO() {
		return rgInputDTO;
	}

	public void setRgInputDTO(RGInputDTO rgInputDTO) {
		this.rgInputDTO = rgInputDTO;
	}

	/**
	 * A primitive boolean, so it reads false until setInstantPreview(true) is called.
	 */
	public boolean isInstantPreview() {
		return isInstantPreview;
	}

	public void setInstantPreview(boolean isInstantPreview) {
		this.isInstantPreview = isInstantPreview;
	}

}
