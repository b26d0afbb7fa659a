/*
 * Builds tenant-prefixed messages and writes them to a caller-supplied commons-logging Log. Some
 * variants then throw the fatal or non-fatal exception type with the same text and an error code.
 * Every message is the prefix from getTenancyPrefix followed by a space, so TID 3 with text "load"
 * gives "TID(3)  load" with two spaces. The static block reads the verbose flag once, when the
 * class is loaded.
 */
package com.tordanor.vrs3.common.ejb3.utility;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;

public class LoggingHelper
{
    /**
     * Nothing in this class changes the flag, so every message carries the TID prefix.
     */
    private static boolean isMultiTenancy = true;

    public static final String ENTERING = "Entering ";
    public static final String EXITING = "Exiting ";
    public static boolean verboseErrorMessage = true;
    public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    static
    {
       try
       {
          // The flag comes from VERBOSE_ERROR_MESSAGES in VRSGlobal.properties and is parsed by
          // convertToBoolean. If the lookup throws the fatal exception, the default of true stays.
          verboseErrorMessage = VRMUtility.convertToBoolean(FilePropertyManager.getProperty(1, "VERBOSE_ERROR_MESSAGES", "VRSGlobal.properties"));
       }
       catch (VermilionFatalException vermilionFatalException)
       {
          // property not available: keep the default
       }
    }

    /**
     * @return Returns the verboseErrorMessage.
     */
    public static boolean isVerboseErrorMessage()
    {
       return verboseErrorMessage;
    }

    public static String getTimeStamp()
    {
        synchronized (formatter)
        {
            return "[" + formatter.format(new Date()) + "]";
        }
    }

    public static String getTenancyPrefix(int tid)
    {
        return isMultiTenancy ? "TID(" + tid + ") " : "";
    }

    public static String getErrorMessage(int tid, String errorText, Throwable throwable)
    {

        // Only the throwable's message is appended after " ERROR:". Its stack trace is left to the
        // logger call in logError.
        return getTenancyPrefix(tid) + " " + errorText + " ERROR:" + throwable.getMessage();
    }

    public static String getErrorMessage(int tid, String errorText)
    {

        return getTenancyPrefix(tid) + " " + errorText;
    }

    public static String getInfoMessage(int tid, String infoText)
    {

        return getTenancyPrefix(tid) + " " + infoText;
    }

    //////////////////////////////////////////////// LOGGING OPERATION HELPER
    //////////////////////////////////////////////// METHODS //////////////////////////////////////////////////

    public static void logInfo(Log log, int tid, String text)
    {
        log.info(getInfoMessage(tid, text));
    }

    public static void logDebug(Log log, int tid, String text)
    {
        log.debug(getInfoMessage(tid, text));
    }

    public static void logWarning(Log log, int tid, String text)
    {
        log.warn(getInfoMessage(tid, text));
    }

    public static void logError(Log log, int tid, String text, Throwable throwable)
    {
        String msg = getErrorMessage(tid, text, throwable);
        // Passing the throwable as the second argument lets the logger record its stack trace as
        // well as the message.
        log.error(msg, throwable);
    }

    public static void logErrorThrowFatal(Log log, int tid, String text, Throwable exception,
            int errCode) throws VermilionFatalException
    {
        String msg = getErrorMessage(tid, text, exception);
        log.error(msg, exception);
        // The thrown exception carries the logged text, errCode and the cause, so
        // ExceptionHelper.getErrorCode can later return errCode.
        throw new VermilionFatalException(msg, errCode, exception);
    }

    public static void logErrorThrowFatal(Log log, int tid, String text, int errCode)
            throws VermilionFatalException
    {
        String msg = getErrorMessage(tid, text);
        log.error(msg);
        throw new VermilionFatalException(msg, errCode);
    }

    public static void logWarningThrowNonFatal(Log log, int tid, String text, Throwable exception,
            int errCode) throws VermilionNonFatalException
    {
        String msg = getErrorMessage(tid, text, exception);
        // Unlike the fatal variant, the warning is logged without the throwable, so only its
        // message reaches the log, while the cause still travels inside the thrown exception.
        log.warn(msg);
        throw new VermilionNonFatalException(msg, errCode, exception);
    }

    /**
     * Like the other throwing helpers, this always ends in an exception, so code after a call to
     * it never runs.
     */
    public static void logWarningThrowNonFatal(Log log, int tid, String text, int errCode)
            throws VermilionNonFatalException
    {
        String msg = getErrorMessage(tid, text);
        log.warn(msg);
        throw new VermilionNonFatalException(msg, errCode);
    }

}
