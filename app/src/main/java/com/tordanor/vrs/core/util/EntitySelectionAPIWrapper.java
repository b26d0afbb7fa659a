/*
 * Gives rule-checked read and write access to the entity values inside an EntitySelection, keyed
 * by entity code. Every method first resolves the code through getEntityValueData, so an unknown
 * code always ends in an EntitySelectionException before anything is read or changed. The setters
 * write row id, value, hidden and disabled state into the resolved value object and call
 * setChanged(true) only when something actually changes. The entity id passed to the constructor
 * is used only to tell whether a given selection is the one the user updated.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrsgwt.shared.core.EntityRowValueData;
import com.tordanor.vrsgwt.shared.core.EntitySelection;
import com.tordanor.vrsgwt.shared.core.EntitySelectionValueData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class EntitySelectionAPIWrapper {
	
	private static Log logManager = LogFactory.getLog(EntitySelectionAPIWrapper.class);
	
	private final EntitySelection entitySelection;
	/**
	 * Entity id that isUpdatedByUser compares each selection's entity id against.
	 */
	private final int updatedEntityId;

	public EntitySelectionAPIWrapper(EntitySelection entitySelection, int updatedEntityId) {
		this.entitySelection = entitySelection;
		this.updatedEntityId = updatedEntityId;
	}
	
	/**
	 * Single lookup point for all other methods: a null from getEntityValue becomes a checked
	 * exception naming the code, so callers never receive null.
	 */
	private EntitySelectionValueData getEntityValueData(String entityCode) throws EntitySelectionException {
		EntitySelectionValueData entitySelectionValue = this.entitySelection.getEntityValue(entityCode);
		if (entitySelectionValue == null) throw new EntitySelectionException("Unrecognised entity code [" + entityCode + "]");
		return entitySelectionValue;
	}
	
	public Collection<String> getSelectionEntityCodes() {
		// Codes are collected in the order getEntityValues yields them, and the caller gets a
		// read-only view.
		Collection<String> selectionEntities = new ArrayList<String>();
		for (EntitySelectionValueData entitySelectionValue : this.entitySelection.getEntityValues()) {
			selectionEntities.add(entitySelectionValue.getEntityCode());
		}
		return Collections.unmodifiableCollection(selectionEntities);
	}
	
	public final Map<String, String> getSelectionEntityCodesAndNames() {
		Map<String, String> selectionEntities = new HashMap<String, String>();
		for (EntitySelectionValueData entitySelectionValue : this.entitySelection.getEntityValues()) {
			// If two entries share a code, the later entry's name replaces the earlier one.
			selectionEntities.put(entitySelectionValue.getEntityCode(), entitySelectionValue.getEntityName());
		}
		return Collections.unmodifiableMap(selectionEntities);
	}
	
	public final EntitySelectionValueData.EntityType getSelectionEntityType(String entityCode) throws EntitySelectionException {
		return getEntityValueData(entityCode).getEntityType();
	}
	
	public final EntitySelectionValueData.SelectionType getSelectionEntitySelectionType(String entityCode) throws EntitySelectionException {
		return getEntityValueData(entityCode).getSelectionType();
	}
	
	public final boolean isSelectionEntitySaveTypeInValue(String entityCode) throws EntitySelectionException {
		EntitySelectionValueData entitySelectionValue = getEntityValueData(entityCode);
		// A CALENDAR selection always counts as accepting type-in values, whatever its own flag
		// says; other selection types report isSaveTypeInValue.
		return (entitySelectionValue.getSelectionType().equals(EntitySelectionValueData.SelectionType.CALENDAR) ? 
				true : entitySelectionValue.isSaveTypeInValue());
	}
	
	public final String getSelectionEntityCurrentValue(String entityCode) throws EntitySelectionException {
		return getEntityValueData(entityCode).getEntityValue();
	}
	
	public final int getSelectionEntityCurrentRowId(String entityCode) throws EntitySelectionException {
		return getEntityValueData(entityCode).getEntityRowId();
	}
	
	public final Map<Integer, String> getSelectionEntityRowValueData(String entityCode) throws EntitySelectionException {
		// Built anew on each call, mapping row id to key value; a later row with the same id
		// overwrites the earlier one.
		Map<Integer, String> entityRowValues = new HashMap<Integer, String>();
		EntitySelectionValueData entitySelectionValue = getEntityValueData(entityCode);
		for (EntityRowValueData data : entitySelectionValue.getEntityRowValues()) {
			entityRowValues.put(data.getEntityRowId(), data.getKeyValue());
		}
		return Collections.unmodifiableMap(entityRowValues);
	}
	
	public final boolean isUpdatedByUser(String entityCode) throws EntitySelectionException {
		// True only when this selection's entity id equals the id given at construction.
		return getEntityValueData(entityCode).getEntityId() == this.updatedEntityId;
	}
	
	public final boolean isChangedByProcessor(String entityCode) throws EntitySelectionException {
		return getEntityValueData(entityCode).isChanged();
	}
	
	public final void setEntityRowId(String entityCode, int newEntityRowId) throws EntitySelectionException {
		EntitySelectionValueData entitySelectionValue = getEntityValueData(entityCode);
		// The row map is read before any change, so the validity check below uses the rows as they
		// stand now.
		Map<Integer, String> entityRowValues = getSelectionEntityRowValueData(entityCode);
		
		// check entity row id is different to current row id. If not, do nothing
		if (newEntityRowId == entitySelectionValue.getEntityRowId()) return;
		
		// handle setting/resetting simply
		if (newEntityRowId == 0) {
			// Row id 0 means no selection: the value is emptied and hidden/disabled are reset,
			// because setEntityHidden and setEntityReadonly refuse those states for an empty
			// selection.
			entitySelectionValue.setEntityRowId(0);
			entitySelectionValue.setEntityValue("");
			entitySelectionValue.setChanged(true);
			entitySelectionValue.setHidden(false);
			entitySelectionValue.setDisabled(false);
			
			logManager.info("Entity selection for entity [" + entityCode + "] cleared");
			
			return;
		}
		
		// if new rowId value is invalid, reject
		if (!entityRowValues.containsKey(newEntityRowId)) throw new EntitySelectionException("Invalid rowId value [" + newEntityRowId + "] for entity [" + entityCode + "]");
		
		// Example: with rows {5:"A", 7:"B"} and current row 5, passing 7 sets row 7 and value "B";
		// passing 9 has already thrown above.
		entitySelectionValue.setEntityRowId(newEntityRowId);
		entitySelectionValue.setEntityValue(entityRowValues.get(newEntityRowId));
		entitySelectionValue.setChanged(true);
		
		logManager.info("Entity selection for entity [" + entityCode + "] changed to [" + entitySelectionValue.getEntityValue() + "]"); 
	}
	
	public final void setEntityValue(String entityCode, String newEntityValue) throws EntitySelectionException {
		EntitySelectionValueData entitySelectionValue = getEntityValueData(entityCode);
		Map<Integer, String> entityRowValues = getSelectionEntityRowValueData(entityCode);
		
		// Null is treated as the empty string, so it clears the selection.
		newEntityValue = (newEntityValue == null ? "" : newEntityValue);
		
		// check new value is different to current value. If not, do nothing
		if (entitySelectionValue.getEntityValue().equals(newEntityValue)) return;
		
		// handle setting/resetting simply
		if (!newEntityValue.equals("")) {
		
			// if changing to an existing row value, set new row id/value and update
			boolean isExistingValue = false;
			// The first row whose value matches wins; if two rows hold the same value, HashMap
			// iteration order decides which row id is stored.
			for (int rowId : entityRowValues.keySet()) {
				String entityValue = entityRowValues.get(rowId);
				if (entityValue.equals(newEntityValue)) {
					entitySelectionValue.setEntityRowId(rowId);
					entitySelectionValue.setEntityValue(entityValue);
					entitySelectionValue.setChanged(true);
					
					logManager.info("Entity selection for entity [" + entityCode + "] changed to [" + entityValue + "]"); 
					
					isExistingValue = true;
					break;
				}
			}
			
			// A value that is not a listed row is kept only when the selection's own
			// isSaveTypeInValue flag is set and validateTypeInValue returns null. Row id 0 then
			// marks it as a typed value.
			if (!isExistingValue) {
				// if new value is valid type-in, set rowId to zero, set value and update
				if (entitySelectionValue.isSaveTypeInValue()) {
					String validationMessage = EntitySelectionHelper.validateTypeInValue(entitySelectionValue, newEntityValue);
					if (validationMessage == null) {
						entitySelectionValue.setEntityRowId(0);
						entitySelectionValue.setEntityValue(newEntityValue);
						
						logManager.info("Entity selection for entity [" + entityCode + "] changed to new type-in value [" + entitySelectionValue.getEntityValue() + "]"); 
						
						entitySelectionValue.setChanged(true);
					}
					else {
						// otherwise reject
						throw new EntitySelectionException("Invalid value [" + newEntityValue + "] for entity [" + entityCode + "]: " + validationMessage);
					}
				} 
				else {
					// otherwise reject
					throw new EntitySelectionException("Invalid value [" + newEntityValue + "] for entity [" + entityCode + "]");
				}
			}
		}
		else {
			// An empty value clears the selection the same way setEntityRowId(0) does.
			entitySelectionValue.setEntityRowId(0);
			entitySelectionValue.setEntityValue("");
			entitySelectionValue.setChanged(true);
			entitySelectionValue.setHidden(false);
			entitySelectionValue.setDisabled(false);
			
			logManager.info("Entity selection for entity [" + entityCode + "] cleared");
		}
	}
	
	/**
	 * Hiding needs a valid value: either a positive row id, or a non-empty type-in value that
	 * passes validation. Otherwise an already hidden field is made visible again and a warning is
	 * logged. The changed flag is set only when the hidden state actually flips.
	 */
	public final void setEntityHidden(String entityCode, boolean isHidden) throws EntitySelectionException {
		EntitySelectionValueData entitySelectionValue = getEntityValueData(entityCode);
		
		if (isHidden) {
			// if entity selection does not contain a valid value we cannot allow hidden to be set
			if (entitySelectionValue.getEntityRowId() <= 0 && 
					!(entitySelectionValue.isSaveTypeInValue() && 
					entitySelectionValue.getEntityValue().length() > 0 &&
					EntitySelectionHelper.validateTypeInValue(entitySelectionValue, entitySelectionValue.getEntityValue()) == null)) {
				// if currently set to hidden, unhide the selection field
				if (entitySelectionValue.isHidden()) {
					entitySelectionValue.setHidden(false);
					entitySelectionValue.setChanged(true);
				}
				
				logManager.warn("Cannot set entity selection for entity [" + entityCode + "] to hidden as it does not contain a valid value");
			}
			else {
				// otherwise, set to hidden (if not already hidden)
				if (!entitySelectionValue.isHidden()) {
					logManager.info("Entity selection for entity [" + entityCode + "] set to hidden");
					
					entitySelectionValue.setHidden(true);
					entitySelectionValue.setChanged(true);
				}
			}
		}
		else {
			// unhide the field if currently hidden
			if (entitySelectionValue.isHidden()) {
				logManager.info("Entity selection for entity [" + entityCode + "] set to NOT hidden");
				
				entitySelectionValue.setHidden(false);
				entitySelectionValue.setChanged(true);
			}
		}
	}
	
	/**
	 * Same rules as setEntityHidden, applied to the disabled flag. Without a valid value,
	 * read-only is refused and a disabled field is re-enabled.
	 */
	public final void setEntityReadonly(String entityCode, boolean isReadonly) throws EntitySelectionException {
		EntitySelectionValueData entitySelectionValue = getEntityValueData(entityCode);
		
		if (isReadonly) {
			// if entity selection does not contain a valid value we cannot allow disabled to be set
			if (entitySelectionValue.getEntityRowId() <= 0 && 
					!(entitySelectionValue.isSaveTypeInValue() && 
					entitySelectionValue.getEntityValue().length() > 0 &&
					EntitySelectionHelper.validateTypeInValue(entitySelectionValue, entitySelectionValue.getEntityValue()) == null)) {
				// if currently set to disabled, enable the selection field
				if (entitySelectionValue.isDisabled()) {
					entitySelectionValue.setDisabled(false);
					entitySelectionValue.setChanged(true);
				}
				
				logManager.warn("Cannot set entity selection for entity [" + entityCode + "] to read only as it does not contain a valid value");
			}
			else {
				// otherwise, set to disabled (if not already disabled)
				if (!entitySelectionValue.isDisabled()) {
					logManager.info("Entity selection for entity [" + entityCode + "] set to read only");
					
					entitySelectionValue.setDisabled(true);
					entitySelectionValue.setChanged(true);
				}
			}
		}
		else {
			// enable the field if currently disabled
			if (entitySelectionValue.isDisabled()) {
				logManager.info("Entity selection for entity [" + entityCode + "] set to NOT read only");
				
				entitySelectionValue.setDisabled(false);
				entitySelectionValue.setChanged(true);
			}
		}
	}
	
	public final void setUpdateProcessingRequired() {
		logManager.info("Entity selection update processing required");
		
		// This flag is set on the whole selection, not on a single entity.
		this.entitySelection.setUpdateProcessingRequired(true);
	}
}
