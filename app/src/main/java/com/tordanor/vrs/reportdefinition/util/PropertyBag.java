/*
 * Holds one property's descriptive settings, namely name, type, label, window name, validation,
 * default value, tab and ordering numbers, as mutable fields with getter and setter pairs and no
 * checks. An instance is built either empty or fully from constructor arguments, and is then
 * changed field by field.
 */
package com.tordanor.vrs.reportdefinition.util;

public class PropertyBag {

	private String strName;
	private String strType;
	private String strLabel;
	private String strWindowsName;
	private int iTransFootReq;
	private String strValidation;
	private String strDefaultVal;
	private int iOrderPos;
	private String strTab;
	private int iTabOrder;	
	private int iTyNum;
	
	
	/**
	 * Starts every string field empty and every int at zero, so a default instance's getters
	 * return non-null values until a setter stores null.
	 */
	public PropertyBag() {
		strName = "";
		strType = "";
		strLabel = "";
		strWindowsName = "";
		iTransFootReq = 0;
		strValidation = "";
		strDefaultVal = "";
		iOrderPos = 0;
		strTab = "";
		iTabOrder = 0;	
		iTyNum = 0;
	}
	
	/**
	 * Stores each argument as given, with no checks, so null strings and any int values, negatives
	 * included, are kept.
	 */
	public PropertyBag(String strNewName, String strNewType, String strNewLabel, String strNewWindowsName,
						int iNewTransFootReq, String strNewValidation, String strNewDefaultVal,
						int iNewOrderPos, String strNewTab, int iNewTabOrder, int iNewTyNum) {
		strName = strNewName;
		strType = strNewType;
		strLabel = strNewLabel;
		strWindowsName = strNewWindowsName;
		iTransFootReq = iNewTransFootReq;
		strValidation = strNewValidation;
		strDefaultVal = strNewDefaultVal;
		iOrderPos = iNewOrderPos;
		strTab = strNewTab;
		iTabOrder = iNewTabOrder;	
		iTyNum = iNewTyNum;
	}
	
	/**
	 * Delegates to the full constructor with 0 for iTyNum, the same value a no-argument instance
	 * starts with.
	 */
	public PropertyBag (String strNewName, String strNewType, String strNewLabel, String strNewWindowsName,
			int iNewTransFootReq, String strNewValidation, String strNewDefaultVal,
			int iNewOrderPos, String strNewTab, int iNewTabOrder) {
		this(strNewName, strNewType, strNewLabel, strNewWindowsName, iNewTransFootReq,
				strNewValidation, strNewDefaultVal, iNewOrderPos, strNewTab, iNewTabOrder, 0);
	}
	
		
	public int getTyNum() {
		return iTyNum;
	}

	public void setTyNum(int tyNum) {
		iTyNum = tyNum;
	}

	public String getStrName() {
		return strName;
	}
	
	public void setStrName(String newStrName) {
		strName = newStrName;
	}
	
	public String getStrType() {
		return strType;
	}
	
	public void setStrType(String newStrType) {
		strType = newStrType;
	}
	
	public String getStrLabel() {
		return strLabel;
	}
	
	public void setStrLabel(String strNewLabel) {
		strLabel = strNewLabel;		
	}
	
	public String getStrWindowsName() {
		return strWindowsName;
	}
	
	public void setStrWindowsName(String strNewWindowsName) {
		strWindowsName = strNewWindowsName;
	}
	
	public int getITransFootReq() {
		return iTransFootReq;
	}
	
	public void setITransFootReq(int iNewTransFootReq) {
		iTransFootReq = iNewTransFootReq;
	}
	
	/**
	 * Returns strValidation, the field written by setStrValidation; the getter's name is spelled
	 * differently from the setter's.
	 */
	public String getStrValdiation() {
		return strValidation;
	}
	
	public void setStrValidation(String strNewValidation) {
		strValidation = strNewValidation;
	}
	
	public String getStrDefaultVal() {
		return strDefaultVal;
	}
	
	public void setStrDefaultVal(String strNewDefaultVal) {
		strDefaultVal = strNewDefaultVal;
	}
	
	public int getOrderPos() {
		return iOrderPos;
	}
	
	public void setOrderPos(int iNewOrderPos) {
		iOrderPos = iNewOrderPos;
	}
	
	public String getStrTab() {
		return strTab;
	}
	
	public void setStrTab(String newStrTab) {
		strTab = newStrTab;
	}
	
	public int getTabOrder() {
		return iTabOrder;
	}
	
	/**
	 * Writes iTabOrder, the value getTabOrder returns, although the setter and getter names
	 * differ.
	 */
	public void setTabPos(int newITabOrder) {
		iTabOrder = newITabOrder;
	}
	
}
