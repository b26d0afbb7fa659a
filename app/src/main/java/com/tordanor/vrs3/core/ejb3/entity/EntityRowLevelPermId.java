/*
 * Composite primary key of a role's permission on an entity row (TBL_ENTITY_ROW_LEVEL_PERM): tenancy
 * id, role id, entity id and entity row id.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The role is part of the key, so one entity row may carry one entry per role, and each role has
 * at most one entry per row. All four parts are non-null and not updatable.
 */
@Embeddable
public class EntityRowLevelPermId implements Serializable {
	static final long serialVersionUID = 1L;

	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name = "ROLE_ID", nullable = false, updatable = false)
	private Long roleId;

	@Column(name = "ENTITY_ID", nullable = false, updatable = false)
	private Long entityId;

	@Column(name = "ENTITY_ROW_ID", nullable = false, updatable = false)
	private Long entityRowId;

	public EntityRowLevelPermId() {
	}

	/**
	 * The argument order is tid, roleId, entityId, entityRowId. Because the last three are all
	 * Long, swapping them compiles without error and would file a permission under the wrong role
	 * or row.
	 */
	public EntityRowLevelPermId(Integer tid, Long roleId, Long entityId, Long entityRowId) {
		this.tid = tid;
		this.roleId = roleId;
		this.entityId = entityId;
		this.entityRowId = entityRowId;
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

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public Long getEntityRowId() {
		return entityRowId;
	}

	public void setEntityRowId(Long entityRowId) {
		this.entityRowId = entityRowId;
	}

	/**
	 * Combines the four parts in constructor order with multiplier 31. For example, tid 1 with the
	 * three ids all 0 gives 32, then 992, then 30752, and finally 953312.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((roleId == null) ? 0 : roleId.hashCode());
		result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
		result = prime * result + ((entityRowId == null) ? 0 : entityRowId.hashCode());
		return result;
	}

	/**
	 * Requires an exact class match, then compares each part null-safely in the same order
	 * hashCode uses, so equal keys always share a hash.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EntityRowLevelPermId other = (EntityRowLevelPermId) obj;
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
		if (entityId == null) {
			if (other.entityId != null)
				return false;
		} else if (!entityId.equals(other.entityId))
			return false;
		if (entityRowId == null) {
			if (other.entityRowId != null)
				return false;
		} else if (!entityRowId.equals(other.entityRowId))
			return false;
		return true;
	}

	/**
	 * Labels each part by name, so a swapped roleId and entityRowId can be spotted in the output.
	 */
	@Override
	public String toString() {
		return "tid=" + tid + ", " + "roleId=" + roleId + ", " + "entityId=" + entityId + ", " + "entityRowId=" + entityRowId;
	}
}
