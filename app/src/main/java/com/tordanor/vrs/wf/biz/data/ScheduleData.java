/*
 * Holds one schedule's values as a mutable bean that extends ViewCompData, so it can be passed
 * wherever that type is expected. Each field has a getter and a setter. No method checks or
 * converts anything: a setter stores its argument as given, null included, and a getter returns
 * exactly what was last stored, or the Java default (0 for ints, null for references) if nothing
 * was stored. No field is derived from another, so callers must keep related values consistent
 * themselves, such as the two task counts, the three status strings and the two forms of entity
 * data.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.util.CompRoleData;

import java.util.Date;

//=========================================================
// Class Name   : ScheduleData
// Description  : Schedule Data
//=========================================================
public class ScheduleData extends ViewCompData 
{
	/**
	 * Fixed at 1 so serialized instances keep matching this class; changing it makes instances
	 * serialized before the change fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setScheduleID is called, so a 0 read back cannot be told apart from an id that
	 * was never filled in.
	 */
	private int iScheduleID;
	/**
	 * Kept beside iScheduleDefnID but never checked against it. Its accessors are spelled
	 * getScheduleDefName and setScheduleDefName, while ScheduleDefnData uses getScheduleDefnName,
	 * so a search for either spelling finds only one of them.
	 */
	private String strScheduleDefName;
	private int iScheduleDefnID;
	private String strScheduleName;
	/**
	 * Read and written only through getRoleData and setRoleData. It has no link to the public
	 * theCompRoleData field, so writing one leaves the other unchanged.
	 */
	private CompRoleData roleData;
	/**
	 * Independent of strStatusDesc and strStatusForHistory: setting the status does not fill in or
	 * clear either of the other two, so a caller that changes one must set the others as well.
	 */
	private String strStatus;
	/**
	 * The explicit null is the same value Java would assign anyway, so getStatusDesc returns null
	 * until setStatusDesc is called.
	 */
	private String strStatusDesc = null;
	private String strStatusForHistory;

	/**
	 * Both dates are declared on one line. The setters keep the caller's Date object and the
	 * getters hand back that same object, so changing a Date after passing it in, or after reading
	 * it, changes what this bean holds.
	 */
	private Date dtStartDate,dtFinishDate;
	private String strBusinessCalendar;
	/**
	 * Filled only through setNoOfTasks. Nothing ties it to iNoOfTasksCompleted, so a completed
	 * count above the total, or a negative count, is stored as given.
	 */
	private int iNoOfTasks;

	/**
	 * A string form of the entity list, kept separately from entityLD. Neither is built from the
	 * other, so setting one leaves the other at its old value.
	 */
	private String entityListData;
	private ViewCompListData entityLD;

	private int iNoOfTasksCompleted;
	/**
	 * Public and without an accessor in this class, so it is reached only by direct field access
	 * and is separate from roleData.
	 */
	public CompRoleData theCompRoleData;
	/**
	 * This is the field behind getEntityData and setEntityData, yet it is public, so code can
	 * assign it directly without the setter and the getter returns that value.
	 */
	public WorkFlowEntityData theWorkFlowEntityData;

	/**
	 * The field behind getScheduleGroup and setScheduleGroup; the short field name and the longer
	 * accessor names refer to the same value.
	 */
	private String strSchGroup;
	private String scheduleType;
	/**
	 * An int whose values are stored and returned unchanged; no value or range is defined or
	 * checked in this class.
	 */
	private int manualTaskAction;


	//=========================================================
	// Function 		getScheduleID
	// Input Param      Nothing 
	// Output Param     Integer-Schedule ID
	//=========================================================
	public int getScheduleID()
	{
		return iScheduleID;
	}

	
	//=========================================================
	// Function 		setScheduleID
	// Input Param      Schedule ID
	// Output Param     Nothing
	//=========================================================
	public void setScheduleID(int iScheduleID)
	{
		// Overwrites the id without a check, so setting 0 or a negative value is accepted.
		this.iScheduleID = iScheduleID;	
	}
	
	//=========================================================
	// Function 		getScheduleDefnID
	// Input Param      Nothing 
	// Output Param     Integer-Schedule Definition ID
	//=========================================================
	public int getScheduleDefnID()
	{
		return iScheduleDefnID;
	}

	
	//=========================================================
	// Function 		setScheduleDefnID
	// Input Param      Schedule Definition ID
	// Output Param     Nothing
	//=========================================================
	public void setScheduleDefnID(int iScheduleDefnID)
	{
		this.iScheduleDefnID = iScheduleDefnID;	
	}
	
	//=========================================================
	// Function 		getScheduleDefName
	// Input Param      Nothing 
	// Output Param     String-Schedule  Defn Name
	//=========================================================
	public String getScheduleDefName()
	{
		return strScheduleDefName;
	}

	
	//=========================================================
	// Function 		setScheduleDefName
	// Input Param      Schedule Defn Name
	// Output Param     Nothing
	//=========================================================
	public void setScheduleDefName(String strScheduleDefName)
	{
		this.strScheduleDefName = strScheduleDefName;	
	}
	
	
	//=========================================================
	// Function 		getScheduleName
	// Input Param      Nothing 
	// Output Param     String-Schedule Name
	//=========================================================
	public String getScheduleName()
	{
		return strScheduleName;
	}

	
	//=========================================================
	// Function 		setScheduleName
	// Input Param      Schedule Name
	// Output Param     Nothing
	//=========================================================
	public void setScheduleName(String strScheduleName)
	{
		this.strScheduleName = strScheduleName;	
	}
	
	//=========================================================
	// Function 		getEntityListData
	// Input Param      Nothing 
	// Output Param     String-EntityListData
	//=========================================================
	public String getEntityListData()
	{
		return entityListData;
	}

	
	//=========================================================
	// Function 		setEntityListData
	// Input Param      String-EntityListData
	// Output Param     Nothing
	//=========================================================
	public void setEntityListData(String entityListData)
	{
		this.entityListData = entityListData;	
	}
	
	
	//=========================================================
	// Function 		getRoleData
	// Input Param      Nothing 
	// Output Param     CompRoleData-Role Data
	//=========================================================
	public CompRoleData getRoleData()
	{
		return roleData;
	}

	//=========================================================
	// Function 		setRoleData
	// Input Param      Role Data
	// Output Param     Nothing
	//=========================================================
	public void setRoleData(CompRoleData roleData)
	{
		this.roleData = roleData;	
	}
	
	
	//=========================================================
	// Function 		getEntityData
	// Input Param      Nothing 
	// Output Param     WorkflowEntityData-Input Data
	//=========================================================
	public WorkFlowEntityData getEntityData()
	{
		// Returns the public field theWorkFlowEntityData itself, so a direct assignment to that
		// field by other code shows up here.
		return theWorkFlowEntityData;
	}

	
	//=========================================================
	// Function 		setEntityData
	// Input Param      WorkflowEntityData 
	// Output Param     Nothing
	//=========================================================
	public void setEntityData(WorkFlowEntityData theWorkFlowEntityData)
	{
		// Stores the reference as given, including null, which getEntityData then returns.
		this.theWorkFlowEntityData = theWorkFlowEntityData;	
	}
	
	//=========================================================
	// Function 		getStatus
	// Input Param      Nothing 
	// Output Param     String-Status
	//=========================================================
	public String getStatus()
	{
		return strStatus;
	}

	
	//=========================================================
	// Function 		setStatus
	// Input Param      Schedule Status
	// Output Param     Nothing
	//=========================================================
	public void setStatus(String strStatus)
	{
		this.strStatus = strStatus;	
	}
	
	
	//=========================================================
	// Function 		getStatusDesc
	// Input Param      Nothing 
	// Output Param     String-Status Desc
	//=========================================================
	public String getStatusDesc()
	{
		return strStatusDesc;
	}

	
	//=========================================================
	// Function 		setStatusDesc
	// Input Param      Status Desc
	// Output Param     Nothing
	//=========================================================
	public void setStatusDesc(String strStatusDesc)
	{
		this.strStatusDesc = strStatusDesc;	
	}
	
	
	
	//=========================================================
	// Function 		getStatusForHistory
	// Input Param      Nothing 
	// Output Param     String-Status For History view
	//=========================================================
	public String getStatusForHistory()
	{
		return strStatusForHistory;
	}

	
	//=========================================================
	// Function 		setStatusForHistory
	// Input Param      Status For History
	// Output Param     Nothing
	//=========================================================
	public void setStatusForHistory(String strStatusForHistory)
	{
		this.strStatusForHistory = strStatusForHistory;	
	}
	
	
	//=========================================================
	// Function 		getStartDate
	// Input Param      Nothing 
	// Output Param     Date-StartDate
	//=========================================================
	public Date getStartDate()
	{
		return dtStartDate;
	}

	
	//=========================================================
	// Function 		setStartDate
	// Input Param      Date 
	// Output Param     Nothing
	//=========================================================
	public void setStartDate (Date dtStartDate)
	{
		// Keeps the caller's Date object rather than a snapshot of its time.
		this.dtStartDate = dtStartDate;	
	}
	
	
	
	//=========================================================
	// Function 		getFinishDate
	// Input Param      Nothing 
	// Output Param     Date-Finish Date
	//=========================================================
	public Date getFinishDate()
	{
		return dtFinishDate;
	}
	

	
	//=========================================================
	// Function 		setFinishDate
	// Input Param      Date 
	// Output Param     Nothing
	//=========================================================
	public void setFinishDate(Date dtFinishDate)
	{
		this.dtFinishDate = dtFinishDate;	
	}
	
	//=========================================================
	// Function 		getNoOfTasks
	// Input Param      Nothing 
	// Output Param     Integer-NoOfTasks
	//=========================================================
	public int getNoOfTasks()
	{
		// Returns the stored total as given; no count of tasks is computed here.
		return iNoOfTasks;
	}

	
	//=========================================================
	// Function 		setNoOfTasks
	// Input Param      NoOfTasks 
	// Output Param     Nothing
	//=========================================================
	public void setNoOfTasks(int iNoOfTasks)
	{
		this.iNoOfTasks = iNoOfTasks;	
	}
	
	//=========================================================
	// Function 		getNoOfTasksCompleted
	// Input Param      Nothing 
	// Output Param     Integer-Completed Tasks
	//=========================================================
	public int getNoOfTasksCompleted()
	{
		return iNoOfTasksCompleted;
	}

	
	//=========================================================
	// Function 		setNoOfTasksCompleted
	// Input Param      Completed Tasks 
	// Output Param     Nothing
	//=========================================================
	public void setNoOfTasksCompleted(int iNoOfTasksCompleted)
	{
		// Accepts any int, including values larger than the stored total of tasks.
		this.iNoOfTasksCompleted = iNoOfTasksCompleted;	
	}
	
	

	//=========================================================
	// Function 		getEntityLD
	// Input Param      Nothing
	// Output Param     ViewCompListData
	//=========================================================
	public ViewCompListData getEntityLD()
	{
		return entityLD;
	}

	//=========================================================
	// Function 		setEntityLD
	// Input Param      ViewCompListData
	// Output Param     Nothing
	//=========================================================
	public void setEntityLD(ViewCompListData entityLD)
	{
		// Replaces only the list object; entityListData keeps its previous string.
		this.entityLD = entityLD;
	}

	//=========================================================
	// Function 		getScheduleGroup
	// Input Param      Nothing
	// Output Param     String
	//=========================================================

	public String getScheduleGroup()
	{
		return strSchGroup;
	}

	
	//=========================================================
	// Function 		setScheduleGroup
	// Input Param      String
	// Output Param     Nothing
	//=========================================================
	public void setScheduleGroup(String scheduleGroup)
	{
		// Writes strSchGroup; a null group is stored as given.
		strSchGroup = scheduleGroup;
	}
	
	//=========================================================
	// Function 		getBusinessCalendar
	// Input Param      Nothing
	// Output Param     String
	//=========================================================

	public String getBusinessCalendar()
	{
		return strBusinessCalendar;
	}

	
	//=========================================================
	// Function 		setBusinessCalendar
	// Input Param      String
	// Output Param     Nothing
	//=========================================================
	public void setBusinessCalendar(String strBusinessCalendar)
	{
		this.strBusinessCalendar = strBusinessCalendar;
	}
	
	//=========================================================
	// Function 		getManualTaskAction
	// Input Param      Nothing
	// Output Param     int
	//=========================================================

	public int getManualTaskAction()
	{
		return manualTaskAction;
	}

	
	//=========================================================
	// Function 		setManualTaskAction
	// Input Param      int
	// Output Param     Nothing
	//=========================================================
	public void setManualTaskAction(int manualTaskAction)
	{
		// Values pass through unchecked, so the range of valid actions is enforced, if at all,
		// only by the code that sets or reads this value.
		this.manualTaskAction = manualTaskAction;
	}
	
	//=========================================================
	// Function 		getScheduleType
	// Input Param      Nothing
	// Output Param     String
	//=========================================================

	public String getScheduleType()
	{
		return scheduleType;
	}

	
	//=========================================================
	// Function 		setScheduleType
	// Input Param      String
	// Output Param     Nothing
	//=========================================================
	public void setScheduleType(String scheduleType)
	{
		// The type is a free-form string; no set of allowed types is checked here.
		this.scheduleType = scheduleType;
	}

}
