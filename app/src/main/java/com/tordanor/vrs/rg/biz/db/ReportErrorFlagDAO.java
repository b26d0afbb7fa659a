/*
 * Loads the error message flag of a report instance's first revision for one tenancy and writes it
 * into the ReportInstanceData the caller passed in. findByCriteria takes the report instance ID
 * from that object and runs one parameterised query. It returns the same object with its flag set,
 * or raises a non-fatal error when no revision 1 row exists.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles all relational db DML operations on the TBL_RG_REPORT_REVISION table
 * to get the error flag based on the report instance id.
 *
 *
 */
public class ReportErrorFlagDAO extends AbstractRelationalDAO {

	/*
	 * Initialize the log object for use with logging messages in this class.
	 */
	private static Log log = LogFactory.getLog(ReportErrorFlagDAO.class);

	/**
	 * Constructor.  Remembers the db connection.
	 *
	 * @param dbCon the db connection
	 */
	public ReportErrorFlagDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Finds the error flag of the first revision of a specific report
	 * instance and stores it in the report instance data.
	 *
	 * TID is added as a where clause for the following tables:
	 * TBL_RG_REPORT_REVISION.
	 *
	 * @param tid the tenancy ID
	 * @param reportInstance the report instance data
	 * @return ReportInstanceData the report instance data
	 * @exception VermilionNonFatalException is thrown if a vermilion non fatal
	 *            is encountered
	 * @exception VermilionFatalException is thrown if a vermilion fatal
	 *            exception is encountered
	 */
	public ReportInstanceData findByCriteria(int tid, ReportInstanceData reportInstance)
			throws VermilionNonFatalException, VermilionFatalException {

		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuilder sbQry = null;

		try {

			boolean bRecFoundFlag = false;
			
			// A null reportInstance fails here with a NullPointerException, before any statement
			// is opened.
			int iReportID = reportInstance.getReportInstID();

			sbQry = new StringBuilder();
			sbQry.append("SELECT ERROR_MESSAGE_FG ");
			sbQry.append("FROM   TBL_RG_REPORT_REVISION ");
			sbQry.append("WHERE  TID = ? ");
			sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
			// REVISION_NB = 1 is fixed in the SQL text, so only the first revision is read; the
			// two placeholders take TID, then report instance ID.
			sbQry.append("AND    REVISION_NB = 1 ");

			ps = dbCon.prepareStatement(sbQry.toString());

			int counter = 1;
			
			ps.setInt(counter++, tid);
			ps.setInt(counter++, iReportID);

			rs = ps.executeQuery();

			// loop through result set and pull out error flag
			while (rs.next()) {

				// If several rows match, each overwrites the flag and the last one wins; the
				// object is changed in place, so the caller's reference sees the flag.
				reportInstance.setErrFlg(rs.getInt("ERROR_MESSAGE_FG"));
				bRecFoundFlag = true;

			}

			rs.close();
			rs = null;
			ps.close();
			ps = null;

			if (!bRecFoundFlag) {
				// Code 8504 is thrown as a VermilionNonFatalException, not a SQLException, so the
				// catch below lets it pass; finally still runs with both references already null.
				throw new VermilionNonFatalException(
						VRMUtility.getTenancyPrefix(tid) + "Record Not Found",
						8504);
			}

		} catch (SQLException e) {
			log.error(VRMUtility.getTenancyPrefix(tid) 
					+ "SQLException in: "
					+ "findByCriteria() method of"
					+ "com.tordanor.vrs.rg.db.ReportErrorFlagDAO"
					+ "Error Message: " + e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: " + e.getErrorCode(), e);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid) 
					+ "SQL Error while in findByCriteria() "
					+ "method of com.tordanor.vrs.rg.db.ReportErrorFlagDAO."
					+ "Error Message: " + e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: " + e.getErrorCode(),
					10);

		} finally {
			// Close errors are dropped so they cannot hide the exception that brought control
			// here.
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
			if (ps != null)
				try {
					ps.close();
				} catch (SQLException e) {
				}
		}

		return reportInstance;
	}

}
