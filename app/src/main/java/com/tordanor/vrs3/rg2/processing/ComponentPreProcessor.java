/*
 * Fills each report component's style with values from its data set before output is produced,
 * working section by section through the report style model. For each section it first collects
 * the share-axis items, which map component ids to positive group ids. It then widens one set of
 * axis limits per group across every chart in that group. After that it resolves variables in the
 * section template and sends each component to the text, chart, grid, TOC or raw handler. The
 * shared-axis maps are rebuilt for each section and are read by the chart handler, so the limit
 * pass must finish before any component of the section is processed. A component that fails gets
 * an error list on its entry in the report data model and is skipped, and the rest of the report
 * goes on.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataRecord;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceDataSet;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCaption;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.GridPrecedingHeading;
import com.tordanor.vrs3.reportdefinition.biz.data.RawComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.RawContent;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFootnote;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.util.ComponentUtility;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.GridUtility;
import com.tordanor.vrs3.reportdefinition.util.RawComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.SharedAxisLimitData;
import com.tordanor.vrs3.reportdefinition.util.SharedAxisLimits;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.model.common.ChartStyleUtil;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.style.ChartStyle;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.Item;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.Section;
import com.tordanor.vrs3.rg2.model.style.TableOfContentsStyle;
import com.tordanor.vrs3.rg2.model.style.TextComponentStyle;
import com.tordanor.vrs3.rg2.util.RGCacheFactory;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class ComponentPreProcessor pre-processes the report components with their data.
 * 
 */
public class ComponentPreProcessor 
{
	/** Logger reference. */
	private Log log = LogFactory.getLog(ComponentPreProcessor.class);
	
	/** A map of ShareAxis components items. */
	private HashMap<String, Integer> sectionShAxItemMap = null;

	/** A map of chart axis limits. */
	private HashMap<Integer, SharedAxisLimits> sharedAxLimitMap = null;
	
	/** A map of component datasets. */
	private HashMap<Long, DSTInstanceDataSet> dstDataSetMap;
	
	/**  Identify whether shared axis used or not. */
	private Boolean sharedAxis;
	
	/** A Component definition instance. */
	private ComponentDefinitionDTO componentDefinitionDTO = null;
	
	/**
	 * Instantiates a new component pre processor.
	 */
	public ComponentPreProcessor()
	{
		// Data sets gathered during the shared-axis pass, keyed by component id; the map is never
		// cleared, so it keeps growing across sections and across calls to process on the same
		// instance.
		dstDataSetMap = new HashMap<Long, DSTInstanceDataSet>();
	}
	
	/**
	 * Pre process.
	 * 
	 * @param rgInputDTO the rg input dto
	 * @param reportStyleModel the report style model
	 * @param reportDataModel the report data model
	 * @throws VermilionFatalException the vermilion fatal exception
	 * @throws VermilionNonFatalException the vermilion non fatal exception
	 */
	public void process(RGInputDTO rgInputDTO,
						Report reportStyleModel,
						DataXML reportDataModel) 
	throws VermilionFatalException, VermilionNonFatalException
	{
		// Captured before any work so the completion log entry can report the elapsed time.
		Calendar startTime = Calendar.getInstance();
		RGLogHelper.updateReportRevisionStatus(rgInputDTO, "3.3.6", "Started Component Preprocessing");
		// Any exception that escapes preProcessing skips the completion log entry below and
		// reaches the caller.
		preProcessing(rgInputDTO , reportStyleModel , reportDataModel);
		RGLogHelper.createReportLogMessage(rgInputDTO, "Component Preprocessing Completed", startTime);
	}

	/**
	 * Pre processing.
	 * 
	 * @param rgInputDTO the rg input dto
	 * @param reportStyleModel the report style model
	 * @param reportDataModel the report data model
	 * @throws VermilionFatalException the vermilion fatal exception
	 * @throws VermilionNonFatalException the vermilion non fatal exception
	 */
	private void preProcessing(RGInputDTO rgInputDTO, Report reportStyleModel, DataXML reportDataModel) 
	throws VermilionFatalException, VermilionNonFatalException 
	{
		// With no component data at all, nothing is changed, and section templates are not parsed
		// either.
		if (reportDataModel.Data != null	&& reportDataModel.Data.size() > 0) {
			
			//Loop through all report sections
			for (Section section : reportStyleModel.getAllSections()) {

				//Get shared axis items
				sharedAxLimitMap = new HashMap<Integer, SharedAxisLimits>();
				// The limit map is always replaced for each section, but the item map and the
				// shared-axis pass are only built when the section declares at least one
				// share-axis item.
				if (section.ShareAxis != null && section.ShareAxis.Item != null && section.ShareAxis.Item.size() > 0) {

					// Keys are the component id strings from the share-axis items;
					// getShareAxisGroupId later looks these up with ComDt.Id.
					sectionShAxItemMap = new HashMap<String, Integer>();
					int groupId = 0;
					String componentId = "";
					for (Item item : section.ShareAxis.Item) {
						if (item.GroupId != null
								&& item.GroupId.length() > 0
								&& item.ComId != null
								&& item.ComId.length() > 0) {
							// A group id that does not parse as an integer becomes 0 here and is
							// then dropped by the positive check below; for example GroupId "2"
							// with ComId "17" stores 17 -> 2, while GroupId "x" stores nothing.
							groupId = VRMUtility.convertToInt(item.GroupId, 0);
							componentId = item.ComId;
							// Only positive group ids are stored, so a group lookup result of 0
							// always means the component shares no axis.
							if (groupId > 0 && componentId.length() > 0) {
								sectionShAxItemMap.put(item.ComId, groupId);
							}
						}
					}
						

					//Calculate shared axis limits for all chart components
					for (Component component : section.getAllComponents()) 
					{
						// Every chart in the section is measured before any component is
						// processed, so each chart later receives the limits of its whole group
						// rather than only those of the charts before it.
						calculateChartSharedAxis(component , rgInputDTO , reportDataModel);
					}
				}
				
				//Parse any variables present in the section template
				if (section.Template != null && section.Template.trim().length() > 0) {
					// Section templates are resolved with no columns, no rows and row index 0, so
					// only values that need no component data can be filled; the output locale is
					// used as both source and target locale.
					Locale outputLocale = VRMUtility.getLocaleFromLangCode(rgInputDTO.getRgReportRevisionDTO().getOutputLangCd());
					section.Template = new ComponentUtility().parseFieldValue(rgInputDTO.getTid(),
							section.Template,
							new ArrayList<String>(0), 
							new ArrayList<String>(0), 
							0, 
							new ArrayList<ComponentDataRecord>(0), 
							outputLocale, 
							outputLocale);
				}
				
				//Pre-process all components now
				for (Component component : section.getAllComponents()) 
				{
					// Components go through one by one in section order; a failure in one handler
					// is recorded on that component and does not stop the loop.
					processComponents(component , rgInputDTO , reportDataModel , reportStyleModel);
				}
					
			    // Cleared so the limits of one section can never reach the charts of the next
			    // section.
			    sharedAxLimitMap = null;
			}
		}
	}

	/**
	 * Process components.
	 * 
	 * @param component the component
	 * @param rgInputDTO the rg input dto
	 * @param reportDataModel the report data model
	 * @param reportStyleModel the report style model
	 * @throws VermilionFatalException the vermilion fatal exception
	 * @throws VermilionNonFatalException the vermilion non fatal exception
	 */
	private void processComponents(Component component, RGInputDTO rgInputDTO, DataXML reportDataModel, Report reportStyleModel) 
	throws VermilionFatalException, VermilionNonFatalException
	{
		// process component only if Component Style and Report Data are available.
		if (component.ComDt != null && component.Style != null) {
			
			// Repeats the data check from preProcessing, so the method still holds if it is
			// reached with an empty model.
			if (reportDataModel != null	&& reportDataModel.Data != null	&& reportDataModel.Data.size() > 0) {
				ReportDefinitionDTO reportDefinitionDTO = rgInputDTO.getRgReportInstanceDTO().getReportDefinitionDTO();
				Locale outputLocale = VRMUtility.getLocaleFromLangCode(rgInputDTO.getRgReportRevisionDTO().getOutputLangCd());
				// The component's language code comes from the composite report entry for its
				// original id, not from the style model, and is written back onto ComDt before any
				// handler runs.
				component.ComDt.Language = rgInputDTO.getRgCompositeReportComponentDTO().getReportComponent(new Long(component.ComDt.getComponentOriginalId())).getLanguageCode();
				boolean autoLocalisation = false;
				// Without a report definition, auto-localisation stays off.
				if (reportDefinitionDTO != null) {
					autoLocalisation = reportDefinitionDTO.getAutoLocaliseFlag();
				}
				
				// The type checks are exclusive and run in this order; a component that matches
				// none of them is left untouched.
				if (component.isText()) {
					preProcessText(component, rgInputDTO, reportDataModel, reportStyleModel, outputLocale, autoLocalisation);
				}
				else if (component.isChart()) {
					preProcessChart(component, rgInputDTO, reportDataModel, reportStyleModel, autoLocalisation);
				}
				else if (component.isGrid()) {
					preProcessGrid(component, rgInputDTO, reportDataModel, reportStyleModel, autoLocalisation);
				}
				else if (component.isTOC()) {
					preProcessTOC(component, rgInputDTO, reportDataModel, reportStyleModel, outputLocale, autoLocalisation);
				}
				else if (component.isRaw()) {
					preProcessRaw(component, rgInputDTO, reportDataModel, reportStyleModel, outputLocale, autoLocalisation);
				}
			}
		}
	}

	/**
	 * Pre process text.
	 * 
	 * @param component the component
	 * @param rgInputDTO the rg input dto
	 * @param reportDataModel the report data model
	 * @param reportStyleModel the report style model
	 * @throws VermilionFatalException the vermilion fatal exception
	 * @throws VermilionNonFatalException the vermilion non fatal exception
	 */
	private void preProcessText(Component component, RGInputDTO rgInputDTO, DataXML reportDataModel, Report reportStyleModel, Locale outputLocale, 
			boolean autoLocalisation) throws VermilionFatalException, VermilionNonFatalException 
	{
		Long orignalComponentId = Long.valueOf(component.ComDt.getComponentOriginalId());
		Long componentId = Long.valueOf(component.ComDt.Id);
		String componentName = component.ComDt.Name;	
		DSTInstanceDataSet dstInstanceDataSet = reportDataModel.getComponentDataSet(Long.valueOf(component.ComDt.Id));
	
		TextComponentStyle textComponentStyle = ((TextComponentStyle)component.Style);
		
		// The definition is looked up by original id and kept in the field so the catch block can
		// name the component; the field is cleared again at the end of the method.
		componentDefinitionDTO = rgInputDTO.getRgCompositeReportComponentDTO().getAllReportComponents().get(orignalComponentId);
		Locale componentLocale = VRMUtility.getLocaleFromLangCode(componentDefinitionDTO.getLanguageCode());
		
		try{ 
			// When the data set is missing or has no records, the TOC entry, header and footnote
			// keep their raw text with the variables unresolved.
			if(( dstInstanceDataSet != null && dstInstanceDataSet.getDataRecords().size() > 0) ) {
				// A copy of the records is passed to the parser, and every field is resolved
				// against row 0.
				ArrayList<ComponentDataRecord> unsortedData = new ArrayList<ComponentDataRecord>(dstInstanceDataSet.getDataRecords());
				ComponentUtility componentUtility = new ComponentUtility(componentId.longValue(), componentName, rgInputDTO, reportStyleModel, reportDataModel);
				
				if (textComponentStyle.Default.TocDt != null) {
					textComponentStyle.Default.TocDt = componentUtility.parseFieldValue(rgInputDTO.getTid(),
							textComponentStyle.Default.TocDt, 
							dstInstanceDataSet.getDataColumnNames(), 
							dstInstanceDataSet.getDataColumnTypes(), 0, unsortedData,
							componentLocale,
							outputLocale);
				}
				// The header text is only parsed when the header is shown, but the footnote below
				// is parsed whether or not the header is shown.
				if (textComponentStyle.Hd.Show && textComponentStyle.Hd.Text != null) {
					textComponentStyle.Hd.Text = componentUtility.parseFieldValue(rgInputDTO.getTid(),
							textComponentStyle.Hd.Text, 
							dstInstanceDataSet.getDataColumnNames(), 
							dstInstanceDataSet.getDataColumnTypes(), 0, unsortedData,
							componentLocale,
							outputLocale);
				}
				if (textComponentStyle.Hd.Footnote.FnTxt != null) {
					textComponentStyle.Hd.Footnote.FnTxt = componentUtility.parseFieldValue(rgInputDTO.getTid(),
							textComponentStyle.Hd.Footnote.FnTxt, 
							dstInstanceDataSet.getDataColumnNames(), 
							dstInstanceDataSet.getDataColumnTypes(), 0, unsortedData,
							componentLocale,
							outputLocale);
				}
			}
		}
		catch(Exception e) {
			String errorMessage = "PreProcessText failed for component: " 
									+ componentDefinitionDTO.getComponentName()
									+ ", report instance id = "
									+ rgInputDTO.getReportInstanceId()
									+ " - "
									+ e.getMessage();
			
			// The failure goes both to the report log and to the application log, together with
			// the exception.
			RGLogHelper.createReportLogMessage(rgInputDTO.getTid(), rgInputDTO.getReportInstanceId().longValue(), errorMessage);
			LoggingHelper.logError(log, rgInputDTO.getTid(), errorMessage, e);
			
			// Copy error message to Data xml
			Data data = reportDataModel.getComponentData(componentId);
			ArrayList<String> errorList = new ArrayList<String>();
			errorList.add("Text preprocessing failed. Error message: " + e.getMessage());
			// Replaces any error list already set on this component's data entry, so only the
			// latest preprocessing error is kept.
			data.Error = errorList;
		}
		
		// Cleared so a later handler that fails before setting its own definition cannot report
		// this component's name.
		componentDefinitionDTO = null;
	}
		
	/**
	 * Pre process grid.
	 * 
	 * @param component the component
	 * @param rgInputDTO the rg input dto
	 * @param reportDataModel the report data model
	 * @param reportStyleModel the report style model
	 * @throws VermilionFatalException the vermilion fatal exception
	 * @throws VermilionNonFatalException the vermilion non fatal exception
	 */
	private void preProcessGrid(Component component, RGInputDTO rgInputDTO, DataXML reportDataModel,  Report reportStyleModel, boolean autoLocalisation) 
	throws VermilionFatalException, VermilionNonFatalException 
	{
		GridComponentContentHandler gridStyle = null;
		GridComponent gridComponent = null;

		Long orignalComponentId = Long.valueOf(component.ComDt.getComponentOriginalId());
		Long componentId = Long.valueOf(component.ComDt.Id);
		String componentName = component.ComDt.Name;

		DSTInstanceDataSet dstInstanceDataSet = reportDataModel.getComponentDataSet(componentId);
		// The data set is fetched before the try block, but the grid is only built further down
		// when both the data set and the grid component exist.
		componentDefinitionDTO = rgInputDTO.getRgCompositeReportComponentDTO().getAllReportComponents().get(orignalComponentId);
		GridUtility gridUtility = new GridUtility(componentId.longValue(), componentName, rgInputDTO, reportStyleModel, reportDataModel);
				
	    try	{
			 
	    	if (component.Style != null) {
				// The grid handler requires the style to be a GridComponentContentHandler; any
				// other type throws ClassCastException, which the catch below records as a grid
				// failure.
				gridStyle = ((GridComponentContentHandler) component.Style);
	    	}
	    	
			if (gridStyle != null && gridStyle.getGridComponent() != null) {			
				gridComponent = gridStyle.getGridComponent();
				// Reference sequence numbers are assigned before the grid is merged with data.
				gridComponent.setRefSeqNos();
			} 
			
			// With no data set, the grid style is left as it is and no MSXML is produced.
			if (gridComponent != null && dstInstanceDataSet != null) {
				// get WordMl2010 format property from VRSGlobal.properties file
				boolean wordML2010Format = true;
				
				try {
					// Only a property value of exactly "1" (after trimming) turns the 2010 format
					// off; if the property cannot be read, the default of true stays.
					wordML2010Format = !FilePropertyManager
							.getProperty(rgInputDTO.getTid(),
									"GRID_WORDML_2003_OUTPUT", "VRSGlobal.properties")
							.trim().equals("1");
				} catch (Exception e) {
					// A failed property read is only logged and does not fail the grid.
					LoggingHelper
							.logError(
									log,
									rgInputDTO.getTid(),
									"Error initializing WordML property from VRSGlobal.properties file.",
									e);
				}
				
				// Definition id, name, code and languages are copied onto the grid before merging,
				// because the merge and the later locale lookups read them from the grid itself.
				gridComponent.setCompDefinitionId(componentDefinitionDTO.getComponentDefinitionId().intValue());
				gridComponent.setCompName(componentDefinitionDTO.getComponentName());
				gridComponent.setCompDefnName(componentDefinitionDTO.getComponentName());
				gridComponent.setCompDefnCode(componentDefinitionDTO.getDefinitionCode());
				gridComponent.setCompLanguageCd(componentDefinitionDTO.getLanguageCode());
				gridComponent.setOutputLanguageCd(rgInputDTO.getRgReportRevisionDTO().getOutputLangCd());
				gridComponent.setTid(rgInputDTO.getTid());
				
				Locale componentLocale = VRMUtility.getLocaleFromLangCode(gridComponent.getCompLanguageCd());
				Locale outputLocale = VRMUtility.getLocaleFromLangCode(gridComponent.getOutputLanguageCd());
				
				// The merge returns the grid to use from now on, and that grid is stored back into
				// the style handler at the end of this block.
				gridComponent = gridUtility.mergeGridStyleWithData(rgInputDTO.getTid(), rgInputDTO.getRgReportInstanceDTO().getModifiedById().intValue(), gridComponent, dstInstanceDataSet, rgInputDTO.getRgReportRevisionDTO().getOutputLangCd(), componentLocale,outputLocale);
				gridComponent.setIncludeMSXML(true);
				gridComponent.setTenancyCode(RGCacheFactory
						.getDiagnosticInfo(rgInputDTO.getTid()).getTenantCode());
				gridComponent.setOutputFormat(rgInputDTO.getRgReportRevisionDTO().getOutputFormatCd());
				// The measurement unit and style flags are set after the merge and before
				// createMSXML, so the MSXML is built with these settings.
				gridComponent.changeMeasurementUnit("Twips");
				gridComponent.setUseULStyleFlags(false);
				gridComponent.createMSXML(componentLocale, outputLocale, wordML2010Format);
				// Storing the grid back puts the merged grid and its MSXML into the style model
				// for later stages.
				gridStyle.setGridComponent(gridComponent);
			}
		} 
		catch(Exception e) {
			// The message uses the definition stored in the field; this handler does not reset
			// that field afterwards.
			String errorMessage = "PreProcessGrid failed for component: " 
					+ componentDefinitionDTO.getComponentName()
					+ ", report instance id = "
					+ rgInputDTO.getReportInstanceId()
					+ " - "
					+ e.getMessage();
			
			RGLogHelper.createReportLogMessage(rgInputDTO.getTid(), rgInputDTO.getReportInstanceId().longValue(), errorMessage);
			LoggingHelper.logError(log, rgInputDTO.getTid(), errorMessage, e);
			
			// Copy error message to Data xml
			Data data = reportDataModel.getComponentData(componentId);
			ArrayList<String> errorList = new ArrayList<String>();
			errorList.add("Grid preprocessing failed. Error message: " + e.getMessage());
			data.Error = errorList;
		}
	}

	/**
	 * Pre process chart.
	 * 
	 * @param component the component
	 * @param rgInputDTO the rg input dto
	 * @param reportDataModel the report data model
	 * @param reportStyleModel the report style model
	 * @throws VermilionFatalException the vermilion fatal exception
	 * @throws VermilionNonFatalException the vermilion non fatal exception
	 */
	private void preProcessChart(Component component, RGInputDTO rgInputDTO, DataXML reportDataModel, Report reportStyleModel, boolean autoLocalisation) 
	throws VermilionFatalException, VermilionNonFatalException 
	 {
		      DSTInstanceDataSet dstInstanceDataSet = null;
		      Long componentId = Long.valueOf(component.ComDt.Id);
		      String componentName = component.ComDt.Name;	

			  try	{
				    // The size check runs first and short-circuits, and entries are only added
				    // after sharedAxis is set to true, so sharedAxis is never unboxed while it is
				    // still null; the cached set is the same one measured for axis limits.
				    if (dstDataSetMap.size() > 0 && sharedAxis && dstDataSetMap.containsKey(componentId))
				    {
				    	dstInstanceDataSet = dstDataSetMap.get(componentId);
				    }
				    else
				    {
				    	// Charts with no cached set, for example those in sections without
				    	// share-axis items, read their data directly from the report data model.
				    	dstInstanceDataSet = reportDataModel.getComponentDataSet(componentId);
				    }

					// A chart with no data records is left unprocessed, and no error is recorded
					// for it.
					if (dstInstanceDataSet != null && dstInstanceDataSet.getDataRecords().size() > 0)
					{
						// This returns 0 when the chart is in no share-axis group; no limits are
						// ever stored under 0, so the lookup below then gives null limits.
						Integer sharedAxisLimitGroupId = getShareAxisGroupId(component.ComDt.Id);
						Long originalComponentId = Long.valueOf(component.ComDt.getComponentOriginalId());
						componentDefinitionDTO = rgInputDTO.getRgCompositeReportComponentDTO().getAllReportComponents().get(originalComponentId);
						String componentLocale = componentDefinitionDTO.getLanguageCode();
						String outputLocale = rgInputDTO.getRgReportRevisionDTO().getOutputLangCd();
						ChartStyleUtil chartStyleUtil = new ChartStyleUtil(componentId, componentName, rgInputDTO, reportStyleModel, reportDataModel);
						// The auto-localisation flag is taken from the method argument.
						chartStyleUtil.setAutoLocalisation(autoLocalisation);
						
						// Language codes are passed here as strings; the other handlers turn them
						// into Locale objects.
						chartStyleUtil.processChart(rgInputDTO.getTid(), component, dstInstanceDataSet, sharedAxLimitMap.get(sharedAxisLimitGroupId), componentLocale, outputLocale);
					}
				
			  } 
			  catch(Exception e) {
					String errorMessage = "PreProcessChart failed for component: " 
							+ componentDefinitionDTO.getComponentName()
							+ ", report instance id = "
							+ rgInputDTO.getReportInstanceId()
							+ " - "
							+ e.getMessage();
					
					RGLogHelper.createReportLogMessage(rgInputDTO.getTid(), rgInputDTO.getReportInstanceId().longValue(), errorMessage);
					LoggingHelper.logError(log, rgInputDTO.getTid(), errorMessage, e);
					
					// Copy error message to Data xml
					Data data = reportDataModel.getComponentData(componentId);
					ArrayList<String> errorList = new ArrayList<String>();
					errorList.add("Chart preprocessing failed. Error message: " + e.getMessage());
					data.Error = errorList;
			  }
			  
			// Cleared after both success and failure, matching the text, TOC and raw handlers.
			componentDefinitionDTO = null;
	}

	/**
	 * Pre process toc.
	 * 
	 * @param component the component
	 * @param rgInputDTO the rg input dto
	 * @param reportDataModel the report data model
	 * @param reportStyleModel the report style model
	 * @throws VermilionFatalException the vermilion fatal exception
	 * @throws VermilionNonFatalException the vermilion non fatal exception
	 */
	private void preProcessTOC(Component component, RGInputDTO rgInputDTO, DataXML reportDataModel, Report reportStyleModel, Locale outputLocale, 
			boolean autoLocalisation) throws VermilionFatalException, VermilionNonFatalException 
	{
		Long orignalComponentId = Long.valueOf(component.ComDt.getComponentOriginalId());
		Long componentId = Long.valueOf(component.ComDt.Id);
		String componentName = component.ComDt.Name;

		DSTInstanceDataSet dstInstanceDataSet = reportDataModel.getComponentDataSet(Long.valueOf(component.ComDt.Id));
		// Unlike the text handler, this handler does not skip parsing when the data set is missing
		// or has no records.
		ArrayList<ComponentDataRecord> unsortedData = dstInstanceDataSet != null ? new ArrayList<ComponentDataRecord>(dstInstanceDataSet.getDataRecords()) : new ArrayList<ComponentDataRecord>(0);
		// The cast and the definition lookup sit outside the try block, so a failure here leaves
		// the method instead of being written to the component's data entry.
		TableOfContentsStyle tableOfContentsStyle = ((TableOfContentsStyle)component.Style);
		componentDefinitionDTO = rgInputDTO.getRgCompositeReportComponentDTO().getAllReportComponents().get(orignalComponentId);	
		Locale componentLocale = VRMUtility.getLocaleFromLangCode(componentDefinitionDTO.getLanguageCode());
		ComponentUtility componentUtility = new ComponentUtility(componentId.longValue(), componentName, rgInputDTO, reportStyleModel, reportDataModel);
		
		try{
			//Parse the template values in the TOC style
			if (tableOfContentsStyle.Default.TocDt != null) {
				tableOfContentsStyle.Default.TocDt = componentUtility.parseFieldValue(rgInputDTO.getTid(),
						tableOfContentsStyle.Default.TocDt, 
						dstInstanceDataSet.getDataColumnNames(), 
						dstInstanceDataSet.getDataColumnTypes(), 0, unsortedData,
						componentLocale,
						outputLocale);
			}
			// As in the text handler, the header is only parsed when shown, and the footnote is
			// parsed regardless.
			if (tableOfContentsStyle.Hd.Show && tableOfContentsStyle.Hd.Text != null) {
				tableOfContentsStyle.Hd.Text = componentUtility.parseFieldValue(rgInputDTO.getTid(),
						tableOfContentsStyle.Hd.Text, 
						dstInstanceDataSet.getDataColumnNames(), 
						dstInstanceDataSet.getDataColumnTypes(), 0, unsortedData,
						componentLocale,
						outputLocale);
			}
			if (tableOfContentsStyle.Hd.Footnote.FnTxt != null) {
				tableOfContentsStyle.Hd.Footnote.FnTxt = componentUtility.parseFieldValue(rgInputDTO.getTid(),
						tableOfContentsStyle.Hd.Footnote.FnTxt, 
						dstInstanceDataSet.getDataColumnNames(), 
						dstInstanceDataSet.getDataColumnTypes(), 0, unsortedData,
						componentLocale,
						outputLocale);
			}
		}
		catch(Exception e) {
			String errorMessage = "PreProcessTOC failed for component: " 
									+ componentDefinitionDTO.getComponentName()
									+ ", report instance id = "
									+ rgInputDTO.getReportInstanceId()
									+ " - "
									+ e.getMessage();
			
			RGLogHelper.createReportLogMessage(rgInputDTO.getTid(), rgInputDTO.getReportInstanceId().longValue(), errorMessage);
			LoggingHelper.logError(log, rgInputDTO.getTid(), errorMessage, e);
			
			// Copy error message to Data xml
			Data data = reportDataModel.getComponentData(componentId);
			ArrayList<String> errorList = new ArrayList<String>();
			errorList.add("TOC preprocessing failed. Error message: " + e.getMessage());
			data.Error = errorList;
		}
		
		// Reset so a stale definition is not used by the next component's error message.
		componentDefinitionDTO = null;
	}
	
	/**
	 * Pre process raw.
	 * 
	 * @param component the component
	 * @param rgInputDTO the rg input dto
	 * @param reportDataModel the report data model
	 * @param reportStyleModel the report style model
	 * @param autoLocalisation the auto localisation flag
	 * @throws VermilionFatalException the vermilion fatal exception
	 * @throws VermilionNonFatalException the vermilion non fatal exception
	 */
	private void preProcessRaw(Component component, RGInputDTO rgInputDTO, DataXML reportDataModel, Report reportStyleModel, Locale outputLocale, 
			boolean autoLocalisation) throws VermilionFatalException, VermilionNonFatalException 
	{
		Long orignalComponentId = Long.valueOf(component.ComDt.getComponentOriginalId());
		Long componentId = Long.valueOf(component.ComDt.Id);
		String componentName = component.ComDt.Name;	
		
		componentDefinitionDTO = rgInputDTO.getRgCompositeReportComponentDTO()
									.getAllReportComponents().get(orignalComponentId);

		// Built before the try block; field values are resolved against the component's data, row
		// 0, with component and output locales.
		ComponentUtility componentUtility = new ComponentUtility(componentId.longValue(), componentName, rgInputDTO, reportStyleModel, reportDataModel);
		
		// parse title footnote and caption
		try{
			
			// Empty defaults let a raw component without a data set still resolve values that need
			// no data.
			List<String> columnNames = new ArrayList<String>(0);
			List<String> columnTypes = new ArrayList<String>(0);
			List<ComponentDataRecord> dataRows = new ArrayList<ComponentDataRecord>(0);
			DSTInstanceDataSet dstInstanceDataSet = reportDataModel.getComponentDataSet(Long.valueOf(component.ComDt.Id));
			if (dstInstanceDataSet != null) {
				columnNames = dstInstanceDataSet.getDataColumnNames();
				columnTypes = dstInstanceDataSet.getDataColumnTypes();
				dataRows = dstInstanceDataSet.getDataRecords();
			}
			Locale componentLocale = VRMUtility.getLocaleFromLangCode(componentDefinitionDTO.getLanguageCode());
			
			RawComponentContentHandler rawComponentContentHandler = (RawComponentContentHandler)component.Style;
			RawComponent rawComponent = rawComponentContentHandler.getRawComponent();
			// The units are switched to Twips before the content is parsed.
			rawComponent.changeMeasurementUnit("Twips");

			// parse content values
			RawContent content = rawComponent.getContent();
			// TOC entry, source file and slide number are each replaced by their parsed value in
			// the content object.
			content.setRawTOCEntry( componentUtility.parseFieldValue(rgInputDTO.getTid(), content.getRawTOCEntry(), columnNames, columnTypes, 0, dataRows, componentLocale, outputLocale) );
			content.setRawSourceFile( componentUtility.parseFieldValue(rgInputDTO.getTid(), content.getRawSourceFile(), columnNames, columnTypes, 0, dataRows, componentLocale, outputLocale) );
			content.setRawSlideNumber( componentUtility.parseFieldValue(rgInputDTO.getTid(), content.getRawSlideNumber(), columnNames, columnTypes, 0, dataRows, componentLocale, outputLocale) );
			
			// parse preceding heading value
			GridPrecedingHeading precHeading = rawComponent.getPrecedingHeading();
			precHeading.setHeadingText( componentUtility.parseFieldValue(rgInputDTO.getTid(), precHeading.getHeadingText(), columnNames, columnTypes, 0, dataRows, componentLocale, outputLocale) );
			
			// parse heading footnote value 
			VRSFootnote footnote = rawComponent.getPrecedingHeading().getFootnote();
			// A heading without a footnote is skipped; the heading text and caption text above and
			// below are parsed without a null check.
			if (footnote != null)
				footnote.setFootnoteText( componentUtility.parseFieldValue(rgInputDTO.getTid(), footnote.getFootnoteText(), columnNames, columnTypes, 0, dataRows, componentLocale, outputLocale) );
			
			// parse caption value
			GridCaption caption = rawComponent.getCaption();
			// The caption's reference sequence number is always reset to 0.
			caption.setSeqNo(0); // reference sequential number for caption
			caption.setCaptionText( componentUtility.parseFieldValue(rgInputDTO.getTid(), caption.getCaptionText(), columnNames, columnTypes, 0, dataRows, componentLocale, outputLocale) );
			
			// The same footnote variable is reused for the caption's footnote.
			footnote = rawComponent.getCaption().getFootnote();
			if (footnote != null)
				footnote.setFootnoteText( componentUtility.parseFieldValue(rgInputDTO.getTid(), footnote.getFootnoteText(), columnNames, columnTypes, 0, dataRows, componentLocale, outputLocale) );
			
		} 
		catch(Exception e) {
			String errorMessage = "PreProcessRaw failed for component: " 
					+ componentDefinitionDTO.getComponentName()
					+ ", report instance id = "
					+ rgInputDTO.getReportInstanceId()
					+ " - "
					+ e.getMessage();
			
			RGLogHelper.createReportLogMessage(rgInputDTO.getTid(), rgInputDTO.getReportInstanceId().longValue(), errorMessage);
			LoggingHelper.logError(log, rgInputDTO.getTid(), errorMessage, e);
			
			// Copy error message to Data xml
			Data data = reportDataModel.getComponentData(componentId);
			ArrayList<String> errorList = new ArrayList<String>();
			errorList.add("Raw preprocessing failed. Error message: " + e.getMessage());
			data.Error = errorList;
		}
		
		componentDefinitionDTO = null;
	}
	
	/**
	 * Retrieves the group id corresponding to the chart component.
	 * 
	 * @param componentId the component id
	 * @return groupId the item group id
	 */
	private int getShareAxisGroupId(String componentId) 
	{
		// 0 is the "not shared" result, since only positive group ids are stored.
		int groupId = 0;
		
		try{
			// A null item map or an unknown component id throws here, and the empty catch turns
			// that into 0; for example, with 17 -> 2 stored, "17" gives 2 and "18" gives 0.
			groupId = (sectionShAxItemMap.get(componentId)).intValue();
		}
		catch(Exception e) {}
		
		return groupId;
	}
	
	/**
	 * Calculates shared axis limit values for the chart components.
	 * 
	 * @param component the component
	 * @param rgInputDTO the rg input dto
	 * @param reportDataModel the report data model
	 * @throws VermilionFatalException the vermilion fatal exception
	 * @throws VermilionNonFatalException the vermilion non fatal exception
	 */
	private void calculateChartSharedAxis(Component component, RGInputDTO rgInputDTO, DataXML reportDataModel) 
	throws VermilionFatalException, VermilionNonFatalException
	{
		
		if (component.isChart())
		{
			// Set as soon as any chart is seen in a section with share-axis items, and never reset
			// afterwards, which lets preProcessChart use the cached data sets.
			sharedAxis = true;
			
			ChartStyleUtil chartStyleUtil = new ChartStyleUtil();
			ChartStyle chartStyle = chartStyleUtil.getChartStyle(component.Style);
			
			Long originalComponentId = Long.valueOf(component.ComDt.getComponentOriginalId());
			Long componentId = Long.valueOf(component.ComDt.Id);
			DSTInstanceDataSet dstInstanceDataSet = reportDataModel.getComponentDataSet(componentId);
			
			// Cached even when the chart is a pie or is in no group, and even if the data set is
			// null.
			dstDataSetMap.put(componentId, dstInstanceDataSet);
			
			// The id's string form is used because the item map is keyed by the ComId strings.
			Integer sharedAxisLimitGroupId = getShareAxisGroupId(componentId.toString());
			componentDefinitionDTO = rgInputDTO.getRgCompositeReportComponentDTO().getAllReportComponents().get(originalComponentId);
			
			// Pie charts and charts outside any group add nothing to the group limits.
			if (!chartStyle.isPieChart() && sharedAxisLimitGroupId > 0)
			{
				
				try
				{
					// These are the limits of this chart alone; they are merged into the group
					// entry below.
					SharedAxisLimits limitData = chartStyleUtil.getAxisLimits(rgInputDTO.getTid(), component, dstInstanceDataSet);
					
					// This map belongs to the current section and was created fresh at the start
					// of that section.
					SharedAxisLimits groupLimitData = sharedAxLimitMap.get(sharedAxisLimitGroupId);
					//If limits exist for the group for primary and secondary axes 
					//then compare the axes with axes in each chart, if min and max values of the axes
					//are less or grater than the min or max set limit values then set the new axes limits.
					
					if (groupLimitData != null)
					{
						//Update primary aixs values
						SharedAxisLimitData groupPrimaryAxisData = groupLimitData.getPrimaryAxisLimitData();
						// When the group has no primary limits yet, this chart's object is adopted
						// as the group's own, so later charts change that object in place.
						if (groupPrimaryAxisData == null)
						{
							groupLimitData.setPrimaryAxisLimitData(limitData.getPrimaryAxisLimitData());
						}
						else
						{
							//Update primary axis values
							SharedAxisLimitData primaryAxisData = limitData.getPrimaryAxisLimitData();
							if (primaryAxisData != null)
							{
								// The minimum only goes down and the maximum only goes up; for
								// example group 5..20 merged with a chart at 2..15 becomes 2..20.
								if (primaryAxisData.getMinDataValue() < groupPrimaryAxisData.getMinDataValue())
								{
									groupPrimaryAxisData.setMinDataValue(primaryAxisData.getMinDataValue());
								}
								
								if (primaryAxisData.getMaxDataValue() > groupPrimaryAxisData.getMaxDataValue())
								{
									groupPrimaryAxisData.setMaxDataValue(primaryAxisData.getMaxDataValue());
								}
							}
						}	
						
						//Update secondary aixs values
						SharedAxisLimitData groupSecondaryAxisData = groupLimitData.getSecondaryAxisLimitData();
						// The secondary axis follows the same rule as the primary axis: adopt this
						// chart's limits if the group has none, otherwise widen them.
						if (groupSecondaryAxisData == null)
						{
							groupLimitData.setSecondaryAxisLimitData(limitData.getSecondaryAxisLimitData());
						}
						else
						{
							//Update secondary axis values
							SharedAxisLimitData secondaryAxisData = limitData.getSecondaryAxisLimitData();
							if (secondaryAxisData != null)
							{
								// A chart without secondary limits leaves the group's secondary
								// limits unchanged.
								if (secondaryAxisData.getMinDataValue() < groupSecondaryAxisData.getMinDataValue())
								{
									groupSecondaryAxisData.setMinDataValue(secondaryAxisData.getMinDataValue());
								}

								if (secondaryAxisData.getMaxDataValue() > groupSecondaryAxisData.getMaxDataValue())
								{
									groupSecondaryAxisData.setMaxDataValue(secondaryAxisData.getMaxDataValue());
								}
							}
						}	
					}
					else
					{
						//Limit data does not exist for this group, so add new axes
						sharedAxLimitMap.put(sharedAxisLimitGroupId, limitData);
					}
				}
				
				catch(Exception e) {
					String errorMessage = "CalculateChartSharedAxis failed for component" 
											+ componentDefinitionDTO.getComponentName()
											+ ", report instance id = "
											+ rgInputDTO.getReportInstanceId()
											+ " - "
											+ e.getMessage();

					// A failure leaves the group limits as they were before this chart and does
					// not stop the pass over the other charts.
					RGLogHelper.createReportLogMessage(rgInputDTO.getTid(), rgInputDTO.getReportInstanceId().longValue(), errorMessage);
					LoggingHelper.logError(log, rgInputDTO.getTid(), errorMessage, e);
					
					// Copy error message to Data xml
					Data data = reportDataModel.getComponentData(componentId);
					ArrayList<String> errorList = new ArrayList<String>();
					errorList.add("Shared axis preprocessing failed. Error message: " + e.getMessage());
					// This entry can later be replaced by one from the chart handler if that
					// handler also fails for the same component.
					data.Error = errorList;
				}
			}
		}
	}
}
