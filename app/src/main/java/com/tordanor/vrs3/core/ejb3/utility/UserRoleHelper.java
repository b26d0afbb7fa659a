/*
 * Maps UserRole entities to UserRoleDTO objects and back. getUserRoleDTO copies the composite key
 * parts and the audit fields into a new DTO. getUserRole overwrites the key and audit fields of a
 * given UserRole from a DTO. When the user or role link is missing, it resolves that link through
 * UserQuery or RoleQuery references and adds the role to the looked-up user's role set.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.core.ejb3.db.RoleQuery;
import com.tordanor.vrs3.core.ejb3.db.UserQuery;
import com.tordanor.vrs3.core.ejb3.dto.UserRoleDTO;
import com.tordanor.vrs3.core.ejb3.entity.Role;
import com.tordanor.vrs3.core.ejb3.entity.RoleId;
import com.tordanor.vrs3.core.ejb3.entity.User;
import com.tordanor.vrs3.core.ejb3.entity.UserRole;
import com.tordanor.vrs3.core.ejb3.entity.UserRoleId;

import javax.persistence.EntityManager;

public class UserRoleHelper {

    /**
     * Get UserRoleDTO object with attributes populated from userRole
     * @param userRole a UserRole object
     * @return UserRoleDTO populated from userRole
     */
    public static UserRoleDTO getUserRoleDTO(UserRole userRole) {
        return UserRoleHelper.copyUserRoleDTOProps(new UserRoleDTO(), userRole);
    }

    private static UserRoleDTO copyUserRoleDTOProps(UserRoleDTO userRoleDTO, UserRole userRole) {
        // Tenant, role and user ids all come from the composite id, so userRole.getId() must not
        // be null.
        userRoleDTO.setTid(userRole.getId().getTid());
        userRoleDTO.setRoleId(userRole.getId().getRoleId());
        userRoleDTO.setUserId(userRole.getId().getUserId());
        userRoleDTO.setModifiedById(userRole.getModifiedById());
        userRoleDTO.setUpdatedDate(userRole.getUpdatedDate());
        userRoleDTO.setLockCount(userRole.getLockCount());
        return userRoleDTO;
    }

    /**
     * Get a UserRole entity and populate from userRoleDTO
     * @param em an EntityManager to work with
     * @param userRole a UserRole object
     * @param userRoleDTO a UserRoleDTO object
     * @return UserRole populated from userRoleDTO
     */
    public static UserRole getUserRole(EntityManager em, UserRole userRole, UserRoleDTO userRoleDTO) throws VermilionFatalException {
        int tid = userRoleDTO.getTid();
        // The key is rebuilt from the DTO and replaces any existing id; in assignUserRoles it is
        // built from the same DTO values, so it stays the same there.
        UserRoleId userRoleId = new UserRoleId(tid, userRoleDTO.getUserId(),
            userRoleDTO.getRoleId());
        userRole.setId(userRoleId);
        userRole.setLockCount(userRoleDTO.getLockCount());
        userRole.setUpdatedDate(userRoleDTO.getUpdatedDate());
        UserQuery userQuery = new UserQuery(em);
        userRole.setModifiedById(userRoleDTO.getModifiedById());
        // assignUserRoles sets the user before calling, so this lookup runs only for callers that
        // pass an unlinked role. The role is also added to that user's set so both sides of the
        // link agree.
        if (userRole.getUser() == null) {
            User user = userQuery.getReference(userRoleDTO.getTid(), userRoleDTO.getUserId());
            userRole.setUser(user);
            user.getUserRoles().add(userRole);
        }
        // The role is found by the DTO's tenant and role id, the same pair used in the key above.
        if (userRole.getRole() == null) {
            RoleQuery roleQuery = new RoleQuery(em);
            Role role = roleQuery.getReference(new RoleId(userRoleDTO.getTid(), userRoleDTO.getRoleId()));
            userRole.setRole(role);
        }
        return userRole;
    }
}
