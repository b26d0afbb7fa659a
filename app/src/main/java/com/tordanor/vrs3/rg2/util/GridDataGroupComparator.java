/*
 * Orders whole groups of grid rows by comparing the cell values of each group's first record
 * across the configured order columns. It then falls back to the groups' smallest row numbers, so
 * groups that tie keep their original relative order.
 */
package com.tordanor.vrs3.rg2.util;

import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataRecord;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataSet;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;

import java.util.Comparator;
import java.util.Iterator;

/**
 * A Comparator that uses a particular set of Order columns to determine the Order in which 
 * groups of data rows are listed in a Grid Control.
 */
public class GridDataGroupComparator  extends GridDataComparator implements Comparator<GridGroupDataSet> {

	public GridDataGroupComparator(ComponentDataSet data) {
		super(data);		
	}

	@Override
	public int compare(GridGroupDataSet row1, GridGroupDataSet row2) {
		int retVal = 0;
		
		Iterator<GridDataOrderColumn> colIt = orderColumns.iterator();
		while (colIt.hasNext()) {
			GridDataOrderColumn col = colIt.next();
			String colName = col.getColumnName();
			String sortOrder = col.getOrderDirection();
			
			// Columns missing from the data set, or marked unsorted, are skipped and do not affect
			// the order.
			int colIndex = data.getDataColumnNames().indexOf(colName);
			if (colIndex < 0) continue; // column not in the data set; skip it
			if (sortOrder.toLowerCase().startsWith("unsort")) continue; // leave them as sorted
			
			String dataType = data.getDataColumnType(colIndex);
			
			// Only the first record represents a group; an empty group yields null values, which
			// compare as blank and sort low.
			ComponentDataRecord rec1 = row1.getFirstDataRec(); // first rec
			ComponentDataRecord rec2 = row2.getFirstDataRec(); // first rec
			String row1Val = null;
			String row2Val = null;
			
			if (rec1 != null) row1Val = rec1.getDataColumn(colIndex).getOriginalValue();
			if (rec2 != null) row2Val = rec2.getDataColumn(colIndex).getOriginalValue();
			
			// swap if necessary	
			if (sortOrder.toLowerCase().startsWith("desc")) {
				// Swapping the operands reverses the comparison for descending columns, which also
				// moves blanks to the end.
				String tmpVal = row2Val;
				row2Val = row1Val;
				row1Val = tmpVal;
			}
			
			// now compare them
			retVal = compare(row1Val, row2Val, dataType);
			
			if (retVal != 0) {
				// the direction doesn't matter at this point
				break; // drop out early
			}
		}
		
		// An empty group reports -1 as its minimum row number, so on a full tie it sorts ahead of
		// non-empty groups.
		if (retVal == 0) {
			// tie-break on minimum rowNum
			Integer iMinRow1Num = new Integer(row1.getMinimumRowNum());
			Integer iMinRow2Num = new Integer(row2.getMinimumRowNum());
			retVal = iMinRow1Num.compareTo(iMinRow2Num);	
		}
		
		return retVal;
	}
}
