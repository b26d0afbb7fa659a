/*
 * Reads and writes the role permissions of one kind of definition (component, report or style):
 * the rows of its permission table, one per role, keyed by tenant id, definition id and role id,
 * carried as GenericPermListData. The table, its id column and its permission column are given by
 * the constructor, as ObjectPermissionDAO names them. No method commits, rolls back or closes the
 * connection held by the superclass.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermData;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenericPermDAO extends AbstractRelationalDAO {

	private static Log log = LogFactory.getLog(GenericPermDAO.class);

	public static final String COMPONENT_PERMISSIONS[] = { "TBL_COMPONENT_PERMISSIONS", "COMP_DEFINITION_ID", "COMP_PERMISSIONS_FG" };
	public static final String REPORT_PERMISSIONS[] = { "TBL_REPORT_PERMISSIONS", "REPORT_DEFINITION_ID", "REPORT_PERMISSIONS_FG" };
	public static final String STYLE_PERMISSIONS[] = { "TBL_STYLE_PERMISSIONS", "STYLE_DEFINITION_ID", "STYLE_PERMISSIONS_FG" };

	private final String permTable;
	private final String idColumn;
	private final String permColumn;

	/**
	 * @param permissions one of COMPONENT_PERMISSIONS, REPORT_PERMISSIONS, STYLE_PERMISSIONS
	 */
	public GenericPermDAO(Connection dbCon, String[] permissions) throws VermilionFatalException {
		super(dbCon);
		this.permTable = permissions[0];
		this.idColumn = permissions[1];
		this.permColumn = permissions[2];
	}

	/**
	 * Returns the role permissions of the definition, with each role's name and code, ordered by
	 * role name.
	 */
	public GenericPermListData findByCriteria(int tid, int objectId) throws VermilionNonFatalException, VermilionFatalException {
		GenericPermListData mPermList = new GenericPermListData();
		StringBuilder sbQry = new StringBuilder();
		sbQry.append("SELECT P.ROLE_ID, P." + permColumn + " PERMISSION, R.ROLE_NAME_NM, R.ROLE_CODE_CD ");
		sbQry.append("FROM   " + permTable + " P, TBL_ROLE R ");
		sbQry.append("WHERE  P.TID = ? AND R.TID = ? AND P." + idColumn + " = ? AND R.ROLE_ID = P.ROLE_ID ");
		sbQry.append("ORDER BY UPPER(R.ROLE_NAME_NM)");
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			ps.setInt(1, tid);
			ps.setInt(2, tid);
			ps.setInt(3, objectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				GenericPermData mPerm = new GenericPermData();
				mPerm.setIObjectID(objectId);
				mPerm.setIRoleID(rs.getInt("ROLE_ID"));
				mPerm.setIPermissionFlg(rs.getInt("PERMISSION"));
				mPerm.setStrRoleName(emptyStringToNull(rs.getString("ROLE_NAME_NM")));
				mPerm.setStrRoleCode(emptyStringToNull(rs.getString("ROLE_CODE_CD")));
				mPermList.add(mPerm);
			}
		} catch (SQLException e) {
			throw fatal(tid, "findByCriteria()", e);
		} finally {
			close(rs);
			close(ps);
		}
		return mPermList;
	}

	/**
	 * Inserts one row per role of the list for the definition.
	 */
	public void createByCriteria(int tid, int objectId, GenericPermListData mPermList) throws VermilionNonFatalException,
			VermilionFatalException {
		if (mPermList == null) {
			return;
		}
		String strQry = "INSERT INTO " + permTable + " (TID, " + idColumn + ", ROLE_ID, " + permColumn + ") VALUES (?, ?, ?, ?)";
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, strQry);
			for (GenericPermData mPerm : mPermList.getAlGenericPerms()) {
				ps.setInt(1, tid);
				ps.setInt(2, objectId);
				ps.setInt(3, mPerm.getIRoleID());
				ps.setInt(4, mPerm.getIPermissionFlg());
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw fatal(tid, "createByCriteria()", e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Replaces the definition's role permissions with those of the list.
	 */
	public void storeByCriteria(int tid, int objectId, GenericPermListData mPermList) throws VermilionNonFatalException,
			VermilionFatalException {
		removeByCriteria(tid, objectId);
		createByCriteria(tid, objectId, mPermList);
	}

	public void removeByCriteria(int tid, int objectId) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "DELETE FROM " + permTable + " WHERE TID = ? AND " + idColumn + " = ?");
			ps.setInt(1, tid);
			ps.setInt(2, objectId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatal(tid, "removeByCriteria()", e);
		} finally {
			close(ps);
		}
	}

	private VermilionFatalException fatal(int tid, String methodName, SQLException e) {
		String err = VRMUtility.getTenancyPrefix(tid) + "SQLException in " + methodName + " of GenericPermDAO on " + permTable
				+ ". Error Message: " + e.getMessage() + " SQL state: " + e.getSQLState() + " Error code: [" + e.getErrorCode() + "]";
		log.error(err, e);
		return new VermilionFatalException(err, 10);
	}
}
