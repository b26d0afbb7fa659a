/*
 * Describes one column mapping for a component definition, with plain accessors for its IDs, flags
 * and names plus one derived value. getColumnName reduces strPrefColName to letters, digits and
 * underscores when strColumnName starts with "=". doesColumnContainFormula decides which of the
 * two paths getColumnName takes.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class CompDefnDataSrcMapData extends SuperData{
	
	private static final long serialVersionUID = 1L;
	
	private int iCompDefnID;
	private int iRstFieldID;
	private int iColMapFlg;
	private int iModifiedByID;
	private int iLockCount;
	private String strPrefColName;
	private String strRSTColType;
	private String strColumnName;
	private int iFldOrder;
	private String strDisplayFormat;
	private int iHideFlag;
	private int iRstId;
	private String strRstCode;
	

	public int getICompDefnID() {
		return iCompDefnID;
	}
	public void setICompDefnID(int newICompDefnID) {
		iCompDefnID = newICompDefnID;
	}
	public int getIRstFieldID() {
		return iRstFieldID;
	}
	public void setIRstFieldID(int newIRstFieldID) {
		iRstFieldID = newIRstFieldID;
	}
	public int getIColMapFlg() {
		return iColMapFlg;
	}
	public void setIColMapFlg(int newIColMapFlg) {
		iColMapFlg = newIColMapFlg;
	}
	public int getIModifiedByID() {
		return iModifiedByID;
	}
	public void setIModifiedByID(int newIModifiedByID) {
		iModifiedByID = newIModifiedByID;
	}
	public int getILockCount() {
		return iLockCount;
	}
	public void setILockCount(int newILockCount) {
		iLockCount = newILockCount;
	}
	public String getStrPrefColName() {
		return strPrefColName;
	}
	public void setStrPrefColName(String newStrPrefColName) {
		strPrefColName = newStrPrefColName;
	}
	/**
	 * The accessor names say RSTColDataType but read and write strRSTColType.
	 */
	public String getRSTColDataType() {
		return strRSTColType;
	}
	public void setRSTColDataType(String newStrRSTColType) {
		strRSTColType = newStrRSTColType;
	}
	/**
	 * Passes formulaPermitted false, so a formula column is reported by its reduced preferred
	 * name.
	 */
	public String getColumnName() { 
		return getColumnName(false) ;
	} 
	/**
	 * With formulaPermitted false and strColumnName beginning with "=", the result is built from
	 * strPrefColName rather than strColumnName; in every other case strColumnName is returned as
	 * stored.
	 */
	public String getColumnName(boolean formulaPermitted) {  
		if((!formulaPermitted) && doesColumnContainFormula()) {
			String res="";
			String name = this.strPrefColName;
			int charN = 0 ;
			for(int i=0;i<name.length();i++) {
				charN = (int)name.charAt(i);
				// The ranges drop ASCII punctuation, space and code 127 while keeping letters,
				// digits, underscore (95) and anything above 127, and a space becomes an
				// underscore instead of vanishing. For example, strPrefColName "Net Sales (%)"
				// yields "Net_Sales_".
				if(((charN >= 33) && (charN <= 47)) ||
					 ((charN >= 58) && (charN <= 64)) ||
					 ((charN >= 91) && (charN <= 94)) ||
						((charN == 96)) ||
							 ((charN == 32)) ||
							 ((charN >= 123) && (charN <= 127)))
				{
					// Skip this ASCII char. but replace space with _.
					if(charN==32)
						res+="_" ;
				} else
				{
					res+=name.charAt(i) ;
				}
			}   
			return res ;
		} else
		  return strColumnName;
	}
	public void setColumnName(String newColumnName) {
		strColumnName = newColumnName;
	}

	public void setRstDisplayFormat(String strTmpRstFldFormat) {
		this.strDisplayFormat = strTmpRstFldFormat;
	}

	public String getRstDisplayFormat() {
		return strDisplayFormat;
	}

	public void setRstHideFlg(int iTmpHideFlag) {
		this.iHideFlag = iTmpHideFlag;
	}

	public int getRstHideFlg() {
		return iHideFlag;
	}

	public void setFldOrder(int iTmpFldOrder) {
		this.iFldOrder = iTmpFldOrder;
	}

	public int getFldOrder() {
		return iFldOrder;
	}
	
	public boolean doesColumnContainFormula() {
		// Leading whitespace is trimmed first, so " =A+B" counts as a formula while "A=B" does
		// not.
		if(strColumnName.trim().startsWith("="))
			return true ;
		else
			return false ;
	}
	public void setIRstId(int iRstId) { 
		this.iRstId = iRstId ;
	} 
	public int getIRstId() {
		return iRstId;
	}
	
	public void setStrRstCode(String strRstCode)
	{
		this.strRstCode = strRstCode ;
	}
	
	public String getStrRstCode() {
		return strRstCode;
	}  

}
