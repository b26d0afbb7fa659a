/*
 * Runs one obligation-rule synchronisation as a java.util.Timer task. The constructor captures the
 * tenancy, user, client and request details. run() logs those details, copies them into a
 * ViewCompData and passes it, with the tenancy id, to WfBD.synchObligationRule. Any exception from
 * that call is logged and not rethrown, so it cannot cancel the Timer's thread, and the finish
 * message is still logged.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.wf.biz.bd.WfBD;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Timer task that runs the synchronisation of a single obligation rule
 */
public class ObligationSyncTimerTask extends TimerTask {
    private static Log log = LogFactory.getLog(ObligationSyncTimerTask.class);

    private int tid;
    private String obligationRuleCode;
    private int userId;
    private long requestId;
    private String clientHost;
    private String clientIPAddress;
    private boolean doLog;
    private boolean doAudit;
    private String keyField;

    public ObligationSyncTimerTask(int tid, String obligationRuleCode, int userId, 
        String clientHost, String clientIPAddress, boolean doLog, boolean doAudit, String keyField, long requestId) {
        super();
        this.tid = tid;
        this.obligationRuleCode = obligationRuleCode;
        this.userId = userId;
        this.clientHost = clientHost;
        this.clientIPAddress = clientIPAddress;
        this.doLog = doLog;
        this.doAudit = doAudit;
        this.keyField = keyField;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // Each log line starts with the prefix for tid, so this task's output is tagged with its
        // tenancy.
        log.info(VRMUtility.getTenancyPrefix(tid) + "ObligationSyncTask Starting");
        log.info(VRMUtility.getTenancyPrefix(tid) + "Synchronising obligation rule " + obligationRuleCode);
        log.info(VRMUtility.getTenancyPrefix(tid) + "User id " + userId);
        log.info(VRMUtility.getTenancyPrefix(tid) + "Request Id " + requestId);
        log.info(VRMUtility.getTenancyPrefix(tid) + "Do Log? " + doLog);
        log.info(VRMUtility.getTenancyPrefix(tid) + "Do Audit? " + doAudit);
        log.info(VRMUtility.getTenancyPrefix(tid) + "Key Field " + keyField);
        
        // Several values go into differently named slots: requestId becomes the hash value, doLog
        // the general flag, doAudit the audit-trail flag and keyField the component name.
        ViewCompData syncData = new ViewCompData();
        syncData.setCompCode(obligationRuleCode);
        syncData.setUserId(userId);
        syncData.setStrClientHost(clientHost);
        syncData.setStrClientIPAddress(clientIPAddress);
        syncData.setHashValue(requestId);
        syncData.setGeneralFlag(doLog);
        syncData.setAuditTrailRequired(doAudit);
        syncData.setCompName(keyField);
        try { // execute sync process
            WfBD.synchObligationRule(tid, syncData);
        } catch (Exception e) {
            // The exception is passed as the second argument, so the stack trace is recorded even
            // when getMessage() returns null.
            log.error(VRMUtility.getTenancyPrefix(tid) + "Error thrown by obligation synchronisation process: " + e.getMessage(), e);
            // do not rethrow the exception - it should just be recorded in the logs
        }
        log.info(VRMUtility.getTenancyPrefix(tid) + "ObligationSyncTask Finished");
    }
}
