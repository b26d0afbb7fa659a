/*
 * Declares user management within a tenant: lookup, create, modify, removal, listing, tenancy
 * listing and password change. A second group of print, update and test methods takes raw ids,
 * strings or a tenant id instead of DTOs. The remote view extends the whole interface, so every
 * one of these methods can be called remotely as well as locally.
 */
package com.tordanor.vrs3.core.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.core.ejb3.dto.TenantDTO;
import com.tordanor.vrs3.core.ejb3.dto.UserDTO;
import com.tordanor.vrs3.core.ejb3.dto.UserListDTO;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface UserService
{
	UserDTO getDetails(int tenantId, Long userId) throws VermilionFatalException;
	UserDTO getDetailsByUserType(int tenantId, int userType) throws VermilionFatalException;
	Long create(int tenantId, UserDTO user) throws VermilionFatalException;
	void modify(int tenantId, UserDTO user) throws VermilionFatalException;
	void remove(Long userId, VRSUpdateDTO update) throws VermilionFatalException;
	/**
	 * Batch overload of remove; both forms take a VRSUpdateDTO alongside the ids.
	 */
	void remove(List<Long> userIds, VRSUpdateDTO update) throws VermilionFatalException;
	/**
	 * Declares no checked exception, unlike most of its neighbours.
	 */
	List<UserListDTO> getUserList(int tenantId, boolean includeInactive);
	List<TenantDTO> getUserTenancyList(int tenantId, Long userId) throws VermilionFatalException;
	/**
	 * The only method in this interface that may throw the non-fatal exception as well as the
	 * fatal one.
	 */
	void changePassword(VRSUpdateDTO update, Long userId, String oldPassword, String newPassword) throws VermilionFatalException, VermilionNonFatalException;
	
	public Long printUserID(String userName);
	public String printUserName(Long userId);
	public void printUserPhoneNumber(Long userId);
	public void printRoleAndFunctions();
	public void updateUserPhoneNumber(Long userId, String phoneNumber);
	public void printUserRoleCount(int tenantId, Long userId);
	public void testVermilionException(Long userId) throws VermilionFatalException;
	
	@Local
	public interface ILocal extends UserService {}
	
	@Remote
	public interface IRemote extends UserService {}
	
}
