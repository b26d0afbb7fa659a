/*
 * Holds one role's id, name and permission text as strings, all set by the constructor, plus an
 * optional ArrayList of roles that stays null until setRoles is called.
 */
package com.tordanor.vrs.core.biz.data;

import java.util.ArrayList;

public class AssignRole 
{
	
	 String strRoleId;
	 String strRoleName;
	 String strPermissions;
     /**
      * These fields have package access, so classes in this package can read or change them
      * without going through the setters.
      */
     ArrayList arrRole;
	
	public AssignRole(String strRoleId,String strRoleName,String strPermissions)
	{
		this.strRoleId = strRoleId;
		this.strRoleName = strRoleName;
		this.strPermissions = strPermissions;
	}
	
	public String getRoleId()
	{
		return strRoleId;
	}
	
	public void setRoleId(String strTmpRoleId)
	{
		strRoleId = strTmpRoleId;
	}	
	
	public String getRoleName()
	{
		return strRoleName;
	}
	
	public void setRoleName(String strTmpRoleName)
	{
		strRoleName = strTmpRoleName;
	}	
	
	public String getPermissions()
	{
		return strPermissions;
	}
	
	public void setPermissions(String strTmpPermissions)
	{
		strPermissions = strTmpPermissions;
	}	

    public void setRoles(ArrayList arrRoleValues)
    {
      arrRole = arrRoleValues;
    }

    public ArrayList getRoles()
    {
      return arrRole;
    }
}
