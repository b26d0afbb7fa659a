/*
 * A role as lists show it: its tenancy, id, code and name, with the update details of the caller
 * when a role is created from it.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class RoleListDTO extends VRSUpdateDTO {
	private static final long serialVersionUID = 1L;

	private Long roleId;
	private String roleCode;
	private String roleName;

	public RoleListDTO() {
		super();
	}

	public RoleListDTO(Long roleId, Integer tid) {
		super(tid);
		this.roleId = roleId;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
