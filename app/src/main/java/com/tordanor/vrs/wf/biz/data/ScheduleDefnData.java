/*
 * Holds one schedule definition's settings as a mutable bean that extends ViewCompData. These
 * cover its identity (id, name, code), owner role, timing (start time, repeat frequency, from
 * date, business-days flag, business calendar), behaviour flags, escalation rules, a release tag
 * and a list of role permissions. Apart from getPermissionsAsString, every method stores or
 * returns a single field without checks, so nulls and out-of-range values pass straight through.
 * getPermissionsAsString is the only derived value. It reads permissionsList, which
 * setPermissionsList can replace and getPermissionsList hands out live, so entries added through
 * either path appear in the next string it builds.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.util.CompRoleData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//=========================================================
// Class Name   : ScheduleDefnData 
// Description  : Schedule Definition Data
//=========================================================

public class ScheduleDefnData extends ViewCompData 
{
	/**
	 * Fixed at 1 so serialized instances keep matching this class; changing it makes instances
	 * serialized before the change fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String strNotes;

	private int iScheduleOwnerRoleID;
	private String strScheduleOwnerRoleName;
	
	/**
	 * A plain count stored as given; it is not computed from any list held in this bean.
	 */
	private int iNoOfObligations; // No Of Obligations
	
	private String entityListData;
	/**
	 * Kept separately from the string entityListData above; neither is converted into the other.
	 */
	private ViewCompListData entityLD;	
	/**
	 * Holds a single role, separate from the permission entries in permissionsList, which
	 * getPermissionsAsString reads without ever looking at this field.
	 */
	private CompRoleData roleData;	
	private int iScheduleDefnID;
	private String strScheduleDefnName;
	/**
	 * Kept apart from the id and the name, with no check that it is unique or present.
	 */
	private String strScheduleDefnCode;
	private String strSchGroup;
	private String strBusinessCalendar;
	private String strScheduleType;
	/**
	 * Both flags are set to false, which is also the Java default, so getIsMonthEndReport and
	 * getIsAutoClose return false until their setters are called.
	 */
	private boolean isMonthEndReport = false;
	private boolean isAutoClose = false;
	/**
	 * Stored as the caller's Date object; changing that object later changes the start time held
	 * here, and the same holds for fromDate.
	 */
	private Date startTime;
	private String strRepeatFrequency;
	private Date fromDate;
	/**
	 * A boxed Boolean, so it starts as null and can be null, true or false. A caller that unboxes
	 * it into a boolean before setIsBusinessDaysOnly is called gets a NullPointerException.
	 */
	private Boolean isBusinessDaysOnly;
	private int iManualTaskAction;
	/**
	 * Read through getTaskGroupingFlag, not an is-prefixed getter, and false until set.
	 */
	private boolean taskGroupingFlag;
	
	private boolean classicRuleProcessor;
    /**
     * Stored and returned unchanged by the escalation-rules accessors; no part of the value is
     * interpreted in this class.
     */
    private long lEscalationRules;
	
	private String releaseTag;

	/**
	 * Starts as an empty ArrayList, so a new bean yields an empty string from
	 * getPermissionsAsString. setPermissionsList can later replace it with null or with a list
	 * owned by the caller.
	 */
	private List<CompRoleData> permissionsList = new ArrayList<CompRoleData>();
	
	//=========================================================
	// Function 		getPermissionsAsString
	// Input Param      Nothing
	// Output Param     String - "roleId~permission" entries joined by "|"
	//=========================================================
	public String getPermissionsAsString() {
		// The null or empty guard must come first, because the tail step below calls get(size -
		// 1), which would throw on an empty list and dereference null on a null one.
		if(permissionsList == null || permissionsList.size() == 0)
			return "";
		
		StringBuffer permAsStr = new StringBuffer();
		// Stops one before the last entry, so every entry except the last gets a trailing pipe.
		// With a single entry, size - 1 is 0 and the loop body never runs.
		for(int i = 0; i < permissionsList.size() - 1; i++) {
			CompRoleData roleData = permissionsList.get(i); 
			// Every element must be non-null, because its getters are called directly. Role id and
			// permission are appended in their text form, joined by a tilde.
			permAsStr.append(roleData.getRoleId()).append("~").append(roleData.getPermission()).append("|");
		}
		
		// The last entry is written without a separator. For two entries with role ids 5 and 7 and
		// permissions R and W, the loop writes 5~R| and this step adds 7~W, giving 5~R|7~W.
		CompRoleData roleData = permissionsList.get(permissionsList.size() - 1);
		permAsStr.append(roleData.getRoleId()).append("~").append(roleData.getPermission());
		return permAsStr.toString();
	}
	
	//=========================================================
	// Function 		getNotes
	// Input Param      Nothing
	// Output Param     String
	//=========================================================

	public String getNotes()
	{
		return strNotes;
	}

	
	//=========================================================
	// Function 		setNotes
	// Input Param      String
	// Output Param     Nothing
	//=========================================================
	public void setNotes(String strNotes)
	{
		this.strNotes = strNotes;
	}

	
	//=========================================================
	// Function 		getScheduleOwnerRoleID
	// Input Param      Nothing
	// Output Param     Integer
	//=========================================================
	public int getScheduleOwnerRoleID()
	{
		return iScheduleOwnerRoleID;
	}

	
	//=========================================================
	// Function 		setScheduleOwnerRoleID
	// Input Param      Integer
	// Output Param     Nothing
	//=========================================================
	public void setScheduleOwnerRoleID(int iScheduleOwnerRoleID)
	{
		this.iScheduleOwnerRoleID = iScheduleOwnerRoleID;
	}
	
	
	//=========================================================
	// Function 		getScheduleOwnerRoleName
	// Input Param      Nothing 
	// Output Param     String
	//=========================================================
	public String getScheduleOwnerRoleName()
	{
		return strScheduleOwnerRoleName;
	}

	
	//=========================================================
	// Function 		setScheduleOwnerRoleName
	// Input Param      String
	// Output Param     Nothing
	//=========================================================
	public void setScheduleOwnerRoleName(String strScheduleOwnerRoleName)
	{
		this.strScheduleOwnerRoleName = strScheduleOwnerRoleName;
	}
	
	
	//=========================================================
	// Function 		getNoOfObligations
	// Input Param      Nothing 
	// Output Param     Integer
	//=========================================================
	public int getNoOfObligations()
	{
		return iNoOfObligations;
	}

	
	//=========================================================
	// Function 		setNoOfObligations
	// Input Param      Integer
	// Output Param     Nothing
	//=========================================================
	public void setNoOfObligations(int iNoOfObligations)
	{
		this.iNoOfObligations = iNoOfObligations;
	}
	
	//=========================================================
	// Function 		getEntityListData
	// Input Param      Nothing
	// Output Param     String
	//=========================================================
	public String getEntityListData()
	{
		return entityListData;
	}

	
	//=========================================================
	// Function 		setEntityListData
	// Input Param      String
	// Output Param     Nothing
	//=========================================================
	public void setEntityListData(String entityListData)
	{
		this.entityListData = entityListData;
	}
	
	
	//=========================================================
	// Function 		getRoleData
	// Input Param      Nothing
	// Output Param     CompRoleData
	//=========================================================
	public CompRoleData getRoleData()
	{
		return roleData;
	}

	//=========================================================
	// Function 		setRoleData
	// Input Param      CompRoleData
	// Output Param     Nothing
	//=========================================================
	public void setRoleData(CompRoleData roleData)
	{
		this.roleData = roleData;
	}
	
	
	//=========================================================
	// Function 		getScheduleDefnID
	// Input Param      Nothing 
	// Output Param     Integer
	//=========================================================
	public int getScheduleDefnID()
	{
		return iScheduleDefnID;
	}

	
	//=========================================================
	// Function 		setScheduleDefnID
	// Input Param      Integer
	// Output Param     Nothing
	//=========================================================
	public void setScheduleDefnID(int iScheduleDefnID)
	{
		this.iScheduleDefnID = iScheduleDefnID;
	}
	
	
	//=========================================================
	// Function 		getScheduleDefnName
	// Input Param      Nothing 
	// Output Param     String
	//=========================================================
	public String getScheduleDefnName()
	{
		return strScheduleDefnName;
	}

	
	//=========================================================
	// Function 		setScheduleDefnName
	// Input Param      String
	// Output Param     Nothing
	//=========================================================
	public void setScheduleDefnName(String strScheduleDefnName)
	{
		this.strScheduleDefnName = strScheduleDefnName;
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
		strSchGroup = scheduleGroup;
	}
	
	//=========================================================
	// Function 		getScheduleType
	// Input Param      Nothing
	// Output Param     String
	//=========================================================

	public String getScheduleType()
	{
		return strScheduleType;
	}

	
	//=========================================================
	// Function 		setScheduleType
	// Input Param      String
	// Output Param     Nothing
	//=========================================================

	public void setScheduleType(String scheduleType)
	{
		strScheduleType = scheduleType;
	}
	
	

	public boolean getIsMonthEndReport()
	{
		// Returns the flag through a get-prefixed name. Its initial value is the explicit false
		// set on the field.
		return isMonthEndReport;
	}
	
	
	public void setIsMonthEndReport(boolean isMonthEndReport)
	{
		this.isMonthEndReport = isMonthEndReport; 
	}
	
	public boolean getIsAutoClose()
	{
		return isAutoClose;
	}
	
	
	public void setIsAutoClose(boolean isAutoClose)
	{
		this.isAutoClose = isAutoClose; 
	}
	
	
	//=========================================================
	// Function 		getStartTime
	// Input Param      Nothing 
	// Output Param     Date
	//=========================================================
	public Date getStartTime()
	{
		return startTime;
	}
	
	//=========================================================
	// Function 		setStartTime
	// Input Param      Date 
	// Output Param     Nothing
	//=========================================================
	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}
	
	//=========================================================
	// Function 		getRepeatFrequency
	// Input Param      Nothing 
	// Output Param     String
	//=========================================================
	public String getRepeatFrequency()
	{
		return strRepeatFrequency;
	}
	
	//=========================================================
	// Function 		setRepeatFrequency
	// Input Param      String
	// Output Param     Nothing
	//=========================================================
	public void setRepeatFrequency(String repeatFrequency)
	{
		this.strRepeatFrequency = repeatFrequency;
	}
	
	//=========================================================
	// Function 		getFromDate
	// Input Param      Nothing 
	// Output Param     Date
	//=========================================================
	public Date getFromDate()
	{
		return fromDate;
	}
	
	//=========================================================
	// Function 		setFromDate
	// Input Param      Date 
	// Output Param     Nothing
	//=========================================================
	public void setFromDate(Date fromDate)
	{
		this.fromDate = fromDate;
	}
	
	//=========================================================
	// Function 		getIsBusinessDaysOnly
	// Input Param      Nothing 
	// Output Param     Boolean
	//=========================================================
	public Boolean getIsBusinessDaysOnly()
	{
		// May return null when no value was set, unlike the primitive boolean flags in this class.
		return isBusinessDaysOnly;
	}
	
	//=========================================================
	// Function 		setIsBusinessDaysOnly
	// Input Param      Boolean
	// Output Param     Nothing
	//=========================================================
	public void setIsBusinessDaysOnly(Boolean isBusinessDaysOnly)
	{
		this.isBusinessDaysOnly = isBusinessDaysOnly;
	}
	
	//=========================================================
	// Function 		getManualTaskAction
	// Input Param      Nothing
	// Output Param     Integer
	//=========================================================
	public int getManualTaskAction()
	{
		return iManualTaskAction;
	}

	
	//=========================================================
	// Function 		setManualTaskAction
	// Input Param      Integer
	// Output Param     Nothing
	//=========================================================
	public void setManualTaskAction(int manualTaskAction)
	{
		// The parameter is stored in iManualTaskAction without a range check.
		this.iManualTaskAction = manualTaskAction;
	}

	//=========================================================
	// Function 		getTaskGroupingFlag
	// Input Param      Nothing
	// Output Param     boolean
	//=========================================================
	public boolean getTaskGroupingFlag()
	{
		return taskGroupingFlag;
	}
	
	
	//=========================================================
	// Function 		setTaskGroupingFlag
	// Input Param      boolean
	// Output Param     Nothing
	//=========================================================
	public void setTaskGroupingFlag(boolean taskGroupingFlag)
	{
		this.taskGroupingFlag = taskGroupingFlag;
	}
	
	
	public void setReleaseTag(String tag){
		this.releaseTag = tag;
	}
	
	
	public String getReleaseTag(){
		return this.releaseTag;
	}
	
	
	 //=========================================================
    // Function 		setEscalationRules(long escalationRules)
    //=========================================================
    public void setEscalationRules(long escalationRules)
	{
		this.lEscalationRules = escalationRules;	
	}

    //=========================================================
    // Function 		getEscalationRules()
    //=========================================================
    public long getEscalationRules()
    {
           // Returns the long exactly as last passed to setEscalationRules, or 0 if it was never
           // set.
           return this.lEscalationRules;  
    }

	public void setScheduleDefnCode(String strScheduleDefnCode) {
		this.strScheduleDefnCode = strScheduleDefnCode;
	}

	public String getScheduleDefnCode() {
		return strScheduleDefnCode;
	}

	public List<CompRoleData> getPermissionsList() {
		// Returns the live list, not a copy, so adding to or removing from it changes what
		// getPermissionsAsString produces next.
		return permissionsList;
	}

	public void setPermissionsList(List<CompRoleData> permissionsList) {
		// Keeps the caller's list object, so later changes made through the caller's reference
		// appear here. A null list is accepted: getPermissionsAsString then returns an empty
		// string, while getPermissionsList returns null.
		this.permissionsList = permissionsList;
	}

	/**
	 * Sets the classic rule processor flag
	 */
	public void setClassicRuleProcessor(boolean classicRuleProcessor) {
		this.classicRuleProcessor = classicRuleProcessor;
	}

	/**
	 * Gets the classic rule processor flag
	 */
	public boolean getClassicRuleProcessor() {

		return this.classicRuleProcessor;
	}
}
