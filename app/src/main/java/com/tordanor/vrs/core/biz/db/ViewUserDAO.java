/*
 * Reads users for the user-administration view and soft-deletes a user, using the connection
 * passed to the base class. findByCriteria builds a UNION query. Its first half selects users
 * owned by the tenancy, and its second half adds default-type users linked through
 * TBL_USER_TENANT. When multi-tenancy is on and tid is 1, it also runs a second prepared statement
 * once per user to collect that user's tenancy names. storeByCriteria compares the caller's lock
 * count with the stored one before setting the status to Deleted. Both methods turn any
 * SQLException into a VermilionFatalException with code 10 and close their statements in finally.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.ViewUserData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Title:        ViewUserDAO
 * Description:  This Class provides the methods required for database operation
 *				 related to ViewUser instance .
 */

public class ViewUserDAO extends AbstractRelationalDAO
{

	/**
	 * One static logger is shared by all instances, and most messages start with the tenancy
	 * prefix for tid.
	 */
	private static Log logManager = LogFactory.getLog(ViewUserDAO.class);

	/**
	 * Instantiates a new view user dao.
	 *
	 * @param dbCon the DB con
	 * @throws VermilionFatalException the vermilion fatal exception
	 */
	public ViewUserDAO(Connection dbCon) throws VermilionFatalException
	{
		// The base class keeps the connection as dbCon, which both methods use to build their
		// statements.
		super(dbCon);
	}

	/**
	 * Returns the users visible to tenancy tid, sorted case-insensitively by name, as ViewUserData
	 * items. Deleted users are left out unless includeDeleted is true. includeAllTenancies only
	 * matters when multi-tenancy is on and all users are visible in the master. An empty result is
	 * reported as a VermilionNonFatalException with code 8504, not as an empty list.
	 */
	public ViewCompListData findByCriteria(int tid, boolean includeDeleted, boolean includeAllTenancies)
			throws VermilionNonFatalException, VermilionFatalException
	{

		LoggableStatement psViewUser = null;
		LoggableStatement psTenancy = null;

		ResultSet rsViewUser = null;
		ResultSet rsTenancy = null;

		ViewCompListData viewUserLD = null;
		boolean bRecordFoundFlag = false;

		// The formatter is created on every call, so no SimpleDateFormat instance is shared
		// between threads.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try
		{

			// instantiate user list data object for return
			viewUserLD = new ViewCompListData();

			ViewUserData user = null;

			StringBuilder queryBuf = new StringBuilder();
			queryBuf.append("SELECT U.USER_ID, U.LOGIN_ID, U.AUTHENTICATED_USER_NM, U.USER_NM, UPPER(U.USER_NM) UPPERNAME, ");
			queryBuf.append("       U.STATUS_CD, U.LOCATION_NM, U.EMAIL_NM, U.LOCKCOUNT, UR.USER_NM UPT_USER, U.MODIFIEDBY_ID, U.UPT_DT ");
			queryBuf.append("FROM   TBL_USER U ");
			queryBuf.append("LEFT OUTER JOIN TBL_USER UR ON U.MODIFIEDBY_ID = UR.USER_ID ");
			// WHERE 1 = 1 lets every condition that follows begin with AND, whichever branch
			// appends it.
			queryBuf.append("WHERE  1 = 1 ");

			// include users either assigned to the current tenancy or all users?
			if ( VRMUtility.isMultiTenancy() )
			{
				// Each of the three branches below adds exactly one placeholder, and the first
				// setInt binds it.
				if ( VRMUtility.areAllUsersVisibleInMaster() && includeAllTenancies )
				{
					// Default-type users are taken from every tenancy here, while other users must
					// belong to tid.
					queryBuf.append("AND ((U.TID = ? AND U.USER_TYPE <> " + UserConstants.USER_TYPE_DEFAULT.userType() + ") ");
					queryBuf.append("     OR");
					queryBuf.append("     (U.USER_TYPE = " + UserConstants.USER_TYPE_DEFAULT.userType() + ")) ");
				}
				else
				{
					queryBuf.append("AND U.TID = ? ");

					// When all users are visible in the master, default-type users are left out
					// here and come only from the second half of the UNION.
					if ( VRMUtility.areAllUsersVisibleInMaster() )
						queryBuf.append("AND U.USER_TYPE <> " + UserConstants.USER_TYPE_DEFAULT.userType() + " ");
				}
			}
			else
				queryBuf.append("AND U.TID = ? ");

			// include deleted users?
			if ( !includeDeleted )
				queryBuf.append("AND U.STATUS_CD != 'Deleted' ");

			// add records for each additional tenancy assignment
			queryBuf.append("UNION ");
			// The second half adds default-type users with an active link to the tenancy. UNION
			// drops rows identical to first-half rows, so a user matched by both halves appears
			// once.
			queryBuf.append("SELECT U.USER_ID, U.LOGIN_ID, U.AUTHENTICATED_USER_NM, U.USER_NM, UPPER(U.USER_NM) UPPERNAME, ");
			queryBuf.append("       U.STATUS_CD, U.LOCATION_NM, U.EMAIL_NM, U.LOCKCOUNT, UR.USER_NM UPT_USER, U.MODIFIEDBY_ID, U.UPT_DT ");
			queryBuf.append("FROM   TBL_USER U ");
			queryBuf.append("       LEFT OUTER JOIN TBL_USER UR ON U.MODIFIEDBY_ID = UR.USER_ID, ");
			queryBuf.append("       TBL_USER_TENANT UT ");
			queryBuf.append("WHERE  U.USER_ID = UT.USER_ID ");

			// add selection to only users from this tenancy
			if ( !VRMUtility.isMultiTenancy() || !VRMUtility.areAllUsersVisibleInMaster() && tid == 1 )
				queryBuf.append("AND    U.TID = ? ");

			queryBuf.append("AND    UT.TID = ? ");
			queryBuf.append("AND    UT.ACTIVE_FG <> 0 ");
			queryBuf.append("AND    U.USER_TYPE = " + UserConstants.USER_TYPE_DEFAULT.userType() + "");

			// include deleted users?
			if ( !includeDeleted )
				queryBuf.append(" AND U.STATUS_CD != 'Deleted'");

			// ORDER BY sorts the whole UNION result through the UPPERNAME alias. The keyword
			// starts with a space because the previous string may end without one.
			queryBuf.append(" ORDER BY UPPERNAME ");

			// create the statement used to retrieve the user records
			psViewUser = new LoggableStatement(tid, dbCon, queryBuf.toString());

			// create the statement used to retrieve the tenancies if in multi-tenancy mode and currently in master tenancy view of things
			if ( VRMUtility.isMultiTenancy() && tid == 1 )
			{
				queryBuf = new StringBuilder();
				// MASTER_FG is 1 only for tenancy 1, so sorting it descending lists the master
				// tenancy first and the rest by name.
				queryBuf.append("SELECT CASE WHEN T.TID = 1 THEN 1  ELSE 0 END AS MASTER_FG, ");
				queryBuf.append("       T.TENANT_NM ");
				queryBuf.append("FROM   TBL_USER_TENANT UT, TBL_TENANT T ");
				queryBuf.append("WHERE  UT.USER_ID = ? ");
				queryBuf.append("AND    UT.ACTIVE_FG <> 0 ");
				queryBuf.append("AND    T.TID = UT.TID ");
				queryBuf.append("ORDER BY MASTER_FG DESC, T.TENANT_NM ");

				// The tenancy statement is prepared once here and executed again for every user
				// row.
				psTenancy = new LoggableStatement(tid, dbCon, queryBuf.toString());
			}

			// setup the parameters for the users query
			int iCounter = 1;
			// Example: with multi-tenancy off, three placeholders are bound to tid in turn. With
			// multi-tenancy on, all users visible and tid 1, only two are bound: the first half's
			// placeholder and UT.TID.
			psViewUser.setInt(iCounter++, tid);
			if ( !VRMUtility.isMultiTenancy() || !VRMUtility.areAllUsersVisibleInMaster() && tid == 1 )
				psViewUser.setInt(iCounter++, tid);
			psViewUser.setInt(iCounter++, tid);

			// run the query that returns all of the user records
			rsViewUser = psViewUser.executeQuery();

			while( rsViewUser.next() )
			{

				user = new ViewUserData();

				user.setCompId(rsViewUser.getInt("USER_ID"));

				user.setLoginID(emptyStringToNull(rsViewUser.getString("LOGIN_ID")));

				user.setAuthenticatedId(emptyStringToNull(rsViewUser.getString("AUTHENTICATED_USER_NM")));

				user.setCompName(emptyStringToNull(rsViewUser.getString("USER_NM")));

				user.setStatus(emptyStringToNull(rsViewUser.getString("STATUS_CD")));

				user.setLocation(emptyStringToNull(rsViewUser.getString("LOCATION_NM")));

				user.setEmailName(emptyStringToNull(rsViewUser.getString("EMAIL_NM")));

				user.setLockCount(rsViewUser.getInt("LOCKCOUNT"));

				user.setUptUserName(emptyStringToNull(rsViewUser.getString("UPT_USER")));

				user.setUptUserId(rsViewUser.getInt("MODIFIEDBY_ID"));

				try
				{
					// A ParseException is swallowed, which leaves this user's update date unset.
					String uptDt = emptyStringToNull(rsViewUser.getString("UPT_DT"));
					if ( uptDt != null )
						user.setDtUptDt(formatter.parse(uptDt));
				}
				catch ( ParseException pe )
				{
				}

				// is this a multi-tenancy application viewed from the master tenancy
				if ( VRMUtility.isMultiTenancy() && tid == 1 )
				{
					StringBuilder tenancyBuf = new StringBuilder();

					// get the associated tenancies for this user
					iCounter = 1;

					// The single parameter is rebound to the current user's id before each
					// execution.
					psTenancy.setInt(iCounter++, user.getCompId());

					rsTenancy = psTenancy.executeQuery();

					while( rsTenancy.next() )
					{
						if ( tenancyBuf.length() > 0 )
							tenancyBuf.append(", ");

						tenancyBuf.append(emptyStringToNull(rsTenancy.getString("TENANT_NM")));
					}

					// Each tenancy result is closed before the next user re-executes the
					// statement, so finally only has to close one left open by an exception.
					rsTenancy.close();
					rsTenancy = null;

					// save the comma seperated list of tenancies assigned
					user.setAssignedTenancies(tenancyBuf.toString());
				}

				bRecordFoundFlag = true;

				viewUserLD.add(user);

				user = null;

			}

			// This exception is thrown inside the try but is not an SQLException, so it passes
			// straight to the caller; finally still closes the statements.
			if ( !bRecordFoundFlag )
			{
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException in:OracleRoleTableDAO" + " findByCriteria()"
						+ "No Record Found  ");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while getting record ."
						+ " No record found", 8504);
			}

			return viewUserLD;

		}
		catch ( SQLException e )
		{

			logManager
					.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of ViewUserDAO. " + "ERROR: " + e.getMessage()
							+ "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e);

			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() " + "method of ViewUserDAO."
					+ "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(),
					10);
		}
		finally
		{

			// Every close has its own try, so a failure closing one resource does not stop the
			// others from being closed.
			try
			{
				if ( rsViewUser != null )
					rsViewUser.close();
			}
			catch ( SQLException sqle )
			{
			}

			try
			{
				if ( psViewUser != null )
					psViewUser.close();
			}
			catch ( SQLException sqle )
			{
			}

			try
			{
				if ( rsTenancy != null )
					rsTenancy.close();
			}
			catch ( SQLException sqle )
			{
			}

			try
			{
				if ( psTenancy != null )
					psTenancy.close();
			}
			catch ( SQLException sqle )
			{
			}

		}
	}

	/**
	 * Marks the user as Deleted using an optimistic lock check. If the stored LOCKCOUNT differs
	 * from delUser's lock count, the method throws a VermilionNonFatalException with code 9 and
	 * changes nothing.
	 */
	public void storeByCriteria(int tid, ViewCompData delUser) throws VermilionNonFatalException, VermilionFatalException
	{

		logManager.debug("Entering method storeByCriteria().");
		LoggableStatement psModifyUser = null;
		ResultSet rsLockCount = null;
		String queryString = null;

		try
		{

			queryString = "SELECT LOCKCOUNT FROM TBL_USER WHERE USER_ID = ?";

			psModifyUser = new LoggableStatement(tid, dbCon, queryString);

			int iCounter = 1;

			psModifyUser.setInt(iCounter++, delUser.getCompId());

			rsLockCount = psModifyUser.executeQuery();
			// The result of next() is not checked; the method reads the first row's LOCKCOUNT.
			rsLockCount.next();

			int iLockCount = rsLockCount.getInt(1);

			// Example: the caller loaded the user with lock count 3 and the row now holds 4, so
			// the update is refused.
			if ( iLockCount != delUser.getLockCount() )
			{

				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Exception in store() method of ViewUserDAO. Error Message: Record Already Modified");

				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Record is already modified by a different user.",
						9);
			}

			queryString = null;

			// The row is kept, and only its status changes to Deleted.
			queryString = "UPDATE TBL_USER SET STATUS_CD = 'Deleted' WHERE USER_ID = ?";

			// The SELECT's result set and statement are closed before psModifyUser is reassigned,
			// so the first statement is not left open.
			if ( rsLockCount != null )
			{
				rsLockCount.close();
				rsLockCount = null;
			}

			if ( psModifyUser != null )
			{
				psModifyUser.close();
				psModifyUser = null;
			}

			psModifyUser = new LoggableStatement(tid, dbCon, queryString);

			iCounter = 1;

			psModifyUser.setInt(iCounter++, delUser.getCompId());

			psModifyUser.executeUpdate();

		}
		catch ( SQLException e )
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: store() method of ViewUserDAO" + "Error Message: " + e.getMessage()
					+ "SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in ViewUserDAO." + "Error Message: " + e.getMessage()
					+ "SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", 10);
		}
		finally
		{
			// Only the statement is closed here, and a failure to close it is logged as a warning
			// rather than thrown.
			if ( psModifyUser != null )
			{
				try
				{
					psModifyUser.close();
					psModifyUser = null;
				}
				catch ( SQLException sqle )
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "SQLException closing a LoggableStatement in storeByCriteria().");
				}
			}
		}
	}
}
