/*
 * Holds the shared input state for a report generation run. This is a fixed tid, a report
 * definition name, section and content-section descriptions, and several lookup maps keyed by Long
 * ids. The maps cover component rules, data sources and their entities, per-component key entity
 * values and nested component entities. Subclasses add run-specific data, and each is created
 * through the single tid constructor. Every map and list is stored and returned by reference. Code
 * that fills a map after setting it changes what every holder of this object sees. Any collection
 * not yet set is returned as null, not as an empty collection.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.core.ejb3.dto.EntityDTO;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentEntitiesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportComponentRulesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportContentSectionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionsInfoDTO;
import com.tordanor.vrs3.rg2.util.RGThreadCache;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Abstract with only one constructor, so every subclass must pass a tid through super(tid).
 */
public abstract class BaseRGInputDTO implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Has no setter, so the value given to the constructor stays fixed for the object's lifetime.
	 */
	private int tid;
	private String reportDefinitionName;
	private Map<Long, EntityValueCompositeDTO> rgReportEntityInstAndEntityValueDTOMap;
	private ReportSectionsInfoDTO reportSectionsInfoDTO;
	private Map<Long, ReportComponentRulesDTO> reportComponentRulesDTOMap;
	private Map<Long, DstDTO> dstDTOMap;
	private List<ReportContentSectionDTO> reportContentSectionDTOList;
	/**
	 * Each key maps to a list, so one key can own several EntityDTO entries. A missing key yields
	 * null from Map.get, not an empty list.
	 */
	private Map<Long, List<EntityDTO>> dstEntitiesMap;
	private Map<Long, List<EntityValueCompositeDTO>> componentKeyEntityValuesMap;
	/**
	 * Uses two levels of Long keys. A lookup needs both keys, and the outer get returns null when
	 * the first key is absent.
	 */
	private Map<Long, Map<Long, ComponentEntitiesDTO>> componentEntitiesMap;
	private Map<Long, RgReportEntityInstDTO> rgReportInstEntitiesDTOMap;
	/**
	 * Set to null on purpose. getRgThreadCache returns null until setRgThreadCache is called.
	 */
	private RGThreadCache rgThreadCache = null;

	public BaseRGInputDTO(int tid) {
		this.tid = tid;
	}

	public void setRgThreadCache(RGThreadCache rgThreadCache){
		this.rgThreadCache = rgThreadCache;
	}

	public RGThreadCache getRgThreadCache(){
		return rgThreadCache;
	}

	public int getTid() {
		return tid;
	}

	public void setReportDefinitionName(String reportDefinitionName) {
		this.reportDefinitionName = reportDefinitionName;
	}

	public String getReportDefinitionName() {
		return reportDefinitionName;
	}

	public Map<Long, ReportComponentRulesDTO> getReportComponentRulesDTOMap() {
		return reportComponentRulesDTOMap;
	}

	public void setReportComponentRulesDTOMap(
			Map<Long, ReportComponentRulesDTO> reportComponentRulesDTOMap) {
		this.reportComponentRulesDTOMap = reportComponentRulesDTOMap;
	}

	public ReportSectionsInfoDTO getReportSectionsInfoDTO() {
		return reportSectionsInfoDTO;
	}

	public void setReportSectionsInfoDTO(ReportSectionsInfoDTO reportSectionsInfoDTO) {
		this.reportSectionsInfoDTO = reportSectionsInfoDTO;
	}

	public Map<Long, DstDTO> getDstDTOMap() {
		return dstDTOMap;
	}

	public void setDstDTOMap(Map<Long, DstDTO> dstDTOMap) {
		this.dstDTOMap = dstDTOMap;
	}

	public List<ReportContentSectionDTO> getReportContentSectionDTOList() {
		return reportContentSectionDTOList;
	}

	public void setReportContentSectionDTOList(
			List<ReportContentSectionDTO> reportContentSectionDTOList) {
		this.reportContentSectionDTOList = reportContentSectionDTOList;
	}

	public void setRgReportEntityInstAndEntityValueDTOMap(
			Map<Long, EntityValueCompositeDTO> rgReportEntityInstAndEntityValueDTOMap) {
		this.rgReportEntityInstAndEntityValueDTOMap = rgReportEntityInstAndEntityValueDTOMap;
	}

	public Map<Long, EntityValueCompositeDTO> getRgReportEntityInstAndEntityValueDTOMap() {
		return rgReportEntityInstAndEntityValueDTOMap;
	}

	public void setDstEntitiesMap(Map<Long, List<EntityDTO>> dstEntitiesMap) {
		this.dstEntitiesMap = dstEntitiesMap;
	}

	public Map<Long, List<EntityDTO>> getDstEntitiesMap() {
		return dstEntitiesMap;
	}

	public Map<Long, List<EntityValueCompositeDTO>> getComponentKeyEntityValuesMap() {
		return componentKeyEntityValuesMap;
	}

	public void setComponentKeyEntityValuesMap(
			Map<Long, List<EntityValueCompositeDTO>> componentKeyEntityValuesMap) {
		this.componentKeyEntityValuesMap = componentKeyEntityValuesMap;
	}

	public void setComponentEntitiesMap(
			Map<Long, Map<Long, ComponentEntitiesDTO>> componentEntities) {
		this.componentEntitiesMap = componentEntities;
	}

	public Map<Long, Map<Long, ComponentEntitiesDTO>> getComponentEntitiesMap() {
		return componentEntitiesMap;
	}

	public void setRgReportInstEntitiesDTOMap(
			Map<Long, RgReportEntityInstDTO> rgReportInstEntitiesDTOMap) {
		this.rgReportInstEntitiesDTOMap = rgReportInstEntitiesDTOMap;
	}

	public Map<Long, RgReportEntityInstDTO> getRgReportInstEntitiesDTOMap() {
		return rgReportInstEntitiesDTOMap;
	}



}
