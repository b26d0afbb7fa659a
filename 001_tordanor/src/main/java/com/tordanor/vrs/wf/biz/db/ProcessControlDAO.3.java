package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.ViewTaskListData;
import com.tordanor.vrs.wf.util.WFUtility;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessControlDAO extends WfTasksHelperDAO
{
  private static Log logManager = LogFactory.getLog(ProcessControlDAO.class);

  private SimpleDateFormat formatterStdSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private SimpleDateFormat formatterLong = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
  private SimpleDateFormat formatterShort = new SimpleDateFormat("dd MMM yyyy");


  private int addUserFilterForObligations(int tid, StringBuilder queryBuffer, String statusList)
    {
    int userIdBindVarCount = 0;
    queryBuffer.append("AND SO.OBLIGATION_ID IN ( ");
    queryBuffer.append("SELECT SO2.OBLIGATION_ID ");
    queryBuffer.append("FROM   TBL_WF_SCHEDULE_OBLIGATION SO2, TBL_WF_OBLIGATION OB2, TBL_USER_ROLE UR2, TBL_WF_SCHEDULE S2, TBL_WF_SCHEDULE_PERMISSION SP ");
    queryBuffer.append("WHERE  SO2.SCHEDULE_ID = S2.SCHEDULE_ID ");
    queryBuffer.append("AND    S2.SCHEDULE_STATUS_CD IN (" + statusList + ")  ");
    queryBuffer.append("AND    S2.TID = " + tid + " ");
    queryBuffer.append("AND    SO2.TID = " + tid + " ");
    queryBuffer.append("AND    OB2.TID = " + tid + " ");
    queryBuffer.append("AND    UR2.TID = " + tid + " ");
    queryBuffer.append("AND    OB2.OBLIGATION_ID = SO2.OBLIGATION_ID ");
    queryBuffer.append("AND    SP.SCHEDULE_ID = SO2.SCHEDULE_ID ");
    queryBuffer.append("AND    OB2.OBLIGATION_ID = SO2.OBLIGATION_ID ");
    queryBuffer.append("AND    SP.ROLE_ID = UR2.ROLE_ID ");
    queryBuffer.append("AND    UR2.USER_ID = ? ");
    userIdBindVarCount++;

    queryBuffer.append(") ");

    return userIdBindVarCount;
    }

  private void addProfileFilterForSchedulesPt1(int tid, int userId, StringBuilder queryBuffer, String profile, String statusList)
    {
    int userIdBindVarCount = 0;
    queryBuffer.append(",(");

    if ("manager".equals(profile) || "analyst".equals(profile))
      {
      // schedule-level
      queryBuffer.append("SELECT S1.SCHEDULE_ID ");
      queryBuffer.append("FROM   TBL_USER_ROLE UR1, TBL_WF_SCHEDULE S1 ");

      if ("analyst".equals(profile))
        queryBuffer.append(", TBL_WF_TASKS T1 ");

      queryBuffer.append("WHERE  UR1.ROLE_ID = S1.SCHEDULE_OWNER_ROLE_ID ");
      queryBuffer.append("AND    S1.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
      queryBuffer.append("AND    S1.TID = " + tid + " ");
      queryBuffer.append("AND    UR1.TID = " + tid + " ");
      queryBuffer.append("AND    UR1.USER_ID = " + userId + " ");

      if ("analyst".equals(profile))
        {
        queryBuffer.append("AND    T1.SCHEDULE_ID = S1.SCHEDULE_ID ");
        queryBuffer.append("AND    T1.TID = " + tid + " ");
        queryBuffer.append("AND    T1.ESCALATION_LEVEL >= 4 ");
        }

      userIdBindVarCount++;
      }

    // schedules with obligations owned by one of the user's roles;
    // for the analyst profile only those with tasks at escalation level >= 3
    if ("manager".equals(profile) || "enduser".equals(profile) || "analyst".equals(profile))
      {
      if (userIdBindVarCount > 0)
        queryBuffer.append("UNION ");

      // obligation-level //
      queryBuffer.append("SELECT S2.SCHEDULE_ID ");
      queryBuffer.append("FROM   TBL_WF_SCHEDULE_OBLIGATION SO2, TBL_WF_OBLIGATION OB2, TBL_USER_ROLE UR2, TBL_WF_SCHEDULE S2 ");

      if ("analyst".equals(profile))
        queryBuffer.append(", TBL_WF_TASKS T2 ");

      queryBuffer.append("WHERE  SO2.SCHEDULE_ID = S2.SCHEDULE_ID ");
      queryBuffer.append("AND    S2.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
      queryBuffer.append("AND    S2.TID = " + tid + " ");
      queryBuffer.append("AND    SO2.TID = " + tid + " ");
      queryBuffer.append("AND    OB2.TID = " + tid + " ");
      queryBuffer.append("AND    UR2.TID = " + tid + " ");
      queryBuffer.append("AND    OB2.OBLIGATION_ID = SO2.OBLIGATION_ID ");

      queryBuffer.append("AND    UR2.ROLE_ID = OB2.PRODUCTION_OWNER_ROLE_ID ");

      queryBuffer.append("AND    UR2.USER_ID = " + userId + " ");

      if ("analyst".equals(profile))
        {
        queryBuffer.append("AND    T2.SCHEDULE_ID = S2.SCHEDULE_ID ");
        queryBuffer.append("AND    T2.TID = " + tid + " ");
        queryBuffer.append("AND    T2.ESCALATION_LEVEL >= 3 ");
        }

      userIdBindVarCount++;

      }

    // task-level: unclaimed tasks of the user's roles (for the analyst profile also
    // tasks escalated to level >= 2), plus tasks currently assigned to the user
    if ("manager".equals(profile) || "enduser".equals(profile) || "analyst".equals(profile))
      {
      // user marker or NULL user marker

      if (userIdBindVarCount > 0)
        queryBuffer.append("UNION ");

      queryBuffer.append("SELECT S3.SCHEDULE_ID ");
      queryBuffer.append("FROM   TBL_WF_TASKS T3, TBL_USER_ROLE UR3, TBL_WF_SCHEDULE S3 ");

      queryBuffer.append("WHERE  T3.SCHEDULE_ID = S3.SCHEDULE_ID ");
      queryBuffer.append("AND    S3.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
      queryBuffer.append("AND    S3.TID = " + tid + " ");
      queryBuffer.append("AND    T3.TID = " + tid + " ");
      queryBuffer.append("AND    UR3.TID = " + tid + " ");
      if ("analyst".equals(profile))
        queryBuffer.append("AND (T3.ESCALATION_LEVEL >= 2 OR T3.CURRENT_USER_ID IS NULL) ");
      else
        queryBuffer.append("AND T3.CURRENT_USER_ID IS NULL ");

      queryBuffer.append("AND    UR3.ROLE_ID = T3.CURRENT_ROLE_ID ");
      queryBuffer.append("AND    UR3.USER_ID = " + userId + " ");

      userIdBindVarCount++;

      queryBuffer.append("UNION ");

      queryBuffer.append("SELECT S4.SCHEDULE_ID ");
      queryBuffer.append("FROM   TBL_WF_TASKS T4, TBL_WF_SCHEDULE S4 ");

      queryBuffer.append("WHERE  T4.SCHEDULE_ID = S4.SCHEDULE_ID ");
      queryBuffer.append("AND    S4.SCHEDULE_STATUS_CD IN ("+statusList+") ");
      queryBuffer.append("AND    S4.TID = " + tid + " ");
      queryBuffer.append("AND    T4.TID = " + tid + " ");
      queryBuffer.append("AND    T4.CURRENT_USER_ID = " + userId + " ");

      userIdBindVarCount++;

      }

   queryBuffer.append(") XX ");

    }

  private TaskData processDashboardTaskListRS(int tid, ResultSet rsTasks)
    throws SQLException, VermilionFatalException, ParseException, IOException
    {
    String methodName = "processDashboardTaskListRS()";
    logManager.debug("Entering method "+methodName+".");

    LoggableStatement psUserGroupUsers = null;
    try
      {
      TaskData taskData = new TaskData();

      taskData.setCompId(rsTasks.getInt("TASK_ID"));
      taskData.setTaskGroupId(rsTasks.getInt("TASK_GROUP_ID"));
      taskData.setCurrentUserId(rsTasks.getInt("CURRENT_USER_ID"));
      taskData.setEscalationLevel(rsTasks.getInt("ESCALATION_LEVEL"));
      taskData.setEscalationTime(rsTasks.getDate("LAST_ESCALATION_TIME"));
      taskData.setEscalationRule(rsTasks.getLong("ESCALATION_RULES_NUM"));

      DateFormat dateFormatter = createDateFormatter(tid);

      taskData.setExpectedEndDate(WFUtility.readDate(rsTasks, "EXPECTED_END_DATE_DT"));
      taskData.setExpEndDateFmtd(dateFormatter.format(taskData.getExpectedEndDate()));
      taskData.setExpectedStartDate(WFUtility.readDate(rsTasks, "EXPECTED_START_DATE_DT"));
      taskData.setExpStartDateFmtd(dateFormatter.format(taskData.getExpectedStartDate()));
      taskData.setActualStartDate(WFUtility.readDate(rsTasks, "ACTUAL_START_DATE_DT"));

      if (taskData.getActualStartDate() != null)  // format date if defined; don't set string value to "null" otherwise
        taskData.setActStartDateFmtd(dateFormatter.format(taskData.getActualStartDate()));

      String lastUpdateDateDt = emptyStringToNull(rsTasks.getString("UPT_DT"));
      try { lastUpdateDateDt = formatterLong.format(formatterStdSQL.parse(lastUpdateDateDt)); }
      catch(ParseException pe) { /* ignore; same format then */ }
      taskData.setLastUpdateDateFmtd(lastUpdateDateDt);
      taskData.setNotes(emptyStringToNull(rsTasks.getString("NOTES_TX")));
      taskData.setReasonCode(rsTasks.getString("TASK_REASON_CD"));
      taskData.setReferenceID(rsTasks.getInt("REF_ID"));
      taskData.setCurrentRoleId(rsTasks.getInt("CURRENT_ROLE_ID"));
      taskData.setRoleName(emptyStringToNull(rsTasks.getString("ROLE_NM")));
      taskData.setRoleType(rsTasks.getInt("ROLE_TYPE_FG"));

      if (taskData.getRoleType() != CommonConstants.ROLE_TYPE_SYSTEM)
        {
        if (psUserGroupUsers == null)
          psUserGroupUsers = getUserGroupUserStatement(tid);

        taskData.setUserGroupUsers(getUserGroupUsers(tid, psUserGroupUsers, taskData.getCurrentRoleId()));
        } // end if, user group users list

      taskData.setScheduleId(rsTasks.getInt("SCHEDULE_ID"));
      taskData.setScheduleStatus(rsTasks.getInt("SCHEDULE_STATUS_CD"));
      taskData.setTaskDescription(emptyStringToNull(rsTasks.getString("TASK_DESCRIPTION_NM")));
      taskData.setTaskStatus(rsTasks.getInt("STATUS_CD"));
      taskData.setTaskStatusDesc(getTaskStatusDesc(tid, taskData.getTaskStatus()));
      taskData.setTaskType(rsTasks.getInt("TASK_TYPE_CD"));
      taskData.setTaskTypeDesc(getTaskTypeDesc(tid, taskData.getTaskType()));
      taskData.setWaitForTypeCd(emptyStringToNull(rsTasks.getString("WAIT_FOR_TYPE_CD")));
      taskData.setUserId(rsTasks.getInt("CURRENT_USER_ID"));
      taskData.setUserName(emptyStringToNull(rsTasks.getString("USER_NM")));
      taskData.setScheduleOwnerRoleID(rsTasks.getInt("SCHEDULE_OWNER_ROLE_ID"));

      taskData.setImmediateFlag(rsTasks.getInt("IMMEDIATE_FG"));
      taskData.setReadyFlag(rsTasks.getInt("READY_FG"));

      taskData.setTaskOrder(rsTasks.getRow());

      taskData.setTaskDependencyData(new ViewCompListData());

      logManager.debug("Exiting method "+methodName+".");
      return taskData;
      }
    finally
      {
      if (psUserGroupUsers != null)
        {
        try { psUserGroupUsers.close(); }
        catch (SQLException se) {} // ignore
        } // end if, prepared statement not null
      }
    }

  public ViewTaskListData getTasksList(int tid, int userId, ProcessControlQueryData queryData) throws VermilionNonFatalException, VermilionFatalException
    {

    String methodName = "getTasksList()";
    logManager.debug("Entering method "+methodName+".");

    // local variables
    int iTaskUrgency = -1;
    boolean bUrgencyFilter = false;
    ViewTaskListData viewTaskLD = new ViewTaskListData();
    ViewCompListData viewTaskList = new ViewCompListData();
    ResultSet rsTasks = null;
    ResultSet rsTaskEntities = null;
    ResultSet rsChildTasks = null;
    ResultSet rsParentTasks = null;

    viewTaskLD.setPage(1); // single page setting

    String statusList = queryData.getScheduleStatusList();
    statusList = (statusList!=null)?"'"+statusList.replace("'","''").replaceAll(",","','")+"'":"";

    String scheduleIdList = queryData.getScheduleIdList();
    scheduleIdList = (scheduleIdList!=null && !scheduleIdList.equals(""))?"'"+scheduleIdList.replace("'","''").replaceAll(",","','")+"'":"";

    String tasksInclList = queryData.getTasksIncluded();
    tasksInclList = (tasksInclList!=null && !tasksInclList.equals(""))?tasksInclList.replace("'","''").replaceAll(",","','"):"";

    String tasksInclDetailList = queryData.getTasksIncludedDetail();
    tasksInclDetailList = (tasksInclDetailList!=null && !tasksInclDetailList.equals(""))?"'"+tasksInclDetailList.replace("'","''").replaceAll(",","','")+"'":"";

    String taskUrgency = queryData.getTasksUrgency();
    taskUrgency = (taskUrgency!=null && !taskUrgency.equals(""))?taskUrgency.replaceAll(",","','"):"";
    if (taskUrgency != null)
      {
      iTaskUrgency = evalTaskUrgency(taskUrgency);
      if (iTaskUrgency >= 0)
        bUrgencyFilter = true;
      } // end if, task urgency is supplied

    boolean bDisplayTasksFound = false;
    ArrayList<ViewCompData> displayTaskCollection = new ArrayList<ViewCompData>();
    HashMap<Integer,ViewCompData> outputTasksHM = new HashMap<Integer,ViewCompData>();
    try
      {
      rsTasks = getDashboardTaskList(tid, 1, queryData);

      while (rsTasks.next())
        {

        TaskData taskData = processDashboardTaskListRS(tid, rsTasks);
        Integer taskId = taskData.getCompId();

        // exclude tasks with status 5 and tasks already collected, as well as tasks that do not meet the urgency filter
        if (taskData.getTaskStatus() != 5 && !outputTasksHM.containsKey(taskId) && (!bUrgencyFilter || isUrgentTask(iTaskUrgency, taskData)))
          {

          // next level of task group duplicates filtration
          if (queryData.getHideTaskGroupDuplicates() && taskData.getTaskGroupId() > 0)
            {
            TaskData groupTask = null;

            for (ViewCompData viewCompData : outputTasksHM.values()) // linear search; no reverse mapping
              {
              TaskData tmpTask = (TaskData)viewCompData;

              if (tmpTask.getTaskGroupId() == taskData.getTaskGroupId())
                {
                groupTask = tmpTask;
                break;  // only ONE member of a task group is displayed; get out of the loop
                } // end if, task from same task group
              } // end for, all tasks allowed for display

            if (groupTask == null)
              {
              bDisplayTasksFound = true;
              // new member of task group, not present in the outputTasksHM
              taskData.setGroupTaskIds(getGroupTaskIds(tid, taskData.getTaskGroupId()));
              outputTasksHM.put(taskId, taskData);
              }
            else if (taskData.getExpectedEndDate().before(groupTask.getExpectedEndDate()) || (taskData.getExpectedEndDate().equals(groupTask.getExpectedEndDate()) && taskData.getCompId() < groupTask.getCompId()))
              {
              // current task ends earlier (or has a lower id on the same end date); it replaces the group's task
              outputTasksHM.remove(Integer.valueOf(groupTask.getCompId()));
              taskData.setGroupTaskIds(getGroupTaskIds(tid, taskData.getTaskGroupId()));
              outputTasksHM.put(taskId, taskData);
              } // end else if, replace the group's task with the current task
            } // end if, task group duplicates should be hidden
          else
            { // task group id == 0 or duplicates not hidden
            bDisplayTasksFound = true;
            // display all tasks found

            if (taskData.getTaskGroupId() > 0)
              taskData.setGroupTaskIds(getGroupTaskIds(tid, taskData.getTaskGroupId()));

            outputTasksHM.put(taskId, taskData);
            } // end else, show all tasks

          } // end if, task passes the filters
        } // end while (getting details)

      Statement stmtTasks = rsTasks.getStatement();
      rsTasks.close();
      
      if(stmtTasks != null)
        stmtTasks.close();
        
      stmtTasks = null;
      rsTasks = null;

      // skip further processing when no dashboard tasks were found
      if (bDisplayTasksFound)
      {
      // fill in entities for every task in the collection
      rsTaskEntities = getDashboardTaskList(tid, 4, queryData);
      updateTasksCollectionWithEntities(tid, outputTasksHM, rsTaskEntities, userId);

      // add ancestor tasks to the collection
      rsParentTasks = getDashboardTaskList(tid, 2, queryData);
      outputTasksHM = updateTasksCollectionWithDummyAncestors(tid, outputTasksHM, rsParentTasks);

      // add descendant tasks to the collection
      rsChildTasks = getDashboardTaskList(tid, 3, queryData);
      outputTasksHM = updateTasksCollectionWithDummyDescendants(tid, outputTasksHM, rsChildTasks);

      // convert HashMap to ArrayList for output
      displayTaskCollection.addAll(outputTasksHM.values());

      // assign boolean value depends on presence of any records
      viewTaskLD.setHasMore(1);
      } // end if, tasks are found
      else
        viewTaskLD.setHasMore(-1);

      viewTaskList.setComponents(displayTaskCollection);

      viewTaskLD.setCompListData(viewTaskList); // add a reference to prepared list
      }
    catch (SQLException e)
      {
      logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in "+methodName+". ERROR: "+e.getMessage()+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode(), e);
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQLException in "+methodName+". ERROR: "+e.getMessage()+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode(), 10);
      }
    catch(Exception exception)
      {
      String errText = VRMUtility.getTenancyPrefix(tid)+"[getTasksList] Problem in TasksListDAO. ERROR: " + exception.toString();
      logManager.error(errText, exception);
      exception.printStackTrace();
      throw new VermilionFatalException(errText, 10);
      }
    finally
      {
      if (rsTasks != null)
        try
          {
          Statement stmtTasks =null;
          if(rsTasks.getStatement() != null)
            stmtTasks = rsTasks.getStatement();
          rsTasks.close();
          if(stmtTasks !=null)
            stmtTasks.close();
          rsTasks = null;
          }
        catch (SQLException sqle)
          { }

      if (rsTaskEntities != null)
        try
          {
          Statement stmtTasks =null;
          if(rsTaskEntities.getStatement() != null)
            stmtTasks = rsTaskEntities.getStatement();
          rsTaskEntities.close();
          if(stmtTasks !=null)
            stmtTasks.close();
          rsTaskEntities = null;
          }
        catch (SQLException sqle)
          { }

      if (rsParentTasks != null)
        try
          {
          Statement stmtTasks =null;
          if(rsParentTasks.getStatement() != null)
            stmtTasks = rsParentTasks.getStatement();
          rsParentTasks.close();
          if(stmtTasks !=null)
            stmtTasks.close();
          rsParentTasks = null;
          }
        catch (SQLException sqle)
          { }

      if (rsChildTasks != null)
        try
          {
          Statement stmtTasks =null;
          if(rsChildTasks.getStatement() != null)
            stmtTasks = rsChildTasks.getStatement();
          rsChildTasks.close();
          if(stmtTasks !=null)
            stmtTasks.close();
          rsChildTasks = null;
          }
        catch (SQLException sqle)
          { }

      }

    logManager.debug("Exiting method "+methodName+".");
    return viewTaskLD;
    }

  private boolean isUrgentTask(int urgencyLevel, TaskData taskData) throws ParseException, SQLException
    {
    boolean retVal = false;
    // local variables
    int iStatusCode = taskData.getTaskStatus();
    String strEndDate = taskData.getExpEndDateFmtd();
    boolean bImmediate = VRMUtility.convertToBoolean(Integer.toString(taskData.getImmediateFlag())) || VRMUtility.convertToBoolean(Integer.toString(taskData.getReadyFlag()));
    boolean bRunningSchedule = (taskData.getScheduleStatus() == 2);

    // tasks not in status 2 or 3 are bucketed by their expected end date
    if (iStatusCode != 2 && iStatusCode != 3)
      {
      Calendar calToday = Calendar.getInstance();
      calToday.setTime(new java.util.Date());
      calToday.set(Calendar.HOUR_OF_DAY, 0);
      calToday.set(Calendar.MINUTE, 0);
      calToday.set(Calendar.SECOND, 0);
      calToday.set(Calendar.MILLISECOND, 0);

      Calendar calExpectedBy = Calendar.getInstance();
      calExpectedBy.setTime(formatterShort.parse(strEndDate));
      calExpectedBy.set(Calendar.HOUR_OF_DAY, 0);
      calExpectedBy.set(Calendar.MINUTE, 0);
      calExpectedBy.set(Calendar.SECOND, 0);
      calExpectedBy.set(Calendar.MILLISECOND, 0);

      if (calToday.before(calExpectedBy)) // today < end-date
        {
        if (bImmediate && bRunningSchedule)
          {
          if (urgencyLevel == 5)
            retVal = true;
          } // end if, "ready" or "immediate" atomic tasks
        else
          {
          if (urgencyLevel == 6)
            retVal = true;
          } // end else, not-ready tasks
        } // end if, "today < end-date"
      else if (calToday.after(calExpectedBy)) // today > end-date
        {
        if (bImmediate && bRunningSchedule)
          {
          if (urgencyLevel == 2)
            retVal = true;
          } // end if, "ready" or "immediate" atomic tasks
        else
          {
          if (urgencyLevel == 1)
            retVal = true;
          } // end else
        } // end else if, "today > end-date"
      else // today == end-date
        {
        if (bImmediate && bRunningSchedule)
          {
          if (urgencyLevel == 4)
            retVal = true;
          } // end if, "ready" or "immediate" atomic tasks
        else
          {
          if (urgencyLevel == 3)
            retVal = true;
          } // end else
        } // end else
      } // end if, task not in status 2 or 3
    else
      {
      if (urgencyLevel == 0)
        retVal = true;
      } // end else

    return retVal;
    }

}
