/*
 * Converts between Function entities and FunctionDTOs in both directions. The entity-to-DTO path
 * can add the function's roles as RoleListDTO summaries; the single-argument form never does.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.dto.FunctionDTO;
import com.tordanor.vrs3.core.ejb3.dto.RoleListDTO;
import com.tordanor.vrs3.core.ejb3.entity.Function;
import com.tordanor.vrs3.core.ejb3.entity.Role;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class to return a function DTO object
 * 
 */
public class FunctionDTOHelper {

    /**
     * Gets the function.
     *
     * @param functionDTO the function dto
     * @return the function
     */
    public static Function getFunction(FunctionDTO functionDTO) {

        Function function = new Function();

        // Only the id, name and lock count go onto the new entity; the tid, modifier, update date
        // and roles are not set here.
        function.setFunctionId(functionDTO.getFunctionId());
        function.setFunctionNm(functionDTO.getFunctionNm());
        function.setLockCount(functionDTO.getLockCount());

        return function;

    }

    /**
     * Gets the function dto.
     *
     * @param function the function
     * @return the function dto
     */
    public static FunctionDTO getFunctionDTO(Function function) {

        FunctionDTO functionDTO = FunctionDTOHelper.getFunctionDTO(function, false);

        return functionDTO;

    }

    /**
     * Gets the function dto.
     *
     * @param function the function
     * @param includeEmbededObjects the include embeded objects
     * @return the function dto
     */
    public static FunctionDTO getFunctionDTO(Function function, boolean includeEmbededObjects) {

        FunctionDTO functionDTO = new FunctionDTO();

        functionDTO.setFunctionId(function.getFunctionId());
        functionDTO.setFunctionNm(function.getFunctionNm());
        functionDTO.setModifiedById(function.getModifiedById());

        // The tenant id is not read from the function itself but through the modifying user's
        // tenant, so getModifiedByUser() must return a loaded user.
        functionDTO.setTid(function.getModifiedByUser().getTenant().getTid());

        functionDTO.setLockCount(function.getLockCount());
        functionDTO.setUpdatedDate(function.getUpdatedDate());

        if (includeEmbededObjects) {
            // roles
            Set<Role> roles = function.getRoles();
            // A null role set leaves the DTO's roles unset, while an empty set gives an empty
            // RoleListDTO set. The HashSet is presized to the role count.
            if (roles != null) {
                int rolesSize = roles.size();
                Set<RoleListDTO> roleListDTOSet = new HashSet<RoleListDTO>(rolesSize);
                for (Role role : roles) {
                    RoleListDTO roleListDTO = new RoleListDTO();
                    // Each role becomes a summary holding its composite key parts, name and code,
                    // the same fields RoleDTOHelper copies.
                    roleListDTO.setRoleId(role.getId().getRoleId());
                    roleListDTO.setTid(role.getId().getTid());
                    roleListDTO.setRoleName(role.getRoleName());
                    roleListDTO.setRoleCode(role.getRoleCode());
                    roleListDTOSet.add(roleListDTO);
                }
                functionDTO.setRoles(roleListDTOSet);
            }

        }

        return functionDTO;

    }

}
