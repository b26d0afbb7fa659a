/*
 * Describes one entity a user picks a value for: its identity and type, the widget used to pick
 * it, the key and description fields behind it, its candidate rows, and the current choice. The
 * choice is held both as a row ID and as a stored text value. Candidate rows are added through
 * addEntityRowValueData, then resolved by row ID or key; setEntityRowIdFromKeyValue,
 * getEntityRowDesc and getEntityFilterDropdownValue all build on that. Type, widget and key data
 * type can be set from enum values or from integer and string codes that the overloads translate.
 */
package com.tordanor.vrsgwt.shared.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Class used to represent entity values selected for a given user.
 */
public class EntitySelectionValueData implements Serializable {
	private static final long serialVersionUID = 1L;

	// Enumeration of entity types that are maintained by the system.
	public enum EntityType {
		SECONDARY_ENTITY,	// Entity value maintained by user
		PRIMARY_ENTITY,		// Primary entity
		SYSTEM_DATE_ENTITY,	// Entity maintains system date setting
		SYSTEM_LANGUAGE_ENTITY,	// Entity maintains system languages
		GLOBAL_ENTITY		// Global entity
	}
	
	/**
	 * Enumeration for the supported entity selection objects that can be used to make
	 * entity selections.
	 */
	public enum SelectionType {
		CALENDAR,		// Custom calendar toolbar element
		DROPDOWN,		// Selection using dropdown selection widget
		TYPE_IN,		// Selection using a type in text widget
		FILTERED_DROPDOWN,	// Selection using a filtered dropdown widget
		SELECTOR			// Custom selection using a selector view
	}
	
	/**
	 * Enumeration for supported field data types.
	 */
	public enum FieldDataType {
		DATETIME,
		DECIMAL,
		INTEGER,
		TEXT
	}
	
	private int	entityId;	// Entity ID
	private String entityCode;	// Entity's code
	private String entityName;	// Name of the entity
	/**
	 * New instances default to a secondary entity picked with a dropdown. These defaults also
	 * remain when the code-based setters receive a code they do not recognise.
	 */
	private EntityType entityType = EntityType.SECONDARY_ENTITY;	// Default entity type
	private boolean saveTypeInValue;	// True if value typed in by user is saved
	private SelectionType selectionType = SelectionType.DROPDOWN;	// Selection control used for entity
	/**
	 * Zero means no row is chosen, and both getEntityFilterDropdownValue and
	 * setEntityRowIdFromKeyValue rely on that meaning.
	 */
	private int entityRowId;	// ID of the entity row selection
	private String entityValue;			// Storable value for the selection
	private int keyFieldId;		// Key field ID
	private String keyFieldName;	// Name of the key field
	private String descFieldName;	// Name of the description field
	private boolean keySameAsDesc;	// Key field content provided is same as description
	private FieldDataType	keyFieldDataType;	// Key field's data type
	private String keyFieldFormat;	// Key field's format
	private ArrayList<EntityRowValueData> entityRowValues = new ArrayList<EntityRowValueData>();
	private Set<Integer>	entityRefs = new HashSet<Integer>();	// Referenced entity IDs
	private boolean	isHidden;
	private boolean	isDisabled;
	private boolean	isChanged;
	private int	sortValue;

	/**
	 * Public no-argument constructor required for serialization.
	 */
	public EntitySelectionValueData() {
		super();
	}
	
	public EntitySelectionValueData(int entityId) {
		// Delegates with row ID 0, so the entity starts with no row chosen.
		this(entityId, 0);
	}
	
	public EntitySelectionValueData(int entityId, int entityRowId) {
		this.entityId = entityId;
		this.entityRowId = entityRowId;
	}
	
	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	/**
	 * Codes 1 to 4 map to the non-secondary types, mirroring getEntityTypeAsInt. Any other code,
	 * including 0, leaves the current type unchanged rather than setting SECONDARY_ENTITY.
	 */
	public void setEntityType(int type) {
		switch(type) {
		case 1:	// Primary entity
			this.entityType = EntityType.PRIMARY_ENTITY;
			break;
		case 2:	// System date entity
			this.entityType = EntityType.SYSTEM_DATE_ENTITY;
			break;
		case 3:	// System language entity
			this.entityType = EntityType.SYSTEM_LANGUAGE_ENTITY;
			break;
		case 4:	// Global entity
			this.entityType = EntityType.GLOBAL_ENTITY;
			break;
		}
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	public boolean isSaveTypeInValue() {
		return saveTypeInValue;
	}

	public void setSaveTypeInValue(boolean saveTypeInValue) {
		this.saveTypeInValue = saveTypeInValue;
	}

	public SelectionType getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(String selectionType) {
		// Short codes are matched ignoring case; for example, "CAL" gives CALENDAR. No code maps
		// to DROPDOWN, so an unrecognised string keeps the current value, which is DROPDOWN by
		// default.
		if (selectionType.equalsIgnoreCase("cal"))
			this.selectionType = SelectionType.CALENDAR;
		else if (selectionType.equalsIgnoreCase("sel"))
			this.selectionType = SelectionType.SELECTOR;
		else if(selectionType.equalsIgnoreCase("filterdrop"))
			this.selectionType = SelectionType.FILTERED_DROPDOWN;
		else if (selectionType.equalsIgnoreCase("type"))
			this.selectionType = SelectionType.TYPE_IN;
	}

	public void setSelectionType(SelectionType selectionType) {
		this.selectionType = selectionType;
	}
	
	public int getEntityRowId() {
		return entityRowId;
	}

	public void setEntityRowId(int entityRowId) {
		this.entityRowId = entityRowId;
	}

	public String getEntityValue() {
		return entityValue;
	}

	public void setEntityValue(String entityValue) {
		this.entityValue = entityValue;
	}

	public int getKeyFieldId() {
		return keyFieldId;
	}

	public void setKeyFieldId(int keyFieldId) {
		this.keyFieldId = keyFieldId;
	}

	public String getKeyFieldName() {
		return keyFieldName;
	}
	
	public void setKeyFieldName(String keyFieldName) {
		this.keyFieldName = keyFieldName;
	}
	
	public String getDescFieldName() {
		return descFieldName;
	}

	public void setDescFieldName(String descFieldName) {
		this.descFieldName = descFieldName;
	}

	public boolean isKeySameAsDesc() {
		return keySameAsDesc;
	}
	
	public void setKeySameAsDesc(boolean keySameAsDesc) {
		this.keySameAsDesc = keySameAsDesc;
	}

	public FieldDataType getKeyFieldDataType() {
		return keyFieldDataType;
	}
	
	public void setKeyFieldDataType(FieldDataType keyFieldDataType) {
		this.keyFieldDataType = keyFieldDataType;
	}
	
	public void setKeyFieldDataType(String keyFieldDataType) {
		// Unlike the selection type parser, any unrecognised string here, including an empty one,
		// falls through to TEXT.
		if (keyFieldDataType.equalsIgnoreCase("decimal"))
			this.keyFieldDataType = FieldDataType.DECIMAL;
		else if (keyFieldDataType.equalsIgnoreCase("integer"))
			this.keyFieldDataType = FieldDataType.INTEGER;
		else if(keyFieldDataType.equalsIgnoreCase("datetime"))
			this.keyFieldDataType = FieldDataType.DATETIME;
		else
			this.keyFieldDataType = FieldDataType.TEXT;
	}
	
	public String getKeyFieldFormat() {
		return keyFieldFormat;
	}
	public void setKeyFieldFormat(String keyFieldFormat) {
		this.keyFieldFormat = keyFieldFormat;
	}
	
	// Method returns a description given a key and a description value
	public String getEntityRowDesc(String keyVal, String descVal) {
		// A key that is empty or only whitespace yields an empty string even when a description
		// exists. Otherwise key "10" and description "Sales" give "10 - Sales", or just "10" when
		// keySameAsDesc is set.
		String retVal = "";
		if (keyVal.trim().length() > 0) {
			if (keySameAsDesc)
				retVal = keyVal;
			else
				retVal = keyVal + " - " + descVal;
		}
		
		return retVal;
	}
	
	public boolean isHidden() {
		return isHidden;
	}
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}
	public boolean isDisabled() {
		return isDisabled;
	}
	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}
	public boolean isChanged() {
		return isChanged;
	}
	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}
	public int getSortValue() {
		return sortValue;
	}
	public void setSortValue(int sortValue) {
		this.sortValue = sortValue;
	}
	
	// Getter and adder for entity row values
	public ArrayList<EntityRowValueData> getEntityRowValues() {
		// The field itself is returned, so changes a caller makes to the list affect later
		// lookups.
		return entityRowValues;
	}
	
	public void addEntityRowValueData(EntityRowValueData entityRowValueData) {
		// Rows are appended without a duplicate check, so if two rows share an ID, lookups by that
		// ID return the one added first.
		this.entityRowValues.add(entityRowValueData);
	}
	
	public EntityRowValueData getEntityRowValue(int entityRowId) {
		EntityRowValueData retVal = null;
		// Searches the rows in order by row ID and returns null when none has that ID.
		for (EntityRowValueData entityRowValueData : this.entityRowValues) {
			if (entityRowValueData.getEntityRowId() == entityRowId) {
				retVal = entityRowValueData;
				break;
			}
		}
		
		return retVal;
	}
	
	public String getEntityRowValueString(int entityRowId) {
		String retVal = "";
		EntityRowValueData rowValue = getEntityRowValue(entityRowId);
		// A missing row gives an empty string rather than null.
		if (rowValue != null)
			retVal = rowValue.getKeyValue();
		
		return retVal;
	}
	
	/**
	 * Returns description of specified entity row.  The description returned
	 * contains both the key and the description information.
	 */
	public String getEntityRowDesc(int entityRowId) {
		String retVal = "";
		EntityRowValueData rowValue = getEntityRowValue(entityRowId);
		// The text is formatted through the two-argument getEntityRowDesc, so a row whose key is
		// blank also produces an empty string.
		if (rowValue != null)
			retVal = getEntityRowDesc(rowValue.getKeyValue(), rowValue.getDescValue());
		
		return retVal;
	}
	
	/**
	 * Sets the entity row ID given the value of the key field.
	 */
	public void setEntityRowIdFromKeyValue(String entityKeyValue) {
		// Clearing the ID first means an unmatched key leaves it at 0 instead of keeping the
		// previous choice. Matching is exact and case-sensitive, and the first row with that key
		// wins.
		setEntityRowId(0);
		for (EntityRowValueData entityRowValueData : this.entityRowValues) {
			if (entityRowValueData.getKeyValue().equals(entityKeyValue)) {
				setEntityRowId(entityRowValueData.getEntityRowId());
				break;
			}
		}
	}
	
	/**
	 * Returns entity type setting as integer value.
	 */
	public int getEntityTypeAsInt() {
		int retVal = 0;
		// SECONDARY_ENTITY has no case here and yields 0, and setEntityType(int) ignores 0 rather
		// than mapping it back.
		switch(getEntityType()) {
		case PRIMARY_ENTITY:
			retVal = 1;
			break;
		case SYSTEM_DATE_ENTITY:
			retVal = 2;
			break;
		case SYSTEM_LANGUAGE_ENTITY:
			retVal = 3;
			break;
		case GLOBAL_ENTITY:
			retVal = 4;
			break;
		}
		
		return retVal;
	}
	
	/**
	 * Method returns value to be used as a key for searching.  Without a selected
	 * row the stored entity value is returned; otherwise the key value of the
	 * selected row, falling back to the stored entity value if the row is not found.
	 */
	public String getEntityFilterDropdownValue() {
		String retVal;
		// For example, with row ID 7 and a candidate row 7 keyed "A1", the result is "A1".
		if (getEntityRowId() == 0) {
			// No row selected: use the stored value as is.
			retVal = getEntityValue();
		}
		else {
			// Use the key value of the selected row.
			EntityRowValueData currentRow = getEntityRowValue(getEntityRowId());
			if (currentRow != null)
				retVal = currentRow.getKeyValue();
			else
				retVal = getEntityValue();
		}
		
		return retVal;
	}
	
	public Set<Integer> getEntityRefs() {
		// The set is handed out by reference, and setEntityRefs stores the given set itself, so
		// the caller and this object share it.
		return entityRefs;
	}

	public void setEntityRefs(Set<Integer> entityRefs) {
		this.entityRefs = entityRefs;
	}
}
