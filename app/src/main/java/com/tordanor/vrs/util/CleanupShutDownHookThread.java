/*
 * Shutdown hook thread that records the audit trail cleanup stop event for the tenancy given at
 * construction.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.core.util.AuditTrail;

class CleanupShutDownHookThread extends Thread	{
		
		private int tid;
		
		public CleanupShutDownHookThread(int tenancyId) {
			tid=tenancyId;	
		}
		
		public void run()	{
			AuditTrail.cleanupStopEvent(tid);
		}
	}
