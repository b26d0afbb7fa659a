/*
 * Maps a row of TBL_PASSWORD_HISTORY: one (encoded) password a user has had, numbered in the
 * order they were set.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.Update;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@javax.persistence.Entity
@Table(name = "TBL_PASSWORD_HISTORY")
@NamedQueries({
	// The first query matches the stored password by plain equality, so the caller must pass it in
	// the same encoded form it is kept in. The second lists one user's entries newest first, by
	// descending sequence number.
	@NamedQuery(name = "PasswordHistory.findByUserIdAndPassword",
			query = "SELECT p FROM PasswordHistory p WHERE p.id.tid = :tid AND p.id.userId = :userId"
					+ " AND p.password = :password"),
	@NamedQuery(name = "PasswordHistory.findPasswordHistoryByUserIdDescBySeqNo",
			query = "SELECT p FROM PasswordHistory p WHERE p.id.tid = :tid AND p.id.userId = :userId"
					+ " ORDER BY p.id.seqNb DESC")
})
public class PasswordHistory extends Update {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private PasswordHistoryId id;

	@Column(name = "PASSWORD")
	private String password;

	// Joined on USER_ID alone and read-only. The user id written to the row comes from the key, so
	// setUser does not change the owner.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "USER_ID", insertable = false, updatable = false)
	private User user;

	public PasswordHistory() {
	}

	public PasswordHistory(PasswordHistoryId id) {
		this.id = id;
	}

	// Returns the same name as the @Table mapping, so the two must be kept in step if the table is
	// renamed.
	public static String getTable() {
		return "TBL_PASSWORD_HISTORY";
	}

	public PasswordHistoryId getId() {
		return id;
	}

	public void setId(PasswordHistoryId id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	// Hash and equality follow the key only. Two entries whose id is still null count as equal, so
	// a HashSet keeps just one of them until their ids are set.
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
		PasswordHistory other = (PasswordHistory) obj;
		return (id == null) ? other.id == null : id.equals(other.id);
	}
}
