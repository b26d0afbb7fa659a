/*
 * Runs the server's command-line and timer utilities against real databases and temporary folders,
 * and checks what they leave behind: rows written, files copied or deleted, lines printed. RunSQL
 * runs as a separate JVM that uses this test's classpath, with a temporary working folder so that
 * its relative data/ and log/ paths resolve there. Tools that only print are called in-process
 * through printed, which captures System.out around their main. Timer tests start a process, poll
 * the database or the disk for about 20 seconds, and stop the timer in finally. Tests that need
 * fixed ids in the shared in-memory vrs database, user 10 and widget 211, create or renumber rows
 * to get them.
 */
package com.tordanor.vrs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.util.MaintainDataHelper;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs.util.AuditTrailProcessTimer;
import com.tordanor.vrs.util.EntitySyncLogTimer;
import com.tordanor.vrs.util.PopulateDBViews;
import com.tordanor.vrs.util.ProcessController;
import com.tordanor.vrs.util.SyncLogHelper;
import com.tordanor.vrs.util.maxmanualdstinstancetool.MaxManualDSTInstanceTool;
import com.tordanor.vrs.util.upgrade.ConfigUpgrader;
import com.tordanor.vrs.util.RunSQL;
import com.tordanor.vrs3.common.ejb3.utility.EJB3BlobTester;
import com.tordanor.vrs3.common.ejb3.utility.EJB3UserTester;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.WidgetDTO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

/**
 * The core tools: RunSQL from its command (a data file of the working folder loaded into a
 * database), ProcessController starting and stopping the audit trail and entity sync timers, and
 * the manual remote tests EJB3UserTester and EJB3BlobTester, MaxManualDSTInstanceTool and
 * PopulateDBViews over H2 through the stand-in for the Oracle thin driver.
 */
public class CoreToolsTest extends VRSServerTestCase {

	/** The stand-in for the Oracle thin driver (stubs/). */
	private static final String ORACLE_STAND_IN = "com.tordanor.standin.jdbc.OracleThinDriver";

	@Test
	public void runSQLLoadsADataFile() throws Exception {
		// Each run gets its own temporary folder, because RunSQL reads data/<name>.dat and writes
		// log/RunSQL.log relative to its working directory.
		File work = Files.createTempDirectory("runsql").toFile();
		new File(work, "data").mkdirs();
		// The ! line creates the table, the $ line is the insert, and the data row gives its three
		// values separated by |; the assertions show that %TID% and %TNM% are filled in from the
		// tenancy argument that runSQL passes.
		Files.write(new File(work, "data/regions.dat").toPath(), ("# regions of a tenancy\n"
				+ "!CREATE TABLE TBL_REGION (TID INTEGER, REGION_CD VARCHAR(20), REGION_NM VARCHAR(50))\n"
				+ "$INSERT INTO TBL_REGION (TID, REGION_CD, REGION_NM) VALUES (?, ?, ?)\n"
				+ "%TID%|'NORTH'|'North of %TNM%'\n").getBytes(StandardCharsets.UTF_8));
		// A file database is used, not an in-memory one, so the rows the child process writes are
		// still there when this JVM opens the same path afterwards.
		String url = "jdbc:h2:" + new File(work, "db").getAbsolutePath() + ";MODE=Oracle";
		String output = runSQL(work, url, "regions");

		try (Connection conn = DriverManager.getConnection(url, "sa", "");
				ResultSet rs = conn.createStatement().executeQuery("SELECT TID, REGION_NM FROM TBL_REGION")) {
			assertTrue(output, rs.next());
			// 7 and Seven's Tenancy come from the argument 7!T7!Seven's Tenancy!1; the quote
			// inside the name must come through substitution into the quoted value unchanged.
			assertEquals(7, rs.getInt(1));
			assertEquals("North of Seven's Tenancy", rs.getString(2));
		}
		assertTrue(new File(work, "log/RunSQL.log").isFile());
	}

	@Test
	public void processControllerStartsAndStopsTheTimers() throws Exception {
		ProcessController controller = ProcessController.getInstance();
		// Each start and stop returns a fixed message, and the status reads started while the
		// timer runs; the entity sync timer is stopped first, and only the audit trail status is
		// checked once it has stopped.
		assertEquals("Audit Trail process started", controller.startAuditTrail());
		assertEquals("started", controller.statusAuditTrail());
		assertEquals("Entity Synchronisation process started", controller.startEntitySync());
		assertEquals("started", controller.statusEntitySync());
		assertEquals("Entity Synchronisation process stopped", controller.stopEntitySync());
		assertEquals("Audit Trail process stopped", controller.stopAuditTrail());
		assertEquals("stopped", controller.statusAuditTrail());
	}

	@Test
	public void ejb3UserTesterRuns() throws Exception {
		// the tester copies user 10 of tenancy 1: users are made until that id exists
		for (int i = 0; CoreTestData.query("SELECT USER_ID FROM TBL_USER WHERE USER_ID = 10") == null; i++) {
			// Users are created until a row with USER_ID 10 exists, however many earlier tests
			// have made; i only keeps the login ids distinct.
			CoreTestData.createUser("tester" + i, "Tester#" + i);
		}
		// System.out is swapped only around main, so the checks search only what the tester
		// printed.
		String text = printed(() -> EJB3UserTester.main(new String[0]));
		assertTrue(text, text.contains("Role count="));
		assertTrue(text, text.contains("Exception thrown as excepted"));
	}

	@Test
	public void auditTrailProcessTimerMovesTheStage() throws Exception {
		// A staged start event with target batch-timer-test, which the loop and the assertion look
		// for in TBL_AUDIT_TRAIL.
		AuditTrail.importStartEvent(1, 1, "localhost", "127.0.0.1", "Import started", "batch-timer-test");
		AuditTrailProcessTimer timer = new AuditTrailProcessTimer();
		timer.startProcess();
		try {
			// first run 5 s after the start (SCHED_AUDIT_TRAIL_PROC is the period after it)
			for (int i = 0; i < 40 && CoreTestData.query("SELECT EVENT_TYPE_CD FROM TBL_AUDIT_TRAIL WHERE EVENT_TARGET_NAME = 'batch-timer-test'") == null; i++) {
				// At most 40 rounds of 500 ms, about 20 seconds; the loop ends as soon as the row
				// has reached TBL_AUDIT_TRAIL.
				Thread.sleep(500);
			}
		} finally {
			// Stopped in finally, so a wait that runs out does not leave the timer running into
			// later tests.
			timer.stopProcess();
		}
		// The start event must arrive with type IMS; a null here means the timer did not move it
		// within the wait.
		assertEquals("IMS", CoreTestData.query("SELECT EVENT_TYPE_CD FROM TBL_AUDIT_TRAIL WHERE EVENT_TARGET_NAME = 'batch-timer-test'"));
	}

	@Test
	public void entitySyncLogTimerDeletesExpiredLogs() throws Exception {
		// The sync log folder of tenancy 1 as SyncLogHelper gives it; mkdirs creates it when no
		// sync has written there yet.
		File logs = new File(SyncLogHelper.getLogsPath(1));
		logs.mkdirs();
		File expired = new File(logs, "expired.log");
		File recent = new File(logs, "recent.log");
		Files.write(expired.toPath(), "old run".getBytes(StandardCharsets.UTF_8));
		Files.write(recent.toPath(), "new run".getBytes(StandardCharsets.UTF_8));
		// older than SYNC_LOG_CLEANUP_EXPIRY_DAYS (30)
		assertTrue(expired.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40)));
		// With 40 days against the 30-day expiry, only expired.log qualifies; recent.log keeps the
		// current timestamp Files.write gave it and must remain.
		EntitySyncLogTimer timer = new EntitySyncLogTimer();
		timer.startProcess();
		try {
			// Same polling as above, ending once the expired file is gone.
			for (int i = 0; i < 40 && expired.exists(); i++) {
				Thread.sleep(500);
			}
		} finally {
			timer.stopProcess();
		}
		assertFalse(expired.exists());
		assertTrue(recent.exists());
	}

	@Test
	public void configUpgraderMovesTheOldConfigIntoTheNew() throws Exception {
		// The upgrade takes an old config folder and a zip of new config, both built here inside a
		// fresh temporary folder.
		File work = Files.createTempDirectory("upgrade").toFile();
		File old = new File(work, "old");
		new File(old, "VRS").mkdirs();
		Files.write(new File(old, "VRS/custom.txt").toPath(), "KEY=old".getBytes(StandardCharsets.UTF_8));
		File zip = new File(work, "new.zip");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(zip.toPath()))) {
			// folders first, as zip and jar write them: the upgrader makes them in a pass of its own
			for (String entry : new String[] { "config/", "config/MASTER/", "config/MASTER/VRSGlobal.properties", "config/VRS/", "config/VRS/new.txt" }) {
				out.putNextEntry(new JarEntry(entry));
				if (!entry.endsWith("/")) {
					out.write("A=1\n".getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		File cfg = new File(work, "upgrade.cfg");
		// OLD_CONFIG_DIRECTORY points at old, MIGRATION_LABEL names the marker file
		// test-upgrade.completed, and [Files to copy] lists VRS/custom.txt relative to old.
		Files.write(cfg.toPath(), ("[General config]\nOLD_CONFIG_DIRECTORY=" + old.getAbsolutePath()
				+ "\nMASTER_DIRECTORY=MASTER\nMIGRATION_LABEL=test-upgrade\n\n[Files to copy]\nVRS/custom.txt\n")
				.getBytes(StandardCharsets.UTF_8));

		ConfigUpgrader.main(new String[] { cfg.getPath(), zip.getPath() });

		// The zip's config/ tree lands inside old. The listed file keeps its old content KEY=old,
		// the zip's new.txt is present as well, and a copy of the untouched old folder is kept
		// beside it as old-original.
		assertEquals("KEY=old", new String(Files.readAllBytes(new File(old, "config/VRS/custom.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(old, "config/VRS/new.txt").isFile());
		assertTrue(new File(work, "old-original/VRS/custom.txt").isFile());
		assertTrue(new File(old, "test-upgrade.completed").isFile());
	}

	@Test
	public void configUpgraderMergesTheOldSettingsIntoTheNewFile() throws Exception {
		File work = Files.createTempDirectory("upgrade").toFile();
		File old = new File(work, "old");
		new File(old, "MASTER").mkdirs();
		// VRSGlobal.properties sets HOST, MAIL_HOST and SERVER1; the MAIL_HOST line in
		// VRSLocal.properties is commented out, and LOCAL_NAME is a key the new file lacks.
		Files.write(new File(old, "VRSGlobal.properties").toPath(), "HOST=oldhost\nMAIL_HOST=smtp.example\nSERVER1=alpha\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(old, "MASTER/VRSLocal.properties").toPath(), "#MAIL_HOST=mail.example\nLOCAL_NAME=old\n".getBytes(StandardCharsets.UTF_8));
		File zip = new File(work, "new.zip");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(zip.toPath()))) {
			// a file entry only, without entries for its folders
			out.putNextEntry(new JarEntry("config/MASTER/VRSGlobal.properties"));
			// The new defaults, including a numbered SERVER1 and SERVER2 and the #
			// SERVERS_OVERFLOW line that the cfg names as the overflow section for SERVER.
			out.write(("HOST=newhost\nHOST_PORT=8080\nMAIL_HOST=localhost\nSERVER1=default1\nSERVER2=default2\n# SERVERS_OVERFLOW\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		File cfg = new File(work, "upgrade.cfg");
		Files.write(cfg.toPath(), ("[General config]\nOLD_CONFIG_DIRECTORY=" + old.getAbsolutePath()
				+ "\nMASTER_DIRECTORY=MASTER\nMIGRATION_LABEL=test-merge\n\n[Properties files to merge]\n"
				+ "  [Old properties files]\n  VRSGlobal.properties\n  MASTER/VRSLocal.properties\n"
				+ "  [New properties files]\n  MASTER/VRSGlobal.properties\n"
				+ "  [Non-numbered properties to override in the new properties files]\n  *\n"
				+ "  [Numbered properties to override in the new properties file (with overflow section)]\n  SERVER=SERVERS_OVERFLOW\n")
				.getBytes(StandardCharsets.UTF_8));

		// The expected result: HOST and MAIL_HOST take the values from VRSGlobal.properties,
		// SERVER1 becomes alpha and SERVER2 stays default2, and HOST_PORT keeps 8080. LOCAL_NAME
		// and the overflow line do not appear in the merged file.
		ConfigUpgrader.main(new String[] { cfg.getPath(), zip.getPath() });

		// the old values replace the new defaults; a key the old files lack keeps its default
		assertEquals(Arrays.asList("HOST=oldhost", "HOST_PORT=8080", "MAIL_HOST=smtp.example", "SERVER1=alpha", "SERVER2=default2"),
				Files.readAllLines(new File(old, "config/MASTER/VRSGlobal.properties").toPath(), StandardCharsets.UTF_8));
	}

	@Test
	public void ejb3BlobTesterRuns() throws Exception {
		// the tester copies widget 211 of tenancy 1: one is made and given that id
		String widgetKey = CoreTestData.query("SELECT CURRENT_SEQ_ID FROM TBL_KEYGENERATOR WHERE TBL_NAME = 'TBL_WIDGET'");
		// a widget another test made with that id is moved aside until the end
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", "")) {
			// Rows named Blob tester are left alone, so a tester widget still at 211 from an
			// earlier run is reused rather than moved.
			conn.createStatement().executeUpdate("UPDATE TBL_WIDGET SET WIDGET_ID = -211 WHERE TID = 1 AND WIDGET_ID = 211 AND WIDGET_NAME_NM <> 'Blob tester'");
		}
		// A widget is made only when none holds 211. createWidget returns its own id, so the row
		// is renumbered by SQL, and widgetKey, read above, restores the key generator afterwards.
		if (CoreTestData.query("SELECT WIDGET_ID FROM TBL_WIDGET WHERE TID = 1 AND WIDGET_ID = 211") == null) {
			WidgetDTO widget = new WidgetDTO();
			widget.setTid(1);
			widget.setModifiedById(1L);
			widget.setWidgetName("Blob tester");
			widget.setDefaultFlag(0);
			// The blob holds the $sectionNum$ placeholder that the tester's updates switch between
			// the two forms checked below.
			widget.setPropertiesBlob("<section title=\"$sectionNum$\"/>");
			Long id = LocalEJB3ServiceLocator.getInstance().getWidgetService().createWidget(1, widget);
			try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", "")) {
				conn.createStatement().executeUpdate("UPDATE TBL_WIDGET SET WIDGET_ID = 211 WHERE TID = 1 AND WIDGET_ID = " + id);
			}
		}
		String text = printed(() -> EJB3BlobTester.main(new String[0]));
		// update 1 toggles the placeholder, update 2 toggles it back, update 3 is refused (stale lock count)
		assertTrue(text, text.contains("widgetProperties=<section title=\"$sectionName$\"/>"));
		assertTrue(text, text.contains("Expected exception"));
		assertTrue(text, text.contains("Delete updated widget"));
		// Exactly one Blob tester widget remains, this test's own.
		assertEquals("1", CoreTestData.query("SELECT COUNT(*) FROM TBL_WIDGET WHERE WIDGET_NAME_NM = 'Blob tester'"));

		// the widget ids of tenancy 1 as they were, for the tests that seed its base widgets
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", "")) {
			// The Blob tester rows are deleted first so that id 211 is free before the widget
			// moved to -211 takes it back.
			conn.createStatement().executeUpdate("DELETE FROM TBL_WIDGET WHERE WIDGET_NAME_NM = 'Blob tester'");
			conn.createStatement().executeUpdate("UPDATE TBL_WIDGET SET WIDGET_ID = 211 WHERE TID = 1 AND WIDGET_ID = -211");
			// The counter is put back to its earlier value, undoing the id the widget service took
			// from it.
			conn.createStatement().executeUpdate("UPDATE TBL_KEYGENERATOR SET CURRENT_SEQ_ID = " + widgetKey + " WHERE TBL_NAME = 'TBL_WIDGET'");
		}
	}

	@Test
	public void maxManualDSTInstanceToolFindsTheLargestRowId() throws Exception {
		// a manual data set template holding the two rows of another's output
		int rstId = CoreTestData.recordSet("COREMAX");
		// The external template (type 2) reads North and South from the record set;
		// MaintainDataHelper turns its output XML into the form of the manual template, and that
		// form is saved as the manual instance's data.
		DSInstanceListData source = DgsBD.getOutputDS(1, CoreTestData.input(CoreTestData.dataSet("COREMAXSRC", 2, rstId)));
		DSTDefnListData manual = CoreTestData.dataSet("COREMAX", 3, rstId);
		DSInstanceListData target = DgsBD.getOutputDS(1, CoreTestData.input(manual));
		target.setXML(new MaintainDataHelper(1).updateOrderingAndChangeDSTTypeToInternal(source.getXML()));
		target.setUserId(1);
		target.setDataEdit(true);
		DgsBD.saveInstance(1, target);

		// the tool makes jdbc:oracle:thin:@<url>: the stand-in driver opens H2 for it
		String text = printed(() -> MaxManualDSTInstanceTool.main(new String[] { "sa", "", "mem:vrs", ORACLE_STAND_IN, "1" }));
		// Max value found: 2 matches the two rows saved into the manual template; the two spaces
		// after for are part of the tool's printed text.
		assertTrue(text, text.contains("Extracting data for  dst id " + manual.getDSTId() + System.lineSeparator() + "Max value found: 2"));
		assertTrue(text, text.contains("MaxManualDSTInstanceTool successfully completed"));
	}

	@Test
	public void populateDBViewsMakesTheTenancyUsersAndViews() throws Exception {
		// a database of its own with the core schema and a second tenancy
		String db = "mem:coreviews;DB_CLOSE_DELAY=-1;MODE=Oracle";
		// INIT runs core.sql from the classpath as the connection opens, and DB_CLOSE_DELAY=-1
		// keeps the database alive after this connection closes so the tool's own connections can
		// see it.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:" + db + ";INIT=RUNSCRIPT FROM 'classpath:schema/core.sql'", "sa", "")) {
			// The added tenancy OTHER has no users, which is why its view count below is 0 while
			// MASTER's is 1.
			conn.createStatement().executeUpdate("INSERT INTO TBL_TENANT (TID, TENANT_CD, TENANT_NM) VALUES (2, 'OTHER', 'Other')");
		}
		// The URL carries jdbc:oracle:thin:@ in front of the H2 settings, and the driver class
		// ORACLE_STAND_IN opens it; Tenant1 is the password given to the tenancy users.
		PopulateDBViews.main(new String[] { "sa", "", ORACLE_STAND_IN, "jdbc:oracle:thin:@" + db, "ALL", "sa", "", "Tenant1", "N" });

		// each tenancy's user sees its own rows only (the password as Oracle keeps it, in capitals)
		for (String[] tenancy : new String[][] { { "MASTER", "1" }, { "OTHER", "0" } }) {
			// Each tenancy user logs in as TU_ plus the tenancy code with TENANT1, and its views
			// show only that tenancy.
			try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:coreviews", "TU_" + tenancy[0], "TENANT1");
					ResultSet tenant = conn.createStatement().executeQuery("SELECT TENANT_CD FROM VTT_TENANT")) {
				assertTrue(tenant.next());
				assertEquals(tenancy[0], tenant.getString(1));
				assertFalse(tenant.next());
				ResultSet users = conn.createStatement().executeQuery("SELECT COUNT(*) FROM VTT_USER");
				users.next();
				assertEquals(tenancy[1], users.getString(1));
			}
		}
	}

	/** What the tool's main printed. */
	private static String printed(Tool tool) throws Exception {
		// The earlier stream is restored in finally, so a tool that throws does not leave
		// System.out redirected; the capturing stream flushes automatically, so no output stays in
		// a buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			tool.main();
		} finally {
			System.setOut(out);
		}
		return captured.toString("UTF-8");
	}

	/**
	 * Lets a lambda that calls a tool's static main with fixed arguments be passed to printed
	 * while still throwing checked exceptions.
	 */
	private interface Tool {
		void main() throws Exception;
	}

	/** Runs RunSQL as its own process in work, loading data/<name>.dat into url for tenancy 7 (its name holds a quote), and returns its output. */
	private static String runSQL(File work, String url, String name) throws Exception {
		List<String> command = new ArrayList<String>();
		// The java launcher of the JVM running the tests, so the child process runs the same Java
		// with the same classpath.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(RunSQL.class.getName());
		// The tenancy argument 7!T7!Seven's Tenancy!1 is split on !; its first field becomes %TID%
		// and its third becomes %TNM% in the data file.
		for (String arg : new String[] { "sa", "", "org.h2.Driver", url, name, "N", "7!T7!Seven's Tenancy!1", "DB" }) {
			command.add(arg);
		}
		// Merging stderr into stdout means a single read drains both streams, so the child cannot
		// block on a full error pipe.
		Process process = new ProcessBuilder(command).directory(work).redirectErrorStream(true).start();
		// The output is read to its end before waitFor; waiting first could block on a pipe the
		// child is still filling. The wait is capped at 120 seconds.
		String output = read(process.getInputStream());
		assertTrue(output, process.waitFor(120, TimeUnit.SECONDS));
		return output;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream; it never returns 0 here because the buffer is
		// not empty.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	@Test
	public void runSQLJoinsAContinuedDataRow() throws Exception {
		File work = Files.createTempDirectory("runsql").toFile();
		new File(work, "data").mkdirs();
		// The data row ends after an empty third value, and the next line, starting with +,
		// supplies it; the assertions expect the two lines joined into one row whose AREA_NM is
		// South of Seven's Tenancy.
		Files.write(new File(work, "data/areas.dat").toPath(), ("!CREATE TABLE TBL_AREA (TID INTEGER, AREA_CD VARCHAR(20), AREA_NM VARCHAR(50))\n"
				+ "$INSERT INTO TBL_AREA (TID, AREA_CD, AREA_NM) VALUES (?, ?, ?)\n"
				+ "%TID%|'SOUTH'|\n"
				+ "+'South of %TNM%'\n").getBytes(StandardCharsets.UTF_8));
		String url = "jdbc:h2:" + new File(work, "db").getAbsolutePath() + ";MODE=Oracle";
		String output = runSQL(work, url, "areas");

		try (Connection conn = DriverManager.getConnection(url, "sa", "");
				ResultSet rs = conn.createStatement().executeQuery("SELECT AREA_CD, AREA_NM FROM TBL_AREA")) {
			assertTrue(output, rs.next());
			assertEquals("SOUTH", rs.getString(1));
			assertEquals("South of Seven's Tenancy", rs.getString(2));
		}
	}
}
