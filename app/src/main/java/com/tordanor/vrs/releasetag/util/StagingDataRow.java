/*
 * Holds one staged row as plain mutable fields: the values and argument text for an insert, a
 * CLOB/BLOB value, and integers for the where clause of a separate CLOB/BLOB update.
 */
package com.tordanor.vrs.releasetag.util;

import java.util.ArrayList;

public class StagingDataRow
{
	/**
	 * Both lists start null until set, and the getters hand back the stored list itself, so
	 * callers share it and must check for null.
	 */
	ArrayList<String> insertValues = null; 
	String clobBlobValue = "";
	ArrayList<Integer> clobBlobUpdateWhereValues = null;
	String insertArgs = "";
	
	public ArrayList<String> getInsertValues()
	{
		return insertValues;
	}
	
	public void setInsertValues(ArrayList<String> value)
	{
		this.insertValues = value;
	}
	
	public String getInsertArgs()
	{
		return insertArgs;
	}
	public void setInsertArgs(String value)
	{
		this.insertArgs = value;
	}
	
	public void setClobBlobValue(String value)
	{
		clobBlobValue = value;
	}
	
	public String getClobBlobValue()
	{
		return clobBlobValue;
	}
	
	public void setClobBlobUpdateWhereValues(ArrayList<Integer> updateValue)
	{
		clobBlobUpdateWhereValues = updateValue;
	}
	
	public ArrayList<Integer> getClobBlobUpdateWhereValues()
	{
		return clobBlobUpdateWhereValues;
	}
}
