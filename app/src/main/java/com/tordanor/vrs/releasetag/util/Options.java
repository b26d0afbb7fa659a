/*
 * Holds a job's input options as string properties, plus a tenancy id, an admin id and an admin
 * login that are kept outside the properties. Values enter only through setProperty. They are read
 * back by the getters here or by the abstract connection getters that each subclass supplies.
 * OptionsFactory fills the properties first and sets the tenancy and admin fields afterwards, so
 * those fields read 0 or null until then. outputToLog and toString both expose every property that
 * was set.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.util.VRMUtility;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Base class that holds the input options of a job as a set of properties,
 * together with the resolved tenancy id and admin user.
 * 
 * The property names are declared in PropertyConstants.
 * 
 */
abstract public class Options implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static String SINGLE_QUOTE = "'";
	
	/**
	 * Keys and values are always Strings because only setProperty writes to it in this class;
	 * outputToLog relies on that when it casts each key.
	 */
	protected Properties prop 		= new Properties();
		
	/**
	 * Not stored in prop: these three come from database lookups made after the properties are
	 * resolved, and they stay 0, 0 and null until then.
	 */
	private int tid;
	private int adminId;
	private String adminName;
		
	// Common
	
	/**
	 * Sets property
	 * 
	 */
	public void setProperty(String name, String value){
		prop.setProperty(name, value);
	}
	
	/**
	 * Gets the batchId
	 * 
	 * @return
	 */
	public String getBatchId() {
		return prop.getProperty(PropertyConstants.BATCH_ID);
	}
	
	/**
	 * Gets the root folder
	 * 
	 * @return
	 */
	public String getRootFolder() {
		return prop.getProperty(PropertyConstants.ROOT_FOLDER);
	}
	
	/**
	 * Gets the verbose logs flag
	 * 
	 * @return
	 */
	public boolean isVerboseLogs() {
		// A property that was never set is passed on as null, and VRMUtility.convertToBoolean
		// decides what that becomes.
		return VRMUtility.convertToBoolean(prop.getProperty(PropertyConstants.VERBOSE_LOGS));
	}
	
	/**
	 * Gets the silent mode flag
	 * 
	 * @return
	 */
	public boolean isSilentMode() {
		return VRMUtility.convertToBoolean(prop.getProperty(PropertyConstants.SILENT_MODE));
	}
	
	/**
	 * Gets the log directory
	 * 
	 * @return
	 */
	public String getLogsFolder() {
		return prop.getProperty(PropertyConstants.LOGS_FOLDER);
	}
	
	/**
	 * Gets the server, which replaces a ? in the provider url
	 * 
	 * @return
	 */
	abstract public String getServer();
	
	/**
	 * Gets the tenancy code
	 * 
	 * @return
	 */
	abstract public String getTenancyCode();
	
	/**
	 * This defines what initial context factory to use
	 * 
	 * @return
	 */
	abstract public String getInitialContextFactory();
	
	/**
	 * This defines the security principal
	 * 
	 * @return
	 */
	abstract public String getSecurityPrincipal();
	
	/**
	 * This defines the security credentials
	 * 
	 * @return
	 */
	abstract public String getSecurityCredentials();
	
	/**
	 * This defines the provider URL
	 * 
	 * @return
	 */
	abstract public String getProviderUrl();
	
	/**
	 * This is the package prefix of the remote clients utilized by the jobs
	 * 
	 * @return
	 */
	abstract public String getUrlPkgPrefixes();
	
	/**
	 * @return the tenancy id
	 */
	public int getTid() {
		return tid;
	}

	/**
	 * @param tenancy id to set
	 */
	public void setTid(int tid) {
		this.tid = tid;
	}

	/**
	 * @return the admin id
	 */
	public int getAdminId() {
		return adminId;
	}

	/**
	 * @param admin id to set
	 */
	public void setAdminId(int adminId) {
		this.adminId = adminId;
	}


	/**
	 * @return the admin name
	 */
	public String getAdminName() {
		return adminName;
	}
	
	/**
	 * @param admin name to set
	 */
	public void setAdminName(String name) {
		this.adminName = name;
	}
	
	/**
	 * String representation of the set of properties
	 * 
	 * @return
	 */
	@Override
	public String toString(){
		// Uses the Hashtable text form of the properties, so the entries appear in no defined
		// order.
		return prop.toString();
	}
	
	/**
	 * Outputs all options to the log (in order to capture user interaction for prompt properties)
	 * 
	 */
	public void outputToLog() {
		
		// Log the options in use
		LoggingHelper.info("");
		LoggingHelper.info("Loaded options:");
		
		// The key set is unordered, so the logged lines can come out in any order; values are
		// bracketed so that leading or trailing spaces stay visible.
		Set<Object>  keySet = prop.keySet();
		
		Iterator<Object> iterator = keySet.iterator();
		
	  	while(iterator.hasNext())
	  	{
	  		String key = (String)iterator.next();
	  		LoggingHelper.info(key + " = [" + prop.getProperty(key) + "]");
	    }
		
		LoggingHelper.info("");
	}
}
