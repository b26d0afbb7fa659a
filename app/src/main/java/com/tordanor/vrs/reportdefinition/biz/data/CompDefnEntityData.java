/*
 * Holds one entity entry attached to a component definition: the int fields iCompDefnID through
 * iDescFieldID and the String fields strDstCode through strDescValue. Every accessor simply stores
 * or returns its field with no checks, ints defaulting to 0 and Strings to null until set.
 * CompDefnEntityListData keeps these objects in a list and looks them up by getEntityName.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class CompDefnEntityData extends SuperData{
	
	private static final long serialVersionUID = 1L;
	
	private int iCompDefnID;
	private int iDstID;
	private int iEntityID;
	private int iEntityRowID;
	private int iModifdByID;
	private int iLockCount;
	private int iKeyFieldID;
	private int iDescFieldID;
	/**
	 * strDstCode is set and read independently of iDstID; nothing here keeps the two in step.
	 */
	private String strDstCode ;
	/**
	 * The key and desc fields each have an ID, a data type and a format, all stored separately, so
	 * setting the data type changes neither the format nor the ID.
	 */
	private String strKeyFieldDataType;
	private String strKeyFieldFormat;
	private String strDescFieldDataType;
	private String strDescFieldFormat;
	private String strEntityCode;
	private String strEntityName;
	private String strEntityValue;
	private String strDescValue;

	public int getICompDefnID() {
		return iCompDefnID;
	}
	public void setICompDefnID(int newICompDefnID) {
		iCompDefnID = newICompDefnID;
	}
	public int getIDstID() {
		return iDstID;
	}
	public void setIDstID(int newIDstID) {
		iDstID = newIDstID;
	}
	public int getIEntityID() {
		return iEntityID;
	}
	public void setIEntityID(int newIEntityID) {
		iEntityID = newIEntityID;
	}
	public int getIEntityRowID() {
		return iEntityRowID;
	}
	public void setIEntityRowID(int newIEntityRowID) {
		iEntityRowID = newIEntityRowID;
	}
	public int getIModifdByID() {
		return iModifdByID;
	}
	public void setIModifdByID(int newIModifdByID) {
		iModifdByID = newIModifdByID;
	}
	/**
	 * iLockCount only changes through setILockCount; no method here increments or derives it.
	 */
	public int getILockCount() {
		return iLockCount;
	}
	public void setILockCount(int newILockCount) {
		iLockCount = newILockCount;
	}
	/**
	 * The accessor is named ComponentEntityValue but uses strEntityValue, the field declared next
	 * to strDescValue.
	 */
	public String getComponentEntityValue() {
		return strEntityValue;
	}
	public void setComponentEntityValue(String strComponentEntityValue) {
		this.strEntityValue = strComponentEntityValue;
	}
	public String getDescValue() {
		return strDescValue;
	}
	public void setDescValue(String newDescValue) {
		strDescValue = newDescValue;
	}
	public String getEntityCode() {
		return strEntityCode;
	}
	public void setEntityCode(String newEntityCode) {
		strEntityCode = newEntityCode;
	}
	public String getEntityName() {
		return strEntityName;
	}
	public void setEntityName(String newEntityName) {
		strEntityName = newEntityName;
	}
	public int getDescFieldID() {
		return iDescFieldID;
	}
	public void setDescFieldID(int newDescFieldID) {
		iDescFieldID = newDescFieldID;
	}
	public int getKeyFieldID() {
		return iKeyFieldID;
	}
	public void setKeyFieldID(int newKeyFieldID) {
		iKeyFieldID = newKeyFieldID;
	}
	public String getKeyFieldDataType() {
		return strKeyFieldDataType;
	}
	public void setKeyFieldDataType(String newKeyFieldDataType) {
		strKeyFieldDataType = newKeyFieldDataType;
	}
	public String getKeyFieldFormat() {
		return strKeyFieldFormat;
	}
	public void setKeyFieldFormat(String newKeyFieldFormat) {
		strKeyFieldFormat = newKeyFieldFormat;
	}
	public String getDescFieldDataType() {
		return strDescFieldDataType;
	}
	public void setDescFieldDataType(String newDescFieldDataType) {
		strDescFieldDataType = newDescFieldDataType;
	}
	public String getDescFieldFormat() {
		return strDescFieldFormat;
	}
	public void setDescFieldFormat(String newDescFieldFormat) {
		strDescFieldFormat = newDescFieldFormat;
	}
	public void setDstCode(String strDstCode)
	{
		this.strDstCode = strDstCode ;
	}    
	public String getDstCode() {
		return strDstCode;
	}
}
