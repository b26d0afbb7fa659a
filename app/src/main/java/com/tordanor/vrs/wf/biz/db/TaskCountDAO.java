/*
 * Fills a TaskCompletionData with the completed and total task counts of its schedule by calling
 * the two counting queries inherited from TaskCountHelperDAO. A schedule with no counted tasks is
 * then treated as a non-fatal error. SQLExceptions that those helpers rethrow are logged and
 * turned into VermilionFatalException here.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.wf.biz.data.TaskCompletionData;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Data access class calculates the number of completed tasks for a
 * schedule and the total number of tasks for the schedule.
 * 
 */
public class TaskCountDAO extends TaskCountHelperDAO
{
	private static Log logManager = LogFactory.getLog(TaskCountDAO.class);

	public TaskCountDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * This method calculates the completed and total task counts for the
	 * schedule of the given data. Results are populated in the
	 * TaskCompletionData object.
	 * 
	 * @param tid
	 * @param taskCompletionData
	 * @return TaskCompletionData
	 * @throws VermilionNonFatalException when the schedule has no tasks
	 * @throws VermilionFatalException
	 */
	public TaskCompletionData findByCriteria(int tid, TaskCompletionData taskCompletionData)
			throws VermilionNonFatalException, VermilionFatalException
	{

		String methodName = "findByCriteria()";

		logManager.debug("Entering method " + methodName + ".");

		boolean bRecordFound = true;

		try
		{
			// Both counts are written onto the caller's object before the zero check, so the
			// object passed in holds them even when the exception below is thrown. Example: tasks
			// with status codes 2, 3, 5 and 1 give 2 completed and 3 total.
			int completedTasks = getCompletedTasksCount(tid, taskCompletionData.getScheduleId());

			taskCompletionData.setNoOfTasksCompleted(completedTasks);

			int totalTasks = getTotalTasksCount(tid, taskCompletionData.getScheduleId());

			taskCompletionData.setTotalTasks(totalTasks);

			if (totalTasks == 0)
			{
				logManager
						.info(VRMUtility.getTenancyPrefix(tid) + "Exception in " + methodName + ". Error Message : No tasks found.");

				// This is not a SQLException, so it passes the catch below and reaches the caller
				// with code 8504; the exit debug line is then not logged.
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception in "
						+ methodName + ". Error Message : No Tasks Found ", 8504);
			}

		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in " + methodName
					+ ". Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: "
					+ e.getErrorCode(), e);

			// The fatal exception uses code 10 and does not carry the SQLException as its cause.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in "
					+ methodName + ". Error Message: " + e.getMessage() + ". SQL state: "
					+ e.getSQLState() + ". Error code: " + e.getErrorCode(), 10);

		}

		logManager.debug("Exiting method " + methodName + ".");

		return taskCompletionData;

	}

}
