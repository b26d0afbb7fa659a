/*
 * Groups the field data of a DS instance by entity name. Each name maps to an EntityKeyFldListData
 * whose nested field values hold a list of rows and a map from row ID, as a string, to that row's
 * field list. hasEntityRow and addEntityRow go through getEntityData().getFieldValues() on every
 * entry, so each stored value needs those parts in place. The getter and setEntities share the map
 * by reference.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.core.biz.data.EntityFieldListData;
import com.tordanor.vrs.core.biz.data.EntityRowData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * ViewDataListData represents core information of an input DST instance in a single object. 
 * This includes everything like Row Entity ID, Field ID and Value. 
 * This corresponds to the HTML view layer, which has tree structure 
 * with Row Entity, Function Entity, Other Entity and Description, etc ( as child nodes ) 
 */
public class ViewDataListData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entities of the DS
	 */
	private HashMap<String,EntityKeyFldListData> hmpEntities;

	// Constructor
	public ViewDataListData() {
		hmpEntities = new HashMap<String, EntityKeyFldListData>();
	}

	/**
	 * Copy domain object constructor - Does not handle complex fields in the object
	 * @param cloneViewDataListData
	 */
	@SuppressWarnings("unchecked")
	public ViewDataListData(final ViewDataListData cloneViewDataListData) {
		// Starts empty, so a null source, or a source whose map is null, gives an empty copy
		// instead of a null map.
		this.hmpEntities = new HashMap<String, EntityKeyFldListData>(0);
		if ((cloneViewDataListData != null) && (cloneViewDataListData.hmpEntities != null)) {
			// HashMap.clone copies the entries but not the EntityKeyFldListData values, so row
			// changes made through the copy also show up in the source.
			this.hmpEntities = ((HashMap<String,EntityKeyFldListData>)cloneViewDataListData.hmpEntities.clone());
		}
	}

	public final HashMap<String,EntityKeyFldListData> getEntities() {
		return this.hmpEntities;
	}

	public final void setEntities(final HashMap<String,EntityKeyFldListData> hmpInputEntitied) {
		this.hmpEntities = hmpInputEntitied;
	}
	
	public void addEntity(final String strEntityName, final EntityKeyFldListData entityKeyVal) {
		hmpEntities.put(strEntityName, entityKeyVal);
	}

	public void appendValues( final HashMap<String, EntityKeyFldListData> hmVal ) {
		// Entries in the given map replace entities of the same name already present.
		hmpEntities.putAll( hmVal );
	}

	/**
	 * Gets Entity ID from the HashMap
	 * 
	 * @param strEntityName Name of the Entity
	 * @return int
	 */
	public int getEntittyID(final String strEntityName) {

		// The name must be present and its entity info set: an unknown name gives null here, and
		// the next line then throws NullPointerException. This lookup is case-sensitive, unlike
		// the name match in addEntityRow.
		final EntityKeyFldListData entityData = hmpEntities.get(strEntityName);
		final int iEntityId = entityData.getEntityInfo().getEntityID();

		return iEntityId;
	}

	/**
	 * Checks whether any entity in the HashMap contains the given Entity Row ID
	 * 
	 * @param entityRowID Entity Row ID
	 * @return boolean
	 */
	public boolean hasEntityRow(final int entityRowID) {
		// Searches every entity rather than a named one, and stops at the first whose row map has
		// the row ID as a string key; an empty map returns false.
		boolean bHasEntityRow = false;

		final Set<Map.Entry<String,EntityKeyFldListData>> entitiesSet = hmpEntities.entrySet();
		final Iterator<Map.Entry<String,EntityKeyFldListData>> itrEntities = entitiesSet.iterator();
		
		while (itrEntities.hasNext()) {
			
			final Map.Entry<String,EntityKeyFldListData> meEntity = itrEntities.next();
			
			bHasEntityRow = meEntity.getValue().getEntityData().getFieldValues()
				.getFieldValues().containsKey(String.valueOf(entityRowID));
			
			if (bHasEntityRow)
				break;
		}
				
		return bHasEntityRow;
	}
	
	/**
	 * Add new Entity Row and it's values in the HashMap
	 * @param entityName Name of the Entity
	 * @param entityRowID Entity Row ID 
	 * @param entityValues All field values for the entity
	 */
	public void addEntityRow(final String entityName, final int entityRowID, final EntityFieldListData entityValues) {		
		// Names are matched ignoring case, so every entity whose name differs only in case gets
		// the row. The row map entry and the row list are added together so they stay in step, and
		// a row ID already in the map is left as it is, so repeating the call adds nothing.
		// entityValues must hold the key field at index 0 and the description field at index 1.
		final Set<Map.Entry<String,EntityKeyFldListData>> entitiesSet = hmpEntities.entrySet();
		final Iterator<Map.Entry<String,EntityKeyFldListData>> itrEntities = entitiesSet.iterator();		
				
		while (itrEntities.hasNext()) {			
			final Map.Entry<String,EntityKeyFldListData> meEntity = itrEntities.next();
			
			final ArrayList<EntityRowData> alEntityRows = meEntity.getValue().getEntityData().getFieldValues().getAllRows();
			final HashMap<String, EntityFieldListData> hmpValues = meEntity.getValue().getEntityData().getFieldValues().getFieldValues();
			
			// Add the row only to the matching entity, if not already present
			if (meEntity.getKey().equalsIgnoreCase(entityName) && !hmpValues.containsKey(String.valueOf(entityRowID))) {
				hmpValues.put(String.valueOf(entityRowID), entityValues);
				
				final EntityRowData entityRowData = new EntityRowData();
				
				entityRowData.setKeyFieldData(entityValues.getFieldDataAt(0));
				entityRowData.setDescFieldData(entityValues.getFieldDataAt(1));			
				entityRowData.setCompId(entityRowID);
				
				alEntityRows.add(entityRowData);
			}
		}
	}
}
