/*
 * Date arithmetic in a schedule's business calendar. Working days are Monday to Friday except the
 * calendar's holidays, listed (comma-separated, yyyy-MM-dd) under BUSINESS_CALENDAR_<name> in the
 * tenancy's /config/VRSLocal.properties; a calendar with no entry has no holidays.
 *
 * A date formula is a series of signed offsets applied in turn to a date, each a whole number and
 * a unit: D calendar days, BD business days, W weeks, M months, Y years; e.g. "+1M-3BD" or "5BD"
 * (a leading offset without a sign counts as +). Units are not case sensitive.
 */
package com.tordanor.vrs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRMBusinessCalendar {

	private static Log logManager = LogFactory.getLog(VRMBusinessCalendar.class);

	private static final Pattern TERM = Pattern.compile("\\s*([+-]?)\\s*(\\d+)\\s*(BD|D|W|M|Y)\\s*", Pattern.CASE_INSENSITIVE);

	private VRMBusinessCalendar() {
	}

	/**
	 * Whether the text is a date formula.
	 *
	 * @param allowBusinessDays whether business-day (BD) offsets are accepted
	 */
	public static boolean isValidFormula(int tid, String formula, boolean allowBusinessDays) {
		if (formula == null || formula.trim().length() == 0) {
			return false;
		}
		Matcher m = TERM.matcher(formula);
		int end = 0;
		while (m.find() && m.start() == end) {
			if (!allowBusinessDays && m.group(3).equalsIgnoreCase("BD")) {
				logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Business days not allowed in formula [" + formula + "]");
				return false;
			}
			end = m.end();
		}
		return end == formula.length();
	}

	/** Whether the formula counts business days. */
	public static boolean isBusinessDateFormula(String formula) {
		if (formula == null) {
			return false;
		}
		Matcher m = TERM.matcher(formula);
		while (m.find()) {
			if (m.group(3).equalsIgnoreCase("BD")) {
				return true;
			}
		}
		return false;
	}

	/** Whether the day is a working day of the calendar. */
	public static boolean isAWorkingDay(int tid, String businessCalendar, Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		int day = cal.get(Calendar.DAY_OF_WEEK);
		if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
			return false;
		}
		return !getHolidays(tid, businessCalendar).contains(new SimpleDateFormat("yyyy-MM-dd").format(date));
	}

	/**
	 * The date the formula gives from the as-at date.
	 */
	public static Date getNewDate(int tid, String businessCalendar, Date asAtDate, String formula) {
		if (!isValidFormula(tid, formula, true)) {
			throw new IllegalArgumentException("Invalid date formula [" + formula + "]");
		}
		Calendar cal = new GregorianCalendar();
		cal.setTime(asAtDate);
		Matcher m = TERM.matcher(formula);
		while (m.find()) {
			int n = Integer.parseInt(m.group(2)) * ("-".equals(m.group(1)) ? -1 : 1);
			String unit = m.group(3).toUpperCase();
			if (unit.equals("BD")) {
				addBusinessDays(tid, businessCalendar, cal, n);
			} else if (unit.equals("D")) {
				cal.add(Calendar.DAY_OF_MONTH, n);
			} else if (unit.equals("W")) {
				cal.add(Calendar.WEEK_OF_YEAR, n);
			} else if (unit.equals("M")) {
				cal.add(Calendar.MONTH, n);
			} else {
				cal.add(Calendar.YEAR, n);
			}
		}
		return cal.getTime();
	}

	/**
	 * The start date plus an interval: unit "d" counts business days of the calendar, "h" hours
	 * and "m" minutes.
	 */
	public static Date addTimeInterval(int tid, String businessCalendar, Date startDate, int interval, String unit) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(startDate);
		String u = unit == null ? "d" : unit.trim().toLowerCase();
		if (u.startsWith("h")) {
			cal.add(Calendar.HOUR_OF_DAY, interval);
		} else if (u.startsWith("m")) {
			cal.add(Calendar.MINUTE, interval);
		} else {
			addBusinessDays(tid, businessCalendar, cal, interval);
		}
		return cal.getTime();
	}

	private static void addBusinessDays(int tid, String businessCalendar, Calendar cal, int n) {
		int step = n < 0 ? -1 : 1;
		for (int i = 0; i < Math.abs(n); i++) {
			do {
				cal.add(Calendar.DAY_OF_MONTH, step);
			} while (!isAWorkingDay(tid, businessCalendar, cal.getTime()));
		}
	}

	private static Set<String> getHolidays(int tid, String businessCalendar) {
		Set<String> holidays = new HashSet<String>();
		if (businessCalendar == null || businessCalendar.trim().length() == 0) {
			return holidays;
		}
		String value = VRMUtility.getPropertyValue(tid, "BUSINESS_CALENDAR_" + businessCalendar.trim(),
				"/config/VRSLocal.properties", "");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		for (String day : value.split(",")) {
			day = day.trim();
			if (day.length() == 0) {
				continue;
			}
			try {
				holidays.add(format.format(format.parse(day)));
			} catch (ParseException e) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Ignoring holiday [" + day + "] of business calendar ["
						+ businessCalendar + "]: " + e.getMessage());
			}
		}
		return holidays;
	}
}
