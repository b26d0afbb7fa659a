/*
 * Adds to the base transfer object who modified the record, when it was updated and a lock count,
 * for create or update calls. Both constructors delegate to the base, so tid and the client host
 * fields are set the same way as there.
 */
package com.tordanor.vrs3.common.ejb3.dto;

import java.util.Date;

/**
 * The base class for transferring data across web service calls when the client wants to create or update an object.
 * 
 *
 */
public class VRSUpdateDTO extends VRSBaseDTO
{
	private static final long serialVersionUID = 2063308462084009549L;
	
	/**
	 * These wrapper types stay null until a setter runs, so an unset value can be told apart from
	 * zero.
	 */
	protected Long modifiedById;
	protected Date updatedDate;

	protected Long lockCount;

	public VRSUpdateDTO() {
		super();
	}
	
	/**
	 * Passes tid up; the base constructor also fills in the client host and IP fields.
	 */
	public VRSUpdateDTO(final Integer tid) {
		super(tid);
	}
	
	/**
	 * Returns the modifiedById.
	 * 
	 * @return the modifiedById
	 */
	public Long getModifiedById() {
		return modifiedById;
	}

	/**
	 * Sets the modifiedById.
	 * 
	 * @param modifiedById
	 *            the modifiedById to set
	 */
	public void setModifiedById(Long modifiedById) {
		this.modifiedById = modifiedById;
	}

	/**
	 * Returns the updatedDate.
	 * 
	 * @return the updatedDate
	 */
	public Date getUpdatedDate() {
		return updatedDate;
	}

	/**
	 * Sets the updatedDate.
	 * 
	 * @param updatedDate
	 *            the updatedDate to set
	 */
	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	/**
	 * Returns the lockCount.
	 *
	 * @return the lockCount
	 */
	public Long getLockCount() {
		return lockCount;
	}

	/**
	 * Sets the lockCount.
	 * 
	 * @param lockCount
	 *            the lockCount to set
	 */
	public void setLockCount(Long lockCount) {
		this.lockCount = lockCount;
	}

}
