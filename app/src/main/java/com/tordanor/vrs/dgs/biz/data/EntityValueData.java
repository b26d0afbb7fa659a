/*
 * Stores one key value string for an entity together with the entity's id, code and row id, so
 * several instances can describe the key values of one entity row. All members are stored and
 * returned unchanged, with no checks between them.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * 
 * This class holds the Entity's Key Value details
 * 
 * eg: Entity'x' has 2 multiple key where there is a values in key 1 then first
 * row holds the Entity'x' details but row 2 will hold only the Entity 'x' key
 * field details.
 * 
 * 
 */
public class EntityValueData extends SuperData
{
	/**
	 * Member variables for this class.
	 */
    private static final long serialVersionUID = 1L;
	private int     entityId;
	private String  entityCode;
	private int     entityRowID;
    /**
     * Key value held as text; null until setKeyValue is called.
     */
    private String keyValue;

	/**
	 * This method is to get the iEntityId.
	 * 
	 * @return <code>int</code> : The iEntityId.
	 */
	public final int getEntityId()
	{
		return entityId;
	}

	/**
	 * This method is to get the iEntityRowID.
	 * 
	 * @return <code>int</code> : The iEntityRowID.
	 */
	public final int getEntityRowId()
	{
		// Returns 0 when no row id was set, so an unset row cannot be told apart from row id 0.
		return entityRowID;
	}

	/**
	 * This method is to set the iEntityID.
	 * 
	 * @param iEntityID
	 *            <code>int</code> : The iEntityID to set.
	 */
	public final void setEntityId(int iEntityID)
	{
		this.entityId = iEntityID;
	}

	/**
	 * This method is to set the iEntityRowID.
	 * 
	 * @param iEntityRowID
	 *            <code>int</code> : The iEntityRowID to set.
	 */
	public final void setEntityRowId(int iEntityRowID)
	{
		this.entityRowID = iEntityRowID;
	}

    /**
     * @param entityCode the entityCode to set
     */
    public void setEntityCode(String entityCode)
    {
        this.entityCode = entityCode;
    }

    /**
     * @return the entityCode
     */
    public String getEntityCode()
    {
        // Entity code; null until setEntityCode is called.
        return entityCode;
    }

    /**
     * 
     * @param keyValue the key value to set 
     */
    public void setKeyValue(String keyValue)
    {
        this.keyValue = keyValue;
    }

    /**
     * @return keyValue
     */
    public String getKeyValue()
    {
        return keyValue;
    }

}
