/*
 * Tests the release-tag tools end to end. The class setup inserts a linked set of objects with
 * SQL, then runs one export. Each test runs a tool through ClientTool, checks the returned text,
 * and then reads back the exported files or the database tables. All tests share the named
 * in-memory database and the temporary work folder, so rows and folders made by one test stay for
 * the others. The tests that add objects use their own tags (RTO, RTL, RTU) as batch ids, which
 * keeps their export folders apart from RTB. controlFile rewrites a properties file named per run
 * just before each tool call.
 */
package com.tordanor.vrs.releasetag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.releasetag.util.CreateTenancy;
import com.tordanor.vrs.releasetag.util.Export;
import com.tordanor.vrs.releasetag.util.Import;
import com.tordanor.vrs.releasetag.util.StringTest;
import com.tordanor.vrs.server.ClientTool;
import com.tordanor.vrs.server.EmbeddedVRSServer;
import com.tordanor.vrs.server.VRSServerTestCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The release-tag tools run from their command, as a process on this machine that reaches the
 * server through the client VermilionJNDI.properties: Export of a tenancy's tagged objects,
 * Import of the batch (trial run and real, into a second tenancy) and CreateTenancy. The objects
 * exported are made here in the first tenancy (MASTER), tagged RTT: a role with a function
 * permission, an entity with its fields, roles and one row, a connector, a record set, a data
 * source and a report definition; what landed is read back from the tables.
 */
public class ReleaseTagToolsTest extends VRSServerTestCase {

	/**
	 * Temporary folder set once in the class setup; all export roots, control files and logs are
	 * placed under it.
	 */
	private static File work;

	/**
	 * Runs once before any test. Every object below is in tenancy 1, uses ids from 901 and points
	 * back to role 901 or to the other objects, so the single export of tag RTT into batch RTB has
	 * a connected graph to write.
	 */
	@BeforeClass
	public static void exportTheTaggedObjects() throws Exception {
		// A fresh directory for each run of the class, so folders left by an earlier run cannot
		// satisfy the file checks.
		work = Files.createTempDirectory("vrs-releasetag").toFile();
		try (Connection c = db(); Statement s = c.createStatement()) {
			// release tags are listed per language of the tenancy's common codes
			s.executeUpdate("INSERT INTO TBL_VRS_COMMON_CODE (ID, TABLE_CD, LANGUAGE_CD, CODE_CD, DESCRIPTION_NM, TID) VALUES (10901, 'RT_CODES', 'EN-GB', 'RT1', 'Release tag test code', 1)");
			// The tag column has a different name in each table (ROLE_RELEASE_TAG_NM,
			// RELEASE_TAG_NM, REP_RELEASE_TAG_CD); each tagged row below sets its own column to
			// RTT.
			s.executeUpdate("INSERT INTO TBL_VRS_RELEASE_TAG (RELEASE_TAG_ID, RELEASE_TAG_NM, MODIFIEDBY_ID, LOCKCOUNT, TID) VALUES (901, 'RTT', 1, 0, 1)");
			s.executeUpdate("INSERT INTO TBL_ROLE (TID, ROLE_ID, ROLE_CODE_CD, ROLE_NM, ROLE_RELEASE_TAG_NM, ROLE_TYPE_FG, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (1, 901, 'RTROLE', 'Release tag role', 'RTT', 0, 1, CURRENT_TIMESTAMP, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY (ENTITY_ID, TID, ENTITY_CODE_CD, ENTITY_NM, PRIMARY_ENTITY_FG, ALLOW_ROW_LEVEL_SECURITY_FG, "
					+ "VALUES_TO_BE_TYPED_IN_FG, AUDIT_DETAILS_FG, RELEASE_TAG_NM, MODIFIEDBY_ID, LOCKCOUNT) VALUES (901, 1, 'RTENT', 'Countries', 0, 0, 0, 0, 'RTT', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_FIELD (ENTITY_FIELD_ID, TID, ENTITY_ID, FIELD_NM, DATA_TYPE_CD, SEQUENCE_NB, IS_KEY_FG, IS_DESCRIPTION_FG, "
					+ "HIDE_FG, MANDATORY_FG, MULTIPLE_FG, SECONDARY_KEY_FG, MODIFIEDBY_ID, LOCKCOUNT) VALUES (901, 1, 901, 'CODE', 'text', 1, 1, 0, 0, 1, 0, 0, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_FIELD (ENTITY_FIELD_ID, TID, ENTITY_ID, FIELD_NM, DATA_TYPE_CD, SEQUENCE_NB, IS_KEY_FG, IS_DESCRIPTION_FG, "
					+ "HIDE_FG, MANDATORY_FG, MULTIPLE_FG, SECONDARY_KEY_FG, MODIFIEDBY_ID, LOCKCOUNT) VALUES (902, 1, 901, 'NAME', 'text', 2, 0, 1, 0, 0, 0, 0, 1, 0)");
			// One entity row, 901, keyed UK: field 901 (CODE) holds UK and field 902 (NAME) holds
			// United Kingdom, the value that the import test later finds through key UK and field
			// NAME.
			s.executeUpdate("INSERT INTO TBL_ENTITY_ROW (ENTITY_ID, ENTITY_ROW_ID, TID, MODIFIEDBY_ID, LOCKCOUNT) VALUES (901, 901, 1, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_KEY_VALUES (ENTITY_ID, KEY_VALUE_TX, TID, ENTITY_ROW_ID, MODIFIEDBY_ID, LOCKCOUNT) VALUES (901, 'UK', 1, 901, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_FIELD_VALUE (ENTITY_FIELD_ID, ENTITY_ID, ENTITY_ROW_ID, TID, VALUE_UN, MODIFIEDBY_ID, LOCKCOUNT) VALUES (901, 901, 901, 1, 'UK', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_FIELD_VALUE (ENTITY_FIELD_ID, ENTITY_ID, ENTITY_ROW_ID, TID, VALUE_UN, MODIFIEDBY_ID, LOCKCOUNT) VALUES (902, 901, 901, 1, 'United Kingdom', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_DEFINITION_ROLE (ENTITY_ID, ROLE_ID, TID, PERMISSION, MODIFIEDBY_ID, LOCKCOUNT) VALUES (901, 901, 1, 2, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_DATA_PERM (ENTITY_ID, ROLE_ID, TID, PERMISSION, MODIFIEDBY_ID, LOCKCOUNT) VALUES (901, 901, 1, 2, 1, 0)");
			// Connector 901 is reached through RST 901's CONNECTOR_ID, and RST 901 is in turn the
			// DST's OUTPUT_RST_ID and the INOUT_SOURCE_TEMP_ID of its input row, giving the chain
			// that the import test checks by code.
			s.executeUpdate("INSERT INTO TBL_CONNECTOR (CONNECTOR_ID, TID, CONNECTOR_CODE_CD, CONNECTOR_NM, DATA_SOURCE_TYPE_CD, CONNECTION_URL_NM, RELEASE_TAG_NM, MODIFIEDBY_ID, LOCKCOUNT) "
					+ "VALUES (901, 1, 'RTCON', 'Release tag connector', 'JDBC', 'jdbc:h2:mem:rt', 'RTT', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_RST (RST_ID, TID, RST_CODE_CD, RST_NM, CONNECTOR_ID, SQL_TX, RELEASE_TAG_NM, MODIFIEDBY_ID, LOCKCOUNT) "
					+ "VALUES (901, 1, 'RTRST', 'Release tag record set', 901, 'SELECT 1 AS ONE FROM DUAL', 'RTT', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_DST (DST_ID, TID, DST_CODE_CD, DST_NM, DATA_SOURCE_TYPE_CD, OUTPUT_RST_ID, LANGUAGE_CD, RELEASE_TAG_NM, "
					+ "MODIFIEDBY_ID, LOCKCOUNT) VALUES (901, 1, 'RTDST', 'Release tag data source', 1, 901, 'EN-GB', 'RTT', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_INPUT_RST (DST_ID, INOUT_SOURCE_TEMP_ID, INPUT_SOURCE_TYPE, IS_MASTER_FG, TID, MODIFIEDBY_ID, LOCKCOUNT) VALUES (901, 901, 1, 1, 1, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_DST_ENTITY (DST_ID, ENTITY_ID, TID, MODIFIEDBY_ID, LOCKCOUNT) VALUES (901, 901, 1, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_DST_ROLE (DST_ID, ROLE_ID, PERMISSION, TID) VALUES (901, 901, 2, 1)");
			s.executeUpdate("INSERT INTO TBL_REPORT_DEFINITION (REPORT_DEFINITION_ID, TID, REPORT_DEFINITION_CODE_CD, REPORT_NAME_NM, PROD_OWNER_ROLE_ID, "
					+ "REPORT_OWNER_ID, REP_RELEASE_TAG_CD, MODIFIEDBY_ID, LOCKCOUNT) VALUES (901, 1, 'RTREP', 'Release tag report', 901, 1, 'RTT', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_REPORT_PERMISSIONS (REPORT_DEFINITION_ID, ROLE_ID, REPORT_PERMISSIONS_FG, TID) VALUES (901, 901, 2, 1)");
			// Function permission 3 at level 2 for role 901; the export test expects FUNCTION_ID 3
			// inside the role's XML.
			s.executeUpdate("INSERT INTO TBL_ROLE_FUNCTION_PERMISSION (TID, ROLE_ID, FUNCTION_ID, PERMISSION, MODIFIEDBY_ID, LOCKCOUNT) VALUES (1, 901, 3, 2, 1, 0)");
		}
		String out = ClientTool.run(Export.class, "", "", controlFile("export", "MASTER", "N"), new File(work, "root").getPath(), "N");
		// The full tool output is the assertion message, so a failure shows the log. The abort
		// check runs before the success check.
		assertFalse(out, out.contains("aborted"));
		assertTrue(out, out.contains("Export finished successfully"));
	}

	@Test
	public void exportWritesTheTaggedObjects() throws Exception {
		// Batch RTB is written to root/RTB, with one subfolder per kind of object.
		File roles = new File(work, "root/RTB/ROLES");
		String[] files = roles.list();
		assertTrue("no ROLES folder in " + java.util.Arrays.toString(new File(work, "root/RTB").list()), files != null && files.length > 0);
		// File.list gives no set order, so files[0] is certain to be RTROLE's file only while
		// RTROLE is the single role file in this folder.
		String xml = new String(Files.readAllBytes(new File(roles, files[0]).toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<ROLE_CODE_CD>RTROLE</ROLE_CODE_CD>"));
		assertTrue(xml, xml.contains("<FUNCTION_ID>3</FUNCTION_ID>"));
		List<String> folders = java.util.Arrays.asList(new File(work, "root/RTB").list());
		// ROLES is absent from this list because the checks above already read it.
		for (String folder : new String[] {"RELEASE_TAG_CODES", "CONNECTORS", "RSTS", "DSTS", "ENTITIES", "ENTITY_DATA", "REPORTS"}) {
			assertTrue(folders.toString(), folders.contains(folder));
		}
	}

	@Test
	public void exportCarriesTheRolesThatItsDataSourceAndReportReferTo() throws Exception {
		// neither role is tagged: each goes with the objects that refer to it
		try (Connection c = db(); Statement s = c.createStatement()) {
			// Tag RTO (904) marks only DST 911 and report 911. Roles 911 and 912 have no tag
			// value, so they can reach the export only through the report's PROD_OWNER_ROLE_ID and
			// through the DST data permission.
			s.executeUpdate("INSERT INTO TBL_VRS_RELEASE_TAG (RELEASE_TAG_ID, RELEASE_TAG_NM, MODIFIEDBY_ID, LOCKCOUNT, TID) VALUES (904, 'RTO', 1, 0, 1)");
			s.executeUpdate("INSERT INTO TBL_ROLE (TID, ROLE_ID, ROLE_CODE_CD, ROLE_NM, ROLE_TYPE_FG, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (1, 911, 'RTOWN', 'Production owners', 0, 1, CURRENT_TIMESTAMP, 0)");
			s.executeUpdate("INSERT INTO TBL_ROLE (TID, ROLE_ID, ROLE_CODE_CD, ROLE_NM, ROLE_TYPE_FG, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (1, 912, 'RTDPR', 'Data readers', 0, 1, CURRENT_TIMESTAMP, 0)");
			// DST 911 reuses RST 901 (tagged RTT) as its output.
			s.executeUpdate("INSERT INTO TBL_DST (DST_ID, TID, DST_CODE_CD, DST_NM, DATA_SOURCE_TYPE_CD, OUTPUT_RST_ID, LANGUAGE_CD, RELEASE_TAG_NM, "
					+ "MODIFIEDBY_ID, LOCKCOUNT) VALUES (911, 1, 'RTODST', 'Owned data source', 1, 901, 'EN-GB', 'RTO', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_DST_DATA_PERM (DST_ID, ROLE_ID, PERMISSION, TID, MODIFIEDBY_ID, LOCKCOUNT) VALUES (911, 912, 1, 1, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_REPORT_DEFINITION (REPORT_DEFINITION_ID, TID, REPORT_DEFINITION_CODE_CD, REPORT_NAME_NM, PROD_OWNER_ROLE_ID, "
					+ "REPORT_OWNER_ID, REP_RELEASE_TAG_CD, MODIFIEDBY_ID, LOCKCOUNT) VALUES (911, 1, 'RTOREP', 'Owned report', 911, 1, 'RTO', 1, 0)");
		}
		// Tag and batch are both RTO, so this export lands in root/RTO.
		String control = controlFile("owner", "MASTER", "N", "RTO", "RTO");
		// Appended after controlFile has written the file, which controlFile rewrites on each
		// call. The extra setting therefore applies to this export only.
		Files.write(new File(control).toPath(), "EXPORT_DEPENDENCIES=Y\n".getBytes(StandardCharsets.ISO_8859_1), java.nio.file.StandardOpenOption.APPEND);
		String out = ClientTool.run(Export.class, "", "", control, new File(work, "root").getPath(), "N");
		assertTrue(out, out.contains("Export finished successfully"));
		// RTOWN must be in ROLES. RTDPR is checked only inside the DST XML, under a DST_DATA_ROLE
		// element.
		String roles = folderText(new File(work, "root/RTO/ROLES"));
		assertTrue(roles, roles.contains("<ROLE_CODE_CD>RTOWN</ROLE_CODE_CD>"));
		String dataSources = folderText(new File(work, "root/RTO/DSTS"));
		assertTrue(dataSources, dataSources.contains("<DST_DATA_ROLE>") && dataSources.contains("<ROLE_CODE_CD>RTDPR</ROLE_CODE_CD>"));
		// and an import puts the data permission back
		try (Connection c = db(); Statement s = c.createStatement()) {
			// Removing the permission means the count of 1 at the end can come only from the
			// import.
			s.executeUpdate("DELETE FROM TBL_DST_DATA_PERM WHERE DST_ID = 911");
		}
		// Imports batch RTO back into the same tenancy, MASTER.
		out = ClientTool.run(Import.class, "", "", controlFile("import", "MASTER", "N", "RTO", "RTO"), new File(work, "root").getPath(), "N");
		assertTrue(out, out.contains("Import finished successfully with no warnings"));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_DST_DATA_PERM WHERE DST_ID = 911 AND ROLE_ID = 912"));
	}

	@Test
	public void stringTestPrintsTheComparisonOfItsExpression() throws Exception {
		// No arguments follow the two empty strings, unlike the other tool runs.
		String out = ClientTool.run(StringTest.class, "", "");
		assertFalse(out, out.contains("Exception"));
		// The expected tail is compared exactly, so any extra trailing output from the tool breaks
		// this check.
		assertTrue(out, out.endsWith("\n0\n....==\n"));
	}

	@Test
	public void exportWritesItsStartAndFinishAuditRecords() throws Exception {
		// Sums both audit tables for tenancy 1 and batch RTB, so the test passes however the two
		// records are split between them.
		assertEquals(2, count("SELECT COUNT(*) FROM TBL_AUDIT_TRAIL_STG WHERE TID = 1 AND EVENT_TARGET_NAME = 'Batch Id : RTB'")
				+ count("SELECT COUNT(*) FROM TBL_AUDIT_TRAIL WHERE TID = 1 AND EVENT_TARGET_NAME = 'Batch Id : RTB'"));
	}

	@Test
	public void importTrialRunValidatesOnlyThenImportWritesTheBatchIntoTheTenancy() throws Exception {
		// the target: a second tenancy with its administrator
		try (Connection c = db(); Statement s = c.createStatement()) {
			// Tenancy 901 (RTTGT) with user 901 linked through TBL_USER_TENANT; the import into it
			// is checked under TID 901.
			s.executeUpdate("INSERT INTO TBL_TENANT (TID, TENANT_CD, TENANT_NM) VALUES (901, 'RTTGT', 'Release tag target')");
			s.executeUpdate("INSERT INTO TBL_USER (USER_ID, TID, LAST_TID, LOGIN_ID, USER_NM, STATUS_CD, USER_TYPE, MODIFIEDBY_ID, LOCKCOUNT) "
					+ "VALUES (901, 901, 901, 'rtadmin', 'Target administrator', 'Current', 1, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_USER_TENANT (USER_ID, TID, ACTIVE_FG, MODIFIEDBY_ID, LOCKCOUNT) VALUES (901, 901, 1, 1, 0)");
		}
		// The trial run (TRIAL_RUN=Y) must add no roles to 901 and must leave at least 7 rows
		// STAGED for batch RTB.
		String out = ClientTool.run(Import.class, "", "", controlFile("import", "RTTGT", "Y"), new File(work, "root").getPath(), "N");
		assertFalse(out, out.contains("aborted"));
		assertTrue(out, out.contains("Import finished successfully"));
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_ROLE WHERE TID = 901"));
		assertTrue(out, count("SELECT COUNT(*) FROM TBL_RT_STAGING_ROW WHERE TID = 901 AND BATCH_ID = 'RTB' AND STATUS_CD = 'STAGED'") >= 7);
		// the folders it read are left writable
		File batchFolder = new File(work, "root/RTB");
		// getPosixFilePermissions throws UnsupportedOperationException on a file system without
		// POSIX attributes, so these checks need one.
		for (File folder : batchFolder.listFiles(File::isDirectory)) {
			assertTrue(folder.getPath(), Files.getPosixFilePermissions(folder.toPath()).contains(PosixFilePermission.OWNER_WRITE));
		}
		assertTrue(Files.getPosixFilePermissions(batchFolder.toPath()).contains(PosixFilePermission.OWNER_WRITE));

		// The same batch is imported for real, with TRIAL_RUN=N. Afterwards no row of the batch
		// may remain STAGED or FAILED.
		out = ClientTool.run(Import.class, "", "", controlFile("import", "RTTGT", "N"), new File(work, "root").getPath(), "N");
		assertFalse(out, out.contains("aborted"));
		assertTrue(out, out.contains("Import finished successfully"));
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_RT_STAGING_ROW WHERE TID = 901 AND BATCH_ID = 'RTB' AND STATUS_CD IN ('STAGED', 'FAILED')"));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_VRS_RELEASE_TAG WHERE TID = 901 AND RELEASE_TAG_NM = 'RTT'"));
		// Each check joins on codes and on TID 901, never on the source ids 901, so it holds
		// whatever ids the import assigns in the target.
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_ROLE_FUNCTION_PERMISSION P, TBL_ROLE R WHERE R.TID = 901 AND R.ROLE_CODE_CD = 'RTROLE' "
				+ "AND R.ROLE_NM = 'Release tag role' AND P.TID = 901 AND P.ROLE_ID = R.ROLE_ID AND P.FUNCTION_ID = 3 AND P.PERMISSION = 2"));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_RST R, TBL_CONNECTOR C WHERE R.TID = 901 AND R.RST_CODE_CD = 'RTRST' "
				+ "AND C.TID = 901 AND C.CONNECTOR_ID = R.CONNECTOR_ID AND C.CONNECTOR_CODE_CD = 'RTCON'"));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_DST D, TBL_DST_ENTITY DE, TBL_ENTITY E, TBL_DST_ROLE DR, TBL_ROLE R WHERE D.TID = 901 "
				+ "AND D.DST_CODE_CD = 'RTDST' AND DE.TID = 901 AND DE.DST_ID = D.DST_ID AND E.TID = 901 AND E.ENTITY_ID = DE.ENTITY_ID "
				+ "AND E.ENTITY_CODE_CD = 'RTENT' AND DR.TID = 901 AND DR.DST_ID = D.DST_ID AND R.TID = 901 AND R.ROLE_ID = DR.ROLE_ID AND R.ROLE_CODE_CD = 'RTROLE'"));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_INPUT_RST I, TBL_DST D, TBL_RST R WHERE I.TID = 901 AND D.TID = 901 AND D.DST_CODE_CD = 'RTDST' "
				+ "AND I.DST_ID = D.DST_ID AND R.TID = 901 AND R.RST_CODE_CD = 'RTRST' AND I.INOUT_SOURCE_TEMP_ID = R.RST_ID"));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_REPORT_DEFINITION D, TBL_ROLE R, TBL_REPORT_PERMISSIONS P WHERE D.TID = 901 "
				+ "AND D.REPORT_DEFINITION_CODE_CD = 'RTREP' AND R.TID = 901 AND R.ROLE_ID = D.PROD_OWNER_ROLE_ID AND R.ROLE_CODE_CD = 'RTROLE' "
				+ "AND P.TID = 901 AND P.REPORT_DEFINITION_ID = D.REPORT_DEFINITION_ID AND P.ROLE_ID = R.ROLE_ID"));
		// text returns null when the join finds no row, so a missing value fails here as a
		// mismatch against null.
		assertEquals("United Kingdom", text("SELECT V.VALUE_UN FROM TBL_ENTITY E, TBL_ENTITY_FIELD F, TBL_ENTITY_KEY_VALUES K, TBL_ENTITY_FIELD_VALUE V "
				+ "WHERE E.TID = 901 AND E.ENTITY_CODE_CD = 'RTENT' AND F.TID = 901 AND F.ENTITY_ID = E.ENTITY_ID AND F.FIELD_NM = 'NAME' "
				+ "AND K.TID = 901 AND K.ENTITY_ID = E.ENTITY_ID AND K.KEY_VALUE_TX = 'UK' AND V.TID = 901 AND V.ENTITY_ID = E.ENTITY_ID "
				+ "AND V.ENTITY_ROW_ID = K.ENTITY_ROW_ID AND V.ENTITY_FIELD_ID = F.ENTITY_FIELD_ID"));
	}

	@Test
	public void importOfPrimaryEntityRowsIsHeldToTheLicence() throws Exception {
		try (Connection c = db(); Statement s = c.createStatement()) {
			// Tag RTL (902) with entity 902, whose PRIMARY_ENTITY_FG is 1. It has a single CODE
			// field and one row keyed LE1, and its permissions go to role 1.
			s.executeUpdate("INSERT INTO TBL_VRS_RELEASE_TAG (RELEASE_TAG_ID, RELEASE_TAG_NM, MODIFIEDBY_ID, LOCKCOUNT, TID) VALUES (902, 'RTL', 1, 0, 1)");
			s.executeUpdate("INSERT INTO TBL_ENTITY (ENTITY_ID, TID, ENTITY_CODE_CD, ENTITY_NM, PRIMARY_ENTITY_FG, ALLOW_ROW_LEVEL_SECURITY_FG, "
					+ "VALUES_TO_BE_TYPED_IN_FG, AUDIT_DETAILS_FG, RELEASE_TAG_NM, MODIFIEDBY_ID, LOCKCOUNT) VALUES (902, 1, 'RTPRI', 'Legal entities', 1, 0, 0, 0, 'RTL', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_FIELD (ENTITY_FIELD_ID, TID, ENTITY_ID, FIELD_NM, DATA_TYPE_CD, SEQUENCE_NB, IS_KEY_FG, IS_DESCRIPTION_FG, "
					+ "HIDE_FG, MANDATORY_FG, MULTIPLE_FG, SECONDARY_KEY_FG, MODIFIEDBY_ID, LOCKCOUNT) VALUES (903, 1, 902, 'CODE', 'text', 1, 1, 0, 0, 1, 0, 0, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_ROW (ENTITY_ID, ENTITY_ROW_ID, TID, MODIFIEDBY_ID, LOCKCOUNT) VALUES (902, 902, 1, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_KEY_VALUES (ENTITY_ID, KEY_VALUE_TX, TID, ENTITY_ROW_ID, MODIFIEDBY_ID, LOCKCOUNT) VALUES (902, 'LE1', 1, 902, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_FIELD_VALUE (ENTITY_FIELD_ID, ENTITY_ID, ENTITY_ROW_ID, TID, VALUE_UN, MODIFIEDBY_ID, LOCKCOUNT) VALUES (903, 902, 902, 1, 'LE1', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_DEFINITION_ROLE (ENTITY_ID, ROLE_ID, TID, PERMISSION, MODIFIEDBY_ID, LOCKCOUNT) VALUES (902, 1, 1, 2, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_DATA_PERM (ENTITY_ID, ROLE_ID, TID, PERMISSION, MODIFIEDBY_ID, LOCKCOUNT) VALUES (902, 1, 1, 2, 1, 0)");
		}
		String out = ClientTool.run(Export.class, "", "", controlFile("licence", "MASTER", "N", "RTL", "RTL"), new File(work, "root").getPath(), "N");
		assertTrue(out, out.contains("Export finished successfully"));
		// back into the same tenancy under another code: a new row of a primary entity
		File data = new File(work, "root/RTL/ENTITY_DATA");
		for (File file : data.listFiles()) {
			String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			Files.write(file.toPath(), xml.replace(">LE1<", ">LE2<").getBytes(StandardCharsets.UTF_8));
		}
		// Because the file has the same name and the same arguments, the import reads the same tag
		// and batch folder that the export wrote.
		out = ClientTool.run(Import.class, "", "", controlFile("licence", "MASTER", "N", "RTL", "RTL"), new File(work, "root").getPath(), "N");
		assertTrue(out, out.contains("Invalid license_key"));
		assertTrue(out, out.contains("Import finished with 1 error"));
		// A row keyed LE2 would be new, and the expected licence error must stop it from being
		// written.
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_ENTITY_KEY_VALUES WHERE TID = 1 AND KEY_VALUE_TX = 'LE2'"));
	}

	@Test
	public void entityDataNamingAFieldTheEntityLacksAddsNoRow() throws Exception {
		try (Connection c = db(); Statement s = c.createStatement()) {
			// Tag RTU (903) with entity 903, which has fields CODE and NAME and one row: GBP,
			// Pound.
			s.executeUpdate("INSERT INTO TBL_VRS_RELEASE_TAG (RELEASE_TAG_ID, RELEASE_TAG_NM, MODIFIEDBY_ID, LOCKCOUNT, TID) VALUES (903, 'RTU', 1, 0, 1)");
			s.executeUpdate("INSERT INTO TBL_ENTITY (ENTITY_ID, TID, ENTITY_CODE_CD, ENTITY_NM, PRIMARY_ENTITY_FG, ALLOW_ROW_LEVEL_SECURITY_FG, "
					+ "VALUES_TO_BE_TYPED_IN_FG, AUDIT_DETAILS_FG, RELEASE_TAG_NM, MODIFIEDBY_ID, LOCKCOUNT) VALUES (903, 1, 'RTCUR', 'Currencies', 0, 0, 0, 0, 'RTU', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_FIELD (ENTITY_FIELD_ID, TID, ENTITY_ID, FIELD_NM, DATA_TYPE_CD, SEQUENCE_NB, IS_KEY_FG, IS_DESCRIPTION_FG, "
					+ "HIDE_FG, MANDATORY_FG, MULTIPLE_FG, SECONDARY_KEY_FG, MODIFIEDBY_ID, LOCKCOUNT) VALUES (904, 1, 903, 'CODE', 'text', 1, 1, 0, 0, 1, 0, 0, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_FIELD (ENTITY_FIELD_ID, TID, ENTITY_ID, FIELD_NM, DATA_TYPE_CD, SEQUENCE_NB, IS_KEY_FG, IS_DESCRIPTION_FG, "
					+ "HIDE_FG, MANDATORY_FG, MULTIPLE_FG, SECONDARY_KEY_FG, MODIFIEDBY_ID, LOCKCOUNT) VALUES (905, 1, 903, 'NAME', 'text', 2, 0, 1, 0, 0, 0, 0, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_ROW (ENTITY_ID, ENTITY_ROW_ID, TID, MODIFIEDBY_ID, LOCKCOUNT) VALUES (903, 903, 1, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_KEY_VALUES (ENTITY_ID, KEY_VALUE_TX, TID, ENTITY_ROW_ID, MODIFIEDBY_ID, LOCKCOUNT) VALUES (903, 'GBP', 1, 903, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_FIELD_VALUE (ENTITY_FIELD_ID, ENTITY_ID, ENTITY_ROW_ID, TID, VALUE_UN, MODIFIEDBY_ID, LOCKCOUNT) VALUES (904, 903, 903, 1, 'GBP', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_FIELD_VALUE (ENTITY_FIELD_ID, ENTITY_ID, ENTITY_ROW_ID, TID, VALUE_UN, MODIFIEDBY_ID, LOCKCOUNT) VALUES (905, 903, 903, 1, 'Pound', 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_DEFINITION_ROLE (ENTITY_ID, ROLE_ID, TID, PERMISSION, MODIFIEDBY_ID, LOCKCOUNT) VALUES (903, 1, 1, 2, 1, 0)");
			s.executeUpdate("INSERT INTO TBL_ENTITY_DATA_PERM (ENTITY_ID, ROLE_ID, TID, PERMISSION, MODIFIEDBY_ID, LOCKCOUNT) VALUES (903, 1, 1, 2, 1, 0)");
		}
		String out = ClientTool.run(Export.class, "", "", controlFile("unknownfield", "MASTER", "N", "RTU", "RTU"), new File(work, "root").getPath(), "N");
		assertTrue(out, out.contains("Export finished successfully"));
		// back into the same tenancy: a new row (key EUR) whose second field the entity does not have
		File data = new File(work, "root/RTU/ENTITY_DATA");
		for (File file : data.listFiles()) {
			String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			// GBP becomes EUR, so the row is new. Any element whose text is exactly NAME becomes
			// SYMBOL, a field that entity 903 lacks.
			Files.write(file.toPath(), xml.replace(">GBP<", ">EUR<").replace(">NAME<", ">SYMBOL<").getBytes(StandardCharsets.UTF_8));
		}
		out = ClientTool.run(Import.class, "", "", controlFile("unknownfield", "MASTER", "N", "RTU", "RTU"), new File(work, "root").getPath(), "N");
		assertTrue(out, out.contains("has no field [SYMBOL]"));
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_ENTITY_KEY_VALUES WHERE TID = 1 AND ENTITY_ID = 903 AND KEY_VALUE_TX = 'EUR'"));
		// Entity 903 must still have only its original GBP row, so the failed row added nothing,
		// not even a row without values.
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_ENTITY_ROW WHERE TID = 1 AND ENTITY_ID = 903"));
	}

	@Test
	public void createTenancyMakesTheTenancyAndCopiesTheSource() throws Exception {
		// the new tenancy's settings, as the operator puts them in the data dir's conf folder (on the server's class path)
		File first = new File(ReleaseTagToolsTest.class.getResource("/MASTER/config/VRSLocal.properties").toURI());
		File config = new File("conf/_RTNEW/config");
		config.mkdirs();
		Files.copy(first.toPath(), new File(config, "VRSLocal.properties").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// and its base widget files (ROOT_DATA_PATH/_RTNEW/widgets/<type>.xml), here minimal ones made for the test
		File widgets = new File("files/_RTNEW/widgets");
		widgets.mkdirs();
		// 11 widget types, one file each; the widget count check further down expects at least
		// that many.
		for (String type : new String[] {"Grid", "Raw", "BarChart", "ColumnChart", "LineChart", "PieChart", "ScatterChart",
				"StockChart", "TableOfContents", "TemplateData", "Text"}) {
			Files.write(new File(widgets, type + ".xml").toPath(), ("<" + type + "/>").getBytes(StandardCharsets.UTF_8));
		}
		// without copying: the new tenancy gets the first one's common codes (and its system entities)
		String out = ClientTool.run(CreateTenancy.class, "MULTI_TENANCY=true", "", controlFile("create", "MASTER", "N"), "RTNEW", "Release tag tenancy", "N", "N");
		assertFalse(out, out.contains("aborted"));
		assertTrue(out, out.contains("Create tenancy finished successfully"));
		// count here reads the TID value itself. It gives 0 when no tenant has the code, so tid >
		// 1 fails both when the tenancy is missing and when the code points at tenancy 1.
		int tid = count("SELECT TID FROM TBL_TENANT WHERE TENANT_CD = 'RTNEW'");
		assertTrue(out, tid > 1);
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_ROLE WHERE TID = " + tid + " AND ROLE_CODE_CD = 'ADMIN'"));
		assertEquals(2, count("SELECT COUNT(*) FROM TBL_USER_TENANT WHERE TID = " + tid));
		assertTrue(count("SELECT COUNT(*) FROM TBL_WIDGET WHERE TID = " + tid) >= 11);
		// RT1 is the common code inserted in the class setup for tenancy 1, so finding it under
		// the new TID shows the codes were copied.
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_VRS_COMMON_CODE WHERE TID = " + tid + " AND TABLE_CD = 'RT_CODES' AND CODE_CD = 'RT1'"));
	}

	@Test
	public void createTenancyRefusesATakenCode() throws Exception {
		// Same argument layout as the successful run, but with code MASTER, which already exists.
		// The tenant table must still hold one MASTER.
		String out = ClientTool.run(CreateTenancy.class, "MULTI_TENANCY=true", "", controlFile("taken", "MASTER", "N"), "MASTER", "Taken code", "N", "N");
		assertTrue(out, out.contains("Error: Creating tenancy. Tenancy code or name already exists"));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_TENANT WHERE TENANT_CD = 'MASTER'"));
	}

	@Test
	public void createTenancyIsRefusedWhenTheSystemHasOneTenancy() throws Exception {
		// Compared with the successful run, the second argument is empty instead of
		// MULTI_TENANCY=true and the sixth is Y; the expected message is the multi-tenancy
		// refusal.
		String out = ClientTool.run(CreateTenancy.class, "", "", controlFile("refused", "MASTER", "N"), "RTNO", "Refused tenancy", "Y", "N");
		assertTrue(out, out.contains("Target system must be configured for multi-tenancy"));
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_TENANT WHERE TENANT_CD = 'RTNO'"));
	}

	/** The control file of a run: tag RTT, batch RTB. */
	private static String controlFile(String name, String tenancy, String trialRun) throws Exception {
		// Tests that add their own objects call the longer form with the tag as the batch id,
		// which keeps their folders apart from root/RTB.
		return controlFile(name, tenancy, trialRun, "RTT", "RTB");
	}

	/**
	 * Writes work/<name>.properties and returns its path. A later call with the same name
	 * overwrites it, so the import and export runs of one test can share a file.
	 */
	private static String controlFile(String name, String tenancy, String trialRun, String tag, String batch) throws Exception {
		// CreateTenancy reads the control file three times, and the first pass puts the server in
		// place of a "?" in the URL: the full URL, no *_SERVER
		String url = "http://localhost:" + EmbeddedVRSServer.getHttpPort() + "/tomee/ejb";
		StringBuilder p = new StringBuilder();
		// Source and target both point at the one embedded server; only the tenancy codes set
		// below tell the two sides apart.
		for (String side : new String[] {"SOURCE", "TARGET"}) {
			p.append(side).append("_INITIAL_CONTEXT_FACTORY=org.apache.openejb.client.RemoteInitialContextFactory\n");
			p.append(side).append("_PROVIDER_URL=").append(url).append('\n');
			p.append(side).append("_URL_PKG_PREFIXES=org.apache.openejb.client\n");
		}
		// Both tenancy keys get the same value, so one file serves either an export or an import
		// run.
		p.append("EXPORT_TENANCY_CODE=").append(tenancy).append('\n');
		p.append("IMPORT_TENANCY_CODE=").append(tenancy).append('\n');
		p.append("BATCH_ID=").append(batch).append('\n');
		p.append("TAGS=").append(tag).append("\nEXPORT_RELEASE_TAG_CODES=Y\nEXPORT_OBJECT_PERMISSIONS=Y\nEXPORT_ENTITY_DATA=Y\n");
		p.append("TRIAL_RUN=").append(trialRun).append('\n');
		p.append("SILENT_MODE=N\n");
		// The create run writes under work/create, so the batch folders in work/root stay
		// untouched.
		p.append("ROOT_FOLDER=").append(new File(work, "create".equals(name) ? "create" : "root").getPath()).append('\n');
		p.append("LOGS_FOLDER=").append(new File(work, "log").getPath()).append('\n');
		File file = new File(work, name + ".properties");
		// ISO 8859-1 is the encoding java.util.Properties uses when it loads from a byte stream.
		Files.write(file.toPath(), p.toString().getBytes(StandardCharsets.ISO_8859_1));
		return file.getPath();
	}

	/** The text of the files of an export folder. */
	private static String folderText(File folder) throws Exception {
		// Concatenates every file in the folder. The listing order is unspecified, which is fine
		// here because callers only test contains.
		StringBuilder text = new StringBuilder();
		File[] files = folder.listFiles();
		// listFiles returns null when the folder does not exist, and that fails here with the
		// folder's path.
		assertTrue(folder.getPath(), files != null);
		for (File file : files) {
			text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		return text.toString();
	}

	private static Connection db() throws Exception {
		// A named H2 in-memory database in Oracle mode. DB_CLOSE_DELAY=-1 keeps it alive after
		// each connection closes, so rows inserted by one test remain for later connections and
		// tests.
		return DriverManager.getConnection("jdbc:h2:mem:vrs;DB_CLOSE_DELAY=-1;MODE=Oracle", "sa", "");
	}

	private static String text(String sql) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// Returns the first column of the first row, or null when the query returns no rows.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static int count(String sql) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// Returns the first column of the first row as an int, or 0 when there is no row. It
			// also serves for single values such as a TID.
			return rs.next() ? rs.getInt(1) : 0;
		}
	}
}
