/*
 * Maps a row of TBL_FUNCTION: an application function that roles are given permissions on, and
 * the roles that hold a permission on it.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * Keyed by FUNCTION_ID alone, with no tenancy id. Since equals and hashCode are not overridden,
 * two loaded copies of one function are equal only if they are the same instance.
 */
@javax.persistence.Entity
@Table(name = "TBL_FUNCTION")
public class Function extends UpdateLockCount {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "FUNCTION_ID")
	private Long functionId;

	@Column(name = "FUNCTION_NM")
	private String functionNm;

	/**
	 * This is the inverse side of Role.functions, so adding to or removing from this set writes
	 * nothing; the rows change only through the role side. The set starts empty and is null only
	 * after setRoles(null).
	 */
	@ManyToMany(fetch = FetchType.LAZY, mappedBy = "functions")
	private Set<Role> roles = new HashSet<Role>();

	public Function() {
	}

	public Long getFunctionId() {
		return functionId;
	}

	public void setFunctionId(Long functionId) {
		this.functionId = functionId;
	}

	public String getFunctionNm() {
		return functionNm;
	}

	public void setFunctionNm(String functionNm) {
		this.functionNm = functionNm;
	}

	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}
}
