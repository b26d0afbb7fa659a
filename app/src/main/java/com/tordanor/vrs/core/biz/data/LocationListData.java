/*
 * Wraps a raw ArrayList of location values. add appends a value. setLocationAt inserts at an index
 * and shifts later entries rather than replacing them. getLocations returns the live list, and
 * setLocations swaps in another list.
 */
package com.tordanor.vrs.core.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationListData implements Serializable
{

	/**
	 * A raw list, so it accepts any object, and readers get back plain Objects.
	 */
	ArrayList alLocation = new ArrayList();
	String strLocation = null;

	public LocationListData()
	{ }

	/**
	 * Allows the addition of an Object (such as a String) to the end of
	 * values collection.
	 * 
	 * @param obj An Object (usually of type String) to be added to
	 *            the values collection.
	 */
	public void add(Object obj)
	{
		alLocation.add(obj);
	}

	public Object getLocationAt(int iIndex)
	{
		Object obj = null;
		// ArrayList.get throws IndexOutOfBoundsException for an index below 0 or at or beyond
		// getSize().
		obj = (Object) alLocation.get(iIndex);
		return obj;
	}

	public void setLocationAt(int iIndex, String strInputLocation)
	{
		// strLocation only remembers the last value passed to setLocationAt; nothing here reads
		// it.
		strLocation = strInputLocation;
		// Inserts rather than replaces: for [a, b], setLocationAt(1, "x") gives [a, x, b]. Index
		// may range from 0 to size, and anything outside that throws IndexOutOfBoundsException.
		alLocation.add(iIndex, strLocation);
	}

	public int getSize()
	{
		return alLocation.size();
	}

	public ArrayList getLocations()
	{
		return alLocation;
	}
  
  public void setLocations(ArrayList alInputLocation)
  {
    alLocation = alInputLocation;
    return;
  }

}
