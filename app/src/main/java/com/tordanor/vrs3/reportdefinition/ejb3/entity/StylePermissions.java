/*
 * Maps one row of TBL_STYLE_PERMISSIONS: a role's permission on a styleDefinition. The link to the
 * styleDefinition is read-only; the key columns are written through the StylePermissionsId.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_STYLE_PERMISSIONS")
public class StylePermissions implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private StylePermissionsId id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false),
		@JoinColumn(name = "STYLE_DEFINITION_ID", referencedColumnName = "STYLE_DEFINITION_ID", nullable = false, insertable = false, updatable = false) })
	private StyleDefinition styleDefinition;

	public StylePermissions() {
	}

	public StylePermissionsId getId() {
		return id;
	}

	public void setId(StylePermissionsId id) {
		this.id = id;
	}

	public StyleDefinition getStyleDefinition() {
		return styleDefinition;
	}

	public void setStyleDefinition(StyleDefinition styleDefinition) {
		this.styleDefinition = styleDefinition;
	}
}
