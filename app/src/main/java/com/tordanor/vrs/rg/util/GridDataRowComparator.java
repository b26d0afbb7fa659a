/*
 * Orders ComponentDataRecord rows by their values in the order columns, taking the columns in
 * priority order and stopping at the first column that differs. Columns missing from the data set
 * are skipped. When every column ties, the rows' original row numbers decide, so tied rows keep
 * their input order.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs.rg.biz.data.ComponentDataRecord;
import com.tordanor.vrs.rg.biz.data.ComponentDataSet;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Using a defined set of order columns, perform comparison
 * of two data rows.
 *
 */
public class GridDataRowComparator extends GridDataComparator
						implements Comparator<ComponentDataRecord> {

	/**
	 * When true, every present order column is compared ascending: "unsort" columns are not
	 * skipped and "desc" is ignored.
	 */
	private boolean alwaysAscending;
	
	/**
	 * Create a data row comparator using the specified
	 * component data set.
	 * 
	 * @param data
	 */
	public GridDataRowComparator(ComponentDataSet data, boolean alwaysAscending) {
		super(data);
		this.alwaysAscending = alwaysAscending;
	}
	
	/**
	 * Compare two rows for sorting purposes,
	 * using the values of the specified GridDataOrderColumns.
	 * 
	 * Follows the semantics of compare.
	 */
	public int compare(ComponentDataRecord row1, ComponentDataRecord row2) {
		int retVal = 0;
		
		// Iterate through each order column.  For each one, access the
		// associated values in the specified rows and test them.
		Iterator<GridDataOrderColumn> colIt = orderColumns.iterator();
		while (colIt.hasNext()) {
			GridDataOrderColumn col = colIt.next();
			String colName = col.getColumnName();
			String sortOrder = col.getOrderDirection();
			int colIndex = data.getDataColumnNames().indexOf(colName);
			// only test if the column is present
			if (colIndex >= 0) {
				// only test if unsort is not specified or we always are sorting using ascending
				if (alwaysAscending || !sortOrder.toLowerCase().startsWith("unsort")) {
					String dataType = data.getDataColumnType(colIndex);
					// get the values of the specified column from each record
					String row1Val = row1.getDataColumn(colIndex).getOriginalValue();
					String row2Val = row2.getDataColumn(colIndex).getOriginalValue();
					
					if (!alwaysAscending) {
						// for descending order, reverse the values
						if (sortOrder.toLowerCase().startsWith("desc")) {
							String tmpVal = row2Val;
							row2Val = row1Val;
							row1Val = tmpVal;
						}					
					}
					
					// if case insensitive sorting specified for string-like values, convert to upper case
					if (col.getIgnoreCase() && (dataType.equals("string") 
							|| dataType.equals("html"))) {
						row1Val = row1Val == null ? null : row1Val.toUpperCase();
						row2Val = row2Val == null ? null : row2Val.toUpperCase();
					}
					
					// do the comparison
					retVal = compare(row1Val, row2Val, dataType);
					// skip evaluating additional columns if a non-equal result obtained
					if (retVal != 0) {
						break;
					}
				}
			}
		}
		// If equal, use the original row number to distinguish them.
		if (retVal == 0) {
			// Distinct rows with different row numbers never compare equal, so sorting keeps them
			// in input order on ties.
			Integer iRow1Num = new Integer(row1.getRowNum());
			Integer iRow2Num = new Integer(row2.getRowNum());
			retVal = iRow1Num.compareTo(iRow2Num);
		}
		
		return retVal;
	}

}
