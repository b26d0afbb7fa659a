/*
 * Maps a row of TBL_ENTITY_MULTI_REF_VALUES that has no columns of its own beyond its six-part
 * EntityMultiRefValuesId and what UpdateLockCount adds. Two lazy read-only associations resolve
 * that key: entityFieldValue through TID, ENTITY_ID, ENTITY_ROW_ID and ENTITY_FIELD_ID, and
 * entityRow through TID with ENTITY_LINK_ID and ENTITY_LINK_ROW_ID. All those columns are written
 * only through the id, so pointing at another row means building a new id, not calling
 * setEntityRow. Equality and hashing use the id alone.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@javax.persistence.Entity
@Table(name = EntityMultiRefValues.TABLE)
public class EntityMultiRefValues extends UpdateLockCount {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 414151662L;
	final static String TABLE = "TBL_ENTITY_MULTI_REF_VALUES";

	@EmbeddedId
	private EntityMultiRefValuesId id;
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns(value = {
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "ENTITY_ID", referencedColumnName = "ENTITY_ID", insertable = false, updatable = false),
			@JoinColumn(name = "ENTITY_ROW_ID", referencedColumnName = "ENTITY_ROW_ID", insertable = false, updatable = false),
			@JoinColumn(name = "ENTITY_FIELD_ID", referencedColumnName = "ENTITY_FIELD_ID", insertable = false, updatable = false)})
	private EntityFieldValue entityFieldValue;
	
	/**
	 * ENTITY_LINK_ID and ENTITY_LINK_ROW_ID are matched against EntityRow's ENTITY_ID and
	 * ENTITY_ROW_ID, so this reaches the row named by the link pair, not the one named by
	 * ENTITY_ID and ENTITY_ROW_ID.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns(value = {
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "ENTITY_LINK_ID", referencedColumnName = "ENTITY_ID", insertable = false, updatable = false),
			@JoinColumn(name = "ENTITY_LINK_ROW_ID", referencedColumnName = "ENTITY_ROW_ID", insertable = false, updatable = false)})
	private EntityRow entityRow;

	public EntityMultiRefValues() {
		super();
	}

	public EntityMultiRefValues(EntityMultiRefValuesId id) {
		super();

		this.id = id;
	}

	/**
	 * @return the id
	 */
	public EntityMultiRefValuesId getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(EntityMultiRefValuesId id) {
		this.id = id;
	}

	/**
	 * @return the entityFieldValue
	 */
	public EntityFieldValue getEntityFieldValue() {
		return entityFieldValue;
	}

	/**
	 * @param entityFieldValue the entityFieldValue to set
	 */
	public void setEntityFieldValue(EntityFieldValue entityFieldValue) {
		this.entityFieldValue = entityFieldValue;
	}

	/**
	 * @return the entityRow
	 */
	public EntityRow getEntityRow() {
		return entityRow;
	}

	/**
	 * @param entityRow the entityRow to set
	 */
	public void setEntityRow(EntityRow entityRow) {
		this.entityRow = entityRow;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id yields 31, not 0 as in EntityField; otherwise the key's own hash is added to
		// 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals an EntityMultiRefValues.
		if (getClass() != obj.getClass())
			return false;
		EntityMultiRefValues other = (EntityMultiRefValues) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
