/*
 * Receives report-request messages for each configured tenancy from one or more remote JMS
 * providers and hands them to thread pools ordered by priority. main builds one instance per
 * tenancy, loads its queue names and pool sizes, opens a RemoteProviderQueueHandler per remote
 * provider, then schedules every handler and a CleanupTaskHandler on one Timer per tenancy. A
 * handler sends a request to the 'start later' queue when its StartTimeMillis is more than a
 * minute ahead. Otherwise it copies the request to the 'in process' queue and queues a
 * ProcessRequestThread. Each timer tick moves due 'start later' messages back to the request queue
 * and, in polling mode, drains the request queue itself. Handlers read the enclosing instance's
 * configuration fields, so initialiseProperties must run before startReceive, and startReceive
 * before startPolling.
 */
package com.tordanor.vrs3.rg2.util.jms;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.BusyFlag;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSThreadPoolFamily;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.core.util.WRSHelper;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.util.GridMSXMLHelper;
import com.tordanor.vrs3.rg2.biz.data.JMSConnectionProperties;
import com.tordanor.vrs3.rg2.util.RGCacheFactory;
import com.tordanor.vrs3.rg2.util.threads.ProcessRequestThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JMSReceiveMessagesEventDriven
{

	private static Log logManager = LogFactory.getLog(JMSReceiveMessagesEventDriven.class);

	/**
	 * Both maps are keyed by tenancy id and are static, so they are shared by every tenancy in the
	 * process. main puts each receiver here before startPolling reads it back, and startPolling
	 * records the tenancy's Timer.
	 */
	private static Hashtable<Integer, Timer> timers = new Hashtable<Integer, Timer>();
	private static Hashtable<Integer, JMSReceiveMessagesEventDriven> receivers =
		new Hashtable<Integer, JMSReceiveMessagesEventDriven>();

	/**
	 * Read from MAXIMUM_REPEAT_COUNT in initialiseProperties and passed unchanged to every
	 * ProcessRequestThread; it stays 0 until that method runs.
	 */
	private int iMaxRepeatCount = 0;

	// JMS related properties
	private String reqDestName = null;
	/**
	 * These names are resolved once per remote provider through ServiceLocator, so every provider
	 * must expose queues under the same three names taken from VRSGlobal.properties.
	 */
	private String startLaterDestName = null;
	private String inProcessDestName = null;

	// Applies to all destinations
	private String destType = null;
	/**
	 * Must be the string "queue"; initialiseMessageQueues turns any other value, including null,
	 * into a VermilionFatalException.
	 */
	private String connectionFactoryType = null;

	/**
	 * Each object carries destination name, destination type and connection factory type for one
	 * queue; they are filled in initialiseProperties, and the request and 'in process' copies are
	 * handed to each ProcessRequestThread.
	 */
	private JMSConnectionProperties reqQueueConProperties = new JMSConnectionProperties();
	private JMSConnectionProperties slQueueConProperties = new JMSConnectionProperties();
	private JMSConnectionProperties ipQueueConProperties = new JMSConnectionProperties();

	/**
	 * Indexed by message priority from 0 (bottom) to 4 (top); an entry stays null when its
	 * MAXIMUM_THREADS_* value is 0 or less, and processRequest falls back to a lower index in that
	 * case.
	 */
	private VRSThreadPoolFamily[] processThreadPool = null;

	// Determines if RG will take responsibility for polling the request
	// queue on the remote server instead of using a MessageListener
	private boolean rgShouldPoll = false;

	// The tenancy this instance handles
	private int tid;

	// Record the time last cleanup was done
	private long lastCleanupTime = 0;

	// Record the time the last checkin checkout conversion to pdf cleanup was done
	private long lastCheckinCleanupTime = 0;

	// Generated-MSXML and checkin checkout conversion to pdf files older
	// than this number of millis will be cleaned up; 0 = disabled
	private long tmpFileExpiryInMillis = 0;

	// When RG processes messages, it will treat them as due if the scheduled
	// start time is less than a single minute ahead of the current server time;
	// if the scheduled start time is further in the future than this, then the
	// message will be put onto the 'start later' queue and processed later.
	private final int serverTimeLeewayMillis = 60000;

	//
	// Keep track of the handlers for each remote providers
	//
	private List<RemoteProviderQueueHandler> remoteProviderQueueHandlers =
		new ArrayList<RemoteProviderQueueHandler>();

	//
	// Regular clean up tasks are handled via this class
	//
	private CleanupTaskHandler cleanupTaskHandler = new CleanupTaskHandler();

	/**************************************************************************
	 ** Description: Private inner class which manages the message handler JMS
	 ** queue and polling functionality for a single remote provider.
	 **
	 **************************************************************************/
	private class RemoteProviderQueueHandler extends TimerTask implements MessageListener
	{

		// Each RemoteProviderQueueHandler is assocaited with a single remote provider queue
		private final int providerIndex;

		/**
		 * Connection, queues and sessions are rebuilt together by initialiseMessageQueues, and the
		 * polling path of run closes them all and nulls them, so a null syncQueueSession is the
		 * signal to reconnect.
		 */
		private QueueConnectionFactory connFactory = null;
		private QueueConnection queueConn = null;

		private Queue reqQueue = null;
		private Queue slQueue = null;
		private Queue ipQueue = null;

		/**
		 * The async session owns the request-queue MessageListener. Browsers, synchronous
		 * receivers and producers are created on syncQueueSession, except that the 'start later'
		 * and 'in process' sends, made only by onMessage, use the async session.
		 */
		private QueueSession asyncQueueSession = null;
		private QueueSession syncQueueSession = null;

		/**
		 * One handler per remote provider index; the same instance is both the JMS listener and
		 * the repeating Timer task for that provider.
		 */
		public RemoteProviderQueueHandler(int providerIndex)
		{
			this.providerIndex = providerIndex;
		}

		// Setup the JMS related objects
		public void initialiseMessageQueues(boolean firstTime) throws VermilionFatalException,
			VermilionNonFatalException
		{
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Entering initialiseMessageQueues() for provider [" + providerIndex + "]");

			try
			{
				// Earlier sessions and the connection are closed first so that re-initialisation
				// after a JMS failure starts from a fresh connection; close errors are ignored and
				// the fields are nulled regardless.
				if (asyncQueueSession != null)
				{
					try
					{
						asyncQueueSession.close();
					}
					catch (JMSException j)
					{
						// So hard to test, we'll just ignore it
					}
					asyncQueueSession = null;
				}

				if (syncQueueSession != null)
				{
					try
					{
						syncQueueSession.close();
					}
					catch (JMSException j)
					{
						// So hard to test, we'll just ignore it
					}
					syncQueueSession = null;
				}

				if (queueConn != null)
				{
					try
					{
						queueConn.close();
					}
					catch (JMSException j)
					{
						// So hard to test, we'll just ignore it
					}
					queueConn = null;
				}

				// Initialise the service locator
				ServiceLocator.newInstance();

				// Only point-to-point queues are supported; a null destType throws here too and
				// reaches the catch below as a fatal exception.
				if (!destType.equals("queue"))
				{
					throw new Exception("Invalid destination type; must be queue");
				}

				//
				// Get a handle to the message queues for this remote provider
				//
				reqQueue =
					(Queue) ServiceLocator.getInstance().getRemoteResource(providerIndex,
						reqDestName);
				slQueue =
					(Queue) ServiceLocator.getInstance().getRemoteResource(providerIndex,
						startLaterDestName);
				ipQueue =
					(Queue) ServiceLocator.getInstance().getRemoteResource(providerIndex,
						inProcessDestName);

				// Queues and factory are looked up against the provider at providerIndex, so each
				// handler talks only to its own remote server.
				connFactory =
					(QueueConnectionFactory) ServiceLocator.getInstance().getRemoteResource(
						providerIndex, connectionFactoryType);
				queueConn = connFactory.createQueueConnection();

				// The async session is non-transacted with automatic acknowledgement, so a message
				// counts as consumed as soon as it is delivered to onMessage. The sync session is
				// transacted: what it receives counts as consumed, and what it sends as sent, only
				// once committed, so a message taken from the 'start later' or 'in process' queue
				// stays there until its copy is on the request queue.
				asyncQueueSession = queueConn.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
				syncQueueSession = queueConn.createQueueSession(true, QueueSession.SESSION_TRANSACTED);

				// Neither the listener nor synchronous receivers get any messages until the
				// connection is started.
				queueConn.start();

				// On the first start, requests left on the 'in process' queue by an earlier run
				// are drained before the listener is attached and re-sent to the request queue
				// afterwards, so they go through onMessage again. Re-initialisations skip this
				// because the 'in process' queue then holds requests still being worked on.
				if (firstTime)
				{
					//
					// During reinitialisation the 'in process' queue must not be cleared
					// as this causes requests to be lost
					//

					// Get a list of the messages on the in process queue before we undertake
					// anything that may wipe them out
					ArrayList<Message> alInProcMessages = listInProcessMessagesToReceiveQueue();

					// Initialise the MessageListener
					if (!rgShouldPoll)
					{
						// The selector limits delivery to messages whose tid property equals this
						// tenancy, so tenancies sharing one queue never take each other's
						// requests.
						QueueReceiver queueReceiver =
							asyncQueueSession.createReceiver(reqQueue, "tid = " + tid);
						queueReceiver.setMessageListener(this);
					}

					// Transfer any 'in process' messages back to the request queue ready for processing
					moveInProcessMessagesToReceiveQueue(alInProcMessages);
				}
				else
				{
					// Initialise the MessageListener
					if (!rgShouldPoll)
					{
						QueueReceiver queueReceiver =
							asyncQueueSession.createReceiver(reqQueue, "tid = " + tid);
						queueReceiver.setMessageListener(this);
					}
				}
			}
			catch (Exception e)
			{
				// Any failure, from lookup through session creation or in-process recovery, is
				// logged and rethrown as a VermilionFatalException with code 10.
				// The connection is closed first, which also closes its sessions.
				if (queueConn != null)
				{
					try
					{
						queueConn.close();
					}
					catch (JMSException j)
					{
						// So hard to test, we'll just ignore it
					}
					queueConn = null;
				}
				asyncQueueSession = null;
				syncQueueSession = null;
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error initalising JMS queues"
					+ e, e);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "Error initalising JMS queues " + e, 10, e);
			}

			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Exiting initialiseMessageQueues() for provider [" + providerIndex + "]");
		}

		// Default method used to get messages from the queue
		public void onMessage(Message message)
		{
			logManager.info(VRMUtility.getTenancyPrefix(tid)
				+ "Entering onMessage() for provider [" + providerIndex + "]");
			try
			{
				// Routing rule: a message is deferred when StartTimeMillis exceeds now plus
				// serverTimeLeewayMillis. With now at 1,000,000 ms, a start of 1,090,000 exceeds
				// 1,060,000 and goes to 'start later', while a start of 1,030,000 is processed
				// now.
				int messageTid = 0;
				long lStartTime = 0;
				long lCurrentTime = new Date().getTime();

				try
				{
					messageTid = message.getIntProperty("tid");
					// A mismatching tenancy throws to the outer catch, where it is only logged;
					// that message is then neither deferred nor processed.
					if (messageTid != tid)
					{
						throw new VermilionFatalException("Message tid mismatch", 10);
					}

					lStartTime = message.getLongProperty("StartTimeMillis");
				}
				catch (NumberFormatException nfe)
				{
					// NumberFormatException is thrown if the property doesn't exist.
					logManager.info(VRMUtility.getTenancyPrefix(tid)
						+ "Message has no StartTimeMillis property - process now");
					// A message without a start time is treated as due immediately.
					lStartTime = lCurrentTime;
				}

				if (lStartTime > (lCurrentTime + serverTimeLeewayMillis))
				{
					putMessageInStartLaterQueue(message);
				}
				else
				{
					// The copy on the 'in process' queue is sent before work starts, so a request
					// still in flight when the process stops is picked up by
					// listInProcessMessagesToReceiveQueue on the next start.
					putMessageInInProcessQueue(message);
					processRequest(message);
				}
			}
			catch (Exception e)
			{
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception caught: " + e, e);
			}

			logManager.info(VRMUtility.getTenancyPrefix(tid)
				+ "Exiting onMessage() for provider [" + providerIndex + "]");
		}

		/**
		 * When RG starts up, we have to check the in process queue to see if any
		 * reports were being run before RG shut down or crashed.
		 */
		private ArrayList<Message> listInProcessMessagesToReceiveQueue()
		{
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Entering listInProcessMessagesToReceiveQueue() for provider [" + providerIndex
				+ "]");

			QueueReceiver ipQueueReceiver = null;
			QueueBrowser ipQueueBrowser = null;
			ArrayList<Message> alInProcMessages = new ArrayList<Message>();

			try
			{
				// Determine the number of messages on the 'in process' queue
				ipQueueBrowser =
					syncQueueSession.createBrowser(ipQueue, "tid = " + tid);

				@SuppressWarnings("unchecked")
				Enumeration<Message> e = ipQueueBrowser.getEnumeration();
				// Counting with a browser first bounds the receive loop below: receive() has no
				// timeout and would block once no matching message is left.
				int iMesgCount = 0;
				// Iterate over the queue to get the number of messages
				while (e.hasMoreElements())
				{
					iMesgCount++;
					e.nextElement();
				}
				logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Found " + iMesgCount
					+ " messages on 'in process' queue for provider [" + providerIndex + "]");

				// Now receive all of the messages and add them to the ArrayList
				ipQueueReceiver =
					syncQueueSession.createReceiver(ipQueue, "tid = " + tid);
				for (int i = 0; i < iMesgCount; i++)
				{
					// If anything fails part way, the error is logged and the messages received so
					// far are still returned to the caller.
					alInProcMessages.add(ipQueueReceiver.receive());
				}
			}
			catch (Exception e)
			{
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception caught: " + e, e);
			}
			finally
			{
				try
				{
					// Close off the receiver
					if (ipQueueReceiver != null)
					{
						ipQueueReceiver.close();
					}
				}
				catch (JMSException jme)
				{
					// So hard to test, we'll just ignore it
				}
				try
				{
					// Close off the browser
					if (ipQueueBrowser != null)
					{
						ipQueueBrowser.close();
					}
				}
				catch (JMSException jme)
				{
					// So hard to test, we'll just ignore it
				}
				logManager.debug(VRMUtility.getTenancyPrefix(tid)
					+ "Exiting listInProcessMessagesToReceiveQueue() for provider [" +
					providerIndex + "]");
			}
			return alInProcMessages;
		}

		private void moveInProcessMessagesToReceiveQueue(ArrayList<Message> alInProcMessages)
		{
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Entering moveInProcessMessagesToReceiveQueue() for provider [" + providerIndex
				+ "]");

			int i = 0;
			try
			{
				// Messages are re-sent in the order they were received and taken off the 'in
				// process' queue together by the commit; a failed send ends the loop and the
				// rollback leaves every one of them on the 'in process' queue for the next start.
				for (i = 0; i < alInProcMessages.size(); i++)
				{
					putMessageInRequestQueue(alInProcMessages.get(i));
					logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Message " + i
						+ " put back on request queue for provider [" + providerIndex + "]");
				}
				syncQueueSession.commit();
			}
			catch (Exception e)
			{
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception caught: " + e, e);
				try
				{
					syncQueueSession.rollback();
				}
				catch (JMSException jme)
				{
					// So hard to test, we'll just ignore it
				}
			}
			finally
			{
				logManager.debug(VRMUtility.getTenancyPrefix(tid)
					+ "Exiting moveInProcessMessagesToReceiveQueue() for provider ["
					+ providerIndex + "]");
			}
		}

		/**
		 * Puts the specified message on the 'start later' queue for this remote provider
		 *
		 * @param message JMS Message sent by WRS
		 */
		private void putMessageInStartLaterQueue(Message message)
		{
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Entering putMessageInStartLaterQueue() for provider [" + providerIndex + "]");
			try
			{
				// ReportInstanceID is read for the log before the send; if that property is
				// missing the exception skips the send and is only logged.
				logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Putting Request "
					+ message.getIntProperty("ReportInstanceID")
					+ " in the 'start later' queue for provider [" + providerIndex + "]");
				putMessageInQueue(slQueue, message);
			}
			catch (Exception e)
			{
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception caught: " + e, e);
			}
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Exiting putMessageInStartLaterQueue() for provider [" + providerIndex + "]");
		}

		/**
		 * Puts the specified message and the request queue for this remote provider
		 *
		 * @param message JMS Message sent by WRS or by the start later queue handler
		 */
		private void putMessageInRequestQueue(Message message) throws JMSException
		{
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Entering putMessageInRequestQueue() for provider [" + providerIndex + "]");
			try
			{
				logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Putting Request "
					+ message.getIntProperty("ReportInstanceID")
					+ " in the 'request' queue for provider [" + providerIndex + "]");
				putMessageInQueue(reqQueue, message);
			}
			catch (Exception e)
			{
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception caught: " + e, e);
				throw e;
			}
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Exiting putMessageInRequestQueue() for provider [" + providerIndex + "]");
		}

		/**
		 * Puts the specified message on the 'in process' queue for this remote provider.
		 *
		 * @param message JMS message sent from the request queue to be put on the 'in process' queue
		 */
		private void putMessageInInProcessQueue(Message message)
		{
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Entering putMessageInStartLaterQueue() for provider [" + providerIndex + "]");
			try
			{
				logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Putting Request "
					+ message.getIntProperty("ReportInstanceID")
					+ " in the 'in process' queue for provider [" + providerIndex + "]");
				putMessageInQueue(ipQueue, message);
			}
			catch (Exception e)
			{
				logManager.error("Exception caught: " + e, e);
			}
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Exiting putMessageInStartLaterQueue() for provider [" + providerIndex + "]");
		}

		private void putMessageInQueue(Queue queue, Message message) throws JMSException
		{
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Entering putMessageInQueue() for provider [" + providerIndex + "]");

			MessageProducer producer = null;

			try
			{
				// A new producer is created for every send and closed in the finally block; send
				// errors are logged and rethrown, so a message taken off another queue for the
				// request queue is not committed as moved. The 'start later' and 'in process'
				// sends come only from onMessage, on the listener's thread in listener mode, so
				// they use the async session and are sent at once.
				QueueSession sendSession = (queue == reqQueue) ? syncQueueSession : asyncQueueSession;
				producer = sendSession.createProducer(queue);

				// Set the Message mode to persistent and ensure the JMSPriority of the
				// producer is the same as the JMSPriority of the message.
				// Because we want to stop the message being lost when
				// the process is restarted!!!
				producer.setDeliveryMode(DeliveryMode.PERSISTENT);
				// MessageProducer.send stamps the producer's delivery mode and priority onto the
				// message, so the producer is set to persistent and to the message's own
				// JMSPriority before sending, keeping the original priority when a message moves
				// between queues.
				producer.setPriority(message.getJMSPriority());

				// Send the message
				producer.send(message);
			}
			catch (Exception e)
			{
				logManager.error(VRMUtility.getTenancyPrefix(tid)
					+ "[putMessageInQueue] Problem putting message into queue: " + e.toString(), e);
				throw e;
			}
			finally
			{
				// Close off the producer
				try
				{
					if (producer != null)
					{
						producer.close();
						producer = null;
					}
				}
				catch (JMSException jme)
				{
					logManager.error(VRMUtility.getTenancyPrefix(tid)
						+ "[putMessageInQueue] JMSException while closing producer.");
				}
				logManager.debug(VRMUtility.getTenancyPrefix(tid)
					+ "Exiting putMessageInQueue() for provider [" + providerIndex + "]");
			}
			return;
		}

		private void processRequest(Message message)
		{
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Entering processRequest() for provider [" + providerIndex + "]");
			try
			{
				logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Processing Request "
					+ message.getIntProperty("ReportInstanceID"));

				// Create and setup a ProcessRequestThread which will execute the report request;
				// note that we pass the tenancy and specific remote provider index so that the
				// thread knows which report database to connect to, and what message failure
				// meta data to write to the appropriate target message queue
				ProcessRequestThread pThread =
					new ProcessRequestThread(tid, providerIndex, reqQueueConProperties,
						ipQueueConProperties, message, iMaxRepeatCount);

				logManager.debug(VRMUtility.getTenancyPrefix(tid)
					+ "Putting in the request in the thread pool for provider [" + providerIndex
					+ "]");

				// The Priority property is used directly as an index into processThreadPool;
				// values outside 0 to 4 are logged and treated as 0.
				int priority = message.getIntProperty("Priority");

				if ((priority < 0) || (priority > 4))
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Unknown prioity "
						+ priority + " for Request " + message.getIntProperty("ReportInstanceID"));
					priority = 0;
				}

				// Walks down from the requested priority to the nearest configured pool. For
				// example, priority 3 with MAXIMUM_THREADS_HIGH set to 0 leaves
				// processThreadPool[3] null, so the request goes to pool 2 if that one exists.
				boolean queued = false;
				for (int p = priority; p >= 0; p--)
				{
					if (processThreadPool[p] != null)
					{
						processThreadPool[p].addRequestToPoolFamily(pThread);
						queued = true;
						break;
					}
				}
				// With no pool at or below the priority, the nearest higher pool is used
				for (int p = priority + 1; !queued && (p < 5); p++)
				{
					if (processThreadPool[p] != null)
					{
						processThreadPool[p].addRequestToPoolFamily(pThread);
						queued = true;
					}
				}
			}
			catch (Exception e)
			{
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception caught: " + e, e);
			}
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Exiting processRequest() for provider [" + providerIndex + "]");
		}

		/**
		 * Method run by the Java Timer. Processes all messages on the 'start later' queue which have an application
		 * start time less than or equal to the current system time. If running in polling mode, then handles the
		 * retrieval and processing of request queue messages instead of using a MessageListener.
		 *
		 */
		@Override
		public void run()
		{
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Entering run() for 'start later' polling thread for provider [" + providerIndex
				+ "]");

			QueueReceiver slQueueReceiver = null;
			QueueBrowser slQueueBrowser = null;
			QueueReceiver reqQueueReceiver = null;
			QueueBrowser reqQueueBrowser = null;

			// A null session means the last polling run closed everything, or an earlier
			// re-initialisation failed part way, so the queues are rebuilt first.
			if (syncQueueSession == null)
			{
				try
				{
					// firstTime is false here, so the 'in process' queue is not drained during
					// reconnection.
					initialiseMessageQueues(false);
				}
				catch (Exception e)
				{
					logManager.error(
						VRMUtility.getTenancyPrefix(tid)
							+ "Exception caught when re-initialising the queues: " + e, e);
				}
			}
			// Ensure we clean up the queue connection objects
			if (syncQueueSession != null)
			{
				try
				{
					// The selector fixes the clock at creation time. At 5,000,000 ms, a message
					// due at 4,990,000 is moved now, and one due at 5,100,000 waits for a later
					// tick.
					String messageSelector =
						"tid = " + tid + " and StartTimeMillis <= " + new Date().getTime();
					slQueueBrowser =
						syncQueueSession.createBrowser(slQueue, messageSelector);

					// Same count-then-receive pattern as the 'in process' recovery: the count
					// bounds calls to the blocking receive().
					int iMesgCount = 0;

					@SuppressWarnings("unchecked")
					Enumeration<Message> e = slQueueBrowser.getEnumeration();

					// Iterate over the queue to get the number of messages
					while (e.hasMoreElements())
					{
						iMesgCount++;
						e.nextElement();
					}

					// Display number of messages
					logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Found " + iMesgCount
						+ " due messages on 'start later' queue for provider [" + providerIndex
						+ "]");

					// Create the receiver
					slQueueReceiver =
						syncQueueSession.createReceiver(slQueue, messageSelector);
					// Now receive all of the message and put it on the request queue
					for (int i = 0; i < iMesgCount; i++)
					{
						// Due messages return to the request queue instead of being processed
						// here, so they re-enter onMessage through the listener or the polling
						// block below and pass the leeway check again.
						putMessageInRequestQueue(slQueueReceiver.receive());
						logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Message " + i
							+ " put back on request queue for provider [" + providerIndex + "]");
					}
					// A failed send skips the commit: the JMS failure path below closes the session,
					// which rolls back and leaves the messages on the 'start later' queue.
					syncQueueSession.commit();

					// If RG is configured to handle polling, process the queue
					if (rgShouldPoll)
					{
						reqQueueBrowser =
							syncQueueSession.createBrowser(reqQueue, "tid = " + tid);

						@SuppressWarnings("unchecked")
						Enumeration<Message> e1 = reqQueueBrowser.getEnumeration();

						int iMesgCount1 = 0;

						// Iterate over the queue to get the number of messages
						while (e1.hasMoreElements())
						{
							iMesgCount1++;
							e1.nextElement();
						}

						logManager.info(VRMUtility.getTenancyPrefix(tid) + "Found "
							+ iMesgCount1 + " messages on 'request process' queue for provider ["
							+ providerIndex + "]");

						ArrayList<Message> alReqProcMessages = new ArrayList<Message>();

						// Create the receiver
						reqQueueReceiver =
							syncQueueSession.createReceiver(reqQueue, "tid = " + tid);

						// Now receive all of the message and add to array
						for (int i = 0; i < iMesgCount1; i++)
						{
							alReqProcMessages.add(reqQueueReceiver.receive());
						}
						syncQueueSession.commit();

						// Now process the messages in array
						// call the onMessage method Implementation
						for (int i = 0; i < alReqProcMessages.size(); i++)
						{
							try
							{
								// onMessage catches its own exceptions; this extra guard keeps one
								// bad message from stopping the rest of the list.
								onMessage(alReqProcMessages.get(i));
							}
							catch (Exception exp)
							{
								logManager.error(VRMUtility.getTenancyPrefix(tid)
									+ "Exception caught procesing message: " + exp, exp);
							}
						}

						// Ensure everything is closed
						try
						{
							// Receivers and browsers are closed before their session; the finally
							// block below closes them again, which JMS treats as a no-op.
							if (slQueueReceiver != null)
							{
								slQueueReceiver.close();
							}
						}
						catch (JMSException jme)
						{
							// So hard to test, we'll just ignore it
						}

						try
						{
							if (slQueueBrowser != null)
							{
								slQueueBrowser.close();
							}
						}
						catch (JMSException jme)
						{
							// So hard to test, we'll just ignore it
						}

						try
						{
							if (reqQueueReceiver != null)
							{
								reqQueueReceiver.close();
							}
						}
						catch (JMSException jme)
						{
							// So hard to test, we'll just ignore it
						}

						try
						{
							if (reqQueueBrowser != null)
							{
								reqQueueBrowser.close();
							}
						}
						catch (JMSException jme)
						{
							// So hard to test, we'll just ignore it
						}

						// In polling mode the sessions and connection are torn down at the end of
						// every run, so the next run sees syncQueueSession null and reconnects
						// through initialiseMessageQueues.
						if (asyncQueueSession != null)
						{
							try
							{
								asyncQueueSession.close();
							}
							catch (JMSException j)
							{
								// So hard to test, we'll just ignore it
							}
							asyncQueueSession = null;
						}

						if (syncQueueSession != null)
						{
							try
							{
								syncQueueSession.close();
							}
							catch (JMSException j)
							{
								// So hard to test, we'll just ignore it
							}
							syncQueueSession = null;
						}

						if (queueConn != null)
						{
							try
							{
								queueConn.close();
							}
							catch (JMSException j)
							{
								// So hard to test, we'll just ignore it
							}
							queueConn = null;
						}
					}
				}
				catch (JMSException j)
				{
					// Any JMS failure while polling triggers a reconnect without 'in process'
					// recovery; the next tick uses the new session.
					logManager.error(
						VRMUtility.getTenancyPrefix(tid)
							+ "JMS Exception caught, re-initialising the queues: " + j, j);
					try
					{
						initialiseMessageQueues(false);
					}
					catch (Exception e)
					{
						logManager.error(VRMUtility.getTenancyPrefix(tid)
							+ "Exception caught when re-initialising the queues: " + e, e);
					}
				}
				catch (Exception e)
				{
					logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception caught: " + e, e);
				}
				finally
				{
					// Ensure the receiver and browser are closed
					try
					{
						// Runs on both the normal and the error paths; close errors are ignored,
						// and closing an already closed consumer or browser has no effect in JMS.
						if (slQueueReceiver != null)
						{
							slQueueReceiver.close();
						}
					}
					catch (JMSException jme)
					{
						// So hard to test, we'll just ignore it
					}
					try
					{
						if (slQueueBrowser != null)
						{
							slQueueBrowser.close();
						}
					}
					catch (JMSException jme)
					{
						// So hard to test, we'll just ignore it
					}
					try
					{
						if (reqQueueReceiver != null)
						{
							reqQueueReceiver.close();
						}
					}
					catch (JMSException jme)
					{
						// So hard to test, we'll just ignore it
					}
					try
					{
						if (reqQueueBrowser != null)
						{
							reqQueueBrowser.close();
						}
					}
					catch (JMSException jme)
					{
						// So hard to test, we'll just ignore it
					}
				}
			}
			logManager.debug(VRMUtility.getTenancyPrefix(tid)
				+ "Exiting run() for 'start later' polling thread for provider [" + providerIndex
				+ "]");
		}
	}

	/**
	 * Scheduled on the tenancy's Timer with the same period as the queue handlers; the expiry
	 * checks inside each cleanup method keep the real work to about once per expiry period.
	 */
	private class CleanupTaskHandler extends TimerTask
	{
		/**
		 * Starts the cleanup tasks, each on a separate thread.
		 */
		@Override
		public void run()
		{

			// A zero value for the file expityInMillis property means don't do any cleanup
			if (tmpFileExpiryInMillis > 0)
			{
				cleanupGeneratedMSXMLDir();
				cleanupCheckinCheckoutConversionToPdfTempFiles();
			}
		}
	}

	/**
	 * Sets only the tenancy and the temporary-file expiry; queue names, pools and polling mode are
	 * loaded later by initialiseProperties.
	 */
	private JMSReceiveMessagesEventDriven(int tid)
	{
		this.tid = tid;

		// Retrieve any user-specified value from VRSLocal.properties, or default
		// to a 24 hour expiry period

		try
		{
			// The hours are multiplied as a long, so large values do not overflow int; 24 gives
			// 86,400,000 ms. A missing or non-numeric value throws and falls back to 24 hours. A
			// negative value is kept and, like 0, turns cleanup off because CleanupTaskHandler
			// needs a positive expiry.
			tmpFileExpiryInMillis =
				Integer
					.parseInt(FilePropertyManager.getProperty(tid, "TEMP_FILE_EXPIRY_HOURS",
						"/config/VRSLocal.properties")) * 60L * 60 * 1000; // hours to millis
			// Special case: a zero value means cleanup is disabled
			if (tmpFileExpiryInMillis == 0)
			{
				LoggingHelper.logInfo(logManager, tid,
						"Cleanup of generated MSXML directory is disabled");
			}
		}
		catch (Exception e)
		{
			LoggingHelper.logWarning(logManager, tid,
					"TEMP_FILE_EXPIRY_HOURS not set or invalid, defaulting cleanup of generated MSXML directory to a 24 hour expiry period");
			// Default to 24 hours
			tmpFileExpiryInMillis = TimeUnit.HOURS.toMillis(24);
		}
	}

	/* This is used as a common initialisation point */
	private void initialiseProperties() throws VermilionFatalException
	{
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering initialiseProperties()");

		try
		{
			String strMaxThreads = null;
			String strMaxRepeatCount = null;

			// Each index matches a message priority: 0 BOTTOM, 1 LOW, 2 MEDIUM, 3 HIGH, 4 TOP. A
			// missing or non-numeric thread count aborts the whole method with a
			// VermilionFatalException.
			int[] maxThreads = new int[5];

			strMaxThreads =
				FilePropertyManager.getProperty(tid, "MAXIMUM_THREADS_TOP",
					"/config/VRSLocal.properties");
			maxThreads[4] = Integer.parseInt(strMaxThreads);

			strMaxThreads =
				FilePropertyManager.getProperty(tid, "MAXIMUM_THREADS_HIGH",
					"/config/VRSLocal.properties");
			maxThreads[3] = Integer.parseInt(strMaxThreads);

			strMaxThreads =
				FilePropertyManager.getProperty(tid, "MAXIMUM_THREADS_MEDIUM",
					"/config/VRSLocal.properties");
			maxThreads[2] = Integer.parseInt(strMaxThreads);

			strMaxThreads =
				FilePropertyManager.getProperty(tid, "MAXIMUM_THREADS_LOW",
					"/config/VRSLocal.properties");
			maxThreads[1] = Integer.parseInt(strMaxThreads);

			strMaxThreads =
				FilePropertyManager.getProperty(tid, "MAXIMUM_THREADS_BOTTOM",
					"/config/VRSLocal.properties");
			maxThreads[0] = Integer.parseInt(strMaxThreads);

			strMaxRepeatCount =
				FilePropertyManager.getProperty(tid, "MAXIMUM_REPEAT_COUNT",
					"/config/VRSLocal.properties");

			iMaxRepeatCount = Integer.parseInt(strMaxRepeatCount);

			// Queue and connection names come from VRSGlobal.properties, while thread counts,
			// repeat limit and polling settings come from /config/VRSLocal.properties.
			reqDestName =
				FilePropertyManager.getProperty(tid, "REQUEST_QUEUE_DESTINATION_NAME",
					"VRSGlobal.properties");

			// JMS Destinations for message 'start later' and 'in process'
			startLaterDestName =
				FilePropertyManager.getProperty(tid, "START_LATER_QUEUE_DESTINATION_NAME",
					"VRSGlobal.properties");
			inProcessDestName =
				FilePropertyManager.getProperty(tid, "INPROCESS_QUEUE_DESTINATION_NAME",
					"VRSGlobal.properties");

			destType =
				FilePropertyManager.getProperty(tid, "DESTINATION_TYPE",
					"VRSGlobal.properties");
			connectionFactoryType =
				FilePropertyManager.getProperty(tid, "CONNECTION_FACTORY_TYPE",
					"VRSGlobal.properties");

			reqQueueConProperties.setDestinationName(reqDestName);
			reqQueueConProperties.setDestinationType(destType);
			reqQueueConProperties.setConnectionFactoryType(connectionFactoryType);

			slQueueConProperties.setDestinationName(startLaterDestName);
			slQueueConProperties.setDestinationType(destType);
			slQueueConProperties.setConnectionFactoryType(connectionFactoryType);

			ipQueueConProperties.setDestinationName(inProcessDestName);
			ipQueueConProperties.setDestinationType(destType);
			ipQueueConProperties.setConnectionFactoryType(connectionFactoryType);

			// Setup request processing Thread Pool, one pool per priority with threads configured
			processThreadPool = new VRSThreadPoolFamily[5];
			BusyFlag globalFlag = new BusyFlag();
			// child holds the last configured lower-priority pool. For example, maxThreads
			// {2,0,3,0,1} creates pool 0 on its own, pool 2 linked to pool 0 and pool 4 linked to
			// pool 2, leaving indexes 1 and 3 null. All pools share globalFlag.
			int child = -1;
			for (int p = 0; p < 5; p++)
			{
				if (maxThreads[p] > 0)
				{
					if (child == -1)
					{
						processThreadPool[p] =
							new VRSThreadPoolFamily(maxThreads[p], "RG Pool-Priority:" + p,
								globalFlag);
					}
					else
					{
						processThreadPool[p] =
							new VRSThreadPoolFamily(maxThreads[p], processThreadPool[child],
								"RG Pool-Priority:" + p, globalFlag);
					}

					processThreadPool[p].setThreadPriority(p);
					child = p;
				}
			}

			// If the RG_SHOULD_POLL flag is set, RG will take
			// responsibility for polling the remote queue
			try
			{
				String srgShouldPoll =
					FilePropertyManager.getProperty(tid, "RG_SHOULD_POLL",
						"/config/VRSLocal.properties");

				// Only the exact string "1" enables polling; a missing property or any other value
				// keeps the MessageListener.
				if ("1".equals(srgShouldPoll))
				{
					rgShouldPoll = true;
				}
			}
			catch (Exception e)
			{
				// Ignore, this property is optional
			}
		}
		catch (Exception e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error initalising properties" + e,
				e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
				+ "Error initalising properties" + e, 10, e);
		}
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Exiting initialiseProperties()");
	}

	/**
	 * Initialise those JMS components which are needed to listen and receive messages from any
	 * number of remote message providers.
	 */
	private void startReceive()
	{

		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering startReceive()");

		// The start event is recorded before any provider is connected.
		try
		{
			// This signifies that we have properly initialized
			AuditTrail.rgStartEvent(tid);

			// Get the number of distinct message providers and start listening
			int providerCount = ServiceLocator.getInstance().getRemoteProviderCount();
			// All providers share one try block, so a failure on one provider ends the loop: that
			// handler and every later one are left out of the list, and startPolling schedules
			// only what was added.
			for (int providerIndex = 0; providerIndex < providerCount; providerIndex++)
			{

				// Create and initialise a handler for the specific target report queue; note
				// that it is added to a list so that it is possible to manually poll the queue
				RemoteProviderQueueHandler handler = new RemoteProviderQueueHandler(providerIndex);
				handler.initialiseMessageQueues(true);
				// Handlers are added only after a successful initialisation, so the Timer never
				// runs one that was not connected at startup.
				remoteProviderQueueHandlers.add(handler);
			}

			logManager.info(VRMUtility.getTenancyPrefix(tid) + "Message listeners started");
		}
		catch (Exception e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid)
				+ "Error initalising JMS message handler" + e, e);
		}
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Exiting startReceive()");
	}

	/**
	 * Return the list of TaskHandler instances, one for each remote provider.
	 */
	private List<RemoteProviderQueueHandler> getRemoteProviderQueueHandlers()
	{
		return remoteProviderQueueHandlers;
	}

	/**
	 * Return the item responsible for cleanup tasks.
	 */
	private CleanupTaskHandler getCleanupTaskHandler()
	{
		return cleanupTaskHandler;
	}

	private void cleanupGeneratedMSXMLDir()
	{
		// Kick off a new background thread to cleanup the generated MSXML directory, but
		// only if it hasn't been recently performed
		if ((lastCleanupTime == 0)
			|| (lastCleanupTime < (System.currentTimeMillis() - tmpFileExpiryInMillis)))
		{
			Thread cleanupThread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						GridMSXMLHelper.cleanupGeneratedMSXMLDir(tid);
					}
					catch (Exception e)
					{
						LoggingHelper.logError(logManager, tid,
								"Exception caught cleaning up MSXML temporary files: ", e);
					}
				}
			};
			cleanupThread.setName("MSXML Cleanup Thread: Tenancy " + tid);
			// The caller does not wait for the thread, so file deletion never holds up the Timer
			// thread; the timestamp marks the start, not the end, of the cleanup.
			cleanupThread.start();
			// Note the last cleanup time
			lastCleanupTime = System.currentTimeMillis();
		}
	}

	private void cleanupCheckinCheckoutConversionToPdfTempFiles()
	{
		// Kick off a new background thread to cleanup the conversion temporary files, but
		// only if it hasn't been recently performed
		if ((lastCheckinCleanupTime == 0)
			|| (lastCheckinCleanupTime < (System.currentTimeMillis() - tmpFileExpiryInMillis)))
		{
			// Same throttling rule as the MSXML cleanup but with its own timestamp, so the two
			// cleanups are timed independently of each other.
			Thread cleanupThread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						RgBD.cleanUpCheckinConversionToPdfTmpFiles(tid);
					}
					catch (Exception e)
					{
						LoggingHelper
								.logError(logManager, tid,
									"Exception caught cleaning up checkin checkout conversion to pdf temporary files: ",
									e);
					}
				}
			};
			cleanupThread.setName("Checkin checkout conversion to pdf clean up: Tenancy " + tid);
			cleanupThread.start();
			// Note the last cleanup time
			lastCheckinCleanupTime = System.currentTimeMillis();
		}
	}

	/**
	 * Schedule the poll of of the 'start later' JMS queue for the specified tenancy. In addition to the
	 * 'start later' polling, the cleanup task is also run at regular intervals.
	 *
	 * @param tid tenancy id
	 */
	private static void startPolling(int tid)
	{
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering startPolling()");
		try
		{
			// SLEEPTIME_FOR_RECEIVE_MESSAGE is the period in milliseconds for every task on this
			// tenancy's Timer; a missing or invalid value is logged and nothing is scheduled.
			String strSleepTime =
				FilePropertyManager.getProperty(tid, "SLEEPTIME_FOR_RECEIVE_MESSAGE",
					"/config/VRSLocal.properties");
			int iSleepTime = Integer.parseInt(strSleepTime);

			// Schedule the timer to run the 'start later' queue polling process periodically
			Timer timer = new Timer();
			timers.put(tid, timer);
			// There will be one remote provider queue handler per queue, each of which must
			// poll its respective queue
			for (RemoteProviderQueueHandler handler : receivers.get(tid)
				.getRemoteProviderQueueHandlers())
			{
				logManager.debug(VRMUtility.getTenancyPrefix(tid)
					+ "Starting 'start later' polling thread timer for tenancy " + tid);
				// Each task starts at once and repeats every iSleepTime ms. java.util.Timer runs
				// all of its tasks on one thread, so handler runs and cleanup never overlap, and a
				// slow run delays the others. A TimerTask can be scheduled only once, so each
				// handler is used on this single Timer.
				timer.schedule(handler, new Date(), iSleepTime);
			}

			// Enable the regular clean up task, it will be run on the same schedule
			timer.schedule(receivers.get(Integer.valueOf(tid)).getCleanupTaskHandler(), new Date(),
				iSleepTime);
		}
		catch (Exception e)
		{
			logManager.error(e);
		}
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Exiting startPolling()");
	}

	/**
	 * Entry point when RG is run as a Java application.
	 */
	public static void main(String[] args)
	{
		try
		{
			int[] tenancies = null;

			// Obtain JVM locale and use for all tenancies
			Locale jvmLocale = Locale.getDefault();
			logManager.info("JVM Locale: " + jvmLocale.toString());

			// Retrieve the specified tenancies, and begin listening
			tenancies = VRMUtility.getClientTenancies("RG_TENANCIES");

			// Each tenancy is set up in a fixed order: shutdown hook, registration in receivers,
			// properties, WRS list, cache, listeners, then timers. startPolling reads receivers,
			// so the registration must come before it.
			for (int tid : tenancies)
			{
				// add RG shutdown hook
				Runtime.getRuntime().addShutdownHook(new RgShutDownHookThread(tid));
				// create JMSReceiveMessagesEventDriven object for the given tenancy
				JMSReceiveMessagesEventDriven receiver = new JMSReceiveMessagesEventDriven(tid);
				// Registration comes before initialiseProperties, so a tenancy whose properties
				// fail stays in the map and keeps its shutdown hook, but gets no listeners or
				// timer.
				receivers.put(tid, receiver);

				try
				{
					// Retrieve message queue specific settings from properties file
					receiver.initialiseProperties();
				}
				catch (Exception e)
				{
					logManager.error(VRMUtility.getTenancyPrefix(tid)
						+ "Unable to initialise properties for tenancy " + tid + ". Exiting");
					// Only this tenancy is skipped here; an exception from the later steps, such
					// as WRSHelper, escapes to the outer catch and stops setup of every remaining
					// tenancy.
					continue;
				}

				// Call WRSHelper to initialse WRS connection information
				WRSHelper.getInstance(tid).loadWRSList();

				// Output available WRS details to log file
				WRSHelper.getInstance(tid).outputWRSDetails();

				// Initialise caching for this tenancy
				RGCacheFactory.init(tid);

				// Start receiving JMS messages for this tenancy
				receiver.startReceive();

				// Schedule the 'start later' queue poll and the cleanup task
				startPolling(tid);
			}
		}
		catch (Exception e)
		{
			logManager.error(e);
		}
	}
}
