/*
 * Represents one entity row as shown on the value screen. It holds navigation data (the row's
 * position, the total count and the ids of the first, previous, next and last rows), the row's
 * identity, a read-only flag, roles, reference and lock counts, a message and the row's field
 * values. getFieldValue finds a value by field id. getJSONObj serializes everything and includes
 * the navigation block only for a positive rowIndex.
 */
package com.tordanor.vrs.core.biz.data;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityValueScreenRowData {
	
	private int rowIndex;
	private int rowTotal;
	private int firstRowId;
	private int prevRowId;
	private int nextRowId;
	private int lastRowId;
	private int entityId;
	private int entityRowId;
	private boolean isRo;
	private String roles;
	private int refCount;
	private int lockCount;
	private String message;
	/**
	 * Starts empty, and its order is kept in the "fieldValues" array of the JSON.
	 */
	private ArrayList<EntityValueScreenFieldValueData> rowFieldValues = new ArrayList<EntityValueScreenFieldValueData>();

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public int getFirstRowId() {
		return firstRowId;
	}

	public void setFirstRowId(int firstRow) {
		this.firstRowId = firstRow;
	}

	public boolean getIsRo() {
		return isRo;
	}

	public void setIsRo(boolean isRo) {
		this.isRo = isRo;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getRowTotal() {
		return rowTotal;
	}

	public void setRowTotal(int rowTotal) {
		this.rowTotal = rowTotal;
	}

	public int getLastRowId() {
		return lastRowId;
	}

	public void setLastRowId(int lastRowId) {
		this.lastRowId = lastRowId;
	}

	public int getLockCount() {
		return lockCount;
	}

	public void setLockCount(int lockCount) {
		this.lockCount = lockCount;
	}

	public int getNextRowId() {
		return nextRowId;
	}

	public void setNextRowId(int nextRowId) {
		this.nextRowId = nextRowId;
	}

	public int getPrevRowId() {
		return prevRowId;
	}

	public void setPrevRowId(int prevRowId) {
		this.prevRowId = prevRowId;
	}

	public int getRefCount() {
		return refCount;
	}

	public void setRefCount(int refCount) {
		this.refCount = refCount;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public ArrayList<EntityValueScreenFieldValueData> getRowFieldValues() {
		return rowFieldValues;
	}

	public void setRowFieldValues(ArrayList<EntityValueScreenFieldValueData> rowFieldValues) {
		this.rowFieldValues = rowFieldValues;
	}

	public void addRowFieldValue(EntityValueScreenFieldValueData rowFieldValue) {
		this.rowFieldValues.add(rowFieldValue);
	}
	
	public int getEntityRowId() {
		return entityRowId;
	}

	public void setEntityRowId(int entityRowId) {
		this.entityRowId = entityRowId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Linear scan that returns the first value whose fieldId matches. With duplicate ids the later
	 * ones are never found, and it returns null when nothing matches.
	 */
	public EntityValueScreenFieldValueData getFieldValue(int fieldId) {
		EntityValueScreenFieldValueData retVal = null;
		for (Iterator iterator = rowFieldValues.iterator(); iterator.hasNext();) {
			EntityValueScreenFieldValueData fieldValue = (EntityValueScreenFieldValueData) iterator.next();
			if (fieldValue.getFieldId() == fieldId) {
				retVal = fieldValue;
				break;
			}
		}
		return retVal;
	}

	public JSONObject getJSONObj() throws JSONException {
		
		JSONObject dataObj = new JSONObject();
		// The six navigation keys are written only when rowIndex is above zero. With the default
		// rowIndex of 0, or any negative value, the JSON holds only the entity and row keys and
		// fieldValues. With rowIndex 3 all six are included.
		if (rowIndex > 0) {
			dataObj.put("rowIndex", rowIndex);
			dataObj.put("rowTotal", rowTotal);
			dataObj.put("firstRowId", firstRowId);
			dataObj.put("prevRowId", prevRowId);
			dataObj.put("nextRowId", nextRowId);
			dataObj.put("lastRowId", lastRowId);
		}
		dataObj.put("entityId", entityId);
		dataObj.put("entityRowId", entityRowId);
		// The flag is written under "ro", not "isRo", and roles and message vanish from the output
		// when null.
		dataObj.put("ro", isRo);
		dataObj.put("roles", roles);
		dataObj.put("refCount", refCount);
		dataObj.put("lockCount", lockCount);
		dataObj.put("message", message);
		JSONArray fieldValueArray = new JSONArray();
		EntityValueScreenFieldValueData fieldValue;
		// Each value is serialized through its own getJSONObj in list order; an empty list still
		// gives an empty "fieldValues" array.
		for (Iterator iterator = rowFieldValues.iterator(); iterator.hasNext();) {
			fieldValue = (EntityValueScreenFieldValueData) iterator.next();
			fieldValueArray.put(fieldValue.getJSONObj());
		}
		dataObj.put("fieldValues", fieldValueArray);
		return dataObj;
	}
	
	public String getJSONString() throws JSONException {
		return "(" + getJSONObj().toString() + ")";
	}

}
