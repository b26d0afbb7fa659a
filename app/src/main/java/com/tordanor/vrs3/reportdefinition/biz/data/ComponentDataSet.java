/*
 * Stores a table of component data as parallel lists of column names and types plus a list of row
 * records, with a column's position shared by all three. Named-column queries resolve the name to
 * an index through getDataColumnType and then scan every record, reading each cell's original
 * value. Numeric queries accept only the integer and decimal types and compute minima, maxima,
 * per-row stacked sums or per-group sums. Date queries accept only datetime and parse values with
 * this set's pattern. getGroupChangeLevel compares two rows to find the first group level whose
 * columns changed.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;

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

/**
 * Holds a set of data for a table of component data. Each component
 * has one instance of this class.
 */
public class ComponentDataSet implements Serializable {
  private static final long serialVersionUID = 1L;
 
  
  // Column names and values in this data set
  private ArrayList<String> dataColumnNames = new ArrayList<String>();
  /**
   * Each entry is the type of the column name at the same index, so names and types must be added
   * in step.
   */
  private ArrayList<String> dataColumnTypes = new ArrayList<String>();
  private ArrayList<ComponentDataRecord> dataRecords = new ArrayList<ComponentDataRecord>();
  /**
   * Resolved once at class load from the default language code, so every instance formats dates
   * with the same locale.
   */
  private static final Locale LOCALE = VRMUtility.getLocaleFromLangCode(VRMUtility.getDefaultLanguageCode());
  /**
   * The pattern reads a day, a full month name, a four-digit year and 24-hour time; the date
   * queries parse each cell's original value with it.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss", LOCALE);
  
  // Data type constants
  public static final String DATA_TYPE_INTEGER = "integer";
  /**
   * The type checks below compare against these strings with equals, so stored types must match
   * them exactly, including case.
   */
  public static final String DATA_TYPE_DECIMAL = "decimal";
  public static final String DATA_TYPE_DATETIME = "datetime";
  public static final String DATA_TYPE_STRING = "string";
  public static final String DATA_TYPE_HTML = "html";
  public static final String DATA_TYPE_BOOLEAN = "boolean";
  
  
  
  /**
   * Public constructor for a dataset
   */
  public ComponentDataSet() {
    
  }
  
  
  /**
   * Supports sub-class-specific deep cloning
   * @param clonedComponentDataSet
   */
  protected void deepCloneBase(ComponentDataSet clonedComponentDataSet) {

    // Copies names and types, and deep-clones each non-null record; the target keeps its own date
    // format.
    if (dataColumnNames != null) {
      clonedComponentDataSet.dataColumnNames = new ArrayList<String>(dataColumnNames);
    }
    
    if (dataColumnTypes != null) {
      clonedComponentDataSet.dataColumnTypes = new ArrayList<String>(dataColumnTypes);
    }
    
    if (dataRecords != null) {
      clonedComponentDataSet.dataRecords = new ArrayList<ComponentDataRecord>();

      for (ComponentDataRecord componentDataRecord : dataRecords) {
        if (componentDataRecord != null) {
          clonedComponentDataSet.dataRecords.add(componentDataRecord.deepClone());
        }
      }
      
    }
    
  }
  
  
  /**
   * Returns an unmodifiable, serializable list containing the data column names
   * in this data set
   * @return
   */
  public List<String> getDataColumnNames() {
    // The view is read-only but live, so names added later appear in it.
    return Collections.unmodifiableList(dataColumnNames);
  }
  
  
  /**
   * Returns a specific data column name from this data set
   * @return
   */
  public String getDataColumnName(int i) {
    return dataColumnNames.get(i);
  }
  
  
  /**
   * Add a data column name to this data set
   * @param dataColumnName
   */
  public void addDataColumnName(String dataColumnName) {
    // Duplicates are not rejected; name lookups use indexOf and so always resolve to the first
    // match.
    dataColumnNames.add(dataColumnName);
  }
  
  
  /**
   * Returns an unmodifiable, serializable list containing the data column data types
   * in this data set
   * @return
   */
  public List<String> getDataColumnTypes() {
    return Collections.unmodifiableList(dataColumnTypes);
  }
  
  
  /**
   * Returns a specific data column data type from this data set
   * @return
   */
  public String getDataColumnType(int i) {
    return dataColumnTypes.get(i);
  }
  
  
  /**
   * Add a data column data type to this data set
   * @param dataColumnType
   */
  public void addDataColumnType(String dataColumnType) {
    dataColumnTypes.add(dataColumnType);
  }
  
  
  /**
   * Returns a list of the data records in this data set
   * @return
   */
  public List<ComponentDataRecord> getDataRecords() {
    return Collections.unmodifiableList(dataRecords);
  }
  
  
  /**
   * Returns a specific data record from this data set
   * @param rowNum
   */
  public ComponentDataRecord getDataRecord(int rowNum) {
    // The argument is the list position, which need not equal the record's own getRowNum value.
    return dataRecords.get(rowNum);
  }
  
  
  /**
   * Add a data record to this data set
   * @param dataRecord
   */
  public void addDataRecord(ComponentDataRecord dataRecord) {
    dataRecords.add(dataRecord);
  }
  
  
  /**
   * Returns a specific data column from this data set, based on the
   * row and column indices
   * 
   * @param rowIndex
   * @param colIndex
   * @return
   */
  public ComponentDataColumn getDataColumn(int rowIndex, int colIndex) {
    // Throws IndexOutOfBoundsException if either index is out of range.
    return getDataRecord(rowIndex).getDataColumn(colIndex);
  }
  
  
  /**
   * Returns the data type for a specific named column, and throws an
   * IllegalArgumentException if the column is not defined for this data set
   * 
   * @param colName
   * @return
   */
  public String getDataColumnType(String colName) {
    // The name match is exact and case-sensitive via equals; the first matching column wins.
    int colIndex = dataColumnNames.indexOf(colName);
    if (colIndex >= 0) {
      return dataColumnTypes.get(colIndex);
      
    } else {
      throw new IllegalArgumentException("Invalid column name");
    }
  }

  
  /**
   * Returns the level of the first data group whose column values differ
   * between the two data records given, or 0 if they are in the same group
   * @param groups
   * @param currRecord
   * @param lastRecord
   * @return
   */
  public int getGroupChangeLevel(Collection<GridGroup> groups, 
                                 ComponentDataRecord currRecord, 
                                 ComponentDataRecord lastRecord) {
    // Groups are visited in the collection's iteration order, and the first group with any
    // differing column decides the result. For example, with level 1 on Region and level 2 on
    // City, same Region but different City returns 2.
    int retVal = 0;
    
    Iterator<GridGroup> groupIt = groups.iterator();
    while (groupIt.hasNext()) {
      GridGroup group = groupIt.next();
      Iterator<GridDataOrderColumn> groupColIt = group.getGroupColumns().iterator();
      while (groupColIt.hasNext()) {
        GridDataOrderColumn col = groupColIt.next();
        String colName = col.getColumnName();
        int colIndex = getDataColumnNames().indexOf(colName);
        // A group column absent from this set's names is skipped rather than treated as a change.
        if (colIndex < 0) {
          // ignore group columns not represented in data
          continue;
        }
        String currVal = currRecord.getDataColumn(colIndex).getOriginalValue();
        String lastVal = lastRecord.getDataColumn(colIndex).getOriginalValue();
        // Two null values count as equal, while null against any non-null value counts as a
        // change.
        if ((currVal == null && lastVal != null) ||
             (currVal != null && lastVal == null) ||
             (currVal != null && !currVal.equals(lastVal))) {
          retVal = group.getGroupLevel();
          break;
        }
      }
      // Stops the outer scan once a group has reported its level.
      if (retVal > 0) {
        // found it
        break;
      }
    }
    
    return retVal;
  }
  
  
  /**
   * Returns the lowest numeric value for the named data column, and
   * throws an IllegalArgumentException if the values present are not
   * in fact a numeric data type
   * 
   * @param colName
   * @return
   */
  public double getMinNumericColumnValue(String colName) {
    // The minSet flag, rather than the initial 0, seeds the minimum, so a column whose values are
    // all above 0 still reports its real lowest value.
    double minVal = 0;
    boolean minSet = false;
    
    String dataType = getDataColumnType(colName);
    if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER)) {
      
      // Numeric
      int colIndex = dataColumnNames.indexOf(colName);
      for (int i = 0; i < dataRecords.size(); i++) {
        ComponentDataRecord rec = getDataRecord(i);
        // Each original value goes through convertToDouble with 0.0 as the default argument.
        double val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0.0);
        if (!minSet || val < minVal) {
          minVal = val;
          minSet = true;
        }
      }
      
      // Reached only when there are no records, because every record sets a value.
      if (!minSet) {
        throw new IllegalArgumentException("Dataset is empty");
      }
      
    } else {
      throw new IllegalArgumentException("Column " + colName + " is not a numeric data type");
    }
    
    return minVal;
  }
  
  
  /**
   * Returns the lowest numeric value for the named stacked data columns, and
   * throws an IllegalArgumentException if the values present are not
   * in fact a numeric data type
   * @param colNames
   * @return
   */
  public double getMinStackedNumericColumnValue(String[] colNames) {
    double minVal = 0;
    boolean minSet = false;
    
    // Every column is type-checked before any record is read, so one non-numeric name rejects the
    // whole call.
    int[] colIndices = new int[colNames.length];
    for (int i=0; i< colNames.length; i++) {
      String dataType = getDataColumnType(colNames[i]);
      if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER)) {
        colIndices[i] = dataColumnNames.indexOf(colNames[i]);
      } else {
        throw new IllegalArgumentException("Column " + colNames[i] + " is not a numeric data type");
      }
    }
      
    for (int i = 0; i < dataRecords.size(); i++) {
      ComponentDataRecord rec = getDataRecord(i);
      // Each row's stacked columns are summed first; with rows (2, -5) and (1, 1), the sums are -3
      // and 2, so the result is -3.
      double val = 0;
      for (int j=0; j < colIndices.length; j++) {
        val += VRMUtility.convertToDouble(rec.getDataColumn(colIndices[j]).getOriginalValue(), 0.0);
      }
      if (!minSet || val < minVal) {
        minVal = val;
        minSet = true;
      }
    }
      
    if (!minSet) {
      throw new IllegalArgumentException("Dataset is empty");
    }
    
    return minVal;
  }
  
  /**
   * Returns the highest numeric value for the named data column, and
   * throws an IllegalArgumentException if the values present are not
   * in fact a numeric data type
   * 
   * @return
   */
  public double getMaxNumericColumnValue(String colName) {
    // Uses the same seeding and empty-set rule as the minimum search.
    double maxVal = 0;
    boolean maxSet = false;
    
    String dataType = getDataColumnType(colName);
    if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER)) {
      
      // Numeric
      int colIndex = dataColumnNames.indexOf(colName);
      for (int i = 0; i < dataRecords.size(); i++) {
        ComponentDataRecord rec = getDataRecord(i);
        double val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0.0);
        if (!maxSet || val > maxVal) {
          maxVal = val;
          maxSet = true;
        }
      }
      
      if (!maxSet) {
        throw new IllegalArgumentException("Dataset is empty");
      }
      
    } else {
      throw new IllegalArgumentException("Stacked column " + colName + " is not a numeric data type");
    }
    
    return maxVal;
  
  }
  
  
  /**
   * Returns the highest numeric summary value for the named stacked data columns, and
   * throws an IllegalArgumentException if the values present are not
   * in fact a numeric data type
   * @param colNames
   * @return
   */
  public double getMaxStackedNumericColumnValue(String[] colNames, String groupElementValue) {
    double maxVal = 0;
    boolean maxSet = false;
    
    int[] colIndices = new int[colNames.length];
    for (int i=0; i< colNames.length; i++) {
      String dataType = getDataColumnType(colNames[i]);
      if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER)) {
        colIndices[i] = dataColumnNames.indexOf(colNames[i]);
      } else {
        throw new IllegalArgumentException("Stacked column " + colNames[i] + " is not a numeric data type");
      }
    }
      
    // groupElementValue names a column; when it is non-null and non-empty, rows are bucketed by
    // that column's original value and the largest bucket total is returned.
    if (groupElementValue != null && groupElementValue.length() >= 1) {
      int groupElementValueIdx = dataColumnNames.indexOf(groupElementValue);
      // sum the stacked values per group and take the highest group sum
      Map<String, Double> groupSumValue = new HashMap<String, Double>();
      
      // With rows (East, 3+4), (West, 5+1) and (East, 2+0), the totals are East 9 and West 6,
      // giving 9.
      for (int i = 0; i < dataRecords.size(); i++) {
        ComponentDataRecord rec = getDataRecord(i);
        double val = 0;
        String gp = null;
        for (int j=0; j < colIndices.length; j++) {
          val += VRMUtility.convertToDouble(rec.getDataColumn(colIndices[j]).getOriginalValue(), 0.0);
          // The group value is read inside the column loop, so with no stacked columns it stays
          // null and each row adds 0 under the null key.
          gp = rec.getDataColumn(groupElementValueIdx).getOriginalValue();
        }
        Double mapValue = groupSumValue.get(gp);
        // The first row of a group starts the bucket, and later rows add to it.
        if (mapValue == null) {
          groupSumValue.put(gp, val);
        } else {
          groupSumValue.put(gp, val + mapValue);
        }
      }
      for (String key : groupSumValue.keySet()) {
        Double value = groupSumValue.get(key);
        if (!maxSet || value > maxVal) {
          maxVal = value;
          maxSet = true;
        }
      }
    } else { // consider the stack of each record individually
      // Without a grouping column, each row's own stacked sum is compared, as in the stacked
      // minimum.
      for (int i = 0; i < dataRecords.size(); i++) {
        ComponentDataRecord rec = getDataRecord(i);
        double val = 0;
        for (int j=0; j < colIndices.length; j++) {
          val += VRMUtility.convertToDouble(rec.getDataColumn(colIndices[j]).getOriginalValue(), 0.0);
        }
        if (!maxSet || val > maxVal) {
          maxVal = val;
          maxSet = true;
        }
      }
    }
      
    // Thrown whenever there are no records, whichever branch ran.
    if (!maxSet) {
      throw new IllegalArgumentException("Dataset is empty");
    }
    
    return maxVal;
  }
  
  
  
  /**
   * Returns true if all values in the named column are positive.
   * 
   * @param colName
   * @return
   */
  public boolean isAllPositive(String colName) {
    // A value of 0 makes the result false, and an empty data set returns true without throwing.
    boolean retVal = true;
    
    String dataType = getDataColumnType(colName);
    if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER)) {
      
      // Numeric
      int colIndex = dataColumnNames.indexOf(colName);
      for (int i = 0; i < dataRecords.size(); i++) {
        ComponentDataRecord rec = getDataRecord(i);
        double val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0.0);
        // The scan continues after the first failing value, so every record is read.
        if (val <= 0) {
          retVal = false;
        }
      }
      
    } else {
      throw new IllegalArgumentException("Column " + colName + " is not a numeric data type");
    }

    return retVal;
  }
  
  
  /**
   * Returns true if all values in the named column are negative.
   * 
   * @param colName
   * @return
   */
  public boolean isAllNegative(String colName) {
    // A value of 0 makes the result false, and an empty data set returns true.
    boolean retVal = true;
    
    String dataType = getDataColumnType(colName);
    if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER)) {
      
      // Numeric
      int colIndex = dataColumnNames.indexOf(colName);
      for (int i = 0; i < dataRecords.size(); i++) {
        ComponentDataRecord rec = getDataRecord(i);
        double val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0.0);
        if (val >= 0) {
          retVal = false;
        }
      }
      
    } else {
      throw new IllegalArgumentException("Column " + colName + " is not a numeric data type");
    }
    
    return retVal;
  }
  
  
  /**
   * Returns the earliest date in the named column; values that cannot be
   * parsed with the data set's date format are skipped.
   * 
   * @param colName
   * @return
   */
  public Date getMinDateColumnValue(String colName) {
    // Rows whose original value does not match the pattern are skipped, so the exception is thrown
    // when no row parses, not only when there are no rows.
    Date minDate = null;
    boolean minSet = false;
    
    String dataType = getDataColumnType(colName);
    if (dataType.equals(DATA_TYPE_DATETIME)) {
      
      // DateTime
      int colIndex = dataColumnNames.indexOf(colName);
      for (int i = 0; i < dataRecords.size(); i++) {
        ComponentDataRecord rec = getDataRecord(i);
        try {
          // Parses the original value rather than the formatted one, so originals must follow this
          // set's date pattern.
          if (rec.getDataColumn(colIndex).getOriginalValue() == null) {
            continue;
          }
          Date val = dateFormat.parse(rec.getDataColumn(colIndex).getOriginalValue());
          if (!minSet || val.before(minDate)) {
            minDate = val;
            minSet = true;
          }
        } catch (ParseException pe) {
          // ignore
        }
      }
      
      if (!minSet) {
        throw new IllegalArgumentException("Dataset is empty");
      }
      
    } else {
      throw new IllegalArgumentException("Column is not a datetime data type");
    }
    
    return minDate;
  }
  
  
  /**
   * Returns the latest date in the named column; values that cannot be
   * parsed with the data set's date format are skipped.
   * 
   * @param colName
   * @return
   */
  public Date getMaxDateColumnValue(String colName) {
    // Mirrors the minimum search, with after() in place of before().
    Date maxDate = null;
    boolean maxSet = false;
    
    String dataType = getDataColumnType(colName);
    if (dataType.equals(DATA_TYPE_DATETIME)) {
      
      // DateTime
      int colIndex = dataColumnNames.indexOf(colName);
      for (int i = 0; i < dataRecords.size(); i++) {
        ComponentDataRecord rec = getDataRecord(i);
        try {
          if (rec.getDataColumn(colIndex).getOriginalValue() == null) {
            continue;
          }
          Date val = dateFormat.parse(rec.getDataColumn(colIndex).getOriginalValue());
          if (!maxSet || val.after(maxDate)) {
            maxDate = val;
            maxSet = true;
          }
        } catch (ParseException pe) {
          // ignore
        }
      }
      
      if (!maxSet) {
        throw new IllegalArgumentException("Dataset is empty");
      }
      
    } else {
      throw new IllegalArgumentException("Column is not a datetime data type");
    }
    
    return maxDate;
  }
  
  
  /**
   * Dumps the contents of this data set to a String, which is useful
   * for debugging.  The strings contain both the original and formatted
   * values
   * 
   * @return 
   */
  public String dumpToString() {
    // The types loop indexes by the name count, so it requires at least as many types as names.
    StringBuilder str = new StringBuilder("\n");
    str.append("&&&&& ----------- Component Data Set -----------\n");
    
    int cols = dataColumnNames.size();
    int rows = dataRecords.size();
    
    str.append(" &&&&& col names: ");
    for (int c=0; c<cols; c++) {
      String name = dataColumnNames.get(c);
      str.append("{"+name+"} ");
    }
    str.append("\n");
    str.append(" &&&&& col types: ");
    for (int c=0; c<cols; c++) {
      String type = dataColumnTypes.get(c);
      str.append("{"+type+"} ");
    }
    str.append("\n");
    
    for (int r=0; r<rows; r++) {
      ComponentDataRecord rowData = dataRecords.get(r);
      List<ComponentDataColumn> columnDataList = rowData.getDataColumns();

      // Labels each row with its stored row number, not its list position; the original values
      // shown fall back to the formatted values where unset.
      str.append(" &&&&& col data  (original) for row [" + rowData.getRowNum() + "]: ");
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
