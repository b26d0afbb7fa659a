/*
 * Groups the status history of one data source instance, keyed by status ID, together with
 * separately stored latest status fields, an entity map and the DST name and code. Nothing derives
 * the latest fields from the map, so callers must set both to keep them in agreement.
 */
package com.tordanor.vrs.dgs.biz.data;

import java.io.Serializable;
import java.util.HashMap;

public class DSStatusListData implements Serializable{
	/**
	 * This raw map's keys are the decimal strings written by addDSStatus, so a lookup must use the
	 * string form: get("42") finds the record added with ID 42, while get with an Integer 42
	 * returns null.
	 */
	private HashMap hmpDSStatus=  new HashMap();
	private int iDSInstanceID;
	private String strLatestStatus;
	private String strLatestStatusDesc;
	private String strLatestNotes;
	private String strLatestReasonCode;
	private String strDSTName;
	private String strDSTCode;
	/**
	 * Stays null until setEntities is called, unlike the status map, which starts empty.
	 */
	private HashMap<String,String> hmpEntities;
	/**
	 * Returns the DSStatusList value
	 *
	 * @return Returns the DSStatusList value
	 */
	public final HashMap getDSStatus() {
		// Returns the live map rather than a copy, so changes made by the caller show up in this
		// object.
		return hmpDSStatus;
	}

	/**
	 * Sets the DSStatusList value
	 *
	 * @param hmpInputDSStatus
	 *            The value to set.
	 */
	public final void setDSStatus(HashMap hmpInputDSStatus) {
		// Replaces the map reference itself, so later addDSStatus calls write into the caller's
		// map; passing null makes the next addDSStatus throw a NullPointerException.
		this.hmpDSStatus = hmpInputDSStatus;
	}

	/**
	 * Returns the Entities value
	 *
	 * @return Returns the Entities value
	 */
	public final HashMap<String,String> getEntities() {
		return hmpEntities;
	}

	/**
	 * Sets the Entities value
	 *
	 * @param hmpInputEntities
	 *            The value to set.
	 */
	public final void setEntities(HashMap<String,String> hmpInputEntities) {
		this.hmpEntities = hmpInputEntities;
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
	 * Returns the LatestStatus value
	 *
	 * @return Returns the LatestStatus value
	 */
	public final String getLatestStatus() {
		return strLatestStatus;
	}

	/**
	 * Sets the LatestStatusvalue
	 *
	 * @param strInputLatestStatus  The value to set.
	 */
	public final void setLatestStatus(String strInputLatestStatus) {
		this.strLatestStatus = strInputLatestStatus;
	}

	/**
  	 * Adds a Data Source Status object keyed by its Status ID.
  	 *
  	 * @param iDSStatusId  The status ID
  	 * @param statusInfo  The status object
  	*/
	public final void addDSStatus(int iDSStatusId,DSStatusData statusInfo){
		// Adding a second record with the same ID replaces the first, so the map holds at most one
		// record per ID.
		hmpDSStatus.put(String.valueOf(iDSStatusId),statusInfo);
	}

	public String getLatestStatusDesc() {
		return strLatestStatusDesc;
	}
	public void setLatestStatusDesc(String strLatestStatusDesc) {
		this.strLatestStatusDesc = strLatestStatusDesc;
	}

 public String getDSTCode() {
		return strDSTCode;
	}

	public void setDSTCode(String strDSTCode) {
		this.strDSTCode = strDSTCode;
	}

	public String getDSTName() {
		return strDSTName;
	}

	public void setDSTName(String strDSTName) {
		this.strDSTName = strDSTName;
	}

	public String getLatestNotes() {
		return strLatestNotes;
	}

	 /**
   	 * Sets the latest notes value
   	 *
   	 * @param notes   The value to set.
   	 */
   public final void setLatestNotes(String notes) {
   		this.strLatestNotes = notes;
   }

   public String getLatestReasonCode() {
	return strLatestReasonCode;
   }

   public final void setLatestReasonCode(String latestReasonCode) {
	this.strLatestReasonCode = latestReasonCode;
   }

}
