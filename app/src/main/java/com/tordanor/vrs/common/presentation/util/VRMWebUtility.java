/*
 * Presentation-tier helpers for servlet requests. They find a request's tenancy id from the
 * per-request cache or from a "VRSTenantId<n>/" segment of the URI, build the application base
 * URL, and write response headers through ESAPI. They also read the secure-cookie-filter flag,
 * build the list of managed files a user may view or update, and check a candidate password
 * against cached per-tenancy rules. All state is static: the multitenancy flag, compiled pattern
 * and ESAPI helper are fixed at class initialisation and shared by every thread.
 * getManagedFileList builds on getTenancyId and hasPermission, and validatePassword builds on
 * fnCheckMinLength.
 */
package com.tordanor.vrs.common.presentation.util;

import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.exception.SecurityViolationException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.util.ManagedFilesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.HTTPUtilities;

/**
 * NOTE: Do not move any non-presentation tier functionality into this class.
 */
public class VRMWebUtility {
	
	private static Log log = LogFactory.getLog(VRMWebUtility.class);
	
    /**
     * Read once when the class initialises, so every tenancy method branches on the same value for
     * the life of the class; in single-tenant mode neither the cache nor the URI is consulted.
     */
    private static final boolean isMultiTenancy = VRMUtility.isMultiTenancy();
    /**
     * The one digit group captures the tenancy number, and the trailing slash is required, so
     * "/app/VRSTenantId12/Home.do" matches but a path ending in "VRSTenantId12" does not. The raw
     * string is kept as well because removeTenancyFromPath hands it to String.replaceFirst.
     */
    private static final String tenancyPatternString = "VRSTenantId([0-9]+)/";
    private static final Pattern TENANCY_PATTERN = Pattern.compile(tenancyPatternString);
    
    /**
     * Each character is a separate delimiter for StringTokenizer, so permission lists may mix
     * commas and semicolons, e.g. "ADMIN,EDITOR;VIEWER" yields three codes.
     */
    private static final String TOKEN_SEPERATORS = ",;";
    
    // Password requirements message displayed to the user
 	public static final int PASSWORD_MESSAGE_DETAIL_BASIC = 0;
 	/**
 	 * VERBOSE adds one message per failed rule, and BASIC adds a short pattern message plus one
 	 * closing summary. Any other configured value adds no messages at all, although the method
 	 * still returns false on failure.
 	 */
 	public static final int PASSWORD_MESSAGE_DETAIL_VERBOSE = 1;
 	public static final int PASSWORD_MESSAGE_DETAIL_DEFAULT = 1;

    /**
     * This method returns the tenant id using the given request
     * 
     * @param request the servlet request 
     */
    public static int getTenancyId(HttpServletRequest request) {
 
       // Single-tenant deployments, and multitenant requests whose cache lookup throws, both get
       // tenancy 1.
       int tenancy = 1; // Default tenancy
       
       // Multitenancy check
       if (isMultiTenancy) {
           try {
               VRMCacheManager cache = VRMCacheManager.getInstance(request);
               // Whatever the cache returns is kept as is, including 0; unlike
               // getServletTenancyId, nothing here falls back to the request URI or rejects a
               // zero.
               tenancy = cache.getInt("TENANCY_ID", 14202);
           } catch (Exception e) {
               // No tenant id
           }
       }
       
       return tenancy;
      
    }
 
    /**
     * This method returns the tenant id using the given servlet request.
     * 
     * The cached tenancy id is used first; if it is not set, the id is parsed from the
     * request URI. If neither yields a tenancy id, an exception is thrown.
     * 
     * @param request the servlet request 
     */
    public  static int getServletTenancyId(HttpServletRequest request) throws VermilionNonFatalException {
    	        
       // Zero means "not found yet" in the multitenant branch; it is never returned, because a
       // zero left after both lookups throws.
       int tenancy = 0; 
        
       // Multitenancy check
       if (isMultiTenancy) {
           
           // Use EITHER the cached tenancy id attribute (which may not be set)
           try {
               VRMCacheManager cache = VRMCacheManager.getInstance(request);
               // A failing lookup is swallowed and leaves tenancy at 0, so the URI is tried next.
               tenancy = cache.getInt("TENANCY_ID", 14202);
           } catch (Exception e) {
               // No tenant id
           }
           
           // .. OR derive it from the path (we're here because we didn't find it from the session cache)
           if (tenancy == 0 ) {
               // For example, a URI of "/app/VRSTenantId7/Home.do" yields 7, while a URI without
               // the segment yields 0.
               tenancy = getTenancyFromPath(request.getRequestURI());
           }
           if (tenancy == 0 ) {
               // A multitenant request with neither a cached id nor a tenancy segment never gets a
               // default here; callers must handle the exception.
               throw new VermilionNonFatalException("No tenancy id found for request", 10);
           }
          
       } else {
           // Single-tenant mode answers 1 without touching the cache or the URI.
           tenancy = 1;
       }
       
       return tenancy;
          
    }
    
    
    /**
     * This method returns the tenant id of the given String 
     * 
     * @param path portion of the requested URL
     */
    private static int getTenancyFromPath(String path) {

        int tid = 0;
        
        // Multitenancy check
        if (isMultiTenancy) {
            // Pattern.matcher throws NullPointerException on a null path, and find() accepts a
            // match anywhere in the path, not only at its start.
            Matcher matcher = TENANCY_PATTERN.matcher(path);
            if (matcher.find()) {
                // Only the first tenancy segment is used, and 0 is passed to convertToInt as the
                // fallback value.
                tid = VRMUtility.convertToInt(matcher.group(1) , 0);
            }
        }
        
        return tid;
     
    }
    
    /**
     * Removes only the first tenancy segment with its slash, e.g. "/app/VRSTenantId7/Home.do"
     * becomes "/app/Home.do". It runs whether or not multitenancy is on, and a path without the
     * segment comes back unchanged.
     */
    public static String removeTenancyFromPath(String path) {
    	
    	return path.replaceFirst(tenancyPatternString, "");
    	
    }
    
    /**
     * This method gets the "base" for a URL from a request object. So for example if the request 
     * contained the URL: http://localhost/vermilion/1/VRMEvaluationAndRatingAction.do this method
     * would return http://localhost/vermilion.
     * 
     * The method does this by locating the context path in the request URL.
     * 
     * @param request - the current request object
     */
    
    public static String getRequestURLBase(HttpServletRequest request) {
        
        // The servlet API rebuilds this from scheme, host, port and path; the query string is not
        // included.
        String requestURLBase = request.getRequestURL().toString();
        
        // Find where the Vermilion servlet and JSP directory is located. This is the 
        // base directory so we  don't care about the subcontexts.
        String contextPath = request.getContextPath();
        
        // From http://localhost/vermilion/1/VRMEvaluationAndRatingAction.do we only
        // want http://localhost/vermilion
        
        int contextIndex = requestURLBase.indexOf(contextPath);
        if (contextIndex > 0) {
            requestURLBase = requestURLBase.substring(0, contextIndex);        
        } else {
            // Context path not found in the URL, so build the base from scheme, server name and port.
            requestURLBase = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort(); 
        }  
        
        // requestURLBase == http://localhost
        // contextPath == /vermilion

        // Need to add the context path to get the base
        return requestURLBase += contextPath;
        
    }
    
    /**
     * One ESAPI HTTPUtilities instance, obtained during class initialisation, serves every call to
     * addHeader.
     */
    private static final HTTPUtilities HTTP_UTILITY = ESAPI.httpUtilities();

    /**
     * This is a wrapper method around the ESAPI:HttpUtilities class. It simply calls add header
     * but also prevents CRLFs from being inserted in the header.
     * 
     * @param response - the current response object
     * @param name - what to name the header parameter
     * @param value - what value to assign to the header parameter
     * 
     * @see org.owasp.esapi.HTTPUtilities
     */
    public static void addHeader(HttpServletResponse response, String name, String value) {

        HTTP_UTILITY.addHeader(response, name, value);
    
    }
    
    /**
     * Return true if the secure JSESSIONID cookie filter should be active.
     * 
     * @return true if the secure JSESSIONID cookie filter should be actived 
     */

	public static boolean isSecureJSessionIDFilterActive() {
		
		boolean filterActive;
		
		try {
			
			// The flag is read from VRSGlobal.properties under tenancy 1. Any exception while
			// reading or converting it, such as a missing key, lands in the catch below.
			filterActive = VRMUtility.convertToBoolean(FilePropertyManager.getProperty(1, "USE_SECURE_JSESSIONID_COOKIE_FILTER", "VRSGlobal.properties"));
			// This is logged at info level on every call, so callers that check it per request log
			// once per request.
			log.info("USE_SECURE_JSESSIONID_COOKIE_FILTER is set to " + filterActive);
		
		} catch (Exception vfe) {
		
			log.warn("USE_SECURE_JSESSIONID_COOKIE_FILTER is not set in configuration. Defaulting to true.");
			// A missing or unreadable setting leaves the secure JSESSIONID cookie filter switched
			// on.
			filterActive = true;
			
		}

		return filterActive;
		
	}
 
    /***************************************************************************
         * This method assembles the list of files which can be managed from the system.
         * 
         * @param request the servlet request
         * @return List - list of managed files which may be displayed/updated under the
         * user's roles.
         * 
         * Note that this code combines the file types cached for the user's language with
         * the ones prefixed FILE_UPLOAD_PATH, which are client-defined.
         */
	
	    public static List<PropertyData> getManagedFileList(HttpServletRequest request) throws SecurityViolationException, VermilionNonFatalException, VermilionFatalException
	    {

	    	// getTenancyId is used rather than getServletTenancyId, so a multitenant request whose
	    	// cache lookup throws falls back to tenancy 1 instead of failing.
	    	int tid = getTenancyId(request);
	    	VRMCacheManager mCache = VRMCacheManager.getInstance(request);
	    	// The user's language must already be cached; a null here makes the toUpperCase call
	    	// below throw NullPointerException.
	    	String strLang = mCache.getString("VERMILION_USER_LANGUAGE", 14202);
	       
			// For example, language "en" reads the built-in file types from key
			// IMPORT_FILE_TYPE_EN for this tenancy.
			String strKeyName = "IMPORT_FILE_TYPE_" + strLang.toUpperCase();
			// The list must be present for the tenancy, because the for-each loop below does not
			// allow for null.
			@SuppressWarnings("unchecked")
	        ArrayList<PropertyData> fileTypeList = (ArrayList)mCache.getObject(tid, strKeyName);

	        // Here, we construct a hashMap with key/value = role code/role id, used to dynamically set what edit or view capabilities
	        // a user has on an uploading file.
	        
	        ViewCompListData roleList = CoreBD.viewRoleList(tid);
	        // Maps each role code to its role id as a string, e.g. "ADMIN" to "3". Permission
	        // strings name codes while the user's cached roles hold ids, and hasPermission needs
	        // both. A duplicate code keeps the last id put.
	        Map<String, String> permissionsMap = new HashMap<String, String>(); 

	        for (int index = 0 ;index < roleList.getSize() ; index++){
	        	ViewCompData roleData = roleList.getCompAt(index);
	            permissionsMap.put(roleData.getCompCode(), roleData.getCompId()+"");
	        }

	        // Now, grab all of the roles which belong to this user.
	        // This array will always return role ids, not codes !
	        @SuppressWarnings("unchecked")
	        ArrayList<String> roles = (ArrayList)mCache.getObject("VERMILION_USER_ROLES", 14202);
	        // Copying into a set collapses duplicates and lets hasPermission test membership
	        // without scanning the list.
	        Set<String> rolesSet = new HashSet<String>();
	        int roleSetSize = roles.size();
            for (int iLoopCounter=0; iLoopCounter < roleSetSize; iLoopCounter++) {
                rolesSet.add(roles.get(iLoopCounter));
            }
	        
	        // 
	        // This array, uploadList, has all of the files 
	        // which can be manipulated by the user. To do this, all of the roles which
	        // belong to the user are assembled in one SET and compared against the permissions 
	        // of each file type.
	        // 
	        
	        List<PropertyData> uploadList = new ArrayList<PropertyData>();
	        List<PropertyData> managedFileList ;
	        
	        for (PropertyData propData : fileTypeList){

	            // Update and view permission strings are fetched separately for each built-in
	            // type; the property names passed alongside serve only to label warnings about
	            // unknown role codes.
	            String strUpdatePermissions = ManagedFilesHelper.getPermissionForFileType(tid, propData.getCodeCD(), true);
	            String strViewPermissions = ManagedFilesHelper.getPermissionForFileType(tid, propData.getCodeCD(), false);

	            boolean bUpdate = hasPermission(strUpdatePermissions, 
	            		ManagedFilesHelper.getPermissionPropertyForFileType(propData.getCodeCD(), true), permissionsMap, rolesSet);
	            boolean bView = hasPermission(strViewPermissions, 
	            		ManagedFilesHelper.getPermissionPropertyForFileType(propData.getCodeCD(), false), permissionsMap, rolesSet);

	            // A type the user can neither view nor update is left out of the result.
	            if (bView || bUpdate) { // If either rights, they can see the file in the grid
	            
		            // The flag is set on a copy: the cached object is shared by every user of the
		            // tenancy.
		            PropertyData userPropData = (PropertyData) SerializationUtils.clone(propData);
		            userPropData.setPermission(bUpdate? 1: 0);	// 1 only when the user has update rights
	            
		            uploadList.add(userPropData);
				}
	        }

	        PropertyData propData;   
	        String strUserUploadViewPermissions; 
	        String strUserUploadUpdatePermissions;
	        String strUserUpload;
	        String strUserUploadDesc; 
	        
	        // Client-defined uploads are numbered from 1 and read until the first missing or blank
	        // FILE_UPLOAD_PATH<n>. A gap ends the scan, so with PATH1 and PATH3 set but not PATH2,
	        // PATH3 is never listed.
	        for (int iLoop = 1; (strUserUpload = mCache.getString(tid, "FILE_UPLOAD_PATH" + iLoop)) != null && !strUserUpload.trim().equals(""); iLoop++){

	               strUserUploadDesc = mCache.getString(tid, "FILE_UPLOAD_DESC" + iLoop);
	               // A missing description is replaced by a generated label, e.g. "Customer
	               // defined upload  2".
	               strUserUploadDesc =  (strUserUploadDesc == null) ? ("Customer defined upload  " + iLoop) : strUserUploadDesc;

	            // Either permission string may be null, and hasPermission treats null as open to
	            // every user.
	            strUserUploadViewPermissions = mCache.getString(tid, "FILE_UPLOAD_VIEW_PERMISSIONS" + iLoop);
	            strUserUploadUpdatePermissions = mCache.getString(tid, "FILE_UPLOAD_UPDATE_PERMISSIONS" + iLoop);

	            boolean bUpdate = hasPermission(strUserUploadUpdatePermissions, "FILE_UPLOAD_UPDATE_PERMISSIONS" + iLoop, permissionsMap, rolesSet);
	            boolean bView = hasPermission(strUserUploadViewPermissions, "FILE_UPLOAD_VIEW_PERMISSIONS" + iLoop, permissionsMap, rolesSet);

	            if (bView || bUpdate) {
	                propData = new PropertyData();
	                // The code is the key name, e.g. "FILE_UPLOAD_PATH2", not the path value read
	                // above.
	                propData.setCodeCD("FILE_UPLOAD_PATH" + iLoop);
	                propData.setDescription(strUserUploadDesc);
	                propData.setPermission(bUpdate ? 1 : 0);	// 1 only when the user has update rights

	                uploadList.add(propData);
	            }
	            
	        }
	            
	            // The result holds the built-in types first, in cached order, then the
	            // client-defined uploads by number.
	            managedFileList = new ArrayList<PropertyData>();
	            managedFileList.addAll(uploadList);
	
				return managedFileList;
	    
	    }
	    
	    // 
	    // This method will scan through the list of roles attached to a file upload type. If any one of the 
	    // roles is also there in the list of roles of the current user, the function
	    // returns true. Otherwise, it's set to false. No permissions at all means true.
	    // 
	    
	    public static boolean hasPermission (String permissions, String property, Map<String, String> permissionsMap, Set<String> rolesSet) {

	    	String userPermissionId;
	    	String permissionCode;
	    	String message;
	    	String token;
	    	
	    	StringTokenizer stringTokenizer;
	    	
	
	        // A null permission string grants access. Any non-null string starts from denied, so
	        // an empty or separator-only string, which yields no tokens, returns false.
	        boolean bHasPermission = true;
	    	
	        if (permissions != null){
	
	        	bHasPermission = false;

	    		stringTokenizer = new StringTokenizer(permissions, TOKEN_SEPERATORS);
                while (stringTokenizer.hasMoreTokens()) {

                    token = stringTokenizer.nextToken();
                    // Tokens are trimmed, so "ADMIN, EDITOR" matches the code "EDITOR" despite the
                    // space.
                    permissionCode = token.trim();

                    userPermissionId = permissionsMap.get(permissionCode);

                    // An unknown code is logged and skipped, and it neither grants access nor
                    // stops the scan. For example, "ADMIN,TYPO" still returns true for a user
                    // holding ADMIN.
                    if (userPermissionId == null) {

                		message = "Managed Files. File upload permission ["
                        	+ property + "] contains an unknown role code [" + permissionCode + "].";
                		log.warn(message);

                    } else {
	
    	    			// The loop keeps going after a match, so every unknown code in the string
    	    			// is still logged.
    	    			if (rolesSet.contains(userPermissionId)) bHasPermission = true;
	
                    }
                }
	        }
	         
	        return bHasPermission;
	    
	    }
	
	    /**
         * This method validates the password entered against the password valiation rules.
         * The rules are read from the cache for the given tenancy. 
         * 
         * @param tid the tenancy id.
         * @param request The request object.
         * @param strPassword the password string whose criteria needs to be validated.
         * @param errors the ActionErrors object to which validation error messages needs to be added.
         * @param userId the user Id.
         * 
         * @return boolean <code>true</code> if password meets validation requirements else <code>false</code>
         * 
         */
        public static boolean validatePassword(int tid, HttpServletRequest request, String strPassword, ActionErrors errors, int userId){

         	log.info("Validate password for user id " + userId);
         	// These defaults apply whenever a setting cannot be read: length 6 to 10, no
         	// character-class minimums and verbose messages.
         	int iMinlength = 6;
         	int iMaxLength = 10;
         	int iSetMaxAttempts = 0;
         	int iMinLetters = 0;
         	int iMinUpperCaseLetters = 0;
         	int iMinLowerCaseLetters = 0;
         	int iMinNumberChars = 0;
         	int iMinNonAlphaNumeric = 0;
         	int iMinCombinations = 0;
         	int iPasswordVerbosity = PASSWORD_MESSAGE_DETAIL_DEFAULT;
         	// If getInstance throws, mCache stays null. Every later getInt then throws inside its
         	// own try, so every setting keeps its default and the invalid-pattern loop stops at
         	// once.
         	VRMCacheManager mCache = null;
         	try
         	{		    	

         	    mCache = VRMCacheManager.getInstance(request);
         		// Each setting is read in its own try block, so one bad or missing value does not
         		// stop the others from loading.
         		iMinlength = mCache.getInt(tid, "PASSWORD_MINLENGTH");
         	}
         	catch (Exception ex)
         	{

                 log.warn("Invalid value for  PASSWORD_MINLENGTH defaulting to " + iMinlength + ".");
         	}      

         	log.debug("iMinlength=" + iMinlength);
         	
         	try
         	{		    	
         		iPasswordVerbosity = mCache.getInt(tid, "PASSWORD_MESSAGE_DETAIL");
         	}
         	catch (Exception ex)
         	{
         		log.warn("Invalid value for PASSWORD_MESSAGE_DETAIL defaulting to " + PASSWORD_MESSAGE_DETAIL_DEFAULT );
         	}
         	
         	try
         	{		    	
         		iMaxLength = mCache.getInt(tid, "PASSWORD_MAXLENGTH");
         	}
         	catch (Exception ex)
         	{

                 log.warn("Invalid value for  PASSWORD_MAXLENGTH defaulting to " + iMaxLength + ".");
         	}      

         	log.debug("iMaxLength=" + iMaxLength);

         	try
         	{		    	
         		iSetMaxAttempts = mCache.getInt(tid, "PASSWORD_SET_MAX_ATTEMPTS");
         	}
         	catch (Exception ex)
         	{

                 log.warn("Invalid value for  PASSWORD_SET_MAX_ATTEMPTS defaulting to " + iSetMaxAttempts + ".");
         	}      

         	log.debug("iSetMaxAttempts=" + iSetMaxAttempts);

         	try
         	{		    	
         		iMinLetters = mCache.getInt(tid, "PASSWORD_MIN_LETTERS");
         	}
         	catch (Exception ex)
         	{

                 log.warn("Invalid value for  PASSWORD_MIN_LETTERS defaulting to " + iMinLetters + ".");
         	}      

         	log.debug("iMinLetters=" + iMinLetters);

         	try
         	{		    	
         		iMinUpperCaseLetters = mCache.getInt(tid, "PASSWORD_MIN_UPPERCASE_LETTERS");
         	}
         	catch (Exception ex)
         	{

                 log.warn("Invalid value for  PASSWORD_MIN_UPPERCASE_LETTERS defaulting to " + iMinUpperCaseLetters + ".");
         	}      

         	log.debug("iMinUpperCaseLetters=" + iMinUpperCaseLetters);

         	try
         	{		    	
         		iMinLowerCaseLetters = mCache.getInt(tid, "PASSWORD_MIN_LOWERCASE_LETTERS");
         	}
         	catch (Exception ex)
         	{

                 log.warn("Invalid value for  PASSWORD_MIN_LOWERCASE_LETTERS defaulting to " + iMinLowerCaseLetters + ".");
         	}      

         	log.debug("iMinLowerCaseLetters=" + iMinLowerCaseLetters);

         	try
         	{		    	
         		iMinNumberChars = mCache.getInt(tid, "PASSWORD_MIN_NUMBER_CHARS");
         	}
         	catch (Exception ex)
         	{

                 log.warn("Invalid value for  PASSWORD_MIN_NUMBER_CHARS defaulting to " + iMinNumberChars + ".");
         	}      

         	log.debug("iMinNumberChars=" + iMinNumberChars);

         	try
         	{		    	
         		iMinNonAlphaNumeric = mCache.getInt(tid, "PASSWORD_MIN_NON_ALPHANUMERIC");
         	}
         	catch (Exception ex)
         	{

                 log.warn("Invalid value for  PASSWORD_MIN_NON_ALPHANUMERIC defaulting to " + iMinNonAlphaNumeric + ".");
         	}      

         	log.debug("iMinNonAlphaNumeric=" + iMinNonAlphaNumeric);

         	try
         	{		    	
         		iMinCombinations = mCache.getInt(tid, "PASSWORD_MIN_COMBINATIONS");
         	}
         	catch (Exception ex)
         	{

                 log.warn("Invalid value for  PASSWORD_MIN_COMBINATIONS defaulting to " + iMinCombinations + ".");
         	}      

         	log.debug("iMinCombinations=" + iMinCombinations);

         	String strInvalidPatternCheck = null ;
         	boolean ok = true;

         	// fnCheckMinLength returns true on failure, whether the password is too short or too
         	// long. With the defaults, "abc" fails, and the verbose message carries both bounds, 6
         	// and 10.
         	if (fnCheckMinLength(iMinlength, strPassword, iMaxLength))	{
         		ok = false;
         		if (iPasswordVerbosity == PASSWORD_MESSAGE_DETAIL_VERBOSE) {
         			errors.add("PassMinValue", new ActionMessage("error.pass.min.value", String.valueOf(iMinlength), String.valueOf(iMaxLength)));
         		}
         		else
         		{
         			ok = false;	// & we do nothing
         		}
         	}
         	
         	// Counts how many enabled character-class rules the password meets; a rule whose
         	// minimum is 0 is disabled and is neither checked nor counted.
         	int combinationCount = (iMinLetters == 0 ? 0 : (VRMUtility.checkMinLetters(strPassword, iMinLetters) ? 1 : 0)) +
         			(iMinUpperCaseLetters == 0 ? 0 : (VRMUtility.checkMinUpperLetters(strPassword, iMinUpperCaseLetters) ? 1 : 0)) +
         			(iMinLowerCaseLetters == 0 ? 0 : (VRMUtility.checkMinLowerLetters(strPassword, iMinLowerCaseLetters) ? 1 : 0)) +
         			(iMinNumberChars == 0 ? 0 : (VRMUtility.checkMinNumericChars(strPassword, iMinNumberChars) ? 1 : 0)) +
         			(iMinNonAlphaNumeric == 0 ? 0 : (VRMUtility.checkMinNonAlphanumericChars(strPassword, iMinNonAlphaNumeric) ? 1 : 0));
         	
         	// The number of enabled rules, from 0 to 5.
         	int totalCombinations = (iMinLetters == 0 ? 0 : 1) +
         	(iMinUpperCaseLetters == 0 ? 0 : 1) +
         	(iMinLowerCaseLetters == 0 ? 0 : 1) +
         	(iMinNumberChars == 0 ? 0 : 1) +
         	(iMinNonAlphaNumeric == 0 ? 0 : 1);
         	

         	// A configured minimum of 0, or one above the enabled count, is clamped to the enabled
         	// count, meaning every enabled rule is required. With 3 rules enabled, a setting of 5
         	// or 0 becomes 3, while 2 stays 2.
         	if (totalCombinations < iMinCombinations || iMinCombinations == 0) {
         		iMinCombinations = totalCombinations;
         	}

         	log.debug("Combinations met=" + combinationCount + " Min combinations=" + iMinCombinations + " Total combinations=" + totalCombinations);

         	// Tracing with 3 enabled rules and a minimum of 2: meeting 1 rule fails, but meeting 2
         	// passes even though the third class is missing. With no rules enabled, both counts
         	// are 0 and this never fails.
         	if (combinationCount != totalCombinations && combinationCount < iMinCombinations) {
         		ok = false;

         		// Inside the failure branch, each class is rechecked against its own minimum, so
         		// in verbose mode every unmet class gets its own message even when only the
         		// combination count caused the failure.
         		if (!VRMUtility.checkMinLetters(strPassword, iMinLetters)) {
         			if (iPasswordVerbosity == PASSWORD_MESSAGE_DETAIL_VERBOSE) {
         				errors.add("pwdMinLetters", new ActionMessage("error.password.min.letters",Integer.valueOf(iMinLetters)));
         			}
         			else
         			{
         				ok = false;	// & we do nothing
         			}
         			log.info("Password must have at least " + iMinLetters + " letters.");
         			
         		}

         		if (!VRMUtility.checkMinUpperLetters(strPassword, iMinUpperCaseLetters)) {
         			
         			if (iPasswordVerbosity == PASSWORD_MESSAGE_DETAIL_VERBOSE) {
         				errors.add("pwdMinUpperLetters", new ActionMessage("error.password.min.upper.letters",Integer.valueOf(iMinUpperCaseLetters)));
         			}
         			else
         			{
         				ok = false;	// & we do nothing
         			}

         			log.info("Password must have at least " + iMinUpperCaseLetters + " upper letters.");
         			
         		}

         		if (!VRMUtility.checkMinLowerLetters(strPassword, iMinLowerCaseLetters)) {

         			
         			if (iPasswordVerbosity == PASSWORD_MESSAGE_DETAIL_VERBOSE) {
         				errors.add("pwdMinLowerLetters", new ActionMessage("error.password.min.lower.letters",Integer.valueOf(iMinLowerCaseLetters)));
         			}
         			else
         			{
         				ok = false;	// & we do nothing
         			}

         			log.info("Password must have at least " + iMinLowerCaseLetters + " lower letters.");

         		}

         		if (!VRMUtility.checkMinNumericChars(strPassword, iMinNumberChars)) {

         			if (iPasswordVerbosity == PASSWORD_MESSAGE_DETAIL_VERBOSE) {
         				errors.add("pwdMinNumericChars", new ActionMessage("error.password.min.digits",Integer.valueOf(iMinNumberChars)));
         			}
         			else
         			{
         				ok = false;	// & we do nothing
         			}

         			log.info("Password must have at least " + iMinNumberChars + " digits.");

         		}


         		if (!VRMUtility.checkMinNonAlphanumericChars(strPassword, iMinNonAlphaNumeric)) {

         			if (iPasswordVerbosity == PASSWORD_MESSAGE_DETAIL_VERBOSE) {
         				errors.add("pwdMinNonAlphanumericChars", new ActionMessage("error.password.min.alphanumeric",Integer.valueOf(iMinNonAlphaNumeric)));
         			}
         			else
         			{
         				ok = false;	// & we do nothing
         			}

         			log.info("Password must have at least " + iMinNonAlphaNumeric + " alphanumeric characters.");

         		}

         		if (iMinCombinations > 0) {
         			
         			if (iPasswordVerbosity == PASSWORD_MESSAGE_DETAIL_VERBOSE) {
         				// Reports met against required, e.g. "1" and "2" when one of two required
         				// rules was satisfied.
         				errors.add("pwdMinCombinations", new ActionMessage("error.password.min.combinations",Integer.valueOf(combinationCount), Integer.valueOf(iMinCombinations)));
         			}
         			else
         			{
         				ok = false;	// & we do nothing
         			}
					log.info("Password does not meet the minimum security requirements (" + combinationCount + " of "
							+ iMinCombinations + " met).");
         			
         		}
         	}

         	// Invalid patterns are read as PASSWORD_INVALID_PATTERN1, 2, and so on, until the
         	// first missing key or until any exception.
         	boolean moreInvalidPatterns = true;
         	int patternIndex = 1;

         	do {

         		strInvalidPatternCheck = null;

         		try {

         			strInvalidPatternCheck = mCache.getString(tid, "PASSWORD_INVALID_PATTERN" + patternIndex);
         							    
         			patternIndex += 1;

         			// If we've reached the end of the file properties, then move on
         			if (strInvalidPatternCheck == null) {
         				moreInvalidPatterns = false;
         			} else {

         				// The match is a case-insensitive substring test, so the pattern
         				// "Password" rejects "myPASSWORD1". Every matching pattern is checked, and
         				// in verbose mode each adds its own message under the same property key.
         				if (strPassword.toLowerCase().indexOf(strInvalidPatternCheck.toLowerCase()) != -1) {
         					ok = false;
         					if (iPasswordVerbosity == PASSWORD_MESSAGE_DETAIL_VERBOSE) {
         						errors.add("pwdInvalidPattern", new ActionMessage("error.password.invalid.pattern",strInvalidPatternCheck));					        
         						log.info("Password contains unacceptable pattern " + strInvalidPatternCheck + ".");
         					}
         					else if (iPasswordVerbosity == PASSWORD_MESSAGE_DETAIL_BASIC)
         					{
         						errors.add("pwdInvalidPattern", new ActionMessage("error.password.invalid.pattern.basic"));					        
         						log.info("Password contains unacceptable pattern.");
         					}
         				}
         			}

         		} catch (Exception ex) {
         			moreInvalidPatterns = false;
         		}

         	} while (moreInvalidPatterns);
         	
         	// Basic mode ends with one summary message whenever any check failed, so a basic-mode
         	// pattern failure yields both the short pattern message and this summary.
         	if (iPasswordVerbosity == PASSWORD_MESSAGE_DETAIL_BASIC && !ok ) {
         		errors.add("pwdMinRequirements", new ActionMessage("error.password.change.basic"));					        
         	}

         	// True only when the length, combination and pattern checks all passed; with other
         	// verbosity values, errors may be empty even when this is false.
         	return ok;
         	
         }
         
         
         
         /**
          * This function does the length check on the password entered
          * @param minLength - minimum allowed length
          * @param strToFind - Which string should be checked
          * @param maxLength - maximum allowed length
          * @return boolean - false if the string length is within the limits else true
          */
         public static boolean fnCheckMinLength(int minLength, String strToFind, int maxLength)
         {
         	// strToFind must be non-null. The bounds are inclusive: with 6 and 10, lengths 6 and
         	// 10 pass while 5 and 11 fail, and if minLength exceeds maxLength every length fails.
         	int strLength = strToFind.length();
         	if (strLength >= minLength && strLength <= maxLength ) {
         		return false;
         	} else {
         		return true;
         	}
         }

}
