/*
 * Holds the four strings naming a tree parameter's group, style group, widget type and style id,
 * with plain getters and setters and no checks.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class TreeParameterDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = -7994396487977852462L;

	private String groupName;
	private String styleGroup;
	private String widgetType;
	private String styleId;
	
	public TreeParameterDTO(){
		
	}

	/**
	 * Takes a primitive int, so this constructor cannot be given a null tenant id, unlike the
	 * Integer constructors of the other DTOs.
	 */
	public TreeParameterDTO(int tid) {
		super(tid);
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getStyleGroup() {
		return styleGroup;
	}

	public void setStyleGroup(String styleGroup) {
		this.styleGroup = styleGroup;
	}

	public String getWidgetType() {
		return widgetType;
	}

	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}
	
	
}
