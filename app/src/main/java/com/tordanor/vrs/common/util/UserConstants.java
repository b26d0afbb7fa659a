/*
 * User types, each carrying an int code that userType() returns.
 */
package com.tordanor.vrs.common.util;

public enum UserConstants 
{
	USER_TYPE_DEFAULT(0),
	USER_TYPE_ADMIN(1),
	USER_TYPE_WFENGINE(2);

	private final int userType;

	private UserConstants(int userType) 
	{
		this.userType = userType;
	}

	public int userType() {
		return userType;
	}
}
