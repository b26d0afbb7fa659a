/*
 * Shutdown hook thread, registered per tenancy by EntitySyncLogTimer, that records the entity
 * synchronisation log stop event.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.core.util.AuditTrail;

class EntitySyncLogShutDownHookThread extends Thread	{
		
		private int tid;
		
		public EntitySyncLogShutDownHookThread(int tenancyId) {
			tid=tenancyId;	
		}
		
		public void run()	{
			AuditTrail.entitySyncLogStopEvent(tid);
		}
	}
