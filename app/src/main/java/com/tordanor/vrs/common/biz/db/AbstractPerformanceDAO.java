package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMDBHelper;
import com.tordanor.vrs.common.util.VRMUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base DAO for performance tables, offering find and remove operations on collections of row IDs.
 */
public abstract class AbstractPerformanceDAO extends AbstractRelationalDAO
{
	private static Log logManager = LogFactory.getLog(AbstractPerformanceDAO.class);

	public AbstractPerformanceDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * Finds rows in a performance table based on a list of IDs.
	 * 
	 * @param rowIDs
	 *            ID's of the rows to look up.
	 * @return the values of the "output_id" column of the selected rows.
	 * @throws VermilionFatalException
	 */
	protected LinkedList<Integer> findCollectionByCriteria(int tid, LinkedList<Integer> rowIDs,
		String strFindSQL, String inCol, int substatementBinds)
		throws VermilionFatalException
	{
		String methodName = "findCollectionByCriteria";
		logManager.debug("Entering method " + methodName + ".");

		int idListSize = 0;
		LoggableStatement psFindRows = null;
		ResultSet rsFindRows = null;
		LinkedList<Integer> outputIDs = new LinkedList<Integer>();
		Integer iID = null;
		String strIDs = null;

		try
		{
			idListSize = rowIDs.size();
			if (idListSize > 0)
			{
				// The variable below will be used in an IN clause.
				StringBuilder inClauseSbuf = new StringBuilder();

				// Iterate through the list of IDs.
				Iterator<Integer> rowIDIter = rowIDs.iterator();
				while (rowIDIter.hasNext())
				{
					iID = rowIDIter.next();
					inClauseSbuf.append(iID.toString() + ",");
				}

				// Remove the comma at the end of the ID's.
				strIDs = inClauseSbuf.substring(0, inClauseSbuf.length() - 1);

				// Create a dbhelper in order to be able to access the utility methods and add
				// this string into the SQL.
				VRMDBHelper parentDbHelper = new VRMDBHelper();
				strFindSQL = parentDbHelper.populateInClause(strFindSQL, inCol, strIDs, "(0)");

				// Create a statement from the SQL, bind the variables and execute the select.
				psFindRows = new LoggableStatement(tid, dbCon, strFindSQL);
				parentDbHelper.bindStatement(tid, psFindRows, substatementBinds);
				rsFindRows = psFindRows.executeQuery();

				// RowIDs output.
				Integer outputInt = null;
				while (rsFindRows.next())
				{
					int rsInt = rsFindRows.getInt("output_id");
					outputInt = new Integer(rsInt);
					outputIDs.add(outputInt);
				}
			}
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in " + methodName
				+ ". Error Message: " + e.getMessage() + " SQL state: " + e.getSQLState()
				+ " Error code: " + e.getErrorCode() + ". ", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in "
				+ methodName + ". Error Message: " + e.getMessage() + " SQL state: " + e.getSQLState()
				+ " Error code: " + e.getErrorCode() + ". ",
				10);
		}
		finally
		{
			if (rsFindRows != null)
			{
				try
				{
					rsFindRows.close();
					rsFindRows = null;
				}
				catch (SQLException sqle)
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "SQLException closing a ResultSet in "
						+ methodName + ".");
				}
			}
			if (psFindRows != null)
			{
				try
				{
					psFindRows.close();
					psFindRows = null;
				}
				catch (SQLException sqle)
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "SQLException closing a LoggableStatement in "
						+ methodName + ".");
				}
			}
		}

		logManager.debug("Exiting method " + methodName + ".");
		return outputIDs;
	}

	/**
	 * Deletes rows in a performance table based on a list of IDs.
	 * 
	 * @param rowIDs
	 *            ID's of the rows to delete.
	 * @return int - Number of rows deleted.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException 
	 */
	protected int removeCollectionByCriteria(int tid, LinkedList<Integer> rowIDs, String strDeleteSQL,
		String inCol, int substatementBinds)
		throws VermilionFatalException, VermilionNonFatalException
	{
		String methodName = "removeCollectionByCriteria()";
		logManager.debug("Entering method " + methodName + ".");

		int iExecuteUpdate = 0;
		int idListSize = 0;
		LoggableStatement psDeleteRows = null;
		Integer iID = null;
		String strIDs = null;

		try
		{
			idListSize = rowIDs.size();

			if (idListSize > 0)
			{
				// Sort these rowIds in reverse order.
				Collections.sort(rowIDs);
				Collections.reverse(rowIDs);

				// The variable below will be used in an IN clause.
				StringBuilder inClauseSbuf = new StringBuilder();

				// Iterate through the list of IDs.
				Iterator<Integer> rowIDIter = rowIDs.iterator();
				while (rowIDIter.hasNext())
				{
					iID = rowIDIter.next();
					inClauseSbuf.append(iID.toString() + ",");
				}

				// Remove the comma at the end of the ID's.
				strIDs = inClauseSbuf.substring(0, inClauseSbuf.length() - 1);

				// Create a dbhelper in order to be able to access the utility methods and add
				// this string into the SQL.
				VRMDBHelper parentDbHelper = new VRMDBHelper();
				strDeleteSQL = parentDbHelper.populateInClause(strDeleteSQL, inCol, strIDs, "(0)");

				// Create a statement from the SQL, bind the variables and execute the delete.
				psDeleteRows = new LoggableStatement(tid, dbCon, strDeleteSQL);
				parentDbHelper.bindStatement(tid, psDeleteRows, substatementBinds);
				iExecuteUpdate = psDeleteRows.executeUpdate();
			}
		}
		catch (SQLException e)
		{
			String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in " + methodName
				+ ". Error Message: " + e.getMessage() + " SQL state: " + e.getSQLState()
				+ " Error code: " + e.getErrorCode() + ". ";
			if (isThisSQLError(DAOConstants.SQL_DEADLOCK, e))
			{
				logManager.warn(msg);
				throw new VermilionNonFatalException(msg, 
					314);
			}
			else
			{
				logManager.error(msg);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in "
					+ methodName + ". Error Message: " + e.getMessage() + " SQL state: " + e.getSQLState()
					+ " Error code: " + e.getErrorCode() + ". ",
					10);
			}
		}
		finally
		{
			if (psDeleteRows != null)
			{
				try
				{
					psDeleteRows.close();
				}
				catch (SQLException sqle)
				{
					;
				}
			}
		}
		logManager.debug("Exiting method " + methodName + ".");
		return iExecuteUpdate;
	}
}
