/*
 * Module identifier strings for report-definition actions; note that the widget identifier's value
 * is INSTALL.
 */
package com.tordanor.vrs.reportdefinition.util;

public class RepDefnActionTypes 
{
	public static final String STYLE_MODULE_ID = "STYLE";
	public static final String COMPONENT_MODULE_ID = "COMPONENT";
	public static final String REPORT_MODULE_ID = "REPORT";
	public static final String WIDGET_MODULE_ID = "INSTALL";
}
