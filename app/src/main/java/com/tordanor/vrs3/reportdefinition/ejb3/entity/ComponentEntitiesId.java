/*
 * Four-part embeddable key made of TID, component definition id, entity id and entity row id, each
 * mapped to the matching column. A row is identified only when all four parts agree, so one
 * component definition can link to many entities and to many rows of each. The full constructor
 * fills every part at once; the no-argument constructor and setters allow building the key piece
 * by piece. equals and hashCode treat null parts as ordinary values, so a partly filled key still
 * compares consistently.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ComponentEntitiesId implements Serializable {

    static final long serialVersionUID = 1L;

    public ComponentEntitiesId() {}
	
    /**
     * The arguments follow key order: TID, definition id, entity id, row id. The three Long
     * arguments can be swapped and the code still compiles, but the result is a different key.
     */
    public ComponentEntitiesId(Integer tid, Long componentDefinitionId, Long entityId, Long entityRowId) {
        this.tid = tid;
        this.componentDefinitionId = componentDefinitionId;
        this.entityId = entityId;
        this.entityRowId = entityRowId;
    }
	
    @Column(name = "TID")
    private Integer tid;

	@Column(name = "COMP_DEFINITION_ID")
    private Long componentDefinitionId;

    @Column(name = "ENTITY_ID")
    private Long entityId;
    
    @Column(name = "ENTITY_ROW_ID")
    private Long entityRowId;
    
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

	@Override
	public int hashCode() {
		// Combines definition id, entity id, row id, then TID; with values 1, 2 and 3 and TID 4
		// the steps give 32, 994, 30817, then 955331.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((componentDefinitionId == null) ? 0 : componentDefinitionId.hashCode());
        result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
        result = prime * result + ((entityRowId == null) ? 0 : entityRowId.hashCode());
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
		ComponentEntitiesId other = (ComponentEntitiesId) obj;
		// Each part is compared in the same order as in hashCode, and the method returns false at
		// the first mismatch, so keys that differ only in row id still differ.
		if (componentDefinitionId == null) {
			if (other.componentDefinitionId != null) {
				return false;
			}
		} else if (!componentDefinitionId.equals(other.componentDefinitionId)) {
			return false;
		}
        if (entityId == null) {
            if (other.entityId != null) {
                return false;
            }
        } else if (!entityId.equals(other.entityId)) {
            return false;
        }
        if (entityRowId == null) {
            if (other.entityRowId != null) {
                return false;
            }
        } else if (!entityRowId.equals(other.entityRowId)) {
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
