/*
 * Holds a component definition id together with an entity id and an entity row id, scoped by the
 * tenant id tid inherited from VRSUpdateDTO, plus an optional dstId. hashCode and equals are built
 * over tid and the three ids only, so instances can serve as HashMap keys or HashSet elements
 * without dstId affecting where they land or whether two match. The four-argument constructor
 * fills exactly those key fields.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class ComponentEntitiesDTO extends VRSUpdateDTO {

    private static final long serialVersionUID = 1L;

    private Long componentDefinitionId;

    private Long entityId;

    private Long entityRowId;

    /**
     * Left out of equals and hashCode, so changing it on an object already stored in a HashSet or
     * used as a HashMap key neither moves it to another bucket nor breaks lookups.
     */
    private Long dstId;

    public ComponentEntitiesDTO() {
    }

    /**
     * Sets every field that equals and hashCode read; dstId stays null until setDstId is called.
     */
    public ComponentEntitiesDTO(Integer tid, Long componentDefinitionId,
    		Long entityId, Long entityRowId) {

        super();

        this.tid = tid;
        this.componentDefinitionId = componentDefinitionId;
        this.entityId = entityId;
        this.entityRowId = entityRowId;
    }

	public Long getComponentDefinitionId() {
		return componentDefinitionId;
	}

	public void setComponentDefinitionId(Long componentDefinitionId) {
		this.componentDefinitionId = componentDefinitionId;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public Long getEntityRowId() {
		return entityRowId;
	}

	public void setEntityRowId(Long entityRowId) {
		this.entityRowId = entityRowId;
	}

	public Long getDstId() {
		return dstId;
	}

	public void setDstId(Long dstId) {
		this.dstId = dstId;
	}

	@Override
	public int hashCode() {

		// Folds the same four fields that equals compares, each null field adding 0. With all four
		// null the result is 31^4 = 923521; with only componentDefinitionId = 5 it is
		// (31+5)*31*31*31 = 1072476. int arithmetic wraps silently on overflow.
		final int prime = 31;
		int result = 1;

		result = prime * result +
				((componentDefinitionId == null) ? 0 : componentDefinitionId.hashCode());
		result = prime * result +
				((entityId == null) ? 0 : entityId.hashCode());
		result = prime * result +
				((entityRowId == null) ? 0 : entityRowId.hashCode());
		result = prime * result +
				((tid == null) ? 0 : tid.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;

		if (obj == null)
			return false;

		// Requires an exact class match rather than instanceof, so a subclass instance never
		// equals a ComponentEntitiesDTO, even when all ids agree.
		if (getClass() != obj.getClass())
			return false;

		ComponentEntitiesDTO other = (ComponentEntitiesDTO) obj;

		// Each field is compared null-safely: two nulls match, while one null against a value does
		// not.
		if (componentDefinitionId == null) {

			if (other.componentDefinitionId != null)
				return false;

		} else if (!componentDefinitionId.equals(other.componentDefinitionId))
			return false;

		if (entityId == null) {

			if (other.entityId != null)
				return false;

		} else if (!entityId.equals(other.entityId))
			return false;

		if (entityRowId == null) {

			if (other.entityRowId != null)
				return false;

		} else if (!entityRowId.equals(other.entityRowId))
			return false;

		if (tid == null) {

			if (other.tid != null)
				return false;

		} else if (!tid.equals(other.tid))
			return false;

		return true;
	}
}
