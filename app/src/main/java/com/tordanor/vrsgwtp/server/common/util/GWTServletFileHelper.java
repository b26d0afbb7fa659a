/*
 * Static helpers shared by file-handling servlets. They map an image type to its on-disk upload
 * directory or to its public HTTP folder, and they write import, rename and delete records to the
 * audit trail. Disk paths join the global ROOT_DATA_PATH, the tenancy's directory prefix and a
 * cached per-tenancy property. HTTP paths are the server address plus a fixed folder for each
 * type. The audit helpers read the user id, client host and client IP from the request's cache
 * before calling AuditTrail, and use placeholder values when that session data can't be read.
 */
package com.tordanor.vrsgwtp.server.common.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.SecurityViolationException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.core.util.ManagedFilesHelper;

import java.io.IOException;

import javax.management.MalformedObjectNameException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Common Helper piece that can be used by all file-based servlet(s)
 */
public class GWTServletFileHelper {
	/*
	 * Data Members
	 */
	private static Log log = LogFactory.getLog(GWTServletFileHelper.class);

	/*
	 * Public Method(s)
	 */
	public static String getUploadPathByImageType(int tid, HttpServletRequest request, String imageType) {
		String dirName = null;
		
		// Type names match regardless of case, and a null imageType throws at this first
		// comparison. Each of the four known types maps to its own upload property key.
		if (imageType.equalsIgnoreCase(ManagedFilesHelper.PICTURES)) {
			dirName = getUploadPathByProperty(tid, request, "PICTURE_UPLOAD_PATH");
		}
		else if (imageType.equalsIgnoreCase(ManagedFilesHelper.BULLETS)) {
			dirName = getUploadPathByProperty(tid, request, "BULLET_UPLOAD_PATH");
		}
		else if (imageType.equalsIgnoreCase(ManagedFilesHelper.COMPONENTS)) {
			dirName = getUploadPathByProperty(tid, request, "RAW_COMPONENT_UPLOAD_PATH");
		}
		else if (imageType.equalsIgnoreCase(ManagedFilesHelper.TEMPLATES)) {
			dirName = getUploadPathByProperty(tid, request, "TEMPLATE_UPLOAD_PATH");
		}		
		else {
			// Any other value is passed on unchanged as the property key to look up.
			dirName = getUploadPathByProperty(tid, request, imageType);
		}
		return dirName;
	}

	/**
	 * Returns the root path, tenancy prefix and cached value joined by
	 * concatenateFilePathComponents when the value is non-empty. An empty value is returned as it
	 * is, without the prefixes. Null is returned when the property is absent or any lookup throws.
	 */
	public static String getUploadPathByProperty(int tid, HttpServletRequest request, String property) {
		String path = null;
		try {
			VRMCacheManager mCache = VRMCacheManager.getInstance(request);
			// The root path is read for the given tid, and the prefix comes from
			// TenantConfigUtility, so two tenancies with the same property value still get
			// different directories.
			String rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
			String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
			path = mCache.getString(tid, property);
			
			// if a path is returned, prefix it with the root data path and the tenancy directory
			if ((null != path) && (path.length() > 0)) {
				path = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
			}			
			// Logged even when the path is null or empty.
			log.info("Using path: [" + path + "]");
			return path;
		}
		catch (Exception e) {
			// Errors are logged and null is returned, so a null return can mean either a missing
			// property or a failed lookup.
			log.warn("Error getting upload path for property [" + property + "]", e);
			return null;
		}  
	}
	
	public static String getHttpPathByImageType(int tid, HttpServletRequest request, String imageType)
	throws SecurityViolationException, VermilionNonFatalException, MalformedObjectNameException, 
		   VermilionFatalException, IOException {
		// MARKERS has an HTTP folder here but no upload-property mapping above. Every type not
		// listed falls through to custom/.
		String httpPath = CommonBD.getServerHttpAddress();

		if (imageType.equalsIgnoreCase(ManagedFilesHelper.PICTURES)) {
			httpPath = httpPath + "images/pictures/";
		}
		else if (imageType.equalsIgnoreCase(ManagedFilesHelper.BULLETS)) {
			httpPath = httpPath + "images/bullets/";
		}
		else if (imageType.equalsIgnoreCase(ManagedFilesHelper.COMPONENTS)) {
			httpPath = httpPath + "images/imports/";
		}
		else if (imageType.equalsIgnoreCase(ManagedFilesHelper.TEMPLATES)) {
			httpPath = httpPath + "images/templates/";
		}
		else if (imageType.equalsIgnoreCase(ManagedFilesHelper.MARKERS)) {
			httpPath = httpPath + "images/markers/";
		}
		else {
			httpPath = httpPath + "custom/";
		}
		return httpPath;
	}

	/**
	 * auditImport
	 * 
	 * @param tid
	 * @param request
	 * @param fileName
	 */
	public static void auditImport(int tid, HttpServletRequest request, String fileName, String directory) throws VermilionFatalException {
		// Empty strings remain for any value the cache never supplies, and an empty user id
		// converts to 0 below.
		String strUserId = "", strClientHost = "", strClientIPAddress = "";
		// log IMPORT_FILE event into audit trail
		try {
			VRMCacheManager cache = VRMCacheManager.getInstance(request);
			strUserId = cache.getString("VERMILION_USER_ID", 14202);
			strClientHost = cache.getString("VERMILION_USER_CLIENTHOST", 14202);
			strClientIPAddress = cache.getString(
					"VERMILION_USER_CLIENTIPADDRESS", 14202);
		} 
		catch (Exception e) {
			// On failure, host and IP become a placeholder, while the user id keeps whatever was
			// read before the exception, or the empty string.
			log.warn("Error getting session data for file import audit trail record", e);
			strClientHost = "*** Unknown ***";
			strClientIPAddress = "*** Unknown ***";						
		}
		
		 // convertToInt with default 0 turns an empty or non-numeric user id into 0. The audit
		 // call sits outside the try, so its own exceptions reach the caller.
		 AuditTrail.importFileEvent(tid, VRMUtility.convertToInt(strUserId,
		 0), strClientHost, strClientIPAddress, fileName, directory);
	}

	/**
	 * auditRename
	 * 
	 * @param tid
	 * @param request
	 * @param oldName
	 * @param newName
	 */
	public static void auditRename(int tid, HttpServletRequest request, String oldName, String newName, String directory) throws VermilionFatalException {
		// Reads the session data the same way as auditImport, then records both the old and the
		// new name.
		String strUserId = "", strClientHost = "", strClientIPAddress = "";		
		// log RENAME_FILE event into audit trail
		try {
			VRMCacheManager cache = VRMCacheManager.getInstance(request);
			strUserId = cache.getString("VERMILION_USER_ID", 14202);
			strClientHost = cache.getString("VERMILION_USER_CLIENTHOST", 14202);
			strClientIPAddress = cache.getString(
					"VERMILION_USER_CLIENTIPADDRESS", 14202);
		} 
		catch (Exception e) {
			log.warn("Error getting session data for file rename audit trail record", e);
			strClientHost = "*** Unknown ***";
			strClientIPAddress = "*** Unknown ***";
		}
		 // The rename event runs outside the try; the user id converts to 0 when it is missing.
		 AuditTrail.renameFileEvent(tid, VRMUtility.convertToInt(strUserId, 0),
		 strClientHost, strClientIPAddress, oldName, newName, directory);
	}
	
	/**
	 * auditDelete
	 * 
	 * @param tid
	 * @param request
	 * @param fileName
	 */
	public static void auditDelete(int tid, HttpServletRequest request, String fileName, String directory) throws VermilionFatalException {
		// Reads the session data the same way as auditImport, then records a delete event for the
		// file in the given directory.
		String strUserId = "", strClientHost = "", strClientIPAddress = "";		
		// log DELETE_FILE event into audit trail
		try {
			VRMCacheManager cache = VRMCacheManager.getInstance(request);
			strUserId = cache.getString("VERMILION_USER_ID", 14202);
			strClientHost = cache.getString("VERMILION_USER_CLIENTHOST", 14202);
			strClientIPAddress = cache.getString(
					"VERMILION_USER_CLIENTIPADDRESS", 14202);
		} 
		catch (Exception e) {
			log.warn("Error getting session data for file delete audit trail record", e);
			strClientHost = "*** Unknown ***";
			strClientIPAddress = "*** Unknown ***";						
		}
		
		 AuditTrail.deleteFileEvent(tid, VRMUtility.convertToInt(strUserId,
		 0), strClientHost, strClientIPAddress, fileName, directory);
	}	
}
