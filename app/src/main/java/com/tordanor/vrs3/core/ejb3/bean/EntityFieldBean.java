package com.tordanor.vrs3.core.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LicenseDecoder;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.common.ejb3.utility.QueryConstants;
import com.tordanor.vrs3.core.ejb3.db.EntityFieldQuery;
import com.tordanor.vrs3.core.ejb3.db.EntityQuery;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldKeyValueDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowKeyDescriptionListDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowListDTO;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValue;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValueId;
import com.tordanor.vrs3.core.ejb3.entity.EntityKeyValue;
import com.tordanor.vrs3.core.ejb3.entity.EntityKeyValueId;
import com.tordanor.vrs3.core.ejb3.entity.EntityRow;
import com.tordanor.vrs3.core.ejb3.entity.EntityRowId;
import com.tordanor.vrs3.core.ejb3.service.EntityFieldService;
import com.tordanor.vrs3.core.ejb3.utility.EntityFieldDTOHelper;
import com.tordanor.vrs3.core.ejb3.utility.EntityFieldValueDTOHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EntityFieldBean contains database actions related to Entities. EJB operations
 * relating to retrieving data from and modifying the entity database tables should be added here.
 *
 */
@Stateless
public class EntityFieldBean extends VRSBean implements EntityFieldService.ILocal, EntityFieldService.IRemote {
    private Log log = LogFactory.getLog(EntityFieldBean.class);

    public EntityFieldDTO getEntityFieldByName(int tid, String entityName, String entityFieldName) {
        EntityFieldQuery entityFieldQuery = new EntityFieldQuery(tid, entityManager);
        List<Object> queryResult1 = entityFieldQuery.findEntityFieldByName(tid, entityName, entityFieldName);
        EntityField entityField = null;
        Long entityId = null;
        Long refEntityId = null;
        int columnNo = 0;
        int i = 0;

        // Very crude way of checking result set. Each query returns only one result, if present
        // Loop through the result list and take the first entityFieldId
        if (queryResult1 == null) return null;

        for (Object objRow : queryResult1) {
            if (i > 0) break;

            Object[] row = (Object[]) objRow;
            columnNo = 0;
            entityId = (Long) row[columnNo++];
            entityField = (EntityField) row[columnNo++];
            i++;
        }

        if (entityField == null) return null;

        refEntityId = entityFieldQuery.findRefEntityIdByEntityFieldId(tid, entityField.getId().getEntityFieldId());
        return EntityFieldDTOHelper.getEntityFieldDTO(entityField, entityId, refEntityId);
    }

    /**
     * Given an entityId, the call returns the key field of that
     * entity
     * @param entityId
     * @return EntityFieldDTO the key entity field
     */

    public EntityFieldDTO getEntityKeyField(int tid, Long entityId) {

        EntityFieldQuery entityFieldQuery = new EntityFieldQuery(tid, entityManager);
        EntityField entityField = entityFieldQuery.findEntityKeyField(tid, entityId);

        if (entityField == null) return null;

        return EntityFieldDTOHelper.getEntityFieldDTO(entityField, entityId, null);
    }

    /**
     * Gets a EntityFieldValueDTO based on the entityId, entityRowId and entityFieldId passed.
     *
     * @param entityId
     * @param entityRowId
     * @param entityFieldId
     * @return EntityFieldValueDTO
     */
    public EntityFieldValueDTO getEntityFieldValue(int tid, Long entityId, Long entityFieldId, Long entityRowId) {
        EntityFieldValueId entityFieldValueId = new EntityFieldValueId(tid, entityId, entityRowId, entityFieldId);
        EntityFieldValue entityFieldValue = entityManager.find(EntityFieldValue.class, entityFieldValueId);
        return EntityFieldValueDTOHelper.getEntityFieldValueDTO(entityFieldValue);
    }

    /**
     * Given the entityId, entityRowId and refEntityId (referenceEntityId), this method returns the EntityFieldValueDTO for the
     * "key" entityField of the referenceId's entity mapping the current entityId chain.
     *
     * @param entityId
     * @param entityRowId
     * @param refEntityId
     * @return EntityFieldValueDTO
     */
    public EntityFieldValueDTO getEntityFieldValueForReferencedField(int tid, Long entityId, Long entityRowId, Long refEntityId) {
        EntityFieldQuery entityFieldQuery = new EntityFieldQuery(tid, entityManager);
        EntityFieldValue entityFieldValue = entityFieldQuery.findRefEntityKeyValueByEntityIdAndEntityRowIdAndRefEntityId(
                tid, entityId, entityRowId, refEntityId);

        return EntityFieldValueDTOHelper.getEntityFieldValueDTO(entityFieldValue);
    }

    /**
     * Given the entity chain elements, this method returns the EntityFieldValueDTO for the refEntityFieldId field of the
     * refEntityId's entity.
     *
     * @param entityId
     * @param entityRowId
     * @param refEntityId
     * @param refEntityFieldId
     * @return EntityFieldValueDTO
     */
    public EntityFieldValueDTO getRefEntityValueByEntityIdAndEntityRowIdAndRefEntityIdAndRefEntityFieldId(int tid, Long entityId, Long entityRowId, Long refEntityId, Long refEntityFieldId) {
        EntityFieldQuery entityFieldQuery = new EntityFieldQuery(tid, entityManager);
        EntityFieldValue entityFieldValue = entityFieldQuery.findRefEntityValueByEntityIdAndEntityRowIdAndRefEntityIdAndRefEntityFieldId(
                tid, entityId, entityRowId, refEntityId, refEntityFieldId);

        return EntityFieldValueDTOHelper.getEntityFieldValueDTO(entityFieldValue);
    }

    /**
     * Given the entityFieldId and entityId only, this method returns the EntityFieldValueDTO
     * for the given entity field of the global entity
     *
     * @param entityId
     * @param entityFieldId
     * @return EntityFieldValueDTO
     */
    public EntityFieldValueDTO getEntityFieldValueGlobalEntity(int tid, Long entityId, Long entityFieldId) {
        EntityFieldQuery entityFieldQuery = new EntityFieldQuery(tid, entityManager);
        EntityFieldValue entityFieldValue = entityFieldQuery.findEntityFieldValueGlobalEntity(tid, entityId, entityFieldId);

        return EntityFieldValueDTOHelper.getEntityFieldValueDTO(entityFieldValue);
    }

    /**
     * Finds a Language entity value record given the language code entity field value
     *
     * @param keyValueText
     * @param entityFieldName
     * @return entityFieldValueDTO
     */
    public EntityFieldValueDTO getLanguageEntityValueByLanguageCodeAndFieldName(int tid, String keyValueText, String entityFieldName) throws VermilionFatalException {
        EntityFieldQuery entityFieldQuery = new EntityFieldQuery(tid, entityManager);
        EntityFieldValue entityFieldValue = entityFieldQuery.findLanguageEntityValueByLanguageCodeAndFieldName(tid, keyValueText, entityFieldName);

        if (entityFieldValue == null) {
            LoggingHelper.logErrorThrowFatal(log, tid, "Coudn't find a key value[" + keyValueText + "]"
                    + ", field name [" + entityFieldName + "] of a language entity", 10);
        }

        return EntityFieldValueDTOHelper.getEntityFieldValueDTO(entityFieldValue);
    }


    /**
     * given the entityId and entityFieldId methods returns row-id and value data for all rows selected in the result
     * 
     * @param entityFieldValueDTO
     * @return EntityRowKeyDescriptionListDTO
     */

    public EntityRowKeyDescriptionListDTO getEntityValueRows(EntityFieldValueDTO entityFieldValueDTO) {
        int tid = entityFieldValueDTO.getTid();
        EntityRowKeyDescriptionListDTO entityRowKeyDescriptionListDTO = new EntityRowKeyDescriptionListDTO(tid);

        Long entityId = entityFieldValueDTO.getEntityId();
        Long entityFieldId = entityFieldValueDTO.getEntityFieldId();
        Long userId = entityFieldValueDTO.getModifiedById();
        Long referenceEntityFieldId = entityFieldValueDTO.getRefEntityFieldId();

        EntityFieldQuery entityFieldQuery = new EntityFieldQuery(tid, entityManager);
        if (referenceEntityFieldId != null && referenceEntityFieldId > 0) {
            entityId = entityFieldQuery.findRefEntityIdByEntityFieldId(tid, referenceEntityFieldId);
        }

        EntityField entityField = entityFieldQuery.findEntityField(tid, entityId, entityFieldId);
        // Add the field name and type information to the dto
        String dataTypeCd = entityField.getDataTypeCd();
        entityRowKeyDescriptionListDTO.setDataTypeCd(dataTypeCd);

        // Check if the entity is enabled to have row level security
        Entity entity = entityField.getEntity();
        boolean allowRowLevelSecurity = entity.getAllowRowLevelSecurityFg();
        entityRowKeyDescriptionListDTO.setAllowRowLevelSecurity(allowRowLevelSecurity);

        List<EntityFieldKeyValueDTO> entityFieldKeyValueDTOList = null;

        // if a reference entity field exists;
        if (referenceEntityFieldId != null && referenceEntityFieldId > 0) {
            List<Object[]> resultRowList = null;
            Long referenceEntityRowId = entityFieldValueDTO.getRefEntityRowId();

            //The rows of the referenced entity for which the user is allowed read permissions depending on the reference row Id, should be seen.
            if (allowRowLevelSecurity) {
                resultRowList = entityFieldQuery.findReferenceEntityFieldValueKeyValueBasedOnUserPermissions(tid, referenceEntityRowId, referenceEntityFieldId, entityFieldId, userId);
            } else {
                resultRowList = entityFieldQuery.findReferenceEntityFieldValueKeyValue(tid, referenceEntityRowId, referenceEntityFieldId, entityFieldId);
            }
            entityFieldKeyValueDTOList = EntityFieldDTOHelper.getReferenceEntityFieldKeyValueDTOList(tid, entityId, resultRowList);
            
        } else {
            List<EntityFieldValue> entityFieldValueList = null;
            //The rows for which the user is allowed read permissions should be seen.
            if (allowRowLevelSecurity) {
                entityFieldValueList = entityFieldQuery.findEntityFieldValueKeyValueBasedOnUserPermissions(tid, entityId, entityFieldId, userId);
            } else {
                entityFieldValueList = entityFieldQuery.findEntityFieldValueKeyValue(tid, entityId, entityFieldId);
            }
            entityFieldKeyValueDTOList = EntityFieldDTOHelper.getEntityFieldKeyValueDTOList(tid, entityFieldValueList);
        }

        entityRowKeyDescriptionListDTO.setEntityFieldKeyValueDTOList(entityFieldKeyValueDTOList);

        return entityRowKeyDescriptionListDTO;
    }


    /**
     *
     * @param entityFieldValueDTO
     * @param toIncludeKeyFieldIdInfo
     * @return EntityRowKeyDescriptionListDTO, containing the key field info for all the calling entities
     */
    public EntityRowKeyDescriptionListDTO getEntityValueRows(EntityFieldValueDTO entityFieldValueDTO, boolean toIncludeKeyFieldIdInfo) {
        EntityRowKeyDescriptionListDTO entityRowKeyDescriptionListDTO = getEntityValueRows(entityFieldValueDTO);

        if (toIncludeKeyFieldIdInfo) {
            processKeyEntityFieldIdValues(entityRowKeyDescriptionListDTO);
        }

        return entityRowKeyDescriptionListDTO;
    }

    private void processKeyEntityFieldIdValues(EntityRowKeyDescriptionListDTO entityRowKeyDescriptionListDTO) {
        List<EntityFieldKeyValueDTO> entityFieldKeyValueDTOList = entityRowKeyDescriptionListDTO.getEntityFieldKeyValueDTOList();

        if (entityFieldKeyValueDTOList != null) {
            int listCount = 0;
            int tid = entityRowKeyDescriptionListDTO.getTid();

            Long entityId = null;
            List<Long> entityRowIdList = new ArrayList<Long>(entityFieldKeyValueDTOList.size());

            for (EntityFieldKeyValueDTO entityFieldKeyValueDTO : entityFieldKeyValueDTOList) {
                // Copy the entity details
                if (listCount == 0) {
                    entityId = entityFieldKeyValueDTO.getEntityId();
                    listCount++;
                }

                entityRowIdList.add(entityFieldKeyValueDTO.getEntityRowId());
            }

            Map<Long, Map<Long, EntityFieldValueDTO>> entityKeyFieldIdRowIdsMap = new HashMap<Long, Map<Long, EntityFieldValueDTO>>();
            Map<Long, EntityFieldValueDTO> keyFieldIdRowIdsMap = getKeyEntityFieldsInfoByEntityIdAndEntityRowIds(tid, entityId, entityRowIdList);
            entityKeyFieldIdRowIdsMap.put(entityId, keyFieldIdRowIdsMap);

            entityRowKeyDescriptionListDTO.setEntityKeyFieldIdRowIdsMap(entityKeyFieldIdRowIdsMap);
        }
    }

    /**
     * Looks up the key entity field values of the given rows of an entity.
     *
     * @param tid
     * @param entityId
     * @param entityRowIdList
     * @return map of entityRowId to entityFieldValueDTO
     */
    private Map<Long, EntityFieldValueDTO> getKeyEntityFieldsInfoByEntityIdAndEntityRowIds(int tid, Long entityId, List<Long> entityRowIdList) {
        Map<Long, EntityFieldValueDTO> keyFieldIdRowIdsMap = new HashMap<Long, EntityFieldValueDTO>();

        if (entityId != null && entityRowIdList != null) {
            EntityFieldQuery entityFieldQuery = new EntityFieldQuery(tid, entityManager);
            List<EntityFieldValue> entityFieldValueList = entityFieldQuery.findKeyEntityFieldsInfoByEntityIdAndEntityRowIds(tid, entityId, entityRowIdList);

            if (entityFieldValueList != null) {
                EntityFieldValueDTO entityFieldValueDTO = null;
                for (EntityFieldValue entityFieldValue : entityFieldValueList) {
                    Long entityRowId = entityFieldValue.getId().getEntityRowId();
                    entityFieldValueDTO = new EntityFieldValueDTO(tid);
                    entityFieldValueDTO.setEntityRowId(entityRowId);
                    entityFieldValueDTO.setEntityId(entityFieldValue.getId().getEntityId());
                    entityFieldValueDTO.setEntityFieldId(entityFieldValue.getId().getEntityFieldId());
                    entityFieldValueDTO.setValueUn(entityFieldValue.getValueUn());
                    entityFieldValueDTO.setEntityNm(entityFieldValue.getEntity().getEntityNm());
                    entityFieldValueDTO.setEntityCodeCd(entityFieldValue.getEntity().getEntityCodeCd());
                    keyFieldIdRowIdsMap.put(entityRowId, entityFieldValueDTO);
                }
            }
        }

        return keyFieldIdRowIdsMap;
    }
    
    /**
     * 
     * @param entityRowListDTOList
     * @return map of entityId to map of entityRowId to entityFieldValueDTO
     */
    public Map<Long,  Map<Long, EntityFieldValueDTO>> getKeyEntityFieldsInfoByEntityIdAndEntityRowIds(List<EntityRowListDTO> entityRowListDTOList) {
        Map<Long,  Map<Long, EntityFieldValueDTO>> entityKeyFieldIdRowIdsMap = new HashMap<Long, Map<Long, EntityFieldValueDTO>>();

        if (entityRowListDTOList != null) {
            int tid = 0;
            Long entityId = null;
            List<Long> entityRowIdList = null;
            Map<Long, EntityFieldValueDTO> keyFieldIdRowIdsMap = null;
            for (EntityRowListDTO entityRowListDTO : entityRowListDTOList) {
                tid = entityRowListDTO.getTid();
                entityId = entityRowListDTO.getEntityId();
                entityRowIdList = entityRowListDTO.getEntityRowIdList();
                keyFieldIdRowIdsMap = getKeyEntityFieldsInfoByEntityIdAndEntityRowIds(tid, entityId, entityRowIdList);

                if(keyFieldIdRowIdsMap != null) {
                    entityKeyFieldIdRowIdsMap.put(entityId, keyFieldIdRowIdsMap);
                }
            }
        }

        return entityKeyFieldIdRowIdsMap;
    }

    /**
     * Finds the entity row associated with the typed-in key value of the entity.
     * If not found and the row id is -1, a fatal error is raised; if the row id is 0,
     * a new entity row is created with the key value and blank values for the other fields.
     *
     * the call is made as a new transaction
     *
     * @param entityFieldKeyValueDTO
     *
     * @return entityRowId
     *
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Long processTypedInEntityValue(EntityFieldKeyValueDTO entityFieldKeyValueDTO) throws VermilionFatalException, VermilionNonFatalException {
      
        Long processedTypedInEntityRowId = null;
        int tid = entityFieldKeyValueDTO.getTid();
        long currentEntityRowId = entityFieldKeyValueDTO.getEntityRowId();
        //user typed value
        if (currentEntityRowId ==  -1 || currentEntityRowId == 0) {
            long entityId = entityFieldKeyValueDTO.getEntityId();
            String entityValue = entityFieldKeyValueDTO.getValueUn();
            String keyValueText = entityValue;
            if (entityValue.length() > QueryConstants.MAXIMUM_CHARS_ENTITY_KEY_VALUE_TEXT) {
               keyValueText = entityValue.substring(0,254);
            }
            EntityKeyValueId entityKeyValueId = new EntityKeyValueId(tid, entityId, keyValueText);
            EntityKeyValue entityKeyValue = entityManager.find(EntityKeyValue.class, entityKeyValueId);
            // entity value does not exist
            if (entityKeyValue == null) {
                // if typed in entity value not found and the row id is -1, raise a fatal error
                if(currentEntityRowId ==  -1) {
                    LoggingHelper.logErrorThrowFatal(log, tid, "Entity value entered does not exist. EntityId: ["
                        + entityId + "], Entity value: [" + entityValue + "] ", 17013);
                }
                //insert new entity value
                EntityFieldQuery entityFieldQuery = new EntityFieldQuery(tid, entityManager);

                EntityField keyEntityField = null;
                List<EntityField> entityFieldList = entityFieldQuery.findEntityFieldByEntityIdAndKeyFlag(tid, entityId, true);
                if (entityFieldList == null || entityFieldList.size() == 0) {
                    LoggingHelper.logErrorThrowFatal(log, tid, "Key Entity field of Entity Id " + entityId + " not found.", 0);
                }

                keyEntityField = entityFieldList.get(0);

                //checking entityField data type
                String keyEntityFieldDataType = keyEntityField.getDataTypeCd();
                if ("datetime".equals(keyEntityFieldDataType)) {
                       VRMUtility.checkIsSystemDateFormat(entityValue);
                }

                boolean isPrimaryEntity = keyEntityField.getEntity().getPrimaryEntityFg();

                // If entity is a primary entity then check license and count of primary entities.
                if (isPrimaryEntity) {
                    String licenseKey = FilePropertyManager.getProperty(tid, "LICENSE_KEY", "VRSGlobal.properties");
                    LicenseDecoder licenseDecoder = new LicenseDecoder(licenseKey);
                    int maximumValue = Integer.parseInt((String) licenseDecoder.getLicenseConstraint(2));
                    EntityQuery entityQuery = new EntityQuery(tid, entityManager);
                    long entityRowCount = entityQuery.findEntityRowsCountOnPrimaryEntityFg(tid, 1);

                    if (entityRowCount >= maximumValue) {
                        LoggingHelper.logWarningThrowNonFatal(log, tid, "Maximum number of primary entities for license reached (" + maximumValue + ").", 15106);
                    }
                }

                long keyEntityFieldId = keyEntityField.getId().getEntityFieldId();
                //insert new entity row
                long newEntityRowId = VRSUtility.getNextID(tid, EntityRow.getTable());
                long lockCount = 0;
                EntityRow newTypedInEntityRow = new EntityRow(new EntityRowId(tid, entityId, newEntityRowId));
                newTypedInEntityRow.setLockCount(lockCount);
                setUpdateDetails(entityFieldKeyValueDTO, newTypedInEntityRow);
                entityManager.persist(newTypedInEntityRow);
                // insert new entity key value
                EntityKeyValue newTypedInEntityKeyValue = new EntityKeyValue(new EntityKeyValueId(tid, entityId, keyValueText));
                newTypedInEntityKeyValue.setEntityRowId(newEntityRowId);
                setUpdateDetails(entityFieldKeyValueDTO, newTypedInEntityKeyValue);
                entityManager.persist(newTypedInEntityKeyValue);
                //insert key entityField Value
                EntityFieldValue newTypedInKeyEntityFieldValue = new EntityFieldValue(new EntityFieldValueId(tid, entityId, newEntityRowId, keyEntityFieldId));
                newTypedInKeyEntityFieldValue.setValueUn(entityValue);
                newTypedInKeyEntityFieldValue.setLockCount(lockCount);
                setUpdateDetails(entityFieldKeyValueDTO, newTypedInKeyEntityFieldValue);
                entityManager.persist(newTypedInKeyEntityFieldValue);

                // Add blank values for all the remaining entity fields
                EntityFieldValue newTypedInNonKeyEntityFieldValue = null;
                entityFieldList = entityFieldQuery.findEntityFieldByEntityIdAndKeyFlag(tid, entityId, false);
                for (EntityField nonKeyEntityField : entityFieldList) {
                    newTypedInNonKeyEntityFieldValue  = new EntityFieldValue(
                                                        new EntityFieldValueId(tid, entityId, newEntityRowId, nonKeyEntityField.getId().getEntityFieldId()));
                    newTypedInNonKeyEntityFieldValue.setValueUn(" ");
                    newTypedInNonKeyEntityFieldValue.setLockCount(lockCount);
                    setUpdateDetails(entityFieldKeyValueDTO, newTypedInNonKeyEntityFieldValue);
                    entityManager.persist(newTypedInNonKeyEntityFieldValue);
                }

                processedTypedInEntityRowId = newEntityRowId;
            } else  {
                processedTypedInEntityRowId = entityKeyValue.getEntityRowId();
            }
        }

        return processedTypedInEntityRowId;
    }

}
