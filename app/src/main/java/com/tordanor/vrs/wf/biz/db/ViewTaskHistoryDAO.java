/*
 * Reads the event history of one workflow task for a tenant from TBL_WF_TASK_HISTORY.
 * findByCriteria uses only the task id from the criteria object and maps each row to a new
 * ViewTaskHistoryData. The rows are collected in a ViewCompListData, newest event first, with the
 * event details text breaking ties. No rows is reported as a VermilionNonFatalException and any
 * SQLException as a VermilionFatalException. The statement and result set are closed as soon as
 * the rows are read, and the finally block closes whatever an early exit leaves open.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.ViewTaskHistoryData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewTaskHistoryDAO extends AbstractRelationalDAO
{
	private static Log logManager = LogFactory.getLog(ViewTaskHistoryDAO.class);

	public ViewTaskHistoryDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * @param tid
	 * @param taskHistory
	 * @return ViewCompListData
	 */
	public ViewCompListData findByCriteria(int tid,
			ViewTaskHistoryData taskHistory)
			throws VermilionNonFatalException, VermilionFatalException
	{
		logManager.debug("Entering method findByCriteria().");
		// Prepared Statement variable
		LoggableStatement psViewTaskHistory = null;

		// Result Set variable to get the history rows of the task
		ResultSet rsViewTaskHistory = null;

		// Used to check whether record is found or not.
		boolean bRecordFoundFlag = false;

		// Create a list-data object to be used to fetch the Task history
		ViewCompListData viewTaskHistoryLD = new ViewCompListData();

		// Get the Task Criteria passed
		int iTaskID = taskHistory.getTaskID();

		try
		{
				StringBuilder strQueryTaskHistory = new StringBuilder();
				strQueryTaskHistory.append(" SELECT TASK_ID, ACTION_TYPE_NM, ");
				// The event date is wrapped in the inherited format expression and aliased back to
				// EVENT_DATE_DT, so the loop reads it by that column name as a string.
				strQueryTaskHistory.append(getSQLFuncFormatString("EVENT_DATE_DT"));
				strQueryTaskHistory.append(" AS EVENT_DATE_DT ");
				strQueryTaskHistory.append(" , EVENT_DETAILS_NM, NOTES_TX, TASK_REASON_CD ");
				strQueryTaskHistory.append(" FROM TBL_WF_TASK_HISTORY  ");
				strQueryTaskHistory.append(" WHERE TID  = ? ");
				strQueryTaskHistory.append(" AND   TASK_ID = ? ");
				// Rows with the same event time are ordered by their event details text. For
				// example, two events logged in the same instant come back alphabetically by
				// details.
				strQueryTaskHistory.append(" ORDER BY EVENT_DATE_DT DESC, EVENT_DETAILS_NM ");

            psViewTaskHistory = new LoggableStatement(tid, dbCon, strQueryTaskHistory.toString());

				int iCounter = 1;
				psViewTaskHistory.setInt(iCounter++, tid);				
				psViewTaskHistory.setInt(iCounter++, iTaskID);

				rsViewTaskHistory = psViewTaskHistory.executeQuery();

				while (rsViewTaskHistory.next())
				{

					// A fresh data object per row keeps the list entries independent of each
					// other.
					ViewTaskHistoryData taskHistoryData = new ViewTaskHistoryData();

					int taskHistoryID = rsViewTaskHistory.getInt("TASK_ID");
					taskHistoryData.setTaskID(taskHistoryID);
					// Date, action type and event details pass through emptyStringToNull, while
					// notes and reason code are stored exactly as getString returns them.
					taskHistoryData.setDateTime(emptyStringToNull(rsViewTaskHistory
							.getString("EVENT_DATE_DT")));
					taskHistoryData.setActionType(emptyStringToNull(rsViewTaskHistory
							.getString("ACTION_TYPE_NM")));
					taskHistoryData.setEventDetails(emptyStringToNull(rsViewTaskHistory
							.getString("EVENT_DETAILS_NM")));
					taskHistoryData.setNotes(rsViewTaskHistory
							.getString("NOTES_TX"));
					taskHistoryData.setReasonCode(rsViewTaskHistory
							.getString("TASK_REASON_CD"));

					viewTaskHistoryLD.add(taskHistoryData);
					bRecordFoundFlag = true;
				}

				strQueryTaskHistory = null;

				// Closing here and nulling the references makes the finally block skip them on the
				// normal path. The finally block then closes only what is left open when an
				// SQLException interrupts the loop.
				if (rsViewTaskHistory != null)
				{
					rsViewTaskHistory.close();
					rsViewTaskHistory = null;
				}
				if (psViewTaskHistory != null)
				{
					psViewTaskHistory.close();
					psViewTaskHistory = null;
				}

			// A task with no history rows, including an unknown task id, ends with code 8504
			// rather than an empty list.
			if (!bRecordFoundFlag)
			{
				logManager.info(VRMUtility.getTenancyPrefix(tid)
						+ "VermilionNonFatalException in:OracleViewTaskHistoryTableDAO"
						+ " findByCriteria()" + "No Record Found  ");

				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
						+ "Error while getting record ." + " No record found",
						8504);
			}

			return viewTaskHistoryLD;
		} catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid)
					+ "SQLException in: findByCriteria() method of ViewTaskHistoryDAO. "
					+ "ERROR: " + e.getMessage() + "; STATE: "
					+ e.getSQLState() + "; CODE: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in findByCriteria() method of "
					+ "ViewTaskHistoryDAO. " + "ERROR: " + e.getMessage()
					+ "; STATE: " + e.getSQLState() + "; CODE: "
					+ e.getErrorCode(), 10);
		} finally
		{
			// Each resource is closed in its own try. A failure closing the result set is logged
			// and does not stop the statement from being closed.
			if (rsViewTaskHistory != null)
			{
				try
				{
					rsViewTaskHistory.close();
					rsViewTaskHistory = null;
				} catch (SQLException sqle)
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid)
							+ "SQLException closing a ResultSet in findByCriteria().");
				}
			}

			if (psViewTaskHistory != null)
			{
				try
				{
					psViewTaskHistory.close();
					psViewTaskHistory = null;
				} catch (SQLException sqle)
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid)
							+ "SQLException closing a PreparedStatement in findByCriteria().");
				}
			}
			logManager.debug("Exiting method findByCriteria().");
		}
	}
}
