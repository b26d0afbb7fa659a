/*
 * A role given to a user in a tenancy, with its update details. Two are equal when tenancy, user
 * and role are, so a user's set holds each role once.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class UserRoleDTO extends VRSUpdateDTO {
	private static final long serialVersionUID = 1L;

	private Long userId;
	private Long roleId;

	public UserRoleDTO() {
		super();
	}

	public UserRoleDTO(Integer tid, Long userId, Long roleId) {
		super(tid);
		this.userId = userId;
		this.roleId = roleId;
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
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		result = prime * result + ((roleId == null) ? 0 : roleId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		UserRoleDTO other = (UserRoleDTO) obj;
		return (tid == null ? other.tid == null : tid.equals(other.tid))
				&& (userId == null ? other.userId == null : userId.equals(other.userId))
				&& (roleId == null ? other.roleId == null : roleId.equals(other.roleId));
	}
}
