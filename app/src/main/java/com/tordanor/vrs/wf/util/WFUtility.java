/*
 * Maps workflow codes for task types, task statuses and schedule statuses to fixed English labels.
 * It also turns schedule, obligation, delivery, lock and sign-off codes into text from the
 * ApplicationResources bundle, which is loaded once for the server's default locale. The append
 * helpers write HTML fragments into a caller's StringBuilder and HTML-encode user-entered text
 * first. Tenant-level switches come from /config/VRSLocal.properties through one private reader
 * that trims each value and falls back to a per-key default when the lookup throws. Other helpers
 * parse timestamps from a ResultSet, test formulas for special characters, and build
 * TaskEntityDTOs from action XML records.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.wf.ejb3.dto.TaskEntityDTO;

import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class WFUtility {
    /**
     * Used only by readProperty, to warn when a property lookup fails and its default is used
     * instead.
     */
    private static Log logManager = LogFactory.getLog(WFUtility.class);
    /**
     * Get the Locale on the server. On creation, a resource bundle is created using
     * this Locale.
     */
    protected static Locale locale = Locale.getDefault();
    

    /**
     * Get the message resources object that will be used for all messages
     * in the application. The resource bundle returned depends on the Locale
     * retrieved by the static locale attribute.
     */
    protected static ResourceBundle messages = ResourceBundle.getBundle("ApplicationResources", locale);
    
    
    /**
     * Convert an integer Task Type to its associated description label
     * @param iTaskType
     * @return
     */
    public static String getTaskTypeDesc(int iTaskType) {
        // Starts as the empty string, so a code outside 1 to 17 (for example 0 or 18) returns ""
        // and never null.
        String taskTypeDesc = "";
        
        switch(iTaskType) {
            case 1:
                taskTypeDesc = "Create Manual Data";
                break;
            case 2:
                taskTypeDesc = "Sign Off Data";
                break;
            case 3:
                taskTypeDesc = "Get Data";
                break;
            case 4:
                taskTypeDesc = "Generate Report";
                break;
            case 5:
                taskTypeDesc = "Sign Off Report";
                break;
            case 6:
                taskTypeDesc = "Email Report";
                break;
            case 7:
                taskTypeDesc = "FTP Report";
                break;
            case 8:
                taskTypeDesc = "Create Filtered Data";
                break;
            case 9:
                taskTypeDesc = "Custom Data Task";
                break;
            case 10:
                taskTypeDesc = "Custom Generate Task";
                break;
            case 11:
                taskTypeDesc = "Custom Delivery Task";
                break;
            case 12:
                taskTypeDesc = "Custom Other Task";
                break;
            case 13:
                taskTypeDesc = "Generate Preview";
                break;
            case 14:
                taskTypeDesc = "Post Report";
                break;
            case 15:
                taskTypeDesc = "Package Reports";
                break;
            case 16:
                taskTypeDesc = "Wait For Data";
                break;
            case 17:
                taskTypeDesc = "Copy Report File";
                break;
            // Unknown codes leave the empty string in place.
            default :
        }
        
        return taskTypeDesc;
    }
    
    
    /**
     * Get the general description of a Task status
     * @param iTaskStatus
     * @return
     */
    public static String getTaskStatusDesc(int iTaskStatus) {
        // Code 7 has no case here, so 7, like any value outside the listed codes, returns "".
        String taskStatusDesc = "";
        
        switch(iTaskStatus) {
            case 1:    
                taskStatusDesc = "Pending";
                break;
            case 2:    
                taskStatusDesc = "Completed";
                break;
            case 3:  
                taskStatusDesc = "Skipped";
                break;
            case 4:   
                taskStatusDesc = "Failed/Rejected";
                break;
            case 5:  
                taskStatusDesc = "Deleted";
                break;
            case 6:   
                taskStatusDesc = "In-Progress";
                break;
            case 8:   
                taskStatusDesc = "Awaiting Correction";
                break;
            default :
        }
        
        return taskStatusDesc;
    }
    
    
    /**
     * Get the general description of a Task status, wrapped in an HTML font colour
     * for completed, failed and awaiting correction statuses
     * @param iTaskStatus
     * @return
     */
    public static String getColouredTaskStatusDesc(int iTaskStatus) {
        // Takes the plain label first and then wraps it only for Completed (green) or
        // Failed/Rejected and Awaiting Correction (both red). For example, 2 gives <font
        // color="#40A52E">Completed</font>. Other codes come back unwrapped, and an unknown code
        // gives "".
        String taskStatusDesc = getTaskStatusDesc(iTaskStatus);
        
        switch(iTaskStatus) {
            case 2:    
                taskStatusDesc = "<font color=\"#40A52E\">" + taskStatusDesc + "</font>";
                break;
            case 4:   
                taskStatusDesc = "<font color=\"#CC0000\">" + taskStatusDesc + "</font>";
                break;
            case 8:
                taskStatusDesc = "<font color=\"#CC0000\">" + taskStatusDesc + "</font>";
                break;
            default :
        }
        
        return taskStatusDesc;
    }
    
    
    /**
     * Get the general description of a Schedule status
     * @param iScheduleStatus
     * @return
     */
    public static String getScheduleStatusDesc(int iScheduleStatus) {
        // Unknown schedule codes return "" rather than null.
        String schedStatusDesc = "";
        
        switch(iScheduleStatus) {
            case 1:  
                schedStatusDesc = "Initialised";
                break;
            case 2: 
                schedStatusDesc = "Running";
                break;
            case 3:  
                schedStatusDesc = "Cancelled";
                break;
            case 4: 
                schedStatusDesc = "Suspended";
                break;
            case 5: 
                schedStatusDesc = "Finished";
                break;
            case 6: 
                schedStatusDesc = "Closed";
                break;
            case 7: 
                schedStatusDesc = "Generating Tasks";
                break;
            default :
        }
        
        return schedStatusDesc;
    }


    /**
     * Helper to gain the natural ordering for the grouping of Report Generation
     * tasks
     * @param taskType the int id of the Task Type
     * @return the ordering for the sorting of a single Task Type category (data task, 
     * build task, deliver task).
     */
    public static int getTaskTypeSortOrder(int taskType) {
        // Lower values sort first, and each listed type gets its own value from 0 to 15. For
        // example, Custom Data Task (9) maps to 0 and sorts ahead of Create Manual Data (1), which
        // maps to 1. Wait For Data (16) has no case, so like any unknown type it gets 999 and
        // sorts last.
        int sortOrderVal = 0;
        
        switch(taskType) {
            case 3:  
                sortOrderVal = 3;
                break;
            case 6:  
                sortOrderVal = 10;
                break;
            case 7:  
                sortOrderVal = 12;
                break;
            case 2:  
                sortOrderVal = 5;
                break;
            case 5:  
                sortOrderVal = 8;
                break;
            case 4:  
                sortOrderVal = 7;
                break;
            case 1:  
                sortOrderVal = 1;
                break;
            case 9:  
                sortOrderVal = 0;
                break;
            case 11:  
                sortOrderVal = 9;
                break;
            case 14:  
                sortOrderVal = 11;
                break;
            case 10:  
                sortOrderVal = 6;
                break;
            case 12:  
                sortOrderVal = 14;
                break;
            case 8:  
                sortOrderVal = 2;
                break;
            case 13:  
                sortOrderVal = 4;
                break;
            case 15:  
                sortOrderVal = 15;
                break;
            case 17:  
                sortOrderVal = 13;
                break;
            default :
                sortOrderVal = 999;
                break;
        }
        
        return sortOrderVal;
    }


    /**
     * Get the displayable description associated with a schedule. It contains the main top-level
     * Schedule Definition Type (Manual/Repeating), plus if a Repeating schedule type is 
     * designated - the frequency.
     * @param schedType - the Schedule Definition main Type
     * @param rptFreq - if Repeating schedule, the nominated frequency
     * @return A displayable text description to illustrate the Schedule Definition processing details.
     */
    public static String getSchedTypeDesc(String schedType, String rptFreq) {
    	// A schedType other than Manual or Repeating returns "". A frequency suffix is added only
    	// for Repeating.
    	String schedTypeDesc = "";
    	String rptFreqDesc = null;
    	
    	if("Manual".equals(schedType) ) {
    		schedTypeDesc = messages.getString("WFSchDef.SchType.DDOptions.Manual");
    	} else if("Repeating".equals(schedType) ) {
    		schedTypeDesc = messages.getString("WFSchDef.SchType.DDOptions.Repeating");
    		
    		if("Daily".equals(rptFreq) ) {
    			rptFreqDesc = messages.getString("WFSchDef.SchType.RadioOptions.Daily");
    		} else if("Weekly".equals(rptFreq) ) {
    			rptFreqDesc = messages.getString("WFSchDef.SchType.RadioOptions.Weekly");
    		} else if("Monthly".equals(rptFreq) ) {
    			rptFreqDesc = messages.getString("WFSchDef.SchType.RadioOptions.Monthly");
    		} else if("Every 3 Months".equals(rptFreq) ) {
    			rptFreqDesc = messages.getString("WFSchDef.SchType.RadioOptions.3Months");
    		} else if("Every 6 Months".equals(rptFreq) ) {
    			rptFreqDesc = messages.getString("WFSchDef.SchType.RadioOptions.6Months");
    		} else if("Annually".equals(rptFreq) ) {
    			rptFreqDesc = messages.getString("WFSchDef.SchType.RadioOptions.Annually");
    		}
    		
        	// An unrecognised frequency leaves rptFreqDesc null, and a blank bundle entry fails
        	// the trim test. In both cases no parentheses are added. For Repeating with Weekly the
        	// result is the Repeating label followed by " (" plus the Weekly label plus ")".
        	if(rptFreqDesc != null && rptFreqDesc.trim().length() > 0) {
        		schedTypeDesc = schedTypeDesc + " (" + rptFreqDesc + ")";
        	}
    	}
    	
    	return schedTypeDesc;
    }
    
    
    /**
     * Get the displayable label associated with the Logical Obligation Status
     * @param statusCode - the code representing the calculated Status values in the
     *                     Obligation Summary table.
     * @return The UI label to describe the display value for the logical status. NB the status
     *         code itself if an unexpected status code.
     */
    public static String getObligationStatusDesc(String statusCode) {
    	// statusCode must be non-null because equals is called on it. Codes outside "1" to "7" are
    	// returned unchanged, so "9" yields "9".
    	String message = statusCode;
    	
    	if(statusCode.equals("1"))
    		message = messages.getString("WFProcessControl.obligation.completed");
    	else if(statusCode.equals("2"))
    		message = messages.getString("WFProcessControl.obligation.inprogress");
    	else if(statusCode.equals("3"))
    		message = messages.getString("WFProcessControl.obligation.waiting");
    	else if(statusCode.equals("4"))
    		message = messages.getString("WFProcessControl.obligation.pending");
    	else if(statusCode.equals("5"))
    		message = messages.getString("WFProcessControl.obligation.warnings");
    	else if(statusCode.equals("6"))
    		message = messages.getString("WFProcessControl.obligation.rejected");
    	else if(statusCode.equals("7"))
    		message = messages.getString("WFProcessControl.obligation.failed");
    	
    	return message;
    }

    
    /** Create the UI label text that describes each Delivery Action. NB the delivery code
     *  itself if not one of the recognised values.
     * 
     * @param deliveryCode
     * @param deliveryOptionsXML
     * @return
     */
    public static String getDeliveryDesc(String deliveryCode, String deliveryOptionsXML) {
    	// A null code is turned into "" so the case-insensitive comparisons below cannot fail. Any
    	// unrecognised code is returned as given.
    	String message = deliveryCode == null ? "" : deliveryCode;
    	
    	if(message.equalsIgnoreCase("Post"))
    		message = messages.getString("obligation.deliveryaction.postDesc");
    	else if(message.equalsIgnoreCase("Email"))
    		message = messages.getString("obligation.deliveryaction.emailDesc");
    	else if(message.equalsIgnoreCase("FTP"))
    		message = messages.getString("obligation.deliveryaction.ftpDesc");
    	else if(message.equalsIgnoreCase("Package"))
    		message = messages.getString("obligation.deliveryaction.packageDesc");
    	else if(message.equalsIgnoreCase("Custom"))
    		message = messages.getString("obligation.deliveryaction.customDesc");
    	else if(message.equalsIgnoreCase("CopyFile"))
    		message = messages.getString("obligation.deliveryaction.copyFileDesc");
    	
    	// further annotate the delivery action description with additional info to detail
    	// the number of copies that are delivered
    	if(deliveryOptionsXML != null && deliveryOptionsXML.trim().length() > 0 && "Post".equalsIgnoreCase(deliveryCode)) {
	    	// The copy count is added only for Post codes, and only when non-blank options XML is
	    	// supplied. If building the options throws, the exception is swallowed and the plain
	    	// Post label is returned.
	    	try {
	        	PostDeliveryOptions postOptions = new PostDeliveryOptions( deliveryOptionsXML );
	        	
	        	message += ", ";
	        	
	        	// Produces, for example, the Post label followed by ", 2 copies", with the
	        	// bundle's copies text lower-cased.
	        	message += postOptions.getNoOfCopies() + " ";
	        	message += messages.getString("obligations.copies").toLowerCase();
	        	
	    	} catch (Exception e) {
	    		// ignore
	    	}
    	}
    	
    	return message;
    }
    
    
    /** Create the UI label text that describes each Delivery Action, joined by commas.
     * 
     * @param deliveryMethods
     * @return
     */
    public static String getDeliveryDesc(String[] deliveryMethods) {
    	// Passes null options, so the joined labels never carry a copy count. An empty array
    	// returns "". The comma goes only between entries, so {"Email","FTP"} gives the Email
    	// label, then ", ", then the FTP label.
    	String message = "";
    	
    	for(String deliveryMethod : deliveryMethods) {
    		if(message.length() > 0)
    			message += ", ";
    		
    		message += getDeliveryDesc( deliveryMethod, null );
    	}
    	
    	return message;
    }
    
    
	/**
	 * Only the exact string "1" produces the locked label. Null and every other value produce "".
	 */
	public static String getLockedText(String locked) {
		// provide UI text to indicate if record is locked / not
		return (locked != null && locked.equals ("1")) 
		    ? messages.getString ("rg.view.locked") : "";	
	}
    
    
	/**
	 * The reassignments run in order on the same variable. "0" becomes the rejected label, "1"
	 * becomes "", "2" becomes the signed-off label, and null becomes "". Any other value passes
	 * through unchanged.
	 */
	public static String getSignedOffText(String signedOff) {
		// provide UI text to indicate status of sign off / not
		signedOff = signedOff == null ? "" : signedOff;
		signedOff = signedOff.equals ("0") 
		    ? messages.getString ("rg.view.rejected") : signedOff;
		signedOff = signedOff.equals ("1") ? "" : signedOff;
		signedOff = signedOff.equals ("2") 
		    ? messages.getString ("rg.view.signedoff") : signedOff;
		    
		    
		return(signedOff);
	}
	
	
	/**
	 * Helper to format and append Post delivery record anatomy
	 * @param notesBuf
	 * @param postOptions
	 */
	public static void appendPostOptions(StringBuilder notesBuf, PostDeliveryOptions postOptions) {
		// Adds a line break only when the buffer already holds content, so the first entry does
		// not start with a blank line.
		if(notesBuf.length() > 0)
			notesBuf.append("<br/>");
		
		// write the type of delivery
		if(postOptions.getDeliveryAction().equals("Post to"))
			notesBuf.append(messages.getString("wf.ob.postto") ).append(".<br/>");
		else if(postOptions.getDeliveryAction().equals("Hardcopy filing"))
			notesBuf.append(messages.getString("wf.ob.hardcopyfiling") ).append(".<br/>");
		else if(postOptions.getDeliveryAction().equals("Electronic copy filing"))
			notesBuf.append(messages.getString("wf.ob.electroniccopyfiling") ).append(".<br/>");
		
		// The instructions are encoded because they are placed inside HTML markup built around
		// them.
		notesBuf.append(VRMUtility.encodeForHTML(postOptions.getSpecialInstructions()));
	}	
	
	
	/**
	 * Helper to format and append Email delivery record anatomy
	 * 
	 * @param notesBuf
	 * @param emailOptions
	 */
	public static void appendEmailOptions(StringBuilder notesBuf, EmailDeliveryOptions emailOptions) {
		// Nothing is appended for an empty list, not even the separating line break.
		List<String> emails = emailOptions.getEmails();
		
		if(emails.size() > 0) {
			if(notesBuf.length() > 0)
				notesBuf.append("<br/>");
			
			notesBuf.append(messages.getString("obligation.deliveryaction.emailto") ).append(": ");
			
			Iterator<String> emailIt = emails.iterator();
			int i = 0;
			
			while(emailIt.hasNext()) {
				// The counter puts "; " before every address except the first, so two addresses
				// give the label, ": ", then "a; b".
				if(i++ > 0)
					notesBuf.append("; ");
				
				notesBuf.append(VRMUtility.encodeForHTML(emailIt.next()) );
			}
		}
	}
	
	
    public static boolean isEmailNotificationRequired(int tid){
    	
    	// Only an exact "1" enables notification. The fallback "false", a missing (null) value and
    	// any other text all give false.
    	String property = readProperty(tid, "WF_EMAIL_NOTIFICATION", "false");
    	
    	return ("1".equals (property));
    	
    }
    
    
    public static boolean isPackageAutoDeliveryRequired(int tid){
    	
    	// Same rule as email notification: the property must be exactly "1", and the default
    	// "false" disables it.
    	String property = readProperty( tid, "WF_PACKAGE_AUTO_DELIVERY", "false");
		
		return "1".equals(property);
    }
    
    public static String getOptionalNotifyEmail(int tid){
    	
    	// Returns the trimmed value as it stands. "USER" is used only when the lookup throws, and
    	// a null value passes through trim unchanged.
    	return (readProperty( tid, "WF_OPTIONAL_NOTIFY_EMAIL", "USER" ) );
    	
    }
    
    public static String getOptionalRejectEmail(int tid){
    	
    	// The default "NO" applies only when the property lookup throws.
    	return (readProperty( tid, "WF_OPTIONAL_REJECT_EMAIL", "NO" ));
    	
    }
    
    
    public static String getOptionalRemindEmail(int tid){
    	
    	// The default "USER" applies only when the property lookup throws.
    	return (readProperty(tid, "WF_OPTIONAL_REMIND_EMAIL", "USER"));
    	
    }
    
    
    /**
     * Indicates if the system should audit custom data tasks in the WF
     * 
     * @param tid - tenant id
     * @return
     */
    public static boolean auditCustomDataTasks(int tid) {
    	// Auditing stays on unless the value is exactly "0". The fallback "true", a null value and
    	// any other text all return true.
    	String auditCustomData = readProperty(tid, "AUDIT_CUSTOM_DATA_TASKS", "true");
    	
    	return !"0".equals(auditCustomData);
    }

    
    public static boolean isTimeAllowed(int tid) {
    	
    	// The match is case-sensitive, so "y" disables time. A failed lookup falls back to "Y" and
    	// allows it.
    	String allowTime = readProperty(tid, "WF_ALLOW_TIME", "Y");
    	
    	return "Y".equals(allowTime);
    		
    }
    
    
    @SuppressWarnings("deprecation")
	public static Date readDate(ResultSet rsFetchTask, String name) throws SQLException, ParseException {
    	// A new formatter is made on every call because SimpleDateFormat keeps mutable state and
    	// is not thread-safe, so a shared static instance could corrupt concurrent parses. Parsing
    	// uses the JVM default time zone.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	
    	String dateStr =  rsFetchTask.getString(name);
    	
    	// A SQL NULL column returns null. Text that does not match the pattern throws
    	// ParseException to the caller.
    	if(dateStr == null) {
    		return null;
    	} else {
    		return formatter.parse(dateStr);
    	}
    }
    
    
    @SuppressWarnings("deprecation")
	private static String readProperty( int tid, String key, String defaultValue ){
    	try {
    		// Every tenant property comes from this one fixed file. Only VermilionFatalException
    		// triggers the logged fallback to defaultValue, and any other exception propagates.
    		return trim(FilePropertyManager.getProperty( tid, key, "/config/VRSLocal.properties" ));
    	}catch ( VermilionFatalException vermilionFatalException ) {
    		logManager.warn("Warning. Unable to access property " 
    				+ key + " in " + "/config/VRSLocal.properties" + 
    				" for tid " + tid + ". Defaulting to " + defaultValue + "." );
    		return defaultValue;
    	}
    }
    
    
    /**
     * Checks whether the given formula contains any of the special characters
     * '$', '/', '_', '(' or ')'.
     * 
     * @param formula
     * @return
     */
    public static boolean isSpecialCharacters(String formula) {
    	// Any one occurrence of these characters makes the result true, so "A/B" is true and "AB"
    	// is false.
    	String specialChars = "$/_()"; // maintain a list of special characters
    	
    	// Null, empty and whitespace-only formulas all return false without scanning.
    	if( formula != null && formula.trim().length() != 0) {
    		for ( int i = 0; i < formula.length(); i++ ) { 
    			if ( specialChars.indexOf( formula.charAt( i ) ) != -1 ) { 
    				return true; 
    			}
    		} 
    		
    		return false; 	
    	} else {
    		// undefined/empty formula is not special
    		return false;
    	}
    } 
    

    // Function to remove start and trailing whitespace.
    private static String trim(String property) {
    	// Lets a missing property flow through as null instead of failing on trim.
    	if( property == null ){
    		return null;
    	}

    	return property.trim();
    }
    
    
    /**
     * Helper to parse all TaskEntityDTOs in the given ActionXML defining the each VBS component input tables associated with a task.
     * @param tid The tenant id
     * @param taskId the id of the task the entities belong to
     * @param userId the id of the user recorded as modifier
     * @param actionXML the task's action xml from which the entities should be parsed
     * @return a list of task entity dtos found in the action xml.
     * @throws VermilionFatalException when parsing the xml fails
     */
	public static List<TaskEntityDTO> getTaskEntityDTOsFromActionXml(int tid, int taskId, int userId, String actionXML) throws VermilionFatalException{
		// Returned empty when the XML is null or empty, and also when the root has no record
		// children.
		List<TaskEntityDTO> result = new ArrayList<TaskEntityDTO>();
		
		try{
			Document document = null;
			SAXBuilder objSaxBuilder = null;
			String saxDriver = "org.apache.xerces.parsers.SAXParser";
			StringReader objStringReader = null;
			Element objRoot = null;
			Element objRecord = null;
			Element child = null;
			Iterator recordIt = null;
			Iterator childsIt = null;
			
			// valid action xml must be defined
			if(actionXML != null && !actionXML.isEmpty()){
			
				// The Xerces parser is chosen by class name. The three features below stop it from
				// fetching external entities or an external DTD, so parsing reads only the
				// supplied string.
				objSaxBuilder = new SAXBuilder( saxDriver );
				// do not resolve external entities or DTDs
				objSaxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				objSaxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				objSaxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				objStringReader = new StringReader(actionXML);
				
				InputSource objInputSource = new InputSource(objStringReader);
				
				document = objSaxBuilder.build( objInputSource );
				objRoot = document.getRootElement();
				
				recordIt = objRoot.getChildren().iterator();
				// Only direct children of the root named "record" become DTOs. Other elements and
				// deeper nesting are skipped.
				while ( recordIt.hasNext( ) ) {
					objRecord = (Element) recordIt.next( );
					if ( objRecord.getName( ).equals( "record" ) ) {
						
						// Every DTO gets the same tenant, task and modifier, the current time as
						// its update date, and a lock count of 0.
						TaskEntityDTO dto = new TaskEntityDTO();
						dto.setTid(tid);
						dto.setTaskId(taskId);
						dto.setModifiedById(new Long(userId));
						dto.setUpdatedDate(new Date());
						dto.setLockCount(0l);
						
						childsIt = objRecord.getChildren( ).iterator( );
						while ( childsIt.hasNext( ) ) {
							child = (Element) childsIt.next( );
							// Inside a record, <entityid>5</entityid><rowid>12</rowid> gives
							// entityId 5 and rowId 12. A repeated child overwrites the earlier
							// value, and a missing child leaves the DTO's own default. Non-numeric
							// text throws NumberFormatException.
							if ( child.getName( ).equals( "entityid" ) ) {
								dto.setEntityId(Integer.parseInt(child.getValue()));
							}
							if (child.getName( ).equals( "rowid" ) ) {
								dto.setEntityRowId(Integer.parseInt(child.getValue()));
							}
						}
						
						result.add(dto);
					}
				}
			}
			
			return result;
		}catch(Exception ex){
			// Every failure, including parser and number errors, becomes this exception with code
			// 10. The original exception is not passed along.
			throw new VermilionFatalException("Failed parsing TaskEntityDTOs from action xml",10);
		}
	}
}
