/*
 * Orders individual grid records by the configured order columns, comparing original cell values
 * with the shared typed comparison. It tie-breaks on row number, so records that match on every
 * column keep their source order.
 */
package com.tordanor.vrs3.rg2.util;

import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataRecord;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataSet;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;

import java.util.Comparator;
import java.util.Iterator;

/**
 * A Comparator that uses a particular set of Order columns to determine the Order in which 
 * data rows are listed in a Grid Control.
 */
public class GridDataRowComparator  extends GridDataComparator implements Comparator<ComponentDataRecord> {
	/**
	 * When true, every order column sorts ascending: both the unsort skip and the descending swap
	 * are bypassed.
	 */
	private boolean alwaysAscending = false;
	
	
	public GridDataRowComparator(ComponentDataSet data, boolean alwaysAscending) {
		super(data);

		this.alwaysAscending = alwaysAscending;
	}

	@Override
	public int compare(ComponentDataRecord row1, ComponentDataRecord row2) {
		int retVal = 0;
		
		Iterator<GridDataOrderColumn> colIt = orderColumns.iterator();
		while (colIt.hasNext()) {
			GridDataOrderColumn col = colIt.next();
			String colName = col.getColumnName();
			String sortOrder = col.getOrderDirection();
			
			int colIndex = data.getDataColumnNames().indexOf(colName);
			if (colIndex < 0) continue; // column not in the data set; skip it
			if (!alwaysAscending && sortOrder.toLowerCase().startsWith("unsort")) continue; // leave them as sorted

			String dataType = data.getDataColumnType(colIndex);
			
			// Unlike the group comparator, records are dereferenced directly, so both records must
			// hold a cell at colIndex.
			String row1Val = row1.getDataColumn(colIndex).getOriginalValue(); // use original value for comparison
			String row2Val = row2.getDataColumn(colIndex).getOriginalValue(); // use original value for comparison
			   			
			// swap if necessary
			if (!alwaysAscending && sortOrder.toLowerCase().startsWith("desc")) {
				String tmpVal = row2Val;
				row2Val = row1Val;
				row1Val = tmpVal;
			}

			// case sensitivity for string or html types
			if (col.getIgnoreCase() && (dataType.equals("string") || dataType.equals("html"))) {
				// For string and html columns flagged to ignore case, both values are uppercased
				// before comparison; nulls pass through and then count as blank.
				row1Val = (row1Val == null) ? null : row1Val.toUpperCase();
				row2Val = (row2Val == null) ? null : row2Val.toUpperCase();
			}

			// now compare them
			retVal = compare(row1Val, row2Val, dataType);
			if (retVal != 0) {
				break; // drop out early...the direction doesn't matter at this point
			}
		}
		
		// Row numbers make the order total: two records only compare equal if they share a row
		// number.
		if (retVal == 0) {
			// tie-break on rowNum
			Integer iRow1Num = new Integer(row1.getRowNum());
			Integer iRow2Num = new Integer(row2.getRowNum());
			retVal = iRow1Num.compareTo(iRow2Num);	
		}
		
		return retVal;
	}
}
