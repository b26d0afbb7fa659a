/*
 * The filter of the component impact screens: names (report, component, style) matched as
 * given, the component type, and ids (report component, report definition, component, style)
 * that apply when above zero. It travels to the ComponentDefinition bean, which hands it to
 * CompDefnListDAO.
 */
package com.tordanor.vrs.reportdefinition.util;

import java.io.Serializable;

public class ComponentImpactFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String report;
	private String component;
	private String style;
	private String componentType;
	private int reportComponentId;
	private int reportDefinitionId;
	private int componentId;
	private int styleId;

	public ComponentImpactFilter() {
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getComponentType() {
		return componentType;
	}

	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}

	public int getReportComponentId() {
		return reportComponentId;
	}

	public void setReportComponentId(int reportComponentId) {
		this.reportComponentId = reportComponentId;
	}

	public int getReportDefinitionId() {
		return reportDefinitionId;
	}

	public void setReportDefinitionId(int reportDefinitionId) {
		this.reportDefinitionId = reportDefinitionId;
	}

	public int getComponentId() {
		return componentId;
	}

	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}

	public int getStyleId() {
		return styleId;
	}

	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}
}
