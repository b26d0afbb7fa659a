/*
 * Holds the settings for a report generated from a DST: an int id, a code, a name and an ordered
 * list of DSTInstanceEntity objects. deepClone copies these and clones each entity, so the copy
 * shares no list or entity with the source.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A messaging object that contains the configuration parameters for a
 * report that gets generated from a DST.
 */
public class DSTInstanceDataSet extends ComponentDataSet
{
    private static final long	serialVersionUID	= 1L;

    private int dstId = 0;
    private String dstCode;
    private String dstName;
    /**
     * Starts as an empty list so addEntity works on a fresh instance.
     */
    private List<DSTInstanceEntity> entValues = new ArrayList<DSTInstanceEntity>();

    /**
     * Creates a deep copy of this data set, cloning every non-null entity.
     */
    public DSTInstanceDataSet deepClone() {
        DSTInstanceDataSet clonedDSTInstanceDataSet = new DSTInstanceDataSet();
        this.deepCloneBase(clonedDSTInstanceDataSet);

        clonedDSTInstanceDataSet.dstId = this.dstId;
        clonedDSTInstanceDataSet.dstCode = this.dstCode;
        clonedDSTInstanceDataSet.dstName = this.dstName;

        // A null source list leaves the clone with its own empty list from the field initializer.
        if (this.entValues != null) {
            clonedDSTInstanceDataSet.entValues = new ArrayList<DSTInstanceEntity>();
            for (DSTInstanceEntity dstInstanceEntity : this.entValues) {
                // Null entries are dropped, so [a, null, b] clones to two entries.
                if (dstInstanceEntity != null) {
                    clonedDSTInstanceDataSet.entValues.add(dstInstanceEntity.deepClone());
                }
            }
        }

        return clonedDSTInstanceDataSet;
    }

    public int getDstId() {
        return dstId;
    }

    public void setDstId(int dstId) {
        this.dstId = dstId;
    }

    public String getDstCode() {
        return dstCode;
    }

    public void setDstCode(String dstCode) {
        this.dstCode = dstCode;
    }

    public String getDstName() {
        return dstName;
    }

    public void setDstName(String dstName) {
        this.dstName = dstName;
    }

    /**
     * Returns the live list, so edits through it change this data set.
     */
    public List<DSTInstanceEntity> getEntities()
    {
        return entValues;
    }

    public void setEntities(List<DSTInstanceEntity> entities)
    {
        // Stores the caller's list by reference; after setEntities(null), addEntity throws
        // NullPointerException.
        entValues = entities;
    }

    public void addEntity(DSTInstanceEntity entity)
    {
        entValues.add(entity);
    }

}
