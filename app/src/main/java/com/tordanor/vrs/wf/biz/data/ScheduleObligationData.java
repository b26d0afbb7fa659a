/*
 * Carries one obligation record together with the ids that place it: schedule instance, schedule
 * definition, report instance, task and obligation. It also holds the schedule name, a required-by
 * date and the obligation status in two forms, a numeric code and a string. Each accessor pair
 * reads or writes exactly one field, and nothing is validated or derived, so ids stay 0 and
 * references stay null until they are set. Any link between the status code and the status string
 * has to be kept by the code that fills this bean.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.Date;

/*=========================================================
// Class Name   : ScheduleObligationData 
// Description  : The Obligation Data captured from Schedule
//                and Report Level.
//=========================================================
*/
public class ScheduleObligationData extends SuperData 
{

	/**
	 * Set through setScheduleID, which takes the schedule instance id; 0 means either an id of 0
	 * or one that was never set.
	 */
	private int iScheduleID;
	private int iTaskID;
	private int iObligationID;
	private int iScheduleDefnID;
	/**
	 * Reached through getReportInstanceID and setReportInstanceID, whose names differ from the
	 * field name.
	 */
	private int iRepInstID;
	/**
	 * Kept separately from strObligStatus: setting the code does not update the string, nor the
	 * other way round, so the two can disagree unless the caller sets both.
	 */
	private int iObligStatusCode;
	private String strScheduleName;
	private String strObligStatus;	

    /**
     * Stored as the caller's Date object and exposed through getRequiredByDate and
     * setRequiredByDate. Changing that Date later changes the value held here.
     */
    private Date dtRequiredBy;

 
	
	//=========================================================
	// Function 		getScheduleID
	// Input Param      Nothing 
	// Output Param     int - iScheduleID
	//=========================================================
	
	public int getScheduleID( )
	{
		return this.iScheduleID;
	}
	
	//=========================================================
	// Function 		setScheduleID
	// Input Param      Input Schedule Instance ID (Schedule ID) 
	// Output Param     Nothing
	//=========================================================
	public void setScheduleID(int _iScheduleID)
	{
		iScheduleID = _iScheduleID;
	}
	
	
	//=========================================================
	// Function 		getScheduleDefnID
	// Input Param      Nothing 
	// Output Param     int - iScheduleDefnID
	//=========================================================
	
	public int getScheduleDefnID( )
	{
		return this.iScheduleDefnID;
	}
	
	//=========================================================
	// Function 		setScheduleDefnID
	// Input Param      Input Schedule Defn ID 
	// Output Param     Nothing
	//=========================================================
	public void setScheduleDefnID(int _iScheduleDefnID)
	{
		iScheduleDefnID = _iScheduleDefnID;
	}
	
	//=========================================================
	// Function 		getReportInstanceID
	// Input Param      Nothing 
	// Output Param     int - Report Instance ID
	//=========================================================
	
	public int getReportInstanceID( )
	{
		// Returns iRepInstID, 0 until setReportInstanceID is called.
		return this.iRepInstID;
	}
	
	//=========================================================
	// Function 		setReportInstanceID
	// Input Param      Input Rpt Instance ID 
	// Output Param     Nothing
	//=========================================================
	public void setReportInstanceID(int _repInstId)
	{
		 iRepInstID = _repInstId;	
	}
	
	//=========================================================
	// Function 		getScheduleName
	// Input Param      Nothing 
	// Output Param     String - Schedule Name
	//=========================================================
	public String getScheduleName( )
	{
		return this.strScheduleName;
	}
	
	//=========================================================
	// Function 		setScheduleName
	// Input Param      _strScheduleName
	// Output Param     Nothing
	//=========================================================
	public void setScheduleName(String _strScheduleName)
	{
		strScheduleName = _strScheduleName;
	}
	
	//=========================================================
	// Function 		getObligStatus
	// Input Param      Nothing 
	// Output Param     String - Obligation Status
	//=========================================================
	public String getObligStatus( )
	{
		return this.strObligStatus;
	}
	
	//=========================================================
	// Function 		setObligStatus
	// Input Param      _strStatus
	// Output Param     Nothing
	//=========================================================
	public void setObligStatus(String _strStatus)
	{
		// Replaces only the status string; iObligStatusCode keeps its previous value.
		strObligStatus = _strStatus;
	}
	
	//=========================================================
	// Function 		getObligationID
	// Input Param      Nothing 
	// Output Param     int - Obligation ID
	//=========================================================
	public int getObligationID( )
	{
		return this.iObligationID;
	}
	
	//=========================================================
	// Function 		setObligationID
	// Input Param      Obligation ID
	// Output Param     Nothing
	//=========================================================
	public void setObligationID(int _obligationID)
	{
		iObligationID = _obligationID;
	}
	
	
		//=========================================================
		// Function 		getRequiredByDate
		// Input Param      Nothing 
		// Output Param     Date- Required By Date
		//=========================================================
		public Date getRequiredByDate( )
		{
			// Returns the same Date object that was stored, or null if none was set.
			return this.dtRequiredBy;
		}
		
		//=========================================================
		// Function 		setRequiredByDate
		// Input Param      Required By Date
		// Output Param     Nothing
		//=========================================================
		public void setRequiredByDate(Date _dtRequiredBy)
		{
			dtRequiredBy = _dtRequiredBy;
		}

		//=========================================================
		// Function 		getObligStatusCode
		// Input Param      Nothing 
		// Output Param     int - Obligation Status Code
		//=========================================================
		public int getObligStatusCode( )
		{
			return this.iObligStatusCode;
		}
		
		//=========================================================
		// Function 		setObligStatusCode
		// Input Param      Input Obligation Status Code
		// Output Param     Nothing
		//=========================================================
		public void setObligStatusCode(int _obligStatusCode)
		{
			// Replaces only the numeric code; the status string is left as it was.
			iObligStatusCode = _obligStatusCode;
		}
		
		
		//=========================================================
		// Function 		getTaskID
		// Input Param      Nothing 
		// Output Param     int - Task ID
		//=========================================================
		public int getTaskID()
		{
			return this.iTaskID;
		}
		
		
		//=========================================================
		// Function 		setTaskID
		// Input Param      Input Task ID
		// Output Param     Nothing
		//=========================================================
		public void setTaskID(int _taskID)
		{
			// Stores the task id as given, with no check that it belongs to the schedule held in
			// iScheduleID.
			iTaskID = _taskID;
		}
}
