/*
 * Describes a function by id and name together with the set of RoleListDTO entries linked to it.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

import java.util.HashSet;
import java.util.Set;

/**
 * A DTO for Function object.
 */
public class FunctionDTO extends VRSUpdateDTO {

    private static final long serialVersionUID = -6776261016037283336L;
    /**
     * Fields are protected so subclasses can read and write them directly.
     */
    protected Long functionId;
    protected String functionNm;
    /**
     * A HashSet, so duplicate roles collapse according to RoleListDTO's equals and hashCode; it
     * starts empty, and getRoles returns the live set, so adding through it changes this DTO.
     */
    protected Set<RoleListDTO> roles = new HashSet<RoleListDTO>(0);

    /**
     * Conventional Constructor.
     */
    public FunctionDTO() {
    }

    /**
     * Lookup Constructor.
     * 
     * @param tid Transaction Id
     */
    public FunctionDTO(Integer tid) {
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

    public Set<RoleListDTO> getRoles() {
        return this.roles;
    }

    public void setRoles(Set<RoleListDTO> roles) {
        this.roles = roles;
    }
}
