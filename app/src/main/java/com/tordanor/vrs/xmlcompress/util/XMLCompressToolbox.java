/*
 * Moves XML between compressed BLOB columns of several report tables and plain text files in a
 * data directory, in both directions. Each save method reads one row by TID and key values,
 * decompresses each BLOB through VRSUtility, puts the row's LOCKCOUNT on the first line, and
 * writes the result to dataDirPath plus a table prefix, the keys and .xml. Each load method reads
 * such a file back, splits off the LOCKCOUNT and compares it with the row's current LOCKCOUNT. It
 * then writes the XML through the Oracle or SQL Server LOB writer, increments LOCKCOUNT and
 * commits. All methods share one connection, opened on first use with auto-commit off, and two
 * bulk methods fill and compress the DST instance value BLOB column.
 */
package com.tordanor.vrs.xmlcompress.util;

import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a set of utility methods to extract XML content from compressed BLOB columns in
 * several report management tables and write the strings to text files.
 * It also contains utility methods to load text files and use them as BLOB column values
 * in several report management tables
 */

public class XMLCompressToolbox {

	private Log log = LogFactory.getLog(XMLCompressToolbox.class);

	/**
	 * Opened by the first public method that needs it and reused for the life of the object;
	 * auto-commit is off, so writes stay in one open transaction until a method calls commit.
	 */
	private Connection conn = null;
	private String userName = null;
	private String passWord = null;
	private String connUrl = null;
	/**
	 * Prepended unchanged to every file name, so a directory needs its trailing separator; the
	 * constructor also reads this value as a switch, where SQLSERVER turns on SQL Server mode and
	 * is still kept here as the path.
	 */
	private String dataDirPath = null;
	private String jdbcDriver = null;
	/**
	 * Set only by the constructor; picks the URL scheme in openDbConnection and which VRSUtility
	 * LOB writer the load and compress methods call.
	 */
	private boolean bSqlServerFlag = false;
	/**
	 * Holds the path of the last file writeXmlToFile finished; stays empty until a write succeeds
	 * and is left unchanged by a failed write.
	 */
	private String fullFileName = "";

	/**
	 * Loads the driver class, builds the URL by putting the Oracle thin or SQL Server scheme in
	 * front of connUrl, and stores the connection in conn with auto-commit off. Driver-loading and
	 * SQL errors are rethrown unchanged to the calling method.
	 */
	private void openDbConnection() throws Exception {
		try {
			if (jdbcDriver == null) {
				// The default is stored back in jdbcDriver, so a null driver given to the
				// constructor always means the Oracle driver.
				jdbcDriver = "oracle.jdbc.driver.OracleDriver";
			}
			String driverName = jdbcDriver;
			// Loading the class lets a driver that registers itself in a static initializer become
			// available to DriverManager.
			Class.forName(driverName);

			// Get a connection
			String username = userName;
			String password = passWord;
			String url = null;
			if (bSqlServerFlag) {
				// connUrl is appended as is, so it must carry the rest of the driver's URL syntax,
				// such as host, port and database part.
				url = "jdbc:sqlserver://" + connUrl;
			} else {
				url = "jdbc:oracle:thin:@" + connUrl;
			}
			log.info("URL = " + url);
			conn = DriverManager.getConnection(url, username, password);
			// With auto-commit off, each load method's LOB writes and LOCKCOUNT increment become
			// visible only at that method's conn.commit call.
			conn.setAutoCommit(false);
			log.info("Database connection SUCCESSFUL!");
			log.info("Username = " + username);
		} catch (ClassNotFoundException cnfe) {
			throw cnfe;
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Only stores settings and opens no connection. A path equal to SQLSERVER in any letter case
	 * turns on SQL Server mode, and a null driver later falls back to the Oracle driver.
	 */
	public XMLCompressToolbox(String uName, String pwd, String url, String path, String driver) {
		if (path != null && path.equalsIgnoreCase("SQLSERVER")) {
			bSqlServerFlag = true;
		}
		userName = uName;
		passWord = pwd;
		connUrl = url;
		dataDirPath = path;		
		jdbcDriver = driver;		
	}

	/**
	 * Writes the string unchanged to dataDirPath + name + .xml with the platform default encoding,
	 * replacing any existing file, e.g. dataDirPath /tmp/x/ and name tblWidget_42 give
	 * /tmp/x/tblWidget_42.xml. The path is recorded only after the writer closes; any failure is
	 * logged and rethrown as a plain Exception naming the path.
	 */
	private void writeXmlToFile(String _xmlString, String _fileName) throws Exception {
		String sFileName = "";
		try {
			sFileName = dataDirPath + _fileName + ".xml";
			BufferedWriter out = new BufferedWriter(new FileWriter(sFileName));
			try {
				out.write(_xmlString);
			} finally {
				out.close();
			}
			out = null;
			fullFileName = sFileName;
		} catch (Exception e) {
			log.error("[writeXMLDataToFiles] Error during creation of file [" + sFileName + "]: " + e.toString());
			throw new Exception("[writeXMLDataToFiles] Error during creation of file [" + sFileName + "]: "
					+ e.toString());
		}
	}

	/**
	 * Returns the path of the most recent successful write, or an empty string if nothing has been
	 * written yet.
	 */
	public String getFullFileName() {
		return this.fullFileName;
	}

	private String readXmlFromFile(String _fileName) throws Exception {
		String sFileName = "";
		StringBuilder sbXmlFromFile = new StringBuilder();
		String sReturnValue = null;
		try {
			sFileName = dataDirPath + _fileName + ".xml";
			BufferedReader in = new BufferedReader(new FileReader(sFileName));
			String sLockcount = null;
			try {
				// first line in file is the LOCKCOUNT value of the record
				// it should be used only to check for concurrent updates to a record
				String str = null;
				sLockcount = in.readLine();
				boolean bFirst = true;
				while ((str = in.readLine()) != null) {
					// readLine drops line terminators, so the lines of a multi-line XML document
					// are joined back together with a newline.
					if (!bFirst)
						sbXmlFromFile.append('\n');
					bFirst = false;
					sbXmlFromFile.append(str);
				}
			} finally {
				in.close();
			}
			in = null;

			// concatenate lock_count and the xml data from file
			sReturnValue = sLockcount + "~~" + sbXmlFromFile.toString();
		} catch (IOException e) {
			// A missing or unreadable file lands here; both branches rethrow, so every caller's
			// load fails when any expected file is absent.
			log.warn("[readXmlFromFile] File open/read error --- [" + sFileName + "]: " + e.toString());
			throw new Exception("[readXmlFromFile] File open/read error [" + sFileName + "]: " + e.toString());
		} catch (Exception e) {
			log.error("[readXmlFromFile] ERROR [" + sFileName + "]: " + e.toString());
			throw new Exception("[readXmlFromFile] ERROR [" + sFileName + "]: " + e.toString());
		}

		// Every path either sets this value or throws, so the method does not return null.
		return sReturnValue;
	}

	/**
	 * Parses the TID key; null or empty input gives 1, and so does non-numeric input after logging
	 * an error. E.g. 3 gives 3 and abc gives 1. The chosen value is also printed to standard
	 * output.
	 */
	private int getTid(String tidStr) {
		int tid = 1;
		if (tidStr != null && tidStr.length() > 0) {
			try {
				tid = Integer.parseInt(tidStr);
			} catch (NumberFormatException ex) {
				log.error("Invalid Tid specified.");
			}
		}
		System.out.println("Using tid=" + tid);
		return tid;
	}

	/**
	 * Exports the four XML BLOBs of revision 1 of a report instance: _pk1 is the instance id and
	 * must parse as an int, _pk2 the TID. Each BLOB that decompresses is written to its own file,
	 * e.g. _pk1 100 and _pk2 2 give tblRgReportProp_100_2.xml. Returns true if at least one file
	 * was written and false if no row matched or every BLOB was null or failed to decompress.
	 */
	public boolean saveRgReportXml(String _pk1, String _pk2) throws Exception {
		// query to get xml data
		String sBlobQry = " SELECT REPORT_PROPERTIES_BLOB, REPORT_DATA_BLOB, REPORT_PROPERTIES_TRANS_BLOB, "
				+ "            REPORT_DATA_TRANS_BLOB, LOCKCOUNT " + " FROM   TBL_RG_REPORT_XML "
				+ " WHERE  TID = ? AND REPORT_INSTANCE_ID = ? AND REVISION_NB = 1 ";

		boolean success = false;
		try {
			// The connection is opened lazily here and then reused by every later call on this
			// object.
			if (conn == null)
				openDbConnection();

			int tid = this.getTid(_pk2);
			int iCounter = 1;

			PreparedStatement psA = conn.prepareStatement(sBlobQry);
			psA.setInt(iCounter++, tid);
			psA.setInt(iCounter++, Integer.parseInt(_pk1));

			ResultSet rsA = psA.executeQuery();
			int iCount = 0;
			String xmlDecom1 = null;
			String xmlDecom2 = null;
			String xmlDecom3 = null;
			String xmlDecom4 = null;

			// If several rows match, each column keeps the value from the last row whose BLOB was
			// non-null.
			while (rsA.next()) {
				iCount++;
				String sLockcount = rsA.getString("LOCKCOUNT");

				// Report properties XML
				Blob blPropBlob = rsA.getBlob("REPORT_PROPERTIES_BLOB");
				if (blPropBlob != null) {
					try {
						xmlDecom1 = VRSUtility.blobDecompress(blPropBlob);
						// prepend lockcount to the xml data
						xmlDecom1 = sLockcount + "\n" + xmlDecom1;
					} catch (Exception e) {
						// A single space marks a failed decompression; the write checks below
						// treat it the same as a null BLOB.
						xmlDecom1 = " ";
					}
				}

				// Report data XML
				Blob blDataBlob = rsA.getBlob("REPORT_DATA_BLOB");
				if (blDataBlob != null) {
					try {
						xmlDecom2 = VRSUtility.blobDecompress(blDataBlob);
						// prepend lockcount to the xml data
						xmlDecom2 = sLockcount + "\n" + xmlDecom2;
					} catch (Exception e) {
						xmlDecom2 = " ";
					}
				}
				// Report Properties Transient XML
				Blob blPropTransBlob = rsA.getBlob("REPORT_PROPERTIES_TRANS_BLOB");
				if (blPropTransBlob != null) {
					try {
						xmlDecom3 = VRSUtility.blobDecompress(blPropTransBlob);
						// prepend lockcount to the xml data
						xmlDecom3 = sLockcount + "\n" + xmlDecom3;
					} catch (Exception e) {
						xmlDecom3 = " ";
					}
				}
				// Report Data Transient XML
				Blob blDataTransBlob = rsA.getBlob("REPORT_DATA_TRANS_BLOB");
				if (blDataTransBlob != null) {
					try {
						xmlDecom4 = VRSUtility.blobDecompress(blDataTransBlob);
						// prepend lockcount to the xml data
						xmlDecom4 = sLockcount + "\n" + xmlDecom4;
					} catch (Exception e) {
						xmlDecom4 = " ";
					}
				}

			}
			rsA.close();
			psA.close();

			// Write report properties xml to a file
			if (xmlDecom1 != null && (!xmlDecom1.equals(" "))) {
				// The file's first line is the LOCKCOUNT, which loadRgReportXml later compares
				// with the database before writing back.
				this.writeXmlToFile(xmlDecom1, "tblRgReportProp_" + _pk1 + "_" + _pk2);
				success = true;
			}

			// Write report data xml to a file
			if (xmlDecom2 != null && (!xmlDecom2.equals(" "))) {
				this.writeXmlToFile(xmlDecom2, "tblRgReportData_" + _pk1 + "_" + _pk2);
				success = true;
			}

			// Write report properties transient xml to a file
			if (xmlDecom3 != null && (!xmlDecom3.equals(" "))) {
				this.writeXmlToFile(xmlDecom3, "tblRgReportPropTrans_" + _pk1 + "_" + _pk2);
				success = true;
			}

			// Write report data transient xml to a file
			if (xmlDecom4 != null && (!xmlDecom4.equals(" "))) {
				this.writeXmlToFile(xmlDecom4, "tblRgReportDataTrans_" + _pk1 + "_" + _pk2);
				success = true;
			}

		} catch (Exception e) {
			// Any failure, such as a non-numeric _pk1 or a file write error, is printed and
			// rethrown with a method prefix; files already written before the failure stay on
			// disk.
			e.printStackTrace();
			throw new Exception("[saveRgReportXml] ERROR: " + e.toString());
		}
		return success;
	}

	/**
	 * Exports RESULTSET_VALUES_BLOB for one report definition (_pk1) and component definition
	 * (_pk2) under TID _pk3 to tblReportData_<pk1>_<pk2>.xml. The TID is not part of the file
	 * name, so the same keys under another TID map to the same file. Returns true only when a file
	 * was written.
	 */
	public boolean saveReportDataXml(String _pk1, String _pk2, String _pk3) throws Exception {
		String sBlobQry = " SELECT RESULTSET_VALUES_BLOB, LOCKCOUNT "
				+ " FROM TBL_REPORT_DATA " + " WHERE  TID = ? AND REPORT_DEFINITION_ID = ? AND COMP_DEFINITION_ID = ? ";

		boolean success = false;
		try {

			int tid = this.getTid(_pk3);

			if (conn == null)
				openDbConnection();

			PreparedStatement psA = conn.prepareStatement(sBlobQry);

			int iCounter = 1;
			psA.setInt(iCounter++, tid);
			psA.setInt(iCounter++, Integer.parseInt(_pk1));
			psA.setInt(iCounter++, Integer.parseInt(_pk2));
			ResultSet rsA = psA.executeQuery();
			int iCount = 0;
			String xmlDecom = null;

			while (rsA.next()) {
				iCount++;
				// Result set values XML
				Blob blPropBlob = rsA.getBlob("RESULTSET_VALUES_BLOB");
				String sLockcount = rsA.getString("LOCKCOUNT");
				if (blPropBlob != null) {
					try {
						xmlDecom = VRSUtility.blobDecompress(blPropBlob);
						// prepend lockcount to the xml data
						xmlDecom = sLockcount + "\n" + xmlDecom;
					} catch (Exception e) {
						xmlDecom = " ";
					}
				}
			}

			rsA.close();
			psA.close();

			// Write report data xml to a file
			if (xmlDecom != null && (!xmlDecom.equals(" "))) {
				// loadReportDataXml reads this same file name back and checks the LOCKCOUNT on its
				// first line.
				this.writeXmlToFile(xmlDecom, "tblReportData_" + _pk1 + "_" + _pk2);
				success = true;
			}
		} catch (Exception e) {
			// Errors are rethrown with a method prefix but, unlike saveRgReportXml, not printed
			// here.
			throw new Exception("[saveReportDataXml] ERROR: " + e.toString());
		}
		return success;
	}

	/**
	 * Exports REPORT_PROPERTIES_BLOB for report definition _pk1 and section number _pk2 under TID
	 * _pk3 to tblReportSection_<pk1>_<pk2>.xml, the file loadReportSectionXml reads. Returns false
	 * when no row matched or the BLOB was null or failed to decompress.
	 */
	public boolean saveReportSectionXml(String _pk1, String _pk2, String _pk3) throws Exception {
		String sBlobQry = " SELECT REPORT_PROPERTIES_BLOB, LOCKCOUNT " + " FROM TBL_REPORT_SECTION "
				+ " WHERE  TID = ? AND REPORT_DEFINITION_ID = ? AND SECTION_NUMBER_NB = ? ";

		boolean success = false;
		try {

			int tid = this.getTid(_pk3);

			if (conn == null)
				openDbConnection();

			PreparedStatement psA = conn.prepareStatement(sBlobQry);

			int iCounter = 1;
			psA.setInt(iCounter++, tid);
			psA.setInt(iCounter++, Integer.parseInt(_pk1));
			psA.setInt(iCounter++, Integer.parseInt(_pk2));
			ResultSet rsA = psA.executeQuery();
			int iCount = 0;
			String xmlDecom = null;

			while (rsA.next()) {
				iCount++;
				// Report properties XML
				Blob blPropBlob = rsA.getBlob("REPORT_PROPERTIES_BLOB");
				String sLockcount = rsA.getString("LOCKCOUNT");
				if (blPropBlob != null) {
					try {
						xmlDecom = VRSUtility.blobDecompress(blPropBlob);
						// prepend lockcount to the xml data
						xmlDecom = sLockcount + "\n" + xmlDecom;
					} catch (Exception e) {
						xmlDecom = " ";
					}
				}
			}

			rsA.close();
			psA.close();

			// Write report properties xml to a file
			if (xmlDecom != null && (!xmlDecom.equals(" "))) {
				this.writeXmlToFile(xmlDecom, "tblReportSection_" + _pk1 + "_" + _pk2);
				success = true;
			}
		} catch (Exception e) {
			throw new Exception("[saveReportSectionXml] ERROR: " + e.toString());
		}
		return success;
	}

	/**
	 * Exports WIDGET_PROPERTIES_BLOB for widget _pk1 under TID _pk2 to tblWidget_<pk1>.xml, the
	 * file loadWidgetXml reads. Returns true only when a file was written.
	 */
	public boolean saveWidgetXml(String _pk1, String _pk2) throws Exception {
		String sBlobQry = "SELECT WIDGET_PROPERTIES_BLOB, LOCKCOUNT " + "FROM TBL_WIDGET "
				+ "WHERE TID = ? AND WIDGET_ID = ? ";

		boolean success = false;
		try {

			int tid = this.getTid(_pk2);

			if (conn == null)
				openDbConnection();

			PreparedStatement psA = conn.prepareStatement(sBlobQry);

			int iCounter = 1;
			psA.setInt(iCounter++, tid);
			psA.setInt(iCounter++, Integer.parseInt(_pk1));
			ResultSet rsA = psA.executeQuery();
			int iCount = 0;
			String xmlDecom = null;

			while (rsA.next()) {
				iCount++;
				// Widget properties XML
				Blob blPropBlob = rsA.getBlob("WIDGET_PROPERTIES_BLOB");
				String sLockcount = rsA.getString("LOCKCOUNT");
				if (blPropBlob != null) {
					try {
						xmlDecom = VRSUtility.blobDecompress(blPropBlob);
						// prepend lockcount to the xml data
						xmlDecom = sLockcount + "\n" + xmlDecom;
					} catch (Exception e) {
						xmlDecom = " ";
					}
				}
			}

			rsA.close();
			psA.close();

			// Write widget properties xml to a file
			if (xmlDecom != null && (!xmlDecom.equals(" "))) {
				this.writeXmlToFile(xmlDecom, "tblWidget_" + _pk1);
				success = true;
			}
		} catch (Exception e) {
			throw new Exception("[saveWidgetXml] ERROR: " + e.toString());
		}
		return success;
	}

	/**
	 * Exports VALUE_UN_BLOB for data instance _pk1 under TID _pk2 to
	 * tblDstInstanceValue_<pk1>.xml. Only rows with CURRENT_FG = 1 are read, and if several match,
	 * the last non-null BLOB wins.
	 */
	public boolean saveDstInstanceValueXml(String _pk1, String _pk2) throws Exception {
		// query to get xml data
		String sBlobQry = "SELECT VALUE_UN_BLOB, LOCKCOUNT " + "FROM TBL_DST_INSTANCE_VALUE "
				+ "WHERE TID = ? AND DATA_INSTANCE_ID = ? AND CURRENT_FG = 1";

		boolean success = false;
		try {

			int tid = this.getTid(_pk2);

			if (conn == null)
				openDbConnection();

			PreparedStatement psA = conn.prepareStatement(sBlobQry);

			int iCounter = 1;
			psA.setInt(iCounter++, tid);
			psA.setInt(iCounter++, Integer.parseInt(_pk1));
			ResultSet rsA = psA.executeQuery();
			int iCount = 0;
			String xmlDecom = null;

			while (rsA.next()) {
				iCount++;
				// DST instance value XML
				Blob blPropBlob = rsA.getBlob("VALUE_UN_BLOB");
				String sLockcount = rsA.getString("LOCKCOUNT");
				if (blPropBlob != null) {
					try {
						xmlDecom = VRSUtility.blobDecompress(blPropBlob);
						// prepend lockcount to the xml data
						xmlDecom = sLockcount + "\n" + xmlDecom;
					} catch (Exception e) {
						xmlDecom = " ";
					}
				}
			}

			rsA.close();
			psA.close();

			// Write DST instance value xml to a file
			if (xmlDecom != null && (!xmlDecom.equals(" "))) {
				this.writeXmlToFile(xmlDecom, "tblDstInstanceValue_" + _pk1);
				success = true;
			}
		} catch (Exception e) {
			throw new Exception("[saveDstInstanceValueXml] ERROR: " + e.toString());
		}
		return success;
	}

	/**
	 * Imports the four files written for report instance _pk1 under TID _pk3, using _pk2 both in
	 * the file names and as REVISION_NB. All four files must exist and each must carry the row's
	 * current LOCKCOUNT. The columns are then written through the database-specific LOB writer,
	 * LOCKCOUNT is incremented and the work is committed.
	 */
	public void loadRgReportXml(String _pk1, String _pk2, String _pk3) throws Exception {
		String sLCQry = " SELECT LOCKCOUNT FROM TBL_RG_REPORT_XML "
				+ " WHERE  TID = ? AND REPORT_INSTANCE_ID = ? AND REVISION_NB = ? ";

		String updTableSql = " UPDATE TBL_RG_REPORT_XML SET LOCKCOUNT = LOCKCOUNT + 1 "
				+ " WHERE  TID = ? AND REPORT_INSTANCE_ID = ? AND REVISION_NB = ? ";

		try {
			int tid = this.getTid(_pk3);

			String sPropXml = null;
			String sDataXml = null;
			String sPropTransXml = null;
			String sDataTransXml = null;

			// LOCKCOUNT values read from XML file
			String sLc1 = "-1";
			String sLc2 = "-1";
			String sLc3 = "-1";
			String sLc4 = "-1";

			int iPos1, iPos2, iPos3, iPos4;
			// load Report properties XML info from file
			String sTextData1 = this.readXmlFromFile("tblRgReportProp_" + _pk1 + "_" + _pk2);
			if (sTextData1 != null) {
				// Splits at the first ~~: the text before it is the LOCKCOUNT and the text after
				// it is the XML, e.g. 7~~<r/> gives sLc1 7 and sPropXml <r/>.
				iPos1 = sTextData1.indexOf("~~");

				sLc1 = sTextData1.substring(0, iPos1);
				sPropXml = sTextData1.substring(iPos1 + 2);
			}

			// load Report data XML info from file
			String sTextData2 = this.readXmlFromFile("tblRgReportData_" + _pk1 + "_" + _pk2);
			if (sTextData2 != null) {
				iPos2 = sTextData2.indexOf("~~");

				sLc2 = sTextData2.substring(0, iPos2);
				sDataXml = sTextData2.substring(iPos2 + 2);
			}

			// load Report properties transient XML info from file
			String sTextData3 = this.readXmlFromFile("tblRgReportPropTrans_" + _pk1 + "_" + _pk2);
			if (sTextData3 != null) {
				iPos3 = sTextData3.indexOf("~~");
				sLc3 = sTextData3.substring(0, iPos3);
				sPropTransXml = sTextData3.substring(iPos3 + 2);
			}

			// load Report data transient XML info from file
			String sTextData4 = this.readXmlFromFile("tblRgReportDataTrans_" + _pk1 + "_" + _pk2);
			if (sTextData4 != null) {
				iPos4 = sTextData4.indexOf("~~");
				sLc4 = sTextData4.substring(0, iPos4);
				sDataTransXml = sTextData4.substring(iPos4 + 2);
			}

			// The connection opens only after all four files have been read, so a missing file
			// fails before any database access.
			if (conn == null)
				openDbConnection();

			// if any one of the XML files read from source system indicates lockcount is
			// not
			// equal to lockcount of a record in target system, this means that someone
			// has simultaneously updated the record in the target system.
			// Thus the update will be rolled back.
			boolean bOk = false;
			PreparedStatement psA = conn.prepareStatement(sLCQry);
			int iCounter = 1;
			psA.setInt(iCounter++, tid);
			psA.setInt(iCounter++, Integer.parseInt(_pk1));
			psA.setInt(iCounter++, Integer.parseInt(_pk2));
			ResultSet rsA = psA.executeQuery();
			// With zero matching rows, both the check and the LOB write are skipped, while the
			// increment and commit below still run and update no rows.
			while (rsA.next()) {				
				int iLockcount = rsA.getInt("LOCKCOUNT");
				
				// Reset to true for each row and cleared if any loaded part's file LOCKCOUNT
				// differs from the database, e.g. database 8 against a file holding 7.
				bOk = true;
				
				if (sPropXml != null) {
					// Integer.parseInt throws if a file's first line is not a number, which also
					// aborts the load.
					if (iLockcount != Integer.parseInt(sLc1))
						bOk = false;
				}

				if (sDataXml != null) {
					if (iLockcount != Integer.parseInt(sLc2))
						bOk = false;
				}

				if (sPropTransXml != null) {
					if (iLockcount != Integer.parseInt(sLc3))
						bOk = false;
				}

				if (sDataTransXml != null) {
					if (iLockcount != Integer.parseInt(sLc4))
						bOk = false;
				}

				// Throwing here skips the LOB writes, the LOCKCOUNT increment and the commit.
				if (!bOk) {
					rsA.close();
					psA.close();
					throw new Exception(
							"Another transaction at work on this record. Newer XML file needed. Update rolled back.");
				} else {
					
					// The column and value arrays are parallel: each value goes into the column at
					// the same index.
					String[] columns = { "REPORT_PROPERTIES_BLOB", "REPORT_DATA_BLOB", "REPORT_PROPERTIES_TRANS_BLOB",
							"REPORT_DATA_TRANS_BLOB" };
					String[] values = { sPropXml, sDataXml, sPropTransXml, sDataTransXml };
					// These fill the where text's two placeholders in order; the TID goes in
					// separately as the writer's first argument.
					Integer[] whereValues = { new Integer(_pk1), new Integer(_pk2) };
					if (bSqlServerFlag) {
						VRSUtility.writeMSSQLLOBColumns(tid, true, conn, "TBL_RG_REPORT_XML", columns, values,
								"REPORT_INSTANCE_ID = ? and REVISION_NB = ?", whereValues);
					} else {
						VRSUtility.writeOracleLOBColumns(tid, true, conn, "TBL_RG_REPORT_XML", columns, values,
								"REPORT_INSTANCE_ID = ? and REVISION_NB = ?", whereValues);
					}
				}
			}

			rsA.close();
			psA.close();
			rsA = null;
			psA = null;

			// Incrementing LOCKCOUNT after the write makes every file exported before this load
			// stale, so it fails the check on a later load until it is exported again.
			PreparedStatement psB = conn.prepareStatement(updTableSql);
			iCounter = 1;
			psB.setInt(iCounter++, tid);
			psB.setInt(iCounter++, Integer.parseInt(_pk1));
			psB.setInt(iCounter++, Integer.parseInt(_pk2));

			int iRows = psB.executeUpdate();
			log.debug("executeUpdate returned " + iRows);

			psB.close();
			psB = null;

			// Commits the work done on this connection in this call, including the LOCKCOUNT
			// increment.
			conn.commit();

		} catch (Exception e) {
			// Every failure, including a LOCKCOUNT mismatch, reaches the caller as a plain
			// Exception with the method name in front of the original message.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException re) {
					log.error("[loadRgReportXml] rollback failed: " + re.toString());
				}
			}
			throw new Exception("[loadRgReportXml] ERROR: " + e.toString());
		}
	}

	/**
	 * Imports tblReportSection_<pk1>_<pk2>.xml into REPORT_PROPERTIES_BLOB for report definition
	 * _pk1 and section number _pk2 under TID _pk3. The write happens only if the file's LOCKCOUNT
	 * matches the row; then LOCKCOUNT is incremented and the work is committed.
	 */
	public void loadReportSectionXml(String _pk1, String _pk2, String _pk3) throws Exception {
		String sLCQry = " SELECT LOCKCOUNT FROM TBL_REPORT_SECTION  "
				+ " WHERE  TID = ? AND REPORT_DEFINITION_ID = ? AND SECTION_NUMBER_NB = ? ";

		String updTableSql = " UPDATE TBL_REPORT_SECTION SET LOCKCOUNT = LOCKCOUNT + 1 "
				+ " WHERE  TID = ? AND REPORT_DEFINITION_ID = ? AND SECTION_NUMBER_NB = ? ";

		try {
			int tid = this.getTid(_pk3);

			String sReportSectionXml = null;

			// load Report section XML info from file
			String sTextData = this.readXmlFromFile("tblReportSection_" + _pk1 + "_" + _pk2);
			// The text before the first ~~ is the LOCKCOUNT from the file's first line, and
			// everything after the two-character separator is the XML.
			int iPos = sTextData.indexOf("~~");
			String sLc = sTextData.substring(0, iPos);
			sReportSectionXml = sTextData.substring(iPos + 2);

			if (conn == null)
				openDbConnection();

			// if any one of the XML files read from source system indicates lockcount is
			// not
			// equal to lockcount of a record in target system, this means that someone
			// has simultaneously updated the record in the target system.
			// Thus the update will be rolled back.
			PreparedStatement psA = conn.prepareStatement(sLCQry);
			int iCounter = 1;
			psA.setInt(iCounter++, tid);
			psA.setInt(iCounter++, Integer.parseInt(_pk1));
			psA.setInt(iCounter++, Integer.parseInt(_pk2));
			ResultSet rsA = psA.executeQuery();
			while (rsA.next()) {				
				int iLockcount = rsA.getInt("LOCKCOUNT");
				// A differing LOCKCOUNT means the row changed after the export; throwing skips the
				// write, the increment and the commit.
				if (iLockcount != Integer.parseInt(sLc)) {
					rsA.close();
					psA.close();
					throw new Exception("Another transaction has updated this record. Newer XML file is needed.");
				} else {
					String[] columns = { "REPORT_PROPERTIES_BLOB" };
					String[] values = { sReportSectionXml };
					Integer[] whereValues = { new Integer(_pk1), new Integer(_pk2) };
					if (bSqlServerFlag) {
						VRSUtility.writeMSSQLLOBColumns(tid, true, conn, "TBL_REPORT_SECTION", columns, values,
								"REPORT_DEFINITION_ID = ? and SECTION_NUMBER_NB = ?", whereValues);
					} else {
						VRSUtility.writeOracleLOBColumns(tid, true, conn, "TBL_REPORT_SECTION", columns, values,
								"REPORT_DEFINITION_ID = ? and SECTION_NUMBER_NB = ?", whereValues);
					}
				}
			}
			rsA.close();
			psA.close();
			rsA = null;
			psA = null;

			// Bumps LOCKCOUNT so the file just loaded no longer matches and cannot be applied a
			// second time.
			PreparedStatement psB = conn.prepareStatement(updTableSql);
			iCounter = 1;
			psB.setInt(iCounter++, tid);
			psB.setInt(iCounter++, Integer.parseInt(_pk1));
			psB.setInt(iCounter++, Integer.parseInt(_pk2));

			int iRows = psB.executeUpdate();
			log.debug("executeUpdate returned " + iRows);

			psB.close();
			psB = null;

			conn.commit();

		} catch (Exception e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException re) {
					log.error("[loadReportSectionXml] rollback failed: " + re.toString());
				}
			}
			throw new Exception("[loadReportSectionXml] ERROR: " + e.toString());
		}
	}

	/**
	 * Imports tblReportData_<pk1>_<pk2>.xml into RESULTSET_VALUES_BLOB for report definition _pk1
	 * and component definition _pk2 under TID _pk3. It follows the same order as the other loads:
	 * read the file, check LOCKCOUNT, write the LOB, increment and commit.
	 */
	public void loadReportDataXml(String _pk1, String _pk2, String _pk3) throws Exception {
		String sLCQry = " SELECT LOCKCOUNT FROM TBL_REPORT_DATA  "
				+ " WHERE  TID = ? AND REPORT_DEFINITION_ID = ? AND COMP_DEFINITION_ID = ?  ";

		String updTableSql = " UPDATE TBL_REPORT_DATA SET LOCKCOUNT = LOCKCOUNT + 1 "
				+ " WHERE TID = ? AND REPORT_DEFINITION_ID = ? AND COMP_DEFINITION_ID = ? ";

		try {
			int tid = this.getTid(_pk3);
			String sReportDataXml = null;

			// load data from file
			String sTextData = this.readXmlFromFile("tblReportData_" + _pk1 + "_" + _pk2);
			int iPos = sTextData.indexOf("~~");
			String sLc = sTextData.substring(0, iPos);
			sReportDataXml = sTextData.substring(iPos + 2);

			if (conn == null)
				openDbConnection();

			PreparedStatement psA = conn.prepareStatement(sLCQry);
			int iCounter = 1;
			psA.setInt(iCounter++, tid);
			psA.setInt(iCounter++, Integer.parseInt(_pk1));
			psA.setInt(iCounter++, Integer.parseInt(_pk2));
			ResultSet rsA = psA.executeQuery();
			while (rsA.next()) {				
				int iLockcount = rsA.getInt("LOCKCOUNT");
				// The file's LOCKCOUNT must equal the database value; any other value, e.g. file 3
				// against database 4, aborts the load.
				if (iLockcount != Integer.parseInt(sLc)) {
					rsA.close();
					psA.close();
					throw new Exception("Another transaction has updated this record. Newer XML file is needed.");
				} else {
					String[] columns = { "RESULTSET_VALUES_BLOB" };
					String[] values = { sReportDataXml };
					Integer[] whereValues = { new Integer(_pk1), new Integer(_pk2) };
					if (bSqlServerFlag) {
						VRSUtility.writeMSSQLLOBColumns(tid, true, conn, "TBL_REPORT_DATA", columns, values,
								"REPORT_DEFINITION_ID = ? and COMP_DEFINITION_ID = ?", whereValues);
					} else {
						VRSUtility.writeOracleLOBColumns(tid, true, conn, "TBL_REPORT_DATA", columns, values,
								"REPORT_DEFINITION_ID = ? and COMP_DEFINITION_ID = ?", whereValues);
					}
				}
			}
			rsA.close();
			psA.close();
			rsA = null;
			psA = null;

			PreparedStatement psB = conn.prepareStatement(updTableSql);
			iCounter = 1;
			psB.setInt(iCounter++, tid);
			psB.setInt(iCounter++, Integer.parseInt(_pk1));
			psB.setInt(iCounter++, Integer.parseInt(_pk2));

			int iRows = psB.executeUpdate();
			log.debug("executeUpdate returned " + iRows);

			psB.close();
			psB = null;

			conn.commit();

		} catch (Exception e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException re) {
					log.error("[loadReportDataXml] rollback failed: " + re.toString());
				}
			}
			throw new Exception("[loadReportDataXml] ERROR: " + e.toString());
		}
	}

	/**
	 * Imports tblWidget_<pk1>.xml into WIDGET_PROPERTIES_BLOB for widget _pk1 under TID _pk2 after
	 * the LOCKCOUNT check, then increments and commits. On failure the stack trace is printed
	 * before the exception is rethrown.
	 */
	public void loadWidgetXml(String _pk1, String _pk2) throws Exception {
		String sLCQry = "SELECT LOCKCOUNT FROM TBL_WIDGET WHERE TID = ? AND WIDGET_ID = ? ";

		String updTableSql = " UPDATE TBL_WIDGET SET LOCKCOUNT = LOCKCOUNT + 1 WHERE TID = ? AND WIDGET_ID = ? ";

		try {
			int tid = this.getTid(_pk2);
			String sWidgetXml = null;

			// load Widget XML info from file
			String sTextData = this.readXmlFromFile("tblWidget_" + _pk1);
			int iPos = sTextData.indexOf("~~");
			String sLc = sTextData.substring(0, iPos);
			sWidgetXml = sTextData.substring(iPos + 2);

			if (conn == null)
				openDbConnection();

			// if any one of the XML files read from source system indicates lockcount is
			// not
			// equal to lockcount of a record in target system, this means that someone
			// has simultaneously updated the record in the target system.
			// Thus the update will be rolled back.
			int iCounter = 1;
			PreparedStatement psA = conn.prepareStatement(sLCQry);
			psA.setInt(iCounter++, tid);
			psA.setInt(iCounter++, Integer.parseInt(_pk1));
			ResultSet rsA = psA.executeQuery();
			while (rsA.next()) {
				int iLockcount = rsA.getInt("LOCKCOUNT");
				if (iLockcount != Integer.parseInt(sLc)) {
					rsA.close();
					psA.close();
					throw new Exception("Another transaction has updated this record. Newer XML file is needed.");
				} else {

					String[] columns = { "WIDGET_PROPERTIES_BLOB" };
					String[] values = { sWidgetXml };
					// A single placeholder here matches the single WIDGET_ID in the where text.
					Integer[] whereValues = { new Integer(_pk1) };
					if (bSqlServerFlag) {
						VRSUtility.writeMSSQLLOBColumns(tid, true, conn, "TBL_WIDGET", columns, values,
								"WIDGET_ID = ?", whereValues);
					} else {
						VRSUtility.writeOracleLOBColumns(tid, true, conn, "TBL_WIDGET", columns, values,
								"WIDGET_ID = ?", whereValues);
					}
				}
			}
			rsA.close();
			psA.close();
			rsA = null;
			psA = null;

			iCounter = 1;
			PreparedStatement psB = conn.prepareStatement(updTableSql);
			psB.setInt(iCounter++, tid);
			psB.setInt(iCounter++, Integer.parseInt(_pk1));
			int iRows = psB.executeUpdate();
			log.debug("executeUpdate returned " + iRows);
			psB.close();
			psB = null;

			conn.commit();

		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException re) {
					log.error("[loadWidgetXml] rollback failed: " + re.toString());
				}
			}
			throw new Exception("[loadWidgetXml] ERROR: " + e.toString());
		}
	}

	/**
	 * Copies every row's VALUE_UN CLOB text into VALUE_UN_BLOB in compressed form. Both queries
	 * select the whole table with no TID filter; tid is passed only to the SQL Server writer.
	 * An error is printed, the work is rolled back and the error is rethrown.
	 */
	public void compressDstInstanceValues(int tid) throws Exception {
		String updDstInstValSql = " select " + "     VALUE_UN, " + "     VALUE_UN_BLOB " + " from tbl_DST_INSTANCE_VALUE "
				+ " for update ";
		String sAllDataInstSql = " select DATA_INSTANCE_ID, UPT_DT, VALUE_UN from TBL_DST_INSTANCE_VALUE ";
		try {
			if (conn == null)
				openDbConnection();
			int iCount = 0;
			// On SQL Server each row is written through writeMSSQLLOBColumns, keyed by its
			// DATA_INSTANCE_ID and UPT_DT, as the versions of one instance share the id.
			if (bSqlServerFlag) {
				PreparedStatement ps = conn.prepareStatement(sAllDataInstSql);
				ResultSet rs = ps.executeQuery();
				String sSnapshotXml = null;
				int iDataInstId = 0;
				while (rs.next()) {
					iCount++;
					iDataInstId = rs.getInt("DATA_INSTANCE_ID");
					Clob clob = rs.getClob("VALUE_UN");
					sSnapshotXml = VRMUtility.convertClobToString(clob);
					String[] columns = { "VALUE_UN_BLOB" };
					String[] values = { sSnapshotXml };
					Object[] whereValues = { new Integer(iDataInstId), rs.getTimestamp("UPT_DT") };
					VRSUtility.writeMSSQLLOBColumns(tid, true, conn, "TBL_DST_INSTANCE_VALUE", columns, values,
							"DATA_INSTANCE_ID = ? AND UPT_DT = ?", whereValues);
				}
				rs.close();
				ps.close();
			} else {
				// The FOR UPDATE query locks each row so the gzip output can be streamed straight
				// into its existing BLOB.
				PreparedStatement psA = conn.prepareStatement(updDstInstValSql);
				ResultSet rsA = psA.executeQuery();
				String sInstVal = null;
				while (rsA.next()) {
					iCount++;

					Blob blob = rsA.getBlob("VALUE_UN_BLOB");
					Clob clob = rsA.getClob("VALUE_UN");
					sInstVal = VRMUtility.convertClobToString(clob);
					// A null VALUE_UN_BLOB makes blob null and stops the run with an exception, so
					// every row needs a BLOB value first, which prepareDstInstValBlob provides.
					VRSUtility.gzipStringToStream(blob.setBinaryStream(0L), sInstVal);
				}
				rsA.close();
				psA.close();
			}
			// One commit covers every row processed, so a failure part way through leaves nothing
			// committed by this method.
			conn.commit();

			// Printed only after the commit succeeds; the count is the number of rows read.
			System.out.println("Number of DST Instance Values processed / committed: " + iCount);

		} catch (Exception e) {
			System.out.println("[compressDstInstanceValues] ERROR: " + e.toString());
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException re) {
					System.out.println("[compressDstInstanceValues] rollback failed: " + re.toString());
				}
			}
			throw new Exception("[compressDstInstanceValues] ERROR: " + e.toString());
		}
	}

	/**
	 * Sets VALUE_UN_BLOB to DAOConstants.BLOB_DUMMY_VALUE on every row where it is null, giving
	 * the Oracle branch of compressDstInstanceValues a BLOB to write into. Rows that already have
	 * a BLOB are left alone, so a rerun changes nothing once all are filled. Errors are printed,
	 * not thrown.
	 */
	public void prepareDstInstValBlob() {
		String updInstValSql = " update tbl_DST_INSTANCE_VALUE " + "     SET VALUE_UN_BLOB = ? "
				+ " where VALUE_UN_BLOB IS NULL ";

		try {
			if (conn == null)
				openDbConnection();

			PreparedStatement psA = conn.prepareStatement(updInstValSql);
			psA.setBytes(1, DAOConstants.BLOB_DUMMY_VALUE);

			int iRowCount = psA.executeUpdate();
			log.debug("executeUpdate returned " + iRowCount);

			psA.close();

			// Makes the filled BLOBs visible before compressDstInstanceValues selects the rows.
			conn.commit();

		} catch (Exception e) {
			System.out.println("[prepareDstInstValBlob] ERROR: " + e.toString());
		}
	}

}
