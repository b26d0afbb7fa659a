package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.dgs.biz.data.DSTSortData;
import com.tordanor.vrs.dgs.biz.data.DSTSortDataRecord;
import com.tordanor.vrs.dgs.biz.data.DSTSortOrderColumn;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DSTSortRowComparator implements Comparator {
	
    private ArrayList orderColumns = new ArrayList();
	private DSTSortData data;
    
	
	public DSTSortRowComparator(DSTSortData _data) {
		data = _data;	
	}
	
	public void addOrderColumns(List _columns) {
		orderColumns.addAll(_columns);
	}
	
	
	@Override
	public int compare(Object _row1, Object _row2) {
		int retVal = 0;
		
		// Iterate through ordering columns, looking for differences
		for (Iterator colIt = orderColumns.iterator(); colIt.hasNext();) {
			DSTSortOrderColumn col = (DSTSortOrderColumn) colIt.next();
			boolean bVal1Null = false;
			boolean bVal2Null = false;
			String colName = col.getColumnName();
			String sortOrder = col.getOrderDirection();
			int colIndex = data.getDataColumnNames().indexOf(colName);
			
			if (colIndex>=0) {
				String dataType = data.getDataColumnType(colIndex);
				String row1Val = ((DSTSortDataRecord)_row1).getDataColumn(colIndex).getOriginalValue();
				String row2Val = ((DSTSortDataRecord)_row2).getDataColumn(colIndex).getOriginalValue();
				
				if (row1Val == null || row1Val.length()==0)
					bVal1Null = true;
				
				if (row2Val == null || row2Val.length()==0)
					bVal2Null = true;
				
				if (bVal1Null || bVal2Null)
					dataType = "string";
					
				// If descending order, reverse the values
				if (sortOrder.startsWith("D")) {
					String tmpVal = row2Val;
					row2Val = row1Val;
					row1Val = tmpVal;
				}
				// If sort by referenced entity, compare the referenced entity values
				else if (sortOrder.startsWith("R")) {
					row1Val = ((DSTSortDataRecord)_row1).getDataColumn(colIndex).getRefEntityValue();
					row2Val = ((DSTSortDataRecord)_row2).getDataColumn(colIndex).getRefEntityValue();
					dataType = ((DSTSortDataRecord)_row1).getDataColumn(colIndex).getRefEntityType();
					
					if (row1Val == null || row1Val.length()==0 || row2Val==null || row2Val.length()==0) {
    					String tmpVal = row2Val;
    					row2Val = row1Val;
    					row1Val = tmpVal;
    					dataType = "string";
    				}
					else if (dataType == null)
						dataType = "string";
				}
				
				// Compare values
				if (dataType.equalsIgnoreCase("integer")) {
					try {
						Integer iRow1Val = null;
						Integer iRow2Val = null;
						Double d1Val = new Double(row1Val);
						Double d2Val = new Double(row2Val);
						int i1Val = d1Val.intValue();
						int i2Val = d2Val.intValue();
						iRow1Val = new Integer(i1Val);
						iRow2Val = new Integer(i2Val);
						retVal = iRow1Val.compareTo(iRow2Val);
					} catch (NumberFormatException nfe) {
						retVal = row1Val.compareTo(row2Val);
					}
				} else if (dataType.equalsIgnoreCase("datetime")) {
					SimpleDateFormat format = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
					try {
						Date dRow1Val = format.parse(row1Val);
						Date dRow2Val = format.parse(row2Val);
						retVal = dRow1Val.compareTo(dRow2Val);
					} catch (ParseException pe) {
						retVal = row1Val.compareTo(row2Val);
					}
				} else if (dataType.equalsIgnoreCase("decimal")) {
					try {
						Double dbRow1Val = Double.valueOf(row1Val);
						Double dbRow2Val = Double.valueOf(row2Val);
						retVal = dbRow1Val.compareTo(dbRow2Val);
					} catch (NumberFormatException nfe) {
						retVal = row1Val.compareTo(row2Val);
					}
				} else {
					retVal = (row1Val == null ? "" : row1Val).compareTo(row2Val == null ? "" : row2Val);
				}
				
				// If different values, then we can stop checking
				if (retVal!=0)
					break;
			}
		}
		
		// If the rows are equivalent according to the order by columns, then go by the row number
		// (to ensure a stable sort)
		if (retVal == 0) {
			Integer iRow1Num = new Integer(((DSTSortDataRecord)_row1).getRowNum());
			Integer iRow2Num = new Integer(((DSTSortDataRecord)_row2).getRowNum());
			retVal = iRow1Num.compareTo(iRow2Num);
		}
		
		return retVal;
	}
}
