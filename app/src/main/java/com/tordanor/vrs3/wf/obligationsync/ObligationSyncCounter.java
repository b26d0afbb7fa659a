/*
 * Tracks the progress of one sync run: per-batch tallies of inserted,
 * added-to-schedule-definition-copy, updated, rejected and deleted obligations and of data-source
 * rows, plus run-wide values such as request id, sequence id, cloned schedule definition and lists
 * of ids. Each tally is a list with one Long per batch, all lists grow in step through
 * startNewBatch, and currentBatchIndex points at the last entry. Increments touch only the current
 * batch; the plain getters sum every batch, and the CurrentBatch getters read just the last one.
 */
package com.tordanor.vrs3.wf.obligationsync;

import java.util.ArrayList;
import java.util.List;

public class ObligationSyncCounter {
	private List<Long> inserted = new ArrayList<Long>();
	private List<Long> addedToScheduleDefCopy = new ArrayList<Long>();
	private List<Long> updated = new ArrayList<Long>();
	private List<Long> rejected = new ArrayList<Long>();
	private List<Long> deleted = new ArrayList<Long>();
	private List<Long> dataSourceRowNo = new ArrayList<Long>();
	/**
	 * Starts at -1 so that the constructor's first startNewBatch brings it to 0 with one slot in
	 * each list; it is package-visible, not private.
	 */
	int currentBatchIndex = -1;
	private long syncSequenceId;
	private long syncRequestId;
	private String clonedScheduleDefName = null;
	private Long clonedScheduleDefId;
	private List<Long> alreadyDeletedPrimaryEntityRowIds = new ArrayList<Long>();
	private List<Long> obligationsBeforeSyncStarted = new ArrayList<Long>();
	private boolean loggingEnabled = false;

	public ObligationSyncCounter() {
		startNewBatch();
	}

	/**
	 * Appends a zero slot to all six lists together, keeping each list's size equal to
	 * currentBatchIndex + 1; after the constructor plus two more calls there are three slots and
	 * the index is 2.
	 */
	public void startNewBatch() {
		++currentBatchIndex;
		inserted.add(new Long(0L));
		addedToScheduleDefCopy.add(new Long(0L));
		updated.add(new Long(0L));
		rejected.add(new Long(0L));
		deleted.add(new Long(0L));
		dataSourceRowNo.add(new Long(0L));
	}

	public void incrementInserted() {
		// Boxed Longs are immutable, so the current slot is replaced with its value plus one
		// rather than changed in place.
		inserted.set(currentBatchIndex, inserted.get(currentBatchIndex) + 1L);
	}

	public void incrementAddedToScheduleDefCopy() {
		addedToScheduleDefCopy.set(currentBatchIndex,
				addedToScheduleDefCopy.get(currentBatchIndex) + 1L);
	}

	public void incrementUpdated() {
		updated.set(currentBatchIndex, updated.get(currentBatchIndex) + 1L);
	}

	public void incrementRejected() {
		rejected.set(currentBatchIndex, rejected.get(currentBatchIndex) + 1L);
	}

	public void incrementDeleted() {
		deleted.set(currentBatchIndex, deleted.get(currentBatchIndex) + 1L);
	}

	public void incrementDataSourceRowNo() {
		dataSourceRowNo.set(currentBatchIndex,
				dataSourceRowNo.get(currentBatchIndex) + 1L);
	}
	
	public void incrementSequenceId() {
		++this.syncSequenceId;
	}

	/**
	 * Sums all batches of inserted, added-to-copy, rejected and updated counts, leaving out
	 * deleted and data-source rows; for example 3 inserted, 1 added, 2 rejected and 4 updated give
	 * 10.
	 */
	public long getTotal() {
		return getInserted() + getAddedToScheduleDefCopy() + getRejected()
				+ getUpdated();
	}

	public long getInserted() {
		long result = 0L;
		for (Long i : inserted) {
			result += i;
		}
		return result;
	}

	public long getInsertedCurrentBatch() {
		return inserted.get(currentBatchIndex);
	}

	public long getAddedToScheduleDefCopy() {
		long result = 0L;
		for (Long i : addedToScheduleDefCopy) {
			result += i;
		}
		return result;
	}

	public long getAddedToScheduleDefCopyCurrentBatch() {
		return addedToScheduleDefCopy.get(currentBatchIndex);
	}

	public long getUpdated() {
		long result = 0L;
		for (Long i : updated) {
			result += i;
		}
		return result;
	}

	public long getUpdatedCurrentBatch() {
		return updated.get(currentBatchIndex);
	}

	public long getRejected() {
		long result = 0L;
		for (Long i : rejected) {
			result += i;
		}
		return result;
	}

	public long getRejectedCurrentBatch() {
		return rejected.get(currentBatchIndex);
	}

	public long getDeleted() {
		long result = 0L;
		for (Long i : deleted) {
			result += i;
		}
		return result;
	}

	public long getDeletedCurrentBatch() {
		return deleted.get(currentBatchIndex);
	}

	public long getDataSourceRowNo() {
		long result = 0L;
		for (Long i : dataSourceRowNo) {
			result += i;
		}
		return result;
	}

	public long getDataSourceRowNoCurrentBatch() {
		return dataSourceRowNo.get(currentBatchIndex);
	}

	/**
	 * Autoboxes the primitive field, so it never returns null; the value starts at 0 and changes
	 * only through incrementSequenceId.
	 */
	public Long getSyncSequenceId() {
		return syncSequenceId;
	}

	public long getSyncRequestId() {
		return syncRequestId;
	}

	public void setSyncRequestId(long syncRequestId) {
		this.syncRequestId = syncRequestId;
	}

	public String getClonedScheduleDefName() {
		return clonedScheduleDefName;
	}

	public void setClonedScheduleDefName(String clonedScheduleDefName) {
		this.clonedScheduleDefName = clonedScheduleDefName;
	}

	public boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	public void setLoggingEnabled(boolean loggingEnabled) {
		this.loggingEnabled = loggingEnabled;
	}

	public Long getClonedScheduleDefId() {
		return clonedScheduleDefId;
	}

	public void setClonedScheduleDefId(Long clonedScheduleDefId) {
		this.clonedScheduleDefId = clonedScheduleDefId;
	}

	public List<Long> getAlreadyDeletedPrimaryEntityRowIds() {
		return alreadyDeletedPrimaryEntityRowIds;
	}
	
	public List<Long> getObligationsBeforeSyncStarted() {
		return obligationsBeforeSyncStarted;
	}
	
	public void setObligationsBeforeSyncStarted(List<Long> obligationsBeforeSyncStarted) {
		this.obligationsBeforeSyncStarted = obligationsBeforeSyncStarted;
	}
}
