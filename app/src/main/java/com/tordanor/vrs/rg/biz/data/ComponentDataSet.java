/*
 * Stores a tabular result for one data source. Column names and column types sit in two parallel
 * lists, and rows are ComponentDataRecord objects whose cells line up with those lists by index;
 * two column-list strings are also kept. Callers build the set by adding names, types and records,
 * then read it back by index or by column name. The analysis methods look up a column by name,
 * check its type against the DATA_TYPE_ constants, and scan every record's original values to find
 * minimums, maximums, stacked sums, sign checks, date ranges, or the group level at which two rows
 * differ.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.GridGroup;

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
 * This class represents a set of data rows and columns returned from the DGS
 * for a given data source.
 * 
 * Each data row is stored in a ComponentDataRecord - columns names and
 * their types are stored in their own parallel arrays.
 * 
 *  
 */
public class ComponentDataSet implements Serializable
{

  private static final long serialVersionUID = 1L;
  /**
   * Index i here, in dataColumnTypes and in each record's cell list all describe the same column.
   * Nothing enforces this, so names, types and cells must be added in the same order.
   */
  private ArrayList<String> dataColumnNames = new ArrayList<String>();
  private ArrayList<String> dataColumnTypes = new ArrayList<String>();
  private ArrayList<ComponentDataRecord> dataRecords = new ArrayList<ComponentDataRecord>();
  /**
   * Computed once, when the class loads, from the default language code; it sets the language used
   * for month names when dates are parsed.
   */
  private static final Locale LOCALE = VRMUtility.getLocaleFromLangCode(VRMUtility.getDefaultLanguageCode());  
  /**
   * Expects a day number, a full month name in LOCALE, a four-digit year and a 24-hour time,
   * separated by spaces; the run of five M letters calls for the full month name. The date scans
   * of this instance share this one formatter.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss", LOCALE);
  
  
  
  /**
   * Both lists default to empty and are kept as plain strings; nothing in this class parses or
   * checks them.
   */
  private String defaultColumnList = "";
  private String entityColumnList = "";
  

  /**
   * Compared with equals against the stored type strings, so type matching is case-sensitive.
   */
  public static final String DATA_TYPE_INTEGER = "integer"; 
  public static final String DATA_TYPE_DECIMAL = "decimal";
  public static final String DATA_TYPE_DATETIME = "datetime";
  public static final String DATA_TYPE_STRING = "string";
  public static final String DATA_TYPE_HTML = "html";
  public static final String DATA_TYPE_BOOLEAN = "boolean"; 
  /**
   * Returns a list of column names, in the ComponentDataSet
   * 
   * @return
   */
  public List<String> getDataColumnNames()
  {
    // These getters return read-only views over the live lists, so later additions show through.
    return Collections.unmodifiableList(this.dataColumnNames);
  }

  /**
   * Returns the name of the column, specified by an index
   * 
   * @param i
   * @return
   */
  public String getDataColumnName( int i )
  {
    return dataColumnNames.get(i);
  }

  /**
   * Adds a column name to the ComponentDataSet
   * 
   * @param dataColumnName
   */
  public void addDataColumnName( String dataColumnName )
  {
    this.dataColumnNames.add(dataColumnName);
  }

  /**
   * Returns a list of column data types. Types are defined by the DGS and
   * designed to be mapped to one of the basic data types (see DATA_TYPE_ constants)
   * and a column name
   * 
   * @return
   */
  public List<String> getDataColumnTypes()
  {
    return Collections.unmodifiableList(this.dataColumnTypes);
  }

  /**
   * Returns the data type of the column, specified by an index
   * 
   * @param i
   * @return
   */
  public String getDataColumnType( int i )
  {
    return dataColumnTypes.get(i);
  }

  /**
   * Adds a data type to the ComponentDataSet
   * 
   * @param dataColumnType
   */
  public void addDataColumnType( String dataColumnType )
  {
    this.dataColumnTypes.add(dataColumnType);
  }

  /**
   * Returns the list of ComponentDataRecords
   * 
   * @return
   */
  public List<ComponentDataRecord> getDataRecords()
  {
    return Collections.unmodifiableList(this.dataRecords);
  }

  /**
   * Returns a record for a specific index
   * 
   * @param rowNum
   * @return
   */
  public ComponentDataRecord getDataRecord( int rowNum )
  {
    return dataRecords.get(rowNum);
  }

  /**
   * Adds a data record to the set of ComponentDataRecords
   * 
   * @param dataRecord
   */
  public void addDataRecord( ComponentDataRecord dataRecord )
  {
    this.dataRecords.add(dataRecord);
  }
  
  /**
   * Returns a ComponentDataColumn on it's own
   */
  public ComponentDataColumn getDataColumn(int rowNum, int colNum)
  {
    // The row index is checked by the record list and the column index by that record's cell list;
    // either one out of range throws IndexOutOfBoundsException.
    return getDataRecord(rowNum).getDataColumn(colNum);
  }
  
  /**
   * Returns the type of a column given the name of the column
   * 
   * @param colName
   * @return String = the type
   */
  public String getDataColumnType( String colName )
  {
    // indexOf returns the first match, so if two columns share a name, the first one's type is
    // used.
    int colIndex = dataColumnNames.indexOf(colName);
    if (colIndex >= 0)
    {
      return dataColumnTypes.get(colIndex);
    }
    else
    {
      // Every numeric and date scan below calls this first, so an unknown name fails here and the
      // later indexOf in those methods never yields -1.
      throw new IllegalArgumentException("Invalid column name");
    }
  }
  /**
   * Returns the group level of change between the last record and the current record
   * 
   * @param  groups of values to compare, currRecord = current record to check, lastRecord = last record to check
   * @return int = group level change (0 for no change)
   */
  public int getGroupChangeLevel( Collection<GridGroup> groups, ComponentDataRecord currRecord, ComponentDataRecord lastRecord)
  {
    // Groups are checked in the collection's iteration order, and the first group with any changed
    // column decides the result. For example, with Region at level 1 and City at level 2, rows
    // that differ only in City return 2, rows that differ in Region return 1, and identical rows
    // return 0.
    int retVal = 0;
    Iterator<GridGroup> groupIt = groups.iterator();

    while (groupIt.hasNext())
    {
      GridGroup group = groupIt.next();
      Iterator<GridDataOrderColumn> groupColIt = group.getGroupColumns().iterator();

      //  check all the columns in this groupset
      //  if any have changed, then the group has changed
      while (groupColIt.hasNext())
      {
        GridDataOrderColumn col = groupColIt.next();
        String colName = col.getColumnName();
        int colIndex = getDataColumnNames().indexOf(colName);
        //  if the column is not part of this subset, ignore it and continue
        if (colIndex < 0)
        {
          continue;
        }        
        // Both records are read at this dataset's column index, and getOriginalValue falls back to
        // the formatted value when the original is null or empty.
        String currVal = currRecord.getDataColumn(colIndex).getOriginalValue();
        String lastVal = lastRecord.getDataColumn(colIndex).getOriginalValue();

        // Two nulls count as equal; a null against a non-null value, or two unequal strings,
        // counts as a change.
        if ((currVal == null && lastVal != null)
            || (currVal != null && lastVal == null)
            || (currVal != null && !currVal.equals(lastVal)))
        {
          //  group level break
          retVal = group.getGroupLevel();
          break;
        }
      }
      //  break out of nested loop on group break
      if (retVal > 0)
      {
        // A group whose level is 0 leaves retVal at 0, so the scan goes on to later groups as if
        // nothing had changed.
        break;
      }    
    }
    return retVal;
  }



  /**
   * Returns the minimum numeric value in a data column
   * 
   * @param colName - the column name
   * @return double = the min value
   */
  public double getMinNumericColumnValue( String colName )
  {
    // minSet lets the first row seed the minimum, so a column of all-positive values doesn't
    // report the starting 0. With no rows the method throws instead of returning 0.
    double minVal = 0;
    boolean minSet = false;

    String dataType = getDataColumnType(colName);
    // Only decimal and integer columns pass; any other type string, including one outside the
    // constants, throws before the scan.
    if (!dataType.equals(DATA_TYPE_DECIMAL) && !dataType.equals(DATA_TYPE_INTEGER))
    {
      throw new IllegalArgumentException("Column is not a numeric data type");
    }

    int colIndex = dataColumnNames.indexOf(colName);
    for (int i = 0; i < dataRecords.size(); i++)
    {
      ComponentDataRecord rec = getDataRecord(i);
      // Each cell's original value is turned into a double by VRMUtility.convertToDouble, with 0
      // passed as its second argument.
      double val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0);
      if (!minSet || (val < minVal))
      {
        minVal = val;
        minSet = true;
      }
    }
    if (!minSet)
    {
      throw new IllegalArgumentException("Dataset is empty");
    }
    return minVal;

  }
  
/**
   * Returns the minimum stacked numeric value in a data column
   * 
   * @param colNames: the column name of stacked columns
   * @return double: the minimum stacked value
   */
  public double getMinStackedNumericColumnValue( String [] colNames )
  {
    double minVal = 0;
    boolean minSet = false;

    // All the listed columns are type-checked before any row is read, so a single non-numeric
    // column throws without a partial scan.
    int colIndices[] = new int[colNames.length];
    for(int i=0;i<colNames.length;i++){
    	String dataType = getDataColumnType(colNames[i]);
        if (!dataType.equals(DATA_TYPE_DECIMAL) && !dataType.equals(DATA_TYPE_INTEGER))
        {
          throw new IllegalArgumentException("Column is not a numeric data type");
        }
    	colIndices[i] = dataColumnNames.indexOf(colNames[i]);
    }
    
    for (int i = 0; i < dataRecords.size(); i++)
    {
    	ComponentDataRecord rec = getDataRecord(i);
    	// Sums the row's listed columns, then keeps the smallest row sum. For rows (3, -5) and (1,
    	// 1) the sums are -2 and 2, giving -2.
    	double val = 0;
    	for(int j=0;j<colIndices.length;j++){
    		val = val + VRMUtility.convertToDouble(rec.getDataColumn(colIndices[j]).getOriginalValue(), 0);
    	}
		if (!minSet || (val < minVal))
	    {
	        minVal = val;
	        minSet = true;
	    }
    }
    if (!minSet)
    {
      throw new IllegalArgumentException("Dataset is empty");
    }
    return minVal;

  }


  /**
   * Returns the maximum numeric value in a data column
   * 
   * @param colName - the column name
   * @return double = the max value
   */
  public double getMaxNumericColumnValue( String colName )
  {
    // Uses the same seeding as the minimum scan: the first row sets the maximum, so all-negative
    // columns are reported correctly, and an empty dataset throws.
    double maxVal = 0;
    boolean maxSet = false;

    String dataType = getDataColumnType(colName);
    if (!dataType.equals(DATA_TYPE_DECIMAL) && !dataType.equals(DATA_TYPE_INTEGER))
    {
      throw new IllegalArgumentException("Stacked column is not a numeric data type");
    }

    int colIndex = dataColumnNames.indexOf(colName);
    for (int i = 0; i < dataRecords.size(); i++)
    {
      ComponentDataRecord rec = getDataRecord(i);
      double val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0);
      if (!maxSet || (val > maxVal))
      {
        maxVal = val;
        maxSet = true;
      }
    }
    if (!maxSet)
    {
      throw new IllegalArgumentException("Dataset is empty");
    }
    return maxVal;
  }

  /**
   * Returns the maximum stacked numeric value in a data column,
   * summed per group value when a group column is given
   * 
   * @param colNames: the column name in stacked columns
   * @param groupElementValue: the name of the column to group by, or null / empty for no grouping
   * @return double: the maximum stacked value
   */
  public double getMaxStackedNumericColumnValue( String [] colNames, String groupElementValue )
  {
    double maxVal = 0;
    boolean maxSet = false;

    int colIndices[] = new int[colNames.length];
    for(int i=0;i<colNames.length;i++){
    	String dataType = getDataColumnType(colNames[i]);
        if (!dataType.equals(DATA_TYPE_DECIMAL) && !dataType.equals(DATA_TYPE_INTEGER))
        {
          throw new IllegalArgumentException("Stacked column is not a numeric data type");
        }
    	colIndices[i] = dataColumnNames.indexOf(colNames[i]);
    }
    
    
    // A null or empty group column name means no grouping, and the result is the largest
    // single-row sum across the listed columns.
    if (groupElementValue == null || groupElementValue.length() < 1 ) {
    	for (int i = 0; i < dataRecords.size(); i++)
        {
        	ComponentDataRecord rec = getDataRecord(i);
        	double val = 0;
        	for(int j=0;j<colIndices.length;j++){
        		val = val + VRMUtility.convertToDouble(rec.getDataColumn(colIndices[j]).getOriginalValue(), 0);
        	}
    		if (!maxSet || (val > maxVal))
            {
              maxVal = val;
              maxSet = true;
            }
        }
    }  else {
    	// Group mode adds each row's stacked total into a bucket keyed by that row's original
    	// value in the named group column, then takes the largest bucket. For rows (X, 3), (Y, 4)
    	// and (X, 2), the buckets are X = 5 and Y = 4, so 5 is returned.
    	int groupElementValueIdx = dataColumnNames.indexOf(groupElementValue);
    	Map<String, Double> groupSumValue = new HashMap<String, Double>();
    	
    	for (int i = 0; i < dataRecords.size(); i++)
        {
        	ComponentDataRecord rec = getDataRecord(i);
        	double val = 0;
        	String gp = null;
        	for(int j=0;j<colIndices.length;j++){
        		val = val + VRMUtility.convertToDouble(rec.getDataColumn(colIndices[j]).getOriginalValue(), 0);
        		gp = rec.getDataColumn(groupElementValueIdx).getOriginalValue();
        	}
    		// HashMap accepts a null key, so rows whose group value reads as null share one
    		// bucket.
    		Double mapValue = groupSumValue.get(gp);
    	    if(mapValue == null) {
    	    	groupSumValue.put(gp, val);
    	    } else {
    	    	groupSumValue.put(gp, val + mapValue);
    	    }
        }
    	
    	
    	// The map's iteration order doesn't affect the result, because only the largest total is
    	// kept.
    	for (String key : groupSumValue.keySet())
    	{
    		double val = groupSumValue.get(key);
    		if (!maxSet || (val > maxVal))
            {
              maxVal = val;
              maxSet = true;
            }
    	}
    }

    // In either mode maxSet stays false only when there are no rows, since any row adds at least
    // one bucket.
    if (!maxSet)
    {
      throw new IllegalArgumentException("Dataset is empty");
    }
    return maxVal;

  }
  
  
  
  
  
  /**
   * Checks if all the numeric data in a column is positive 
   * 
   * @param colName - the column name
   * @return boolean = if all are positive
   */
  public boolean isAllPositive( String colName )
  {
    // Every row is checked with no early exit. Zero counts as not positive, and an empty dataset
    // returns true.
    boolean retVal= true;
    String dataType = getDataColumnType(colName);
    if (!dataType.equals(DATA_TYPE_DECIMAL) && !dataType.equals(DATA_TYPE_INTEGER))
    {
      throw new IllegalArgumentException("Column is not a numeric data type");
    }

    int colIndex = dataColumnNames.indexOf(colName);
    for (int i = 0; i < dataRecords.size(); i++)
    {
      ComponentDataRecord rec = getDataRecord(i);
      double val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0);
      if (val <= 0)
      {
        retVal= false;
      }
    }
    return retVal;

  }
  
  /**
   * Checks if all the numeric data in a column is negative 
   * 
   * @param colName - the column name
   * @return boolean = if all are negative
   */
  public boolean isAllNegative( String colName )
  {
    // Mirrors isAllPositive: zero counts as not negative, and an empty dataset returns true.
    boolean retVal= true;
    String dataType = getDataColumnType(colName);
    if (!dataType.equals(DATA_TYPE_DECIMAL) && !dataType.equals(DATA_TYPE_INTEGER))
    {
      throw new IllegalArgumentException("Column is not a numeric data type");
    }

    int colIndex = dataColumnNames.indexOf(colName);
    for (int i = 0; i < dataRecords.size(); i++)
    {
      ComponentDataRecord rec = getDataRecord(i);
      double val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0);
      if (val >= 0)
      {
        retVal= false;
      }
    }
    return retVal;

  }
    
  /**
   * Rows whose value doesn't parse are skipped, so this throws the empty-dataset error whenever no
   * row parses, even when rows exist.
   */
  public Date getMinDateColumnValue( String colName )
  {
    Date val;
    Date minDate = null;
    boolean minSet = false;

    String dataType = getDataColumnType(colName);
    if (!dataType.equals(DATA_TYPE_DATETIME) )
    {
      throw new IllegalArgumentException("Column is not a datetime data type");
    }

    int colIndex = dataColumnNames.indexOf(colName);
    for (int i = 0; i < dataRecords.size(); i++)
    {
      ComponentDataRecord rec = getDataRecord(i);
      try
      {
        // DateFormat.parse(String) reads from the start of the text and may ignore trailing
        // characters, so a value only needs to begin with the expected layout.
        String origVal = rec.getDataColumn(colIndex).getOriginalValue();
        if (origVal == null)
        {
          continue;
        }
        val = dateFormat.parse(origVal);
        if (!minSet || (val.before(minDate)))
        {
          minDate = val;
          minSet = true;
        }
      }
      catch (ParseException pe)
      {
        //  this is ok, sometimes data in columns maybe in different formats for some reason
        //  there are many different DGS implementations. So skip over the dates that don't
        //   parse and carry on
      }

    }
    if (!minSet)
    {
      throw new IllegalArgumentException("Dataset is empty");
    }
    return minDate;

  }
  
  /**
   * Runs the same scan as getMinDateColumnValue, with after in place of before; unparseable values
   * are skipped, and a column with no parseable value throws.
   */
  public Date getMaxDateColumnValue( String colName )
  {
    Date val;
    Date maxDate = null;
    boolean maxSet = false;

    String dataType = getDataColumnType(colName);
    if (!dataType.equals(DATA_TYPE_DATETIME) )
    {
      throw new IllegalArgumentException("Column is not a datetime data type");
    }

    int colIndex = dataColumnNames.indexOf(colName);
    for (int i = 0; i < dataRecords.size(); i++)
    {
      ComponentDataRecord rec = getDataRecord(i);
      try
      {
        String origVal = rec.getDataColumn(colIndex).getOriginalValue();
        if (origVal == null)
        {
          continue;
        }
        val = dateFormat.parse(origVal);
        if (!maxSet || (val.after(maxDate)))
        {
          maxDate = val;
          maxSet = true;
        }
      }
      catch (ParseException pe)
      {
        //  this is ok, sometimes data in columns maybe in different formats for some reason
        //  there are many different DGS implementations. So skip over the dates that don't
        //   parse and carry on
      }
    }
    if (!maxSet)
    {
      throw new IllegalArgumentException("Dataset is empty");
    }
    return maxDate;

  }


  
  /**
   * Dumps out the current dataset to a string
   * 
   * @return
   */
  public String dumpToString()
  {
    // Each row produces two lines, original values then formatted ones, in cell order. The
    // original line uses getOriginalValue, so hidden cells show their encoded form on both lines.
    StringBuilder str = new StringBuilder("\n");
    str.append("&&&&& ----------- Component Data Set -----------\n");

    // print out the column description
    int cols = this.dataColumnNames.size();
    int rows = this.dataRecords.size();
    
    str.append(" &&&&& col names: ");
    for (int c = 0; c < cols; c++)
    {
      String name = this.dataColumnNames.get(c);
      str.append("{" + name + "} ");
    }
    str.append("\n");

    str.append(" &&&&& col types: ");
    for (int c = 0; c < cols; c++)
    {
      // Reads types by the count of names, relying on the parallel-list rule that there is one
      // type per name.
      String type = this.dataColumnTypes.get(c);
      str.append("{" + type + "} ");
    }
    str.append("\n");
    
    // print out each of the rows
     for (int r = 0; r < rows; r++)
    {
      ComponentDataRecord rowData = this.dataRecords.get(r);
      List<ComponentDataColumn> columnDataList = rowData.getDataColumns();

      // Prints the record's own row number, which is set at construction and need not match its
      // position in dataRecords.
      str.append(" &&&&& col data  (original) for row [" + rowData.getRowNum() + "]: ");
      for (ComponentDataColumn columnData : columnDataList)
      {
        str.append("[" + columnData.getOriginalValue() + "] ");
      }
      str.append("\n");

      str.append(" &&&&& col data (formatted): for row [" + rowData.getRowNum() + "]: ");
      for (ComponentDataColumn columnData : columnDataList)
      {
        str.append("[" + columnData.getFormattedValue() + "] ");
      }
      str.append("\n");
    }
     
    str.append(" &&&&& ----------------------\n");
    return (str.toString());
  }
  
  /**
   * Sets the defaultColumnList for this dataset.
   * 
   *  e.g. 0,1,2
   * @param columnList must be a sequence of integers in a String e.g. 0,1,2
   */
  public void setDefaultColumnList(String columnList)
  {
    this.defaultColumnList = columnList;
  }

  /**
   * Returns the string containing the default column list 
   * 
   * @return the default column list
   */
  public  String getDefaultColumnList()
  {
    return defaultColumnList;
  }

  /**
   * Set the column list for a particular entity
   * 
   * @param entityColumnList e.g. 0,1,2
   */
  public void setEntityColumnList(String entityColumnList)
  {
    this.entityColumnList = entityColumnList;
  }
  /**
   * 
   * @return the column list specified for a particular entity
   */
  public String getEntityColumnList () 
  {
    return entityColumnList;
  }
}
