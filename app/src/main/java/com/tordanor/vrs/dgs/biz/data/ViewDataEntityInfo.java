/*
 * Describes one selected entity in a DST input: its ID, code, name and type, plus the row ID,
 * field ID and raw string value that ViewDataInputListData uses to decide how the selection is
 * handled. A row ID of 0 marks a newly added entity, and -1 marks a typed-in value whose field ID
 * and value are copied into EntityFieldData for validation; entries with any other row ID go into
 * neither of those lists.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

/**
 * ViewDataEntityInfo represents the details of Entity 
 */
public class ViewDataEntityInfo extends ViewCompData {

	private int iEntityId;
	private String strEntityCode;
	private String strEntityName;
	
	/**
	 * Type of the Entity
	 */
	private int iEntityType;
	private int iRowID;
	private int iFieldID;
	private String strValue;

	public int getFieldID() {
		return this.iFieldID;
	}

	public void setFieldID( final int newFieldID ) {
		this.iFieldID = newFieldID;
	}

	public int getRowID() {
		return this.iRowID;
	}

	public void setRowID( final int newRowID ) {
		this.iRowID = newRowID;
	}

	public String getValue() {
		return this.strValue;
	}

	public void setValue( final String newValue ) {
		this.strValue = newValue;
	}

	public int getEntityId() {
		return iEntityId;
	}

	public void setEntityId(final int entityId) {
		this.iEntityId = entityId;
	}

	public String getEntityCode() {
		return strEntityCode;
	}

	public void setEntityCode(final String strEntityCode) {
		this.strEntityCode = strEntityCode;
	}

	public String getEntityName() {
		return strEntityName;
	}

	public void setEntityName(final String strEntityName) {
		this.strEntityName = strEntityName;
	}

	public int getEntityType() {
		return iEntityType;
	}

	public void setEntityType(final int entityType) {
		this.iEntityType = entityType;
	}
}
