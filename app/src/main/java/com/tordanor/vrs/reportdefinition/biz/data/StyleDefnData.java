/*
 * Holds one style definition record as mutable bean properties: identity, name and code, a
 * referenced style, group, release tag, widget, locking, notes, module, role and permission
 * values. Every accessor reads or writes its own field directly, with no validation, defaulting or
 * cross-field checks, so callers must fill the fields they need before handing the object on.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class StyleDefnData extends SuperData
{
	/**
	 * A fixed serial version keeps serialized instances readable after edits to the class, as long
	 * as the field changes stay compatible with Java serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The setter for this field comes much later in the class, after most of the other accessors.
	 */
	private String strStyleDefnID;
	public String getStrStyleDefnID() {
		return strStyleDefnID;
	}

	public String getStrStyleName() {
		return strStyleName;
	}

	public void setStrStyleName(String newStrStyleName) {
		strStyleName = newStrStyleName;
	}

	private String strStyleName;
	public String getStrStyleDefnCode() {
		return strStyleDefnCode;
	}

	public void setStrStyleDefnCode(String newStrStyleDefnCode) {
		strStyleDefnCode = newStrStyleDefnCode;
	}

	private String strStyleDefnCode;
	/**
	 * The int properties read 0 until set, while the String properties read null, so callers
	 * cannot tell an unset int from an explicit 0.
	 */
	private int iRefStyleID;
	public int getIRefStyleID() {
		return iRefStyleID;
	}

	public void setIRefStyleID(int newIRefStyleID) {
		iRefStyleID = newIRefStyleID;
	}

	public String getStrRefStyleCode() {
		return strRefStyleCode;
	}

	public void setStrRefStyleCode(String newStrRefStyleCode) {
		strRefStyleCode = newStrRefStyleCode;
	}

	/**
	 * Stored as a plain int: any value is accepted, and nothing limits it to 0 or 1.
	 */
	public int getIDefltStyleFlag() {
		return iDefltStyleFlag;
	}

	public void setIDefltStyleFlag(int newIDefltStyleFlag) {
		iDefltStyleFlag = newIDefltStyleFlag;
	}

	public String getStrStyleGrpName() {
		return strStyleGrpName;
	}

	public void setStrStyleGrpName(String newStrStyleGrpName) {
		strStyleGrpName = newStrStyleGrpName;
	}

	public String getStrStyleRelTag() {
		return strStyleRelTag;
	}

	public void setStrStyleRelTag(String newStrStyleRelTag) {
		strStyleRelTag = newStrStyleRelTag;
	}

	public String getStrWidgetID() {
		return strWidgetID;
	}	

	public int getIModifdByID() {
		return iModifdByID;
	}

	public void setIModifdByID(int newIModifdByID) {
		iModifdByID = newIModifdByID;
	}

	public String getStrLockedCount() {
		return strLockedCount;
	}

	public void setStrLockedCount(String newStrLockedCount) {
		strLockedCount = newStrLockedCount;
	}

	public String getStrNotes() {
		return strNotes;
	}

	public void setStrNotes(String newStrNotes) {
		strNotes = newStrNotes;
	}

	public void setStrStyleDefnID(String newStrStyleDefnID) {
		strStyleDefnID = newStrStyleDefnID;
	}

	public void setStrWidgetID(String newStrWidgetID) {
		strWidgetID = newStrWidgetID;
	}
	
	/**
	 * Most fields are declared here, after the accessors that use them; Java allows this because
	 * method bodies can refer to fields declared later in the class.
	 */
	private String strStyleGrpName;
	private String strStyleRelTag;
	private String strWidgetID;	
	private int iModifdByID;
	private int iDefltStyleFlag;
	private String strLockedCount;
	private String strNotes;
	private String strModuleID;
	private String strRoleID;
	private String strPermissionFlg;
	/**
	 * The name is kept as it stands because the bean property name derived from the getter,
	 * hdnCompRefFlg, depends on it.
	 */
	private String hdnCompRefFlg;
	private String strWidgetType;
	private String strRefStyleCode;
	
	public String getStrModuleID() {
		return strModuleID;
	}

	public void setStrModuleID(String newStrModuleID) {
		strModuleID = newStrModuleID;
	}

	public String getStrRoleID() {
		return strRoleID;
	}

	public void setStrRoleID(String newStrRoleID) {
		strRoleID = newStrRoleID;
	}

	public String getStrPermissionFlg() {
		return strPermissionFlg;
	}

	public void setStrPermissionFlg(String newStrPermissionFlg) {
		strPermissionFlg = newStrPermissionFlg;
	}

	public String getHdnCompRefFlg() {
		return hdnCompRefFlg;
	}

	public void setHdnCompRefFlg(String newHdnCompRefFlg) {
		hdnCompRefFlg = newHdnCompRefFlg;
	}

	public String getStrWidgetType() {
		return strWidgetType;
	}

	public void setStrWidgetType(String newStrWidgetType) {
		strWidgetType = newStrWidgetType;
	}
	
}
