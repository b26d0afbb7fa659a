/*
 * A condition on a BusyFlag: the holder of the flag waits in cvWait (giving the flag up while it
 * waits and holding it again when it returns) until another holder calls cvSignal (wakes one
 * waiter) or cvBroadcast (wakes all).
 */
package com.tordanor.vrs.common.util;

import java.util.concurrent.locks.Condition;

public class CondVar {

	private final BusyFlag flag;
	private final Condition condition;

	public CondVar(BusyFlag flag) {
		this.flag = flag;
		this.condition = flag.lock.newCondition();
	}

	public void cvWait() throws InterruptedException {
		if (!flag.isHeldByCurrentThread()) {
			throw new IllegalMonitorStateException("cvWait without holding the BusyFlag");
		}
		condition.await();
	}

	public void cvSignal() {
		condition.signal();
	}

	public void cvBroadcast() {
		condition.signalAll();
	}
}
