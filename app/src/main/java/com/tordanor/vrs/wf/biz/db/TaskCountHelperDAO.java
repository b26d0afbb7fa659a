/*
 * Supplies two protected counting queries on TBL_WF_TASKS for subclasses such as TaskCountDAO,
 * each filtered by tenant and schedule. Each method prepares its own LoggableStatement on the
 * inherited connection, reads a single COUNT value and closes the result set and statement in
 * finally. Any SQLException reaches the caller unchanged. The filters overlap: tasks with status 2
 * or 3 are in both counts, and status 5 is in neither.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is an abstract class used to calculate the total and completed tasks
 * for a schedule. This generic class does not use any business data objects.
 * 
 */
public abstract class TaskCountHelperDAO extends AbstractRelationalDAO
{
	private static Log logManager = LogFactory.getLog(TaskCountHelperDAO.class);

	public TaskCountHelperDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * This method counts the tasks of the specified schedule whose status code
	 * is 2 or 3.
	 * 
	 * @param tid
	 * @param scheduleId
	 * @return the number of completed tasks
	 * @throws SQLException
	 */
	protected int getCompletedTasksCount(int tid, int scheduleId) throws SQLException
	{

		String methodName = "getCompletedTasksCount()";

		logManager.debug("Entering method " + methodName + ".");

		final String completedTasksSQL = "SELECT COUNT(TASK_ID) AS COMPLETED_TASKS FROM TBL_WF_TASKS WHERE TID = ? AND SCHEDULE_ID = ? "
				+ "AND (STATUS_CD = ? OR STATUS_CD = ?)";

		int completedTasks = 0;

		LoggableStatement tasksCompletedLogStmt = null;
		ResultSet rsTasksCompleted = null;

		try
		{
			int iCounter = 1;
			tasksCompletedLogStmt = new LoggableStatement(tid, dbCon, completedTasksSQL);
			tasksCompletedLogStmt.setInt(iCounter++, tid);
			tasksCompletedLogStmt.setInt(iCounter++, scheduleId);

			// Status values 2 and 3 fill the two placeholders of the OR condition, after tenant
			// and schedule.
			tasksCompletedLogStmt.setInt(iCounter++, 2);

			tasksCompletedLogStmt.setInt(iCounter++, 3);

			rsTasksCompleted = tasksCompletedLogStmt.executeQuery();

			// COUNT yields exactly one row, so the loop runs once, and completedTasks keeps 0 only
			// if no row comes back.
			while (rsTasksCompleted.next())
			{
				completedTasks = rsTasksCompleted.getInt("COMPLETED_TASKS");
			}

		}
		catch (SQLException sqle)
		{
			// Rethrowing unchanged lets the finally block close resources while the caller decides
			// how to report the failure.
			throw sqle;

		}
		finally
		{
			if (rsTasksCompleted != null)
			{
				try
				{
					rsTasksCompleted.close();
					rsTasksCompleted = null;
				}
				catch (SQLException sqle)
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "SQLException closing a ResultSet in " + methodName
							+ ".");
				}
			}

			// Each close has its own try, so a failure closing the result set still lets the
			// statement be closed; close failures are logged as warnings and never thrown.
			if (tasksCompletedLogStmt != null)
			{
				try
				{
					tasksCompletedLogStmt.close();
					tasksCompletedLogStmt = null;
				}
				catch (SQLException sqle)
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "SQLException closing a LoggableStatement in " + methodName
							+ ".");

				}
			}
		}

		logManager.debug("Exiting method " + methodName + ".");

		return completedTasks;

	}

	/**
	 * This method counts the tasks of the specified schedule, leaving out
	 * those with status code 5.
	 * 
	 * @param tid
	 * @param scheduleId
	 * @return the total number of tasks
	 * @throws SQLException
	 */
	protected int getTotalTasksCount(int tid, int scheduleId) throws SQLException
	{
		String methodName = "getTotalTasksCount()";

		logManager.debug("Entering method " + methodName + ".");

		final String totalTasksSQL = "SELECT COUNT(TASK_ID) AS TOTAL_TASKS FROM TBL_WF_TASKS WHERE "
				+ "TID = ? AND SCHEDULE_ID = ? AND STATUS_CD != ?";

		int totalTasks = 0;

		LoggableStatement totalTasksLogStmt = null;
		ResultSet rsTotalTasks = null;

		try
		{
			int iCounter = 1;
			totalTasksLogStmt = new LoggableStatement(tid, dbCon, totalTasksSQL);
			totalTasksLogStmt.setInt(iCounter++, tid);
			totalTasksLogStmt.setInt(iCounter++, scheduleId);

			// Rows with STATUS_CD 5 are excluded, and a NULL STATUS_CD also fails the != test in
			// SQL, so such rows are not counted either.
			totalTasksLogStmt.setInt(iCounter++, 5);

			rsTotalTasks = totalTasksLogStmt.executeQuery();

			// This is the same single-row COUNT read as in getCompletedTasksCount, with 0 kept if
			// no row comes back.
			while (rsTotalTasks.next())
			{
				totalTasks = rsTotalTasks.getInt("TOTAL_TASKS");
			}

		}
		catch (SQLException sqle)
		{
			throw sqle;

		}
		finally
		{
			if (rsTotalTasks != null)
			{
				try
				{
					rsTotalTasks.close();
					rsTotalTasks = null;
				}
				catch (SQLException sqle)
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "SQLException closing a ResultSet in " + methodName
							+ ".");
				}
			}

			if (totalTasksLogStmt != null)
			{
				try
				{
					totalTasksLogStmt.close();
					totalTasksLogStmt = null;
				}
				catch (SQLException sqle)
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "SQLException closing a LoggableStatement in " + methodName
							+ ".");
				}
			}
		}

		logManager.debug("Exiting method " + methodName + ".");

		return totalTasks;

	}

}
