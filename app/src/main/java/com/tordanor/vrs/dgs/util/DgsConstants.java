/*
 * Holds shared integer and string codes for component types, data sources, include states,
 * approval states, filter operators, field types, rendering instructions, row modes and
 * error-message framing. Values overlap between groups, such as EXTERNAL_DST and
 * SNAPSHOT_PERMISSION_DENIED both equal to 2, so a value only has meaning inside its own group.
 */
package com.tordanor.vrs.dgs.util;

public class DgsConstants {

    // Allowable values for repeating component type
    public static final int RST = 1;
    public static final int EXTERNAL_DST = 2;
    /**
     * DataSourceParser compares a DST's typ attribute with the literals 3 and 4, which match
     * INTERNAL_DST and FILTER_DST.
     */
    public static final int INTERNAL_DST = 3;
    public static final int FILTER_DST = 4;
    
    public static final int MASTER_INPUT = 9;    
    public static final int JDBC = 10;
    public static final int EXCEL = 11;
    public static final int CSV = 12;
    public static final int XML = 13;	
    
    // Snapshot error codes:
    public static final int SNAPSHOT_PERMISSION_DENIED = 2;
    /**
     * Negative, so it cannot collide with a real non-negative code.
     */
    public static final int SNAPSHOT_NEVER_TAKEN = -1;

    public static final int ADD_ENTITY_FIELD = 17;
    
    public static final int VALUE_FIELD = 18;
    
    //Constants used for indicating whether the row should be included or not
    public static final int INCLUDED_BY_FILTER = 1;
    /**
     * Four distinct states split by both outcome and cause, filter or manual.
     */
    public static final int EXCLUDED_BY_FILTER = 2;
    public static final int EXCLUDED_MANUALLY = 3;
    public static final int INCLUDED_MANUALLY = 4;
    
    public static final String PENDING = "P";
    public static final String APPROVED = "A";
    public static final String REJECTED = "R";
    
    /**
     * Matches a question mark followed by one or more digits, for example ?1 or ?12 inside a
     * statement.
     */
    public static final String SQL_PARAM_REGEXP="\\?\\d+"; //Constant used for finding the SQL parameters
    
    //Operators
    public static final String EQ = "EQ";
    public static final String NE = "NE";
    public static final String LT = "LT";
    public static final String LE = "LE";
    public static final String GT = "GT";
    public static final String GE = "GE";
    public static final String CONTAINS = "CO";
    public static final String NOT_CONTAIN = "NC";
    public static final String STARTS_WITH = "SW";
    public static final String ENDS_WITH = "EW";
    public static final String IN = "IN";
    public static final String NOT_IN = "NI";
    
    
    //Field Types
    public static final String STRING = "string";
    public static final String HTML = "html";
    public static final String DECIMAL = "decimal";
    public static final String INTEGER = "integer";
    public static final String DATETIME = "datetime";
    public static final String BOOLEAN = "boolean";
    
    //Rendering Instructions
    public final static String NOT_MORE_THAN = "NMT";
    /**
     * The trailing underscore pads these codes to three characters, matching NMT, GTE and LTE.
     */
    public final static String AT_LEAST = "AL_";
    public final static String GREATER_THAN = "GT_";
    public final static String GREATER_EQUAL_THAN = "GTE";
    public final static String LESS_THAN = "LT_";
    public final static String LESS_EQUAL_THAN = "LTE";
    
    //DGS Types
    public final static String DGS_TYPE_RECORDSET = "R"; 		//RST
    public final static String DGS_TYPE_DATASOURCE  = "D";		//External DST
    
    // Used as start and end of error messages
    public final static String DGS_SQL_ERR_MESSAGE_START = "Please check the SQL --> [";
    /**
     * A message is built as START, the SQL text, END, then the error text, so the SQL ends up
     * inside square brackets.
     */
    public final static String DGS_SQL_ERR_MESSAGE_END = "]. ERROR: ";
    
    // Row add and replace modes
    public final static int ADD_NEW_ROW = 0;
    /**
     * Add modes use 0 to 2 and replace modes use 3 and 4.
     */
    public final static int ADD_SAVED_DEFAULT =1;
    public final static int ADD_DEFAULT_DST = 2;
    public final static int REPLACE_SAVED_DEFAULT = 3;
    public final static int REPLACE_DEFAULT_DST = 4;
          
    
    // string used to replace < and > 
    public final static String LT_CODE = "x0060";
    public final static String GT_CODE = "x0062";
    
}
