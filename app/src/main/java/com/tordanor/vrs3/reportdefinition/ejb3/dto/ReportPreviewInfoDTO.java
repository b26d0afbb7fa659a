/*
 * Gathers in one object what a report preview needs: a report instance id, the report definition,
 * paired lists of component definition ids and dst ids, and lists of section and component rule
 * DTOs. The lists and the nested definition are held by reference, so callers share them with this
 * object.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

import java.util.List;

public class ReportPreviewInfoDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = 3842428933199835214L;	
	
	/**
	 * A primitive long, unlike the wrapper ids elsewhere, so it reads 0 rather than null until
	 * set.
	 */
	private long reportInstanceId; 
	private ReportDefinitionDTO reportDefinitionDTO;
	
	// These are meant to be a pair
	private List<Long> componentDefinitionIdList;
	/**
	 * Set independently of componentDefinitionIdList; no code here checks that both lists exist or
	 * have the same size.
	 */
	private List<Long> dstIdList;
	
	private List<ReportSectionRulesDTO> reportSectionRulesDTOList;
	/**
	 * Its ReportComponentRulesDTO elements offer sameRepeatRuleAs for comparing repeat rules
	 * between entries.
	 */
	private List<ReportComponentRulesDTO> reportComponentRulesDTOList;
	
	public ReportPreviewInfoDTO() {
		
	}
	
	public ReportPreviewInfoDTO(Integer tid) {
		super(tid);
	}

	public long getReportInstanceId() {
		return reportInstanceId;
	}

	public void setReportInstanceId(long reportInstanceId) {
		this.reportInstanceId = reportInstanceId;
	}
	
	public ReportDefinitionDTO getReportDefinitionDTO() {
		return reportDefinitionDTO;
	}
	
	public void setReportDefinitionDTO(ReportDefinitionDTO reportDefinitionDTO) {
		this.reportDefinitionDTO = reportDefinitionDTO;
	}

	public List<Long> getComponentDefinitionIdList() {
		return componentDefinitionIdList;
	}
	
	public void setComponentDefinitionIdList(List<Long> componentDefinitionIdList) {
		this.componentDefinitionIdList = componentDefinitionIdList;
	}
	
	public List<Long> getDstIdList() {
		return dstIdList;
	}

	public void setDstIdList(List<Long> dstIdList) {
		this.dstIdList = dstIdList;
	}

	public List<ReportSectionRulesDTO> getReportSectionRulesDTOList() {
		return reportSectionRulesDTOList;
	}

	public void setReportSectionRulesDTOList(List<ReportSectionRulesDTO> reportSectionRulesDTOList) {
		this.reportSectionRulesDTOList = reportSectionRulesDTOList;
	}
	
	public List<ReportComponentRulesDTO> getReportComponentRulesDTOList() {
		return reportComponentRulesDTOList;
	}

	public void setReportComponentRulesDTOList(List<ReportComponentRulesDTO> reportComponentRulesDTOList) {
		this.reportComponentRulesDTOList = reportComponentRulesDTOList;
	}	
}
