/*
 * Embeddable three-part key of TID, REF_ENTITY_ID and ENTITY_FIELD_ID with no behavior beyond
 * accessors and value equality. Every part may be null, and a null part matches only another null
 * part. equals and hashCode read all three fields, so a key changed after being placed in a
 * hash-based collection is no longer found under its old hash.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class EntityFieldRefEntityId implements Serializable{

	public static final long serialVersionUID = 1L;

	@Column(name="TID")
	private Integer tid;

	@Column(name="REF_ENTITY_ID")
	private Long refEntityId;

	@Column(name="ENTITY_FIELD_ID")
	private Long entityFieldId;
	
	public EntityFieldRefEntityId() {
		super();
	}
	
	/**
	 * refEntityId and entityFieldId are both Long, so passing them in swapped order compiles
	 * without error and builds a different key.
	 */
	public EntityFieldRefEntityId(Integer tid, Long refEntityId, Long entityFieldId){
		this.tid = tid;
		this.refEntityId = refEntityId;
		this.entityFieldId = entityFieldId;
	}
	
	/**
	 * @return the tid
	 */
	public Integer getTid() {
		return tid;
	}
	
	/**
	 * @param tid the tid to set
	 */
	public void setTid(Integer tid) {
		this.tid = tid;
	}
	
	/**
	 * @return the refEntityId
	 */
	public Long getRefEntityId() {
		return refEntityId;
	}

	/**
	 * @param refEntityId the refEntityId to set
	 */
	public void setRefEntityId(Long refEntityId) {
		this.refEntityId = refEntityId;
	}
	
	/**
	 * @return the entityFieldId
	 */
	public Long getEntityFieldId() {
		return entityFieldId;
	}

	/**
	 * @param entityFieldId the entityFieldId to set
	 */
	public void setEntityFieldId(Long entityFieldId) {
		this.entityFieldId = entityFieldId;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Folds entityFieldId, refEntityId, then tid, each null as 0; for tid 1, refEntityId 2 and
		// entityFieldId 5 this gives 31+5 = 36, then 36*31+2 = 1118, then 1118*31+1 = 34659.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((entityFieldId == null) ? 0 : entityFieldId.hashCode());
		result = prime * result
				+ ((refEntityId == null) ? 0 : refEntityId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// A null argument never matches, and the class check that follows rejects subclasses, so
		// only another EntityFieldRefEntityId with the same three values equals this one.
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EntityFieldRefEntityId other = (EntityFieldRefEntityId) obj;
		if (entityFieldId == null) {
			if (other.entityFieldId != null)
				return false;
		} else if (!entityFieldId.equals(other.entityFieldId))
			return false;
		if (refEntityId == null) {
			if (other.refEntityId != null)
				return false;
		} else if (!refEntityId.equals(other.refEntityId))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}
}
