/*
 * Orders task rows by one column, reading each row's display text through
 * TaskListHelper.getColumn. Columns "1" and "16" compare as integers. Columns "9", "10", "11" and
 * "15", plus any column TaskListHelper marks as a date, compare as dates. Everything else compares
 * as text. The direction flag negates the result last. The date format is chosen from the column
 * and from WFUtility.isTimeAllowed for the tid given to the constructor.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.wf.biz.data.TaskData;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Custom comparator used for task listing sort.
 * Used to sort task lists using any desired sort order.
 */
public class TaskListComparator implements Comparator<Object> {
	private static Log logManager = LogFactory.getLog(TaskListComparator.class);
	
	/**
	 * All three formatters belong to this comparator instance and are not shared with other
	 * instances.
	 */
	private SimpleDateFormat formatterDateTime = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	
	private SimpleDateFormat formatterShort = new SimpleDateFormat("dd MMM yyyy");

	private SimpleDateFormat formatterDateTimeNoSecs = new SimpleDateFormat("dd MMM yyyy HH:mm");
	
	int tid = 1;
	
	String column = "0";

	boolean ascending = true;

	boolean dateColumn = false;

	public TaskListComparator(int tid, String col, boolean asc) {
		this.tid = tid;
		column = col;
		ascending = asc;
		if (TaskListHelper.isDateEntityColumn(col)) {
			dateColumn = true;
		}
	}

	/**
	 * Returns one of the existing formatters rather than creating a new one. Column "15" always
	 * uses the format with seconds. Other date columns use hours and minutes only when
	 * WFUtility.isTimeAllowed(tid) is true, and the day-only format otherwise.
	 */
	private SimpleDateFormat createDateFormatter() {
		// Column 15 holds full date and time values
		if ("15".equals(column)) {
			return formatterDateTime;
		}
		
		return (WFUtility.isTimeAllowed(tid) ? formatterDateTimeNoSecs : formatterShort);
	}

	@Override
	public int compare(Object obj1, Object obj2) {

		// We know obj1 and obj2 are TaskData objects
		TaskData task1 = (TaskData) obj1;
		TaskData task2 = (TaskData) obj2;
		String entityFD1 = TaskListHelper.getColumn(task1, column, false);
		String entityFD2 = TaskListHelper.getColumn(task2, column, false);
		int result = 0;
		if (column.equals("1")
				|| column.equals("16")) {
			// Numeric compare of int values
			try {
				// A numeric compare avoids text order, where "12" sorts before "3"; here 3 against
				// 12 gives -1.
				int i1 = Integer.parseInt(entityFD1);
				int i2 = Integer.parseInt(entityFD2);
				result = compareInt(i1, i2);
			} catch (NumberFormatException e) {
				// Non-numeric values compare as equal.
			}
		} else if (column.equals("9")
				|| column.equals("10")
				|| column.equals("11")
				|| column.equals("15")) {
			// Date/DateTime column.
			result = compareDate(entityFD1, entityFD2, column);
		} else if (dateColumn) {
			result = compareDate(entityFD1, entityFD2, column);
		} else {
			result = entityFD1.compareTo(entityFD2);
		}
		
		return (ascending ? result : -result);
	}

	/**
	 * Compare date strings. Empty values sort before non-empty ones.
	 */
	private int compareDate(String date1, String date2, String column) {
		// Null and empty strings both count as length 0, so in ascending order they equal each
		// other and sort ahead of any date.
		int len1 = (date1 == null ? 0 : date1.length());
		int len2 = (date2 == null ? 0 : date2.length());
		
		// handle null values
		if (len1 == 0 && len2 == 0) {
			return 0;
		}
		
		if (len1 > 0 && len2 == 0) {
			return 1;
		}
		
		if (len1 == 0 && len2 > 0) {
			return -1;
		}
		
		// Date.compareTo orders by instant, so no string normalisation is needed; a parse
		// failure is logged and the unparsable value sorts before any date.
		SimpleDateFormat defaultDate = createDateFormatter();
		Date dateFormat1 = parseDate(defaultDate, date1);
		Date dateFormat2 = parseDate(defaultDate, date2);

		if (dateFormat1 == null || dateFormat2 == null) {
			return dateFormat1 == null ? (dateFormat2 == null ? 0 : -1) : 1;
		}
		// Return result
		return dateFormat1.compareTo(dateFormat2);
    }

	private Date parseDate(SimpleDateFormat format, String date) {
		try {
			return format.parse(date);
		} catch (Exception e) {
			logManager.info("Exception thrown while parsing date in TaskListComparator", e);
			return null;
		}
	}

	/**
	 * Compare two integers.
	 */
	private int compareInt(int i1, int i2) {
		// Explicit comparisons avoid the overflow that i1 - i2 could cause; for example,
		// Integer.MIN_VALUE minus 1 wraps to a positive value.
		if (i1 < i2) return -1;
		if (i1 > i2) return 1;
		return 0;
	}
}
