/*
 * Carries an instant preview request for one component. It combines the report instance, revision
 * and XML parts inherited from InstantPreviewDTO with a component id, language code and data
 * source id. It adds a style Report, client entity instances, one override result-set string and a
 * list of component-to-data-source column mappings. RGInputDTO keeps a List<CompDstColMapDTO> and
 * a String per Long key in its maps, and here a single list and string sit beside a single
 * componentId. Every field starts as null, and the setters store references as given.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.reportdefinition.ejb3.dto.CompDstColMapDTO;
import com.tordanor.vrs3.rg2.model.style.Report;

import java.util.List;

/*
 * DTO class used for transporting component instant preview information to server.
 */
public class ComponentInstantPreviewDTO extends InstantPreviewDTO {

	private static final long serialVersionUID = 1L;
	
	public ComponentInstantPreviewDTO() {
		super();
	}
	
	/**
	 * Passes the tid up through InstantPreviewDTO to VRSUpdateDTO. The no-argument form leaves
	 * that choice to the parent's default constructor.
	 */
	public ComponentInstantPreviewDTO(final Integer tid) {
		super(tid);
	}
	
	// ComponentId
	private Long componentId = null;
	
    // componentLanguageCode	
	private String componentLanguageCode = null;
	
	// dataSourceId
	private Long dataSourceId = null;
	
	/**
	 * This is the style-model Report. RGInputDTO has a field of the same type,
	 * instantPreviewReport.
	 */
	private Report report = null;
	
	/**
	 * Each element carries both the parent's entity ids and a client-side entityValue string. The
	 * list is null, not empty, until it is set.
	 */
	private List<ClientRgReportEntityInstDTO> clientRgReportEntityInstDTOList = null;
	
	/**
	 * Holds a single string for the component, not a map. Any structure inside it is left to the
	 * code that reads it.
	 */
	private String overrideRSTResultSetValues = null;

	/**
	 * Stored by reference, so adding to the list after setCompDstColMapDTOList also changes what
	 * this DTO carries.
	 */
	private List<CompDstColMapDTO> compDstColMapDTOList = null;
	
	/**
	 * @return the componentId
	 */
	public Long getComponentId() {
		return componentId;
	}
	/**
	 * @param componentId the componentId to set
	 */
	public void setComponentId(Long componentId) {
		this.componentId = componentId;
	}
	/**
	 * @return the componentLanguageCode
	 */
	public String getComponentLanguageCode() {
		return componentLanguageCode;
	}
	/**
	 * @param componentLanguageCode the componentLanguageCode to set
	 */
	public void setComponentLanguageCode(String componentLanguageCode) {
		this.componentLanguageCode = componentLanguageCode;
	}
	/**
	 * @return the dataSourceId
	 */
	public Long getDataSourceId() {
		return dataSourceId;
	}
	/**
	 * @param dataSourceId the dataSourceId to set
	 */
	public void setDataSourceId(Long dataSourceId) {
		this.dataSourceId = dataSourceId;
	}
	/**
	 * @return the report
	 */
	public Report getReport() {
		return report;
	}
	/**
	 * @param report the report to set
	 */
	public void setReport(Report report) {
		this.report = report;
	}
	/**
	 * @return the clientRgReportEntityInstDTOList
	 */
	public List<ClientRgReportEntityInstDTO> getClientRgReportEntityInstDTOList() {
		return clientRgReportEntityInstDTOList;
	}
	/**
	 * @param clientRgReportEntityInstDTOList the clientRgReportEntityInstDTOList to set
	 */
	public void setClientRgReportEntityInstDTOList(
			List<ClientRgReportEntityInstDTO> clientRgReportEntityInstDTOList) {
		this.clientRgReportEntityInstDTOList = clientRgReportEntityInstDTOList;
	}
	/**
	 * @return the overrideRSTResultSetValues
	 */
	public String getOverrideRSTResultSetValues() {
		return overrideRSTResultSetValues;
	}
	/**
	 * @param overrideRSTResultSetValues the overrideRSTResultSetValues to set
	 */
	public void setOverrideRSTResultSetValues(String overrideRSTResultSetValues) {
		this.overrideRSTResultSetValues = overrideRSTResultSetValues;
	}
	/**
	 * @return the compDstColMapDTOList
	 */
	public List<CompDstColMapDTO> getCompDstColMapDTOList() {
		return compDstColMapDTOList;
	}
	/**
	 * @param compDstColMapDTOList the compDstColMapDTOList to set
	 */
	public void setCompDstColMapDTOList(
			List<CompDstColMapDTO> compDstColMapDTOList) {
		this.compDstColMapDTOList = compDstColMapDTOList;
	}

	
}
