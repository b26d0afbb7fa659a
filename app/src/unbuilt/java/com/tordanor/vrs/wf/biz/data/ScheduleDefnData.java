/*
 * Carries one schedule definition: names and code, owner role, group, calendar, timing (start
 * time, from date, repeat frequency, business-days flag), processing flags, escalation rules and
 * role permissions. Almost every member is a plain getter or setter over one private field, with
 * no checks or conversions. The one derived value is getPermissionsAsString, which flattens
 * permissionsList into a single delimited string. That list starts empty, but setPermissionsList
 * can replace it with any list, including null.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.util.CompRoleData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleDefnData extends ViewCompData
{
	private static final long		serialVersionUID		= 1L;

	private String					strNotes;

	private int						iScheduleOwnerRoleID;

	private String					strScheduleOwnerRoleName;

	private int						iNoOfObligations;

	private String					entityListData;

	/**
	 * Stored separately from the entityListData string above, with its own setter; nothing in this
	 * class keeps the two in step.
	 */
	private ViewCompListData		entityLD;

	/**
	 * A single role held apart from permissionsList; getPermissionsAsString never reads this
	 * field.
	 */
	private CompRoleData			roleData;

	private int						iScheduleDefnID;

	private String					strScheduleDefnName;

	private String					strScheduleDefnCode;

	private String					strSchGroup;

	private String					strBusinessCalendar;

	private String					strScheduleType;

	private boolean					isMonthEndReport;

	private boolean					isAutoClose;

	private Date					startTime;

	private String					strRepeatFrequency;

	private Date					fromDate;

	/**
	 * A Boolean wrapper rather than a primitive like the other flags, so it can be null for "not
	 * set". Callers that unbox the getter's result must handle null.
	 */
	private Boolean					isBusinessDaysOnly;

	private int						iManualTaskAction;

	private boolean					taskGroupingFlag;
	
	private boolean					classicRuleProcessor;

	private String					releaseTag;
	
	private long					lEscalationRules;
	
	/**
	 * Starts as an empty list, so a new instance gives "" from getPermissionsAsString and a
	 * non-null list from getPermissionsList.
	 */
	private List<CompRoleData>		permissionsList	= new ArrayList<CompRoleData>();

	public ScheduleDefnData()
	{
		super();
	}

	/**
	 * Returns the permissions as "roleId~permission" pairs joined by "|".
	 */
	public String getPermissionsAsString()
	{
		// A null list and an empty list both give the empty string, so the code below can always
		// read the last element safely.
		if (permissionsList == null || permissionsList.size() == 0)
			return "";
		else
		{
			StringBuffer sb = new StringBuffer();
			// The loop stops one short of the end, so every entry but the last gets a trailing
			// "|". The last entry is appended after the loop without one, so the result never ends
			// in "|". For role ids 5 and 7 with permissions p and q, the result is "5~p|7~q"; a
			// single entry gives just "5~p".
			for (int i = 0; i < permissionsList.size() - 1; i++)
			{
				// This local variable shadows the roleData field; the field is neither read nor
				// changed here.
				CompRoleData roleData = permissionsList.get(i);
				sb.append(roleData.getRoleId()).append("~").append(roleData.getPermission()).append("|");
			}
			CompRoleData roleData = permissionsList.get(permissionsList.size() - 1);
			sb.append(roleData.getRoleId()).append("~").append(roleData.getPermission());
			return sb.toString();
		}
	}

	/**
	 * @return the notes
	 */
	public String getNotes()
	{
		return strNotes;
	}

	/**
	 * @param notes
	 *            the notes to set
	 */
	public void setNotes(String notes)
	{
		strNotes = notes;
	}

	/**
	 * @return the scheduleOwnerRole
	 */
	public int getScheduleOwnerRoleID()
	{
		return iScheduleOwnerRoleID;
	}

	/**
	 * @param scheduleOwnerRoleId
	 *            the scheduleOwnerRole to set
	 */
	public void setScheduleOwnerRoleID(int scheduleOwnerRoleId)
	{
		iScheduleOwnerRoleID = scheduleOwnerRoleId;
	}

	/**
	 * @return the scheduleOwnerRoleName
	 */
	public String getScheduleOwnerRoleName()
	{
		return strScheduleOwnerRoleName;
	}

	/**
	 * @param scheduleOwnerRoleName
	 *            the scheduleOwnerRoleName to set
	 */
	public void setScheduleOwnerRoleName(String scheduleOwnerRoleName)
	{
		strScheduleOwnerRoleName = scheduleOwnerRoleName;
	}

	/**
	 * @return the noOfObligations
	 */
	public int getNoOfObligations()
	{
		return iNoOfObligations;
	}

	/**
	 * @param noOfObligations
	 *            the noOfObligations to set
	 */
	public void setNoOfObligations(int noOfObligations)
	{
		iNoOfObligations = noOfObligations;
	}

	/**
	 * @return the entityListData
	 */
	public String getEntityListData()
	{
		return entityListData;
	}

	/**
	 * @param entityListData
	 *            the entityListData to set
	 */
	public void setEntityListData(String entityListData)
	{
		this.entityListData = entityListData;
	}

	/**
	 * @return the roleData
	 */
	public CompRoleData getRoleData()
	{
		return roleData;
	}

	/**
	 * @param roleData
	 *            the roleData to set
	 */
	public void setRoleData(CompRoleData roleData)
	{
		this.roleData = roleData;
	}

	public int getScheduleDefnID()
	{
		return iScheduleDefnID;
	}

	public void setScheduleDefnID(int iScheduleDefnID)
	{
		this.iScheduleDefnID = iScheduleDefnID;
	}

	public String getScheduleDefnName()
	{
		return strScheduleDefnName;
	}

	public void setScheduleDefnName(String strScheduleDefnName)
	{
		this.strScheduleDefnName = strScheduleDefnName;
	}

	public String getBusinessCalendar()
	{
		return strBusinessCalendar;
	}

	public void setBusinessCalendar(String strBusinessCalendar)
	{
		this.strBusinessCalendar = strBusinessCalendar;
	}

	/**
	 * @return the entityLD
	 */
	public ViewCompListData getEntityLD()
	{
		return entityLD;
	}

	/**
	 * @param entityLD
	 *            the entityLD to set
	 */
	public void setEntityLD(ViewCompListData entityLD)
	{
		this.entityLD = entityLD;
	}

	public String getScheduleGroup()
	{
		return strSchGroup;
	}

	public void setScheduleGroup(String scheduleGroup)
	{
		strSchGroup = scheduleGroup;
	}

	public String getScheduleType()
	{
		return strScheduleType;
	}

	public void setScheduleType(String scheduleType)
	{
		strScheduleType = scheduleType;
	}

	public boolean getIsMonthEndReport()
	{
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

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public String getRepeatFrequency()
	{
		return strRepeatFrequency;
	}

	public void setRepeatFrequency(String repeatFrequency)
	{
		strRepeatFrequency = repeatFrequency;
	}

	public Date getFromDate()
	{
		return fromDate;
	}

	public void setFromDate(Date fromDate)
	{
		this.fromDate = fromDate;
	}

	public Boolean getIsBusinessDaysOnly()
	{
		return isBusinessDaysOnly;
	}

	public void setIsBusinessDaysOnly(Boolean isBusinessDaysOnly)
	{
		this.isBusinessDaysOnly = isBusinessDaysOnly;
	}

	/**
	 * @return the manualTaskAction
	 */
	public int getManualTaskAction()
	{
		return iManualTaskAction;
	}

	/**
	 * @param manualTaskAction
	 *            the manualTaskAction to set
	 */
	public void setManualTaskAction(int manualTaskAction)
	{
		iManualTaskAction = manualTaskAction;
	}

	/**
	 * @return the taskGroupingFlag
	 */
	public boolean getTaskGroupingFlag()
	{
		return taskGroupingFlag;
	}

	/**
	 * @param taskGroupingFlag
	 *            the taskGroupingFlag to set
	 */
	public void setTaskGroupingFlag(boolean taskGroupingFlag)
	{
		this.taskGroupingFlag = taskGroupingFlag;
	}

	/**
	 * Sets the release tag
	 */
	public void setReleaseTag(String releaseTag)
	{
		this.releaseTag = releaseTag;
	}

	/**
	 * Gets the release tag
	 */
	public String getReleaseTag()
	{
		return releaseTag;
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

	public void setEscalationRules(long escalationRules)
	{
		this.lEscalationRules = escalationRules;
	}
	
	public long getEscalationRules()
	{
		return lEscalationRules;
	}

	public void setScheduleDefnCode(String strScheduleDefnCode)
	{
		this.strScheduleDefnCode = strScheduleDefnCode;
	}

	public String getScheduleDefnCode()
	{
		return strScheduleDefnCode;
	}


	/**
	 * Returns the held list itself, so changes a caller makes to it show up in later calls to
	 * getPermissionsAsString.
	 */
	public List<CompRoleData> getPermissionsList()
	{
		return permissionsList;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list are seen here. Passing null
	 * makes getPermissionsAsString return "", but getPermissionsList will then return null.
	 */
	public void setPermissionsList(List<CompRoleData> permissionsList)
	{
		this.permissionsList = permissionsList;
	}

}
