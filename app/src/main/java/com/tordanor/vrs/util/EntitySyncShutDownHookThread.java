/*
 * Shutdown hook that records an entity synchronisation stop event for one tenancy on JVM exit.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.core.util.AuditTrail;

class EntitySyncShutDownHookThread extends Thread {

	private int tid;
	
	public EntitySyncShutDownHookThread(int tid) {
		this.tid = tid;
	}
	
	public void run() {

		AuditTrail.entitySyncStopEvent(tid);
	
	}
	
}
