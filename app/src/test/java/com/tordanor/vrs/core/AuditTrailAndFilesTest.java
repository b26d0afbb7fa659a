/*
 * Checks three server paths in tenancy 1 against the running test server: an audit entry written
 * through the Audit bean and found again by filter, a folder imported from a zip into the
 * tenancy's managed files and read back, and the lists the Excel data delegate builds for a newly
 * created user. The audit tests get their bean from the EJB home the ServiceLocator returns, and
 * they compare the stored checksum with one AuditTrail recomputes. One test seeds code-table rows
 * and deletes them again in a finally block. The file test runs its steps in a fixed order,
 * because the second import and the reads depend on the file the first import wrote.
 */
package com.tordanor.vrs.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.bd.ExcelVRSDataBD;
import com.tordanor.vrs.core.biz.ejb.Audit;
import com.tordanor.vrs.core.biz.ejb.AuditHome;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.core.util.AuditTrailEntry;
import com.tordanor.vrs.core.util.AuditTrailFilter;
import com.tordanor.vrs.rg.RgJobsTest;
import com.tordanor.vrs.server.VRSServerTestCase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The audit trail (Audit: an entry written is listed back with its checksum), managed files
 * (FileManager through CoreBD: a zipped folder imported into the tenancy's files, with and
 * without overwrite, zipped back, a text file read), the Excel add-in's lists (ExcelVRSDataBD: the
 * user's tenancies, the components of a tenancy the user may reach, its data tags).
 */
public class AuditTrailAndFilesTest extends VRSServerTestCase {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void auditEntryWrittenAndListed() throws Exception {
		// The raw Class cast is what the suppressed warnings cover; create() on the home gives the
		// bean that writeAudit and getAuditList are called on, with 1 as the tenancy id.
		AuditHome home = (AuditHome) ServiceLocator.getInstance().getHome("Audit", (Class) AuditHome.class);
		Audit audit = home.create();
		AuditTrailEntry entry = new AuditTrailEntry("FLI", 1, "localhost", "127.0.0.1");
		entry.setEventTargetCode("files");
		entry.setEventTargetName("audit-test.txt");
		entry.setEventDesc("File \"audit-test.txt\" imported");
		audit.writeAudit(1, entry);

		// The filter keeps only user id 1, so earlier entries of that user can be listed too; the
		// entry is therefore found by its target name, not by its position.
		AuditTrailFilter filter = new AuditTrailFilter();
		filter.setUserId(1);
		ArrayList<AuditTrailEntry> list = audit.getAuditList(1, filter);
		AuditTrailEntry found = null;
		// The loop keeps the last match instead of breaking, so entries with the same target name
		// left by earlier runs do not make the test fail.
		for (AuditTrailEntry e : list) {
			if ("audit-test.txt".equals(e.getEventTargetName())) {
				found = e;
			}
		}
		assertTrue("entry not listed", found != null);
		// The stored checksum must equal what AuditTrail.auditChecksum computes from the listed
		// entry's own fields, so a field read back differently from how it was hashed fails here.
		assertEquals(AuditTrail.auditChecksum(found), found.getCheckSum());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void auditEntryListedOnceWithTheDescriptionOfTheTenancysLanguage() throws Exception {
		// the event type described in the tenancy's language (EN-GB) and in another one
		CoreTestData.execute("INSERT INTO TBL_VRS_COMMON_CODE (ID, TABLE_CD, LANGUAGE_CD, CODE_CD, DESCRIPTION_NM, TID) "
				+ "VALUES (9391, 'AUDIT_EVENT_TYPE', 'FR-FR', 'FLI', 'Fichier importe', 1), "
				+ "(9392, 'AUDIT_EVENT_TYPE', 'EN-GB', 'FLI', 'File imported', 1)");
		// The try begins after the insert, so the finally removes rows 9391 and 9392 even when an
		// assertion fails, and other tests see the code table without them.
		try {
			Audit audit = ((AuditHome) ServiceLocator.getInstance().getHome("Audit", (Class) AuditHome.class)).create();
			AuditTrailEntry entry = new AuditTrailEntry("FLI", 1, "localhost", "127.0.0.1");
			entry.setEventTargetName("audit-language.txt");
			audit.writeAudit(1, entry);

			AuditTrailFilter filter = new AuditTrailFilter();
			filter.setEventTargetName("audit-language.txt");
			ArrayList<AuditTrailEntry> list = audit.getAuditList(1, filter);
			// Two code rows exist for FLI, so a size of one together with the EN-GB text shows
			// that only the tenancy's language was joined in.
			assertEquals(1, list.size());
			assertEquals("File imported", list.get(0).getEventTypeDesc());
		} finally {
			CoreTestData.execute("DELETE FROM TBL_VRS_COMMON_CODE WHERE ID IN (9391, 9392)");
		}
	}

	@Test
	public void tenancyFolderZippedAndImported() throws Exception {
		// A folder that does not exist gives an empty array rather than null or an exception.
		assertEquals(0, CoreBD.getZippedFolder(1, "nosuchfolder").length);
		byte[] content = "<a>managed</a>".getBytes(StandardCharsets.UTF_8);
		// a file in the tenancy's folder "ziptest", put there by the server's own import
		CoreBD.importZippedFolder(1, zip("ziptest/a.xml", content), true);
		// After the import with true, the zip entry's path ziptest/a.xml is readable as text,
		// relative to the tenancy's files.
		assertEquals("<a>managed</a>", CoreBD.loadTextFile(1, "ziptest/a.xml"));
		byte[] zipped = CoreBD.getZippedFolder(1, "ziptest");
		assertTrue(zipped.length > 0);
		// The second import passes false, so the existing a.xml must keep its first content; the
		// text read and the bytes from getFile below both confirm this.
		CoreBD.importZippedFolder(1, zip("ziptest/a.xml", "changed".getBytes(StandardCharsets.UTF_8)), false);
		assertEquals("kept without overwrite", "<a>managed</a>", CoreBD.loadTextFile(1, "ziptest/a.xml"));
		assertArrayEquals(content, CoreBD.getFile(1, "ziptest", "a.xml").getFileContents());
		// checkFile reports a missing file through getExists() instead of failing.
		assertFalse(CoreBD.checkFile(1, "ziptest", "b.xml").getExists());
	}

	@Test
	public void excelListsTheUsersTenanciesAndComponents() throws Exception {
		// Tenancy files, a style XLSTYLE and a Text component XLCOMP are made through RgJobsTest's
		// helpers, so the component list below contains an entry whose name, type and group are
		// known.
		RgJobsTest.seedTenancyFiles();
		RgJobsTest.createComponent("XLCOMP", RgJobsTest.createStyle("XLSTYLE", "Text", "<Text><Title><Text>XL</Text></Title></Text>"), "<Text/>");
		// a user of its own, so that its id is not the tenancy's
		int user = CoreTestData.createUser("xluser", "Xl#Pass1");
		JSONObject master = null;
		// Tenancies are matched by tid rather than by index, since the list may hold others; tid 1
		// must carry the code MASTER.
		JSONArray tenancies = ExcelVRSDataBD.getTenancyList(user).getJSONArray("tenancies");
		for (int i = 0; i < tenancies.length(); i++) {
			if (tenancies.getJSONObject(i).getInt("tid") == 1) {
				master = tenancies.getJSONObject(i);
			}
		}
		assertTrue("tenancy 1 not listed", master != null);
		assertEquals("MASTER", master.getString("code"));
		JSONObject comp = null;
		// Components are matched on the name shown, which is Component followed by the code; the
		// user was made by CoreTestData.createUser with its default role.
		JSONArray components = ExcelVRSDataBD.getCompList(1, user).getJSONArray("components");
		for (int i = 0; i < components.length(); i++) {
			if ("Component XLCOMP".equals(components.getJSONObject(i).optString("componentName"))) {
				comp = components.getJSONObject(i);
			}
		}
		assertTrue("component not listed", comp != null);
		assertEquals("Job styles", comp.getString("styleGroup"));
		assertEquals("Text", comp.getString("componentType"));
		// Only the presence of the dataTags key is checked, not the tags in it.
		assertTrue(ExcelVRSDataBD.getDataTagList(1, user).has("dataTags"));
	}

	/**
	 * Builds an in-memory zip with one entry, where the name carries the folder, so ziptest/a.xml
	 * imports into folder ziptest. Closing the ZipOutputStream before toByteArray writes the
	 * archive's central directory; reading the bytes any earlier would give an incomplete zip.
	 */
	private static byte[] zip(String name, byte[] content) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
			zip.putNextEntry(new java.util.zip.ZipEntry(name));
			zip.write(content);
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
