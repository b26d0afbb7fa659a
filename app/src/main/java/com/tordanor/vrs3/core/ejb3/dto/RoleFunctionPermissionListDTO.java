/*
 * Groups the function permissions of one role: a role id plus a list of FunctionPermissionDTO
 * entries, each naming a function and its permission value.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A DTO for Role Function Permission List.
 */
public class RoleFunctionPermissionListDTO extends VRSUpdateDTO {

    private static final long serialVersionUID = -1209832994117616287L;
    protected Long roleId;
    /**
     * Starts as an empty list with zero initial capacity; the getter returns the live list, so
     * callers can add entries to it directly, and the setter replaces it outright, null included.
     */
    protected List<FunctionPermissionDTO> functionPermissionDTOList = new ArrayList<FunctionPermissionDTO>(
        0);

    public RoleFunctionPermissionListDTO() {
    }

    public RoleFunctionPermissionListDTO(Integer tid) {
        super(tid);
    }

    public Long getRoleId() {
        return this.roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public List<FunctionPermissionDTO> getFunctionPermissionDTOList() {
        return functionPermissionDTOList;
    }

    public void setFunctionPermissionDTOList(List<FunctionPermissionDTO> functionPermissionDTOList) {
        this.functionPermissionDTOList = functionPermissionDTOList;
    }
}
