/*
 * Describes a list bullet in one of two forms. The font form holds a character with a font, a size
 * and an RGB colour. The picture form holds only a URL. getIsPic returns 0 for an object built by
 * the font constructor and 1 for one built by the picture constructor.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;

public class VRSBulletSelector
{
	String strURL = null,strFont = null,strChar = null;
	int iSize,iRed,iGreen,iBlue,iIsPic;
	
	//Get functions
	public int getIsPic()
	{
		return iIsPic;
	}
	public int getFontSize()
	{
		return iSize;
	}
	public String getFontName()
	{
		return strFont;
	}
	public String getFontChar()
	{
		return strChar;
	}
	public String getURL()
	{
		return strURL;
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
	
	//Constructor for Font related object
	public VRSBulletSelector(int iTmpSize,int iTmpRed,int iTmpGreen,int iTmpBlue,String strTmpURL,String strTmpFont,String strTmpChar) throws VermilionNonFatalException
	{
		iSize = iTmpSize;
		iRed = iTmpRed;
		iGreen = iTmpGreen;
		iBlue = iTmpBlue;
		strURL = strTmpURL;
		strFont = strTmpFont;
		strChar = strTmpChar;
		iIsPic = 0;
		
		//validate RGB values are within Range
		int iResult = Validations();
		// Validations reads the fields through the getters, so it must run after all of them are
		// assigned; a channel such as red 256 throws with code 1109, and the object is never
		// returned.
		if(iResult == 1)
		throw new VermilionNonFatalException("Error in VRSColorSelector"+ "of VRSColorSelector.java : RGB values invalid",1109);
	}
	
	//Constructor for Picture related object
	public VRSBulletSelector(String strTmpURL) 
	{
		strURL = strTmpURL;
		// Size and the three colour channels stay at 0, and the font and character stay null; no
		// range check runs here.
		iIsPic = 1;
	}
	
	//validate RGB values are within Range
	public int Validations()
	{
		// Returns 1 if any channel is below 0 or above 255, otherwise 0. For example, (0, 255,
		// 255) gives 0 and (-1, 0, 0) gives 1.
		int iFlag = 0;
		if(getRed() > 255 || getRed() < 0 || getGreen() > 255 || getGreen() < 0 || getBlue() > 255 || getBlue() < 0)
			iFlag = 1;
		return iFlag;
	}		
}
