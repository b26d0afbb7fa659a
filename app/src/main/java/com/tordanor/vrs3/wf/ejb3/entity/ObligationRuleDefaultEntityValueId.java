/*
 * Composite key for obligation rule default entity values, made of TID, OBLIGATION_RULE_ID,
 * ENTITY_ID and ENTITY_ROW_ID, each not nullable and not updatable. It only holds the four parts
 * and compares them by value, so two instances with the same four parts count as one key in hash
 * collections and in the provider's identity lookups.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The primary key class for obligation rule default entity values.
 * 
 */
@Embeddable
public class ObligationRuleDefaultEntityValueId implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;
	@Column(name = "OBLIGATION_RULE_ID", nullable = false, updatable = false)
	private Long obligationRuleId;
	@Column(name = "ENTITY_ID", nullable = false, updatable = false)
	private Long entityId;
	@Column(name = "ENTITY_ROW_ID", nullable = false, updatable = false)
	private Long entityRowId;

	/**
	 * Empty constructor the JPA provider needs to create the key before it sets the fields.
	 */
	public ObligationRuleDefaultEntityValueId() {
		
	}
	
	/**
	 * The arguments run tid, obligationRuleId, entityId, entityRowId. The last three are all Long,
	 * so the compiler cannot catch them being passed in the wrong order.
	 */
	public ObligationRuleDefaultEntityValueId(Integer tid, Long obligationRuleId,
			Long entityId, Long entityRowId) {
		super();
		this.tid = tid;
		this.obligationRuleId = obligationRuleId;
		this.entityId = entityId;
		this.entityRowId = entityRowId;
	}
	
	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getObligationRuleId() {
		return obligationRuleId;
	}

	public void setObligationRuleId(Long obligationRuleId) {
		this.obligationRuleId = obligationRuleId;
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

	@Override
	public int hashCode() {
		// Folds entityId, entityRowId, obligationRuleId and tid in that order with multiplier 31,
		// counting null as 0; with every part equal to 1, the running result is 32, 993, 30784 and
		// then 954305.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
		result = prime * result + ((entityRowId == null) ? 0 : entityRowId.hashCode());
		result = prime * result + ((obligationRuleId == null) ? 0 : obligationRuleId.hashCode());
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
		ObligationRuleDefaultEntityValueId other = (ObligationRuleDefaultEntityValueId) obj;
		// Each of the four parts must match, and null matches only null; the first part that
		// differs returns false.
		if (entityId == null) {
			if (other.entityId != null)
				return false;
		}
		else if (!entityId.equals(other.entityId))
			return false;
		if (entityRowId == null) {
			if (other.entityRowId != null)
				return false;
		}
		else if (!entityRowId.equals(other.entityRowId))
			return false;
		if (obligationRuleId == null) {
			if (other.obligationRuleId != null)
				return false;
		}
		else if (!obligationRuleId.equals(other.obligationRuleId))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		}
		else if (!tid.equals(other.tid))
			return false;
		return true;
	}

}
