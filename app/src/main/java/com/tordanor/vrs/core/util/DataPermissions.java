/*
 * Builds a fixed two-role CompRoleListData when constructed and exposes that list through
 * getRoleListData.
 */
package com.tordanor.vrs.core.util;

import java.util.ArrayList;

public class DataPermissions {
	
	CompRoleListData roleListData = new CompRoleListData();
	CompRoleData roleData = new CompRoleData();
	public DataPermissions() {
		
		
		roleData.setRoleId(1);
		roleData.setRoleName("DataPermission1");
		roleData.setPermission(0);
		roleListData.addRole(roleData);
		// The roleData field is reassigned to a new object so the second role does not overwrite
		// the first; afterwards the field refers only to the second role.
		roleData = new CompRoleData();
		roleData.setRoleId(0);
		roleData.setRoleName("DataPermission2");
		roleData.setPermission(1);
		roleListData.addRole(roleData);
		
	}

	/**
	 * Returns a List of all the roles
	 * @return Returns a List of all the roles
	 */
	public ArrayList getRoleListData(){
		return roleListData.getAllRoles();
	}
	
	
	
	

}
