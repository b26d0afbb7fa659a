/*
 * Renders an instant preview of a grid style. The grid component passed in is copied and parsed
 * into the VRS3 style model, then given style data columns, merged with the data records, turned
 * into MSXML and finally collated into the output report. process depends on inherited state (tid,
 * vrs3Style, vrs3Data, outputFormat, userLanguageCode, userId), and it needs initVRS3Style to
 * leave a GridComponentContentHandler in vrs3Style, because the component is read from that
 * handler and written back to it.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ClientWidgetInfoDTO;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.GridUtility;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GridStyleInstantPreviewClientProcess extends StyleInstantPreviewClientProcess {
	
	/* ============================================ INSTANCE VARIABLES ============================================ */
	
	private static Log logManager = LogFactory.getLog(GridStyleInstantPreviewClientProcess.class);

	/**
	 * A fixed name and definition code are stamped on every preview component, together with
	 * definition id 0 in process.
	 */
	private static final String COMPONENT_NAME_STYLE_PREVIEW = "Style Preview";
	private static final String COMPONENT_DEFINITION_CODE_STYLE_PREVIEW = "STYLE_PREVIEW";

	/**
	 * Each GridUtility step returns the component to use next, so this field is reassigned after
	 * every step.
	 */
	private GridComponent vrs3GridComponent = null;
	private String tenancyCode = null;
	private GridComponent instantPreviewGridComponent = null;
	
	/* ============================================ CONSTRUCTORS ===================================================== */
	
	/**
	 * 
	 * @param tid
	 * @param widgetType
	 * @param clientWidgetInfoDTOMap
	 * @param userLanguageCode
	 * @param userId
	 * @param tenancyCode
	 * @param instantPreviewGridComponent
	 * @throws CloneNotSupportedException
	 */
	public GridStyleInstantPreviewClientProcess(int tid, String widgetType, Map<String, ClientWidgetInfoDTO> clientWidgetInfoDTOMap, String userLanguageCode,
			int userId, String tenancyCode, GridComponent instantPreviewGridComponent)
					throws CloneNotSupportedException, VermilionFatalException {
		super(tid, widgetType, clientWidgetInfoDTOMap, userLanguageCode, userId);
		this.tenancyCode = tenancyCode;
		// Deep-cloned so that later changes never reach the caller's object; a null argument stays
		// null, but process then throws NullPointerException at getXML.
		this.instantPreviewGridComponent = (instantPreviewGridComponent != null) ? instantPreviewGridComponent.deepClone() : null;
	}
	
	@Override
	public void process() throws VermilionFatalException, VermilionNonFatalException {
		LoggingHelper.logDebug(logManager, tid, "Entering process()");
		
		// get the XML of the instant preview grid component which was passed
		String instantPreviewGridComponentXML = instantPreviewGridComponent.getXML(false).toString();
		
		// initialize content handler for VRS3 style
		initVRS3Style(instantPreviewGridComponentXML);
		// The cast holds only when initVRS3Style produced a GridComponentContentHandler for this
		// XML.
		vrs3GridComponent = ((GridComponentContentHandler)vrs3Style).getGridComponent();
		
		GridUtility gridUtility = new GridUtility();
		vrs3GridComponent = gridUtility.createGridStyleDataColumns(tid, vrs3GridComponent, vrs3Data);
		
		// re-set sequence numbers for Grid row/cols and initialize children
		vrs3GridComponent.setRefSeqNos();

		// copy instant preview Report Component properties
		vrs3GridComponent.setCompDefinitionId(0);
		vrs3GridComponent.setCompName(COMPONENT_NAME_STYLE_PREVIEW);
		vrs3GridComponent.setCompDefnCode(COMPONENT_DEFINITION_CODE_STYLE_PREVIEW);
		vrs3GridComponent.setCompDefnName(COMPONENT_NAME_STYLE_PREVIEW);
		vrs3GridComponent.setCompLanguageCd(userLanguageCode);
		vrs3GridComponent.setOutputLanguageCd(userLanguageCode);
		
		// merge Grid Style with Data Records
		Locale locale = VRMUtility.getLocaleFromLangCode(userLanguageCode);
		// mergeGridStyleWithData and createMSXML both receive the locale and a separate clone of
		// it.
		Locale clonedLocale = (Locale) locale.clone();
		vrs3GridComponent = gridUtility.mergeGridStyleWithData(tid, userId, vrs3GridComponent, vrs3Data.componentDataSet, outputFormat, locale, clonedLocale);
				
		// build Grid MS XML
		boolean wordML2010Format = true;

		try {
			// A value of 1 after trimming selects the 2003 WordML form (false), and any other
			// value selects 2010; for example, " 1 " trims to 1 and gives false. If the lookup or
			// the trim throws, the error is logged and the default of true is kept.
			wordML2010Format = (FilePropertyManager.getProperty(tid, "GRID_WORDML_2003_OUTPUT", 
					"VRSGlobal.properties").trim().equals("1")) ? false : true;
		}
		catch (Exception e) {
			LoggingHelper.logError(logManager, tid, "Error initializing WordML property from VRSGlobal.properties file.", e);
		}
		// These settings are all applied before createMSXML, so the MSXML it generates uses them:
		// Twips as the unit and UL style flags off.
		vrs3GridComponent.setIncludeMSXML(true);
		vrs3GridComponent.setTenancyCode(tenancyCode);
		vrs3GridComponent.setOutputFormat(outputFormat);
		vrs3GridComponent.changeMeasurementUnit("Twips");
		vrs3GridComponent.setUseULStyleFlags(false);
		
		vrs3GridComponent.createMSXML(locale, clonedLocale, wordML2010Format);
		
		// set the Grid Style Report Component back on its content handler
		((GridComponentContentHandler)vrs3Style).setGridComponent(vrs3GridComponent);
		
		// collate the report definition and report data together into output report 
		collateReport();
		// Reached only if collateReport returns normally; exceptions from any step above pass
		// straight to the caller.
		LoggingHelper.logDebug(logManager, tid, "Exiting process()");
	}
}
