/*
 * Bundles a list of key/value DTOs for entity rows with a data type code, a row-level security
 * flag and a two-level map from Long ids to EntityFieldValueDTO.
 * getSortedEntityFieldKeyValueDTOList hands out a sorted copy of the list, ordered by an
 * EntityFieldKeyValueComparator built from dataTypeCd, so dataTypeCd should be set before a sorted
 * list is asked for.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;
import com.tordanor.vrs3.core.ejb3.utility.EntityFieldKeyValueComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A DTO for a list of EntityFieldKeyValue objects.
 */
public class EntityRowKeyDescriptionListDTO extends VRSBaseDTO {

    private static final long serialVersionUID = -3634606144396795882L;
    private boolean allowRowLevelSecurity;
    private String dataTypeCd;
    /**
     * Both collections start empty rather than null, but their setters store whatever they are
     * given, null included, and the getters return the live objects.
     */
    private List<EntityFieldKeyValueDTO> entityFieldKeyValueDTOList = new ArrayList<EntityFieldKeyValueDTO>();
    private Map<Long, Map<Long, EntityFieldValueDTO>> entityKeyFieldIdRowIdsMap = new HashMap<Long, Map<Long, EntityFieldValueDTO>>();

    /**
     * Conventional constructor.
     */
    public EntityRowKeyDescriptionListDTO() {
    }

    /**
     * Lookup constructor.
     *
     * @param tid unique transaction Id
     */
    public EntityRowKeyDescriptionListDTO(Integer tid) {
        super(tid);
    }

    public boolean isAllowRowLevelSecurity() {
        return this.allowRowLevelSecurity;
    }

    public void setAllowRowLevelSecurity(boolean allowRowLevelSecurity) {
        this.allowRowLevelSecurity = allowRowLevelSecurity;
    }

    public String getDataTypeCd() {
        return this.dataTypeCd;
    }

    public void setDataTypeCd(String dataTypeCd) {
        this.dataTypeCd = dataTypeCd;
    }

    public List<EntityFieldKeyValueDTO> getEntityFieldKeyValueDTOList() {
        return this.entityFieldKeyValueDTOList;
    }

    public void setEntityFieldKeyValueDTOList(List<EntityFieldKeyValueDTO> entityFieldKeyValueDTOList) {
        this.entityFieldKeyValueDTOList = entityFieldKeyValueDTOList;
    }

    public Map<Long, Map<Long, EntityFieldValueDTO>> getEntityKeyFieldIdRowIdsMap() {
        return this.entityKeyFieldIdRowIdsMap;
    }

    public void setEntityKeyFieldIdRowIdsMap(Map<Long, Map<Long, EntityFieldValueDTO>> entityKeyFieldIdRowIdsMap) {
        this.entityKeyFieldIdRowIdsMap = entityKeyFieldIdRowIdsMap;
    }

    /**
     * Return a sorted list of "Key Value" objects.
     *
     * @return a sorted list of <code>EntityFieldKeyValueDTO</code>
     */
    public List<EntityFieldKeyValueDTO> getSortedEntityFieldKeyValueDTOList() {
        // A fresh list is built on every call, so the stored list keeps its order and sorting
        // never changes what getEntityFieldKeyValueDTOList returns; a null stored list yields an
        // empty result instead of an exception.
        List<EntityFieldKeyValueDTO> entityFieldKeyValueDTOSortedList = new ArrayList<EntityFieldKeyValueDTO>();
        if (entityFieldKeyValueDTOList != null) {
            entityFieldKeyValueDTOSortedList.addAll(entityFieldKeyValueDTOList);
            EntityFieldKeyValueComparator entityFieldKeyValueComparator = new EntityFieldKeyValueComparator(false,
                dataTypeCd, true);
            // Collections.sort is stable, so elements the comparator ranks equal keep their stored
            // relative order.
            Collections.sort(entityFieldKeyValueDTOSortedList, entityFieldKeyValueComparator);
        }

        return entityFieldKeyValueDTOSortedList;
    }
}
