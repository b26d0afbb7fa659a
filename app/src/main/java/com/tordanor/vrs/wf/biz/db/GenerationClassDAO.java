/*
 * Looks up the generation class configured for a schedule by joining the schedule to its schedule
 * definition within one tenant. findByCriteria returns the class name, or null when no row
 * matches. In the no-match case it first calls errorLog, which writes a message into
 * TBL_WF_GENERATE_TASK_LOG, the same table GenTaskViewErrDAO reads, so the missing class appears
 * among that schedule's log entries. SQL failures in either method are logged and rethrown as
 * VermilionFatalException: code 307 for the lookup and code 10 for the log insert.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is a data access object used to look up the generation class of a schedule.
 * 
 */
public class GenerationClassDAO extends AbstractRelationalDAO
{

	/** Log manager. */
	private static Log logManager = LogFactory.getLog(GenerationClassDAO.class);

	/**
	 * Constructor of class.
	 *
	 * @param dbCon - Database connection object.
	 * @exception VermilionFatalException  - This is thrown by the superclass constructor.
	 */
	public GenerationClassDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * Helper: Returns generation class for schedule id.
	 *
	 * @param tid - Tenant id.
	 * @param iScheduleId - Schedule id.
	 * @return String generation class name
	 * @throws VermilionNonFatalException - Declared for callers.
	 * @throws VermilionFatalException - This is thrown when SQLException occurs.
	 */

	public String findByCriteria(int tid,int iScheduleId) throws  VermilionNonFatalException,
	VermilionFatalException
	{
		PreparedStatement psFetch = null;
		ResultSet rsFetch = null;
		// Starts as null and is returned unchanged when no row matches.
		String strClass = null;

		try
		{
			int iCounter = 1;
			boolean bRecordFound = false;
			StringBuilder sbSQL = new StringBuilder();

			sbSQL.append(" SELECT GENERATION_CLASS FROM ");
			sbSQL.append(" TBL_WF_SCHEDULE_DEFINITION SD,TBL_WF_SCHEDULE S");
			sbSQL.append(" WHERE SD.TID = ?  ");
			sbSQL.append(" AND   S.TID = ?  ");
			sbSQL.append(" AND   S.SCHEDULE_DEFINITION_ID = ");
			// Both tables are filtered by the same tenant id, so a schedule can only resolve to a
			// definition of its own tenant; this is why tid is bound twice below.
			sbSQL.append(" SD.SCHEDULE_DEFINITION_ID AND S.SCHEDULE_ID = ?");

			logManager.info(VRMUtility.getTenancyPrefix(tid)+"SQL :" + sbSQL.toString());

			psFetch = dbCon.prepareStatement(sbSQL.toString());

			psFetch.setInt(iCounter++, tid);// 1 
			psFetch.setInt(iCounter++, tid);// 2
			psFetch.setInt(iCounter++, iScheduleId);// 3
			


			logManager.info(VRMUtility.getTenancyPrefix(tid)+"check: " + psFetch.toString());
			rsFetch = psFetch.executeQuery();
			logManager.info(VRMUtility.getTenancyPrefix(tid)+"Result set Retrievied");

			// If the join yields several rows, each one overwrites strClass, so the last row read
			// wins.
			while (rsFetch.next())
			{
				strClass = emptyStringToNull(rsFetch.getString("generation_class"));

				bRecordFound = true;
			}

			if (rsFetch != null)
			{
				rsFetch.close();
			}
			if (psFetch != null)
			{
				psFetch.close();
			}

			// The missing-class message is stored, but no exception is thrown here, so the caller
			// receives null and must handle it. If the insert itself fails, the
			// VermilionFatalException from errorLog is not caught by the SQLException handler and
			// propagates as is.
			if (bRecordFound == false)
			{
				errorLog(tid,"Generate Task Class Not Available for the schedule",iScheduleId);
			}
			
			logManager.info(VRMUtility.getTenancyPrefix(tid)+"findByCriteria () ends here");
			return strClass;
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid)+
					"SQLException in: findByCriteria() method of" + "com.tordanor.vrs.wf.biz.db.GenerateClassDAO"
					+ "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()
					+ "Error code: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+
					"SQL Error while in findByCriteria() method of "
							+ "com.tordanor.vrs.wf.biz.db.GenerateClassDAO"
							+ "Error Message: "
							+ e.getMessage()
							+ "SQL state: "
							+ e.getSQLState()
							+ "Error code: "
							+ e.getErrorCode(), 307);
		}
		finally
		{
			try
			{
				if (rsFetch != null)
				{
					rsFetch.close();
				}
			}
			catch (SQLException e)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid)+"Unable to close result set: " + e.getMessage());
			}
			try
			{
				if (psFetch != null)
				{
					psFetch.close();
				}
			}
			catch (SQLException e)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid)+"Unable to close statement: " + e.getMessage());
			}
			rsFetch=null;
			psFetch=null;
		}
	}

	/** This method inserts data in log table.
	 * @throws VermilionFatalException */
	private void errorLog(int tid,String strMessage,int iScheduleId) throws VermilionFatalException
	{
		// Writes one row to the generation task log for the given tenant and schedule;
		// findByCriteria calls it only when no generation class is found.
		PreparedStatement psTask = null;
		int iCounter = 1;
		StringBuilder sbQuery = new StringBuilder();

		try
		{
			sbQuery = new StringBuilder();
				sbQuery.append("INSERT INTO TBL_WF_GENERATE_TASK_LOG");
				sbQuery.append(" (TID,SCHEDULE_ID,LOG_MESSAGE,UPT_DT)");
				sbQuery.append(" VALUES (?,?,?,");
				// UPT_DT is filled by the SQL fragment from getSQLFuncFormatDate. Four parameters
				// are bound below against three literal markers, so this fragment must supply the
				// fourth placeholder, which receives VRMUtility.getCurrentDate().
				sbQuery.append(this.getSQLFuncFormatDate());
				sbQuery.append(" ) ");

				// Prepare the insert statement for the log entry
				logManager.info(VRMUtility.getTenancyPrefix(tid)+" SQL is -->" + sbQuery.toString());
				psTask = dbCon.prepareStatement(sbQuery.toString());

				psTask.setInt(iCounter++, tid); //1
				psTask.setInt(iCounter++, iScheduleId); // 2
				psTask.setString(iCounter++, strMessage);
				psTask.setString(iCounter++, VRMUtility.getCurrentDate());

				// Execute the statement
				psTask.executeUpdate();

				// This is logged at error level after a successful insert, because reaching this
				// point means a schedule had no generation class.
				logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in: findByCriteria() method of" + "com.tordanor.vrs.wf.biz.db.GenerateClassDAO"
						+ "Error Message: " + strMessage);
			if (psTask != null)
			{
				psTask.close();
			}
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid)+
					"SQLException in: errorLog() method of" + "com.tordanor.vrs.wf.biz.db.GenerateClassDAO"
					+ "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()
					+ "Error code: " + e.getErrorCode(), e);
			// Code 10 separates a log-insert failure from the lookup failure, which findByCriteria
			// reports with code 307.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+
					"SQL Error while in errorLog() method of "
							+ "com.tordanor.vrs.wf.biz.db.GenerateClassDAO"
							+ "Error Message: "
							+ e.getMessage()
							+ "SQL state: "
							+ e.getSQLState()
							+ "Error code: "
							+ e.getErrorCode(), 10);
		}
		finally
		{
			try
			{
				if (psTask != null)
				{
					psTask.close();
				}
			}
			catch (SQLException e)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid)+"Unable to close statement: " + e.getMessage());
			}
			psTask=null;
		}
	}

}
