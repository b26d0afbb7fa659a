/*
 * Orders GridGroupDataSet groups by the values of each group's first record, taking the order
 * columns in priority order. Columns missing from the data set or marked "unsort" are skipped, and
 * "desc" columns swap the two values before the shared compare. When every column ties, the
 * groups' minimum row numbers decide, which keeps tied groups in their original order.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs.rg.biz.data.ComponentDataRecord;
import com.tordanor.vrs.rg.biz.data.ComponentDataSet;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Grid data comparator used for ordering grid data
 * groups based on field values.  The values are taken
 * from the first row in the grid data group in order
 * to perform the sort.
 *
 */
public class GridDataGroupComparator extends GridDataComparator
	implements Comparator<GridGroupDataSet> {

	
	/**
	 * Create a group data comparator using the specified
	 * component data set.
	 * 
	 * @param data
	 */
	public GridDataGroupComparator(ComponentDataSet data) {
		super(data);
	}


	/**
	 * Compare two grid data groups for sorting purposes,
	 * using the values of the specified GridDataOrderColumns.
	 * 
	 * Follows the semantics of compare.
	 */
	public int compare(GridGroupDataSet row1, GridGroupDataSet row2) {
		int retVal = 0;
		
		// Iterate through each order column.  For each one, access the
		// associated values in the specified rows and test them.
		Iterator<GridDataOrderColumn> colIt = orderColumns.iterator();
		while (colIt.hasNext()) {
			GridDataOrderColumn col = colIt.next();
			String colName = col.getColumnName();
			String sortOrder = col.getOrderDirection();
			// indexOf gives -1 when the column name is not in the data set, and such columns are
			// skipped.
			int colIndex = data.getDataColumnNames().indexOf(colName);
			// only test if the column is present
			if (colIndex >= 0) {
				// only test if unsort is not specified
				if (!sortOrder.toLowerCase().startsWith("unsort")) {
					String dataType = data.getDataColumnType(colIndex);

					// get the first data rec in each group to compare - this will
					// be null if the group is empty
					ComponentDataRecord rec1 = row1.getFirstDataRec();
					ComponentDataRecord rec2 = row2.getFirstDataRec();
					
					// get the values of the specified column from the record
					String row1Val = null;
					String row2Val = null;
					if (rec1 != null) {
						// An empty group has a null value, which compares as blank and so sorts
						// first ascending and last descending.
						row1Val = rec1.getDataColumn(colIndex).getOriginalValue();
					}
					if (rec2 != null) {
						row2Val = rec2.getDataColumn(colIndex).getOriginalValue();
					}
					
					// for descending order, reverse the values
					if (sortOrder.toLowerCase().startsWith("desc")) {
						// Swapping the values instead of negating the result also reverses the
						// blank-first rule for descending columns.
						String tmpVal = row2Val;
						row2Val = row1Val;
						row1Val = tmpVal;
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
		// If equal, use the lowest row number of each group to distinguish them.
		if (retVal == 0) {
			// Equal minimum row numbers still give 0.
			Integer iMinRow1Num = new Integer(row1.getMinimumRowNum());
			Integer iMinRow2Num = new Integer(row2.getMinimumRowNum());
			retVal = iMinRow1Num.compareTo(iMinRow2Num);
		}
		
		return retVal;
	}
}
