/*
 * Holds one row of a schedule's status history: the schedule id, a date kept as a preformatted
 * string, the status and the user name.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class ViewScheduleStatusHistoryData extends ViewCompData {

	private int iScheduleID;
	private String strDate;
	private String strStatus;
	private String strUserName;
	

	/**
	 * @return the iScheduleID
	 */
	public final int getScheduleID() {
		return iScheduleID;
	}
	/**
	 * @param iInputScheduleID the iScheduleID to set
	 */
	public final void setScheduleID(int iInputScheduleID) {
		iScheduleID = iInputScheduleID;
	}
	public String getDate() {
		return strDate;
	}
	public void setDate(String strInputDate) {
		strDate = strInputDate;
	}
	public String getStatus() {
		return strStatus;
	}
	public void setStatus(String strInputStatus) {
		strStatus = strInputStatus;
	}
	/**
	 * Overrides the inherited accessor pair with this class's own strUserName field, so these two
	 * calls always read and write that field.
	 */
	@Override
	public String getUserName() {
		return strUserName;
	}
	@Override
	public void setUserName(String strInputUserName) {
		strUserName = strInputUserName;
	}
	

}
