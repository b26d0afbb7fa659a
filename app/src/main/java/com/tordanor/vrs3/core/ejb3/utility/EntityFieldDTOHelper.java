/*
 * Converts entity-field persistence objects into DTOs for callers. getEntityFieldDTO copies one
 * EntityField's key, display flags and audit fields, and lets the caller override the owning
 * entity id and supply the referenced entity id; the one-argument form passes null for both. The
 * two list builders turn query result rows or EntityFieldValue lists into EntityFieldKeyValueDTO
 * objects. Each of those DTOs is tagged with the caller's tid and built by walking from a value to
 * its EntityRow and that row's EntityKeyValue. All methods are static and keep no state between
 * calls.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.dto.EntityFieldDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldKeyValueDTO;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValue;
import com.tordanor.vrs3.core.ejb3.entity.EntityKeyValue;
import com.tordanor.vrs3.core.ejb3.entity.EntityMultiRefValues;
import com.tordanor.vrs3.core.ejb3.entity.EntityRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to return Entity Field DTO objects
 * 
 */
public class EntityFieldDTOHelper {

    /**
     * Gets the entity field dto.
     *
     * @param entityField the entity field
     * @return the entity field dto
     */
    public static EntityFieldDTO getEntityFieldDTO(EntityField entityField) {
        // Passing null for entityId makes the three-argument form read the entity id from the
        // field's own Entity, and leaves the DTO's refEntityId null.
        return EntityFieldDTOHelper.getEntityFieldDTO( entityField, null, null );
    }  
    
    
    /**
     * Gets the entity field dto.
     *
     * @param entityField the entity field
     * @param entityId the entity id
     * @param refEntityId the ref entity id
     * @return the entity field dto
     */
    public static EntityFieldDTO getEntityFieldDTO(EntityField entityField, Long entityId, Long refEntityId) {
        
        EntityFieldDTO entityFieldDTO = new EntityFieldDTO();
        
        entityFieldDTO.setEntityFieldId(entityField.getId().getEntityFieldId());
        entityFieldDTO.setTid(entityField.getId().getTid());
        // A non-null entityId wins over the field's own entity, so passing 42 stores 42 even when
        // the field belongs to another entity. When it is null, getEntity() must return a loaded
        // entity or this line throws.
        if (entityId == null)
            entityFieldDTO.setEntityId(entityField.getEntity().getId().getEntityId());
        else
            entityFieldDTO.setEntityId(entityId);
        
        entityFieldDTO.setFieldName(entityField.getFieldName());
        entityFieldDTO.setDataTypeCd(entityField.getDataTypeCd());
        entityFieldDTO.setDisplayFormatName(entityField.getDisplayFormatName());
        entityFieldDTO.setHelp(entityField.getHelp());
        entityFieldDTO.setHideFg(entityField.getHideFg());
        entityFieldDTO.setIsDescriptionFg(entityField.getIsDescriptionFg());
        entityFieldDTO.setIsKeyFg(entityField.getIsKeyFg());
        entityFieldDTO.setMandatoryFg(entityField.getMandatoryFg());
        entityFieldDTO.setMultipleFg(entityField.getMultipleFg());
        entityFieldDTO.setSequenceNb(entityField.getSequenceNb());
        entityFieldDTO.setTabName(entityField.getTabName());
        
        // refEntityId is never read from the entity field; it comes only from the caller, so it is
        // always null through the one-argument overload.
        entityFieldDTO.setRefEntityId(refEntityId);
        
        // The lock count and audit values are copied as read, so the DTO reflects the state of the
        // field it was built from.
        entityFieldDTO.setUpdatedDate(entityField.getUpdatedDate());
        entityFieldDTO.setModifiedById(entityField.getModifiedById());
        entityFieldDTO.setLockCount(entityField.getLockCount());
        
        return entityFieldDTO;
        
    }    
    
    /**
     * Gets the entity field.
     *
     * @param entityFieldDTO the entity field dto
     * @return the entity field
     */
    public static EntityField getEntityField(EntityFieldDTO entityFieldDTO) {
        
        EntityField entityField = new EntityField();
        
        return entityField;
    }
    
    /**
     * Gets the reference entity field key value DTO list.
     *
     * @param tid the tid
     * @param entityId the entity id
     * @param resultRowList the result row list
     * @return the reference entity field key value DTO list
     */
    public static List<EntityFieldKeyValueDTO> getReferenceEntityFieldKeyValueDTOList(Integer tid, Long entityId, List<Object[]> resultRowList) {
        
        // A null resultRowList yields an empty list, never null; otherwise one DTO is added per
        // row, in row order.
        List<EntityFieldKeyValueDTO> entityFieldKeyValueDTOList = new ArrayList<EntityFieldKeyValueDTO>();

        String entityKeyValueKeyValueText;
        String fieldValueValueUn;
        EntityMultiRefValues entityMultiRefValues=null;
        EntityFieldValue entityFieldValue = null;
        EntityRow entityRow=null;
        EntityKeyValue entityKeyValue=null;
        EntityFieldKeyValueDTO entityFieldKeyValueDTO = null;
        
        if (resultRowList!=null){
            // Columns are recognised by instanceof only, so their position in the Object[] does
            // not matter, and null or other-typed columns are skipped.
            for(Object[] rowColumnArray : resultRowList){
                entityFieldKeyValueDTO = new EntityFieldKeyValueDTO(tid);
                for( Object columnObject : rowColumnArray){
                    // Supplies the row id from the multi-ref link key; if a row held two such
                    // columns, the last one read would win.
                    if(columnObject instanceof EntityMultiRefValues){
                        entityMultiRefValues = (EntityMultiRefValues)columnObject; 
                        entityFieldKeyValueDTO.setEntityRowId(entityMultiRefValues.getId().getEntityLinkRowId());
                    }
                    // Supplies the key text and raw value by following the value to its EntityRow
                    // and that row's EntityKeyValue. A row with no EntityFieldValue column leaves
                    // keyValueText and valueUn unset.
                    if(columnObject instanceof EntityFieldValue){
                        entityFieldValue = (EntityFieldValue)columnObject;
                        entityRow = entityFieldValue.getEntityRow();
                        entityKeyValue = entityRow.getEntityKeyValue();
                        entityKeyValueKeyValueText = entityKeyValue.getId().getKeyValueText();
                        entityFieldKeyValueDTO.setKeyValueText(entityKeyValueKeyValueText);
                        fieldValueValueUn = entityFieldValue.getValueUn();
                        entityFieldKeyValueDTO.setValueUn(fieldValueValueUn);
                    }
                }
                // Every DTO gets the caller's entityId rather than an id read from the row, so all
                // results carry the same entity.
                entityFieldKeyValueDTO.setEntityId(entityId);
                entityFieldKeyValueDTOList.add(entityFieldKeyValueDTO);
            }  
        }
        return entityFieldKeyValueDTOList;
        
    }
    /**
     * Gets the entity field key value DTO list.
     *
     * @param tid the tid
     * @param entityFieldValueList the entity field value list
     * @return the entity field key value DTO list
     */
    public static List<EntityFieldKeyValueDTO> getEntityFieldKeyValueDTOList(Integer tid, List<EntityFieldValue> entityFieldValueList) {

        // Returns an empty list for a null input; otherwise one DTO per value, in input order.
        List<EntityFieldKeyValueDTO> entityFieldKeyValueDTOList = new ArrayList<EntityFieldKeyValueDTO>();                                        

        String entityKeyValueKeyValueText; 
        String fieldValueValueUn;
        Long entityKeyValueEntityRowId;
        Long entityId;
        EntityRow entityRow=null;
        EntityKeyValue entityKeyValue=null;
        EntityFieldKeyValueDTO entityFieldKeyValueDTO = null;
            
        if (entityFieldValueList!=null){
            for( EntityFieldValue entityFieldValue : entityFieldValueList){
                entityFieldKeyValueDTO = new EntityFieldKeyValueDTO(tid);
                // Each value must have a loaded EntityRow with an EntityKeyValue. The row id comes
                // from that key value, not from the value's own id.
                entityRow = entityFieldValue.getEntityRow();
                entityKeyValue = entityRow.getEntityKeyValue();
                
                entityKeyValueEntityRowId = entityKeyValue.getEntityRowId();
                entityFieldKeyValueDTO.setEntityRowId(entityKeyValueEntityRowId);
                entityKeyValueKeyValueText = entityKeyValue.getId().getKeyValueText();
                entityFieldKeyValueDTO.setKeyValueText(entityKeyValueKeyValueText);
                fieldValueValueUn = entityFieldValue.getValueUn();
                entityFieldKeyValueDTO.setValueUn(fieldValueValueUn);
                // Unlike the reference variant, the entity id is read per value from its own
                // composite id, so values from different entities keep their own ids.
                entityId = entityFieldValue.getId().getEntityId();
                entityFieldKeyValueDTO.setEntityId(entityId);
                entityFieldKeyValueDTOList.add(entityFieldKeyValueDTO);
            }  
        }
        return entityFieldKeyValueDTOList;
        
    }
    
}
