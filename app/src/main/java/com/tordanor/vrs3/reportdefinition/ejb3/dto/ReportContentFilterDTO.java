/*
 * Holds the id and name of one content filter, scoped by the tenant data of VRSUpdateDTO;
 * ReportContentSectionDTO embeds an instance of it.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class ReportContentFilterDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = 7577465900038000070L;
	
	/**
	 * Null until set, since the class has only the implicit no-arg constructor.
	 */
	private Long contentFilterId;
	private String contentFilterName;

	public Long getContentFilterId() {
		return contentFilterId;
	}

	public void setContentFilterId(Long contentFilterId) {
		this.contentFilterId = contentFilterId;
	}

	public String getContentFilterName() {
		return contentFilterName;
	}

	public void setContentFilterName(String contentFilterName) {
		this.contentFilterName = contentFilterName;
	}

}
