/*
 * Describes one content section: its number, its name, the ordering number of its filter, and the
 * filter itself. The filter appears both as a bare contentFilterId and as a nested
 * ReportContentFilterDTO.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class ReportContentSectionDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = -1149039332171933771L;
	
	/**
	 * Kept apart from reportContentFilterDTO.getContentFilterId(); neither setter updates the
	 * other, so a caller that sets one must also set the other if both are read.
	 */
	private Long contentFilterId;
	private Long sectionNumberNb;
	private Long filterOrderingNb;
	private String sectionNameNm;
	/**
	 * Stored and returned by reference, so changes made through the returned object are seen by
	 * this section.
	 */
	private ReportContentFilterDTO reportContentFilterDTO;
	
	public Long getContentFilterId() {
		return contentFilterId;
	}
	public void setContentFilterId(Long contentFilterId) {
		this.contentFilterId = contentFilterId;
	}
	public Long getSectionNumberNb() {
		return sectionNumberNb;
	}
	public void setSectionNumberNb(Long sectionNumberNb) {
		this.sectionNumberNb = sectionNumberNb;
	}
	public Long getFilterOrderingNb() {
		return filterOrderingNb;
	}
	public void setFilterOrderingNb(Long filterOrderingNb) {
		this.filterOrderingNb = filterOrderingNb;
	}
	public String getSectionNameNm() {
		return sectionNameNm;
	}
	public void setSectionNameNm(String sectionNameNm) {
		this.sectionNameNm = sectionNameNm;
	}
	public ReportContentFilterDTO getReportContentFilterDTO() {
		return reportContentFilterDTO;
	}
	public void setReportContentFilterDTO(ReportContentFilterDTO reportContentFilterDTO) {
		this.reportContentFilterDTO = reportContentFilterDTO;
	}


}
