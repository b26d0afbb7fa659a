/*
 * Plain holder for one entity field value of a row, in raw and formatted form, with its data type
 * and its key and description flags.
 */
package com.tordanor.vrs.wf.util.gentask;

public class TaskGenEntityRowDetails {
	public int entityId;
	public String entityName;
	public int primaryEntityFg;
	public int entityFieldId;
	public String entityFieldName;
	public int entityRowId;
	public String dataValueRaw;
	public String dataValueFormatted;
	public String dataType;
	public int isKey;
	public int isDesc;
}
