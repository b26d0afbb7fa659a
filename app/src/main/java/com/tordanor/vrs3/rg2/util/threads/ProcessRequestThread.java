/*
 * Handles one report request delivered as a JMS message: run() names the thread and calls
 * processRequest, which first copies the message properties into fields and a JMSQueueData, then
 * marks the report revision as started, runs ReportGeneration unless the preview number is 3, asks
 * the WRS web service to produce the report and finally removes this request's entry from the
 * in-process queue. A non-fatal failure is retried by putting the request back on the request
 * queue with a higher repeat count until maxRepeatCount is reached, and any other failure aborts
 * the report. Every later step reads the fields that getJMSRequestDetails fills, so that method
 * must run first.
 */
package com.tordanor.vrs3.rg2.util.threads;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.PerformanceLogger;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.core.util.WRSHelper;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.biz.data.JMSConnectionProperties;
import com.tordanor.vrs3.rg2.biz.data.JMSQueueData;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.processing.ReportGeneration;
import com.tordanor.vrs3.rg2.util.RGLogHelper;
import com.tordanor.vrs3.rg2.util.jms.RequestQueue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Worker thread that processes a single report request taken from the JMS queue.
 *
 */
public class ProcessRequestThread implements Runnable {

    private Log log = LogFactory.getLog(ProcessRequestThread.class);
    /**
     * JMS provider index passed to ServiceLocator when looking up the in-process queue and its
     * connection factory.
     */
    private int providerIndex;

    /**
     * Thread ID
     */
    private int tid;

    /**
     * Request queue connection properties
     */
    private JMSConnectionProperties reqQueueConProperties = null;

    /**
     * In-process queue connection properties
     */
    private JMSConnectionProperties ipQueueConProperties = null;

    /**
     * Message details
     */
    private Message message = null;

    /**
     * Maximum repeat count
     */
    private int maxRepeatCount = 0;

    /**
     * Stays null until getJMSRequestDetails reaches its construction, which is why the fatal
     * handler checks it before use.
     */
    private JMSQueueData requestData = null;
    private String errorLogMsg = null;
    /**
     * Keeps its initial 0 if reading the ReportInstanceID property fails; abortJob and the status
     * updates still use whatever value is here.
     */
    private int reportInstanceId = 0;
    private int priority;
    /**
     * Copied from the message; the retry decision in processRequest reads the copy held in
     * requestData, which is the one that gets incremented.
     */
    private int repeatCount;
    /**
     * Steers processRequest: 3 skips report generation and the 3.3.8 and 3.3.9 status updates, and
     * 0 selects the "Finished" log message instead of "Completed".
     */
    private int previewNb;
    private String outputFormat;
    private String outputLangCd;
    private boolean isInstantPreview;
    /**
     * Set only for an instant preview carried in an ObjectMessage; otherwise it stays null and is
     * passed on to ReportGeneration and requestData as null.
     */
    private RGInputDTO requestDetailsDTO;

    /**
     * Constructor
     *
     * @param tid                   Thread id
     * @param providerIndex         JMS provider index
     * @param reqQueueConProperties Request queue properties
     * @param ipQueueConProperties  "In-process" queue properties
     * @param message               JMS message
     * @param maxRepeatCount        Maximum repeat count
     */
    public ProcessRequestThread(int tid, int providerIndex, JMSConnectionProperties reqQueueConProperties,
                                JMSConnectionProperties ipQueueConProperties, Message message, int maxRepeatCount) {
        this.tid = tid;
        this.providerIndex = providerIndex;
        this.reqQueueConProperties = reqQueueConProperties;
        this.ipQueueConProperties = ipQueueConProperties;
        this.message = message;
        this.maxRepeatCount = maxRepeatCount;
    }

    /**
     * Thread execution.
     */
    public void run() {
        // Every worker gets the same name, the class name, so the thread name does not tell
        // workers apart; tid does that in the log calls.
        Thread.currentThread().setName(ProcessRequestThread.class.getName());
        processRequest();
    }

    /**
     * Get message details from JMS queues
     */
    private void getJMSRequestDetails() throws ParseException, JMSException, NumberFormatException, VermilionFatalException {
        // Get (unique) report instance ID from the JMS.
        this.reportInstanceId = message.getIntProperty("ReportInstanceID");
        PerformanceLogger.info(reportInstanceId, "Started Getting request details");

        // Get Number of DGS threads to be used
        int maxDGSThreads = Integer.parseInt(FilePropertyManager.getProperty(tid,
                "MAXIMUM_DGS_THREADS", "/config/VRSLocal.properties"));

        // Get priority of request from the JMS.
        this.priority = message.getJMSPriority();

        // Get repeat count of request from the JMS.
        this.repeatCount = message.getIntProperty("RepeatCount");

        // Get preview number of request from the JMS.
        this.previewNb = message.getIntProperty("PreviewNb");

        // Get start time of request from the JMS.
        final String startTime = message.getStringProperty("StartTime");

        // Get Output Report format from the JMS.
        this.outputFormat = message.getStringProperty("OutputFormat");

        // The input language is only forwarded in requestData; unlike the output language it is
        // not kept in a field.
        final String inputLangCd = message.getStringProperty("InputLangCd");
        this.outputLangCd = message.getStringProperty("OutputLangCd");
        this.isInstantPreview = message
                .getBooleanProperty("IsInstantPreview");

        // Both conditions must hold: an instant preview that arrives as any other message type
        // leaves requestDetailsDTO null.
        if (isInstantPreview && message instanceof ObjectMessage) {
            this.requestDetailsDTO = (RGInputDTO) ((ObjectMessage) message)
                    .getObject();
        }

        // Get time stamp.
        final Calendar currentTime = Calendar.getInstance();
        // Calendar.MILLISECOND is only the millisecond part of the current second, so the value
        // stored is always between 0 and 999.
        final int timeStamp = currentTime.get(Calendar.MILLISECOND);

        // Built fresh for each request; submitJob later sends this object, not the received
        // message, back to the request queue.
        requestData = new JMSQueueData();

        // Report Instance ID
        requestData.setReportInstanceID(reportInstanceId);

        // Priority
        requestData.setPriority(priority);

        // Repeat Count
        requestData.setRepeatCount(repeatCount);

        // Time Stamp
        requestData.setTimeStamp(timeStamp);

        // Preview Number
        requestData.setPrevRprtNb(previewNb);

        // Format
        requestData.setFormatType(outputFormat);

        // Input Language Code
        requestData.setInputLangCd(inputLangCd);

        // Output Language Code
        requestData.setOutputLangCd(outputLangCd);

        // Max Threads
        requestData.setMax_dgs_threads(maxDGSThreads);

        // Aditionaly Start Time
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // A StartTime not in yyyy-MM-dd HH:mm:ss form throws ParseException and a missing one
        // throws NullPointerException; both reach the Throwable handler in processRequest and
        // abort the report.
        Date dtStartTime = formatter.parse(startTime);
        requestData.setStartTime(dtStartTime);

        requestData.setInstantPreview(isInstantPreview);

        // Add RGInputDTO object to the dto.
        requestData.setRgInputDTO(requestDetailsDTO);
    }

    /**
     * Process report request
     */
    private void processRequest() {

        log.debug("Entering processRequest()");

        // Get Start Time.
        try {
            // Taken before any work so the closing report log messages can be given the elapsed
            // processing time.
            final Calendar startTime = Calendar.getInstance();

            // Must come first: it fills reportInstanceId, previewNb, outputFormat and requestData,
            // which every step below reads. A missing OutputFormat leaves outputFormat null, and
            // the THUMBNAIL comparison that follows then throws into the fatal handler.
            getJMSRequestDetails();

            // Log Report Instance ID.
            LoggingHelper.logInfo(log, tid, "RG2 thread starting, report instance id = " + requestData.getReportInstanceID()
                            + " preview type = " + previewNb);

            // Update Report Revision Statues in database to show that RG has
            // started generating report.
            RGLogHelper
                    .updateReportRevisionStatus(tid, reportInstanceId,
                            "2",
                            "Started RG Processing",
                            !outputFormat.equals("THUMBNAIL"));

            // Start logging messages.
            RGLogHelper.createReportLogMessage(tid, reportInstanceId, "Started RG Processing");

            // Preview type 3 skips the report generation step
            if (previewNb != 3) {
                // Generation runs only for preview numbers other than 3, and the 3.3.8 status is
                // written only after process() returns without throwing.
                ReportGeneration reportGeneration = new ReportGeneration(tid, Long.valueOf(reportInstanceId),
                        previewNb, outputLangCd, requestDetailsDTO);

                // Generate the report.
                reportGeneration.process();

                // Update Report Revision Statues in database to show that RG has ended generation report.
                RGLogHelper.updateReportRevisionStatus(tid, reportInstanceId,
                        "3.3.8");
            }

            // Runs for every preview type. Errors inside the web service calls are logged within
            // sendRequestToWRSWebService and rethrown, so they reach the handlers below.
            this.sendRequestToWRSWebService();

            if (previewNb != 3) {
                RGLogHelper.updateReportRevisionStatus(tid, reportInstanceId,
                        "3.3.9");
            }

            // Remove request for report from in process queue
            this.removeMessageFromInProcessQueue();
            // A preview number of 0 logs "Finished RG Processing"; any other value, 3 included,
            // logs "RG Processing Completed" and adds a client performance entry.
            if (previewNb != 0) {
                // Finish logging message.
                RGLogHelper.createReportLogMessage(tid, reportInstanceId,
                        "RG Processing Completed", startTime);

                PerformanceLogger.clientInfo(reportInstanceId,
                        "Started WRS Request", 1);

            } else {
                RGLogHelper.createReportLogMessage(tid, reportInstanceId,
                        "Finished RG Processing", startTime);
            }

        } catch (VermilionNonFatalException vnfe) {
            // A non-fatal failure is treated as retryable: it is logged to both the application
            // log and the report log, then checked against maxRepeatCount.
            errorLogMsg = "Non fatal exception occurred in report generation. Request Id : "
                    + requestData.getReportInstanceID()
                    + ". Exception : "
                    + vnfe.getMessage();
            LoggingHelper.logError(log, tid, errorLogMsg, vnfe);
            RGLogHelper.createReportLogError(tid, requestData, errorLogMsg, vnfe);
            // With maxRepeatCount 3, a request whose repeat count is already 3 is removed and
            // aborted, while one at 1 is resubmitted with a count of 2.
            if (requestData.getRepeatCount() >= maxRepeatCount) {
                errorLogMsg = "Message "
                        + requestData.getReportInstanceID()
                        + " will NOT be post to the Request Queue.";
                RGLogHelper.createReportLogError(tid, requestData, errorLogMsg, null);

                // The early return skips the removal, increment and resubmission that follow the
                // if-else.
                removeMessageFromInProcessQueue(); // Remove request for report from
                // "in process" queue.
                abortJob(); // Transition status to "4" (Report aborted)
                return; // Next message please

            } else {
                // Below the limit, the request is logged, taken off the in-process queue, given a
                // repeat count one higher and resubmitted through submitJob.
                errorLogMsg = "Message " + requestData.getReportInstanceID()
                        + " has been put in the Request Queue "
                        + requestData.getRepeatCount() + " times.";
                LoggingHelper.logInfo(log, tid, errorLogMsg);
                RGLogHelper.createReportLogError(tid, requestData, errorLogMsg, null);
            }

            // Remove request for report from in process queue
            removeMessageFromInProcessQueue();

            // Increase Repeat count by 1.
            requestData.setRepeatCount(requestData.getRepeatCount() + 1);

            // Put message back in request queue.
            submitJob(requestData);

        } catch (Throwable e) {
            // Fatal Exception occurred. Catch and log the exception.
            if (e instanceof RuntimeException) {
                // The prefix chosen here is completed below, with the request id when it is known.
                errorLogMsg = "Runtime exception ";
            } else if (e instanceof Exception) {
                errorLogMsg = "Fatal exception ";
            } else if (e instanceof Error) {
                errorLogMsg = "Error exception ";
            }

            // requestData is null when the failure happened in getJMSRequestDetails before it was
            // created; in that case the error goes only to the application log, not the report
            // log.
            if (requestData != null) {
                errorLogMsg += "occurred in generation. Request Id : "
                        + requestData.getReportInstanceID() + ". Exception : "
                        + e.getMessage();
                RGLogHelper.createReportLogError(tid, requestData, errorLogMsg, e);
            } else {
                errorLogMsg += "occurred in generation. JMSQueueData requestData is null, Exception : "
                        + e.getMessage();
            }

            // After logging, the fatal path always removes the in-process entry and marks the
            // report aborted, whatever the cause.
            LoggingHelper.logError(log, tid, errorLogMsg, e);

            // Remove request for report from in process queue
            removeMessageFromInProcessQueue();

            // Transition status to "4" (Report aborted)
            abortJob();
        }
    }

    /**
     * Sends the report request to the WRS web service through the WRS Helper class, a Java wrapper for WRS
     * webservices (SOAP & HTTP GET)
     *
     * @throws VermilionNonFatalException Exception thrown in non-fatal circumstances
     * @throws VermilionFatalException    Exception thrown in fatal circumstances
     */
    private void sendRequestToWRSWebService()
            throws VermilionNonFatalException, VermilionFatalException {
        // Stays null until the generate call returns; a failed call ("-1") is passed on.
        String webServiceResult = null;
        ReportInstanceData repInstData = new ReportInstanceData();
        repInstData.setReportInstID(reportInstanceId);
        repInstData.setPriority(priority);
        repInstData.setOutFormat(outputFormat);
        log.info("Calling WRS webservice direct. Request Id : " + reportInstanceId);
        try {
            String strReportInstanceID = String.valueOf(reportInstanceId);
            String strPriority = String.valueOf(priority);
            String strVersion = String.valueOf(1L);

            // The endpoint comes from WRSHelper for this thread id. A null result throws, and the
            // catch at the end of this method logs that exception and passes it on to
            // processRequest.
            final String endpoint = WRSHelper.getInstance(tid).getWRSURL();
            if (endpoint == null) {
                throw new VermilionNonFatalException("No responding WRS web service found.", 0);
            }
            log.info("Sending request to WRS webservice " + endpoint);

            // The first call clears any earlier cancel request for this report. A result of "-1"
            // only produces a warning, and the generate call below still goes ahead.
            String cancelLocalPart = FilePropertyManager.getProperty(tid, "WS_GET_REMOVE_REPORT_CANCEL_LOCALPART", "VRSGlobal.properties");

            String[] paramValues = new String[1];
            paramValues[0] = strReportInstanceID;

            String[] paramNames = new String[1];
            paramNames[0] = "reportID";

            String result = WRSHelper.getInstance(tid).callWRSWebserviceFunction(endpoint, cancelLocalPart, paramValues, paramNames);

            if ("-1".equals(result)) {
                String message = "Exception occurred whilst calling WRS Remove Report Cancel at address ["
                        + endpoint + cancelLocalPart +
                        "]. Error : Could not remove old cancel request.";
                log.warn(message);
            }

            // The generate call passes three parameters whose names and values are matched by
            // array position; the revision number is always 1.
            String generateLocalPart = FilePropertyManager.getProperty(tid, "WS_LOCALPART", "VRSGlobal.properties");

            paramValues = new String[3];
            int paramCounter = 0;
            paramValues[paramCounter++] = strReportInstanceID;
            paramValues[paramCounter++] = strPriority;
            paramValues[paramCounter++] = strVersion;

            paramNames = new String[3];
            paramCounter = 0;
            paramNames[paramCounter++] = "reportID";
            paramNames[paramCounter++] = "reportPriority";
            paramNames[paramCounter++] = "revisionNumber";

            webServiceResult = WRSHelper.getInstance(tid).callWRSWebserviceFunction(endpoint, generateLocalPart,
                    paramValues, paramNames);
            if ("-1".equals(webServiceResult)) {
                throw new VermilionNonFatalException("Exception occurred whilst calling WRS at address ["
                        + endpoint + generateLocalPart + "]. Error : Could not generate the report.", 0);
            }
        } catch (Exception e) {
            // Every exception from the try block ends here, is logged and passed on; any other
            // than the Vermilion exceptions is passed on as non-fatal.
            log.error(e);
            if (e instanceof VermilionNonFatalException) {
                throw (VermilionNonFatalException) e;
            }
            if (e instanceof VermilionFatalException) {
                throw (VermilionFatalException) e;
            }
            throw new VermilionNonFatalException(e.getMessage(), 0);
        }
        log.info("Webservice result=" + webServiceResult);
    }

    /**
     * The abortJob method transitions the status of this job in the DB to "Aborted"
     */
    private void abortJob() {
        try {
            // Status "4" marks the report aborted. A failure is written to the report log and not
            // rethrown, so the handler that called this method still completes.
            RGLogHelper.updateReportRevisionStatus(tid, reportInstanceId,
                    "4");
        } catch (Exception e) {
            final String error = "Error occurred while aborting job. Request Id : "
                    + reportInstanceId + " Error : " + e.getMessage();

            RGLogHelper.createReportLogError(tid, reportInstanceId, error, e);
        }
    }

    /**
     * Submits the job to the JMS request queue.
     *
     * @param queueData Queue data
     */
    private void submitJob(JMSQueueData queueData) {

        try {
            // A new RequestQueue is built on every call from the request queue properties. If
            // sending fails, the error is logged and no further attempt is made for this request.
            final RequestQueue requestQueue = new RequestQueue(tid,
                    reqQueueConProperties);

            // Put the request data into the JMS queue.
            requestQueue.JMSRequestProcess(queueData);
        } catch (Exception e) {
            final String error = "Error occurred while submitting Request Id "
                    + queueData.getReportInstanceID() + " Exception : "
                    + e.getMessage();
            RGLogHelper.createReportLogError(tid, queueData, error, e);
        }
    }

    /**
     * Removes a message from the "in-process" queue.
     */
    private void removeMessageFromInProcessQueue() {
        log.debug("Entering removeMessageFromInProcessQueue()");

        QueueReceiver queueReceiver = null;
        QueueBrowser queueBrowser = null;
        QueueConnectionFactory connFactory = null;
        QueueConnection queueConn = null;
        Queue queue = null;
        QueueSession queueSession = null;

        try {
            // The in-process queue and its connection factory are looked up by providerIndex and
            // the names held in ipQueueConProperties.
            queue = (Queue) ServiceLocator.getInstance().getRemoteResource(providerIndex,
                    ipQueueConProperties.strDestinationName);
            connFactory = (QueueConnectionFactory) ServiceLocator.getInstance()
                    .getRemoteResource(providerIndex, ipQueueConProperties.getConnectionFactoryType());
            queueConn = connFactory.createQueueConnection();
            // The session is not transacted and uses DUPS_OK acknowledgement, so receiving a
            // message below is enough to remove it.
            queueSession = queueConn.createQueueSession(false, Session.DUPS_OK_ACKNOWLEDGE);

            // start connection to listen for messages
            queueConn.start();

            // Get "in process" queue - and remove this particular message
            String messageSelector = "tid = " + tid + " and " +
                            "ReportInstanceID" + " = " + message.getIntProperty("ReportInstanceID")
                            + " and " + "RepeatCount" + " = " + message.getIntProperty("RepeatCount")
                            + " and " + "StartTimeMillis" + " = " + message.getLongProperty("StartTimeMillis");

            // Get the browser.
            queueBrowser = queueSession.createBrowser(queue, messageSelector);

            // Count the matching messages.
            int iMesgCount = 0;
            // The selector matches this thread's tid and the ReportInstanceID, RepeatCount and
            // StartTimeMillis of the original message. The browser counts the matches without
            // consuming them, and the receiver then takes exactly that many.
            Enumeration e = queueBrowser.getEnumeration();
            while (e.hasMoreElements()) {
                iMesgCount++;
                e.nextElement();
            }

            // Create the receiver.
            queueReceiver = queueSession.createReceiver(queue, messageSelector);

            // Loop through all message and remove them.
            for (int i = 0; i < iMesgCount; i++) {
                // receive() has no timeout, so if fewer matching messages remain than were
                // counted, this call waits.
                Message ipMessage = queueReceiver.receive();
                if (log.isDebugEnabled()) {
                    log.debug("Message removed from 'in process' queue: ReportInstanceId="
                            + ipMessage
                            .getIntProperty("ReportInstanceID")
                            + ", RepeatCount="
                            + ipMessage
                            .getIntProperty("RepeatCount"));
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers such as the error handlers in
            // processRequest go on to their next step.
            log.error("Exception caught: " + e, e);
        } finally {
            // Close the JMS resources.
            try {
                // Each close has its own try, so a failure closing one resource does not stop the
                // others from closing; under JMS, closing the connection also closes its session.
                if (queueReceiver != null) {
                    queueReceiver.close();
                }
            } catch (JMSException jme) {
                // NOP
            }
            try {
                if (queueBrowser != null) {
                    queueBrowser.close();
                }
            } catch (JMSException jme) {
                // NOP
            }
            try {
                if (queueConn != null) {
                    queueConn.close();
                }
            } catch (JMSException jme) {
                // NOP
            }
        }

        log.debug("Exiting removeMessageFromInProcessQueue()");
    }
}
