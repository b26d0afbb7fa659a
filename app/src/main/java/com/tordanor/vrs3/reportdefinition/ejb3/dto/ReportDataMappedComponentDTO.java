/*
 * Bundles two Long-keyed maps, one of ReportComponentRulesDTO and one of DstDTO, under a tenant
 * held by VRSBaseDTO rather than VRSUpdateDTO. Both maps stay null until their setters run. Each
 * getter returns the very map that was set, so changes made through it are shared with the caller.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;

import java.util.Map;

public class ReportDataMappedComponentDTO extends VRSBaseDTO {
	
	private static final long serialVersionUID = 3842728933499835165L;

	private Map<Long, ReportComponentRulesDTO> reportComponentRulesDTOMap;
	private Map<Long, DstDTO> reportComponentDstMap;
	
	public ReportDataMappedComponentDTO() {
		
	}
	
	/**
	 * Passes tid to VRSBaseDTO; the no-arg form leaves it unset.
	 */
	public ReportDataMappedComponentDTO(Integer tid) {
		super(tid);
	}

	public Map<Long, ReportComponentRulesDTO> getReportComponentRulesDTOMap() {
		return reportComponentRulesDTOMap;
	}

	public void setReportComponentRulesDTOMap(Map<Long, ReportComponentRulesDTO> reportComponentRulesDTOMap) {
		this.reportComponentRulesDTOMap = reportComponentRulesDTOMap;
	}

	public Map<Long, DstDTO> getReportComponentDstMap() {
		return reportComponentDstMap;
	}

	public void setReportComponentDstMap(Map<Long, DstDTO> reportComponentDstMap) {
		this.reportComponentDstMap = reportComponentDstMap;
	}
}
