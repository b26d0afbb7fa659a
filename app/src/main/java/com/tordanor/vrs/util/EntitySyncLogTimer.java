/*
 * Runs one daemon timer per client tenancy listed under ENTITY_SYNC_TENANCIES, each firing an
 * EntitySyncLogTimerTask every minute when a positive cleanup expiry is configured. A no-argument
 * instance acts as controller: startProcess builds a per-tenancy instance through the int
 * constructor and stores it in the shared static table, and stopProcess cancels every stored timer
 * and empties the table. When started through main, each tenancy whose timer started also gets a
 * JVM shutdown hook that logs its stop event.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.AuditTrail;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class EntitySyncLogTimer implements IVRSProcess {

    private static Logger log = Logger.getLogger(EntitySyncLogTimer.class);
    /**
     * Static and shared by all instances, so the controller's stopProcess reaches every timer
     * startProcess created; Hashtable synchronises each put and get.
     */
    private static Hashtable<Integer, EntitySyncLogTimer> entitySyncLogTimers = new Hashtable<Integer, EntitySyncLogTimer>();

    private Timer timer;
    private int tid;

    public EntitySyncLogTimer() {
    }

    /**
     * Makes the timer, reads the tenancy's sync log properties, schedules the task and records the
     * start event in that order, so the start event is logged only once scheduling has not thrown.
     */
    public EntitySyncLogTimer(int tid) throws VermilionFatalException {
        this.tid = tid;
        log.info(VRMUtility.getTenancyPrefix(tid) + "Entity Synchronisation Log timer starting");

        timer = new Timer(true);

        boolean scheduled = false;
        try {
            // Copied into a TreeMap so keys are held in sorted order before the global properties are
            // extracted.
            TreeMap<String, String> mapSyncLogProps = new TreeMap<String, String>(SyncLogHelper.getSyncLogProperties(tid));

            createEntitySyncLogSchedule(mapSyncLogProps);
            scheduled = true;
        } finally {
            if (!scheduled) {
                timer.cancel();
            }
        }

        AuditTrail.entitySyncLogStartEvent(tid);
    }

    public void startProcess() throws VermilionFatalException, VermilionNonFatalException {
        startProcess(false);
    }

    private void startProcess(boolean addShutDownHook) throws VermilionFatalException, VermilionNonFatalException {
        try {
            int[] tenancies = VRMUtility.getClientTenancies("ENTITY_SYNC_TENANCIES");

            for (int tid : tenancies) {

                // The hook is registered only once the timer is built, so no stop event is logged
                // at JVM exit for a tenancy whose construction failed.
                try {
                    EntitySyncLogTimer entSyncLogTimer = new EntitySyncLogTimer(tid);
                    entitySyncLogTimers.put(tid, entSyncLogTimer);
                    if (addShutDownHook) {
                        Runtime.getRuntime().addShutdownHook(new EntitySyncLogShutDownHookThread(tid));
                    }
                } catch (Exception e) {
                    log.error(VRMUtility.getTenancyPrefix(tid) + "Error running entity synchronisation log timer", e);
                }
            }
        } catch (Exception e) {
            log.error("Exception in entity synchronisation log timer", e);
        }
    }

    public void stopProcess() {
        EntitySyncLogTimer entSyncTimer;

        // Reads from the same table it iterates; the table is cleared only after every timer has
        // been cancelled.
        for (int tid : entitySyncLogTimers.keySet()) {
            entSyncTimer = entitySyncLogTimers.get(tid);
            if (entSyncTimer != null) {
                // Records the entity sync log stop event before cancelling, as the shutdown hook
                // does.
                AuditTrail.entitySyncLogStopEvent(tid);
                entSyncTimer.cancel();
            }
        }

        entitySyncLogTimers.clear();
    }

    private void cancel() {
        log.info(VRMUtility.getTenancyPrefix(tid) + "Entity Synchronisation Log timer stopping");
        // timer is null only on the no-argument controller instance, which startProcess never puts
        // in the table.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void createEntitySyncLogSchedule(TreeMap<String, String> mapProps) {

        TreeMap<String, String> scheduleGlobals = SyncLogHelper.getSyncLogGlobalProperties(mapProps);

        if (log.isDebugEnabled()) {
            log.debug("GLOBALS: " + scheduleGlobals);
        }

        scheduleEntitySyncLogPeriod(scheduleGlobals);
    }

    private void scheduleEntitySyncLogPeriod(TreeMap<String, String> sheduleMap) {
        // First run after 5 seconds, then every 60000 ms, one minute, at a fixed rate.
        long startDelay = 5000;
        long expiryDays = 0;

        // A VermilionNonFatalException from the expiry lookup falls back to 0, which schedules
        // nothing although the timer thread already exists.
        try {
            expiryDays = SyncLogHelper.getExpiryPeriod(sheduleMap);
        } catch (VermilionNonFatalException e) {
            log.warn("You must set the SYNC_LOG_CLEANUP_EXPIRY_DAYS" +
                    " property with a value greater than 0.  Defaulting to no deletion");
            expiryDays = 0;
        }

        // Only a positive expiry schedules the task, so 30 days schedules it and 0 leaves this
        // tenancy's timer idle; the same globals map is handed to the task.
        if (expiryDays > 0) {
            timer.scheduleAtFixedRate(new EntitySyncLogTimerTask(tid, sheduleMap), startDelay, 60000L);
        }
    }

    public static void main(String args[]) {
        try {
            EntitySyncLogTimer entitySyncLogTimer = new EntitySyncLogTimer();
            entitySyncLogTimer.startProcess(true);

            // Keeps the JVM alive so the daemon timers can run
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

        } catch (Exception e) {
            log.error(e);
        }
    }
}
