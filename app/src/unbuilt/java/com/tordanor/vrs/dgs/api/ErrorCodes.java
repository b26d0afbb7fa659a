/*
 * Holds the int codes that data exceptions carry. Nearly all of them form one block numbered from
 * 20000 to 20036 without gaps, and one code sits apart at 14109. The class keeps no state and has
 * no methods. Callers read these names to raise or compare error conditions.
 */
package com.tordanor.vrs.dgs.api;

/**
 * Contains constant values that represent data exception codes.
 */
public class ErrorCodes {
	/**
	 * These are static final int compile-time constants, so Java copies their values into the
	 * classes that use them. Changing a number here has no effect on those classes until they are
	 * recompiled.
	 */
	public static final int INVALID_PARAMETER_CODE			=	20000;  // Indicates no parameter code found
	public static final int INVALID_PARAMETER_NAME			=	20001;  // Indicates no parameter name found 
	public static final int INVALID_PARAMETER_INDEX			=	20002;  // Indicates invalid parameter index
	public static final int INVALID_FIELD_NAME				=	20003;   // Indicates no field name found 
	public static final int INDEX_OUT_OF_RANGE				=	20004;  // Indicates invalid index passed in 
	public static final int INVALID_ID 						=	20005;  // Indicates invalid id value passed in 
	public static final int INVALID_PARAMETER_ID			=	20006;  // Indicates invalid parameter id passed in 
	public static final int INVALID_ROW_ID					=	20007;   // Indicates invalid row id passed in 
	public static final int NO_PARAMETER_DATA_FOUND			=	20008;  // Indicates no parameter data found 
	public static final int INVALID_FIELD_INDEX				=	20009;   // Indicates invalid field index passed in
	public static final int NO_FIELDS_FOUND					=	20010;  // Indicates no fields information found
	public static final int NO_PARAMETERS_FOUND				=	20011;  // Indicates no parameter information found
	public static final int FIELD_VALUE_NOT_INTEGER			=	20012;  // Indicates field data value is not valid integer
	public static final int FIELD_VALUE_NOT_LONG			=	20013;   // Indicates field data value is not valid long 
	public static final int FIELD_VALUE_NOT_FLOAT			=	20014;   // Indicates field data value is not valid float 
	public static final int FIELD_VALUE_NOT_DOUBLE			=	20015; // Indicates field data value is not valid double 
	public static final int FIELD_VALUE_NOT_BOOLEAN			=	20016;  // Indicates field data value is not valid boolean 
	public static final int COLUMN_COUNT_MISMATCH			=	20017;  	// Indicates field data column count mismatch with parameter size 
	public static final int INVALID_COLUMN_NAME				=	20018; 	// Indicates invalid column name encountered 
	public static final int INVALID_SORT_STRING				=	20019;  	// Indicates invalid sort string encountered
	public static final int INVALID_FIND_STRING				=	20020;  	// Indicates invalid find string encountered
	/**
	 * This code and RECORDSETS_DO_NOT_MATCH carry no comment, so their meaning comes only from
	 * where callers raise them.
	 */
	public static final int FEATURE_NOT_YET_IMPLEMENTED 	= 	20021;
	public static final int RECORDSET_NOT_FOUND				=	20022; 	// Indicates can not find recordset 
	public static final int NO_RECORDSETS_FOUND				=	20023;   // Indicates there are no recordsets in the dataset 
	public static final int INVALID_GET_METHOD				=	20024;   // Indicates invalid get method 
	public static final int FIELD_NOT_A_PARAMETER_RECORD	=	20025; // Indicates the specified field does not support parameter records
	public static final int NO_ROWS_IN_RECORDSET			=	20026;  // Indicates there are no rows in this recordset
	public static final int NO_COLS_IN_RECORDSET			=	20027; // Indicates there are no columns in this recordset
	public static final int ERROR_RETRIEVING_APPROVED		=	20028;  // Indicates there was a DB exception getting the approved
	public static final int NO_DATASOURCE_DEFINITION_FOUND	=	20029; // a job has no datasources but needs them 
	public static final int READ_ONLY 						= 	20030;		// don't allow update of these column(s)
	public static final int INVALID_ENTITY_VALUE_KEY		=	20031;  // invalid key value
	public static final int INVALID_REASON_CODE				=	20032; // invalid reason code
	public static final int INVALID_OUTPUT_STATUS			=	20033;  // Output status 
	public static final int RECORDSETS_DO_NOT_MATCH			=	20034;
	public static final int ERROR_SETTING_APPROVED			=	20035;  // Indicates there was a DB exception setting the approved
	/**
	 * This is the top of the gapless run, so 20037 is the first unused number above the block.
	 */
	public static final int FIELD_VALUE_NOT_DECIMAL			=	20036; // Indicates field data value is not valid decimal

	/**
	 * This value lies well outside the 20000 block, so a caller that tests a code by range, such
	 * as 20000 to 20036, will not catch it.
	 */
	public static final int INVALID_DATA_TYPE = 14109;
}
