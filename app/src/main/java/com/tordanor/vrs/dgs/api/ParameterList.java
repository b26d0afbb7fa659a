/*
 * Holds the parameters chosen for a form capture or search, backed by a ViewDataInputListData that
 * keeps the selected entities and the user id. One constructor wraps existing input data
 * read-only, and the other starts an empty editable list that addParameterRecord fills. Lookups
 * work by position through the DST entity list, by id through the selected-entity map, or by name
 * and code through two maps built lazily from a backend entity catalogue on first use.
 * ParameterRecord objects are built on demand from the selected value and cached in this object,
 * so repeated id lookups return the same instance.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ParameterList is a list of selected parameters for which data will be 
 * captured either in a forms capture.
 *
 *  The class serves to represent a list of parameters either selected in a form capture
 * or parameter search.  A ParameterList has a number of methods to get the values 
 * of individual ParameterRecords given an index or the name of the parameter
 */
public class ParameterList {
	
	/**
	 * Backing store for every lookup: getDSTEntities gives the ordered id list used for index
	 * access, and getSelEntities gives the id-keyed map used for id, name and code access.
	 */
	private ViewDataInputListData  entityList = null;
	/**
	 * Cache of records; entries added through addParameterRecord are keyed by parameter name, and
	 * those built by getParameterRecord(String) are keyed by id text.
	 */
	private HashMap<String, ParameterRecord> parameterRecords = new HashMap<String, ParameterRecord>();
	
	// Mapping between parameter name and ID given list.
	private HashMap<String, String> entityNameToIDMappings = null;
	/**
	 * Both mapping maps stay null until the first name or code lookup and are then filled together
	 * by populateEntityNameToIDMappings, so a null check on either one triggers the fill of both.
	 */
	private HashMap<String, String> entityCodeToIDMappings = null;
	private Log logManager = LogFactory.getLog(this.getClass().getName());
	/**
	 * True for lists that wrap capture data; it blocks addParameterRecord and makes the mapping
	 * fetch query DgsBD with the list's component id instead of CoreBD with the user id.
	 */
	private boolean readOnly = true;
	
	private int tid = 0;
	
	// Set when the last mapping fetch failed, so the next name or code lookup fetches again.
	private boolean mappingsFetchFailed = false;
		
	/**
	 * Builds an editable, empty list; entityList must be assigned before setUserId, because the
	 * user id is stored inside entityList rather than in this object.
	 */
	public ParameterList(int tid, int userId) {
	    this.entityList = new ViewDataInputListData();
	    this.readOnly = false;
	    this.tid = tid;
	    this.setUserId(userId);
	}
	
	
	
	/**
	 * Creation of new ParameterList object from FormsCapture data
	 * @param dstInputLD ViewDataInputListData object as source of information
	 */
	public ParameterList(int tid, ViewDataInputListData dstInputLD) {
	    // Wraps the given input data without copying it, so later changes to dstInputLD are
	    // visible through this list.
	    this.readOnly = true;
	    this.tid = tid;
	    this.entityList = dstInputLD;
	
	    // It is only for Debugging purpose
	    logManager.debug("Additional Entities Count = "+entityList.getAddEntCount());
	    // The rest of the constructor only writes the additional entities to the debug log and
	    // changes no state; a null result from getAddnEntities is skipped.
	    int[] ids = entityList.getAddnlEntityIds();
	    int length = entityList.getAddnlEntityIds().length;
	    for(int i=0;i<length;i++){
	        logManager.debug("Additional Entity Ids = "+ids[i]);
	    }
	    ViewCompListData vcl = entityList.getAddnEntities();
	    if(vcl != null) {
	    	ArrayList<ViewCompData> vcDataList = vcl.getComponents();
	    	Iterator<ViewCompData> it = vcDataList.iterator();
	    	ViewCompData vcData;
	    	while(it.hasNext()) {
	    		vcData = it.next();
	    		logManager.debug("Additional Entity : getCompId()=" + vcData.getCompId() + " getCompName()="+vcData.getCompName());
	    	}
	    }		
	}
    
	/**
	* Add a new ParameterRecord to the list of records.  
	*
	* @param paramRecord The parameter record to be added to the parameter list
	* {@link com.tordanor.vrs.dgs.api.ParameterRecord}
	* @throws VermilionNonFatalException If the list is read only
	*/
	public void addParameterRecord(ParameterRecord paramRecord) throws VermilionNonFatalException {

		// Only editable lists accept records; a read-only list throws code 20030 and adds nothing.
		if(!this.readOnly){
	
			String paramterName = paramRecord.getParameterName();
			int entityId = paramRecord.getId();
			int entityRowId = paramRecord.getRowId();
			String keyValue = paramRecord.getKeyValue();
	
			// A second record with the same parameter name replaces the cached one.
			this.parameterRecords.put(paramterName, paramRecord);
	
			// The record's name, key value and row id are copied into a new entity entry, which is
			// registered under the record's id in the backing input data.
			ViewDataEntityInfo entityViewData = new ViewDataEntityInfo();
			entityViewData.setEntityName(paramRecord.getParameterName());			
			entityViewData.setValue(keyValue);
			entityViewData.setRowID(entityRowId);
			
			if(this.entityList == null) {
				this.entityList = new ViewDataInputListData();
			}
			this.entityList.addEntity(entityId, entityViewData);
		} else {
	
			throw new VermilionNonFatalException("ParameterList is read only.", 
					ErrorCodes.READ_ONLY);
		}
	}
	
	/**
	 * Get the number of parameters in the list
	 * 
	 * @return number of parameters
	 */
	public int getParameterCount() {
		// Counts the ordered DST entity list, the same list that index access uses, so valid
		// indexes run from 0 to this count minus one.
		return this.entityList.getDSTEntities().size();
	}
	
	// To get the collection of parameter ids in this object
	
	public ArrayList<String> getParameterIds()
	{
		// Copies the keys of the selected-entity map into a new list that callers may change
		// freely; the order follows the map's iteration, not the capture order.
		ArrayList<String> paramIds = new ArrayList<String>();
		HashMap<String, ViewDataEntityInfo>  dstEntities = this.entityList.getSelEntities();
	        
		Set<String> keySet = dstEntities.keySet();
		Iterator<String> itr = keySet.iterator();
		while(itr.hasNext()){
			String paramId = itr.next();			
			paramIds.add(paramId);
		}
		
		return paramIds;
	}	
	
	private void populateEntityNameToIDMappings(int tid){
		
		// Both maps are created before the fetch, so after a backend failure they stay empty but
		// non-null for the current lookup, and the next name or code lookup fetches again.
		this.entityNameToIDMappings = new HashMap<String, String>();
		this.entityCodeToIDMappings = new HashMap<String, String>();
		this.mappingsFetchFailed = false;
		
		try {
		
			logManager.info("Retrieving mappings using "+ this.entityList.getCompId());
			
			ViewCompListData entityLD = null;
			// Read-only lists read the catalogue for their component id through DgsBD; editable
			// lists read the user's entities through CoreBD, passing the user id as text.
			if(this.readOnly){
				entityLD = DgsBD.viewEntities(tid, this.entityList.getCompId());
			} else{
				String strUserId = Integer.toString(this.getUserId());
				entityLD = CoreBD.viewEntities(tid, strUserId);
			}
						
            ArrayList<ViewCompData> entList = entityLD.getComponents();
            
            if(entList.size() > 0) {
                Iterator<ViewCompData> ancestorEntities = entList.iterator();
                while(ancestorEntities.hasNext()) { 
                
                    ViewCompData viewCompData = ancestorEntities.next();
                    String entityName = viewCompData.getCompName();
                    String entityId = String.valueOf(viewCompData.getCompId());
                    String entityCode = viewCompData.getCompCode();

                    // When two catalogue entries share a name or a code, the later entry
                    // overwrites the earlier mapping.
                    this.entityNameToIDMappings.put(entityName, entityId);
                    this.entityCodeToIDMappings.put(entityCode, entityId);

                    // Debugging 
                    logManager.debug("Retrieved mapping " + entityId + " " + entityName);
                }				
            } else {
                // Fall back to the selected entities of the input list
            	HashMap<String, ViewDataEntityInfo>  dstEntities = this.entityList.getSelEntities();
            	java.util.Set<String> keySet = dstEntities.keySet();
            	String key;

                Iterator<String> entIterator = keySet.iterator();
                while(entIterator.hasNext()){
                	key = entIterator.next();
                	// Selected-map keys are id text and are parsed back to int for
                	// getSelEntityValue, so they must be decimal text such as "12".
                	int intKey = Integer.parseInt(key);
                                    
                	ViewDataEntityInfo data = this.entityList.getSelEntityValue(intKey);
                	String entityName = data.getCompName();
                	String entityId = String.valueOf(data.getCompId());
                	String entityCode = data.getCompCode();
                    
                    this.entityNameToIDMappings.put(entityName, entityId);
                    this.entityCodeToIDMappings.put(entityCode, entityId);                    
                }


            }

		} catch(VermilionFatalException vermilionFatalException){
			// Both backend exception types are logged and swallowed, so callers see empty mappings
			// instead of an exception.
			this.logManager.error("VermilionFatalException occured in populateEntityNameToIDMappings() ",vermilionFatalException);
			this.mappingsFetchFailed = true;
		} catch (VermilionNonFatalException vermilionNonFatalException){
			this.logManager.error("VermilionNonFatalException occured in populateEntityNameToIDMappings() ",vermilionNonFatalException);
			this.mappingsFetchFailed = true;
		}	
	}
	
	/**
	 * To get the list of parameters names used in selected parameters
	 * @return list of the parameter's names  
	 */
	public ArrayList<String>  getParameterNames() {
			
			// The first name lookup fills the maps, which may call the backend.
			if(this.entityNameToIDMappings == null || this.mappingsFetchFailed) {
				this.populateEntityNameToIDMappings(this.tid);
			}
			ArrayList<String> arrayList = new ArrayList<String>();
			
			HashMap<String, ViewDataEntityInfo>  dstEntities = this.entityList.getSelEntities();
		        
			Set<String> ids = dstEntities.keySet();
						
			// Walks the whole catalogue and keeps a name only if its id is currently selected; for
			// example, a catalogue of A to "1" and B to "2" with only "2" selected gives [B], in
			// HashMap iteration order.
			Set<String> namesSet = this.entityNameToIDMappings.keySet();
						
			Iterator<String> itr = namesSet.iterator();
			
		    while(itr.hasNext()){
		    	String name = itr.next();
		    	String id = this.entityNameToIDMappings.get(name);
		    	if(ids.contains(id)) {
			    	arrayList.add(name);
		    	}
		    	
			}
			return arrayList;
		}
	
	/**
	 * To string for a ParameterList
	 */
	public String toString(){
		 
		// Joins the names with " , "; calling it can trigger the mapping fetch, because
		// getParameterNames fills the maps when needed.
		String outputString = "Parameter Names : ";
		ArrayList<String> arrayList = this.getParameterNames();
		Iterator<String> arrayItr = arrayList.iterator();
		while(arrayItr.hasNext()){
			outputString = outputString + arrayItr.next();
			if(arrayItr.hasNext())
				outputString = outputString + " , ";
			}
	    
		return outputString;
	   }
	
	//Parameter Values
	/**
	 * Checks if the parametuer name passed is valid or not.  We can currently only access parameters in a list if they are seletecte
	 * Would it be better to throw an error if they are not
	 * @param parameterName The name in question
	 * @return true if it is used in selected parameters
	 */
	public boolean isValidName(String parameterName) {
		
		if(this.entityNameToIDMappings == null || this.mappingsFetchFailed) {
			this.populateEntityNameToIDMappings(this.tid);
		}
		// Checks against the whole catalogue, not the selection, so a known name whose id is not
		// selected still passes here.
		return this.entityNameToIDMappings.containsKey(parameterName);
	}
	
	/**
	 * Checks if the parametuer code passed is valid or not.  We can currently only access parameters in a list if they are seletecte
	 * Would it be better to throw an error if they are not
	 * @param code The code in question
	 * @return true if it is used in selected parameters
	 */
	public boolean isValidCode(String code) {
		
		if(this.entityCodeToIDMappings == null || this.mappingsFetchFailed) {
			this.populateEntityNameToIDMappings(this.tid);
		}
		return this.entityCodeToIDMappings.containsKey(code);
	}

	
	
	/**
	 * Get the parameter value by name
	 * @param parameterName The parameterName in question
	 * @return The string value of the parameter
	 * @throws VermilionNonFatalException If the parametername is not valid an exception is thrown
	 */
	public String getParameterValueByName(String parameterName) throws VermilionNonFatalException {
		
		String parameterValue = null;
		
		if(this.entityNameToIDMappings == null) {
			this.populateEntityNameToIDMappings(this.tid);
		}		
		
		if(isValidName(parameterName)) {
			
			// A name that passes isValidName but whose id is not selected fails in
			// getParameterValue's id check with code 20005 rather than 20001.
			String id = this.entityNameToIDMappings.get(parameterName);
			parameterValue = this.getParameterValue(id);
			
		}else{
			throw new VermilionNonFatalException("Record for name " + parameterName + " not found. Name is not valid.", 
					ErrorCodes.INVALID_PARAMETER_NAME);
		}
		return parameterValue;
	}

	/**
	 * Get the parameter by using its name.  Note that this will be a reference to the actual parameter in DSTInput
	 * @param parameterName The parameterName in question
	 * @return A reference to the actual parameterRecord
	 * {@link ParameterRecord}
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException If the parametername is not valid an exception is thrown
	 */	
	public ParameterRecord getParameterRecordByName(String parameterName) throws VermilionFatalException, VermilionNonFatalException{
		ParameterRecord paramRecord = null;
		
		if(this.entityNameToIDMappings == null) {
			this.populateEntityNameToIDMappings(this.tid);
		}		
		
		if(isValidName(parameterName)) {
			
			String id = this.entityNameToIDMappings.get(parameterName);
			paramRecord = this.getParameterRecord(id);
		
		}else{
			throw new VermilionNonFatalException("Record for name " + parameterName + " not found. Name is not valid.", 
					ErrorCodes.INVALID_PARAMETER_NAME);
		}
		
		return paramRecord;
	}
	
	/**
	 * Get the parameter value by code
	 * @param parameterCode The parameterCode in question
	 * @return The string value of the parameter
	 * @throws VermilionNonFatalException If the parametercode is not valid an exception is thrown
	 */
	public String getParameterValueByCode(String parameterCode) throws VermilionNonFatalException {
		String parameterValue = null;
		
		if(this.entityCodeToIDMappings == null) {
			this.populateEntityNameToIDMappings(this.tid);
		}		
		
		if(isValidCode(parameterCode)) {
			
			// Code lookup mirrors the name lookup and uses code 20000 for an unknown code.
			String id = this.entityCodeToIDMappings.get(parameterCode);
			parameterValue = this.getParameterValue(id);
			
		} else {
			throw new VermilionNonFatalException("Record for code " + parameterCode + " not found. Code is not valid.", 
					ErrorCodes.INVALID_PARAMETER_CODE);
		}		
		return parameterValue;
	}
	
	/**
	 * Resolves the code to an id, then returns the cached or newly built record for that id;
	 * errors follow the same codes as getParameterValueByCode.
	 */
	public ParameterRecord getParameterRecordByCode(String parameterCode) throws VermilionFatalException, VermilionNonFatalException{
		ParameterRecord paramRecord = null;
		
		if(this.entityCodeToIDMappings == null) {
			this.populateEntityNameToIDMappings(this.tid);
		}		
		
		if(isValidCode(parameterCode)) {
			
			String id = this.entityCodeToIDMappings.get(parameterCode);
			paramRecord = this.getParameterRecord(id);
		
		}else{
			throw new VermilionNonFatalException("Record for code " + parameterCode + " not found. Code is not valid.", 
					ErrorCodes.INVALID_PARAMETER_CODE);
		}
		return paramRecord;
	}
	
	
	/**
	 * Get the parameter value by index
	 * @param index The index of the parameter in the list
	 * @return The string value of the parameter
	 * @throws VermilionNonFatalException If the index is not a valid index (ie in range) then this is thrown
	 */
	public String getParameterValue(int index) throws VermilionNonFatalException {
		
		// Check whether the index is in the range.
		this.isValidIndex(index);

		// The DST list holds id text, so the entry at the index is cast to String and then
		// resolved through the selected-entity map; an id present in the list but missing from
		// that map fails with 20005.
		String id = this.entityList.getDSTEntities().get(index);
		return this.getParameterValue(id);
	}
	
	/**
	 * Get the parameter record by index
	 * @param index The index of the parameter in the list
	 * @return The parameter record
	 * {@link ParameterRecord}
	 * @throws VermilionFatalException  The value is not able to be retrieved from the database
	 * @throws VermilionNonFatalException The index is not valid
	 */
	public ParameterRecord getParameterRecord(int index) throws VermilionFatalException, VermilionNonFatalException {
		
		// Validates the index first, so an empty list gives 20011 and an out-of-range index gives
		// 20004 before the list is touched.
		this.isValidIndex(index);
		
		String id = this.entityList.getDSTEntities().get(index);
		return this.getParameterRecord(id);
	}
	
	
	/**
	 * Get the parameter record by parameter Id
	 * @param id The parameter Id that we want the record for
	 * @return The parameter record
	 * {@link ParameterRecord}
	 * @throws VermilionFatalException  The value is not able to be retrieved from the database
	 * @throws VermilionNonFatalException The parameter id is not valid
	 */
	public ParameterRecord getParameterRecord(String id) throws VermilionFatalException, VermilionNonFatalException {
		
		this.checkId(id);

		ParameterRecord parameterRecord = null;

		String strParameterID = id;
		
		// A cached record is returned as is, so repeated calls for the same id yield the same
		// instance.
		if(this.parameterRecords.containsKey(strParameterID)){
			
			parameterRecord = this.parameterRecords.get(strParameterID);
			
		} else {
			
			// Retrieve the parameter information
			String parameterKeyValue = this.getParameterValue(id);
			// A new record is built from the id and the selected key value, which may be null, and
			// is cached under the id.
			parameterRecord = new ParameterRecord(this.tid, strParameterID, parameterKeyValue);
			parameterRecords.put(id, parameterRecord);
		}
		
		return parameterRecord;
	}	
	
	
	/**
	 * Get the parameter value by parameter Id
	 * @param id The parameter id that we want the record for
	 * @return The string value of the parameter
	 * @throws VermilionNonFatalException The parameter id is not valid
	 */
	public String getParameterValue(String id) throws VermilionNonFatalException {
		this.checkId(id);
		
		String parameterValue = null;

		// The value comes from the selected-entity entry; the instanceof test leaves the result
		// null for a missing or differently typed entry.
		Object objEntityViewData = this.entityList.getSelEntities().get(id);
		if(objEntityViewData instanceof ViewDataEntityInfo) {
			ViewDataEntityInfo entityViewData = (ViewDataEntityInfo)objEntityViewData;
			parameterValue = entityViewData.getValue();
		}
		
		return parameterValue;
	}
	
	
	
	
	/**
	 * isValidId 
	 * 
	 * Checks if the parametuer id passed is valid or not.
	 * We can currently only access parameters in a list if they are seletecte
	 * Would it be better to throw an error if they are not
	 * 
	 * @param id The Id of the parameter in question
	 * @return true if it is valid
	 */
	public boolean isValidId(Object id) {
		// Map keys are id text, so an Integer such as 5 never matches the key "5"; pass the String
		// form.
		return this.entityList.getSelEntities().containsKey(id);
	}
	
	private void checkId(Object id) throws VermilionNonFatalException {

		if(!isValidId(id)) {
			
			// Code 20005 is the shared not-selected error for all id-based access.
			throw new VermilionNonFatalException("Record for id " + id + " not found. Id is not valid.", 
				ErrorCodes.INVALID_ID);
		}
	}
	
	private void isValidIndex(int index) throws VermilionNonFatalException {
		

		// For a list of 3 parameters, indexes 0 to 2 pass, while 3 or -1 throw 20004 with a
		// message naming 3 as the upper bound; an empty list throws 20011 before the range check.
		int numberOfParameters = this.entityList.getDSTEntities().size();
		if(numberOfParameters == 0) {
			throw new VermilionNonFatalException("No parameters found.", 
					ErrorCodes.NO_PARAMETERS_FOUND);
		}
		if( (index < 0) || (numberOfParameters <= index)){
			
					throw new VermilionNonFatalException("Index " + index + 
					" is out of the expected range 0 to " +	numberOfParameters + ".", 
					ErrorCodes.INDEX_OUT_OF_RANGE);
		}
	}
	
	public int getUserId() {
		// Reads the user id from the backing input data, where setUserId also stores it; the
		// mapping fetch uses it for editable lists.
		return this.entityList.getUserId();
	}
	
	public void setUserId(int userId) {
		this.entityList.setUserId(userId);
	}
	
	public int getTid() {
		return this.tid;
	}
}
