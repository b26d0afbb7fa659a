/*
 * Schedules audit trail stage data migration on a daemon java.util.Timer, repeating at a period
 * read from the SCHED_AUDIT_TRAIL_PROC property for tenancy 1, and offers a one-off immediate run.
 * startProcess builds the timer and schedules AuditTrailProcessTimerTask after a 5 second delay;
 * stopProcess cancels that timer. main runs it standalone and needs an extra thread because daemon
 * timer threads alone let the JVM exit.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditTrailProcessTimer implements IVRSProcess {

	private static Log log = LogFactory.getLog(AuditTrailProcessTimer.class);
	private Timer timer;
	/**
	 * Fixed at tenancy 1; used for the property lookup and the log prefix.
	 */
	private int tid = 1;
	private static final String SCHED_AUDIT_TRAIL_PROC = "SCHED_AUDIT_TRAIL_PROC";
	
	public void startProcess() {
		log.info(VRMUtility.getTenancyPrefix(tid)+"Audit Trail Process Timer starting");
		try {
			// The timer is created before the schedule is checked, so a missing schedule leaves an
			// idle timer that stopProcess still cancels.
			timer = new Timer(true);
			String schedule = FilePropertyManager.getProperty(tid,SCHED_AUDIT_TRAIL_PROC,"VRSGlobal.properties");
			if (schedule == null || schedule.length() == 0) {
				log.warn("Audit Trail Process Schedule not defined.");
				return;
			}
			long periodMillis = SyncHelper.getPeriodFromSchedule(schedule);
			// Only a positive period is scheduled; any other result is logged and the timer stays
			// idle.
			if (periodMillis > 0) {
				log.info("Schedule periodic synchronisation for Audit Trail processing every " + periodMillis + "ms");
				timer.schedule(new AuditTrailProcessTimerTask(), 5000, periodMillis);
			} else {
				log.info("Invalid time/period defined: "+ schedule);
			}
			
		} catch (Exception exception) {
			log.error("Error while Starting Audit Trail Process timer.",exception );
		}
		
	}
	public void stopProcess() {
		log.info(VRMUtility.getTenancyPrefix(tid)+"Audit Trail Process timer stopping.");
		// Null only if startProcess never ran; Timer.cancel may be called repeatedly, so a second
		// stop has no further effect.
		if (timer != null) {
			timer.cancel();
		}
		
	}
	public static void instantAuditTrailProcess() {
		log.info(VRMUtility.getTenancyPrefix(1)+"Instant Audit Trail Process");
		final Timer timer;
		try {
			// Uses its own timer, separate from the one startProcess keeps, and runs the task once
			// with no delay.
			timer = new Timer(true);
			final TimerTask task = new AuditTrailProcessTimerTask();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						task.run();
					} finally {
						timer.cancel();
					}
				}
			}, 0);
		} catch(Exception exception) {
			log.error("Error during Instant Audit Trail Process.",exception);
		}
	}
	public static void main (String args[]) {
		try {
			AuditTrailProcessTimer auditTrailProcessTimer = new AuditTrailProcessTimer();
			auditTrailProcessTimer.startProcess();
			// Keeps the JVM alive so the daemon timer can run
			Thread dummyThread = new Thread() {
				public void run() {
					while (true) {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
						}
					}
				}
			};
			dummyThread.start();
		} catch(Exception e) {
			log.error(e);
		}
	}
}
