/*
 * Shared base for the grid sort comparators. It holds the data set whose column names and types
 * subclasses look up, the ordered list of sort columns, and a typed comparison of two raw cell
 * strings. Subclasses walk orderColumns in order and call compare for each column until one
 * differs.
 */
package com.tordanor.vrs3.rg2.util;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataSet;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class GridDataComparator {
    /**
     * Earlier columns take priority and later ones only break ties; addOrderColumns appends, so
     * calling it twice stacks both lists in call order.
     */
    protected ArrayList<GridDataOrderColumn> orderColumns = new ArrayList<GridDataOrderColumn>();
    protected ComponentDataSet data;
    private Collator collator;
    
    
    protected GridDataComparator(ComponentDataSet data) {
    	this.data = data;
    	
    	collator = Collator.getInstance();
    	// SECONDARY strength makes accent differences count but ignores case differences when
    	// comparing text.
    	collator.setStrength(Collator.SECONDARY);
    }

    public void addOrderColumns(List<GridDataOrderColumn> columns) {
    	this.orderColumns.addAll(columns);
    }

    protected int compare(String row1Val, String row2Val, String dataType) {
		int retVal = 0;
		
		// handle nulls
		if (row1Val == null || row1Val.trim().length() == 0) {
			if (row2Val == null || row2Val.trim().length() == 0) {
				// both null
				retVal = 0;
			}
			else {
				// row 1 null sorts low
				retVal = -1;
			}
		}
		else if (row2Val == null || row2Val.trim().length() == 0) {
			// row 2 null sorts low
			retVal = 1;
		}
		else {
			// Unparseable dates or numbers return 0, so the next order column decides instead of
			// an exception escaping the sort.
			if (dataType.equals("datetime")) {
				SimpleDateFormat format = new SimpleDateFormat ("d MMMM yyyy HH:mm:ss");
				try {
					Date dRow1Val = format.parse(row1Val);
					Date dRow2Val = format.parse(row2Val);  
					retVal = dRow1Val.compareTo(dRow2Val);
				}
				catch (ParseException pe) {
					// leave at 0
				}
			}
			else if (dataType.equals("integer") || dataType.equals("decimal")) {
				try {
					// Numbers compare by value, so "9" sorts before "10", unlike in text order.
					Double dbRow1Val = Double.valueOf(row1Val);
					Double dbRow2Val = Double.valueOf(row2Val);
					retVal = dbRow1Val.compareTo(dbRow2Val);
				}
				catch (NumberFormatException nfe) {
					// leave at 0
				}
			}
			else if (dataType.equals("boolean")) {
				try {
					Integer iRow1Val = new Integer(VRMUtility.convertToBoolean(row1Val) ? 1 : 0);
					Integer iRow2Val = new Integer(VRMUtility.convertToBoolean(row2Val) ? 1 : 0);
					retVal = iRow1Val.compareTo(iRow2Val);
				}
				catch (NumberFormatException nfe) {
					// leave at 0
				}
			}
			else {
				retVal = collator.compare(row1Val, row2Val);
			}
		}
		return retVal;
    }    
}
