/*
 * Keeps an ordered, untyped list of style groups, appended with add and read by zero-based index
 * or as the whole list.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class StyleGroupListData extends SuperData
{
    /**
     * A raw, public list: code that adds to it directly can insert any type, which getStyleGroupAt
     * would then fail to cast.
     */
    public ArrayList alStyleGroups = new ArrayList();
    
    public void add(StyleGroupData obj){
        alStyleGroups.add(obj);
	}
	
	public ArrayList getAlStyleGroups(){
		return alStyleGroups;
	}
	
	/**
	 * Throws IndexOutOfBoundsException outside 0 to getSize()-1, and ClassCastException if the
	 * element there is not a StyleGroupData.
	 */
	public StyleGroupData getStyleGroupAt(int iIndex)
	{
	    return (StyleGroupData)alStyleGroups.get(iIndex);
	}
	
	public int getSize()
	{
	    return alStyleGroups.size();
	}
}
