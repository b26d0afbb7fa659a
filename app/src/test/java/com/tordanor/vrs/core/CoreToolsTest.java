package com.tordanor.vrs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs.util.ProcessController;
import com.tordanor.vrs.util.RunSQL;
import com.tordanor.vrs3.common.ejb3.utility.EJB3UserTester;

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
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The core tools: RunSQL from its command (a data file of the working folder loaded into a
 * database), ProcessController starting and stopping the audit trail and entity sync timers, and
 * the manual remote test EJB3UserTester.
 */
public class CoreToolsTest extends VRSServerTestCase {

	@Test
	public void runSQLLoadsADataFile() throws Exception {
		File work = Files.createTempDirectory("runsql").toFile();
		new File(work, "data").mkdirs();
		Files.write(new File(work, "data/regions.dat").toPath(), ("# regions of a tenancy\n"
				+ "!CREATE TABLE TBL_REGION (TID INTEGER, REGION_CD VARCHAR(20), REGION_NM VARCHAR(50))\n"
				+ "$INSERT INTO TBL_REGION (TID, REGION_CD, REGION_NM) VALUES (?, ?, ?)\n"
				+ "%TID%|'NORTH'|'North of %TNM%'\n").getBytes(StandardCharsets.UTF_8));
		String url = "jdbc:h2:" + new File(work, "db").getAbsolutePath() + ";MODE=Oracle";

		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(RunSQL.class.getName());
		for (String arg : new String[] { "sa", "", "org.h2.Driver", url, "regions", "N", "7!T7!Tenancy Seven!1", "DB" }) {
			command.add(arg);
		}
		Process process = new ProcessBuilder(command).directory(work).redirectErrorStream(true).start();
		String output = read(process.getInputStream());
		assertTrue(output, process.waitFor(120, TimeUnit.SECONDS));

		try (Connection conn = DriverManager.getConnection(url, "sa", "");
				ResultSet rs = conn.createStatement().executeQuery("SELECT TID, REGION_NM FROM TBL_REGION")) {
			assertTrue(output, rs.next());
			assertEquals(7, rs.getInt(1));
			assertEquals("North of Tenancy Seven", rs.getString(2));
		}
		assertTrue(new File(work, "log/RunSQL.log").isFile());
	}

	@Test
	public void processControllerStartsAndStopsTheTimers() throws Exception {
		ProcessController controller = ProcessController.getInstance();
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
			CoreTestData.createUser("tester" + i, "Tester#" + i);
		}
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			EJB3UserTester.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = captured.toString("UTF-8");
		assertTrue(text, text.contains("Role count="));
		assertTrue(text, text.contains("Exception thrown as excepted"));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
