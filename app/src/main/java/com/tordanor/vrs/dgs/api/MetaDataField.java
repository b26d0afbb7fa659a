/*
 * Copies one field's definition out of a DefineFieldsRSTData at construction and then only exposes
 * it for reading, turning some nulls into empty text on the way out. A field counts as an entity
 * only when its entity id is nonzero, and that also overrides the stored data type.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains the meta data for a single field 
 */
public class MetaDataField {
	private String fieldName;
	private String fieldType;			
	private String fieldFormat;
	private String fieldPreferredName;
	private int fieldId;
	private int hideFlag;
	private int entityId;
	private String entityCode;
	/** the log manager for this class */
	Log logManager = LogFactory.getLog(getClass().getName());	

	/**
	 * Values are copied once, so later changes to fieldData are not seen by this object.
	 */
	public MetaDataField(DefineFieldsRSTData fieldData) {
		fieldName = fieldData.getColumnName();
		fieldType = fieldData.getFieldDatatype();
		fieldFormat = fieldData.getDisplayFormat();
		fieldPreferredName = fieldData.getPreferredName();
		fieldId = fieldData.getRSTFieldID();
		hideFlag = fieldData.getHideFlag();
		entityId = fieldData.getEntityId();
		entityCode = fieldData.getEntityCode();
	}
	
	@Override
	public String toString() {
		String outputString = "Name = "+fieldName;
		// Goes through getFieldType, so entity fields print as "entity" and a null type prints as
		// empty text, while the other values print as stored.
		outputString += " , Type = "+getFieldType();
		outputString += " , Format = "+fieldFormat;
		outputString += " , Preferred Name = "+fieldPreferredName;
		outputString += " , Id = "+fieldId;
		outputString += " , Hide Flag = "+hideFlag;
		outputString += " , Entity Id = "+entityId;
		outputString += " , Entity Code = "+entityCode;
		return outputString;
	}
	
	public int getFieldId() {
		return fieldId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getPreferredName() {
		return fieldPreferredName;
	}

	/**
	 * Entity fields always report "entity" whatever the stored type; e.g. entityId 5 with type
	 * "INTEGER" gives "entity". A null type becomes "".
	 */
	public String getFieldType() {
		if(isEntity())
			return "entity";
		return (fieldType==null)?"":fieldType;
	}
	
	/**
	 * Return the format the field should be displayed in 
	 * @return the display format, or an empty string if none is set
	 */
	public String getFieldDisplayFormat() {
		return (fieldFormat==null)?"":fieldFormat;
	}
	
	/**
	 * Return whether or not this field is hidden in the DGS configuration
	 * @return true if hidden, false otherwise
	 */
	public boolean isHidden() {
		// Any nonzero flag counts as hidden, not only 1.
		return (hideFlag==0)? false : true;
	}
	
	/**
	 * Return whether or not this field is an entity
	 * @return true if field is an entity, false otherwise
	 */
	public boolean isEntity() {
		return (entityId==0)? false : true;		
	}
	
	public int getEntityId() {
		return entityId;
	}
	
	/**
	 * Returned as stored and may be null, unlike getFieldType and getFieldDisplayFormat.
	 */
	public String getEntityCode() {
		return entityCode;
	}
}
