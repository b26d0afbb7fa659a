/*
 * Sample bean that fills a role list with three fixed roles, ids 1000 to 1002, each with its own
 * permission value, and returns them through getRoleListData.
 */
package com.tordanor.vrs.core.util;

import java.util.ArrayList;

/**
 * Sample bean listing roles with permission.
 */

public class AssignRoles {
	CompRoleListData roleListData = new CompRoleListData();
	CompRoleData roleData = new CompRoleData();

	/** Creates a new instance of AssignRoles */
	public AssignRoles() {

		roleData.setRoleId(1000);
		roleData.setRoleName("Role1");
		roleData.setPermission(0);
		roleListData.addRole(roleData);

		// A fresh CompRoleData is created before each add; after the constructor, the field refers
		// to the last role added.
		roleData = new CompRoleData();
		roleData.setRoleId(1001);
		roleData.setRoleName("Role2");
		roleData.setPermission(1);
		roleListData.addRole(roleData);

		roleData = new CompRoleData();
		roleData.setRoleId(1002);
		roleData.setRoleName("Role3");
		roleData.setPermission(2);
		roleListData.addRole(roleData);
	}

	public ArrayList getRoleListData() {
		return roleListData.getAllRoles();
	}
}
