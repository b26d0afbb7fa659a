/*
 * Contract for recording an obligation sync request. It writes start, failure, batch, finish and
 * free-form log messages through a LogFileHelper, sets the request's status to started, completed,
 * completed with warnings or failed, and updates its summary from an ObligationSyncCounter. Every
 * call is keyed by tid and request id. Only a local EJB view is declared.
 */
package com.tordanor.vrs3.wf.ejb3.service;

import com.tordanor.vrs3.wf.obligationsync.LogFileHelper;
import com.tordanor.vrs3.wf.obligationsync.ObligationSyncCounter;

import javax.ejb.Local;

public interface ObligationSyncLogService {
	
	void logStartMessage(int tid, Long requestId, LogFileHelper logFileHelper, ObligationSyncCounter counter,
			String dstName, String dstId, String userLoginName);
	
	void logFailedMessage(int tid, Long requestId, LogFileHelper logFileHelper, ObligationSyncCounter counter,
			String warnMessage, String obReq, String dstValue);
	
	void logBatchFinishMessage(int tid, Long requestId, LogFileHelper logFileHelper, ObligationSyncCounter counter);
	
	/**
	 * The parameter is named LogFileHelper, the same as its type, here and in logMessage.
	 */
	void logFinishMessage(int tid, Long requestId, LogFileHelper LogFileHelper, ObligationSyncCounter counter,
			String header, String obligationRequestName);
	
	void logMessage(int tid, Long requestId, LogFileHelper LogFileHelper, ObligationSyncCounter counter,
			String warnMessage);
	
	/**
	 * Takes only tid and request id, with no counter or log helper, so it can record a failure
	 * without them.
	 */
	void logFatalFailedStatus(int tid, Long requestId);
	
	/**
	 * The only method that receives the obligation rule id, tying the request id to its rule.
	 */
	void persistRequestIdAndSetStatusStarted(int tid, Long obligationRuleId, Long requestId, ObligationSyncCounter counter);
	
	void setSyncStatusCompleted(int tid, Long requestId, ObligationSyncCounter counter);
	
	void setSyncStatusCompletedWithWarnings(int tid, Long requestId, ObligationSyncCounter counter);
	
	void setSyncStatusFailed(int tid, Long requestId, ObligationSyncCounter counter);
	
	void updateSummary(int tid, Long requestId, ObligationSyncCounter counter);
	
	/**
	 * There is no remote view, so this service can only be called inside the same application.
	 */
	@Local
	public interface ILocal extends ObligationSyncLogService {}
}
