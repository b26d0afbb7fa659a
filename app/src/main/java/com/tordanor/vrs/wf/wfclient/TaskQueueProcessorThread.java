/*
 * Runs queued tasks for one tenancy: `run` blocks on the shared queue, takes a task id, reloads
 * the task and executes its action class. The task id is always removed from the shared
 * in-progress set afterwards, whether the task ran, was skipped or failed. Several of these
 * threads share one queue, so each id is handled by only one of them.
 */
package com.tordanor.vrs.wf.wfclient;

import com.tordanor.vrs.wf.biz.bd.WfBD;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.util.tasks.ITaskProcessors;

import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class runs the tasks that have been queued for processing by the WFClientPollingThread and TaskStatusThread
 * 
 */
public class TaskQueueProcessorThread extends WFClientThread {

    private static Log logManager = LogFactory.getLog(TaskQueueProcessorThread.class);

    /**
     * `id` is used only to give each thread in the pool a distinct name; `tid` is stored by the
     * base class for every server call.
     */
    public TaskQueueProcessorThread(int tid, int id, BlockingQueue<Integer> taskQueue, Set<Integer> inProgressTasks) {
        super(tid, taskQueue, inProgressTasks);
        setName("TaskQueueProcessorThread" + id);
    }

    @Override
    public void run() {

        logManager.info(getName() + ": Thread started");

        while (!stopped()) {

            try {

                // Wait for a task to process.. blocks (take statement)
                logManager.debug(getName() + ": Waiting for queued task");
                // `take` blocks while the queue is empty. `stopThread` interrupts that wait, and
                // the loop then re-checks `stopped()` and ends.
                processQueueTask(getNextQueuedTask());

            } catch (InterruptedException e) {

                logManager.info(getName() + ": Thread interrupted");
            }
        }

        logManager.info(getName() + ": Thread stopped");
    }

    /**
     * This method processes a single task taken from the task queue.
     * 
     * @param taskId
     */
    private void processQueueTask(int taskId) {

        try {

            logManager.info(getName() + ": Processing task " + taskId);
            // The task is re-read from the server. It runs only if its immediate flag is still
            // nonzero and its schedule status equals 2; otherwise it is dropped without running.
            TaskData task = WfBD.getTaskDetails(getTid(), taskId);

            // Recheck the immediate flag in case it has been changed since the task was queued
            if (task.getImmediateFlag() != 0 && (task.getScheduleStatus() == 2)) {

                // The action class is loaded by name and built through its no-argument
                // constructor. A missing class, a failing constructor or a class that does not
                // implement `ITaskProcessors` all end in the catch below rather than stopping the
                // thread.
                Class<ITaskProcessors> clName = (Class<ITaskProcessors>) Class.forName(task.getActionClass());
                ITaskProcessors objClass = clName.newInstance();
                objClass.execute(getTid(), taskId);
                logManager.info(getName() + ": Finished task " + taskId);

            } else {

                logManager.info(getName() + ": Queued task " + taskId + " is no longer immediate - task ignored.");
            }

        } catch (Exception e) {

            logManager.error("Error in processQueueTask for task " + taskId + ": " + e);

            // Reset tenancy if required
            if (WFClient.resetRequired(e)) {

                WFClient.setResetWFEngineFlag(getTid(), e.getMessage());
            }

        } finally {

            // This runs on every path, so the status and polling threads can queue the same task
            // id again later.
            removeTaskFromInProcessList(taskId);
        }
    }
}
