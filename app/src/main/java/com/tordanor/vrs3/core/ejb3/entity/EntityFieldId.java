/*
 * Embeddable composite key of TID and ENTITY_FIELD_ID that EntityField embeds as its id; equals
 * and hashCode cover both parts with nulls allowed, so instances serve as JPA identity and as hash
 * keys.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class EntityFieldId implements Serializable {

	/**
	 * Serialization reads this value whatever its access modifier; changing it makes previously
	 * serialized keys unreadable.
	 */
	static final long serialVersionUID = 1L;

	@Column(name="TID")
	private Integer tid;

	@Column(name="ENTITY_FIELD_ID")
	private Long entityFieldId;

	public EntityFieldId() {
		super();
	}

	public EntityFieldId(Integer tid, Long entityFieldId) {
		this.tid = tid;
		this.entityFieldId = entityFieldId;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Integer getTid() {
		return tid;
	}

	public void setEntityFieldId(Long entityFieldId) {
		this.entityFieldId = entityFieldId;
	}

	public Long getEntityFieldId() {
		return entityFieldId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		// Folds entityFieldId first, then tid, each null as 0; for tid 1 and entityFieldId 5 the
		// result is 31*(31+5)+1 = 1117.
		result = prime * result + ((entityFieldId == null) ? 0 : entityFieldId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EntityFieldId other = (EntityFieldId) obj;
		if (entityFieldId == null) {
			if (other.entityFieldId != null)
				return false;
		} else if (!entityFieldId.equals(other.entityFieldId))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}
}
