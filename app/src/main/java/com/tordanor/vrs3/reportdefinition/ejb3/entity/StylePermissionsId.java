/*
 * Composite key of TBL_STYLE_PERMISSIONS: the tenancy id, the styleDefinition id and the role id.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class StylePermissionsId implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * TID and STYLE_DEFINITION_ID are the columns StylePermissions' read-only join reads. These
	 * fields therefore fix which styleDefinition a row points to.
	 */
	@Column(name = "TID")
	private Integer tid;

	@Column(name = "STYLE_DEFINITION_ID")
	private Long styleDefinitionId;

	@Column(name = "ROLE_ID")
	private Long roleId;

	public StylePermissionsId() {
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getStyleDefinitionId() {
		return styleDefinitionId;
	}

	public void setStyleDefinitionId(Long styleDefinitionId) {
		this.styleDefinitionId = styleDefinitionId;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	/**
	 * The three fields are folded with 31 as the multiplier, and a null field adds 0. For example,
	 * tid 1, styleDefinitionId 2 and roleId 3 give ((31+1)*31 + 2)*31 + 3 = 30817.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((styleDefinitionId == null) ? 0 : styleDefinitionId.hashCode());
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
		StylePermissionsId other = (StylePermissionsId) obj;
		return (tid == null ? other.tid == null : tid.equals(other.tid))
			&& (styleDefinitionId == null ? other.styleDefinitionId == null : styleDefinitionId.equals(other.styleDefinitionId))
			&& (roleId == null ? other.roleId == null : roleId.equals(other.roleId));
	}
}
