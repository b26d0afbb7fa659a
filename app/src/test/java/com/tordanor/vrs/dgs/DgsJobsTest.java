package com.tordanor.vrs.dgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.DSDefaultInstanceData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSStatusData;
import com.tordanor.vrs.dgs.biz.data.DSStatusListData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.InputRSTData;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;
import com.tordanor.vrs.dgs.biz.data.RSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.ViewConnectorListData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataListData;
import com.tordanor.vrs.dgs.biz.data.ViewPreviewDataList;
import com.tordanor.vrs.dgs.biz.db.FTPPopulateByExample;
import com.tordanor.vrs.dgs.biz.ejb.DST;
import com.tordanor.vrs.dgs.biz.ejb.DSTHome;
import com.tordanor.vrs.dgs.util.LoadManualData;
import com.tordanor.vrs.dgs.util.MaintainDataHelper;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.VRSObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.server.VRSServerTestCase;

import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.datamart.LocalServers;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheData;
import com.tordanor.vrs.dgs.util.ExcelCacheManager;
import com.tordanor.vrs3.core.ejb3.dto.EntityDTO;
import com.tordanor.vrs3.dgs.ejb3.service.DstService;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data-gathering jobs through DgsBD, the way the program's callers reach them: a JDBC
 * connector to a database on this machine, a record set over it, a data set template over the
 * record set, the DGS engine building its output, and manual data of an internal template.
 */
public class DgsJobsTest extends VRSServerTestCase {

	static final int TID = 1;
	static final int ADMIN = 1;
	static final int ADMIN_ROLE = 1;
	static final int COMPANY = 9001;
	static final String EXT_URL = "jdbc:h2:mem:dgsext;DB_CLOSE_DELAY=-1";

	@BeforeClass
	public static void externalDatabase() throws Exception {
		try (Connection conn = DriverManager.getConnection(EXT_URL, "sa", "ext");
				Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS SALES (REGION VARCHAR(20), AMOUNT INTEGER)");
			st.execute("DELETE FROM SALES");
			st.execute("INSERT INTO SALES VALUES ('North', 10), ('South', 20), ('West', 30)");
		}
		// a primary entity, Company, with its key field and two rows (entity rows are the core
		// area's data; they are seeded here as this area's input)
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", "");
				Statement st = conn.createStatement()) {
			if (count("SELECT COUNT(*) FROM TBL_ENTITY WHERE ENTITY_ID = " + COMPANY) == 0) {
				st.execute("INSERT INTO TBL_ENTITY (ENTITY_ID, TID, ENTITY_NM, ENTITY_CODE_CD, PRIMARY_ENTITY_FG, "
						+ "ALLOW_ROW_LEVEL_SECURITY_FG, VALUES_TO_BE_TYPED_IN_FG, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
						+ "VALUES (" + COMPANY + ", 1, 'Company', 'COMPANY', 1, 0, 0, 1, CURRENT_TIMESTAMP, 0)");
				st.execute("INSERT INTO TBL_ENTITY_FIELD (ENTITY_FIELD_ID, TID, ENTITY_ID, FIELD_NM, DATA_TYPE_CD, IS_KEY_FG, "
						+ "IS_DESCRIPTION_FG, MANDATORY_FG, MULTIPLE_FG, HIDE_FG, SEQUENCE_NB, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
						+ "VALUES (" + COMPANY + ", 1, " + COMPANY + ", 'Code', 'string', 1, 0, 1, 0, 0, 1, 1, CURRENT_TIMESTAMP, 0)");
				String[] keys = {"ACME", "BETA"};
				for (int row = 1; row <= keys.length; row++) {
					st.execute("INSERT INTO TBL_ENTITY_ROW (ENTITY_ID, ENTITY_ROW_ID, TID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
							+ "VALUES (" + COMPANY + ", " + row + ", 1, 1, CURRENT_TIMESTAMP, 0)");
					st.execute("INSERT INTO TBL_ENTITY_KEY_VALUES (ENTITY_ID, KEY_VALUE_TX, TID, ENTITY_ROW_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
							+ "VALUES (" + COMPANY + ", '" + keys[row - 1] + "', 1, " + row + ", 1, CURRENT_TIMESTAMP, 0)");
					st.execute("INSERT INTO TBL_ENTITY_FIELD_VALUE (ENTITY_FIELD_ID, ENTITY_ID, ENTITY_ROW_ID, TID, VALUE_UN, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
							+ "VALUES (" + COMPANY + ", " + COMPANY + ", " + row + ", 1, '" + keys[row - 1] + "', 1, CURRENT_TIMESTAMP, 0)");
				}
			}
		}
	}

	@Test
	public void connectorIsCreatedListedAndTested() throws Exception {
		ViewConnectorListData created = createJdbcConnector("CONJOB");
		ConnectorKeyInfoData stored = created.getConnectorKeyInfoData();
		assertTrue(stored.getConnectorId() > 0);
		assertEquals("ext", DgsBD.getConnectorDetails(TID, "" + stored.getConnectorId()).getConnectorKeyInfoData().getPassword());
		assertTrue(codes(DgsBD.viewConnectorList(TID, "" + ADMIN)).contains("CONJOB"));
		assertEquals("Connection successful.", DgsBD.testConnection(TID, stored));

		stored.setPassword("wrong");
		try {
			DgsBD.testConnection(TID, stored);
			fail("a wrong password reached the database");
		} catch (VermilionNonFatalException e) {
			assertEquals(310, e.getErrorCode());
		}
	}

	@Test
	public void recordSetIsPopulatedByExampleAndStored() throws Exception {
		int connectorId = createJdbcConnector("CONRST").getConnectorKeyInfoData().getConnectorId();
		RSTDefnListData rst = createSalesRST("RSTJOB", connectorId);
		assertTrue(rst.getrstInfoData().getRSTId() > 0);
		assertEquals("RSTJOB", rst.getrstInfoData().getCode());
		assertEquals(2, rst.getdefineFieldsLD().getSize());
		assertTrue(codes(DgsBD.viewRST(TID, "" + ADMIN)).contains("RSTJOB"));
	}

	@Test
	public void dataSetTemplateIsCreatedListedAndFound() throws Exception {
		int connectorId = createJdbcConnector("CONDST").getConnectorKeyInfoData().getConnectorId();
		int rstId = createSalesRST("RSTDST", connectorId).getrstInfoData().getRSTId();
		DSTDefnListData dst = createExternalDST("DSTJOB", rstId);
		assertTrue(dst.getDSTId() > 0);
		assertEquals(1, dst.getInputRSTLD().getSize());
		assertEquals(dst.getDSTId(), DgsBD.getDSTIDForCode(TID, "DSTJOB").getCompId());
		boolean listed = false;
		for (ViewDSTData data : DgsBD.viewDST(TID, "" + ADMIN).getAllRows()) {
			listed |= "DSTJOB".equals(data.getCompCode());
		}
		assertTrue(listed);
	}

	@Test
	public void outputDataSetComesFromTheExternalDatabase() throws Exception {
		int connectorId = createJdbcConnector("CONOUT").getConnectorKeyInfoData().getConnectorId();
		int rstId = createSalesRST("RSTOUT", connectorId).getrstInfoData().getRSTId();
		DSTDefnListData dst = createExternalDST("DSTOUT", rstId);

		DSInstanceListData output = DgsBD.getOutputDS(TID, input(dst));
		assertEquals(3, output.getDSRows().size());
		assertTrue(output.getXML(), output.getXML().contains("South"));
	}

	@Test
	public void outputDataSetKeepsAValueHoldingTheCdataEnd() throws Exception {
		int connectorId = createJdbcConnector("CONCDA").getConnectorKeyInfoData().getConnectorId();
		int rstId = createRST("RSTCDA", connectorId, "SELECT REGION || ']]>' AS REGION, AMOUNT FROM SALES ORDER BY REGION").getrstInfoData().getRSTId();
		DSInstanceListData output = DgsBD.getOutputDS(TID, input(createExternalDST("DSTCDA", rstId)));
		org.w3c.dom.Document xml = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new org.xml.sax.InputSource(new java.io.StringReader(output.getXML())));
		assertTrue(output.getXML(), xml.getDocumentElement().getTextContent().contains("South]]>"));
	}

	@Test
	public void dataSetTemplateIsModifiedAndDeleted() throws Exception {
		int connectorId = createJdbcConnector("CONMOD").getConnectorKeyInfoData().getConnectorId();
		int rstId = createSalesRST("RSTMOD", connectorId).getrstInfoData().getRSTId();
		DSTDefnListData dst = createExternalDST("DSTMOD", rstId);

		dst.setDSTName("Renamed");
		DSTDefnListData modified = DgsBD.modifyDST(TID, dst);
		assertEquals("Renamed", modified.getDSTName());
		assertEquals(dst.getLockCount() + 1, modified.getLockCount());
		assertEquals(1, modified.getInputRSTLD().getSize());
		try {
			DgsBD.modifyDST(TID, dst);
			fail("a stale lock count was stored");
		} catch (VermilionNonFatalException e) {
			assertEquals(9, e.getErrorCode());
		}

		ViewCompListData selected = new ViewCompListData();
		selected.add(new ViewCompData(dst.getDSTId()));
		selected.setUserId(ADMIN);
		for (ViewDSTData data : DgsBD.delDST(TID, selected).getAllRows()) {
			assertTrue(!"DSTMOD".equals(data.getCompCode()));
		}
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_DST WHERE DST_ID = " + dst.getDSTId()));
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_INPUT_RST WHERE DST_ID = " + dst.getDSTId()));
	}

	@Test
	public void manualDataIsSavedIntoAnInternalTemplate() throws Exception {
		int connectorId = createJdbcConnector("CONMAN").getConnectorKeyInfoData().getConnectorId();
		int rstId = createSalesRST("RSTMAN", connectorId).getrstInfoData().getRSTId();
		DSInstanceListData source = DgsBD.getOutputDS(TID, input(createExternalDST("DSTMANSRC", rstId)));
		DSTDefnListData internal = createInternalDST("DSTMAN", rstId);

		DSInstanceListData target = DgsBD.getOutputDS(TID, input(internal));
		assertTrue(target.getDSInstanceID() > 0);
		assertEquals(0, target.getDSRows().size());
		target.setXML(new MaintainDataHelper(TID).updateOrderingAndChangeDSTTypeToInternal(source.getXML()));
		target.setUserId(ADMIN);
		target.setDataEdit(true);
		DgsBD.saveInstance(TID, target);

		DSInstanceListData saved = DgsBD.getOutputDS(TID, input(internal));
		assertEquals(3, saved.getDSRows().size());
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_DST_INSTANCE_VALUE WHERE CURRENT_FG = 1 AND DATA_INSTANCE_ID = " + target.getDSInstanceID()));
		assertTrue(DgsBD.getDSTInstanceDataForRTExport(TID, internal.getDSTId(), true).get(0).getValueXML().contains("South"));

		// the same data as the template's default instance
		DSInstanceListData defaults = new DSInstanceListData();
		defaults.setDSTID(internal.getDSTId());
		defaults.setXML(target.getXML());
		defaults.setUserId(ADMIN);
		DgsBD.saveDefaultInstance(TID, defaults);
		DSDefaultInstanceData query = new DSDefaultInstanceData();
		query.setDataSetID(internal.getDSTId());
		assertTrue(DgsBD.getDefaultInstance(TID, query).getValueXML().contains("South"));
		DgsBD.deleteDefaultInstance(TID, defaults);
		query.setCheckDefaultInstanceExists(true);
		assertTrue(!DgsBD.getDefaultInstance(TID, query).getCheckDefaultInstanceExists());

		// the entities a template is viewed by
		ViewDSTData viewed = new ViewDSTData();
		viewed.setCompId(createDST("DSTVIEW", 3, rstId, true).getDSTId());
		viewed.setUserId(ADMIN);
		ViewDataListData viewInfo = DgsBD.getViewDataInfo(TID, viewed);
		assertEquals(COMPANY, viewInfo.getEntittyID("Company"));
	}

	@Test
	public void loadManualDataCopiesTheSourceInstances() throws Exception {
		int connectorId = createJdbcConnector("CONLMD").getConnectorKeyInfoData().getConnectorId();
		int rstId = createSalesRST("RSTLMD", connectorId).getrstInfoData().getRSTId();
		DSTDefnListData source = createDST("DSTLMDSRC", 2, rstId, true);
		DSTDefnListData target = createDST("DSTLMDTGT", 3, rstId, true);
		// one instance of the source, for company ACME
		assertEquals(3, DgsBD.getOutputDS(TID, companyInput(source, 1, "ACME")).getDSRows().size());

		LoadManualData.main(new String[] {"MASTER", "DSTLMDSRC", "DSTLMDTGT"});

		assertEquals(2, DgsBD.getInstanceList(TID, target.getDSTId()).size());
		DSInstanceListData copied = DgsBD.getOutputDS(TID, companyInput(target, 1, "ACME"));
		assertEquals(3, copied.getDSRows().size());
		assertTrue(copied.getXML(), copied.getXML().contains("South"));
		assertEquals(0, DgsBD.getOutputDS(TID, companyInput(target, 2, "BETA")).getDSRows().size());
	}

	@Test
	public void statusIsAddedToAnInstance() throws Exception {
		int connectorId = createJdbcConnector("CONSTA").getConnectorKeyInfoData().getConnectorId();
		int rstId = createSalesRST("RSTSTA", connectorId).getrstInfoData().getRSTId();
		DSInstanceListData instance = DgsBD.getOutputDS(TID, input(createInternalDST("DSTSTA", rstId)));

		Thread.sleep(1100); // statuses are ordered by their log time, kept to the second
		DSStatusData status = new DSStatusData();
		status.setDSInstanceID(instance.getDSInstanceID());
		status.setStatus("A");
		status.setNotes("checked");
		status.setUserId(ADMIN);
		DSStatusListData statuses = DgsBD.createStatus(TID, status);
		assertEquals("A", statuses.getLatestStatus());
		assertEquals("checked", DgsBD.getStatusList(TID, "" + instance.getDSInstanceID()).getLatestNotes());
	}

	/** A processing class as a tenancy writes one: it marks its output with a warning and leaves the notes blank. */
	public static class WarningProcessor implements com.tordanor.vrs.dgs.api.ExternalProcessor {
		public String getName() {
			return "Warning";
		}

		public void processData(com.tordanor.vrs.dgs.api.RecordSetList inputs, com.tordanor.vrs.dgs.api.ParameterList parameters,
				com.tordanor.vrs.dgs.api.RecordSet output) throws VermilionNonFatalException {
			output.setOutputStatus(2);
		}
	}

	@Test
	public void processedOutputWithAWarningGetsLabelledStatusNotes() throws Exception {
		int connectorId = createJdbcConnector("CONWRN").getConnectorKeyInfoData().getConnectorId();
		int rstId = createSalesRST("RSTWRN", connectorId).getrstInfoData().getRSTId();
		DSTDefnListData dst = new DSTDefnListData();
		dst.setDSTName("Data set DSTWRN");
		dst.setDSTCode("DSTWRN");
		dst.setDataSourceType(2);
		dst.setOutputRSTId(rstId);
		dst.setJavaProcessingClass(WarningProcessor.class.getName());
		dst.setLanguage("EN-GB");
		dst.setUserId(ADMIN);
		InputRSTData input = new InputRSTData();
		input.setInoutSourceID(rstId);
		input.setInputSourceType(1);
		input.setUserId(ADMIN);
		InputRSTListData inputs = new InputRSTListData();
		inputs.addInputRST(input);
		dst.setInputRSTLD(inputs);
		dst.setRoleLD(adminRole());
		dst = DgsBD.createDST(TID, dst);
		new File("files/" + com.tordanor.vrs.common.util.TenantConfigUtility.getTenancySpecificDirectoryPrefix(TID) + "/userlib").mkdirs();

		// reason codes on in the tenancy's VRSLocal.properties
		java.util.Map<String, String> local = com.tordanor.vrs.common.util.FilePropertyManager.getResource(TID, "/config/VRSLocal.properties");
		String reasonCodes = local.put("WF_REASON_CODES", "Y");
		try {
			DSInstanceListData output = DgsBD.getOutputDS(TID, input(dst));
			// the status the run wrote last (log times are kept to the second, so by its id)
			try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", ""); Statement st = conn.createStatement();
					ResultSet rs = st.executeQuery("SELECT DATA_INSTANCE_STATUS, NOTE_TX FROM TBL_DST_INSTANCE_STATUS WHERE DATA_INSTANCE_ID = "
							+ output.getDSInstanceID() + " ORDER BY DATA_INSTANCE_STATUS_ID DESC")) {
				assertTrue(rs.next());
				assertEquals("P", rs.getString(1));
				assertEquals("Output status: Warning", rs.getString(2));
			}
		} finally {
			local.put("WF_REASON_CODES", reasonCodes);
		}
	}

	@Test
	public void snapshotIsKeptRefreshedAndRemoved() throws Exception {
		try (Connection conn = DriverManager.getConnection(EXT_URL, "sa", "ext"); Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE SNAPSALES (REGION VARCHAR(20), AMOUNT INTEGER)");
			st.execute("INSERT INTO SNAPSALES VALUES ('North', 1), ('South', 2)");
		}
		int connectorId = createJdbcConnector("CONSNP").getConnectorKeyInfoData().getConnectorId();
		RSTDefnListData rst = createRST("RSTSNP", connectorId, "SELECT REGION, AMOUNT FROM SNAPSALES ORDER BY REGION");
		DSTDefnListData dst = createDST("DSTSNP", 2, rst.getrstInfoData().getRSTId(), false, 1);

		assertEquals(2, DgsBD.getOutputDS(TID, input(dst)).getDSRows().size());
		try (Connection conn = DriverManager.getConnection(EXT_URL, "sa", "ext"); Statement st = conn.createStatement()) {
			st.execute("INSERT INTO SNAPSALES VALUES ('West', 3)");
		}
		DSInstanceListData snapshot = DgsBD.getOutputDS(TID, input(dst));
		assertEquals("the snapshot is served", 2, snapshot.getDSRows().size());

		DSInstanceListData refreshed = DgsBD.refreshSnapshot(TID, snapshot);
		assertEquals(3, refreshed.getDSRows().size());
		assertEquals(3, DgsBD.getOutputDS(TID, input(dst)).getDSRows().size());
		assertEquals("the old snapshot is history", 1, count("SELECT COUNT(*) FROM TBL_DST_INSTANCE_VALUE WHERE CURRENT_FG = 0 AND DATA_INSTANCE_ID = " + snapshot.getDSInstanceID()));
		assertTrue(DgsBD.getHistoryList(TID, refreshed).getSize() >= 2);

		DSInstanceListData removed = DgsBD.removeSnapshot(TID, refreshed);
		assertEquals(3, removed.getDSRows().size());
		assertEquals(0, count("SELECT SNAPSHOT_FG FROM TBL_DST_INSTANCE WHERE DATA_INSTANCE_ID = " + snapshot.getDSInstanceID()));
	}

	@Test
	public void spreadsheetIsParsedOnceAndServedFromTheCache() throws Exception {
		File workbook = File.createTempFile("dgs-cache", ".xlsx");
		try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
				java.io.FileOutputStream out = new java.io.FileOutputStream(workbook)) {
			org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet("Sales");
			sheet.createRow(0).createCell(0).setCellValue("North");
			sheet.getRow(0).createCell(1).setCellValue(10);
			sheet.createRow(1).createCell(0).setCellValue("South");
			sheet.getRow(1).createCell(1).setCellValue(20);
			wb.write(out);
		}
		ExcelCacheData range = ExcelCacheManager.getRange(TID, workbook.getPath(), "Sales!A1:B2", ADMIN);
		assertEquals("South", String.valueOf(range.getCellValue("Sales", 2, 1).getCellValue()));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_XL_CACHE_FILE WHERE FILE_PATH = '" + workbook.getPath() + "'"));

		assertTrue(workbook.setLastModified(workbook.lastModified() + 60000));
		ExcelCacheManager.getRange(TID, workbook.getPath(), "Sales!A1:B2", ADMIN);
		assertEquals("a changed file replaces its entry", 1, count("SELECT COUNT(*) FROM TBL_XL_CACHE_FILE WHERE FILE_PATH = '" + workbook.getPath() + "'"));

		assertTrue(workbook.delete());
		try {
			ExcelCacheManager.getRange(TID, workbook.getPath(), "Sales!A1:B2", ADMIN);
			fail("a missing file was served");
		} catch (VermilionNonFatalException e) {
			assertEquals(15103, e.getErrorCode());
		}
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_XL_CACHE_FILE WHERE FILE_PATH = '" + workbook.getPath() + "'"));
	}

	@Test
	public void dstServiceGivesTheEntitiesOfADataSetTemplate() throws Exception {
		int connectorId = createJdbcConnector("CONSVC").getConnectorKeyInfoData().getConnectorId();
		int rstId = createSalesRST("RSTSVC", connectorId).getrstInfoData().getRSTId();
		DSTDefnListData dst = createDST("DSTSVC", 3, rstId, true);

		DstService service = (DstService) ServiceLocator.getInstance().getResource("DstBean/local");
		List<EntityDTO> entities = service.getEntities(TID, (long) dst.getDSTId());
		assertEquals(1, entities.size());
		assertEquals("COMPANY", entities.get(0).getEntityCodeCd());
		assertEquals(1, service.getDstIdAndEntitiesByDstIds(TID, java.util.Arrays.asList((long) dst.getDSTId())).get((long) dst.getDSTId()).size());
	}

	@Test
	public void fileAndFtpConnectorsAreTested() throws Exception {
		File home = java.nio.file.Files.createTempDirectory("ftp-connector").toFile();
		File csv = new File(home, "sales.csv");
		java.nio.file.Files.write(csv.toPath(), "REGION,AMOUNT\nNorth,10\n".getBytes("UTF-8"));

		ConnectorKeyInfoData file = new ConnectorKeyInfoData();
		file.setConnectorName("File");
		file.setDataSource("csv");
		file.setResourceLocation(csv.getPath());
		file.setLoginId("");
		file.setPassword("");
		assertEquals("Connection successful.", DgsBD.testConnection(TID, file));

		// '@', ':', '/' and a space in the login and password go into the connector's FTP URL
		FtpServer ftp = LocalServers.startFtp(21, "dgs@corp", "p@ss:w/rd 1", home);
		try {
			ConnectorKeyInfoData remote = new ConnectorKeyInfoData();
			remote.setConnectorName("FTP");
			remote.setDataSource("csv");
			remote.setResourceLocation("ftp://localhost/sales.csv");
			remote.setLoginId("dgs@corp");
			remote.setPassword("p@ss:w/rd 1");
			assertEquals("Connection successful.", DgsBD.testConnection(TID, remote));
			remote.setPassword("wrong");
			try {
				DgsBD.testConnection(TID, remote);
				fail("a wrong FTP password was accepted");
			} catch (VermilionNonFatalException e) {
				assertEquals(70013, e.getErrorCode());
			}
		} finally {
			ftp.stop();
		}
	}

	@Test
	public void ftpFileInAFolderIsKeptUnderItsOwnName() throws Exception {
		File home = java.nio.file.Files.createTempDirectory("ftp-example").toFile();
		File folder = new File(home, "in/monthly");
		assertTrue(folder.mkdirs());
		java.nio.file.Files.write(new File(folder, "regions.csv").toPath(), "REGION,AMOUNT\nNorth,10\n".getBytes("UTF-8"));
		FtpServer ftp = LocalServers.startFtp(21, "dgs", "secret", home);
		File local = new File("regions.csv");
		try {
			FTPPopulateByExample example = new FTPPopulateByExample();
			example.setURL("ftp://dgs:secret@localhost/in/monthly/regions.csv");
			assertEquals("/in/monthly/regions.csv", example.getData(null));
			// the local copy is named after the FTP file, in the working folder
			assertEquals("REGION,AMOUNT\nNorth,10\n", new String(java.nio.file.Files.readAllBytes(local.toPath()), "UTF-8"));
		} finally {
			ftp.stop();
			local.delete();
		}
	}

	@Test
	public void releaseTagExportListsTheTaggedSourcesOnly() throws Exception {
		ViewConnectorListData connector = createJdbcConnector("CONTAG");
		connector.getConnectorKeyInfoData().setRelTag("REL-7");
		int connectorId = DgsBD.modifyConnector(TID, connector).getConnectorKeyInfoData().getConnectorId();
		RSTDefnListData rst = createSalesRST("RSTTAG", connectorId);
		rst.getrstInfoData().setReltag("REL-7");
		rst.setdefineFieldsLD(null);
		DgsBD.modifyRST(TID, rst);
		DSTDefnListData dst = createDST("DSTTAG", 3, rst.getrstInfoData().getRSTId(), false);
		dst.setRelTag("REL-7");
		DgsBD.modifyDST(TID, dst);
		createDST("DSTNOTAG", 3, rst.getrstInfoData().getRSTId(), false);

		ExportOptions options = new ExportOptions();
		options.setTid(TID);
		options.setProperty("TAGS", "REL-7");
		assertEquals(Arrays.asList("CONTAG"), objectCodes(DgsBD.getTaggedConnectors(options)));
		assertEquals(Arrays.asList("RSTTAG"), objectCodes(DgsBD.getTaggedRecordSets(options)));
		assertEquals(Arrays.asList("DSTTAG"), objectCodes(DgsBD.getTaggedDataSources(options)));
	}

	@Test
	public void previewsAreListedSetAndRemoved() throws Exception {
		int connectorId = createJdbcConnector("CONPRV").getConnectorKeyInfoData().getConnectorId();
		int rstId = createSalesRST("RSTPRV", connectorId).getrstInfoData().getRSTId();
		DSTDefnListData dst = createDST("DSTPRV", 3, rstId, true);
		// the report definition side's rows (seeded as this job's input): a report over Company, a
		// report over another entity, a Raw component, grids over Company and over another entity,
		// and a pending task on preview instance 501
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", ""); Statement st = conn.createStatement()) {
			st.execute("INSERT INTO TBL_REPORT_DEFINITION (REPORT_DEFINITION_ID, TID, REPORT_NAME_NM) VALUES (9801, 1, 'Company report'), (9802, 1, 'Other report')");
			st.execute("INSERT INTO TBL_REPORT_ENTITY (REPORT_DEFINITION_ID, TID, ENTITY_ID) VALUES (9801, 1, " + COMPANY + "), (9802, 1, 9999)");
			st.execute("INSERT INTO TBL_REPORT_PERMISSIONS (REPORT_DEFINITION_ID, TID, ROLE_ID, REPORT_PERMISSIONS_FG) VALUES (9801, 1, 1, 2), (9802, 1, 1, 2)");
			st.execute("INSERT INTO TBL_WIDGET (TID, WIDGET_ID, WIDGET_NAME_NM) VALUES (1, 9801, 'Raw')");
			st.execute("INSERT INTO TBL_STYLE_DEFINITION (STYLE_DEFINITION_ID, TID, WIDGET_ID) VALUES (9801, 1, 9801)");
			st.execute("INSERT INTO TBL_WIDGET (TID, WIDGET_ID, WIDGET_NAME_NM) VALUES (1, 9802, 'Grid')");
			st.execute("INSERT INTO TBL_STYLE_DEFINITION (STYLE_DEFINITION_ID, TID, WIDGET_ID) VALUES (9802, 1, 9802)");
			st.execute("INSERT INTO TBL_COMPONENT_DEFINITION (COMP_DEFINITION_ID, TID, COMP_NAME_NM, COMP_DEFINITION_CODE_CD, THUMBNAIL_DATA_ROWS, COMP_DEFAULT_FLAG_FG, STYLE_DEFINITION_ID, ASSOCIATED_DST_ID) VALUES "
					+ "(9801, 1, 'Raw table', 'DGSRAW', 0, 1, 9801, 0), (9802, 1, 'Company grid', 'DGSCOMPANY', 0, 1, 9802, " + dst.getDSTId() + "), (9803, 1, 'Other grid', 'DGSOTHER', 0, 1, 9802, " + dst.getDSTId() + ")");
			st.execute("INSERT INTO TBL_COMPONENT_ENTITIES (COMP_DEFINITION_ID, ENTITY_ID, ENTITY_ROW_ID, TID) VALUES (9803, 9999, 1, 1)");
			st.execute("INSERT INTO TBL_COMPONENT_PERMISSIONS (COMP_DEFINITION_ID, ROLE_ID, TID, COMP_PERMISSIONS_FG) VALUES (9801, 1, 1, 2), (9802, 1, 1, 2), (9803, 1, 1, 2)");
			st.execute("INSERT INTO TBL_WF_SCHEDULE (SCHEDULE_ID, TID, SCHEDULE_STATUS_CD) VALUES (9801, 1, 1)");
			st.execute("INSERT INTO TBL_WF_TASKS (TASK_ID, TID, SCHEDULE_ID, TASK_TYPE_CD, REF_ID) VALUES (9801, 1, 9801, '13', 501)");
		}
		dst.setUserId(ADMIN);
		ViewPreviewDataList previews = DgsBD.previewDataList(TID, dst);
		assertEquals("Company report", previews.getPreviewReportName(9801));
		assertEquals(null, previews.getPreviewReportName(9802));
		assertEquals("Raw table", previews.getPreviewCompName(9801));
		assertEquals("Company grid", previews.getPreviewCompName(9802));
		assertEquals(null, previews.getPreviewCompName(9803));

		DSInstanceListData instance = DgsBD.getOutputDS(TID, companyInput(dst, 1, "ACME"));
		// no delegate method reaches setDSTPreviewInstance: the remote view, looked up as VRSBD does
		DST remote = ((DSTHome) ServiceLocator.getInstance().getHome("DST", (Class) DSTHome.class)).create();
		instance.setPreviewInstanceID(501);
		remote.setDSTPreviewInstance(TID, instance);
		instance.setPreviewInstanceID(502);
		remote.setDSTPreviewInstance(TID, instance);
		assertEquals(502, count("SELECT PREVIEW_INSTANCE_ID FROM TBL_DST_INSTANCE WHERE DATA_INSTANCE_ID = " + instance.getDSInstanceID()));
		assertEquals("the pending task follows the preview", 502, count("SELECT REF_ID FROM TBL_WF_TASKS WHERE TASK_ID = 9801"));

		DgsBD.removePreviewInstance(TID, dst);
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_DST_INSTANCE WHERE PREVIEW_INSTANCE_ID <> 0 AND DST_ID = " + dst.getDSTId()));
	}

	static List<String> objectCodes(VRSObjectListWrapper<?> wrapper) {
		List<String> codes = new java.util.ArrayList<String>();
		for (VRSObject object : wrapper.getVRSObjectList()) {
			codes.add(object.getCode());
		}
		return codes;
	}

	// ---- helpers: the callers' way of setting things up ----

	static ViewConnectorListData createJdbcConnector(String code) throws Exception {
		return createJdbcConnector(code, EXT_URL, "ext");
	}

	public static ViewConnectorListData createJdbcConnector(String code, String url, String password) throws Exception {
		ConnectorKeyInfoData key = new ConnectorKeyInfoData();
		key.setConnectorName("Connector " + code);
		key.setConnectorCode(code);
		key.setDataSource("jdbc");
		key.setDBType("h2");
		key.setURL(url);
		key.setOverrideJDBC("org.h2.Driver");
		key.setLoginId("sa");
		key.setPassword(password);
		key.setUserId(ADMIN);
		ViewConnectorListData connector = new ViewConnectorListData();
		connector.setConnectorKeyInfoData(key);
		connector.setRoleListData(adminRole());
		return DgsBD.createConnector(TID, connector);
	}

	static RSTDefnListData createSalesRST(String code, int connectorId) throws Exception {
		return createRST(code, connectorId, "SELECT REGION, AMOUNT FROM SALES ORDER BY REGION");
	}

	public static RSTDefnListData createRST(String code, int connectorId, String sql) throws Exception {
		RSTKeyInfoData info = new RSTKeyInfoData();
		info.setName("Record set " + code);
		info.setCode(code);
		info.setConnectorId(connectorId);
		info.setSQL(sql);
		RSTDefnListData rst = new RSTDefnListData();
		rst.setrstInfoData(info);
		rst.setUserId(ADMIN);
		rst.setRstRoleData(adminRole());
		DefineFieldsRSTListData fields = DgsBD.populateByExample(TID, rst);
		for (DefineFieldsRSTData field : fields.getAllRows()) {
			field.setIsChanged(7);
			field.setUserId(ADMIN);
		}
		rst.setdefineFieldsLD(fields);
		return DgsBD.createRST(TID, rst);
	}

	public static DSTDefnListData createExternalDST(String code, int rstId) throws Exception {
		return createExternalDST(code, rstId, 0);
	}

	/** A data set template reading the record set, with the given preview report (0 for none). */
	public static DSTDefnListData createExternalDST(String code, int rstId, int previewReportId) throws Exception {
		DSTDefnListData dst = new DSTDefnListData();
		dst.setDSTName("Data set " + code);
		dst.setDSTCode(code);
		dst.setDataSourceType(2);
		dst.setPreviewReportId(previewReportId);
		dst.setInputEquiOutput(1);
		dst.setOutputRSTId(rstId);
		dst.setLanguage("EN-GB");
		dst.setUserId(ADMIN);
		InputRSTData input = new InputRSTData();
		input.setInoutSourceID(rstId);
		input.setInputSourceType(1);
		input.setUserId(ADMIN);
		InputRSTListData inputs = new InputRSTListData();
		inputs.addInputRST(input);
		dst.setInputRSTLD(inputs);
		dst.setRoleLD(adminRole());
		return DgsBD.createDST(TID, dst);
	}

	public static DSTDefnListData createInternalDST(String code, int rstId) throws Exception {
		DSTDefnListData dst = new DSTDefnListData();
		dst.setDSTName("Data set " + code);
		dst.setDSTCode(code);
		dst.setDataSourceType(3);
		dst.setOutputRSTId(rstId);
		dst.setLanguage("EN-GB");
		dst.setUserId(ADMIN);
		dst.setRoleLD(adminRole());
		return DgsBD.createDST(TID, dst);
	}

	static DSTDefnListData createDST(String code, int type, int rstId, boolean byCompany) throws Exception {
		return createDST(code, type, rstId, byCompany, 0);
	}

	static DSTDefnListData createDST(String code, int type, int rstId, boolean byCompany, int snapshot) throws Exception {
		DSTDefnListData dst = new DSTDefnListData();
		dst.setDSTName("Data set " + code);
		dst.setDSTCode(code);
		dst.setDataSourceType(type);
		dst.setOutputRSTId(rstId);
		dst.setSnapshotReqd(snapshot);
		dst.setLanguage("EN-GB");
		dst.setUserId(ADMIN);
		if (type == 2) {
			dst.setInputEquiOutput(1);
			InputRSTData input = new InputRSTData();
			input.setInoutSourceID(rstId);
			input.setInputSourceType(1);
			input.setUserId(ADMIN);
			InputRSTListData inputs = new InputRSTListData();
			inputs.addInputRST(input);
			dst.setInputRSTLD(inputs);
		}
		if (byCompany) {
			ViewCompData company = new ViewCompData(COMPANY);
			company.setUserId(ADMIN);
			ViewCompListData entities = new ViewCompListData();
			entities.add(company);
			dst.setEntityLD(entities);
		}
		dst.setRoleLD(adminRole());
		return DgsBD.createDST(TID, dst);
	}

	static ViewDataInputListData companyInput(DSTDefnListData dst, int row, String key) {
		ViewDataInputListData input = input(dst);
		ViewDataEntityInfo company = new ViewDataEntityInfo();
		company.setCompId(COMPANY);
		company.setRowID(row);
		company.setValue(key);
		company.setFieldID(COMPANY);
		HashMap<String, ViewDataEntityInfo> entities = new HashMap<String, ViewDataEntityInfo>();
		entities.put("" + COMPANY, company);
		input.setSelEntities(entities);
		return input;
	}

	static ViewDataInputListData input(DSTDefnListData dst) {
		ViewDataInputListData input = new ViewDataInputListData();
		input.setCompId(dst.getDSTId());
		input.setCompName(dst.getDSTName());
		input.setSourceType(dst.getDataSourceType());
		input.setUserId(ADMIN);
		return input;
	}

	static ViewCompListData adminRole() {
		ViewCompData role = new ViewCompData(ADMIN_ROLE);
		role.setPermission(2);
		role.setUserId(ADMIN);
		ViewCompListData roles = new ViewCompListData();
		roles.add(role);
		return roles;
	}

	static java.util.List<String> codes(ViewCompListData list) {
		java.util.List<String> codes = new java.util.ArrayList<String>();
		for (ViewCompData data : list.getComponents()) {
			codes.add(data.getCompCode());
		}
		return codes;
	}

	static int count(String sql) throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", "");
				Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void aFailedSnapshotRefreshKeepsTheSnapshot() throws Exception {
		try (Connection conn = DriverManager.getConnection(EXT_URL, "sa", "ext"); Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE GONESALES (REGION VARCHAR(20), AMOUNT INTEGER)");
			st.execute("INSERT INTO GONESALES VALUES ('North', 1), ('South', 2)");
		}
		int connectorId = createJdbcConnector("CONGONE").getConnectorKeyInfoData().getConnectorId();
		RSTDefnListData rst = createRST("RSTGONE", connectorId, "SELECT REGION, AMOUNT FROM GONESALES ORDER BY REGION");
		DSTDefnListData dst = createDST("DSTGONE", 2, rst.getrstInfoData().getRSTId(), false, 1);
		DSInstanceListData snapshot = DgsBD.getOutputDS(TID, input(dst));
		assertEquals(2, snapshot.getDSRows().size());
		// the source goes away, so the refresh cannot build new data
		try (Connection conn = DriverManager.getConnection(EXT_URL, "sa", "ext"); Statement st = conn.createStatement()) {
			st.execute("DROP TABLE GONESALES");
		}
		try {
			DgsBD.refreshSnapshot(TID, snapshot);
			fail("a refresh without its source succeeded");
		} catch (com.tordanor.vrs.common.exception.VermilionFatalException e) {
			// expected
		}
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_DST_INSTANCE_VALUE WHERE CURRENT_FG = 1 AND DATA_INSTANCE_ID = " + snapshot.getDSInstanceID()));
		assertEquals("the old snapshot is still served", 2, DgsBD.getOutputDS(TID, input(dst)).getDSRows().size());
	}

	@Test
	public void sortedRowsWithEqualValuesKeepTheirOwnRows() throws Exception {
		try (Connection conn = DriverManager.getConnection(EXT_URL, "sa", "ext"); Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE DUPSALES (REGION VARCHAR(20), AMOUNT INTEGER)");
			st.execute("INSERT INTO DUPSALES VALUES ('South', 20), ('North', 10), ('North', 10)");
		}
		int connectorId = createJdbcConnector("CONDUP").getConnectorKeyInfoData().getConnectorId();
		int rstId = createRST("RSTDUP", connectorId, "SELECT REGION, AMOUNT FROM DUPSALES").getrstInfoData().getRSTId();
		DSTDefnListData dst = createExternalDST("DSTDUP", rstId);
		// the template sorts by region (sort fields are the template editor's rows, seeded here)
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", ""); Statement st = conn.createStatement()) {
			st.execute("INSERT INTO TBL_DST_SORT_FIELDS (DST_ID, TID, RST_FIELD_ID, SORT_LEVEL, SORT_TYPE, REF_ENTITY_ID, REF_ENTITY_FIELD_ID) SELECT "
					+ dst.getDSTId() + ", 1, RST_FIELD_ID, '1', 'A', 0, 0 FROM TBL_RST_FIELD_DEFINITION WHERE RST_ID = " + rstId + " AND SYSTEM_COLUMN_NM = 'REGION'");
		}

		DSInstanceListData output = DgsBD.getOutputDS(TID, input(dst));
		java.util.Set<Integer> rowIds = new java.util.HashSet<Integer>();
		java.util.Set<ViewCompListData> rows = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<ViewCompListData, Boolean>());
		for (com.tordanor.vrs.dgs.biz.data.DSRowProperty row : output.getDSRows()) {
			rowIds.add(row.getUniqueRowId());
			rows.add(output.getFieldValuesOf(row));
		}
		assertEquals(3, output.getDSRows().size());
		assertEquals("each sorted row keeps its own row id", 3, rowIds.size());
		assertEquals("each sorted row keeps its own values", 3, rows.size());
	}

	@Test
	public void formulaKeepsALongerColumnNameWhole() throws Exception {
		try (Connection conn = DriverManager.getConnection(EXT_URL, "sa", "ext"); Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE CALCSALES (AMOUNT INTEGER, AMOUNT_NET INTEGER)");
			st.execute("INSERT INTO CALCSALES VALUES (10, 8)");
		}
		int connectorId = createJdbcConnector("CONCALC").getConnectorKeyInfoData().getConnectorId();
		RSTKeyInfoData info = new RSTKeyInfoData();
		info.setName("Record set RSTCALC");
		info.setCode("RSTCALC");
		info.setConnectorId(connectorId);
		info.setSQL("SELECT AMOUNT, AMOUNT_NET FROM CALCSALES");
		RSTDefnListData rst = new RSTDefnListData();
		rst.setrstInfoData(info);
		rst.setUserId(ADMIN);
		rst.setRstRoleData(adminRole());
		DefineFieldsRSTListData fields = DgsBD.populateByExample(TID, rst);
		DefineFieldsRSTData formula = new DefineFieldsRSTData();
		formula.setColumnName("=AMOUNT_NET*2");
		formula.setPreferredName("DOUBLED");
		formula.setFieldDatatype("integer");
		formula.setSequenceNo(3);
		fields.addFieldData(formula);
		for (DefineFieldsRSTData field : fields.getAllRows()) {
			field.setIsChanged(7);
			field.setUserId(ADMIN);
		}
		rst.setdefineFieldsLD(fields);
		int rstId = DgsBD.createRST(TID, rst).getrstInfoData().getRSTId();

		DSInstanceListData output = DgsBD.getOutputDS(TID, input(createExternalDST("DSTCALC", rstId)));
		java.util.List<String> values = new java.util.ArrayList<String>();
		for (com.tordanor.vrs.dgs.biz.data.DSRowProperty row : output.getDSRows()) {
			for (ViewCompData field : output.getFieldValuesOf(row).getComponents()) {
				values.add(((com.tordanor.vrs.dgs.biz.data.OutputFieldData) field).getValue());
			}
		}
		assertTrue(values.toString(), values.contains("16"));
	}
}
