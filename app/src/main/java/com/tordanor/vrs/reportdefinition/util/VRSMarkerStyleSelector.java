/*
 * Describes a chart marker by its style number, weight and RGB colour. The pattern, A value and
 * URL are fixed to defaults by the constructor. Construction fails when any colour channel is
 * outside 0 to 255.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;

//VRSMarkerStyleSelector Class*************************************************************
public class VRSMarkerStyleSelector
{
	String strURL = null;
	int iStyle,iWt,iPattern,iA,iRed,iGreen,iBlue,iIndex;
	StringBuilder sbXML = null;	
	
	//getfunctions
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
	public int getWt()
	{
		return iWt;
	}
	public int getStyle()
	{
		return iStyle;
	}
	
	//Constructor
	public VRSMarkerStyleSelector(int iTmpStyle,int iTmpWt,int iTmpRed,int iTmpGreen,int iTmpBlue) throws VermilionNonFatalException
	{
		iStyle = iTmpStyle;
		iWt = iTmpWt;
		iRed = iTmpRed;
		iGreen = iTmpGreen;
		iBlue = iTmpBlue;
		// Pattern and A are set to 0 and the URL to "NoPicture", the same defaults that
		// VRSColorSelector starts with.
		iPattern = 0;
		iA = 0;
		strURL = "NoPicture";
		
		//validate RGB values are within Range
		int iResult = Validations();
		// The constructor does not set the index, so getIndex returns 0; any channel out of range,
		// such as blue -5, throws with code 1109.
		if(iResult == 1)
		throw new VermilionNonFatalException("Error in VRSMarkerStyleSelector"+ "of VRSMarkerStyleSelector.java : RGB values invalid",1109);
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
