/*
 * Tests report generation through RgBD, the Rg and NewReportGenerationDataXML remote views and the
 * EJB 3 services, against the in-memory H2 database vrs and the in-VM ActiveMQ broker. Most tests
 * first build a report definition with createReport. On its first call, createReport seeds the
 * tenancy files and base widgets. It then makes a style, a component on that style, a report copy
 * of the component and a definition over the copy, the way the definition screens do. A request
 * from request() is then queued, and the result is checked with the count and execute helpers, the
 * JMS queue (through queuedInstances) or the services' own answers. Each test passes its own code
 * to createReport.
 */
package com.tordanor.vrs.rg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordanor.vrs.dgs.DgsJobsTest;
import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSStatusData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.releasetag.biz.bd.ExpImpBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ContentFilterData;
import com.tordanor.vrs.reportdefinition.biz.data.ContentSectionData;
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
import com.tordanor.vrs.rg.biz.data.ComponentData;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportXMLData;
import com.tordanor.vrs.rg.biz.ejb.Rg;
import com.tordanor.vrs.rg.biz.ejb.RgHome;
import com.tordanor.vrs.rg.util.Convertor;
import com.tordanor.vrs.rg.util.MultipleXMLTags;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs.rg.biz.ejb.NewReportGenerationDataXML;
import com.tordanor.vrs.rg.biz.ejb.NewReportGenerationDataXMLHome;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.InstantPreviewDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportInstanceDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionIdDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionStatusDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportXMLDTO;
import com.tordanor.vrs3.rg2.ejb3.service.InstantPreviewService;
import com.tordanor.vrs3.rg2.ejb3.service.ReportGenerationService;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportRevisionService;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.jms.Message;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.xml.parsers.SAXParserFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The report-generation jobs of the Rg and NewReportGenerationDataXML beans through RgBD (and the
 * Rg remote view where no delegate method exists): a report queued for generation, its instance
 * managed, its error log, its clean-up, content filters, data and previews.
 */
public class RgJobsTest extends VRSServerTestCase {

	/**
	 * Tenancy id for every call; the SQL throughout hard-codes TID = 1 to match it.
	 */
	static final int TID = 1;
	/**
	 * User id used as requester, modifier and checkout user; the checkout SQL checks
	 * CHECKOUT_USER_ID = 1 for it.
	 */
	static final int ADMIN = 1;
	/**
	 * Role that perms() grants permission 2 and that report() sets as production owner.
	 */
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
		// Status '1' is the status request() sets, and it is read back unchanged while the request
		// waits on the queue.
		assertEquals("1", read.getReportStat());
		assertEquals(reportId, read.getReportDefnID());
		assertEquals("Queued report", read.getDispReportName());
		assertEquals("<Report/>", RgBD.getReportXML(TID, xmlKey(instanceId)).getRprtProp());
		// Queuing creates revision 1 of the new instance.
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_RG_REPORT_REVISION WHERE TID = 1 AND REVISION_NB = 1 AND REPORT_INSTANCE_ID = " + instanceId));
		// queuedInstances wraps every id in spaces, so ' 12 ' cannot be found inside ' 112 '.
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

		// '7' is the status that isReportDeleting then reports as deleting. The cleanup test marks
		// instances for removal with the same status.
		key.setReportStat("7");
		RgBD.updateStatus(TID, key);
		assertEquals("7", rg.getInstanceStatus(TID, instanceId));
		assertTrue(RgBD.isReportDeleting(TID, instanceId));

		assertDeleted(instanceId);
	}

	/** Deletes the instance through RgBD, as the instance list's delete does, and checks that it is gone. */
	static void assertDeleted(int instanceId) throws Exception {
		// The delegate takes a ViewCompListData, so the id is wrapped in an RGDeleteInstanceData
		// inside one. Only TBL_RG_REPORT_INSTANCE is checked afterwards.
		ViewCompListData toDelete = new ViewCompListData();
		com.tordanor.vrs.rg.biz.data.RGDeleteInstanceData deletion = new com.tordanor.vrs.rg.biz.data.RGDeleteInstanceData();
		deletion.setCompId(instanceId);
		toDelete.add(deletion);
		RgBD.deleteReportInstanceDetails(TID, toDelete);
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_RG_REPORT_INSTANCE WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId));
	}

	@Test
	public void instanceWithoutStartDateOrPropertiesIsReadAndDeleted() throws Exception {
		int instanceId = RgBD.generateReport(TID, request(createReport("RGBARE"), "Bare report")).getRepInstData().getReportInstID();
		// A null START_DT on the revision and a null properties blob on the XML row. Both reading
		// the details and deleting must cope with these nulls.
		execute("UPDATE TBL_RG_REPORT_REVISION SET START_DT = NULL WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId);
		execute("UPDATE TBL_RG_REPORT_XML SET REPORT_PROPERTIES_BLOB = NULL WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId);
		assertEquals("Bare report", RgBD.getReportInstanceDetails(TID, keyOf(instanceId), false).getDispReportName());

		assertDeleted(instanceId);
	}

	@Test
	public void generatedReportIsCheckedOutAndReleased() throws Exception {
		int instanceId = RgBD.generateReport(TID, request(createReport("RGCHECK"), "Checked report")).getRepInstData().getReportInstID();
		// Rendering first brings the revision to '5', the status that checkout keeps as unmodified
		// and that release restores.
		RgServerTest.render(instanceId);
		// Audit rows are counted before the checkout, so the final check measures only the rows
		// this test adds.
		int audits = count("SELECT COUNT(*) FROM TBL_AUDIT_TRAIL WHERE TID = 1");
		// Revision 1 of the instance, the only revision that queuing creates.
		RgReportRevisionDTO revision = new RgReportRevisionDTO(TID, 1L, (long) instanceId);
		revision.setModifiedById((long) ADMIN);
		revision.setCheckoutUserId((long) ADMIN);
		revision.setCheckoutDate(new Date());
		revision.setClientHost("localhost");
		revision.setClientIPAddress("127.0.0.1");
		RgReportRevisionService revisions = LocalEJB3ServiceLocator.getInstance().getRgReportRevisionService();
		// With false, the call checks the revision out. It returns the new status '6.1' and stores
		// the previous '5' in REPORT_UNMODIFIED_STATUS, together with the checkout user.
		assertEquals("6.1", revisions.checkoutReportRevision(revision, false));
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_RG_REPORT_REVISION WHERE TID = 1 AND REPORT_STATUS = '6.1'"
				+ " AND REPORT_UNMODIFIED_STATUS = '5' AND CHECKOUT_USER_ID = 1 AND REPORT_INSTANCE_ID = " + instanceId));
		// With true, the call releases the checkout and returns the kept status '5', which the
		// instance details then show again.
		assertEquals("5", revisions.checkoutReportRevision(revision, true));
		assertEquals("5", RgBD.getReportInstanceDetails(TID, keyOf(instanceId), false).getReportStat());
		// both the checkout and its release are in the audit trail
		assertEquals(audits + 2, count("SELECT COUNT(*) FROM TBL_AUDIT_TRAIL WHERE TID = 1"));
	}

	@Test
	public void cleanupRemovesInstancesMarkedForDeletion() throws Exception {
		int instanceId = RgBD.generateReport(TID, request(createReport("RGCLEAN"), "Cleaned report")).getRepInstData().getReportInstID();
		// Status '7' and an update time pushed one day into the past make the instance one that
		// the cleanup removes. Both cleanup calls run, cancellations first, and afterwards neither
		// its revision nor its XML row remains.
		execute("UPDATE TBL_RG_REPORT_REVISION SET REPORT_STATUS = '7' WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId);
		execute("UPDATE TBL_RG_REPORT_INSTANCE SET UPT_DT = DATEADD('DAY', -1, CURRENT_TIMESTAMP) WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId);
		RgBD.vrsCleanUPCancellations(TID);
		RgBD.vrsCleanUp(TID);
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_RG_REPORT_REVISION WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId));
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_RG_REPORT_XML WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId));
	}

	@Test
	public void contentFiltersOfAReportAreKeptAndDeleted() throws Exception {
		int reportId = createReport("RGFILTER");
		ContentSectionData section = new ContentSectionData();
		section.setSectionNumber(1);
		section.setSectionName("Summary");
		section.setFilterOrder(10);
		ContentFilterData filter = new ContentFilterData();
		filter.setReportDefinitionID(reportId);
		filter.setContentFilterName("Summary only");
		filter.setUserId(ADMIN);
		// The section map is keyed by section number 1, the key used by the reads below.
		filter.setContentFilterSections(new TreeMap<Integer, ContentSectionData>(Collections.singletonMap(1, section)));
		// The filter comes back carrying its new id, which is the key of the map that
		// getReportContentFilters returns.
		filter = RgBD.insertContentFilter(TID, filter);
		ContentFilterData read = RgBD.getReportContentFilters(TID, reportId).get(filter.getContentFilterID());
		assertEquals("Summary only", read.getContentFilterName());
		assertEquals("Summary", read.getContentFilterSections().get(1).getSectionName());

		filter.setContentFilterName("Summary last");
		// The section object already inside the filter is changed in place, so the update has to
		// carry filter order 90 to the stored section.
		section.setFilterOrder(90);
		RgBD.updateContentFilter(TID, filter);
		read = RgBD.getReportContentFilters(TID, reportId).get(filter.getContentFilterID());
		assertEquals("Summary last", read.getContentFilterName());
		assertEquals(90, read.getContentFilterSections().get(1).getFilterOrder());

		// the filter screens delete the filters they list
		RgBD.deleteContentFilter(TID, new ArrayList<Object>(Collections.singletonList(read)));
		// The delete takes a modifiable list of filter objects. Afterwards the report has no
		// filters and the filter's section rows are gone as well.
		assertTrue(RgBD.getReportContentFilters(TID, reportId).isEmpty());
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_REPORT_CONTENT_SECTIONS WHERE TID = 1 AND CONTENT_FILTER_ID = " + filter.getContentFilterID()));
	}

	@Test
	public void componentDataXMLIsTakenFromItsDataSet() throws Exception {
		// A separate in-memory database, rgext, holds the external table; DB_CLOSE_DELAY=-1 keeps
		// it alive after this connection closes. The DELETE makes the two seed rows exact when the
		// test runs again in the same JVM.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:rgext;DB_CLOSE_DELAY=-1", "sa", "ext"); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE IF NOT EXISTS SALES (REGION VARCHAR(20), AMOUNT INTEGER)");
			s.execute("DELETE FROM SALES");
			s.execute("INSERT INTO SALES VALUES ('North', 10), ('South', 20)");
		}
		// an external data set over that table: connector, record set and data-set template, as the data screens make them
		int connectorId = DgsJobsTest.createJdbcConnector("RGDATA", "jdbc:h2:mem:rgext;DB_CLOSE_DELAY=-1", "ext").getConnectorKeyInfoData().getConnectorId();
		int rstId = DgsJobsTest.createRST("RGDATA", connectorId, "SELECT REGION, AMOUNT FROM SALES ORDER BY REGION").getrstInfoData().getRSTId();
		int dstId = DgsJobsTest.createExternalDST("RGDATA", rstId).getDSTId();

		ComponentData component = new ComponentData();
		// count is used here to read a single value, the lowest component definition id of the
		// tenancy, turned into a string.
		component.setCompDefID("" + count("SELECT MIN(COMP_DEFINITION_ID) FROM TBL_COMPONENT_DEFINITION WHERE TID = 1"));
		component.setDstID("" + dstId);
		// The data set is read through its connector, and the rows come back as XML with each
		// value in a CDATA section, as the assertion expects.
		ComponentData data = RgBD.createDataXML(TID, component, true);
		assertFalse(data.getErrorFg());
		assertTrue(data.getStrCompData(), data.getStrCompData().contains("<![CDATA[South]]>") && data.getStrCompData().contains("<![CDATA[20]]>"));
	}

	@Test
	public void signOffOfTheDataIsCheckedByGeneration() throws Exception {
		execute("CREATE TABLE IF NOT EXISTS SIGNED (REGION VARCHAR(20), AMOUNT INTEGER)");
		execute("INSERT INTO SIGNED VALUES ('North', 10)");
		// This connector points at the vrs database itself, where execute has just made SIGNED.
		// The empty password is the one db() uses.
		int connectorId = DgsJobsTest.createJdbcConnector("RGSIGN", "jdbc:h2:mem:vrs;DB_CLOSE_DELAY=-1", "").getConnectorKeyInfoData().getConnectorId();
		int rstId = DgsJobsTest.createRST("RGSIGN", connectorId, "SELECT REGION, AMOUNT FROM SIGNED").getrstInfoData().getRSTId();
		ViewDataInputListData input = new ViewDataInputListData();
		input.setCompId(DgsJobsTest.createExternalDST("RGSIGN", rstId).getDSTId());
		input.setSourceType(2);
		input.setUserId(ADMIN);
		// signed off as the data screen does: status A carrying the checksum of the data shown
		DSInstanceListData shown = DgsBD.getOutputDS(TID, input);
		shown.calculateDataChecksum();
		Thread.sleep(1100); // statuses are ordered by their log time, kept to the second
		DSStatusData status = new DSStatusData();
		status.setDSInstanceID(shown.getDSInstanceID());
		status.setStatus("A");
		status.setUserId(ADMIN);
		status.setDataChecksum(shown.getDataChecksum());
		DgsBD.createStatus(TID, status);
		// The checksum stored with status A is the one that generation later compares against the
		// data.
		assertEquals(shown.getDataChecksum(), DgsBD.getDataChecksum(TID, shown.getDSInstanceID()));

		// the generation's data step for a component over that data set
		int reportInstanceId = RgBD.generateReport(TID, request(createReport("RGSIGN"), "Signed report")).getRepInstData().getReportInstID();
		DstDTO dst = new DstDTO(TID);
		// Sign-off required together with input equals output turns on the checksum comparison.
		// While the data matches the approved checksum, no error is returned.
		dst.setSignOffRequiredFg(true);
		dst.setInputEqualsOutputFg(true);
		ReportGenerationService rg = LocalEJB3ServiceLocator.getInstance().getReportGenerationService();
		assertEquals(0, rg.getComponentData(TID, 1L, "Sales", input, dst, "en-gb", (long) reportInstanceId, 0, false, false, null).Error.size());
		// After this change the checksum no longer matches. The same call then returns exactly one
		// error and logs it for the instance with the component name appended in brackets.
		execute("UPDATE SIGNED SET AMOUNT = 11");
		assertEquals(Arrays.asList("The data has changed since it was approved."),
				rg.getComponentData(TID, 1L, "Sales", input, dst, "en-gb", (long) reportInstanceId, 0, false, false, null).Error);
		assertEquals("The data has changed since it was approved. [Sales]", Remote.rg().viewLogTab(TID, keyOf(reportInstanceId)).getErrorDataAt(0).getErrorTextLog());

		// then rejected (latest status R): the data is flagged as not signed off
		Thread.sleep(1100);
		// R becomes the latest status only because the sleep above gives it a later second than A.
		status.setStatus("R");
		DgsBD.createStatus(TID, status);
		com.tordanor.vrs3.rg2.model.data.Data data = rg.getComponentData(TID, 1L, "Sales", input, dst, "en-gb", (long) reportInstanceId, 0, false, false, null);
		assertTrue(String.valueOf(data.Error), data.Error.contains("Data not signed off.") && data.errorFlag);
		// the flags and rendering instructions are kept in the data XML and read back from it
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		// The handler is set on the reader and fed one Delcomp instruction with target 9, so the
		// data carries exactly one instruction.
		data.Renderinginstructions = new com.tordanor.vrs3.rg2.model.data.Renderinginstructions(reader);
		reader.setContentHandler(data.Renderinginstructions);
		reader.parse(new InputSource(new StringReader("<RenderingInstructions><Instruction><type>Delcomp</type><target>9</target></Instruction></RenderingInstructions>")));
		// A second Data built on the same reader parses data.toXML(). The checks below show that
		// the error and data-exists flags, and the instruction's target, survive the round trip.
		com.tordanor.vrs3.rg2.model.data.Data read = new com.tordanor.vrs3.rg2.model.data.Data(reader);
		reader.parse(new InputSource(new StringReader(data.toXML())));
		assertTrue(data.toXML(), read.errorFlag && read.dataExists);
		assertEquals(data.toXML(), "9", read.Renderinginstructions.Instruction.get(0).target);
		// a data source whose sign-off flag is unset needs no sign-off
		dst.setSignOffRequiredFg(null);
		data = rg.getComponentData(TID, 1L, "Sales", input, dst, "en-gb", (long) reportInstanceId, 0, false, false, null);
		assertFalse(String.valueOf(data.Error), data.Error.contains("Data not signed off.") || data.errorFlag);
	}

	@Test
	public void previewCopyOfAComponentIsMadeAndRemoved() throws Exception {
		createReport("RGCOPY");
		// count reads single ids here: the source component, its style and that style's widget,
		// all needed by the final check.
		int source = count("SELECT COMP_DEFINITION_ID FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_CODE_CD = 'RGCOPYC'");
		int sourceStyle = count("SELECT STYLE_DEFINITION_ID FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_ID = " + source);
		int sourceWidget = count("SELECT WIDGET_ID FROM TBL_STYLE_DEFINITION WHERE TID = 1 AND STYLE_DEFINITION_ID = " + sourceStyle);
		// the copy is made as the generation makes its preview components: a report component over a
		// copy of the source's style, its widget referring to that copy
		CompDefnInfoListData comp = ReportDefinitionBD.getCompDefnDetails(TID, source);
		// The source's details become a non-default REPORT component with an empty permission list
		// before the copy is made.
		comp.getMCompDefnData().setICompDefnDefltFlg(0);
		comp.getMCompDefnData().setStrModuleID("REPORT");
		comp.setMCompDefnPermList(new GenericPermListData());
		// The new style's id comes back as a string. The copy's own widget refers to this style.
		int refStyle = Integer.parseInt(RgBD.createStyle(TID, comp));
		WidgetData widget = new WidgetData();
		widget.setRefStyleID(refStyle);
		widget.setModXMLString("<Text/>");
		widget.setIModifdById(ADMIN);
		comp.setWidgetModXML(widget);
		int copy = Integer.parseInt(RgBD.createComponent(TID, comp).getMCompDefnData().getStrCompDefnID());
		int copyStyle = count("SELECT STYLE_DEFINITION_ID FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_ID = " + copy);
		// The copy gets a style of its own, whose STYLE_DEFINITION_REF_STYLE_ID must point at
		// refStyle.
		assertEquals(refStyle, count("SELECT STYLE_DEFINITION_REF_STYLE_ID FROM TBL_STYLE_DEFINITION WHERE TID = 1 AND STYLE_DEFINITION_ID = " + copyStyle));

		NewReportGenerationDataXML nrg = (NewReportGenerationDataXML) Remote.of("NewReportGenerationDataXML", NewReportGenerationDataXMLHome.class);
		// The copy is removed first, then the reference style, both passed as string ids in
		// modifiable lists. Afterwards neither the copy's own style nor refStyle remains.
		nrg.removePreviewComponents(TID, new ArrayList<Object>(Arrays.asList("" + copy)));
		nrg.removePreviewStyles(TID, new ArrayList<Object>(Arrays.asList("" + refStyle)));
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_ID = " + copy));
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_STYLE_DEFINITION WHERE TID = 1 AND STYLE_DEFINITION_ID IN (" + copyStyle + ", " + refStyle + ")"));
		// the source keeps its style and widget
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_WIDGET W, TBL_STYLE_DEFINITION S WHERE W.TID = 1 AND S.TID = 1 AND S.WIDGET_ID = W.WIDGET_ID"
				+ " AND S.STYLE_DEFINITION_ID = " + sourceStyle + " AND W.WIDGET_ID = " + sourceWidget));
	}

	@Test
	public void instantPreviewIsStoredQueuedAndItsStatusRead() throws Exception {
		// Passing null as the instance id lets previewInstance allocate one, which it returns
		// below.
		RgReportInstanceDTO instance = new RgReportInstanceDTO(TID, null);
		instance.setReportDefinitionId(-1L);
		instance.setPreviewReportNb(2);
		instance.setReportName("prev_rgstyle");
		instance.setReportDefinitionName("prev_rgstyle");
		instance.setModifiedById((long) ADMIN);
		instance.setLockCount(0L);
		RgReportRevisionDTO revision = new RgReportRevisionDTO(TID, 1L, null);
		revision.setReportStatus("1");
		revision.setStartDate(new Date());
		revision.setReportDeleteAfterNum(0L);
		revision.setPriorityNb(4);
		revision.setLockedFg(true);
		revision.setErrorMessageFg(true);
		revision.setSignOffStatusFg(2);
		revision.setSignOffNotes("");
		revision.setOutputFormatCd("HTML");
		revision.setOutputLangCd("en-gb");
		revision.setCropMarkFg(true);
		revision.setReportName("prev_rgstyle.html");
		revision.setModifiedById((long) ADMIN);
		revision.setLockCount(0L);
		RgReportXMLDTO xml = new RgReportXMLDTO(TID, 1L, null);
		xml.setReportPropertiesBlob("<Report/>");
		xml.setReportDataBlob("<Data/>");
		xml.setModifiedById((long) ADMIN);
		xml.setLockCount(0L);
		InstantPreviewDTO preview = new InstantPreviewDTO(TID);
		preview.setRgReportInstanceDTO(instance);
		preview.setRgReportRevisionDTO(revision);
		preview.setRgReportXMLDTO(xml);

		InstantPreviewService previews = LocalEJB3ServiceLocator.getInstance().getInstantPreviewService();
		// previewInstance stores the instance, revision 1 and the XML, and returns the instance
		// with its new id.
		long id = previews.previewInstance(preview).getReportInstanceId();
		RgReportRevisionIdDTO key = new RgReportRevisionIdDTO(TID);
		key.setReportInstanceId(id);
		key.setRevisionNb(1L);
		RgReportRevisionStatusDTO status = new RgReportRevisionStatusDTO(TID);
		status.setIdDTO(key);
		status = previews.getPreviewInstanceStatus(status);
		// The preview is read back with status '3.4', not the '1' set on the revision, and with
		// the revision's report name.
		assertEquals("3.4", status.getReportStatus());
		assertEquals("prev_rgstyle.html", status.getReportName());
		// The stored properties are read through getRprtPropTran, and the preview is expected on
		// the request queue like any generated report.
		assertEquals("<Report/>", RgBD.getReportXML(TID, xmlKey((int) id)).getRprtPropTran());
		assertTrue(queuedInstances().contains(" " + id + " "));
	}

	@Test
	public void membersOfARepeatedComponentGroupKeepTheirOwnHideRules() throws Exception {
		createReport("RGGROUP");
		int source = count("SELECT COMP_DEFINITION_ID FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_CODE_CD = 'RGGROUPC'");
		// Two report copies of the same component, so the group has two members, each with its own
		// table row.
		int shown = duplicate(source);
		int hidden = duplicate(source);
		// count reads the ids of the Language entity and of its code field, which drive the
		// repetition.
		int language = count("SELECT ENTITY_ID FROM TBL_ENTITY WHERE TID = 1 AND ENTITY_NM = 'Language'");
		int code = count("SELECT ENTITY_FIELD_ID FROM TBL_ENTITY_FIELD WHERE TID = 1 AND FIELD_NM = 'code' AND ENTITY_ID = " + language);
		// one group repeated for each row of the Language entity: its first member has no hide
		// rule, its second one a rule whose value is zero
		String xml = "<Report><SecList><Section><Id>1</Id><Name>Main</Name><ComList>"
				+ "<Item><ComDt><Id>" + shown + "</Id><Type>Text</Type></ComDt></Item>"
				+ "<Item><ComDt><Id>" + hidden + "</Id><Type>Text</Type></ComDt></Item>"
				+ "</ComList></Section></SecList></Report>";
		ReportDefnInfoListData report = report("RGGROUPR", xml);
		ReportTableRSListData table = new ReportTableRSListData();
		// Both rows repeat over Language sorted by code. Only the first sets
		// RepeatGroupWithNextComponent, which groups it with the second. Only the second has a
		// hide rule, with the value '0'.
		for (int compId : new int[] { shown, hidden }) {
			ReportTableData row = new ReportTableData();
			row.setICompDefnID(compId);
			row.setIModifdByID(ADMIN);
			row.setRepeatRuleType("OE");
			row.setRepeatEntityId(language);
			row.setRepeatSortFieldId(code);
			row.setRepeatGroupWithNextComponent(compId == shown);
			row.setHideRule(compId == hidden);
			row.setHideWhenEmptyOrZero(compId == hidden ? "0" : null);
			table.add(row);
		}
		report.setMReportTableRSListData(table);
		int reportId = Integer.parseInt(ReportDefinitionBD.createReportDefnDetails(TID, report).getMReportDefnData().getStrReportDefnID());

		// Rules are processed with no entity instances. The shown member's OrigId stays in the
		// output and the hidden one's does not, so each member keeps its own hide rule within the
		// group.
		String processed = Remote.rg().processSectionAndComponentRules(TID, reportId, 0, new ReportEntityInstanceListData(), ADMIN, xml,
				"en-gb", "Report RGGROUPR", "PDF");
		assertTrue(processed, processed.contains("<OrigId>" + shown + "</OrigId>"));
		assertFalse(processed, processed.contains("<OrigId>" + hidden + "</OrigId>"));
	}

	@Test
	public void sectionNumberRestartInATocEntryHoldsForHeadingsAndReferences() throws Exception {
		// section 1 restarts the numbering at 5 in its TOC entry; section 2's heading shows its number and a reference to its TOC entry
		String item = "<Item><ComDt><Id>%d</Id><Name>Text %1$d</Name><Type>Text</Type></ComDt>"
				+ "<Style><Default><TocDt>%s</TocDt></Default><Hd><Text>%s</Text></Hd></Style></Item>";
		GenerateReportData request = request(createReport("RGRESTART"), "Restarted report");
		// The XML is set on the request's own XML data, replacing '<Report/>', so generation
		// stores it as the instance's properties.
		request.getXmlData().setRprtProp("<Report><SecList><Section><ComList>" + String.format(item, 1, "$sectionNumRestart(5)$ Start", "")
				+ "</ComList></Section><Section><ComList>" + String.format(item, 2, "$TOCIdentifier(two)$Two", "$sectionNum$ = $sectionRef(two)$")
				+ "</ComList></Section></SecList></Report>");
		int instanceId = RgBD.generateReport(TID, request).getRepInstData().getReportInstID();
		// The stored properties are rewritten in place. The restart at 5 in section 1 makes
		// section 2 number 6, so both $sectionNum$ and $sectionRef(two)$ become 6.
		RgBD.substituteXML(TID, instanceId);
		String substituted = RgBD.getReportXML(TID, xmlKey(instanceId)).getRprtProp();
		assertTrue(substituted, substituted.contains("<Text>6 = 6</Text>"));
	}

	@Test
	public void textOfTheDataXMLIsConvertedIntoAFileOfItsOwn() throws Exception {
		int instanceId = RgBD.generateReport(TID, request(createReport("RGCONV"), "Converted report")).getRepInstData().getReportInstID();
		ReportXMLData xml = new ReportXMLData();
		xml.setRprtInstID(instanceId);
		try (Connection c = db()) {
			// Convertor writes the data XML into files under the tenancy's generated directory,
			// with an index file named after the instance id.
			new Convertor(TID).XMLGenerator(c, "<VRSDataXML><Data compid=\"1\"><Record id=\"1\"><Col>North</Col></Record></Data>"
					+ "<text>Summary of the regions</text></VRSDataXML>", xml, "XML");
		}
		// the index lists the data file, the text's file and the others
		Path generated = Paths.get("files", TenantConfigUtility.getTenancySpecificDirectoryPrefix(TID), "generated");
		StringBuilder written = new StringBuilder();
		for (String file : Files.readAllLines(generated.resolve(instanceId + ".idx"))) {
			written.append(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
		}
		assertTrue(written.toString(), written.indexOf("<text>Summary of the regions</text>") >= 0 && written.indexOf("<Col>North</Col>") >= 0);
	}

	@Test
	public void textIsNotEmptiedWhenItsEntitySubstitutionFails() throws Exception {
		// a task's text read with no report instance and no entity rows: the Language lookup fails
		String text = "Folder for $Language.code$";
		// Either outcome passes. A returned text must keep its literal part, so an emptied result
		// fails the assertion; otherwise the failure must come out as VermilionFatalException.
		try {
			// Zeros and nulls mean no report instance and no entity rows.
			String substituted = RgBD.searchEntity(TID, text, 0, 0, null, null, null, "en-gb", null, null, null, null);
			assertTrue(substituted, substituted.startsWith("Folder for "));
		} catch (VermilionFatalException e) {
			// the failure reaches the caller, which keeps its text
		}
	}

	@Test
	public void nestedFontTagsAtTheStartOfAGridCellAreFlattened() {
		// the grid's Word output flattens a cell's font tags this way
		assertEquals("<font color=\"red\">Red </font><font size=\"22\" color=\"red\">BIG</font><font color=\"red\"> Red</font>",
				new MultipleXMLTags("<font color=\"red\">Red <font size=\"22\">BIG</font> Red</font>", "font").sortTags(0));
		// a nested font tag without attributes takes its parent's
		assertEquals("<font color=\"red\">Red </font><font color=\"red\">plain</font><font color=\"red\"> Red</font>",
				new MultipleXMLTags("<font color=\"red\">Red <font>plain</font> Red</font>", "font").sortTags(0));
	}

	@Test
	public void missingThumbnailImageIsRefusedAsAnIOException() throws Exception {
		InstantPreviewService previews = LocalEJB3ServiceLocator.getInstance().getInstantPreviewService();
		try {
			// An id with no image record must raise IOException with exactly this message; any
			// other exception type fails the test.
			previews.getImage(TID, 987654321L, true, true, "png");
			fail("an image was made for a thumbnail image id that has no record");
		} catch (IOException e) {
			assertEquals("Unable to decode thumbnail image", e.getMessage());
		}
	}

	/* ------------------------------------------------------------------------------------------- */

	/** The remote views that have no delegate method for a call, looked up as the delegates do. */
	static class Remote extends VRSBD {
		/**
		 * Looks the bean up with VRSBD.getRemote under the name Rg and casts it to the Rg view.
		 */
		static Rg rg() throws Exception {
			return (Rg) getRemote("Rg", RgHome.class);
		}

		/**
		 * An untyped lookup; callers cast the result to the bean's interface.
		 */
		static Object of(String name, Class<?> home) throws Exception {
			return getRemote(name, home);
		}
	}

	/**
	 * Set by createReport after seedTenancyFiles, so the seeding runs only on the first
	 * createReport in the JVM; seedTenancyFiles itself does not set it.
	 */
	private static boolean baseWidgets;

	/**
	 * The tenancy's shipped files (files/MASTER on the class path: base widget styles, widget previews,
	 * their data and data maps) copied into the data dir, and the base widgets made from them.
	 */
	public static void seedTenancyFiles() throws Exception {
		// Paths.get on the resource URI only works while the resources are a directory on disk,
		// not entries inside a jar.
		Path shipped = Paths.get(RgJobsTest.class.getResource("/files/MASTER").toURI());
		// A relative path, so the copies go under the working directory, where the other helpers
		// also read files.
		File tenancy = new File("files/" + TenantConfigUtility.getTenancySpecificDirectoryPrefix(TID));
		try (Stream<Path> files = Files.walk(shipped)) {
			// Only regular files are copied. mkdirs recreates their directories, and
			// REPLACE_EXISTING lets a second run overwrite earlier copies.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				File copy = new File(tenancy, shipped.relativize(file).toString());
				copy.getParentFile().mkdirs();
				Files.copy(file, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The base widgets are made only after the files they are built from are in place.
		CommonBD.createBaseWidgets(TID);
	}

	/**
	 * A report definition with one text component (its style on the base Text widget), made the
	 * way the report-definition screens make it.
	 */
	public static int createReport(String code) throws Exception {
		// Uses the Text widget, a title holding the code and no data set (dstId 0).
		return createReport(code, "Text", "<Text><Title><Text>" + code + "</Text></Title></Text>", "<Text/>", 0);
	}

	/**
	 * The same with a component of the given base widget, its style's and its own widget XML, reading
	 * the given data set (0 for none).
	 */
	static int createReport(String code, String widgetName, String styleXML, String componentXML, int dstId) throws Exception {
		if (!baseWidgets) {
			seedTenancyFiles();
			baseWidgets = true;
		}
		// Built from the inside out: the style (code plus S), the component on it (code plus C),
		// then the report's own copy, whose id goes into the report XML and the table row. For
		// example, RGCOPY gives the component RGCOPYC, which
		// previewCopyOfAComponentIsMadeAndRemoved looks up by code.
		int reportCompId = duplicate(createComponent(code + "C", createStyle(code + "S", widgetName, styleXML), componentXML));
		ReportDefnInfoListData report = report(code, "<Report><SecList><Section><ComList><Item><ComDt><Id>" + reportCompId
				+ "</Id><Type>" + widgetName + "</Type></ComDt></Item></ComList></Section></SecList></Report>");
		ReportTableRSListData table = new ReportTableRSListData();
		ReportTableData row = new ReportTableData();
		row.setICompDefnID(reportCompId);
		// The single table row ties the report's copy to the data set; 0 means no data set.
		row.setIDstID(dstId);
		row.setIModifdByID(ADMIN);
		table.add(row);
		report.setMReportTableRSListData(table);
		report = ReportDefinitionBD.createReportDefnDetails(TID, report);
		// The new definition's id comes back as a string.
		return Integer.parseInt(report.getMReportDefnData().getStrReportDefnID());
	}

	/** A default style of the base widget with its widget XML, as the style screens send it. */
	public static StyleDefnInfoListData style(String code, String widgetName, String styleXML) {
		// Holds only the fields the style screens send. The widget is named after the base widget
		// and refers back to it by the same name.
		StyleDefnInfoListData style = new StyleDefnInfoListData();
		StyleDefnData data = new StyleDefnData();
		data.setStrStyleName("Style " + code);
		data.setStrStyleDefnCode(code);
		data.setIDefltStyleFlag(1);
		data.setStrStyleGrpName("Job styles");
		data.setStrModuleID("STYLE");
		data.setIModifdByID(ADMIN);
		style.setMStyleData(data);
		WidgetData widget = new WidgetData();
		widget.setStrWidgetName(widgetName);
		widget.setStrRefWidgName(widgetName);
		widget.setModXMLString(styleXML);
		widget.setIModifdById(ADMIN);
		style.setMWidgetData(widget);
		style.setMStylePermList(perms());
		return style;
	}

	public static int createStyle(String code, String widgetName, String styleXML) throws Exception {
		// ExpImpBD stores the style and returns it with its new id as a string.
		return Integer.parseInt(ExpImpBD.createStyleDetails(TID, style(code, widgetName, styleXML)).getMStyleData().getStrStyleDefnID());
	}

	/** A default component of the style with its own widget XML, as the component screens send it. */
	public static CompDefnInfoListData component(String code, int styleId, String componentXML) {
		CompDefnInfoListData comp = new CompDefnInfoListData();
		CompDefnData data = new CompDefnData();
		data.setStrCompDefnName("Component " + code);
		data.setStrCompDefnCode(code);
		data.setICompDefnDefltFlg(1);
		data.setIStyleDefnID(styleId);
		data.setStrModuleID("COMPONENT");
		data.setStrLanguage("en-gb");
		data.setIModifdByID(ADMIN);
		comp.setMCompDefnData(data);
		comp.setMCompDefnPermList(perms());
		// The component's own widget refers to its style through the style id and carries the
		// component-level XML.
		WidgetData own = new WidgetData();
		own.setRefStyleID(styleId);
		own.setModXMLString(componentXML);
		own.setIModifdById(ADMIN);
		comp.setWidgetModXML(own);
		return comp;
	}

	public static int createComponent(String code, int styleId, String componentXML) throws Exception {
		// ExpImpBD stores the component and returns it with its new id as a string.
		return Integer.parseInt(ExpImpBD.createCompDefnDetails(TID, component(code, styleId, componentXML)).getMCompDefnData().getStrCompDefnID());
	}

	/** The component copied into a report, as the report screens copy it; the copy's id. */
	public static int duplicate(int compId) throws Exception {
		ViewCompListData list = new ViewCompListData();
		DuplicateCompData dup = new DuplicateCompData();
		dup.setCompId(compId);
		dup.setUserId(ADMIN);
		list.add(dup);
		// The first item of the returned list is cast back to DuplicateCompData to read the id of
		// the copy.
		return ((DuplicateCompData) ReportDefinitionBD.addDuplicateReportComponent(TID, list).getCompAt(0)).getNewComponentId();
	}

	/** A report definition (PDF, owned by the administrators) with the given report XML, as the report screens send it. */
	public static ReportDefnInfoListData report(String code, String reportProperties) {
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
		section.setStrReportProperties(reportProperties);
		section.setIModifiedByID(ADMIN);
		report.setMReportSectionData(section);
		return report;
	}

	/** Permission UPDATE (2) for the administrators' role. */
	public static GenericPermListData perms() {
		GenericPermListData perms = new GenericPermListData();
		GenericPermData perm = new GenericPermData();
		perm.setIRoleID(ADMIN_ROLE);
		perm.setIPermissionFlg(2);
		perms.add(perm);
		return perms;
	}

	/** A generation request of the report, as the generation screen makes it (PDF, named after name). */
	public static GenerateReportData request(int reportId, String name) {
		// Status '1' and preview number 0, with the XML starting as '<Report/>' and '<Data/>'. A
		// test may replace the properties on getXmlData() before sending the request, as the
		// section-restart test does.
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

	/**
	 * A key with only the instance id set, for lookups by instance.
	 */
	static ReportInstanceData keyOf(int instanceId) {
		ReportInstanceData key = new ReportInstanceData();
		key.setReportInstID(instanceId);
		return key;
	}

	/**
	 * The same kind of key for the report XML lookups.
	 */
	static com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData xmlKey(int instanceId) {
		com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData key = new com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData();
		key.setReportInstID(instanceId);
		return key;
	}

	/** The report instance ids of the requests waiting on the request queue, as " 12 15 ". */
	static String queuedInstances() throws Exception {
		// The string starts with a space and every id is followed by one, so contains(" 12 ")
		// matches id 12 but never 112.
		StringBuilder ids = new StringBuilder(" ");
		// create=false joins the broker already running in this JVM instead of starting a new,
		// empty one.
		javax.jms.Connection connection = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// A browser reads the waiting messages without consuming them, so the generation queue
			// is left as it was.
			QueueBrowser browser = session.createBrowser(session.createQueue("VRSRequestQueue"));
			for (Enumeration<?> e = browser.getEnumeration(); e.hasMoreElements();) {
				ids.append(((Message) e.nextElement()).getIntProperty("ReportInstanceID")).append(' ');
			}
		} finally {
			// Closed in finally, so a failed browse does not leave a broker connection open.
			connection.close();
		}
		return ids.toString();
	}

	static Connection db() throws Exception {
		// The in-memory database the server's data lives in; DB_CLOSE_DELAY=-1 keeps it alive
		// between the short connections opened here.
		return DriverManager.getConnection("jdbc:h2:mem:vrs;DB_CLOSE_DELAY=-1;MODE=Oracle", "sa", "");
	}

	/**
	 * Each statement opens its own connection. Under JDBC's default auto-commit, each change is
	 * committed before the next call.
	 */
	static void execute(String sql) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	static int count(String sql) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// Reads the first column of the first row, or 0 if there is no row. Tests use this for
			// single ids as well as counts, so a missing id reads as 0.
			return rs.next() ? rs.getInt(1) : 0;
		}
	}
}
