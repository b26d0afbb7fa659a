/*
 * Works out the value-axis ranges, tick steps and date-axis limits of report charts and resolves
 * their text fields, writing every result back onto the chart's style objects. processChart picks
 * a path from the style's type string. Each path first resolves titles, captions and label formats
 * through parseChartValues. It then gathers the primary (Pa) and secondary (Sa) column names and
 * computes each value axis, either from the component's own data set or from shared limit data
 * passed in. Line charts with a time-scale horizontal axis also get date bounds and steps.
 * getAxisLimits captures the same axis inputs into a SharedAxisLimits without changing the chart,
 * and processChart accepts that object back through sharedAxislimits. All outputs land in the
 * Calc* fields of the ChartAxis objects returned by the per-type accessor methods.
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
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.model.data.DataXML;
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
import com.tordanor.vrs3.rg2.model.style.Report;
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
 * Calls parseFieldValue and convertFormatSymbols, which are not defined here and come through
 * ComponentUtility. Between calls it keeps no state of its own; every public processing method
 * mutates the Style objects reachable from its arguments.
 */
public class ChartStyleUtil extends ComponentUtility {
	
	/**
	 * Zero constant used in range comparisons and as a forced axis bound or step.
	 */
	private static final BigDecimal bdZero = new BigDecimal(0);
	/**
	 * Step multipliers tried in order against a power of ten, so every automatic step is 1, 2, 5
	 * or 10 times 10^n; a raw step of 13.125 becomes 20.
	 */
	private static final BigDecimal[] multipleVals = new BigDecimal[] {new BigDecimal(1), new BigDecimal(2), new BigDecimal(5), new BigDecimal(10)};
	/**
	 * Ladder of day counts for automatic date steps. Entries that are multiples of 31 or equal to
	 * 365 are later turned into Month(s) or Year(s).
	 */
	private static final int[] multipleDays = new int[] {1, 7, 14, 31, 62, 93, 124, 186, 365};
	
	/**
	 * Resolved once, when the class loads, from the default language code. It fixes the month
	 * names used both to parse MinDat and MaxDat and to print the calculated dates, whatever the
	 * component or output language.
	 */
	private static final Locale LOCALE = VRMUtility.getLocaleFromLangCode(VRMUtility.getDefaultLanguageCode());

	/**
	 * Unit labels are compared with equals against DateUnit, MajStepUnit and MnrStepUnit, so
	 * stored values must match exactly, case included, or they count as invalid.
	 */
	public static final String TIMEUNIT_DAYS = "Day(s)";
	public static final String TIMEUNIT_MONTHS = "Month(s)";
	public static final String TIMEUNIT_YEARS = "Year(s)";
	
	public ChartStyleUtil(){
	}
	
	/**
	 * componentId is unboxed, so a null id throws NullPointerException before the superclass
	 * constructor runs.
	 */
	public ChartStyleUtil(Long componentId, String componentName, RGInputDTO rgInputDTO, Report reportStyleModel, DataXML reportDataModel) {
		super(componentId.longValue(), componentName, rgInputDTO, reportStyleModel, reportDataModel);
	}
	
	public boolean isInstanceOfChartStyle(Style style) {
		return style instanceof ChartStyle;
	}
	
	/**
	 * Returns null when style is any other Style subtype.
	 */
	public ChartStyle getChartStyle(Style style) {
		ChartStyle chartStyle = null;
		if(isInstanceOfChartStyle(style)){
			chartStyle = (ChartStyle)style;
		}
		return chartStyle;
	}
	
	/**
	 * The type flags are checked in a fixed order, and the first match supplies the Default block.
	 * A style whose flags match none of the six types gives null.
	 */
	public ChartDefault getChartDefault(ChartStyle chartStyle){
		ChartDefault Default = null;
		if(chartStyle.isBarChart()){
			Default = chartStyle.getBarChartStyle().Default;
		}else if(chartStyle.isColumnChart()){
			Default = chartStyle.getColumnChartStyle().Default;
		}else if(chartStyle.isLineChart()){
			Default = chartStyle.getLineChartStyle().Default;
		}else if(chartStyle.isPieChart()){
			Default = chartStyle.getPieChartStyle().Default;
		}else if(chartStyle.isScatterChart()){
			Default = chartStyle.getScatterChartStyle().Default;
		}else if(chartStyle.isStockChart()){
			Default = chartStyle.getStockChartStyle().Default;
		}
		return Default;				
	}
	
	/**
	 * Same type dispatch as getChartDefault, returning the chart-specific Title block or null.
	 */
	public ChartTitle getChartTitle(ChartStyle chartStyle){
		ChartTitle Title = null;
		if(chartStyle.isBarChart()){
			Title = chartStyle.getBarChartStyle().Title;
		}else if(chartStyle.isColumnChart()){
			Title = chartStyle.getColumnChartStyle().Title;
		}else if(chartStyle.isLineChart()){
			Title = chartStyle.getLineChartStyle().Title;
		}else if(chartStyle.isPieChart()){
			Title = chartStyle.getPieChartStyle().Title;
		}else if(chartStyle.isScatterChart()){
			Title = chartStyle.getScatterChartStyle().Title;
		}else if(chartStyle.isStockChart()){
			Title = chartStyle.getStockChartStyle().Title;
		}
		return Title;				
	}	
	
	/**
	 * Only bar charts carry the primary horizontal value axis. Every other type gets null, which
	 * parseChartValues and standardiseNumberFormats treat as no such axis.
	 */
	public ChartAxis getChartPHAxis(ChartStyle chartStyle){
		ChartAxis PHAxis = null;
		if(chartStyle.isBarChart()){
			PHAxis = chartStyle.getBarChartStyle().PHAxis;
		}
		return PHAxis;				
	}
	
	/**
	 * Vertical value axes exist for column, line, scatter and stock charts; bar and pie charts
	 * give null.
	 */
	public ChartAxis getChartPVAxis(ChartStyle chartStyle){
		ChartAxis PVAxis = null;
		if(chartStyle.isColumnChart()){
			PVAxis = chartStyle.getColumnChartStyle().PVAxis;
		}else if(chartStyle.isLineChart()){
			PVAxis = chartStyle.getLineChartStyle().PVAxis;
		}else if(chartStyle.isScatterChart()){
			PVAxis = chartStyle.getScatterChartStyle().PVAxis;
		}else if(chartStyle.isStockChart()){
			PVAxis = chartStyle.getStockChartStyle().PVAxis;
		}
		return PVAxis;				
	}
	
	/**
	 * Secondary horizontal value axis, present only on bar charts.
	 */
	public ChartAxis getChartSHAxis(ChartStyle chartStyle){
		ChartAxis SHAxis = null;
		if(chartStyle.isBarChart()){
			SHAxis = chartStyle.getBarChartStyle().SHAxis;
		}
		return SHAxis;				
	}
	
	/**
	 * Secondary vertical value axis for column, line, scatter and stock charts; null for bar and
	 * pie.
	 */
	public ChartAxis getChartSVAxis(ChartStyle chartStyle){
		ChartAxis SVAxis = null;
		if(chartStyle.isColumnChart()){
			SVAxis = chartStyle.getColumnChartStyle().SVAxis;
		}else if(chartStyle.isLineChart()){
			SVAxis = chartStyle.getLineChartStyle().SVAxis;
		}else if(chartStyle.isScatterChart()){
			SVAxis = chartStyle.getScatterChartStyle().SVAxis;
		}else if(chartStyle.isStockChart()){
			SVAxis = chartStyle.getStockChartStyle().SVAxis;
		}
		return SVAxis;				
	}

	/**
	 * On bar charts this plain vertical axis pairs with the horizontal value axes PHAxis and
	 * SHAxis.
	 */
	public ChartAxis getChartVAxis(ChartStyle chartStyle){
		ChartAxis VAxis = null;
		if(chartStyle.isBarChart()){
			VAxis = chartStyle.getBarChartStyle().VAxis;
		}
		return VAxis;				
	}
	
	/**
	 * The plain horizontal axis of column, line, scatter and stock charts;
	 * processLineOrStockOrScatterChart checks this one for a time-scale type.
	 */
	public ChartAxis getChartHAxis(ChartStyle chartStyle){
		ChartAxis HAxis = null;
		if(chartStyle.isColumnChart()){
			HAxis = chartStyle.getColumnChartStyle().HAxis;
		}else if(chartStyle.isLineChart()){
			HAxis = chartStyle.getLineChartStyle().HAxis;
		}else if(chartStyle.isScatterChart()){
			HAxis = chartStyle.getScatterChartStyle().HAxis;
		}else if(chartStyle.isStockChart()){
			HAxis = chartStyle.getStockChartStyle().HAxis;
		}
		return HAxis;				
	}
	
	/**
	 * Returns the chart-specific value label block for all six types, or null when no type flag
	 * matches.
	 */
	public ChartVLabel getChartVLabel(ChartStyle chartStyle){
		ChartVLabel VLabel = null;
		if(chartStyle.isBarChart()){
			VLabel = chartStyle.getBarChartStyle().VLabel;
		}else if(chartStyle.isColumnChart()){
			VLabel = chartStyle.getColumnChartStyle().VLabel;
		}else if(chartStyle.isLineChart()){
			VLabel = chartStyle.getLineChartStyle().VLabel;
		}else if(chartStyle.isPieChart()){
			VLabel = chartStyle.getPieChartStyle().VLabel;
		}else if(chartStyle.isScatterChart()){
			VLabel = chartStyle.getScatterChartStyle().VLabel;
		}else if(chartStyle.isStockChart()){
			VLabel = chartStyle.getStockChartStyle().VLabel;
		}
		return VLabel;				
	}
	
	/**
	 * Narrows the label to ChartDefaultVLabel. Any other ChartVLabel subtype, or no label, gives
	 * null, so ValFormat and SerFormat are only handled for this subtype.
	 */
	public ChartDefaultVLabel getChartDefaultVLabel(ChartStyle chartStyle){
		ChartDefaultVLabel defaultVLabel = null;
		ChartVLabel VLabel = getChartVLabel(chartStyle);
		if(VLabel != null && (VLabel instanceof ChartDefaultVLabel)){
			defaultVLabel = (ChartDefaultVLabel)VLabel;
		}
		return defaultVLabel;				
	}
	
	/**
	 * Matches the type string exactly, case included. Types outside the listed six are left
	 * untouched and also skip format standardising. Symbol conversion runs after the per-type
	 * pass, so it acts on label formats that parseChartValues has already resolved.
	 */
	public void processChart(int tid, Component component, ComponentDataSet componentDataSet, SharedAxisLimits sharedAxislimits, String compLang, String outputLang) throws VermilionFatalException, VermilionNonFatalException {
		boolean isChart = false;
		if(component.Style.getType().equals("LineChart") || component.Style.getType().equals("StockChart") || component.Style.getType().equals("ScatterChart")){
			processLineOrStockOrScatterChart(tid, component, componentDataSet, sharedAxislimits, compLang, outputLang);
			isChart = true;
		} else if(component.Style.getType().equals("BarChart")){
			processBarChart(tid, component, componentDataSet, sharedAxislimits, compLang, outputLang);
			isChart = true;
		} else if(component.Style.getType().equals("ColumnChart")){
			processColumnChart(tid, component, componentDataSet, sharedAxislimits, compLang, outputLang);
			isChart = true;
		} else if(component.Style.getType().equals("PieChart")){
			processPieChart(tid, component, componentDataSet, sharedAxislimits, compLang, outputLang);
			isChart = true;
		}
		// A null compLang skips symbol conversion, although parseChartValues has still run with
		// that language.
		if(isChart && compLang != null) standardiseNumberFormats(component, compLang);
	}
	
	/**
	 * These types never stack, so their value axes always use the per-column minimum and maximum
	 * with no group column.
	 */
	private void processLineOrStockOrScatterChart(int tid, Component component, ComponentDataSet componentDataSet, SharedAxisLimits sharedAxislimits, String compLang, String outputLang) throws VermilionFatalException, VermilionNonFatalException {
		ChartStyle chartStyle = getChartStyle(component.Style);
		
		parseChartValues(tid, chartStyle, componentDataSet, compLang, outputLang);
		
		// Shared primary limits, when present, replace this chart's data entirely, so its own Pa
		// columns are not read for the primary axis.
		if(component.DataMap != null && component.DataMap.Pa != null && component.DataMap.Pa.size() > 0){
			if(sharedAxislimits != null && sharedAxislimits.getPrimaryAxisLimitData() != null){
				processValueAxis(getChartPVAxis(chartStyle), sharedAxislimits.getPrimaryAxisLimitData());		
			}else{
				// count starts at -1 and is incremented before use, so pvColNames is filled from
				// index 0 in DataMap.Pa order.
				int count = -1;
				String[] pvColNames = new String[component.DataMap.Pa.size()];
				for (DataMapPa dataMapPa : component.DataMap.Pa) {
					count++;
					pvColNames[count] = dataMapPa.Val;
				}
				processValueAxis(getChartPVAxis(chartStyle), pvColNames, false, componentDataSet, null);		
			}
		}
		if(component.DataMap != null && component.DataMap.Sa != null && component.DataMap.Sa.size() > 0){
			if(sharedAxislimits != null && sharedAxislimits.getSecondaryAxisLimitData() != null){
				processValueAxis(getChartSVAxis(chartStyle), sharedAxislimits.getSecondaryAxisLimitData());		
			}else{
				int count = -1;
				String[] svColNames = new String[component.DataMap.Sa.size()];
				for (DataMapSa dataMapSa : component.DataMap.Sa) {
					count++;
					svColNames[count] = dataMapSa.Val;
				}
				processValueAxis(getChartSVAxis(chartStyle), svColNames, false, componentDataSet, null);		
			}
		}
		// The date pass runs only for line charts that map a series column and whose HAxis type
		// string is exactly Time-scale.
		if(chartStyle.isLineChart() && component.DataMap != null && component.DataMap.Sr != null && "Time-scale".equals(getChartHAxis(chartStyle).XAxisType)){
			DataMapGp dataMapGp = component.DataMap.Gp;
			// The group column name is passed when a group map exists; processTimescaleAxis still
			// uses the series column unless that group column has datetime type.
			processTimescaleAxis(getChartHAxis(chartStyle), dataMapGp!=null?dataMapGp.Val:null, component.DataMap.Sr.Val, componentDataSet);
		}
	}
	
	/**
	 * Bar charts put values on horizontal axes, so Pa feeds PHAxis and Sa feeds SHAxis. The
	 * Default block's Stack flag and the group column change how the data extremes are found.
	 */
	private void processBarChart(int tid, Component component, ComponentDataSet componentDataSet, SharedAxisLimits sharedAxislimits, String compLang, String outputLang) throws VermilionFatalException, VermilionNonFatalException {
		ChartStyle chartStyle = getChartStyle(component.Style);
		String groupElementValue = null;
		boolean stacked = false;
		parseChartValues(tid, chartStyle, componentDataSet, compLang, outputLang);
		ChartDefault Default = getChartDefault(chartStyle);
		// stacked stays false when the chart has no Default block.
		if(Default != null) stacked = Default.Stack;
		// The group column only affects the stacked maximum in processValueAxis.
		if(component.DataMap != null && component.DataMap.Gp != null) groupElementValue = component.DataMap.Gp.Val;
		if(component.DataMap != null && component.DataMap.Pa != null && component.DataMap.Pa.size() > 0){
			if(sharedAxislimits != null && sharedAxislimits.getPrimaryAxisLimitData() != null){
				processValueAxis(getChartPHAxis(chartStyle), sharedAxislimits.getPrimaryAxisLimitData());		
			}else{
				int count = -1;
				String[] phColNames = new String[component.DataMap.Pa.size()];
				for (DataMapPa dataMapPa : component.DataMap.Pa) {
					count++;
					phColNames[count] = dataMapPa.Val;
				}
				processValueAxis(getChartPHAxis(chartStyle), phColNames, stacked, componentDataSet, groupElementValue);		
			}
		}
		if(component.DataMap != null && component.DataMap.Sa != null && component.DataMap.Sa.size() > 0){
			if(sharedAxislimits != null && sharedAxislimits.getSecondaryAxisLimitData() != null){
				processValueAxis(getChartSHAxis(chartStyle), sharedAxislimits.getSecondaryAxisLimitData());		
			}else{
				int count = -1;
				String[] shColNames = new String[component.DataMap.Sa.size()];
				for (DataMapSa dataMapSa : component.DataMap.Sa) {
					count++;
					shColNames[count] = dataMapSa.Val;
				}
				processValueAxis(getChartSHAxis(chartStyle), shColNames, stacked, componentDataSet, groupElementValue);		
			}
		}
	}
	
	/**
	 * Follows the bar-chart path but feeds the vertical axes: Pa goes to PVAxis and Sa to SVAxis,
	 * with the same stack and group handling.
	 */
	private void processColumnChart(int tid, Component component, ComponentDataSet componentDataSet, SharedAxisLimits sharedAxislimits, String compLang, String outputLang) throws VermilionFatalException, VermilionNonFatalException {
		ChartStyle chartStyle = getChartStyle(component.Style);
		String groupElementValue = null;
		boolean stacked = false;
		parseChartValues(tid, chartStyle, componentDataSet, compLang, outputLang);
		
		ChartDefault Default = getChartDefault(chartStyle);
		if(Default != null) stacked = Default.Stack;
		if(component.DataMap != null && component.DataMap.Gp != null) groupElementValue = component.DataMap.Gp.Val;
		if(Default != null) stacked = Default.Stack;
		if(component.DataMap != null && component.DataMap.Pa != null && component.DataMap.Pa.size() > 0){
			if(sharedAxislimits != null && sharedAxislimits.getPrimaryAxisLimitData() != null){
				processValueAxis(getChartPVAxis(chartStyle), sharedAxislimits.getPrimaryAxisLimitData());		
			}else{
				int count = -1;
				String[] pvColNames = new String[component.DataMap.Pa.size()];
				for (DataMapPa dataMapPa : component.DataMap.Pa) {
					count++;
					pvColNames[count] = dataMapPa.Val;
				}
				processValueAxis(getChartPVAxis(chartStyle), pvColNames, stacked, componentDataSet, groupElementValue);		
			}
		}
		if(component.DataMap != null && component.DataMap.Sa != null && component.DataMap.Sa.size() > 0){
			if(sharedAxislimits != null && sharedAxislimits.getSecondaryAxisLimitData() != null){
				processValueAxis(getChartSVAxis(chartStyle), sharedAxislimits.getSecondaryAxisLimitData());		
			}else{
				int count = -1;
				String[] svColNames = new String[component.DataMap.Sa.size()];
				for (DataMapSa dataMapSa : component.DataMap.Sa) {
					count++;
					svColNames[count] = dataMapSa.Val;
				}
				processValueAxis(getChartSVAxis(chartStyle), svColNames, stacked, componentDataSet, groupElementValue);		
			}
		}
	}

	/**
	 * Pie charts have no value axes, so only their text fields are resolved.
	 */
	private void processPieChart(int tid, Component component, ComponentDataSet componentDataSet, SharedAxisLimits sharedAxislimits, String compLang, String outputLang) throws VermilionFatalException, VermilionNonFatalException {
		ChartStyle chartStyle = getChartStyle(component.Style);
		
		parseChartValues(tid, chartStyle, componentDataSet, compLang, outputLang);
	}
	
	/**
	 * Replaces each text-bearing field of the chart style with the result of parseFieldValue,
	 * evaluated at row index 0 against the data set's column names and types and the component and
	 * output locales. Null fields are skipped. Chart, header and caption text is only processed
	 * when its Show flag is set, while footnotes need only non-null text.
	 */
	public void parseChartValues(int tid, ChartStyle chartStyle, ComponentDataSet componentDataSet, String compLang, String outputLang) throws VermilionFatalException, VermilionNonFatalException {
		Locale componentLocale = VRMUtility.getLocaleFromLangCode(compLang);
		Locale outputLocale = VRMUtility.getLocaleFromLangCode(outputLang);
		
		// A new ArrayList is built, so reordering or adding to the list that parseFieldValue
		// receives leaves the data set's own list unchanged.
		ArrayList<ComponentDataRecord> unsortedData = new ArrayList<ComponentDataRecord>(componentDataSet.getDataRecords());
		
		// Accessors for axes the chart type lacks return null, and those axes are skipped below,
		// so one pass serves every chart type.
		ChartDefault Default = getChartDefault(chartStyle);
		ChartAxis PVAxis = getChartPVAxis(chartStyle);
		ChartAxis SVAxis = getChartSVAxis(chartStyle);
		ChartAxis VAxis = getChartVAxis(chartStyle);
		ChartAxis HAxis = getChartHAxis(chartStyle);
		ChartAxis PHAxis = getChartPHAxis(chartStyle);
		ChartAxis SHAxis = getChartSHAxis(chartStyle);
		ChartTitle Title = getChartTitle(chartStyle);
		
		if(Default != null){
			// Toc is resolved whenever it is set; it has no show flag.
			if(Default.Toc != null){
				Default.Toc = parseFieldValue(tid, Default.Toc, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			}
		}
		if(Title != null){
			if(Title.Show && Title.Text != null) Title.Text = parseFieldValue(tid, Title.Text, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
		}	
		if(chartStyle.Hd != null){
			if(chartStyle.Hd.Show && chartStyle.Hd.Text != null) {
				chartStyle.Hd.Text = parseFieldValue(tid, chartStyle.Hd.Text, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			}
			if(chartStyle.Hd.Footnote != null && chartStyle.Hd.Footnote.FnTxt != null){
				chartStyle.Hd.Footnote.FnTxt = parseFieldValue(tid, chartStyle.Hd.Footnote.FnTxt, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			}
		}
		if(chartStyle.Caption != null){
			if(chartStyle.Caption.Show && chartStyle.Caption.Text != null) {
				chartStyle.Caption.Text = parseFieldValue(tid, chartStyle.Caption.Text, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			}
			if(chartStyle.Caption.Footnote != null && chartStyle.Caption.Footnote.FnTxt != null){
				chartStyle.Caption.Footnote.FnTxt = parseFieldValue(tid, chartStyle.Caption.Footnote.FnTxt, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			}
		}
		// Both the axis title and its value label format may hold field references, so each is
		// resolved separately.
		if(PVAxis != null){
			if(PVAxis.Title != null) {
				PVAxis.Title = parseFieldValue(tid, PVAxis.Title, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			}
			if(PVAxis.ValLabFor != null) {
				PVAxis.ValLabFor = parseFieldValue(tid, PVAxis.ValLabFor, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			}
		}
		if(SVAxis != null){
			if(SVAxis.Title != null) SVAxis.Title = parseFieldValue(tid, SVAxis.Title, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			if(SVAxis.ValLabFor != null) SVAxis.ValLabFor = parseFieldValue(tid, SVAxis.ValLabFor, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
		}
		if(VAxis != null){
			if(VAxis.Title != null) VAxis.Title = parseFieldValue(tid, VAxis.Title, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			if(VAxis.ValLabFor != null) VAxis.ValLabFor = parseFieldValue(tid, VAxis.ValLabFor, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
		}
		if(HAxis != null){
			if(HAxis.Title != null) HAxis.Title = parseFieldValue(tid, HAxis.Title, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			if(HAxis.ValLabFor != null) HAxis.ValLabFor = parseFieldValue(tid, HAxis.ValLabFor, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
		}
		if(PHAxis != null){
			if(PHAxis.Title != null) PHAxis.Title = parseFieldValue(tid, PHAxis.Title, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			if(PHAxis.ValLabFor != null) PHAxis.ValLabFor = parseFieldValue(tid, PHAxis.ValLabFor, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
		}
		if(SHAxis != null){
			if(SHAxis.Title != null) SHAxis.Title = parseFieldValue(tid, SHAxis.Title, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			if(SHAxis != null && SHAxis.ValLabFor != null) SHAxis.ValLabFor = parseFieldValue(tid, SHAxis.ValLabFor, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
		}
  
		// Pie charts are excluded here; their label format is only touched later, through
		// LblFormat in standardiseNumberFormats.
		if(!chartStyle.isPieChart()){
			ChartDefaultVLabel defaultVLabel = getChartDefaultVLabel(chartStyle);
			if(defaultVLabel != null) {
				if(defaultVLabel.ValFormat != null) defaultVLabel.ValFormat = parseFieldValue(tid, defaultVLabel.ValFormat, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
				if(defaultVLabel.SerFormat != null) defaultVLabel.SerFormat = parseFieldValue(tid, defaultVLabel.SerFormat, componentDataSet.getDataColumnNames(), componentDataSet.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale);
			}
		}
	}

	/**
	 * Turns an axis's settings and its columns' data extremes into the inputs of
	 * updateCalculatedValueAxisSettings. A blank Min or Max string forces the automatic bound even
	 * when AutoMin or AutoMax is false. A step or point count that is blank or converts to 0 is
	 * treated as automatic. colNames must hold at least one name, because the unstacked branch
	 * reads colNames[0].
	 */
	private void processValueAxis(ChartAxis chartAxis, String[] colNames, boolean stacked, ComponentDataSet componentDataSet, String groupElementValue) {
		boolean cenZero = chartAxis.CenZero;
		boolean logarithmic = chartAxis.UseLog;
		boolean autoMin = chartAxis.AutoMin;
		String strMin = chartAxis.Min;
		double minVal = 0.0;
		if(strMin == null || strMin.trim().length() == 0){
			autoMin = true;
		}else{
			minVal = VRMUtility.convertToDouble(chartAxis.Min, 0);
		}

		boolean autoMax = chartAxis.AutoMax;
		String strMax = chartAxis.Max;
		double maxVal = 0.0;
		if(strMax == null || strMax.trim().length() == 0){
			autoMax = true;
		}else{
			maxVal = VRMUtility.convertToDouble(chartAxis.Max, 0);
		}
		
		int noOfDataRecords = componentDataSet.getDataRecords().size();
		double datasetMinValue;
		// Stacked axes take their extremes from the data set's stacked helpers, with only the
		// maximum grouped by groupElementValue. Unstacked axes take the lowest minimum and highest
		// maximum over the columns one by one; columns spanning 3..40 and -5..12 give -5 and 40.
		if(stacked){
			datasetMinValue = componentDataSet.getMinStackedNumericColumnValue(colNames);
		}else{
			datasetMinValue = componentDataSet.getMinNumericColumnValue(colNames[0]);
			for (int i = 1; i < colNames.length; i++) {
				double datasetMinValue1 = componentDataSet.getMinNumericColumnValue(colNames[i]);
				if(datasetMinValue1 < datasetMinValue){
					datasetMinValue = datasetMinValue1;
				}
			}			
		}
		double datasetMaxValue;
		if(stacked){
			datasetMaxValue = componentDataSet.getMaxStackedNumericColumnValue(colNames, groupElementValue);
		}else{
			datasetMaxValue = componentDataSet.getMaxNumericColumnValue(colNames[0]);
			for (int i = 1; i < colNames.length; i++) {
				double datasetMaxValue1 = componentDataSet.getMaxNumericColumnValue(colNames[i]);
				if(datasetMaxValue1 > datasetMaxValue){
					datasetMaxValue = datasetMaxValue1;
				}
			}			
		}
		
		// With exactly one record, zero is forced into the data range. A single value of 42 gives
		// min 0 and max 42, and a single value of -7 gives min -7 and max 0.
		if(noOfDataRecords == 1){
			if(datasetMinValue > 0){
				datasetMinValue = 0;
			}else if(datasetMaxValue < 0){
				datasetMaxValue = 0;
			}
		}
		
		// Steps and point counts follow the same rule as the bounds: blank or zero means
		// automatic, whatever the Auto flag says.
		boolean autoMajStep = chartAxis.AutoMajStep;
		String strMajStep = chartAxis.MajStep;
		double majStepVal = 0.0;
		if(strMajStep == null || strMajStep.trim().length() == 0){
			autoMajStep = true;
		}else{
			majStepVal = VRMUtility.convertToDouble(chartAxis.MajStep, 0);
			if(majStepVal == 0) autoMajStep = true;
		}

		boolean autoMajPnt = chartAxis.AutoMajPnt;
		String strMajPnt = chartAxis.MajPnt;
		int majPntVal = 0;
		if(strMajPnt == null || strMajPnt.trim().length() == 0){
			autoMajPnt = true;
		}else{
			majPntVal = VRMUtility.convertToInt(strMajPnt, 0);
			if(majPntVal == 0) autoMajPnt = true;
		}
		
		boolean autoMnrStep = chartAxis.AutoMnrStep;
		String strMnrStep = chartAxis.MnrStep;
		double mnrStepVal = 0.0;
		if(strMnrStep == null || strMnrStep.trim().length() == 0){
			autoMnrStep = true;
		}else{
			mnrStepVal = VRMUtility.convertToDouble(chartAxis.MnrStep, 0);
			if(mnrStepVal == 0) autoMnrStep = true;
		}

		boolean autoMnrPnt = chartAxis.AutoMnrPnt;
		String strMnrPnt = chartAxis.MnrPnt;
		int mnrPntVal = 0;
		if(strMnrPnt == null || strMnrPnt.trim().length() == 0){
			autoMnrPnt = true;
		}else{
			mnrPntVal = VRMUtility.convertToInt(strMnrPnt, 0);
			if(mnrPntVal == 0) autoMnrPnt = true;
		}
		
		updateCalculatedValueAxisSettings(chartAxis, cenZero, logarithmic, autoMax, maxVal, autoMin, minVal, autoMajStep, majStepVal, autoMajPnt, majPntVal,
				autoMnrStep, mnrStepVal, autoMnrPnt, mnrPntVal, datasetMaxValue, datasetMinValue);
	}

	/**
	 * Uses limits captured earlier by getValueAxisLimitData instead of this chart's data set, so
	 * charts given the same SharedAxisLimitData receive the same calculated bounds and steps.
	 */
	private void processValueAxis(ChartAxis chartAxis, SharedAxisLimitData limitData) {
		updateCalculatedValueAxisSettings(chartAxis, limitData.isCenZero(), limitData.isLogarithmic(),limitData.isAutoMax(), limitData.getMaxVal(), 
			limitData.isAutoMin(), limitData.getMinVal(), limitData.isAutoMajStep(), limitData.getMajStepVal(), limitData.isAutoMajPnt(), limitData.getMajPntVal(),
			limitData.isAutoMnrStep(), limitData.getMnrStepVal(), limitData.isAutoMnrPnt(), limitData.getMnrPntVal(), limitData.getMaxDataValue(), limitData.getMinDataValue());
	}
	
	/**
	 * Computes CalcMin and CalcMax as strings, plus CalcMajStep and CalcMnrStep, from the user
	 * settings and the data extremes. Three modes are handled: logarithmic, centred on zero, and
	 * plain linear. The linear mode splits further by whether the range is all positive, all
	 * negative or straddles zero. Automatic major steps come from getAutoStepSize, and automatic
	 * minor steps divide the major step into mnrPntVal parts, 5 by default.
	 */
	private void updateCalculatedValueAxisSettings(ChartAxis chartAxis, boolean cenZero, boolean logarithmic, boolean autoMax, double maxVal, 
			boolean autoMin, double minVal, boolean autoMajStep, double majStepVal, boolean autoMajPnt, int majPntVal, boolean autoMnrStep,
			double mnrStepVal, boolean autoMnrPnt, int mnrPntVal, double datasetMaxValue, double datasetMinValue){
		
		BigDecimal calcMin = null, calcMax = null, calcMajStep = null, calcMnrStep = null;
		
		// Explicit bounds given the wrong way round are swapped, so min 100 and max 10 become
		// 10..100. No swap is made while either bound is automatic.
		if(!autoMax && !autoMin && minVal > maxVal){
			double tmpVal = maxVal;
			maxVal = minVal;
			minVal = tmpVal;
		}

		BigDecimal bdMaxVal = new BigDecimal(maxVal);
		BigDecimal bdMinVal = new BigDecimal(minVal);
		
		// A logarithmic axis needs a non-negative data minimum. A negative one switches
		// logarithmic off, and the linear calculation below runs instead.
		if(logarithmic){
			if(datasetMinValue >= 0){
				if(autoMin){
					// Automatic bounds snap outward to powers of ten, so data 37..850 gives
					// 10..1000.
					calcMin = getLogMin(new BigDecimal(datasetMinValue));
				}else{
					calcMin = bdMinVal;
				}
				if(autoMax){
					calcMax = getLogMax(new BigDecimal(datasetMaxValue));
				}else{
					calcMax = bdMaxVal;
				}
				
				// Log axes report zero steps, and the step assignments at the end of the linear
				// branch never run for them.
				chartAxis.CalcMajStep = 0D;
				chartAxis.CalcMnrStep = 0D;
			}else{
				logarithmic = false;
			}
		}
		if(!logarithmic){
			if(cenZero){
				// The default of 9 major points gives 8 intervals, split evenly on each side of
				// zero: stepsEachSide = ceil((9-1)/2) = 4, while 6 points give ceil(5/2) = 3.
				if(autoMajPnt) majPntVal = 9; // Default Setting
				int stepsEachSide = new BigDecimal(majPntVal-1).divide(new BigDecimal(2), BigDecimal.ROUND_CEILING).intValue();
				
				// The larger magnitude of the two extremes sizes both halves, so data -30..50 is
				// treated as 50 each way and padded by 5% to 52.5.
				calcMax = new BigDecimal(datasetMaxValue).abs();
				calcMin = new BigDecimal(datasetMinValue).abs();
				if(calcMin.compareTo(calcMax) > 0) calcMax = calcMin; 
				//Allow Padding for Max if not specified
				BigDecimal range = calcMax.multiply(new BigDecimal(1.05D));
				
				// An explicit Max replaces the padded span with its own magnitude.
				if(!autoMax){
					range = bdMaxVal.abs();
				}

				if(autoMajStep){
					calcMajStep = getAutoStepSize(range, stepsEachSide);
				}else{
					calcMajStep = new BigDecimal(majStepVal).abs();
				}

				// A user minor step larger than the major step is cut down to the major step.
				calcMnrStep = new BigDecimal(mnrStepVal).abs();
				if(calcMnrStep.compareTo(calcMajStep) > 0) calcMnrStep = calcMajStep;		// Minor Step cannot be > Major Step
				
				if(autoMnrStep){
					if(autoMnrPnt) mnrPntVal = 5; // Default Setting
					// Twelve decimal places keep non-terminating quotients such as 20/3 usable as
					// a step.
					calcMnrStep = calcMajStep.divide(new BigDecimal(mnrPntVal), 12, BigDecimal.ROUND_HALF_UP);
				}
				
				// With automatic points, the top is the padded span rounded up to whole steps:
				// data -30..50 gives step 20, ceil(52.5/20) = 3, max 60 and min -60. With a fixed
				// point count the top is exactly stepsEachSide steps.
				if(autoMax){
					if(autoMajPnt){
						calcMax = range.divide(calcMajStep, 0, BigDecimal.ROUND_CEILING).multiply(calcMajStep);
					}else{
						calcMax = calcMajStep.multiply(new BigDecimal(stepsEachSide));
					}
				}else{
					calcMax = bdMaxVal.abs();
				}
				calcMin = calcMax.negate();
			}else{
				// The plain linear case starts from the data extremes or from the explicit bounds.
				if(autoMax){
					calcMax = new BigDecimal(datasetMaxValue);
				}else{
					calcMax = bdMaxVal;
				}
				if(autoMin){
					calcMin = new BigDecimal(datasetMinValue);
				}else{
					calcMin = bdMinVal;
				}
				// A min above the max collapses the axis to a single value with zero steps; an
				// explicit min of 50 with a data max of 40 gives 50..50.
				if(calcMin.compareTo(calcMax) > 0){
					calcMax = calcMin;
					calcMnrStep = bdZero;
					calcMajStep = bdZero;
				}else{
					// Zero counts as both positive and negative here, so a 0..0 range takes the
					// positive branch because that test comes first.
					boolean rangeAllPositive = calcMin.compareTo(bdZero) >= 0;
					boolean rangeAllNegative = calcMax.compareTo(bdZero) <= 0;
					if(rangeAllPositive){	// Positive Range
						if(autoMajPnt) majPntVal = 9; // Default Setting
						BigDecimal rangeTop;
						if(autoMax){
							// Automatic ends are padded by about 5% of the data span, so data
							// 20..100 gives a top of about 104 and a bottom of about 16.
							rangeTop = calcMax.add(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05D)));
						}else{
							rangeTop = calcMax;
						}
						BigDecimal rangeBottom;
						if(autoMin){
							rangeBottom = calcMin.subtract(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05D)));
						}else{
							rangeBottom = calcMin;
						}
						BigDecimal range = rangeTop.subtract(rangeBottom);
						// When the max exceeds 1.5 times the min, the step is sized from zero up
						// to the top, because the automatic min is then pinned to zero. Data
						// 20..100 uses 104, giving step 20.
						if((calcMax.compareTo(calcMin.multiply(new BigDecimal(1.5D)))) > 0) range = rangeTop;
	
						if(autoMajStep){
							calcMajStep = getAutoStepSize(range, majPntVal-1);
						}else{
							calcMajStep = new BigDecimal(majStepVal).abs();
						}

						calcMnrStep = new BigDecimal(mnrStepVal).abs();
						if(calcMnrStep.compareTo(calcMajStep) > 0) calcMnrStep = calcMajStep;		// Minor Step cannot be > Major Step
						
						if(autoMnrStep){
							if(autoMnrPnt) mnrPntVal = 5; // Default Setting
							calcMnrStep = calcMajStep.divide(new BigDecimal(mnrPntVal), 12, BigDecimal.ROUND_HALF_UP);
						}
						
						// For data 20..100, 100 > 30, so the min becomes 0 and the max
						// ceil(104/20)*20 = 120, with minor step 4. Data 80..100 fails the 1.5
						// test and gives step 5, min floor(79/5)*5 = 75 and max 105.
						if(autoMin){
							if((calcMax.compareTo(calcMin.multiply(new BigDecimal(1.5D)))) > 0){
								calcMin = bdZero;
							}else{
								calcMin = rangeBottom.divide(calcMajStep, 0, BigDecimal.ROUND_FLOOR).multiply(calcMajStep);
							}
						}
						if(autoMax){
							if(autoMajPnt){
								calcMax = rangeTop.divide(calcMajStep, 0, BigDecimal.ROUND_CEILING).multiply(calcMajStep);
							}else{
								// With a fixed point count, the max sits exactly majPntVal-1 steps
								// above the min.
								calcMax = calcMin.add(calcMajStep.multiply(new BigDecimal(majPntVal-1)));
							}
						}
						// An explicit bound can land on the far side of a computed one; the swap
						// keeps min below max.
						if(calcMin.compareTo(calcMax) > 0){
							BigDecimal tmpVal = calcMax;
							calcMax = calcMin;
							calcMin = tmpVal;
						}						
					}else if(rangeAllNegative){	// Negative Range
						if(autoMajPnt) majPntVal = 9; // Default Setting
						BigDecimal rangeTop;
						if(autoMax){
							rangeTop = calcMax.add(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05D)));
						}else{
							rangeTop = calcMax;
						}
						BigDecimal rangeBottom;
						if(autoMin){
							rangeBottom = calcMin.subtract(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05D)));
						}else{
							rangeBottom = calcMin;
						}
						BigDecimal range = rangeTop.subtract(rangeBottom);
						// This mirrors the positive case: when the min is more than 1.5 times the
						// max in magnitude, the axis is sized from zero down. Data -100..-20 gives
						// span 104 and step 20, then max 0 and min floor(-104/20)*20 = -120.
						if((calcMin.compareTo(calcMax.multiply(new BigDecimal(1.5D)))) < 0) range = rangeBottom.abs();

						if(autoMajStep){
							calcMajStep = getAutoStepSize(range, majPntVal-1);
						}else{
							calcMajStep = new BigDecimal(majStepVal).abs();
						}

						calcMnrStep = new BigDecimal(mnrStepVal).abs();
						if(calcMnrStep.compareTo(calcMajStep) > 0) calcMnrStep = calcMajStep;		// Minor Step cannot be > Major Step
						
						if(autoMnrStep){
							if(autoMnrPnt) mnrPntVal = 5; // Default Setting
							calcMnrStep = calcMajStep.divide(new BigDecimal(mnrPntVal), 12, BigDecimal.ROUND_HALF_UP);
						}
						
						if(autoMax){
							if((calcMin.compareTo(calcMax.multiply(new BigDecimal(1.5D)))) < 0){
								calcMax = bdZero;
							}else{
								calcMax = rangeTop.divide(calcMajStep, 0, BigDecimal.ROUND_CEILING).multiply(calcMajStep);
							}
						}
						if(autoMin){
							if(autoMajPnt){
								calcMin = rangeBottom.divide(calcMajStep, 0, BigDecimal.ROUND_FLOOR).multiply(calcMajStep);
							}else{
								// With a fixed point count, the min sits exactly majPntVal-1 steps
								// below the max.
								calcMin = calcMax.subtract(calcMajStep.multiply(new BigDecimal(majPntVal-1)));
							}
						}
						if(calcMin.compareTo(calcMax) > 0){
							BigDecimal tmpVal = calcMax;
							calcMax = calcMin;
							calcMin = tmpVal;
						}						
					}else{	// Ranges Straddle Zero
						// Both ends are padded and snapped outward to whole steps. Data -30..50
						// pads to about -34..54, which gives step 20 from 88/8, min -40 and max
						// 60.
						if(autoMajPnt) majPntVal = 9; // Default Setting
						BigDecimal rangeTop;
						if(autoMax){
							rangeTop = calcMax.add(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05D)));
						}else{
							rangeTop = calcMax;
						}
						BigDecimal rangeBottom;
						if(autoMin){
							rangeBottom = calcMin.subtract(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05D)));
						}else{
							rangeBottom = calcMin;
						}
						BigDecimal range = rangeTop.subtract(rangeBottom);

						if(autoMajStep){
							calcMajStep = getAutoStepSize(range, majPntVal-1);
						}else{
							calcMajStep = new BigDecimal(majStepVal).abs();
						}
	
						calcMnrStep = new BigDecimal(mnrStepVal).abs();
						if(calcMnrStep.compareTo(calcMajStep) > 0) calcMnrStep = calcMajStep;		// Minor Step cannot be > Major Step
						
						if(autoMnrStep){
							if(autoMnrPnt) mnrPntVal = 5; // Default Setting
							calcMnrStep = calcMajStep.divide(new BigDecimal(mnrPntVal), 12, BigDecimal.ROUND_HALF_UP);
						}
						
						if(autoMin){
							calcMin = rangeBottom.divide(calcMajStep, 0, BigDecimal.ROUND_FLOOR).multiply(calcMajStep);
						}
						if(autoMax){
							if(autoMajPnt){
								calcMax = rangeTop.divide(calcMajStep, 0, BigDecimal.ROUND_CEILING).multiply(calcMajStep);
							}else{
								calcMax = calcMin.add(calcMajStep.multiply(new BigDecimal(majPntVal-1)));
							}
						}
						if(calcMin.compareTo(calcMax) > 0){
							BigDecimal tmpVal = calcMax;
							calcMax = calcMin;
							calcMin = tmpVal;
						}
					}
				}
			}
			// Every linear path has set both calcMajStep and calcMnrStep before this point,
			// including the collapsed single-value case.
			chartAxis.CalcMajStep = VRMUtility.convertToDouble(calcMajStep.toString(), 0D);
			chartAxis.CalcMnrStep = VRMUtility.convertToDouble(calcMnrStep.toString(), 0D);
		}
		// Values built from an automatic step carry its twelve-digit scale, so a max of 120 is
		// stored as 120.000000000000, while a bound pinned to bdZero is stored as 0.
		chartAxis.CalcMin = calcMin.toString();
		chartAxis.CalcMax = calcMax.toString();
	}
	
	/**
	 * Computes date bounds and major and minor steps with units for a time-scale axis, storing
	 * them in the CalcMinDate, CalcMaxDate, CalcMajStep, CalcMnrStep and unit fields. Dates are
	 * parsed and printed with one fixed pattern and the class LOCALE. MinDat or MaxDat text that
	 * is blank or fails to parse falls back to the data extremes.
	 */
	private void processTimescaleAxis(ChartAxis chartAxis, String grpColName, String serColName, ComponentDataSet componentDataSet){
		Date calcMinDate = null, calcMaxDate = null;
		int calcMajStep = 0;
		String calcMajStepUnit = TIMEUNIT_DAYS;
		int calcMnrStep = 0;
		String calcMnrStepUnit = TIMEUNIT_DAYS; 
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss", LOCALE);
		
		// A DateUnit other than the three unit labels becomes empty, so step units are then chosen
		// from the step length alone.
		String baseUnit = chartAxis.DateUnit;
		if(!baseUnit.equals(TIMEUNIT_DAYS) && !baseUnit.equals(TIMEUNIT_MONTHS) && !baseUnit.equals(TIMEUNIT_YEARS)){
			baseUnit = "";
		}

		boolean autoMinDate = chartAxis.AutoMinDate;
		String strMin = chartAxis.MinDat;
		Date minDate = null;
		if(strMin == null || strMin.trim().length() == 0){
			autoMinDate = true;
		}else{
			try {
				minDate = dateFormat.parse(strMin);
			} catch (ParseException pe) {
				autoMinDate = true;
			}
		}
		boolean autoMaxDate = chartAxis.AutoMaxDate;
		String strMax = chartAxis.MaxDat;
		Date maxDate = null;
		if(strMax == null || strMax.trim().length() == 0){
			autoMaxDate = true;
		}else{
			try {
				maxDate = dateFormat.parse(strMax);
			} catch (ParseException pe) {
				autoMaxDate = true;
			}
		}
		
		Date datasetMinValue;
		Date datasetMaxValue;
		
		// The group column supplies the dates only when its type is datetime; otherwise the series
		// column is used.
		if(grpColName != null && "datetime".equals(componentDataSet.getDataColumnType(grpColName))){
			datasetMinValue = componentDataSet.getMinDateColumnValue(grpColName);
			datasetMaxValue = componentDataSet.getMaxDateColumnValue(grpColName);
		}else{
			datasetMinValue = componentDataSet.getMinDateColumnValue(serColName);
			datasetMaxValue = componentDataSet.getMaxDateColumnValue(serColName);
		}

		boolean autoMajStep = chartAxis.AutoMajStep;
		String strMajStep = chartAxis.MajStep;
		String majStepUnit = chartAxis.MajStepUnit;
		int majStepVal = 0;
		// A step needs both a number and a valid unit. A missing value, a zero count or an unknown
		// unit makes it automatic.
		if(strMajStep == null || strMajStep.trim().length() == 0 || majStepUnit == null || majStepUnit.trim().length() == 0){
			autoMajStep = true;
		}else{
			majStepVal = VRMUtility.convertToInt(strMajStep, 0);
			if(majStepVal == 0) autoMajStep = true;
			if(!majStepUnit.equals(TIMEUNIT_DAYS) && !majStepUnit.equals(TIMEUNIT_MONTHS) && !majStepUnit.equals(TIMEUNIT_YEARS)) autoMajStep = true;
		}

		boolean autoMajPnt = chartAxis.AutoMajPnt;
		String strMajPnt = chartAxis.MajPnt;
		int majPntVal = 0;
		if(strMajPnt == null || strMajPnt.trim().length() == 0){
			autoMajPnt = true;
		}else{
			majPntVal = VRMUtility.convertToInt(strMajPnt, 0);
			if(majPntVal == 0) autoMajPnt = true;
		}
		
		boolean autoMnrStep = chartAxis.AutoMnrStep;
		String strMnrStep = chartAxis.MnrStep;
		String mnrStepUnit = chartAxis.MnrStepUnit;
		int mnrStepVal = 0;
		if(strMnrStep == null || strMnrStep.trim().length() == 0 || mnrStepUnit == null || mnrStepUnit.trim().length() == 0){
			autoMnrStep = true;
		}else{
			mnrStepVal = VRMUtility.convertToInt(strMnrStep, 0);
			if(mnrStepVal == 0) autoMnrStep = true;
			if(!mnrStepUnit.equals(TIMEUNIT_DAYS) && !mnrStepUnit.equals(TIMEUNIT_MONTHS) && !mnrStepUnit.equals(TIMEUNIT_YEARS)) autoMnrStep = true;
		}

		boolean autoMnrPnt = chartAxis.AutoMnrPnt;
		String strMnrPnt = chartAxis.MnrPnt;
		int mnrPntVal = 0;
		if(strMnrPnt == null || strMnrPnt.trim().length() == 0){
			autoMnrPnt = true;
		}else{
			mnrPntVal = VRMUtility.convertToInt(strMnrPnt, 0);
			if(mnrPntVal == 0) autoMnrPnt = true;
		}
		
		// Nine major points again give eight intervals.
		if(autoMajPnt) majPntVal = 9; // Default Setting
		int steps = majPntVal-1;
		if(steps == 0) steps = 1;
		
		GregorianCalendar gcMax = new GregorianCalendar();
		GregorianCalendar gcMin = new GregorianCalendar();
		gcMax.setTime(datasetMaxValue);
		gcMin.setTime(datasetMinValue);
		
		// Whole days between the data extremes, truncated. 86,400,000 ms per day fits in an int,
		// so 400 days and 6 hours gives 400.
		int range = (int)((gcMax.getTimeInMillis() - gcMin.getTimeInMillis())/(1000*60*60*24));
		
		if(autoMajStep){
			// calcMajStepUnit is still Day(s) here, so the raw step is range/steps: 400 days over
			// 8 steps gives 50, which the ladder raises to 62.
			calcMajStep = getAutoDateStepSizeInDays(range, calcMajStepUnit, steps, autoMajPnt);
			
			// Day counts that are whole years or whole 31-day months switch unit, so 62 becomes 2
			// Month(s). A Year(s) or Month(s) base unit forces the division even when it is
			// inexact, and integer division can give 0, as with 62/365, which is raised to 1
			// further down.
			if(baseUnit.equals(TIMEUNIT_YEARS) || (calcMajStep >= 365 && calcMajStep % 365 == 0)){
				calcMajStep = calcMajStep / 365;
				calcMajStepUnit = TIMEUNIT_YEARS;
			}else if(baseUnit.equals(TIMEUNIT_MONTHS) || (calcMajStep >= 31 && calcMajStep % 31 == 0)){
				calcMajStep = calcMajStep / 31;
				calcMajStepUnit = TIMEUNIT_MONTHS;
			}
		}else{
			calcMajStep = majStepVal;
			calcMajStepUnit = majStepUnit;
		}

		if(autoMnrStep){
			if(autoMnrPnt) mnrPntVal = 12; // Default Setting

			// The minor step is derived from the major step in its own unit. 2 Month(s) over the
			// default 12 points gives 2*31/12 = 5 days, which the ladder raises to 7 and which
			// stays 7 Day(s).
			calcMnrStep = getAutoDateStepSizeInDays(calcMajStep, calcMajStepUnit, mnrPntVal, autoMnrPnt);
			
			if(baseUnit.equals(TIMEUNIT_YEARS) || (calcMnrStep >= 365 && calcMnrStep % 365 == 0)){
				calcMnrStep = calcMnrStep / 365;
				calcMnrStepUnit = TIMEUNIT_YEARS;
			}else if(baseUnit.equals(TIMEUNIT_MONTHS) || (calcMnrStep >= 31 && calcMnrStep % 31 == 0)){
				calcMnrStep = calcMnrStep / 31;
				calcMnrStepUnit = TIMEUNIT_MONTHS;
			}
		}else{
			calcMnrStep = mnrStepVal;
			calcMnrStepUnit = mnrStepUnit;
		}

		// Explicit dates are used as given and are not widened to step boundaries.
		if(autoMaxDate){
			calcMaxDate = gcMax.getTime();
		}else{
			calcMaxDate = maxDate;
		}
		if(autoMinDate){
			calcMinDate = gcMin.getTime();
		}else{
			calcMinDate = minDate;
		}
		
		// Steps of zero, as from the unit conversions above, and negative user steps are raised to
		// 1.
		calcMajStep = calcMajStep <= 0 ? 1 : calcMajStep;
		calcMnrStep = calcMnrStep <= 0 ? 1 : calcMnrStep;
		
		// Keeps the minor step no coarser than the major one, counting a month as 28 days and a
		// year as 12 months. A minor step in a larger unit, or too long in a smaller one, is
		// replaced by the major step and unit. Under a 2 Month(s) major step, a 3 Month(s) minor
		// step becomes 2 Month(s), and 70 Day(s) exceeds 56 and becomes 2 Month(s).
		if(calcMajStepUnit.equals(TIMEUNIT_DAYS)){
			if(calcMnrStepUnit.equals(TIMEUNIT_YEARS) || calcMnrStepUnit.equals(TIMEUNIT_MONTHS)){
				calcMnrStep = calcMajStep;
				calcMnrStepUnit = calcMajStepUnit;
			}else if(calcMnrStepUnit.equals(TIMEUNIT_DAYS) && calcMnrStep > calcMajStep){
				calcMnrStep = calcMajStep;
			}
		}else if(calcMajStepUnit.equals(TIMEUNIT_MONTHS)){
			if(calcMnrStepUnit.equals(TIMEUNIT_YEARS)){
				calcMnrStep = calcMajStep;
				calcMnrStepUnit = calcMajStepUnit;
			}else if(calcMnrStepUnit.equals(TIMEUNIT_MONTHS)){
				if(calcMnrStep > calcMajStep){
					calcMnrStep = calcMajStep;
				}
			}else if(calcMnrStepUnit.equals(TIMEUNIT_DAYS) && calcMnrStep > (calcMajStep * 28)){
				calcMnrStep = calcMajStep;
				calcMnrStepUnit = calcMajStepUnit;
			}
		}else if(calcMajStepUnit.equals(TIMEUNIT_YEARS)){
			if(calcMnrStepUnit.equals(TIMEUNIT_YEARS)){
				if(calcMnrStep > calcMajStep){
					calcMnrStep = calcMajStep;
				}
			}else if(calcMnrStepUnit.equals(TIMEUNIT_MONTHS)){
				if(calcMnrStep > (calcMajStep * 12)){
					calcMnrStep = calcMajStep;
					calcMnrStepUnit = calcMajStepUnit;
				}
			}else if(calcMnrStepUnit.equals(TIMEUNIT_DAYS) && calcMnrStep > (calcMajStep * 28)){
				calcMnrStep = calcMajStep;
				calcMnrStepUnit = calcMajStepUnit;
			}
		}
		
		chartAxis.CalcMajStep = VRMUtility.convertToDouble(Integer.toString(calcMajStep), 0D);
		chartAxis.CalcMajStepUnit = calcMajStepUnit;
		chartAxis.CalcMnrStep = VRMUtility.convertToDouble(Integer.toString(calcMnrStep), 0D);
		chartAxis.CalcMnrStepUnit = calcMnrStepUnit;

		// Bounds are printed in the same pattern used to parse MinDat and MaxDat.
		chartAxis.CalcMinDate = dateFormat.format(calcMinDate).toString();
		chartAxis.CalcMaxDate = dateFormat.format(calcMaxDate).toString();
	}

	/**
	 * Captures axis inputs without changing the chart, in the form processChart accepts as
	 * sharedAxislimits. Unlike processChart, it matches type names ignoring case, and it returns
	 * null for pie charts and unlisted types.
	 */
	public SharedAxisLimits getAxisLimits(int tid, Component component, ComponentDataSet componentDataSet) throws VermilionFatalException, VermilionNonFatalException {
		if(component.Style.getType().equalsIgnoreCase("LineChart") || component.Style.getType().equalsIgnoreCase("StockChart") || component.Style.getType().equalsIgnoreCase("ScatterChart")){
			return getLineOrStockOrScatterChartAxisLimits(tid, component, componentDataSet);
		} else if(component.Style.getType().equalsIgnoreCase("BarChart")){
			return getBarChartAxisLimits(tid, component, componentDataSet);
		} else if(component.Style.getType().equalsIgnoreCase("ColumnChart")){
			return getColumnChartAxisLimits(tid, component, componentDataSet);
		}
		return null;
	}
	
	/**
	 * Only the settings and data extremes are stored here. Bounds and steps are calculated later,
	 * when processValueAxis receives this limit data.
	 */
	private SharedAxisLimits getLineOrStockOrScatterChartAxisLimits(int tid, Component component, ComponentDataSet componentDataSet) throws VermilionFatalException, VermilionNonFatalException {
		ChartStyle chartStyle = getChartStyle(component.Style);
		SharedAxisLimits limitData = new SharedAxisLimits();
		
		if(component.DataMap != null && component.DataMap.Pa != null && component.DataMap.Pa.size() > 0){
			int count = -1;
			String[] pvColNames = new String[component.DataMap.Pa.size()];
			for (DataMapPa dataMapPa : component.DataMap.Pa) {
				count++;
				pvColNames[count] = dataMapPa.Val;
			}
			limitData.setPrimaryAxisLimitData(getValueAxisLimitData(getChartPVAxis(chartStyle), pvColNames, false, componentDataSet, null));		
		}
		if(component.DataMap != null && component.DataMap.Sa != null && component.DataMap.Sa.size() > 0){
			int count = -1;
			String[] svColNames = new String[component.DataMap.Sa.size()];
			for (DataMapSa dataMapSa : component.DataMap.Sa) {
				count++;
				svColNames[count] = dataMapSa.Val;
			}
			limitData.setSecondaryAxisLimitData(getValueAxisLimitData(getChartSVAxis(chartStyle), svColNames, false, componentDataSet, null));
		}
		return limitData;
	}
	
	/**
	 * Uses the horizontal value axes' settings, with primary columns in the primary slot and
	 * secondary columns in the secondary slot, honouring the stack flag and group column.
	 */
	private SharedAxisLimits getBarChartAxisLimits(int tid, Component component, ComponentDataSet componentDataSet) throws VermilionFatalException, VermilionNonFatalException {
		ChartStyle chartStyle = getChartStyle(component.Style);
		SharedAxisLimits limitData = new SharedAxisLimits();
		String groupElementValue = null;
		boolean stacked = false;
		ChartDefault Default = getChartDefault(chartStyle);
		if(component.DataMap != null && component.DataMap.Gp != null) groupElementValue = component.DataMap.Gp.Val;
		if(Default != null) stacked = Default.Stack;

		if(component.DataMap != null && component.DataMap.Pa != null && component.DataMap.Pa.size() > 0){
			int count = -1;
			String[] phColNames = new String[component.DataMap.Pa.size()];
			for (DataMapPa dataMapPa : component.DataMap.Pa) {
				count++;
				phColNames[count] = dataMapPa.Val;
			}
			limitData.setPrimaryAxisLimitData(getValueAxisLimitData(getChartPHAxis(chartStyle), phColNames, stacked, componentDataSet, groupElementValue));		
		}
		if(component.DataMap != null && component.DataMap.Sa != null && component.DataMap.Sa.size() > 0){
			int count = -1;
			String[] shColNames = new String[component.DataMap.Sa.size()];
			for (DataMapSa dataMapSa : component.DataMap.Sa) {
				count++;
				shColNames[count] = dataMapSa.Val;
			}
			limitData.setSecondaryAxisLimitData(getValueAxisLimitData(getChartSHAxis(chartStyle), shColNames, stacked, componentDataSet, groupElementValue));
		}
		return limitData;
	}
	

	/**
	 * Same as the bar variant but reads the vertical value axes PVAxis and SVAxis.
	 */
	private SharedAxisLimits getColumnChartAxisLimits(int tid, Component component, ComponentDataSet componentDataSet) throws VermilionFatalException, VermilionNonFatalException {
		ChartStyle chartStyle = getChartStyle(component.Style);
		SharedAxisLimits limitData = new SharedAxisLimits();
		String groupElementValue = null;
		boolean stacked = false;
		ChartDefault Default = getChartDefault(chartStyle);
		if(component.DataMap != null && component.DataMap.Gp != null) groupElementValue = component.DataMap.Gp.Val;
		if(Default != null) stacked = Default.Stack;

		if(component.DataMap != null && component.DataMap.Pa != null && component.DataMap.Pa.size() > 0){
			int count = -1;
			String[] pvColNames = new String[component.DataMap.Pa.size()];
			for (DataMapPa dataMapPa : component.DataMap.Pa) {
				count++;
				pvColNames[count] = dataMapPa.Val;
			}
			limitData.setPrimaryAxisLimitData(getValueAxisLimitData(getChartPVAxis(chartStyle), pvColNames, stacked, componentDataSet, groupElementValue));		
		}
		if(component.DataMap != null && component.DataMap.Sa != null && component.DataMap.Sa.size() > 0){
			int count = -1;
			String[] svColNames = new String[component.DataMap.Sa.size()];
			for (DataMapSa dataMapSa : component.DataMap.Sa) {
				count++;
				svColNames[count] = dataMapSa.Val;
			}
			limitData.setSecondaryAxisLimitData(getValueAxisLimitData(getChartSVAxis(chartStyle), svColNames, stacked, componentDataSet, groupElementValue));
		}
		return limitData;
	}
	
	/**
	 * Applies the same blank and zero rules and the same column scans as the column-based
	 * processValueAxis. Each result is recorded in a SharedAxisLimitData instead of being turned
	 * into axis values; colNames again needs at least one entry.
	 */
	private SharedAxisLimitData getValueAxisLimitData(ChartAxis chartAxis, String[] colNames, boolean stacked, ComponentDataSet componentDataSet, String groupElementValue) throws VermilionFatalException, VermilionNonFatalException {
		SharedAxisLimitData limitData = new SharedAxisLimitData();
		limitData.setCenZero(chartAxis.CenZero);
		limitData.setLogarithmic(chartAxis.UseLog);
		boolean autoMin = chartAxis.AutoMin;
		String strMin = chartAxis.Min;
		double minVal = 0.0;
		if(strMin == null || strMin.trim().length() == 0){
			autoMin = true;
		}else{
			minVal = VRMUtility.convertToDouble(chartAxis.Min, 0);
		}
		limitData.setAutoMin(autoMin);
		limitData.setMinVal(minVal);

		boolean autoMax = chartAxis.AutoMax;
		String strMax = chartAxis.Max;
		double maxVal = 0.0;
		if(strMax == null || strMax.trim().length() == 0){
			autoMax = true;
		}else{
			maxVal = VRMUtility.convertToDouble(chartAxis.Max, 0);
		}
		limitData.setAutoMax(autoMax);
		limitData.setMaxVal(maxVal);

		int noOfDataRecords = componentDataSet.getDataRecords().size();
		double datasetMinValue;
		if(stacked){
			datasetMinValue = componentDataSet.getMinStackedNumericColumnValue(colNames);
		}else{
			datasetMinValue = componentDataSet.getMinNumericColumnValue(colNames[0]);
			for (int i = 1; i < colNames.length; i++) {
				double datasetMinValue1 = componentDataSet.getMinNumericColumnValue(colNames[i]);
				if(datasetMinValue1 < datasetMinValue){
					datasetMinValue = datasetMinValue1;
				}
			}			
		}
		limitData.setMinDataValue(datasetMinValue);

		double datasetMaxValue;
		if(stacked){
			datasetMaxValue = componentDataSet.getMaxStackedNumericColumnValue(colNames, groupElementValue);
		}else{
			datasetMaxValue = componentDataSet.getMaxNumericColumnValue(colNames[0]);
			for (int i = 1; i < colNames.length; i++) {
				double datasetMaxValue1 = componentDataSet.getMaxNumericColumnValue(colNames[i]);
				if(datasetMaxValue1 > datasetMaxValue){
					datasetMaxValue = datasetMaxValue1;
				}
			}			
		}
		if(noOfDataRecords == 1){
			if(datasetMinValue > 0){
				datasetMinValue = 0;
			}else if(datasetMaxValue < 0){
				datasetMaxValue = 0;
			}
		}
		limitData.setMaxDataValue(datasetMaxValue);
		
		boolean autoMajStep = chartAxis.AutoMajStep;
		String strMajStep = chartAxis.MajStep;
		double majStepVal = 0.0;
		if(strMajStep == null || strMajStep.trim().length() == 0){
			autoMajStep = true;
		}else{
			majStepVal = VRMUtility.convertToDouble(chartAxis.MajStep, 0);
			if(majStepVal == 0) autoMajStep = true;
		}
		limitData.setAutoMajStep(autoMajStep);
		limitData.setMajStepVal(majStepVal);

		boolean autoMajPnt = chartAxis.AutoMajPnt;
		String strMajPnt = chartAxis.MajPnt;
		int majPntVal = 0;
		if(strMajPnt == null || strMajPnt.trim().length() == 0){
			autoMajPnt = true;
		}else{
			majPntVal = VRMUtility.convertToInt(strMajPnt, 0);
			if(majPntVal == 0) autoMajPnt = true;
		}
		limitData.setAutoMajPnt(autoMajPnt);
		limitData.setMajPntVal(majPntVal);
		
		boolean autoMnrStep = chartAxis.AutoMnrStep;
		String strMnrStep = chartAxis.MnrStep;
		double mnrStepVal = 0.0;
		if(strMnrStep == null || strMnrStep.trim().length() == 0){
			autoMnrStep = true;
		}else{
			mnrStepVal = VRMUtility.convertToDouble(chartAxis.MnrStep, 0);
			if(mnrStepVal == 0) autoMnrStep = true;
		}
		limitData.setAutoMnrStep(autoMnrStep);
		limitData.setMnrStepVal(mnrStepVal);

		boolean autoMnrPnt = chartAxis.AutoMnrPnt;
		String strMnrPnt = chartAxis.MnrPnt;
		int mnrPntVal = 0;
		if(strMnrPnt == null || strMnrPnt.trim().length() == 0){
			autoMnrPnt = true;
		}else{
			mnrPntVal = VRMUtility.convertToInt(strMnrPnt, 0);
			if(mnrPntVal == 0) autoMnrPnt = true;
		}
		limitData.setAutoMnrPnt(autoMnrPnt);
		limitData.setMnrPntVal(mnrPntVal);

		return limitData;
	}
	
	/**
	 * Returns the largest power of ten, from 10^12 down to 10^-12, that does not exceed minVal: 37
	 * gives 10 and 0.5 gives the double value of 0.1. Values of 10^12 or more return 10^12. Values
	 * below 10^-12, including 0, run the loop out and return 10^-12.
	 */
	private BigDecimal getLogMin(BigDecimal minVal){
		BigDecimal calcMin = minVal;
		loopLogMin: for(int power = 12; power >= -12; power--){
			calcMin = new BigDecimal(Math.pow(10D, power));
			if(minVal.compareTo(calcMin) >= 0) break loopLogMin;
		}
		return calcMin;
	}
	
	/**
	 * Returns the smallest power of ten, from 10^-12 up to 10^12, that is not below maxVal: 850
	 * gives 1000 and exactly 100 gives 100. Values above 10^12 run the loop out and return 10^12.
	 */
	private BigDecimal getLogMax(BigDecimal maxVal){
		BigDecimal calcMax = maxVal;
		loopLogMax: for(int power = -12; power <= 12; power++){
			calcMax = new BigDecimal(Math.pow(10D, power));
			if(maxVal.compareTo(calcMax) <= 0) break loopLogMax;
		}
		return calcMax;
	}
	
	/**
	 * Converts a span in the given unit to days, using 31 per month and 365 per year, then divides
	 * by steps. With autoSteps the quotient is rounded up to the first multipleDays entry not
	 * below it, capped at 365; without autoSteps the raw quotient is returned. A steps value of 0
	 * would throw ArithmeticException from the integer division.
	 */
	private int getAutoDateStepSizeInDays(int range, String units, int steps, boolean autoSteps){
		int calcSize = 1;
		int size = 0;
		
		if(units.equals(TIMEUNIT_YEARS)){
			size = (range * 365) / steps;
		}else if(units.equals(TIMEUNIT_MONTHS)){
			size = (range * 31) / steps;
		}else{
			size = range / steps;
		}
		if(autoSteps){
			loopDateSize: for(int i=0; i < multipleDays.length; i++){
				// The check comes before the assignment, so a raw size of 1 or less returns 1, a
				// size of 50 stops at 62 and anything above 186 ends at 365.
				if(size <= calcSize) break loopDateSize;
				calcSize = multipleDays[i];
			}
		}else{
			calcSize = size;
		}
		return calcSize;
	}
	
	/**
	 * Chooses a tidy step by dividing the range into steps parts, finding the largest power of ten
	 * not above that size, and taking the first of 1, 2, 5 or 10 times it that covers the size.
	 * For 105 over 8: 13.125, power 10, step 20. A steps count of zero or less returns the whole
	 * range as one step.
	 */
	private BigDecimal getAutoStepSize(BigDecimal range, int steps){
		if(steps <= 0){
			return range;
		}
		BigDecimal size = range.divide(new BigDecimal(steps), 12, BigDecimal.ROUND_HALF_UP);
		BigDecimal calcSize = size;
		BigDecimal tmpSize;
		loopPower: for(int power = 12; power >= -12; power--){
			calcSize = new BigDecimal(Math.pow(10D, power));
			// Sizes below 10^-12 leave the power at 10^-12. Sizes above 10^13 are covered by no
			// multiple, so the power 10^12 itself is returned.
			if(size.compareTo(calcSize) >= 0) break loopPower;
		}
		BigDecimal origCalcSize = calcSize;
		loopSize: for(int i=0; i < multipleVals.length; i++){
			// setScale(12) gives every automatic step twelve decimal places, and the bounds built
			// from it inherit that scale.
			tmpSize = origCalcSize.multiply(multipleVals[i]).setScale(12, BigDecimal.ROUND_HALF_UP);
			if(tmpSize.compareTo(size) >= 0){
				calcSize = tmpSize;
				break loopSize;
			}
		}
		return calcSize;
	}
	
	/**
	 * Rewrites label format strings through convertFormatSymbols with the component language's
	 * decimal format symbols. It covers every axis the chart type carries, the default value label
	 * and the pie label format.
	 */
	private void standardiseNumberFormats(Component component, String compLang){
		Locale componentLocale = VRMUtility.getLocaleFromLangCode(compLang);
		DecimalFormatSymbols componentSymbols = VRMUtility.getDecimalFormatSymbols(componentLocale);
		String format;
		
		ChartStyle chartStyle = getChartStyle(component.Style);
		ChartAxis PVAxis = getChartPVAxis(chartStyle);
		ChartAxis SVAxis = getChartSVAxis(chartStyle);
		ChartAxis VAxis = getChartVAxis(chartStyle);
		ChartAxis HAxis = getChartHAxis(chartStyle);
		ChartAxis PHAxis = getChartPHAxis(chartStyle);
		ChartAxis SHAxis = getChartSHAxis(chartStyle);
		ChartDefaultVLabel defaultVLabel = getChartDefaultVLabel(chartStyle);

		if(PVAxis != null && PVAxis.ValLabFor != null){
			format = convertFormatSymbols(PVAxis.ValLabFor, componentSymbols);
			// Assigns only when conversion actually changed the text; the same pattern repeats for
			// each format below.
			if(!PVAxis.ValLabFor.equals(format)) PVAxis.ValLabFor = format;
		}
		if(PHAxis != null && PHAxis.ValLabFor != null){
			format = convertFormatSymbols(PHAxis.ValLabFor, componentSymbols);
			if(!PHAxis.ValLabFor.equals(format)) PHAxis.ValLabFor = format;
		}
		if(SVAxis != null && SVAxis.ValLabFor != null){
			format = convertFormatSymbols(SVAxis.ValLabFor, componentSymbols);
			if(!SVAxis.ValLabFor.equals(format)) SVAxis.ValLabFor = format;
		}
		if(SHAxis != null && SHAxis.ValLabFor != null){
			format = convertFormatSymbols(SHAxis.ValLabFor, componentSymbols);
			if(!SHAxis.ValLabFor.equals(format)) SHAxis.ValLabFor = format;
		}
		if(VAxis != null && VAxis.ValLabFor != null){
			format = convertFormatSymbols(VAxis.ValLabFor, componentSymbols);
			if(!VAxis.ValLabFor.equals(format)) VAxis.ValLabFor = format;
		}
		if(HAxis != null && HAxis.ValLabFor != null){
			format = convertFormatSymbols(HAxis.ValLabFor, componentSymbols);
			if(!HAxis.ValLabFor.equals(format)) HAxis.ValLabFor = format;
		}
		if(defaultVLabel != null && defaultVLabel.ValFormat != null){
			format = convertFormatSymbols(defaultVLabel.ValFormat, componentSymbols);
			if(!defaultVLabel.ValFormat.equals(format)) defaultVLabel.ValFormat = format;
		}
		// Pie charts keep their label format in LblFormat on the pie style's own VLabel rather
		// than in ValFormat.
		if(chartStyle.isPieChart() && chartStyle.getPieChartStyle().VLabel != null && chartStyle.getPieChartStyle().VLabel.LblFormat != null){
			format = convertFormatSymbols(chartStyle.getPieChartStyle().VLabel.LblFormat, componentSymbols);
			if(!chartStyle.getPieChartStyle().VLabel.LblFormat.equals(format)) chartStyle.getPieChartStyle().VLabel.LblFormat = format;
		}
	}
	
}
