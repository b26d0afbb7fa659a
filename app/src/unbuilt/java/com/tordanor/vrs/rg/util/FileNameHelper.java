/*
 * Builds names for exported report files. Public entry points load instance details and entity
 * instances through RgBD, then dispatch on the file name method: INT takes the display report
 * name, SYS joins the report name with formatted entity values, and CUST expands a custom template
 * through entity search, text parsing and report-variable substitution. SYS and CUST share one
 * tail: read REPORT_NAME_MAX_LENGTH, choose an extension, truncate, append the extension and blank
 * out invalid characters. The dispatcher then swaps dash and symbol characters and brackets for
 * all methods. Separate helpers build download names from user, random number and timestamp, and a
 * map-based name with underscores.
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
import java.util.Random;

import org.apache.axis.utils.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains helper methods for generating exported report file names.
 */
public class FileNameHelper {

	/**
	 * Shared logger; records the configured maximum name length and extension lookup failures.
	 */
	private static Log logManager = LogFactory.getLog(FileNameHelper.class);

	/** Date format used for datetime entity values in file names. */
	private static final String FILING_DATE_FORMAT = "yyyy-MM-dd";
	/** Input/output files cannot contain the following characters. */
	private static final String[] INVALID_CHARACTERS = { 
		"<", ">", ":", ";", "\"", "'", "/", "|", "?", "*", "#", 
		"{", "}", "&", "%", "~", "\\", "$" };
	/** Random number generator. */
	private static final Random generator = new Random(new Date().getTime());

	/**
	 * Minimum length for a single report file name when a configured maximum length is lower.
	 */
	private static final int MIN_REPORT_FILENAME_LENGTH = 20;

	/**
	 * Returns the report file name.
	 * @param strRepInstID String
	 * @return String
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static String getReportFileName(int tid, String strRepInstID) 
	throws VermilionNonFatalException, VermilionFatalException {
		
		// A null ID yields an empty name with no lookup; a non-numeric ID makes the Integer
		// constructor throw NumberFormatException.
		if (strRepInstID == null)
			return "";

		// Get report instance data
		ReportInstanceData repInstDataIn = new ReportInstanceData();
		repInstDataIn.setReportInstID (new Integer (strRepInstID));
		// Only the instance ID is set on the query object; the returned details supply the display
		// name.
		ReportInstanceData repInstData = RgBD.getReportInstanceDetails (tid, repInstDataIn);
		
		return repInstData.getDispReportName();
	}

	/**
	 * Generates a user friendly name of the output report file using the report
	 * data and its instance data.
	 * @param strRepInstID String
	 * @return String
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static String generateUserFriendlyFileName(int tid, String strRepInstID) 
	throws VermilionNonFatalException, VermilionFatalException {
		
		// Same null guard as getReportFileName; the lookups below need a numeric ID.
		if (strRepInstID == null)
			return "";

		// Get report instance data
		ReportInstanceData repInstDataIn = new ReportInstanceData();
		repInstDataIn.setReportInstID (new Integer (strRepInstID));
		ReportInstanceData repInstData = RgBD.getReportInstanceDetails (tid, repInstDataIn);

		// Get report entity instance data
		ReportEntityInstanceListData repEntityLD = RgBD.getReportEntityInstanceList (tid, Integer.toString (repInstData.getReportInstID()));

		// Entity instances are fetched by the ID taken from the loaded details, then the
		// three-argument overload picks the naming method.
		return generateUserFriendlyFileName(tid, repInstData, repEntityLD);
	}

	/**
	 * Generates a user friendly name of the output report file from 
	 * the report data and its instance data.
	 * @param repInstData ReportInstanceData
	 * @return String
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static String generateUserFriendlyFileName(int tid, ReportInstanceData repInstData) 
	throws VermilionNonFatalException, VermilionFatalException {
		
		// The caller already holds the instance details, so only the entity instances are loaded
		// here.
		ReportEntityInstanceListData repEntityLD = RgBD.getReportEntityInstanceList (tid, Integer.toString (repInstData.getReportInstID()));

		return generateUserFriendlyFileName(tid, repInstData, repEntityLD);
	}

	/**
	 * Generates a user friendly name of the output report file from 
	 * the report data and its instance data.
	 * @param strRepInstID String
	 * @return String
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static String generateUserFriendlyCompFileName(int tid, String strRepInstID) 
	throws VermilionNonFatalException, VermilionFatalException {
		
		// Passing null cache values means that for preview number 1 the stored method and custom
		// name are replaced by null, so the method falls back to SYS.
		return generateUserFriendlyCompFileName(tid, strRepInstID, null, null);
	}
	/**
	 * Adds a "_Preview" marker to whichever name field the chosen method reads, then delegates to
	 * the three-argument overload, which repeats the method check on the edited details.
	 */
	public static String generateUserFriendlyCompFileName(int tid, String strRepInstID, String cacheFileNameMethod, String cacheCustomFileName) 
	throws VermilionNonFatalException, VermilionFatalException {
		
		if (strRepInstID == null)
			return "";

		// Get report instance data
		ReportInstanceData repInstDataIn = new ReportInstanceData();
		repInstDataIn.setReportInstID (new Integer (strRepInstID));
		ReportInstanceData repInstData = RgBD.getReportInstanceDetails (tid, repInstDataIn);

		//String for the report file name for preview mode
		String preview = "_Preview";

		// Only the in-memory details are edited here; the edited object is what the final
		// generator reads.
		if (repInstData != null) {
			
			// When the preview number is 1, use the cached file name settings
			if (repInstData.getPreviewNum() == 1) {
				repInstData.setFileNameMethod (cacheFileNameMethod);
				repInstData.setCustomFileName (cacheCustomFileName);
			}
			
			String fileNameMethod = VRMUtility.getValidString (repInstData.getFileNameMethod());
			// An empty method defaults to SYS, matching the rule in the dispatcher.
			if (StringUtils.isEmpty(fileNameMethod))
				fileNameMethod = "SYS";
			
			// INT reads dispReportName, so the marker must go before its extension rather than
			// after it.
			if (fileNameMethod.equals("INT")) {
				//Create the file name of the form reportName_Preview
				String dispReportNameWithPreview = "";
				String dispReportName = VRMUtility.getValidString(repInstData.getDispReportName());
				
				if (!StringUtils.isEmpty(dispReportName)) {
					String fileExtensionSeperator = ".";
					// Splits at the last dot: "Sales.pdf" becomes "Sales" plus ".pdf", giving
					// "Sales_Preview.pdf"; "a.b.pdf" gives "a.b_Preview.pdf".
					if(dispReportName.contains(fileExtensionSeperator)) {
						//Separate the file name from the file extension
						int lastIndexOfFileExtensionSeperator  = dispReportName.lastIndexOf(fileExtensionSeperator);
						String dispReportNameWithOutFileExtension = dispReportName.substring(0,lastIndexOfFileExtensionSeperator);
						String fileExtension = dispReportName.substring(lastIndexOfFileExtensionSeperator,dispReportName.length());
						
						//Append _Preview at the end of the file name
						dispReportNameWithPreview = dispReportNameWithOutFileExtension + preview + fileExtension;
						
					} else {
						// Without a dot the marker goes at the end, so "Sales" becomes
						// "Sales_Preview".
						dispReportNameWithPreview = dispReportName + preview;
					}
				}
				
				// An empty display name is written back as "", with no marker added.
				repInstData.setDispReportName (dispReportNameWithPreview);
			}
			else if (fileNameMethod.equals("SYS")) {
				// SYS builds from reportName, so the marker lands before the entity list, e.g.
				// "Sales_Preview (East)".
				repInstData.setReportName (repInstData.getReportName() + preview);
			}
			else if (fileNameMethod.equals("CUST")) {
				String customFileName = VRMUtility.getValidString (repInstData.getCustomFileName());
				// The marker is appended to the template itself, so it passes through entity and
				// variable substitution along with the rest.
				repInstData.setCustomFileName (customFileName + preview);
			}
		}

		// Get report entity instance data
		ReportEntityInstanceListData repEntityLD = (repInstData == null) ? null :
			RgBD.getReportEntityInstanceList (tid, Integer.toString (repInstData.getReportInstID()));

		return generateUserFriendlyFileName(tid, repInstData, repEntityLD);
	}
	
	/**
	 * Generates a user friendly name of the output report file from 
	 * the report data and its instance data.
	 * @param repInstData ReportInstanceData
	 * @param repEntityLD ReportEntityInstanceListData
	 * @return String
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static String generateUserFriendlyFileName(int tid, ReportInstanceData repInstData, 
			ReportEntityInstanceListData repEntityLD) 
	throws VermilionNonFatalException, VermilionFatalException 
    {
		// Stays empty when the details are null or the method is not INT, SYS or CUST; the
		// replacements below then still return "".
		String userFriendlyFileName = "";
		
		if (repInstData != null) {
			String fileNameMethod = VRMUtility.getValidString (repInstData.getFileNameMethod());
			if (StringUtils.isEmpty(fileNameMethod))
				fileNameMethod = "SYS";
			
			if (fileNameMethod.equals("INT")) {
				// INT uses the stored display name as is, without the length limit or
				// invalid-character pass the other two methods apply.
				userFriendlyFileName = VRMUtility.getValidString (repInstData.getDispReportName());
			}
			else if (fileNameMethod.equals("SYS")) {
				// A null entity string makes the private overload build it from repEntityLD.
				userFriendlyFileName = generateUserFriendlyFileName(tid, repInstData, repEntityLD, null);
			}
			else if (fileNameMethod.equals("CUST")) {
				userFriendlyFileName = generateUserFriendlyCustomFileName (tid, repInstData, repEntityLD);
			}
		}

        // Replace dashes and symbol characters in the filename
        userFriendlyFileName = userFriendlyFileName.replaceAll("\u2013", "-");
        // These replacements run on the result of every method, INT included: the two dash
        // characters become plain hyphens and the three symbol characters become spaces.
        userFriendlyFileName = userFriendlyFileName.replaceAll("\u2014", "-");
        userFriendlyFileName = userFriendlyFileName.replaceAll("\u2122", " ");
        userFriendlyFileName = userFriendlyFileName.replaceAll("\u00a9", " ");
        userFriendlyFileName = userFriendlyFileName.replaceAll("\u00ae", " ");
        
        // Replace square brackets in the filename
        userFriendlyFileName = userFriendlyFileName.replaceAll("\\[", " ");
        // Brackets are regex metacharacters, hence the escaped patterns; "Q[1]" becomes "Q 1 ".
        userFriendlyFileName = userFriendlyFileName.replaceAll("\\]", " ");
        
		return userFriendlyFileName;
	}

	/**
	 * Generates a user friendly name of the output report from the given 
	 * base and replace entities.
	 * @param base String
	 * @param entityMap HashMap
	 * @param suffix String
	 * @return String
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static String generateUserFriendlyFileName(int tid, String base, HashMap entityMap, String suffix) 
	throws VermilionNonFatalException, VermilionFatalException 
    {
		// With a null or empty map no entity list is added, so base "Sales" and suffix "pdf" give
		// "Sales.pdf".
		String strUserFriendlyFileName = base;
		StringBuilder entBuf = new StringBuilder();
		
		if (entityMap != null) {
			// HashMap iteration order is not defined, so the values appear in the map's internal
			// order, not the order they were put in.
			Iterator entityIterator = entityMap.values().iterator();
			while (entityIterator.hasNext()) {
				ViewDataEntityInfo entityData = (ViewDataEntityInfo) entityIterator.next();
				// Null entries are skipped, and commas go only between values actually written.
				if (entityData != null) {
					if (entBuf.length() > 0)
						entBuf.append(",");
					// A trailing " 00:00:00" midnight time is stripped; each non-null entry must
					// return a non-null value here.
					entBuf.append(entityData.getValue().replaceAll(" 00:00:00", ""));
				}
			}
		}
		
		// Append with entity values
		if (entBuf.length() > 0)
			strUserFriendlyFileName = strUserFriendlyFileName + " (" + entBuf.toString() + ")";
		
        // Replace invalid characters
		strUserFriendlyFileName = FileNameHelper.replaceInvalidCharacters(strUserFriendlyFileName,false) + "." + suffix;

		// Spaces and invalid characters become underscores before the suffix is added, so base
		// "Sales", values East and West and suffix "pdf" give "Sales_(East,West).pdf"; commas and
		// parentheses are not in the invalid list.
		return strUserFriendlyFileName;
	}

	/**
	 * Generates a user friendly name of the output report from the given 
	 * report data, report instance data and the report entities.
	 * @param repInstData ReportInstanceData
	 * @param repEntityLD ReportEntityInstanceListData
	 * @param strEntities String
	 * @return String
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private static String generateUserFriendlyFileName(int tid,
			ReportInstanceData repInstData, 
			ReportEntityInstanceListData repEntityLD, 
			String strEntities) 

	throws VermilionNonFatalException, VermilionFatalException 
    {
		// Builds "reportName (v1, v2)", then applies the length limit, extension and
		// invalid-character pass; strEntities is overwritten whenever repEntityLD is non-null.
		String strUserFriendlyFileName = null;
		
		if (repEntityLD != null) {
			// When repEntityLD is non-null, its field list must be non-null for the iterator
			// below.
			ArrayList<ReportEntityInstanceData> entityArray = repEntityLD.getEntityInstFields();

			Iterator<ReportEntityInstanceData> entityIterator = entityArray.iterator();
			StringBuilder sbuffer = new StringBuilder();
			while(entityIterator.hasNext()) {
				ReportEntityInstanceData entityData = entityIterator.next();
				if (entityData != null) {
					String strValue = entityData.getEntityValue();
					String strDataType = entityData.getStrEntityDataType();
					
					// The data type must be non-null; only datetime values are reformatted.
					if (strDataType.equalsIgnoreCase("datetime")) {
						if (strValue != null && strValue.trim().length() != 0) {
							String format = FILING_DATE_FORMAT;
							// The formatter uses the JVM default locale, so month names are
							// matched in that language; on a parse failure the exception is
							// swallowed and the original text is kept.
							SimpleDateFormat formatter = new SimpleDateFormat("dd MMMMM yyyyy HH:mm:ss");
							try {
								Date dtVal = formatter.parse(strValue);
								formatter = null;
								formatter = new SimpleDateFormat(format);
								// A successful parse is rewritten as yyyy-MM-dd, dropping the time
								// part.
								strValue = formatter.format(dtVal);
								formatter = null;
							} catch(Exception e) {
							}
						}
					}
					
					sbuffer.append(strValue);
					
					// The separator is added while more entries remain, so values come out in list
					// order separated by ", ".
					if (entityIterator.hasNext()) {
						sbuffer.append(", ");
					}
				}
			}
	
			strEntities = sbuffer.toString();
		}

		// With values East and West, report name "Sales" becomes "Sales (East, West)"; no values
		// leaves "Sales".
		strUserFriendlyFileName = repInstData.getReportName();
		// Append with entity values
		if (strEntities != null && strEntities.length() > 0)
			strUserFriendlyFileName = strUserFriendlyFileName + " (" + strEntities + ")";
		
		
		//REPORT_NAME_MAX_LENGTH contains the maximum length of file name the user wants
		int reportNameMaxLength = 0;
		// A missing property (VermilionFatalException) or a non-numeric value leaves the limit at
		// 0, which disables truncation; values below 20 are raised to 20.
		try {
			String reportNameMaxLengthStr = FilePropertyManager.getProperty (tid, "REPORT_NAME_MAX_LENGTH", "/config/VRSLocal.properties");
			reportNameMaxLength = Integer.parseInt(reportNameMaxLengthStr);
			if (reportNameMaxLength < MIN_REPORT_FILENAME_LENGTH)
				reportNameMaxLength = MIN_REPORT_FILENAME_LENGTH;
			logManager.info("Value for property REPORT_NAME_MAX_LENGTH in /config/VRSLocal.properties = " + reportNameMaxLength);
		} catch (VermilionFatalException ex) {
			logManager.info("No value for property REPORT_NAME_MAX_LENGTH in /config/VRSLocal.properties");
		} catch (NumberFormatException ex) {
			logManager.info("Invalid value for property REPORT_NAME_MAX_LENGTH in /config/VRSLocal.properties");
		}

		//Get the report file name extension and the length of the output file name
		String fileExtension = null;
		String reportFileName = repInstData.getDispReportName();
		// The extension comes from the display name's last dot; no dot, or a dot at index 0,
		// leaves it null so the output-format lookup supplies it. The display name must be
		// non-null.
		int fileExtensionIndx = reportFileName.lastIndexOf('.');
		if (fileExtensionIndx > 0)
			fileExtension = reportFileName.substring(fileExtensionIndx);
		// The check counts the extension and the base is cut to leave room for it: limit 20, base
		// 30 chars and ".pdf" give 34 > 20, base cut to 16, result 20 chars.
		int fileNameLen = appendFileExtension(tid, strUserFriendlyFileName, fileExtension, repInstData.getOutFormat()).length();
		if (reportNameMaxLength >= MIN_REPORT_FILENAME_LENGTH && fileNameLen > reportNameMaxLength) {
			int baseMaxLength = Math.max(0, reportNameMaxLength - (fileNameLen - strUserFriendlyFileName.length()));
			if (baseMaxLength < strUserFriendlyFileName.length()) {
				strUserFriendlyFileName = strUserFriendlyFileName.substring(0, baseMaxLength);
			}
		}

        // Replace invalid characters
        strUserFriendlyFileName = FileNameHelper.replaceInvalidCharacters(
        		appendFileExtension(tid, strUserFriendlyFileName, fileExtension, repInstData.getOutFormat()));

		// This pass keeps spaces and turns each invalid character into a space, so "A/B C.pdf"
		// becomes "A B C.pdf".
		return strUserFriendlyFileName;
	}

	/**
	 * Generate the output filename based on the file name method.
	 * @param tid
	 * @param repInstData
	 * @param repEntityLD
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private static String generateUserFriendlyCustomFileName(int tid,
			ReportInstanceData repInstData, 
			ReportEntityInstanceListData repEntityLD) 
	throws VermilionNonFatalException, VermilionFatalException 
	{
		// compDefnId stays 0, and reportInstanceId is non-zero only when there are no entity
		// instance fields, per the guard below.
		int compDefnId = 0;
		int reportInstanceId = 0;
		String customFileName = VRMUtility.getValidString (repInstData.getCustomFileName());
		String outputLanguage = repInstData.getOutLang();
		
		// Without entity instance fields, look entities up by report instance ID
		if (repEntityLD == null || 
				repEntityLD.getEntityInstFields() == null ||
				repEntityLD.getEntityInstFields().size() == 0)
			reportInstanceId = repInstData.getReportInstID();
		
		// searchEntity expands the template using the entity list, output language, report name
		// and output format; its result then goes through text parsing and report-variable
		// substitution, in that order.
		String userFriendlyFileName = RgBD.searchEntity(tid, customFileName, compDefnId, reportInstanceId, 
				repEntityLD, null, null, outputLanguage,
				repInstData.getReportName(), null, null,
                repInstData.getOutFormat()
                );        	
		                                                                 
		userFriendlyFileName = ComponentUtility.parseText (tid, userFriendlyFileName, outputLanguage);
				
		userFriendlyFileName = replaceReportVariables(tid, repInstData, userFriendlyFileName);
		
		//REPORT_NAME_MAX_LENGTH contains the maximum length of file name the user wants
		int reportNameMaxLength = 0;
		// Same limit handling as the SYS path: 0 when the property is missing or invalid, at least
		// 20 otherwise.
		try {
			String reportNameMaxLengthStr = FilePropertyManager.getProperty (tid, "REPORT_NAME_MAX_LENGTH", "/config/VRSLocal.properties");
			reportNameMaxLength = Integer.parseInt(reportNameMaxLengthStr);
			if (reportNameMaxLength < MIN_REPORT_FILENAME_LENGTH)
				reportNameMaxLength = MIN_REPORT_FILENAME_LENGTH;
			logManager.info("Value for property REPORT_NAME_MAX_LENGTH in /config/VRSLocal.properties = " + reportNameMaxLength);
		} catch (VermilionFatalException ex) {
			logManager.info("No value for property REPORT_NAME_MAX_LENGTH in /config/VRSLocal.properties");
		} catch (NumberFormatException ex) {
			logManager.info("Invalid value for property REPORT_NAME_MAX_LENGTH in /config/VRSLocal.properties");
		}
		
		//Get the report file name extension and the length of the output file name
		String fileExtension = null;
		String reportFileName = repInstData.getDispReportName();
		int fileExtensionIndx = reportFileName.lastIndexOf('.');
		if (fileExtensionIndx > 0)
			fileExtension = reportFileName.substring(fileExtensionIndx);
		int fileNameLen = appendFileExtension(tid, userFriendlyFileName, fileExtension, repInstData.getOutFormat()).length();
		// As in the SYS path, the base is cut to leave room for the extension.
		if (reportNameMaxLength >= MIN_REPORT_FILENAME_LENGTH && fileNameLen > reportNameMaxLength) {
			int baseMaxLength = Math.max(0, reportNameMaxLength - (fileNameLen - userFriendlyFileName.length()));
			if (baseMaxLength < userFriendlyFileName.length()) {
				userFriendlyFileName = userFriendlyFileName.substring(0, baseMaxLength);
			}
		}
		
		// Replace invalid characters
		userFriendlyFileName = FileNameHelper.replaceInvalidCharacters(
				appendFileExtension(tid, userFriendlyFileName, fileExtension, repInstData.getOutFormat()));
		
		return userFriendlyFileName;
	}
	
    // Replace report variables with the values of this report instance.
    private static String replaceReportVariables(int tid, ReportInstanceData repInstData, String userFriendlyFileName) {
        // Passes the report name, the format's extension and description, and the raw format code
        // to SubstitutionProcessor; a blank format yields null for both extension and description.
        String outputFormat = repInstData.getOutFormat();
        String description = formatDescription(tid, outputFormat);
        String outputFormatExtension = formatExtension(tid, outputFormat);
        return SubstitutionProcessor.searchReportVariables(userFriendlyFileName, repInstData.getReportName(), outputFormatExtension, description, outputFormat);
    }

    /** Get the extension for the given output format code. */
    private static String formatExtension(int tid, String outputFormat) {
        // Lookup failures are logged and turned into null, so a bad format code does not stop name
        // generation.
        try {
            if (!isNotBlank(outputFormat)) {
                return null;
            }
            return VRMUtility.getOutputFormatExtension(tid, outputFormat);
        } catch (Exception e) {
            logManager.warn("Unable to determine file extension for output format code " + outputFormat);
            return null;
        }
    }

    /** Get the description for the given output format code. */
    private static String formatDescription(int tid, String outputFormat) {
        // Unlike formatExtension, errors from this lookup are not caught and reach the caller.
        if (isNotBlank(outputFormat)) {
            return VRMUtility.getOutputFormatDesc(tid, outputFormat);
        } else {
            return null;
        }
    }
    
    private static boolean isNotBlank(String text) {
        // Whitespace-only text counts as blank.
        return (text != null) && !text.trim().isEmpty();
    }

	/**
	 * Returns a file name for the download report file name.
	 * @param bPreview boolean
	 * @param iUserId int
	 * @param strOutputFormat String
	 * @return Strings
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static String generateReportFileName(int tid, boolean bPreview, int iUserId, String strOutputFormat) 
	throws VermilionNonFatalException, VermilionFatalException {
		
		// The pattern pads to five digits, so 123 becomes "00123"; the cast truncates, giving
		// values from 0 to 99998.
		DecimalFormat randFormat = new DecimalFormat("00000");
		String strFileName = (bPreview ? "prev" : "rep") + "_";
		strFileName += iUserId + "_";
		strFileName += randFormat.format ((int) (Math.random() * 99999)) + "_";
		// For a preview for user 42 with random 123 the name is "prev_42_00123_" followed by the
		// current epoch milliseconds, then the extension.
		strFileName += getTimestamp();
		
		if (strOutputFormat != null) {
            // A null extension forces the lookup by output format; with a null format no extension
            // is appended at all.
            strFileName = appendFileExtension(tid, strFileName, null, strOutputFormat);
		}

		return strFileName;
	}

	/**
	 * Returns the process timestap in milliseconds as a string.
	 * @return String
	 */
	private static String getTimestamp() {
		return getTimestamp(new Date());
	}

	/**
	 * Returns the process timestap in milliseconds as a string.
	 * @param dtToday Date
	 * @return String
	 */
	private static String getTimestamp(Date dtToday) {
		Calendar cal = null;
		if (dtToday != null) {
			cal = Calendar.getInstance ();
			cal.setTime (dtToday);
		}
		// The date must be non-null, since cal is only created when it is; the result is the
		// date's epoch milliseconds.
		return String.valueOf (cal.getTimeInMillis());
	}

	/**
	 * Replaces all invalid characters with a blank space.
	 * @param str String
	 * @return String
	 */
	private static String replaceInvalidCharacters(String str) {
		// Keeps spaces and replaces each invalid character with a space.
		return FileNameHelper.replaceInvalidCharacters(str,true);
	}

	/**
	 * Replaces all invalid characters with a blank space, or with an underscore
	 * (spaces included) when spaces are not kept.
	 * @param str String
	 * @return String
	 */
	private static String replaceInvalidCharacters(String str, boolean includeSpace) {
		String replaceWith = " ";
		if (!includeSpace) {
			replaceWith = "_";
			// Spaces become underscores before the loop, so spaces and invalid characters both end
			// up as underscores.
			str = str.replaceAll(" ", replaceWith);
		}
		
		for (int i = 0; i < INVALID_CHARACTERS.length; i++) {
			// Backslash uses its own escaped pattern; the other characters are quoted with \Q...\E
			// so regex metacharacters such as "?", "*" and "$" match literally.
			if (INVALID_CHARACTERS[i].equals("\\")) {
				if (str.indexOf("\\") >= 0)
					str = str.replaceAll("\\\\", replaceWith);
			}
			else {
				// The indexOf check skips the regex replacement for characters that are not
				// present.
				if (str.indexOf(INVALID_CHARACTERS[i]) >= 0)
				str = str.replaceAll("\\Q" + INVALID_CHARACTERS[i] + "\\E", replaceWith);
			}
		}
		
		return str;
	}

	/**
	 * Appends a file extension to the given file name based on the output 
	 * format selected by the user.
	 * @param strFileName String
	 * @param strOutputFormat String
	 * @return String
	 */
	private static String appendFileExtension(int tid, String strFileName, String fileExtension, String strOutputFormat) {
		
		// An extension must be longer than one character, so a lone "." is ignored and the
		// output-format lookup runs instead.
		if (fileExtension != null && fileExtension.length() > 1) {
			strFileName += fileExtension;
		}
		else {
			try {
				// If the lookup throws, the concatenation never completes and the name is returned
				// without any dot or extension.
				strFileName += "." + VRMUtility.getOutputFormatExtension(tid,strOutputFormat);
			} catch (Exception e) {
				logManager.warn("Error getting output file extension from config for output format [" + strOutputFormat + "]", e);
			}
		}
		
		return strFileName;
	}
}
