/*
 * Composite primary key of a user's membership of a tenancy (TBL_USER_TENANT): user id and tenancy
 * id, in that order.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Holds the user id and tenancy id of a membership row and compares them by value, so equal pairs
 * act as one key for the persistence provider and in hash sets.
 */
@Embeddable
public class UserTenantId implements Serializable {
	static final long serialVersionUID = 1L;

	@Column(name = "USER_ID", nullable = false, updatable = false)
	private Long userId;

	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	public UserTenantId() {
	}

	public UserTenantId(Long userId, Integer tid) {
		this.userId = userId;
		this.tid = tid;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The order of the parts matters: userId 5, tid 1 give 31+5=36, then 36*31+1=1117, while
		// userId 1, tid 5 give 32*31+5=997.
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserTenantId other = (UserTenantId) obj;
		// A null userId matches only a null userId, and tid is checked the same way.
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints userId before tid, for example userId=5, tid=1.
		return "userId=" + userId + ", " + "tid=" + tid;
	}
}
