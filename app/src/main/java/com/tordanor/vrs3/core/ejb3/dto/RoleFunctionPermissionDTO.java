/*
 * Holds one permission value for a role and function pair, with the pair's key kept in a separate
 * RoleFunctionPermissionIdDTO rather than in fields of its own.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

/**
 * A DTO for a Role Function Permission.
 */
public class RoleFunctionPermissionDTO extends VRSUpdateDTO {

    private static final long serialVersionUID = 2043620998790565294L;
    /**
     * Null until set; no constructor builds it, so callers must supply the id object before the
     * key is usable.
     */
    protected RoleFunctionPermissionIdDTO roleFunctionPermissionIdDTO;
    protected Long permission;

    public RoleFunctionPermissionDTO() {
    }

    public RoleFunctionPermissionDTO(Integer tid) {
        super(tid);
    }

    public RoleFunctionPermissionIdDTO getRoleFunctionPermissionIdDTO() {
        return this.roleFunctionPermissionIdDTO;
    }

    public void setRoleFunctionPermissionIdDTO(RoleFunctionPermissionIdDTO roleFunctionPermissionIdDTO) {
        this.roleFunctionPermissionIdDTO = roleFunctionPermissionIdDTO;
    }

    public Long getPermission() {
        return this.permission;
    }

    public void setPermission(Long permission) {
        this.permission = permission;
    }
}
