/*
 * The task session bean behind Task: task lists and history, task details, create, modify,
 * delete and move, the task stream and dependency views, counts and the process-control status
 * matrices, the immediate and ready flags the workflow engine recalculates per schedule, task
 * groups, packaged documents, deferred tasks and task generation for a schedule. Every method
 * takes a connection from ConnectionManager, works through the wf DAOs and commits (or rolls back)
 * and closes it. A task whose status changes here is written to TBL_WF_DIRTY so that the engine's
 * status thread recalculates its schedule.
 */
package com.tordanor.vrs.wf.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.PackagedDocumentData;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.TaskCompletionData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.TaskDataWrapper;
import com.tordanor.vrs.wf.biz.data.TaskDependencyData;
import com.tordanor.vrs.wf.biz.data.ViewTaskHistoryData;
import com.tordanor.vrs.wf.biz.data.ViewTaskListData;
import com.tordanor.vrs.wf.biz.db.GenerationClassDAO;
import com.tordanor.vrs.wf.biz.db.ProcessControlDAO;
import com.tordanor.vrs.wf.biz.db.ReportInstanceDetailsDAO;
import com.tordanor.vrs.wf.biz.db.TaskCountDAO;
import com.tordanor.vrs.wf.biz.db.TaskDependentsDependencyDAO;
import com.tordanor.vrs.wf.biz.db.TaskStreamDAO;
import com.tordanor.vrs.wf.biz.db.TaskTableDAO;
import com.tordanor.vrs.wf.biz.db.ViewTaskHistoryDAO;
import com.tordanor.vrs.wf.biz.db.ViewUserTaskListDAO;
import com.tordanor.vrs.wf.biz.db.WFImmedTaskCheckerDAO;
import com.tordanor.vrs.wf.biz.db.WFScheduleObligationStatusCheckerDAO;
import com.tordanor.vrs.wf.util.WFUtility;
import com.tordanor.vrs.wf.util.WfConstants;
import com.tordanor.vrs.wf.util.gentask.IGenTaskProcessor;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskBean extends WfSessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(TaskBean.class);

	// -------------------------------------------------------------------------------------
	// Lists and details
	// -------------------------------------------------------------------------------------

	public ViewCompListData viewTaskHistoryList(int tid, ViewTaskHistoryData viewData) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ViewTaskHistoryDAO(con).findByCriteria(tid, viewData);
		} finally {
			closeConnection(con);
		}
	}

	public ViewTaskListData viewUserTaskList(int tid, int userId, ViewTaskListData vtld) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ViewUserTaskListDAO(con).findByCriteria(tid, userId, vtld);
		} finally {
			closeConnection(con);
		}
	}

	public ViewTaskListData viewScheduleTaskList(int tid, ViewTaskListData vtld) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ViewUserTaskListDAO(con).findByScheduleCriteria(tid, vtld);
		} finally {
			closeConnection(con);
		}
	}

	public TaskData getTaskDetails(int tid, int id) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new TaskTableDAO(con).getFullTaskDetails(tid, id);
		} finally {
			closeConnection(con);
		}
	}

	public ViewCompListData getTaskStream(int tid, TaskData taskData) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new TaskStreamDAO(con).findByCriteria(tid, taskData);
		} finally {
			closeConnection(con);
		}
	}

	public ViewCompListData getTaskDependentDependencies(int tid, TaskData taskData) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new TaskDependentsDependencyDAO(con).findByCriteria(tid, taskData);
		} finally {
			closeConnection(con);
		}
	}

	public TaskCompletionData getTaskCount(int tid, TaskCompletionData taskCompletionData) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new TaskCountDAO(con).findByCriteria(tid, taskCompletionData);
		} finally {
			closeConnection(con);
		}
	}

	public GenerateReportData getReportInstance(int tid, GenerateReportData reportInstanceData) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ReportInstanceDetailsDAO(con).findByCriteria(tid, reportInstanceData);
		} finally {
			closeConnection(con);
		}
	}

	// -------------------------------------------------------------------------------------
	// Process control
	// -------------------------------------------------------------------------------------

	public ArrayList<ArrayList<String>> getTaskTypeStatusCount(int tid, ProcessControlQueryData q) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getTaskTypeStatusCount(tid, q);
		} finally {
			closeConnection(con);
		}
	}

	public ArrayList<ArrayList<String>> getTaskGroupStatusCount(int tid, ProcessControlQueryData q) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getTaskGroupStatusCount(tid, q);
		} finally {
			closeConnection(con);
		}
	}

	public ArrayList<ArrayList<String>> getTaskRoleStatusCount(int tid, ProcessControlQueryData q) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getTaskRoleStatusCount(tid, q);
		} finally {
			closeConnection(con);
		}
	}

	public ArrayList<ArrayList<String>> getTaskUserStatusCount(int tid, ProcessControlQueryData q) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getTaskUserStatusCount(tid, q);
		} finally {
			closeConnection(con);
		}
	}

	public ArrayList<ArrayList<String>> getTaskStatusStatusCount(int tid, ProcessControlQueryData q) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getTaskStatusStatusCount(tid, q);
		} finally {
			closeConnection(con);
		}
	}

	public ArrayList<ArrayList<String>> getTaskScheduleStatusCount(int tid, ProcessControlQueryData q) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getTaskScheduleStatusCount(tid, q);
		} finally {
			closeConnection(con);
		}
	}

	public ArrayList<ArrayList<String>> getTaskReasonStatusCount(int tid, ProcessControlQueryData q) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getTaskReasonStatusCount(tid, q);
		} finally {
			closeConnection(con);
		}
	}

	public ViewTaskListData getTasksList(int tid, int userId, ProcessControlQueryData q) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getTasksList(tid, userId, q);
		} finally {
			closeConnection(con);
		}
	}

	public Map<Integer, ArrayList<EntityFieldData>> getActiveTaskEntities(int tid, int userId) throws VermilionFatalException {
		try {
			Connection con = getConnection();
			try {
				return new ProcessControlDAO(con).getActiveTaskEntities(tid, userId);
			} finally {
				closeConnection(con);
			}
		} catch (VermilionNonFatalException e) {
			throw new VermilionFatalException(e.getMessage(), e.getErrorCode(), e);
		}
	}

	// -------------------------------------------------------------------------------------
	// Create, modify, delete, move
	// -------------------------------------------------------------------------------------

	/**
	 * Creates the task under the next TBL_WF_TASKS id and returns it as stored.
	 */
	public TaskData createTask(int tid, TaskData taskData) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			TaskTableDAO dao = new TaskTableDAO(con);
			if (taskData.getCompId() <= 0) {
				taskData.setCompId(new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey("TBL_WF_TASKS").intValue());
			}
			AuditTrail audit = new AuditTrail(tid, con);
			dao.create(tid, taskData, audit);
			audit.writeEventsFromEJB3();
			dirty(tid, con, taskData.getScheduleId(), taskData.getCompId());
			TaskData stored = dao.getFullTaskDetails(tid, taskData.getCompId());
			ok = true;
			return stored;
		} finally {
			endConnection(con, ok);
		}
	}

	/**
	 * Stores the edited task, carries a status, reason, notes or user change over to the other
	 * tasks of its group, and marks the task dirty. With validateNotesRequired, a task that is
	 * rejected (status 4) or skipped (3) must carry notes. Unless modifyDeferred is set, the
	 * schedule's immediate flags and obligation status are recalculated at once instead of being
	 * left to the workflow engine.
	 */
	public TaskData modifyTask(int tid, TaskData taskData, boolean modifyDeferred, boolean validateNotesRequired)
			throws VermilionNonFatalException, VermilionFatalException {
		if (validateNotesRequired && (taskData.getTaskStatus() == WfConstants.TASK_STATUS_FAILED_REJECTED
				|| taskData.getTaskStatus() == WfConstants.TASK_STATUS_SKIPPED)
				&& (taskData.getNotes() == null || taskData.getNotes().trim().length() == 0)) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Notes are required for this task status", 8602);
		}
		Connection con = getConnection();
		boolean ok = false;
		try {
			TaskTableDAO dao = new TaskTableDAO(con);
			TaskData old = dao.getFullTaskDetails(tid, taskData.getCompId());
			if (taskData.getTaskStatusDesc() == null || taskData.getTaskStatus() != old.getTaskStatus()) {
				taskData.setTaskStatusDesc(WFUtility.getTaskStatusDesc(taskData.getTaskStatus()));
			}
			AuditTrail audit = new AuditTrail(tid, con);
			List<TaskData> changed = new ArrayList<TaskData>(dao.store(tid, taskData, audit, taskData.getTaskDependencyData() != null));
			changed.addAll(dao.updateGroupTasks(tid, old, taskData, audit, true));
			audit.writeEventsFromEJB3();
			dirty(tid, con, taskData.getScheduleId(), taskData.getCompId());
			for (TaskData t : changed) {
				dirty(tid, con, t.getScheduleId(), t.getCompId());
			}
			if (!modifyDeferred) {
				recalculateImmediateFlags(tid, con, taskData.getScheduleId());
				new WFScheduleObligationStatusCheckerDAO(con).updateScheduleObligationStatus(tid, taskData.getScheduleId());
			}
			TaskData stored = dao.getFullTaskDetails(tid, taskData.getCompId());
			ok = true;
			return stored;
		} finally {
			endConnection(con, ok);
		}
	}

	/**
	 * Deletes the selected tasks of the wrapper's list: each is stored with status 5 (deleted),
	 * which its dependants and its schedule follow. Returns the wrapper with the tasks as stored.
	 */
	public TaskDataWrapper deleteTask(int tid, TaskDataWrapper taskWrapper) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			TaskTableDAO dao = new TaskTableDAO(con);
			AuditTrail audit = new AuditTrail(tid, con);
			ViewCompListData result = new ViewCompListData();
			ArrayList<ViewCompData> deleted = new ArrayList<ViewCompData>();
			for (ViewCompData item : taskWrapper.getCompListData().getComponents()) {
				if (!item.getSelect()) {
					continue;
				}
				TaskData task = dao.getFullTaskDetails(tid, item.getCompId());
				String prev = task.getTaskStatusDesc();
				task.setTaskStatus(WfConstants.TASK_STATUS_DELETED);
				task.setTaskStatusDesc(WFUtility.getTaskStatusDesc(WfConstants.TASK_STATUS_DELETED));
				task.setPrevTaskStatusDesc(prev);
				task.setUserId(taskWrapper.getUserId());
				task.setNotes(taskWrapper.getCriteria() == null ? task.getNotes() : taskWrapper.getCriteria());
				task.setXML("<document><record><event_type>Status Changed</event_type><detail>Task deleted</detail></record></document>");
				dao.store(tid, task, audit, false);
				dirty(tid, con, task.getScheduleId(), task.getCompId());
				deleted.add(dao.getFullTaskDetails(tid, task.getCompId()));
			}
			audit.writeEventsFromEJB3();
			result.setComponents(deleted);
			taskWrapper.setCompListData(result);
			ok = true;
			return taskWrapper;
		} finally {
			endConnection(con, ok);
		}
	}

	/**
	 * Moves the selected tasks of the wrapper's list in time: their expected start and end dates
	 * shift by the number of days in the wrapper's criteria (1 when it holds none), earlier when
	 * the move direction is "UP", "BACK" or "EARLIER" and later otherwise. Returns the moved
	 * task ids.
	 */
	public List<Integer> moveTask(int tid, TaskDataWrapper taskWrapper) throws VermilionNonFatalException, VermilionFatalException {
		int days = 1;
		if (taskWrapper.getCriteria() != null && taskWrapper.getCriteria().trim().matches("\\d+")) {
			days = Integer.parseInt(taskWrapper.getCriteria().trim());
		}
		String direction = taskWrapper.getMoveDirection() == null ? "" : taskWrapper.getMoveDirection().toUpperCase();
		if (direction.equals("UP") || direction.equals("BACK") || direction.equals("EARLIER")) {
			days = -days;
		}
		Connection con = getConnection();
		boolean ok = false;
		try {
			TaskTableDAO dao = new TaskTableDAO(con);
			AuditTrail audit = new AuditTrail(tid, con);
			List<Integer> moved = new ArrayList<Integer>();
			for (ViewCompData item : taskWrapper.getCompListData().getComponents()) {
				if (!item.getSelect()) {
					continue;
				}
				TaskData task = dao.getFullTaskDetails(tid, item.getCompId());
				task.setExpectedStartDate(shift(task.getExpectedStartDate(), days));
				task.setExpectedEndDate(shift(task.getExpectedEndDate(), days));
				task.setUserId(taskWrapper.getUserId());
				task.setXML("<document><record><event_type>Dates Changed</event_type><detail>Task moved by " + days
						+ " day(s)</detail></record></document>");
				dao.store(tid, task, audit, false);
				dirty(tid, con, task.getScheduleId(), task.getCompId());
				moved.add(task.getCompId());
			}
			audit.writeEventsFromEJB3();
			ok = true;
			return moved;
		} finally {
			endConnection(con, ok);
		}
	}

	private static Date shift(Date date, int days) {
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	// -------------------------------------------------------------------------------------
	// Engine support
	// -------------------------------------------------------------------------------------

	/**
	 * Recalculates the immediate flag of every task of the schedule and the ready flag of its
	 * package tasks, and returns the ids of the automatic tasks that are now to run.
	 */
	public List<Integer> updateImmediateTaskFlags(int tid, int scheduleId) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			List<Integer> toRun = recalculateImmediateFlags(tid, con, scheduleId);
			ok = true;
			return toRun;
		} finally {
			endConnection(con, ok);
		}
	}

	/**
	 * A task is immediate when its schedule is running, it is pending, in progress or awaiting
	 * correction, every task it depends on is completed or skipped, and (for an automatic task)
	 * its expected start or its next check time has come. A package task is ready once one of
	 * the tasks it depends on is completed.
	 */
	private List<Integer> recalculateImmediateFlags(int tid, Connection con, int scheduleId)
			throws VermilionNonFatalException, VermilionFatalException {
		WFImmedTaskCheckerDAO checker = new WFImmedTaskCheckerDAO(con);
		Map<Integer, TaskData> tasks = checker.getImmediateTaskCheckData(tid, scheduleId);
		Date now = new Date();
		List<TaskData> changed = new ArrayList<TaskData>();
		List<Integer> toRun = new ArrayList<Integer>();
		for (TaskData t : tasks.values()) {
			int status = t.getTaskStatus();
			boolean open = status == WfConstants.TASK_STATUS_PENDING || status == WfConstants.TASK_STATUS_IN_PROGRESS
					|| status == WfConstants.TASK_STATUS_AWAITING_CORRECTION;
			boolean parentsDone = true;
			for (ViewCompData d : t.getTaskDependencyData().getComponents()) {
				int ps = ((TaskDependencyData) d).getTaskStatus();
				if (ps != WfConstants.TASK_STATUS_COMPLETED && ps != WfConstants.TASK_STATUS_SKIPPED) {
					parentsDone = false;
				}
			}
			boolean due = t.getIsAuto() == 0 || t.getExpectedStartDate() == null || !t.getExpectedStartDate().after(now)
					|| (t.getNextCheckTime() != null && !t.getNextCheckTime().after(now));
			int flag = t.getScheduleStatus() == WfConstants.SCHEDULE_STATUS_RUNNING && open && parentsDone && due ? 1 : 0;
			if (flag != t.getImmediateFlag()) {
				t.setImmediateFlag(flag);
				changed.add(t);
			}
			if (flag == 1 && t.getIsAuto() == 1 && status == WfConstants.TASK_STATUS_PENDING) {
				toRun.add(t.getCompId());
			}
		}
		checker.updateImmediateTaskFlags(tid, changed, true);
		List<TaskData> ready = new ArrayList<TaskData>();
		for (TaskData t : checker.getReadyFlagCheckData(tid, scheduleId)) {
			int flag = 0;
			for (ViewCompData d : t.getTaskDependencyData().getComponents()) {
				if (((TaskDependencyData) d).getTaskStatus() == WfConstants.TASK_STATUS_COMPLETED) {
					flag = 1;
				}
			}
			if (flag != t.getReadyFlag()) {
				t.setReadyFlag(flag);
				ready.add(t);
			}
		}
		checker.updateReadyFlags(tid, ready);
		return toRun;
	}

	/**
	 * Gives the groupable tasks that share a grouping key (same type, description, role, action, escalation rule and
	 * schedule date) one group id, the lowest task id among them; a task alone keeps no group.
	 */
	public void updateTaskGroupIds(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			TaskTableDAO dao = new TaskTableDAO(con);
			ViewCompListData groupable = dao.getGroupableTasks(tid);
			Map<String, List<TaskData>> groups = new HashMap<String, List<TaskData>>();
			for (ViewCompData c : groupable.getComponents()) {
				TaskData t = (TaskData) c;
				List<TaskData> group = groups.get(t.getTaskGroupingKey(false));
				if (group == null) {
					group = new ArrayList<TaskData>();
					groups.put(t.getTaskGroupingKey(false), group);
				}
				group.add(t);
			}
			for (List<TaskData> group : groups.values()) {
				int groupId = 0;
				if (group.size() > 1) {
					groupId = Integer.MAX_VALUE;
					for (TaskData t : group) {
						groupId = Math.min(groupId, t.getCompId());
					}
				}
				for (TaskData t : group) {
					t.setTaskGroupId(groupId);
				}
			}
			dao.updateTaskGroupIds(tid, groupable);
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	public void updateScheduleObligationStatus(int tid, int scheduleId) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			new WFScheduleObligationStatusCheckerDAO(con).updateScheduleObligationStatus(tid, scheduleId);
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	/**
	 * Marks the schedules of the deferred automatic tasks that have become due dirty, so that the
	 * status thread recalculates their immediate flags.
	 */
	public void dirtyDeferredAutomaticTasks(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			for (TaskData t : new WFImmedTaskCheckerDAO(con).getDeferredAutomaticTasks(tid)) {
				dirty(tid, con, t.getScheduleId(), t.getCompId());
			}
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	public void updateWFTasksWithRegeneratedReportInstance(int tid, int oldInstanceId, int newInstanceId)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			new TaskTableDAO(con).updateWFTasksWithRegeneratedReportInstance(tid, oldInstanceId, newInstanceId);
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	// -------------------------------------------------------------------------------------
	// Packaged documents
	// -------------------------------------------------------------------------------------

	public List<PackagedDocumentData> getPackageTaskDocList(int tid, int taskId, int packageId) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new TaskTableDAO(con).getPackagedDocuments(tid, taskId, packageId);
		} finally {
			closeConnection(con);
		}
	}

	public void savePkgTaskDocs(int tid, ArrayList<PackagedDocumentData> pkgDocDataColl) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			new TaskTableDAO(con).storePackagedDocuments(tid, pkgDocDataColl);
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	// -------------------------------------------------------------------------------------
	// Generation
	// -------------------------------------------------------------------------------------

	/**
	 * Generates the tasks of the schedule whose id is viewCompData's comp id with the generation
	 * class given (genClass), else the one of the schedule's definition, else the standard
	 * generator. The generator writes its own errors to the generate-task log.
	 */
	public void generateTasks(int tid, String genClass, ViewCompData viewCompData) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			String className = genClass;
			if (className == null || className.trim().length() == 0) {
				className = new GenerationClassDAO(con).findByCriteria(tid, viewCompData.getCompId());
			}
			if (className == null || className.trim().length() == 0) {
				className = WfConstants.WF_GEN_PROCESSOR_DEFAULT;
			}
			IGenTaskProcessor generator = newGenerator(tid, className.trim());
			generator.setTid(tid);
			generator.setConnection(con);
			List<String> messages = generator.generateTasks(viewCompData);
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "generateTasks for schedule " + viewCompData.getCompId() + ": " + messages);
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	private static IGenTaskProcessor newGenerator(int tid, String className) throws VermilionFatalException {
		try {
			return (IGenTaskProcessor) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			String msg = VRMUtility.getTenancyPrefix(tid) + "Exception in generateTasks() of TaskBean. ERROR: " + e.getMessage();
			logManager.error(msg, e);
			throw new VermilionFatalException(msg, 10, e);
		}
	}

	/**
	 * The id of the latest task that gets data for the data set template buildId (or, when
	 * buildId is 0, the template named buildKey), restricted, when entityType is given, to tasks
	 * for the row of entity entityType whose key value is entityName. 0 when there is none.
	 */
	public int getMostRecentTaskId(int tid, int buildId, String buildKey, String entityType, String entityName)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new TaskTableDAO(con).getMostRecentTaskId(tid, buildId, buildKey, entityType, entityName);
		} finally {
			closeConnection(con);
		}
	}
}
