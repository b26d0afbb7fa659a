/*
 * Each cycle asks the server which schedules, task schedules and tasks have changed. It
 * recalculates task groups, then updates immediate-task flags and obligation status for each
 * changed schedule. Every task id those updates return is put on the shared task queue for the
 * processor threads. While a tenancy reset is flagged, no cycle work is done, and the polling
 * thread performs the reset.
 */
package com.tordanor.vrs.wf.wfclient;

import com.tordanor.vrs.wf.biz.bd.WFEngineBD;
import com.tordanor.vrs.wf.biz.bd.WfBD;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskStatusThread extends WFClientThread {

    private static Log logManager = LogFactory.getLog(TaskStatusThread.class);
    /**
     * Target cycle length in milliseconds, passed to `threadCycleSleep`.
     */
    private long period;

    public TaskStatusThread(int tid, long period, BlockingQueue<Integer> taskQueue, Set<Integer> inProgressTasks) {
        super(tid, taskQueue, inProgressTasks);
        setName("TaskStatusThread");
        this.period = period;
    }

    @Override
    public void run() {

        logManager.info("Thread started");

        while (!stopped()) {

            long startTime = System.currentTimeMillis();

            try {

                // The flag is read again after the cycle because a failure inside
                // `processDirtyTasks` may have just set it.
                if (!WFClient.getResetWFEngineFlag(getTid())) {

                    logManager.info("Check status cycle starting");

                    processDirtyTasks();
                }

                if (!WFClient.getResetWFEngineFlag(getTid())) {

                    // When the reset flag is set, the sleep is skipped, so the loop comes straight
                    // back to check the flag again.
                    threadCycleSleep("Check status cycle", startTime, period);
                }

            } catch (InterruptedException e) {

                logManager.info("Thread interrupted");
            }
        }

        logManager.info("Thread stopped");
    }


    private void processDirtyTasks() throws InterruptedException {

        try {

            // Get the schedules/tasks whose statuses have changed.
            Map<String, Set<Integer>> dirtyTaskData = WFEngineBD.getDirtyTaskData(getTid());
            // The map is expected to hold the keys "Schedules", "TaskSchedules" and "Tasks".
            Set<Integer> scheduleIds = dirtyTaskData.get("Schedules");
            Set<Integer> taskScheduleIds = dirtyTaskData.get("TaskSchedules");
            Set<Integer> taskIds = dirtyTaskData.get("Tasks");
            List<Integer> queueTaskIds = new ArrayList<Integer>();

            // If any changes are found, recalculate the task group statuses
            if (!stopped() && (scheduleIds.size() > 0 || taskIds.size() > 0)) {
                // Task groups are recalculated before any per-schedule update in the same cycle.
                WfBD.updateTaskGroups(getTid());
            }

            // Update the immediate task flag and schedule obligation status for each changed schedule
            // and collect any immediate tasks
            if (!stopped()) {

                for (int scheduleId : scheduleIds) {

                    // Each update returns the ids of tasks that should run immediately; they are
                    // collected here and queued only after all schedules are done. `stopped()` is
                    // checked after each schedule so a long list does not hold up shutdown.
                    queueTaskIds.addAll(WfBD.updateScheduleImmediateTaskFlags(getTid(), scheduleId));
                    WfBD.updateScheduleObligationStatus(getTid(), scheduleId);

                    if (stopped()) {
                        break;
                    }
                }
            }

            // Update the immediate task flag and schedule obligation status for each changed task schedule
            // not already handled above, and collect any immediate tasks
            if (!stopped()) {

                for (int scheduleId : taskScheduleIds) {
                    // Schedules already handled in the loop above are skipped. For example, with
                    // Schedules {4, 7} and TaskSchedules {7, 9}, only schedule 9 is updated here.
                    if (!scheduleIds.contains(scheduleId)) {

                      queueTaskIds.addAll(WfBD.updateScheduleImmediateTaskFlags(getTid(), scheduleId));
                      WfBD.updateScheduleObligationStatus(getTid(), scheduleId);
                    }

                    if (stopped()) {
                        break;
                    }
                }
            }

            // Add any immediate tasks to the task queue
            if (!stopped()) {
                for (int taskId : queueTaskIds) {

                    logManager.debug("Queueing immediate task " + taskId);
                    // The list may hold the same id twice, or ids already queued or running.
                    // `putTaskInQueue` drops those through the shared in-progress set.
                    putTaskInQueue(taskId);

                    if (stopped()) {
                        break;
                    }
                }
            }

        } catch (Exception e) {

            // Any failure ends the cycle early, and ids collected but not yet queued are not
            // queued in this cycle.
            logManager.error("Error in processDirtyTasks method", e);

            // Reset tenancy if required
            if (WFClient.resetRequired(e)) {

                // Only sets the flag; the polling thread sees it and runs `resetWFEngine`.
                WFClient.setResetWFEngineFlag(getTid(), e.getMessage());
            }
        }
    }
}
