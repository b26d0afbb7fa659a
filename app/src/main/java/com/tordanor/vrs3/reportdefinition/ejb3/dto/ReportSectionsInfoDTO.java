/*
 * Bundles what is loaded about a report's sections: one ReportSectionDTO for the report-level
 * properties and a map from Long keys to ReportSectionRulesDTO entries. Both are set and returned
 * by reference with no copying or null checks. The map a caller passes in is therefore the one
 * later readers see and can change.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;

import java.util.Map;

public class ReportSectionsInfoDTO extends VRSBaseDTO {
	
	private static final long serialVersionUID = 3842128633089832225L;
	
	private ReportSectionDTO reportPropertiesReportSectionDTO;
	private Map<Long, ReportSectionRulesDTO> reportSectionRulesDTOMap;
	
	public ReportSectionsInfoDTO() {
	}
	
	/**
	 * Passes the tenant id to VRSBaseDTO rather than VRSUpdateDTO, unlike the section DTOs it
	 * holds.
	 */
	public ReportSectionsInfoDTO(Integer tid) {
		super(tid);
	}

	/**
	 * @return the reportPropertiesReportSectionDTO
	 */
	public ReportSectionDTO getReportPropertiesReportSectionDTO() {
		return reportPropertiesReportSectionDTO;
	}

	/**
	 * @param reportPropertiesReportSectionDTO the reportPropertiesReportSectionDTO to set
	 */
	public void setReportPropertiesReportSectionDTO(ReportSectionDTO reportPropertiesReportSectionDTO) {
		this.reportPropertiesReportSectionDTO = reportPropertiesReportSectionDTO;
	}

	/**
	 * @return the reportSectionRulesDTOMap
	 */
	public Map<Long, ReportSectionRulesDTO> getReportSectionRulesDTOMap() {
		return reportSectionRulesDTOMap;
	}

	/**
	 * @param reportSectionRulesDTOMap the reportSectionRulesDTOMap to set
	 */
	public void setReportSectionRulesDTOMap(Map<Long, ReportSectionRulesDTO> reportSectionRulesDTOMap) {
		this.reportSectionRulesDTOMap = reportSectionRulesDTOMap;
	}

}
