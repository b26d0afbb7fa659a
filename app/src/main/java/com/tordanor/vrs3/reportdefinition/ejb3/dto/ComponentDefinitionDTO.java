/*
 * Carries one component definition's stored settings between layers, with its column mappings held
 * as a Set of CompDstColMapDTO. Identity is the pair of componentDefinitionId and tid: equals and
 * hashCode read only those two fields. Two DTOs with different names or notes but the same pair
 * are therefore equal, and a Set keeps only one of them.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

import java.util.Set;

/**
 * Represents either a 
 *    Design Widget
 *    Custom Component or
 *    Dynamic Component 
 */

public class ComponentDefinitionDTO extends VRSUpdateDTO {
	private static final long serialVersionUID = 1L;
	
	private Long componentDefinitionId;
	private String componentName;
	private String definitionCode;
	private Boolean defaultFlag;
	private String notes;
	private String releaseTag;
	private Long associatedDstId;
	private String languageCode;
	private Boolean isCustomComponent;
	private String customClass;
	private String templateDataTag;
	private Long thumbnailInstanceId;
	private Long disconnectState;
	
	private Set<CompDstColMapDTO> compDstColMapDTOList;
	private Long styleDefinitionId;

	public ComponentDefinitionDTO()  {		
	}
	
	public ComponentDefinitionDTO(Integer tid) {
		super(tid);
	}
	/**
	 * Unlike the single-argument constructor, this calls super() and then assigns the inherited
	 * tid directly before storing the id.
	 */
	public ComponentDefinitionDTO(Integer tid, Long compId) {
		super();
		this.tid = tid;
		componentDefinitionId = compId;
	}
	
	public Long getComponentDefinitionId() {
		return componentDefinitionId;
	}
	public void setComponentDefinitionId(Long componentDefinitionId) {
		this.componentDefinitionId = componentDefinitionId;
	}
	public String getComponentName() {
		return componentName;
	}
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
	public String getDefinitionCode() {
		return definitionCode;
	}
	public void setDefinitionCode(String definitionCode) {
		this.definitionCode = definitionCode;
	}
	public Boolean getDefaultFlag() {
		return defaultFlag;
	}
	public void setDefaultFlag(Boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getReleaseTag() {
		return releaseTag;
	}
	public void setReleaseTag(String releaseTag) {
		this.releaseTag = releaseTag;
	}

	public Long getAssociatedDstId() {
		return associatedDstId;
	}

	public void setAssociatedDstId(Long associatedDstId) {
		this.associatedDstId = associatedDstId;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public Boolean getIsCustomComponent() {
		return isCustomComponent;
	}

	public void setIsCustomComponent(Boolean isCustomComponent) {
		this.isCustomComponent = isCustomComponent;
	}

	public String getCustomClass() {
		return customClass;
	}

	public void setCustomClass(String customClass) {
		this.customClass = customClass;
	}
	
	public String getTemplateDataTag() {
		return this.templateDataTag;
	}
	
	public void setTemplateDataTag(String templateDataTag) {
		this.templateDataTag = templateDataTag;
	}
	
	public Long getThumbnailInstanceId() {
		return thumbnailInstanceId;
	}

	public void setThumbnailInstanceId(Long thumbnailInstanceId) {
		this.thumbnailInstanceId = thumbnailInstanceId;
	}

	/**
	 * This value can be null.
	 */
	public Long getDisconnectState() {
		return disconnectState;
	}

	public void setDisconnectState(Long disconnectState) {
		this.disconnectState = disconnectState;
	}
	
	/**
	 * Returns the stored Set itself, not a copy; it stays null until setCompDstColMapDTOList is
	 * called.
	 */
	public Set<CompDstColMapDTO> getCompDstColMapDTOList() {
		return compDstColMapDTOList;
	}

	public Long getStyleDefinitionId() {
		return styleDefinitionId;
	}

	public void setStyleDefinitionId(Long styleDefinitionId) {
		this.styleDefinitionId = styleDefinitionId;
	}

	public void setCompDstColMapDTOList(
			Set<CompDstColMapDTO> compDstColMapDTOList) {
		this.compDstColMapDTOList = compDstColMapDTOList;
	}

	/**
	 * Combines the two identity fields with the usual multiplier of 31, counting null as 0. For id
	 * 5 and tid 2: 31 * 1 + 5 = 36, then 31 * 36 + 2 = 1118. Changing either field while the DTO
	 * is a HashSet element or HashMap key leaves it in the wrong bucket, so lookups then miss it.
	 */
	@Override
	public int hashCode() {
		// avoid NullPointerException
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((componentDefinitionId == null) ? 0 : componentDefinitionId
						.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass rather than using instanceof means a subclass instance never equals
		// an instance of this class, even when the pair matches.
		if (getClass() != obj.getClass())
			return false;
		final ComponentDefinitionDTO other = (ComponentDefinitionDTO) obj;
		// Two DTOs whose componentDefinitionId and tid are both null count as equal. This matters
		// for new objects put in a Set before their ids are assigned.
		if (componentDefinitionId == null) {
			if (other.componentDefinitionId != null)
				return false;
		} else if (!componentDefinitionId
				.equals(other.componentDefinitionId))
			return false;
		// The tid check mirrors the id check, so the same id under two different tids gives two
		// unequal DTOs.
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}
}
