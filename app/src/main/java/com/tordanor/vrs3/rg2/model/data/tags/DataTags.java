/*
 * Collects the tag-name strings for data content, from compid, warnings and the flags to the Dst,
 * Collist, Record, Error and Caution elements.
 */
package com.tordanor.vrs3.rg2.model.data.tags;

public class DataTags {
	public final static String compid = "compid";
	public final static String warnings = "warnings";
	public final static String errorFlag = "errorFlag";
	public final static String dataExists = "dataExists";
	public final static String Dst = "Dst";
	public final static String Collist = "Collist";
	public final static String Record = "Record";
	public final static String Error = "Error";
	public final static String Caution = "Caution";
}
