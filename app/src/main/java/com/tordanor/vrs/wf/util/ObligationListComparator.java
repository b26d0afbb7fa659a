/*
 * Orders ViewReportListData rows by one column, chosen by a string key and read through
 * ObligationListHelper.getColumn. Column "5" and any column the helper reports as a date entity
 * column are parsed with a SimpleDateFormat and compared as dates. All other columns are compared
 * as strings. The result is negated for descending order.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.rg.biz.data.ViewReportListData;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObligationListComparator implements Comparator {
	private static Log logManager = LogFactory.getLog(ObligationListComparator.class);
    private SimpleDateFormat formatterShort = new SimpleDateFormat("dd MMM yyyy");
    private SimpleDateFormat formatterLongWithTime = new SimpleDateFormat("dd MMM yyyy HH:mm");

    String column = "0";
    int tid = 1;
    boolean ascending = true;
    boolean dateColumn = false;

	public ObligationListComparator(int tid, String col, boolean asc) {
	    this.tid = tid;
		column = col;
		ascending = asc;
		
		if (column.equals("5")) {
			dateColumn = true;
		} else if (ObligationListHelper.isDateEntityColumn(col)) {
		    dateColumn = true;
		}
	}

	  private SimpleDateFormat createDateFormatter() {
        if (column.equals("5")) {
            // Column 5 uses the pattern with hours and minutes when WFUtility.isTimeAllowed(tid)
            // is true; every other date column uses the day-only pattern.
            return WFUtility.isTimeAllowed(tid) ?  formatterLongWithTime : formatterShort;
        } else {
            return formatterShort;
        }
	  }

	  public int compare(Object obj1, Object obj2) {
		ViewReportListData reportInstanceLD1 = (ViewReportListData)obj1;
		ViewReportListData reportInstanceLD2 = (ViewReportListData)obj2;

		String entityFD1 = ObligationListHelper.getColumn(reportInstanceLD1, column, false);
		String entityFD2 = ObligationListHelper.getColumn(reportInstanceLD2, column, false);

		int result = 0;
		if (dateColumn) {
			result = this.compareDate(entityFD1, entityFD2);
		} else {
			// String.compareTo is case-sensitive and ordinal, so an uppercase letter sorts before
			// any lowercase one.
			result = entityFD1.compareTo(entityFD2);
		}
		// Negating flips the order: with ascending set to false, a result of -1 becomes 1.
		return ascending ? result : -result;
	}
	
	private int compareDate(String date1, String date2) {
        Date dateFormat1 = null;
        Date dateFormat2 = null;

		SimpleDateFormat defaultDate = createDateFormatter();
		dateFormat1 = parseDate(defaultDate, date1);
		dateFormat2 = parseDate(defaultDate, date2);

		if (dateFormat1 == null || dateFormat2 == null) {
			return dateFormat1 == null ? (dateFormat2 == null ? 0 : -1) : 1;
		}
		return dateFormat1.compareTo(dateFormat2);
	}

	private Date parseDate(SimpleDateFormat format, String date) {
		try {
			return format.parse(date);
		} catch (Exception e) {
			logManager.info ("Exception thrown while parsing date in ObligationListComparator", e);
			return null;
		}
	}

}
