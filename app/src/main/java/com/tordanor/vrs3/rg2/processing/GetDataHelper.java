/*
 * Fills a report data model's component data set with the details of its data source (DST) and one
 * entity record per selected input entity. An instance keeps the tid, report instance id and
 * preview number only so that its log lines carry the same prefix. The static getLogMessagePrefix
 * builds that prefix and is also used by GetDataProcessor for its own logging.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceEntity;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.util.threads.DGSThreads;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetDataHelper {
	
	private static Log log = LogFactory.getLog(DGSThreads.class);
	
	private int tid;
	private Long reportInstanceId;
	private int previewNb;
	
	public GetDataHelper (int tid, RGInputDTO rgInputDTO, int previewNb) {
		this(tid, rgInputDTO.getReportInstanceId(), previewNb);
	}
	
	public GetDataHelper (int tid, Long reportInstanceId, int previewNb) {
		this.tid = tid;
		this.reportInstanceId = reportInstanceId;
		this.previewNb = previewNb;		
	}
	
	private GetDataHelper() {}

	public static String getLogMessagePrefix(RGInputDTO rgInputDTO, int previewNb) {
		return getLogMessagePrefix(rgInputDTO.getReportInstanceId(), previewNb);
	}
	public static String getLogMessagePrefix(Long reportInstanceId, int previewNb) {
		// The id and preview number are printed as given, so id 42 and preview 1 give " , report
		// instance id [42], generation/preview type [1] ", and a null id prints as "null".
		return " , report instance id [" + reportInstanceId + "], generation/preview type [" + previewNb + "] ";
	}
	
	
	/**
	 * Copies the DST details and the selected entities into the component data set of the data model.
	 * 
	 * @throws VermilionFatalException
	 */
	public Data createComponentDSTDetails(Data dataModel, DstDTO dstDTO, 
												ViewDataInputListData dgsDataInput) 
	throws VermilionFatalException 
	{	
		//if the DST portion is null, do nothing
		if (dstDTO == null) {
			// With no DST there is nothing to copy, so the given model is returned untouched, even
			// when it is null.
			return dataModel;
		}		
		
		if ((dataModel == null) || (dataModel.getComponentDataSet() == null)) {
			// Both the model and its component data set are dereferenced below, so a missing one
			// is reported as fatal with code 10.
			LoggingHelper.logErrorThrowFatal(log, tid, 
					getLogMessagePrefix(reportInstanceId, previewNb) + "DataModel is null",  
					10);			
		}		
		
		//Set parent data.. 
		dataModel.getComponentDataSet().setDstId(EntityUtil.intValueSafe(dstDTO.getDstId()));
		
		// The code and name are copied as they are, with no null or blank check, unlike the id,
		// which goes through EntityUtil.intValueSafe.
		dataModel.getComponentDataSet().setDstCode(dstDTO.getDstCodeCd());
		dataModel.getComponentDataSet().setDstName(dstDTO.getDstName());

		//Now set child data.. (entity info)
		if ((dgsDataInput != null) && (dgsDataInput.getSelEntities().size() > 0)) {			
			// Entities are copied only when an input is given and its selected-entities map has at
			// least one entry; that map itself must not be null.
			ViewDataEntityInfo entityInfo;
			DSTInstanceEntity entity;
			// Only the map values are read, in the map's own iteration order; each value is cast,
			// so a value that is not a ViewDataEntityInfo throws ClassCastException.
			for(Object obj:dgsDataInput.getSelEntities().values()){
				entityInfo =(ViewDataEntityInfo)obj;
				entity = new DSTInstanceEntity();
				entity.setEntityId(entityInfo.getCompId());
				entity.setEntityCode(entityInfo.getCompCode());
				entity.setEntityName(entityInfo.getCompName());
				entity.setEntityRowId(entityInfo.getRowID());
				entity.setEntityValue(entityInfo.getValue());			
				// A fresh DSTInstanceEntity is built for every selected entity, so each input
				// entry becomes its own record in the data set.
				dataModel.getComponentDataSet().addEntity(entity);
			}
		}
		
		return dataModel;		
	}	

	
}
