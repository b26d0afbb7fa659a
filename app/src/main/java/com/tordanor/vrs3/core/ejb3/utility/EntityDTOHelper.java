/*
 * Converts between the Entity persistence class and EntityDTO in both directions by copying fields
 * one at a time. The related data source is handled only by reference: each direction builds a
 * bare DstDTO or Dst holding just tenant and dst id. A field added to either class has to be
 * copied in both methods to survive a round trip.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.dto.EntityDTO;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityId;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.dgs.ejb3.entity.Dst;
import com.tordanor.vrs3.dgs.ejb3.entity.DstId;

public class EntityDTOHelper {
	
	public static EntityDTO getEntityDTO(Entity entity) {
    	EntityDTO entityDTO = new EntityDTO();
    	
    	entityDTO.setAllowRowLevelSecurityFg(entity.getAllowRowLevelSecurityFg());
    	entityDTO.setAuditCommentsCd(entity.getAuditCommentsCd());
    	entityDTO.setAuditDetailsFg(entity.getAuditDetailsFg());
    	entityDTO.setEditScreenType(entity.getEditScreenType());
    	entityDTO.setEntityCodeCd(entity.getEntityCodeCd());
    	
    	// A missing data source leaves the DTO's entityDst unset. Otherwise only the Dst's key
    	// parts are carried, so the DTO never holds its other attributes.
    	if (entity.getEntityDst() != null) {
    		DstDTO entityDataSourceDTO = new DstDTO();
    		
    		entityDataSourceDTO.setTid(entity.getEntityDst().getId().getTid());
    		entityDataSourceDTO.setDstId(entity.getEntityDst().getId().getDstId());
    		
    		entityDTO.setEntityDst(entityDataSourceDTO);
    	}
    	
    	entityDTO.setEntityFiltDstId(entity.getEntityFiltDstId());
		// Only the entity id part of the composite key is copied, and getId() must be non-null
		// here.
		entityDTO.setEntityId(entity.getId().getEntityId());
		entityDTO.setEntityNm(entity.getEntityNm());
		entityDTO.setLastSyncDate(entity.getLastSyncDate());
		entityDTO.setLocalClientSettings();	
		entityDTO.setLockCount(entity.getLockCount());
		entityDTO.setModifiedById(entity.getModifiedById());
		entityDTO.setNotesTx(entity.getNotesTx());
		entityDTO.setPrimaryEntityFg(entity.getPrimaryEntityFg());
		entityDTO.setReleaseTagNm(entity.getReleaseTagNm());
		entityDTO.setSelectionMethodNm(entity.getSelectionMethodNm());
		entityDTO.setSyncMessage(entity.getSyncMessage());
		entityDTO.setSyncRequestId(entity.getSyncRequestId());
		entityDTO.setSyncStatus(entity.getSyncStatus());
		entityDTO.setUpdatedDate(entity.getUpdatedDate());
		entityDTO.setValuesToBeTypedInFg(entity.getValuesToBeTypedInFg());
		
		return entityDTO;
	}
	
	/**
	 * Builds a new Entity object from the DTO without any database access. The caller decides how
	 * the result is persisted or merged.
	 */
	public static Entity getEntity(EntityDTO entityDTO) {
		Entity entity = new Entity();
		entity.setAllowRowLevelSecurityFg(entityDTO.getAllowRowLevelSecurityFg());
		entity.setAuditCommentsCd(entityDTO.getAuditCommentsCd());
		entity.setAuditDetailsFg(entityDTO.getAuditDetailsFg());
		entity.setEditScreenType(entityDTO.getEditScreenType());
		entity.setEntityCodeCd(entityDTO.getEntityCodeCd());
		
		if (entityDTO.getEntityDst() != null) {
			Dst entityDataSource = new Dst();
			
			// The Dst key takes its tenant from the outer DTO's tid, not from the nested DstDTO.
			// For example, DTO tid 3 with nested dst id 17 gives DstId(3, 17).
			entityDataSource.setId(new DstId(entityDTO.getTid(), entityDTO.getEntityDst().getDstId()));
					
			entity.setEntityDst(entityDataSource);
		}
		
		entity.setEntityFiltDstId(entityDTO.getEntityFiltDstId());
		entity.setEntityNm(entityDTO.getEntityNm());
		
		if (entity.getId() == null) {
			EntityId entityId = new EntityId(entityDTO.getTid(), entityDTO.getEntityId());
			
			entity.setId(entityId);
		}
		
		entity.setLastSyncDate(entityDTO.getLastSyncDate());
		entity.setLockCount(entityDTO.getLockCount());

		// A null modifiedById is skipped, so whatever value the new Entity starts with is kept
		// instead of being overwritten with null.
		Long modifiedById = entityDTO.getModifiedById();
		if (modifiedById != null) {
			entity.setModifiedById(modifiedById);
		}
		
		entity.setNotesTx(entityDTO.getNotesTx());
		entity.setPrimaryEntityFg(entityDTO.getPrimaryEntityFg());
		entity.setReleaseTagNm(entityDTO.getReleaseTagNm());
		entity.setSelectionMethodNm(entityDTO.getSelectionMethodNm());
		entity.setSyncMessage(entityDTO.getSyncMessage());
		entity.setSyncRequestId(entityDTO.getSyncRequestId());
		entity.setSyncStatus(entityDTO.getSyncStatus());
		entity.setUpdatedDate(entityDTO.getUpdatedDate());
		entity.setValuesToBeTypedInFg(entityDTO.getValuesToBeTypedInFg());
		
		return entity;
	}
}
