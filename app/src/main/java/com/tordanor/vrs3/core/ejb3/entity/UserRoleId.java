/*
 * Composite primary key of a role given to a user (TBL_USER_ROLE): tenancy id, user id and role id.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Holds the tenancy, user and role ids of a user-role row and compares them by value. hashCode and
 * equals read the same three fields, so equal keys hash alike.
 */
@Embeddable
public class UserRoleId implements Serializable {
	static final long serialVersionUID = 1L;

	/**
	 * All three parts are required and left out of UPDATE statements, so a key is fixed once its
	 * row is inserted.
	 */
	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name = "USER_ID", nullable = false, updatable = false)
	private Long userId;

	@Column(name = "ROLE_ID", nullable = false, updatable = false)
	private Long roleId;

	/**
	 * JPA needs a no-argument constructor to build the key when it reads a row.
	 */
	public UserRoleId() {
	}

	/**
	 * The parameter order is tenancy, user, role, unlike UserTenantId, which takes the user first.
	 */
	public UserRoleId(Integer tid, Long userId, Long roleId) {
		this.tid = tid;
		this.userId = userId;
		this.roleId = roleId;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: tid 1, userId 5, roleId 2 give 32, then 32*31+5=997, then 997*31+2=30909.
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		result = prime * result + ((roleId == null) ? 0 : roleId.hashCode());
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
		UserRoleId other = (UserRoleId) obj;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		if (roleId == null) {
			if (other.roleId != null)
				return false;
		} else if (!roleId.equals(other.roleId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints all three parts, for example tid=1, userId=5, roleId=2.
		return "tid=" + tid + ", " + "userId=" + userId + ", " + "roleId=" + roleId;
	}
}
