/*
 * Starts and stops the workflow engine for every tenancy configured under "WF_ENGINE_TENANCIES".
 * For each tenancy it resets task state, then starts one status thread, one polling thread and a
 * pool of queue-processor threads. All of these share one task queue and one in-progress set for
 * that tenancy. It also keeps the per-tenancy reset flag and reason: worker threads set them on
 * certain fatal errors, and `resetWFEngine` clears them. Threads from all tenancies are kept in
 * one static list so they can all be stopped together.
 */
package com.tordanor.vrs.wf.wfclient;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.util.IVRSProcess;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WFClient implements IVRSProcess {

    private static Log logManager = LogFactory.getLog(WFClient.class);
    /**
     * Holds threads of every tenancy; every change to it is made while holding its own monitor.
     */
    private static List<WFClientThread> clientThreads = new ArrayList<WFClientThread>();
    /**
     * Guarded by the static synchronized accessors below, which lock on the class, so a flag and
     * its reason change together.
     */
    private static Hashtable<Integer, Boolean> resetWFEngineFlags = new Hashtable<Integer, Boolean>();
    private static Hashtable<Integer, String> resetWFEngineReasons = new Hashtable<Integer, String>();
    /**
     * Filled by `startProcess` and set back to null by `stopProcess`.
     */
    private int[] tenancies = null;


    @Override
    public void startProcess() throws VermilionFatalException, VermilionNonFatalException {

        startProcess(false);
    }


    private void startProcess(boolean addShutDownHook) throws VermilionFatalException, VermilionNonFatalException {

        // If the tenancy list cannot be read, nothing starts and the error is only logged; callers
        // get no exception from this path.
        try {

            // Get the tenancies for the workflow engine to run.
            tenancies = VRMUtility.getClientTenancies("WF_ENGINE_TENANCIES");

            // Attempt to start the workflow engine for each tenancy
            for (int tid : tenancies) {

                // Add shutdown hook thread to record the stop event when the JVM is shut down
                if (addShutDownHook) {
                    Runtime.getRuntime().addShutdownHook(new WfShutDownHookThread(tid));
                }

                // A failure for one tenancy does not stop the others from starting
                try {
                    // If requested, a shutdown hook has already been registered for this tenancy,
                    // even if its start fails here.
                    startWorkflowProcess(tid);

                } catch (Exception e) {

                    logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error starting workflow engine", e);
                }
            }

        } catch (Exception e) {

            logManager.error("Error running workflow engine", e);
        }
    }


    /**
     * Starts a workflow engine to process workflow tasks for a specific tenancy
     *
     * @param tid
     * @throws VermilionFatalException
     */
    public static void startWorkflowProcess(int tid) throws VermilionFatalException, VermilionNonFatalException {

        // Thread related items
        BlockingQueue<Integer> taskQueue;
        // Shared by both producer threads and all processor threads of this tenancy, so a task id
        // can be queued or running at most once.
        Set<Integer> inProgressTasks;

        try {

            int statusInterval, pollingInterval, queueThreadPoolSize, resetShutdownWindowInMs;

            // Create the queue to hold the tasks to be processed by the TaskQueueProcessorThread
            taskQueue = new LinkedBlockingQueue<Integer>();

            // Create a synchronized set to ensure tasks are not added to the queue
            // twice by the WFClientPollingThread or TaskStatusThread threads
            inProgressTasks = Collections.synchronizedSet(new HashSet<Integer>());

            // Get application config

            // How often to check for changes to task statuses/schedule obligation status
            statusInterval = VRMUtility.getWfClientStatusInterval(tid);

            // How long to wait between polling for auto / manual tasks
            pollingInterval = VRMUtility.getWfClientPollingInterval(tid);

            // Milliseconds; the polling thread uses it to stop the engine when the same reset
            // reason recurs within this window.
            resetShutdownWindowInMs = VRMUtility.getWfResetShutdownWindow();

            // How many queue threads to have
            queueThreadPoolSize = 2;
            try {
                // A missing or non-numeric property falls back to 2. A value of 0 or less starts
                // no processor threads, so queued tasks would never run.
                queueThreadPoolSize = Integer.parseInt(FilePropertyManager.getProperty(tid, "NO_OF_AUTO_THREADS", "/config/VRSLocal.properties"));
            } catch (Exception e) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Unable to get " + "NO_OF_AUTO_THREADS" + " value from local properties. Defaulting to " + queueThreadPoolSize, e);
            }

            // Set all tasks to the status expected at application startup
            resetWFEngine(tid);

            // Create and start all threads necessary for this workflow engine
            synchronized (clientThreads) {

                // Start the task status thread
                TaskStatusThread taskStatusThread = new TaskStatusThread(tid, statusInterval, taskQueue, inProgressTasks);
                // `resetWFEngine` above has already returned at this point; it retries until it
                // succeeds or is interrupted. Each thread is added to the list before it is
                // started so `stopProcess` can always reach it.
                clientThreads.add(taskStatusThread);
                taskStatusThread.start();

                // Start the polling thread
                WFClientPollingThread pollingThread = new WFClientPollingThread(tid, pollingInterval, resetShutdownWindowInMs, taskQueue, inProgressTasks);
                clientThreads.add(pollingThread);
                pollingThread.start();

                // Start the queue processing threads
                for (int i = 0; i < queueThreadPoolSize; i++) {
                    // The loop index gives names ending 0 to n-1.
                    TaskQueueProcessorThread taskQueueProcessorThread = new TaskQueueProcessorThread(tid, i, taskQueue, inProgressTasks);
                    clientThreads.add(taskQueueProcessorThread);
                    taskQueueProcessorThread.start();
                }

                // The start event is recorded only after every thread of this tenancy has started.
                AuditTrail.wfStartEvent(tid);
            }

        } catch (Exception e) {

            // Throw a fatal exception
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error ocurred in workflow startup: " + e, e);
            // Wrapped with error code 10. Threads started before the failure stay in
            // `clientThreads` and keep running.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error ocurred in workflow startup: " + e, 10, e);
        }
    }


    /**
     * Blocks the caller until both server calls succeed in one pass, with a 30-second pause
     * between attempts. If `checkRunningScheduleStatuses` fails, `resetTasks` is run again on the
     * next pass. The reset flag and reason are cleared at the end, whether the reset succeeded or
     * the wait was interrupted.
     */
    public static void resetWFEngine(int tid) {

        boolean resetSucceeded = false;

        while (!resetSucceeded) {

            try {

                WFEngineBD.resetTasks(tid);
                WFEngineBD.checkRunningScheduleStatuses(tid);
                resetSucceeded = true;

                logManager.info(VRMUtility.getTenancyPrefix(tid) + "Workflow engine initialised");

            } catch (Exception e) {

                logManager.info(VRMUtility.getTenancyPrefix(tid) + "Error initialising workflow engine");
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "VRS server may be unavailable. Retry in 30 seconds");

                try {
                    Thread.sleep(30000);
                } catch (InterruptedException ie) {
                    // Interruption ends the retries without a successful reset, and the flag is
                    // still cleared below.
                    break;
                }
            }
        }

        // The reset has succeeded / failed. Clear the reset flag.
        unsetResetWFEngineFlag(tid);
    }


    @Override
    public void stopProcess() {

        synchronized (clientThreads) {

            // Stop all the threads
            for (WFClientThread clientThread : clientThreads) {
                // `stopThread` only sets the stop flag and interrupts; this does not wait for the
                // threads to finish.
                clientThread.stopThread();
            }

            for (int tid : (tenancies != null ? tenancies : new int[0])) {

                // Records a stop event for each tenancy. The shutdown hooks also record one when
                // the JVM exits.
                AuditTrail.wfStopEvent(tid);
            }

            tenancies = null;
            clientThreads.clear();
        }
    }


    /**
     * Stops the threads of every tenancy, not only the tenancy that failed. Unlike `stopProcess`,
     * it records no stop event and leaves `tenancies` as it is. When the polling thread calls it,
     * that thread is among those stopped.
     */
    public static void shutDownOnError() {

        synchronized (clientThreads) {

            // Stop all the threads
            for (WFClientThread clientThread : clientThreads) {
                clientThread.stopThread();
            }

            clientThreads.clear();
        }
    }


    public static synchronized void unsetResetWFEngineFlag(int tid) {

        // The flag is stored as false rather than removed; either way `getResetWFEngineFlag`
        // returns false.
        resetWFEngineFlags.put(tid, false);
        resetWFEngineReasons.remove(tid);
    }


    /**
     * A null or empty reason removes any stored reason. The polling thread then cannot match it
     * against a previous reason, so it will not shut down on that reset.
     */
    public static synchronized void setResetWFEngineFlag(int tid, String reason) {

        resetWFEngineFlags.put(tid, true);

        // Also store the reason for flagging a reset
        if (reason != null && reason.length() > 0) {

            resetWFEngineReasons.put(tid, reason);

        } else {

            resetWFEngineReasons.remove(tid);
        }
    }


    /**
     * A tenancy that never had a flag set reads as false.
     */
    public static synchronized boolean getResetWFEngineFlag(int tid) {

        if (resetWFEngineFlags.containsKey(tid)) {

            return resetWFEngineFlags.get(tid).booleanValue();
        }

        return false;
    }


    public static synchronized String getResetWFEngineReason(int tid) {

        return resetWFEngineReasons.get(tid);
    }


    /**
     * Returns true only for a `VermilionFatalException` with error code 307, 309 or 310; every
     * other exception returns false.
     */
    public static boolean resetRequired(Exception e) {

        if (e instanceof VermilionFatalException) {
            VermilionFatalException vfe = (VermilionFatalException)e;
            return  (vfe.getErrorCode() == 307
                        || vfe.getErrorCode() == 310
                        || vfe.getErrorCode() == 309);
        }

        return false;
    }


    /**
     * Returns once the threads have started. Those threads keep the JVM running, because they are
     * created from the main thread and are not marked as daemons.
     */
    public static void main(String[] args) {
        try {

            Locale jvmLocale = Locale.getDefault();
            logManager.info("JVM Locale: " + jvmLocale.toString());

            WFClient client = new WFClient();
            client.startProcess(true);

        } catch (Exception e) {

            logManager.error(e);
        }
    }
}
