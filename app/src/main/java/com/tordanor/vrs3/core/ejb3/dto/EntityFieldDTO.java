/*
 * Carries one field of an entity definition: its own id, owning entity, optional referenced
 * entity, position, name, data type, display format, help text, tab and several Boolean flags.
 * Like EntityDTO it is a mutable holder whose equality rests only on entityFieldId and tid.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class EntityFieldDTO extends VRSUpdateDTO {

	public static final long serialVersionUID = 583159240468908860L;

	private Long entityFieldId;
	/**
	 * sequenceNb is stored as given; nothing here orders fields or checks for gaps or duplicates.
	 */
	private Long sequenceNb;
	private Long entityId;
	private Long refEntityId;
	private String fieldName;
	private String dataTypeCd;
	private String displayFormatName;
	private String help;
	private String tabName;
	/**
	 * These are Boolean wrappers, so each flag can be null as well as true or false.
	 */
	private Boolean isKeyFg;
	private Boolean isDescriptionFg;
	/**
	 * HideFg starts with a capital letter, but the getter and setter still expose it as the hideFg
	 * property.
	 */
	private Boolean HideFg;
	private Boolean mandatoryFg;
	private Boolean multipleFg;


	public EntityFieldDTO() {

	}

	
	/**
	 * Sets tid on the base class and entityFieldId, the two values that equals and hashCode use;
	 * all other fields stay null.
	 */
	public EntityFieldDTO(Integer tid,Long entityFieldId) {
		super(tid);
		this.entityFieldId = entityFieldId;
	}


	public Long getEntityFieldId() {
		return entityFieldId;
	}

	public void setEntityFieldId(Long entityFieldId) {
		this.entityFieldId = entityFieldId;
	}

	public Long getSequenceNb() {
		return sequenceNb;
	}

	public void setSequenceNb(Long sequenceNb) {
		this.sequenceNb = sequenceNb;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDataTypeCd() {
		return dataTypeCd;
	}

	public void setDataTypeCd(String dataTypeCd) {
		this.dataTypeCd = dataTypeCd;
	}

	public String getDisplayFormatName() {
		return displayFormatName;
	}

	public void setDisplayFormatName(String displayFormatName) {
		this.displayFormatName = displayFormatName;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public Boolean getIsKeyFg() {
		return isKeyFg;
	}

	public void setIsKeyFg(Boolean isKeyFg) {
		this.isKeyFg = isKeyFg;
	}

	public Boolean getIsDescriptionFg() {
		return isDescriptionFg;
	}

	public void setIsDescriptionFg(Boolean isDescriptionFg) {
		this.isDescriptionFg = isDescriptionFg;
	}

	public Boolean getHideFg() {
		return HideFg;
	}

	public void setHideFg(Boolean hideFg) {
		// No this. prefix is needed because the parameter hideFg differs in case from the field
		// HideFg.
		HideFg = hideFg;
	}

	public Boolean getMandatoryFg() {
		return mandatoryFg;
	}

	public void setMandatoryFg(Boolean mandatoryFg) {
		this.mandatoryFg = mandatoryFg;
	}

	public Boolean getMultipleFg() {
		return multipleFg;
	}

	public void setMultipleFg(Boolean multipleFg) {
		this.multipleFg = multipleFg;
	}


	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}


	public Long getEntityId() {
		return entityId;
	}


	public void setRefEntityId(Long refEntityId) {
		this.refEntityId = refEntityId;
	}


	public Long getRefEntityId() {
		return refEntityId;
	}


	/**
	 * Null-safe on both ids. With entityFieldId 7 and tid 3 the result is 31*1+7 = 38, then
	 * 31*38+3 = 1181; with both null it is 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entityFieldId == null) ? 0 : entityFieldId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so subclass instances never equal an EntityFieldDTO.
		if (getClass() != obj.getClass())
			return false;
		EntityFieldDTO other = (EntityFieldDTO) obj;
		if (entityFieldId == null) {
			if (other.entityFieldId != null)
				return false;
		} else if (!entityFieldId.equals(other.entityFieldId))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}

	
}
