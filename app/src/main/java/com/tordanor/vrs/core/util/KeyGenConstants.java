/*
 * Collects shared String constants, each holding a database table name, so callers use one
 * spelling of each name.
 */
package com.tordanor.vrs.core.util;

public class KeyGenConstants
{
	public static final String TBL_ENTITY_ROW = "tbl_entity_row";
	public static final String TBL_DS_PRIMARY_ENTITY = "tbl_ds_primary_entity";
	public static final String TBL_ENTITY_FIELD = "tbl_entity_field";
	public static final String TBL_REPORT_HISTORY = "tbl_report_history";
}
