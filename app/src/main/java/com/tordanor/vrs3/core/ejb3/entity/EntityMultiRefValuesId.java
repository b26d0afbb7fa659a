/*
 * Embeddable six-part key for EntityMultiRefValues: TID, ENTITY_ID, ENTITY_ROW_ID and
 * ENTITY_FIELD_ID name a field value, while ENTITY_LINK_ID and ENTITY_LINK_ROW_ID name the linked
 * row. All six make up identity, so one field value can link to many rows, each as its own
 * instance with its own key. Accessors are plain, and equals and hashCode compare all six fields
 * with null matching only null.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class EntityMultiRefValuesId implements Serializable {

	/**
	 * Changing this value breaks deserialization of instances written with the old one.
	 */
	private static final long serialVersionUID = 4131321652L;

	@Column(name="TID")
	private Integer tid;

	@Column(name="ENTITY_ID")
	private Long entityId;

	@Column(name="ENTITY_ROW_ID")
	private Long entityRowId;
	
	@Column(name="ENTITY_FIELD_ID")
	private Long entityFieldId;
	
	@Column(name="ENTITY_LINK_ID")
	private Long entityLinkId;

	@Column(name="ENTITY_LINK_ROW_ID")
	private Long entityLinkRowId;

	public EntityMultiRefValuesId() {
		super();
	}

	/**
	 * Parameter order follows the column order above; the five Long parameters are interchangeable
	 * to the compiler, so a swapped pair compiles and silently builds a different key.
	 */
	public EntityMultiRefValuesId(Integer tid, Long entityId, Long entityRowId, Long entityFieldId,
			Long entityLinkId, Long entityLinkRowId) {
		this.tid = tid;
		this.entityId = entityId;
		this.entityRowId = entityRowId;
		this.entityFieldId = entityFieldId;
		this.entityLinkId = entityLinkId;
		this.entityLinkRowId = entityLinkRowId;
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
	 * @return the entityId
	 */
	public Long getEntityId() {
		return entityId;
	}

	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	/**
	 * @return the entityRowId
	 */
	public Long getEntityRowId() {
		return entityRowId;
	}

	/**
	 * @param entityRowId the entityRowId to set
	 */
	public void setEntityRowId(Long entityRowId) {
		this.entityRowId = entityRowId;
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

	/**
	 * @return the entityLinkId
	 */
	public Long getEntityLinkId() {
		return entityLinkId;
	}

	/**
	 * @param entityLinkId the entityLinkId to set
	 */
	public void setEntityLinkId(Long entityLinkId) {
		this.entityLinkId = entityLinkId;
	}

	/**
	 * @return the entityLinkRowId
	 */
	public Long getEntityLinkRowId() {
		return entityLinkRowId;
	}

	/**
	 * @param entityLinkRowId the entityLinkRowId to set
	 */
	public void setEntityLinkRowId(Long entityLinkRowId) {
		this.entityLinkRowId = entityLinkRowId;
	}

	/**
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the fields in alphabetical name order, not constructor order, treating null as 0
		// and letting int arithmetic wrap. With all six null the result is 31 to the sixth power,
		// 887503681; with only tid set to 1 it is 887503682.
		result = prime * result
				+ ((entityFieldId == null) ? 0 : entityFieldId.hashCode());
		result = prime * result
				+ ((entityId == null) ? 0 : entityId.hashCode());
		result = prime * result
				+ ((entityLinkId == null) ? 0 : entityLinkId.hashCode());
		result = prime
				* result
				+ ((entityLinkRowId == null) ? 0 : entityLinkRowId.hashCode());
		result = prime * result
				+ ((entityRowId == null) ? 0 : entityRowId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	/** 
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals this key.
		if (getClass() != obj.getClass())
			return false;
		EntityMultiRefValuesId other = (EntityMultiRefValuesId) obj;
		// Each of the six fields must match, a null matching only null; the first mismatch returns
		// false without checking the rest.
		if (entityFieldId == null) {
			if (other.entityFieldId != null)
				return false;
		} else if (!entityFieldId.equals(other.entityFieldId))
			return false;
		if (entityId == null) {
			if (other.entityId != null)
				return false;
		} else if (!entityId.equals(other.entityId))
			return false;
		if (entityLinkId == null) {
			if (other.entityLinkId != null)
				return false;
		} else if (!entityLinkId.equals(other.entityLinkId))
			return false;
		if (entityLinkRowId == null) {
			if (other.entityLinkRowId != null)
				return false;
		} else if (!entityLinkRowId.equals(other.entityLinkRowId))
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
