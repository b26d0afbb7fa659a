/*
 * Builds a ComponentDefinitionDTO from a ComponentDefinition entity in one static method. It
 * splits the composite id into tid and component definition id and copies the scalar columns. From
 * the related associated data source and style definition, only their ids are copied, not the
 * objects.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.utility;

import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentDefinition;

public class ComponentDefinitionDTOHelper {
	static public ComponentDefinitionDTO getComponentDefinitionDTO(ComponentDefinition componentDefinition) {
		ComponentDefinitionDTO componentDefDTO = new ComponentDefinitionDTO();
		componentDefDTO.setTid(componentDefinition.getId().getTid());
		componentDefDTO.setComponentDefinitionId(componentDefinition.getId().getComponentDefinitionId());
		componentDefDTO.setLockCount(componentDefinition.getLockCount());
		componentDefDTO.setModifiedById(componentDefinition.getModifiedById());
		componentDefDTO.setUpdatedDate(componentDefinition.getUpdatedDate());
		// The associated data source is optional. When it is absent, the associated dst id is
		// never set on the DTO.
		if (componentDefinition.getAssociatedDst() != null) {
			componentDefDTO.setAssociatedDstId(componentDefinition.getAssociatedDst().getId().getDstId());
		}
		componentDefDTO.setComponentName(componentDefinition.getComponentName());
		componentDefDTO.setCustomClass(componentDefinition.getCustomClass());
		componentDefDTO.setDefaultFlag(componentDefinition.getDefaultFlag());
		componentDefDTO.setDefinitionCode(componentDefinition.getDefinitionCode());
		// The entity getter getIsCustomComp feeds the DTO setter setIsCustomComponent; the two
		// names differ here.
		componentDefDTO.setIsCustomComponent(componentDefinition.getIsCustomComp());
		componentDefDTO.setLanguageCode(componentDefinition.getLanguageCode());
		componentDefDTO.setNotes(componentDefinition.getNotes());
		componentDefDTO.setReleaseTag(componentDefinition.getReleaseTag());
		componentDefDTO.setTemplateDataTag(componentDefinition.getTemplateDataTag());
		componentDefDTO.setThumbnailInstanceId(componentDefinition.getThumbnailInstanceId());
		// Unlike the associated data source, the style definition has no null check, so this
		// method requires every component to have a style definition with an id or it throws
		// NullPointerException.
		componentDefDTO.setStyleDefinitionId(componentDefinition.getStyleDefinition().getId().getStyleDefinitionId());
		componentDefDTO.setDisconnectState(componentDefinition.getDisconnectState());

		return componentDefDTO;
	}
}
