/*
 * Composite primary key of an entity key value (TBL_ENTITY_KEY_VALUES): tenancy id, entity id and
 * the key value text.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The key text is itself part of the key and is not updatable. Correcting a text therefore means
 * removing the row and writing one with the new text.
 */
@Embeddable
public class EntityKeyValueId implements Serializable {
	static final long serialVersionUID = 1L;

	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name = "ENTITY_ID", nullable = false, updatable = false)
	private Long entityId;

	@Column(name = "KEY_VALUE_TX", nullable = false, updatable = false)
	private String keyValueText;

	public EntityKeyValueId() {
	}

	/**
	 * Nothing is trimmed or normalised here; the text is kept exactly as passed, so lookups must
	 * pass it in the same form.
	 */
	public EntityKeyValueId(Integer tid, Long entityId, String keyValueText) {
		this.tid = tid;
		this.entityId = entityId;
		this.keyValueText = keyValueText;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getKeyValueText() {
		return keyValueText;
	}

	public void setKeyValueText(String keyValueText) {
		this.keyValueText = keyValueText;
	}

	/**
	 * Adds String.hashCode of the text as the last part, after tid and entityId, with a null part
	 * counting as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
		result = prime * result + ((keyValueText == null) ? 0 : keyValueText.hashCode());
		return result;
	}

	/**
	 * Texts are compared with String.equals, so in Java the match is exact and case-sensitive:
	 * keys with text ABC and abc are different keys.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EntityKeyValueId other = (EntityKeyValueId) obj;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		if (entityId == null) {
			if (other.entityId != null)
				return false;
		} else if (!entityId.equals(other.entityId))
			return false;
		if (keyValueText == null) {
			if (other.keyValueText != null)
				return false;
		} else if (!keyValueText.equals(other.keyValueText))
			return false;
		return true;
	}

	/**
	 * Prints the text unquoted, so leading or trailing spaces are hard to see in the output.
	 */
	@Override
	public String toString() {
		return "tid=" + tid + ", " + "entityId=" + entityId + ", " + "keyValueText=" + keyValueText;
	}
}
