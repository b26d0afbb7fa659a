package com.tordanor.vrs.reportdefinition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.releasetag.biz.bd.ExpImpBD;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.DuplicateCompData;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermData;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.server.EmbeddedVRSServer;
import com.tordanor.vrs.util.CalculateComponentDisconnect;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.WidgetDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportDataService;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportSectionService;
import com.tordanor.vrs3.reportdefinition.util.ExpressionEvaluator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The definition jobs the way their callers reach them (ReportDefinitionBD, ExpImpBD, CommonBD,
 * the EJB3 services, the tools' main()): the base widgets seeded from the style XML files of the
 * first tenancy (VRS), a default style with its widget and permissions, a component with its own
 * style and its copy into a report, a report definition over that copy, and the tools.
 */
public class ReportDefinitionJobsTest extends VRSServerTestCase {

	static final int TID = 1;
	static final int ADMIN = 1;
	static final int ADMIN_ROLE = 1;
	/** Grid styles with the parts every grid has: settings, preceding heading, pagination, no-data text and caption. */
	static final String STYLE_GRID = grid("0", "");
	static final String CHANGED_GRID = grid("0", "<Col sqNo=\"6\" rfSqNo=\"0\"></Col>");
	static final String COMPONENT_GRID = grid("1", "");
	static final String[] BASE_WIDGETS = { "Grid", "Raw", "BarChart", "ColumnChart", "LineChart", "PieChart", "ScatterChart", "StockChart",
			"TableOfContents", "TemplateData", "Text" };

	@BeforeClass
	public static void baseWidgetsAreSeededFromTheStyleFiles() throws Exception {
		File widgets = new File("files/" + TenantConfigUtility.getTenancySpecificDirectoryPrefix(TID) + "/widgets");
		widgets.mkdirs();
		for (String type : BASE_WIDGETS) {
			String xml = "<style>\n\t<" + type + "><Title><Text>" + type + " title</Text></Title></" + type + ">\n</style>";
			Files.write(new File(widgets, type + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		}
		CommonBD.createBaseWidgets(TID);
	}

	@Test
	public void widgetsBaseAndUserDefined() throws Exception {
		assertEquals(10, ReportDefinitionBD.getBaseWidgetId(TID, "Grid"));
		assertEquals(4, ReportDefinitionBD.getBaseWidgetId(TID, "PieChart"));
		WidgetData grid = ReportDefinitionBD.getWidgetDetails(TID, "10");
		assertEquals("Grid", grid.getStrRefWidgName());
		assertEquals("<style><Grid><Title><Text>Grid title</Text></Title></Grid></style>", grid.getStrXMLString().trim());
		WidgetData pie = ReportDefinitionBD.getWidgetDetails(TID, "4");
		assertEquals("<Text>PieChart title</Text>", ((java.util.Hashtable<?, ?>) pie.getObjWidgProperties()).get("/PieChart/Title"));
		assertEquals(BASE_WIDGETS.length, LocalEJB3ServiceLocator.getInstance().getWidgetService().getBaseWidgets(TID).size());

		// seeding again updates the base widgets in place
		CommonBD.createBaseWidgets(TID);
		assertEquals(BASE_WIDGETS.length, count("SELECT COUNT(*) FROM TBL_WIDGET WHERE TID = 1 AND WIDGET_DEFAULT_FLAG_FG > 0"));

		WidgetData mine = new WidgetData();
		mine.setStrWidgetName("Grid");
		mine.setStrRefWidgName("Grid");
		mine.setModXMLString("<grid rows=\"3\"/>");
		mine.setIModifdById(ADMIN);
		mine.setStrModuleID("STYLE");
		ReportDefinitionBD.createWidgetDetails(TID, mine);
		int mineId = count("SELECT MAX(WIDGET_ID) FROM TBL_WIDGET WHERE TID = 1 AND WIDGET_DEFAULT_FLAG_FG = 0");
		assertTrue(mineId > 12);
		assertEquals(10, count("SELECT WIDGET_REFERENCE_ID FROM TBL_WIDGET_REFERENCE WHERE TID = 1 AND WIDGET_ID = " + mineId));
		WidgetDTO read = LocalEJB3ServiceLocator.getInstance().getWidgetService().getWidget(TID, (long) mineId);
		assertEquals("<grid rows=\"3\"/>", read.getPropertiesBlobAsString());
	}

	@Test
	public void styleIsCreatedReadAndUpdated() throws Exception {
		StyleDefnInfoListData style = createDefaultStyle("JOBSTYLE");
		int styleId = Integer.parseInt(style.getMStyleData().getStrStyleDefnID());

		StyleDefnInfoListData read = ReportDefinitionBD.getStyleDetails(TID, styleId);
		assertEquals("JOBSTYLE", read.getMStyleData().getStrStyleDefnCode());
		assertEquals(styleId, read.getMStyleData().getIRefStyleID());
		assertEquals(1, read.getMStylePermList().getSize());
		assertEquals(ADMIN_ROLE, read.getMStylePermList().getGenericPermDataAt(0).getIRoleID());
		assertEquals(STYLE_GRID, read.getMWidgetData().getStrXMLString().trim());
		WidgetInfoData widgets = ReportDefinitionBD.getWidgetCompProperties(TID, "" + styleId);
		assertEquals(Integer.parseInt(read.getMStyleData().getStrWidgetID()), widgets.getIWidgetID());

		read.getMStyleData().setStrNotes("changed");
		read.getMWidgetData().setModXMLString(CHANGED_GRID);
		read.getMWidgetData().setHtbHashProperties(null);
		ExpImpBD.updateStyleDetails(TID, read);
		StyleDefnInfoListData again = ReportDefinitionBD.getStyleDetails(TID, styleId);
		assertEquals("changed", again.getMStyleData().getStrNotes());
		assertEquals(CHANGED_GRID, again.getMWidgetData().getStrXMLString().trim());

		try {
			ExpImpBD.createStyleDetails(TID, styleData("JOBSTYLE"));
			fail("a second style with the code was stored");
		} catch (VermilionNonFatalException e) {
			assertEquals(19002, e.getErrorCode());
		}
	}

	@Test
	public void componentIsCreatedDuplicatedAndDisconnected() throws Exception {
		int styleId = Integer.parseInt(createDefaultStyle("COMPSTYLE").getMStyleData().getStrStyleDefnID());
		CompDefnInfoListData comp = createComponent("JOBCOMP", styleId);
		int compId = Integer.parseInt(comp.getMCompDefnData().getStrCompDefnID());

		CompDefnInfoListData read = ReportDefinitionBD.getCompDefnDetails(TID, compId);
		CompDefnData data = read.getMCompDefnData();
		assertEquals("JOBCOMP", data.getStrCompDefnCode());
		assertTrue(data.getIStyleDefnID() != styleId);
		assertEquals(styleId, data.getIStyleRefDefnID());
		assertEquals(1, read.getMCompDefnPermList().getSize());
		assertEquals(COMPONENT_GRID, read.getWidgetModXML().getStrXMLString().trim());
		assertEquals(compId, ReportDefinitionBD.getCompDefnIdFromStyle(TID, data.getIStyleDefnID()));

		int copyId = duplicate(compId);
		CompDefnData copy = ReportDefinitionBD.getCompDefnDetails(TID, copyId).getMCompDefnData();
		assertEquals(0, copy.getICompDefnDefltFlg());
		assertEquals(data.getIStyleDefnID(), copy.getIStyleRefDefnID());

		// properties applicable and same (bits 0 and 1): a change of the style's properties
		// clears the "same" bit of the component that inherits it
		execute("UPDATE TBL_COMPONENT_DEFINITION SET COMP_DISCONNECT_STATE_NUM = 3 WHERE TID = 1 AND COMP_DEFINITION_ID = " + compId);
		ReportDefinitionBD.updateComponentDisconnectStateForStyleId(TID, styleId, true, false);
		assertEquals(1, count("SELECT COMP_DISCONNECT_STATE_NUM FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_ID = " + compId));
	}

	@Test
	public void reportDefinitionIsCreatedAndReadBack() throws Exception {
		int styleId = Integer.parseInt(createDefaultStyle("REPSTYLE").getMStyleData().getStrStyleDefnID());
		int compId = Integer.parseInt(createComponent("REPCOMP", styleId).getMCompDefnData().getStrCompDefnID());
		int copyId = duplicate(compId);

		ReportDefnInfoListData report = new ReportDefnInfoListData();
		ReportDefnData data = new ReportDefnData();
		data.setStrReportDefnName("Job report");
		data.setStrReportDefnCode("JOBREP");
		data.setStrDefltOutputType("PDF");
		data.setStrDefltProdOwnerID("" + ADMIN_ROLE);
		data.setStrDelAfterMonths("12");
		data.setIModifdByID(ADMIN);
		report.setMReportDefnData(data);
		report.setMReportDefnPermList(perms());
		ReportSectionData section = new ReportSectionData();
		section.setStrReportProperties("<Report><SecList><Section><ComList><Item><ComDt><Id>" + copyId + "</Id></ComDt></Item></ComList></Section></SecList></Report>");
		section.setIModifiedByID(ADMIN);
		report.setMReportSectionData(section);
		ReportTableRSListData table = new ReportTableRSListData();
		ReportTableData row = new ReportTableData();
		row.setICompDefnID(copyId);
		row.setIModifdByID(ADMIN);
		row.setHideRule(true);
		table.add(row);
		report.setMReportTableRSListData(table);
		report = ReportDefinitionBD.createReportDefnDetails(TID, report);
		int reportId = Integer.parseInt(report.getMReportDefnData().getStrReportDefnID());

		ReportDefnInfoListData read = ReportDefinitionBD.getReportDefnDetails(TID, reportId);
		assertEquals("JOBREP", read.getMReportDefnData().getStrReportDefnCode());
		assertEquals("ADMIN", read.getMReportDefnData().getStrDefltProdOwnRoleCode());
		assertEquals(1, read.getMReportDefnPermList().getSize());
		assertEquals(1, read.getMReportTableRSListData().getSize());
		assertEquals(copyId, read.getMReportTableRSListData().getReportTableDataAt(0).getICompDefnID());
		assertTrue(read.getMReportTableRSListData().getReportTableDataAt(0).getHideRule());
		assertTrue(read.getMReportSectionData().getStrReportProperties().contains("<Id>" + copyId + "</Id>"));
		assertEquals(1, read.getMReportHistory().getSize());
		// the same report through the EJB3 services report generation uses
		LocalEJB3ServiceLocator services = LocalEJB3ServiceLocator.getInstance();
		assertEquals("Job report", services.getReportDefinitionService().findById(TID, (long) reportId).getReportName());
		assertTrue(((ReportSectionService) ServiceLocator.getInstance().getResource("ReportSectionBean/local")).findByReportDefinition(TID, (long) reportId).getReportPropertiesReportSectionDTO()
				.getReportPropertiesBlobAsString().contains("<Id>" + copyId + "</Id>"));
		assertTrue(((ReportDataService) ServiceLocator.getInstance().getResource("ReportDataBean/local")).findReportDefinitionComponentsData(TID, (long) reportId).getReportComponentRulesDTOMap()
				.containsKey((long) copyId));
	}

	@Test
	public void calculateComponentDisconnectToolUpdatesTheTenancysComponents() throws Exception {
		int styleId = Integer.parseInt(createDefaultStyle("TOOLSTYLE").getMStyleData().getStrStyleDefnID());
		int compId = Integer.parseInt(createComponent("TOOLCOMP", styleId).getMCompDefnData().getStrCompDefnID());
		execute("UPDATE TBL_COMPONENT_DEFINITION SET COMP_DISCONNECT_STATE_NUM = 4095 WHERE TID = 1 AND COMP_DEFINITION_ID = " + compId);
		String out = runTool(CalculateComponentDisconnect.class, "VRS", "Y");
		assertFalse(out, out.contains("aborted"));
		assertTrue(out, out.contains("disconnect state for component definition") && out.contains("Component TOOLCOMP"));
		assertTrue(out, out.matches("(?s).*Disconnect states calculated and updated for [1-9][0-9]* components.*"));
		// the state was recalculated from the component and its styles
		assertTrue(count("SELECT COMP_DISCONNECT_STATE_NUM FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_ID = " + compId) != 4095);
	}

	@Test
	public void expressionEvaluatorConsoleEvaluatesEachLine() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream("1+2*3\n7/2\n".getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			ExpressionEvaluator.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("Read: 1+2*3"));
		assertTrue(text, text.contains("\n7\n") || text.contains("\n7.") );
		assertTrue(text, text.contains("3.5"));
	}

	/* ------------------------------------------------------------------------------------------- */

	private static String grid(String refSeqNo, String more) {
		StringBuilder xml = new StringBuilder("<Grid>");
		String[] parts = { "GrdSettings", "PrcHd", "Pagination", "NoDt", "Cp" };
		for (int i = 0; i < parts.length; i++) {
			xml.append("<").append(parts[i]).append(" sqNo=\"").append(i + 1).append("\" rfSqNo=\"").append("0".equals(refSeqNo) ? 0 : i + 1)
					.append("\"></").append(parts[i]).append(">");
		}
		return xml.append(more).append("</Grid>").toString();
	}

	private static GenericPermListData perms() {
		GenericPermListData perms = new GenericPermListData();
		GenericPermData perm = new GenericPermData();
		perm.setIRoleID(ADMIN_ROLE);
		perm.setIPermissionFlg(2);
		perms.add(perm);
		return perms;
	}

	private static StyleDefnInfoListData styleData(String code) {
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
		widget.setStrWidgetName("Grid");
		widget.setStrRefWidgName("Grid");
		widget.setModXMLString(STYLE_GRID);
		widget.setIModifdById(ADMIN);
		style.setMWidgetData(widget);
		style.setMStylePermList(perms());
		return style;
	}

	private static StyleDefnInfoListData createDefaultStyle(String code) throws Exception {
		StyleDefnInfoListData style = ExpImpBD.createStyleDetails(TID, styleData(code));
		assertTrue(Integer.parseInt(style.getMStyleData().getStrStyleDefnID()) > 0);
		return style;
	}

	private static CompDefnInfoListData createComponent(String code, int styleId) throws Exception {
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
		WidgetData own = new WidgetData();
		own.setRefStyleID(styleId);
		own.setModXMLString(COMPONENT_GRID);
		own.setIModifdById(ADMIN);
		comp.setWidgetModXML(own);
		return ExpImpBD.createCompDefnDetails(TID, comp);
	}

	private static int duplicate(int compId) throws Exception {
		ViewCompListData list = new ViewCompListData();
		DuplicateCompData dup = new DuplicateCompData();
		dup.setCompId(compId);
		dup.setUserId(ADMIN);
		list.add(dup);
		list = ReportDefinitionBD.addDuplicateReportComponent(TID, list);
		int copyId = ((DuplicateCompData) list.getCompAt(0)).getNewComponentId();
		assertTrue(copyId > compId);
		return copyId;
	}

	/**
	 * Runs a tool's main() in a process of its own with the client VermilionJNDI.properties
	 * (pointed at this run's port) first on the class path, and returns what it printed.
	 */
	private static String runTool(Class<?> tool, String... args) throws Exception {
		File clientDir = Files.createTempDirectory("rd-client").toFile();
		File basedir = new File(System.getProperty("basedir", "."));
		String jndi = new String(Files.readAllBytes(new File(basedir, "src/main/tomee/client/VermilionJNDI.properties").toPath()),
				StandardCharsets.ISO_8859_1).replace("localhost:8080", "localhost:" + EmbeddedVRSServer.getHttpPort());
		Files.write(new File(clientDir, "VermilionJNDI.properties").toPath(), jndi.getBytes(StandardCharsets.ISO_8859_1));
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(clientDir.getPath() + File.pathSeparator + System.getProperty("java.class.path"));
		command.add(tool.getName());
		for (String arg : args) {
			command.add(arg);
		}
		Process process = new ProcessBuilder(command).directory(clientDir).redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				output.write(buffer, 0, n);
			}
		}
		assertTrue(tool.getSimpleName() + " did not finish", process.waitFor(300, TimeUnit.SECONDS));
		return output.toString("UTF-8");
	}

	private static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", "");
	}

	private static void execute(String sql) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	private static int count(String sql) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getInt(1) : 0;
		}
	}
}
