/*
 * Re-queues report requests for every tenant after a crash. main fetches the tenant list and runs
 * crashRecovery once per tenant. crashRecovery gets the list of requests to recover from
 * RgBD.vrsCrashRecovery and reads the request-queue settings from VRSGlobal.properties. It then
 * resets each request through RgBD.resetData and resends it with the RequestQueue class of the
 * com.tordanor.vrs.rg.util.jms package, not the one in this package.
 */
package com.tordanor.vrs3.rg2.util.jms;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.JMSConnectionProperties;
import com.tordanor.vrs.rg.biz.data.JMSQueueData;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRSCrashRecovery {
	
	private static Log logManager = LogFactory.getLog("VRSCrashRecovery");
	private int tid;
	
	public VRSCrashRecovery(int tid){
		this.tid = tid;
	}
	
	/**
	 * Builds the request-queue connection settings from three keys in VRSGlobal.properties for
	 * this tenant. Any read failure is logged with the tenancy prefix and rethrown as fatal with
	 * code 10.
	 */
	private JMSConnectionProperties getJMSConnection()
	throws VermilionFatalException, VermilionNonFatalException  {
		
		JMSConnectionProperties  ReqQueueConProperties = new JMSConnectionProperties();
		
		try{
			String reqDestName = FilePropertyManager.getProperty(tid,
					"REQUEST_QUEUE_DESTINATION_NAME",
					"VRSGlobal.properties");
			String destType = FilePropertyManager.getProperty(tid,
					"DESTINATION_TYPE", "VRSGlobal.properties");
			String ConnectionFactoryType = FilePropertyManager.getProperty(
					tid, "CONNECTION_FACTORY_TYPE",
					"VRSGlobal.properties");
			
			ReqQueueConProperties.setDestinationName(reqDestName);
			ReqQueueConProperties.setDestinationType(destType);
			ReqQueueConProperties.setConnectionFactoryType(ConnectionFactoryType);
			
			return ReqQueueConProperties;
		}catch (Exception e) {
			logManager.error(
					new StringBuilder().append(VRMUtility.getTenancyPrefix(tid)).
					append("Error ocurred while getting the values from ").
					append("VRSGlobal.properties").
					append(" file").append(e).toString(), e);
			
			throw new VermilionFatalException(
					new StringBuilder().append(VRMUtility.getTenancyPrefix(tid)).
					append("Error ocurred while getting the values from ").
					append("VRSGlobal.properties").
					append(" file").append(e).toString(), 10, e);
		}
	}

	/**
	 * All exceptions are caught and logged here, so a failure on one request stops the remaining
	 * requests of this tenant but does not reach main.
	 */
	public void crashRecovery(){
		try{
			Object obj = null;
				// A null list is treated as empty, giving zero iterations.
				List<JMSQueueData> alQueueData = RgBD.vrsCrashRecovery(tid);
				JMSConnectionProperties ReqQueueConProperties = getJMSConnection();
				
				int iSize = 0;
				
				if (alQueueData != null){
					iSize = alQueueData.size();
				}
				
				JMSQueueData queueData = null;
				
				for (int i=0;i<iSize;i++){
					// A new RequestQueue is built for each request instead of reusing one across
					// the loop.
					com.tordanor.vrs.rg.util.jms.RequestQueue reqQueue = new com.tordanor.vrs.rg.util.jms.RequestQueue(tid,ReqQueueConProperties);
					
					queueData = alQueueData.get(i);
					
					logManager.info(VRMUtility.getTenancyPrefix(tid)
							+ "Putting the Report for crash recovery "
							+ "with ReportInstanceID :"
							+ queueData.getReportInstanceID() + " \n "
							+ "in the RequestQueue again ");
					// reset the report data before putting it in the queue again
					RgBD.resetData(tid, queueData);
					reqQueue.JMSRequestProcess(queueData);
					
					queueData = null;
				}
		}catch (Exception e) {
			logManager.error(e);
		}
	}

	/**
	 * Iterates the tenants returned by CommonBD.getVRSTenants(1). A failing tenant is handled
	 * inside crashRecovery and does not stop the loop; only a failure fetching the tenant list
	 * ends main early.
	 */
	public static void main(String[] args) {
		try{
			
			ViewCompListData tenancies = CommonBD.getVRSTenants(1);
			
			for (ViewCompData tidData : tenancies.getComponents()) {
				// The component id of each tenant is used as the tid for every lookup and error
				// record.
				VRSCrashRecovery crashRecovery = new VRSCrashRecovery(tidData.getCompId());
				crashRecovery.crashRecovery();
			}
			
		}catch (Exception e) {
			logManager.error(e);
		}
	}
}
