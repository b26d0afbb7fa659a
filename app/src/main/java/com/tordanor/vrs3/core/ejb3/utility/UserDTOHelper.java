/*
 * Converts between the User entity and its transfer objects in both directions. For reading,
 * getUserListDTO fills only the summary fields, and getUserDTO fills those same fields through the
 * shared getUserListDTOProps before adding preferences and roles through getUserDTOProps and
 * UserRoleHelper. For writing, getUser copies a UserDTO onto a caller-supplied User. When the
 * scope is the current user, it takes tenant, tenancies, user tenants, password data and roles
 * from the stored user. It then calls assignUserRoles, which reconciles the role set against the
 * DTO: it adds new UserRole entities and removes absent ones through the EntityManager.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.core.ejb3.db.TenantQuery;
import com.tordanor.vrs3.core.ejb3.db.UserQuery;
import com.tordanor.vrs3.core.ejb3.dto.UserDTO;
import com.tordanor.vrs3.core.ejb3.dto.UserListDTO;
import com.tordanor.vrs3.core.ejb3.dto.UserRoleDTO;
import com.tordanor.vrs3.core.ejb3.entity.Tenant;
import com.tordanor.vrs3.core.ejb3.entity.User;
import com.tordanor.vrs3.core.ejb3.entity.UserRole;
import com.tordanor.vrs3.core.ejb3.entity.UserRoleId;
import com.tordanor.vrs3.core.ejb3.entity.UserTenant;
import com.tordanor.vrs3.core.ejb3.entity.UserTenantId;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.EntityManager;

public class UserDTOHelper {

    public static UserListDTO getUserListDTO(User user) {
        return UserDTOHelper.getUserListDTOProps(new UserListDTO(), user);
    }

    public static UserDTO getUserDTO(User user) {
        UserDTO userDTO = new UserDTO();
        // The cast is sound because getUserListDTOProps fills and returns the very object it was
        // given, so the UserDTO created above comes back unchanged in type.
        userDTO = (UserDTO)UserDTOHelper.getUserListDTOProps(userDTO, user);
        return UserDTOHelper.getUserDTOProps(userDTO, user);
    }

    /**
     * Get a User entity and populate from userDTO either:
     * the attributes specific to the current user and tenancy, if isUpdateCurrentUserDetails is true, or
     * the tenancy-specific user details, if isUpdateCurrentUserDetails is false
     * @param em an EntityManager to work with
     * @param user a User object
     * @param userDTO a UserDTO object
     * @param isUpdateCurrentUserDetails boolean indicating if the scope of the update is current user or tenancy-specific details only
     * @return User populated from userDTO
     */
    public static User getUser(EntityManager em, User user, UserDTO userDTO, boolean isUpdateCurrentUserDetails) throws VermilionFatalException {
        int tid = userDTO.getTid();
        UserQuery userQuery = new UserQuery(em);
        User currentUser = null;
        Long userId = userDTO.getUserId();
        Set<UserTenant> userTenants = null;
        TenantQuery tenantQuery = new TenantQuery(em);
        Tenant tenant = null;

        // Set the last tenant id, if applicable.
        if (isUpdateCurrentUserDetails) {
            // The stored user is loaded by tenant and id; its tenant, tenancies, user tenants,
            // password fields and roles are carried onto the supplied user below.
            currentUser = userQuery.getReference(tid, userDTO.getUserId());
            user.setTenant(currentUser.getTenant());
            Integer lastTid = userDTO.getLastTid();
            if (lastTid != null) {
                tenant = tenantQuery.getReference(lastTid);
                user.setLastTenant(tenant);
            }
            user.setTenancies(currentUser.getTenancies());
            userTenants = currentUser.getUserTenants();
        }
        else // not isUpdateCurrentUserDetails
        {
            tenant = tenantQuery.getReference(tid);
            user.setTenant(tenant);
            // Build a new user tenant record from the DTO
            if (userTenants == null) {
                // userId may be null when a new user is being added, so the key can carry a null
                // user id.
                UserTenantId userTenantId = new UserTenantId(userId, tid);
                UserTenant userTenant = new UserTenant(userTenantId);
                userTenant.setUser(user);
                userTenant.setMainPrimaryEntityId(userDTO.getUserTenantMainPrimaryEntityId());
                userTenant.setModifiedById(userDTO.getModifiedById());
                userTenant.setUpdatedDate(new Date());
                userTenants = new HashSet<UserTenant>(1);
                userTenants.add(userTenant);
            }
        }
        user.setUserTenants(userTenants);

        user.setUserId(userId);
        user.setLoginId(userDTO.getLoginId());
        // This writes the DTO tid onto whichever Tenant was set in the branch above; in the
        // current-user branch that is the object taken from the stored user.
        user.getTenant().setTid(tid);
        user.setStatusCd(userDTO.getStatusCd());
        user.setUserNm(userDTO.getUserNm());
        user.setUserType(userDTO.getUserType());
        user.setLocationNm(userDTO.getLocationNm());
        user.setAuthenticatedUserNm(userDTO.getAuthenticatedUserNm());
        user.setCanSpanTenanciesFg(userDTO.getCanSpanTenanciesFg());
        user.setEmailBusinessDaysFg(userDTO.getEmailBusinessDaysFg());
        user.setEmailNm(userDTO.getEmailNm());
        user.setEmailRemindersFg(userDTO.getEmailRemindersFg());
        user.setEmailTaskEscalatedFg(userDTO.getEmailTaskEscalatedFg());
        user.setEmailTaskFirstAssignedFg(userDTO.getEmailTaskFirstAssignedFg());
        user.setEmailTaskRejectFg(userDTO.getEmailTaskRejectFg());
        user.setEmailTimeEnd(userDTO.getEmailTimeEnd());
        user.setEmailTimeStart(userDTO.getEmailTimeStart());
        user.setInitialScreen(userDTO.getInitialScreen());
        user.setIntervalBetweenEmails(userDTO.getIntervalBetweenEmails());
        user.setIntervalBetweenReminders(userDTO.getIntervalBetweenReminders());
        user.setLanguageCd(userDTO.getLanguageCd());
        user.setLockCount(userDTO.getLockCount());
        user.setMeasurementUnit(userDTO.getMeasurementUnit());
        // Password is only set from the DTO if it has been changed; otherwise the current one is kept
        if (userDTO.getPassword() != null) {
            user.setPassword(userDTO.getPassword());
            user.setPasswdFailCount(0);
            user.setPwdExpiryDt(userDTO.getPwdExpiryDt());
            user.setChangePwdAtLoginFg(false);
        }
        else if (isUpdateCurrentUserDetails) {
            user.setPassword(currentUser.getPassword());
            user.setPasswdFailCount(currentUser.getPasswdFailCount());
            user.setPwdExpiryDt(currentUser.getPwdExpiryDt());
            user.setChangePwdAtLoginFg(currentUser.getChangePwdAtLoginFg());
        }
        user.setPhoneNumber(userDTO.getPhoneNumber());
        user.setTenancyLoginPromptFg(userDTO.getTenancyLoginPromptFg());
        user.setTimeZoneCd(userDTO.getTimeZoneCd());

        // Copying the stored roles first makes assignUserRoles compare the DTO against the
        // persisted set; otherwise it compares against the roles already on the supplied user.
        if (isUpdateCurrentUserDetails) {
            user.setUserRoles(currentUser.getUserRoles());
        }
        UserDTOHelper.assignUserRoles(em, user, userDTO);
        return user;
    }

    /**
     * Both user.getUserRoles() and userDTO.getUserRoles() are iterated, so neither may be null,
     * and the user's set is changed in place. Example: stored roles {A,B} and DTO roles {B,C} give
     * C added, A removed from the set and from the EntityManager, and B kept. DTO roles {} leave
     * {A,B} untouched.
     */
    private static void assignUserRoles(EntityManager em, User user, UserDTO userDTO) throws VermilionFatalException {
        Set<UserRole> userRoles = user.getUserRoles();
        Set<UserRole> userRolesFromDTO = new HashSet<UserRole>(0);

        Set<UserRoleDTO> userRoleDTOs = userDTO.getUserRoles();
        for (UserRoleDTO userRoleDTO : userRoleDTOs) {
            // Every DTO role is stamped with the user's id before its key is built, so any user id
            // the DTO carried is overridden.
            userRoleDTO.setUserId(user.getUserId());    // This may be null for adding a new user
            UserRoleId userRoleId = new UserRoleId(userRoleDTO.getTid(), userRoleDTO.getUserId(),
                userRoleDTO.getRoleId());
            UserRole userRole = new UserRole(userRoleId);
            // Membership is decided by the set's equality on a UserRole built only from the key,
            // not by comparing stored fields.
            if (userRoles.contains(userRole) == false) {    // Not already assigned to user - so add it now
                userRole.setUser(user);
                userRole = UserRoleHelper.getUserRole(em, userRole, userRoleDTO);
                userRoles.add(userRole);
            }
            // When the role is already assigned, the new key-only object is added here, not the
            // stored one; this set is used only for the contains checks below.
            userRolesFromDTO.add(userRole);
        }

        /*
         * If anything is on both sides, it is A-OK. If it is either only in existing userRoles, or only in DTO, it must be
         * deleted, or added, respectively.
         */
        Set<UserRole> userRolesToBeDeleted = new HashSet<UserRole>(0);
        // An empty DTO role set skips all deletion, so sending no roles keeps every existing role
        // rather than clearing them.
        if (userRolesFromDTO.size() != 0) {
            // ie., we actually supplied some above.
            for (UserRole userRole : userRoles) {
                if (userRolesFromDTO.contains(userRole) == false)
                    userRolesToBeDeleted.add(userRole);
            }
            // Deletions are collected first and applied afterwards, because removing from
            // userRoles while iterating it would fail with a ConcurrentModificationException on
            // the standard fail-fast sets.
            for (UserRole userRole : userRolesToBeDeleted) {
                userRoles.remove(userRole);
                // The entity is also removed from the persistence context so its row is deleted at
                // flush; em.remove requires the entity to be managed.
                em.remove(userRole);
            }
        }
    }

    // -- Basic User POJO field population between User POJO and UserListDTO object

    private static UserListDTO getUserListDTOProps(UserListDTO userListDTO, User user) {
        // The tid is read through user.getTenant(), so the user must have a tenant, and the same
        // instance is returned to allow the cast in getUserDTO.
        userListDTO.setUserId(user.getUserId());
        userListDTO.setLoginId(user.getLoginId());
        userListDTO.setTid(user.getTenant().getTid());
        userListDTO.setStatusCd(user.getStatusCd());
        userListDTO.setUserNm(user.getUserNm());
        userListDTO.setUserType(user.getUserType());
        userListDTO.setLocationNm(user.getLocationNm());
        return userListDTO;
    }

    private static UserDTO getUserDTOProps(UserDTO userDTO, User user) {
        // Only preference and audit fields are copied here, so getUserDTO must also call
        // getUserListDTOProps to get identity fields; password fields are never exposed in the
        // DTO.
        userDTO.setAuthenticatedUserNm(user.getAuthenticatedUserNm());
        userDTO.setCanSpanTenanciesFg(user.getCanSpanTenanciesFg());
        userDTO.setEmailBusinessDaysFg(user.getEmailBusinessDaysFg());
        userDTO.setEmailNm(user.getEmailNm());
        userDTO.setEmailRemindersFg(user.getEmailRemindersFg());
        userDTO.setEmailTaskEscalatedFg(user.getEmailTaskEscalatedFg());
        userDTO.setEmailTaskFirstAssignedFg(user.getEmailTaskFirstAssignedFg());
        userDTO.setEmailTaskRejectFg(user.getEmailTaskRejectFg());
        userDTO.setEmailTimeEnd(user.getEmailTimeEnd());
        userDTO.setEmailTimeStart(user.getEmailTimeStart());
        userDTO.setInitialScreen(user.getInitialScreen());
        userDTO.setIntervalBetweenEmails(user.getIntervalBetweenEmails());
        userDTO.setIntervalBetweenReminders(user.getIntervalBetweenReminders());
        userDTO.setLanguageCd(user.getLanguageCd());
        userDTO.setLockCount(user.getLockCount());
        userDTO.setMeasurementUnit(user.getMeasurementUnit());
        userDTO.setModifiedById(user.getModifiedById());
        userDTO.setPhoneNumber(user.getPhoneNumber());
        userDTO.setTenancyLoginPromptFg(user.getTenancyLoginPromptFg());
        userDTO.setTimeZoneCd(user.getTimeZoneCd());
        userDTO.setUpdatedDate(user.getUpdatedDate());

        // A new set of converted DTOs is built so the DTO does not hold entity objects;
        // user.getUserRoles() must not be null.
        Set<UserRoleDTO> userRoleDTOs = new HashSet<UserRoleDTO>();
        for (UserRole userRole : user.getUserRoles())
            userRoleDTOs.add(UserRoleHelper.getUserRoleDTO(userRole));
        userDTO.setUserRoles(userRoleDTOs);

        return userDTO;
    }
}
