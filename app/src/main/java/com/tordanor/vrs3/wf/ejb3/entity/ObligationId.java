/*
 * Composite primary key of the obligation table, made of tid plus obligation id and embedded in
 * Obligation as its id. Both columns are non-null and not updatable, so changing either one means
 * a new row rather than an update. Equality and hashing cover exactly these two fields, and
 * Obligation's own equals and hashCode rely on them.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ObligationId implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 
	 * Tenant ID
	 */
	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;
	
	/**
	 * OBLIGATION_ID
	 */
	@Column(name = "OBLIGATION_ID", nullable = false, updatable = false)
	private Long obligationId;

	/** Default constructor */
	public ObligationId() {
	}
	
	/** Standard Constructor sets both fields */
	public ObligationId(Integer tid, Long obligationId) {
		this.tid = tid;
		this.obligationId = obligationId;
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
	 * @return the obligationId
	 */
	public Long getObligationId() {
		return obligationId;
	}
	
	/**
	 * @param obligationId the obligationId to set
	 */
	public void setObligationId(Long obligationId) {
		this.obligationId = obligationId;
	}

	/**
	 * Default HashCode implementation over all data fields
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds in obligationId first, then tid. For example, tid 5 and obligationId 7 give 31 + 7
		// = 38, then 38 * 31 + 5 = 1183.
		result = prime * result
				+ ((obligationId == null) ? 0 : obligationId.hashCode());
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
		// An exact class match is required, so subclass keys never compare equal.
		if (getClass() != obj.getClass())
			return false;
		ObligationId other = (ObligationId) obj;
		// A null obligationId matches only another null, and the tid check below follows the same
		// rule.
		if (obligationId == null) {
			if (other.obligationId != null)
				return false;
		} else if (!obligationId.equals(other.obligationId))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}
	

}
