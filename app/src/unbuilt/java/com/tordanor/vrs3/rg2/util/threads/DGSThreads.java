/*
 * Fetches the data for one report component on a worker thread and stores the result in the shared
 * rootData.Data map, keyed by component id. run first builds the data-source input from entity
 * values. It then looks up any record-set override text for the component, calls the remote report
 * generation service, adds DST details and stores the returned Data. Any exception is turned into
 * a placeholder Data that carries a readable error message, so the map always gets an entry for
 * this component. The finally block decrements the shared DGSThreadCounter under its monitor, so
 * the count drops exactly once per run whether the fetch succeeds or fails. setIgnoreDataSignOff
 * only affects a run that has not yet read the flag.
 */
package com.tordanor.vrs3.rg2.util.threads;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.EntityDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.GridNoData;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.service.ReportGenerationService;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.processing.GetDataHelper;
import com.tordanor.vrs3.rg2.util.RGEntityHelper;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DGSThreads implements Runnable {
	
	private static Log logManager = LogFactory.getLog(DGSThreads.class);
	
	private RGInputDTO rgInputDTO;
	private int tid;
	private DGSThreadCounter threadCounter;
	private Long componentId;
	private Component component;
	private DstDTO dstDTO;
	/**
	 * Passed to getComponentData; stays false unless setIgnoreDataSignOff is called before run.
	 */
	private boolean ignoreDataSignOff = false;
	private String outputLangCd;
	private int previewNb;
	private DataXML rootData;
	
	public DGSThreads(RGInputDTO rgInputDTO, DGSThreadCounter threadCounter, Component component, DstDTO dstDTO, String outputLangCd, int previewNb, DataXML data) {
		this.tid = rgInputDTO.getTid();
		this.rgInputDTO = rgInputDTO;
		this.threadCounter = threadCounter;
		this.component = component;
		// componentId is both the key for this component's entity overrides and the key under
		// which the result, or the error placeholder, is put into rootData.Data.
		this.componentId = Long.valueOf(component.ComDt.Id);
		this.dstDTO = dstDTO;
		this.outputLangCd = outputLangCd;
		this.previewNb = previewNb;
		this.rootData = data;
	}
	
	public void run(){

		try{
		
			GetDataHelper getDataHelper = new GetDataHelper(tid, rgInputDTO, previewNb);
	
			//prepare dgs input 
			ViewDataInputListData dgsDataInput = prepareDGSInput();
			
			// Stays null when the input has no override map or has no entry for this component.
			String componentOverrrideRSTValues = null;
		
			if ( rgInputDTO.getComponentOverrideRSTValuesMap() != null ){
	
				// The override map is keyed by the component's original id, not by componentId. A
				// value that is not a String fails the cast and ends in the generic system-error
				// branch below.
				Long originalComponentId = Long.valueOf(component.ComDt.getComponentOriginalId());
				
					componentOverrrideRSTValues = 
						(String)
							rgInputDTO.getComponentOverrideRSTValuesMap().get(originalComponentId);
				}
	
			ReportGenerationService rgService = RemoteEJB3ServiceLocator.getInstance().getReportGenerationService();
			
			Data componentDataModel = 
				rgService.getComponentData(tid, componentId, component.ComDt.Name,  
					dgsDataInput, dstDTO, outputLangCd, rgInputDTO.getReportInstanceId(), previewNb, ignoreDataSignOff, 
					 getErrorOnNoDataFlag(component), componentOverrrideRSTValues);
		
			// Stamps the component id onto the returned model before it is enriched and stored.
			componentDataModel.compid = componentId;
			
			componentDataModel = 
				getDataHelper.createComponentDSTDetails(
						componentDataModel, dstDTO, dgsDataInput);
	
			// May change the shared Component: an error flag on the returned data sets its
			// RefDatFrmSrc to "1".
			componentDataModel = setRefDatFrmSrcFlag(componentDataModel);
			
			// Replaces any earlier entry for this component id.
			rootData.Data.put(componentId, componentDataModel); 
			
			if(logManager.isDebugEnabled()){
				
				String debugMsg = 
					GetDataHelper.getLogMessagePrefix(rgInputDTO, previewNb) +			
					"DGSThreads - Get Data completed. Component id [ " + componentId 
					+ "] , component name [" + component.ComDt.Name + "] ";
			
				LoggingHelper.logDebug(logManager, tid, debugMsg);
				
		    }
			
			RGLogHelper.createReportLogMessage(rgInputDTO,
					new StringBuilder()
						.append("Get Data Completed. [")
						.append(component.ComDt.Name)
						.append("]")
						.append(" [comp id ")
						.append(componentId)
						.append("]")
						.toString());

		}
		catch(Exception e){
									
			// Placeholder model that carries only error text, so consumers of rootData still find
			// an entry for this component.
			Data data = new Data(componentId.longValue());
			data.Error = new ArrayList<String>();
		
			if ( e instanceof VermilionNonFatalException ){
		
				VermilionNonFatalException vermilionNonFatalException = (VermilionNonFatalException) e;
		
				String dataModelError = null;
		
				// Error code 17007 gets a fixed message about columns and record-set field names.
				// Every other non-fatal code passes the exception's own message through.
				if (vermilionNonFatalException.getErrorCode() == 17007){
		
					dataModelError 
						= "Either the number of columns in the data source are different from those present " +
						"in the record set," +
						"OR, the record set field names differ from the column names defined in the SQL";
				}
				else{
					dataModelError = e.getMessage();
				}
		
				// Adds name and id, e.g. "msg [Sales] [comp id 42]", so the message can be traced
				// to its component.
				dataModelError = dataModelError 
									+ " [" + component.ComDt.Name + "]" +
									" [comp id " + componentId + "]";

				data.Error.add(dataModelError);
		
				RGLogHelper.createReportLogError(tid, rgInputDTO.getReportInstanceId().longValue(), dataModelError, e);
			}
			else{
			
				// Other exceptions log their real message with the stack, while the data model
				// only gets a generic system-error text.
				String errorLogMessage
					= "Fatal Exception occurred"   + e.getMessage();
			
				RGLogHelper.createReportLogError(tid, rgInputDTO.getReportInstanceId().longValue(), errorLogMessage, e);
			
				String dataModelError 
									= "System Error occurred when getting data. Please contact your System " +
														"Administrator" 
														+ " [" + component.ComDt.Name + "]"
														+ " [comp id " + componentId + "]";
		
				data.Error.add(dataModelError);
			}
		
		
			rootData.Data.put(componentId, data);
		
		}
		finally{
			// The counter is shared by all threads of the run, so the decrement is done while
			// holding its monitor.
			synchronized( threadCounter ){
			    threadCounter.decrementThreadCount();					    	
			}
		}
	}

	/**
	 * For each entity of this component's DST, adds one entity row from the first source that has
	 * a value. The component override comes first, then the report-instance value, then
	 * RGEntityHelper. With no entity list for the DST, the rows stay empty but the DST id, source
	 * type, cache flag and user id are still set.
	 */
	private ViewDataInputListData prepareDGSInput() {

		ViewDataInputListData dgsDataInput = new ViewDataInputListData();
		ArrayList<ViewDataEntityInfo> dgsEntityRows = new ArrayList<ViewDataEntityInfo>();
		
		//entity values supplied on the report instance
		Map<Long, EntityValueCompositeDTO> reportEntityMap = rgInputDTO.getRgReportEntityInstAndEntityValueDTOMap();

		//entity over-rides specified for this component; these take precedence
		//over the values on the report instance
		List<EntityValueCompositeDTO> componentEntities 
			= rgInputDTO.getComponentKeyEntityValuesMap().get(componentId);
		
		List<EntityDTO> dstEntityList = rgInputDTO.getDstEntitiesMap().get(dstDTO.getDstId());
		
		if ( dstEntityList != null){
			
			for(EntityDTO dstEntityDTO : dstEntityList){
				
				boolean entityMatched = false;
				
				if ( componentEntities != null ){
							
					// Only the first override with a matching entity id is used; the break ignores
					// later duplicates.
					for(EntityValueCompositeDTO entityValueDTO : componentEntities){ 
						
						if ( dstEntityDTO.getEntityId().equals(entityValueDTO.getEntityId())){
							
							entityMatched = true;
							
							//this is entity over-ride; i.e., over-ride of a component definition for 
							//this entity.
						
							ViewDataEntityInfo entityInfo = new ViewDataEntityInfo();
							entityInfo.setCompId(EntityUtil.intValueSafe(entityValueDTO.getEntityId()));
							entityInfo.setCompCode(entityValueDTO.getEntityCodeCd());
							entityInfo.setCompName(entityValueDTO.getEntityName());
							entityInfo.setRowID(EntityUtil.intValueSafe(entityValueDTO.getEntityRowId()));
							entityInfo.setValue(entityValueDTO.getValueUn());
							dgsEntityRows.add(entityInfo);
							
							break;
						}
					}
				}
				
				//We still need to check if a value for the entity has been defined on the report
				//instance itself.
				if ( entityMatched == false && reportEntityMap != null ) {
					
					// The report-instance map is keyed by entity id, so a direct get replaces the
					// list scan used for overrides.
					EntityValueCompositeDTO entityValueDTO = reportEntityMap.get(dstEntityDTO.getEntityId());

					if ( entityValueDTO != null ){
						
						entityMatched = true;
						
						ViewDataEntityInfo entityInfo = new ViewDataEntityInfo();
						entityInfo.setCompId(EntityUtil.intValueSafe(entityValueDTO.getEntityId()));
						entityInfo.setCompCode(entityValueDTO.getEntityCodeCd());
						entityInfo.setCompName(entityValueDTO.getEntityName());
						entityInfo.setRowID(EntityUtil.intValueSafe(entityValueDTO.getEntityRowId()));
						entityInfo.setValue(entityValueDTO.getValueUn());
				    	dgsEntityRows.add(entityInfo);
					}
				}
				
				//otherwise fall back to the value resolved by the entity helper
				if ( entityMatched == false ){
					
					EntityFieldValueDTO entityValueDTO = 
						RGEntityHelper.getEntityValue(
								tid,
								rgInputDTO, 
								componentId,
								dstEntityDTO.getEntityId());
					
					ViewDataEntityInfo entityInfo = new ViewDataEntityInfo();
					entityInfo.setCompId(EntityUtil.intValueSafe(entityValueDTO.getEntityId()));
					entityInfo.setCompCode(entityValueDTO.getEntityCodeCd());
					// The helper DTO names its getter getEntityNm, unlike the composite DTOs
					// above.
					entityInfo.setCompName(entityValueDTO.getEntityNm());
					entityInfo.setRowID(EntityUtil.intValueSafe(entityValueDTO.getEntityRowId()));
					entityInfo.setValue(entityValueDTO.getValueUn());
			    	dgsEntityRows.add(entityInfo);
				}
			}
		}
		
    	dgsDataInput.setEntityRows(dgsEntityRows);
    	dgsDataInput.setCompId(EntityUtil.intValueSafe(dstDTO.getDstId()));
    	dgsDataInput.setSourceType(dstDTO.getDataSourceTypeCd());
    	// DGS caching is always requested for component fetches.
    	dgsDataInput.setUseDGSCache(true);
    	// The user id sent to the data service is whoever last modified the report revision.
    	dgsDataInput.setUserId(EntityUtil.intValueSafe(rgInputDTO.getRgReportRevisionDTO().getModifiedById()));
		
		return dgsDataInput;
	}
	
	/**
	 * Defaults to true, so an empty result is treated as an error. It is false only for a grid
	 * component that has a Style and whose grid no-data setting has showNoData on. For grids,
	 * Style is assumed to be a GridComponentContentHandler.
	 */
	private boolean getErrorOnNoDataFlag(Component component){
		
		boolean errorOnNoDataFlag = true; //default
		
		if ( component.isGrid() && component.Style != null ){
			
			GridComponentContentHandler gridComponentContentHandler = (GridComponentContentHandler) component.Style;
			
			GridComponent gridComponent = gridComponentContentHandler.getGridComponent();
	
			GridNoData noData = gridComponent.getNoData();
	
			if ( noData != null && noData.getShowNoData()){
					errorOnNoDataFlag = false;
			}
		}
		
		return errorOnNoDataFlag;
	}
	
	/**
	 * Returns the same Data it was given; its only effect is on the component definition.
	 */
	private Data setRefDatFrmSrcFlag(Data componentDataModel){
		if(componentDataModel.errorFlag){
			component.ComDt.RefDatFrmSrc = "1";
		}
		return componentDataModel;
	}

	/**
	 * Sets the sign-off flag read by run when it calls the service.
	 */
	public void setIgnoreDataSignOff(boolean b) {
		ignoreDataSignOff  = b;
	}
	
	
	
}
