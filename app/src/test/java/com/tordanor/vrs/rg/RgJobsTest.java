package com.tordanor.vrs.rg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.releasetag.biz.bd.ExpImpBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.DuplicateCompData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermData;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.JMSQueueData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportXMLData;
import com.tordanor.vrs.rg.biz.ejb.Rg;
import com.tordanor.vrs.rg.biz.ejb.RgHome;
import com.tordanor.vrs.server.VRSServerTestCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.jms.Message;
import javax.jms.QueueBrowser;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

/**
 * The report-generation jobs of the Rg and NewReportGenerationDataXML beans through RgBD (and the
 * Rg remote view where no delegate method exists): a report queued for generation, its instance
 * managed, its error log, and the requests recovered after a crash.
 */
public class RgJobsTest extends VRSServerTestCase {

	static final int TID = 1;
	static final int ADMIN = 1;
	static final int ADMIN_ROLE = 1;

	@Test
	public void reportIsQueuedForGeneration() throws Exception {
		int reportId = createReport("RGQUEUE");
		GenerateReportData generated = RgBD.generateReport(TID, request(reportId, "Queued report"));
		int instanceId = generated.getRepInstData().getReportInstID();
		assertTrue(instanceId > 0);

		ReportInstanceData key = new ReportInstanceData();
		key.setReportInstID(instanceId);
		ReportInstanceData read = RgBD.getReportInstanceDetails(TID, key, false);
		assertEquals("1", read.getReportStat());
		assertEquals(reportId, read.getReportDefnID());
		assertEquals("Queued report", read.getDispReportName());
		assertEquals("<Report/>", RgBD.getReportXML(TID, xmlKey(instanceId)).getRprtProp());
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_RG_REPORT_REVISION WHERE TID = 1 AND REVISION_NB = 1 AND REPORT_INSTANCE_ID = " + instanceId));
		assertTrue("no request on the queue for " + instanceId, queuedInstances().contains(" " + instanceId + " "));
	}

	@Test
	public void instanceStatusErrorLogAndDeletion() throws Exception {
		int instanceId = RgBD.generateReport(TID, request(createReport("RGMANAGE"), "Managed report")).getRepInstData().getReportInstID();

		ErrorData error = new ErrorData();
		error.setReportInstanceID(instanceId);
		error.setErrorCode("Err");
		error.setErrorTextLog("component 7 has no data");
		RgBD.logError(TID, error);
		ReportInstanceData key = new ReportInstanceData();
		key.setReportInstID(instanceId);
		Rg rg = Remote.rg();
		assertEquals("component 7 has no data", rg.viewLogTab(TID, key).getErrorDataAt(0).getErrorTextLog());

		key.setReportStat("7");
		RgBD.updateStatus(TID, key);
		assertEquals("7", rg.getInstanceStatus(TID, instanceId));
		assertTrue(RgBD.isReportDeleting(TID, instanceId));

		ViewCompListData toDelete = new ViewCompListData();
		com.tordanor.vrs.rg.biz.data.RGDeleteInstanceData deletion = new com.tordanor.vrs.rg.biz.data.RGDeleteInstanceData();
		deletion.setCompId(instanceId);
		toDelete.add(deletion);
		RgBD.deleteReportInstanceDetails(TID, toDelete);
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_RG_REPORT_INSTANCE WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId));
	}

	@Test
	public void unfinishedRequestsAreRecoveredAfterACrash() throws Exception {
		int instanceId = RgBD.generateReport(TID, request(createReport("RGCRASH"), "Crashed report")).getRepInstData().getReportInstID();
		execute("UPDATE TBL_RG_REPORT_REVISION SET REPORT_STATUS = '3.1' WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId);

		List<JMSQueueData> recovered = RgBD.vrsCrashRecovery(TID);
		JMSQueueData request = null;
		for (JMSQueueData queueData : recovered) {
			if (queueData.getReportInstanceID() == instanceId) {
				request = queueData;
			}
		}
		assertNotNull("instance " + instanceId + " not recovered", request);
		assertEquals("PDF", request.getFormatType());
		RgBD.resetData(TID, request);
		assertEquals("1", RgBD.getReportInstanceDetails(TID, keyOf(instanceId), false).getReportStat());
	}

	@Test
	public void cleanupRemovesInstancesMarkedForDeletion() throws Exception {
		int instanceId = RgBD.generateReport(TID, request(createReport("RGCLEAN"), "Cleaned report")).getRepInstData().getReportInstID();
		execute("UPDATE TBL_RG_REPORT_REVISION SET REPORT_STATUS = '7' WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId);
		execute("UPDATE TBL_RG_REPORT_INSTANCE SET UPT_DT = DATEADD('DAY', -1, CURRENT_TIMESTAMP) WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId);
		RgBD.vrsCleanUPCancellations(TID);
		RgBD.vrsCleanUp(TID);
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_RG_REPORT_REVISION WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId));
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_RG_REPORT_XML WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId));
	}

	/* ------------------------------------------------------------------------------------------- */

	/** The remote views that have no delegate method for a call, looked up as the delegates do. */
	static class Remote extends VRSBD {
		static Rg rg() throws Exception {
			return (Rg) getRemote("Rg", RgHome.class);
		}

		static Object of(String name, Class<?> home) throws Exception {
			return getRemote(name, home);
		}
	}

	static final String[] BASE_WIDGETS = { "Grid", "Raw", "BarChart", "ColumnChart", "LineChart", "PieChart", "ScatterChart", "StockChart",
			"TableOfContents", "TemplateData", "Text" };

	private static boolean baseWidgets;

	/**
	 * A report definition with one text component (its style on the base Text widget), made the
	 * way the report-definition screens make it.
	 */
	static int createReport(String code) throws Exception {
		if (!baseWidgets) {
			File widgets = new File("files/" + TenantConfigUtility.getTenancySpecificDirectoryPrefix(TID) + "/widgets");
			widgets.mkdirs();
			for (String type : BASE_WIDGETS) {
				String xml = "<style>\n\t<" + type + "><Title><Text>" + type + " title</Text></Title></" + type + ">\n</style>";
				Files.write(new File(widgets, type + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
			}
			if (count("SELECT COUNT(*) FROM TBL_WIDGET WHERE TID = 1") == 0) {
				CommonBD.createBaseWidgets(TID);
			}
			baseWidgets = true;
		}
		StyleDefnInfoListData style = new StyleDefnInfoListData();
		StyleDefnData styleData = new StyleDefnData();
		styleData.setStrStyleName("Style " + code);
		styleData.setStrStyleDefnCode(code + "S");
		styleData.setIDefltStyleFlag(1);
		styleData.setStrStyleGrpName("RG styles");
		styleData.setStrModuleID("STYLE");
		styleData.setIModifdByID(ADMIN);
		style.setMStyleData(styleData);
		WidgetData widget = new WidgetData();
		widget.setStrWidgetName("Text");
		widget.setStrRefWidgName("Text");
		widget.setModXMLString("<Text><Title><Text>" + code + "</Text></Title></Text>");
		widget.setIModifdById(ADMIN);
		style.setMWidgetData(widget);
		style.setMStylePermList(perms());
		int styleId = Integer.parseInt(ExpImpBD.createStyleDetails(TID, style).getMStyleData().getStrStyleDefnID());

		CompDefnInfoListData comp = new CompDefnInfoListData();
		CompDefnData compData = new CompDefnData();
		compData.setStrCompDefnName("Component " + code);
		compData.setStrCompDefnCode(code + "C");
		compData.setICompDefnDefltFlg(1);
		compData.setIStyleDefnID(styleId);
		compData.setStrModuleID("COMPONENT");
		compData.setStrLanguage("en-gb");
		compData.setIModifdByID(ADMIN);
		comp.setMCompDefnData(compData);
		comp.setMCompDefnPermList(perms());
		WidgetData own = new WidgetData();
		own.setRefStyleID(styleId);
		own.setModXMLString("<Text/>");
		own.setIModifdById(ADMIN);
		comp.setWidgetModXML(own);
		int compId = Integer.parseInt(ExpImpBD.createCompDefnDetails(TID, comp).getMCompDefnData().getStrCompDefnID());
		ViewCompListData list = new ViewCompListData();
		DuplicateCompData dup = new DuplicateCompData();
		dup.setCompId(compId);
		dup.setUserId(ADMIN);
		list.add(dup);
		int reportCompId = ((DuplicateCompData) ReportDefinitionBD.addDuplicateReportComponent(TID, list).getCompAt(0)).getNewComponentId();

		ReportDefnInfoListData report = new ReportDefnInfoListData();
		ReportDefnData data = new ReportDefnData();
		data.setStrReportDefnName("Report " + code);
		data.setStrReportDefnCode(code);
		data.setStrDefltOutputType("PDF");
		data.setStrDefltOutputLang("en-gb");
		data.setStrDefltProdOwnerID("" + ADMIN_ROLE);
		data.setStrDelAfterMonths("12");
		data.setIModifdByID(ADMIN);
		report.setMReportDefnData(data);
		report.setMReportDefnPermList(perms());
		ReportSectionData section = new ReportSectionData();
		section.setStrReportProperties("<Report><SecList><Section><ComList><Item><ComDt><Id>" + reportCompId
				+ "</Id></ComDt></Item></ComList></Section></SecList></Report>");
		section.setIModifiedByID(ADMIN);
		report.setMReportSectionData(section);
		ReportTableRSListData table = new ReportTableRSListData();
		ReportTableData row = new ReportTableData();
		row.setICompDefnID(reportCompId);
		row.setIModifdByID(ADMIN);
		table.add(row);
		report.setMReportTableRSListData(table);
		report = ReportDefinitionBD.createReportDefnDetails(TID, report);
		return Integer.parseInt(report.getMReportDefnData().getStrReportDefnID());
	}

	static GenericPermListData perms() {
		GenericPermListData perms = new GenericPermListData();
		GenericPermData perm = new GenericPermData();
		perm.setIRoleID(ADMIN_ROLE);
		perm.setIPermissionFlg(2);
		perms.add(perm);
		return perms;
	}

	static GenerateReportData request(int reportId, String name) {
		ReportInstanceData inst = new ReportInstanceData();
		inst.setReportDefnID(reportId);
		inst.setUserId(ADMIN);
		inst.setModifdByID(ADMIN);
		inst.setStrtDate(new Date());
		inst.setPriority(2);
		inst.setPreviewNum(0);
		inst.setReportStat("1");
		inst.setErrFlg(1);
		inst.setSignOffStat(2);
		inst.setSignOffNotes("");
		inst.setCropMarkFlg(1);
		inst.setOutFormat("PDF");
		inst.setOutLang("en-gb");
		inst.setReportName("Report of " + name);
		inst.setDispReportName(name);
		ReportXMLData xml = new ReportXMLData();
		xml.setRprtProp("<Report/>");
		xml.setRprtData("<Data/>");
		xml.setRprtPropTran("");
		xml.setRprtDataTran("");
		xml.setModifdByID(ADMIN);
		GenerateReportData gen = new GenerateReportData();
		gen.setRepInstData(inst);
		gen.setXmlData(xml);
		return gen;
	}

	static ReportInstanceData keyOf(int instanceId) {
		ReportInstanceData key = new ReportInstanceData();
		key.setReportInstID(instanceId);
		return key;
	}

	static com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData xmlKey(int instanceId) {
		com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData key = new com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData();
		key.setReportInstID(instanceId);
		return key;
	}

	/** The report instance ids of the requests waiting on the request queue, as " 12 15 ". */
	static String queuedInstances() throws Exception {
		StringBuilder ids = new StringBuilder(" ");
		javax.jms.Connection connection = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			QueueBrowser browser = session.createBrowser(session.createQueue("VRSRequestQueue"));
			for (Enumeration<?> e = browser.getEnumeration(); e.hasMoreElements();) {
				ids.append(((Message) e.nextElement()).getIntProperty("ReportInstanceID")).append(' ');
			}
		} finally {
			connection.close();
		}
		return ids.toString();
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:h2:mem:vrs;DB_CLOSE_DELAY=-1;MODE=Oracle", "sa", "");
	}

	static void execute(String sql) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	static int count(String sql) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getInt(1) : 0;
		}
	}
}
