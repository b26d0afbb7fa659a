/*
 * Sample bean that builds a fixed list of two function entries, with their ids, names and
 * permission values, for callers of getRoleListData.
 */
package com.tordanor.vrs.core.util;

import java.util.ArrayList;

/**
 * Sample bean listing functions with permission.
 */

public class AssignFunctions {

	CompRoleListData roleListData = new CompRoleListData();
	CompRoleData roleData = new CompRoleData();

	/** Creates a new instance of AssignFunctions */
	public AssignFunctions() {

		roleData.setRoleId(1);
		roleData.setRoleName("Function1");
		roleData.setPermission(0);
		roleListData.addRole(roleData);

		// A new object is needed before each add; reusing the first one would change the entry
		// already in the list.
		roleData = new CompRoleData();
		roleData.setRoleId(0);
		roleData.setRoleName("Function2");
		roleData.setPermission(1);
		roleListData.addRole(roleData);

	}

	public ArrayList getRoleListData() {
		return roleListData.getAllRoles();
	}
}
