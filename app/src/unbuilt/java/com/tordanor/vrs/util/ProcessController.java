/*
 * Starts, stops and reports on a fixed set of background processes held in static fields, behind a
 * lazily created singleton. Each public start, stop or status method passes its static field to a
 * private helper, stores the helper's returned instance back into that field, and then returns the
 * text the helper left in the shared static gstrMsg. Starting creates the process by reflection
 * from its class name only when the field is null, stopping clears the field, and status is read
 * from whether the field is null. The JRS methods touch no field and return fixed text.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.rg.util.jms.JMSReceiveMessagesEventDriven;
import com.tordanor.vrs.wf.wfclient.WFClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Control processes using this class
 */

public class ProcessController
{
    // Use the module logger
    private static Log logManager = LogFactory.getLog(ProcessController.class);
    
    /**
     * Created on the first call to getInstance, which is synchronized so concurrent first calls
     * share one instance.
     */
    private static ProcessController me = null;
   
    // Process Objects
    private static VRSCleanUp vrsCleanUp = null;
    private static JMSReceiveMessagesEventDriven jrsReceiveMessages = null;
    /**
     * A process field is null until its start method creates the instance, and is set back to null
     * by a successful stop; status reports started whenever it is non-null.
     */
    private static WFClient wfClient = null;
    private static EntitySyncTimer entitySyncTimer = null;
    private static ObligationSyncTimer obligationSyncTimer = null;
    private static AuditTrailProcessTimer auditTrailProcessTimer = null;
    
    // Composite return value
    private static String gstrMsg = null;
    
    // Classes
    private static final String OBJ_CLEANUP = "com.tordanor.vrs.util.VRSCleanUp";
    private static final String OBJ_JRS = "com.tordanor.vrs.rg.util.jms.JMSRecieveMessages";
    private static final String OBJ_WFE = "com.tordanor.vrs.wf.wfclient.WFClient";
    /**
     * Class names are loaded with Class.forName and instantiated with newInstance, so each needs a
     * public no-argument constructor and must implement IVRSProcess; a class that cannot be loaded
     * or cast is caught and its message returned.
     */
    private static final String OBJ_ENTSYNC = "com.tordanor.vrs.util.EntitySyncTimer";
    private static final String OBJ_OBLSYNC = "com.tordanor.vrs.util.ObligationSyncTimer";
    private static final String OBJ_AUDITTRAIL = "com.tordanor.vrs.util.AuditTrailProcessTimer";
    
    // Processes
    private static final String PROC_CLEANUP = "VRS Clean Up";
    /**
     * Display names used in the log lines and in every returned message.
     */
    private static final String PROC_JRS = "JRS Receive Messages";
    private static final String PROC_WFE = "Workflow Engine";
    private static final String PROC_ENTSYNC = "Entity Synchronisation";
    private static final String PROC_OBLSYNC = "Obligation Synchronisation";
    private static final String PROC_AUDITTRAIL = "Audit Trail";       
    
    /**
	* Constructor
	*/
    private ProcessController()
    {
    }
        
    /**
	* getInstance method
		* 
		* @return thisInstance
	*/
    public static synchronized ProcessController getInstance()
    {
    	if (null == me)
    	{
    		me = new ProcessController();
    	}
    
    	return me;
    }
    
    /**
	* This returns the process to start.
	*/
    private IVRSProcess startProcess(
    	final IVRSProcess objProc,
    	final String strClass,
    	final String strName)

    {
    	logManager.info("Starting " + strName + " process");
    	
    	IVRSProcess procObj = objProc;
    
    	// Reset before each attempt; every branch below overwrites it, and the catch sets it to
    	// the exception message, which may be null.
    	gstrMsg = "unknown";

    	try
    	{
        	    
    		if (procObj == null)
    		{
    			// Only reached when no instance is held; for OBJ_ENTSYNC this creates a new
    			// EntitySyncTimer and then calls its startProcess.
    			IVRSProcess newObj = (IVRSProcess)(Class.forName(strClass).newInstance());
    			
    	        // If startProcess throws, procObj stays null, so nothing is stored in the field.
    	        newObj.startProcess();
    	        procObj = newObj;

    			gstrMsg = strName + " process started";
    		}
    		else
    		{
    			// An instance already held is returned as is, without a second startProcess call.
    			gstrMsg = 	strName + " process already started";
    		}
    	}
    	catch (Exception e)
    	{
    	    logManager.error(e);
    		gstrMsg = e.getMessage();
    	}
    	
    	// Callers must assign this back to their field; that assignment is the only record of the
    	// process state.
    	return procObj;
    }
    
    /**
	* This returns the process to stop.
	*/
    private IVRSProcess stopProcess(
    	final IVRSProcess objProc,
    	final String strName)
    {
    	logManager.info("Stopping " + strName + " process");
    	
    	IVRSProcess procObj = objProc;
    
    	gstrMsg = "unknown";
    	
    	try
    	{
        	    
    		if (procObj != null)
    		{
    			// If stopProcess throws, the instance is returned unchanged, so the field keeps it
    			// and status still reports started.
    			procObj.stopProcess();

    			// Returning null clears the caller's field so a later start creates a fresh
    			// instance.
    			procObj = null;

	            gstrMsg = strName + " process stopped";
    		}
    		else
			{
    			gstrMsg = 	strName + " process already stopped";
			}
	    }
    	catch (Exception e)
        {
    	    logManager.error(e);
    		gstrMsg = e.getMessage();
        }
    	
    	return procObj;
    }
    
    /**
	* statusProcess.
	* 
	*/
    private void statusProcess(
    	final IVRSProcess objProc,
    	final String strName)
    {
    	logManager.info("Getting " + strName + " process Status");
    	
    	gstrMsg = "unknown";
        	    
        try
    	{
        	
    		// Status is inferred only from the field being set; the process itself is not queried.
    		if (objProc != null)
    		{
    			gstrMsg = "started";
    		}
    		else
    		{
    			gstrMsg = "stopped";
    		}
    	}
        catch (Exception e)
		{
		    logManager.error(e);
			gstrMsg = e.getMessage();
		}
    }
    
    /**
	* This returns a string to say the VRSCleanUp process.
	* 
	* There is no validation that the process is running
	*/
    public synchronized String startVRSCleanUp()
    {
    	// The cast matches OBJ_CLEANUP; the message is read straight after the helper returns
    	// because any later call overwrites the shared gstrMsg.
    	vrsCleanUp = (VRSCleanUp)startProcess(vrsCleanUp, OBJ_CLEANUP, PROC_CLEANUP);
        	    
    	return gstrMsg;
    }
    
    /**
	* This returns a string to say the VRSCleanUp process.
	* 
	* There is no validation that the process is running
	*/
    public synchronized String stopVRSCleanUp()
    {
    	vrsCleanUp = (VRSCleanUp)stopProcess(vrsCleanUp, PROC_CLEANUP);
    	
    	return gstrMsg;
    }
    
    /**
	* This returns a string to say the VRSCleanUp status.
	*/
    public synchronized String statusVRSCleanUp()
    {
    	statusProcess(vrsCleanUp, PROC_CLEANUP);

    	return gstrMsg;
    }
    
    /**
	* This returns a string to say the JRSReceiveMessages process.
	* 
	* There is no validation that the process is running
	*/
    public String startJRSReceiveMessages()
    {
    	// JRS start, stop and status return fixed text and leave every field untouched.
    	return "JRS Receive Messages can no longer be started with process control";
    }
    
    /**
	* This returns a string to say the JRSReceiveMessages process.
	* 
	* There is no validation that the process is running
	*/
    public String stopJRSReceiveMessages()
    {
    	return "JRS Receive Messages can no longer be stopped with process control";
    }
    
    /**
	* This returns a string to say the JRSReceiveMessages status.
	*/
    public String statusJRSReceiveMessages()
    {
    	return "JRS Receive Messages statis can no longer be checked with process control";
    }
    
    /**
	* This returns a string to say the Workflow Engine process.
	* 
	* There is no validation that the process is running
	*/
    public synchronized String startWFE()
    {
    	// Same pattern as the clean-up process, using the WFClient field and OBJ_WFE.
    	wfClient = (WFClient)startProcess(wfClient, OBJ_WFE, PROC_WFE);
    	
    	return gstrMsg;
    }
    
    /**
	* This returns a string to say the Workflow Engine process.
	* 
	* There is no validation that the process is running
	*/
    public synchronized String stopWFE()
    {
    	wfClient = (WFClient)stopProcess(wfClient, PROC_WFE);
    	
    	return gstrMsg;
    }
    
    /**
	* This returns a string to say the Workflow Engine status.
	*/
    public synchronized String statusWFE()
    {
    	statusProcess(wfClient, PROC_WFE);

    	return gstrMsg;
    }
  
    /**
	* This returns a string to say the EntitySyncTimer process.
	* 
	* There is no validation that the process is running
	*/
    public synchronized String startEntitySync()
    {
    	// The timer processes below follow the same start, stop and status pattern, each on its
    	// own static field.
    	entitySyncTimer = (EntitySyncTimer)startProcess(entitySyncTimer, OBJ_ENTSYNC, PROC_ENTSYNC);
    	
    	return gstrMsg;
    }
    
    /**
	* This returns a string to say the ObligationSyncTimer process.
	* 
	* There is no validation that the process is running
	*/
    public synchronized String startObligationSync()
    {
        obligationSyncTimer = (ObligationSyncTimer)startProcess(obligationSyncTimer, OBJ_OBLSYNC, PROC_OBLSYNC);

      return gstrMsg;
    }
    
    /**
	* This returns a string to say the AuditTrailProcessTimer process.
	* 
	* There is no validation that the process is running
	*/
    public synchronized String startAuditTrail()
    {
    	auditTrailProcessTimer = (AuditTrailProcessTimer)startProcess(auditTrailProcessTimer, OBJ_AUDITTRAIL, PROC_AUDITTRAIL);
    	
    	return gstrMsg;
    }
    
    /**
	* This returns a string to say the Entity Synchronisation process.
	* 
	* There is no validation that the process is running
	*/
    public synchronized String stopEntitySync()
    {
    	// Clears entitySyncTimer on success, so the next startEntitySync builds a new timer by
    	// reflection.
    	entitySyncTimer = (EntitySyncTimer)stopProcess(entitySyncTimer, PROC_ENTSYNC);
    	
    	return gstrMsg;
    }
    
    /**
	* This returns a string to say the Obligation Synchronisation process.
	* 
	* There is no validation that the process is running
	*/
    public synchronized String stopObligationSync()
    {
    	obligationSyncTimer = (ObligationSyncTimer)stopProcess(obligationSyncTimer, PROC_OBLSYNC);
    	
    	return gstrMsg;
    }
    
    /**
	* This returns a string to say the Audit Trail process.
	* 
	* There is no validation that the process is running
	*/
    public synchronized String stopAuditTrail()
    {
    	auditTrailProcessTimer = (AuditTrailProcessTimer)stopProcess(auditTrailProcessTimer, PROC_AUDITTRAIL);
    	
    	return gstrMsg;
    }
    
    /**
	* This returns a string to say the Entity Synchronisation status.
	*/
    public synchronized String statusEntitySync()
    {
    	// Reports started or stopped from entitySyncTimer alone.
    	statusProcess(entitySyncTimer, PROC_ENTSYNC);

    	return gstrMsg;
    }
    
    /**
	* This returns a string to say the Obligation Synchronisation status.
	*/
    public synchronized String statusObligationSync()
    {
    	statusProcess(obligationSyncTimer, PROC_OBLSYNC);

    	return gstrMsg;
    }
    
    /**
	* This returns a string to say the Audit Trail status.
	*/
    public synchronized String statusAuditTrail()
    {
    	statusProcess(auditTrailProcessTimer, PROC_AUDITTRAIL);

    	return gstrMsg;
    }
}
