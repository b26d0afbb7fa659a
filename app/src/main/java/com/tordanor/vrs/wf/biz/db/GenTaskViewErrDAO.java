/*
 * Reads the generation-task log entries for one tenant and schedule from TBL_WF_GENERATE_TASK_LOG
 * and returns them as a ViewCompListData of GenerateTaskData rows. The caller supplies an open
 * connection through the constructor, and findByCriteria binds the tenant and schedule, copies
 * each row's message and update date, and closes the result set and statement on every path. An
 * empty result is reported as a non-fatal exception rather than an empty list, while SQL failures
 * become fatal exceptions.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.GenerateTaskData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is Data Access Object for View Errors. Involves logic to retrieve
 * Log log_message.
 */

public class GenTaskViewErrDAO extends AbstractRelationalDAO
{
	/** Log File Manager for this class. */
	private static Log logManager = LogFactory
			.getLog(GenTaskViewErrDAO.class);

	/**
	 * Constructor. Takes in Database connection as parameter.
	 * 
	 * @param dbCon
	 *            - Database connection to be set in the object.
	 * 
	 * @exception VermilionFatalException
	 *                - Is thrown by the superclass constructor.
	 */
	public GenTaskViewErrDAO(Connection dbCon)
			throws  VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * This method make Query and fetches the result according to the Criteria,
	 * and assigns that data to GenerateTaskData objects and at last returns
	 * ViewCompListData object having collection of GenerateTaskData objects.
	 * 
	 * @param tid
	 *            - Integer for Tenancy Id
	 * @param strScheduleId
	 *            - String.
	 * 
	 * @return ViewCompListData - Object with collection of GenerateTaskData Objects
	 *         assigned with data according to the criteria.
	 * 
	 * @exception VermilionNonFatalException
	 *                - Is thrown when log table is empty.
	 * @exception VermilionFatalException
	 *                - Is thrown when SQL Exception is raised.
	 */
	public ViewCompListData findByCriteria(int tid,
										   String strScheduleId) throws VermilionNonFatalException,
			VermilionFatalException
	{
		// Declared outside the try so the finally block can close whatever was opened, even if
		// preparing or executing the query fails partway.
		LoggableStatement psFetch = null;
		ResultSet rsFetch = null;

		try
		{
			boolean bRecordFound = false;
			StringBuilder sbSQL = new StringBuilder();

			sbSQL.append("SELECT LOG_MESSAGE, ");
			sbSQL.append("       UPT_DT, ");
			sbSQL.append("       LOG_SET, ");
			sbSQL.append("       LOG_GROUP_NUM ");
			sbSQL.append("FROM   TBL_WF_GENERATE_TASK_LOG ");
			sbSQL.append("WHERE  TID = ? "); //1
			sbSQL.append("AND    SCHEDULE_ID =  ? ");//2
			// The sort puts the highest LOG_SET first, then the latest update date, then the
			// highest group number; with sets 2 and 1, every set-2 row comes before every set-1
			// row.
			sbSQL.append("ORDER BY LOG_SET DESC, UPT_DT DESC, LOG_GROUP_NUM DESC");

			psFetch = new LoggableStatement(tid, dbCon, sbSQL.toString());
			int iCounter = 1;
			psFetch.setInt(iCounter++, tid);
			// The schedule id arrives as text and is parsed here; a non-numeric value throws
			// NumberFormatException, which the SQLException handler does not catch, so it reaches
			// the caller unchanged while the finally block still closes the statement.
			psFetch.setInt(iCounter++, Integer.parseInt(strScheduleId));

			rsFetch = psFetch.executeQuery();
			String strDate;

			ViewCompListData viewCompListData = new ViewCompListData();
			GenerateTaskData genData;

			while (rsFetch.next())
			{
				genData = new GenerateTaskData();
				// The log message is stored through setCompName, and UPT_DT is read as a string,
				// so it keeps whatever format the database returns; both values pass through the
				// inherited emptyStringToNull.
				genData.setCompName(emptyStringToNull(rsFetch.getString("LOG_MESSAGE")));
				strDate = emptyStringToNull(rsFetch.getString("UPT_DT"));
				genData.setLogDate(strDate);
				viewCompListData.add(genData);
				bRecordFound = true;
			}

			// Zero rows is treated as an error (code 8601), so callers must catch
			// VermilionNonFatalException to handle a schedule with no log entries.
			if (!bRecordFound)
			{
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Log Table is empty",
						8601);
			}
			else
			{
				return viewCompListData;
			}

		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in: findByCriteria() method of"
					+ "com.tordanor.vrs.wf.biz.db.GenTaskViewErrDAO" + "Error Message: "
					+ e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"Error while in findByCriteria() method of "
					+ "com.tordanor.vrs.wf.biz.db.GenTaskViewErrDAO" + "Error Message: "
					+ e.getMessage(), 10);
		}
		finally
		{
			// Close failures are swallowed so they cannot replace the result or the exception
			// already on its way out.
			if (rsFetch != null)
			{
				try
				{
					rsFetch.close();
				}
				catch (SQLException e)
				{
					//	do nothing
				}
			}
			if (psFetch != null)
			{
				try
				{
					psFetch.close();
				}
				catch (SQLException e)
				{
					//	do nothing
				}
			}
		}
	}

}// End Class
