/*
 * Declares one lookup of tenant details by numeric tenant id, offered through local and remote EJB
 * views.
 */
package com.tordanor.vrs3.core.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.core.ejb3.dto.TenantDTO;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface TenantService
{
	TenantDTO getTenantDetails(int tenantId) throws VermilionFatalException;
	
	@Local
	public interface ILocal extends TenantService {}
	
	@Remote
	public interface IRemote extends TenantService {}
}
