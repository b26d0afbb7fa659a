/*
 * Shutdown hook that records an obligation synchronisation stop event for one tenancy when the JVM
 * exits.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.core.util.AuditTrail;

class ObligationSyncShutDownHookThread extends Thread {

	private int tid;
	
	public ObligationSyncShutDownHookThread(int tid) {
		this.tid = tid;
	}
	
	public void run() {

		AuditTrail.obligationSyncStopEvent(tid);
	
	}
	
}
