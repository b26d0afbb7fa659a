/*
 * Maps a row of TBL_USER_ROLE: a role given to a user in a tenancy. Two are equal when their keys
 * are, so a user's set holds each role once.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Links a user to a role within a tenancy through the UserRoleId key alone, and user and role are
 * read-only views of the rows that key names. To save one, set its id, which supplies the stored
 * columns. Set user too, since User's userRoles set is mapped by that field.
 */
@javax.persistence.Entity
@Table(name = "TBL_USER_ROLE")
@NamedQueries({
	// COUNT returns 0 rather than no row when the user has no roles in that tenancy.
	@NamedQuery(name = "Long.findUserRoleCount",
			query = "SELECT COUNT(ur) FROM UserRole ur WHERE ur.id.tid = :tid AND ur.id.userId = :userId")
})
public class UserRole extends UpdateLockCount {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private UserRoleId id;

	// USER_ID is written only from id.userId, so pointing user at another user changes nothing
	// stored.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "USER_ID", insertable = false, updatable = false)
	private User user;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		// TID and ROLE_ID are shared with the key, so the role is found from the id's values and
		// setRole writes nothing.
		@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
		@JoinColumn(name = "ROLE_ID", referencedColumnName = "ROLE_ID", insertable = false, updatable = false) })
	private Role role;

	public UserRole() {
	}

	public UserRole(UserRoleId id) {
		this.id = id;
	}

	public UserRoleId getId() {
		return id;
	}

	public void setId(UserRoleId id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	// The hash follows the key. A null id gives 0, and changing the id of a UserRole held in a
	// HashSet strands it under its old hash.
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
		UserRole other = (UserRole) obj;
		return (id == null) ? other.id == null : id.equals(other.id);
	}
}
