/*
 * Describes a line style with an RGB colour, a picture URL, a type string, a pattern and a weight.
 * Every value is fixed by the single constructor and then only read through getters. Construction
 * fails when any colour channel is outside 0 to 255.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;

//********************************VRSLineStyleSelector class**************************************
public class VRSLineStyleSelector
{	
	int iRed,iBlue,iGreen,iA = 0,iWt;
	String strURL = "NoPicture",strType = null;
	StringBuilder sbXML = null;
	int iIndex,iPattern,iType;
	
	//get functions
	
	public String getURL()
	{
		return strURL;
	}
	public int getPattern()
	{
		return iPattern;
	}
	public String getType()
	{
		return strType;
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
	public int getWt()
	{
		return iWt;
	}
	public int getGreen()
	{
		return iGreen;
	}
	
	public int getIndex()
	{
		return iIndex;
	}
	
	/**
	 * The parameters run red, blue, green, unlike the red, green, blue order in VRSColorSelector
	 * and VRSMarkerStyleSelector; swapping the last two colour arguments silently exchanges the
	 * channels.
	 */
	public VRSLineStyleSelector(int iTmpRed,int iTmpBlue,int iTmpGreen,String strTmpURL,String strTmpType,int iTmpPattern,int iTmpWt) throws VermilionNonFatalException
	{
		iRed = iTmpRed;
		iBlue = iTmpBlue;
		iGreen = iTmpGreen;
		// The index is not set by this constructor, so getIndex returns its default of 0.
		iA = 0;
		strURL = strTmpURL;
		strType = strTmpType;
		iPattern = iTmpPattern;
		iWt = iTmpWt;
		
		//validate RGB values are within Range
		int iResult = Validations();
		// Code 1109 is thrown after all fields are assigned, because Validations reads them
		// through the getters.
		if(iResult == 1)
		throw new VermilionNonFatalException("Error in VRSLineStyleSelector"+ "of VRSLineStyleSelector.java : RGB values invalid",1109);	
	}
	
	//validate RGB values are within Range
	public int Validations()
	{
		int iFlag = 0;
		if(getRed() > 255 || getRed() < 0 || getGreen() > 255 || getGreen() < 0 || getBlue() > 255 || getBlue() < 0)
			iFlag = 1;
		return iFlag;
	}
}
