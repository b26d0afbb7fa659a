/*
 * Converts a persisted Obligation into an ObligationDTO. The public method copies the composite
 * key, the report definition, the content filter and the audit fields. The two private overloads
 * flatten the primary entity row and each ObligationEntityValue into the same EntityRowDTO shape
 * of tid, entity id and entity row id.
 */
package com.tordanor.vrs3.wf.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.dto.EntityRowDTO;
import com.tordanor.vrs3.core.ejb3.entity.EntityRow;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.ReportDefinitionDTOHelper;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationDTO;
import com.tordanor.vrs3.wf.ejb3.entity.Obligation;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationEntityValue;

public class ObligationDTOHelper {

	public static ObligationDTO getObligationDTO(Obligation obligation){
		// The DTO is keyed by both parts of the obligation's composite id; nothing here checks for
		// a null obligation, id, entity row or value collection.
		ObligationDTO obligationDTO = new ObligationDTO (obligation.getId().getTid(), obligation.getId().getObligationId() );
		
		obligationDTO.setReportDefinition(ReportDefinitionDTOHelper.getReportDefinitionDTO(obligation.getReportDefinition()));
		obligationDTO.setContentFilterId( obligation.getContentFilterId());
		obligationDTO.setEntityRow(getEntityRowDTO(obligation.getEntityRow()));

		// Each extra entity value becomes its own EntityRowDTO, added in the collection's
		// iteration order.
		for(ObligationEntityValue obligationEntityValue : obligation.getObligationEntityValues()){
			obligationDTO.addOtherEntityRow(getEntityRowDTO(obligationEntityValue));
		}

		obligationDTO.setLocalClientSettings();
		
		obligationDTO.setLockCount(obligation.getLockCount());
		obligationDTO.setModifiedById(obligation.getModifiedById());
		obligationDTO.setUpdatedDate(obligation.getUpdatedDate());
		
		return obligationDTO;
	}
	
	private static EntityRowDTO getEntityRowDTO(EntityRow entityRow){
		EntityRowDTO entityRowDTO = new EntityRowDTO(entityRow.getId().getTid());
		entityRowDTO.setEntityId(entityRow.getId().getEntityId());
		entityRowDTO.setEntityRowId(entityRow.getId().getEntityRowId());
		return entityRowDTO;
	}
	
	/**
	 * Mirrors the EntityRow overload so both sources yield identical DTO shapes; Java picks the
	 * overload from the argument's static type.
	 */
	private static EntityRowDTO getEntityRowDTO(ObligationEntityValue obligationEntityValue){
		EntityRowDTO entityRowDTO = new EntityRowDTO(obligationEntityValue.getId().getTid());
		entityRowDTO.setEntityId(obligationEntityValue.getId().getEntityId());
		entityRowDTO.setEntityRowId(obligationEntityValue.getId().getEntityRowId());
		return entityRowDTO;
	}
	
}
