/*
 * Composite primary key embedded in ObligationRule, made of the TID and OBLIGATION_RULE_ID
 * columns, both not nullable and not updatable. Value-based equals and hashCode let two separately
 * built keys with the same parts find the same rule.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The primary key class for the TBL_WF_OBLIGATION_RULE database table.
 * 
 */
@Embeddable
public class ObligationRuleId implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;
	
	@Column(name = "OBLIGATION_RULE_ID", nullable = false, updatable = false)
	private Long obligationRuleId;

	/**
	 * No-argument constructor the JPA provider requires for embeddables.
	 */
	public ObligationRuleId() {
	}
	
	public ObligationRuleId(Integer tid, Long obligationRuleId) {
		super();
		this.tid = tid;
		this.obligationRuleId = obligationRuleId;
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

	@Override
	public int hashCode() {
		// Combines obligationRuleId and then tid with multiplier 31, counting null as 0; tid 2 and
		// obligationRuleId 10 give 31+10 = 41, then 31*41+2 = 1273.
		final int prime = 31;
		int result = 1;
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
		ObligationRuleId other = (ObligationRuleId) obj;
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
