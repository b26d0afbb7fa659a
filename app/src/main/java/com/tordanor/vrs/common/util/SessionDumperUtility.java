/*
 * Keeps process-wide switches, read from the global properties file, that turn
 * application-context, per-session and per-request dump logging on or off, together with the
 * folder and file names the dumps use. initialize loads the three flags, prepares the dump folder
 * when any flag is on, and keeps the servlet context only while application-context logging is on.
 * While session logging is on, setUserDetails and removeUserDetails maintain a user-id-to-session
 * map, and getUserDetailsMap hands it out. Every static method works on one instance created at
 * class load. Until initialize has run, every flag reads false.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionDumperUtility 
{
	
	/**
	 * Shared by every message of this class, not only by initialization.
	 */
	private static Log initializationStaticLogger = LogFactory.getLog(SessionDumperUtility.class);
	
	/**
	 * Created eagerly at class load, so the static methods can use its fields without calling
	 * getInstance first.
	 */
	private static SessionDumperUtility sessionDumperUtility = new SessionDumperUtility();
	
	private ServletContext applicationContext = null;
	/**
	 * Maps user id to HttpSession. It is filled only while logInSessionInfo is true. Hashtable
	 * synchronizes each single call and rejects null keys and null values.
	 */
	private Map<String,HttpSession> userSessionMap = new Hashtable<String,HttpSession>();
	private boolean logInEveryRequestInfo = false;
	private boolean logInSessionInfo = false;
	private boolean logInApplicationContextInfo = false;
	
	/**
	 * Stays empty until configureDumpFolder builds it. Once it is non-empty, later calls reuse it
	 * and do not rebuild it.
	 */
	private String dumpLogFilesRootPath =  "";
	
	/**
	 * Used as the folder name when the DUMP property lookup throws.
	 */
	private static String DEFAULT_DUMP_LOG_FILES_FOLDER = "dump_logs";
	
	//Following are file names only and not full path
	private static String dumpGlobalFileName = "VRSDumpGlobal.log";
	private static String dumpSessionFileName = "VRSDumpSession.log";
	private static String dumpRequestFileName = "VRSDumpRequest.log";
	
	private SessionDumperUtility(){
		
	}
	
	public static SessionDumperUtility getInstance(){
		// The field is assigned at class load, and nothing shown here clears it, so this normally
		// returns the existing instance.
		if(sessionDumperUtility == null){
			sessionDumperUtility = new SessionDumperUtility(); 
		}
		
		return sessionDumperUtility;
	}
	
	public static void  initialize(ServletContext servletContext){

		SessionDumperUtility sessionDumperUtility = SessionDumperUtility.getInstance();
		// The flags must be loaded before the check below, because that check reads
		// logInApplicationContextInfo.
		initializeLogging();
		
		// The context is stored at most once, so a later call with a different context keeps the
		// first one. With global logging off it is never stored, and getApplicationContext returns
		// null.
		if(sessionDumperUtility.logInApplicationContextInfo && sessionDumperUtility.applicationContext == null && servletContext != null){
			sessionDumperUtility.applicationContext = servletContext;
			initializationStaticLogger.info(".....SessionDumperUtility initialized with Servlet Context.....");
		}else{
			initializationStaticLogger.info(".....SessionDumperUtility initialized.....");
		}		
	}
	
	private static void initializeLogging(){
		
		// Every flag follows the same steps: start at "0", take the property value, fall back to
		// "0" if the lookup throws or gives null or empty, then trim and convert.
		String allowDumpGlobalProperty = "0";
		try{
		allowDumpGlobalProperty = FilePropertyManager.getProperty(1,"ALLOW_DUMP_GLOBAL", "VRSGlobal.properties");
		}catch(VermilionFatalException vermilionFatalException){
			allowDumpGlobalProperty = "0";
		}
		if(StringUtils.isEmpty(allowDumpGlobalProperty)){
			allowDumpGlobalProperty = "0";
		}
		sessionDumperUtility.logInApplicationContextInfo = VRMUtility.convertToBoolean(allowDumpGlobalProperty.trim());
		
		
		String allowDumpSessionProperty = "0";
		try{
		allowDumpSessionProperty = FilePropertyManager.getProperty(1,"ALLOW_DUMP_SESSION", "VRSGlobal.properties");
		}catch(VermilionFatalException vermilionFatalException){
			allowDumpSessionProperty = "0";
		}
		if(StringUtils.isEmpty(allowDumpSessionProperty)){
			allowDumpSessionProperty = "0";
		}
		sessionDumperUtility.logInSessionInfo = VRMUtility.convertToBoolean(allowDumpSessionProperty.trim());
		
		
		String dumpEveryRequestProperty = "0";
		try{
			dumpEveryRequestProperty = FilePropertyManager.getProperty(1,"DUMP_EVERY_REQUEST", "VRSGlobal.properties");
		}catch(VermilionFatalException vermilionFatalException){
			dumpEveryRequestProperty = "0";
		}
		
		if(StringUtils.isEmpty(dumpEveryRequestProperty)){
			dumpEveryRequestProperty = "0";
		}
		
		sessionDumperUtility.logInEveryRequestInfo = VRMUtility.convertToBoolean(dumpEveryRequestProperty.trim());
		
		// The folder is prepared only when at least one dump kind is on. A failure is swallowed so
		// startup continues. Depending on where it failed, dumpLogFilesRootPath is either still
		// empty or names a folder that does not exist.
		if(sessionDumperUtility.logInApplicationContextInfo || sessionDumperUtility.logInSessionInfo || sessionDumperUtility.logInEveryRequestInfo){
			try{
				configureDumpFolder();
			}catch(VermilionFatalException vermilionFatalException){
				//dump folder configuration failures are ignored here
			}
		}
		
		// Logs the final flag values, so the effective settings show in the startup log.
		initializationStaticLogger.info(".....Logging of Application Context Information::"+sessionDumperUtility.logInApplicationContextInfo);
		
		initializationStaticLogger.info(".....Logging of Session Information::"+sessionDumperUtility.logInSessionInfo);
		
		initializationStaticLogger.info(".....Logging of Every request Information::"+sessionDumperUtility.logInEveryRequestInfo);
	}
	
	public static boolean isLogInEveryRequestInfo() {
		return sessionDumperUtility.logInEveryRequestInfo;
	}

	public static boolean isLogInSessionInfo() {
		return sessionDumperUtility.logInSessionInfo;
	}

	public static boolean isLogInGlobalInfo() {
		return sessionDumperUtility.logInApplicationContextInfo;
	}
	
	public static ServletContext getApplicationContext() {
		return sessionDumperUtility.applicationContext;
	}	
	
	/**
	 * Does nothing when session logging is off or when userId is null or blank. An existing entry
	 * for the same id is replaced. httpSession must not be null, because Hashtable rejects null
	 * values.
	 */
	public static void  setUserDetails(String userId, HttpSession httpSession){
		
		if(sessionDumperUtility.logInSessionInfo && userId !=null && userId.trim().length() > 0){
		sessionDumperUtility.userSessionMap.put(userId, httpSession);
		String infoMessage = ".....User Id: "+userId +" session has been set to User SessionMap.....";
		initializationStaticLogger.info(infoMessage);
		}
	}
	
	public static void removeUserDetails(String userId){
				
	// Does nothing when session logging is off or when the id is not in the map.
	if(sessionDumperUtility.logInSessionInfo && sessionDumperUtility.userSessionMap.containsKey(userId)){		
		sessionDumperUtility.userSessionMap.remove(userId);			
		String infoMessage = ".....User Id: "+userId +" session has been removed from User SessionMap.....";
		initializationStaticLogger.info(infoMessage);
		}
	}
	
	/**
	 * Returns the live map, not a copy, so callers see later additions and removals. Returns null
	 * whenever session logging is off.
	 */
	public static Map<String,HttpSession> getUserDetailsMap(){
		Map<String,HttpSession> userSessionMap = null;
		if(sessionDumperUtility.logInSessionInfo){	
			userSessionMap =sessionDumperUtility.userSessionMap;
		}
		
		return userSessionMap;
	}
	
	
	/**
	 * Clears only the map and the context. The flags and the dump path keep their values.
	 */
	public static void remove(){		
		sessionDumperUtility.userSessionMap = null;		
		sessionDumperUtility.applicationContext = null;
		
		initializationStaticLogger.info(".....SessionDumperUtility's details have been removed.....");
	}
	
	
	/**
	 * Builds the path only once, from ROOT_DATA_PATH, the prefix for tid 1 (which
	 * TenantConfigUtility returns without an underscore) and the DUMP folder name. For example, a
	 * root of /data and folder dump_logs are joined with tenancy 1's code between them.
	 */
	public static void configureDumpFolder()throws VermilionFatalException{
		if(StringUtils.isEmpty(sessionDumperUtility.dumpLogFilesRootPath)){
			String rootDataPath = FilePropertyManager.getProperty(1,"ROOT_DATA_PATH", "VRSGlobal.properties");
			String defaultTenancyPrefix  = TenantConfigUtility.getTenancySpecificDirectoryPrefix(1);
			String dumpLogFilesFolder 	= DEFAULT_DUMP_LOG_FILES_FOLDER;
			try{
			dumpLogFilesFolder 	= FilePropertyManager.getProperty(1,"DUMP", "VRSGlobal.properties");
			}catch(VermilionFatalException vermilionFatalException){
				initializationStaticLogger.info("Dump folder Property (DUMP) in global properties file has not been configured so considering default folder "+DEFAULT_DUMP_LOG_FILES_FOLDER +" for storing log files.");
			}
			
			sessionDumperUtility.dumpLogFilesRootPath  = VRMUtility.concatenateFilePathComponents(rootDataPath, defaultTenancyPrefix, dumpLogFilesFolder);
		}
		
		File dumpDirectory = new File(sessionDumperUtility.dumpLogFilesRootPath);
		
		if (!dumpDirectory.exists()) {
            // mkdir creates only the last directory, so the parent path must already exist. If
            // creation fails, the method throws with code 15103.
            if (!dumpDirectory.mkdir()) {
                String errorMessage = "Error: Dump folder did not exist. Tried to create but unable to. Please check folder permissions and create it. ";
                initializationStaticLogger.error(errorMessage);
                throw new VermilionFatalException(errorMessage, 15103);
            }else{
            	initializationStaticLogger.info("Dump folder did not exist. So dump folder " + dumpDirectory.getName() + " has been created (Path: " + dumpDirectory.getAbsolutePath() +").");
            }
        }
	}
	
	
	/**
	 * Empty until configureDumpFolder has built the path.
	 */
	public static String getDumpLogFilesRootPath() {
		return sessionDumperUtility.dumpLogFilesRootPath;
	}

	/**
	 * These return bare file names, which callers combine with getDumpLogFilesRootPath.
	 */
	public static String getDumpGlobalFileName() {
		return dumpGlobalFileName;
	}

	public static String getDumpSessionFileName() {
		return dumpSessionFileName;
	}

	public static String getDumpRequestFileName() {
		return dumpRequestFileName;
	}
}
