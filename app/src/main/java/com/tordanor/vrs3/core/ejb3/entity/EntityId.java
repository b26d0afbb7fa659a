/*
 * Composite primary key of an entity (TBL_ENTITY): tenancy id and entity id.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Both parts are non-null and not updatable, so a changed tenancy or entity id on a managed key is
 * never written back.
 */
@Embeddable
public class EntityId implements Serializable {
	static final long serialVersionUID = 1L;

	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name = "ENTITY_ID", nullable = false, updatable = false)
	private Long entityId;

	public EntityId() {
	}

	public EntityId(Integer tid, Long entityId) {
		this.tid = tid;
		this.entityId = entityId;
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

	/**
	 * Example: tid 1 and entityId 5 give 31 * 1 + 1 = 32, then 32 * 31 + 5 = 997. A null part adds
	 * 0 at its step.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
		return result;
	}

	/**
	 * Equal only to an object of exactly this class whose tid and entityId both match, with null
	 * matching only null. These are the same two parts hashCode combines, so equal keys always
	 * share a hash.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EntityId other = (EntityId) obj;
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
		return true;
	}

	@Override
	public String toString() {
		return "tid=" + tid + ", " + "entityId=" + entityId;
	}
}
