/*
 * The workflow engine session bean behind WFEngine. The WFClient threads call it for one tenancy
 * at a time: to reset and re-check the running schedules, to run one automatic task (get data,
 * generate a report or a preview, e-mail or copy a report, deliver a package, run a custom task,
 * wait for a resource), to escalate overdue tasks, to send the notification e-mails and to purge
 * old workflow rows. Each method takes a connection from ConnectionManager, works through the wf
 * DAOs and commits, or rolls back and closes on failure. A task that the engine finishes or fails
 * is stored through TaskTableDAO.store (history, dependants and schedule status follow) and is
 * written to TBL_WF_DIRTY, so that the status thread recalculates its schedule.
 */
package com.tordanor.vrs.wf.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.util.DGSProcessor;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.PackagedDocumentData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportXMLData;
import com.tordanor.vrs.rg.biz.db.VRSCleanUpDAO;
import com.tordanor.vrs.rg.util.FileNameHelper;
import com.tordanor.vrs.rg.util.RGHelper;
import com.tordanor.vrs.wf.biz.data.CustomTaskResponse;
import com.tordanor.vrs.wf.biz.data.EmailDocumentData;
import com.tordanor.vrs.wf.biz.data.PackageDefinition;
import com.tordanor.vrs.wf.biz.data.PackageDestination;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.db.ReportInstanceDetailsDAO;
import com.tordanor.vrs.wf.biz.db.TaskTableDAO;
import com.tordanor.vrs.wf.biz.db.WFImmedTaskCheckerDAO;
import com.tordanor.vrs.wf.biz.bd.WfBD;
import com.tordanor.vrs.wf.util.CustomDeliveryOptions;
import com.tordanor.vrs.wf.util.EmailDeliveryOptions;
import com.tordanor.vrs.wf.util.WFEscalationRules;
import com.tordanor.vrs.wf.util.WFEscalationRulesHelper;
import com.tordanor.vrs.wf.util.WFUtility;
import com.tordanor.vrs.wf.util.WaitForResourceHelper;
import com.tordanor.vrs.wf.util.WfConstants;
import com.tordanor.vrs.wf.util.tasks.CopyFileDeliveryOptions;
import com.tordanor.vrs.wf.util.tasks.CustomTaskHelper;
import com.tordanor.vrs.wf.util.tasks.CustomTaskProcessorHelper;
import com.tordanor.vrs.wf.util.tasks.TaskProcessor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WFEngineBean extends WfSessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(WFEngineBean.class);

	/** Report revision statuses of a finished and of a failed or cancelled generation. */
	private static final String[] REPORT_DONE = { "5", "5.1", "6", "6.1", "6.2" };
	private static final String[] REPORT_FAILED = { "4", "7" };

	private int workflowUser(int tid) throws VermilionNonFatalException, VermilionFatalException {
		return CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_WFENGINE);
	}

	private static String xmlText(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// -------------------------------------------------------------------------------------
	// Task status
	// -------------------------------------------------------------------------------------

	/**
	 * Stores the new status of task as the workflow engine user, records the event in the task
	 * history and marks the task dirty. Commits.
	 */
	private void changeTaskStatus(int tid, Connection con, TaskData task, int status, String detail)
			throws VermilionNonFatalException, VermilionFatalException {
		TaskTableDAO dao = new TaskTableDAO(con);
		String prev = task.getTaskStatusDesc();
		task.setTaskStatus(status);
		task.setTaskStatusDesc(WFUtility.getTaskStatusDesc(status));
		task.setPrevTaskStatusDesc(prev);
		task.setUserId(workflowUser(tid));
		task.setXML("<document><record><event_type>Status Changed</event_type><detail>" + xmlText(detail)
				+ "</detail></record></document>");
		AuditTrail audit = new AuditTrail(tid, con);
		dao.store(tid, task, audit, false);
		audit.writeEventsFromEJB3();
		dirty(tid, con, task.getScheduleId(), task.getCompId());
		dao.commitTransaction();
	}

	/**
	 * Marks the task failed with the error's message, on a fresh connection (the one that failed
	 * is rolled back by the caller).
	 */
	private void failTask(int tid, int taskId, Exception cause) {
		try {
			Connection con = getConnection();
			boolean ok = false;
			try {
				TaskData task = new TaskTableDAO(con).getFullTaskDetails(tid, taskId);
				changeTaskStatus(tid, con, task, 4, "Task failed: " + cause.getMessage());
				ok = true;
			} finally {
				endConnection(con, ok);
			}
		} catch (Exception e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Could not mark task " + taskId + " failed: " + e.getMessage(), e);
		}
	}

	/** The interface of one automatic task: do the work and give the completion text. */
	private interface TaskWork {
		String run(Connection con, TaskData task) throws Exception;
	}

	/**
	 * Runs work for the task, then stores it completed with the text work returned (or leaves it
	 * as it is when work returned null). A failure of the work marks the task failed; a fatal
	 * failure is also passed on, so that the engine can decide on a reset.
	 */
	private void runTask(int tid, int taskId, String method, TaskWork work) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			TaskData task = new TaskTableDAO(con).getFullTaskDetails(tid, taskId);
			String done = work.run(con, task);
			if (done != null) {
				changeTaskStatus(tid, con, task, 2, done);
			}
			ok = true;
		} catch (Exception e) {
			TransactionHelper.rollback(con);
			logManager.error(VRMUtility.getTenancyPrefix(tid) + method + " failed for task " + taskId + ": " + e.getMessage(), e);
			failTask(tid, taskId, e);
			if (e instanceof VermilionFatalException && ((VermilionFatalException) e).getErrorCode() != 10) {
				throw (VermilionFatalException) e;
			}
		} finally {
			endConnection(con, ok);
		}
	}

	// -------------------------------------------------------------------------------------
	// Automatic tasks
	// -------------------------------------------------------------------------------------

	public void waitForResourceTask(final int tid, int taskId) throws VermilionNonFatalException, VermilionFatalException {
		runTask(tid, taskId, "waitForResourceTask", new TaskWork() {
			public String run(Connection con, TaskData task) throws Exception {
				int status = WaitForResourceHelper.processWaitForResource(tid, con, task);
				if (status == 2) {
					return "Resource available";
				}
				if (task.getTaskStatus() != 6) {
					changeTaskStatus(tid, con, task, 6, "Waiting for resource");
				}
				return null;
			}
		});
	}

	public void getDataTask(final int tid, int taskId) throws VermilionNonFatalException, VermilionFatalException {
		runTask(tid, taskId, "getDataTask", new TaskWork() {
			public String run(Connection con, TaskData task) throws Exception {
				ViewDataInputListData dstData = CustomTaskProcessorHelper.getDSTDataFromActionXML(tid, task.getAction());
				DSInstanceListData data = DGSProcessor.getData(tid, con, dstData);
				return "Data retrieved: " + (data.getDSRows() == null ? 0 : data.getDSRows().size()) + " row(s)";
			}
		});
	}

	/**
	 * Gets the data of the task's data source and requests the preview report of the data
	 * source for those rows, keeping its instance id in the task's REF_ID; the task stays in
	 * progress until taskStatusChecker sees the preview finish. A data source without a preview
	 * report completes the task at once.
	 */
	public void generatePreviewTask(final int tid, int taskId) throws VermilionNonFatalException, VermilionFatalException {
		runTask(tid, taskId, "generatePreviewTask", new TaskWork() {
			public String run(Connection con, TaskData task) throws Exception {
				ViewDataInputListData dstData = CustomTaskProcessorHelper.getDSTDataFromActionXML(tid, task.getAction());
				DSInstanceListData data = DGSProcessor.getData(tid, con, dstData);
				if (data.getPreviewReportID() <= 0) {
					return "Data source " + dstData.getCompId() + " has no preview report";
				}
				GenerateReportData preview = new RGHelper(tid).generateDatasourceReportPreview(workflowUser(tid), dstData.getCompId(),
						data.getPreviewReportID(), dstData.getCompName(), dstData.getSelEntities(), true);
				int instanceId = preview.getRepInstData().getReportInstID();
				new TaskTableDAO(con).setReferenceId(tid, task.getCompId(), instanceId);
				changeTaskStatus(tid, con, task, 6, "Preview requested, report instance " + instanceId);
				return null;
			}
		});
	}

	/**
	 * Requests the report that the task's action names (report definition, entity rows, output
	 * format) as the workflow engine user, at the workflow generation priority, and keeps its
	 * instance id in the task's REF_ID; the task stays in progress until taskStatusChecker sees
	 * the generation finish.
	 */
	public void generateReportTask(final int tid, int taskId) throws VermilionNonFatalException, VermilionFatalException {
		runTask(tid, taskId, "generateReportTask", new TaskWork() {
			public String run(Connection con, TaskData task) throws Exception {
				int userId = workflowUser(tid);
				GenerateReportData request = CustomTaskProcessorHelper.getReportGenerationDataFromActionXML(task.getAction());
				ReportInstanceData instance = new ReportInstanceData();
				instance.setReportDefnID(request.getReportDefnID());
				instance.setUserId(userId);
				instance.setModifdByID(userId);
				instance.setStrtDate(new Date());
				instance.setPriority(Integer.parseInt(FilePropertyManager.getProperty(tid, "THREAD_PRIORITY_WF_GENERATE", "/config/VRSLocal.properties")));
				instance.setReportStat("1");
				instance.setErrFlg(1);
				instance.setLockedFlg(1);
				instance.setSignOffStat(1);
				instance.setOutFormat(request.getLstOutputFormat());
				instance.setOutLang(RgBD.getReportDefaultLang(tid, request.getReportDefnID()));
				instance.setDispReportName(FileNameHelper.generateReportFileName(tid, false, userId, request.getLstOutputFormat()));
				request.setRepInstData(instance);
				ReportXMLData xmlData = new ReportXMLData();
				xmlData.setRprtData("");
				xmlData.setRprtProp("");
				xmlData.setRprtPropTran("");
				xmlData.setRprtDataTran("");
				xmlData.setModifdByID(userId);
				request.setXmlData(xmlData);
				GenerateReportData generated = RgBD.generateReport(tid, request);
				int instanceId = generated.getRepInstData().getReportInstID();
				new TaskTableDAO(con).setReferenceId(tid, task.getCompId(), instanceId);
				changeTaskStatus(tid, con, task, 6, "Report generation requested, report instance " + instanceId);
				return null;
			}
		});
	}

	/**
	 * The latest completed report instance for the report, entities and output format that the
	 * delivery task's action names.
	 */
	private int findReportInstance(int tid, Connection con, TaskData task) throws Exception {
		int reference = new TaskTableDAO(con).getReferenceId(tid, task.getCompId());
		if (reference > 0) {
			return reference;
		}
		GenerateReportData criteria = CustomTaskProcessorHelper.getReportGenerationDataFromActionXML(task.getAction());
		criteria.setFilterByStatusCompleted(Boolean.TRUE);
		criteria = new ReportInstanceDetailsDAO(con).findByCriteria(tid, criteria);
		if (criteria.getRepInstData() == null || criteria.getRepInstData().getReportInstID() == 0) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "No generated report found for task " + task.getCompId(), 0);
		}
		return criteria.getRepInstData().getReportInstID();
	}

	private static String element(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>.*?</" + tag + ">", Pattern.DOTALL).matcher(xml == null ? "" : xml);
		return m.find() ? m.group() : null;
	}

	public void emailReportTask(final int tid, int taskId) throws VermilionNonFatalException, VermilionFatalException {
		runTask(tid, taskId, "emailReportTask", new TaskWork() {
			public String run(Connection con, TaskData task) throws Exception {
				int reportInstanceId = findReportInstance(tid, con, task);
				EmailDeliveryOptions options = new EmailDeliveryOptions(element(task.getAction(), EmailDeliveryOptions.EMAIL_DELIVERY_TAG));
				String destination = String.join(";", options.getEmails());
				String subject = CustomTaskHelper.substituteEntities(tid, options.getSubject() == null ? "" : options.getSubject(), reportInstanceId);
				String body = CustomTaskHelper.substituteEntities(tid, options.getBody() == null ? "" : options.getBody(), reportInstanceId);
				CustomTaskHelper.sendEmail(tid, destination, subject, body, ";", reportInstanceId);
				return "Report e-mailed to " + destination;
			}
		});
	}

	public void copyReportFileTask(final int tid, int taskId) throws VermilionNonFatalException, VermilionFatalException {
		runTask(tid, taskId, "copyReportFileTask", new TaskWork() {
			public String run(Connection con, TaskData task) throws Exception {
				int reportInstanceId = findReportInstance(tid, con, task);
				CopyFileDeliveryOptions options = new CopyFileDeliveryOptions(element(task.getAction(), CopyFileDeliveryOptions.COPY_FILE_DELIVERY_TAG));
				File source = new File(CustomTaskHelper.getReportInstanceFilePath(tid, reportInstanceId));
				File folder = CustomTaskHelper.createWritableDirectory(CustomTaskHelper.substituteEntities(tid, options.getFolder(), reportInstanceId));
				File target = new File(folder, source.getName());
				Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return "Report file copied to " + target.getPath();
			}
		});
	}

	/**
	 * Runs the custom processor named in the task's action (its class element, inside the custom
	 * delivery options of a custom delivery task; the standard delivery processor for a custom
	 * delivery task that names none) and stores the status it answers.
	 */
	public void runCustomTask(final int tid, int taskId) throws VermilionNonFatalException, VermilionFatalException {
		runTask(tid, taskId, "runCustomTask", new TaskWork() {
			public String run(Connection con, TaskData task) throws Exception {
				String className = new CustomDeliveryOptions(task.getAction()).getProcessorClass();
				if (className != null && className.trim().length() == 0) {
					className = null;
				}
				if (className == null && task.getTaskType() == WfConstants.TASK_TYPE_CUSTOM_DELIVERY) {
					className = WfConstants.WF_DELIVERY_TASK_PROCESSOR_DEFAULT;
				}
				if (className == null) {
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "No custom processor class in the action of task " + task.getCompId(), 0);
				}
				TaskProcessor processor = (TaskProcessor) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
				CustomTaskResponse response = new CustomTaskResponse();
				processor.processTask(tid, new String[] { String.valueOf(task.getCompId()) }, response);
				if (response.getTaskStatus() == 2) {
					return response.getStatusMessage();
				}
				if (response.getTaskStatus() != 0 && response.getTaskStatus() != task.getTaskStatus()) {
					changeTaskStatus(tid, con, task, response.getTaskStatus(), response.getStatusMessage());
				}
				return null;
			}
		});
	}

	/**
	 * Collects the packaged documents of the package task (those given, or those stored for its
	 * package), e-mails them to the package's destinations, and completes the task.
	 */
	public void deliverPackageTask(final int tid, int taskId, final Collection<PackagedDocumentData> docData, final int pkgId)
			throws VermilionNonFatalException, VermilionFatalException {
		runTask(tid, taskId, "deliverPackageTask", new TaskWork() {
			public String run(Connection con, TaskData task) throws Exception {
				int packageId = Integer.parseInt(WaitForResourceHelper.getActionProperty(tid, task, "packageid").trim());
				Collection<PackagedDocumentData> docs = docData != null ? docData
						: WfBD.getPackageTaskDocList(tid, task.getCompId(), packageId);
				PackageDefinition pkg = WfBD.getPackageDefinitionById(tid, packageId);
				ArrayList<EmailDocumentData> attachments = new ArrayList<EmailDocumentData>();
				for (PackagedDocumentData doc : docs) {
					if (doc.getReportInstanceId() > 0) {
						attachments.add(new EmailDocumentData(tid, doc.getReportInstanceId()));
					}
				}
				if (pkg == null || pkg.getPackageDestination() == null || attachments.isEmpty()) {
					return "Package " + packageId + " has nothing to deliver";
				}
				PackageDestination destination = pkg.getPackageDestination();
				String method = destination.getDeliveryMethodCode() == null ? WfConstants.PACKAGE_DEFAULT_DELIVERY_METHOD
						: destination.getDeliveryMethodCode();
				if (WfConstants.PACKAGE_DELIVERY_METHOD_COPY_FILE.equals(method)) {
					File folder = CustomTaskHelper.createWritableDirectory(destination.getCopyFolder());
					for (EmailDocumentData doc : attachments) {
						File source = new File(CustomTaskHelper.getReportInstanceFilePath(tid, doc.getReportInstanceId()));
						Files.copy(source.toPath(), new File(folder, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				} else if (WfConstants.PACKAGE_DELIVERY_METHOD_CUSTOM.equals(method)) {
					TaskProcessor processor = (TaskProcessor) Class.forName(destination.getCustomProcessorClass().trim())
							.getDeclaredConstructor().newInstance();
					CustomTaskResponse response = new CustomTaskResponse();
					processor.processTask(tid, new String[] { String.valueOf(task.getCompId()), String.valueOf(packageId) }, response);
					if (response.getTaskStatus() != 2) {
						throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + response.getStatusMessage(), 0);
					}
				} else {
					EmailDeliveryOptions options = destination.getEmailDeliveryOptions();
					CustomTaskHelper.sendEmail(tid, String.join(";", options.getEmails()),
							options.getSubject() == null ? pkg.getPackageDefinitionName() : options.getSubject(),
							options.getBody() == null ? "" : options.getBody(), ";", attachments);
				}
				return "Package delivered (" + attachments.size() + " document(s), delivery " + pkgId + ")";
			}
		});
	}

	// -------------------------------------------------------------------------------------
	// Polling steps
	// -------------------------------------------------------------------------------------

	/**
	 * Completes the immediate manual tasks whose task group already has a completed task, and
	 * starts those whose group has a task in progress.
	 */
	public void processManualTasks(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			TaskTableDAO dao = new TaskTableDAO(con);
			List<TaskData> tasks = new WFImmedTaskCheckerDAO(con).getGroupedImmediateManualTasks(tid);
			for (TaskData t : tasks) {
				if (t.getTaskStatus() == 2) {
					continue;
				}
				TaskData groupTask = dao.getCompleteGroupTask(tid, t.getTaskGroupId(), 2);
				if (groupTask == null && t.getTaskStatus() != 6) {
					groupTask = dao.getInProgressGroupTask(tid, t.getTaskGroupId());
				}
				if (groupTask != null && groupTask.getCompId() != t.getCompId()) {
					TaskData source = dao.getFullTaskDetails(tid, groupTask.getCompId());
					source.setUserId(workflowUser(tid));
					AuditTrail audit = new AuditTrail(tid, con);
					for (TaskData updated : dao.updateGroupTasks(tid, source, source, audit, false)) {
						dirty(tid, con, updated.getScheduleId(), updated.getCompId());
					}
					audit.writeEventsFromEJB3();
				}
			}
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	/**
	 * Escalates each overdue task one level when the delay of its next level, counted from its
	 * expected start (or end) date or its last escalation, has passed, and e-mails its user.
	 */
	public void processOverdueTasks(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			TaskTableDAO dao = new TaskTableDAO(con);
			long now = System.currentTimeMillis();
			for (TaskData t : dao.getOverdueTaskDetails(tid)) {
				int level = t.getEscalationLevel();
				if (level >= 4) {
					continue;
				}
				WFEscalationRules rules = WFEscalationRulesHelper.getEscalationRules(tid, t.getEscalationRules());
				Date base = t.getEscalationTime();
				if (base == null) {
					base = rules.isNotificationsFromEndDate() ? t.getExpectedEndDate() : t.getExpectedStartDate();
				}
				if (base == null) {
					continue;
				}
				long delay = level == 0 ? rules.getLevel1Millisecs() : level == 1 ? rules.getLevel2Millisecs()
						: level == 2 ? rules.getLevel3Millisecs() : rules.getLevel4Millisecs();
				if (base.getTime() + delay > now) {
					continue;
				}
				dao.updateTaskEscalationDetails(tid, t.getCompId());
				TaskData task = dao.getFullTaskDetails(tid, t.getCompId());
				int newLevel = dao.getTaskEscalationDetails(tid, t.getCompId()).getEscalationLevel();
				String email = dao.getUserEmail(tid, task.getCurrentUserId());
				if (email != null) {
					try {
						CustomTaskHelper.sendEmail(tid, email, "Task overdue: " + task.getTaskDescription(),
								"Task " + task.getCompId() + " (" + task.getTaskDescription() + ") of schedule " + task.getScheduleName()
										+ " is overdue; escalated to level " + newLevel + ".", ";");
					} catch (VermilionNonFatalException e) {
						// the escalation stands even when its e-mail can't be sent
						logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Escalation e-mail of task " + task.getCompId() + " not sent: " + e.getMessage());
					}
				}
			}
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	/**
	 * Checks the in-progress report generation and preview tasks against the status of their report
	 * instance: a finished generation completes the task, a failed one fails it.
	 */
	public void taskStatusChecker(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			TaskTableDAO dao = new TaskTableDAO(con);
			ReportInstanceDetailsDAO reports = new ReportInstanceDetailsDAO(con);
			for (Map.Entry<Integer, Integer> t : dao.getInProgressReportTasks(tid).entrySet()) {
				String status = reports.getReportStatus(tid, t.getValue().intValue());
				if (status == null) {
					continue;
				}
				TaskData task = dao.getFullTaskDetails(tid, t.getKey().intValue());
				if (Arrays.asList(REPORT_DONE).contains(status.trim())) {
					changeTaskStatus(tid, con, task, 2, "Report instance " + t.getValue() + " generated");
				} else if (Arrays.asList(REPORT_FAILED).contains(status.trim())) {
					changeTaskStatus(tid, con, task, 4, "Report instance " + t.getValue() + " failed with status " + status);
				}
			}
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	/**
	 * Brings the tasks back to a state the engine can resume from: an in-progress automatic task
	 * (other than a wait-for-resource task) that no thread runs any more goes back to pending,
	 * and every running schedule is marked dirty so that its immediate flags are recalculated.
	 */
	public void resetTasks(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			WFImmedTaskCheckerDAO checker = new WFImmedTaskCheckerDAO(con);
			TaskTableDAO dao = new TaskTableDAO(con);
			for (TaskData t : checker.getResetTaskData(tid)) {
				if (t.getTaskStatus() == 6) {
					TaskData task = dao.getFullTaskDetails(tid, t.getCompId());
					if (task.getIsAuto() == 1 && task.getTaskType() != 16 && dao.getReferenceId(tid, task.getCompId()) == 0) {
						changeTaskStatus(tid, con, task, 1, "Task reset by the workflow engine");
					}
				}
			}
			dirtyRunningSchedules(tid, con);
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	/**
	 * Marks every running schedule dirty, so that the status thread re-checks its tasks'
	 * immediate flags and its obligations' status.
	 */
	public void checkRunningScheduleStatuses(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			dirtyRunningSchedules(tid, con);
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	private void dirtyRunningSchedules(int tid, Connection con) throws VermilionNonFatalException, VermilionFatalException {
		for (Integer scheduleId : new WFImmedTaskCheckerDAO(con).getResetScheduleData(tid)) {
			dirty(tid, con, scheduleId.intValue(), 0);
		}
	}

	/**
	 * Sends the first-assignment notification of each immediate manual task of a running schedule
	 * to its current user (or the users of its current role) once: the task is then recorded in
	 * TBL_WF_EMAIL_TASK_USER, whose rows are dropped when the task stops being immediate.
	 */
	public void generateEmails(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			TaskTableDAO dao = new TaskTableDAO(con);
			for (TaskData t : dao.getTasksToNotify(tid)) {
				List<String> emails = new ArrayList<String>();
				if (t.getCurrentUserId() > 0) {
					String email = dao.getUserEmail(tid, t.getCurrentUserId());
					if (email != null) {
						emails.add(email);
					}
				} else {
					emails.addAll(dao.getRoleUserEmails(tid, t.getCurrentRoleId()));
				}
				if (!emails.isEmpty()) {
					CustomTaskHelper.sendEmail(tid, String.join(";", emails), "Task ready: " + t.getTaskDescription(),
							"Task " + t.getCompId() + " (" + t.getTaskDescription() + ") is ready for you to action.", ";");
				}
				dao.createEmailTaskUser(tid, t.getCompId());
			}
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	/** E-mails the task's current user that the task was rejected, with the task's notes. */
	public void sendTaskRejectionEmail(int tid, TaskData taskData) throws VermilionNonFatalException, VermilionFatalException {
		String email = null;
		Connection con = getConnection();
		try {
			email = new TaskTableDAO(con).getUserEmail(tid, taskData.getCurrentUserId());
		} finally {
			closeConnection(con);
		}
		if (email != null) {
			CustomTaskHelper.sendEmail(tid, email, "Task rejected: " + taskData.getTaskDescription(),
					"Task " + taskData.getCompId() + " (" + taskData.getTaskDescription() + ") was rejected."
							+ (taskData.getNotes() == null ? "" : " Notes: " + taskData.getNotes()), ";");
		}
	}

	// -------------------------------------------------------------------------------------
	// Clean-up
	// -------------------------------------------------------------------------------------

	/**
	 * Deletes the closed and cancelled schedules (status 3 and 6) last updated more than daysBack
	 * days ago, with their tasks and everything hanging off them.
	 */
	public void workflowCleanUp(int tid, int daysBack) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			new VRSCleanUpDAO(con).cleanupWorkflowSchedules(tid, daysBack);
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	/** Deletes the MIS event activity rows of schedules older than yearsBack years. */
	public void workflowMISCleanUp(int tid, int yearsBack) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			new VRSCleanUpDAO(con).cleanupWorkflowMIS(tid, yearsBack);
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}

	// -------------------------------------------------------------------------------------
	// Queries
	// -------------------------------------------------------------------------------------

	/** The dirty task and schedule ids, which the DAO purges from TBL_WF_DIRTY as it reads them. */
	public Map<String, Set<Integer>> getDirtyTaskData(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			Map<String, Set<Integer>> data = new TaskTableDAO(con).getDirtyTaskData(tid);
			ok = true;
			return data;
		} finally {
			endConnection(con, ok);
		}
	}

	public List<Integer> getInProgressWaitForTasks(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new TaskTableDAO(con).getInProgressWaitForTasks(tid);
		} finally {
			closeConnection(con);
		}
	}

	public boolean isEmailNotificationRequired(int tid) {
		return WFUtility.isEmailNotificationRequired(tid);
	}
}
