/*
 * Maps a row of TBL_ENTITY_KEY_VALUES: the key text of an entity row, which finds the row from the
 * value a user typed or a file held.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * The key is tenancy, entity and text, so within one entity a given text leads to at most one row.
 * One row may still have several texts, which is why the second query can return more than one
 * entry for a single row.
 */
@javax.persistence.Entity
@Table(name = "TBL_ENTITY_KEY_VALUES")
@NamedQueries({
	@NamedQuery(name = "EntityKeyValue.findEntityKeyValuesByEntityId",
			query = "SELECT k FROM EntityKeyValue k WHERE k.id.tid = :tid AND k.id.entityId = :entityId"),
	@NamedQuery(name = "EntityKeyValue.findEntityKeyValuesByEntityRowIdAndEntityId",
			query = "SELECT k FROM EntityKeyValue k WHERE k.id.tid = :tid AND k.id.entityId = :entityId"
					+ " AND k.entityRowId = :entityRowId")
})
public class EntityKeyValue extends UpdateLockCount {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private EntityKeyValueId id;

	// This field is what writes ENTITY_ROW_ID. The entityRow link reads the same column but
	// neither inserts nor updates it, so pointing a key at another row means setting this id, not
	// only the link.
	@Column(name = "ENTITY_ROW_ID")
	private Long entityRowId;

	// Loaded lazily through three columns: TID and ENTITY_ID are shared with the key, and
	// ENTITY_ROW_ID is shared with entityRowId.
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
		@JoinColumn(name = "ENTITY_ID", referencedColumnName = "ENTITY_ID", insertable = false, updatable = false),
		@JoinColumn(name = "ENTITY_ROW_ID", referencedColumnName = "ENTITY_ROW_ID", insertable = false, updatable = false) })
	private EntityRow entityRow;

	public EntityKeyValue() {
	}

	public EntityKeyValue(EntityKeyValueId id) {
		this.id = id;
	}

	public EntityKeyValueId getId() {
		return id;
	}

	public void setId(EntityKeyValueId id) {
		this.id = id;
	}

	public Long getEntityRowId() {
		return entityRowId;
	}

	public void setEntityRowId(Long entityRowId) {
		this.entityRowId = entityRowId;
	}

	public EntityRow getEntityRow() {
		return entityRow;
	}

	public void setEntityRow(EntityRow entityRow) {
		this.entityRow = entityRow;
	}
}
