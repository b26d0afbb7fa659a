/*
 * Reads and updates rows of TBL_WF_SCHEDULE_OBLIGATION and reads the delivery text of an
 * obligation. Every method runs on the connection held by the AbstractRelationalDAO superclass and
 * limits each query to the tenant id tid. findByPrimaryKey lists the obligations of a schedule.
 * store copies a task's report instance id onto every schedule obligation linked to that task, and
 * getObligationDeliveryOptions returns one obligation's delivery properties. Each call opens its
 * own LoggableStatement and ResultSet and closes them in finally, so calls share no statement
 * state; SQL failures are logged with the tenant prefix and rethrown, fatal unless the method
 * singles out an error code.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.wf.biz.data.ScheduleData;
import com.tordanor.vrs.wf.biz.data.ScheduleObligationData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScheduleObligationTableDAO extends AbstractRelationalDAO
{

	private static Log logManager = LogFactory
			.getLog(ScheduleObligationTableDAO.class);

	public ScheduleObligationTableDAO(Connection dbCon)
			throws VermilionFatalException
	{
		super(dbCon); 
	}

	/**
	 * Returns every obligation row of the schedule in _schedInfo for tenant tid, in the order the
	 * database yields them. No matching rows give an empty list, not an exception. Only the
	 * schedule id from _schedInfo is used in the query.
	 */
	public List<ScheduleObligationData> findByPrimaryKey(int tid,
			ScheduleData _schedInfo) throws VermilionNonFatalException,
			VermilionFatalException 

	{
		int iSchedId = _schedInfo.getScheduleID();
		int iUserId = _schedInfo.getUserId();
		ScheduleObligationData schdOblgData = null;
		ArrayList<ScheduleObligationData> alSchObligs = null;

		LoggableStatement ps = null;
		ResultSet rs = null;

		String sQuery1 = " SELECT SO.SCHEDULE_ID, "
				+ "SO.OBLIGATION_ID, "
				+ "SO.REPORT_INSTANCE_ID, "
				+ "SO.REQUIRED_BY_DT, "
				+ "     SO.OBLIGATION_STATUS_CD "
				+ " FROM TBL_WF_SCHEDULE_OBLIGATION SO WHERE SO.TID = ? AND SO.SCHEDULE_ID = ? ";

		try
		{
			alSchObligs = new ArrayList<ScheduleObligationData>(); 

			ps = new LoggableStatement(tid, dbCon, sQuery1);

			int iCounter = 1;

			// Placeholders are bound in SQL order, tenant first and then schedule id.
			ps.setInt(iCounter++, tid); 
			ps.setInt(iCounter++, iSchedId);
			
			rs = ps.executeQuery();

			while (rs.next())
			{
				schdOblgData = new ScheduleObligationData();
				schdOblgData.setScheduleID(rs.getInt("SCHEDULE_ID"));
				schdOblgData.setObligationID(rs.getInt("OBLIGATION_ID"));
				schdOblgData.setReportInstanceID(rs
						.getInt("REPORT_INSTANCE_ID"));
				schdOblgData.setRequiredByDate(rs.getDate("REQUIRED_BY_DT"));
				schdOblgData.setObligStatusCode(rs
						.getInt("OBLIGATION_STATUS_CD"));

				alSchObligs.add(schdOblgData);

				schdOblgData = null;

			}
			// Returning inside try still runs the finally block below, which closes the result set
			// and statement.
			return alSchObligs;

		}
		 
		catch (SQLException e)
		{
			// Only error code 8504 becomes a VermilionNonFatalException carrying that same code,
			// so callers can handle it apart. Every other SQLException becomes fatal with code 10
			// and keeps the original as its cause.
			if (e.getErrorCode() == 8504)
			{

				logManager.error(VRMUtility.getTenancyPrefix(tid) + 
						"SQLException: No record found in method findByPrimaryKey(). ERROR: "
						+ e.getMessage());

				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + 
						"SQL Error in findByPrimaryKey() method. ERROR: " + e.getMessage()
								+ "; STATE: " + e.getSQLState() + "; CODE: "
								+ e.getErrorCode(),
						8504);
			}

			logManager.error(VRMUtility.getTenancyPrefix(tid) + 
					"Error in findByPrimaryKey(). ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
					"SQLException in findByPrimaryKey() method. ERROR: "
							+ e.getMessage() + "; STATE: " + e.getSQLState()
							+ "; CODE: " + e.getErrorCode(),
					10, e);
		}

		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}

				if (ps != null)
				{
					ps.close();
					ps = null;
				}

			}
			catch (SQLException se)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + 
						"[ScheduleDefnTableDAO-findByCriteria] Error closing a LoggableStatement.");
			}

		}

	}
	 
	/**
	 * For the task in schedData, finds each schedule and obligation pair linked to it through
	 * TBL_WF_OBLIGATION_TASK. It then updates the matching schedule obligation row with the report
	 * instance id, the modifying user id and the current date. A task with no linked obligations
	 * only logs a warning, and nothing is thrown.
	 */
	public void store(int tid, ScheduleObligationData schedData)
			throws VermilionNonFatalException, VermilionFatalException

	{
		LoggableStatement psOblig = null;
		LoggableStatement psUpd = null;
		ResultSet rs = null;
		int iTaskId = schedData.getTaskID();
		int iRepInstId = schedData.getReportInstanceID();
		int iUserId = schedData.getUserId();

		try
		{
			// Get Schedule and Obligation_ID for the given task
			String sQryWfObligTask = "SELECT T.SCHEDULE_ID, OT.OBLIGATION_ID "
					+ "FROM TBL_WF_TASKS T, TBL_WF_OBLIGATION_TASK OT "
					+ "WHERE T.TID = ? AND   OT.TID = ? "
					+ "AND   T.TASK_ID = ? " // schedData.getTaskID()
					+ "AND OT.TASK_ID = T.TASK_ID";

			// Both statements are prepared before the loop, so the single update statement is
			// reused for every row the lookup returns.
			psOblig = new LoggableStatement(tid, dbCon, sQryWfObligTask);
			
			String sUpdSchdOblg = new StringBuilder()
					.append("UPDATE TBL_WF_SCHEDULE_OBLIGATION SET REPORT_INSTANCE_ID = ?, MODIFIEDBY_ID = ?, UPT_DT = ")
					.append(getSQLFuncFormatDate()).append(" ")
					.append("WHERE TID  = ? ")
					.append("AND   SCHEDULE_ID = ? ")
					.append("AND   OBLIGATION_ID = ? ").toString();
			
			psUpd = new LoggableStatement(tid, dbCon, sUpdSchdOblg);
			
			int iObligCount = 0;
			 // The date text is fetched once, so every row updated in one call gets the same
			 // value.
			 String sDate = VRMUtility.getCurrentDate();
			 
 			int iCounter = 1;

			// The tenant id is bound twice because both joined tables are filtered by TID.
			psOblig.setInt(iCounter++,tid);
			psOblig.setInt(iCounter++,tid);
			psOblig.setInt(iCounter++, schedData.getTaskID());

			rs = psOblig.executeQuery();

			while (rs.next())
			{
				iObligCount++;
                int iScheduleId = rs.getInt("SCHEDULE_ID");
				int iObligationId = rs.getInt("OBLIGATION_ID");
				
				// The parameter index restarts at 1 for each row, and all six values are rebound
				// before each executeUpdate. The order is report instance, user, current date
				// text, tenant, schedule, obligation, so the date is bound third, ahead of the
				// three WHERE values.
				int iPSCount = 1;

				psUpd.setInt(iPSCount++, iRepInstId);

				psUpd.setInt(iPSCount++, iUserId);

				psUpd.setString(iPSCount++, sDate); 

				psUpd.setInt(iPSCount++,tid);
				psUpd.setInt(iPSCount++,iScheduleId);
				psUpd.setInt(iPSCount++, iObligationId);
				psUpd.executeUpdate();

			}
			if (iObligCount == 0)
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + 
						"Could not find any associated obligations for the task id = ["
								+ iTaskId + "]");

		}
		 
		catch (SQLException e)
		{

			// A duplicate-value error, as recognised by the inherited isThisSQLError with
			// DAOConstants.SQL_DUP_VAL_ON_INDEX, becomes non-fatal with code 4. Any other SQL
			// error is fatal with code 307 and keeps the cause.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
			{

				logManager.error(VRMUtility.getTenancyPrefix(tid) + 
						"[store] SQLException: Unique constraint violated. ERROR: "
								+ e.getMessage());
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + 
						"[store] SQL ERROR. " + e.getMessage() + "; STATE: "
								+ e.getSQLState() + "; CODE: "
								+ e.getErrorCode(),
						4);

			}

			logManager.error(VRMUtility.getTenancyPrefix(tid) + 
					"[store] SQL ERROR: " + e.toString(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
					"[store] SQL ERROR: " + e.getMessage() + "; STATE: "
							+ e.getSQLState() + "; CODE: " + e.getErrorCode(),
					307, e);

		}
		finally
		{
			// Each resource is closed in its own try, so a failure closing one does not stop the
			// others from closing; close errors are ignored here.
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException se)
				{
				}
			}

			if (psOblig != null)
			{
				try
				{
					psOblig.close();
				}
				catch (SQLException se)
				{
				}
			}

			if (psUpd != null)
			{
				try
				{
					psUpd.close();
				}
				catch (SQLException se)
				{
				}
			}

		}
	}

	/**
	 * Reads the delivery properties of an obligation.
	 * 
	 * @param tid
	 * @param obligationId
	 * @return deliveryOptions, or null when none are set
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public String getObligationDeliveryOptions(int tid, int obligationId)
			throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psViewObligations = null;
		ResultSet rsViewObligations = null;
		StringBuilder sbQuery = null;
		String deliveryOptions = null;

		try
		{
			sbQuery = new StringBuilder();
			sbQuery.append(
					" SELECT DELIVERY_PROPERTIES_TX FROM TBL_WF_OBLIGATION WHERE TID = ? AND OBLIGATION_ID = ?");

			psViewObligations = new LoggableStatement(tid, dbCon,
					sbQuery.toString());
			
			int iCounter = 1;
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, obligationId);

			rsViewObligations = psViewObligations.executeQuery();

			// If several rows match, the value from the last one is kept; with no row,
			// deliveryOptions stays null.
			while (rsViewObligations.next())
			{

				deliveryOptions = emptyStringToNull(rsViewObligations
						.getString("DELIVERY_PROPERTIES_TX"));

			}

		}
		catch (SQLException e)
		{

			logManager
					.error(VRMUtility.getTenancyPrefix(tid) + 
							"SQLException in: getObligationDeliveryOptions() method of ScheduleObligationTableDAO. ERROR: "
									+ e.getMessage() + "; STATE: "
									+ e.getSQLState() + "; CODE: "
									+ e.getErrorCode(), e);
			// Code 10 is used, and the SQLException goes only to the log entry above, not into
			// this exception as its cause.
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid) + 
							"SQL Error while in getObligationDeliveryOptions() method of "
									+ "ScheduleObligationTableDAO. ERROR: "
									+ e.getMessage() + "; STATE: "
									+ e.getSQLState() + "; CODE: "
									+ e.getErrorCode(),
					10);
		}
		finally
		{
			// Close database operations
			if (rsViewObligations != null)
			{
				try
				{
					rsViewObligations.close();
				}
				catch (SQLException se)
				{
					logManager
							.warn(VRMUtility.getTenancyPrefix(tid) + "[getObligationDeliveryOptions] Error closing a SQL object. ");
				}
			}

			if (psViewObligations != null)
			{
				try
				{
					psViewObligations.close();
				}
				catch (SQLException se)
				{
					logManager
							.warn(VRMUtility.getTenancyPrefix(tid) + "[getObligationDeliveryOptions] Error closing a SQL object. ");
				}
			}

		}

		// The return comes after the finally block, so both resources are closed before the value
		// is handed back.
		return deliveryOptions;

	}
}
