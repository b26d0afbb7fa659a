/*
 * Holds the raw and formatted value of one field in one row, matched to a field definition by
 * fieldId. getJSONObj emits the three values, and getJSONString wraps that object in parentheses.
 */
package com.tordanor.vrs.core.biz.data;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityValueScreenFieldValueData {

	private int fieldId;
	private String value;
	private String formattedValue;
	
	
	public int getFieldId() {
		return fieldId;
	}
	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}
	public String getFormattedValue() {
		return formattedValue;
	}
	public void setFormattedValue(String formattedValue) {
		this.formattedValue = formattedValue;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * With org.json a null value or formattedValue removes its key, so only fieldId is always
	 * present.
	 */
	public JSONObject getJSONObj() throws JSONException {
		JSONObject fieldObj = new JSONObject();
		fieldObj.put("fieldId", fieldId);
		fieldObj.put("value", value);
		fieldObj.put("formattedValue", formattedValue);
		return fieldObj;
	}
	
	public String getJSONString() throws JSONException {
		return "(" + getJSONObj().toString() + ")";
	}
}
