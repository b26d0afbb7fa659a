/*
 * Holds one row for sorting: a row number fixed at construction and an ordered list of cells that
 * grows only through addDataColumn and is read-only through getDataColumns.
 */
package com.tordanor.vrs.dgs.biz.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DSTSortDataRecord {

	private int rowNum;
	private ArrayList dataColumns;

	public DSTSortDataRecord(int rowNum) {
		super();
		dataColumns = new ArrayList();
		this.rowNum = rowNum;
	}

	public int getRowNum() {
		return rowNum;
	}

	public List getDataColumns() {
		return Collections.unmodifiableList(dataColumns);
	}

	public DSTSortDataColumn getDataColumn(int i) {
		return (DSTSortDataColumn) dataColumns.get(i);
	}

	public void addDataColumn(DSTSortDataColumn dataColumn) {
		dataColumns.add(dataColumn);
	}

}
