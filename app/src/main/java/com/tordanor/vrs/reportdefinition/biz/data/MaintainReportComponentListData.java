/*
 * Extends the viewed component list with an owner value and a mode, and turns its components into
 * a deletion list of component definition IDs.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;

import java.util.ArrayList;

/**
 * Component list data used when maintaining report components.
 */
public class MaintainReportComponentListData extends ViewCompListData
{
	/**
	 * Both fields are plain ints that default to 0; this class only stores and returns them.
	 */
	int iBelongsTo;
	int iMode;
	
	/**
	* Get a value indicating which component this list belongs to.
	* @return see above.
	*/
	public int getBelongsTo()
	{
		return iBelongsTo;
	}

	/**
	* Set a value indicating which component this list belongs to.
	* @param newBelongsTo a value indicating which component this list belongs to.
	*/
	public void setBelongsTo(int newBelongsTo)
	{
		iBelongsTo = newBelongsTo;
	}

	/**
	* Get a value of mode.
	* @return see above.
	*/
	public int getMode()
	{
		return iMode;
	}

	/**
	* Set a value of mode.
	* @param newMode a value of mode.
	*/
	public void setMode(int newMode)
	{
		iMode = newMode;
	}

	/**
	* Report the components to be deleted.
	* @return new CompDefnListData with details of components to be deleted.
	*/
	public CompDefnListData getComponentsToBeDeleted()
	{
		int iComponents = 0;
		ArrayList alComponents = super.getComponents();
		ViewCompData componentData = null;
		// A null component list leaves the count at 0, so the method returns an empty
		// CompDefnListData instead of failing.
		if (alComponents != null)
			{ iComponents = alComponents.size();}
		
		CompDefnListData delComponentsLD = new CompDefnListData();
		CompDefnViewData delComponent = null;
		for (int i = 0; i < iComponents; i++)
		{
			// Each entry must be a ViewCompData; its numeric compId becomes the string ID of one
			// new CompDefnViewData, in list order, so IDs 7 and 12 become "7" and "12".
			componentData = (ViewCompData) alComponents.get(i);
			delComponent = new CompDefnViewData();
			delComponent.setStrCompDefnID(String.valueOf(componentData.getCompId()));
			delComponentsLD.add(delComponent);
			
			delComponent = null;
			componentData = null;
		}
		return delComponentsLD;
	}
}
