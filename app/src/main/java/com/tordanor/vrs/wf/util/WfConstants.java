/*
 * Defines the workflow module's shared codes as public static final fields. They cover integer
 * codes for task, schedule, obligation, package-document and output states and types, and string
 * codes for sort orders, grid columns, delivery methods, wait types and XML tags. There are also
 * default class names, polling intervals and size limits. There are no methods and no mutable
 * state, so nothing depends on call order. Each value is unique only within its own commented
 * group: many groups reuse the same small numbers or strings, and inside the task due-state group
 * several names share one value.
 */
package com.tordanor.vrs.wf.util;

/* 
 * Workflow Constants
 */

public class WfConstants {

    //Task filter codes
    public static final int FILTER_TASK_TYPE = 1;
    /**
     * Filter codes run 1 to 6 with no gaps. These are compile-time constants, so their values are
     * copied into the classes that use them, and a change here only reaches those classes when
     * they are recompiled.
     */
    public static final int FILTER_DESCRIPTION = 2;
    public static final int FILTER_ROLE = 3;
    public static final int FILTER_USER = 4;
    public static final int FILTER_STATUS = 5;
    public static final int FILTER_IMMEDIATE_TASK = 6;

    //Task status codes
    public static final int TASK_STATUS_PENDING = 1;
    /**
     * No status in this group takes the value 7, and AWAITING_CORRECTION is 8. A status added
     * later must avoid 8 and must not assume the codes are contiguous.
     */
    public static final int TASK_STATUS_COMPLETED = 2;
    public static final int TASK_STATUS_SKIPPED = 3;
    public static final int TASK_STATUS_FAILED_REJECTED = 4;
    public static final int TASK_STATUS_DELETED = 5;
    public static final int TASK_STATUS_IN_PROGRESS = 6;
    public static final int TASK_STATUS_AWAITING_CORRECTION = 8;

    //Task due state and column ids
    public static final int TASK_COMPLETE = 0;
    /**
     * The due states take 0 to 6 and the column ids continue from 7, so no due-state value equals
     * a column id.
     */
    public static final int TASK_OVERDUE_NOT_ABLE = 1;
    public static final int TASK_OVERDUE_ABLE = 2;
    public static final int TASK_DUE_TODAY_NOT_ABLE = 3;
    public static final int TASK_DUE_TODAY_ABLE = 4;
    public static final int TASK_NOT_YET_DUE_ABLE = 5;
    public static final int TASK_NOT_YET_DUE_NOT_ABLE = 6;
    /**
     * Five name-like ids (schedule, role, user, status and reason code) share 7, and five id-like
     * ones share 8, so a 7 or 8 on its own cannot tell which of these names was meant.
     * TASK_USER_DUP_FLAG alone takes 9.
     */
    public static final int TASK_SCHEDULE_NAME = 7;
    public static final int TASK_ROLE_NAME = 7;
    public static final int TASK_USER_NAME = 7;
    public static final int TASK_STATUS_DESC = 7;
    public static final int TASK_SCHEDULE_ID = 8;
    public static final int TASK_ROLE_ID = 8;
    public static final int TASK_USER_ID = 8;
    public static final int TASK_STATUS_CODE = 8;
    public static final int TASK_REASON_CODE = 7;
    public static final int TASK_REASON_ID        = 8;
    public static final int TASK_USER_DUP_FLAG = 9;


    //Task Types
    public static final int TASK_TYPE_CREATE_INTERNAL_DATA = 1;
    /**
     * Task types run 1 to 17 with no gaps. AUTO_TASK_TYPE and MANUAL_TASK_TYPE further down use 0
     * and 1 in a separate sense, so 1 means TASK_TYPE_CREATE_INTERNAL_DATA only where a task type
     * is expected.
     */
    public static final int TASK_TYPE_SIGNOFF_DATA = 2;
    public static final int TASK_TYPE_GET_DATA = 3;
    public static final int TASK_TYPE_GENERATE_REPORT = 4;
    public static final int TASK_TYPE_SIGNOFF_REPORT = 5;
    public static final int TASK_TYPE_EMAIL_REPORT = 6;
    public static final int TASK_TYPE_FTP_REPORT = 7;
    public static final int TASK_TYPE_CREATE_FILTERED_DATA = 8;
    public static final int TASK_TYPE_CUSTOM_DATA = 9;
    public static final int TASK_TYPE_CUSTOM_GENERATE = 10;
    public static final int TASK_TYPE_CUSTOM_DELIVERY = 11;
    public static final int TASK_TYPE_CUSTOM_OTHER = 12;
    public static final int TASK_TYPE_GENERATE_PREVIEW = 13;
    public static final int TASK_TYPE_POST_REPORT = 14;
    public static final int TASK_TYPE_PACKAGE_REPORTS = 15;
    public static final int TASK_TYPE_WAIT_FOR_DATA = 16;
    public static final int TASK_TYPE_COPY_REPORT_FILE = 17;

    

    //Task email types
    public static final int TASK_EMAIL_TYPE_NOTIFICATION = 1;
    /**
     * Email types 1 to 5 are a separate range from the task types, so the same number means
     * different things in each.
     */
    public static final int TASK_EMAIL_TYPE_ESCALATION = 2;
    public static final int TASK_EMAIL_TYPE_REMINDER = 3;
    public static final int TASK_EMAIL_TYPE_REJECTION = 4;
    public static final int TASK_EMAIL_TYPE_PACKAGE = 5;


    //Task email send options
    public static final String EMAIL_OPTION_USER = "USER";
    /**
     * These option values are upper-case and String.equals is case-sensitive, so "user" would not
     * match EMAIL_OPTION_USER.
     */
    public static final String EMAIL_OPTION_NO = "NO";
    public static final String EMAIL_OPTION_ADMIN = "ADMIN";

    //Package delivery task type
    public static final int PACKAGE_DELIVERY               = 1;
    /**
     * Delivery kinds 1 to 3 share numbers with the filter, status and email codes above, so only
     * the field a value is read from says which group it belongs to.
     */
    public static final int PACKAGE_PARTIAL_DELIVERY       = 2;
    public static final int PACKAGE_FINAL_DELIVERY         = 3;

    //Package delivery methods
    public static final String PACKAGE_DELIVERY_METHOD_COPY_FILE = "COPYFILE";
    public static final String PACKAGE_DELIVERY_METHOD_CUSTOM = "CUSTOM";
    public static final String PACKAGE_DELIVERY_METHOD_EMAIL = "EMAIL";
    /**
     * Defined from PACKAGE_DELIVERY_METHOD_EMAIL, so it is "EMAIL" and changes with it. Being a
     * constant expression, it is still copied into callers like the other values.
     */
    public static final String PACKAGE_DEFAULT_DELIVERY_METHOD = PACKAGE_DELIVERY_METHOD_EMAIL;

    //Various
    public static final int TASK_DESCRIPTION_MAX_LENGTH=256;
    /**
     * Plain numbers with no checks in this class: nothing here truncates or rejects longer input.
     */
    public static final int ERROR_LOG_LENGTH            = 120;
    public static final int WF_EVENT_DETAILS_NAME_LENGTH=4000;

    // Task sort orders
    public static final String TASK_SORT_ID = "1";
    /**
     * Sort codes are strings, so they must be compared with equals. Ordered as text, "10" comes
     * before "2", so their string order does not rank the columns.
     */
    public static final String TASK_SORT_ESCALATION = "2";
    public static final String TASK_SORT_TYPE = "3";
    public static final String TASK_SORT_DESC = "4";
    public static final String TASK_SORT_STATUS = "5";
    public static final String TASK_SORT_ROLE = "6";
    public static final String TASK_SORT_USER = "7";
    public static final String TASK_SORT_EXPECTED_START_DATE = "8";
    public static final String TASK_SORT_EXPECTED_END_DATE = "9";
    public static final String TASK_SORT_ACTUAL_START_DATE = "10";

    public static final String TASK_SORT_ASCENDING = "ASC";
    public static final String TASK_SORT_DESCENDING = "DESC";

    /**
     * Report, obligation and task column ids each restart at "1", so the same string names a
     * different column in each grid.
     */
    public static final String REPORT_NAME_COL = "1";
    public static final String REPORT_REVISIONS_COL = "2";
    public static final String REPORT_ENTITIES_COL = "3";
    public static final String REPORT_STATUS_COL = "4";
    public static final String REPORT_STATUS_DATE_COL = "5";
    public static final String REPORT_OWNER_COL = "6";
    public static final String REPORT_NOTES_COL = "7";

    public static final String OBLIGATIONS_NAME_COL = "1";
    public static final String OBLIGATIONS_OBLIGATION_NAME_COL = "2";
    public static final String OBLIGATIONS_ENTITIES_COL = "3";
    public static final String OBLIGATIONS_STATUS_COL = "4";
    public static final String OBLIGATIONS_DATE_COL = "5";
    public static final String OBLIGATIONS_NOTES_COL = "6";
    public static final String OBLIGATIONS_REQUIRED_BY_COL = "7";

    /**
     * Task column ids are numbered differently from the sort codes above: the status column is "6"
     * while TASK_SORT_STATUS is "5", so one set cannot stand in for the other.
     */
    public static final String TASK_ID_COL = "1";
    public static final String TASK_ESCALATION_COL = "2";
    public static final String TASK_TYPE_COL = "3";
    public static final String TASK_DESC_COL = "4";
    public static final String TASK_PROCEED_COL = "5";
    public static final String TASK_STATUS_COL = "6";
    public static final String TASK_ROLE_COL = "7";
    public static final String TASK_USER_COL = "8";
    public static final String TASK_EXPECTED_START_DATE_COL = "9";
    public static final String TASK_EXPECTED_END_DATE_COL = "10";
    public static final String TASK_ACTUAL_START_DATE_COL = "11";
    public static final String TASK_NOTES_COL = "12";
    public static final String TASK_REASON_COL = "13";
    public static final String TASK_IMPACT_COL = "14";
    public static final String TASK_LAST_UPDATE_DATE_COL = "15";
    public static final String TASK_ORDER_COL = "16";

    // Schedule status codes
    public static final int SCHEDULE_STATUS_RUNNING = 2;
    /**
     * Listed out of numeric order. INITIALISED is 1 and RUNNING is 2, and the codes run 1 to 7
     * with GEN_TASKS last.
     */
    public static final int SCHEDULE_STATUS_INITIALISED = 1;
    public static final int SCHEDULE_STATUS_CANCELLED = 3;
    public static final int SCHEDULE_STATUS_SUSPENDED = 4;
    public static final int SCHEDULE_STATUS_FINISHED = 5;
    public static final int SCHEDULE_STATUS_CLOSED = 6;
    public static final int SCHEDULE_STATUS_GEN_TASKS = 7;  

    // Obligation status codes
    public static final int OBLIG_STATUS_COMPLETE = 1;
    /**
     * Obligation statuses run 1 to 7 with COMPLETE as 1. This order is separate from the task
     * status codes, where 2 means completed.
     */
    public static final int OBLIG_STATUS_INPROGRESS = 2;
    public static final int OBLIG_STATUS_WAITING = 3;
    public static final int OBLIG_STATUS_PENDING = 4;
    public static final int OBLIG_STATUS_WARNINGS = 5;
    public static final int OBLIG_STATUS_REJECTED = 6;
    public static final int OBLIG_STATUS_FAILED = 7;

    // Obligation delivery methods
    public static final String OBLIG_DELIVERY_POST = "Post";
    /**
     * Obligation delivery methods are mixed case ("Email") while the package methods above are
     * upper-case ("EMAIL"). Likewise OBLIG_DELIVERY_METHOD_PACKAGE below is "PACKAGE" against
     * OBLIG_DELIVERY_PACKAGE "Package". equals does not treat these as equal.
     */
    public static final String OBLIG_DELIVERY_EMAIL = "Email";
    public static final String OBLIG_DELIVERY_FTP = "FTP";
    public static final String OBLIG_DELIVERY_PACKAGE = "Package";
    public static final String OBLIG_DELIVERY_COPY_FILE = "CopyFile";
    public static final String OBLIG_DELIVERY_CUSTOM = "Custom";

    //Package delivery method code
    public static final String OBLIG_DELIVERY_METHOD_PACKAGE = "PACKAGE";

    // Obligation post descriptions
    public static final String OBLIG_POST_POST_TO = "Post to";
    /**
     * Text values with spaces and mixed case, which match only character for character.
     */
    public static final String OBLIG_POST_HC_FILING = "Hardcopy filing";
    public static final String OBLIG_POST_ELECTRONIC_FILING = "Electronic copy filing";

    // Obligation signoff codes
    public static final String SIGN_OFF_TYPE_NO = "NONE";
    /**
     * Sign-off codes mix plain words and hyphenated forms such as "SEMI-AUTO", and each must match
     * exactly.
     */
    public static final String SIGN_OFF_TYPE_REQUIRED = "REQUIRED";
    public static final String SIGN_OFF_TYPE_CODE_DELIV_PENDING = "DELIVPENDING";
    public static final String SIGN_OFF_TYPE_CODE_GEN_PENDING = "GENPENDING";
    public static final String SIGN_OFF_TYPE_SEMI_AUTO = "SEMI-AUTO";

    /**
     * Name of a request parameter. The VALUE_ constants below are exact strings, four of them
     * dotted keys, and a change to any of them must also be made wherever the same text is
     * produced.
     */
    public static final String REQUEST_PARAMETER_FROM_SCREEN             = "fromScreen";

    public static final String REQUEST_PARAMETER_VALUE_OUTPUT_ENTRY_EMAIL_DEST  = "changeOutputEntryEmailDestination";
    public static final String REQUEST_PARAMETER_VALUE_CUSTOM_REPORT_DESTINATIONS   = "obligation.customreportdestinations.title";
    public static final String REQUEST_PARAMETER_VALUE_COPY_FILE_REPORT_DESTINATIONS  = "obligation.copyfiledestinations.title";
    public static final String REQUEST_PARAMETER_VALUE_CUSTOM_PACKAGE_DESTINATIONS   = "WfSchDef.custompackagedestinations.title";
    public static final String REQUEST_PARAMETER_VALUE_COPY_FILE_PACKAGE_DESTINATIONS  = "WfSchDef.copyfiledestinations.title";

    // Schedule obligation column positions
    public static final int SCHEDULE_OBL_ENTITY_COL = 1;
    /**
     * Schedule obligation columns are ints 1 to 5, unlike the string column ids used for the
     * report and task grids.
     */
    public static final int SCHEDULE_OBL_ENTITY_VALUE_COL = 2;
    public static final int SCHEDULE_OBL_REPORT_DEF_COL = 3;
    public static final int SCHEDULE_OBL_OVERRIDES_COL = 4;
    public static final int SCHEDULE_OBL_OUTPUT_COL = 5;

    // Manual Schedule Identification
    public static final String SCHEDULE_TYPE_MANUAL = "Manual";
    public static final String SCHEDULE_TYPE_REPEATING = "Repeating";

    // Manual Schedule Save Options
    public static final int MANUAL_SAVE_ONLY = 1;
    public static final int MANUAL_SAVE_CREATE_GENERATE = 2;
    public static final int MANUAL_SAVE_CREATE_GENERATE_RUNNING = 3;

    /**
     * Frequency values are display-style text with spaces, such as "Every 3 Months", so they match
     * only with that exact spacing and case.
     */
    public static final String SCHEDULE_RPT_FREQ_DAILY = "Daily";
    public static final String SCHEDULE_RPT_FREQ_WEEKLY = "Weekly";
    public static final String SCHEDULE_RPT_FREQ_MONTHLY = "Monthly";
    public static final String SCHEDULE_RPT_FREQ_3MONTHLY = "Every 3 Months";
    public static final String SCHEDULE_RPT_FREQ_6MONTHLY = "Every 6 Months";
    public static final String SCHEDULE_RPT_FREQ_ANNUALLY = "Annually";

   /**
    * Ends with a space, so text appended to it is separated from "at" without adding one.
    */
   public static final String SCHEDULE_RPT_NOTE_TEXT = "Automatically created at ";

    // Processor
    public static final String WF_PROCESSOR_INTERFACE = "com.tordanor.vrs.wf.util.tasks.ITaskProcessors";

    // Generation Processor
    public static final String WF_GEN_PROCESSOR_DEFAULT = "com.tordanor.vrs.wf.util.gentask.VRSStandardTaskGenerator";
    /**
     * Default class names are fully qualified names in this module's package tree. The three
     * "(default)" labels are equal strings, so a label alone does not show which processor it
     * stands for.
     */
    public static final String WF_GEN_PROCESSOR_DEF_NAME = "(default)";

    // Delivery task Processor
    public static final String WF_DELIVERY_TASK_PROCESSOR_DEFAULT = "com.tordanor.vrs.wf.util.tasks.VRSStandardDeliveryTaskProcessor";
    public static final String WF_DELIVERY_TASK_PROCESSOR_DEF_NAME = "(default)";

    // Package delivery task Processor
    public static final String WF_PACKAGE_DELIVERY_TASK_PROCESSOR_DEFAULT = "com.tordanor.vrs.wf.util.tasks.VRSStandardPackageDeliveryTaskProcessor";
    public static final String WF_PACKAGE_DELIVERY_TASK_PROCESSOR_DEF_NAME = "(default)";

    /**
     * Like the other defaults, this is a plain string, so renaming or moving the named class is
     * not flagged at build time.
     */
    public static final String WF_GEN_PROCESSOR_SCHEDULE_DEFAULT = "com.tordanor.vrs.wf.util.genschedule.VrsStandardScheduleGenerator";

    public static final int OUTPUT_STATUS_OK = 0;
    /**
     * OK is 0, unlike most code groups here, which start at 1.
     */
    public static final int OUTPUT_STATUS_INFO = 1;
    public static final int OUTPUT_STATUS_WARN = 2;
    public static final int OUTPUT_STATUS_ERROR = 3;

    public static final int MANUAL_TASK_TYPE = 0;
    public static final int AUTO_TASK_TYPE = 1;

    // Workflow engine shutdown modes
    public static final int WFE_SOFT_SHUTDOWN = 1;
    public static final int WFE_HARD_SHUTDOWN = 2;

    /**
     * Millisecond defaults: 5000 is 5 seconds, 30000 is 30 seconds and 300000 is 5 minutes.
     */
    public static final int WFE_STATUS_INTERVAL_DEFAULT_MILLISECS = 5000;
    public static final int WFE_POLLING_INTERVAL_DEFAULT_MILLISECS = 30000;
    public static final int WFE_RESET_WINDOW_DEFAULT_MILLISECS = 300000;
   
    // Filter defaults
    public static final String  PROCESS_CONTROL_FILTER_DEFAULTS = "2,4,5~A~T~A~A~~~G~~";

    // Process Control Profiles
    public static final String PROCESS_CONTROL_PROFILE_MANAGER  = "manager";
    /**
     * Profile names are lower-case, unlike most other string codes here.
     */
    public static final String PROCESS_CONTROL_PROFILE_END_USER = "enduser";
    public static final String PROCESS_CONTROL_PROFILE_ANALYST = "analyst";

    /**
     * Single-letter task filter flags, each one upper-case character that matches only itself.
     */
    public static final String PROCESS_CONTROL_TASK_FILTER_IMMEDIATE = "I";
    public static final String PROCESS_CONTROL_TASK_FILTER_MANUAL = "M";
    public static final String PROCESS_CONTROL_TASK_FILTER_EXCEPTION = "E";
    public static final String PROCESS_CONTROL_TASK_FILTER_HIDE_TASK_GROUP_DUPS = "G";

    //Package document statuses
    public static final int  PACKAGE_DOC_STATUS_NOT_READY         = 1;
    public static final int  PACKAGE_DOC_STATUS_READY             = 2;
    public static final int  PACKAGE_DOC_STATUS_DELIVERED         = 3;
    public static final int  PACKAGE_DOC_STATUS_PENDING_CORRECTION = 4;
    public static final int  PACKAGE_DOC_STATUS_CORRECTED         = 5;
    public static final int  PACKAGE_DOC_STATUS_REDELIVERED       = 6;

    //Types for Waiting for resource task
    public static final String WAIT_FOR_TYPE_DATA             = "DATA";
    /**
     * Wait types are upper-case with underscores. MANAGED_FILE and MANAGED_FILE_MOVE are distinct
     * values, so a prefix test on "MANAGED_FILE" would match both.
     */
    public static final String WAIT_FOR_TYPE_NO_WARNINGS      = "NO_WARNINGS";
    public static final String WAIT_FOR_TYPE_DATA_FILE        = "DATA_FILE";
    public static final String WAIT_FOR_TYPE_MANAGED_FILE     = "MANAGED_FILE";
    public static final String WAIT_FOR_TYPE_MANAGED_FILE_MOVE = "MANAGED_FILE_MOVE";
    public static final String WAIT_FOR_TYPE_DATE             = "DATE";
    public static final String WAIT_FOR_TYPE_USER_ACTION      = "USER_ACTION";

    //Parameters recognised in wait for resource parameters
    public static final String WAIT_FOR_RESOURCE         = "waitForResource";
    /**
     * The parameter name for the interval is "waitForInterval", while the XML tag below is
     * "waitForIntervalSecs", so the two are not interchangeable.
     */
    public static final String WAIT_FOR_TYPE             = "waitForType";
    public static final String WAIT_FOR_INTERVAL_SECS    = "waitForInterval";
    public static final String WAIT_FOR_SEPERATOR        = ":";

    //Wait for xml tags
    public static final String WF_XML_WAIT_FOR_DST_NAME             = "dstname";
    public static final String WF_XML_WAIT_FOR_INTERVAL_SEC         = "waitForIntervalSecs";
    public static final String WF_XML_WAIT_FOR_INSTANCE_ID          = "waitDataInstanceId";
    public static final String WF_XML_WAIT_FOR_FILE_PATH            = "waitFilePath";
    public static final String WF_XML_WAIT_FOR_FILE_MOVE_FOLDER_PATH = "waitFileMoveFolder";
    public static final String WF_XML_WAIT_FOR_DATE                 = "waitForDate";


    // ********************      WF EXPIRY TIME CONSTANTS ***********************//
    // Units of time for wf expiry expressions.
    public static final String WF_DAYS = "3";
    /**
     * Units are ordered by size, from IMMEDIATE "0" to DAYS "3". They are strings, so any numeric
     * comparison needs parsing first.
     */
    public static final String WF_HOURS = "2";
    public static final String WF_MINUTES = "1";
    public static final String WF_IMMEDIATE = "0";

    // The value that the task due by calculation should be based on
    public static final String WF_EXPECTED_TASK_START = "0";
    /**
     * These bases share the strings "0" and "1" with the time units above, so a value must be read
     * in its own field.
     */
    public static final String WF_EXPECTED_TASK_END = "1";
    public static final String WF_IMMEDIATE_TASK_START = "2";
    public static final String WF_IMMEDIATE_TASK_END = "3";


    /**
     * Names used in package delivery task XML, where matching is case-sensitive.
     */
    public static final String PACKAGE_TASK_XML_DELIVERY = "pkgDelivery";
    public static final String PACKAGE_TASK_XML_DELIVERY_METHOD = "method";
    public static final String PACKAGE_TASK_XML_DELIVERY_PROPERTIES = "properties";

   
}
