/*
 * Sends report-generation messages to one JMS queue looked up by JNDI name. The constructor
 * resolves the connection factory and queue through ServiceLocator, then opens a connection, a
 * non-transacted auto-acknowledge session and a persistent producer. Each of the three send
 * methods builds a message from JMSQueueData and sends it. Every send method closes the connection
 * in its finally block, which also closes the session and producer, so an instance supports one
 * send and a new RequestQueue is needed for the next. On any send failure the error is logged,
 * recorded with RgBD.createErrorReport against the report instance, and rethrown as
 * VermilionFatalException.
 */
package com.tordanor.vrs3.rg2.util.jms;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs3.rg2.biz.data.JMSConnectionProperties;
import com.tordanor.vrs3.rg2.biz.data.JMSQueueData;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;

import java.text.SimpleDateFormat;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
*This class sends the messages to the request queue, after receiving it from the
*server And places it in the Request queue and the In Process Queue
 */

public class RequestQueue {
    private  static Log logManager = LogFactory.getLog(RequestQueue.class);
    /**
     * Copied into the tid message property and passed to every error report.
     */
    int tid;
    Connection connection = null;
    MessageProducer producer = null;
    Session session = null;
    /**
     * JNDI name of the target; destType must be exactly queue.
     */
    String destName = null;
    String destType = null;
    String ConnectionFactoryType = null;

   /**
    *This is the constructor of the class requestQueue
    *@param tid the ThreadID
    *@param connectionProperties represents JMSConnectionProperties
    *@throws VermilionFatalException the method creates the connection to the ServiceLocator, and is critical for execution here.
    *@throws VermilionNonFatalException
    */

    public RequestQueue(int tid, JMSConnectionProperties connectionProperties) throws VermilionFatalException, VermilionNonFatalException {
        this.tid = tid;
        destName = connectionProperties.getDestinationName();
        destType = connectionProperties.getDestinationType();
        ConnectionFactoryType = connectionProperties.getConnectionFactoryType();
        //Now let us obtain Connection Factory Name and Destination Q, to which messages have to be posted, through the ServiceLocator
        //create a connection factory
        ConnectionFactory connectionFactory = null;
        Destination dest = null;
        try {
            // The connection factory type string is used as the JNDI name of the factory.
            connectionFactory = (ConnectionFactory) ServiceLocator.getInstance().getRemoteResource(ConnectionFactoryType);

            // Lookup the Destination object
            if (destType.equals("queue")) {
               dest = (Queue) ServiceLocator.getInstance().getRemoteResource(destName);
            } else {
                // Any type other than exactly queue lands here; a null destType already fails at
                // equals with NullPointerException, and both reach the catch below as a lookup
                // failure.
                throw new Exception("Invalid destination type; must be queue");
            }

        } catch (Exception e) {
            logManager.info("JNDI API lookup failed: " + e);
            throw new VermilionFatalException ("JNDI API lookup failed: " + e, 10, e);
        }

        try {
            // The connection is never started; sending does not need that, only receiving does.
            connection = connectionFactory.createConnection();
            // Non-transacted, so each send takes effect immediately with no commit step; the
            // acknowledge mode matters only to consumers.
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            producer = session.createProducer(dest);
            // Persistent delivery makes the provider store messages so they survive a provider
            // restart.
            producer.setDeliveryMode(DeliveryMode.PERSISTENT);
        } catch (Exception e) {
            logManager.error("JMS Connection Error occurred :" + e);
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ce) {
                    logManager.error("Exception Ocurred while closing the connection :" + ce);
                }
            }
            throw new VermilionFatalException ("JMS Connection Error occurred :" + e, 10, e);
        }

    }

  /**
   *This method sends the message to the request queue, in the form of a javax.jms.Message object
   *@param queueData represents JMSQueueData data set from the server, which gives details of the message to be sent, for placement on the queue.
   *@throws VermilionFatalException
   *@throws VermilionNonFatalException 
   */
    public void JMSRequestProcess(JMSQueueData queueData) throws VermilionFatalException, VermilionNonFatalException {
        ObjectMessage objMessage = null;
        JMSQueueData jmsQueueData = queueData;
        ErrorData errorData = null;

        try {
            // Header values travel as typed properties, so consumers can read or select on them
            // without the body; the RGInputDTO, when present, becomes the serialized object body.
            objMessage = session.createObjectMessage();
            objMessage.setIntProperty("tid", tid);
            objMessage.setIntProperty("ReportInstanceID", jmsQueueData.getReportInstanceID());
            objMessage.setIntProperty("RepeatCount", jmsQueueData.getRepeatCount());
            objMessage.setIntProperty("PreviewNb", jmsQueueData.getPrevRprtNb());
            objMessage.setStringProperty("OutputFormat", jmsQueueData.getFormatType());
            objMessage.setStringProperty("InputLangCd", jmsQueueData.getInputLangCd());
            objMessage.setStringProperty("OutputLangCd", jmsQueueData.getOutputLangCd());
            objMessage.setIntProperty("Priority", jmsQueueData.getPriority());
            objMessage.setBooleanProperty("IsInstantPreview", jmsQueueData.isInstantPreview());
            // Set RGInputDTO object accomodating report data
            RGInputDTO rgInputDTO = jmsQueueData.getRgInputDTO();
            // do not call if NULL
            if (rgInputDTO != null) {
                // With no RGInputDTO the message is sent with an empty object body.
                objMessage.setObject(rgInputDTO);
            }
            // StartTime is sent twice: as text at one-second precision in the JVM default time
            // zone, and as epoch milliseconds that keep the exact instant. A null start time
            // throws NullPointerException here and is handled as a send failure.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String StartTime = sdf.format(jmsQueueData.getStartTime());
            objMessage.setStringProperty("StartTime", StartTime);
            objMessage.setLongProperty("StartTimeMillis", jmsQueueData.getStartTime().getTime());
            // Priority is set on the producer because send uses the producer's priority; it stays
            // set on this producer afterwards.
            producer.setPriority(jmsQueueData.getPriority());
            producer.send(objMessage);
            logManager.info("Message with ReportInstanceID : " + jmsQueueData.getReportInstanceID() + " ,priority :" + jmsQueueData.getPriority() + " and PreviewNumber " + jmsQueueData.getPrevRprtNb() + "has been put in the RequestQueue");
        } catch (Exception e) {
            // Failure path: log, write an ErrorData entry with code Err for this report instance,
            // then throw fatal; the finally block still closes the connection.
            logManager.error("Error occurred while putting the message in theRequestQueue" + e, e);
            String ErrorLog = "Error occurred while registering the request " + e.getMessage();
            //To Put into Error Log
            errorData = new ErrorData();
            errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
            errorData.setErrorCode("Err"); //TODO define error code globally
            errorData.setErrorTextLog(ErrorLog);
            RgBD.createErrorReport(tid, errorData);
            throw new VermilionFatalException ("Error occurred while putting the message in theRequestQueue" + e, 10, e);
        } finally {
            // Runs after success and failure alike, so the connection is closed after every call.
            // A close failure is only logged and reported, never thrown, and does not replace an
            // exception from the try.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    logManager.error("Exception Ocurred while closing the connection :" + e);
                    String ErrorLog = "Exception Ocurred while closing the connection :" + e.getMessage();
                    //To Put into Error Log
                    errorData = new ErrorData();
                    errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
                    errorData.setErrorCode("Err");
                    errorData.setErrorTextLog(ErrorLog);
                    RgBD.createErrorReport(tid, errorData);
                }
            }
        }

    }
 /**
  * This method sends the message to the WRS Queue, or the Work- flow Queue
  * @param queueData represents JMSQueueData data set from the server, which gets the message to be sent, for placement on the queue.
  * @throws VermilionNonFatalException
  * @throws VermilionFatalException 
  */
    public void PostToWRSQueue(JMSQueueData queueData) throws VermilionNonFatalException, VermilionFatalException {
        Message objMessage = null;
        JMSQueueData jmsQueueData = queueData;
        ErrorData errorData = null;

        try {
            // Body-less Message in which every value is a property. Names differ from
            // JMSRequestProcess (FormatType instead of OutputFormat, PreviewNumber instead of
            // PreviewNb), so consumers of each queue must read their own names.
            objMessage = session.createMessage();
            objMessage.setIntProperty("tid", tid);
            objMessage.setIntProperty("ReportInstanceID", jmsQueueData.getReportInstanceID());
            objMessage.setStringProperty("FormatType", jmsQueueData.getFormatType());
            objMessage.setIntProperty("RepeatCount", jmsQueueData.getRepeatCount());
            objMessage.setIntProperty("PreviewNumber", jmsQueueData.getPrevRprtNb());
            objMessage.setIntProperty("Priority", jmsQueueData.getPriority());
            producer.setPriority(jmsQueueData.getPriority());
            producer.send(objMessage);
            logManager.info("Message with ReportInstanceID : " + jmsQueueData.getReportInstanceID() + " ,priority :" + jmsQueueData.getPriority() + "and Format Type :" + jmsQueueData.getFormatType() + "has been put in the WRSQueue");
        } catch (Exception e) {
            logManager.error("Error occurred while putting the message in theWRSQueue" + e, e);
            String ErrorLog = " Error occurred while putting the message in theWRSQueue" + e.getMessage();
            //To Put into Error Log
            errorData = new ErrorData();
            errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
            errorData.setErrorCode("Err");
            errorData.setErrorTextLog(ErrorLog);
            RgBD.createErrorReport(tid, errorData);
            logManager.info("Before Calling errorLog.createByCriteria");

            throw new VermilionFatalException ("Error occurred while putting the message in theWRSQueue" + e, 10, e);
        } finally {
            // Same close-and-report handling as JMSRequestProcess.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    logManager.error("Exception Ocurred while closing the connection :" + e);
                    String ErrorLog = " Exception Ocurred while closing the connection" + e.getMessage();
                    //To Put into Error Log
                    errorData = new ErrorData();
                    errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
                    errorData.setErrorCode("Err");
                    errorData.setErrorTextLog(ErrorLog);
                    RgBD.createErrorReport(tid, errorData);
                }
            }
        }

    }
  /**
   * This method puts the message in the InProcess Queue, once the Message is
   *successfully posted to the Request Queue.
   * @param jmsData represents JMSQueueData data set from the server, which gets the message to be sent, for placement on the queue.
   * @throws VermilionFatalException
   * @throws VermilionNonFatalException 
   */
    public void PutinInProcessQueue(JMSQueueData jmsData) throws VermilionFatalException, VermilionNonFatalException {
        ObjectMessage objMesg = null;
        JMSQueueData jmsQueueData = jmsData;
        ErrorData errorData = null;
        try {
            long iInProcessID = 0;
            int iReportInstanceID = jmsQueueData.getReportInstanceID();
            int iThreadCount = jmsQueueData.getThreadCount();
            int timeStamp = jmsQueueData.getTimeStamp();
            //The following piece of code constructs the In Process ID
            iInProcessID = Long.parseLong(String.valueOf(iReportInstanceID) + String.valueOf(iThreadCount) + String.valueOf(timeStamp));
            logManager.info("the RepportInstance ID in the InProcessQueue is " + iInProcessID);
            objMesg = session.createObjectMessage();
            // The composite ID is sent under the ReportInstanceID property name; the message has
            // no body and no other properties.
            objMesg.setLongProperty("ReportInstanceID", iInProcessID);
            logManager.info("message is in the InProcessQueue " + iInProcessID);
            // No priority is set here, so the producer sends with its current priority, the JMS
            // default 4 on a fresh producer.
            producer.send(objMesg);
            logManager.info("Message with ReportInstanceID : " + jmsQueueData.getReportInstanceID() + " and Format Type :" + jmsQueueData.getFormatType() + "has been put in the InProcessQueue");
        } catch (Exception e) {
            logManager.error("Error occurred while putting the messages in the InProcessQueue " + e, e);
            String ErrorLog = "Error occurred while putting the messages in the InProcessQueue" + e.getMessage();
            //To Put into Error Log
            errorData = new ErrorData();
            errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
            // Errors from this method use code LOG instead of Err.
            errorData.setErrorCode("LOG");
            errorData.setErrorTextLog(ErrorLog);
            RgBD.createErrorReport(tid, errorData);


            
            throw new VermilionFatalException ("Error occurred while putting the messages in the InProcessQueue" + e, 10, e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (JMSException e) {
                    logManager.error("Error in Closing the Connection :" + e, e);
                    String ErrorLog = "Error in Closing the Connection :" + e.getMessage();
                    //To Put into Error Log
                    errorData = new ErrorData();
                    errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
                    errorData.setErrorCode("LOG");
                    errorData.setErrorTextLog(ErrorLog);
                    RgBD.createErrorReport(tid, errorData);
                }
            }
        }

    }
}
