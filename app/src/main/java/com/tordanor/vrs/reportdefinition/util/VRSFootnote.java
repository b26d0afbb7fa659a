/*
 * Mutable settings holder for one footnote, covering its text, symbol, position, font styling and
 * colour. Each setter stores its argument as given, with no checks, and each getter returns the
 * stored value. An object is built with the default constructor and filled in any order.
 */
package com.tordanor.vrs.reportdefinition.util;

//*********************VRSFootnote Class*********************************************************
public class VRSFootnote
{
	/**
	 * The strings start empty rather than null, so their getters return null only after a setter
	 * has been given null.
	 */
	String strFnTxt = "",strsymType = "",strPos = "",strFontName = "";
	/**
	 * The symbol and font size default to 1, and the four style flags default to 0; the flags are
	 * ints, so any value a caller passes is kept.
	 */
	int iSymbol = 1,iFontSize = 1,iFontBold = 0,iFontItalic = 0,iFontUnderline = 0,iFontStrike = 0;
	/**
	 * Stays null until setColor is called, so getColor can return null.
	 */
	VRSColorSelector objColorSelector;
	
	//Set Functions
	public void setFnTxt(String strTmpFnTxt)
	{
		strFnTxt = strTmpFnTxt;
	}
	public void setSymType(String strTmpsymType)
	{
		strsymType = strTmpsymType;
	}
	public void setPos(String strTmpPos)
	{
		strPos = strTmpPos;
	}
	public void setSymbol(int iTmpSymbol)
	{
		iSymbol = iTmpSymbol;
	}
	public void setFontName(String strTmpFontName)
	{
		strFontName = strTmpFontName;
	}
	public void setFontSize(int iTmpFontSize)
	{
		iFontSize= iTmpFontSize;
	}
	public void setFontBold(int iTmpFontBold)
	{
		iFontBold= iTmpFontBold;
	}
	public void setFontItalic(int iTmpFontItalic)
	{
		iFontItalic= iTmpFontItalic;
	}
	public void setFontUnderline(int iTmpFontUnderline)
	{
		iFontUnderline= iTmpFontUnderline;
	}
	public void setFontStrike(int iTmpFontStrike)
	{
		iFontStrike= iTmpFontStrike;
	}
	public void setColor(VRSColorSelector objTmpColor)
	{
		objColorSelector = objTmpColor;
	}

	//Get Functions
	public String getFnTxt()
	{
		return strFnTxt;
	}
	public String getSymType()
	{
		return strsymType;
	}
	public String getPos()
	{
		return strPos;
	}
	public int getSymbol()
	{
		return iSymbol;
	}
	public String getFontName()
	{
		return strFontName;
	}
	public int getFontSize()
	{
		return iFontSize;
	}
	public int getFontBold()
	{
		return iFontBold;
	}
	public int getFontItalic()
	{
		return iFontItalic;
	}
	public int getFontUnderline()
	{
		return iFontUnderline;
	}
	public int getFontStrike()
	{
		return iFontStrike;
	}
	public VRSColorSelector getColor()
	{
		return objColorSelector;
	}
}
