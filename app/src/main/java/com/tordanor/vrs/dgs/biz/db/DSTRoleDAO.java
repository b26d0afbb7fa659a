/*
 * Reads, inserts and deletes the rows in TBL_DST_ROLE that link one DST to its roles, with every
 * query limited to the tenant given by tid, in the manner of RSTRoleDAO. Reads join TBL_DST_ROLE
 * with TBL_ROLE and build a ViewCompListData; writes take their values from a DSTDefnListData's
 * role list. No method commits, rolls back or closes the connection. A raw SQLException becomes a
 * VermilionFatalException with code 10, a duplicate key on insert a non-fatal code 4.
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
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DSTRoleDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(DSTRoleDAO.class);

	public DSTRoleDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Returns the system roles assigned to the DST, sorted by name without regard to case, each
	 * with the role id, code, name and the PERMISSION of the link row. A DST without roles gives
	 * an empty list.
	 */
	public ViewCompListData findByCriteria(int tid, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		ViewCompListData viewCompLD = new ViewCompListData();
		try {
			String queryString = "SELECT DSTROLE.ROLE_ID, DSTROLE.PERMISSION, ROLE.ROLE_NM, ROLE.ROLE_CODE_CD "
					+ " FROM TBL_DST_ROLE DSTROLE, TBL_ROLE ROLE "
					+ " WHERE DSTROLE.TID = ? AND ROLE.TID = ? AND DSTROLE.DST_ID = ? "
					+ " AND ROLE.ROLE_ID = DSTROLE.ROLE_ID "
					+ " AND ROLE.ROLE_TYPE_FG = " + CommonConstants.ROLE_TYPE_SYSTEM
					+ " ORDER BY UPPER(ROLE.ROLE_NM)";
			ps = new LoggableStatement(tid, dbCon, queryString);
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, dstId);
			rs = ps.executeQuery();
			while (rs.next()) {
				ViewCompData compData = new ViewCompData();
				compData.setCompId(rs.getInt("ROLE_ID"));
				compData.setCompCode(rs.getString("ROLE_CODE_CD"));
				compData.setPermission(rs.getInt("PERMISSION"));
				compData.setCompName(emptyStringToNull(rs.getString("ROLE_NM")));
				viewCompLD.add(compData);
			}
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: findByCriteria() method of DSTRoleDAO. ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() method of DSTRoleDAO. ERROR: "
					+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 10);
		} finally {
			close(rs);
			close(ps);
		}
		return viewCompLD;
	}

	/**
	 * Inserts one TBL_DST_ROLE row per entry of the definition's role list, under its DST id.
	 */
	public void createByCriteria(int tid, DSTDefnListData dstLD) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		int iLockCount = 0;
		try {
			String queryString = " INSERT INTO TBL_DST_ROLE (TID, ROLE_ID, DST_ID, PERMISSION, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ " VALUES (?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ", ?) ";
			ps = new LoggableStatement(tid, dbCon, queryString);
			for (int i = 0; i < dstLD.getRoleLD().getSize(); i++) {
				int iCounter = 1;
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstLD.getRoleLD().getCompAt(i).getCompId());
				ps.setInt(iCounter++, dstLD.getDSTId());
				ps.setInt(iCounter++, dstLD.getRoleLD().getCompAt(i).getPermission());
				ps.setInt(iCounter++, dstLD.getRoleLD().getCompAt(i).getUserId());
				ps.setString(iCounter++, VRMUtility.getCurrentDate());
				ps.setInt(iCounter++, iLockCount);
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "Exception in: createByCriteria() method of DSTRoleDAO. ERROR: " + e.getMessage());
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in createByCriteria() method of DSTRoleDAO. ERROR: " + e.getMessage(), 4);
			}
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: createByCriteria() method of DSTRoleDAO. ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in createByCriteria() method of DSTRoleDAO. ERROR: "
					+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 10);
		} finally {
			close(ps);
		}
	}

	/**
	 * Deletes every TBL_DST_ROLE row of the definition's DST.
	 */
	public void removeByCriteria(int tid, DSTDefnListData dstLD) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, " DELETE FROM TBL_DST_ROLE WHERE TID = ? AND DST_ID = ? ");
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, dstLD.getDSTId());
			ps.executeUpdate();
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: removeByCriteria() method of DSTRoleDAO. ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in removeByCriteria() method of DSTRoleDAO. ERROR: "
					+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 10);
		} finally {
			close(ps);
		}
	}
}
