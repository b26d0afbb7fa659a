/*
 * Collects a user's entity selections in a map keyed by entity ID, so adding a value for an entity
 * already present replaces the earlier one. Callers build it for a user, optionally pre-filled
 * from a list. They then look selections up by ID or code, check completeness with the two
 * all-selections tests, and read an ordered list for display. The session ID and update flag are
 * only carried along for the caller.
 */
package com.tordanor.vrsgwt.shared.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Class used to maintain collection of objects that represent entity selection
 * values for a user.
 */
public class EntitySelection implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int userId;	// User ID for this selection
	private HashMap<Integer, EntitySelectionValueData> entityValues =
		new HashMap<Integer, EntitySelectionValueData>();
	private String esSessionId;		// Entity selection session ID
	private boolean updateProcessingRequired;
	
	private EntitySelection() {
		updateProcessingRequired = false;
	}
	
	// Public constructor for building empty selection for a user
	public EntitySelection(int userId) {
		this();
		this.userId = userId;
	}
	
	// Public constructor when user values are set in advance.
	public EntitySelection(int userId, ArrayList<EntitySelectionValueData> entityValues) {
		this(userId);
		// Each value goes through addEntityValue, so when two list items share an entity ID the
		// later one wins.
		for (EntitySelectionValueData entityValue : entityValues) {
			addEntityValue(entityValue);
		}
	}
	
	public ArrayList<EntitySelectionValueData> getEntityValues() {
		// A new sorted list is built on every call, and the map's own order plays no part. Items
		// are ordered by ascending sortValue, with ties broken by entity name ignoring case. For
		// example, sort value 1 comes before 2, and two items both at 1 named "beta" and "Alpha"
		// give Alpha then beta.
		ArrayList<EntitySelectionValueData> retVal =
			new ArrayList<EntitySelectionValueData>(entityValues.values());
		Collections.sort(retVal, new Comparator<EntitySelectionValueData>() {
			@Override
			public int compare(EntitySelectionValueData o1, EntitySelectionValueData o2) {
				if (o1.getSortValue() == o2.getSortValue())
					return o1.getEntityName().toUpperCase().compareTo(o2.getEntityName().toUpperCase());
				else
					return  (o1.getSortValue() > o2.getSortValue() ? 1 : -1);
			}
		});
		
		return retVal;
	}
	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public String getESSessionId() {
		return esSessionId;
	}

	public void setESSessionId(String esSessionId) {
		this.esSessionId = esSessionId;
	}

	public boolean isUpdateProcessingRequired() {
		return updateProcessingRequired;
	}

	public void setUpdateProcessingRequired(boolean updateProcessingRequired) {
		this.updateProcessingRequired = updateProcessingRequired;
	}

	/**
	 * Returns true if all entity selections have a value.
	 */
	public boolean allSelectionsHaveValues() {
		boolean retVal = true;
		for (EntitySelectionValueData selection : entityValues.values()) {
			// A null or empty entityValue fails the check. An empty collection has nothing to
			// fail, so it returns true.
			if (selection.getEntityValue() == null || selection.getEntityValue().length() == 0) {
				retVal = false;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Returns true if all entity selections have an assigned row ID.
	 */
	public boolean allSelectionsHaveRowIds() {
		boolean retVal = true;
		for (EntitySelectionValueData selection : entityValues.values()) {
			// Row IDs of zero or below count as unassigned; zero is what the single-argument
			// EntitySelectionValueData constructor sets.
			if (selection.getEntityRowId() <= 0) {
				retVal = false;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Method to add individual value to the collection.
	 */
	public void addEntityValue(EntitySelectionValueData entityValue) {
		entityValues.put(entityValue.getEntityId(), entityValue);
	}
	
	/**
	 * Returns entity value for the provided entity ID.
	 */
	public EntitySelectionValueData getEntityValue(int entityId) {
		return entityValues.get(entityId);
	}
	
	/**
	 * Convenience method that returns entity value for the provided entity code.
	 */
	public EntitySelectionValueData getEntityValue(String entityCode) {
		EntitySelectionValueData entityValue = null;
		// A linear scan that returns the first match in HashMap order, or null when no code
		// matches.
		for (EntitySelectionValueData selection : entityValues.values()) {
			if (selection.getEntityCode().equals(entityCode)) {
				entityValue = selection;
				break;
			}
		}
		
		return entityValue;
	}
}
