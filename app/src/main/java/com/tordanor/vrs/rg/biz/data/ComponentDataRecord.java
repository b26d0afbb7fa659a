/*
 * Represents one output row: a row number fixed at construction, an ordered list of column cells
 * appended through addDataColumn, and a checked flag.
 */
package com.tordanor.vrs.rg.biz.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComponentDataRecord implements Serializable
{
  private static final long serialVersionUID = 1L;
  private int rowNum;
  private ArrayList<ComponentDataColumn> dataColumns = new ArrayList<ComponentDataColumn>();
  private boolean checked;

  public ComponentDataRecord( int rowNum )
  {
    this.rowNum = rowNum;
  }

  public int getRowNum()
  {
    return rowNum;
  }

  public List<ComponentDataColumn> getDataColumns()
  {
    // Returns a read-only view rather than a copy, so cells added later still appear in it; the
    // only way to change the list is addDataColumn.
    return Collections.unmodifiableList(dataColumns);
  }

  public ComponentDataColumn getDataColumn( int i )
  {
    return dataColumns.get(i);
  }

  public void addDataColumn( ComponentDataColumn dataColumn )
  {
    this.dataColumns.add(dataColumn);
  }
  
  public boolean isChecked() 
  {
	return checked;
  }
	
  public void setChecked(boolean checked) 
  {
	this.checked = checked;
  }

}
