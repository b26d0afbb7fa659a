/*
 * Holds one entry of a task's history for display: the task id, a date-time kept as text, the
 * action type, event details, notes and a reason code. All values are stored as given, with no
 * parsing or checks.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class ViewTaskHistoryData extends ViewCompData {

	private int iTaskID;
	/**
	 * Kept as a String, so any formatting is done before it is set and it is never parsed here.
	 */
	private String strDateTime;
	private String strActionType;
	private String strEventDetails;
    private String notes;
    private String reasonCode;
	

	/**
	 * @return the iTaskID
	 */
	public final int getTaskID() {
		return iTaskID;
	}
	/**
	 * @param iInputTaskID the iTaskID to set
	 */
	public final void setTaskID(int iInputTaskID) {
		iTaskID = iInputTaskID;
	}
	public String getDateTime() {
		return strDateTime;
	}
	public void setDateTime(String strInputDateTime) {
		strDateTime = strInputDateTime;
	}
	public String getActionType() {
		return strActionType;
	}
	public void setActionType(String strInputActionType) {
		strActionType = strInputActionType;
	}
	public String getEventDetails() {
		return strEventDetails;
	}
	public void setEventDetails(String strInputEventDetails) {
		strEventDetails = strInputEventDetails;
	}
    public String getNotes() {
        return notes;
    }
    public void setNotes(String notes) {
        this.notes = notes;
    }
    public String getReasonCode() {
        return reasonCode;
    }
    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

}
