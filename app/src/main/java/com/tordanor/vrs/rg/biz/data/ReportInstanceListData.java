/*
 * Collects report list entries in an ArrayList together with a long hash value supplied by the
 * caller. add and getReportInstanceAt work with ViewReportListData, but the list is public and
 * untyped, so direct additions bypass that type.
 */
package com.tordanor.vrs.rg.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * Purpose:		This class holds an ArrayList of report instance data objects.
 */

public class ReportInstanceListData implements Serializable {
	public ArrayList	alReportInstance		= new ArrayList();
	private long					lHashValue;
	
	
	/*
	 *@param obj is of type ViewReportListData
	 */
	public void add(ViewReportListData obj) {
		alReportInstance.add(obj);
	}
	
	public ViewReportListData  getReportInstanceAt(int iIndex) {
		// An index outside 0..getSize()-1 throws IndexOutOfBoundsException, and an element that is
		// not a ViewReportListData throws ClassCastException here.
		return ((ViewReportListData  )alReportInstance.get(iIndex));
	}

	/*
	 *@return the ArrayList of Report instance data
	 */ 
	public ArrayList getAllReportInstance() {
		return alReportInstance;
	}
	
	
	public int getSize(){
		return alReportInstance.size();
	}

	/**
	 *@return the hash value of the data
	 */
	public long getHashValue() {
		// Nothing in this class computes the hash; the value is whatever setHashValue last stored,
		// or 0.
		return this.lHashValue;
	}
	
	/**
	 * This method sets the hash value of the data
	 *
	 * @param hashValue
	 */
	public void setHashValue(long hashValue) {
		 this.lHashValue = hashValue;
	 }
	
	
}
