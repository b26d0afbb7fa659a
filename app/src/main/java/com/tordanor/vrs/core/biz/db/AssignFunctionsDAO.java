/*
 * Reads, adds and removes the rows of TBL_ROLE_FUNCTION_PERMISSION that give a role its permission
 * on each function within one tenancy. findByCriteria joins every function to the role's rows, so
 * functions the role lacks still come back with zeroed permission fields. createByCriteria inserts
 * one such row with a lock count of 1, and removeByCriteria deletes all of a role's rows at once.
 * The methods keep no state between calls; each opens and closes its own statement on the
 * connection given to the constructor.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.AssignFunctionData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each method builds a LoggableStatement on the inherited dbCon, binds parameters with a running
 * index and closes the statement in finally; SQL failures become VermilionFatalException carrying
 * the tenancy prefix.
 */
public class AssignFunctionsDAO extends AbstractRelationalDAO {
	/** Initialize the logging manager specific to this class. */
	private static Log logManager = LogFactory.getLog(AssignFunctionsDAO.class);

	/**
	 * Construct an AssignFunctions DAO object with a pass-thru constructor to
	 * the super-class.
	 * 
	 * @param dbCon
	 *            The database connection owned by the service.
	 */
	public AssignFunctionsDAO(Connection dbCon) throws VermilionFatalException {
		// The superclass keeps the connection as dbCon, which every query here uses; this class
		// never closes it.
		super(dbCon);
	}

	/**
	 * Look up all functions together with the permissions assigned to the
	 * given role within the given tenancy.
	 * 
	 * @return ViewCompListData containing the list of functions with the
	 *         role's permission data
	 * @param tid
	 *            The tenant ID that indicates the schema that needs to be used
	 *            for the current TENANT.
	 * @param roleId
	 *            This needs to passed in order to fetch function list based on
	 *            roleID.
	 */
	public ViewCompListData findByCriteria(int tid, int roleId)
			throws VermilionNonFatalException, VermilionFatalException {
		logManager.debug("Entering method findByCriteria().");
		// JDBC Prepared Statement...
		LoggableStatement psViewFunctions = null;

		// Define result set variables.
		ResultSet rsViewFunction = null;

		// The SQL statement to select the functions with the role's permissions
		String queryString = null;

		// The integer used to track the parameter substitution field number.
		int iCounter = 1;

		ViewCompListData functionListData = null;

		AssignFunctionData functionData = null;
		boolean bRecordFoundFlag = false;

		try {

			functionListData = new ViewCompListData();

			// The tenancy and role tests sit in the ON clause, not in a WHERE clause, so the right
			// outer join still returns every row of TBL_FUNCTION, and a function with no
			// permission for this role comes back with null FP columns. Moving the tests to WHERE
			// would drop those functions from the list.
			queryString = " SELECT F.FUNCTION_ID, F.FUNCTION_NM, "
					+ "FP.ROLE_ID, FP.PERMISSION, FP.MODIFIEDBY_ID, FP.LOCKCOUNT "
					+ " FROM   TBL_ROLE_FUNCTION_PERMISSION FP "
					+ " RIGHT  OUTER JOIN TBL_FUNCTION F "
					+ "ON FP.FUNCTION_ID = F.FUNCTION_ID "
					+ " AND    FP.TID = ? " + " AND    FP.ROLE_ID = ? "
					+ "ORDER  BY F.FUNCTION_ID ";

			psViewFunctions = new LoggableStatement(tid, dbCon, queryString);
			iCounter = 1;

			// Index 1 binds FP.TID and index 2 binds FP.ROLE_ID, in the order their placeholders
			// appear in the ON clause.
			psViewFunctions.setInt(iCounter++, tid);
			psViewFunctions.setInt(iCounter++, roleId);
			rsViewFunction = psViewFunctions.executeQuery();

			// Rows arrive ordered by FUNCTION_ID, and the list keeps that order.
			while (rsViewFunction.next()) {

				functionData = new AssignFunctionData();
				bRecordFoundFlag = true;

				// Values may be null in the DB so use safe null port.
				functionData.setCompId(rsViewFunction
						.getInt("FUNCTION_ID"));

				functionData.setCompName(emptyStringToNull(rsViewFunction
						.getString("FUNCTION_NM")));

				// For a function the role has no row for, ROLE_ID, PERMISSION, MODIFIEDBY_ID and
				// LOCKCOUNT are SQL NULL, which getInt reads as 0; an unassigned function
				// therefore yields roleId 0 and permission 0, not the roleId passed in.
				functionData
						.setRoleId(rsViewFunction.getInt("ROLE_ID"));

				functionData.setPermission(rsViewFunction.getInt("PERMISSION"));

				functionData.setUserId(rsViewFunction.getInt("MODIFIEDBY_ID"));

				functionData
						.setLockCount(rsViewFunction.getInt("LOCKCOUNT"));

				// Add the function to the result list.
				functionListData.add(functionData);
			}

			// The flag stays false only when TBL_FUNCTION itself is empty, because the outer join
			// returns every function whether or not the role has permissions; a role with no
			// permissions still gets a full list.
			if (bRecordFoundFlag == false) {
				logManager.info(VRMUtility.getTenancyPrefix(tid)
						+ "VermilionNonFatalException in: "
						+ "AssignFunctionsDAO.findByCriteria(): "
						+ "No functions found");
				// Callers see an empty function table as a non-fatal exception with code 8504
				// instead of an empty list.
				throw new VermilionNonFatalException(
						VRMUtility.getTenancyPrefix(tid)
								+ "Error while getting record. No record found. ",
						8504);
			}

			return functionListData;

		} catch (SQLException e) {
			logManager
					.error(VRMUtility.getTenancyPrefix(tid)
							+ "SQLException in: findByCriteria() method of AssignFunctionsDAO. "
							+ "ERROR: " + e.getMessage() + "STATE: "
							+ e.getSQLState() + "CODE: [" + e.getErrorCode()
							+ "]", e);
			// Any SQL failure, whether from binding, executing or reading a column, is rethrown as
			// fatal with code 10, with the SQL state and vendor code in its message.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in findByCriteria() method of AssignFunctionsDAO. "
					+ "ERROR: " + e.getMessage() + "STATE: " + e.getSQLState()
					+ "CODE: [" + e.getErrorCode() + "]",
					10);
		} finally {
			// The result set is closed before its statement; a failure closing either is only
			// logged, so it cannot replace the returned list or an exception already thrown.
			if (rsViewFunction != null) {
				try {
					rsViewFunction.close();
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tid)
									+ "SQLException closing a ResultSet in findByCriteria().");
				}
			}
			if (psViewFunctions != null) {
				try {
					psViewFunctions.close();
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tid)
									+ "SQLException closing a PreparedStatement in findByCriteria().");
				}
			}
			logManager.debug("Exiting findByCriteria() in AssignFunctionsDAO.");
		}
	}

	/**
	 * Create an association of tenancy id, role id, and function id.
	 * 
	 * @param tid
	 *            The tenant ID that indicates the schema that needs to be used
	 *            for the current TENANT.
	 * @param assignFunctionData
	 *            Data set used for assigning function id and role id along with
	 *            permission that tid owns.
	 */
	public void createByCriteria(int tid, AssignFunctionData assignFunctionData)
			throws VermilionFatalException {
		LoggableStatement psInsertFunction = null;

		// New rows always start with lock count 1.
		int iLockCount = 1;
		try {

			// The column list fixes the binding order below: TID, ROLE_ID, FUNCTION_ID,
			// PERMISSION, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT. Five placeholders come before the
			// fragment from getSQLFuncFormatDate() and one comes after it, yet seven values are
			// bound. The binding therefore relies on that fragment holding a placeholder for the
			// date string set at index 6, which leaves the lock count at index 7.
			String queryString = " INSERT INTO "
					+ "TBL_ROLE_FUNCTION_PERMISSION  "
					+ "(TID, ROLE_ID, FUNCTION_ID, PERMISSION, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT)"
					+ "  VALUES (?, ?, ?, ?, ?, " + getSQLFuncFormatDate()
					+ ", ?)";

			psInsertFunction = new LoggableStatement(tid, dbCon, queryString);

			int iCounter = 1;

			/********* TBL_ROLE_FUNCTION_PERMISSION variables Setting start *********/
			psInsertFunction.setInt(iCounter++, tid);
			
			psInsertFunction.setInt(iCounter++, assignFunctionData.getRoleId());
			
			// getCompId supplies FUNCTION_ID, the same field findByCriteria fills from that
			// column.
			psInsertFunction.setInt(iCounter++, assignFunctionData.getCompId());
			
			psInsertFunction.setInt(iCounter++,
					assignFunctionData.getPermission());
			
			// The user id is written to MODIFIEDBY_ID, which findByCriteria reads back into
			// userId.
			psInsertFunction.setInt(iCounter++,
					assignFunctionData.getUserId());

			/**
			 * If there were any nulls for DB fields, they should have been set
			 * in the field objects to db-insertable values by now.
			 */

			// Audit details
			psInsertFunction.setString(iCounter++,
					VRMUtility.getCurrentDate());

			psInsertFunction.setInt(iCounter++, iLockCount);

			/********* TBL_ROLE_FUNCTION_PERMISSION variables Setting end *********/
			psInsertFunction.executeUpdate();
			psInsertFunction.close();
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid)
					+ "SQLException in: createByCriteria() method of AssignFunctionsDAO: "
					+ " ERROR: " + e.getMessage() + " STATE: "
					+ e.getSQLState() + " CODE: [" + e.getErrorCode() + "]", e);
			// Any rejected insert surfaces here as a fatal exception with code 10.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in createByCriteria() method of AssignFunctionsDAO: "
					+ " ERROR: " + e.getMessage() + " STATE: "
					+ e.getSQLState() + " CODE: [" + e.getErrorCode() + "]",
					10);
		} finally {
			try {
				if (psInsertFunction != null) {
					psInsertFunction.close();
					psInsertFunction = null;
				}
			} catch (SQLException sqle) {
				// A failure to close is only logged, so a successful insert still returns
				// normally.
				logManager
						.warn(VRMUtility.getTenancyPrefix(tid)
								+ "[AssignFunctionsDAO-createByCriteria] SQLException closing a ResultSet.");
			}
		}
	}

	/**
	 * Method to remove all function permissions assigned to a role within a
	 * tenancy.
	 * 
	 * @param tid
	 *            The tenant ID that indicates the schema that needs to be used
	 *            for the current TENANT.
	 * @param assignFunctionData
	 *            Data set whose role id selects the permissions to remove.
	 */
	public void removeByCriteria(int tid, AssignFunctionData assignFunctionData)
			throws VermilionFatalException {

		logManager.debug("Entering method removeByCriteria().");

		// The SQL statement to delete the role's function permissions
		String queryString = null;

		LoggableStatement psDeleteFunction = null;

		try {
			// Only TID and ROLE_ID are matched, so every function permission the role holds in
			// this tenancy is removed, and no other field of assignFunctionData is read. A role
			// with no rows deletes nothing and returns without error.
			queryString = "DELETE FROM TBL_ROLE_FUNCTION_PERMISSION "
					+ "WHERE TID = ? " + "AND ROLE_ID = ? ";

			psDeleteFunction = new LoggableStatement(tid, dbCon, queryString);

			int iCounter = 1;

			psDeleteFunction.setInt(iCounter++, tid);
			psDeleteFunction.setInt(iCounter++, assignFunctionData.getRoleId());

			// Main deletion being done here...
			psDeleteFunction.executeUpdate();

			psDeleteFunction.close();
		} catch (SQLException e) {
			logManager
					.error(VRMUtility.getTenancyPrefix(tid)
							+ "SQLException in removeByCriteria() method of AssignFunctionsDAO. "
							+ "ERROR: " + e.getMessage(), e);
			// Unlike the other two methods, this one uses the driver's vendor error code as the
			// exception code, not a fixed value.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in removeByCriteria() method of AssignFunctionsDAO: "
					+ " ERROR: " + e.getMessage() + "; STATE: "
					+ e.getSQLState() + "; CODE: " + e.getErrorCode(),
					e.getErrorCode());
		} finally {
			try {
				if (psDeleteFunction != null) {
					psDeleteFunction.close();
					psDeleteFunction = null;
				}
			} catch (SQLException sqle) {
				logManager
						.warn(VRMUtility.getTenancyPrefix(tid)
								+ "[AssignFunctionsDAO-removeByCriteria] SQLException closing a LoggableStatement.");
			}
		}
	}
} // End class AssignFunctionsDAO
