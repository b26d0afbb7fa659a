/*
 * Singleton that starts, stops and reports the state of several background processes. Each process
 * is kept in its own static field, and the field being non-null is what counts as running. Start
 * methods create the process by reflection from its class name and call its startProcess, stop
 * methods call stopProcess and clear the field, and status methods only test the field for null.
 * Each helper writes its outcome text into the shared gstrMsg field, and the public method returns
 * that field straight after the helper call.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.wf.wfclient.WFClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Controls the VRS background processes: starts, stops and reports their status.
 */
public class ProcessController {

	
	/**
	 * Logger used to send exception or debug messages into the log framework
	 */
	private static Log logManager = LogFactory.getLog(ProcessController.class);

	
	/**
	 * Instance reference used in Singleton pattern implementation 
	 */
	private static ProcessController 	me = null;
	/**
	 * Instance reference of VRS Clean Up Process
	 */
	private static VRSCleanUp			vrsCleanUp = null;
	/**
	 * Instance reference of WF Client used for WFE operations 
	 */
	private static WFClient				wfClient = null;
	/**
	 * Instance reference to Entity Sync process 
	 */
	private static EntitySyncTimer		entitySyncTimer = null;			

	/**
	 * Instance reference to Obligation Sync process 
	 */
	private static ObligationSyncTimer	obligationSyncTimer = null;			

	/**
	 * Instance reference to Audit Trail Process 
	 */
	private static AuditTrailProcessTimer auditTrailProcessTimer= null;
	
	/**
	 * Message returned to the client application 
	 */
	private static String gstrMsg = null;

 
	/**
	 * Name of the Class of Clean Up Object
	 */
	private static final String OBJ_CLEANUP = "com.tordanor.vrs.util.VRSCleanUp";
	/**
	 * Name of the Class of JRS Object
	 */
	private static final String OBJ_JRS = "com.tordanor.vrs3.rg2.util.jms.JMSReceiveMessagesEventDriven";
	/**
	 * Name of the Class of WFE Object
	 */
	private static final String OBJ_WFE = "com.tordanor.vrs.wf.wfclient.WFClient";
	/**
	 * Name of the Class of ENTSYNC Object
	 */
	private static final String OBJ_ENTSYNC = "com.tordanor.vrs.util.EntitySyncTimer";
	
	/**
	 * Name of the Class of OBLSYNC Object
	 */
	private static final String OBJ_OBLSYNC = "com.tordanor.vrs.util.ObligationSyncTimer";
	
	/**
	 * Name of the Class of AUDITTRAIL Object
	 */
	private static final String OBJ_AUDITTRAIL = "com.tordanor.vrs.util.AuditTrailProcessTimer";
	
	/**
	 * VRS Clean Up Process Name
	 */
	private static final String PROC_CLEANUP = "VRS Clean Up";
	/**
	 * JRS Process Name
	 */
	private static final String PROC_JRS = "JRS Receive Messages";
	/**
	 * WFE Process Name
	 */
	private static final String PROC_WFE = "Workflow Engine";
	/**
	 * ENTSYNC Process Name
	 */
	private static final String PROC_ENTSYNC = "Entity Synchronisation";

	/**
	 * OBLSYNC Process Name
	 */
	private static final String PROC_OBLSYNC = "Obligation Synchronisation";
	
	/**
	 * AUDIT TRAIL Process Name
	 */
	private static final String PROC_AUDITTRAIL = "Audit Trail";
	
	
	/**
	 * Private constructor for singleton purpose.
	 */
	private ProcessController()
	{
	}
	
	/**
	 * Returns the instance of current class as part for the singleton pattern.
	 * @return The instance of the <code>ProcessController</code>.
	 */
	public static synchronized ProcessController getInstance()
	{
		// Created lazily on first call, under the class lock so only one instance is made.
		if (me == null)
		{
			me = new ProcessController();
		}
		
		return me;
	}


	
	/**
	 * Creates and starts the process if it is not running yet.
	 * 
	 * @param objProc VRS Object instance
	 * @param strClass Class name of the object
	 * @param strName Name of the process 
	 * @return The running process instance, or <b>null</b> if it could not be created.
	 */
	private IVRSProcess startProcess(IVRSProcess objProc, String strClass, String strName)
	{
		// A new instance is created only when objProc is null, so calling start twice leaves the
		// running instance alone. The caller stores the returned reference back into its field.
		logManager.info("Starting " + strName + " process");
		
		// default message
		gstrMsg = "unknown";
		
		try
		{
			
			if (objProc == null)
			{
				// The class needs a public no-argument constructor and must implement IVRSProcess.
				// If loading, creating, casting or starting fails, objProc stays null, the caller's
				// field stays null and the message carries the exception text.
				IVRSProcess objNew = (IVRSProcess) Class.forName(strClass).newInstance();
				
				// start the process
				objNew.startProcess();
				objProc = objNew;
				gstrMsg = strName + " process started";
				
			}
			else
			{
				gstrMsg = strName + " process already started"; 
			}
		}
		catch (Exception e)
		{
			logManager.error(e);
			// getMessage may return null, in which case the caller returns null instead of a
			// status text.
			gstrMsg = e.getMessage(); 
		}
		
		return objProc;
	}


	/**
	 * Stops the process if it is running.
	 * 
	 * @param objProc VRS Object instance
	 * @param strName Name of the process 
	 * @return <b>null</b> if the process was stopped, otherwise the given instance.
	 */
	private IVRSProcess stopProcess(IVRSProcess objProc, String strName)
	{
		// Returns null after a successful stop so the caller clears its field; with a null objProc
		// only the already-stopped message is set.
		logManager.info("Stopping " + strName + " process");
		
		// default message
		gstrMsg = "unknown";
		
		try
		{
			
			if (objProc != null)
			{
				
				// If stopProcess throws, objProc is not cleared, so the field keeps the instance
				// and the status still reports started.
				objProc.stopProcess();
				objProc = null; 
				gstrMsg = strName + " process stopped"; 
			}
			else
			{
				gstrMsg = strName + " process already stopped"; 
			}
		}
		catch (Exception e)
		{
			logManager.error(e);
			gstrMsg = e.getMessage(); 
		}
		
		return objProc;
	}
	
	/**
	 * Sets the status message of the process.
	 * @param objProc VRS Object instance
	 * @param strName Name of the process 
	 */
	private void statusProcess(IVRSProcess objProc, String strName)
	{
		logManager.info("Getting " + strName + " process Status");
		gstrMsg = "unknown";
				
		try
		{
			// The state comes only from whether the field is set; the process object itself is not
			// asked.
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
	
		return;
	}
	
	
	/**
	 * Starts the VRS Clean Up Process. 
	 * 
	 * @return gstrMsg Status of the process 
	 */
	public synchronized String startVRSCleanUp()
	{
		// The returned reference, new or unchanged, replaces the field, and the cast back to the
		// concrete type matches OBJ_CLEANUP.
		vrsCleanUp = (VRSCleanUp) startProcess(vrsCleanUp, OBJ_CLEANUP , PROC_CLEANUP);
		return gstrMsg;
	}
	/** 
	 * Stops the VRS Clean Up Process
	 * 
	 * @return gstrMsg Status of the process 
	 */
	
	public synchronized String stopVRSCleanUp()
	{
		vrsCleanUp = (VRSCleanUp) stopProcess(vrsCleanUp, PROC_CLEANUP);
		return gstrMsg;
	}
	/**
	 * Returns status of VRS Clean Up Process
	 * 
	 * @return gstrMsg Status of the process
	 */

	public synchronized String statusVRSCleanUp()
	{
		statusProcess(vrsCleanUp, PROC_CLEANUP);
		return gstrMsg;
	}
	
	
	/**
	 * JRS Receive Messages Process is not controlled here any more.
	 * 
	 * @return Message saying the process cannot be started
	 */
	public String startJRSReceiveMessages()
	{
		// These methods return fixed text and neither read nor change any process field.
		return "JRS Receive Messages can no longer be started with process control";
	}
	
	
	/**
	 * JRS Receive Messages Process is not controlled here any more.
	 * 
	 * @return Message saying the process cannot be stopped
	 */
	public String stopJRSReceiveMessages()
	{
		return "JRS Receive Messages can no longer be stopped with process control";
	}
	
	
	/**
	 * JRS Receive Messages Process is not controlled here any more.
	 * 
	 * @return Message saying the status cannot be checked
	 */
	public String statusJRSReceiveMessages()
	{
		return "JRS Receive Messages statis can no longer be checked with process control";
	}
	
	
	/**
	 * Starts the WFE Process 
	 * 
	 * @return gstrMsg Status of the execution of the process
	 */
	public synchronized String startWFE()
	{
		// Same pattern as the clean-up process, here with OBJ_WFE and the wfClient field.
		wfClient = (WFClient) startProcess(wfClient,OBJ_WFE , PROC_WFE);
		return gstrMsg;
	}
	
	/**
	 * Stops the WFE Process 
	 * 
	 * @return gstrMsg Status of the process
	 */
	public synchronized String stopWFE()
	{
		wfClient = (WFClient) stopProcess(wfClient, PROC_WFE);
		return gstrMsg;
	}
	
	/**
	 * Returns status of WFE Process
	 * 
	 * @return gstrMsg Status of the process
	 */
	public synchronized String statusWFE()
	{
		statusProcess(wfClient, PROC_WFE);
		return gstrMsg;
	}
	
	
	/**
	 * Starts the Entity Sync Process 
	 * 
	 * @return gstrMsg Status of the process
	 */
	public synchronized String startEntitySync()
	{
		// The entity, obligation and audit trail starts follow the same pattern, each with its own
		// field and class name.
		entitySyncTimer = (EntitySyncTimer) startProcess(entitySyncTimer,OBJ_ENTSYNC , PROC_ENTSYNC);
		return gstrMsg;
	}
	
	/**
	 * Starts the Obligation Sync Process 
	 * 
	 * @return gstrMsg Status of the process
	 */
	public synchronized String startObligationSync()
	{
		obligationSyncTimer = (ObligationSyncTimer) startProcess(obligationSyncTimer,OBJ_OBLSYNC , PROC_OBLSYNC);
		return gstrMsg;
	}
	
	/**
	 * Starts the Audit Trail process 
	 * 
	 * @return gstrMsg Status of the process
	 */
	public synchronized String startAuditTrail()
	{
		auditTrailProcessTimer = (AuditTrailProcessTimer) startProcess(auditTrailProcessTimer,OBJ_AUDITTRAIL , PROC_AUDITTRAIL);
		return gstrMsg;
	}
	

	/**
	 * Clears entitySyncTimer on a successful stop and returns the message set by stopProcess.
	 */
	public synchronized String stopEntitySync()
	{
		entitySyncTimer = (EntitySyncTimer) stopProcess(entitySyncTimer, PROC_ENTSYNC);
		return gstrMsg;
	}
	
	public synchronized String stopObligationSync()
	{
		obligationSyncTimer = (ObligationSyncTimer) stopProcess(obligationSyncTimer, PROC_OBLSYNC);
		return gstrMsg;
	}
	
	public synchronized String stopAuditTrail()
	{
		auditTrailProcessTimer = (AuditTrailProcessTimer) stopProcess(auditTrailProcessTimer, PROC_AUDITTRAIL);
		return gstrMsg;
	}
	

	/**
	 * Reports started or stopped from entitySyncTimer alone.
	 */
	public synchronized String statusEntitySync()
	{
		statusProcess(entitySyncTimer, PROC_ENTSYNC);
		return gstrMsg;
	}
	
	public synchronized String statusObligationSync()
	{
		statusProcess(obligationSyncTimer, PROC_OBLSYNC);
		return gstrMsg;
	}
	
	/**
	 * Reports started or stopped from auditTrailProcessTimer alone.
	 */
	public synchronized String statusAuditTrail()
	{
		statusProcess(auditTrailProcessTimer, PROC_AUDITTRAIL);
		return gstrMsg;
	}

}
