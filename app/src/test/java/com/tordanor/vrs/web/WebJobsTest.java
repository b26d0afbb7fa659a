package com.tordanor.vrs.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gwtplatform.dispatch.shared.Action;
import com.gwtplatform.dispatch.shared.ActionException;
import com.gwtplatform.dispatch.shared.Result;
import com.gwtplatform.dispatch.shared.ServiceException;
import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.presentation.util.VRMWebUtility;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.core.CoreTestData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.RoleData;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportEntityListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;
import com.tordanor.vrs.rg.RgServerTest;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.server.EmbeddedVRSServer;
import com.tordanor.vrs.rg.RgJobsTest;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrsgwt.shared.core.EntitySelection;
import com.tordanor.vrsgwt.shared.reportlayout.Area;
import com.tordanor.vrsgwt.shared.reportlayout.Component;
import com.tordanor.vrsgwt.shared.reportlayout.Item;
import com.tordanor.vrsgwt.shared.reportlayout.Section;
import com.tordanor.vrsgwt.shared.reportlayout.SharedAxis;
import com.tordanor.vrsgwtp.client.common.action.GetSessionProperties;
import com.tordanor.vrsgwtp.client.common.action.SessionPropertiesResult;
import com.tordanor.vrsgwtp.client.reportlayout.action.DuplicateSection;
import com.tordanor.vrsgwtp.client.reportlayout.action.DuplicateSectionResult;
import com.tordanor.vrsgwtp.client.reportlayout.action.GetComponentThumbnail;
import com.tordanor.vrsgwtp.client.reportlayout.action.GetComponentThumbnailResult;
import com.tordanor.vrsgwtp.client.reportlayout.action.GetDefaultThumbnailEntityValues;
import com.tordanor.vrsgwtp.client.reportlayout.action.GetDefaultThumbnailEntityValuesResult;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web jobs over HTTP against the embedded server, signed in through the web login: the value
 * wizard (stopped by the licence check, but for its sub-parameter page), generated reports and
 * uploaded files served with their permission and WRS-host checks, the report explorer tree, and
 * the report-layout editor's four GWTP actions, posted as GWT-RPC to the dispatch servlet as the
 * editor's client does, under the serialization policy the web app ships for its module; and the
 * managed file list of two users at once.
 */
public class WebJobsTest extends VRSServerTestCase {

	static final int TID = 1;
	static final int ADMIN = 1;
	static final int ADMIN_ROLE = 1;
	static final int ENTITY = 9101;
	/** The GWT module of the report-layout editor; its dispatch servlet is <module>/dispatch/. */
	static final String MODULE = "reportlayout/";

	@BeforeClass
	public static void entityOfTheAdministrators() throws Exception {
		if (count("SELECT COUNT(*) FROM TBL_ENTITY WHERE TID = 1 AND ENTITY_ID = " + ENTITY) == 0) {
			execute("INSERT INTO TBL_ENTITY (ENTITY_ID, TID, ENTITY_NM, ENTITY_CODE_CD, PRIMARY_ENTITY_FG, "
					+ "ALLOW_ROW_LEVEL_SECURITY_FG, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (" + ENTITY + ", 1, 'Web Region', 'WEBREGION', 1, 0, 1, CURRENT_TIMESTAMP, 0)");
			execute("INSERT INTO TBL_ENTITY_DEFINITION_ROLE (ENTITY_ID, TID, ROLE_ID, PERMISSION, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (" + ENTITY + ", 1, " + ADMIN_ROLE + ", 2, 1, CURRENT_TIMESTAMP, 0)");
			// its key field and row 1, North (core's data, seeded here as input)
			execute("INSERT INTO TBL_ENTITY_FIELD (ENTITY_FIELD_ID, TID, ENTITY_ID, FIELD_NM, DATA_TYPE_CD, IS_KEY_FG, IS_DESCRIPTION_FG, "
					+ "MANDATORY_FG, MULTIPLE_FG, HIDE_FG, SEQUENCE_NB, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (" + ENTITY + ", 1, " + ENTITY + ", 'Region', 'string', 1, 1, 1, 0, 0, 1, 1, CURRENT_TIMESTAMP, 0)");
			execute("INSERT INTO TBL_ENTITY_ROW (ENTITY_ID, ENTITY_ROW_ID, TID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (" + ENTITY + ", 1, 1, 1, CURRENT_TIMESTAMP, 0)");
			execute("INSERT INTO TBL_ENTITY_KEY_VALUES (ENTITY_ID, KEY_VALUE_TX, TID, ENTITY_ROW_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (" + ENTITY + ", 'North', 1, 1, 1, CURRENT_TIMESTAMP, 0)");
			execute("INSERT INTO TBL_ENTITY_FIELD_VALUE (ENTITY_FIELD_ID, ENTITY_ID, ENTITY_ROW_ID, TID, VALUE_UN, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (" + ENTITY + ", " + ENTITY + ", 1, 1, 'North', 1, CURRENT_TIMESTAMP, 0)");
		}
	}

	// ---- 1. value wizard ----

	@Test
	public void valueWizardStopsAtTheLicenceCheckButListsEntities() throws Exception {
		Browser anonymous = new Browser();
		assertTrue(Browser.text(anonymous.get("valueWizard.do?method=viewValueWizard")).contains("Session expired"));
		assertTrue(Browser.text(anonymous.get("valueWizard.do?method=viewSubParamHTML")).contains("could not be completed"));

		Browser browser = signIn();
		// no licence key decodes: the check refuses the signed-in user as well
		for (String method : new String[] { "viewValueWizard", "saveValueWizard" }) {
			String page = Browser.text(browser.post("valueWizard.do", "method", method, "tocFields", "true"));
			assertTrue(method + ": " + page, page.contains("Session expired"));
			assertFalse(page.contains("Value wizard"));
		}
		// the sub-parameter page does no licence check: the entities the user's roles may see
		HttpResponse<byte[]> entities = browser.get("valueWizard.do?method=viewSubParamHTML");
		assertEquals(200, entities.statusCode());
		assertTrue(Browser.text(entities), Browser.text(entities).contains("<li>Web Region</li>"));
	}

	// ---- 2. generated reports ----

	@Test
	public void generatedReportsAreServedToSignedInUsersOnly() throws Exception {
		// a report queued through the program, rendered by the RG server and the renderer stand-in
		File rendered = RgServerTest.render(RgBD.generateReport(TID, generateRequest(RgJobsTest.createReport("WEBGEN"), "webjob-report.html"))
				.getRepInstData().getReportInstID())[0];
		assertEquals("webjob-report.html", rendered.getName());
		byte[] report = Files.readAllBytes(rendered.toPath());
		write(new File(tenancyDir("RG_GENERATED_MSXML"), "webjob-report.xml"), "<report/>".getBytes(StandardCharsets.UTF_8));

		// not signed in, from a host outside WRS_LIST
		HttpResponse<byte[]> refused = new Browser().get("reports/webjob-report.html");
		assertEquals(404, refused.statusCode());
		assertTrue(Browser.text(refused).contains("Authentication failed for request from host"));

		// signed in without the Reports function
		HttpResponse<byte[]> denied = signIn(viewer(), "Viewer#123").get("reports/webjob-report.html");
		assertEquals(404, denied.statusCode());
		assertTrue(Browser.text(denied).contains("does not have sufficient user privileges"));

		Browser browser = signIn();
		HttpResponse<byte[]> inline = browser.get("reports/VRSTenantId1/webjob-report.html");
		assertEquals(Browser.text(inline), 200, inline.statusCode());
		assertArrayEquals(report, inline.body());
		assertEquals("inline", inline.headers().firstValue("Content-Disposition").orElse(null));
		assertTrue(inline.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));

		// the preview form posts the file name in hdnPreviewFileName when hdnReportFileName is blank
		assertArrayEquals(report, browser.post("reports", "hdnReportFileName", " ", "hdnPreviewFileName", "webjob-report.html").body());
		HttpResponse<byte[]> attachment = browser.get("reports2/webjob-report.html?detachFileName=Quarterly.html");
		assertEquals("attachment; filename=Quarterly.html", attachment.headers().firstValue("Content-Disposition").orElse(null));
		assertArrayEquals(report, attachment.body());
		assertEquals("<report/>", Browser.text(browser.get("msxml/webjob-report.xml")));

		HttpResponse<byte[]> outside = browser.post("reports", "hdnReportFileName", "../config/webjob-report.html");
		assertEquals(404, outside.statusCode());
		assertTrue(Browser.text(outside).contains("cannot be read"));
		// a post with neither file name field gets the same error page
		HttpResponse<byte[]> unnamed = browser.post("reports");
		assertEquals(404, unnamed.statusCode());
		assertTrue(Browser.text(unnamed).contains("cannot be read"));
	}

	@Test
	public void customFileNameReplacesPlainText() throws Exception {
		int reportId = RgJobsTest.createReport("WEBCUSTNAME");
		execute("UPDATE TBL_REPORT_DEFINITION SET FILE_NAME_METHOD_FG = 'CUST', CUSTOM_FILE_NAME_TX = '/replace(''Q1.2026'',''.'',''-'')' "
				+ "WHERE TID = 1 AND REPORT_DEFINITION_ID = " + reportId);
		int instanceId = RgBD.generateReport(TID, generateRequest(reportId, "webjob-custom.html")).getRepInstData().getReportInstID();
		write(new File(tenancyDir("RG_GENERATED_FILE"), "webjob-custom.html"), "<html/>".getBytes(StandardCharsets.UTF_8));
		HttpResponse<byte[]> attachment = signIn().get("reports2/webjob-custom.html?reportInstanceId=" + instanceId);
		String disposition = attachment.headers().firstValue("Content-Disposition").orElse("");
		assertTrue(disposition, disposition.startsWith("attachment; filename=Q1-2026"));
	}

	// ---- 3. uploaded files ----

	@Test
	public void uploadedFilesAndIconsAreServedFromTheTenancysFolders() throws Exception {
		byte[] picture = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };
		write(new File(tenancyDir("PICTURE_UPLOAD_PATH"), "webjob.png"), picture);
		write(new File(tenancyDir("DOCUMENT_UPLOAD_PATH"), "webjob.pdf"), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
		write(new File(tenancyDir("FILE_UPLOAD_PATH1"), "webjob.txt"), "custom file".getBytes(StandardCharsets.UTF_8));
		write(new File(tenancyDir("ICON_FILE"), "html.png"), picture);

		HttpResponse<byte[]> refused = new Browser().get("images/pictures/webjob.png");
		assertEquals(404, refused.statusCode());
		assertTrue(Browser.text(refused).contains("Authentication failed for request from host"));

		Browser browser = signIn();
		HttpResponse<byte[]> image = browser.get("reportlayoutimages/pictures/VRSTenantId1/webjob.png");
		assertEquals(Browser.text(image), 200, image.statusCode());
		assertArrayEquals(picture, image.body());
		assertEquals("image/png", image.headers().firstValue("Content-Type").orElse(null));
		assertEquals("inline; filename=webjob.png", image.headers().firstValue("Content-Disposition").orElse(null));

		HttpResponse<byte[]> document = browser.get("images/documents/webjob.pdf");
		assertEquals("application/pdf", document.headers().firstValue("Content-Type").orElse(null));
		HttpResponse<byte[]> custom = browser.get("custom/FILE_UPLOAD_PATH1/webjob.txt");
		assertEquals("attachment; filename=webjob.txt", custom.headers().firstValue("Content-Disposition").orElse(null));
		assertEquals("custom file", Browser.text(custom));
		assertEquals(404, browser.get("images/templates/webjob.png").statusCode());

		// the tenancy's own icon of an output format, else the shipped default icon
		assertArrayEquals(picture, browser.get("fileicons/VRSTenantId1/HTML").body());
		HttpResponse<byte[]> redirect = browser.get("fileicons/VRSTenantId1/EXCELML");
		assertEquals(302, redirect.statusCode());
		assertTrue(redirect.headers().firstValue("Location").orElse(""),
				redirect.headers().firstValue("Location").orElse("").contains("/vrs/default_fileicons/VRSTenantId1/"));
	}

	// ---- 4. report explorer ----

	@Test
	public void reportExplorerTreeListsTheGeneratedReports() throws Exception {
		int reportId = createReport("WEBEXPL");
		// an instance for the key entity Web Region: the tree lists each report by its key entities
		GenerateReportData request = generateRequest(reportId, "Explorer report");
		ReportEntityInstanceData region = new ReportEntityInstanceData();
		region.setEntityID(ENTITY);
		region.setEntityRowID(1);
		region.setEntityValue("North");
		region.setKeyEntityFg(1);
		region.setIModifdByID(ADMIN);
		ReportEntityInstanceListData entities = new ReportEntityInstanceListData();
		entities.addEntityInstData(region);
		request.setReportEntityLD(entities);
		RgBD.generateReport(TID, request);

		Browser browser = signIn();
		String tree = Browser.text(browser.post("reportexplorer", "group", "Report", "jstree", "1", "path", "0"));
		assertTrue(tree, tree.startsWith("<ul>"));
		assertTrue(tree, tree.contains("Report WEBEXPL"));
		assertFalse(tree, tree.contains("id=''"));

		// the first form of the tree: report and entity ids as parameters
		String byIds = Browser.text(browser.post("reportexplorer", "group", "Report", "id", "0", "rdid", "" + reportId));
		assertTrue(byIds, byIds.contains("Report WEBEXPL"));
		assertEquals("<document><err>2</err></document>",
				Browser.text(browser.post("reportexplorer", "group", "Report", "id", "x", "rdid", "" + reportId)));
	}

	// ---- 5. report-layout editor (GWTP dispatch, GWT-RPC over HTTP) ----

	@Test
	public void sessionPropertiesThroughTheDispatchServlet() throws Throwable {
		Browser browser = signIn();
		SessionPropertiesResult result = (SessionPropertiesResult) execute(browser, browser.sessionId(),
				new GetSessionProperties(new ArrayList<String>(Arrays.asList("ENVIRONMENT"))));
		assertEquals(TID, result.getTid());
		assertEquals(CommonBD.getServerHttpAddress(), result.getProps().get("serverHttpAddress"));
		// the tenancy's settings, put into the application cache by the sign-in
		assertEquals(FilePropertyManager.getProperty(TID, "ENVIRONMENT", "/config/VRSLocal.properties"),
				result.getProps().get("ENVIRONMENT"));
		assertEquals(96, result.getThumbnailDPI());

		// a secured action whose security cookie is not the session's is refused
		try {
			execute(browser, "forged", new GetSessionProperties(new ArrayList<String>()));
			fail();
		} catch (ServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("XSRF"));
		}
	}

	@Test
	public void sectionDuplicatedThroughTheDispatchServlet() throws Throwable {
		int styleId = createStyle("WEBSTYLE");
		int header = createComponent("WEBHEAD", styleId);
		int body = createComponent("WEBBODY", styleId);
		int footer = createComponent("WEBFOOT", styleId);

		Section section = new Section();
		section.setHeader(area(header));
		section.setFooter(area(footer));
		section.getComponents().add(component(body));
		SharedAxis axis = new SharedAxis();
		Item item = new Item();
		item.setComponentId(body);
		axis.addItem(item);
		section.setSharedAxis(axis);
		Browser browser = signIn();
		Section copy = ((DuplicateSectionResult) execute(browser, browser.sessionId(), new DuplicateSection(section))).getSection();
		int bodyCopy = copy.getComponents().get(0).getId();
		assertNotEquals(body, bodyCopy);
		assertNotEquals(header, copy.getHeader().getComponents().get(0).getId());
		assertNotEquals(footer, copy.getFooter().getComponents().get(0).getId());
		assertEquals(Integer.valueOf(bodyCopy), copy.getSharedAxis().getItemsList().get(0).getComponentId());
		assertEquals(1, count("SELECT COUNT(*) FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_ID = " + bodyCopy));

		// an unknown component: the handler's own error comes back to the editor
		Section unknown = new Section();
		unknown.setHeader(area(999999));
		unknown.setFooter(new Area());
		try {
			execute(browser, browser.sessionId(), new DuplicateSection(unknown));
			fail();
		} catch (ActionException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Exception caught in execute of DuplicateSectionActionHandler"));
		}
	}

	@Test
	public void thumbnailAndItsEntityValuesThroughTheDispatchServlet() throws Throwable {
		RgJobsTest.seedTenancyFiles();
		int styleId = createStyle("WEBTHUMBSTYLE");
		int component = createComponent("WEBTHUMB", styleId);
		int regional = createComponent("WEBREGIONAL", styleId);
		execute("INSERT INTO TBL_COMPONENT_ENTITIES (COMP_DEFINITION_ID, ENTITY_ID, ENTITY_ROW_ID, TID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
				+ "VALUES (" + regional + ", " + ENTITY + ", 1, 1, 1, CURRENT_TIMESTAMP, 0)");
		Browser browser = signIn();

		// the two components preview on Web Region alone
		EntitySelection selection = ((GetDefaultThumbnailEntityValuesResult) execute(browser, browser.sessionId(),
				new GetDefaultThumbnailEntityValues(new ArrayList<Integer>(Arrays.asList(component, regional)), false)))
				.getEntitySelection();
		assertEquals(ADMIN, selection.getUserId());
		assertEquals(1, selection.getEntityValues().size());
		assertEquals(ENTITY, selection.getEntityValues().get(0).getEntityId());

		// the first request starts making the thumbnail; the RG server and the renderer stand-in make it
		try (RgServerTest.Rendering rendering = new RgServerTest.Rendering()) {
			GetComponentThumbnail request = new GetComponentThumbnail(component, "Component WEBTHUMB", 200.0, true, true);
			GetComponentThumbnailResult thumbnail = (GetComponentThumbnailResult) execute(browser, browser.sessionId(), request);
			assertEquals(GetComponentThumbnailResult.ThumbnailResultType.IN_PROGRESS, thumbnail.getResultType());
			assertTrue(thumbnail.isRetry());
			long deadline = System.currentTimeMillis() + 180000;
			while (thumbnail.getResultType() == GetComponentThumbnailResult.ThumbnailResultType.IN_PROGRESS
					&& System.currentTimeMillis() < deadline) {
				Thread.sleep(1000);
				thumbnail = (GetComponentThumbnailResult) execute(browser, browser.sessionId(), request);
			}
			int image = count("SELECT THUMBNAIL_INSTANCE_ID FROM TBL_COMPONENT_DEFINITION WHERE TID = 1 AND COMP_DEFINITION_ID = " + component);
			assertEquals(rendering.output(), GetComponentThumbnailResult.ThumbnailResultType.READY, thumbnail.getResultType());
			assertEquals(CommonBD.getServerHttpAddress() + "reportlayoutimages/pictures/VRSTenantId1/" + image + "_small_dflt.png",
					thumbnail.getUrl());
			assertEquals(267, thumbnail.getWidth());
		}
	}

	// ---- 6. managed files ----

	@Test
	public void managedFileRightsAreEachUsersOwn() throws Exception {
		// a built-in file type of the tenancy, cached for all its users, that only the administrators may update
		ViewCompListData roles = CoreBD.viewRoleList(TID);
		String administrators = null;
		for (int i = 0; i < roles.getSize(); i++) {
			if (roles.getCompAt(i).getCompId() == ADMIN_ROLE) {
				administrators = roles.getCompAt(i).getCompCode();
			}
		}
		Map<String, String> local = FilePropertyManager.getResource(TID, "/config/VRSLocal.properties");
		local.put("WEBJOB_UPDATE_PERMISSIONS", administrators);
		PropertyData type = new PropertyData();
		type.setCodeCD("WEBJOB");
		Map<String, Object> tenancy = new HashMap<String, Object>();
		tenancy.put("TENANCY_1_IMPORT_FILE_TYPE_EN", new ArrayList<PropertyData>(Arrays.asList(type)));
		try {
			// an administrator, then a user without roles, ask for the list at once
			PropertyData administrator = VRMWebUtility.getManagedFileList(request(tenancy, "" + ADMIN_ROLE)).get(0);
			PropertyData other = VRMWebUtility.getManagedFileList(request(tenancy)).get(0);
			assertEquals(1, administrator.getPermission());
			assertEquals(0, other.getPermission());
		} finally {
			local.remove("WEBJOB_UPDATE_PERMISSIONS");
		}
	}

	/**
	 * A request of a session in English of a user with the given role ids, on a servlet context
	 * holding the given attributes (stand-ins of the three, keeping attributes only).
	 */
	static HttpServletRequest request(Map<String, Object> context, String... roleIds) {
		Map<String, Object> session = new HashMap<String, Object>();
		session.put("VERMILION_USER_LANGUAGE", "en");
		session.put("VERMILION_USER_ROLES", new ArrayList<String>(Arrays.asList(roleIds)));
		ServletContext servletContext = attributes(ServletContext.class, context, null);
		HttpSession httpSession = attributes(HttpSession.class, session, servletContext);
		return attributes(HttpServletRequest.class, new HashMap<String, Object>(), httpSession);
	}

	/** A stand-in that keeps attributes in the map and answers any other getter with the given object. */
	public static <T> T attributes(Class<T> type, Map<String, Object> attributes, Object other) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("getAttribute")) {
				return attributes.get(args[0]);
			} else if (method.getName().equals("setAttribute")) {
				attributes.put((String) args[0], args[1]);
				return null;
			}
			return other;
		}));
	}

	/* ------------------------------------------------------------------------------------------- */

	/** Signs the seeded administrator in through the web login. */
	public static Browser signIn() throws Exception {
		return signIn("admin", "Vrs#Admin1");
	}

	static Browser signIn(String loginId, String password) throws Exception {
		Browser browser = new Browser();
		HttpResponse<byte[]> answer = browser.post("login.jsp", "loginId", loginId, "password", password);
		assertTrue(Browser.text(answer), Browser.text(answer).contains("id=\"signedIn\""));
		assertNotNull(browser.sessionId());
		return browser;
	}

	/** A user (login id webviewer) whose only role has no function permissions. */
	static String viewer() throws Exception {
		RoleData role = new RoleData();
		role.setCompName("Web viewers");
		role.setRoleCode("WEBVIEW");
		role.setUserId(ADMIN);
		role = CoreBD.createRole(TID, role);
		CoreTestData.createUser("webviewer", "Web viewer", "Viewer#123", role.getCompId());
		return "webviewer";
	}

	/**
	 * Posts the action to the dispatch servlet as the editor's GWT-RPC client does (module base,
	 * policy strong name, security cookie); returns its result, or throws the exception it answers.
	 */
	static Result execute(Browser browser, String cookie, Action<?> action) throws Throwable {
		String moduleBase = EmbeddedVRSServer.getBaseUrl() + MODULE;
		HttpResponse<String> answer = browser.postRpc(MODULE + "dispatch/", moduleBase, GwtRpc.executeRequest(moduleBase, cookie, action));
		assertEquals(answer.body(), 200, answer.statusCode());
		return GwtRpc.readResponse(answer.body());
	}

	/** The folder of a *_PATH / *_FILE setting of tenancy 1, as the servlets build it. */
	static File tenancyDir(String setting) throws Exception {
		return new File(VRMUtility.concatenateFilePathComponents(
				FilePropertyManager.getProperty(TID, "ROOT_DATA_PATH", "VRSGlobal.properties"),
				TenantConfigUtility.getTenancySpecificDirectoryPrefix(TID),
				FilePropertyManager.getProperty(TID, setting, "/config/VRSLocal.properties")));
	}

	static void write(File file, byte[] content) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	static Area area(int componentId) {
		Area area = new Area();
		area.getComponents().add(component(componentId));
		return area;
	}

	static Component component(int id) {
		Component component = new Component();
		component.setId(id);
		return component;
	}

	static int createStyle(String code) throws Exception {
		return RgJobsTest.createStyle(code, "Text", "<Text><Title><Text>" + code + "</Text></Title></Text>");
	}

	static int createComponent(String code, int styleId) throws Exception {
		return RgJobsTest.createComponent(code, styleId, "<Text/>");
	}

	/** An HTML report with no components, its key entity Web Region. */
	static int createReport(String code) throws Exception {
		ReportDefnInfoListData report = RgJobsTest.report(code, "<Report><SecList><Section><ComList/></Section></SecList></Report>");
		report.getMReportDefnData().setStrDefltOutputType("HTML");
		report.setMReportTableRSListData(new ReportTableRSListData());
		ReportEntityData region = new ReportEntityData();
		region.setStrEntityID("" + ENTITY);
		region.setIModifiedByID(ADMIN);
		ReportEntityListData entities = new ReportEntityListData();
		entities.add(region);
		report.setMReportEntityListData(entities);
		return Integer.parseInt(ReportDefinitionBD.createReportDefnDetails(TID, report).getMReportDefnData().getStrReportDefnID());
	}

	/** The generation request of RgJobsTest for an HTML report. */
	static GenerateReportData generateRequest(int reportId, String name) {
		GenerateReportData request = RgJobsTest.request(reportId, name);
		request.getRepInstData().setOutFormat("HTML");
		return request;
	}

	static void execute(String sql) throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", ""); Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}

	static int count(String sql) throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:vrs", "sa", "");
				Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
