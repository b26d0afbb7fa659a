/*
 * Holds EntityFieldRSTData rows in two forms: an ordered list for indexed access, and a map from
 * entity id, as a decimal string, to the list of that entity's rows. The two structures are
 * independent, and adding to the list never updates the map. Callers therefore fill the map
 * through getEntityValues or setEntityValues before the per-entity lookups are used. Both
 * collections are raw-typed and the lookups cast what they find, so only the expected types may be
 * stored.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *         EntityFieldsRSTListData.java
 *         <P>
 *         This class encapsulate information about the Entity. It also checks
 *         if that Entity has Fields included in RST.
 *         </P>
 * 
 */
public class EntityFieldsRSTListData extends SuperData
{
	// Member Variables for this class
	/**
	 * The ArrayList of EntityFieldRSTData.
	 */
	ArrayList alEntityFields = null;

	/**
	 * Hash Map that has list of Field values against entity
	 */
	HashMap hmEntityValues = null;

	/**
	 * Constructor that creates ArrayList and stores into members.
	 */
	public EntityFieldsRSTListData()
	{
		alEntityFields = new ArrayList();
		// Both collections start empty so calls work before any setter, though the setters can
		// later replace either with null.
		hmEntityValues = new HashMap();
	}

	/**
	 * This method is to add the data into alEntityFields.
	 * 
	 * @param entityData
	 *            <code>EntityFieldRSTData</code> : The Entity Data.
	 */
	public void addEntityData(EntityFieldRSTData entityData)
	{
		alEntityFields.add(entityData);
	}

	/**
	 * This method is to add the data into alEntityFields.
	 * 
	 * @param iIndex
	 *            <code>int</code> : The Index where to be inserted.
	 * @param entityData
	 *            <code>EntityFieldRSTData</code> : The Entity Data.
	 */
	public void addEntityDataAt(int iIndex, EntityFieldRSTData entityData)
	{
		alEntityFields.add(iIndex, entityData);
	}

	/**
	 * This method is to get the alEntityFields.
	 * 
	 * @return <code>ArrayList</code> : The alEntityFields.
	 */
	public ArrayList getAllRows()
	{
		return alEntityFields;
	}

	/**
	 * This method is to get the Row at a given index.
	 * 
	 * @param iIndex
	 *            <code>int</code> : The Index of the row.
	 * @return <code>EntityFieldRSTData</code> : The Entity Data
	 *         at the iIndex.
	 */
	public EntityFieldRSTData getEntityDataAt(int iIndex)
	{
		// Local Variables
		EntityFieldRSTData entityData;
		// get the data at an iIndex
		entityData = (EntityFieldRSTData) alEntityFields.get(iIndex);

		return entityData;
	}

	/**
	 * This method is to get the alEntityFields.
	 * 
	 * @return <code>ArrayList</code> : The alEntityFields.
	 */
	public final ArrayList getEntityFields()
	{
		return alEntityFields;
	}

	/**
	 * This method is to get the Entity Name for the Entity Id.
	 * 
	 * @param iEntityID
	 *            The Entity ID.
	 * @return <code>String</code> : The Entity Name of the iEntityID.
	 */
	public String getEntityName(int iEntityID)
	{
		// Local Variables
		String strEntityName = "";
		// Keys are looked up with String.valueOf, so the map must hold string keys such as "12";
		// an Integer key 12 would not be found. With no entry, the list is null and the next call
		// throws NullPointerException, while an empty list throws IndexOutOfBoundsException at
		// get(0). Only the first row's name is read.
		ArrayList alrstFields;
		// Local Variables
		EntityFieldRSTData rstFieldLD;
		// Get the entity details for a iEntityID
		alrstFields = (ArrayList) hmEntityValues.get(String.valueOf(iEntityID));
		// Get the first row
		rstFieldLD = (EntityFieldRSTData) alrstFields.get(0);
		// Get the entity Name
		strEntityName = rstFieldLD.getEntityName();

		return strEntityName;
	}
	
	/**
	 * This method is to get the Fields for the Entity Id.
	 * 
	 * @param iEntityID
	 *            The Entity ID.
	 * @return <code>ArrayList</code> : The list of fields for the iEntityID.
	 */
	public ArrayList getEntityFields(int iEntityID)
	{
		// Local Variables
		ArrayList alrstFields;
		// Get the entity details for a iEntityID
		alrstFields = (ArrayList) hmEntityValues.get(String.valueOf(iEntityID));

		// Returns null, not an empty list, when the map has no entry for the id; the returned list
		// is the live one stored in the map.
		return alrstFields;
	}

	/**
	 * This method is to get the EntityValues.
	 * 
	 * @return <code>HashMap</code> : The EntityValues.
	 */
	public final HashMap getEntityValues()
	{
		return hmEntityValues;
	}

	/**
	 * This method is to get the size of the alEntityFields.
	 * 
	 * @return <code>int</code> : The size of the alEntityFields.
	 */
	public int getSize()
	{
		int iSize = 0;
		
		// Returns 0 rather than failing when setEntityFields(null) replaced the list; only the
		// list is counted, never the map.
		try
		{
			// Get the size of the Array List
			iSize = alEntityFields.size();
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
	 *            <code>EntityFieldRSTData</code> : The entityData to set.
	 */
	public void setentityDataAt(int iIndex, EntityFieldRSTData entityData)
	{
		// Replaces an existing list entry; the index must be from 0 to size minus 1, and the map
		// is not touched.
		alEntityFields.set(iIndex, entityData);
	}

	/**
	 * This method is to set the alEntityFields.
	 * 
	 * @param alEntityFields
	 *            <code>ArrayList</code> The alEntityFields to set.
	 */
	public final void setEntityFields(ArrayList alEntityFields)
	{
		this.alEntityFields = alEntityFields;
	}

	/**
	 * This method is to set the EntityValues.
	 * 
	 * @param hmEntityValues
	 *            <code>HashMap</code> The entityValues to set.
	 */
	public final void setEntityValues(HashMap hmEntityValues)
	{
		this.hmEntityValues = hmEntityValues;
	}

}
