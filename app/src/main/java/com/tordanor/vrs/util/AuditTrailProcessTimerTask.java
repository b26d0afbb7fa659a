/*
 * Timer task that asks the remote audit trail service to migrate audit trail stage data, logging
 * start and finish for tenancy 1.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.service.AuditTrailService;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditTrailProcessTimerTask extends TimerTask{
	
	private static Log log = LogFactory.getLog(AuditTrailProcessTimerTask.class);
	private int tid = 1;
	/**
	 * The service is looked up once when the task is created, so a failed lookup surfaces at
	 * construction rather than inside run.
	 */
	private AuditTrailService remoteClientAuditTrailService = RemoteEJB3ServiceLocator.getInstance().getAuditTrailService();
	
	public void run() {
		log.info(VRMUtility.getTenancyPrefix(tid) + "AuditTrailProcessTimerTask Starting");
		try {
			remoteClientAuditTrailService.processAuditTrailStageDataMigration();
		} catch (Exception e) {
			log.error(VRMUtility.getTenancyPrefix(tid) + "Error while processing Audit Trail Stage data migration: " + e.getMessage(), e);
		} 
		log.info(VRMUtility.getTenancyPrefix(tid) + "AuditTrailProcessTimerTask Finished");
	}

}
