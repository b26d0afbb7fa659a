/*
 * A tenancy's id, code and name, as TenantService hands them out.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;

public class TenantDTO extends VRSBaseDTO {
	private static final long serialVersionUID = 1L;

	private String tenantCode;
	private String tenantName;

	/**
	 * The only constructor, so every instance starts with its tenancy id, handed to VRSBaseDTO;
	 * code and name stay null until their setters run.
	 */
	public TenantDTO(Integer tid) {
		super(tid);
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
