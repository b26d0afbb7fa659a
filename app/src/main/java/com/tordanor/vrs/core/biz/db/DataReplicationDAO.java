/*
 * Reads the replication listener settings stored for a tenancy, type code and source code.
 * getListenerDetails always returns an object. The object starts with the two codes and a listener
 * flag of 0, and its other fields are then overwritten from any matching row of
 * TBL_REPLICATION_LISTENER. A missing entry therefore reads as not listening, with the other
 * fields left unset.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.DataReplicationListenerData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class handles data replication related persistent actions.
 */
public class DataReplicationDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(DataReplicationDAO.class);

	/**
	 * Single argument constructor requiring a db connection.
	 * 
	 * @param dbCon
	 *            the database connection.
	 * @throws VermilionFatalException
	 */
	public DataReplicationDAO(Connection dbCon)
			throws VermilionFatalException {
		super(dbCon);
	}
	
	/**
	 * Retrieves details for a Data Listener/Replication entry in the db.
	 * 
	 * @param tid
	 *            the tenancy id.
	 * @param typeCd
	 *            the replication type code.
	 * @param sourceCd
	 *            the source code.
	 * @return the listener details; listener flag 0 if no entry is found.
	 * @throws VermilionFatalException
	 */
	public DataReplicationListenerData getListenerDetails(int tid,
			String typeCd, String sourceCd) throws VermilionFatalException {

		String thisMethod = "getListenerDetails";
		DataReplicationListenerData rld = new DataReplicationListenerData();
		rld.setTypeCd(typeCd);
		rld.setSourceCd(sourceCd);
		rld.setListenerFg(0); // default.
		LoggableStatement ps = null;
		ResultSet rs = null;
		String sQry = "SELECT TYPE_CD, SOURCE_CD, SOURCE_NM, METHOD_CD, BEHAVIOUR_CD"
				+ ", LISTEN_FG, TARGET_SP, REMOTE_JDBC_URL, LAST_RUN_DT, VRS_USER_ID_FG"
				+ " FROM TBL_REPLICATION_LISTENER"
				+ " WHERE TID = ?"
				+ " AND TYPE_CD = ?"
				+ " AND SOURCE_CD = ?";
		try {
			ps = new LoggableStatement(tid, dbCon, sQry);
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setString(iCounter++, typeCd);
			ps.setString(iCounter++, sourceCd);
			rs = ps.executeQuery();
			// If several rows match, each one overwrites the one before, so the last row read
			// wins. JDBC getInt returns 0 for SQL NULL, so a NULL LISTEN_FG or VRS_USER_ID_FG also
			// reads as 0.
			while (rs.next()) {
				rld.setSourceNm(rs.getString("SOURCE_NM"));
				rld.setMethodCd(rs.getString("METHOD_CD"));
				rld.setBehaviourCd(rs.getString("BEHAVIOUR_CD"));
				rld.setListenerFg(rs.getInt("LISTEN_FG"));
				rld.setTargetSP(rs.getString("TARGET_SP"));
				rld.setTargetURL(rs.getString("REMOTE_JDBC_URL"));
				rld.setLastRunDt(rs.getDate("LAST_RUN_DT"));
				rld.setVrsUserIdFg(rs.getInt("VRS_USER_ID_FG"));
			}
		} catch (SQLException e) {
			// The message carries the tenancy prefix, class, method and SQL state. The driver's
			// error code is passed on as the exception's code.
			String msg = VRMUtility.getTenancyPrefix(tid) + "SQLError in "
					+ this.getClass().getName() + "." + thisMethod + ". ERROR: "
					+ e.getMessage() + "; STATE: " + e.getSQLState()
					+ "; CODE: " + e.getErrorCode();
			logManager.error(msg, e);
			throw new VermilionFatalException(msg, e.getErrorCode());
		} finally {
			// Close failures are logged at info level and not rethrown, so they never replace the
			// returned result or an exception already on its way out.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlException) {
					logManager.info(VRMUtility.getTenancyPrefix(tid) + "["
							+ this.getClass().getName() + "." + thisMethod
							+ "] Problem closing ResultSet.");
				}
			}

			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqlException) {
					logManager.info(VRMUtility.getTenancyPrefix(tid) + "["
							+ this.getClass().getName() + "." + thisMethod
							+ "] Problem closing LoggableStatement.");
				}
			}
		}
		return rld;
	} 
}
