/*
 * Tag-name constants for an Ent entry: its code, name and rowId.
 */
package com.tordanor.vrs3.rg2.model.data.tags;

public class EntTags {
	public final static String 	code 			= "code";
	public final static String 	name 			= "name";
	public final static String 	rowId	 		= "rowId";
}
