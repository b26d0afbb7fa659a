/*
 * Maps one row of TBL_COMPONENT_PERMISSIONS: a role's permission (COMP_PERMISSIONS_FG) on a
 * componentDefinition. The link to the componentDefinition is read-only; the key columns are
 * written through the ComponentPermissionsId.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_COMPONENT_PERMISSIONS")
public class ComponentPermissions implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ComponentPermissionsId id;

	/**
	 * The join reuses the TID and COMP_DEFINITION_ID key columns, and both are insertable = false
	 * and updatable = false. setComponentDefinition therefore never changes which definition the
	 * row is saved under; only the id's fields write those columns.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false),
		@JoinColumn(name = "COMP_DEFINITION_ID", referencedColumnName = "COMP_DEFINITION_ID", nullable = false, insertable = false, updatable = false) })
	private ComponentDefinition componentDefinition;

	/**
	 * COMP_PERMISSIONS_FG is held as an Integer, so a NULL column reads as null, not 0.
	 */
	@Column(name = "COMP_PERMISSIONS_FG")
	private Integer permission;

	public ComponentPermissions() {
	}

	public ComponentPermissionsId getId() {
		return id;
	}

	public void setId(ComponentPermissionsId id) {
		this.id = id;
	}

	public ComponentDefinition getComponentDefinition() {
		return componentDefinition;
	}

	public void setComponentDefinition(ComponentDefinition componentDefinition) {
		this.componentDefinition = componentDefinition;
	}

	public Integer getPermission() {
		return permission;
	}

	public void setPermission(Integer permission) {
		this.permission = permission;
	}
}
