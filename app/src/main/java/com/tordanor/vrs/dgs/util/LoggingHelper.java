/*
 * Static utility that reconfigures log4j for a command-line tool and wraps commons-logging calls.
 * setOptions must run first: it raises the root level to at least DEBUG, caps the CONSOLE appender
 * at ERROR and attaches a rolling file appender to this class's logger. The level wrappers and the
 * two output methods then log under this class's category, and the output methods also print to
 * standard output.
 */
package com.tordanor.vrs.dgs.util;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Logging Helper class for utilities.
 * Restricts the console appender to error logs and adds a rolling
 * file appender for the utility's own log file.
 */
@SuppressWarnings("nls")
public class LoggingHelper {

	// General commons-logging log
	static Log log = LogFactory.getLog(LoggingHelper.class);
	
	// This logger will have the configuration for writing to file
	static Logger logger = Logger.getLogger(LoggingHelper.class);

	// File extension for logger file 
	static final String LOG_FILE_EXT = ".log";

	// The conversion pattern for the log file layout
	static final String CONVERSION_PATTERN = "%-p %d %m%n";

	// The number of backup log files to keep when rolling over.
	static final int MAX_BACKUP_INDEX = 100;
	
	// Parameter to use to set values for console
	static final String CONSOLE = "CONSOLE";

	
	/**
	 *  Set Log options
	 *  Sets the root appenders attributes
	 * ie. the console appender to use Error level logs
	 * Also creates a rolling file appender for the log file
	 * 
	 * @param directory
	 *            Directory where log file to be put
	 * @param fileName
	 *            Name of Log file; the .log extension is appended if missing
	 * @param verbose
	 *            Whether the file appender logs at DEBUG rather than INFO level
	 */
	public static void setOptions(String directory, String fileName, boolean verbose) {

		Logger rootLogger = Logger.getRootLogger();

		// If Level is not already at debug or trace level then set to debug
		Level rootLevel = rootLogger.getLevel();

		// Any other level, including an unset one, is replaced by DEBUG, so debug events are not
		// dropped before they reach the file appender's own threshold.
		if (rootLevel != Level.DEBUG && rootLevel != Level.TRACE) {
			rootLogger.setLevel(Level.DEBUG);
		}

		// Also we need to take care that Console logging must
		// not span too much and should only concerned with ERROR logs

		// So lets find Console appender
		Appender consAppender = rootLogger.getAppender(CONSOLE);

		// If the appender is present, remove it
		if (consAppender != null) {

			// The appender named CONSOLE must be a ConsoleAppender; any other type makes the cast
			// below throw ClassCastException, which is outside the try and escapes to the caller.
			rootLogger.removeAppender(CONSOLE);

			// set the level attributes to it
			ConsoleAppender consoleAppender = (ConsoleAppender) consAppender;

			consoleAppender.setThreshold(Level.ERROR);
			consoleAppender.setName(CONSOLE);

			// Add back modified appender
			rootLogger.addAppender(consoleAppender);
		}

		// Now we need to create files appender
		PatternLayout layout = new PatternLayout();
		layout.setConversionPattern(CONVERSION_PATTERN);

		// Fix Directory and file name end
		File dir = new File(directory);

		// A missing directory is not created; the log file then falls back to the bare file name,
		// relative to the working directory.
		if (!dir.isDirectory()) {
			directory = "";
		} else if (!directory.endsWith("/")) {
			directory = directory + "/";
		}

		// The appender keeps the name as passed, before the extension is added; for ("./log",
		// "loadManualData") the appender is named loadManualData and writes
		// ./log/loadManualData.log.
		String appenderName = fileName;
		if (!fileName.endsWith(LOG_FILE_EXT)) {
			fileName = fileName + LOG_FILE_EXT;
		}

		// Directory and file name fixes done
		// Now build the complete file name and path
		String logFileName = directory + fileName;

		try {

			// Create the appropriate appender
			RollingFileAppender loggingAppender = new RollingFileAppender(layout, logFileName);

			// Set Appender parameters
			loggingAppender.setName(appenderName);
			loggingAppender.setMaxBackupIndex(MAX_BACKUP_INDEX);
			// Rolling over at once starts each run with an empty file and shifts the previous log
			// into numbered backups, up to MAX_BACKUP_INDEX of them.
			loggingAppender.rollOver();

			// Attached to this class's logger rather than the root, so only events logged under
			// the LoggingHelper category or its descendants reach the file.
			logger.addAppender(loggingAppender);

			if (verbose) {
				loggingAppender.setThreshold(Level.DEBUG);
				info("Set log output to be verbose.");
			} else {
				loggingAppender.setThreshold(Level.INFO);
			}

		} catch (Exception ex) {
			// Failures are logged and swallowed, so the program carries on with console logging
			// only.
			log.error("Error setting up logging appender. " + ex.getMessage());
			ex.printStackTrace();
		}

		log.debug("Output log file = " + logFileName);

	}
	
	/**
	 * Logs the message at ERROR level
	 */
	public static void error(String msg) {

		log.error(msg);

	}

	/**
	 * Logs the message at INFO level
	 */
	public static void info(String msg) {

		log.info(msg);

	}

	/**
	 * Logs the message at DEBUG level
	 */
	public static void debug(String msg) {

		log.debug(msg);

	}

	/**
	 * Writes INFO message on console and into log file
	 */
	public static void outputConsoleMessage(String msg) {
		log.info(msg);
		System.out.println(msg);
	}

	
	/**
	 * Writes Error message on console and into log file
	 */
	public static void outputConsoleErrorMessage(String msg) {

		log.error(msg);
		System.out.println(msg);
	}


}
