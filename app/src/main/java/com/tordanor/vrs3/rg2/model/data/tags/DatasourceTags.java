/*
 * Tag-name constants for a data source: its code and name plus the Ent child.
 */
package com.tordanor.vrs3.rg2.model.data.tags;

public class DatasourceTags {
	public final static String code 			= "code";
	public final static String name 			= "name";
	
	public final static String Ent				= "Ent";

}
