/*
 * Extends ViewCompData with one integer role id, held by a plain getter and setter, which stays 0
 * until set.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class AssignFunctionData extends ViewCompData 
{
	private int iRoleId;

	/**
	 * @return the roleId
	 */
	public int getRoleId() 
	{
		return iRoleId;
	}

	/**
	 * @param roleId the roleId to set
	 */
	public void setRoleId(int roleId) 
	{
		iRoleId = roleId;
	}
}
