/*
 * Reads import settings by key from the inherited prop store, turning flag keys into booleans
 * through VRMUtility.convertToBoolean. The connection getters override the inherited ones to read
 * TARGET_-prefixed keys, so shared connection code that calls them through an Options reference
 * reaches the import target. Two values are not read from the store and live only in fields: the
 * new tenancy flag and the resolved id of the default report owner. Callers must set both before
 * reading them.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.util.VRMUtility;

/**
 * Container class for import options 
 */
public class ImportOptions extends Options {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts false and changes only through setNewTenancy; no property key feeds it.
	 */
	private boolean isNewTenancy;
	/**
	 * Stays -1 until setDefaultUserIdForMissingReportOwners is called, so a caller reading it
	 * first gets -1; this class never turns the DEFAULT_REP_DEF_OWNER name into an id itself.
	 */
	private int defaultRepDefOwnerId = -1;
	
	/** 
	 * Gets the web address of the target application server
	 * 
	 * @return The web address of the target application server 
	 */
	@Override
	public String getServer() {
		// Reads TARGET_SERVER rather than a source key, so callers holding this object as an
		// Options get the import destination.
		return prop.getProperty("TARGET_SERVER");
	}
	
	/** 
	 * Gets the tenancy code to use on import or to replace the tenancy code included in the input xml rules file
	 * 
	 * @return The tenancy code 
	 */
	@Override
	public String getTenancyCode() {
		// Overrides the inherited tenancy code with IMPORT_TENANCY_CODE, the value that replaces
		// the code carried in the input file.
		return prop.getProperty("IMPORT_TENANCY_CODE");
	}
	
	/**
	 * Gets the import trial run mode. A trial run means that it does everything but rollback at the end without committing
	 *  
	 * @return True if the import is in trial run mode
	 */
	public boolean isTrialRun() {
		// The raw property text is handed to VRMUtility.convertToBoolean, which decides which
		// strings count as true; the same holds for every boolean getter here.
		return VRMUtility.convertToBoolean(prop.getProperty("TRIAL_RUN"));
	}

	/**
	 * Gets whether to replace default data (this overrides every component in the target with the same code as every component in the input source file)
	 * 
	 * @return True if current data should be replaced by default data 
	 */
	public boolean isReplaceDefaultData() {
		return VRMUtility.convertToBoolean(prop.getProperty("REPLACE_DEFAULT_DATA"));
	}
	
	/**
	 * Gets a default report owner user name to use when the user in the file does not exist  
	 * 
	 * @return The default report owner's user name
	 */
	public String getDefaultUserForMissingReportOwners() {
		// Returns the user name only; the matching id is held separately and must be stored
		// through setDefaultUserIdForMissingReportOwners.
		return prop.getProperty("DEFAULT_REP_DEF_OWNER");
	}
	
	/**
	 * Gets a default user's Id to use if users cannot be matched
	 * 
	 * @return The default user id
	 */
	public int getDefaultUserIdForMissingReportOwners() {
		return defaultRepDefOwnerId;
	}	
	
	/** 
	 * Sets the default user Id for missing report owners
	 * 
	 * @param userId The default user id
	 */
	public void setDefaultUserIdForMissingReportOwners(int userId) {
		defaultRepDefOwnerId = userId;
	}

	/**
	 * Gets whether to replace obligations in the target with matching obligations in the import file
	 * 
	 * @return True if existing obligations should be replaced
	 */
	public boolean isReplaceObligations() {
		return VRMUtility.convertToBoolean(prop.getProperty("REPLACE_OBLIGATIONS"));
	}	
	
	/**
	 * Gets the import log file name 
	 * 
	 * @return The import log file name
	 */
	public String getImportLogFile() {
		return prop.getProperty("IMPORT_LOG_FILE_NAME");
	}
	
	/** 
	 * Gets the JNDI initial context factory for target
	 * 
	 * @return The initial context factory for the target
	 */
	@Override
	public String getInitialContextFactory() {
		// This and the next four JNDI getters all read TARGET_-prefixed keys, keeping the whole
		// connection setup pointed at the target.
		return prop.getProperty("TARGET_INITIAL_CONTEXT_FACTORY");
	}
	
	/** 
	 * Gets the JNDI security principal for target
	 * 
	 * @return The security principal for the target
	 */
	@Override
	public String getSecurityPrincipal() {
		return prop.getProperty("TARGET_SECURITY_PRINCIPAL");
	}

	/** 
	 * Gets the JNDI security credentials for target 
	 * 
	 * @return The security credentials for the target
	 */
	@Override
	public String getSecurityCredentials() {
		return prop.getProperty("TARGET_SECURITY_CREDENTIALS");
	}

	/** 
	 * Gets the JNDI provider url for target
	 * 
	 * @return The provider url for the target
	 */
	@Override
	public String getProviderUrl() {
		return prop.getProperty("TARGET_PROVIDER_URL");
	}

	/** 
	 * Gets the JNDI url package prefixes for target
	 * 
	 * @return The url package prefixes for the target
	 */
	@Override
	public String getUrlPkgPrefixes() {
		return prop.getProperty("TARGET_URL_PKG_PREFIXES");
	}

	/** 
	 * Gets whether to overwrite files on import if they all ready exist
	 * 
	 * @return If true then overwrite exisiting files otherwise not
	 */	
	public boolean isOverwriteFilesOnImport() {
		return VRMUtility.convertToBoolean(prop.getProperty("OVERWRITE_FILES_ON_IMPORT"));
	}
	
	/** 
	 * Gets whether repeating schedules should be converted to manual schedules on import
	 * 
	 * @return If true then do the convert otherwise don't convert
	 */	
	public boolean isConvertRepeatingSchedulesToManual() {
		return VRMUtility.convertToBoolean(prop.getProperty("CONVERT_REPEATING_SCHEDULES_TO_MANUAL"));
	}
	
	/** 
	 * Gets whether to exclude connectors that already exist in the target tenancy
	 * 
	 * @return If true then exclude connectors that already exist
	 */	
	public boolean isExcludeExistingConnectors() {
		return VRMUtility.convertToBoolean(prop.getProperty("EXCLUDE_EXISTING_CONNECTORS"));
	}
	
	/**
	 * Sets new tenancy mode
	 * @param isNewTenancy True if in new tenancy mode
	 */
	public void setNewTenancy(boolean isNewTenancy) {
		this.isNewTenancy = isNewTenancy;
	}
	
	/**
	 * Gets the new tenancy mode
	 * 
	 * @return True if in new tenancy mode
	 */
	public boolean isNewTenancy() {
		return isNewTenancy;
	}
}
