/*
 * Runs the main polling cycle for one tenancy. Each cycle first handles a flagged reset, or
 * re-checks running schedule statuses after an earlier error. It then runs a fixed series of
 * server steps: wait-for-resource tasks, manual tasks, overdue tasks, report status checks,
 * repeating schedules, emails and deferred tasks. Each step catches its own errors, marks
 * `errorFlag` and may flag a reset, and that reset stops the rest of the cycle. If the same reset
 * reason recurs within the configured window, it shuts down every client thread.
 */
package com.tordanor.vrs.wf.wfclient;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;
import com.tordanor.vrs.wf.biz.bd.WfBD;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;

import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class handles polling of the vrs server for tasks to process.
 * It adds tasks to a blocking queue so that they can be processed by a
 * pool of TaskQueueProcessorThread.
 * 
 */
public class WFClientPollingThread extends WFClientThread {

    private static Log logManager = LogFactory.getLog(WFClientPollingThread.class);
    private long period;
    private int resetShutdownWindowInMs;
    /**
     * Set when a step fails, apart from `dirtyDeferredAutomaticTasks` and
     * `checkRunningScheduleStatuses`. At the start of the next cycle it triggers a status check,
     * unless a reset is needed.
     */
    private boolean errorFlag = false;


    /**
     * Reason and end time of the last reset this thread performed; a time of 0 means none yet.
     */
    private String prevResetReason = null;
    private long prevResetTime = 0;


    /**
     * A window of 0 or less turns off the shutdown on repeated resets.
     */
    public WFClientPollingThread(int tid, long period, int resetShutdownWindowInMs, BlockingQueue<Integer> taskQueue, Set<Integer> inProgressTasks) {
        super(tid, taskQueue, inProgressTasks);
        setName("WFClientPollingThread");
        this.period = period;
        this.resetShutdownWindowInMs = resetShutdownWindowInMs;
    }


    @Override
    public void run() {

        logManager.info("Thread started");

        while (!stopped()) {

            long startTime = System.currentTimeMillis();

            try {

                if (!stopped()) {

                    // Check if the workflow engine needs to be reset
                    if (WFClient.getResetWFEngineFlag(getTid())) {

                        long now = System.currentTimeMillis();

                        String resetReason = WFClient.getResetWFEngineReason(getTid());

                        // Safeguard to prevent repeated resets in a short window of time.
                        if (prevResetTime > 0
                                && resetShutdownWindowInMs > 0
                                && ((now - prevResetTime) < resetShutdownWindowInMs)) {

                            // For example, with a 60000 ms window, a last reset at t=1000000 and
                            // now=1030000, the gap of 30000 falls inside the window.
                            logManager.warn("Reset error encountered within the reset window. Reason: " + resetReason);

                            // The workflow engine requires a reset and it's within the reset window.
                            // Shutdown if the last error was the same
                            if (resetReason != null
                                    && prevResetReason != null
                                    && resetReason.equals(prevResetReason)) {

                                logManager.error("Reset error same as previous error and within the reset window - shutting down.");
                                // This also stops this thread. `break` leaves at once, without
                                // resetting and without the usual stop check.
                                WFClient.shutDownOnError();
                                break;

                            } else {

                                // This path is also taken when either reason is null.
                                logManager.warn("Reset error reason different to previous error, proceeding with reset");
                            }
                        }

                        logManager.warn(VRMUtility.getTenancyPrefix(getTid()) + "Database connectivity error has been flagged. WF Engine status needs to be reset.");
                        // Blocks this thread, retrying every 30 seconds, until the reset succeeds.
                        // It clears the flag, so the steps below run in this same cycle.
                        WFClient.resetWFEngine(getTid());

                        // Remember the time and reason of this reset
                        prevResetTime = System.currentTimeMillis();
                        // The time is taken after the reset returns, so the window is measured
                        // from the end of a reset that may have retried many times.
                        prevResetReason = resetReason;

                    } else if (errorFlag) {

                        // A non-critical error occurred. Check that the running schedule and task statuses are correct
                        checkRunningScheduleStatuses();
                    }

                    // Cleared whether the reset or the status-check path ran; failures later in
                    // this cycle set it again for the next cycle.
                    errorFlag = false;
                }

                if (!stopped() && !WFClient.getResetWFEngineFlag(getTid())) {

                  logManager.info("Polling cycle starting");
                  // Each step is guarded so that a failure flagging a reset skips every later step
                  // in the cycle.
                  processWaitForResourceTasks();
                }

                if (!stopped() && !WFClient.getResetWFEngineFlag(getTid())) {
                    processManualTasks();
                }

                if (!stopped() && !WFClient.getResetWFEngineFlag(getTid())) {
                    processOverdueTasks();
                }

                if (!stopped() && !WFClient.getResetWFEngineFlag(getTid())) {
                    processReportStatusCheck();
                }

                if (!stopped() && !WFClient.getResetWFEngineFlag(getTid())) {
                    processRepeatingSchedules();
                }

                if (!stopped() && !WFClient.getResetWFEngineFlag(getTid()) && isEmailNotificationRequired()) {
                    // `isEmailNotificationRequired` is called only when the earlier conditions
                    // hold. If it fails, it returns false and sets `errorFlag`, so emails are
                    // skipped for this cycle.
                    generateEmails();
                }

                if (!stopped() && !WFClient.getResetWFEngineFlag(getTid())) {

                    dirtyDeferredAutomaticTasks();
                }

                if (!WFClient.getResetWFEngineFlag(getTid())) {

                    // The sleep is skipped while a reset is flagged, so the next cycle starts at
                    // once and performs the reset.
                    threadCycleSleep("Polling cycle", startTime, period);
                }

            } catch (InterruptedException e) {

                // `stopThread` interrupts a sleep or a blocking call here; the loop then sees
                // `stopped()` and ends.
                logManager.info("Thread interrupted");
            }
        }

        logManager.info("Thread stopped");
    }


    /**
     * If any non-critical errors occur, the running schedule/task statuses can be checked so that they reflect the servers view of things.
     */
    private void checkRunningScheduleStatuses() {

        logManager.info("Checking statuses on running schedules");

        try {

            WFEngineBD.checkRunningScheduleStatuses(getTid());

        } catch (Exception e) {

            // A failure here does not set `errorFlag`, so the check is not repeated next cycle
            // unless another step fails.
            logManager.error(VRMUtility.getTenancyPrefix(getTid()) + "Error in checkRunningScheduleStatuses method", e);

            // Reset tenancy if required
            if (WFClient.resetRequired(e)) {

                WFClient.setResetWFEngineFlag(getTid(), e.getMessage());
            }
        }
    }


    /**
     * This method queues in-progress 'wait for resource' tasks for processing.
     */
    private void processWaitForResourceTasks() {

        logManager.info("Looking for in-progress wait for resource tasks");

        try {

            // The same tasks are returned every cycle while they stay in progress;
            // `putTaskInQueue` skips any that are still queued or running.
            List<Integer> taskIds = WFEngineBD.getInProgressWaitForTasks(getTid());

            // Get the tasks ids and add them to the queue for processing
            for (int taskId : taskIds) {

                logManager.debug("Queueing wait for resource task " + taskId);
                // The queue created by `WFClient` is unbounded, so this put does not wait for
                // space.
                putTaskInQueue(taskId);
            }

        } catch (Exception e) {

            errorFlag = true;
            logManager.error("Error in processWaitForResourceTasks method", e);

            // Reset tenancy if required
            if (WFClient.resetRequired(e)) {

                WFClient.setResetWFEngineFlag(getTid(), e.getMessage());
            }
        }
    }


    /**
     * This method processes manual tasks.
     */
    private void processManualTasks() {

        logManager.info("Processing manual tasks");

        try {

            WFEngineBD.processManualTasks(getTid());

        } catch (Exception e) {

            errorFlag = true;
            logManager.error("Error in processManualTasks method", e);

            // Reset tenancy if required
            if (WFClient.resetRequired(e)) {

                WFClient.setResetWFEngineFlag(getTid(), e.getMessage());
            }
        }
    }


    /**
     * This method processes overdue tasks.
     */
    private void processOverdueTasks() {

        logManager.info("Processing overdue tasks");

        try {

            WFEngineBD.processOverdueTasks(getTid());

        } catch (Exception e) {

            errorFlag = true;
            logManager.error("Error in processOverdueTasks method", e);

            // Reset tenancy if required
            if (WFClient.resetRequired(e)) {

                WFClient.setResetWFEngineFlag(getTid(), e.getMessage());
            }
        }
    }


    /**
     * This method double-checks the generation status of 'generate report' tasks
     */
    private void processReportStatusCheck() {

        logManager.info("Checking report generation statuses");

        try {

            WFEngineBD.taskStatusChecker(getTid());

        } catch (Exception e) {

            errorFlag = true;
            logManager.error("Error in processReportStatusCheck method", e);

            // Reset tenancy if required
            if (WFClient.resetRequired(e)) {

                WFClient.setResetWFEngineFlag(getTid(), e.getMessage());
            }
        }
    }


    /**
     * This method generates the schedules for schedule definitions awaiting schedule creation
     */
    private void processRepeatingSchedules() {

        logManager.info("Processing repeating schedules");

        try {

            List<SchDefnKeyInfoData> schedDefList = WfBD.getScheduleDefinitionsAwaitingScheduleCreation(getTid());
            SchDefnKeyInfoData schedDef = null;

            // If one schedule cannot be generated, log the error and continue with the others
            for (int i=0; !stopped() && schedDefList != null && i < schedDefList.size(); i++) {

                // Only `VermilionNonFatalException` is handled per definition. Any other exception
                // ends the loop and skips the remaining definitions. The loop also ends early once
                // the thread is stopped, and a null list processes nothing.
                try {

                    schedDef = schedDefList.get(i);
                    WfBD.generateSchedule(getTid(), schedDef);

                } catch( VermilionNonFatalException vermilionNonFatalException) {

                    logManager.error("Error in processRepeatingSchedules: " +
                            vermilionNonFatalException.getMessage(),vermilionNonFatalException);

                    logManager.info("Continuing generation of other Schedules");
                }
            }

        } catch (Exception e) {

            errorFlag = true;
            logManager.error("Error in processRepeatingSchedules method", e);

            // Reset tenancy if required
            if (WFClient.resetRequired(e)) {

                WFClient.setResetWFEngineFlag(getTid(), e.getMessage());
            }
        }
    }


    /**
     * This method generates notification emails
     */
    private void generateEmails() {

        logManager.info("Generating notification emails");

        try {

            WFEngineBD.generateEmails(getTid());

        } catch (Exception e) {

            errorFlag = true;
            logManager.error("Error in generateEmails method", e);

            // Reset tenancy if required
            if (WFClient.resetRequired(e)) {

                WFClient.setResetWFEngineFlag(getTid(), e.getMessage());
            }
        }
    }


    /**
     * Checks the 'Email Notification Required' setting on the server.
     * 
     * @return true if Email Notification Required is set, false if not or if the setting can't be read
     */
    private boolean isEmailNotificationRequired() {

        try {

            return WFEngineBD.isEmailNotificationRequired(getTid());

        } catch (Exception e) {

            errorFlag = true;
            logManager.warn("Unable to get Email Notification Required setting from server. Defaulting to false", e);

            // Reset tenancy if required
            if (WFClient.resetRequired(e)) {

                WFClient.setResetWFEngineFlag(getTid(), e.getMessage());
            }

            // The failure is not passed on: emails are skipped, and `errorFlag` makes the next
            // cycle check schedule statuses.
            return false;
        }
    }


    /**
     * This method flags deferred automatic tasks as dirty.
     */
    private void dirtyDeferredAutomaticTasks() {

        logManager.info("Checking deferred tasks");

        try {

            // Unlike the other steps, a failure here does not set `errorFlag`.
            WFEngineBD.dirtyDeferredAutomaticTasks(getTid());

        } catch (Exception e) {

            logManager.error("Error in dirtyDeferredTasks method", e);

            // Reset tenancy if required
            if (WFClient.resetRequired(e)) {

                WFClient.setResetWFEngineFlag(getTid(), e.getMessage());
            }
        }
    }
}
