/*
 * Extends ViewCompData with a referenced count, the key and description fields of one row, and a
 * row data string that stays null until set; EntityRowKeyDescList.getList fills the key and
 * description fields.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class EntityRowData extends ViewCompData {
	private int iReferenced;
	private EntityFieldData keyFieldData;
	private EntityFieldData descFieldData;
	private String rowData = null;
	
	public int getReferenced() {
		return iReferenced;
	}
	public void setReferenced(int iReferenced) {
		this.iReferenced = iReferenced;
	}
	
	public EntityFieldData getKeyFieldData() {
		return keyFieldData;
			}
	public void setKeyFieldData(EntityFieldData keyFldData) {
		keyFieldData = keyFldData;
	}
	
	public EntityFieldData getDescFieldData() {
		return descFieldData;
	}
	public void setDescFieldData(EntityFieldData descFldData) {
		descFieldData = descFldData;
	}
	
	public String getRowData() {
		return rowData;
	}
	public void setRowData(String rowData) {
		this.rowData = rowData;
	}
}
