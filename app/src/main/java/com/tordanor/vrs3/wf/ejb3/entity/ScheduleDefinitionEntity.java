/*
 * Maps a link row in TBL_WF_SCHEDULE_DEF_ENTITY that ties one ScheduleDefinition to one core
 * Entity, keyed by ScheduleDefinitionEntityId. Both associations are lazy and share the TID
 * column. Their join columns are neither insertable nor updatable, so the setters change only the
 * in-memory objects and never the stored link columns. Equality and hashing use the id alone, as
 * in ScheduleDefinition.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_WF_SCHEDULE_DEF_ENTITY")
public class ScheduleDefinitionEntity 
    implements Serializable
{
    public static final long serialVersionUID = 1L;

    @EmbeddedId
    private ScheduleDefinitionEntityId id;

    /**
     * ScheduleDefinition.scheduleDefinitionEntities names this field in its mappedBy, so this
     * field is the owning side of that collection.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
        @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
        @JoinColumn(name = "SCHEDULE_DEFINITION_ID", referencedColumnName = "SCHEDULE_DEFINITION_ID", insertable = false, updatable = false)})
    private ScheduleDefinition scheduleDefinition;

    /**
     * Fully qualified because the simple name Entity is already taken by the imported
     * javax.persistence.Entity annotation.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
        @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
        @JoinColumn(name = "ENTITY_ID", referencedColumnName = "ENTITY_ID", insertable = false, updatable = false)})
    private com.tordanor.vrs3.core.ejb3.entity.Entity entity;

    public ScheduleDefinitionEntity() {
    }
    
    public ScheduleDefinitionEntity(ScheduleDefinitionEntityId id) {
        this.id = id;
    }

    public ScheduleDefinitionEntityId getId() {
        return id;
    }

    public void setId(ScheduleDefinitionEntityId id) {
        this.id = id;
    }

    public ScheduleDefinition getScheduleDefinition() {
        return scheduleDefinition;
    }

    /**
     * Sets only the object reference. The join columns are read-only here, so keep it consistent
     * with the key held in id.
     */
    public void setScheduleDefinition(ScheduleDefinition scheduleDefinition) {
        this.scheduleDefinition = scheduleDefinition;
    }

    public com.tordanor.vrs3.core.ejb3.entity.Entity getEntity() {
        return entity;
    }

    public void setEntity(com.tordanor.vrs3.core.ejb3.entity.Entity entity) {
        this.entity = entity;
    }

    // ----------------------------------------------------------------------
    // Metadata
    // ----------------------------------------------------------------------

    public static String getTable() {
        return "TBL_WF_SCHEDULE_DEF_ENTITY";
    }

    // ----------------------------------------------------------------------
    // Object Methods
    // ----------------------------------------------------------------------

    @Override
    public int hashCode() {
        // A null id hashes to 0; all keyless instances share that hash.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Exact class match, so subclass instances are never equal to this class.
        if (getClass() != obj.getClass()) {
            return false;
        }

        ScheduleDefinitionEntity other = (ScheduleDefinitionEntity)obj;

        // A null id on both sides counts as equal; a null id against a set id does not.
        if(id == null) {
            if(other.id != null) {
                return false;
            }
        } else if(!id.equals(other.id)) {
            return false;
        }

        return true;
    }

}
