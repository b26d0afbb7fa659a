/*
 * Fills in missing styles for every component of a report's style model before rules and data
 * retrieval run. process() first flattens all sections into processedComponentList. For each
 * component without a usable Style, it asks getProcessedStyle() for one, which picks a
 * StyleProcessor by the widget name recorded in the request's composite component data.
 * TemplateData components also get their tag copied from the matching component definition. The
 * SAX parser held in the request's RGThreadCache is lent to each style processor and is released
 * by cleanup() only after the whole list is done.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgCompositeReportComponentDTO;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.Section;
import com.tordanor.vrs3.rg2.model.style.Style;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PreProcessor {

	private Log logManager =  LogFactory.getLog(PreProcessor.class);
	private int tid;
	private RGInputDTO requestDetailsDTO = null;
	private Report processedReport = null;
	/**
	 * Filled once by initializeProcessedComponentList(); calling process() twice on the same
	 * instance would append every component again and handle each one twice.
	 */
	private List<Component> processedComponentList = new ArrayList<Component>();
	
	public PreProcessor() {
		
	}

	/**
	 * The report passed here is changed in place: its components receive new Style objects and
	 * tags.
	 */
	public PreProcessor(int tid, RGInputDTO requestDetailsDTO, Report processedReport) {
		this.tid = tid;
		this.requestDetailsDTO = requestDetailsDTO;
		this.processedReport = processedReport;
	}

	/**
	 * Process the style model once it is retrieved from the database
	 */
	public void process() throws VermilionFatalException, VermilionNonFatalException {
		Calendar startTime = Calendar.getInstance();
		LoggingHelper.logDebug(logManager, tid, "Entering process()");
		
		//Update the report revision status to "style preprocessing started"
		RGLogHelper.updateReportRevisionStatus(requestDetailsDTO, "2.0.3",
				"Started Style Preprocessing");

		//Initialize all the components in the report into a list
		initializeProcessedComponentList();
		
		//For all the components in the component list process the style tag by making a call to the appropriate StyleProcessor class 
		for (Component component : processedComponentList) {
			Style componentStyle = component.Style;
			//if the Style object is not present or is empty process the style else it is an xref - nothing to do
			if ((componentStyle == null || componentStyle.isEmpty()) && component.ComDt != null) {
				String componentId = component.ComDt.Id;
				// The string id is parsed into a Long, so a non-numeric id throws
				// NumberFormatException; the returned style replaces the null or empty one on the
				// component itself.
				component.Style = getProcessedStyle(new Long(componentId));
			} 
			// This check runs for every component, including ones that already had a style, and
			// only when the request carries composite component data.
			if(component.ComDt != null && component.ComDt.Type != null && component.ComDt.Type.equalsIgnoreCase("TemplateData") && requestDetailsDTO.getRgCompositeReportComponentDTO()!=null){
				Map<Long, ComponentDefinitionDTO> reportComponentDTOMap = requestDetailsDTO.getRgCompositeReportComponentDTO().getAllReportComponents();
				// The definition map is keyed by the same numeric id; a component missing from it
				// keeps its current tag.
				ComponentDefinitionDTO componentDefinitionDTO = reportComponentDTOMap.get(new Long(component.ComDt.Id));
				if(componentDefinitionDTO!=null){
					String templateDataTag=componentDefinitionDTO.getTemplateDataTag();
					// Null and blank tags are both stored as the empty string, e.g. a tag of three
					// spaces becomes "", while a non-blank tag is stored untrimmed.
					if(templateDataTag==null||  templateDataTag.trim().equals("") ){
						templateDataTag="";
					}
					component.ComDt.Tag=templateDataTag;
				}
			}
		}

		// Runs after the loop because every getProcessedStyle() call reads the parser from the
		// thread cache; clearing it earlier would leave later processors with no parser.
		cleanup();		
		
		//Create a report log message for pre processing completion
		RGLogHelper.createReportLogMessage(requestDetailsDTO, "Style Preprocessing Completed", startTime);
		LoggingHelper.logDebug(logManager, tid, "Exiting process()");
	}

	/**
	 * For the given componentDefId get the appropriate Style Processor class
	 * process and return
	 * @param reportCompDefinitionId
	 * @return the processed style
	 */
	private Style getProcessedStyle( Long  reportCompDefinitionId) throws VermilionFatalException, VermilionNonFatalException  {
		LoggingHelper.logDebug(logManager, tid, "Entering getProcessedStyle()");	
		LoggingHelper.logDebug(logManager, tid, "Processing style for reportCompDefinitionId : " + reportCompDefinitionId);	
		StyleProcessor styleProcessor = null;
		RgCompositeReportComponentDTO  compositeReportCompDTO =  requestDetailsDTO.getRgCompositeReportComponentDTO();
		// The widget name decides which processor builds the style, and the comparisons below
		// ignore case.
		String reportComponentWidgetReferenceWidgetName = compositeReportCompDTO.getReportComponentWidgetReferenceWidgetName( reportCompDefinitionId );
		
		//Chart and Other component widgets use the same style processor
		if(!reportComponentWidgetReferenceWidgetName.equalsIgnoreCase("Grid") &&
				!reportComponentWidgetReferenceWidgetName.equalsIgnoreCase("Raw") &&
				!reportComponentWidgetReferenceWidgetName.equalsIgnoreCase("TemplateData")){
			// Any name other than Grid, Raw and TemplateData, such as a chart, is handled by
			// ChartOtherStyleProcessor.
			styleProcessor = new ChartOtherStyleProcessor( tid,  requestDetailsDTO.getReportInstanceId(), reportCompDefinitionId, compositeReportCompDTO);
		} 
		else if(reportComponentWidgetReferenceWidgetName.equalsIgnoreCase("Grid")) {
			styleProcessor = new GridStyleProcessor( tid,  requestDetailsDTO.getReportInstanceId(), reportCompDefinitionId, compositeReportCompDTO);
		} 
		else if (reportComponentWidgetReferenceWidgetName.equalsIgnoreCase("Raw")){
			styleProcessor = new RawStyleProcessor( tid,  requestDetailsDTO.getReportInstanceId(), reportCompDefinitionId, compositeReportCompDTO);
		}else if (reportComponentWidgetReferenceWidgetName.equalsIgnoreCase("TemplateData")) {
			// Unlike the other processors, this one is built without the transaction id, report
			// instance id or component data.
			styleProcessor = new TemplateDataStyleProcessor();
		}else{
			LoggingHelper.logWarning(logManager, tid, "Unknown report component widget name : " 
					+ reportComponentWidgetReferenceWidgetName + " component id : " + reportCompDefinitionId);
		}
		
		// The parser must be set before process() is called, since the processors parse style XML
		// with it.
		styleProcessor.setCachedSAXParser(requestDetailsDTO.getRgThreadCache().getSaxParser());
		Style processedStyle = styleProcessor.process();
		LoggingHelper.logDebug(logManager, tid, "Processed style for reportCompDefinitionId : " + reportCompDefinitionId);	
		LoggingHelper.logDebug(logManager, tid, "Exiting getProcessedStyle()");	
	
		return processedStyle;
		
	}
	
	/**
	 * initialized the component list is for all the components present in the entire report
	 * so that styles can be processed.
	 */
	private void initializeProcessedComponentList() {
		LoggingHelper.logDebug(logManager, tid, "Entering initializeProcessedComponentList()");
		// Only SecList.Section is walked; a null or empty list leaves the component list empty, so
		// process() does no per-component work.
		List<Section> sectionList = processedReport.SecList.Section;
		if (sectionList != null && sectionList.size() > 0) {
			//adds all the components in all the section into the processedComponentList variable of this class
			for (Section section : sectionList) {
				// Components from every section end up in one list, section after section, in the
				// order getAllComponents() returns them.
				processedComponentList.addAll(section.getAllComponents());
			}
		}
		LoggingHelper.logDebug(logManager, tid, "Exiting initializeProcessedComponentList()");
	}

	/**
	 * Must run only after all style processors have been given the parser, as happens at the end
	 * of process().
	 */
	private void cleanup() {
		/*nullify the reference of saxParser to prevent memory leak saxParser is present in RGThreadCache */
		requestDetailsDTO.getRgThreadCache().setSaxParserToNull();
	}
}
