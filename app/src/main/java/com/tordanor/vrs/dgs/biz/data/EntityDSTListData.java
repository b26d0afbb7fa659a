/*
 * Keeps an ordered list of EntityDSTData entries for one DST and gives indexed add, get and set
 * operations plus a size count. The list is raw-typed, so it accepts any object. getEntityAt casts
 * each element to EntityDSTData and throws ClassCastException if something else was put in through
 * getAllRows or setEntityDSTData. The list starts empty and may be replaced, including with null.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

/**
 * EntityDSTListData.java
 * <p>
 * This class returns list of entity details which are included as a part of the
 * DST
 * </p>
 * 
 */
public class EntityDSTListData extends SuperData
{

	/**
	 * The ArrayList of EntityDSTData.
	 */
	ArrayList alEntityDSTData = null;

	/**
	 * Constructor that creates ArrayList and stores into members.
	 */
	public EntityDSTListData()
	{
		alEntityDSTData = new ArrayList();
	}

	/**
	 * This method is to add the data into alEntityDSTData.
	 * 
	 * @param entityData
	 *            <code>EntityDSTData</code> : The Entity Data.
	 */
	public void addEntityData(EntityDSTData entityData)
	{
		alEntityDSTData.add(entityData);
	}

	/**
	 * This method is to add the data into alEntityDSTData.
	 * 
	 * @param iIndex
	 *            <code>int</code> : The Index where to be inserted.
	 * @param entityData
	 *            <code>EntityDSTData</code> : The Entity Data.
	 */
	public void addEntityDataAt(int iIndex, EntityDSTData entityData)
	{
		// The index may equal the current size to append; larger or negative values throw
		// IndexOutOfBoundsException.
		alEntityDSTData.add(iIndex, entityData);
	}

	/**
	 * This method is to get the alEntityDSTData.
	 * 
	 * @return <code>ArrayList</code> : The alEntityDSTData.
	 */
	public ArrayList getAllRows()
	{
		// getAllRows and getEntityDSTData return the same live list, so changes made through
		// either show up in this object.
		return alEntityDSTData;
	}

	/**
	 * This method is to get the Row at a given index.
	 * 
	 * @param iIndex
	 *            <code>int</code> : The Index of the row.
	 * @return <code>EntityDSTData</code> : The Entity Data at the iIndex.
	 */
	public EntityDSTData getEntityAt(int iIndex)
	{
		// Get the data at an iIndex
		EntityDSTData entityData = (EntityDSTData) alEntityDSTData.get(iIndex);
		// The cast fails for any element that is not an EntityDSTData, and an index outside 0 to
		// size minus 1 throws IndexOutOfBoundsException.
		return entityData;
	}

	/**
	 * This method is to get the alEntityDSTData.
	 * 
	 * @return <code>ArrayList</code> : The alEntityDSTData.
	 */
	public final ArrayList getEntityDSTData()
	{
		return alEntityDSTData;
	}

	/**
	 * This method is to get the size of the alEntityDSTData.
	 * 
	 * @return <code>int</code> : The size of the alEntityDSTData.
	 */
	public int getSize()
	{
		int iSize = 0;
		// Returns 0 instead of failing when setEntityDSTData(null) has replaced the list.
		try
		{
			// Get the size of the Array List
			iSize = alEntityDSTData.size();
		}
		catch (NullPointerException e)
		{
			// No list, so the size is 0
			return 0;
		}
		return iSize;
	}

	/**
	 * This method is to set the row at a given iIndex.
	 * 
	 * @param iIndex
	 *            The Index of the row to be replaced.
	 * @param entityData
	 *            <code>EntityDSTData</code> : The entityData to set.
	 */
	public void setEntityDataAt(int iIndex, EntityDSTData entityData)
	{
		// Replaces an existing entry only; the index must be below the current size.
		alEntityDSTData.set(iIndex, entityData);
	}

	/**
	 * This method is to set the alEntityDSTData.
	 * 
	 * @param alEntityDSTData
	 *            <code>ArrayList</code> The alEntityDSTData to set.
	 */
	public final void setEntityDSTData(ArrayList alEntityDSTData)
	{
		this.alEntityDSTData = alEntityDSTData;
	}

}
