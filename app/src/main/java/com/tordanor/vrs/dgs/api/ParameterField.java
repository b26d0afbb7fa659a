/*
 * Holds a snapshot of one field of a parameter record, copied from an EntityFieldData when the
 * object is built, and offers typed views of the field's raw value. The constructor captures the
 * name, raw and formatted value, type, format, key and description flags, and reference ids once,
 * and nothing later changes them. A field whose refParameterId is above zero references another
 * parameter. getParameterRecord and getParameterRecords follow that reference by building
 * ParameterRecord objects, either from the stored reference ids or, for multiple references, from
 * rows fetched through CoreBD. The numeric getters parse the raw value on every call and turn
 * parse failures into VermilionNonFatalException with a code per type.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityRowKeyDescList;
import com.tordanor.vrs.core.biz.data.KeyDescData;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ParameterField represents a field in a parameter record.  A ParameterRecord can span
 * multiple ParameterFields which contain data for individual entities.
 * {@link com.tordanor.vrs.dgs.api.ParameterRecord}
 */
public class ParameterField {

    private String paramFieldName           = null;
    /**
     * Raw value as held by the entity field; all typed getters and the null and empty checks read
     * this, never the formatted value.
     */
    private String paramFieldValue          = null;
    /**
     * Display text produced by the field data's formatting step in the constructor and returned by
     * getFieldValue.
     */
    private String paramFieldFormattedValue = null;
    private String paramFieldType           = null;
    private String paramFieldFormat         = null;
    /**
     * Row id kept as text; the multi-reference lookups parse it with Integer.parseInt, so there it
     * must hold a decimal integer such as "17".
     */
    private String paramRowId               = null;
    private boolean paramFieldIsKey         = false;
    private boolean paramFieldIsDescription = false;
    /**
     * When set, getParameterRecord, getParameterRecords, isNull and isEmpty take their
     * multi-reference branch.
     */
    private boolean isMultipleRef           = false;
    private int paramId                     = 0;
    /**
     * Id of the referenced parameter; any value above zero marks this field as a parameter
     * reference, and zero or less marks a plain value field.
     */
    private int refParameterId              = 0;
    /**
     * Row of the referenced parameter in the single-reference case; 0 means no row is referenced,
     * which isNull and isEmpty report as null and empty.
     */
    private int refParameterRowId           = 0;

    /**
     * Passed together with paramId and the parsed row id to CoreBD.getMultiRefEntityList to select
     * this field's reference list.
     */
    private int fieldId = 0;
    /**
     * Passed through unchanged to every CoreBD call and ParameterRecord constructor made by this
     * object.
     */
    private int tid     = 0;
    Log logManager      = LogFactory.getLog(this.getClass().getName());

    /**
     * Copies every value out of fieldData at once, so later changes to fieldData are not seen
     * here; fieldData is dereferenced immediately and must not be null.
     */
    public ParameterField(int tid, EntityFieldData fieldData) {

        this.paramFieldName           = fieldData.getCompName();     // Parameter Field Name 
        this.paramFieldValue          = fieldData.getValue();        // Parameter Field Value

        try {
            // The formatting call runs before getAllTypeOfFormatValue is read below; a
            // ParseException is only logged, and construction goes on with whatever formatted
            // value fieldData then returns.
            fieldData.setAllTypeOfFormatValue();
        } catch (ParseException parseException) {
            logManager.warn("Warning : Parse exception thrown in ParameterField constructor parsing value " + fieldData.getValue());
        }

        this.paramFieldFormattedValue = fieldData.getAllTypeOfFormatValue();
        this.paramFieldType           = fieldData.getDataType();
        this.paramFieldFormat         = fieldData.getDisplayFormat();

        // Keyfield and Description related.

        this.paramFieldIsKey          = fieldData.isKeyField();
        this.paramFieldIsDescription  = fieldData.isDescField();

        // ParameterID related

        this.paramId                = fieldData.getEntityID();
        this.paramRowId             = fieldData.getEntityRowId();
        this.isMultipleRef          = fieldData.isMultipleRef();
        this.refParameterId         = fieldData.getReferenceEntityID();
        this.refParameterRowId      = fieldData.getRefEntitytRowID();

        this.fieldId                 = fieldData.getFieldId();
        this.tid                     = tid;         
    }

	@Override
	/**
	 * To String for PrameterField object
	 */
    public String toString() {
		
		// Builds a one-line debug description; the IsParamaterRecord part is derived from
		// refParameterId rather than stored.
		String outputString = "Name = " + this.paramFieldName;
		outputString = outputString + " , Value = " + this.paramFieldValue;
		outputString = outputString + " , Formatted Value = " + this.paramFieldFormattedValue;
		outputString = outputString + " , Type = " + this.paramFieldType;
		outputString = outputString + " , Format = " + this.paramFieldFormat;
		outputString = outputString + " , IsKey = " + this.paramFieldIsKey;
		outputString = outputString + " , IsDescription = " + this.paramFieldIsDescription;
		outputString = outputString + " , IsParamaterRecord = " + this.isParameterRecord();
		
		return outputString;
	}
	
    //Parameter Related methods.
    public boolean isParameterRecord() {
        return (this.refParameterId > 0)? true : false;
    }

    public boolean isMultiParameterRecord() {
        return this.isMultipleRef;
    }

    /**
     * Get the parameter record corresponding to the parameter within this 
     * parameter record.  Will throw exception if this field corresponds to 
     * a non-parameter field
     *  
     * @return A ParameterRecord of the record referenced by this field
     * {@link ParameterRecord}
     */
    public ParameterRecord getParameterRecord() throws VermilionNonFatalException, VermilionFatalException {
        
        // Stays null, and is returned as null, when the multi-reference list from CoreBD has no
        // rows.
        ParameterRecord paramRecord = null;

        boolean isParamRecord = isParameterRecord();
        if(!isParamRecord) {
            // Code 20025 is shared with getParameterRecords for calls on a plain value field.
            throw new VermilionNonFatalException("Field is not a ParameterRecord.", ErrorCodes.FIELD_NOT_A_PARAMETER_RECORD);
        } else {

            // Here is multiRef case
            if(isMultiParameterRecord()){

                int pId =this.paramId;
                // Converts the stored row-id text, for example "17" to 17; non-numeric text makes
                // Integer.parseInt throw NumberFormatException, which this method does not catch.
                int entRowId = Integer.parseInt(this.paramRowId);
                // The lookup is keyed by this field's own parameter id, row and field id; the
                // multi-reference branch never reads refParameterId or refParameterRowId.
                EntityRowKeyDescList entityRowList = CoreBD.getMultiRefEntityList(this.tid, pId, entRowId, this.fieldId);
                ArrayList<KeyDescData> entityList = entityRowList.getRows();
                // Only the first referenced record is returned
                for(KeyDescData keyDescData : entityList) {
                    int keyvalue = keyDescData.getCompId();
                    // Each row yields a record from its component id, turned into text, and its
                    // own entity row id; with rows for ids 5 and 9, the break below means only the
                    // record for 5 is built.
                    paramRecord = new ParameterRecord(this.tid, String.valueOf(keyvalue), keyDescData.getEntityRowId());
                    break;
                }
            } else{
                // Single references need no lookup: the record is built from the reference id and
                // row id captured in the constructor, even when that row id is 0.
                paramRecord = new ParameterRecord(this.tid, String.valueOf(this.refParameterId), this.refParameterRowId);
            }
        }
        return paramRecord;
    }
    
    /**
     * Get list of parameter records corresponding to the parameter within this 
     * parameter record.  Will throw exception if this field corresponds to 
     * a non-parameter field
     *  
     * @return A list of ParameterRecords of the records referenced by this field
     * {@link ParameterRecord}
     */
    public List<ParameterRecord> getParameterRecords() throws VermilionNonFatalException, VermilionFatalException {
    	// Starts empty and is returned empty, not null, when the multi-reference lookup yields no
    	// rows.
    	List<ParameterRecord> parameterRecordList = new ArrayList<ParameterRecord>();
    	boolean isParamRecord = isParameterRecord();
        if(!isParamRecord) {
            throw new VermilionNonFatalException("Field is not a ParameterRecord.", ErrorCodes.FIELD_NOT_A_PARAMETER_RECORD);
        } else {

            // Here is multiRef case
            if(isMultiParameterRecord()){

                int pId =this.paramId;
                int entRowId = Integer.parseInt(this.paramRowId);
                EntityRowKeyDescList entityRowList = CoreBD.getMultiRefEntityList(this.tid, pId, entRowId, this.fieldId);
                ArrayList<KeyDescData> entityList = entityRowList.getRows();
                // Unlike getParameterRecord, this keeps every row, in the order CoreBD returns
                // them, as one ParameterRecord per row.
                for(KeyDescData keyDescData : entityList) {
                    int keyvalue = keyDescData.getCompId();
                    ParameterRecord paramRecord = new ParameterRecord(this.tid, Integer.toString(keyvalue), keyDescData.getEntityRowId());
                    parameterRecordList.add(paramRecord);
                }
            } else{
                // The single-reference case always gives a one-element list.
                ParameterRecord paramRecord = new ParameterRecord(this.tid, String.valueOf(this.refParameterId), this.refParameterRowId);
                parameterRecordList.add(paramRecord);
            }
        }
    	
    	return parameterRecordList;
    }

    public String getFieldUnformattedValue() {
        return this.paramFieldValue;
    }

    public String getFieldValue() {
        // Returns the formatted text, which may differ from the raw value that
        // getFieldUnformattedValue and the typed getters use.
        return this.paramFieldFormattedValue;
    }

    /**
     * Get fields integer value
     * @return int value
     * @throws VermilionNonFatalException
     */
    public int getFieldValueAsInteger() throws VermilionNonFatalException {

        int fieldValue = 0;

        try {
            // Integer.parseInt accepts only an optional sign and digits: "42" gives 42, while
            // "42.0", " 42" or "3000000000" fail and become code 20012.
            fieldValue = Integer.parseInt(this.paramFieldValue);
        } catch (NumberFormatException numberFormatException) {
            throw new VermilionNonFatalException("Field value " + this.paramFieldValue + " is not of type integer.",
                    ErrorCodes.FIELD_VALUE_NOT_INTEGER);
        }

        return fieldValue;
    }

    /**
     * Get fields long value
     * @return a long value
     * @throws VermilionNonFatalException There is data but it cannot be represented as a long
     */
    public long getFieldValueAsLong() throws VermilionNonFatalException {

        long fieldValue = 0;

        try {
            // Accepts the same text form as the integer getter but over the wider long range, so
            // "3000000000" succeeds here; failures become code 20013.
            fieldValue = Long.parseLong(this.paramFieldValue);
        } catch (NumberFormatException numberFormatException) {
            throw new VermilionNonFatalException("Field value " + this.paramFieldValue + " is not of type long.",
                    ErrorCodes.FIELD_VALUE_NOT_LONG);
        }

        return fieldValue;
    }

    /**
     * Get fields float value
     * @return fieldValue - The float value
     * @throws VermilionNonFatalException There is data but it can not be represented as a float
     */
    public float getFieldValueAsFloat() throws VermilionNonFatalException {

        float fieldValue = 0;

        try {
            // Float.parseFloat trims surrounding whitespace and accepts decimal and exponent
            // forms, so " 1e3 " gives 1000.0; other text becomes code 20014.
            fieldValue = Float.parseFloat(this.paramFieldValue);
        } catch (NumberFormatException | NullPointerException numberFormatException) {
            throw new VermilionNonFatalException("Field value " + this.paramFieldValue + " is not of type float.",
                    ErrorCodes.FIELD_VALUE_NOT_FLOAT);
        }
        return fieldValue;
    }

    /**
     * Get fields double value
     * @return fieldValue The double value of the data
     * @throws VermilionNonFatalException There is data but cannot be represented as a double
     */
    public double getFieldValueAsDouble() throws VermilionNonFatalException {

        double fieldValue = 0;

        try {
            // Same parsing rules as the float getter, at double precision; failures become code
            // 20015.
            fieldValue = Double.parseDouble(this.paramFieldValue);
        } catch (NumberFormatException | NullPointerException numberFormatException) {
            throw new VermilionNonFatalException("Field value " + this.paramFieldValue + " is not of type double.",
                    ErrorCodes.FIELD_VALUE_NOT_DOUBLE);
        }
        return fieldValue;
    }
    
    /**
     * Get fields decimal value
     * @return fieldValue The decimal value of the data
     * @throws VermilionNonFatalException There is data but cannot be represented as a decimal
     */
    public BigDecimal getFieldValueAsDecimal() throws VermilionNonFatalException {       
        
    	BigDecimal fieldValue = null;

        try {        	
        	// The BigDecimal string constructor keeps the written scale, so "1.50" gives scale 2
        	// and is not equal() to the value from "1.5"; it does not trim whitespace, and
        	// failures become code 20036.
        	fieldValue = new BigDecimal(this.paramFieldValue);
        } catch (NumberFormatException | NullPointerException numberFormatException) {            
            throw new VermilionNonFatalException("Field value " + this.paramFieldValue + " is not of type decimal."                    
                    , ErrorCodes.FIELD_VALUE_NOT_DECIMAL);
        }
        return fieldValue;
    }
    
    /**
     * Get fields boolean value
     * @return fieldValue true if the value is "1"
     */
    public boolean getFieldValueAsBoolean() throws VermilionNonFatalException  {
        boolean fieldValue = false;
        
        // Only the exact text "1" gives true; "true", "0", "1.0" and " 1" all give false, and
        // unrecognised text throws nothing.
        fieldValue=("1".equals(this.paramFieldValue) ? true:false);
        
        return fieldValue;
   }

    /**
     * Get fields name
     * @return a string name of the field
     */
    public String getFieldName() {
        return this.paramFieldName;
    }


    /**
     * Return entities data type corresponding to data.
     * @return the data type, or an empty string if none is set
     */
    public String  getFieldType() {
        // A missing type is mapped to an empty string so callers can compare the result without a
        // null check.
        return (this.paramFieldType == null)? "" : this.paramFieldType;
    }

    /**
     * The display format of the field
     * @return A string value with the field display format, or an empty string if none is set
     */
    public String getFieldDisplayFormat() {
        return (this.paramFieldFormat == null) ? "": this.paramFieldFormat;
    }

    /**
     * If a parameter record the id number of parameter it corresponds to
     * @return the parameter id for the row corresponding to this field
     */
    public int getRefParamterId() {
        return this.refParameterId;
    }

    /**
     * If a parameter record the rowId of record that it corresponds to
     * @return the parameter record id for this field
     */
    public int getRefParamterRowId() {
        return this.refParameterRowId;
    }

    /**
     * The id of this field
     * @return the field id
     */
    public int getFieldId() {
    	return this.fieldId;

    }

    /**
     * If the field is a key 
     * @return true if it is a key field
     */
    public boolean isKey() {
        return this.paramFieldIsKey;
    }

    /**
     * If the field is a description field 
     * @return true if it is a description field
     */
    public boolean isDescription() {
        return this.paramFieldIsDescription;
    }

    /**
     * Check if field is null
     * @return true if it null
     *
     */
    public boolean isNull(){
        // Null is judged differently for each kind of field; a single-reference field with row 0
        // counts as null even when its raw value is set.
        boolean isNull = false;
        if(isParameterRecord()) {
            if(isMultiParameterRecord()){
                // For multi-references the raw value "0" stands for no selection; a raw value of
                // null does not count as null in this branch.
                isNull = (this.paramFieldValue != null && this.paramFieldValue.equals("0"));
            } else{
                isNull = (this.refParameterRowId == 0)? true: false;
            }

        } else {
            // Plain fields count as null only when the raw value is missing; an empty string is
            // not null here, though isEmpty treats it as empty.
            isNull = (this.paramFieldValue== null)? true : false;
        }
        return isNull;
    }

    /**
     * Check if field is empty
     * @return true if empty
     *
     */
    public boolean isEmpty(){
        // Matches isNull for both reference kinds; only plain value fields are judged differently.
        boolean isEmpty = false;
        
        if(isParameterRecord()) {
            if(isMultiParameterRecord()){
                isEmpty = (this.paramFieldValue != null && this.paramFieldValue.equals("0"));
            } else{
                isEmpty = (this.refParameterRowId == 0)? true: false;
            }
        } else {
            // Blank text also counts as empty, so "", "   " and null all give true, while "0"
            // gives false for a plain field.
            isEmpty = (this.paramFieldValue == null || (this.paramFieldValue != null && this.paramFieldValue.trim().equals("")))? true : false;
        }

        return isEmpty;
    }
}
