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
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BlobXMLGetOut exports a compressed XML BLOB row of the application database to a file with the
 * row's lock count on its first line; BlobXMLSetIn writes the edited file back, once.
 */
public class BlobXMLToolsTest extends VRSServerTestCase {

	static final String URL = "jdbc:h2:mem:vrs";

	/**
	 * The tools put the Oracle thin scheme in front of the URL they are given; H2 stands in for
	 * Oracle here, so "jdbc:oracle:thin:@<url>" is opened as <url>.
	 */
	static class OracleThinOnH2 implements Driver {
		static final String PREFIX = "jdbc:oracle:thin:@";

		public Connection connect(String url, Properties info) throws SQLException {
			return acceptsURL(url) ? DriverManager.getConnection(url.substring(PREFIX.length()), info) : null;
		}

		public boolean acceptsURL(String url) {
			return url != null && url.startsWith(PREFIX);
		}

		public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
			return new DriverPropertyInfo[0];
		}

		public int getMajorVersion() {
			return 1;
		}

		public int getMinorVersion() {
			return 0;
		}

		public boolean jdbcCompliant() {
			return false;
		}

		public Logger getParentLogger() {
			return Logger.getGlobal();
		}
	}

	@BeforeClass
	public static void oracleThinUrls() throws Exception {
		DriverManager.registerDriver(new OracleThinOnH2());
	}

	@Test
	public void widgetXmlIsExportedEditedAndLoadedBack() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "sa", "");
				PreparedStatement ps = conn.prepareStatement("INSERT INTO TBL_WIDGET (TID, WIDGET_ID, WIDGET_NAME_NM, "
						+ "WIDGET_PROPERTIES_BLOB, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (1, 7001, 'Chart', ?, 1, CURRENT_TIMESTAMP, 0)")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			VRSUtility.gzipStringToStream(zipped, "<widget><title>Sales</title></widget>");
			ps.setBytes(1, zipped.toByteArray());
			ps.executeUpdate();
		}
		File dir = Files.createTempDirectory("blobxml").toFile();
		String path = dir.getPath() + File.separator;
		String[] common = {"sa", "", URL, path, "org.h2.Driver", "TBL_WIDGET", "7001", "1"};

		BlobXMLGetOut.main(common);
		File file = new File(dir, "tblWidget_7001.xml");
		String exported = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertEquals("0\n<widget><title>Sales</title></widget>", exported);

		Files.write(file.toPath(), exported.replace("Sales", "Costs").getBytes(StandardCharsets.UTF_8));
		BlobXMLSetIn.main(common);
		assertEquals("<widget><title>Costs</title></widget>", widgetXml());
		assertEquals(1, lockCount());

		// the file was made from lock count 0: loading it again is refused
		Files.write(file.toPath(), exported.replace("Sales", "Other").getBytes(StandardCharsets.UTF_8));
		BlobXMLSetIn.main(common);
		assertEquals("<widget><title>Costs</title></widget>", widgetXml());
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
