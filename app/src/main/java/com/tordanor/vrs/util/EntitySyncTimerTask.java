/*
 * Performs one entity synchronisation run. The values captured at construction are copied into a
 * ViewCompData and passed to CoreBD.synchEntity for the tenancy. Scheduled runs from
 * EntitySyncTimer supply an empty host and IP and request id 0, while synchroniseEntityNow
 * supplies the caller's values.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.bd.CoreBD;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntitySyncTimerTask extends TimerTask {

	private static Log log = LogFactory.getLog(EntitySyncTimerTask.class);
	
	private int tid;
	
	private String entityCode;
	
	private int userId;
	
	private long requestId;
	
	private String clientHost;
	
	private String clientIPAddress;
	
	private boolean doLog;
	
	private boolean doAudit;
	
	private boolean isExactSync;
	
	private String keyField;
	
	/**
	 * Only stores the values; nothing is checked, so a null keyField or empty host reaches the
	 * sync data unchanged.
	 */
	public EntitySyncTimerTask(int tid,String entityCode, int userId, String clientHost, String clientIPAddress, long requestId, boolean doLog, boolean doAudit, boolean isExactSync, String keyField) {
	
		this.tid = tid;
		this.entityCode = entityCode;
		this.userId=userId;
		this.clientHost=clientHost;
		this.clientIPAddress=clientIPAddress;
		this.requestId=requestId;
		this.doLog=doLog;
		this.doAudit=doAudit;
		this.isExactSync=isExactSync;
		this.keyField=keyField;
		
	}
	
	public void run() {
		
	    log.info(VRMUtility.getTenancyPrefix(tid) + "EntitySyncTask Starting");
	    log.info(VRMUtility.getTenancyPrefix(tid) + "Synchronising entity " + entityCode);
	    log.info(VRMUtility.getTenancyPrefix(tid) + "User id " + userId);
	    log.info(VRMUtility.getTenancyPrefix(tid) + "Request Id " + requestId);
	    log.info(VRMUtility.getTenancyPrefix(tid) + "Do Log? " + doLog);
	    log.info(VRMUtility.getTenancyPrefix(tid) + "Do Audit? " + doAudit);
	    log.info(VRMUtility.getTenancyPrefix(tid) + "Is Exact Sync? " + isExactSync);
	    log.info(VRMUtility.getTenancyPrefix(tid) + "Key Field " + keyField);
	
	    // Field mapping: entityCode goes to comp code, requestId to hash value, doLog to general
	    // flag, doAudit to audit-trail flag, isExactSync to select, and keyField to comp name.
	    ViewCompData syncData = new ViewCompData();
	    syncData.setCompCode(entityCode);
	    syncData.setUserId(userId);
	    syncData.setStrClientHost(clientHost);
	    syncData.setStrClientIPAddress(clientIPAddress);
	    syncData.setHashValue(requestId);
	    syncData.setGeneralFlag(doLog);
	    syncData.setAuditTrailRequired(doAudit);
	    syncData.setSelect(isExactSync);
	    syncData.setCompName(keyField);
	    
	    // Exceptions are caught and logged because one thrown out of a TimerTask ends the Timer's
	    // thread and cancels every other task on it, including repeating schedules.
	    try {
	    
	    	CoreBD.synchEntity(tid,syncData);
	    	
	    }
	    catch (Exception e) {
	    	log.error(VRMUtility.getTenancyPrefix(tid) + "Error thrown by entity synchronisation process: " + e.getMessage(),e);
	    }
	
		log.info(VRMUtility.getTenancyPrefix(tid) + "EntitySyncTask Finished");
		
	}
	
	
}
