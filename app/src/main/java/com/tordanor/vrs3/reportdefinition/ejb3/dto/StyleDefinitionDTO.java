/*
 * Holds one style definition with its name, code, group, notes, release code, widget id and
 * referenced style definition id. Identity is narrower than content: equals and hashCode look only
 * at styleDefinitionId and tid. Two instances that differ in name or widget still count as the
 * same key in a HashMap or HashSet.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class StyleDefinitionDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = 1L;
	private Long styleDefinitionId;
	private String styleName;
	private String definitionCode;
	private Boolean defaultFlag;
	private String groupName;
	private String notes;
	private String releaseCode;
	private Long widgetId;
	private Long refStyleDefinitionId;
	
	public StyleDefinitionDTO() {
		
	}
	
	public StyleDefinitionDTO(Integer tid, Long styleDefinitionId) {
		super(tid);
		this.styleDefinitionId = styleDefinitionId;
	}

	public Long getStyleDefinitionId() {
		return styleDefinitionId;
	}

	public void setStyleDefinitionId(Long styleDefinitionId) {
		this.styleDefinitionId = styleDefinitionId;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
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

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getReleaseCode() {
		return releaseCode;
	}

	public void setReleaseCode(String releaseCode) {
		this.releaseCode = releaseCode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((styleDefinitionId == null) ? 0 : styleDefinitionId.hashCode());
		// Both parts are null-safe; with both null the result is 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass never equals a plain
		// StyleDefinitionDTO even with the same ids.
		if (getClass() != obj.getClass())
			return false;
		StyleDefinitionDTO other = (StyleDefinitionDTO) obj;
		// A null id matches only another null id, and the tid check below follows the same rule.
		if (styleDefinitionId == null) {
			if (other.styleDefinitionId != null)
				return false;
		} else if (!styleDefinitionId.equals(other.styleDefinitionId))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}

	public void setWidgetId(Long widgetId) {
		this.widgetId = widgetId;
	}

	public Long getWidgetId() {
		return widgetId;
	}

	
	public void setRefStyleDefinitionId(Long refStyleDefinitionId) {
		this.refStyleDefinitionId = refStyleDefinitionId;
	}

	
	public Long getRefStyleDefinitionId() {
		return refStyleDefinitionId;
	}

	
}
