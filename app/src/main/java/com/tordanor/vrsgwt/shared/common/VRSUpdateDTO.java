/*
 * Extends the base transfer object with who last modified a record, when it was updated and a lock
 * count shared by server and client. Both constructors only delegate to the base, so client host
 * and IP start at the base defaults. The three added fields stay null until they are set.
 */
package com.tordanor.vrsgwt.shared.common;

import java.util.Date;

/**
 * VRS update data transfer object.
 */
public class VRSUpdateDTO extends VRSBaseDTO {
	private static final long serialVersionUID = 2063308462084009549L;

	protected Long modifiedById;
	protected Date updatedDate;		// Date last updated
	protected Long lockCount;		// Lock count accessible to both server and client
	
	public VRSUpdateDTO() {
		super();
	}

	public VRSUpdateDTO(Integer tid) {
		super(tid);
	}

	public Long getModifiedById() {
		return modifiedById;
	}

	public void setModifiedById(Long modifiedById) {
		this.modifiedById = modifiedById;
	}

	public Date getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	public Long getLockCount() {
		return lockCount;
	}

	public void setLockCount(Long lockCount) {
		this.lockCount = lockCount;
	}
}
