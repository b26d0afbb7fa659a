/*
 * Orders GenericPermData by role ID, ascending, by subtracting the second ID from the first; for
 * example, role 3 against role 7 gives -4, so role 3 sorts first.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import java.util.Comparator;

/**
 *  
 * Orders GenericPermData objects by role id.
 * 
 */



public class GenericPermDataComparator implements
		Comparator<GenericPermData> {

	
	/**
	 * compares objects based on roleIds. If return value is neg. value, obj1 comes before obj2.
	 * if returns pos. value, obj2 comes before obj1. if returns 0,obj1 and obj2 are same.
	 * 
	 * @param obj1
	 * @param obj2
	 * @return difference of the role ids
	 */
	@Override
	public int compare(GenericPermData obj1, GenericPermData obj2) {
		
		return obj1.getIRoleID() - obj2.getIRoleID();
		
	}

	
	
}
