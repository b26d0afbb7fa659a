/*
 * Loads one workflow task in full for a tenancy. It builds a single grouped SQL query, copies its
 * first row into a TaskData, and then attaches related data fetched with more queries on the same
 * connection. getFullTaskDetails drives the flow. fetchTaskQuery supplies the main query, and the
 * row fills the scalar fields. User group users, group task IDs, child and parent dependencies and
 * task entities are then looked up in turn. SQL, I/O and parse failures become fatal exceptions,
 * while a task that yields no row becomes a non-fatal one with code 8504.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.TaskDependencyData;
import com.tordanor.vrs.wf.util.WFUtility;
import com.tordanor.vrs3.wf.ejb3.dto.TaskEntityDTO;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Read-side DAO for tasks. The tenancy ID is bound to the TID column of the task, role, history,
 * schedule, dependency and common code tables, so those joins stay within one tenancy.
 */
public class TaskTableDAO extends WfTasksHelperDAO
{
	/**
	 * Constants - logManager
	 */
	private static Log logManager = LogFactory.getLog(TaskTableDAO.class);

	/**
	 * Parses the UPT_DT and NEXT_CHECK_TIME strings that the query formats on the database side; a
	 * value not in this pattern is skipped rather than failing the load. One instance is reused
	 * for every call on this DAO.
	 */
	private SimpleDateFormat formatterStdSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static final int CHILDREN_MAP = 0;

	private static final int PARENTS_MAP = 1;

	/**
	 * Lists the parents of one child task. The first two placeholders take the tenancy ID for the
	 * dependency and task tables, and the third takes the child's task ID. Each parent is joined
	 * to TBL_WF_TASKS for its type, description and expected dates, and parents with STATUS_CD 5
	 * are dropped.
	 */
	private static final String PARENT_DEPENDENCIES_QUERY = "SELECT "
			+ "DEP.PARENT_TASK_ID,TSK.TASK_TYPE_CD,TSK.TASK_DESCRIPTION_NM,  "
			+ "TSK.EXPECTED_START_DATE_DT,TSK.EXPECTED_END_DATE_DT  " 
			+ "FROM  TBL_WF_TASK_DEPENDENCY DEP, TBL_WF_TASKS  TSK "
			+ "WHERE  DEP.TID = ?  "
			+ "AND   TSK.TID = ?  "
			+ "AND   DEP.PARENT_TASK_ID = TSK.TASK_ID  "
			+ "AND CHILD_TASK_ID = ?  "
			+ "AND TSK.STATUS_CD != 5";

	/**
	 * Mirrors the parent query with the roles swapped: the third placeholder is the parent's task
	 * ID, and each returned row is one child task, again skipping children with STATUS_CD 5.
	 */
	private static final String CHILD_DEPENDENCIES_QUERY = "SELECT " 
			+ "DEP.CHILD_TASK_ID,TSK.TASK_TYPE_CD,TSK.TASK_DESCRIPTION_NM, "
			+ "TSK.EXPECTED_START_DATE_DT,TSK.EXPECTED_END_DATE_DT  " 
			+ "FROM  TBL_WF_TASK_DEPENDENCY DEP, TBL_WF_TASKS TSK  "
			+ "WHERE  DEP.TID = ?  " 
			+ "AND   TSK.TID = ?  "
			+ "AND   DEP.CHILD_TASK_ID = TSK.TASK_ID  " 
			+ "AND PARENT_TASK_ID = ?  "
			+ "AND TSK.STATUS_CD != 5";
			
	/**
	 * Constructor
	 * @param dbCon
	 */
	public TaskTableDAO(Connection dbCon)  throws VermilionFatalException
	{
		// The connection is held by the superclass as dbCon and is shared by every query here and
		// by the TaskEntityDAO created during a load.
		super(dbCon);
	}

	/**
	 * This method fetches all the Task values from database based on the primary key passed
	 * as input parameter
	 * @param tid Tenancy ID
	 * @param taskId Task ID
	 * @return TaskData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public TaskData getFullTaskDetails(int tid, int taskId) 
	throws VermilionNonFatalException, VermilionFatalException
	{		
		logManager.debug("Entering method findByPrimaryKey().");

		ResultSet rsFetchTask = null;
		LoggableStatement psFetchTask = null;
		LoggableStatement psUserGroupUsers = null;
		
		try
		{
			TaskData taskData = createTaskData(tid, taskId);

			String fetchTaskQuery = fetchTaskQuery(tid);

			psFetchTask = new LoggableStatement(tid, dbCon,fetchTaskQuery);
			// The main query has seven placeholders: the first six are the tenancy IDs for CC1,
			// CC2, T, R, H and S in that order. The loop binds positions 1 to 6 and exits with
			// iCounter at 7, which then takes the task ID.
			int iCounter = 1;
			for (iCounter = 1; iCounter < 7; iCounter++)
			{
				psFetchTask.setInt(iCounter, tid);
			}
			psFetchTask.setInt(iCounter++,taskId);

			rsFetchTask = psFetchTask.executeQuery();
			boolean bRecordFound = false;
			
			// Only the first row is read; the GROUP BY folds the task's history rows into one row
			// whose STATUS_DATE is the latest matching event.
			if(rsFetchTask.next())
			{
				taskData.setCompId(rsFetchTask.getInt("TASK_ID"));
				taskData.setTaskGroupId(rsFetchTask.getInt("TASK_GROUP_ID"));
				taskData.setScheduleId(rsFetchTask.getInt("SCHEDULE_ID"));
				taskData.setScheduleName(emptyStringToNull(rsFetchTask.getString("SCHEDULE_NAME_NM")));
				taskData.setScheduleStatus(rsFetchTask.getInt("SCHEDULE_STATUS_CD"));
				taskData.setScheduleStartDate(WFUtility.readDate(rsFetchTask, "SCHEDULE_STARTDATE_DT"));
				taskData.setTaskDescription(emptyStringToNull(rsFetchTask.getString("TASK_DESCRIPTION_NM")));
				taskData.setTaskType(rsFetchTask.getInt("TASK_TYPE_CD"));
				taskData.setUserName(emptyStringToNull(rsFetchTask.getString("USER_NM")));
				taskData.setCurrentRoleId(rsFetchTask.getInt("CURRENT_ROLE_ID"));
				taskData.setCurrentUserId(rsFetchTask.getInt("CURRENT_USER_ID"));
				taskData.setRoleName(emptyStringToNull(rsFetchTask.getString("ROLE_NM")));
				taskData.setRoleType(rsFetchTask.getInt("ROLE_TYPE_FG"));
				/* If this is a system role then don't fetch user group users */
				if (taskData.getRoleType() != CommonConstants.ROLE_TYPE_SYSTEM)
				{
					// The user group statement is prepared at most once per call, and only for a
					// non-system role; the finally block closes it along with the others.
					if (psUserGroupUsers == null)
					{
						/* Lazy instantiation */
						psUserGroupUsers = getUserGroupUserStatement(tid);
					}
					taskData.setUserGroupUsers(
							getUserGroupUsers(tid, psUserGroupUsers, taskData.getCurrentRoleId()));
				}
				taskData.setTaskStatus(rsFetchTask.getInt("STATUS_CD"));
				taskData.setTaskStatusDesc(emptyStringToNull(rsFetchTask.getString("TASK_STATUS_DESC")));
				taskData.setExpectedStartDate(WFUtility.readDate(rsFetchTask, "EXPECTED_START_DATE_DT"));
        		taskData.setExpectedEndDate(WFUtility.readDate(rsFetchTask, "EXPECTED_END_DATE_DT"));
        		taskData.setActualStartDate(WFUtility.readDate(rsFetchTask, "ACTUAL_START_DATE_DT"));
        		taskData.setNotes(emptyStringToNull(rsFetchTask.getString("NOTES_TX")));
        		taskData.setOutputFormatCode(emptyStringToNull(rsFetchTask.getString("OUTPUT_FORMAT_CD")));
        		taskData.setReasonCode(emptyStringToNull(rsFetchTask.getString("TASK_REASON_CD")));
        		taskData.setImmediateFlag(rsFetchTask.getInt("IMMEDIATE_FG"));
        		taskData.setLockCount(rsFetchTask.getInt("LOCKCOUNT"));
        		taskData.setStatusDate(emptyStringToNull(rsFetchTask.getString("STATUS_DATE")));
        		taskData.setTaskTypeDesc(emptyStringToNull(rsFetchTask.getString("TASK_TYPE_DESC")));
        		taskData.setWaitForTypeCd(emptyStringToNull(rsFetchTask.getString("WAIT_FOR_TYPE_CD")));

        		// UPT_DT and NEXT_CHECK_TIME arrive as strings formatted by the database, so they
        		// are parsed here; a ParseException leaves the field unset instead of aborting the
        		// load.
        		String lastUpdateDateDt = emptyStringToNull(rsFetchTask.getString("UPT_DT"));
        		if (lastUpdateDateDt != null)
        		{
        			try
        			{
        				taskData.setDtUptDt(formatterStdSQL.parse(lastUpdateDateDt));
        			}
        			catch (ParseException pe)
        			{
        				/* Unparseable date: leave it unset */
        			}
        		}

        		String nextCheckTime = emptyStringToNull(rsFetchTask.getString("NEXT_CHECK_TIME"));
        		if (nextCheckTime != null)
        		{
        			try
        			{
        				taskData.setNextCheckTime(formatterStdSQL.parse(nextCheckTime));
        			}
        			catch (ParseException pe)
        			{
        				/* Unparseable date: leave it unset */
        			}
        		}


        		taskData.setIsAuto(rsFetchTask.getInt("IS_AUTO"));
        		// The auto-delivery check is consulted only when the status is not 8 and the type
        		// is 15. For example, status 3 and type 15 with auto-delivery required keeps the
        		// IS_AUTO value from the action table.
        		if (taskData.getTaskStatus() == 8 ||
        				(taskData.getTaskType() == 15) &&
        				!WFUtility.isPackageAutoDeliveryRequired(tid))
        		{
        			/* Status 8 tasks, and type 15 tasks while package auto-delivery
        			 * is not required, are never flagged as auto */
        			taskData.setIsAuto(0);
        		}
        		taskData.setActionClass(emptyStringToNull(rsFetchTask.getString("ACTION_CLASS")));

        		/* If this task is part of a group then find the list of related IDs */
        		if (taskData.getTaskGroupId() > 0)
        		{
        			// Group members are fetched only for a positive group ID; a zero column, or a
        			// SQL NULL which getInt reads as 0, leaves the group list untouched.
        			taskData.setGroupTaskIds(getGroupTaskIds(tid, taskData.getTaskGroupId()));
        		}
        		// The dependency lookup that follows reads getCompId, so it relies on TASK_ID
        		// having been copied into taskData earlier in this block.
        		taskData.setEscalationRule(rsFetchTask.getLong("ESCALATION_RULES_NUM"));
        	
        		/* add the task dependency data  */
        		taskData.setTaskDependencyData(this.taskDependencyData(tid, taskData));
        		
        		taskData.setMISEventId(rsFetchTask.getInt("EVENT_ID"));
        		bRecordFound = true;
			}

			// Tasks filtered out by the joins end here too. A task with no 'Status Changed' or
			// 'Task Created' history row, or whose current role has no TBL_ROLE row, yields no row
			// because those tables are inner-joined.
			if (!bRecordFound)
			{
				/* task is not found  */
				logManager.warn(VRMUtility.getTenancyPrefix(tid)
						+ "Exception in findByCriteria() of TaskTaskDAO. ERROR: No Records Found.");

				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
						+ "Exception in findByCriteria() of TaskTaskDAO. ERROR: No Records Found.",
						8504);
			}

			/* get the list of entities for this task.  */
			TaskEntityDAO taskEntityDAO = new TaskEntityDAO(this.dbCon);
			// Entities are loaded only after the task is known to exist, using the same connection
			// and tenancy.
			List<TaskEntityDTO> taskEntityList = taskEntityDAO.findByTaskId(tid, taskId);
			taskData.setTaskEntityList(taskEntityList);

			return taskData;
		}
		catch (SQLException e)
		{
			// Each failure is logged and rethrown as fatal with the tenancy prefix; code 307 is
			// attached for SQL errors and code 10 for I/O and parse errors.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByPrimaryKey() method of TaskTableDAO. ERROR: " + e.getMessage()
					+ "; STATE: " + e.getSQLState() + "' CODE: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByPrimaryKey() method of TaskTableDAO."
					+ " ERROR: " + e.getMessage() + "SQL state: " 
					+ e.getSQLState() + "; CODE: " + e.getErrorCode(), 307);	
		}
		catch(IOException ioe)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: findByPrimaryKey() method of TaskTableDAO. ERROR: " + ioe.getMessage() , ioe);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while in findByPrimaryKey() method of TaskTableDAO."
					+ " ERROR: " + ioe.getMessage(), 10);			
		}
		catch(ParseException pe)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: findByPrimaryKey() method of TaskTableDAO. ERROR: " + pe.getMessage() , pe);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while in findByPrimaryKey() method of TaskTableDAO."
					+ " ERROR: " + pe.getMessage(), 10);
		}
		finally
		{
			// These closes run on every path, including the not-found exception, and the result
			// set is closed before its statement.
			close(rsFetchTask);
			close(psFetchTask);
			close(psUserGroupUsers);
		}
	}


	
	/**
	 * Builds one list holding children first and parents after; each entry's isParent flag, not
	 * its position, tells them apart.
	 */
	private ViewCompListData taskDependencyData(int tid, TaskData taskData) throws SQLException
	{
		ViewCompListData taskDependencyLD = new ViewCompListData();

		addChildDependencies(tid, taskDependencyLD, taskData);
		addParentDependencies(tid, taskDependencyLD, taskData);
		return taskDependencyLD;
	}

	/**
	 * Appends one TaskDependencyData per parent row, with isParent true; an empty result adds
	 * nothing. The result set and statement are closed in finally, while SQLException propagates
	 * to getFullTaskDetails, where it becomes fatal.
	 */
	private void addParentDependencies(int tid, ViewCompListData taskDependencyLD, TaskData taskData) throws SQLException
	{
		LoggableStatement psFetchTask = null;
		ResultSet rsTaskDependency = null;
		try
		{

			psFetchTask = new LoggableStatement(tid, dbCon, PARENT_DEPENDENCIES_QUERY);
			int iCounter = 1;

			psFetchTask.setInt(iCounter++, tid);
			psFetchTask.setInt(iCounter++, tid);
			psFetchTask.setInt(iCounter++, taskData.getCompId());

			rsTaskDependency = psFetchTask.executeQuery();
			while (rsTaskDependency.next())
			{
				TaskDependencyData  taskDependencyData = new TaskDependencyData();

				taskDependencyData.setCompId(rsTaskDependency.getInt("PARENT_TASK_ID"));
				taskDependencyData.setTaskDescription(emptyStringToNull(rsTaskDependency.getString("TASK_DESCRIPTION_NM")));
				taskDependencyData.setExpectedStartDate(rsTaskDependency.getDate("EXPECTED_START_DATE_DT"));
				taskDependencyData.setExpectedEndDate(rsTaskDependency.getDate("EXPECTED_END_DATE_DT"));
				taskDependencyData.setTaskType(rsTaskDependency.getInt("TASK_TYPE_CD"));
				taskDependencyData.setIsParent(true);
				taskDependencyLD.add(taskDependencyData);
			}
		}
		finally
		{
			close(rsTaskDependency);
			close(psFetchTask);
		}

	}

	/**
	 * Follows the same steps as addParentDependencies against CHILD_DEPENDENCIES_QUERY, marking
	 * each entry with isParent false.
	 */
	private void addChildDependencies(int tid, ViewCompListData taskDependencyLD, TaskData taskData) throws SQLException
	{
		LoggableStatement psFetchTask = null;
		ResultSet rsTaskDependency = null;
		try
		{

			psFetchTask = new LoggableStatement(tid, dbCon, CHILD_DEPENDENCIES_QUERY);

			int iCounter = 1;

			psFetchTask.setInt(iCounter++, tid);
			psFetchTask.setInt(iCounter++, tid);
			psFetchTask.setInt(iCounter++, taskData.getCompId());

			rsTaskDependency = psFetchTask.executeQuery();
			while (rsTaskDependency.next())
			{
				TaskDependencyData  taskDependencyData = new TaskDependencyData();

				taskDependencyData.setCompId(rsTaskDependency.getInt("CHILD_TASK_ID"));
				taskDependencyData.setTaskDescription(emptyStringToNull(rsTaskDependency.getString("TASK_DESCRIPTION_NM")));
				taskDependencyData.setExpectedStartDate(rsTaskDependency.getDate("EXPECTED_START_DATE_DT"));
				taskDependencyData.setExpectedEndDate(rsTaskDependency.getDate("EXPECTED_END_DATE_DT"));
				taskDependencyData.setTaskType(rsTaskDependency.getInt("TASK_TYPE_CD"));
				taskDependencyData.setIsParent(false);
				taskDependencyLD.add(taskDependencyData);
			}
		}
		finally
		{
			close(rsTaskDependency);
			close(psFetchTask);
		}
	}

	/**
	 * Returns a query string that will fetch all the details for a task.
	 * @return The query string
	 */
	private String fetchTaskQuery(int tid) throws SQLException, VermilionFatalException
	{
		// The DEFAULT_LANGUAGE property from VRSGlobal.properties, upper-cased, picks which
		// language rows of TBL_VRS_COMMON_CODE supply the type and status descriptions.
		String defaultLanguage = FilePropertyManager.getProperty(tid, "DEFAULT_LANGUAGE", "VRSGlobal.properties");
		StringBuilder sbSQL = new StringBuilder();

		sbSQL.append("SELECT T.TASK_ID, ");
		sbSQL.append("       T.TASK_GROUP_ID, ");
		sbSQL.append("       T.SCHEDULE_ID, ");
		sbSQL.append("       S.SCHEDULE_NAME_NM, ");
		sbSQL.append("       S.SCHEDULE_STATUS_CD, ");
		sbSQL.append("       S.SCHEDULE_STARTDATE_DT, ");
		sbSQL.append("       T.TASK_DESCRIPTION_NM, ");
		sbSQL.append("       T.TASK_TYPE_CD, ");
		sbSQL.append("       U.USER_NM, ");
		sbSQL.append("       T.CURRENT_ROLE_ID, ");
		sbSQL.append("       R.ROLE_NM, ");
		sbSQL.append("       R.ROLE_TYPE_FG, ");
		sbSQL.append("       T.STATUS_CD, ");
		// Instead of just displaying the status code, get the description
		// associated with the status code from the common codes table
		sbSQL.append(getSQLFuncIsNull() + "(CC2.DESCRIPTION_NM, T.STATUS_CD) TASK_STATUS_DESC, ");
		sbSQL.append("       T.CURRENT_USER_ID, ");
		sbSQL.append("       T.EXPECTED_START_DATE_DT, ");
		sbSQL.append("       T.EXPECTED_END_DATE_DT, ");
		sbSQL.append("       T.ACTUAL_START_DATE_DT, ");
		sbSQL.append("       T.NOTES_TX, ");
		sbSQL.append("       T.OUTPUT_FORMAT_CD, ");
		sbSQL.append("       T.TASK_REASON_CD, ");
		sbSQL.append("       T.IMMEDIATE_FG, ");
		sbSQL.append("       T.WAIT_FOR_TYPE_CD, ");
		sbSQL.append("       T.LOCKCOUNT, ");
		// DB-specific function to format the timestamp of the last status change as a string
		sbSQL.append(getSQLFuncFormatString("MAX(H.EVENT_DATE_DT)") + " AS STATUS_DATE, ");
		sbSQL.append("       CC1.DESCRIPTION_NM TASK_TYPE_DESC, ");
		// These two columns are turned into strings here and parsed back with formatterStdSQL in
		// getFullTaskDetails, so the database format and that pattern must agree.
		sbSQL.append(getSQLFuncFormatString("T.UPT_DT") + " AS UPT_DT, ");
		sbSQL.append(getSQLFuncFormatString("T.NEXT_CHECK_TIME") + " AS NEXT_CHECK_TIME, ");
		sbSQL.append("       A.IS_AUTO, ");
		sbSQL.append("       A.ACTION_CLASS, ");
		sbSQL.append("       T.ESCALATION_RULES_NUM, ");
		sbSQL.append("       T.EVENT_ID ");
		// Users and both common code lookups are outer joins, so a task with no current user or no
		// description row still returns, with USER_NM null and TASK_STATUS_DESC falling back to
		// the status code. Role, action, history and schedule are inner joins.
		sbSQL.append("FROM   (((TBL_WF_TASKS T LEFT OUTER JOIN TBL_USER U ON T.CURRENT_USER_ID = U.USER_ID) ");
		sbSQL.append("       LEFT OUTER JOIN TBL_VRS_COMMON_CODE CC1 ON  CC1.TID = ?  AND T.TASK_TYPE_CD = CC1.CODE_CD ");
		sbSQL.append("          AND CC1.TABLE_CD = 'WF_TASK_TYPE' AND CC1.LANGUAGE_CD = '" + defaultLanguage.toUpperCase() + "') ");
		sbSQL.append("       LEFT OUTER JOIN TBL_VRS_COMMON_CODE CC2 ON  CC2.TID = ? AND T.STATUS_CD = CC2.CODE_CD ");
		sbSQL.append("          AND CC2.TABLE_CD = 'WF_TASK_STATUS' AND CC2.LANGUAGE_CD = '" + defaultLanguage.toUpperCase() + "'), ");
		sbSQL.append("       TBL_ROLE R, ");
		sbSQL.append("       TBL_WF_TASK_ACTION A, ");
		sbSQL.append("       TBL_WF_TASK_HISTORY H, ");
		sbSQL.append("       TBL_WF_SCHEDULE S ");
		sbSQL.append("WHERE  T.TID = ? ");
		sbSQL.append("AND    R.TID = ? ");
		sbSQL.append("AND    H.TID = ? ");
		sbSQL.append("AND    S.TID = ? ");
		sbSQL.append("AND    T.CURRENT_ROLE_ID  = R.ROLE_ID ");
		sbSQL.append("AND    T.TASK_ID = ? ");
		sbSQL.append("AND    T.STATUS_CD != 5 ");
		sbSQL.append("AND    S.SCHEDULE_ID = T.SCHEDULE_ID ");
		// Only these two history actions count, so MAX gives the time of the latest status change,
		// or the creation time if no later status change was recorded.
		sbSQL.append("AND    (H.ACTION_TYPE_NM = 'Status Changed' OR  H.ACTION_TYPE_NM ='Task Created') ");
		sbSQL.append("AND    T.TASK_ID = H.TASK_ID ");
		sbSQL.append("AND    A.TASK_TYPE_CD = T.TASK_TYPE_CD ");
		// Every non-aggregated select column is repeated here, using the raw column where the
		// select list wraps it in a function; a column added to the select list must be added here
		// too.
		sbSQL.append("GROUP BY T.TASK_ID, ");
		sbSQL.append("       T.TASK_GROUP_ID, ");
		sbSQL.append("       T.SCHEDULE_ID, ");
		sbSQL.append("       S.SCHEDULE_NAME_NM, ");
		sbSQL.append("       S.SCHEDULE_STATUS_CD, ");
		sbSQL.append("       S.SCHEDULE_STARTDATE_DT, ");
		sbSQL.append("       T.TASK_DESCRIPTION_NM, ");
		sbSQL.append("       T.TASK_TYPE_CD, ");
		sbSQL.append("       U.USER_NM, ");
		sbSQL.append("       T.CURRENT_ROLE_ID, ");
		sbSQL.append("       R.ROLE_NM, ");
		sbSQL.append("       R.ROLE_TYPE_FG, ");
		sbSQL.append("       T.STATUS_CD, ");
		// Instead of just displaying the status code, get the description
		// associated with the status code from the common codes table.  This
		// should match what was displayed in the selection query above.
		sbSQL.append(getSQLFuncIsNull() + "(CC2.DESCRIPTION_NM, T.STATUS_CD), ");
		sbSQL.append("       T.CURRENT_USER_ID, ");
		sbSQL.append("       T.EXPECTED_START_DATE_DT, ");
		sbSQL.append("       T.EXPECTED_END_DATE_DT, ");
		sbSQL.append("       T.ACTUAL_START_DATE_DT, ");
		sbSQL.append("       T.NOTES_TX, ");
		sbSQL.append("       T.OUTPUT_FORMAT_CD, ");
		sbSQL.append("       T.TASK_REASON_CD, ");
		sbSQL.append("       T.IMMEDIATE_FG, ");
		sbSQL.append("       T.WAIT_FOR_TYPE_CD, ");
		sbSQL.append("       T.LOCKCOUNT, ");
		sbSQL.append("       CC1.DESCRIPTION_NM, ");
		sbSQL.append("       T.UPT_DT, ");
		sbSQL.append("       T.NEXT_CHECK_TIME, ");
		sbSQL.append("       A.IS_AUTO, ");
		sbSQL.append("       A.ACTION_CLASS, ");
		sbSQL.append("       T.ESCALATION_RULES_NUM, ");
		sbSQL.append("       T.EVENT_ID ");
		return sbSQL.toString();
	}

}
