/*
 * Collects ComponentDataRecord objects for one grid group in the order they are added, and reports
 * the smallest row number and the first record added.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.rg.biz.data.ComponentDataRecord;

import java.util.ArrayList;

public class GridGroupDataSet {

	private ArrayList<ComponentDataRecord> dataRecords = new ArrayList<ComponentDataRecord>();
	
	public GridGroupDataSet() {
	}
	
	public void addDataRec(ComponentDataRecord rec) {
		dataRecords.add(rec);
		
	}

	public int getMinimumRowNum() {
		
		// -1 means unset and is also what an empty set returns; rows 5, 3, 7 give 3.
		int minRowNum = -1;
		for (int i = 0; i < dataRecords.size(); i++) {
			
			ComponentDataRecord rec = dataRecords.get(i);
			
			if (minRowNum == -1 || rec.getRowNum() < minRowNum) {
				minRowNum = rec.getRowNum();
			}
		}
		
		return minRowNum;
	}
	
	public ComponentDataRecord getFirstDataRec() {
		
		if (dataRecords.size() > 0)
			return dataRecords.get(0);
		
		return null;
	}

	public ArrayList<ComponentDataRecord> getDataRecords() {
		// Returns the live list, so any change a caller makes alters this set.
		return dataRecords;
	}
	
}
