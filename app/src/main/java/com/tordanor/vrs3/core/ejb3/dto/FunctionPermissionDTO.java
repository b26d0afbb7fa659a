/*
 * Pairs a function, by id and name, with a permission value held as a Long; it serves as the
 * element type of RoleFunctionPermissionListDTO.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

/**
 * A DTO for Function Permission object.
 */
public class FunctionPermissionDTO extends VRSUpdateDTO {

    private static final long serialVersionUID = -6574991681849657901L;
    protected Long functionId;
    protected String functionNm;
    /**
     * Boxed, so null stands apart from any number, and unboxing an unset permission throws
     * NullPointerException.
     */
    protected Long permission;

    /**
     * Both constructors leave every field null; the tid form only passes the id up to
     * VRSUpdateDTO.
     */
    public FunctionPermissionDTO() {
    }

    public FunctionPermissionDTO(Integer tid) {
        super(tid);
    }

    public Long getFunctionId() {
        return this.functionId;
    }

    public void setFunctionId(Long functionId) {
        this.functionId = functionId;
    }

    public String getFunctionNm() {
        return this.functionNm;
    }

    public void setFunctionNm(String functionNm) {
        this.functionNm = functionNm;
    }

    public Long getPermission() {
        return this.permission;
    }

    public void setPermission(Long permission) {
        this.permission = permission;
    }

}
