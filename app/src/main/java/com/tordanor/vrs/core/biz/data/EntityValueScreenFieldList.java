/*
 * Holds the settings for one entity's value screen and its ordered field definitions, and renders
 * them as JSON grouped into tabs. Fields are appended through addField, and their order decides
 * both the tab order and the field order in the output. getJSONObj makes two passes over the
 * fields. Visible fields are grouped by tab name, and tabs appear in the order they are first met.
 * Hidden fields are then appended to the most recently created tab, or grouped by their own tab
 * name if there were no visible fields. A final loop emits one object per tab name.
 */
package com.tordanor.vrs.core.biz.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityValueScreenFieldList {

	private int entityId;
	private int entityType;
	private boolean isPrimary;
	private boolean isRowSec;
	private boolean isAuditDetails;
	private String auditComments;
	/**
	 * Insertion order matters: it decides which tab is created first and the order of fields
	 * within each tab.
	 */
	private ArrayList<EntityValueScreenFieldData> fields = new ArrayList<EntityValueScreenFieldData>();

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public int getEntityType() {
		return entityType;
	}

	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}

	public boolean getIsPrimary() {
		return isPrimary;
	}

	public void setIsPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	public boolean getIsRowSec() {
		return isRowSec;
	}

	public void setIsRowSec(boolean isRowSec) {
		this.isRowSec = isRowSec;
	}

	public boolean getIsAuditDetails() {
		return isAuditDetails;
	}

	public void setIsAuditDetails(boolean auditDetails) {
		this.isAuditDetails = auditDetails;
	}

	public String getAuditComments() {
		return auditComments;
	}

	public void setAuditComments(String auditComments) {
		this.auditComments = auditComments;
	}

	public ArrayList<EntityValueScreenFieldData> getFields() {
		return fields;
	}

	public void setFields(ArrayList<EntityValueScreenFieldData> fields) {
		this.fields = fields;
	}

	public void addField(EntityValueScreenFieldData field) {
		this.fields.add(field);
	}

	public JSONObject getJSONObj() throws JSONException {

		ArrayList<String> tabNames = new ArrayList<String>();
		HashMap<String, JSONArray> tabMap = new HashMap<String, JSONArray>();
		JSONObject dataObj = new JSONObject();
		dataObj.put("entityId", entityId);
		dataObj.put("isPrimary", isPrimary);
		dataObj.put("isRowSec", isRowSec);
		// isFieldSec is written from isRowSec; this class holds no separate field-security value.
		dataObj.put("isFieldSec", isRowSec);
		dataObj.put("entityType", entityType);
		// True only when entityType equals 4; every other type gives false.
		dataObj.put("isGlobalEntity", (entityType == 4));
		dataObj.put("isAuditDetails", isAuditDetails);
		dataObj.put("auditComments", auditComments);
		EntityValueScreenFieldData fieldData;
		JSONArray tabFieldArray;
		JSONObject tabObj;
		String tabName;
    // Points at the array of the tab created most recently, not the tab of the last field. For
    // visible fields in tabs A, B, A it ends up as B's array.
    JSONArray lastTabFieldArray = null;
		
		for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
			fieldData = (EntityValueScreenFieldData)iterator.next();
			if (fieldData.getHide()) {
			  continue;
			}
			tabName = fieldData.getTabName();
			// HashMap accepts a null key, so all fields with no tab name share one group whose
			// tabName is null.
			tabFieldArray = tabMap.get(tabName);
			if (tabFieldArray == null) {
				tabFieldArray = new JSONArray();
				tabFieldArray.put(fieldData.getJSONObj());
				tabNames.add(tabName);
				tabMap.put(tabName, tabFieldArray);
				lastTabFieldArray = tabFieldArray;
			} else {
				tabFieldArray.put(fieldData.getJSONObj());
			}
		} 
	
		// put all the hidden fields in the last tab
    boolean hasVisibleFields = lastTabFieldArray != null;
    for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
      fieldData = (EntityValueScreenFieldData)iterator.next();
      if (!fieldData.getHide()) {
        continue;
      }
      // After any visible field has been placed, every hidden field goes into that last tab
      // whatever its own tab name. For visible fields in A and B and a hidden field in A, the
      // hidden field lands in B. If every field is hidden, they are grouped by their own tab names
      // as in the first pass.
      if (hasVisibleFields) {
        lastTabFieldArray.put(fieldData.getJSONObj());
      } else {
        tabName = fieldData.getTabName();
        tabFieldArray = tabMap.get(tabName);
        if (tabFieldArray == null) {
          tabFieldArray = new JSONArray();
          tabFieldArray.put(fieldData.getJSONObj());
          tabNames.add(tabName);
          tabMap.put(tabName, tabFieldArray);
          lastTabFieldArray = tabFieldArray;
        } else {
          tabFieldArray.put(fieldData.getJSONObj());
        }
      }
    } 

		// Tab order comes from tabNames, not from tabMap, because a HashMap keeps no insertion
		// order.
		JSONArray tabArray = new JSONArray();
		for (Iterator iterator = tabNames.iterator(); iterator.hasNext();) {
			tabName = (String)iterator.next();
			tabObj = new JSONObject();
			tabObj.put("tabName", tabName);
			// Uses the same JSONArray filled above, so it holds the visible fields followed by any
			// hidden fields appended to that tab.
			tabObj.put("fields", tabMap.get(tabName));
			tabArray.put(tabObj);
		}
		dataObj.put("tabs", tabArray);
		
		return dataObj;

	}
	
	/**
	 * Same parenthesized wrapping as the other screen data classes: the result is ( followed by
	 * the JSON object and ).
	 */
	public String getJSONString() throws JSONException {
		return "(" + getJSONObj().toString() + ")";
	}
	

}
