/*
 * Flattens a ComponentEntities entity into a ComponentEntitiesDTO, copying the composite key parts
 * and audit fields one by one.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentEntitiesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentEntities;

public class ComponentEntitiesDTOHelper {
	
	/**
	 * The four id parts are unpacked from getId(), so the entity must have a non-null id. dstId is
	 * taken from the caller, not from the entity.
	 */
	public static ComponentEntitiesDTO getComponentEntitiesDTO(ComponentEntities componentEntities, Long dstId) {
    	ComponentEntitiesDTO componentEntitiesDTO = new ComponentEntitiesDTO();
    	
    	componentEntitiesDTO.setTid(componentEntities.getId().getTid());
    	componentEntitiesDTO.setComponentDefinitionId(componentEntities.getId().getComponentDefinitionId());
    	componentEntitiesDTO.setEntityId(componentEntities.getId().getEntityId());
    	componentEntitiesDTO.setEntityRowId(componentEntities.getId().getEntityRowId());
    	componentEntitiesDTO.setDstId(dstId);
    	componentEntitiesDTO.setLockCount(componentEntities.getLockCount());
    	componentEntitiesDTO.setUpdatedDate(componentEntities.getUpdatedDate());
    	componentEntitiesDTO.setModifiedById(componentEntities.getModifiedById());
		
		return componentEntitiesDTO;
	}
}
