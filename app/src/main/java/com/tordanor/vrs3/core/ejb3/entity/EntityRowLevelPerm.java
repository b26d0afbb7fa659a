/*
 * Maps a row of TBL_ENTITY_ROW_LEVEL_PERM: the permission a role has on one row of an entity with
 * row-level security. The entity field value queries that honour a user's permissions keep only
 * rows that one of the user's roles has an entry for.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Table;

@javax.persistence.Entity
@Table(name = "TBL_ENTITY_ROW_LEVEL_PERM")
public class EntityRowLevelPerm implements Serializable {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private EntityRowLevelPermId id;

	@Column(name = "PERMISSION")
	private Long permission;

	public EntityRowLevelPerm() {
	}

	public EntityRowLevelPermId getId() {
		return id;
	}

	public void setId(EntityRowLevelPermId id) {
		this.id = id;
	}

	public Long getPermission() {
		return permission;
	}

	public void setPermission(Long permission) {
		this.permission = permission;
	}
}
