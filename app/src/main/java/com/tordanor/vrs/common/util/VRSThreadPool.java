/*
 * Runs submitted Runnable tasks on a fixed set of worker threads that all pull from one FIFO
 * queue. addRequestToPool appends a request, counts it in nObjects and signals cvAvailable. An
 * idle worker takes it through getNextThread, runs it, then decrements nObjects and signals
 * cvEmpty when the count reaches zero, which releases waitForAll. The queue, nObjects, each
 * worker's startTime, the thread array and the terminated flag are all read and changed under the
 * one cvFlag, on which both condition variables are built. An optional monitor thread replaces any
 * worker whose current task has run past the timeout.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements a rudimentary thread pooling capability. Define a class that implements Runnable, eg:
 *
 * protected VRSThreadPool mainPool = new VRSThreadPool(POOL_SIZE, "main");
 * ...
 * class AWorkerThread implements Runnable
 * {
 *    int mydata;
 *
 *    AWorkerThread(int someDataIWantToProcess)
 *    {
 *      mydata=someDataIWantToProcess;
 *    }
 *
 *    public void run()
 *    {
 *       ...do some work
 *    }
 * }
 *
 * and finally
 *
 * protected void processUpdateRequests(int[] listOfData)
 * {
 *    for(int idx=0; idx<listOfData.length; idx++)
 *    {
 *        mainPool.addRequestToPool(new AWorkerThread(listOfData[idx]));
 *    }
 *    mainPool.waitForAll();   <--optional
 * }
 *
 * On return from the "processUpdateRequests()"method, the thread hasn't necessarily finished processing all the data. If it is
 * important that this always runs to completion, then the "waitForAll()" call above should be used.
 */
public class VRSThreadPool
{
    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Local logging

    private static Log log = LogFactory.getLog(VRSThreadPool.class);

    // ======ThreadPoolRequest  Class===========

    public class ThreadPoolRequest
    {
        /**
         * The task a worker will run; the queue holds these holders rather than the Runnables
         * themselves.
         */
        Runnable target;

        ThreadPoolRequest(Runnable t)
        {
            target = t;
        }
    };

    // ======Thread pool monitor Class===========

    class ThreadPoolMonitorThread extends Thread
    {
        /**
         * The pool whose poolThreads slots are scanned; the monitor also decrements that pool's
         * nObjects, since it is created there with the pool as its enclosing instance.
         */
        VRSThreadPool parent;
        int timeoutMillis = 0;
        /**
         * Cleared by waitForAll(true); the loop then ends after at most one more scan and sleep.
         */
        boolean shouldRun = true;

        ThreadPoolMonitorThread(VRSThreadPool parent, int timeoutMillis)
        {
            super("ThreadPoolMonitorThread");
            this.parent = parent;
            this.timeoutMillis = timeoutMillis;
        }

        public void run()
        {
            log.info(Thread.currentThread().getName() + ": " + "Starting");

            while (shouldRun) {
                // The time is read once per pass, so every slot in a pass is measured against the
                // same instant.
                long currTime = System.currentTimeMillis();
                for(int i=0; i<parent.poolThreads.length; i++) {
                    try {
                        // The flag is held per slot so that the read of startTime and the
                        // replacement of the slot cannot interleave with the worker resetting
                        // startTime when its task ends.
                        parent.cvFlag.getBusyFlag();
                        if(parent.poolThreads[i].startTime > 0) {
                            // Example: timeoutMillis 30000 and a task started at 1000 ms is
                            // stopped on the first scan at or after 31000 ms; startTime 0 means
                            // the worker is idle and is skipped.
                            if((currTime-parent.poolThreads[i].startTime) >= timeoutMillis) {
                            	log.warn(Thread.currentThread().getName() + ": " + "Thread " + i + " has timed out.");
                                // The stopped worker rethrows ThreadDeath and never reaches its
                                // own nObjects decrement, so the monitor does that bookkeeping
                                // here to let waitForAll still finish.
                                parent.poolThreads[i].stop();
                                // The new worker takes the same slot and the same name suffix as
                                // the one it replaces.
                                parent.poolThreads[i]=new ThreadPoolThread(parent, (i+1) + " of " + parent.poolThreads.length + " in " + parent.poolName);
                                parent.poolThreads[i].start();
                                nObjects--;
                                log.info(Thread.currentThread().getName() + ": " + nObjects + " requests running or queued");
                                if(nObjects==0) {
                                    parent.cvEmpty.cvBroadcast();
                                }
                            }
                        }
                    } finally {
                        parent.cvFlag.freeBusyFlag();
                    }
                }
                try {
                    // Because of this one-second sleep, a task is stopped between timeoutMillis
                    // and roughly timeoutMillis plus one second after it started.
                    sleep(1000);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }

            log.info(Thread.currentThread().getName() + ": " + "Finishing");
        }
    }

    // ======THREADPOOL THREAD  Class===========

    class ThreadPoolThread extends Thread
    {
        VRSThreadPool parent;
        boolean shouldRun = true;
        /**
         * Zero while idle; set just before a task runs and reset under cvFlag after it, and read
         * by the monitor to find overrunning tasks.
         */
        long startTime = 0;

        ThreadPoolThread(VRSThreadPool parent, String name)
        {
            super("ThreadPoolThread:" + name);
            this.parent = parent;
        }

        public void run()
        {
            ThreadPoolRequest obj = null;

            log.info(Thread.currentThread().getName() + ": " + "Starting");

            // Loop forever processing requests

            while (shouldRun)
            {
                // We must do this actual wait within a loop since
                // (a) there are several threads waiting on the same CV,
                // (b) there could be several notifyAll() calls issued
                //     on the same CV, from different batches of work.

                try
                {
                    // getNextThread is called while this worker already holds cvFlag and takes the
                    // flag again itself.
                    parent.cvFlag.getBusyFlag();
                    // The loop also ends when shouldRun is cleared and cvAvailable is broadcast by
                    // waitForAll(true), leaving obj null.
                    while (obj == null && shouldRun)
                    {
                        try
                        {
                            // while there's work to do and we can get our fingers on a case
                            // carry on working
                            obj = parent.getNextThread();
                        }
                        catch (ArrayIndexOutOfBoundsException aiobe)
                        {
                            log.error(Thread.currentThread().getName() + ": " + "ARRAY INDEX OUT OF BOUNDS", aiobe);
                            // If the above doesn't work, just assume there's nothing to be done. We'll find out
                            // upon the next call to "parent.getNextThread()" if there is actually some work to be done.
                            obj = null;
                        }
                        catch (ClassCastException cce)
                        {
                            log.info(Thread.currentThread().getName() + ": " + "Unexpected data", cce);
                            obj = null;
                        }

                        // Nothing was taken, either because the queue was empty or because of the
                        // exceptions caught above, so the worker waits for the next signal and
                        // then tries again.
                        if (obj==null)
                        {
                            try
                            {
                                log.info(Thread.currentThread().getName() + ": " + "Request queue empty. Waiting");
                                // We must make sure that the cvAvailable is signalled when there's work in the queue,
                                // ie. addRequestToPool() should call cvSignal(). This will wake up one of the pool threads,
                                // not this particular thread necessarily, thus the outer loop is required.
                                parent.cvAvailable.cvWait();
                                log.info(Thread.currentThread().getName() + ": " + "Awake");
                            }
                            catch (InterruptedException ie)
                            {
                                log.error("ERROR" + ie.getMessage(), ie);
                                // An interrupted idle worker leaves run() for good and its slot is
                                // not refilled.
                                return;
                            }
                        }
                    } // while obj==null
                }
                finally
                {
                    parent.cvFlag.freeBusyFlag();
                }

                // Reached with obj still null after termination, so the worker exits instead of
                // running a task.
                if(!shouldRun) break;

                log.info(Thread.currentThread().getName() + ": " + "Running queued request with priority " + Thread.currentThread().getPriority());

                // call the "run" method of the case we found above.

                try
                {
                    // Set outside the flag and before the task starts, so the monitor's timeout
                    // covers only the task's own running time.
                    startTime = System.currentTimeMillis();
                    obj.target.run();

                    log.info(Thread.currentThread().getName() + ": " + "Queued request finished");
                }
                catch (ThreadDeath td)
                {
                    // ThreadDeath comes from the monitor's stop(); it is rethrown so the thread
                    // dies and skips the count below, which the monitor has already done.
                    log.warn(Thread.currentThread().getName() + ": " + "Stopped");
                    throw td;
                }
                catch (Throwable t)
                {
                	// Any other failure is logged and the task is treated as finished, so nObjects
                	// still drops and waitForAll is not blocked.
                	log.error(Thread.currentThread().getName() + ": " + "Unhandled error thrown by request has been caught: " + t.getMessage(), t);
                }

                try
                {
                    parent.cvFlag.getBusyFlag();
                    startTime = 0;
                    // nObjects counts queued plus running requests and drops only after the task
                    // ends, so waitForAll waits for running work as well as for an empty queue.
                    nObjects--;
                    log.info(Thread.currentThread().getName() + ": " + nObjects + " requests running or queued");
                    if(nObjects==0)
                    {
                        // N.B. This cvSignal wakes the thread(s) that are waiting till this batch of work is finished.
                        // That must NOT be confused with the waitCV on which the worker threads are waiting. The methods
                        // "waitForAll()" are querying the "cvEmpty", whereas the thread in the run() method above is
                        // querying "cvAvailable".
                        parent.cvEmpty.cvBroadcast();
                    }
                }
                finally
                {
                    parent.cvFlag.freeBusyFlag();
                }

                // Clear away the reference to the case we just performed.
                obj = null;
            }

            log.info(Thread.currentThread().getName() + ": " + "Finishing");
        }
    }

    // ============THREADPOOL Class=============

    int nObjects = 0;
    /**
     * cvAvailable wakes idle workers when work is queued; cvEmpty wakes waitForAll callers when
     * nObjects reaches zero.
     */
    CondVar cvAvailable, cvEmpty;
    BusyFlag cvFlag;
    ThreadPoolThread poolThreads[];
    ThreadPoolMonitorThread poolMonitor = null;
    /**
     * Set once by waitForAll(true); from then on addRequestToPool throws.
     */
    boolean terminated = false;
    /**
     * An offset from the normal priority 5, so a creator at priority 5 gives 0; workers keep the
     * priority they inherit from their creator until setThreadPriority is called.
     */
    int threadPriority = Thread.currentThread().getPriority()-5;
    String poolName = "undefined";

    public VRSThreadPool() {
    }

    public VRSThreadPool(int iPoolSize, String poolName) throws VermilionFatalException
    {
        configurePool(iPoolSize, 0, poolName);
    }//endVRSThreadPool()

    public VRSThreadPool(int iPoolSize, int timeoutMillis, String poolName) throws VermilionFatalException
    {
        configurePool(iPoolSize, timeoutMillis, poolName);
     }//endVRSThreadPool()

    public VRSThreadPool(int iPoolSize, String poolName, BusyFlag globalFlag) throws VermilionFatalException
    {
        // Stored before configurePool, which creates a new flag only when none is set, so pools
        // built with the same flag lock one another.
        this.cvFlag = globalFlag;
        configurePool(iPoolSize, 0, poolName);
    }//endVRSThreadPool()

    public VRSThreadPool(int iPoolSize, int timeoutMillis, String poolName, BusyFlag globalFlag) throws VermilionFatalException
    {
        this.cvFlag = globalFlag;
        configurePool(iPoolSize, timeoutMillis, poolName);
    }//endVRSThreadPool()

    protected void configurePool(int iPoolSize, String poolName) throws VermilionFatalException
    {
        configurePool(iPoolSize, 0, poolName);
    }

    protected void configurePool(int iPoolSize, int timeoutMillis, String poolName) throws VermilionFatalException
    {
        // Only a size of zero is checked here.
        if (iPoolSize == 0)
            throw new VermilionFatalException("Thread Pool size must be greater than zero", 0);

    	if(cvFlag == null) {
	        cvFlag = new BusyFlag();
    	}

        cvAvailable = new CondVar(cvFlag);
        cvEmpty = new CondVar(cvFlag);
        objects = new Vector<ThreadPoolRequest>();
        poolThreads = new ThreadPoolThread[iPoolSize];
    	this.poolName = poolName;
        for (int i = 0; i < iPoolSize; i++)
        {
            poolThreads[i] = new ThreadPoolThread(this, (i+1) + " of " + iPoolSize + " in " + this.poolName);
            // Workers start at once, find the queue empty and wait on cvAvailable.
            poolThreads[i].start();
        }

        // A timeout of zero or less starts no monitor, and tasks may then run for any length of
        // time.
        if(timeoutMillis > 0) {
            log.info("Thread pool configured with timeout of " + timeoutMillis + "ms. Starting monitor thread");
            poolMonitor = new ThreadPoolMonitorThread(this, timeoutMillis);
            poolMonitor.start();
        } else {
            log.info("Thread pool configured with no timeout");
        }
    	
    }

    protected Vector<ThreadPoolRequest> objects;

    /**
     * Removes and returns the oldest queued request, or null when the queue is empty; nObjects is
     * not changed, as the request still counts until its worker finishes it.
     */
    protected ThreadPoolRequest getNextThread()

    {
    	log.info("Starting 'getNextThread' method for " + getPoolDescription());
    	ThreadPoolRequest obj = null;
        try {
            cvFlag.getBusyFlag();
            if (objects.size() > 0)
            {
                    obj = objects.elementAt(0);
                    objects.removeElementAt(0);
            }
        } finally {
            cvFlag.freeBusyFlag();
        }
    	log.info("Finishing 'getNextThread' method for " + getPoolDescription());
        return obj;
    }//endgetNextThread()

    /**
     * Counts only requests not yet taken by a worker; running ones are excluded.
     */
    public int getQueuedThreadCount() {
    	log.info("Starting 'getQueuedThreadCount' method for " + getPoolDescription());

    	int queuedThreadCount = 0;
        try {
            cvFlag.getBusyFlag();
            queuedThreadCount = objects.size();
        } finally {
            cvFlag.freeBusyFlag();
        }

    	log.info("Finishing 'getQueuedThreadCount' method for " + getPoolDescription());
        return queuedThreadCount;
    }

    public void addRequestToPool(Runnable target)
    {
    	log.info("Starting 'addRequestToPool' method for " + getPoolDescription());
        try {
            cvFlag.getBusyFlag();
            // Checked under the flag, so no request can be queued after waitForAll(true) has told
            // the workers to stop.
            if(terminated) throw new IllegalStateException("Thread Pool has shut down for " + getPoolDescription());

            // The request counts in nObjects from here until a worker finishes it or the monitor
            // stops it.
            objects.addElement(new ThreadPoolRequest(target));
             nObjects++;
            // cvAvailable is used exclusively by the pool threads to determine if they (any one of them, if more than one
            // thread is waiting) can do any work.
            cvAvailable.cvSignal();
        } finally {
            cvFlag.freeBusyFlag();
        }
        log.info("Finishing 'addRequestToPool' method for " + getPoolDescription());
    }//endaddRequestToPool()

    protected String getPoolDescription() {
    	// Running is derived as nObjects minus the queue length, e.g. nObjects 5 with 3 queued
    	// shows Running:2.
    	return "VRSThreadPool:" + poolName + ". Priority:" + threadPriority + " Size:" + poolThreads.length + " Running:" + (nObjects-objects.size()) + " Queued:" + objects.size();
    }

    public void waitForAll(boolean terminate) throws InterruptedException
    {
    	log.info("Starting 'waitForAll' method for " + getPoolDescription());
        try
        {
            cvFlag.getBusyFlag();
            // Rechecked after every wake-up, as cvEmpty may be signalled while more work is added
            // before this thread gets the flag back.
            while (nObjects != 0)
            {
                // N.B. This cvWait relies on the complementary cvSignal being issued from within the worker
                // thread, when the last piece of work has been done.
                cvEmpty.cvWait();
            }
            log.info("No more running or queued requests for " + getPoolDescription());
            if(terminate) {
                log.info("Instructing all pool threads to terminate");
            	// Only the flags are set; no task is running at this point because nObjects is
            	// zero, and the broadcast wakes every idle worker so it sees shouldRun false and
            	// exits.
            	for(int i=0; i<poolThreads.length; i++) poolThreads[i].shouldRun = false;
            	if(poolMonitor != null) poolMonitor.shouldRun = false;
                cvAvailable.cvBroadcast();
                terminated=true;
            }

        }
        finally
        {
            cvFlag.freeBusyFlag();
        }


        log.info("Finishing 'waitForAll' method for " + getPoolDescription());
    }//endwaitForAll()

    public void waitForAll() throws InterruptedException
    {
    	// Always terminates, so the pool takes no further requests afterwards.
    	waitForAll(true);
    }//endwaitForAll()

    /**
     * The value is an offset from 5, e.g. 2 sets every current worker to priority 7; workers later
     * created by the monitor do not get it.
     */
    public void setThreadPriority(int threadPriority) {
    	this.threadPriority = threadPriority;
    	// The given priority is relative to the normal thread priority of 5.
    	for(int i=0; i<poolThreads.length; i++) poolThreads[i].setPriority(5 + threadPriority);
   }
}//endclassVRSThreadPool
