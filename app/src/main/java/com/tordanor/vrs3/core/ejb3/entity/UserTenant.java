/*
 * Maps a row of TBL_USER_TENANT: a user's membership of a tenancy, with the main primary entity
 * the user works with there.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Holds one user-tenancy link keyed by UserTenantId, and the key supplies both stored key columns.
 * The user field only mirrors the USER_ID column, for navigation and for User's userTenants set,
 * which is mapped by it.
 */
@javax.persistence.Entity
@Table(name = "TBL_USER_TENANT")
public class UserTenant extends UpdateLockCount {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private UserTenantId id;

	/**
	 * Read-only mapping: setting user stores nothing, so id.userId must name the same user.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "USER_ID", insertable = false, updatable = false)
	private User user;

	@Column(name = "MAIN_PRIMARY_ENTITY_ID")
	private Long mainPrimaryEntityId;

	public UserTenant() {
	}

	/**
	 * Passing the key in at creation gives a new link its stored key columns.
	 */
	public UserTenant(UserTenantId id) {
		this.id = id;
	}

	public UserTenantId getId() {
		return id;
	}

	public void setId(UserTenantId id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Long getMainPrimaryEntityId() {
		return mainPrimaryEntityId;
	}

	public void setMainPrimaryEntityId(Long mainPrimaryEntityId) {
		this.mainPrimaryEntityId = mainPrimaryEntityId;
	}

	/**
	 * Equality follows the key alone. Two links with null ids are therefore equal, and a set keeps
	 * just one of them.
	 */
	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		UserTenant other = (UserTenant) obj;
		return (id == null) ? other.id == null : id.equals(other.id);
	}
}
