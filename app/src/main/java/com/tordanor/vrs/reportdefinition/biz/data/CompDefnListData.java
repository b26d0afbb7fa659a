/*
 * Wraps a growable list of CompDefnViewData that can be added to one item at a time or in bulk,
 * and read by position or by count. The list is created empty with the object, so before any add
 * getSize is 0 and getAlCompDefns returns an empty list, not null.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;
import java.util.Collection;

// Holds a list of Component Definitions (CompDefnViewData objects).

public class  CompDefnListData extends SuperData
{
	private static final long serialVersionUID = 1L;
	
	private ArrayList<CompDefnViewData> alCompDefns = new ArrayList<CompDefnViewData>();	


	public void add(CompDefnViewData obj)
	{
		alCompDefns.add(obj);
	}
	
	
	/**
	 * This method adds all CompDefn objects of the given collection to arraylist alCompDefns.
	 */
	public void addCollection(Collection<CompDefnViewData> obj)
	{
		alCompDefns.addAll(obj);
	}
	
	/**
	 * This method returns alCompDefns object.
	 */
	public ArrayList<CompDefnViewData> getAlCompDefns()
	{
		// Returns the live list, not a copy, so changes made through it show up in getSize and
		// getCompAt.
		return alCompDefns;
	}

		
	public int getSize()
	{
		return alCompDefns.size();
	}
	
	
	public CompDefnViewData getCompAt(int iArrayIndex)
	{		
		// The index must run from 0 to getSize()-1, or ArrayList throws IndexOutOfBoundsException.
		return alCompDefns.get(iArrayIndex);		
	}
	
}
