/*
 * Lists the report definitions a user may see by joining each definition with the permissions
 * granted to any role the user holds in the same tenant. Each row becomes a ViewObligationsData
 * carrying the definition id, name, highest permission flag and template flag. The rows are
 * collected into a ViewCompListData in case-insensitive name order. An empty result is reported as
 * a VermilionNonFatalException with code 8504, SQL failures become a VermilionFatalException with
 * code 10, and the statement and result set are closed on every path.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.ViewObligationsData;
import com.tordanor.vrs.wf.biz.data.WorkFlowEntityData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is ViewRdDAO class which extends AbstractRelationalDAO class
 */
public class ViewRdDAO extends AbstractRelationalDAO {
	
	//Declare a LOG variable for logging messages 
	private static Log logManager = LogFactory.getLog(ViewRdDAO.class);

	/**
	 * Creates a new instance of ViewRdDAO.
	 *
	 *
	 * @param dbCon DB Connection to obtain a new instance.
	 * @throws VermilionFatalException if call to parent constructor fails
	 */
	public ViewRdDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * This method is used to call for the view the default list page
	 * 
	 * @param tid Tenant Id
	 * @param workflowEntityData Workflow entity data holding the user id
	 * @return view RD Component list data
	 * @throws VermilionNonFatalException  if no report definitions are found
	 * @throws VermilionFatalException  if there is an exception during the view of Report list data
	 */
	public ViewCompListData findByCriteria(int tid,
			WorkFlowEntityData workflowEntityData)
			throws VermilionNonFatalException, VermilionFatalException {
		ViewCompListData viewRD = new ViewCompListData();
		ViewObligationsData rdData = null;
		// Statement and result set for the report definition query
		LoggableStatement psViewRD = null;
		ResultSet rsViewRD = null;

		try {			
			boolean bRecordFound = false;			
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append(" SELECT DISTINCT R.REPORT_DEFINITION_ID,");
			// MAXPERM is the highest permission flag among the user's roles for a definition:
			// roles granting 1 and 3 on the same report yield one row with 3, because GROUP BY
			// folds the per-role rows together. The uppercased name is selected so that ORDER BY
			// sorts regardless of case.
			sbSQL.append(" R.REPORT_NAME_NM, MAX(PERM.REPORT_PERMISSIONS_FG) AS MAXPERM, UPPER(R.REPORT_NAME_NM), ");
			sbSQL.append(" R.REP_TEMPLATE_BASED_FG ");
			sbSQL.append(" FROM TBL_REPORT_DEFINITION R ,");
			sbSQL.append(" TBL_REPORT_PERMISSIONS PERM ");
			sbSQL.append(" WHERE R.TID = ?  ");
			sbSQL.append(" AND   PERM.TID = ?  ");
			sbSQL.append(" AND   PERM.ROLE_ID ");
			sbSQL.append(" IN (SELECT ROLE_ID FROM TBL_USER_ROLE ");
			sbSQL.append(" WHERE TID = ? AND USER_ID = ?) AND R.REPORT_DEFINITION_ID");
			sbSQL.append("  = PERM.REPORT_DEFINITION_ID GROUP BY ");
			sbSQL.append(" R.REPORT_DEFINITION_ID,R.REPORT_NAME_NM,R.REP_TEMPLATE_BASED_FG ");
			sbSQL.append(" ORDER BY UPPER(R.REPORT_NAME_NM) ");

			logManager.info(VRMUtility.getTenancyPrefix(tid) + "SQL :" + sbSQL.toString());
			psViewRD = new LoggableStatement(tid, dbCon, sbSQL.toString());
			
			int iCounter = 1;
			// The tenant id binds three markers, for the report table, the permission table and
			// the role subquery, so one result never mixes tenants; the fourth marker is the user
			// id.
			psViewRD.setInt(iCounter++, tid);
			psViewRD.setInt(iCounter++, tid);
			psViewRD.setInt(iCounter++, tid);
			psViewRD.setInt(iCounter++, workflowEntityData.getUserId());
			// Both the SQL text and the statement's toString are written at info level, so every
			// call logs its query.
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "check: " + psViewRD.toString());
						
			rsViewRD = psViewRD.executeQuery();
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "Result set Retrievied");

			// Retrieving the records from the ResultSet object
			while (rsViewRD.next()) {
				// Marks that at least one row was read, which decides after the loop whether the
				// call ends in an exception.
				bRecordFound = true;
				rdData = new ViewObligationsData();
				rdData.setCompId(rsViewRD.getInt("REPORT_DEFINITION_ID"));
				rdData.setCompName(emptyStringToNull(rsViewRD.getString("REPORT_NAME_NM")));
				rdData.setPermission(rsViewRD.getInt("MAXPERM"));
				rdData.setChkTemplateBased(rsViewRD.getInt("REP_TEMPLATE_BASED_FG"));

				viewRD.add(rdData);
			}

			// The non-fatal exception is thrown inside the try but is not an SQLException, so it
			// skips the catch and reaches the caller after the finally block closes the statement.
			if (!bRecordFound) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid)
						+ "Exception in findByCriteria() of ViewRdDAO. Error Message : No Records Found ");
				throw new VermilionNonFatalException(
						"Exception in findByCriteria() of ViewRdDAO. Error Message : No Records Found ",
						8504);
			}

			return viewRD;

		} catch (SQLException e) {
			logManager.error(new StringBuilder()
							.append(VRMUtility.getTenancyPrefix(tid))
							.append("SQLException in: findByCriteria() method of ViewTaskDAO.")
							.append(" Error Message: ").append(e.getMessage())
							.append("; SQL state: ").append(e.getSQLState())
							.append("; Error code: ").append(e.getErrorCode())
							.toString(), e);
			
			throw new VermilionFatalException(new StringBuilder()
							.append(VRMUtility.getTenancyPrefix(tid))
							.append("SQL Error while in findByCriteria() method of ViewTaskDAO.")
							.append(" Error Message: ").append(e.getMessage())
							.append("; SQL state: ").append(e.getSQLState())
							.append("; Error code: ").append(e.getErrorCode())
							.toString(),
					10);
		} finally {
			// The result set is closed before its statement, and a close failure is only logged,
			// so it never replaces the returned list or an exception already leaving the method.
			try {
				if (rsViewRD != null) {
					rsViewRD.close();
					rsViewRD = null;
				}
				if (psViewRD != null) {
					psViewRD.close();
					psViewRD = null;
				}

			} catch (SQLException se) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[ViewRdDAO-findByCriteria] Error closing a SQL object. ");
			}
		}

	}
}
