/*
 * Lists the tasks of a schedule for a tenant as TaskData entries in a ViewCompListData, reading
 * TBL_WF_TASKS through a LoggableStatement on the inherited connection. The SQL gets an optional
 * clause that leaves out one task, and rows with status code 5 are filtered out in Java. An empty
 * result is reported as a non-fatal exception, not as an empty list.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.TaskData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the tasks of a schedule that other tasks may depend on.
 * 
 */
public class TaskDependentsDependencyDAO extends AbstractRelationalDAO
{
	private static Log logManager = LogFactory
			.getLog(TaskDependentsDependencyDAO.class);

	/**
	 * Constructor.
	 * 
	 * @param dbCon
	 * @throws VermilionFatalException
	 */
	public TaskDependentsDependencyDAO(Connection dbCon)
			throws VermilionFatalException
	{
		super(dbCon); 
	}

	/**
	 * Lists the tasks of the schedule of the given task, leaving out the given
	 * task itself and tasks with status code 5.
	 * 
	 * @param tid
	 * @param inputTaskData
	 * @return the matching tasks
	 * @throws VermilionNonFatalException when no task is found
	 * @throws VermilionFatalException
	 */
	public ViewCompListData findByCriteria(int tid, TaskData inputTaskData)
			throws VermilionNonFatalException, VermilionFatalException
	{

		ViewCompListData viewTaskList = new ViewCompListData();
		StringBuilder sbSQL = new StringBuilder();
		LoggableStatement psViewTask = null;
		ResultSet rsViewTask = null;
		int iCounter = 1;
		boolean bRecordFound = false;

		try
		{

			sbSQL.append(" SELECT TASK_ID, TASK_DESCRIPTION_NM,");
			sbSQL.append(" EXPECTED_START_DATE_DT, ");
			sbSQL.append(" EXPECTED_END_DATE_DT, STATUS_CD ");
			sbSQL.append(" FROM TBL_WF_TASKS ");
			sbSQL.append(" WHERE TID = ? ");
			sbSQL.append(" AND SCHEDULE_ID = ?");
			// A comp id of 0 means no task is left out. The clause and its parameter below use the
			// same test, so the placeholder count always matches the values bound.
			if (inputTaskData.getCompId() != 0)
				sbSQL.append(" AND TASK_ID != ?");

			// The full SQL text is logged at info level on every call.
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "SQL --> "
					+ sbSQL.toString());

			psViewTask = new LoggableStatement(tid, dbCon, sbSQL.toString());

			psViewTask.setInt(iCounter++, tid);

			// Schedule id and comp id are read from the caller's object here, before the loop
			// reuses the parameter variable.
			psViewTask.setInt(iCounter++, inputTaskData.getScheduleId());

			if (inputTaskData.getCompId() != 0)
			{
				psViewTask.setInt(iCounter++, inputTaskData.getCompId());
			}
			rsViewTask = psViewTask.executeQuery();

			while (rsViewTask.next())
			{
				// Status 5 rows are fetched but skipped here; STATUS_CD serves only this test and
				// is not copied into the TaskData.
				if (rsViewTask.getInt("STATUS_CD") != 5)
				{
					// Reassigning the parameter makes a fresh TaskData for each row and leaves the
					// caller's object unchanged.
					inputTaskData = new TaskData();
					inputTaskData.setCompId(rsViewTask.getInt("TASK_ID"));
					inputTaskData.setTaskDescription(emptyStringToNull(rsViewTask
							.getString("TASK_DESCRIPTION_NM")));
					inputTaskData.setExpectedStartDate(rsViewTask
							.getDate("EXPECTED_START_DATE_DT"));
					inputTaskData.setExpectedEndDate(rsViewTask
							.getDate("EXPECTED_END_DATE_DT"));
					bRecordFound = true;
					viewTaskList.add(inputTaskData);
				}
			}
			// bRecordFound is set only for kept rows, so a schedule holding only the left-out task
			// and status 5 tasks still throws. Example: task 10 with status 1 and task 11 with
			// status 5, with comp id 10, keep no row and raise code 8504.
			if (!bRecordFound)
			{
				logManager
						.warn(VRMUtility.getTenancyPrefix(tid) + "Exception in findByCriteria() of TaskDependentsDependencyDAO. ERROR: No Records Found.");

				// This is not a SQLException, so it bypasses the catch below and reaches the
				// caller, while finally still closes the resources.
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + 
						"Exception in findByCriteria() of "
								+ "TaskDependentsDependencyDAO. ERROR: No Records Found.",
						8504);
			}
		}
		catch (SQLException e)
		{

			logManager
					.error(VRMUtility.getTenancyPrefix(tid) + 
							"SQLException in: findByCriteria() method of TaskDependentsDependencyDAO."
									+ " ERROR: " + e.getMessage() + "; STATE: "
									+ e.getSQLState() + "; CODE: "
									+ e.getErrorCode(), e);
			// Code 10 is used, and the SQLException appears only in the log entry, not as this
			// exception's cause.
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid) + 
							"SQL Error while in findByCriteria() method of TaskDependentsDependencyDAO."
									+ " ERROR: " + e.getMessage() + "; STATE: "
									+ e.getSQLState() + "; CODE: "
									+ e.getErrorCode(),
					10);
		}
		finally
		{
			// Close database operations
			try
			{

				if (rsViewTask != null)
				{
					rsViewTask.close();
					rsViewTask = null;
				}

				if (psViewTask != null)
				{
					psViewTask.close();
					psViewTask = null;
				}

			}
			catch (SQLException se)
			{
				logManager
						.warn(VRMUtility.getTenancyPrefix(tid) + "[TaskDependentsDependencyDAO-findByCriteria] Error closing a ResultSet or LoggableStatement.");
			}

		}

		return viewTaskList;

	}

}
