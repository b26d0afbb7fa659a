/*
 * Recomputes the status of every obligation in one workflow schedule from the statuses of its
 * tasks, then refreshes the status of the schedule's packaged documents.
 * updateScheduleObligationStatus first reads the stored obligation statuses and progress strings.
 * It then reads the schedule's task rows joined to their obligations and groups them into Task
 * objects per obligation, and reads the report statuses that decide whether completed report tasks
 * count. From these it derives a status and progress string for each obligation and queues only
 * the changed ones into batched updates, together with updates of each task's single-obligation
 * id. All statements run on the connection given to the constructor, and the batches execute in a
 * fixed order at the end: task mappings, non-completed obligations, completed obligations, then
 * packaged documents when a type 15 task was seen.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no fields of its own beyond the logger; every method prepares, uses and closes its own
 * statements on the inherited connection.
 */
public class WFScheduleObligationStatusCheckerDAO extends AbstractRelationalDAO
{
	/**
	 * Class for managing log information.
	 */
	private static Log logManager = LogFactory.getLog(WFScheduleObligationStatusCheckerDAO.class);

	/**
	 * Represents tasks scheduled for an obligation.
	 */
	class Task
	{
		/**
		 * Unique identifier of the task.
		 */
		int taskId;

		/**
		 * Type of the task.
		 */
		int taskType;

		/**
		 * Status of the task.
		 */
		int taskStatus;

		/**
		 * Expected start of the task.
		 */
		Date expectedStart;

		/**
		 * Expected end of the task.
		 */
		Date expectedEnd;

		/**
		 * Immediate flag of the task.
		 */
		boolean immediateTask;

		/**
		 * Automatic flag of the task.
		 */
		boolean automaticTask;

		/**
		 * Reference identifier of the task.
		 */
		String refId;

		/**
		 * Obligation id of the Shared Output task.
		 */
		int taskObligationId;

		/**
		 * @return the taskId
		 */
		public int getTaskId()
		{
			return taskId;
		}

		/**
		 * @param taskId
		 *            the taskId to set
		 */
		public void setTaskId(int taskId)
		{
			this.taskId = taskId;
		}

		/**
		 * @return the taskType
		 */
		public int getTaskType()
		{
			return taskType;
		}

		/**
		 * @param taskType
		 *            the taskType to set
		 */
		public void setTaskType(int taskType)
		{
			this.taskType = taskType;
		}

		/**
		 * @return the taskStatus
		 */
		public int getTaskStatus()
		{
			return taskStatus;
		}

		/**
		 * @param taskStatus
		 *            the taskStatus to set
		 */
		public void setTaskStatus(int taskStatus)
		{
			this.taskStatus = taskStatus;
		}

		/**
		 * @return the expectedStart
		 */
		public Date getExpectedStart()
		{
			return expectedStart;
		}

		/**
		 * @param expectedStart
		 *            the expectedStart to set
		 */
		public void setExpectedStart(Date expectedStart)
		{
			this.expectedStart = expectedStart;
		}

		/**
		 * @return the expectedEnd
		 */
		public Date getExpectedEnd()
		{
			return expectedEnd;
		}

		/**
		 * @param expectedEnd
		 *            the expectedEnd to set
		 */
		public void setExpectedEnd(Date expectedEnd)
		{
			this.expectedEnd = expectedEnd;
		}

		/**
		 * @return the immediateTask
		 */
		public boolean isImmediateTask()
		{
			return immediateTask;
		}

		/**
		 * @param immediateTask
		 *            the immediateTask to set
		 */
		public void setImmediateTask(boolean immediateTask)
		{
			this.immediateTask = immediateTask;
		}

		/**
		 * @return the automaticTask
		 */
		public boolean isAutomaticTask()
		{
			return automaticTask;
		}

		/**
		 * @param automaticTask
		 *            the automaticTask to set
		 */
		public void setAutomaticTask(boolean automaticTask)
		{
			this.automaticTask = automaticTask;
		}

		/**
		 * @return the refId
		 */
		public String getRefId()
		{
			return refId;
		}

		/**
		 * @param refId
		 *            the refId to set
		 */
		public void setRefId(String refId)
		{
			this.refId = refId;
		}

		/**
		 * @return the taskObligationId
		 */
		public int getTaskObligationId()
		{
			// A value of zero or less marks a task mapped to several obligations; the status loop
			// writes the status digits of such tasks ahead of the obligation's own tasks in the
			// progress string.
			return taskObligationId;
		}

		/**
		 * @param taskObligationId
		 *            the taskObligationId to set
		 */
		public void setTaskObligationId(int taskObligationId)
		{
			this.taskObligationId = taskObligationId;
		}
	}

	/**
	 * @param dbCon
	 *            the database connection
	 * @throws VermilionFatalException
	 *             thrown when the DAO cannot be created
	 */
	public WFScheduleObligationStatusCheckerDAO(Connection dbCon) throws VermilionFatalException
	{
		// Every statement in this class is prepared on this connection; no method here commits or
		// closes it.
		super(dbCon);
	}

	/**
	 * Updates status of the specified schedule obligations.
	 * 
	 * @param tid
	 *            the id of the tenant.
	 * @param scheduleId
	 *            the id of the schedule.
	 * @throws VermilionNonFatalException
	 *             thrown for handling non-fatal exception in the system
	 * @throws VermilionFatalException
	 *             thrown for handling database exception in the system
	 */
	public void updateScheduleObligationStatus(int tid, int scheduleId)
			throws VermilionNonFatalException, VermilionFatalException
	{
		// Oracle/SQL Server PreparedStatement for select from TBL_WF_OBLIGATION_TASK, TBL_WF_TASKS and
		// TBL_WF_TASK_ACTION.
		LoggableStatement psOblig = null;
		// Result sets and statements are declared outside the try so the finally block can close
		// whichever ones were opened before a failure.
		ResultSet rsOblig = null;

		// Oracle/SQL Server PreparedStatement for select from TBL_WF_SCHEDULE_OBLIGATION.
		LoggableStatement psSchedOblig = null;
		ResultSet rsSchedOblig = null;

		// Oracle/SQL Server PreparedStatement for select from TBL_RG_REPORT_REVISION and TBL_WF_TASKS.
		LoggableStatement psRepStat = null;
		ResultSet rsRepStat = null;

		// Oracle/SQL Server PreparedStatement for updating oblig status in TBL_WF_SCHEDULE_OBLIGATION table.
		LoggableStatement psUpd = null;

		// Oracle/SQL Server PreparedStatement for updating oblig status in TBL_WF_SCHEDULE_OBLIGATION table.
		LoggableStatement psUpdComplete = null;

		// Oracle/SQL Server PreparedStatement for updating Shared Ouput TaskObligationId in TBL_WF_TASKS table.
		LoggableStatement psTask = null;

		try
		{
			// Task -> obligation(s) mapping from TBL_WF_OBLIGATION_TASK.
			String taskObligSql = "SELECT DISTINCT T.SCHEDULE_ID, " + "T.TASK_ID, "
					+ "OT.OBLIGATION_ID, " + "T.TASK_TYPE_CD, " + "T.STATUS_CD, "
					+ "T.REF_ID, " + "T.EXPECTED_START_DATE_DT, " + "T.EXPECTED_END_DATE_DT, "
					+ "TA.TYPE_ORDERING_NB, " + "T.IMMEDIATE_FG, " + "TA.IS_AUTO, "
					+ "T.REF_ID, " + "T.TASK_OBLIGATION_ID " + "FROM   TBL_WF_OBLIGATION_TASK OT, " + "TBL_WF_TASKS T, "
					+ "TBL_WF_TASK_ACTION TA " + "WHERE  OT.TID = ? " + "AND    T.TID = ? " + "AND    T.SCHEDULE_ID = ? " + "AND    OT.TASK_ID = T.TASK_ID "
					+ "AND    TA.TASK_TYPE_CD = T.TASK_TYPE_CD " + "ORDER BY T.EXPECTED_START_DATE_DT, T.EXPECTED_END_DATE_DT, TA.TYPE_ORDERING_NB, T.TASK_ID, OT.OBLIGATION_ID";

			// The stored status and progress are used only to skip updates that would write the
			// same values again.
			String schedObligSql = "SELECT SO.OBLIGATION_ID, " + "SO.OBLIGATION_STATUS_CD, " + "SO.TASK_PROGRESS_UN " + "FROM   TBL_WF_SCHEDULE_OBLIGATION SO "
					+ "WHERE  SO.TID = ? " + "AND    SO.SCHEDULE_ID = ? ";

			// Used for every status except 1; here ACTUAL_DEL_DT comes from a bound parameter,
			// while the statement built next sets it with the database date function.
			String updSchdOblgSql = " UPDATE TBL_WF_SCHEDULE_OBLIGATION " + "SET OBLIGATION_STATUS_CD = ?, MODIFIEDBY_ID = ?, UPT_DT = "
					+ getSQLFuncFormatDate() + ", " + "ACTUAL_DEL_DT = ?, " + "TASK_PROGRESS_UN = ? " + " WHERE TID = ? "
					+ "AND SCHEDULE_ID = ? " + "AND OBLIGATION_ID = ? ";

			String updSchdOblgSqlComplete = " UPDATE TBL_WF_SCHEDULE_OBLIGATION " + "SET OBLIGATION_STATUS_CD = ?, MODIFIEDBY_ID = ?, UPT_DT = "
					+ getSQLFuncFormatDate() + ", " + "ACTUAL_DEL_DT = " + getSQLFuncFormatDate() + ", "
					+ "TASK_PROGRESS_UN =? " + " WHERE TID = ? " + "AND SCHEDULE_ID = ? "
					+ "AND OBLIGATION_ID = ? ";

			// Only type 4 tasks with a REF_ID are joined, matching REPORT_INSTANCE_ID against
			// REF_ID; this is why REF_ID is later parsed as an integer to look up the resulting
			// map.
			String reportStatusSql = " SELECT RR.REPORT_INSTANCE_ID, " + "RR.REPORT_STATUS " + "FROM  TBL_WF_TASKS T, " + "TBL_RG_REPORT_REVISION RR "
					+ " WHERE RR.TID = ? " + " AND   T.TID = ?" + " AND   T.SCHEDULE_ID = ?" + " AND   T.TASK_TYPE_CD = 4"
					+ " AND   T.REF_ID IS NOT NULL" + " AND   RR.REPORT_INSTANCE_ID = T.REF_ID ";

			// Batched; it receives 0 for tasks linked to several obligations and the single
			// obligation id otherwise.
			String updTaskSql = "UPDATE TBL_WF_TASKS SET TASK_OBLIGATION_ID = ? " + "WHERE TID = ? " + "AND TASK_ID = ? ";

			// ID of the WFENGINE user.
			int wfUserId = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_WFENGINE);

			// We need the current date when comparing with expected start date.
			GregorianCalendar systemCal = new GregorianCalendar();

			// These statements are prepared up front and stay open while the result sets are read,
			// so rows can be queued into their batches during iteration; psRepStat is bound and
			// executed only later.
			psUpd = new LoggableStatement(tid, dbCon, updSchdOblgSql);
			psUpdComplete = new LoggableStatement(tid, dbCon, updSchdOblgSqlComplete);
			psRepStat = new LoggableStatement(tid, dbCon, reportStatusSql);
			psTask = new LoggableStatement(tid, dbCon, updTaskSql);

			// Parameter indexes start at 1 and iCounter advances after each bind, so the bind
			// order must follow the placeholders: TID, then SCHEDULE_ID.
			int iCounter = 1;
			psSchedOblig = new LoggableStatement(tid, dbCon, schedObligSql);
			psSchedOblig.setInt(iCounter++, tid);
			psSchedOblig.setInt(iCounter++, scheduleId);
			rsSchedOblig = psSchedOblig.executeQuery();

			// Both maps are keyed by OBLIGATION_ID; if the same obligation came back twice, the
			// later row would overwrite the earlier one.
			Map<Integer, Integer> obligationStatusMap = new HashMap<Integer, Integer>();
			Map<Integer, String> obligationProgressMap = new HashMap<Integer, String>();

			while (rsSchedOblig.next())
			{
				int obligationId = rsSchedOblig.getInt("OBLIGATION_ID");
				int obligationStatus = rsSchedOblig.getInt("OBLIGATION_STATUS_CD");
				// TASK_PROGRESS_UN may be null, and a null stored progress always forces an update
				// later, because the skip check needs a non-null equal string.
				String obligationProgress = rsSchedOblig.getString("TASK_PROGRESS_UN");

				obligationStatusMap.put(obligationId, obligationStatus);
				obligationProgressMap.put(obligationId, obligationProgress);
			}

			// Closed and nulled as soon as it has been read, so the finally block is left only
			// with resources that are still open.
			rsSchedOblig.close();
			rsSchedOblig = null;

			psSchedOblig.close();
			psSchedOblig = null;

			// Get the tasks of the schedule together with their obligations.
			iCounter = 1;
			psOblig = new LoggableStatement(tid, dbCon, taskObligSql);
			// TID is bound twice because both the obligation-task and the task tables are filtered
			// by tenant; the schedule id follows.
			psOblig.setInt(iCounter++, tid);
			psOblig.setInt(iCounter++, tid);
			psOblig.setInt(iCounter++, scheduleId);
			rsOblig = psOblig.executeQuery();

			// A task that belongs to several obligations is stored as the same Task instance in
			// each of their lists.
			Map<Integer, List<Task>> obligationTaskMap = new HashMap<Integer, List<Task>>();
			// Holds the obligation ids of the task currently being grouped; it is cleared whenever
			// a new task id begins.
			List<Integer> obligIdCache = new ArrayList<Integer>(); // list of obligation ids

			int obligationId;
			int taskId;
			int taskObligationId;
			int taskStatus;
			String sRepStatus;
			String sRepInstaceId;
			int obligStatus;
			boolean allTasksComplete;
			boolean allStartDatesFuture;
			boolean allTasksPending;
			boolean manualTasksRejected;
			boolean autoTasksFailed;
			boolean autoTasksAwaitingCorrection;
			boolean tasksPending;
			boolean warnings;
			int lastTaskId;
			Task task;
			boolean packageTaskFound;

			task = null;

			// The first row's task id differs from -1, so that row always opens a new Task.
			lastTaskId = -1;

			// Check if Create Package Task is generated.
			packageTaskFound = false;

			// Build a map containing obligation id as key and all its tasks as value.
			// Here we also detect Piggy-back tasks (tasks belonging to multiple obligations) and
			// provide the taskObligation mapping for them.
			while (rsOblig.next())
			{
				taskId = rsOblig.getInt("TASK_ID");

				obligationId = rsOblig.getInt("OBLIGATION_ID");

				// Status is read from the task row, so every row of a status 5 task is dropped
				// here; such a task joins no obligation list and does not set packageTaskFound.
				taskStatus = rsOblig.getInt("STATUS_CD");

				// Ignore Cancelled Task.
				if (taskStatus == 5)
				{
					continue;
				}

				// Task id is different. Process task for earlier obligations.
				if (taskId != lastTaskId)
				{
					// First process tasks for previous obligations.
					if (task != null)
					{
						// A task belonging to more than one obligation is Piggy-back and gets no
						// single obligation id.
						taskObligationId = 0;

						// Example: rows (task 7, obligation 10) and (task 7, obligation 11) leave
						// the cache as [10, 11], so task 7 is stored with 0. A single row (task 8,
						// obligation 10) gives 10.
						if (obligIdCache.size() == 1)
						{
							taskObligationId = obligIdCache.get(0).intValue();
						}

						// Update the task when its obligation mapping has changed.
						if (taskObligationId != task.getTaskObligationId())
						{
							// Only changed mappings are queued, so a schedule whose mappings are
							// already right adds nothing to the psTask batch.
							task.setTaskObligationId(taskObligationId); // store in task

							// Prepare the batch update for updating the currently persisted taskObligationId.
							updateTaskObligation(tid, task.getTaskId(), taskObligationId, psTask);
						}

						// The same Task object is appended to the list of every obligation the
						// task was mapped to.
						for (int cachedObligationId : obligIdCache)
						{
							// Get the list of tasks for this obligation.
							List<Task> obligTasks = obligationTaskMap.get(cachedObligationId);

							// If there is no tasks yet, create one.
							if (obligTasks == null)
							{
								obligTasks = new ArrayList<Task>();
								obligationTaskMap.put(cachedObligationId, obligTasks);
							}

							// Store the task for this obligation.
							obligTasks.add(task);
						}
					}

					// Create a new task object.
					task = new Task();

					// Clear the previous obligation for the new task.
					obligIdCache.clear();

					// These fields are read only from the first row of each task; later rows of
					// the same task only add their obligation id to the cache.
					task.setTaskId(taskId);
					task.setTaskStatus(taskStatus);
					task.setTaskType(rsOblig.getInt("TASK_TYPE_CD"));

					// Check if Create Package Document Task exists.
					if (task.getTaskType() == 15)
					{
						// This flag decides whether the packaged-document pass runs after all
						// batches have executed.
						packageTaskFound = true;
					}

					task.setExpectedStart(rsOblig.getDate("EXPECTED_START_DATE_DT"));
					task.setExpectedEnd(rsOblig.getDate("EXPECTED_END_DATE_DT"));
					// Empty strings become null before the boolean conversion, so blank flags take
					// the same path as SQL nulls.
					task.setImmediateTask(VRMUtility.convertToBoolean(emptyStringToNull(rsOblig.getString("IMMEDIATE_FG"))));
					task.setAutomaticTask(VRMUtility.convertToBoolean(emptyStringToNull(rsOblig.getString("IS_AUTO"))));
					task.setRefId(emptyStringToNull(rsOblig.getString("REF_ID")));
					// getInt returns 0 for SQL NULL, so an unset column is compared as 0 against
					// the derived mapping.
					task.setTaskObligationId(rsOblig.getInt("TASK_OBLIGATION_ID"));

					// Keep the task id as reference.
					lastTaskId = taskId;
				}

				// Runs for every row that is not skipped, including the first row of a new task,
				// so the cache holds all obligations of the current task.
				obligIdCache.add(obligationId);
			}

			// Last task for the obligation
			if (task != null)
			{
				// The loop flushes a task only when the next task id appears, so the final task is
				// flushed here with the same logic; the two copies must be kept in step. When no
				// usable rows came back, task stays null and nothing is stored.
				taskObligationId = 0;

				if (obligIdCache.size() == 1)
				{
					taskObligationId = obligIdCache.get(0).intValue();
				}

				// Update the task when its obligation mapping has changed.
				if (taskObligationId != task.getTaskObligationId())
				{
					task.setTaskObligationId(taskObligationId); // store in task

					// Prepare the batch update for updating the currently persisted taskObligationId.
					updateTaskObligation(tid, task.getTaskId(), taskObligationId, psTask);
				}

				for (int cachedObligationId : obligIdCache)
				{
					// Get the list of tasks for this obligation.
					List<Task> obligTasks = obligationTaskMap.get(cachedObligationId);

					// If there is no tasks yet, create one.
					if (obligTasks == null)
					{
						obligTasks = new ArrayList<Task>();
						obligationTaskMap.put(cachedObligationId, obligTasks);
					}

					// Store the task for this obligation.
					obligTasks.add(task);
				}
			}

			rsOblig.close();
			rsOblig = null;

			psOblig.close();
			psOblig = null;

			// Now we need schedule created report instances and their status. Only obligations having
			// Produce Report task are considered when updating the status from completed back to other
			// status.
			iCounter = 1;
			// The report query also binds TID twice, for report revisions and tasks, followed by
			// the schedule id.
			psRepStat.setInt(iCounter++, tid);
			psRepStat.setInt(iCounter++, tid);
			psRepStat.setInt(iCounter++, scheduleId);
			rsRepStat = psRepStat.executeQuery();

			HashMap<Integer, String> repInstStatusMap = new HashMap<Integer, String>();

			while (rsRepStat.next())
			{
				// Keyed by report instance id, with an empty status turned into null; a null
				// status later lets the report task count as complete.
				repInstStatusMap.put(rsRepStat.getInt("REPORT_INSTANCE_ID"), emptyStringToNull(rsRepStat.getString("REPORT_STATUS")));
			}

			rsRepStat.close();
			rsRepStat = null;

			psRepStat.close();
			psRepStat = null;

			// Here we check the status of each task belonging to an obligation and set the status
			// accordingly.
			for (int obligId : obligationTaskMap.keySet())
			{
				// Get all the tasks for this obligation.
				List<Task> obligTasks = obligationTaskMap.get(obligId);

				// These flags are reset for each obligation. The task loop only moves
				// allTasksComplete, allStartDatesFuture and allTasksPending from true to false,
				// and the other flags only from false to true.
				obligStatus = 0;
				allTasksComplete = true;
				allStartDatesFuture = true;
				manualTasksRejected = false;
				autoTasksFailed = false;
				autoTasksAwaitingCorrection = false;
				tasksPending = false;
				warnings = false;
				allTasksPending = true;
				// Two builders are kept so the shared tasks' status digits come first in the
				// stored progress, ahead of the obligation's own tasks.
				StringBuilder obSharedTaskProgress = new StringBuilder();
				StringBuilder obTaskProgress = new StringBuilder();

				// Loop through all the tasks for this obligation and set the status accordingly.
				for (Task obligTask : obligTasks)
				{
					if (obligTask.getTaskObligationId() <= 0)
					{
						// Example: in query order, an own task with status 1, a shared task with
						// status 2 and an own task with status 3 give the progress "213".
						obSharedTaskProgress.append(obligTask.getTaskStatus());
					}
					else
					{
						obTaskProgress.append(obligTask.getTaskStatus());
					}

					// systemCal is captured once before the queries, so every task is compared
					// against the same instant; a start exactly at that instant still counts as
					// future because before is strict.
					if (obligTask.getExpectedStart().before(systemCal.getTime()))
					{
						allStartDatesFuture = false;
					}

					// When the task is immediate and it is in the pending state, then we
					// set tasksPending to true. If the task is immediate and it is in some
					// other state except pending then we leave it as it is.
					if (obligTask.isImmediateTask() && (obligTask.getTaskStatus() == 1)
							&& (!obligTask.isAutomaticTask()))
					{
						// Only immediate, non-automatic tasks in status 1 set this flag; an
						// automatic immediate task in status 1 does not.
						tasksPending = true;
					}

					// When all the tasks of an obligation are either completed or skipped, set the
					// obligation to complete.
					if ((obligTask.getTaskStatus() != 2)
							&& (obligTask.getTaskStatus() != 3))
					{
						// Statuses 2 and 3 count toward completion, although a completed automatic
						// report task can still clear this flag further down.
						allTasksComplete = false;
					}

					// When all tasks of an obligation are pending then obligation status must be
					// pending.
					if (obligTask.getTaskStatus() != 1)
					{
						allTasksPending = false;
					}

					// When there is an automatic task which is failed, it means the obligation has
					// Failed status.
					if (obligTask.isAutomaticTask())
					{
						if (obligTask.getTaskStatus() == 4)
						{
							autoTasksFailed = true;
						}

						// Case of waiting for correction.
						else if (obligTask.getTaskStatus() == 8)
						{
							autoTasksAwaitingCorrection = true;
						}

						// When an automatic task is completed but it is for Produce Report whose
						// report is not in a produced state, then we do not consider it as completed.
						else if ((obligTask.getTaskStatus() == 2)
								&& (obligTask.getTaskType() == 4) && (obligTask.getRefId() != null))
						{
							sRepInstaceId = obligTask.getRefId();
							// REF_ID must be numeric text; otherwise parseInt throws, and the
							// outer catch turns that into VermilionFatalException. An instance id
							// missing from repInstStatusMap gives null, and the task then still
							// counts as complete.
							sRepStatus = repInstStatusMap.get(Integer.parseInt(sRepInstaceId));

							// Any report status other than the four listed blocks completion and
							// raises warnings. For these numeric texts, equalsIgnoreCase behaves
							// like an exact comparison.
							if ((sRepStatus != null)
									&& (!sRepStatus.equalsIgnoreCase("5"))
									&& (!sRepStatus.equalsIgnoreCase("6.2"))
									&& (!sRepStatus.equalsIgnoreCase("6.1"))
									&& (!sRepStatus.equalsIgnoreCase("5.1")))
							{
								allTasksComplete = false;
								warnings = true;
							}
						}
					}
					else
					{
						// When there is a manual task which is rejected or waiting for correction,
						// the obligation is Waiting For Correction.
						if ((obligTask.getTaskStatus() == 4)
								|| (obligTask.getTaskStatus() == 8))
						{
							// For manual tasks, statuses 4 and 8 raise the same flag, while for
							// automatic tasks they are split into autoTasksFailed and
							// autoTasksAwaitingCorrection.
							manualTasksRejected = true;
						}
					}
				}

				// Calculate the new overall status of the obligation.

				// Completed has the highest priority.
				if (allTasksComplete)
				{
					// Checked first, so when every task is in status 2 or 3 and no report blocks
					// completion, all the other flags are ignored.
					obligStatus = 1;
				}

				// When all the tasks are pending and all start dates are greater than the
				// current date, then the obligation is Not Started.
				else if (allStartDatesFuture && allTasksPending)
				{
					// Both conditions are needed: a task in status 1 whose start has already
					// passed gives status 2 instead.
					obligStatus = 3;
				}

				else
				{
					// Default is Started if it does not fall into any of the above cases.
					obligStatus = 2;

					// When there is an immediate task to be done, it overrides the existing
					// status with On Admin Hold.
					if (tasksPending)
					{
						// The checks that follow are not exclusive; each later one overwrites the
						// earlier, so the priority is 7 over 6 over 5 over 4 over 2. Example: a
						// pending immediate manual task together with a failed automatic task ends
						// at 7.
						obligStatus = 4;
					}

					if (warnings)
					{
						obligStatus = 5;
					}

					// When a manual task is rejected or an automatic task awaits correction, the
					// overall obligation status is changed to Waiting For Correction.
					if (manualTasksRejected || autoTasksAwaitingCorrection)
					{
						obligStatus = 6;
					}

					// When an automatic task is failed, then the obligation is set to Failed.
					if (autoTasksFailed)
					{
						obligStatus = 7;
					}
				}

				if (obligStatus <= 0)
				{
					continue;
				}

				// The progress is compared and stored as one string, with the shared-task digits
				// first.
				String obligationProgress = obSharedTaskProgress.toString() + obTaskProgress.toString();
				Integer currentObligationStatus = obligationStatusMap.get(obligId);
				String currentObligationProgress = obligationProgressMap.get(obligId);

				// The update is skipped only when both status and progress equal the stored
				// values; an obligation missing from the stored maps, or with null stored
				// progress, is always written.
				if ((currentObligationStatus != null) && (currentObligationStatus.intValue() == obligStatus)
						&& (currentObligationProgress != null) && currentObligationProgress.equals(obligationProgress))
				{
					continue;
				}

				// Status 1 goes to psUpdComplete, whose SQL sets ACTUAL_DEL_DT with the database
				// date function; every other status uses psUpd.
				if (obligStatus == 1)
				{
					updSchedOblig(tid, obligStatus, wfUserId, scheduleId, obligId, obligationProgress,
							psUpdComplete);
				}
				else
				{
					updSchedOblig(tid, obligStatus, wfUserId, scheduleId, obligId, obligationProgress, psUpd);
				}
			}

			// Update the taskObligationId mapping of the Shared Output tasks.
			psTask.executeBatch();
			// Task mappings are executed before the obligation batches, and each statement is
			// closed and nulled right after its batch runs.
			psTask.close();
			psTask = null;

			// Execute the batch for those obligations which are not updated to completed status.
			psUpd.executeBatch();
			psUpd.close();
			psUpd = null;

			// Execute the batch for those obligations which are updated to completed status.
			psUpdComplete.executeBatch();
			psUpdComplete.close();
			psUpdComplete = null;

			// Update the status for Packaged document if any exist.
			if (packageTaskFound)
			{
				// Runs only after the obligation batches have executed, and it reads task statuses
				// again through its own queries.
				updatePackagedDocumentStatus(tid, wfUserId, scheduleId);
			}
		}
		catch (Exception e)
		{
			// Any failure, including SQL errors, a non-numeric REF_ID and exceptions from the
			// helpers, is logged and rethrown as VermilionFatalException with code 10 and the
			// original exception as cause.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in " + RuntimeInfoUtils.getCurrentExecInfoStr()
					+ e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception in "
					+ RuntimeInfoUtils.getCurrentExecInfoStr() + ". ERROR: " + e.getMessage(),
					10, e);
		}
		finally
		{
			// Handles already closed in the try were nulled there, so only statements and result
			// sets left open by a failure remain.
			close(rsOblig);
			close(psOblig);
			close(rsSchedOblig);
			close(psSchedOblig);
			close(rsRepStat);
			close(psRepStat);
			close(psUpd);
			close(psUpdComplete);
			close(psTask);
		}
	}


	/**
	 * Updates the status of packaged document in the Schedule.
	 * 
	 * @param tid
	 *            unique identifier of the tenant.
	 * @param userId
	 *            unique identifier of the user.
	 * @param scheduleId
	 *            unique identifier of the schedule.
	 * @throws VermilionNonFatalException .
	 * @throws VermilionFatalException .
	 */
	private void updatePackagedDocumentStatus(int tid, int userId, int scheduleId) throws VermilionNonFatalException,
			VermilionFatalException
	{
		// First get the packaged document based on the specified schedule.
		StringBuilder sb = new StringBuilder("");
		// CSOFF: Indentation
		sb.append("SELECT PD.PACKAGE_DEFINITION_ID, ");
		sb.append("       PD.OBLIGATION_OUTPUT_ID, ");
		sb.append("       PD.SCHEDULE_ID, ");
		sb.append("       PD.TASK_ID, ");
		sb.append("       PD.PACKAGE_DOC_STATUS_CD ");
		sb.append("FROM   TBL_WF_PACKAGED_DOCUMENT PD ");
		sb.append("WHERE  PD.TID = ? ");
		sb.append("AND    PD.SCHEDULE_ID = ? ");
		// This query lists every packaged document of the schedule together with its current
		// status.
		String sQryPackagedDoc = sb.toString();

		// Now find task for each obligation.
		sb = new StringBuilder("");
		// Only task types 4 and 5 are read, each row paired with the OBLIGATION_OUTPUT_ID of its
		// obligation-task link, so one task can count toward several outputs.
		sb.append("SELECT OT.OBLIGATION_OUTPUT_ID, T.STATUS_CD ");
		sb.append("FROM   TBL_WF_TASKS T, TBL_WF_OBLIGATION_TASK OT ");
		sb.append("WHERE  T.TID = ? ");
		sb.append("AND    OT.TID = ? ");
		sb.append("AND    T.SCHEDULE_ID = ? ");
		sb.append("AND    T.TASK_TYPE_CD IN ('4', '5') ");
		sb.append("AND    OT.TASK_ID = T.TASK_ID ");
		String sQryDocTask = sb.toString();

		// Update the status for packaged document in the schedule.
		sb = new StringBuilder("");
		sb.append("UPDATE TBL_WF_PACKAGED_DOCUMENT ");
		sb.append("SET    PACKAGE_DOC_STATUS_CD = ?, ");
		sb.append("       MODIFIEDBY_ID = ?, ");
		sb.append("       UPT_DT = " + getSQLFuncSysDate() + " ");
		sb.append("WHERE  TID = ? ");
		sb.append("AND    PACKAGE_DEFINITION_ID = ? ");
		sb.append("AND    OBLIGATION_OUTPUT_ID = ? ");
		sb.append("AND    SCHEDULE_ID = ? ");
		// TID plus all four key columns pick out the single packaged document row to change.
		sb.append("AND    TASK_ID = ? ");
		String sUpdStatus = sb.toString();

		// CSON: Indentation
		LoggableStatement psPackagedDoc = null;
		ResultSet rsPackagedDoc = null;
		LoggableStatement psDocTask = null;
		ResultSet rsDocTask = null;
		LoggableStatement psUpdStatus = null;


		try
		{
			// All three statements are prepared before anything runs; any failure jumps to the
			// catch, and the finally block closes whatever was opened.
			psPackagedDoc = new LoggableStatement(tid, dbCon, sQryPackagedDoc);
			psDocTask = new LoggableStatement(tid, dbCon, sQryDocTask);
			psUpdStatus = new LoggableStatement(tid, dbCon, sUpdStatus);
			int iCounter;
			iCounter = 1;

			// First get task status for this current schedule.
			psDocTask.setInt(iCounter++, tid);
			psDocTask.setInt(iCounter++, tid);
			psDocTask.setInt(iCounter++, scheduleId);
			// Task statuses are read first, so every packaged document can be judged against the
			// finished map.
			rsDocTask = psDocTask.executeQuery();

			int obligationOutputId;
			int taskStatus;
			Boolean allComplete;
			Map<Integer, Boolean> outputAllCompleteMap = new HashMap<Integer, Boolean>();

			while (rsDocTask.next())
			{
				obligationOutputId = rsDocTask.getInt("OBLIGATION_OUTPUT_ID");
				taskStatus = rsDocTask.getInt("STATUS_CD");

				// Ignore Cancelled Task.
				if (taskStatus == 5)
				{
					continue;
				}

				// Example: an output whose tasks come back with statuses 2, 3 and 1 maps to true,
				// stays true, then turns false.
				allComplete = outputAllCompleteMap.get(obligationOutputId);
				if (allComplete == null)
				{
					allComplete = true;
					outputAllCompleteMap.put(obligationOutputId, true);
				}

				// Once an output's entry is false, this guard keeps it false for all later rows.
				if (allComplete)
				{
					// Neither completed nor skipped.
					if ((taskStatus != 2) && (taskStatus != 3))
					{
						outputAllCompleteMap.put(obligationOutputId, false);
					}
				}
			}

			iCounter = 1;

			// Obtain all packaged documents defined for this schedule.
			psPackagedDoc.setInt(iCounter++, tid);
			psPackagedDoc.setInt(iCounter++, scheduleId);
			rsPackagedDoc = psPackagedDoc.executeQuery();
			int newStatus;
			int pkgDefnId;
			int taskId;
			int currStatus;
			boolean allTasksComplete;

			while (rsPackagedDoc.next())
			{
				pkgDefnId = rsPackagedDoc.getInt("PACKAGE_DEFINITION_ID");
				taskId = rsPackagedDoc.getInt("TASK_ID");
				obligationOutputId = rsPackagedDoc.getInt("OBLIGATION_OUTPUT_ID");
				currStatus = rsPackagedDoc.getInt("PACKAGE_DOC_STATUS_CD");
				allTasksComplete = true;

				// Get the allTasksComplete flag based on the obligationOutputId.
				allComplete = outputAllCompleteMap.get(obligationOutputId);

				// An output with no task of type 4 or 5 outside status 5 never enters the map, and
				// it is then treated as all complete.
				if (allComplete == null)
				{
					allTasksComplete = true;
				}
				else
				{
					allTasksComplete = allComplete.booleanValue();
				}

				// Starting from the current status means any case not matched below leaves the
				// document unchanged and writes nothing.
				newStatus = currStatus;

				// Check the new status for packaged document based on obligation output.
				if (allTasksComplete)
				{
					// Completed or Skipped.
					if (currStatus == 1)
					{
						// When all tasks are complete, 1 becomes 2 and 4 becomes 5; every other
						// current status stays as it is.
						newStatus = 2;
					}
					else if (currStatus == 4)
					{
						// Rejected and Completed documents.
						newStatus = 5;
					}
				}
				else // One of the task is either pending, on hold, rejected etc.
				{
					// Ready to delivered or rejected.
					if (currStatus == 2)
					{
						// When some task is not complete, 2 falls back to 1, 1 stays 1, and every
						// other status becomes or stays 4. Example: a document in status 5 that
						// gains a pending task moves to 4.
						newStatus = 1;
					}
					else if (currStatus != 1)
					{
						newStatus = 4;
					}
				}

				// When there is a change in the status of this packaged document, we store it
				// in the database. Otherwise ignore it.
				if (newStatus != currStatus)
				{
					// The bind order follows the SET list and then the WHERE list: status, user,
					// TID, package definition, output, schedule, task.
					iCounter = 1;
					psUpdStatus.setInt(iCounter++, newStatus);
					psUpdStatus.setInt(iCounter++, userId);
					psUpdStatus.setInt(iCounter++, tid);
					psUpdStatus.setInt(iCounter++, pkgDefnId);
					psUpdStatus.setInt(iCounter++, obligationOutputId);
					psUpdStatus.setInt(iCounter++, scheduleId);
					psUpdStatus.setInt(iCounter++, taskId);
					// Rows are only queued here; nothing reaches the database until executeBatch
					// runs after the loop.
					psUpdStatus.addBatch();
				}
			}

			// Persist all the updates done for updating the status of packaged document.
			psUpdStatus.executeBatch();
		}
		catch (Exception e)
		{
			// Failures are wrapped the same way as in updateScheduleObligationStatus, with code 10
			// and the original as cause.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in " + RuntimeInfoUtils.getCurrentExecInfoStr()
					+ e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception in "
					+ RuntimeInfoUtils.getCurrentExecInfoStr() + ". ERROR: " + e.getMessage(),
					10, e);
		}
		finally
		{
			close(rsDocTask);
			close(psDocTask);
			close(rsPackagedDoc);
			close(psPackagedDoc);
			close(psUpdStatus);
		}
	}


	/**
	 * @param tid
	 *            the id of the tenant.
	 * @param obligStatus
	 *            the new obligation status
	 * @param userId
	 *            the id of the WFENGINE user
	 * @param scheduleId
	 *            current schedule id
	 * @param obligId
	 *            obligation id whose status to be changed
	 * @param obTaskProgress
	 *            all task statuses of an obligation
	 * @param psUpd
	 *            Oracle/SQL Server PreparedStatement to update obligation status
	 * @throws SQLException
	 *             thrown for handling exceptions from the db while updating status of schedule obligation
	 */
	private void updSchedOblig(int tid, int obligStatus, int userId, int scheduleId, int obligId, String obTaskProgress,
			LoggableStatement psUpd) throws SQLException, VermilionNonFatalException, VermilionFatalException
	{
		// The caller only ever passes statuses 1 to 7, so every call queues a row.
		if (obligStatus > 0)
		{
			// Binds the status, the user and the current date text from VRMUtility.getCurrentDate.
			// Status 1 then receives the same text again and other statuses receive SQL null,
			// followed by progress, TID, schedule and obligation.
			int iCounter = 1;
			psUpd.setInt(iCounter++, obligStatus);
			psUpd.setInt(iCounter++, userId);
			String sDate = VRMUtility.getCurrentDate();
			psUpd.setString(iCounter++, sDate);

			// Completed obligations also get the actual delivery date.
			if (obligStatus == 1)
			{
				psUpd.setString(iCounter++, sDate);
			}
			else
			{
				psUpd.setDate(iCounter++, null);
			}

			// The progress is passed as a character stream with its length. It is never null here,
			// because the caller always builds it by concatenating two builders.
			psUpd.setCharacterStream(iCounter++, new StringReader(obTaskProgress), obTaskProgress.length());
			psUpd.setInt(iCounter++, tid);
			psUpd.setInt(iCounter++, scheduleId);
			psUpd.setInt(iCounter++, obligId);
			// Only queued; the caller executes the psUpd and psUpdComplete batches after every
			// obligation has been processed.
			psUpd.addBatch();
		}
	}


	/**
	 * Update taskObligationId mapping of the Shared Output tasks.
	 * 
	 * @param tid
	 *            the id of the tenant.
	 * @param taskId
	 *            taskId to be updated.
	 * @param obligationId
	 *            obligation id of the Shared Output.
	 * @param psTask
	 *            Oracle/SQL Server PreparedStatement for adding a task for obligation
	 * @throws VermilionFatalException
	 *             thrown for fatal exception handling
	 */
	private void updateTaskObligation(int tid, int taskId, int obligationId, LoggableStatement psTask)
			throws VermilionFatalException
	{
		try
		{
			int iCnt = 1;
			// An obligationId of 0 is written for tasks shared by several obligations, replacing
			// any single mapping stored before.
			psTask.setInt(iCnt++, obligationId);
			psTask.setInt(iCnt++, tid);
			// The last bind does not advance the counter because no placeholder follows.
			psTask.setInt(iCnt, taskId);
			psTask.addBatch();
		}
		catch (Exception exception)
		{
			String errText = VRMUtility.getTenancyPrefix(tid)
					+ "Exception in: updateTaskObligation() method of WFScheduleObligationStatusCheckerDAO. Error: "
					+ exception.getMessage();
			// The exception is logged with its stack trace before being rethrown as a fatal error
			// with code 10, which also ends the caller's run through its catch.
			logManager.error(errText, exception);
			throw new VermilionFatalException(errText, 10);
		}
	}
}
