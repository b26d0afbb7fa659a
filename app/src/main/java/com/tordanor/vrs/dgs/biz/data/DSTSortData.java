/*
 * Collects a table of column names, column types and records, each added one at a time. The list
 * getters return unmodifiable views, so only the add methods change the contents, and later
 * additions show through views already handed out. The name and type lists are filled
 * independently, and nothing here checks that they stay the same length.
 */
package com.tordanor.vrs.dgs.biz.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DSTSortData {

	private ArrayList dataColumnNames;
	private ArrayList dataColumnTypes;
	private ArrayList dataRecords;

	public DSTSortData() {
		super();
		dataColumnNames = new ArrayList();
		dataColumnTypes = new ArrayList();
		dataRecords = new ArrayList();
	}

	public List getDataColumnNames() {
		return Collections.unmodifiableList(dataColumnNames);
	}

	public String getDataColumnName(int i) {
		return (String) dataColumnNames.get(i);
	}

	public void addDataColumnName(String dataColumnName) {
		dataColumnNames.add(dataColumnName);
	}

	public List getDataColumnTypes() {
		return Collections.unmodifiableList(dataColumnTypes);
	}

	public String getDataColumnType(int i) {
		return (String) dataColumnTypes.get(i);
	}

	public void addDataColumnType(String dataColumnType) {
		dataColumnTypes.add(dataColumnType);
	}

	public List getDataRecords() {
		return Collections.unmodifiableList(dataRecords);
	}

	public DSTSortDataRecord getDataRecord(int _rowNum) {
		return (DSTSortDataRecord) dataRecords.get(_rowNum);
	}

	public void addDataRecord(DSTSortDataRecord _dataRecord) {
		dataRecords.add(_dataRecord);
	}

}
