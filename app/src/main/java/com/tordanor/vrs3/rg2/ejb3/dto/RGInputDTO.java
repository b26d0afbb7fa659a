/*
 * Adds to BaseRGInputDTO the data for one run. This covers a report instance and revision,
 * component-to-data-source column lists and override strings keyed by Long, a composite report
 * component, and an instant-preview flag with its style Report. getReportInstanceId reads through
 * rgReportInstanceDTO, so setRgReportInstanceDTO must be called before it. Map and object fields
 * start as null, and the setters keep the references they are given.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.reportdefinition.ejb3.dto.CompDstColMapDTO;
import com.tordanor.vrs3.rg2.model.style.Report;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RGInputDTO  extends BaseRGInputDTO implements Serializable{

	private static final long serialVersionUID = 1L;
	private RgReportInstanceDTO rgReportInstanceDTO;
	private RgReportRevisionDTO rgReportRevisionDTO;
	/**
	 * Each Long key maps to a list of column mappings. A missing key yields null from get, not an
	 * empty list.
	 */
	private Map<Long, List<CompDstColMapDTO>> compDstColMapDTOMap;
	//COMPOSITE_REPORT_COMPONENT
	private RgCompositeReportComponentDTO rgCompositeReportComponentDTO;
	/**
	 * Keeps one override string per Long key. ComponentInstantPreviewDTO carries a single such
	 * string for one component.
	 */
	private Map<Long, String> componentOverrideRSTValuesMap;
	/**
	 * @return the isInstantPreview
	 */
	public boolean isInstantPreview() {
		return isInstantPreview;
	}
	/**
	 * @param isInstantPreview the isInstantPreview to set
	 */
	public void setInstantPreview(boolean isInstantPreview) {
		this.isInstantPreview = isInstantPreview;
	}
	/**
	 * @return the instantPreviewReport
	 */
	public Report getInstantPreviewReport() {
		return instantPreviewReport;
	}
	/**
	 * @param instantPreviewReport the instantPreviewReport to set
	 */
	public void setInstantPreviewReport(Report instantPreviewReport) {
		this.instantPreviewReport = instantPreviewReport;
	}
	/**
	 * Declared after its accessors, but field initializers run before the constructor body, so a
	 * new instance reads false.
	 */
	private boolean isInstantPreview = false;
	private Report instantPreviewReport = null;

	/**
	 * The only constructor, so every instance gets its tid here and passes it to BaseRGInputDTO,
	 * where it cannot change.
	 */
	public RGInputDTO(int tid) {
		super(tid);
	}

	/**
	 * @return the reportInstanceId
	 */
	public Long getReportInstanceId() {
		// Reads through rgReportInstanceDTO without a null check. It throws NullPointerException
		// if setRgReportInstanceDTO has not been called with a non-null value.
		return rgReportInstanceDTO.getReportInstanceId();
	}

	/**
	 * @param rgReportInstanceDTO the rgReportInstanceDTO to set
	 */
	public void setRgReportInstanceDTO(RgReportInstanceDTO rgReportInstanceDTO) {
		this.rgReportInstanceDTO = rgReportInstanceDTO;
	}
	public RgReportInstanceDTO getRgReportInstanceDTO() {
		return rgReportInstanceDTO;
	}
	public void setRgReportRevisionDTO(RgReportRevisionDTO rgReportRevisionDTO) {
		this.rgReportRevisionDTO = rgReportRevisionDTO;
	}
	public RgReportRevisionDTO getRgReportRevisionDTO() {
		return rgReportRevisionDTO;
	}

	public Map<Long, List<CompDstColMapDTO>> getCompDstColMapDTOMap() {
		return compDstColMapDTOMap;
	}

	public void setCompDstColMapDTOMap(
			Map<Long, List<CompDstColMapDTO>> compDstColMapDTOMap) {
		this.compDstColMapDTOMap = compDstColMapDTOMap;
	}

	public void setRgCompositeReportComponentDTO(
			RgCompositeReportComponentDTO rgCompositeReportComponentDTO) {
		this.rgCompositeReportComponentDTO = rgCompositeReportComponentDTO;
	}

	public RgCompositeReportComponentDTO getRgCompositeReportComponentDTO() {
		return rgCompositeReportComponentDTO;
	}
	
	public void setComponentOverrideRSTValuesMap(
			Map<Long, String> componentOverrideRSTValuesMap) {
		this.componentOverrideRSTValuesMap = componentOverrideRSTValuesMap;
	}
	
	public Map<Long, String> getComponentOverrideRSTValuesMap() {
		return componentOverrideRSTValuesMap;
	}

}
