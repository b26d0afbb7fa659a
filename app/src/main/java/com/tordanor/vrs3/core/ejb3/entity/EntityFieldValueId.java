/*
 * Composite primary key of an entity field value (TBL_ENTITY_FIELD_VALUE): tenancy id, entity id,
 * entity row id and entity field id.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * All four columns are non-null and not updatable, so the provider leaves them out of UPDATE
 * statements. Changing a part of a managed value's key is never written, and a value with a
 * different key is a different row.
 */
@Embeddable
public class EntityFieldValueId implements Serializable {
	static final long serialVersionUID = 1L;

	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name = "ENTITY_ID", nullable = false, updatable = false)
	private Long entityId;

	@Column(name = "ENTITY_ROW_ID", nullable = false, updatable = false)
	private Long entityRowId;

	@Column(name = "ENTITY_FIELD_ID", nullable = false, updatable = false)
	private Long entityFieldId;

	public EntityFieldValueId() {
	}

	/**
	 * Takes the parts in key order and checks none of them here, so a null part is only rejected
	 * by the database when the row is written.
	 */
	public EntityFieldValueId(Integer tid, Long entityId, Long entityRowId, Long entityFieldId) {
		this.tid = tid;
		this.entityId = entityId;
		this.entityRowId = entityRowId;
		this.entityFieldId = entityFieldId;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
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

	public Long getEntityFieldId() {
		return entityFieldId;
	}

	public void setEntityFieldId(Long entityFieldId) {
		this.entityFieldId = entityFieldId;
	}

	/**
	 * Folds the four parts in order with multiplier 31, counting a null part as 0. With every part
	 * null, the result goes 1, then 31, 961, 29791 and finally 923521. It uses the same parts as
	 * equals, so equal keys hash alike, as hash-based collections and the persistence context
	 * require.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
		result = prime * result + ((entityRowId == null) ? 0 : entityRowId.hashCode());
		result = prime * result + ((entityFieldId == null) ? 0 : entityFieldId.hashCode());
		return result;
	}

	/**
	 * Requires exactly the same class, then compares each part null-safely: two nulls match, but a
	 * null and a value do not.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EntityFieldValueId other = (EntityFieldValueId) obj;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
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
		if (entityFieldId == null) {
			if (other.entityFieldId != null)
				return false;
		} else if (!entityFieldId.equals(other.entityFieldId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "tid=" + tid + ", " + "entityId=" + entityId + ", " + "entityRowId=" + entityRowId + ", " + "entityFieldId=" + entityFieldId;
	}
}
