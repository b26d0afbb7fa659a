/*
 * Stateless session bean, offered through both the local and remote RoleService views, that writes
 * and reads a role's function permissions and creates roles. Both assignFunction methods load the
 * role through RoleQuery under its tenancy-scoped key, build fresh RoleFunctionPermission entities
 * from the caller's values, swap them into the role's permission set, stamp update details on the
 * role and merge it. getFunctionsDetails walks that same set and looks up each function's name.
 * createRole persists a new role, adds it to the tenancy's workflow engine user through
 * UserService and records an audit event.
 */
package com.tordanor.vrs3.core.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.db.FunctionQuery;
import com.tordanor.vrs3.core.ejb3.db.RoleQuery;
import com.tordanor.vrs3.core.ejb3.dto.FunctionPermissionDTO;
import com.tordanor.vrs3.core.ejb3.dto.RoleFunctionPermissionDTO;
import com.tordanor.vrs3.core.ejb3.dto.RoleFunctionPermissionIdDTO;
import com.tordanor.vrs3.core.ejb3.dto.RoleFunctionPermissionListDTO;
import com.tordanor.vrs3.core.ejb3.dto.RoleListDTO;
import com.tordanor.vrs3.core.ejb3.dto.UserDTO;
import com.tordanor.vrs3.core.ejb3.dto.UserRoleDTO;
import com.tordanor.vrs3.core.ejb3.entity.Function;
import com.tordanor.vrs3.core.ejb3.entity.Role;
import com.tordanor.vrs3.core.ejb3.entity.RoleFunctionPermission;
import com.tordanor.vrs3.core.ejb3.entity.RoleFunctionPermissionId;
import com.tordanor.vrs3.core.ejb3.entity.RoleId;
import com.tordanor.vrs3.core.ejb3.service.RoleService;
import com.tordanor.vrs3.core.ejb3.service.UserService;
import com.tordanor.vrs3.core.ejb3.utility.AuditTrailEventsProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;

@Stateless
public class RoleBean extends VRSBean implements RoleService.ILocal, RoleService.IRemote {

	/**
	 * Sets one function permission of one role; tid, role id and function id all come from the
	 * DTO's key, and the DTO's lock count goes to the permission, not to the role.
	 */
	public void assignFunction(RoleFunctionPermissionDTO roleFunctionPermissionDTO) throws VermilionFatalException {
            
            RoleFunctionPermissionIdDTO roleFunctionPermissionIdDTO = roleFunctionPermissionDTO.getRoleFunctionPermissionIdDTO();
            Integer tid = roleFunctionPermissionIdDTO.getTid();
            Long roleId = roleFunctionPermissionIdDTO.getRoleId();
            Long functionId = roleFunctionPermissionIdDTO.getFunctionId();
            RoleFunctionPermissionId roleFunctionPermissionId = new RoleFunctionPermissionId(tid, roleId, functionId);
            
            Long permission = roleFunctionPermissionDTO.getPermission();
            Long roleFunctionPermissionLockCount = roleFunctionPermissionDTO.getLockCount();
            // Makes the DTO's own tid equal to the key's tid before the same DTO is handed to
            // setUpdateDetails for both the permission and the role.
            roleFunctionPermissionDTO.setTid(tid);

            RoleId primaryKeyRoleId = new RoleId(tid, roleId);
            RoleQuery roleQuery = new RoleQuery(tid, entityManager);
            Role role = roleQuery.getReference(primaryKeyRoleId);
            // Read now so it can be put back after setUpdateDetails, which is passed a DTO whose
            // lock count belongs to the permission.
            Long roleLockCount = role.getLockCount();

            RoleFunctionPermission roleFunctionPermission = new RoleFunctionPermission();
            roleFunctionPermission.setId(roleFunctionPermissionId);
            roleFunctionPermission.setPermission(permission);
            roleFunctionPermission.setLockCount(roleFunctionPermissionLockCount);
            setUpdateDetails(roleFunctionPermissionDTO, roleFunctionPermission);
            
            Set<RoleFunctionPermission> roleFunctionPermissions = role.getRoleFunctionPermissions();
            // Set.add keeps an element already present and ignores an equal newcomer, so an equal
            // old permission is removed first; without this the new permission value and lock
            // count would be dropped.
            if (roleFunctionPermissions.contains(roleFunctionPermission)) {
                roleFunctionPermissions.remove(roleFunctionPermission);
            }
            roleFunctionPermissions.add(roleFunctionPermission);
            
            setUpdateDetails(roleFunctionPermissionDTO, role);
            // Restores the lock count the role was loaded with, whatever setUpdateDetails wrote
            // from the permission's DTO.
            role.setLockCount(roleLockCount);
            // No separate persist is made for the new permission entities; only the role is
            // merged.
            entityManager.merge(role);
	}

	/**
	 * Bulk form of assignFunction: one permission per list entry, all under the list's tid and
	 * role id. A null or empty list returns at once, so the role is then neither loaded, stamped
	 * nor merged.
	 */
	public void assignFunction(RoleFunctionPermissionListDTO roleFunctionPermissionListDTO) throws VermilionFatalException {
            
            List<FunctionPermissionDTO> functionPermissionDTOList = roleFunctionPermissionListDTO.getFunctionPermissionDTOList();
            if (functionPermissionDTOList == null || functionPermissionDTOList.size() == 0) {
                return;
            }

            
            Integer tid = roleFunctionPermissionListDTO.getTid();
            Long roleId = roleFunctionPermissionListDTO.getRoleId();
            Long functionId = null;
            RoleId primaryKeyRoleId = new RoleId(tid, roleId);
            RoleQuery roleQuery = new RoleQuery(tid, entityManager);
            Role role = roleQuery.getReference(primaryKeyRoleId);
            Long roleLockCount = role.getLockCount();
            
            Set<RoleFunctionPermission> roleFunctionPermissions = role.getRoleFunctionPermissions();

            RoleFunctionPermissionId roleFunctionPermissionId = null;
            Long permission;
            Long roleFunctionPermissionLockCount;
            for(FunctionPermissionDTO functionPermissionDTO: functionPermissionDTOList) {
                
                functionId = functionPermissionDTO.getFunctionId();
                roleFunctionPermissionId = new RoleFunctionPermissionId(tid, roleId, functionId);
            
                permission = functionPermissionDTO.getPermission();
                roleFunctionPermissionLockCount = functionPermissionDTO.getLockCount();

                RoleFunctionPermission roleFunctionPermission = new RoleFunctionPermission();
                roleFunctionPermission.setId(roleFunctionPermissionId);
                roleFunctionPermission.setPermission(permission);
                roleFunctionPermission.setLockCount(roleFunctionPermissionLockCount);
                setUpdateDetails(roleFunctionPermissionListDTO, roleFunctionPermission);
                
                // When two entries carry the same function id and compare equal, the later entry's
                // remove takes out the earlier one, so the last such entry in the list is what
                // stays.
                if (roleFunctionPermissions.contains(roleFunctionPermission)) {
                    roleFunctionPermissions.remove(roleFunctionPermission);
                }
                roleFunctionPermissions.add(roleFunctionPermission);
                
            }

            
            setUpdateDetails(roleFunctionPermissionListDTO, role);
            role.setLockCount(roleLockCount);
            entityManager.merge(role);
	}
	
	/**
	 * Returns the role's permissions with function names; only roleId and the list are set on the
	 * result, tid is not.
	 */
	public RoleFunctionPermissionListDTO getFunctionsDetails(Integer tid, Long roleId) throws VermilionFatalException {
            
            RoleFunctionPermissionListDTO roleFunctionPermissionListDTO = new RoleFunctionPermissionListDTO();
            roleFunctionPermissionListDTO.setRoleId(roleId);
            
            RoleId primaryKeyRoleId = new RoleId(tid, roleId);
            RoleQuery roleQuery = new RoleQuery(tid, entityManager);
            
            Role role = roleQuery.getReference(primaryKeyRoleId);
            
            Set<RoleFunctionPermission> roleFunctionPermissions = role.getRoleFunctionPermissions();
            
            // A role without permissions gets back a DTO whose function list was never set, rather
            // than an empty list.
            if (roleFunctionPermissions == null || roleFunctionPermissions.size() <= 0) {
                return roleFunctionPermissionListDTO;
            }

            Long functionId = null;
            Function function = null;
            String functionName = null;
            FunctionPermissionDTO functionPermissionDTO = null;
            RoleFunctionPermissionId roleFunctionPermissionId = null;
            FunctionQuery functionQuery = new FunctionQuery(tid, entityManager);

            List<FunctionPermissionDTO> functionPermissionDTOList = new ArrayList<>(0);
            Iterator<RoleFunctionPermission> iterator = roleFunctionPermissions.iterator();
            
            while (iterator.hasNext()) {
                RoleFunctionPermission roleFunctionPermission = iterator.next();
                roleFunctionPermissionId = roleFunctionPermission.getId();
                functionId = roleFunctionPermissionId.getFunctionId();
                
                // One function lookup per permission: a role holding five permissions makes five
                // getReference calls, and the list follows the set's iteration order.
                function = functionQuery.getReference(functionId);
                functionName = function.getFunctionNm();
                
                functionPermissionDTO = new FunctionPermissionDTO();
                functionPermissionDTO.setFunctionId(functionId);
                functionPermissionDTO.setFunctionNm(functionName);
                functionPermissionDTO.setPermission(roleFunctionPermission.getPermission());
                functionPermissionDTO.setLockCount(roleFunctionPermission.getLockCount());
                functionPermissionDTOList.add(functionPermissionDTO);
                
            }
            roleFunctionPermissionListDTO.setFunctionPermissionDTOList(functionPermissionDTOList);
            
            return roleFunctionPermissionListDTO;
	}
        
        public void createRole(RoleListDTO roleListDTO) throws VermilionFatalException {
            int tid = (int) roleListDTO.getTid();
            Long modifiedById = roleListDTO.getModifiedById();
            String roleCode   = roleListDTO.getRoleCode();
            String roleName   = roleListDTO.getRoleName();
             
            //Create Role
            Role role = new Role();
            role.setRoleName(roleName);
            role.setRoleCode(roleCode);
            
            // The new role id is the tenancy's next sequence value for the role table from
            // VRSUtility.getNextID, narrowed to long; the same roleId goes into the user role and
            // the audit event below.
            Long roleId = (long) VRSUtility.getNextID(roleListDTO.getTid(), Role.getTable());
            RoleId roleIdObj = new RoleId();
            roleIdObj.setRoleId(roleId);
            roleIdObj.setTid(tid);
            
            role.setId(roleIdObj);
            role.setModifiedById(modifiedById);
            // Persisted before the workflow engine user is changed to hold a user role with this
            // roleId.
            entityManager.persist(role);
            
            //Set WorkflowEngine Role
            UserService userService = LocalEJB3ServiceLocator.getInstance().getUserService();
            // UserBean.getDetailsByUserType reads the tenancy's user of the workflow engine type
            // through UserQuery.getUserByUserType and converts it to a DTO.
            UserDTO wfUser = userService.getDetailsByUserType(tid, UserConstants.USER_TYPE_WFENGINE.userType());
            wfUser.getUserRoles().add(new UserRoleDTO(Integer.valueOf(tid), wfUser.getUserId(), roleId));
            // UserBean.modify rebuilds the user from this DTO, merges it and writes its own
            // modify-user audit event, so creating a role also leaves a user audit record; its
            // update details come from the workflow user's DTO as read back, not from roleListDTO.
            userService.modify(tid, wfUser);
            
            //Audit Trail
            AuditTrailEventsProcessor auditTrailEventsProcessor = new AuditTrailEventsProcessor(tid);
            // The audit event carries the creator's id, the caller's host and IP address, and the
            // new role's id, code and name.
            auditTrailEventsProcessor.createRoleEvent(modifiedById, roleListDTO.getClientHost(),
                                                      roleListDTO.getClientIPAddress(), roleId, roleCode, 
                                                      roleName, false);

            System.out.println("......Role Created......");
            
        }
}
