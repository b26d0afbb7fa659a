/*
 * Builds a fixed list of three sample entries, ids 1 to 3 named Entity1 to Entity3 with
 * permissions 0, 1 and 1, using the role-list data types, and returns them from getEntityListData.
 */
package com.tordanor.vrs.core.util;

import java.util.ArrayList;

public class SelectEntities {

	CompRoleListData  entityListData = new CompRoleListData();
	CompRoleData entityData = new CompRoleData();
	
	public SelectEntities() {
		entityData.setRoleId(1);
		entityData.setRoleName("Entity1");
		entityData.setPermission(0);
		entityListData.addRole(entityData);
		
		entityData = new CompRoleData();
		entityData.setRoleId(2);
		entityData.setRoleName("Entity2");
		entityData.setPermission(1);
		entityListData.addRole(entityData);
		
		entityData = new CompRoleData();
		entityData.setRoleId(3);
		entityData.setRoleName("Entity3");
		entityData.setPermission(1);
		entityListData.addRole(entityData);
	}
	
	public ArrayList getEntityListData() {
		return entityListData.getAllRoles();
	}

	
}
