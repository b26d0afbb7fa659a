/*
 * Carries one widget's identifiers, name, property object and table, XML strings and style details
 * as a plain set of get/set pairs. Nothing is derived, checked or copied, and the no-argument
 * constructor sets no field, so ints start at 0 and references at null. Several accessors are
 * named apart from their fields, such as getModXMLString for strModXMLString and getCustomWidID
 * for iWidgCustomId.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.Date;
import java.util.Hashtable;

public class WidgetData extends SuperData {

	private static final long serialVersionUID = 1L;
	/**
	 * Because int fields default to 0, a widget whose id was never set cannot be told apart
	 * through getIWidgetID from one whose id is 0.
	 */
	private int iWidgetID;
	private String strWidgetName;
	/**
	 * Declared as Object, so callers cast it back to whatever type they stored; no check is made
	 * here.
	 */
	private Object objWidgProperties;
	private int iWidgetDefltFlag;
	private int iModifdById;
	/**
	 * Date is mutable and is stored and returned by reference, so changing the Date passed to the
	 * setter or returned by the getter changes this object too.
	 */
	private Date dtUpdate_Dt;
	private int iLockedCount;
	private String strRefWidgName;
	/**
	 * Hashtable throws a NullPointerException on a null key or value, so whoever fills this table
	 * must supply non-null strings.
	 */
	private Hashtable<String, String> htbHashProperties;
	private String strModuleID;
	private int iRefWidgID;
	/**
	 * strXMLString and strModXMLString each have their own accessor pair, and setting one never
	 * touches the other.
	 */
	private String strXMLString;
	private String strModXMLString;
	private int iStyleID;
	private int iRefStyleID;
	private String strStyleName;
	private String strStyleGroup;
	private int iWidgCustomId;
	/**
	 * Declared as Object, as are its getter and setter, so any value can be stored and callers
	 * cast it themselves.
	 */
	private Object strStylePermission;

	public WidgetData() {
	}

	/**
	 * @return Returns the iWidgetID.
	 */
	public int getIWidgetID() {
		return iWidgetID;
	}

	/**
	 * @param iNewWidgetID
	 *            The iWidgetID to set.
	 */
	public void setIWidgetID(int iNewWidgetID) {
		this.iWidgetID = iNewWidgetID;
	}

	/**
	 * @return Returns the strWidgetName.
	 */
	public String getStrWidgetName() {
		return strWidgetName;
	}

	/**
	 * @param strNewWidgetName
	 *            The strWidgetName to set.
	 */
	public void setStrWidgetName(String strNewWidgetName) {
		this.strWidgetName = strNewWidgetName;
	}

	/**
	 * @return Returns the objWidgProperties.
	 */
	public Object getObjWidgProperties() {
		return objWidgProperties;
	}

	/**
	 * @param objNewWidgProperties
	 *            The objWidgProperties to set.
	 */
	public void setObjWidgProperties(Object objNewWidgProperties) {
		this.objWidgProperties = objNewWidgProperties;
	}

	/**
	 * @return Returns the iWidgetDefltFlag.
	 */
	public int getIWidgetDefltFlag() {
		return iWidgetDefltFlag;
	}

	/**
	 * @param iNewWidgetDefltFlag
	 *            The iWidgetDefltFlag to set.
	 */
	public void setIWidgetDefltFlag(int iNewWidgetDefltFlag) {
		this.iWidgetDefltFlag = iNewWidgetDefltFlag;
	}

	/**
	 * @return Returns the iModifdById.
	 */
	public int getIModifdById() {
		return iModifdById;
	}

	/**
	 * @param iNewModifdById
	 *            The iModifdById to set.
	 */
	public void setIModifdById(int iNewModifdById) {
		this.iModifdById = iNewModifdById;
	}

	/**
	 * @return Returns the dtUpdate_Dt.
	 */
	public Date getDtUpdate_Dt() {
		return dtUpdate_Dt;
	}

	/**
	 * @param dtNewUpdate_Dt
	 *            The dtUpdate_Dt to set.
	 */
	public void setDtUpdate_Dt(Date dtNewUpdate_Dt) {
		this.dtUpdate_Dt = dtNewUpdate_Dt;
	}

	/**
	 * @return Returns the iLockedCount.
	 */
	public int getILockedCount() {
		return iLockedCount;
	}

	/**
	 * @param iNewLockedCount
	 *            The iLockedCount to set.
	 */
	public void setILockedCount(int iNewLockedCount) {
		this.iLockedCount = iNewLockedCount;
	}

	/**
	 * @return Returns the strRefWidgName.
	 */
	public String getStrRefWidgName() {
		return strRefWidgName;
	}

	/**
	 * @param strNewRefWidgName
	 *            The strRefWidgName to set.
	 */
	public void setStrRefWidgName(String strNewRefWidgName) {
		this.strRefWidgName = strNewRefWidgName;
	}

	/**
	 * @return the strModuleID
	 */
	public String getStrModuleID() {
		return strModuleID;
	}

	/**
	 * @param newStrModuleID
	 *            the strModuleID to set
	 */
	public void setStrModuleID(String newStrModuleID) {
		strModuleID = newStrModuleID;
	}

	/**
	 * @return the iRefWidgID
	 */
	public int getIRefWidgID() {
		return iRefWidgID;
	}

	/**
	 * @param newIRefWidgID
	 *            the iRefWidgID to set
	 */
	public void setIRefWidgID(int newIRefWidgID) {
		iRefWidgID = newIRefWidgID;
	}

	/**
	 * @return the htbHashProperties
	 */
	public Hashtable<String, String> getHtbHashProperties() {
		// Returns the stored table itself, so entries the caller adds or removes show up here
		// without a call to the setter.
		return htbHashProperties;
	}

	/**
	 * @param newHtbHashProperties
	 *            the htbHashProperties to set
	 */
	public void setHtbHashProperties(Hashtable<String, String> newHtbHashProperties) {
		htbHashProperties = newHtbHashProperties;
	}

	/**
	 * @return the XML String
	 */
	public String getStrXMLString() {
		return strXMLString;
	}

	/**
	 * @param newStrXMLString
	 *            the strXMLString to set
	 */
	public void setStrXMLString(String newStrXMLString) {
		strXMLString = newStrXMLString;
	}

	/**
	 * @return the modified XML String
	 */
	public String getModXMLString() {
		// Reads strModXMLString, not strXMLString, even though this name lacks the Str prefix used
		// by getStrXMLString.
		return strModXMLString;
	}

	/**
	 * @param newStrModXMLString
	 *            the strModXMLString to set
	 */
	public void setModXMLString(String newStrModXMLString) {
		strModXMLString = newStrModXMLString;
	}

	/**
	 * @return the iStyleID
	 */
	public int getStyleID() {
		return iStyleID;
	}

	/**
	 * @param newIStyleID
	 *            the iStyleID to set
	 */
	public void setStyleID(int newIStyleID) {
		iStyleID = newIStyleID;
	}

	/**
	 * @return the iRefStyleID
	 */
	public int getRefStyleID() {
		return iRefStyleID;
	}

	/**
	 * @param newIRefStyleID
	 *            the iRefStyleID to set
	 */
	public void setRefStyleID(int newIRefStyleID) {
		iRefStyleID = newIRefStyleID;
	}

	/**
	 * @return the iWidgCustomId
	 */
	public int getCustomWidID() {
		// The accessor name does not follow the field name iWidgCustomId, so search by both when
		// tracing uses.
		return iWidgCustomId;
	}

	/**
	 * @param iTmpWidgCustomId
	 *            the iWidgCustomId to set
	 */
	public void setCustomWidID(int iTmpWidgCustomId) {
		iWidgCustomId = iTmpWidgCustomId;
	}

	/**
	 * @return the strStyleName
	 */
	public String getStyleName() {
		return strStyleName;
	}

	/**
	 * @param strTmpStyleName
	 *            the strStyleName to set
	 */
	public void setStyleName(String strTmpStyleName) {
		strStyleName = strTmpStyleName;
	}

	/**
	 * @return the strStyleGroup
	 */
	public String getStyleGroup() {
		return strStyleGroup;
	}

	/**
	 * @param strTmpStyleGroup
	 *            the strStyleGroup to set
	 */
	public void setStyleGroup(String strTmpStyleGroup) {
		strStyleGroup = strTmpStyleGroup;
	}

	/**
	 * @return the strStylePermission
	 */
	public Object getStylePermission() {
		return strStylePermission;
	}

	/**
	 * @param strTmpStylePermission
	 *            the strStylePermission to set
	 */
	public void setStylePermission(Object strTmpStylePermission) {
		// Stores the reference as given; null is accepted and later returned as is by
		// getStylePermission.
		strStylePermission = strTmpStylePermission;
	}
}
