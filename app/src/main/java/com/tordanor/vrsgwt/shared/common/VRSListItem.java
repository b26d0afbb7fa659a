/*
 * Defines what a table row object must provide so that a table can identify, display, sort and
 * filter it. The self-referencing type parameter lets both compareTo methods receive the concrete
 * subclass rather than a generic item. Columns are read by index, either as a raw value or as a
 * display string. Filtering accepts plain text or a GWT RegExp, and ColumnDatatype labels the kind
 * of value a column holds.
 */
package com.tordanor.vrsgwt.shared.common;

import com.google.gwt.regexp.shared.RegExp;

import java.io.Serializable;

/**
 * Abstract base class for list item objects.  Table elements are transferred
 * as objects that implement this class, which supports table sorting
 * and filtering.
 */
public abstract class VRSListItem<T extends VRSListItem<T>>
	implements Serializable, Comparable<T> {
	private static final long serialVersionUID = 1L;

	/**
	 * Used to identify the datatype of a column.
	 */
	public enum ColumnDatatype {
		INTEGER,	// Value stored in an Integer column
		DECIMAL,	// Value stored in a Decimal column
		DATETIME,	// Value is a Date/Time column
		TEXT		// Value is text column
	}
	
	// *** Abstract methods that must be implemented ***

	//Method to return the key value for the list item that is used to
	//identify elements in a collection of items.
	public abstract Object getKey();
	
	//Method to return the column value for the list item given
	//its index.
	public abstract Object getRawColumnValue(int columnIdx);
	
	//Method to return the formatted column value for the list item given
	//its index.  The value returned is in String form formatted as it 
	//should be display to the user.
	public abstract String getFormattedColumnValue(int columnIdx);
	
	//Method used for sorting list items.
	public abstract int compareTo(T other, int columnIndex, boolean ascending);
	
	//Methods used for filtering list items.
	public abstract boolean filterMatch(String filterValue);
	public abstract boolean filterMatch(RegExp filterValue);
}
