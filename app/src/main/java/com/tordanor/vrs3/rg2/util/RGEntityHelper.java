/*
 * Resolves the value of one entity field for a report generation run. The public getEntityValue
 * overloads find a row id by searching the component's own entities first, then component entities
 * that reference the wanted entity, then (in one overload) a caller-supplied row list, then report
 * instance entities and those that reference it. retrieveActualEntityValue then picks one of four
 * service lookups, based on whether an exact row was found and whether the field itself points to
 * another entity. Key fields, field values, referenced-entity lists and global values are all
 * memoized in the RGThreadCache carried by the input DTO, so repeated lookups in one run avoid the
 * remote services.
 */
package com.tordanor.vrs3.rg2.util;

import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowDTO;
import com.tordanor.vrs3.core.ejb3.service.EntityFieldService;
import com.tordanor.vrs3.core.ejb3.service.EntityService;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentEntitiesDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.BaseRGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportEntityInstDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers for working with entity data.
 */
public class RGEntityHelper {

	/**
	 * A refEntityId equal to this value is treated the same as null, meaning the field has no
	 * reference.
	 */
	private static final Long zeroLong = new Long(0);
	
	/**
	 * Extracts entity data based on the given entity ID.
	 */
	public static EntityFieldValueDTO getEntityValue(
			int tid,
			BaseRGInputDTO inputDTO,
			Long componentId,
			Long entityID) {
		// The key field is looked up in the thread cache first; on a miss it is fetched from the
		// entity field service and stored, so later calls for the same entity skip the remote
		// call.
		EntityFieldDTO entityFieldDTO = inputDTO.getRgThreadCache().getEntityKeyField(entityID);
		if (entityFieldDTO == null) {
			entityFieldDTO = RemoteEJB3ServiceLocator.getInstance().getEntityFieldService()
					.getEntityKeyField(tid, entityID);
			inputDTO.getRgThreadCache().addEntityKeyField(entityFieldDTO);
		}
		// Delegates to the overload that searches components and the report instance but takes no
		// row list.
		return getEntityValue(tid, inputDTO, componentId, entityFieldDTO);
	}
	
	/**
	 * Extracts entity data based on the given entity row data and entity
	 * field data.
	 */
	public static EntityFieldValueDTO getEntityValue(
			int tid,
			BaseRGInputDTO inputDTO,
			Long componentId,
			List<EntityRowDTO> entityRowDTOList,
			EntityFieldDTO entityFieldDTO) {
		// Stays null when entityFieldDTO is null, so the caller gets null rather than an empty
		// value.
		EntityFieldValueDTO entityValue = null;
		// If there is an entityfieldDTO retrieve the value, otherwise return null
		// with no value and no error.
		if (entityFieldDTO != null) {
			// Determine if a row of the given entity is available as part of one of the report instance
			// components.
			boolean entityPresentOnComponentOrReportInstance = false;
			// If the entity wasn't present, determine if it is a referenced entity, and if,
			// so, set this flag to true.
			boolean isReferenceEntityInfoPresent = false;
			// Row whose value is read; it may belong to the wanted entity itself or to another
			// entity that references it.
			Long entityRowId = null;
			// Set when the row was found on an entity other than the field's own entity, which
			// tells retrieveActualEntityValue to follow the reference from that entity.
			Long matchedEntityId = null;
			// Attempt to find the entity among the entities of the given component
			if (componentId != null) {
				// This component search runs only when a componentId is given; with a null
				// componentId the search starts at the row list.
				ComponentEntitiesDTO componentEntitiesDTO = getMatchingComponentEntity(inputDTO, componentId,
						entityFieldDTO.getEntityId());
				// If a component entity row was found, extract the entity row
				// id. The value can then be retrieved from the backend.
				if (componentEntitiesDTO != null) {
					entityRowId = componentEntitiesDTO.getEntityRowId();
					entityPresentOnComponentOrReportInstance = true;
				// Otherwise check whether one of the component entities references
				// the given entity.
				} else {
					// See if there is an entity in scope that is defined as a reference
					// 	with the passed entity as the parent
					Long componentEntityId = getMatchingComponentRefEntityId(tid, inputDTO, componentId,
							entityFieldDTO.getEntityId());
					if (componentEntityId != null) {
						// Extract value
						matchedEntityId = componentEntityId;
						// The key came from the keySet of this same component map, so the lookup
						// finds an existing entry.
						ComponentEntitiesDTO componentEntityDTO = inputDTO.getComponentEntitiesMap().get(componentId).get(componentEntityId);
						entityRowId = componentEntityDTO.getEntityRowId();
						// Set this flag to true to indicate that this entity info is present 
						// and not for retrieving the value from the backend.
						isReferenceEntityInfoPresent = true;
					}
				}
			}
			// If the entity wasn't previously found, and there are entityRowDTOs that
			// were passed in.  Look for a match.
			if (!entityPresentOnComponentOrReportInstance && !isReferenceEntityInfoPresent && entityRowDTOList != null) {
				// Traverse the entity row DTO list in an attempt to retrieve
				// an exact match
				for (EntityRowDTO entityRowDTO : entityRowDTOList) {
					// Rows or fields with a null entity id are skipped entirely and never match.
					Long entityRowDTOEntityId = entityRowDTO.getEntityId();
					Long entityFieldDTOEntityId = entityFieldDTO.getEntityId();
					if (entityRowDTOEntityId != null && entityFieldDTOEntityId != null) {
						if (entityRowDTOEntityId.longValue() == entityFieldDTOEntityId.longValue()) {
							matchedEntityId = entityRowDTOEntityId;
							entityRowId = entityRowDTO.getEntityRowId();
							entityPresentOnComponentOrReportInstance = true;
							break;
						// If an exact match could not be found, extract all referenced
						// 	entities and check if any one of them matches with the given
						// 	entiyFieldDTO object.
						} else {
							// For a non-matching row, the entities referenced by the row's entity
							// are checked, e.g. row entity 10 referencing [20, 30] with field
							// entity 30 gives matchedEntityId 10 and this row's id.
							List<Long> refEntityIds = getReferencedEntityIds(tid,
								inputDTO.getRgThreadCache(), entityRowDTOEntityId);
							for (Long refEntityId : refEntityIds) {
								// The Long is unboxed for the comparison, so equal values held in
								// distinct Long objects still match.
								if (refEntityId != null && (refEntityId.longValue() == entityFieldDTOEntityId)) {
									matchedEntityId = entityRowDTOEntityId;
									entityRowId = entityRowDTO.getEntityRowId();
									isReferenceEntityInfoPresent = true;
									break;
								}
							}
							// Leaves the outer loop too, so the first row in list order that
							// references the entity wins.
							if (isReferenceEntityInfoPresent) {
								break;
							}
						}
					}
				}
			}
			// Look for the entity on the report instance
			if (!entityPresentOnComponentOrReportInstance && !isReferenceEntityInfoPresent) {
				// See if there is a report instance entity that is an exact match
				RgReportEntityInstDTO rgReportEntityInstDTO = getMatchingReportInstanceEntity(inputDTO,
						entityFieldDTO.getEntityId());
				// An exact report instance match marks the entity present, so the value is read
				// directly by row id.
				if (rgReportEntityInstDTO != null) {
					entityRowId = rgReportEntityInstDTO.getEntityRowId();
					entityPresentOnComponentOrReportInstance = true;
				// Otherwise, look for a child record
				} else {

					// See if there is a report instance entity that is defined as a reference
					// 	with the passed entity as the parent
					Long reportInstEntityId = getMatchingReportInstanceRefEntity(tid,
							inputDTO, entityFieldDTO.getEntityId());
					if (reportInstEntityId != null) {
						// Extract value
						matchedEntityId = reportInstEntityId;
						// The id came from the report instance map's keys, so this get finds an
						// entry.
						entityRowId = inputDTO.getRgReportInstEntitiesDTOMap()
								.get(reportInstEntityId).getEntityRowId();
					}
				}
				
			}
			
			// Only the exact-match flag and matchedEntityId are passed on: exact match gives true,
			// a referencing row gives false with matchedEntityId set, and nothing found gives
			// false with both ids null, which can only yield a cached, global or empty value.
			entityValue = retrieveActualEntityValue(tid,
					inputDTO.getRgThreadCache(), entityPresentOnComponentOrReportInstance,
					matchedEntityId, entityRowId, entityFieldDTO);
		}
		
		// Return value
		return entityValue;
	}
	
	/**
	 * Extracts entity data based on the entity fields data
	 */
	public static EntityFieldValueDTO getEntityValue(int tid, BaseRGInputDTO inputDTO,
			Long componentId, EntityFieldDTO entityFieldDTO) {
		
		// Unlike the list-taking overload, componentId is not checked here, and the report
		// instance is searched only after both component searches fail.
		Long entityRowId = null;
		
		// Determine if a row of the given entity is available as part of one of the report instance
		// components.
		boolean entityPresentOnComponentOrReportInstance = false;
		
		// If found, this holds the id of the entity that references the given entity.
		Long matchedEntityId = null;
		
		// Check if the entity is part of component entities map
		ComponentEntitiesDTO componentEntitiesDTO = getMatchingComponentEntity(inputDTO, componentId,
				entityFieldDTO.getEntityId());
		// If yes, extract the entity_row_id
		if (componentEntitiesDTO != null) {
			entityRowId = componentEntitiesDTO.getEntityRowId();
			// Marks an exact match so the value is read straight from this row.
			entityPresentOnComponentOrReportInstance = true;
		// If no, other records check for referenced/child entities
		} else {
			
			// If no, check if there is a component entity associated as a reference of the entity
			// given as input.
			Long componentEntityId = getMatchingComponentRefEntityId(tid, inputDTO, componentId,
					entityFieldDTO.getEntityId());
			// A referencing component entity leaves the exact-match flag false, so the value is
			// reached through that entity's reference.
			if (componentEntityId != null) {
				// Extract the matched entity id for an associated child entity
				matchedEntityId = componentEntityId;
				
				// Extract the entity row id for the referenced entity.
				ComponentEntitiesDTO componentEntityDTO = inputDTO.getComponentEntitiesMap()
						.get(componentId).get(componentEntityId);
				// The row id belongs to the referencing entity, not to the field's own entity.
				entityRowId = componentEntityDTO.getEntityRowId();
				
			} else {
				
				// If the entity wasn't previously found on the component entities list, look for
				// the entity on the report instance
				// See if there is a report instance entity that is an exact match
				RgReportEntityInstDTO rgReportEntityInstDTO = getMatchingReportInstanceEntity(inputDTO,
						entityFieldDTO.getEntityId());
				// Report instance entities are consulted only when the component has neither the
				// entity nor a referencing entity.
				if (rgReportEntityInstDTO != null) {
					entityRowId = rgReportEntityInstDTO.getEntityRowId();
					entityPresentOnComponentOrReportInstance = true;
				// Otherwise, look for a child record
				} else {

					// See if there is a report instance entity that is defined as a reference
					// 	with the passed entity as the parent
					Long reportInstEntityId = getMatchingReportInstanceRefEntity(tid,
							inputDTO, entityFieldDTO.getEntityId());
					// When nothing matches, both ids stay null and retrieveActualEntityValue falls
					// back to global or empty values.
					if (reportInstEntityId != null) {
						// Extract value
						matchedEntityId = reportInstEntityId;
						entityRowId = inputDTO.getRgReportInstEntitiesDTOMap()
								.get(reportInstEntityId).getEntityRowId();
					}
				}
			}
		}

		// The same resolution step as the list-taking overload, so both share the cache keyed by
		// field and row id.
		EntityFieldValueDTO entityValue = retrieveActualEntityValue(tid,
				inputDTO.getRgThreadCache(), entityPresentOnComponentOrReportInstance,
				matchedEntityId, entityRowId, entityFieldDTO);
		
		// Return value
		return entityValue;
	}
	
	/**
	 * Returns a cached value when present; otherwise runs one of four lookups, then caches a
	 * non-null result, falls back to the global value, or caches an empty value. It never returns
	 * null when the cache or these fallbacks supply something, and on a complete miss it returns
	 * an empty value.
	 */
	public static EntityFieldValueDTO retrieveActualEntityValue(int tid,
			RGThreadCache rgThreadCache, boolean entityPresentOnComponentOrReportInstance,
			Long matchedEntityId, Long entityRowId,
			EntityFieldDTO entityFieldDTO) {
		
		// The cache key is the wanted entity and field plus entityRowId, which may be the row of a
		// referencing entity or null.
		EntityFieldValueDTO entityValue = rgThreadCache.getEntityValue(entityFieldDTO.getEntityId(),
				entityFieldDTO.getEntityFieldId(), entityRowId);
		if (entityValue == null) {
			// If the value is not cached, the following conditions apply.
			EntityFieldService entityFieldService = RemoteEJB3ServiceLocator.getInstance().getEntityFieldService();
			// If an exact entity is found on the component/report instance, and if there is no reference for
			// the entity field, retrieve the value based on the entity_row_id, entity_id, and entity_field_id
			if (entityPresentOnComponentOrReportInstance && !entityFieldHasReference(entityFieldDTO)) {
				// Case 1: exact row and a plain field, so the value is read by entity, field and
				// row.
				entityValue = entityFieldService.getEntityFieldValue(tid,
						entityFieldDTO.getEntityId(), entityFieldDTO.getEntityFieldId(), entityRowId);
			// Next, if an exact entity is found and there is a reference, get the reference value based on the
			// entity and ref_entity ids and the entityrow id.
			} else if (entityPresentOnComponentOrReportInstance && entityFieldHasReference(entityFieldDTO)) {
				// Case 2: exact row and a field that points to another entity, so the service is
				// given the field's refEntityId.
				entityValue = entityFieldService.getEntityFieldValueForReferencedField(tid,
						entityFieldDTO.getEntityId(), entityRowId, entityFieldDTO.getRefEntityId());
				
			// If an exact entity is not part of either the report instance or one of the components,
			// and it is not a reference field, then get the value of the single record on the other
			// entity that points to this entity and field.
			} else if (!entityPresentOnComponentOrReportInstance && !entityFieldHasReference(entityFieldDTO)) {
				// If there is a matched referencing entity, retrieve the referenced field.
				if (entityRowId != null && matchedEntityId != null) {
					// Case 3: only a referencing row is known and the field is plain; the
					// referencing entity's row is asked for its value pointing at this entity and
					// field.
					entityValue = entityFieldService.getRefEntityValueByEntityIdAndEntityRowIdAndRefEntityIdAndRefEntityFieldId(
							tid, matchedEntityId, entityRowId, entityFieldDTO.getEntityId(),
						entityFieldDTO.getEntityFieldId());
				}
			// If an exact entity is not part of either the report instance or one of the components,
			// and it is a reference field, get the value of the single record on the other
			// entity that points to this entity and field. Then retrieve the reference value
			// based on the additional data.
			} else if (entityRowId != null && matchedEntityId != null) {
				// Case 4: a referencing row is known and the field itself references another
				// entity. The first call returns a value whose ref ids name a further row, and
				// that row's value is read in the next step.
				EntityFieldValueDTO secondLevelEntityFieldValueDTO = entityFieldService.getRefEntityValueByEntityIdAndEntityRowIdAndRefEntityIdAndRefEntityFieldId(
						tid, matchedEntityId, entityRowId, entityFieldDTO.getEntityId(),
					entityFieldDTO.getEntityFieldId());
				// If the first hop finds nothing, entityValue stays null and the global fallback
				// below applies.
				if (secondLevelEntityFieldValueDTO != null) {
					entityValue = entityFieldService.getEntityFieldValue(tid,
							secondLevelEntityFieldValueDTO.getRefEntityId(),
							secondLevelEntityFieldValueDTO.getRefEntityFieldId(),
							secondLevelEntityFieldValueDTO.getRefEntityRowId());
				}
			}
			// Add non-null entity values to the corresponding cache.
			if (entityValue != null) {
				// Only values found through the lookups are cached under this row key.
				rgThreadCache.addEntityValue(entityFieldDTO.getEntityId(), entityFieldDTO.getEntityFieldId(),
						entityRowId, entityValue);
			// If entity value is null then check for global before creating empty entity value.
			} else {
				// Check for global value
				EntityFieldValueDTO globalValue = getGlobalEntityValue(
						tid, rgThreadCache, entityFieldDTO.getEntityId(), entityFieldDTO.getEntityFieldId());
				// A global value is returned without being cached under this row key;
				// getGlobalEntityValue caches it separately by entity and field.
				if (globalValue != null) {
					entityValue = globalValue;
				} else {
					// Add empty value to avoid the need to reprocess the field later.
					entityValue = new EntityFieldValueDTO();
					// An empty string value is cached under this row key, so later calls return it
					// from the cache without calling the services again.
					entityValue.setValueUn("");
					rgThreadCache.addEntityValue(entityFieldDTO.getEntityId(), entityFieldDTO.getEntityFieldId(),
							entityRowId, entityValue);
				}
			}
		}
		return entityValue;
	}
	
	/**
	 * Checks if the given entity field has a reference attribute. If so,
	 * returns true; otherwise, returns false.
	 */
	private static boolean entityFieldHasReference(EntityFieldDTO entityFieldDTO) {
		// For example, a refEntityId of null or 0 gives false, and 15 gives true.
		if (entityFieldDTO.getRefEntityId() != null && !entityFieldDTO.getRefEntityId().equals(zeroLong)) {
			return true;
		}
		return false;
	}
	
   /**
    * Extracts a global entity values if it has been defined.
    * @return global entity values if it has been defined otherwise null.
    */
   private static EntityFieldValueDTO getGlobalEntityValue(
      int tid,
      RGThreadCache rgThreadCache,
      Long entityId,
      Long entityFieldId) {
      
      // The global cache is keyed only by entity and field, with no row id.
      EntityFieldValueDTO globalValue = rgThreadCache.getGlobalEntityValue(entityId, entityFieldId);
      if (globalValue == null) {
    	 // Look the value up through the entity field service
         EntityFieldService entityFieldService = RemoteEJB3ServiceLocator.getInstance().getEntityFieldService();
         // Asks the service for the field's value on the global entity.
         globalValue = entityFieldService.getEntityFieldValueGlobalEntity(tid, entityId, entityFieldId);
        
         // If the global value could not be found, return null
         if (globalValue == null) {
        	 // A missing global value is not cached, so each miss queries the service again.
        	 return null;
         } else {
        	 // Check if the value is a reference to an underlying entity value.
        	 if (globalValue.getRefEntityId() != null && globalValue.getRefEntityFieldId() != null 
        			 && globalValue.getRefEntityRowId() != null && globalValue.getRefEntityId() > 0L 
        			 && globalValue.getRefEntityFieldId() > 0L && globalValue.getRefEntityRowId() > 0L)  
      	        globalValue = entityFieldService.getEntityFieldValue(tid, globalValue.getRefEntityId(), globalValue.getRefEntityFieldId(), globalValue.getRefEntityRowId());
        	 // Caches the result, which is the dereferenced value when the global value pointed to
        	 // another row with all three ref ids positive.
        	 rgThreadCache.addGlobalEntityValue(entityId, entityFieldId, globalValue);
         }
      }
      return globalValue;
   }
   
	/**
	 * Extracts the component entity data for the given component and entity ID.
	 */
	public static ComponentEntitiesDTO getMatchingComponentEntity(BaseRGInputDTO inputDTO, Long componentId,
			Long entityID) {
		// Extract the component entities
		Map<Long, Map<Long, ComponentEntitiesDTO>> componentEntitiesMap = inputDTO
				.getComponentEntitiesMap();
		// Both map levels may be absent, and either case returns null instead of throwing.
		if (componentEntitiesMap == null) {
			return null;
		}
		// Extract the component-specific entities
		Map<Long, ComponentEntitiesDTO> componentEntities = componentEntitiesMap.get(componentId);
		if (componentEntities == null) {
			return null;
		}
		// Extract the entity from the component.
		return componentEntities.get(entityID);
	}
	
    /**
     * Checks to see if there is a component entity
     * that uses the given entity as the reference, and if so, returns its id.
     * If the entity could not be found, null is returned instead.
     */
    public static Long getMatchingComponentRefEntityId(
    		int tid,
    		BaseRGInputDTO inputDTO,
    		Long componentId,
    		Long entityID) {
		// Extract component entities
		Map<Long, Map<Long, ComponentEntitiesDTO>> componentEntitiesMap = inputDTO
				.getComponentEntitiesMap();
		if (componentEntitiesMap == null) {
			return null;
		}
		// Extract the component-specific entities
		Map<Long, ComponentEntitiesDTO> componentEntities = componentEntitiesMap.get(componentId);
		if (componentEntities == null) {
			return null;
		}
		// Traverse all of the entities, checking to see if any of them
		// reference the given entity ID.
		for (Long componentEntityId : componentEntities.keySet()) {
			// Each candidate's referenced ids come from the thread cache or the entity service.
			List<Long> refEnityIds = getReferencedEntityIds(tid, inputDTO.getRgThreadCache(),
					componentEntityId);
			if (refEnityIds == null) {
				return null;
			}
			for (Long refEntityId : refEnityIds) {
				// Check if the referenced entity is the given entity
				if (refEntityId.equals(entityID)) {
					// Returns the first match in the map's key iteration order, which depends on
					// the map implementation.
					return componentEntityId;
				}
			}
		}
		return null;
    }
	
	/**
	 * Extracts report instance entity data based on the given entity ID.
	 */
    public static RgReportEntityInstDTO getMatchingReportInstanceEntity(
    		BaseRGInputDTO inputDTO,
    		Long entityID) {
		// Extract report instance entities
		Map<Long, RgReportEntityInstDTO> reportInstEntities = inputDTO
				.getRgReportInstEntitiesDTOMap();
		if (reportInstEntities == null) {
			return null;
		}
		// Extract the entity from the report instance entities.
		return reportInstEntities.get(entityID);
    }
    
    /**
     * Checks to see if there is a report instance entity
     * that uses the given entity as the reference, and if so, returns its id.
     * If the entity could not be found, null is returned instead.
     */
    public static Long getMatchingReportInstanceRefEntity(
    		int tid,
    		BaseRGInputDTO inputDTO,
    		Long entityID) {
    	// Holds the best referencing entity found so far; unlike the component search, all
    	// entities are scanned.
    	Long resultId = null;
    	
		// Extract report instance entities
		Map<Long, RgReportEntityInstDTO> reportInstEntities = inputDTO
				.getRgReportInstEntitiesDTOMap();
		if (reportInstEntities == null) {
			return null;
		}
		// Traverse all of the entities, checking to see if any of them
		// reference the given entity ID.
		for (Long repEntityId : reportInstEntities.keySet()) {
			List<Long> refEnityIds = getReferencedEntityIds(tid, inputDTO.getRgThreadCache(),
					repEntityId);
			for (Long refEntityId : refEnityIds) {
				// Check if the referenced entity is the given entity
				if (refEntityId.equals(entityID)) {
					if (resultId == null) {
						resultId = repEntityId;
					// If there is more than one parent, then return the value
					// from the row with the highest row id
					} else {
						// If the entity row id of the prior record is less than
						// the entity row id of the current record, replace the
						// resultId with this entity.
						if (reportInstEntities.get(resultId).getEntityRowId()
								< reportInstEntities.get(repEntityId).getEntityRowId()) {
							resultId = repEntityId;
						}
					}
				}
			}
		}
		// Return the matching entity id, or null if none was found
		return resultId;
    }
    
    /**
     * Returns the ids of the entities referenced by the given entity,
     * using the thread cache where possible. An empty list is returned
     * if there are none.
     */
    public static List<Long> getReferencedEntityIds(
    		int tid,
    		RGThreadCache rgThreadCache,
    		Long entityID) {
		// Extract entities that are referenced by the given entity
		List<Long> refEntityIds = rgThreadCache.getRefEntityIds(entityID);
		// A cached list is returned as is, including an empty list for entities with no
		// references.
		if (refEntityIds != null) {
			return refEntityIds;
		}
		// If the reference entity IDs have not been cached, look up the entity
		// IDs and then add to the cache.
		EntityService entityService = RemoteEJB3ServiceLocator.getInstance().getEntityService();
		refEntityIds = entityService.getAllReferencedEntityIds(tid, entityID);
		// A null service result becomes an empty list, so callers can iterate without null checks.
		if (refEntityIds == null) {
			refEntityIds = new ArrayList<Long>();
		}
		// The list is cached even when empty, so entities without references do not trigger
		// repeated service calls.
		rgThreadCache.setRefEntityIds(entityID, refEntityIds);
		return refEntityIds;
    }

}
