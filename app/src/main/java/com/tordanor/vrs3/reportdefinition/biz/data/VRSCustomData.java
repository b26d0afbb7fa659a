/*
 * Pairs an array of row strings with an integer record id; both are set once by the constructor
 * and returned as stored, and getData hands back the same array, not a copy.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

/**
 * @ this class is used for storing Custome Data which can be used by standalone modules
 *    ....
 * 
 */
public class VRSCustomData {
	String[] arrData = null;

	int iRecordID = 0;

	/**
	 * Constructor
	 */
	public VRSCustomData(String[] arrTmpData, int iTmpRecordID) {
		arrData = arrTmpData;
		iRecordID = iTmpRecordID;
	}

	/**
	 * Returns the recordID of object
	 */
	public int getRecordID() {
		return iRecordID;
	}

	/**
	 * Return the Rows<row>..<row> data
	 */
	public String[] getData() {
		return arrData;
	}
}
