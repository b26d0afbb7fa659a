/*
 * Holds the state of one workflow task for the task view component: its type, status, assigned
 * role and user, schedule, expected and actual dates, escalation settings and grouping details.
 * Most members are plain accessors. The logic sits in four places: a date round-trip helper behind
 * the formatted-date setters, scans over taskDependencyData (a list of TaskDependencyData items,
 * each flagged parent or child), a pipe-separated grouping key, and a sorted set of group task
 * ids. The dependency scans need taskDependencyData to be set first, and the formatted-date
 * setters can throw VermilionFatalException on input that cannot be parsed.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs3.wf.ejb3.dto.TaskEntityDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * This class will hold the data for Task..This class will be used by viewcomp Task
 */
public class TaskData extends ViewCompData {
  /**
   * A fixed value keeps serialized TaskData instances readable by other builds as long as it stays
   * unchanged.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Plain int flag with no range check here; the code in this class never reads it.
   */
  private int iReadyFlag;

  /**
   * Stored and returned as given; TaskDependencyData carries a separate obligationId.
   */
  private int taskObligation;
  // Task Type IDData
  private int iTaskType;

  // Task Type Description
  private String strTaskTypeDesc;

  // field to create parent child functionality in view and taskgroups in javacomp
  private int taskGroupId;

  // Description as entered by end-user
  private String strTaskDescription;

  // Name of the task (Action)
  private String strAction;

  // Status of the task
  private int iTaskStatus;

  // Description of the task status
  private String strTaskStatusDesc;

  // The status of the task before updating report status
  private String strPrevTaskStatusDesc;

  // Current status of report
  private String strReportStatus;

  // User designated Exepcted start date of the task
  private Date dtExpectedStartDate;

  // User Designated Expected end date of the task
  private Date dtExpectedEndDate;

  // Value designating the role Name with the current function
  private String strCurrentRoleName;

  /**
   * An int kept beside the role name and role id; nothing here ties the three together.
   */
  private int roleType;

  // lists of user list assoc with task allocated to
  private ViewCompListData userGroupUsers;

  // Contains Task Id, Task Description, Expected start Date
  // and Expected end date of the dependent tasks
  private ViewCompListData taskDependencyData;

  // Notes with respect to the task
  private String strNotes;

  // Value designating the role ID with the current function
  private int iCurrentRoleID;

  // Value designating the UserID
  private int iCurrentUserID;

  // Actual Start Date of the Task
  private Date dtActualStartDate;

  // Domain Item Value
  private int iScheduleInstanceId;

  /**
   * Returned by getScheduleName; set independently of iScheduleInstanceId, so the two can
   * disagree.
   */
  private String scheduleName;

  // Schedule Zero
  private Date dScheduleStartDate;

  /**
   * Owner role of the schedule, separate from iCurrentRoleID, which is the role the task is
   * assigned to.
   */
  private int iScheduleOwnerRoleID;

  // This variable will hold the resolution XML which will be
  // attached with a task
  private String strXML;

  /**
   * Kept as a raw string; unlike the formatted-date fields, it is never parsed or normalised.
   */
  private String strStatusDate; /* For MFM */

  // Value determining the level of escalation associated with current function
  private int iEscalationLevel;

  // Escalation Time
  private Date dtEscalationTime;

  // Escalation Rule
  private long lEscalationRule;

  // Formatted date strings used for storing the edited data
  private String strExpEndDate;

  /**
   * Written only by setFormatExpStartDate, so once set it holds the output of getFormattedDate: a
   * yyyyMMddHHmmss string, or an empty string for null input. It is null until that setter is
   * called.
   */
  private String strExpStartDate;

  /**
   * Same rule as strExpStartDate, filled by setFormatActStartDate and read back by
   * getFormatActStartDate.
   */
  private String strActualStartDate;

  // reference id used for communicating between screens
  private int iReferenceID;

  // new vars for schedule
  private int scheduleStatus;

  /**
   * Int flag returned unchanged by getImmediateFlag; no range is enforced.
   */
  private int iImmediateFlag;

  /**
   * Free-text name that is not linked to the parent entries in taskDependencyData.
   */
  private String strParentTask;

  /**
   * Free-text name that is not linked to the child entries in taskDependencyData.
   */
  private String strChildTask;

  /**
   * Null until setReasonCode is first called, which never stores null.
   */
  private String strReasonCode;

  // New attribute to take care of task order per dependency
  private int proceedSortValue;

  /**
   * Int rather than boolean, so callers decide which values mean auto.
   */
  private int iIsAuto; // Flag to determine if the task is auto or not.

  /**
   * Class name kept as a plain string; nothing here loads or checks it.
   */
  private String strActionClass; // Action Class name

  /**
   * Stored and returned as given.
   */
  private String outputFormatCode; // Output Format Code

  // Variables to hold formatted dates
  private String sExpEndDateFmtd;

  /**
   * Unlike strExpStartDate, this is stored exactly as the caller passes it and never goes through
   * getFormattedDate.
   */
  private String sExpStartDateFmtd;

  /**
   * Stored verbatim, like sExpStartDateFmtd.
   */
  private String sActStartDateFmtd;

  /**
   * Stored verbatim; there is no matching Date field in this class.
   */
  private String sLastUpdateDateFmtd;

  /**
   * Stored alone; the misEventActivity flag is a separate field that is not derived from this id.
   */
  private int iMISEventId; // The id of the MIS event type

  /**
   * Stored and returned as given; nothing here sorts by it.
   */
  private int taskOrder; // variable for taskType.taskOrder

  /**
   * The fourth element of getTaskGroupingKey, so changing it moves the task into a different
   * group.
   */
  private String scheduleDate; // unique name incorporating schedule, data, and group

  /**
   * Returned as the same Date reference that was set; no defensive copy is made.
   */
  private Date dtNextCheckTime; // next date/time the task will be checked for ready condition
  
/**
 * Starts null explicitly, so a task that never had setWaitForTypeCd called reports no wait type.
 */
private String waitForTypeCd = null; // indicates if task is WAITING on Approval
  
  // Used to indicate whether the tasks in the group are MIS event tasks
  private  boolean misEventActivity;

  /**
   * A separate long from lEscalationRule; only lEscalationRule goes into getTaskGroupingKey.
   */
  private long escalationRules; // indicates the number of escalation rules which are triggered
                                // previously if any such request is there

  private boolean autoNotification; // if auto generated message should be
                                    // sent upon activity reassignment

  private TreeSet<Integer> groupTaskIds;

  /**
   * Starts as an empty list, so getTaskEntityList is non-null until setTaskEntityList is given
   * null.
   */
  private List<TaskEntityDTO> taskEntityList = new ArrayList<TaskEntityDTO>();
  
  // JPA - pendingChange - for the current active task only
  private List<EntityFieldData> entityFieldValues = new ArrayList<EntityFieldData>();
  
  // For the current or cancelled active task only
  private String entityFieldValuesString;
  

  /**
   * @return the readyFlag
   */
  public int getReadyFlag() {
    return iReadyFlag;
  }

  /**
   * @param readyFlag
   *          the readyFlag to set
   */
  public void setReadyFlag(int readyFlag) {
    this.iReadyFlag = readyFlag;
  }

  public int getTaskObligation() {
    return taskObligation;
  }

  public void setTaskObligation(int taskObligation) {
    this.taskObligation = taskObligation;
  }

  public int getTaskType() {
    return iTaskType;
  }

  /**
   * @param iInputType
   */
  public void setTaskType(int iInputType) {
    this.iTaskType = iInputType;
  }

  /**
   * 
   * @return Task Type Description
   */
  public String getTaskTypeDesc() {
    return strTaskTypeDesc;
  }

  /**
   * 
   * @param strTaskType
   */
  public void setTaskTypeDesc(String strTaskType) {
    this.strTaskTypeDesc = strTaskType;
  }

  public int getTaskGroupId() {
    return taskGroupId;
  }

  public void setTaskGroupId(int iTaskGroupId) {
    this.taskGroupId = iTaskGroupId;
  }

  /**
   * 
   * @return the description
   */
  public String getTaskDescription() {
    return strTaskDescription;
  }

  /**
   * 
   * @param strInputDescription
   */
  public void setTaskDescription(String strInputDescription) {
    this.strTaskDescription = strInputDescription;
  }

  /**
   * 
   * @return the value of the action
   */
  public String getAction() {
    return strAction;
  }

  /**
   * 
   * @param strInputAction
   */
  public void setAction(String strInputAction) {
    this.strAction = strInputAction;
  }

  /**
   * 
   * @return the value of the status
   */
  public int getTaskStatus() {
    return iTaskStatus;
  }

  /**
   * 
   * @param iStatus
   */
  public void setTaskStatus(int iStatus) {
    this.iTaskStatus = iStatus;
  }

  /**
   * 
   * @return Task Status Description
   */
  public String getTaskStatusDesc() {
    return strTaskStatusDesc;
  }

  /**
   * 
   * @param strTaskStatusDesc
   *          Status Description
   */
  public void setTaskStatusDesc(String strTaskStatusDesc) {
    this.strTaskStatusDesc = strTaskStatusDesc;
  }

  /**
   * 
   * @return the value of the Report Status
   */
  public String getReportStatus() {
    return strReportStatus;
  }

  /**
   * 
   * @param strStatus
   */
  public void setReportStatus(String strStatus) {
    this.strReportStatus = strStatus;
  }

  /**
   * 
   * @return the value of the ExpectedStartDate
   */
  public Date getExpectedStartDate() {
    return dtExpectedStartDate;
  }

  /**
   * 
   * @param dtExpectedDate
   */
  public void setExpectedStartDate(Date dtExpectedDate) {
    this.dtExpectedStartDate = dtExpectedDate;
  }

  /**
   * 
   * @return the value of the ExpectedEndDate
   */
  public Date getExpectedEndDate() {
    return dtExpectedEndDate;
  }

  /**
   * 
   * @param dtEndDate
   */
  public void setExpectedEndDate(Date dtEndDate) {
    this.dtExpectedEndDate = dtEndDate;
  }

  /**
   * 
   * @return the current role Name
   */
  public String getRoleName() {
    // Returns strCurrentRoleName, the name that matches iCurrentRoleID.
    return strCurrentRoleName;
  }

  /**
   * @param strRoleName
   */
  public void setRoleName(String strRoleName) {
    this.strCurrentRoleName = strRoleName;
  }

  public int getRoleType() {
    return roleType;
  }

  public void setRoleType(int roleType) {
    this.roleType = roleType;
  }

  /**
   * 
   * @return user groups as ViewCompListData
   */
  public ViewCompListData getUserGroupUsers() {
    return userGroupUsers;
  }

  /**
   * @param userGroupUsers
   *          as ViewCompListData
   */
  public void setUserGroupUsers(ViewCompListData userGroupUsers) {
    this.userGroupUsers = userGroupUsers;
  }

  /**
   * 
   * @return the actual start date as date value
   */
  public Date getActualStartDate() {
    return dtActualStartDate;
  }

  /**
   * 
   * @param dtStartDate
   */
  public void setActualStartDate(Date dtStartDate) {
    this.dtActualStartDate = dtStartDate;
  }

  /**
   * 
   * @return TaskDependencyData as ViewCompListData
   */
  public ViewCompListData getTaskDependencyData() {
    return taskDependencyData;
  }

  /**
   * 
   * @param inputDependency
   */
  public void setTaskDependencyData(ViewCompListData inputDependency) {
    this.taskDependencyData = inputDependency;
  }

  /**
   * 
   * @return the notes associated with task
   */
  public String getNotes() {
    return strNotes;
  }

  /**
   * 
   * @param strInputNotes
   */
  public void setNotes(String strInputNotes) {
    this.strNotes = strInputNotes;
  }

  /**
   * 
   * @return the current role ID
   */
  public int getCurrentRoleId() {
    return iCurrentRoleID;
  }

  /**
   * 
   * @param iRoleId
   */
  public void setCurrentRoleId(int iRoleId) {
    this.iCurrentRoleID = iRoleId;
  }

  /**
   * 
   * @return the UserId associated with current role
   */
  public int getCurrentUserId() {
    return iCurrentUserID;
  }

  /**
   * 
   * @param iInputUserId
   */
  public void setCurrentUserId(int iInputUserId) {
    this.iCurrentUserID = iInputUserId;
  }

  /**
   * 
   * @return the Schedule Id associated with current task
   */
  public int getScheduleId() {
    return iScheduleInstanceId;
  }

  /**
   * 
   * @param iScheduleId
   */
  public void setScheduleId(int iScheduleId) {
    // Writes iScheduleInstanceId; getScheduleId reads that same field.
    iScheduleInstanceId = iScheduleId;
  }

  /**
   * 
   * @return the Schedule name associated with current task
   */
  public String getScheduleName() {
    return scheduleName;
  }

  /**
   * 
   * @param scheduleName
   */
  public void setScheduleName(String scheduleName) {
    this.scheduleName = scheduleName;
  }

  /**
   * 
   * @return Schedule zero
   */
  public Date getScheduleStartDate() {
    return dScheduleStartDate;
  }

  /**
   * 
   * @param scheduleStartDate
   */
  public void setScheduleStartDate(Date scheduleStartDate) {
    this.dScheduleStartDate = scheduleStartDate;
  }

  /**
   * 
   * @return XML
   */
  public String getXML() {
    return strXML;
  }

  /**
   * 
   * @param strInputXML
   */
  public void setXML(String strInputXML) {
    this.strXML = strInputXML;
  }

  /***
   * For MFM Function
   */
  public String getStatusDate() {
    return strStatusDate;
  }

  /***
   * For MFM set status Date
   * 
   * @param strTempStatusDate
   */
  public void setStatusDate(String strTempStatusDate) {
    strStatusDate = strTempStatusDate;
  }

  /***
   * Get the Escalation Level
   */
  public int getEscalationLevel() {
    return iEscalationLevel;
  }

  /***
   * Sets the EscalationLevel
   * 
   * @param iInputEscalationLevel
   */
  public void setEscalationLevel(int iInputEscalationLevel) {
    this.iEscalationLevel = iInputEscalationLevel;
  }

  /***
   * Returns the escalation Time
   */
  public Date getEscalationTime() {
    return dtEscalationTime;
  }

  /***
   * Sets the Escalation Time
   * 
   * @param strTempEscalationTime
   */
  public void setEscalationTime(Date strTempEscalationTime) {
    dtEscalationTime = strTempEscalationTime;
  }

  /***
   * Return the Escalation Rule
   */
  public long getEscalationRule() {
    return lEscalationRule;
  }

  /***
   * Sets the Escalation Rule
   * 
   * @param iInputEscalationRule
   */
  public void setEscalationRule(long iInputEscalationRule) {
    this.lEscalationRule = iInputEscalationRule;
  }

  /***
   * Used for Formatting a date string
   * 
   * @param strDate
   */
  public final String getFormattedDate(String strDate) throws VermilionFatalException {
    // Parses strDate and formats it again with the same yyyyMMddHHmmss pattern. Well-formed input
    // comes back unchanged. Because SimpleDateFormat is lenient by default, out-of-range fields
    // roll over (month 13 becomes January of the next year) instead of failing. DateFormat.parse
    // also ignores trailing characters after a valid prefix, so those are dropped from the result.
    try {
      String strFormattedDate = "";
      // Null input yields an empty string rather than null.
      if (strDate != null) {
        // A new formatter is built on every call; SimpleDateFormat is not thread-safe, so a shared
        // instance could not be used across threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = formatter.parse(strDate);
        strFormattedDate = formatter.format(date);
      }
      return strFormattedDate;
    }
    catch (Exception pe) {
      // Any failure, such as ParseException on unparseable text, is rethrown as
      // VermilionFatalException with code 10 and the cause's message appended.
      throw new VermilionFatalException("Error in setFormattedLogDate() of DSStatusData. Error Message : "
          + pe.getMessage(), 10);
    }
  }

  /**
   * Returns strActualStartDate, which only setFormatActStartDate writes.
   */
  public String getFormatActStartDate() {
    return strActualStartDate;
  }

  /**
   * Sets the format date of Actual Start Date
   * 
   * @param strDate
   */
  public void setFormatActStartDate(String strDate) throws VermilionFatalException {
    // The assignment runs only after getFormattedDate returns, so when it throws, the field keeps
    // its previous value.
    this.strActualStartDate = getFormattedDate(strDate);
  }

  /**
   * Sets the format date of Expected End Date
   * 
   * @param strDate
   */
  public void setFormatExpEndDate(String strDate) throws VermilionFatalException {
    // Same rule: an unparseable strDate throws and leaves strExpEndDate unchanged.
    this.strExpEndDate = getFormattedDate(strDate);
  }

  /**
   * Gets The formatted Expected EndDate
   */
  public String getFormatExpEndDate() {
    return strExpEndDate;
  }

  /**
   * Sets the formatted Expected Start Date
   * 
   * @param strDate
   */
  public void setFormatExpStartDate(String strDate) throws VermilionFatalException {
    // Same rule: a failed parse leaves strExpStartDate unchanged.
    this.strExpStartDate = getFormattedDate(strDate);
  }

  /**
   * Gets the formatted Expected Start Date
   */
  public String getFormatExpStartDate() {
    return strExpStartDate;
  }

  /**
   * Gets the reference id used for communicating between screens
   */
  public int getReferenceID() {
    return iReferenceID;
  }

  /**
   * Sets the ID for communication between screens
   * 
   * @param iTmpRefID
   */
  public void setReferenceID(int iTmpRefID) {
    iReferenceID = iTmpRefID;
  }

  /**
   * Gets the schedule status
   */
  public int getScheduleStatus() {
    return scheduleStatus;
  }

  /**
   * Sets the schedule status
   * 
   * @param scheduleStatus
   */
  public void setScheduleStatus(int scheduleStatus) {
    this.scheduleStatus = scheduleStatus;
  }

  public int getScheduleOwnerRoleID() {
    return iScheduleOwnerRoleID;
  }

  /**
   * @param scheduleOwnerRoleID
   */
  public void setScheduleOwnerRoleID(int scheduleOwnerRoleID) {
    iScheduleOwnerRoleID = scheduleOwnerRoleID;
  }

  public String getExpEndDateFmtd() {
    return sExpEndDateFmtd;
  }

  /**
   * @param expEndDateFmtd
   */
  public void setExpEndDateFmtd(String expEndDateFmtd) {
    // Stored verbatim with no parsing; contrast setFormatExpEndDate, which normalises its input.
    sExpEndDateFmtd = expEndDateFmtd;
  }

  public String getExpStartDateFmtd() {
    return sExpStartDateFmtd;
  }

  /**
   * @param expStartDateFmtd
   */
  public void setExpStartDateFmtd(String expStartDateFmtd) {
    sExpStartDateFmtd = expStartDateFmtd;
  }

  public String getActStartDateFmtd() {
    return sActStartDateFmtd;
  }

  /**
   * @param actStartDateFmtd
   */
  public void setActStartDateFmtd(String actStartDateFmtd) {
    sActStartDateFmtd = actStartDateFmtd;
  }

  public String getLastUpdateDateFmtd() {
    return sLastUpdateDateFmtd;
  }

  /**
   * @param lastUpdateDateFmtd
   */
  public void setLastUpdateDateFmtd(String lastUpdateDateFmtd) {
    sLastUpdateDateFmtd = lastUpdateDateFmtd;
  }

  /**
   * Returns the maximum of the dependency start dates as a Date
   *
   * @return Date
   */
  public Date getLatestDependencyStartDate() {
    // iterate thru the parents
    TaskDependencyData taskDepData = null;
    // Stays null when no entry is a parent, so an empty list or a list of only children returns
    // null.
    Date latest = null;
    // Throws NullPointerException if setTaskDependencyData was never called. Every item is cast to
    // TaskDependencyData, so any other type throws ClassCastException.
    for (int iDepCnt = 0; iDepCnt < taskDependencyData.getSize(); iDepCnt++) {
      taskDepData = (TaskDependencyData) taskDependencyData.getCompAt(iDepCnt);
      if (taskDepData.getIsParent()) {
        // Strict after() keeps the first of several equal dates. Example: parents starting on days
        // 3 and 5 and a child on day 1 give day 5, because the child is skipped.
        if (latest == null || taskDepData.getExpectedStartDate().after(latest)) {
          latest = taskDepData.getExpectedStartDate();
        }
      }
    }
    return latest;
  }

  /**
   * Returns the maximum of the dependency end dates as a Date
   *
   * @return Date
   */
  public Date getLatestDependencyEndDate() {
    // iterate thru the parents
    TaskDependencyData taskDepData = null;
    Date latest = null;
    for (int iDepCnt = 0; iDepCnt < taskDependencyData.getSize(); iDepCnt++) {
      taskDepData = (TaskDependencyData) taskDependencyData.getCompAt(iDepCnt);
      if (taskDepData.getIsParent()) {
        // Same maximum scan as above, but over the parents' expected end dates.
        if (latest == null || taskDepData.getExpectedEndDate().after(latest)) {
          latest = taskDepData.getExpectedEndDate();
        }
      }
    }
    return latest;
  }

  /**
   * Returns the minimum of the dependent start dates as a Date
   *
   * @return Date
   */
  public Date getEarliestDependentStartDate() {
    // iterate thru the children
    TaskDependencyData taskDepData = null;
    Date earliest = null;
    for (int iDepCnt = 0; iDepCnt < taskDependencyData.getSize(); iDepCnt++) {
      taskDepData = (TaskDependencyData) taskDependencyData.getCompAt(iDepCnt);
      // Child entries are those whose isParent flag is false, which is also the default for a new
      // TaskDependencyData.
      if (!taskDepData.getIsParent()) {
        // Strict before() keeps the earliest date. Example: children starting on days 4 and 2 and
        // a parent on day 1 give day 2.
        if (earliest == null || taskDepData.getExpectedStartDate().before(earliest)) {
          earliest = taskDepData.getExpectedStartDate();
        }
      }
    }
    return earliest;
  }

  /**
   * Returns the minimum of the dependent end dates as a Date
   *
   * @return Date
   */
  public Date getEarliestDependentEndDate() {
    // iterate thru the children
    TaskDependencyData taskDepData = null;
    Date earliest = null;
    for (int iDepCnt = 0; iDepCnt < taskDependencyData.getSize(); iDepCnt++) {
      taskDepData = (TaskDependencyData) taskDependencyData.getCompAt(iDepCnt);
      if (!taskDepData.getIsParent()) {
        // Same minimum scan over the children's expected end dates; it returns null when there are
        // no children.
        if (earliest == null || taskDepData.getExpectedEndDate().before(earliest)) {
          earliest = taskDepData.getExpectedEndDate();
        }
      }
    }
    return earliest;
  }

  /**
   * Reports whether any child entry has the given task type; parents with that type do not count.
   * The loop stops at the first match, an empty list gives false, and a null taskDependencyData
   * throws NullPointerException.
   */
  public boolean dependentTaskExists(int taskType) {
    // iterate thru the children
    TaskDependencyData taskDepData = null;
    boolean dependentExists = false;
    for (int iDepCnt = 0; iDepCnt < taskDependencyData.getSize(); iDepCnt++) {
      taskDepData = (TaskDependencyData) taskDependencyData.getCompAt(iDepCnt);
      if (!taskDepData.getIsParent()) {
        if (taskDepData.getTaskType() == taskType) {
          dependentExists = true;
          break;
        }
      }
    }
    return dependentExists;
  }

  /**
   * Returns if it is immediate flag
   *
   * 
   * @return int
   */
  public int getImmediateFlag() {
    return iImmediateFlag;
  }

  /**
   * Sets iImmediateFlag
   *
   * 
   * @param immediateFlag
   */
  public void setImmediateFlag(int immediateFlag) {
    iImmediateFlag = immediateFlag;
  }

  /**
   * Gets the parent task name
   *
   * @return String
   */
  public String getParentTask() {
    return strParentTask;
  }

  /**
   * Sets the parent task name
   *
   * @param strParentTask
   */
  public void setParentTask(String strParentTask) {
    this.strParentTask = strParentTask;
  }

  /**
   * Gets the child task name
   *
   * @return String
   */
  public String getChildTask() {
    return strChildTask;
  }

  /**
   * Sets the child task name
   *
   * @param strChildTask
   */
  public void setChildTask(String strChildTask) {
    this.strChildTask = strChildTask;
  }

  /**
   * Gets proceedSortValue
   *
   * 
   * @return int
   */
  public int getProceedSortValue() {
    return proceedSortValue;
  }

  /**
   * Sets proceedSortValue
   *
   * 
   * @param proceedSortValue
   */
  public void setProceedSortValue(int proceedSortValue) {
    this.proceedSortValue = proceedSortValue;
  }

  /**
   * This function is for auto task
   */
  public int getIsAuto() {
    return iIsAuto;
  }

  /**
   * This function is for auto task
   * 
   * @param iIsAuto
   */
  public void setIsAuto(int iIsAuto) {
    this.iIsAuto = iIsAuto;
  }

  /**
   * Gets taskOrder
   *
   * 
   * @return int
   */
  public int getTaskOrder() {
    return taskOrder;
  }

  /**
   * Sets taskOrder
   *
   * 
   * @param taskOrder
   */
  public void setTaskOrder(int taskOrder) {
    this.taskOrder = taskOrder;
  }

  /**
   * Returns reasonCode
   */
  public String getReasonCode() {
    return strReasonCode;
  }

  /**
   * Sets reasonCode; null is stored as an empty string
   * 
   * @param reasonCode
   */
  public void setReasonCode(String reasonCode) {
    this.strReasonCode = (reasonCode == null) ? "" : reasonCode;
  }
  
  /**
   * Joins type, description, role id, schedule date, action and escalation rule, each followed by
   * '|'. Tasks with equal keys are treated as one group. Null strings appear as the text "null".
   * Example: type 4, description Review, role 7, scheduleDate S1, action Approve, rule 2 gives
   * "4|Review|7|S1|Approve|2|".
   */
  public String getTaskGroupingKey(boolean includeUserId) {
    StringBuilder keyBuf = new StringBuilder(128);
    keyBuf.append(getTaskType()).append('|');
    keyBuf.append(getTaskDescription()).append('|');
    keyBuf.append(getCurrentRoleId()).append('|');
    keyBuf.append(getScheduleDate()).append('|');
    keyBuf.append(getAction()).append('|');
    keyBuf.append(getEscalationRule()).append('|');
    // With includeUserId, another '|' and the user id are appended after the trailing separator,
    // so user 9 gives "4|Review|7|S1|Approve|2||9". Without it, nothing more is added.
    keyBuf.append(includeUserId ? "|" + getCurrentUserId() : "");
    
    return keyBuf.toString();
  }
  
  public void addGroupTaskId(int taskId) {
    // The set is created lazily on first add. Because it is a TreeSet, ids stay in ascending order
    // and adding an id twice has no effect.
    if (groupTaskIds == null) groupTaskIds = new TreeSet<Integer>();
    groupTaskIds.add(taskId);
  }
  
  public void setGroupTaskIds(Collection<Integer> groupTaskIds) {
    // Copies into a new TreeSet, so later changes to the argument do not reach this object;
    // duplicates collapse, and a null collection throws NullPointerException.
    this.groupTaskIds = new TreeSet<Integer>(groupTaskIds);
  }
  
  /**
   * Returns the group ids in ascending order, separated by ", ". When includeThisTask is false,
   * the id equal to getCompId() is skipped. Example: ids {12, 5, 9} with getCompId() 9 and
   * includeThisTask false give "5, 12". The result is empty when no ids were added, or when the
   * only id is this task and it is excluded.
   */
  public String getGroupTaskIdsString(boolean includeThisTask) {
    String retVal = "";
    if (groupTaskIds != null && groupTaskIds.size() > 0) {
      StringBuilder groupTaskIdBuf = new StringBuilder("");
      for (int taskId : groupTaskIds) {
        if (!includeThisTask && (taskId == this.getCompId())) {
          continue;
        }
        
        // The separator is added only before the second and later ids, so the text never starts or
        // ends with a comma.
        if (groupTaskIdBuf.length() > 0) groupTaskIdBuf.append(", ");
        groupTaskIdBuf.append(taskId);
      }
      retVal = groupTaskIdBuf.toString();
    }
    
    return retVal;
  }

  /**
   * Caller-supplied snapshot of the status description; nothing here copies strTaskStatusDesc into
   * it.
   */
  public void setPrevTaskStatusDesc(String strPrevTaskStatusDesc) {
    this.strPrevTaskStatusDesc = strPrevTaskStatusDesc;
  }

  public String getPrevTaskStatusDesc() {
    return strPrevTaskStatusDesc;
  }

  /**
   * @param scheduleDate
   *          the scheduleDate to set
   */
  public void setScheduleDate(String scheduleDate) {
    // Changing this value changes getTaskGroupingKey for the task.
    this.scheduleDate = scheduleDate;
  }

  /**
   * @return the scheduleDate
   */
  public String getScheduleDate() {
    return scheduleDate;
  }

  public void setNextCheckTime(Date date) {
    this.dtNextCheckTime = date;
  }

  public Date getNextCheckTime() {
    return dtNextCheckTime;
  }
  
  /**
   * Accepts null, which puts the field back to its initial state.
   */
  public void setWaitForTypeCd(String waitForType) {
    this.waitForTypeCd = waitForType;
  }

  public String getWaitForTypeCd() {
    return waitForTypeCd;
  }
  
  public void setActionClass(String strActionClass) {
    this.strActionClass = strActionClass;
  }
  
  public String getActionClass() {
    return strActionClass;
  }
  
  public void setOutputFormatCode(String outputFormatCode) {
    this.outputFormatCode = outputFormatCode;
  }
  
  public String getOutputFormatCode() {
    return outputFormatCode;
  }
  
  public long getEscalationRules() {
    return escalationRules;
  }
  
  /**
   * Independent of setEscalationRule; the two longs are never synchronised.
   */
  public void setEscalationRules(long escalationRules) {
    this.escalationRules = escalationRules;
  }
  
  public boolean isAutoNotification() {
    return autoNotification;
  }
  
  public void setAutoNotification(boolean autoNotification) {
    this.autoNotification = autoNotification;
  }
  
  public boolean isMISEventActivity() {
    return this.misEventActivity;
  }
  
  public void setMISEventActivity(boolean misEventActivity) {
    this.misEventActivity = misEventActivity;
  }

  public int getMISEventId() {
    return iMISEventId;
  }

  public void setMISEventId(int misEventId) {
    iMISEventId = misEventId;
  }

  /**
   * Returns the live list, so changes made by the caller change this object's contents.
   */
  public List<TaskEntityDTO> getTaskEntityList() {
    return taskEntityList;
  }

  public void setTaskEntityList(List<TaskEntityDTO> taskEntityList) {
    // Keeps the caller's list reference without copying; passing null makes the getter return
    // null.
    this.taskEntityList = taskEntityList;
  }

	/**
	 * Returns the live list that setEntityFieldValues installed, or the initial empty list.
	 */
	public List<EntityFieldData> getEntityFieldValues() {
		return entityFieldValues;
	}
	
	public void setEntityFieldValues(List<EntityFieldData> entityFieldValues) {
		this.entityFieldValues = entityFieldValues;
	}
	
	/**
	 * A separate string form that is not derived from or kept in step with entityFieldValues.
	 */
	public String getEntityFieldValuesString() {
		return entityFieldValuesString;
	}
	
	public void setEntityFieldValuesString(String entityFieldValuesString) {
		this.entityFieldValuesString = entityFieldValuesString;
	}
	
} // end class TaskData
