/*
 * Schedules entity synchronisation runs per tenancy on daemon timers, driven by SCHEDULED_SYNC
 * properties. startProcess reads the tenancy list and, for each tenancy, builds one instance into
 * the static entitySyncTimers registry; started through main, it also registers a stop-event
 * shutdown hook per tenancy whose timer started. Each
 * constructor parses its tenancy's properties, schedules EntitySyncTimerTask runs on its own Timer
 * and records a start event. stopProcess records stop events, cancels every registered timer and
 * empties the registry, while synchroniseEntityNow runs a single task at once, outside any
 * schedule.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.util.AuditTrail;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntitySyncTimer implements IVRSProcess {

	private static Log log = LogFactory.getLog(EntitySyncTimer.class);
	
	/**
	 * Static and keyed by tenancy id. The no-argument instance that runs startProcess and
	 * stopProcess therefore sees the per-tenancy instances built from it.
	 */
	private static Hashtable<Integer,EntitySyncTimer> entitySyncTimers = new Hashtable<Integer,EntitySyncTimer>();
	
	private static final String SCHED_SYNC_PROP_PREFIX  = "SCHEDULED_SYNC";
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, the repeat interval for time-of-day schedules. The
	 * value fits in an int, so the int multiplication does not overflow.
	 */
	private static final long DAY_IN_MILLIS = 1000 * 60 * 60 * 24; 
	
	private Timer timer;
	
	private int tid;
	
	public EntitySyncTimer() {
		
	}
	
	public EntitySyncTimer(int tid) throws VermilionFatalException {
		
		this.tid = tid;
		
		// set up scheduler
		
		log.info(VRMUtility.getTenancyPrefix(tid) + "Entity Synchronisation timer starting");
		
		// get properties from resource file if there
		
		HashMap<String,String> props = FilePropertyManager.getResource(tid, "/config/VRSLocal.properties");
		
		// Made once the properties are read, so a failed read leaves no timer thread behind. A
		// daemon timer does not keep the JVM alive on its own, which is why main starts a
		// looping non-daemon thread.
		timer = new Timer(true);

		// Every key starting with the prefix defines a separate schedule, so a tenancy can have
		// several entities or times. Blank values only produce a warning.
		for (String key : props.keySet()){
			
			if (key.startsWith(SCHED_SYNC_PROP_PREFIX)) {
				
				String strPropVal = props.get(key);
				
				if (strPropVal==null || strPropVal.trim().length() <= 0) {
					log.warn(VRMUtility.getTenancyPrefix(tid) + "Entity synchronisation property " + key + " has no value");
				}
				else {
					scheduleEntitySync(strPropVal);
				}
				
			}
			
		}
		
		AuditTrail.entitySyncStartEvent(tid);
		
	}
	
	public void startProcess() throws VermilionFatalException, VermilionNonFatalException {
		startProcess(false);
	}
	
	private void startProcess(boolean addShutDownHook) throws VermilionFatalException, VermilionNonFatalException {
	        
	        try {
							
				// Find out which tenancies to synchronise
				int[] tenancies = VRMUtility.getClientTenancies("ENTITY_SYNC_TENANCIES");
	
				// For each tenancy, start an entity synchronisation timer
				for (int tid : tenancies) {
					
					// Failures are caught per tenancy, so one bad configuration does not stop the
					// others. No hook is added for a tenancy whose timer failed to start.
					try {
						EntitySyncTimer entSyncTimer = new EntitySyncTimer(tid);
						entitySyncTimers.put(tid, entSyncTimer);
						
						// Add shutdown hook to record the stop event
						if (addShutDownHook)
							Runtime.getRuntime().addShutdownHook(new EntitySyncShutDownHookThread(tid));
					}
					catch (Exception e) {
						log.error(VRMUtility.getTenancyPrefix(tid) + "Error running entity synchronisation timer",e);
					}
					
				}
	        } catch (Exception e) {
	            log.error("Error entity synchronisation timer",e);
	        }
	}
	
	public void stopProcess() {
		
		for (int tid : entitySyncTimers.keySet()) {

			EntitySyncTimer entSyncTimer = entitySyncTimers.get(tid);
			if (entSyncTimer != null) {
				AuditTrail.entitySyncStopEvent(tid);
				// The stop event is recorded before cancelling. Cancelling drops all future runs
				// on that timer, but a run already executing finishes.
				entSyncTimer.cancel();
			}
			
		}
		entitySyncTimers.clear();
		
	}
	
	
	private void cancel() {
		
		log.info(VRMUtility.getTenancyPrefix(tid) + "Entity Synchronisation timer stopping");
		
		if (timer != null)
			timer.cancel();
	
	}

	/**
	 * Uses the first SCHEDULED_SYNC property whose first field matches entityCode, ignoring case,
	 * only to read its exact-sync flag and key field; with no match they stay false and null.
	 * HashMap order is unspecified, so if two properties name the same entity either may be used.
	 * Logging and audit are always on here, and the task starts at once on a new daemon timer with
	 * the caller's user, host, IP and request id.
	 */
	public static void synchroniseEntityNow(int tid, String entityCode, int userId,  String clientHost, String clientIP, long requestId) throws VermilionFatalException  {

		String keyField = null;
		
		boolean isExactSync = false;
		
		// get properties from resource file if there
		
		HashMap<String,String> props = FilePropertyManager.getResource(tid, "/config/VRSLocal.properties");
		
		for (String key : props.keySet()){
			
			if (key.startsWith(SCHED_SYNC_PROP_PREFIX)) {
				
				String strPropVal = props.get(key);
				
				if (strPropVal!=null && strPropVal.trim().length() > 0) {
					
					String[] parts = strPropVal.split(",");
					
					if (parts[0].equalsIgnoreCase(entityCode)) {
					
						if (parts.length>4 && parts[4].equals("1"))
							isExactSync = true;
							
						if (parts.length>5 && parts[5].length()>0) {
							keyField = parts[5];
						}
						
						break;
						
					}
					
				}
				
			}
			
		}
		
		
		final Timer nowTimer = new Timer(true);
		final EntitySyncTimerTask nowTask = new EntitySyncTimerTask(tid,entityCode,userId,clientHost,clientIP,requestId,true,true,isExactSync,keyField);
		nowTimer.schedule(new TimerTask() {
			public void run() {
				try {
					nowTask.run();
				}
				finally {
					nowTimer.cancel();
				}
			}
		},0);
		
	}
	
	private void scheduleEntitySync(String strProps) {
	
		String entityCode=null;
		String schedule=null;
		boolean doLog = true;
		boolean doAudit = true;
		boolean isExactSync = false;
		String keyField = null;
		
		// Fields are code, schedule, log flag, audit flag, exact flag and key field. Only a
		// literal "0" turns log or audit off, and only "1" turns exact sync on. For
		// "CUST,<schedule>,0,,1,ID" this gives doLog false, doAudit true, isExactSync true and
		// keyField "ID". With fewer than two fields, code and schedule both stay null.
		String[] parts = strProps.split(",");
	
		if (parts.length > 1) {
			entityCode = parts[0];
			schedule = parts[1];
		}
		
		if (entityCode ==null || entityCode.length()==0) {
			log.warn("Entity code not defined: " + strProps );
			return;
		}
		else if (schedule ==null || schedule.length()==0) {
			log.warn("Schedule not defined: " + strProps );
			return;
		}
		
		if (parts.length > 2 && parts[2].equals("0")) {
			doLog = false;
		}
		
		if (parts.length > 3 && parts[3].equals("0")) {
			doAudit = false;
		}

		if (parts.length > 4 && parts[4].equals("1")) {
			isExactSync = true;
		}
		
		if (parts.length > 5 && parts[5].length()>0) {
			keyField = parts[5];
		}
		
		// Get an admin user id to log in as
		int userId = 0;
		
		// If the admin lookup fails, the error is logged and scheduling still goes ahead with
		// userId 0.
		try {
			userId = CoreBD.getUserIdByUserType(tid,UserConstants.USER_TYPE_ADMIN);
		}
		catch (VermilionNonFatalException e) {
			log.error(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException error while getting user id during entity synchronisation scheduling: " + e.getMessage(),e);
		}
		catch (VermilionFatalException e) {
			log.error(VRMUtility.getTenancyPrefix(tid) + "VermilionFatalException error while getting user id during entity synchronisation scheduling: " + e.getMessage(),e);
		}
		
		// first try to get time of day
		Date date = SyncHelper.getDateFromSchedule(schedule);
		// A time-of-day schedule takes precedence; only a null result makes the text be tried as a
		// period. A period of zero or less schedules nothing.
		if (date != null) {
			// daily run at given time
			scheduleEntitySync(entityCode,userId,date,doLog,doAudit,isExactSync,keyField);
		}
		else {
			// try to get polling period
			long periodMillis = SyncHelper.getPeriodFromSchedule(schedule);
			if (periodMillis>0) {
				// repeat run every period in millis
				scheduleEntitySync(entityCode,userId,periodMillis,doLog,doAudit,isExactSync,keyField);
			}
			else {
				log.info("Invalid time/period defined: " + strProps );
			}
		}
	
	}
	
	private void scheduleEntitySync(String entityCode, int userId,  Date startTime, boolean doLog, boolean doAudit, boolean isExactSync,String keyField ) {
		
		log.info("Schedule daily synchronisation for entity " + entityCode + " starting " + startTime.toString());
		
		// Fixed-rate timing with a one-day period keeps each run at the same clock time. Under
		// Timer's rules, if startTime is already past, the overdue executions run straight away.
		timer.scheduleAtFixedRate(new EntitySyncTimerTask(tid,entityCode,userId,"","",0,doLog,doAudit,isExactSync,keyField), startTime,DAY_IN_MILLIS);
		
	}
	
	private void scheduleEntitySync(String entityCode, int userId, long periodMillis, boolean doLog, boolean doAudit, boolean isExactSync,String keyField ) {
		
		// The periodic schedule uses fixed-delay timing: the first run comes 5000 ms after
		// scheduling, and each later run comes periodMillis after the previous one actually
		// started.
		log.info("Schedule periodic synchronisation for entity  " + entityCode + " every " + periodMillis + "ms");
		
		// first run after 5 seconds, then every period
		
		timer.schedule(new EntitySyncTimerTask(tid,entityCode,userId,"","",0,doLog,doAudit,isExactSync,keyField), 5000, periodMillis);

	}		
	
public static void main(String args[]) {

		
	 try {
        // Start timers for all configured tenancies
    	 EntitySyncTimer entitySyncTimer = new EntitySyncTimer();
    	 entitySyncTimer.startProcess(true);
   	     
   	     // keep the JVM alive while the daemon timers run
   	     Thread dummyThread = new Thread() {
   	       
                public void run() {
        		while(true) {
        			try {
					sleep(10000);
				}
				catch (InterruptedException e) {
					// don't care
				}
        		}
           }
        
   	     };
   	     // Without this endless sleeping loop the JVM would exit as soon as main returns, because
   	     // every Timer here is a daemon. Interruptions are ignored, so the loop never ends.
   	     dummyThread.start();
   	     
    } catch (Exception e) {
        log.error(e);
    }	

}
	
	
}
