/*
 * Pairs a key string with a description, plus an entity row id (0 until set) and a raw row data
 * string. It extends ViewCompData, and KeyDescList matches its rows by the inherited getCompId.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class KeyDescData extends ViewCompData
{
	String strKey = null;
	String strDesc = null;
	int entityRowId = 0;
	private String rowData;

	public String getKey()
	{
		return strKey;
	}

	public void setKey(String strTmpKey)
	{
		strKey = strTmpKey;
	}

	public String getDesc()
	{
		return strDesc;
	}

	public void setDesc(String strTmpDesc)
	{
		strDesc = strTmpDesc;
	}
  
  public int getEntityRowId() {
    return entityRowId;
  }

  public void setEntityRowId(int rowId) {
    this.entityRowId = rowId;
  }

  public String getRowData() {
	  return this.rowData;
  }
  
  public void setRowData(String rowData) {
	  this.rowData = rowData;
  }
}
