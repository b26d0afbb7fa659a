/*
 * Maps a row of TBL_TENANT: a tenancy with its id, code and name.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Plain mapped entity, read and written field by field through its accessors.
 */
@javax.persistence.Entity
@Table(name = "TBL_TENANT")
public class Tenant implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * No generation strategy is declared, so tid must be given before persisting.
	 */
	@Id
	@Column(name = "TID")
	private Integer tid;

	@Column(name = "TENANT_CD")
	private String tenantCode;

	@Column(name = "TENANT_NM")
	private String tenantName;

	public Tenant() {
	}

	/**
	 * Tenant does not override equals or hashCode. Two instances with the same tid therefore count
	 * as different in a HashSet, such as User's tenancies, unless they are the same object.
	 */
	public Tenant(Integer tid) {
		this.tid = tid;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}
}
