/*
 * Copies six values from a DefineFieldsRSTData once, in the constructor, and keeps them as a fixed
 * snapshot. Later changes to the source object do not show through the getters. The type and
 * format getters turn null into an empty string, while the name getters return null as stored.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents metadata for a field present in a recordset.
 */
public class MetaDataField {
	private String fieldName;
	private String fieldType;
	private String fieldFormat;
	private String fieldPreferredName;
	private int fieldId;
	private int hideFlag;
	Log logManager = LogFactory.getLog(getClass().getName());

	public MetaDataField(DefineFieldsRSTData fieldData) {
		fieldName = fieldData.getColumnName();
		fieldType = fieldData.getFieldDatatype();
		fieldFormat = fieldData.getDisplayFormat();
		fieldPreferredName = fieldData.getPreferredName();
		fieldId = fieldData.getRSTFieldID();
		hideFlag = fieldData.getHideFlag();
	}

	@Override
	public String toString() {
		String outputString = "Name = " + this.fieldName;
		outputString += " , Type = " + this.fieldType;
		outputString += " , Format = " + this.fieldFormat;
		outputString += " , Preferred Name = " + this.fieldPreferredName;
		outputString += " , Id = " + this.fieldId;
		outputString += " , Hide Flag = " + this.hideFlag;
		return outputString; // Return the string we've built
	}

	public int getFieldId() {
		return this.fieldId;
	}

	public String getFieldName() {
		return this.fieldName;
	}

	public String getPreferredName() {
		return this.fieldPreferredName;
	}

	public String getFieldType() {
		// A null type reads as "" here, so callers can compare or call methods on the result
		// without a null check.
		return (this.fieldType == null) ? "" : this.fieldType;
	}

	public String getFieldDisplayFormat() {
		return (this.fieldFormat == null) ? "" : this.fieldFormat;
	}

	public boolean isHidden() {
		// Any nonzero flag counts as hidden, so 1, 2 and -1 all return true and only 0 returns
		// false.
		return (this.hideFlag == 0) ? false : true;
	}

}
