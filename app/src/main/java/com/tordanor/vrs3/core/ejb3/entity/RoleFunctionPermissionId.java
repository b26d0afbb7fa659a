/*
 * Composite primary key of a role's permission on a function (TBL_ROLE_FUNCTION_PERMISSION):
 * tenancy id, role id and function id.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Holds the three key values of a role-function permission row and compares them by value. The
 * persistence provider and hash sets therefore treat two instances with equal tid, roleId and
 * functionId as one key. hashCode and equals read the same three fields, so equal keys always hash
 * alike.
 */
@Embeddable
public class RoleFunctionPermissionId implements Serializable {
	static final long serialVersionUID = 1L;

	/**
	 * nullable=false makes each key column required, and updatable=false leaves it out of UPDATE
	 * statements, so changing a part after insert is not written back.
	 */
	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name = "ROLE_ID", nullable = false, updatable = false)
	private Long roleId;

	@Column(name = "FUNCTION_ID", nullable = false, updatable = false)
	private Long functionId;

	/**
	 * JPA needs a no-argument constructor to build the key when it loads a row.
	 */
	public RoleFunctionPermissionId() {
	}

	public RoleFunctionPermissionId(Integer tid, Long roleId, Long functionId) {
		this.tid = tid;
		this.roleId = roleId;
		this.functionId = functionId;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public Long getFunctionId() {
		return functionId;
	}

	public void setFunctionId(Long functionId) {
		this.functionId = functionId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: tid 1, roleId 2, functionId 3 give 31+1=32, then 32*31+2=994, then
		// 994*31+3=30817.
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((roleId == null) ? 0 : roleId.hashCode());
		result = prime * result + ((functionId == null) ? 0 : functionId.hashCode());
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
		RoleFunctionPermissionId other = (RoleFunctionPermissionId) obj;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		if (roleId == null) {
			if (other.roleId != null)
				return false;
		} else if (!roleId.equals(other.roleId))
			return false;
		if (functionId == null) {
			if (other.functionId != null)
				return false;
		} else if (!functionId.equals(other.functionId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "tid=" + tid + ", " + "roleId=" + roleId + ", " + "functionId=" + functionId;
	}
}
