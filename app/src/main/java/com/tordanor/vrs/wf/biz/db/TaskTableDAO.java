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
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.rg.biz.data.PackagedDocumentData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.TaskDependencyData;
import com.tordanor.vrs.wf.util.WFMISHelper;
import com.tordanor.vrs.wf.util.WFUtility;
import com.tordanor.vrs3.wf.ejb3.dto.TaskEntityDTO;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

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

	/*
	 * Inserts one workflow task together with its related rows: the task row itself, its action text
	 * as a CLOB, parent/child dependency rows, a link to the schedule's first obligation and a "Task
	 * Created" history entry, and then has the schedule status recomputed. All statements run on the
	 * shared connection dbCon, and the steps in create() must keep their order because every later
	 * step refers to the TASK_ID the first insert writes. The dependency step keeps an in-memory
	 * dependency map of the schedule up to date while it inserts rows, and it collects the downstream
	 * tasks that changeStatus alters. createTaskData separately reads back only the action text of one
	 * task. SQL failures become a non-fatal exception (codes 4 or 20001) for duplicate keys and
	 * child-record violations and a fatal one (code 307) otherwise.
	 */
    /** fetch the action of the given Task id.
     *
     * @param tid tenancy id
     * @param taskId task id to fetch
     * @return TaskData object
     * @throws SQLException
     * @throws IOException
     */
    private TaskData createTaskData(int tid, int taskId) throws SQLException, IOException
    {
         
        // Both are declared outside the try so the finally block can close them.
        ResultSet rsFetchTask = null ;
        LoggableStatement psFetchTask = null ;

        try
        {
                TaskData taskData = new TaskData() ;
                // Bind positions are counted up from 1 in the same order as the placeholders in
                // the query.
                int iCounter = 1 ;
                String query ="SELECT ACTION_URL_NM FROM TBL_WF_TASKS WHERE TID = ? AND   TASK_ID = ?"  ;
                psFetchTask = new LoggableStatement(tid,dbCon,query) ;
                psFetchTask.setInt(iCounter++,tid);
                psFetchTask.setInt(iCounter++,taskId) ;
                rsFetchTask = psFetchTask.executeQuery() ;
                // If several rows match, the last one with a non-null CLOB sets the action; if
                // none match, the TaskData is returned with its default action.
                while(rsFetchTask.next())
                {
                     
                    // A row whose ACTION_URL_NM is null leaves the action untouched rather than
                    // setting it to an empty string.
                    if (rsFetchTask.getClob("ACTION_URL_NM") != null)
                    {
                        taskData.setAction(VRMUtility.convertClobToString(rsFetchTask.getClob("ACTION_URL_NM")));
                    }
                }

            return taskData;
        }
        finally
        {
            rsFetchTask.close();
            psFetchTask.close();
        }
    }

    /**Insert Operation
     *
     * @param tid tenancy id
     * @param taskInputData TaskData object
     * @param audit AuditTrail object
     * @return - list of downstream tasks whose status was changed by the current action.
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public ArrayList<TaskData> create(int tid, TaskData taskInputData, AuditTrail audit) throws VermilionNonFatalException, VermilionFatalException
    {
        logManager.debug("Entering method create().");
        // changeStatus fills this list; it stays empty unless a dependent task's status is
        // changed.
        ArrayList<TaskData> updatedDownStreamTasks = new ArrayList<TaskData>();
        StringBuilder sbSQL = null ;
        LoggableStatement psCreateTask = null ;
        // sdFormater produces the strings bound into each date placeholder; sdHistoryDate is used
        // only for the readable dates in the history text.
        SimpleDateFormat sdFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
        SimpleDateFormat sdHistoryDate = new SimpleDateFormat("dd MMM yyyy") ;
        // Comma-separated ids of parents (dependencies) and children (dependents), used only in
        // the history event text.
        String strDependencies = new String();
        String strDependents = new String();

        try
        {
            sbSQL = new StringBuilder() ;
            sbSQL.append(" INSERT INTO TBL_WF_TASKS(TID,TASK_ID, SCHEDULE_ID, ") ;
            sbSQL.append(" TASK_DESCRIPTION_NM,TASK_TYPE_CD,CURRENT_USER_ID,") ;
            sbSQL.append(" CURRENT_ROLE_ID, ACTION_URL_NM, OUTPUT_FORMAT_CD, STATUS_CD,") ;
            sbSQL.append(" EXPECTED_START_DATE_DT,EXPECTED_END_DATE_DT,") ;
            sbSQL.append(" ACTUAL_START_DATE_DT,NOTES_TX,MODIFIEDBY_ID,UPT_DT,") ;
            sbSQL.append(" LOCKCOUNT,IS_DUMMY,IMMEDIATE_FG,READY_FG,TASK_REASON_CD) VALUES ") ;
            // The VALUES list is built piece by piece because CURRENT_USER_ID and
            // ACTUAL_START_DATE_DT may be written as literal null; the binds below skip exactly
            // those positions, so with both present 19 values are bound and with both absent 17,
            // and any mismatch would shift every later value.
            sbSQL.append(" (?,?,?,?,?,");
            if(taskInputData.getCurrentUserId() == 0){ sbSQL.append("null,"); }
            else{ sbSQL.append("?,"); }
            sbSQL.append("?,?,?,?,");
            // Each getSQLFuncFormatDate fragment takes one bound date string, as the setString
            // calls for the dates below show.
            sbSQL.append(getSQLFuncFormatDate()).append(",");
            sbSQL.append(getSQLFuncFormatDate()).append(",");
            if(taskInputData.getActualStartDate() == null ){ sbSQL.append("null"); }
            else{ sbSQL.append(getSQLFuncFormatDate()); }
            sbSQL.append(",?,?,");
            sbSQL.append(getSQLFuncFormatDate()).append(",");
            sbSQL.append("?,?,?,?,?)");

            psCreateTask = new LoggableStatement(tid,dbCon,sbSQL.toString()) ;
            int iCounter = 1 ;
            psCreateTask.setInt(iCounter++,tid) ;
            // TASK_ID is taken from the caller's getCompId value; no key is generated here.
            psCreateTask.setInt(iCounter++,taskInputData.getCompId()) ;
            psCreateTask.setInt(iCounter++,taskInputData.getScheduleId()) ;
            psCreateTask.setString(iCounter++,taskInputData.getTaskDescription()) ;
            psCreateTask.setInt(iCounter++,taskInputData.getTaskType()) ;
            // A current user id of 0 means no user: the SQL already holds a literal null, so no
            // value is bound here.
            if(taskInputData.getCurrentUserId() == 0)
            {
                 logManager.info( VRMUtility.getTenancyPrefix(tid) + "Current user is null");
            }
            else
            {
                psCreateTask.setInt(iCounter++,taskInputData.getCurrentUserId()) ;
            }
            psCreateTask.setInt(iCounter++,taskInputData.getCurrentRoleId()) ;
            psCreateTask.setString(iCounter++," ") ;  // placeholder; the CLOB is written below
            psCreateTask.setString(iCounter++,taskInputData.getOutputFormatCode()) ;
            psCreateTask.setInt(iCounter++,taskInputData.getTaskStatus()) ;
            // Expected start and end dates must be set, since both are formatted unconditionally.
            psCreateTask.setString(iCounter++,sdFormater.format(
                                            taskInputData.getExpectedStartDate())) ;
            psCreateTask.setString(iCounter++,sdFormater.format(
                                            taskInputData.getExpectedEndDate())) ;
            if(taskInputData.getActualStartDate() == null)
            {
                logManager.info( VRMUtility.getTenancyPrefix(tid) + "ActualDate is null");
            }
            else
            {
                 psCreateTask.setString(iCounter++,sdFormater.format(
                taskInputData.getActualStartDate())) ;
            }
            psCreateTask.setString(iCounter++,taskInputData.getNotes()) ;
            // MODIFIEDBY_ID uses getUserId, which is separate from the assigned current user.
            psCreateTask.setInt(iCounter++,taskInputData.getUserId()) ;
            psCreateTask.setString(iCounter++,VRMUtility.getCurrentDate()) ;
            // LOCKCOUNT, IS_DUMMY, IMMEDIATE_FG and READY_FG all start at 0.
            psCreateTask.setInt(iCounter++,0) ;
            psCreateTask.setInt(iCounter++,0) ;
            psCreateTask.setInt(iCounter++,0) ;
            psCreateTask.setInt(iCounter++,0) ;
            psCreateTask.setString(iCounter++,taskInputData.getReasonCode()) ;
            psCreateTask.executeUpdate();
            // The variable is reused for each stage, so it is closed and nulled here to keep the
            // finally block from closing it a second time.
            psCreateTask.close();
            psCreateTask = null;
            // When the action is null the column keeps the single-space placeholder written by the
            // insert.
            if(taskInputData.getAction() != null){
                logManager.info( VRMUtility.getTenancyPrefix(tid) + "INSERTED VALUE NEED TO UPDATE CLOB");
                String columns[] = { "ACTION_URL_NM" };
                String values[] = { taskInputData.getAction() };
                Integer whereValues[] = { new Integer(taskInputData.getCompId()) };

                // Updates the row just inserted, located by TASK_ID equal to the task's compId.
                writeClobColumns(tid, "TBL_WF_TASKS", columns, values, "TASK_ID = ?", whereValues);
            }
            //If dependency data is available insert the dependencies.
            if(taskInputData.getTaskDependencyData() != null)
            {
                //insert into TBL_WF_TASK_DEPENDENCY table
                sbSQL = new StringBuilder() ;
                sbSQL.append("INSERT INTO TBL_WF_TASK_DEPENDENCY") ;
                sbSQL.append("(TID,PARENT_TASK_ID,CHILD_TASK_ID) VALUES (?,?,?)");
                // One statement is prepared once and run again for each dependency with fresh
                // binds.
                psCreateTask = new LoggableStatement(tid,dbCon,sbSQL.toString()) ;

                // The schedule's dependency map is loaded once; each new edge is added to it with
                // addTaskDependenciesToMap, so the checks on later entries in this loop also see
                // the edges added earlier.
                Map<Integer, Map<Integer, Set<Integer>>> taskDependencies = getScheduleTaskDependencies(tid, taskInputData.getScheduleId());
                int iDependencyData = taskInputData.getTaskDependencyData().getSize() ;
                // Passed to every changeStatus call in this loop, so all of them share one record
                // of the tasks already visited.
                HashSet<Integer> visitedTasks = new HashSet<Integer>();
                
                for(int i = 0; i< iDependencyData; i++)
                {
                    iCounter = 1 ;
                    TaskDependencyData dependencyData = (TaskDependencyData)
                                            taskInputData.getTaskDependencyData().getCompAt(i);
                    
                    // When getIsParent is true, the listed task is the parent and the new task the
                    // child; otherwise the new task is the parent of the listed task.
                    if(dependencyData.getIsParent())
                    {
                        // Called for its checks before the row is written; its return value is not
                        // used.
                        isChild(tid, taskDependencies, taskInputData.getCompId(), dependencyData.getCompId());
                        psCreateTask.setInt(iCounter++,tid) ;
                        psCreateTask.setInt(iCounter++,dependencyData.getCompId()) ;
                        psCreateTask.setInt(iCounter++,taskInputData.getCompId()) ;
                        // The comma goes only between ids, so ids 12 then 15 give "12,15".
                        if(strDependencies.length() != 0)
                        {
                            strDependencies = strDependencies + ",";
                        }
                        strDependencies = strDependencies + dependencyData.getCompId();
                        addTaskDependenciesToMap(taskDependencies, dependencyData.getCompId(), taskInputData.getCompId());
                    }
                    else
                    {
                        isParent(tid, taskDependencies, taskInputData.getCompId(), dependencyData.getCompId());
                        psCreateTask.setInt(iCounter++,tid) ;
                        psCreateTask.setInt(iCounter++,taskInputData.getCompId()) ;
                        psCreateTask.setInt(iCounter++,dependencyData.getCompId()) ;
                        if(strDependents.length() != 0)
                        {
                            strDependents = strDependents + ",";
                        }
                        strDependents = strDependents + dependencyData.getCompId();
                        // Only when the new task's status is 1, 8 or 2 is the status passed on to
                        // this child, with affected tasks added to updatedDownStreamTasks.
                        if((taskInputData.getTaskStatus() == 1) || (taskInputData.getTaskStatus() == 8) || (taskInputData.getTaskStatus() == 2))
                        {
                            changeStatus(tid,taskInputData.getScheduleId(),dependencyData.getCompId(),taskInputData.getTaskStatus(),updatedDownStreamTasks,visitedTasks,audit, taskInputData );
                        }
                        addTaskDependenciesToMap(taskDependencies, taskInputData.getCompId(), dependencyData.getCompId());
                    }
                    // Runs inside the loop, so each dependency is inserted before the next entry
                    // is checked.
                    psCreateTask.executeUpdate();
                }
                psCreateTask.close();
                psCreateTask = null ;
            }
            //insert into TBL_WF_OBLIGATION_TASK
            sbSQL = new StringBuilder();
            // Links the task to the schedule's lowest OBLIGATION_ID only: with obligations 7 and 3
            // the task gets 3, and a schedule with no obligations yields no row.
            sbSQL.append(" INSERT  INTO TBL_WF_OBLIGATION_TASK (TID,TASK_ID, OBLIGATION_ID) ");
            sbSQL.append(" SELECT  SO.TID,?, SO.OBLIGATION_ID ");
            sbSQL.append(" FROM    TBL_WF_SCHEDULE_OBLIGATION SO ");
            sbSQL.append(" WHERE   SO.TID = ? ");
            sbSQL.append(" AND     SO.SCHEDULE_ID = ? ");
            sbSQL.append(" AND     SO.OBLIGATION_ID = ( ");
            sbSQL.append(" \t\t\t\tSELECT MIN(OBLIGATION_ID) ");
            sbSQL.append(" \t\t\t\tFROM TBL_WF_SCHEDULE_OBLIGATION ");
            sbSQL.append(" \t\t\t\tWHERE TID = ? AND SCHEDULE_ID = ? ");
            sbSQL.append(" \t\t\t) ");
            psCreateTask = new LoggableStatement(tid,dbCon,sbSQL.toString()) ;
            iCounter = 1 ;
            // The bind order follows the placeholders: the task id in the select list first, then
            // tid and schedule id for the outer query, then again for the subquery.
            psCreateTask.setInt(iCounter++,taskInputData.getCompId());
            psCreateTask.setInt(iCounter++,tid);
            psCreateTask.setInt(iCounter++,taskInputData.getScheduleId());
            psCreateTask.setInt(iCounter++,tid);
            psCreateTask.setInt(iCounter++,taskInputData.getScheduleId());
            psCreateTask.executeUpdate();
            psCreateTask.close();
            psCreateTask = null ;

            //Insert into TBL_WF_TASK_HISTORY
            int iTmpTaskType = taskInputData.getTaskType();
            int iTmpTaskStatus = taskInputData.getTaskStatus();
            String strTmpStatus = null;
            String strTmpType = null;

             // Type and status codes are turned into readable descriptions for the event text.
             strTmpType = WFUtility.getTaskTypeDesc( iTmpTaskType );
             strTmpStatus = WFUtility.getTaskStatusDesc( iTmpTaskStatus );
             StringBuilder sbEventDetails = new StringBuilder();
             sbEventDetails.append( "Task Created with Type= " ).append( strTmpType );
             sbEventDetails.append( " , Status = " + strTmpStatus );
             sbEventDetails.append( " , Role = " + taskInputData.getRoleName() );
             // The user is named only when one was assigned, matching the null CURRENT_USER_ID
             // case above.
             if( taskInputData.getCurrentUserId() != 0 ){
                sbEventDetails.append( " , User = " + taskInputData.getUserName() );
             }
             // Dates appear as, for example, "05 Mar 2024" because of the dd MMM yyyy pattern.
             sbEventDetails.append( " , Expected Start Date = " + sdHistoryDate.format( taskInputData.getExpectedStartDate() ) );
             sbEventDetails.append( " , Expected End Date = " + sdHistoryDate.format( taskInputData.getExpectedEndDate() ) );
             if( taskInputData.getActualStartDate() != null )
             {
                 sbEventDetails.append( " , Actual Start Date = " + sdHistoryDate.format( taskInputData.getActualStartDate() ) );
             }
             // The lists appear only when non-empty, for example " , Dependencies = (12,15)".
             if(strDependencies.length() != 0)
             { sbEventDetails.append( " , Dependencies = (" + strDependencies + ")" ); }
             if(strDependents.length() != 0)
             { sbEventDetails.append( " , Dependents = (" + strDependents + ")" ); }

            sbSQL = new StringBuilder();
            sbSQL.append(" INSERT INTO TBL_WF_TASK_HISTORY ");
            sbSQL.append(" (TID,TASK_ID,ACTION_TYPE_NM,EVENT_DATE_DT,");
            sbSQL.append(" EVENT_DETAILS_NM, NOTES_TX, TASK_REASON_CD) VALUES(?,?,?,");
            sbSQL.append(getSQLFuncFormatDate() + ",?, ?,?)");
            psCreateTask = new LoggableStatement(tid,dbCon,sbSQL.toString()) ;
            iCounter = 1 ;
            psCreateTask.setInt(iCounter++,tid) ;
            psCreateTask.setInt(iCounter++,taskInputData.getCompId()) ;
            psCreateTask.setString(iCounter++,"Task Created");
            psCreateTask.setString(iCounter++,VRMUtility.getCurrentDate()) ;
            // The event text is capped at 4000 by stringTruncatedToLength before it is bound, so a
            // long dependency list cannot overflow the column.
            psCreateTask.setString(iCounter++,
                    VRMUtility.stringTruncatedToLength(sbEventDetails.toString(),4000)) ;
            psCreateTask.setString(iCounter++,taskInputData.getNotes());
            psCreateTask.setString(iCounter++,taskInputData.getReasonCode()) ;
            psCreateTask.executeUpdate();
            psCreateTask.close();
            psCreateTask = null ;

            // Runs last, once the task and all of its rows exist, so the schedule status is
            // recomputed with the new task included.
            modifyScheduleStatus(tid,taskInputData.getScheduleId(),taskInputData.getUserId(),audit);

            logManager.info( VRMUtility.getTenancyPrefix(tid) + "Insert(Task) Operation in DAO Completes");
        }
        catch(SQLException e)
        {
            // A duplicate key, most likely an existing TASK_ID, is reported as non-fatal with code
            // 4.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
            {
                logManager.info(VRMUtility.getTenancyPrefix(tid)+ "SQLException: Unique constraint violated in create() method TaskTableDAO. " + e.getMessage());
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
                            + "SQLException: Unique constraint violated in create() method  TaskTableDAO. "
                            + e.getMessage() + "SQL state: " + e.getSQLState() + ". Error code: " + e.getErrorCode()
                            , 4);
            }
            // A child-record violation in a dependency or related row is reported as non-fatal
            // with code 20001.
            if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e))
            {
                logManager.info(VRMUtility.getTenancyPrefix(tid)
                            + "SQLException: Dependent/Dependency constraint  violated in create() method TaskTableDAO. " + e.getMessage());
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
                + "SQLException: Dependent/Dependency constraint violated in  create() method of TaskTableDAO. "
                        + e.getMessage() + "; STATE: "
                        + e.getSQLState() + "; CODE: " + e.getErrorCode(),
                        20001);
            }
            // Any other SQL error is fatal, with code 307, and keeps the original exception as its
            // cause.
            logManager.error(VRMUtility.getTenancyPrefix(tid)+ "Error in create() of TaskTableDAO. ERROR: " + e.getMessage(), e);
            throw new VermilionFatalException(
                        VRMUtility.getTenancyPrefix(tid)
                                + "Error in create() of TaskTableDAO. ERROR: " + e.getMessage()
                                + "; STATE: " + e.getSQLState() + "; CODE: "
                                + e.getErrorCode(), 307,e);
        }
        finally
        {  
            // Closes whichever statement was still open when an exception cut a stage short;
            // stages that finished have already set it to null.
            close(psCreateTask);
        }

        // Returns the tasks changed by changeStatus, or an empty list when there were no
        // dependents or the status was not 1, 8 or 2.
        return updatedDownStreamTasks;
    }

	/*
	 * Saves an edit to one workflow task and applies its side effects on the connection dbCon, which
	 * this class inherits. The single method store reads the stored row to check the caller's lock
	 * count and then rewrites the task row, its entity record and the action column. It then
	 * optionally syncs MIS data, clears pending email rows, rebuilds or walks the task's dependency
	 * links, and records history events parsed from the task's change XML. Status changes pushed to
	 * downstream child tasks are gathered into the returned list. Every failure surfaces as a
	 * VermilionNonFatalException or VermilionFatalException carrying a numeric code.
	 */
	/*
	 * Adds no state of its own; every statement runs on the connection and helper methods inherited
	 * from WfTasksHelperDAO, so that connection must be ready before store is called.
	 */
    /**
     * Saves taskInputData for task getCompId() under tenant tid and returns the downstream tasks
     * whose status changed as a result. When rebuildDependencies is true, the task's dependency
     * rows are deleted and recreated from the input; otherwise the input dependencies only drive
     * the status cascade. taskInputData itself is changed along the way: its actual start date may
     * be set or cleared, and it receives the MIS event id.
     */
    public ArrayList<TaskData> store(final int tid, final TaskData taskInputData, final AuditTrail audit,
                                     final boolean rebuildDependencies)
            throws VermilionNonFatalException, VermilionFatalException {

        logManager.debug("Entering method store().");
        // Filled by changeStatus during the cascade and returned as is, so it stays empty when no
        // status is pushed downstream.
        ArrayList<TaskData> updatedDownStreamTasks = new ArrayList<TaskData>();

        StringBuilder sbSQL = new StringBuilder();
        // Formats the string parameters bound to each getSQLFuncFormatDate() slot; a null expected
        // start or end date makes format throw, which ends as a fatal exception with code 10.
        java.text.SimpleDateFormat sdFormater = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        LoggableStatement psModifyTask = null;
        LoggableStatement psTask = null;
        java.sql.ResultSet rsLockCount = null;
        java.sql.ResultSet rsTask = null;
        // Holds EVENT_ID from the stored row; it is used only when MIS is enabled.
        int misEventId = 0;


        String strChangeXML = taskInputData.getXML();
        // iCounter is the running JDBC parameter index; it is reset to 1 before every statement so
        // bindings follow the order in which the SQL text was appended.
        int iCounter = 1;
        boolean bRecordFoundFlag = false;
        // Set by the IMMEDIATE_FG decision in the update and acted on only after the update has
        // run.
        boolean deleteEmailRecords = false;

        try {
            logManager.info(VRMUtility.getTenancyPrefix(tid) + "Inside DAO");
            // check for lock count
            sbSQL.append("SELECT T.STATUS_CD, T.LOCKCOUNT, TA.IS_AUTO, T.EVENT_ID ");
            // The join to TBL_WF_TASK_ACTION on task type means a task whose type has no action
            // row is treated as not found, the same as a missing task.
            sbSQL.append("FROM TBL_WF_TASKS T, TBL_WF_TASK_ACTION TA ");
            sbSQL.append("WHERE T.TID = ? ");
            sbSQL.append("AND   T.TASK_ID = ? ");
            sbSQL.append("AND TA.TASK_TYPE_CD = T.TASK_TYPE_CD");

            psModifyTask = new LoggableStatement(tid, dbCon, sbSQL.toString());
            psModifyTask.setInt(iCounter++, tid);
            psModifyTask.setInt(iCounter++, taskInputData.getCompId());
            rsLockCount = psModifyTask.executeQuery();

            int intLockCount = 0;
            int iStatus = 0;
            int isAuto = 0;
            // If the join returns more than one row, the values from the last row read are kept.
            while (rsLockCount.next()) {
                intLockCount = rsLockCount.getInt("LOCKCOUNT");
                iStatus = rsLockCount.getInt("STATUS_CD");
                isAuto = rsLockCount.getInt("IS_AUTO");
                misEventId = rsLockCount.getInt("EVENT_ID");
                bRecordFoundFlag = true;
            }

            // close resulset
            rsLockCount.close();
            rsLockCount = null;

            // close statement
            psModifyTask.close();
            psModifyTask = null;

            // A missing row stops the save here with code 8601, before anything is written.
            if (!bRecordFoundFlag) {
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Record Not Found",
                        8601);
            }

            // throw exception when lock count is not matching
            if (intLockCount != taskInputData.getLockCount()) {
                // Optimistic locking: the caller must send the lock count it read. If the stored
                // count is 5 and the input has 4, another save happened in between, and this one
                // stops with code 9 before any write. The update below stores input + 1, so a
                // second caller still holding 5 fails once the first has saved.
                logManager.info(VRMUtility.getTenancyPrefix(tid)
                        + "VermilionNonFatalException in: store() method of"
                        + "com.tordanor.vrs.core.db.TaskTableDAO"
                        + "Error Message: Record Already Modified");

                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
                        + "Exception in: store() method of com.tordanor.vrs.core.db.TaskTableDAO"
                        + " Record is already modified by a different user.",
                        9);
            }


       // For a manual task (IS_AUTO 0) moving to status 2 with no actual start date, the start is
       // stamped with the current time; moving to status 1 clears any actual start, so the column
       // is written as NULL below.
       if(isAuto == 0 && taskInputData.getActualStartDate() == null && taskInputData.getTaskStatus() == 2)
            {
                taskInputData.setActualStartDate(new java.util.Date());
            }
            if(taskInputData.getActualStartDate() != null && taskInputData.getTaskStatus() == 1)
            {
                taskInputData.setActualStartDate(null);
            }
            
            sbSQL = new StringBuilder();

            sbSQL.append(" UPDATE TBL_WF_TASKS SET ");
            sbSQL.append(" SCHEDULE_ID = ?,");
            sbSQL.append(" TASK_DESCRIPTION_NM = ?,");
            sbSQL.append(" TASK_TYPE_CD = ?,");
            // CURRENT_USER_ID and ACTUAL_START_DATE_DT get a placeholder only when they have a
            // value, so the binding below must skip the same slots. With both present the
            // statement has 19 parameters; with neither it has 17.
            sbSQL.append(" CURRENT_USER_ID = ");
            if (taskInputData.getCurrentUserId() == 0) {
                sbSQL.append("NULL,");
            } else {
                sbSQL.append("?,");
            }
            sbSQL.append(" CURRENT_ROLE_ID  = ?,");
            sbSQL.append(" ACTION_URL_NM = ?,");
            sbSQL.append(" OUTPUT_FORMAT_CD = ?,");
            sbSQL.append(" STATUS_CD = ?,");
            sbSQL.append(" WAIT_FOR_TYPE_CD = ?,");
            sbSQL.append(" EXPECTED_START_DATE_DT = ");
            // Each getSQLFuncFormatDate() fragment takes one string parameter, bound below in the
            // same order: expected start, expected end, actual start when present, then UPT_DT.
            sbSQL.append(getSQLFuncFormatDate());
            sbSQL.append(" , ");
            sbSQL.append(" EXPECTED_END_DATE_DT = ");
            sbSQL.append(getSQLFuncFormatDate());
            sbSQL.append(" , ");
            sbSQL.append(" ACTUAL_START_DATE_DT = ");
            if (taskInputData.getActualStartDate() == null) {
                sbSQL.append(" NULL ");
            } else {
                sbSQL.append(getSQLFuncFormatDate());
            }
            sbSQL.append(" ,NOTES_TX = ?,");
            sbSQL.append(" TASK_REASON_CD = ?, ");
            sbSQL.append(" MODIFIEDBY_ID = ?,");
            // IMMEDIATE_FG is reset, and the task's email rows are deleted later, when the new
            // status is 2, 3 or 5, when an auto task moves to 4, or when the task moves to 1 from
            // any other stored status. For example, stored 3 to new 1 qualifies, but stored 1 to
            // new 1 does not.
            if (
                    taskInputData.getTaskStatus() == 2 || taskInputData.getTaskStatus() == 3 || taskInputData.getTaskStatus() == 5 ||
                            (isAuto > 0 && taskInputData.getTaskStatus() == 4) ||
                            (taskInputData.getTaskStatus() == 1 && iStatus != 1)
                    ) {
                sbSQL.append(" IMMEDIATE_FG = 0, ");
                deleteEmailRecords = true;
            }
            sbSQL.append(" UPT_DT = ");
            sbSQL.append(getSQLFuncFormatDate());
            // UPT_DT and LOCKCOUNT are written on every save, so each successful store moves the
            // lock count on by one.
            sbSQL.append(" ,LOCKCOUNT = ? ");

            sbSQL.append(" WHERE TID = ? AND TASK_ID = ?");

            // Create LoggableStatement
            psModifyTask = new LoggableStatement(tid, dbCon, sbSQL.toString());

            iCounter = 1;

            psModifyTask.setInt(iCounter++, taskInputData.getScheduleId());
            psModifyTask.setString(iCounter++, taskInputData.getTaskDescription());
            psModifyTask.setInt(iCounter++, taskInputData.getTaskType());
            // Nullable if value is 0
            if (taskInputData.getCurrentUserId() == 0) {
                // No parameter is bound in this case, because the SQL already holds a literal NULL
                // for the column.
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "Current user is null");
            } else {
                psModifyTask.setInt(iCounter++, taskInputData.getCurrentUserId());
            }
            psModifyTask.setInt(iCounter++, taskInputData.getCurrentRoleId());
            psModifyTask.setString(iCounter++, taskInputData.getAction());
            psModifyTask.setString(iCounter++, taskInputData.getOutputFormatCode());
            psModifyTask.setInt(iCounter++, taskInputData.getTaskStatus());
            psModifyTask.setString(iCounter++, taskInputData.getWaitForTypeCd());
            String startDate = sdFormater.format(taskInputData.getExpectedStartDate());
            psModifyTask.setString(iCounter++, startDate);
            String end = sdFormater.format(taskInputData.getExpectedEndDate());
            psModifyTask.setString(iCounter++, end);
            if (taskInputData.getActualStartDate() == null) {
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "ActualDate is null");
            } else {
                String actual = sdFormater.format(taskInputData.getActualStartDate());
                psModifyTask.setString(iCounter++, actual);
            }

            psModifyTask.setString(iCounter++, taskInputData.getNotes());
            psModifyTask.setString(iCounter++, taskInputData.getReasonCode());
            psModifyTask.setInt(iCounter++, taskInputData.getUserId());
            // Fills the UPT_DT slot with VRMUtility's current date string rather than a value
            // formatted by sdFormater.
            psModifyTask.setString(iCounter++, VRMUtility.getCurrentDate());
            psModifyTask.setInt(iCounter++, taskInputData.getLockCount() + 1);
            psModifyTask.setInt(iCounter++, tid);
            psModifyTask.setInt(iCounter++, taskInputData.getCompId());
            psModifyTask.executeUpdate();
            psModifyTask.close();
            psModifyTask = null;

            // The entity record is updated on the same connection, after the task row.
            TaskEntityDAO taskEntityDAO = new TaskEntityDAO(dbCon);
            taskEntityDAO.modify(tid, taskInputData);
            // The action URL already went into the update as a plain string; when present it is
            // written again through writeClobColumns, keyed by TASK_ID alone.
            if (taskInputData.getAction() != null) {
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "INSERTED VALUE NEED TO UPDATE CLOB");
                String[] columns = {"ACTION_URL_NM"};
                String[] values = {taskInputData.getAction()};
                Integer[] whereValues = {taskInputData.getCompId()};
                writeClobColumns(tid, "TBL_WF_TASKS", columns, values, "TASK_ID = ?", whereValues);
            }

            // Passes on the MIS event id read with the lock count and the status held before this
            // save (iStatus), so the MIS update can see both the old and the new state.
            if (WFMISHelper.isMISEnabled(tid)) {            	
            	taskInputData.setMISEventId(misEventId);
            	updateMISData(tid, taskInputData, iStatus);
            }

            if (deleteEmailRecords) {
                sbSQL = new StringBuilder();

                sbSQL.append("DELETE FROM TBL_WF_EMAIL_TASK_USER ");
                sbSQL.append("WHERE TID = ? ");
                // Because of the TASK_ID <> 0 guard, a task id of 0 never removes email rows.
                sbSQL.append("AND   TASK_ID <> 0 ");
                sbSQL.append("AND   TASK_ID = ?");

                psModifyTask = new com.tordanor.vrs.common.util.LoggableStatement(tid, dbCon, sbSQL.toString());

                iCounter = 1;

                psModifyTask.setInt(iCounter++, tid);
                psModifyTask.setInt(iCounter++, taskInputData.getCompId());

                psModifyTask.executeUpdate();
                psModifyTask.close();
                psModifyTask = null;
            }

            // A rebuild removes every link where the task is parent and every link where it is
            // child, then inserts one row per entry in the input dependency list; a null list
            // leaves the task with no links at all.
            if (rebuildDependencies) {
                sbSQL = new StringBuilder();

                sbSQL.append("DELETE FROM TBL_WF_TASK_DEPENDENCY ");
                sbSQL.append("WHERE TID = ? ");
                sbSQL.append("AND   PARENT_TASK_ID = ?");

                psModifyTask = new com.tordanor.vrs.common.util.LoggableStatement(tid, dbCon, sbSQL.toString());

                iCounter = 1;

                psModifyTask.setInt(iCounter++, tid);
                psModifyTask.setInt(iCounter++, taskInputData.getCompId());

                psModifyTask.executeUpdate();
                psModifyTask.close();
                psModifyTask = null;

                // delete the links in which the task is the child
                sbSQL = new StringBuilder();

                sbSQL.append("DELETE FROM TBL_WF_TASK_DEPENDENCY ");
                sbSQL.append("WHERE TID = ? ");
                sbSQL.append("AND   CHILD_TASK_ID = ?");

                psModifyTask = new com.tordanor.vrs.common.util.LoggableStatement(tid, dbCon, sbSQL.toString());

                iCounter = 1;

                psModifyTask.setInt(iCounter++, tid);
                psModifyTask.setInt(iCounter++, taskInputData.getCompId());

                psModifyTask.executeUpdate();
                psModifyTask.close();
                psModifyTask = null;

                //insert into dependency table
                sbSQL = new StringBuilder();

                sbSQL.append("INSERT INTO TBL_WF_TASK_DEPENDENCY");
                sbSQL.append("(TID,PARENT_TASK_ID,CHILD_TASK_ID) VALUES (?,?,?)");

                // The insert statement is prepared once and reused for every dependency, with
                // iCounter reset to 1 for each row.
                psModifyTask = new com.tordanor.vrs.common.util.LoggableStatement(tid, dbCon, sbSQL.toString());
                Map<Integer, Map<Integer, Set<Integer>>> taskDependencies;
                if (taskInputData.getTaskDependencyData() != null) {
                    // The schedule's dependency map is read after the task's own links were
                    // deleted, so the checks see the graph without them. addTaskDependenciesToMap
                    // then adds each new link, so later entries in the same list are checked
                    // against links added earlier in this loop.
                    taskDependencies = getScheduleTaskDependencies(tid, taskInputData.getScheduleId());
                    int iDependencyData = taskInputData.getTaskDependencyData().getSize();
                    com.tordanor.vrs.wf.biz.data.TaskDependencyData dependencyData = null;
                    HashSet<Integer> visitedTasks = new HashSet<Integer>();
                    for (int i = 0; i < iDependencyData; i++) {
                        iCounter = 1;
                        dependencyData = (com.tordanor.vrs.wf.biz.data.TaskDependencyData) taskInputData.getTaskDependencyData().getCompAt(i);

                        // A parent entry becomes the row (parent = entry, child = this task); a
                        // child entry becomes (parent = this task, child = entry).
                        if (dependencyData.getIsParent()) {
                            // we need to check that the parent is not already a child or further down the chain
                            isChild(tid, taskDependencies, taskInputData.getCompId(), dependencyData.getCompId());
                            // The result of the isChild call above is not read, so the insert goes
                            // ahead unless that call throws; isParent in the other branch is used
                            // the same way.
                            psModifyTask.setInt(iCounter++, tid);
                            psModifyTask.setInt(iCounter++, dependencyData.getCompId());
                            psModifyTask.setInt(iCounter++, taskInputData.getCompId());
                            addTaskDependenciesToMap(taskDependencies, dependencyData.getCompId(), taskInputData.getCompId());
                        } else {
                            // we need to check that the child is not already a parent or further up the chain
                            isParent(tid, taskDependencies, taskInputData.getCompId(), dependencyData.getCompId());
                            psModifyTask.setInt(iCounter++, tid);
                            psModifyTask.setInt(iCounter++, taskInputData.getCompId());
                            psModifyTask.setInt(iCounter++, dependencyData.getCompId());


                            // Status cascades to a child only when the new status differs from the
                            // stored one and is 1, 8 or 2; for example, stored 3 to new 8
                            // cascades, but stored 8 to new 8 does not. visitedTasks is created
                            // before the loop, so it spans all child entries, and changed tasks
                            // land in updatedDownStreamTasks.
                            if ((taskInputData.getTaskStatus() != iStatus) && (taskInputData.getTaskStatus() == 1 || taskInputData.getTaskStatus() == 8 || taskInputData.getTaskStatus() == 2)) {
                                //If the depenedency has already been added, we should not add it during cycle through the children
                                //tree for the other dependencies. There should only be visit for each downstream task once.
                                changeStatus(tid, taskInputData.getScheduleId(), dependencyData.getCompId(), taskInputData.getTaskStatus(), updatedDownStreamTasks, visitedTasks, audit, taskInputData);
                            }
                            addTaskDependenciesToMap(taskDependencies, taskInputData.getCompId(), dependencyData.getCompId());
                        }
                        // Runs in both branches, with the three values bound in this iteration.
                        psModifyTask.executeUpdate();
                    }
                }
                psModifyTask.close();
                psModifyTask = null;
            } else if (taskInputData.getTaskDependencyData() != null) {
                // Without a rebuild no dependency rows change. Child entries only cascade the
                // status under the same rule as above, and parent entries are ignored.
                int iDependencyData = taskInputData.getTaskDependencyData().getSize();
                com.tordanor.vrs.wf.biz.data.TaskDependencyData dependencyData = null;
                HashSet<Integer> visitedTasks = new HashSet<Integer>();
                for (int i = 0; i < iDependencyData; i++) {
                    iCounter = 1;
                    dependencyData = (com.tordanor.vrs.wf.biz.data.TaskDependencyData) taskInputData.getTaskDependencyData().getCompAt(i);

                    if (!dependencyData.getIsParent()) {
                        if ((taskInputData.getTaskStatus() != iStatus) && (taskInputData.getTaskStatus() == 1 || taskInputData.getTaskStatus() == 8 || taskInputData.getTaskStatus() == 2)) {
                            // If the depenedency has already been added, we should not add it during cycle through the children
                            // tree for the other dependencies. There should only be visit for each downstream task once.
                            changeStatus(tid, taskInputData.getScheduleId(), dependencyData.getCompId(), taskInputData.getTaskStatus(), updatedDownStreamTasks, visitedTasks, audit, taskInputData);
                        }
                    }
                }
            }

            // record the change events of the task in its history
            org.jdom.Document document = null;
            org.jdom.Element rootElement = null;
            org.jdom.input.SAXBuilder saxBuilder = null;
            // The history block runs only for non-blank change XML, so a blank XML also skips the
            // schedule status update at its end.
            if (strChangeXML != null && strChangeXML.trim().length() > 0) {
                try {
                    logManager.info(strChangeXML);
                    StringReader r = new StringReader(strChangeXML);
                    org.xml.sax.InputSource objInputSource = new org.xml.sax.InputSource(r);
                    // The Xerces SAX parser is named explicitly, and external entities and
                    // external DTD loading are switched off before build.
                    saxBuilder = new org.jdom.input.SAXBuilder("org.apache.xerces.parsers.SAXParser");
                    // do not resolve external entities or DTDs
                    saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    document = saxBuilder.build(objInputSource);
                    rootElement = document.getRootElement();
                    // Each direct child of the root that has children of its own is one event,
                    // read from its event_type and detail elements; a child with no children is
                    // skipped.
                    List lstGdr = rootElement.getChildren();
                    Iterator itrGdr = lstGdr.iterator();
                    Element element = null;
                    String strEventType = null;
                    String strDetail = null;
                    sbSQL = new StringBuilder();
                    sbSQL.append(" INSERT INTO TBL_WF_TASK_HISTORY ");
                    sbSQL.append(" (TID,TASK_ID,ACTION_TYPE_NM,EVENT_DATE_DT,");
                    sbSQL.append(" EVENT_DETAILS_NM, NOTES_TX, TASK_REASON_CD) VALUES(?,?,?,");
                    sbSQL.append(getSQLFuncFormatDate() + ",?,?,?)");
                    psModifyTask = new LoggableStatement(tid, dbCon, sbSQL.toString());
                    while (itrGdr.hasNext()) {
                        element = (Element) itrGdr.next();
                        iCounter = 1;
                        if (element.getChildren().size() > 0) {
                            // If event_type or detail is missing, getChild returns null, and the
                            // resulting exception becomes a fatal error in the handler below.
                            strEventType = element.getChild("event_type").getTextTrim();
                            strDetail = element.getChild("detail").getTextTrim();
                            // Truncate the detail to length 4000
                            strDetail = VRMUtility.stringTruncatedToLength(strDetail, 4000);
                            // Details were cut to 4000 characters above; events whose type is
                            // empty are not recorded.
                            if (strEventType != null && strEventType.length() != 0) {
                                psModifyTask.setInt(iCounter++, tid);
                                psModifyTask.setInt(iCounter++, taskInputData.getCompId());
                                psModifyTask.setString(iCounter++, strEventType);
                                psModifyTask.setString(iCounter++, VRMUtility.getCurrentDate());
                                psModifyTask.setString(iCounter++, strDetail == null ? "" : strDetail);
                                // Every history row carries the task's notes and reason code, so a
                                // change XML with three events stores them three times.
                                psModifyTask.setString(iCounter++, taskInputData.getNotes());
                                psModifyTask.setString(iCounter++, taskInputData.getReasonCode());
                                psModifyTask.executeUpdate();
                                // Clearing after each row keeps no value from the previous event
                                // on the reused statement.
                                psModifyTask.clearParameters();
                            }
                        }
                    }
                    // After all events are stored the statement is closed, and
                    // modifyScheduleStatus runs once per save with the saving user's id.
                    psModifyTask.close();
                    psModifyTask = null;

                    //modify the schedule status.
                    modifyScheduleStatus(tid, taskInputData.getScheduleId(), taskInputData.getUserId(), audit);

                    logManager.info(VRMUtility.getTenancyPrefix(tid) + "Modify(Task) Operation in DAO Completes");

                } catch (Exception ioe) {
                    // Any failure in the history block, SQL errors included, is wrapped here with
                    // code 10, so those errors skip the constraint mapping of the outer
                    // SQLException handler.
                    logManager.error(VRMUtility.getTenancyPrefix(tid)
                            + "Error in TaskTableDAO.store(): "
                            + ioe.getMessage(), ioe);
                    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
                            + "Exception in TaskTableDAO.store() method. Error Message: "
                            + ioe.getMessage(), 10, ioe);
                }
            }

        } catch (java.sql.SQLException e) {
            // Database errors from the earlier statements are mapped by kind: a duplicate key
            // becomes non-fatal code 4, a child-record constraint becomes non-fatal 20001, and
            // anything else becomes fatal 307. Each message carries the SQL state and vendor error
            // code.
            if (isThisSQLError(
                    com.tordanor.vrs.common.util.DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                logManager.info(VRMUtility.getTenancyPrefix(tid)
                        + "SQLException: Unique constraint violated in method TaskTableDAO.store(). "
                        + e.getMessage());
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
                        + "SQL Error in TaskTableDAO.store() method. " + e.getMessage()
                        + "SQL state: " + e.getSQLState() + ". Error code: "
                        + e.getErrorCode(),
                        4);
            }
            if (isThisSQLError(com.tordanor.vrs.common.util.DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
                logManager.info(VRMUtility.getTenancyPrefix(tid)
                        + "SQLException: Dependent/Dependency constraint  violated in store() method TaskTableDAO. "
                        + e.getMessage());
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
                        + "SQLException: Dependent/Dependency constraint "
                        + "violated in  store() method of TaskTableDAO. "
                        + e.getMessage() + "SQL state: " + e.getSQLState() + ". Error code: " + e.getErrorCode(),
                        20001);
            }
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in TaskTableDAO.store()"
                    + e.getMessage(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
                    + "SQLException in TaskTableDAO.store() method. Error Message: "
                    + e.getMessage() + " SQL state: " + e.getSQLState()
                    + ". Error code: " + e.getErrorCode(),
                    307, e);

        } catch (Exception e) {
            // Non-fatal exceptions, such as the lock-count mismatch, pass through unchanged; other
            // exceptions are wrapped as fatal with code 10.
            if (e instanceof VermilionNonFatalException) {
                throw (VermilionNonFatalException) e;
            }
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in TaskTableDAO.store()" + e.getMessage(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
                    + "Exception in  TaskTableDAO.store() method. Error Message: " + e.getMessage(),
                    10, e);
        } finally {
            // Every handle closed earlier was set to null at that point, so the only ones still
            // open here are those left when an exception escaped.
            close(rsLockCount);
            close(rsTask);
            close(psTask);
            close(psModifyTask);
        }
        return updatedDownStreamTasks;
    }

	/*
	 * Propagates a workflow task's status change through the task dependency graph in TBL_WF_TASKS and
	 * TBL_WF_TASK_DEPENDENCY, and checks a dependency graph for ancestor or descendant links. The
	 * public-facing changeStatus builds six prepared statements once and hands them to a recursive
	 * overload. That overload walks from a task to the other tasks in its group and to its children.
	 * Along the way it updates status, writes a history row, collects the changed tasks and logs an
	 * audit event. A shared visited set stops any task from being handled twice. isParent and the two
	 * isChild overloads recurse up or down the dependency links and throw a non-fatal exception with
	 * code 20001 as soon as the given task id is reached.
	 */
	/**
	 * Prepares every statement the recursion needs, then starts it at dependencyTaskId.
	 * updatedTasks, visitedTasks and audit are filled by the whole walk, so the caller sees every
	 * touched task when this returns. Any failure, including a SQLException from a nested call, is
	 * logged and rethrown as VermilionFatalException with code 10.
	 */
	private void changeStatus(int tid, int scheduleId, int dependencyTaskId,
			int upstreamTaskStatusChange, ArrayList<TaskData> updatedTasks,
			HashSet<Integer> visitedTasks, AuditTrail audit, TaskData mainTaskData)
			throws VermilionFatalException {

		logManager.debug("Entering method changeStatus().");

		LoggableStatement psTaskStatus = null;
		LoggableStatement psParentAwaitingCorrection = null;
		LoggableStatement psUpdStatus = null;
		LoggableStatement psInsHist = null;
		LoggableStatement psGroupTasks = null;
		LoggableStatement psChildren = null;

		try {
			StringBuilder sbSQL = null;
			
			sbSQL = new StringBuilder();
			sbSQL.append("SELECT STATUS_CD, ");
			sbSQL.append("       TASK_GROUP_ID, ");
			sbSQL.append("       NOTES_TX, ");
			sbSQL.append("       TASK_REASON_CD, ");
			sbSQL.append("       TASK_DESCRIPTION_NM ");
			sbSQL.append("FROM   TBL_WF_TASKS ");
			sbSQL.append("WHERE  TID = ? ");
			sbSQL.append("AND    TASK_ID = ? ");
			psTaskStatus = new LoggableStatement(tid, dbCon, sbSQL.toString());

			sbSQL = new StringBuilder();
			sbSQL.append("SELECT parent.STATUS_CD ");
			sbSQL.append("FROM   TBL_WF_TASKS parent, ");
			sbSQL.append("       TBL_WF_TASK_DEPENDENCY dep ");
			sbSQL.append("WHERE  parent.TID = ? ");
			sbSQL.append("AND    dep.TID = ? ");
			sbSQL.append("AND    dep.CHILD_TASK_ID = ? ");
			sbSQL.append("AND    parent.TASK_ID = dep.PARENT_TASK_ID ");
			// Matches only parents of the given child whose status is 8, so a row means at least
			// one such parent exists.
			sbSQL.append("AND    parent.STATUS_CD = 8");
			psParentAwaitingCorrection = new LoggableStatement(tid, dbCon, sbSQL.toString());

			sbSQL = new StringBuilder();
			sbSQL.append("UPDATE TBL_WF_TASKS SET STATUS_CD = ?, ");
			// Besides setting the status, the update clears ACTUAL_START_DATE_DT. Four parameters
			// are bound later: status, the current date string for the getSQLFuncFormatDate()
			// fragment, then TID and TASK_ID.
			sbSQL.append("ACTUAL_START_DATE_DT = NULL, UPT_DT = ");

			sbSQL.append(getSQLFuncFormatDate() + " ");
			sbSQL.append("WHERE TID = ? AND TASK_ID = ?");
			psUpdStatus = new LoggableStatement(tid, dbCon, sbSQL.toString());

			sbSQL = new StringBuilder();
			sbSQL.append(" INSERT INTO TBL_WF_TASK_HISTORY ");
			sbSQL
					.append(" (TID,TASK_ID,ACTION_TYPE_NM,EVENT_DATE_DT,");
			sbSQL
					.append(" EVENT_DETAILS_NM, NOTES_TX, TASK_REASON_CD) VALUES(?,?,?,");

			// Binds in order TID, TASK_ID, ACTION_TYPE_NM, the event date string,
			// EVENT_DETAILS_NM, NOTES_TX and TASK_REASON_CD.
			sbSQL.append(getSQLFuncFormatDate() + ",?, ?, ?)");
			psInsHist = new LoggableStatement(tid, dbCon, sbSQL.toString());

			sbSQL = new StringBuilder();
			sbSQL.append("SELECT T.SCHEDULE_ID, T.TASK_ID ");
			sbSQL.append("FROM   TBL_WF_TASKS T, ");
			sbSQL.append("       TBL_WF_SCHEDULE S ");
			sbSQL.append("WHERE  T.TID  = ? ");
			sbSQL.append("AND    T.TASK_GROUP_ID = ? ");
			sbSQL.append("AND    T.TASK_ID <> ? ");
			sbSQL.append("AND    S.TID = T.TID ");
			sbSQL.append("AND    S.SCHEDULE_ID = T.SCHEDULE_ID ");
			sbSQL.append("AND    S.SCHEDULE_STATUS_CD = '2'");
			// Finds the other tasks of the same group, excluding the task itself and limited to
			// tasks whose schedule row has SCHEDULE_STATUS_CD '2'.
			psGroupTasks = new LoggableStatement(tid, dbCon, sbSQL.toString());

			sbSQL = new StringBuilder();
			sbSQL
					.append(" SELECT CHILD_TASK_ID FROM TBL_WF_TASK_DEPENDENCY WHERE");
			sbSQL.append(" TID = ? AND PARENT_TASK_ID = ? ");
			psChildren = new LoggableStatement(tid, dbCon, sbSQL.toString());
			// The first task is not reached through a group, so taskGroupChange starts false and
			// its history text omits "Group".
			changeStatus(tid, scheduleId, dependencyTaskId,
					upstreamTaskStatusChange, false, updatedTasks,
					psTaskStatus, psParentAwaitingCorrection, psUpdStatus,
					psInsHist, psGroupTasks, psChildren, visitedTasks,
					audit, mainTaskData);
		} catch (Exception e) {
			logManager.error(VRMUtility
					.getTenancyPrefix(tid)
					+ "Error in TaskTableDAO.changeStatus()"
					+ e.getMessage(), e);
			throw new VermilionFatalException(
					VRMUtility
							.getTenancyPrefix(tid)
							+ "Exception in TaskTableDAO.changeStatus() method. Error Message: "
							+ e.getMessage(), 10, e);
		} finally {
			// The statements are closed only here, after the whole recursion, because every nested
			// call reuses them.
			close(psTaskStatus);
			close(psParentAwaitingCorrection);
			close(psUpdStatus);
			close(psInsHist);
			close(psGroupTasks);
			close(psChildren);
		}
	}

	/**
	 * Handles one task, then recurses into its group peers and its children with the same shared
	 * statements. Each nested call rebinds and re-executes those statements. Every result set is
	 * therefore read fully into a list and closed before recursing, because re-executing a
	 * statement invalidates any open result set from it. scheduleId is used only to label entries
	 * added to updatedTasks.
	 */
	private void changeStatus(int tid, int scheduleId, int dependencyTaskId,
			int upstreamTaskStatusChange, boolean taskGroupChange,
			ArrayList<TaskData> updatedTasks,
			PreparedStatement psTaskStatus,
			PreparedStatement psParentAwaitingCorrection,
			PreparedStatement psUpdStatus, PreparedStatement psInsHist,
			PreparedStatement psGroupTasks, PreparedStatement psChildren,
			HashSet<Integer> visitedTasks, AuditTrail audit, TaskData mainTaskData) throws Exception {

		logManager.debug("Entering method changeStatus().");

		ResultSet rs = null;

		int iCounter = 1;

		// Skip tasks that have already been processed.
		if (visitedTasks.contains(dependencyTaskId)) {
			return;
		}
		
		visitedTasks.add(dependencyTaskId);

		try {
			// Get the current status of the task.
			psTaskStatus.setInt(iCounter++, tid);
			psTaskStatus.setInt(iCounter++, dependencyTaskId);
			psTaskStatus.setFetchSize(1);
			rs = psTaskStatus.executeQuery();
			int iStatus = 0;
			int iTaskGroupId = 0;
			String taskNotes = null;
			String taskReasonCode = null;
			String taskDescription = null;
			// If no row matches, iStatus and iTaskGroupId stay 0 and the notes, reason and
			// description stay null.
			if (rs.next()) {
				iStatus = rs.getInt("STATUS_CD");
				iTaskGroupId = rs.getInt("TASK_GROUP_ID");
				taskNotes = rs.getString("NOTES_TX");
				taskReasonCode = rs.getString("TASK_REASON_CD");
				taskDescription = emptyStringToNull(rs.getString("TASK_DESCRIPTION_NM"));
			}
			rs.close();
			rs = null;
			
			// When a pending status is propagated, check whether a parent of this
			// task is awaiting correction; such a task is left unchanged.
			boolean parentAwaitingCorrection = false;
			// The parent check runs only when upstreamTaskStatusChange is 1, not for 2 or 8. In
			// those cases parentAwaitingCorrection stays false.
			if (upstreamTaskStatusChange == 1) {
				iCounter = 1;
				psParentAwaitingCorrection.setInt(iCounter++, tid);
				psParentAwaitingCorrection.setInt(iCounter++, tid);
				psParentAwaitingCorrection.setInt(iCounter++, dependencyTaskId);
				psParentAwaitingCorrection.setFetchSize(1);
				rs = psParentAwaitingCorrection.executeQuery();
				if (rs.next()) {
					// This task has a parent task that is in Awaiting Correction status.
					// This task should not be changed.
					parentAwaitingCorrection = true;
				}
				rs.close();
				rs = null;
			}

			boolean taskStatusUpdated = false;
			// Tasks in status 3 or 5 are never updated here. Their children are still visited
			// below.
			if (iStatus != 3
				&& iStatus != 5) {

				// Example: a change of 1 or 2 updates a task unless it is already 1, so status 2
				// becomes 1. A change of 8 updates unless the task is already 8 or is 4. Any other
				// upstream value updates nothing.
				if (!parentAwaitingCorrection
						&& ((upstreamTaskStatusChange == 1 || upstreamTaskStatusChange == 2)
						&& iStatus != 1 
						|| upstreamTaskStatusChange == 8 
						&& iStatus != 8
						&& iStatus != 4)) {

					if (upstreamTaskStatusChange == 1 || upstreamTaskStatusChange == 2) {
						// Change task status to pending
						iCounter = 1;
						// Both upstream values 1 and 2 store status 1.
						psUpdStatus.setInt(iCounter++, 1);
						psUpdStatus.setString(iCounter++, VRMUtility
								.getCurrentDate());
						psUpdStatus.setInt(iCounter++, tid);
						psUpdStatus.setInt(iCounter++, dependencyTaskId);
						psUpdStatus.executeUpdate();
						
						// Insert task history.
						iCounter = 1;
						psInsHist.setInt(iCounter++, tid);
						psInsHist.setInt(iCounter++, dependencyTaskId);
						psInsHist.setString(iCounter++, "Status Changed");
						psInsHist.setString(iCounter++, VRMUtility.getCurrentDate());
						if (taskGroupChange) {
							psInsHist.setString(iCounter++, "Group Status Changed to Pending");
						} else {
							psInsHist.setString(iCounter++, "Status Changed to Pending");
						}
						psInsHist.setString(iCounter++, taskNotes);
						psInsHist.setString(iCounter++, taskReasonCode);
						psInsHist.executeUpdate();
		
						// Only scheduleId and compId are set on the record the caller receives.
						TaskData updatedTaskData = new TaskData();
						updatedTaskData.setScheduleId(scheduleId);
						updatedTaskData.setCompId(dependencyTaskId);
						updatedTasks.add(updatedTaskData);
						
						// The old status text comes from the status read above, and the new one
						// from the code just written.
						audit.modifyWFTaskStatusEvent(
								mainTaskData.getUserId(),
								mainTaskData.getStrClientHost(),
								mainTaskData.getStrClientIPAddress(),
								dependencyTaskId, 
								"", 
								taskDescription,
								WFUtility.getTaskStatusDesc(iStatus),
								WFUtility.getTaskStatusDesc(1),
								false);
						
						taskStatusUpdated = true;
					} else if (upstreamTaskStatusChange == 8) {
						// Change task status to awaiting correction
						iCounter = 1;
						psUpdStatus.setInt(iCounter++, 8);
						psUpdStatus.setString(iCounter++, VRMUtility
								.getCurrentDate());
						psUpdStatus.setInt(iCounter++, tid);
						psUpdStatus.setInt(iCounter++, dependencyTaskId);
						psUpdStatus.executeUpdate();
		
						// Insert task history.
						iCounter = 1;
						psInsHist.setInt(iCounter++, tid);
						psInsHist.setInt(iCounter++, dependencyTaskId);
						psInsHist.setString(iCounter++, "Status Changed");
						psInsHist.setString(iCounter++, VRMUtility.getCurrentDate());
						if (taskGroupChange) {
							psInsHist.setString(iCounter++, "Group Status Changed to Awaiting Correction");
						} else {
							psInsHist.setString(iCounter++, "Status Changed to Awaiting Correction");
						}
						psInsHist.setString(iCounter++, taskNotes);
						psInsHist.setString(iCounter++, taskReasonCode);
						psInsHist.executeUpdate();
		
						TaskData updatedTaskData = new TaskData();
						updatedTaskData.setScheduleId(scheduleId);
						updatedTaskData.setCompId(dependencyTaskId);
						updatedTasks.add(updatedTaskData);
						
						audit.modifyWFTaskStatusEvent(
								mainTaskData.getUserId(),
								mainTaskData.getStrClientHost(),
								mainTaskData.getStrClientIPAddress(),
								dependencyTaskId, 
								"", 
								taskDescription,
								WFUtility.getTaskStatusDesc(iStatus),
								WFUtility.getTaskStatusDesc(8),
								false);
						
						taskStatusUpdated = true;
					}
					
					// Group peers are handled only when this task actually changed and belongs to
					// a group, that is, when its group id is above 0.
					if (taskStatusUpdated && iTaskGroupId > 0) {
						// Look for other scheduled tasks in the same group
						// and set the same status.
						iCounter = 1;
						psGroupTasks.setInt(iCounter++, tid);
						psGroupTasks.setInt(iCounter++, iTaskGroupId);
						psGroupTasks.setInt(iCounter++, dependencyTaskId);
		
						ArrayList<Integer> scheduleIds = new ArrayList<Integer>();
						ArrayList<Integer> taskIds = new ArrayList<Integer>();
						// The peers are collected before recursing because the recursive calls
						// re-execute psGroupTasks.
						rs = psGroupTasks.executeQuery();
						while (rs.next()) {
							scheduleIds.add(rs.getInt("SCHEDULE_ID"));
							taskIds.add(rs.getInt("TASK_ID"));
						}
						rs.close();
						rs = null;
		
						for (int i = 0; i < scheduleIds.size(); i++) {
							// Each peer is recorded under its own schedule id, and taskGroupChange
							// true switches its history text to the group wording.
							changeStatus(tid, 
									     scheduleIds.get(i), 
									     taskIds.get(i),
									     upstreamTaskStatusChange, 
									     true, 
									     updatedTasks,
									     psTaskStatus,
									     psParentAwaitingCorrection, 
									     psUpdStatus,
									     psInsHist, 
									     psGroupTasks, 
									     psChildren,
									     visitedTasks,
									     audit,
									     mainTaskData);
						}
					}
				}
			}
			
			// Unless a parent task is awaiting correction, or an awaiting correction
			// change reaches a task in status 4, apply the same change to the children.
			if (!parentAwaitingCorrection
				&& !(upstreamTaskStatusChange == 8 && iStatus == 4)) {
				iCounter = 1;
				psChildren.setInt(iCounter++, tid);
				psChildren.setInt(iCounter++, dependencyTaskId);
	
				ArrayList<Integer> taskIds = new ArrayList<Integer>();
				rs = psChildren.executeQuery();
				while (rs.next()) {
					taskIds.add(rs.getInt("CHILD_TASK_ID"));
				}
				rs.close();
				rs = null;
	
				for (int i = 0; i < taskIds.size(); i++) {
					// Children keep the schedule id of the task they were reached from.
					changeStatus(tid, 
							     scheduleId, 
							     taskIds.get(i),
							     upstreamTaskStatusChange, 
							     false, 
							     updatedTasks,
							     psTaskStatus,
							     psParentAwaitingCorrection, 
							     psUpdStatus,
							     psInsHist, 
							     psGroupTasks, 
							     psChildren,
							     visitedTasks,
							     audit,
							     mainTaskData);
				}
			}
		} finally {
			// Closes any result set left open when an exception interrupts a read.
			close(rs);
		}
	}
	
	/**
	 * Walks upward from iTaskId through every ancestor. If any ancestor equals iDependencyId, it
	 * throws VermilionNonFatalException with code 20001. It returns normally when none matches,
	 * including when the task has no parents.
	 */
	private void isParent(int tid,int iTaskId, int iDependencyId)throws VermilionNonFatalException, VermilionFatalException{
			
		LoggableStatement psCheckTask = null;
		ResultSet rsCheckTask = null;
		int iCounter=1;
		int iparentId = 0;
		StringBuilder sbQuery = new StringBuilder();
		ViewCompListData taskLD = new ViewCompListData();
		ViewCompData taskData = null;
		try {
				sbQuery.append("SELECT PARENT_TASK_ID FROM TBL_WF_TASK_DEPENDENCY ");
				sbQuery.append(" WHERE TID = ? AND CHILD_TASK_ID=?");
				psCheckTask = new LoggableStatement(tid, dbCon, sbQuery.toString());
				psCheckTask.setInt(iCounter++, tid);
				psCheckTask.setInt(iCounter++, iTaskId);
							
				rsCheckTask = psCheckTask.executeQuery();
				while(rsCheckTask.next()){
					taskData = new ViewCompData();
					iparentId = rsCheckTask.getInt("PARENT_TASK_ID");
					// Example: with links 5→7 and 7→9, isParent(tid, 9, 5) finds parent 7,
					// recurses on 7, finds 5 and throws.
					if(iparentId == iDependencyId){
						throw new VermilionNonFatalException(
									new StringBuilder()
											.append(VRMUtility.getTenancyPrefix(tid))
											.append("SQLException in: isParent() method of  com.tordanor.vrs.wf.biz.db.TaskTableDAO ")
											.append(" for Task Id [")
											.append(iTaskId).append("]")
											.toString(), 20001);
						
					}else{						
						taskData.setCompId(iparentId);
						taskLD.add(taskData);
						taskData = null;
					}
				}
				// Both the result set and the statement are released before recursing, so each
				// level holds no open cursor while deeper levels run. Nulling them keeps the
				// finally block from closing them again.
				rsCheckTask.close();
				rsCheckTask = null;
				psCheckTask.close();
				psCheckTask = null;
				// Each collected parent is checked in turn, so the walk covers all branches above
				// the task.
				for(int iCount = 0;iCount< taskLD.getSize(); iCount++){
					int itaskId = taskLD.getCompAt(iCount).getCompId();
					isParent(tid,itaskId,iDependencyId);//recursive
				}
		}catch(SQLException e){
			// A child record found error is reported as non-fatal.
			if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
				// A child-record-found SQL error is logged at info level only and surfaces as
				// non-fatal code 20001, the same code as a match.
				logManager.info(new StringBuilder()
						.append(VRMUtility.getTenancyPrefix(tid))
						.append("SQLException in: isParent() method of TaskTableDAO for [").append(iTaskId).append("]")
						.append("; ERROR: ").append(e.getMessage())
						.append("; STATE: ").append(e.getSQLState())
						.append("; CODE: [").append(e.getErrorCode()).append("]")
						.toString());
				throw new VermilionNonFatalException(
						new StringBuilder()
								.append(VRMUtility.getTenancyPrefix(tid))
								.append("SQLException in: isParent() method of  com.tordanor.vrs.wf.biz.db.TaskTableDAO ")
								.append(" for TaskId [").append(iTaskId).append("]")
								.append("Error Message: ")
								.append(e.getMessage()).append("SQL state: ")
								.append(e.getSQLState()).append(
										"Error code: [").append(e.getErrorCode()).append("]")
								.toString(), 20001);
			}
			// Any other SQL error becomes fatal with code 307. A VermilionNonFatalException thrown
			// by a match is not a SQLException, so it passes through unchanged.
			logManager.error(VRMUtility.getTenancyPrefix(tid)
					+ "SQLException in: isParent() method of com.tordanor.vrs.wf.biz.db.TaskTableDAO "
					+ "Error Message: " + e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in isParent() com.tordanor.vrs.wf.biz.db.TaskTableDAO "
					+ "Error Message: "+ e.getMessage() + "SQL state: "
					+ e.getSQLState()+ "Error code: [" + e.getErrorCode() + "]",
					307);
		}finally{
			close(rsCheckTask);
			close(psCheckTask);
		}
	}
	
	/**
	 * Mirror of isParent that walks downward. It reads each task's children from the database and
	 * throws VermilionNonFatalException with code 20001 when any descendant of iTaskId equals
	 * iDependentId.
	 */
	private void isChild(int tid,int iTaskId, int iDependentId)throws VermilionNonFatalException, VermilionFatalException{
		
		LoggableStatement psCheckTask = null;
		ResultSet rsCheckTask = null;
		int iCounter=1;
		int iChildId = 0;
		StringBuilder sbQuery = new StringBuilder();
		ViewCompListData taskLD = new ViewCompListData();
		ViewCompData taskData = null;
		try {
				sbQuery.append("SELECT CHILD_TASK_ID FROM TBL_WF_TASK_DEPENDENCY ");
				sbQuery.append(" WHERE TID = ? AND PARENT_TASK_ID=?");
				psCheckTask = new LoggableStatement(tid, dbCon, sbQuery.toString());
				psCheckTask.setInt(iCounter++, tid);
				psCheckTask.setInt(iCounter++, iTaskId);
			
				rsCheckTask = psCheckTask.executeQuery();
				while(rsCheckTask.next()){
					taskData = new ViewCompData();
					iChildId = rsCheckTask.getInt("CHILD_TASK_ID");
					// Example: with links 2→4 and 4→6, isChild(tid, 2, 6) finds child 4, recurses
					// on 4, finds 6 and throws.
					if(iChildId == iDependentId){

						throw new VermilionNonFatalException(
								new StringBuilder()
										.append(VRMUtility.getTenancyPrefix(tid))
										.append("SQLException in: isChild() method of TaskTableDAO ")
										.append(" for Task Id [")
										.append(iTaskId).append("]")
										.toString(), 20001);

					}else{
						taskData.setCompId(iChildId);
						taskLD.add(taskData);
						taskData = null;
					}
				}			
				// The cursor and statement are closed before recursing, so nested calls don't hold
				// them open.
				rsCheckTask.close();
				rsCheckTask = null;
				psCheckTask.close();
				psCheckTask = null;
			
				// Recurses into every child collected at this level, one branch at a time.
				for(int iCount = 0;iCount< taskLD.getSize(); iCount++){
					int itaskId = taskLD.getCompAt(iCount).getCompId();
					isChild(tid,itaskId,iDependentId);//recursive
					
				}
			
		} catch(SQLException e){
			// A child record found error is reported as non-fatal.
			if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
				// As in isParent, this SQL error maps to non-fatal code 20001, and any other SQL
				// error maps to fatal code 307 below.
				logManager.info(new StringBuilder()
						.append(VRMUtility.getTenancyPrefix(tid))
						.append("SQLException in: isChild() method of TaskTableDAO for [")
						.append(iTaskId).append("]")
						.append("Error Message: ").append(e.getMessage()).append("SQL state: ")
						.append(e.getSQLState()).append("Error code: [").append(e.getErrorCode())
						.append("]").toString());
				throw new VermilionNonFatalException(
						new StringBuilder()
								.append(VRMUtility.getTenancyPrefix(tid))
								.append("SQLException in: isChild() method of  com.tordanor.vrs.wf.biz.db.TaskTableDAO ")
								.append(" for TaskId [").append(iTaskId).append("]")
								.append("Error Message: ").append(e.getMessage()).append("SQL state: ")
								.append(e.getSQLState()).append("Error code: [").append(e.getErrorCode())
								.append("]").toString(), 20001);
			}
			logManager.error(VRMUtility.getTenancyPrefix(tid)
					+ "SQLException in: isChild() method of com.tordanor.vrs.wf.biz.db.TaskTableDAO "
					+ "Error Message: " + e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in isChild() com.tordanor.vrs.wf.biz.db.TaskTableDAO "
					+ "Error Message: "+ e.getMessage() + "SQL state: "
					+ e.getSQLState()+ "Error code: [" + e.getErrorCode() + "]",
					307);
		}finally{
			close(rsCheckTask);
			close(psCheckTask);
		}
	}
	
	/**
	 * Performs the same downward search as the database isChild, but over an in-memory map, so it
	 * issues no SQL.
	 */
	private void isChild(int tid, Map<Integer, Map<Integer, Set<Integer>>> scheduleTaskDependencies, int iTaskId, int iDependentId)
			throws VermilionNonFatalException, VermilionFatalException {
		// Check whether iDependentId is a child of the task at any level below it.
		
		Map<Integer, Set<Integer>> childrenMap = 
				scheduleTaskDependencies.get(0);
		// The children map is read from the entry under key 0 and maps a task id to its child ids.
		// That entry must be present. A task with no entry simply has no children here.
		Set<Integer> children = childrenMap.get(iTaskId);
		
		if (children != null) {
			for (int iChildId : children) {
				if (iChildId == iDependentId) {
					throw new VermilionNonFatalException(
						new StringBuilder()
							.append(VRMUtility.getTenancyPrefix(tid))
							.append("SQLException in: isChild() method of TaskTableDAO ")
							.append(" for Task Id [").append(iTaskId)
							.append("]").toString(), 20001);
				}
				// The search is depth-first. It throws on the first match and otherwise returns
				// once every branch is exhausted.
				isChild(tid, scheduleTaskDependencies, iChildId, iDependentId);
			}
		}
	}

	/*
	 * Reads and updates workflow task dependencies and schedule status rows for one tenant, with every
	 * query filtered by the tid argument and run on the inherited dbCon connection.
	 * getScheduleTaskDependencies loads a schedule's parent/child links into a two-way map built by
	 * addTaskDependenciesToMap, and isParent walks that map upward to reject a dependency that would
	 * close a cycle. modifyScheduleStatus checks whether every counted task of a status-2 schedule is
	 * done and, if so, marks the schedule status 5 with an audit event and a history row. When the
	 * schedule definition asks for it, isAutoCloseSchedule and updateScheduleStatus then move the
	 * schedule on to status 6. SQL errors on both paths surface as VermilionFatalException code 307.
	 */
	/*
	 * Holds no per-instance state of its own; the connection and the close, emptyStringToNull and
	 * getSQLFuncFormatDate helpers are not declared here and come through WfTasksHelperDAO.
	 */
    //
    // PRIVATE METHODS
    //

    // WARNING: method uses recursive calls to navigate the complete hierarchy
    private void isParent(
            int tid,
            Map<Integer, Map<Integer, Set<Integer>>> scheduleTaskDependencies,
            int iTaskId,
            int iDependentId) throws VermilionNonFatalException, VermilionFatalException {

        // Get mapping of task to parent ids (key 1)
        Map<Integer, Set<Integer>> parentsMap =
                scheduleTaskDependencies.get(1);

        // Get parents of task
        Set<Integer> parents = parentsMap.get(iTaskId);

        // Walks from iTaskId up through the child-to-parent map (key 1) depth first; a task with
        // no entry is a root and ends that branch without error. Example: edges 3->2 and 2->1
        // (child->parent) with iTaskId 3 and iDependentId 1 visit parent 2, recurse into 2, find
        // parent 1 and throw.
        if (parents != null) {
            // Throw exception if we found the circular dependency
            for (int parentId : parents) {
                // A match at any depth means iDependentId is already an ancestor of iTaskId; the
                // check runs before recursing, so the nearest match throws first.
                if (parentId == iDependentId) {
                    // Raised as non-fatal with code 20001, unlike the fatal code 307 used for SQL
                    // errors elsewhere in this class.
                    throw new VermilionNonFatalException(
                            VRMUtility.getTenancyPrefix(tid) +
                                    "SQLException in: isParent() method of  com.tordanor.vrs.wf.biz.db.TaskTableDAO " +
                                    " for Task Id [" + iTaskId + "]", 20001);
                }

                // Drill down to the next level
                isParent(tid, scheduleTaskDependencies, parentId, iDependentId);
            }
        }
    }

    /**
     * Returns a new map whose keys 0 and 1 are always present, even when the query finds no rows,
     * so readers such as isParent can call get(0) or get(1) without checking the outer map for
     * null.
     */
    private Map<Integer, Map<Integer, Set<Integer>>> getScheduleTaskDependencies(int tid, int scheduleId) throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement ps = null;
        ResultSet rs = null;
        try {

            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT D.CHILD_TASK_ID, D.PARENT_TASK_ID ");
            sbQuery.append("FROM   TBL_WF_TASK_DEPENDENCY D, TBL_WF_TASKS T ");
            sbQuery.append("WHERE  D.TID = ? ");
            sbQuery.append("AND    T.TID = ? ");
            // The join keeps only dependency rows whose parent task belongs to scheduleId; the
            // child side is not filtered by schedule.
            sbQuery.append("AND    D.PARENT_TASK_ID = T.TASK_ID ");
            sbQuery.append("AND    T.SCHEDULE_ID = ? ");

            ps = new LoggableStatement(tid, dbCon, sbQuery.toString());
            // Set statement
            int iCounter = 1;
            // Both tables are tenant-scoped, so tid is bound twice, once per alias, ahead of the
            // schedule id.
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, scheduleId);

            rs = ps.executeQuery();

            // Store entire mapping of the task dependencies for the schedule
            Map<Integer, Map<Integer, Set<Integer>>> scheduleTaskDependencies = new HashMap<>();

            // Add the sub maps: 0 maps parent to child ids, 1 maps child to parent ids
            scheduleTaskDependencies.put(0,
                    new HashMap<>());
            scheduleTaskDependencies.put(1,
                    new HashMap<>());

            // Each row is one edge; repeated rows collapse because the inner collections are sets.
            while (rs.next()) {
                // Get dependent id and the immediate parents id
                int childTaskId = rs.getInt("CHILD_TASK_ID");
                int parentTaskId = rs.getInt("PARENT_TASK_ID");

                // Add task dependencies for both directions to map
                addTaskDependenciesToMap(scheduleTaskDependencies, parentTaskId, childTaskId);
            }

            return scheduleTaskDependencies;

        } catch (SQLException e) {
            // This would be a fatal error
            logManager.error(VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in: getScheduleTaskDependences() method of " +
                    "com.tordanor.vrs.wf.biz.db.TaskTableDAO " +
                    "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() +
                    "Error code: [" + e.getErrorCode() + "]", e);
            // The caught SQLException is logged with its state and code and rethrown as fatal code
            // 307; the finally block still closes the result set and statement.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "SQL Error while in getScheduleTaskDependences() " +
                    "com.tordanor.vrs.wf.biz.db.TaskTableDAO Error Message: " +
                    e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: [" +
                    e.getErrorCode() + "]", 307);
        } finally {
            close(rs);
            close(ps);
        }
    }

    /**
     * Records one edge in both directions and creates an inner set the first time a task is seen.
     * Example: edges (parent 1, child 3) and (parent 2, child 3) give key 1 {3=[1,2]} and key 0
     * {1=[3], 2=[3]}. Expects the outer map to already hold keys 0 and 1, as
     * getScheduleTaskDependencies sets up.
     */
    private void addTaskDependenciesToMap(
            Map<Integer, Map<Integer, Set<Integer>>> scheduleTaskDependencies,
            int parentTaskId,
            int childTaskId) {

        //
        // Add every task and every parent, and every child in both directions
        //

        // Get mapping of child task ids to their parent ids
        final Map<Integer, Set<Integer>> parentsMap =
                scheduleTaskDependencies.get(1);

        // Get parent ids
        Set<Integer> parents = parentsMap.get(childTaskId);
        if (parents == null) {
            parents = new HashSet<>();
            parentsMap.put(childTaskId, parents);
        }
        parents.add(parentTaskId);

        // Get mapping of parent task ids to their child ids
        final Map<Integer, Set<Integer>> childrenMap =
                scheduleTaskDependencies.get(0);

        // Get child ids
        Set<Integer> children = childrenMap.get(parentTaskId);
        if (children == null) {
            children = new HashSet<>();
            childrenMap.put(parentTaskId, children);
        }
        children.add(childTaskId);
    }

    /**
     * Only a schedule at status 2 is considered, and it counts as finished when the number of
     * tasks in status 2 or 3 equals the number of tasks not in status 5. A finished schedule is
     * written as status 5; if isAutoCloseSchedule then returns true, a second write through
     * updateScheduleStatus moves it from 5 to 6.
     */
    private void modifyScheduleStatus(int tid, int iScheduleId, int iUserId, AuditTrail audit)
            throws VermilionFatalException {

        // JDBC
        LoggableStatement psScheduleStatus = null;
        ResultSet rsScheduleStatus = null;

        // These defaults hold when the first query returns no row: the status stays 0, so nothing
        // below runs.
        int iCounter = 0;
        int iScheduleStatus = 0;
        String strSchedName = "";
        int iCompletedTask = 0;
        int iTotalTask = 0;
        int iLockCount = 0;

        StringBuilder sbQuery = new StringBuilder();

        try {

            sbQuery.append(" SELECT SCHEDULE_STATUS_CD,SCHEDULE_NAME_NM,LOCKEDCOUNT FROM  ");
            sbQuery.append(" TBL_WF_SCHEDULE WHERE TID = ? AND SCHEDULE_ID = ?");

            psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());

            iCounter = 1;

            psScheduleStatus.setInt(iCounter++, tid);
            psScheduleStatus.setInt(iCounter++, iScheduleId);

            rsScheduleStatus = psScheduleStatus.executeQuery();

            // If several rows match, the last row's values win.
            while (rsScheduleStatus.next()) {
                iScheduleStatus = rsScheduleStatus.getInt("SCHEDULE_STATUS_CD");
                strSchedName = emptyStringToNull(rsScheduleStatus.getString("SCHEDULE_NAME_NM"));
                iLockCount = rsScheduleStatus.getInt("LOCKEDCOUNT");
            }

            // Closing and nulling after each step lets the same two variables be reused for the
            // next statement, and leaves the finally block with only what an exception left open.
            rsScheduleStatus.close();
            rsScheduleStatus = null;
            psScheduleStatus.close();
            psScheduleStatus = null;

            // Only status 2 goes on to the task counts; any other status, including the 0 default,
            // leaves the schedule untouched.
            if (iScheduleStatus == 2) {
                sbQuery = new StringBuilder();

                sbQuery.append(" SELECT COUNT(T.TASK_ID) TASK_COUNT");
                sbQuery.append(" FROM TBL_WF_TASKS T ");
                sbQuery.append(" WHERE T.TID = ? ");
                sbQuery.append(" AND   T.STATUS_CD IN (?, ?) ");
                sbQuery.append(" AND T.SCHEDULE_ID = ? ");

                psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());

                iCounter = 1;

                psScheduleStatus.setInt(iCounter++, tid);
                // Tasks in status 2 or 3 count as completed for the comparison below.
                psScheduleStatus.setInt(iCounter++, 2);
                psScheduleStatus.setInt(iCounter++, 3);
                psScheduleStatus.setInt(iCounter++, iScheduleId);

                rsScheduleStatus = psScheduleStatus.executeQuery();

                while (rsScheduleStatus.next()) {
                    iCompletedTask = rsScheduleStatus.getInt("TASK_COUNT");
                }

                rsScheduleStatus.close();
                rsScheduleStatus = null;
                psScheduleStatus.close();
                psScheduleStatus = null;

                sbQuery = new StringBuilder();

                sbQuery.append(" SELECT COUNT(TASK_ID) AS CNTTSK FROM TBL_WF_TASKS  ");
                sbQuery.append(" WHERE  TID = ? AND SCHEDULE_ID = ? ");
                sbQuery.append(" AND STATUS_CD != ?");

                psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());

                iCounter = 1;

                psScheduleStatus.setInt(iCounter++, tid);
                psScheduleStatus.setInt(iCounter++, iScheduleId);
                // Tasks in status 5 are left out of the total, so they never hold the schedule
                // back.
                psScheduleStatus.setInt(iCounter++, 5);

                rsScheduleStatus = psScheduleStatus.executeQuery();

                while (rsScheduleStatus.next()) {
                    iTotalTask = rsScheduleStatus.getInt("CNTTSK");
                }

                rsScheduleStatus.close();
                rsScheduleStatus = null;
                psScheduleStatus.close();
                psScheduleStatus = null;

                // Example: 10 tasks with 2 in status 5, 6 in status 2 and 2 in status 3 give total
                // 8 and completed 8, so the schedule is finished; one more task in any other
                // status makes the total 9 and stops it. A schedule with no tasks gives 0 and 0
                // and is also finished.
                if (iTotalTask == iCompletedTask) {
                    sbQuery = new StringBuilder();

                    sbQuery.append(" UPDATE TBL_WF_SCHEDULE SET ");
                    sbQuery.append(" SCHEDULE_STATUS_CD = ?, ");
                    sbQuery.append(" SCHEDULE_FINISHEDDATE_DT =" + getSQLFuncFormatDate() + ", ");
                    sbQuery.append(" LOCKEDCOUNT = ?, ");
                    sbQuery.append(" UPT_DT = ");
                    sbQuery.append(getSQLFuncFormatDate());
                    sbQuery.append(" WHERE TID = ? ");
                    sbQuery.append(" AND SCHEDULE_ID = ?");

                    psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());
                    iCounter = 1;

                    // Values are bound in text order: the status, the date for the finished-date
                    // fragment, the raised lock count, the date for the UPT_DT fragment, then the
                    // key columns. Six values against four literal placeholders means each
                    // getSQLFuncFormatDate() fragment carries one placeholder.
                    psScheduleStatus.setInt(iCounter++, 5);
                    psScheduleStatus.setString(iCounter++, VRMUtility.getCurrentDate());
                    // LOCKEDCOUNT is raised by one on every status write.
                    psScheduleStatus.setInt(iCounter++, iLockCount + 1);
                    psScheduleStatus.setString(iCounter++, VRMUtility.getCurrentDate());

                    psScheduleStatus.setInt(iCounter++, tid);
                    psScheduleStatus.setInt(iCounter++, iScheduleId);

                    psScheduleStatus.executeUpdate();

                    psScheduleStatus.close();
                    psScheduleStatus = null;

                    // The audit event records the move from the status read above to status 5, and
                    // is skipped when no AuditTrail is passed.
                    if (audit != null && iScheduleStatus != 5) {
                        audit.modifyWFScheduleStatusEvent(iUserId, "", "", iScheduleId, "",
                                strSchedName, WFUtility.getScheduleStatusDesc(iScheduleStatus),
                                WFUtility.getScheduleStatusDesc(5));
                    }

                    sbQuery = new StringBuilder();

                    // Every status write also appends a history row with the acting user, so the
                    // status-5 step is recorded even when auto-close follows at once.
                    sbQuery.append("INSERT INTO TBL_WF_SCHEDULE_STATUS_HISTORY");
                    sbQuery.append("(TID,SCHEDULE_ID,USER_ID,STATUS_CHANGE_DATE_DT,");
                    sbQuery.append("SCHEDULE_STATUS_CD) VALUES");
                    sbQuery.append(" (?,?,?," + getSQLFuncFormatDate());
                    sbQuery.append(",?)");

                    psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());
                    iCounter = 1;

                    psScheduleStatus.setInt(iCounter++, tid);
                    psScheduleStatus.setInt(iCounter++, iScheduleId);
                    psScheduleStatus.setInt(iCounter++, iUserId);
                    // The date string fills the placeholder inside the getSQLFuncFormatDate()
                    // fragment, which sits before the status value in the VALUES list.
                    psScheduleStatus.setString(iCounter++, VRMUtility.getCurrentDate());
                    psScheduleStatus.setInt(iCounter++, 5);

                    psScheduleStatus.executeUpdate();

                    psScheduleStatus.close();
                    psScheduleStatus = null;

                    // Auto close the schedule if needed
                    if (isAutoCloseSchedule(tid, iScheduleId)) {
                        // Update the schedule status
                        updateScheduleStatus(
                                tid, iScheduleId, strSchedName,
                                5, iUserId,
                                6, iLockCount + 1, audit);
                    }
                }
            }

        } catch (SQLException e) {
            // This would be a fatal error
            logManager.error(VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in: modifyScheduleStatus() method of TaskTableDAO. " +
                    "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() +
                    "; CODE: [" + e.getErrorCode() + "]", e);
            // Any SQLException from this method, or passed up from isAutoCloseSchedule or
            // updateScheduleStatus, ends here as fatal code 307.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "SQL Error while in modifyScheduleStatus() of TaskTableDAO" +
                    "; ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() +
                    "; CODE: [" + e.getErrorCode() + "]", 307);
        } finally {
            close(rsScheduleStatus);
            close(psScheduleStatus);
        }
    }

    /**
     * Writes newStatus, an optional finished date, lockedCount + 1 and UPT_DT, then audits and
     * appends a history row; a SQLException goes to the caller. modifyScheduleStatus passes a lock
     * count it has already raised once, so an auto-closed schedule read with LOCKEDCOUNT 4 ends at
     * 6 after the two writes.
     */
    private void updateScheduleStatus(int tid, int scheduleId, String schedName,
                                      int scheduleCurrentStatus, int userId, int newStatus,
                                      int lockedCount, AuditTrail audit) throws SQLException {

        // JDBC
        LoggableStatement psScheduleStatus = null;

        try {

            StringBuilder sbQuery = new StringBuilder();

            sbQuery.append(" UPDATE TBL_WF_SCHEDULE SET ");
            sbQuery.append(" SCHEDULE_STATUS_CD = ?, ");
            // finished date is only set for statuses 5 and 3
            if (newStatus == 5 || newStatus == 3) {
                // The finished-date clause and its bound date appear together only for statuses 5
                // and 3, which shifts the parameter positions: for status 6 the values are the
                // status, the lock count, the date, tid and the schedule id.
                sbQuery.append(" SCHEDULE_FINISHEDDATE_DT = " + getSQLFuncFormatDate() + " , ");
            }
            sbQuery.append(" LOCKEDCOUNT = ?, ");
            sbQuery.append(" UPT_DT = ");
            sbQuery.append(getSQLFuncFormatDate());
            sbQuery.append(" WHERE TID = ? ");
            sbQuery.append(" AND SCHEDULE_ID = ?");

            psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());
            int iCounter = 1;

            psScheduleStatus.setInt(iCounter++, newStatus);
            if (newStatus == 5 || newStatus == 3) {
                psScheduleStatus.setString(iCounter++, VRMUtility.getCurrentDate());
            }
            psScheduleStatus.setInt(iCounter++, lockedCount + 1);
            psScheduleStatus.setString(iCounter++, VRMUtility.getCurrentDate());

            psScheduleStatus.setInt(iCounter++, tid);
            psScheduleStatus.setInt(iCounter++, scheduleId);

            psScheduleStatus.executeUpdate();

            psScheduleStatus.close();
            psScheduleStatus = null;

            // No audit event is raised when the status is unchanged, but the history row below is
            // still written.
            if (audit != null && scheduleCurrentStatus != newStatus) {
                audit.modifyWFScheduleStatusEvent(userId, "", "", scheduleId, "",
                        schedName, WFUtility.getScheduleStatusDesc(scheduleCurrentStatus),
                        WFUtility.getScheduleStatusDesc(newStatus));
            }

            sbQuery = new StringBuilder();

            sbQuery.append("INSERT INTO TBL_WF_SCHEDULE_STATUS_HISTORY");
            sbQuery.append("(TID,SCHEDULE_ID,USER_ID,STATUS_CHANGE_DATE_DT,");
            sbQuery.append("SCHEDULE_STATUS_CD) VALUES");
            sbQuery.append(" (?,?,?," + getSQLFuncFormatDate());
            sbQuery.append(",?)");

            psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());
            iCounter = 1;

            psScheduleStatus.setInt(iCounter++, tid);
            psScheduleStatus.setInt(iCounter++, scheduleId);
            psScheduleStatus.setInt(iCounter++, userId);
            psScheduleStatus.setString(iCounter++, VRMUtility.getCurrentDate());
            psScheduleStatus.setInt(iCounter++, newStatus);

            psScheduleStatus.executeUpdate();

            psScheduleStatus.close();
            psScheduleStatus = null;

        } finally {
            close(psScheduleStatus);
        }
    }

    /**
     * Reads the AUTO_CLOSE_WHEN_FINISHED flag from the definition joined to the schedule. Returns
     * false when the schedule or its definition has no row, and the last row wins if several
     * match.
     */
    private boolean isAutoCloseSchedule(int tid, int scheduleId) throws SQLException {
        LoggableStatement psSchDefnAutoClose = null;
        ResultSet resultSet = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT DEF.AUTO_CLOSE_WHEN_FINISHED ");
            sql.append("FROM TBL_WF_SCHEDULE SCHED ");
            sql.append("INNER JOIN TBL_WF_SCHEDULE_DEFINITION DEF ");
            // The definition table is tenant-scoped too, so tid is bound for both tables in the
            // order their placeholders appear, ahead of the schedule id.
            sql.append("ON DEF.TID = ? AND DEF.SCHEDULE_DEFINITION_ID = SCHED.SCHEDULE_DEFINITION_ID ");
            sql.append("WHERE SCHED.TID = ? ");
            sql.append("AND   SCHED.SCHEDULE_ID = ?");

            // Prepare the statement
            psSchDefnAutoClose = new LoggableStatement(tid, dbCon, sql.toString());

            // Set data for execution
            int iCounter = 1;
            psSchDefnAutoClose.setInt(iCounter++, tid);
            psSchDefnAutoClose.setInt(iCounter++, tid);
            psSchDefnAutoClose.setInt(iCounter++, scheduleId);

            // Execute
            resultSet = psSchDefnAutoClose.executeQuery();

            boolean autoClose = false;

            while (resultSet.next()) {
                autoClose = resultSet.getBoolean("AUTO_CLOSE_WHEN_FINISHED");
            }

            return autoClose;

        } finally {
            // Close resources
            close(resultSet);
            close(psSchDefnAutoClose);
        }
    }

	/*
	 * Task-table queries and updates that work on grouped tasks: listing groupable tasks,
	 * clearing and setting task group ids, and propagating status, reason, notes and user
	 * changes to the other tasks in a group.
	 */
  /**
   * Returns list of tasks that are groupable 
   * 
   * @param tid the tenant ID of the client to which the tasks belong
   * @returns list of tasks that are groupable 
   */
  public ViewCompListData getGroupableTasks(int tid)
    throws VermilionNonFatalException, 
           VermilionFatalException
  {
    LoggableStatement psTaskQuery = null;
    ResultSet rsTaskQuery = null; 
    ViewCompListData taskList = new ViewCompListData();

    try 
    {
      StringBuilder sbTaskQuery = new StringBuilder(); 
      sbTaskQuery.append("SELECT T.TASK_ID, ");
      sbTaskQuery.append("       T.TASK_GROUP_ID, ");
      sbTaskQuery.append("       T.TASK_DESCRIPTION_NM, ");
      sbTaskQuery.append("       T.CURRENT_ROLE_ID, ");
      sbTaskQuery.append("       T.CURRENT_USER_ID, ");
      sbTaskQuery.append("       T.TASK_TYPE_CD, ");
      sbTaskQuery.append("       T.STATUS_CD, ");
      sbTaskQuery.append("       DEKVAL.KEY_VALUE_TX SCHED_DATE_VAL, ");
      sbTaskQuery.append("       T.ACTION_URL_NM, ");
      sbTaskQuery.append("       T.ESCALATION_RULES_NUM ");
      sbTaskQuery.append("FROM   TBL_WF_TASKS T, ");
      sbTaskQuery.append("       TBL_WF_SCHEDULE S, ");
      sbTaskQuery.append("       TBL_ENTITY DE, ");
      sbTaskQuery.append("       TBL_WF_SCHEDULE_ENTITY_VALUE DEV, ");
      sbTaskQuery.append("       TBL_ENTITY_KEY_VALUES DEKVAL, ");
      sbTaskQuery.append("       TBL_WF_SCHEDULE_DEFINITION SD ");
      sbTaskQuery.append("WHERE  T.TID  = ? ");        
      sbTaskQuery.append("AND    S.TID  = ? ");
      sbTaskQuery.append("AND    DE.TID = ? ");
      sbTaskQuery.append("AND    DEV.TID = ? ");
      sbTaskQuery.append("AND    DEKVAL.TID = ? ");
      sbTaskQuery.append("AND    SD.TID  = ? ");      
      sbTaskQuery.append("AND    S.SCHEDULE_ID = T.SCHEDULE_ID ");
      sbTaskQuery.append("AND    SD.SCHEDULE_DEFINITION_ID = S.SCHEDULE_DEFINITION_ID ");
      sbTaskQuery.append("AND    S.SCHEDULE_STATUS_CD IN ('1','2','4','5','6') ");
      sbTaskQuery.append("AND    SD.GROUP_TASKS_FG <> 0 ");
      sbTaskQuery.append("AND    DE.PRIMARY_ENTITY_FG = 2 ");
      sbTaskQuery.append("AND    DEV.ENTITY_ID = DE.ENTITY_ID ");
      sbTaskQuery.append("AND    DEV.SCHEDULE_ID = S.SCHEDULE_ID ");
      sbTaskQuery.append("AND    DEKVAL.ENTITY_ID = DEV.ENTITY_ID ");
      sbTaskQuery.append("AND    DEKVAL.ENTITY_ROW_ID = DEV.ENTITY_ROW_ID ");                    
      sbTaskQuery.append("AND    S.SCHEDULE_ID IN ( ");                          
      sbTaskQuery.append("    SELECT SEV.SCHEDULE_ID ");
      sbTaskQuery.append("    FROM   TBL_WF_SCHEDULE RS, ");                            
      sbTaskQuery.append("           TBL_WF_SCHEDULE_ENTITY_VALUE SEV, ");
      sbTaskQuery.append("           TBL_WF_SCHEDULE_ENTITY_VALUE RSEV, "); 
      sbTaskQuery.append("           TBL_ENTITY E ");
      sbTaskQuery.append("    WHERE  RS.TID = ? ");        
      sbTaskQuery.append("    AND    SEV.TID = ? ");
      sbTaskQuery.append("    AND    RSEV.TID = ? ");
      sbTaskQuery.append("    AND    E.TID = ? ");
      sbTaskQuery.append("    AND    E.PRIMARY_ENTITY_FG = 2 ");
      sbTaskQuery.append("    AND    RSEV.ENTITY_ID = E.ENTITY_ID ");               
      sbTaskQuery.append("    AND    RS.SCHEDULE_STATUS_CD IN ('1','2','4') ");
      sbTaskQuery.append("    AND    RS.SCHEDULE_ID = RSEV.SCHEDULE_ID ");
      sbTaskQuery.append("    AND    SEV.ENTITY_ID = RSEV.ENTITY_ID ");
      sbTaskQuery.append("    AND    SEV.ENTITY_ROW_ID = RSEV.ENTITY_ROW_ID)"); 
      sbTaskQuery.append(getSQLRecompileClause());

      psTaskQuery = 
        new LoggableStatement(tid,dbCon, sbTaskQuery.toString());

      int iCounter = 1;
      psTaskQuery.setInt(iCounter++,tid);   
      psTaskQuery.setInt(iCounter++,tid); 
      psTaskQuery.setInt(iCounter++,tid);
      psTaskQuery.setInt(iCounter++,tid);
      psTaskQuery.setInt(iCounter++,tid);
      psTaskQuery.setInt(iCounter++,tid); 
      psTaskQuery.setInt(iCounter++,tid); 
      psTaskQuery.setInt(iCounter++,tid); 
      psTaskQuery.setInt(iCounter++,tid);
      psTaskQuery.setInt(iCounter++,tid);     

      rsTaskQuery = psTaskQuery.executeQuery();

      TaskData taskData = null;

      while (rsTaskQuery.next())
      {
        taskData = new TaskData();

        taskData.setCompId(rsTaskQuery.getInt("TASK_ID"));
        taskData.setTaskGroupId(rsTaskQuery.getInt("TASK_GROUP_ID"));         
        taskData.setTaskDescription(emptyStringToNull(rsTaskQuery.getString("TASK_DESCRIPTION_NM")));
        taskData.setCurrentRoleId(rsTaskQuery.getInt("CURRENT_ROLE_ID"));    
        taskData.setCurrentUserId(rsTaskQuery.getInt("CURRENT_USER_ID"));
        taskData.setTaskType(rsTaskQuery.getInt("TASK_TYPE_CD"));
        taskData.setTaskStatus(rsTaskQuery.getInt("STATUS_CD"));  
        taskData.setScheduleDate(rsTaskQuery.getString("SCHED_DATE_VAL"));

        Clob actionClob = rsTaskQuery.getClob("ACTION_URL_NM");
        if (actionClob != null)
        {
          taskData.setAction(VRMUtility.convertClobToString(actionClob));
        }

        taskData.setEscalationRule(rsTaskQuery.getLong("ESCALATION_RULES_NUM")); 
        
        taskList.add(taskData);
      }
    }
    catch (SQLException e)
    {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL Error in TaskTableDAO.getGroupableTasks()" +  
                       e.getMessage(), e);
      
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                      "SQLException in TaskTableDAO.getGroupableTasks() method. ERROR: " + 
                      e.getMessage(), 307, e);
    }
    catch (Exception e)
    {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in TaskTableDAO.getGroupableTasks()" + 
                       e.getMessage(), e);
      
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                      "Exception in TaskTableDAO.getGroupableTasks() method. ERROR: " + 
                      e.getMessage(), 10, e);
    }
    finally
    {
      close(rsTaskQuery);
      close(psTaskQuery);
    }    
    return taskList;
  }


  /**
   * Updates task group ids
   * 
   * @param tid the tenant ID of the client to which the task group belongs
   * @param taskList list of tasks
   */
  public void updateTaskGroupIds(int tid, 
                                 ViewCompListData taskList)
    throws VermilionNonFatalException, 
           VermilionFatalException
  { 
    LoggableStatement psTaskGrpUpd = null;

    try 
    {
      StringBuilder qBuf = new StringBuilder();

      qBuf.append("UPDATE TBL_WF_TASKS ");
      qBuf.append("SET TASK_GROUP_ID = 0, UPT_DT = " + getSQLFuncFormatDate() + " ");
      qBuf.append("WHERE TID = ? ");
      qBuf.append("AND TASK_GROUP_ID <> 0 ");
      qBuf.append("AND SCHEDULE_ID NOT IN ( ");
      qBuf.append("    SELECT S.SCHEDULE_ID ");
      qBuf.append("    FROM   TBL_WF_SCHEDULE S, ");
      qBuf.append("           TBL_WF_SCHEDULE_DEFINITION SD ");
      qBuf.append("    WHERE  S.TID  = ? ");
      qBuf.append("    AND    SD.TID  = ? ");      
      qBuf.append("    AND    SD.SCHEDULE_DEFINITION_ID = S.SCHEDULE_DEFINITION_ID ");
      qBuf.append("    AND    S.SCHEDULE_STATUS_CD IN ('1','2','4','5','6') ");
      qBuf.append("    AND    SD.GROUP_TASKS_FG <> 0 ");
      qBuf.append("    AND    S.SCHEDULE_ID IN ( ");                          
      qBuf.append("        SELECT SEV.SCHEDULE_ID ");
      qBuf.append("        FROM   TBL_WF_SCHEDULE RS, ");                            
      qBuf.append("               TBL_WF_SCHEDULE_ENTITY_VALUE SEV, ");
      qBuf.append("               TBL_WF_SCHEDULE_ENTITY_VALUE RSEV, "); 
      qBuf.append("               TBL_ENTITY E ");
      qBuf.append("        WHERE  RS.TID = ? ");        
      qBuf.append("        AND    SEV.TID = ? ");
      qBuf.append("        AND    RSEV.TID = ? ");
      qBuf.append("        AND    E.TID = ? ");
      qBuf.append("        AND    E.PRIMARY_ENTITY_FG = 2 ");
      qBuf.append("        AND    RSEV.ENTITY_ID = E.ENTITY_ID ");               
      qBuf.append("        AND    RS.SCHEDULE_STATUS_CD IN ('1','2','4') ");
      qBuf.append("        AND    RS.SCHEDULE_ID = RSEV.SCHEDULE_ID ");
      qBuf.append("        AND    SEV.ENTITY_ID = RSEV.ENTITY_ID ");
      qBuf.append("        AND    SEV.ENTITY_ROW_ID = RSEV.ENTITY_ROW_ID))");
      qBuf.append(getSQLRecompileClause());

      psTaskGrpUpd = new LoggableStatement(tid,dbCon, qBuf.toString());

      int iCounter = 1;
      psTaskGrpUpd.setString(iCounter++,VRMUtility.getCurrentDate());
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.executeUpdate();
      psTaskGrpUpd.close();

      qBuf = new StringBuilder();

      qBuf.append("UPDATE TBL_WF_TASKS ");
      qBuf.append("SET TASK_GROUP_ID = ?, UPT_DT = " + getSQLFuncFormatDate() + " ");
      qBuf.append("WHERE TID = ? ");
      qBuf.append("AND TASK_ID = ? ");

      psTaskGrpUpd = new LoggableStatement(tid,dbCon, qBuf.toString()); 

      Iterator<ViewCompData> taskIt = taskList.getComponents().iterator();
      
      while (taskIt.hasNext())
      {  
        TaskData task = (TaskData)taskIt.next();

        iCounter = 1;
        psTaskGrpUpd.setInt(iCounter++,task.getTaskGroupId());  
        psTaskGrpUpd.setString(iCounter++,VRMUtility.getCurrentDate());
        psTaskGrpUpd.setInt(iCounter++,tid);
        psTaskGrpUpd.setInt(iCounter++,task.getCompId());

        psTaskGrpUpd.executeUpdate();
      }
    }
    catch (SQLException e)
    {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL Error in TaskTableDAO.updateTaskGroups()" +  
                       e.getMessage(), e);
      
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                      "SQLException in TaskTableDAO.updateTaskGroups() method. ERROR: " + 
                      e.getMessage(), 307, e);
    }
    catch (Exception e)
    {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in TaskTableDAO.updateTaskGroups()" + 
                       e.getMessage(), e);
      
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                      "Exception in TaskTableDAO.updateTaskGroups() method. ERROR: " + 
                      e.getMessage(), 10, e);
    }
    finally
    {
      close(psTaskGrpUpd);
    }    
  }


  /**
   * Updates group tasks
   * 
   * @param tid the tenant ID of the client to which the group task belongs
   * @param oldTaskData the old data of the task
   * @param newTaskData the new data of the task
   * @param audit the AuditTrail object
   * @param actionScreenUpdate helps in finding whether the task is being updated from action screen
   * @returns ArrayList<TaskData> containing the updated group tasks 
   */
  public ArrayList<TaskData> updateGroupTasks(int tid,
                                              TaskData oldTaskData,
                                              TaskData newTaskData,
                                              AuditTrail audit, 
                                              boolean actionScreenUpdate)
    throws VermilionNonFatalException, 
           VermilionFatalException
  {
    ArrayList<TaskData> updatedGroupTasks = new ArrayList<TaskData>();
    LoggableStatement ps = null;
    ResultSet rs = null;

    try 
    {
      StringBuilder sbTaskQuery = new StringBuilder();
      sbTaskQuery.append("SELECT GT.TASK_ID ");
      sbTaskQuery.append("FROM   TBL_WF_TASKS T, ");
      sbTaskQuery.append("       TBL_WF_TASKS GT, ");
      sbTaskQuery.append("       TBL_WF_SCHEDULE S ");
      sbTaskQuery.append("WHERE  T.TID  = ? ");        
      sbTaskQuery.append("AND    GT.TID  = ? ");
      sbTaskQuery.append("AND    T.TASK_ID = ? ");
      sbTaskQuery.append("AND    T.TASK_GROUP_ID <> 0 ");
      sbTaskQuery.append("AND    GT.TASK_GROUP_ID = T.TASK_GROUP_ID ");
      sbTaskQuery.append("AND    GT.TASK_ID <> T.TASK_ID ");
      sbTaskQuery.append("AND    S.TID = GT.TID ");
      sbTaskQuery.append("AND    S.SCHEDULE_ID = GT.SCHEDULE_ID ");
      sbTaskQuery.append("AND    S.SCHEDULE_STATUS_CD = '").
                  append(2).append("' ");
    
      ps = new LoggableStatement(tid,dbCon, sbTaskQuery.toString());

      int iCounter = 1;
      ps.setInt(iCounter++,tid); 
      ps.setInt(iCounter++,tid);
      ps.setInt(iCounter++,newTaskData.getCompId());

      rs = ps.executeQuery();

      while (rs.next())
      {
        int groupTaskId = rs.getInt("TASK_ID");

        TaskData groupTaskData = 
          getFullTaskDetails(tid, groupTaskId);

        boolean updateTask = false; 
        String prevStatus = groupTaskData.getTaskStatusDesc();

        StringBuilder strChangeXML = new StringBuilder();

        strChangeXML.append("<document>");  

        if (groupTaskData.getTaskStatus() != newTaskData.getTaskStatus())
        {       
          groupTaskData.setTaskStatus(newTaskData.getTaskStatus());  
          groupTaskData.setTaskStatusDesc(newTaskData.getTaskStatusDesc());

          strChangeXML.append("<record>");
          strChangeXML.append("<event_type>");
          strChangeXML.append("Status Changed");
          strChangeXML.append("</event_type>");
          strChangeXML.append("<detail>");
          strChangeXML.append("Group status is changed to ");
          strChangeXML.append(newTaskData.getTaskStatusDesc());
          strChangeXML.append("</detail>");
          strChangeXML.append("</record>");

          updateTask = true;
        }

        if ((groupTaskData.getReasonCode() == null && 
             newTaskData.getReasonCode() != null) ||
            (groupTaskData.getReasonCode() != null && 
            !groupTaskData.getReasonCode().equals(newTaskData.getReasonCode())))
        {
          groupTaskData.setReasonCode(newTaskData.getReasonCode());
          
          strChangeXML.append("<record>");
          strChangeXML.append("<event_type>");
          strChangeXML.append("Reason code Changed");
          strChangeXML.append("</event_type>");
          strChangeXML.append("<detail>");
          strChangeXML.append("Group reason code changed to ");
          strChangeXML.append(newTaskData.getReasonCode());
          strChangeXML.append("</detail>");
          strChangeXML.append("</record>");

          updateTask = true;
        }

        if ((groupTaskData.getNotes() == null && 
             newTaskData.getNotes() != null) ||
            (groupTaskData.getNotes() != null && 
            !groupTaskData.getNotes().equals(newTaskData.getNotes())))
        {
          groupTaskData.setNotes(newTaskData.getNotes());
          
          strChangeXML.append("<record>");
          strChangeXML.append("<event_type>");
          strChangeXML.append("Notes Changed");
          strChangeXML.append("</event_type>");
          
          strChangeXML.append("<detail>");

          if (newTaskData.getNotes() != null &&
              newTaskData.getNotes().length() > 0)
          {
            strChangeXML.append("Group notes changed to ");
            strChangeXML.append(newTaskData.getNotes());
          }
          else
          {
            strChangeXML.append("Group notes deleted");
          }

          strChangeXML.append("</detail>");
          strChangeXML.append("</record>");

          updateTask = true;
        } 

       
        if ((actionScreenUpdate) &&
            (groupTaskData.getCurrentUserId() != newTaskData.getCurrentUserId()))
        {
          groupTaskData.setCurrentUserId(newTaskData.getCurrentUserId());
          
          strChangeXML.append("<record>");
          strChangeXML.append("<event_type>");
          strChangeXML.append("Current User Changed");
          strChangeXML.append("</event_type>");
          strChangeXML.append("<detail>");
          strChangeXML.append("Group current user changed to ");
          strChangeXML.append(newTaskData.getUserName());
          strChangeXML.append("</detail>");
          strChangeXML.append("</record>");

          updateTask = true;
        }              
        strChangeXML.append("</document>");

        if (updateTask)
        {
          groupTaskData.setUserId(newTaskData.getUserId());
          groupTaskData.setXML(strChangeXML.toString());

          store(tid, groupTaskData, audit, false);

          groupTaskData = 
            getFullTaskDetails(tid, groupTaskData.getCompId());
          
          groupTaskData.setPrevTaskStatusDesc(prevStatus); 
          updatedGroupTasks.add(groupTaskData);
        }
      }
    }
    catch (SQLException e)
    {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL Error in TaskTableDAO.updateGroupTasks()" +  
                       e.getMessage(), e);
      
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                      "SQLException in TaskTableDAO.updateGroupTasks() method. ERROR: " + 
                      e.getMessage(), 307, e);
    }
    catch (Exception e)
    {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in TaskTableDAO.updateGroupTasks()" + 
                       e.getMessage(), e);
      
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                      "Exception in TaskTableDAO.updateGroupTasks() method. ERROR: " + 
                      e.getMessage(), 10, e);
    }
    finally
    {
      close(rs);
      close(ps); 
    }
    return updatedGroupTasks;
  }

	/*
	 * Reads and writes workflow task rows for one tenant, `tid`, through the `dbCon` connection
	 * inherited from `WfTasksHelperDAO`. Each method builds its SQL text, binds `tid` first, and maps
	 * the rows into `TaskData` objects or id collections. Result set and statement are closed in
	 * `finally`, always in that order. Most queries join tasks to `TBL_WF_SCHEDULE` on `SCHEDULE_ID`,
	 * so a task is returned only when its schedule has one of the listed status codes. `dirtyTask` and
	 * `getDirtyTaskData` form a queue: the first appends rows to `TBL_WF_DIRTY`, the second drains
	 * them in `DIRTY_ID` order and deletes what it read.
	 */
	/**
	 * This method retrieves the first task of a group with status code 2
	 * whose schedule has an accepted schedule status.
	 * 
	 * @param tid, taskGroupId, taskStatus
	 * @return TaskData, or null if no task matches
	 * @throws VermilionFatalException
	 */
	public TaskData getCompleteGroupTask(int tid, int taskGroupId, int taskStatus)
								throws VermilionNonFatalException, VermilionFatalException {

		LoggableStatement psTaskQuery = null;
		ResultSet rsTaskQuery = null;

		try	{
			StringBuilder sbTaskQuery = new StringBuilder();
			sbTaskQuery.append("SELECT T.TASK_ID, ");
			sbTaskQuery.append("       T.TASK_GROUP_ID, ");
			sbTaskQuery.append("       T.TASK_DESCRIPTION_NM, ");
			sbTaskQuery.append("       T.CURRENT_ROLE_ID, ");
			sbTaskQuery.append("       T.CURRENT_USER_ID, ");
			sbTaskQuery.append("       T.TASK_TYPE_CD, ");
			sbTaskQuery.append("       T.STATUS_CD, ");
			sbTaskQuery.append("       T.ACTUAL_START_DATE_DT, ");
			sbTaskQuery.append("       T.NOTES_TX, "); 
			sbTaskQuery.append("       T.TASK_REASON_CD, "); 
			sbTaskQuery.append("       T.REF_ID ");
			sbTaskQuery.append("FROM   TBL_WF_TASKS T, ");
			sbTaskQuery.append("       TBL_WF_SCHEDULE S ");
			// `T.TID` and `S.TID` are bound separately to the same `tid`, so both tables are
			// limited to the tenant before the `SCHEDULE_ID` join below.
			sbTaskQuery.append("WHERE  T.TID  = ? ");
			sbTaskQuery.append("AND    S.TID  = ? ");
			sbTaskQuery.append("AND    T.TASK_GROUP_ID = ? ");
			sbTaskQuery.append("AND    T.STATUS_CD = '2' ");
			sbTaskQuery.append("AND    S.SCHEDULE_ID = T.SCHEDULE_ID ");
			// The status list is built as quoted literals rather than bound parameters. For any
			// `taskStatus` other than 1 it becomes `IN ('2')`. For 1 it becomes `IN
			// ('2','4','5','6')`, because the branch inserts the `','` separators between the
			// opening `('` here and the closing `')` below.
			sbTaskQuery.append("AND    S.SCHEDULE_STATUS_CD IN ('");
			sbTaskQuery.append(2);
			
			// For task status 1, schedules with status 4, 5 or 6 are accepted as well
			if (taskStatus == 1) {
				sbTaskQuery.append("','");
				sbTaskQuery.append(4);
				sbTaskQuery.append("','");
				sbTaskQuery.append(5);
				sbTaskQuery.append("','");
				sbTaskQuery.append(6);
			}
			sbTaskQuery.append("') ");
			// Sorting by `TASK_ID` makes the single row read below the lowest matching task id in
			// the group.
			sbTaskQuery.append("ORDER BY T.TASK_ID");
			
			psTaskQuery = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());
			// The placeholders are filled in the order they appear in the text: `T.TID`, `S.TID`,
			// `TASK_GROUP_ID`. Adding a `?` earlier in the query shifts every later index.
			int iCounter = 1;
			psTaskQuery.setInt(iCounter++, tid);
			psTaskQuery.setInt(iCounter++, tid);
			psTaskQuery.setInt(iCounter++, taskGroupId);
			// Only the first row is ever consumed, so a fetch size of 1 is enough.
			psTaskQuery.setFetchSize(1);

			rsTaskQuery = psTaskQuery.executeQuery();

			// Stays null when no row matches, which is the method's "not found" result.
			TaskData taskData = null;

			if (rsTaskQuery.next()) {
				taskData = new TaskData();
				// The `TASK_ID` column is stored through `setCompId`; there is no separate task id
				// setter used here.
				taskData.setCompId(rsTaskQuery.getInt("TASK_ID"));
				taskData.setTaskGroupId(rsTaskQuery.getInt("TASK_GROUP_ID"));
				taskData.setTaskDescription(rsTaskQuery.getString("TASK_DESCRIPTION_NM"));				
				taskData.setCurrentRoleId(rsTaskQuery.getInt("CURRENT_ROLE_ID"));
				taskData.setCurrentUserId(rsTaskQuery.getInt("CURRENT_USER_ID"));
				taskData.setTaskType(rsTaskQuery.getInt("TASK_TYPE_CD"));
				taskData.setTaskStatus(rsTaskQuery.getInt("STATUS_CD"));
				taskData.setActualStartDate(rsTaskQuery.getDate("ACTUAL_START_DATE_DT"));
				// Notes and reason code are passed through the inherited `emptyStringToNull`
				// before being set, unlike the description, which is stored as read.
				taskData.setNotes(emptyStringToNull(rsTaskQuery.getString("NOTES_TX")));
				taskData.setReasonCode(emptyStringToNull(rsTaskQuery.getString("TASK_REASON_CD")));
				taskData.setReferenceID(rsTaskQuery.getInt("REF_ID"));
			}

			return taskData;
		}
		catch (SQLException e)	{
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
				"SQL error in TaskTableDAO.getCompleteGroupTask()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
				"SQLException in TaskTableDAO.getCompleteGroupTask() method. ERROR: " + e.getMessage(),
				307, e);
		}
		catch (Exception e)	{
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
				"Error in TaskTableDAO.getCompleteGroupTask()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
				"Exception in TaskTableDAO.getCompleteGroupTask() method. ERROR: " + e.getMessage(),
				10, e);
		}
		finally	{
			// The result set is closed before the statement that produced it. Both variables can
			// still be null here if the statement was never created.
			close(rsTaskQuery);
			close(psTaskQuery);
		}
	}

	/**
	 * This method retrieves the in-progress task data belonging to a group
	 * 
	 * @param tid, taskGroupId
	 * @return TaskData, or null if no task matches
	 * @throws VermilionFatalException
	 */
	public TaskData getInProgressGroupTask(int tid, int taskGroupId) 
								throws VermilionNonFatalException, VermilionFatalException {

		LoggableStatement psTaskQuery = null;
		ResultSet rsTaskQuery = null;

		try	{
			StringBuilder sbTaskQuery = new StringBuilder();
			sbTaskQuery.append("SELECT T.TASK_ID, ");
			sbTaskQuery.append("       T.TASK_GROUP_ID, ");
			sbTaskQuery.append("       T.TASK_DESCRIPTION_NM, ");
			sbTaskQuery.append("       T.CURRENT_ROLE_ID, ");
			sbTaskQuery.append("       T.CURRENT_USER_ID, ");
			sbTaskQuery.append("       T.TASK_TYPE_CD, ");
			sbTaskQuery.append("       T.STATUS_CD, ");
			sbTaskQuery.append("       T.ACTUAL_START_DATE_DT, ");
			sbTaskQuery.append("       T.NOTES_TX, "); 
			sbTaskQuery.append("       T.TASK_REASON_CD, "); 
			sbTaskQuery.append("       T.REF_ID ");
			sbTaskQuery.append("FROM   TBL_WF_TASKS T, ");
			sbTaskQuery.append("       TBL_WF_SCHEDULE S ");
			sbTaskQuery.append("WHERE  T.TID  = ? ");
			// Unlike `getCompleteGroupTask`, the schedule's tenant is tied to the task's in SQL
			// (`S.TID = T.TID`), so only two placeholders are bound.
			sbTaskQuery.append("AND    T.TASK_GROUP_ID = ? ");
			sbTaskQuery.append("AND    T.STATUS_CD = '6' ");
			sbTaskQuery.append("AND    S.TID = T.TID ");	
			sbTaskQuery.append("AND    S.SCHEDULE_ID = T.SCHEDULE_ID ");
			// The schedule status here is the single literal `'2'`, with no variant list depending
			// on a parameter.
			sbTaskQuery.append("AND    S.SCHEDULE_STATUS_CD = '");	
			sbTaskQuery.append(2);
			sbTaskQuery.append("' ");
			sbTaskQuery.append("ORDER BY T.TASK_ID");
			
			psTaskQuery = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());
			int iCounter = 1;
			psTaskQuery.setInt(iCounter++, tid);
			psTaskQuery.setInt(iCounter++, taskGroupId);
			psTaskQuery.setFetchSize(1);

			rsTaskQuery = psTaskQuery.executeQuery();

			TaskData taskData = null;

			// As above, only the lowest `TASK_ID` in the group is mapped; other matching tasks are
			// ignored.
			if (rsTaskQuery.next()) {
				taskData = new TaskData();
				taskData.setCompId(rsTaskQuery.getInt("TASK_ID"));
				taskData.setTaskGroupId(rsTaskQuery.getInt("TASK_GROUP_ID"));
				taskData.setTaskDescription(rsTaskQuery.getString("TASK_DESCRIPTION_NM"));			
				taskData.setCurrentRoleId(rsTaskQuery.getInt("CURRENT_ROLE_ID"));
				taskData.setCurrentUserId(rsTaskQuery.getInt("CURRENT_USER_ID"));
				taskData.setTaskType(rsTaskQuery.getInt("TASK_TYPE_CD"));
				taskData.setTaskStatus(rsTaskQuery.getInt("STATUS_CD"));
				taskData.setActualStartDate(rsTaskQuery.getDate("ACTUAL_START_DATE_DT"));
				taskData.setNotes(emptyStringToNull(rsTaskQuery.getString("NOTES_TX")));
				taskData.setReasonCode(emptyStringToNull(rsTaskQuery.getString("TASK_REASON_CD")));
				taskData.setReferenceID(rsTaskQuery.getInt("REF_ID"));
			}

			return taskData;
		}
		catch (SQLException e)	{
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
				"SQL Error in TaskTableDAO.getInProgressGroupTask()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
				"SQLException in TaskTableDAO.getInProgressGroupTask() method. ERROR: " + e.getMessage(),
				307, e);
		}
		catch (Exception e)	{
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
				"Error in TaskTableDAO.getInProgressGroupTask()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
				"Exception in TaskTableDAO.getInProgressGroupTask() method. ERROR: " + e.getMessage(),
				10, e);
		}
		finally	{
			close(rsTaskQuery);
			close(psTaskQuery);
		}
	}

	/**
	 * This method will store the task in dirty table.
	 * 
	 * @param tid
	 * @param dirtyId
	 * @param scheduleId
	 * @param taskId
	 * @throws VermilionFatalException
	 */
	public void dirtyTask(int tid, int dirtyId, int scheduleId, int taskId) throws VermilionFatalException {
		logManager.debug("Entering method dirtyTask()");
		LoggableStatement	ps = null;

		try	{
			StringBuilder sbSQL = new StringBuilder();
			// One row per call. A `taskId` of 0 is read back by `getDirtyTaskData` as a
			// schedule-only entry, and any other value as a task entry.
			sbSQL.append("INSERT INTO TBL_WF_DIRTY(TID, DIRTY_ID, SCHEDULE_ID, TASK_ID) ");
			sbSQL.append("VALUES(?,?,?,?)");

			// `dirtyId` comes from the caller. `getDirtyTaskData` deletes every row up to the
			// highest `DIRTY_ID` it has read, so ordering of these ids decides which rows a drain
			// removes.
			ps = new LoggableStatement(tid, dbCon, sbSQL.toString());
			int iCounter = 1;
			ps.setInt(iCounter++,tid);
			ps.setInt(iCounter++,dirtyId);
			ps.setInt(iCounter++,scheduleId);
			ps.setInt(iCounter++,taskId);

			ps.executeUpdate();
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + 
					"Error in TaskTableDAO.dirtyTask()" + e.getMessage(), e);

			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
					"Exception in TaskTableDAO.dirtyTask() method. Error Message: " + e.getMessage(),
					307, e);
		}
		finally	{
			close(ps);
		}	
	}

	/**
	 * This method will get the dirty task data (task ID, schedule ID) from the dirty table 
	 * Also the dirty entries read here will be purged from the table.
	 * 
	 * @param tid
	 * @throws VermilionFatalException
	 */
	public Map<String, Set<Integer>> getDirtyTaskData(int tid) throws VermilionFatalException {
		logManager.debug("Entering method getDirtyTaskData()");
		LoggableStatement  ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append("SELECT  DIRTY_ID, SCHEDULE_ID, TASK_ID ");
			sbSQL.append("FROM TBL_WF_DIRTY ");
			sbSQL.append("WHERE TID = ? ");
			sbSQL.append("ORDER BY DIRTY_ID ASC ");
			
			ps = new LoggableStatement(tid, dbCon, sbSQL.toString());
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			rs = ps.executeQuery();
			// Rows arrive in ascending `DIRTY_ID`, so after the loop `lastId` holds the highest id
			// read. It stays 0 when the tenant has no rows, which skips the delete.
			int lastId = 0;
			Map<String, Set<Integer>> dirtyTaskData = new HashMap<String, Set<Integer>>();
			Set<Integer> scheduleIds = new HashSet<Integer>();
			Set<Integer> taskScheduleIds = new HashSet<Integer>();
			Set<Integer> taskIds = new HashSet<Integer>();
		

			// Example rows as (`DIRTY_ID`, `SCHEDULE_ID`, `TASK_ID`): (1,10,0), (2,10,55),
			// (3,11,55). These give Schedules {10}, TaskSchedules {10,11}, Tasks {55} and `lastId`
			// 3. The sets drop duplicates, and task entries lose their pairing between schedule
			// and task.
			while (rs.next())	{
				lastId = rs.getInt("DIRTY_ID");
				int scheduleId = rs.getInt("SCHEDULE_ID");
				int taskId = rs.getInt("TASK_ID");
				if(taskId == 0) {
					scheduleIds.add(scheduleId);
				}
				else {
					taskScheduleIds.add(scheduleId);
					taskIds.add(taskId);
				}
			}
			
			// All three keys are always put, even with empty sets, so callers get a set for every
			// key and never null.
			dirtyTaskData.put("Schedules", scheduleIds);
			dirtyTaskData.put("TaskSchedules", taskScheduleIds);
			dirtyTaskData.put("Tasks", taskIds);
			
			//close the previous statement object.
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			
			// The delete is bounded by the highest id read rather than removing all tenant rows.
			// Rows with a larger `DIRTY_ID` written after the select therefore remain for the next
			// call.
			if (lastId > 0) {
				sbSQL = new StringBuilder();
				sbSQL.append("DELETE FROM TBL_WF_DIRTY ");
				sbSQL.append("WHERE TID = ? ");
				sbSQL.append("AND DIRTY_ID <= ? ");

				ps = new LoggableStatement(tid, dbCon, sbSQL.toString());
				iCounter = 1;
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, lastId);
				ps.executeUpdate();
			}
			
			return dirtyTaskData;
		} 
		catch (Exception e)	{
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
					"Error in TaskTableDAO.getDirtyTaskData()" + e.getMessage(), e);

			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
					"Exception in TaskTableDAO.getDirtyTaskData() method. Error Message: " + e.getMessage(),
					10, e);
		}
		finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * This method will retrieve the IDs of immediate wait-for tasks (task type 16) with
	 * status 6 that do not wait for a user action.
	 * 
	 * @param tid
	 * @throws VermilionFatalException
	 */
	public List<Integer> getInProgressWaitForTasks(int tid) throws VermilionFatalException {
		logManager.debug("Entering method getInProgressWaitForTasks()");
		LoggableStatement	ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append("SELECT T.TASK_ID ");
			sbSQL.append("FROM   TBL_WF_TASKS T, ");
			sbSQL.append("       TBL_WF_SCHEDULE S ");
			// Both placeholders take the same `tid`, one for the task table and one for the
			// schedule table.
			sbSQL.append("WHERE  T.TID = ? ");
			sbSQL.append("AND    S.TID = ? ");
			// Here the status and type codes are appended as unquoted numbers, while the other
			// queries in this class compare `STATUS_CD` against quoted strings.
			sbSQL.append("AND    S.SCHEDULE_STATUS_CD = ");
			sbSQL.append(2);
			sbSQL.append(" ");
			sbSQL.append("AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
			sbSQL.append("AND    T.TASK_TYPE_CD = ");
			sbSQL.append(16);
			sbSQL.append(" ");
			// Under SQL null rules, `<>` is not true for null, so tasks with a null
			// `WAIT_FOR_TYPE_CD` or null `IMMEDIATE_FG` are excluded along with `USER_ACTION`
			// ones.
			sbSQL.append("AND    T.WAIT_FOR_TYPE_CD <> '");
			sbSQL.append("USER_ACTION");
			sbSQL.append("' ");
			sbSQL.append("AND    T.STATUS_CD = ");
			sbSQL.append(6);
			sbSQL.append(" ");
			sbSQL.append("AND    T.IMMEDIATE_FG <> 0 ");

			ps = new LoggableStatement(tid, dbCon, sbSQL.toString());
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);

			rs = ps.executeQuery();
			// The list is empty, never null, when nothing matches. With no `ORDER BY`, its order
			// is whatever the database returns.
			List<Integer> taskIds = new ArrayList<Integer>();

			while (rs.next())	{
				taskIds.add(rs.getInt("TASK_ID"));
			}
			return taskIds;
		} 
		catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + 
					"Error in TaskTableDAO.getInProgressWaitForTasks()" + e.getMessage(), e);

			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
					"Exception in TaskTableDAO.getInProgressWaitForTasks() method. Error Message: " + e.getMessage(),
					307, e);
		}
		finally	{
			close(rs);
			close(ps);
		}	
	}
	
	/**
	 * 
	 * This methods returns the task escalation information.
	 * 
	 * @param tid
	 * @param taskID
	 * @return TaskData, left empty if the task is not found
	 * @throws VermilionNonFatalException
	 */
	public TaskData getTaskEscalationDetails(int tid, int taskID) throws VermilionNonFatalException, VermilionFatalException {
		
		logManager.debug("Entering method getTaskEscalationDetails().");
		StringBuilder sbSQL = new StringBuilder();	
		
		sbSQL.append("SELECT TASK_ID, ");
		sbSQL.append("       TASK_GROUP_ID, ");
		sbSQL.append("       STATUS_CD, ");
		sbSQL.append("       EXPECTED_START_DATE_DT, ");
		sbSQL.append("       EXPECTED_END_DATE_DT, ");
		sbSQL.append("       ESCALATION_LEVEL, ");
		sbSQL.append("       LAST_ESCALATION_TIME ");		
		// Reads the task table alone, with no schedule join, so the task is returned whatever its
		// schedule's status is.
		sbSQL.append("FROM   TBL_WF_TASKS TSK ");		
		sbSQL.append("WHERE  TSK.TID = ? ");
		sbSQL.append("AND    TSK.TASK_ID = ?");
		
		LoggableStatement psTask = null;
		ResultSet rsTask = null;
		// Created before the query and returned even when no row matches. Callers therefore cannot
		// detect a missing task by testing for null.
		TaskData taskData = new TaskData();
		try	{
			psTask = new LoggableStatement(tid, dbCon, sbSQL.toString());
			int iCounter = 1;
			psTask.setInt(iCounter++, tid);
			psTask.setInt(iCounter++, taskID);
			psTask.setFetchSize(1);

			rsTask = psTask.executeQuery();
			
			if(rsTask.next()) {
				taskData.setCompId(rsTask.getInt("TASK_ID"));
				taskData.setTaskGroupId(rsTask.getInt("TASK_GROUP_ID"));
				taskData.setTaskStatus(rsTask.getInt("STATUS_CD"));
				// All three date columns are read through `WFUtility.readDate` instead of
				// `getDate`, unlike the group-task methods.
				taskData.setExpectedStartDate(WFUtility.readDate(rsTask, "EXPECTED_START_DATE_DT"));
				taskData.setExpectedEndDate(WFUtility.readDate(rsTask, "EXPECTED_END_DATE_DT"));
				taskData.setEscalationLevel(rsTask.getInt("ESCALATION_LEVEL"));
				taskData.setEscalationTime(WFUtility.readDate(rsTask, "LAST_ESCALATION_TIME"));
			}
			return taskData;
		}
    	catch (SQLException e){
			String msg = VRMUtility.getTenancyPrefix(tid) + 
					"SQL Error in getTaskEscalationDetails() method. " + e.getMessage() +
					" SQL state: " + e.getSQLState() + 
					". Error code: " + e.getErrorCode();
			logManager.error(msg);
			throw new VermilionNonFatalException(msg, 307);
		} catch (Exception e) {
			String msg = VRMUtility.getTenancyPrefix(tid) + 
					"Exception thrown in getTaskEscalationDetails() method. " + e.getMessage();
			logManager.error(msg);
			throw new VermilionNonFatalException(msg, 10);
		}
		finally	{
			// The exit debug line is written on both the success and failure paths, after the
			// resources are closed.
			close(rsTask);
			close(psTask);
			logManager.debug("Exiting method getTaskEscalationDetails().");
		}
	}
	
	/**
	 * This methods returns the task escalation information.
	 * 
	 * @param tid
	 * @return list of TaskData
	 * @throws VermilionNonFatalException
	 */
	public List<TaskData> getTaskEscalationDetails(int tid) 
			throws VermilionNonFatalException, VermilionFatalException {
		
		logManager.debug("Entering method getTaskEscalationDetails().");
		// Returned empty, not null, when no task matches.
		List<TaskData> taskEscDetails = new ArrayList<TaskData>();
		
		LoggableStatement psTask = null;
		ResultSet rsTask = null;
		
		try {
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append("SELECT T.TASK_ID, ");
			sbSQL.append("       T.SCHEDULE_ID, ");
			sbSQL.append("       T.TASK_GROUP_ID, ");
			sbSQL.append("       T.STATUS_CD, ");
			sbSQL.append("       T.EXPECTED_START_DATE_DT, ");
			sbSQL.append("       T.EXPECTED_END_DATE_DT, ");
			sbSQL.append("       T.ESCALATION_LEVEL, ");
			sbSQL.append("       T.LAST_ESCALATION_TIME, ");
			sbSQL.append("       T.ESCALATION_RULES_NUM, ");
			sbSQL.append("       A.IS_AUTO ");
			sbSQL.append("FROM   TBL_WF_TASKS T, ");
			sbSQL.append("       TBL_WF_SCHEDULE S, ");
			// The action table is joined by task type only, so each task row is repeated once for
			// every action row sharing its `TASK_TYPE_CD`.
			sbSQL.append("       TBL_WF_TASK_ACTION A ");
			sbSQL.append("WHERE  T.TID = ? ");
			sbSQL.append("AND    S.TID = ? ");
			sbSQL.append("AND    S.SCHEDULE_STATUS_CD = ");
			sbSQL.append(2);
			sbSQL.append(" ");
			sbSQL.append("AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
			sbSQL.append("AND    T.IMMEDIATE_FG <> 0 ");
			sbSQL.append("AND    A.TASK_TYPE_CD = T.TASK_TYPE_CD ");
			// The OR group is built in two shapes. When
			// `WFUtility.isPackageAutoDeliveryRequired(tid)` is false it reads `(A.IS_AUTO = 0 OR
			// T.TASK_TYPE_CD = 15 OR T.STATUS_CD = 8)`. When true it reads `(A.IS_AUTO = 0 OR
			// T.STATUS_CD = 8)`. The check runs inside the `try`, so a failure there becomes a
			// non-fatal exception with code 10.
			sbSQL.append("AND    (A.IS_AUTO = 0 ");
			// Task type 15 is included only when the package does not require auto-delivery
			if (!WFUtility.isPackageAutoDeliveryRequired(tid)) {
				sbSQL.append("        OR T.TASK_TYPE_CD = ");
				sbSQL.append(15);
				sbSQL.append(" ");
			}			
			sbSQL.append("        OR T.STATUS_CD = ");
			sbSQL.append(8);
			sbSQL.append(")");

			psTask = new LoggableStatement(tid, dbCon, sbSQL.toString());
			int iCounter = 1;
			// The two placeholders are the `T.TID` and `S.TID` filters; the OR group adds no
			// parameters.
			psTask.setInt(iCounter++, tid);
			psTask.setInt(iCounter++, tid);

			rsTask = psTask.executeQuery();
			
			while(rsTask.next()) {
				TaskData taskData = new TaskData();
				taskData.setCompId(rsTask.getInt("TASK_ID"));
				// Unlike the single-task overload, this mapping also fills the schedule id and the
				// escalation rules, read as a long.
				taskData.setScheduleId(rsTask.getInt("SCHEDULE_ID"));
				taskData.setTaskGroupId(rsTask.getInt("TASK_GROUP_ID"));
				taskData.setTaskStatus(rsTask.getInt("STATUS_CD"));
				taskData.setExpectedStartDate(WFUtility.readDate(rsTask, "EXPECTED_START_DATE_DT"));
				taskData.setExpectedEndDate(WFUtility.readDate(rsTask, "EXPECTED_END_DATE_DT"));
				taskData.setEscalationLevel(rsTask.getInt("ESCALATION_LEVEL"));
				taskData.setEscalationTime(WFUtility.readDate(rsTask, "LAST_ESCALATION_TIME"));
				taskData.setEscalationRules(rsTask.getLong("ESCALATION_RULES_NUM"));
				taskEscDetails.add(taskData);
			}
			return taskEscDetails;
		}
    	catch (SQLException e){
			String msg = VRMUtility.getTenancyPrefix(tid) + 
					"SQL Error in getTaskEscalationDetails() method. " + e.getMessage() +
					" SQL state: " + e.getSQLState() + 
					". Error code: " + e.getErrorCode();
			logManager.error(msg);
			throw new VermilionNonFatalException(msg, 307);
		} catch (Exception e) {
			String msg = VRMUtility.getTenancyPrefix(tid) + 
					"Exception thrown in getTaskEscalationDetails() method. " + e.getMessage();
			logManager.error(msg);
			throw new VermilionNonFatalException(msg, 10);
		}
		finally	{
			// Resources are closed and the exit logged whether the list was returned or an
			// exception was thrown.
			close(rsTask);
			close(psTask);
			logManager.debug("Exiting method getTaskEscalationDetails().");
		}
	}

	/*
	 * Reads and updates workflow task rows in TBL_WF_TASKS for one tenant, identified by tid, using
	 * the connection and helpers inherited from WfTasksHelperDAO (dbCon, getSQLFuncFormatDate, close).
	 * The two escalation methods share one pattern: read the task row, build an UPDATE that sets the
	 * escalation level and stamps the time, the workflow engine user and LOCKCOUNT, then append an
	 * 'Escalated' row to TBL_WF_TASK_HISTORY. The other methods re-point tasks to a regenerated report
	 * instance, list tasks that escalation may act on, and look up a schedule's latest expected end
	 * date and its distinct event ids. Each method opens and closes its own statements, so no
	 * statement state is kept between calls.
	 */
	/*
	 * Data access for the workflow task table: task escalation updates, report instance refresh,
	 * and overdue task, latest end date and event id lookups.
	 */
	/**
	 * Moves a task up one escalation step chosen from its current user and level, then logs the
	 * step in the history table. For example, a task held by user 5 at level 0 goes to 1; an
	 * unassigned task at level 0 skips straight to 2; level 1 goes to 2, level 2 to 3 and level 3
	 * to 4. At level 4, or at any level outside 0 to 4, nothing is written. If no row matches tid
	 * and taskId, nothing is written either.
	 */
	public void updateTaskEscalationDetails(int tid, int taskId)throws VermilionNonFatalException,VermilionFatalException
	{
		logManager.debug("Entering method store().");
		LoggableStatement psTask = null;
		ResultSet rsTask  = null;	
		StringBuilder sbSQL = null;
		StringBuilder sbUpdate = null;
		StringBuilder sbInsert = null;
		String taskNotes = null;
		String taskReasonCode = null;
		int wfeUserID = 0;
		
		try
		{
			sbSQL = new StringBuilder();
			sbUpdate = new StringBuilder();
			sbInsert = new StringBuilder();
			// The update is attributed to the tenant's workflow engine user, not to any caller, so
			// MODIFIEDBY_ID always records that user.
			wfeUserID = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_WFENGINE);
			
			sbSQL.append("SELECT CURRENT_USER_ID, ESCALATION_LEVEL, NOTES_TX, TASK_REASON_CD FROM");
			sbSQL.append(" TBL_WF_TASKS WHERE TID = ? AND TASK_ID = ?");
			
			psTask = new LoggableStatement(tid, this.dbCon, sbSQL.toString());
			
			int iCounter = 1;
			psTask.setInt(iCounter++, tid);
			psTask.setInt(iCounter++, taskId);
			// TID and TASK_ID identify a single task, so at most one row is expected.
			psTask.setFetchSize(1);
			rsTask = psTask.executeQuery();
			
			if(rsTask.next())
			{
				int iUserId = rsTask.getInt("CURRENT_USER_ID");
				int iEscalation_Level = rsTask.getInt("ESCALATION_LEVEL");
				taskNotes = rsTask.getString("NOTES_TX");
				taskReasonCode = rsTask.getString("TASK_REASON_CD");
				
				// Only the start of the UPDATE is chosen here; the shared tail is appended further
				// down. sbUpdate stays empty when no branch matches, and that is what stops the
				// write.
				if(iUserId != 0 && iEscalation_Level == 0 )
				{
					sbUpdate.append("UPDATE TBL_WF_TASKS SET ESCALATION_LEVEL = 1, LAST_ESCALATION_TIME = ");
				}
				else if( (iUserId == 0 && iEscalation_Level == 0) || iEscalation_Level == 1   )
				{
					sbUpdate.append("UPDATE TBL_WF_TASKS SET ESCALATION_LEVEL = 2, LAST_ESCALATION_TIME = ");
				}
				else if( iEscalation_Level == 2 || iEscalation_Level == 3  )
				{
					sbUpdate.append("UPDATE TBL_WF_TASKS SET ESCALATION_LEVEL = ESCALATION_LEVEL+1, LAST_ESCALATION_TIME = ");				}
				else if(iEscalation_Level == 4)
					{
					logManager.debug("Escalation level for task "+taskId+" is already "+iEscalation_Level);
					}
				}		
			// The query is closed and nulled before psTask is reused for the update, so the select
			// statement is not left open and the finally block does not close it a second time.
			if( rsTask != null )
			{
				rsTask.close();
				rsTask = null;
			}

			if( psTask != null )
			{
				psTask.close();
				psTask = null;
			}
			
			// An empty builder means no row was found, the level was already 4, or the level was
			// out of range. In each case neither the update nor the history row is written.
			if( sbUpdate.length() != 0 )
			{	
				// The bind calls below pass a date string in first and third position, so each
				// date fragment from getSQLFuncFormatDate is taken to carry exactly one
				// placeholder. If the fragment changes, the bind order must change with it.
				sbUpdate.append(this.getSQLFuncFormatDate());
				sbUpdate.append(", MODIFIEDBY_ID=?");
				sbUpdate.append(", UPT_DT = ");
				sbUpdate.append(this.getSQLFuncFormatDate());
				sbUpdate.append(", LOCKCOUNT = LOCKCOUNT+1");
				sbUpdate.append("  WHERE TID = ? AND TASK_ID = ?");
				logManager.info(sbUpdate.toString());
				psTask = new LoggableStatement(tid,this.dbCon, sbUpdate.toString());	
				iCounter=1;
				// Bind order follows the placeholders: escalation time, modifier, update time,
				// then the WHERE keys tid and taskId.
				psTask.setString(iCounter++, VRMUtility.getCurrentDate());
				psTask.setInt(iCounter++, wfeUserID);
				psTask.setString(iCounter++, VRMUtility.getCurrentDate());
				psTask.setInt(iCounter++, tid);
				psTask.setInt(iCounter++, taskId);	
					
				psTask.executeUpdate();
			
				psTask.close();
				psTask = null;	
				
				// Both ACTION_TYPE_NM and EVENT_DETAILS_NM are the literal 'Escalated'. The notes
				// and reason code are copied from the task row read above, so the history row
				// keeps the task's state at escalation time.
				sbInsert.append("INSERT INTO TBL_WF_TASK_HISTORY(TID,TASK_ID, ");
				sbInsert.append("ACTION_TYPE_NM, ");
				sbInsert.append("EVENT_DATE_DT, ");
				sbInsert.append("EVENT_DETAILS_NM, NOTES_TX, TASK_REASON_CD) VALUES(?,?,'Escalated',");
				sbInsert.append(this.getSQLFuncFormatDate());
				sbInsert.append(",'Escalated', ?,?)");
				psTask = new LoggableStatement(tid, this.dbCon,sbInsert.toString());
				iCounter = 1;
		    	
				psTask.setInt(iCounter++,tid);
				psTask.setInt(iCounter++,taskId);
				
				psTask.setString(iCounter++,VRMUtility.getCurrentDate());
				// At most 4000 characters of the task notes are copied into the history row.
				psTask.setString(iCounter++,VRMUtility.stringTruncatedToLength(taskNotes,4000));					
				psTask.setString(iCounter++,taskReasonCode);
				
				psTask.executeUpdate();
				psTask.close();
				psTask = null;	
			
			}
		}
				
			catch( Exception unExcep )
		{
			// Every failure, SQL ones included, is logged with the tenancy prefix and rethrown as
			// VermilionFatalException with code 10.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in updateTaskEscalationDetails() of TaskTableDAO" + unExcep.getMessage(), unExcep);
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "Error in updateTaskEscalationDetails() of TaskTableDAO.", 10, unExcep );		
		}	    
		finally
		{
			
			this.close( rsTask );
			this.close( psTask );
		}
		
	}

	/**
	 * Sets a task's escalation level to the caller's newLevel, whatever the current level is,
	 * unless that level is already 4. No range check is made on newLevel. For example, a task at
	 * level 2 with newLevel 3 ends at level 3 and gets the history text 'Escalated to level 3.'. A
	 * task at level 4 is left unchanged.
	 */
	public void updateManualTaskEscalation(int tid, int taskId, int newLevel)throws VermilionNonFatalException,VermilionFatalException
	{
		logManager.debug("Entering method store().");
		LoggableStatement psTask = null;
		ResultSet rsTask  = null;	
		StringBuilder sbSQL = null;
		StringBuilder sbUpdate = null;
		StringBuilder sbInsert = null;
		int iEscalation_Level = 0;
		String taskNotes = null;
		String taskReasonCode = null;
		int wfeUserID = 0;
		
		try
		{
			sbSQL = new StringBuilder();
			sbUpdate = new StringBuilder();
			sbInsert = new StringBuilder();
			wfeUserID = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_WFENGINE);
			
			sbSQL.append("SELECT CURRENT_USER_ID, ESCALATION_LEVEL, NOTES_TX, TASK_REASON_CD FROM");
			sbSQL.append(" TBL_WF_TASKS WHERE TID = ? AND TASK_ID = ?");
			
			psTask = new LoggableStatement(tid, this.dbCon, sbSQL.toString());
			
			int iCounter = 1;
			psTask.setInt(iCounter++, tid);
			psTask.setInt(iCounter++, taskId);
			psTask.setFetchSize(1);
			rsTask = psTask.executeQuery();
			
			if(rsTask.next())
			{
				rsTask.getInt("CURRENT_USER_ID");
				iEscalation_Level = rsTask.getInt("ESCALATION_LEVEL");
				taskNotes = rsTask.getString("NOTES_TX");
				taskReasonCode = rsTask.getString("TASK_REASON_CD");
				if(iEscalation_Level == 4)
				{
					logManager.debug("Escalation level for task "+taskId+" is already "+iEscalation_Level);
				}
				else
				{
					// The level is a bind parameter here, so newLevel takes the first placeholder,
					// ahead of the date placeholders.
					sbUpdate.append("UPDATE TBL_WF_TASKS SET ESCALATION_LEVEL = ?, LAST_ESCALATION_TIME = ");
				}
					
			}		
			if( rsTask != null )
			{
				rsTask.close();
			}

			if( psTask != null )
			{
				psTask.close();
			}
			
			if( sbUpdate.length() != 0 )
			{	
				sbUpdate.append(this.getSQLFuncFormatDate());
				sbUpdate.append(", MODIFIEDBY_ID=?");
				sbUpdate.append(", UPT_DT = ");
				sbUpdate.append(this.getSQLFuncFormatDate());
				sbUpdate.append(", LOCKCOUNT = LOCKCOUNT+1");
				sbUpdate.append("  WHERE TID = ? AND TASK_ID = ?");
				logManager.info(sbUpdate.toString());
				psTask = new LoggableStatement(tid, this.dbCon, sbUpdate.toString());	
				iCounter=1;
				psTask.setInt(iCounter++, newLevel);
				psTask.setString(iCounter++, VRMUtility.getCurrentDate());
				psTask.setInt(iCounter++, wfeUserID);
				psTask.setString(iCounter++, VRMUtility.getCurrentDate());
				psTask.setInt(iCounter++, tid);
				psTask.setInt(iCounter++, taskId);	
					
				psTask.executeUpdate();	
				psTask.close();
				psTask = null;
				// A zero or negative newLevel still updates the task row, but no history row is
				// written for it.
				if(newLevel>0){
				sbInsert.append("INSERT INTO TBL_WF_TASK_HISTORY(TID,TASK_ID, ");
				sbInsert.append("ACTION_TYPE_NM, ");
				sbInsert.append("EVENT_DATE_DT, ");
				sbInsert.append("EVENT_DETAILS_NM, NOTES_TX, TASK_REASON_CD) VALUES(?,?,'Escalated',");
				sbInsert.append(this.getSQLFuncFormatDate());
				// newLevel is an int, so only digits and a minus sign can reach this SQL literal.
				// A value of 2 gives the details text 'Escalated to level 2.'.
				sbInsert.append(",'Escalated to level " + newLevel + ".', ?,?)");
				psTask = new LoggableStatement(tid, this.dbCon, sbInsert.toString());
				iCounter = 1;
		    	
				psTask.setInt(iCounter++, tid);
				psTask.setInt(iCounter++, taskId);
				
				psTask.setString(iCounter++, VRMUtility.getCurrentDate());
				psTask.setString(iCounter++, VRMUtility.stringTruncatedToLength(taskNotes, 4000));					
				psTask.setString(iCounter++, taskReasonCode);
				
				psTask.executeUpdate();
				psTask.close();
				psTask = null;
				}
			}
		}
			
		catch( SQLException se)
	{
		logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL error in updateManualTaskEscalation() of TaskTableDAO" + se.getMessage(), se);
		throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL error in updateManualTaskEscalation() of TaskTableDAO.", 307, se );		
	}
		catch( Exception unExcep )
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in updateManualTaskEscalation() of TaskTableDAO" + unExcep.getMessage(), unExcep);
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "Error in updateManualTaskEscalation() of TaskTableDAO.", 10, unExcep );		
		}	    
		finally
		{
			this.close( rsTask );
			this.close( psTask );
		}
		
	}
	
	/**
	 * Points the WF tasks that refer to the old report instance to the new one,
	 * for tasks of type 13 or 4 whose schedule status is neither 3 nor 6.
	 * */
	public void updateWFTasksWithRegeneratedReportInstance(int tid, int oldReportInstanceId, int newReportInstanceId) throws VermilionFatalException
	{
		LoggableStatement psTask = null;
		try
		{
			StringBuilder sbQry = new StringBuilder();
			
			// REF_ID holds the report instance id. Its SET placeholder comes before the WHERE
			// placeholders, which is why newReportInstanceId is bound first.
			sbQry.append("UPDATE TBL_WF_TASKS ");
			sbQry.append("SET    REF_ID = ? ");
			sbQry.append("WHERE  TID = ? AND REF_ID = ? ");
			
			// Task type codes are appended as quoted literals '13' and '4', so the column is
			// compared against string values, not bound parameters.
			sbQry.append("AND    TASK_TYPE_CD IN (");sbQry.append("'");sbQry.append(13);sbQry.append("'");sbQry.append(",");sbQry.append("'");sbQry.append(4);sbQry.append("'");sbQry.append(") ");
			
			sbQry.append("AND    SCHEDULE_ID IN (SELECT S.SCHEDULE_ID FROM TBL_WF_SCHEDULE S ");
			sbQry.append("                   WHERE S.TID = ? ");
			// Schedules with status '3' or '6' are excluded, so tasks in those schedules keep the
			// old report instance.
			sbQry.append("                   AND S.SCHEDULE_STATUS_CD NOT IN (");sbQry.append("'");sbQry.append(3);sbQry.append("'");sbQry.append(", ");sbQry.append("'");sbQry.append(6);sbQry.append("'");sbQry.append(")) ");
			
			psTask = new LoggableStatement(tid, this.dbCon, sbQry.toString());
			int iCounter = 1;
			psTask.setInt(iCounter++, newReportInstanceId);
			psTask.setInt(iCounter++, tid);
			psTask.setInt(iCounter++, oldReportInstanceId);
			// tid is bound twice: once for the outer task filter and once for the schedule
			// subquery.
			psTask.setInt(iCounter++, tid);
			psTask.executeUpdate();
			psTask.close();
			psTask = null;			
		}
		catch( SQLException se)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL error in updateWFTasksWithRegeneratedReportInstance() of TaskTableDAO" + se.getMessage(), se);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL error in updateWFTasksWithRegeneratedReportInstance() of TaskTableDAO.", 307, se );		
		}
		catch( Exception unExcep )
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in updateWFTasksWithRegeneratedReportInstance() of TaskTableDAO" + unExcep.getMessage(), unExcep);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error in updateWFTasksWithRegeneratedReportInstance() of TaskTableDAO.", 10, unExcep );
		}
		finally
		{
			this.close( psTask );
		}
	}

	/**
	 * Lists tasks with auto-notification on in schedules whose status is 2: tasks in status 1 or
	 * 8, plus status 6 tasks of type 16. Each task becomes one TaskData, and its general flag
	 * records whether any email rows exist for it. Returns an empty list when nothing matches.
	 * Errors are raised as VermilionNonFatalException, with code 307 for SQL errors and 10 for
	 * others.
	 */
	public List<TaskData> getOverdueTaskDetails(int tid) throws VermilionNonFatalException,  VermilionFatalException
	{
		logManager.debug("Entering method getOverdueTaskDetails().");
		
		List<TaskData> taskEscDetails = new ArrayList<TaskData>();
		
		LoggableStatement psTask  = null;
		ResultSet rsTask = null;
		
		try
		{
			StringBuilder	sbSQL = new StringBuilder();	
			sbSQL.append("SELECT T.TASK_ID, ");
			sbSQL.append("       T.SCHEDULE_ID, ");
			sbSQL.append("       T.TASK_GROUP_ID, ");
			sbSQL.append("       T.STATUS_CD, ");
			sbSQL.append("       T.EXPECTED_START_DATE_DT, ");
			sbSQL.append("       T.EXPECTED_END_DATE_DT, ");
			sbSQL.append("       T.ESCALATION_LEVEL, ");
			sbSQL.append("       T.LAST_ESCALATION_TIME, ");
			sbSQL.append("       T.ESCALATION_RULES_NUM, ");
			sbSQL.append("       T.AUTO_NOTIFICATION_FG, ");
			sbSQL.append("       T.CURRENT_USER_ID, ");
			sbSQL.append("       T.CURRENT_ROLE_ID, ");
			sbSQL.append("       COUNT(E.TASK_ID) AS EMAIL_COUNT ");
			// The left outer join keeps tasks with no email rows, and these get a count of 0. The
			// schedule is joined by the comma and the SCHEDULE_ID condition in the WHERE clause.
			sbSQL.append("FROM   TBL_WF_TASKS T LEFT OUTER JOIN TBL_WF_EMAIL_TASK_USER E ON E.TID = T.TID AND T.TASK_ID = E.TASK_ID, ");
			sbSQL.append("       TBL_WF_SCHEDULE S ");
			sbSQL.append("WHERE  T.TID = ? ");
			sbSQL.append("AND    S.TID = ? ");
			
			sbSQL.append("AND    S.SCHEDULE_STATUS_CD = ");
			// The fixed status and type codes are written into the SQL text, so only the two tid
			// values are bound.
			final int scheduleStatus = 2;
			sbSQL.append(scheduleStatus);
			sbSQL.append(" ");
			
			sbSQL.append("AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
			sbSQL.append("AND    T.AUTO_NOTIFICATION_FG = 1 ");
			sbSQL.append("AND    (T.STATUS_CD = 1 ");
			sbSQL.append("        OR T.STATUS_CD = 8 ");
			sbSQL.append("        OR (T.STATUS_CD = ");
			final int taskOverdueStatus = 6;
			sbSQL.append(taskOverdueStatus);
			sbSQL.append(" ");
			
			sbSQL.append("            AND T.TASK_TYPE_CD = ");
			final int taskTypeCd = 16;
			sbSQL.append(taskTypeCd);
			sbSQL.append(")) ");
			
			// Every selected non-aggregate column is repeated here, so that COUNT(E.TASK_ID) is
			// counted per task.
			sbSQL.append("GROUP BY T.TASK_ID, ");
			sbSQL.append("       T.SCHEDULE_ID, ");
			sbSQL.append("       T.TASK_GROUP_ID, ");
			sbSQL.append("       T.STATUS_CD, ");
			sbSQL.append("       T.EXPECTED_START_DATE_DT, ");
			sbSQL.append("       T.EXPECTED_END_DATE_DT, ");
			sbSQL.append("       T.ESCALATION_LEVEL, ");
			sbSQL.append("       T.LAST_ESCALATION_TIME, ");
			sbSQL.append("       T.ESCALATION_RULES_NUM, ");
			sbSQL.append("       T.AUTO_NOTIFICATION_FG, ");
			sbSQL.append("       T.CURRENT_USER_ID, ");
			sbSQL.append("       T.CURRENT_ROLE_ID ");
			
			psTask = new LoggableStatement(tid, this.dbCon, sbSQL.toString());	
			int iCounter = 1;
			psTask.setInt(iCounter++, tid);
			psTask.setInt(iCounter++, tid);
			
			rsTask = psTask.executeQuery();
			
			while(rsTask.next())
			{
				TaskData taskData = new TaskData();
								
				// The task id is stored through setCompId.
				taskData.setCompId(rsTask.getInt("TASK_ID"));
				taskData.setScheduleId(rsTask.getInt("SCHEDULE_ID"));
				taskData.setTaskGroupId(rsTask.getInt("TASK_GROUP_ID"));
				taskData.setTaskStatus(rsTask.getInt("STATUS_CD"));
				taskData.setExpectedStartDate(WFUtility.readDate(rsTask,"EXPECTED_START_DATE_DT"));
				taskData.setExpectedEndDate(WFUtility.readDate(rsTask, "EXPECTED_END_DATE_DT"));
				taskData.setEscalationLevel(rsTask.getInt("ESCALATION_LEVEL"));
				taskData.setEscalationTime(WFUtility.readDate(rsTask, "LAST_ESCALATION_TIME"));
				taskData.setEscalationRules(rsTask.getLong("ESCALATION_RULES_NUM"));
				// Any flag value of 1 or more counts as auto-notification on; the WHERE clause
				// already limits this to 1.
				taskData.setAutoNotification(rsTask.getInt("AUTO_NOTIFICATION_FG")>=1);
				taskData.setCurrentUserId(rsTask.getInt("CURRENT_USER_ID"));
				taskData.setCurrentRoleId(rsTask.getInt("CURRENT_ROLE_ID"));								
				int count = rsTask.getInt("EMAIL_COUNT");
				taskData.setGeneralFlag(count > 0);				
				taskEscDetails.add(taskData);
			}
				
			return taskEscDetails;
		}
		catch(SQLException e) 
		{
			// The message includes the SQL state and the vendor error code to help with diagnosis.
			String msg = VRMUtility.getTenancyPrefix(tid) + "SQL Error in getOverdueTaskDetails() method. " + e.getMessage() + " SQL state: " +e.getSQLState() + ". Error code: " + e.getErrorCode();
			 logManager.error(msg);

				throw new VermilionNonFatalException(msg, 307);
			}
		catch(Exception e)
		{
			String msg = VRMUtility.getTenancyPrefix(tid) + "Exception thrown in getOverdueTaskDetails() method. " + e.getMessage();
			logManager.error(msg);
			 throw new VermilionNonFatalException((msg), 10);
		}
		finally
		{
			// Close failures are swallowed, so they cannot replace the returned list or an
			// exception already being thrown.
			if(rsTask != null){
				try {
					rsTask.close();
				} catch (SQLException se) {}     
	            }
			
			if(psTask != null){
				try {
					psTask.close();
				} catch (SQLException se) {}
			}
		    logManager.debug("Exiting method getOverdueTaskDetails().");
		}
	}
	
	/**
	 * Returns the latest EXPECTED_END_DATE_DT among a schedule's tasks for one event. MAX always
	 * yields one row, holding NULL when no task matches, so the result for that case is whatever
	 * WFUtility.readDate gives for a NULL column. SQLException and ParseException are passed
	 * straight to the caller without wrapping.
	 */
	public Date getTasksLatestEndDate(int tid, int scheduleId, int eventId) throws SQLException, ParseException   
	   {   
	       LoggableStatement psTaskQuery = null; 

	       ResultSet rsTaskQuery = null;  

	       try   
	       {  

	           StringBuilder sbTaskQuery = new StringBuilder();   

	           // The alias keeps the column name EXPECTED_END_DATE_DT, which readDate looks up
	           // below.
	           sbTaskQuery.append("SELECT MAX(EXPECTED_END_DATE_DT) EXPECTED_END_DATE_DT "); 

	   			sbTaskQuery.append("FROM   TBL_WF_TASKS T "); 

	   			sbTaskQuery.append("WHERE  T.TID  = ? "); 

	   			sbTaskQuery.append("AND    T.SCHEDULE_ID = ? "); 
	   			sbTaskQuery.append("AND    T.EVENT_ID = ? ");

	   			psTaskQuery = new LoggableStatement(tid,this.dbCon, sbTaskQuery.toString()); 

	   			int iCounter = 1; 
	   			psTaskQuery.setInt(iCounter++, tid); 
	   			psTaskQuery.setInt(iCounter++, scheduleId); 
	   			psTaskQuery.setInt(iCounter++, eventId); 

	   			rsTaskQuery = psTaskQuery.executeQuery(); 

	   			Date tasksLatestEndDate = null;
				if (rsTaskQuery.next())
				{
					tasksLatestEndDate = WFUtility.readDate(rsTaskQuery, "EXPECTED_END_DATE_DT");
				} 
	           
	           return tasksLatestEndDate;
	       }
		   finally
		   {
			   this.close(rsTaskQuery); 
			   this.close(psTaskQuery); 
		   }
	   }
	
	/**
	 * Collects the distinct EVENT_ID values of one schedule's tasks as Longs, in no fixed order.
	 * Null ids are skipped. A value that is not numeric makes Long.parseLong fail, and like any
	 * other error it is rethrown as VermilionFatalException code 10, without the tenancy prefix.
	 */
	public List<Long> getTasksMISIdsList(int tid, int scheduleId) 
			throws VermilionFatalException
	{
		LoggableStatement psTaskQuery = null;

		ResultSet rsTaskQuery = null; 
		
		List<Long> misEventIds = new ArrayList<Long>();
		try
		{
			StringBuilder sbTaskQuery = new StringBuilder(); 

			sbTaskQuery.append("SELECT DISTINCT(EVENT_ID) ");
			sbTaskQuery.append("FROM   TBL_WF_TASKS T ");
			sbTaskQuery.append("WHERE  T.TID  = ? ");
			sbTaskQuery.append("AND    T.SCHEDULE_ID = ? ");
			
			psTaskQuery = new LoggableStatement(tid, this.dbCon, sbTaskQuery.toString());
			int iCounter = 1;
			psTaskQuery.setInt(iCounter++, tid);
			psTaskQuery.setInt(iCounter++, scheduleId);

			rsTaskQuery = psTaskQuery.executeQuery();

			 String eventId = null;
			while (rsTaskQuery.next())
			{
				// The id is read as a string so that a NULL column can be told apart from 0;
				// getInt would return 0 for both.
				eventId = rsTaskQuery.getString("EVENT_ID");
				if(eventId!=null)
				misEventIds.add(Long.parseLong(eventId));
				
			}
			return misEventIds;
		}
		catch (Exception e)
		{
			throw new VermilionFatalException("Error in getTasksMISIdsList() of TaskTableDAO. Error message: " + e.getMessage(), 10);
		}
		finally
		{
			this.close(rsTaskQuery);
			this.close(psTaskQuery);
		}
	}

	/**
	 * The id of the latest task that gets data for the data set template buildId (or, when
	 * buildId is 0, the template named buildKey), restricted, when entityType is given, to tasks
	 * for the row of entity entityType whose key value is entityName. 0 when there is none.
	 */
	public int getMostRecentTaskId(int tid, int buildId, String buildKey, String entityType, String entityName)
			throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sbSQL = new StringBuilder("SELECT MAX(T.TASK_ID) FROM TBL_WF_TASKS T WHERE T.TID = ? AND T.ACTION_URL_NM LIKE ?");
			if (entityType != null) {
				sbSQL.append(" AND EXISTS (SELECT 1 FROM TBL_WF_TASK_ENTITY TE, TBL_ENTITY E, TBL_ENTITY_KEY_VALUES K WHERE TE.TID = T.TID ");
				sbSQL.append("AND TE.TASK_ID = T.TASK_ID AND E.TID = TE.TID AND E.ENTITY_ID = TE.ENTITY_ID AND E.ENTITY_CODE_CD = ? ");
				sbSQL.append("AND K.TID = TE.TID AND K.ENTITY_ID = TE.ENTITY_ID AND K.ENTITY_ROW_ID = TE.ENTITY_ROW_ID AND K.KEY_VALUE_TX = ?)");
			}
			ps = new LoggableStatement(tid, dbCon, sbSQL.toString());
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setString(iCounter++, buildId > 0 ? "%<dstid>" + buildId + "</dstid>%" : "%<dstname>" + buildKey + "</dstname>%");
			if (entityType != null) {
				ps.setString(iCounter++, entityType);
				ps.setString(iCounter++, entityName);
			}
			rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "getMostRecentTaskId", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * The documents of the package task taskId for the package definition packageId: the rows of
	 * its schedule, one per obligation output, each with the report instance that the output's
	 * report generation task (the row's TASK_ID, as the task generator stores it) produced.
	 */
	public List<PackagedDocumentData> getPackagedDocuments(int tid, int taskId, int packageId) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT PD.PACKAGE_DEFINITION_ID, PD.OBLIGATION_OUTPUT_ID, PD.OBLIGATION_ID, "
					+ "PD.SCHEDULE_ID, PD.TASK_ID, PD.PACKAGE_DOC_STATUS_CD, PD.DELIVERY_COUNT, "
					+ "(SELECT GT.REF_ID FROM TBL_WF_TASKS GT WHERE GT.TID = PD.TID AND GT.TASK_ID = PD.TASK_ID) AS REPORT_INSTANCE_ID "
					+ "FROM TBL_WF_PACKAGED_DOCUMENT PD, TBL_WF_TASKS PT WHERE PD.TID = ? AND PT.TID = PD.TID AND PT.TASK_ID = ? "
					+ "AND PD.SCHEDULE_ID = PT.SCHEDULE_ID AND PD.PACKAGE_DEFINITION_ID = ? ORDER BY PD.OBLIGATION_OUTPUT_ID");
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, taskId);
			ps.setInt(iCounter++, packageId);
			rs = ps.executeQuery();
			List<PackagedDocumentData> docs = new ArrayList<PackagedDocumentData>();
			while (rs.next()) {
				PackagedDocumentData doc = new PackagedDocumentData();
				doc.setPackageDefinitionId(rs.getInt("PACKAGE_DEFINITION_ID"));
				doc.setObligationOutputId(rs.getInt("OBLIGATION_OUTPUT_ID"));
				doc.setObligationId(rs.getInt("OBLIGATION_ID"));
				doc.setScheduleId(rs.getInt("SCHEDULE_ID"));
				doc.setTaskId(rs.getInt("TASK_ID"));
				doc.setPackageDocStatusCd(rs.getInt("PACKAGE_DOC_STATUS_CD"));
				doc.setDeliveryCount(rs.getInt("DELIVERY_COUNT"));
				doc.setReportInstanceId(rs.getInt("REPORT_INSTANCE_ID"));
				docs.add(doc);
			}
			return docs;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "getPackagedDocuments", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/** Stores the status and delivery count of each packaged document, as changed by its user. */
	public void storePackagedDocuments(int tid, List<PackagedDocumentData> docs) throws VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "UPDATE TBL_WF_PACKAGED_DOCUMENT SET PACKAGE_DOC_STATUS_CD = ?, DELIVERY_COUNT = ?, "
					+ "MODIFIEDBY_ID = ?, UPT_DT = ? WHERE TID = ? AND PACKAGE_DEFINITION_ID = ? AND OBLIGATION_OUTPUT_ID = ? "
					+ "AND SCHEDULE_ID = ? AND TASK_ID = ?");
			for (PackagedDocumentData doc : docs) {
				int iCounter = 1;
				ps.setString(iCounter++, String.valueOf(doc.getPackageDocStatusCd()));
				ps.setInt(iCounter++, doc.getDeliveryCount());
				ps.setInt(iCounter++, doc.getUserId());
				ps.setTimestamp(iCounter++, new Timestamp(System.currentTimeMillis()));
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, doc.getPackageDefinitionId());
				ps.setInt(iCounter++, doc.getObligationOutputId());
				ps.setInt(iCounter++, doc.getScheduleId());
				ps.setInt(iCounter++, doc.getTaskId());
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw fatalSQLException(tid, "storePackagedDocuments", e);
		} finally {
			close(ps);
		}
	}

	/** Keeps the report instance that the task requested in its REF_ID. */
	public void setReferenceId(int tid, int taskId, int refId) throws VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "UPDATE TBL_WF_TASKS SET REF_ID = ? WHERE TID = ? AND TASK_ID = ?");
			int iCounter = 1;
			ps.setInt(iCounter++, refId);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, taskId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "setReferenceId", e);
		} finally {
			close(ps);
		}
	}

	/** The task's REF_ID (the report instance it requested), which getFullTaskDetails does not read. */
	public int getReferenceId(int tid, int taskId) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT REF_ID FROM TBL_WF_TASKS WHERE TID = ? AND TASK_ID = ?");
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, taskId);
			rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "getReferenceId", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * The in-progress report generation and preview tasks of the running schedules that have
	 * requested a report instance, as task id to report instance id.
	 */
	public Map<Integer, Integer> getInProgressReportTasks(int tid) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT T.TASK_ID, T.REF_ID FROM TBL_WF_TASKS T, TBL_WF_SCHEDULE S "
					+ "WHERE T.TID = ? AND S.TID = ? AND S.SCHEDULE_ID = T.SCHEDULE_ID AND S.SCHEDULE_STATUS_CD = 2 "
					+ "AND T.STATUS_CD = '6' AND T.TASK_TYPE_CD IN ('4', '13') AND T.REF_ID > 0");
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			rs = ps.executeQuery();
			Map<Integer, Integer> tasks = new LinkedHashMap<Integer, Integer>();
			while (rs.next()) {
				tasks.put(rs.getInt(1), rs.getInt(2));
			}
			return tasks;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "getInProgressReportTasks", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * The immediate manual tasks of the running schedules, pending, in progress or awaiting
	 * correction, whose first-assignment e-mail has not been sent (no TBL_WF_EMAIL_TASK_USER row):
	 * id, current user, current role and description.
	 */
	public List<TaskData> getTasksToNotify(int tid) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT T.TASK_ID, T.CURRENT_USER_ID, T.CURRENT_ROLE_ID, T.TASK_DESCRIPTION_NM "
					+ "FROM TBL_WF_TASKS T, TBL_WF_TASK_ACTION TA, TBL_WF_SCHEDULE S "
					+ "WHERE T.TID = ? AND S.TID = ? AND S.SCHEDULE_ID = T.SCHEDULE_ID AND S.SCHEDULE_STATUS_CD = 2 "
					+ "AND T.IMMEDIATE_FG <> 0 AND TA.TASK_TYPE_CD = T.TASK_TYPE_CD AND TA.IS_AUTO = '0' "
					+ "AND T.STATUS_CD IN ('1', '6', '8') "
					+ "AND NOT EXISTS (SELECT 1 FROM TBL_WF_EMAIL_TASK_USER E WHERE E.TID = T.TID AND E.TASK_ID = T.TASK_ID)");
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			rs = ps.executeQuery();
			List<TaskData> tasks = new ArrayList<TaskData>();
			while (rs.next()) {
				TaskData task = new TaskData();
				task.setCompId(rs.getInt(1));
				task.setCurrentUserId(rs.getInt(2));
				task.setCurrentRoleId(rs.getInt(3));
				task.setTaskDescription(rs.getString(4));
				tasks.add(task);
			}
			return tasks;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "getTasksToNotify", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/** Records that the task's first-assignment e-mail has been sent. */
	public void createEmailTaskUser(int tid, int taskId) throws VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_EMAIL_TASK_USER (TID, TASK_ID) VALUES (?, ?)");
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, taskId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "createEmailTaskUser", e);
		} finally {
			close(ps);
		}
	}

	/** The e-mail address of the user, null for no user or none set. */
	public String getUserEmail(int tid, int userId) throws VermilionFatalException {
		if (userId <= 0) {
			return null;
		}
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT EMAIL_NM FROM TBL_USER WHERE TID = ? AND USER_ID = ?");
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, userId);
			rs = ps.executeQuery();
			String email = rs.next() ? rs.getString(1) : null;
			return email == null || email.trim().length() == 0 ? null : email.trim();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "getUserEmail", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/** The e-mail addresses of the users of the role who want the first-assignment e-mail. */
	public List<String> getRoleUserEmails(int tid, int roleId) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT U.EMAIL_NM FROM TBL_USER U, TBL_USER_ROLE UR "
					+ "WHERE U.TID = ? AND UR.TID = ? AND UR.ROLE_ID = ? AND UR.USER_ID = U.USER_ID "
					+ "AND U.EMAIL_NM IS NOT NULL AND U.EMAIL_TASK_FIRST_ASSIGNED_FG <> 0");
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, roleId);
			rs = ps.executeQuery();
			List<String> emails = new ArrayList<String>();
			while (rs.next()) {
				emails.add(rs.getString(1));
			}
			return emails;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "getRoleUserEmails", e);
		} finally {
			close(rs);
			close(ps);
		}
	}
}
