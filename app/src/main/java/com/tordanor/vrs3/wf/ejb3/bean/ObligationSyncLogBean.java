/*
 * Records the progress of an obligation synchronisation run in two places: a status code with
 * summary text on the obligation rule row, and a numbered trail of log records. Every public
 * method except logFatalFailedStatus asks for its own new container transaction, so what it writes
 * commits on return even if the caller's work later rolls back. All log writes go through
 * logMessageJoinTrans, which takes the next sequence number from the ObligationSyncCounter passed
 * in. Every call in one run must therefore share the same counter so the numbers keep rising, and
 * that counter's totals also feed every summary text.
 */
package com.tordanor.vrs3.wf.ejb3.bean;

import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.wf.ejb3.db.ObligationRuleQuery;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRule;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleId;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationSyncLogs;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationSyncLogsId;
import com.tordanor.vrs3.wf.ejb3.service.ObligationSyncLogService;
import com.tordanor.vrs3.wf.obligationsync.LogFileHelper;
import com.tordanor.vrs3.wf.obligationsync.ObligationSyncCounter;

import java.math.BigDecimal;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Persists Obligations Sync status and log records.
 * <p>
 * All calls to it must pass a <code>ObligationSyncCounter</code>
 * instance, since it supplies the synchronisation statistics and
 * the log sequence number.
 */
@Stateless
public class ObligationSyncLogBean extends VRSBean implements ObligationSyncLogService.ILocal
{


    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
    public void setSyncStatusCompleted(int tid, Long obligationRuleId, ObligationSyncCounter oblSyncCounter) {
        // A query helper is built on each call around the bean's entityManager. The status code
        // and the whole-run summary are written inside this method's new transaction.
        ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
        query.updateObligationRuleStatus(tid, obligationRuleId, "C", createSummaryMessage(false, oblSyncCounter));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
    public void setSyncStatusCompletedWithWarnings(int tid, Long obligationRuleId, ObligationSyncCounter oblSyncCounter) {
        // Same as setSyncStatusCompleted, but writes code W; the summary still uses whole-run
        // totals, not batch totals.
        ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
        query.updateObligationRuleStatus(tid, obligationRuleId, "W", createSummaryMessage(false, oblSyncCounter));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
    public void setSyncStatusFailed(int tid, Long obligationRuleId, ObligationSyncCounter oblSyncCounter) {        
        // Writes code F with whole-run totals; logFatalFailedStatus writes the same code but with
        // a fixed text instead of counts.
        ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
        query.updateObligationRuleStatus(tid, obligationRuleId, "F", createSummaryMessage(false, oblSyncCounter));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
    public void updateSummary(int tid, Long obligationRuleId, ObligationSyncCounter oblSyncCounter) {
        // Writes code S, the same code setSyncStatusStarted writes, together with the current
        // whole-run counts.
        ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
        query.updateObligationRuleStatus(tid, obligationRuleId, "S", createSummaryMessage(false, oblSyncCounter));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
    public void logMessage(int tid, Long obligationRuleId, LogFileHelper logFileHelper, ObligationSyncCounter oblSyncCounter, String msg)
    {
        // The call is internal, so the helper runs in this method's new transaction rather than
        // starting another.
        logMessageJoinTrans(tid, obligationRuleId, msg, logFileHelper, oblSyncCounter);
    }

    /**
     * This helper is private and reached only from inside this bean, so it never gets a container
     * transaction of its own. It joins whichever transaction its caller opened, so two messages
     * from one public method commit or fail together.
     */
    private void logMessageJoinTrans(int tid, Long obligationRuleId, String msg, LogFileHelper logFileHelper, ObligationSyncCounter oblSyncCounter)
    {
        // When logging is off, the method returns before touching the sequence number, the log
        // file or the database, so no numbers are used up and nothing is written anywhere.
        if(oblSyncCounter.isLoggingEnabled()==false) {
        	// Logging is disabled, so don't attempt to save any log records...
        	return;
        }
        
    	// The sequence is advanced before the key is built, so each stored record gets a fresh
    	// number: a counter at 5 yields a record keyed (tid, request id, 6).
    	oblSyncCounter.incrementSequenceId();
        ObligationSyncLogsId id = new ObligationSyncLogsId(tid, new BigDecimal(oblSyncCounter.getSyncRequestId()), oblSyncCounter.getSyncSequenceId());
        ObligationSyncLogs obligationSyncLogs = new ObligationSyncLogs();
        obligationSyncLogs.setId(id);
        obligationSyncLogs.setLogMsgTx(msg);
        obligationSyncLogs.setObligationRuleId(obligationRuleId);
        obligationSyncLogs.setUpdatedDate(new Date());
        // The file copy is optional: a null helper sends the message only to the database. When a
        // helper is present, the file is written before the persist is queued.
        if( logFileHelper != null)
        {
            logFileHelper.logMessage(tid, msg);
        }
        entityManager.persist(obligationSyncLogs);            
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
    public void logStartMessage(int tid, Long obligationRuleId, LogFileHelper logFileHelper, ObligationSyncCounter oblSyncCounter, String userLoginId, String entityName, String reportDefName)
    {
        // Produces two consecutive records, the start banner and then the submitting user, each
        // taking its own sequence number.
        final String msg1 = "Obligation synchronisation for [" + entityName + "],  [" + reportDefName + "] STARTED ";
        logMessageJoinTrans(tid, obligationRuleId, msg1, logFileHelper, oblSyncCounter);
        final String msg2 = "Synchronisation request submitted by user [" + userLoginId + "]";
        logMessageJoinTrans(tid, obligationRuleId, msg2, logFileHelper, oblSyncCounter);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
    public void logFinishMessage(int tid, Long obligationRuleId, LogFileHelper logFileHelper, ObligationSyncCounter oblSyncCounter, String entityName, String reportDefName)
    {
        // The summary is logged ahead of the FINISHED banner, so the counts come first in sequence
        // order.
        final String msg1 = createSummaryMessage(false, oblSyncCounter);
        logMessageJoinTrans(tid, obligationRuleId, msg1, logFileHelper, oblSyncCounter);
        final String msg2 = "Obligation synchronisation for [" + entityName + "],  [" + reportDefName + "] FINISHED";
        logMessageJoinTrans(tid, obligationRuleId, msg2, logFileHelper, oblSyncCounter);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
    public void logBatchFinishMessage(int tid, Long obligationRuleId, LogFileHelper logFileHelper, ObligationSyncCounter oblSyncCounter)
    {
        // Batch mode selects the per-batch getters for most of the counts in the summary.
        final String msg1 = createSummaryMessage(true, oblSyncCounter);
        logMessageJoinTrans(tid, obligationRuleId, msg1, logFileHelper, oblSyncCounter);
        final String msg2 = "Finished processing the batch";
        logMessageJoinTrans(tid, obligationRuleId, msg2, logFileHelper, oblSyncCounter);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
    public void logFailedMessage(int tid, Long obligationRuleId, LogFileHelper logFileHelper, ObligationSyncCounter oblSyncCounter, String detailMsg, String entityName, String reportDefName)
    {
        final String msg1 = createSummaryMessage(false, oblSyncCounter);
        logMessageJoinTrans(tid, obligationRuleId, msg1, logFileHelper, oblSyncCounter);
        final String msg2 = "Obligation synchronisation for <" + entityName + ">,  <" + reportDefName + "> FAILED: " + detailMsg;
        logMessageJoinTrans(tid, obligationRuleId, msg2, logFileHelper, oblSyncCounter);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void logFatalFailedStatus(int tid, Long obligationRuleId)
    {
    	// Unlike the other status methods, this one carries no transaction attribute of its own.
    	// It writes a fixed text rather than counter totals, so it needs no ObligationSyncCounter.
    	ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
    	final String detailMsg = "Fatal error when synchronising obligations";
    	query.updateObligationRuleStatus(tid, obligationRuleId, "F", detailMsg);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
    public void persistRequestIdAndSetStatusStarted(int tid, Long obligationRuleId, Long requestId, ObligationSyncCounter oblSyncCounter)
    {

    	// The rule must exist, because find returns null otherwise. The returned entity is
    	// managed, so the request id and date changes reach the database when this transaction
    	// commits, without an explicit persist.
    	ObligationRule obligationRule = entityManager.find(ObligationRule.class, new ObligationRuleId(tid, obligationRuleId));
    	obligationRule.setSyncRequestId(new BigDecimal(requestId));
    	obligationRule.setLastSyncDate(new Date());
    	// This is a private call, so the status update shares this transaction with the request id
    	// change.
    	setSyncStatusStarted(tid, obligationRuleId, oblSyncCounter);
    }
    
    private void setSyncStatusStarted(int tid, Long obligationRuleId, ObligationSyncCounter oblSyncCounter)
    {
        ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
        query.updateObligationRuleStatus(tid, obligationRuleId, "S", createSummaryMessage(false, oblSyncCounter));
    }
    
    /**
     * Builds the one-line summary from the counter's totals. With whole-run values of 10 rows, 4
     * inserted, 1 rejected, 3 updated, 2 deleted and 0 added, the result is: Total 10 records
     * processed: 4 inserted, 1 rejected, 3 updated, 2 old obligations deleted.
     */
    private String createSummaryMessage(boolean isBatchMode, ObligationSyncCounter oblSyncCounter)
    {
        String result = "";
        
        if( isBatchMode )
        {
        	result = "Total " + oblSyncCounter.getDataSourceRowNoCurrentBatch() + " records processed: ";
        	result += oblSyncCounter.getInserted() + " inserted, ";
        	result += oblSyncCounter.getRejectedCurrentBatch() + " rejected, ";
        	result += oblSyncCounter.getUpdatedCurrentBatch() + " updated, ";
        	result += oblSyncCounter.getDeletedCurrentBatch() + " old obligations deleted";
        	// The schedule definition clause appears only when something was added. With 5 added,
        	// the text continues with ", 5 added to" and the cloned definition's name in quotes,
        	// before the closing full stop.
        	if(oblSyncCounter.getAddedToScheduleDefCopyCurrentBatch()>0L) {
        		result += ", " + oblSyncCounter.getAddedToScheduleDefCopyCurrentBatch() + " added to \"" + oblSyncCounter.getClonedScheduleDefName() + "\"";
        	}
        	result += ".";
        }
        else
        {
        	result = "Total " + oblSyncCounter.getDataSourceRowNo() + " records processed: ";
        	result += oblSyncCounter.getInserted() + " inserted, ";
        	result += oblSyncCounter.getRejected() + " rejected, ";
        	result += oblSyncCounter.getUpdated() + " updated, ";
        	result += oblSyncCounter.getDeleted() + " old obligations deleted";
        	if(oblSyncCounter.getAddedToScheduleDefCopy()>0L) {
        		result += ", " + oblSyncCounter.getAddedToScheduleDefCopy() + " added to \"" + oblSyncCounter.getClonedScheduleDefName() + "\"";
        	}
        	result += ".";
        }
        
        return result;
    }

    
}
