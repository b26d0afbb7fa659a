package com.tordanor.vrs.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.tordanor.vrs.dgs.DgsJobsTest;
import com.tordanor.vrs.datamart.LocalServers;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.rg.RgJobsTest;
import com.tordanor.vrs.rg.RgServerTest;
import com.tordanor.vrs.rg.biz.data.PackagedDocumentData;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs.util.ObligationSyncTimer;
import com.tordanor.vrs.wf.WorkflowJobsTest.Beans;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;
import com.tordanor.vrs.wf.biz.bd.WfBD;
import com.tordanor.vrs.wf.biz.data.CustomTaskResponse;
import com.tordanor.vrs.wf.biz.data.ObligationKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ObligationOutputEntryData;
import com.tordanor.vrs.wf.biz.data.PackageDefinition;
import com.tordanor.vrs.wf.biz.data.PackageDestination;
import com.tordanor.vrs.wf.biz.data.PackagingDefinitions;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ScheduleKeyInfoData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.util.CustomDeliveryOptions;
import com.tordanor.vrs.wf.util.EmailDeliveryOptions;
import com.tordanor.vrs.wf.util.tasks.CopyFileDeliveryOptions;
import com.tordanor.vrs.wf.util.tasks.CustomPackageProcessorHelper;
import com.tordanor.vrs.wf.util.tasks.TaskProcessor;
import com.tordanor.vrs.wf.wfclient.TaskQueueProcessorThread;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow engine's automatic tasks beyond report generation, each run by the engine's queue
 * thread (TaskQueueProcessorThread, the processor class named in TBL_WF_TASK_ACTION, WFEngineBD):
 * copying, packaging, e-mail and custom delivery of a report, getting data, requesting a data
 * source's preview report and waiting for a file; overdue escalation; and the obligation-rule sync
 * (which clones the rule's schedule definition) over a data source on a JDBC connector.
 */
public class WorkflowEngineTasksTest extends VRSServerTestCase {

	static final int TID = 1;
	static final int ADMIN = 1;
	static final int ADMIN_ROLE = 1;
	/** The delivered report: a definition with a text component, which RG generates. */
	static int REPORT;
	static final int REGION = 9211;
	static final String EXT_URL = "jdbc:h2:mem:wfext;DB_CLOSE_DELAY=-1";

	/** The custom processor a custom delivery names: completes the task, naming the task it got. */
	public static class StampProcessor implements TaskProcessor {
		public String getName() {
			return "Stamp";
		}

		public void processTask(int tid, String[] fileInputs, CustomTaskResponse response) {
			response.setTaskStatus(2);
			response.setStatusMessage("Stamped task " + fileInputs[0]);
		}
	}

	@BeforeClass
	public static void input() throws Exception {
		REPORT = RgJobsTest.createReport("WFREP2");
	}

	// ---- helpers ----

	static void execute(String sql) throws Exception {
		try (Connection c = WorkflowJobsTest.db(); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	/** Runs the statement with the XML, gzipped as the program keeps its XML columns, as its parameter. */
	static void executeWithXml(String sql, String xml) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(bytes)) {
			gzip.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		try (Connection c = WorkflowJobsTest.db(); java.sql.PreparedStatement s = c.prepareStatement(sql)) {
			s.setBytes(1, bytes.toByteArray());
			s.executeUpdate();
		}
	}

	static int count(String sql) throws Exception {
		try (Connection c = WorkflowJobsTest.db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	static int obligation(String name, ObligationOutputEntryData... outputs) throws Exception {
		ObligationKeyInfoData key = new ObligationKeyInfoData();
		key.setUserId(ADMIN);
		key.setObligationName(name);
		key.setProductionOwnerRoleID(ADMIN_ROLE);
		key.getViewObligationsData().setReportDefnID(REPORT);
		for (ObligationOutputEntryData output : outputs) {
			key.getViewObligationsData().addObligationOutputEntryData(output);
		}
		return Beans.obligations().createObligation(TID, key).getViewObligationsData().getObligationID();
	}

	static TaskData newTask(int scheduleId, int type, String description, String action) {
		TaskData task = new TaskData();
		task.setScheduleId(scheduleId);
		task.setTaskType(type);
		task.setTaskStatus(1);
		task.setTaskDescription(description);
		task.setAction(action);
		task.setCurrentRoleId(ADMIN_ROLE);
		task.setCurrentUserId(ADMIN);
		task.setExpectedStartDate(new Date());
		task.setExpectedEndDate(new Date(System.currentTimeMillis() + 86400000L));
		task.setUserId(ADMIN);
		return task;
	}

	static int createTask(int scheduleId, int type, String description, String action) throws Exception {
		return Beans.task().createTask(TID, newTask(scheduleId, type, description, action)).getCompId();
	}

	/** Runs the tasks on an engine queue thread, as WFClient's polling and status threads queue them. */
	static void runOnEngine(Integer... taskIds) throws Exception {
		BlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>();
		Set<Integer> inProgress = ConcurrentHashMap.newKeySet();
		for (int taskId : taskIds) {
			inProgress.add(taskId);
			queue.put(taskId);
		}
		TaskQueueProcessorThread thread = new TaskQueueProcessorThread(TID, 9, queue, inProgress);
		thread.start();
		long end = System.currentTimeMillis() + 60000;
		while (!inProgress.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		thread.stopThread();
		thread.join(10000);
		assertTrue("tasks still queued: " + inProgress, inProgress.isEmpty());
	}

	static int status(int taskId) throws Exception {
		return WfBD.getTaskDetails(TID, taskId).getTaskStatus();
	}

	static String history(int taskId) throws Exception {
		StringBuilder details = new StringBuilder();
		try (Connection c = WorkflowJobsTest.db(); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT EVENT_DETAILS_NM FROM TBL_WF_TASK_HISTORY WHERE TID = 1 AND TASK_ID = " + taskId)) {
			while (rs.next()) {
				details.append(rs.getString(1)).append('\n');
			}
		}
		return details.toString();
	}

	static int taskId(int scheduleId, int type) throws Exception {
		return WorkflowJobsTest.taskOfType(scheduleId, type).getCompId();
	}

	/** Cancels the schedule, so that no engine of a later test picks up its tasks. */
	static void cancel(int scheduleId) throws Exception {
		ScheduleKeyInfoData key = new ScheduleKeyInfoData();
		key.getScheduleData().setScheduleID(scheduleId);
		key = Beans.schedule().viewModifySchInstance(TID, key);
		key.setUserId(ADMIN);
		key.getScheduleData().setStatus("6");
		Beans.schedule().modifySchInstance(TID, key);
	}

	// ---- the jobs ----

	@Test
	public void engineCopiesPackagesMailsAndHandsOnAGeneratedReport() throws Exception {
		File copies = new File("files/MASTER/wfcopy").getAbsoluteFile();
		File packs = new File("files/MASTER/wfpack").getAbsoluteFile();
		LocalServers.delete(copies);
		LocalServers.delete(packs);
		int obligationId = obligation("Delivered return",
				new ObligationOutputEntryData(0, "PDF", "NONE", "CopyFile", new CopyFileDeliveryOptions(true, copies.getPath()).getXML()),
				new ObligationOutputEntryData(0, "PDF", "NONE", "Package", ""),
				new ObligationOutputEntryData(0, "PDF", "NONE", "Custom", new CustomDeliveryOptions(StampProcessor.class.getName(), "Stamp").getXML()));
		int definitionId = WorkflowJobsTest.createDefinition("WFDEF9", obligationId);
		int packageOutput = 0;
		for (ObligationOutputEntryData output : WfBD.viewModifyObligation(TID, obligationId).getViewObligationsData().getObligationOutputEntryDataList()) {
			if ("Package".equals(output.getDeliveryMethod())) {
				packageOutput = output.getOutputId();
			}
		}
		SchDefnKeyInfoData key = WfBD.viewModifySchDefn(TID, WorkflowJobsTest.definitionOf(definitionId), true);
		key.setUserId(ADMIN);
		PackagingDefinitions packaging = new PackagingDefinitions(definitionId);
		PackageDefinition pkg = new PackageDefinition();
		pkg.setPackageDefinitionName("Quarter pack");
		pkg.addObligationOutputId(packageOutput);
		PackageDestination destination = new PackageDestination();
		destination.setDeliveryMethodCode("COPYFILE");
		destination.setCopyFolder(packs.getPath());
		pkg.setPackageDestination(destination);
		packaging.addPackageDefinition(pkg);
		Beans.scheduleDefn().modifySchDefn(TID, key, packaging);
		int scheduleId = WorkflowJobsTest.createRunningSchedule(definitionId, "Schedule nine");
		try {
			// the engine requests each output's report, which the RG server generates and the
			// renderer stand-in renders
			List<Integer> generate = new ArrayList<Integer>();
			for (TaskData t : WorkflowJobsTest.tasks(scheduleId)) {
				if (t.getTaskType() == 4) {
					generate.add(t.getCompId());
				}
			}
			assertEquals(3, generate.size());
			WfBD.updateScheduleImmediateTaskFlags(TID, scheduleId);
			runOnEngine(generate.toArray(new Integer[0]));
			int[] instances = new int[generate.size()];
			for (int i = 0; i < instances.length; i++) {
				instances[i] = count("SELECT REF_ID FROM TBL_WF_TASKS WHERE TID = 1 AND TASK_ID = " + generate.get(i));
			}
			List<String> files = new ArrayList<String>();
			List<String> rendered = new ArrayList<String>();
			for (File report : RgServerTest.render(instances)) {
				files.add(report.getName());
				rendered.add(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
			}
			WFEngineBD.taskStatusChecker(TID);
			for (int taskId : generate) {
				assertEquals(2, status(taskId));
			}
			// an e-mail task of the report, as the generator makes one per address of an e-mailed
			// output (it makes none here: MAIL_REPORTS_AS is NONE in the settings)
			EmailDeliveryOptions mail = new EmailDeliveryOptions();
			mail.addEmail("mail@localhost");
			mail.setSubject("Delivered return");
			int mailTask = createTask(scheduleId, 6, "E-mail the return",
					"<action><rdid>" + REPORT + "</rdid><outFormatCode>PDF</outFormatCode>" + mail.getXML() + "</action>");
			WfBD.updateScheduleImmediateTaskFlags(TID, scheduleId);
			int copyTask = taskId(scheduleId, 17);
			int packageTask = taskId(scheduleId, 15);
			int customTask = taskId(scheduleId, 11);

			GreenMail smtp = LocalServers.startSmtp();
			try {
				runOnEngine(copyTask, packageTask, customTask, mailTask);
				MimeMessage[] mails = smtp.getReceivedMessages();
				assertEquals(history(mailTask), 1, mails.length);
				assertEquals("mail@localhost", mails[0].getAllRecipients()[0].toString());
				assertEquals("Delivered return", mails[0].getSubject());
				Multipart content = (Multipart) mails[0].getContent();
				assertEquals(2, content.getCount());
				// the attachment is a rendered report's file
				String attached = new String(content.getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(attached, rendered.contains(attached));
			} finally {
				smtp.stop();
			}
			assertEquals(history(copyTask), 2, status(copyTask));
			assertEquals(history(packageTask), 2, status(packageTask));
			assertEquals(history(customTask), 2, status(customTask));
			assertEquals(2, status(mailTask));
			// the copy is the latest generated report of the definition; the package holds the
			// report of its own output
			assertEquals(1, copies.list().length);
			assertTrue(files.contains(copies.list()[0]));
			assertEquals(1, packs.list().length);
			assertTrue(history(packageTask).contains("1 document(s)"));
			assertTrue(files.contains(packs.list()[0]));
			assertTrue(history(customTask), history(customTask).contains("Stamped task " + customTask));
		} finally {
			cancel(scheduleId);
		}
	}

	@Test
	public void customPackageProcessorReadsEveryReleasedDocument() {
		// two documents, the first with two obligation outputs
		List<PackagedDocumentData> released = CustomPackageProcessorHelper.getReleasedDocuments("12~13|15");
		assertEquals(3, released.size());
		assertEquals(12, released.get(0).getObligationOutputId());
		assertEquals(13, released.get(1).getObligationOutputId());
		assertEquals(15, released.get(2).getObligationOutputId());
	}

	@Test
	public void engineGetsDataAndWaitsForAFile() throws Exception {
		DSTDefnListData dst = regionsDataSource("WFGET", 0);
		int scheduleId = WorkflowJobsTest.createRunningSchedule(WorkflowJobsTest.createDefinition("WFDEF10",
				WorkflowJobsTest.createObligation("Data return")), "Schedule ten");
		File waitFile = new File("files/MASTER/wfwait/ready.txt").getAbsoluteFile();
		LocalServers.delete(waitFile);
		try {
			int getData = createTask(scheduleId, 3, "Get the regions",
					"<action><dstid>" + dst.getDSTId() + "</dstid><dstname>" + dst.getDSTName() + "</dstname></action>");
			int wait = createTask(scheduleId, 16, "Wait for the file", "<action><waitFilePath>" + waitFile.getPath() + "</waitFilePath></action>");
			execute("UPDATE TBL_WF_TASKS SET WAIT_FOR_TYPE_CD = 'DATA_FILE' WHERE TID = 1 AND TASK_ID = " + wait);
			WfBD.updateScheduleImmediateTaskFlags(TID, scheduleId);

			runOnEngine(getData, wait);
			assertEquals(2, status(getData));
			assertTrue(history(getData), history(getData).contains("Data retrieved: 2 row(s)"));
			// no file yet: the task waits, and the polling thread finds it among the waiting tasks
			assertEquals(6, status(wait));
			assertTrue(WFEngineBD.getInProgressWaitForTasks(TID).contains(wait));

			waitFile.getParentFile().mkdirs();
			Files.write(waitFile.toPath(), "ready".getBytes(StandardCharsets.UTF_8));
			runOnEngine(wait);
			assertEquals(2, status(wait));
		} finally {
			cancel(scheduleId);
		}
	}

	@Test
	public void engineFailsAFileMoveWhoseFolderIsMissing() throws Exception {
		// the move folder: a managed file type (common code IMPORT_FILE_TYPE) whose folder,
		// files/MASTER/images/markers/, is not there
		execute("INSERT INTO TBL_VRS_COMMON_CODE (ID, TABLE_CD, LANGUAGE_CD, CODE_CD, DESCRIPTION_NM, TID) SELECT 9401, 'IMPORT_FILE_TYPE', "
				+ "'EN-GB', 'MARKERS', 'WF markers', 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM TBL_VRS_COMMON_CODE WHERE ID = 9401)");
		File moveFolder = new File("files/MASTER/images/markers").getAbsoluteFile();
		assertFalse(moveFolder.exists());
		// the file waited for, in the folder of the upload description "Files" (FILE_UPLOAD_DESC1)
		File waitFile = new File("files/MASTER/custom/files/wfmove.txt").getAbsoluteFile();
		waitFile.getParentFile().mkdirs();
		Files.write(waitFile.toPath(), "ready".getBytes(StandardCharsets.UTF_8));
		int scheduleId = WorkflowJobsTest.createRunningSchedule(WorkflowJobsTest.createDefinition("WFDEF16",
				WorkflowJobsTest.createObligation("Moved return")), "Schedule sixteen");
		try {
			int wait = createTask(scheduleId, 16, "Wait for the file and move it",
					"<action><waitFilePath>Files/wfmove.txt</waitFilePath><waitFileMoveFolder>WF markers</waitFileMoveFolder></action>");
			execute("UPDATE TBL_WF_TASKS SET WAIT_FOR_TYPE_CD = 'MANAGED_FILE_MOVE' WHERE TID = 1 AND TASK_ID = " + wait);
			WfBD.updateScheduleImmediateTaskFlags(TID, scheduleId);
			runOnEngine(wait);
			// the file is not moved, so the task fails rather than completing
			assertEquals(history(wait), 4, status(wait));
			assertTrue(history(wait), history(wait).contains("Error moving file [wfmove.txt]"));
			assertTrue(waitFile.exists());
		} finally {
			cancel(scheduleId);
			LocalServers.delete(waitFile);
			execute("DELETE FROM TBL_VRS_COMMON_CODE WHERE ID = 9401");
		}
	}

	@Test
	public void engineRequestsThePreviewReportOfADataSource() throws Exception {
		// the preview report: a definition whose layout holds one text component (its style and widget)
		execute("INSERT INTO TBL_REPORT_DEFINITION (REPORT_DEFINITION_ID, TID, REPORT_NAME_NM, REPORT_DEFINITION_CODE_CD, "
				+ "DEFAULT_OUTP_LANG_CD, DEFAULT_OUTP_TYPE_CD, REP_TEMPLATE_BASED_FG, MODIFIEDBY_ID, LOCKCOUNT) VALUES (9103, 1, 'Region preview', "
				+ "'WFPREV', 'EN-GB', 'PDF', 0, 1, 0)");
		executeWithXml("INSERT INTO TBL_REPORT_SECTION (REPORT_DEFINITION_ID, SECTION_NUMBER_NB, TID, MODIFIEDBY_ID, LOCKCOUNT, REPORT_PROPERTIES_BLOB) "
				+ "VALUES (9103, 0, 1, 1, 0, ?)", "<Report><SecList><Section><ComList><Item><ComDt><Id>9901</Id></ComDt></Item></ComList></Section></SecList></Report>");
		executeWithXml("INSERT INTO TBL_WIDGET (TID, WIDGET_ID, WIDGET_NAME_NM, WIDGET_DEFAULT_FLAG_FG, WIDGET_PROPERTIES_BLOB, MODIFIEDBY_ID, LOCKCOUNT) "
				+ "VALUES (1, 9901, 'Text', 0, ?, 1, 0)", "<Text/>");
		execute("INSERT INTO TBL_WIDGET_REFERENCE (TID, WIDGET_ID, WIDGET_REFERENCE_ID, MODIFIEDBY_ID, LOCKCOUNT) VALUES (1, 9901, 9901, 1, 0)");
		execute("INSERT INTO TBL_STYLE_DEFINITION (STYLE_DEFINITION_ID, TID, STYLE_NAME_NM, STYLE_DEFINITION_CODE_CD, STYLE_DEF_DEFAULT_FLAG_FG, "
				+ "STYLE_DEFINITION_REF_STYLE_ID, WIDGET_ID, MODIFIEDBY_ID, LOCKCOUNT) VALUES (9901, 1, 'Region text', 'WFPREVS', 1, 9901, 9901, 1, 0)");
		execute("INSERT INTO TBL_COMPONENT_DEFINITION (COMP_DEFINITION_ID, TID, COMP_NAME_NM, COMP_DEFINITION_CODE_CD, COMP_DEFAULT_FLAG_FG, "
				+ "STYLE_DEFINITION_ID, LANGUAGE_CD, THUMBNAIL_DATA_ROWS, MODIFIEDBY_ID, LOCKCOUNT) VALUES (9901, 1, 'Region text', 'WFPREVC', 1, 9901, 'en-gb', 0, 1, 0)");
		DSTDefnListData dst = regionsDataSource("WFPREVIEW", 9103);
		int scheduleId = WorkflowJobsTest.createRunningSchedule(WorkflowJobsTest.createDefinition("WFDEF13",
				WorkflowJobsTest.createObligation("Previewed return")), "Schedule thirteen");
		try {
			int preview = createTask(scheduleId, 13, "Preview the regions",
					"<action><dstid>" + dst.getDSTId() + "</dstid><dstname>" + dst.getDSTName() + "</dstname></action>");
			WfBD.updateScheduleImmediateTaskFlags(TID, scheduleId);
			runOnEngine(preview);
			// the preview is a copy of the data source's preview report, requested from RG; the task
			// waits for it in progress
			assertEquals(history(preview), 6, status(preview));
			assertEquals(1, count("SELECT COUNT(*) FROM TBL_WF_TASKS T, TBL_RG_REPORT_INSTANCE I, TBL_REPORT_DEFINITION D "
					+ "WHERE T.TID = 1 AND T.TASK_ID = " + preview + " AND I.TID = 1 AND I.REPORT_INSTANCE_ID = T.REF_ID AND I.PREVIEW_REPORT_NB = 6 "
					+ "AND D.TID = 1 AND D.REPORT_DEFINITION_ID = I.REPORT_DEFINITION_ID AND D.REPORT_NAME_NM = 'Data set WFPREVIEW Data Preview Report'"));
		} finally {
			cancel(scheduleId);
		}
	}

	@Test
	public void overdueTaskIsEscalatedOnceAndItsUserMailed() throws Exception {
		int scheduleId = WorkflowJobsTest.createRunningSchedule(WorkflowJobsTest.createDefinition("WFDEF11",
				WorkflowJobsTest.createObligation("Late return")), "Schedule eleven");
		execute("UPDATE TBL_USER SET EMAIL_NM = 'admin@localhost' WHERE USER_ID = " + ADMIN);
		TaskData late = newTask(scheduleId, 14, "Post the late return", null);
		late.setExpectedStartDate(new Date(System.currentTimeMillis() - 3 * 86400000L));
		late.setExpectedEndDate(new Date(System.currentTimeMillis() - 2 * 86400000L));
		int taskId = Beans.task().createTask(TID, late).getCompId();
		// overdue notification on, as the generator sets it for an obligation that asks for it
		execute("UPDATE TBL_WF_TASKS SET AUTO_NOTIFICATION_FG = 1 WHERE TID = 1 AND TASK_ID = " + taskId);
		GreenMail smtp = LocalServers.startSmtp();
		try {
			// default rules: level 1 a day after the expected start; the next level a day after that
			WFEngineBD.processOverdueTasks(TID);
			WFEngineBD.processOverdueTasks(TID);
			assertEquals(1, count("SELECT ESCALATION_LEVEL FROM TBL_WF_TASKS WHERE TID = 1 AND TASK_ID = " + taskId));
			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
			assertTrue(mails[0].getSubject(), mails[0].getSubject().contains("Post the late return"));
			assertTrue(GreenMailUtil.getBody(mails[0]), GreenMailUtil.getBody(mails[0]).contains("escalated to level 1"));
		} finally {
			smtp.stop();
			cancel(scheduleId);
		}
	}

	@Test
	public void obligationRuleSyncMakesObligationsOnACopyOfTheDefinition() throws Exception {
		if (count("SELECT COUNT(*) FROM TBL_ENTITY WHERE ENTITY_ID = " + REGION) == 0) {
			execute("INSERT INTO TBL_ENTITY (ENTITY_ID, TID, ENTITY_NM, ENTITY_CODE_CD, PRIMARY_ENTITY_FG, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (" + REGION + ", 1, 'Region', 'WFREGION', 1, 1, CURRENT_TIMESTAMP, 0)");
			String[] keys = { "NORTH", "SOUTH" };
			for (int row = 1; row <= keys.length; row++) {
				execute("INSERT INTO TBL_ENTITY_ROW (ENTITY_ID, ENTITY_ROW_ID, TID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (" + REGION + ", "
						+ (REGION * 10 + row) + ", 1, 1, CURRENT_TIMESTAMP, 0)");
				execute("INSERT INTO TBL_ENTITY_KEY_VALUES (ENTITY_ID, KEY_VALUE_TX, TID, ENTITY_ROW_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES ("
						+ REGION + ", '" + keys[row - 1] + "', 1, " + (REGION * 10 + row) + ", 1, CURRENT_TIMESTAMP, 0)");
			}
		}
		DSTDefnListData dst = regionsDataSource("WFSYNC2", 0);
		int definitionId = WorkflowJobsTest.createDefinition("WFDEF12", WorkflowJobsTest.createObligation("Rule template return"));
		// schedule create flag 4: the obligations go on one copy of the rule's schedule definition
		execute("INSERT INTO TBL_WF_OBLIGATION_RULE (OBLIGATION_RULE_ID, TID, OBLIGATION_RULE_CODE_CD, OBLIGATION_NM, ENTITY_ID, "
				+ "REPORT_DEFINITION_ID, PRODUCTION_OWNER_ROLE_ID, SCHEDULE_DEFINITION_ID, SYNC_DST_ID, SCHEDULE_CREATE_FG, OBLIGATION_UPDATE_FG, "
				+ "SIGN_OFF_ROLE_REQD_FLG, MODIFIEDBY_ID, LOCKCOUNT) VALUES (9311, 1, 'OBRULE2', 'Regional return', " + REGION + ", " + REPORT
				+ ", 1, " + definitionId + ", " + dst.getDSTId() + ", 4, 1, 0, 1, 0)");
		execute("INSERT INTO TBL_WF_OBRULE_OUTPUT (OBRULE_OUTPUT_ID, TID, OBLIGATION_RULE_ID, OUTPUT_FORMAT_CD, SIGN_OFF_TYPE_CD, "
				+ "DELIVERY_METHOD_CD, DELIVERY_PROPERTIES_TX) VALUES (9312, 1, 9311, 'PDF', 'NONE', 'CopyFile', '"
				+ new CopyFileDeliveryOptions(true, "files/MASTER/regions").getXML() + "')");
		File logs = new File("files/MASTER/sync_logs");
		LocalServers.delete(logs);

		ObligationSyncTimer.synchroniseObligationsNow(TID, "OBRULE2", ADMIN, "localhost", "127.0.0.1", 0);
		String status = null;
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && (status == null || status.equals("S"))) {
			Thread.sleep(300);
			status = RemoteEJB3ServiceLocator.getInstance().getObligationRuleService().findById(TID, 9311L).getSyncStatus();
		}
		assertEquals("C", status);
		assertEquals(2, count("SELECT COUNT(*) FROM TBL_WF_OBLIGATION WHERE TID = 1 AND ENTITY_ID = " + REGION));
		// the copy (ScheduleDefinitionService.cloneScheduleDefinition) is named after the rule's
		// definition, coded by its new id, keeps the source's type and owner, and holds the two
		// obligations; the rule's definition keeps its own one
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_WF_SCHEDULE_DEFINITION D, TBL_WF_SCHEDULE_DEFINITION S WHERE D.TID = 1 "
				+ "AND S.TID = 1 AND S.SCHEDULE_DEFINITION_ID = " + definitionId + " AND D.DEFINITION_NAME_NM LIKE 'Definition WFDEF12 [sync copy%' "
				+ "AND D.DEFINITION_CODE_CD = 'SCHEDULE_DEFN_' || D.SCHEDULE_DEFINITION_ID AND D.SCHEDULE_TYPE = S.SCHEDULE_TYPE "
				+ "AND D.DEFINITION_OWNER_ROLE_ID = S.DEFINITION_OWNER_ROLE_ID"));
		assertEquals(2, count("SELECT COUNT(*) FROM TBL_WF_SCHEDULE_DEFINITION D, TBL_WF_SCHEDULE_DEF_OBLIGATION DO, TBL_WF_OBLIGATION O "
				+ "WHERE D.TID = 1 AND D.DEFINITION_NAME_NM LIKE 'Definition WFDEF12 [sync copy%' AND DO.TID = 1 "
				+ "AND DO.SCHEDULE_DEFINITION_ID = D.SCHEDULE_DEFINITION_ID AND O.TID = 1 AND O.OBLIGATION_ID = DO.OBLIGATION_ID AND O.ENTITY_ID = " + REGION));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_WF_SCHEDULE_DEF_OBLIGATION WHERE TID = 1 AND SCHEDULE_DEFINITION_ID = " + definitionId));
		assertTrue(count("SELECT COUNT(*) FROM TBL_WF_OBLIGATION_SYNC_LOGS WHERE TID = 1 AND OBLIGATION_RULE_ID = 9311") > 0);
		String[] logFiles = logs.list();
		assertEquals(1, logFiles.length);
		assertTrue(new String(Files.readAllBytes(new File(logs, logFiles[0]).toPath()), StandardCharsets.UTF_8).contains("2 inserted"));
	}

	@Test
	public void obligationRuleSyncRejectsARowWhoseEntityOverrideIsEmpty() throws Exception {
		int area = 9213;
		execute("INSERT INTO TBL_ENTITY (ENTITY_ID, TID, ENTITY_NM, ENTITY_CODE_CD, PRIMARY_ENTITY_FG, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
				+ "VALUES (" + area + ", 1, 'Area', 'WFAREA', 1, 1, CURRENT_TIMESTAMP, 0)");
		execute("INSERT INTO TBL_ENTITY_ROW (ENTITY_ID, ENTITY_ROW_ID, TID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (" + area + ", 92131, 1, 1, "
				+ "CURRENT_TIMESTAMP, 0)");
		execute("INSERT INTO TBL_ENTITY_KEY_VALUES (ENTITY_ID, KEY_VALUE_TX, TID, ENTITY_ROW_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES ("
				+ area + ", 'NORTH', 1, 92131, 1, CURRENT_TIMESTAMP, 0)");
		// the row's number column AREA, which overrides the entity WFAREA, is empty
		int connectorId = DgsJobsTest.createJdbcConnector("WFSYNC3", EXT_URL, "ext").getConnectorKeyInfoData().getConnectorId();
		int rstId = DgsJobsTest.createRST("WFSYNC3", connectorId, "SELECT 'NORTH' AS REGION, CAST(NULL AS INT) AS AREA FROM DUAL")
				.getrstInfoData().getRSTId();
		int dstId = DgsJobsTest.createExternalDST("WFSYNC3", rstId).getDSTId();
		execute("INSERT INTO TBL_WF_OBLIGATION_RULE (OBLIGATION_RULE_ID, TID, OBLIGATION_RULE_CODE_CD, OBLIGATION_NM, ENTITY_ID, "
				+ "REPORT_DEFINITION_ID, PRODUCTION_OWNER_ROLE_ID, SYNC_DST_ID, SCHEDULE_CREATE_FG, OBLIGATION_UPDATE_FG, SIGN_OFF_ROLE_REQD_FLG, "
				+ "MODIFIEDBY_ID, LOCKCOUNT) VALUES (9314, 1, 'OBRULE3', 'Area return', " + area + ", " + REPORT + ", 1, " + dstId + ", 1, 1, 0, 1, 0)");
		execute("INSERT INTO TBL_WF_OBRULE_OUTPUT (OBRULE_OUTPUT_ID, TID, OBLIGATION_RULE_ID, OUTPUT_FORMAT_CD, SIGN_OFF_TYPE_CD, "
				+ "DELIVERY_METHOD_CD, DELIVERY_PROPERTIES_TX) VALUES (9315, 1, 9314, 'PDF', 'NONE', 'CopyFile', '"
				+ new CopyFileDeliveryOptions(true, "files/MASTER/areas").getXML() + "')");
		execute("INSERT INTO TBL_WF_OBRULE_OVERRIDES (OBLIGATION_RULE_OVERRIDES_ID, TID, MODIFIEDBY_ID, LOCKCOUNT, DST_ID, OBLIGATION_PROPERTY_NM, "
				+ "OBLIGATION_RULE_ID, RST_FIELD_ID) SELECT 9316, 1, 1, 0, " + dstId + ", 'ENTITY_WFAREA', 9314, RST_FIELD_ID "
				+ "FROM TBL_RST_FIELD_DEFINITION WHERE RST_ID = " + rstId + " AND SYSTEM_COLUMN_NM = 'AREA'");

		ObligationSyncTimer.synchroniseObligationsNow(TID, "OBRULE3", ADMIN, "localhost", "127.0.0.1", 0);
		String status = null;
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && (status == null || status.equals("S"))) {
			Thread.sleep(300);
			status = RemoteEJB3ServiceLocator.getInstance().getObligationRuleService().findById(TID, 9314L).getSyncStatus();
		}
		// the row is rejected and the sync completes with a warning
		assertEquals("W", status);
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_WF_OBLIGATION WHERE TID = 1 AND ENTITY_ID = " + area));
	}

	// ---- a data source over the REGIONS table of a database on this machine, through DgsBD ----

	/** A data set template (with the given preview report, 0 for none) over REGIONS (rows NORTH and SOUTH). */
	public static DSTDefnListData regionsDataSource(String code, int previewReportId) throws Exception {
		try (Connection c = java.sql.DriverManager.getConnection(EXT_URL, "sa", "ext"); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE IF NOT EXISTS REGIONS (REGION VARCHAR(20))");
			s.execute("DELETE FROM REGIONS");
			s.execute("INSERT INTO REGIONS VALUES ('NORTH'), ('SOUTH')");
		}
		int connectorId = DgsJobsTest.createJdbcConnector(code, EXT_URL, "ext").getConnectorKeyInfoData().getConnectorId();
		int rstId = DgsJobsTest.createRST(code, connectorId, "SELECT REGION FROM REGIONS ORDER BY REGION").getrstInfoData().getRSTId();
		return DgsJobsTest.createExternalDST(code, rstId, previewReportId);
	}
}
