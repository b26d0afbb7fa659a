/*
 * Writes per-request timing logs for report generation to a text file, one file per request id,
 * when the global property CREATE_GENERATION_PERFORMANCE_LOG is "1". initRequest creates the
 * shared PerformanceRequestInfo entry and opens the "Request" timing. After that, an info line
 * starting with "Started" opens a timing, and a line starting with "Finished" or ending with
 * "Completed" closes it and stores the elapsed time. outputRGBreakdown or outputBreakdown then
 * writes a summary and removes the entry, after which info calls for that id write nothing. The
 * client methods forward the same calls to the NewReportGenerationDataXML remote bean instead.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.rg.biz.ejb.NewReportGenerationDataXML;
import com.tordanor.vrs.rg.biz.ejb.NewReportGenerationDataXMLHome;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PerformanceLogger extends VRSBD {
    
    static private Log log = LogFactory.getLog(PerformanceLogger.class);
    
    /**
     * Stays false unless the static block reads exactly "1"; every write path checks it first.
     */
    static private boolean generatePerformanceLog = false;
    /**
     * Indentation source: level n takes the first 2n characters. A level too large for this string
     * throws inside info, so that line is skipped after a warning.
     */
    static private String spaces = new String("                                                                                                               ");
    /**
     * Keyed by request id and shared by all threads; an entry lives from initRequest until one of
     * the breakdown methods removes it.
     */
    static private Map<Integer, PerformanceRequestInfo> requestMap = Collections.synchronizedMap(new HashMap<Integer, PerformanceRequestInfo>());
    static {
    	try {
            // Any failure here, including a null result making equals throw, leaves logging
            // switched off.
            String generatePerformanceLogString = FilePropertyManager.getProperty(1, 
		    "CREATE_GENERATION_PERFORMANCE_LOG", "VRSGlobal.properties");
            generatePerformanceLog = generatePerformanceLogString.equals("1"); 
    	} catch (Exception exception) {
    		// ignore
    	}
    }
    
    static public void initRequest(int reqId, Date startDateTime, String definition, String user, String outputFile) {
    	if (!generatePerformanceLog) return;
    	
    	try {
	    	Integer requestId = new Integer(reqId);
	    	PerformanceRequestInfo requestInfo = requestMap.get(requestId);
	    	
	    	// A second call with the same id is ignored, so the first file name and start time
	    	// stay in effect.
	    	if (requestInfo == null) {
	    		requestInfo = new PerformanceRequestInfo();
	    		requestInfo.requestId = reqId;
		        String path = "../server/default/log/";
		        File pathDir = new File(path);
		        // Uses the relative server log folder when it exists from the working directory,
		        // otherwise ROOT_DATA_PATH plus "logs/".
		        if (!pathDir.isDirectory()) {
		        	path = getLogsPath(); 
		        } 
		        
	    		// The timestamp is formatDate output with spaces and colons removed, so day, month
	    		// abbreviation, year, hours, minutes, seconds and milliseconds run together before
	    		// ".log".
	    		String perfFileName = path + "Request" + requestId + "Performance" + 
	    					formatDate(startDateTime).toString().replaceAll(" ", "").replaceAll(":", "") + ".log";
	    		requestInfo.fileName = perfFileName;
	    		requestInfo.logMap = new HashMap<String, Date>();
	    		requestInfo.millisecsMap = new LinkedHashMap<String, Long>();
	    		requestMap.put(requestId, requestInfo);
	    		
	    		// The entry must already be in requestMap, because info writes only for known ids.
	    		// This line opens the "Request" timing that "Finished Request" later closes,
	    		// measured from startDateTime.
	    		info(reqId, "Started Request", startDateTime, 0);
	    		info(reqId, "Request Id " + requestId, startDateTime, 1);
	    		if (definition != null && definition.length() > 0) info(reqId, "Definition " + definition, startDateTime, 1);
	    		
	    	}
    	} catch (Exception exception) {
    		log.warn("Error initialising report generation performance logging", exception);
    	}
    }
        
    static public boolean isPerformanceLogging() {
    	return generatePerformanceLog;
    }
    
    static public String getLogsPath() {
    	String path = "";
    	try {
	        path = FilePropertyManager.getProperty(1, "ROOT_DATA_PATH", "VRSGlobal.properties");
	        path += "logs/";
    	} catch (VermilionFatalException vermilionFatalException) {
    		// Ignore exception
    	}
    	return path;
    }
    
    /**
     * Returns "" for null; otherwise the pattern in effect is "dd MMM yyyy HH:mm:ss:SSS", since
     * applyPattern replaces the one given to the constructor.
     */
    static public String formatDate(Date date) {
        String formattedDate = date != null ? date.toString() : "";
        try {
            if (date != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.applyPattern("dd MMM yyyy HH:mm:ss:SSS");
                formattedDate = formatter.format(date); 
            } else {
                formattedDate = "";
            }
        } catch (Exception e) {
            // ignore exception
        }
        return formattedDate;
    }
    
    /**
     * True only for status "5" or "6"; a null status throws NullPointerException.
     */
    static public boolean reportCompleted(String status) {
    	return status.equals("5") || status.equals("6");
    }
       
    /**
     * Delegates to performanceOutputBreakdown on the remote bean; failures are only logged as
     * warnings.
     */
    static public void clientOutputBreakdown(int reqId) {
    	if (generatePerformanceLog) {
    		try {
	    		NewReportGenerationDataXML remoteInterface = (NewReportGenerationDataXML) getRemote("NewReportGenerationDataXML", NewReportGenerationDataXMLHome.class);
	    		remoteInterface.performanceOutputBreakdown(reqId);
    		} catch (Exception exception) {
    			log.warn("Error outputting report generation performance breakdown", exception);
    		}
    	}    	
    }

    static public void outputBreakdown(int reqId) {
    	Integer requestId = new Integer(reqId);
    	try {    		
	    	PerformanceRequestInfo requestInfo = requestMap.get(requestId);
	    	if (requestInfo == null) return;
	    	
	    	float totalTime = requestInfo.totalTime;
	    	float rgTime = requestInfo.rgTime;
	    	float wrsTime = requestInfo.wrsTime;
	    	
			DecimalFormat format = new DecimalFormat("#,##0.00");
			// Time outside RG and WRS is the remainder. For total 10, rg 6 and wrs 1 seconds this
			// gives VRS 3 (30.00%), RG 60.00% and WRS 10.00%. Each time stays 0 if its closing
			// message was never logged.
			float vrsTime = totalTime - (rgTime+wrsTime);
			float vrsPercent = (vrsTime/totalTime)*100;
			float rgPercent = (rgTime/totalTime)*100;
			float wrsPercent = (wrsTime/totalTime)*100;
			
			info(reqId, "");
			info(reqId, "VRS Time " + format.format(vrsTime) + " seconds (" + format.format(vrsPercent) + "%)",0);
			info(reqId, "RG Time " + format.format(rgTime) + " seconds (" + format.format(rgPercent) + "%)",0);
			info(reqId, "WRS Time " + format.format(wrsTime) + " seconds (" + format.format(wrsPercent) + "%)",0);
			info(reqId, "Request Time " + format.format(totalTime) + " seconds (100%)",0);
	    		    	
	    	// Removing the entry ends logging for this id, so a later outputRGBreakdown or
	    	// outputBreakdown for it returns at once.
	    	requestMap.remove(requestId);
    	} catch (Exception exception) {
			log.warn("Error outputting report generation performance log breakdown", exception);
		}
    }
        
    static public void outputRGBreakdown(int reqId) {
    	Integer requestId = new Integer(reqId);
    	try {    		
	    	PerformanceRequestInfo requestInfo = requestMap.get(requestId);
	    	if (requestInfo == null) return;
	    	// Written first so that totalTime is set and "Request" is added to millisecsMap, which
	    	// makes it appear in the loop below.
	    	info(reqId, "Finished Request");
	    	
			info(reqId, "");
			info(reqId, "RG Breakdown");
            	    			
			DecimalFormat format = new DecimalFormat("#,##0.00");
			float rgTime = requestInfo.rgTime;
			
			// millisecsMap keeps insertion order, so lines follow the order in which timings
			// finished. Percentages are relative to RG time: 1500 ms with rgTime 6 reads "1.5
			// seconds (25.00%)".
			Iterator<String> iter = requestInfo.millisecsMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Long mill = requestInfo.millisecsMap.get(key);
				float vrsTime = mill.longValue()/1000.0f;
				float vrsPercent = (vrsTime/rgTime)*100;
				info(reqId, key + " Time " + vrsTime + " seconds (" + format.format(vrsPercent) + "%)",0);
			}
			
	    	requestMap.remove(requestId);
    	} catch (Exception exception) {
			log.warn("Error outputting report generation performance log breakdown", exception);
		}
    }
    
    static public void clientInfo(int requestId, String message) {
    	clientInfo(requestId, message, new Date(), -1);
    }
    
    static public void clientInfo(int requestId, String message, int level) {
    	clientInfo(requestId, message, new Date(), level);
    }
    
    /**
     * The timestamp argument is not sent; only id, message and level reach logPerformanceInfo.
     */
    static public void clientInfo(int reqId, String message, Date timeStamp, int level) {
    	if (generatePerformanceLog) {
    		try {
	    		NewReportGenerationDataXML remoteInterface = (NewReportGenerationDataXML) getRemote("NewReportGenerationDataXML", NewReportGenerationDataXMLHome.class);
	    		remoteInterface.logPerformanceInfo(reqId, message, level);
    		} catch (Exception exception) {
    			log.warn("Error outputting report generation performance log details", exception);
    		}
    	}    	
    }
    
    /**
     * Level -1 lets the private info derive indentation from the number of open timings.
     */
    static public void info(int requestId, String message) {
    	info(requestId, message, new Date(), -1);
    }
    
    static public void info(int requestId, String message, int level) {
    	info(requestId, message, new Date(), level);
    }
    
    static private void info(int reqId, String message, Date timeStamp, int level) {
    	try {
	    	if (!generatePerformanceLog) return;	    	
	    	
	    	PerformanceRequestInfo requestInfo = requestMap.get(reqId);
	    	if (requestInfo != null) {
	    		String fileName = requestInfo.fileName;
	    		HashMap<String, Date> logMap = requestInfo.logMap;
	    		boolean startedMessage = false;
	    		boolean finishedMessage = false;
	    		if (message.startsWith("Started")) startedMessage = true;
	    		// The key of a closing message is its text with every "Finished" and "Completed"
	    		// removed and trimmed. "Finished RG Processing" and "RG Processing Completed" both
	    		// give "RG Processing", the key stored by "Started RG Processing".
	    		if (message.startsWith("Finished") || message.endsWith("Completed")) finishedMessage = true;
	    		if (finishedMessage) {
	    			String messageKey = message.replaceAll("Finished", "").trim();
	    			messageKey = messageKey.replaceAll("Completed", "").trim();
	    			Date startTimeStamp = logMap.get(messageKey);
	    			if (startTimeStamp != null) {
	    				logMap.remove(messageKey);
	    				// Elapsed time runs from the stored start to now, not to timeStamp. A
	    				// close without a matching open is written unchanged and records nothing.
	    				long mseconds = new Date().getTime() - startTimeStamp.getTime();
	    				float seconds = mseconds / 1000f;
	    				// Only these prefixes feed the summary fields, while every closed timing
	    				// goes into millisecsMap.
	    				if (message.equals("Finished Request")) requestInfo.totalTime = seconds;
	    				if (message.startsWith("Finished WRS Request")) {
	    					requestInfo.wrsTime = seconds;
	    				}
	    				if (message.startsWith("Finished RG Processing") || message.startsWith("RG Processing Completed")) {
	    					requestInfo.rgTime = seconds;
	    				}
	    				
	    				requestInfo.millisecsMap.put(messageKey, mseconds);
	    				requestMap.put(reqId, requestInfo);
	    				message += " in " + seconds + " seconds.";
	    			}
	    		}
	    		
	    		// The automatic level is open timings minus one, counted after a close removes its
	    		// key and before an open adds one. With only "Request" open, "Started RG
	    		// Processing" is written at level 0 and the lines after it at level 1.
	    		if (level == -1) { 
	    			level = logMap.size() == 0 ? 0 : logMap.size()-1;
	    		}
	    		String spacesIndent = spaces.substring(0, level * 2);
	    		// Opened in append mode and closed after each line, so no writer is held between
	    		// calls.
	    		FileWriter fileWriter = new FileWriter(fileName, true);
	    		fileWriter.write(formatDate(timeStamp) + " - " + spacesIndent + message + "\r\n");	    		
	    		fileWriter.flush();	    		
	    		fileWriter.close();
	    		
	    		// Stored after writing, under the message minus "Started", using timeStamp; for
	    		// the first line that is initRequest's startDateTime.
	    		if (startedMessage) {
	    			String messageKey = message.replaceAll("Started", "").trim();
	    			logMap.put(messageKey, timeStamp);
	    		}
	    		
	    		requestInfo.logMap = logMap;
	    		requestMap.put(reqId, requestInfo);
	    			    		
	    	}    		
    	} catch (Exception exception) {
    		log.warn("Error outputting report generation performance log details", exception);
    	}
    }
}
