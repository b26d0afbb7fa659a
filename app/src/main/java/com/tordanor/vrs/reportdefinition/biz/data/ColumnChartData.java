/*
 * Holds a set of chart settings as plain String properties that other code fills through the
 * setters and reads back through the matching getters. No method parses, checks or relates one
 * value to another, so each getter returns exactly what its setter last stored. Every field is
 * null until its setter runs. The class adds no behaviour of its own beyond these accessors on top
 * of SuperData.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class ColumnChartData extends SuperData{
	

	/**
	 * Each field is read and written only by its own getter and setter pair, and no other member
	 * touches it, so one property can be added or removed without affecting the rest.
	 */
	private String strTocEntry;
	private String strBtnTrans;
	private String strPosX;
	private String strPosY;
	/**
	 * strWidth and strHeight, like strBkGndWidth and strBkGndHeight, hold text rather than
	 * numbers, so a value such as "120" comes back as the string "120" and any conversion is left
	 * to the caller.
	 */
	private String strWidth;
	private String strHeight;
	private String strBorLnStyle;
	private String strStackedCol;
	private String strColGapSize;
	private String strColOverlapSize;
	private String strColSerColors;
	private String strBkGndWidth;
	private String strBkGndHeight;
	private String strBkGndColors;
	private String strBkGndBorStyle;
	/**
	 * strShowMjrGrdLn and strShowMnrGrdLn are Strings, not booleans, so any text is accepted and
	 * returned as given; no code here reads them as true or false.
	 */
	private String strShowMjrGrdLn;
	private String strMjrGrdLnStyle;
	private String strShowMnrGrdLn;
	private String strMnrGrdLnStyle;


	public String getStrTocEntry() {
		return strTocEntry;
	}

	public void setStrTocEntry(String strInputTocEntry) {
		strTocEntry = strInputTocEntry;
	}

	public String getStrBtnTrans() {
		return strBtnTrans;
	}

	public void setStrBtnTrans(String strInputBtnTrans) {
		strBtnTrans = strInputBtnTrans;
	}

	/**
	 * Unlike the other accessors, this getter and setStrPosX are final, so a subclass can override
	 * every property accessor except the two for strPosX.
	 */
	public final String getStrPosX() {
		return strPosX;
	}

	public final void setStrPosX(String strNewPosX) {
		strPosX = strNewPosX;
	}

	public String getStrPosY() {
		return strPosY;
	}

	public void setStrPosY(String strNewPosY) {
		strPosY = strNewPosY;
	}

	public String getStrWidth() {
		return strWidth;
	}

	public void setStrWidth(String strNewWidth) {
		strWidth = strNewWidth;
	}

	public String getStrHeight() {
		return strHeight;
	}

	public void setStrHeight(String strNewHeight) {
		strHeight = strNewHeight;
	}

	public String getStrBorLnStyle() {
		return strBorLnStyle;
	}

	public void setStrBorLnStyle(String strNewBorLnStyle) {
		strBorLnStyle = strNewBorLnStyle;
	}

	public String getStrStackedCol() {
		return strStackedCol;
	}

	public void setStrStackedCol(String strNewStackedCol) {
		strStackedCol = strNewStackedCol;
	}

	public String getStrColGapSize() {
		return strColGapSize;
	}

	public void setStrColGapSize(String strNewColGapSize) {
		strColGapSize = strNewColGapSize;
	}

	public String getStrColOverlapSize() {
		return strColOverlapSize;
	}

	public void setStrColOverlapSize(String strNewColOverlapSize) {
		strColOverlapSize = strNewColOverlapSize;
	}

	public String getStrColSerColors() {
		return strColSerColors;
	}

	public void setStrColSerColors(String strNewColSerColors) {
		strColSerColors = strNewColSerColors;
	}

	public String getStrBkGndWidth() {
		return strBkGndWidth;
	}

	public void setStrBkGndWidth(String strNewBkGndWidth) {
		strBkGndWidth = strNewBkGndWidth;
	}

	public String getStrBkGndHeight() {
		return strBkGndHeight;
	}

	public void setStrBkGndHeight(String strNewBkGndHeight) {
		strBkGndHeight = strNewBkGndHeight;
	}

	public String getStrBkGndColors() {
		return strBkGndColors;
	}

	public void setStrBkGndColors(String strNewBkGndColors) {
		strBkGndColors = strNewBkGndColors;
	}

	public String getStrBkGndBorStyle() {
		return strBkGndBorStyle;
	}

	public void setStrBkGndBorStyle(String strNewBkGndBorStyle) {
		strBkGndBorStyle = strNewBkGndBorStyle;
	}

	public String getStrShowMjrGrdLn() {
		return strShowMjrGrdLn;
	}

	public void setStrShowMjrGrdLn(String strNewShowMjrGrdLn) {
		strShowMjrGrdLn = strNewShowMjrGrdLn;
	}

	public String getStrMjrGrdLnStyle() {
		return strMjrGrdLnStyle;
	}

	public void setStrMjrGrdLnStyle(String strNewMjrGrdLnStyle) {
		strMjrGrdLnStyle = strNewMjrGrdLnStyle;
	}

	public String getStrShowMnrGrdLn() {
		return strShowMnrGrdLn;
	}

	public void setStrShowMnrGrdLn(String strNewShowMnrGrdLn) {
		strShowMnrGrdLn = strNewShowMnrGrdLn;
	}

	public String getStrMnrGrdLnStyle() {
		return strMnrGrdLnStyle;
	}

	public void setStrMnrGrdLnStyle(String strNewMnrGrdLnStyle) {
		strMnrGrdLnStyle = strNewMnrGrdLnStyle;
	}

 
}
