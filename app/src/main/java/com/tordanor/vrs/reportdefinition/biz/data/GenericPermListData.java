/*
 * Wraps a list of GenericPermData that starts empty and can be appended to, replaced whole, or
 * read and overwritten by position. setAlGenericPerms takes the caller's list by reference, so
 * passing null makes later calls throw.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class GenericPermListData extends SuperData
{
	private ArrayList<GenericPermData> alGenericPerms = new ArrayList<GenericPermData>();

	public void add(GenericPermData obj)
	{
		alGenericPerms.add(obj);
	}

	/**
	 * @return Returns the alGenericPerms.
	 */
	public ArrayList<GenericPermData> getAlGenericPerms() {
		return alGenericPerms;
	}
	/**
	 * @param newArray The alGenericPerms to set.
	 */
	public void setAlGenericPerms(ArrayList<GenericPermData> newArray) {
		this.alGenericPerms = newArray;
	}	
	
	public GenericPermData getGenericPermDataAt(int iIndex)
	{
		return alGenericPerms.get(iIndex);
	}
	
	public int getSize()
	{
		return alGenericPerms.size();
	}
	
	public void setGenericPermDataAt(int iIndex, GenericPermData mInputPerm)
	{
		// Replaces the entry in place, so the index must already exist; this method cannot append.
		alGenericPerms.set(iIndex, mInputPerm);
	}
}
