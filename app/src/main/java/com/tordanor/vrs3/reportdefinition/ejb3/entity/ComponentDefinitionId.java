/*
 * Composite key of a component definition: a TID paired with the definition id, mapped to the TID
 * and COMP_DEFINITION_ID columns. equals and hashCode cover both fields and allow nulls, so two
 * keys built from the same pair can stand in for each other in maps and in lookups by id.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ComponentDefinitionId implements Serializable {
	
	static final long serialVersionUID = 1L;

	public ComponentDefinitionId() {}
	
	public ComponentDefinitionId(Integer tid, Long componentDefinitionId) {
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
		// Example: definition id 5 and TID 2 give 31*1+5 = 36, then 31*36+2 = 1118; a null field
		// adds 0 at its step.
		final int prime = 31;
		int result = 1;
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
		// Requires the exact same class, so a ComponentDefinitionOverrideRSTValuesId with equal
		// values is never equal to this key.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ComponentDefinitionId other = (ComponentDefinitionId) obj;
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
