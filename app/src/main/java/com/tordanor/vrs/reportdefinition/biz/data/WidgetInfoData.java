/*
 * Holds one widget's ID and name, the ID and name of another widget kept as strRefWidgName and
 * iRefWidgID, and an ordered list of StyleDefnViewData entries. Values go in and out through plain
 * accessors, and style entries are appended with addStyleInfo and read back by position.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class WidgetInfoData extends SuperData {

	private static final long serialVersionUID = 1L;
	private int iWidgetID;
	private String strWidgetName;
	/**
	 * Starts as an empty list so addStyleInfo works before any setter call; setAlStyleViewData
	 * replaces the reference, and setting null there makes later adds and indexed reads throw
	 * NullPointerException.
	 */
	private ArrayList<StyleDefnViewData> alStyleViewData = new ArrayList<StyleDefnViewData>();
	private String strRefWidgName;
	
	private int iRefWidgID;
	/**
	 * @return Returns the iWidgetID.
	 */
	public int getIWidgetID() {
		return iWidgetID;
	}
	/**
	 * @param newIWidgetID The iWidgetID to set.
	 */
	public void setIWidgetID(int newIWidgetID) {
		iWidgetID = newIWidgetID;
	}
	/**
	 * @return Returns the strWidgetName.
	 */
	public String getStrWidgetName() {
		return strWidgetName;
	}
	/**
	 * @param newStrWidgetName The strWidgetName to set.
	 */
	public void setStrWidgetName(String newStrWidgetName) {
		strWidgetName = newStrWidgetName;
	}
	/**
	 * @return Returns the alStyleViewData.
	 */
	public ArrayList<StyleDefnViewData> getAlStyleViewData() {
		// Returns the live list, not a copy, so callers that add or remove through it change this
		// object.
		return alStyleViewData;
	}
	/**
	 * @param newAlStyleViewData The alStyleViewData to set.
	 */
	public void setAlStyleViewData(ArrayList<StyleDefnViewData> newAlStyleViewData) {
		alStyleViewData = newAlStyleViewData;
	}
	
	public StyleDefnViewData getStyleInfoAt(int iIndex) {
		// Indexes straight into the list, so an index below zero or not less than the size throws
		// IndexOutOfBoundsException; after two addStyleInfo calls, index 1 returns the second
		// style added.
		return alStyleViewData.get(iIndex);
		 
	}

    /**
     * @param styleDefnViewData
     */
    public void addStyleInfo(StyleDefnViewData styleDefnViewData) {	    
	   this.alStyleViewData.add(styleDefnViewData);
    }
	/**
	 * @return Returns the strRefWidgName.
	 */
	public String getStrRefWidgName() {
		return strRefWidgName;
	}
	/**
	 * @param newStrRefWidgName The strRefWidgName to set.
	 */
	public void setStrRefWidgName(String newStrRefWidgName) {
		strRefWidgName = newStrRefWidgName;
	}
	/**
	 * @return Returns the iRefWidgID.
	 */
	public int getIRefWidgID() {
		return iRefWidgID;
	}
	/**
	 * @param newIRefWidgID The iRefWidgID to set.
	 */
	public void setIRefWidgID(int newIRefWidgID) {
		iRefWidgID = newIRefWidgID;
	}
}
