/*
 * Expands report field text that mixes literal characters with $name$ variables and
 * /function(args) calls, returning the finished string. The parseText and parseFieldValue entry
 * points hand the text to parseValueString, which scans it one character at a time and replaces
 * each recognised variable or function. Function handlers split their arguments with parseFuncArgs
 * and call parseValueString on each argument again, so calls can nest to any depth and each
 * argument is evaluated against the same row. Once everything is expanded, $char(n)$ tokens are
 * turned into characters. Dates pass between functions as text in STD_DATE_FORMATTER's pattern.
 * Separate public helpers apply field formats and repeat counts, and build DST details XML.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.NumberValidator;
import com.tordanor.vrs.common.util.ThreadSafeDecimalFormat;
import com.tordanor.vrs.common.util.ThreadSafeSimpleDateFormat;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ComponentDataRecord;
import com.tordanor.vrs.rg.biz.data.TranslationData;
import com.tordanor.vrs.rg.util.TranslateXML;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Every member is static, and the constant lists below decide which variable and function names
 * the scanner accepts.
 */
public class ComponentUtility {
	private static Log log = LogFactory.getLog(ComponentUtility.class);

	/**
	 * A '/' starts a function call only when a listed function name and a balanced bracket follow
	 * it, as in "/sum($amt$)". Any other '/', as in "a/b", is copied unchanged.
	 */
	private static final char FUNC_START = '/';
	/**
	 * Variable names sit between two of these, as in "$amt$". formatSequence also uses it to spot
	 * a value that is still an unexpanded variable.
	 */
	private static final char VAR_LIMITER = '$';
	
    /**
     * processVariable turns this into the one-based row number taken from totalDataRowNum, so row
     * index 0 prints as "1".
     */
    public static final String CONST_DATAROWNUM 	= "dataRowNum";
    public static final String CONST_DATATOTALROWS 	= "dataTotalRows";
	/**
	 * These system values are fetched per call through the getter methods further down, each keyed
	 * by tid.
	 */
	public static final String CONST_SYSDBSCHEMA 	= "sysDBSchema";
	public static final String CONST_SYSVRSVERSION 	= "sysVRSVersion";
	public static final String CONST_SYSVRSBUILD 	= "sysVRSBuild";
	public static final String CONST_SYSWRSVERSION 	= "sysWRSVersion";
	public static final String CONST_SYSWRSBUILD 	= "sysWRSBuild";
	/**
	 * Expands to the current date and time in STD_DATE_FORMATTER's pattern, so the result can be
	 * passed straight into the date functions.
	 */
	public static final String CONST_TODAY 			= "today";
	/**
	 * Not in constArray, so "$char(65)$" is never taken as a variable. The '$' is copied
	 * literally, and processCharConstants replaces the whole token after expansion.
	 */
	public static final String CONST_CHAR			= "char";
	
	// Flag variable used to indicate where a value should be 
	// formatted in WRS rather than RG.
	public static final String PROCESSED_IN_WRS 	= "wrs";
	public static final String CONST_SYSTENANTCODE 	= "sysTenantCode";
	public static final String CONST_SYSTENANTNAME 	= "sysTenantName";

    /**
     * Names accepted as variables even when no data column has that name. isValidVariableName
     * checks these before it checks the column list.
     */
    private static final String[] constArray = { CONST_DATAROWNUM, CONST_DATATOTALROWS, CONST_SYSDBSCHEMA, CONST_SYSVRSVERSION,
												 CONST_SYSVRSBUILD, CONST_SYSWRSVERSION, CONST_SYSWRSBUILD, CONST_TODAY, CONST_SYSTENANTCODE, CONST_SYSTENANTNAME };
    /**
     * A fixed-size view backed by constArray, used only for membership tests.
     */
    public static final List<String> constList = Arrays.asList(constArray);
	
	/**
	 * Aggregates run over a whole data set. The plain names use the group data set and the "total"
	 * names use the total data set.
	 */
	public static final String FUNC_NAME_AVERAGE 		= "average";
	public static final String FUNC_NAME_MAX 			= "max";
	public static final String FUNC_NAME_MIN 			= "min";
	public static final String FUNC_NAME_SUM 			= "sum";
	public static final String FUNC_NAME_TOTALAVERAGE 	= "totalaverage";
	public static final String FUNC_NAME_TOTALMAX 		= "totalmax";
	public static final String FUNC_NAME_TOTALMIN 		= "totalmin";
	public static final String FUNC_NAME_TOTALSUM 		= "totalsum";
	public static final String FUNC_NAME_TOTALWTAVERAGE = "totalwtaverage";
	public static final String FUNC_NAME_WTAVERAGE 		= "wtaverage";
	
	/**
	 * String functions. They compare and cut after their arguments have been expanded, and they
	 * are case-sensitive.
	 */
	public static final String FUNC_NAME_CONTAINS 	= "contains";
	public static final String FUNC_NAME_ENDSWITH 	= "endswith";
	public static final String FUNC_NAME_FIND 		= "find";
	public static final String FUNC_NAME_LEFT 		= "left";
	public static final String FUNC_NAME_LEN		= "len";
	public static final String FUNC_NAME_LOWER 		= "lower";
	public static final String FUNC_NAME_MID 		= "mid";
	public static final String FUNC_NAME_PROPER 	= "proper";
	public static final String FUNC_NAME_REPLACE 	= "replace";
	public static final String FUNC_NAME_RIGHT 		= "right";
	public static final String FUNC_NAME_STARTSWITH = "startswith";
	public static final String FUNC_NAME_TRANSLATE 	= "translate";
	public static final String FUNC_NAME_UPPER 		= "upper";
	
	/**
	 * Date functions. They read dates as text in STD_DATE_FORMATTER's pattern and, unless given a
	 * format, write them back in that pattern.
	 */
	public static final String FUNC_NAME_ADDDAYS 		= "adddays";
	public static final String FUNC_NAME_ADDMONTHS 		= "addmonths";
	public static final String FUNC_NAME_ADDYEARS 		= "addyears";
	public static final String FUNC_NAME_DATE 			= "date";
	public static final String FUNC_NAME_DAY 			= "day";
	public static final String FUNC_NAME_DAYOFWEEK 		= "dayofweek";
	public static final String FUNC_NAME_DAYOFYEAR 		= "dayofyear";
	public static final String FUNC_NAME_DAYSBETWEEN 	= "daysbetween";
	public static final String FUNC_NAME_FIRSTDAYOFMONTH= "firstdayofmonth";
	public static final String FUNC_NAME_LASTDAYOFMONTH = "lastdayofmonth";
	public static final String FUNC_NAME_LASTMONTHEND 	= "lastmonthend";
	public static final String FUNC_NAME_LASTMONTHSTART = "lastmonthstart";
	public static final String FUNC_NAME_LASTQUARTEREND 	= "lastquarterend";
	public static final String FUNC_NAME_LASTQUARTERSTART 	= "lastquarterstart";
	public static final String FUNC_NAME_MONTH 			= "month";
	public static final String FUNC_NAME_MONTHEND 		= "monthend";
	public static final String FUNC_NAME_MONTHSTART 	= "monthstart";
	public static final String FUNC_NAME_QUARTER 		= "quarter";
	public static final String FUNC_NAME_QUARTEREND 	= "quarterend";
	public static final String FUNC_NAME_QUARTERSTART 	= "quarterstart";
	public static final String FUNC_NAME_WEEKOFYEAR 	= "weekofyear";
	public static final String FUNC_NAME_YEAR 			= "year";
	
	/**
	 * Single-value numeric functions. floor, ceil and round also accept an optional scale.
	 */
	public static final String FUNC_NAME_ABS 	= "abs";
	public static final String FUNC_NAME_CEIL 	= "ceil";
	public static final String FUNC_NAME_FLOOR 	= "floor";
	public static final String FUNC_NAME_ROUND 	= "round";
	public static final String FUNC_NAME_SIGN 	= "sign";

	public static final String FUNC_NAME_ADD 		= "add";
	public static final String FUNC_NAME_DIVIDE 	= "divide";
	public static final String FUNC_NAME_MULTIPLY 	= "multiply";
	public static final String FUNC_NAME_SUBTRACT 	= "subtract";
	/**
	 * Private, yet listed in funcArray, so "/if(...)" and "/isnull(...)" can still be used in
	 * field text.
	 */
	private static final String FUNC_NAME_IF 		= "if";
	private static final String FUNC_NAME_ISNULL 	= "isnull";
	
	public static final String FUNC_NAME_FORMATDATE 		= "formatdate";
	public static final String FUNC_NAME_FORMATNUMBER 		= "formatnumber";
	public static final String FUNC_NAME_FORMATSEQUENCE 	= "formatsequence";
	
	/**
	 * Only ever compared with compareTo, so scale does not matter: "0.00" counts as zero just as
	 * "0" does.
	 */
	private static final BigDecimal ZERO_BD = new BigDecimal("0");
	
	/**
	 * isValidFunc accepts a function only if its name is in this list, matched exactly and
	 * case-sensitively. A name that processFunction routes but that is missing here can never be
	 * reached from text.
	 */
	private static final String[] funcArray = { FUNC_NAME_ABS, 			FUNC_NAME_ADD, 		FUNC_NAME_ADDDAYS, 	FUNC_NAME_ADDMONTHS, 
		FUNC_NAME_ADDYEARS,FUNC_NAME_AVERAGE, 	FUNC_NAME_CEIL, 	FUNC_NAME_CONTAINS, FUNC_NAME_DATE, 
		FUNC_NAME_DAY, FUNC_NAME_DAYOFWEEK, 	FUNC_NAME_DAYOFYEAR,FUNC_NAME_DAYSBETWEEN, FUNC_NAME_DIVIDE, 
		FUNC_NAME_ENDSWITH, FUNC_NAME_FIND, FUNC_NAME_FIRSTDAYOFMONTH, FUNC_NAME_FLOOR, FUNC_NAME_FORMATDATE, 
		FUNC_NAME_FORMATNUMBER, FUNC_NAME_FORMATSEQUENCE, FUNC_NAME_IF, FUNC_NAME_ISNULL, FUNC_NAME_LASTDAYOFMONTH, 
		FUNC_NAME_LASTMONTHEND, FUNC_NAME_LASTMONTHSTART, FUNC_NAME_LASTQUARTEREND, FUNC_NAME_LASTQUARTERSTART, FUNC_NAME_LEFT, 
		FUNC_NAME_LEN, FUNC_NAME_LOWER, FUNC_NAME_MAX, FUNC_NAME_MID, FUNC_NAME_MIN, FUNC_NAME_MONTH, 
		FUNC_NAME_MONTHEND, FUNC_NAME_MONTHSTART, FUNC_NAME_MULTIPLY, FUNC_NAME_PROPER, FUNC_NAME_QUARTER, 
		FUNC_NAME_QUARTEREND, FUNC_NAME_QUARTERSTART, FUNC_NAME_REPLACE, FUNC_NAME_RIGHT, FUNC_NAME_ROUND,	
		FUNC_NAME_SIGN, FUNC_NAME_STARTSWITH, FUNC_NAME_SUBTRACT, FUNC_NAME_SUM, FUNC_NAME_TOTALAVERAGE, 
		FUNC_NAME_TOTALMAX, FUNC_NAME_TOTALMIN, FUNC_NAME_TOTALSUM, FUNC_NAME_TOTALWTAVERAGE, FUNC_NAME_TRANSLATE, 
		FUNC_NAME_UPPER, FUNC_NAME_WEEKOFYEAR, FUNC_NAME_WTAVERAGE, FUNC_NAME_YEAR };

	public static final List<String> funcList = Arrays.asList(funcArray);

	/**
	 * Shared empty lists used by the data-free parseFieldValue overload. The shown code only reads
	 * them, so with no data columns every column variable is left as literal text.
	 */
	public final static ArrayList<String> emptyStringList = new ArrayList<String>();
	public final static ArrayList<ComponentDataRecord> emptyRecordList = new ArrayList<ComponentDataRecord>();
	
	/**
	 * Upper bound for applyFieldRepeatCount. A value of 5000, for example, is cut to 1000 copies.
	 */
	public static final int REPEAT_COUNT_LIMIT = 1000;

	/**
	 * Used by formatDate when the format is blank or "general".
	 */
	public static final String DEFAULT_OUTPUT_DATE_FORMAT = "d MMMM yyyy";

	public static final Locale EN_GB_LOCALE 					= VRMUtility.getLocaleFromLangCode("EN-GB");
	/**
	 * Prints a number with up to fifteen fraction digits and no trailing zeros, so 12.50 becomes
	 * "12.5" and 3 becomes "3".
	 */
	public static final ThreadSafeDecimalFormat FONT_FORMATTER 	= new ThreadSafeDecimalFormat("0.###############");
	/**
	 * Pads the year to four digits, so year 987 prints as "0987".
	 */
	public static final ThreadSafeDecimalFormat YEAR_FORMATTER 	= new ThreadSafeDecimalFormat("0000");
	/**
	 * Defines the one date text pattern that every date function parses and writes, and that
	 * evaluateExpression uses to decide whether two values are dates.
	 */
	public static final ThreadSafeSimpleDateFormat STD_DATE_FORMATTER = new ThreadSafeSimpleDateFormat("d MMMMM yyyy HH:mm:ss", ComponentUtility.EN_GB_LOCALE);
		
	/**
	 * Matches "$char(65)$". Group 1 holds the text between the brackets, which cannot contain ')'.
	 */
	public static final Pattern CHAR_CONST_PATTERN = Pattern.compile("\\$char\\(([^)]*)\\)\\$");
	
	/**
	 * Overload for text without a data set: only constants and data-free functions resolve, and
	 * aggregates over the empty lists yield "".
	 */
	protected static String parseFieldValue(int tid, String fieldValue, Locale componentLocale, Locale outputLocale) {
		return parseFieldValue(tid, fieldValue, emptyStringList, emptyStringList, 
				 0, 0, emptyRecordList, emptyRecordList, componentLocale, outputLocale);
	}

	/**
	 * For a single data set: the same set and row serve as both group and total, so the plain and
	 * "total" aggregates give the same result.
	 */
	protected static String parseFieldValue(int tid, String fieldValue, List<String> dataColumnNames, 
			List<String> dataColumnTypes, int dataRowNum, List<ComponentDataRecord> dataSet, 
			Locale componentLocale, Locale outputLocale) {
		return parseFieldValue(tid, fieldValue, dataColumnNames, dataColumnTypes, 
				 dataRowNum, dataRowNum, dataSet, dataSet, componentLocale, outputLocale);
	}

	protected static String parseFieldValue(int tid, String fieldValue, List<String> dataColumnNames, 
			List<String> dataColumnTypes, int groupDataRowNum, int totalDataRowNum, 
			List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			Locale componentLocale, Locale outputLocale) {
		// Character constants are replaced last, so a $char(n)$ that comes out of a data value, a
		// translation or a function result is still converted.
		return processCharConstants(tid, parseValueString(tid, fieldValue, dataColumnNames, dataColumnTypes, 
				 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
				 componentLocale, outputLocale));
	}
	
	
	/**
	 * Replaces each $char(n)$ with the single character n stands for. A token that is out of
	 * range, not printable or not numeric is skipped without appendReplacement, so appendTail or
	 * the next append copies it unchanged.
	 */
	private static String processCharConstants(int tid, String strInput) {
		Matcher matcher = CHAR_CONST_PATTERN.matcher(strInput);
		StringBuffer sb = new StringBuffer();
		String g;
		
		while (matcher.find()) {
			g = matcher.group(1);
			try {
				// Parsed as a double and then truncated, so "65.9" gives 65. Text such as "x"
				// throws and is handled by the catch below.
				int iCharVal = (int) Double.parseDouble(g);

				// Only the printable ASCII range gives reasonable expected results
				if ((iCharVal < 0) || (iCharVal > 127)) {
					log.warn("Invalid character $char(" + g + ")$");
					continue;
				}
				Character ch = new Character((char) iCharVal);
				
				// Accepts letters, digits, whitespace and the symbol and punctuation categories.
				// ISO control characters such as 0 to 31 and 127 fall through to the warning.
				if (Character.isDefined(ch.charValue()) && !Character.isISOControl(ch.charValue())
					&& (			Character.isLetterOrDigit(ch.charValue())
							|| 		Character.isWhitespace(ch.charValue())
							|| 		Character.getType(ch.charValue()) == Character.CURRENCY_SYMBOL
							|| 		Character.getType(ch.charValue()) == Character.MODIFIER_SYMBOL
							|| 		Character.getType(ch.charValue()) == Character.MATH_SYMBOL
							|| 		Character.getType(ch.charValue()) == Character.OTHER_SYMBOL
							|| 		Character.getType(ch.charValue()) == Character.CONNECTOR_PUNCTUATION
							|| 		Character.getType(ch.charValue()) == Character.DASH_PUNCTUATION
							|| 		Character.getType(ch.charValue()) == Character.END_PUNCTUATION
							|| 		Character.getType(ch.charValue()) == Character.FINAL_QUOTE_PUNCTUATION
							|| 		Character.getType(ch.charValue()) == Character.INITIAL_QUOTE_PUNCTUATION
							|| 		Character.getType(ch.charValue()) == Character.OTHER_PUNCTUATION
							|| 		Character.getType(ch.charValue()) == Character.START_PUNCTUATION
						)) {

					// In appendReplacement, '$' starts a group reference and '\' escapes, so both
					// must be escaped to come out as themselves.
					if (ch.charValue() == '$') {
						// Special case - '$' sign needs to be escaped during matcher.appendReplacement
						matcher.appendReplacement(sb, "\\$");
						
					} else if (ch.charValue() == '\\') {
						
						// Special case - backslash needs to be escaped during matcher.appendReplacement to avoid illegal group reference
						matcher.appendReplacement(sb, "\\\\");
						
					} else {
						matcher.appendReplacement(sb, ch.toString());
					}
				} else {
					log.warn("Invalid character $char(" + g + ")$");
					continue;
				}
			} catch (Exception e) {
				log.warn("Error processing variable $char(" + g + ")$: " + e.getMessage(), e);
			}
		}
		// Copies the text after the last replaced match, including any skipped tokens.
		matcher.appendTail(sb);
		return sb.toString();
	}

	
	private static String parseValueString(int tid, String valueString, 
			List<String> dataColumnNames, List<String> dataColumnTypes, 
			int dataRowNum, List<ComponentDataRecord> dataSet, Locale componentLocale, Locale outputLocale) {
		return parseValueString(tid, valueString, dataColumnNames, dataColumnTypes, 
				 dataRowNum, dataRowNum, dataSet, dataSet, componentLocale, outputLocale);
	}

	/**
	 * Scans left to right. At a '$' or '/' it looks ahead for a complete variable or function,
	 * expands it, and jumps the index to the token's closing character. Everything else is copied
	 * as is. For "Sum: /sum($amt$)", the characters "Sum: " are copied, the whole call is handed
	 * to processFunction, and scanning resumes after its ')'.
	 */
	private static String parseValueString(int tid, String valueString, 
			List<String> dataColumnNames, List<String> dataColumnTypes, 
			int groupDataRowNum, int totalDataRowNum, 
			List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			Locale componentLocale, Locale outputLocale) {

		String tmpVal = "";
		String varString;
		String funcString;
		char[] chInput;
		StringBuilder sbuf = new StringBuilder();
		int funcEnd = -1;
		int varEnd = -1;

		// A null value becomes "", so callers and nested arguments never receive null from this
		// method.
		if (valueString == null) {
			return sbuf.toString();
		}

		chInput = valueString.toCharArray();

		for (int i = 0; i < chInput.length ; i++) {
			switch(chInput[i]) {
				case VAR_LIMITER:
					// isValidVar returns the index of the closing '$', or -1. With -1 only this
					// '$' is copied, and the loop then reaches the next '$' itself. In "cost $5 or
					// $amt$", the first '$' stays literal and "$amt$" is still expanded.
					if ((varEnd = isValidVar(chInput, i, dataColumnNames)) > 0) {
						varString = valueString.substring(i, (varEnd + 1));
						tmpVal = processVariable(tid, varString, dataColumnNames, dataColumnTypes, 
								 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet);
						sbuf.append(tmpVal);
						// The loop's own increment then moves past the closing '$'.
						i = varEnd;
					} else {
						sbuf.append(chInput[i]);
					}
					break;
				case FUNC_START: 
					// funcEnd is the ')' that balances the first '(' after the name. The call text
					// handed on includes the leading '/'.
					if ((funcEnd = isValidFunc(chInput, i)) > 0) {
						funcString = valueString.substring(i, funcEnd + 1);
						sbuf.append(processFunction(tid, funcString, dataColumnNames, dataColumnTypes, 
								 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								 componentLocale, outputLocale));
						i = funcEnd;
					} else {
						sbuf.append(chInput[i]);
					}
					break;
				default: 
					sbuf.append(chInput[i]);
			}         
		}
	
		return sbuf.toString();
	}


	/**
	 * Resolves one "$name$" token: first as a constant, otherwise as a column of the group row.
	 * retVal starts as the token itself, so any failure is logged and the original "$name$" text
	 * stays in the output.
	 */
	private static String processVariable(int tid, String inString, 
								List<String> dataColumnNames, List<String> dataColumnTypes, 
			 					int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet) {

		String retVal 			= inString;
		// Returns null only when the text lacks two '$' signs. The IllegalArgumentException below
		// then leaves the token unchanged.
		String dataColumnName 	= getVariableColumnName(tid, inString);	

		try {
			if (dataColumnName == null) {
				throw new IllegalArgumentException("Invalid variable name");
				
			} else if (dataColumnName.equals(CONST_DATAROWNUM)) {
				// Uses the total row number, not the group one, so numbering runs over the total
				// data set rather than restarting in each group.
				retVal = Integer.toString(totalDataRowNum + 1);
				
			} else if (dataColumnName.equals(CONST_DATATOTALROWS)) {
				// Counts the total data set, so a per-group call still reports the overall row
				// count.
				retVal = Integer.toString(totalDataSet.size());
				
			} else if (dataColumnName.equals(CONST_SYSDBSCHEMA)) {
				retVal = getSysDBSchema(tid);
				
			} else if (dataColumnName.equals(CONST_SYSVRSVERSION)) {
				retVal = getVRSVersion(tid);
				
			} else if (dataColumnName.equals(CONST_SYSVRSBUILD)) {
				retVal = getVRSBuildNumber(tid);
				
			} else if (dataColumnName.equals(CONST_SYSWRSVERSION)) {
				// For a four-part build value "w.x.y.z" this yields "w.x.y". Any other shape is
				// returned whole.
				String wrsBuildNumber = getWRSBuildNumber(tid);
				String[] wrsVersionParts = wrsBuildNumber.split("\\.");
				
				// Build number is major version . minor version . major build . minor build
				// Need only first 3 parts for WRS version number
				if (wrsVersionParts.length == 4) {
					// Construct version number
					retVal = wrsVersionParts[0] + "." + wrsVersionParts[1] + "." + wrsVersionParts[2];
				} else {
					// Can't strip build number properly, use complete 
					// value as version number
					retVal = wrsBuildNumber;
				}
				
			} else if (dataColumnName.equals(CONST_SYSWRSBUILD)) {

				String wrsBuildNumber = getWRSBuildNumber(tid);
				String[] wrsVersionParts = wrsBuildNumber.split("\\.");
				
				// Build number is major version . minor version . major build . minor build
				// Need last part only for WRS build number
				if (wrsVersionParts.length == 4) {
					// For "w.x.y.z" only "z" is kept. Any other shape gives "" because no build
					// part can be picked out.
					retVal = wrsVersionParts[3];
				} else {
					// Can't strip build number properly, use blank
					// value as build number
					retVal = "";
				}
				
			} else if (dataColumnName.equals(CONST_TODAY)) {
				retVal = getDefaultDataFormatCurrentDate();

			} else if (dataColumnName.equals(CONST_SYSTENANTCODE)) {
				retVal = getSysTenantCode(tid);
				
			} else if (dataColumnName.equals(CONST_SYSTENANTNAME)) {
				retVal = getSysTenantName(tid);
				
			} else {
				// The position of the name in dataColumnNames is used as the column index in the
				// record, so the two must stay in the same order.
				int colIndex = dataColumnNames.indexOf(dataColumnName);
				if (colIndex < 0) {
					throw new IllegalArgumentException("Invalid data column");
				}
				
				if (colIndex >= 0) {
					// Reads the group data set at groupDataRowNum. An index outside the set
					// throws, and the token is kept.
					retVal = ((groupDataSet.get(groupDataRowNum)).getDataColumn(colIndex)).getOriginalValue();
				}												
			}
		} catch (Exception e) {
			log.warn("Error processing variable " + inString + ": " + e.getMessage(), e);
		}

		return retVal;
	}


	/**
	 * These getters only delegate. Any exception they raise is caught by processVariable, which
	 * logs it and keeps the variable text.
	 */
	public static String getWRSBuildNumber(int tid) throws Exception {
		return RgBD.getWRSBuild(tid);
	}

	public static String getVRSVersion(int tid) throws Exception {
		return RgBD.getVRSVersion(tid);
	}

	public static String getVRSBuildNumber(int tid) throws Exception  {
		return RgBD.getVRSBuild(tid);
	}

	public static String getSysDBSchema(int tid) throws Exception {
		return RgBD.getSysDBSchema(tid);
	}

	public static String getSysTenantCode(int tid) throws Exception {
		return CommonBD.getTenancyCode(tid);
	}

	public static String getSysTenantName(int tid) throws Exception {
		return CommonBD.getTenancyName(tid);
	}
	

	/**
	 * Splits the call text into a name and an argument string, then routes to the handler for that
	 * family of functions. For "/left($name$, 3)", funcName is "left" and funcArgs is "$name$, 3".
	 * Any exception leaves the whole call text in the output, so a broken call stays visible
	 * instead of vanishing.
	 */
	private static String processFunction(int tid, String inString, 
										  List<String> dataColumnNames, List<String> dataColumnTypes, 
							 	 		  int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet,
							 	 		  Locale componentLocale, Locale outputLocale) {	
		String retVal 			= inString;
		// The search starts at index 1 to skip the '/'. lastIndexOf means the argument text runs
		// to the final ')', which takes in nested calls.
		int firstBracket 		= inString.indexOf('(', 1);
		int lastBracket 		= inString.lastIndexOf(')');
		String funcName 		= inString.substring(1, inString.indexOf('(', 1));
		String funcArgs 		= inString.substring(firstBracket + 1, lastBracket);

		try {
			if (	funcName.equals(FUNC_NAME_SUM) ||
					funcName.equals(FUNC_NAME_MIN) ||
					funcName.equals(FUNC_NAME_MAX) ||
					funcName.equals(FUNC_NAME_AVERAGE) ||
					funcName.equals(FUNC_NAME_TOTALSUM) ||
		 			funcName.equals(FUNC_NAME_TOTALMIN) ||
		 			funcName.equals(FUNC_NAME_TOTALMAX) ||
		 			funcName.equals(FUNC_NAME_TOTALAVERAGE) ||
		 			funcName.equals(FUNC_NAME_WTAVERAGE) ||
		 			funcName.equals(FUNC_NAME_TOTALWTAVERAGE)) {

				retVal = processAggregateNumericFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);

			} else if (	funcName.equals(FUNC_NAME_ADD) || funcName.equals(FUNC_NAME_SUBTRACT) ||
						funcName.equals(FUNC_NAME_MULTIPLY) || funcName.equals(FUNC_NAME_DIVIDE)) {
				retVal = processArithmeticFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);

			} else if (	funcName.equals(FUNC_NAME_ABS)|| funcName.equals(FUNC_NAME_SIGN) 
					  ||funcName.equals(FUNC_NAME_FLOOR) || funcName.equals(FUNC_NAME_CEIL)
					  ||funcName.equals(FUNC_NAME_ROUND)) {

				retVal = processNumericFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);

			} else if (	funcName.equals(FUNC_NAME_ISNULL)) {
				retVal = processIsNullFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);

			} else if (	funcName.equals(FUNC_NAME_UPPER)|| funcName.equals(FUNC_NAME_LOWER) 
					  ||funcName.equals(FUNC_NAME_PROPER) 
					  ||funcName.equals(FUNC_NAME_LEN)) {

				retVal = processTextFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);

			} else if (	funcName.equals(FUNC_NAME_STARTSWITH) || funcName.equals(FUNC_NAME_ENDSWITH)
					  ||	funcName.equals(FUNC_NAME_CONTAINS)|| funcName.equals(FUNC_NAME_FIND)) {
				retVal = processStringCompareFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);
				
			} else if (	funcName.equals(FUNC_NAME_LEFT)|| funcName.equals(FUNC_NAME_RIGHT)) {
				retVal = processStringLeftRightFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);

			} else if (	funcName.equals(FUNC_NAME_REPLACE)) {
				
				retVal = processStringReplaceFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);
				
			} else if (	funcName.equals(FUNC_NAME_MID)) {
				
				retVal = processMidFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);
				
			} else if (	funcName.equals(FUNC_NAME_FORMATNUMBER) || 
						funcName.equals(FUNC_NAME_FORMATDATE) || 
						funcName.equals(FUNC_NAME_FORMATSEQUENCE)) {

				retVal = processFormatFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);
				
			} else if (	funcName.equals(FUNC_NAME_ADDMONTHS) || 
						funcName.equals(FUNC_NAME_ADDYEARS) || 
						funcName.equals(FUNC_NAME_ADDDAYS)) {

				retVal = processCalendarAddFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);
				
				
			} else if (	funcName.equals(FUNC_NAME_FIRSTDAYOFMONTH) || 
						funcName.equals(FUNC_NAME_LASTDAYOFMONTH)) {

				retVal = processDayOfMonthFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);
				
				
			} else if (	funcName.equals(FUNC_NAME_MONTHEND) || 
						funcName.equals(FUNC_NAME_QUARTEREND) || 
						funcName.equals(FUNC_NAME_LASTMONTHEND) || 
						funcName.equals(FUNC_NAME_LASTQUARTEREND) ||
						funcName.equals(FUNC_NAME_MONTHSTART) || 
						funcName.equals(FUNC_NAME_QUARTERSTART) || 
						funcName.equals(FUNC_NAME_LASTMONTHSTART) || 
						funcName.equals(FUNC_NAME_LASTQUARTERSTART)) {

				retVal = processDateFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);
				
				
			} else if (	funcName.equals(FUNC_NAME_DAY) ||
						funcName.equals(FUNC_NAME_DAYOFWEEK) ||
						funcName.equals(FUNC_NAME_DAYOFYEAR) ||
						funcName.equals(FUNC_NAME_WEEKOFYEAR) ||
						funcName.equals(FUNC_NAME_MONTH) ||
						funcName.equals(FUNC_NAME_QUARTER) ||
						funcName.equals(FUNC_NAME_YEAR)) {

				retVal = processDateValueFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);
				
				
			} else if (	funcName.equals(FUNC_NAME_DATE)) {

				retVal = processNewDateFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);
				
				
			} else if (	funcName.equals(FUNC_NAME_DAYSBETWEEN)) {

				retVal = processDaysBetweenFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);
				
				
			} else if (	funcName.equals(FUNC_NAME_IF)) {

				retVal = processIfFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);
				
				
			} else if (	funcName.equals(FUNC_NAME_TRANSLATE)) {

				retVal = processTranslateFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, componentLocale, outputLocale);
				
			} else {
				throw new IllegalArgumentException("Invalid function name");
			}
		} catch (Exception e) {
			// The marker message from formatSequence is not logged, and the call text is kept for
			// later processing. Exceptions that carry no message are not logged either.
			String msg = e.getMessage();
			if ((msg != null) && (!msg.equals(PROCESSED_IN_WRS))) {
				log.warn("Error processing function " + inString + ": " + e.getMessage());
			}
		}

		return retVal;
	}
	

	/**
	 * The argument is an expression evaluated once per row, not just a column name, so
	 * "/sum(/multiply($q$, $p$))" sums a product row by row. sum, min and max take their whole
	 * argument text as one expression. average accepts an optional fallback as its second
	 * argument, and wtaverage takes a value, a weight and an optional fallback.
	 */
	private static String processAggregateNumericFunction(int tid, String funcName, String argString, 
			  List<String> dataColumnNames, List<String> dataColumnTypes, 
			  int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			  Locale componentLocale, Locale outputLocale) {
		
		String retVal 					= null;
		String nonNumericRetVal 		= null;

		boolean ignoreNonNumeric 		= true;
		String strArgVal 				= argString;
		String strArgVal2 				= null;
		
		if (funcName.equals(FUNC_NAME_AVERAGE) || funcName.equals(FUNC_NAME_TOTALAVERAGE)) {
			// A second argument switches non-numeric values from being skipped to making the whole
			// result the fallback.
			String[] args = parseFuncArgs(tid, argString);
			strArgVal = args[0];
			if (args.length == 2) {
				ignoreNonNumeric = false;
				nonNumericRetVal = args[1];
			} else if (args.length > 2) {
				throw new IllegalArgumentException("Invalid function arguments");
			}
			
		} else if (funcName.equals(FUNC_NAME_WTAVERAGE) || funcName.equals(FUNC_NAME_TOTALWTAVERAGE)) {
			String[] args = parseFuncArgs(tid, argString);
			strArgVal = args[0];
			// With only one argument, args[1] throws, and processFunction keeps the original call
			// text.
			strArgVal2 = args[1];
			if (args.length == 3) {
				ignoreNonNumeric = false;
				nonNumericRetVal = args[2];
			} else if (args.length > 3) {
				throw new IllegalArgumentException("Invalid function arguments");
			}
		}

		try {
			if (funcName.equals(FUNC_NAME_MIN)) {
				retVal = getMinValue(tid, strArgVal, dataColumnNames, dataColumnTypes, groupDataSet, totalDataSet, componentLocale, outputLocale, ignoreNonNumeric, false);

			} else if (funcName.equals(FUNC_NAME_MAX)) {
				retVal = getMaxValue(tid, strArgVal, dataColumnNames, dataColumnTypes, groupDataSet, totalDataSet, componentLocale, outputLocale, ignoreNonNumeric, false);

			} else if (funcName.equals(FUNC_NAME_AVERAGE)) {
				retVal = getAverage(tid, strArgVal, dataColumnNames, dataColumnTypes, groupDataSet, totalDataSet, componentLocale, outputLocale, ignoreNonNumeric, false);

			} else if (funcName.equals(FUNC_NAME_WTAVERAGE)) {
				retVal = getWtAverage(tid, strArgVal, strArgVal2, dataColumnNames, dataColumnTypes, groupDataSet, totalDataSet, componentLocale, outputLocale, ignoreNonNumeric, false);
		
			} else if (funcName.equals(FUNC_NAME_SUM)) {
				retVal = getSumTotal(tid, strArgVal, dataColumnNames, dataColumnTypes, groupDataSet, totalDataSet, componentLocale, outputLocale, ignoreNonNumeric, false);

			} else if (funcName.equals(FUNC_NAME_TOTALMIN)) {
				retVal = getMinValue(tid, strArgVal, dataColumnNames, dataColumnTypes, groupDataSet, totalDataSet, componentLocale, outputLocale, ignoreNonNumeric, true);

			} else if (funcName.equals(FUNC_NAME_TOTALMAX)) {
				retVal = getMaxValue(tid, strArgVal, dataColumnNames, dataColumnTypes, groupDataSet, totalDataSet, componentLocale, outputLocale, ignoreNonNumeric, true);

			} else if (funcName.equals(FUNC_NAME_TOTALAVERAGE)) {
				retVal = getAverage(tid, strArgVal, dataColumnNames, dataColumnTypes, groupDataSet, totalDataSet, componentLocale, outputLocale, ignoreNonNumeric, true);
		
			} else if (funcName.equals(FUNC_NAME_TOTALWTAVERAGE)) {
				retVal = getWtAverage(tid, strArgVal, strArgVal2, dataColumnNames, dataColumnTypes, groupDataSet, totalDataSet, componentLocale, outputLocale, ignoreNonNumeric, true);

			} else if (funcName.equals(FUNC_NAME_TOTALSUM)) {
				retVal = getSumTotal(tid, strArgVal, dataColumnNames, dataColumnTypes, groupDataSet, totalDataSet, componentLocale, outputLocale, ignoreNonNumeric, true);

			} else {
				throw new IllegalArgumentException("Invalid arithmetic function name");
			}
		} catch (NumberFormatException nfe) {
			if (nonNumericRetVal != null) {
				retVal = parseValueString(tid, nonNumericRetVal, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
						 componentLocale, outputLocale);
			}
		}

		return retVal;
	}

	
	/**
	 * add, subtract and multiply take two values plus an optional non-numeric fallback. divide
	 * takes two values, an optional division-by-zero fallback and an optional non-numeric
	 * fallback, in that order. Fallbacks are expanded only when they are needed. With fewer than
	 * two arguments, args[1] throws and the call text is kept.
	 */
	private static String processArithmeticFunction(int tid, String funcName, String argString, 
			  List<String> dataColumnNames, List<String> dataColumnTypes, 
			  int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			  Locale componentLocale, Locale outputLocale) {
		
		String retVal 					= null;
		String nonNumericRetVal 		= null;
		String divByZeroRetval			= null;

		String[] args = parseFuncArgs(tid, argString);
		if ((args.length > 3 && !funcName.equals(ComponentUtility.FUNC_NAME_DIVIDE)) || args.length > 4) {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		String strValA = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
				 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
				 componentLocale, outputLocale);
		String strValB = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, 
				 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
				 componentLocale, outputLocale);
		
		if (funcName.equals(ComponentUtility.FUNC_NAME_DIVIDE)) {
			if (args.length > 2) {
				divByZeroRetval = args[2];
			}
			if (args.length > 3) {
				nonNumericRetVal = args[3];
			}
		} else 	if (args.length == 3) {
			nonNumericRetVal = args[2];
		}


		try {
			// Values are trimmed before parsing, so " 5 " counts as 5. A blank or non-numeric
			// value throws NumberFormatException.
			BigDecimal valA = new BigDecimal(strValA.trim());
			BigDecimal valB = new BigDecimal(strValB.trim());

			if (funcName.equals(ComponentUtility.FUNC_NAME_ADD)) {
				retVal = valA.add(valB).toString();

			} else if (funcName.equals(ComponentUtility.FUNC_NAME_SUBTRACT)) {
				retVal = valA.subtract(valB).toString();

			} else if (funcName.equals(ComponentUtility.FUNC_NAME_MULTIPLY)) {
				retVal = valA.multiply(valB).toString();

			} else if (funcName.equals(ComponentUtility.FUNC_NAME_DIVIDE)) {
				if (valB.compareTo(ComponentUtility.ZERO_BD) != 0) {
					// The quotient is kept to ten decimal places, rounded half up: 1/3 gives
					// "0.3333333333" and 10/4 gives "2.5000000000".
					retVal = valA.divide(valB, 10, BigDecimal.ROUND_HALF_UP).toString();
				} else {
					if (divByZeroRetval != null) {
						retVal = parseValueString(tid, divByZeroRetval, dataColumnNames, dataColumnTypes, 
								 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								 componentLocale, outputLocale);
					} else {
						// Visible marker text when no division-by-zero fallback was supplied.
						retVal = "?DivByZero?";
					}
				}
			} else {
				throw new IllegalArgumentException("Invalid arithmetic function name");
			}
		} catch (NumberFormatException nfe) {
			if (nonNumericRetVal != null) {
				retVal = parseValueString(tid, nonNumericRetVal, dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
						 componentLocale, outputLocale);
			} else {
				// Without a fallback the error reaches processFunction, which logs it and keeps
				// the call text.
				throw nfe;
			}
		}

		return retVal;
	}
	

	/**
	 * abs and sign take exactly one argument. floor, ceil and round may add an integer scale, the
	 * number of decimal places to keep. A non-integer scale or a non-numeric value throws, and
	 * processFunction keeps the call text.
	 */
	private static String processNumericFunction(int tid, String funcName, String argString, 
			  List<String> dataColumnNames, List<String> dataColumnTypes, 
			  int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			  Locale componentLocale, Locale outputLocale) {
		
		String retVal 					= null;
		int scale 						= 0;
		int shift 						= 0;

		String[] args = parseFuncArgs(tid, argString);
		if ((args.length > 1 && 
		   !(funcName.equals(ComponentUtility.FUNC_NAME_FLOOR) || funcName.equals(ComponentUtility.FUNC_NAME_CEIL)
		     || funcName.equals(ComponentUtility.FUNC_NAME_ROUND))) 
		   || args.length > 2) {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		String strVal = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
				 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
				 componentLocale, outputLocale);
		
		if (args.length == 2) {
			scale = Integer.parseInt(parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, 
													  groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
													  componentLocale, outputLocale));
		}
		
		BigDecimal val = new BigDecimal(strVal.trim());

		// A negative scale rounds to the left of the decimal point
		if (scale < 0) {
			// A negative scale rounds to tens, hundreds and so on. For round(1234.5, -2), the
			// value becomes 12.345, rounds to 12 at scale 0, and moves back to "1200".
			shift = scale * -1;
			val = val.movePointLeft(shift);
			scale = 0;			
		}
		
		if (funcName.equals(ComponentUtility.FUNC_NAME_ABS)) {
			retVal = val.abs().toString();
		
		} else if (funcName.equals(ComponentUtility.FUNC_NAME_SIGN)) {
			// BigDecimal.compareTo returns only -1, 0 or 1, so the result is always one of "-1",
			// "0" or "1".
			retVal = Integer.toString(val.compareTo(ZERO_BD));

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_FLOOR)) {
			// Dividing by one at the target scale rounds with the given mode: floor(-2.5) gives
			// "-3" and ceil(2.01, 1) gives "2.1".
			retVal = val.divide(new BigDecimal("1"), scale, BigDecimal.ROUND_FLOOR).movePointRight(shift).toString();

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_CEIL)) {
			retVal = val.divide(new BigDecimal("1"), scale, BigDecimal.ROUND_CEILING).movePointRight(shift).toString();

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_ROUND)) {
			retVal = val.divide(new BigDecimal("1"), scale, BigDecimal.ROUND_HALF_UP).movePointRight(shift).toString();

		} else {
			throw new IllegalArgumentException("Invalid arithmetic function name");
		}

		return retVal;
	}
	

	/**
	 * With one argument, returns "true" when the expanded value is blank after trimming and
	 * "false" otherwise. With two, returns the expanded second argument when the first is blank,
	 * and "" when it is not, never the value itself. So "/isnull($x$, none)" shows "none" only for
	 * an empty $x$.
	 */
	private static String processIsNullFunction(int tid, String argString, 
			  List<String> dataColumnNames, List<String> dataColumnTypes, 
			  int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			  Locale componentLocale, Locale outputLocale) {

		String retVal 					= null;

		String[] args = parseFuncArgs(tid, argString);
		if (args.length == 1) {
			String strValA = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
					 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
					 componentLocale, outputLocale);
		
			if (strValA.trim().length() == 0) {
				retVal = "true";
			} else {
				retVal = "false";
			}
			
		} else if (args.length == 2) {
			String strValA = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
					 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
					 componentLocale, outputLocale);
		
			if (strValA.trim().length() == 0) {
				retVal = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, 
						 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
						 componentLocale, outputLocale);
			} else {
				retVal = "";
			}
			
		} else {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		return retVal;
	}
	
	
	/**
	 * The argument text is not split at commas, so "/upper(a, b)" gives "A, B". len counts
	 * characters after expansion, so "/len($x$)" measures the column value, not the token.
	 */
	private static String processTextFunction(int tid, String funcName, String inString, 
				List<String> dataColumnNames, List<String> dataColumnTypes, 
				int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
				Locale componentLocale, Locale outputLocale) {

		String retVal = parseValueString(tid, inString, dataColumnNames, dataColumnTypes, 
				 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
				 componentLocale, outputLocale);
		
		if (funcName.equals(ComponentUtility.FUNC_NAME_UPPER)) {
			retVal = retVal.toUpperCase();

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_LOWER)) {
			retVal = retVal.toLowerCase();

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_PROPER)) {
			retVal = VRMUtility.toProperCase(retVal);

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_LEN)) {
			retVal = "" + retVal.length();

		} else {
			throw new IllegalArgumentException("Invalid text function name");
		}

		return retVal;
	}

	
	/**
	 * Needs exactly two arguments. startswith, endswith and contains return "true" or "false", and
	 * find returns the zero-based index of the first match or "-1". All of them compare
	 * case-sensitively.
	 */
	private static String processStringCompareFunction(int tid, String funcName, String argString, 
			  List<String> dataColumnNames, List<String> dataColumnTypes, 
			  int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			  Locale componentLocale, Locale outputLocale) {

		String retVal = "";

		String[] args = parseFuncArgs(tid, argString);
		if (args.length != 2) {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		String strValA = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
				 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
				 componentLocale, outputLocale);
		String strValB = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, 
				 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
				 componentLocale, outputLocale);

		if (funcName.equals(ComponentUtility.FUNC_NAME_STARTSWITH)) {
			retVal = "" + (strValA.startsWith(strValB));
		
		} else if (funcName.equals(ComponentUtility.FUNC_NAME_ENDSWITH)) {
			retVal = "" + (strValA.endsWith(strValB));

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_CONTAINS)) {
			retVal = "" + (strValA.indexOf(strValB) >= 0);

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_FIND)) {
			retVal = "" + strValA.indexOf(strValB);

		} else {
			throw new IllegalArgumentException("Invalid text function name");
		}

		return retVal;
	}


	/**
	 * Needs a string and a whole-number count. A count of zero gives "", a count at or beyond the
	 * length gives the whole string, and a negative or non-integer count throws. For "abcdef", a
	 * count of 2 gives "ab" with left and "ef" with right.
	 */
	private static String processStringLeftRightFunction(int tid, String funcName, String argString, 
			  List<String> dataColumnNames, List<String> dataColumnTypes, 
			  int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			  Locale componentLocale, Locale outputLocale) {

		String retVal = "false";
		
		String[] args = parseFuncArgs(tid, argString);
		if (args.length != 2) {
			throw new IllegalArgumentException("Invalid function arguments");
		}
		
		String strVal = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
				 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
				 componentLocale, outputLocale);

		int charCount = 0;
		try {
			charCount = Integer.parseInt(parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, 
														  groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
														  componentLocale, outputLocale));
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Positive integer value required");
		}

		if (charCount < 0) {
			throw new IllegalArgumentException("Positive integer value required");
		} else if (charCount == 0) {
			retVal = "";
		} else if (charCount >= strVal.length()) {
			retVal = strVal;
		} else if (funcName.equals(ComponentUtility.FUNC_NAME_LEFT)) {
			retVal = strVal.substring(0, charCount);

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_RIGHT)) {
			retVal = strVal.substring(strVal.length() - charCount);

		} else {
			throw new IllegalArgumentException("Invalid text function name");
		}

		return retVal;
	}

	
	/**
	 * The second and third arguments are a zero-based start (included) and end (excluded), not a
	 * length. Both are clamped to the range from 0 to the string length, and an empty or reversed
	 * range gives "". mid("abcdef", 1, 4) gives "bcd".
	 */
	private static String processMidFunction(int tid, String inString, 
				List<String> dataColumnNames, List<String> dataColumnTypes, 
				int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
				Locale componentLocale, Locale outputLocale) {

			String retVal;
			
			String[] args = parseFuncArgs(tid, inString);
			if (args.length != 3) {
				throw new IllegalArgumentException("Invalid function arguments");
			}
			
			retVal = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
									  groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
									  componentLocale, outputLocale);


			int iFrom = Integer.parseInt(parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, 
														  groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
														  componentLocale, outputLocale));
			int iTo = Integer.parseInt(parseValueString(tid, args[2], dataColumnNames, dataColumnTypes, 
														groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
														componentLocale, outputLocale));
			
			if (iFrom < 0) {
				iFrom = 0;
			} else if (iFrom > retVal.length()) {
				iFrom = retVal.length();
			}

			if (iTo < 0) {
				iTo = 0;
			} else if (iTo > retVal.length()) {
				iTo = retVal.length();
			}
			
			if (iTo > iFrom) {
				retVal = retVal.substring(iFrom, iTo);
			} else {
				retVal = "";
			}

			return retVal;
		}

	
	private static String processStringReplaceFunction(int tid, String inString, 
				List<String> dataColumnNames, List<String> dataColumnTypes, 
				int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
				Locale componentLocale, Locale outputLocale) {

		String retVal;
		String strFrom;
		String strTo;

		String[] args = parseFuncArgs(tid, inString);
		if (args.length != 3) {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		retVal = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
								  groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								  componentLocale, outputLocale);

		strFrom = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, 
								   groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								   componentLocale, outputLocale);

		strTo = parseValueString(tid, args[2], dataColumnNames, dataColumnTypes, 
								 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								 componentLocale, outputLocale);
		
		// replace treats the search text and the replacement as plain text, so replacing "." in
		// "a.b" with "-" gives "a-b".
		retVal = retVal.replace(strFrom, strTo);
		
		return retVal;
	}

	
	/**
	 * Needs exactly two arguments: the value and a format. formatnumber formats using both
	 * locales, formatdate first parses the value as a standard date, and formatsequence turns a
	 * number into a numeral or letter sequence.
	 */
	private static String processFormatFunction(int tid, String funcName, String inString, 
												List<String> dataColumnNames, List<String> dataColumnTypes, 
												int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
												Locale componentLocale, Locale outputLocale) throws ParseException {

		String retVal;
		String strFormat;

		String[] args = parseFuncArgs(tid, inString);
		if (args.length != 2) {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		retVal = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
								  groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								  componentLocale, outputLocale);

		strFormat = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, 
									 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
									 componentLocale, outputLocale);

		if (funcName.equals(ComponentUtility.FUNC_NAME_FORMATNUMBER)) {
			retVal = formatDouble(retVal, strFormat, componentLocale, outputLocale);

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_FORMATDATE)) {
			retVal = formatDate(retVal, strFormat, outputLocale);

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_FORMATSEQUENCE)) {
			retVal = formatSequence(retVal, strFormat);
			
		} else {
			throw new IllegalArgumentException("Invalid text function name");
		}

		return retVal;
	}

	
	/**
	 * Shifts a standard date by whole days, months or years and returns standard date text, or the
	 * third argument's format if one is given. A blank date gives "". A blank offset leaves the
	 * date unchanged but still reformats it.
	 */
	private static String processCalendarAddFunction(int tid, String funcName, String inString, 
			List<String> dataColumnNames, List<String> dataColumnTypes, 
			int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			Locale componentLocale, Locale outputLocale) throws ParseException {

		String dateStr;
		String deltaStr;
		String strFormat;
		int deltaVal;

		String[] args = parseFuncArgs(tid, inString);
		if (args.length != 2 && args.length != 3) {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		dateStr = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
								   groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								   componentLocale, outputLocale);
		if ((dateStr == null) || (dateStr.trim().length() <= 0)) {
			return "";
		}
		Date date = getDefaultDataFormatDate(dateStr);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        deltaStr =  parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, 
								   groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								   componentLocale, outputLocale);
        if ((deltaStr != null) && (deltaStr.trim().length() > 0)) {
    		// The offset is parsed as a double and truncated toward zero, so "1.9" adds one and
    		// "-1.9" subtracts one.
    		deltaVal = (int) Double.parseDouble(deltaStr);
        	if (funcName.equals(ComponentUtility.FUNC_NAME_ADDDAYS)) {
        		calendar.add(GregorianCalendar.DATE, deltaVal);
            } else if (funcName.equals(ComponentUtility.FUNC_NAME_ADDMONTHS)) {
            	// GregorianCalendar.add keeps the day within the target month, so adding one month
            	// to the 31st of a month that is followed by a 30-day month lands on the 30th.
            	calendar.add(GregorianCalendar.MONTH, deltaVal);
            } else if (funcName.equals(ComponentUtility.FUNC_NAME_ADDYEARS)) {
            	calendar.add(GregorianCalendar.YEAR, deltaVal);
            } else {
    			throw new IllegalArgumentException("Invalid calendar function name");
            }
        }

		if (args.length == 3) {
			strFormat = parseValueString(tid, args[2], dataColumnNames, dataColumnTypes, 
					 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
					 componentLocale, outputLocale);
			return formatDate(calendar.getTime(), strFormat, outputLocale);
		} else {
			return STD_DATE_FORMATTER.format(calendar.getTime());
		}
	}

	
	/**
	 * Moves a standard date to the first or last day of its month and keeps the time of day.
	 * getActualMaximum gives 28 or 29 for February depending on the year. An optional second
	 * argument sets the output format.
	 */
	private static String processDayOfMonthFunction(int tid, String funcName, String inString, 
			List<String> dataColumnNames, List<String> dataColumnTypes, 
			int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			Locale componentLocale, Locale outputLocale) throws ParseException {

		String dateStr;
		String strFormat;

		String[] args = parseFuncArgs(tid, inString);
		if (args.length != 1 && args.length != 2) {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		dateStr = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
								   groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								   componentLocale, outputLocale);
		if ((dateStr == null) || (dateStr.trim().length() <= 0)) {
			return "";
		}
		Date date = getDefaultDataFormatDate(dateStr);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);

    	if (funcName.equals(ComponentUtility.FUNC_NAME_FIRSTDAYOFMONTH)) {
    		calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
        } else if (funcName.equals(ComponentUtility.FUNC_NAME_LASTDAYOFMONTH)) {
            calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
        } else {
			throw new IllegalArgumentException("Invalid calendar function name");
        }

		if (args.length == 2) {
			strFormat = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, 
										 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
										 componentLocale, outputLocale);
			return formatDate(calendar.getTime(), strFormat, outputLocale);
		} else {
			return STD_DATE_FORMATTER.format(calendar.getTime());
		}
	}
	

	/**
	 * Moves a date to the start or end of its month or quarter, or of the previous one. Quarters
	 * begin at month indexes 0, 3, 6 and 9, counted from zero. The time of day is kept, and no
	 * format argument is accepted.
	 */
	private static String processDateFunction(int tid, String funcName, String inString, 
			List<String> dataColumnNames, List<String> dataColumnTypes, 
			int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			Locale componentLocale, Locale outputLocale) throws ParseException {

		String dateStr;

		String[] args = parseFuncArgs(tid, inString);
		if (args.length != 1) {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		dateStr = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
								   groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								   componentLocale, outputLocale);

		if ((dateStr == null) || (dateStr.trim().length() <= 0)) {
			return "";
		}
		
		Date date = getDefaultDataFormatDate(dateStr);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);

		if (funcName.equals(ComponentUtility.FUNC_NAME_MONTHEND)) {
			calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
		
		} else if (funcName.equals(ComponentUtility.FUNC_NAME_QUARTEREND)) {
            // Steps forward until the one-based month is a multiple of three. From month index 3,
            // it goes to 4 and then to 5, where 6 % 3 is 0, so the date ends on that month's last
            // day. The day is reset afterwards, so clamping during the steps does not matter.
            while (((calendar.get(GregorianCalendar.MONTH) + 1) % 3) > 0) {
            	calendar.add(GregorianCalendar.MONTH, 1);
            }
            calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
            
		} else if (funcName.equals(ComponentUtility.FUNC_NAME_LASTMONTHEND)) {
            calendar.add(GregorianCalendar.MONTH, -1);
            calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
            
		} else if (funcName.equals(ComponentUtility.FUNC_NAME_LASTQUARTEREND)) {
            // Stepping back three months first lands somewhere in the previous quarter, and the
            // same end-of-quarter walk then applies.
            calendar.add(GregorianCalendar.MONTH, -3);
            while (((calendar.get(GregorianCalendar.MONTH) + 1) % 3) > 0) {
            	calendar.add(GregorianCalendar.MONTH, 1);
            }
            calendar.set(GregorianCalendar.DAY_OF_MONTH, calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
            
		} else if (funcName.equals(ComponentUtility.FUNC_NAME_MONTHSTART)) {
            calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
		
		} else if (funcName.equals(ComponentUtility.FUNC_NAME_QUARTERSTART)) {
            // Steps back until the zero-based month is a multiple of three. Month index 5 becomes
            // 3, the first month of that quarter.
            while ((calendar.get(GregorianCalendar.MONTH) % 3) > 0) {
            	calendar.add(GregorianCalendar.MONTH, -1);
            }
            calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
            
		} else if (funcName.equals(ComponentUtility.FUNC_NAME_LASTMONTHSTART)) {
            calendar.add(GregorianCalendar.MONTH, -1);
            calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
            
		} else if (funcName.equals(ComponentUtility.FUNC_NAME_LASTQUARTERSTART)) {
            calendar.add(GregorianCalendar.MONTH, -3);
            while ((calendar.get(GregorianCalendar.MONTH) % 3) > 0) {
            	calendar.add(GregorianCalendar.MONTH, -1);
            }
            calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
            
		} else {
			throw new IllegalArgumentException("Invalid calendar function name");
		}

		return STD_DATE_FORMATTER.format(calendar.getTime());
	}


	/**
	 * Returns one number taken from a standard date. dayofweek follows Calendar numbering, 1 for
	 * Sunday through 7 for Saturday. month adds one to Calendar's zero-based month. weekofyear
	 * depends on the calendar's first-day-of-week settings.
	 */
	private static String processDateValueFunction(int tid, String funcName, String inString, 
			List<String> dataColumnNames, List<String> dataColumnTypes, 
			int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			Locale componentLocale, Locale outputLocale) throws ParseException {

		String retVal 	= "";
		String dateStr;

		String[] args = parseFuncArgs(tid, inString);
		if (args.length != 1) {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		dateStr = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
								   groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								   componentLocale, outputLocale);

		if ((dateStr == null) || (dateStr.trim().length() <= 0)) {
			return retVal;
		}

		Date date = getDefaultDataFormatDate(dateStr);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        if (funcName.equals(ComponentUtility.FUNC_NAME_DAY)) {
			retVal = Integer.toString(calendar.get(GregorianCalendar.DAY_OF_MONTH));

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_DAYOFWEEK)) {
			retVal = Integer.toString(calendar.get(GregorianCalendar.DAY_OF_WEEK));

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_DAYOFYEAR)) {
			retVal = Integer.toString(calendar.get(GregorianCalendar.DAY_OF_YEAR));

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_WEEKOFYEAR)) {
			retVal = Integer.toString(calendar.get(GregorianCalendar.WEEK_OF_YEAR));

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_MONTH)) {
			retVal = Integer.toString(calendar.get(GregorianCalendar.MONTH) + 1);

		} else if (funcName.equals(ComponentUtility.FUNC_NAME_QUARTER)) {
			// Month index 4 gives 4/3 + 1 = 2, the second quarter.
			retVal = Integer.toString((calendar.get(GregorianCalendar.MONTH) / 3) + 1);
		
		} else if (funcName.equals(ComponentUtility.FUNC_NAME_YEAR)) {
			retVal = YEAR_FORMATTER.format(calendar.get(GregorianCalendar.YEAR));

		} else {
			throw new IllegalArgumentException("Invalid calendar function name");
        }

		return retVal;
	}

	

	/**
	 * Builds a date from day, month and year, in that order, with the time at midnight. The month
	 * is one-based in the text and converted to Calendar's zero-based index. The calendar is
	 * lenient, so month 13 rolls into January of the following year.
	 */
	private static String processNewDateFunction(int tid, String inString, 
			List<String> dataColumnNames, List<String> dataColumnTypes, 
			int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			Locale componentLocale, Locale outputLocale) throws ParseException {

			int day;
			int month;
			int year;

			String[] args = parseFuncArgs(tid, inString);
			if (args.length != 3) {
				throw new IllegalArgumentException("Invalid function arguments");
			}

			day = Integer.parseInt(parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
											   groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
											   componentLocale, outputLocale));
			month = Integer.parseInt(parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, 
											   groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
											   componentLocale, outputLocale));
			year = Integer.parseInt(parseValueString(tid, args[2], dataColumnNames, dataColumnTypes, 
											   groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
											   componentLocale, outputLocale));

			GregorianCalendar calendar = new GregorianCalendar(ComponentUtility.EN_GB_LOCALE);
			calendar.set(year, month - 1, day, 0, 0, 0);

			return STD_DATE_FORMATTER.format(calendar.getTime());
		}


	/**
	 * Gives the second date minus the first, in whole days. A negative result means the second
	 * date comes first. If either date is blank, the result is "".
	 */
	private static String processDaysBetweenFunction(int tid, String inString, 
			List<String> dataColumnNames, List<String> dataColumnTypes, 
			int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			Locale componentLocale, Locale outputLocale) throws ParseException {

		String retVal 	= "";
		String dateStr1;
		String dateStr2;

		String[] args = parseFuncArgs(tid, inString);
		if (args.length != 2) {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		dateStr1 = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
								    groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
							 	    componentLocale, outputLocale);
		dateStr2 = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, 
								    groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								    componentLocale, outputLocale);

		if ((dateStr1 == null) || (dateStr1.trim().length() <= 0) || 
		    (dateStr2 == null) || (dateStr2.trim().length() <= 0)) {
			return retVal;
		}

		Date date1 = getDefaultDataFormatDate(dateStr1);
        GregorianCalendar calendar1 = new GregorianCalendar();
        calendar1.setTime(date1);
		
		Date date2 = getDefaultDataFormatDate(dateStr2);
        GregorianCalendar calendar2 = new GregorianCalendar();
        calendar2.setTime(date2);
		
		// Integer division truncates toward zero, so a 36-hour gap gives "1" and a -36-hour gap
		// gives "-1".
		retVal = Long.toString((calendar2.getTimeInMillis() - calendar1.getTimeInMillis()) / (24 * 60 * 60 * 1000));

		return retVal;
	}
	

	/**
	 * Evaluates the condition, then expands only the chosen branch, so a function in the other
	 * branch is never run. Top-level quotes around the branches have already been removed by
	 * parseFuncArgs.
	 */
	private static String processIfFunction(int tid, String inString, 
			  List<String> dataColumnNames, List<String> dataColumnTypes, 
			  int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			  Locale componentLocale, Locale outputLocale) throws ParseException {
	
		String[] args = parseFuncArgs(tid, inString);
		if (args.length != 3) {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		String retVal;
		if (evaluateExpression(tid, args[0], dataColumnNames, dataColumnTypes, 
				 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
				 componentLocale, outputLocale)) {
			retVal = args[1];
		} else {
			retVal = args[2];
		}

		retVal = parseValueString(tid, retVal, dataColumnNames, dataColumnTypes, 
								   groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								   componentLocale, outputLocale);

		return retVal;
	}


	/**
	 * The optional second argument is the output language and the optional third is the input
	 * language. Missing ones come from the output and component locales. If no translation is
	 * found, the expanded untranslated text is returned. Any other exception reaches
	 * processFunction, which keeps the call text.
	 */
	private static String processTranslateFunction(int tid, String inString, 
			  List<String> dataColumnNames, List<String> dataColumnTypes, 
			  int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			  Locale componentLocale, Locale outputLocale) throws Exception {
	
		String[] args = parseFuncArgs(tid, inString);
		if ((args.length <= 0 || args.length > 3)) {
			throw new IllegalArgumentException("Invalid function arguments");
		}

		String retVal;

		// Parse the value to be translated
		retVal = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, 
								  groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
								  componentLocale, outputLocale);

		// Set up translation data needed for translation
		TranslationData transData = new TranslationData();
		
		if (args.length == 3) {
			transData.setOutputLanguage(args[1]);
			transData.setInputLanguage(args[2]);
		} else if (args.length == 2) {
			transData.setOutputLanguage(args[1]);
			transData.setInputLanguage(VRMUtility.getLangCodeFromLocale(componentLocale));
		} else {
			transData.setOutputLanguage(VRMUtility.getLangCodeFromLocale(outputLocale));
			transData.setInputLanguage(VRMUtility.getLangCodeFromLocale(componentLocale));
		}
		
		transData.setInputText(retVal);
		transData.setModifiedFg(0);

		// Do the translation
		boolean translationSuccessful = false;
		try {
			retVal = (new TranslateXML(tid)).translateText(transData);
			translationSuccessful = true;
		} catch (VermilionNonFatalException e) {
			log.warn("No translation from " + transData.getInputLanguage() + " to " 
					+ transData.getOutputLanguage() + " found for \"" 
					+ transData.getInputText() + "\"");
		}

		// The translated text may itself contain variables and functions, so it is expanded again
		// in the same row context.
		if (translationSuccessful) {
			// If translation successful then parse the
			// translated text
			retVal = parseValueString(tid, retVal, dataColumnNames, dataColumnTypes, 
					   groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
					   componentLocale, outputLocale);
		}

		return retVal;
	}

	
	/**
	 * Turns an if condition into true or false. A single operand is true when it is a non-zero
	 * number or the text "true" in any case. With two operands and an operator, both sides are
	 * compared as numbers if both parse as decimals, otherwise as standard dates if both parse,
	 * and otherwise as plain strings. Any other number of parts throws.
	 */
	private static boolean evaluateExpression(int tid, String expression, 
			  List<String> dataColumnNames, List<String> dataColumnTypes, 
			  int groupDataRowNum, int totalDataRowNum, List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
			  Locale componentLocale, Locale outputLocale) {
	
		boolean retVal 					= false;

		String[] expressionElements = parseIfExpression(tid, expression);
		
		if (expressionElements.length == 1) {
			String strVal = parseValueString(tid, expressionElements[0], dataColumnNames, dataColumnTypes, 
					 groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
					 componentLocale, outputLocale);
			
			if (NumberValidator.isValidDecimal(strVal)) {
				BigDecimal val = new BigDecimal(strVal.trim());

				if (val.compareTo(ComponentUtility.ZERO_BD) != 0) {
					retVal = true;
				}
			} else {
				// Boolean's string constructor yields true only for "true" in any letter case.
				// Anything else, such as "yes" or "1.0x", is false.
				retVal = new Boolean(strVal);
			}
						
		} else if (expressionElements.length == 3) {
			String strVal1 = parseValueString(tid, expressionElements[0], dataColumnNames, dataColumnTypes, 
											  groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
											  componentLocale, outputLocale);
	
			String strVal2 = parseValueString(tid, expressionElements[2], dataColumnNames, dataColumnTypes, 
											  groupDataRowNum, totalDataRowNum, groupDataSet, totalDataSet, 
											  componentLocale, outputLocale);

			// Blank and "null", in any case, are treated alike as the empty string on both sides,
			// so "$a$ = null" holds for an empty $a$.
			if ((strVal1 == null) || (strVal1.trim().length() == 0) || (strVal1.trim().equalsIgnoreCase("null"))) {
				strVal1 = "";
			}
	
			if ((strVal2 == null) || (strVal2.trim().length() == 0) || (strVal2.trim().equalsIgnoreCase("null"))) {
				strVal2 = "";
			}
								
			String condition 	= expressionElements[1];

			if (NumberValidator.isValidDecimal(strVal1) && NumberValidator.isValidDecimal(strVal2)) {

				// Comparison is by value, so "1.0 = 1" is true even though the strings differ.
				BigDecimal val1 	= new BigDecimal(strVal1.trim());
				BigDecimal val2 	= new BigDecimal(strVal2.trim());
				
				if (condition.equals("=") || condition.equals("==")) {
					retVal = (val1.compareTo(val2) == 0);
				} else if (condition.equals("!=") || condition.equals("<>")) {
					retVal = (val1.compareTo(val2) != 0);
				} else if (condition.equals(">")) {
					retVal = (val1.compareTo(val2) > 0);
				} else if (condition.equals("<")) {
					retVal = (val1.compareTo(val2) < 0);
				} else if (condition.equals(">=")) {
					retVal = (val1.compareTo(val2) >= 0);
				} else if (condition.equals("<=")) {
					retVal = (val1.compareTo(val2) <= 0);
				} else {
					throw new IllegalArgumentException("Invalid condition argument");
				}
			} else {
				Date val1 	= null;
				Date val2 	= null;
				boolean validDates = true;
				try {
					// If either side fails to parse as a standard date, both fall back to string
					// comparison.
					val1 = getDefaultDataFormatDate(strVal1);
					val2 = getDefaultDataFormatDate(strVal2);
				} catch (ParseException pe) {
					validDates = false;
				}
				if (validDates) {
					if (condition.equals("=")  || condition.equals("==")) {
						retVal = val1.equals(val2);
					} else if (condition.equals("!=") || condition.equals("<>")) {
						retVal = !val1.equals(val2);
					} else if (condition.equals(">")) {
						retVal = val1.after(val2);
					} else if (condition.equals("<")) {
						retVal = val1.before(val2);
					} else if (condition.equals(">=")) {
						retVal = (val1.equals(val2) || val1.after(val2));
					} else if (condition.equals("<=")) {
						retVal = (val1.equals(val2) || val1.before(val2));
					} else {
						throw new IllegalArgumentException("Invalid condition argument");
					}
				} else {
					if (condition.equals("=")  || condition.equals("==")) {
						// Strings compare case-sensitively by character code, so "Z" < "a" and
						// "abc" < "abd".
						retVal = strVal1.equals(strVal2);
					} else if (condition.equals("!=") || condition.equals("<>")) {
						retVal = !strVal1.equals(strVal2);
					} else if (condition.equals(">")) {
						retVal = (strVal1.compareTo(strVal2) > 0);
					} else if (condition.equals("<")) {
						retVal = (strVal1.compareTo(strVal2) < 0);
					} else if (condition.equals(">=")) {
						retVal = (strVal1.compareTo(strVal2) >= 0);
					} else if (condition.equals("<=")) {
						retVal = (strVal1.compareTo(strVal2) <= 0);
					} else {
						throw new IllegalArgumentException("Invalid condition argument");
					}
				}
			}
		} else {
			throw new IllegalArgumentException("Invalid number of expression elements.");
		}
		
		return retVal;
	}

	
	/**
	 * Splits an argument string at commas that are outside quotes and brackets. At the top level,
	 * quotes and escaping backslashes are dropped. Inside nested brackets they are kept, so the
	 * nested call can split its own arguments. An argument that contained a quote is not trimmed.
	 * The input "'a, b', /left('x,y', 1)" gives "a, b" and "/left('x,y', 1)". An empty input
	 * yields one empty argument, never an empty array.
	 */
	private static String[] parseFuncArgs(int tid, String strArgs) {
		int bracketLevel 	= 0;
		boolean inQuote 	= false;
		char quoteType 		= ' ';
		boolean escaped 	= false;
		boolean trimArgument = true;
		
		char[] input 				= strArgs.toCharArray();
		ArrayList<String> args 		= new ArrayList<String>();
		StringBuilder sbuf 			= new StringBuilder();
		
		for (int i = 0; i < input.length ; i++) {
			
			if (inQuote) {

				if (input[i] == '\\' && !escaped) {
					// A backslash makes the next character literal, so "\'" inside single quotes
					// adds a quote without closing the string.
					escaped = true;
					//The backslash is only kept inside nested brackets,
					//so that the nested function can still parse it.
					if (bracketLevel > 0) {
						sbuf.append(input[i]);
					}
					continue;
				}
				
				if (input[i] == quoteType && !escaped) {
					inQuote = false;
					//During closing of quotes, still want to add quote marks
					//if bracket level is greater than 0. So only skip the adding on 
					//of the quote at the top level.
					if (bracketLevel > 0) {
						sbuf.append(input[i]);
					}
					continue;
				}
				
				escaped = false;
				
			} else if (!inQuote) {
				if (input[i] == '\'' || input[i] == '"') {
					inQuote = true;
					// Once a quote has been seen, the whole argument keeps its spaces. In "x, 'a'
					// ", the second argument is " a ", spaces included.
					trimArgument = false;
					quoteType = input[i];
					escaped = false;
					//During opening of quotes, still want to add quote 
					//marks if bracket level is greater than 0. So only skip 
					//the adding on of the quote at the top level.
					if (bracketLevel > 0) {
						sbuf.append(input[i]);
					}
					continue;
				} else if (input[i] == '(') {
					// Brackets inside quotes are not counted, so "'('" does not upset the comma
					// splitting.
					bracketLevel++;
				} else if (input[i] == ')') {
					bracketLevel--;
				}
			}
			 
			if (input[i] == ',' && !inQuote && bracketLevel == 0) {
				if (trimArgument) {
					// Unquoted arguments are trimmed, which drops the space that normally follows
					// a comma.
					args.add(sbuf.toString().trim());
				} else {
					args.add(sbuf.toString());
				}
				sbuf = new StringBuilder();
				trimArgument = true;
		    } else {
		    	sbuf.append(input[i]);
		    }
		}

		if (trimArgument) {
			args.add(sbuf.toString().trim());
		} else {
			args.add(sbuf.toString());
		}
		
		return args.toArray(new String[args.size()]);
	}

	
	/**
	 * Splits an if condition into left operand, operator and right operand at the first top-level
	 * run of '=', '!', '>' or '<'. Quotes and brackets are treated as in parseFuncArgs. "$a$ >=
	 * 10" gives "$a$", ">=" and "10". With no operator there is one element, and with two operator
	 * runs there are five, which evaluateExpression rejects.
	 */
	private static String[] parseIfExpression(int tid, String expression) {
		int bracketLevel 	= 0;
		boolean inQuote 	= false;
		char quoteType 		= ' ';
		boolean escaped 	= false;
		boolean inCondition = false;
		
		char[] input 				= expression.toCharArray();
		ArrayList<String> exprElements 	= new ArrayList<String>();
		StringBuilder sbuf 			= new StringBuilder();
		
		for (int i = 0; i < input.length ; i++) {
			
			if (inQuote) {
				if (input[i] == '\\' && !escaped) {
					escaped = true;
					//The backslash is only kept inside nested brackets,
					//so that the nested function can still parse it.
					if (bracketLevel > 0) {
						sbuf.append(input[i]);
					}
					continue;
				}
				
				if (input[i] == quoteType && !escaped) {
					inQuote = false;
					//During closing of quotes, still want to add quote marks
					//if bracket level is greater than 0. So only skip the adding on 
					//of the quote at the top level.
					if (bracketLevel > 0) {
						sbuf.append(input[i]);
					}
					continue;
				}
				
				escaped = false;
			} else if (!inQuote) {
				if (input[i] == '\'' || input[i] == '"') {
					inQuote = true;
					quoteType = input[i];
					escaped = false;
					//During opening of quotes, still want to add quote 
					//marks if bracket level is greater than 0. So only skip 
					//the adding on of the quote at the top level.
					if (bracketLevel > 0) {
						sbuf.append(input[i]);
					}
					continue;
				} else if (input[i] == '(') {
					bracketLevel++;
				} else if (input[i] == ')') {
					bracketLevel--;
				}
			}
			
			if (input[i] == '=' || input[i] == '!' || input[i] == '>' || input[i] == '<') {
				if (!inQuote && bracketLevel == 0) {
					// Only the first character of an operator run closes the left operand. Later
					// operator characters build up the operator itself.
					if (!inCondition) {
						exprElements.add(sbuf.toString().trim());
						sbuf = new StringBuilder();
						inCondition = true;
					}
				}				
			} else if (inCondition) {
				// The first character after the operator run ends the operator. It is then
				// appended as the start of the right operand.
				exprElements.add(sbuf.toString().trim());
				sbuf = new StringBuilder();
				inCondition = false;
			}

			sbuf.append(input[i]);
		}

		// A condition that ends in an operator records the operator, and the final add then
		// appends an empty right operand.
		if (inCondition) {
			exprElements.add(sbuf.toString().trim());
			sbuf = new StringBuilder();
		}
		exprElements.add(sbuf.toString().trim());

		return exprElements.toArray(new String[exprElements.size()]);
	}

	
	/**
	 * Returns the text between the first and last '$', without a leading "table." prefix, so
	 * "$table.amount$" gives "amount". Returns null when there are fewer than two '$' signs.
	 */
	private static String getVariableColumnName(int tid, String arg) {
		String retVal = null;
		int firstDollar = arg.indexOf(VAR_LIMITER, 0);
		int lastDollar = arg.lastIndexOf(VAR_LIMITER);

		if (firstDollar >= 0 && lastDollar > firstDollar) {
			retVal = arg.substring(firstDollar + 1, lastDollar);
			if (retVal.startsWith("table.")) {
				retVal = retVal.replaceFirst("table\\.", "");
			}
		}

		return retVal;
	}
	
	
	/**
	 * Evaluates the expression once per row of the chosen set, reading values from that row. It
	 * skips blank results and adds the numeric ones. Non-numeric values are ignored or thrown, as
	 * ignoreNonNumeric says. If no numeric value was found, the result is "" rather than "0".
	 */
	private static String getSumTotal(int tid, String argString, 
									  List<String> dataColumnNames, List<String> dataColumnTypes, 
									  List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
									  Locale componentLocale, Locale outputLocale,
									  boolean ignoreNonNumeric,	boolean useTotalDataSet) {
		
		String retVal 					= "";
		
		List<ComponentDataRecord> dataSet = groupDataSet;
		if (useTotalDataSet) {
			dataSet = totalDataSet;
		}
		Iterator<ComponentDataRecord> dataIt = dataSet.iterator();
		BigDecimal sumTotal 			= new BigDecimal("0");
		
		int dataValCount 				= 0;
		int dataRecordNum 				= 0;
		
		while (dataIt.hasNext()) {
			dataIt.next();
			// The same set is passed as both group and total, so $dataRowNum$ inside the
			// expression counts rows within the chosen set.
			String strRecVal = parseValueString(tid, argString, dataColumnNames, dataColumnTypes, 
												dataRecordNum++, dataSet, componentLocale, outputLocale);

			if (strRecVal != null && strRecVal.trim().length() > 0) {
				try {
					sumTotal = sumTotal.add(new BigDecimal(strRecVal.trim()));
					dataValCount++;
				} catch (NumberFormatException nfe) {
					if (!ignoreNonNumeric) {
						throw nfe;
					}
				}
			}
		}
		
		// Return empty string if no valid numeric 
		// values were found in column
		if (dataValCount > 0) {
			retVal = sumTotal.toString();
		}
		
		return retVal;
	}
	

	private static String getMinValue(int tid, String argString, 
									  List<String> dataColumnNames, List<String> dataColumnTypes, 
									  List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
									  Locale componentLocale, Locale outputLocale,
									  boolean ignoreNonNumeric,	boolean useTotalDataSet) {
		
		String retVal 					= "";
		
		List<ComponentDataRecord> dataSet = groupDataSet;
		if (useTotalDataSet) {
			dataSet = totalDataSet;
		}
		Iterator<ComponentDataRecord> dataIt = dataSet.iterator();
		// This initial value is only a placeholder: minSet makes the first numeric value replace
		// it, so data that is all positive does not give 0.
		BigDecimal minVal 				= new BigDecimal("0");
		boolean minSet					= false;
		
		int dataRecordNum 				= 0;
		while (dataIt.hasNext()) {
			dataIt.next();
			String strRecVal = parseValueString(tid, argString, dataColumnNames, dataColumnTypes, 
												dataRecordNum++, dataSet, componentLocale, outputLocale);

			if (strRecVal != null && strRecVal.trim().length() > 0) {
				try {
					BigDecimal colVal = new BigDecimal(strRecVal.trim()); 

					if (!minSet || colVal.compareTo(minVal) < 0) {
						minVal = colVal;
						minSet = true;
					}
				} catch (NumberFormatException nfe) {
					if (!ignoreNonNumeric) {
						throw nfe;
					}
				}
			}
		}
				
		// Return empty string if no valid numeric 
		// values were found in column
		if (minSet) {
			retVal = minVal.toString();
		}
		
		return retVal;
	}
	

	private static String getMaxValue(int tid, String argString, 
									  List<String> dataColumnNames, List<String> dataColumnTypes, 
									  List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
									  Locale componentLocale, Locale outputLocale,
									  boolean ignoreNonNumeric,	boolean useTotalDataSet) {
		
		String retVal 					= "";
		
		List<ComponentDataRecord> dataSet = groupDataSet;
		if (useTotalDataSet) {
			dataSet = totalDataSet;
		}
		Iterator<ComponentDataRecord> dataIt = dataSet.iterator();
		// This zero is only a placeholder: maxSet makes the first numeric value replace it, so
		// data that is all negative does not give 0.
		BigDecimal maxVal 				= new BigDecimal("0");
		boolean maxSet					= false;

		int dataRecordNum 				= 0;
		while (dataIt.hasNext()) {
			dataIt.next();
			String strRecVal = parseValueString(tid, argString, dataColumnNames, dataColumnTypes, 
												dataRecordNum++, dataSet, componentLocale, outputLocale);

			if (strRecVal != null && strRecVal.trim().length() > 0) {
				try {
					BigDecimal colVal = new BigDecimal(strRecVal.trim()); 

					if (!maxSet || colVal.compareTo(maxVal) > 0) {
						maxVal = colVal;
						maxSet = true;
					}
				} catch (NumberFormatException nfe) {
					if (!ignoreNonNumeric) {
						throw nfe;
					}
				}
			}
		}
		
		// Return empty string if no valid numeric 
		// values were found in column
		if (maxSet) {
			retVal = maxVal.toString();
		}
		
		return retVal;
	}
	

	/**
	 * Blank rows do not count toward the sample, so the values 1, blank and 2 average to
	 * "1.5000000000", with ten decimal places rounded half up.
	 */
	private static String getAverage(int tid, String argString, 
									 List<String> dataColumnNames, List<String> dataColumnTypes, 
									 List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
									 Locale componentLocale, Locale outputLocale,
									 boolean ignoreNonNumeric,	boolean useTotalDataSet) {
		
		String retVal 					= "";
		
		List<ComponentDataRecord> dataSet = groupDataSet;
		if (useTotalDataSet) {
			dataSet = totalDataSet;
		}
		Iterator<ComponentDataRecord> dataIt = dataSet.iterator();
		BigDecimal totVal 				= new BigDecimal("0");
		int sample						= 0;

		int dataRecordNum 				= 0;
		while (dataIt.hasNext()) {
			dataIt.next();
			String strRecVal = parseValueString(tid, argString, dataColumnNames, dataColumnTypes, 
												dataRecordNum++, dataSet, componentLocale, outputLocale);

			if (strRecVal != null && strRecVal.trim().length() > 0) {
				try {
					totVal = totVal.add(new BigDecimal(strRecVal.trim()));
					sample++;
				} catch (NumberFormatException nfe) {
					if (!ignoreNonNumeric) {
						throw nfe;
					}
				}
			}
		}
		
		// Return empty string if no valid numeric 
		// values were found in column
		if (sample > 0) {
			retVal = totVal.divide(new BigDecimal(sample), 10, BigDecimal.ROUND_HALF_UP).toString();
		}
		
		return retVal;
	}
	

	/**
	 * Computes sum(value × weight) / sum(weight) over rows where both expressions are non-blank.
	 * With values 10 and 20 and weights 1 and 3, the result is 70 / 4, which prints as
	 * "17.5000000000". If there are no usable rows or the weights total zero, the result is
	 * "?DivByZero?" rather than "".
	 */
	private static String getWtAverage(int tid, String argString1, String argString2,
									   List<String> dataColumnNames, List<String> dataColumnTypes, 
									   List<ComponentDataRecord> groupDataSet, List<ComponentDataRecord> totalDataSet, 
									   Locale componentLocale, Locale outputLocale,
									   boolean ignoreNonNumeric,	boolean useTotalDataSet) {
		
		String retVal 					= "";
		
		List<ComponentDataRecord> dataSet = groupDataSet;
		if (useTotalDataSet) {
			dataSet = totalDataSet;
		}
		Iterator<ComponentDataRecord> dataIt = dataSet.iterator();
		BigDecimal numeratorTotVal 				= new BigDecimal("0");
		BigDecimal denominatorTotVal 				= new BigDecimal("0");
		int sample						= 0;

		int dataRecordNum 				= 0;
		while (dataIt.hasNext()) {
			dataIt.next();
			String strRecVal1 = parseValueString(tid, argString1, dataColumnNames, dataColumnTypes, 
													dataRecordNum, dataSet, componentLocale, outputLocale);
			// The row counter goes up only on this second call, so the value and the weight are
			// read from the same row.
			String strRecVal2 = parseValueString(tid, argString2, dataColumnNames, dataColumnTypes, 
													dataRecordNum++, dataSet, componentLocale, outputLocale);

			if (strRecVal1 != null && strRecVal1.trim().length() > 0 &&
				strRecVal2 != null && strRecVal2.trim().length() > 0) {
					BigDecimal xVal;
					BigDecimal yVal;
					
				try {
					xVal = new BigDecimal(strRecVal1.trim());
					yVal = new BigDecimal(strRecVal2.trim());
					sample++;
				} catch (NumberFormatException nfe) {
					if (!ignoreNonNumeric) {
						throw nfe;
					}
					// A non-numeric pair is skipped completely, so neither the numerator nor the
					// weight total is changed.
					continue;
				}
				numeratorTotVal = numeratorTotVal.add(xVal.multiply(yVal));
				denominatorTotVal = denominatorTotVal.add(yVal);
			}
		}
		
		// Without valid values or with a zero total weight
		// the average cannot be calculated
		if (sample > 0 && denominatorTotVal.compareTo(ZERO_BD) != 0) {
			retVal = numeratorTotVal.divide(denominatorTotVal, 10, BigDecimal.ROUND_HALF_UP).toString();
		} else {
			retVal = "?DivByZero?";
		}
		
		return retVal;
	}
	
	
	/**
	 * Looks for the next '$' after fromIndex and returns its index if the text between is a
	 * constant or a column name, or -1 otherwise. The scan stops at '~', '.', '^' or '|', so names
	 * containing those characters are never variables.
	 */
	private static int isValidVar(char[] input, int fromIndex, List<String> dataColNames) {
		int retVal = -1;

		for (int i = (fromIndex + 1); i < input.length; i++) {

			if (input[i] == VAR_LIMITER) {
				String inStr 	= new String(input);
				String varName 	= inStr.substring(fromIndex + 1, i);
				
				if (isValidVariableName(varName, dataColNames)) {
					retVal = i;
				}
				break;

			} else if (input[i] == '~' || input[i] == '.' || input[i] == '^' 
						|| input[i] == '|') {
			// These characters cannot be part of a variable name,
			// so no variable starts at fromIndex.
				break;
			}
		}
		
		return retVal;
	}

		
	/**
	 * Returns the index of the ')' that balances the first '(' after fromIndex, or -1. The text
	 * between '/' and that '(' must match a listed function name exactly, so "/ sum(" or "/Sum("
	 * are copied unchanged. Brackets inside quoted arguments are counted too. A missing bracket or
	 * an unbalanced call returns -1.
	 */
	private static int isValidFunc(char[] input, int fromIndex) {
		int retVal 			= -1;
		int firstBracketIndex = -1;
		int bracketLevel 	= 0;
		
		for (int i = (fromIndex + 1); i < input.length; i++) {

			if (input[i] == '(') {
				if (firstBracketIndex < 0) {
					firstBracketIndex = i;

					String inStr 		= new String(input);
					String funcName 	= inStr.substring(fromIndex + 1, i);

					if (!isValidFunctionName(funcName)) {
						return retVal;
					}
				}
				bracketLevel++;
			}

			if (input[i] == ')') {
				bracketLevel--;
				if (bracketLevel == 0) {
					retVal = i;
					break;
				}
			}
		}

		return retVal;
	}

		
	/**
	 * The name is trimmed before the lookup, so "$ today $" is accepted here.
	 */
	private static boolean isValidVariableName(String varName, List<String> dataColNames) {
		boolean retVal = false;
		String trimmedVarName = varName.trim();

		if (constList.contains(trimmedVarName)) {
			retVal = true;
		} else if (dataColNames.contains(trimmedVarName)) {
			retVal = true;
		} else {
			retVal = false;
		}
		
		return retVal;
	}

		
	private static boolean isValidFunctionName(String funcName) {
		boolean retVal = false;
		
		if (funcList.contains(funcName)) {
			retVal = true;
		}
		
		return retVal;
	}	
	

	/**
	 * Returns the same fixed-size list that isValidFunctionName checks against.
	 */
	public static List<String> getFunctionNameList() {
		return funcList;
	}

	
	/**
	 * A blank or "general" format returns the value unchanged. A blank value is passed to
	 * formatDouble so the format's null section can supply text. Otherwise the value is tried as a
	 * standard date, then as a date in the default SimpleDateFormat pattern, then as a decimal.
	 * Dates are formatted with formatDate and numbers with formatDouble. If nothing matches, or
	 * anything throws, the original value is returned.
	 */
	public static String applyFieldFormat(String strVal, String format, Locale componentLocale, Locale outputLocale) {
		String fmtVal = strVal;
		
		if (format == null || format.trim().length() <= 0 || format.trim().equalsIgnoreCase("general")) {
			return strVal;
		}

		try {
			if (strVal == null || strVal.trim().length() <= 0) {
				fmtVal = formatDouble("", format, componentLocale, outputLocale);
			} else {
				Date date = null;
				String sVal = null;
				try {
					// Is a data string?
					date = getDefaultDataFormatDate(strVal);
				} catch (ParseException pe) {
					try {
						// Is a default locale date string?
						date = (new SimpleDateFormat()).parse(strVal);
					} catch (ParseException pe2) {
						date = null;
					}
				}
				if (date == null) {
					try {
						// Is a number?
						BigDecimal dVal = new BigDecimal(strVal);
						sVal = dVal.toString();
					} catch (NumberFormatException nfe) {
						sVal = null;
					}
				}
				
				if (sVal != null) {
					fmtVal = formatDouble(sVal, format, componentLocale, outputLocale);
				} else if (date != null) {
					fmtVal = formatDate(date, format, outputLocale);
				}
			}
		} catch (Exception e) {}
		
		return fmtVal;
	}
	
	
	public static String applyFieldRepeatCount(String strVal, String repeatCount) {
		String retVal = strVal;
				
		if (repeatCount == null || repeatCount.trim().length() <= 0) {
			return retVal;
		}

		// convertToInt is given 1 as its default.
		int iRepeatCount = VRMUtility.convertToInt(repeatCount, 1);

		if (iRepeatCount > REPEAT_COUNT_LIMIT) {
			log.warn("Repeat count value " + iRepeatCount + " exceeds limit. Capping at " + REPEAT_COUNT_LIMIT + ".");
			iRepeatCount = REPEAT_COUNT_LIMIT;
		} else if (iRepeatCount < 0) {
			log.warn("Repeat count value " + iRepeatCount + " less than 0. Defaulting to 1.");
			// A count of zero is left as it is and yields "", because the loop never runs.
			iRepeatCount = 1;
		}
		
		retVal = "";
		for (int i = 0; i < iRepeatCount; i++) {
			retVal += strVal;
		}

		return retVal;
	}
	
	
	/**
	 * Formats a numeric string using up to four sections of the format. A blank value gives the
	 * null section or "". Zero uses the zero section, which is returned as literal text when it
	 * has no '0', so "0;-0;nil" prints zero as "nil". A negative section equal to the positive one
	 * prints the absolute value. A different negative section becomes a standard "pos;neg"
	 * pattern.
	 */
	private static String formatDouble(String strVal, String format, Locale componentLocale, Locale outputLocale) {
		// Format is made of up to four ;-separated tokens:
		// positive;negative;zero;null
		String[] formatTokens = getFormatTokens(format);
		String posFormatTok = formatTokens[0];
		String negFormatTok = formatTokens[1];
		String zeroFormatTok = formatTokens[2];
		String nullFormatTok = formatTokens[3];

		if (strVal == null || strVal.trim().length() == 0) {
			if (nullFormatTok != null) {
				return nullFormatTok;
			}
			return "";
		}

		String retVal;
		// The value is not trimmed here, so surrounding spaces make BigDecimal throw.
		// applyFieldFormat catches this, and processFunction keeps the call text.
		BigDecimal dVal = new BigDecimal(strVal);

		if (dVal.compareTo(ZERO_BD) == 0 && zeroFormatTok != null) {
			// Value is zero and a zero-value format string has been provided.
			// A zero format without a '0' placeholder is returned as literal text.
			if (zeroFormatTok.indexOf("0") < 0) {
				return zeroFormatTok;
			}
			format = zeroFormatTok;
		} else {
			// Value is non-zero or no zero-value format string
			// has been provided.
			format = posFormatTok;
			
			// An empty negative section, as in "0;", is skipped, and the positive section alone
			// applies.
			if (negFormatTok != null && negFormatTok.length() > 0) {
				if (negFormatTok.equals(posFormatTok)) {
					// If negFormat is not null and equals posFormat,
					// then the numeric value must be converted to 
					// an absolute value
					if (dVal.compareTo(ZERO_BD) < 0) {
						dVal = dVal.abs();
					}
				} else {
					// Need to construct ;-separated standard
					// Java format string
					format = format + ";" + negFormatTok;
				}
			}
		}

		DecimalFormat formatter = null;

		DecimalFormatSymbols componentSymbols = VRMUtility.getDecimalFormatSymbols(componentLocale);
		DecimalFormatSymbols outputSymbols = VRMUtility.getDecimalFormatSymbols(outputLocale);

		if (format == null || format.trim().length() <= 0 || format.trim().equalsIgnoreCase("general")) {
			formatter = new DecimalFormat();
		} else {
			// The pattern is written with the component locale's separators, so it is rewritten
			// into Java pattern symbols before parsing. The output locale's symbols then decide
			// how the result is printed.
			formatter = new DecimalFormat(convertFormatSymbols(format, componentSymbols));
		}
		formatter.setDecimalFormatSymbols(outputSymbols);
		retVal = VRMUtility.correctDecimalFormat(formatter, dVal);
		return retVal;
	}
	
	
	/**
	 * Rewrites a number pattern written with a locale's own separators into Java's '.' decimal and
	 * ',' grouping symbols. This is skipped only when the locale already uses '.' for decimals and
	 * ',' for grouping. For a locale with ',' decimals and '.' grouping, "#.##0,00" becomes
	 * "#,##0.00". The temporary decimalSeparator word stops the two swaps from undoing each other.
	 * A no-break space counts as a plain space.
	 */
	public static String convertFormatSymbols(String format, DecimalFormatSymbols symbols) {
		String retVal = format;
		
		char chDecSep = symbols.getDecimalSeparator();
		char chThouSep = symbols.getGroupingSeparator();
	
		String decSep = (chDecSep == '\u00A0') ? " " : Character.toString(chDecSep);
		String thouSep = (chThouSep == '\u00A0') ? " " : Character.toString(chThouSep);
		
		if (!decSep.equals(".") || !thouSep.equals(",")) {
			retVal = retVal.replaceAll("([#0]+)" + (decSep.equals(".") ? "\\" + decSep : decSep) + "([#0]+)", "$1decimalSeparator$2");
			// A '.' separator is escaped because it is a regex wildcard. Only separators between
			// '#' or '0' digits are swapped, so literal text elsewhere stays untouched.
			retVal = retVal.replaceAll("([#0]+)" + (thouSep.equals(".") ? "\\" + thouSep : thouSep) + "([#0]+)", "$1,$2");
			retVal = retVal.replaceAll("decimalSeparator", ".");
		}
		
		return retVal;
	}
	
	
	/**
	 * Splits a format at ';' into exactly four slots, filling the missing ones with null.
	 * "0.00;(0.00)" gives "0.00", "(0.00)", null and null. Text after a fourth ';' is dropped, and
	 * a null format gives four nulls.
	 */
	private static String[] getFormatTokens(String format) {
		
		String tokens[] = new String[4];
		int arrIdx = 0;
		int startIdx = 0;
		int posIdx;
		
		if (format != null) {
			posIdx = format.indexOf(';');
			while (arrIdx < tokens.length && (posIdx = format.indexOf(';', startIdx)) >= 0) {
				tokens[arrIdx] = format.substring(startIdx, posIdx);
				arrIdx++;
				startIdx = posIdx + 1;
			}
			
			if (arrIdx < tokens.length) {
				// Add remainder of String at end
				tokens[arrIdx] = format.substring(startIdx);
			}
		}

		return tokens;
	}


	private static String formatDate(String strDate, String format, Locale outputLocale) throws ParseException {
		
		if (strDate == null || strDate.trim().length() == 0) {
			return "";
		}

		Date date = getDefaultDataFormatDate(strDate);

		return formatDate(date, format, outputLocale);
	}
	
	
	/**
	 * A blank or "general" format uses DEFAULT_OUTPUT_DATE_FORMAT. Otherwise report letters are
	 * mapped to Java ones: 'm' becomes month, 'i' becomes minutes, "dddd" becomes the full weekday
	 * name and "ddd" the short one. So "dd/mm/yyyy hh:ii" becomes "dd/MM/yyyy hh:mm". Names are
	 * printed in the output locale.
	 */
	private static String formatDate(Date date, String format, Locale outputLocale) {
		
		SimpleDateFormat formatter;
		if (format == null || format.trim().length() <= 0 || format.trim().equalsIgnoreCase("general")) {
			formatter = new SimpleDateFormat(DEFAULT_OUTPUT_DATE_FORMAT, outputLocale);
		} else {
			// Convert report date format to Java date format
			String javaFormat = format.replace('m', 'M');
			// This must run after 'm' becomes 'M'. Otherwise the minutes produced here would also
			// turn into months.
			javaFormat = javaFormat.replace('i', 'm');
			// The longer run is replaced first, so "dddd" is not partly consumed as "ddd" followed
			// by "d".
			javaFormat = javaFormat.replaceAll("dddd+", "EEEE");
			javaFormat = javaFormat.replaceAll("ddd", "EEE");
			formatter = new SimpleDateFormat(javaFormat, outputLocale);
		}

		return formatter.format(date);
	}

	
	private static Date getDefaultDataFormatDate(String strDate) throws ParseException {

		return STD_DATE_FORMATTER.parse(strDate);
	}	

	
	private static String getDefaultDataFormatCurrentDate() throws ParseException {

		return STD_DATE_FORMATTER.format(new Date());
	}	
	

	/**
	 * Converts a number, truncated toward zero, into a sequence label. "0" gives Arabic numerals
	 * from 0 to 32766. "I" or "i" gives Roman numerals from 1 to 3999, uppercased for "I". "A" or
	 * "a" gives letters 1 to 26, so 3 becomes "c" or "C". Any other format, or a number out of
	 * range, throws.
	 */
	private static String formatSequence(String strVal, String format) {

		String strSeq;
		int seqNo = 0;
		
		if (strVal != null && strVal.trim().startsWith(VAR_LIMITER+"") && strVal.trim().endsWith(VAR_LIMITER+"")) {
			// When the value is still an unexpanded "$...$" variable, this marker makes
			// processFunction keep the call text without logging a warning.
			throw new IllegalArgumentException(PROCESSED_IN_WRS);
		}

		try {
			seqNo = (int) Double.parseDouble(strVal);
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Invalid sequence number: " + strVal);
		}

		if ("0".equals(format)) { //Arabic numerals
			if (seqNo < 0 || seqNo > (Short.MAX_VALUE - 1)) {
				throw new IllegalArgumentException("Arabic sequence number out of range: " + strVal);
			}
			strSeq = Integer.toString(seqNo);
			
		} else if ("I".equals(format) || "i".equals(format)) {
			
			if (seqNo < 1 || seqNo > 3999) {
				throw new IllegalArgumentException("Roman numeral sequence number out of range: " + strVal);
			}
			strSeq = VRMUtility.convertToRomanNumerals(seqNo);
			if ("I".equals(format)) {
				strSeq = strSeq.toUpperCase();
			}

		} else if ("A".equals(format) || "a".equals(format)) {

			if (seqNo < 1 || seqNo > 26) {
				throw new IllegalArgumentException("Letter sequence number out of range: " + strVal);
			}
			
			char seqChar = (char)('a' + seqNo - 1);
			strSeq = "" + seqChar;
			
			if ("A".equals(format)) {
				strSeq = strSeq.toUpperCase();
			}
			
		} else {
			throw new IllegalArgumentException("Invalid sequence format");
		}

		return strSeq;
	}	


    /**
     * Adds the nodes selected by the XPath from root to the given list, creating a new list when
     * none is given, and returns it, so results can be gathered across several calls.
     */
    protected static List listElementsForXPath(List elements, Element root, String xpath) throws JDOMException {
        XPath compPath = null;

        compPath = XPath.newInstance(xpath);
        if (elements == null) {
            elements = new ArrayList();
        }

        elements.addAll(compPath.selectNodes(root));

        return elements;
    }


    /**
     * Appends a child element with the given name and text content to the end of the parent's
     * content.
     */
    protected static void addElement(Element parent, String name, String value) throws JDOMException, IOException {

        Element newElement;

        newElement = new Element(name);
        newElement.setText(value);

        parent.addContent(newElement);
    }


	// Parses variables and functions in the text, using the output language's locale for both input and output
	public static String parseText(int tid, String inputValue, String outputLang) {
		// No data set is supplied, so only constants and data-free functions resolve. Column
		// variables stay as literal text.
		Locale outputLocale = VRMUtility.getLocaleFromLangCode(outputLang);

		return parseFieldValue(tid, inputValue, outputLocale, outputLocale);
	}

	
	// Parses variables and functions in the text, using separate input and output locales
	public static String parseText(int tid, String inputValue, String inputLang, String outputLang) {
		// The input locale decides how number patterns are written and which language translate
		// starts from. The output locale decides how results are printed.
		Locale inputLocale = VRMUtility.getLocaleFromLangCode(inputLang);
		Locale outputLocale = VRMUtility.getLocaleFromLangCode(outputLang);

		return parseFieldValue(tid, inputValue, inputLocale, outputLocale);
	}

	
	public static String getComponentDSTDetailsXML(DSTDefnListData dstData, ViewDataInputListData mViewDataInputLD) {
		// Builds the DST details XML, including the selected entities where available
		StringBuilder sbXML = new StringBuilder();
		
		// With no DST data the result is the empty string.
		if (dstData != null) {
			ComponentXMLUtility.beginTag(sbXML, "Dst");
			// All attributes are added after beginTag and before endTag. Text attributes are
			// encoded for XML, and ids are written as plain integers.
			ComponentXMLUtility.addAttribute(sbXML, "id", Integer.toString(dstData.getDSTId()) );
			ComponentXMLUtility.addAttribute(sbXML, "code", VRMUtility.encodeForXMLAttribute(dstData.getDSTCode()) );
			ComponentXMLUtility.addAttribute(sbXML, "name", VRMUtility.encodeForXMLAttribute(dstData.getDSTName()) );
			
			// Entity child elements are written only when entities are selected. Only in that case
			// is Dst closed with closeElement, while the branch below ends it with endTag(false).
			if (mViewDataInputLD != null && mViewDataInputLD.getSelEntities().size() > 0) {
				ComponentXMLUtility.endTag(sbXML, true);
				// Entities come out in the iteration order of the selection map's values. Each
				// value is written with appendCdataVal between the opening and closing Ent tags.
				for (ViewDataEntityInfo entityInfo : mViewDataInputLD.getSelEntities().values()) {
					ComponentXMLUtility.beginTag(sbXML, "Ent");
					ComponentXMLUtility.addAttribute(sbXML, "id", Integer.toString(entityInfo.getCompId()) );
					ComponentXMLUtility.addAttribute(sbXML, "code", VRMUtility.encodeForXMLAttribute(entityInfo.getCompCode()) );
					ComponentXMLUtility.addAttribute(sbXML, "name", VRMUtility.encodeForXMLAttribute(entityInfo.getCompName()) );
					ComponentXMLUtility.addAttribute(sbXML, "rowId", Integer.toString(entityInfo.getRowID()) );
					ComponentXMLUtility.endTag(sbXML, true);
					ComponentXMLUtility.appendCdataVal(sbXML, entityInfo.getValue());
					ComponentXMLUtility.closeElement(sbXML, "Ent");
				}
				ComponentXMLUtility.closeElement(sbXML, "Dst");
			} else {
				ComponentXMLUtility.endTag(sbXML, false);
			}
		}
		
		return sbXML.toString();
	}
}
