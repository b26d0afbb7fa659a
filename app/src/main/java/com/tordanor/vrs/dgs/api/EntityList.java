/*
 * Holds an ordered list of entity columns (EntityRecord id and code pairs) plus a list of value
 * rows, where position i of each row is the entity row id for entity column i. Entities are added
 * first, either by code, resolved through a code-to-id map built lazily from CoreBD.viewEntities,
 * or by bare id. Value rows are added afterwards, either as raw row ids or as keys resolved per
 * column through CoreBD.getEntityFieldValues. Rows are matched to columns only by position, so
 * entities must be added before keyed rows, and adding entities later changes how existing rows
 * read.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.EntityFieldData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contains the list of imported entities and value records for those entities.
 * Each imported entity has a record with an entity id and code.
 * The values for each row are in entityValuesList which
 * contains one row record for each import row and within that the values
 * of each entity for that row.
 * 
 */
public class EntityList  implements Serializable {
	private static final long serialVersionUID = -4455734140319985743L;
	private ArrayList<EntityRecord> entityList = new ArrayList<EntityRecord>();
	private ArrayList<ArrayList<Integer>> entityValuesList = new ArrayList<ArrayList<Integer>>();
	/**
	 * Both maps are built together on the first addEntityByCode; null means not yet loaded, and
	 * once built they are never reloaded for this instance.
	 */
	private HashMap<String,String> entityCodeToIDMappings=null;
	/**
	 * Reverse of entityCodeToIDMappings, filled in the same loop.
	 */
	private HashMap<String,String> entityIDToCodeMappings=null;	
	private int userId;
	private int tid;
	private static Log logManager = LogFactory.getLog(EntityList.class);

	/**
	 * Looks up the admin-type user for tid through CoreBD, so construction itself can throw;
	 * getEntityList builds its copies with this constructor.
	 */
	public EntityList(int tid) throws VermilionNonFatalException, VermilionFatalException {
		this.tid = tid;
		this.userId = CoreBD.getUserIdByUserType(tid,UserConstants.USER_TYPE_ADMIN);
	}
	
	/**
	 * Takes the user id as given, with no CoreBD call.
	 */
	public EntityList(int tid, int userId) {
		this.tid=tid;
		this.setUserId(userId);
	}
	
	/**
	 * Print out the EntityList (metadata and values) for debugging purposes
	 */
	@Override
	public String toString() {
		int entityCount = getEntityCount();
		StringBuilder entityOutput = new StringBuilder();
		for (int entityIndex=0; entityIndex<entityCount; ++entityIndex) {
			entityOutput.append("Entity " + entityIndex + " : ");
			EntityRecord entityRecord = getEntityRecord(entityIndex);
			entityOutput.append(entityRecord.toString());
		}
		int rowCount = getEntityValuesRecordCount();
		for (int row=0; row<rowCount; ++row) {
			entityOutput.append("Entity Row " + row + " values : ");
			ArrayList<Integer> entityValuesList = getEntityValuesRecord(row);
			Iterator<Integer> iterator = entityValuesList.iterator();
			while (iterator.hasNext()) {
				// Values are comma-separated with no trailing comma, and EntityRecord.toString
				// already ends each entity line with a newline.
				entityOutput.append(iterator.next() + ((iterator.hasNext()) ? "," : ""));
			}
			entityOutput.append("\n");
		}
		return entityOutput.toString();
	}	

	private void populateEntityNameToIDMappings(int tid) {
		try {
			entityCodeToIDMappings = new HashMap<String,String>() ;
			entityIDToCodeMappings = new HashMap<String,String>() ;

			// Entities are listed as this user, so the user id set at construction decides which
			// codes can be resolved.
			String strUserId = Integer.toString(this.getUserId());
			ViewCompListData viewEntityLD = new ViewCompListData();
			try {
				viewEntityLD = CoreBD.viewEntities(tid,strUserId);
			} catch(VermilionNonFatalException vnfExcep) {
				// A non-fatal error with code 8504 is swallowed and the empty ViewCompListData
				// created above is used, leaving both maps empty; any other code goes on to the
				// outer catch.
				if(vnfExcep.getErrorCode() != 8504)
					throw vnfExcep;
			}
			ArrayList<ViewCompData> entList = viewEntityLD.getComponents();
			if(entList.size() > 0) {
				for (Iterator<ViewCompData> iterator = entList.iterator(); iterator.hasNext();) {
					ViewCompData viewCompData =  iterator.next();
				    String entityCode = viewCompData.getCompCode();
				    String entityName = viewCompData.getCompName();
				    String entityId = String.valueOf(viewCompData.getCompId());

				    // A duplicate code overwrites the earlier entry, so the last component with
				    // that code wins.
				    entityCodeToIDMappings.put(entityCode,entityId);
				    entityIDToCodeMappings.put(entityId,entityCode);		    				    	
				    logManager.debug("Retrieved mapping "+entityId+" "+entityCode+" "+entityName);
				}
			}
		} catch(VermilionFatalException vermilionFatalException) {
			logManager.error("VermilionFatalException occured in populateEntityNameToIDMappings() ", vermilionFatalException);
			entityCodeToIDMappings = null;
			entityIDToCodeMappings = null;
		} catch(VermilionNonFatalException vermilionNonFatalException) {
			logManager.error("VermilionNonFatalException occured in populateEntityNameToIDMappings() ", vermilionNonFatalException);
			entityCodeToIDMappings = null;
			entityIDToCodeMappings = null;
		}
	}

	/**
	 * Resolves the code through the map and appends a record; e.g. a mapping of "REGION" to "17"
	 * gives EntityRecord("REGION", 17). The id string comes from String.valueOf of an int, so
	 * parseInt reads it back unchanged, and an unknown code throws INVALID_PARAMETER_CODE.
	 */
	public void addEntityByCode(String entityCode) throws VermilionNonFatalException {
		if(entityCodeToIDMappings==null)
			populateEntityNameToIDMappings(tid);
		if(entityCodeToIDMappings==null)
			throw new VermilionNonFatalException("Entity mappings could not be loaded for code "+entityCode+".",ErrorCodes.INVALID_PARAMETER_CODE);
		String entityId = entityCodeToIDMappings.get(entityCode);
		if(entityId!=null) {
			EntityRecord entityRecord = new EntityRecord(entityCode,Integer.parseInt(entityId));
			entityList.add(entityRecord);					
		} else {
			throw new VermilionNonFatalException("Entity for code "+entityCode+" not found.",ErrorCodes.INVALID_PARAMETER_CODE);
		}
	}

	/**
	 * No lookup is done: the code is stored as "Unknown" and the id is not checked against CoreBD.
	 */
	public void addEntityById(int entityId) throws VermilionNonFatalException {
		EntityRecord entityRecord = new EntityRecord("Unknown",entityId);
		entityList.add(entityRecord);
	}

	/**
	 * Appends the other list's EntityRecord objects themselves, not copies; its value rows are not
	 * taken.
	 */
	public void addEntities(EntityList entList) {
		for (int index=0; index<entList.getEntityCount(); ++index) {
			EntityRecord entRecord = entList.getEntityRecord(index);
			entityList.add(entRecord);
		}
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller change this EntityList.
	 */
	public ArrayList<EntityRecord> getEntities() {
		return entityList;
	}
	
	public int getEntityCount() {
		return entityList.size();
	}

	public EntityRecord getEntityRecord(int index) {
		EntityRecord entityRecord = entityList.get(index);
		return entityRecord;		
	}
	
	/**
	 * Only the upper bound is checked: with 2 entities, index 2 throws INDEX_OUT_OF_RANGE and
	 * index 1 passes.
	 */
	public void checkEntityIndex(int index) throws VermilionNonFatalException {
		int noOfEntities = getEntityCount();
		if (index >= noOfEntities) {
			throw new VermilionNonFatalException("Entity value index "+index+" is out of range for the number of entities "+noOfEntities,ErrorCodes.INDEX_OUT_OF_RANGE);		
		}
	}
	
	/**
	 * Queries the rows of entityId whose value equals the key and returns the row id of the first
	 * result only, parsed as an int; an empty result throws INVALID_ENTITY_VALUE_KEY.
	 */
	public int getEntityRowIdForKey(int entityId, String entityValueKey) 
		throws VermilionFatalException, VermilionNonFatalException {
		EntityFieldData entityFieldData = new EntityFieldData();
		entityFieldData.setCompId(entityId);
		entityFieldData.setValue(entityValueKey);
		ArrayList<EntityFieldData> fieldDataList = CoreBD.getEntityFieldValues(tid,entityFieldData);
		for (Iterator<EntityFieldData> iterator = fieldDataList.iterator(); iterator.hasNext();) {
			EntityFieldData fieldData =  iterator.next();
		    return Integer.parseInt(fieldData.getEntityRowId());
		}
		throw new VermilionNonFatalException("Entity value with key "+entityValueKey+" not found for entity.",ErrorCodes.INVALID_ENTITY_VALUE_KEY);
	}

	/**
	 * Single-key form that always resolves against entity column 0, so at least one entity must
	 * already exist or INDEX_OUT_OF_RANGE is thrown.
	 */
	public void addEntityValuesRecord(String entityValueKey) throws VermilionFatalException, VermilionNonFatalException {
		ArrayList<Integer> entityValuesListRecord = new ArrayList<Integer>();
		int index=0;
		checkEntityIndex(index);
		EntityRecord entityRecord = getEntityRecord(index);
		int entityId = entityRecord.getEntityId();
		int entityRowId = getEntityRowIdForKey(entityId,entityValueKey);
		entityValuesListRecord.add(new Integer(entityRowId));
		addEntityValuesRecord(entityValuesListRecord);
	}
	
	/**
	 * Wraps an already known row id as a one-element row without any lookup.
	 */
	public void addEntityValuesRecord(int entityRowId) {
		ArrayList<Integer> entityValuesListRecord = new ArrayList<Integer>();
		entityValuesListRecord.add(new Integer(entityRowId));
		addEntityValuesRecord(entityValuesListRecord);
	}
	
	/**
	 * Key i is resolved against entity i, and fewer keys than entities gives a short row. With 2
	 * entities and 3 keys, two lookups run and index 2 then throws; nothing is added, because the
	 * row is appended only after the loop.
	 */
	public void addEntityValuesRecord(String[] entityValueKeys) 
		throws VermilionFatalException, VermilionNonFatalException {
		ArrayList<Integer> entityValuesListRecord = new ArrayList<Integer>();
		int numberOfValues = entityValueKeys.length;
		for (int index=0; index<numberOfValues; ++index) {
			checkEntityIndex(index);
			EntityRecord entityRecord = getEntityRecord(index);
			int entityId = entityRecord.getEntityId();
			int entityRowId = getEntityRowIdForKey(entityId,entityValueKeys[index]);
			entityValuesListRecord.add(new Integer(entityRowId));
		}
		addEntityValuesRecord(entityValuesListRecord);
	}

	/**
	 * Values are copied as given, with no check against the entity columns.
	 */
	public void addEntityValuesRecord(int[] entityValues) {
		ArrayList<Integer> entityValuesListRecord = new ArrayList<Integer>();
		int numberOfValues = entityValues.length;
		for (int i=0; i<numberOfValues; ++i) {
			entityValuesListRecord.add(new Integer(entityValues[i]));
		}
		addEntityValuesRecord(entityValuesListRecord);
	}
	
	/**
	 * All other overloads end here; the caller's list is stored itself, and its length is not
	 * checked against the entity count.
	 */
	public void addEntityValuesRecord(ArrayList<Integer> entityValues) {
		entityValuesList.add(entityValues);
	}

	public ArrayList<Integer> getEntityValuesRecord(int row) {
		return entityValuesList.get(row);
	}
		
	/**
	 * Arguments are column index first, then row, although the outer list is indexed by row.
	 */
	public int getEntityValue(int index, int row) {
		return entityValuesList.get(row).get(index).intValue();		
	}
	
	/**
	 * Builds a one-row EntityList with the same entity ids, but with codes set to "Unknown". The
	 * tid-only constructor calls CoreBD, so its user id may differ from this one. The row list is
	 * shared with this object, not copied.
	 */
	public EntityList getEntityList(int row) 
		throws VermilionNonFatalException, VermilionFatalException {
		EntityList newEntityList = new EntityList(tid);
		for (int i=0; i<getEntityCount(); ++i) {
			EntityRecord entityRecord = getEntityRecord(i);
			newEntityList.addEntityById(entityRecord.getEntityId());
		}
		newEntityList.addEntityValuesRecord(getEntityValuesRecord(row));
		return newEntityList;
	}
	
	public int getEntityValuesRecordCount() {
		return entityValuesList.size();
	}
	
	public int getUserId() {
		return userId;
	}

	public int getTid() {
		return tid;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
