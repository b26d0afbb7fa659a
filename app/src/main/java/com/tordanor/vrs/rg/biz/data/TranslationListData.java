/*
 * Collects TranslationData rows in insertion order, with a flag that callers set to say whether
 * more records exist.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class TranslationListData extends SuperData 
{
	
	private static final long serialVersionUID = 1L;
	
	ArrayList<TranslationData> alTranslationLD = null;	
    private boolean bHasMoreRecords  = false;

	//
	// Constructor
	//
    
	public TranslationListData()
	{
		alTranslationLD = new ArrayList<TranslationData>();
	}

	//
	// methods
	//
	public void add (TranslationData obj)
	{
		alTranslationLD.add(obj);
	}  

	public TranslationData getTranslationDataAt(int iIndex)
	{
		// The index must be in 0..getSize()-1; otherwise ArrayList.get throws
		// IndexOutOfBoundsException.
		return alTranslationLD.get(iIndex);
	}  

	public int getSize()
	{
		int iSize =0;
		if(alTranslationLD!=null)
		{
			return alTranslationLD.size();
		}
		return iSize;
	} 
   	public final boolean getHasMoreRecords()
	{
   		return bHasMoreRecords;
	}
   	public void setHasMoreRecords(boolean bHasMoreRecords)
   	{
   		this.bHasMoreRecords = bHasMoreRecords;
   	}
	/**
	 * Returns the live list, not a copy, so entries added through it are counted by getSize.
	 */
	public ArrayList<TranslationData> getTransTextList()
	{
		  return alTranslationLD;
	}	 
}
