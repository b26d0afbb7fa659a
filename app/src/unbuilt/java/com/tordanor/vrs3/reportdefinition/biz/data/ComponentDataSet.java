/*
 * Holds a tabular result set for a report component: a list of column names, a parallel list of
 * column type strings, and rows of ComponentDataRecord whose cells are looked up by column
 * position. Callers add names and types in the same order and then add records. Every name-based
 * lookup finds the name's index in dataColumnNames and uses that index both in dataColumnTypes and
 * in each record. On top of this the class computes group-break levels between records, numeric
 * minima and maxima (single, stacked or grouped), sign checks, date ranges and a text dump.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.VRMUtility;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ComponentDataSet implements Serializable{
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Copies this set's lists into an already created instance, replacing that instance's lists.
   * Name and type lists are copied element by element and records are deep-cloned one by one. Null
   * records are dropped, so the copy can hold fewer rows than the source. A null list in the
   * source leaves the target's existing list in place.
   */
  protected void deepCloneBase(ComponentDataSet clonedComponentDataSet) {
    if(this.dataColumnNames != null) {
      clonedComponentDataSet.dataColumnNames = new ArrayList<String>(this.dataColumnNames);
    }
    if(this.dataColumnTypes != null) {
      clonedComponentDataSet.dataColumnTypes = new ArrayList<String>(this.dataColumnTypes);
    }
    if(this.dataRecords != null) {
      clonedComponentDataSet.dataRecords = new ArrayList<ComponentDataRecord>();
      for (ComponentDataRecord componentDataRecord : this.dataRecords) {
        if(componentDataRecord != null) {
          clonedComponentDataSet.dataRecords.add(componentDataRecord.deepClone());
        }
      }
    }
  }
  
  /* The names of the columns in the dataset */
  private ArrayList<String> dataColumnNames = new ArrayList<String>();
  
  /* The data type of each column in the dataset */
  private ArrayList<String> dataColumnTypes = new ArrayList<String>();
  
  /* The actual data records in the dataset */
  private ArrayList<ComponentDataRecord> dataRecords = new ArrayList<ComponentDataRecord>();

  /**
   * Resolved once when the class loads and shared by every instance's date format.
   */
  private static final Locale EN_GB_LOCALE = VRMUtility.getLocaleFromLangCode("EN-GB");
  /**
   * Each instance has its own parser, used by getMinDateColumnValue and getMaxDateColumnValue.
   * Datetime cells must match this pattern or they are skipped: unpadded day, full month name in
   * the locale above, four-digit year, and 24-hour time with seconds.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss", EN_GB_LOCALE);
  
  /**
   * Returns the unmodifiable list of dataColumnNames
   * 
   * @return
   */
  public List<String> getDataColumnNames() {
    // Returns a read-only view over the live list, so later addDataColumnName calls show through
    // it, and any attempt to modify the view throws UnsupportedOperationException.
    return Collections.unmodifiableList(dataColumnNames);
  }
  
  /**
   * Gets the data column name at the specified location
   * 
   * @param i
   * @return
   */
  public String getDataColumnName(int i) {
    return dataColumnNames.get(i);
  }
  
  /**
   * Adds a data column name
   * 
   * @param dataColumnName
   */
  public void addDataColumnName(String dataColumnName) {
    // Must be paired with addDataColumnType in the same order, because name-based lookups reuse
    // the name's index in the type list and in each record.
    dataColumnNames.add(dataColumnName);
  }
  
  /**
   * Returns the unmodifiable list of dataColumnTypes
   */
  public List<String> getDataColumnTypes() {
    return Collections.unmodifiableList(dataColumnTypes);
  }

  /**
   * These values are compared with equals in the min/max, sign and date methods; only "integer"
   * and "decimal" count as numeric, and only "datetime" counts as a date.
   */
  public static final String DATA_TYPE_INTEGER = "integer";
  public static final String DATA_TYPE_DECIMAL = "decimal";
  public static final String DATA_TYPE_DATETIME = "datetime";
  public static final String DATA_TYPE_STRING = "string";
  public static final String DATA_TYPE_HTML = "html";
  public static final String DATA_TYPE_BOOLEAN = "boolean";

  /**
   * Get the data column type (e.g. Integer, Decimal, etc) for the data column at the specified location
   */
  public String getDataColumnType(int i) {
    return dataColumnTypes.get(i);
  }

  /**
   * Adds a data column type
   */
  public void addDataColumnType(String dataColumnType) {
    dataColumnTypes.add(dataColumnType);
  }
  
  /**
   * Returns the unmodifiable list of dataRecords
   */
  public List<ComponentDataRecord> getDataRecords() {
    return Collections.unmodifiableList(dataRecords);
  }
  
  /**
   * Gets the ComponentDataRecord at the specified location
   * 
   * @param rowNum Row number for data record - first row is 0
   * @return
   */
  public ComponentDataRecord getDataRecord(int rowNum) {
    // Throws IndexOutOfBoundsException when rowNum is negative or not below the record count.
    return dataRecords.get(rowNum);
  }
  
  public void addDataRecord(ComponentDataRecord dataRecord) {
    dataRecords.add(dataRecord);
  }
  
  /**
   * Gets the ComponentDataColumn at the specified row and column numbers
   * 
   * @param rowNum Row number for data record - first row is 0
   * @param colNum Column number for data record - first column is 0
   * @return
   */
  public ComponentDataColumn getDataColumn(int rowNum, int colNum) {
    // Column positions follow dataColumnNames; the record's own getDataColumn decides what happens
    // for an out-of-range colNum.
    return getDataRecord(rowNum).getDataColumn(colNum);
  }

  /**
   * Get the data column type for the specified column name - throws an exception if not found 
   * 
   * @param colName name of column to get; if not found, will throw an exception
   * @return a string for the data type
   */
  public String getDataColumnType(String colName) {
    // indexOf matches with equals and returns the first match, so a duplicated column name always
    // resolves to its first position.
    int colIndex = dataColumnNames.indexOf(colName);
    if (colIndex >= 0)
      return dataColumnTypes.get(colIndex);
    else
      throw new IllegalArgumentException("Invalid column name");
  }
  
  /**
   *  Returns the group change level (in the range 1 to n) that has changed between two records 
   *  (current record & last record). A zero is returned if no group level changes.
   *  Check all group columns. Return the highest group level for which value(s) have changed.
   *  
   *  For example, given a simple breakgroup structure of 
   *  groupby * => GroupLevel 2
   *  
   *  sortby classroom * => GroupLevel 1
   *  sortby surname,forename
   *  
   *  for data such as
   *  classroom  surname   forename
   *    A         smith        john    
   *    A         smith        fred
   *    B         alistair     jones
   *    B         alistair     jake  
   *    C         green        sara
   *    C         green        richard  
   *    C         green        mark  
   *    D         williams     peter
   *    D         williams     ruth     
   *    
   *  Will give the following grouplevel changes
   *  current  last     change
   *  Arec     Arec      0
   *  Brec     Arec      1
   *  Brec     Brec      0
   *  Crec     Brec      1
   *  Crec     Crec      0
   *  Drec     Crec      1
   *  Drec     Drec      0
   *  
   **/
  public int getGroupChangeLevel(Collection<GridGroup> groups, ComponentDataRecord currRecord, ComponentDataRecord lastRecord) {
    // Groups are checked in the collection's iteration order, and the level of the first group
    // with a changed column is returned at once, so the caller's ordering decides which level is
    // reported when several groups change. In the classroom example, current "B" against last "A"
    // on the level-1 group gives 1, while two "A" records give 0.
    int retVal = 0;
    /* only group the component if the current report has grouping in effect */
    Iterator<GridGroup> groupIt = groups.iterator();
    while (groupIt.hasNext()) {
      /* check if any column in a given breakgroup has changed */
      GridGroup group = groupIt.next();
      Iterator<GridDataOrderColumn> groupColIt = group.getGroupColumns().iterator();
      while (groupColIt.hasNext()) {
        GridDataOrderColumn col = groupColIt.next();
        String colName = col.getColumnName();
        // The index is looked up by name for each group column, because groups refer to columns
        // only by name.
        int colIndex = getDataColumnNames().indexOf(colName);
        /* column name might not exist in component (e.g. if SUM or COUNT is specified) */
        if (colIndex < 0) {
          /* skip this group column */
          continue;
        }
        String currVal = currRecord.getDataColumn(colIndex).getOriginalValue();
        String lastVal = lastRecord.getDataColumn(colIndex).getOriginalValue();
        // Two nulls count as equal, while null against any value counts as a change.
        if (currVal == null && lastVal != null) {
          retVal = group.getGroupLevel(); /* one column name has changed - no need to check remaining columns in current breakgroup */
          break;
        }
        if (currVal != null && lastVal == null) {
          retVal = group.getGroupLevel(); /* one column name has changed - no need to check remaining columns in current breakgroup */
          break;
        }
        // The comparison is on raw text with equals, so "1" and "1.0" count as different values.
        if (currVal != null && !currVal.equals(lastVal)) {
          retVal = group.getGroupLevel(); /* one column name has changed - no need to check remaining columns in current breakgroup */
          break;
        }
      }
      /* no column names in current breakgroup have changed - check group level changes for the remaining breakgroups */
      if (retVal > 0) {
        return retVal;
      } else {
        continue;
      }
    }
    // Reached only when no group changed or the collection is empty, so the value here is always
    // 0.
    return retVal;
  }
  
  /**
   * Gets the minimum value in a data column.
   * The column data value is assumed to be numeric.
   */
  public double getMinNumericColumnValue(String colName) {
    // minSet marks the first value seen; without it the 0.0 start value would win for a column
    // such as 3, 5 and return 0.0 instead of 3.
    double minVal = 0.0;
    boolean minSet = false;
    // An unknown name throws "Invalid column name" here, before any record is read.
    String dataType = getDataColumnType(colName);
    if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER)) {
      ComponentDataRecord rec;
      int colIndex = dataColumnNames.indexOf(colName);
      double val;
      for (int i = 0; i < dataRecords.size(); i++) {
        rec = (ComponentDataRecord) getDataRecord(i);
        // Each cell's original text is converted with 0.0 passed as the default, and the result is
        // compared like any other value. Example: 3, -2, 5 gives -2.
        val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0.0);
        if (minSet == false || val < minVal) {
          minVal = val;
          minSet = true;
        }
      }
      /* dataset is empty */
      if (minSet == false) {
        // Thrown only when there are no records at all.
        throw new IllegalArgumentException("Dataset is empty");
      }
    } else {
      throw new IllegalArgumentException("Column " + colName + " is not a numeric data type");
    }
    return minVal;
  }
  
  /**
   * Gets the minimum sum value in a stacked data column.
   * All column data values are assumed to be numeric.
   */
  public double getMinStackedNumericColumnValue(String[] colNames) {
    double minVal = 0.0;
    boolean minSet = false;
    // All columns are validated before any row is read, so one non-numeric or unknown name fails
    // the whole call.
    int[] colIndices = new int[colNames.length];
    for (int i = 0; i < colNames.length; i++) {
      String dataType = getDataColumnType(colNames[i]);
      if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER)) {
        colIndices[i] = dataColumnNames.indexOf(colNames[i]);
      } else {
        throw new IllegalArgumentException("Column " + colNames[i]
            + " is not a numeric data type");
      }
    }
    ComponentDataRecord rec;
    double val;
    for (int i = 0; i < dataRecords.size(); i++) {
      rec = (ComponentDataRecord) getDataRecord(i);
      val = 0.0;
      for (int j = 0; j < colIndices.length; j++) {
        // Sums one row across the stacked columns: a row with a=2, b=3 sums to 5 and a row with
        // a=-1, b=4 sums to 3, so the minimum is 3. An empty colNames array makes every row sum to
        // 0.0.
        val += VRMUtility.convertToDouble(rec.getDataColumn(colIndices[j]).getOriginalValue(), 0.0);
      }
      if (minSet == false || val < minVal) {
        minVal = val;
        minSet = true;
      }
    }
    /* dataset is empty */
    if (minSet == false) {
      throw new IllegalArgumentException("Dataset is empty");
    }
    return minVal;
  }
  
  /**
   * Gets the maximum value in a data column.
   * The column data value is assumed to be numeric.
   */
  public double getMaxNumericColumnValue(String colName) {
    double maxVal = 0.0;
    boolean maxSet = false;
    String dataType = getDataColumnType(colName);
    if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER)) {
      ComponentDataRecord rec;
      int colIndex = dataColumnNames.indexOf(colName);
      double val;
      for (int i = 0; i < dataRecords.size(); i++) {
        rec = (ComponentDataRecord) getDataRecord(i);
        val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0.0);
        // Uses the same first-value rule as the minimum, so values -4, -1 give -1 rather than the
        // 0.0 start value.
        if (maxSet == false || val > maxVal) {
          maxVal = val;
          maxSet = true;
        }
      }
      /* dataset is empty */
      if (maxSet == false) {
        throw new IllegalArgumentException("Dataset is empty");
      }
    } else {
      throw new IllegalArgumentException("Stacked column " + colName + " is not a numeric data type");
    }
    return maxVal;
  }
  
  /**
   * Gets the maximum sum value in a data column.
   * All column data values are assumed to be numeric.
   * If a group element column is given, sums are accumulated per group value.
   */
  public double getMaxStackedNumericColumnValue(String[] colNames, String groupElementValue) {
    double maxVal = 0.0;
    boolean maxSet = false;
    int[] colIndices = new int[colNames.length];
    for (int i = 0; i < colNames.length; i++) {
      String dataType = getDataColumnType(colNames[i]);
      if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER)) {
        colIndices[i] = dataColumnNames.indexOf(colNames[i]);
      } else {
        throw new IllegalArgumentException("Stacked column " + colNames[i] + " is not a numeric data type");
      }
    }
    ComponentDataRecord rec;
    double val;
    // A non-empty groupElementValue is treated as a column name. Rows sharing that column's
    // original value have their row sums added together before the maximum is taken.
    if (groupElementValue != null && groupElementValue.length() >= 1) {
      String gp;
      int groupElementValueIdx = dataColumnNames.indexOf(groupElementValue);
      Map<String, Double> groupSumValue = new HashMap<String, Double>();
      Double mapValue;
      for (int i = 0; i < dataRecords.size(); i++) {
        rec = (ComponentDataRecord) getDataRecord(i);
        val = 0.0;
        gp = null;
        for (int j = 0; j < colIndices.length; j++) {
          val += VRMUtility.convertToDouble(rec.getDataColumn(colIndices[j]).getOriginalValue(), 0.0);
          // Reads the same group cell on every pass of the inner loop. With an empty colNames
          // array it is never read, so every row falls under the null key, which HashMap accepts.
          gp = rec.getDataColumn(groupElementValueIdx).getOriginalValue();
        }
        mapValue = groupSumValue.get(gp);
        if (mapValue == null) {
          groupSumValue.put(gp, val);
        } else {
          // Example: rows (A, 2+3), (A, 1+1) and (B, 4+0) give A=7 and B=4, so the result is 7,
          // which is larger than any single row sum of 5.
          groupSumValue.put(gp, val + mapValue.doubleValue());
        }
      }
      Double value;
      // Map iteration order is unspecified, but only the largest total is kept, so the order does
      // not change the result.
      for(String key: groupSumValue.keySet()) {
        value = groupSumValue.get(key);
        if (maxSet == false || value > maxVal) {
          maxVal = value.doubleValue();
          maxSet = true;
        }
            
      }
    } else {
      for (int i = 0; i < dataRecords.size(); i++) {
        rec = (ComponentDataRecord) getDataRecord(i);
        val = 0.0;
        for (int j = 0; j < colIndices.length; j++) {
          val += VRMUtility.convertToDouble(rec.getDataColumn(colIndices[j]).getOriginalValue(), 0.0);
        }
        if (maxSet == false || val > maxVal) {
          maxVal = val;
          maxSet = true;
        }
      }
    }
    /* dataset is empty */
    if (maxSet == false) {
      // With grouping this also fires only when there are no records, since the map is then empty.
      throw new IllegalArgumentException("Dataset is empty");
    }
    return maxVal;
  }

  /*
   * Returns true if all numeric values in the data column 
   * are positive; returns false if the value is negative or zero.
   */
  public boolean isAllPositive(String colName) {
    // Every row is scanned even after a non-positive value is found, and an empty dataset returns
    // true. Zero counts as non-positive, so 1, 0, 2 gives false.
    boolean retVal = true;
    String dataType = getDataColumnType(colName);
    if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER)) {
      ComponentDataRecord rec;
      int colIndex = dataColumnNames.indexOf(colName);
      double val;
      for (int i = 0; i < dataRecords.size(); i++) {
        rec = (ComponentDataRecord) getDataRecord(i);
        val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0.0);
        if (val <= 0.0) {
          retVal = false;
        }
      }
    } else {
      throw new IllegalArgumentException("Column " + colName + " is not a numeric data type");
    }
    return retVal;
  }
  
  /*
   * Returns true if all numeric values in the data column 
   * are negative; returns false if the value is positive or zero.
   */
  public boolean isAllNegative(String colName) {
    // Mirrors isAllPositive: a zero makes the result false, and an empty dataset returns true.
    boolean retVal = true;
    String dataType = getDataColumnType(colName);
    if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER)) {
      ComponentDataRecord rec;
      int colIndex = dataColumnNames.indexOf(colName);
      double val;
      for (int i = 0; i < dataRecords.size(); i++) {
        rec = (ComponentDataRecord) getDataRecord(i);
        val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0.0);
        if (val >= 0.0) {
          retVal = false;
        }
      }
    } else {
      throw new IllegalArgumentException("Column " + colName + " is not a numeric data type");
    }
    return retVal;
  }
  
  /* Gets the earliest date in a datetime column; unparseable values are skipped */
  public Date getMinDateColumnValue(String colName) {
    Date minDate = null;
    boolean minSet = false;
    String dataType = getDataColumnType(colName);
    if (dataType.equals(DATA_TYPE_DATETIME)) {
      ComponentDataRecord rec;
      int colIndex = dataColumnNames.indexOf(colName);
      Date val;
      for (int i = 0; i < dataRecords.size(); i++) {
        rec = (ComponentDataRecord) getDataRecord(i);
        try {
          // A value that fails to parse is skipped, so rows with blank or differently formatted
          // text do not affect the result.
          if (rec.getDataColumn(colIndex).getOriginalValue() == null) {
            continue;
          }
          val = dateFormat.parse(rec.getDataColumn(colIndex).getOriginalValue());
          if (minSet == false || val.before(minDate)) {
            minDate = val;
            minSet = true;
          }
        } catch (ParseException pe) {
          continue;
        }
      }
      /* dataset is empty */
      if (minSet == false) {
        // Also thrown when records exist but none of them parse, because minSet changes only after
        // a successful parse.
        throw new IllegalArgumentException("Dataset is empty");
      }
    } else {
      throw new IllegalArgumentException("Column is not a datetime data type");
    }
    return minDate;
  }
  
  /* Gets the latest date in a datetime column; unparseable values are skipped */
  public Date getMaxDateColumnValue(String colName) {
    Date maxDate = null;
    boolean maxSet = false;
    String dataType = getDataColumnType(colName);
    if (dataType.equals(DATA_TYPE_DATETIME)) {
      ComponentDataRecord rec;
      int colIndex = dataColumnNames.indexOf(colName);
      Date val;
      for (int i = 0; i < dataRecords.size(); i++) {
        rec = (ComponentDataRecord) getDataRecord(i);
        try {
          if (rec.getDataColumn(colIndex).getOriginalValue() == null) {
            continue;
          }
          val = dateFormat.parse(rec.getDataColumn(colIndex).getOriginalValue());
          // Only strictly later dates replace the current one, so among equal dates the first
          // row's Date object is kept.
          if (maxSet == false || val.after(maxDate)) {
            maxDate = val;
            maxSet = true;
          }
        } catch (ParseException pe) {
          continue;
        }
      }
      /* dataset is empty */
      if (maxSet == false) {
        throw new IllegalArgumentException("Dataset is empty");
      }
    } else {
      throw new IllegalArgumentException("Column is not a datetime data type");
    }
    return maxDate;
  }
  

  /**
   * Dumps the metadata and all of the records in the dataset 
   */
  public String dumpToString() {
    StringBuilder str = new StringBuilder("\n");
    str.append("&&&&& ----------- Component Data Set -----------\n");
    // The column and type loops both run to the name count, so the type list must be at least as
    // long as the name list.
    int cols = dataColumnNames.size();
    int rows = dataRecords.size();
    String name;
    String type;
    ComponentDataRecord rowData;
    List<ComponentDataColumn> columnDataList;
    str.append(" &&&&& col names: ");
    for (int c = 0; c < cols; c++) {
      name = dataColumnNames.get(c);
      str.append("{" + name + "} ");
    }
    str.append("\n");
    str.append(" &&&&& col types: ");
    for (int c = 0; c < cols; c++) {
      type = dataColumnTypes.get(c);
      str.append("{" + type + "} ");
    }
    str.append("\n");
    /* get the data records */
    for (int r = 0; r < rows; r++) {
      rowData = dataRecords.get(r);
      columnDataList = rowData.getDataColumns();
      // Shows the record's own getRowNum value, which may differ from its position r in the list.
      str.append(" &&&&& col data  (original) for row [" + rowData.getRowNum() + "]: ");
      // Each row is printed twice from the same column list, once with original values and once
      // with formatted values.
      for (ComponentDataColumn columnData : columnDataList) {
        str.append("[" + columnData.getOriginalValue() + "] ");
      }
      str.append("\n");
      str.append(" &&&&& col data (formatted): for row [" + rowData.getRowNum() + "]: ");
      for (ComponentDataColumn columnData : columnDataList) {
        str.append("[" + columnData.getFormattedValue() + "] ");
      }
      str.append("\n");
    }
    str.append(" &&&&& ----------------------\n");
    return str.toString();
  }
}
