/*
 * Reads, inserts and updates rows of TBL_DST (data set template definitions) for one tenant,
 * moving values between the table and a DSTDefnListData. The lists a definition carries (inputs,
 * entities, filters, sort fields, roles) are kept by their own DAOs. Ids of 0 are written as NULL.
 * store uses LOCKCOUNT for optimistic locking: the caller sends back the count it read. SQLException
 * maps to VermilionFatalException code 10, a duplicate key on insert to non-fatal code 4, a missing
 * row to non-fatal code 8504 and a changed lock count to non-fatal code 9.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/******************************************************************************************************************
 * DAO for DSTDefnListData.
 *******************************************************************************************************************
 */
public class DSTTableDAO extends AbstractRelationalDAO
{

	/**
	 * Every message is prefixed with the tenancy prefix of tid, so log lines from different
	 * tenants can be told apart.
	 */
	private static Log logManager = LogFactory.getLog(DSTTableDAO.class);

	/**
	 * The superclass keeps the connection as dbCon, and every method here uses it. No method in
	 * this class commits, rolls back or closes it, so the caller owns the transaction.
	 */
	public DSTTableDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * This method retrieves the definition of a DST based on the passed DST ID
	 *
	 * @param tid tenant id.
	 * @param iDstId the DST ID
	 *
	 * @return DSTDefnListData of the DST.
	 *
	 * @throws VermilionNonFatalException if record is not found
	 * @throws VermilionFatalException if any error occurs
	 */
	public DSTDefnListData findByPrimaryKey(int tid, int iDstId)
	                               throws VermilionNonFatalException, VermilionFatalException
	{
		// dstData stays null unless the query returns a row. That null is what raises the
		// not-found exception after the read.
		LoggableStatement ps      = null;
		ResultSet         rs      = null;
		DSTDefnListData   dstData = null;

		try
		{
			// These columns are COLUMNS plus DST_ID and LOCKCOUNT. Adding a definition column
			// means changing this query, COLUMNS, setColumns and the SET list in store together.
			String queryString = " SELECT DST_ID, DST_NM, DST_CODE_CD, DATA_SOURCE_TYPE_CD, INPUT_EQUALS_OUTPUT_FG, " +
			                     " PROCESSING_CLASS_NM, ES_PROCESSING_CLASS_NM, SNAPSHOT_DEFAULT_FG, SIGN_OFF_REQUIRED_FG, " +
			                     " DATA_AVAILABILITY_FORMULA_CD, LANGUAGE_CD, DST_NOTES_TX, RELEASE_TAG_NM, GENERATE_TASK_FG, " +
			                     " TYPICAL_PRODUCTION_DAY_CD, REPORT_PREVIEW_ID, COMPONENT_PREVIEW_ID, COMMENTARY_EDITOR_PROFILE, " +
			                     " INSTRUCTIONS_TX, SIGNOFF_ROLE_ID, DEFAULT_DST_ID, OUTPUT_RST_ID, LOCKCOUNT " +
			                     " FROM TBL_DST " +
			                     " WHERE TID = ? AND DST_ID = ? ";
			ps = new LoggableStatement(tid, dbCon, queryString);
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, iDstId);
			// Only the first row is read through the if below, so the driver is asked to fetch one
			// row at a time.
			ps.setFetchSize(1);
			rs = ps.executeQuery();
			if(rs.next())
			{
				dstData = new DSTDefnListData();
				dstData.setDSTId(rs.getInt("DST_ID"));
				dstData.setDSTName(emptyStringToNull(rs.getString("DST_NM")));
				dstData.setDSTCode(emptyStringToNull(rs.getString("DST_CODE_CD")));
				dstData.setDataSourceType(rs.getInt("DATA_SOURCE_TYPE_CD"));
				dstData.setInputEquiOutput(rs.getInt("INPUT_EQUALS_OUTPUT_FG"));
				dstData.setJavaProcessingClass(emptyStringToNull(rs.getString("PROCESSING_CLASS_NM")));
				dstData.setESProcessingClass(emptyStringToNull(rs.getString("ES_PROCESSING_CLASS_NM")));
				dstData.setSnapshotReqd(rs.getInt("SNAPSHOT_DEFAULT_FG"));
				dstData.setSignOffReqd(rs.getInt("SIGN_OFF_REQUIRED_FG"));
				dstData.setDataAvailFormula(emptyStringToNull(rs.getString("DATA_AVAILABILITY_FORMULA_CD")));
				dstData.setLanguage(emptyStringToNull(rs.getString("LANGUAGE_CD")));
				dstData.setNotes(emptyStringToNull(rs.getString("DST_NOTES_TX")));
				dstData.setRelTag(emptyStringToNull(rs.getString("RELEASE_TAG_NM")));
				dstData.setGenerateTask(rs.getInt("GENERATE_TASK_FG"));
				dstData.setProductionDays(emptyStringToNull(rs.getString("TYPICAL_PRODUCTION_DAY_CD")));
				dstData.setPreviewReportId(rs.getInt("REPORT_PREVIEW_ID"));
				dstData.setPreviewComponentId(rs.getInt("COMPONENT_PREVIEW_ID"));
				dstData.setStrCommentaryEditorProfile(emptyStringToNull(rs.getString("COMMENTARY_EDITOR_PROFILE")));
				dstData.setInstructions(emptyStringToNull(rs.getString("INSTRUCTIONS_TX")));
				dstData.setSignOffRoleId(rs.getInt("SIGNOFF_ROLE_ID"));
				dstData.setDefaultDstId(rs.getInt("DEFAULT_DST_ID"));
				dstData.setOutputRSTId(rs.getInt("OUTPUT_RST_ID"));
				// The lock count read here travels with the data. store later compares it with the
				// stored count to detect a change made in between.
				dstData.setLockCount(rs.getInt("LOCKCOUNT"));
			}
			// The result set and statement are closed and nulled before the not-found check, so
			// the finally block finds nothing left to close.
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			// The exception thrown here is not an SQLException. It passes the catch unchanged and
			// reaches the caller as non-fatal rather than as a code 10 fatal error.
			if(dstData == null)
			{
				logManager.info(VRMUtility.getTenancyPrefix(tid)+"VermilionNonFatalException [findByPrimaryKey] No Record Found for DST Id = " + iDstId);
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+ "Error while getting record . No record found. ", VermilionMessages.NO_RECORDS_FOUND);
			}
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in: findByPrimaryKey() method of DSTTableDAO. " +
			              "ERROR: " + e.getMessage(),e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findByPrimaryKey() method of DSTTableDAO. " + "ERROR: "+e.getMessage()+"; STATE: " +
			                              e.getSQLState() + "; CODE: " + e.getErrorCode(),10);
		}
		finally
		{
			// Errors while closing are swallowed so they cannot replace the exception already in
			// flight or spoil a result already built.
			if(rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException se)
				{
				}
			}
			if(ps != null)
			{
				try
				{
					ps.close();
				}
				catch (SQLException se)
				{
				}
			}
		}
		return dstData;
	}

	/**
	 * Inserts a new TBL_DST row from dstData, whose DST ID the caller has set, with lock count 0,
	 * the modifying user from getUserId and the current date.
	 */
	public void create(int tid, DSTDefnListData dstData)
	            throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement ps = null;
		try
		{
			// The 24 literal placeholders cover TID, DST_ID, the 21 COLUMNS and MODIFIEDBY_ID. The
			// date bound next, as parameter 25, goes into the expression that getSQLFuncFormatDate
			// adds. LOCKCOUNT is the literal 0, so a new row starts at count 0.
			String queryString = " INSERT INTO TBL_DST (TID, DST_ID, " + COLUMNS + ", MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) " +
			                     " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
			                     getSQLFuncFormatDate() + ", 0) ";
			ps = new LoggableStatement(tid, dbCon, queryString);
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, dstData.getDSTId());
			// setColumns starts at index 3 and returns 24, the index of MODIFIEDBY_ID, so the two
			// bindings that follow line up with the insert.
			iCounter = setColumns(ps, iCounter, dstData);
			ps.setInt(iCounter++, dstData.getUserId());
			ps.setString(iCounter++, VRMUtility.getCurrentDate());
			ps.executeUpdate();
			ps.close();
			ps = null;
		}
		catch (SQLException e)
		{
			// A unique-index violation becomes non-fatal code 4 and is logged without its stack
			// trace. Any other SQL error is fatal.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
			{
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: create() method of DSTTableDAO. ERROR: " + e.getMessage());
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in create() method of DSTTableDAO. ERROR: " + e.getMessage(), 4);
			}
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: create() method of DSTTableDAO. ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in create() method of DSTTableDAO. ERROR: " + e.getMessage()
			                                  + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 10);
		}
		finally
		{
			if(ps != null)
			{
				try
				{
					ps.close();
				}
				catch (SQLException se)
				{
				}
			}
		}
	}

	/**
	 * Updates an existing TBL_DST row under optimistic locking: the stored LOCKCOUNT must equal
	 * dstData's, and every column is written with the count raised by one.
	 */
	public void store(int tid, DSTDefnListData dstData)
	            throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement ps = null;
		ResultSet         rs = null;
		try
		{
			// The current count is read first so a stale copy fails before any update runs. A
			// missing row also makes the check false, so it is reported as code 9, a change by
			// another user, not as not found.
			ps = new LoggableStatement(tid, dbCon, " SELECT LOCKCOUNT FROM TBL_DST WHERE TID = ? AND DST_ID = ? ");
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, dstData.getDSTId());
			rs = ps.executeQuery();
			// Example: dstData was read with count 3, and another user has stored since, raising
			// the row to 4. The values differ, so the store is refused.
			boolean bLockCheck = rs.next() && rs.getInt("LOCKCOUNT") == dstData.getLockCount();
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			if(!bLockCheck)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Exception in: store() method of DSTTableDAO. ERROR: Record Already Modified");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Record is already modified by a different user.", 9);
			}

			// The WHERE clause checks LOCKCOUNT again, so a change that lands between the SELECT
			// above and this UPDATE still makes the update match no row.
			String queryString = " UPDATE TBL_DST SET DST_NM = ?, DST_CODE_CD = ?, DATA_SOURCE_TYPE_CD = ?, INPUT_EQUALS_OUTPUT_FG = ?, " +
			                     " PROCESSING_CLASS_NM = ?, ES_PROCESSING_CLASS_NM = ?, SNAPSHOT_DEFAULT_FG = ?, SIGN_OFF_REQUIRED_FG = ?, " +
			                     " DATA_AVAILABILITY_FORMULA_CD = ?, LANGUAGE_CD = ?, DST_NOTES_TX = ?, RELEASE_TAG_NM = ?, GENERATE_TASK_FG = ?, " +
			                     " TYPICAL_PRODUCTION_DAY_CD = ?, REPORT_PREVIEW_ID = ?, COMPONENT_PREVIEW_ID = ?, COMMENTARY_EDITOR_PROFILE = ?, " +
			                     " INSTRUCTIONS_TX = ?, SIGNOFF_ROLE_ID = ?, DEFAULT_DST_ID = ?, OUTPUT_RST_ID = ?, " +
			                     " MODIFIEDBY_ID = ?, UPT_DT = " + getSQLFuncFormatDate() + ", LOCKCOUNT = ? " +
			                     " WHERE TID = ? AND DST_ID = ? AND LOCKCOUNT = ? ";
			ps = new LoggableStatement(tid, dbCon, queryString);
			// Binding starts at 1. The 21 COLUMNS fill indexes 1 to 21, then MODIFIEDBY_ID takes
			// 22, the date 23, the new LOCKCOUNT 24, and the WHERE values TID, DST_ID and the old
			// count take 25 to 27.
			iCounter = setColumns(ps, 1, dstData);
			ps.setInt(iCounter++, dstData.getUserId());
			ps.setString(iCounter++, VRMUtility.getCurrentDate());
			// Example: dstData holds 3, and the row becomes 4. dstData itself still holds 3
			// afterwards, so a second store with the same object fails with code 9 unless the
			// caller raises its count.
			ps.setInt(iCounter++, dstData.getLockCount() + 1);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, dstData.getDSTId());
			ps.setInt(iCounter++, dstData.getLockCount());
			int iUpdated = ps.executeUpdate();
			ps.close();
			ps = null;
			// Zero rows updated means the count moved after the earlier check, so this is reported
			// the same way as a failed check.
			if(iUpdated == 0)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Exception in: store() method of DSTTableDAO. ERROR: Record Already Modified");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Record is already modified by a different user.", 9);
			}
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: store() method of DSTTableDAO. ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in store() method of DSTTableDAO. ERROR: " + e.getMessage()
			                                  + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 10);
		}
		finally
		{
			if(rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException se)
				{
				}
			}
			if(ps != null)
			{
				try
				{
					ps.close();
				}
				catch (SQLException se)
				{
				}
			}
		}
	}

	/**
	 * The definition columns written by create and store, in the order setColumns binds them.
	 */
	private static final String COLUMNS = "DST_NM, DST_CODE_CD, DATA_SOURCE_TYPE_CD, INPUT_EQUALS_OUTPUT_FG, " +
			"PROCESSING_CLASS_NM, ES_PROCESSING_CLASS_NM, SNAPSHOT_DEFAULT_FG, SIGN_OFF_REQUIRED_FG, " +
			"DATA_AVAILABILITY_FORMULA_CD, LANGUAGE_CD, DST_NOTES_TX, RELEASE_TAG_NM, GENERATE_TASK_FG, " +
			"TYPICAL_PRODUCTION_DAY_CD, REPORT_PREVIEW_ID, COMPONENT_PREVIEW_ID, COMMENTARY_EDITOR_PROFILE, " +
			"INSTRUCTIONS_TX, SIGNOFF_ROLE_ID, DEFAULT_DST_ID, OUTPUT_RST_ID";

	/**
	 * Binds the 21 COLUMNS in their listed order from iCounter and returns the next free index.
	 * The order must match COLUMNS, the insert and the SET list in store exactly. Otherwise values
	 * land in the wrong columns, with no error whenever the types happen to agree.
	 */
	private int setColumns(LoggableStatement ps, int iCounter, DSTDefnListData dstData) throws SQLException
	{
		ps.setString(iCounter++, dstData.getDSTName());
		ps.setString(iCounter++, dstData.getDSTCode());
		ps.setInt(iCounter++, dstData.getDataSourceType());
		ps.setInt(iCounter++, dstData.getInputEquiOutput());
		ps.setString(iCounter++, dstData.getJavaProcessingClass());
		ps.setString(iCounter++, dstData.getESProcessingClass());
		ps.setInt(iCounter++, dstData.getSnapshotReqd());
		ps.setInt(iCounter++, dstData.getSignOffReqd());
		ps.setString(iCounter++, dstData.getDataAvailFormula());
		ps.setString(iCounter++, dstData.getLanguage());
		ps.setString(iCounter++, dstData.getNotes());
		ps.setString(iCounter++, dstData.getRelTag());
		ps.setInt(iCounter++, dstData.getGenerateTask());
		ps.setString(iCounter++, dstData.getProductionDays());
		// The five ids go through setId, so 0 is stored as NULL. Flags and codes such as
		// DATA_SOURCE_TYPE_CD are stored as 0.
		iCounter = setId(ps, iCounter, dstData.getPreviewReportId());
		iCounter = setId(ps, iCounter, dstData.getPreviewComponentId());
		ps.setString(iCounter++, dstData.getStrCommentaryEditorProfile());
		ps.setString(iCounter++, dstData.getInstructions());
		iCounter = setId(ps, iCounter, dstData.getSignOffRoleId());
		iCounter = setId(ps, iCounter, dstData.getDefaultDstId());
		iCounter = setId(ps, iCounter, dstData.getOutputRSTId());
		return iCounter;
	}

	/**
	 * Binds an id, or NULL when it is 0, and returns the next index either way. A negative id is
	 * written as it is. Reading NULL back with getInt gives 0, so an id of 0 survives a store and
	 * reload unchanged.
	 */
	private int setId(LoggableStatement ps, int iCounter, int id) throws SQLException
	{
		if (id != 0)
		{
			ps.setInt(iCounter, id);
		}
		else
		{
			// The null is passed through setString, the same call used for the text columns, since
			// the call site has no SQL type to name.
			ps.setString(iCounter, null);
		}
		return iCounter + 1;
	}
}
