/*
 * Builds a StyleDefinitionDTO from a StyleDefinition entity. It copies the entity's own properties
 * and reduces its composite key and two related records to ids. The conversion runs one way only
 * and keeps no state.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.utility;

import com.tordanor.vrs3.reportdefinition.ejb3.dto.StyleDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.StyleDefinition;

/** 
 * Helper class to provide a controlled means to transform a given StyleDefinition entity to DTO.
 *   
 *
 */
public class StyleDefinitionDTOHelper {
	
	/**
	 * Get the StyleDefinitionDTO corresponding to the given StyleDefinition entity.
	 * 
	 * @param styleDefinition
	 *            the given StyleDefinition entity.
	 * @return the transformed StyleDefinitionDTO.
	 */
	public static StyleDefinitionDTO getStyleDefinitionDTO(StyleDefinition styleDefinition) {

		StyleDefinitionDTO styleDefDTO = new StyleDefinitionDTO();
		// Tid and style definition id both come from the entity's composite key, which must be
		// non-null.
		styleDefDTO.setTid(styleDefinition.getId().getTid());
		styleDefDTO
				.setStyleDefinitionId(styleDefinition.getId().getStyleDefinitionId());
		styleDefDTO.setLockCount(styleDefinition.getLockCount());
		styleDefDTO.setModifiedById(styleDefinition.getModifiedById());
		styleDefDTO.setUpdatedDate(styleDefinition.getUpdatedDate());
		styleDefDTO.setDefaultFlag(styleDefinition.getDefaultFlag());
		styleDefDTO.setDefinitionCode(styleDefinition.getDefinitionCode());
		styleDefDTO.setGroupName(styleDefinition.getGroupName());
		styleDefDTO.setNotes(styleDefinition.getNotes());
		styleDefDTO.setReleaseCode(styleDefinition.getReleaseCode());
		styleDefDTO.setStyleName(styleDefinition.getStyleName());
		// The referenced style and the widget are reduced to their ids, so both related objects
		// and their keys must be present. A null anywhere along these chains throws
		// NullPointerException.
		styleDefDTO.setRefStyleDefinitionId(styleDefinition.getRefStyleDefinition().getId().getStyleDefinitionId());
		styleDefDTO.setWidgetId(styleDefinition.getWidget().getId().getWidgetId());
		
		return styleDefDTO;
	}
}
