package com.tordanor.vrs.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LicenseDecoder;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VRMUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

 /**
* Permission manager responsible for retrieving user permissions for
* menu items from the VERMILION_USER_PERMISSIONS cache in memory 
* and formatting them into an XML
* The format of the xml is
* <menuperm>
*	<menu id='1'>2</menu>
* </menuperm>
 */
public class PermissionManager {
	
/** 
 * The permissions fetched from the VRMCacheManager
 */	
	Hashtable userPermissions;	
	 
	
	private static Log logManager = LogFactory.getLog(PermissionManager.class);
	
	public static final int ROLES = 1;
	public static final int USER = 2;
	public static final int ENTITIES = 3;
	public static final int CONNECTORS = 4; 
	public static final int RECORDSETS = 5;
	public static final int DATASOURCES = 6;
	public static final int VIEW_DATA = 7; 
	public static final int INTERNAL_DATA = 8;
	public static final int ENTITY_DATA = 9;
	public static final int STYLES = 10;
	public static final int COMPONENTS = 11;
	public static final int REPORTS = 12;
	public static final int SCHEDULE = 13;
	public static final int SCHEDULE_DEFINITION = 14;
	public static final int EXPLORER = 15;
	public static final int GENERATE = 16;
	public static final int TRANSLATION = 17;
	public static final int TASK_LIST = 18;
	public static final int AUDIT_TRAIL = 19;
    public static final int MANAGE_FILES = 20;
    public static final int PROCESS_CONTROL = 21;
    public static final int USER_PREFERENCES = 22;
    public static final int REJECT_TASK_DEPS = 23;
    public static final int REPORT_CHECK_OUT_IN = 24;
    public static final int OBLIGATION_RULES = 25;
    
    // Type IDs representing pages that may require access rights checking
    public static final int SCHEDULE_TASK_LIST = 100;
    
	public static final int VIEW = 1;
	public static final int UPDATE = 2;
	
    public static final String COMPONENT_OBJ = "COMPONENT_OBJ";
    public static final String CONNECTOR_OBJ = "CONNECTOR_OBJ";
    public static final String DST_OBJ = "DST_OBJ";
    public static final String DST_DATA_OBJ = "DST_DATA_OBJ";
    public static final String ENTITY_OBJ = "ENTITY_OBJ";
    public static final String ENTITY_DATA_OBJ = "ENTITY_DATA_OBJ";
    public static final String ENTITY_ROW_OBJ = "ENTITY_ROW_OBJ";
    public static final String ENTITY_FIELD_OBJ = "ENTITY_FIELD_OBJ";
    public static final String REPORT_OBJ = "REPORT_OBJ";
    public static final String RECORDSET_OBJ = "RECORDSET_OBJ";
    public static final String STYLE_OBJ = "STYLE_OBJ";
    public static final String SCHEDULE_DEFN_OBJ = "SCHEDULE_DEFN_OBJ";
    public static final String SCHEDULE_OBJ = "SCHEDULE_OBJ";
    
	
	/**
	 * Method getPermissionXML
	 */
	public String getPermissionXML(HttpServletRequest request) {
		String permissionXML="<menuperm/>";
			try {
					VRMCacheManager cache = VRMCacheManager.getInstance(request);
					userPermissions = (Hashtable)cache.getObject("VERMILION_USER_PERMISSIONS", 14202);
					if (userPermissions==null)
						logManager.warn("Session Expired. User permissions not found.");
					else {
						StringBuilder sbufXML = new StringBuilder();           
						sbufXML.append("<menuperm>");
				     	Enumeration enumPerm = userPermissions.keys();	   
						while (enumPerm.hasMoreElements())
						{
							 Object objPerm = enumPerm.nextElement();	
									 									 
						 	 sbufXML.append("<menu");
						 	 sbufXML.append( " id='" + objPerm + "'>");							 
						 	 sbufXML.append(userPermissions.get(objPerm));
						 	 sbufXML.append("</menu>");
						}	
						sbufXML.append("</menuperm>");
						permissionXML = sbufXML.toString();											
					}
			} catch (Exception e) {
				logManager.error(e.getMessage(), e);
			}
			return permissionXML;
	}	
	
	/**
	 * Method getPermission. To retrieve the permission for a particular menu item
	 * @param iPermissionID The menu item id for the type of data
	 * @return int The permission value for the given object
	 */
	public int getPermission(int iPermissionID, HttpServletRequest request){
		int permissionVal=0;
		VRMCacheManager cache = null;
		try {
				cache = VRMCacheManager.getInstance(request);
				userPermissions = (Hashtable)cache.getObject("VERMILION_USER_PERMISSIONS", 14202) ;
				permissionVal= VRMUtility.convertToInt((String)userPermissions.get(String.valueOf(iPermissionID)),0);				
		} catch (Exception e) {
			logManager.error(e.getMessage(), e);
		} finally {
			cache = null;
		}
		return permissionVal;
	}		
	
	/** 
	 * Method checkSession
	 * Checks tenancy-specific session data to prevent unauthorised access to the site content. It validates that the event type of request is only allowed according to the permission
	 * @param tid must specify the tid value for the tenancy if the session is tenancy specific
	 * @param mapping
	 * @param request
	 * @param function
	 * @return ActionForward
	 */	
	public static ActionForward checkSession(int tid, ActionMapping mapping, HttpServletRequest request, int function) {
	    return checkSession(tid, mapping, request, new int[] {function}, VIEW);
	}
	
	/** 
	 * Method checkSession
	 * Checks tenancy-specific session data to prevent unauthorised access to the site content. It validates that the event type of request is only allowed according to the permission
	 * @param tid must specify the tid value for the tenancy if the session is tenancy specific
	 * @param mapping
	 * @param request
	 * @param functions
	 * @return ActionForward
	 */	
    public static ActionForward checkSession(int tid, ActionMapping mapping, HttpServletRequest request, int[] functions) {
        return checkSession(tid, mapping, request, functions, VIEW);
    }

	/** 
	 * Method checkSession
	 * Checks tenancy-specific session data to prevent unauthorised access to the site content. It validates that the event type of request is only allowed according to the permission
	 * @param tid must specify the tid value for the tenancy if the session is tenancy specific
	 * @param mapping
	 * @param request. A HTTPServletRequest
	 * @param function.   action possible with specific permission
	 * @param minPermissionRequired
	 * @return ActionForward
	 */	
	public static ActionForward checkSession(int tid, ActionMapping mapping, HttpServletRequest request, int function, int minPermissionRequired){
        return checkSession(tid, mapping, request, new int[] {function}, minPermissionRequired);
	}
	/** 
	 * Method checkSession
	 * Checks tenancy-specific session data to prevent unauthorised access to the site content. It validates that the event type of request is only allowed according to the permission
	 * @param tid must specify the tid value for the tenancy if the session is tenancy specific
	 * @param mapping
	 * @param request. A HTTPServletRequest
	 * @param functions.   actions possible with specific permission
	 * @param minPermissionRequired
	 * @return ActionForward
	 */	
    public static ActionForward checkSession(int tid, ActionMapping mapping, HttpServletRequest request, int[] functions, int minPermissionRequired){
        ActionForward forward = checkSession(tid, mapping, request);
        if (forward != null) return forward;
        return checkPermission(tid, mapping, request, functions, minPermissionRequired);

	}
    

	/** 
	 * Method checkPermission
	 * Checks that the user has at least view permission for the given function
	 * @param tid must specify the tid value for the tenancy if the session is tenancy specific
	 * @param mapping
	 * @param request. A HTTPServletRequest
	 * @param function.   action possible with specific permission
	 * @return ActionForward
	 */	
    public static ActionForward checkPermission(int tid, ActionMapping mapping, HttpServletRequest request, int function){
        return checkPermission(tid, mapping, request, new int[] {function}, VIEW);
    }

	/** 
	 * Method checkPermission
	 * Checks that the user has at least view permission for each of the given functions
	 * @param tid must specify the tid value for the tenancy if the session is tenancy specific
	 * @param mapping
	 * @param request. A HTTPServletRequest
	 * @param functions.   actions possible with specific permission
	 * @return ActionForward
	 */	
    public static ActionForward checkPermission(int tid, ActionMapping mapping, HttpServletRequest request, int[] functions){
        return checkPermission(tid, mapping, request, functions, VIEW);
    }

	/** 
	 * Method checkPermission
	 * Checks tenancy-specific session data to prevent unauthorised access to the site content. It validates that the event type of request is only allowed according to the permission
	 * @param tid must specify the tid value for the tenancy if the session is tenancy specific
	 * @param mapping
	 * @param request. A HTTPServletRequest
	 * @param function.   action possible with specific permission
	 * @param minPermissionRequired
	 * @return ActionForward
	 */	
    public static ActionForward checkPermission(int tid, ActionMapping mapping, HttpServletRequest request, int function, int minPermissionRequired){
        return checkPermission(tid, mapping, request, new int[] {function}, minPermissionRequired);
    }

    	/** 
	 * Method checkPermission
	 * Checks tenancy-specific session data to prevent unauthorised access to the site content. It validates that the event type of request is only allowed according to the permission
	 * @param tid must specify the tid value for the tenancy if the session is tenancy specific
	 * @param mapping
	 * @param request. A HTTPServletRequest
	 * @param functions.   actions possible with specific permission
	 * @param minPermissionRequired
	 * @return ActionForward
	 */	
	public static ActionForward checkPermission(int tid, ActionMapping mapping, HttpServletRequest request, int[] functions, int minPermissionRequired){
		ActionForward forward = null;
        
        // Flag for page permissions enforcement
        boolean enforceRolePagePermissions = false;
        
        try {
            enforceRolePagePermissions = VRMUtility.convertToBoolean(
                    FilePropertyManager.getProperty(tid, "ENFORCE_ROLE_PAGE_PERMISSIONS", "VRSGlobal.properties"));
        } catch (Exception e) {
            // Ignore. The default value is false
        }
        if (enforceRolePagePermissions ) {
            for (int function : functions) {
                int perm = 0;
                // Special case - new pseudo-function code which reflects two actual functions
                // representing access to scheduled task list
                if (function == SCHEDULE_TASK_LIST) {
                    int taskListFunction = PermissionManager.TASK_LIST;
                    int scheduleFunction = PermissionManager.SCHEDULE;
                    int taskListPerm = new PermissionManager().getPermission(taskListFunction, request);
                    int schedulePerm = new PermissionManager().getPermission(scheduleFunction, request);
                    // Adopt the higher of the two permissions
                    perm = taskListPerm > schedulePerm ? taskListPerm : schedulePerm; 
                    
                } else perm = new PermissionManager().getPermission(function, request);
                if (perm < minPermissionRequired) {
                    forward = mapping.findForward("PermissionError");
                    return forward;
                }
            }
        }
		return forward; // permission check passed
	}


	/** 
	 * Method checkObjectPermission
	 * Checks that an object-level permission is allowed
	 * @param tid
	 * @param mapping
	 * @param request. A HTTPServletRequest
	 * @param objectType
	 * @param userId
	 * @param minPermissionRequired
	 * @param objectId
	 * @return ActionForward errorForward. Returns null if there is no error otherwise returns the permission error forward
	 */     
    public static ActionForward checkObjectPermission(int tid, ActionMapping mapping, HttpServletRequest request, String objectType, int userId, int minPermissionRequired, int... objectId)
        throws VermilionFatalException, VermilionNonFatalException {
        ActionForward forward = null;
        int perm = getObjectPermission(tid, objectType, userId, objectId);
        if (perm < minPermissionRequired) forward = mapping.findForward("PermissionError");
        return forward;
    }
    
	/** 
	 * Method getObjectPermission
	 * Retrieves the object-level permission of the user
	 * @param tid
	 * @param objectType
	 * @param userId
	 * @param objectId
	 * @return int The permission value for the given object
	 */     
    public static int getObjectPermission(int tid, String objectType, int userId, int... objectId)
        throws VermilionFatalException, VermilionNonFatalException {
        return CommonBD.getObjectPermission(tid, objectType, userId, objectId);
    }

    /** 
	 * Method checkSession
	 * Checks that the request belongs to a logged-in user and that the license has not expired
	 * @param tid
	 * @param mapping
	 * @param request
	 * @return ActionForward Returns null if the session is valid, or an ActionForward to the session or license expiry error page
	 */ 
	public static ActionForward checkSession(int tid, ActionMapping mapping, HttpServletRequest request){
		ActionForward forward = null;
		VRMCacheManager cache = null;
		
		try {		
			cache = VRMCacheManager.getInstance(request);
			String strUserID = cache.getString("VERMILION_USER_ID", 14202);
			
			String strLicenseKey=FilePropertyManager.getProperty(1,"LICENSE_KEY","VRSGlobal.properties");		
			LicenseDecoder objLicenseDec = new LicenseDecoder(strLicenseKey);			
						 
			if (strUserID != null){
				
				boolean ssoLogin = VRMUtility.convertToBoolean(cache.getString("VERMILION_SSO_LOGIN", 14202));
				if (ssoLogin) {
				    String authUserId = cache.getString("VERMILION_SSO_AUTH_USER_ID", 14202);
				    if (authUserId == null || !authUserId.equals(request.getRemoteUser())) return mapping.findForward("SessionExpiryError"); 
				}
			    
				/** FOR Date Validation **/
				String strExpDate= (String)objLicenseDec.getLicenseConstraint(3);
				Date dtToday = new Date();
				SimpleDateFormat sdFormat= new SimpleDateFormat("yyyyMMdd");		
				String strTodayDate = sdFormat.format(dtToday);	
				if (strExpDate.compareTo(strTodayDate) < 0) 
					return mapping.findForward("DateExpiryError");
			}
			else{
				String strExpDate= (String)objLicenseDec.getLicenseConstraint(3);
				Date dtToday = new Date();
				SimpleDateFormat sdFormat= new SimpleDateFormat("yyyyMMdd");		
				String strTodayDate = sdFormat.format(dtToday);	
				if (strExpDate.compareTo(strTodayDate) >= 0)
					return mapping.findForward("SessionExpiryError");
				else
					forward = mapping.findForward("DateExpiryError");
			}			
		} catch (Exception e) {
			logManager.error(e.getMessage(), e);
			forward = mapping.findForward("SessionExpiryError");
		} finally {
			cache = null;
		}
		return forward;
	}
}
