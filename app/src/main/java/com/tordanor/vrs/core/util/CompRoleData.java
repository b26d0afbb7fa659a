/*
 * Carries one role's id, code, name, permission value and a changed marker as a SuperData
 * subclass, through plain getters and setters without validation.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.util.SuperData;

public class  CompRoleData extends SuperData{

	private int iRoleId;
	/**
	 * Unlike the name and code, the role id and permission are primitives and read as 0 until set.
	 */
	private int iPermission;
	/**
	 * Explicitly starts at 0, the same as the other int fields' default; setIsChanged accepts any
	 * int, so nothing here limits it to two values.
	 */
	private int iIsChanged = 0;
	private String strRoleCode;
	private String strRoleName;

	public int getRoleId(){
		return this.iRoleId;
	}

	public void setRoleId(int iRoleID) {
		this.iRoleId = iRoleID;
	}
	/**
	 * @return Returns the strRoleName.
	 */
	public String getRoleName() {
		return strRoleName;
	}
	/**
	 * @param strRoleName The strRoleName to set.
	 */
	public void setRoleName(String strRoleName) {
		this.strRoleName = strRoleName;
	}
	/**
	 * @return Returns the iPermission.
	 */
	public int getPermission() {
		return iPermission;
	}
	/**
	 * @param iPermission The iPermission to set.
	 */
	public void setPermission(int iPermission) {
		this.iPermission = iPermission;
	}
	/**
	 * @return Returns the iIsChanged.
	 */
	public int getIsChanged() {
		return iIsChanged;
	}
	/**
	 * @param iIsChanged The iIsChanged to set.
	 */
	public void setIsChanged(int iIsChanged) {
		this.iIsChanged = iIsChanged;
	}
	/**
	 * @param strRoleCode The strRoleCode to set.
	 */
	public void setRoleCode(String strRoleCode) {
		this.strRoleCode = strRoleCode;
	}
	/**
	 * @return Returns the strRoleCode.
	 */
	public String getRoleCode() {
		return strRoleCode;
	}
	
}
