/*
 * Sends report-request messages to a JMS queue for one tenant, identified by tid. The constructor
 * looks up a connection factory and a queue through ServiceLocator, then opens a connection, a
 * non-transacted auto-acknowledge session and a persistent producer. The three send methods
 * (JMSRequestProcess, PostToWRSQueue and PutinInProcessQueue) all reuse that session and producer.
 * Each one closes the shared connection in its finally block, so an instance can send exactly one
 * message and must be built anew for the next. On any send failure an ErrorData record is written
 * through RgBD.createErrorReport and a VermilionFatalException with code 10 is thrown.
 */
package com.tordanor.vrs3.rg2.util.jms;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs3.rg2.biz.data.JMSConnectionProperties;
import com.tordanor.vrs3.rg2.biz.data.JMSQueueData;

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
 * This class is responsible for placing Messages (JMS Message with the
 * details about a Report Request) in a JMS Message Queue.
 */
public class RequestQueue {
	private static Log logManager = LogFactory.getLog(RequestQueue.class);

	/**
	 * The tid value is stored on every message as the "tid" property and is passed to
	 * RgBD.createErrorReport when recording errors.
	 */
	int tid;

	/**
	 * Opened in the constructor and closed by whichever send method runs first; closing it also
	 * closes session and producer.
	 */
	Connection connection = null;

	MessageProducer producer = null;

	Session session = null;

	/**
	 * These three fields are copied from the connection properties and are only read inside the
	 * constructor.
	 */
	String destName = null;
	String destType = null;
	String ConnectionFactoryType = null;

	/**
	 * This constructor takes the connection properties as parameters and
	 * initializes connection, producer and session variables
	 *
	 * The Connection variable creates the Connection to Application Server The
	 * Producer variable is responsible for producing Messages in the JMS
	 * Message Queue The Session variable is responsible for creating the
	 * session object to represent the particular thread on which JMS object is
	 * running
	 *
	 * @param connectionProperties
	 *            JMSConnectionProperties object holding the connection factory
	 *            type, destination name and destination type used to create
	 *            the connection to the JMS queue.
	 *
	 */

	public RequestQueue(int inTid, JMSConnectionProperties connectionProperties) throws VermilionFatalException, VermilionNonFatalException {
		tid = inTid;

		// Get Names of JMS Connection Factory Type, Destination
		// name and Destination Type from the connection properties

		destName = connectionProperties.getDestinationName();

		// Must be exactly "queue", compared case-sensitively; a null value makes equals throw, and
		// that is wrapped below like any other lookup failure.
		destType = connectionProperties.getDestinationType();

		ConnectionFactoryType = connectionProperties
				.getConnectionFactoryType();

		// Initiate JNDI API
		ConnectionFactory connectionFactory = null;
		Destination dest = null;

		try {
			// The factory is looked up before the destination type is checked, so a bad factory
			// name is reported even when the type is also wrong.
			connectionFactory = (ConnectionFactory) ServiceLocator
					.getInstance().getRemoteResource(ConnectionFactoryType);

			if (!destType.equals("queue")) { // only valid type
				throw new Exception("Invalid destination type; must be queue");
			}

			// A resource that is not a Queue fails this cast with ClassCastException, which the
			// catch below turns into a fatal error.
			dest = (Queue) ServiceLocator.getInstance().getRemoteResource(
					destName);
		} catch (Exception e) {
			// Every lookup or validation failure is logged at info level and rethrown as fatal
			// with code 10, so no half-built instance escapes.
			logManager.info("JNDI API lookup failed: " + e);
			throw new VermilionFatalException("JNDI API lookup failed: " + e, 10, e);
		}

		// Establish JMS connection
		try {
			connection = connectionFactory.createConnection();

			// A non-transacted session means each send is delivered on its own, with no commit
			// step.
			session = connection.createSession(false,
					Session.AUTO_ACKNOWLEDGE);

			producer = session.createProducer(dest);

			// Persistent delivery lets queued requests survive a broker restart.
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);

		} catch (Exception e) {
			logManager.error("JMS Connection Error occurred :" + e);
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ce) {
					logManager.error("Exception Ocurred while closing the " +
										"connection :" + ce);
				}
			}
			throw new VermilionFatalException("JMS Connection Error occurred :" + e, 10, e);
		}

	}

	/**
	 * This method takes JMSQueueData object as parameter and puts the message
	 * in the JMS Queue
	 *
	 * @param queueData
	 *            - object of JMSQueueData
	 */

	public void JMSRequestProcess(JMSQueueData queueData) throws VermilionFatalException, VermilionNonFatalException {
		ObjectMessage objMessage = null;
		JMSQueueData jmsQueueData = queueData;
		ErrorData errorData = null;

		try {

			// create an object message
			objMessage = session.createObjectMessage();
			// All request data travels as message properties; the ObjectMessage body is never set.
			objMessage.setIntProperty("tid", tid);
			// Set properties of the message
			objMessage.setIntProperty("ReportInstanceID",
					jmsQueueData.getReportInstanceID());

			objMessage
					.setIntProperty("RepeatCount", jmsQueueData.getRepeatCount());
			objMessage
					.setIntProperty("PreviewNb", jmsQueueData.getPrevRprtNb());

			objMessage.setStringProperty("OutputFormat", jmsQueueData
					.getFormatType());

			objMessage.setStringProperty("InputLangCd", jmsQueueData
					.getInputLangCd());

			objMessage.setStringProperty("OutputLangCd", jmsQueueData
					.getOutputLangCd());

			objMessage
					.setIntProperty("Priority", jmsQueueData.getPriority());

			// A new formatter is made on each call, because SimpleDateFormat holds mutable state;
			// the result looks like "2009-03-01 14:05:00".
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			// A null start time throws here; the exception is caught below and recorded as a send
			// failure.
			String StartTime = sdf.format(jmsQueueData.getStartTime());

			objMessage.setStringProperty("StartTime", StartTime);

			// The start time is sent both as text and as epoch milliseconds, so receivers can read
			// either form.
			objMessage.setLongProperty("StartTimeMillis", jmsQueueData
					.getStartTime().getTime());

			// Set Priority on Message Producer
			producer.setPriority(jmsQueueData.getPriority());

			// put the message in the JMS Queue
			producer.send(objMessage);

			logManager.info("Message with ReportInstanceID : "
					+ jmsQueueData.getReportInstanceID() + " ,priority :"
					+ jmsQueueData.getPriority() + " and PreviewNumber "
					+ jmsQueueData.getPrevRprtNb()
					+ "has been put in the RequestQueue");
		} catch (Exception e) {

			logManager.error("Error occurred while putting the message in the"
					+ "RequestQueue" + e, e);

			String ErrorLog = "Error occurred while registering the request "
					+ e.getMessage();

			// Send failures are stored with error code "Err" against the request's
			// ReportInstanceID before the fatal exception is thrown.
			errorData = new ErrorData();

			errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
			errorData.setErrorCode("Err");
			errorData.setErrorTextLog(ErrorLog);
			RgBD.createErrorReport(tid, errorData);

			throw new VermilionFatalException("Error occurred while putting the message in the"
					+ "RequestQueue" + e, 10, e);
		} finally {
			// This runs on both success and failure, so after this call the session and producer
			// can no longer be used.
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					// A failure while closing is logged and recorded but not rethrown, so a
					// successful send still returns normally.
					logManager.error("Exception Ocurred while closing the " +
										"connection :" + e);
					String ErrorLog = "Exception Ocurred while closing the " +
										"connection :" + e.getMessage();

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
	 * This method puts a message with the report request details in the
	 * WRS queue
	 */
	public void PostToWRSQueue(JMSQueueData queueData) throws VermilionNonFatalException, VermilionFatalException {
		// A plain Message with no body is enough, because only properties are sent.
		Message objMessage = null;
		JMSQueueData jmsQueueData = queueData;
		ErrorData errorData = null;
		try {
			// create a message
			objMessage = session.createMessage();
			objMessage.setIntProperty("tid", tid);
			// Set properties of the message
			objMessage.setIntProperty("ReportInstanceID",
					jmsQueueData.getReportInstanceID());

			// These property names ("FormatType", "PreviewNumber") differ from those used by
			// JMSRequestProcess ("OutputFormat", "PreviewNb"), so receivers of each queue must
			// read the matching names.
			objMessage.setStringProperty("FormatType", jmsQueueData
					.getFormatType());

			objMessage
					.setIntProperty("RepeatCount", jmsQueueData.getRepeatCount());
			objMessage.setIntProperty("PreviewNumber", jmsQueueData
					.getPrevRprtNb());

			objMessage
					.setIntProperty("Priority", jmsQueueData.getPriority());

			// Set Priority on Message Producer
			producer.setPriority(jmsQueueData.getPriority());

			// put the message in the JMS Queue
			producer.send(objMessage);

			logManager.info("Message with ReportInstanceID : "
					+ jmsQueueData.getReportInstanceID() + " ,priority :"
					+ jmsQueueData.getPriority() + "and Format Type :"
					+ jmsQueueData.getFormatType()
					+ "has been put in the WRSQueue");

		} catch (Exception e) {
			logManager.error("Error occurred while putting the message in the"
					+ "WRSQueue" + e, e);
			String ErrorLog = " Error occurred while putting the message in " +
									"theWRSQueue" + e.getMessage();

			errorData = new ErrorData();
			errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
			errorData.setErrorCode("Err");
			errorData.setErrorTextLog(ErrorLog);
			RgBD.createErrorReport(tid, errorData);

			logManager.info("Before Calling errorLog.createByCriteria");
			throw new VermilionFatalException("Error occurred while putting the message in the"
					+ "WRSQueue" + e, 10, e);
		} finally {

			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					logManager.error("Exception Ocurred while closing the" +
										" connection :" + e);
					String ErrorLog = " Exception Ocurred while closing the" +
										" connection" + e.getMessage();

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
	 * Sends a marker message whose only content is a combined in-process id; no tid, priority or
	 * start time is set.
	 */
	public void PutinInProcessQueue(JMSQueueData jmsData) throws VermilionFatalException, VermilionNonFatalException {
		ObjectMessage objMesg = null;
		JMSQueueData jmsQueueData = jmsData;
		ErrorData errorData = null;
		try {
			int iReportInstanceID = jmsQueueData.getReportInstanceID();
			int iThreadCount = jmsQueueData.getThreadCount();
			int timeStamp = jmsQueueData.getTimeStamp();

			// in-process id is the concatenation of instance id, thread count and timestamp
			long iInProcessID = Long.parseLong(String
					.valueOf(iReportInstanceID)
					+ String.valueOf(iThreadCount) + String.valueOf(timeStamp));

			logManager.info("the RepportInstance ID in the InProcessQueue is "
					+ iInProcessID);

			// The producer priority is not set here, so the producer's current priority is used,
			// which is the JMS default of 4 on a fresh instance.
			objMesg = session.createObjectMessage();

			// The property name is reused, but it holds the combined id, not the raw report
			// instance id.
			objMesg.setLongProperty("ReportInstanceID", iInProcessID);

			logManager.info("message is in the InProcessQueue "+ iInProcessID);

			producer.send(objMesg);

			logManager.info("Message with ReportInstanceID : "
					+ jmsQueueData.getReportInstanceID()
					+ " and Format Type :"
					+ jmsQueueData.getFormatType()
					+ "has been put in the InProcessQueue");

		} catch (Exception e) {
			logManager.error("Error occurred while putting the messages in "
					+ "the InProcessQueue " + e, e);
			String ErrorLog = "Error occurred while putting the messages in " +
								"the InProcessQueue" + e.getMessage();

			errorData = new ErrorData();
			errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
			// Failures from this method are recorded with code "LOG" rather than "Err".
			errorData.setErrorCode("LOG");
			errorData.setErrorTextLog(ErrorLog);
			RgBD.createErrorReport(tid, errorData);

			throw new VermilionFatalException("Error occurred while putting the messages in " +
										"the InProcessQueue" + e, 10, e);
		} finally {

			if (connection != null) {
				try {
					connection.close();
				} catch (JMSException e) {
					logManager.error("Error in Closing the Connection :" + e, e);
					String ErrorLog = "Error in Closing the Connection :" + e.getMessage();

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
