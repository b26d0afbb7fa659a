/*
 * Extends ViewCompData with the IDs involved in copying a component: the source component ID and
 * the new component, widget and style IDs, all 0 until set. It overrides getUserId and setUserId
 * to read and write its own iUserId field.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class DuplicateCompData extends ViewCompData {
	
	//Original ComponentId
	private int iOrigCompId = 0;
	//New ComponentId
	private int iNewCompId = 0;
	//New WidgetModXMLID
	private int iNewWidgetId = 0;
	//New StyleId
	private int iNewStyleId = 0;
	// Id of the user making the changes.
	private int iUserId = 0;
	
	
	public DuplicateCompData(){
	}
	
	@Override
	public int getUserId()
	{
		return iUserId;
	}
	
	@Override
	public void setUserId(int iTmpUserId)
	{
		this.iUserId = iTmpUserId;
	}


	
	
	public int getNewComponentId()
	{
		return iNewCompId;
	}
	
	
	public void setNewComponentId(int iTmpCompId)
	{
		this.iNewCompId = iTmpCompId;
	}
	
	public int getNewWidgetId()
	{
		return iNewWidgetId;
	}
	
	
	public void setNewWidgetId(int iTmpWidgetId)
	{
		this.iNewWidgetId = iTmpWidgetId;
	}
	
	public int getNewStyleId()
	{
		return iNewStyleId;
	}
	
	
	public void setNewStyleId(int iTmpStyleId)
	{
		this.iNewStyleId = iTmpStyleId;
	}
		
	public int getOrigComponentId()
	{
		return iOrigCompId;
	}

	public void setOrigComponentId(int origCompId)
	{
		this.iOrigCompId = origCompId;
	}

	
}
