/*
 * Adds the owning tenancy to the audit and version fields of UpdateLockCount, for tenancy-scoped
 * entities whose key holds the TID column. The Tenant link reads that same column and is neither
 * inserted nor updated through it: the key writes TID, and VRSBean.setUpdateDetails sets the link.
 */
package com.tordanor.vrs3.common.ejb3.entity.mappedsuper;

import com.tordanor.vrs3.core.ejb3.entity.Tenant;

import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public class UpdateLockCountTenant extends UpdateLockCount {

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TID", insertable = false, updatable = false)
	protected Tenant tenant;

	public UpdateLockCountTenant() {
		super();
	}

	public Tenant getTenant() {
		return tenant;
	}

	public void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}
}
