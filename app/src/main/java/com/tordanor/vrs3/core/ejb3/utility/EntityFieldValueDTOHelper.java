/*
 * Flattens one EntityFieldValue into an EntityFieldValueDTO, copying its composite key parts, raw
 * value, reference target ids and audit fields.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValue;

/**
 * Helper class to get an entity field value dto object
 * 
 */
public class EntityFieldValueDTOHelper {

    public static EntityFieldValueDTO getEntityFieldValueDTO(EntityFieldValue entityFieldValue) {
        
        
        // A null value gives a null DTO rather than an exception, so callers must check the
        // result.
        if (entityFieldValue == null)
            return null;
        
        EntityFieldValueDTO entityFieldValueDTO = new EntityFieldValueDTO();
        
        // The four key parts tid, field id, entity id and row id come from the composite id, while
        // the three reference ids are read from the value itself.
        entityFieldValueDTO.setTid(entityFieldValue.getId().getTid());
        entityFieldValueDTO.setEntityFieldId(entityFieldValue.getId().getEntityFieldId());
        entityFieldValueDTO.setEntityId(entityFieldValue.getId().getEntityId());
        entityFieldValueDTO.setEntityRowId(entityFieldValue.getId().getEntityRowId());  
        entityFieldValueDTO.setValueUn(entityFieldValue.getValueUn());
        entityFieldValueDTO.setRefEntityFieldId(entityFieldValue.getRefEntityFieldId());
        entityFieldValueDTO.setRefEntityId(entityFieldValue.getRefEntityId());
        entityFieldValueDTO.setRefEntityRowId(entityFieldValue.getRefEntityRowId());
        
        entityFieldValueDTO.setLockCount(entityFieldValue.getLockCount());
        entityFieldValueDTO.setModifiedById(entityFieldValue.getModifiedById());
        entityFieldValueDTO.setUpdatedDate(entityFieldValue.getUpdatedDate());
        
        return entityFieldValueDTO;
        
    }

}
