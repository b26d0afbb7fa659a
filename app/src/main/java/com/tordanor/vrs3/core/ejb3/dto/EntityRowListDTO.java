/*
 * Carries an entity id and an ordered list of its row ids, filled one at a time through
 * addEntityRowId or replaced wholesale through the setter.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A DTO for Entity Row List object.
 */
public class EntityRowListDTO extends VRSBaseDTO {

    private static final long serialVersionUID = 5193501130315606796L;
    private Long entityId;
    /**
     * Starts empty with zero initial capacity.
     */
    private List<Long> entityRowIdList = new ArrayList<Long>(0);

    /**
     * Conventional Constructor.
     */
    public EntityRowListDTO() {
    }

    /**
     * Lookup Constructor.
     * 
     * @param tid unique transaction Id
     */
    public EntityRowListDTO(Integer tid) {
        super(tid);
    }

    public void addEntityRowId(Long entityRowId) {
        // Appends to whatever list is current, duplicates and null included; after
        // setEntityRowIdList(null) this call throws NullPointerException.
        entityRowIdList.add(entityRowId);
    }

    public Long getEntityId() {
        return this.entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public List<Long> getEntityRowIdList() {
        return this.entityRowIdList;
    }

    public void setEntityRowIdList(List<Long> entityRowIdList) {
        this.entityRowIdList = entityRowIdList;
    }
}
