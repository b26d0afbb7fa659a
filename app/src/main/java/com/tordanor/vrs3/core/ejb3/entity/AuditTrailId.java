/*
 * Composite primary key of an audit trail entry (TBL_AUDIT_TRAIL): tenancy id and audit sequence id.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Embedded key whose two columns live in the owning entity's table; both are non-nullable and
 * non-updatable, so a row keeps its key once inserted.
 */
@Embeddable
public class AuditTrailId implements Serializable {
	static final long serialVersionUID = 1L;

	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name = "AUDIT_SEQUENCE_ID", nullable = false, updatable = false)
	private Long auditSequenceId;

	public AuditTrailId() {
	}

	public AuditTrailId(Integer tid, Long auditSequenceId) {
		this.tid = tid;
		this.auditSequenceId = auditSequenceId;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getAuditSequenceId() {
		return auditSequenceId;
	}

	public void setAuditSequenceId(Long auditSequenceId) {
		this.auditSequenceId = auditSequenceId;
	}

	/**
	 * Combines the fields with multiplier 31, a null field counting as 0; for tid 1 and
	 * auditSequenceId 5 it gives 31 * (31 * 1 + 1) + 5 = 997.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((auditSequenceId == null) ? 0 : auditSequenceId.hashCode());
		return result;
	}

	/**
	 * Equal only to another AuditTrailId whose two fields both match, two nulls counting as a
	 * match; this agrees with hashCode, as hash-based collections require.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AuditTrailId other = (AuditTrailId) obj;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		if (auditSequenceId == null) {
			if (other.auditSequenceId != null)
				return false;
		} else if (!auditSequenceId.equals(other.auditSequenceId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Yields text such as "tid=1, auditSequenceId=5", printing null for an unset field.
		return "tid=" + tid + ", " + "auditSequenceId=" + auditSequenceId;
	}
}
