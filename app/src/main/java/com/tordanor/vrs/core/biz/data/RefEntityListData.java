/*
 * Indexes reference-entity records by entity name, so one lookup gives an entity's ID, data type
 * or display format. A data-access layer fills it through addEntity; screens then read either the
 * whole collection or single attributes by name. The map is raw, but only addEntity writes to it,
 * so every value is a RefEntityData.
 */
package com.tordanor.vrs.core.biz.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The Class RefEntityListData is used to store data in Java
 * Object for Ref Entity screen irrespective of DB type.
 */
public class RefEntityListData implements Serializable {
	/** The HashMap hmpEntities, keyed by entity name. */
	private HashMap hmpEntities;

	/**
	 * Use this method to initiate private HashMap objects.
	 */
	public RefEntityListData() {
		// Starts empty, so getAllEntities returns an empty list until addEntity is called.
		hmpEntities = new HashMap();
	}

	/**
	 * This method will be used by DAOs while creating Ref Entities list data object
	 * and this method will load entity Name key and RefEntityData in respective map.
	 * @param strEntityNm is instance of strEntityNm.
	 * @param refEntityInfo is instance of RefEntityData type.
	 */
	public void addEntity(String strEntityNm, RefEntityData refEntityInfo) {
		// Names are unique keys: adding a name that is already present replaces the earlier
		// record, and the collection does not grow.
		hmpEntities.put(strEntityNm, refEntityInfo);
	}

	/**
	 * Use this method to get a List of all Ref Entity Data from map.
	 * @return ArrayList instance containing the Entity Data.
	 */
	public  ArrayList getAllEntities() {		
		// Builds a new list on each call, so changes to it do not touch the map; its order follows
		// HashMap iteration and is not insertion order.
		ArrayList<RefEntityData> alRefEntities = new ArrayList<RefEntityData>();
		Set setOfEntityRows = hmpEntities.entrySet();
		Iterator itrRows = setOfEntityRows.iterator();
		RefEntityData rowData = null;

		while (itrRows.hasNext()) {
			Map.Entry meEntityRow = (Map.Entry) itrRows.next();
			rowData = (RefEntityData) meEntityRow.getValue();
			alRefEntities.add(rowData);
		}
		return alRefEntities;
	}

	/**
	 * This method will return the Entity ID corresponding to given Entity name.
	 * It will use the key to get value of type RefEntityData.
	 * @param strEntityName is instance of strEntityName.
	 * @return int value of Entity ID.
	 */
	public int getEntityIDOf(String strEntityName) {
		// An unknown name makes get return null, and the next line then throws
		// NullPointerException. Callers must pass a name that addEntity has stored.
		RefEntityData refEntityInfo = (RefEntityData)hmpEntities.get(strEntityName);
		return refEntityInfo.getEntityID();
	}

	/**
	 * This method will return the Data Type corresponding to given Entity name.
	 * It will use the key to get value of type RefEntityData.
	 * @param strEntityName is instance of strEntityName.
	 * @return String value of Data Type.
	 */
	public String getDataType(String strEntityName) {
		// Same lookup as getEntityIDOf, with the same need for a stored name.
		RefEntityData refEntityInfo = (RefEntityData)hmpEntities.get(strEntityName);
		return refEntityInfo.getDataType();
	}

	/**
	 * This method will return the Display format corresponding to given Entity name.
	 * It will use the key to get value of type RefEntityData.
	 * @param strEntityName is instance of strEntityName.
	 * @return String value of Display format.
	 */
	public String getDisplayFormat(String strEntityName){
		// Same lookup again; a stored record whose display format was never set returns null
		// rather than failing.
		RefEntityData refEntityInfo = (RefEntityData)hmpEntities.get(strEntityName);
		return refEntityInfo.getDisplayFormat();
	}
}
