/*
 * Declares assignment of functions to roles, lookup of a role's function permissions and role
 * creation, with local and remote EJB views. Every operation may throw the fatal exception.
 */
package com.tordanor.vrs3.core.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.core.ejb3.dto.RoleFunctionPermissionDTO;
import com.tordanor.vrs3.core.ejb3.dto.RoleFunctionPermissionListDTO;
import com.tordanor.vrs3.core.ejb3.dto.RoleListDTO;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface RoleService
{
	public void assignFunction(RoleFunctionPermissionDTO role) throws VermilionFatalException;

	/**
	 * Batch form of assignFunction that takes a list DTO in place of a single role permission.
	 */
	public void assignFunction(RoleFunctionPermissionListDTO multipleRole) throws VermilionFatalException;
	
	/**
	 * Takes a boxed Integer tenant id, unlike the int tenant ids used by the other services.
	 */
	public RoleFunctionPermissionListDTO getFunctionsDetails(Integer tenantId, Long roleId) throws VermilionFatalException;
	
	public void createRole(RoleListDTO roleList) throws VermilionFatalException;
	
	@Local
	public interface ILocal extends RoleService {}
	
	@Remote
	public interface IRemote extends RoleService {}
}
