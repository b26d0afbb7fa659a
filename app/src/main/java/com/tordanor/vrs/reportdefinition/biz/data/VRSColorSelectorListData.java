/*
 * Collects colour selectors into two separate append-only lists, one for additions and one for
 * modifications. Each list has its own size, whole-list and by-index accessors.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.reportdefinition.util.VRSColorSelector;

import java.io.Serializable;
import java.util.ArrayList;

public class VRSColorSelectorListData implements Serializable
{
	/**
	 * Both lists are raw and returned directly, so callers that add to them bypass the typed add
	 * and modify methods.
	 */
	private ArrayList alModifyVRSColorSelector = new ArrayList();
	private ArrayList alAddVRSColorSelector = new ArrayList();
	
	public void add(VRSColorSelector vrsTmpColorSelector)
	{
		alAddVRSColorSelector.add(vrsTmpColorSelector);
	}
	
	/**
	 * Only appends to the modify list; it does not look for or replace an existing entry, so
	 * duplicates are kept.
	 */
	public void modify(VRSColorSelector vrsTmpColorSelector)
	{
		alModifyVRSColorSelector.add(vrsTmpColorSelector);
	}
	
	public int getAddSize()
	{
		return alAddVRSColorSelector.size();
	}
	
	public int getModifySize()
	{
		return alModifyVRSColorSelector.size();
	}
	
	public ArrayList getAddArrayColorSelector()
	{
		return alAddVRSColorSelector;
	}
	
	public ArrayList getModifyArrayColorSelector()
	{
		return alModifyVRSColorSelector;
	}
	
	
	
	/**
	 * Reads only the add list; the index must be in 0 to getAddSize()-1, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public VRSColorSelector getAddCompAt(int iIndex)
	{
		return (VRSColorSelector)alAddVRSColorSelector.get(iIndex);
	}
	
	/**
	 * Reads only the modify list; the index must be in 0 to getModifySize()-1.
	 */
	public VRSColorSelector getModifyCompAt(int iIndex)
	{
		return (VRSColorSelector)alModifyVRSColorSelector.get(iIndex);
	}	

}
