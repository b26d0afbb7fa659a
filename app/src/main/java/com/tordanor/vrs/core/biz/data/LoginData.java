/*
 * Holds one login's identifiers plus a permission value, so they can travel wherever a
 * ViewCompData is expected. The setters store values as given, with no checks, and the final
 * accessors stop subclasses from changing how the fields are read.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class LoginData extends ViewCompData {
	private String loginId;
	private int userId;
	private int roleId;
	private int functionId;
	private int permission;
	
	// GET/SET methods for Login ID.
	public final String getLoginID() {
		return loginId;
	}
	public final void setLoginID(String strInputLoginID) {
		this.loginId = strInputLoginID;
	}

	// GET method for User ID.
	@Override
	public final int getUserId() {
		return super.getUserId();
	}

	// GET/SET methods for Role ID.
	public final void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	public final int getRoleId() {
		return roleId;
	}

	// GET/SET methods for Function ID.
	public final int getFunctionId() {
		return functionId;
	}
	public final void setFunctionId(int functionId) {
		this.functionId = functionId;
	}

	// GET/SET methods for Permission.
	@Override
	public final int getPermission() {
		return permission;
	}
	@Override
	public final void setPermission(int permission) {
		this.permission = permission;
	}
}
