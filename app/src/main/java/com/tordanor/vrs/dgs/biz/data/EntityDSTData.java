/*
 * Carries one entity's entry in a DST: the DST id, the entity id and name, a selected flag and an
 * entity row id. All values are stored and returned unchanged, with no checks, and instances are
 * collected in EntityDSTListData.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * Entity DST Data
 */
public class EntityDSTData extends SuperData
{

	/**
	 * Member variables for this class.
	 */

	private int iDstId;
	/**
	 * Entity id, read and written through getEntityId and setEntityId; 0 until set.
	 */
	private int iEntityId;
	private String strEntityName;
	/**
	 * Selection state for the entity; false until setSelected is called.
	 */
	private boolean bSelected;
	/**
	 * Row id of the entity, read and written only through getEntityRowID and setEntityRowID; 0
	 * until set, so unset cannot be told apart from a row id of 0.
	 */
	private int iEntityRowID;

	/**
	 * This method is to get the iDstId.
	 * 
	 * @return <code>int</code> : The iDstId.
	 */
	public final int getDstId()
	{
		return iDstId;
	}

	/**
	 * This method is to get the iEntityId.
	 * 
	 * @return <code>int</code> : The iEntityId.
	 */
	public final int getEntityId()
	{
		return iEntityId;
	}

	/**
	 * This method is to get the strEntityName.
	 * 
	 * @return <code>String</code> : The strEntityName.
	 */
	public final String getEntityName()
	{
		return strEntityName;
	}

	/**
	 * This method is to get the bSelected.
	 * 
	 * @return <code>boolean</code> : The bSelected.
	 */
	public final boolean getSelected()
	{
		return bSelected;
	}

	/**
	 * This method is to set the DstId.
	 * 
	 * @param iDstId
	 *            <code>int</code> : The iDstId to set.
	 */
	public final void setDstId(int iDstId)
	{
		this.iDstId = iDstId;
	}

	/**
	 * This method is to set the EntityId.
	 * 
	 * @param iEntityId
	 *            <code>int</code> : The iEntityId to set.
	 */
	public final void setEntityId(int iEntityId)
	{
		this.iEntityId = iEntityId;
	}

	/**
	 * This method is to set the EntityName.
	 * 
	 * @param strEntityName
	 *            <code>String</code> : The strEntityName to set.
	 */
	public final void setEntityName(String strEntityName)
	{
		this.strEntityName = strEntityName;
	}

	/**
	 * This method is to set the Selected.
	 * 
	 * @param bSelected
	 *            <code>boolean</code> : The bSelected to set.
	 */
	public final void setSelected(boolean bSelected)
	{
		this.bSelected = bSelected;
	}

	public int getEntityRowID()
	{
		return this.iEntityRowID;
	}

	public void setEntityRowID(int newEntityRowID)
	{
		this.iEntityRowID = newEntityRowID;
	}
}
