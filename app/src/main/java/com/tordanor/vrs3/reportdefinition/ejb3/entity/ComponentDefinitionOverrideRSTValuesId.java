/*
 * Embeddable key of TID and component definition id. It has the same columns, constructor and
 * equality rules as ComponentDefinitionId but is a separate type. Equal field values give equal
 * hash codes across the two classes, yet equals returns false between them because of the class
 * check. Either field may be null, and a null matches only another null.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ComponentDefinitionOverrideRSTValuesId implements Serializable {

	static final long serialVersionUID = 1L;

	public ComponentDefinitionOverrideRSTValuesId() {}
	
	public ComponentDefinitionOverrideRSTValuesId(Integer tid, Long componentDefinitionId) {
		this.tid = tid;
		this.componentDefinitionId = componentDefinitionId;
	}
	
	@Column(name = "TID")
	private Integer tid;

	@Column(name = "COMP_DEFINITION_ID")
	private Long componentDefinitionId;

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getComponentDefinitionId() {
		return componentDefinitionId;
	}

	public void setComponentDefinitionId(Long componentDefinitionId) {
		this.componentDefinitionId = componentDefinitionId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash is 31*(31 + hash of the definition id) + hash of TID, so TID 1 with id 1 gives
		// 31*32+1 = 993.
		result = prime * result + ((componentDefinitionId == null) ? 0 : componentDefinitionId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ComponentDefinitionOverrideRSTValuesId other = (ComponentDefinitionOverrideRSTValuesId) obj;
		if (componentDefinitionId == null) {
			if (other.componentDefinitionId != null) {
				return false;
			}
		} else if (!componentDefinitionId.equals(other.componentDefinitionId)) {
			return false;
		}
		if (tid == null) {
			if (other.tid != null) {
				return false;
			}
		} else if (!tid.equals(other.tid)) {
			return false;
		}
		return true;
	}
}
