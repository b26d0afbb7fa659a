/*
 * Turns one report-generation request, carried by a JMS message, into stored report XML for one
 * tenant. run calls processRequest. That method reads the message properties, loads the report
 * instance and applies section and component rules. It then fans out one DGSThreads task per
 * component to a DGSThreadPool, waits for them, and builds the final XML through collateFinalXml,
 * collateReportData and updateReportXML. Status strings and error-log rows go to RgBD at each
 * stage, and the deletion flag is re-checked between stages. Every failure ends with the message
 * removed from the in-process queue, then either a resubmission or an abort.
 */
package com.tordanor.vrs.rg.util.threads;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.PerformanceLogger;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.common.util.SimpleObjectCache;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.UserInfoListData;
import com.tordanor.vrs.core.biz.data.UserPreferencesData;
import com.tordanor.vrs.dgs.api.RenderingInstruction;
import com.tordanor.vrs.dgs.api.RenderingInstructionFactory;
import com.tordanor.vrs.dgs.biz.data.DBQueryListData;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDataSrcMapData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompOverrdRstData;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoListData;
import com.tordanor.vrs.reportdefinition.util.ComponentUtility;
import com.tordanor.vrs.reportdefinition.util.GridUtility;
import com.tordanor.vrs.reportdefinition.util.RawComponentUtility;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ComponentData;
import com.tordanor.vrs.rg.biz.data.ComponentListData;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.JMSConnectionProperties;
import com.tordanor.vrs.rg.biz.data.JMSQueueData;
import com.tordanor.vrs.rg.biz.data.RGStatusData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData;
import com.tordanor.vrs.rg.biz.data.ReportXMLData;
import com.tordanor.vrs.rg.util.DGSThreadPool;
import com.tordanor.vrs.rg.util.jms.RequestQueue;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Each instance holds one message and one tenant id. The lookup helpers near the end share the
 * cache field, which collateFinalXml sets to a new SimpleObjectCache. They dereference it
 * directly, so they can run only after collateFinalXml has started.
 */
public class ProcessRequestThread implements Runnable {

	private Log logManager;

	/**
	 * Stays null until collateFinalXml replaces it with a new SimpleObjectCache. The cached
	 * lookups store entries under a category name plus an id, such as "Widget" and a widget id. A
	 * component, style or widget used several times in one report is then fetched from the BD
	 * layer only once.
	 */
	private SimpleObjectCache cache = null;

	/**
	 * Read only by submitJob, which builds a new RequestQueue from it to put a failed request back
	 * on the request queue.
	 */
	private JMSConnectionProperties reqQueueConProperties = null; // Set the
																	// JMS
																	// connection
																	// parameters
																	// for the
																	// request
																	// queue

	private JMSConnectionProperties ipQueueConProperties = null; // Set the JMS
																	// connection
																	// parameters
																	// for the
																	// IP Queue

	private Message message = null;

	/**
	 * Retry limit compared with the RepeatCount carried by the job. When a non-fatal failure
	 * arrives with a repeat count at or above this value, the request is logged and not
	 * resubmitted. Example: with 2, a job is resubmitted with counts 1 and 2 and then stopped.
	 */
	private int maxRepeatCount = 0;

	/**
	 * Timeout passed to the DGSThreadPool, in milliseconds. It stays 0 unless setDGSTimeout reads
	 * a positive whole number of seconds.
	 */
	private int dgsTimeoutMillis = 0;;

	/**
	 * Tenant id. It is passed to every BD, property and utility call, so everything this instance
	 * reads or writes is scoped to one tenant.
	 */
	private int tid;

	/**
	 * Created per tenant in the constructor. It does all the parsing and serialising between XML
	 * strings and JDOM Documents in this class.
	 */
	private SchemaParser schemaParser = null;

	/**
	 * Only captures its arguments and reads configuration; no work starts until run is called. tid
	 * is assigned before the SchemaParser is built and before setDGSTimeout runs, because both
	 * read it.
	 */
	public ProcessRequestThread(int tid, JMSConnectionProperties reqQueueConProperties,
			JMSConnectionProperties ipQueueConProperties, Message message, int maxRepeatCount) {
		this.logManager = LogFactory.getLog(ProcessRequestThread.class);
		this.tid = tid;
		this.reqQueueConProperties = reqQueueConProperties;
		this.ipQueueConProperties = ipQueueConProperties;
		this.message = message;
		this.maxRepeatCount = maxRepeatCount;
		schemaParser = new SchemaParser(tid);	// get schema parser for tenant of interest																		
		// Must follow the tid assignment, because the property lookup is keyed by tenant.
		this.setDGSTimeout();
	}
	
	/**
	 * Converts the DGS_THREAD_TIMEOUT property from seconds to milliseconds. Example: "45" gives
	 * 45000. "0" or a negative value leaves the field at its default 0.
	 */
	private void setDGSTimeout()
	{
		try 
		{
			String strDGSTimeout = FilePropertyManager.getProperty(tid,"DGS_THREAD_TIMEOUT","/config/VRSLocal.properties");
			int dgsTimeoutSeconds = Integer.parseInt(strDGSTimeout);
			if ( dgsTimeoutSeconds > 0 )
			{
				this.dgsTimeoutMillis = dgsTimeoutSeconds * 1000;
			}
		} 
        catch (Exception e) 
        {
        	// Any failure, including a value that is not an integer, forces the timeout to 0
        	// instead of stopping construction.
        	dgsTimeoutMillis = 0;
        }
	}

	/**
	 * Sets the thread name to the class name, so every thread running an instance shares that
	 * name. The DGS task names built in processRequest embed it, for example "dgsThread0_"
	 * followed by the class name.
	 */
	public void run() {

		// Sets the thread name of the current thread
		Thread.currentThread().setName(ProcessRequestThread.class.getName());

		// Processing the request call
		processRequest();
	}

	/**
	 * Main pipeline. Preview number 3 only posts to the WRS queue; every other value runs rules,
	 * DGS fetching and XML collation. VermilionNonFatalException leads to a retry through
	 * submitJob, bounded by maxRepeatCount. Any other exception, including a StartTime parse
	 * failure or a bad MAXIMUM_DGS_THREADS value, removes the message and aborts the report.
	 */
	private void processRequest() {
		logManager.debug("Entering processRequest()");
		// Declaration block
		JMSQueueData jmsQueueData = null;
		ErrorData errorData = null;
		String errorLog = null;
		ComponentListData compListData = null;
		RGStatusData statusData = null;
		boolean gettingData = false;
		DGSThreadPool dgsThreadPool = null;

		int iInProcessComponent = 0;

		int iReportInstanceID = 0;

		// Shared per-tenant query list. It is reset just before the DGS tasks are queued and again
		// after they have all finished.
		DBQueryListData dbQueryListData = DBQueryListData.getInstance(tid);
		try {
			// Getting the message from the wrapper Object Message - START
			iReportInstanceID = message.getIntProperty("ReportInstanceID");
			PerformanceLogger.info(iReportInstanceID, "Started Getting request details");
			// Read maximum number of Threads
			int maxDGSThreads = Integer.parseInt(FilePropertyManager.getProperty(tid,
					"MAXIMUM_DGS_THREADS", "/config/VRSLocal.properties"));
			// The JMS priority and the custom properties are copied into jmsQueueData. On a
			// non-fatal failure that object is what gets resubmitted, so anything not copied here
			// is lost on retry.
			int iPriority = message.getJMSPriority();
			int iRepeatCount = message.getIntProperty("RepeatCount");
			int iPrevRprtNb = message.getIntProperty("PreviewNb");
			String strStartTime = message.getStringProperty("StartTime");
			String strOutFormat = message.getStringProperty("OutputFormat");
			String strInputLangCd = message.getStringProperty("InputLangCd");
			String strOutputLangCd = message.getStringProperty("OutputLangCd");
			Calendar currentTime = Calendar.getInstance();
			// This is only the millisecond-of-second field of the current time, a value from 0 to
			// 999, not a full timestamp.
			int timeStamp = currentTime.get(Calendar.MILLISECOND);

			jmsQueueData = new JMSQueueData();
			jmsQueueData.setReportInstanceID(iReportInstanceID);
			jmsQueueData.setPriority(iPriority);
			jmsQueueData.setRepeatCount(iRepeatCount);
			jmsQueueData.setTimeStamp(timeStamp);
			jmsQueueData.setPrevRprtNb(iPrevRprtNb);
			jmsQueueData.setFormatType(strOutFormat);
			jmsQueueData.setInputLangCd(strInputLangCd);
			jmsQueueData.setOutputLangCd(strOutputLangCd);
			jmsQueueData.setMax_dgs_threads(maxDGSThreads);

			// StartTime must match this exact pattern, for example "2019-03-04 17:05:09". A
			// ParseException is not a VermilionNonFatalException, so a malformed value takes the
			// fatal abort path.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dtStartTime = formatter.parse(strStartTime);
			jmsQueueData.setStartTime(dtStartTime);

			logManager.debug("Report generation started for ReportInstanceId " + iReportInstanceID + " at "
					+ new Date());
			// Create an error log for capturing message details
			errorLog = "STARTED : ";
			// Writes a "STARTED : " row to the error log before any processing, so every request
			// leaves at least one row for its instance id.
			errorData = new ErrorData();
			errorData.setReportInstanceID(iReportInstanceID);
			errorData.setErrorCode("log");
			errorData.setErrorTextLog(errorLog);

			RgBD.createErrorReport(tid, errorData);
			PerformanceLogger.info(iReportInstanceID, "Finished Getting request details");
			// Getting the message from the wrapper Object Message - END
			if (iPrevRprtNb != 3) {

				// Reloads the full instance record by id. Its definition id, name, template and
				// HTML settings fill reportInstXMLData, which carries state through the collation
				// methods.
				ReportInstanceData repData = new ReportInstanceData();
				repData.setReportInstID(iReportInstanceID);
				repData = RgBD.getReportInstanceDetails(tid, repData);

				ReportInstanceDataXMLData reportInstXMLData = new ReportInstanceDataXMLData();
				reportInstXMLData.setReportDefnID(repData.getReportDefnID());
				reportInstXMLData.setReportInstID(iReportInstanceID);
				reportInstXMLData.setPreviewFlag(iPrevRprtNb);
				reportInstXMLData.setFormatType(strOutFormat);
				reportInstXMLData.setMessagePriority(iPriority);
				reportInstXMLData.setReportName(repData.getReportName());
				reportInstXMLData.setOutputLanguageCode(strOutputLangCd);
				reportInstXMLData.setSlideMasterTemplate(repData.getSlideMasterTemplate());
				reportInstXMLData.setUseSlideMaster(repData.getUseSlideMaster());
				reportInstXMLData.setModifdByID(repData.getModifdByID());
				reportInstXMLData.setObjReportData(null);
				reportInstXMLData.setObjReportProp(null);
				reportInstXMLData.setHtmlContent(repData.getHtmlContent());

				reportInstXMLData.setIncludeHeaders(repData.getIncludeHeaders());
				reportInstXMLData.setIncludeFooters(repData.getIncludeFooters());

				logManager.debug("PreviewFlag = " + reportInstXMLData.getPreviewFlag());

				// Only the lock count of this record is used here. updateReportXML fetches the
				// report XML again later for its contents.
				ReportXMLData rprtXMLData = getReportXMLData(reportInstXMLData);

				reportInstXMLData.setLockCount(rprtXMLData.getLockCount());

				// Starts the style XML from the section's report properties. addPreviewFlagToXML
				// then adds an IsPreview element if one is missing.
				String strReportXML = collateXMLStart(reportInstXMLData, repData);

				// Add preview flag to XML
				strReportXML = addPreviewFlagToXML(strReportXML, iPrevRprtNb);

				logManager.debug("StyleXML before getData: " + strReportXML);

				// Status object reused below. Its status is set to "2.1" before the rules run.
				ReportInstanceData tempRprtInstData = new ReportInstanceData();
				tempRprtInstData.setReportInstID(iReportInstanceID);
				tempRprtInstData.setReportStat("2.1");
				// Updating Report generation status

				if (!RgBD.isReportDeleting(tid, iReportInstanceID)) {

					// The status update and the rules run only when the report is not being
					// deleted. Otherwise everything up to the final collation is skipped and
					// gettingData stays false.
					RgBD.updateRevisionStatus(tid, tempRprtInstData);

					// Returns the rule-processed style XML. It is kept as objReportProp, which
					// collateReportData later parses and rewrites.
					strReportXML = processSectionAndComponentRules(repData.getReportDefnID(), iReportInstanceID,
							repData.getCreatedByID(), strReportXML, repData.getOutLang(), repData.getReportName(),
							repData.getOutFormat());
					reportInstXMLData.setObjReportProp(strReportXML);

					// Checked again because the rules call can take long enough for a deletion to
					// start meanwhile.
					if (!RgBD.isReportDeleting(tid, iReportInstanceID)) {
						PerformanceLogger.info(iReportInstanceID, "Started DGS requests");

						// Pool sized by MAXIMUM_DGS_THREADS, with the configured timeout. A
						// timeout of 0 is passed through unchanged.
						dgsThreadPool = new DGSThreadPool(maxDGSThreads,dgsTimeoutMillis);		// Maximum number of threads and DGS timeout

						// Fetch the component data
						compListData = RgBD.populateDataObj(tid, jmsQueueData);

						// Set Elements to be used to create DGS Constraints.
						compListData.filterComponentData(getComponentsInReportXML(strReportXML));

						// Get total number of Threads to process
						int iNumOfThreads = compListData.getSize();

						// populateDataObj fills the list, which is then filtered to the component
						// ids found in the current style XML by getComponentsInReportXML. The loop
						// count is taken after filtering, so only components still in the report
						// get a DGS task.
						compListData.setPreviewFlag(iPrevRprtNb);

						// Maintain report generation status
						statusData = new RGStatusData();
						// Status row with the component total and an in-process count of 0.
						// insertComponentStatus creates it before any task is queued.
						statusData.setReportInstanceID(iReportInstanceID);
						statusData.setTotalComponent(iNumOfThreads);
						statusData.setInProcessComponent(iInProcessComponent);

						RgBD.insertComponentStatus(tid, statusData);

						// start the work
						logManager.debug("Total number of Components for ReportInstanceID " + iReportInstanceID
								+ " is " + iNumOfThreads + " [" + repData.getReportName() + "]");
						String DGSThreadName = null;
						DGSThreads DGSIns = null;

						compListData.setOutputLangCd(strOutputLangCd);
						// Cleared before the first task is queued, so queries from a previous
						// request on this tenant are not carried into this one.
						dbQueryListData.resetDBQueryList();
						// Queues one DGSThreads per component. Every task gets the same
						// compListData plus its own ComponentData, so all results land in one
						// shared list, which collateReportData later reads.
						for (int i = 0; i < iNumOfThreads; i++) {
							// Getting the CompListData Object
							logManager.debug("<<<<<<compListData data in DGS threads>>>>>>"
									+ compListData.getComponenDataAt(i).getReportInstanceID());
							// Setting the unique thread name
							DGSThreadName = "dgsThread" + i + "_" + Thread.currentThread().getName();
							// Getting the Unique DGS Entity - START
							ComponentData compData = compListData.getComponenDataAt(i);
							// Getting the Unique DGS Entity - END
							gettingData = true; // We are getting data
							// Create new DGS Thread
							DGSIns = new DGSThreads(tid, DGSThreadName);
							DGSIns.setCompListData(compListData);
							DGSIns.setInputCompData(compData);
							// Preview number 6 is the only case that sets
							// setIgnoreDataSignOff(true) on each task.
							if (iPrevRprtNb == 6) {
								DGSIns.setIgnoreDataSignOff(true);
							}
							// The task is queued first and the shared counter is incremented
							// after, so a task may start before the counter reflects it.
							dgsThreadPool.addRequestToPool(DGSIns);
							logManager.debug(DGSThreadName + " has been instantiated for DGS Component");
							// incrementing DGS counter
							synchronized (compListData) {
								// The read and the increment are done under the compListData
								// monitor, which DGSThreads also holds for its decrement, so
								// they happen together. The warning after waitForAll expects this
								// count to be back at 0 once every task has finished.
								int iThreadCount = compListData.getDGSThreadCount();
								compListData.setDGSThreadCount(iThreadCount + 1);
							}
						} // Outer for Loop ends here
					}
				} // skip work if report is being deleted

				// Status "3.1" is set only when at least one DGS task was queued and the report is
				// still not being deleted.
				if (!RgBD.isReportDeleting(tid, iReportInstanceID) && gettingData) {
					tempRprtInstData = new ReportInstanceData();
					tempRprtInstData.setReportInstID(iReportInstanceID);
					tempRprtInstData.setReportStat("3.1");
					RgBD.updateRevisionStatus(tid, tempRprtInstData);
				}

				// Waiting for all DGS Thread to complete
				if (dgsThreadPool != null) {
					// Blocks this thread until the pool reports all tasks done. Collation must not
					// start before this, because it reads each component's data string.
					dgsThreadPool.waitForAll();
					logManager.debug("DGS threads finished");
					PerformanceLogger.info(iReportInstanceID, "Finished DGS requests");
				}
				// Second reset, after all tasks have finished with the list.
				dbQueryListData.resetDBQueryList();

				// Just check the blocking of waitForAll() above
				if (dgsThreadPool != null) {
					logManager.debug("DGSThreads should all be finished");
				}

				// Warn if the DGS thread count has not been reset
				if ( (compListData != null) && 
					 (compListData.getDGSThreadCount() != 0) )
				{
					// Only warns; processing continues with whatever data the tasks produced.
					logManager.warn("DGS thread count on compListData object is not zero. Instance:" + iReportInstanceID);
				}				
				// Final collation runs only if component data was loaded and the report was not
				// deleted during the DGS phase.
				if(compListData != null && !RgBD.isReportDeleting(tid, iReportInstanceID)) {
					logManager.debug("XML Generation started");
					iInProcessComponent = 0;

					// Language code and component list are attached to reportInstXMLData, which is
					// the only input to collateFinalXml.
					compListData.setOutputLangCd(strOutputLangCd);

					reportInstXMLData.setCompListData(compListData);

					logManager.debug("Starting final XML collation");

					collateFinalXml(reportInstXMLData);
				} // if report is deleting check
			}
			else {
				// Preview number 3: no DGS or XML generation processing is
				// required.
				// Post message to WRS queue.
				ReportInstanceData tempRprtInstData = new ReportInstanceData();
				// Carries only id, priority and output format, which is all postMsgsToWRSQueue
				// receives here.
				tempRprtInstData.setReportInstID(iReportInstanceID);
				tempRprtInstData.setPriority(iPriority);
				tempRprtInstData.setOutFormat(strOutFormat);

				logManager.debug("Posting into WRS Queue");

				RgBD.postMsgsToWRSQueue(tid, tempRprtInstData);
			}

			// Delete message from the In Process Queue
			this.removeMessageFromInProcessQueue();
			logManager.debug("XML generation for ReportInstanceID " + iReportInstanceID + " completed successfully");
		}// Try ends here
		catch (VermilionNonFatalException vnfe) {
			// Catch block starts here
			errorLog = "Non fatal exception occurred in XML generation: " + vnfe.getMessage();
			// The failure is logged through createReportError, which logs a non-fatal exception at
			// warn level without a stack trace.
			createReportError(jmsQueueData, errorLog, vnfe);

			// Returns at or beyond the limit. Example: with maxRepeatCount 3, a job carrying
			// RepeatCount 3 ends here. This branch removes the message from the in-process queue
			// and aborts the report instead of resubmitting it.
			if (jmsQueueData.getRepeatCount() >= maxRepeatCount) {
				errorLog = "The message will NOT be post to the request queue";
				createReportError(jmsQueueData, errorLog, null);
				removeMessageFromInProcessQueue();
				abortJob(jmsQueueData);
				return; // ExitLoop
			}

			// The count in this message is the value before the increment below.
			errorLog = "Message" + jmsQueueData.getReportInstanceID() + " has been put in the Request Queue "
					+ jmsQueueData.getRepeatCount() + " times";
			createReportError(jmsQueueData, errorLog, null);

			// The old in-process entry is removed first, so its selector, which includes the old
			// RepeatCount, still matches. The job is then resubmitted with RepeatCount one higher.
			removeMessageFromInProcessQueue();
			// Increase the repeat count and put the job back into the
			// request queue
			jmsQueueData.setRepeatCount(jmsQueueData.getRepeatCount() + 1);
			// Re run the process request thread
			submitJob(jmsQueueData);

		}
		catch (Exception e) {
			// Catch block starts here
			errorLog = "fatal exception occurred in XML generation: " + e.getMessage();
			// Any exception other than VermilionNonFatalException, including ones from parsing or
			// configuration, is treated as fatal. The request is removed and the report aborted,
			// with no retry.
			createReportError(jmsQueueData, errorLog, e);
			removeMessageFromInProcessQueue();
			// abortJob reports its own failure through createReportError and does not throw, so
			// nothing escapes run.
			abortJob(jmsQueueData);
		}// Catch Ends here 

	}

	/**
	 * Wraps the single job in a list because abortReport takes a list. Failures are recorded, not
	 * thrown.
	 */
	private void abortJob(JMSQueueData queueData) {
		List<JMSQueueData> list = new ArrayList<JMSQueueData>();
		list.add(queueData);
		try {
			RgBD.abortReport(tid, list);
		}
		catch (Exception e) {
			String error = "Error occurred while aborting job: " + e.getMessage();
			createReportError(queueData, error, e);
		}
	}

	/**
	 * A new RequestQueue is built from reqQueueConProperties for each resubmission. Errors are
	 * recorded through createReportError, so a failed resubmit leaves only log rows.
	 */
	private void submitJob(JMSQueueData queueData) {
		try {
			RequestQueue requestQueue = new RequestQueue(tid, reqQueueConProperties);
			requestQueue.JMSRequestProcess(queueData);
		}
		catch (Exception e) {
			String error = "Error occurred while submitting job: " + e.getMessage();
			createReportError(queueData, error, e);
		}
	}

	/**
	 * This method puts a message in the error as ERROR log whenever there is
	 * some error that occurs
	 * 
	 * @param jmsQueueData
	 * @param errorMessage
	 * @param e
	 *            : can be null
	 */
	private void createReportError(JMSQueueData jmsQueueData, String errorMessage, Exception e) {
		// Log level follows the exception type: no exception or a non-fatal one gives warn,
		// anything else gives error with the stack trace. A row with code "Err" is written only
		// when jmsQueueData is non-null.
		logManager.debug("Entering createReportError()");
		try {

			if (e != null) {
				if (e instanceof VermilionNonFatalException) {
					logManager.warn(errorMessage);
				} else				
				{
					logManager.error(errorMessage, e);
				}
			}
			else
			{
				logManager.warn(errorMessage);
			}

			if (jmsQueueData != null) {
				ErrorData errorData = new ErrorData();
				errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
				errorData.setErrorCode("Err");
				errorData.setErrorTextLog(errorMessage);
				RgBD.createErrorReport(tid, errorData);
			}
		}
		catch (Exception ure) {
			// Errors while recording an error are only logged, so callers in catch blocks never
			// get a second exception from here.
			logManager.error("Error ocurred while putting the error message", ure);
		}
		finally {
			logManager.debug("Exiting createReportError()");
		}
	}

	/**
	 * This method removes the message from the 'In Process' queue once the
	 * request has been handled.
	 */
	private void removeMessageFromInProcessQueue() {
		// Removes the processed request from the in-process queue. It first counts matching
		// messages with a browser, then receives exactly that many with a receiver using the same
		// selector. Every exception is logged and swallowed, and the finally block closes the
		// resources.
		logManager.debug("Entering removeMessageFromInProcessQueue()");

		int iMesgCount = 0;
		QueueReceiver queueReceiver = null;
		QueueBrowser queueBrowser = null;
		QueueConnectionFactory connFactory = null;
		QueueConnection queueConn = null;
		Queue queue = null;
		QueueSession queueSession = null;

		try {
			// Queue and connection factory are looked up through ServiceLocator using names from
			// ipQueueConProperties.
			queue = (Queue) ServiceLocator.getInstance().getRemoteResource(this.ipQueueConProperties.strDestinationName);
			connFactory = (QueueConnectionFactory) ServiceLocator.getInstance().getRemoteResource(
					this.ipQueueConProperties.getConnectionFactoryType());
			queueConn = connFactory.createQueueConnection();
			// The session is not transacted and uses DUPS_OK_ACKNOWLEDGE. Each receive is
			// acknowledged by the session, with no commit step.
			queueSession = queueConn.createQueueSession(false, Session.DUPS_OK_ACKNOWLEDGE);
			// The connection must be started before receive can deliver messages; the browser
			// alone does not need it.
			queueConn.start();

			// Building the Message selection criteria
			String messageSelector = "tid = " + tid + " and ReportInstanceID = "
					+ this.message.getIntProperty("ReportInstanceID") + " and RepeatCount = "
					+ this.message.getIntProperty("RepeatCount") + " and StartTimeMillis = "
					+ this.message.getLongProperty("StartTimeMillis");

			// The selector pins one request exactly: tenant, instance id, repeat count and start
			// time in milliseconds, all read from the original message. For example, tid 4,
			// instance 1200, repeat 0 and start 1550000000000 match only that resubmission level.
			queueBrowser = queueSession.createBrowser(queue, messageSelector);
			Enumeration e = queueBrowser.getEnumeration();
			// count the number of messages
			while (e.hasMoreElements()) {
				iMesgCount++;
				e.nextElement();
			}

			// Receives exactly the browsed count, so messages for this request that arrive after
			// browsing are left on the queue.
			queueReceiver = queueSession.createReceiver(queue, messageSelector);
			// Reading the data
			for (int i = 0; i < iMesgCount; i++) {
				// receive() has no timeout and blocks until a matching message is delivered.
				Message ipMessage = queueReceiver.receive();
				logManager.debug("Message removed from 'in process' queue: ReportInstanceId="
						+ ipMessage.getIntProperty("ReportInstanceID"));
			}
		}
		catch (Exception e) {
			logManager.error("Exception caught: " + e, e);
		}
		finally {
			// Receiver, browser and connection are closed separately, and close errors are
			// ignored. Closing the connection also closes the session created from it.
			try {
				if (queueReceiver != null) {
					queueReceiver.close();
				}
			}
			catch (JMSException jme) {
			}
			try {
				if (queueBrowser != null) {
					queueBrowser.close();
				}
			}
			catch (JMSException jme) {
			}
			try {
				if (queueConn != null) {
					queueConn.close();
				}
			}
			catch (JMSException jme) {
			}
		}

		logManager.debug("Exiting removeMessageFromInProcessQueue()");
	}

	/**
	 * Runs after all DGS tasks have finished. It replaces the cache first, then collates data and
	 * styles, then compiles the final XML. updateReportXML must come second because it reads the
	 * data XML that collateReportData stored through updateReportDataXML.
	 */
	private void collateFinalXml(ReportInstanceDataXMLData reportInstXMLData) throws VermilionNonFatalException,
			VermilionFatalException {

		// A new cache for every collation, so cached components, styles and widgets never outlive
		// one report run.
		this.cache = new SimpleObjectCache();
		int reportInstId = reportInstXMLData.getReportInstID();
		logManager.debug("Collate report data");
		PerformanceLogger.info(reportInstId, "Started collating report data");
		collateReportData(reportInstXMLData);
		PerformanceLogger.info(reportInstId, "Finished collating report data");

		logManager.debug("Starting generation of final XML");
		updateReportXML(reportInstXMLData);

	}

	/**
	 * This function is to merge the data xml and style xml. Also to replace the
	 * Additional column inforamtion in the comdt tag of the style xml
	 * 
	 * @param reportInstXMLData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private void updateReportXML(ReportInstanceDataXMLData reportInstXMLData) throws VermilionNonFatalException,
			VermilionFatalException {

		// Compiles the final report. Each component in the style XML is copied into a new
		// component through getComponentDetails, and its old id is replaced in the style XML, data
		// XML, ShareAxis references and the component list. Its style, tag and data map nodes are
		// rebuilt, and entity values are appended. Status "3.1.2" is set first; any failure in the
		// middle sets "4" and rethrows. Afterwards the id mapping is stored, a "LOG" row is
		// written, and both XMLs are stored and passed to substituteXML.
		logManager.debug("Entering updateReportXML().");

		ReportXMLData reportXML = null;
		String strReportXML = null;
		Document documentXML = null;
		ArrayList<String> arrComp = null;
		CompDefnInfoListData objCompInfLstData = null;
		CompDefnData objCompData = null;
		// Still 0 when the first status update runs. It is set from the stored report XML's
		// modifier only after that record is loaded.
		int iUserID = 0;
		String strCompID = null;
		String strDataXML = null;
		String strReplace = null;
		String tempCompIdElement = null;
		String newCompIdElement = null;

		HashMap<String, String> hmCompID = new HashMap<String, String>();

		String strReportDefnID = null;
		String strReportInstID = null;
		String strXML = null;
		String strModXML = null;
		String strReportName = null;
		String strOutputFormat = null;
		int reportInstId = reportInstXMLData.getReportInstID();

		PerformanceLogger.info(reportInstId, "Started Compiling the report");

		// Update the report generation status
		try {
			// Non-fatal and fatal exceptions are rethrown as they are. Anything else is wrapped as
			// a VermilionFatalException with code 10.
			this.updateReportGenerationStatus(reportInstXMLData.getReportInstID(),
					"3.1.2", iUserID);
		}
		catch (Exception e) {
			logManager.error("Error while updating RG status to compiling.", e);
			// Replaces the exception's recorded stack trace with the current one before
			// rethrowing; the same pattern is used in the other catch blocks.
			e.fillInStackTrace();

			// Throw appropriate exception.
			if (e instanceof VermilionNonFatalException) {
				throw (VermilionNonFatalException) e;
			}
			else if (e instanceof VermilionFatalException) {
				throw (VermilionFatalException) e;
			}
			else {
				throw new VermilionFatalException("Error while updating RG status to compiling.", 10, e);
			}

		}

		try {

			// Extract report XML that contains section properties.
			reportXML = getReportXMLData(reportInstXMLData);

			// The modifier id loaded here is used when status "4" is written if compilation fails.
			iUserID = reportXML.getModifdByID();

			// Extract the XML text that contains the section properties.
			strReportXML = reportXML.getRprtProp();
			// Data XML written by collateReportData. It is modified here as a plain string, not
			// parsed.
			strDataXML = reportXML.getRprtData();

			strReportDefnID = Integer.toString(reportInstXMLData.getReportDefnID());
			strReportInstID = Integer.toString(reportXML.getRprtInstID());
			strReportName = reportInstXMLData.getReportName();
			strOutputFormat = reportInstXMLData.getFormatType();

			// Add diagnostic information to the report
			documentXML = schemaParser.getXmlDocument(strReportXML);
			// Everything added to this root is serialised later into strModXML, so diagnostic and
			// output elements become part of the stored style XML.
			Element eleRootElement = documentXML.getRootElement();
			this.addDiagnosisInfo(eleRootElement, strReportDefnID, strReportInstID, strOutputFormat);

			// VALIDATION : If the report is having a template attached (any
			// variation), make sure that the output format is compatible
			Element eleTemplate = (Element) XPath.selectSingleNode(documentXML, "//Section/Template");
			// Only the first Section/Template found is checked. The extension is matched in lower
			// case, so "Plan.DOCX" counts as ".docx". Other extensions are not validated.
			if (eleTemplate != null) {
				boolean outputInvalid = false;

				// Example: a ".xlsx" template with output "PDF" is incompatible, while "CSV" and
				// "XML" pass for every extension group except ".indd", which only allows "INDD".
				String templateFile = eleTemplate.getText().trim();
				if (templateFile.toLowerCase().endsWith(".doc") || templateFile.toLowerCase().endsWith(".docx")) {
					if (!strOutputFormat.equals("WORD") && !strOutputFormat.equals("WORD2010")
							&& !strOutputFormat.equals("PDF") && !strOutputFormat.equals("PS")
							&& !strOutputFormat.equals("HTML") && !strOutputFormat.equals("CSV")
							&& !strOutputFormat.equals("XML")) {
						outputInvalid = true;
					}
				}
				else if (templateFile.toLowerCase().endsWith(".ppt") || templateFile.toLowerCase().endsWith(".pptx")) {
					if (!strOutputFormat.equals("PPT") && !strOutputFormat.equals("PPT2010") 
							&& !strOutputFormat.equals("PDFPPT")
							&& !strOutputFormat.equals("CSV") && !strOutputFormat.equals("XML")) {
						outputInvalid = true;
					}
				}
				else if (templateFile.toLowerCase().endsWith(".xls") || templateFile.toLowerCase().endsWith(".xlsx")) {
					if (!strOutputFormat.equals("EXCEL") && !strOutputFormat.equals("EXCEL2010")
							&& !strOutputFormat.equals("CSV") && !strOutputFormat.equals("XML")) {
						outputInvalid = true;
					}
				}
				else if (templateFile.toLowerCase().endsWith(".indd")) {
					if (!strOutputFormat.equals("INDD")) {
						outputInvalid = true;
					}
				}
				
				// An incompatible format only produces a warning and an "ERR" row through
				// logError; compilation continues.
				if (outputInvalid) {
					logManager.warn("Output format incompatible with template document type");

					// Log the error
					String strErrorLog = "Output format incompatible with template document type";

					ErrorData errorData = new ErrorData();
					errorData.setReportInstanceID(reportInstXMLData.getReportInstID());
					errorData.setErrorCode("ERR");
					errorData.setErrorTextLog(strErrorLog);
					this.logError(errorData);
				}
			}

			// For PowerPoint output add the slide master template tags
			if (strOutputFormat.equals("PPT") || strOutputFormat.equals("PDFPPT") 
					|| strOutputFormat.equals("PPT2010")) {
				// Slide master elements are added only for the three PPT formats and only when a
				// non-empty template is set. The template text is wrapped in CDATA so it is stored
				// as-is.
				String strSlideMasterTemplate = reportInstXMLData.getSlideMasterTemplate();
				if (strSlideMasterTemplate != null && strSlideMasterTemplate.length() > 0) {
					Element eleSMT = new Element("SlideMasterTemplate");
					eleSMT.setContent(new CDATA(strSlideMasterTemplate));
					eleRootElement.addContent(eleSMT);

					Element eleUSM = new Element("UseSlideMaster");

					// Default to using the slide master template unless a positive value is set
					int iUseSlidMaster = reportInstXMLData.getUseSlideMaster() > 0 ? reportInstXMLData
							.getUseSlideMaster() : 1;
					// Values of 0 or below become 1. Example: 0 gives "1", 2 gives "2".
					eleUSM.setText(Integer.toString(iUseSlidMaster));
					eleRootElement.addContent(eleUSM);
				}
			}

			// HTML content and the two header and footer flags are added only for HTML output with
			// non-empty content, and always as a group.
			if (strOutputFormat.equals("HTML")) {
				String htmlContent = reportInstXMLData.getHtmlContent();
				if (htmlContent != null && htmlContent.length() > 0) {
					Element eleHTMLContent = new Element("HTMLContent");
					eleHTMLContent.setContent(new CDATA(reportInstXMLData.getHtmlContent()));
					eleRootElement.addContent(eleHTMLContent);

					Element eleIncludeSectionHeaders = new Element("IncludeSectionHeaders");
					eleIncludeSectionHeaders.setText(Integer.toString(reportInstXMLData.getIncludeHeaders()));
					eleRootElement.addContent(eleIncludeSectionHeaders);

					Element eleIncludeSectionFooters = new Element("IncludeSectionFooters");
					eleIncludeSectionFooters.setText(Integer.toString(reportInstXMLData.getIncludeFooters()));
					eleRootElement.addContent(eleIncludeSectionFooters);
				}
			}

			logManager.debug("Start of outer while loop");
			// "//ComList" matches component lists at any depth, including those inside areas,
			// headers and footers.
			List lstCompList = XPath.selectNodes(eleRootElement, "//ComList");
			// master while loop starts
			Iterator itrCompList = lstCompList.iterator();
			while (itrCompList.hasNext()) {
				Element comListElement = (Element) itrCompList.next();
				List items = comListElement.getChildren();
				if (items.size() > 0) {
					Iterator itItems = items.iterator();
					Element itemElement = null;
					// While loop starts here
					while (itItems.hasNext()) {
						itemElement = (Element) itItems.next();
						if (itemElement != null) {
							Element comDtElement = itemElement.getChild("ComDt");
							if (comDtElement != null) {
								// Assumes every ComDt has Id and Type children; the values read
								// here are the old component id and its type.
								Element compIdElement = comDtElement.getChild("Id");

								strCompID = compIdElement.getValue();
								// Extract the data source type of the component
								// from the style xml.
								String strType = comDtElement.getChild("Type").getValue();

								// Create a copy of the component and get the
								// new component id, style xml and whether the
								// formula is preserved or not (0 or 1)
								arrComp = this.getComponentDetails(compIdElement.getTextTrim());

								// The Id node now holds the id of the newly created copy;
								// strCompID keeps the old id for the lookups below.
								compIdElement.setText(arrComp.get(0));
								// The id is rewritten as an attribute string in the data XML.
								// Example: old 12, new 57 turns compid="12" into compid="57". If
								// the same old id appears twice, the second copy finds no old text
								// left to replace, and the map entry below holds the last new id.
								tempCompIdElement = "compid=\"" + strCompID.trim() + "\"";
								newCompIdElement = "compid=\"" + arrComp.get(0).trim() + "\"";
								strDataXML = strDataXML.replaceAll(tempCompIdElement, newCompIdElement);

								// Old-to-new id map. It is later applied to the component list and
								// passed to updateRegenReportInstance.
								hmCompID.put(strCompID.trim(), arrComp.get(0).trim());

								// Get the component info object from
								// the cache
								objCompInfLstData = this.getComponent(strCompID);
								// Definition looked up by the old id. It supplies the template tag
								// and the language for entity substitution.
								objCompData = objCompInfLstData.getMCompDefnData();

								// getComponentDetails returns "1" or "0" at index 2, and it is
								// appended as a PrsvFrm child.
								Element elePreserveFormula = new Element("PrsvFrm");
								elePreserveFormula.addContent(arrComp.get(2));
								comDtElement.addContent(elePreserveFormula);

								// Only TemplateData components with a Tag node are changed. A
								// blank template tag clears the node; otherwise the tag is stored
								// as CDATA, after entity substitution when it contains "$".
								if (strType.equalsIgnoreCase("TemplateData")) {
									Element eleTag = comDtElement.getChild("Tag");
									if (eleTag != null) {
										// Extract tag name from the component.
										String strTagname = objCompData.getTemplateDataTag();

										if (strTagname != null && strTagname.trim().length() != 0) {
											// Any "$" in the text sends it through searchEntity
											// with the component id, the instance id and the
											// component's language.
											if ((strTagname.indexOf("$")) >= 0) {
												String parsedTagName = this.searchEntity(strTagname,
														VRMUtility.convertToInt(strCompID, 0), reportInstXMLData
																.getReportInstID(), objCompData.getStrLanguage());
												strTagname = parsedTagName;
											}
											eleTag.setContent(new CDATA(strTagname));
										}
										else {
											// Blank or null definition tags leave an empty Tag
											// node.
											eleTag.setText("");
										}
									}
								}

								// Replace the Style node of component with
								// new <Style> (i.e.,
								// processed style XML)
								Element styleElement = itemElement.getChild("Style");
								if (styleElement != null) {
									logManager.debug("Start of case style");
									
									// Update any sharedaxis elements which reference the component id, change this to the resolved id
									List lstShareAxis = XPath.selectNodes(eleRootElement, "//ShareAxis/Item/ComId");
									
									// Update all sharedaxis references to the old components id, to the new one
									Iterator itrShareAxis = lstShareAxis.iterator();
									// Every ShareAxis ComId matching the old id, compared without
									// case, is switched to the new id. This is done only for items
									// that have a Style node.
									while (itrShareAxis.hasNext()) {
										Element eleComId = (Element) itrShareAxis.next();
										String strComId = eleComId.getText();
										if (strComId != null && strComId.length() != 0 
												&& strComId.equalsIgnoreCase(strCompID)) {
											eleComId.setText(arrComp.get(0));
										}
									}
									
									// The new style XML comes back escaped, so it is unescaped
									// before its outer tags are stripped.
									strXML = arrComp.get(1).toString();

									// &amp; is unescaped last so that doubly escaped text is
									// undone only once. Example: "&amp;lt;" becomes "&lt;", not
									// "<".
									strReplace = strXML.replaceAll("&lt;", "<");
									strReplace = strReplace.replaceAll("&gt;", ">");
									strReplace = strReplace.replaceAll("&amp;", "&");

									strReplace = strReplace.trim();

									// Strip the enclosing <Style> tags and
									// leave empty styles as empty values.

									if (strReplace.startsWith("<Style>")) {
										// Example: "<Style><Font/></Style>" becomes "<Font/>".
										// Only the first opening tag and the last closing tag are
										// removed.
										strReplace = strReplace.replaceFirst("<Style>", "");
										strReplace = strReplace.substring(0, strReplace.lastIndexOf("</Style>"));
									}
									else if (strReplace.startsWith("<Style/>") || strReplace.startsWith("<Style />")) {
										// Self-closing Style tags, with or without a space, become
										// an empty string.
										strReplace = "";
									}
									// setText stores the markup as text, so it is escaped when the
									// document is serialised. The replacements on strModXML after
									// serialisation turn it back into markup.
									styleElement.setText(strReplace);
								}
								logManager.debug("End of case style");

								// Any existing DataMap content is discarded and rebuilt. Grid and
								// Raw types get the stored data-map XML as text; every other type
								// gets one child element per source-column mapping.
								Element dataMapElement = itemElement.getChild("DataMap");
								if (dataMapElement != null) {
									logManager.debug("Start of case DataMap");
									if (dataMapElement.getChildren().size() > 0) {
										// Removing DataMap values if the nodes exists.
										dataMapElement.removeContent();
									}

									// Handle Grid ./Raw type resolving datamap
									// in the same way.
									if (strType.equalsIgnoreCase("Grid")
											|| strType.equalsIgnoreCase("Raw")) {

										// Get the datamap XML
										String strDataMapXML = this.getDataMapXML(strCompID);

										// Set XML DataMap to datassrc child node.
										dataMapElement.setText(strDataMapXML);
									}
									else {

										// Stays 0 when there is no mapping list, which leaves an
										// empty DataMap.
										int iMappings = 0;

										CompDefnDataSrcMapData dsMapData = null;
										// Cached by the old component id under
										// "CompDefnDSTDataMap".
										CompDefnDSTMapListData dataMapLD = this.getCompDefnDSTMapListData(strCompID);

										if (dataMapLD != null) {
											iMappings = dataMapLD.getSize();
										}

										if (strType
												.equalsIgnoreCase("TemplateData")) {

											Element eleCol = null;
											Element eleColName = null;
											Element eleColTag = null;
											Element eleColFormat = null;

											// Iterate thru the map list and
											// assign the data to the XML
											for (int i = 0; i < iMappings; i++) {

												// Get the Comp Data Src
												// Map Data object reference
												dsMapData = dataMapLD.getCompDefnDSMapDataAt(i);

												// TemplateData mapping: each Col holds Name, the raw
												// column name, Tag and Format. Tag and Format fall
												// back and get entity substitution as described
												// below.
												eleCol = new Element("Col");
												eleColName = new Element("Name");
												eleColTag = new Element("Tag");
												eleColFormat = new Element("Format");

												eleColName.addContent(new CDATA(dsMapData.getColumnName()));

												// The preferred name is used as the Tag when it is
												// not blank, after entity substitution if it
												// contains "$"; otherwise the column name is reused.
												String strPreferredNm = dsMapData.getStrPrefColName();
												if (strPreferredNm != null && strPreferredNm.trim().length() != 0) {
													if ((strPreferredNm.indexOf("$")) >= 0) {
														String parsedPreferredNm = this.searchEntity(strPreferredNm,
																VRMUtility.convertToInt(strCompID, 0), reportInstXMLData
																		.getReportInstID(), objCompData.getStrLanguage());
														strPreferredNm = parsedPreferredNm;
													}
													eleColTag.addContent(new CDATA(strPreferredNm));
												}
												else {
													eleColTag.addContent(new CDATA(dsMapData.getColumnName()));
												}

												String strFormat = dsMapData.getRstDisplayFormat();
												if (strFormat != null && strFormat.trim().length() != 0) {
													if ((strFormat.indexOf("$")) >= 0) {
														String parsedFormat = this.searchEntity(strFormat, VRMUtility
																.convertToInt(strCompID, 0), reportInstXMLData
																.getReportInstID(), objCompData.getStrLanguage());
														strFormat = parsedFormat;
													}
													eleColFormat.addContent(new CDATA(strFormat));
												}
												else {
													// A blank display format gives an empty Format
													// element rather than omitting it.
													eleColFormat.addContent("");
												}

												eleCol.addContent(eleColName);
												eleCol.addContent(eleColTag);
												eleCol.addContent(eleColFormat);

												dataMapElement.addContent(eleCol);
											} // End of for loop.
										}
										else {
											// non templatedata

											Element eleColType = null;
											Element eleVal = null;
											Element elePref = null;
											CDATA cdColName = null;
											String strPreferredNm = null;
											String strColNm = null;

											for (int i = 0; i < iMappings; i++) {

												dsMapData = dataMapLD.getCompDefnDSMapDataAt(i);
												strPreferredNm = dsMapData.getStrPrefColName();
												strColNm = dsMapData.getColumnName();
												// The element name comes from the column map flag: 1
												// Sr, 2 Gp, 3 Pa, 4 Sa, 5 H, 6 L, 7 C, 8 Gp. Flags 2
												// and 8 produce the same element name.
												if (dsMapData.getIColMapFlg() == 3) {
													eleColType = new Element("Pa");
												}
												else if (dsMapData.getIColMapFlg() == 4) {
													eleColType = new Element("Sa");
												}
												else if (dsMapData.getIColMapFlg() == 1) {
													eleColType = new Element("Sr");
												}
												else if (dsMapData.getIColMapFlg() == 2) {
													eleColType = new Element("Gp");
												}
												else if (dsMapData.getIColMapFlg() == 5) {
													eleColType = new Element("H");
												}
												else if (dsMapData.getIColMapFlg() == 6) {
													eleColType = new Element("L");
												}
												else if (dsMapData.getIColMapFlg() == 7) {
													eleColType = new Element("C");
												}
												else if (dsMapData.getIColMapFlg() == 8) {
													eleColType = new Element("Gp");
												}

												// --- Val ---
												eleVal = new Element("Val");

												// Val always holds the trimmed column name. Pref,
												// built below, holds the preferred name or falls
												// back to the same trimmed column name.
												cdColName = new CDATA(strColNm.trim());
												eleVal.addContent(cdColName);
												cdColName = null;

												eleColType.addContent(eleVal);
												eleVal = null;

												// --- Pref ---
												elePref = new Element("Pref");
												// A preferred name containing "$" is passed through
												// searchEntity with the component's language before
												// it becomes the Pref CDATA.
												if (strPreferredNm != null && strPreferredNm.trim().length() != 0) {
													if ((strPreferredNm.indexOf("$")) >= 0) {
														String lang = objCompData.getStrLanguage();
														String parsedPreferredNm = this.searchEntity(strPreferredNm,
																VRMUtility.convertToInt(strCompID, 0), reportInstXMLData
																		.getReportInstID(), lang);
														strPreferredNm = parsedPreferredNm;
													}
													cdColName = new CDATA(strPreferredNm);
												}
												else {
													cdColName = new CDATA(strColNm.trim());
												}
												elePref.addContent(cdColName);
												cdColName = null;

												eleColType.addContent(elePref);
												elePref = null;

												// Add Col Type to DataMap node.
												dataMapElement.addContent(eleColType);

												strPreferredNm = null;
												strColNm = null;
											}
										}

									} // else grid/raw
									logManager.debug("End of case DataMap");
								} // end of datamap if != null
							}// if null condition for com dt element ends here.
						}// if null condition for item element ends here.
					} // while loop ends here
				} // outer if loop ends here
			}// master while loop ends here
			logManager.debug("End of outer while loop");

			logManager.debug("Start of 2nd while loop");
			// Updates each ComponentData whose numeric id equals an old id. Ids are compared as
			// integers, so "012" matches "12", and a non-numeric id throws NumberFormatException.
			if (hmCompID.size() != 0) {
				// Iterate report instance data XML and update entries with the
				// new compdefnid
				int iSize = 0;
				if (reportInstXMLData.getCompListData() != null) {
					iSize = reportInstXMLData.getCompListData().getSize();
				}
				for (Iterator<String> itCompID = hmCompID.keySet().iterator(); itCompID.hasNext();) {
					String strOldCompID = itCompID.next();
					String strNewCompID = hmCompID.get(strOldCompID);
					for (int i = 0; i < iSize; i++) {
						// Only the first match in the list is updated because of the break.
						int iCompID = Integer.parseInt(reportInstXMLData.getCompListData().getComponenDataAt(i)
								.getCompDefID());
						if (iCompID == Integer.parseInt(strOldCompID)) {
							reportInstXMLData.getCompListData().getComponenDataAt(i).setCompDefID(strNewCompID);
							break;
						}
					}
				}
			}
			logManager.debug("End of 2nd while loop");

			// Restore the side-by-side numbering.
			SectionAndComponentRuleHelper.restoreSideBySideNumbering(documentXML);

			// Convert documentXML to String.
			strModXML = schemaParser.docToString(documentXML);

			// Updating the XML
			strModXML = strModXML.replaceAll("&lt;", "<");
			// This and the neighbouring replaceAll calls undo the escaping that serialisation
			// applied to the style text set earlier. &amp; is again handled last.
			strModXML = strModXML.replaceAll("&gt;", ">");
			strModXML = strModXML.replaceAll("&amp;", "&");
			
			// Add entity values to DataXML
			ReportEntityInstanceListData entityList = RgBD.getReportEntInstDetailsByRepInstID(tid,Integer
					.toString(reportInstXMLData.getReportInstID()));		
			// Appends all entity instances as one CDATA block. Example: Region=EU and Year=2020
			// give "<EntityValues><![CDATA[[Region='EU'][Year='2020']]]></EntityValues>". An empty
			// list still adds an empty block.
			ReportEntityInstanceData entityData = null;
			String entityString = "<EntityValues><![CDATA[";
			for(int i = 0; i < entityList.getSize(); i++)
			{
				entityData = entityList.getFieldAt(i);
				entityString += "["+entityData.getEntityName()+"='"+entityData.getEntityValue()+"']";
			}
			entityString += "]]></EntityValues>";
			// The block is inserted just before the closing VRSDataXML tag. If that tag is
			// missing, or only found at position 0, the data XML is left unchanged.
			int xmlEnd = strDataXML.indexOf("</VRSDataXML>");
			if(xmlEnd > 0)
			{
				strDataXML = strDataXML.substring(0,xmlEnd)+entityString+"</VRSDataXML>";
			}
			
			// The updated XMLs are written back to the in-memory ReportXMLData. storeReportXML
			// uses it below for the lock count and the modifier id.
			reportXML.setRprtProp(strModXML);
			reportXML.setRprtData(strDataXML);
		} catch (Exception e) {
			// Error occurred while processing the xmls.
			logManager.error("RG ABORT FOR REPORT[" + strReportName + "] ERROR OCCURED WHILE UPDATING XMLS. " + e.getMessage(), e);

			// Update the report generation status
			try {
				// Status "4" is written with the modifier id known at the time of failure. A
				// failure here is only logged, and the original exception is still rethrown below.
				this.updateReportGenerationStatus(Integer.parseInt(strReportInstID), "4",
						iUserID);
			} catch (Exception updtXMLEx) {
				updtXMLEx.initCause(e);
				logManager.error("ERROR: while updating report status as aborted. ", updtXMLEx);
				e.fillInStackTrace();
			}

			// An "ERR" row is recorded for the instance. A failure while logging it is only
			// written to the logger.
			try {
				// Logging error
				e.fillInStackTrace();
				String strErrorLog = "Error forming report xmls: " + e.getMessage();
				ErrorData errorData = new ErrorData();
				errorData.setReportInstanceID(reportInstXMLData.getReportInstID());
				errorData.setErrorCode("ERR");
				errorData.setErrorTextLog(strErrorLog);
				this.logError(errorData);

			} catch (Exception eLogging) {
				eLogging.initCause(e);
				logManager.error("FAILED TO UPDATE ERRROR LOG", eLogging);
			}

			// Throw appropriate exception.
			if (e instanceof VermilionNonFatalException) {
				throw (VermilionNonFatalException) e;
			} else if (e instanceof VermilionFatalException) {
				throw (VermilionFatalException) e;
			} else {
				throw new VermilionFatalException("ERROR: while updating report xmls, " + e.getMessage(), 10,
						e);
			}

		}
		logManager.debug("End of XML merging and updating.");

		logManager.debug("Start of component update.");
		// Update the report(instance) xml values to the new component ids
		// regardless of the status
		if (hmCompID != null && hmCompID.size() != 0) {
			// Runs even when no status change happened above. It passes the whole old-to-new id
			// map so the stored instance refers to the new component copies.
			RgBD.updateRegenReportInstance(tid, Integer.parseInt(strReportInstID), hmCompID);
		}

		logManager.debug("End of component update.");

		PerformanceLogger.info(reportInstId, "Finished Compiling the report");
		PerformanceLogger.info(reportInstId, "Started updating status");
		try {
			// A "LOG" row marks the end of compilation. A failure here aborts before anything is
			// stored.
			String strErrorLog = "Compilation Completed";
			ErrorData errorData = new ErrorData();
			errorData.setReportInstanceID(reportInstXMLData.getReportInstID());
			errorData.setErrorCode("LOG");
			errorData.setErrorTextLog(strErrorLog);
			this.logError(errorData);
		} catch (Exception e) {
			e.fillInStackTrace();
			// Throw appropriate exception.
			if (e instanceof VermilionNonFatalException) {
				throw (VermilionNonFatalException) e;
			} else if (e instanceof VermilionFatalException) {
				throw (VermilionFatalException) e;
			} else {
				throw new VermilionFatalException("Error while updating RG status to translation.", 10, e);
			}
		}

		// The XMLs are stored first, and substituteXML is called only after they are saved, since
		// it receives just the instance id.
		try {
			// Store the processed style XML
			// into the database.
			this.storeReportXML(reportInstXMLData, strModXML, strDataXML, reportXML);

			logManager.debug(" Substitute XML");
			// Call any custom business logic to manipulate xmls into
			// trascoded versions
			RgBD.substituteXML(tid, reportInstXMLData.getReportInstID());
		} catch (Exception e) {
			logManager.error("Error while translating report xmls. " + e.getMessage(), e);
			e.fillInStackTrace();
			// Throw appropriate exception.
			if (e instanceof VermilionNonFatalException) {
				throw (VermilionNonFatalException) e;
			} else if (e instanceof VermilionFatalException) {
				throw (VermilionFatalException) e;
			} else {
				throw new VermilionFatalException("TRANSLATION FAILED", 10, e);
			}
		}
		logManager.debug("Exiting method updateReportXML().");
	}// method ends here

	/**
	 * Builds the data XML by concatenating each component's data string inside one VRSDataXML root
	 * and writes DataSrc names into the style XML. It then applies rendering instructions and
	 * saves the data XML through updateReportDataXML. On failure it sets status "4" and rethrows,
	 * wrapping unexpected exceptions with code 10.
	 */
	private void collateReportData(ReportInstanceDataXMLData reportDataXMLData) throws VermilionNonFatalException,
			VermilionFatalException {
		ComponentListData compLD = reportDataXMLData.getCompListData();
		String strReportName = reportDataXMLData.getReportName();
		String rprtInstID = Integer.toString(reportDataXMLData.getReportInstID());
		try {
			logManager.debug("Starting Collation for report" + strReportName + "[" + rprtInstID + "]");
			HashMap<String, ComponentData> compMap = new HashMap<String, ComponentData>();
			// Built by plain string concatenation, so each component's data string must already be
			// well-formed XML. Example: two components give the declaration, "<VRSDataXML>", both
			// fragments, then "</VRSDataXML>".
			String finalDataXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			finalDataXML += "<VRSDataXML>";

			// Replace data values
			for (int i = 0; i < compLD.getSize(); i++) {
				ComponentData compData = compLD.getComponenDataAt(i);
				// Keyed by component definition id; if an id repeats, the later ComponentData
				// wins.
				compMap.put(compData.getCompDefID(), compData);
				finalDataXML += compData.getStrCompData();
			}
			finalDataXML += "</VRSDataXML>";
			// Stored as objReportData. updateReportDataXML persists it, and updateReportXML later
			// reads it back through getReportXMLData.
			reportDataXMLData.setObjReportData(finalDataXML);

			// Parse XML DOC
			Document collatedDoc = schemaParser.getXmlDocument(reportDataXMLData.getObjReportProp());

			// root node of the xml

			Element rootElement = collatedDoc.getRootElement();

			// Retrieve the style nodes corresponding to specific components
			// Iterate comidmap and update the datasources
			List ltComList = XPath.selectNodes(rootElement, "//ComList/Item/ComDt");

			ComponentData compData = null;
			String strCompID = null;
			Iterator itComList = ltComList.iterator();
			Element eleComponent = null;
			String strAssociatedDstName = null;
			Element element = null;
			while (itComList.hasNext()) {

				eleComponent = (Element) itComList.next();

				// The style Id text is used as-is, so it must equal the CompDefID string exactly
				// to match.
				strCompID = eleComponent.getChildText("Id");

				compData = compMap.get(strCompID);

				// If compData could not be found then we are done.
				// This might occurr when the report is deleted during
				// the compilation process
				if (compData == null) {
					// Style components without data, for example ones filtered out or deleted,
					// keep their existing DataSrc.
					continue;
				} // populate data source.

				// A null data source name becomes the literal "empty datasource".
				strAssociatedDstName = compData.getDstName() == null ? "empty datasource" : compData.getDstName();

				if (eleComponent.getChild("DataSrc") != null) {
					eleComponent.getChild("DataSrc").setText(strAssociatedDstName);
				}
				else {
					eleComponent.addContent("<DataSrc>" + strAssociatedDstName + "</DataSrc>");

				}

				// Components with the error flag set get "1" in their RefDatFrmSrc child, when
				// that child exists.
				if (compData.getErrorFg()) {
					element = (Element) XPath.selectSingleNode(eleComponent, "RefDatFrmSrc");
					if (element != null) {
						element.setText("1");
					}
				}
			}

			// The rewritten style XML replaces objReportProp before rendering instructions run,
			// because processRenderingInstructions parses that field.
			reportDataXMLData.setObjReportProp(schemaParser.docToString(collatedDoc));
			collatedDoc = null;

			// process the rendering instructions

			this.processRenderingInstructions(reportDataXMLData);

			this.updateReportDataXML(reportDataXMLData);

			logManager.debug("XML stored successfully in the Database");
		}
		catch (Exception e) {
			logManager.error("ERROR: In collateReportData while collating. ABORTING REPORT GENERATION FOR: " + strReportName
					+ "[" + rprtInstID + "]", e);

			ReportInstanceData TempRprtInstData = new ReportInstanceData();
			TempRprtInstData.setReportInstID(Integer.parseInt(rprtInstID));
			TempRprtInstData.setReportStat("4");

			// Update the report generation status...
			try {
				this.updateReportGenerationStatus(Integer.parseInt(rprtInstID),
						"4", reportDataXMLData.getModifdByID());
			}
			catch (Exception ue) {
				ue.initCause(e);
				if (ue instanceof VermilionNonFatalException) {
					logManager.error("ERROR: FAILED TO UPDATE RG STATUS", ue);
					e.fillInStackTrace();
				}
				else {
					logManager.error("ERROR: FAILED TO UPDATE RG STATUS", ue);
					e.fillInStackTrace();
				}
			}

			// Throw appropriate exception.
			if (e instanceof VermilionNonFatalException) {
				throw (VermilionNonFatalException) e;
			}
			else if (e instanceof VermilionFatalException) {
				throw (VermilionFatalException) e;
			}
			else {
				throw new VermilionFatalException("ERROR: While Collating. " + e.getMessage(), 10, e);
			}

		}
	}// method ends here

	/*
	 * This function is to process the rendering instruction which are included
	 * in the component data xml. The instructions are applied to the matching
	 * components of the style xml.
	 */
	private void processRenderingInstructions(ReportInstanceDataXMLData reportInstXMLData) throws JDOMException,
			IOException, VermilionFatalException, VermilionNonFatalException {
		// Gathers rendering instructions from each component's data XML, grouped by component id.
		// It finds the matching Item in the style XML and applies each instruction whose target
		// fits the component type. Status "3.1.1" is written first, and a "Log" row at the end,
		// even when no instruction was found.
		int iReportInstanceID = reportInstXMLData.getReportInstID();

		// Update status to Processing Rendering Instructions.
		ReportInstanceData tempRprtInstData = new ReportInstanceData();
		tempRprtInstData.setReportInstID(iReportInstanceID);
		tempRprtInstData.setReportStat("3.1.1");

		RgBD.updateRevisionStatus(tid, tempRprtInstData);

		String styleXML = reportInstXMLData.getObjReportProp();
		ArrayList<RenderingInstruction> al = null;
		// ArrayList to store the rendering instructions on the basis of compId
		HashMap<String, ArrayList<RenderingInstruction>> hmpRI = new HashMap<String, ArrayList<RenderingInstruction>>();

		// Compiled once and reused for every component document; it selects every child of
		// renderinginstructions under the Data root.
		XPath dataPath = XPath.newInstance("/Data/renderinginstructions/*");
		ComponentListData compLD = reportInstXMLData.getCompListData();

		// get the rendering instructions from the component data xml and create
		// a rendering instruction object for every rendering instruction found
		// in the data xml
		for (ComponentData comp : compLD.getComponentList()) {
			// Get the component ID.
			String compId = comp.getCompDefID();

			// If this contains rendering instructions then go through them
			// one by one and create rendering instruction objects.
			String componentDataXML = comp.getStrCompData();
			// A plain substring check avoids parsing data XML that has no instructions.
			if (componentDataXML != null && componentDataXML.indexOf("renderinginstructions") >= 0) {
				// Parse the component Data XML.
				Document compDataXMLDoc = schemaParser.getXmlDocument(comp.getStrCompData());

				// Get a node list on all the rendering instructions.
				List riList = dataPath.selectNodes(compDataXMLDoc);

				if (riList != null) {
					for (int iRIList = 0; iRIList < riList.size(); iRIList++) {
						Element eleRI = (Element) riList.get(iRIList);
						String riXML = schemaParser.eleToString(eleRI);

						// The factory builds the instruction object from the serialised XML of one
						// instruction element.
						RenderingInstruction ri = RenderingInstructionFactory.getRenderingInstructionInstance(riXML);

						// Add ri into the hmpRI.
						al = hmpRI.get(compId);
						// Creates the list for a component the first time, so instructions keep
						// their document order within each component.
						if (al == null) {
							al = new ArrayList<RenderingInstruction>();
							hmpRI.put(compId, al);
						}

						al.add(ri);
					}
				}

				compDataXMLDoc = null;
			}
		}

		// The style XML is parsed and rewritten only when at least one instruction exists;
		// otherwise objReportProp is left untouched.
		if (!hmpRI.isEmpty()) {
			// Process rendering instruction objects, if required change style
			// xml based on the rendering instruction.

			// Parse the XML of the report.
			Document styleXMLDoc = schemaParser.getXmlDocument(styleXML);

			// iterate through the hash map of compId to riList, for each
			// entry in the map fetch the section which has the component Id
			// All sections are searched every time.
			for (String compId : hmpRI.keySet()) {
				// The eight paths are tried in order. Direct section items, area items, headers
				// and footers are matched on Id first, then the same places are matched on OrigId.
				// The first hit is used.
				XPath compPath1 = XPath.newInstance("/Report/SecList/Section/ComList/Item[ComDt/Id='" + compId + "']");
				XPath compPath2 = XPath.newInstance("/Report/SecList/Section/AreaList/Area/ComList/Item[ComDt/Id='"
						+ compId + "']");
				XPath compPath3 = XPath.newInstance("/Report/SecList/Section/Header/ComList/Item[ComDt/Id='" + compId
						+ "']");
				XPath compPath4 = XPath.newInstance("/Report/SecList/Section/Footer/ComList/Item[ComDt/Id='" + compId
						+ "']");

				// add paths to nodes with modified ids
				XPath compPath5 = XPath.newInstance("/Report/SecList/Section/ComList/Item[ComDt/OrigId='" + compId
						+ "']");
				XPath compPath6 = XPath
						.newInstance("/Report/SecList/Section/AreaList/Area/ComList/Item[ComDt/OrigId='" + compId
								+ "']");
				XPath compPath7 = XPath.newInstance("/Report/SecList/Section/Header/ComList/Item[ComDt/OrigId='"
						+ compId + "']");
				XPath compPath8 = XPath.newInstance("/Report/SecList/Section/Footer/ComList/Item[ComDt/OrigId='"
						+ compId + "']");

				// Only the first matching Item is modified, even if the id appears more than once.
				Element compEle = (Element) compPath1.selectSingleNode(styleXMLDoc);
				if (compEle == null) {
					compEle = (Element) compPath2.selectSingleNode(styleXMLDoc);
				}
				if (compEle == null) {
					compEle = (Element) compPath3.selectSingleNode(styleXMLDoc);
				}
				if (compEle == null) {
					compEle = (Element) compPath4.selectSingleNode(styleXMLDoc);
				}
				if (compEle == null) {
					compEle = (Element) compPath5.selectSingleNode(styleXMLDoc);
				}
				if (compEle == null) {
					compEle = (Element) compPath6.selectSingleNode(styleXMLDoc);
				}
				if (compEle == null) {
					compEle = (Element) compPath7.selectSingleNode(styleXMLDoc);
				}
				if (compEle == null) {
					compEle = (Element) compPath8.selectSingleNode(styleXMLDoc);
				}

				if (compEle != null) {
					// The component type is read from the matched style item, not from the data.
					String compType = compEle.getChild("ComDt").getChild("Type").getText();
					// found an object that the rendering instruction can be
					// applied to
					// iterate through the ri list one by one and process the
					// rendering instructions sequentially.
					ArrayList<RenderingInstruction> alRI = hmpRI.get(compId);
					for (int iRIList = 0; iRIList < alRI.size(); iRIList++) {
						RenderingInstruction ri = alRI.get(iRIList);
						// An instruction runs when its target is "General" or contains the type as
						// a substring. Example: target "Chart,Grid" applies to a "Grid" component.
						if (ri.getInstructionTarget().equals("General")
								|| ri.getInstructionTarget().indexOf(compType) > -1) {
							ri.processInstruction(tid, compEle, reportInstXMLData.getCompListData());
						}
					}
				}
				else {
					logManager
							.warn("No equivalent component found for rendering instruction. Section may have been deleted. compId:"
									+ compId + ". iReportInstanceID:" + iReportInstanceID);
				}
			}

			// Set back the style xml into report instance data object.
			XMLOutputter StyleXMLOutput = new XMLOutputter();
			// The whole document is serialised back into objReportProp only in this branch.
			reportInstXMLData.setObjReportProp(StyleXMLOutput.outputString(styleXMLDoc));
		}
		else {
			logManager.info("No rendering instruction found for iReportInstanceID:" + iReportInstanceID);
		}

		// Written after either branch, so a completed pass is always recorded.
		ErrorData errorData = new ErrorData();
		errorData.setReportInstanceID(iReportInstanceID);
		errorData.setErrorCode("Log");
		errorData.setErrorTextLog("Rendering Instruction Processing Completed ");
		RgBD.createErrorReport(tid, errorData);
	}// End of method processRenderingInstructions

	/**
	 * This method updates the report generation status of the report instances
	 * 
	 * @param repInstId
	 * @param status
	 * @param userId
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private void updateReportGenerationStatus(int repInstId, String status, int userId) throws VermilionNonFatalException, VermilionFatalException {
		// Uses RgBD.updateStatus and includes the modifier id. The steps inside processRequest use
		// updateRevisionStatus instead, which receives no user.
		logManager.debug("Entering updateReportGenerationStatus()");
		ReportInstanceData repInstData = new ReportInstanceData();
		repInstData.setReportInstID(repInstId);
		repInstData.setReportStat(status);
		repInstData.setModifdByID(userId);
		RgBD.updateStatus(tid, repInstData);
		logManager.debug("Entering updateReportGenerationStatus()");
	}// End updateReportGenerationStatus() method.

	/**
	 * Logging error
	 * 
	 * @param errorData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private void logError(ErrorData errorData) throws VermilionNonFatalException, VermilionFatalException {

		logManager.debug("Entering logError()");
		// Writes the row through RgBD.logError, whereas processRequest and createReportError use
		// RgBD.createErrorReport.
		RgBD.logError(tid, errorData);
		logManager.debug("Entering logError()");
	}// Logging Error method ends here

	/**
	 * This method extracts report XML data store in the database
	 * 
	 * @param reportInstXMLData
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private ReportXMLData getReportXMLData(ReportInstanceDataXMLData reportInstXMLData)
			throws VermilionNonFatalException, VermilionFatalException {
		logManager.debug("Entering getReportXMLData()");
		ReportXMLData repXMLData = null;
		// Looked up by the ids in reportInstXMLData and returned unchanged.
		repXMLData = RgBD.getReportXML(tid, reportInstXMLData);

		logManager.debug("Entering getReportXMLData()");

		return repXMLData;
	}// End of getReportXMLData() Method

	/**
	 * This method creates a copy of the component and returns the new
	 * component id, style xml and whether the formula is preserved or not (0
	 * or 1)
	 * 
	 * @param strCompId
	 * @return
	 */
	private ArrayList<String> getComponentDetails(String strCompId) {
		// Creates a new style and a new component copied from an existing definition. It returns a
		// three-item list: new component id, style XML, and "1" or "0" for preserveFormula.
		// updateReportXML reads positions 0 to 2 directly. Any exception is logged and rethrown
		// as a RuntimeException.
		logManager.debug("Entering getComponentDetails()");
		CompDefnInfoListData objCompInfLstData = null;
		CompDefnData objCompData = null;

		StyleDefnInfoListData objStyleInfLstData = null;
		StyleDefnData objStyleData = null;
		WidgetData objWidgetData = null;

		CompDefnEntityListData compEntityLDData = null;
		CompDefnInfoListData compList = null;
		CompDefnDSTMapListData dstMapLDData = null;
		CompOverrdRstData compOverRSTData = null;
		CompDefnEntityData compEntityData = null;
		CompDefnDataSrcMapData dstMapData = null;
		CompDefnDSTMapListData dstMapLD = null;
		CompDefnEntityListData compEntityLD = null;
		ArrayList<String> arrCompDetails = null;
		String strStyleId = null;
		String strWidgetId = null;

		String strRefStyleID = null;

		try {
			// Get the component info object from the cache
			objCompInfLstData = this.getComponent(strCompId);
			// The definition comes from the per-run cache keyed by the source component id.
			objCompData = objCompInfLstData.getMCompDefnData();

			if (objCompData != null) {
				// strStyleId holds the source component's style, used to build widget XML before
				// and after the copy is created.
				strStyleId = Integer.toString(objCompData.getIStyleDefnID());
				// Getting Style Defination and Widget Info
				objStyleInfLstData = this.getStyleDetails(objCompData.getIStyleDefnID());
				objStyleData = objStyleInfLstData.getMStyleData();
			}

			if (objStyleData != null) {
				strWidgetId = objStyleData.getStrWidgetID();
				// Substituing the widget XML and getting the Style Defination
				// Id
				objWidgetData = this.getWidget(strWidgetId);
				// The widget's reference style is set to the component's style id before the
				// widget XML is generated.
				objWidgetData.setRefStyleID(objCompData.getIStyleDefnID());
				strRefStyleID = String.valueOf(objStyleData.getIRefStyleID());
			}

			// A missing or empty language becomes "en-gb" on the copy.
			if (objCompData.getStrLanguage() == null || objCompData.getStrLanguage().length() == 0) {
				objCompData.setStrLanguage("en-gb");
			}

			// The copy is marked non-default, unlocked and owned by the "REPORT" module.
			objCompData.setICompDefnDefltFlg(0);
			objCompData.setILockedCount(0);
			objCompData.setStrModuleID("REPORT");

			// Setting up the Data map for Mapping the Tables
			dstMapLD = objCompInfLstData.getMCompDefnDSTMapLD();

			// Setting Data map information
			if (dstMapLD != null) {
				// Builds new lists holding the same mapping objects, each with its lock count set
				// to 0.
				dstMapLDData = new CompDefnDSTMapListData();
				for (int iCounter = 0; iCounter < dstMapLD.getSize(); iCounter++) {
					dstMapData = new CompDefnDataSrcMapData();
					dstMapData = dstMapLD.getCompDefnDSMapDataAt(iCounter);
					dstMapData.setILockCount(0);
					dstMapLDData.add(dstMapData);
				}
			}
			compEntityLD = objCompInfLstData.getMCompDefnEntityLD();
			// Setting Component Entity information
			if (compEntityLD != null) {
				// Entities are copied into a new list the same way, each with lock count 0.
				compEntityLDData = new CompDefnEntityListData();
				for (int iCounter = 0; iCounter < compEntityLD.getSize(); iCounter++) {
					compEntityData = new CompDefnEntityData();
					compEntityData = compEntityLD.getEntityDataAt(iCounter);
					compEntityData.setILockCount(0);
					compEntityLDData.add(compEntityData);
				}
			}

			// Substituting widget XML for the component
			String documentWidgetXML = this.getWidgetXml(strStyleId, strRefStyleID);

			// Setting XML only for the generated Widget
			objWidgetData.setModXMLString(documentWidgetXML);

			// Setting Component Override
			compOverRSTData = objCompInfLstData.getMCompOverrdRstData();
			// The override record, if present, is passed along with its lock count cleared.
			if (compOverRSTData != null) {
				compOverRSTData.setILockCount(0);
			}

			// Creating the Comp List Data
			compList = new CompDefnInfoListData();

			// Setting Component Defination
			compList.setMCompDefnData(objCompData);
			// The copy starts with an empty permission list rather than the source's permissions.
			compList.setMCompDefnPermList(new GenericPermListData());
			compList.setWidgetModXML(objWidgetData);
			compList.setMCompDefnDSTMapLD(dstMapLDData);
			compList.setMCompDefnEntityLD(compEntityLDData);
			compList.setMCompOverrdRstData(compOverRSTData);
			arrCompDetails = new ArrayList<String>();

			CompDefnData compDefnData = null;

			// Creating Styles for Widget
			strRefStyleID = this.createStyle(compList);
			// createStyle returns the new style's id as a string. It becomes the widget's
			// reference style before createComponent runs, so the new component points at the new
			// style.
			WidgetData widgetData = compList.getWidgetModXML();
			widgetData.setRefStyleID(Integer.parseInt(strRefStyleID));
			compList.setWidgetModXML(widgetData);

			// Creating component
			compList = this.createComponent(compList);

			// createComponent returns the stored copy; its definition holds the new id returned at
			// position 0.
			compDefnData = compList.getMCompDefnData();

			arrCompDetails.add(compDefnData.getStrCompDefnID());

			// Widget XML is rebuilt from the source style id and the new reference style id.
			String strStyleXML = this.getWidgetXml(strStyleId, strRefStyleID);
			// Grid/raw type style xml, need to refetch grid xml.
			if (objWidgetData.getStrWidgetName().equalsIgnoreCase("Grid")) {
				// Grid widgets instead use GridUtility's grid XML, sized to the measurement unit
				// of the widget's last modifier.
				strStyleXML = GridUtility.getGridRepCompModeXML(tid, strStyleId,
						this.getUserMeasurementUnit(objWidgetData.getIModifdById()));
			}
			else if (objWidgetData.getStrWidgetName().equalsIgnoreCase("Raw")) {
				// Raw widgets instead merge values from the component's underlying reference
				// style, again using the modifier's measurement unit.
				String strRawRefStyleId = Integer.toString(objCompData.getIStyleRefDefnID());
				strStyleXML = RawComponentUtility.replaceUnderlyingStyleValues(tid, strStyleId, strRawRefStyleId,
						this.getUserMeasurementUnit(objWidgetData.getIModifdById()));
			}
			
			arrCompDetails.add(strStyleXML);
			// Reads "preserveFormula" from the new component's notes, ignoring case; a value that
			// converts to true gives "1", anything else "0".
			arrCompDetails.add(VRMUtility.convertToBoolean(VRMUtility.getPropertyFromStringIgnoreCase(compDefnData.getStrCompDefnNotes(),"preserveFormula")) ? "1" : "0");

		} catch (Exception excep) {
			logManager.error("Error while creating component" + excep, excep);
			throw new RuntimeException("Error while creating component", excep);
		}
		logManager.debug("Exiting getComponentDetails()");
		return arrCompDetails;
	}// End of getComponentDetails()

	// the cache reduces the number of database accesses when the same
	// components are used more than once

	private CompDefnInfoListData getComponent(String compId) throws VermilionFatalException, VermilionNonFatalException {
		// The cached lookups all follow one pattern: try the cache, fall back to the BD layer,
		// store non-null results. A null result is never cached, so a missing component is queried
		// again on each call.
		logManager.debug("Entering getComponent()");

		CompDefnInfoListData data = (CompDefnInfoListData) cache.get("ComponentDefnInfo", compId);

		if (data == null) {
			// not found in the cache
			data = RgBD.getComponent(tid, compId);

			if (data != null)
			{
				cache.set("ComponentDefnInfo", compId, data);
			}
		}
		logManager.debug("Exiting getComponent()");
		return data;
	}// End of getComponent() Method

	private CompDefnDSTMapListData getCompDefnDSTMapListData(String compId) throws VermilionFatalException,
			VermilionNonFatalException {
		// Same cache-then-BD pattern, stored under "CompDefnDSTDataMap" by component id.
		logManager.debug("Entering getCompDefnDSTMapListData()");

		CompDefnDSTMapListData dataMap = (CompDefnDSTMapListData) cache.get("CompDefnDSTDataMap", compId);

		if (dataMap == null) {
			// not found in the cache
			dataMap = RgBD.getCompDefnDSTMapListData(tid, compId);

			if (dataMap != null)
			{
				cache.set("CompDefnDSTDataMap", compId, dataMap);
			}
		}
		logManager.debug("Exiting getCompDefnDSTMapListData()");
		return dataMap;
	}// End of getCompDefnDSTMapListData() Method

	/**
	 * Get the data map XML using the component id.
	 * 
	 * @param compId
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private String getDataMapXML(String compId) throws VermilionFatalException, VermilionNonFatalException {
		// Same pattern under "DataMapXML". It returns the data-map XML used for Grid and Raw
		// components.
		logManager.debug("Entering returnDataMapXML()");
		String mapXML = (String) cache.get("DataMapXML", compId);

		if (mapXML == null) {
			// not found in the cache
			mapXML = RgBD.getDataMapXML(tid, compId);

			if (mapXML != null)
			{
				cache.set("DataMapXML", compId, mapXML);
			}
		}
		logManager.debug("Exiting returnDataMapXML()");
		return mapXML;
	}// End of getDataMapXML() Method

	/**
	 * This method stores the processed report XMLs in the database.
	 * 
	 * @param reportInstXMLData
	 * @param strModXML
	 * @param strDataXML
	 * @param reportXML
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	private void storeReportXML(ReportInstanceDataXMLData reportInstXMLData, String strModXML, String strDataXML,
			ReportXMLData reportXML) throws VermilionFatalException, VermilionNonFatalException {

		logManager.debug("Entering storeReportXML()");
		// Both the original fields and the "Trans" fields receive the same strings, so both hold
		// the compiled XML when stored.
		ReportInstanceDataXMLData mRprtInstDataXMLData = new ReportInstanceDataXMLData();

		mRprtInstDataXMLData.setObjReportData(strDataXML);

		mRprtInstDataXMLData.setObjReportProp(strModXML);

		mRprtInstDataXMLData.setObjReportDataTrans(strDataXML);

		mRprtInstDataXMLData.setObjReportPropTrans(strModXML);

		// Lock propagation
		mRprtInstDataXMLData.setLockCount(reportXML.getLockCount());

		mRprtInstDataXMLData.setModifdByID(reportXML.getModifdByID());
		mRprtInstDataXMLData.setReportInstID(reportInstXMLData.getReportInstID());

		RgBD.storeReportXML(tid, mRprtInstDataXMLData);

		logManager.debug("Exiting storeReportXML()");
	}// End of storeReportXML() Method

	/**
	 * This method is for getting widget details
	 * 
	 * @param widgetId
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private WidgetData getWidget(String widgetId) throws VermilionNonFatalException, VermilionFatalException {
		// Widget details from ReportDefinitionBD, cached by widget id under "Widget".
		logManager.debug("Entering getWidget()");

		WidgetData widget = (WidgetData) cache.get("Widget", widgetId);

		if (widget == null) {
			// not found in the cache
			widget = ReportDefinitionBD.getWidgetDetails(tid, widgetId);

			if (widget != null)
			{
				cache.set("Widget", widgetId, widget);
			}
		}
		logManager.debug("Exiting getWidget()");
		return widget;
	}// End of getWidget() Method

	/**
	 * This method is for getting the style defination
	 * 
	 * @param styleDefnId
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private StyleDefnData getStyle(int styleDefnId) throws VermilionNonFatalException, VermilionFatalException {
		// Style definitions cached under "Style" by the id as a string, so 5 and "5" share one
		// entry.
		logManager.debug("Entering getStyle()");

		StyleDefnData style = (StyleDefnData) cache.get("Style", Integer.toString(styleDefnId));

		if (style == null) {
			// not found in the cache
			style = RgBD.getStyle(tid, styleDefnId);

			if (style != null)
			{
				cache.set("Style", Integer.toString(styleDefnId), style);
			}
		}
		logManager.debug("Exiting getStyle()");
		return style;
	}// End of getStyle() method

	/**
	 * This Method returns all the default and non default Widgets in the data
	 * 
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private WidgetInfoListData getDefaultWidgets() throws VermilionNonFatalException, VermilionFatalException {
		// The whole widget list is cached under the fixed key "1", so it is fetched at most once
		// per run.
		logManager.debug("Entering getDefaultWidgets()");
		WidgetInfoListData widgetList = (WidgetInfoListData) cache.get("WidgetList", "1");

		if (widgetList == null) {
			// not found in the cache
			widgetList = ReportDefinitionBD.getWidgetList(tid);

			if (widgetList != null)
			{
				cache.set("WidgetList", "1", widgetList);
			}
		}
		logManager.debug("Exiting getDefaultWidgets()");
		return widgetList;
	}// End of getDefaultWidgets() Method

	/**
	 * This method searches the entity table and checks for $ sign in the string
	 * it sends and replaces the variables it finds
	 * 
	 * @param strInput
	 * @param componentId
	 * @param reportInstId
	 * @param lang
	 * @return
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	private String searchEntity(String strInput, int componentId, int reportInstId, String lang)
			throws VermilionNonFatalException, VermilionFatalException {

		// Only the input text, component, instance and language are passed; every other
		// searchEntity argument is null.
		logManager.debug("Entering searchEntity()");
		String parsedString = RgBD.searchEntity(tid, strInput, componentId, reportInstId,
				null, null, null, lang,
				null, null, null, null);
		logManager.debug("Exiting searchEntity()");
		return parsedString;
	}

	private WidgetInfoData getCompWidgetDetails(String styleId) throws VermilionNonFatalException,
			VermilionFatalException {

		// Per-style widget properties from ReportDefinitionBD, cached under "CompWidgetDetails".
		logManager.debug("Entering getCompWidgetDetails()");
		WidgetInfoData widgetData = (WidgetInfoData) cache.get("CompWidgetDetails", styleId);

		if (widgetData == null) {
			// not found in the cache
			widgetData = ReportDefinitionBD.getWidgetCompProperties(tid, styleId);

			if (widgetData != null)
			{
				cache.set("CompWidgetDetails", styleId, widgetData);
			}
		}
		logManager.debug("Exiting getCompWidgetDetails()");
		return widgetData;
	}// End of getCompWidgetDetails() Method

	private String createStyle(CompDefnInfoListData compList) throws VermilionNonFatalException,
			VermilionFatalException {
		// Returns the new style's id as a string; getComponentDetails parses it with
		// Integer.parseInt.
		logManager.debug("Entering createStyle()");

		String style = RgBD.createStyle(tid, compList);
		logManager.debug("Exiting createStyle()");
		return style;
	}

	private CompDefnInfoListData createComponent(CompDefnInfoListData compList) throws VermilionNonFatalException,
			VermilionFatalException {
		// Returns the persisted component list, whose definition carries the new component id.
		logManager.debug("Entering createComponent()");

		CompDefnInfoListData component = RgBD.createComponent(tid, compList);
		logManager.debug("Exiting createComponent()");
		return component;
	}

	/**
	 * This method is going to return the style details
	 * 
	 * @param styleDefnId
	 * @return
	 */
	private StyleDefnInfoListData getStyleDetails(int styleDefnId) throws VermilionNonFatalException,
			VermilionFatalException {
		// Combines getStyle and getWidget into one StyleDefnInfoListData and caches the
		// combination under "StyleDetails". Both inner lookups also use their own cache entries.
		logManager.debug("Entering getStyleDetails()");

		StyleDefnInfoListData mStyleDefnInfoLD = (StyleDefnInfoListData) cache.get("StyleDetails", Integer.toString(styleDefnId));

		if (mStyleDefnInfoLD == null) {
			mStyleDefnInfoLD = new StyleDefnInfoListData();
			StyleDefnData mStyleDefnData = this.getStyle(styleDefnId);
			WidgetData mWidgData = this.getWidget(mStyleDefnData.getStrWidgetID());

			mStyleDefnInfoLD.setMStyleData(mStyleDefnData);

			mStyleDefnInfoLD.setMWidgetData(mWidgData);

			// Update the cache

			cache.set("StyleDetails", Integer.toString(styleDefnId), mStyleDefnInfoLD);
		}

		logManager.debug("Exiting getStyleDetails()");
		return mStyleDefnInfoLD;
	}

	/**
	 * This function builds the widget XML of a component by merging the
	 * style, component and report widget properties
	 * 
	 * @param strStyleID
	 * @param strRefStyleID
	 * @return strWidgetXml
	 */
	private String getWidgetXml(String strStyleID, String strRefStyleID) {

		// Builds a component's widget XML. Grid, Raw and TemplateData reference widgets return
		// their stored XML. Other widgets merge property tables, with report values over component
		// values over style defaults, and apply the result to the base document for the report
		// widget type. Any exception is logged and rethrown as a RuntimeException.
		logManager.debug("Entering getWidgetXml()");
		String widgetXML = null;
		WidgetInfoData widgetData = null;
		WidgetInfoData widgetRefData = null;
		WidgetInfoListData widgetLD = null;
		WidgetInfoData widgetInfoData = null;

		String strReportWidgetId = null;

		String strCompWidgetID = null;
		String strStyleWidgetID = null;

		WidgetData mReportWidgData = null;
		WidgetData mStyleWidgData = null;
		WidgetData mCompWidgData = null;

		Hashtable htbReport = null;
		Hashtable htbComp = null;
		Hashtable htbStyle = null;
		Hashtable htbValues = null;
		Hashtable htbStyleRep = null;

		String strReportWidgetType = null;
		String strStyleWidgetType = null;

		int i = 0;
		try {
			// Getting the Comp property
			widgetData = this.getCompWidgetDetails(strStyleID);

			// Getting the style property
			widgetRefData = this.getCompWidgetDetails(strRefStyleID);

			strReportWidgetId = String.valueOf(widgetData.getIWidgetID());
			strCompWidgetID = String.valueOf(widgetRefData.getIWidgetID());
			strStyleWidgetID = String.valueOf(widgetRefData.getIRefWidgID());

			// The widget for the component's own style decides the branch by its reference widget
			// name.
			mReportWidgData = this.getWidget(strReportWidgetId);

			// Grid, Raw and TemplateData widgets use their stored XML
			if (mReportWidgData.getStrRefWidgName().equalsIgnoreCase(
					"Grid")
					|| mReportWidgData.getStrRefWidgName().equalsIgnoreCase(
							"Raw")
					|| mReportWidgData.getStrRefWidgName().equalsIgnoreCase(
							"TemplateData")) {
				widgetXML = mReportWidgData.getStrXMLString();

			}
			else {
				mCompWidgData = this.getWidget(strCompWidgetID);
				mStyleWidgData = this.getWidget(strStyleWidgetID);

				// Getting the hash table - Style properties
				if (mStyleWidgData != null) {
					htbStyle = (Hashtable) mStyleWidgData.getObjWidgProperties();
					strStyleWidgetType = mStyleWidgData.getStrWidgetName();
				}

				// Getting the hash table - Report properties
				htbReport = (Hashtable) mReportWidgData.getObjWidgProperties();
				strReportWidgetType = mReportWidgData.getStrWidgetName();

				// Getting the hash table - Comp Modified properties
				if (mCompWidgData != null) {
					htbComp = (Hashtable) mCompWidgData.getObjWidgProperties();
				}

				// Checking for changes in Reference Widget
				if (strStyleWidgetType.equals(strReportWidgetType) != true) {

					// When the style widget type differs from the report widget type, the default
					// widget whose name equals the report type is used as the style base. If none
					// is found, the original style widget id is kept.
					widgetLD = this.getDefaultWidgets();
					for (i = 0; i < widgetLD.getSize(); i++) {
						widgetInfoData = widgetLD.getWidgetInfoAt(i);
						if (widgetInfoData.getStrWidgetName().equals(strReportWidgetType)) {
							strStyleWidgetID = String.valueOf(widgetInfoData.getIWidgetID());
							break;
						}
					}

					mStyleWidgData = this.getWidget(strStyleWidgetID);
					// Getting the hash table - Style properties
					if (mStyleWidgData != null) {
						htbStyle = (Hashtable) mStyleWidgData.getObjWidgProperties();
						strStyleWidgetType = mStyleWidgData.getStrWidgetName();
					}
					// In this branch the component's modified properties are not merged, only the
					// defaults and the report properties.
					htbValues = collateXML(htbStyle, htbReport); // Merging the
																	// Widget
																	// Default
																	// Report
																	// properties
																	// into Hash
																	// Table
				}
				else {

					// Merging the Widget Default and Modified properties into
					// Hash Table
					htbStyleRep = collateXML(htbStyle, htbComp);
					// Two merges give the precedence: style defaults first, then component
					// changes, then report values, which win.
					htbValues = collateXML(htbStyleRep, htbReport);
				}

				Document docBaseXML = this.getBaseWidgetDoc(strReportWidgetType);
				// The merged values are written into the base document through updateValInXMLDoc,
				// and the result is serialised.
				widgetXML = schemaParser.docToString(schemaParser.updateValInXMLDoc(docBaseXML, htbValues));
			} // Else Grid Type
		} catch (Exception unexcep) {
			logManager.error("Error in report comp " + unexcep, unexcep);
			throw new RuntimeException("Error in report comp", unexcep);
		}
		logManager.debug("Exiting getWidgetXml()");
		return widgetXML;
	}// End getWidgetXml(String strStyleID, String strRefStyleID) Method

	/**
	 * This function is to merge the report properties and style properties
	 * 
	 * @param htbDefault
	 * @param htbModified
	 * @return
	 */
	private Hashtable collateXML(Hashtable htbDefault, Hashtable htbModified) {

		// Starts from a copy of the defaults and overwrites or adds every modified key. Example:
		// defaults {A=1, B=2} with modified {B=3, C=4} give {A=1, B=3, C=4}. A null modified table
		// returns an unchanged copy.
		logManager.debug("Entering collateXML()");
		Hashtable htbCollated = new Hashtable(htbDefault);

		String strModKeys = null;
		String strKeyValue = null;
		// Iterate through Modified Hash Table

		if (htbModified != null) {
			Set setModKeys = htbModified.keySet();
			Iterator itrModKeys = setModKeys.iterator();

			while (itrModKeys.hasNext()) {
				strModKeys = (String) itrModKeys.next();
				strKeyValue = (String) htbModified.get(strModKeys);

				htbCollated.put(strModKeys, strKeyValue);
			}
		}
		logManager.debug("Exiting collateXML()");
		return htbCollated;
	}// End collateXML(Hashtable htbDefault, Hashtable htbModified) Method

	/**
	 * This method returns the report properties of the report section
	 * 
	 * @param rprtInstDataXML
	 * @param rprtInstData
	 * @return
	 */
	private String collateXMLStart(ReportInstanceDataXMLData rprtInstDataXML, ReportInstanceData rprtInstData)
			throws VermilionNonFatalException, VermilionFatalException {

		logManager.debug("Entering collateXMLStart()");
		String widgetProp = null;
		ReportXMLData rprtXMLData = null;
		ReportSectionData rprtSectData = null;

		// Get the report section object
		rprtSectData = this.getReportSection(rprtInstData);

		// Get the report properties
		if (rprtInstDataXML.getPreviewFlag() != 2) {
			// For any preview flag other than 2 the stored report properties are returned as they
			// are.
			widgetProp = rprtSectData.getStrReportProperties();

		}
		else {
			// For preview flag 2 convert &lt; into < and &gt; into >
			widgetProp = rprtSectData.getStrReportProperties();
			// Only &lt; and &gt; are unescaped for preview flag 2; &amp; is left as is.
			widgetProp = widgetProp.replaceAll("&lt;", "<");
			widgetProp = widgetProp.replaceAll("&gt;", ">");
		}
		logManager.debug("Exiting collateXMLStart()");
		return widgetProp;
	}// collateXMLStart Method ends

	/**
	 * This method is for getting the report section
	 * 
	 * @param repInstData
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private ReportSectionData getReportSection(ReportInstanceData repInstData)
			throws VermilionNonFatalException, VermilionFatalException {
		// Fetches the section record through RgBD for the given instance.
		logManager.debug("Entering getReportSection()");
		ReportSectionData reportData = RgBD.getReportSection(tid, repInstData);
		logManager.debug("Exiting getReportSection()");
		return reportData;
	}// End of getReportSection() Method

	/**
	 * This method is for storing the data report XML store in the database.
	 * 
	 * @param repInstDataXMLData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private void updateReportDataXML(ReportInstanceDataXMLData repInstDataXMLData)
			throws VermilionNonFatalException, VermilionFatalException {
		// Persists the collated data XML through RgBD.updateReportDataXML.
		logManager.debug("Entering updateReportDataXML()");
		RgBD.updateReportDataXML(tid, repInstDataXMLData);
		logManager.debug("Exiting updateReportDataXML()");
	}

	/**
	 * This function returns the processedXml based on section rules and
	 * component rules
	 * 
	 * @param iReportDefinitionID
	 * @param iReportInstanceID
	 * @param iUserId
	 * @param strXML
	 * @param strOutLang
	 * @param strRepName
	 * @param strOutputFormat
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	private String processSectionAndComponentRules(int iReportDefinitionID, int iReportInstanceID, int iUserId,
			String strXML, String strOutLang, String strRepName, String strOutputFormat)
			throws VermilionNonFatalException, VermilionFatalException {
		// Get the entity instance data and pass it to the core process method
		ReportEntityInstanceListData reportEntityRows = RgBD.getReportEntityInstanceList(tid,Integer
				.toString(iReportInstanceID));
		// Loads the instance's entity rows first and passes them to the BD rule processor together
		// with the style XML, output language and format.
		return RgBD
				.processSectionAndComponentRules(tid, iReportDefinitionID, iReportInstanceID, reportEntityRows, iUserId, strXML, strOutLang, strRepName, strOutputFormat);
	}

	private String addPreviewFlagToXML(String strXML, int previewNumber) throws JDOMException, IOException,
			VermilionFatalException {
		// Adds /Report/IsPreview when it is missing. Preview numbers 2, 3 and 4 give "1", any
		// other number "0". When the element already exists, the input string is returned
		// unchanged.
		logManager.debug("Entered addPreviewFlagToXML(). PreviewNumber = " + previewNumber);

		Document xmlDoc = schemaParser.getXmlDocument(strXML);
		Element rootElement = xmlDoc.getRootElement();
		rootElement.getName();
		logManager.debug("rootElement.getName()=" + rootElement.getName());
		// Assumes the root is Report; the element is used only as a template for the new node.
		Element reportElement = (Element) XPath.selectSingleNode(rootElement, "/Report");
		logManager.debug("reportElement.getName()=" + reportElement.getName());

		Element previewElement = (Element) XPath.selectSingleNode(rootElement, "/Report/IsPreview");
		logManager.debug("previewElement=" + previewElement);

		// If the previewElement doesn't exist then create it
		if (previewElement == null) {
			String isPreview = "0";
			if (previewNumber == 4 || previewNumber == 2
					|| previewNumber == 3) {
				isPreview = "1";
			}

			// The new node is a clone of Report, so it keeps Report's attributes. setText replaces
			// the cloned children with the flag value, and the clone is renamed and appended.
			previewElement = (Element) reportElement.clone();
			previewElement.setText(isPreview);
			previewElement.setName("IsPreview");
			rootElement.addContent(previewElement);
			// The string is re-serialised only when an element was added.
			strXML = schemaParser.docToString(xmlDoc);
		}
		logManager.debug("Exiting addPreviewFlagToXML().");
		return strXML;
	}

	private Document getBaseWidgetDoc(String strWidgetType) throws VermilionFatalException {

		logManager.debug("Entering getBaseWidgetDoc()");

		// Base widget documents are cached by widget type under "BaseWidgetDoc".
		Document docBaseXML = (Document) cache.get("BaseWidgetDoc", strWidgetType);

		if (docBaseXML == null) {
			// not found in the cache
			docBaseXML = schemaParser.baseWidgetDoc(strWidgetType);

			if (docBaseXML != null)
			{
				cache.set("BaseWidgetDoc", strWidgetType, docBaseXML);
			}
		}
		logManager.debug("Exiting getBaseWidgetDoc()");
		return docBaseXML;
	}

	private String getUserMeasurementUnit(int userId) throws VermilionFatalException, VermilionNonFatalException {

		// Measurement unit from the user's preferences, cached per user id under
		// "UserMeasurementUnit".
		logManager.debug("Entering getUserMeasurementUnit()");

		String strUserId = Integer.toString(userId);
		String strMeasurementUnit = (String) cache.get("UserMeasurementUnit", strUserId);

		if (strMeasurementUnit == null) {
			// not found in the cache
			UserInfoListData userListData = CoreBD.getUserDetails(tid, userId);
			UserPreferencesData userPreferences = userListData.getUserPreferences();
			strMeasurementUnit = userPreferences.getMeasurementUnit();

			// Stored even when the value is null.
			cache.set("UserMeasurementUnit", strUserId, strMeasurementUnit);
		}
		logManager.debug("Exiting getUserMeasurementUnit()");
		return strMeasurementUnit;
	}

	/**
	 * Add information to XML for diagnosis
	 * 
	 * @param reportRootElement
	 * @param strReportDefnID
	 * @param strReportInstID
	 * @param outputFormat
	 */
	private void addDiagnosisInfo(Element reportRootElement, String strReportDefnID, String strReportInstID,
			String outputFormat) {

		// Each value keeps "Unknown" when its lookup did not complete; the lookups run in order,
		// so a failure leaves all later values at "Unknown".
		String vrsVersion = "Unknown";
		String vrsBuild = "Unknown";
		String wrsVersion = "Unknown";
		String wrsBuild = "Unknown";
		String sysDBSchema = "Unknown";
		String tenantCode = "Unknown";

		try {
			vrsVersion = ComponentUtility.getVRSVersion(this.tid);
			vrsBuild = ComponentUtility.getVRSBuildNumber(this.tid);
			wrsVersion = ComponentUtility.getWRSBuildNumber(this.tid);
			tenantCode = CommonBD.getTenancyCode(tid);
			// wrs version is in form major.minor.minor.build
			String[] wrsVersionParts = wrsVersion.split("\\.");
			// Example: a value "a.b.c.d" splits into version "a.b.c" and build "d". Any other
			// number of parts leaves the version as fetched and sets the build to an empty string.
			if (wrsVersionParts.length == 4) {
				wrsVersion = wrsVersionParts[0] + "." + wrsVersionParts[1] + "." + wrsVersionParts[2];
				wrsBuild = wrsVersionParts[3];
			}
			else
				wrsBuild = "";
			sysDBSchema = ComponentUtility.getSysDBSchema(this.tid);
		}
		catch (Exception e) {
			logManager.warn("Error getting report diagnostic information", e);
		}

		// Instance and definition ids, the output block and the info block are appended to the
		// root, all as CDATA.
		Element ele = new Element("RepDefnId");
		ele.setContent(new CDATA(strReportDefnID));
		reportRootElement.addContent(ele);
		ele = new Element("RepInstId");
		ele.setContent(new CDATA(strReportInstID));
		reportRootElement.addContent(ele);

		// Get the output format details based on the passed in output format
		// and add XML
		Element outputElement = new Element("Output");

		Element formatElement = new Element("Format");
		formatElement.setContent(new CDATA(outputFormat));
		outputElement.addContent(formatElement);

		Element finalFormatElement = new Element("FinalFmt");
		// FinalFmt and PreFmt are derived from the requested format through VRMUtility; PreFmt
		// also depends on the tenant.
		String finalFormat = VRMUtility.getFinalOutputFormat(outputFormat);
		finalFormatElement.setContent(new CDATA(finalFormat));
		outputElement.addContent(finalFormatElement);

		Element preliminaryFormatElement = new Element("PreFmt");
		String preliminaryFormat = VRMUtility.getPreliminaryOutputFormat(tid, outputFormat);
		preliminaryFormatElement.setContent(new CDATA(preliminaryFormat));
		outputElement.addContent(preliminaryFormatElement);

		Element variationFormatElement = new Element("FmtVar");
		// Get the naming of the output format based on the Diagnosis naming
		// convention
		String variation = VRMUtility.getOutputFormatVariation(tid, outputFormat);
		// Remove Powerpoint and Word from the variation name
		variation = Pattern.compile("Powerpoint", Pattern.CASE_INSENSITIVE).matcher(variation).replaceAll("");
		// Both words are removed without regard to case, and the result is trimmed before being
		// stored as FmtVar.
		variation = Pattern.compile("Word", Pattern.CASE_INSENSITIVE).matcher(variation).replaceAll("");
		variationFormatElement.setContent(new CDATA(variation.trim()));
		outputElement.addContent(variationFormatElement);

		reportRootElement.addContent(outputElement);

		Element infoElement = new Element("Info");

		// Add VRS Version
		ele = new Element("VRSVersion");
		ele.setContent(new CDATA(vrsVersion));
		infoElement.addContent(ele);

		// Add VRS Build
		ele = new Element("VRSBuild");
		ele.setContent(new CDATA(vrsBuild));
		infoElement.addContent(ele);

		// Add WRS Version
		ele = new Element("WRSVersion");
		ele.setContent(new CDATA(wrsVersion));
		infoElement.addContent(ele);

		// Add WRS Build
		ele = new Element("WRSBuild");
		ele.setContent(new CDATA(wrsBuild));
		infoElement.addContent(ele);

		// Add System DB Schema
		ele = new Element("VRSDBSchema");
		ele.setContent(new CDATA(sysDBSchema));
		infoElement.addContent(ele);
		// Add tenant code
		ele = new Element("Tenant");
		ele.setContent(new CDATA(tenantCode));
		infoElement.addContent(ele);

		reportRootElement.addContent(infoElement);
	}

	private List<String> getComponentsInReportXML(String strReportXML) throws Exception
	{
		
		// Returns the text of every ComList/Item/ComDt/Id in document order, including duplicates.
		// processRequest passes it to filterComponentData to limit which components get DGS tasks.
		ArrayList<String> compList = new ArrayList<String>();
		// Parse reportXML file.
		Document repXMLDoc = schemaParser.getXmlDocument(strReportXML);
		// root node of the xml
		Element rootElement = repXMLDoc.getRootElement();	
		
		// get collection of comp id nodes
		List<Element> lstCompId = XPath.selectNodes(rootElement, "//ComList/Item/ComDt/Id");
		
		for ( int i=0; i<lstCompId.size(); i++ )
		{
			compList.add(lstCompId.get(i).getText());
		}
		
		return compList;
	}
		
}
