/*
 * The common part of the workflow session beans (Task, Obligations, Schedule, ScheduleDefn and
 * WFEngine): the empty life-cycle methods of a stateless session bean, the connection of one call,
 * taken from ConnectionManager with auto-commit off and ended either by closeConnection (a call that
 * only reads) or by endConnection (a call that writes: committed when its work succeeded, rolled
 * back otherwise, and closed either way), and the TBL_WF_DIRTY row through which a changed task or
 * schedule reaches the workflow engine's status thread.
 */
package com.tordanor.vrs.wf.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.wf.biz.db.TaskTableDAO;

import java.sql.Connection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public abstract class WfSessionBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
	}

	protected static Connection getConnection() throws VermilionFatalException, VermilionNonFatalException {
		return ConnectionManager.getInstance().getConnection();
	}

	protected static void closeConnection(Connection con) throws VermilionFatalException, VermilionNonFatalException {
		ConnectionManager.getInstance().closeConnection(con);
	}

	/**
	 * Commits the call's work when ok, else rolls it back, and closes the connection. A failed
	 * rollback is only logged, so that the failure of the call itself is what its caller gets.
	 */
	protected static void endConnection(Connection con, boolean ok) throws VermilionFatalException, VermilionNonFatalException {
		try {
			if (ok) {
				ConnectionManager.getInstance().commitTransaction(con);
			} else {
				TransactionHelper.rollback(con);
			}
		} finally {
			closeConnection(con);
		}
	}

	/** Writes the task (taskId 0: the whole schedule) to TBL_WF_DIRTY under the next id. */
	protected static void dirty(int tid, Connection con, int scheduleId, int taskId) throws VermilionNonFatalException, VermilionFatalException {
		int dirtyId = new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey("TBL_WF_DIRTY").intValue();
		new TaskTableDAO(con).dirtyTask(tid, dirtyId, scheduleId, taskId);
	}
}
