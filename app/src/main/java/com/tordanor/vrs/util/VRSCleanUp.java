/*
 * Runs periodic cleanup of report requests and workflow data, with one java.util.Timer per
 * tenancy. The process gets its tenancy list from configuration, calls startCleanup with staggered
 * start delays and, when started through main, registers a shutdown hook for each tenancy that
 * started. Each tenancy gets a new
 * VRSCleanUp instance that holds its own cleanup-window settings. The timer calls run on that
 * instance at a fixed interval. All instances share the static timers table, which startCleanup
 * replaces entries in and stopProcess empties.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class Maintains VRS related Clean Up Daemon Process.
 */
public class VRSCleanUp extends TimerTask implements IVRSProcess {
	//Logger Reference
	private static Log logManager = LogFactory.getLog(VRSCleanUp.class);

	/**
	 * Maps tenancy id to its live Timer; it is static and shared by all instances, so restarting
	 * one tenancy cancels only that tenancy's earlier timer.
	 */
	private static Hashtable<Integer, Timer> timers = new Hashtable<Integer, Timer>();
	
	/**
	 * Becomes true only when both window times parse and are valid and differ; while false, every
	 * timer tick runs cleanup.
	 */
	private boolean cleanupWindowConfigured = false;
	private int startHour = 0;
	private int startMin = 0;
	private int stopHour = 0;
	private int stopMin = 0;
	/**
	 * Stays 0 for the no-argument instance that main uses only to call startProcess.
	 */
	private int tid = 0;
	
	public VRSCleanUp() {
	}
	
	public VRSCleanUp(int tid ) {
		this.tid = tid;
	}

	/**
	 * This Method Starts the cleanup timer task for each enabled tenancy.
	 */
	public void startProcess() throws VermilionFatalException, VermilionNonFatalException {
		startProcess(false);
	}
	
	/**
	 * This Method Starts the cleanup timer task for each enabled tenancy and adds
	 * a shutdown hook for each of them.
	 * 
	 * @param addShutDownHook
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	private void startProcess(boolean addShutDownHook) throws VermilionFatalException, VermilionNonFatalException {
		// Incremented before each start, so the first tenancy begins after 1 minute, the second
		// after 2, and so on, spreading their first runs apart.
		int minDelay = 0;
		try {
			//Get the explicitly enabled tenancies for this service.
			int[] enabledTenancies = VRMUtility.getClientTenancies("CLEANUP_TENANCIES");
			for(int tid : enabledTenancies) {
				try {
					minDelay++;
					// A failure for one tenancy is logged and the loop goes on to the next, so one
					// bad configuration doesn't block the others.
					startCleanup(minDelay, tid);
					if(addShutDownHook) Runtime.getRuntime().addShutdownHook(new CleanupShutDownHookThread(tid)); // Add CleanUp Shut down hook
				} catch (Exception e) {
					logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error running cleanup process", e);
				}
			}
		}
		catch(Exception e) {
			logManager.error("Error running cleanup process", e);
		}
	}
	
	/**
	 * This Method schedules the cleanup timer task for a tenancy, replacing any existing timer.
	 */
	public static void startCleanup(int minDelay, int tid) throws VermilionFatalException, VermilionNonFatalException {
		long iSleepTime = 0;

		try {
			//Read in the cleanup interval in minutes
			String strStartTime = FilePropertyManager.getProperty(tid, "VRS_CLEANUP_SLEEPTIME", "VRSGlobal.properties");
			// The property is in minutes; a value of 15 gives 15*60*1000 = 900000 ms between runs.
			// A value that is not a number falls to the catch below and becomes a fatal exception.
			iSleepTime = Integer.parseInt(strStartTime)*60*1000L;
			// A new task instance is needed each time because a TimerTask can be scheduled only
			// once.
			VRSCleanUp startCleanUp = new VRSCleanUp(tid);
			startCleanUp.getCleanupWindowSettings();
			//Create Timer Using Scheduler
			Timer timer = timers.get(tid);
			// A cancelled Timer cannot take new tasks, so any earlier timer for this tenancy is
			// cancelled and a new one is created and stored.
			if(timer != null) timer.cancel();
			timer  = new Timer();
			timers.put(tid, timer);
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "Created Timer...");

			// The first run comes minDelay minutes from now, and later runs repeat every
			// iSleepTime milliseconds.
			timer.schedule(startCleanUp, getTodayAfterMins(minDelay), iSleepTime);
			AuditTrail.cleanupStartEvent(tid);

		} catch (Exception e) {
			// Logs message
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error ocurred in clean up" + e, e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error ocurred in clean up " + e, 10, e);
		}
	}

	/**
	 * Expects "HH:MM" for both times. Any parsing or range error is only logged, which leaves the
	 * window flag false even if some hour or minute fields were already set.
	 */
	private void getCleanupWindowSettings() { 
		try {
			//Read in the optional cleanup window times
		    String strStart = FilePropertyManager.getProperty(tid, "VRS_CLEANUP_WINDOW_START", "VRSGlobal.properties");
		    String strStop = FilePropertyManager.getProperty(tid, "VRS_CLEANUP_WINDOW_STOP", "VRSGlobal.properties");
			if(strStart != null && strStop != null) {
			    String startArr[] = strStart.split(":");
			    String stopArr[] = strStop.split(":");
			    // Rejects values such as "22" or "22:00:00" that do not split into exactly two
			    // parts.
			    if(startArr.length != 2 || stopArr.length != 2) throw new IllegalArgumentException(VRMUtility.getTenancyPrefix(tid) + "Invalid time format in cleanup window start/stop times");

			    startHour = VRMUtility.convertToInt(startArr[0]);
			    startMin = VRMUtility.convertToInt(startArr[1]);
			    stopHour = VRMUtility.convertToInt(stopArr[0]);
			    stopMin = VRMUtility.convertToInt(stopArr[1]);
			    
			    if((startHour < 0 || startHour > 23) || (startMin < 0 || startMin > 59)) throw new IllegalArgumentException(VRMUtility.getTenancyPrefix(tid) + "Invalid time format in cleanup window start/stop times");
			    if((stopHour < 0 || stopHour > 23) || (stopMin < 0 || stopMin > 59)) throw new IllegalArgumentException(VRMUtility.getTenancyPrefix(tid) + "Invalid time format in cleanup window start/stop times");

			    //Cleanup window is configured only if start and stop times differ
			    if(startHour != stopHour || startMin != stopMin) cleanupWindowConfigured = true;
			}			
		}
		catch(Exception e) {
			logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error reading cleanup window settings. Cleanup service will run at the configured interval 24 hours a day.", e);
		}
	}

	/**
	 * Builds today's start and stop instants and checks where the current time falls. With start
	 * 22:00 and stop 02:00, stop is earlier, so the window covers 23:30 and 01:00 but not 12:00.
	 * With start 08:00 and stop 18:00, only times from 08:00 up to, but not including, 18:00
	 * count.
	 */
	private boolean inCleanUpWindow() {
		boolean retVal = true;
	    GregorianCalendar gcStart = new GregorianCalendar();
	    GregorianCalendar gcStop = new GregorianCalendar();
	    gcStart.set(Calendar.HOUR_OF_DAY, startHour);
	    gcStart.set(Calendar.MINUTE, startMin);
	    gcStart.set(Calendar.SECOND, 0);
	    gcStart.set(Calendar.MILLISECOND, 0);
	    gcStop.set(Calendar.HOUR_OF_DAY, stopHour);
	    gcStop.set(Calendar.MINUTE, stopMin);
	    gcStop.set(Calendar.SECOND, 0);
	    gcStop.set(Calendar.MILLISECOND, 0);
	    
	    long startMillis = gcStart.getTimeInMillis();
	    long stopMillis = gcStop.getTimeInMillis();
	    long nowMillis = new GregorianCalendar().getTimeInMillis();
	    
	    if(stopMillis > startMillis) 
	    	retVal = (nowMillis >= startMillis && nowMillis < stopMillis);
	    else //Times wrap midnight
	    	retVal = (nowMillis >= startMillis || nowMillis < stopMillis);
		
		return retVal;
	}
	
	/**
	 * This Method Stops the various Cleanup process like Timer Task Associated with it.
	 */
	public void stopProcess() {

		// Writes a stop audit event and cancels each timer, then empties the table so a later
		// startCleanup begins with nothing left over.
		for(int tid : timers.keySet()) {
			Timer timer = timers.get(tid);
			if(timer != null) {
				AuditTrail.cleanupStopEvent(tid);
				timer.cancel();
			}
		}
		timers.clear();
	}

	/**
	 * @param mins
	 * @return Date
	 */
	private static Date getTodayAfterMins(int mins) {
		// Takes the current time plus the given minutes, in the JVM default time zone.
		Calendar AftrOneMin = new GregorianCalendar();
		AftrOneMin.add(Calendar.MINUTE, mins);
		logManager.info("[VRSCleanUp] Time after " + mins + " minute(s): " + AftrOneMin.getTime());
		return AftrOneMin.getTime();
	}

	/**
	 * This method executes the timertask to do the cleanup of the VRS.
	 */
	public void run() {
		//Name the thread for the run
		Thread.currentThread().setName(VRSCleanUp.class.getName());
	
		// Ticks outside the window are skipped rather than delayed, so cleanup next runs at the
		// first tick that falls inside the window.
		if(this.cleanupWindowConfigured && !inCleanUpWindow()) {
			logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Outside configured cleanup window. Do nothing");
		}
		else {
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "Cleanup cycle start");
			int wfExpiryDays = 0;
			// A missing or failing property leaves the value at 0, which skips the matching
			// workflow cleanup below.
			try { wfExpiryDays = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid, "WF_CLEANUP_EXPIRY_DAYS", "/config/VRSLocal.properties"), 0); } catch (Exception e) {}
			int misExpiryYears = 0;
			try { misExpiryYears = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid, "WF_MIS_CLEANUP_EXPIRY_YEARS", "/config/VRSLocal.properties"), 0); } catch (Exception e) {}
			try {
				//Call cleanup cancell requests before cancelling all waiting requests
				RgBD.vrsCleanUPCancellations(tid); // Call Cleanup Cancelled Requests
				RgBD.vrsCleanUp(tid); // Call Cleanup waiting Report Requests
				if(wfExpiryDays > 0 )
					WFEngineBD.workflowCleanUp(tid, wfExpiryDays);
				if(misExpiryYears > 0)
					WFEngineBD.workflowMISCleanUp(tid, misExpiryYears);			
	
			} catch (Exception e) {
			 // Exceptions are logged here instead of thrown, because an exception escaping run
			 // would stop this tenancy's Timer for good.
			 if (e instanceof VermilionNonFatalException)
					logManager.error(VRMUtility.getTenancyPrefix(tid) + "Non-Fatal exception ocurred in VRSCleanUp: ERROR: " + e.toString(), e);
			 else if (e instanceof VermilionFatalException)
					logManager.error(VRMUtility.getTenancyPrefix(tid) + "Fatal exception ocurred in VRSCleanUp. ERROR: " + e.toString(), e);
			 else
					logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception ocurred in the timer class of VRSCleanUp. ERROR: " + e.toString(), e);
				// Skips nothing else; the finally block still logs the cycle end.
				return;
			}
			finally {
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "Cleanup cycle end");
			}
		}
	}
	
	/**
	 * This Method starts the cleanup timer tasks for the enabled tenancies. It also adds the shutdown
	 * hook for the timers, so that in case of shutdown the clean up process get stopped.
	 * 
	 * @param args Command Line Argument
	 */
	public static void main (String[] args) {

		try {
			// The default locale is logged because the window checks and scheduled start times use
			// the JVM's local calendar.
			Locale jvmLocale = Locale.getDefault(); 
			logManager.info("JVM Locale: " + jvmLocale.toString());	

			//Initialize VRS Auto Clean Up Class
			VRSCleanUp vrsCleanUp = new VRSCleanUp(); 

			//Start Cleanup process
			vrsCleanUp.startProcess(true);
		} catch (Exception e) {
			logManager.error(e);
		}
	}
}
