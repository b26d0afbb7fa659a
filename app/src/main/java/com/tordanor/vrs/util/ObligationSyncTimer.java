/*
 * Runs obligation rule synchronisation on per-tenancy daemon timers configured by SCHEDULED_OBSYNC
 * properties. startProcess reads OBLIGATION_SYNC_TENANCIES and, for each tenancy, stores one
 * instance in the static registry; started through main, it also registers a stop-event shutdown
 * hook for each tenancy whose timer started. Each constructor parses
 * its properties, schedules ObligationSyncTimerTask runs and records a start event. stopProcess
 * records stop events, cancels the timers and clears the registry, while synchroniseObligationsNow
 * runs one task straight away.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.AuditTrail;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObligationSyncTimer implements IVRSProcess {

	private static Log log = LogFactory.getLog(ObligationSyncTimer.class);
	
	/**
	 * Static so that the launcher instance and the per-tenancy instances share it. It is keyed by
	 * tenancy id, and Hashtable synchronizes each put and get.
	 */
	private static Hashtable<Integer,ObligationSyncTimer> obligationSyncTimers = new Hashtable<Integer,ObligationSyncTimer>();
	
	private static final String SCHED_OBSYNC_PROP_PREFIX  = "SCHEDULED_OBSYNC";
	
	/**
	 * 86,400,000 ms, the period used for daily time-of-day schedules.
	 */
	private static final long DAY_IN_MILLIS = 1000 * 60 * 60 * 24; 
	
	private Timer timer;
	
	private int tid;
	
	public ObligationSyncTimer() {
		
	}
	
	public ObligationSyncTimer(int tid) throws VermilionFatalException {
		
		this.tid = tid;
		
		// set up scheduler
		
		log.info(VRMUtility.getTenancyPrefix(tid) + "Obligation Synchronisation timer starting");
		
		// get properties from resource file if there
		
		HashMap<String,String> props = FilePropertyManager.getResource(tid, "/config/VRSLocal.properties");
		
		// Made once the properties are read, so a failed read leaves no timer thread behind.
		timer = new Timer(true);

		// Each key with the prefix is a separate schedule; empty values are logged and skipped.
		for (String key : props.keySet()){
			
			if (key.startsWith(SCHED_OBSYNC_PROP_PREFIX)) {
				
				String strPropVal = props.get(key);
				
				if (strPropVal==null || strPropVal.trim().length() <= 0) {
					log.warn(VRMUtility.getTenancyPrefix(tid) + "Obligation synchronisation property " + key + " has no value");
				}
				else {
					scheduleEntitySync(strPropVal);
				}
				
			}
			
		}
		
		AuditTrail.obligationSyncStartEvent(tid);
		
	}
	
	public void startProcess() throws VermilionFatalException, VermilionNonFatalException {
		startProcess(false);
	}
	
	private void startProcess(boolean addShutDownHook) throws VermilionFatalException, VermilionNonFatalException {
	        
	        try {
							
				// Find out which tenancies to synchronise
				int[] tenancies = VRMUtility.getClientTenancies("OBLIGATION_SYNC_TENANCIES");
	
				// For each tenancy, start an obligation synchronisation timer
				for (int tid : tenancies) {
					
					// Failures are isolated per tenancy, so the loop carries on. No hook is added
					// for a tenancy whose timer failed to start.
					try {
						ObligationSyncTimer oblSyncTimer = new ObligationSyncTimer(tid);
						obligationSyncTimers.put(tid, oblSyncTimer);
						
						// Add shutdown hook to record the stop event
						if (addShutDownHook)
							Runtime.getRuntime().addShutdownHook(new ObligationSyncShutDownHookThread(tid));
					}
					catch (Exception e) {
						log.error(VRMUtility.getTenancyPrefix(tid) + "Error running obligation synchronisation timer",e);
					}
					
				}
	        } catch (Exception e) {
	            log.error("Error in obligation synchronisation timer",e);
	        }
	}
	
	public void stopProcess() {
		
		for (int tid : obligationSyncTimers.keySet()) {

			ObligationSyncTimer obligationSyncTimer = obligationSyncTimers.get(tid);
			if (obligationSyncTimer != null) {
				AuditTrail.obligationSyncStopEvent(tid);
				// The stop event is recorded before cancelling. Cancelling drops future runs, but
				// a run already in progress completes.
				obligationSyncTimer.cancel();
			}
			
		}
		obligationSyncTimers.clear();
		
	}
	
	
	private void cancel() {
		
		log.info(VRMUtility.getTenancyPrefix(tid) + "Obligation Synchronisation timer stopping");
		
		if (timer != null)
			timer.cancel();
	
	}

	/**
	 * Takes the key field from the first SCHEDULED_OBSYNC property whose first field matches the
	 * rule code, ignoring case; with no match the key field is null, and if several match, HashMap
	 * order decides. Unlike scheduled runs, this passes the caller's user id, host, IP and request
	 * id, forces log and audit on, and starts at once on its own daemon timer.
	 */
	public static void synchroniseObligationsNow(int tid, String obligationRuleCode, int userId, String clientHost, String clientIP, long requestId) throws VermilionFatalException  {

		String keyField = null;
		
		// get properties from resource file if there
		
		HashMap<String,String> props = FilePropertyManager.getResource(tid, "/config/VRSLocal.properties");
		
		for (String key : props.keySet()){
			
			if (key.startsWith(SCHED_OBSYNC_PROP_PREFIX)) {
				
				String strPropVal = props.get(key);
				
				if (strPropVal!=null && strPropVal.trim().length() > 0) {
					
					String[] parts = strPropVal.split(",");
					
					if (parts[0].equalsIgnoreCase(obligationRuleCode)) {
					
						if (parts.length>4 && parts[4].length()>0)
							keyField = parts[4];
						
						break;
						
					}
					
				}
				
			}
			
		}
		
		final Timer nowTimer = new Timer(true);
		final ObligationSyncTimerTask nowTask = new ObligationSyncTimerTask(tid,obligationRuleCode,userId,clientHost,clientIP,true,true,keyField,requestId);
		nowTimer.schedule(new TimerTask() {
			public void run() {
				try {
					nowTask.run();
				} finally {
					nowTimer.cancel();
				}
			}
		},0);
		
	}
	
	private void scheduleEntitySync(String strProps) {
	
		String obligationRuleCode=null;
		String schedule=null;
		boolean doLog = true;
		boolean doAudit = true;
		String keyField = null;
		
		// Fields are rule code, schedule, log flag, audit flag and key field. There is no
		// exact-sync field, so the key field sits at index 4. For "RULE1,<schedule>,1,0", doLog
		// stays true, doAudit becomes false and keyField stays null.
		String[] parts = strProps.split(",");
	
		if (parts.length > 1) {
			obligationRuleCode = parts[0];
			schedule = parts[1];
		}
		
		if (obligationRuleCode ==null || obligationRuleCode.length()==0) {
			log.warn("Obligation rule code not defined: " + strProps );
			return;
		}
		else if (schedule ==null || schedule.length()==0) {
			log.warn("Schedule(frequency or time) not defined: " + strProps );
			return;
		}
		
		if (parts.length > 2 && parts[2].equals("0")) {
			doLog = false;
		}
		
		if (parts.length > 3 && parts[3].equals("0")) {
			doAudit = false;
		}
		
		if (parts.length > 4 && parts[4].length()>0) {
			keyField = parts[4];
		}
		
		// first try to get time of day
		Date date = SyncHelper.getDateFromSchedule(schedule);
		// Time of day is tried first; only a null result falls back to a period. A period not
		// above zero leaves the rule unscheduled.
		if (date != null) {
			// daily run at given time
			scheduleObligationSync(obligationRuleCode,date,doLog,doAudit,keyField);
		}
		else {
			// try to get polling period
			long periodMillis = SyncHelper.getPeriodFromSchedule(schedule);
			if (periodMillis>0) {
				// repeat run every period in millis
				scheduleObligationSync(obligationRuleCode,periodMillis,doLog,doAudit,keyField);
			}
			else {
				log.info("Invalid time/period defined: " + strProps );
			}
		}
	
	}
	
	private void scheduleObligationSync(String obligationRuleCode, Date startTime, boolean doLog, boolean doAudit, String keyField ) {
		
		log.info("Schedule daily synchronisation for obligation rule " + obligationRuleCode + " starting " + startTime.toString());
		
		// Scheduled runs use user id 0, an empty host and IP, and request id 0. Fixed-rate timing
		// keeps each daily run at the same clock time.
		timer.scheduleAtFixedRate(new ObligationSyncTimerTask(tid,obligationRuleCode,0,"","",doLog,doAudit,keyField,0L), startTime,DAY_IN_MILLIS);
		
	}
	
	private void scheduleObligationSync(String obligationRuleCode, long periodMillis, boolean doLog, boolean doAudit, String keyField ) {
		
		// The first run comes 5000 ms after scheduling. After that, each run is scheduled
		// periodMillis after the previous one actually started.
		log.info("Schedule periodic synchronisation for obligation rule  " + obligationRuleCode + " every " + periodMillis + "ms");
		
		// first run after 5 seconds, then every period
		
		timer.schedule(new ObligationSyncTimerTask(tid,obligationRuleCode,0,"","",doLog,doAudit,keyField,0L), 5000, periodMillis);

	}		
	
    public static void main(String args[]) {

        try {
            // Start timers for all configured tenancies
            ObligationSyncTimer obligationSyncTimer = new ObligationSyncTimer();
            obligationSyncTimer.startProcess(true);

            // keep the JVM alive while the daemon timers run
            Thread dummyThread = new Thread() {

                public void run() {
                    while (true) {
                        try {
                            sleep(10000);
                        } catch (InterruptedException e) {
                            // don't care
                        }
                    }
                }

            };
            // A non-daemon thread that sleeps in an endless loop keeps the JVM up, since every
            // Timer here is a daemon. Interruptions are ignored, so the loop never ends.
            dummyThread.start();

        } catch (Exception e) {
            log.error(e);
        }

    }
}
