/*
 * Decides whether a DST is still in use by checking, for one tenant, four places that can point at
 * it: component definitions, certain DST instances, entities, and other DSTs that name it as their
 * default. Only a yes or no is returned, so each query asks for one row and only its existence is
 * tested. All statements and cursors stay open until the finally block, which closes each one
 * separately and logs any close failure as a warning. SQL errors become a VermilionFatalException
 * with code 10.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DSTReferenceChecksDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(DSTReferenceChecksDAO.class);

	public DSTReferenceChecksDAO(Connection dbCon)
			throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Returns true when at least one of the four queries finds a row and false when none do; all
	 * four always run, since a hit only sets the flag and does not end the checks early.
	 */
	public boolean findByCriteria(int tid, int dstId)
			throws VermilionNonFatalException, VermilionFatalException {
		logManager.info(VRMUtility.getTenancyPrefix(tid)
				+ "Start of findByCriteria().");
		LoggableStatement componentStatement = null;
		ResultSet componentResultSet = null;
		LoggableStatement instanceStatement = null;
		ResultSet instanceResultSet = null;
		LoggableStatement entityStatement = null;
		ResultSet entityResultSet = null;
		LoggableStatement defaultStatement = null;
		ResultSet defaultResultSet = null;
		String queryString = null;
		boolean bFlag = false;
		try {
			queryString = "SELECT COMP_DEFINITION_ID "
					+ "FROM TBL_COMPONENT_DEFINITION "
					+ "WHERE TID = ? AND ASSOCIATED_DST_ID = ?";
			componentStatement = new LoggableStatement(tid, dbCon, queryString);
			int iCounter = 1;
			componentStatement.setInt(iCounter++, tid);
			componentStatement.setInt(iCounter++, dstId);
			// Existence is all that matters, so a fetch size of one avoids buffering further rows.
			componentStatement.setFetchSize(1);
			componentResultSet = componentStatement.executeQuery();
			if (componentResultSet.next()) {
				bFlag = true;
			}

			// An instance counts only when its DST has source type code 3 or 4, or code 2 with
			// SNAPSHOT_FG set to 1; instances of DSTs with other codes are ignored.
			queryString = "SELECT DATA_INSTANCE_ID "
					+ "FROM TBL_DST_INSTANCE DSI, TBL_DST DST "
					+ " WHERE DSI.TID = ? AND DST.TID = ? "
					+ " AND DSI.DST_ID = ? AND DSI.DST_ID = DST.DST_ID "
					+ " AND (DST.DATA_SOURCE_TYPE_CD IN (3,4) OR (DST.DATA_SOURCE_TYPE_CD = 2 AND DSI.SNAPSHOT_FG = 1))";
			instanceStatement = new LoggableStatement(tid, dbCon, queryString);
			iCounter = 1;
			instanceStatement.setInt(iCounter++, tid);
			// The tenant id is bound twice, once for each joined table, so both sides of the join
			// stay within the same tenant.
			instanceStatement.setInt(iCounter++, tid);
			instanceStatement.setInt(iCounter++, dstId);
			instanceStatement.setFetchSize(1);
			instanceResultSet = instanceStatement.executeQuery();
			if (instanceResultSet.next()) {
				bFlag = true;
			}

			// dstId is bound twice because an entity refers to the DST if it appears as either its
			// main DST or its filter DST.
			queryString = "SELECT ENTITY_ID FROM TBL_ENTITY EN "
					+ "WHERE EN.TID = ? AND (EN.ENTITY_DST_ID = ? OR EN.ENTITY_FILT_DST_ID = ?)";
			entityStatement = new LoggableStatement(tid, dbCon, queryString);
			iCounter = 1;
			entityStatement.setInt(iCounter++, tid);
			entityStatement.setInt(iCounter++, dstId);
			entityStatement.setInt(iCounter++, dstId);
			entityStatement.setFetchSize(1);
			entityResultSet = entityStatement.executeQuery();
			if (entityResultSet.next()) {
				bFlag = true;
			}

			// Finds other DSTs that name this one as their default DST.
			queryString = "SELECT DST_ID FROM TBL_DST WHERE TID = ? AND "
					+ "DEFAULT_DST_ID = ?";
			defaultStatement = new LoggableStatement(tid, dbCon, queryString);
			iCounter = 1;
			defaultStatement.setInt(iCounter++, tid);
			defaultStatement.setInt(iCounter++, dstId);
			defaultStatement.setFetchSize(1);
			defaultResultSet = defaultStatement.executeQuery();
			if (defaultResultSet.next()) {
				bFlag = true;
			}
		} catch (SQLException sqlException) {
			String errorMessage = VRMUtility.getTenancyPrefix(tid)
					+ "Exception in findByCriteria() method of DSTReferenceChecksDAO "
					+ "Error Message: " + sqlException.getMessage()
					+ " SQL state: " + sqlException.getSQLState()
					+ " Error code: " + sqlException.getErrorCode();
			logManager.error(errorMessage, sqlException);
			throw new VermilionFatalException(errorMessage, 10);
		} finally {
			// Unlike the SQL in the try block, a failed close here does not raise an exception; it
			// is only logged as a warning, so the outcome of the checks is kept.
			if (componentResultSet != null) {
				try {
					componentResultSet.close();
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tid)
									+ "SQLException closing a ResultSet in "
									+ "findByCriteria() method of DSTReferenceChecksDAO.");
				}
			}
			if (componentStatement != null) {
				try {
					componentStatement.close();
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tid)
									+ "SQLException closing a LoggableStatement in "
									+ "findByCriteria() method of DSTReferenceChecksDAO.");
				}
			}
			if (instanceResultSet != null) {
				try {
					instanceResultSet.close();
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tid)
									+ "SQLException closing a ResultSet in "
									+ "findByCriteria() method of DSTReferenceChecksDAO.");
				}
			}
			if (instanceStatement != null) {
				try {
					instanceStatement.close();
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tid)
									+ "SQLException closing a LoggableStatement in "
									+ "findByCriteria() method of DSTReferenceChecksDAO.");
				}
			}
			if (entityResultSet != null) {
				try {
					entityResultSet.close();
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tid)
									+ "SQLException closing a ResultSet in "
									+ "findByCriteria() method of DSTReferenceChecksDAO.");
				}
			}
			if (entityStatement != null) {
				try {
					entityStatement.close();
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tid)
									+ "SQLException closing a LoggableStatement in "
									+ "findByCriteria() method of DSTReferenceChecksDAO.");
				}
			}
			if (defaultResultSet != null) {
				try {
					defaultResultSet.close();
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tid)
									+ "SQLException closing a ResultSet in "
									+ "findByCriteria() method of DSTReferenceChecksDAO.");
				}
			}
			if (defaultStatement != null) {
				try {
					defaultStatement.close();
				} catch (SQLException sqle) {
					logManager
							.warn(VRMUtility.getTenancyPrefix(tid)
									+ "SQLException closing a LoggableStatement in "
									+ "findByCriteria() method of DSTReferenceChecksDAO.");
				}
			}
		}
		logManager.info(VRMUtility.getTenancyPrefix(tid)
				+ "End of findByCriteria().");
		// Reached only when no query threw; the flag is true as soon as any of the four checks
		// found a reference.
		return bFlag;
	}
}
