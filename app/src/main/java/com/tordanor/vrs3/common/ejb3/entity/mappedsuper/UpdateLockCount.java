/*
 * Adds a JPA version column to the audit fields of Update, so the provider increments lockCount on
 * each update and rejects writes that carry a stale count.
 */
package com.tordanor.vrs3.common.ejb3.entity.mappedsuper;

import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

@MappedSuperclass
public class UpdateLockCount extends Update {
	
	@Version
	protected Long lockCount;

    public UpdateLockCount() {
		super();
    	
    }

	public Long getLockCount() {
		return lockCount;
	}

	public void setLockCount(Long lockCount) {
		this.lockCount = lockCount;
	}
    
}
