/*
 * Builds the names under which generated reports are saved: user-facing names from a report
 * instance's settings and entity values, and internal names from a user id, a random number and
 * the time. The public user-facing entry points load the instance and its entity list through
 * RgBD, then dispatch on the file name method, which defaults to SYS when blank. INT returns the
 * stored display name. SYS builds the report name plus entity values, and CUST resolves the custom
 * template through RgBD.searchEntity, ComponentUtility.parseText and report-variable substitution.
 * Both SYS and CUST then cap the length, append an extension and replace reserved characters; the
 * class holds no state beyond its logger.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.reportdefinition.util.ComponentUtility;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs3.rg2.processing.SubstitutionProcessor;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.axis.utils.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileNameHelper 
{
    private static Log logManager = LogFactory.getLog(FileNameHelper.class);
	
    /**
     * Pattern that datetime entity values are rewritten into when they appear in SYS names.
     */
    private static final String FILING_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Floor for REPORT_NAME_MAX_LENGTH: a configured value below 20 is raised to 20, while a
     * missing or non-numeric value leaves the limit at 0, meaning no truncation.
     */
    private static final int MIN_REPORT_FILENAME_LENGTH = 20;

	/**
	 * Returns the stored display name with no processing; a null id gives "" and a non-numeric id
	 * makes new Integer throw NumberFormatException.
	 */
	public static String getReportFileName(int tid, String strRepInstID) 
	throws VermilionNonFatalException, VermilionFatalException 
	{
		if(strRepInstID == null) return "";
		
		ReportInstanceData repInstDataIn = new ReportInstanceData();
		repInstDataIn.setReportInstID(new Integer(strRepInstID));
		
		ReportInstanceData repInstData = RgBD.getReportInstanceDetails(tid, repInstDataIn, false);
		return repInstData.getDispReportName();
	}
	
	/**
	 * Loads the instance and its entity list, then delegates to the three-argument dispatcher; a
	 * null id gives "".
	 */
	public static String generateUserFriendlyFileName(int tid, String strRepInstID) 
	throws VermilionNonFatalException, VermilionFatalException 
	{
		if(strRepInstID == null) return "";
		
		ReportInstanceData repInstDataIn = new ReportInstanceData();
		repInstDataIn.setReportInstID(new Integer(strRepInstID));
		
		ReportInstanceData repInstData = RgBD.getReportInstanceDetails(tid, repInstDataIn, false);
		// The entity list is looked up by the id of the loaded instance, not the id string passed
		// in.
		ReportEntityInstanceListData repEntityLD = 
			RgBD.getReportEntityInstanceList(tid, Integer.toString(repInstData.getReportInstID()));
		
		return FileNameHelper.generateUserFriendlyFileName(tid, repInstData, repEntityLD); 
	}

	/**
	 * For callers that already hold the instance data; only the entity list is fetched before
	 * dispatching.
	 */
	public static String generateUserFriendlyFileName(int tid, ReportInstanceData repInstData) 
	throws VermilionNonFatalException, VermilionFatalException 
	{
		ReportEntityInstanceListData repEntityLD = 
			RgBD.getReportEntityInstanceList(tid, Integer.toString(repInstData.getReportInstID()));
		
		return FileNameHelper.generateUserFriendlyFileName(tid, repInstData, repEntityLD); 
	}
	
	/**
	 * Passing null cache values means a preview instance loses its file name method and custom
	 * name, so its name falls back to the SYS rule.
	 */
	public static String generateUserFriendlyCompFileName(int tid, String strRepInstID) 
	throws VermilionNonFatalException, VermilionFatalException 
	{
		return generateUserFriendlyCompFileName(tid, strRepInstID, null,null);
	}	
	
	/**
	 * Builds the name for a preview copy, adding "_Preview" to whichever field the chosen method
	 * reads. The changes are made on the instance object loaded here before it is dispatched.
	 */
	public static String generateUserFriendlyCompFileName(int tid, String strRepInstID, 
			String cacheFileNameMethod, String cacheCustomFileName) 
	throws VermilionNonFatalException, VermilionFatalException 
	{
		if(strRepInstID == null) return "";
		
		ReportInstanceData repInstDataIn = new ReportInstanceData();
		repInstDataIn.setReportInstID(new Integer(strRepInstID));
		
		ReportInstanceData repInstData = RgBD.getReportInstanceDetails(tid, repInstDataIn, false);
		
		if (repInstData != null) 
		{
			// For a preview instance the stored method and custom name are overwritten by the
			// caller's cached values, null ones included.
			if (repInstData.getPreviewNum() == 1) 
			{
				// use the supplied cached file name method details
				repInstData.setFileNameMethod(cacheFileNameMethod);
				repInstData.setCustomFileName(cacheCustomFileName);
			}
			String preview = "_Preview";  
			String fileNameMethod = VRMUtility.getValidString(repInstData.getFileNameMethod());
			// Same SYS default as the dispatcher uses, so the suffix lands in the field the
			// dispatcher will actually read.
			if (StringUtils.isEmpty(fileNameMethod)) {
				fileNameMethod = "SYS";
			}
			if (fileNameMethod.equals("INT")) 
			{
				String dispReportNameWithPreview = "";
				String dispReportName = VRMUtility.getValidString(repInstData.getDispReportName());
				if (!StringUtils.isEmpty(dispReportName)) {
					// append the preview word before the file extension
					String fileExtensionSeperator = ".";
					// The suffix goes before the last dot: "Sales.pdf" becomes "Sales_Preview.pdf"
					// and "Sales.v2.pdf" becomes "Sales.v2_Preview.pdf".
					if (dispReportName.contains(fileExtensionSeperator)) {
						int lastIndexOfFileExtensionSeperator = dispReportName.lastIndexOf(fileExtensionSeperator);
						String dispReportNameWithOutFileExtension = dispReportName.substring(0, lastIndexOfFileExtensionSeperator);
						String fileExtension = dispReportName.substring(lastIndexOfFileExtensionSeperator, dispReportName.length());
						dispReportNameWithPreview = dispReportNameWithOutFileExtension + preview + fileExtension;
					} else {
						dispReportNameWithPreview = dispReportName + preview;
					}
				}
				// A blank display name stays "" with no suffix, so the INT result is empty.
				repInstData.setDispReportName(dispReportNameWithPreview);
			} else if (fileNameMethod.equals("SYS")) {
				
				// append the preview word to report name
				repInstData.setReportName(repInstData.getReportName() + preview);
				
			} else if (fileNameMethod.equals("CUST")) {
				
				// The suffix is appended to the template text before searchEntity resolves it.
				String customFileName = VRMUtility.getValidString(repInstData.getCustomFileName());
				// append the preview word at the end
				repInstData.setCustomFileName(customFileName + preview);
			}
		}
		
		ReportEntityInstanceListData repEntityLD = (repInstData == null) ? null :
			RgBD.getReportEntityInstanceList(tid, Integer.toString(repInstData.getReportInstID()));
		
		return FileNameHelper.generateUserFriendlyFileName(tid, repInstData, repEntityLD); 
	}
	
	/**
	 * Chooses the build rule from the file name method, compared case-sensitively. It returns ""
	 * for a null instance or a method other than INT, SYS or CUST.
	 */
	public static String generateUserFriendlyFileName(int tid, 
	    							ReportInstanceData repInstData, ReportEntityInstanceListData repEntityLD)  
		throws VermilionNonFatalException, VermilionFatalException 
	{ 
    	String userFriendlyFileName = "";
    	
    	// build the name according to the report's file name method
    	if(repInstData != null)
    	{
		    String fileNameMethod = VRMUtility.getValidString(repInstData.getFileNameMethod());
		    if(StringUtils.isEmpty(fileNameMethod))
		    {
		    	fileNameMethod = "SYS";
		    }
		    if (fileNameMethod.equals("INT"))
		    {
		    	userFriendlyFileName = VRMUtility.getValidString(repInstData.getDispReportName());
		    } 
		    else if (fileNameMethod.equals("SYS"))
		    {
		    	// Passing null for strEntities means the entity text comes only from repEntityLD.
		    	userFriendlyFileName = generateUserFriendlyFileName(tid, repInstData, repEntityLD, null); 
		    } 
		    else if (fileNameMethod.equals("CUST"))
		    {
		    	userFriendlyFileName = FileNameHelper.generateUserFriendlyCustomFileName(tid, repInstData, repEntityLD);
		    }
    	}
    	return userFriendlyFileName;
	}
	
	/**
	 * Joins the non-null ViewDataEntityInfo values with commas and no space, wrapped in
	 * parentheses after the base. Spaces then become underscores, reserved characters are
	 * replaced, and "." plus suffix is added. For example, base "Sales Report" with values "North"
	 * and "East" and suffix "pdf" gives "Sales_Report_(North,East).pdf", though the value order
	 * follows HashMap iteration.
	 */
	public static String generateUserFriendlyFileName (int tid, String base,
					HashMap entityMap, String suffix) 
		throws VermilionNonFatalException, VermilionFatalException {

		String strUserFriendlyFileName = base;

		StringBuilder entBuf = new StringBuilder();
		ViewDataEntityInfo entityData = null ;

		if (entityMap != null) {
				Iterator entityIterator = entityMap.values().iterator();
				while (entityIterator.hasNext()) {
				    entityData = (ViewDataEntityInfo)entityIterator.next();
					if (entityData != null) {
							if (entBuf.length() > 0 ){  entBuf.append(",");
							}
							// The regex removes a midnight time part from values, leaving only the
							// date text.
							entBuf.append(entityData.getValue().
										replaceAll(" 00:00:00", ""));
					}
				}
		}

		if (entBuf.length() > 0 ) {
				strUserFriendlyFileName += " ("+entBuf.toString() +")" ;
		}

		// Underscores are applied before replaceInvalidCharacters, so the spaces that step inserts
		// for reserved characters stay as spaces.
		strUserFriendlyFileName = strUserFriendlyFileName.
							replaceAll(" " , "_");		
		strUserFriendlyFileName = replaceInvalidCharacters(strUserFriendlyFileName) 
							+ "."+ suffix ;
		
		return strUserFriendlyFileName;
	}

    /**
     * SYS builder: report name plus " (entity values)", then length cap, extension and character
     * replacement. strEntities is used only when repEntityLD is null; otherwise it is overwritten
     * by the values joined with ", ".
     */
    private static String generateUserFriendlyFileName(int tid, 
    					ReportInstanceData repInstData, ReportEntityInstanceListData repEntityLD, String strEntities)
		throws VermilionNonFatalException, VermilionFatalException  
    {
    	String strUserFriendlyFileName = null;
    	if(repEntityLD != null)	
    	{
    		// add each entity value to the string buffer
			ArrayList<ReportEntityInstanceData> entityArray = repEntityLD.getEntityInstFields();
			Iterator<ReportEntityInstanceData> entityIterator = entityArray.iterator();
			StringBuilder sbuffer = new StringBuilder();			
			while (entityIterator.hasNext()) 
			{
				ReportEntityInstanceData entityData = entityIterator.next(); 
				if (entityData != null)
				{
					String strValue = entityData.getEntityValue();				
					String strDataType = entityData.getStrEntityDataType();
					// Only non-blank values whose type is "datetime", ignoring case, are
					// reformatted.
					if(strDataType.equalsIgnoreCase("datetime")
					&& strValue != null && strValue.trim().length() != 0)	
					{	
						String format = FILING_DATE_FORMAT;
						// Values are parsed as day, month name, year and time, then reformatted
						// with FILING_DATE_FORMAT. A parse failure leaves strValue as it was.
						SimpleDateFormat formatter = new SimpleDateFormat("dd MMMMM yyyyy HH:mm:ss");
						try
						{
							Date dtVal = formatter.parse(strValue);
							formatter = null;
							formatter = new SimpleDateFormat(format);
							strValue = formatter.format(dtVal);
							formatter = null;
						}
						catch(Exception pe)
						{
							// don't care if an exception is thrown, use the original string
						}
					}					
					sbuffer.append(strValue);
					if (entityIterator.hasNext()) 
					{
						sbuffer.append(", ");
					} 
				}				
			}
			strEntities = sbuffer.toString();
    	}	
		
		// For example, report name "Sales" with entity values "North" and "East" gives "Sales
		// (North, East)".
		strUserFriendlyFileName = repInstData.getReportName();
		if(strEntities != null && strEntities.length() > 0)
			strUserFriendlyFileName += " ("+strEntities +")"; 
		
	    // Stays 0, meaning no length cap, when the property is missing or not a number.
	    int maxReportFileNameLength = 0;
		
		try {
			
			String maxReportFileNameLengthStr =
					FilePropertyManager.getProperty(tid, "REPORT_NAME_MAX_LENGTH", "/config/VRSLocal.properties");
		
			// A null property value also throws NumberFormatException here, which is caught below.
			maxReportFileNameLength = Integer.parseInt(maxReportFileNameLengthStr);
		
			if (maxReportFileNameLength < MIN_REPORT_FILENAME_LENGTH) {
		
				maxReportFileNameLength = MIN_REPORT_FILENAME_LENGTH;
			}
			logManager.info("Value for property REPORT_NAME_MAX_LENGTH in /config/VRSLocal.properties = " + maxReportFileNameLength);
		
		} catch (VermilionFatalException vermilionFatalException) {
			
			logManager.info("No value for property REPORT_NAME_MAX_LENGTH in /config/VRSLocal.properties");
			
		} catch (NumberFormatException numberFormatException) {
			
			logManager.info("Invalid value for property REPORT_NAME_MAX_LENGTH in /config/VRSLocal.properties");
		}
		
		String reportFileName = repInstData.getDispReportName();
		
		int extensionIndex = reportFileName.lastIndexOf('.');
		
		// The extension, dot included, comes from the display name when it has a dot after
		// position 0. For "Sales.pdf" it is ".pdf"; for ".pdf" or "Sales" it is null and the
		// output format's extension is used.
		String fileExtension = (extensionIndex > 0 ? reportFileName.substring(extensionIndex) : null);
		
		// The length test includes the extension, and the base is cut to leave room for it. With
		// limit 20, a 25-character base and ".pdf", the base is cut to 16 and the final name is 20
		// characters.
		int fileNameLen = appendFileExtension(tid, strUserFriendlyFileName, fileExtension, repInstData.getOutFormat()).length();
		
		if (maxReportFileNameLength >= MIN_REPORT_FILENAME_LENGTH) {
			if (fileNameLen > maxReportFileNameLength) {
		
				// The base keeps only what the limit leaves after the extension. With limit 20, an
				// 18-character base and ".pdf", the base is cut to 16.
				int baseMaxLength = Math.max(0, maxReportFileNameLength - (fileNameLen - strUserFriendlyFileName.length()));
				if (baseMaxLength < strUserFriendlyFileName.length()) {
					
					strUserFriendlyFileName = strUserFriendlyFileName.substring(0, baseMaxLength);
				}
			}
		}
		
		// replace characters that are invalid in file names with spaces
		strUserFriendlyFileName = replaceInvalidCharacters(
				appendFileExtension(tid, strUserFriendlyFileName, fileExtension, repInstData.getOutFormat()));

		// Character replacement ran after the extension was appended, so the extension passes
		// through it too.
		return strUserFriendlyFileName; 
    }            
    
    /**
     * CUST builder: resolves the custom name template against the entity values, then parses text
     * and substitutes report variables. It then applies the same length cap, extension and
     * character replacement as the SYS builder.
     */
    private static String generateUserFriendlyCustomFileName(int tid, 
			ReportInstanceData repInstData, 
			ReportEntityInstanceListData repEntityLD)  
	throws VermilionNonFatalException, VermilionFatalException {
    	
    	// compDefnId is always 0 here.
    	int compDefnId = 0;
    	int reportInstanceId = 0;
    	
    	String customFileName = 
    		VRMUtility.getValidString(repInstData.getCustomFileName());
    	
    	String outputLanguage = repInstData.getOutLang();
    	
    	// The instance id is passed only when there are no entity values; otherwise 0 is passed
    	// alongside the entity list.
    	if(repEntityLD == null || 
    			repEntityLD.getEntityInstFields() == null 
    			|| repEntityLD.getEntityInstFields().size() == 0) {
    		
    		reportInstanceId = repInstData.getReportInstID();
    	}
    	
    	String userFriendlyFileName = RgBD.searchEntity(
    			tid, customFileName,compDefnId,
    			reportInstanceId, repEntityLD, 
    			null, null, outputLanguage, 
    				repInstData.getReportName(), null, null, repInstData.getOutFormat());
    	
		// Text parsing with the output language runs after searchEntity and before report-variable
		// substitution.
		userFriendlyFileName =  ComponentUtility.parseText(
				tid,userFriendlyFileName,outputLanguage);
		
		userFriendlyFileName = replaceReportVariables(
				tid, repInstData, userFriendlyFileName);
		
	    // Same limit handling as the SYS builder: 0 means no cap, and values below 20 are raised
	    // to 20.
	    int maxReportFileNameLength = 0;
		
		try {
			
			String maxReportFileNameLengthStr =
					FilePropertyManager.getProperty(tid, "REPORT_NAME_MAX_LENGTH", "/config/VRSLocal.properties");
		
			maxReportFileNameLength = Integer.parseInt(maxReportFileNameLengthStr);
		
			if (maxReportFileNameLength < MIN_REPORT_FILENAME_LENGTH) {
		
				maxReportFileNameLength = MIN_REPORT_FILENAME_LENGTH;
			}
			logManager.info("Value for property REPORT_NAME_MAX_LENGTH in /config/VRSLocal.properties = " + maxReportFileNameLength);
		
		} catch (VermilionFatalException vermilionFatalException) {
			
			logManager.info("No value for property REPORT_NAME_MAX_LENGTH in /config/VRSLocal.properties");
			
		} catch (NumberFormatException numberFormatException) {
			
			logManager.info("Invalid value for property REPORT_NAME_MAX_LENGTH in /config/VRSLocal.properties");
		}
		
		String reportFileName = repInstData.getDispReportName();
		
		int extensionIndex = reportFileName.lastIndexOf('.');
		
		String fileExtension = (extensionIndex > 0 ? reportFileName.substring(extensionIndex) : null);
		
		// As in the SYS builder, the test counts the extension and the base is cut to leave room
		// for it.
		int fileNameLen = appendFileExtension(tid, userFriendlyFileName, fileExtension, repInstData.getOutFormat()).length();
		
		if (maxReportFileNameLength >= MIN_REPORT_FILENAME_LENGTH) {
			if (fileNameLen > maxReportFileNameLength) {
		
				int baseMaxLength = Math.max(0, maxReportFileNameLength - (fileNameLen - userFriendlyFileName.length()));
				if (baseMaxLength < userFriendlyFileName.length()) {
					
					userFriendlyFileName = userFriendlyFileName.substring(0, baseMaxLength);
				}
			}
		}
		
		// replace characters that are invalid in file names with spaces
		userFriendlyFileName = replaceInvalidCharacters(
				appendFileExtension(tid, userFriendlyFileName, fileExtension, repInstData.getOutFormat()));
		
		return userFriendlyFileName;
    }            
     
    /**
     * Each of \ / : * ? " < > | becomes a space, and backslash, *, ? and | are escaped because
     * replaceAll takes a regex. For example, "Q1/Q2: Sales" becomes "Q1 Q2  Sales".
     */
    private static String replaceInvalidCharacters(String input){
    	
    	return input.
    		replaceAll("\\\\", " ").replaceAll("/", " ").
    			replaceAll(":" , " ").
    				replaceAll("\\*", " ").
    					replaceAll("\\?", " ").
    						replaceAll("\"", " ").
    							replaceAll("<", " ").
    								replaceAll(">", " ").	
   	 									replaceAll("\\|", " ");
    }

	/**
	 * Looks up the output format's description and extension, then passes them with the report
	 * name to SubstitutionProcessor to fill variables in the name. A blank format gives nulls for
	 * both.
	 */
	private static String replaceReportVariables(int tid, ReportInstanceData repInstData, String userFriendlyFileName) {
		String outputFormat = repInstData.getOutFormat();
		String description = formatDescription(tid, outputFormat);
		String outputFormatExtension = formatExtension(tid, outputFormat);
		return SubstitutionProcessor.searchReportVariables(userFriendlyFileName, repInstData.getReportName(), 
				outputFormatExtension, description, outputFormat);
	}

	/**
	 * Format extension for output format code.
	 * 
	 * @param tid
	 * @param outputFormat
	 * @return
	 */
	private static String formatExtension(int tid, String outputFormat) {
		try {
			// A null or whitespace-only format returns null without a lookup.
			if (!isNotBlank(outputFormat)) {
				return null;
			}
			return VRMUtility.getOutputFormatExtension(tid, outputFormat);
		} catch (Exception e) {
			// Any exception from the lookup is logged and turned into null rather than passed on.
			logManager.warn("Unable to determine file extension for output format code " + outputFormat);
			return null;
		}
	}

	/**
	 * Format description for output format code.
	 * 
	 * @param tid
	 * @param outputFormat
	 * @return
	 */
	private static String formatDescription(int tid, String outputFormat) {
		String description = null;
		// Unlike formatExtension, an unchecked exception from this lookup reaches the caller.
		if (isNotBlank(outputFormat)) {
			description = VRMUtility.getOutputFormatDesc(tid, outputFormat);
		}
		return description;
	}

	private static boolean isNotBlank(String text) {
		// Blank means null or whitespace only.
		return text != null && !text.trim().isEmpty();
	}
	
	/**
	 * generateReportFileName - generates a file name for a specified output type, built from
	 * the preview flag, user id, a random number and the current timestamp
	 * 
	 * @return String - report file name
	 */
	public static String generateReportFileName(int tid, boolean preview, int iUserId, String strOutputFormat) 
		throws VermilionNonFatalException, VermilionFatalException 
	{
		// Pads the random number to five digits. For example, preview for user 42 with random 731
		// gives "prev_42_00731_" plus the millisecond time.
		DecimalFormat randFormat = new DecimalFormat("00000");
		
		String strFileName = (preview ? "prev" : "rep") + "_";
		strFileName += (iUserId + "_"); 
		// Math.random() * 99999 truncated to int gives 0 to 99998.
		strFileName += (randFormat.format((int)(Math.random() * 99999)) + "_"); 
		strFileName += getTimestamp();
		
		//get output file extension
		if(strOutputFormat != null)
			strFileName = appendFileExtension(tid, strFileName, null, strOutputFormat);

		return strFileName;
	}
	
	/**
	 * Return current date/time, in milliseconds. Used for file naming purposes
	 * 
	 * @return date/time in milliseconds since the epoch
	 */
	private static String getTimestamp() {
		return getTimestamp(new Date());
	}

	/**
	 * Return the given date/time, in milliseconds. Used for file naming purposes
	 * 
	 * @param dtToday - date/time to be used for timestamp
	 * @return date/time in milliseconds since the epoch
	 */
    private static String getTimestamp(Date dtToday) {

    	Calendar cal = null;
    	if (dtToday != null) {
    		cal = Calendar.getInstance();
    		cal.setTime(dtToday);
    	}

		// The result is the Date's milliseconds since the epoch, built via a Calendar set to that
		// date.
		return String.valueOf(cal.getTimeInMillis()); 	
	}

	/**
	 * appendFileExtension - append the appropriate file extension based on the
	 * supplied output format identifier
	 * 
	 * @param strFileName - original file name
	 * @param fileExtension - preferred file extension, used if longer than one character
	 * @param strOutputFormat - report output format identifier
	 * @return String - file name, with appropriate extension string appended
	 */
	private static String appendFileExtension(int tid, String strFileName, String fileExtension, String strOutputFormat) {
		// A supplied extension shorter than two characters (null or a lone ".") falls back to the
		// configured extension for the output format. When that lookup fails, the warning is
		// logged and the name is returned unchanged.
		if (fileExtension == null || fileExtension.length() <= 1) {
			try {
				// The looked-up extension gets a dot prefix, whereas a supplied fileExtension
				// already carries its own dot from lastIndexOf('.').
				strFileName += "." + VRMUtility.getOutputFormatExtension(tid, strOutputFormat);
			} catch (Exception e) {
				logManager.warn("Error getting output file extension from config for output format [" + strOutputFormat + "]", e);
			}
		} else {
			strFileName += fileExtension;
		}
		
		return strFileName;
	}

}
