package com.tordanor.vrs.rg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.common.util.BusyFlag;
import com.tordanor.vrs.common.util.VRSThreadPoolFamily;
import com.tordanor.vrs.core.util.WRSHelper;
import com.tordanor.vrs.dgs.DgsJobsTest;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.ReportXMLData;
import com.tordanor.vrs.rg.util.HTMLHelper;
import com.tordanor.vrs.rg.util.ThumbnailData;
import com.tordanor.vrs.rg.util.ThumbnailRequest;
import com.tordanor.vrs.server.ClientTool;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs.wf.util.tasks.CustomTaskHelper;
import com.tordanor.vrs.web.Browser;
import com.tordanor.vrs.web.WebJobsTest;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.rg2.biz.data.JMSConnectionProperties;
import com.tordanor.vrs3.rg2.biz.data.JMSQueueData;
import com.tordanor.vrs3.rg2.ejb3.service.InstantPreviewService;
import com.tordanor.vrs3.rg2.util.jms.JMSReceiveMessagesEventDriven;
import com.tordanor.vrs3.rg2.util.jms.RequestQueue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

import wrs.standin.WRSStandIn;

/**
 * The RG server: JMSReceiveMessagesEventDriven started from its command as a process of its own
 * on this machine, against the server's request queue and the WRS stand-in. A report queued
 * through RgBD is taken from the queue, generated, and rendered by the WRS stand-in; a grid
 * component's Word XML lands where /msxml/ serves it.
 */
public class RgServerTest extends VRSServerTestCase {

	@Test
	public void queuedReportIsGeneratedAndRendered() throws Exception {
		int instanceId = RgBD.generateReport(RgJobsTest.TID, RgJobsTest.request(RgJobsTest.createReport("RGSERVER"), "Served report"))
				.getRepInstData().getReportInstID();
		File report = render(instanceId)[0];
		assertTrue(WRSStandIn.getCalls().toString(), WRSStandIn.getCalls().toString().contains("generateReport{reportID=" + instanceId + ","));
		// the generated (transformed) report XML is stored beside the request's; the renderer
		// stand-in wrote it as the report's file, under the revision's report name
		ReportXMLData stored = RgBD.getReportXML(RgJobsTest.TID, RgJobsTest.xmlKey(instanceId));
		assertTrue(stored.getRprtPropTran(), stored.getRprtPropTran().contains("<RepInstId>" + instanceId + "</RepInstId>"));
		assertTrue(stored.getRprtPropTran(), stored.getRprtPropTran().contains("<FinalFmt>PDF</FinalFmt>"));
		assertTrue(stored.getRprtDataTran(), stored.getRprtDataTran().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><VRSDataXML><Data><compid>"));
		assertEquals(stored.getRprtPropTran(), new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void reportIsRetriedThenAbortedWhenNoWRSServiceAnswers() throws Exception {
		int instanceId = RgBD.generateReport(RgJobsTest.TID, RgJobsTest.request(RgJobsTest.createReport("RGNOWRS"), "Unrendered report"))
				.getRepInstData().getReportInstID();
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// nothing answers at the RG server's WRS address: the request is not handed over (3.3.9) but aborted
		ClientTool rgServer = ClientTool.start(JMSReceiveMessagesEventDriven.class, "", "WRS_LIST=http://localhost:" + port + "/wrs/");
		try {
			String status = null;
			for (long deadline = System.currentTimeMillis() + 180000; System.currentTimeMillis() < deadline && !"4".equals(status) && !"3.3.9".equals(status);) {
				Thread.sleep(500);
				status = RgBD.getReportInstanceDetails(RgJobsTest.TID, RgJobsTest.keyOf(instanceId), false).getReportStat();
			}
			assertEquals(rgServer.output(), "4", status);
			assertTrue(rgServer.output(), rgServer.output().contains("Message " + instanceId + " has been put in the Request Queue 2 times."));
		} finally {
			rgServer.stop();
		}
	}

	@Test
	public void gridComponentWritesItsWordXMLWhereMsxmlServesIt() throws Exception {
		// a grid component with the parts of the shipped base Grid widget, reading a data set
		String grid = new String(Files.readAllBytes(Paths.get(RgServerTest.class.getResource("/files/MASTER/widgets/Grid.xml").toURI())), StandardCharsets.UTF_8);
		// the grid's Word XML, written into the tenancy's RG_GENERATED_MSXML folder, is named in the report
		String name = gridMSXML("RGGRID", "('North', 10)", grid, null, "WORD");
		HttpResponse<byte[]> served = WebJobsTest.signIn().get("msxml/" + name);
		assertEquals(Browser.text(served), 200, served.statusCode());
		assertArrayEquals(Files.readAllBytes(new File("files/MASTER/generated/msxml", name).toPath()), served.body());
	}

	@Test
	public void gridDataRowsOfTwoRecordsMayBreakBetweenTheRecordsInWordXML() throws Exception {
		// a grid of one data row showing each record's region
		String word = msxmlText(gridMSXML("RGBREAK", "('North', 10), ('South', 20)", oneCellGrid("$REGION$"), null, "WORD"));
		// the row of the second record starts a new record, so a page may break before it
		Matcher second = Pattern.compile("<w:tr vrsRow=\"2\"[^>]*>").matcher(word);
		assertTrue(word, second.find() && word.contains("vrsRecNum=\"2\""));
		assertEquals("<w:tr vrsRow=\"2\">", second.group());
	}

	@Test
	public void gridHTMLCellKeepsItsTextAheadOfItsImageInExcelXML() throws Exception {
		// a grid of one data row whose cell is HTML: text, then an image
		String grid = oneCellGrid("<![CDATA[<html><p>Region $REGION$<img src=\"logo.png\"/></p></html>]]>");
		String excel = msxmlText(gridMSXML("RGEXCEL", "('North', 10)", grid, "EXCEL", "EXCEL"));
		Matcher data = Pattern.compile("<Data ss:Type=\"String\">([^<]*)</Data>").matcher(excel);
		assertTrue(excel, data.find());
		assertEquals("Region North{##logo.png,null,null,null,null,null##}", data.group(1));
	}

	/** A grid of one column and one data row, whose cell holds the value given. */
	private static String oneCellGrid(String cellValue) {
		return "<Grid><GrdSettings sqNo=\"1\" rfSqNo=\"0\"></GrdSettings><PrcHd sqNo=\"2\" rfSqNo=\"0\"></PrcHd>"
				+ "<Pagination sqNo=\"3\" rfSqNo=\"0\"></Pagination><NoDt sqNo=\"4\" rfSqNo=\"0\"></NoDt><Cp sqNo=\"5\" rfSqNo=\"0\"></Cp>"
				+ "<Col col=\"1\" sqNo=\"6\" rfSqNo=\"0\"></Col><Row row=\"1\" sqNo=\"7\" rfSqNo=\"0\"><RwTyp>Data</RwTyp><RwGrpLvl>0</RwGrpLvl></Row>"
				+ "<Cell row=\"1\" col=\"1\" sqNo=\"8\" rfSqNo=\"0\"><CelVal>" + cellValue + "</CelVal></Cell></Grid>";
	}

	/**
	 * Generates and renders a report of one grid component over the SALES rows given (an external
	 * H2 database), in the output format given (null: the request's own); the name of the grid's
	 * MSXML file (prefix WORD or EXCEL) that the report names under /vrs/msxml/.
	 */
	private static String gridMSXML(String code, String rows, String grid, String format, String prefix) throws Exception {
		String url = "jdbc:h2:mem:" + code.toLowerCase() + ";DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", "ext"); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE IF NOT EXISTS SALES (REGION VARCHAR(20), AMOUNT INTEGER)");
			s.execute("INSERT INTO SALES VALUES " + rows);
		}
		int connectorId = DgsJobsTest.createJdbcConnector(code, url, "ext").getConnectorKeyInfoData().getConnectorId();
		int rstId = DgsJobsTest.createRST(code, connectorId, "SELECT REGION, AMOUNT FROM SALES ORDER BY REGION").getrstInfoData().getRSTId();
		int reportId = RgJobsTest.createReport(code, "Grid", grid, grid, DgsJobsTest.createExternalDST(code, rstId).getDSTId());
		GenerateReportData request = RgJobsTest.request(reportId, code + " report");
		if (format != null) {
			request.getRepInstData().setOutFormat(format);
		}
		int instanceId = RgBD.generateReport(RgJobsTest.TID, request).getRepInstData().getReportInstID();
		try (Rendering rendering = new Rendering()) {
			Pattern path = Pattern.compile("/vrs/msxml/(" + prefix + "_[^<\\]]*\\.xml)");
			Matcher named = path.matcher("");
			for (long deadline = System.currentTimeMillis() + 180000; !named.find() && System.currentTimeMillis() < deadline;) {
				Thread.sleep(1000);
				named = path.matcher(String.valueOf(RgBD.getReportXML(RgJobsTest.TID, RgJobsTest.xmlKey(instanceId)).getRprtPropTran()));
			}
			assertTrue(rendering.output(), named.find(0));
			return named.group(1);
		}
	}

	private static String msxmlText(String name) throws Exception {
		return new String(Files.readAllBytes(new File("files/MASTER/generated/msxml", name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void crashRecoveryRequeuesTheUnfinishedRequests() throws Exception {
		int instanceId = RgBD.generateReport(RgJobsTest.TID, RgJobsTest.request(RgJobsTest.createReport("RGRECOVER"), "Recovered report"))
				.getRepInstData().getReportInstID();
		// the RG server took the request and stopped in the middle of generating it
		javax.jms.Connection connection = new org.apache.activemq.ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
		try {
			connection.start();
			javax.jms.Session session = connection.createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
			javax.jms.MessageConsumer consumer = session.createConsumer(session.createQueue("VRSRequestQueue"), "ReportInstanceID = " + instanceId);
			assertTrue(consumer.receive(10000) != null);
		} finally {
			connection.close();
		}
		RgJobsTest.execute("UPDATE TBL_RG_REPORT_REVISION SET REPORT_STATUS = '3.1' WHERE TID = 1 AND REPORT_INSTANCE_ID = " + instanceId);
		assertTrue(!RgJobsTest.queuedInstances().contains(" " + instanceId + " "));

		String output = ClientTool.run(com.tordanor.vrs3.rg2.util.jms.VRSCrashRecovery.class, "", "");
		assertTrue(output, RgJobsTest.queuedInstances().contains(" " + instanceId + " "));
		assertTrue("1".equals(RgBD.getReportInstanceDetails(RgJobsTest.TID, RgJobsTest.keyOf(instanceId), false).getReportStat()));
	}

	@Test
	public void inProcessMessageOfAnInstanceIdOfSevenDigitsIsSent() throws Exception {
		// the server's in-process queue and connection factory, by the names its java:/ references point to
		JMSConnectionProperties properties = new JMSConnectionProperties();
		properties.setDestinationName("openejb:Resource/VRSInProcessQueue");
		properties.setDestinationType("queue");
		properties.setConnectionFactoryType("openejb:Resource/VRSConnectionFactory");
		// instance 2147484, thread count 0 and timestamp 123 (a millisecond) join to the id 21474840123
		JMSQueueData data = new JMSQueueData();
		data.setReportInstanceID(2147484);
		data.setTimeStamp(123);
		new RequestQueue(RgJobsTest.TID, properties).PutinInProcessQueue(data);
		javax.jms.Connection connection = new org.apache.activemq.ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
		try {
			connection.start();
			javax.jms.Session session = connection.createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
			assertTrue(session.createConsumer(session.createQueue("VRSInProcessQueue"), "ReportInstanceID = 21474840123").receive(10000) != null);
		} finally {
			connection.close();
		}
	}

	/** A pool of one worker in the RG server's family of pools; take() gets its next request as its worker does. */
	static class FamilyPool extends VRSThreadPoolFamily {
		FamilyPool(FamilyPool child, String name, BusyFlag flag) throws Exception {
			super(1, child, name, flag);
		}

		ThreadPoolRequest take() {
			return getNextThread();
		}
	}

	@Test
	public void poolTakesParentWorkFirstOnceALowerPoolTookTheRequestPassedDown() throws Exception {
		BusyFlag flag = new BusyFlag();
		FamilyPool lowest = new FamilyPool(null, "lowest", flag);
		FamilyPool middle = new FamilyPool(lowest, "middle", flag);
		FamilyPool top = new FamilyPool(middle, "top", flag);
		Thread.sleep(500);
		// the top pool's worker is busy
		CountDownLatch running = new CountDownLatch(1), release = new CountDownLatch(1);
		top.addRequestToPoolFamily(() -> {
			running.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				// ends
			}
		});
		assertTrue(running.await(10, TimeUnit.SECONDS));
		List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		flag.getBusyFlag();
		try {
			// the top pool passes a request down to the middle pool as urgent; a worker of the lowest pool takes it
			top.addRequestToPoolFamily(() -> ran.add("passed down"));
			assertTrue(lowest.take() != null);
			top.addRequestToPool(() -> ran.add("top"));
			middle.addRequestToPool(() -> ran.add("middle"));
		} finally {
			flag.freeBusyFlag();
		}
		// the middle pool's worker takes the top pool's request first
		for (long deadline = System.currentTimeMillis() + 10000; ran.size() < 2 && System.currentTimeMillis() < deadline;) {
			Thread.sleep(100);
		}
		release.countDown();
		assertEquals("[top, middle]", ran.toString());
	}

	@Test
	public void thumbnailGeneratorMakesTheDefaultThumbnailOfAComponent() throws Exception {
		RgJobsTest.seedTenancyFiles();
		RgJobsTest.createReport("RGTHUMB");
		int component = RgJobsTest.count("SELECT COMP_DEFINITION_ID FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_CODE_CD = 'RGTHUMBC'");
		// the renderer stand-in draws the thumbnails the RG server hands over into the tenancy's generated folder
		Rendering rendering = new Rendering();
		ClientTool generator = ClientTool.start(com.tordanor.vrs.util.ThumbnailGenerator.class, "", "", "MASTER");
		try {
			String image = "SELECT COUNT(*) FROM TBL_THUMBNAIL_IMAGE I, TBL_COMPONENT_DEFINITION C WHERE I.TID = 1 AND C.TID = 1"
					+ " AND I.THUMBNAIL_ID = C.THUMBNAIL_INSTANCE_ID AND C.COMP_DEFINITION_ID = " + component;
			long deadline = System.currentTimeMillis() + 180000;
			while (System.currentTimeMillis() < deadline && RgJobsTest.count(image) == 0) {
				Thread.sleep(1000);
			}
			assertTrue(generator.output() + rendering.output(), RgJobsTest.count(image) == 1);
			long instance = RgJobsTest.count("SELECT THUMBNAIL_INSTANCE_ID FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_ID = " + component);
			assertEquals("5", RgBD.getReportInstanceDetails(RgJobsTest.TID, RgJobsTest.keyOf((int) instance), false).getReportStat());

			// the cache serves it as the component's default thumbnail: the rendered image, and its small copy
			InstantPreviewService previews = LocalEJB3ServiceLocator.getInstance().getInstantPreviewService();
			ThumbnailRequest request = new ThumbnailRequest();
			request.setComponentId(component);
			request.setGetDefault(true);
			ThumbnailData thumbnail = previews.getThumbnail(RgJobsTest.TID, request);
			assertEquals(instance, thumbnail.getThumbnailImageId());
			assertEquals(400, thumbnail.getWidth());
			assertEquals(102, ImageIO.read(new ByteArrayInputStream(previews.getImage(RgJobsTest.TID, instance, true, true, "png"))).getWidth());
		} finally {
			generator.stop();
			rendering.close();
		}
	}

	/**
	 * The RG server (started from its command, as below) and the renderer stand-in, running until
	 * closed: the reports queued through the program are generated, handed over to the stand-in
	 * and rendered by it into the tenancy's generated folder.
	 */
	public static class Rendering implements AutoCloseable {
		private final WRSStandIn wrs;
		private final ClientTool rgServer;
		private final String url;

		public Rendering() throws Exception {
			int port;
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
			wrs = new WRSStandIn(port, "/wrs/");
			wrs.setOutput("jdbc:h2:mem:vrs;DB_CLOSE_DELAY=-1;MODE=Oracle", new File(HTMLHelper.getGeneratedReportsDirectory(RgJobsTest.TID)));
			wrs.start();
			// the server's WRS list names it too: the RG server learns the tenancy's code through it
			url = "http://localhost:" + port + "/wrs/";
			WRSHelper.getInstance(RgJobsTest.TID).getWRSList().add(url);
			rgServer = ClientTool.start(JMSReceiveMessagesEventDriven.class, "", "WRS_LIST=" + url);
		}

		/** Waits (three minutes at most) until the instance is rendered (status 5); its file, where the program looks for it. */
		public File rendered(int instanceId) throws Exception {
			String status = null;
			long deadline = System.currentTimeMillis() + 180000;
			while (System.currentTimeMillis() < deadline && !"5".equals(status) && !"4".equals(status)) {
				Thread.sleep(500);
				status = RgBD.getReportInstanceDetails(RgJobsTest.TID, RgJobsTest.keyOf(instanceId), false).getReportStat();
			}
			assertEquals(output(), "5", status);
			File report = new File(CustomTaskHelper.getReportInstanceFilePath(RgJobsTest.TID, instanceId));
			assertTrue(report.getPath(), report.isFile());
			return report;
		}

		/** What the RG server printed so far. */
		public String output() throws Exception {
			return rgServer.output();
		}

		public void close() throws Exception {
			rgServer.stop();
			WRSHelper.getInstance(RgJobsTest.TID).getWRSList().remove(url);
			wrs.stop();
		}
	}

	/** Renders the queued report instances with the RG server and the renderer stand-in; their files. */
	public static File[] render(int... instanceIds) throws Exception {
		File[] reports = new File[instanceIds.length];
		try (Rendering rendering = new Rendering()) {
			for (int i = 0; i < instanceIds.length; i++) {
				reports[i] = rendering.rendered(instanceIds[i]);
			}
		}
		return reports;
	}
}
