/*
 * Defines the string constants the rest of the program uses as lookup keys for user session
 * values, site and environment settings, password and login id rules, database property lists,
 * upload locations, workflow options, chart and grid elements, and tenancy. The class has no
 * methods and no changing state. Every member is a public static final String set from a literal,
 * so each is a compile-time constant that Java copies into every class that reads it, and a
 * changed value takes effect only once those classes are recompiled. Lookups compare text exactly,
 * so case, spaces and underscores in a value matter.
 */
package com.tordanor.vrs.util;

/**
 * Contains constant names for keys for Vermilion user, environment and system keys
 */
public class VermilionProperties {
	/**
	 * Vermilion session  keys 
	 * constants starting USER are user specific
	 */
	/** User's default language */
	final static public String USER_LANGUAGE = "VERMILION_USER_LANGUAGE";
	/** VERMILION_USER_ID is userID */
	final static public String USER_ID = "VERMILION_USER_ID";
	/** VERMILION_USER_PERMISSIONS is Map with permissions */
	final static public String USER_PERMISSIONS = "VERMILION_USER_PERMISSIONS";
	/** VERMILION_USER_ROLES is Map with roles */
	final static public String USER_ROLES = "VERMILION_USER_ROLES";
	/** VERMILION_USER_USERNAME is user name */
	final static public String USER_NAME = "VERMILION_USER_USERNAME";
	/** VERMILION_USER_PREFS is user's preferences */
	final static public String USER_PREFS = "VERMILION_USER_PREFS";
	/** VERMILION_USER_CLIENTHOST is host name connected from */
	final static public String USER_CLIENT_HOST = "VERMILION_USER_CLIENTHOST";
	/** VERMILION_USER_CLIENTIPADDRESS is IP address connected from */
	final static public String USER_CLIENT_IP_ADDRESS = "VERMILION_USER_CLIENTIPADDRESS";
	/** VERMILION_ALL_TIME_ZONES is all loaded time zones */
	final static public String ALL_TIME_ZONES = "VERMILION_ALL_TIME_ZONES";
	/** VERMILION_USER_TIMEZONE is time zone code for user */
	final static public String USER_TIMEZONE = "VERMILION_USER_TIMEZONE";
	/** VERMILION_USER_TIMEZONE_DESC is time zone description for user */
	final static public String USER_TIMEZONE_DESC = "VERMILION_USER_TIMEZONE_DESC";
	/** VERMILION_USER_LOGINID is user's login id */
	final static public String USER_LOGINID = "VERMILION_USER_LOGINID";
	/** VERMILION_USER_CHANGEPASSWORD is user's change next password flag */
	final static public String USER_CHANGEPWD = "VERMILION_USER_CHANGEPASSWORD";
	/** VERMILION_USER_STARTUP_SCREEN is user's startup screen */
	final static public String USER_STARTUP_SCREEN = "VERMILION_USER_STARTUP_SCREEN";
	/** Site Properties */
	/** VERMILION_SSO_LOGIN single signon login */
	final static public String SSO_LOGIN = "VERMILION_SSO_LOGIN";
	/**
	 * Shares the VERMILION_SSO_ prefix with SSO_LOGIN above, but the two values differ after that
	 * prefix, so they name separate entries wherever they are stored.
	 */
	final static public String SSO_AUTH_USER_ID = "VERMILION_SSO_AUTH_USER_ID";
	/** LICENSE_KEY is the license key */
	final static public String LICENSE_KEY = "LICENSE_KEY"; 
	/** CLIENT_ID is the client id assigned to the site */
	final static public String CLIENT_ID = "CLIENT_ID";
	/** DEFAULT_LANGUAGE is the default language */
	final static public String DEFAULT_LANGUAGE = "DEFAULT_LANGUAGE";
	/**  Constants names for tabs and global parameters */
	/** AX_STYLE_TREE_ID is id of the style tree */
	final static public String AX_STYLE_TREE_ID = "STYLE_TREE_ID";
	/** AX_REPORT_DEFINITION_ID is id of the root definition node */
	final static public String AX_REPORT_DEFINITION_ID = "REPORT_DEFINITION_ID";
	/** AX_TABLE_COMPONENT_STYLE_ID is id of the component style to use as default for new components */
	final static public String AX_TABLE_COMPONENT_STYLE_ID = "TABLE_COMPONENT_STYLE_ID";
	/** AX_TABLE_COMPONENT_ID is id of the table component  */
	final static public String AX_TABLE_COMPONENT_ID = "TABLE_COMPONENT_ID";
	/** AX_TABLE_COMPONENT_INSTANCE_ID is id of the table component instance tree */
	final static public String AX_TABLE_COMPONENT_INSTANCE_ID = "TABLE_COMPONENT_INSTANCE_ID";
	/** AX_EXPLORER_TREE_ID is id of the explorer tree */
	final static public String AX_EXPLORER_TREE_ID = "EXPLORER_TREE_ID";
	/** AX_TASK_IMPACT_TREE_ID is id of the task impact tree */
	final static public String AX_TASK_IMPACT_TREE_ID = "TASK_IMPACT_TREE_ID";
	/** REPORT_EXPLORER_TREE_USE_ACTIVEX indicates to use activeX for report explorer tree */
	final static public String REPORT_EXPLORER_TREE_USE_ACTIVEX = "REPORT_EXPLORER_TREE_USE_ACTIVEX";
	/** if Release tag required when creating new report */
	final static public String RELEASE_TAG_REQUIRED = "RELEASE_TAG_REQUIRED";
	/**  Constants names for password and login id rules environment settings */
	final static public String PASSWORD_MINLENGTH = "PASSWORD_MINLENGTH";
	/**
	 * Only the key names for the password length limits live here, not the limits themselves or
	 * any defaults; the code that reads these keys handles a missing entry or a value out of
	 * range.
	 */
	final static public String PASSWORD_MAXLENGTH = "PASSWORD_MAXLENGTH";
	/**
	 * PASSWORD_REUSE_COUNT and PASSWORD_REUSE_ON are two separate keys, so a count can be stored
	 * while the reuse switch is off, and each value has to be read on its own.
	 */
	final static public String PASSWORD_REUSE_COUNT = "PASSWORD_REUSE_COUNT";
	/**
	 * The value matches the constant name exactly, as with most keys here, so searching for the
	 * text finds both this declaration and any place the literal is written out directly.
	 */
	final static public String PASSWORD_REUSE_ON = "PASSWORD_REUSE_ON";
	/** PASSWORD_SET_MAX_ATTEMPTS boolean value at environment level as to whether user entered max number of attempts at a password is applied */
	final static public String PASSWORD_SET_MAX_ATTEMPTS = "PASSWORD_SET_MAX_ATTEMPTS";
	/** PASSWORD_MIN_LETTERS minimum number of letters as part of password criteria */	
	final static public String PASSWORD_MIN_LETTERS = "PASSWORD_MIN_LETTERS";
	/** PASSWORD_MIN_UPPERCASE_LETTERS minimum number of upper case letters as part of password criteria */	
	final static public String PASSWORD_MIN_UPPERCASE_LETTERS = "PASSWORD_MIN_UPPERCASE_LETTERS";
	/** PASSWORD_MIN_LOWERCASE_LETTERS minimum number of lower case letters as part of password criteria */	
	final static public String PASSWORD_MIN_LOWERCASE_LETTERS = "PASSWORD_MIN_LOWERCASE_LETTERS";
	/** PASSWORD_MIN_NUMBER_CHARS minimum number of numeric letters as part of password criteria */	
	final static public String PASSWORD_MIN_NUMBER_CHARS = "PASSWORD_MIN_NUMBER_CHARS";
	/** PASSWORD_MIN_NON_ALPHANUMERIC boolean value at environment level as to whether a minimum number of non-alphanumeric characters are included in password criteria */
	final static public String PASSWORD_MIN_NON_ALPHANUMERIC = "PASSWORD_MIN_NON_ALPHANUMERIC";
	/** PASSWORD_MIN_COMBINATIONS minimum type combinations are included in password criteria */
	final static public String PASSWORD_MIN_COMBINATIONS = "PASSWORD_MIN_COMBINATIONS";
	/** PASSWORD_INVALID_PATTERN differs or fails pattern */
	final static public String PASSWORD_INVALID_PATTERN = "PASSWORD_INVALID_PATTERN";
	/** PASSWORD_MESSAGE_DETAIL whether to display password criteria to user */
	final static public String PASSWORD_MESSAGE_DETAIL = "PASSWORD_MESSAGE_DETAIL";
	/**
	 * The login id length keys follow the same pattern as the password length keys, with a
	 * MINLENGTH and MAXLENGTH pair whose values equal their constant names.
	 */
	final static public String LOGINID_MINLENGTH = "LOGINID_MINLENGTH";
	/**
	 * As with the password limits, no maximum or minimum number is held here; a minimum larger
	 * than the maximum is not prevented by anything in this class.
	 */
	final static public String LOGINID_MAXLENGTH = "LOGINID_MAXLENGTH";
	/** LOGINID_ALPHANUMERIC boolean value at environment level whether Login Ids can be alphanumeric; if false, then numeric */
	final static public String LOGINID_ALPHANUMERIC = "LOGINID_ALPHANUMERIC"; 
	/** PASSWORD_EXPIRY_PERIOD number of password change days */
	final static public String PASSWORD_EXPIRY_PERIOD = "PASSWORD_EXPIRY_PERIOD";
	/** ENVIRONMENT is environment of the deployment */
	final static public String ENVIRONMENT = "ENVIRONMENT";
	/** AUDIT_EVENT_GP permit users to enter an audit comment for specified event group */
	final static public String AUDIT_EVENT_GP = "AUDIT_EVENT_GP";
	/** AUDIT_EVENT_TYPE permit users to enter an audit comment for specified event type */
	final static public String AUDIT_EVENT_TYPE = "AUDIT_EVENT_TYPE";
	/** WRS_VB_SCRIPTS is global parameter for VB scripts */
	final static public String WRS_VB_SCRIPTS = "WRS_VB_SCRIPTS";
	/** SERVER_TIMEZONE as optional system property */
	final static public String SERVER_TIMEZONE = "SERVER_TIMEZONE";
	/** SERVER_TIMEZONE_DESC description to use for Other server specified */
	final static public String SERVER_TIMEZONE_DESC = "SERVER_TIMEZONE_DESC";
	/** SERVER_TIMEZONE_CODE associated Vermilion parameter code used for SERVER_TIMEZONE */
	final static public String SERVER_TIMEZONE_CODE = "SERVER_TIMEZONE_CODE";
	/**
	 *  Database object property names
	*/
	/** name of time zone from database for table Parameterization */
	final static public String TIMEZONE = "TIMEZONE";
	/**
	 * Database property names
	 */
	final static public String DB_LANGUAGE = "LANGUAGE"; 
	/**
	 * DB_ constants drop the DB_ prefix in their values, so DB_RELEASE_TAG looks up "RELEASE_TAG",
	 * which is a different key from RELEASE_TAG_REQUIRED even though the text overlaps.
	 */
	final static public String DB_RELEASE_TAG = "RELEASE_TAG";
	/**
	 * Holds the same text as TIMEZONE above, and String keys compare by value in maps and equals,
	 * so the two constants are interchangeable; editing one without the other would split them
	 * into two keys.
	 */
	final static public String DB_TIMEZONE = "TIMEZONE";
	final static public String DB_DEF_DATEFORMAT = "DEF_DATEFORMAT";
	final static public String DB_DF_DATETIME_FMAT = "DF_DATETIME_FMAT";
	/**
	 * The constant name says OVERRIDE_DRIVER but the value is only "DRIVER"; anything that stores
	 * or builds this key must use the value, not the constant name.
	 */
	final static public String DB_OVERRIDE_DRIVER = "DRIVER";
	/**
	 * Values in this block are not uniform about underscores: "DATABASELIST", "DATASELECTION",
	 * "FILEFORMATPARSER" and "USERSTATUS" run words together while neighbours such as
	 * "SCREEN_TYPE" keep them, so copy the exact text instead of deriving it from the constant
	 * name.
	 */
	final static public String DB_DATABASE_LIST = "DATABASELIST";
	final static public String DB_DATATYPE = "DATATYPE";
	final static public String DB_DATAFORMAT = "DATAFORMAT";
	final static public String DB_DATA_SELECTION = "DATASELECTION";
	final static public String DB_SCREEN_TYPE = "SCREEN_TYPE";
	final static public String DB_AUDIT_COMMENTS = "AUDIT_COMMENTS";
	final static public String DB_FILE_FORMAT_PARSER = "FILEFORMATPARSER";
	final static public String DB_USER_STATUS = "USERSTATUS";
	final static public String DB_PRIORITY = "PRIORITY";
	final static public String DB_OUTPUTFORMAT = "OUTPUT_FORMAT";
	/**
	 * "SIGNOFF_STATUS" here and "SIGN_OFF_STATUS" on DB_SIGN_OFF_STATUS below differ by one
	 * underscore, so they are two distinct keys, and choosing the wrong constant reads a different
	 * property without any error.
	 */
	final static public String DB_SIGNOFF_STATUS = "SIGNOFF_STATUS";
	/**
	 * Uses the "SIGN_OFF" spelling with the underscore, matching DB_SIGN_OFF_STATUS rather than
	 * DB_SIGNOFF_STATUS.
	 */
	final static public String DB_SIGNOFF_TYPE = "SIGN_OFF_TYPE";
	final static public String DB_DELIVERY = "DELIVERY";
	final static public String DB_DELIVERY_PACKAGE = "DELIVERY_PACKAGE";;
	final static public String DB_SEQUENCE_SYMBOL = "SEQUENCE_SYMBOL";
	final static public String DB_FOOTNOTE_POS = "FOOTNOTE_POS";
	final static public String DB_PAPER_SIZE = "PAPER_SIZE";
	final static public String DB_JUSTIFICATION = "JUSTIFICATION";
	/**
	 * "RG_PRIORITY" and the "PRIORITY" value of DB_PRIORITY are separate keys; a lookup by one
	 * never returns the entry for the other.
	 */
	final static public String DB_RG_PRIORITY = "RG_PRIORITY";
	/**
	 * The underscore form of the sign-off status key; its counterpart without the underscore is
	 * DB_SIGNOFF_STATUS.
	 */
	final static public String DB_SIGN_OFF_STATUS = "SIGN_OFF_STATUS";
	final static public String DB_TEXT_DIRECTION = "TEXT_DIRECTION";
	final static public String DB_CELL_ALIGN = "CELL_ALIGN";
	final static public String DB_POS_CONTINUE_TXT = "POS_CONTINUE_TXT";
	final static public String DB_LIMIT_DATA = "LIMIT_DATA";
	final static public String DB_LINESPACING_TYP = "LINESPACING_TYP";
	final static public String DB_IMPORT_FILE_TYPE = "IMPORT_FILE_TYPE";
	/**
	 * Declared "public final static" where most neighbours use "final static public"; the order of
	 * modifiers makes no difference in Java. The value "TIME" is short and generic, so any new key
	 * given that text would collide with it.
	 */
	public final static String DB_EMAIL_TIME = "TIME";
	final static public String DB_USESLIDEMASTER = "USESLIDEMASTER";
	final static public String DB_MASTERSLIDE = "MASTERSLIDE";
	final static public String DB_RULE_TYPE = "RULE_TYPE";
	/**
	 * Sits in the DB_ block without the DB_ prefix, and its value is the full name
	 * "RULE_HIDESECTION" instead of a shortened form.
	 */
	final static public String RULE_HIDESECTION = "RULE_HIDESECTION";
	final static public String DB_ENTITY_TYPE = "ENTITY_TYPE";
	/**
	 * The value "FACING_PAGES" leaves out the _OPTION suffix that appears in the constant name.
	 */
	final static public String DB_FACING_PAGES_OPTION = "FACING_PAGES";
	final static public String DB_OB_RULE_OVERRIDE = "OB_RULE_OVERRIDE";
		
	/** Alternate drivers */
	final static public String ORA_DEFAULT_DRIVER = "oracle.jdbc.driver.OracleDriver";  
	/**
	 * The driver constants hold fully qualified JDBC driver class names, not key names; if a
	 * driver is loaded by name, the text must match a class on the classpath exactly, package and
	 * case included. The "DRIVER" key in DB_OVERRIDE_DRIVER is a separate setting.
	 */
	final static public String SQLSERVER_DEFAULT_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	/**
	 * Class names are case-sensitive and package-qualified, so any edit to the package path makes
	 * this name point at a different class or at none.
	 */
	final static public String SYBASE_DEFAULT_DRIVER = "com.sybase.jdbc2.jdbc.SybDriver";

	// Parms for picture upload
	final static public String LOCAL_FILE_CONFIG = "VERMILION_LOCAL_FILE_CONFIG";
	/** PICTURE_UPLOAD_PATH is base path to the uploaded files */
	final static public String PATH_PICTURES = "PICTURE_UPLOAD_PATH";
	/** BULLET_UPLOAD_PATH is base path to the uploaded files */
	final static public String PATH_BULLETS = "BULLET_UPLOAD_PATH";
	/** MARKER_UPLOAD_PATH is base path to the uploaded files */
	final static public String PATH_MARKERS = "MARKER_UPLOAD_PATH";
	/** RAW_COMPONENT_UPLOAD_PATH is base path to the uploaded files */
	final static public String PATH_RAW_COMPONENTS = "RAW_COMPONENT_UPLOAD_PATH";
	/** TEMPLATE_UPLOAD_PATH is base path to the uploaded files */
	final static public String PATH_TEMPLATES = "TEMPLATE_UPLOAD_PATH";
	/** PICTURE_UPLOAD_STAGING is staging path for uploaded files */
	final static public String STAGING_PICTURES = "PICTURE_UPLOAD_STAGING";
	/** BULLET_UPLOAD_STAGING is staging path for uploaded files */
	final static public String STAGING_BULLETS = "BULLET_UPLOAD_STAGING";
	/** MARKER_UPLOAD_STAGING is staging path for uploaded files */
	final static public String STAGING_MARKERS = "MARKER_UPLOAD_STAGING";
	/** RAW_COMPONENT_UPLOAD_STAGING is staging path for uploaded files */
	final static public String STAGING_RAW_COMPONENTS = "RAW_COMPONENT_UPLOAD_STAGING";
	/** TEMPLATE_UPLOAD_STAGING is staging path for uploaded files */
	final static public String STAGING_TEMPLATES = "TEMPLATE_UPLOAD_STAGING";
	/** PICTURE_UPLOAD_COMMAND is command to execute on the uploaded files */
	final static public String COMMAND_PICTURES = "PICTURE_UPLOAD_COMMAND";
	/** BULLET_UPLOAD_COMMAND is command to execute on the uploaded files */
	final static public String COMMAND_BULLETS = "BULLET_UPLOAD_COMMAND";
	/** MARKER_UPLOAD_COMMAND is command to execute on the uploaded files */
	final static public String COMMAND_MARKERS = "MARKER_UPLOAD_COMMAND";
	/** RAW_COMPONENT_UPLOAD_COMMAND is command to execute on the uploaded files */
	final static public String COMMAND_RAW_COMPONENTS = "RAW_COMPONENT_UPLOAD_COMMAND";
	/** TEMPLATE_UPLOAD_COMMAND is command to execute on the uploaded files */
	final static public String COMMAND_TEMPLATES = "TEMPLATE_UPLOAD_COMMAND";
	/** FILE_UPLOAD_PATH is base path to the uploaded files */
	final static public String FILE_UPLOAD_PATH = "FILE_UPLOAD_PATH";
	/** FILE_UPLOAD_DESC is description for the upload */
	final static public String FILE_UPLOAD_DESC = "FILE_UPLOAD_DESC";
	/** FILE_UPLOAD_VIEW_PERMISSIONS is view permissions for the upload */
	final static public String FILE_UPLOAD_VIEW_PERMISSIONS = "FILE_UPLOAD_VIEW_PERMISSIONS";
	/** FILE_UPLOAD_UPDATE_PERMISSIONS is update permissions for the upload */
	final static public String FILE_UPLOAD_UPDATE_PERMISSIONS = "FILE_UPLOAD_UPDATE_PERMISSIONS";
	/** FILE_UPLOAD_DESC_DEFAULT is description preface if none assigned */
	final static public String FILE_UPLOAD_DESC_DEFAULT = "Customer defined upload ";
	/** FILE_UPLOAD_EXTENSIONS is extensions for the upload */
	final static public String FILE_UPLOAD_EXTENSIONS = "FILE_UPLOAD_EXTENSIONS";
	/** FILE_UPLOAD_STAGING is staging path for uploaded files */
	final static public String FILE_UPLOAD_STAGING = "FILE_UPLOAD_STAGING";
	/** FILE_UPLOAD_COMMAND is command to execute on the uploaded files */
	final static public String FILE_UPLOAD_COMMAND = "FILE_UPLOAD_COMMAND";
	/** DOCUMENT_UPLOAD_PATH is base path to the uploaded docs */
	final static public String PATH_DOCUMENTS = "DOCUMENT_UPLOAD_PATH";
	/** PICTURE_VIEW_PERMISSIONS is view permissions for pictures */
	final static public String PICTURE_VIEW_PERMISSIONS = "PICTURE_VIEW_PERMISSIONS";
	/** BULLET_VIEW_PERMISSIONS is view permissions for bullets */
	final static public String BULLET_VIEW_PERMISSIONS = "BULLET_VIEW_PERMISSIONS";
	/** MARKER_VIEW_PERMISSIONS is view permissions for markers */
	final static public String MARKER_VIEW_PERMISSIONS = "MARKER_VIEW_PERMISSIONS";
	/** RAW_VIEW_PERMISSIONS is view permissions for raw component */
	final static public String RAW_VIEW_PERMISSIONS = "RAW_VIEW_PERMISSIONS";
	/** TEMPLATE_VIEW_PERMISSIONS is view permissions for templates */
	final static public String TEMPLATE_VIEW_PERMISSIONS = "TEMPLATE_VIEW_PERMISSIONS";
	/** PICTURE_UPDATE_PERMISSIONS is update permissions for pictures */
	final static public String PICTURE_UPDATE_PERMISSIONS = "PICTURE_UPDATE_PERMISSIONS";
	/** BULLET_UPDATE_PERMISSIONS is update permissions for bullets */
	final static public String BULLET_UPDATE_PERMISSIONS = "BULLET_UPDATE_PERMISSIONS";
	/** MARKER_UPDATE_PERMISSIONS is update permissions for markers */
	final static public String MARKER_UPDATE_PERMISSIONS = "MARKER_UPDATE_PERMISSIONS";
	/** RAW_UPDATE_PERMISSIONS is update permissions for raw component */
	final static public String RAW_UPDATE_PERMISSIONS = "RAW_UPDATE_PERMISSIONS";
	/** TEMPLATE_UPDATE_PERMISSIONS is update permissions for templates */
	final static public String TEMPLATE_UPDATE_PERMISSIONS = "TEMPLATE_UPDATE_PERMISSIONS";
	
	/**
	 * Unlike the other keys, this value is mixed case with spaces; stored entries and lookups must
	 * use exactly "Folder Path Visible", since an upper-cased or underscored form is a different
	 * key.
	 */
	final static public String FOLDER_PATH_VISIBLE = "Folder Path Visible";

	/** IGNORE_BLANKS_ON_PASTE specifies whether to ignore blank cells when multi-selection pasting spreadsheet data */
	final static public String IGNORE_BLANKS_ON_PASTE = "IGNORE_BLANKS_ON_PASTE";
	
	/** DB_WF_TASK_DATE_FORMAT is date format for Workflow */
	final static public String DB_WF_TASK_DATE_FORMAT = "WF_TASK_DATE_FMT";
	/** DB_WF_TASK_DATE_TIME_FORMAT is time format for Workflow */
	public final static String DB_WF_TASK_DATE_TIME_FORMAT = "WF_TASK_TIME_FMT";
	/**
	 * Workflow keys keep the WF_ prefix in their values, so DB_WF_TASK_TYPE looks up
	 * "WF_TASK_TYPE" even though other DB_ constants drop their own prefix.
	 */
	public final static String DB_WF_TASK_TYPE = "WF_TASK_TYPE";
	final static public String DB_WF_WAIT_FOR_TYPE = "WF_WAIT_FOR_TYPE";
	public final static String DB_WF_TASK_STATUS = "WF_TASK_STATUS";
	/**
	 * The value is shortened to "WF_SCH_STATUS" and does not spell out the SCHEDULE of the
	 * constant name.
	 */
	public final static String DB_WF_SCHEDULE_STATUS = "WF_SCH_STATUS";
	public final static String DB_WF_TASK_GROUP = "WF_TASK_GROUP";
	/**
	 * WF_EMAIL_NOTIFICATION and the three WF_OPTIONAL_*_EMAIL keys below are separate keys, each
	 * read independently of the others.
	 */
	public final static String WF_EMAIL_NOTIFICATION = "WF_EMAIL_NOTIFICATION";
	final static public String WF_OBLIG_STATUS = "WF_OBLIG_STATUS";
	final static public String WF_TASKS_INCLUDE = "WF_TASKS_INCLUDE";
	public final static String WF_TASK_URGENCY = "WF_TASK_URGENCY";
	/**
	 * No default is held here for this key or for WF_MIS_CLEANUP_EXPIRY_YEARS; the code reading
	 * them decides what happens when a value is absent or not a number.
	 */
	public final static String WF_ESCALATION_MINS = "WF_ESCALATION_MINS";
	/**
	 * WF_ROOT_EMAIL_TEMPLATE, MANUAL_ROOT_EMAIL_TEMPLATE and WF_ROOT_EMAIL_PACKAGE are three
	 * distinct keys despite their shared wording.
	 */
	public final static String WF_ROOT_EMAIL_TEMPLATE = "WF_ROOT_EMAIL_TEMPLATE";
	public final static String WF_EMAIL_DIR = "WF_EMAIL_DIR";
	public final static String WF_REASON_CODES = "WF_REASON_CODES";
	public final static String WF_PKGDOC_STATUS = "WF_PKGDOC_STATUS";
	public final static String WF_OPTIONAL_NOTIFY_EMAIL = "WF_OPTIONAL_NOTIFY_EMAIL";
	public final static String WF_OPTIONAL_REJECT_EMAIL = "WF_OPTIONAL_REJECT_EMAIL";
	public final static String WF_OPTIONAL_REMIND_EMAIL = "WF_OPTIONAL_REMIND_EMAIL";
	public final static String WF_ALLOW_TIME = "WF_ALLOW_TIME";
	public final static String WF_ESCALATION_NOTIFICATIONS_DEFAULT = "WF_ESCALATION_NOTIFICATIONS_DEFAULT";
	/**
	 * The WF_MIS_ keys share a prefix in both name and value, so searching the text for "WF_MIS_"
	 * finds every key of this group.
	 */
	public final static String WF_MIS_REPORTING = "WF_MIS_REPORTING";
	public final static String WF_MIS_ITEMISE_DATA = "WF_MIS_ITEMISE_DATA";
	final static public String WF_MIS_ITEMISE_OBLIGATIONS = "WF_MIS_ITEMISE_OBLIGATIONS";
	final static public String WF_MIS_CLEANUP_EXPIRY_YEARS = "WF_MIS_CLEANUP_EXPIRY_YEARS";
	/**
	 * Listed with the workflow keys but has no WF_ prefix, so a search or filter on "WF_" does not
	 * find it.
	 */
	final static public String MANUAL_ROOT_EMAIL_TEMPLATE = "MANUAL_ROOT_EMAIL_TEMPLATE";
	final static public String WF_PACKAGE_AUTO_DELIVERY = "WF_PACKAGE_AUTO_DELIVERY";
	final static public String WF_ROOT_EMAIL_PACKAGE = "WF_ROOT_EMAIL_PACKAGE";	
	
	/**
	 * These chart and font keys carry no DB_ prefix, and their values equal their constant names.
	 */
	final static public String FONTCASE = "FONTCASE";
	/**
	 * The value "FONTCASE_NOSMCAP" is shorter than the constant name and begins with "FONTCASE",
	 * so a prefix match on "FONTCASE" catches both this key and FONTCASE.
	 */
	final static public String FONTCASE_NOSMALLCAPS = "FONTCASE_NOSMCAP";
	final static public String MEASUREMENT_UNIT = "MEASUREMENT_UNIT";
	final static public String TICKMARK = "TICKMARK";
	final static public String TIMEUNIT = "TIMEUNIT";
	final static public String XAXIS = "XAXIS";
	final static public String FONTNAME = "FONTNAME";
	final static public String VALLABELPOS = "VALLABELPOS";
	final static public String AXISCROSSAT = "AXISCROSSAT";
	final static public String AXTTLALIGN = "AXTTLALIGN";
	/**
	 * The value repeats the constant name letter for letter, so it must stay exactly as written.
	 */
	final static public String CHTTTLALIGN = "CHTTTLALIGN";
	final static public String LGNDPLACE = "LGNDPLACE";
	final static public String CHTAXISLALIGN = "CHTAXISLALIGN";
	/**
	 * The only DB_ constant in this group; as elsewhere, its value "WIDGETTYPE" drops the prefix.
	 */
	final static public String DB_WIDGETTYPE = "WIDGETTYPE";
	
	final static public String FONTBACKGROUND = "FONTBACKGROUND";	
	final static public String LABELSEP = "LABELSEP";
	final static public String TABLEAD = "TABLEAD";
	final static public String CELLDIR = "CELLDIR";
	/**
	 * FILTER_OPERATOR and VALIDATION_CRITERIA_OPERATOR below are distinct keys with unrelated
	 * values.
	 */
	final static public String FILTER_OPERATOR = "FILTER_OPERATOR";
	
	/** FONTSTYLE style of text such as italic or normal */
	final static public String FONTSTYLE = "FONTSTYLE";
	/** TEXTORIENTATION is used in text box orientation */
	final static public String TEXTORIENTATION = "TEXTORIENTATION";
	/**
	 * The value "DST_VALID_CRITER" does not follow from the constant name, so it has to be copied
	 * verbatim wherever the key is written out.
	 */
	final static public String VALIDATION_CRITERIA_OPERATOR = "DST_VALID_CRITER";
	final static public String TEXT_VERT_ALIGN = "TEXT_VERT_ALIGN";
	/**
	 * HD_WIDTH_TYPE, HD_HEIGHT_TYPE and HD_LINESP_TYPE share the HD_ prefix and keep their names
	 * as values.
	 */
	final static public String HD_WIDTH_TYPE = "HD_WIDTH_TYPE";
	final static public String HD_HEIGHT_TYPE = "HD_HEIGHT_TYPE";
	final static public String HD_LINESP_TYPE = "HD_LINESP_TYPE";
	
	public final static String RG_GENERATED_FILE = "RG_GENERATED_FILE";
	/**
	 * The constant name reads MAX_REPORT_FILENAME_LENGTH but the value is
	 * "REPORT_NAME_MAX_LENGTH"; stored settings must use the value.
	 */
	public final static String MAX_REPORT_FILENAME_LENGTH = "REPORT_NAME_MAX_LENGTH"; 
	/**
	 * GRID_ values are capitalised words rather than upper case, and String.equals is
	 * case-sensitive, so "row" or "ROW" would not match GRID_ROW.
	 */
	public final static String GRID_PRECEDINGHEADING = "PrecedingHeading";
	public final static String GRID_ROW = "Row";
	public final static String GRID_COLUMN = "Column";
	public final static String GRID_CELL = "Cell";
	public final static String GRID_GROUPING = "Grouping";
	public final static String GRID_PAGING = "Paging";
	public final static String GRID_NODATA = "NoData";
	public final static String GRID_CAPTION = "Caption";
	public final static String GRID_TABLE = "Table";
	/**
	 * The value "GridAction" keeps a Grid prefix that the other grid element values leave out.
	 */
	public final static String GRID_ACTION = "GridAction";
	/**
	 * Row type values are upper case, unlike the grid element names above, so "HEADER" and
	 * "Header" stay two different strings.
	 */
	public final static String GRID_ROWTYPE_HEADER = "HEADER";
	public final static String GRID_ROWTYPE_GROUPHEADER = "GROUPHEADER";
	public final static String GRID_ROWTYPE_DATA = "DATA";
	public final static String GRID_ROWTYPE_GROUPTOTAL = "GROUPTOTAL";
	public final static String GRID_ROWTYPE_TOTAL = "TOTAL";
	/**
	 * SHOWDATA is an upper-case key with no prefix, placed between the grid and raw groups.
	 */
	public final static String SHOWDATA = "SHOWDATA";
	/**
	 * The value "mapReportContentFilters" is in lower camel case and differs from the constant
	 * name.
	 */
	public final static String REPORT_CONTENT_FILTERS = "mapReportContentFilters";
	/**
	 * RAW_ values add a Raw prefix to the matching grid names, so "RawCaption" and "Caption" are
	 * distinct and can sit in the same map without colliding.
	 */
	public final static String RAW_PRECEDINGHEADING = "RawPrecedingHeading";
	public final static String RAW_CONTENT = "RawContent";
	public final static String RAW_CAPTION = "RawCaption";
	/**
	 * RAWFILEFORMAT is upper case with no underscore, unlike the Raw-prefixed values just above
	 * it.
	 */
	public final static String RAWFILEFORMAT = "RAWFILEFORMAT";
	
	/**
	 * The tenancy keys use their constant names as their values.
	 */
	public final static String SELECT_TENANCY = "SELECT_TENANCY";
	public final static String TENANCY_ID = "TENANCY_ID";
	/**
	 * VRS_TENANTS and USER_MULTI_TENANT are separate keys from TENANCY_ID; each holds its own
	 * entry.
	 */
	public final static String VRS_TENANTS = "VRS_TENANTS";
	public final static String USER_MULTI_TENANT = "USER_MULTI_TENANT";
	public final static String FILE_NAME_METHOD = "FILE_NAME_METHOD";
	public final static String HTML_CONTENT = "HTML_CONTENT";
	/**
	 * The value "RENDERING_ALERTS" leaves out the _BEHAVIOUR suffix of the constant name.
	 */
	public final static String RENDERING_ALERTS_BEHAVIOUR = "RENDERING_ALERTS";
	
}
