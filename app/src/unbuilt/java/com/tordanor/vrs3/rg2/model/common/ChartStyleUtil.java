/*
 * Computes chart settings from a component's style and its data set, writing the results back into
 * the style objects in place. processChart dispatches on the style's type string. It first runs
 * every title, caption, footnote, axis title and label format through parseFieldValue. It then
 * fills in each value axis's calculated minimum, maximum and major and minor steps, and for
 * time-scale line charts the calculated dates and step units. Last, when a component language is
 * given, it rewrites numeric label formats using that language's symbols. getAxisLimits gathers
 * the same axis inputs into a SharedAxisLimits object without calculating anything; a later
 * processChart call can take that object in place of its own data set's extremes.
 */
package com.tordanor.vrs3.rg2.model.common;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataRecord;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataSet;
import com.tordanor.vrs3.reportdefinition.util.ComponentUtility;
import com.tordanor.vrs3.reportdefinition.util.SharedAxisLimitData;
import com.tordanor.vrs3.reportdefinition.util.SharedAxisLimits;
import com.tordanor.vrs3.rg2.model.style.ChartAxis;
import com.tordanor.vrs3.rg2.model.style.ChartDefault;
import com.tordanor.vrs3.rg2.model.style.ChartDefaultVLabel;
import com.tordanor.vrs3.rg2.model.style.ChartStyle;
import com.tordanor.vrs3.rg2.model.style.ChartTitle;
import com.tordanor.vrs3.rg2.model.style.ChartVLabel;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.DataMapGp;
import com.tordanor.vrs3.rg2.model.style.DataMapPa;
import com.tordanor.vrs3.rg2.model.style.DataMapSa;
import com.tordanor.vrs3.rg2.model.style.Style;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * All members are static and keep no state between calls, apart from the constant tables below.
 * Each processing call changes the Style objects that hang off the Component it is given.
 */
public class ChartStyleUtil extends ComponentUtility {
	
	// local private constants
	private static final BigDecimal bdZero = new BigDecimal(0);
	/**
	 * Multipliers applied to a power of ten to pick a readable step. A raw step of 13.1 sits on
	 * the power 10, and the first multiple at or above it is 20.
	 */
	private static final BigDecimal[] multipleVals = { new BigDecimal(1.0), new BigDecimal(2.0), new BigDecimal(5.0), new BigDecimal(10.0) };
	/**
	 * Candidate automatic step lengths in days, tried in ascending order by
	 * getAutoDateStepSizeInDays. The largest entry, 365, caps any automatic date step.
	 */
	private static final int[] multipleDays = { 1, 7, 14, 31, 62, 93, 124, 186, 365 };
	/**
	 * Locale for parsing and formatting the axis date strings, so the MMMMM month names in the
	 * pattern are read and written in English whatever the output language.
	 */
	private static final Locale EN_GB_LOCALE = VRMUtility.getLocaleFromLangCode("EN-GB");
	
	// public timeunit types
	public static final String TIMEUNIT_DAYS = "Day(s)";
	/**
	 * Unit strings are compared with exact equals against DateUnit, MajStepUnit and MnrStepUnit,
	 * and are written back as CalcMajStepUnit and CalcMnrStepUnit.
	 */
	public static final String TIMEUNIT_MONTHS = "Month(s)";
	public static final String TIMEUNIT_YEARS = "Year(s)";

	public static boolean isInstanceOfChartStyle(Style style) {
		return (style instanceof ChartStyle);
	}
	
	/**
	 * Returns null for any Style that is not a ChartStyle. The getChart* accessors below
	 * dereference their argument at once, so callers must pass a chart style.
	 */
	public static ChartStyle getChartStyle(Style style) {
		ChartStyle chartStyle = null;
		if( isInstanceOfChartStyle(style) ) {
			chartStyle = (ChartStyle) style;
		}
		return chartStyle;
	}
	
	/**
	 * Picks the Default block of whichever chart subtype the style reports, testing bar, column,
	 * line, pie, scatter and stock in that order. Returns null if none of these matches.
	 */
	public static ChartDefault getChartDefault(ChartStyle chartStyle) {
		ChartDefault Default = null;
		if( chartStyle.isBarChart()) 	Default = chartStyle.getBarChartStyle().Default;
		else if( chartStyle.isColumnChart()) Default = chartStyle.getColumnChartStyle().Default;
		else if( chartStyle.isLineChart()) Default = chartStyle.getLineChartStyle().Default;
		else if( chartStyle.isPieChart()) Default = chartStyle.getPieChartStyle().Default;
		else if( chartStyle.isScatterChart()) Default = chartStyle.getScatterChartStyle().Default;
		else if( chartStyle.isStockChart()) Default = chartStyle.getStockChartStyle().Default;
		return Default;
	}
	
	/**
	 * Same dispatch order as getChartDefault, returning that subtype's Title, or null.
	 */
	public static ChartTitle getChartTitle(ChartStyle chartStyle) {
		ChartTitle Title = null;
		if( chartStyle.isBarChart() ) Title = chartStyle.getBarChartStyle().Title;
		else if( chartStyle.isColumnChart()) Title = chartStyle.getColumnChartStyle().Title;
		else if( chartStyle.isLineChart()) Title = chartStyle.getLineChartStyle().Title;
		else if( chartStyle.isPieChart()) Title = chartStyle.getPieChartStyle().Title;
		else if( chartStyle.isScatterChart()) Title = chartStyle.getScatterChartStyle().Title;
		else if( chartStyle.isStockChart()) Title = chartStyle.getStockChartStyle().Title;
		return Title;
	}
	
	/**
	 * Only bar charts have a primary horizontal value axis; every other type yields null. This is
	 * why bar charts route their value-axis work through PHAxis and SHAxis.
	 */
	public static ChartAxis getChartPHAxis(ChartStyle chartStyle) {
		ChartAxis PHAxis = null;
		if( chartStyle.isBarChart() ) PHAxis = chartStyle.getBarChartStyle().PHAxis;
		return PHAxis;
	}
	
	/**
	 * Column, line, scatter and stock charts carry their primary value axis vertically. Bar and
	 * pie charts yield null.
	 */
	public static ChartAxis getChartPVAxis(ChartStyle chartStyle) {
		ChartAxis PVAxis = null;
		if( chartStyle.isColumnChart() ) PVAxis = chartStyle.getColumnChartStyle().PVAxis;
		else if( chartStyle.isLineChart() ) PVAxis = chartStyle.getLineChartStyle().PVAxis;
		else if( chartStyle.isScatterChart() ) PVAxis = chartStyle.getScatterChartStyle().PVAxis;
		else if( chartStyle.isStockChart() ) PVAxis = chartStyle.getStockChartStyle().PVAxis;
		return PVAxis;
	}
	
	/**
	 * Secondary horizontal value axis, present only on bar charts.
	 */
	public static ChartAxis getChartSHAxis(ChartStyle chartStyle) {
		ChartAxis SHAxis = null;
		if( chartStyle.isBarChart() ) SHAxis = chartStyle.getBarChartStyle().SHAxis;
		return SHAxis;
	}
	
	/**
	 * Secondary vertical value axis, present on column, line, scatter and stock charts.
	 */
	public static ChartAxis getChartSVAxis(ChartStyle chartStyle) {
		ChartAxis SVAxis = null;
		if( chartStyle.isColumnChart() ) SVAxis = chartStyle.getColumnChartStyle().SVAxis;
		else if( chartStyle.isLineChart() ) SVAxis = chartStyle.getLineChartStyle().SVAxis;
		else if( chartStyle.isScatterChart() ) SVAxis = chartStyle.getScatterChartStyle().SVAxis;
		else if( chartStyle.isStockChart() ) SVAxis = chartStyle.getStockChartStyle().SVAxis;
		return SVAxis;
	}

	/**
	 * Vertical axis of a bar chart. For bar charts this is the category side, since the values run
	 * horizontally.
	 */
	public static ChartAxis getChartVAxis(ChartStyle chartStyle) {
		ChartAxis VAxis = null;
		if( chartStyle.isBarChart() ) VAxis = chartStyle.getBarChartStyle().VAxis;
		return VAxis;
	}
	
	/**
	 * Horizontal axis of column, line, scatter and stock charts. The time-scale handling reads its
	 * XAxisType.
	 */
	public static ChartAxis getChartHAxis(ChartStyle chartStyle) {
		ChartAxis HAxis = null;
		if( chartStyle.isColumnChart() ) HAxis = chartStyle.getColumnChartStyle().HAxis;
		else if( chartStyle.isLineChart() ) HAxis = chartStyle.getLineChartStyle().HAxis;
		else if( chartStyle.isScatterChart() ) HAxis = chartStyle.getScatterChartStyle().HAxis;
		else if( chartStyle.isStockChart() ) HAxis = chartStyle.getStockChartStyle().HAxis;
		return HAxis;
	}
	
	/**
	 * Value label block for any of the six chart subtypes, or null when the style matches none of
	 * them.
	 */
	public static ChartVLabel getChartVLabel(ChartStyle chartStyle) {
		ChartVLabel VLabel = null;
		if( chartStyle.isBarChart() ) VLabel = chartStyle.getBarChartStyle().VLabel;
		else if( chartStyle.isColumnChart()) VLabel = chartStyle.getColumnChartStyle().VLabel;
		else if( chartStyle.isLineChart()) VLabel = chartStyle.getLineChartStyle().VLabel;
		else if( chartStyle.isPieChart()) VLabel = chartStyle.getPieChartStyle().VLabel;
		else if( chartStyle.isScatterChart()) VLabel = chartStyle.getScatterChartStyle().VLabel;
		else if( chartStyle.isStockChart()) VLabel = chartStyle.getStockChartStyle().VLabel;
		return VLabel;
	}

	/**
	 * Narrows the value label to ChartDefaultVLabel when it is one. Otherwise it returns null,
	 * which callers treat as having no ValFormat or SerFormat to handle.
	 */
	public static ChartDefaultVLabel getChartDefaultVLabel(ChartStyle chartStyle) {
		ChartDefaultVLabel chartDefaultVLabel = null;
		ChartVLabel VLabel = getChartVLabel(chartStyle);
		if( VLabel != null && VLabel instanceof ChartDefaultVLabel ) {
			chartDefaultVLabel = (ChartDefaultVLabel) VLabel;
		}
		return chartDefaultVLabel;
	}
	
	/**
	 * Entry point for one chart component. When sharedAxislimits is non-null and holds primary or
	 * secondary data, that data takes the place of this component's own data extremes and axis
	 * settings for the matching axis. An unrecognised type does nothing at all, including no
	 * number-format rewrite.
	 */
	public static void processChart(
			int tid,
			Component component,
			ComponentDataSet componentDataSet,
			SharedAxisLimits sharedAxislimits,
			String compLang,
			String outputLang
			) throws VermilionFatalException, VermilionNonFatalException {

		boolean isChart = false;
		// Type matching here is exact and case-sensitive, whereas getAxisLimits compares ignoring
		// case. Line, stock and scatter charts share one handler because all three use PVAxis,
		// SVAxis and HAxis.
		if( component.Style.getType().equals("LineChart") || component.Style.getType().equals("StockChart") || component.Style.getType().equals("ScatterChart") ) {
			processLineOrStockOrScatterChart(tid, component, componentDataSet, sharedAxislimits, compLang, outputLang);
			isChart = true;
		}
		else if( component.Style.getType().equals("BarChart") ) {
			processBarChart(tid, component, componentDataSet, sharedAxislimits, compLang, outputLang);
			isChart = true;
		}
		else if( component.Style.getType().equals("ColumnChart") ) {
			processColumnChart(tid, component, componentDataSet, sharedAxislimits, compLang, outputLang);
			isChart = true;
		}
		else if( component.Style.getType().equals("PieChart")) {
			processPieChart(tid, component, componentDataSet, sharedAxislimits, compLang, outputLang);
			isChart = true;
		}
		
		// standardise local number formats to English (UK) format (e.g. "." for decimal point and "," for grouping)
		if( isChart && compLang != null ) {
			// Runs after the axis calculations and after parseChartValues has already rewritten
			// the format strings. The symbol conversion therefore sees the parsed formats, and no
			// earlier step reads the converted ones.
			standardiseNumberFormats(component, compLang);
		}
	}

	/**
	 * Handles charts with vertical value axes that never stack. Axis limits are always computed
	 * unstacked with no group column, and only line charts get time-scale processing of the
	 * horizontal axis.
	 */
	private static void processLineOrStockOrScatterChart(
			int tid,
			Component component,
			ComponentDataSet componentDataSet,
			SharedAxisLimits sharedAxislimits,
			String compLang,
			String outputLang
			) throws VermilionFatalException, VermilionNonFatalException {

		ChartStyle chartStyle = getChartStyle(component.Style);
		// Text parsing runs before any axis calculation. The two steps touch different fields, so
		// their order does not change the numeric results.
		parseChartValues(tid, chartStyle, componentDataSet, compLang, outputLang);
		
		if( component.DataMap != null && component.DataMap.Pa != null && component.DataMap.Pa.size() > 0) {
			// Shared limits win over this component's own data. The chart then takes the extremes
			// and settings that getAxisLimits gathered, which keeps axes consistent when the same
			// limits object is passed to several calls.
			if( sharedAxislimits != null && sharedAxislimits.getPrimaryAxisLimitData() != null ) {
				processValueAxis(getChartPVAxis(chartStyle), sharedAxislimits.getPrimaryAxisLimitData());
			}
			else {
				// count starts at -1 and is incremented before each store, so the DataMap.Pa
				// values fill the array from index 0 in list order. The array is never empty here,
				// because the size check above requires at least one entry.
				int count = -1;
				String[] pvColNames = new String[component.DataMap.Pa.size()];
				for(DataMapPa dataMapPa : component.DataMap.Pa) {
					count++;
					pvColNames[count] = dataMapPa.Val;
				}

				// Passes false for stacked and null for the group column, so the axis spans the
				// smallest and largest single values across all listed columns.
				processValueAxis(getChartPVAxis(chartStyle), pvColNames, false, componentDataSet, null);
			}
		}

		if( component.DataMap != null && component.DataMap.Sa != null && component.DataMap.Sa.size() > 0) {
			if( sharedAxislimits != null && sharedAxislimits.getSecondaryAxisLimitData() != null ) {
				processValueAxis(getChartSVAxis(chartStyle), sharedAxislimits.getSecondaryAxisLimitData());
			}
			else {
				int count = -1;
				String[] svColNames = new String[component.DataMap.Sa.size()];
				for(DataMapSa dataMapSa : component.DataMap.Sa) {
					count++;
					svColNames[count] = dataMapSa.Val;
				}
				
				processValueAxis(getChartSVAxis(chartStyle), svColNames, false, componentDataSet, null);
			}
		}

		// Time-scale handling needs a series mapping (Sr) and the horizontal axis flagged
		// "Time-scale". Other line charts keep whatever horizontal settings they already have.
		if( chartStyle.isLineChart() && 
			component.DataMap != null &&
			component.DataMap.Sr != null &&
			("Time-scale").equals(getChartHAxis(chartStyle).XAxisType)) {
			
			DataMapGp dataMapGp = component.DataMap.Gp;
			// The group column may be null. processTimescaleAxis then takes its dates from the
			// series column.
			processTimescaleAxis(
					getChartHAxis(chartStyle),
					(dataMapGp != null) ? dataMapGp.Val : null,
					component.DataMap.Sr.Val,
					componentDataSet);
		}
	}
	
	/**
	 * Bar charts place values on PHAxis and SHAxis. Stacking and the group column come from the
	 * style's Default block and the DataMap, and affect the data extremes used for both axes.
	 */
	private static void processBarChart(
			int tid,
			Component component,
			ComponentDataSet componentDataSet,
			SharedAxisLimits sharedAxislimits,
			String compLang,
			String outputLang
			) throws VermilionFatalException, VermilionNonFatalException {
		
		ChartStyle chartStyle = getChartStyle(component.Style);
		String groupElementValue = null;
		boolean stacked = false;
		parseChartValues(tid, chartStyle, componentDataSet, compLang, outputLang);
		
		ChartDefault Default = getChartDefault(chartStyle);
		// With Stack set, the extremes are taken from the data set's stacked methods rather than
		// per column. The group column is passed on to the stacked maximum.
		if( Default != null ) stacked = Default.Stack;
		
		// DataMap is dereferenced here before the null checks below, so a bar chart component
		// needs a DataMap.
		if( component.DataMap != null && component.DataMap.Gp != null ) groupElementValue = component.DataMap.Gp.Val;
		
		if( component.DataMap != null && component.DataMap.Pa != null && component.DataMap.Pa.size() > 0) {
			if( sharedAxislimits != null && sharedAxislimits.getPrimaryAxisLimitData() != null ) {
				processValueAxis(getChartPHAxis(chartStyle), sharedAxislimits.getPrimaryAxisLimitData());
			}
			else {
				int count = -1;
				String[] phColNames = new String[component.DataMap.Pa.size()];
				for(DataMapPa dataMapPa : component.DataMap.Pa) {
					count++;
					phColNames[count] = dataMapPa.Val;
				}

				// Bar charts pass stacked and the group column, unlike the line-family handler.
				processValueAxis(getChartPHAxis(chartStyle), phColNames, stacked, componentDataSet, groupElementValue);
			}
		}

		if( component.DataMap != null && component.DataMap.Sa != null && component.DataMap.Sa.size() > 0) {
			if( sharedAxislimits != null && sharedAxislimits.getSecondaryAxisLimitData() != null ) {
				processValueAxis(getChartSHAxis(chartStyle), sharedAxislimits.getSecondaryAxisLimitData());
			}
			else {
				int count = -1;
				String[] shColNames = new String[component.DataMap.Sa.size()];
				for(DataMapSa dataMapSa : component.DataMap.Sa) {
					count++;
					shColNames[count] = dataMapSa.Val;
				}
				
				processValueAxis(getChartSHAxis(chartStyle), shColNames, stacked, componentDataSet, groupElementValue);
			}
		}
	}

	/**
	 * Column charts mirror the bar chart flow but place their values on PVAxis and SVAxis.
	 */
	private static void processColumnChart(
			int tid,
			Component component,
			ComponentDataSet componentDataSet,
			SharedAxisLimits sharedAxislimits,
			String compLang,
			String outputLang
			) throws VermilionFatalException, VermilionNonFatalException {
		
		ChartStyle chartStyle = getChartStyle(component.Style);
		String groupElementValue = null;
		boolean stacked = false;
		parseChartValues(tid, chartStyle, componentDataSet, compLang, outputLang);
		
		ChartDefault Default = getChartDefault(chartStyle);
		if( Default != null ) stacked = Default.Stack;
		
		if( component.DataMap != null && component.DataMap.Gp != null ) groupElementValue = component.DataMap.Gp.Val;

		if( Default != null ) stacked = Default.Stack;
		
		if( component.DataMap != null && component.DataMap.Pa != null && component.DataMap.Pa.size() > 0) {
			if( sharedAxislimits != null && sharedAxislimits.getPrimaryAxisLimitData() != null ) {
				processValueAxis(getChartPVAxis(chartStyle), sharedAxislimits.getPrimaryAxisLimitData());
			}
			else {
				int count = -1;
				String[] pvColNames = new String[component.DataMap.Pa.size()];
				for(DataMapPa dataMapPa : component.DataMap.Pa) {
					count++;
					pvColNames[count] = dataMapPa.Val;
				}

				processValueAxis(getChartPVAxis(chartStyle), pvColNames, stacked, componentDataSet, groupElementValue);
			}
		}

		if( component.DataMap != null && component.DataMap.Sa != null && component.DataMap.Sa.size() > 0) {
			if( sharedAxislimits != null && sharedAxislimits.getSecondaryAxisLimitData() != null ) {
				processValueAxis(getChartSVAxis(chartStyle), sharedAxislimits.getSecondaryAxisLimitData());
			}
			else {
				int count = -1;
				String[] svColNames = new String[component.DataMap.Sa.size()];
				for(DataMapSa dataMapSa : component.DataMap.Sa) {
					count++;
					svColNames[count] = dataMapSa.Val;
				}
				
				processValueAxis(getChartSVAxis(chartStyle), svColNames, stacked, componentDataSet, groupElementValue);
			}
		}
	}

	/**
	 * Pie charts have no value axes, so only the text fields are parsed. The shared limits are
	 * ignored.
	 */
	private static void processPieChart(
			int tid,
			Component component,
			ComponentDataSet componentDataSet,
			SharedAxisLimits sharedAxislimits,
			String compLang,
			String outputLang
			) throws VermilionFatalException, VermilionNonFatalException {
		
		ChartStyle chartStyle = getChartStyle(component.Style);
		parseChartValues(tid, chartStyle, componentDataSet, compLang, outputLang);
	}
	
	/**
	 * Passes each displayable text and label format of the chart through the inherited
	 * parseFieldValue and stores the result back in place. Every call uses the data set's column
	 * names and types, the fixed argument 0, a copy of the records, and locales built from the two
	 * language codes. Fields that are null, and titles or header and caption texts whose Show flag
	 * is off, are left as they are.
	 */
	public static void parseChartValues(
			int tid,
			ChartStyle chartStyle,
			ComponentDataSet componentDataSet,
			String compLanguage,
			String outputLanguage
			) throws VermilionFatalException, VermilionNonFatalException {

		Locale componentLocale = VRMUtility.getLocaleFromLangCode(compLanguage);
		Locale outputLocale = VRMUtility.getLocaleFromLangCode(outputLanguage);
		// Copies the record list once, so every parseFieldValue call below receives the same list
		// instance rather than the data set's own.
		ArrayList<ComponentDataRecord> unsortedData = new ArrayList<ComponentDataRecord>(componentDataSet.getDataRecords());
		
		// Most of these are null for any given chart type. The bar-only axes (VAxis, PHAxis,
		// SHAxis) and the others never coexist, so the null checks below decide which blocks run.
		ChartDefault Default 		= getChartDefault(chartStyle);
		ChartAxis PVAxis 			= getChartPVAxis(chartStyle);
		ChartAxis SVAxis 			= getChartSVAxis(chartStyle);
		ChartAxis VAxis 			= getChartVAxis(chartStyle);
		ChartAxis HAxis 			= getChartHAxis(chartStyle);
		ChartAxis PHAxis 			= getChartPHAxis(chartStyle);
		ChartAxis SHAxis 			= getChartSHAxis(chartStyle);
		ChartTitle Title 			= getChartTitle(chartStyle);
		
		// parse title of chart
		if( Default != null && Default.Toc != null ) {
			// Toc is parsed whenever present, with no Show flag check, unlike Title.Text below.
			Default.Toc = parseFieldValue(
					tid,
					Default.Toc,
					componentDataSet.getDataColumnNames(),
					componentDataSet.getDataColumnTypes(),
					0,
					unsortedData,
					componentLocale,
					outputLocale);
		}

		// parse title
		if( Title != null && Title.Show && Title.Text != null ) {
			Title.Text = parseFieldValue(
					tid,
					Title.Text,
					componentDataSet.getDataColumnNames(),
					componentDataSet.getDataColumnTypes(),
					0,
					unsortedData,
					componentLocale,
					outputLocale);
		}
		
		// parse header
		if( chartStyle.Hd != null ) {
			// Header text is parsed only when shown, but its footnote below is parsed whenever it
			// exists, independent of Show.
			if( chartStyle.Hd.Show && chartStyle.Hd.Text != null ) {
				chartStyle.Hd.Text = parseFieldValue(
						tid,
						chartStyle.Hd.Text,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}

			// parse header footnote
			if( chartStyle.Hd.Footnote != null && chartStyle.Hd.Footnote.FnTxt != null ) {
				// Footnote text is handled even if the header itself is hidden.
				chartStyle.Hd.Footnote.FnTxt = parseFieldValue(
						tid,
						chartStyle.Hd.Footnote.FnTxt,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
		}

		// parse caption
		if( chartStyle.Caption != null ) {
			if( chartStyle.Caption.Show && chartStyle.Caption.Text != null ) {
				chartStyle.Caption.Text = parseFieldValue(
						tid,
						chartStyle.Caption.Text,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}

			// parse caption footnote
			if( chartStyle.Caption.Footnote != null && chartStyle.Caption.Footnote.FnTxt != null ) {
				chartStyle.Caption.Footnote.FnTxt = parseFieldValue(
						tid,
						chartStyle.Caption.Footnote.FnTxt,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
		}
		
		// axis
		if( PVAxis != null ) {
			// Both the axis title and its value label format string (ValLabFor) go through
			// parseFieldValue. The same pair is repeated for each axis that exists.
			if( PVAxis.Title != null ) {
				PVAxis.Title = parseFieldValue(
						tid,
						PVAxis.Title,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
			if( PVAxis.ValLabFor != null ) {
				PVAxis.ValLabFor = parseFieldValue(
						tid,
						PVAxis.ValLabFor,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
		}
		if( SVAxis != null ) {
			if( SVAxis.Title != null ) {
				SVAxis.Title = parseFieldValue(
						tid,
						SVAxis.Title,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
			if( SVAxis.ValLabFor != null ) {
				SVAxis.ValLabFor = parseFieldValue(
						tid,
						SVAxis.ValLabFor,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
		}
		if( VAxis != null ) {
			if( VAxis.Title != null ) {
				VAxis.Title = parseFieldValue(
						tid,
						VAxis.Title,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
			if( VAxis.ValLabFor != null ) {
				VAxis.ValLabFor = parseFieldValue(
						tid,
						VAxis.ValLabFor,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
		}
		if( HAxis != null ) {
			if( HAxis.Title != null ) {
				HAxis.Title = parseFieldValue(
						tid,
						HAxis.Title,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
			if( HAxis.ValLabFor != null ) {
				HAxis.ValLabFor = parseFieldValue(
						tid,
						HAxis.ValLabFor,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
		}
		if( PHAxis != null ) {
			if( PHAxis.Title != null ) {
				PHAxis.Title = parseFieldValue(
						tid,
						PHAxis.Title,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
			if( PHAxis.ValLabFor != null ) {
				PHAxis.ValLabFor = parseFieldValue(
						tid,
						PHAxis.ValLabFor,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
		}
		if( SHAxis != null ) {
			if( SHAxis.Title != null ) {
				SHAxis.Title = parseFieldValue(
						tid,
						SHAxis.Title,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
			if( SHAxis != null && SHAxis.ValLabFor != null ) {
				SHAxis.ValLabFor = parseFieldValue(
						tid,
						SHAxis.ValLabFor,
						componentDataSet.getDataColumnNames(),
						componentDataSet.getDataColumnTypes(),
						0,
						unsortedData,
						componentLocale,
						outputLocale);
			}
		}

		// Pie charts are skipped here. Their label format is handled only by
		// standardiseNumberFormats through VLabel.LblFormat.
		if( !chartStyle.isPieChart() ) {
			ChartDefaultVLabel chartDefaultVLabel = getChartDefaultVLabel(chartStyle);
			if( chartDefaultVLabel != null ) {
				if( chartDefaultVLabel.ValFormat != null ) {
					chartDefaultVLabel.ValFormat = parseFieldValue(
							tid,
							chartDefaultVLabel.ValFormat,
							componentDataSet.getDataColumnNames(),
							componentDataSet.getDataColumnTypes(),
							0,
							unsortedData,
							componentLocale,
							outputLocale);
				}
				if( chartDefaultVLabel.SerFormat != null) {
					chartDefaultVLabel.SerFormat = parseFieldValue(
							tid,
							chartDefaultVLabel.SerFormat,
							componentDataSet.getDataColumnNames(),
							componentDataSet.getDataColumnTypes(),
							0,
							unsortedData,
							componentLocale,
							outputLocale);
				}
			}
		}
	}

	/**
	 * Collects one axis's settings and its data extremes from the component's own data set, then
	 * hands them to updateCalculatedValueAxisSettings. Blank strings, and steps or point counts
	 * that parse to zero, switch the matching auto flag on whatever the stored flag says. The
	 * counterpart getValueAxisLimitData gathers the same values into a SharedAxisLimitData.
	 */
	private static void processValueAxis(
			ChartAxis chartAxis,
			String[] colNames,
			boolean stacked,
			ComponentDataSet componentDataSet,
			String groupElementValue
			) {
		
		boolean cenZero = chartAxis.CenZero;
		boolean logarithmic = chartAxis.UseLog;
				
		// axis minimum value
		boolean autoMin = chartAxis.AutoMin;
		String strMin = chartAxis.Min;
		double minVal = 0;
		// A blank Min forces automatic minimum even if AutoMin is false, and minVal then stays 0.
		if( strMin == null || strMin.trim().length() == 0 ) {
			autoMin = true;
		}
		else {
			minVal = VRMUtility.convertToDouble(chartAxis.Min, 0);
		}
		
		// axis maximum value
		boolean autoMax = chartAxis.AutoMax;
		String strMax = chartAxis.Max;
		double maxVal = 0;
		if( strMax == null || strMax.trim().length() == 0 ) {
			autoMax = true;
		}
		else {
			maxVal = VRMUtility.convertToDouble(chartAxis.Max, 0);
		}
		
		// count data records
		int noOfDataRecords = componentDataSet.getDataRecords().size();

		// Stacked charts get one combined minimum from the stacked helper. Otherwise the loop
		// keeps the lowest per-column minimum, so columns with minimums 4 and -2 give -2.
		double datasetMinValue;
		if( stacked ) {
			datasetMinValue = componentDataSet.getMinStackedNumericColumnValue(colNames);
		}
		else {
			// Reads colNames[0] without a length check. Callers only reach this with at least one
			// mapped column.
			datasetMinValue = componentDataSet.getMinNumericColumnValue(colNames[0]);
			for(int i=1;i<colNames.length;i++) {
				double colMinValue = componentDataSet.getMinNumericColumnValue(colNames[i]);
				if( colMinValue < datasetMinValue ) {
					datasetMinValue = colMinValue;
				}
			}
		}

		double datasetMaxValue;
		if( stacked ) {
			datasetMaxValue = componentDataSet.getMaxStackedNumericColumnValue(colNames, groupElementValue);
		}
		else {
			datasetMaxValue = componentDataSet.getMaxNumericColumnValue(colNames[0]);
			for(int i=1;i<colNames.length;i++) {
				double colMaxValue = componentDataSet.getMaxNumericColumnValue(colNames[i]);
				if( colMaxValue > datasetMaxValue ) {
					datasetMaxValue = colMaxValue;
				}
			}
		}
		
		// if there is only one data record, force the minimum or maximum to zero
		if( noOfDataRecords == 1 ) {
			// A single record would otherwise give equal minimum and maximum for a single series.
			// This rule pulls the range to zero: all-positive data of 5 becomes 0..5, and
			// all-negative data of -5 becomes -5..0. Data that already straddles zero is
			// untouched.
			if( datasetMinValue > 0 ) datasetMinValue = 0;
			else if( datasetMaxValue < 0 ) datasetMaxValue = 0;
		}

		// axis major step value
		boolean autoMajStep = chartAxis.AutoMajStep;
		String strMajStep = chartAxis.MajStep;
		double majStepVal = 0;
		if( strMajStep == null || strMajStep.trim().length() == 0 ) {
			autoMajStep = true;
		}
		else {
			majStepVal = VRMUtility.convertToDouble(chartAxis.MajStep, 0);
			// A step that parses to 0 can't space gridlines, so it is treated as unset and
			// calculated instead.
			if( majStepVal == 0 ) {
				autoMajStep = true;
			}
		}
		
		// axis major point value
		boolean autoMajPnt = chartAxis.AutoMajPnt;
		String strMajPnt = chartAxis.MajPnt;
		int majPntVal = 0;
		if( strMajPnt == null || strMajPnt.trim().length() == 0 ) {
			autoMajPnt = true;
		}
		else {
			majPntVal = VRMUtility.convertToInt(strMajPnt, 0);
			if( majPntVal == 0 ) {
				autoMajPnt = true;
			}
		}
		
		// axis minor step value
		boolean autoMnrStep = chartAxis.AutoMnrStep;
		String strMnrStep = chartAxis.MnrStep;
		double mnrStepVal = 0;
		if( strMnrStep == null || strMnrStep.trim().length() == 0 ) {
			autoMnrStep = true;
		}
		else {
			mnrStepVal = VRMUtility.convertToDouble(chartAxis.MnrStep, 0);
			if( mnrStepVal == 0 ) {
				autoMnrStep = true;
			}
		}

		// axis minor point value
		boolean autoMnrPnt = chartAxis.AutoMnrPnt;
		String strMnrPnt = chartAxis.MnrPnt;
		int mnrPntVal = 0;
		if( strMnrPnt == null || strMnrPnt.trim().length() == 0 ) {
			autoMnrPnt = true;
		}
		else {
			mnrPntVal = VRMUtility.convertToInt(strMnrPnt, 0);
			if( mnrPntVal == 0 ) {
				autoMnrPnt = true;
			}
		}
	
		// Any manual value that was overridden to automatic is still passed along, but
		// updateCalculatedValueAxisSettings ignores it when the matching auto flag is true.
		updateCalculatedValueAxisSettings(chartAxis, cenZero, logarithmic,
											autoMax, maxVal, autoMin, minVal,
											autoMajStep, majStepVal, autoMajPnt, majPntVal,
											autoMnrStep, mnrStepVal, autoMnrPnt, mnrPntVal,
											datasetMaxValue, datasetMinValue);
	}
	
	/**
	 * Replays values captured earlier by getValueAxisLimitData, so an axis can be laid out from
	 * extremes gathered from another data set.
	 */
	private static void processValueAxis(
			ChartAxis chartAxis,
			SharedAxisLimitData limitData
			) {
		updateCalculatedValueAxisSettings(chartAxis, limitData.isCenZero(), limitData.isLogarithmic(),
											limitData.isAutoMax(), limitData.getMaxVal(), limitData.isAutoMin(), limitData.getMinVal(),
											limitData.isAutoMajStep(), limitData.getMajStepVal(), limitData.isAutoMajPnt(), limitData.getMajPntVal(),
											limitData.isAutoMnrStep(), limitData.getMnrStepVal(), limitData.isAutoMnrPnt(), limitData.getMnrPntVal(),
											limitData.getMaxDataValue(), limitData.getMinDataValue());
	}

	/**
	 * Derives CalcMin, CalcMax, CalcMajStep and CalcMnrStep for one value axis and writes them to
	 * chartAxis. A logarithmic scale uses powers of ten. A centre-zero scale mirrors the larger
	 * absolute extreme. Otherwise the range is padded by 5% on automatic ends, a readable step is
	 * chosen for majPntVal - 1 intervals (9 points by default), and the ends are snapped to
	 * multiples of that step. The minor step defaults to one fifth of the major step.
	 */
	private static void updateCalculatedValueAxisSettings(
			ChartAxis chartAxis,
			boolean cenZero,
			boolean logarithmic,
			boolean autoMax, double maxVal,
			boolean autoMin, double minVal,
			boolean autoMajStep, double majStepVal,
			boolean autoMajPnt, int majPntVal,
			boolean autoMnrStep, double mnrStepVal,
			boolean autoMnrPnt, int mnrPntVal,
			double datasetMaxValue, double datasetMinValue
			) {
		
		// calculate minimum and maximum axis values 
		BigDecimal calcMin = null, calcMax = null;
		BigDecimal calcMajStep = null, calcMnrStep = null;
		
		// if both minimum and maximum are set manually and the minimum is higher than the maximum,
		// swap the values over so that the maximum is always the higher value
		if( !autoMax && !autoMin && minVal > maxVal ) {
			double tmpVal = maxVal;
			maxVal = minVal;
			minVal = tmpVal;
		}
		
		// new BigDecimal(double) keeps the exact binary value, so inputs such as 0.1 carry long
		// expansions into the calculations. Snapping to step multiples below usually yields short
		// results.
		BigDecimal bdMaxVal = new BigDecimal(maxVal);
		BigDecimal bdMinVal = new BigDecimal(minVal);

		// if we are using a logarithmic scale
		if( logarithmic ) {
			// if all data >= zero we can calculate sensible log min and max
			if( datasetMinValue >= 0 ) {
				// Rounds the data outward to powers of ten. A data range of 350..4200 gives a log
				// axis of 100..10000.
				if( autoMin ) calcMin = getLogMin(new BigDecimal(datasetMinValue));
				else calcMin = bdMinVal;
				if( autoMax ) calcMax = getLogMax(new BigDecimal(datasetMaxValue));
				else calcMax = bdMaxVal;
				// Log axes report zero steps. The linear step assignment further down is skipped
				// on this path, so these zeros are what the axis keeps.
				chartAxis.CalcMajStep = 0;
				chartAxis.CalcMnrStep = 0;
			}
			// if we have negative data values we cannot use a logarithmic scale
			else {
				// Log scaling can't show values below zero, so the axis quietly drops to the
				// linear path. The axis's UseLog setting itself is not changed.
				logarithmic = false;
			}
		}
		
		// Linear path. Every branch below sets calcMajStep and calcMnrStep, which the step
		// assignment after the branches relies on.
		if( !logarithmic ) {
			// if we are using a centre-zero linear scale, we do not enforce any
			// maximum, minimum and step combinations 
			if( cenZero ) {
				// use 9 points by default
				if( autoMajPnt ) majPntVal = 9;
				// number of steps each side of zero is (decrement by one to exclude the zero line) (round up)
				int stepsEachSide = new BigDecimal(majPntVal-1).divide(new BigDecimal(2), 2).intValue();
	
				// Worked centre-zero case. For stepsEachSide above, the int 2 passed to divide is
				// the ROUND_CEILING mode, so 9 points give (9-1)/2 = 4 steps each side and 8
				// points give 3.5 rounded up to 4. With data -30..80 the larger magnitude is 80,
				// the padded range is 84, and getAutoStepSize(84, 4) gives 50. The minor step is
				// then 10, and the axis ends at ceil(84/50)*50 = 100 and -100.
				calcMax = new BigDecimal(datasetMaxValue).abs();
				calcMin = new BigDecimal(datasetMinValue).abs();
				if( calcMin.compareTo(calcMax) > 0 ) calcMax = calcMin;
				
				// determine range to top of axis
				BigDecimal range = calcMax.multiply(new BigDecimal(1.05));
				// A manual maximum overrides the padded data range as the span the automatic step
				// is fitted to, using its magnitude.
				if( !autoMax ) range = bdMaxVal.abs();
	
				// A manual step is taken as its absolute value, so a negative MajStep still spaces
				// gridlines upward.
				if( autoMajStep ) calcMajStep = getAutoStepSize(range, stepsEachSide);
				else calcMajStep = new BigDecimal(majStepVal).abs();
	
				calcMnrStep = new BigDecimal(mnrStepVal).abs();
				// A manual minor step larger than the major step is cut down to the major step. An
				// automatic minor step replaces it just below anyway.
				if( calcMnrStep.compareTo(calcMajStep) > 0 ) calcMnrStep = calcMajStep;
				if( autoMnrStep ) {
					// use 5 subdivisions by default
					if( autoMnrPnt ) mnrPntVal = 5;
					// Divides into mnrPntVal parts (5 by default) to twelve decimal places. A
					// major step of 50 gives 10. mnrPntVal is never 0 here, because a zero count
					// turns automatic and becomes 5.
					calcMnrStep = calcMajStep.divide(new BigDecimal(mnrPntVal), 12, BigDecimal.ROUND_HALF_UP);
				}
	
				if( autoMax ) {
					// With automatic points, the top is the padded range rounded up to a whole
					// step. With fixed points, it is exactly stepsEachSide steps, so 9 points with
					// a step of 50 give 200 whatever the data.
					if( autoMajPnt ) calcMax = range.divide(calcMajStep, 0, BigDecimal.ROUND_CEILING).multiply(calcMajStep);
					else calcMax = calcMajStep.multiply(new BigDecimal(stepsEachSide));
				}
				else {
					// A manual maximum is used as its magnitude, so both ends sit at plus and
					// minus that value.
					calcMax = bdMaxVal.abs();
				}
				
				// minimum axis value is always the maximum value made negative
				calcMin = calcMax.negate();
			}
			// if we are not centre zero
			else {
				// Non-centre-zero: start from the data extremes or the manual values for each end
				// independently.
				if( autoMax ) calcMax = new BigDecimal(datasetMaxValue);
				else calcMax = bdMaxVal;
				
				if( autoMin ) calcMin = new BigDecimal(datasetMinValue);
				else calcMin = bdMinVal;
	
				// The minimum can end up above the maximum only when one end is manual, for
				// example automatic data minimum 50 with a manual maximum of 10. The axis then
				// collapses to 50..50 with zero steps, and the branches below are skipped.
				if( calcMin.compareTo(calcMax) > 0 ) {
					calcMax = calcMin;
					calcMnrStep = bdZero;
					calcMajStep = bdZero;
				}
				else {
					// determine if the whole range is positive, all negative or both
					boolean rangeAllPositive = calcMin.compareTo(bdZero) >= 0;
					boolean rangeAllNegative = calcMax.compareTo(bdZero) <= 0;
					
					// sequence positive only numbers
					if( rangeAllPositive ) {
						// use 9 points by default
						if( autoMajPnt ) majPntVal = 9;
						BigDecimal rangeTop, rangeBottom;
						// Worked positive case with everything automatic. With data 20..100, the
						// top pads to 100 + 80*0.05 = 104 and the bottom to 16. Since 100 >
						// 1.5*20, the range used is the full 104. getAutoStepSize(104, 8) gives 20
						// and the minor step is 4. The minimum drops to 0 and the maximum rounds
						// up to 120. With data 80..100 instead, the range is 22, the step 5, and
						// the axis runs 75..105.
						if( autoMax ) rangeTop = calcMax.add(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05)));
						else rangeTop = calcMax;
						if( autoMin ) rangeBottom = calcMin.subtract(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05)));
						else rangeBottom = calcMin;
						
						BigDecimal range = rangeTop.subtract(rangeBottom);
						// When the top is more than 1.5 times the bottom, the axis will start at
						// zero, so the step is fitted to the whole height from zero rather than to
						// the padded span.
						if( calcMax.compareTo(calcMin.multiply(new BigDecimal(1.5))) > 0 ) {
							range = rangeTop;
						}
		
						if( autoMajStep ) calcMajStep = getAutoStepSize(range, majPntVal-1);
						else calcMajStep = new BigDecimal(majStepVal).abs();
		
						calcMnrStep = new BigDecimal(mnrStepVal).abs();
						if( calcMnrStep.compareTo(calcMajStep) > 0 ) calcMnrStep = calcMajStep;
						if( autoMnrStep ) {
							// use 5 subdivisions by default
							if( autoMnrPnt ) mnrPntVal = 5;
							calcMnrStep = calcMajStep.divide(new BigDecimal(mnrPntVal), 12, BigDecimal.ROUND_HALF_UP);
						}
		
						if( autoMin ) {
							if( calcMax.compareTo(calcMin.multiply(new BigDecimal(1.5))) > 0 ){
								// if the maximum is more than 1.5 times the minimum,
								// start the axis at zero rather than extending it
								calcMin = bdZero;
							}
							else{
								// Otherwise the minimum is floored to a whole step below the
								// padded bottom: 79 with a step of 5 gives 75.
								calcMin = rangeBottom.divide(calcMajStep, 0, BigDecimal.ROUND_FLOOR).multiply(calcMajStep);
							}
						}
		
						if( autoMax ) {
							// Fixed point counts build the maximum upward from the minimum, giving
							// exactly majPntVal labels. For example, 0 + 20*(9-1) = 160.
							if( autoMajPnt ) calcMax = rangeTop.divide(calcMajStep, 0, BigDecimal.ROUND_CEILING).multiply(calcMajStep);
							else calcMax = calcMin.add(calcMajStep.multiply(new BigDecimal(majPntVal-1)));									
						}
						
						// Negative manual steps are already made positive, so this guards against
						// a manual end that lies on the wrong side of a calculated one.
						if( calcMin.compareTo(calcMax) > 0 ) {
							BigDecimal tmpVal = calcMax;
							calcMax = calcMin;
							calcMin = tmpVal;
						}							
					}
					// sequence negative only numbers
					else if( rangeAllNegative ) {
						// use 9 points by default
						if( autoMajPnt ) majPntVal = 9;
		
						BigDecimal rangeTop, rangeBottom;
						// Mirror image of the positive case. With data -100..-20, the top pads to
						// -16 and the bottom to -104. Since -100 < 1.5*-20, the step is fitted to
						// |-104| and comes out as 20. The maximum is then pinned to 0, and the
						// minimum floors to -120.
						if( autoMax) rangeTop = calcMax.add(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05)));
						else rangeTop = calcMax;
						if( autoMin ) rangeBottom = calcMin.subtract(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05)));
						else rangeBottom = calcMin;
						
						BigDecimal range = rangeTop.subtract(rangeBottom);
						// The padded bottom's magnitude is used because the axis will end at zero.
						// A negative range would make the step calculation meaningless.
						if( calcMin.compareTo(calcMax.multiply(new BigDecimal(1.5))) < 0 ) {
							// use abs to get rid of the minus sign otherwise the number of
							// steps can be zero 
							range = rangeBottom.abs();
						}
		
						if( autoMajStep ) calcMajStep = getAutoStepSize(range, majPntVal-1);
						else calcMajStep = new BigDecimal(majStepVal).abs();
		
						calcMnrStep = new BigDecimal(mnrStepVal).abs();
						if( calcMnrStep.compareTo(calcMajStep) > 0 ) calcMnrStep = calcMajStep;

						if( autoMnrStep ) {
							// use 5 subdivisions by default
							if( autoMnrPnt ) mnrPntVal = 5;
							calcMnrStep = calcMajStep.divide(new BigDecimal(mnrPntVal), 12, BigDecimal.ROUND_HALF_UP);
						}

						if( autoMax ) {
							if( calcMin.compareTo(calcMax.multiply(new BigDecimal(1.5))) < 0 ){
								// if the minimum is more than 1.5 times the maximum (in size),
								// end the axis at zero rather than extending it
								calcMax = bdZero;
							}
							else{
								// Close to zero the maximum is rounded up to a whole step above
								// the padded top instead: -16 with a step of 5 gives -15.
								calcMax = rangeTop.divide(calcMajStep, 0, BigDecimal.ROUND_CEILING).multiply(calcMajStep);
							}
						}
		
						if( autoMin ) {
							// Fixed point counts extend downward from the maximum by majPntVal - 1
							// steps.
							if( autoMajPnt ) calcMin = rangeBottom.divide(calcMajStep, 0, BigDecimal.ROUND_FLOOR).multiply(calcMajStep);
							else calcMin = calcMax.subtract(calcMajStep.multiply(new BigDecimal(majPntVal-1)));									
						}
		
						if( calcMin.compareTo(calcMax) > 0 ) {
							BigDecimal tmpVal = calcMax;
							calcMax = calcMin;
							calcMin = tmpVal;
						}
					}
					// sequence a mix of positive and negative numbers
					else {
						// use 9 points by default
						if( autoMajPnt ) majPntVal = 9;
						BigDecimal rangeTop, rangeBottom;
						// Worked mixed-sign case. With data -30..80, the span is 110, so the ends
						// pad by 5.5 to -35.5 and 85.5. getAutoStepSize(121, 8) gives 20. The
						// minimum floors to -40 and the maximum rounds up to 100, so zero always
						// falls on a gridline.
						if( autoMax ) rangeTop = calcMax.add(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05)));
						else rangeTop = calcMax;
						if( autoMin ) rangeBottom = calcMin.subtract(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05)));
						else rangeBottom = calcMin;
						
						BigDecimal range = rangeTop.subtract(rangeBottom);
						if( autoMajStep ) calcMajStep = getAutoStepSize(range, majPntVal-1);
						else calcMajStep = new BigDecimal(majStepVal).abs();
		
						calcMnrStep = new BigDecimal(mnrStepVal).abs();
						if( calcMnrStep.compareTo(calcMajStep) > 0 ) calcMnrStep = calcMajStep;

						if( autoMnrStep ) {
							// use 5 subdivisions by default
							if( autoMnrPnt ) mnrPntVal = 5;
							calcMnrStep = calcMajStep.divide(new BigDecimal(mnrPntVal), 12, BigDecimal.ROUND_HALF_UP);
						}

						// Flooring by whole steps keeps zero aligned. A manual minimum is used
						// unchanged, even if it is not a step multiple.
						if( autoMin ) calcMin = rangeBottom.divide(calcMajStep, 0, BigDecimal.ROUND_FLOOR).multiply(calcMajStep);
						if( autoMax ) {
							if( autoMajPnt ) calcMax = rangeTop.divide(calcMajStep, 0, BigDecimal.ROUND_CEILING).multiply(calcMajStep);
							else calcMax = calcMin.add(calcMajStep.multiply(new BigDecimal(majPntVal-1)));									
						}
						if( calcMin.compareTo(calcMax) > 0 ) {
							BigDecimal tmpVal = calcMax;
							calcMax = calcMin;
							calcMin = tmpVal;
						}
					}
				}
			}
			// Steps are stored as doubles via their decimal strings. This runs only on the linear
			// path, so log axes keep the zeros set earlier.
			chartAxis.CalcMajStep = VRMUtility.convertToDouble(calcMajStep.toString(), 0);
			chartAxis.CalcMnrStep = VRMUtility.convertToDouble(calcMnrStep.toString(), 0);		
		}

		// Both ends are written on every path. BigDecimal.toString may produce exponent notation
		// for very small or very large values.
		chartAxis.CalcMin = calcMin.toString();
		chartAxis.CalcMax = calcMax.toString();
		
	}
	
	
	
	/**
	 * Sets the calculated date range and the step sizes and units for a time-scale axis. Automatic
	 * steps are first worked out in days from the data's day span, then converted to years or
	 * months when the axis DateUnit asks for it or the day count is a whole multiple of 365 or 31.
	 * Finally the minor step is made no coarser than the major step. Manual dates, steps and units
	 * replace the calculated ones when they parse.
	 */
	private static void processTimescaleAxis(
			ChartAxis chartAxis,
			String grpColName,
			String serColName,
			ComponentDataSet componentDataSet
			) {
		
		Date calcMinDate = null;
		Date calcMaxDate = null;
		int calcMajStep = 0;
		String calcMajStepUnit = TIMEUNIT_DAYS;
		int calcMnrStep = 0;
		String calcMnrStepUnit = TIMEUNIT_DAYS;
		
		// Dates are read from MinDat and MaxDat, and written to CalcMinDate and CalcMaxDate, in
		// this one pattern, so callers must supply and expect strings in this form.
		SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss", EN_GB_LOCALE);

		// the grouping time unit of the X axis
		// used to force the time unit of automatically calculated steps
		String baseUnit = chartAxis.DateUnit;
		// Reads DateUnit without a null check. Any value other than the three unit names becomes
		// empty, so that only the day-multiple rules below choose the unit.
		if( !baseUnit.equals(TIMEUNIT_DAYS) && !baseUnit.equals(TIMEUNIT_MONTHS) && !baseUnit.equals(TIMEUNIT_YEARS)) {
			baseUnit = "";
		}
		
		// minimum date
		boolean autoMinDate = chartAxis.AutoMinDate;
		String strMin = chartAxis.MinDat;
		Date minDate = null;
		if( strMin == null || strMin.trim().length() == 0 ) {
			autoMinDate = true;
		}
		else {
			try {
				// A date string that fails to parse is dropped in favour of the data's date.
				minDate = dateFormat.parse(strMin);
			} catch (ParseException pe) {
				autoMinDate = true;
			}
		}

		// maximum axis date
		boolean autoMaxDate = chartAxis.AutoMaxDate;
		String strMax = chartAxis.MaxDat;
		Date maxDate = null;
		if( strMax == null || strMax.trim().length() == 0 ) {
			autoMaxDate = true;
		}
		else {
			try {
				maxDate = dateFormat.parse(strMax);
			} catch (ParseException pe) {
				autoMaxDate = true;
			}
		}
		
		Date datasetMinValue;
		Date datasetMaxValue;
		// The group column supplies the dates only when its type is "datetime". Otherwise the
		// series column's minimum and maximum dates are used.
		if( grpColName != null && ("datetime").equals(componentDataSet.getDataColumnType(grpColName))) {
			datasetMinValue = componentDataSet.getMinDateColumnValue(grpColName);
			datasetMaxValue = componentDataSet.getMaxDateColumnValue(grpColName);
		}
		else {
			datasetMinValue = componentDataSet.getMinDateColumnValue(serColName);
			datasetMaxValue = componentDataSet.getMaxDateColumnValue(serColName);
		}

		// axis major step value
		boolean autoMajStep = chartAxis.AutoMajStep;
		String strMajStep = chartAxis.MajStep;
		String majStepUnit = chartAxis.MajStepUnit;
		int majStepVal = 0;
		// A manual major step needs both a number and a unit. A missing, zero or unrecognised unit
		// makes the step automatic.
		if( strMajStep == null || strMajStep.trim().length() == 0 || majStepUnit == null || majStepUnit.trim().length() == 0 ) {
			autoMajStep = true;
		}
		else {
			majStepVal = VRMUtility.convertToInt(strMajStep, 0);
			if( majStepVal == 0 ) {
				autoMajStep = true;
			}
			if( !majStepUnit.equals("Day(s)") && !majStepUnit.equals("Month(s)") && !majStepUnit.equals("Year(s)") ) {
				autoMajStep = true;
			}
		}
		
		// axis major point value
		boolean autoMajPnt = chartAxis.AutoMajPnt;
		String strMajPnt = chartAxis.MajPnt;
		int majPntVal = 0;
		if( strMajPnt == null || strMajPnt.trim().length() == 0 ) {
			autoMajPnt = true;
		}
		else {
			majPntVal = VRMUtility.convertToInt(strMajPnt, 0);
			if( majPntVal == 0 ) {
				autoMajPnt = true;
			}
		}
		
		// axis minor step value
		boolean autoMnrStep = chartAxis.AutoMnrStep;
		String strMnrStep = chartAxis.MnrStep;
		String mnrStepUnit = chartAxis.MnrStepUnit;
		int mnrStepVal = 0;
		if( strMnrStep == null || strMnrStep.trim().length() == 0 || mnrStepUnit == null || mnrStepUnit.trim().length() == 0) {
			autoMnrStep = true;
		}
		else {
			mnrStepVal = VRMUtility.convertToInt(strMnrStep, 0);
			if( mnrStepVal == 0 ) {
				autoMnrStep = true;
			}
			if( !mnrStepUnit.equals("Day(s)") && !mnrStepUnit.equals("Month(s)") && !mnrStepUnit.equals("Year(s)") ) {
				autoMnrStep = true;
			}
		}

		// axis minor point value
		boolean autoMnrPnt = chartAxis.AutoMnrPnt;
		String strMnrPnt = chartAxis.MnrPnt;
		int mnrPntVal = 0;
		if( strMnrPnt == null || strMnrPnt.trim().length() == 0 ) {
			autoMnrPnt = true;
		}
		else {
			mnrPntVal = VRMUtility.convertToInt(strMnrPnt, 0);
			if( mnrPntVal == 0 ) {
				autoMnrPnt = true;
			}
		}
	
		// calculations of steps, minimum and maximum 
		if( autoMajPnt ) majPntVal = 9;

		// Nine points by default give eight intervals. A majPntVal of 1 would make steps zero, so
		// the whole range is then taken as a single step.
		int steps = majPntVal-1;
		if( steps == 0 ) steps = 1;
		GregorianCalendar gcMax = new GregorianCalendar();
		GregorianCalendar gcMin = new GregorianCalendar();
		gcMax.setTime(datasetMaxValue);
		gcMin.setTime(datasetMinValue);
		// Whole days between the data's earliest and latest dates, truncated. These are always the
		// data extremes, even when manual min or max dates are set.
		int range = (int) ((gcMax.getTimeInMillis() - gcMin.getTimeInMillis()) / (24L * 60 * 60 * 1000));
		if( autoMajStep ) {
			// Passes the unit as Day(s), because calcMajStepUnit still holds its initial value at
			// this point, so the result is in days. A 100-day span over 8 steps gives 12 days,
			// which the multiples table turns into 14.
			calcMajStep = getAutoDateStepSizeInDays(range, calcMajStepUnit, steps, autoMajPnt);
			// Year conversion is tested before month conversion. A 365-day step becomes 1 Year(s)
			// and a 62-day step becomes 2 Month(s). A base unit of years forces division even for
			// 14 days, giving 0, which the later floor raises to 1.
			if( baseUnit.equals(TIMEUNIT_YEARS) || calcMajStep >= 365 && calcMajStep%365 == 0 ) {
				calcMajStep = calcMajStep/365;
				calcMajStepUnit = TIMEUNIT_YEARS;
			}
			else if( baseUnit.equals(TIMEUNIT_MONTHS) || calcMajStep >= 31 && calcMajStep%31 == 0 ) {
				calcMajStep = calcMajStep/31;
				calcMajStepUnit = TIMEUNIT_MONTHS;
			}
		}
		else{
			// Manual steps keep their own unit, already checked to be one of the three names.
			calcMajStep = majStepVal;
			calcMajStepUnit = majStepUnit;
		}		
		if( autoMnrStep ) {
			if( autoMnrPnt ) mnrPntVal = 12;
			// The minor step divides one major step into mnrPntVal parts (12 by default), scaled
			// to days by the major unit. A major step of 2 Month(s) gives 62/12 = 5 days, which
			// the table raises to 7.
			calcMnrStep = getAutoDateStepSizeInDays(calcMajStep, calcMajStepUnit, mnrPntVal, autoMnrPnt);
			if( baseUnit.equals(TIMEUNIT_YEARS) || calcMnrStep >= 365 && calcMnrStep%365 == 0 ) {
				calcMnrStep = calcMnrStep/365;
				calcMnrStepUnit = TIMEUNIT_YEARS;
			}
			else if( baseUnit.equals(TIMEUNIT_MONTHS) || calcMnrStep >= 31 && calcMnrStep%31 == 0 ) {
				calcMnrStep = calcMnrStep/31;
				calcMnrStepUnit = TIMEUNIT_MONTHS;
			}
		}
		else{
			calcMnrStep = mnrStepVal;
			calcMnrStepUnit = mnrStepUnit;
		}
		// Unlike the value axes, automatic date ends take the data's dates as they are, without
		// padding or snapping to steps.
		if( autoMaxDate ) {
			// use the latest date in the data
			calcMaxDate = gcMax.getTime();
		}
		else {
			calcMaxDate = maxDate;
		}
		if( autoMinDate ) {
			calcMinDate = gcMin.getTime();
		}
		else {
			calcMinDate = minDate;
		}

		// Any step of zero or less becomes 1. This happens when a short step is divided into years
		// or months, or the range is under one day.
		calcMajStep = calcMajStep <= 0 ? 1 : calcMajStep;
		calcMnrStep = calcMnrStep <= 0 ? 1 : calcMnrStep;
	
		// rationalise the units of major and minor steps
		if( calcMajStepUnit.equals(TIMEUNIT_DAYS) ) {
			// Rationalising keeps the minor step from being coarser than the major one. A minor
			// unit longer than a day under a day-based major step is replaced outright by the
			// major step and unit. A minor step of Day(s) is capped at the major step's count.
			if( calcMnrStepUnit.equals(TIMEUNIT_YEARS) || calcMnrStepUnit.equals(TIMEUNIT_MONTHS) ) {
				calcMnrStep = calcMajStep;
				calcMnrStepUnit = calcMajStepUnit;
			}
			else if( calcMnrStepUnit.equals(TIMEUNIT_DAYS) ) {
				if( calcMnrStep  > calcMajStep ) {
					calcMnrStep = calcMajStep;
				}
			}
		}
		else if( calcMajStepUnit.equals(TIMEUNIT_MONTHS) ) {
			// Under a month-based major step, year minors fall back to the major step. Minor days
			// are allowed up to 28 per major month before falling back, so 2 months allow up to 56
			// days.
			if( calcMnrStepUnit.equals(TIMEUNIT_YEARS) ) {
				calcMnrStep = calcMajStep;
				calcMnrStepUnit = calcMajStepUnit;
			}
			else if( calcMnrStepUnit.equals(TIMEUNIT_MONTHS) ) {
				if( calcMnrStep > calcMajStep ) {
					calcMnrStep = calcMajStep;
				}
			}
			else if( calcMnrStepUnit.equals(TIMEUNIT_DAYS) ) {
				// use 28 days as a month is no more than 4 weeks
				if( calcMnrStep > calcMajStep *28 ) {
					calcMnrStep = calcMajStep;
					calcMnrStepUnit = calcMajStepUnit;
				}
			}
		}
		else if( calcMajStepUnit.equals(TIMEUNIT_YEARS) ) {
			// Under a year-based major step, minors may be up to 12 months or 28 days per major
			// year before they are replaced by the major step itself.
			if( calcMnrStepUnit.equals(TIMEUNIT_YEARS) ) {
				if( calcMnrStep > calcMajStep ) {
					calcMnrStep = calcMajStep;
				}
			}
			else if( calcMnrStepUnit.equals(TIMEUNIT_MONTHS) ) {
				// use 12 months as a year should be no more than that 
				if( calcMnrStep > calcMajStep *12 ) {
					calcMnrStep = calcMajStep;
					calcMnrStepUnit = calcMajStepUnit;
				}
			}
			else if( calcMnrStepUnit.equals(TIMEUNIT_DAYS) ) {
				// limit minor day steps to 28 days per major step
				if( calcMnrStep > calcMajStep *28 ) {
					calcMnrStep = calcMajStep;
					calcMnrStepUnit = calcMajStepUnit;
				}
			}
		}
			
		// Integer steps are stored as doubles through their decimal string, and their units are
		// stored alongside them.
		chartAxis.CalcMajStep = VRMUtility.convertToDouble(Integer.toString(calcMajStep), 0);
		chartAxis.CalcMajStepUnit = calcMajStepUnit;
		chartAxis.CalcMnrStep = VRMUtility.convertToDouble(Integer.toString(calcMnrStep), 0);
		chartAxis.CalcMnrStepUnit = calcMnrStepUnit;
		// Both dates are formatted back with the same pattern and locale used to parse the manual
		// dates.
		chartAxis.CalcMinDate = dateFormat.format(calcMinDate).toString();
		chartAxis.CalcMaxDate = dateFormat.format(calcMaxDate).toString();
	}
	
	/**
	 * Gathers axis inputs for a chart without changing its style. The returned object can be
	 * passed as sharedAxislimits to processChart. Returns null for pie charts and for unrecognised
	 * types.
	 */
	public static SharedAxisLimits getAxisLimits(
			int tid,
			Component component,
			ComponentDataSet componentDataSet
			) throws VermilionFatalException, VermilionNonFatalException {

		// Matches type names ignoring case, so it accepts spellings that processChart's exact
		// comparison would not dispatch.
		if( component.Style.getType().equalsIgnoreCase("LineChart") ||
				component.Style.getType().equalsIgnoreCase("StockChart") ||
				component.Style.getType().equalsIgnoreCase("ScatterChart")) {
			return getLineOrStockOrScatterChartAxisLimits(tid, component, componentDataSet);
		}
		else if( component.Style.getType().equalsIgnoreCase("BarChart") ) {
			return getBarChartAxisLimits(tid, component, componentDataSet);
		}
		else if( component.Style.getType().equalsIgnoreCase("ColumnChart") ) {
			return getColumnChartAxisLimits(tid, component, componentDataSet);
		}
		return null;
	}
	
	
	/**
	 * Line, stock and scatter charts gather unstacked limit data for PVAxis and SVAxis. An axis
	 * with no mapped columns leaves its slot in SharedAxisLimits unset, and processChart then
	 * falls back to the chart's own data for it.
	 */
	private static SharedAxisLimits getLineOrStockOrScatterChartAxisLimits(
			int tid,
			Component component,
			ComponentDataSet componentDataSet
			) throws VermilionFatalException, VermilionNonFatalException {

		ChartStyle chartStyle = getChartStyle(component.Style);
		SharedAxisLimits limitData = new SharedAxisLimits();
		
		if( component.DataMap != null && component.DataMap.Pa != null && component.DataMap.Pa.size() > 0) {
			int count = -1;
			String[] pvColNames = new String[component.DataMap.Pa.size()];
			for(DataMapPa dataMapPa : component.DataMap.Pa) {
				count++;
				pvColNames[count] = dataMapPa.Val;
			}

			limitData.setPrimaryAxisLimitData(
					getValueAxisLimitData(getChartPVAxis(chartStyle), pvColNames, false, componentDataSet, null));
		}

		if( component.DataMap != null && component.DataMap.Sa != null && component.DataMap.Sa.size() > 0) {
			int count = -1;
			String[] svColNames = new String[component.DataMap.Sa.size()];
			for(DataMapSa dataMapSa : component.DataMap.Sa) {
				count++;
				svColNames[count] = dataMapSa.Val;
			}
			
			limitData.setSecondaryAxisLimitData(
					getValueAxisLimitData(getChartSVAxis(chartStyle), svColNames, false, componentDataSet, null));
		}
		
		return limitData;
	}

	/**
	 * Bar charts gather limit data for PHAxis and SHAxis, honouring the Default block's Stack flag
	 * and the group column, as processBarChart does.
	 */
	private static SharedAxisLimits getBarChartAxisLimits(
			int tid,
			Component component,
			ComponentDataSet componentDataSet
			) throws VermilionFatalException, VermilionNonFatalException {
		
		ChartStyle chartStyle = getChartStyle(component.Style);
		SharedAxisLimits limitData = new SharedAxisLimits();
		
		String groupElementValue = null;
		boolean stacked = false;
		ChartDefault Default = getChartDefault(chartStyle);
		
		// DataMap is dereferenced here before the null checks below.
		if( component.DataMap != null && component.DataMap.Gp != null ) groupElementValue = component.DataMap.Gp.Val;
		
		if( Default != null ) stacked = Default.Stack;
		
		if( component.DataMap != null && component.DataMap.Pa != null && component.DataMap.Pa.size() > 0) {
			int count = -1;
			String[] phColNames = new String[component.DataMap.Pa.size()];
			for(DataMapPa dataMapPa : component.DataMap.Pa) {
				count++;
				phColNames[count] = dataMapPa.Val;
			}

			limitData.setPrimaryAxisLimitData(
					getValueAxisLimitData(getChartPHAxis(chartStyle), phColNames, stacked, componentDataSet, groupElementValue));
		}

		if( component.DataMap != null && component.DataMap.Sa != null && component.DataMap.Sa.size() > 0) {
			int count = -1;
			String[] shColNames = new String[component.DataMap.Sa.size()];
			for(DataMapSa dataMapSa : component.DataMap.Sa) {
				count++;
				shColNames[count] = dataMapSa.Val;
			}
			
			limitData.setSecondaryAxisLimitData(
					getValueAxisLimitData(getChartSHAxis(chartStyle), shColNames, stacked, componentDataSet, groupElementValue));
		}
		
		return limitData;
	}
	
	/**
	 * Column charts gather limit data for PVAxis and SVAxis, with stacking and group column taken
	 * as in processColumnChart.
	 */
	private static SharedAxisLimits getColumnChartAxisLimits(
			int tid,
			Component component,
			ComponentDataSet componentDataSet
			) throws VermilionFatalException, VermilionNonFatalException {
		
		ChartStyle chartStyle = getChartStyle(component.Style);
		SharedAxisLimits limitData = new SharedAxisLimits();

		String groupElementValue = null;
		boolean stacked = false;
		ChartDefault Default = getChartDefault(chartStyle);
		if( component.DataMap != null && component.DataMap.Gp != null ) groupElementValue = component.DataMap.Gp.Val;
		if( Default != null ) stacked = Default.Stack;
		
		if( component.DataMap != null && component.DataMap.Pa != null && component.DataMap.Pa.size() > 0) {
			int count = -1;
			String[] pvColNames = new String[component.DataMap.Pa.size()];
			for(DataMapPa dataMapPa : component.DataMap.Pa) {
				count++;
				pvColNames[count] = dataMapPa.Val;
			}
			limitData.setPrimaryAxisLimitData(
					getValueAxisLimitData(getChartPVAxis(chartStyle), pvColNames, stacked, componentDataSet, groupElementValue));
		}

		if( component.DataMap != null && component.DataMap.Sa != null && component.DataMap.Sa.size() > 0) {
			int count = -1;
			String[] svColNames = new String[component.DataMap.Sa.size()];
			for(DataMapSa dataMapSa : component.DataMap.Sa) {
				count++;
				svColNames[count] = dataMapSa.Val;
			}
			
			limitData.setSecondaryAxisLimitData(
					getValueAxisLimitData(getChartSVAxis(chartStyle), svColNames, stacked, componentDataSet, groupElementValue));
		}

		return limitData;
	}

	/**
	 * Reads the same axis settings and data extremes as the five-argument processValueAxis and
	 * applies the same blank-or-zero-means-automatic rules. It stores them in a new
	 * SharedAxisLimitData instead of calculating the axis, so the two must change together to keep
	 * shared and unshared axes consistent.
	 */
	private static SharedAxisLimitData getValueAxisLimitData(
			ChartAxis chartAxis,
			String[] colNames,
			boolean stacked,
			ComponentDataSet componentDataSet,
			String groupElementValue
			) throws VermilionFatalException, VermilionNonFatalException {
		
		SharedAxisLimitData limitData = new SharedAxisLimitData();
		
		limitData.setCenZero( chartAxis.CenZero);
		limitData.setLogarithmic( chartAxis.UseLog );
				
		// axis minimum value
		boolean autoMin = chartAxis.AutoMin;
		String strMin = chartAxis.Min;
		double minVal = 0;
		if( strMin == null || strMin.trim().length() == 0 ) {
			autoMin = true;
		}
		else {
			minVal = VRMUtility.convertToDouble(chartAxis.Min, 0);
		}
		// The value stored is the possibly overridden flag, so a blank Min is recorded as
		// automatic even when AutoMin is false.
		limitData.setAutoMin(autoMin);
		limitData.setMinVal(minVal);
		
		// axis maximum value
		boolean autoMax = chartAxis.AutoMax;
		String strMax = chartAxis.Max;
		double maxVal = 0;
		if( strMax == null || strMax.trim().length() == 0 ) {
			autoMax = true;
		}
		else {
			maxVal = VRMUtility.convertToDouble(chartAxis.Max, 0);
		}
		limitData.setAutoMax(autoMax);
		limitData.setMaxVal(maxVal);
		
		// count data records
		int noOfDataRecords = componentDataSet.getDataRecords().size();

		// Stacked and per-column extremes are found exactly as in processValueAxis, and need at
		// least one column name.
		double datasetMinValue;
		if( stacked ) {
			datasetMinValue = componentDataSet.getMinStackedNumericColumnValue(colNames);
		}
		else {
			datasetMinValue = componentDataSet.getMinNumericColumnValue(colNames[0]);
			for(int i=1;i<colNames.length;i++) {
				double colMinValue = componentDataSet.getMinNumericColumnValue(colNames[i]);
				if( colMinValue < datasetMinValue ) {
					datasetMinValue = colMinValue;
				}
			}
		}
		limitData.setMinDataValue(datasetMinValue);
		
		double datasetMaxValue;
		if( stacked ) {
			datasetMaxValue = componentDataSet.getMaxStackedNumericColumnValue(colNames, groupElementValue);
		}
		else {
			datasetMaxValue = componentDataSet.getMaxNumericColumnValue(colNames[0]);
			for(int i=1;i<colNames.length;i++) {
				double colMaxValue = componentDataSet.getMaxNumericColumnValue(colNames[i]);
				if( colMaxValue > datasetMaxValue ) {
					datasetMaxValue = colMaxValue;
				}
			}
		}
	
		// if there is only one data record, force the minimum or maximum to zero
		if( noOfDataRecords == 1 ) {
			if( datasetMinValue > 0 ) datasetMinValue = 0;
			else if( datasetMaxValue < 0 ) datasetMaxValue = 0;
		}
		limitData.setMaxDataValue(datasetMaxValue);

		// axis major step value
		boolean autoMajStep = chartAxis.AutoMajStep;
		String strMajStep = chartAxis.MajStep;
		double majStepVal = 0;
		if( strMajStep == null || strMajStep.trim().length() == 0 ) {
			autoMajStep = true;
		}
		else {
			majStepVal = VRMUtility.convertToDouble(chartAxis.MajStep, 0);
			if( majStepVal == 0 ) {
				autoMajStep = true;
			}
		}
		// Each auto flag is stored together with its parsed value, even when that value will be
		// ignored because the flag is true.
		limitData.setAutoMajStep(autoMajStep);
		limitData.setMajStepVal(majStepVal);
		
		// axis major point value
		boolean autoMajPnt = chartAxis.AutoMajPnt;
		String strMajPnt = chartAxis.MajPnt;
		int majPntVal = 0;
		if( strMajPnt == null || strMajPnt.trim().length() == 0 ) {
			autoMajPnt = true;
		}
		else {
			majPntVal = VRMUtility.convertToInt(strMajPnt, 0);
			if( majPntVal == 0 ) {
				autoMajPnt = true;
			}
		}
		limitData.setAutoMajPnt(autoMajPnt);
		limitData.setMajPntVal(majPntVal);
		
		// axis minor step value
		boolean autoMnrStep = chartAxis.AutoMnrStep;
		String strMnrStep = chartAxis.MnrStep;
		double mnrStepVal = 0;
		if( strMnrStep == null || strMnrStep.trim().length() == 0 ) {
			autoMnrStep = true;
		}
		else {
			mnrStepVal = VRMUtility.convertToDouble(chartAxis.MnrStep, 0);
			if( mnrStepVal == 0 ) {
				autoMnrStep = true;
			}
		}
		limitData.setAutoMnrStep(autoMnrStep);
		limitData.setMnrStepVal(mnrStepVal);
		
		// axis minor point value
		boolean autoMnrPnt = chartAxis.AutoMnrPnt;
		String strMnrPnt = chartAxis.MnrPnt;
		int mnrPntVal = 0;
		if( strMnrPnt == null || strMnrPnt.trim().length() == 0 ) {
			autoMnrPnt = true;
		}
		else {
			mnrPntVal = VRMUtility.convertToInt(strMnrPnt, 0);
			if( mnrPntVal == 0 ) {
				autoMnrPnt = true;
			}
		}
		limitData.setAutoMnrPnt(autoMnrPnt);
		limitData.setMnrPntVal(mnrPntVal);

		return limitData;
	}
	
	/**
	 * Returns the largest power of ten from 1e12 down to 1e-12 that does not exceed minVal, so 350
	 * gives 100. A value below 1e-12, zero included, ends the loop at 1e-12.
	 */
	private static BigDecimal getLogMin(BigDecimal minVal) {
		BigDecimal calcMin = minVal;  
		for(int k=12;k>=-12;k--) {
			calcMin = new BigDecimal(Math.pow(10, k));
			if( minVal.compareTo(calcMin) >= 0 ) break;
		}
		return calcMin;
	}
	
	/**
	 * Returns the smallest power of ten from 1e-12 up to 1e12 that is not below maxVal, so 350
	 * gives 1000. A value above 1e12 ends the loop at 1e12.
	 */
	private static BigDecimal getLogMax(BigDecimal maxVal) {
		BigDecimal calcMax = maxVal;
		for(int k=-12;k<=12;k++) {
			calcMax = new BigDecimal(Math.pow(10, k));
			if( maxVal.compareTo(calcMax) <= 0 ) break;
		}
		return calcMax;
	}
	
	/**
	 * Divides the span, converted to days, into steps intervals using integer arithmetic: a year
	 * counts as 365 days and a month as 31. With autoSteps the size is raised to the first
	 * multipleDays entry at or above it, capped at 365. Otherwise the exact quotient, which may be
	 * 0, is returned.
	 */
	private static int getAutoDateStepSizeInDays(int range, String units, int steps, boolean autoSteps) {
		int calcSize = 1;
		int size = 0;
		
		if( units.equals(TIMEUNIT_YEARS) ) {
			// The int multiplication can overflow for very large ranges. steps must be nonzero,
			// since integer division by zero throws.
			size = range*365 / steps;
		}
		else if( units.equals(TIMEUNIT_MONTHS) ) {
			size = range*31 / steps;
		}
		else {
			size = range / steps;
		}

		if( autoSteps ) {
			// The first pass reassigns 1. Each later pass moves up while the size still exceeds
			// the current entry, so a size of 12 stops at 14 and a size of 1 or less returns 1.
			for(int i=0; i<multipleDays.length; i++) {
				if( size > calcSize ) {
					calcSize = multipleDays[i];
				}
				else {
					break;
				}
			}
		}
		else {
			calcSize = size;
		}

		return calcSize;
	}
	
	/**
	 * Picks a readable step for a span to be split into steps intervals. The step is the smallest
	 * of 1, 2, 5 or 10 times a power of ten that is not below range/steps. For example, 104/8 = 13
	 * gives 20, and 22/8 = 2.75 gives 5.
	 */
	private static BigDecimal getAutoStepSize(BigDecimal range, int steps) {
		
		// Zero or negative step counts return the whole range as a single step, which avoids
		// dividing by zero.
		if (steps <= 0) {
			return range;
		}

		// Twelve decimal places are kept, matching the precision of the power-of-ten and multiple
		// calculations below.
		BigDecimal size = range.divide(new BigDecimal(steps), 12, BigDecimal.ROUND_HALF_UP);
		BigDecimal calcSize = size;
		
		// Finds the largest power of ten from 1e12 down to 1e-12 that is not above the raw size.
		// Sizes below 1e-12 end at 1e-12.
		for(int k=12;k>=-12;k--) {
			calcSize = new BigDecimal(Math.pow(10, k));
			if( size.compareTo(calcSize) >= 0 ) break;
		}

		BigDecimal origCalcSize = calcSize;
		// setScale rounds each candidate to twelve places, so the inexact doubles from Math.pow
		// for negative exponents compare cleanly. A raw size above ten times the chosen power,
		// which only happens beyond 1e13, keeps that power unchanged.
		for(int i=0; i<multipleVals.length; i++) {
			BigDecimal tmpSize = origCalcSize.multiply(multipleVals[i]).setScale(12, BigDecimal.ROUND_HALF_UP);
			if( tmpSize.compareTo(size) >= 0 ) {
				calcSize = tmpSize;
				break;
			}
		}

		return calcSize;
	}
	
	/**
	 * Tests all local numeric formats used in the chart and standardises
	 * them to English (UK format - .,).
	 *  
	 * @param component		The new chart component
	 * @param compLang		The primary language of the new component
	 */
	private static void standardiseNumberFormats(Component component, String compLang) {
		// Symbols come from the component language, and each format string is converted through
		// the inherited convertFormatSymbols.
		Locale componentLocale = VRMUtility.getLocaleFromLangCode(compLang);
		DecimalFormatSymbols componentSymbols = VRMUtility.getDecimalFormatSymbols(componentLocale);
		
		ChartStyle chartStyle = getChartStyle(component.Style);
		ChartAxis PVAxis = getChartPVAxis(chartStyle);
		ChartAxis SVAxis = getChartSVAxis(chartStyle);
		ChartAxis VAxis = getChartVAxis(chartStyle);
		ChartAxis HAxis = getChartHAxis(chartStyle);
		ChartAxis PHAxis = getChartPHAxis(chartStyle);
		ChartAxis SHAxis = getChartSHAxis(chartStyle);
		ChartDefaultVLabel chartDefaultVLabel = getChartDefaultVLabel(chartStyle);

		if( PVAxis != null && PVAxis.ValLabFor != null ) {
			String format = convertFormatSymbols(PVAxis.ValLabFor, componentSymbols);
			// Writes back only when the conversion changed the string. The same check is repeated
			// for each axis and label below.
			if( !PVAxis.ValLabFor.equals(format) ) PVAxis.ValLabFor = format;
		}

		if( PHAxis != null && PHAxis.ValLabFor != null ) {
			String format = convertFormatSymbols(PHAxis.ValLabFor, componentSymbols);
			if( !PHAxis.ValLabFor.equals(format) ) PHAxis.ValLabFor = format;
		}

		if( SVAxis != null && SVAxis.ValLabFor != null ) {
			String format = convertFormatSymbols(SVAxis.ValLabFor, componentSymbols);
			if( !SVAxis.ValLabFor.equals(format) ) SVAxis.ValLabFor = format;
		}

		if( SHAxis != null && SHAxis.ValLabFor != null ) {
			String format = convertFormatSymbols(SHAxis.ValLabFor, componentSymbols);
			if( !SHAxis.ValLabFor.equals(format) ) SHAxis.ValLabFor = format;
		}

		if( VAxis != null && VAxis.ValLabFor != null ) {
			String format = convertFormatSymbols(VAxis.ValLabFor, componentSymbols);
			if( !VAxis.ValLabFor.equals(format) ) VAxis.ValLabFor = format;
		}

		if( HAxis != null && HAxis.ValLabFor != null ) {
			String format = convertFormatSymbols(HAxis.ValLabFor, componentSymbols);
			if( !HAxis.ValLabFor.equals(format) ) HAxis.ValLabFor = format;
		}
		
		if( chartDefaultVLabel != null && chartDefaultVLabel.ValFormat != null ) {
			String format = convertFormatSymbols(chartDefaultVLabel.ValFormat, componentSymbols);
			if( !chartDefaultVLabel.ValFormat.equals(format) ) chartDefaultVLabel.ValFormat = format;
		}

		// Pie charts keep their label format in VLabel.LblFormat rather than ValFormat, so they
		// are converted here separately.
		if( chartStyle.isPieChart() && chartStyle.getPieChartStyle().VLabel != null && chartStyle.getPieChartStyle().VLabel.LblFormat != null ) {
			String format = convertFormatSymbols(chartStyle.getPieChartStyle().VLabel.LblFormat, componentSymbols);
			if( !chartStyle.getPieChartStyle().VLabel.LblFormat.equals(format) ) chartStyle.getPieChartStyle().VLabel.LblFormat = format;
		}
	}
}
