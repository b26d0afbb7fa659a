/*
 * Base for every workflow client thread of one tenancy. It holds the tenancy id, the shared task
 * queue and in-progress set, and a stop flag that `stopThread` sets before interrupting the
 * thread. Producers call `putTaskInQueue`, which records the id in the set before queuing it.
 * Consumers call `getNextQueuedTask` and later `removeTaskFromInProcessList`, so an id is never
 * queued twice while it is pending or running.
 */
package com.tordanor.vrs.wf.wfclient;

import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class WFClientThread extends Thread {

    private static Log logManager = LogFactory.getLog(WFClientThread.class);

    private BlockingQueue<Integer> taskQueue;
    private Set<Integer> inProgressTasks;
    /**
     * Volatile because `stopThread` is called from another thread and the loop reads it without
     * locking.
     */
    private volatile boolean stopped = false;
    private int tid;


    public WFClientThread(int tid, BlockingQueue<Integer> taskQueue, Set<Integer> inProgressTasks) {

        this.tid = tid;
        this.taskQueue = taskQueue;
        this.inProgressTasks = inProgressTasks;
    }


    public void stopThread() {

        // The flag is set before the interrupt, so an interrupted loop sees `stopped()` as true
        // when it checks again.
        this.stopped = true;
        this.interrupt();
    }


    protected boolean stopped() {

        return stopped;
    }


    protected int getTid() {

        return tid;
    }


    protected void putTaskInQueue(int taskId) throws Exception {

        // Add the task to the queue if it's not already being processed (or set of tasks to be processed)
        if (inProgressTasks.add(taskId)) {

            try {
                // If the put fails, the id is taken back out of the set so a later cycle can queue
                // it, and the error is passed to the caller. An id already in the set is only
                // logged.
                taskQueue.put(taskId);

            } catch (Exception e) {

                // The task has not been added to the queue, so remove it from the inProgressList and
                // report the exception upwards
                removeTaskFromInProcessList(taskId);

                throw e;
            }

        } else {

            logManager.info(this.getName() + ": Task already queued or being processed " + taskId);
        }
    }


    protected int getNextQueuedTask() throws InterruptedException {

        // Blocks until an id is available; an interrupt throws `InterruptedException`.
        return taskQueue.take().intValue();
    }


    protected void removeTaskFromInProcessList(int taskId) {

        inProgressTasks.remove(taskId);
    }


    protected void threadCycleSleep(String cycleName, long cycleStartTime, long cyclePeriod) throws InterruptedException {

        long duration = System.currentTimeMillis() - cycleStartTime;
        logManager.info(cycleName + " finished in " + duration + "ms");

        // Sleep for the remainder of the cycle period so that cycles start no more often
        // than once per period.
        if (!stopped()) {

            // For example, a period of 60000 with a cycle of 12000 sleeps 48000. A cycle of 70000
            // does not sleep and logs an overrun of 10000. When the thread is stopped, it never
            // sleeps.
            if (duration < cyclePeriod) {

                Thread.sleep(cyclePeriod - duration);

            } else {

                logManager.warn(cycleName + " overran by " + (duration - cyclePeriod) + "ms");
            }
        }
    }
}
