/*
 * Collects custom data records in insertion order in a raw ArrayList. getCustomData returns that
 * live list, and getCompAt casts the entry at a zero-based index back to a record.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import java.util.ArrayList;

/*
 * Groups a list of custom data records.
 * 
 * @see VRSCustomData
 * 
 */
public class VRSCustomListData {

	private ArrayList alCustomLD=new ArrayList();
	
	public void add(VRSCustomData vrsTmpCustomData) {
		alCustomLD.add(vrsTmpCustomData);
	}
	// return the no of records
	public int getSize() {
		return alCustomLD.size();		
	}
	
	public ArrayList getCustomData() {
		return alCustomLD;
	}
	
	public VRSCustomData getCompAt(int iIndex) {
		return (VRSCustomData) alCustomLD.get(iIndex);
	}	
}
