/*
 * Fetches a data source's output for a tid by name or by code, acting as that tid's admin user.
 * The name or code is resolved to an id by scanning the data source list from DgsBD.viewDST, the
 * full definition is loaded with DgsBD.dstDetails, and getDGSDataResult turns the optional
 * ParameterList into selected entities, runs DgsBD.getOutputDS and wraps the result, with its
 * warnings and cautions, in a RecordSet. Failed lookups surface as VermilionNonFatalException.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DynamicDGSCall {
	
	private static Log logManager = LogFactory.getLog(DynamicDGSCall.class);
	private int tid;
	
	public DynamicDGSCall(int tid) {
		this.tid = tid;
	}
	
	public RecordSet getDGSDataByDstName(String dstName,ParameterList parameterList) throws VermilionFatalException, VermilionNonFatalException {
		// Both the data source list lookup and the data request below run under this admin user
		// id.
		int userId = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_ADMIN);
		DSTDefnListData dstDef = getDataSourceDefnByName(tid, userId, dstName);
		return getDGSDataResult(userId, dstDef,parameterList);	
	}
	
	public RecordSet getDGSDataByDstCode(String dstCode,ParameterList parameterList) throws VermilionFatalException, VermilionNonFatalException {
		int userId = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_ADMIN);
		DSTDefnListData dstDef = getDataSourceDefnByCode(tid, userId, dstCode);
		return getDGSDataResult(userId, dstDef,parameterList);	
	}

	protected RecordSet getDGSDataResult(int userId,DSTDefnListData dstDef,ParameterList parameterList) throws VermilionFatalException, VermilionNonFatalException {
		ViewDataInputListData viewDataInputLD = new ViewDataInputListData();
		// The request targets the resolved definition by id, name and source type.
		viewDataInputLD.setCompId(dstDef.getDSTId());
		viewDataInputLD.setUserId(userId);
		viewDataInputLD.setCompName(dstDef.getDSTName());
		viewDataInputLD.setSourceType(dstDef.getDataSourceType());
		
		HashMap<String, ViewDataEntityInfo> hmpEntityDetails = new HashMap<String, ViewDataEntityInfo>();
				
		// With no parameter list the entity map stays empty but is still set on the request.
		if(parameterList != null) {
			
			int parameterCount = parameterList.getParameterCount();
								
			for (int index = 0; index < parameterCount; index++) {
				
				ParameterRecord parameterRecord = parameterList.getParameterRecord(index);
				String keyValue = parameterRecord.getKeyValue();
				logManager.debug("Parameter "+index+" "+parameterRecord);
				
				int fieldCount = parameterRecord.getFieldCount();
				// Ends as the id of the last key field in the record, or 0 if none is a key; for
				// fields with ids 5 (key), 7 and 9 (key) it becomes 9.
				int fieldId=0;
				for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
				
					ParameterField parameterField = parameterRecord.getField(fieldIndex);
					if (parameterField.isKey()) {
						fieldId = parameterField.getFieldId();
					}
				}
				
				
				ViewDataEntityInfo vdei = new ViewDataEntityInfo();
				// Row id is always 0 and the value is the record's key value, so each record
				// contributes one entity tied to its id.
				vdei.setRowID(0);
				vdei.setValue(keyValue);
				vdei.setCompId(parameterRecord.getId());
				vdei.setFieldID(fieldId);
				String strEntityID = parameterRecord.getId()+"";
				// Keyed by the record id as text, so two records with the same id leave only the
				// later one in the map.
				hmpEntityDetails.put(strEntityID, vdei);
			}
			
		}
		
		viewDataInputLD.setSelEntities(hmpEntityDetails);		
		logManager.debug("Before fetching data"+new Date());
		
		DSInstanceListData dsInstanceLD = DgsBD.getOutputDS(tid, viewDataInputLD);
		logManager.debug("After fetching data"+new Date());
		
	    // rowCount only picks which debug line is logged; the RecordSet is built from the whole
	    // instance list.
	    ArrayList<DSRowProperty> inRows =dsInstanceLD.getDSRows();
	    int rowCount = inRows.size();

	    // Warnings and cautions are copied onto the RecordSet after construction, in their
	    // original order.
	    RecordSet dynamicRecordSet = new RecordSet(tid, dsInstanceLD);

	    //Adding the warnings to the recordset
	    int warningsCount = dsInstanceLD.getWarningMessageCount();
	    for (int row = 0; row < warningsCount; row++) {
	    	dynamicRecordSet.addWarningMessage(dsInstanceLD.getWarningMessage(row));    	
	    }
	    
	    //Adding the cautions to the recordset
	    int cautionCount = dsInstanceLD.getCautionMessageCount();
	    for (int row = 0; row < cautionCount; row++) {
	    	dynamicRecordSet.addCautionMessage(dsInstanceLD.getCautionMessage(row));    	
	    }
	    
	    if(rowCount==0){
	    	logManager.debug("No rows returned");
	    }
	    else{
	    	
	    	logManager.debug("Rows returned : "+dynamicRecordSet.getRowCount());
	    }
	    
	    return dynamicRecordSet;		
	}
	
	/**
	 * Compares names exactly, case included, and keeps scanning after a match, so the last data
	 * source with that name wins. A null name in the list, or any failure from viewDST, is caught
	 * and rethrown with code 0.
	 */
	protected int getDataSourceIDByName(int userId,String dstNm) throws VermilionNonFatalException {
	
		String errorMsg = null; 
		int returnId = 0;
		ViewDSTListData dstLD = null;
		
		try {
			dstLD = DgsBD.viewDST(tid,String.valueOf(userId));	
			ViewDSTData[] aVDLD = dstLD.getAllRows().toArray(new ViewDSTData[0]);
			for (int index=0;index <aVDLD.length;index++) {
				
				if (aVDLD[index].getCompName().equals(dstNm)) {
					returnId = aVDLD[index].getCompId();
				}
			}
	
		} catch(Exception e) {
			errorMsg = "Exception occured while fetching data source info. ("+e.getMessage()+")";
			logManager.error(errorMsg);
			throw new VermilionNonFatalException(errorMsg,0);
		}
		
		// An id of 0 means no match; this check sits outside the try, so its exception is not
		// rewrapped.
		if (returnId == 0) {
			errorMsg = "Custom class could not find the datasource identified by name '"+dstNm+"'";
			logManager.error(errorMsg);
			throw new VermilionNonFatalException(errorMsg,0);			
		}
		
		logManager.debug("Found "+dstNm+" at ID "+returnId);		
		return returnId;
	}
	
	/**
	 * Same scan by exact code, but it breaks on the first match, so the first data source with
	 * that code wins.
	 */
	protected int getDataSourceIDByCode(int userId,String dstCode) throws VermilionNonFatalException {
	
		String errorMsg = null; 
		int returnId = 0;
		ViewDSTListData dstLD = null;
		
		try {
			dstLD = DgsBD.viewDST(tid,String.valueOf(userId));	
			ViewDSTData[] aVDLD = dstLD.getAllRows().toArray(new ViewDSTData[0]);
			for (int index=0;index <aVDLD.length;index++) {
				
				if (aVDLD[index].getCompCode().equals(dstCode)) {
					returnId = aVDLD[index].getCompId();
					break;
				}
			}
	
		} catch(Exception e) {
			errorMsg = "Exception occured while fetching data source info. ("+e.getMessage()+")";
			logManager.error(errorMsg);
			throw new VermilionNonFatalException(errorMsg,0);
		}
		
		if (returnId == 0) {
			errorMsg = "Custom class could not find the datasource identified by code '"+dstCode+"'";
			logManager.error(errorMsg);
			throw new VermilionNonFatalException(errorMsg,0);			
		}
		
		logManager.debug("Found datasource code '"+dstCode+"' at ID "+returnId);		
		return returnId;
	}

	protected DSTDefnListData getDataSourceDefnByName(int tid,int userId,String dstNm) throws VermilionFatalException, VermilionNonFatalException {
		// The tid parameter goes to dstDetails while the id lookup uses the field; callers here
		// pass this.tid, so both agree.
		return DgsBD.dstDetails(tid, getDataSourceIDByName(userId,dstNm));
	}

	protected DSTDefnListData getDataSourceDefnByCode(int tid,int userId,String dstCode) throws VermilionFatalException, VermilionNonFatalException {
		return DgsBD.dstDetails(tid, getDataSourceIDByCode(userId,dstCode));
	}


}
