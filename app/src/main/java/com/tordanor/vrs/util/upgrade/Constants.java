/*
 * Holds shared constants: readable section headings, upper-case keys, marker-file names and
 * suffixes, and three int codes. In the code shown, ConfigUpgrader uses MASTER_DIRECTORY and
 * DIRECTORY_TO_EXPAND_ZIP_FILE_TO as keys into the general config map, and
 * MASTER_DIRECTORY_DEFAULT as the master folder name inside the unzipped layout.
 */
package com.tordanor.vrs.util.upgrade;

public class Constants {
	
	public static final String GENERAL_CONFIG_SECTION = "General config";
	public static final String MIGRATION_LABEL = "MIGRATION_LABEL";
	public static final String OLD_CONFIG_DIRECTORY = "OLD_CONFIG_DIRECTORY";
	public static final String NEW_CONFIG_DIRECTORY = "NEW_CONFIG_DIRECTORY";
	public static final String DIRECTORY_TO_EXPAND_ZIP_FILE_TO = "DIRECTORY_TO_EXPAND_ZIP_FILE_TO";
	public static final String MASTER_DIRECTORY = "MASTER_DIRECTORY";
	/**
	 * Appended to the new config directory to locate the master folder before any rename;
	 * findSourceFilesNotMigrated also prefixes the literal "MASTER", which equals this value.
	 */
	public static final String MASTER_DIRECTORY_DEFAULT = "MASTER";
	public static final String ROOT_DATA_PATH_CORRECTION_SUFFIX = "ROOT_DATA_PATH_CORRECTION_SUFFIX";
	
	public static final String DIRECTORIES_TO_COPY_SECTION = "Directories to copy";
	public static final String DIRECTORIES_TO_MOVE_SECTION = "Directories to move";
	public static final String FILES_TO_COPY_SECTION = "Files to copy";
	public static final String FILES_TO_MOVE_SECTION = "Files to move";
	public static final String PROPERTIES_FILES_TO_MERGE_SECTION = "Properties files to merge";

	public static final String OLD_PROPERTIES_FILES_SECTION = "Old properties files";
	public static final String NEW_PROPERTIES_FILES_SECTION = "New properties files";
	public static final String PROPERTIES_NOT_TO_OVERRIDE_IN_THE_NEW_PROPERTIES_FILES_SECTION = "Non-numbered properties not to override in the new properties files";
	public static final String PROPERTIES_TO_OVERRIDE_IN_THE_NEW_PROPERTIES_FILES_SECTION = "Non-numbered properties to override in the new properties files";
	public static final String NUMBERED_PROPERTIES_TO_OVERRIDE_IN_THE_NEW_PROPERTIES_FILES_SECTION = "Numbered properties to override in the new properties file (with overflow section)";
	
	public static final String POST_MIGRATION_FILES_TO_IGNORE_SECTION = "Post-migration check - files to ignore";
			
	/**
	 * Three distinct values, so each can be told apart from the others by a plain int comparison.
	 */
	public static final int A_GENUINE_COMMENT = 1;
	public static final int A_COMMENTED_OUT_PROPERTY = 2;
	public static final int NOT_A_COMMENT = 3;

	public static final String IN_PROGRESS_MARKER_FILE = "IN_PROGRESS_MARKER_FILE";
	public static final String COMPLETED_MARKER_FILE = "COMPLETED_MARKER_FILE";
	
	/**
	 * Each begins with a dot, so appended to a name such as x.cfg it gives x.cfg.inProgress or
	 * x.cfg.completed.
	 */
	public static final String MIGRATION_IN_PROGRESS_SUFFIX = ".inProgress";
	public static final String MIGRATION_COMPLETED_SUFFIX = ".completed";
		
	public static final String NO_WARN = "NO_WARN";
	public static final String ROOT_DATA_PATH = "ROOT_DATA_PATH";	
	public static final String GLOBAL_PROPERTIES_FILENAME = "VRSGlobal.properties";	

}
