/*
 * Seeds the built-in widget definitions for every tenancy. jspCreation fetches the tenancy list
 * and, only when asked to update the database, calls createBaseWidgets for each tenancy id.
 * createBaseWidgets runs storeDefaultWidget once per fixed widget type. storeDefaultWidget reads
 * that type's XML file from the tenancy's data directory, maps the type to a numeric id and a
 * property key, and strips the text. storeWidgetData then wraps the result in a WidgetData and
 * saves it through ReportDefinitionBD. No state is shared between calls except the logger.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AutoJSP {

	private Log logManager = LogFactory.getLog(com.tordanor.vrs.reportdefinition.util.AutoJSP.class);

	/**
	 * Never throws: a failure fetching the tenancy list is logged by the outer catch, and a
	 * failure for one tenancy is logged by the inner catch so the loop moves on. With blnUpdateDB
	 * false it only lists tenancies and writes nothing.
	 */
	public void jspCreation(boolean blnUpdateDB) {
		String strMsg = "In jspCreation method of autoJSP ";
		if (blnUpdateDB)
			strMsg += "Updating database with latest XML";
		else
			strMsg += "Skipping update of database with latest XML";
		logManager.info(strMsg);
		
		ViewCompListData tenancyListData = null;
		try {
			tenancyListData = CommonBD.getVRSTenants(1);
			ArrayList<ViewCompData> tenancyList = tenancyListData.getComponents();
			Iterator<ViewCompData> iterator = tenancyList.iterator();
			while (iterator.hasNext()) {
				ViewCompData tenancy = iterator.next();
				int tid = tenancy.getCompId();
				String tenancyName = tenancy.getCompName();
				if (blnUpdateDB) {
					// The try is per tenancy, so an error for one tenancy id does not stop the
					// loop from seeding the remaining tenancies.
					try {
						logManager.info("Create/update base widgets for tid=" + tid + " tenancy name=" + tenancyName);
						createBaseWidgets(tid);						
					}
					catch (Exception ex) {
						String err = "Error creating/updating base widgets for tid=" + tid;
						logManager.error(err, ex);
						ex.printStackTrace();
					}					
				}
			}			
		}
		catch (Exception ex) {
			String err = "Error creating/updating base widgets";
			logManager.error(err, ex);
			ex.printStackTrace();
		}		
		return;
	}
	
	/**
	 * Types are stored in this order, and the first exception propagates. For example, if
	 * "PieChart" fails, the four types before it stay stored and the five after it are skipped for
	 * this tenancy. Each name must match a branch in storeDefaultWidget, or that call throws
	 * "Invalid widget type".
	 */
	public void createBaseWidgets(int tid) throws Exception {
		// Code for storing default widgets
		storeDefaultWidget(tid, "Grid");
		storeDefaultWidget(tid, "Raw");
		storeDefaultWidget(tid, "BarChart");
		storeDefaultWidget(tid, "ColumnChart");
		storeDefaultWidget(tid, "LineChart");
		storeDefaultWidget(tid, "PieChart");
		storeDefaultWidget(tid, "ScatterChart");
		storeDefaultWidget(tid, "StockChart");
		storeDefaultWidget(tid, "TableOfContents");
		storeDefaultWidget(tid, "TemplateData");
		storeDefaultWidget(tid, "Text");

	}

	/**
	 * Throws any error to the caller after logging its message. The file is opened before the type
	 * is checked, so an unknown type whose file is missing fails with the file error, not "Invalid
	 * widget type".
	 */
	private void storeDefaultWidget(int tid, String widgetType) throws Exception {
		Hashtable<String, String> htbProperties = new Hashtable<String, String>();
		String temp = null;
		String propertyName = null;
		StringBuilder strXML = new StringBuilder();
		try {
			if (widgetType == null)
				throw new Exception("No widget type supplied");
			
			String rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
			String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
			// The file name is the STYLE_XML_FILE property value with the type and ".xml"
			// appended. For example, if the property were "widgets/", type "Grid" gives
			// "widgets/Grid.xml", which is then joined under rootPath and the tenancy prefix.
			String widgetsXMLFile = FilePropertyManager.getProperty(tid, "STYLE_XML_FILE","/config/VRSLocal.properties") + widgetType + ".xml";
			String fileURL = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, widgetsXMLFile);
			logManager.info("Using fileURL: [" + fileURL + "]");
			BufferedInputStream bufferedinputstream = new BufferedInputStream(
					new FileInputStream(fileURL));
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(bufferedinputstream));
			// readLine drops each line ending, so consecutive lines are joined with no separator
			// between them.
			try {
				while ((temp = bufferedReader.readLine()) != null) {
					strXML.append(temp);
				}
			} finally {
				bufferedReader.close();
			}

			int widgetTypeId = -1;

			/* Updating the hash table according to the widget */
			if (widgetType.equalsIgnoreCase("Grid")) {
				widgetTypeId = 10;
				propertyName = "GRID";
			} else if (widgetType.equalsIgnoreCase("Raw")) {
				widgetTypeId = 11;
				propertyName = "RAW";
			} else if (widgetType.equalsIgnoreCase("BarChart")) {
				widgetTypeId = 3;
				propertyName = "BAR_CHART";
			} else if (widgetType.equalsIgnoreCase("ColumnChart")) {
				widgetTypeId = 1;
				propertyName = "COLUMN_CHART";
			} else if (widgetType.equalsIgnoreCase("LineChart")) {
				widgetTypeId = 2;
				propertyName = "LINE_CHART";
			} else if (widgetType.equalsIgnoreCase("PieChart")) {
				widgetTypeId = 4;
				propertyName = "PIE_CHART";
			} else if (widgetType.equalsIgnoreCase("ScatterChart")) {
				widgetTypeId = 5;
				propertyName = "SCATTER_CHART";
			} else if (widgetType.equalsIgnoreCase("StockChart")) {
				widgetTypeId = 6;
				propertyName = "STOCK_CHART";
			} else if (widgetType.equalsIgnoreCase("TableOfContents")) {
				widgetTypeId = 7;
				propertyName = "TABLE_OF_CONTENTS";
			} else if (widgetType.equalsIgnoreCase("TemplateData")) {
				widgetTypeId = 12;
				propertyName = "TEMPLATE_DATA";
			} else if (widgetType.equalsIgnoreCase("Text")) {
				widgetTypeId = 9;
				propertyName = "TEXT_COMPONENT";
			} else {
				throw new Exception("Invalid widget type " + widgetType);
			}
			String xmlString = strXML.toString();

			// replaceAll treats each pattern as a regex; none of these contains special
			// characters. Order matters: "&amp;#xD;" loses "&amp;" at the "&amp;" step, leaving
			// "#xD;". The next two steps don't match that, and the last step removes it, leaving
			// an empty string.
			xmlString = xmlString.replaceAll("\n", "");
			xmlString = xmlString.replaceAll("\r", "");
			xmlString = xmlString.replaceAll("\t", "");
			xmlString = xmlString.replaceAll("&lt;", "<");
			xmlString = xmlString.replaceAll("&gt;", ">");
			xmlString = xmlString.replaceAll("&amp;", "");
			xmlString = xmlString.replaceAll("&#xD;", "");
			xmlString = xmlString.replaceAll("&amp;#xD;", "");
			xmlString = xmlString.replaceAll("#xD;", "");
			// The hashtable holds exactly this one entry, keyed by the type's property name.
			htbProperties.put(propertyName, xmlString.trim());

			storeWidgetData(tid, widgetType, propertyName, widgetTypeId, htbProperties);
		} catch (Exception exception) { 
			logManager.error("Error in storeDefaultWidget - "+exception.getMessage()+";");
			throw exception;
		}

	}

	/**
	 * Both the widget name and the reference name are set to widgetType, and both the id and the
	 * default flag are set to widgetTypeId. The module id is "INSTALL", and the modifier is the
	 * tenancy's admin user.
	 */
	private void storeWidgetData(int tid, String widgetType,  String propertyName,
			int widgetTypeId, Hashtable<String, String> htbXMLRead) 
			throws VermilionFatalException, VermilionNonFatalException {
		logManager.info("storeWidgetData being invoked to save widget: "+widgetType);
		Integer adminId = null;
		try {
			// Only VermilionFatalException is logged here before being rethrown; a
			// VermilionNonFatalException from the lookup passes straight through.
			adminId = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_ADMIN);
		}
		catch (VermilionFatalException e) {
			logManager.error("Unexpected error in storeWidgetData " + e.toString());
			throw e;
		}
		
		// Now storing all the details

		WidgetData mWidgetData = new WidgetData();
		String widgetName = widgetType;
		mWidgetData.setStrRefWidgName(widgetName);
		mWidgetData.setStrWidgetName(widgetType);
		mWidgetData.setILockedCount(0);
		mWidgetData.setIWidgetDefltFlag(widgetTypeId);
		mWidgetData.setStrModuleID("INSTALL");
		mWidgetData.setIWidgetID(widgetTypeId);
		mWidgetData.setIModifdById(adminId);
		// Grid (10), Raw (11) and TemplateData (12) store their cleaned XML as a single string;
		// every other type stores the whole one-entry hashtable. If a key here differed from the
		// propertyName set in storeDefaultWidget, get would return null.
		if (widgetTypeId == 10) {
			mWidgetData.setModXMLString(htbXMLRead.get("GRID"));
		} else if (widgetTypeId == 11) {
			mWidgetData.setModXMLString(htbXMLRead.get("RAW"));
		} else if (widgetTypeId == 12) {
			mWidgetData.setModXMLString(htbXMLRead.get("TEMPLATE_DATA"));
		} else {
			mWidgetData.setHtbHashProperties(htbXMLRead);
		}
		ReportDefinitionBD.createWidgetDetails(tid, mWidgetData);
		return;
	}
}
