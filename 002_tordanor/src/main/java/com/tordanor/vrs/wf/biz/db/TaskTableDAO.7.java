/*
 * Reads and writes workflow task rows for one tenant, `tid`, through the `dbCon` connection
 * inherited from `WfTasksHelperDAO`. Each method builds its SQL text, binds `tid` first, and maps
 * the rows into `TaskData` objects or id collections. Result set and statement are closed in
 * `finally`, always in that order. Most queries join tasks to `TBL_WF_SCHEDULE` on `SCHEDULE_ID`,
 * so a task is returned only when its schedule has one of the listed status codes. `dirtyTask` and
 * `getDirtyTaskData` form a queue: the first appends rows to `TBL_WF_DIRTY`, the second drains
 * them in `DIRTY_ID` order and deletes what it read.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.util.WFUtility;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskTableDAO extends WfTasksHelperDAO	{

	/**
	 * One static logger shared by every instance; each error message is prefixed with the tenancy
	 * prefix for the `tid` in use.
	 */
	private static Log logManager = LogFactory.getLog(TaskTableDAO.class);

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
}
