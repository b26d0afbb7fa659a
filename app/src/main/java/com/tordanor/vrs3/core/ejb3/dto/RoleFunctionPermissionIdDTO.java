/*
 * The key of a role's permission on a function: tenancy, role and function.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import java.io.Serializable;

public class RoleFunctionPermissionIdDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Integer, unlike the two Long ids, matching the Integer tenancy id that the other DTOs pass
	 * to their superclasses.
	 */
	private Integer tid;
	private Long roleId;
	private Long functionId;

	/**
	 * Leaves tid, roleId and functionId null until their setters are called.
	 */
	public RoleFunctionPermissionIdDTO() {
	}

	/**
	 * Takes the parts in key order, tenancy first, then role, then function; none is checked, so
	 * null parts are stored as given.
	 */
	public RoleFunctionPermissionIdDTO(Integer tid, Long roleId, Long functionId) {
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
}
