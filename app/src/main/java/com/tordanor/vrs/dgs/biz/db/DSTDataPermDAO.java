/*
 * Reads and writes TBL_DST_DATA_PERM, the rows that give a role a numeric permission on a DST.
 * findByCriteria lists each system-type role with permission rows for a DST, together with that
 * role's highest permission. createByCriteria inserts one row per entry of a DSTDefnListData's
 * permission list, and removeByCriteria deletes every row for a DST. getDataPermissions returns
 * the highest permission held on a DST by any of a user's roles. Every method closes its JDBC
 * objects in finally and ignores errors while closing.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DSTDataPermDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(DSTDataPermDAO.class);

	public DSTDataPermDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	public ViewCompListData findByCriteria(int tid,
										   int dstId) 
			throws VermilionNonFatalException, 
					VermilionFatalException {
		
		LoggableStatement ps = null;
		ResultSet rs = null;
		ViewCompListData viewCompLD = new ViewCompListData();
		
		try {
			StringBuilder queryBuf = new StringBuilder();
			
			queryBuf.append("SELECT ROLE.ROLE_ID, ");
			queryBuf.append("       ROLE.ROLE_NM, ");
			queryBuf.append("       ROLE_CODE_CD, ");
			// A role can hold several permission rows for one DST, so MAX together with the GROUP
			// BY yields one row per role, carrying its highest value.
			queryBuf.append("       MAX(DSTPERM.PERMISSION) AS MAXPERM ");
			queryBuf.append("FROM   TBL_ROLE ROLE, ");
			queryBuf.append("       TBL_DST_DATA_PERM DSTPERM ");
			queryBuf.append("WHERE  ROLE.TID = ? ");
			queryBuf.append("AND    DSTPERM.TID = ? ");
			queryBuf.append("AND    DST_ID = ? ");
			queryBuf.append("AND    ROLE.ROLE_ID = DSTPERM.ROLE_ID ");
			// The ROLE_TYPE_SYSTEM constant is concatenated into the SQL text instead of bound,
			// which is why only three placeholders follow.
			queryBuf.append("AND    ROLE.ROLE_TYPE_FG = " + CommonConstants.ROLE_TYPE_SYSTEM + " ");
			queryBuf.append("GROUP BY ROLE.ROLE_ID, ROLE.ROLE_NM, ROLE_CODE_CD ");
			// UPPER makes the role order case-insensitive by name.
			queryBuf.append("ORDER BY UPPER(ROLE.ROLE_NM)");
			
			ps = new LoggableStatement(tid, this.dbCon, queryBuf.toString());
			int iCounter = 1;
			// The tenant ID is bound twice because TBL_ROLE and TBL_DST_DATA_PERM are each
			// filtered by TID separately.
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, dstId);

			rs = ps.executeQuery();
			ViewCompData compData;
			while (rs.next()) {
				compData = new ViewCompData();
				compData.setCompId(rs.getInt("ROLE_ID"));
				compData.setCompName(emptyStringToNull(rs.getString("ROLE_NM")));
				compData.setCompCode(emptyStringToNull(rs.getString("ROLE_CODE_CD")));
				compData.setPermission(rs.getInt("MAXPERM"));
				viewCompLD.add(compData);
				compData = null;
			}
		} 
		catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in findByCriteria() method of DSTDataPermDAO. ERROR: " + e.getMessage(), e );
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() method of DSTDataPermDAO. ERROR: " 
					+ e.getMessage() + "; STATE: " + e.getSQLState() +"; CODE: " + e.getErrorCode(), 10);
		} 
		finally {
			// CLOSE CONNECTION RESOURCES
			if (rs != null) {
				try {
					rs.close();
				} 
				catch (SQLException se) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} 
				catch (SQLException se) {
				}
			}
		}
		// A DST with no matching permission rows is not an error, and the method returns an empty
		// list.
		return viewCompLD;
	}

	public void createByCriteria(int tid, 
								 DSTDefnListData dstLD) 
			throws VermilionNonFatalException, 
					VermilionFatalException {

		LoggableStatement ps = null;
		int iLockCount = 0;

		try {

			// INSERT INTO TBL_DST_DATA_PERM Values (?,?,?,...)
			String queryString = " INSERT INTO TBL_DST_DATA_PERM"
					+ " (TID, ROLE_ID, DST_ID, PERMISSION, "
					+ " MODIFIEDBY_ID, UPT_DT, LOCKCOUNT)"
					+ " VALUES(?, ?, ?, ?, ?, "
					+ this.getSQLFuncFormatDate() + ", ?)  ";

			// One prepared statement is reused for every entry. Each pass rebinds all seven values
			// from position 1, so nothing carries over from the previous row.
			ps = new LoggableStatement(tid, this.dbCon, queryString);

			for (int i = 0; i < dstLD.getDataPermLD().getSize(); i++) {
				int iCounter = 1;
				ps.setInt(iCounter++, tid);

				// ROLE_ID comes from the entry's compId and MODIFIEDBY_ID from its userId, while
				// DST_ID is the same for every row. An empty permission list inserts nothing.
				ps.setInt(iCounter++, dstLD.getDataPermLD().getCompAt(i).getCompId());
				ps.setInt(iCounter++, dstLD.getDSTId());
				ps.setInt(iCounter++, dstLD.getDataPermLD().getCompAt(i).getPermission());
				ps.setInt(iCounter++, dstLD.getDataPermLD().getCompAt(i).getUserId());

				ps.setString(iCounter++, VRMUtility.getCurrentDate()); //current date, always
				ps.setInt(iCounter++, iLockCount);

				ps.executeUpdate();
			}
		} 
		catch (SQLException e) {
			// A duplicate-key error is logged at info level and becomes non-fatal code 4, while
			// every other SQL error becomes fatal code 10. Rows inserted for earlier entries are
			// not removed by this method.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "Exception in: createByCriteria() method of DSTDataPermDAO. ERROR: " + e.getMessage());
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in createByCriteria() method of DSTDataPermDAO." + "ERROR: " + e.getMessage(), 4);
			} 
			else {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: createByCriteria() method of DSTDataPermDAO. ERROR: " + e.getMessage(), e );
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in createByCriteria() method of DSTDataPermDAO." + "ERROR: " + e.getMessage() + "; STATE: "
						+ e.getSQLState() + "; CODE: " + e.getErrorCode(), 10);
			}
		} 
		finally {
			// CLOSE CONNECTION RESOURCES
			if (ps != null) {
				try {
					ps.close();
				} 
				catch (SQLException se) {
				}
			}
		}
	}

	public void removeByCriteria(int tid, 
								 DSTDefnListData dstData)
			throws VermilionNonFatalException, 
					VermilionFatalException {

		LoggableStatement ps = null;

		try {
			// DELETE TBL_DST_DATA_PERM WHERE.. : DELETE ALL ROWS FOR A PARTICULAR
			// DST ID
			String queryString = " DELETE FROM TBL_DST_DATA_PERM"
					+ " WHERE TID = ?"
					+ " AND DST_ID = ? ";

			ps = new LoggableStatement(tid, this.dbCon, queryString);

			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			// All permission rows of the DST are deleted, whatever their role. A DST with no rows
			// deletes nothing and raises no error.
			ps.setInt(iCounter++, dstData.getDSTId());

			ps.executeUpdate();
		} 
		catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: removeByCriteria() method of" + "DSTDataPermDAO" +
					"Error Message: " + e.getMessage(), e );

			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in removeByCriteria() " + "method of DSTDataPermDAO."
					+ "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()
					+ "Error code: " + e.getErrorCode(), 10);
		} 
		finally {
			// CLOSE CONNECTION RESOURCES
			if (ps != null) {
				try {
					ps.close();
				} 
				catch (SQLException se) {
				}
			}
		}
	}

	public int getDataPermissions(int tid, 
								  ViewDataInputListData criteria) 
			throws VermilionNonFatalException, 
					VermilionFatalException {

		LoggableStatement ps = null;
		ResultSet rs = null;
		logManager.debug("Entering getDataPermissions()");
		// The DST ID is read from the criteria's compId and the user from getUserId.
		int dstId = criteria.getCompId();
		int maxDataPermission = 0;

		try {
			// QUERY THE DATABASE
			StringBuilder sbQuery = new StringBuilder("SELECT DISTINCT MAX(PERMISSION) MAXPERM ");
			sbQuery.append("FROM TBL_DST_DATA_PERM PRM ");
			sbQuery.append("WHERE PRM.TID = ? AND PRM.DST_ID = ? AND PRM.ROLE_ID IN ( ");
			// The subquery collects the user's roles from TBL_USER_ROLE, and MAX picks the highest
			// permission among them. For example, roles holding permissions 1 and 3 give 3.
			sbQuery.append("SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?)");
			
			ps = new LoggableStatement(tid, this.dbCon, sbQuery.toString());
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, dstId);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, criteria.getUserId());
			// The aggregate returns at most one row.
			ps.setFetchSize(1);
			
			rs = ps.executeQuery();
			if ( rs.next() )
			{
				// If the user has no permission rows on the DST, MAX yields SQL NULL, which getInt
				// reads as 0, so the method returns 0.
				maxDataPermission = rs.getInt("MAXPERM");
			}
		} 
		catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: getDataPermissions() method of DSTDataPermDAO. ERROR: " + e.getMessage(), e );
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in getDataPermissions() " + "method of DSTDataPermDAO."
					+ "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()
					+ "Error code: " + e.getErrorCode(), 10);
		} 
		finally {
			// CLOSE CONNECTION RESOURCES
			if (rs != null) {
				try {
					rs.close();
				} 
				catch (SQLException se) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} 
				catch (SQLException se) {
				}
			}
		}
		logManager.debug("Exiting getDataPermissions(). maxDataPermission=" + maxDataPermission);
		return maxDataPermission;
	}
}
