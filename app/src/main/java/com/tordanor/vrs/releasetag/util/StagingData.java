/*
 * Holds one batch of staging data: the insert column list with its per-column types, the rows to
 * insert, and the column and where clause for a separate BLOB or CLOB update.
 */
package com.tordanor.vrs.releasetag.util;

import java.util.ArrayList;

public class StagingData {
	/**
	 * Defaults to an empty string, as do the two BLOB/CLOB fields, so these getters return
	 * non-null unless a setter is passed null.
	 */
	String insertColumns = "";
	/**
	 * Has no default, so getColumnTypeList returns null until setColumnTypeList is called.
	 */
	ArrayList<Integer> typeList;
	boolean blobUpdate = false;
	boolean clobUpdate = false;
	ArrayList<StagingDataRow> insertValues = new ArrayList<StagingDataRow>();
	String blobClobUpdateColumn = "";
	String blobClobUpdateWhere = "";
	
	public ArrayList<StagingDataRow> getInsertValues() {
		return insertValues;
	}
	
	public void setInsertValues(ArrayList<StagingDataRow> values) {
		this.insertValues = values;
	}
	
	public void setInsertColumns(String columns) {
		this.insertColumns = columns;
	}

	public String getInsertColumns() {
		return insertColumns;
	}
	
	public void setColumnTypeList(ArrayList<Integer> columnTypeList) {
		this.typeList = columnTypeList;
	}

	public ArrayList<Integer> getColumnTypeList() {
		return typeList;
	}

	public void setBlobUpdate(boolean blobUpdate) {
		this.blobUpdate = blobUpdate;
	}
	
	public void setClobUpdate(boolean clobUpdate) {
		this.clobUpdate = clobUpdate;
	}
	
	public boolean isBlobUpdate() {
		return blobUpdate;
	}
	
	public boolean isClobUpdate() {
		return clobUpdate;
	}

	public void setBlobClobUpdateColumn(String blobClobUpdateColumn) {
		this.blobClobUpdateColumn = blobClobUpdateColumn;
	}

	public String getBlobClobUpdateColumn() {
		return blobClobUpdateColumn;
	}

	public void setBlobClobUpdateWhere(String blobClobUpdateWhere) {
		this.blobClobUpdateWhere = blobClobUpdateWhere;
	}
	
	public String getBlobClobUpdateWhere() {
		return blobClobUpdateWhere;
	}
}
