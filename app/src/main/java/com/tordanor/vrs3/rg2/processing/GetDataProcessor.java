/*
 * Builds the data of a whole report by sending one DGS request per component that has a data
 * source through a DGSThreadPool, then waiting for all of them. The pool size and per-request
 * timeout come from VRSLocal.properties and are read at the start of process. Every component
 * without a data source gets an empty Data entry directly. The same DataXML and a shared
 * DGSThreadCounter are handed to every request, and the counter is checked after waiting. Whatever
 * the outcome inside the try, cleanup clears three maps on the input DTO.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.PerformanceLogger;
import com.tordanor.vrs.rg.util.DGSThreadPool;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceDataSet;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.util.RGLogHelper;
import com.tordanor.vrs3.rg2.util.threads.DGSThreadCounter;
import com.tordanor.vrs3.rg2.util.threads.DGSThreads;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetDataProcessor {
	
	private static Log log = LogFactory.getLog(DGSThreads.class);
	
	private int tid;
	/**
	 * Stays 0 when the property is missing, not numeric or not positive.
	 */
	private int dgsTimeoutMillis = 0;
	/**
	 * Has no default; setMaxDGSThreads reports a fatal error when the property cannot be parsed.
	 */
	private int maxDGSThreads;
	private Long reportInstanceId;
	private int previewNb;
	
	/**
	 * Only tid is set here; the other fields are filled in by process.
	 */
	public GetDataProcessor(int tid) {
		this.tid = tid;
	}
	
	public DataXML process(Report report, RGInputDTO rgInputDTO, int previewNb, String outputLangCd)
			throws VermilionFatalException 
	{
		Calendar startTime = Calendar.getInstance();
		// Kept in a field so that the config readers and the outer catch can build log prefixes;
		// it must not be null because longValue is called on it for the performance log.
		reportInstanceId = rgInputDTO.getReportInstanceId();
		this.previewNb = previewNb;
		DataXML dataXML = null;
		
		boolean isDebugEnabled = log.isDebugEnabled();
		
		RGLogHelper.updateReportRevisionStatus(rgInputDTO, "3.1", "Started Get Data");
		
		// Both config reads run before the try, so when MAXIMUM_DGS_THREADS cannot be read the
		// finally block, and with it cleanup, is not reached.
		setDGSTimeout();
		setMaxDGSThreads();
		
		try {
		
			// The component count sizes the DataXML and is logged as the total number of threads,
			// although components without a data source start none.
			List<Component> allReportComponents = report.getAllComponents();
			if (isDebugEnabled) {
				LoggingHelper.logDebug(log, tid,GetDataHelper.getLogMessagePrefix(rgInputDTO, previewNb) 
						+ "GetDataProcessor: Total number of threads: " + allReportComponents.size());
			}
			
			//Update the logs
			PerformanceLogger.info(EntityUtil.intValueSafe(reportInstanceId.longValue()), "Started DGS requests");
			// The timeout passed here is already in milliseconds.
			DGSThreadPool dgsThreadPool = new DGSThreadPool(maxDGSThreads,dgsTimeoutMillis);
			
			String dgsThreadName = null;
			DGSThreads dgsThread = null;
			
			//*DGS thread counter that supports thread-safe access to the 'number of threads'
			DGSThreadCounter dgsThreadCounter = new DGSThreadCounter();
			
			//Data... get the size from the report component list
			dataXML = new DataXML(allReportComponents.size());
			
			// Counts only the components that get a request, so a third component that is the
			// first with a data source is named "dgsThread0_" plus the current thread name.
			int i = 0;
			for (Component component:allReportComponents) {
				// The DST map is looked up by the component's original id, while components
				// without a source are stored under ComDt.Id.
				Long componentId = Long.valueOf(component.ComDt.getComponentOriginalId());
								
				//look up the data source of the component, if any
				DstDTO componentDstDTO = null;
				if (rgInputDTO.getDstDTOMap()!=null) {
					 // A component with no entry in the map keeps a null DST and is treated as
					 // having no data source.
					 componentDstDTO = rgInputDTO.getDstDTOMap().get(componentId); 
				}
				// Runs for every component, so DataSrc is set whether or not a request is sent.
				updateComponentStyleDataSourceName(component, componentDstDTO);

				// A DST id of 0 also counts as no data source; getDstId must not be null here.
				if ((componentDstDTO != null) && (componentDstDTO.getDstId().longValue() != 0L)) {					
					//DGS threads			
					dgsThreadName = "dgsThread" + i + "_" + Thread.currentThread().getName();
					i++;
				
					//instantiate a new DGS thread
					dgsThread = new DGSThreads(rgInputDTO,
													dgsThreadCounter,
													component,							
													componentDstDTO,
													outputLangCd,
													previewNb,dataXML);
					
					//*Handle data sign off flag
					if (previewNb == 6) {
						// When previewNb is 6 the request is told to ignore data sign-off; other
						// preview numbers keep the default.
						dgsThread.setIgnoreDataSignOff(true);
					}
					
					//*synchronise on the dgs thread counter
					//this is for incrementing the counter.
					//the dgsThreadCounter will be checked later for finding whether any thread is running
					synchronized(dgsThreadCounter) {
						// The count is raised before the request is queued, so the check after
						// waitForAll expects it to be back at zero.
						dgsThreadCounter.incrementThreadCount();
					}
					
					dgsThreadPool.addRequestToPool(dgsThread);		
					if (isDebugEnabled) {
						LoggingHelper.logDebug(log, tid,GetDataHelper.getLogMessagePrefix(rgInputDTO, previewNb) 
								+ dgsThreadName + " has been instantiated for RG DGS ");
					}
				}
				else { //DGS thread is not required
					// The placeholder keeps the DataXML complete, with an entry whose data set is
					// empty.
					handleComponentWithoutDataSource(dataXML, Long.valueOf(component.ComDt.Id));
				}
			}
			
			//after ALL the threads have been started >> we WAIT for all threads to finish.
			//the dgsThreadCounter will be checked later for finding whether any thread is running
			//
			//no MORE changes are required to the thread counter after this point.
			if (dgsThreadPool != null) {
				try {
					// Blocks until the pool reports all queued requests done; an interruption is
					// reported as fatal with code 10.
					dgsThreadPool.waitForAll();
				} catch (InterruptedException e) {
					LoggingHelper.logErrorThrowFatal(log, tid,GetDataHelper.getLogMessagePrefix(rgInputDTO, previewNb) 
							+ "Interrupted when waiting for DGS threads to finish",  
							10);
				}
				if (isDebugEnabled) {
					LoggingHelper.logDebug(log, tid, GetDataHelper.getLogMessagePrefix(rgInputDTO, previewNb) 
							+ "DGS threads finished");
				}
				//Update the logs
				PerformanceLogger.info(EntityUtil.intValueSafe(reportInstanceId.longValue()), "Finished DGS requests");
			}
			
			if (isDebugEnabled) {
				LoggingHelper.logDebug(log, tid, GetDataHelper.getLogMessagePrefix(rgInputDTO, previewNb) 
						+ "DGSThreads should all be finished");
			}				
			
			//*check for the final value of the dgsThreadCount
			synchronized (dgsThreadCounter) {
				// A count other than zero only logs a warning, and dataXML is still returned.
				int dgsThreadCnt = dgsThreadCounter.getThreadCount();					
				if (dgsThreadCnt != 0) {
					LoggingHelper.logWarning(log, tid, GetDataHelper.getLogMessagePrefix(rgInputDTO, previewNb) 
							+ "DGS thread count is  not zero. Some DGS threads are still running !!" );
				}
			}
			
			RGLogHelper.createReportLogMessage(rgInputDTO, "Get Data Completed", startTime);
			
	    } catch  (Exception e) {			
	    	// Every exception raised in the try, including fatal ones from the steps above, is
	    	// reported here again with code 10.
	    	LoggingHelper.logErrorThrowFatal(log, tid, GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb) 
	    			+ "Error occured in a GetDataProcessor", e, 10);			
	    } finally {
	    	// Runs on success and on failure, so later stages never see these three maps on the
	    	// shared input DTO.
	    	cleanup(rgInputDTO);		    	
	    }   
		
		return dataXML;
		
	}
	
	/**
	 * The property is in seconds: "30" gives 30000 ms, while "0", "-5", a missing value or "abc"
	 * all leave 0.
	 */
	private void setDGSTimeout()  {
		
		//set the DGS thread Timeout value (configured in seconds).
		try {
			String strDGSTimeout = FilePropertyManager.getProperty(tid,"DGS_THREAD_TIMEOUT", "/config/VRSLocal.properties");
			int dgsTimeoutSeconds = Integer.parseInt(strDGSTimeout);
			if (dgsTimeoutSeconds >0) {
				dgsTimeoutMillis = (dgsTimeoutSeconds * 1000); 
			}
		} catch (Exception e) {
			dgsTimeoutMillis = 0;
		}
		
	}
	
	/**
	 * Unlike the timeout there is no fallback; any parse or read failure is reported as fatal with
	 * code 15001.
	 */
	private void setMaxDGSThreads() throws VermilionFatalException {
		
		try {
			maxDGSThreads = Integer.parseInt(FilePropertyManager.getProperty(tid,
					"MAXIMUM_DGS_THREADS","/config/VRSLocal.properties"));
					
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid, GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb) 
					+ "Error when getting" + "MAXIMUM_DGS_THREADS" 
					+ " from the property file ", e, 15001);
		}		
	}
	
	
	/**
	 * Puts under the component's ComDt.Id, replacing any entry already stored for that key.
	 */
	private void handleComponentWithoutDataSource(DataXML rootData, Long componentId) {
		
		Data componentDataModel = new Data(componentId.longValue());
		componentDataModel.componentDataSet = new DSTInstanceDataSet();		
		rootData.Data.put(componentId, componentDataModel);
		
	}
	
	
	/**
	 * A null DST, a null name or a name of only spaces gives "empty datasource"; any other name is
	 * stored untrimmed, so " Sales " stays " Sales ".
	 */
	private void updateComponentStyleDataSourceName(Component component, DstDTO dstDTO) {
		
		if (dstDTO == null || dstDTO.getDstName()== null || dstDTO.getDstName().trim().length()==0 ) {
			component.ComDt.DataSrc = "empty datasource";
		}
		else {
			component.ComDt.DataSrc = dstDTO.getDstName();
		}
		
	}
	
	
	/**
	 * The maps are set to null rather than emptied.
	 */
	private void cleanup (RGInputDTO rgInputDTO) {		
		rgInputDTO.setDstEntitiesMap(null);
		rgInputDTO.setComponentKeyEntityValuesMap(null);
		rgInputDTO.setComponentOverrideRSTValuesMap(null);
	}
	
}
