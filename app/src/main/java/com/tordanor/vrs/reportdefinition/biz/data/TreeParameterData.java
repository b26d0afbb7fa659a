/*
 * Bundles five String values (group name, style group, widget type, style ID and user ID) so they
 * can be passed as one Serializable object. Each value is null until its setter is called.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import java.io.Serializable;

public class TreeParameterData implements Serializable {
	
	/**
	 * No field is checked or defaulted; callers must set every value the receiver reads.
	 */
	private String strGroupName;
	private String strStyleGroup;
	private String strWidgetType;
	private String strStyleID;
	private String strUserID;
	
	public String getStrGroupName() {
		return strGroupName;
	}
	public void setStrGroupName(String newStrGroupName) {
		strGroupName = newStrGroupName;
	}
	public String getStrStyleGroup() {
		return strStyleGroup;
	}
	public void setStrStyleGroup(String newStrStyleGroup) {
		strStyleGroup = newStrStyleGroup;
	}
	public String getStrWidgetType() {
		return strWidgetType;
	}
	public void setStrWidgetType(String newStrWidgetType) {
		strWidgetType = newStrWidgetType;
	}
	public String getStrStyleID() {
		return strStyleID;
	}
	public void setStrStyleID(String newStrStyleID) {
		strStyleID = newStrStyleID;
	}
	public String getStrUserID() {
		return strUserID;
	}
	public void setStrUserID(String newStrUserID) {
		strUserID = newStrUserID;
	}
	
}
