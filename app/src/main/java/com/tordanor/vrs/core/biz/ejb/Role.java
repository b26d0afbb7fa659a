/*
 * Remote interface for user roles and their function permissions. It lists, reads, creates,
 * modifies and deletes roles, reads and saves permissions per function, exports tagged roles and
 * their users, and returns a role id for a set of function ids. Roles are looked up by a role id
 * as a String in getRoleDetails and getFunctions, but by an int id in getUsersAssignedToRole.
 */
package com.tordanor.vrs.core.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.RoleData;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.RoleObject;
import com.tordanor.vrs.releasetag.util.UserObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBException;
import javax.ejb.EJBObject;

public interface Role extends EJBObject
{
	ViewCompListData viewRoleList(int p_tenantId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	RoleData getRoleDetails(int p_tenantId, String p_roleId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	RoleData modifyRole(int p_tenantId, RoleData vo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	ViewCompListData deleteRoles(int p_tenantId, ViewCompListData vo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	ViewCompListData getFunctions(int p_tenantId, String p_roleId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    	/**
    	 * EJBException is unchecked, so listing it here documents the failure but does not force
    	 * callers to catch it.
    	 */
    	String saveFunctionPermissions(int p_tenantId, ViewCompListData vo) throws RemoteException, EJBException, VermilionNonFatalException, VermilionFatalException;

    RoleData createRole(int p_tenantId, RoleData vo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	/**
	 * Both export methods take ExportOptions instead of a tenant id; with countOnly the users are
	 * only counted.
	 */
	VRSObjectListWrapper<RoleObject> getTaggedRoles(ExportOptions options) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	ArrayList<UserObject> getUsersAssignedToRole(ExportOptions options, int roleId, boolean countOnly) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * Returns an int role id for callerId and the given list of function ids.
	 */
	int getOrCreateTemporaryUserRole(int p_tenantId, int callerId, ArrayList<Integer> functionIds) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
}
