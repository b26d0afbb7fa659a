/*
 * Collects ErrorData records in insertion order next to a separate report status string, and
 * renders the records as a three-column JSON table. Callers fill the list through add, then read
 * it by index, as a whole, or through getLogDataAsJSON. That method walks every record, converts
 * each stored date to the requested zone and format, and wraps the result in parentheses. The
 * status string never enters the JSON.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.VRMUtility;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b> ErrorLogListData is a value object class which holds details of ErrorLogData.</b>
 * </p>
 * 
 */
public class ErrorLogListData implements Serializable {

	/**
	 * Raw list that is expected to hold only ErrorData; getErrorDataAt and the JSON builder cast
	 * every element, so anything else put in through getAllErrorLog fails with a
	 * ClassCastException when read.
	 */
	ArrayList alErrorLogText = null;
	String strReportStat = null;

	/**
    * Default Constructor 
    */	
	public ErrorLogListData() {
		alErrorLogText = new ArrayList();
	}

	// Adds the Error Data to the collection
	public void add(ErrorData obj) {
		alErrorLogText.add(obj);
	}

	// Gets the error data at the specified index
	public ErrorData getErrorDataAt(int iIndex) {
		return (ErrorData) alErrorLogText.get(iIndex);
	}

	// Returns all the error in a collection.
	public ArrayList getAllErrorLog() {
		// Returns the live list rather than a copy, so changes the caller makes show up in getSize
		// and in the JSON output.
		return alErrorLogText;
	}

	// Returns the count
	public int getSize() {
		return alErrorLogText.size();
	}

	/**
	 * Gets the reportStat attribute of the ErrorLogListData object
	 * 
	 * @return The reportStat value
	 */
	public final String getReportStat() {
		return strReportStat;
	}

	/**
	 * Sets the reportStat attribute of the ErrorLogListData object
	 * 
	 * @param strReportStat
	 *            The new reportStat value
	 */
	public final void setReportStat(String strReportStat) {
		this.strReportStat = strReportStat;
	}
	
	public String getLogDataAsJSON(String strServerTimezone, String strTimeZoneId, String strDateTimeFormat) throws JSONException {
		// For records A and B the result is an opening parenthesis, then
		// {"columnHeaders":[...],"records":[{"columns":[code,text,date]},...]}, then a closing
		// parenthesis, with key order left to the JSON library.
		return "(" + getLogDataAsJSONObject(strServerTimezone, strTimeZoneId, strDateTimeFormat).toString() + ")";
	}

	protected JSONObject getLogDataAsJSONObject(String strServerTimezone, String strTimeZoneId, String strDateTimeFormat) throws JSONException {
		JSONObject page = new JSONObject();
		
		JSONArray colHeaderArray = new JSONArray();
		JSONObject colHeaderObj = null;
		colHeaderObj = new JSONObject();
		colHeaderObj.put("column", "Error code");
		colHeaderArray.put(colHeaderObj);
		colHeaderObj = new JSONObject();
		colHeaderObj.put("column", "Error text");
		colHeaderArray.put(colHeaderObj);
		colHeaderObj = new JSONObject();
		colHeaderObj.put("column", "Date");
		colHeaderArray.put(colHeaderObj);
		page.put("columnHeaders", colHeaderArray);

		JSONArray recordArray = new JSONArray();
		JSONObject recordColObj = null;
		for (int i = 0; i < alErrorLogText.size(); i++) {

			JSONObject recObj = new JSONObject();
			ErrorData rec = (ErrorData)alErrorLogText.get(i);
			
			JSONArray recordColArray = new JSONArray();

			recordColObj = new JSONObject();
			recordColObj.put("column", rec.getErrorCode());
			recordColArray.put(recordColObj);
			recordColObj = new JSONObject();
			recordColObj.put("column", rec.getErrorTextLog());
			recordColArray.put(recordColObj);
			recordColObj = new JSONObject();
			String strDateTime = rec.getDate();
			try
			{
				// Each stored date is read with the fixed pattern yyyy-MM-dd HH:mm:ss in the
				// server zone and rewritten for the caller's zone and format; every row gets its
				// own attempt.
				strDateTime = VRMUtility.getDateForTimeZone(
						strDateTime, 
						strServerTimezone, 
						"yyyy-MM-dd HH:mm:ss", 
						strTimeZoneId, 
						strDateTimeFormat);
			}
			catch (Exception e)
			{
				// Any failure in the conversion keeps the unconverted stored date, so one
				// unparseable row does not abort the whole page.
				strDateTime = rec.getDate();
			}
			recordColObj.put("column", strDateTime);
			recordColArray.put(recordColObj);

			recObj.put("columns", recordColArray);
			recordArray.put(recObj);
		}

		page.put("records", recordArray);

		return page;
	}
}
