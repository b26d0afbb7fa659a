/*
 * Records report generation messages, errors and status changes for a report instance through the
 * report generation and report revision services, and mirrors messages to the application log. The
 * overloads take the tenant id and report instance id from an RGInputDTO, a JMSQueueData or direct
 * arguments. They then call the five-argument createReportLogMessage, the three-argument
 * createReportLogError, or the five-argument updateReportRevisionStatus. Every record uses
 * revision number 1. Service failures are caught and logged rather than thrown, so a logging
 * problem does not end the caller's work. The RGInputDTO overloads that take a start time or
 * update status skip reports whose preview number is 2 or 4.
 */
package com.tordanor.vrs3.rg2.util;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.rg2.biz.data.JMSQueueData;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportErrorLogDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionIdDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionStatusDTO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class to create log messages on rg_report_error_log table.
 * <br>
 */
public class RGLogHelper {
	
	/**
	 * A single logger shared by all static methods and passed to LoggingHelper together with the
	 * tenant id.
	 */
	private static Log log = LogFactory.getLog(RGLogHelper.class);

	/**
	 * Creates a log message on rg_report_error_log table.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * Based on the requestDetailsDTO and message structure, an log message
	 * is created on rg_report_error_log table.
	 * <br>
	 * 
	 * @param requestDetailsDTO is the object that contains report details.
	 * @param message the log message to be recorded.
	 * 
	 */
	public static void createReportLogMessage(RGInputDTO requestDetailsDTO, String message) {
		// Tenant and report instance ids come from the revision DTO; the message gets no elapsed
		// time and type LOG.
		int tid = requestDetailsDTO.getRgReportRevisionDTO().getTid();
		long reportInstanceId = requestDetailsDTO.getRgReportRevisionDTO().getReportInstanceId();
		createReportLogMessage(tid, reportInstanceId, message, null, "LOG");
	}
	
	
	/**
	 * Creates a log message on rg_report_error_log table.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * Based on the requestDetailsDTO and message structure, an log message
	 * of the given type is created on rg_report_error_log table.
	 * <br>
	 * 
	 * @param requestDetailsDTO is the object that contains report details.
	 * @param message the log message to be recorded.
	 * @param logType the log type(LOG, WAR & ERR) to be inserted on rg_report_error_log table.
	 * 
	 */
	public static void createReportLogMessage(RGInputDTO requestDetailsDTO, String message, String logType) {
		int tid = requestDetailsDTO.getRgReportRevisionDTO().getTid();
		long reportInstanceId = requestDetailsDTO.getRgReportRevisionDTO().getReportInstanceId();
		// Same as the two-argument overload, except that the caller chooses the message type.
		createReportLogMessage(tid, reportInstanceId, message, null, logType);
	}


	/**
	 * Creates a log message on rg_report_error_log table.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * This method uses the preview_report_nb to determine which records to put into the
	 * table.  This allows the routine to filter out the preview messages.
	 * <br>
	 * 
	 * @param requestDetailsDTO is the object that contains report details.
	 * @param message the log message to be recorded.
	 * @param startTime time calculate elapsed seconds from.
	 */
	public static void createReportLogMessage(RGInputDTO requestDetailsDTO, String message, java.util.Calendar startTime) {
		// Only this message overload and the RGInputDTO status overload filter by preview number.
		Integer previewReportNb = requestDetailsDTO.getRgReportInstanceDTO().getPreviewReportNb();

		// Integer.equals compares against autoboxed Integer values, so values 2 and 4 suppress the
		// message and any other value records it.
		if (!previewReportNb.equals(2) &&
		        !previewReportNb.equals(4)) {
			int tid = requestDetailsDTO.getRgReportRevisionDTO().getTid();
			long reportInstanceId = requestDetailsDTO.getRgReportRevisionDTO().getReportInstanceId();
			createReportLogMessage(tid, reportInstanceId, message, startTime, "LOG");
		}
	}


	/**
	 * Creates a log message on rg_report_error_log table.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * Based on the JMSQueueData and message structure, an log message
	 * is created on rg_report_error_log table with the message type: log.
	 * <br>
	 * 
	 * @param requestData is the object that contains report details.
	 * @param message the log message to be recorded.
	 * 
	 */
	public static void createReportLogMessage(int tid, JMSQueueData requestData, String message) {
		// For queue data, the tenant id is passed separately because only the report instance id
		// is read from the message.
		long reportInstanceId = requestData.getReportInstanceID();
		createReportLogMessage(tid, reportInstanceId, message, null, "LOG");
	}


	/**
	 * Creates a log message on rg_report_error_log table.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * Similar to the similar runtime log message, except that this routine
	 * allows a startTime to be passed in and the elapsed time since that
	 * start time is added into the message string.
	 * <br>
	 * 
	 * @param requestData is the object that contains report details.
	 * @param message the log message to be recorded.
	 * @param startTime time computing elapsed seconds with.
	 * 
	 */
	public static void createReportLogMessage(int tid, JMSQueueData requestData, String message, java.util.Calendar startTime) {
		// Same as the three-argument queue overload, with the elapsed time appended to the
		// message.
		long reportInstanceId = requestData.getReportInstanceID();
		createReportLogMessage(tid, reportInstanceId, message, startTime, "LOG");
	}


	/**
	 * Creates a log message on rg_report_error_log table.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * Based on the tid, reportInstanceId and message structure, an log message
	 * is created on rg_report_error_log table with the message type: log.
	 * <br>
	 * 
	 * @param tid the tenant ID.
	 * @param reportInstanceId the report instance id as this is required to create a report log message.
	 * @param message the log message to be recorded.
	 * 
	 */
	public static void createReportLogMessage(int tid, long reportInstanceId, String message) {
		// Type LOG without timing.
		createReportLogMessage(tid, reportInstanceId, message, null, "LOG");
	}


	/**
	 * Creates a log message on rg_report_error_log table.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * This method is similar to the createReportLogMessage method above
	 * except that this method attaches elapsed time to the original 
	 * message based on the startTime.
	 * <br>
	 * 
	 * @param tid the tenant ID.
	 * @param reportInstanceId the report instance id as this is required
	 *        when creating a report log message.
	 * @param message the log message to be recorded.
	 * @param startTime time computing elapsed seconds with.
	 * 
	 */
	public static void createReportLogMessage(int tid, long reportInstanceId, String message, java.util.Calendar startTime) {
		// Type LOG with the elapsed time appended.
		createReportLogMessage(tid, reportInstanceId, message, startTime, "LOG");
	}


	/**
	 * Creates a log message on rg_report_error_log table.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * Same as the method above, but this one allows the message type to be specified.
	 * This method also attaches the time spent on the particular part of the job based on the
	 * startTime passed through.  If startTime is null, then
	 * no time information is added to the original message.  The method also inserts the
	 * new message to the log files, adding the tid and then the new message.
	 * <br>
	 * 
	 * @param tid the tenant ID.
	 * @param reportInstanceId the report instance id as this is required
	 *        when creating a report log message.
	 * @param message the log message to be recorded.
	 * @param startTime time calculate elapsed seconds from.
	 * @param messageType the type of message to be recorded, e.g. LOG, WAR or ERR
	 * 
	 */
	public static void createReportLogMessage(
	        int tid,
	        long reportInstanceId,
	        String message,
	        java.util.Calendar startTime,
	        String messageType) {
		// All work is inside the try, so errors from the service locator or the service call are
		// logged and not rethrown.
		try {
			RgReportErrorLogDTO errorLogDTO = new RgReportErrorLogDTO(tid);
			errorLogDTO.setReportInstanceId(reportInstanceId);
			// The revision number is always 1.
			errorLogDTO.setRevisionNb(1L);
			errorLogDTO.setErrorTypeCodeCd(messageType); // LOG, WAR, ERR
			// The original text is stored before any timing suffix is added, so OriginalMsg holds
			// the caller's text and Msg holds the timed text.
			errorLogDTO.setOriginalMsg(message);

			if (startTime != null) {
				java.util.Calendar calendar = java.util.Calendar.getInstance();
				// Elapsed milliseconds from startTime to now; a future startTime would give a
				// negative value.
				long timeInMSecs = calendar.getTimeInMillis() - startTime.getTimeInMillis();
				java.text.DecimalFormat myFormatter = new java.text.DecimalFormat("##0.0###");
				// Seconds are formatted with one to four decimals, e.g. 2500 ms gives "2.5", 1234
				// ms gives "1.234" and 60000 ms gives "60.0", so the suffix reads " (2.5s)".
				String output = myFormatter.format(timeInMSecs / 1000.0);
				message += " (" + output + "s)";
			}
			
			errorLogDTO.setMsg(message);
			RemoteEJB3ServiceLocator.getInstance().getReportGenerationService().createLogMessage(errorLogDTO);
			// The file log line is written only after the service call has succeeded.
			LoggingHelper.logInfo(log, tid, message);
		} catch (Exception ex) {
			// The failure is both printed to standard error and logged with the report instance
			// id.
			ex.printStackTrace();
			LoggingHelper.logError(log, tid, "Error when creating a report log entry, report instance id = " + reportInstanceId, ex);
		}
	}


	/**
	 * Creates an error log message on rg_report_error_log table.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * Similar to above methods meant for error logs.  This one adds
	 * the log message to the log files as well.
	 * <br>
	 * 
	 * @param tid the tenant ID.
	 * @param requestData is the object that contains report details.
	 * @param errorMessage the error log message to be recorded.
	 * @param e the throwable object, null if not exists.
	 * 
	 */
	public static void createReportLogError(int tid, JMSQueueData requestData, String errorMessage, Throwable e) {
		long reportInstanceId = requestData.getReportInstanceID();

		// Reads only the report instance id from the queue data; the tenant id comes from the
		// argument.
		createReportLogError(tid, reportInstanceId, errorMessage, e);
	}


	/**
	 * Creates an error log message on rg_report_error_log table.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * Same as the previous method, but this one takes the report instance id directly.
	 * Non-fatal exceptions and missing exceptions are written to the log files as warnings.
	 * <br>
	 * 
	 * @param tid the tenant ID.
	 * @param reportInstanceId the report instance id as this is required
	 *        when creating a report log message.
	 * @param errorMessage the error log message to be recorded.
	 * @param e the corresponding exception, null if none exists.
	 * 
	 */
	public static void createReportLogError(int tid, long reportInstanceId, String errorMessage, Throwable e) {
		if (e != null) {
			// Non-fatal exceptions are logged as warnings without the throwable, so no stack trace
			// appears.
			if (e instanceof VermilionNonFatalException) {
				LoggingHelper.logWarning(log, tid, errorMessage);
			} else {
				// Other exceptions are logged as errors with the throwable attached.
				LoggingHelper.logError(log, tid, errorMessage, e);
			}
		} else {
			// With no exception, the message is logged as a warning.
			LoggingHelper.logWarning(log, tid, errorMessage);
		}
		// The file log is written before the table, so it is kept even if the table write fails.
		createReportLogError(tid, reportInstanceId, errorMessage);
	}


	/**
	 * Creates an error log message on rg_report_error_log table.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * Only records the message in the table, without writing to the log files.
	 * Previous methods eventually call this method.
	 * <br>
	 * 
	 * @param tid the tenant ID.
	 * @param reportInstanceId the report instance id.
	 * @param errorMessage the error log message to be recorded.
	 * 
	 */
	public static void createReportLogError(int tid, long reportInstanceId, String errorMessage) {
		try {
			// Unlike the LOG path, no original message or elapsed time is set, and nothing is
			// written to the log file.
			RgReportErrorLogDTO errorLogDTO = createReportLogErrorDTO(tid, reportInstanceId, errorMessage);
			RemoteEJB3ServiceLocator.getInstance().getReportGenerationService().createLogMessage(errorLogDTO);
		} catch (Exception ex) {
			// Failures are logged, not thrown, so callers that report errors are not interrupted
			// by a second error.
			LoggingHelper.logError(log, tid, "Error when creating a report error log entry, report instance id = " + reportInstanceId, ex);
		}
	}


	/**
	 * Builds an ERR record with revision number 1 and the message, without sending it.
	 */
	public static RgReportErrorLogDTO createReportLogErrorDTO(int tid, long reportInstanceId, String errorMessage) {
		RgReportErrorLogDTO errorLogDTO = new RgReportErrorLogDTO(tid);
		errorLogDTO.setReportInstanceId(reportInstanceId);
		// The revision number is always 1.
		errorLogDTO.setRevisionNb(1L);
		errorLogDTO.setErrorTypeCodeCd("ERR"); // LOG, WAR, ERR
		errorLogDTO.setMsg(errorMessage);
		return errorLogDTO;
	}


	/**
	 * Updates the report revision status of the given report instance.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * Custom status message is passed in through the message parameter.
	 * <br>
	 * 
	 * @param tid the tenant ID.
	 * @param reportInstanceId the report instance id.
	 * @param reportStatus the status of the report instance in report revision.
	 * @param message the message to be inserted in the status as needed.
	 * @param withPerformanceLogging if true then performance logging is enabled.
	 * 
	 */
	public static void updateReportRevisionStatus(
	        int tid,
	        long reportInstanceId,
	        String reportStatus,
	        String message,
	        boolean withPerformanceLogging) {
		try {
			RgReportRevisionStatusDTO rgReportRevisionStatusDTO = new RgReportRevisionStatusDTO(tid);
			// The tenant id is given to the id DTO both by constructor and by setter.
			RgReportRevisionIdDTO rgReportRevisionIdDTO = new RgReportRevisionIdDTO(tid);
			rgReportRevisionIdDTO.setTid(tid);
			rgReportRevisionIdDTO.setReportInstanceId(reportInstanceId);
			// The revision number is always 1.
			rgReportRevisionIdDTO.setRevisionNb(1L);
			rgReportRevisionStatusDTO.setIdDTO(rgReportRevisionIdDTO);
			rgReportRevisionStatusDTO.setReportStatus(reportStatus);
			rgReportRevisionStatusDTO.setMessage(message);
			// The performance logging flag is passed on to the revision service as is.
			RemoteEJB3ServiceLocator.getInstance().getRgReportRevisionService().updateReportRevisionStatus(
			        rgReportRevisionStatusDTO, withPerformanceLogging);
		} catch (Exception ex) {
			// Status update failures are logged with the report instance id and not rethrown.
			LoggingHelper.logError(log, tid,
			        "Error when updating report instance status, report instance id =  " + reportInstanceId, ex);
		}
	}


	/**
	 * Updates the report revision status of the given report instance,
	 * unless the report is one of the filtered preview kinds.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * Custom status message is passed in through the message parameter.
	 * <br>
	 * 
	 * @param requestDetailsDTO is the object that contains report details.
	 * @param reportStatus is the status of the report instance in report revision.
	 * @param message the message to insert into the status
	 * 
	 */
	public static void updateReportRevisionStatus(RGInputDTO requestDetailsDTO, String reportStatus, String message) {
		Integer previewReportNb = requestDetailsDTO.getRgReportInstanceDTO().getPreviewReportNb();

		// The same preview filter as the timed log overload: preview numbers 2 and 4 leave the
		// status unchanged.
		if (!previewReportNb.equals(2) &&
		        !previewReportNb.equals(4)) {
			int tid = requestDetailsDTO.getRgReportRevisionDTO().getTid();
			long reportInstanceId = requestDetailsDTO.getRgReportRevisionDTO().getReportInstanceId();
			// This path always enables performance logging.
			updateReportRevisionStatus(tid, reportInstanceId, reportStatus, message, true);
		}
	}


	/**
	 * Updates the report revision status of the given report instance.
	 * 
	 * <br>
	 * <br>
	 * <b>Usage Notes:</b>
	 * <br>&nbsp;&nbsp;&nbsp;
	 * The status is passed through the reportStatus parameter.  The message
	 * parameter is left null, meaning that the value for the status message field would be null.
	 * <br>
	 * 
	 * @param tid the tenant ID.
	 * @param reportInstanceId the report instance id.
	 * @param reportStatus the status of the report instance in report revision.
	 * 
	 */
	public static void updateReportRevisionStatus(int tid, long reportInstanceId, String reportStatus) {
		// Sends a null status message and enables performance logging.
		updateReportRevisionStatus(tid, reportInstanceId, reportStatus, null, true);
	}

}
