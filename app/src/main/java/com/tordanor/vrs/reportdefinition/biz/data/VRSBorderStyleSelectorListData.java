/*
 * Keeps an ordered, untyped list of border style selectors, which can be found by position or by
 * line type. It also carries its own row ID, column ID, border type and row type values, which the
 * list operations never read or change.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.reportdefinition.util.VRSBorderStyleSelector;

import java.io.Serializable;
import java.util.ArrayList;

public class VRSBorderStyleSelectorListData implements Serializable
{
	/**
	 * A raw list, returned directly by getArrayLineSelector, so callers can change it in place.
	 */
	private ArrayList alVRSBorderStyleSelector = new ArrayList();

	public void add(VRSBorderStyleSelector vrsTmpBorderStyleSelector)
	{
		alVRSBorderStyleSelector.add(vrsTmpBorderStyleSelector);
	}

	public int getSize()
	{
		return alVRSBorderStyleSelector.size();
	}

	public ArrayList getArrayLineSelector()
	{
		return alVRSBorderStyleSelector;
	}

	/**
	 * Zero-based; throws IndexOutOfBoundsException outside 0 to getSize()-1.
	 */
	public VRSBorderStyleSelector getCompAt(int iIndex)
	{
		return (VRSBorderStyleSelector)alVRSBorderStyleSelector.get(iIndex);
	}

	/**
	 * Linear scan that returns the first element whose line type matches strType, ignoring case.
	 * Each element must have a line type that is not null.
	 */
	public VRSBorderStyleSelector getLineOfType(String strType){
		int iSize = alVRSBorderStyleSelector.size();
		int iFlagFound = 0;
		VRSBorderStyleSelector borderData = null;
		for(int i=0; i<iSize; i++)
		{
			borderData	= (VRSBorderStyleSelector)alVRSBorderStyleSelector.get(i);
			if(borderData.getLineType().equalsIgnoreCase(strType))
			{
				iFlagFound = 1;
				break;
			}
		}
		// The loop variable still holds the last element examined, so a search with no match must
		// clear it to return null.
		if(iFlagFound == 0)
		{
			borderData = null;
		}
		return borderData;
	}
	// Selector line data
	int iRowId;
	int iColId;
	String strBorderType;
	int    iRowType;
	
	/**
	 * The row, column, border type and row type values below are plain fields of the list object
	 * itself; they default to 0 or null and are not linked to any element.
	 */
	public void setRowId(int iRowId)
	{
		this.iRowId = iRowId;
	}
	public int getRowId()
	{
		return iRowId;
	}
	public void setColId(int iColId)
	{
		this.iColId = iColId;
	}
	public int getColId()
	{
		return iColId;
	}
	public void setBorderType(String strBorderType)
	{
		this.strBorderType = strBorderType;
	}
	public String getBorderType()
	{
		return strBorderType;
	}
	public void setRowType(int iRowType)
	{
		this.iRowType = iRowType;
	}
	public int getRowType()
	{
		return iRowType;
	}

}
