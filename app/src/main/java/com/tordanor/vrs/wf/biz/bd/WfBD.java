/*
 * Gives the workflow callers static methods that reach the Task, Schedule, ScheduleDefn and
 * Obligations remote beans, and the EJB3 obligation sync, without doing the lookup or handling
 * remote failures themselves. Each method asks VRSBD.getRemote for the bean by its name and home
 * interface class, forwards its arguments and returns whatever the bean returns. A RemoteException
 * becomes a VermilionFatalException with code 8001; a bean's VermilionNonFatalException or
 * VermilionFatalException is logged and rethrown as is, so its error code reaches the caller.
 */
package com.tordanor.vrs.wf.biz.bd;

import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.ScheduleDefinitionObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.PackagedDocumentData;
import com.tordanor.vrs.wf.biz.data.ObligationKeyInfoData;
import com.tordanor.vrs.wf.biz.data.PackageDefinition;
import com.tordanor.vrs.wf.biz.data.PackagingDefinitions;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ScheduleKeyInfoData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.ejb.Obligations;
import com.tordanor.vrs.wf.biz.ejb.ObligationsHome;
import com.tordanor.vrs.wf.biz.ejb.Schedule;
import com.tordanor.vrs.wf.biz.ejb.ScheduleDefn;
import com.tordanor.vrs.wf.biz.ejb.ScheduleDefnHome;
import com.tordanor.vrs.wf.biz.ejb.ScheduleHome;
import com.tordanor.vrs.wf.biz.ejb.Task;
import com.tordanor.vrs.wf.biz.ejb.TaskHome;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleDTO;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every member is static, and each method calls VRSBD.getRemote again instead of keeping a remote
 * reference in a field.
 */
public class WfBD extends VRSBD {

	private static Log logManager = LogFactory.getLog(WfBD.class);

	private WfBD() {
	}

	/**
	 * Sorts a failure of a remote call: a RemoteException becomes a new fatal exception with code
	 * 8001, a non-fatal exception is thrown as is, and a fatal one is returned as is for the
	 * caller to throw; anything else is wrapped with code 10.
	 */
	private static VermilionFatalException failure(String method, Exception e) throws VermilionNonFatalException {
		if (e instanceof RemoteException) {
			logManager.error("Error: RemoteException in " + method + " method of WfBD " + e.getMessage(), e);
			return new VermilionFatalException("Error: RemoteException in " + method + " method of WfBD " + e.getMessage(), 8001);
		}
		if (e instanceof VermilionNonFatalException) {
			logManager.info("WfBD." + method + "()" + e.getMessage());
			throw (VermilionNonFatalException) e;
		}
		logManager.error("WfBD." + method + "()" + e.getMessage(), e);
		if (e instanceof VermilionFatalException) {
			return (VermilionFatalException) e;
		}
		return new VermilionFatalException("WfBD." + method + "()" + e.getMessage(), 10, e);
	}

	private static Task getTask() throws VermilionNonFatalException, VermilionFatalException {
		return (Task) getRemote("Task", TaskHome.class);
	}

	private static Schedule getSchedule() throws VermilionNonFatalException, VermilionFatalException {
		return (Schedule) getRemote("Schedule", ScheduleHome.class);
	}

	private static ScheduleDefn getScheduleDefn() throws VermilionNonFatalException, VermilionFatalException {
		return (ScheduleDefn) getRemote("ScheduleDefn", ScheduleDefnHome.class);
	}

	private static Obligations getObligations() throws VermilionNonFatalException, VermilionFatalException {
		return (Obligations) getRemote("Obligations", ObligationsHome.class);
	}

	// -------------------------------------------------------------------------------------
	// SCHEDULE DEFINITIONS
	// -------------------------------------------------------------------------------------

	/**
	 * Returns the schedule definition named in data, without its packaging definitions.
	 */
	public static SchDefnKeyInfoData viewModifySchDefn(int tid, SchDefnKeyInfoData data)
			throws VermilionNonFatalException, VermilionFatalException {
		return viewModifySchDefn(tid, data, false);
	}

	public static SchDefnKeyInfoData viewModifySchDefn(int tid, SchDefnKeyInfoData data, boolean packagesIncluded)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getScheduleDefn().viewModifySchDefn(tid, data, packagesIncluded);
		} catch (Exception e) {
			throw failure("viewModifySchDefn", e);
		}
	}

	public static PackagingDefinitions getSchedDefnPackagingDefinitions(int tid, int schedDefnId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getScheduleDefn().getSchedDefnPackagingDefinitions(tid, schedDefnId);
		} catch (Exception e) {
			throw failure("getSchedDefnPackagingDefinitions", e);
		}
	}

	public static VRSObjectListWrapper<ScheduleDefinitionObject> getTaggedScheduleDefinitions(ExportOptions exportOptions)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getScheduleDefn().getTaggedScheduleDefinitions(exportOptions);
		} catch (Exception e) {
			throw failure("getTaggedScheduleDefinitions", e);
		}
	}

	public static PackageDefinition getPackageDefinitionById(int tid, int packageId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getScheduleDefn().getPackageDefinitionById(tid, packageId);
		} catch (Exception e) {
			throw failure("getPackageDefinitionById", e);
		}
	}

	// -------------------------------------------------------------------------------------
	// SCHEDULES
	// -------------------------------------------------------------------------------------

	public static ScheduleKeyInfoData viewModifySchInstance(int tid, ScheduleKeyInfoData schedule)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getSchedule().viewModifySchInstance(tid, schedule);
		} catch (Exception e) {
			throw failure("viewModifySchInstance", e);
		}
	}

	/**
	 * Returns the owner role and the entities of the schedule definition whose id is in data.
	 */
	public static ScheduleKeyInfoData getSDEntityInfo(int tid, ViewCompData data)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getSchedule().getSDEntityInfo(tid, data);
		} catch (Exception e) {
			throw failure("getSDEntityInfo", e);
		}
	}

	public static ScheduleKeyInfoData generateSchedule(int tid, SchDefnKeyInfoData schDefnKeyInfo)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getSchedule().generateSchedule(tid, schDefnKeyInfo);
		} catch (Exception e) {
			throw failure("generateSchedule", e);
		}
	}

	public static List<SchDefnKeyInfoData> getScheduleDefinitionsAwaitingScheduleCreation(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getSchedule().getScheduleDefinitionsAwaitingScheduleCreation(tid);
		} catch (Exception e) {
			throw failure("getScheduleDefinitionsAwaitingScheduleCreation", e);
		}
	}

	public static void setScheduleRunning(int tid, Integer scheduleId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getSchedule().setScheduleRunning(tid, scheduleId);
		} catch (Exception e) {
			throw failure("setScheduleRunning", e);
		}
	}

	// -------------------------------------------------------------------------------------
	// OBLIGATIONS
	// -------------------------------------------------------------------------------------

	public static ObligationKeyInfoData viewModifyObligation(int tid, int obligationId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getObligations().viewModifyObligation(tid, obligationId);
		} catch (Exception e) {
			throw failure("viewModifyObligation", e);
		}
	}

	public static List<Integer> getEntityObligationIds(int tid, int entityId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getObligations().getEntityObligationIds(tid, entityId);
		} catch (Exception e) {
			throw failure("getEntityObligationIds", e);
		}
	}

	public static Set<String> getDateKeyEntityList(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getObligations().getDateKeyEntityList(tid);
		} catch (Exception e) {
			throw failure("getDateKeyEntityList", e);
		}
	}

	/**
	 * Runs the obligation rule synchronisation that syncData describes: compCode holds the rule
	 * code, which is turned into the rule id, and hashValue the request id (0 asks for a new one).
	 * The rest of syncData (user, client, key field, log and audit flags) goes to the sync as is.
	 */
	public static void synchObligationRule(int tid, ViewCompData syncData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			ObligationRuleDTO rule = RemoteEJB3ServiceLocator.getInstance().getObligationRuleService()
					.findByCodeCd(tid, syncData.getCompCode());
			RemoteEJB3ServiceLocator.getInstance().getObligationSyncService()
					.process(tid, rule.getObligationRuleId(), syncData);
		} catch (Exception e) {
			throw failure("synchObligationRule", e);
		}
	}

	// -------------------------------------------------------------------------------------
	// TASKS
	// -------------------------------------------------------------------------------------

	public static TaskData getTaskDetails(int tid, int taskId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getTask().getTaskDetails(tid, taskId);
		} catch (Exception e) {
			throw failure("getTaskDetails", e);
		}
	}

	public static GenerateReportData getReportInstance(int tid, GenerateReportData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getTask().getReportInstance(tid, reportInstanceData);
		} catch (Exception e) {
			throw failure("getReportInstance", e);
		}
	}

	public static void generateTasks(int tid, String genClass, ViewCompData viewCompData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getTask().generateTasks(tid, genClass, viewCompData);
		} catch (Exception e) {
			throw failure("generateTasks", e);
		}
	}

	/**
	 * Recalculates the immediate flags of the schedule's tasks and returns the ids of the tasks to
	 * run now.
	 */
	public static List<Integer> updateScheduleImmediateTaskFlags(int tid, int scheduleId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getTask().updateImmediateTaskFlags(tid, scheduleId);
		} catch (Exception e) {
			throw failure("updateScheduleImmediateTaskFlags", e);
		}
	}

	public static void updateScheduleObligationStatus(int tid, int scheduleId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getTask().updateScheduleObligationStatus(tid, scheduleId);
		} catch (Exception e) {
			throw failure("updateScheduleObligationStatus", e);
		}
	}

	/**
	 * Recalculates the task group ids of the tenancy's tasks.
	 */
	public static void updateTaskGroups(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getTask().updateTaskGroupIds(tid);
		} catch (Exception e) {
			throw failure("updateTaskGroups", e);
		}
	}

	public static void updateWFTasksWithRegeneratedReportInstance(int tid, int oldInstanceId, int newInstanceId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getTask().updateWFTasksWithRegeneratedReportInstance(tid, oldInstanceId, newInstanceId);
		} catch (Exception e) {
			throw failure("updateWFTasksWithRegeneratedReportInstance", e);
		}
	}

	public static List<PackagedDocumentData> getPackageTaskDocList(int tid, int taskId, int packageDefinitionId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getTask().getPackageTaskDocList(tid, taskId, packageDefinitionId);
		} catch (Exception e) {
			throw failure("getPackageTaskDocList", e);
		}
	}
}
