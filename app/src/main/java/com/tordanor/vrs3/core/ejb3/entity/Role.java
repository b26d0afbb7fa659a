/*
 * Maps a row of TBL_ROLE: a tenancy's role with its code and name, the permissions it grants on
 * functions (saved with the role) and, read through the same permission rows, those functions.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCountTenant;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Scoped to a tenancy through its key, which the query reads as id.tid. Equality is by key, so two
 * instances loaded for the same key are equal.
 */
@javax.persistence.Entity
@Table(name = "TBL_ROLE")
@NamedQueries({
	// Returns every role of one tenancy sorted by name; roles with equal names come back in no
	// fixed order.
	@NamedQuery(name = "List.findAllRoles",
			query = "SELECT r FROM Role r WHERE r.id.tid = :tid ORDER BY r.roleName")
})
public class Role extends UpdateLockCountTenant {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private RoleId id;

	@Column(name = "ROLE_CODE_CD")
	private String roleCode;

	@Column(name = "ROLE_NM")
	private String roleName;

	// CascadeType.ALL passes persist, merge, remove and the other operations on to the
	// permissions, so removing a role also removes its permission rows. The permissions' own role
	// link writes nothing, so each added permission's TID and ROLE_ID must come from its key.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "role")
	private Set<RoleFunctionPermission> roleFunctionPermissions = new HashSet<RoleFunctionPermission>();

	// This owning side maps the same table as the permissions, joining TID and ROLE_ID to
	// FUNCTION_ID. Editing this set inserts or deletes rows of that table and writes only those
	// three join columns.
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "TBL_ROLE_FUNCTION_PERMISSION",
			joinColumns = {
				@JoinColumn(name = "TID", referencedColumnName = "TID"),
				@JoinColumn(name = "ROLE_ID", referencedColumnName = "ROLE_ID") },
			inverseJoinColumns = @JoinColumn(name = "FUNCTION_ID", referencedColumnName = "FUNCTION_ID"))
	private Set<Function> functions = new HashSet<Function>();

	public Role() {
	}

	public Role(RoleId id) {
		this.id = id;
	}

	// Returns the same name as the @Table mapping; keep both in step.
	public static String getTable() {
		return "TBL_ROLE";
	}

	public RoleId getId() {
		return id;
	}

	public void setId(RoleId id) {
		this.id = id;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public Set<RoleFunctionPermission> getRoleFunctionPermissions() {
		return roleFunctionPermissions;
	}

	public void setRoleFunctionPermissions(Set<RoleFunctionPermission> roleFunctionPermissions) {
		this.roleFunctionPermissions = roleFunctionPermissions;
	}

	public Set<Function> getFunctions() {
		return functions;
	}

	public void setFunctions(Set<Function> functions) {
		this.functions = functions;
	}

	// Follows the key only, so hashing never touches the lazy collections. Two new roles whose ids
	// are both null count as equal.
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
		Role other = (Role) obj;
		return (id == null) ? other.id == null : id.equals(other.id);
	}
}
