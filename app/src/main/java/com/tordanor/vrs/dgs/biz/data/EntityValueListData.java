/*
 * Keeps an ordered, typed list of EntityValueData rows and offers indexed add, get and set plus a
 * size count. The list is created empty, and setEntityValueData swaps in a caller's list by
 * reference, which may be null. getAllRows and getEntityValueData both return that same live list.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

/**
 * EntityValueListData.java
 * <p>
 * This class returns list of entity key field values which are included as a
 * part of the RST
 * </p>
 * 
 */
public class EntityValueListData extends SuperData
{
    private static final long serialVersionUID = 1L;

	/**
	 * Member variables for this class.
	 */
	private ArrayList<EntityValueData> entityValueData = null;

	/**
	 * Constructor that creates ArrayList and stores into members.
	 */
	public EntityValueListData()
	{
		entityValueData = new ArrayList<EntityValueData>();
	}

	/**
	 * This method is to add the data into the ArrayList.
	 * 
	 * @param entityValueData
	 *            <code>EntityValueData</code> : The EntityValueData.
	 */
	public void addEntityValue(EntityValueData entityValueData)
	{
		// The parameter shares the field's name, so the list is reached through this; a null list
		// set earlier makes this throw NullPointerException.
		this.entityValueData.add(entityValueData);
	}

	/**
	 * This method is to add the data into EntityValueData.
	 * 
	 * @param iIndex
	 *            <code>int</code> : The Index where to be inserted.
	 * @param entityValueData
	 *            <code>EntityValueData</code> : The EntityValueData.
	 */
	public void addEntityValueAt(int iIndex, EntityValueData entityValueData)
	{
		// The index may range from 0 to the current size; other values throw
		// IndexOutOfBoundsException.
		this.entityValueData.add(iIndex, entityValueData);
	}

	/**
	 * This method is to get the EntityValueData.
	 * 
	 * @return <code>ArrayList</code> : The EntityValueData.
	 */
	public ArrayList<EntityValueData> getAllRows()
	{
		// Returns the live list, not a copy, so removals or additions made by callers change this
		// object's contents.
		return entityValueData;
	}

	/**
	 * This method is to get the Row at a given index.
	 * 
	 * @param iIndex
	 *            <code>int</code> : The Index of the row.
	 * @return <code>EntityValueData</code> : The Entity Data Values at the
	 *         iIndex.
	 */
	public EntityValueData getEntityValueAt(int iIndex)
	{
		// Get the data at an iIndex
		return entityValueData.get(iIndex);
	}

	/**
	 * This method is to get the EntityValueData.
	 * 
	 * @return <code>ArrayList</code> : The EntityValueData.
	 */
	public final ArrayList<EntityValueData> getEntityValueData()
	{
		return entityValueData;
	}

	/**
	 * This method is to get the size of the EntityValueData.
	 * 
	 * @return <code>int</code> : The size of the EntityValueData.
	 */
	public int getSize()
	{
		// Checks for null explicitly, so a list replaced with null counts as size 0 instead of
		// throwing.
		return entityValueData == null ? 0 : entityValueData.size();
	}

	/**
	 * This method is to set the row at a given iIndex.
	 * 
	 * @param iIndex
	 *            The Index of the row to be replaced.
	 * @param entityValueData
	 *            <code>EntityValueData</code> : The entityValueData to set.
	 */
	public void setEntityValueAt(int iIndex, EntityValueData entityValueData)
	{
		// Replaces an existing entry; the index must be below the current size.
		this.entityValueData.set(iIndex, entityValueData);
	}

	/**
	 * This method is to set the EntityValueData.
	 * 
	 * @param entityValueData
	 *            <code>ArrayList</code> The EntityValueData to set.
	 */
	public final void setEntityValueData(ArrayList<EntityValueData> entityValueData)
	{
		// Takes the caller's list as is, so later changes the caller makes to it are seen here.
		this.entityValueData = entityValueData;
	}

}
