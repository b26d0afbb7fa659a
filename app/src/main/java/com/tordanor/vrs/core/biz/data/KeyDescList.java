/*
 * A list of KeyDescData rows, with header text, data types and data formats for the key and
 * description columns. Rows live in alRows, inherited from AbstractDataList. updateRow replaces a
 * row matched by compId, and removeRow deletes one.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

import java.io.Serializable;

public class KeyDescList extends AbstractDataList implements Serializable
{
	private String keyText, descText;
	private String keyDataType, descDataType;
	/**
	 * Formats default to the empty string, while types and header texts stay null until set.
	 */
	private String keyDataFormat = "", descDataFormat = "";

	public KeyDescList()
	{
	}
  
	public void setKeyDataType(String type)
	{
		this.keyDataType = type;
	}
	
	public void setDescDataType(String type)
	{
		this.descDataType = type;
	}
	
	public String getKeyDataType()
	{
		return keyDataType;
	}
	
	public String getDescDataType()
	{
		return descDataType;
	}
	
	public void setKeyDataFormat(String format)
	{
		this.keyDataFormat = format;
	}
	
	public void setDescDataFormat(String format)
	{
		this.descDataFormat = format;
	}
	
	public String getKeyDataFormat()
	{
		return keyDataFormat;
	}
	
	public String getDescDataFormat()
	{
		return descDataFormat;
	}
	
	public void setKeyText(String text)
	{
		this.keyText = text;
	}
	
	public void setDescText(String text)
	{
		this.descText = text;
	}
	
	public String getKeyText()
	{
		return keyText;
	}
	
	public String getDescText()
	{
		return descText;
	}

	/**
	 * A method to update an element that is in list, matched by comp Id.
	 * 
	 * @param obj -
	 *            obj that is updated
	 * @return boolean - true if element is updated successfully
	 */
	public boolean updateRow(KeyDescData obj)
	{
		// The loop has no break, so with duplicate compIds the last match wins: for ids [7, 9, 7],
		// updating 7 replaces index 2 and leaves index 0 untouched.
		int rowId = obj.getCompId();
		KeyDescData compData = null;
		int iRowIndex = -1;
		boolean bSuccess = false;
		for (int iIndex = 0; iIndex < alRows.size(); iIndex++)
		{
			// Every row is cast to KeyDescData, so any other row type in alRows raises
			// ClassCastException here; removeRow casts only to ViewCompData.
			compData = (KeyDescData) alRows.get(iIndex);
			if (compData.getCompId() == rowId)
			{
				iRowIndex = iIndex;
			}
		}
		// When no row matches, the list is left unchanged and false is returned; the object is not
		// appended.
		if (iRowIndex >= 0)
		{
			setRowAt(iRowIndex, obj);
			bSuccess = true;
		}
		return bSuccess;
	}

	/**
	 * The API gets the compdata from compId and removes it from list
	 * 
	 * @param iCompId -
	 *            comp Id of obj to be removed
	 * @return boolean - true if the row was removed.
	 */
	public boolean removeRow(int iCompId)
	{
		ViewCompData compData = null;
		boolean bSuccess = false;
		for (int iIndex = 0; iIndex < alRows.size(); iIndex++)
		{
			compData = (ViewCompData) alRows.get(iIndex);
			if (compData.getCompId() == iCompId)
			{
				// Only the first matching row is removed. Removing inside the index loop is fine
				// here because the break follows right after.
				alRows.remove(iIndex);
				bSuccess = true;
				break;
			}
		}
		return bSuccess;
	}

}
