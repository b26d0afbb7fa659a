/*
 * Holds InputRSTData rows in insertion order, with indexed get, set and insert. getUnderlyingDS
 * filters rows by source type, and getMasterDSData picks out the first row flagged as master.
 * getAllRows and getInputRST hand out the live list itself, so changes through either show up
 * here, and setInputRST swaps that list out.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class InputRSTListData extends SuperData 
{
	private static final long serialVersionUID = 28000301285672543L;
	
	ArrayList<InputRSTData> alInputRSTData = null;
	
	
	public InputRSTListData()
	{
		alInputRSTData = new ArrayList<InputRSTData>();
	}
	
	/**
	 * Adds the input RST data to the list
	 * @param inputRST
	 */
	public void addInputRST(InputRSTData inputRST)
	{
		alInputRSTData.add(inputRST);
	}
	
	
	public void addInputRSTAt(int iIndex,InputRSTData inputRST)
	{
		// Follows ArrayList.add(index, element): later rows shift right, and an index outside
		// 0..size throws.
		alInputRSTData.add(iIndex,inputRST);
	}
	
	/**
	 * Returns the list of rows containing the data
	 * @return ArrayList - list of rows containing the data
	 */
	public ArrayList<InputRSTData> getAllRows()
	{
		return alInputRSTData;
	}
	
	
	
	/**
	 * @return Returns the alInputRSTData.
	 */
	public final ArrayList<InputRSTData> getInputRST() 
	{
		return alInputRSTData;
	}
	
	public InputRSTData getInputRSTAt(int iIndex)
	{
		InputRSTData inputRST = alInputRSTData.get(iIndex);
		return inputRST;
	}
		
	public int getSize()
	{
		int iSize = 0;
		try
		{
			// If setInputRST was given null, size() throws NullPointerException and the count
			// falls back to 0.
			iSize = alInputRSTData.size();
		}
		catch(NullPointerException npe)
		{
			iSize = 0;
		}
		return iSize;
	}
	
	public InputRSTListData getUnderlyingDS()
	{
		InputRSTData underlyingDS = null;
		InputRSTListData underlyingDSLD = new InputRSTListData();
		int iDSTs = this.getSize();
		int iDSType = 0;		
		for(int i=0;i<iDSTs;i++)
		{
			underlyingDS = alInputRSTData.get(i);
			iDSType = underlyingDS.getInputSourceType();
			// Keeps only rows whose source type is 2, 3 or 4, in their original order, in a new
			// list that shares the same row objects.
			if (iDSType==3 || 
					iDSType==4 ||
					iDSType==2 
					)
			{				
				underlyingDSLD.addInputRST(underlyingDS);
				underlyingDS = null;
			}
		}
		return underlyingDSLD;
	}
	
	/**
	 * @param alInputRSTData The alInputRSTData to set.
	 */
	public final void setInputRST(ArrayList<InputRSTData> alInputRSTData) 
	{
		this.alInputRSTData = alInputRSTData;
	}

	public void setInputRSTAt(int iIndex,InputRSTData inputRST)
	{
		 alInputRSTData.set(iIndex,inputRST);
	}
	
	public InputRSTData getMasterDSData()
	{
		int iDSTs = this.getSize();
		InputRSTData masterDSTData = null;
		for(int iIndex = 0;iIndex < iDSTs;iIndex++)
		{
			InputRSTData inputRST = this.getInputRSTAt(iIndex);
			// Returns the first row in list order with a nonzero master flag, or null when none is
			// flagged or the list is empty.
			if (inputRST.getIsMaster()!=0)
			{
				masterDSTData = inputRST;
				break;
			}
		}
		return masterDSTData;
	}

}
