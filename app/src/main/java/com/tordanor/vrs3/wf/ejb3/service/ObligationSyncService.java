/*
 * Entry contract for an obligation sync run. createRequestId yields a Long request id, process
 * runs the sync of one obligation rule for a tid with ViewCompData (whose hash value carries the
 * request id), and logFatalFailedStatus records a fatal failure.
 */
package com.tordanor.vrs3.wf.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ViewCompData;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface ObligationSyncService {
	void process(int tid, final Long obligationRuleId, ViewCompData viewCompData) throws VermilionFatalException;
	
	/**
	 * Declares no checked exception, unlike process and createRequestId.
	 */
	void logFatalFailedStatus(int tid, Long obligationRuleId);
	
	Long createRequestId(int tid) throws VermilionFatalException;

	/**
	 * Remote interface for {@link ObligationSyncService}.
	 */
	@Remote
	public interface IRemote extends ObligationSyncService {}

	/**
	 * Local interface for {@link ObligationSyncService}.
	 */
	@Local
	public interface ILocal extends ObligationSyncService {}
}
