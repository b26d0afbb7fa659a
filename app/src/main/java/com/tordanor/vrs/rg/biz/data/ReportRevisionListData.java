/*
 * Wraps an ArrayList of ReportRevisionData rows that the constructor creates empty.
 * getReportRevisionFields and getAllRows both return that same live list. setReportRevisionFields
 * swaps in the caller's list, so every later read and write goes to it.
 */
package com.tordanor.vrs.rg.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

/** 	
* Purpose: This class holds an ArrayList of objects that contain data report fields
*/

public class ReportRevisionListData  implements Serializable
{
	ArrayList alReportRevisionFields;
	
	//Constructor for ReportRevisionListData class
	public ReportRevisionListData()
	{
		alReportRevisionFields = new ArrayList();
	}
	
	//	getter for report revision fields
	public ArrayList getReportRevisionFields()
	{
		return alReportRevisionFields;
	}
	
	// setter for report revision fields
	public void setReportRevisionFields(ArrayList AlTempReportRevisionFields)
	{
		// Passing null here makes later add, get, set and size calls throw NullPointerException.
		alReportRevisionFields = AlTempReportRevisionFields;
	}
	
	// add report revision fields
	public void addReportRevisionData(ReportRevisionData RprtReportRevision)
	{
		alReportRevisionFields.add(RprtReportRevision);
	}
	
	public ArrayList getAllRows()
	{
		return alReportRevisionFields;
	}
	
	// getter for field at index
	public ReportRevisionData getFieldAt(int iIndex)
	{
		ReportRevisionData ReportRevision;
		// Throws ClassCastException if an element of another type was put in through the raw list.
		ReportRevision = (ReportRevisionData) alReportRevisionFields.get(iIndex);
		return ReportRevision;
	}
	
	// setter for fields at index
	
	public void setFieldDataAt(int iIndex, ReportRevisionData ReportRevision)
	{
		// ArrayList.set only replaces an existing row: with 3 rows, index 3 throws
		// IndexOutOfBoundsException, so appending goes through addReportRevisionData.
		alReportRevisionFields.set(iIndex,ReportRevision);
	}
	// getter for size of the arraylist
	public int getSize()
	{
		return alReportRevisionFields.size();
	
	}
}
