/*
 * Holds a role id, role name and permission string set by the constructor, plus an optional
 * ArrayList of roles that remains null until setRoles is called.
 */
package com.tordanor.vrs.core.biz.data;

import java.util.ArrayList;

public class DataPermissions 
{
	
	 String strRoleId;
	 String strRoleName;
	 String strPermissions;
     /**
      * All four fields are package-private, so code in this package may bypass the accessors;
      * getRoles hands back the stored list itself.
      */
     ArrayList arrRole;
	
	public DataPermissions(String strRoleId,String strRoleName,String strPermissions)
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
