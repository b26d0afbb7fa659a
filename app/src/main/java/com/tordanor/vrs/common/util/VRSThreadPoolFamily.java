/*
 * Links pools into a chain through childPool and parentPool, sharing one BusyFlag so a single lock
 * covers the whole family. addRequestToPoolFamily walks down from the pool it was called on and
 * places the request in the first pool that has an empty queue and a free thread, marking it
 * urgent there; otherwise the request is queued in the called pool. Each worker's getNextThread
 * runs urgent requests from its own queue first, else takes the oldest request from the topmost
 * ancestor that has one. nObjects is decremented on the pool whose queue gave up a request and
 * incremented on the pool whose thread runs it.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A thread pool that can be linked to a parent pool and a child pool sharing one BusyFlag.
 *
 * Requests added with "addRequestToPoolFamily()" are placed in the first pool down the chain of child pools that has
 * an empty queue and a free slot; if none has, they are queued in the pool they were added to. Idle pool threads
 * take requests from the parent pools first before running the requests queued in their own pool.
 */
public class VRSThreadPoolFamily extends VRSThreadPool
{
    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Local logging
    private static Log log = LogFactory.getLog(VRSThreadPool.class);

    VRSThreadPoolFamily childPool = null;
    VRSThreadPoolFamily parentPool = null;
    /**
     * Counts requests a parent pool placed in this pool's queue; while it is positive, workers
     * take from their own queue without looking at parents.
     */
    int urgentJobs = 0;

    public VRSThreadPoolFamily(int iPoolSize, String poolName, BusyFlag globalFlag) throws VermilionFatalException
    {
    	super(iPoolSize, poolName, globalFlag);
    }//endVRSThreadPoolFamily()

    public VRSThreadPoolFamily(int iPoolSize, int timeoutMillis, String poolName, BusyFlag globalFlag) throws VermilionFatalException
    {
    	super(iPoolSize, timeoutMillis, poolName, globalFlag);
     }//endVRSThreadPoolFamily()

    public VRSThreadPoolFamily(int iPoolSize, int timeoutMillis, VRSThreadPoolFamily childPool, String poolName, BusyFlag globalFlag) throws VermilionFatalException
    {
    	super(iPoolSize, timeoutMillis, poolName, globalFlag);
        // Links both ways, so the child can reach this pool through getHighestRequest and this
        // pool can pass requests down.
        setChildPool(childPool);
        if(childPool != null) childPool.setParentPool(this);
     }//endVRSThreadPoolFamily()

    public VRSThreadPoolFamily(int iPoolSize, VRSThreadPoolFamily childPool, String poolName, BusyFlag globalFlag) throws VermilionFatalException
    {
    	super(iPoolSize, poolName, globalFlag);
        setChildPool(childPool);
        if(childPool != null) childPool.setParentPool(this);
    }//endVRSThreadPoolFamily()

    protected void setParentPool(VRSThreadPoolFamily parentPool) {
    	this.parentPool = parentPool;
    }

    protected void setChildPool(VRSThreadPoolFamily childPool) {
    	this.childPool = childPool;
    }

    @Override
    protected ThreadPoolRequest getNextThread()
    {
    	log.info("Starting 'VRSThreadPoolFamily.getNextThread' method for " + getPoolDescription());
    	ThreadPoolRequest req = null;

    	try {
            cvFlag.getBusyFlag();
            // Example: a parent placed one request here, so urgentJobs is 1, and the next worker
            // takes this pool's head request directly and brings the count back to 0.
            if(urgentJobs > 0) {
                // Urgent jobs were placed in this pool's own queue by a parent pool, so run them now
                req = super.getNextThread();
                urgentJobs --;
            } else {
                // No urgent jobs so check the parent pools first for the highest priority request
            	req = getHighestRequest();
            	// Pairs with the decrement in getHighestRequest, so the request now counts on this
            	// pool, whose worker will decrement it on finishing.
            	if(req != null) nObjects ++;
            }
    	} finally {
            cvFlag.freeBusyFlag();
    	}

        return req;
    }

    ThreadPoolRequest getHighestRequest() {
    	log.info("Starting 'getHighestRequest' method for " + getPoolDescription());
    	ThreadPoolRequest req = null;
    	try {
            cvFlag.getBusyFlag();
            // Recurses to the root first, so the highest pool with a queued request gives up its
            // oldest one before any lower pool does.
            if(parentPool != null) req = parentPool.getHighestRequest();
            if(req == null) {
                req = super.getNextThread();
                if(req != null) {
                    // The request leaves this pool's count; the calling getNextThread adds it to
                    // the pool that will run it. A request passed down as urgent heads the queue,
                    // so taking it here for a lower pool ends its urgency too.
                    nObjects --;
                    if(urgentJobs > 0) urgentJobs --;
                }
            }
    	} finally {
            cvFlag.freeBusyFlag();

    	}

    	log.info("Finishing 'getHighestRequest' method for " + getPoolDescription());
    	return req;
    }

    public boolean addRequestToPoolFamily(Runnable target)
    {
    	// True marks the pool the caller chose, which is the only pool that queues a request when
    	// no pool has room.
    	return addRequestToPoolFamily(target, true);
    }

    private boolean addRequestToPoolFamily(Runnable target, boolean isCalledPool)
    {
    	log.info("Starting 'addRequestToPoolFamily' method for " + getPoolDescription());
    	boolean success = false;

        try {
            cvFlag.getBusyFlag();

            if(terminated) throw new IllegalStateException("Thread Pool has shut down for " + getPoolDescription());

            // Example: size 2 with one request running and none queued gives nObjects 1 < 2, so
            // the request goes here; with nObjects 2 it is passed to the child.
            if(objects.size() == 0 && nObjects < poolThreads.length) {
                // add to this pool as there are no queued jobs and it's got spare space.
                log.info("addRequestToPoolFamily: Queue is empty and has spare slot so adding in for " + getPoolDescription());
            	addRequestToPool(target);
            	// A request passed down from a parent is marked urgent so one of this pool's
            	// workers runs it next instead of pulling parent work.
            	if(!isCalledPool) urgentJobs++;
            	success = true;
            } else if(childPool == null) {
                // There is no child pool to check so add to the current queue if this is the called pool.
                log.info("addRequestToPoolFamily: No child pool available to check for " + getPoolDescription());
                // When queued in the called pool, success stays false; the method returns true
                // only when some pool had an empty queue and a free thread.
                if(isCalledPool) {
                    log.info("addRequestToPoolFamily: All child pools full so just add to current queue for " + getPoolDescription());
                	addRequestToPool(target);
                } else {
                    success = false;
                }
            } else {
                // There is a lower priority pool which is being called by this one so try that one first
                log.info("addRequestToPoolFamily: Check space in the child pool for " + getPoolDescription());
            	// The child is called with isCalledPool false, so it never queues beyond a free
            	// slot and returns false if every pool below is full.
            	success = childPool.addRequestToPoolFamily(target, false);
                if(!success && isCalledPool) {
                    // The call to the child pool has not been successful and we need to add it to this queue.
                    log.info("addRequestToPoolFamily: All child pools full so just add to current queue for " + getPoolDescription());
                    addRequestToPool(target);
                }
            }
        }
        finally
        {
            cvFlag.freeBusyFlag();
        }


        log.info("Finishing 'addRequestToPoolFamily' method for " + getPoolDescription());
        return success;
    }//endaddRequestToPoolFamily()

    /**
     * A sample task that reports whether the priority offset of the thread running it matches the
     * value p it was created with.
     */
    public class TestThread implements Runnable {
    int p, i;

    public TestThread(int p, int i) {
            this.p = p;
            this.i = i;
    }

    public void run() {
            log.info("\n" + i + ".  This is me starting p" + p + " Thread Priority:" + (Thread.currentThread().getPriority()-5));
            // A mismatch means the task ran on a worker whose priority offset differs from p,
            // which the message reports as another queue.
            if(p != Thread.currentThread().getPriority()-5) {
                    System.out.print("\n" + i + ".  This is me starting p" + p + " Thread Priority:" + (Thread.currentThread().getPriority()-5) + ".  Run in a different queue.");
            } else {
                    System.out.print("\n" + i + ".  This is me starting p" + p + " Thread Priority:" + (Thread.currentThread().getPriority()-5));
            }
            // Sleeps a random time of up to 5000 ms to keep workers busy for different lengths of
            // time.
            try { Thread.sleep(new Double(Math.random() * 5000).longValue()); } catch(Exception e) {}
            if(p != Thread.currentThread().getPriority()-5) {
                    System.out.print("\n" + i + ".  This is me stopping p" + p + " Thread Priority:" + (Thread.currentThread().getPriority()-5) + ".  Run in a different queue.");
            } else {
                    System.out.print("\n" + i + ".  This is me stopping p" + p + " Thread Priority:" + (Thread.currentThread().getPriority()-5));
            }
    }
    };

}//endclassVRSThreadPoolFamily
