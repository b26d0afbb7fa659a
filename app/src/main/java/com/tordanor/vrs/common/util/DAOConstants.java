/*
 * Shared integer and string constants for the DAO layer: request-type codes 1 to 4, a locked flag
 * pair, a two-byte blob value, connection-type codes, database error codes and two table index
 * names.
 */
package com.tordanor.vrs.common.util;

/**
 * List of constants used by VRMGeneralDAO, VRMGeneralDAO Derived classes and classes associated with tyhe classes
*/
public class DAOConstants {
	public static final int CREATE_REQUEST 					= 1;
	public static final int SELECT_REQUEST 					= 2;
	public static final int UPDATE_REQUEST 					= 3;
	public static final int DELETE_REQUEST 					= 4;
	
	public static final int LOCKED_FLAG_OFF					= 0;
	public static final int LOCKED_FLAG_ON					= 1;

	public static final byte [] BLOB_DUMMY_VALUE    = { 0x1, 0x2 };

	// Different types of connections
    public static final int ORACLE_CONNECTION		= 0;
    public static final int MSSQL_CONNECTION		= 1;
    
	/**
	 * Index of Error code associated with Duplicate entry
	 */
	public static final int[] SQL_DUP_VAL_ON_INDEX = {1, 2627};
	/**
	 * Each of these error-code arrays, like SQL_DUP_VAL_ON_INDEX above, holds exactly two entries,
	 * so both connection-type values, 0 and 1, are valid indexes into them.
	 */
	public static final int[] SQL_DEADLOCK = {60, 1205};
	public static final int[] SQL_CHILD_RECORD_FOUND = {2292, 547};
	public static final int[] SQL_RI_TRIGGER = {20000, 50000};
	// TC_TBL_USER database table index names
    public static final String INDEX_NAME_TBL_USER_LOGIN_ID			= "TC_TBL_USER315";
    public static final String INDEX_NAME_TBL_USER_USER_NM			= "TC_TBL_USER316";
}
