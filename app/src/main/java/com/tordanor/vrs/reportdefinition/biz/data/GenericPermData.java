/*
 * Holds one permission entry: a role's ID, name and code, an integer permission flag, an object
 * ID, a lock count and the modifying user's ID. It is plain storage with no checks, where numbers
 * start at 0 and strings at null. GenericPermDataComparator orders these entries and
 * GenericPermListData holds them.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class GenericPermData extends SuperData
{	
	
	private static final long serialVersionUID = 1L;
	
	private int iRoleID;
	private String strRoleName;
	private String strRoleCode;
	private int iPermissionFlg;
	private int iObjectID;
	private int iLockedCount;
	private int iModifdByID;
	
	public int getIRoleID() {
		return iRoleID;
	}
	public void setIRoleID(int newIRoleID) {
		this.iRoleID = newIRoleID;
	}
	public String getStrRoleName() {
		return strRoleName;
	}
	public void setStrRoleName(String newStrRoleName) {
		this.strRoleName = newStrRoleName;
	}
	public String getStrRoleCode() {
		return strRoleCode;
	}
	public void setStrRoleCode(String newStrRoleCode) {
		this.strRoleCode = newStrRoleCode;
	}
	public int getIPermissionFlg() {
		return iPermissionFlg;
	}
	public void setIPermissionFlg(int newIPermissionFlg) {
		this.iPermissionFlg = newIPermissionFlg;
	}
	public int getIObjectID() {
		return iObjectID;
	}
	public void setIObjectID(int newIObjectID) {
		this.iObjectID = newIObjectID;
	}
	public int getILockedCount() {
		return iLockedCount;
	}
	public void setILockedCount(int newILockedCount) {
		this.iLockedCount = newILockedCount;
	}
	public int getIModifdByID() {
		return iModifdByID;
	}
	public void setIModifdByID(int newIModifdByID) {
		this.iModifdByID = newIModifdByID;
	}
	
}
