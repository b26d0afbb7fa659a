/*
 * Maps a row of TBL_ENTITY_FLD_REF_ENTITY: the entity that a reference field of another entity
 * points at.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Holds nothing but its embedded key, so a row is fully identified by the values the queries read
 * from it: tenancy id, entity field id and referenced entity id. Adding a reference means adding a
 * row, since there is no other column to update.
 */
@javax.persistence.Entity
@Table(name = "TBL_ENTITY_FLD_REF_ENTITY")
@NamedQueries({
	// The first query returns the referenced entity ids of one field in one tenancy. The second
	// joins to EntityField on tenancy and field id to gather each entity referenced by any field
	// of the given entity; DISTINCT means two fields pointing at the same entity yield one id.
	@NamedQuery(name = "Long.findRefEntityIdByEntityFieldId",
			query = "SELECT r.id.refEntityId FROM EntityFieldRefEntity r"
					+ " WHERE r.id.tid = :tid AND r.id.entityFieldId = :entityFieldId"),
	@NamedQuery(name = "List.findAllReferencedEntityIds",
			query = "SELECT DISTINCT r.id.refEntityId FROM EntityFieldRefEntity r, EntityField f"
					+ " WHERE f.id.tid = :tid AND f.entityId = :entityId"
					+ " AND r.id.tid = f.id.tid AND r.id.entityFieldId = f.id.entityFieldId")
})
public class EntityFieldRefEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private EntityFieldRefEntityId id;

	public EntityFieldRefEntity() {
	}

	public EntityFieldRefEntityId getId() {
		return id;
	}

	public void setId(EntityFieldRefEntityId id) {
		this.id = id;
	}
}
