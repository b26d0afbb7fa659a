/*
 * Holds a table of data as parallel lists of column names and column type strings, plus a list of
 * records whose columns are read by position, and works out chart-style aggregates over it. Names
 * and types are matched by index, so each addDataColumnName call must be paired with an
 * addDataColumnType call in the same order, and every record's columns must follow that order. The
 * numeric aggregates convert each column's original value to a double through VRMUtility. The date
 * aggregates parse it with one shared en-GB formatter. getGroupChangeLevel compares two records
 * across grouping columns to report the level at which a group break occurs.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs.reportdefinition.biz.data.GridGroup;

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

public class ComponentDataSet
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Index i here names the column whose type is at index i of dataColumnTypes and whose value is
	 * at position i in every record.
	 */
	private ArrayList<String> dataColumnNames = new ArrayList<String>();
	private ArrayList<String> dataColumnTypes = new ArrayList<String>();
	private ArrayList<ComponentDataRecord> dataRecords = new ArrayList<ComponentDataRecord>();
	private static final Locale EN_GB_LOCALE = VRMUtility.getLocaleFromLangCode("EN-GB");
	/**
	 * Pattern is day, full month name, four-digit year and 24-hour time, with month names read in
	 * the en-GB locale; a date-column value must match this layout to count in the date min/max
	 * methods.
	 */
	private SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("d MMMMM yyyy HH:mm:ss", EN_GB_LOCALE);
        private String defaultColumnList = "";  // passing the default columns
        private String entityColumnList = "";   // passing the Entity columns

	//
	// Public Constants
	//

	public static final String DATA_TYPE_INTEGER = "integer";
	public static final String DATA_TYPE_DECIMAL = "decimal";
	public static final String DATA_TYPE_DATETIME = "datetime";
	public static final String DATA_TYPE_STRING = "string";
	public static final String DATA_TYPE_HTML = "html";
	public static final String DATA_TYPE_BOOLEAN = "boolean";
	
	//
	// Public Constructor
	//

	public ComponentDataSet()
	{
	}
	
	//
	// Public Methods for Modifying and Accessing Properties
	//

	public List<String> getDataColumnNames()
	{
		// The returned view is read-only for callers but still shows columns added later; the
		// record and type getters below work the same way.
		return Collections.unmodifiableList(dataColumnNames);
	}

	public String getDataColumnName(int i)
	{
		return dataColumnNames.get(i);
	}

	public void addDataColumnName(String dataColumnName)
	{
		dataColumnNames.add(dataColumnName);
	}

	public List<String> getDataColumnTypes()
	{
		return Collections.unmodifiableList(dataColumnTypes);
	}

	public String getDataColumnType(int i)
	{
		return dataColumnTypes.get(i);
	}

	public void addDataColumnType(String dataColumnType)
	{
		dataColumnTypes.add(dataColumnType);
	}

	public List<ComponentDataRecord> getDataRecords()
	{
		return Collections.unmodifiableList(dataRecords);
	}

	public ComponentDataRecord getDataRecord(int rowNum)
	{
		return dataRecords.get(rowNum);
	}
	
	public void addDataRecord(ComponentDataRecord dataRecord)
	{
		dataRecords.add(dataRecord);
	}
	
	//
	// Other Public Methods
	//

	public ComponentDataColumn getDataColumn(int rowNum, int colNum)
	{
		return getDataRecord(rowNum).getDataColumn(colNum);
	}
	
	/**
	 * Finds the first column with this name and returns the type at the same index; the aggregate
	 * methods rely on the exception for an unknown name to reject bad column names before scanning
	 * any records.
	 */
	public String getDataColumnType(String colName)
	{
		int colIndex = dataColumnNames.indexOf(colName);
		if (colIndex >= 0)
			return dataColumnTypes.get(colIndex);
		else
			throw new IllegalArgumentException("Invalid column name");
	}
	
	/**
	 * Returns the level of the first group, in the collection's iteration order, that has a
	 * grouping column whose original value differs between the two records, or 0 when nothing
	 * differs. Two nulls count as equal, and null against a value counts as a change. Grouping
	 * columns not present in this dataset are ignored. Example: a level-1 group on region and a
	 * level-2 group on city, with the same region but a different city, return 2.
	 */
	public int getGroupChangeLevel(Collection<GridGroup> groups, ComponentDataRecord currRecord, ComponentDataRecord lastRecord)
	{
		Iterator<GridGroup> groupIt;
		Iterator<GridDataOrderColumn> groupColIt;
		int retVal;
		GridGroup group;
		GridDataOrderColumn col;
		String colName;
		String currVal;
		String lastVal;
		ComponentDataColumn currDataCol;
		ComponentDataColumn lastDataCol;
		int colIndex;

		retVal = 0;
		
		groupIt = groups.iterator();
		while (groupIt.hasNext())
		{
			group = groupIt.next();
			groupColIt = group.getGroupColumns().iterator();
			while (groupColIt.hasNext())
			{
				col = groupColIt.next();
				colName = col.getColumnName();
				colIndex = getDataColumnNames().indexOf(colName);
				if (colIndex >= 0)
				{
					currDataCol = currRecord.getDataColumn(colIndex);
					lastDataCol = lastRecord.getDataColumn(colIndex);
					currVal = currDataCol.getOriginalValue();
					lastVal = lastDataCol.getOriginalValue();
					if ((currVal == null && lastVal != null) ||
						(currVal != null && lastVal == null) ||
						(currVal != null && !currVal.equals(lastVal)))
					{
						retVal = group.getGroupLevel();
						// This break leaves only the column loop of the current group.
						break;
					}
				}
			}
			// The outer loop stops only on a positive level, so a group whose level is 0 or less
			// lets later groups still be checked, and a later group can overwrite the result.
			if (retVal > 0)
				break;
		}
		
		return retVal;
	}
	
	/**
	 * Returns the smallest value in a decimal or integer column, converting each original value
	 * with VRMUtility.convertToDouble and a second argument of 0. The minSet flag lets the first
	 * row seed the minimum, so the initial 0 can't win: values 5, 3 and 8 give 3, not 0. A
	 * non-numeric type or an empty dataset throws IllegalArgumentException.
	 */
	public double getMinNumericColumnValue(String colName)
	{
		double minVal = 0;
		double val;
		boolean minSet = false;
		ComponentDataRecord rec;
		String dataType = getDataColumnType(colName);
		if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER))	// Legit numberic datatype
		{
			int colIndex = dataColumnNames.indexOf(colName);
			for (int i = 0; i < dataRecords.size(); i++)
			{
				rec = getDataRecord(i);
				val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0);
				if (!minSet || val < minVal)
				{
					minVal = val;
					minSet = true;
				}
			}
			if (!minSet)
				throw new IllegalArgumentException("Dataset is empty");
		}
		else
			throw new IllegalArgumentException("Column is not a numeric data type");
		return minVal;
	}

	/**
	 * Sums the listed columns in each row and returns the smallest row total. Every column is
	 * type-checked before any row is read. Example: rows (2, -5) and (1, 1) give totals -3 and 2,
	 * so the result is -3. An empty name array makes every row total 0.
	 */
	public double getMinStackedNumericColumnValue(String[] colNames)
	{
		double minVal = 0;
		double val;
		boolean minSet = false;
		ComponentDataRecord rec;
		int[] colIndices = new int[colNames.length];
		
		for (int i = 0; i < colNames.length; i++)
		{
			String dataType = getDataColumnType(colNames[i]);
			if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER))	// Legit numberic datatype
				colIndices[i] = dataColumnNames.indexOf(colNames[i]);
			else
				throw new IllegalArgumentException("Column is not a numeric data type");
		}
		
		for (int i = 0; i < dataRecords.size(); i++)
		{
			rec = getDataRecord(i);
			val = 0;
			for (int j = 0; j < colIndices.length; j++)
				val += VRMUtility.convertToDouble(rec.getDataColumn(colIndices[j]).getOriginalValue(), 0);
			if (!minSet || val < minVal)
			{
				minVal = val;
				minSet = true;
			}
		}
		
		if (!minSet)
			throw new IllegalArgumentException("Dataset is empty");
		return minVal;
	}
	
	/**
	 * Mirror of getMinNumericColumnValue that keeps the largest value instead; it also throws when
	 * there are no records.
	 */
	public double getMaxNumericColumnValue(String colName)
	{
		double maxVal = 0;
		double val;
		boolean maxSet = false;
		ComponentDataRecord rec;
		String dataType = getDataColumnType(colName);
		if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER))	// Legit numberic datatype
		{
			int colIndex = dataColumnNames.indexOf(colName);
			for (int i = 0; i < dataRecords.size(); i++)
			{
				rec = getDataRecord(i);
				val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0);
				if (!maxSet || val > maxVal)
				{
					maxVal = val;
					maxSet = true;
				}
			}
			if (!maxSet)
				throw new IllegalArgumentException("Dataset is empty");
		}
		else
			throw new IllegalArgumentException("Stacked column is not a numeric data type");
		return maxVal;
	}
	
	/**
	 * With a null or empty group column name, returns the largest per-row sum of the stacked
	 * columns. With a group column name, row sums are first added together for each distinct
	 * original value of that column, and the largest group total is returned.
	 */
	public double getMaxStackedNumericColumnValue(String[] colNames,String groupElementValue)
	{
		double maxVal = 0;
		double val=0;
		String gp=null;
		boolean maxSet = false;
		ComponentDataRecord rec;
		int[] colIndices = new int[colNames.length];
	
		for (int i = 0; i < colNames.length; i++)
		{
			String dataType = getDataColumnType(colNames[i]);
			if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER))	// Legit numberic datatype
				colIndices[i] = dataColumnNames.indexOf(colNames[i]);
			else
				throw new IllegalArgumentException("Stacked column is not a numeric data type");
		}
		
		if(groupElementValue==null||groupElementValue.length()<1){ 
			
			for (int i = 0; i < dataRecords.size(); i++)
			{
				rec = getDataRecord(i);
				val = 0;
				for (int j = 0; j < colIndices.length; j++)
					val += VRMUtility.convertToDouble(rec.getDataColumn(colIndices[j]).getOriginalValue(), 0);
				
				if (!maxSet || val > maxVal)
				{
					maxVal = val;
					maxSet = true;
				}
			}
					
		}else {
			// sum the stacked values per group, then take the largest group total
			int groupElementValueIdx= dataColumnNames.indexOf(groupElementValue);
			// Keyed by the group column's original value, and a null value becomes its own key.
			// Example: rows (A, 2+3), (A, 1+1) and (B, 4) give A=7 and B=4, so the result is 7.
			Map<String, Double> groupSumValue=new HashMap<String,Double>();
			for (int i = 0; i < dataRecords.size(); i++)
			{
				rec = getDataRecord(i);
				val = 0;
				gp=null;
				for (int j = 0; j < colIndices.length; j++){
					val += VRMUtility.convertToDouble(rec.getDataColumn(colIndices[j]).getOriginalValue(), 0);
					gp = rec.getDataColumn(groupElementValueIdx).getOriginalValue();	
				}
				
				Double mapValue=groupSumValue.get(gp);
				if(mapValue==null){
					groupSumValue.put(gp, val);
				}else{
					groupSumValue.put(gp, val+mapValue);
				}
				
			}
			
			// HashMap iteration order doesn't affect the result because only the maximum is kept.
			for(String key:groupSumValue.keySet()){
				Double value=groupSumValue.get(key);
				
				if (!maxSet || value > maxVal)
				{
					maxVal = value;
					maxSet = true;
				}
			}	
		}		
		// With no records, neither branch sets a value, so both paths reach this exception.
		if (!maxSet)
			throw new IllegalArgumentException("Dataset is empty");
		return maxVal;
	}
	
	/**
	 * Returns true only if every value is above 0; a zero counts as not positive. The loop does
	 * not stop at the first failure. An empty dataset returns true.
	 */
	public boolean isAllPositive(String colName)
	{
		double val;
		boolean retVal = true;
		ComponentDataRecord rec;
		
		String dataType = getDataColumnType(colName);
		if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER))	// Legit numberic datatype
		{
			int colIndex = dataColumnNames.indexOf(colName);
			for (int i = 0; i < dataRecords.size(); i++)
			{
				rec = getDataRecord(i);
				val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0);
				if (val <= 0)
					retVal = false;
			}
		}
		else
			throw new IllegalArgumentException("Column is not a numeric data type");
		return retVal;
	}
	
	/**
	 * Mirror of isAllPositive: a zero counts as not negative, and an empty dataset also returns
	 * true.
	 */
	public boolean isAllNegative(String colName)
	{
		double val;
		boolean retVal = true;
		ComponentDataRecord rec;
		
		String dataType = getDataColumnType(colName);
		if (dataType.equals(DATA_TYPE_DECIMAL) || dataType.equals(DATA_TYPE_INTEGER))	// Legit numberic datatype
		{
			int colIndex = dataColumnNames.indexOf(colName);
			for (int i = 0; i < dataRecords.size(); i++)
			{
				rec = getDataRecord(i);
				val = VRMUtility.convertToDouble(rec.getDataColumn(colIndex).getOriginalValue(), 0);
				if (val >= 0)
					retVal = false;
			}
		}
		else
			throw new IllegalArgumentException("Column is not a numeric data type");
		return retVal;
	}
	
	/**
	 * Returns the earliest value that dateFormat can parse, skipping the rest. "Dataset is empty"
	 * is therefore also thrown when rows exist but none of them parse.
	 */
	public Date getMinDateColumnValue(String colName)
	{
		Date minDate = null;
		boolean minSet = false;
		Date val;	
		ComponentDataRecord rec;
		String dataType = getDataColumnType(colName);
		if (dataType.equals(DATA_TYPE_DATETIME))	// Legit datetime datatype
		{
			int colIndex = dataColumnNames.indexOf(colName);
			for (int i = 0; i < dataRecords.size(); i++)
			{
				rec = getDataRecord(i);
				try
				{
					String origVal = rec.getDataColumn(colIndex).getOriginalValue();
					if (origVal == null)
						continue;
					val = dateFormat.parse(origVal);
					if (!minSet || val.before(minDate))
					{
						minDate = val;
						minSet = true;
					}
				}
				catch (ParseException pe)
				{
					// unparseable values are skipped
				}
			}
			if (!minSet)
				throw new IllegalArgumentException("Dataset is empty");
		}
		else
			throw new IllegalArgumentException("Column is not a datetime data type");
		return minDate;
	}
	
	/**
	 * Mirror of getMinDateColumnValue that keeps the latest parseable date, with the same skipping
	 * and the same exceptions.
	 */
	public Date getMaxDateColumnValue(String colName)
	{
		Date maxDate = null;
		boolean maxSet = false;
		Date val;	
		ComponentDataRecord rec;
		String dataType = getDataColumnType(colName);
		if (dataType.equals(DATA_TYPE_DATETIME))	// Legit datetime datatype
		{
			int colIndex = dataColumnNames.indexOf(colName);
			for (int i = 0; i < dataRecords.size(); i++)
			{
				rec = getDataRecord(i);
				try
				{
					String origVal = rec.getDataColumn(colIndex).getOriginalValue();
					if (origVal == null)
						continue;
					val = dateFormat.parse(origVal);
					if (!maxSet || val.after(maxDate))
					{
						maxDate = val;
						maxSet = true;
					}
				}
				catch (ParseException pe)
				{
					// unparseable values are skipped
				}
			}
			if (!maxSet)
				throw new IllegalArgumentException("Dataset is empty");
		}
		else
			throw new IllegalArgumentException("Column is not a datetime data type");
		return maxDate;
	}
	
	/**
	 * Builds a debug text listing the column names, the column types, and then each record's
	 * original and formatted values. Rows are labelled with the record's own row number, which
	 * need not match its list position. Each row prints as many columns as that record holds.
	 */
	public String dumpToString()
	{
		int cols;
		int rows;
		int c;
		int r;
		String name;
		String type;
		ComponentDataRecord rowData;
		ComponentDataColumn columnData;
		StringBuilder str;
		List<ComponentDataColumn> columnDataList;

		str = new StringBuilder("\n");
		
		str.append("&&&&& ----------- Component Data Set -----------\n");
		
		cols = dataColumnNames.size();
		rows = dataRecords.size();

		str.append(" &&&&& col names: ");
		for (c = 0; c < cols; c++)
		{
			name = (String)dataColumnNames.get(c);
			str.append("{" + name + "} ");
		}
		str.append("\n");

		str.append(" &&&&& col types: ");
		for (c = 0; c < cols; c++)
		{
			type = (String)dataColumnTypes.get(c);
			str.append("{" + type + "} ");
		}
		str.append("\n");

		for (r = 0; r < rows; r++)
		{
			rowData = dataRecords.get(r);
			columnDataList = rowData.getDataColumns();
			
			str.append(" &&&&& col data  (original) for row [" + rowData.getRowNum() + "]: ");
			for (c = 0; c < columnDataList.size(); c++)
			{
				columnData = columnDataList.get(c);
				str.append("[" + columnData.getOriginalValue() + "] ");
			}
			str.append("\n");
			
			str.append(" &&&&& col data (formatted): for row [" + rowData.getRowNum() + "]: ");
			for (c = 0; c < columnDataList.size(); c++)
			{
				columnData = columnDataList.get(c);
				str.append("[" + columnData.getFormattedValue() + "] ");
			}
			str.append("\n");
		}
		
		str.append(" &&&&& ----------------------\n");
		
		return str.toString();
	}
        
    // passing the default column list.
    public void setDefaultColumnList(String columnList) {
        // Kept exactly as passed; this class never parses it or checks it against dataColumnNames,
        // and it starts as an empty string, as does the entity list.
        defaultColumnList = columnList;
    }

    // passing the default column list.
    public String getDefaultColumnList() {
        return defaultColumnList;
    }

    // passing the Entity column list.
    public void setEntityColumnList(String entityColumnList) {
        this.entityColumnList = entityColumnList;
    }

    // passing the Entity column list.
    public String getEntityColumnList() {
        return entityColumnList;
    }        
}
