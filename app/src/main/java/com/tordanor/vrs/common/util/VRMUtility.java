/*
 * Static helpers shared by every layer: the tenancy log prefix, lenient string conversions, the
 * standard date formats and the current date text, measurement-unit conversion and formatting,
 * language-code and locale mapping, file-path and URL tenancy helpers, XML/HTML encoding, CLOB
 * reading, "name=value" lookups in free text (instructions and notes), password-rule checks, the
 * output-format settings and the tenancy lists of the client processes. Settings are read through
 * FilePropertyManager from VRSGlobal.properties (system wide) and /config/VRSLocal.properties (per
 * tenancy).
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.wf.util.WfConstants;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRMUtility {

	private static Log logManager = LogFactory.getLog(VRMUtility.class);

	private static final String GLOBAL_PROPERTIES = "VRSGlobal.properties";
	private static final String LOCAL_PROPERTIES = "/config/VRSLocal.properties";

	private static final Locale EN_GB_LOCALE = new Locale("en", "GB");

	/** The date text bound into SQL through TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS'). */
	public static final ThreadSafeSimpleDateFormat STD_SQL_DATE_FORMATTER = new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** The date text held in date entity values and shown by the system. */
	public static final ThreadSafeSimpleDateFormat STD_SYS_DATE_FORMATTER = new ThreadSafeSimpleDateFormat("d MMMMM yyyy HH:mm:ss", EN_GB_LOCALE);
	/** The system date text at midnight. */
	public static final ThreadSafeSimpleDateFormat STD_SYS_DATE_00_FORMATTER = new ThreadSafeSimpleDateFormat("d MMMMM yyyy 00:00:00", EN_GB_LOCALE);
	private static final ThreadSafeSimpleDateFormat STD_SYS_DAY_FORMATTER = new ThreadSafeSimpleDateFormat("d MMMMM yyyy", EN_GB_LOCALE);

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w!#$%&'*+/=?^`{|}~-]+(\\.[\\w!#$%&'*+/=?^`{|}~-]+)*@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)+$");
	private static final Pattern HTML_TAG_PATTERN = Pattern.compile("<[^>]*>");
	private static final String SPECIAL_CHARS = "<>\"'%;()&+\\`|*?~^{}[]$!#=";

	/** Points per unit of each measurement the system knows. */
	private static final double POINTS_PER_INCH = 72.0;
	private static final double POINTS_PER_CM = 72.0 / 2.54;

	private VRMUtility() {
	}

	// ------------------------------------------------------------------ tenancy

	/**
	 * The prefix of every log line and exception text for a tenancy, e.g. "TID(3) ".
	 */
	public static String getTenancyPrefix(int tid) {
		return LoggingHelper.getTenancyPrefix(tid);
	}

	/**
	 * Whether the installation serves several tenancies (MULTI_TENANCY in VRSGlobal.properties).
	 */
	public static boolean isMultiTenancy() {
		return isMultiTenancy(false);
	}

	/**
	 * @param alwaysUseLocal read the local VRSGlobal.properties even in a remote WAR deployment
	 */
	public static boolean isMultiTenancy(boolean alwaysUseLocal) {
		return convertToBoolean(getGlobalProperty("MULTI_TENANCY", alwaysUseLocal));
	}

	/**
	 * Whether the master tenancy (tid 1) lists the users of every tenancy
	 * (ALL_USERS_VISIBLE_IN_MASTER in VRSGlobal.properties).
	 */
	public static boolean areAllUsersVisibleInMaster() {
		return convertToBoolean(getGlobalProperty("ALL_USERS_VISIBLE_IN_MASTER", false));
	}

	/**
	 * The tenancy ids this installation is limited to (comma-separated ACTIVE_TENANCY_IDS in
	 * VRSGlobal.properties); an empty array when all tenancies are active.
	 */
	public static String[] getActiveTenancyIds() {
		ArrayList<String> ids = new ArrayList<String>();
		String value = getGlobalProperty("ACTIVE_TENANCY_IDS", false);
		if (value != null) {
			for (String id : value.split(",")) {
				if (id.trim().length() > 0) {
					ids.add(String.valueOf(convertToInt(id.trim(), 0)));
				}
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * The tenancies a client process (RG, WF engine, sync, clean-up) works for: the
	 * comma-separated tenancy ids held under the given key in VRSGlobal.properties.
	 */
	public static int[] getClientTenancies(String key) {
		String value = getGlobalProperty(key, true);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (value != null) {
			for (String id : value.split(",")) {
				int tid = convertToInt(id.trim(), 0);
				if (tid > 0) {
					ids.add(tid);
				}
			}
		}
		int[] tenancies = new int[ids.size()];
		for (int i = 0; i < tenancies.length; i++) {
			tenancies[i] = ids.get(i);
		}
		return tenancies;
	}

	/**
	 * Adds the tenancy segment "VRSTenantId&lt;tid&gt;/" after the context part of a path or URL,
	 * so the web tier can tell the tenancy from the request URI: "/vermilion/msxml/" gives
	 * "/vermilion/VRSTenantId3/msxml/". Unchanged when the installation is not multi-tenant.
	 */
	public static String addTenancyToPath(String path, int tid) {
		if (path == null || !isMultiTenancy()) {
			return path;
		}
		int scheme = path.indexOf("://");
		if (scheme >= 0) {
			int pathStart = path.indexOf('/', scheme + 3);
			return pathStart < 0 ? path + addTenancySegment("/", tid)
					: path.substring(0, pathStart) + addTenancySegment(path.substring(pathStart), tid);
		}
		return addTenancySegment(path, tid);
	}

	private static String addTenancySegment(String path, int tid) {
		int start = path.startsWith("/") ? 1 : 0;
		int slash = path.indexOf('/', start);
		if (slash < 0) {
			return path + (path.endsWith("/") ? "" : "/") + "VRSTenantId" + tid + "/";
		}
		return path.substring(0, slash + 1) + "VRSTenantId" + tid + "/" + path.substring(slash + 1);
	}

	/**
	 * Adds the tenancy segment to an absolute or relative URL, as addTenancyToPath does.
	 */
	public static String addTenancyToURL(String url, int tid) {
		return addTenancyToPath(url, tid);
	}

	// ------------------------------------------------------------------ settings

	/**
	 * A property of a tenancy's file, or the default when the file or the key is missing.
	 */
	public static String getPropertyValue(int tid, String key, String fileName, String defaultValue) {
		try {
			return FilePropertyManager.getProperty(tid, key, fileName);
		} catch (Exception e) {
			logManager.debug(getTenancyPrefix(tid) + "Property [" + key + "] not read from " + fileName
					+ ", using [" + defaultValue + "]: " + e.getMessage());
			return defaultValue;
		}
	}

	private static String getGlobalProperty(String key, boolean alwaysUseLocal) {
		try {
			return FilePropertyManager.getProperty(1, key, GLOBAL_PROPERTIES, alwaysUseLocal);
		} catch (Exception e) {
			logManager.debug("Property [" + key + "] not read from " + GLOBAL_PROPERTIES + ": " + e.getMessage());
			return null;
		}
	}

	/** Whether schedule changes are audited in detail (DETAILED_AUDIT, VRSLocal.properties). */
	public static boolean isDetailedAudit(int tid) {
		return convertToBoolean(getPropertyValue(tid, "DETAILED_AUDIT", LOCAL_PROPERTIES, "N"));
	}

	/** Whether report check-out is allowed (REPORT_CHECKOUT_ALLOWED, VRSLocal.properties). */
	public static boolean isReportCheckoutAllowed(int tid) {
		return convertToBoolean(getPropertyValue(tid, "REPORT_CHECKOUT_ALLOWED", LOCAL_PROPERTIES, "N"));
	}

	/**
	 * Whether the original is sent along for PDF check-out: check-out must be allowed and
	 * CHECKOUT_PDF_AVAILABLE set.
	 */
	public static boolean isCheckoutPdfFunctionalityAvailable(int tid) {
		return isReportCheckoutAllowed(tid)
				&& convertToBoolean(getPropertyValue(tid, "CHECKOUT_PDF_AVAILABLE", LOCAL_PROPERTIES, "N"));
	}

	/**
	 * Milliseconds between the WF client's task status checks: WFE_STATUS_INTERVAL of the
	 * tenancy's VRSLocal.properties, WfConstants.WFE_STATUS_INTERVAL_DEFAULT_MILLISECS when it is
	 * not set.
	 */
	public static int getWfClientStatusInterval(int tid) {
		return convertToInt(getPropertyValue(tid, "WFE_STATUS_INTERVAL", LOCAL_PROPERTIES, null),
				WfConstants.WFE_STATUS_INTERVAL_DEFAULT_MILLISECS);
	}

	/**
	 * Milliseconds between the WF client's polls for tasks: WFE_POLLING_INTERVAL (or the older
	 * WFE_TIME_INTERVAL) of the tenancy's VRSLocal.properties,
	 * WfConstants.WFE_POLLING_INTERVAL_DEFAULT_MILLISECS when neither is set.
	 */
	public static int getWfClientPollingInterval(int tid) {
		int interval = convertToInt(getPropertyValue(tid, "WFE_POLLING_INTERVAL", LOCAL_PROPERTIES, null), -1);
		if (interval < 0) {
			interval = convertToInt(getPropertyValue(tid, "WFE_TIME_INTERVAL", LOCAL_PROPERTIES, null),
					WfConstants.WFE_POLLING_INTERVAL_DEFAULT_MILLISECS);
		}
		return interval;
	}

	/**
	 * Milliseconds within which a repeated WF engine reset stops the engine: WFE_RESET_WINDOW of
	 * VRSGlobal.properties, WfConstants.WFE_RESET_WINDOW_DEFAULT_MILLISECS when it is not set.
	 */
	public static int getWfResetShutdownWindow() {
		return convertToInt(getGlobalProperty("WFE_RESET_WINDOW", false), WfConstants.WFE_RESET_WINDOW_DEFAULT_MILLISECS);
	}

	// ------------------------------------------------------------------ output formats

	/*
	 * Output formats are configured per tenancy in /config/VRSLocal.properties: OUTPUT_FORMATS
	 * lists the codes (comma-separated); for each code, OUTPUT_FORMAT_<code>_EXT is the file
	 * extension (the final format in lower case when not set), OUTPUT_FORMAT_<code>_DESC the
	 * description (OUTPUT_FORMAT_<code>_DESC_<language> for another language; the code when not
	 * set), OUTPUT_FORMAT_<code>_PRE the preliminary format the generator produces first (the final
	 * format when not set) and OUTPUT_FORMAT_<code>_VARIATION the variation name.
	 */

	/**
	 * The configured output formats as OUTPUT_FORMAT common codes in the given language; empty
	 * when OUTPUT_FORMATS is not set.
	 */
	public static ArrayList<PropertyData> getOutputFormats(int tid, String languageCode) {
		ArrayList<PropertyData> formats = new ArrayList<PropertyData>();
		String codes = getPropertyValue(tid, "OUTPUT_FORMATS", LOCAL_PROPERTIES, "");
		int id = 1;
		for (String code : codes.split(",")) {
			code = code.trim();
			if (code.length() == 0) {
				continue;
			}
			PropertyData data = new PropertyData();
			data.setTableCD("OUTPUT_FORMAT");
			data.setLanguageCD(languageCode);
			data.setCodeCD(code);
			data.setDescription(getOutputFormatDesc(tid, code, languageCode));
			data.setID(id++);
			formats.add(data);
		}
		return formats;
	}

	private static String getOutputFormatDesc(int tid, String outputFormat, String languageCode) {
		String key = "OUTPUT_FORMAT_" + outputFormat + "_DESC";
		String description = getPropertyValue(tid, key, LOCAL_PROPERTIES, outputFormat);
		if (languageCode != null) {
			description = getPropertyValue(tid, key + "_" + languageCode.toUpperCase(), LOCAL_PROPERTIES, description);
		}
		return description;
	}

	public static String getOutputFormatDesc(int tid, String outputFormat) {
		return getOutputFormatDesc(tid, outputFormat, null);
	}

	public static String getOutputFormatExtension(int tid, String outputFormat) {
		String finalFormat = getFinalOutputFormat(outputFormat);
		return getPropertyValue(tid, "OUTPUT_FORMAT_" + outputFormat + "_EXT", LOCAL_PROPERTIES,
				finalFormat == null ? null : finalFormat.toLowerCase());
	}

	/**
	 * The format produced before the final one, e.g. "DOC" for a PDF made from Word; the final
	 * format itself when none is configured.
	 */
	public static String getPreliminaryOutputFormat(int tid, String outputFormat) {
		return getPropertyValue(tid, "OUTPUT_FORMAT_" + outputFormat + "_PRE", LOCAL_PROPERTIES, getFinalOutputFormat(outputFormat));
	}

	public static String getOutputFormatVariation(int tid, String outputFormat) {
		return getPropertyValue(tid, "OUTPUT_FORMAT_" + outputFormat + "_VARIATION", LOCAL_PROPERTIES, "");
	}

	/**
	 * The base format of an output format code: the leading letters, so "PPT2010" gives "PPT"
	 * and "PDF_A" gives "PDF".
	 */
	public static String getFinalOutputFormat(String outputFormat) {
		if (outputFormat == null) {
			return null;
		}
		int i = 0;
		while (i < outputFormat.length() && Character.isLetter(outputFormat.charAt(i))) {
			i++;
		}
		return i == 0 ? outputFormat : outputFormat.substring(0, i).toUpperCase();
	}

	/**
	 * The icon file names a tenancy's icon folder may hold for an output format, most specific
	 * first: the format code, then its final format, each as .png and .gif in lower case.
	 */
	public static List<String> getLocalOutputFormatIconNames(String outputFormat) {
		List<String> names = new ArrayList<String>();
		String code = outputFormat.toLowerCase();
		String finalFormat = getFinalOutputFormat(outputFormat).toLowerCase();
		names.add(code + ".png");
		names.add(code + ".gif");
		if (!finalFormat.equals(code)) {
			names.add(finalFormat + ".png");
			names.add(finalFormat + ".gif");
		}
		return names;
	}

	/**
	 * The icon file name of the shipped default icons for an output format.
	 *
	 * @param useFinalFormat name the icon after the final format ("PPT2010" gives "ppt.gif")
	 */
	public static String getDefaultOutputFormatIconName(String outputFormat, boolean useFinalFormat) {
		String name = useFinalFormat ? getFinalOutputFormat(outputFormat) : outputFormat;
		return name.toLowerCase() + ".gif";
	}

	// ------------------------------------------------------------------ conversions

	public static int convertToInt(String value) {
		return convertToInt(value, 0);
	}

	public static int convertToInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long convertToLong(String value, long defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static short convertToShort(String value, short defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Short.parseShort(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double convertToDouble(String value, double defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float convertToFloat(String value, float defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * True for "true", "yes", "y", "on" and "1" in any case; false for anything else and null.
	 */
	public static boolean convertToBoolean(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("y")
				|| v.equalsIgnoreCase("on") || v.equals("1");
	}

	/** A null string as "". */
	public static String getValidString(String value) {
		return value == null ? "" : value;
	}

	/** A null Long as 0. */
	public static long getLong(Long value) {
		return value == null ? 0L : value.longValue();
	}

	public static double roundToDecimalPlaces(double value, int decimalPlaces) {
		return new BigDecimal(Double.toString(value)).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Formats a number with the formatter and drops the sign of a result that reads as zero, so
	 * -0.001 with two decimals gives "0.00" and not "-0.00".
	 */
	public static String correctDecimalFormat(NumberFormat formatter, double value) {
		String result = formatter.format(value);
		if (value < 0 && formatter.format(-value).equals(formatter.format(0.0))) {
			result = formatter.format(0.0);
		}
		return result;
	}

	public static String correctDecimalFormat(NumberFormat formatter, BigDecimal value) {
		String result = formatter.format(value);
		if (value.signum() < 0 && formatter.format(value.negate()).equals(formatter.format(BigDecimal.ZERO))) {
			result = formatter.format(BigDecimal.ZERO);
		}
		return result;
	}

	public static String correctDecimalFormat(ThreadSafeDecimalFormat formatter, BigDecimal value) {
		String result = formatter.format(value);
		if (value.signum() < 0 && formatter.format(value.negate()).equals(formatter.format(BigDecimal.ZERO))) {
			result = formatter.format(BigDecimal.ZERO);
		}
		return result;
	}

	public static String correctDecimalFormat(NumberFormat formatter, String value) {
		return correctDecimalFormat(formatter, new BigDecimal(value.trim()));
	}

	public static String convertToRomanNumerals(int number) {
		int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
		String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
		StringBuilder sb = new StringBuilder();
		int n = number;
		for (int i = 0; i < values.length; i++) {
			while (n >= values[i]) {
				sb.append(numerals[i]);
				n -= values[i];
			}
		}
		return sb.toString();
	}

	public static HashMap<String, String> resourceBundleToHashMap(ResourceBundle resourceBundle) {
		HashMap<String, String> map = new HashMap<String, String>();
		Enumeration<String> keys = resourceBundle.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			map.put(key, resourceBundle.getString(key));
		}
		return map;
	}

	public static String convertClobToString(Clob clob) throws SQLException, IOException {
		if (clob == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Reader reader = clob.getCharacterStream();
		try {
			char[] buffer = new char[4096];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, read);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

	/** The hex SHA digest of the text in UTF-8, for audit checksums. */
	public static String getSHACheckSum(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA");
			byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ dates

	/** The current date and time as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentDate() {
		return STD_SQL_DATE_FORMATTER.format(new Date());
	}

	/** The last day of the previous month as "d MMMMM yyyy". */
	public static String getLastDayOfPreviousMonth() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return STD_SYS_DAY_FORMATTER.format(cal.getTime());
	}

	/** A date as system date text "d MMMMM yyyy HH:mm:ss". */
	public static String formatDate(Date date) {
		return STD_SYS_DATE_FORMATTER.format(date);
	}

	/**
	 * Throws unless the value is a system date "d MMMMM yyyy HH:mm:ss".
	 */
	public static void checkIsSystemDateFormat(String value) throws VermilionFatalException {
		SimpleDateFormat format = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss", EN_GB_LOCALE);
		format.setLenient(false);
		try {
			if (value == null) {
				throw new ParseException("null", 0);
			}
			format.parse(value);
		} catch (ParseException e) {
			throw new VermilionFatalException("Invalid date format (" + value + ")", 10);
		}
	}

	/** The Date of an Excel serial day number (1900 date system). */
	public static Date convertExcelDate(double excelDate) {
		return org.apache.poi.ss.usermodel.DateUtil.getJavaDate(excelDate);
	}

	public static String getDateForTimeZone(String dateTime, String fromTimeZoneId, String fromFormat,
			String toTimeZoneId, String toFormat) throws ParseException {
		return getDateForTimeZone(dateTime, fromTimeZoneId, fromFormat, toTimeZoneId, toFormat, false);
	}

	/**
	 * Reads a date text in one zone and pattern and writes it in another zone and pattern.
	 *
	 * @param appendTimeZone when true, the target zone id follows the date text
	 */
	public static String getDateForTimeZone(String dateTime, String fromTimeZoneId, String fromFormat,
			String toTimeZoneId, String toFormat, boolean appendTimeZone) throws ParseException {
		SimpleDateFormat in = new SimpleDateFormat(fromFormat, EN_GB_LOCALE);
		if (fromTimeZoneId != null && fromTimeZoneId.length() > 0) {
			in.setTimeZone(TimeZone.getTimeZone(fromTimeZoneId));
		}
		Date date = in.parse(dateTime);
		SimpleDateFormat out = new SimpleDateFormat(toFormat, EN_GB_LOCALE);
		if (toTimeZoneId != null && toTimeZoneId.length() > 0) {
			out.setTimeZone(TimeZone.getTimeZone(toTimeZoneId));
		}
		String result = out.format(date);
		if (appendTimeZone) {
			result += " " + out.getTimeZone().getID();
		}
		return result;
	}

	/**
	 * A date pattern from a user preference in Java form: year and day letters lower case,
	 * month letters upper case, and "mm" next to a colon kept as minutes.
	 */
	public static String standardiseFormat(String format) {
		if (format == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < format.length()) {
			char c = format.charAt(i);
			int j = i;
			while (j < format.length() && format.charAt(j) == c) {
				j++;
			}
			String run = format.substring(i, j);
			if (c == 'Y' || c == 'D') {
				run = run.toLowerCase();
			} else if (c == 'm') {
				boolean minutes = (i > 0 && format.charAt(i - 1) == ':') || (j < format.length() && format.charAt(j) == ':');
				if (!minutes) {
					run = run.toUpperCase();
				}
			}
			sb.append(run);
			i = j;
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ languages

	/** DEFAULT_LANGUAGE of VRSGlobal.properties, "en-gb" when it is not set. */
	public static String getDefaultLanguageCode() {
		String value = getGlobalProperty("DEFAULT_LANGUAGE", false);
		return value == null || value.length() == 0 ? "en-gb" : value;
	}

	/** "en-gb" or "EN_GB" as Locale("en", "GB"). */
	public static Locale getLocaleFromLangCode(String langCode) {
		if (langCode == null || langCode.length() == 0) {
			return getLocaleFromLangCode(getDefaultLanguageCode());
		}
		String[] parts = langCode.trim().split("[-_]");
		if (parts.length == 1) {
			return new Locale(parts[0].toLowerCase());
		}
		return new Locale(parts[0].toLowerCase(), parts[1].toUpperCase());
	}

	/** Locale("en", "GB") as "en-gb". */
	public static String getLangCodeFromLocale(Locale locale) {
		String code = locale.getLanguage().toLowerCase();
		if (locale.getCountry().length() > 0) {
			code += "-" + locale.getCountry().toLowerCase();
		}
		return code;
	}

	public static DecimalFormatSymbols getDecimalFormatSymbols(Locale locale) {
		return DecimalFormatSymbols.getInstance(locale);
	}

	public static DecimalFormatSymbols getDecimalFormatSymbols(String langCode) {
		return getDecimalFormatSymbols(getLocaleFromLangCode(langCode));
	}

	// ------------------------------------------------------------------ measurement

	private static double pointsPerUnit(String unit) {
		String u = unit == null ? "points" : unit.trim().toLowerCase();
		if (u.startsWith("i")) {
			return POINTS_PER_INCH;
		} else if (u.startsWith("c")) {
			return POINTS_PER_CM;
		} else if (u.startsWith("mm") || u.startsWith("mil")) {
			return POINTS_PER_CM / 10.0;
		}
		return 1.0;
	}

	/**
	 * Converts a length between "Points", "Inches" and "Centimetres" (the short forms "pt",
	 * "in", "cm" and "mm" are understood too).
	 *
	 * @param round round the result to two decimal places
	 */
	public static double convertMeasurementUnit(String fromUnit, String toUnit, double value, boolean round) {
		double result = value * pointsPerUnit(fromUnit) / pointsPerUnit(toUnit);
		return round ? roundToDecimalPlaces(result, 2) : result;
	}

	/**
	 * A length in the user's language with up to two decimals (one for points).
	 */
	public static String formatMeasurement(String langCode, String unit, double value) {
		DecimalFormat format = new DecimalFormat(pointsPerUnit(unit) == 1.0 ? "0.#" : "0.##",
				getDecimalFormatSymbols(langCode));
		return correctDecimalFormat(format, value);
	}

	/** A bare number as a CSS length in pixels; a value with a unit is returned as it is. */
	public static String addDefaultMeasurementUnit(String value) {
		if (value == null) {
			return value;
		}
		String v = value.trim();
		if (v.length() > 0 && v.matches("[0-9.]+")) {
			return v + "px";
		}
		return v;
	}

	// ------------------------------------------------------------------ strings

	public static String concatenateFilePathComponents(String... components) {
		StringBuilder sb = new StringBuilder();
		for (String component : components) {
			if (component == null || component.length() == 0) {
				continue;
			}
			if (sb.length() == 0) {
				sb.append(component);
				continue;
			}
			boolean endsWithSep = sb.charAt(sb.length() - 1) == '/' || sb.charAt(sb.length() - 1) == '\\';
			boolean startsWithSep = component.startsWith("/") || component.startsWith("\\");
			if (endsWithSep && startsWithSep) {
				sb.append(component.substring(1));
			} else if (!endsWithSep && !startsWithSep) {
				sb.append('/').append(component);
			} else {
				sb.append(component);
			}
		}
		return sb.toString();
	}

	public static String replaceString(String source, String find, String replacement) {
		if (source == null || find == null || find.length() == 0) {
			return source;
		}
		return source.replace(find, replacement == null ? "" : replacement);
	}

	public static String rtrim(String value) {
		if (value == null) {
			return null;
		}
		int end = value.length();
		while (end > 0 && Character.isWhitespace(value.charAt(end - 1))) {
			end--;
		}
		return value.substring(0, end);
	}

	public static String stringTruncatedToLength(String value, int length) {
		if (value == null || value.length() <= length) {
			return value;
		}
		return value.substring(0, length);
	}

	/** "hello WORLD" as "Hello World". */
	public static String toProperCase(String value) {
		return toTitleCase(value);
	}

	public static String toTitleCase(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		boolean start = true;
		for (char c : value.toCharArray()) {
			if (Character.isWhitespace(c)) {
				start = true;
				sb.append(c);
			} else {
				sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
				start = false;
			}
		}
		return sb.toString();
	}

	/** "hello WORLD. and more" as "Hello world. And more". */
	public static String toSentenceCase(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		boolean start = true;
		for (char c : value.toCharArray()) {
			if (Character.isLetter(c)) {
				sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
				start = false;
			} else {
				sb.append(c);
				if (c == '.' || c == '!' || c == '?') {
					start = true;
				}
			}
		}
		return sb.toString();
	}

	public static String escapeSingleQuotes(String value) {
		return value == null ? null : value.replace("'", "\\'");
	}

	public static String encodeForXML(String value) {
		return value == null ? null : StringEscapeUtils.escapeXml(value);
	}

	public static String encodeForXMLAttribute(String value) {
		return value == null ? null : StringEscapeUtils.escapeXml(value);
	}

	public static String encodeForHTML(String value) {
		return value == null ? null : StringEscapeUtils.escapeHtml(value);
	}

	public static String encodeForHTMLAttribute(String value) {
		return value == null ? null : StringEscapeUtils.escapeHtml(value).replace("'", "&#39;");
	}

	public static String decodeForHTML(String value) {
		return value == null ? null : StringEscapeUtils.unescapeHtml(value);
	}

	public static String decodeFromURL(String value) {
		try {
			return value == null ? null : URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String removeHTMLTags(String value) {
		return value == null ? null : HTML_TAG_PATTERN.matcher(value).replaceAll("");
	}

	/**
	 * Instructions entered as one line with ";" between the settings, or with HTML line breaks,
	 * as one setting a line.
	 */
	public static String formatInstructions(String instructions) {
		if (instructions == null) {
			return null;
		}
		return instructions.replaceAll("(?i)<br\\s*/?>", "\n").replace(';', '\n');
	}

	/**
	 * The value of "name=value" (or "name: value") in a text of one setting a line, the name
	 * matched without regard to case; null when absent.
	 */
	public static String getPropertyFromStringIgnoreCase(String text, String name) {
		if (text == null || name == null) {
			return null;
		}
		for (String line : text.split("\\r?\\n|\\r")) {
			int sep = -1;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == '=' || c == ':') {
					sep = i;
					break;
				}
			}
			if (sep > 0 && line.substring(0, sep).trim().equalsIgnoreCase(name.trim())) {
				return line.substring(sep + 1).trim();
			}
		}
		return null;
	}

	public static String getPropertyFromStringIgnoreCase(String text, String name, String defaultValue) {
		String value = getPropertyFromStringIgnoreCase(text, name);
		return value == null ? defaultValue : value;
	}

	// ------------------------------------------------------------------ validation

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
	}

	public static boolean containsSpecialChars(String value) {
		if (value == null) {
			return false;
		}
		for (char c : value.toCharArray()) {
			if (SPECIAL_CHARS.indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the value holds only letters and digits.
	 *
	 * @param requireBoth whether it must also hold at least one letter and one digit
	 */
	public static boolean checkAlphaNumeric(String value, boolean requireBoth) {
		if (value == null || value.length() == 0) {
			return false;
		}
		boolean letter = false, digit = false;
		for (char c : value.toCharArray()) {
			if (Character.isLetter(c)) {
				letter = true;
			} else if (Character.isDigit(c)) {
				digit = true;
			} else {
				return false;
			}
		}
		return !requireBoth || (letter && digit);
	}

	public static boolean checkMinLetters(String value, int min) {
		int n = 0;
		for (char c : value.toCharArray()) {
			if (Character.isLetter(c)) {
				n++;
			}
		}
		return n >= min;
	}

	public static boolean checkMinUpperLetters(String value, int min) {
		int n = 0;
		for (char c : value.toCharArray()) {
			if (Character.isUpperCase(c)) {
				n++;
			}
		}
		return n >= min;
	}

	public static boolean checkMinLowerLetters(String value, int min) {
		int n = 0;
		for (char c : value.toCharArray()) {
			if (Character.isLowerCase(c)) {
				n++;
			}
		}
		return n >= min;
	}

	public static boolean checkMinNumericChars(String value, int min) {
		int n = 0;
		for (char c : value.toCharArray()) {
			if (Character.isDigit(c)) {
				n++;
			}
		}
		return n >= min;
	}

	public static boolean checkMinNonAlphanumericChars(String value, int min) {
		int n = 0;
		for (char c : value.toCharArray()) {
			if (!Character.isLetterOrDigit(c)) {
				n++;
			}
		}
		return n >= min;
	}
}
