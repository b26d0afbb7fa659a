/*
 * Builds a RoleListDTO from a Role by handing a fresh DTO to a private copier, which fills in the
 * tid and role id from the composite key plus the role code and name.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.dto.RoleListDTO;
import com.tordanor.vrs3.core.ejb3.entity.Role;

/**
 * Helper class to get role dto objects
 * 
 */
public class RoleDTOHelper {

    /**
     * Gets the role list dto.
     *
     * @param role the role
     * @return the role list dto
     */
    public static RoleListDTO getRoleListDTO(Role role) {
        return RoleDTOHelper.copyRoleListDTOProps(new RoleListDTO(), role);
    }

    /**
     * Copy role list dto props.
     *
     * @param roleListDTO the role list dto
     * @param role the role
     * @return the role list dto
     */
    private static RoleListDTO copyRoleListDTOProps(RoleListDTO roleListDTO, Role role) {
        // The copier fills the DTO it is given in place and returns that same instance.
        roleListDTO.setTid(role.getId().getTid());
        roleListDTO.setRoleId(role.getId().getRoleId());
        roleListDTO.setRoleCode(role.getRoleCode());
        roleListDTO.setRoleName(role.getRoleName());
        return roleListDTO;
    }

}
