/*
 * Maps ObligationRuleDefaultEntityValue entities to and from their DTO. The outbound direction
 * copies the four-part key and audit fields, then uses the supplied EntityManager to load the
 * referenced EntityRow and expose its key value text. The inbound direction rebuilds the entity
 * from the DTO's key and audit fields without reading the database.
 */
package com.tordanor.vrs3.wf.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.entity.EntityRow;
import com.tordanor.vrs3.core.ejb3.entity.EntityRowId;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleDefaultEntityValueDTO;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleDefaultEntityValue;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleDefaultEntityValueId;

import javax.persistence.EntityManager;

public class ObligationRuleDefaultEntityValueDTOHelper {

	/**
	 * The entityManager is read only when the value points at an entity row, so it must be usable
	 * whenever a row id other than 0 can occur.
	 */
	public static ObligationRuleDefaultEntityValueDTO getObligationRuleDefaultEntityValueDTO(ObligationRuleDefaultEntityValue obligationRuleDefaultEntityValue, EntityManager entityManager){
		ObligationRuleDefaultEntityValueDTO obligationRuleDefaultEntityValueDTO = new ObligationRuleDefaultEntityValueDTO();
		obligationRuleDefaultEntityValueDTO.setEntityId(obligationRuleDefaultEntityValue.getId().getEntityId());
		obligationRuleDefaultEntityValueDTO.setEntityRowId(obligationRuleDefaultEntityValue.getId().getEntityRowId());
		obligationRuleDefaultEntityValueDTO.setObligationRuleId(obligationRuleDefaultEntityValue.getId().getObligationRuleId());
		obligationRuleDefaultEntityValueDTO.setTid(obligationRuleDefaultEntityValue.getId().getTid());
		obligationRuleDefaultEntityValueDTO.setLockCount(obligationRuleDefaultEntityValue.getLockCount());
		obligationRuleDefaultEntityValueDTO.setModifiedById(obligationRuleDefaultEntityValue.getModifiedById());
		
		// A null row id and a row id of 0 both mean no selected row and give an empty key value;
		// equals compares the Long by value, so any Long 0 matches.
		if( obligationRuleDefaultEntityValue.getId().getEntityRowId()!=null && !obligationRuleDefaultEntityValue.getId().getEntityRowId().equals(new Long(0)) ){
			// look up the entity row to read its key value
			EntityRow entityRow = entityManager.find(EntityRow.class, new EntityRowId(obligationRuleDefaultEntityValue.getId().getTid(), obligationRuleDefaultEntityValue.getId().getEntityId(), obligationRuleDefaultEntityValue.getId().getEntityRowId()));
			// EntityManager.find returns null when no row matches the key, so this chained read
			// needs the referenced row and its key value to exist.
			obligationRuleDefaultEntityValueDTO.setEntityKeyValue(entityRow.getEntityKeyValue().getId().getKeyValueText());
		}
		else {
			obligationRuleDefaultEntityValueDTO.setEntityKeyValue("");
		}
		
		return obligationRuleDefaultEntityValueDTO;
	}
	
	public static ObligationRuleDefaultEntityValue getObligationRuleDefaultEntityValue (ObligationRuleDefaultEntityValueDTO obligationRuleDefaultEntityValueDTO){
		// The id takes tid, obligation rule id, entity id and entity row id in that order; the
		// entity key value is not carried back, and updatedDate is copied here although the
		// outbound mapping never sets it.
		ObligationRuleDefaultEntityValueId obligationRuleDefaultEntityValueId = new ObligationRuleDefaultEntityValueId(obligationRuleDefaultEntityValueDTO.getTid(), obligationRuleDefaultEntityValueDTO.getObligationRuleId(), obligationRuleDefaultEntityValueDTO.getEntityId(), obligationRuleDefaultEntityValueDTO.getEntityRowId());
		ObligationRuleDefaultEntityValue obligationRuleDefaultEntityValue = new ObligationRuleDefaultEntityValue(obligationRuleDefaultEntityValueId);
		obligationRuleDefaultEntityValue.setModifiedById(obligationRuleDefaultEntityValueDTO.getModifiedById());
		obligationRuleDefaultEntityValue.setUpdatedDate(obligationRuleDefaultEntityValueDTO.getUpdatedDate());
		obligationRuleDefaultEntityValue.setLockCount(obligationRuleDefaultEntityValueDTO.getLockCount());
		
		return obligationRuleDefaultEntityValue; 
		
	}
}
