/*
 * Reads named properties from properties resource bundles and caches each bundle's contents as a
 * map keyed by file name, so each file is read once until reset clears the cache. getProperty goes
 * through initResource, which creates the cache lazily, gives one configuration file name a
 * tenant-specific path, and calls init when the cache has no entry. init drops a .properties
 * suffix, then either asks CommonBD for the map in a remote WAR deployment or loads the bundle
 * itself. All state is static and shared across tenants.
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
 * This class contains utility methods that make it easier to retrieve data from
 * property files. It keeps a hash map of the loaded property files so that each
 * file is read only once.
 */

public class FilePropertyManager {
	private static Log logManager = LogFactory.getLog(FilePropertyManager.class);

	/**
	 * The variable shall contain the list of resource file and relating
	 * properties.
	 */
	private static HashMap<String, HashMap<String, String>> fileResourceList = null;

	/**
	 * Set true if this object is running in a remote WAR deployment environment, as indicated by
	 * the REMOTE_WAR_DEPLOYMENT property defined in the VermilionJNDI.properties file.
	 */
	private static boolean remoteWarDeployment = false;

	static{
		try{
			// At this point the flag is still false, and alwaysUseLocal is set anyway, so the
			// deciding value is always read from the local bundle under tenant 1; any failure
			// leaves the flag false.
			remoteWarDeployment = VRMUtility.convertToBoolean(getProperty(1,
					"REMOTE_WAR_DEPLOYMENT", "VermilionJNDI.properties", true));
		}
		catch(Exception e){
			// Any failure leaves remoteWarDeployment disabled
		}
	}

	/**
	 * Returns true if this is a remote WAR deployment.
	 *
	 * @return true for a remote WAR deployment
	 */
	public static boolean isRemoteWarDeployment(){
		return remoteWarDeployment;
	}

	/**
	 * Clears the cache of loaded resources; any subsequent attempt to retrieve
	 * resources will force reads from disk
	 */
	public static synchronized void reset(){
		// The next lookup rebuilds the map and rereads each file; remoteWarDeployment is not read
		// again.
		fileResourceList = null;
	}

	/**
	 * 
	 * The function returns the specified Property resource from
	 * PropertyResourceBundle object specified in the filename.
	 * 
	 * @param param
	 *            Name of the property required
	 * @param fileName
	 *            Name of the properties file
	 * @return String The value for the property is returned.
	 * @throws VermilionFatalException
	 */
	public static String getProperty(int tid, String param, String fileName)
			throws VermilionFatalException {
		// Passes alwaysUseLocal false, so in a remote WAR deployment an uncached file is fetched
		// through CommonBD.
		return getProperty(tid, param, fileName, false);
	}

	/**
	 * The function returns the property from the property file. It accepts the
	 * parameter and the fileName as arguments
	 * 
	 * @param param
	 *            the parameter name
	 * @param fileName
	 *            the invoking property file name
	 * @return String The property value is returned
	 * @throws VermilionFatalException
	 */
	public static String getProperty(int tid, String param, String fileName,
			boolean alwaysUseLocal) throws VermilionFatalException {
		String property = "";
		HashMap<String, String> resourcePropertyMap = initResource(tid,
				fileName, alwaysUseLocal);
		property = resourcePropertyMap.get(param);
		// A key absent from the file becomes fatal code 15001 rather than a null return.
		if (property == null) {
			throw new VermilionFatalException("Property[" + param
					+ "] is not available in the " + fileName + " file",
					15001);
		}
		return property;
	}

	public static HashMap<String, String> getResource(int tid, String fileName)
			throws VermilionFatalException {
		// Returns the cached map itself, so later lookups see any change a caller makes to it.
		return initResource(tid, fileName, false);
	}

	private static HashMap<String, String> initResource(int tid,
			String fileName, boolean alwaysUseLocal)
			throws VermilionFatalException {
		// Only this exact name is made tenant-specific, with the tenancy prefix joined in front,
		// so each tenant's copy is cached under its own key.
		if (fileName.equals("/config/VRSLocal.properties")) {
			String tenancyPrefix = TenantConfigUtility
					.getTenancySpecificDirectoryPrefix(tid);
			fileName = VRMUtility.concatenateFilePathComponents(
					tenancyPrefix, fileName);
		}

		// The lock is held only around the cache, not while the tenant code or the file is read.
		HashMap<String, String> resourcePropertyMap = null;
		synchronized (FilePropertyManager.class) {
			if (fileResourceList != null) {
				resourcePropertyMap = fileResourceList.get(fileName);
			}
		}
		if (resourcePropertyMap == null) {
			resourcePropertyMap = init(tid, fileName, alwaysUseLocal);
			logManager.info("Storing fileResource [" + fileName
					+ "] in resourcePropertyMap");
			// alwaysUseLocal is not part of the key, so whichever source fills an entry first
			// answers later calls of either kind.
			synchronized (FilePropertyManager.class) {
				if (fileResourceList == null) {
					fileResourceList = new HashMap<String, HashMap<String, String>>();
				}
				fileResourceList.put(fileName, resourcePropertyMap);
			}
		}

		return resourcePropertyMap;
	}

	/**
	 * The function loads the specified property file and returns its
	 * properties as a hashmap.
	 * 
	 * @param tid
	 * 
	 * @param fileName
	 *            Name of the file.
	 * @return HashMap The HashMap contains the property resource.
	 * @throws VermilionFatalException
	 */
	public static HashMap<String, String> init(int tid, String fileName,
			boolean alwaysUseLocal) throws VermilionFatalException {
		try {
			// Strip '.properties' from the filename that contains it
			if (fileName.toLowerCase().endsWith(".properties")) {
				// Bundle names carry no extension, so VRSGlobal.properties becomes VRSGlobal; the
				// suffix check ignores case.
				fileName = fileName.substring(0, fileName.length()
						- ".properties".length());
			}

			// If this is a remote WAR deployment and the caller has not
			// indicated that local file retrieval should be used, route
			// the request through CommonBD
			if (remoteWarDeployment && !alwaysUseLocal)
				return CommonBD.getResourcePropertyMap(tid, fileName, true);

			// getBundle uses the default locale and the caller's class loader, and a bundle that
			// cannot be found raises MissingResourceException, which is reported below as code
			// 15002.
			PropertyResourceBundle resourceBundle = (PropertyResourceBundle) PropertyResourceBundle
					.getBundle(fileName);
			return VRMUtility.resourceBundleToHashMap(resourceBundle);
		} catch (NullPointerException e) {
			// A null fileName passed straight to init fails at toLowerCase and is reported as code
			// 15003.
			throw new VermilionFatalException(
					"Cannot initialise the property page. File Name is NULL",
					15003);
		} catch (MissingResourceException e) {
			throw new VermilionFatalException(
					"Cannot initialise the property page. file [" + fileName
							+ "] is not found",
					15002);
		} catch (VermilionNonFatalException e) {
			// A non-fatal failure from CommonBD becomes fatal code 10, so callers of init handle a
			// single exception type.
			throw new VermilionFatalException(
					"Cannot initialise the property page. " + e.getMessage(),
					10);
		}
	}
}
