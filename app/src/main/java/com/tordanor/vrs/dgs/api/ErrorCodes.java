/*
 * Central numbering for the non-fatal error codes raised by this API. Each is passed as the second
 * argument of VermilionNonFatalException and read back through getErrorCode. Codes run
 * consecutively from 20000 to 20037, and each value must stay unique, because callers tell errors
 * apart by comparing the number alone, as EntityList does with getErrorCode.
 */
package com.tordanor.vrs.dgs.api;

/**Class containing the error codes used by the DGS and Plug-ins.
 */
public class ErrorCodes {
	/**
	 * Thrown by EntityList.addEntityByCode when a code has no entry in the entity code map,
	 * including when that map could not be loaded.
	 */
	public static final int INVALID_PARAMETER_CODE=20000; // parameter data value for this code/index/id does not exist 
	public static final int INVALID_PARAMETER_NAME=20001; // parameter name is not valid for this call. Please check the name and try again
	public static final int INVALID_PARAMETER_INDEX=20002;  // parameter data value for this code/index/id does not exist
	public static final int INVALID_FIELD_NAME=20003; // field name is not valid for this call. Please check the name and try again
	/**
	 * Thrown by EntityList.checkEntityIndex, and so by both keyed addEntityValuesRecord overloads,
	 * when an entity index is at or beyond the number of entities.
	 */
	public static final int INDEX_OUT_OF_RANGE=20004; // index is out of range for this function call. Please check the index and try again
	
	public static final int INVALID_ID=20005; // id is not valid for this call. Please check the id and try again
	public static final int INVALID_PARAMETER_ID=20006; // parameter id is not valid for this call. Please check the id and try again
	public static final int INVALID_ROW_ID=20007; // row id is not valid for this call. Please check the id and try again
	public static final int NO_PARAMETER_DATA_FOUND=20008; // No parameter data was found. Method call failed
	public static final int INVALID_FIELD_INDEX=20009; //  field index is not valid for this call. Please check the index and try again
	
	public static final int NO_FIELDS_FOUND=20010; // No fields were found. Method call failed
	public static final int NO_PARAMETERS_FOUND=20011;  // No parameters were found. Method call failed
	public static final int FIELD_VALUE_NOT_INTEGER=20012; // field value was not an integer. Please check values and try again
	public static final int FIELD_VALUE_NOT_LONG=20013; // field value was not a long integer. Please check values and try again
	public static final int FIELD_VALUE_NOT_FLOAT=20014;  // field value was not a float. Please check values and try again
	
	public static final int FIELD_VALUE_NOT_DOUBLE=20015; // field value was not a double. Please check values and try again
	public static final int FIELD_VALUE_NOT_BOOLEAN=20016;
	public static final int COLUMN_COUNT_MISMATCH=20017;
	public static final int INVALID_COLUMN_NAME=20018; // Column name was not recognized. Please check the name and try again
	public static final int INVALID_SORT_STRING=20019; // Sort string is invalid. Please check the string and try again
	
	public static final int INVALID_FIND_STRING=20020; // Find string is invalid. Please check the string and try again
	public static final int FEATURE_NOT_YET_IMPLEMENTED=20021;
	public static final int RECORDSET_NOT_FOUND=20022;
	public static final int NO_RECORDSETS_FOUND=20023;
	public static final int INVALID_GET_METHOD=20024;
	
	public static final int FIELD_NOT_A_PARAMETER_RECORD=20025; // field is not a parameter record
	public static final int NO_ROWS_IN_RECORDSET=20026;
	public static final int NO_COLS_IN_RECORDSET=20027;
	public static final int ERROR_RETRIEVING_APPROVED=20028; // error retrieving approved record. Please check filter 
	public static final int NO_DATASOURCE_DEFINITION_FOUND=20029;  // No datasource definition found
	
	public static final int READ_ONLY=20030;
	/**
	 * Thrown by EntityList.getEntityRowIdForKey when the field value query returns no row for the
	 * given key.
	 */
	public static final int INVALID_ENTITY_VALUE_KEY=20031;
	public static final int INVALID_REASON_CODE=20032;  // invalid reason code
	public static final int INVALID_OUTPUT_STATUS=20033;
	public static final int RECORDSETS_DO_NOT_MATCH=20034; // RecordSetList does not match shape of Input RecordSetList
	
	public static final int ERROR_SETTING_APPROVED=20035; // error setting approved record. Please check filter  	
	public static final int FIELD_VALUE_NOT_DECIMAL=20036; // field value was not a decimal number. Please check values and try again
	public static final int COLUMN_NOT_A_PARAMETER_RECORD=20037; // column is not a parameter record

	/**
	 * Sits outside the 20000 block, so a new code added to the run above takes 20038 and must not
	 * collide with this value.
	 */
	public static final int INVALID_DATA_TYPE=14109; // data type is not valid for this call. Please check the data type and try again

}
