/*
 * Holds one row describing a report component together with its source component, style and
 * widget: display names, report XML, and integer ids and flags. It is a plain mutable bean, and
 * every field is read and written through its own accessor with no validation. The only derived
 * value is isLinkedToComponent, which looks at styleDefaultFlag alone.
 */
package com.tordanor.vrs3.reportdefinition.util;

/**
 * Declares no equals, hashCode or toString, so two instances compare by identity even when all of
 * their fields match.
 */
public class ComponentImpactDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	//This DTO shall hold information about report Component style diff from the component
	private String reportName; 
	private String reportComponentName; 
	private String componentName; 
	private String styleName; 
	private String widgetName;
	
	private String reportXML; /*This field will not be displayed on front end. This is used to generate the
							    diff between the reports style and component style.*/
	
	private int reportDefinitionId, reportComponentDefinitionId; 
	/**
	 * Int fields start at 0 until set, so an unset id or flag cannot be told apart from an
	 * explicit 0.
	 */
	private int reportComponentDisconnectedValue;
	private int componentId;
	private int componentDefaultFlag;
	private int componentDisconnectedValue;
	/**
	 * Read by isLinkedToComponent; the value 1 is the only one treated specially.
	 */
	private int styleDefaultFlag;
	
	
	public String getReportName() {
		return reportName;
	}
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	public String getReportComponentName() {
		return reportComponentName;
	}
	public void setReportComponentName(String reportComponentName) {
		this.reportComponentName = reportComponentName;
	}
	public String getComponentName() {
		return componentName;
	}
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
	public String getStyleName() {
		return styleName;
	}
	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}
	public String getReportXML() {
		return reportXML;
	}
	public void setReportXML(String reportXML) {
		this.reportXML = reportXML;
	}
	public int getReportComponentDefinitionId() {
		return reportComponentDefinitionId;
	}
	public void setReportComponentDefinitionId(int reportComponentDefinitionId) {
		this.reportComponentDefinitionId = reportComponentDefinitionId;
	}
	public int getComponentDefaultFlag() {
		return componentDefaultFlag;
	}
	public void setComponentDefaultFlag(int componentDefaultFlag) {
		this.componentDefaultFlag = componentDefaultFlag;
	}
	public int getStyleDefaultFlag() {
		return styleDefaultFlag;
	}
	public void setStyleDefaultFlag(int styleDefaultFlag) {
		this.styleDefaultFlag = styleDefaultFlag;
	}
	public String getWidgetName() {
		return widgetName;
	}
	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}
	public int getReportDefinitionId() {
		return reportDefinitionId;
	}
	public void setReportDefinitionId(int reportDefinitionId) {
		this.reportDefinitionId = reportDefinitionId;
	}
	public int getComponentDisconnectedValue() {
		return componentDisconnectedValue;
	}
	public void setComponentDisconnectedValue(int componentDisconnectedValue) {
		this.componentDisconnectedValue = componentDisconnectedValue;
	}
	public int getReportComponentDisconnectedValue() {
		return reportComponentDisconnectedValue;
	}
	public void setReportComponentDisconnectedValue(
			int reportComponentDisconnectedValue) {
		this.reportComponentDisconnectedValue = reportComponentDisconnectedValue;
	}
	public int getComponentId() {
		return componentId;
	}
	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}
	
	/**
	 * Depends only on styleDefaultFlag: exactly 1 gives false, and any other value gives true,
	 * including the 0 of a fresh instance or a 2. componentDefaultFlag and the disconnected values
	 * play no part.
	 */
	public boolean isLinkedToComponent(){
		if( this.styleDefaultFlag == 1 ){
			return false;
		}else{
			return true;
		}
	}
	
	
	
}
