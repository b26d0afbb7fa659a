/*
 * Holds the application's numeric message and error codes as public int constants, plus a few
 * String constants, in a class with no methods or state of its own. Callers refer to the constants
 * by name. Each one is a static final primitive or String set from a literal, so the compiler
 * copies its value into every class that uses it, and changing a value means rebuilding those
 * classes as well. The values fall loosely into ranges: around 300 for database failures, 14000s
 * for network and data-type checks, and 70000s for mail and file transfer. The ranges are not kept
 * in strict order in the source, and a few values are shared between groups.
 */
package com.tordanor.vrs.common.util;

/**
 * This class contains error codes that are thrown by the VERMILION application.
 *
 * All the required error codes should be placed in this class. The codes cannot
 * be altered; only the descriptions mentioned above them can be changed.
 *
 */

public class VermilionMessages {

    /**
    * General error code - the Message Description for this code should be used for
    * SP issues only. Do not throw SP exceptions to the UI directly. It should be handled
    * in the SP Data Access objects
    */
    public static final int GENERAL_ERROR = 0;

    /**
    * Duplicate index error
    */
    public static final int DUP_VALUE_ON_INDEX = 4;

    /**
    * Record Update was Successful
    */
    public static final int UPDATE_SUCCESSFUL = 5;

    /**
    * Record Insert was Successful
    */
    public static final int CREATE_SUCCESSFUL = 6;

    /**
    * Record Delete was Successful
    */
    public static final int DELETE_SUCCESSFUL = 7;

    /**
    * Record Fetch was Successful
    */
    public static final int FETCH_SUCCESSFUL = 8;

    /**
    * No Change in the record
    */
    public static final int NO_RECORD_UPDATED = 9;

    /**
    * Used for other kinds of unexpected errors
    */
    public static final int UNHANDLED_ERROR = 10;

    /**
      * Record Exists Error
      */
    public static final int RECORD_EXISTS = 8501;

    /**
      * No records inserted
      */
    public static final int NO_RECORDS_CREATED = 8502;

    /**
      * Record Insert was Successful
      */
    public static final int INSERT_SUCCESSFUL = 8503;

    /**
      * No Records Found
      */
    public static final int NO_RECORDS_FOUND = 8504;

    /**
      * Record does not Exists
      */
    public static final int RECORD_DOES_NOT_EXIST = 8506;

    /**
      * Duplicate Records found
      */
    public static final int DUPLICATE_RECORDS_FOUND = 8507;

    /**
      * No single record updated
      */
      public static final int NO_SINGLE_RECORD_UPDATED= 8508;

    /**
      * Data is not available
      */
      public static final int DATA_NOT_AVAILABLE=8601;

    /**
      * The Data source has been deleted
      */
      public static final int DELETED_DATA_SRC = 8602;

    /**
      * Circular Dependency for the Data source is not allowed.
      */
      public static final int CIRCULAR_DEPENDENCY = 8603;

    /**
     * Other condition - used when one of the selects fails
     * for a reason apart from no records being found
     */
    public static final int ERR_OTHER_CONDITION = 299;

    /**
     * No Record selected
     */
    public static final int ERR_NO_RECORD_SELECTED = 306;

    /**
     * SQL Error
     */
    public static final int SQL_ERROR = 307;

    /**
     * Retrieved Database Connection is NULL
     */
    public static final int DB_CONNECTION_NULL = 308;

    /**
     * Database commit error
     */
    public static final int DB_COMMIT_ERROR = 309;

    /**
     * Unable to create database connection
     */
    public static final int DB_CONNECTION_CREATE_ERROR = 310;

    /**
     * Database driver error
     */
    public static final int DB_DRIVER_ERROR = 311;

    /**
     * Unable to rollback the Database after an error
     */
    public static final int DB_ROLLBACK_ERROR = 312;

    /**
     * Unable to commit the Database
     */
    public static final int DB_COMMIT_FAILURE = 804;

    /**
     * Unable to start the Database Transaction
     */
    public static final int DB_TRANSACTION_ERROR = 313;

    /**
     * Error due to the database deadlock
     */
    public static final int DB_DEADLOCK_ERROR = 314;

    /**
     * Exception at the Servlet Level while forwarding the exception
     */
    public static final int FORWARD_SERVLET_EXCEPTION = 615;

    /**
     * Network Message added for logHistory of the Outgoing Message
     */
    public static final int ERR_NETWORK_MSG_ACCEPTED = 800;

    /**
     * Invalid length for a string/array.
     */
    public static final int ERR_INVALID_LENGTH = 940;

    /**
     * User does not have any Permissions for this Action
     */
    public static final int SECURITY_VIOLATION = 8000;

    /**
     * InitialContext Could not be initialized
     */
    public static final int INITIAL_CONTEXT_ERROR = 8001;

    /**
     * No Session Timeout specified.
     */
    public static final int NO_SESSION_TIME_OUT = 8002;

    /**
     * User Details not available
     */
    public static final int USER_DETAILS_NOT_AVAILABLE = 11261;

    /**
     * Please select a file path, not a default root directory.
     */
    public static final int PLEASE_SELECT_A_FILE = 11270;

    /**
     * The file cannot be viewed.
     */
    public static final int FILE_CANNOT_BE_VIEWED = 11273;

    /**
     * an exception notifying that the file name is null.
     */
    public static final int FILE_NOT_SELECTED = 11274;

    /**
     * an exception notifying that the file name is invalid
     */
    public static final int INVALID_FILENAME = 11275;

    /**
     * an exception notifying that the root directory is not writable.
     * Perhaps the root directory is incorrect.
     */
    public static final int INVALID_ROOT_DIRECTORY = 11276;

    /**
     * when computation requires data validation, the mandatory fields could
     * not be found in the data provided.
     */
    public static final int FIELD_NULL = 15051;

    /**
     * The maximum line length of a file is exceeded
     */
    public static final int FILE_LINE_TOO_LONG = 30016;

    /**
     * SMTP Authentication Failed
     */
    public static final int ERR_AUTH_FAILED = 14081;


    /**
     * Network and mail-response codes in the 14000 range. Their order in the source does not
     * follow their values, and no constant here uses 14006, so check a new code against the whole
     * group before picking a number.
     */
    public static final int ERR_NO_IPADDR = 14000;
    public static final int ERR_SOCKET = 14001;
    public static final int ERR_INET_ADDR = 14002;
    public static final int ERR_CONNECT = 14003;
    public static final int ERR_FORMAT =     14004;
    public static final int ERR_MSG_TOO_LONG            =   14005;
    public static final int ERR_INCOMPLETE_MSG          =   14007;
    public static final int ERR_CONNECTION_CLOSED       =   14008;
    public static final int ERR_SELECT                  =   14009;
    public static final int ERR_NETWORK_ERROR           =   14010;
    public static final int ERR_FILE_EMPTY              =   14011;
    /**
     * The ERR_RESP_ codes take values from 14071 to 14079 with gaps. They are separate from the
     * 14000 to 14015 run declared above and below them.
     */
    public static final int ERR_RESP_AUTH               =   14075;
    public static final int ERR_RESP_DATA               =   14073;
    public static final int ERR_RESP_MAIL               =   14071;
    public static final int ERR_RESP_NOPASSWORD         =   14079;
    public static final int ERR_RESP_NOUSERNAME         =   14076;
    public static final int ERR_RESP_USERID             =   14078;
    public static final int ERR_SEND                    =   14014;
    public static final int ERR_TIMEOUT                 =   14012;
    public static final int ERR_MALFORMED_URL           =   14013;
    public static final int ERR_TEST_CONNECTION         =   14015;

    /**
     * INVALID_DATE takes 14155, while the data-type codes after it run from 14102 to 14109 in
     * declaration order. No constant in this class takes 14101.
     */
    public static final int    INVALID_DATE      = 14155;
    public static final int    INVALID_CLOB      = 14102;
    public static final int    INVALID_NUMBER    = 14103;
    public static final int    INVALID_INTEGER   = 14104;
    public static final int    INVALID_DECIMAL   = 14105;
    /**
     * CURRENCY_CODE_MISMATCH takes 14106 in the middle of the INVALID_ sequence, so that run is
     * shared between type checks and currency checks.
     */
    public static final int    CURRENCY_CODE_MISMATCH=14106;
    public static final int    INVALID_AMOUNT    = 14107;
    public static final int    INVALID_STRING    = 14108;
    public static final int    INVALID_DATA_TYPE = 14109;

    /**
     * INVALID_SCOPE takes 14200 and the three named scopes follow at 14201, 14202 and 14203. A
     * value is one of the named scopes exactly when it is greater than 14200 and at most 14203.
     */
    public static final int    INVALID_SCOPE = 14200;
    public static final int    TRANSACTION_SCOPE = 14201;
    public static final int    SESSION_SCOPE = 14202;
    public static final int    APPLICATION_SCOPE = 14203;

    public static final int    INVALID_REQUEST_TYPE = 14301;

    /**
     * Property and resource codes start the 15000 range at 15001. The class-loading and
     * object-creation codes below continue it from 15004 to 15008.
     */
    public static final int PROPERTY_NOT_AVAILABLE = 15001;
    public static final int FILE_NOT_FOUND = 15002;
    public static final int PROPERTY_RESOURCE_ERROR = 15003;

    public static final int CLASS_LOAD_ERROR = 15004;
    public static final int DB_CLASS_LOAD_ERROR = 15005;
    public static final int OBJECT_CREATE_ERROR = 15006;
    public static final int CLASS_CAST_ERROR = 15007;
    public static final int OUT_OF_MEMORY_ERROR = 15008;

    /**
     * NULL_POINTER_ERROR, PARSING_ERROR, IO_ERROR and PARAMETER_UNDEFINED hold 15101 to 15104.
     * These are the same values as CUR_ONE_DECIMAL_FORMAT to CUR_FOUR_DECIMAL_FORMAT, so a bare
     * int cannot tell which of the two groups it came from. A switch with both constants as case
     * labels will not compile.
     */
    public static final int NULL_POINTER_ERROR = 15101;
    public static final int PARSING_ERROR = 15102;
    public static final int IO_ERROR = 15103;

    public static final int PARAMETER_UNDEFINED = 15104;

    public static final int THREAD_CREATE_ERROR = 15105;

    /**
     * These continue on from THREAD_CREATE_ERROR at 15105.
     */
    public static final int LICENCE_LIMIT_REACHED = 15106;
    public static final int REPLICATION_ERROR = 15107;

    /**
     * Codes 17001 to 17014 run in declaration order with no gaps.
     */
    public static final int DST_INPUT_ERROR_SUFFICIENCY = 17001;
    public static final int DST_INPUT_ERROR_REFERENCE = 17002;
    public static final int PRIMARY_ENTITY_EXISTS = 17003;
    public static final int MASTER_INSTANCE_NOT_FOUND = 17004;
    public static final int INPUT_INSTANCE_DOES_NOT_EXIST = 17005;
    public static final int INSTANTIATION_ERROR = 17006;
    public static final int COLUMN_MISMATCH = 17007;
    public static final int PROCESSING_CLASS_MANDATORY = 17008;
    public static final int FILE_PARSER_VARIABLE_PATH = 17009;
    public static final int VALIDATION_ERROR = 17010;
    public static final int UNKNOWN_DATA_SOURCE = 17011;
    public static final int OBLIGATIONS_EXIST = 17012;
    public static final int ENTITY_VALUE_NOT_EXIST = 17013;
    public static final int CANNOT_INITIALISE_DATASOURCE = 17014;

    /**
     * Report definition codes run from 19001 to 19005 across this group and the next.
     */
    public static final int NO_COMP_IN_REPORT_DEFN = 19001;
    public static final int DUP_REPORT_DEFN_NAME = 19002;
    public static final int DUP_REPORT_DEFN_CODE = 19003;

    public static final int ALREADY_GENERATED_REPORT = 19004;
    public static final int NO_REPORT_DEFN = 19005;

    /**
     * At 101281 this is the largest code here and the only one with six digits, so any fixed-width
     * display of codes must allow for it.
     */
    public static final int CANNOT_DELETE_KEY_ENTITY = 101281;

    // Currency format types
    public static final int CUR_NO_DECIMAL_FORMAT = 15100;
    /**
     * The decimal formats take 15100 plus the number of decimal places. For example,
     * CUR_THREE_DECIMAL_FORMAT is 15100 + 3 = 15103, and CUR_NO_DECIMAL_FORMAT at 15100 is the
     * zero-place case.
     */
    public static final int CUR_ONE_DECIMAL_FORMAT   = 15101;
    public static final int CUR_TWO_DECIMAL_FORMAT   = 15102;
    public static final int CUR_THREE_DECIMAL_FORMAT = 15103;
    public static final int CUR_FOUR_DECIMAL_FORMAT  = 15104;
    /**
     * The lac and million formats start a separate run at 15201.
     */
    public static final int CUR_LAC_FORMAT  = 15201;
    public static final int CUR_MILLION_FORMAT  = 15202;

    // DAO load/create errors
    public static final int DAO_LOAD_ERROR    = 11277;
    /**
     * These continue the 11270s file codes, which use 11270 and 11273 to 11276 above.
     */
    public static final int DAO_CREATE_ERROR  = 11278;

    // Errors for special deletion rules
    public static final int CHILD_REC_FOUND = 20001;

    /**
     * Service-lookup and EJB codes take 16001 to 16003.
     */
    public static final int SERVICE_LOCATOR_ERROR = 16001;
    public static final int EJB_CREATE_ERROR = 16002;
    public static final int EJB_REMOTE_ERROR = 16003;

    /**
     * Login and permission codes run from 16501 to 16507 in declaration order.
     */
    public static final int NON_UNIQUE_LOGIN = 16501;
    public static final int INVALID_USER = 16502;
    public static final int USER_ACCOUNT_LOCKED = 16503;
    public static final int LOGIN_ERROR_TIMEZONE_NOT_INITIALISED = 16504;
    public static final int USER_SESSION_ALREADY_EXISTS = 16505;
    public static final int ENVIRONMENT_INVALID = 16506;
    public static final int INSUFFICIENT_PERMISSIONS = 16507;

    /**
     * Mail delivery codes run from 70001 to 70005, FTP codes from 70011 to 70014, and the copy
     * code sits at 70021. Each of these transfer groups starts ten above the previous one.
     */
    public static final int NO_MAIL_PROVIDER = 70001;
    public static final int SEND_FAILED = 70002;
    public static final int INTERNAL_ERROR = 70003;
    public static final int INVALID_DEST_EMAIL = 70004;
    public static final int ATTEMPT_DELIVER_REPORT_BEING_MODIFIED = 70005;

    public static final int NO_FTP_PROVIDER = 70011;
    public static final int TRANSFER_FAILED = 70012;
    public static final int FTP_INTERNAL_ERROR = 70013;
    public static final int FTP_INVALID_DIRECTORY = 70014;

    public static final int COPY_OVERWRITE_FAILED = 70021;

    /**
     * ERR_RGB_CONSTANTS and WIDGET_DATA_CONVERSION_ID_NOT_FOUND take four-digit values, 1109 and
     * 1128, outside the other ranges.
     */
    public static final int ERR_RGB_CONSTANTS = 1109;

    /**
     * Unlike the codes around it, FONTCASE is a String constant whose value is its own name.
     */
    public static final String FONTCASE = "FONTCASE";

    public static final int WIDGET_DATA_CONVERSION_ID_NOT_FOUND = 1128;

    /**
     * Release tag export and import take 80000 and 80001.
     */
    public static final int RELEASE_TAG_EXPORT_ERROR = 80000;
    public static final int RELEASE_TAG_IMPORT_ERROR = 80001;

    /**
     * Declared final static rather than static final; the modifier order makes no difference in
     * Java.
     */
    public final static int VALID_FILE_EXTENSIONS_NOT_FOUND = 90000;

    public final static int REPORT_REVISION_RENAME_ERROR = 90001;
    public final static int REPORT_REVISION_ORIGINAL_ERROR = 90002;
    public final static int REPORT_REVISION_UPLOAD_ERROR = 90003;

    /**
     * Unlike the int codes, these two constants hold readable field labels as Strings.
     */
    public static final String DUP_VALUE_INDEX_USER_LOGIN_ID = "Login Id";
    public static final String DUP_VALUE_INDEX_USER_USER_NM = "User Name";


}
