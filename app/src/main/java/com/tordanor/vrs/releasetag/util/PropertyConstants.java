/*
 * Declares the keys under which job options are looked up in the configuration Properties. Each
 * constant's value is the same text as its name, so an entry in a configuration file must use
 * exactly that name. Options and OptionsFactory read these keys. The validation-and-prompt lists
 * name the keys each job reads; a listed key that is absent and has no default stops the job.
 */
package com.tordanor.vrs.releasetag.util;

/**
 * This class provide a property Constants for properties in configuration file used during 
 * Export, 
 * Import and
 * CreateTenancy actions
 * 
 *
 */
public class PropertyConstants {

	// Export Constants

	public static final String SOURCE_SERVER = "SOURCE_SERVER";
	
	/**
	 * If this code cannot be resolved to a tenancy id, OptionsFactory overwrites this key with
	 * MASTER and uses that tenancy instead.
	 */
	public static final String EXPORT_TENANCY_CODE = "EXPORT_TENANCY_CODE";
	
	/**
	 * Read back unchanged as a string by Options.getBatchId.
	 */
	public static final String BATCH_ID = "BATCH_ID";
	
	public static final String TAGS = "TAGS";
	
	public static final String EXPORT_SYSTEM = "EXPORT_SYSTEM";
	
	public static final String EXPORT_COMP_STYLE_DEFS = "EXPORT_COMP_STYLE_DEFS";
	
	public static final String EXPORT_DEPENDENCIES = "EXPORT_DEPENDENCIES";
	
	public static final String EXPORT_ENTITY_DATA = "EXPORT_ENTITY_DATA";
	
	public static final String EXPORT_MANUAL_DATA = "EXPORT_MANUAL_DATA";
	
	public static final String EXPORT_OBLIGATIONS = "EXPORT_OBLIGATIONS";
	
	public static final String EXPORT_OBLIGATIONS_RULES = "EXPORT_OBLIGATIONS_RULES";
	
	public static final String EXPORT_OBJECT_PERMISSIONS = "EXPORT_OBJECT_PERMISSIONS";
	
	public static final String EXPORT_UNTAGGED_ROLES = "EXPORT_UNTAGGED_ROLES";
	
	public static final String EXPORT_TRANSLATIONS = "EXPORT_TRANSLATIONS";
	
	public static final String EXPORT_RELEASE_TAG_CODES = "EXPORT_RELEASE_TAG_CODES";
	
	public static final String EXPORT_COMMON_CODES = "EXPORT_COMMON_CODES";
	
	public static final String EXPORT_COMP_DEFS = "EXPORT_COMP_DEFS";
	
	public static final String UNZIP_XML_DATA = "UNZIP_XML_DATA";
	
	public static final String EXPORT_IMPORTED_FILES = "EXPORT_IMPORTED_FILES";
	
	public static final String EXPORT_CUSTOM_IMPORTS = "EXPORT_CUSTOM_IMPORTS";
	
	public static final String EXPORT_CUSTOM_CODE = "EXPORT_CUSTOM_CODE";
	
	public static final String EXPORT_CUSTOM_PROPS = "EXPORT_CUSTOM_PROPS";
	
	public static final String EXPORT_USER_DICTIONARIES = "EXPORT_USER_DICTIONARIES";
	
	public static final String EXPORT_VBA_MACROS = "EXPORT_VBA_MACROS";
		
	public static final String SOURCE_INITIAL_CONTEXT_FACTORY = "SOURCE_INITIAL_CONTEXT_FACTORY";
	
	public static final String SOURCE_SECURITY_PRINCIPAL = "SOURCE_SECURITY_PRINCIPAL";
	
	public static final String SOURCE_SECURITY_CREDENTIALS = "SOURCE_SECURITY_CREDENTIALS";
	
	/**
	 * May hold one question mark, which OptionsFactory replaces with the server taken from the
	 * options. A URL without one must not be combined with a non-blank server, and a second
	 * question mark is rejected.
	 */
	public static final String SOURCE_PROVIDER_URL = "SOURCE_PROVIDER_URL";
	
	public static final String SOURCE_URL_PKG_PREFIXES = "SOURCE_URL_PKG_PREFIXES";
		
	public static final String EXPORT_LOG_FILE_NAME = "EXPORT_LOG_FILE_NAME";
	
	public static final String NUM_DATA_RECORDS_PER_FILE = "NUM_DATA_RECORDS_PER_FILE";
	
	// Import Constants
	
	public static final String TARGET_SERVER = "TARGET_SERVER";
	
	public static final String IMPORT_TENANCY_CODE = "IMPORT_TENANCY_CODE";
	
	public static final String TRIAL_RUN = "TRIAL_RUN";
	
	public static final String EXCLUDE_EXISTING_CONNECTORS = "EXCLUDE_EXISTING_CONNECTORS";
	
	public static final String REPLACE_DEFAULT_DATA = "REPLACE_DEFAULT_DATA";
	
	public static final String DEFAULT_REP_DEF_OWNER = "DEFAULT_REP_DEF_OWNER";
	
	public static final String REPLACE_OBLIGATIONS = "REPLACE_OBLIGATIONS";
	
	public static final String TARGET_INITIAL_CONTEXT_FACTORY = "TARGET_INITIAL_CONTEXT_FACTORY";

	public static final String TARGET_SECURITY_PRINCIPAL = "TARGET_SECURITY_PRINCIPAL";
	
	public static final String TARGET_SECURITY_CREDENTIALS = "TARGET_SECURITY_CREDENTIALS";
	
	/**
	 * Follows the same question-mark substitution and rules as SOURCE_PROVIDER_URL.
	 */
	public static final String TARGET_PROVIDER_URL = "TARGET_PROVIDER_URL";
	
	public static final String TARGET_URL_PKG_PREFIXES = "TARGET_URL_PKG_PREFIXES";
	
	public static final String IMPORT_LOG_FILE_NAME = "IMPORT_LOG_FILE_NAME";
	
	// Global Constants
	
	public static final String OVERWRITE_FILES_ON_IMPORT = "OVERWRITE_FILES_ON_IMPORT";
	
	public static final String CONVERT_REPEATING_SCHEDULES_TO_MANUAL = "CONVERT_REPEATING_SCHEDULES_TO_MANUAL";
	
	/**
	 * Options.isVerboseLogs reads this through VRMUtility.convertToBoolean, and isSilentMode reads
	 * SILENT_MODE the same way.
	 */
	public static final String VERBOSE_LOGS = "VERBOSE_LOGS";
	
	/**
	 * A non-null root folder passed to OptionsFactory replaces whatever the file sets here;
	 * otherwise the file value goes through the normal checks.
	 */
	public static final String ROOT_FOLDER = "ROOT_FOLDER";
	
	public static final String SILENT_MODE = "SILENT_MODE";
	
	/**
	 * Returned unchanged as the logs folder by Options.getLogsFolder.
	 */
	public static final String LOGS_FOLDER = "LOGS_FOLDER";
	

}
