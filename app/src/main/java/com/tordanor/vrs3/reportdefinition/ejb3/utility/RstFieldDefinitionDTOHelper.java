/*
 * Turns an RstFieldDefinition entity into an RstFieldDefinitionDTO by copying its properties one
 * by one. A null entity gives a null result instead of an exception, so callers must check what is
 * returned.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.utility;

import com.tordanor.vrs3.reportdefinition.ejb3.dto.RstFieldDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.RstFieldDefinition;

/**
 * Class to provide a controlled means to transform a given RstFieldDefinition to a RstFieldDefinitionDTO.
 * 
 * 
 */
public class RstFieldDefinitionDTOHelper {
	/**
	 * Get the RstFieldDefinitionDTO corresponding to the given RstFieldDefinition.
	 * 
	 * @param rstFieldDefinition
	 *            the given RstFieldDefinition.
	 * @return the transformed RstFieldDefinitionDTO.
	 */
	public static RstFieldDefinitionDTO getRstFieldDefinitionDTO(
			RstFieldDefinition rstFieldDefinition) {
		// Starts as null, so a null input goes straight to the return unchanged.
		RstFieldDefinitionDTO rstFieldDefinitionDTO = null;
		if (rstFieldDefinition != null) {
			rstFieldDefinitionDTO = new RstFieldDefinitionDTO();
			rstFieldDefinitionDTO.setDisplayFormatNm(rstFieldDefinition
					.getDisplayFormatNm());
			rstFieldDefinitionDTO.setFieldDataTypeCd(rstFieldDefinition
					.getFieldDataTypeCd());
			rstFieldDefinitionDTO.setHideFieldFg(rstFieldDefinition
					.getHideFieldFg());
			rstFieldDefinitionDTO.setLockCount(rstFieldDefinition
					.getLockCount());
			rstFieldDefinitionDTO.setModifiedById(rstFieldDefinition
					.getModifiedById());
			rstFieldDefinitionDTO.setPreferredNm(rstFieldDefinition
					.getPreferredNm());
			// The field id comes from the entity's composite key, while the rst id is read
			// directly from the entity. A non-null entity must therefore also have a non-null
			// getId().
			rstFieldDefinitionDTO.setRstFieldId(rstFieldDefinition.getId()
					.getRstFieldId());
			rstFieldDefinitionDTO.setRstId(rstFieldDefinition.getRstId());
			rstFieldDefinitionDTO.setSequenceNb(rstFieldDefinition
					.getSequenceNb());
			rstFieldDefinitionDTO.setSystemColumnNm(rstFieldDefinition
					.getSystemColumnNm());
		}
		return rstFieldDefinitionDTO;
	}
}
