/*
 * Orders report list rows by one column, chosen by the string key passed to the constructor. Each
 * comparison reads that column's display text from both rows through ReportListHelper.getColumn.
 * Column "5" is then compared as a date-time, a column the helper marks as a date is compared as a
 * date, and anything else is compared as plain text. The direction flag is applied last by
 * negating the result.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.rg.biz.data.ViewReportListData;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Custom comparator used for Report Listing sort.
 */
public class ReportListComparator implements Comparator {
	private static Log logManager = LogFactory.getLog(ReportListComparator.class);

	String column = "0";

	boolean ascending = true;

	boolean dateColumn = false;
	
	boolean dateTimeColumn = false;

	public ReportListComparator(String col, boolean asc) {
		column = col;
		ascending = asc;
		// Column "5" is tested first, so it always uses the time-of-day format even if the helper
		// also reports it as a date column.
		if (column.equals("5")) {
			dateTimeColumn = true;
		} else if (ReportListHelper.isDateEntityColumn(col)) {
			dateColumn = true;
		}
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		// We know obj1 and obj2 are ViewReportListData objects
		ViewReportListData reportInstanceLD1 = (ViewReportListData) obj1;
		ViewReportListData reportInstanceLD2 = (ViewReportListData) obj2;
		String entityFD1 = ReportListHelper.getColumn(reportInstanceLD1, column,
				false);
		String entityFD2 = ReportListHelper.getColumn(reportInstanceLD2, column,
				false);

		int result = 0;
		// do a compare sorting of this column

		if (dateColumn) {
			result = compareDate(entityFD1, entityFD2);
		} else if (dateTimeColumn) {
			result = compareDateTime(entityFD1, entityFD2);
		} else {
			// String.compareTo is case-sensitive and follows character codes, so "b" sorts after
			// "Z".
			result = entityFD1.compareTo(entityFD2);
		}

		return ascending ? result : -result;
	}

	// Orders values that do not all parse: unparsable values come first, in text order.
	private int compareUnparsed(String value1, String value2, String pattern) {
		boolean valid1 = parses(value1, pattern);
		boolean valid2 = parses(value2, pattern);
		if (valid1 != valid2) {
			return valid1 ? 1 : -1;
		}
		return String.valueOf(value1).compareTo(String.valueOf(value2));
	}

	private boolean parses(String value, String pattern) {
		try {
			new SimpleDateFormat(pattern).parse(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Create the same normalised date string and compare with Date Time (for eg: Generated On)
	private int compareDateTime(String dateTime1, String dateTime2) {
		String strDate1 = null;
		String strDate2 = null;
		try {
			// As text, "01 Mar 2011 10:00:00" would sort before "15 Feb 2011 09:00:00" because
			// "01" < "15". Reformatted as "20110301 10:00:00" and "20110215 09:00:00", the text
			// order matches time order.
			SimpleDateFormat defaultDate = new SimpleDateFormat(
					"dd MMM yyyy HH:mm:ss");
			Date dateFormat1 = defaultDate.parse(dateTime1);
			Date dateFormat2 = defaultDate.parse(dateTime2);

			// 2011 Feb 1 needs to be compared before
			// 2011 Feb 8
			// such dates will be converted to 20110201
			// 20110208 and string compare will then
			// give correct results
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
			strDate1 = sdFormat.format(dateFormat1);
			strDate2 = sdFormat.format(dateFormat2);
		} catch (Exception e) {
			// If either string fails to parse, the failure is logged at info level and the
			// unparsable value sorts before any parsable one, so a bad value never stops the sort.
			logManager.info("Exception thrown while parsing date in ReportListComparator", e);
			return compareUnparsed(dateTime1, dateTime2, "dd MMM yyyy HH:mm:ss");
		}
        
		return strDate1.compareTo(strDate2);		
	}
	
	// Create the same normalised date string and compare with Date (for eg: Due Date)
	private int compareDate(String date1, String date2) {
		String strDate1 = null;
		String strDate2 = null;
		try {
			SimpleDateFormat defaultDate = new SimpleDateFormat(
					"dd MMM yyyy");
			Date dateFormat1 = defaultDate.parse(date1);
			Date dateFormat2 = defaultDate.parse(date2);

			// 2011 Feb 1 needs to be compared before
			// 2011 Feb 8
			// such dates will be converted to 20110201
			// 20110208 and string compare will then
			// give correct results
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd");
			// Only day, month and year are kept, so two values on the same day compare as equal.
			strDate1 = sdFormat.format(dateFormat1);
			strDate2 = sdFormat.format(dateFormat2);
		} catch (Exception e) {
			logManager.info("Exception thrown while parsing date in ReportListComparator", e);
			return compareUnparsed(date1, date2, "dd MMM yyyy");
		}
        
		return strDate1.compareTo(strDate2);		
	}
}
