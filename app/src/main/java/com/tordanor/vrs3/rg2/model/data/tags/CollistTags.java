/*
 * String constants for column-list tag names; datatype's value is spelled dataType.
 */
package com.tordanor.vrs3.rg2.model.data.tags;

public class CollistTags {
	public final static String Col = "Col";
	public final static String datatype = "dataType";
	public final static String o = "o";
}
