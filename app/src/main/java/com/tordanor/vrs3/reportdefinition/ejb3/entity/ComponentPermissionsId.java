/*
 * Composite key of TBL_COMPONENT_PERMISSIONS: the tenancy id, the componentDefinition id and the role id.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ComponentPermissionsId implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * TID and COMP_DEFINITION_ID are the same columns ComponentPermissions' read-only join reads.
	 * These fields therefore decide which componentDefinition a row links to.
	 */
	@Column(name = "TID")
	private Integer tid;

	@Column(name = "COMP_DEFINITION_ID")
	private Long componentDefinitionId;

	@Column(name = "ROLE_ID")
	private Long roleId;

	public ComponentPermissionsId() {
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getComponentDefinitionId() {
		return componentDefinitionId;
	}

	public void setComponentDefinitionId(Long componentDefinitionId) {
		this.componentDefinitionId = componentDefinitionId;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	/**
	 * The hash combines the three fields with the multiply-by-31 scheme, and a null field adds 0,
	 * so it stays consistent with equals. For example, with every field null the result is (31*31
	 * + 0)*31 + 0 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((componentDefinitionId == null) ? 0 : componentDefinitionId.hashCode());
		result = prime * result + ((roleId == null) ? 0 : roleId.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ComponentPermissionsId other = (ComponentPermissionsId) obj;
		return (tid == null ? other.tid == null : tid.equals(other.tid))
			&& (componentDefinitionId == null ? other.componentDefinitionId == null : componentDefinitionId.equals(other.componentDefinitionId))
			&& (roleId == null ? other.roleId == null : roleId.equals(other.roleId));
	}
}
