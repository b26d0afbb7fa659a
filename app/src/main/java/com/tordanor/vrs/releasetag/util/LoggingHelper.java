/*
 * Static logging front end whose setOptions must run first: it raises the root level, limits the
 * console appender to errors, attaches a rolling log file chosen by the options' type, and creates
 * the post-import message list. After that the output methods send each message to the logger and,
 * unless silent mode is set, to standard output. outputMessage dispatches on the numeric levels
 * MessageList assigns, and outputMessageList replays a whole MessageList through it in order. The
 * options and the post-import list are shared static state, so one configuration applies to the
 * whole process.
 */
package com.tordanor.vrs.releasetag.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Provides logging helpers
 */
public class LoggingHelper {
	static Log log = LogFactory.getLog(LoggingHelper.class);
	/**
	 * The file appender is attached to this log4j logger, not the root, so it receives only events
	 * logged under this class's logger name and its descendants.
	 */
	static Logger logger = Logger.getLogger(LoggingHelper.class); 
	
	final static String LOG_FILE_EXT = ".log";
	final static String CONVERSION_PATTERN = "%-p %d %m%n";
	final static int MAX_BACKUP_INDEX = 100;
	final static String CONSOLE = "CONSOLE";
	final static String TOTAL = "Total";
	
	/**
	 * Null until setOptions runs; the console methods then treat the run as not silent and
	 * isVerbose returns false.
	 */
	private static Options options = null;
	private static MessageList postImportMessageList = null;
	
	/**
	 * Sets up logging based on the options which can be export/import or create tenancy options
	 * 
	 * @param opts The program options
	 */
	public static void setOptions(Options opts) {
		options = opts;
		
		// Get the root logger 
		Logger rootLogger = Logger.getRootLogger();
		
		// Make sure debug messages reach the appenders
		
		Level rootLevel = rootLogger.getLevel();  
		
		// Lowering the root level to DEBUG lets debug events reach the appenders, whose own
		// thresholds then decide what is written.
		if (rootLevel != Level.DEBUG && rootLevel != Level.TRACE) {
			rootLogger.setLevel(Level.DEBUG);
		}
		
		Appender consAppender = rootLogger.getAppender(CONSOLE);
		
		// The appender named CONSOLE is removed and added back after its threshold is set to
		// ERROR; the cast expects it to be a ConsoleAppender.
		if (consAppender != null) {
			rootLogger.removeAppender(CONSOLE);
			ConsoleAppender consoleAppender = (ConsoleAppender)consAppender;
			consoleAppender.setThreshold(Level.ERROR);	    // If using a console log appender, then only print errors
	     	consoleAppender.setName(CONSOLE);
	    	rootLogger.addAppender(consoleAppender);			// Add the console appender to the root logger
		}
		
		// Create pattern layout to use in file appender
		PatternLayout layout = new PatternLayout();
		layout.setConversionPattern(CONVERSION_PATTERN);
		
		// Setup the directory in which to store the log file
		String directory = options.getLogsFolder();
		
		File dir = new File(directory);
		// A logs folder that is not an existing directory falls back to the working directory;
		// otherwise a trailing slash is ensured, e.g. logs becomes logs/.
		if (!dir.isDirectory()) {
			directory = "";
		} else {
			if (!directory.endsWith("/")) {
				directory = directory + "/";
			}
		}
		
		// Get the log file name based on the options
		String fileName = "";
		
		// For any other Options subtype the name stays empty and the file name is just the
		// extension.
		if (options instanceof ExportOptions) {
			fileName = ((ExportOptions)options).getExportLogFile();
		} else if (options instanceof ImportOptions) {
			fileName = ((ImportOptions)options).getImportLogFile();
		} else if (options instanceof CreateTenancyOptions) {
			fileName = ((CreateTenancyOptions)options).getLogFile();
		}
		
		// The appender takes the name before the extension is added, e.g. import gives appender
		// import writing logs/import.log.
		String appenderName = fileName;
		
		// If there is no log file extension then append to the file name
		if (!fileName.endsWith(LOG_FILE_EXT)) {
			fileName += LOG_FILE_EXT;
		}
		
		// Prepend the directory to the file name
		String logFileName = directory + fileName;
		
		try {
			// Create the rolling file appender
			RollingFileAppender loggingAppender = new RollingFileAppender(layout, logFileName);
			loggingAppender.setName(appenderName);	
			loggingAppender.setMaxBackupIndex(MAX_BACKUP_INDEX);
			// Rolling over at startup moves any previous file to a numbered backup, keeping up to
			// 100, so every run starts with an empty log.
			loggingAppender.rollOver();		// Roll the log files
			logger.addAppender(loggingAppender);		
			
			// Non-verbose runs write INFO and above to the file; verbose runs also write DEBUG,
			// and the confirmation is logged only after the threshold is set.
			if (options == null || (options != null && !options.isVerboseLogs())) {
				loggingAppender.setThreshold(Level.INFO);		// Reporting level for this appender to a file by default is Info
			} else if (options.isVerboseLogs()) {
				loggingAppender.setThreshold(Level.DEBUG);		// Reporting level to a file set to Debug mode if in verbose mode				
				info("Set log output to be verbose.");
			} 
		} catch (Exception ex) {
			// Appender failures are reported but not rethrown, so the message list below is still
			// created and logging continues without the file.
			log.error("Error setting up logging appender. " + ex.getMessage());
			ex.printStackTrace();
		}
		
		// Setup list to hold post import messages
		postImportMessageList = new MessageList();

	    log.debug("Output log file = " + logFileName);
	}
	
	/**
	 * Gets a container for the messages that should be output at the end of an import run
	 * 
	 * @return A container for the messages
	 */
	public static MessageList getPostImportMessageList() {
		return postImportMessageList;
	}	

	/** 
	 * Gets the verbose logging flag
	 * 
	 * @return True if the logger should produce more output  
	 */
	public static boolean isVerbose() {
		return options == null ? false : options.isVerboseLogs();
	}
	
	public static void error(String msg) {
		log.error(msg);
	}
	
	public static void warn(String msg) {
		log.warn(msg);
	}
	
	public static void info(String msg) {
		log.info(msg);
	}
	
	public static void debug(String msg) {
		log.debug(msg);
	}
		
	/** 
	 * Output message to file, and to console if not in silent mode
	 * 
	 * @param msg The message
	 */	
	public static void outputConsoleMessage(String msg) {
		log.info(msg);
		if (options == null || !options.isSilentMode()) {
			System.out.println(msg);
		}
	}
	
	/** 
	 * Output message to console only
	 * 
	 * @param msg The message
	 */	
	public static void outputConsole(String msg) {
		System.out.println(msg);
	}

	/**
	 * Outputs a message according to its level
	 * @param loggingMessage The message
	 */
	public static void outputMessage(LoggingMessage loggingMessage) {
		int level = loggingMessage.getLevel();
		String msg = loggingMessage.getMessage();
		
		// Levels match the MessageList add methods: 1 goes to the log only, 2, 4 and 5 go to the
		// log and console, and 3 is deferred to the post-import list, which only exists once
		// setOptions has run. Any other value is dropped.
		switch (level) {
			case 1: 	// Debug
				debug(msg);
				break;
				
			case 2: 	// Info
				outputConsoleMessage(msg);
				break;
				
			case 3: 	// Post import info
				postImportMessageList.addInfoMessage(msg);
				break;
				
			case 4: 	// Warn
				outputConsoleWarnMessage(msg);
				break;
				
			case 5: 	// Error
				outputConsoleErrorMessage(msg);
				break;
				
			default:
				break;
		}
	}
	
	/** 
	 * Outputs a list of messages
	 * 
	 * @param messageList A message list
	 */	
	public static void outputMessageList(MessageList messageList) {
		if (messageList != null) {
			ArrayList<LoggingMessage> msgList = messageList.getMessageList();
			
			if (msgList != null) {
				Iterator<LoggingMessage> iterator = msgList.iterator();
				
				while (iterator.hasNext()) {
					LoggingMessage loggingMessage = iterator.next();
					outputMessage(loggingMessage);
				}
			}
		}
	}	
	
	/** 
	 * Outputs a list of messages for summary
	 * 
	 * @param messageList A message list
	 * @return A list of comma separated values for summary output
	 */	
	public static String getSummaryMessages(MessageList messageList) {
		String summaryMessage = "";
		
		if (messageList != null) {
			ArrayList<LoggingMessage> msgList = messageList.getMessageList();
			
			if (msgList != null) {
				Iterator<LoggingMessage> iterator = msgList.iterator();
				
				while (iterator.hasNext()) {
					LoggingMessage loggingMessage = iterator.next();
					String message = loggingMessage.getMessage();
					
					// Only messages starting with Total count; every occurrence of Total is
					// removed and each remainder is prefixed by a comma, e.g. Total5 and Total7
					// give ,5,7, and no matches give an empty string.
					if (message.startsWith(TOTAL)) {
						summaryMessage = summaryMessage + "," + loggingMessage.getMessage().replace(TOTAL, "");
					}
				}
			}
		}
		
		return summaryMessage;
	}		
	
	/** 
	 * Output error message to console and file 
	 * 
	 * @param msg The error message
	 */
	public static void outputConsoleErrorMessage(String msg) {
		log.error(msg);
		if (options == null || !options.isSilentMode()) {
			// Errors are printed to standard output, not standard error, and are suppressed in
			// silent mode like other console messages.
			System.out.println(msg);
		}
	}	
	
	/** 
	 * Output warning message to console and file 
	 * 
	 * @param msg The warning message
	 */
	public static void outputConsoleWarnMessage(String msg) {
		log.warn(msg);
		if (options == null || !options.isSilentMode()) { 
			System.out.println(msg);
		}
	}	
}
