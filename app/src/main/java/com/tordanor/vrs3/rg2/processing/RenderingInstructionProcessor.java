/*
 * Applies the rendering instructions attached to each component's data to the report's style and
 * data models after data retrieval. process() walks the sections from last to first and passes
 * each section's main, header, footer and area component lists to processSectionComponents(). That
 * method reads each component's Data entry by id and acts on every Instruction. Delcomp removes
 * one component and its data. Delsect removes the whole section and the data of all its
 * components, and the shared sectionRemoved flag stops further work on that section. Every removal
 * is recorded in deletedComponentsLog and sent to RgReportErrorLogService once at the end.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportErrorLogDTO;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportErrorLogService;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.data.Instruction;
import com.tordanor.vrs3.rg2.model.style.Area;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.Section;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RenderingInstructionProcessor  {

	private Log log =  LogFactory.getLog(RenderingInstructionProcessor.class);
	private RGInputDTO rgInputDTO = null;
	private Report processedReportStyle = null;
	private DataXML processedReportData = null;
	/**
	 * Reset for every section by process() and set by processSectionComponents(); while it is
	 * true, the remaining component lists of the current section are skipped.
	 */
	private boolean sectionRemoved = false;
	/**
	 * Kept as a field so processSectionComponents() can remove the current section from the same
	 * list that process() iterates.
	 */
	private List<Section> sectionList = null; 
	//Log of deleted components
	private List<RgReportErrorLogDTO> deletedComponentsLog = new ArrayList<RgReportErrorLogDTO>();

	/**
	 * Both models are edited in place: components and sections are removed from
	 * processedReportStyle, and entries are removed from processedReportData.Data.
	 */
	public RenderingInstructionProcessor(RGInputDTO  rgInputDTO, Report  processedReportStyle, DataXML processedReportData)
	throws VermilionFatalException {
		this.rgInputDTO = rgInputDTO;
		this.processedReportStyle = processedReportStyle;
		this.processedReportData = processedReportData;
	}

	/**
	 * Process the rendering instructions
	 */
	public void process() throws VermilionFatalException {
		// check if rendering instruction should be skipped
		boolean skipRenderingInstruction = false;
		try{
			// The flag is read from the local properties file on every call.
			String renderingInstruction = FilePropertyManager.getProperty(rgInputDTO.getTid(), "SKIP_RENDERING_INSTRUCTION", "/config/VRSLocal.properties");		
			// Only the value 1 after trimming enables skipping, e.g. " 1 " skips while "true" or
			// "0" does not.
			skipRenderingInstruction = (renderingInstruction != null && renderingInstruction.trim().equals("1"));
		}catch (Exception e) {
			// Any failure reading the property is logged, and processing goes ahead as if skipping
			// were off.
			LoggingHelper.logWarning(log, rgInputDTO.getTid(), "SKIP_RENDERING_INSTRUCTION property not found, report instance id = " 
					+ rgInputDTO.getReportInstanceId() );
		}
		if (skipRenderingInstruction){
			LoggingHelper.logDebug(log, rgInputDTO.getTid(), "Skipping rendering instruction, report instance id = " 
					+ rgInputDTO.getReportInstanceId() );
		} else {
			Calendar startTime = Calendar.getInstance();
			//Update the report revision status to "Rendering instruction started"
			RGLogHelper.updateReportRevisionStatus(rgInputDTO, "3.1.1", "Started Rendering Instruction Processing");

			sectionList = processedReportStyle.SecList.Section;
			//Looping sections list in reverse order to support remove section component
			for(int sectionIndex = sectionList.size()-1; sectionIndex >=0; sectionIndex--) {				
				// Cleared here so a removal in a later section does not stop work on this one.
				sectionRemoved = false;
				Section section = sectionList.get(sectionIndex);
				String sectionId = section.Id;
				//process main section components
				processSectionComponents(section.getAllMainSectionComponents(), sectionIndex, section, sectionId);
				//process header components
				processSectionComponents(section.getAllHeaderComponents(), sectionIndex, section, sectionId);
				//process footer components
				processSectionComponents(section.getAllFooterComponents(), sectionIndex, section, sectionId);
				//process area components
				if(section.AreaList != null && section.AreaList.Area!=null){
					for ( Area area : section.AreaList.Area ) {
						if ( area.ComList != null && area.ComList.Item != null ) {
							// An area's items are processed only when both its component list and
							// items exist, and they are handled like any other component list of
							// the section.
							processSectionComponents(area.ComList.Item, sectionIndex, section, sectionId);
						}
					}
				}
			}

			// The remote service is looked up only when at least one component was removed.
			if(deletedComponentsLog.size()>0){
				/*lookup the RgReportErrorLogService session bean */
				RgReportErrorLogService rgReportErrorLogService = RemoteEJB3ServiceLocator.getInstance().getRgReportErrorLogService();
				/* call the method removeLogMessage */
				if(null != rgReportErrorLogService){
					// All collected entries go in one call, keyed by the request's transaction and
					// report instance ids.
					rgReportErrorLogService.removeLogMessage(rgInputDTO.getTid(), rgInputDTO.getReportInstanceId(), deletedComponentsLog);
				} else {
					LoggingHelper.logWarning(log, rgInputDTO.getTid(), "RgReportErrorLogService is not initialized properly.");
				}
			}
			
			//Create a report log message for rendering instruction processing completion
			RGLogHelper.createReportLogMessage(rgInputDTO, "Rendering Instruction Processing Completed", startTime);
		}
	}

	/**
	 * Removals act on componentList itself, so they reach the style model only if the list passed
	 * in is the one the section holds.
	 */
	public void processSectionComponents(List<Component> componentList, int sectionIndex, Section section, String sectionId) {
		if(componentList != null) {
			// Looping components list in reverse order to support remove component
			for(int componentIndex = componentList.size()-1; componentIndex >= 0 && !sectionRemoved; componentIndex--){
				Component  component =  componentList.get(componentIndex);
				// Component ids are strings, so Long.valueOf throws NumberFormatException if one
				// is not numeric.
				Long compId = Long.valueOf(component.ComDt.Id);
				boolean componentRemoved = false;
				LoggingHelper.logDebug(log, rgInputDTO.getTid(), "RI Process component "+compId);
				if(processedReportData.Data != null){
					// Components without a Data entry or without rendering instructions are left
					// untouched.
					Data data = processedReportData.Data.get(compId);
					if (data != null && data.Renderinginstructions !=null){
						List<Instruction> riList= data.Renderinginstructions.Instruction;
						if (riList != null){
							for(Instruction ri:riList){
								LoggingHelper.logDebug(log, rgInputDTO.getTid(), "Process rendering instruction "+ri.type);
								// remove component
								if (ri.type.equalsIgnoreCase("Delcomp") && !componentRemoved){
									componentList.remove(componentIndex);
									// The data entry is dropped together with the component, so
									// later stages see neither.
									processedReportData.Data.remove(compId);
									//component removed, log it
									createDeletedComponentsLog(compId);
									componentRemoved = true;
									LoggingHelper.logDebug(log, rgInputDTO.getTid(), "Removed component "+compId);
									// continue moves on to the next instruction; the remaining
									// instructions of a removed component are still read.
									continue;
								}
								//	remove section, remove all section component
								if (ri.type.equalsIgnoreCase("Delsect") && !sectionRemoved){
									// All components of the section are collected, not only those
									// in the list being processed, so header, footer and area
									// components lose their data too.
									List<Component>allComponentList= section.getAllComponents();
									for(Component delComponent:allComponentList){
										// Data here is removed by ComDt.Id, as in
										// single-component removal.
										Long delCompId = Long.valueOf(delComponent.ComDt.Id);
										processedReportData.Data.remove(delCompId);
										//component removed, log it
										createDeletedComponentsLog(delCompId);
										LoggingHelper.logDebug(log, rgInputDTO.getTid(), "Removed component "+delCompId);
									}
									LoggingHelper.logDebug(log, rgInputDTO.getTid(), "Removed section "+sectionId);
									// Removing by sectionIndex leaves the unvisited sections at
									// their positions because the outer loop runs from last to
									// first.
									sectionList.remove(sectionIndex);
									// Setting the flag ends this component loop and causes the
									// remaining lists of this section to be skipped.
									sectionRemoved =true;
									continue;
								}
								// remove column - not supported
								if (ri.type.equals("Delcol")){	
									// Delete-column and delete-table-row instructions are only
									// logged as warnings and leave the models unchanged.
									LoggingHelper.logWarning(log, rgInputDTO.getTid(), "Delete column rendering instruction not supported, report instance id = " + rgInputDTO.getReportInstanceId()); 
									continue;
								}
								// remove rows - not supported
								if (ri.type.equals("Deltabrow")){	
									LoggingHelper.logWarning(log, rgInputDTO.getTid(), "Delete table rows rendering instruction not supported, report instance id = " + rgInputDTO.getReportInstanceId()); 
									continue;
								}
								// type not known
								else {
									// The warning names data.compid and the report instance so
									// that the unknown type can be traced to its component.
									LoggingHelper.logWarning(log, rgInputDTO.getTid(), "Unknown rendering instruction type : " + ri.type + ", component id =  " + data.compid + ", report instance id = " + rgInputDTO.getReportInstanceId()); 
								}
							}
						}
					}
				}
			}
		}

	}
	
	/**
	 * Each entry's message has the form "[comp id 42]" for component id 42, and the entry carries
	 * the same id as its component id.
	 */
	private  void createDeletedComponentsLog( Long componentId ){
		RgReportErrorLogDTO reportErrorLogDTO = new RgReportErrorLogDTO();
		reportErrorLogDTO.setMsg("[comp id "+componentId+"]");
		reportErrorLogDTO.setComponentId(componentId);
		deletedComponentsLog.add(reportErrorLogDTO);	
	}
}
