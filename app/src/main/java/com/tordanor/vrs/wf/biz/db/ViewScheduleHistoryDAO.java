/*
 * Reads the status-change history of one workflow schedule for a tenant. findByCriteria takes only
 * the schedule id from the criteria object. It joins the history rows to TBL_USER to get the name
 * of the user behind each change, and returns one new ViewScheduleStatusHistoryData per row inside
 * a ViewCompListData, newest change first. A schedule with no rows is reported as a
 * VermilionNonFatalException rather than an empty list, and SQL failures become a
 * VermilionFatalException. The statement and result set are closed on every path.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.ViewScheduleStatusHistoryData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is created to view the schedule status History data
 * 
 */

public class ViewScheduleHistoryDAO extends AbstractRelationalDAO
{
	private static Log logManager = LogFactory.getLog(ViewScheduleHistoryDAO.class);

	/**
	 * The connection is handed to AbstractRelationalDAO and used through dbCon. This class creates
	 * and closes only its own statements on it and never closes the connection.
	 */
	public ViewScheduleHistoryDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * @param tid
	 * @param scheduleHistory
	 * @return ViewCompListData
	 */
	public ViewCompListData findByCriteria(int tid,
			ViewScheduleStatusHistoryData scheduleHistory)
			throws VermilionNonFatalException, VermilionFatalException
	{

		LoggableStatement psViewScheduleHistory = null;
		ResultSet rsViewScheduleHistory = null;
		boolean bRecordFoundFlag = false;

		ViewCompListData viewScheduleHistoryLD = new ViewCompListData();

		// Only the schedule id is read from the criteria. The same variable is later reassigned to
		// each row's new object, so the caller's instance is not modified.
		int iScheduleID = scheduleHistory.getScheduleID();

		try
		{
			StringBuilder sbSQL = new StringBuilder();

			sbSQL.append("SELECT TWSSH.SCHEDULE_ID,");
			sbSQL.append("TU.USER_NM, ");
			// The date column is wrapped in the inherited format expression and aliased back to
			// STATUS_CHANGE_DATE_DT, so the row loop can read it by that name with getString.
			sbSQL.append(getSQLFuncFormatString("TWSSH.STATUS_CHANGE_DATE_DT"));
			sbSQL.append(" AS STATUS_CHANGE_DATE_DT ");
			sbSQL.append(",TWSSH.SCHEDULE_STATUS_CD  FROM ");
			sbSQL.append("TBL_WF_SCHEDULE_STATUS_HISTORY TWSSH,");

			// The join to TBL_USER is an inner join, so a history row whose USER_ID has no
			// matching user is left out of the result entirely.
			sbSQL.append("TBL_USER TU WHERE TWSSH.TID = ? ");
			sbSQL.append("AND TWSSH.USER_ID = TU.USER_ID ");
			sbSQL.append("AND TWSSH.SCHEDULE_ID = ? ");
			sbSQL.append("ORDER BY TWSSH.STATUS_CHANGE_DATE_DT DESC ");

			logManager.info(VRMUtility.getTenancyPrefix(tid)
					+ "Schedule Status History ::" + sbSQL.toString());

            psViewScheduleHistory = new LoggableStatement(tid, dbCon, sbSQL.toString());
			int iCounter = 1;

			// Values are bound in placeholder order, tenant id first and then schedule id;
			// iCounter keeps that order intact if placeholders are inserted later.
			psViewScheduleHistory.setInt(iCounter++, tid);
			psViewScheduleHistory.setInt(iCounter++, iScheduleID);

			rsViewScheduleHistory = psViewScheduleHistory.executeQuery();

			while (rsViewScheduleHistory.next())
			{
				scheduleHistory = new ViewScheduleStatusHistoryData();
				int scheduleHistoryID = rsViewScheduleHistory
						.getInt("SCHEDULE_ID");
				scheduleHistory.setScheduleID(scheduleHistoryID);

				scheduleHistory.setDate(emptyStringToNull(rsViewScheduleHistory
						.getString("STATUS_CHANGE_DATE_DT")));
				scheduleHistory.setStatus(emptyStringToNull(rsViewScheduleHistory
						.getString("SCHEDULE_STATUS_CD")));
				scheduleHistory.setUserName(emptyStringToNull(rsViewScheduleHistory
						.getString("USER_NM")));
				viewScheduleHistoryLD.add(scheduleHistory);
				scheduleHistory = null;
				bRecordFoundFlag = true;

			}
			sbSQL = null;

			// A schedule with no history rows, including an unknown id, ends here with code 8504
			// instead of an empty list. Callers must catch the non-fatal exception to handle that
			// case.
			if (!bRecordFoundFlag)
			{
				logManager.info(VRMUtility.getTenancyPrefix(tid)
						+ "VermilionNonFatalException in "
						+ "ViewScheduleHistoryDAO.findByCriteria() -- "
						+ "No Records Found.");
				throw new VermilionNonFatalException(
						VRMUtility.getTenancyPrefix(tid)
								+ "Error while getting record. No record found. ", 8504);
			}
			return viewScheduleHistoryLD;
		} catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid)
					+ "SQLException in: findByCriteria() method "
					+ "of ViewScheduleHistoryDAO. " + "ERROR: " + e.getMessage()
					+ "; STATE: " + e.getSQLState() + "; CODE: "
					+ e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in findByCriteria() method "
					+ "of ViewScheduleHistoryDAO. " + "ERROR: " + e.getMessage()
					+ "; STATE: " + e.getSQLState() + "; CODE: "
					+ e.getErrorCode(), 10);
		} finally
		{
			// This runs on success, on the no-records exception and on SQL failure. A failure
			// while closing is only logged, so it cannot replace the result or the exception
			// already being thrown.
			try
			{
				if (rsViewScheduleHistory != null)
				{
					rsViewScheduleHistory.close();
					rsViewScheduleHistory = null;
				}

				if (psViewScheduleHistory != null)
				{
					psViewScheduleHistory.close();
					psViewScheduleHistory = null;
				}
			} catch (SQLException se)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid)
						+ "[ViewScheduleHistoryDAO-findByCriteria] Error closing a SQL object. ");
			}
		}
	}
}
