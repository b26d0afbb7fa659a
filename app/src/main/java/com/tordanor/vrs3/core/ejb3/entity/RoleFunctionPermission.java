/*
 * Maps a row of TBL_ROLE_FUNCTION_PERMISSION: the permission a role grants on a function. Two
 * permissions are equal when their keys are, so a role's set holds one per function.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCountTenant;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@javax.persistence.Entity
@Table(name = "TBL_ROLE_FUNCTION_PERMISSION")
public class RoleFunctionPermission extends UpdateLockCountTenant {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private RoleFunctionPermissionId id;

	/**
	 * Boxed, so it may be null; nothing here checks its value.
	 */
	@Column(name = "PERMISSION")
	private Long permission;

	/**
	 * This lazy link completes the pair that Role.roleFunctionPermissions names with mappedBy. It
	 * neither inserts nor updates TID or ROLE_ID, so setRole only sets the in-memory side and does
	 * not change which role the row belongs to.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
		@JoinColumn(name = "ROLE_ID", referencedColumnName = "ROLE_ID", insertable = false, updatable = false) })
	private Role role;

	public RoleFunctionPermission() {
	}

	public RoleFunctionPermission(RoleFunctionPermissionId id) {
		this.id = id;
	}

	public RoleFunctionPermissionId getId() {
		return id;
	}

	public void setId(RoleFunctionPermissionId id) {
		this.id = id;
	}

	public Long getPermission() {
		return permission;
	}

	public void setPermission(Long permission) {
		this.permission = permission;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	/**
	 * Equal when keys are equal, whatever the permission value. Changing a function's permission
	 * in a role's set therefore needs the old entry removed first, because adding an equal entry
	 * leaves the old one in place.
	 */
	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		RoleFunctionPermission other = (RoleFunctionPermission) obj;
		return (id == null) ? other.id == null : id.equals(other.id);
	}
}
