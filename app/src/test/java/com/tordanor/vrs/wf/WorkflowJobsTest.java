package com.tordanor.vrs.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.util.CompRoleData;
import com.tordanor.vrs.server.ClientTool;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs.util.VRSCleanUp;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;
import com.tordanor.vrs.wf.biz.bd.WfBD;
import com.tordanor.vrs.wf.biz.data.ObligationKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ObligationOutputEntryData;
import com.tordanor.vrs.wf.biz.data.PackageDefinition;
import com.tordanor.vrs.wf.biz.data.PackageDestination;
import com.tordanor.vrs.wf.biz.data.PackagingDefinitions;
import com.tordanor.vrs.wf.biz.data.ProcessControlDataList;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ScheduleData;
import com.tordanor.vrs.wf.biz.data.ScheduleDefnData;
import com.tordanor.vrs.wf.biz.data.ScheduleKeyInfoData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.ViewObligationsData;
import com.tordanor.vrs.wf.biz.data.ViewTaskHistoryData;
import com.tordanor.vrs.wf.biz.data.ViewTaskListData;
import com.tordanor.vrs.rg.biz.data.ViewReportListData;
import com.tordanor.vrs.wf.biz.ejb.Obligations;
import com.tordanor.vrs.wf.biz.ejb.ObligationsHome;
import com.tordanor.vrs.wf.biz.ejb.Schedule;
import com.tordanor.vrs.wf.biz.ejb.ScheduleDefn;
import com.tordanor.vrs.wf.biz.ejb.ScheduleDefnHome;
import com.tordanor.vrs.wf.biz.ejb.ScheduleHome;
import com.tordanor.vrs.wf.biz.ejb.Task;
import com.tordanor.vrs.wf.biz.ejb.TaskHome;
import com.tordanor.vrs.wf.util.EmailDeliveryOptions;
import com.tordanor.vrs.wf.wfclient.WFClient;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow jobs the way their callers reach them: obligations, schedule definitions and
 * schedules through the remote beans (VRSBD), task generation on the schedule's generation thread,
 * the task lists and task changes through the Task bean, the workflow engine (WFClient) running
 * the automatic tasks, and the clean-up tool. The input is one report definition of tenancy 1
 * (written to the database here); everything else is made through the beans.
 */
public class WorkflowJobsTest extends VRSServerTestCase {

	static final int TID = 1;
	static final int ADMIN = 1;
	static final int ADMIN_ROLE = 1;
	static final int REPORT = 9101;

	/** The remote beans, looked up the way the delegates do. */
	static class Beans extends VRSBD {
		static Task task() throws Exception {
			return (Task) getRemote("Task", TaskHome.class);
		}

		static Schedule schedule() throws Exception {
			return (Schedule) getRemote("Schedule", ScheduleHome.class);
		}

		static ScheduleDefn scheduleDefn() throws Exception {
			return (ScheduleDefn) getRemote("ScheduleDefn", ScheduleDefnHome.class);
		}

		static Obligations obligations() throws Exception {
			return (Obligations) getRemote("Obligations", ObligationsHome.class);
		}
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", "");
	}

	@BeforeClass
	public static void reportDefinition() throws Exception {
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO TBL_REPORT_DEFINITION (REPORT_DEFINITION_ID, TID, REPORT_NAME_NM, REPORT_DEFINITION_CODE_CD, "
					+ "DEFAULT_OUTP_LANG_CD, REP_TEMPLATE_BASED_FG, MODIFIEDBY_ID, LOCKCOUNT) SELECT " + REPORT + ", 1, 'Workflow report', "
					+ "'WFREP', 'EN-GB', 0, 1, 0 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM TBL_REPORT_DEFINITION WHERE REPORT_DEFINITION_ID = "
					+ REPORT + ")");
		}
	}

	// ---- the callers' way of setting things up ----

	static int createObligation(String name) throws Exception {
		return createObligation(name, REPORT);
	}

	static int createObligation(String name, int reportId) throws Exception {
		ObligationKeyInfoData key = new ObligationKeyInfoData();
		key.setUserId(ADMIN);
		key.setObligationName(name);
		key.setProductionOwnerRoleID(ADMIN_ROLE);
		ViewObligationsData o = key.getViewObligationsData();
		o.setReportDefnID(reportId);
		EmailDeliveryOptions email = new EmailDeliveryOptions();
		email.addEmail("owner@localhost");
		email.setSubject("Workflow report");
		o.addObligationOutputEntryData(new ObligationOutputEntryData(0, "PDF", "NONE", "Email", email.getXML()));
		return Beans.obligations().createObligation(TID, key).getViewObligationsData().getObligationID();
	}

	static int createDefinition(String code, int obligationId) throws Exception {
		SchDefnKeyInfoData key = new SchDefnKeyInfoData();
		key.setUserId(ADMIN);
		key.getSchDefnData().setScheduleDefnName("Definition " + code);
		key.getSchDefnData().setScheduleDefnCode(code);
		key.getSchDefnData().setScheduleOwnerRoleID(ADMIN_ROLE);
		key.getSchDefnData().setScheduleType("Manual");
		ViewObligationsData o = new ViewObligationsData();
		o.setObligationID(obligationId);
		ArrayList<ViewCompData> obligations = new ArrayList<ViewCompData>();
		obligations.add(o);
		key.getObligationLD().setComponents(obligations);
		return Beans.scheduleDefn().createSchDefn(TID, key, null).getSchDefnData().getScheduleDefnID();
	}

	/** Creates a schedule of the definition and waits until its tasks are generated and it runs. */
	static int createRunningSchedule(int definitionId, String name) throws Exception {
		ScheduleKeyInfoData key = new ScheduleKeyInfoData();
		key.setUserId(ADMIN);
		key.getScheduleData().setScheduleDefnID(definitionId);
		key.getScheduleData().setScheduleName(name);
		int scheduleId = Beans.schedule().createSchInstance(TID, key).getScheduleData().getScheduleID();
		long end = System.currentTimeMillis() + 30000;
		while (!"2".equals(status(scheduleId))) {
			if (System.currentTimeMillis() > end) {
				fail("schedule " + scheduleId + " not running; status " + status(scheduleId) + ", generation log "
						+ names(Beans.schedule().viewErrorLog(TID, String.valueOf(scheduleId))));
			}
			Thread.sleep(200);
		}
		return scheduleId;
	}

	static String status(int scheduleId) throws Exception {
		ScheduleKeyInfoData key = new ScheduleKeyInfoData();
		key.getScheduleData().setScheduleID(scheduleId);
		return Beans.schedule().viewModifySchInstance(TID, key).getScheduleData().getStatus();
	}

	static List<TaskData> tasks(int scheduleId) throws Exception {
		ViewTaskListData query = new ViewTaskListData();
		query.setScheduleInstanceId(scheduleId);
		query.setUserId(ADMIN);
		List<TaskData> tasks = new ArrayList<TaskData>();
		for (ViewCompData c : Beans.task().viewScheduleTaskList(TID, query).getCompListData().getComponents()) {
			tasks.add((TaskData) c);
		}
		return tasks;
	}

	static TaskData taskOfType(int scheduleId, int type) throws Exception {
		for (TaskData t : tasks(scheduleId)) {
			if (t.getTaskType() == type) {
				return WfBD.getTaskDetails(TID, t.getCompId());
			}
		}
		fail("no task of type " + type + " in " + tasks(scheduleId).size() + " task(s)");
		return null;
	}

	/** The process-control query of a manager over the running schedule scheduleId, with no other filter. */
	static ProcessControlQueryData managerQuery(int scheduleId) {
		ProcessControlQueryData query = new ProcessControlQueryData();
		query.setUserId(ADMIN);
		query.setScheduleStatusList("2");
		query.setScheduleIdList(String.valueOf(scheduleId));
		query.setObligationIdList("");
		query.setTasksIncluded("");
		query.setTasksIncludedDetail("");
		query.setEntityIdList("");
		query.setReportObligationStatus("");
		query.setTasksUrgency("");
		query.setProfile("manager");
		return query;
	}

	static List<String> names(ViewCompListData list) {
		List<String> names = new ArrayList<String>();
		for (ViewCompData c : list.getComponents()) {
			names.add(c.getCompName());
		}
		return names;
	}

	// ---- the jobs ----

	@Test
	public void scheduleOfADefinitionGetsTheTasksOfItsObligation() throws Exception {
		int obligationId = createObligation("Monthly return");
		ObligationKeyInfoData obligation = WfBD.viewModifyObligation(TID, obligationId);
		assertEquals("Monthly return", obligation.getObligationName());
		assertEquals(1, obligation.getViewObligationsData().getObligationOutputEntryDataList().size());

		int definitionId = createDefinition("WFDEF1", obligationId);
		assertTrue(Beans.scheduleDefn().getSchedDefnObligIdList(TID, definitionId).contains(obligationId));

		int scheduleId = createRunningSchedule(definitionId, "Schedule one");
		TaskData report = taskOfType(scheduleId, 4);
		assertEquals(scheduleId, report.getScheduleId());
		assertTrue(report.getAction(), report.getAction().contains("<rdid>" + REPORT + "</rdid>"));
		assertEquals("com.tordanor.vrs.wf.util.tasks.GenerateReportProcessor", report.getActionClass());
		// the report task depends on nothing, so once the schedule runs it is the one to run now
		assertTrue(WfBD.updateScheduleImmediateTaskFlags(TID, scheduleId).contains(report.getCompId()));
	}

	@Test
	public void scheduleWhoseGenerationFailsIsNotRunAndKeepsItsErrorLog() throws Exception {
		// a report whose component takes its data from a data source that waits for a resource of
		// an unknown type
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO TBL_REPORT_DEFINITION (REPORT_DEFINITION_ID, TID, REPORT_NAME_NM, REPORT_DEFINITION_CODE_CD, "
					+ "DEFAULT_OUTP_LANG_CD, REP_TEMPLATE_BASED_FG, MODIFIEDBY_ID, LOCKCOUNT) VALUES (9105, 1, 'Waiting report', 'WFWAIT', 'EN-GB', 0, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_DST (DST_ID, TID, DST_NM, DST_CODE_CD, DATA_SOURCE_TYPE_CD, GENERATE_TASK_FG, INPUT_EQUALS_OUTPUT_FG, "
					+ "SIGN_OFF_REQUIRED_FG, DST_NOTES_TX, MODIFIEDBY_ID, LOCKCOUNT) VALUES (9105, 1, 'Late regions (WAITFOR)', 'WFWAIT', 2, 1, 0, 0, "
					+ "'waitForType=SOMETIME', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_REPORT_DATA (COMP_DEFINITION_ID, REPORT_DEFINITION_ID, TID, DST_ID, MODIFIEDBY_ID, LOCKCOUNT) "
					+ "VALUES (9105, 9105, 1, 9105, 1, 0)");
		}
		ScheduleKeyInfoData key = new ScheduleKeyInfoData();
		key.setUserId(ADMIN);
		key.getScheduleData().setScheduleDefnID(createDefinition("WFDEF14", createObligation("Waiting return", 9105)));
		key.getScheduleData().setScheduleName("Schedule fourteen");
		int scheduleId = Beans.schedule().createSchInstance(TID, key).getScheduleData().getScheduleID();
		List<String> log = new ArrayList<String>();
		long end = System.currentTimeMillis() + 30000;
		while (!log.contains("Invalid value for property waitForType specified.") && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			try {
				log = names(Beans.schedule().viewErrorLog(TID, String.valueOf(scheduleId)));
			} catch (com.tordanor.vrs.common.exception.VermilionNonFatalException empty) {
				// no message logged yet
			}
		}
		// the message is logged as the run fails; let the generation thread end
		Thread.sleep(2000);
		assertTrue(log.toString(), log.contains("Invalid value for property waitForType specified."));
		assertNotEquals("2", status(scheduleId));
		try (Connection c = db(); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM TBL_WF_TASKS WHERE SCHEDULE_ID = " + scheduleId)) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void engineRunsTheAutomaticTaskOfARunningSchedule() throws Exception {
		int scheduleId = createRunningSchedule(createDefinition("WFDEF2", createObligation("Engine return")), "Schedule two");
		int taskId = taskOfType(scheduleId, 4).getCompId();
		// the engine's command: WFClient as a process on this machine, reaching the server through
		// the client VermilionJNDI.properties; it runs until stopped
		ClientTool engine = ClientTool.start(WFClient.class, "", "");
		try {
			long end = System.currentTimeMillis() + 90000;
			while (WfBD.getTaskDetails(TID, taskId).getTaskStatus() == 1 && System.currentTimeMillis() < end) {
				Thread.sleep(500);
			}
		} finally {
			engine.stop();
		}
		// the engine requested the report from RG (a new report instance of the definition) and
		// keeps the task in progress until the instance is generated
		assertEquals(6, WfBD.getTaskDetails(TID, taskId).getTaskStatus());
		try (Connection c = db(); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT I.REPORT_DEFINITION_ID FROM TBL_WF_TASKS T, TBL_RG_REPORT_INSTANCE I "
						+ "WHERE T.TASK_ID = " + taskId + " AND I.REPORT_INSTANCE_ID = T.REF_ID")) {
			assertTrue(rs.next());
			assertEquals(REPORT, rs.getInt(1));
		}
		ViewTaskHistoryData history = new ViewTaskHistoryData();
		history.setTaskID(taskId);
		assertFalse(Beans.task().viewTaskHistoryList(TID, history).getComponents().isEmpty());
	}

	@Test
	public void readyManualTaskIsMailedToItsUserOnce() throws Exception {
		int scheduleId = createRunningSchedule(createDefinition("WFDEF5", createObligation("Posted return")), "Schedule five");
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.executeUpdate("UPDATE TBL_USER SET EMAIL_NM = 'admin@localhost' WHERE USER_ID = " + ADMIN);
		}
		TaskData post = new TaskData();
		post.setScheduleId(scheduleId);
		post.setTaskType(14);
		post.setTaskStatus(1);
		post.setTaskDescription("Post the return");
		post.setCurrentRoleId(ADMIN_ROLE);
		post.setCurrentUserId(ADMIN);
		post.setExpectedStartDate(new java.util.Date());
		post.setExpectedEndDate(new java.util.Date(System.currentTimeMillis() + 86400000L));
		post.setUserId(ADMIN);
		int taskId = Beans.task().createTask(TID, post).getCompId();
		WfBD.updateScheduleImmediateTaskFlags(TID, scheduleId);
		assertEquals(1, WfBD.getTaskDetails(TID, taskId).getImmediateFlag());

		GreenMail smtp = new GreenMail(new ServerSetup(25, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			WFEngineBD.generateEmails(TID);
			WFEngineBD.generateEmails(TID);
			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
			assertTrue(mails[0].getSubject(), mails[0].getSubject().contains("Post the return"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void completingAManualTaskIsKeptInItsHistory() throws Exception {
		int scheduleId = createRunningSchedule(createDefinition("WFDEF3", createObligation("Manual return")), "Schedule three");
		TaskData report = taskOfType(scheduleId, 4);
		report.setTaskStatus(2);
		report.setUserId(ADMIN);
		report.setXML("<document><record><event_type>Status Changed</event_type><detail>Done by hand</detail></record></document>");
		TaskData stored = Beans.task().modifyTask(TID, report, false, false);
		assertEquals(2, stored.getTaskStatus());
		assertEquals(report.getLockCount() + 1, stored.getLockCount());

		report.setTaskStatus(4);
		report.setNotes(null);
		try {
			Beans.task().modifyTask(TID, report, false, true);
			fail("a rejection without notes was stored");
		} catch (com.tordanor.vrs.common.exception.VermilionNonFatalException e) {
			assertEquals(8602, e.getErrorCode());
		}
	}

	@Test
	public void cleanUpRemovesOldClosedSchedules() throws Exception {
		int scheduleId = createRunningSchedule(createDefinition("WFDEF4", createObligation("Old return")), "Schedule four");
		ScheduleKeyInfoData key = new ScheduleKeyInfoData();
		key.getScheduleData().setScheduleID(scheduleId);
		key = Beans.schedule().viewModifySchInstance(TID, key);
		key.setUserId(ADMIN);
		key.getScheduleData().setStatus("6");
		Beans.schedule().modifySchInstance(TID, key);
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.executeUpdate("UPDATE TBL_WF_SCHEDULE SET UPT_DT = DATEADD('DAY', -40, CURRENT_TIMESTAMP) WHERE SCHEDULE_ID = " + scheduleId);
		}
		new VRSCleanUp(TID).run();
		try (Connection c = db(); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM TBL_WF_TASKS WHERE SCHEDULE_ID = " + scheduleId)) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
		ScheduleData all = new ScheduleData();
		for (ViewCompData s : Beans.schedule().viewScheduleInstanceList(TID, all).getComponents()) {
			assertNotEquals(scheduleId, s.getCompId());
		}
	}

	@Test
	public void processControlCountsTheTasksOfARunningSchedule() throws Exception {
		int scheduleId = createRunningSchedule(createDefinition("WFDEF6", createObligation("Counted return")), "Schedule six");
		ProcessControlQueryData query = managerQuery(scheduleId);
		// one row per task status: the status code, its description and the task counts
		ArrayList<ArrayList<String>> counts = Beans.task().getTaskStatusStatusCount(TID, query);
		assertEquals(1, counts.size());
		assertTrue(counts.get(0).toString(), counts.get(0).contains("1"));
		// the tasks and the obligations of the same query (no report definition among the fields given)
		assertEquals(tasks(scheduleId).size(), Beans.task().getTasksList(TID, ADMIN, query).getCompListData().getSize());
		query.setColumnNames("Obligation");
		ProcessControlDataList obligations = Beans.obligations().getObligationsList(TID, query);
		assertEquals(1, obligations.getSize());
		assertEquals("Counted return", ((ViewReportListData) obligations.getRowAt(0)).getObligationName());
	}

	@Test
	public void processControlCountsTasksWhoseReasonCodeIsNoLongerListed() throws Exception {
		int scheduleId = createRunningSchedule(createDefinition("WFDEF17", createObligation("Reasoned return")), "Schedule seventeen");
		// a reason given while the tenancy's list still held it
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.executeUpdate("UPDATE TBL_WF_TASKS SET TASK_REASON_CD = 'Awaiting branch figures' WHERE TID = 1 AND SCHEDULE_ID = " + scheduleId);
		}
		// one row per reason code: the counts, the reason text and its id in the list (-1: none)
		ArrayList<ArrayList<String>> counts = Beans.task().getTaskReasonStatusCount(TID, managerQuery(scheduleId));
		assertEquals(1, counts.size());
		assertEquals("Awaiting branch figures", counts.get(0).get(7));
		assertEquals("-1", counts.get(0).get(8));
	}

	@Test
	public void taskListFiltersTheTasksOfARunningScheduleByDate() throws Exception {
		int scheduleId = createRunningSchedule(createDefinition("WFDEF7", createObligation("Dated return")), "Schedule seven");
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.executeUpdate("UPDATE TBL_WF_TASKS SET EXPECTED_START_DATE_DT = TIMESTAMP '2020-06-15 09:00:00' WHERE TID = 1 AND SCHEDULE_ID = " + scheduleId);
		}
		ProcessControlQueryData query = managerQuery(scheduleId);
		query.setTaskDateFrom(java.sql.Timestamp.valueOf("2020-06-01 00:00:00"));
		query.setTaskDateTo(java.sql.Timestamp.valueOf("2020-06-30 00:00:00"));
		assertEquals(tasks(scheduleId).size(), Beans.task().getTasksList(TID, ADMIN, query).getCompListData().getSize());
	}

	@Test
	public void definitionKeepsItsPackageAndIsDeleted() throws Exception {
		int obligationId = createObligation("Packaged return");
		int definitionId = createDefinition("WFDEF8", obligationId);
		int outputId = WfBD.viewModifyObligation(TID, obligationId).getViewObligationsData().getObligationOutputEntryDataList().get(0).getOutputId();
		SchDefnKeyInfoData key = WfBD.viewModifySchDefn(TID, definitionOf(definitionId), true);
		key.setUserId(ADMIN);
		PackagingDefinitions packaging = new PackagingDefinitions(definitionId);
		PackageDefinition pkg = new PackageDefinition();
		pkg.setPackageDefinitionName("Month end pack");
		pkg.addObligationOutputId(outputId);
		PackageDestination destination = new PackageDestination();
		destination.setDeliveryMethodCode("COPYFILE");
		destination.setCopyFolder("files/MASTER/packages");
		pkg.setPackageDestination(destination);
		packaging.addPackageDefinition(pkg);
		assertTrue(Beans.scheduleDefn().modifySchDefn(TID, key, packaging).getPackagingDefinedFlag());

		PackageDefinition stored = WfBD.getSchedDefnPackagingDefinitions(TID, definitionId).getPackageDefinitions().get(0);
		assertEquals("Month end pack", stored.getPackageDefinitionName());
		assertEquals("files/MASTER/packages", stored.getPackageDestination().getCopyFolder());
		assertEquals(outputId, stored.getObligationOutputIds().get(0).intValue());
		assertEquals(stored.getPackageDefinitionName(), WfBD.getPackageDefinitionById(TID, stored.getPackageDefinitionId()).getPackageDefinitionName());

		ScheduleDefnData definition = new ScheduleDefnData();
		definition.setCompId(definitionId);
		definition.setSelect(true);
		ViewCompListData delete = new ViewCompListData();
		ArrayList<ViewCompData> rows = new ArrayList<ViewCompData>();
		rows.add(definition);
		delete.setComponents(rows);
		Beans.scheduleDefn().delSchDefnList(TID, delete);
		for (ViewCompData d : Beans.scheduleDefn().viewScheduleDefnList(TID, new ScheduleDefnData()).getComponents()) {
			assertNotEquals(definitionId, d.getCompId());
		}
	}

	@Test
	public void definitionWhosePermissionsAreAllRemovedKeepsNone() throws Exception {
		int definitionId = createDefinition("WFDEF15", createObligation("Permitted return"));
		SchDefnKeyInfoData key = WfBD.viewModifySchDefn(TID, definitionOf(definitionId));
		key.setUserId(ADMIN);
		CompRoleData permission = new CompRoleData();
		permission.setRoleId(ADMIN_ROLE);
		permission.setPermission(2);
		List<CompRoleData> permissions = new ArrayList<CompRoleData>();
		permissions.add(permission);
		key.getSchDefnData().setPermissionsList(permissions);
		key = Beans.scheduleDefn().modifySchDefn(TID, key, null);
		assertEquals(1, key.getSchDefnData().getPermissionsList().size());

		// every role permission removed on the edit screen: the definition is stored with an empty list
		key.setUserId(ADMIN);
		key.getSchDefnData().setPermissionsList(new ArrayList<CompRoleData>());
		Beans.scheduleDefn().modifySchDefn(TID, key, null);
		assertEquals(0, WfBD.viewModifySchDefn(TID, definitionOf(definitionId)).getSchDefnData().getPermissionsList().size());
	}

	static SchDefnKeyInfoData definitionOf(int definitionId) {
		SchDefnKeyInfoData key = new SchDefnKeyInfoData();
		key.getSchDefnData().setScheduleDefnID(definitionId);
		return key;
	}
}
