/*
 * Composite primary key of a common code: tenancy id and code id.
 */
package com.tordanor.vrs3.common.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Embedded key whose two columns are neither nullable nor updatable, so equals and hashCode below
 * both cover tid and id together.
 */
@Embeddable
public class CommonCodeId implements Serializable {
	static final long serialVersionUID = 1L;

	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name = "ID", nullable = false, updatable = false)
	private Long id;

	public CommonCodeId() {
	}

	public CommonCodeId(Integer tid, Long id) {
		this.tid = tid;
		this.id = id;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: tid 1 and id 2 give 31*1+1 = 32, then 31*32+2 = 994; a null field adds 0 at its
		// step.
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match: an instance of a subclass never equals a CommonCodeId.
		if (getClass() != obj.getClass())
			return false;
		CommonCodeId other = (CommonCodeId) obj;
		// Two null tids count as equal, as do two null ids.
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// A key of tid 1 and id 2 prints as "tid=1, id=2".
		return "tid=" + tid + ", " + "id=" + id;
	}
}
