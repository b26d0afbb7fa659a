/*
 * Bundles an id, one parameter id and a set of row-id strings, and builds a ParameterRecord on
 * request for any row id from the stored id and parameter id; the count and the row-id view both
 * come from the set the constructor was given.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdditionalParameterList {

	Log logManager = LogFactory.getLog(this.getClass().getName());
	private int paramId;
	private int tid;
	private Set<String> paramRowIds;

	public AdditionalParameterList(int tid,int parameterId,Set<String> parameterRowIds){
		this.tid = tid;
		this.paramId = parameterId;
		this.paramRowIds = parameterRowIds;
		logManager.debug("Created AdditionalParameterList");
	}
	
	public ParameterRecord getParameterRecord(int parameterRowId) throws VermilionNonFatalException, VermilionFatalException{
		// Creates a new ParameterRecord on every call and does not check that parameterRowId is in
		// paramRowIds.
		return new ParameterRecord(tid,String.valueOf(this.paramId),parameterRowId);
	}
	
	/**
	 * Method returns the no. of Parameter Records 
	 */
	public int getParameterCount(){
	    return this.paramRowIds.size();
	}
	
	/**
	 * Method returns the set of row IDs
	 */
	public Set<String> getParameterRowIds(){
	    return this.paramRowIds;
    }

	/**
	 * @return the tid
	 */
	public int getTid() {
		return tid;
	}
}
