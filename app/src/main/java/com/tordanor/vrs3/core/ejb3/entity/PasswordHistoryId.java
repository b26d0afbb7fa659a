/*
 * Composite primary key of a password history entry (TBL_PASSWORD_HISTORY): tenancy id, user id and
 * sequence number.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Tenancy, user and sequence number are all non-null and not updatable; the sequence number tells
 * one user's entries apart.
 */
@Embeddable
public class PasswordHistoryId implements Serializable {
	static final long serialVersionUID = 1L;

	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name = "USER_ID", nullable = false, updatable = false)
	private Long userId;

	@Column(name = "SEQ_NB", nullable = false, updatable = false)
	private Long seqNb;

	public PasswordHistoryId() {
	}

	/**
	 * Nothing checks that seqNb is free. A duplicate of an existing tid, userId and seqNb clashes
	 * with that row's key when written.
	 */
	public PasswordHistoryId(Integer tid, Long userId, Long seqNb) {
		this.tid = tid;
		this.userId = userId;
		this.seqNb = seqNb;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getSeqNb() {
		return seqNb;
	}

	public void setSeqNb(Long seqNb) {
		this.seqNb = seqNb;
	}

	/**
	 * Example: tid 1, userId 7 and seqNb 3 give 32, then 32 * 31 + 7 = 999, then 999 * 31 + 3 =
	 * 30972.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		result = prime * result + ((seqNb == null) ? 0 : seqNb.hashCode());
		return result;
	}

	/**
	 * Requires an exact class match, then compares null-safely the three parts that hashCode uses.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PasswordHistoryId other = (PasswordHistoryId) obj;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		if (seqNb == null) {
			if (other.seqNb != null)
				return false;
		} else if (!seqNb.equals(other.seqNb))
			return false;
		return true;
	}

	/**
	 * Shows the key parts but never the password, which sits on the entity rather than the key.
	 */
	@Override
	public String toString() {
		return "tid=" + tid + ", " + "userId=" + userId + ", " + "seqNb=" + seqNb;
	}
}
