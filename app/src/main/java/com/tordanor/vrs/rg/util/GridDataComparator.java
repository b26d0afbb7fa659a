/*
 * Shared comparison logic for sorting grid rows and grid groups. Subclasses walk the orderColumns
 * list in priority order, find each column's index and data type in the ComponentDataSet, and call
 * the three-argument compare for each column. Blank values sort before non-blank ones; integer,
 * decimal, datetime and boolean values are parsed, and any other type is compared with a
 * primary-strength Collator.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs.rg.biz.data.ComponentDataSet;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base class for row and grid data comparators.
 *
 */
public abstract class GridDataComparator {

	/**
	 * Entries of type GridDataOrderColumn, for sorting on multiple
	 * columns.
	 */
	protected ArrayList<GridDataOrderColumn> orderColumns;
	
	/**
	 * The component data set.
	 */
	protected ComponentDataSet data;

    /**
     * Default-locale collator created per comparator instance and used only for the fallback
     * string branch.
     */
    private Collator collator = Collator.getInstance();
    
	protected GridDataComparator(ComponentDataSet data) {
		super();
		this.orderColumns = new ArrayList<GridDataOrderColumn>();
		this.data = data;
        // PRIMARY strength ignores case and accent differences, so "apple" and "Apple" tie and
        // comparison moves on to the next order column.
        collator.setStrength(Collator.PRIMARY);
	}
	
	/**
	 * Add a list of ordered columns used for comparison. 
	 *
	 */
	public void addOrderColumns(List<GridDataOrderColumn> columns) {
		// Columns are appended after any already added; list order is sort priority, and
		// duplicates are kept.
		orderColumns.addAll(columns);
	}
	
	/**
	 * Compare two values from the data set.  The results
	 * follow the semantics of String.compareTo(String), and
	 * using case-insensitive comparison.
	 * 
	 * For numeric, date-time and decimal values, attempts
	 * to parse the values for comparison, using equality
	 * if parsing fails.
	 */
	protected int compare(String row1Val, String row2Val, String dataType) {
		int retVal = 0;
		// Null or whitespace-only counts as blank: two blanks tie, and ("", "5") gives -1.
		if (row1Val == null || row1Val.trim().length() == 0) {
			if (row2Val == null || row2Val.trim().length() == 0) {
				retVal = 0;
			}
			else {
				retVal = -1;
			}
		}
		else if (row2Val == null || row2Val.trim().length() == 0) {
			retVal = 1;
		}
		else {
			// check integer values
			if (dataType.equals("integer")) {
				// If either value fails to parse, retVal stays 0, so "12" against "abc" ties on
				// this column.
				try {
					Integer iRow1Val = Integer.valueOf(row1Val);
					Integer iRow2Val = Integer.valueOf(row2Val);
					retVal = iRow1Val.compareTo(iRow2Val);
				}
				catch (NumberFormatException nfe) {
					// do nothing
				}
			}
			// check date-time values
			else if (dataType.equals("datetime")) {
				// Values must have the shape day, full month name, year and time in the default
				// locale; a parse failure leaves the tie.
				SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy HH:mm:ss"); 
		        try {
					Date dRow1Val = format.parse(row1Val);
					Date dRow2Val = format.parse(row2Val);
					retVal = dRow1Val.compareTo(dRow2Val);
				} 
		        catch (ParseException e) {
		        	// do nothing
				}   
			}
			// check decimal values
			else if (dataType.equals("decimal")) {
				try {
				    Double dbRow1Val = Double.valueOf(row1Val);
				    Double dbRow2Val = Double.valueOf(row2Val);
				    retVal = dbRow1Val.compareTo(dbRow2Val);
				}
				catch (NumberFormatException nfe) {
					// do nothing
				}
			}
			// check boolean values
			else if (dataType.equals("boolean")) {
				try {
					// Booleans become 1 or 0, so false sorts before true.
					Integer iRow1Val = new Integer(VRMUtility.convertToBoolean(row1Val) ? 1 : 0);
					Integer iRow2Val = new Integer(VRMUtility.convertToBoolean(row2Val) ? 1 : 0);
					retVal = iRow1Val.compareTo(iRow2Val);
				}
				catch (NumberFormatException nfe) {
					// do nothing
				}
			}
			else {
				// spaces are replaced with '!' before comparison so that whitespace
				// takes part in the collator ordering
				retVal = collator.compare(row1Val.replaceAll(" ", "!"), row2Val.replaceAll(" ", "!"));
			}
		}
		return retVal;
	}
	
}
