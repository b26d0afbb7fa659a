/*
 * Composite key of a value row that links an obligation to an entity row, made of tid, obligation
 * id, entity id and entity row id. All four columns are non-null and not updatable, so a persisted
 * key never changes, and linking a different row means a new key. hashCode and equals cover all
 * four fields, and in each field null counts as equal only to null.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
		
public class ObligationEntityValueId implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * tid and obligationId use the same column names as ObligationId, so this key starts with its
	 * owning obligation's key and then adds the entity pair.
	 */
	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;
	
	@Column(name = "OBLIGATION_ID", nullable = false, updatable = false)
	private Long obligationId;
	
	@Column(name = "ENTITY_ID", nullable = false, updatable = false)
	private Long entityId;
	
	@Column(name = "ENTITY_ROW_ID", nullable = false, updatable = false)
	private Long entityRowId;

	/** Default constructor */
	public ObligationEntityValueId() {
	}
	
	/** Standard Constructor sets all fields */
	public ObligationEntityValueId(Integer tid, Long obligationId, Long entityId, Long entityRowId) {
		this.tid = tid;
		this.obligationId = obligationId;
		this.entityId = entityId;
		this.entityRowId = entityRowId;
	}

	/**
	 * @param tid the tid to set
	 */
	public void setTid(Integer tid) {
		this.tid = tid;
	}

	/**
	 * @return the tid
	 */
	public Integer getTid() {
		return tid;
	}

	/**
	 * @param obligationId the obligationId to set
	 */
	public void setObligationId(Long obligationId) {
		this.obligationId = obligationId;
	}

	/**
	 * @return the obligationId
	 */
	public Long getObligationId() {
		return obligationId;
	}

	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	/**
	 * @return the entityId
	 */
	public Long getEntityId() {
		return entityId;
	}

	/**
	 * @param entityRowId the entityRowId to set
	 */
	public void setEntityRowId(Long entityRowId) {
		this.entityRowId = entityRowId;
	}

	/**
	 * @return the entityRowId
	 */
	public Long getEntityRowId() {
		return entityRowId;
	}

	/**
	 * Default HashCode implementation over all data fields
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Folds in obligationId, entityId, entityRowId, then tid, multiplying by 31 each time. For
		// example, obligationId 1 with the rest null gives 1, 32, 992, 30752, 953312.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((obligationId == null) ? 0 : obligationId.hashCode());
		result = prime * result
				+ ((entityId == null) ? 0 : entityId.hashCode());
		result = prime * result
				+ ((entityRowId == null) ? 0 : entityRowId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	/**
	 * Default equals implementation will compare all data fields 
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so subclass keys never equal this class's keys.
		if (getClass() != obj.getClass())
			return false;
		ObligationEntityValueId other = (ObligationEntityValueId) obj;
		// Each field compares null-safely: two nulls match, and a null never matches a value. The
		// same rule repeats for entityId, entityRowId and tid.
		if (obligationId == null) {
			if (other.obligationId != null)
				return false;
		} else if (!obligationId.equals(other.obligationId))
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
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}	
	
}
