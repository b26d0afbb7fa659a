/*
 * Holds an ordered list of records that form one grid group, and exposes its first record and
 * smallest row number to the group comparator.
 */
package com.tordanor.vrs3.rg2.util;

import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataRecord;

import java.util.ArrayList;

/**
 * An instance of this object contains zero or more data rows which all have the same Group order
 * column values and therefore sort the same in a Grid data set.
 */
public class GridGroupDataSet {
	private ArrayList<ComponentDataRecord> dataRecords = new ArrayList<ComponentDataRecord>();

	
	public GridGroupDataSet() {
	}
	
	public void addDataRec(ComponentDataRecord rec) {
		this.dataRecords.add(rec);
	}
	
	public int getMinimumRowNum() {
		// -1 marks that no record has been seen yet. The first record's row number replaces it,
		// and an empty group returns it unchanged.
		int minRowNum = -1;
		
		for (int i=0; i<this.dataRecords.size(); i++) {
			ComponentDataRecord rec = this.dataRecords.get(i);
			if (minRowNum == -1) {
				minRowNum = rec.getRowNum();
			}
			else if (rec.getRowNum() < minRowNum) {
				minRowNum = rec.getRowNum();
			}
		}
		
		return minRowNum;
	}

	public ComponentDataRecord getFirstDataRec() {
		ComponentDataRecord rec = null;
		
		if (this.dataRecords.size() > 0) {
			rec = this.dataRecords.get(0);
		}
		return rec;
	}
	
	public ArrayList<ComponentDataRecord> getDataRecords() {
		// Returns the live list, so callers adding to it change this group.
		return dataRecords;
	}
}
