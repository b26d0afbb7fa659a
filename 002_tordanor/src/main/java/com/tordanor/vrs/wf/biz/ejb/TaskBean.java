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
import com.tordanor.vrs.common.util.ConnectionManager;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(TaskBean.class);

	private SessionContext context;

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
		this.context = ctx;
	}

	// -------------------------------------------------------------------------------------
	// Connection handling
	// -------------------------------------------------------------------------------------

	/** The work of one method on one connection. */
	private interface Work<T> {
		T run(Connection con) throws Exception;
	}

	/**
	 * Runs work on a new connection, commits when commit is set, rolls back on failure and always
	 * closes. Vermilion exceptions pass as they are; any other becomes a fatal one.
	 */
	private <T> T call(int tid, String method, boolean commit, Work<T> work)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection con = null;
		try {
			con = ConnectionManager.getInstance().getConnection();
			T result = work.run(con);
			if (commit) {
				con.commit();
			}
			return result;
		} catch (VermilionNonFatalException e) {
			rollback(con);
			throw e;
		} catch (VermilionFatalException e) {
			rollback(con);
			throw e;
		} catch (Exception e) {
			rollback(con);
			String msg = VRMUtility.getTenancyPrefix(tid) + "Exception in " + method + "() of TaskBean. ERROR: " + e.getMessage();
			logManager.error(msg, e);
			throw new VermilionFatalException(msg, e instanceof SQLException ? 307 : 10, e);
		} finally {
			if (con != null) {
				try {
					ConnectionManager.getInstance().closeConnection(con);
				} catch (Exception e) {
					logManager.error("Close failed: " + e.getMessage(), e);
				}
			}
		}
	}

	private void rollback(Connection con) {
		if (con != null) {
			try {
				con.rollback();
			} catch (SQLException e) {
				logManager.error("Rollback failed: " + e.getMessage(), e);
			}
		}
	}

	private void dirty(int tid, Connection con, int scheduleId, int taskId) throws VermilionNonFatalException, VermilionFatalException {
		int dirtyId = new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey("TBL_WF_DIRTY").intValue();
		new TaskTableDAO(con).dirtyTask(tid, dirtyId, scheduleId, taskId);
	}

	// -------------------------------------------------------------------------------------
	// Lists and details
	// -------------------------------------------------------------------------------------

	public ViewCompListData viewTaskHistoryList(final int tid, final ViewTaskHistoryData viewData)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewTaskHistoryList", false, con -> new ViewTaskHistoryDAO(con).findByCriteria(tid, viewData));
	}

	public ViewTaskListData viewUserTaskList(final int tid, final int userId, final ViewTaskListData vtld)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "viewUserTaskList", false, con -> new ViewUserTaskListDAO(con).findByCriteria(tid, userId, vtld));
	}

	public ViewTaskListData viewScheduleTaskList(final int tid, final ViewTaskListData vtld)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "viewScheduleTaskList", false, con -> new ViewUserTaskListDAO(con).findByScheduleCriteria(tid, vtld));
	}

	public TaskData getTaskDetails(final int tid, final int id) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getTaskDetails", false, con -> new TaskTableDAO(con).getFullTaskDetails(tid, id));
	}

	public ViewCompListData getTaskStream(final int tid, final TaskData taskData) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getTaskStream", false, con -> new TaskStreamDAO(con).findByCriteria(tid, taskData));
	}

	public ViewCompListData getTaskDependentDependencies(final int tid, final TaskData taskData)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getTaskDependentDependencies", false, con -> new TaskDependentsDependencyDAO(con).findByCriteria(tid, taskData));
	}

	public TaskCompletionData getTaskCount(final int tid, final TaskCompletionData taskCompletionData)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getTaskCount", false, con -> new TaskCountDAO(con).findByCriteria(tid, taskCompletionData));
	}

	public GenerateReportData getReportInstance(final int tid, final GenerateReportData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getReportInstance", false, con -> new ReportInstanceDetailsDAO(con).findByCriteria(tid, reportInstanceData));
	}

	// -------------------------------------------------------------------------------------
	// Process control
	// -------------------------------------------------------------------------------------

	public ArrayList<ArrayList<String>> getTaskTypeStatusCount(final int tid, final ProcessControlQueryData q)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getTaskTypeStatusCount", false, con -> new ProcessControlDAO(con).getTaskTypeStatusCount(tid, q));
	}

	public ArrayList<ArrayList<String>> getTaskGroupStatusCount(final int tid, final ProcessControlQueryData q)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getTaskGroupStatusCount", false, con -> new ProcessControlDAO(con).getTaskGroupStatusCount(tid, q));
	}

	public ArrayList<ArrayList<String>> getTaskRoleStatusCount(final int tid, final ProcessControlQueryData q)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getTaskRoleStatusCount", false, con -> new ProcessControlDAO(con).getTaskRoleStatusCount(tid, q));
	}

	public ArrayList<ArrayList<String>> getTaskUserStatusCount(final int tid, final ProcessControlQueryData q)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getTaskUserStatusCount", false, con -> new ProcessControlDAO(con).getTaskUserStatusCount(tid, q));
	}

	public ArrayList<ArrayList<String>> getTaskStatusStatusCount(final int tid, final ProcessControlQueryData q)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getTaskStatusStatusCount", false, con -> new ProcessControlDAO(con).getTaskStatusStatusCount(tid, q));
	}

	public ArrayList<ArrayList<String>> getTaskScheduleStatusCount(final int tid, final ProcessControlQueryData q)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getTaskScheduleStatusCount", false, con -> new ProcessControlDAO(con).getTaskScheduleStatusCount(tid, q));
	}

	public ArrayList<ArrayList<String>> getTaskReasonStatusCount(final int tid, final ProcessControlQueryData q)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getTaskReasonStatusCount", false, con -> new ProcessControlDAO(con).getTaskReasonStatusCount(tid, q));
	}

	public ViewTaskListData getTasksList(final int tid, final int userId, final ProcessControlQueryData q)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getTasksList", false, con -> new ProcessControlDAO(con).getTasksList(tid, userId, q));
	}

	public Map<Integer, ArrayList<EntityFieldData>> getActiveTaskEntities(final int tid, final int userId) throws VermilionFatalException {
		try {
			return call(tid, "getActiveTaskEntities", false, con -> new ProcessControlDAO(con).getActiveTaskEntities(tid, userId));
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
	public TaskData createTask(final int tid, final TaskData taskData) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "createTask", true, con -> {
			TaskTableDAO dao = new TaskTableDAO(con);
			if (taskData.getCompId() <= 0) {
				taskData.setCompId(new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey("TBL_WF_TASKS").intValue());
			}
			AuditTrail audit = new AuditTrail(tid, con);
			dao.create(tid, taskData, audit);
			audit.writeEventsFromEJB3();
			dirty(tid, con, taskData.getScheduleId(), taskData.getCompId());
			return dao.getFullTaskDetails(tid, taskData.getCompId());
		});
	}

	/**
	 * Stores the edited task, carries a status, reason, notes or user change over to the other
	 * tasks of its group, and marks the task dirty. With validateNotesRequired, a task that is
	 * rejected (status 4) or skipped (3) must carry notes. Unless modifyDeferred is set, the
	 * schedule's immediate flags and obligation status are recalculated at once instead of being
	 * left to the workflow engine.
	 */
	public TaskData modifyTask(final int tid, final TaskData taskData, final boolean modifyDeferred, final boolean validateNotesRequired)
			throws VermilionNonFatalException, VermilionFatalException {
		if (validateNotesRequired && (taskData.getTaskStatus() == WfConstants.TASK_STATUS_FAILED_REJECTED
				|| taskData.getTaskStatus() == WfConstants.TASK_STATUS_SKIPPED)
				&& (taskData.getNotes() == null || taskData.getNotes().trim().length() == 0)) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Notes are required for this task status", 8602);
		}
		return call(tid, "modifyTask", true, con -> {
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
			return dao.getFullTaskDetails(tid, taskData.getCompId());
		});
	}

	/**
	 * Deletes the selected tasks of the wrapper's list: each is stored with status 5 (deleted),
	 * which its dependants and its schedule follow. Returns the wrapper with the tasks as stored.
	 */
	public TaskDataWrapper deleteTask(final int tid, final TaskDataWrapper taskWrapper) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "deleteTask", true, con -> {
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
			return taskWrapper;
		});
	}

	/**
	 * Moves the selected tasks of the wrapper's list in time: their expected start and end dates
	 * shift by the number of days in the wrapper's criteria (1 when it holds none), earlier when
	 * the move direction is "UP", "BACK" or "EARLIER" and later otherwise. Returns the moved
	 * task ids.
	 */
	public List<Integer> moveTask(final int tid, final TaskDataWrapper taskWrapper) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "moveTask", true, con -> {
			int days = 1;
			if (taskWrapper.getCriteria() != null && taskWrapper.getCriteria().trim().matches("\\d+")) {
				days = Integer.parseInt(taskWrapper.getCriteria().trim());
			}
			String direction = taskWrapper.getMoveDirection() == null ? "" : taskWrapper.getMoveDirection().toUpperCase();
			if (direction.equals("UP") || direction.equals("BACK") || direction.equals("EARLIER")) {
				days = -days;
			}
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
			return moved;
		});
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
	public List<Integer> updateImmediateTaskFlags(final int tid, final int scheduleId) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "updateImmediateTaskFlags", true, con -> recalculateImmediateFlags(tid, con, scheduleId));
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
	public void updateTaskGroupIds(final int tid) throws VermilionNonFatalException, VermilionFatalException {
		call(tid, "updateTaskGroupIds", true, con -> {
			TaskTableDAO dao = new TaskTableDAO(con);
			ViewCompListData groupable = dao.getGroupableTasks(tid);
			Map<String, List<TaskData>> groups = new HashMap<String, List<TaskData>>();
			for (ViewCompData c : groupable.getComponents()) {
				TaskData t = (TaskData) c;
				groups.computeIfAbsent(t.getTaskGroupingKey(false), k -> new ArrayList<TaskData>()).add(t);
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
			return null;
		});
	}

	public void updateScheduleObligationStatus(final int tid, final int scheduleId) throws VermilionNonFatalException, VermilionFatalException {
		call(tid, "updateScheduleObligationStatus", true, con -> {
			new WFScheduleObligationStatusCheckerDAO(con).updateScheduleObligationStatus(tid, scheduleId);
			return null;
		});
	}

	/**
	 * Marks the schedules of the deferred automatic tasks that have become due dirty, so that the
	 * status thread recalculates their immediate flags.
	 */
	public void dirtyDeferredAutomaticTasks(final int tid) throws VermilionNonFatalException, VermilionFatalException {
		call(tid, "dirtyDeferredAutomaticTasks", true, con -> {
			for (TaskData t : new WFImmedTaskCheckerDAO(con).getDeferredAutomaticTasks(tid)) {
				dirty(tid, con, t.getScheduleId(), t.getCompId());
			}
			return null;
		});
	}

	public void updateWFTasksWithRegeneratedReportInstance(final int tid, final int oldInstanceId, final int newInstanceId)
			throws VermilionNonFatalException, VermilionFatalException {
		call(tid, "updateWFTasksWithRegeneratedReportInstance", true, con -> {
			new TaskTableDAO(con).updateWFTasksWithRegeneratedReportInstance(tid, oldInstanceId, newInstanceId);
			return null;
		});
	}

	// -------------------------------------------------------------------------------------
	// Packaged documents
	// -------------------------------------------------------------------------------------

	/**
	 * The documents of the package task taskId for the package definition packageId: the rows of
	 * its schedule, one per obligation output, each with the report instance that the output's
	 * report generation task (the row's TASK_ID, as the task generator stores it) produced.
	 */
	public List<PackagedDocumentData> getPackageTaskDocList(final int tid, final int taskId, final int packageId)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getPackageTaskDocList", false, con -> {
			List<PackagedDocumentData> docs = new ArrayList<PackagedDocumentData>();
			PreparedStatement ps = con.prepareStatement("SELECT PD.PACKAGE_DEFINITION_ID, PD.OBLIGATION_OUTPUT_ID, PD.OBLIGATION_ID, "
					+ "PD.SCHEDULE_ID, PD.TASK_ID, PD.PACKAGE_DOC_STATUS_CD, PD.DELIVERY_COUNT, "
					+ "(SELECT GT.REF_ID FROM TBL_WF_TASKS GT WHERE GT.TID = PD.TID AND GT.TASK_ID = PD.TASK_ID) AS REPORT_INSTANCE_ID "
					+ "FROM TBL_WF_PACKAGED_DOCUMENT PD, TBL_WF_TASKS PT WHERE PD.TID = ? AND PT.TID = PD.TID AND PT.TASK_ID = ? "
					+ "AND PD.SCHEDULE_ID = PT.SCHEDULE_ID AND PD.PACKAGE_DEFINITION_ID = ? ORDER BY PD.OBLIGATION_OUTPUT_ID");
			try {
				ps.setInt(1, tid);
				ps.setInt(2, taskId);
				ps.setInt(3, packageId);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					PackagedDocumentData d = new PackagedDocumentData();
					d.setPackageDefinitionId(rs.getInt("PACKAGE_DEFINITION_ID"));
					d.setObligationOutputId(rs.getInt("OBLIGATION_OUTPUT_ID"));
					d.setObligationId(rs.getInt("OBLIGATION_ID"));
					d.setScheduleId(rs.getInt("SCHEDULE_ID"));
					d.setTaskId(rs.getInt("TASK_ID"));
					d.setPackageDocStatusCd(rs.getInt("PACKAGE_DOC_STATUS_CD"));
					d.setDeliveryCount(rs.getInt("DELIVERY_COUNT"));
					d.setReportInstanceId(rs.getInt("REPORT_INSTANCE_ID"));
					docs.add(d);
				}
				rs.close();
			} finally {
				ps.close();
			}
			return docs;
		});
	}

	/** Stores the status and delivery count of each packaged document. */
	public void savePkgTaskDocs(final int tid, final ArrayList<PackagedDocumentData> pkgDocDataColl)
			throws VermilionNonFatalException, VermilionFatalException {
		call(tid, "savePkgTaskDocs", true, con -> {
			PreparedStatement ps = con.prepareStatement("UPDATE TBL_WF_PACKAGED_DOCUMENT SET PACKAGE_DOC_STATUS_CD = ?, DELIVERY_COUNT = ?, "
					+ "MODIFIEDBY_ID = ?, UPT_DT = ? WHERE TID = ? AND PACKAGE_DEFINITION_ID = ? AND OBLIGATION_OUTPUT_ID = ? "
					+ "AND SCHEDULE_ID = ? AND TASK_ID = ?");
			try {
				for (PackagedDocumentData d : pkgDocDataColl) {
					int i = 1;
					ps.setString(i++, String.valueOf(d.getPackageDocStatusCd()));
					ps.setInt(i++, d.getDeliveryCount());
					ps.setInt(i++, d.getUserId());
					ps.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
					ps.setInt(i++, tid);
					ps.setInt(i++, d.getPackageDefinitionId());
					ps.setInt(i++, d.getObligationOutputId());
					ps.setInt(i++, d.getScheduleId());
					ps.setInt(i++, d.getTaskId());
					ps.executeUpdate();
				}
			} finally {
				ps.close();
			}
			return null;
		});
	}

	// -------------------------------------------------------------------------------------
	// Generation
	// -------------------------------------------------------------------------------------

	/**
	 * Generates the tasks of the schedule whose id is viewCompData's comp id with the generation
	 * class given (genClass), else the one of the schedule's definition, else the standard
	 * generator. The generator writes its own errors to the generate-task log.
	 */
	public void generateTasks(final int tid, final String genClass, final ViewCompData viewCompData)
			throws VermilionNonFatalException, VermilionFatalException {
		call(tid, "generateTasks", true, con -> {
			String className = genClass;
			if (className == null || className.trim().length() == 0) {
				className = new GenerationClassDAO(con).findByCriteria(tid, viewCompData.getCompId());
			}
			if (className == null || className.trim().length() == 0) {
				className = WfConstants.WF_GEN_PROCESSOR_DEFAULT;
			}
			IGenTaskProcessor generator = (IGenTaskProcessor) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
			generator.setTid(tid);
			generator.setConnection(con);
			List<String> messages = generator.generateTasks(viewCompData);
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "generateTasks for schedule " + viewCompData.getCompId() + ": " + messages);
			return null;
		});
	}

	/**
	 * The id of the latest task that gets data for the data set template buildId (or, when
	 * buildId is 0, the template named buildKey), restricted, when entityType is given, to tasks
	 * for the row of entity entityType whose key value is entityName. 0 when there is none.
	 */
	public int getMostRecentTaskId(final int tid, final int buildId, final String buildKey, final String entityType, final String entityName)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getMostRecentTaskId", false, con -> {
			StringBuilder sql = new StringBuilder("SELECT MAX(T.TASK_ID) FROM TBL_WF_TASKS T WHERE T.TID = ? AND T.ACTION_URL_NM LIKE ?");
			if (entityType != null) {
				sql.append(" AND EXISTS (SELECT 1 FROM TBL_WF_TASK_ENTITY TE, TBL_ENTITY E, TBL_ENTITY_KEY_VALUES K WHERE TE.TID = T.TID "
						+ "AND TE.TASK_ID = T.TASK_ID AND E.TID = TE.TID AND E.ENTITY_ID = TE.ENTITY_ID AND E.ENTITY_CODE_CD = ? "
						+ "AND K.TID = TE.TID AND K.ENTITY_ID = TE.ENTITY_ID AND K.ENTITY_ROW_ID = TE.ENTITY_ROW_ID AND K.KEY_VALUE_TX = ?)");
			}
			PreparedStatement ps = con.prepareStatement(sql.toString());
			try {
				ps.setInt(1, tid);
				ps.setString(2, buildId > 0 ? "%<dstid>" + buildId + "</dstid>%" : "%<dstname>" + buildKey + "</dstname>%");
				if (entityType != null) {
					ps.setString(3, entityType);
					ps.setString(4, entityName);
				}
				ResultSet rs = ps.executeQuery();
				int id = rs.next() ? rs.getInt(1) : 0;
				rs.close();
				return id;
			} finally {
				ps.close();
			}
		});
	}
}
