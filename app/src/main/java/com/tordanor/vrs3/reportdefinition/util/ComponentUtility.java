/*
 * Expands report field text that mixes literal characters with $name$ variables, /name(args)
 * function calls and $char(n)$ character codes into a final string. parseFieldValue is the entry
 * point. parseValueString scans the text and hands each variable to processVariable and each call
 * to processFunction. processFunction dispatches by name to a handler that splits its raw
 * arguments with parseFuncArgs and expands each one by calling parseValueString again, so nested
 * calls resolve from the inside out and only the arguments a handler needs are evaluated. Row,
 * group and locale context travel as parameters through every call, while the instance holds only
 * the auto-localisation flag and, when built with the full constructor, what it needs to record
 * each unresolved-variable caution once. Anything that fails to resolve is logged and left as its
 * original text, and public helpers also apply number and date formats, repeat counts and locale
 * separators to field values.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.NumberValidator;
import com.tordanor.vrs.common.util.ThreadSafeDecimalFormat;
import com.tordanor.vrs.common.util.ThreadSafeSimpleDateFormat;
import com.tordanor.vrs.common.util.VRMOrdinalUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs.reportdefinition.biz.data.RenderingAlerts;
import com.tordanor.vrs.rg.biz.data.TranslationData;
import com.tordanor.vrs.rg.util.TranslateXML;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataRecord;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.util.DiagnosticInfo;
import com.tordanor.vrs3.rg2.util.RGCacheFactory;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class ComponentUtility. Provides functionality used by different components of a report.
 */
public class ComponentUtility {
  /**
   * Shared logger; most failures in this class surface only as warnings here, because
   * processVariable and processFunction catch their exceptions and return the original text
   * instead of propagating them.
   */
  private static Log log = LogFactory.getLog(ComponentUtility.class);

  // Constants used in parsing
  private static final char FUNC_START = '/';
  /**
   * The two characters parseValueString switches on: '$' opens a variable that isValidVar must
   * close with a second '$', and FUNC_START opens a call that isValidFunc must close with a
   * balanced ')'. Any other occurrence of either is copied through as a literal.
   */
  private static final char VAR_LIMITER = '$';

  // Variables which may be set for use in JasperReports fields
  public static final String CONST_DATAROWNUM = "dataRowNum";
  /**
   * $dataRowNum$ yields the zero-based row index plus one, and $dataTotalRows$ the size of the
   * whole data set, even when the field sits inside a group.
   */
  public static final String CONST_DATATOTALROWS = "dataTotalRows";
  /**
   * groupItemNum and groupTotalItems give the item position and item count at a group level; the
   * plain forms use the field's own level, and groupLevel yields that level as a number.
   */
  public static final String CONST_GROUPITEMNUM = "groupItemNum";
  public static final String CONST_GROUPTOTALITEMS = "groupTotalItems";
  public static final String CONST_GROUPLEVEL = "groupLevel";
  /**
   * isFirstGroupItem and isLastGroupItem expand to '1' or '0', so they can be used directly as /if
   * conditions.
   */
  public static final String CONST_ISFIRSTGROUPITEM = "isFirstGroupItem";
  public static final String CONST_ISLASTGROUPITEM = "isLastGroupItem";
  /**
   * The sys* names are read from the DiagnosticInfo fetched with the caller's tid, not from the
   * component data.
   */
  public static final String CONST_SYSDBSCHEMA = "sysDBSchema";
  public static final String CONST_SYSVRSVERSION = "sysVRSVersion";
  public static final String CONST_SYSVRSBUILD = "sysVRSBuild";
  public static final String CONST_SYSWRSVERSION = "sysWRSVersion";
  public static final String CONST_SYSWRSBUILD = "sysWRSBuild";
  /**
   * $today$ expands to the current date in the STD_DATE_FORMATTER pattern, so the date functions
   * can read it back through getDefaultDataFormatDate.
   */
  public static final String CONST_TODAY = "today";
  /**
   * Prefix of $char(n)$ codes; isValidVar does not accept these as variables unless a data column
   * has the same name, so they pass through parseValueString as literal text and are replaced only
   * by processCharConstants afterwards.
   */
  public static final String CONST_CHAR = "char";
  /**
   * Exception message marking a value that is left unprocessed here for WRS to process; errors carrying this message
   * are not logged.
   */
  public static final String PROCESSED_IN_WRS = "wrs";

  /**
   * Tenant code and name also come from the tid's DiagnosticInfo.
   */
  public static final String CONST_SYSTENANTCODE = "sysTenantCode";
  public static final String CONST_SYSTENANTNAME = "sysTenantName";

  // Static list of all Jasper system variables
  private static final String[] jrsSysVarArray = { CONST_DATAROWNUM, CONST_DATATOTALROWS, CONST_GROUPITEMNUM,
      CONST_GROUPTOTALITEMS, CONST_GROUPLEVEL, CONST_ISFIRSTGROUPITEM, CONST_ISLASTGROUPITEM, CONST_SYSDBSCHEMA,
      CONST_SYSVRSVERSION, CONST_SYSVRSBUILD, CONST_SYSWRSVERSION, CONST_SYSWRSBUILD, CONST_TODAY, CONST_SYSTENANTCODE,
      CONST_SYSTENANTNAME };
  /**
   * Names processVariable resolves itself; isValidVariableName accepts any name in this list
   * without it being a data column. Arrays.asList gives a fixed-size list backed by the array, and
   * only contains() is used on it.
   */
  public static final List<String> jrsSysVarList = Arrays.asList(jrsSysVarArray);

  // Patterns for parameterised Jasper system variables
  public static final Pattern CONST_GROUPITEMNUM_PATTERN = Pattern.compile(CONST_GROUPITEMNUM + "\\(([0-9]+)\\)");
  /**
   * Each pattern captures the digits of n in group 1, which the processParameterised* methods read
   * after matcher.find(); e.g. 'groupTotalItems(2)' gives group(1) = "2". Only unsigned digits
   * match, so 'groupItemNum(-1)' is not a recognised name.
   */
  public static final Pattern CONST_GROUPTOTALITEMS_PATTERN = Pattern.compile(CONST_GROUPTOTALITEMS + "\\(([0-9]+)\\)");
  public static final Pattern CONST_ISFIRSTGROUPITEM_PATTERN = Pattern.compile(CONST_ISFIRSTGROUPITEM + "\\(([0-9]+)\\)");
  public static final Pattern CONST_ISLASTGROUPITEM_PATTERN = Pattern.compile(CONST_ISLASTGROUPITEM + "\\(([0-9]+)\\)");

  // Variables which may be set for use in other kinds of reports
  public static final String CONST_NUMPAGES = "numPages";
  /**
   * Names in this block are not resolved by this class; isValidOtherSystemVariable uses them only
   * to suppress unresolved-variable cautions, and the $...$ text stays in the output as written.
   */
  public static final String CONST_PAGENUM = "pageNum";
  public static final String CONST_PAGENUMRESTART = "pageNumRestart";
  public static final String CONST_HYPERLINKREF = "hyperlinkRef";
  public static final String CONST_HYPERLINKPAGE = "hyperlinkPage";
  public static final String CONST_REPORTNAME = "reportName";
  public static final String CONST_SECTIONNAME = "sectionName";
  public static final String CONST_NUMSECTIONS = "numSections";
  public static final String CONST_NUMSECTIONPAGES = "numSectionPages";
  public static final String CONST_SECTIONNUM = "sectionNum";
  public static final String CONST_SECTIONNUMRESTART = "sectionNumRestart";
  public static final String CONST_SECTIONPAGENUM = "sectionPageNum";
  public static final String CONST_SECTIONNUMRESTARTAT = "sectionNumRestartAt";
  public static final String CONST_COMPONENTNAME = "componentName";
  public static final String CONST_REPORTOUTPUTFORMAT = "reportOutputFormat";
  public static final String CONST_REPORTDOCEXTENSION = "reportDocExtension";
  public static final String CONST_REPORTOUTPUTCODE = "reportOutputCode";
  public static final String CONST_PAGEREF = "pageRef";
  public static final String CONST_SECTIONREF = "sectionRef";
  public static final String CONST_ENTRYREF = "entryRef";
  // Static list of all other system variables
  private static final String[] wrsSysVarArray = { CONST_NUMPAGES, CONST_PAGENUM, CONST_PAGENUMRESTART,
      CONST_HYPERLINKREF, CONST_HYPERLINKPAGE, CONST_REPORTNAME, CONST_SECTIONNAME, CONST_NUMSECTIONS,
      CONST_NUMSECTIONPAGES, CONST_SECTIONNUM, CONST_SECTIONNUMRESTART, CONST_SECTIONPAGENUM,
      CONST_SECTIONNUMRESTARTAT, CONST_COMPONENTNAME, CONST_REPORTOUTPUTFORMAT, CONST_REPORTDOCEXTENSION,
      CONST_REPORTOUTPUTCODE };
  /**
   * Plain names recognised by isValidOtherSystemVariable; being listed here does not make
   * isValidVar accept them, so their '$' stays literal during parsing.
   */
  public static final List<String> wrsSysVarList = Arrays.asList(wrsSysVarArray);

  // Patterns for parameterised system variables
  public static final Pattern CONST_PAGENUMRESTART_PATTERN = Pattern.compile(CONST_PAGENUMRESTART + "\\([0-9]+\\)");
  /**
   * hyperlinkRef needs two comma-separated arguments, as in hyperlinkRef(a,b), and hyperlinkPage a
   * numeric first argument followed by a second one.
   */
  public static final Pattern CONST_HYPERLINKREF_PATTERN = Pattern.compile(CONST_HYPERLINKREF + "\\([^),]+,[^)]+\\)");
  public static final Pattern CONST_HYPERLINKPAGE_PATTERN = Pattern.compile(CONST_HYPERLINKPAGE + "\\([0-9]+,[^)]+\\)");
  public static final Pattern CONST_SECTIONNUMRESTARTAT_PATTERN = Pattern.compile(CONST_SECTIONNUMRESTART + "\\([0-9]+\\)");
  /**
   * pageRef, sectionRef and entryRef accept any single argument that contains no ')'.
   */
  public static final Pattern CONST_PAGEREF_PATTERN = Pattern.compile(CONST_PAGEREF + "\\([^)]+\\)");
  public static final Pattern CONST_SECTIONREF_PATTERN = Pattern.compile(CONST_SECTIONREF + "\\([^)]+\\)");
  public static final Pattern CONST_ENTRYREF_PATTERN = Pattern.compile(CONST_ENTRYREF + "\\([^)]+\\)");

  // Pattern for ones which remain unprocessed at this point
  public static final Pattern CONST_CHARSYSVAR_PATTERN = Pattern.compile(CONST_CHAR + "\\([0-9]+\\)");

  // Aggregate functions
  public static final String FUNC_NAME_AVERAGE = "average";
  public static final String FUNC_NAME_MAX = "max";
  public static final String FUNC_NAME_MIN = "min";
  public static final String FUNC_NAME_SUM = "sum";
  /**
   * The total* forms always aggregate over the whole data set; the plain forms use the group data
   * set at the field's group level when that level indexes groupDataSets, as chosen at the start
   * of getSumTotal and its siblings.
   */
  public static final String FUNC_NAME_TOTALAVERAGE = "totalaverage";
  public static final String FUNC_NAME_TOTALMAX = "totalmax";
  public static final String FUNC_NAME_TOTALMIN = "totalmin";
  public static final String FUNC_NAME_TOTALSUM = "totalsum";
  public static final String FUNC_NAME_TOTALWTAVERAGE = "totalwtaverage";
  /**
   * wtaverage(x,w) computes sum(x*w)/sum(w); average and wtaverage accept an extra fallback
   * argument that is expanded when a row value is not numeric.
   */
  public static final String FUNC_NAME_WTAVERAGE = "wtaverage";

  // Text functions
  public static final String FUNC_NAME_CONTAINS = "contains";
  public static final String FUNC_NAME_ENDSWITH = "endswith";
  public static final String FUNC_NAME_FIND = "find";
  public static final String FUNC_NAME_LEFT = "left";
  public static final String FUNC_NAME_LEN = "len";
  public static final String FUNC_NAME_LOWER = "lower";
  public static final String FUNC_NAME_MID = "mid";
  public static final String FUNC_NAME_PROPER = "proper";
  public static final String FUNC_NAME_REPLACE = "replace";
  public static final String FUNC_NAME_RIGHT = "right";
  public static final String FUNC_NAME_STARTSWITH = "startswith";
  public static final String FUNC_NAME_TRANSLATE = "translate";
  public static final String FUNC_NAME_UPPER = "upper";
  /**
   * blankzero blanks a value that converts to integer 0 and passes everything else through
   * unchanged.
   */
  public static final String FUNC_NAME_BLANKZERO = "blankzero";

  // Calendar functions
  public static final String FUNC_NAME_ADDDAYS = "adddays";
  /**
   * The calendar functions read dates in the STD_DATE_FORMATTER or STD_DATE_ALT_FORMATTER pattern
   * and, unless given an output format, write them back in the STD_DATE_FORMATTER pattern so calls
   * can be chained.
   */
  public static final String FUNC_NAME_ADDMONTHS = "addmonths";
  public static final String FUNC_NAME_ADDYEARS = "addyears";
  public static final String FUNC_NAME_DATE = "date";
  public static final String FUNC_NAME_DAY = "day";
  public static final String FUNC_NAME_DAYOFWEEK = "dayofweek";
  public static final String FUNC_NAME_DAYOFYEAR = "dayofyear";
  public static final String FUNC_NAME_DAYSBETWEEN = "daysbetween";
  public static final String FUNC_NAME_FIRSTDAYOFMONTH = "firstdayofmonth";
  public static final String FUNC_NAME_LASTDAYOFMONTH = "lastdayofmonth";
  public static final String FUNC_NAME_LASTMONTHEND = "lastmonthend";
  public static final String FUNC_NAME_LASTMONTHSTART = "lastmonthstart";
  public static final String FUNC_NAME_LASTQUARTEREND = "lastquarterend";
  public static final String FUNC_NAME_LASTQUARTERSTART = "lastquarterstart";
  public static final String FUNC_NAME_LASTYEAREND = "lastyearend";
  public static final String FUNC_NAME_MONTH = "month";
  public static final String FUNC_NAME_MONTHEND = "monthend";
  public static final String FUNC_NAME_MONTHSTART = "monthstart";
  public static final String FUNC_NAME_QUARTER = "quarter";
  public static final String FUNC_NAME_QUARTEREND = "quarterend";
  public static final String FUNC_NAME_QUARTERSTART = "quarterstart";
  public static final String FUNC_NAME_WEEKOFYEAR = "weekofyear";
  public static final String FUNC_NAME_YEAR = "year";

  // Arithmetic functions
  public static final String FUNC_NAME_ABS = "abs";
  public static final String FUNC_NAME_CEIL = "ceil";
  public static final String FUNC_NAME_FLOOR = "floor";
  public static final String FUNC_NAME_ROUND = "round";
  public static final String FUNC_NAME_SIGN = "sign";
  public static final String FUNC_NAME_ADD = "add";
  public static final String FUNC_NAME_DIVIDE = "divide";
  public static final String FUNC_NAME_MULTIPLY = "multiply";
  public static final String FUNC_NAME_SUBTRACT = "subtract";
  /**
   * eval is the only function whose argument is treated as an arithmetic or comparison expression;
   * inside it only max, min, ceil, floor, abs and neg may be called.
   */
  public static final String FUNC_NAME_EVAL = "eval";

  // Conditional functions
  private static final String FUNC_NAME_IF = "if";
  /**
   * These names are private but still listed in funcList, so isValidFunc accepts /if, /isnull and
   * /not like any public function.
   */
  private static final String FUNC_NAME_ISNULL = "isnull";
  private static final String FUNC_NAME_NOT = "not";

  // Formatting functions
  public static final String FUNC_NAME_FORMATDATE = "formatdate";
  /**
   * formatsequence writes a number as digits, letters or Roman numerals; parsedate reads text in a
   * report date format and rewrites it in the standard pattern.
   */
  public static final String FUNC_NAME_FORMATNUMBER = "formatnumber";
  public static final String FUNC_NAME_FORMATSEQUENCE = "formatsequence";
  public static final String FUNC_NAME_PARSEDATE = "parsedate";

  // Negation, used within /eval expressions
  public static final String FUNC_NAME_NEG = "neg";

  /** Zero as a BigDecimal, for comparisons. */
  private static final BigDecimal ZERO_BD = new BigDecimal("0");

  // Static list of all supported functions
  private static final String[] funcArray = { FUNC_NAME_ABS, FUNC_NAME_ADD, FUNC_NAME_ADDDAYS, FUNC_NAME_ADDMONTHS,
      FUNC_NAME_ADDYEARS, FUNC_NAME_AVERAGE, FUNC_NAME_BLANKZERO, FUNC_NAME_CEIL, FUNC_NAME_CONTAINS, FUNC_NAME_DATE,
      FUNC_NAME_DAY, FUNC_NAME_DAYOFWEEK, FUNC_NAME_DAYOFYEAR, FUNC_NAME_DAYSBETWEEN, FUNC_NAME_DIVIDE,
      FUNC_NAME_ENDSWITH, FUNC_NAME_EVAL, FUNC_NAME_FIND, FUNC_NAME_FIRSTDAYOFMONTH, FUNC_NAME_FLOOR,
      FUNC_NAME_FORMATDATE, FUNC_NAME_FORMATNUMBER, FUNC_NAME_FORMATSEQUENCE, FUNC_NAME_PARSEDATE, FUNC_NAME_IF,
      FUNC_NAME_ISNULL, FUNC_NAME_NOT, FUNC_NAME_LASTDAYOFMONTH, FUNC_NAME_LASTMONTHEND, FUNC_NAME_LASTMONTHSTART,
      FUNC_NAME_LASTQUARTEREND, FUNC_NAME_LASTQUARTERSTART, FUNC_NAME_LASTYEAREND, FUNC_NAME_LEFT, FUNC_NAME_LEN,
      FUNC_NAME_LOWER, FUNC_NAME_MAX, FUNC_NAME_MID, FUNC_NAME_MIN, FUNC_NAME_MONTH, FUNC_NAME_MONTHEND,
      FUNC_NAME_MONTHSTART, FUNC_NAME_MULTIPLY, FUNC_NAME_PROPER, FUNC_NAME_QUARTER, FUNC_NAME_QUARTEREND,
      FUNC_NAME_QUARTERSTART, FUNC_NAME_REPLACE, FUNC_NAME_RIGHT, FUNC_NAME_ROUND, FUNC_NAME_SIGN,
      FUNC_NAME_STARTSWITH, FUNC_NAME_SUBTRACT, FUNC_NAME_SUM, FUNC_NAME_TOTALAVERAGE, FUNC_NAME_TOTALMAX,
      FUNC_NAME_TOTALMIN, FUNC_NAME_TOTALSUM, FUNC_NAME_TOTALWTAVERAGE, FUNC_NAME_TRANSLATE, FUNC_NAME_UPPER,
      FUNC_NAME_WEEKOFYEAR, FUNC_NAME_WTAVERAGE, FUNC_NAME_YEAR, FUNC_NAME_NEG };
  /**
   * Every name isValidFunc accepts before the first '('; a call whose name is missing here passes
   * through as literal text even if processFunction has a branch for it. Order does not matter, as
   * only contains() is used.
   */
  public static final List<String> funcList = Arrays.asList(funcArray);

  /** The Empty string list, suitable for when no fields are passed in. */
  public static final ArrayList<String> emptyStringList = new ArrayList<String>();

  /** The Empty ComponentDataRecord List, suitable for when no fields are passed in. */
  public static final ArrayList<ComponentDataRecord> emptyRecordList = new ArrayList<ComponentDataRecord>();

  /** The limit for repeat counts. */
  public static final int REPEAT_COUNT_LIMIT = 1000;

  /** The default output date format string. */
  public static final String DEFAULT_OUTPUT_DATE_FORMAT = "d MMMM yyyy";

  /** The LOCALE. */
  public static final Locale LOCALE = VRMUtility.getLocaleFromLangCode(VRMUtility.getDefaultLanguageCode());

  /** The Constant FONT_FORMATTER. */
  public static final ThreadSafeDecimalFormat FONT_FORMATTER = new ThreadSafeDecimalFormat("0.###############");

  /** The Constant YEAR_FORMATTER. */
  public static final ThreadSafeDecimalFormat YEAR_FORMATTER = new ThreadSafeDecimalFormat("0000");

  /** The Constant STD_DATE_FORMATTER. */
  public static final ThreadSafeSimpleDateFormat STD_DATE_FORMATTER = new ThreadSafeSimpleDateFormat(
      "d MMMMM yyyy HH:mm:ss", LOCALE);

  /** The alternative date formatter, tried when STD_DATE_FORMATTER cannot parse a value. */
  public static final ThreadSafeSimpleDateFormat STD_DATE_ALT_FORMATTER = new ThreadSafeSimpleDateFormat(
      "dd MMM yyyy HH:mm", LOCALE);

  /** The Constant for $char(ddd)$ variable format. */
  public static final Pattern CONST_CHAR_PATTERN = Pattern.compile("\\" + VAR_LIMITER + CONST_CHAR + "\\(([^)]*)\\)\\"
      + VAR_LIMITER);

  /** The variable regular expression. */
  public static final String VARIABLE_REGEX = "\\w[^\\" + VAR_LIMITER + "\\.]*";

  /** the basic arithmetic operators. */
  public static final String PLUS_SIGN = "+";

  /** The minus sign. */
  public static final String MINUS_SIGN = "-";

  /** The mult sign. */
  public static final String MULT_SIGN = "*";

  /** The div sign. */
  public static final String DIV_SIGN = "/";

  /**
   * Modulo and power are allowed in /eval expressions: both count towards isInfix and survive the
   * final character check before the text is handed to the evaluator.
   */
  public static final String MOD_SIGN = "%";

  public static final String POW_SIGN = "^";

  /** The brackets. */
  public static final String BRACK_OPEN_SIGN = "(";

  /** The brack close sign. */
  public static final String BRACK_CLOSE_SIGN = ")";

  /** The equal comparison operator. */
  public static final String EQUAL_SIGN = "==";

  /** The non equal comparison operator. */
  public static final String NON_EQUAL_SIGN = "!=";

  /**
   * Alternative not-equal operator; /eval and /if both treat '<>' exactly like '!='.
   */
  public static final String NON_EQUAL_SIGN_2 = "<>";

  /** The greater than equal comparison operator. */
  public static final String GREATER_THAN_EQUAL_SIGN = ">=";

  /** The greater than comparison operator. */
  public static final String GREATER_SIGN = ">";

  /** The less than equal comparison operator. */
  public static final String LESS_THAN_EQUAL_SIGN = "<=";

  /** The less than comparison operator. */
  public static final String LESS_SIGN = "<";

  /**
   * Marker returned by /eval for invalid or non-numeric expressions and by parseValueString for
   * text still holding a malformed /eval; processFormatFunction checks for it so /formatnumber
   * does not try to format it.
   */
  public static final String EVAL_FUNCTION_ERROR = "#ERROR";

  /** The autolocalisation flag. */
  private boolean autoLocalisation = false;

  /** The component being processed. **/
  private long componentId = 0;

  /**
   * Used only to label cautions written to the report log.
   */
  private String componentName = null;

  /**
   * Report generation input that RGLogHelper writes cautions against.
   */
  private RGInputDTO rgInputDTO = null;

  /**
   * Source of the RenderingAlerts settings; they are re-read on every caution check rather than
   * cached.
   */
  private Report report = null;

  /**
   * Holds the Data element for componentId, whose Caution list receives each new caution.
   */
  private DataXML dataXML = null;

  /**
   * Keeps track of cautions already reported for the component, to avoid issuing repeated cautions.
   **/
  private List<String> componentRenderingAlertsList = null;

  /** Flag to enable rendering cautions for unresolved sub-variables for fields of a component. */
  private boolean applyRenderingAlerts = false;

  /**
   * Instantiates a new component utility.
   */
  public ComponentUtility() {
    // nothing to do here
  }

  /**
   * Instantiates a new component utility for processing rendering alerts. The rendering alerts are checked against the
   * report element in the Structure XML, and any cautions are added to the component's data in the Data XML.
   * 
   * @param componentId
   *          The component identifier
   * @param componentName
   *          The component name
   * @param rgInputDTO
   *          The report generation input
   * @param report
   *          The report in the Structure XML
   * @param dataXML
   *          The corresponding Data XML
   */
  public ComponentUtility(long componentId, String componentName, RGInputDTO rgInputDTO, Report report, DataXML dataXML) {
    // Rendering alerts stay off unless every argument below is usable, so a missing piece yields a
    // utility that still parses but never records cautions.
    this();
    if (componentId > 0 && componentName != null && componentName.length() > 0 && rgInputDTO != null && report != null
        && dataXML != null) {
      this.componentId = componentId;
      this.componentName = componentName;
      this.rgInputDTO = rgInputDTO;
      this.report = report;
      this.dataXML = dataXML;
      // Each instance keeps its own list, so the same caution text is added at most once per
      // instance.
      this.componentRenderingAlertsList = new ArrayList<String>();
      // Both call sites of addCautionIfSubVariablesUnresolved test this flag first, which is what
      // guarantees report, dataXML and the list are non-null there.
      applyRenderingAlerts = true;
    }
  }

  /**
   * Parses a field value string.
   * 
   * @param tid
   *          The Thread ID
   * @param fieldValue
   *          the field value
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return the parsed field value
   */
  public String parseFieldValue(final int tid, final String fieldValue, final Locale componentLocale,
      final Locale outputLocale) {

    // Text with no data context: the empty column list means only system variables resolve, and
    // any $column$ reference is left as written.
    return parseFieldValue(tid, fieldValue, emptyStringList, // No columns
        emptyStringList, // No column types
        0, // No row
        emptyRecordList, // No data
        0, // No level
        null, // No group item numbers
        null, // No group totals
        componentLocale, outputLocale);

  }

  /**
   * Parses a field value string.
   * 
   * @param tid
   *          The Thread ID
   * @param fieldValue
   *          the field value
   * @param dataColumnNames
   *          the data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param dataRowNum
   *          the data row num
   * @param dataSet
   *          the data set
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return the parsed field value
   */
  public String parseFieldValue(final int tid, final String fieldValue, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int dataRowNum, final List<ComponentDataRecord> dataSet,
      final Locale componentLocale, final Locale outputLocale) {

    // Ungrouped data: group level 0 and null group lists make every column read come from dataSet
    // at dataRowNum.
    return parseFieldValue(tid, fieldValue, dataColumnNames, dataColumnTypes, dataRowNum, dataSet, 0, // No level
        null, // No item numbers
        null, // No group totals
        componentLocale, outputLocale);

  }

  /**
   * Parses a field value string.
   * 
   * @param tid
   *          The Thread ID
   * @param fieldValue
   *          the field value
   * @param dataColumnNames
   *          the data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          the total data row num
   * @param totalDataSet
   *          the total data set
   * @param groupLevel
   *          the group level of the field
   * @param groupItemNums
   *          The current item count values for each group level
   * @param groupDataSets
   *          the group item data sets
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return the parsed field value
   */
  public String parseFieldValue(final int tid, final String fieldValue, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    // Variables and functions are expanded first and $char(n)$ codes last, so a character produced
    // from a code, such as '$' or '/', is not re-read as the start of a variable or call.
    return processCharConstants(tid,
        parseValueString(tid, fieldValue, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet, groupLevel,
            groupItemNums, groupDataSets, componentLocale, outputLocale));
  }

  /**
   * Processes $char(ddd)$ character constants.
   * 
   * @param tid
   *          The thread
   * @param strInput
   *          The input string
   * 
   * @return the processed string
   */
  private String processCharConstants(final int tid, final String strInput) {

    // Standard appendReplacement/appendTail loop: text between matches, and any match that is
    // skipped, is copied unchanged, so an invalid $char(n)$ stays in the output verbatim.
    final Matcher matcher = CONST_CHAR_PATTERN.matcher(strInput);
    // StringBuffer because this Matcher append API takes one.
    StringBuffer sb = new StringBuffer();
    while (matcher.find()) {
      String g = matcher.group(1);
      boolean validVariable = true;
      try {
        // The code is parsed as a double and truncated, so '65' and '65.9' both give 'A';
        // non-numeric text such as 'x' throws and is logged in the catch below.
        int iCharVal = (int) Double.parseDouble(g);
        // Only the range 0 to 127 is considered; e.g. $char(233)$ is rejected even though it is a
        // defined character.
        if (iCharVal >= 0 && iCharVal <= 127) {
          final Character ch = new Character((char) iCharVal);

          // Only defined, non-control letters, digits, whitespace, symbols and punctuation are allowed
          if (Character.isDefined(ch.charValue())
              && !Character.isISOControl(ch.charValue())
              && (Character.isLetterOrDigit(ch.charValue())
                  || Character.isWhitespace(ch.charValue())
                  || Character.getType(ch.charValue()) == Character.CURRENCY_SYMBOL
                  || Character.getType(ch.charValue()) == Character.MODIFIER_SYMBOL
                  || Character.getType(ch.charValue()) == Character.MATH_SYMBOL
                  || Character.getType(ch.charValue()) == Character.OTHER_SYMBOL
                  || Character.getType(ch.charValue()) == Character.CONNECTOR_PUNCTUATION
                  || Character.getType(ch.charValue()) == Character.DASH_PUNCTUATION
                  || Character.getType(ch.charValue()) == Character.END_PUNCTUATION
                  || Character.getType(ch.charValue()) == Character.FINAL_QUOTE_PUNCTUATION
                  || Character.getType(ch.charValue()) == Character.INITIAL_QUOTE_PUNCTUATION
                  || Character.getType(ch.charValue()) == Character.OTHER_PUNCTUATION
                  || Character.getType(ch.charValue()) == Character.START_PUNCTUATION)) {
            // Escape a $ symbol - otherwise the replacement would interpret it as a group reference
            if (ch.charValue() == '$') {
              matcher.appendReplacement(sb, "\\" + VAR_LIMITER);

              // Same for backslash characters
            } else if (ch.charValue() == '\\') {
              matcher.appendReplacement(sb, "\\\\");

              // Else just append the character
            } else {
              // Example: $char(65)$ is replaced by 'A', while a control code such as $char(10)$
              // fails the isISOControl test above and is left as written.
              matcher.appendReplacement(sb, ch.toString());
            }

            // Unsafe character
          } else {
            log.warn("Invalid character $" + CONST_CHAR + "(" + g + ")" + VAR_LIMITER);
            validVariable = false;
          }

          // Invalid value for char(n)
        } else {
          log.warn("Invalid character $" + CONST_CHAR + "(" + g + ")" + VAR_LIMITER);
          validVariable = false;
        }
        // Invalid variable format
      } catch (Exception e) {
        log.warn("Error processing variable $" + CONST_CHAR + "(" + g + ")" + VAR_LIMITER + ": " + e.getMessage(), e);
        validVariable = false;
      }

      // Only rejected codes raise a caution; the name is rebuilt without its '$' delimiters
      // because addCautionIfSubVariablesUnresolved wraps it in '$' itself.
      if (!validVariable && applyRenderingAlerts) {
        addCautionIfSubVariablesUnresolved(CONST_CHAR + "(" + g + ")");
      }
    }
    // Copies the text after the last match; without it everything after the final $char(n)$ would
    // be lost.
    matcher.appendTail(sb);

    return sb.toString();
  }

  /**
   * Parses a string which may include variables, functions and literals.
   * 
   * @param tid
   *          The Thread ID
   * @param valueString
   *          The string to be parsed to return a value
   * @param dataColumnNames
   *          The data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param dataRowNum
   *          The current data row position
   * @param dataSet
   *          The data set
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The parsed value
   */
  private String parseValueString(final int tid, final String valueString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int dataRowNum, final List<ComponentDataRecord> dataSet,
      final Locale componentLocale, final Locale outputLocale) {

    // Used by the aggregate helpers for each row of the chosen data set: with group level 0 and no
    // group lists, column reads go straight to dataSet at dataRowNum.
    return parseValueString(tid, valueString, dataColumnNames, dataColumnTypes, dataRowNum, dataSet, 0, // No
                                                                                                        // level
        null, // No item numbers
        null, // No group totals
        componentLocale, outputLocale);

  }

  /**
   * Parses the value string.
   * 
   * @param tid
   *          The Thread ID
   * @param valueString
   *          The string to be parsed to return a value
   * @param dataColumnNames
   *          The data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current data row position
   * @param totalDataSet
   *          The data set
   * @param groupLevel
   *          The group level of any variables/functions
   * @param groupItemNums
   *          The current item count values for each group level
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The parsed value
   */
  private String parseValueString(final int tid, final String valueString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    String tmpVal = "";
    VRSStringBuilder sbuf = new VRSStringBuilder();
    // The original text is kept only for the unbalanced-/eval warning below.
    String initialValue = valueString;

    // Plain old level of text
    int funcEnd;
    int varEnd;
    String funcString;
    String varString;
    // A null input skips the loop and yields an empty string.
    if (valueString != null) {
      char[] chInput = valueString.toCharArray();
      // Single left-to-right pass: on a recognised variable or call the index jumps to its closing
      // character, so the whole reference is consumed and its expansion is not rescanned by this
      // loop.
      for (int i = 0; i < chInput.length; i++) {
        switch (chInput[i])

        {
        // Possible variable reference
        case VAR_LIMITER:

          varEnd = -1;
          // isValidVar returns the index of the closing '$' only when the enclosed name is a
          // system variable, a group pattern or one of dataColumnNames; e.g. for 'Total $amount$
          // due' with column 'amount', i=6 gives varEnd=13 and varString '$amount$'.
          if ((varEnd = isValidVar(chInput, i, dataColumnNames)) > 0) {
            varString = valueString.substring(i, varEnd + 1);
            tmpVal = processVariable(tid, varString, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
                groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
            sbuf.append(tmpVal);
            // Resume at the closing '$'; the loop's i++ then moves past it.
            i = varEnd;
          }
          // Variable format invalid, treat dollar as literal value
          else {
            // An unknown name leaves the '$' literal and scanning resumes at the next character,
            // so a later '$' can still open a valid variable; e.g. '$foo$bar$' with column 'bar'
            // gives '$foo' followed by the value of bar.
            sbuf.append(chInput[i]);
          }
          break;

        // Possible function reference
        case FUNC_START:

          funcEnd = -1;
          // isValidFunc returns the index of the ')' balancing the first '(' when the name before
          // it is in funcList, else -1; e.g. '/upper($name$)' starting at 0 gives 13.
          if ((funcEnd = isValidFunc(chInput, i)) > 0) {
            funcString = valueString.substring(i, funcEnd + 1);
            // The whole call, name and brackets included, goes to processFunction; its arguments
            // are still raw text and are expanded there.
            sbuf.append(processFunction(tid, funcString, dataColumnNames, dataColumnTypes, totalDataRowNum,
                totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale));
            i = funcEnd;
          }
          // Function format invalid, treat slash as literal value
          else {
            // e.g. 'a/b' keeps its slash, because no supported name followed by '(' comes after
            // it.
            sbuf.append(chInput[i]);
          }
          break;

        default:
          sbuf.append(chInput[i]);

        }
      }
    }

    final String resultString = sbuf.toString();
    sbuf = null;

    // Check for unbalanced /eval functions
    if (resultString.contains("/" + FUNC_NAME_EVAL) && isValidFunc(resultString.toCharArray(), 0) == -1) {
      // isValidFunc from index 0 treats the first character as the call start, so this passes only
      // when the text from index 1 up to the first '(' is a supported name and that bracket
      // closes; any other result still containing '/eval', such as a call left unexpanded, becomes
      // #ERROR.
      log.warn("Unbalanced parentheses error evaluating " + initialValue);
      return EVAL_FUNCTION_ERROR;
    }
    return resultString;

  }

  /**
   * Processes a JasperReports variable.
   * 
   * @param tid
   *          The Thread ID
   * @param inString
   *          The tring to be parsed as a variable
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current total data row position
   * @param totalDataSet
   *          The complete data set
   * @param groupLevel
   *          The group level of any variables/functions
   * @param groupItemNums
   *          The current item count values for each group level
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The variable value
   */
  private String processVariable(final int tid, final String inString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    // Starts as the raw $...$ text, so any failure below returns the reference unchanged.
    String retVal = inString;

    // Strips the delimiters and a leading 'table.' prefix; e.g. '$table.amount$' gives 'amount'.
    final String dataColumnName = this.getVariableColumnName(tid, inString);
    int colIndex;
    // Fetched for every variable, data columns included, because the sys* branches share it; it is
    // looked up with the caller's tid.
    final DiagnosticInfo diagnosticInfo = RGCacheFactory.getDiagnosticInfo(tid);
    try {
      if (dataColumnName == null) {
        throw new IllegalArgumentException("Invalid variable name");
      }

      if (dataColumnName.equals(CONST_DATAROWNUM)) {
        // Rows are counted from zero internally; e.g. row index 2 shows as 3.
        retVal = Integer.toString(totalDataRowNum + 1);

      } else if (dataColumnName.equals(CONST_DATATOTALROWS)) {
        // Counts the whole data set even when the field is inside a group.
        retVal = Integer.toString(totalDataSet.size());

      } else if (dataColumnName.equals(CONST_GROUPITEMNUM)) {
        retVal = processSimpleGroupItemNumVariable(groupLevel, groupItemNums);

      } else if (dataColumnName.equals(CONST_GROUPTOTALITEMS)) {
        retVal = processSimpleGroupTotalItemsVariable(groupLevel, groupDataSets);

      } else if (dataColumnName.startsWith(CONST_GROUPITEMNUM)) {
        // The plain names are tested with equals before these startsWith tests, so 'groupItemNum'
        // itself is never sent to the parameterised handler; any longer name with the same prefix
        // is read as 'groupItemNum(n)'.
        retVal = processParameterisedGroupItemNumVariable(dataColumnName, groupLevel, groupItemNums);

      } else if (dataColumnName.startsWith(CONST_GROUPTOTALITEMS)) {
        retVal = processParameterisedGroupTotalItemsVariable(dataColumnName, groupLevel, totalDataSet, groupDataSets);

      } else if (dataColumnName.equals(CONST_ISFIRSTGROUPITEM)) {
        // isFirstGroupItem and isLastGroupItem are built from the item-number variables and
        // resolved back through parseValueString, returning '1' or '0'.
        retVal = processSimpleIsFirstGroupItemVariable(tid, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

      } else if (dataColumnName.startsWith(CONST_ISFIRSTGROUPITEM)) {
        retVal = processParameterisedIsFirstGroupItemVariable(tid, dataColumnName, dataColumnNames, dataColumnTypes,
            totalDataRowNum, totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

      } else if (dataColumnName.equals(CONST_ISLASTGROUPITEM)) {
        retVal = processSimpleIsLastGroupItemVariable(tid, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

      } else if (dataColumnName.startsWith(CONST_ISLASTGROUPITEM)) {
        retVal = processParameterisedIsLastGroupItemVariable(tid, dataColumnName, dataColumnNames, dataColumnTypes,
            totalDataRowNum, totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

      } else if (dataColumnName.equals(CONST_GROUPLEVEL)) {
        retVal = Integer.toString(groupLevel);

      } else if (dataColumnName.equals(CONST_SYSDBSCHEMA)) {
        retVal = diagnosticInfo.getSysDBSchema();

      } else if (dataColumnName.equals(CONST_SYSVRSVERSION)) {
        retVal = diagnosticInfo.getVrsVersion();

      } else if (dataColumnName.equals(CONST_SYSVRSBUILD)) {
        retVal = diagnosticInfo.getVrsBuild();

      } else if (dataColumnName.equals(CONST_SYSWRSVERSION)) {
        retVal = diagnosticInfo.getWrsVersion();

      } else if (dataColumnName.equals(CONST_SYSWRSBUILD)) {
        retVal = diagnosticInfo.getWrsBuild();

      } else if (dataColumnName.equals(CONST_TODAY)) {
        // Written in the standard pattern so that date functions can parse it again.
        retVal = getDefaultDataFormatCurrentDate();

      } else if (dataColumnName.equals(CONST_SYSTENANTCODE)) {
        retVal = diagnosticInfo.getTenantCode();

      } else if (dataColumnName.equals(CONST_SYSTENANTNAME)) {
        retVal = diagnosticInfo.getTenantName();

        // Not a Jasper system variable - so must be a data column; reject invalid data column names
      } else {

        // The position in dataColumnNames is used as the index into each record's columns.
        colIndex = dataColumnNames.indexOf(dataColumnName);
        if (colIndex < 0) {
          throw new IllegalArgumentException("Invalid data column");
        }

        // Return data column value
        if (colIndex >= 0) {

          // Group rows are used only when groupLevel indexes both lists; then totalDataRowNum is
          // taken as a row of that group's data set, not of the whole set.
          if (groupLevel > 0 && groupItemNums != null && groupLevel <= groupItemNums.size() && groupDataSets != null
              && groupLevel < groupDataSets.size()) {

            retVal = groupDataSets
                .get(groupLevel)
                .get(totalDataRowNum)
                .getDataColumn(colIndex)
                .getOriginalValue();
          } else {

            // Otherwise the row comes from the whole data set; an out-of-range row throws and is
            // caught below, leaving the reference as written.
            retVal = totalDataSet.get(totalDataRowNum).getDataColumn(colIndex)
                .getOriginalValue();
          }

        }

      }
    } catch (Exception e) {
      // Logged with its stack trace; retVal still holds the original $...$ text because every
      // assignment above is the last step of its branch.
      log.warn("Error processing variable " + inString + ": " + e.getMessage(), e);
    }

    return retVal;
  }

  /**
   * Add a rendering caution for the containing field if there are unresolved sub-variables, and if that caution is not
   * already added.
   * 
   * @param dataField
   *          The Vermilion Data Structure data field with the unresolved sub-variable
   */
  private void addCautionIfSubVariablesUnresolved(String dataField) {
    // Cautions are recorded only when the report has a RenderingAlerts element asking for
    // unresolved sub-variables; otherwise nothing happens.
    if (report.RenderingAlerts != null) {
      RenderingAlerts renderingAlerts = new RenderingAlerts(report.RenderingAlerts);
      if (renderingAlerts.getSubVariablesUnresolved()) {
        // A component with no Data element in the Data XML gets no caution.
        final Data dataForComponent = dataXML.getComponentData(componentId);
        if (dataForComponent != null) {
          // The caution text doubles as the dedup key, so a variable is reported once per instance
          // whichever field it appears in.
          final String cautionText = "Variable  $" + dataField + "$ is unresolved.";
          if (!componentRenderingAlertsList.contains(cautionText)) {
            componentRenderingAlertsList.add(cautionText);
            log.debug("ComponentUtility.processVariable, no match found for variable $" + dataField + "$");
            if (dataForComponent.Caution == null) {
              // The Caution list is created on first use.
              dataForComponent.Caution = new ArrayList<String>();
            }
            dataForComponent.Caution.add(cautionText);

            // Add caution to report log
            if (rgInputDTO instanceof RGInputDTO) {
              // The instanceof test is false only for null; the message carries the component name
              // so it can be traced in the report log.
              RGLogHelper.createReportLogMessage(rgInputDTO, cautionText + " [" + componentName + "]", "ERR");
            }

          }
        }
      }

    }

  }

  /**
   * Process parameterised is last group item variable.
   * 
   * @param tid
   *          the tid
   * @param dataColumnName
   *          the data column name
   * @param dataColumnNames
   *          the data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          the total data row num
   * @param totalDataSet
   *          the total data set
   * @param groupLevel
   *          the group level
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          the group data sets
   * @param componentLocale
   *          the component locale
   * @param outputLocale
   *          the output locale
   * 
   * @return the string
   */
  private String processParameterisedIsLastGroupItemVariable(final int tid, final String dataColumnName,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    // Determine "isLastGroupItem(n)" group level
    final Matcher matcher = CONST_ISLASTGROUPITEM_PATTERN.matcher(dataColumnName);
    // The name reached here through startsWith(isLastGroupItem), and find() locates
    // 'isLastGroupItem(n)' so that group(1) yields n, converted with 0 as the default.
    matcher.find();
    final int groupLevelParam = VRMUtility.convertToInt(matcher.group(1), 0);

    // Process as if $groupItemNum(n)$ = $groupTotalItems(n)$ unless there are no items at all (i.e.
    // $groupTotalItems(n)$ = 0)
    final int groupItemNum = VRMUtility.convertToInt(parseValueString(tid, VAR_LIMITER + CONST_GROUPITEMNUM + "("
        + groupLevelParam + ")" + VAR_LIMITER, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
        groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale), 0);
    // Both counts are obtained by building '$groupItemNum(n)$' and '$groupTotalItems(n)$' and
    // expanding them in the same context, converting each result with 0 as the default.
    final int groupTotalItems = VRMUtility.convertToInt(parseValueString(tid, VAR_LIMITER + CONST_GROUPTOTALITEMS + "("
        + groupLevelParam + ")" + VAR_LIMITER, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
        groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale), 0);

    // Cannot be the last row if no rows in group
    // Can be the last row if one row in group
    String retVal;
    // Example: item 3 of 3 gives '1'; item 0 of 0 gives '0' because the total must be positive, so
    // an empty group never has a last item.
    if (groupTotalItems > 0 && groupItemNum == groupTotalItems) {
      retVal = "1";
    } else {
      retVal = "0";
    }
    return retVal;

  }

  /**
   * Process simple is last group item variable.
   * 
   * @param tid
   *          the tid
   * @param dataColumnNames
   *          the data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          the total data row num
   * @param totalDataSet
   *          the total data set
   * @param groupLevel
   *          the group level
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          the group data sets
   * @param componentLocale
   *          the component locale
   * @param outputLocale
   *          the output locale
   * 
   * @return the string
   */
  private String processSimpleIsLastGroupItemVariable(final int tid, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums, final List<List<ComponentDataRecord>> groupDataSets,
      final Locale componentLocale, final Locale outputLocale) {

    // Is $groupItemNum$ = $groupTotalItems$?
    final String replacementString = "/" + FUNC_NAME_IF + "(" + VAR_LIMITER + CONST_GROUPITEMNUM + VAR_LIMITER + "=" + VAR_LIMITER + CONST_GROUPTOTALITEMS
        + VAR_LIMITER + "," + 1 + "," + 0 + ")";

    // Builds '/if($groupItemNum$=$groupTotalItems$,1,0)'; evaluateExpression accepts the single
    // '=' as equality and the if handler expands the chosen '1' or '0'.
    final String retVal = parseValueString(tid, replacementString, dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    return retVal;
  }

  /**
   * Process parameterised is first group item variable.
   * 
   * @param tid
   *          the tid
   * @param dataColumnName
   *          the data column name
   * @param dataColumnNames
   *          the data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          the total data row num
   * @param totalDataSet
   *          the total data set
   * @param groupLevel
   *          the group level
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          the group data sets
   * @param componentLocale
   *          the component locale
   * @param outputLocale
   *          the output locale
   * 
   * @return the string
   */
  private String processParameterisedIsFirstGroupItemVariable(final int tid, final String dataColumnName,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    // Determine "isFirstGroupItem(n)" group level
    final Matcher matcher = CONST_ISFIRSTGROUPITEM_PATTERN.matcher(dataColumnName);
    // find() locates 'isFirstGroupItem(n)' and group(1) yields n, converted with 0 as the default.
    matcher.find();
    final int groupLevelParam = VRMUtility.convertToInt(matcher.group(1), 0);

    // Is $groupItemNum(n)$ = 1?
    final String replacementString = "/" + FUNC_NAME_IF + "(" + VAR_LIMITER + CONST_GROUPITEMNUM + "(" + groupLevelParam + ")" + VAR_LIMITER + "=" + 1 + "," + 1 + "," + 0
        + ")";

    // e.g. n=2 builds '/if($groupItemNum(2)$=1,1,0)', giving '1' only for the first item at level
    // 2.
    final String retVal = parseValueString(tid, replacementString, dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    return retVal;
  }

  /**
   * Process simple is first group item variable.
   * 
   * @param tid
   *          the tid
   * @param dataColumnNames
   *          the data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          the total data row num
   * @param totalDataSet
   *          the total data set
   * @param groupLevel
   *          the group level
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          the group data sets
   * @param componentLocale
   *          the component locale
   * @param outputLocale
   *          the output locale
   * 
   * @return the string
   */
  private String processSimpleIsFirstGroupItemVariable(final int tid, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums, final List<List<ComponentDataRecord>> groupDataSets,
      final Locale componentLocale, final Locale outputLocale) {

    // Is $groupItemNum$ = 1?
    final String replacementString = "/" + FUNC_NAME_IF + "(" + VAR_LIMITER + CONST_GROUPITEMNUM + VAR_LIMITER + "=" + 1 + "," + 1 + "," + 0 + ")";

    // Builds '/if($groupItemNum$=1,1,0)'; with no group context $groupItemNum$ expands to '1', so
    // a plain field is always its own first item.
    final String retVal = parseValueString(tid, replacementString, dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    return retVal;
  }

  /**
   * Process parameterised group total items variable.
   * 
   * @param dataColumnName
   *          the data column name
   * @param groupLevel
   *          the group level the align with
   * @param totalDataSet
   *          the total data set
   * @param groupDataSets
   *          the group data sets
   * 
   * @return the string
   */
  private String processParameterisedGroupTotalItemsVariable(final String dataColumnName, final int groupLevel,
      final List<ComponentDataRecord> totalDataSet, final List<List<ComponentDataRecord>> groupDataSets) {

    // Determine "groupTotalItems(n)" group level
    final Matcher matcher = CONST_GROUPTOTALITEMS_PATTERN.matcher(dataColumnName);
    // find() locates 'groupTotalItems(n)' and group(1) yields n, converted with 0 as the default.
    matcher.find();
    final int groupLevelParam = VRMUtility.convertToInt(matcher.group(1), 0);

    String retVal;
    // Total items - trivially there is always one at top level
    if (groupLevelParam == 0) {
      // n = 0 always counts as a single item, whatever the context.
      retVal = "1";
    } else {

      // Total a group item at top level - get total from first row of totalDataSet
      if (groupLevel == 0) {
        // At top level the counts come from the first record of the whole data set: n=1 is read
        // when that record has more than one group total, n=99 only when it has exactly one, and
        // anything else gives '0'.
        if (totalDataSet != null && totalDataSet.size() > 0 && groupLevelParam > 0) {
          final ComponentDataRecord firstRecord = totalDataSet.get(0);
          if ((groupLevelParam == 1 && firstRecord.getGroupItemTotals() != null
              && firstRecord.getGroupItemTotals().size() > 1 || (groupLevelParam == 99 && firstRecord.getGroupItemTotals() != null && firstRecord
              .getGroupItemTotals().size() == 1))) {
            retVal = Integer.toString(firstRecord.getGroupItemTotal(groupLevelParam));
          } else {
            retVal = "0";
          }
        } else if (groupLevelParam == 0) {
          retVal = "1";
        } else {
          retVal = "0";
        }

        // Total an inner group item at the innermost level - get total from the last group dataset
      } else if (groupLevel == 99 && groupDataSets != null && groupDataSets.size() > 0) {

        // For groupLevel 99 the first record of the last group data set is read; an explicit n at
        // or beyond the number of group data sets gives '0'.
        if (groupLevelParam != 99 && groupLevelParam >= groupDataSets.size()) {
          retVal = "0";
        } else {
          final List<ComponentDataRecord> groupDataSet = groupDataSets.get(groupDataSets.size() - 1);
          if (groupDataSet != null && groupDataSet.size() > 0) {
            retVal = Integer.toString(groupDataSet.get(0).getGroupItemTotal(groupLevelParam));
          } else {
            retVal = "0";
          }
        }

        // Totaling a group item of the innermost group
      } else if (groupLevelParam == 99 && groupDataSets != null && groupDataSets.size() > 0) {

        // At the last group level - get total from last group dataset
        if (groupLevel == groupDataSets.size() - 1) {
          // n=99 is read only when the field's own level is the last index of groupDataSets; e.g.
          // with 3 group data sets, groupLevel 2 reads the last set and groupLevel 1 gives '0'.
          final List<ComponentDataRecord> groupDataSet = groupDataSets.get(groupDataSets.size() - 1);
          if (groupDataSet != null && groupDataSet.size() > 0) {
            retVal = Integer.toString(groupDataSet.get(0).getGroupItemTotal(groupLevelParam));
          } else {
            retVal = "0";
          }
        } else {
          retVal = "0";
        }

        // Not totaling a group item at top level - get total from first row of appropriate group dataset
      } else if (groupDataSets != null && groupLevel < groupDataSets.size() && groupLevelParam < groupDataSets.size()
          && groupLevelParam <= groupLevel + 1) {
        // General case: n may be at most one deeper than the field's level, and the first record
        // of the field's own group data set supplies the count; e.g. with 3 sets, groupLevel 1 and
        // n 2 reads groupDataSets.get(1).get(0).getGroupItemTotal(2).
        final List<ComponentDataRecord> groupDataSet = groupDataSets.get(groupLevel);
        if (groupDataSet != null && groupDataSet.size() > 0) {
          retVal = Integer.toString(groupDataSet.get(0).getGroupItemTotal(groupLevelParam));
        } else {
          retVal = "0";
        }

        // No context from which to retrieve group totals
      } else {
        retVal = "0";
      }
    }
    return retVal;

  }

  /**
   * Process parameterised group item num variable.
   * 
   * @param dataColumnName
   *          the data column name
   * @param groupLevel
   *          the group level the align with
   * @param groupItemNums
   *          the group item nums
   * 
   * @return the string
   */
  private String processParameterisedGroupItemNumVariable(final String dataColumnName, final int groupLevel,
      final List<Integer> groupItemNums) {

    // Determine "groupItemNum(n)" group level
    final Matcher matcher = CONST_GROUPITEMNUM_PATTERN.matcher(dataColumnName);
    // find() locates 'groupItemNum(n)' and group(1) yields n, converted with 0 as the default.
    matcher.find();
    final int groupLevelParam = VRMUtility.convertToInt(matcher.group(1), 0);

    String retVal;
    // groupItemNums holds one counter per level, level n at index n-1, and n must be below the
    // list size here; e.g. with [2,5,1], groupLevel 2 and n 1 gives '2', n 2 gives '5'.
    if (groupLevelParam > 0 && groupItemNums != null && groupLevelParam < groupItemNums.size()) {
      // A field at a shallower level than n gets '0'; e.g. groupLevel 1 asking for n 2.
      if (groupLevel >= groupLevelParam) {
        retVal = Integer.toString(groupItemNums.get(groupLevelParam - 1).intValue());
      } else {
        retVal = "0";
      }
    } else if (groupLevelParam > 0 && groupItemNums != null && groupItemNums.size() > 0) {
      // An n at or beyond the list size is answered only for the pair groupLevel 99 and n 99,
      // which reads the last counter.
      if (groupLevel == 99 && groupLevelParam == 99) {
        retVal = Integer.toString(groupItemNums.get(groupItemNums.size() - 1).intValue());
      } else {
        retVal = "0";
      }
    } else if (groupLevelParam == 0) {
      // n = 0 always counts as item 1.
      retVal = "1";
    } else {
      retVal = "0";
    }
    return retVal;
  }

  /**
   * Process simple group total items variable.
   * 
   * @param groupLevel
   *          the group level the align with
   * @param groupDataSets
   *          the group data sets
   * 
   * @return the string
   */
  private String processSimpleGroupTotalItemsVariable(final int groupLevel,
      final List<List<ComponentDataRecord>> groupDataSets) {

    String retVal;
    // Reads the total for the field's level from the first record of
    // groupDataSets.get(groupLevel); only that first record is consulted, and an empty group data
    // set gives '0'.
    if (groupLevel > 0 && groupDataSets != null && groupLevel < groupDataSets.size()) {
      List<ComponentDataRecord> groupDataSet = groupDataSets.get(groupLevel);
      if (groupDataSet != null && groupDataSet.size() > 0) {
        retVal = Integer.toString(groupDataSet.get(0).getGroupItemTotal(groupLevel));
      } else {
        retVal = "0";
      }

    } else if (groupLevel > 0 && groupDataSets != null && groupDataSets.size() > 0) {
      // A level beyond the list, such as 99, reads the last group data set but still asks it for
      // the total of groupLevel itself.
      List<ComponentDataRecord> groupDataSet = groupDataSets.get(groupDataSets.size() - 1);
      if (groupDataSet != null && groupDataSet.size() > 0) {
        retVal = Integer.toString(groupDataSet.get(0).getGroupItemTotal(groupLevel));
      } else {
        retVal = "0";
      }

    } else {// No context from which to retrieve group totals
      // Without group context the field counts as one item, matching $groupItemNum$ = '1'.
      retVal = "1";
    }
    return retVal;

  }

  /**
   * Process simple group item num variable.
   * 
   * @param groupLevel
   *          the group level the align with
   * @param groupItemNums
   *          the group item nums
   * 
   * @return the string
   */
  private String processSimpleGroupItemNumVariable(final int groupLevel, final List<Integer> groupItemNums) {

    String retVal;
    // With counters [2,5,1]: groupLevel 1 gives '2' and 2 gives '5'; groupLevel 3 fails the size
    // test and, like 99, falls to the last counter, '1'.
    if (groupLevel > 0 && groupItemNums != null && groupLevel < groupItemNums.size()) {
      retVal = Integer.toString(groupItemNums.get(groupLevel - 1).intValue());
    } else if (groupLevel > 0 && groupItemNums != null && groupItemNums.size() > 0) {
      retVal = Integer.toString(groupItemNums.get(groupItemNums.size() - 1).intValue());
    } else {
      // No group context: the single implicit item is number 1.
      retVal = "1";
    }
    return retVal;
  }

  /**
   * Processes a JasperReports function.
   * 
   * @param tid
   *          The Thread ID
   * @param inString
   *          The string to be parsed as a function
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current total data row position
   * @param totalDataSet
   *          The complete data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupItemNums
   *          The current item count values for each group level
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The Component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The calculated value string
   */
  private String processFunction(final int tid, final String inString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    // Starts as the whole call text, so an unknown name or any exception leaves the call in the
    // output verbatim.
    String retVal = inString;

    // Arguments run from the first '(' to the last ')', so nested calls stay inside funcArgs; e.g.
    // '/upper(/left($a$,2))' gives name 'upper' and arguments '/left($a$,2)'.
    final int firstBracket = inString.indexOf('(', 1);
    final int lastBracket = inString.lastIndexOf(')');

    // Extract function name and arguments
    final String funcName = inString.substring(1, inString.indexOf('(', 1));
    final String funcArgs = inString.substring(firstBracket + 1, lastBracket);
    // Dispatch is a plain name comparison; each handler receives the raw argument text and expands
    // only the arguments it uses.
    try {
      // Aggregate function
      if (funcName.equals(FUNC_NAME_SUM) || funcName.equals(FUNC_NAME_MIN) || funcName.equals(FUNC_NAME_MAX)
          || funcName.equals(FUNC_NAME_AVERAGE) || funcName.equals(FUNC_NAME_TOTALSUM)
          || funcName.equals(FUNC_NAME_TOTALMIN) || funcName.equals(FUNC_NAME_TOTALMAX)
          || funcName.equals(FUNC_NAME_TOTALAVERAGE) || funcName.equals(FUNC_NAME_WTAVERAGE)
          || funcName.equals(FUNC_NAME_TOTALWTAVERAGE)) {
        retVal = processAggregateNumericFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes,
            totalDataRowNum, totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      }
      // Arithmetic function
      else if (funcName.equals(FUNC_NAME_ADD) || funcName.equals(FUNC_NAME_SUBTRACT)
          || funcName.equals(FUNC_NAME_MULTIPLY) || funcName.equals(FUNC_NAME_DIVIDE)) {
        retVal = processArithmeticFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      }
      // Numeric function
      else if (funcName.equals(FUNC_NAME_ABS) || funcName.equals(FUNC_NAME_SIGN) || funcName.equals(FUNC_NAME_FLOOR)
          || funcName.equals(FUNC_NAME_CEIL) || funcName.equals(FUNC_NAME_ROUND)) {
        retVal = processNumericFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      }
      // Conditional function
      else if (funcName.equals(FUNC_NAME_ISNULL)) {
        retVal = processIsNullFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
            groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_NOT)) {
        retVal = processNotFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
            groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      }
      // Text function
      else if (funcName.equals(FUNC_NAME_UPPER) || funcName.equals(FUNC_NAME_LOWER) || funcName.equals(FUNC_NAME_PROPER)
          || funcName.equals(FUNC_NAME_BLANKZERO) || funcName.equals(FUNC_NAME_LEN)) {
        // The text handlers take the whole argument string as one value, so commas inside upper,
        // lower, proper, blankzero and len are literal; e.g. '/upper(a,b)' gives 'A,B'.
        retVal = processTextFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_STARTSWITH) || funcName.equals(FUNC_NAME_ENDSWITH)
          || funcName.equals(FUNC_NAME_CONTAINS) || funcName.equals(FUNC_NAME_FIND)) {
        retVal = processStringCompareFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_LEFT) || funcName.equals(FUNC_NAME_RIGHT)) {
        retVal = processStringLeftRightFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes,
            totalDataRowNum, totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_REPLACE)) {
        retVal = processStringReplaceFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_MID)) {
        retVal = processMidFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
            groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      }
      // Formatting function
      else if (funcName.equals(FUNC_NAME_FORMATNUMBER) || funcName.equals(FUNC_NAME_FORMATDATE)
          || funcName.equals(FUNC_NAME_FORMATSEQUENCE) || funcName.equals(FUNC_NAME_PARSEDATE)) {
        retVal = processFormatFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_ADDMONTHS) || funcName.equals(FUNC_NAME_ADDYEARS)
          || funcName.equals(FUNC_NAME_ADDDAYS)) {
        retVal = processCalendarAddFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_FIRSTDAYOFMONTH) || funcName.equals(FUNC_NAME_LASTDAYOFMONTH)) {
        retVal = processDayOfMonthFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_MONTHEND) || funcName.equals(FUNC_NAME_QUARTEREND)
          || funcName.equals(FUNC_NAME_LASTMONTHEND) || funcName.equals(FUNC_NAME_LASTQUARTEREND)
          || funcName.equals(FUNC_NAME_MONTHSTART) || funcName.equals(FUNC_NAME_QUARTERSTART)
          || funcName.equals(FUNC_NAME_LASTMONTHSTART) || funcName.equals(FUNC_NAME_LASTQUARTERSTART)
          || funcName.equals(FUNC_NAME_LASTYEAREND)) {
        retVal = processDateFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_DAY) || funcName.equals(FUNC_NAME_DAYOFWEEK)
          || funcName.equals(FUNC_NAME_DAYOFYEAR) || funcName.equals(FUNC_NAME_WEEKOFYEAR)
          || funcName.equals(FUNC_NAME_MONTH) || funcName.equals(FUNC_NAME_QUARTER) || funcName.equals(FUNC_NAME_YEAR)) {
        retVal = processDateValueFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_DATE)) {
        retVal = processNewDateFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
            groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_DAYSBETWEEN)) {
        retVal = processDaysBetweenFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_IF)) {
        // The condition is evaluated by evaluateExpression; parseIfExpression decides how it is
        // split.
        retVal = processIfFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
            groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      }
      // Language functions
      else if (funcName.equals(FUNC_NAME_TRANSLATE)) {
        retVal = processTranslateFunction(tid, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else if (funcName.equals(FUNC_NAME_EVAL)) {
        retVal = processEvalFunction(tid, funcName, funcArgs, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else {
        // Reached for names in funcList with no branch above, e.g. 'neg', which is handled only
        // inside /eval; the call text is kept.
        throw new IllegalArgumentException("Invalid function name");
      }
    } catch (Exception e) {
      final String msg = e.getMessage();
      // A 'wrs' message marks a call deliberately left for WRS, such as /formatsequence on an
      // unresolved $...$ value, so it is not logged; a null message is not logged either.
      if (msg != null && !msg.equals(PROCESSED_IN_WRS)) {
        log.warn("Error processing function " + inString + ": " + e.getMessage());
      }
    }

    return retVal;
  }

  /**
   * Processes a JasperReports function requiring a group aggregate set.
   * 
   * @param tid
   *          The Thread ID
   * @param funcName
   *          the function name
   * @param argString
   *          the argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current row position
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The calculated value
   */
  private String processAggregateNumericFunction(final int tid, final String funcName, final String argString,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    String retVal = null;
    String nonNumericRetVal = null;

    // By default non-numeric row values are skipped; supplying a fallback argument switches to
    // failing on the first one, so that the fallback is used instead.
    boolean ignoreNonNumeric = true;
    // sum, min, max and their total forms take the whole argument text as the per-row expression,
    // without splitting on commas.
    String strArgVal = argString;
    String strArgVal2 = null;

    if (funcName.equals(FUNC_NAME_AVERAGE) || funcName.equals(FUNC_NAME_TOTALAVERAGE)) {

      // average(expr[,fallback]); a third argument is rejected.
      final String[] args = parseFuncArgs(tid, argString);
      strArgVal = args[0];
      if (args.length == 2) {
        ignoreNonNumeric = false;
        nonNumericRetVal = args[1];
      } else if (args.length > 2) {
        throw new IllegalArgumentException("Invalid function arguments");
      }

    } else if (funcName.equals(FUNC_NAME_WTAVERAGE) || funcName.equals(FUNC_NAME_TOTALWTAVERAGE)) {

      // wtaverage(value,weight[,fallback]); a fourth argument is rejected.
      final String[] args = parseFuncArgs(tid, argString);
      strArgVal = args[0];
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
        // The final flag picks the data set: false uses the group data set at groupLevel when one
        // exists, true (the total* forms) always the whole data set.
        retVal = getMinValue(tid, strArgVal, dataColumnNames, dataColumnTypes, totalDataSet, groupLevel, groupDataSets,
            componentLocale, outputLocale, ignoreNonNumeric, false);
      } else if (funcName.equals(FUNC_NAME_MAX)) {
        retVal = getMaxValue(tid, strArgVal, dataColumnNames, dataColumnTypes, totalDataSet, groupLevel, groupDataSets,
            componentLocale, outputLocale, ignoreNonNumeric, false);
      } else if (funcName.equals(FUNC_NAME_AVERAGE)) {
        retVal = getAverage(tid, strArgVal, dataColumnNames, dataColumnTypes, totalDataSet, groupLevel, groupDataSets,
            componentLocale, outputLocale, ignoreNonNumeric, false);
      } else if (funcName.equals(FUNC_NAME_WTAVERAGE)) {
        retVal = getWtAverage(tid, strArgVal, strArgVal2, dataColumnNames, dataColumnTypes, totalDataSet, groupLevel,
            groupDataSets, componentLocale, outputLocale, ignoreNonNumeric, false);
      } else if (funcName.equals(FUNC_NAME_SUM)) {
        retVal = getSumTotal(tid, strArgVal, dataColumnNames, dataColumnTypes, totalDataSet, groupLevel, groupDataSets,
            componentLocale, outputLocale, ignoreNonNumeric, false);
      } else if (funcName.equals(FUNC_NAME_TOTALMIN)) {
        retVal = getMinValue(tid, strArgVal, dataColumnNames, dataColumnTypes, totalDataSet, groupLevel, groupDataSets,
            componentLocale, outputLocale, ignoreNonNumeric, true);
      } else if (funcName.equals(FUNC_NAME_TOTALMAX)) {
        retVal = getMaxValue(tid, strArgVal, dataColumnNames, dataColumnTypes, totalDataSet, groupLevel, groupDataSets,
            componentLocale, outputLocale, ignoreNonNumeric, true);
      } else if (funcName.equals(FUNC_NAME_TOTALAVERAGE)) {
        retVal = getAverage(tid, strArgVal, dataColumnNames, dataColumnTypes, totalDataSet, groupLevel, groupDataSets,
            componentLocale, outputLocale, ignoreNonNumeric, true);
      } else if (funcName.equals(FUNC_NAME_TOTALWTAVERAGE)) {
        retVal = getWtAverage(tid, strArgVal, strArgVal2, dataColumnNames, dataColumnTypes, totalDataSet, groupLevel,
            groupDataSets, componentLocale, outputLocale, ignoreNonNumeric, true);
      } else if (funcName.equals(FUNC_NAME_TOTALSUM)) {
        retVal = getSumTotal(tid, strArgVal, dataColumnNames, dataColumnTypes, totalDataSet, groupLevel, groupDataSets,
            componentLocale, outputLocale, ignoreNonNumeric, true);
      } else {
        throw new IllegalArgumentException("Invalid arithmetic function name");
      }

    } catch (NumberFormatException nfe) {
      // The fallback is expanded only here and in the current row's context, not the aggregated
      // rows'; without a fallback ignoreNonNumeric stays true, so the helpers never throw this
      // exception.
      if (nonNumericRetVal != null) {
        retVal = parseValueString(tid, nonNumericRetVal, dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      }
    }
    return retVal;
  }

  /**
   * Processes a JasperReports function requiring arithmetic operation.
   * 
   * @param tid
   *          The Thread ID
   * @param funcName
   *          the function name
   * @param argString
   *          the argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current row position
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The calculated value
   */
  private String processArithmeticFunction(final int tid, final String funcName, final String argString,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    String retVal = null;
    String nonNumericRetVal = null;
    String divByZeroRetval = null;

    // add, subtract and multiply take (a, b[, nonNumeric]); divide takes (a, b[, divByZero[,
    // nonNumeric]]).
    final String[] args = parseFuncArgs(tid, argString);
    if ((args.length > 3 && !funcName.equals(FUNC_NAME_DIVIDE)) || args.length > 4) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    // Both operands are expanded before the fallbacks are picked, so their variables resolve, and
    // can raise cautions, even when a fallback ends up being used.
    final String strValA = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
    final String strValB = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    if (funcName.equals(FUNC_NAME_DIVIDE)) {
      if (args.length > 2) {
        divByZeroRetval = args[2];
      }
      if (args.length > 3) {
        nonNumericRetVal = args[3];
      }
    } else {
      if (args.length == 3) {
        nonNumericRetVal = args[2];
      }
    }

    try {
      // BigDecimal keeps exact decimal results; e.g. add(0.1,0.2) gives '0.3'. Surrounding spaces
      // are trimmed, but grouped text such as '1,000' is not a number.
      final BigDecimal valA = new BigDecimal(strValA.trim());
      final BigDecimal valB = new BigDecimal(strValB.trim());

      if (funcName.equals(FUNC_NAME_ADD)) {
        retVal = valA.add(valB).toString();

      } else if (funcName.equals(FUNC_NAME_SUBTRACT)) {
        retVal = valA.subtract(valB).toString();

      } else if (funcName.equals(FUNC_NAME_MULTIPLY)) {
        retVal = valA.multiply(valB).toString();

      } else if (funcName.equals(FUNC_NAME_DIVIDE)) {
        if (valB.compareTo(ZERO_BD) != 0) {
          // Quotients are rounded half-up to 10 places; e.g. divide(1,3) gives '0.3333333333' and
          // divide(10,4) '2.5000000000'.
          retVal = valA.divide(valB, 10, BigDecimal.ROUND_HALF_UP).toString();
        } else if (divByZeroRetval != null) {
          // The divide-by-zero fallback is expanded only when needed; without one the marker
          // '?DivByZero?' is returned.
          retVal = parseValueString(tid, divByZeroRetval, dataColumnNames, dataColumnTypes, totalDataRowNum,
              totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
        } else {
          retVal = "?DivByZero?";
        }

      } else {
        throw new IllegalArgumentException("Invalid arithmetic function name");
      }
    } catch (NumberFormatException nfe) {
      // Without a nonNumeric fallback the exception reaches processFunction, which logs it and
      // keeps the call text.
      if (nonNumericRetVal == null) {
        throw nfe;
      }
      retVal = parseValueString(tid, nonNumericRetVal, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
          groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
    }
    return retVal;
  }

  /**
   * Processes a JasperReports function requiring mathematical operation.
   * 
   * @param tid
   *          The Thread ID
   * @param funcName
   *          the function name
   * @param argString
   *          the argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current row position
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The calculated value
   */
  private String processNumericFunction(final int tid, final String funcName, final String argString,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    String retVal = null;
    int scale = 0;
    int shift = 0;

    final String[] args = parseFuncArgs(tid, argString);
    // abs and sign take one argument; floor, ceil and round take an optional scale; more than two
    // arguments is rejected for all of them.
    if (((args.length > 1) && !funcName.equals(FUNC_NAME_FLOOR)) && !funcName.equals(FUNC_NAME_CEIL)
        && !funcName.equals(FUNC_NAME_ROUND) || args.length > 2) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    final String strVal = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
    BigDecimal val;
    if (args.length == 2) {
      // The scale must expand to a plain integer, so '2.0' fails Integer.parseInt and the call
      // text is kept.
      scale = Integer.parseInt(parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, totalDataRowNum,
          totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale));
    }

    val = new BigDecimal(strVal.trim());
    // A negative scale rounds to the left of the decimal point
    if (scale < 0) {
      // Negative scales work by shifting: round(1234.5,-2) moves the point to 12.345, rounds at
      // scale 0 to 12, then movePointRight(2) gives 1200.
      shift = scale * -1;
      val = val.movePointLeft(shift);
      scale = 0;
    }

    if (funcName.equals(FUNC_NAME_ABS)) {
      retVal = val.abs().toString();

    } else if (funcName.equals(FUNC_NAME_SIGN)) {
      // compareTo gives -1, 0 or 1, so sign returns exactly those strings.
      retVal = Integer.toString(val.compareTo(ZERO_BD));

    } else if (funcName.equals(FUNC_NAME_FLOOR)) {
      // Dividing by 1 at the target scale is how the rounding mode is applied; e.g. floor(-2.5)
      // gives '-3' and floor(2.567,2) gives '2.56'.
      retVal = val.divide(new BigDecimal("1"), scale, BigDecimal.ROUND_FLOOR).movePointRight(shift).toString();

    } else if (funcName.equals(FUNC_NAME_CEIL)) {
      // e.g. ceil(2.1) gives '3' and ceil(-2.1) gives '-2'.
      retVal = val.divide(new BigDecimal("1"), scale, BigDecimal.ROUND_CEILING).movePointRight(shift).toString();

    } else if (funcName.equals(FUNC_NAME_ROUND)) {
      // ROUND_HALF_UP rounds ties away from zero: round(2.5) is '3' and round(-2.5) is '-3'.
      retVal = val.divide(new BigDecimal("1"), scale, BigDecimal.ROUND_HALF_UP).movePointRight(shift).toString();

    } else {
      throw new IllegalArgumentException("Invalid arithmetic function name");
    }

    return retVal;
  }

  /**
   * Processes a JasperReports function requiring testing of a field value for null.
   * 
   * @param tid
   *          The Thread ID
   * @param argString
   *          the argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current row position
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The calculated value
   */
  private String processIsNullFunction(final int tid, final String argString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums, final List<List<ComponentDataRecord>> groupDataSets,
      final Locale componentLocale, final Locale outputLocale) {

    String retVal = null;

    final String[] args = parseFuncArgs(tid, argString);
    // isnull(x) answers 'true' or 'false'; whitespace-only counts as null, while an unresolved
    // reference stays as '$...$' text and so counts as not null.
    if (args.length == 1) {
      final String strValA = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum,
          totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      if (strValA.trim().length() == 0) {
        retVal = "true";
      } else {
        retVal = "false";
      }

    } else if (args.length == 2) {
      // isnull(x, alt) returns the expanded alt when x is blank and an empty string otherwise,
      // never x itself; e.g. isnull($note$,none) gives 'none' for a blank note and '' for 'ok'.
      final String strValA = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum,
          totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

      if (strValA.trim().length() == 0) {
        retVal = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
            groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      } else {
        retVal = "";
      }

    } else {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    return retVal;
  }

  /**
   * Processes a JasperReports function negating a boolean field value.
   * 
   * @param tid
   *          The Thread ID
   * @param argString
   *          the argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current row position
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The calculated value
   */
  private String processNotFunction(final int tid, final String argString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums, final List<List<ComponentDataRecord>> groupDataSets,
      final Locale componentLocale, final Locale outputLocale) {

    String retVal = null;

    final String[] args = parseFuncArgs(tid, argString);

    if (args.length == 1) {
      final String strValA = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum,
          totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

      // Exactly these spellings are negated, keeping their case style: 'TRUE' becomes 'FALSE' and
      // '1' becomes '0'. Anything else, including ' true' with a leading space, leaves retVal
      // null.
      if (strValA.equals("true")) {
        retVal = "false";
      } else if (strValA.equals("false")) {
        retVal = "true";
      } else if (strValA.equals("TRUE")) {
        retVal = "FALSE";
      } else if (strValA.equals("FALSE")) {
        retVal = "TRUE";
      } else if (strValA.equals("True")) {
        retVal = "False";
      } else if (strValA.equals("False")) {
        retVal = "True";
      } else if (strValA.equals("1")) {
        retVal = "0";
      } else if (strValA.equals("0")) {
        retVal = "1";
      }
    }

    // Also reached with more than one argument, because only the one-argument case assigns retVal.
    if (retVal == null) {
      throw new IllegalArgumentException("Invalid function argument, valid argument is \"true\" or \"false\" or \"1\" or \"0\"");
    }

    return retVal;
  }

  /**
   * Processes a JasperReports function requiring string manipulation.
   * 
   * @param tid
   *          The Thread ID
   * @param funcName
   *          the function name
   * @param inString
   *          the argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current row position
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The calculated value
   */
  private String processTextFunction(final int tid, final String funcName, final String inString,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    String retVal;
    retVal = parseValueString(tid, inString, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
        groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
    if (funcName.equals(FUNC_NAME_UPPER)) {
      retVal = retVal.toUpperCase();
    } else if (funcName.equals(FUNC_NAME_LOWER)) {
      retVal = retVal.toLowerCase();
    } else if (funcName.equals(FUNC_NAME_PROPER)) {
      retVal = VRMUtility.toProperCase(retVal);
    } else if (funcName.equals(FUNC_NAME_BLANKZERO)) {
      // Only values that convert to integer 0, with -1 as the default, are blanked; e.g. '0'
      // becomes '' while '5' and 'abc' are kept.
      if (VRMUtility.convertToInt(retVal, -1) == 0) {
        retVal = "";
      }
      // Surrounding quotes are not counted in the length
    } else if (funcName.equals(FUNC_NAME_LEN)) {
      // One pair of matching outer quotes is dropped before counting, so '"abc"' and 'abc' both
      // give 3; quotes reach here because text functions do not go through parseFuncArgs.
      if (retVal.startsWith("\"") && retVal.endsWith("\"") || retVal.startsWith("'") && retVal.endsWith("'")) {
        retVal = retVal.substring(1, retVal.length() - 1);
      }
      retVal = "" + retVal.length();

    } else {
      throw new IllegalArgumentException("Invalid text function name");
    }

    return retVal;
  }

  /**
   * Processes a JasperReports function requiring string comparison.
   * 
   * @param tid
   *          The Thread ID
   * @param funcName
   *          the function name
   * @param argString
   *          the argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current row position
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The calculated value
   */
  private String processStringCompareFunction(final int tid, final String funcName, final String argString,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    String retVal = "";

    final String[] args = parseFuncArgs(tid, argString);
    if (args.length != 2) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    final String strValA = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
    final String strValB = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    if (funcName.equals(FUNC_NAME_STARTSWITH)) {
      // Comparisons are case-sensitive and results are the strings 'true' or 'false'.
      retVal = "" + strValA.startsWith(strValB);
    } else if (funcName.equals(FUNC_NAME_ENDSWITH)) {
      retVal = "" + strValA.endsWith(strValB);
    } else if (funcName.equals(FUNC_NAME_CONTAINS)) {
      retVal = "" + (strValA.indexOf(strValB) >= 0);
    } else if (funcName.equals(FUNC_NAME_FIND)) {
      // find gives the zero-based index of the first occurrence, or -1; e.g. find(abcabc,c) is
      // '2'.
      retVal = "" + strValA.indexOf(strValB);

    } else {
      throw new IllegalArgumentException("Invalid text function name");
    }
    return retVal;
  }

  /**
   * Processes a JasperReports function requiring left or right substring.
   * 
   * @param tid
   *          The Thread ID
   * @param funcName
   *          the function name
   * @param argString
   *          the argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current row position
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The calculated value
   */
  private String processStringLeftRightFunction(final int tid, final String funcName, final String argString,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    String retVal = "false";

    final String[] args = parseFuncArgs(tid, argString);
    if (args.length != 2) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    final String strVal = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    int charCount = 0;
    try {
      // The count must expand to a plain integer; anything else is reported as requiring a
      // positive integer.
      charCount = Integer.parseInt(parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, totalDataRowNum,
          totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale));
    } catch (NumberFormatException nfe) {
      throw new IllegalArgumentException("Positive integer value required");
    }

    if (charCount < 0) {
      throw new IllegalArgumentException("Positive integer value required");
    } else if (charCount == 0) {
      retVal = "";
    } else if (charCount >= strVal.length()) {
      // A count at or above the length returns the whole value, so left(abc,10) is 'abc'.
      retVal = strVal;
    } else if (funcName.equals(FUNC_NAME_LEFT)) {
      // left(abcdef,2) is 'ab'; right(abcdef,2) takes the last two characters, 'ef'.
      retVal = strVal.substring(0, charCount);
    } else if (funcName.equals(FUNC_NAME_RIGHT)) {
      retVal = strVal.substring(strVal.length() - charCount);
    } else {
      throw new IllegalArgumentException("Invalid text function name");
    }
    return retVal;
  }

  /**
   * Processes a JasperReports function requiring mid substring.
   * 
   * @param tid
   *          The Thread ID
   * @param inString
   *          The input string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current row position
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The calculated value
   */
  private String processMidFunction(final int tid, final String inString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    // mid(text, from, to) uses a zero-based start and an exclusive end, like String.substring, not
    // a start and a length.
    final String[] args = parseFuncArgs(tid, inString);
    if (args.length != 3) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    // Get the string value
    String retVal = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
        groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    // Get start position and end position needed
    int iFrom = Integer.parseInt(parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale));

    int iTo = Integer.parseInt(parseValueString(tid, args[2], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale));

    // Both positions are clamped into 0..length, so out-of-range values do not throw; e.g.
    // mid(abcdef,1,3) is 'bc', mid(abcdef,4,99) is 'ef' and mid(abcdef,3,2) is ''.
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

    // If end position is at most as big as the start position, return no substring
    if (iTo > iFrom) {
      retVal = retVal.substring(iFrom, iTo);
    } else {
      retVal = "";
    }
    return retVal;
  }

  /**
   * Processes a JasperReports function requiring string replacement.
   * 
   * @param tid
   *          The Thread ID
   * @param inString
   *          The input string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current row position
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The calculated value
   */
  private String processStringReplaceFunction(final int tid, final String inString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    // Parse arguments
    final String[] args = parseFuncArgs(tid, inString);
    if (args.length != 3) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    // Get value to use
    String retVal = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
        groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    // Determine values to replace
    String strFrom = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
        groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
    // All three arguments are expanded before replacing; the replacement is literal text, not a
    // regex, and covers every occurrence, e.g. replace(a-b-c,-,+) gives 'a+b+c'.
    String strTo = parseValueString(tid, args[2], dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
        groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    // Perform replacement
    retVal = retVal.replace(strFrom, strTo);

    return retVal;
  }

  /**
   * Processes a JasperReports function requiring output formatting.
   * 
   * @param tid
   *          The Thread ID
   * @param funcName
   *          the function name
   * @param inString
   *          the input string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current total data row position
   * @param totalDataSet
   *          The complete data set
   * @param groupLevel
   *          The group level of any variables/functions
   * @param groupItemNums
   *          The current item count values for each group level
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The formatted value string
   * 
   * @throws ParseException
   *           the parse exception
   */
  private String processFormatFunction(final int tid, final String funcName, final String inString,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale)
      throws ParseException {

    // All four functions take (value, format); a format containing commas must be quoted, e.g.
    // "#,##0.00", so parseFuncArgs keeps it as one argument and strips the quotes.
    final String[] args = parseFuncArgs(tid, inString);
    if (args.length != 2) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    String retVal;
    retVal = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet, groupLevel,
        groupItemNums, groupDataSets, componentLocale, outputLocale);

    String strFormat = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
        groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    if (funcName.equals(FUNC_NAME_FORMATNUMBER)) {
      // A failed /eval inside the value is kept visible as '/formatnumber(#ERROR,format)' rather
      // than being fed to the number formatter.
      if (retVal.equals(EVAL_FUNCTION_ERROR)) {
        log.warn("Non numeric operand evaluating " + args[0]);
        return FUNC_START + FUNC_NAME_FORMATNUMBER + "(" + EVAL_FUNCTION_ERROR + "," + strFormat + ")";
      }
      // Text that is not a number makes formatDouble throw NumberFormatException; processFunction
      // catches it and keeps the call text.
      retVal = formatDouble(retVal, strFormat, componentLocale, outputLocale);

    } else if (funcName.equals(FUNC_NAME_FORMATDATE)) {
      retVal = formatDate(retVal, strFormat, outputLocale, componentLocale);

    } else if (funcName.equals(FUNC_NAME_FORMATSEQUENCE)) {
      retVal = formatSequence(retVal, strFormat);

    } else if (funcName.equals(FUNC_NAME_PARSEDATE)) {
      retVal = parseDate(retVal, strFormat);

    } else {
      throw new IllegalArgumentException("Invalid text function name");
    }
    return retVal;
  }

  /**
   * Processes a JasperReports function adding days, months or years to a date.
   * 
   * @param tid
   *          The Thread ID
   * @param funcName
   *          the function name
   * @param inString
   *          the input string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current total data row position
   * @param totalDataSet
   *          The complete data set
   * @param groupLevel
   *          The group level of any variables/functions
   * @param groupItemNums
   *          The current item count values for each group level
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The formatted value string
   * 
   * @throws ParseException
   *           the parse exception
   */
  private String processCalendarAddFunction(final int tid, final String funcName, final String inString,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale)
      throws ParseException {

    final String[] args = parseFuncArgs(tid, inString);
    // Takes (date, delta[, format]).
    if (args.length != 2 && args.length != 3) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    String dateStr = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
        groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    // A blank date gives blank output, so missing data does not raise an error.
    if ((dateStr == null) || (dateStr.trim().length() <= 0)) {
      return "";
    } else {
      // The date must be in the STD_DATE_FORMATTER or STD_DATE_ALT_FORMATTER pattern; anything
      // else throws ParseException and the call text is kept.
      final Date date = getDefaultDataFormatDate(dateStr);
      // A fresh calendar in the default time zone; only the field being added changes.
      final GregorianCalendar calendar = new GregorianCalendar();
      calendar.setTime(date);

      final String deltaStr = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, totalDataRowNum,
          totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

      if ((deltaStr != null) && (deltaStr.trim().length() > 0)) {
        // The delta is parsed as a double and truncated toward zero, so '2.9' adds 2 and '-1.5'
        // subtracts 1; a blank delta leaves the date unchanged but still reformats it.
        final int deltaVal = (int) Double.parseDouble(deltaStr);
        if (funcName.equals(FUNC_NAME_ADDDAYS)) {
          calendar.add(Calendar.DAY_OF_MONTH, deltaVal);
        } else if (funcName.equals(FUNC_NAME_ADDMONTHS)) {
          // Calendar.add clamps the day when the target month is shorter, e.g. adding one month to
          // the 31st of January gives the last day of February.
          calendar.add(Calendar.MONTH, deltaVal);
        } else if (funcName.equals(FUNC_NAME_ADDYEARS)) {
          calendar.add(Calendar.YEAR, deltaVal);
        } else {
          throw new IllegalArgumentException("Invalid calendar function name");
        }
      }

      if (args.length == 3) {
        final String strFormat = parseValueString(tid, args[2], dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
        // With a format the result is written in the output locale, whatever the autoLocalisation
        // flag says.
        return formatDate(calendar.getTime(), strFormat, outputLocale);
      } else {
        // Without one it is written in the standard pattern, ready to feed another date function.
        return STD_DATE_FORMATTER.format(calendar.getTime());
      }
    }
  }

  /**
   * Processes a JasperReports function requiring day of month manipulation.
   * 
   * @param tid
   *          The Thread ID
   * @param funcName
   *          the function name
   * @param inString
   *          the input string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current total data row position
   * @param totalDataSet
   *          The complete data set
   * @param groupLevel
   *          The group level of any variables/functions
   * @param groupItemNums
   *          The current item count values for each group level
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The formatted value string
   * 
   * @throws ParseException
   *           the parse exception
   */
  private String processDayOfMonthFunction(final int tid, final String funcName, final String inString,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale)
      throws ParseException {

    final String[] args = parseFuncArgs(tid, inString);
    // Takes (date[, format]); the optional format behaves as in processCalendarAddFunction.
    if (args.length != 1 && args.length != 2) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    String dateStr = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
        groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    if ((dateStr == null) || (dateStr.trim().length() <= 0)) {
      return "";
    } else {
      final Date date = getDefaultDataFormatDate(dateStr);
      final GregorianCalendar calendar = new GregorianCalendar();
      calendar.setTime(date);

      if (funcName.equals(FUNC_NAME_FIRSTDAYOFMONTH)) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
      } else if (funcName.equals(FUNC_NAME_LASTDAYOFMONTH)) {
        // getActualMaximum accounts for month lengths and leap years, e.g. 28 or 29 for February.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
      } else {
        throw new IllegalArgumentException("Invalid calendar function name");
      }

      if (args.length == 2) {
        final String strFormat = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, totalDataRowNum,
            totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
        return formatDate(calendar.getTime(), strFormat, outputLocale);
      } else {
        return STD_DATE_FORMATTER.format(calendar.getTime());
      }
    }
  }

  /**
   * Processes a JasperReports function moving a date to a month, quarter or year boundary.
   * 
   * @param tid
   *          The Thread ID
   * @param funcName
   *          the function name
   * @param inString
   *          the input string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current total data row position
   * @param totalDataSet
   *          The complete data set
   * @param groupLevel
   *          The group level of any variables/functions
   * @param groupItemNums
   *          The current item count values for each group level
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The formatted value string
   * 
   * @throws ParseException
   *           the parse exception
   */
  private String processDateFunction(final int tid, final String funcName, final String inString,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale)
      throws ParseException {

    final String[] args = parseFuncArgs(tid, inString);
    // Takes exactly one date and always returns the standard pattern; there is no format argument.
    if (args.length != 1) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    final String dateStr = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    if ((dateStr == null) || (dateStr.trim().length() <= 0)) {
      return "";
    } else {
      final Date date = getDefaultDataFormatDate(dateStr);
      final GregorianCalendar calendar = new GregorianCalendar();
      calendar.setTime(date);

      if (funcName.equals(FUNC_NAME_MONTHEND)) {
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
      } else if (funcName.equals(FUNC_NAME_QUARTEREND)) {
        // Calendar months are zero-based, so (MONTH+1)%3==0 marks March, June, September and
        // December; e.g. a date in May (MONTH 4) steps once to June and becomes the last day of
        // June.
        while ((calendar.get(Calendar.MONTH) + 1) % 3 > 0) {
          calendar.add(Calendar.MONTH, 1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

      } else if (funcName.equals(FUNC_NAME_LASTMONTHEND)) {
        // Moving back one month clamps the day where needed, and the day is then set to the
        // month's last day.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
      } else if (funcName.equals(FUNC_NAME_LASTQUARTEREND)) {
        // Three months back lands in the previous quarter, then steps forward to its last month;
        // e.g. May goes to February, then to March, and the last day of March is returned.
        calendar.add(Calendar.MONTH, -3);
        while ((calendar.get(Calendar.MONTH) + 1) % 3 > 0) {
          calendar.add(Calendar.MONTH, 1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

      } else if (funcName.equals(FUNC_NAME_MONTHSTART)) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
      } else if (funcName.equals(FUNC_NAME_QUARTERSTART)) {
        // MONTH%3==0 marks January, April, July and October; e.g. May (4) steps back to April (3),
        // then day 1 is set.
        while ((calendar.get(Calendar.MONTH)) % 3 > 0) {
          calendar.add(Calendar.MONTH, -1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
      } else if (funcName.equals(FUNC_NAME_LASTMONTHSTART)) {
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
      } else if (funcName.equals(FUNC_NAME_LASTQUARTERSTART)) {
        calendar.add(Calendar.MONTH, -3);
        while ((calendar.get(Calendar.MONTH)) % 3 > 0) {
          calendar.add(Calendar.MONTH, -1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);

      } else if (funcName.equals(FUNC_NAME_LASTYEAREND)) {
        // A separate calendar is used for the probe, so calendar is not moved by it.
        final GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(calendar.getTime());
        final int yearA = gc.get(Calendar.YEAR);
        gc.add(Calendar.DAY_OF_MONTH, 1); // crosses 1st-Jan if already at year end
        final int yearB = gc.get(Calendar.YEAR);
        // If adding a day keeps the same year the date is not 31 December, so it moves to 31
        // December of the previous year; a date already on 31 December is returned as it is.
        if (yearA == yearB) {
          calendar.set(Calendar.YEAR, yearA - 1);
          calendar.set(Calendar.MONTH, 11);
          calendar.set(Calendar.DAY_OF_MONTH, 31);
        }

      } else {
        throw new IllegalArgumentException("Invalid calendar function name");
      }

      return STD_DATE_FORMATTER.format(calendar.getTime());
    }
  }

  /**
   * Processes a JasperReports function extracting a value from a date.
   * 
   * @param tid
   *          The Thread ID
   * @param funcName
   *          the function name
   * @param inString
   *          the input string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current total data row position
   * @param totalDataSet
   *          The complete data set
   * @param groupLevel
   *          The group level of any variables/functions
   * @param groupItemNums
   *          The current item count values for each group level
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The formatted value string
   * 
   * @throws ParseException
   *           the parse exception
   */
  private String processDateValueFunction(final int tid, final String funcName, final String inString,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale)
      throws ParseException {

    String retVal = "";

    final String[] args = parseFuncArgs(tid, inString);
    if (args.length != 1) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    final String dateStr = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    if ((dateStr == null) || (dateStr.trim().length() <= 0)) {
      return retVal;
    } else {
      final Date date = getDefaultDataFormatDate(dateStr);
      final GregorianCalendar calendar = new GregorianCalendar();
      calendar.setTime(date);

      if (funcName.equals(FUNC_NAME_DAY)) {
        retVal = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
      } else if (funcName.equals(FUNC_NAME_DAYOFWEEK)) {
        // DAY_OF_WEEK follows Calendar numbering, Sunday = 1 through Saturday = 7.
        retVal = Integer.toString(calendar.get(Calendar.DAY_OF_WEEK));
      } else if (funcName.equals(FUNC_NAME_DAYOFYEAR)) {
        retVal = Integer.toString(calendar.get(Calendar.DAY_OF_YEAR));
      } else if (funcName.equals(FUNC_NAME_WEEKOFYEAR)) {
        // WEEK_OF_YEAR follows the default locale's first-day-of-week and minimal-days rules.
        retVal = Integer.toString(calendar.get(Calendar.WEEK_OF_YEAR));
      } else if (funcName.equals(FUNC_NAME_MONTH)) {
        retVal = Integer.toString(calendar.get(Calendar.MONTH) + 1);
      } else if (funcName.equals(FUNC_NAME_QUARTER)) {
        // Quarter from the zero-based month: e.g. MONTH 4 (May) gives 4/3+1 = 2.
        retVal = Integer.toString((calendar.get(Calendar.MONTH) / 3) + 1);
      } else if (funcName.equals(FUNC_NAME_YEAR)) {
        // The '0000' pattern gives at least four digits, e.g. year 99 becomes '0099'.
        retVal = YEAR_FORMATTER.format(calendar.get(Calendar.YEAR));
      } else {
        throw new IllegalArgumentException("Invalid calendar function name");
      }

      return retVal;
    }
  }

  /**
   * Processes a JasperReports function requiring a new date to be constructed.
   * 
   * @param tid
   *          The Thread ID
   * @param inString
   *          the input string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current total data row position
   * @param totalDataSet
   *          The complete data set
   * @param groupLevel
   *          The group level of any variables/functions
   * @param groupItemNums
   *          The current item count values for each group level
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The Component data Locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The formatted date string
   * 
   * @throws ParseException
   *           the parse exception
   */
  private String processNewDateFunction(final int tid, final String inString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale)
      throws ParseException {

    final String[] args = parseFuncArgs(tid, inString);
    if (args.length != 3) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    // date(day, month, year) with a one-based month; each part must expand to a plain integer.
    final int day = Integer.parseInt(parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale));
    final int month = Integer.parseInt(parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale));
    final int year = Integer.parseInt(parseValueString(tid, args[2], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale));

    final GregorianCalendar calendar = new GregorianCalendar(LOCALE);
    // GregorianCalendar is lenient by default, so out-of-range parts roll over; e.g. day 32 of
    // month 1 becomes the 1st of February.
    calendar.set(year, month - 1, day, 0, 0, 0);

    return STD_DATE_FORMATTER.format(calendar.getTime());
  }

  /**
   * Processes a JasperReports function requiring the number of days between two dates.
   * 
   * @param tid
   *          The Thread ID
   * @param inString
   *          the input string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current total data row position
   * @param totalDataSet
   *          The complete data set
   * @param groupLevel
   *          The group level of any variables/functions
   * @param groupItemNums
   *          The current item count values for each group level
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The Component data Locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The number of days between the two dates
   * 
   * @throws ParseException
   *           the parse exception
   */
  private String processDaysBetweenFunction(final int tid, final String inString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale)
      throws ParseException {

    String retVal = "";

    final String[] args = parseFuncArgs(tid, inString);

    if (args.length != 2) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    final String dateStr1 = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
    final String dateStr2 = parseValueString(tid, args[1], dataColumnNames, dataColumnTypes, totalDataRowNum,
        totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    // Either date blank gives ''.
    if ((dateStr1 == null) || (dateStr1.trim().length() <= 0) || (dateStr2 == null) || (dateStr2.trim().length() <= 0)) {
      return retVal;
    } else {
      final Date date1 = getDefaultDataFormatDate(dateStr1);
      final GregorianCalendar calendar1 = new GregorianCalendar();
      calendar1.setTime(date1);

      final Date date2 = getDefaultDataFormatDate(dateStr2);
      final GregorianCalendar calendar2 = new GregorianCalendar();
      calendar2.setTime(date2);

      // Second date minus first, in whole days truncated toward zero: a later second date gives a
      // positive count, and two dates 36 hours apart give 1.
      retVal = Long.toString((calendar2.getTimeInMillis() - calendar1.getTimeInMillis()) / (3600 * 1000 * 24));
    }
    return retVal;
  }

  /**
   * Processes a JasperReports function requiring conditional logic.
   * 
   * @param tid
   *          The Thread ID
   * @param inString
   *          the input string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          The current total data row position
   * @param totalDataSet
   *          The complete data set
   * @param groupLevel
   *          The group level of any variables/functions
   * @param groupItemNums
   *          The current item count values for each group level
   * @param groupDataSets
   *          The group totals to use if a function rather than column value is needed
   * @param componentLocale
   *          The Component data Locale
   * @param outputLocale
   *          The desired output locale
   * 
   * @return The parsed value of the selected branch
   * 
   * @throws ParseException
   *           the parse exception
   */
  private String processIfFunction(final int tid, final String inString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale)
      throws ParseException {

    final String[] args = parseFuncArgs(tid, inString);
    // Takes (condition, then, else).
    if (args.length != 3) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    String retVal;
    // Only the chosen branch is expanded, so the other branch's variables and calls are not
    // resolved and raise no cautions.
    if (evaluateExpression(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet, groupLevel,
        groupItemNums, groupDataSets, componentLocale, outputLocale)) {
      // Branch text has had its top-level quotes removed by parseFuncArgs, so "a, b" arrives as a,
      // b.
      retVal = args[1];
    } else {
      retVal = args[2];
    }

    retVal = parseValueString(tid, retVal, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet, groupLevel,
        groupItemNums, groupDataSets, componentLocale, outputLocale);
    return retVal;
  }

  /**
   * Processes a JasperReports function requiring translation of a value.
   * 
   * @param tid
   *          the tid
   * @param inString
   *          the in string
   * @param dataColumnNames
   *          the data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          the total data row num
   * @param totalDataSet
   *          the total data set
   * @param groupLevel
   *          the group level
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          the group data sets
   * @param componentLocale
   *          the component locale
   * @param outputLocale
   *          the output locale
   * 
   * @return The translated text string
   * 
   * @throws Exception
   *           the exception
   */
  private String processTranslateFunction(final int tid, final String inString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums, final List<List<ComponentDataRecord>> groupDataSets,
      final Locale componentLocale, final Locale outputLocale) throws Exception {

    final String[] args = parseFuncArgs(tid, inString);
    // translate(text[, outputLang[, inputLang]]); missing languages default to the codes of the
    // output and component locales.
    if (args.length <= 0 || args.length > 3) {
      throw new IllegalArgumentException("Invalid function arguments");
    }

    String retVal = parseValueString(tid, args[0], dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
        groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

    final TranslationData transData = new TranslationData();
    if (args.length == 3) {
      // Language arguments are used exactly as given, without being expanded.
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

    boolean translationSuccessful = false;
    try {
      // A VermilionNonFatalException means no translation was found; retVal then keeps the
      // untranslated, already expanded text.
      retVal = new TranslateXML(tid).translateText(transData);
      translationSuccessful = true;
    } catch (VermilionNonFatalException e) {
      log.warn("No translation from " + transData.getInputLanguage() + " to " + transData.getOutputLanguage()
          + " found for \"" + transData.getInputText() + "\"");
    }

    if (translationSuccessful) {
      // Translated text is expanded again, so variables and calls inside a translation are
      // resolved.
      retVal = parseValueString(tid, retVal, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet, groupLevel,
          groupItemNums, groupDataSets, componentLocale, outputLocale);
    }
    return retVal;
  }

  /**
   * Process eval function.
   * 
   * @param tid
   *          the tid
   * @param funcName
   *          the function name
   * @param argString
   *          the argument string
   * @param dataColumnNames
   *          the data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataRowNum
   *          the total data row num
   * @param totalDataSet
   *          the total data set
   * @param groupLevel
   *          the group level
   * @param groupItemNums
   *          the group item nums
   * @param groupDataSets
   *          the group data sets
   * @param componentLocale
   *          the component locale
   * @param outputLocale
   *          the output locale
   * 
   * @return the string
   */
  private String processEvalFunction(final int tid, final String funcName, final String argString,
      final List<String> dataColumnNames, final List<String> dataColumnTypes, final int totalDataRowNum,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    String retVal = "";
    // These flags pick the final step: the evaluator for arithmetic text, a direct comparison for
    // text with one comparison operator, and an empty result with a warning otherwise.
    boolean isInfix = false;
    boolean isConditional = false;

    // The whole /eval argument must be one expression; a top-level comma makes args.length greater
    // than 1.
    final String[] args = parseFuncArgs(tid, argString);
    String strVal = args[0];

    if (args.length != 1) {
      retVal = "";
      log.warn("Invalid function argument /" + FUNC_NAME_EVAL + "(" + args[0] + ")");

    } else {
      // Any of these characters marks the text as arithmetic and sends it to the evaluator; '('
      // counts too, so any remaining call such as abs(...) also makes it infix.
      final String operands = PLUS_SIGN + MINUS_SIGN + MULT_SIGN + DIV_SIGN + MOD_SIGN + POW_SIGN + BRACK_OPEN_SIGN
          + BRACK_CLOSE_SIGN;
      // Each two-character operator is listed before its one-character prefix, so '>=' is found
      // before '>' in the scan below.
      final String[] comparisonOperators = { EQUAL_SIGN, NON_EQUAL_SIGN, NON_EQUAL_SIGN_2, GREATER_THAN_EQUAL_SIGN,
          GREATER_SIGN, LESS_THAN_EQUAL_SIGN, LESS_SIGN };

      // The only calls allowed inside /eval; neg exists only here.
      final List<String> validEvalFunctions = Arrays.asList(new String[] { FUNC_NAME_MAX, FUNC_NAME_MIN,
          FUNC_NAME_CEIL, FUNC_NAME_FLOOR, FUNC_NAME_ABS, FUNC_NAME_NEG });
      String functionName = "";
      String condition = "";
      // Scanning starts after the first '/', or at 0 when there is none, since indexOf gives -1.
      final int firstSlashIndex = strVal.indexOf(FUNC_START);
      int bracketIndex = 0;
      final int totalLength = strVal.length();
      /*
       * Checks the names of functions used within the expression; only the functions allowed inside /eval are
       * accepted.
       */
      for (int i = firstSlashIndex + 1; i < totalLength; i++) {

        // Each non-blank, non-digit position is tried as the start of a name ending at the next
        // '('; e.g. in '/abs($x$)+/round(2.5)' 'abs' is allowed and skipped, while 'round' is a
        // known function outside the allowed list and yields #ERROR. Text that is not a known
        // function name is ignored here.
        if (!strVal.substring(i, i + 1).trim().equals("")
            && !NumberValidator.isValidInt(strVal.substring(i, i + 1))) {

          bracketIndex = strVal.substring(i).indexOf('(');
          if (bracketIndex != -1) {
            bracketIndex = bracketIndex + i;
            functionName = strVal.substring(i, bracketIndex);
            if (ComponentUtility.funcList.contains(functionName)) {

              if (!validEvalFunctions.contains(functionName)) {
                log.warn("Invalid expression " + strVal);
                retVal = EVAL_FUNCTION_ERROR;
                return retVal;

              } else {
                // Jump to the bracket so the rest of an allowed name is not tested as a name of
                // its own.
                i = bracketIndex;
              }
            }
          }
        }

      }

      // startingPosition holds the index of an opening '$' until its partner is found, and -1
      // otherwise.
      String temp = "";
      int startingPosition = -1;
      /*
       * Resolves each $...$ variable on its own, so that a variable resolving to empty text is reported rather than
       * passed into the evaluator.
       */
      for (int i = 0; i < strVal.length(); i++) {
        // '$' characters are paired in order, so '$a$+$b$' resolves '$a$' then '$b$'; a variable
        // that expands to an empty string aborts with #ERROR rather than leaving a gap such as
        // '+3' in the expression.
        if (strVal.charAt(i) == VAR_LIMITER) {
          if (startingPosition == -1) {
            startingPosition = i;
          } else {
            temp = parseValueString(tid, strVal.substring(startingPosition, i + 1), dataColumnNames, dataColumnTypes,
                totalDataRowNum, totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
            if (temp.equals("")) {
              log.warn("Non numeric operand evaluating " + args[0]);
              return EVAL_FUNCTION_ERROR;
            } else {
              startingPosition = -1;
            }

          }
        }

      }
      // Expanding the whole text resolves variables and any calls the main engine can compute;
      // calls it cannot compute stay as written for the rewriting loop below.
      strVal = parseValueString(tid, strVal, dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet, groupLevel,
          groupItemNums, groupDataSets, componentLocale, outputLocale);
      // Make sure the eval functions have / in front.
      for (final String evalFunction : validEvalFunctions) {
        // Inserts FUNC_START before the first occurrence of each allowed name found anywhere in
        // the text.
        if (strVal.contains(evalFunction)) {
          strVal = strVal.substring(0, strVal.indexOf(evalFunction)) + FUNC_START
              + strVal.substring(strVal.indexOf(evalFunction));
        }

      }

      // isInfix is still false here, so the scan always runs; it stops at the first operator
      // character found.
      if (!isInfix) {
        for (int i = 0; i < operands.length(); i++) {
          for (int j = 0; j < strVal.length(); j++) {

            if (Character.toString(operands.charAt(i)).equals(Character.toString(strVal.charAt(j)))) {
              isInfix = true;
              break;
            }
          }
          if (isInfix) {
            break;
          }
        }
      }

      // Only text without arithmetic characters is searched for a comparison operator.
      if (!isInfix && !isConditional) {
        temp = "";
        /*
         * Find the first comparison operator, checking each character on its own and together with the next one
         * (e.g. the <> operator).
         */
        for (int i = 0; i < strVal.length(); i++) {

          // temp pairs the character with its successor so two-character operators are seen; e.g.
          // in '3>=2' at i=1, '>' alone matches none of '==', '!=' and '<>', and '>=' then matches
          // temp before the plain '>' entry is reached.
          temp = Character.toString(strVal.charAt(i))
          // Loop until the last character
              + (i < strVal.length() - 1 ? Character.toString(strVal.charAt(i + 1)) : "");
          for (int j = 0; j < comparisonOperators.length; j++) {

            if (comparisonOperators[j].equals(Character.toString(strVal.charAt(i)))) {
              condition = comparisonOperators[j];
              isConditional = true;
            } else if (comparisonOperators[j].equals(temp)) {
              // condition starts empty and the scan stops at the first match, so this yields just
              // the two-character operator.
              condition = condition + temp;
              isConditional = true;
            }
            if (isConditional) {
              break;
            }

          }
          if (isConditional) {
            break;
          }
        }
      }

      int funcEnd;
      String funcString;
      BigDecimal absoluteValue;
      final StringBuilder sbuf = new StringBuilder();

      if (strVal != null) {
        final char[] chInput = strVal.toCharArray();
        for (int i = 0; i < chInput.length; i++) {
          switch (chInput[i])

          {
          // Possible function reference
          case FUNC_START:

            funcEnd = -1;
            // Each recognised call is rewritten to a number where possible, using the text between
            // its first '(' and first ')'.
            if ((funcEnd = isValidFunc(chInput, i)) > 0) {

              funcString = strVal.substring(i, funcEnd + 1);
              // min and max are handled in the else branch; neg, abs and any other call are
              // handled here.
              if (!funcString.contains(FUNC_NAME_MAX) && !funcString.contains(FUNC_NAME_MIN)) {

                if (funcString.contains(FUNC_NAME_NEG)) {
                  final String value = funcString.substring(funcString.indexOf('(') + 1,
                      funcString.indexOf(')'));
                  if (!value.trim().equals("")) {
                    // neg(x) evaluates x and multiplies the result by -1.
                    final String results = evaluatorResults(value);

                    if (results.equals(EVAL_FUNCTION_ERROR)) {
                      return results;
                    } else {
                      sbuf.append(new BigDecimal(results).multiply(new BigDecimal(-1)));
                    }
                  } else {
                    log.warn("Non numeric operand evaluating " + args[0]);
                    return EVAL_FUNCTION_ERROR;
                  }
                  // To determine the absolute value of a number
                } else if (funcString.contains(FUNC_NAME_ABS)) {
                  final String value = funcString.substring(funcString.indexOf('(') + 1,
                      funcString.indexOf(')'));
                  if (!value.trim().equals("")) {
                    final String results = evaluatorResults(value);

                    if (results.equals(EVAL_FUNCTION_ERROR)) {
                      return results;
                    }
                    absoluteValue = new BigDecimal(results);
                    // compareTo returning -1 is the negative case; non-negative values are
                    // appended unchanged.
                    if (absoluteValue.compareTo(ZERO_BD) == -1) {
                      sbuf.append(absoluteValue.multiply(new BigDecimal(-1)));
                    } else {
                      sbuf.append(absoluteValue.toString());
                    }
                  } else {
                    log.warn("Non numeric operand evaluating " + args[0]);
                    return EVAL_FUNCTION_ERROR;
                  }

                } else {
                  // For other functions other than min and max just append.
                  sbuf.append(funcString);
                }
              } else {

                // min and max are only evaluated when given comma separated parameters
                if (funcString.contains(",")) {
                  // The parameters between the first '(' and first ')' are split on commas, and
                  // each must be a plain decimal because no evaluator is applied to them.
                  final String[] funcParam = funcString.substring(funcString.indexOf('(') + 1,
                      funcString.indexOf(')')).split(",");
                  // Should only take only 2 parameters
                  if (funcParam.length == 2) {
                    if (!funcParam[0].trim().equals("") && !funcParam[1].trim().equals("")) {
                      final BigDecimal xValue = new BigDecimal(funcParam[0]);
                      final BigDecimal yValue = new BigDecimal(funcParam[1]);
                      final int returnVal = xValue.compareTo(yValue);
                      if (funcString.contains(FUNC_NAME_MAX)) {
                        // On a tie both max and min append yValue, which equals xValue.
                        if (returnVal == 1) {
                          sbuf.append(xValue);
                        } else {
                          sbuf.append(yValue);
                        }

                      } else if (funcString.contains(FUNC_NAME_MIN)) {
                        if (returnVal == -1) {
                          sbuf.append(xValue);
                        } else {
                          sbuf.append(yValue);
                        }
                      }

                    } else {
                      log.warn("Non numeric operand evaluating " + args[0]);
                      return EVAL_FUNCTION_ERROR;
                    }
                  }
                }
              }

              // Skip past the call's closing ')'.
              i = funcEnd;
            }
            // Function format invalid, treat slash as literal value
            else {
              sbuf.append(chInput[i]);
            }

            break;

          default:
            sbuf.append(chInput[i]);

          }
        }
      }
      // The rewritten text is expanded once more, so variables or calls produced by the rewriting
      // are resolved.
      retVal = parseValueString(tid, sbuf.toString(), dataColumnNames, dataColumnTypes, totalDataRowNum, totalDataSet,
          groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);

      // Every remaining character must be a digit, '.', whitespace or an operator or comparison
      // symbol; a leftover letter, such as from an unresolved variable or unknown call, gives
      // #ERROR before the evaluator runs.
      for (int i = 0; i < retVal.length(); i++) {

        temp = Character.toString(retVal.charAt(i));
        if (!temp.equals(".") && !temp.trim().equals("") && !temp.contains("=") && !temp.contains(PLUS_SIGN)
            && !temp.contains(MINUS_SIGN) && !temp.contains(MULT_SIGN) && !temp.contains(DIV_SIGN)
            && !temp.contains(MOD_SIGN) && !temp.contains(POW_SIGN) && !BRACK_OPEN_SIGN.contains(temp)
            && !BRACK_CLOSE_SIGN.contains(temp) && !"!".contains(temp) && !">".contains(temp)
            && !"<".contains(temp) && !NumberValidator.isValidDecimal(temp)) {
          log.warn("Non numeric operand evaluating " + args[0]);
          return EVAL_FUNCTION_ERROR;
        }
      }

      if (isInfix) {
        // Arithmetic text is handed to ExpressionEvaluator through evaluatorResults.
        retVal = evaluatorResults(retVal);

      } else if (isConditional) {
        // Sides are split from strVal, the text before rewriting, with condition used as a regular
        // expression; none of the operator characters is special there, so '3>=2' splits to '3'
        // and '2'.
        final String[] leftRightvalues = strVal.split(condition);
        // Reset so the flag can now carry the comparison result.
        isConditional = false;

        if (leftRightvalues.length >= 2) {

          if (NumberValidator.isValidDecimal(leftRightvalues[0]) && NumberValidator.isValidDecimal(leftRightvalues[1])) {
            final BigDecimal lhs = new BigDecimal(leftRightvalues[0].trim());
            final BigDecimal rhs = new BigDecimal(leftRightvalues[1].trim());
            if (condition.equals(EQUAL_SIGN)) {
              // BigDecimal.compareTo ignores scale, so '2.0==2' is true.
              isConditional = (lhs.compareTo(rhs) == 0 ? true : false);
            } else if (condition.equals(NON_EQUAL_SIGN_2) || condition.equals(NON_EQUAL_SIGN)) {
              isConditional = (lhs.compareTo(rhs) != 0 ? true : false);
            } else if (condition.equals(GREATER_SIGN)) {
              isConditional = (lhs.compareTo(rhs) > 0 ? true : false);
            } else if (condition.equals(LESS_SIGN)) {
              isConditional = (lhs.compareTo(rhs) < 0 ? true : false);
            } else if (condition.equals(GREATER_THAN_EQUAL_SIGN)) {
              isConditional = (lhs.compareTo(rhs) >= 0 ? true : false);
            } else if (condition.equals(LESS_THAN_EQUAL_SIGN)) {
              isConditional = (lhs.compareTo(rhs) <= 0 ? true : false);
            } else {
              throw new IllegalArgumentException("Invalid condition argument");
            }
            if (isConditional) {
              // Comparisons yield '1' or '0'; e.g. '3>=2' gives '1'.
              retVal = "1";
            } else {
              retVal = "0";
            }

          } else {
            log.warn("Non-numeric operand evaluating /" + FUNC_NAME_EVAL + "(" + args[0] + ")");
            retVal = EVAL_FUNCTION_ERROR;
          }
        } else {
          retVal = "";
          log.warn("Invalid function argument /" + FUNC_NAME_EVAL + "(" + args[0] + ")");

        }
      } else {
        retVal = "";
        log.warn("Invalid function argument /" + FUNC_NAME_EVAL + "(" + args[0] + ")");
      }
    }
    return retVal;
  }

  /**
   * Evaluates an /eval expression with the ExpressionEvaluator, logging any errors.
   * 
   * @param value
   *          the expression to evaluate
   * @return the evaluated value, or EVAL_FUNCTION_ERROR if the evaluator reported errors
   */
  private String evaluatorResults(final String value) {
    // A new evaluator for each call; its value is read before the error list is checked.
    final ExpressionEvaluator evaluator = new ExpressionEvaluator(value);
    String result = evaluator.getValue().toString();
    if (evaluator.getErrorsList().size() > 0) {
      // Remove Duplicates
      final List<String> removeDuplicateMsgs = new ArrayList<String>();
      // Each distinct message is logged once, in the order first seen.
      for (final String error : evaluator.getErrorsList()) {
        if (!removeDuplicateMsgs.contains(error)) {
          log.warn(error);
          removeDuplicateMsgs.add(error);
        }

      }
      // The error list is emptied on both paths before returning.
      evaluator.emptyErrorsList();
      return EVAL_FUNCTION_ERROR;

    } else {
      evaluator.emptyErrorsList();
      return result;
    }
  }

  /**
   * Decides an /if condition: a single operand is true when it is a non-zero number or the text
   * 'true' in any case, while 'left op right' compares numerically when both sides are decimals,
   * then as dates, then as strings; both sides are expanded before comparing.
   */
  private boolean evaluateExpression(final int tid, final String expression, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final int totalDataRowNum, final List<ComponentDataRecord> totalDataSet,
      final int groupLevel, final List<Integer> groupItemNums,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale) {

    boolean retVal = false;

    // parseIfExpression splits at the first run of =, !, < or > outside quotes and brackets; e.g.
    // '$a$ >= 5' gives '$a$', '>=' and '5'.
    final String[] expressionElements = parseIfExpression(tid, expression);

    if (expressionElements.length == 1) {

      final String strVal = parseValueString(tid, expressionElements[0], dataColumnNames, dataColumnTypes,
          totalDataRowNum, totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      // e.g. '2' is true and '0.00' is false.
      if (NumberValidator.isValidDecimal(strVal)) {
        final BigDecimal val = new BigDecimal(strVal.trim());
        if (val.compareTo(ZERO_BD) != 0) {
          retVal = true;
        }

      } else {
        // Boolean parsing: only 'true', ignoring case, is true, so 'yes' is false.
        retVal = new Boolean(strVal).booleanValue();
      }

    } else if (expressionElements.length == 3) {

      String strVal1 = parseValueString(tid, expressionElements[0], dataColumnNames, dataColumnTypes, totalDataRowNum,
          totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      String strVal2 = parseValueString(tid, expressionElements[2], dataColumnNames, dataColumnTypes, totalDataRowNum,
          totalDataSet, groupLevel, groupItemNums, groupDataSets, componentLocale, outputLocale);
      // Blank or 'null' (any case) sides are normalised to the empty string before comparing.
      if (strVal1 == null || strVal1.trim().length() == 0 || strVal1.trim().equalsIgnoreCase("null")) {
        strVal1 = "";
      }
      if (strVal2 == null || strVal2.trim().length() == 0 || strVal2.trim().equalsIgnoreCase("null")) {
        strVal2 = "";
      }

      // Compare result of numeric expression
      final String condition = expressionElements[1];
      if (NumberValidator.isValidDecimal(strVal1) && NumberValidator.isValidDecimal(strVal2)) {

        final BigDecimal val1 = new BigDecimal(strVal1.trim());
        final BigDecimal val2 = new BigDecimal(strVal2.trim());

        // Compare values depending on precise condition required
        if (condition.equals(EQUAL_SIGN) || condition.equals("=")) {
          // Both '=' and '==' mean equality here; compareTo ignores scale, so '5 = 5.0' is true.
          retVal = val1.compareTo(val2) == 0 ? true : false;
        } else if (condition.equals(NON_EQUAL_SIGN) || condition.equals(NON_EQUAL_SIGN_2)) {
          retVal = val1.compareTo(val2) != 0 ? true : false;
        } else if (condition.equals(GREATER_SIGN)) {
          retVal = val1.compareTo(val2) > 0 ? true : false;
        } else if (condition.equals(LESS_SIGN)) {
          retVal = val1.compareTo(val2) < 0 ? true : false;
        } else if (condition.equals(GREATER_THAN_EQUAL_SIGN)) {
          retVal = val1.compareTo(val2) >= 0 ? true : false;
        } else if (condition.equals(LESS_THAN_EQUAL_SIGN)) {
          retVal = val1.compareTo(val2) <= 0 ? true : false;
        } else {
          throw new IllegalArgumentException("Invalid condition argument");
        }

      } else {
        // Compare result of date expression
        Date val1 = null;
        Date val2 = null;
        boolean validDates = true;
        try {
          // Either side failing both date patterns drops the comparison to plain strings.
          val1 = getDefaultDataFormatDate(strVal1);
          val2 = getDefaultDataFormatDate(strVal2);
        } catch (final ParseException pe) {
          validDates = false;
        }
        if (validDates) {

          // Compare values depending on precise condition required
          if (condition.equals(EQUAL_SIGN) || condition.equals("=")) {
            // Date.equals compares to the millisecond.
            retVal = val1.equals(val2);
          } else if (condition.equals(NON_EQUAL_SIGN) || condition.equals(NON_EQUAL_SIGN_2)) {
            retVal = !val1.equals(val2);
          } else if (condition.equals(GREATER_SIGN)) {
            retVal = val1.after(val2);
          } else if (condition.equals(LESS_SIGN)) {
            retVal = val1.before(val2);
          } else if (condition.equals(GREATER_THAN_EQUAL_SIGN)) {
            retVal = val1.equals(val2) || val1.after(val2);
          } else if (condition.equals(LESS_THAN_EQUAL_SIGN)) {
            retVal = val1.equals(val2) || val1.before(val2);
          } else {
            throw new IllegalArgumentException("Invalid condition argument");
          }

        } else {
          // Compare result of string expression, if not a numeric or date comparison
          if (condition.equals(EQUAL_SIGN) || condition.equals("=")) {
            retVal = strVal1.equals(strVal2);
          } else if (condition.equals(NON_EQUAL_SIGN) || condition.equals(NON_EQUAL_SIGN_2)) {
            retVal = !strVal1.equals(strVal2);
          } else if (condition.equals(GREATER_SIGN)) {
            // String.compareTo orders by character code and is case-sensitive, so 'B' < 'a'.
            retVal = strVal1.compareTo(strVal2) > 0;
          } else if (condition.equals(LESS_SIGN)) {
            retVal = strVal1.compareTo(strVal2) < 0;
          } else if (condition.equals(GREATER_THAN_EQUAL_SIGN)) {
            retVal = strVal1.compareTo(strVal2) >= 0;
          } else if (condition.equals(LESS_THAN_EQUAL_SIGN)) {
            retVal = strVal1.compareTo(strVal2) <= 0;
          } else {
            throw new IllegalArgumentException("Invalid condition argument");
          }
        }
      }

    } else {
      // Two elements, or more than three as in 'a=b=c', which splits into 'a', '=', 'b', '=', 'c',
      // are rejected.
      throw new IllegalArgumentException("Invalid number of expression elements.");
    }

    return retVal;
  }

  /**
   * Parses function from a string, extracting arguments.
   * 
   * @param tid
   *          The Thread ID
   * @param strArgs
   *          The string to be parsed
   * 
   * @return a string array of function arguments
   */
  private String[] parseFuncArgs(final int tid, final String strArgs) {
    // Splits at commas that are outside quotes and at bracket depth 0; e.g. 'a, "b,c",
    // /left($x$,2)' gives 'a', ' b,c' and '/left($x$,2)', the quoted argument keeping the space
    // before its quote because it is not trimmed.
    int bracketLevel = 0;
    boolean inQuote = false;
    char quoteType = ' ';
    boolean escaped = false;
    boolean trimArgument = true;
    final char[] input = strArgs.toCharArray();
    final ArrayList<String> args = new ArrayList<String>();
    StringBuilder sbuf = new StringBuilder();
    for (int i = 0; i < input.length; i++) {
      if (inQuote) {
        // Inside quotes a backslash escapes the next character; at depth 0 the backslash itself is
        // dropped, so \' yields a literal quote inside the argument.
        if (input[i] == '\\' && !escaped) {
          escaped = true;
          // Quotes and escapes are stripped only at depth 0; inside brackets they are kept so the
          // nested call can split its own arguments.
          if (bracketLevel > 0) {
            sbuf.append(input[i]);
          }
          continue;
        } else if (input[i] == quoteType && !escaped) {
          inQuote = false;
          if (bracketLevel > 0) {
            sbuf.append(input[i]);
          }
          continue;
        } else {
          escaped = false;
        }

      } else if (!inQuote) {
        if (input[i] == '\'' || input[i] == '"') {
          inQuote = true;
          // Any quote marks the argument as untrimmed, preserving spaces inside the quotes and
          // around them.
          trimArgument = false;
          quoteType = input[i];
          escaped = false;
          if (bracketLevel > 0) {
            sbuf.append(input[i]);
          }
          continue;
        } else if (!inQuote && input[i] == '(') {
          bracketLevel++;
        } else if (!inQuote && input[i] == ')') {
          bracketLevel--;
        }
      }

      if (input[i] == ',' && !inQuote && bracketLevel == 0) {
        if (trimArgument) {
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

    // The last argument is always added, so '' gives one empty argument and 'a,' gives 'a' and ''.
    if (trimArgument) {
      args.add(sbuf.toString().trim());
    } else {
      args.add(sbuf.toString());
    }
    return args.toArray(new String[args.size()]);
  }

  /**
   * Splits an /if condition into its left operand, comparison operator and right operand.
   * 
   * @param tid
   *          The Thread ID
   * @param expression
   *          The condition expression
   * 
   * @return the expression elements
   */
  private String[] parseIfExpression(final int tid, final String expression) {
    // Splits a condition into left operand, operator and right operand; the first run of '=', '!',
    // '<' or '>' outside quotes and brackets becomes the operator element.
    int bracketLevel = 0;
    boolean inQuote = false;
    char quoteType = ' ';
    boolean escaped = false;
    boolean inCondition = false;
    final char[] input = expression.toCharArray();
    final ArrayList<String> exprElements = new ArrayList<String>();
    StringBuilder sbuf = new StringBuilder();
    for (int i = 0; i < input.length; i++) {
      if (inQuote) {
        if (input[i] == '\\' && !escaped) {
          escaped = true;
          if (bracketLevel > 0) {
            sbuf.append(input[i]);
          }
          continue;
        } else if (input[i] == quoteType && !escaped) {
          inQuote = false;
          if (bracketLevel > 0) {
            sbuf.append(input[i]);
          }
          continue;
        } else {
          escaped = false;
        }

      } else if (!inQuote) {
        if (input[i] == '\'' || input[i] == '"') {
          inQuote = true;
          quoteType = input[i];
          escaped = false;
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

      // Operator characters inside quotes or brackets stay in the operand; e.g. '/len(a>b) > 2'
      // splits only at the second '>'.
      if ((input[i] == '=') || (input[i] == '!') || (input[i] == '>') || (input[i] == '<')) {
        if (!inQuote && bracketLevel == 0 && !inCondition) {
          exprElements.add(sbuf.toString().trim());
          sbuf = new StringBuilder();
          inCondition = true;
        }
      } else if (inCondition) {
        // The first non-operator character after the operator closes it, so '>=' stays one
        // element, while 'a > = 2' produces five elements and is rejected by evaluateExpression.
        exprElements.add(sbuf.toString().trim());
        sbuf = new StringBuilder();
        inCondition = false;
      }

      sbuf.append(input[i]);
    }

    // A condition ending in an operator, such as 'a>', still yields three elements, the last one
    // empty.
    if (inCondition) {
      exprElements.add(sbuf.toString().trim());
      sbuf = new StringBuilder();
    }
    // Without any operator the whole text is the single element.
    exprElements.add(sbuf.toString().trim());
    return exprElements.toArray(new String[exprElements.size()]);
  }

  /**
   * Gets the variable column name.
   * 
   * @param tid
   *          The Thread ID
   * @param arg
   *          The variable string to be parsed
   * 
   * @return the variable column name
   */
  private String getVariableColumnName(final int tid, final String arg) {
    String retVal = null;

    final int firstDollar = arg.indexOf(VAR_LIMITER, 0);
    final int lastDollar = arg.lastIndexOf(VAR_LIMITER);
    // Returns null unless there are two '$' characters, which processVariable reports as an
    // invalid variable name.
    if (firstDollar >= 0 && lastDollar > firstDollar) {
      retVal = arg.substring(firstDollar + 1, lastDollar);
      // Only a leading 'table.' prefix is removed, and only once.
      if (retVal.startsWith("table.")) {
        retVal = retVal.replaceFirst("table\\.", "");
      }
    }
    return retVal;
  }

  /**
   * Gets the sum total for the supplied column.
   * 
   * @param tid
   *          The Thread ID
   * @param argString
   *          the argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupDataSets
   *          the group data sets
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * @param ignoreNonNumeric
   *          the ignore non numeric
   * @param useTotalDataSet
   *          the use total data set
   * 
   * @return the sum total
   */
  private String getSumTotal(final int tid, final String argString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final List<ComponentDataRecord> totalDataSet, final int groupLevel,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale,
      final boolean ignoreNonNumeric, final boolean useTotalDataSet) {
    // Get the total data set to use
    List<ComponentDataRecord> dataSet;
    // The group data set is used only for non-total calls whose groupLevel indexes groupDataSets;
    // otherwise, and always for total* functions, the whole data set.
    if (!useTotalDataSet && groupDataSets != null && groupLevel > 0 && groupLevel < groupDataSets.size()) {
      dataSet = groupDataSets.get(groupLevel);
    } else {
      dataSet = totalDataSet;
    }

    String retVal = "";
    // The iterator only counts rows; each row is read by expanding argString with dataRecordNum as
    // the row index into dataSet.
    final Iterator<ComponentDataRecord> dataIt = dataSet.iterator();
    BigDecimal sumTotal = new BigDecimal("0");
    int dataValCount = 0;
    int dataRecordNum = 0;
    while (dataIt.hasNext()) {
      dataIt.next();

      // The row expression may be any field text, e.g. '$qty$' or '/multiply($qty$,$price$)', and
      // is evaluated per row at group level 0.
      final String strRecVal = parseValueString(tid, argString, dataColumnNames, dataColumnTypes, dataRecordNum++,
          dataSet, componentLocale, outputLocale);

      // Blank results are skipped without being counted.
      if (strRecVal != null && strRecVal.trim().length() > 0) {
        try {
          sumTotal = sumTotal.add(new BigDecimal(strRecVal.trim()));
          dataValCount++;
        } catch (final NumberFormatException nfe) {
          if (ignoreNonNumeric) {
            continue;
          } else {
            throw nfe;
          }
        }
      }
    }
    // No numeric value at all gives '' rather than '0'; e.g. rows 2, blank and 3.5 sum to '5.5'.
    if (dataValCount > 0) {
      retVal = sumTotal.toString();
    }
    return retVal;

  }

  /**
   * Gets the minimum value for the supplied column.
   * 
   * @param tid
   *          The Thread ID
   * @param argString
   *          the argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupDataSets
   *          the group data sets
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * @param ignoreNonNumeric
   *          the ignore non numeric
   * @param useTotalDataSet
   *          the use total data set
   * 
   * @return the minimum value
   */
  private String getMinValue(final int tid, final String argString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final List<ComponentDataRecord> totalDataSet, final int groupLevel,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale,
      final boolean ignoreNonNumeric, final boolean useTotalDataSet) {

    // Get the total data set to use
    List<ComponentDataRecord> dataSet;
    if (!useTotalDataSet && groupDataSets != null && groupLevel > 0 && groupLevel < groupDataSets.size()) {
      dataSet = groupDataSets.get(groupLevel);
    } else {
      dataSet = totalDataSet;
    }

    String retVal = "";
    final Iterator<ComponentDataRecord> dataIt = dataSet.iterator();
    // The initial 0 is only a placeholder; minSet makes the first numeric value the starting
    // minimum, so all-positive data does not return 0.
    BigDecimal minVal = new BigDecimal("0");
    boolean minSet = false;
    int dataRecordNum = 0;
    while (dataIt.hasNext()) {
      dataIt.next();
      final String strRecVal = parseValueString(tid, argString, dataColumnNames, dataColumnTypes, dataRecordNum++,
          dataSet, componentLocale, outputLocale);
      if (strRecVal != null && strRecVal.trim().length() > 0) {
        try {
          final BigDecimal colVal = new BigDecimal(strRecVal.trim());
          if (!minSet || colVal.compareTo(minVal) < 0) {
            minVal = colVal;
            minSet = true;
          }
        } catch (final NumberFormatException nfe) {
          if (ignoreNonNumeric) {
            continue;
          } else {
            throw nfe;
          }
        }
      }
    }
    // '' when no numeric value was seen.
    if (minSet) {
      retVal = minVal.toString();
    }
    return retVal;

  }

  /**
   * Gets the maximum value for the supplied column.
   * 
   * @param tid
   *          The Thread ID
   * @param argString
   *          the argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupDataSets
   *          the group data sets
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * @param ignoreNonNumeric
   *          the ignore non numeric
   * @param useTotalDataSet
   *          the use total data set
   * 
   * @return the maximum value
   */
  private String getMaxValue(final int tid, final String argString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final List<ComponentDataRecord> totalDataSet, final int groupLevel,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale,
      final boolean ignoreNonNumeric, final boolean useTotalDataSet) {

    // Get the total data set to use
    List<ComponentDataRecord> dataSet;
    if (!useTotalDataSet && groupDataSets != null && groupLevel > 0 && groupLevel < groupDataSets.size()) {
      dataSet = groupDataSets.get(groupLevel);
    } else {
      dataSet = totalDataSet;
    }

    String retVal = "";
    final Iterator<ComponentDataRecord> dataIt = dataSet.iterator();
    // The initial 0 is only a placeholder; maxSet makes the first numeric value the starting
    // maximum, so all-negative data does not return 0.
    BigDecimal maxVal = new BigDecimal("0");
    boolean maxSet = false;
    int dataRecordNum = 0;
    while (dataIt.hasNext()) {
      dataIt.next();
      final String strRecVal = parseValueString(tid, argString, dataColumnNames, dataColumnTypes, dataRecordNum++,
          dataSet, componentLocale, outputLocale);
      if (strRecVal != null && strRecVal.trim().length() > 0) {
        try {
          final BigDecimal colVal = new BigDecimal(strRecVal.trim());
          if (!maxSet || colVal.compareTo(maxVal) > 0) {
            maxVal = colVal;
            maxSet = true;
          }
        } catch (final NumberFormatException nfe) {
          if (ignoreNonNumeric) {
            continue;
          } else {
            throw nfe;
          }
        }
      }
    }
    if (maxSet) {
      retVal = maxVal.toString();
    }
    return retVal;

  }

  /**
   * Gets the average for the supplied column.
   * 
   * @param tid
   *          The Thread ID
   * @param argString
   *          the argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupDataSets
   *          the group data sets
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * @param ignoreNonNumeric
   *          the ignore non numeric
   * @param useTotalDataSet
   *          the use total data set
   * 
   * @return the average
   */
  private String getAverage(final int tid, final String argString, final List<String> dataColumnNames,
      final List<String> dataColumnTypes, final List<ComponentDataRecord> totalDataSet, final int groupLevel,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale,
      final boolean ignoreNonNumeric, final boolean useTotalDataSet) {

    // Get the total data set to use
    List<ComponentDataRecord> dataSet;
    if (!useTotalDataSet && groupDataSets != null && groupLevel > 0 && groupLevel < groupDataSets.size()) {
      dataSet = groupDataSets.get(groupLevel);
    } else {
      dataSet = totalDataSet;
    }

    String retVal = "";
    final Iterator<ComponentDataRecord> dataIt = dataSet.iterator();
    BigDecimal totVal = new BigDecimal("0");
    int sample = 0;
    int dataRecordNum = 0;
    while (dataIt.hasNext()) {
      dataIt.next();

      final String strRecVal = parseValueString(tid, argString, dataColumnNames, dataColumnTypes, dataRecordNum++,
          dataSet, componentLocale, outputLocale);

      if (strRecVal != null && strRecVal.trim().length() > 0) {
        try {
          totVal = totVal.add(new BigDecimal(strRecVal.trim()));
          sample++;
        } catch (final NumberFormatException nfe) {
          if (ignoreNonNumeric) {
            continue;
          }
          throw nfe;

        }
      }
    }
    // Divides by the count of numeric values only, blanks and skipped text excluded; e.g. 1, blank
    // and 2 average to '1.5000000000'.
    if (sample > 0) {
      retVal = totVal.divide(new BigDecimal(sample), 10, BigDecimal.ROUND_HALF_UP).toString();
    }
    return retVal;

  }

  /**
   * Gets the weighted average for the supplied columns.
   * 
   * @param tid
   *          The Thread ID
   * @param argString1
   *          the first argument string
   * @param argString2
   *          the second argument string
   * @param dataColumnNames
   *          list of the names of (QC) data column names
   * @param dataColumnTypes
   *          list of the types of data
   * @param totalDataSet
   *          The total data set
   * @param groupLevel
   *          The group level to align functions with
   * @param groupDataSets
   *          the group data sets
   * @param componentLocale
   *          The component data locale
   * @param outputLocale
   *          The desired output locale
   * @param ignoreNonNumeric
   *          the ignore non numeric
   * @param useTotalDataSet
   *          the use total data set
   * 
   * @return the weighted average
   */
  private String getWtAverage(final int tid, final String argString1, final String argString2,
      final List<String> dataColumnNames, final List<String> dataColumnTypes,
      final List<ComponentDataRecord> totalDataSet, final int groupLevel,
      final List<List<ComponentDataRecord>> groupDataSets, final Locale componentLocale, final Locale outputLocale,
      final boolean ignoreNonNumeric, final boolean useTotalDataSet) {

    // Get the total data set to use
    List<ComponentDataRecord> dataSet;
    if (!useTotalDataSet && groupDataSets != null && groupLevel > 0 && groupLevel < groupDataSets.size()) {
      dataSet = groupDataSets.get(groupLevel);
    } else {
      dataSet = totalDataSet;
    }

    String retVal = "";
    final Iterator<ComponentDataRecord> dataIt = dataSet.iterator();
    BigDecimal numeratorTotVal = new BigDecimal("0");
    BigDecimal denominatorTotVal = new BigDecimal("0");
    int sample = 0;
    int dataRecordNum = 0;
    while (dataIt.hasNext()) {
      dataIt.next();

      // Both expressions are read from the same row; the index advances only after the second one.
      final String strRecVal1 = parseValueString(tid, argString1, dataColumnNames, dataColumnTypes, dataRecordNum,
          dataSet, componentLocale, outputLocale);
      final String strRecVal2 = parseValueString(tid, argString2, dataColumnNames, dataColumnTypes, dataRecordNum++,
          dataSet, componentLocale, outputLocale);

      if (strRecVal1 != null && strRecVal1.trim().length() > 0 && strRecVal2 != null
          && strRecVal2.trim().length() > 0) {
        BigDecimal xVal;
        BigDecimal yVal;
        try {
          xVal = new BigDecimal(strRecVal1.trim());
          yVal = new BigDecimal(strRecVal2.trim());
          // A row counts only after both values parse, and a row with either side blank is skipped
          // entirely.
          sample++;
        } catch (final NumberFormatException nfe) {
          if (ignoreNonNumeric) {
            continue;
          } else {
            throw nfe;
          }
        }
        // Accumulates sum(x*w) and sum(w); e.g. rows (10,1) and (20,3) give 70/4 =
        // '17.5000000000'.
        numeratorTotVal = numeratorTotVal.add(xVal.multiply(yVal));
        denominatorTotVal = denominatorTotVal.add(yVal);
      }
    }
    // No usable row, or weights summing to zero, gives the '?DivByZero?' marker rather than ''.
    if (sample > 0 && denominatorTotVal.compareTo(ZERO_BD) != 0) {
      retVal = numeratorTotVal.divide(denominatorTotVal, 10, BigDecimal.ROUND_HALF_UP).toString();
    } else {
      retVal = "?DivByZero?";

    }
    return retVal;
  }

  /**
   * Checks if a string starting at the given index is a valid variable.
   * 
   * @param input
   *          the input string, in character array form
   * @param fromIndex
   *          the starting index
   * @param dataColNames
   *          list of the names of (QC) data column names
   * 
   * @return the index of the closing $, or -1 if not a valid variable
   */
  private int isValidVar(final char[] input, final int fromIndex, final List<String> dataColNames) {

    // Finds the next '$' after fromIndex and returns its index when the enclosed name is valid,
    // otherwise -1.
    int retVal = -1;
    // Valid variables end with $
    for (int i = fromIndex + 1; i < input.length; i++) {
      // Scanning stops at '~', '.', '^' or '|', so text such as 'costs $5.00' forms no variable
      // and its '$' stays literal.
      if (input[i] == VAR_LIMITER) {
        final String inStr = new String(input);
        final String varName = inStr.substring(fromIndex + 1, i);
        if (!isValidVariableName(varName, dataColNames)) {
          // Only addCautionIfSubVariablesUnresolved if data field is a valid variable name
          if (applyRenderingAlerts && varName.matches(ComponentUtility.VARIABLE_REGEX)
              && !varName.startsWith(ComponentUtility.CONST_CHAR) && !isValidOtherSystemVariable(varName)) {
            // A caution is raised only for names that look like variables under VARIABLE_REGEX and
            // are neither $char(...)$ codes nor names left for later processing; e.g. '$pageNum$'
            // stays silent while '$unknownCol$' with no such column raises one.
            addCautionIfSubVariablesUnresolved(varName);
          }
        } else {
          retVal = i;
        }
        // Only the first following '$' is considered; if its name is invalid the whole candidate
        // is rejected.
        break;
      } else if (input[i] == '~' || input[i] == '.' || input[i] == '^' || input[i] == '|') {
        // These characters cannot appear in a variable name, stop processing
        break;
      }
    }
    return retVal;
  }

  /**
   * Checks if a String is a valid Jasper function.
   * 
   * @param input
   *          the input string, in character array form
   * @param fromIndex
   *          the starting index
   * 
   * @return the index
   */
  private int isValidFunc(final char[] input, final int fromIndex) {
    // Returns the index of the ')' that balances the first '(' after fromIndex, or -1 when no '('
    // follows, the name before it is not in funcList, or the brackets never close.
    int retVal = -1;
    int firstBracketIndex = -1;
    int bracketLevel = 0;
    boolean inQuote = false;
    char quoteType = ' ';
    // Valid functions end with )
    for (int i = fromIndex + 1; i < input.length; i++) {
      if (!inQuote) {
        // Brackets inside quoted text are ignored, so '/upper("a)b")' ends at the last ')' rather
        // than the one inside the quotes.
        if (input[i] == '\'' || input[i] == '"') {
          inQuote = true;
          quoteType = input[i];
        } else if (input[i] == '(') {

          if (firstBracketIndex < 0) {
            firstBracketIndex = i;
            final String inStr = new String(input);
            // The name is everything between the start character and the first '('; e.g. '/
            // upper(' gives ' upper', which is not in funcList.
            final String funcName = inStr.substring(fromIndex + 1, i);
            if (!isValidFunctionName(funcName)) {
              return retVal;
            }
          }
          bracketLevel++;
        } else if (input[i] == ')') {
          bracketLevel--;
          if (bracketLevel == 0) {
            retVal = i;
            return retVal;
          }
        }
      } else {
        if (input[i] == quoteType) {
          inQuote = false;
          quoteType = ' ';
        }
      }

    }
    return retVal;
  }

  /**
   * Checks if a variable name is valid.
   * 
   * @param varName
   *          the variable name
   * @param dataColNames
   *          list of the names of (QC) data column names
   * 
   * @return true, if valid variable name
   */
  private boolean isValidVariableName(final String varName, final List<String> dataColNames) {
    boolean retVal = false;
    // Names are compared after trimming surrounding spaces.
    final String trimmedVarName = varName.trim();
    // Valid variable can be data column or system variable
    if (jrsSysVarList.contains(trimmedVarName)) {
      retVal = true;
    } else if (dataColNames.contains(trimmedVarName)) {
      retVal = true;
    } else if (CONST_GROUPITEMNUM_PATTERN.matcher(trimmedVarName).matches()) {
      // The group patterns must match the whole name, e.g. 'groupItemNum(2)' but not
      // 'groupItemNum(2)x'.
      return true;
    } else if (CONST_GROUPTOTALITEMS_PATTERN.matcher(trimmedVarName).matches()) {
      return true;
    } else if (CONST_ISFIRSTGROUPITEM_PATTERN.matcher(trimmedVarName).matches()) {
      return true;
    } else if (CONST_ISLASTGROUPITEM_PATTERN.matcher(trimmedVarName).matches()) {
      return true;
    } else {
      retVal = false;
    }

    return retVal;
  }

  /**
   * Checks if a variable name is a system variable processed elsewhere.
   * 
   * @param varName
   *          the variable name
   * 
   * @return true, if valid variable name
   */
  private boolean isValidOtherSystemVariable(final String varName) {
    // True for names left for later processing; isValidVar uses this only to decide whether to
    // raise a caution.
    boolean retVal = false;
    final String trimmedVarName = varName.trim();
    // Valid variable can be system variable
    if (wrsSysVarList.contains(trimmedVarName)) {
      retVal = true;
    } else if (CONST_PAGENUMRESTART_PATTERN.matcher(trimmedVarName).matches()) {
      retVal = true;
    } else if (CONST_HYPERLINKREF_PATTERN.matcher(trimmedVarName).matches()) {
      retVal = true;
    } else if (CONST_HYPERLINKPAGE_PATTERN.matcher(trimmedVarName).matches()) {
      retVal = true;
    } else if (CONST_SECTIONNUMRESTARTAT_PATTERN.matcher(trimmedVarName).matches()) {
      retVal = true;
    } else if (CONST_PAGEREF_PATTERN.matcher(trimmedVarName).matches()) {
      retVal = true;
    } else if (CONST_SECTIONREF_PATTERN.matcher(trimmedVarName).matches()) {
      retVal = true;
    } else if (CONST_ENTRYREF_PATTERN.matcher(trimmedVarName).matches()) {
      retVal = true;
    } else if (CONST_CHARSYSVAR_PATTERN.matcher(trimmedVarName).matches()) {
      retVal = true;
    } else {
      retVal = false;
    }

    return retVal;
  }

  /**
   * Checks if a function name is valid.
   * 
   * @param funcName
   *          the function name
   * 
   * @return true, if valid function name
   */
  private boolean isValidFunctionName(final String funcName) {
    boolean retVal = false;
    // Valid function must be one of the supported functions
    if (funcList.contains(funcName)) {
      retVal = true;
    }

    return retVal;
  }

  /**
   * Applies the format to the provided field value.
   * 
   * @param strVal
   *          the field value
   * @param format
   *          the format string
   * @param componentLocale
   *          The component locale
   * @param outputLocale
   *          The output locale
   * 
   * @return the formatted field value
   */
  public String applyFieldFormat(final String strVal, final String format, final Locale componentLocale,
      final Locale outputLocale) {
    // The value is returned unchanged when no format applies or formatting fails.
    String fmtVal = strVal;

    // Get data value
    if (format != null && format.trim().length() > 0 && !format.trim().equalsIgnoreCase("general")) {
      // A blank format, or 'general' in any case, means no formatting.
      try {
        if (strVal != null && strVal.trim().length() > 0) {

          // Is the data a date
          Date date = null;
          String sVal = null;
          try {
            // Dates are tried first, so a value that reads both as a date and as a number is
            // formatted as a date; the standard and alternative patterns come before
            // SimpleDateFormat's default pattern.
            date = getDefaultDataFormatDate(strVal);
          } catch (final ParseException pe) {
            try {
              // Try the default SimpleDateFormat
              date = new SimpleDateFormat().parse(strVal);
            } catch (final ParseException pe2) {
              date = null;
            }
          }

          // if not check if number
          if (date == null) {
            try {
              // BigDecimal accepts forms such as '1E3' and '-0.5' but not '1,000', which is left
              // unformatted.
              final BigDecimal dVal = new BigDecimal(strVal);
              sVal = dVal.toString();
            } catch (final NumberFormatException nfe) {
              sVal = null;
            }
          }

          // Got number, format
          if (sVal != null) {
            fmtVal = formatDouble(sVal, format, componentLocale, outputLocale);

            // Got a date, format
          } else if (date != null) {
            // autoLocalisation picks the output locale for month and day names; otherwise the
            // component's locale is kept.
            if (isAutoLocalisation()) {
              fmtVal = formatDate(date, format, outputLocale);
            } else {
              fmtVal = formatDate(date, format, componentLocale);
            }

          }

          // In some cases the field value may be empty, but the specified format may need to output a default
        } else {
          // A blank value still goes through formatDouble so that a fourth, null-value section can
          // supply text; e.g. format '0;-0;0;n/a' shows 'n/a'.
          fmtVal = formatDouble("", format, componentLocale, outputLocale);
        }

      } catch (final Exception e) {
        // Could not format, leave as raw value
      }
    }

    return fmtVal;
  }

  /**
   * Applies repeat count to the provided field value.
   * 
   * @param strVal
   *          the field value
   * @param repeatCount
   *          the repeat count
   * 
   * @return the field value with the repeat count applied
   */
  public String applyFieldRepeatCount(final String strVal, final String repeatCount) {
    String retVal = strVal;
    // A blank repeat count leaves the value unchanged.
    if (repeatCount != null && repeatCount.trim().length() > 0) {
      // The count is converted with 1 as the default.
      int iRepeatCount = VRMUtility.convertToInt(repeatCount, 1);
      if (iRepeatCount > REPEAT_COUNT_LIMIT) {
        log.warn("Repeat count value " + iRepeatCount + " exceeds limit. Capping at " + REPEAT_COUNT_LIMIT + ".");
        iRepeatCount = REPEAT_COUNT_LIMIT;
      } else if (iRepeatCount < 0) {
        log.warn("Repeat count value " + iRepeatCount + " less than 0. Defaulting to 1.");
        iRepeatCount = 1;
      }

      retVal = "";
      // A count of 0 yields ''; e.g. 'ab' with count '3' gives 'ababab'.
      for (int i = 0; i < iRepeatCount; i++) {
        retVal += strVal;
      }
    }
    return retVal;
  }

  /**
   * Evaluates a number format string to format a double value.
   * 
   * @param strVal
   *          the field value
   * @param format
   *          the format string
   * @param componentLocale
   *          The Component locale
   * @param outputLocale
   *          The output locale
   * 
   * @return the formatted value
   */
  private String formatDouble(final String strVal, String format, final Locale componentLocale,
      final Locale outputLocale) {

    // ; delimits format for +ve:-ve:0:null values
    String[] formatTokens = getFormatTokens(format);
    // Up to four ';'-separated sections: positive, negative, zero and null; missing sections are
    // null.
    String posFormatTok = formatTokens[0];
    String negFormatTok = formatTokens[1];
    String zeroFormatTok = formatTokens[2];
    String nullFormatTok = formatTokens[3];

    // if null or empty value, use the null format
    BigDecimal dVal;
    if (strVal == null || strVal.trim().length() == 0) {
      // The null section is returned as literal text, not used as a pattern.
      if (nullFormatTok != null) {
        return (nullFormatTok);
      } else {
        return "";
      }
    }

    // Get value to format
    dVal = new BigDecimal(strVal);

    // get zero format if zero
    if (dVal.compareTo(ZERO_BD) == 0 && zeroFormatTok != null) {
      // A zero section without any '0' digit is literal text, e.g. '-' in '#,##0;(#,##0);-' shows
      // a dash for zero; with a '0' it is used as the pattern.
      if (zeroFormatTok.indexOf("0") < 0) {
        // If no zeros - return literal
        return zeroFormatTok;
      } else {
        // Else apply format
        format = zeroFormatTok;
      }

      // get format for +ve or -ve
    } else {
      format = posFormatTok;
      // An empty negative section, as in '0.00;;-', leaves DecimalFormat's default '-' prefix.
      if (negFormatTok != null && negFormatTok.length() > 0) {

        // If -ve and same format specified, abs the value (convert to
        // +ve)
        if (negFormatTok.equals(posFormatTok)) {
          // Identical positive and negative sections make negatives lose their sign: with
          // '0.00;0.00', -3.5 is formatted from 3.5 with the positive pattern.
          if (dVal.compareTo(ZERO_BD) < 0) {
            dVal = dVal.abs();
          }

          // Else use the format passed in
        } else {
          // Otherwise a DecimalFormat 'positive;negative' pattern is built from the two sections.
          format = format + ";" + negFormatTok;
        }
      }
    }

    DecimalFormat formatter = null;
    // The pattern is read in the component locale's convention, while the symbols used for output
    // depend on autoLocalisation.
    DecimalFormatSymbols componentSymbols = VRMUtility.getDecimalFormatSymbols(componentLocale);
    DecimalFormatSymbols outputSymbols = VRMUtility.getDecimalFormatSymbols(outputLocale);
    if (format != null && format.trim().length() > 0 && !format.trim().equalsIgnoreCase("general")) {
      formatter = new DecimalFormat(convertFormatSymbols(format, componentSymbols));
    } else {
      // A blank or 'general' section uses DecimalFormat's default pattern.
      formatter = new DecimalFormat();
    }

    if (isAutoLocalisation()) {
      formatter.setDecimalFormatSymbols(outputSymbols);
    } else {
      formatter.setDecimalFormatSymbols(componentSymbols);
    }
    String retVal = VRMUtility.correctDecimalFormat(formatter, dVal);
    return retVal;
  }

  /**
   * Converts a format string using locale-specific separators to one using . and , separators.
   * 
   * @param format
   *          the format string
   * @param symbols
   *          The decimal format symbols of the format string
   * 
   * @return the converted format string
   */
  public String convertFormatSymbols(final String format, final DecimalFormatSymbols symbols) {

    // Rewrites a pattern written with the locale's separators into DecimalFormat's '.' and ','
    // form; e.g. with ',' as decimal and '.' as grouping separator, '#.##0,00' becomes '#,##0.00'.
    String retVal = format;

    char chDecSep = symbols.getDecimalSeparator();
    char chThouSep = symbols.getGroupingSeparator();
    // Treat a no-break space separator as a plain space
    String decSep = (chDecSep == '\u00A0') ? " " : Character.toString(chDecSep);
    // e.g. a locale grouping with a no-break space matches a pattern typed as '# ##0'.
    String thouSep = (chThouSep == '\u00A0') ? " " : Character.toString(chThouSep);

    // Skipped only when the separators already are '.' and ','; the decimal separator is first
    // swapped for a 'decimalSeparator' placeholder so that converting the grouping separator to
    // ',' cannot touch it, and the placeholder then becomes '.'.
    if (!decSep.equals(".") || !thouSep.equals(",")) {
      // Identify decimal separators
      retVal = retVal.replaceAll("([#0]+)"
          + // Match any number of # or 0 prior to a decimal
          // point
          (decSep.equals(".") ? "\\" + decSep : decSep)
          + // Match decimal point
          "([#0]+)", "$1decimalSeparator$2");

      // Identify thousands separator after decimal separator is converted
      retVal = retVal.replaceAll("([#0]+)"
          + // Match any number of # or 0 prior to a comma
          // separator
          (thouSep.equals(".") ? "\\" + thouSep : thouSep)
          + // Match comma
          "([#0]+)", "$1,$2");

      // Identify decimal separators
      retVal = retVal.replaceAll("decimalSeparator", ".");
    }
    return retVal;

  }

  /**
   * Gets the format tokens for +ve:-ve:0:null values delimited by semi-colons.
   * 
   * @param format
   *          the format
   * 
   * @return the format tokens, positive format, negative format, zero format, and null value format
   */
  private String[] getFormatTokens(final String format) {
    // Splits on ';' into at most four sections; e.g. '#,##0;(#,##0);-;n/a' gives '#,##0',
    // '(#,##0)', '-' and 'n/a', while '0.00' gives '0.00' and three nulls. Text after a fourth ';'
    // is dropped.
    final String[] tokens = new String[4];
    if (format != null) {
      int arrIdx = 0;
      int startIdx = 0;
      int posIdx = format.indexOf(';');
      while (arrIdx < tokens.length && (posIdx = format.indexOf(';', startIdx)) >= 0) {
        tokens[arrIdx] = format.substring(startIdx, posIdx);
        arrIdx++;
        startIdx = posIdx + 1;
      }
      if (arrIdx < tokens.length) {
        tokens[arrIdx] = format.substring(startIdx);
      }
    }
    return tokens;
  }

  /**
   * Formats the value using the date format string to parse the supplied date.
   * 
   * @param strDate
   *          the date
   * @param format
   *          the format string
   * @param outputLocale
   *          the desired output locale
   * @param componentLocale
   *          The component data locale
   * 
   * @return the formatted date
   * 
   * @throws ParseException
   *           the parse exception
   */
  private String formatDate(final String strDate, final String format, final Locale outputLocale,
      final Locale componentLocale) throws ParseException {

    if (strDate == null || strDate.trim().length() == 0) {
      return "";
    }

    // Is the data a date
    final Date date = getDefaultDataFormatDate(strDate);
    if (isAutoLocalisation()) {
      return formatDate(date, format, outputLocale);
    } else {
      return formatDate(date, format, componentLocale);
    }
  }

  /**
   * Parses a date string using the supplied format and returns it in the standard date format.
   * 
   * @param strDate
   *          the date
   * @param format
   *          the format string
   * 
   * @return the date in the standard format
   * 
   * @throws ParseException
   *           the parse exception
   */
  private String parseDate(final String strDate, final String format) throws ParseException {

    if (strDate == null || strDate.trim().length() == 0) {
      return "";
    }

    // Report formats use 'm' for months and 'i' for minutes, so 'm' becomes 'M' before 'i' becomes
    // 'm'; 'dddd' or longer becomes the full day name EEEE before 'ddd' becomes EEE. E.g.
    // 'dd/mm/yyyy hh:ii' becomes 'dd/MM/yyyy hh:mm'.
    String javaFormat = format.replace('m', 'M');
    javaFormat = javaFormat.replace('i', 'm');
    javaFormat = javaFormat.replaceAll("dddd+", "EEEE");
    javaFormat = javaFormat.replaceAll("ddd", "EEE");
    final SimpleDateFormat sdf = new SimpleDateFormat(javaFormat);
    // Text that does not fit the pattern throws ParseException and the call is kept as written.
    final Date d = sdf.parse(strDate);
    // Re-formats with the same pattern string as STD_DATE_FORMATTER, using the JVM default locale.
    sdf.applyPattern("d MMMMM yyyy HH:mm:ss");
    return sdf.format(d);
  }

  /**
   * Formats the value using the date format string.
   * 
   * @param date
   *          the date
   * @param format
   *          the format
   * @param outputLocale
   *          The desired output locale
   * 
   * @return the formatted date
   */
  private String formatDate(final Date date, final String format, final Locale outputLocale) {

    // Uses the same report-to-Java pattern conversion as parseDate.
    if (format != null && format.trim().length() > 0 && !format.trim().equalsIgnoreCase("general")) {
      // Turn the report format into Java format
      // ie. replace
      // m with M
      // i with m
      String javaFormat = format.replace('m', 'M');
      javaFormat = javaFormat.replace('i', 'm');
      javaFormat = javaFormat.replaceAll("dddd+", "EEEE");
      javaFormat = javaFormat.replaceAll("ddd", "EEE");

      // Format via VRMOrdinalUtility so that ordinals in dates are handled
      return VRMOrdinalUtility.formatDate(date, javaFormat, outputLocale, false, false);
    }

    // Blank or 'general' formats fall through to DEFAULT_OUTPUT_DATE_FORMAT, with full month names
    // in the given locale.
    SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_OUTPUT_DATE_FORMAT, outputLocale);
    return formatter.format(date);

  }

  /**
   * Parses date string to Date object.
   * 
   * @param strDate
   *          the date string
   * 
   * @return the parsed date
   * 
   * @throws ParseException
   *           the parse exception
   */
  private Date getDefaultDataFormatDate(final String strDate) throws ParseException {

    Date date = null;
    try {
      // Accepts the standard 'd MMMMM yyyy HH:mm:ss' text first, then 'dd MMM yyyy HH:mm'; only
      // the second failure propagates.
      date = STD_DATE_FORMATTER.parse(strDate);
    } catch (final ParseException ex) {
      date = STD_DATE_ALT_FORMATTER.parse(strDate);
    }
    return date;
  }

  /**
   * Returns the current date in default String format.
   * 
   * @return the formatted current date
   * 
   * @throws ParseException
   *           the parse exception
   */
  private String getDefaultDataFormatCurrentDate() throws ParseException {

    return STD_DATE_FORMATTER.format(new Date());
  }

  /**
   * Returns sequence string representing specified number to formatSequence.
   * 
   * @param strVal
   *          the sequence number to format
   * @param format
   *          the format, must be "0", "A", "a", "I" or "i".
   * 
   * @return the formatted sequence string
   */
  private String formatSequence(final String strVal, final String format) {
    // An unresolved $...$ variable is left for WRS to process

    int seqNo = 0;
    // A value still in $...$ form is an unresolved variable; the 'wrs' message makes
    // processFunction keep the whole call without logging it.
    if (strVal != null && strVal.trim().startsWith("$") && strVal.trim().endsWith("$")) {
      throw new IllegalArgumentException("wrs");
    }

    // Check what sort of sequence they want
    String strSeq = strVal;
    try {
      // Parsed as a double and truncated, so '3.0' and '3.7' both give 3.
      seqNo = (int) Double.parseDouble(strVal);
    } catch (final NumberFormatException nfe) {
      throw new IllegalArgumentException("Invalid sequence number: " + strVal);
    }

    if ("0".equals(format)) {
      if ((seqNo < 0) || (seqNo > 32766)) {
        throw new IllegalArgumentException("Arabic sequence number out of range: " + strVal);
      }
      strSeq = Integer.toString(seqNo);

    } else if ("I".equals(format) || "i".equals(format)) {

      // Roman numerals cover 1 to 3999; the converted text is upper-cased for 'I'.
      if ((seqNo < 1) || (seqNo > 3999)) {
        throw new IllegalArgumentException("Roman numeral sequence number out of range: " + strVal);
      }

      strSeq = VRMUtility.convertToRomanNumerals(seqNo);
      if ("I".equals(format)) {
        strSeq = strSeq.toUpperCase();
      }

      // ie. a..z
    } else if ("A".equals(format) || "a".equals(format)) {
      if ((seqNo < 1) || (seqNo > 26)) {
        throw new IllegalArgumentException("Letter sequence number out of range: " + strVal);
      }

      // Letters count from 1: 1 gives 'a', 3 gives 'c' and 26 gives 'z'; 'A' upper-cases the
      // letter.
      char seqChar = (char) ('a' + (seqNo - 1));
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
   * Parses a text value, using the output language for both input and output.
   * 
   * @param tid
   *          The Thread ID
   * @param inputValue
   *          the input string
   * @param outputLang
   *          The output language
   * @return the output string
   */
  public String parseText(final int tid, final String inputValue, final String outputLang) {
    // Default input locale to output locale
    final Locale outputLocale = VRMUtility.getLocaleFromLangCode(outputLang);
    // Reads and writes with the same locale and no data context, so only system variables and
    // functions resolve.
    return parseFieldValue(tid, inputValue, outputLocale, outputLocale);
  }

  /**
   * Parses a text value using the given input and output languages.
   * 
   * @param tid
   *          The Thread ID
   * @param inputValue
   *          the input string
   * @param inputLang
   *          The input language
   * @param outputLang
   *          The output language
   * @return the output string
   */
  public String parseText(final int tid, final String inputValue, final String inputLang, final String outputLang) {
    // Initialize the component and output locales
    final Locale inputLocale = VRMUtility.getLocaleFromLangCode(inputLang);
    final Locale outputLocale = VRMUtility.getLocaleFromLangCode(outputLang);

    // Both language codes go through VRMUtility.getLocaleFromLangCode before parsing.
    return parseFieldValue(tid, inputValue, inputLocale, outputLocale);
  }

  /**
   * Gets the autolocalisation flag.
   * 
   * @return the autolocalisation flag
   */
  private boolean isAutoLocalisation() {
    return autoLocalisation;
  }

  /**
   * Sets the autolocalisation flag.
   * 
   * @param autoLocalisation
   *          autolocalisation flag
   */
  public void setAutoLocalisation(final boolean autoLocalisation) {
    // Affects later calls only: formatDouble, applyFieldFormat and the string form of formatDate
    // read the flag each time they format.
    this.autoLocalisation = autoLocalisation;
  }
}
