/*
 * Composite primary key embedded in ObligationOutput, made of the TID and OBLIGATION_OUTPUT_ID
 * columns. Both columns are not nullable and not updatable, so a persisted row's key is fixed.
 * equals and hashCode compare field by field, so the provider and hash collections match keys by
 * value.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The primary key class for the TBL_WF_OBLIGATION_OUTPUT database table.
 * 
 */
@Embeddable
public class ObligationOutputId implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name = "OBLIGATION_OUTPUT_ID", nullable = false, updatable = false)
	private Long obligationOutputId;

	/**
	 * No-argument constructor the JPA provider uses before it fills the fields.
	 */
	public ObligationOutputId() {
	}

	public ObligationOutputId(Integer tid, Long obligationOutputId) {
		this.tid = tid;
		this.obligationOutputId = obligationOutputId;
	}

	public Integer getTid() {
		return this.tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getObligationOutputId() {
		return this.obligationOutputId;
	}

	public void setObligationOutputId(Long obligationOutputId) {
		this.obligationOutputId = obligationOutputId;
	}

	@Override
	public int hashCode() {
		// Folds obligationOutputId and then tid with multiplier 31, counting null as 0; for tid 1
		// and obligationOutputId 5 it gives 31*1+5 = 36, then 31*36+1 = 1117.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((obligationOutputId == null) ? 0 : obligationOutputId.hashCode());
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
		ObligationOutputId other = (ObligationOutputId) obj;
		// A null part matches only a null part, and the first part that differs returns false.
		if (obligationOutputId == null) {
			if (other.obligationOutputId != null)
				return false;
		}
		else if (!obligationOutputId.equals(other.obligationOutputId))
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
