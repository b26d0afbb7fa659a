/*
 * Builds tenant-tagged log message strings and writes them to a caller-supplied Commons Logging
 * Log, optionally throwing a Vermilion fatal or non-fatal exception afterwards. Every public
 * method sends its text through getTenancyPrefix, by way of getInfoMessage or getErrorMessage, so
 * the log entry and any exception message share one format. The class keeps no state beyond one
 * private static flag and is used only through static calls.
 */
package com.tordanor.vrs3.common.ejb3.utility;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import org.apache.commons.logging.Log;

public class LoggingHelper {

  /**
   * This flag is private and has no setter in this class, so it stays true and every message
   * carries the TID prefix.
   */
  private static boolean isMultiTenancy = true;

  public static final String ENTERING = "Entering ";
  public static final String EXITING = "Exiting ";

  /**
   * Gets text to identify the Tenant in any log messages
   * A standardised and understood log message is a good thing!
   * 
   */
  public static String getTenancyPrefix(int tid) {
    // For tid 7 this yields "TID(7) " with a trailing space; callers then add another space,
    // giving a double space before the text.
    return isMultiTenancy ? "TID(" + tid + ") " : "";
  }

  /**
   * @return an error message - call this from your Exception handling code to get a reported error txt
   */
  public static String getErrorMessage(int tid, String errorText, Throwable throwable) {
    // The throwable must be non-null because its message is read directly, and a null message
    // shows as "ERROR:null". Example: tid 7, text "Load failed" and message "timeout" give "TID(7)
    // Load failed ERROR:timeout".
    return getTenancyPrefix(tid) + " " + errorText + " ERROR:" + throwable.getMessage();
  }

  /**
   * @return an error message - call this directly from your code to get a preset error txt
   */
  public static String getErrorMessage(int tid, String errorText) {
    return getTenancyPrefix(tid) + " " + errorText;
  }

  /**
   * @return an informational message - call this from your code to get a preset msg format
   */
  public static String getInfoMessage(int tid, String infoText) {
    return getTenancyPrefix(tid) + " " + infoText;
  }
  
  /**
   * log an info message
   */
  public static void logInfo(Log log, int tid, String text) {
    log.info(getInfoMessage(tid,text));
  }
  /**
   * log a debug message
   */
  public static void logDebug(Log log, int tid, String text) {
    log.debug(getInfoMessage(tid,text));
  }
  /**
   * log a warning message
   */
  public static void logWarning(Log log, int tid, String text) {
    log.warn(getInfoMessage(tid,text));
  }
  
  /**
   * log an Exception
   */
  public static void logError(Log log, int tid, String text, Throwable throwable) {
    String msg = getErrorMessage(tid,text,throwable);
    log.error(msg, throwable);
  }
  
  /**
   * log an error and throw a VermilionFatalException
   */
  public static void logErrorThrowFatal(Log log, int tid, String text, Throwable exception, int errCode) throws VermilionFatalException {
    // The same text is logged with the stack trace and then reused as the exception message, so
    // the log entry and the thrown exception match.
    String msg = getErrorMessage(tid,text,exception);
    log.error(msg, exception);
    throw new VermilionFatalException(msg, errCode, exception);
  }
  
  /**
   * log an error and throw a VermilionFatalException
   */
  public static void logErrorThrowFatal(Log log, int tid, String text, int errCode) throws VermilionFatalException {
    String msg = getErrorMessage(tid,text);
    log.error(msg);
    throw new VermilionFatalException(msg, errCode);
  }  

  /**
   * log a warning and throw a VermilionNonFatalException
   */
  public static void logWarningThrowNonFatal(Log log, int tid, String text, Throwable exception, int errCode) throws VermilionNonFatalException {
    // Only the message text is logged here; the throwable goes into the thrown exception as its
    // cause rather than to the log.
    String msg = getErrorMessage(tid,text,exception);
    log.warn(msg);
    throw new VermilionNonFatalException(msg, errCode, exception);
  }  
  
  /**
   * log a warning and throw a VermilionNonFatalException
   */
  public static void logWarningThrowNonFatal(Log log, int tid, String text, int errCode) throws VermilionNonFatalException {
    String msg = getErrorMessage(tid,text);
    log.warn(msg);
    throw new VermilionNonFatalException(msg, errCode);
  }  
  
}
