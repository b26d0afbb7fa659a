package com.tordanor.vrs.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.ejb.Audit;
import com.tordanor.vrs.core.biz.ejb.AuditHome;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.core.util.AuditTrailEntry;
import com.tordanor.vrs.core.util.AuditTrailFilter;
import com.tordanor.vrs.server.VRSServerTestCase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

/**
 * The audit trail (Audit: an entry written is listed back with its checksum), managed files
 * (FileManager through CoreBD: a zipped folder imported into the tenancy's files, with and
 * without overwrite, zipped back, a text file read).
 */
public class AuditTrailAndFilesTest extends VRSServerTestCase {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void auditEntryWrittenAndListed() throws Exception {
		AuditHome home = (AuditHome) ServiceLocator.getInstance().getHome("Audit", (Class) AuditHome.class);
		Audit audit = home.create();
		AuditTrailEntry entry = new AuditTrailEntry("FLI", 1, "localhost", "127.0.0.1");
		entry.setEventTargetCode("files");
		entry.setEventTargetName("audit-test.txt");
		entry.setEventDesc("File \"audit-test.txt\" imported");
		audit.writeAudit(1, entry);

		AuditTrailFilter filter = new AuditTrailFilter();
		filter.setUserId(1);
		ArrayList<AuditTrailEntry> list = audit.getAuditList(1, filter);
		AuditTrailEntry found = null;
		for (AuditTrailEntry e : list) {
			if ("audit-test.txt".equals(e.getEventTargetName())) {
				found = e;
			}
		}
		assertTrue("entry not listed", found != null);
		assertEquals(AuditTrail.auditChecksum(found), found.getCheckSum());
	}

	@Test
	public void tenancyFolderZippedAndImported() throws Exception {
		assertEquals(0, CoreBD.getZippedFolder(1, "nosuchfolder").length);
		byte[] content = "<a>managed</a>".getBytes(StandardCharsets.UTF_8);
		// a file in the tenancy's folder "ziptest", put there by the server's own import
		CoreBD.importZippedFolder(1, zip("ziptest/a.xml", content), true);
		assertEquals("<a>managed</a>", CoreBD.loadTextFile(1, "ziptest/a.xml"));
		byte[] zipped = CoreBD.getZippedFolder(1, "ziptest");
		assertTrue(zipped.length > 0);
		CoreBD.importZippedFolder(1, zip("ziptest/a.xml", "changed".getBytes(StandardCharsets.UTF_8)), false);
		assertEquals("kept without overwrite", "<a>managed</a>", CoreBD.loadTextFile(1, "ziptest/a.xml"));
		assertArrayEquals(content, CoreBD.getFile(1, "ziptest", "a.xml").getFileContents());
		assertFalse(CoreBD.checkFile(1, "ziptest", "b.xml").getExists());
	}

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
