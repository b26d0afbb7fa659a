/*
 * A lock that one thread holds at a time and that the holder may take again (each getBusyFlag
 * needs its own freeBusyFlag). The thread pools guard their queues with it, and their CondVars
 * wait and signal on it.
 */
package com.tordanor.vrs.common.util;

import java.util.concurrent.locks.ReentrantLock;

public class BusyFlag {

	final ReentrantLock lock = new ReentrantLock();

	/** Waits until the flag is free, then takes it. */
	public void getBusyFlag() {
		lock.lock();
	}

	/** Gives the flag back; only the holder may. */
	public void freeBusyFlag() {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	/** Whether this thread holds the flag. */
	public boolean isHeldByCurrentThread() {
		return lock.isHeldByCurrentThread();
	}
}
