/*
 * Embeddable composite key of a row, made of tid, entityId and entityRowId, each mapped to a
 * non-null column that is never updated, so a persisted key cannot change in place. It is
 * Serializable, as JPA requires of key classes, and equals and hashCode compare all three fields
 * so it can act as a map key and identify rows in the persistence context.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * 
 * Composite primary key of an entity row: tenant id, entity id and entity row id
 *
 */
@Embeddable
public class EntityRowId implements Serializable {

	static final long serialVersionUID = 1L;

	@Column(name="TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name="ENTITY_ID", nullable = false, updatable = false)
	private Long entityId;

	@Column(name="ENTITY_ROW_ID", nullable=false, updatable=false)
	private Long entityRowId;

	public EntityRowId() {

	}

	/**
	 * Goes through the setters, which store each value as given with no null check.
	 */
	public EntityRowId(Integer tid, Long entity_id, Long entity_row_id) {
		this.setTid(tid);
		this.setEntityId(entity_id);
		this.setEntityRowId(entity_row_id);
	}

	public void setTid(Integer tid) {

		this.tid = tid;
	}

	public Integer getTid() {

		return this.tid;
	}

	public void setEntityId(Long entity_id) {

		this.entityId = entity_id;
	}

	public Long getEntityId() {

		return this.entityId;
	}

	public void setEntityRowId(Long entity_row_id) {

		this.entityRowId = entity_row_id;
	}

	public Long getEntityRowId() {

		return this.entityRowId;
	}

	@Override
	public int hashCode() {
		// Folds fields in the order entityId, entityRowId, tid; for 2, 3, 1 that is 31+2=33,
		// 33*31+3=1026, 1026*31+1=31807, with a null field counting as 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
		result = prime * result + ((entityRowId == null) ? 0 : entityRowId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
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
		EntityRowId other = (EntityRowId) obj;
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
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}
}
