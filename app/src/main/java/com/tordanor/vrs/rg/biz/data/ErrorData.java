/*
 * Holds the details of one logged report-generation error: the report instance id, log text, error
 * code, date and component id. Each value is read and written through a final getter and setter,
 * with no checks.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * ErrorData is a simple DTO for Error specific details
 *
 */
public class ErrorData extends SuperData {

	/**
	 * Unique reference code for a generated report in RepGen
	 */
	private int iReportInstanceID;
	
	/**
	 * Stores the textual data of any logged errors
	 */
	private String strLogText;
	
	/**
	 * Stores any logged error codes
	 */
	private String strErrorCode;
	
	/**
	 * Stores date error occurred
	 */
	private String strDate;
	
	/**
	 * Stores Id of the component
	 */
	private String strCompID;
	
	
	/**
	 * Getter method to retrieve Report Instance ID
	 * @return
	 */
	public final int getReportInstanceID() {
		// Stays 0 until setReportInstanceID is called, while the string fields start null.
		return iReportInstanceID;
	}

	/**
	 * Setter method to set Report Instance ID
	 * @param iReportInstanceID
	 */
	public final void setReportInstanceID(int iReportInstanceID) {
		this.iReportInstanceID = iReportInstanceID;
	}
	
	        
    //-------------------------------------------

	/**
	 * Getter method to retrieve Error Text Log
	 * @return
	 */
	public final String getErrorTextLog() {
		// The log text is exposed as getErrorTextLog and setErrorTextLog, although the field is
		// strLogText.
		return strLogText;
	}

	/**
	 * Setter method to set Error Text Log
	 * @param strLogText
	 */
	public final void setErrorTextLog(String strLogText) {
		this.strLogText = strLogText;
	}
	
	//-------------------------------------------

	/**
	 * Getter method to retrieve Error Code
	 * @return
	 */
	public final String getErrorCode() {
		return strErrorCode;
	}

	/**
	 * Setter method to set Error Code
	 * @param strErrorCode 
	 */
	public final void setErrorCode(String strErrorCode) {
		this.strErrorCode = strErrorCode;
	}
	
	
    //-------------------------------------------
	
	/**
	 * Getter method to retrieve Date
	 * @return
	 */
	public final String getDate() {
		// The date is kept as whatever string the caller sets; nothing here parses or formats it.
		return strDate;
	}

	/**
	 * Setter method to set Date
	 * @param strDate 
	 */
	public final void setDate(String strDate) {
		this.strDate = strDate;
	}
	
	//-------------------------------------------
	
	/**
	 * Getter method to retrieve Component ID
	 * @return
	 */
	public final String getCompID() {
		// Unlike the int report instance id, the component id is stored as a string.
		return strCompID;
	}

	/**
	 * Setter method to set Component ID
	 * @param strComponentID 
	 */
	public final void setCompID(String strComponentID) {
		this.strCompID = strComponentID;
	}
}
