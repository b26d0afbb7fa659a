/*
 * Converts a CompDstColMap entity into a new CompDstColMapDTO with one static method. It splits
 * the entity's composite id into four separate DTO fields and copies the plain columns. When the
 * entity is linked to a field definition, it also builds a nested RstFieldDefinitionDTO from that
 * definition.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.utility;

import com.tordanor.vrs3.reportdefinition.ejb3.dto.CompDstColMapDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.RstFieldDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.CompDstColMap;

public class CompDstColMapDTOHelper {
	/**
	 * The entity and its getId() must be non-null, because four of the DTO fields are read
	 * straight from the composite id without a check.
	 */
	static public CompDstColMapDTO getCompDstColMapDTO(CompDstColMap compDstColMap) {
		CompDstColMapDTO compDstColMapDTO = new CompDstColMapDTO();
		compDstColMapDTO.setTid(compDstColMap.getId().getTid());
		compDstColMapDTO.setComponentDefinitionId(compDstColMap.getId().getComponentDefinitionId());
		compDstColMapDTO.setRstFieldId(compDstColMap.getId().getRstFieldId());
		compDstColMapDTO.setColMapFlagFg(compDstColMap.getId().getColMapFlagFg());
		compDstColMapDTO.setFormatNm(compDstColMap.getFormatNm());
		compDstColMapDTO.setLocalClientSettings();
		compDstColMapDTO.setLockCount(compDstColMap.getLockCount());
		compDstColMapDTO.setModifiedById(compDstColMap.getModifiedById());
		compDstColMapDTO.setPrefColNm(compDstColMap.getPrefColNm());
		// The nested DTO is built only when a linked definition exists; otherwise
		// setRstFieldDefinitionDTO is never called and the DTO keeps its default for that field.
		if (compDstColMap.getRstFieldDefinition() != null) {
			RstFieldDefinitionDTO rstFieldDefinitionDTO = new RstFieldDefinitionDTO();
			rstFieldDefinitionDTO.setDisplayFormatNm(compDstColMap.getRstFieldDefinition().getDisplayFormatNm());
			rstFieldDefinitionDTO.setFieldDataTypeCd(compDstColMap.getRstFieldDefinition().getFieldDataTypeCd());
			rstFieldDefinitionDTO.setHideFieldFg(compDstColMap.getRstFieldDefinition().getHideFieldFg());
			rstFieldDefinitionDTO.setLocalClientSettings();
			rstFieldDefinitionDTO.setLockCount(compDstColMap.getRstFieldDefinition().getLockCount());
			rstFieldDefinitionDTO.setModifiedById(compDstColMap.getRstFieldDefinition().getModifiedById());
			rstFieldDefinitionDTO.setPreferredNm(compDstColMap.getRstFieldDefinition().getPreferredNm());
			// The field id comes from this map's own composite key, not from the linked
			// definition, so the nested DTO always carries the same rst field id as the outer DTO.
			rstFieldDefinitionDTO.setRstFieldId(compDstColMap.getId().getRstFieldId());
			rstFieldDefinitionDTO.setRstId(compDstColMap.getRstFieldDefinition().getRstId());
			rstFieldDefinitionDTO.setSequenceNb(compDstColMap.getRstFieldDefinition().getSequenceNb());
			rstFieldDefinitionDTO.setSystemColumnNm(compDstColMap.getRstFieldDefinition().getSystemColumnNm());
			compDstColMapDTO.setRstFieldDefinitionDTO(rstFieldDefinitionDTO);
		}
		compDstColMapDTO.setUpdatedDate(compDstColMap.getUpdatedDate());
		return compDstColMapDTO;
	}
}
