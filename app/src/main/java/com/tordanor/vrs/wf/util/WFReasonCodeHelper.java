/*
 * Keeps one reason-code helper per tenant in a static cache; creating it loads that tenant's
 * reason code list from a classpath resource into id-to-text and text-to-id maps. Callers use
 * determineDefaultOutputStatus, or setDefaultOuputStatusAndReasonCode, to pick the worst status
 * among the input record sets and stamp it on the output. insertInstanceStatus then writes a
 * status row for a data source instance, skipping rows that would repeat the latest one. The
 * status labels and the default status and reason code are static, so every tenant's helper shares
 * them.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.dgs.api.RecordSet;
import com.tordanor.vrs.dgs.api.RecordSetList;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.db.ViewDataStatusDAO;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WFReasonCodeHelper {

	private static Log logManager = LogFactory.getLog(WFReasonCodeHelper.class);

    private static Locale locale;
    private static ResourceBundle messages;

	// Flag set to true if reason codes notes should not be truncated
	private static boolean testingViaTestHarness = false;

	public static final String VERMILION_REASON_CODES_FILE = "/config/VRSReasonCodes.properties";

	/**
	 * Loaded lines longer than this are cut to this many characters before being stored.
	 */
	public static final int MAX_REASON_CODE_TEXT = 60;
	
	/**
	 * Static, so all tenant helpers overwrite the same pair. The getters and
	 * setDefaultOuputStatusAndReasonCode return whatever the most recent
	 * determineDefaultOutputStatus call left here, starting from 0 and the empty string.
	 */
	private static int defaultOutputStatus = 0;
	private static String defaultReasonCode = "";

    private static String okText;
    private static String infoText;
    private static String warnText;
    private static String errorText;
    private static String notesText;

    static {
    	// Runs once when the class loads. Any failure, including a missing key, is logged and
    	// leaves that label and the ones after it null, and getOutputStatusNotes then concatenates
    	// those null labels.
    	try {
            locale = Locale.getDefault();

            messages = ResourceBundle.getBundle("ApplicationResources", locale);

            okText = messages.getString ("reasoncode.ok");
            infoText = messages.getString ("reasoncode.info");
            warnText = messages.getString ("reasoncode.warn");
            errorText = messages.getString ("reasoncode.error");
            notesText = messages.getString ("reasoncode.notes");
    	}
        catch (Throwable t) {
        	WFReasonCodeHelper.logManager.error("Exception retrieving messages " + t.getMessage());
        }
    }

	////////////////////////////////////////
	//   Reason Code Members
	////////////////////////////////////////
	private int tid;
	/**
	 * Maps id to text, with ids numbered from 1 in file order counting only accepted lines.
	 */
	private HashMap<Integer, String> reasonCodesHashSet = new HashMap<Integer, String>();
	/**
	 * Reverse of reasonCodesHashSet; for a duplicated text line it keeps the later id.
	 */
	private HashMap<String, Integer> reasonCodeToIdHashSet = new HashMap<String, Integer>();
	
	////////////////////////////////////////
	//
	//   Constructor and Singleton Pattern Methods
	//
	////////////////////////////////////////
	private WFReasonCodeHelper (int tid) {
		
		this.tid = tid;
		loadReasonCodes();
	}

	/**
	 * Guarded only by the synchronized getInstance, which is its sole reader and writer shown.
	 */
	private static Map<Integer,WFReasonCodeHelper> tidToWFReasonCodeHelperMap = new HashMap<Integer,WFReasonCodeHelper>();
	
	/**
	 * The first call for a tid constructs the helper, and with it reads the reason code file.
	 * Later calls return the cached instance, so file changes are not picked up until the map is
	 * rebuilt.
	 */
	public static synchronized WFReasonCodeHelper getInstance(int tid){
		WFReasonCodeHelper helper = tidToWFReasonCodeHelperMap.get(tid);
		if(helper == null){
			logManager.info("Creating new WFReasonCodeHelper for tid: ["+tid+"]");
			helper = new WFReasonCodeHelper(tid);
			tidToWFReasonCodeHelperMap.put(tid, helper);
		}else {
			logManager.info("Returning existing WFReasonCodeHelper for tid: ["+tid+"]");
		}
		return helper;
	}

	
	/**
	 * Whatever determineDefaultOutputStatus leaves in the shared defaults is written out. That
	 * includes the case where it returned early on null arguments or disabled reason codes, in
	 * which the previous defaults are applied. Failure to set them is only logged.
	 */
	public void setDefaultOuputStatusAndReasonCode(RecordSetList inputRecordSetList, RecordSet outputRecordSet)
	{
		synchronized (WFReasonCodeHelper.class) {
		determineDefaultOutputStatus(inputRecordSetList, outputRecordSet);
		
		try {
			outputRecordSet.setOutputStatus(defaultOutputStatus);
			outputRecordSet.setReasonCode(defaultReasonCode);
		}
		catch (VermilionNonFatalException vermilionFatalException) {
			logManager.warn("Warning. Unable to set default reason code on output record set.");
		}
		}
	}
	
	/**
	 * Appends the label for 0 to 3 to the notes prefix; any other status gets the prefix alone.
	 * For example, status 2 gives notesText followed by warnText.
	 */
	public static String getOutputStatusNotes (int outputStatus)
	{
		String notes = notesText;
		
		if (outputStatus == 0)
		{
			notes += okText;
		}
		else if (outputStatus == 1)
		{
			notes += infoText;
		}
		else if (outputStatus == 2)
		{
			notes += warnText;
		}
		else if (outputStatus == 3)
		{
			notes += errorText;
		}
		
		return notes;
	}

	
	public static void setTestingViaTestHarness (boolean flag)
	{
		testingViaTestHarness = flag;
	}

	public static boolean getTestingViaTestHarness ()
	{
		return testingViaTestHarness;
	}

	/**
	 * Uses the instance tid to check WF_REASON_CODES but writes the static defaults.
	 */
	public void determineDefaultOutputStatus (RecordSetList inputRecordSetList, RecordSet outputRecordSet)
	{
		if (inputRecordSetList == null || outputRecordSet == null)
			return;
		
		// This determines the default reason code. The input record sets are examined in order to
		// determine the worst case, ie the highest numbered output status and its reason code.
		// If no input has a higher status the default output status is 0. A blank reason code
		// leaves the current default reason code unchanged.
		
		// Bow out gracefully if reason codes are not enabled
        if (!isReasonCodesEnabled(tid))
            return;

		// Finds the highest status across all data sources. Only a strictly greater status
		// replaces the current one, so on a tie the earliest record set's reason code wins. For
		// example, statuses 1, 3, 3 with codes A, B, C give 3 and B.
		int numberOfInputDS = inputRecordSetList.getDataSourceCount();

		int highestOutputStatus = 0;
		String highestReasonCode = "";

		// Cycle through each Data Source
		for (int index = 0; index < numberOfInputDS; index++)
		{
			try
			{
				RecordSet inputRecordSet = inputRecordSetList.getRecordSet(index);
				int outputStatus = inputRecordSet.getOutputStatus();
				
				// A status of 0 or below never beats the starting value, so its reason code is
				// never taken.
				if (outputStatus > highestOutputStatus)
				{
					highestOutputStatus = outputStatus;
					highestReasonCode = inputRecordSet.getReasonCode();
				}
			}
			catch (Exception ex)
			{
				// The input record set could not be read. Ignore it
				WFReasonCodeHelper.logManager.warn("Failed to get input record set at index " + index + ". Exception : " + ex.getMessage());
			}
		}
		
		// Always overwritten, so a run where every input is 0, or every read fails, resets the
		// default status to 0.
		synchronized (WFReasonCodeHelper.class) {
		defaultOutputStatus = highestOutputStatus;

		// A null or blank winning code leaves the earlier default reason code in place, so it can
		// come from a previous call.
		if (highestReasonCode != null && highestReasonCode.trim().length() > 0)
		{
			try
			{
				defaultReasonCode = highestReasonCode;
			}
			catch (Exception ex)
			{
				WFReasonCodeHelper.logManager.warn("Failed to set default reason code. Exception : " + ex.getMessage());
			}
		}
		}
		
		return;		
	}
	
	public int getDefaultOutputStatus()
	{
		return defaultOutputStatus;
	}
	
	public String getDefaultReasonCode()
	{
		return defaultReasonCode;
	}

	
	/////////////////////////////////////////////////////////////////
	//
	//  Reason Code Method Utilities
	//
	/////////////////////////////////////////////////////////////////
	
    public static boolean isReasonCodesEnabled (int tid){
    	// Read from the properties file on every call, with no caching; a failed lookup means
    	// reason codes are treated as disabled.
    	boolean reasonCodesEnabled = false;
		try {
	    	reasonCodesEnabled = VRMUtility.convertToBoolean(FilePropertyManager.getProperty(tid,"WF_REASON_CODES","/config/VRSLocal.properties"));
		}
		catch (VermilionFatalException vermilionFatalException) {
			logManager.warn("Warning. Unable to access property WF_REASON_CODES in /config/VRSLocal.properties. Defaulting to 0.");			
		}
		return reasonCodesEnabled;		
    }

	/**
	 * Matches only exact text: containsValue scans the id-to-text map's values, so ids are not
	 * accepted and case and spacing must match. Each miss is logged.
	 */
	public boolean isValidReasonCode (String code)
	{
	    boolean isValid = reasonCodesHashSet.containsValue(code);
		
		if (!isValid)
		{
			logManager.warn("Invalid reason code. Unable to locate reason code [" + code + "] in the list of reason codes loaded from " + VERMILION_REASON_CODES_FILE);
		}

		return isValid;
	}

	
	// Orders reason code properties by their description
	@SuppressWarnings("unchecked")
	private static class ReasonCodeComparator implements Comparator {
	
    	
		/**
		 * If either description is null the pair compares as equal, which leaves such entries
		 * wherever the stable sort puts them.
		 */
		public int compare (Object o1, Object o2)
		{
			PropertyData propertyData1 = (PropertyData)o1;
			PropertyData propertyData2 = (PropertyData)o2;
		
			String prop1 = propertyData1.getDescription();
			String prop2 = propertyData2.getDescription();
			
			if (prop1 != null && prop2 != null)
			{
				return prop1.compareTo(prop2);
			}
			else
			{
				// Ignore
				return 0;
			}
		}
	}

	// Returns all the reason codes defined for this deployed instance
	@SuppressWarnings("unchecked")
	public ArrayList<PropertyData> getReasonCodes ()
	{
		ArrayList<PropertyData> reasonCodeList = new ArrayList<PropertyData>();

        // Each code's text fills both codeCD and description, so the list carries no ids.
        // Duplicate text lines appear once per id.
        Iterator<String> reasonCodeIterator = reasonCodesHashSet.values().iterator();

		while (reasonCodeIterator.hasNext())
		{
			String code = reasonCodeIterator.next();
			PropertyData propertyData = new PropertyData();
			propertyData.setCodeCD(code);
			propertyData.setDescription(code);

			reasonCodeList.add(propertyData);
		}
		
        // Sort lexicographically on the description property
        ReasonCodeComparator comparator = new ReasonCodeComparator();
        Collections.sort(reasonCodeList, comparator);
        
        return reasonCodeList;
	}
	
	// Returns all the reason codes defined for this deployed instance
    // Returns reason codes along with their ids
	@SuppressWarnings("unchecked")
	public ArrayList<PropertyData> getReasonCodesWithIds ()
	{
		ArrayList<PropertyData> reasonCodeList = new ArrayList<PropertyData>();

        // The map key goes into codeCD as a decimal string, for example 7 becomes "7", paired with
        // the code text. Sorting is by text, not id.
        Iterator<Integer> reasonCodeIterator = reasonCodesHashSet.keySet().iterator();

		while (reasonCodeIterator.hasNext())
		{
			int key = reasonCodeIterator.next().intValue();
			String code = reasonCodesHashSet.get(key);
			PropertyData propertyData = new PropertyData();
			propertyData.setCodeCD(key + "");
			propertyData.setDescription(code);
			reasonCodeList.add(propertyData);
		}
		
        // Sort lexicographically on the description property
        ReasonCodeComparator comparator = new ReasonCodeComparator();
        Collections.sort(reasonCodeList, comparator);
        
        return reasonCodeList;
	}

	// Reason code strings are loaded once per tenant, when the helper instance for that tenant is created.
	
	@SuppressWarnings("unchecked")
	private void loadReasonCodes ()
	{
		// Called only from the constructor, so the maps fill once per tenant and are never
		// cleared. Every failure is logged and leaves the maps empty or partly filled rather than
		// stopping helper creation.
		logManager.info("Start reason code load.");		
		int totalCount = 0;
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		String errorText = null;
		String line = null;
		String fullFileName = null;
		try
		{
			String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(this.tid);
			// The tenant-specific directory prefix goes in front of VERMILION_REASON_CODES_FILE,
			// giving each tenant its own reason code resource.
			fullFileName = VRMUtility.concatenateFilePathComponents("/", tenancyPrefix, VERMILION_REASON_CODES_FILE);

			
			logManager.info("Loading reason codes for tid ["+this.tid+"] from file [" + fullFileName + "] ...");
			// The file is looked up on the classpath. If it is absent the stream is null and the
			// InputStreamReader constructor throws NullPointerException, which the catch below
			// reports as file not found.
			InputStream inputStream = WFReasonCodeHelper.class.getResourceAsStream(fullFileName);
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			line=null;

			int lineNumber = 1;
			while ((line = bufferedReader.readLine()) != null)
			{
				// Trimming happens before the length check, so surrounding spaces never count
				// toward the limit. A blank line becomes an empty code and is stored like any
				// other.
				line = line.trim();
			
				// Report line if greater than max DB length
				if (line.length() > MAX_REASON_CODE_TEXT)
				{
					line = line.substring(0, MAX_REASON_CODE_TEXT);

					logManager.warn("Text for reason code " + line + " truncated : " + line);				
				}
			
				// Skip reason codes containing invalid characters
				if(line.matches(".*[~^&<>|].*")){
					logManager.error("Reason code "+line+" contains an invalid character(s).");
					continue;
				}

				logManager.info("Loaded reason code " + line);
				// A repeated text gets a second id here, and its reverse entry then points at the
				// newer id.
				reasonCodesHashSet.put(lineNumber, line);
				reasonCodeToIdHashSet.put(line, lineNumber);
				
				lineNumber++;
				totalCount++;
			}
			
			logManager.info("Loaded reason code " + totalCount);

		}

		catch (NullPointerException nullPointerException)
		{
			// Also reached when the resource is missing, because of the null stream.
			errorText = "Reason code file " + fullFileName + " not found.";
			logManager.warn(errorText);
		}
		catch (FileNotFoundException fileNotFoundException)
		{
			errorText = "Reason code file " + fullFileName + " not found.";
			logManager.warn(errorText);
		}
		catch (IOException ioException)
		{
			errorText = "Error reading reason code file " + fullFileName + ".";
			logManager.warn(errorText + " " + ioException.getMessage());
		}
		catch (VermilionFatalException vermilionFatalException)
		{
			errorText = "Error reading reason code file " + fullFileName + ".";
			logManager.warn(errorText + " " + vermilionFatalException.getMessage());
		}
		finally
		{
			try
			{
				if (fileReader != null)
					fileReader.close();
				if (bufferedReader != null)
					bufferedReader.close();
			}
			catch (Exception ex)
			{
				logManager.warn("Exception closing input stream. " + ex.getMessage());
			}
		}
		logManager.info("Finished reason code load. " + totalCount + " reason codes loaded.");
	}

	/**
	 * Returns null for an id with no stored code.
	 */
	public String getReasonCodeForId(int id){
	    return this.reasonCodesHashSet.get(id);
	}

	/**
	 * Looks the text up in the reverse map; -1 for text with no loaded code.
	 */
	public int getReasonIdForCode(String code){
	    Integer id = this.reasonCodeToIdHashSet.get(code);
	    return id == null ? -1 : id;
	}
	
	public static void insertInstanceStatus ( int tid
										    , Connection conn
	                                        , DSInstanceListData outputInstanceLD
                                            ) throws VermilionNonFatalException
                                                   , VermilionFatalException {
    	
        // Passing -1 makes the full overload draw a new id from the sequence for
        // tbl_dst_instance_status, and null makes it build a DAO on conn.
        insertInstanceStatus(tid, conn, outputInstanceLD, -1, null);
	
	}
	
	/**
	 * Creates new instance status and insert it into DB.
	 * 
	 * <strong> What this code does: </strong>
	 * <ol>
	 * <li> Initializes DAO object if <code>null</code> was passed instead.
	 * <li> Determines new status ID if <code>-1</code> was passed instead.
	 * <li> Checks whether the last status (if it exists) is different from the current one. 
	 * <li> If the last status record is different from the current one, a new status record
	 * will be inserted into DB and the transaction committed.
	 * 
	 * 
	 * @param tid
	 * @param conn
	 * @param outputInstanceLD - DSInstanceListData object instance
	 * @param seq - [optional] status ID
	 * @param statusDAO - [optional] ViewDataStatusDAO object instance
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
    public static void insertInstanceStatus ( int tid
    										, Connection conn
                                            , DSInstanceListData outputInstanceLD
                                            , int seq
                                            , ViewDataStatusDAO statusDAO
                                            ) throws VermilionNonFatalException
                                                   , VermilionFatalException {
            // Any exception from getNextID is raised outside the try below, so it reaches the
            // caller without the wrapping and logging done there.
            int outputStatus = outputInstanceLD.getOutputStatus();

            if (seq == -1) {
                String tblName = "tbl_dst_instance_status";
                seq = VRSUtility.getNextID(tid,tblName);
            }

            try
            {
            	if(statusDAO == null)
            		statusDAO = new com.tordanor.vrs.dgs.biz.db.ViewDataStatusDAO(conn);

                // Null reason code and notes become empty strings so the duplicate comparison
                // below can use equals. A non-zero status with blank notes gets the generated
                // notes from getOutputStatusNotes.
                String reasonCode = (outputInstanceLD.getReasonCode()==null) ? "" : outputInstanceLD.getReasonCode();
                String notes      = (outputInstanceLD.getNotes()==null)      ? "" : outputInstanceLD.getNotes();
                if (outputStatus != 0) {
                    if (notes.trim().length() == 0) {
                        notes = WFReasonCodeHelper.getOutputStatusNotes(outputStatus);
                    }
                }

                // Status 3 maps to "R"; every other output status, including 0, maps to "P".
                String status = "P";
                if (outputStatus == 3)
                    status = "R";

                // Verify that consecutive status objects do not have the same : status, reason codes and notes.
                // If they are they should not be stored (duplicates...)
                boolean insertStatusRecord = true;
                // Compares against the latest stored status for this instance id. Only when status
                // letter, reason code and notes all match is the insert skipped, so a repeat of
                // the same outcome writes nothing.
                com.tordanor.vrs.dgs.biz.data.DSStatusListData viewStatusLD = statusDAO.findByCriteria(tid,Integer.toString(outputInstanceLD.getDSInstanceID()));
                if (viewStatusLD != null) {
                    String latestStatus     = viewStatusLD.getLatestStatus();
                    String latestNotes      = (viewStatusLD.getLatestNotes()      ==null) ? "" : viewStatusLD.getLatestNotes();
                    String latestReasonCode = (viewStatusLD.getLatestReasonCode() ==null) ? "" : viewStatusLD.getLatestReasonCode();
                    logManager.debug("Status="+status+" Notes="+notes+" ReasonCode="+reasonCode);
                    logManager.debug("latestStatus="+latestStatus+" latestNotes="+latestNotes+" latestReasonCode="+latestReasonCode);

                    if (status.equals(latestStatus) && reasonCode.equals(latestReasonCode) && notes.equals(latestNotes)) {
                        insertStatusRecord = false;
                    }
                }

                if (insertStatusRecord)
                {

                    com.tordanor.vrs.dgs.biz.data.DSStatusData statusInfo = new com.tordanor.vrs.dgs.biz.data.DSStatusData();
                    statusInfo.setDSStatusID(seq);
                    statusInfo.setDSInstanceID(outputInstanceLD.getDSInstanceID());
                    statusInfo.setStatus(status);
                    statusInfo.setUserId(outputInstanceLD.getUserId());
                    statusInfo.setNotes(notes);
                    statusInfo.setReasonCode(reasonCode);
                    statusInfo.setLockCount(0);

                    // The DAO commits right after the insert, so the caller does not control the
                    // transaction. When a row is skipped as a duplicate, no commit happens.
                    statusDAO.createByCriteria(tid,statusInfo);
                    statusDAO.commitTransaction();
                }
            }

            catch(Exception e)
            {
                // Non-fatal exceptions pass through unchanged after logging. Everything else,
                // including failures from the DAO, is wrapped in a fatal exception with code 10
                // and the original as cause.
                if (e instanceof VermilionNonFatalException) {
                    WFReasonCodeHelper.logManager.error("Error:" + e.getMessage(), e);
                   	throw (VermilionNonFatalException)e;
                }
                else {
                    WFReasonCodeHelper.logManager.error("Error: "+e.getMessage(), e);
               	   	throw new VermilionFatalException("Error in DSTProcessor.insertInstanceStatus() "+e.getMessage(), 10, e);
                }
            }
    }

}
