/*
 * Holds one RGB colour, optionally with an index, and rejects any channel outside 0 to 255 while
 * it is being constructed. No constructor or method of this class changes URL, pattern or A, so
 * they keep their starting values "NoPicture", 0 and 0.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;

//**********VRSColorSelector Class******************************************************************
public class VRSColorSelector
{
	int iRed,iGreen,iBlue;
	String strURL = "NoPicture";
	int iPattern = 0,iA = 0;
	StringBuilder sbColorXML = null;
	int iWt,iIndex;
	
	public VRSColorSelector(int iRed,int iGreen,int iBlue) throws VermilionNonFatalException
	{
		this.iRed = iRed;
		this.iGreen = iGreen;
		this.iBlue = iBlue;
		
		//validate RGB values are within Range
		int iResult = Validations();
		// This constructor throws with code 10, while the indexed constructor below uses 1109, so
		// callers that check the code see different values for the same range error.
		if(iResult == 1)
		throw new VermilionNonFatalException("Error in VRSColorSelector"+ "of VRSColorSelector.java : RGB values invalid",10);
	}

	//Constructor with an index
	public VRSColorSelector(int iRed,int iGreen,int iBlue,int iTmpIndex) throws VermilionNonFatalException
	{
		this.iRed = iRed;
		this.iGreen = iGreen;
		this.iBlue = iBlue;
		// The index is stored without a range check; the three-argument constructor leaves it at
		// 0.
		this.iIndex = iTmpIndex;
		
		//validate RGB values are within Range
		int iResult = Validations();
		if(iResult == 1)
		throw new VermilionNonFatalException("Error in VRSColorSelector"+ "of VRSColorSelector.java : RGB values invalid",1109);
	}
	
	//Get Functions
	
	public String getURL()
	{
		return strURL;
	}
	public int getPattern()
	{
		return iPattern;
	}
	public int getA()
	{
		return iA;
	}
	public int getRed()
	{
		return iRed;
	}
	public int getBlue()
	{
		return iBlue;
	}
	public int getGreen()
	{
		return iGreen;
	}
	
	public int getIndex()
	{
		return iIndex;
	}
	
	//validate RGB values are within Range
	public int Validations()
	{
		// Returns 1 if any channel falls outside 0 to 255, otherwise 0. For example, (255, 0, 128)
		// gives 0 and (0, 300, 0) gives 1.
		int iFlag = 0;
		if(getRed() > 255 || getRed() < 0 || getGreen() > 255 || getGreen() < 0 || getBlue() > 255 || getBlue() < 0)
			iFlag = 1;
		return iFlag;
	}
}
