package com.tordanor.vrs.xmlcompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs.xmlcompress.util.BlobXMLGetOut;
import com.tordanor.vrs.xmlcompress.util.BlobXMLSetIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * BlobXMLGetOut exports a compressed XML BLOB row of the application database to a file with the
 * row's lock count on its first line; BlobXMLSetIn writes the edited file back, once.
 */
public class BlobXMLToolsTest extends VRSServerTestCase {

	static final String URL = "jdbc:h2:mem:vrs";

	@Test
	public void widgetXmlIsExportedEditedAndLoadedBack() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "sa", "");
				PreparedStatement ps = conn.prepareStatement("INSERT INTO TBL_WIDGET (TID, WIDGET_ID, WIDGET_NAME_NM, "
						+ "WIDGET_PROPERTIES_BLOB, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (1, 7001, 'Chart', ?, 1, CURRENT_TIMESTAMP, 0)")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			VRSUtility.gzipStringToStream(zipped, "<widget>\n<title>Sales</title>\n</widget>");
			ps.setBytes(1, zipped.toByteArray());
			ps.executeUpdate();
		}
		File dir = Files.createTempDirectory("blobxml").toFile();
		String path = dir.getPath() + File.separator;
		// the tools put the Oracle thin scheme in front of the URL: the stand-in driver opens it on H2
		String[] common = {"sa", "", "mem:vrs", path, "com.tordanor.standin.jdbc.OracleThinDriver", "TBL_WIDGET", "7001", "1"};

		BlobXMLGetOut.main(common);
		File file = new File(dir, "tblWidget_7001.xml");
		String exported = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertEquals("0\n<widget>\n<title>Sales</title>\n</widget>", exported);

		Files.write(file.toPath(), exported.replace("Sales", "Costs").getBytes(StandardCharsets.UTF_8));
		BlobXMLSetIn.main(common);
		assertEquals("<widget>\n<title>Costs</title>\n</widget>", widgetXml());
		assertEquals(1, lockCount());

		// the file was made from lock count 0: loading it again is refused
		Files.write(file.toPath(), exported.replace("Sales", "Other").getBytes(StandardCharsets.UTF_8));
		BlobXMLSetIn.main(common);
		assertEquals("<widget>\n<title>Costs</title>\n</widget>", widgetXml());
		assertEquals(1, lockCount());
	}

	static String widgetXml() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "sa", "");
				ResultSet rs = conn.createStatement().executeQuery("SELECT WIDGET_PROPERTIES_BLOB FROM TBL_WIDGET WHERE TID = 1 AND WIDGET_ID = 7001")) {
			assertTrue(rs.next());
			return VRSUtility.blobDecompress(rs.getBlob(1));
		}
	}

	static int lockCount() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "sa", "");
				ResultSet rs = conn.createStatement().executeQuery("SELECT LOCKCOUNT FROM TBL_WIDGET WHERE TID = 1 AND WIDGET_ID = 7001")) {
			assertTrue(rs.next());
			return rs.getInt(1);
		}
	}
}
