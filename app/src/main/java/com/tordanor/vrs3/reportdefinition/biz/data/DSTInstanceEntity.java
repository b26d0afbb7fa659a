/*
 * Carries one entity of a report generated from a DST: ids, code, name and value. deepClone copies
 * every field one by one, which lets DSTInstanceDataSet clone its entity list without sharing
 * entity objects.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import java.io.Serializable;

/**
 * A messaging object used to transfer an entity in a report generated from a DST.
 */
public class DSTInstanceEntity implements Serializable
{
    /**
     * Fixed value for Java serialization; changing it stops earlier serialized instances from
     * deserializing.
     */
    private static final long	serialVersionUID	= 1L;

    /**
     * The int fields are 0 until set, while the String fields stay null.
     */
    private int entityId = 0;
    private String entityCode;
    private String entityName;
    private int entityRowId = 0;
    private String entityValue;

    /**
     * The copied Strings are shared with the source, which is sound because Java strings are
     * immutable, so editing one entity never changes the other.
     */
    public DSTInstanceEntity deepClone() {
        DSTInstanceEntity clonedDSTInstanceEntity = new DSTInstanceEntity();

        clonedDSTInstanceEntity.entityId = this.entityId;
        clonedDSTInstanceEntity.entityCode = this.entityCode;
        clonedDSTInstanceEntity.entityName = this.entityName;
        clonedDSTInstanceEntity.entityRowId = this.entityRowId;
        clonedDSTInstanceEntity.entityValue = this.entityValue;

        return clonedDSTInstanceEntity;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public void setEntityCode(String entityCode) {
        this.entityCode = entityCode;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public int getEntityRowId() {
        return entityRowId;
    }

    public void setEntityRowId(int entityRowId) {
        this.entityRowId = entityRowId;
    }

    public String getEntityValue() {
        return entityValue;
    }

    public void setEntityValue(String entityValue) {
        this.entityValue = entityValue;
    }
}
