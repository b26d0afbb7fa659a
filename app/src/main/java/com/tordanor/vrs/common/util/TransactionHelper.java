/*
 * Ends the work of a session bean on a connection from ConnectionManager, for the beans that
 * commit, roll back and close their connections themselves. end commits the DAO's connection if
 * the work succeeded, else rolls it back, and then closes it. rollback undoes the work of a failed
 * call before the bean rethrows its exception (a connection never taken is left alone); a failed
 * rollback is logged, not thrown, so the call's own exception is the one that goes back.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.biz.db.AbstractDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.sql.Connection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionHelper {

	private static Log logManager = LogFactory.getLog(TransactionHelper.class);

	public static void end(AbstractDAO dao, boolean ok) throws VermilionFatalException {
		try {
			if (ok) {
				dao.commitTransaction();
			} else {
				dao.rollbackTransaction();
			}
		} finally {
			dao.closeConnection();
		}
	}

	public static void rollback(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			ConnectionManager.getInstance().rollbackTransaction(conn);
		} catch (Exception e) {
			logManager.error("Rollback failed: " + e.getMessage(), e);
		}
	}
}
