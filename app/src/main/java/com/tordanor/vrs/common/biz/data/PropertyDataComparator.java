package com.tordanor.vrs.common.biz.data;

import java.util.Comparator;

/**
 * Orders PropertyData by description using String's natural, case-sensitive ordering.
 */
public class PropertyDataComparator implements Comparator<PropertyData> {
	@Override
	public int compare(PropertyData propertData, PropertyData anotherPropertData) { 		
		// A null description on the first argument throws NullPointerException. A null on the
		// second also fails inside String.compareTo.
		return propertData.getDescription().compareTo(anotherPropertData.getDescription()); 
	} 

}
