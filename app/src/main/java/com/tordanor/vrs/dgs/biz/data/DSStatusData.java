/*
 * Holds one status record of a data source instance as a mutable bean: status flag, notes, reason
 * code, user, checksum and log dates. It also derives two extra views, a readable label from the
 * status flag and a normalized log timestamp. The normalized timestamp is kept apart from the raw
 * log date, so setLogDate and setFormattedLogDate must each be called; neither updates the other.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.SuperData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DSStatusData extends SuperData {
	private int iDSStatusID = 0;
	private String strStatus = "";
	private String strLogDate;
	private String strNotes = "";
	private String strReasonCode = ""; // reason for status
	private int iDSInstanceID = 0;
	private String strUserName = "";
	private String dataChecksum;
	/**
	 * These two date strings are package-private, unlike the other fields, so classes in this
	 * package can read or write them directly without going through the parsing in
	 * setFormattedLogDate.
	 */
	String strFormattedDate = "";
	String strViewFormattedDate = "";

	/**
	 * Returns the DSStatusID value
	 *
	 * @return Returns the DSStatusID value
	 */
	public final int getDSStatusID() {
		return iDSStatusID;
	}

	/**
	 * Sets the DSStatusID value
	 *
	 * @param iInputDSStatusID
	 *            The value to set.
	 */
	public final void setDSStatusID(int iInputDSStatusID) {
		this.iDSStatusID = iInputDSStatusID;
	}

	/**
	 * Returns the Status value
	 *
	 * @return Returns the Status value
	 */
	public final String getStatus() {
		return strStatus;
	}

	/**
	 * Returns the Status description
	 * @return "Pending" for "p", "Approved" for "a", otherwise "Rejected"
	 */
	public final String getStatusDesc() {
		// Calling equalsIgnoreCase on the literal means a null status simply compares unequal, so
		// null, the empty default and any unknown code all fall through to "Rejected", while "P"
		// and "p" both give "Pending".
		if ("p".equalsIgnoreCase(strStatus)) {
			return "Pending";
		} else if ("a".equalsIgnoreCase(strStatus)) {
			return "Approved";
		} else {
			return "Rejected";
		}
	}

	/**
	 * Sets the Status value
	 *
	 * @param strInputStatus
	 *            The value to set.
	 */
	public final void setStatus(String strInputStatus) {
		this.strStatus = strInputStatus;
	}

	/**
	 * Returns the LogDate value
	 *
	 * @return Returns the LogDate value
	 */
	public final String getLogDate() {
		return strLogDate;
	}

	/**
	 * Sets the LogDate value
	 *
	 * @param strDate
	 *            The value to set.
	 */
	public final void setLogDate(String strDate) {
		this.strLogDate = strDate;
	}

	/**
	 * Returns the Notes value
	 *
	 * @return Returns the Notes value
	 */
	public final String getNotes() {
		return strNotes;
	}

	/**
	 * Sets the Notes value
	 *
	 * @param strInputNotes
	 *            The value to set.
	 */
	public final void setNotes(String strInputNotes) {
		this.strNotes = strInputNotes;
	}

	/**
	 * Returns the ReasonCode value, it is reason for status
	 *
	 * @return Returns the ReasonCode value
	 */
	public final String getReasonCode() {
		return strReasonCode;
	}

	/**
	 * Sets the ReasonCode value
	 *
	 * @param strCode
	 *            The value to set.
	 */
	public final void setReasonCode(String strCode) {
		this.strReasonCode = strCode;
	}

	/**
	 * Returns the DSInstanceID value
	 *
	 * @return Returns the DSInstanceID value
	 */
	public final int getDSInstanceID() {
		return iDSInstanceID;
	}

	/**
	 * Sets the DSInstanceID value
	 *
	 * @param iInputDSInstanceID
	 *            The value to set.
	 */
	public final void setDSInstanceID(int iInputDSInstanceID) {
		this.iDSInstanceID = iInputDSInstanceID;
	}

	/**
	 * This method returns the user Name
	 * @return user name
	 */
	@Override
	public final String getUserName() {
		return strUserName;
	}

	/**
	 * This method sets the user name
	 *
	 * @param strInputUserName
	 */
	@Override
	public final void setUserName(String strInputUserName) {
		this.strUserName = strInputUserName;
	}

	/**
	 * This method returns the formatted log date.
	 * @return formatted log date
	 */
	public final String getFormattedLogDate()
	throws VermilionFatalException
	{
			// Returns only what setFormattedLogDate or direct package access stored; it stays
			// empty until then and is never derived from getLogDate.
			return strFormattedDate;
	}

	/**
	 * This method sets the formatted log date from a "yyyyMMddHHmmss" string.
	 * @param strLogDate
	 */
	public final void setFormattedLogDate(String strLogDate)
	throws VermilionFatalException
	{
		try{
		  	// The parameter shadows the strLogDate field, so the raw log date field is left
		  	// unchanged here. A new formatter is built on every call, so no formatter instance is
		  	// shared between callers.
		  	SimpleDateFormat formatter
					= new SimpleDateFormat ("yyyyMMddHHmmss");
			// SimpleDateFormat is lenient by default and parse reads from the start of the text,
			// so out-of-range fields roll over into the next unit and trailing characters are
			// ignored; formatting back with the same pattern stores the normalized fourteen-digit
			// form, e.g. an input with extra text after the seconds is stored without that text.
			Date date = formatter.parse(strLogDate);
			this.strFormattedDate = formatter.format(date);
		}catch(Exception pe){
			throw new VermilionFatalException("Error in setFormattedLogDate() " +
					"of DSStatusData. Error Message : " + pe.getMessage(),
					10);
		}
	}

	/**
	 * This method returns the date formatted for viewing.
	 * @return view formatted date
	 */
	public final String getViewFormattedDate()
			throws VermilionFatalException
			{
				return strViewFormattedDate;
			}

	/**
	 * This method sets the date formatted for viewing.
	 * @param strTmpViewFormattedDate
	 */
	public final void setViewFormattedDate(String strTmpViewFormattedDate)
			throws VermilionFatalException
			{
			  this.strViewFormattedDate = strTmpViewFormattedDate;
			}

	/**
		 * @return the dataChecksum
		 */
		public String getDataChecksum() {
			return dataChecksum;
		}

		/**
		 * @param dataChecksum the dataChecksum to set
		 */
		public void setDataChecksum(String dataChecksum) {
			this.dataChecksum = dataChecksum;
		}
}
