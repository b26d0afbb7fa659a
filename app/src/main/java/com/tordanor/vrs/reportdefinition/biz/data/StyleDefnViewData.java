/*
 * Carries one style as a row for display: ID, name, code, group, widget name, locked count,
 * component reference, permission flag and release tag, all as Strings. Accessors are plain field
 * reads and writes with no checks, so each value is null until a caller sets it.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class StyleDefnViewData extends SuperData {
	/**
	 * A fixed serial version keeps serialized rows readable across compatible edits to the class.
	 */
	private static final long serialVersionUID = 1L;

	
	public String getStrStyleDefnID() {
		return strStyleDefnID;
	}

	/**
	 * The name property here is strStyleDefnName, while StyleDefnData uses strStyleName for its
	 * name.
	 */
	public String getStrStyleDefnName() {
		return strStyleDefnName;
	}

	public void setStrStyleDefnName(String newStrStyleDefnName) {
		strStyleDefnName = newStrStyleDefnName;
	}

	public String getStrStyleDefnCode() {
		return strStyleDefnCode;
	}

	public void setStrStyleDefnCode(String newStrStyleDefnCode) {
		strStyleDefnCode = newStrStyleDefnCode;
	}

	public String getStrStyleGrp() {
		return strStyleGrp;
	}

	public void setStrStyleGrp(String newStrStyleGrp) {
		strStyleGrp = newStrStyleGrp;
	}

	public String getStrWidgetName() {
		return strWidgetName;
	}

	public void setStrWidgetName(String newStrWidgetName) {
		strWidgetName = newStrWidgetName;
	}

	public void setStrStyleDefnID(String newStrStyleDefnID) {
		strStyleDefnID = newStrStyleDefnID;
	}

	/**
	 * Fields are declared in two blocks, this one and the one below the locked count accessors.
	 * Java lets the accessors above use them either way.
	 */
	private String strStyleDefnID;
	private String strStyleDefnName;
	private String strStyleDefnCode;
	private String strStyleGrp;
	private String strWidgetName;
	private String strLockedCount;
	
	
	/**
	 * The count is kept as a String, so no numeric range is enforced.
	 */
	public String getStrLockedCount() {
		return strLockedCount;
	}

	public void setStrLockedCount(String newStrLockedCount) {
		strLockedCount = newStrLockedCount;
	}

	public String getStrCompRef() {
		return strCompRef;
	}

	public void setStrCompRef(String newStrCompRef) {
		strCompRef = newStrCompRef;
	}

	public String getStrPermissionFlg() {
		return strPermissionFlg;
	}

	public void setStrPermissionFlg(String newStrPermissionFlg) {
		strPermissionFlg = newStrPermissionFlg;
	}

	public String getStrReleaseTag() {
		return strReleaseTag;
	}

	public void setStrReleaseTag(String newStrReleaseTag) {
		strReleaseTag = newStrReleaseTag;
	}

	private String strCompRef;
	private String strPermissionFlg;
	private String strReleaseTag;

	
}
