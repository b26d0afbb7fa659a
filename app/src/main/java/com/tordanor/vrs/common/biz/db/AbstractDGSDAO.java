/*
 * Adds to AbstractDAO an abstract getData for subclasses to implement and a pool-based connection
 * check. testConnection borrows a connection described by a ConnectionInfo from the shared
 * DBPoolManager and closes it at once. It never returns false: a failure surfaces as an exception
 * from getConnection, and only reaching the end returns true. closeConnection is overridden so
 * that a failed close is ignored.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionInfo;
import com.tordanor.vrs.common.util.DBPoolManager;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class AbstractDGSDAO extends AbstractDAO implements DGSInterface{

	abstract public Object getData(Object mInput) throws VermilionFatalException, VermilionNonFatalException;

	/**
	 * @param mInfo Connection information for the Database that is to be tested.
	 */
	public boolean testConnection(ConnectionInfo mInfo)
			throws VermilionFatalException, VermilionNonFatalException {
		Connection conn = null;
		try {
			DBPoolManager connectionPool = DBPoolManager.getInstance();
			conn = connectionPool.getConnection(mInfo);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					// ignored; the connection was obtained successfully
				}
			}
		}

		return true;
	}

	/**
	 * Unlike the base version, a failed close is silently ignored and dbCon keeps its reference,
	 * so callers get no exception.
	 */
	public void closeConnection() throws VermilionFatalException {

		if (dbCon != null) {
			try {
				dbCon.close();
				dbCon = null;
			} catch (SQLException e) {
			}
		}
	}

}
