/*
 * Extends the audit-trail event holder with one extra lockCount value; each constructor passes its
 * arguments unchanged to the matching AuditTrailDTO constructor.
 */
package com.tordanor.vrs3.core.ejb3.dto;

public class AuditTrailStageDTO extends AuditTrailDTO {
	
	/**
	 * Null until setLockCount is called.
	 */
	private Long lockCount;

	public AuditTrailStageDTO(int tid) {
		super(tid);
	}

	public AuditTrailStageDTO(int tid, String eventTypeCode, Long userId) {
		super(tid, eventTypeCode, userId);
	}

	public AuditTrailStageDTO(int tid, String eventTypeCode, Long userId, String clientHost, String clientIPAddress) {
		super(tid, eventTypeCode, userId, clientHost, clientIPAddress);
	}

	public Long getLockCount() {
		return lockCount;
	}

	public void setLockCount(Long lockCount) {
		this.lockCount = lockCount;
	}
	
	

}
