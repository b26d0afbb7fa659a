/*
 * Drives the definition jobs end to end against a running test server and checks their effects
 * both through the same calls and directly in the H2 tables. A one-time class setup writes a style
 * XML file for each base widget type and seeds the base widgets from them. Each test then builds
 * what it needs through shared helpers: a Grid style, a component with its own style, duplicated
 * copies, and report definitions. Codes differ per test because all tests share one tenancy and
 * database and nothing is cleaned up. Raw SQL through execute and count sets up states the jobs
 * cannot reach and reads back results the beans do not return.
 */
package com.tordanor.vrs.reportdefinition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.biz.data.ComponentInstantPreviewEntityCriteriaData;
import com.tordanor.vrs.dgs.biz.data.EntityKeyFldListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataListData;
import com.tordanor.vrs.releasetag.biz.bd.ExpImpBD;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.CompOverrdRstData;
import com.tordanor.vrs.reportdefinition.biz.data.ContentSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleGroupListData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.reportdefinition.biz.ejb.ComponentDefinition;
import com.tordanor.vrs.reportdefinition.biz.ejb.ComponentDefinitionHome;
import com.tordanor.vrs.reportdefinition.biz.ejb.ReportDefinition;
import com.tordanor.vrs.reportdefinition.biz.ejb.ReportDefinitionHome;
import com.tordanor.vrs.reportdefinition.biz.ejb.StyleDefinition;
import com.tordanor.vrs.reportdefinition.biz.ejb.StyleDefinitionHome;
import com.tordanor.vrs.reportdefinition.util.ContentFilterUtil;
import com.tordanor.vrs.rg.RgJobsTest;
import com.tordanor.vrs.rg.util.IRuleProcessor;
import com.tordanor.vrs.server.ClientTool;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrs.util.CalculateComponentDisconnect;
import com.tordanor.vrs.web.WebJobsTest;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.WidgetDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.StyleDefinitionDTO;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONML;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The definition jobs the way their callers reach them (ReportDefinitionBD, ExpImpBD, CommonBD,
 * the EJB3 services, the tools' main()): the base widgets seeded from the style XML files of the
 * first tenancy (MASTER), a default style with its widget and permissions, a component with its own
 * style and its copy into a report, a report definition over that copy, and the tools.
 */
public class ReportDefinitionJobsTest extends VRSServerTestCase {

	/**
	 * The tenancy every call here passes; the raw SQL strings hard-code TID = 1 to match it.
	 */
	static final int TID = 1;
	/**
	 * User id used as the modifier and as the user whose lists are read; it is also written
	 * literally as 1 in the raw SQL inserts.
	 */
	static final int ADMIN = 1;
	/**
	 * Role the default style permission is expected to carry.
	 */
	static final int ADMIN_ROLE = 1;
	/** Grid styles with the parts every grid has: settings, preceding heading, pagination, no-data text and caption. */
	static final String STYLE_GRID = grid("0", "");
	/**
	 * Same five parts as STYLE_GRID plus one column at sequence 6, so an update can be told apart
	 * from the created XML.
	 */
	static final String CHANGED_GRID = grid("0", "<Col sqNo=\"6\" rfSqNo=\"0\"></Col>");
	/**
	 * Any refSeqNo other than "0" makes each part refer to its own sequence, so this grid has
	 * rfSqNo 1 to 5 where STYLE_GRID has 0 throughout.
	 */
	static final String COMPONENT_GRID = grid("1", "");
	/**
	 * One style file is written per name below, so the seeded base widget count must equal this
	 * array's length (11).
	 */
	static final String[] BASE_WIDGETS = { "Grid", "Raw", "BarChart", "ColumnChart", "LineChart", "PieChart", "ScatterChart", "StockChart",
			"TableOfContents", "TemplateData", "Text" };

	/**
	 * Runs once before any test; every test relies on the base widgets, for example the Grid that
	 * styles and components build on.
	 */
	@BeforeClass
	public static void baseWidgetsAreSeededFromTheStyleFiles() throws Exception {
		// Tenancy-specific widget folder under files/; mkdirs leaves an existing folder in place,
		// so reruns only overwrite the files.
		File widgets = new File("files/" + TenantConfigUtility.getTenancySpecificDirectoryPrefix(TID) + "/widgets");
		widgets.mkdirs();
		for (String type : BASE_WIDGETS) {
			// For "Grid" this gives "<style>\n\t<Grid><Title><Text>Grid
			// title</Text></Title></Grid>\n</style>"; the stored form checked later has the
			// newline and tab gone.
			String xml = "<style>\n\t<" + type + "><Title><Text>" + type + " title</Text></Title></" + type + ">\n</style>";
			Files.write(new File(widgets, type + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		}
		CommonBD.createBaseWidgets(TID);
	}

	/**
	 * Checks the seeded base widgets by id and content, that reseeding adds no rows, and that a
	 * user widget is linked to its base widget.
	 */
	@Test
	public void widgetsBaseAndUserDefined() throws Exception {
		// Ids the seeding is expected to give the Grid and PieChart base widgets in this tenancy.
		assertEquals(10, ReportDefinitionBD.getBaseWidgetId(TID, "Grid"));
		assertEquals(4, ReportDefinitionBD.getBaseWidgetId(TID, "PieChart"));
		WidgetData grid = ReportDefinitionBD.getWidgetDetails(TID, "10");
		assertEquals("Grid", grid.getStrRefWidgName());
		assertEquals("<style><Grid><Title><Text>Grid title</Text></Title></Grid></style>", grid.getStrXMLString().trim());
		WidgetData pie = ReportDefinitionBD.getWidgetDetails(TID, "4");
		// Widget properties come back as a Hashtable keyed by element path, holding the inner XML
		// of that element.
		assertEquals("<Text>PieChart title</Text>", ((java.util.Hashtable<?, ?>) pie.getObjWidgProperties()).get("/PieChart/Title"));
		assertEquals(BASE_WIDGETS.length, LocalEJB3ServiceLocator.getInstance().getWidgetService().getBaseWidgets(TID).size());

		// seeding again updates the base widgets in place
		CommonBD.createBaseWidgets(TID);
		// Still 11 default-flagged rows after the second seeding, so existing base widgets were
		// updated rather than inserted again.
		assertEquals(BASE_WIDGETS.length, count("SELECT COUNT(*) FROM TBL_WIDGET WHERE TID = 1 AND WIDGET_DEFAULT_FLAG_FG > 0"));

		WidgetData mine = new WidgetData();
		mine.setStrWidgetName("Grid");
		mine.setStrRefWidgName("Grid");
		mine.setModXMLString("<grid rows=\"3\"/>");
		mine.setIModifdById(ADMIN);
		mine.setStrModuleID("STYLE");
		ReportDefinitionBD.createWidgetDetails(TID, mine);
		// The newest non-default widget is the one just created; count returns this MAX as an int.
		int mineId = count("SELECT MAX(WIDGET_ID) FROM TBL_WIDGET WHERE TID = 1 AND WIDGET_DEFAULT_FLAG_FG = 0");
		assertTrue(mineId > 12);
		// The reference row ties the user widget named after "Grid" to base widget 10, the Grid id
		// asserted above.
		assertEquals(10, count("SELECT WIDGET_REFERENCE_ID FROM TBL_WIDGET_REFERENCE WHERE TID = 1 AND WIDGET_ID = " + mineId));
		WidgetDTO read = LocalEJB3ServiceLocator.getInstance().getWidgetService().getWidget(TID, (long) mineId);
		assertEquals("<grid rows=\"3\"/>", read.getPropertiesBlobAsString());
		// properties written through the service read back as written
		LocalEJB3ServiceLocator.getInstance().getWidgetService().setProperties(TID, mineId, "<grid><Hd>Profit &amp; Loss</Hd></grid>");
		assertEquals("<grid><Hd>Profit &amp; Loss</Hd></grid>", LocalEJB3ServiceLocator.getInstance().getWidgetService().getPropertiesAsString(TID, mineId));
	}

	/**
	 * Covers create, read, update and the rejection of a duplicate style code.
	 */
	@Test
	public void styleIsCreatedReadAndUpdated() throws Exception {
		StyleDefnInfoListData style = createDefaultStyle("JOBSTYLE");
		int styleId = Integer.parseInt(style.getMStyleData().getStrStyleDefnID());

		StyleDefnInfoListData read = ReportDefinitionBD.getStyleDetails(TID, styleId);
		assertEquals("JOBSTYLE", read.getMStyleData().getStrStyleDefnCode());
		// A freshly created style refers to itself as its reference style.
		assertEquals(styleId, read.getMStyleData().getIRefStyleID());
		assertEquals(1, read.getMStylePermList().getSize());
		assertEquals(ADMIN_ROLE, read.getMStylePermList().getGenericPermDataAt(0).getIRoleID());
		assertEquals(STYLE_GRID, read.getMWidgetData().getStrXMLString().trim());
		// The widget properties looked up by style id must name the same widget the style record
		// holds.
		WidgetInfoData widgets = ReportDefinitionBD.getWidgetCompProperties(TID, "" + styleId);
		assertEquals(Integer.parseInt(read.getMStyleData().getStrWidgetID()), widgets.getIWidgetID());

		read.getMStyleData().setStrNotes("changed");
		read.getMWidgetData().setModXMLString(CHANGED_GRID);
		// Hash properties are cleared before the update; the read that follows expects
		// CHANGED_GRID as the stored XML.
		read.getMWidgetData().setHtbHashProperties(null);
		ExpImpBD.updateStyleDetails(TID, read);
		StyleDefnInfoListData again = ReportDefinitionBD.getStyleDetails(TID, styleId);
		assertEquals("changed", again.getMStyleData().getStrNotes());
		assertEquals(CHANGED_GRID, again.getMWidgetData().getStrXMLString().trim());

		// Creating a style whose code JOBSTYLE already exists must fail with the non-fatal
		// exception and error code 19002.
		try {
			ExpImpBD.createStyleDetails(TID, styleData("JOBSTYLE"));
			fail("a second style with the code was stored");
		} catch (VermilionNonFatalException e) {
			assertEquals(19002, e.getErrorCode());
		}
	}

	/**
	 * Two DTOs with the same style id but different tenancies must not compare equal.
	 */
	@Test
	public void styleDefinitionsOfTwoTenanciesDiffer() {
		StyleDefinitionDTO first = new StyleDefinitionDTO();
		first.setTid(1);
		first.setStyleDefinitionId(7L);
		StyleDefinitionDTO second = new StyleDefinitionDTO();
		second.setTid(2);
		second.setStyleDefinitionId(7L);
		assertNotEquals(first, second);
	}

	/**
	 * A component gets its own style that refers to the chosen one; a copy refers to the
	 * component's style, and disconnect state reacts to style changes.
	 */
	@Test
	public void componentIsCreatedDuplicatedAndDisconnected() throws Exception {
		int styleId = Integer.parseInt(createDefaultStyle("COMPSTYLE").getMStyleData().getStrStyleDefnID());
		CompDefnInfoListData comp = createComponent("JOBCOMP", styleId, null);
		int compId = Integer.parseInt(comp.getMCompDefnData().getStrCompDefnID());

		CompDefnInfoListData read = ReportDefinitionBD.getCompDefnDetails(TID, compId);
		CompDefnData data = read.getMCompDefnData();
		assertEquals("JOBCOMP", data.getStrCompDefnCode());
		// The component is not stored on the given style but on a new one of its own, whose
		// reference is the given style.
		assertTrue(data.getIStyleDefnID() != styleId);
		assertEquals(styleId, data.getIStyleRefDefnID());
		assertEquals(1, read.getMCompDefnPermList().getSize());
		assertEquals(COMPONENT_GRID, read.getWidgetModXML().getStrXMLString().trim());
		// The reverse lookup: from the component's own style id back to the component.
		assertEquals(compId, ReportDefinitionBD.getCompDefnIdFromStyle(TID, data.getIStyleDefnID()));

		// The copy is made through the shared helper in RgJobsTest and its new id returned.
		int copyId = RgJobsTest.duplicate(compId);
		CompDefnData copy = ReportDefinitionBD.getCompDefnDetails(TID, copyId).getMCompDefnData();
		// A copy is not a default component, and its style reference points at the original
		// component's own style rather than the first style.
		assertEquals(0, copy.getICompDefnDefltFlg());
		assertEquals(data.getIStyleDefnID(), copy.getIStyleRefDefnID());

		// properties applicable and same (bits 0 and 1): a change of the style's properties
		// clears the "same" bit of the component that inherits it
		execute("UPDATE TBL_COMPONENT_DEFINITION SET COMP_DISCONNECT_STATE_NUM = 3 WHERE TID = 1 AND COMP_DEFINITION_ID = " + compId);
		ReportDefinitionBD.updateComponentDisconnectStateForStyleId(TID, styleId, true, false);
		// Starting from 3 (bits 0 and 1), clearing bit 1 leaves 1.
		assertEquals(1, count("SELECT COMP_DISCONNECT_STATE_NUM FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_ID = " + compId));
	}

	/**
	 * Text components are compared with their style on the list settings, whether or not the
	 * component adds a heading.
	 */
	@Test
	public void textComponentWithoutHeadingIsComparedWithItsStyle() throws Exception {
		// a text style and component with lists but no heading or default part
		int styleId = RgJobsTest.createStyle("TEXTLISTSTYLE", "Text", "<Text><Lists><List>Numbered</List><Bullet/></Lists></Text>");
		int compId = RgJobsTest.createComponent("TEXTLISTCOMP", styleId, "<Text><Lists><List>Bullet</List><Bullet/></Lists></Text>");
		// Differences are rendered with toString and checked as text; the unit name and the
		// trailing 1 are passed the same way in every comparison here.
		String differences = LocalEJB3ServiceLocator.getInstance().getComponentDefinitionService().getComponentDifferences(TID, "Centimetres", compId, 1).toString();
		// The message argument puts the whole differences text into a failure report.
		assertTrue(differences, differences.contains("Bullet") && differences.contains("Numbered"));
		// a component that adds a heading its style has not got
		int headedId = RgJobsTest.createComponent("TEXTHDCOMP", styleId, "<Text><Hd><Show>1</Show><Text>Own</Text></Hd><Lists><List>Bullet</List><Bullet/></Lists></Text>");
		differences = LocalEJB3ServiceLocator.getInstance().getComponentDefinitionService().getComponentDifferences(TID, "Centimetres", headedId, 1).toString();
		// The heading the style lacks must not stop the list difference from being reported.
		assertTrue(differences, differences.contains("Bullet") && differences.contains("Numbered"));
	}

	@Test
	public void chartComponentWhoseLegendHasNoBorderIsComparedWithItsStyle() throws Exception {
		// The style has a full heading with footnote and auto sizes; the component has none and
		// changes only the legend placement.
		String heading = "<Hd><Show>1</Show><Text>Sales</Text><Footnote><FnTxt>Note</FnTxt></Footnote><WdType>Auto</WdType><HtType>Auto</HtType></Hd>";
		int styleId = RgJobsTest.createStyle("LEGENDSTYLE", "BarChart", "<BarChart>" + heading + "<Legend><Show>1</Show><Place>Right</Place></Legend></BarChart>");
		int compId = RgJobsTest.createComponent("LEGENDCOMP", styleId, "<BarChart><Legend><Show>1</Show><Place>Bottom</Place></Legend></BarChart>");
		String differences = LocalEJB3ServiceLocator.getInstance().getComponentDefinitionService().getComponentDifferences(TID, "Centimetres", compId, 1).toString();
		// Both placements, the component's Bottom and the style's Right, appear among the
		// differences.
		assertTrue(differences, differences.contains("Bottom") && differences.contains("Right"));
	}

	@Test
	public void rawComponentIsComparedWithItsStyleOnTheRetainPositionSwitch() throws Exception {
		// Style and component differ only in the retain-position flag, 0 against 1.
		int styleId = RgJobsTest.createStyle("RAWSTYLE", "Raw", raw("0"));
		int compId = RgJobsTest.createComponent("RAWCOMP", styleId, raw("1"));
		String differences = LocalEJB3ServiceLocator.getInstance().getComponentDefinitionService().getComponentDifferences(TID, "Centimetres", compId, 1).toString();
		// The difference is reported under its message key rather than a translated label.
		assertTrue(differences, differences.contains("raw.content.slide.number.retain.position.label"));
	}

	/** A raw style or component whose content sets only the slide number's retain-position switch. */
	private static String raw(String retainPosition) {
		// Two parts with sequences 1 and 2 and no reference, around a content element holding the
		// flag.
		return "<Raw><PrcHd sqNo=\"1\" rfSqNo=\"0\"></PrcHd><Content><RetainRelPos>" + retainPosition + "</RetainRelPos></Content>"
				+ "<Cp sqNo=\"2\" rfSqNo=\"0\"></Cp></Raw>";
	}

	/**
	 * A report over a component copy is created with one report table row, then read back through
	 * the delegate and through the EJB3 services report generation uses.
	 */
	@Test
	public void reportDefinitionIsCreatedAndReadBack() throws Exception {
		int styleId = Integer.parseInt(createDefaultStyle("REPSTYLE").getMStyleData().getStrStyleDefnID());
		int compId = Integer.parseInt(createComponent("REPCOMP", styleId, null).getMCompDefnData().getStrCompDefnID());
		int copyId = RgJobsTest.duplicate(compId);

		// Report XML with one section listing the copy by id in its component list.
		ReportDefnInfoListData report = RgJobsTest.report("JOBREP", "<Report><SecList><Section><ComList><Item><ComDt><Id>" + copyId
				+ "</Id></ComDt></Item></ComList></Section></SecList></Report>");
		ReportTableRSListData table = new ReportTableRSListData();
		ReportTableData row = new ReportTableData();
		row.setICompDefnID(copyId);
		row.setIModifdByID(ADMIN);
		// The hide-rule flag is set so the read-back can prove it is stored per row.
		row.setHideRule(true);
		table.add(row);
		report.setMReportTableRSListData(table);
		report = ReportDefinitionBD.createReportDefnDetails(TID, report);
		int reportId = Integer.parseInt(report.getMReportDefnData().getStrReportDefnID());

		ReportDefnInfoListData read = ReportDefinitionBD.getReportDefnDetails(TID, reportId);
		assertEquals("JOBREP", read.getMReportDefnData().getStrReportDefnCode());
		// The default production owner role code is filled in on creation, since the test never
		// sets it.
		assertEquals("ADMIN", read.getMReportDefnData().getStrDefltProdOwnRoleCode());
		assertEquals(1, read.getMReportDefnPermList().getSize());
		assertEquals(1, read.getMReportTableRSListData().getSize());
		assertEquals(copyId, read.getMReportTableRSListData().getReportTableDataAt(0).getICompDefnID());
		assertTrue(read.getMReportTableRSListData().getReportTableDataAt(0).getHideRule());
		assertTrue(read.getMReportSectionData().getStrReportProperties().contains("<Id>" + copyId + "</Id>"));
		// Creation writes exactly one history entry.
		assertEquals(1, read.getMReportHistory().getSize());
		// the same report through the EJB3 services report generation uses
		assertTrue(((ReportSectionService) ServiceLocator.getInstance().getResource("ReportSectionBean/local")).findByReportDefinition(TID, (long) reportId).getReportPropertiesReportSectionDTO()
				.getReportPropertiesBlobAsString().contains("<Id>" + copyId + "</Id>"));
		// The components data of the report is keyed by component id, so the copy's id must be a
		// key.
		assertTrue(((ReportDataService) ServiceLocator.getInstance().getResource("ReportDataBean/local")).findReportDefinitionComponentsData(TID, (long) reportId).getReportComponentRulesDTOMap()
				.containsKey((long) copyId));
	}

	/**
	 * Two requests with different sessions must each yield their own section, so no ordering
	 * result is shared between sessions.
	 */
	@Test
	public void eachSessionOrdersTheSectionsOfItsOwnReport() {
		// Element 1 of the ordered list is the session's single section, here named Summary; the
		// next line expects Detail from its own session.
		assertEquals("Summary", ((ContentSectionData) ContentFilterUtil.orderContentFilters(sections("Summary"), 0, 1, false).get(1)).getSectionName());
		assertEquals("Detail", ((ContentSectionData) ContentFilterUtil.orderContentFilters(sections("Detail"), 0, 1, false).get(1)).getSectionName());
	}

	/** A request of a session whose report has one section, number 1, of the given name, and no content filters. */
	static HttpServletRequest sections(String name) {
		// Section number 1 matches the TreeMap key it is stored under.
		ContentSectionData section = new ContentSectionData();
		section.setSectionNumber(1);
		section.setSectionName(name);
		TreeMap<Integer, ContentSectionData> sections = new TreeMap<Integer, ContentSectionData>();
		sections.put(1, section);
		Map<String, Object> session = new HashMap<String, Object>();
		// Session attributes holding the report's sections by number and an empty map of content
		// filters.
		session.put("allReportSections", sections);
		session.put("mapReportContentFilters", new TreeMap<Integer, Object>());
		// Request, session and servlet context are stand-alone attribute-backed objects built by
		// the WebJobsTest helper; the request's own attributes are empty.
		ServletContext context = WebJobsTest.attributes(ServletContext.class, new HashMap<String, Object>(), null);
		return WebJobsTest.attributes(HttpServletRequest.class, new HashMap<String, Object>(),
				WebJobsTest.attributes(HttpSession.class, session, context));
	}

	/**
	 * Stored report properties that fail to decompress must raise an error rather than read as an
	 * empty report, both for the definition and for its history snapshot.
	 */
	@Test
	public void unreadableReportPropertiesAreNotReadAsBlank() throws Exception {
		int reportId = Integer.parseInt(ReportDefinitionBD.createReportDefnDetails(TID, RgJobsTest.report("CUTREP", "<Report><SecList/></Report>"))
				.getMReportDefnData().getStrReportDefnID());
		// A new report has one history entry; its id identifies the snapshot row to corrupt.
		String historyId = "" + ReportDefinitionBD.getReportDefnDetails(TID, reportId).getMReportHistory().getCompAt(0).getCompId();
		// the stored properties and their snapshot cut short: gzip data without its end
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			gzip.write("<Report><SecList/></Report>".getBytes(StandardCharsets.UTF_8));
		}
		// A gzip header is 10 bytes, so keeping 12 leaves the header plus 2 bytes of compressed
		// data and no trailer.
		byte[] cut = Arrays.copyOf(zipped.toByteArray(), 12);
		try (Connection c = db();
				PreparedStatement section = c.prepareStatement("UPDATE TBL_REPORT_SECTION SET REPORT_PROPERTIES_BLOB = ? WHERE TID = 1 AND REPORT_DEFINITION_ID = ?");
				PreparedStatement history = c.prepareStatement("UPDATE TBL_REPORT_HISTORY SET REPORT_PROPERTIES_BLOB = ? WHERE TID = 1 AND REPORT_HISTORY_ID = ?")) {
			section.setBytes(1, cut);
			section.setInt(2, reportId);
			history.setBytes(1, cut);
			history.setInt(2, Integer.parseInt(historyId));
			// Each update must hit exactly one row, one section and one history row, for a sum of
			// 2.
			assertEquals(2, section.executeUpdate() + history.executeUpdate());
		}
		try {
			ReportDefinitionBD.getReportDefnDetails(TID, reportId);
			fail("unreadable report properties were read as blank");
		} catch (VermilionFatalException e) {
			// The read fails with the fatal exception carrying code 10.
			assertEquals(10, e.getErrorCode());
		}
		try {
			// The snapshot is read through the remote bean, since the delegate has no method for
			// it.
			Remote.report().getReportHistoryProperties(TID, historyId);
			fail("an unreadable snapshot was read as blank");
		} catch (VermilionFatalException e) {
			assertEquals(10, e.getErrorCode());
		}
	}

	/**
	 * Runs the disconnect calculation tool's main for the MASTER tenancy and checks its printed
	 * log and the recalculated state.
	 */
	@Test
	public void calculateComponentDisconnectToolUpdatesTheTenancysComponents() throws Exception {
		int styleId = Integer.parseInt(createDefaultStyle("TOOLSTYLE").getMStyleData().getStrStyleDefnID());
		int compId = Integer.parseInt(createComponent("TOOLCOMP", styleId, null).getMCompDefnData().getStrCompDefnID());
		// Plants a state value the recalculation is expected to replace, so an unchanged value
		// shows the tool skipped the component.
		execute("UPDATE TBL_COMPONENT_DEFINITION SET COMP_DISCONNECT_STATE_NUM = 4095 WHERE TID = 1 AND COMP_DEFINITION_ID = " + compId);
		// The tool's output comes back as a string; the arguments are passed exactly as the tool
		// reads them.
		String out = ClientTool.run(CalculateComponentDisconnect.class, "", "", "MASTER", "Y");
		assertFalse(out, out.contains("aborted"));
		assertTrue(out, out.contains("disconnect state for component definition") && out.contains("Component TOOLCOMP"));
		// (?s) lets .* span lines; the count must be a positive number without a leading zero.
		assertTrue(out, out.matches("(?s).*Disconnect states calculated and updated for [1-9][0-9]* components.*"));
		// the state was recalculated from the component and its styles
		assertTrue(count("SELECT COMP_DISCONNECT_STATE_NUM FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_ID = " + compId) != 4095);
	}

	/**
	 * Feeds two expressions on standard input to the console main and checks what it prints.
	 */
	@Test
	public void expressionEvaluatorConsoleEvaluatesEachLine() throws Exception {
		// The real streams are saved and restored in finally so later tests still use the console.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// 1+2*3 must give 7, with multiplication first, and 7/2 must give 3.5, not integer 3.
			System.setIn(new ByteArrayInputStream("1+2*3\n7/2\n".getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			ExpressionEvaluator.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("Read: 1+2*3"));
		// The 7 may print alone on its line or with decimals.
		assertTrue(text, text.contains("\n7\n") || text.contains("\n7.") );
		assertTrue(text, text.contains("3.5"));
	}

	/**
	 * 2^0.5 and 7%0 each return their left operand, 2 and 7, with exactly one error listed.
	 */
	@Test
	public void expressionEvaluatorReportsAnExponentOrModuloItCannotTake() throws Exception {
		// a fractional exponent, and a modulo by zero: each gives its left operand and an error
		ExpressionEvaluator power = new ExpressionEvaluator("2^0.5");
		assertEquals(new java.math.BigDecimal(2), power.getValue());
		// The errors list is shown in the failure message to explain a wrong count.
		assertEquals(power.getErrorsList().toString(), 1, power.getErrorsList().size());
		ExpressionEvaluator modulo = new ExpressionEvaluator("7%0");
		assertEquals(new java.math.BigDecimal(7), modulo.getValue());
		assertEquals(modulo.getErrorsList().toString(), 1, modulo.getErrorsList().size());
	}

	/**
	 * A minus right after an operator negates the next operand: 2*-3 gives -6, and the bracketed
	 * 5*(-3) gives -15.
	 */
	@Test
	public void expressionEvaluatorNegatesTheOperandAfterAnOperator() throws Exception {
		assertEquals(new java.math.BigDecimal(-6), new ExpressionEvaluator("2*-3").getValue());
		assertEquals(new java.math.BigDecimal(-15), new ExpressionEvaluator("5*(-3)").getValue());
	}

	/**
	 * A component whose own style has had its reference style set to NULL must still get its
	 * disconnect state recalculated.
	 */
	@Test
	public void disconnectStateOfAComponentWhoseStyleHasNoReferencedStyleIsUpdated() throws Exception {
		int styleId = RgJobsTest.createStyle("NOREFSTYLE", "Text", "<Text><Title><Text>Style</Text></Title></Text>");
		int compId = RgJobsTest.createComponent("NOREFCOMP", styleId, "<Text><Title><Text>Own</Text></Title></Text>");
		CompDefnInfoListData comp = ReportDefinitionBD.getCompDefnDetails(TID, compId);
		// The reference is removed from the component's own style, not from the style it was
		// created with.
		execute("UPDATE TBL_STYLE_DEFINITION SET STYLE_DEFINITION_REF_STYLE_ID = NULL WHERE TID = 1 AND STYLE_DEFINITION_ID = "
				+ comp.getMCompDefnData().getIStyleDefnID());
		execute("UPDATE TBL_COMPONENT_DEFINITION SET COMP_DISCONNECT_STATE_NUM = 4095 WHERE TID = 1 AND COMP_DEFINITION_ID = " + compId);
		// Called with the component details read before the SQL changes.
		LocalEJB3ServiceLocator.getInstance().getComponentDefinitionService().updateComponentDisconnectState(TID, comp, false);
		assertTrue(count("SELECT COMP_DISCONNECT_STATE_NUM FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_ID = " + compId) != 4095);
	}

	/**
	 * Updates a component and a report by name, finds them again by code and group, then deletes
	 * the three definitions as the user's lists return them.
	 */
	@Test
	public void definitionsAreListedUpdatedAndDeleted() throws Exception {
		int styleId = Integer.parseInt(createDefaultStyle("LISTSTYLE").getMStyleData().getStrStyleDefnID());
		int compId = Integer.parseInt(createComponent("LISTCOMP", styleId, null).getMCompDefnData().getStrCompDefnID());
		int reportId = Integer.parseInt(ReportDefinitionBD.createReportDefnDetails(TID, RgJobsTest.report("LISTREP", "<Report><SecList/></Report>"))
				.getMReportDefnData().getStrReportDefnID());

		CompDefnInfoListData comp = ReportDefinitionBD.getCompDefnDetails(TID, compId);
		comp.getMCompDefnData().setStrCompDefnName("Renamed component");
		// The module id is set before the update, as for the other component update below.
		comp.getMCompDefnData().setStrModuleID("COMPONENT");
		ExpImpBD.updateCompDefnDetails(TID, comp);
		assertEquals("Renamed component", ReportDefinitionBD.getCompDefnDetails(TID, compId).getMCompDefnData().getStrCompDefnName());
		ReportDefnInfoListData report = ReportDefinitionBD.getReportDefnDetails(TID, reportId);
		report.getMReportDefnData().setStrReportDefnName("Renamed report");
		ExpImpBD.updateReportDefnDetails(TID, report);
		assertEquals("Renamed report", ReportDefinitionBD.getReportDefnDetails(TID, reportId).getMReportDefnData().getStrReportDefnName());
		// The report must be found by its code.
		assertEquals(reportId, Remote.report().getReportDefinitionForCode(TID, "LISTREP"));
		StyleGroupListData groups = Remote.style().getStyleGroupList(TID);
		boolean grouped = false;
		for (int i = 0; i < groups.getSize(); i++) {
			// At least one style group must be named Job styles.
			grouped |= "Job styles".equals(groups.getStyleGroupAt(i).getStrStyleGroupName());
		}
		assertTrue(grouped);

		// each is listed for the user, and deleted as listed
		CompDefnListData comps = new CompDefnListData();
		for (CompDefnViewData listed : Remote.component().getCompDefnListDetails(TID, "" + ADMIN)) {
			if ("LISTCOMP".equals(listed.getStrCompDefnCode())) {
				comps.add(listed);
			}
		}
		ReportDefnListData reports = new ReportDefnListData();
		for (ReportDefnViewData listed : Remote.report().getReportDefnListDetails(TID, "" + ADMIN)) {
			if ("LISTREP".equals(listed.getStrReportDefnCode())) {
				reports.add(listed);
			}
		}
		StyleDefnListData styles = new StyleDefnListData();
		for (StyleDefnViewData listed : Remote.style().getStyleListDetails(TID, "" + ADMIN)) {
			if ("LISTSTYLE".equals(listed.getStrStyleDefnCode())) {
				styles.add(listed);
			}
		}
		// Sizes are not negative, so the product is 1 only when each list holds exactly one entry.
		assertEquals(1, comps.getSize() * reports.getSize() * styles.getSize());
		// The report goes first, then the component, then the style the component's own style
		// refers to.
		Remote.report().deleteReportDefnDetails(TID, reports);
		Remote.component().deleteCompDefnDetails(TID, comps);
		Remote.style().deleteStyleDetails(TID, styles);
		// The sum is 0 only when all three codes are gone.
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_REPORT_DEFINITION WHERE TID = 1 AND REPORT_DEFINITION_CODE_CD = 'LISTREP'")
				+ count("SELECT COUNT(*) FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_CODE_CD = 'LISTCOMP'")
				+ count("SELECT COUNT(*) FROM TBL_STYLE_DEFINITION WHERE TID = 1 AND STYLE_DEFINITION_CODE_CD = 'LISTSTYLE'"));
	}

	/**
	 * Removing a report's preview components must delete a copy used only there but keep a copy
	 * another report uses, along with its style and widget.
	 */
	@Test
	public void previewComponentsStillOnAnotherReportKeepTheirStylesAndWidgets() throws Exception {
		int styleId = Integer.parseInt(createDefaultStyle("SHAREDSTYLE").getMStyleData().getStrStyleDefnID());
		int compId = Integer.parseInt(createComponent("SHAREDCOMP", styleId, null).getMCompDefnData().getStrCompDefnID());
		int shared = RgJobsTest.duplicate(compId);
		int own = RgJobsTest.duplicate(compId);
		// the preview report holds both copies, another report the shared copy too
		int previewId = reportOf("SHAREDPREV", shared, own);
		reportOf("SHAREDREP", shared);
		for (int copy : new int[] {shared, own}) {
			// One permission row per copy, so the final count shows which copy's permissions were
			// removed.
			execute("INSERT INTO TBL_COMPONENT_PERMISSIONS (COMP_DEFINITION_ID, ROLE_ID, TID, COMP_PERMISSIONS_FG) VALUES (" + copy + ", 1, 1, 1)");
		}
		ReportDefnViewData preview = new ReportDefnViewData();
		preview.setStrReportDefnID("" + previewId);
		ReportDefnListData previews = new ReportDefnListData();
		previews.add(preview);
		Remote.report().removePreviewComponents(TID, previews);
		// The join finds the shared copy with its style and its widget still present: count 1.
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_COMPONENT_DEFINITION C, TBL_STYLE_DEFINITION S, TBL_WIDGET W WHERE C.TID = 1 AND S.TID = 1"
				+ " AND W.TID = 1 AND S.STYLE_DEFINITION_ID = C.STYLE_DEFINITION_ID AND W.WIDGET_ID = S.WIDGET_ID AND C.COMP_DEFINITION_ID = " + shared));
		assertEquals(0, count("SELECT COUNT(*) FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_ID = " + own));
		// Of the two planted permission rows only the shared copy's remains.
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_COMPONENT_PERMISSIONS WHERE TID = 1 AND COMP_DEFINITION_ID IN (" + shared + ", " + own + ")"));
	}

	/** A report definition whose report data holds the given components; its id. */
	private static int reportOf(String code, int... compIds) throws Exception {
		// Empty section list; the components are attached only through the report table rows.
		ReportDefnInfoListData report = RgJobsTest.report(code, "<Report><SecList/></Report>");
		ReportTableRSListData table = new ReportTableRSListData();
		for (int compId : compIds) {
			ReportTableData row = new ReportTableData();
			row.setICompDefnID(compId);
			row.setIModifdByID(ADMIN);
			// One row per id in the given order, each with the admin as modifier and no hide rule
			// set.
			table.add(row);
		}
		report.setMReportTableRSListData(table);
		return Integer.parseInt(ReportDefinitionBD.createReportDefnDetails(TID, report).getMReportDefnData().getStrReportDefnID());
	}

	/**
	 * An ampersand escaped in a widget property must stay escaped once, both when the style is
	 * created and when it is updated from the same properties.
	 */
	@Test
	public void widgetPropertiesKeepTheirAmpersandsWhenCreatedAndStored() throws Exception {
		// a pie chart style whose title, as the style screens send it, holds an escaped ampersand
		StyleDefnInfoListData style = RgJobsTest.style("AMPSTYLE", "PieChart", null);
		java.util.Hashtable<String, String> properties = new java.util.Hashtable<String, String>();
		properties.put("/PieChart/Title", "<Text>Profit &amp; Loss</Text>");
		style.getMWidgetData().setHtbHashProperties(properties);
		int styleId = Integer.parseInt(ExpImpBD.createStyleDetails(TID, style).getMStyleData().getStrStyleDefnID());
		StyleDefnInfoListData read = ReportDefinitionBD.getStyleDetails(TID, styleId);
		assertTrue(read.getMWidgetData().getStrXMLString(), read.getMWidgetData().getStrXMLString().contains("<Text>Profit &amp; Loss</Text>"));
		// The same properties are set again on the read copy, so the update rebuilds from them.
		read.getMWidgetData().setHtbHashProperties(properties);
		ExpImpBD.updateStyleDetails(TID, read);
		String stored = ReportDefinitionBD.getStyleDetails(TID, styleId).getMWidgetData().getStrXMLString();
		assertTrue(stored, stored.contains("<Text>Profit &amp; Loss</Text>"));
	}

	/**
	 * Styles and components with a null update date must still appear in the user's lists, with
	 * the date null.
	 */
	@Test
	public void stylesAndComponentsWithoutUpdateDateAreListed() throws Exception {
		int styleId = Integer.parseInt(createDefaultStyle("NODATESTYLE").getMStyleData().getStrStyleDefnID());
		int compId = Integer.parseInt(createComponent("NODATECOMP", styleId, null).getMCompDefnData().getStrCompDefnID());
		execute("UPDATE TBL_STYLE_DEFINITION SET UPT_DT = NULL WHERE TID = 1 AND STYLE_DEFINITION_ID = " + styleId);
		execute("UPDATE TBL_COMPONENT_DEFINITION SET UPT_DT = NULL WHERE TID = 1 AND COMP_DEFINITION_ID = " + compId);
		int listed = 0;
		for (StyleDefnViewData style : Remote.style().getStyleListDetails(TID, "" + ADMIN)) {
			// Only this test's style with its date still null counts, so the total must be exactly
			// 2.
			if ("NODATESTYLE".equals(style.getStrStyleDefnCode()) && style.getDtUptDt() == null) {
				listed++;
			}
		}
		for (CompDefnViewData comp : Remote.component().getCompDefnListDetails(TID, "" + ADMIN)) {
			if ("NODATECOMP".equals(comp.getStrCompDefnCode()) && comp.getDtUptDt() == null) {
				listed++;
			}
		}
		assertEquals(2, listed);
	}

	/**
	 * Saving a component with entities chosen on its page must store them even though they come
	 * from no data source.
	 */
	@Test
	public void entitiesWithoutDataSourceStayWithTheComponentWhenItIsSaved() throws Exception {
		// Starts with two stored entity rows, 9141 row 2 and 9142 row 1.
		int compId = componentWithEntities("KEEPCOMP");
		CompDefnInfoListData comp = ReportDefinitionBD.getCompDefnDetails(TID, compId);
		// the component's entities as chosen on its page: two rows of entities that come from no data source
		CompDefnEntityListData entities = new CompDefnEntityListData();
		// Rows are replaced by 9141 row 1 and 9142 row 1, so the count below stays 2.
		for (int entityId = 9141; entityId <= 9142; entityId++) {
			CompDefnEntityData entity = new CompDefnEntityData();
			entity.setIEntityID(entityId);
			entity.setIEntityRowID(1);
			entity.setIModifdByID(ADMIN);
			entities.add(entity);
		}
		comp.setMCompDefnEntityLD(entities);
		comp.getMCompDefnData().setStrModuleID("COMPONENT");
		ExpImpBD.updateCompDefnDetails(TID, comp);
		assertEquals(2, count("SELECT COUNT(*) FROM TBL_COMPONENT_ENTITIES WHERE TID = 1 AND COMP_DEFINITION_ID = " + compId));
	}

	/**
	 * Merges a grid template with the component's overridden result set, grouping and summing, and
	 * rejects a template that is not JSON.
	 */
	@Test
	public void gridTemplateIsMergedWithTheComponentsData() throws Exception {
		int styleId = Integer.parseInt(createDefaultStyle("MERGESTYLE").getMStyleData().getStrStyleDefnID());
		CompOverrdRstData rst = new CompOverrdRstData();
		// Three records in the order South 20, North 10, North 5.
		rst.setStrResultsetVal("<rs><fields><field type=\"string\">REGION</field><field>AMOUNT</field></fields>"
				+ "<Record><v>South</v><v>20</v></Record><Record><v>North</v><v>10</v></Record><Record><v>North</v><v>5</v></Record></rs>");
		rst.setIModifdByID(ADMIN);
		int compId = Integer.parseInt(createComponent("MERGECOMP", styleId, rst).getMCompDefnData().getStrCompDefnID());
		// the values as report generation reads them, and as the merge reads them below
		assertEquals(rst.getStrResultsetVal(), LocalEJB3ServiceLocator.getInstance().getComponentDefinitionService()
				.getComponentsOverrideRSTValuesByComponentDefinitionIds(TID, Arrays.asList(Arrays.asList((long) compId))).get((long) compId));
		// The grid XML becomes JSON with JSONML, keeping strings as strings. Sequences stay
		// unique: parts 1 to 5, group 6, columns 7 and 8, rows 11 to 13, and cells 20+2*row+col,
		// so 23 to 28.
		String template = JSONML.toJSONObject(grid("0", "<Grps><Grp lvl=\"1\" sqNo=\"6\" rfSqNo=\"0\"></Grp></Grps>"
				+ "<Col col=\"1\" sqNo=\"7\"></Col><Col col=\"2\" sqNo=\"8\"></Col>"
				+ row(1, "Header", 0) + row(2, "Data", 0) + row(3, "GroupTotal", 1)
				+ cell(1, 1, "Region") + cell(1, 2, "Amount") + cell(2, 1, "$R$") + cell(2, 2, "$A$") + cell(3, 1, "Total") + cell(3, 2, "")), true)
				.toString();

		// Passes the quick-search fields R and A, group level 1 on R, the aggregate sum on A, and
		// a final flag set to true.
		String merged = Remote.component().mergeGridStyleWithData(TID, compId, "" + ADMIN, template, "[\"R\",\"A\"]", "{\"1\":[\"R\"]}",
				"{\"A\":\"sum\"}", true);
		JSONObject grid = new JSONObject(merged);
		// The quick-search fields are echoed into the result as given.
		assertEquals("[\"R\",\"A\"]", grid.getJSONArray("quicksearchFields").toString());
		// the header, North's two records and total, South's record and total, in group order
		Matcher values = Pattern.compile("<CelVal>([^<]*)</CelVal>").matcher(JSONML.toString(grid));
		StringBuilder cells = new StringBuilder();
		while (values.find()) {
			cells.append(values.group(1)).append('|');
		}
		// North comes before South though South is the first record, each group with its own
		// total: 10+5 gives 15 and South's 20 gives 20.
		assertEquals("Region|Amount|North|10|North|5|Total|15|South|20|Total|20|", cells.toString());
		try {
			// Plain XML in place of JSON must fail with code 10.
			Remote.component().mergeGridStyleWithData(TID, compId, "" + ADMIN, "<Grid/>", null, null, null, false);
			fail("a template that is no JSON was merged");
		} catch (VermilionNonFatalException e) {
			assertEquals(10, e.getErrorCode());
		}
	}

	/**
	 * Setting the component id on generated report data must keep escaped text escaped.
	 */
	@Test
	public void overriddenResultSetKeepsEscapedTextWhenItsComponentIdIsSet() {
		CompOverrdRstData rst = new CompOverrdRstData();
		// Converts one record whose single string field holds an escaped less-than.
		String data = rst.returnReportFormatXML(TID, null, "<rs><fields><field type=\"string\">RULE</field></fields><Record><v>a &lt; b</v></Record></rs>", null);
		String withId = rst.setCompIdInXML("<VRSDataXML>" + data + "</VRSDataXML>", "7");
		// The Data element gains compid 7, and the cell text keeps &lt; rather than a raw
		// less-than.
		assertTrue(withId, withId.contains("<Data compid=\"7\">") && withId.contains("<Col>a &lt; b</Col>"));
	}

	/**
	 * Runs a custom repeat rule class by name and checks the rows it returns; a class that is not
	 * a rule processor must fail.
	 */
	@Test
	public void customRuleIsTested() throws Exception {
		int styleId = Integer.parseInt(createDefaultStyle("RULESTYLE").getMStyleData().getStrStyleDefnID());
		int compId = Integer.parseInt(createComponent("RULECOMP", styleId, null).getMCompDefnData().getStrCompDefnID());
		// The tenancy's userlib folder is created before the rule runs.
		new File("files/" + TenantConfigUtility.getTenancySpecificDirectoryPrefix(TID) + "/userlib").mkdirs();
		// The rule class is named in a JSON setting; RegionRule below is on the test class path.
		EntityList rows = Remote.report().testCustomRule(TID, compId, "{\"repeatCustomClass\":\"" + RegionRule.class.getName() + "\"}");
		assertEquals(1, rows.getEntityCount());
		assertEquals(9141, rows.getEntityRecord(0).getEntityId());
		assertEquals(2, rows.getEntityValuesRecordCount());
		// Entity value at index (0, 1) is expected to be 2, the second row RegionRule adds.
		assertEquals(2, rows.getEntityValue(0, 1));
		try {
			// String is not an IRuleProcessor, so this must fail with code 10.
			Remote.report().testCustomRule(TID, compId, "{\"repeatCustomClass\":\"" + String.class.getName() + "\"}");
			fail("a class that is no rule processor ran");
		} catch (VermilionNonFatalException e) {
			assertEquals(10, e.getErrorCode());
		}
	}

	/**
	 * Instant preview keeps only the entities of the report's components: the base view entity
	 * 9141 belongs to the component, the data source entity 9143 does not.
	 */
	@Test
	public void instantPreviewEntityInfoKeepsTheEntitiesOfTheReportsComponents() throws Exception {
		int compId = componentWithEntities("PREVCOMP");
		ComponentInstantPreviewEntityCriteriaData criteria = new ComponentInstantPreviewEntityCriteriaData(TID);
		criteria.setUserId(ADMIN);
		criteria.setReportXML(new VRSStringBuilder("<Report><SecList><Section><ComList><Item><ComDt><Id>" + compId
				+ "</Id></ComDt></Item></ComList></Section></SecList></Report>"));
		criteria.setBaseViewDataListData(entities("RdRegion", 9141));
		criteria.setDataSourceEntitiesListData(entities("RdOther", 9143));
		ViewDataListData info = Remote.component().getComponentInstantPreviewEntityInfo(criteria);
		// Only the RdRegion name remains in the entity map.
		assertEquals("[RdRegion]", info.getEntities().keySet().toString());
	}

	/** A custom repeat rule that repeats for rows 1 and 2 of entity 9141. */
	public static class RegionRule implements IRuleProcessor {
		public String getName() {
			return "RegionRule";
		}

		/**
		 * A fresh list for the tenancy, built with ADMIN as the second constructor argument.
		 */
		public EntityList getEntityList(int tid) {
			return new EntityList(tid, ADMIN);
		}

		/**
		 * Ignores its parameters and always yields entity 9141 with value records 1 and 2.
		 */
		public void processData(ParameterList parameters, EntityList entities) throws VermilionNonFatalException, VermilionFatalException {
			entities.addEntityById(9141);
			entities.addEntityValuesRecord(1);
			entities.addEntityValuesRecord(2);
		}
	}

	/* ------------------------------------------------------------------------------------------- */

	private static String grid(String refSeqNo, String more) {
		// Builds the five fixed grid parts with sequences 1 to 5, then appends more before the
		// closing tag.
		StringBuilder xml = new StringBuilder("<Grid>");
		String[] parts = { "GrdSettings", "PrcHd", "Pagination", "NoDt", "Cp" };
		for (int i = 0; i < parts.length; i++) {
			// rfSqNo is 0 for every part when refSeqNo is "0", otherwise the part's own sequence.
			xml.append("<").append(parts[i]).append(" sqNo=\"").append(i + 1).append("\" rfSqNo=\"").append("0".equals(refSeqNo) ? 0 : i + 1)
					.append("\"></").append(parts[i]).append(">");
		}
		return xml.append(more).append("</Grid>").toString();
	}

	private static String row(int rowNum, String type, int groupLevel) {
		// Rows take sequences 10+row, so rows 1 to 3 get 11 to 13.
		return "<Row row=\"" + rowNum + "\" sqNo=\"" + (10 + rowNum) + "\"><RwTyp>" + type + "</RwTyp><RwGrpLvl>" + groupLevel + "</RwGrpLvl></Row>";
	}

	private static String cell(int rowNum, int colNum, String value) {
		// Cells take 20+2*row+col: row 1 col 1 is 23, row 3 col 2 is 28, clear of the row
		// sequences.
		return "<Cell row=\"" + rowNum + "\" col=\"" + colNum + "\" sqNo=\"" + (20 + 2 * rowNum + colNum) + "\"><CelVal>" + value + "</CelVal></Cell>";
	}

	/** The remote views that have no delegate method for a call, looked up as the delegates do. */
	static class Remote extends VRSBD {
		/**
		 * Each lookup goes through VRSBD.getRemote by bean name and home class and casts to the
		 * remote interface.
		 */
		static ComponentDefinition component() throws Exception {
			return (ComponentDefinition) getRemote("ComponentDefinition", ComponentDefinitionHome.class);
		}

		static ReportDefinition report() throws Exception {
			return (ReportDefinition) getRemote("ReportDefinition", ReportDefinitionHome.class);
		}

		static StyleDefinition style() throws Exception {
			return (StyleDefinition) getRemote("StyleDefinition", StyleDefinitionHome.class);
		}
	}

	/**
	 * A component with the values of two entities of this test (9141 row 2, 9142 row 1), the
	 * entities seeded with their key field and rows (core's data, seeded here as input).
	 */
	private static int componentWithEntities(String code) throws Exception {
		// The entities are seeded only once per database, since several tests call this helper.
		if (count("SELECT COUNT(*) FROM TBL_ENTITY WHERE TID = 1 AND ENTITY_ID = 9141") == 0) {
			for (int entityId = 9141; entityId <= 9142; entityId++) {
				// The entity name and code are built from the id, for example Rd9141 and RD9141.
				execute("INSERT INTO TBL_ENTITY (ENTITY_ID, TID, ENTITY_NM, ENTITY_CODE_CD, PRIMARY_ENTITY_FG, ALLOW_ROW_LEVEL_SECURITY_FG, "
						+ "VALUES_TO_BE_TYPED_IN_FG, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (" + entityId + ", 1, 'Rd" + entityId + "', 'RD" + entityId
						+ "', 0, 0, 0, 1, CURRENT_TIMESTAMP, 0)");
				// One key field per entity, reusing the entity id as its field id.
				execute("INSERT INTO TBL_ENTITY_FIELD (ENTITY_FIELD_ID, TID, ENTITY_ID, FIELD_NM, DATA_TYPE_CD, IS_KEY_FG, IS_DESCRIPTION_FG, "
						+ "MANDATORY_FG, MULTIPLE_FG, HIDE_FG, SEQUENCE_NB, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (" + entityId + ", 1, " + entityId
						+ ", 'Code', 'string', 1, 1, 1, 0, 0, 1, 1, CURRENT_TIMESTAMP, 0)");
				for (int row = 1; row <= 2; row++) {
					// Rows 1 and 2, each with key value K1 or K2 stored both as the key and as the
					// field value.
					execute("INSERT INTO TBL_ENTITY_ROW (ENTITY_ID, ENTITY_ROW_ID, TID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (" + entityId + ", "
							+ row + ", 1, 1, CURRENT_TIMESTAMP, 0)");
					execute("INSERT INTO TBL_ENTITY_KEY_VALUES (ENTITY_ID, KEY_VALUE_TX, TID, ENTITY_ROW_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES ("
							+ entityId + ", 'K" + row + "', 1, " + row + ", 1, CURRENT_TIMESTAMP, 0)");
					execute("INSERT INTO TBL_ENTITY_FIELD_VALUE (ENTITY_FIELD_ID, ENTITY_ID, ENTITY_ROW_ID, TID, VALUE_UN, MODIFIEDBY_ID, UPT_DT, "
							+ "LOCKCOUNT) VALUES (" + entityId + ", " + entityId + ", " + row + ", 1, 'K" + row + "', 1, CURRENT_TIMESTAMP, 0)");
				}
			}
		}
		// Each call builds its own style and component from the given code, so the codes must
		// differ between calls.
		int styleId = Integer.parseInt(createDefaultStyle(code + "STYLE").getMStyleData().getStrStyleDefnID());
		int compId = Integer.parseInt(createComponent(code, styleId, null).getMCompDefnData().getStrCompDefnID());
		// One multi-row insert attaches 9141 row 2 and 9142 row 1 to the component.
		execute("INSERT INTO TBL_COMPONENT_ENTITIES (COMP_DEFINITION_ID, ENTITY_ID, ENTITY_ROW_ID, TID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES ("
				+ compId + ", 9141, 2, 1, 1, CURRENT_TIMESTAMP, 0), (" + compId + ", 9142, 1, 1, 1, CURRENT_TIMESTAMP, 0)");
		return compId;
	}

	/**
	 * A view data list holding one entity under the given name, identified only by its id.
	 */
	private static ViewDataListData entities(String name, int entityId) {
		EntityKeyInfoData info = new EntityKeyInfoData();
		info.setEntityID(entityId);
		EntityKeyFldListData entity = new EntityKeyFldListData();
		entity.setEntityInfo(info);
		ViewDataListData list = new ViewDataListData();
		list.addEntity(name, entity);
		return list;
	}

	private static StyleDefnInfoListData styleData(String code) {
		// A Grid style with STYLE_GRID as its XML, built by the shared helper.
		return RgJobsTest.style(code, "Grid", STYLE_GRID);
	}

	private static StyleDefnInfoListData createDefaultStyle(String code) throws Exception {
		// Creation must return a positive style id, checked before the style is handed back.
		StyleDefnInfoListData style = ExpImpBD.createStyleDetails(TID, styleData(code));
		assertTrue(Integer.parseInt(style.getMStyleData().getStrStyleDefnID()) > 0);
		return style;
	}

	private static CompDefnInfoListData createComponent(String code, int styleId, CompOverrdRstData rst) throws Exception {
		// A Grid component on the given style with COMPONENT_GRID; a null rst leaves it without an
		// overriding result set.
		CompDefnInfoListData comp = RgJobsTest.component(code, styleId, COMPONENT_GRID);
		comp.setMCompOverrdRstData(rst);
		return ExpImpBD.createCompDefnDetails(TID, comp);
	}

	private static Connection db() throws Exception {
		// A new connection to the in-memory H2 database vrs for each call; the test reads and
		// writes its tables directly through it.
		return DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", "");
	}

	private static void execute(String sql) throws Exception {
		// JDBC connections start in auto-commit, so each statement is committed before the
		// connection closes.
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	private static int count(String sql) throws Exception {
		try (Connection c = db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// Returns the first column of the first row, or 0 when there is no row; a SQL NULL,
			// such as MAX over no rows, also reads as 0.
			return rs.next() ? rs.getInt(1) : 0;
		}
	}
}
