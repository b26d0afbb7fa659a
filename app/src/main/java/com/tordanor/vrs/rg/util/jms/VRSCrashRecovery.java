/*
 * Requeues unfinished report requests for each tenant. main lists tenants through CommonBD and
 * runs crashRecovery for each one. crashRecovery gets the pending JMSQueueData list from
 * RgBD.vrsCrashRecovery and reads the request-queue settings from VRSGlobal.properties. For each
 * entry it resets the data and sends it through a new RequestQueue. crashRecovery logs every
 * failure and does not rethrow, so one tenant's failure never stops the next tenant.
 */
package com.tordanor.vrs.rg.util.jms;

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

/**
 *
 * Description: It is used to recover from the VRS Report generator Application crash.
 *             It puts the reports returned for crash recovery in the
 *             RequestQueue again.
 *
 */


public class VRSCrashRecovery
{
	private static Log logManager = LogFactory.getLog("VRSCrashRecovery");

	/**
	 * Tenant id, used for property lookup, log prefixes and every RgBD call.
	 */
	private int tid;



	 /**
	  * Description: This constructor initializes the tenant id.
	  *
	  * @param tid
	  */

	public VRSCrashRecovery(int tid){
		this.tid = tid;
	}

    /**
     * Description: This method gets the queue properties for the Request Queue.
     */

    private JMSConnectionProperties getJMSConnection() throws VermilionFatalException,VermilionNonFatalException
    {
    	// Reads the destination name, destination type and connection factory name for this
    	// tenant; any failure is wrapped as VermilionFatalException.
    	JMSConnectionProperties ReqQueueConProperties = new JMSConnectionProperties();

    	try
        {
  			String reqDestName	= FilePropertyManager.getProperty(tid,"REQUEST_QUEUE_DESTINATION_NAME","VRSGlobal.properties");
  			String destType = FilePropertyManager.getProperty(tid,"DESTINATION_TYPE", "VRSGlobal.properties");
  			String ConnectionFactoryType = FilePropertyManager.getProperty(tid,"CONNECTION_FACTORY_TYPE", "VRSGlobal.properties");

  			ReqQueueConProperties.setDestinationName(reqDestName);
			ReqQueueConProperties.setDestinationType(destType);
			ReqQueueConProperties.setConnectionFactoryType(ConnectionFactoryType);

		}
    	catch(Exception e)
    	{
			logManager.error(VRMUtility.getTenancyPrefix(tid)+"Error ocurred while getting the values from " + "VRSGlobal.properties" + " file"+e,e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"Error ocurred while getting the values from " +"VRSGlobal.properties" + " file"+e,10, e);
		}

		return ReqQueueConProperties;
    }
    /**
     * Description: This method is used to put the messages again in the
     * 			    RequestQueue in case of Crash.
     */

    public void crashRecovery() 
    {
        try
        {
        	Object obj = null;
    		JMSQueueData queueData = null;
    		RequestQueue reqQueue = null;
    		int iSize = 0;

            // A null list counts as empty: iSize stays 0 and nothing is sent.
            List<JMSQueueData> alQueueData = RgBD.vrsCrashRecovery(tid);

            // Read before the loop, so a property failure aborts recovery even when the list is
            // empty.
            JMSConnectionProperties ReqQueueConProperties = getJMSConnection();

            if(alQueueData !=null)
            {
				iSize = alQueueData.size();
         	}

        	for (int i = 0; i < iSize; i++)
        	{
				// A new RequestQueue is built for every entry because JMSRequestProcess closes the
				// connection after its single send.
				reqQueue = new RequestQueue(tid, ReqQueueConProperties);
        		queueData = alQueueData.get(i);
                logManager.info(VRMUtility.getTenancyPrefix(tid)+"Putting the Report for crash recovery with ReportInstanceID :"+queueData.getReportInstanceID()+"\n in the RequestQueue again ");
                
                // The reset runs before the send. If the send fails, the entry has already been
                // reset and the remaining entries are skipped.
                RgBD.resetData(tid, queueData);
                reqQueue.JMSRequestProcess(queueData);
                queueData=null;

            }
        }
	    catch(Exception e)
        {
        	 // Any failure ends recovery for this tenant; it is only logged, and the caller
        	 // continues.
        	 logManager.error(e);
        }
    }
   
    public static void main(String args[])
    {
		try 
		{
			// Each component's id becomes a tenant id. Only a failure in listing tenants, or a
			// failed cast to ViewCompData, ends the loop early.
			ViewCompListData tenancies = CommonBD.getVRSTenants(1);
			ViewCompData tidData = null;
			VRSCrashRecovery crashRecovery = null;
			for (Object obj : tenancies.getComponents()) 
			{
				tidData = (ViewCompData)obj;
				crashRecovery = new VRSCrashRecovery(tidData.getCompId());	
				crashRecovery.crashRecovery();
			}
		} 
		catch (Exception e) 
		{
       	    logManager.error(e);
		}
    }
}
