/*
 * Reads property files into string maps and caches each map by file name until reset is called.
 * The source is chosen once, in the static block: when REMOTE_WAR_DEPLOYMENT in
 * VermilionJNDI.properties is true, maps come from the database through CommonBD, otherwise from
 * the classpath as resource bundles. getProperty and getResource both go through initResource,
 * which rewrites the tenancy-specific file name, checks the cache and calls init on a miss.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to read property files. This is a wrapper class
 * on top of Java Resource Manager
 *
 */
@SuppressWarnings("unchecked")
public class FilePropertyManager {

	private static Log logManager = LogFactory.getLog(FilePropertyManager.class);
    /**
     * Cache of loaded maps, keyed by the file name after the tenancy rewrite. Neither tid nor
     * alwaysUseLocal is part of the key, so every later caller gets the map from the first load of
     * a name.
     */
    private static HashMap<String, HashMap<String,String>> fileResourceList;

    /**
     * Field initializers and static blocks run in text order, so this declaration must stay above
     * the static block; otherwise its false would overwrite the value read there.
     */
    private static boolean remoteWarDeployment = false;
    static {
    	// The flag is read with alwaysUseLocal true, so it always comes from the local file. Any
    	// exception, such as a missing file or key, leaves it false.
    	try {
    		// Check if the properties for an EJB war build or an EAR build
    		// should be accessed from the database or local file system
    		remoteWarDeployment = VRMUtility.convertToBoolean(getProperty(1, "REMOTE_WAR_DEPLOYMENT", "VermilionJNDI.properties", true));
    	} catch (Exception e) {
    		// Ignore
    	}
    }
    
   public static boolean isRemoteWarDeployment() {
       return remoteWarDeployment;
    }
    /**
     * Drops the whole cache, so the next lookup creates a new map and reloads each file as it is
     * asked for. remoteWarDeployment is not read again.
     */
    public static synchronized void reset() {    	
    	fileResourceList = null;    	
    }
	/**
	 * This function returns the value of the parameter with the specified environment type and file name.
	 * All specified parameters should have a configuration value corresponding to the specified environment type
	 * and file name. If the property is not found, then a VermilionFatalException is thrown.
	 * 
	 * @param tid the environment type
	 * @param param the parameter name
	 * @param fileName the file name containing the property
	 * @return the property value
	 * @throws VermilionFatalException
	 *
	 */
	public static String getProperty(int tid, String param, String fileName) throws VermilionFatalException {
		return getProperty(tid, param, fileName, false);
	}

	/**
	 * This function returns the value of the parameter with the specified environment type and file name.
	 * All specified parameters should have a configuration value corresponding to the specified environment type
	 * and file name. If the property is not found, then a VermilionFatalException is thrown.
	 * 
	 * @param tid the environment type
	 * @param param the parameter name
	 * @param fileName the file name containing the property
	 * @param alwaysUseLocal - this parameter overrides the value of {@link #remoteWarDeployment}
	 * @return the property value
	 * @throws VermilionFatalException
	 *
	 */
	public static String getProperty(int tid, String param, String fileName, boolean alwaysUseLocal)
																throws VermilionFatalException {
		String property = "";
		HashMap<String,String> resourcePropertyMap = initResource(tid, fileName, alwaysUseLocal);
		property = resourcePropertyMap.get(param);
		// A missing key is fatal code 15001. A value that is present but blank comes back as an
		// empty string after trimming.
		if (property == null) {
			throw new VermilionFatalException("Property[" + param + "] is not available in the " + fileName + " file",
																		15001);
		}
		return property.trim();
	}
	
	/**
	 * This fuction returns the HashMap of resource properties with this fileName
	 *
	 *
	 * @param tid the environment type
	 * @param fileName file name of property file
	 *
	 *
	 */
	public static HashMap<String,String> getResource(int tid, String fileName)
																throws VermilionFatalException {
		return initResource(tid, fileName, false);
	}

	/**
	 * This function checks if the property file has been read already or not.
	 * If the property file is found then it returns that property file. Else it
	 * reads the file, stores it in the cache and then returns it.
	 *
	 *
	 * @param tid the environment type
	 * @param fileName file name of property file to be read
	 * @param alwaysUseLocal whether the local file system is always used
	 * @return ResourcePropertyMap containing resource string
	 * @throws VermilionFatalException
	 *
	*/
	private static HashMap<String,String> initResource(int tid, String fileName, boolean alwaysUseLocal)
																throws VermilionFatalException {
		
		// Replace file name with tenancy specific if it is one of the tenant specific files 
		// (we do not want to replace all files - importantly not VRS.login)
		
		
	//If filename is VRSLocal(passed as string constant ) required tenancy specific prop file is fetched  	
		if (fileName.equals("/config/VRSLocal.properties")) {
			// Only this exact name is made tenancy-specific by prefixing a per-tenancy directory.
			// Every other file shares one cache entry whatever its tid.
			String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
			fileName = VRMUtility.concatenateFilePathComponents(tenancyPrefix, fileName);
		}
		
				
		HashMap<String,String> resourcePropertyMap = null;
		synchronized (FilePropertyManager.class) {
			if(fileResourceList != null){
				resourcePropertyMap = fileResourceList.get(fileName);
			}
		}
		if(resourcePropertyMap == null ){						
			// On a miss the file is loaded and cached before it is returned. A failed load throws
			// and caches nothing, so the next call tries again. The lock is held only around the
			// cache, not while the tenant code or the file is read.
			resourcePropertyMap = init(tid, fileName, alwaysUseLocal);
			logManager.info("Storing fileResource ["+fileName+"] in resourcePropertyMap");
			synchronized (FilePropertyManager.class) {
				if(fileResourceList == null){
					fileResourceList = new HashMap<String,HashMap<String,String>>();
				}
				fileResourceList.put(fileName, resourcePropertyMap);
			}
		}			
		return resourcePropertyMap;
	}

	/**
	 *
	 * This function loads the property file with the given name
	 *
	 *
	 * @param tid the environment type
	 * @param fileName file name of the property file to be loaded
	 * @param alwaysUseLocal whether the local file system is always used
	 * @return ResourcePropertyMap containing resource string
	 * @throws VermilionFatalException
	 *
	*/
	public  static HashMap<String,String> init(int tid, String fileName, boolean alwaysUseLocal)
												   throws VermilionFatalException {
       
		try {
			// The suffix test ignores case and removes the last 11 characters, so
			// '/config/App.PROPERTIES' becomes '/config/App', the base-name form that both loaders
			// receive.
			if (fileName.toLowerCase().endsWith(".properties")) {
				fileName = fileName.substring(0, fileName.length()-".properties".length());
			}
			if (remoteWarDeployment && !alwaysUseLocal) {
				return CommonBD.getResourcePropertyMap(tid,fileName, true);
			} else {
				// getBundle treats the name as a base name on the classpath and tries locale
				// variants. A missing bundle raises MissingResourceException, which is reported
				// below as fatal code 15002.
				PropertyResourceBundle resourceBundle =
										(PropertyResourceBundle)PropertyResourceBundle.getBundle(fileName);
				return VRMUtility.resourceBundleToHashMap(resourceBundle);
			}
		} catch (NullPointerException e) {
			// resource bundle is null
			throw new VermilionFatalException("Cannot initialise the property page. File Name is NULL",
																		15003);
		} catch (MissingResourceException e) {
			// resource file not found
			throw new VermilionFatalException("Cannot initialise the property page. file [" + fileName + "] is not found",
																		15002);
		} catch(VermilionNonFatalException e) {
			// Errors that CommonBD reports as non-fatal are upgraded here to fatal code 10.
			throw new VermilionFatalException("Cannot initialise the property page. " + e.getMessage(),
																		10);
		}
	}
}
