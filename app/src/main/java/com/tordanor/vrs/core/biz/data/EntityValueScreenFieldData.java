/*
 * Describes one field on an entity value screen. It holds the field's id and reference id, its
 * type and format, and flags for key, description, synced, hidden and mandatory. It also keeps a
 * security flag, a permission value, a multiple-reference flag, the field and tab names, reference
 * details and help text. getJSONObj turns these into one JSON object. EntityValueScreenFieldList
 * calls it for each field and groups the results by getTabName, which makes the tab name the
 * grouping key. getHide also decides whether a field is placed by its own tab or moved to the last
 * tab.
 */
package com.tordanor.vrs.core.biz.data;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityValueScreenFieldData {
	
	private int fieldId;
	private int refId;
	private String type;
	private String format;
	private boolean isKey;
	private boolean isDesc;
	private boolean isSyncd;
	private boolean hide;
	private boolean mandatory;
	/**
	 * Kept on the object but never written by getJSONObj; only permission reaches the JSON.
	 */
	private int fieldSecurityFlag;
	private int permission;
	/**
	 * Read and written through getIsMultipleRef and setIsMultipleRef, and emitted under the key
	 * "multiple".
	 */
	private boolean multiple;
	private String name;
	private String tabName;
	private String refName;
	private String refSelect;
	private String helpText;
	
	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public boolean getHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public boolean getIsDesc() {
		return isDesc;
	}

	public void setIsDesc(boolean isDesc) {
		this.isDesc = isDesc;
	}

	public boolean getIsKey() {
		return isKey;
	}

	public void setIsKey(boolean isKey) {
		this.isKey = isKey;
	}

	public boolean getIsSyncd() {
		return isSyncd;
	}

	public void setIsSyncd(boolean isSyncd) {
		this.isSyncd = isSyncd;
	}

	public boolean getMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public int getFieldSecurityFlag() {
		return fieldSecurityFlag;
	}

	public void setFieldSecurityFlag(int fieldSecurityFlag) {
		this.fieldSecurityFlag = fieldSecurityFlag;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public boolean getIsMultipleRef() {
		return multiple;
	}

	public void setIsMultipleRef(boolean multiple) {
		this.multiple = multiple;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRefId() {
		return refId;
	}

	public void setRefId(int refId) {
		this.refId = refId;
	}

	public String getRefName() {
		return refName;
	}

	public void setRefName(String refName) {
		this.refName = refName;
	}

	public String getRefSelect() {
		return refSelect;
	}

	public void setRefSelect(String refSelect) {
		this.refSelect = refSelect;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	
	/**
	 * Keys match the field names, except that fieldSecurityFlag is left out. With org.json,
	 * putting a null value removes the key, so null strings such as helpText or refSelect are
	 * absent from the object rather than written as null. Primitive ints and booleans are always
	 * present.
	 */
	public JSONObject getJSONObj() throws JSONException {
		
		JSONObject fieldObj = new JSONObject();
		
		fieldObj.put("fieldId", fieldId);
		fieldObj.put("refId", refId);
		fieldObj.put("type", type);
		fieldObj.put("format", format);
		fieldObj.put("isKey", isKey);
		fieldObj.put("isDesc", isDesc);
		fieldObj.put("isSyncd", isSyncd);
		fieldObj.put("hide", hide);
		fieldObj.put("mandatory", mandatory);
		fieldObj.put("permission", permission);
		fieldObj.put("multiple", multiple);
		fieldObj.put("name", name);
		fieldObj.put("tabName", tabName);
		fieldObj.put("refName", refName);
		fieldObj.put("refSelect", refSelect);
		fieldObj.put("helpText", helpText);
		
		return fieldObj;
		
	}
	
	/**
	 * Wraps the JSON in parentheses, for example ({"fieldId":5,...}), so the result is not plain
	 * JSON. A JSON parser needs the outer parentheses stripped first.
	 */
	public String getJSONString() throws JSONException {
		return "(" + getJSONObj().toString() + ")";
	}

}
