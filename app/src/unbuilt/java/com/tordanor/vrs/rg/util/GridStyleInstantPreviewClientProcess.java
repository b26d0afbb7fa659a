/*
 * Produces an Instant Preview report for a grid style. The constructor keeps the tenancy code and
 * the result of deepClone() on the given component. process() parses that component's XML into the
 * inherited style handler, adds data columns and merges the grid with the inherited preview data,
 * stamps a fixed preview identity, builds MSXML output in twips for the inherited output format,
 * hands the grid back to the handler and calls collateReport(). process() needs the constructor to
 * have received a non-null grid component.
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

/**
 * This class converts grid style definition data received from the browser part
 * of Instant Preview into MSXML or other ReportGenerator output format.
 *
 */

public class GridStyleInstantPreviewClientProcess extends StyleInstantPreviewClientProcess 
{
	private static Log logManager = LogFactory.getLog(GridStyleInstantPreviewClientProcess.class);
	
    /**
     * Name and definition code stamped on every preview component, alongside a definition ID of 0.
     */
    private static final String COMPONENT_NAME_STYLE_PREVIEW = "Style Preview";
    private static final String COMPONENT_DEFINITION_CODE_STYLE_PREVIEW = "STYLE_PREVIEW";
    
 	private com.tordanor.vrs3.reportdefinition.biz.data.GridComponent vrs3GridComponent = null;
 	private String tenancyCode = null;
 	
	private com.tordanor.vrs.reportdefinition.biz.data.GridComponent instantPreviewGridComponent = null;
	
	public GridStyleInstantPreviewClientProcess (int tid, String widgetType, Map<String, ClientWidgetInfoDTO> clientWidgetInfoDTOMap, String userLanguageCode, int userId, 
			String tenancyCode,
			com.tordanor.vrs.reportdefinition.biz.data.GridComponent instantPreviewGridComponent) 
	throws CloneNotSupportedException, VermilionFatalException {
		// The superclass receives everything except the tenancy code and grid component, which
		// this class keeps itself.
		super(tid, widgetType, clientWidgetInfoDTOMap, userLanguageCode, userId);
		
		this.tenancyCode = tenancyCode;
		// A null component stays null; process() reads its XML, so the preview cannot run without
		// one.
		this.instantPreviewGridComponent = (instantPreviewGridComponent != null) ? instantPreviewGridComponent.deepClone() : null;
	}
	
	
	/**
	 * Performs the style conversion and output report production processes.
	 * @throws VermilionFatalException
	 */
	@Override
	public void process()
	throws VermilionFatalException, VermilionNonFatalException {

		LoggingHelper.logDebug (logManager, tid, "Entering process()");
		
				String instantPreviewGridComponentXML = instantPreviewGridComponent.getXML();
				// Fills the inherited vrs3Style, which must be a GridComponentContentHandler for
				// the casts in this method.
				initVRS3Style(instantPreviewGridComponentXML);
                vrs3GridComponent = ((GridComponentContentHandler) vrs3Style).getGridComponent();
                
                // Data columns come from the inherited vrs3Data and are added before the
                // style-data merge below.
                vrs3GridComponent = GridUtility.createGridStyleDataColumns(
                		tid,
                		vrs3GridComponent,
                		vrs3Data);
                
                //Set sequence numbers for ref sequence/id mapping
                vrs3GridComponent.setRefSeqNos();
                vrs3GridComponent.setCompDefinitionId(0);
                vrs3GridComponent.setCompName(COMPONENT_NAME_STYLE_PREVIEW);
                vrs3GridComponent.setCompDefnCode(COMPONENT_DEFINITION_CODE_STYLE_PREVIEW);
                vrs3GridComponent.setCompDefnName(COMPONENT_NAME_STYLE_PREVIEW);
                vrs3GridComponent.setCompLanguageCd(userLanguageCode);
                vrs3GridComponent.setOutputLanguageCd(userLanguageCode);
		
                // Both the merge and createMSXML receive this locale together with a separate
                // clone of it.
                Locale locale = VRMUtility.getLocaleFromLangCode(userLanguageCode);
                Locale clonedLocale = (Locale)locale.clone();
                
                // Merge Style and Data
                vrs3GridComponent = GridUtility.mergeGridStyleWithData(
                		tid,
                		userId,
                		vrs3GridComponent,
                		vrs3Data.componentDataSet,
                		outputFormat,
                		locale,
                		clonedLocale);

				// set the wordML version
				boolean boolWordML2010Format = true;
				try {
					// WordML 2010 is the default; only a trimmed property value of exactly "1"
					// selects 2003, and a read failure is logged and keeps 2010.
					boolWordML2010Format = !FilePropertyManager.getProperty(tid, "GRID_WORDML_2003_OUTPUT", "VRSGlobal.properties").trim().equals("1");
				} catch(Exception e) {
					LoggingHelper.logError(logManager, tid, "Error initializing WordML property from VRSGlobal.properties file.", e);
				}
				
                vrs3GridComponent.setIncludeMSXML(true);
                vrs3GridComponent.setTenancyCode(tenancyCode);
                vrs3GridComponent.setOutputFormat(outputFormat);
                vrs3GridComponent.changeMeasurementUnit("Twips");
				vrs3GridComponent.setUseULStyleFlags(false);
                vrs3GridComponent.createMSXML(locale, clonedLocale, boolWordML2010Format);
                
				((GridComponentContentHandler) vrs3Style).setGridComponent(vrs3GridComponent);
	    
            // The finished grid was put back into the handler just above, so collateReport() runs
            // after the handler holds it.
            collateReport();

		LoggingHelper.logDebug (logManager, tid, "Exiting process()");
	}
}
