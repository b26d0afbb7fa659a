/*
 * Represents one row of component data: a row number, an ordered list of cells and optional
 * per-level grouping data. Cells are read by position, and group levels are 1-based, with 99
 * meaning the deepest level. ComponentDataSet holds a list of these rows and reads cells by the
 * same column index it uses for names and types. deepClone copies the row number and cells but not
 * the grouping lists.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds data for a single row in a table of component data. Each component
 * has one or more instances  of this class.
 */
public class ComponentDataRecord implements Serializable {
  private static final long serialVersionUID = 1L;
  
  
  private int rowNum;
  /**
   * Cell order must match the owning data set's column name order, since cells are looked up by
   * that index.
   */
  private ArrayList<ComponentDataColumn> dataColumns = new ArrayList<ComponentDataColumn>();
  /**
   * Both group lists stay null until set, and the getters then return 0 for every level.
   */
  private ArrayList<Integer> groupIndices = null;
  private ArrayList<Integer> groupItemTotals = null;
  
  
  /**
   * Privately-scoped constructor for deep cloning
   */
  private ComponentDataRecord() {
    
  }
  
  
  /**
   * Publically-scoped constructor that requires a "rowNum" for this
   * data record.
   */
  public ComponentDataRecord(int rowNum) {
    this.rowNum = rowNum;
  }
  
  
  /**
   * Deep-clones this object.
   * 
   * @return
   */
  public ComponentDataRecord deepClone() {
    // The clone gets fresh copies of each non-null cell; null cells are dropped, which shifts
    // later column indices, and groupIndices and groupItemTotals are left null.
    ComponentDataRecord clonedComponentDataRecord = new ComponentDataRecord();
    
    clonedComponentDataRecord.rowNum = this.rowNum;
    
    if (dataColumns != null) {
      clonedComponentDataRecord.dataColumns = new ArrayList<ComponentDataColumn>();

      for (ComponentDataColumn componentDataColumn : dataColumns) {
        if (componentDataColumn != null) {
          clonedComponentDataRecord.dataColumns.add(componentDataColumn.deepClone());
        }
      }
      
    }
        
    return clonedComponentDataRecord;
  }
  
  
  /**
   * Returns this rows's rowNum
   * @return
   */
  public int getRowNum() {
    return this.rowNum;
  }
  
  
  /**
   * Returns an unmodifiable, serializable list containing the column values
   * for this row
   * @return
   */
  public List<ComponentDataColumn> getDataColumns() {
    // The view is read-only but live, so cells added later through addDataColumn appear in it.
    return Collections.unmodifiableList(dataColumns);
  }
  
  
  /**
   * Returns a specific column value from this row
   * @return
   */
  public ComponentDataColumn getDataColumn(int i) {
    // Throws IndexOutOfBoundsException for an index outside the current cell count.
    return dataColumns.get(i);
  }
  
  
  /**
   * Add a data column value to this row
   * @param dataColumn
   */
  public void addDataColumn(ComponentDataColumn dataColumn) {
    dataColumns.add(dataColumn);
  }
  
  
  /**
   * Returns a list of record indices for each data group, or null
   * if no groups are defined.  The group indices are organized from 
   * least specific to most specific.
   * 
   * @return
   */
  public ArrayList<Integer> getGroupRecordIndices() {
    return groupIndices;
  }
  
  
  /**
   * Sets a list of indices for each data group, organized from least specific
   * to most specific.
   * @param groupRecordIndices
   */
  public void setGroupIndices(ArrayList<Integer> groupRecordIndices) {
    // A copy is stored, so later changes to the caller's list do not affect this row.
    this.groupIndices = new ArrayList<Integer>(groupRecordIndices);
  }
  
  
  /**
   * Returns a level-specific group record index, or 0 if the level
   * is not defined
   * @param groupLevel
   * @return
   */
  public int getGroupRecordIndex(int groupLevel) {
    // Level n reads element n-1, and level 99 reads the last element; with indices [5, 2, 7],
    // level 1 gives 5 and level 99 gives 7.
    if (groupIndices == null) {
      return 0;
    
    } else if (groupLevel == 99) {
      // level 99 selects the last group
      return groupIndices.get(groupIndices.size() - 1);
    
    } else if (groupLevel > groupIndices.size()) {
      return 0;
      
    } else {
      return groupIndices.get(groupLevel - 1);
    }
  }

  public void setGroupItemTotal(int groupLevel, Integer groupItemTotal) {
    if (groupItemTotals == null) {
      groupItemTotals = new ArrayList<Integer>();
    } 
    // add(index, value) inserts rather than replaces, so levels must be supplied in ascending
    // order starting at 1. Level 1 on an empty list goes to position 0, and a level beyond size+1
    // throws IndexOutOfBoundsException.
    groupItemTotals.add(groupLevel - 1, groupItemTotal);
  }
  
  /**
   * Uses the same level mapping as getGroupRecordIndex, including 99 for the last entry.
   */
  public int getGroupItemTotal(int groupLevel) {
    if (groupItemTotals == null) {
      return 0;
    } else if (groupLevel == 99) {
      // level 99 selects the last group
      return groupItemTotals.get(groupItemTotals.size() - 1);
    } else if (groupLevel > groupItemTotals.size()) {
      return 0;
    } else {
      return groupItemTotals.get(groupLevel - 1);
    }
  }

  public ArrayList<Integer> getGroupItemTotals() {
    // Returns the live list, or null if no total was ever set.
    return groupItemTotals;
  }

}
