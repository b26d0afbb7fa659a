/*
 * Gives the workflow engine client static methods that reach the WFEngine remote bean (and the
 * Task bean for the deferred automatic tasks) without doing the lookup or handling remote failures
 * themselves. Each method asks VRSBD.getRemote for the bean by its name and home interface class,
 * forwards its arguments and returns whatever the bean returns. A RemoteException becomes a
 * VermilionFatalException with code 8001; a bean's VermilionNonFatalException or
 * VermilionFatalException is logged and rethrown as is, so that WFClient.resetRequired sees the
 * bean's error code.
 */
package com.tordanor.vrs.wf.biz.bd;

import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.rg.biz.data.PackagedDocumentData;
import com.tordanor.vrs.wf.biz.ejb.Task;
import com.tordanor.vrs.wf.biz.ejb.TaskHome;
import com.tordanor.vrs.wf.biz.ejb.WFEngine;
import com.tordanor.vrs.wf.biz.ejb.WFEngineHome;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every member is static, and each method calls VRSBD.getRemote again instead of keeping a remote
 * reference in a field.
 */
public class WFEngineBD extends VRSBD {

	/**
	 * Shared by every method, but only failure writes to it. Successful calls log nothing here.
	 */
	private static Log logManager = LogFactory.getLog(WFEngineBD.class);

	/**
	 * No instances are made; callers invoke the static methods on the class itself.
	 */
	private WFEngineBD() {
	}

	/**
	 * Sorts a failure of a remote call: a RemoteException becomes a new fatal exception with code
	 * 8001, a non-fatal exception is thrown as is, and a fatal one is returned as is for the
	 * caller to throw; anything else is wrapped with code 10.
	 */
	private static VermilionFatalException failure(String method, Exception e) throws VermilionNonFatalException {
		// RemoteException is tested first and becomes a fresh exception with code 8001. That
		// exception receives only the message and the code, not e as its cause, so the remote
		// stack trace survives only in the error entry logged on the line below.
		if (e instanceof RemoteException) {
			logManager.error("Error: RemoteException in " + method + " method of WFEngineBD " + e.getMessage(), e);
			return new VermilionFatalException("Error: RemoteException in " + method + " method of WFEngineBD " + e.getMessage(), 8001);
		}
		// A non-fatal exception is logged at info level without a stack trace and thrown from
		// inside this helper unchanged, so the caller sees the bean's own error code rather than a
		// wrapped one.
		if (e instanceof VermilionNonFatalException) {
			logManager.info("WFEngineBD." + method + "()" + e.getMessage());
			throw (VermilionNonFatalException) e;
		}
		// Only fatal exceptions and unexpected exceptions reach this point. Both are logged at
		// error level with their stack trace. The message has no separator between the parentheses
		// and the text, so a failure "boom" in resetTasks logs "WFEngineBD.resetTasks()boom".
		logManager.error("WFEngineBD." + method + "()" + e.getMessage(), e);
		// A fatal exception is handed back as the same object, keeping its code, so the caller's
		// throw re-raises it rather than a copy.
		if (e instanceof VermilionFatalException) {
			return (VermilionFatalException) e;
		}
		// Anything else is wrapped with code 10 and keeps e as its cause. This covers a runtime
		// exception from the bean call, or a ClassCastException from the casts in getWFEngine and
		// getTask, since those run inside each caller's try.
		return new VermilionFatalException("WFEngineBD." + method + "()" + e.getMessage(), 10, e);
	}

	/**
	 * The lookup runs on every call and inside each public method's try block. A lookup failure
	 * therefore goes through failure just like a failed bean call, and is logged a second time
	 * there if getRemote already logged it.
	 */
	private static WFEngine getWFEngine() throws VermilionNonFatalException, VermilionFatalException {
		return (WFEngine) getRemote("WFEngine", WFEngineHome.class);
	}

	/**
	 * Only dirtyDeferredAutomaticTasks uses this Task bean; every other method goes to the
	 * WFEngine bean.
	 */
	private static Task getTask() throws VermilionNonFatalException, VermilionFatalException {
		return (Task) getRemote("Task", TaskHome.class);
	}

	public static void processManualTasks(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().processManualTasks(tid);
		} catch (Exception e) {
			// failure either throws a non-fatal exception itself or returns a fatal one. This
			// throw makes the fatal case leave the method, and it lets the compiler see that the
			// catch never falls through without a result in the methods that return a value.
			throw failure("processManualTasks", e);
		}
	}

	public static void processOverdueTasks(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().processOverdueTasks(tid);
		} catch (Exception e) {
			throw failure("processOverdueTasks", e);
		}
	}

	public static void waitForResourceTask(int tid, int taskId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().waitForResourceTask(tid, taskId);
		} catch (Exception e) {
			throw failure("waitForResourceTask", e);
		}
	}

	public static void getDataTask(int tid, int taskId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().getDataTask(tid, taskId);
		} catch (Exception e) {
			throw failure("getDataTask", e);
		}
	}

	public static void runCustomTask(int tid, int taskId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().runCustomTask(tid, taskId);
		} catch (Exception e) {
			throw failure("runCustomTask", e);
		}
	}

	public static void generateReportTask(int tid, int taskId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().generateReportTask(tid, taskId);
		} catch (Exception e) {
			throw failure("generateReportTask", e);
		}
	}

	/**
	 * docData and pkgId are forwarded without any check, so a null or empty collection reaches the
	 * bean exactly as given.
	 */
	public static void deliverPackageTask(int tid, int taskId, Collection<PackagedDocumentData> docData, int pkgId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().deliverPackageTask(tid, taskId, docData, pkgId);
		} catch (Exception e) {
			throw failure("deliverPackageTask", e);
		}
	}

	public static void emailReportTask(int tid, int taskId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().emailReportTask(tid, taskId);
		} catch (Exception e) {
			throw failure("emailReportTask", e);
		}
	}

	public static void copyReportFileTask(int tid, int taskId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().copyReportFileTask(tid, taskId);
		} catch (Exception e) {
			throw failure("copyReportFileTask", e);
		}
	}

	public static void taskStatusChecker(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().taskStatusChecker(tid);
		} catch (Exception e) {
			throw failure("taskStatusChecker", e);
		}
	}

	public static void resetTasks(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().resetTasks(tid);
		} catch (Exception e) {
			throw failure("resetTasks", e);
		}
	}

	public static void generateEmails(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().generateEmails(tid);
		} catch (Exception e) {
			throw failure("generateEmails", e);
		}
	}

	public static void generatePreviewTask(int tid, int taskId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().generatePreviewTask(tid, taskId);
		} catch (Exception e) {
			throw failure("generatePreviewTask", e);
		}
	}

	/**
	 * daysBack is passed on unchecked, so a zero or negative value is left to the bean to handle.
	 */
	public static void workflowCleanUp(int tid, int daysBack)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().workflowCleanUp(tid, daysBack);
		} catch (Exception e) {
			throw failure("workflowCleanUp", e);
		}
	}

	/**
	 * yearsBack is forwarded unchecked, like daysBack above.
	 */
	public static void workflowMISCleanUp(int tid, int yearsBack)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().workflowMISCleanUp(tid, yearsBack);
		} catch (Exception e) {
			throw failure("workflowMISCleanUp", e);
		}
	}

	/**
	 * The bean's map is returned as is. A null or empty result passes straight through, and a
	 * failure yields an exception, never an empty map.
	 */
	public static Map<String, Set<Integer>> getDirtyTaskData(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getWFEngine().getDirtyTaskData(tid);
		} catch (Exception e) {
			throw failure("getDirtyTaskData", e);
		}
	}

	public static List<Integer> getInProgressWaitForTasks(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getWFEngine().getInProgressWaitForTasks(tid);
		} catch (Exception e) {
			throw failure("getInProgressWaitForTasks", e);
		}
	}

	/**
	 * A failed call throws instead of returning false, so a false result always comes from the
	 * bean.
	 */
	public static boolean isEmailNotificationRequired(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getWFEngine().isEmailNotificationRequired(tid);
		} catch (Exception e) {
			throw failure("isEmailNotificationRequired", e);
		}
	}

	public static void checkRunningScheduleStatuses(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getWFEngine().checkRunningScheduleStatuses(tid);
		} catch (Exception e) {
			throw failure("checkRunningScheduleStatuses", e);
		}
	}

	/**
	 * The exception text still names WFEngineBD, even though this call goes to the Task bean.
	 */
	public static void dirtyDeferredAutomaticTasks(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getTask().dirtyDeferredAutomaticTasks(tid);
		} catch (Exception e) {
			throw failure("dirtyDeferredAutomaticTasks", e);
		}
	}
}
