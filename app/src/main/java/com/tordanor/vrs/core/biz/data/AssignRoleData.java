/*
 * Builds a fixed list of five AssignRole entries with ids "1" to "5" and returns it from
 * getAssignRoleList.
 */
package com.tordanor.vrs.core.biz.data;

import java.util.ArrayList;

public class AssignRoleData extends ArrayList
{
	ArrayList AssignRoleList = new ArrayList(5);
	
	public AssignRoleData()
	{
		super();
	}
	/**
	 * Entries go into the AssignRoleList field, not into this ArrayList object itself.
	 */
	public ArrayList getAssignRoleList()
	{
		AssignRoleList.clear();
		AssignRoleList.add(new AssignRole("1","AssignRole1","View"));
		AssignRoleList.add(new AssignRole("2","AssignRole2","Update"));
		AssignRoleList.add(new AssignRole("3","AssignRole3","-"));
		AssignRoleList.add(new AssignRole("4","AssignRole4","View"));
		AssignRoleList.add(new AssignRole("5","AssignRole5","View"));
		return AssignRoleList;
	}
}
