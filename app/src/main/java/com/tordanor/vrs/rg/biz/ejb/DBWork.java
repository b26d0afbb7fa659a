/*
 * The work of one method of the Rg and NewReportGenerationDataXML beans on the connection it is
 * given. execute runs it on a new connection from ConnectionManager: it commits when the work
 * returns, rolls back when it throws, and closes the connection in either case.
 */
package com.tordanor.vrs.rg.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;

import java.sql.Connection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract class DBWork<T> {

	private static Log logManager = LogFactory.getLog(DBWork.class);

	public abstract T run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException;

	static <T> T execute(int tid, String methodName, DBWork<T> work) throws VermilionNonFatalException, VermilionFatalException {
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method " + methodName + "().");
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		Connection dbConnection = connectionManager.getConnection();
		boolean committed = false;
		try {
			T result = work.run(dbConnection);
			connectionManager.commitTransaction(dbConnection);
			committed = true;
			return result;
		} finally {
			if (!committed) {
				TransactionHelper.rollback(dbConnection);
			}
			connectionManager.closeConnection(dbConnection);
		}
	}
}
