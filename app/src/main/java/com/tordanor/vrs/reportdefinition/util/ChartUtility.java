/*
 * Post-processes chart component definitions held as XML elements before rendering. For each chart
 * type it substitutes field values into titles, footnotes and label formats, then fills calculated
 * axis limits and tick steps into each value axis and time-scale axis. getAxisLimits reads a
 * chart's axis settings and data extremes into a SharedAxisLimits object, and processChart can
 * take that object back so the CalcMin, CalcMax, CalcMajStep and CalcMnrStep children come from
 * the shared settings instead of the chart's own. Every numeric axis goes through
 * updateCalculatedValueAxisSettings, which picks "nice" steps from powers of ten times 1, 2, 5 or
 * 10. Number formats are converted to the component language's symbols last.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.SharedAxisLimitData;
import com.tordanor.vrs.reportdefinition.biz.data.SharedAxisLimits;
import com.tordanor.vrs.rg.biz.data.ComponentDataRecord;
import com.tordanor.vrs.rg.biz.data.ComponentDataSet;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Holds only static helpers and no instance state. The unqualified calls to parseFieldValue,
 * addElement, listElementsForXPath and convertFormatSymbols are inherited through
 * ComponentUtility, so changes to those affect every chart type here.
 */
public class ChartUtility extends ComponentUtility {

	/**
	 * Shared zero used in the sign tests on the axis range and as the step value written when the
	 * computed minimum ends up above the computed maximum.
	 */
	private static final BigDecimal bdZero = new BigDecimal(0);
	/**
	 * Multipliers applied to the power of ten found in getAutoStepSize; the first product not
	 * smaller than the raw step wins, so steps always look like 1, 2 or 5 times a power of ten,
	 * with 10 covering the case where 5 is still too small.
	 */
	private static final BigDecimal[] multipleVals = {new BigDecimal(1.0),
													  new BigDecimal(2.0),
													  new BigDecimal(5.0),
													  new BigDecimal(10.0)};

	/**
	 * Candidate day counts for automatic date steps, in ascending order; getAutoDateStepSizeInDays
	 * walks them in order and relies on that order. The 31 and 365 entries are what let
	 * processTimescaleAxis turn a step into months or years.
	 */
	private static final int[] multipleDays = {1,   // 1 day
											   7,   // 1 week
											   14,  // 2 weeks
	 										   31,  // 1 month
	 										   62,  // 2 months
	 										   93,  // 1 quarter
	 										   124, // 4 months
	 										   186, // 1 half year
	 										   365, // 1 year
											   };
	
	/**
	 * Fixed locale for the date pattern in processTimescaleAxis, so month names in MinDat, MaxDat,
	 * CalcMinDate and CalcMaxDate are parsed and written the same way whatever the server's
	 * default locale is.
	 */
	private static final Locale EN_GB_LOCALE = VRMUtility.getLocaleFromLangCode("EN-GB");	

	/**
	 * These exact strings are compared with equals against DateUnit, MajStepUnit and MnrStepUnit,
	 * and are written back as CalcMajStepUnit and CalcMnrStepUnit, so their spelling must match
	 * the stored definitions.
	 */
	public static final String TIMEUNIT_DAYS    = "Day(s)";
	public static final String TIMEUNIT_MONTHS  = "Month(s)";
	public static final String TIMEUNIT_YEARS   = "Year(s)";
	
	
	/*
	 * getAxisLimits(): work out the value axis limits of a chart so they can be shared with other charts.
	 * Returns null for chart types without shared value axes.
	 */
	public static SharedAxisLimits getAxisLimits(int tid,
												 String componentType,
												 Element chartStyleElement,
												 Element dataMapElement,
												 ComponentDataSet compData,
												 SchemaParser xmlParser
												) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		boolean isChart = false;
		
		// Dispatches on the exact, case-sensitive component type string. Each branch returns at
		// once, so only one limit reader runs. Unlike processChart, this path never calls
		// parseChartValues and never writes to the style element; it only reads settings and data.
		if ("LineChart".equals(componentType)) {
			return getLineChartAxisLimits(tid, chartStyleElement, dataMapElement, compData, xmlParser);
		}
		if ("BarChart".equals(componentType)) {
			return getBarChartAxisLimits(tid, chartStyleElement, dataMapElement, compData, xmlParser);
		}
		if ("ColumnChart".equals(componentType)) {
			return getColumnChartAxisLimits(tid, chartStyleElement, dataMapElement, compData, xmlParser);
		}
		if ("StockChart".equals(componentType)) {
			return getStockChartAxisLimits(tid, chartStyleElement, dataMapElement, compData, xmlParser);
		}
		if ("ScatterChart".equals(componentType)) {
			return getScatterChartAxisLimits(tid, chartStyleElement, dataMapElement, compData, xmlParser);
		}
		// Pie charts and any unknown type fall through to here, so callers must handle a null
		// result.
		return null;
	}
	
	
	/*
	 * processChart(): Apply some post-processing to a chart definition.
	 * tid: transaction id
	 * componentType: type of the chart; must be one of the VRS built-in types				   			
	 * chartStyleElement: The "Style" element of the component.
	 * dataMapElement: The "DataMap" element of the component.
	 * compData: the dataset linked to the chart component.
	 * sharedAxisLimitData: pre-calculated axis limits. Can be null
	 * xmlParser: schema parser
	 * compLang: the language in which component values (labels etc) were defined at design time; e.g. "EN-GB", "ES-ES", etc
	 * outputLang: the language in which the output report is being rendered.  This may not be the same as compLang, e.g. if 
	 *             the user has created one report and chosen to render it in a number of different languages.
	 */
	public static void processChart(int tid,
									String componentType,
							     	Element chartStyleElement, 
							     	Element dataMapElement,
							     	ComponentDataSet compData,
							     	SharedAxisLimits sharedAxislimits,
							     	SchemaParser xmlParser,
							     	String compLang,
							     	String outputLang
							      ) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		// Set only when componentType matched one of the known chart types, so an unknown type
		// skips both the chart-specific work and the number format conversion.
		boolean isChart = false;
		
		/*
		 * Call the chart-specific format processing method
		 */
		if ("LineChart".equals(componentType)) {
			// Each chart-specific method first substitutes field values into the style text, then
			// computes the axis values. The shared limits, when present, replace this chart's own
			// settings and data for the value axes.
			processLineChart(tid, chartStyleElement, dataMapElement, compData, sharedAxislimits, xmlParser, compLang, outputLang);
			isChart = true;
			
		} else if ("BarChart".equals(componentType)) {
			processBarChart(tid, chartStyleElement, dataMapElement, compData, sharedAxislimits, xmlParser, compLang, outputLang);
			isChart = true;
			
		} else if ("ColumnChart".equals(componentType)) {
			processColumnChart(tid, chartStyleElement, dataMapElement, compData, sharedAxislimits, xmlParser, compLang, outputLang);
			isChart = true;
			
		} else if ("StockChart".equals(componentType)) {
			processStockChart(tid, chartStyleElement, dataMapElement, compData, sharedAxislimits, xmlParser, compLang, outputLang);
			isChart = true;
			
		} else if ("ScatterChart".equals(componentType)) {
			processScatterChart(tid, chartStyleElement, dataMapElement, compData, sharedAxislimits, xmlParser, compLang, outputLang);
			isChart = true;
			
		} else if ("PieChart".equals(componentType)) {
			// Pie charts have no value axes, so neither shared limits nor axis calculation apply;
			// only the text and format substitution runs.
			processPieChart(tid, chartStyleElement, dataMapElement, compData, xmlParser, compLang, outputLang);
			isChart = true;
			
		}
		
		
		/*
		 * Convert the numeric format definitions using the number symbols of the component language. 
		 */
		if (isChart && compLang != null) {
			// Runs after the chart-specific step, so it converts the format strings that
			// parseChartValues has already rewritten. A null compLang leaves the formats exactly
			// as parsed.
			standardiseNumberFormats(chartStyleElement, compLang);
		}

	}

	
	/**
	 * Line charts use vertical value axes, PVAxis for "Pa" columns and SVAxis for "Sa" columns,
	 * and may have a time-scale horizontal axis. An axis with no mapped columns keeps its style
	 * element untouched, with no Calc children added.
	 */
	private static void processLineChart(int tid,
									     Element chartStyleElement, 
									     Element dataMapElement,
									     ComponentDataSet compData,
								     	 SharedAxisLimits sharedAxislimits,
								     	 SchemaParser xmlParser,
								     	String compLang,
								     	String outputLang
										) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		// Text substitution is done before the axis work; the axis calculations read only the flag
		// and number children, not the substituted text.
		parseChartValues(tid, chartStyleElement, compData, compLang, outputLang);
		
		Element pvAxisElem = chartStyleElement.getChild("PVAxis");
		List primColElements = dataMapElement.getChildren("Pa");
		// The PVAxis child must exist whenever "Pa" columns are mapped, because processValueAxis
		// reads its children without a null check.
		if (primColElements.size() > 0) {
			// Shared primary limits take precedence over this chart's own data; without them the
			// limits come from the mapped columns of this dataset alone.
			if ((sharedAxislimits != null) && (sharedAxislimits.getPrimaryAxisLimitData() != null)) {
				processValueAxis(pvAxisElem, sharedAxislimits.getPrimaryAxisLimitData());
				
			} else {
				String[] pvColNames = new String[primColElements.size()];
				for (int i = 0; i < primColElements.size(); i++) {
					// Each mapped column element carries its dataset column name in a "Val" child;
					// the names are passed in document order and the first one seeds the min/max
					// search.
					pvColNames[i] = ((Element) primColElements.get(i)).getChild("Val").getText(); 
				}
				// Line series are never stacked and need no group column, so each column's own min
				// and max are compared.
				processValueAxis(pvAxisElem, pvColNames, false, compData, null, xmlParser);
			}
		}

		Element svAxisElem = chartStyleElement.getChild("SVAxis");
		List secColElements = dataMapElement.getChildren("Sa");
		if (secColElements.size() > 0) {
			// The secondary axis here is driven by the secondary shared limits, kept apart from
			// the primary ones so the two axes may have different scales.
			if ((sharedAxislimits != null) && (sharedAxislimits.getSecondaryAxisLimitData() != null)) {
				processValueAxis(svAxisElem, sharedAxislimits.getSecondaryAxisLimitData());
				
			} else {
				String[] svColNames = new String[secColElements.size()];
				for (int i = 0; i < secColElements.size(); i++) {
					svColNames[i] = ((Element) secColElements.get(i)).getChild("Val").getText(); 
				}
				processValueAxis(svAxisElem, svColNames, false, compData, null, xmlParser);
			}
		}

		Element hAxisElem = chartStyleElement.getChild("HAxis");
		// HAxis and its XAxisType child must both exist for every line chart; any value other than
		// "Time-scale" leaves the horizontal axis without calculated values.
		String hAxisType = hAxisElem.getChild("XAxisType").getText();
		if ("Time-scale".equals(hAxisType)) {
			// A time-scale axis needs an "Sr" mapping with a "Val" child; the "Gp" group mapping
			// is optional and passes null when absent.
			String hSerColName = dataMapElement.getChild("Sr").getChild("Val").getText();
			String hGrpColName = null;
			Element gpEl = dataMapElement.getChild("Gp");
			if (gpEl != null) {
				hGrpColName = gpEl.getChild("Val").getText();
			}
			// processTimescaleAxis prefers the group column when it is a datetime column and
			// otherwise reads the series column, so both names are handed over.
			processTimescaleAxis(hAxisElem, hGrpColName, hSerColName, compData, xmlParser);
		}

	}

	
	/**
	 * Bar charts use the horizontal value axes PHAxis and SHAxis, and may stack their series,
	 * which changes how the data min and max are found.
	 */
	private static void processBarChart(int tid,
									    Element chartStyleElement, 
									    Element dataMapElement,
									    ComponentDataSet compData,
							     	 	SharedAxisLimits sharedAxislimits,
							     	 	SchemaParser xmlParser,
							     	 	String compLang,
							     	 	String outputLang
							     	 
									   ) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		parseChartValues(tid, chartStyleElement, compData, compLang, outputLang);
		
		boolean stacked = false;
		// The "Default" child must exist; a missing "Stack" child means not stacked, while a
		// present one is read with VRMUtility.convertToBoolean.
		Element chartElem = chartStyleElement.getChild("Default");
		Element stackedElem = chartElem.getChild("Stack");
		if (stackedElem != null) {
			stacked = VRMUtility.convertToBoolean(stackedElem.getText());
		}

		Element phAxisElem = chartStyleElement.getChild("PHAxis");
		List primColElements = dataMapElement.getChildren("Pa");
		// The group column name is used only by the stacked maximum calculation; it stays null
		// when no "Gp" mapping exists.
		Element groupElement = dataMapElement.getChild("Gp");
		String groupElementValue = null;
		if (groupElement != null) {
			groupElementValue = groupElement.getChild("Val").getText();
		}
		if (primColElements.size() > 0) {
			if ((sharedAxislimits != null) && (sharedAxislimits.getPrimaryAxisLimitData() != null)) {
				processValueAxis(phAxisElem, sharedAxislimits.getPrimaryAxisLimitData());
				
			} else {
				String[] phColNames = new String[primColElements.size()];
				for (int i = 0; i < primColElements.size(); i++) {
					phColNames[i] = ((Element) primColElements.get(i)).getChild("Val").getText(); 
				}
				// Stacking and the group column are passed through, so a stacked bar axis is
				// scaled to the stacked extremes rather than to single values.
				processValueAxis(phAxisElem, phColNames, stacked, compData, groupElementValue, xmlParser);
			}
		}

		Element shAxisElem = chartStyleElement.getChild("SHAxis");
		List secColElements = dataMapElement.getChildren("Sa");
		if (secColElements.size() > 0) {
			if ((sharedAxislimits != null) && (sharedAxislimits.getSecondaryAxisLimitData() != null)) {
				processValueAxis(shAxisElem, sharedAxislimits.getSecondaryAxisLimitData());
				
			} else {
				String[] shColNames = new String[secColElements.size()];
				for (int i = 0; i < secColElements.size(); i++) {
					shColNames[i] = ((Element) secColElements.get(i)).getChild("Val").getText(); 
				}
				// Same calculation as the primary axis, but limited to the "Sa" columns and
				// written into SHAxis.
				processValueAxis(shAxisElem, shColNames, stacked, compData, groupElementValue, xmlParser);
			}
		}

	}

	
	/**
	 * Column charts mirror bar charts but use the vertical PVAxis and SVAxis, with the same
	 * stacking and group column handling.
	 */
	private static void processColumnChart(int tid,
										   Element chartStyleElement, 
										   Element dataMapElement,
									       ComponentDataSet compData,
							     	 	   SharedAxisLimits sharedAxislimits,
							     	 	   SchemaParser xmlParser,
							     	 	   String compLang,
							     	 	   String outputLang
							     	 	 ) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		parseChartValues(tid, chartStyleElement, compData, compLang, outputLang);
		
		boolean stacked = false;
		Element chartElem = chartStyleElement.getChild("Default");
		Element stackedElem = chartElem.getChild("Stack");
		if (stackedElem != null) {
			stacked = VRMUtility.convertToBoolean(stackedElem.getText());
		}

		Element pvAxisElem = chartStyleElement.getChild("PVAxis");
		List primColElements = dataMapElement.getChildren("Pa");
		Element groupElement = dataMapElement.getChild("Gp");
		String groupElementValue = null;
		if (groupElement != null) {
			groupElementValue = groupElement.getChild("Val").getText();
		}
		if (primColElements.size() > 0) {
			if ((sharedAxislimits != null) && (sharedAxislimits.getPrimaryAxisLimitData() != null)) {
				processValueAxis(pvAxisElem, sharedAxislimits.getPrimaryAxisLimitData());
				
			} else {
				String[] pvColNames = new String[primColElements.size()];
				for (int i = 0; i < primColElements.size(); i++) {
					pvColNames[i] = ((Element) primColElements.get(i)).getChild("Val").getText(); 
				}
				// Primary vertical axis: stacked extremes when "Stack" is true, otherwise the
				// widest min and max over the "Pa" columns.
				processValueAxis(pvAxisElem, pvColNames, stacked, compData, groupElementValue, xmlParser);
			}
		}

		Element svAxisElem = chartStyleElement.getChild("SVAxis");
		List secColElements = dataMapElement.getChildren("Sa");
		if (secColElements.size() > 0) {			
			if ((sharedAxislimits != null) && (sharedAxislimits.getSecondaryAxisLimitData() != null)) {
				processValueAxis(svAxisElem, sharedAxislimits.getSecondaryAxisLimitData());
				
			} else {
				String[] svColNames = new String[secColElements.size()];
				for (int i = 0; i < secColElements.size(); i++) {
					svColNames[i] = ((Element) secColElements.get(i)).getChild("Val").getText(); 
				}
				// Secondary vertical axis scaled from the "Sa" columns and written into SVAxis.
				processValueAxis(svAxisElem, svColNames, stacked, compData, groupElementValue, xmlParser);
			}
		}

	}


	/**
	 * Stock charts are treated like unstacked line charts for their value axes and have no
	 * time-scale processing here.
	 */
	private static void processStockChart(int tid,
										  Element chartStyleElement, 
										  Element dataMapElement,
									      ComponentDataSet compData,
							     	 	  SharedAxisLimits sharedAxislimits,
							     	 	  SchemaParser xmlParser,
							     	 	  String compLang,
							     	 	  String outputLang
									     ) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		parseChartValues(tid, chartStyleElement, compData, compLang, outputLang);
		
		Element pvAxisElem = chartStyleElement.getChild("PVAxis");
		List primColElements = dataMapElement.getChildren("Pa");
		if (primColElements.size() > 0) {
			if ((sharedAxislimits != null) && (sharedAxislimits.getPrimaryAxisLimitData() != null)) {
				processValueAxis(pvAxisElem, sharedAxislimits.getPrimaryAxisLimitData());
				
			} else {
				String[] pvColNames = new String[primColElements.size()];
				for (int i = 0; i < primColElements.size(); i++) {
					pvColNames[i] = ((Element) primColElements.get(i)).getChild("Val").getText(); 
				}
				// Stock series are always scaled as unstacked columns, whatever the style says.
				processValueAxis(pvAxisElem, pvColNames, false, compData, null, xmlParser);
			}
		}

		Element svAxisElem = chartStyleElement.getChild("SVAxis");
		List secColElements = dataMapElement.getChildren("Sa");
		if (secColElements.size() > 0) {
			if ((sharedAxislimits != null) && (sharedAxislimits.getSecondaryAxisLimitData() != null)) {
				processValueAxis(svAxisElem, sharedAxislimits.getSecondaryAxisLimitData());
				
			} else {
				String[] svColNames = new String[secColElements.size()];
				for (int i = 0; i < secColElements.size(); i++) {
					svColNames[i] = ((Element) secColElements.get(i)).getChild("Val").getText(); 
				}
				// Secondary stock axis computed from the "Sa" columns into SVAxis.
				processValueAxis(svAxisElem, svColNames, false, compData, null, xmlParser);
			}
		}

	}

	
	/**
	 * Scatter charts compute their value axes the same way as line charts, but without time-scale
	 * handling of the horizontal axis.
	 */
	private static void processScatterChart(int tid,
										    Element chartStyleElement, 
										    Element dataMapElement,
									        ComponentDataSet compData,
							     	 	    SharedAxisLimits sharedAxislimits,
							     	 	    SchemaParser xmlParser,
							     	 	   String compLang,
							     	 	   String outputLang
									      ) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		parseChartValues(tid, chartStyleElement, compData, compLang, outputLang);
		
		Element pvAxisElem = chartStyleElement.getChild("PVAxis");
		List primColElements = dataMapElement.getChildren("Pa");
		if (primColElements.size() > 0) {
			if ((sharedAxislimits != null) && (sharedAxislimits.getPrimaryAxisLimitData() != null)) {
				processValueAxis(pvAxisElem, sharedAxislimits.getPrimaryAxisLimitData());
				
			} else {
				String[] pvColNames = new String[primColElements.size()];
				for (int i = 0; i < primColElements.size(); i++) {
					pvColNames[i] = ((Element) primColElements.get(i)).getChild("Val").getText(); 
				}
				// Primary scatter values are scaled unstacked from the "Pa" columns.
				processValueAxis(pvAxisElem, pvColNames, false, compData, null, xmlParser);
			}
		}

		Element svAxisElem = chartStyleElement.getChild("SVAxis");
		List secColElements = dataMapElement.getChildren("Sa");
		if (secColElements.size() > 0) {			
			if ((sharedAxislimits != null) && (sharedAxislimits.getSecondaryAxisLimitData() != null)) {
				processValueAxis(svAxisElem, sharedAxislimits.getSecondaryAxisLimitData());
				
			} else {
				String[] svColNames = new String[secColElements.size()];
				for (int i = 0; i < secColElements.size(); i++) {
					svColNames[i] = ((Element) secColElements.get(i)).getChild("Val").getText(); 
				}
				// Secondary scatter values, from the "Sa" columns, are written into SVAxis.
				processValueAxis(svAxisElem, svColNames, false, compData, null, xmlParser);
			}
		}
	}

	
	/**
	 * Only the text and format substitution is applied; pie charts carry no axis limits.
	 */
	private static void processPieChart(int tid,
										    Element chartStyleElement, 
										    Element dataMapElement,
									        ComponentDataSet compData,
									        SchemaParser xmlParser,
									        String compLang,
									        String outputLang
								
										 ) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		parseChartValues(tid, chartStyleElement, compData, compLang, outputLang);
		
	}

	
	/*
	 * Calculate the major and minor axis tics for value axes and save them in the style definition 
	 */
	private static void processValueAxis(Element axisElement, 
										 String[] colNames,
										 boolean stacked,
										 ComponentDataSet compData,
										 String groupElementValue,
										 SchemaParser xmlParser
										) throws JDOMException, IOException {
		
		// Reads the axis flags. Each of these children must exist, because getChild results are
		// dereferenced directly. A blank Min forces automatic minimum; a non-blank one goes
		// through VRMUtility.convertToDouble with 0.0 passed as the fallback.
		boolean cenZero       = VRMUtility.convertToBoolean(axisElement.getChild("CenZero").getText());
		boolean logarithmic   = VRMUtility.convertToBoolean(axisElement.getChild("UseLog").getText());
		boolean autoMin       = VRMUtility.convertToBoolean(axisElement.getChild("AutoMin").getText());
		String strMin         = axisElement.getChild("Min").getText();
		double minVal         = 0.0D;
		
		if (strMin == null || strMin.trim().length() == 0) {
			autoMin = true;
		} else {
			minVal = VRMUtility.convertToDouble(strMin, 0.0D);
		}
		
		// A blank Max forces automatic maximum in the same way. A user-set Min above Max is
		// swapped later in updateCalculatedValueAxisSettings, not here.
		boolean autoMax        = VRMUtility.convertToBoolean(axisElement.getChild("AutoMax").getText());
		String strMax         = axisElement.getChild("Max").getText();
		double maxVal         = 0.0D;
		
		if (strMax== null || strMax.trim().length() == 0) {
			autoMax = true;
		} else {
			maxVal = VRMUtility.convertToDouble(strMax, 0.0D);
		}

		// The record count is taken before the extremes are found; only the exact count of one
		// triggers the zero adjustment below.
		int noOfDataRecords = compData.getDataRecords().size();
		double datasetMinValue = 0.0D;
		// Stacked axes ask the dataset for stacked extremes across all columns at once, and the
		// maximum also takes the group column. Unstacked axes take the smallest minimum and
		// largest maximum over the individual columns.
		if (stacked) {
			datasetMinValue = compData.getMinStackedNumericColumnValue(colNames);
		} else {
			// colNames must hold at least one name; every caller only gets here after checking
			// that the mapped column list is not empty.
			datasetMinValue = compData.getMinNumericColumnValue(colNames[0]);
			for (int i = 1; i < colNames.length; i++) {
				double datasetMinValue1 = compData.getMinNumericColumnValue(colNames[i]);
				if (datasetMinValue1 < datasetMinValue) {
					datasetMinValue = datasetMinValue1;
				}
			}
		}
		double datasetMaxValue = 0.0D;
		if (stacked) {
			datasetMaxValue = compData.getMaxStackedNumericColumnValue(colNames, groupElementValue);
		} else {
			datasetMaxValue = compData.getMaxNumericColumnValue(colNames[0]);
			for (int i = 1; i < colNames.length; i++) {
				double datasetMaxValue1 = compData.getMaxNumericColumnValue(colNames[i]);
				if (datasetMaxValue1 > datasetMaxValue) {
					datasetMaxValue = datasetMaxValue1;
				}
			}
		}
		// With a single record the range would collapse to one value, so it is widened to reach
		// zero. A lone value of 42 gives min 0 and max 42; a lone value of -7 gives min -7 and max
		// 0.
		if (noOfDataRecords == 1) {
			if (datasetMinValue > 0.0D) {
				datasetMinValue = 0.0D;
			} else if (datasetMaxValue < 0.0D) {
				datasetMaxValue = 0.0D;
			}
		}

		boolean autoMajStep = VRMUtility.convertToBoolean(axisElement.getChild("AutoMajStep").getText());
		String strMajStep   = axisElement.getChild("MajStep").getText();
		double majStepVal   = 0.0D;
		
		// A blank or zero MajStep is treated as automatic, so a zero step can never reach the
		// division in the step logic.
		if (strMajStep == null || strMajStep.trim().length() == 0) {
			autoMajStep = true;
		} else {
			majStepVal = VRMUtility.convertToDouble(strMajStep, 0.0D);
			if (majStepVal == 0.0D) autoMajStep = true;
		}
			
		boolean autoMajPnt = VRMUtility.convertToBoolean(axisElement.getChild("AutoMajPnt").getText());
		String strMajPnt   = axisElement.getChild("MajPnt").getText();
		int majPntVal      = 0;
		
		// A blank or zero MajPnt means automatic, which later defaults the number of major points
		// to 9, giving 8 steps.
		if (strMajPnt == null || strMajPnt.trim().length() == 0) {
			autoMajPnt = true;
		} else {
			majPntVal = VRMUtility.convertToInt(strMajPnt, 0);
			if (majPntVal == 0) autoMajPnt = true;
		}

		boolean autoMnrStep = VRMUtility.convertToBoolean(axisElement.getChild("AutoMnrStep").getText());
		String strMnrStep   = axisElement.getChild("MnrStep").getText();
		double mnrStepVal   = 0.0D;
		
		// A minor step of zero is also treated as automatic, so calcMnrStep is then derived from
		// the major step.
		if (strMnrStep == null || strMnrStep.trim().length() == 0) {
			autoMnrStep = true;
		} else {
			mnrStepVal = VRMUtility.convertToDouble(strMnrStep, 0.0D);
			if (mnrStepVal == 0.0D) autoMnrStep = true;
		}
			
		boolean autoMnrPnt = VRMUtility.convertToBoolean(axisElement.getChild("AutoMnrPnt").getText());
		String strMnrPnt   = axisElement.getChild("MnrPnt").getText();
		int mnrPntVal      = 0;
			
		if (strMnrPnt == null || strMnrPnt.trim().length() == 0) {
			autoMnrPnt = true;
		} else {
			mnrPntVal = VRMUtility.convertToInt(strMnrPnt, 0);
			if (mnrPntVal == 0) autoMnrPnt = true;
		}
		
		// All settings and data extremes are handed over as plain values, so the same calculation
		// can run from the shared SharedAxisLimitData in the other overload.
		updateCalculatedValueAxisSettings(axisElement, cenZero, logarithmic, autoMax, maxVal, autoMin, minVal, 
										  autoMajStep, majStepVal, autoMajPnt, majPntVal, autoMnrStep, mnrStepVal, 
										  autoMnrPnt, mnrPntVal, datasetMaxValue, datasetMinValue
										 );
		
	}

	
	/*
	 * Update a chart axis definition using pre-calculated shared limits: the stored settings and data
	 * limits are used instead of the ones of this axis to calculate the CalcMax/Min/Step values.
	 */
	private static void processValueAxis(Element axisElement, 
										 SharedAxisLimitData limitData
										) throws JDOMException, IOException {
		
		// Replays the settings and data extremes stored by getValueAxisLimitData, so an axis
		// driven by shared limits gets the same Calc values that axis would produce from that
		// data. None of the axis's own children are read.
		updateCalculatedValueAxisSettings(axisElement, limitData.isCenZero(), limitData.isLogarithmic(),
										  limitData.isAutoMax(), limitData.getMaxVal(), limitData.isAutoMin(), limitData.getMinVal(),
										  limitData.isAutoMajStep(), limitData.getMajStepVal(), 
										  limitData.isAutoMajPnt(), limitData.getMajPntVal(), limitData.isAutoMnrStep(), limitData.getMnrStepVal(),
										  limitData.isAutoMnrPnt(), limitData.getMnrPntVal(),  limitData.getMaxDataValue(),
										  limitData.getMinDataValue()
										 );

	}
	
	
	/*
	 * Take a list of user-defined, or default, settings from an axis definition along with min/max limits calculated
	 * from the dataset being used in a component and work out what the max/min values and steps should be. 
	 */
	private static void updateCalculatedValueAxisSettings(Element axisElement, 
														  boolean cenZero,
														  boolean logarithmic,
														  boolean autoMax,
														  double maxVal,
														  boolean autoMin,
														  double minVal,
														  boolean autoMajStep,
														  double majStepVal,
														  boolean autoMajPnt,
														  int majPntVal,
														  boolean autoMnrStep,
														  double mnrStepVal,
														  boolean autoMnrPnt,
														  int mnrPntVal,
														  double datasetMaxValue,
														  double datasetMinValue
														 ) throws JDOMException, IOException {
		/*
		 * Axis calculations
		 */
		BigDecimal calcMin = null;
		// Every branch below must assign calcMin and calcMax, since both are written with toString
		// at the end. Steps stay null only on the logarithmic path, which writes empty step
		// elements itself.
		BigDecimal calcMax = null;
		BigDecimal calcMajStep = null;
		BigDecimal calcMnrStep = null;
		
		
		/*
		 * First things first: if the user has defined the min and max axis values and max is less than min,
		 * swap the two values round.
		 */
		if (!autoMax && !autoMin && (minVal > maxVal)) {
			double tmpVal = maxVal;
			maxVal = minVal;
			minVal = tmpVal;
		}
		
		// Built from the double values, so the BigDecimal holds the exact binary value of the
		// double rather than its decimal text.
		BigDecimal bdMaxVal = new BigDecimal(maxVal);
		BigDecimal bdMinVal = new BigDecimal(minVal);
		

		/*
		 * Force a switch to using a straight (non-log) axis if any data is -ive
		 */
		if (logarithmic) {
			
			// Logarithmic scaling needs non-negative data. When any data value is negative, the
			// flag is cleared and the linear calculation below runs instead.
			if (datasetMinValue >= 0.0D) {

				if (autoMin) {
					// Automatic log limits snap outward to whole powers of ten: a data min of
					// 0.00342 gives 0.001, and a data max of 0.863 gives 1.
					calcMin = getLogMin(new BigDecimal(datasetMinValue));
				} else {
					calcMin = bdMinVal;
				}

				if (autoMax) {
					calcMax = getLogMax(new BigDecimal(datasetMaxValue));
				} else {
					calcMax = bdMaxVal;
				}

				// Log axes carry no numeric step; the step children are written empty, and the
				// linear branch below is skipped, so they are not overwritten.
				addElement(axisElement, "CalcMajStep", "");
				addElement(axisElement, "CalcMnrStep", "");
				
			} else {
				logarithmic = false;
			}
		}

		
		if (!logarithmic) {
			// Centred axes are made symmetrical: the larger absolute data extreme sets both sides,
			// and calcMin ends up as the negation of calcMax.
			if (cenZero) {
				/*
				 * CenZero: the axis is symmetrical around zero; depending upon what the user wants, we
				 * need to sort out the min and max values
				 */
				
				if (autoMajPnt) {
					// Nine automatic major points give four steps on each side of zero plus the
					// zero line.
					majPntVal = 9;
				}

				// The second divide argument is a rounding mode; 2 is ROUND_CEILING, and the
				// result keeps scale 0. So 9 points give (9-1)/2 = 4 steps each side, and 10
				// points give 9/2 = 4.5, rounded up to 5.
				int stepsEachSide = new BigDecimal(majPntVal - 1).divide(new BigDecimal(2), 2).intValue();
				
				// Example: data from -30 to 80 gives abs values 30 and 80, and the larger one, 80,
				// becomes the half-range.
				calcMax = new BigDecimal(datasetMaxValue).abs();
				calcMin = new BigDecimal(datasetMinValue).abs();
				if (calcMin.compareTo(calcMax) > 0) {
					calcMax = calcMin;
				}
				
				// Adds about 5 percent headroom: 80 becomes about 84. A user-set Max replaces the
				// range with its absolute value and drops the headroom.
				BigDecimal range = calcMax.multiply(new BigDecimal(1.05));
				if (!autoMax) {
					range = bdMaxVal.abs();
				}
					
				if (autoMajStep) {
					// With a half-range of 84 and 4 steps, the raw step is 21, which
					// getAutoStepSize rounds up to 50.
					calcMajStep = getAutoStepSize(range, stepsEachSide);
				} else {
					calcMajStep = new BigDecimal(majStepVal).abs();
				}
					
				// A user minor step is made positive and capped at the major step; the automatic
				// branch below overrides it entirely.
				calcMnrStep = new BigDecimal(mnrStepVal).abs();
				if (calcMnrStep.compareTo(calcMajStep) > 0) {
					calcMnrStep = calcMajStep;
				}
				
				if (autoMnrStep) {
					if (autoMnrPnt) {
						mnrPntVal = 5;
					}
					// Automatic minor steps divide the major step into mnrPntVal parts, 5 by
					// default, rounded half-up to 12 decimal places: a major step of 50 gives a
					// minor step of 10.
					calcMnrStep = calcMajStep.divide(new BigDecimal(mnrPntVal), 12, BigDecimal.ROUND_HALF_UP);
				}
				
				if (autoMax) {
					if (autoMajPnt) {
						// Rounds the half-range up to a whole number of steps: ceil(84 / 50) = 2,
						// times 50 = 100, so the axis runs from -100 to 100.
						calcMax = range.divide(calcMajStep, 0, BigDecimal.ROUND_CEILING).multiply(calcMajStep); 
					} else {
						// With a user-set point count, the top is exactly stepsEachSide steps from
						// zero, even if that cuts off data.
						calcMax = calcMajStep.multiply(new BigDecimal(stepsEachSide));
					}
				} else {
					calcMax = bdMaxVal.abs();
				}
				// The symmetry is enforced last, so a user-set Max of -60 still gives -60 to 60
				// through the abs on the line above.
				calcMin = calcMax.negate();

			} else {
				/*
				 * Either all positive or all negative ranges or ranges split by 
				 * a zero
				 */
				if (autoMax) {
					// Non-centred axes start from the raw data extremes for each automatic side
					// and from the user value for each fixed side.
					calcMax = new BigDecimal(datasetMaxValue);
				} else {
					calcMax = bdMaxVal;
				}
				if (autoMin) {
					calcMin = new BigDecimal(datasetMinValue);
				} else {
					calcMin = bdMinVal;
				}


				// The limits can cross when one side is fixed by the user, for example Min 500
				// against an automatic data max of 100. The axis then collapses to a single value
				// of 500 with zero steps, and no further rounding is done.
				if (calcMin.compareTo(calcMax) > 0) {
					calcMax = calcMin;
					calcMnrStep = bdZero;
					calcMajStep = bdZero;
				} else {


					// Zero counts as positive for the minimum and as negative for the maximum;
					// when min and max are both zero, the all-positive branch is chosen first.
					boolean rangeAllPositive = (calcMin.compareTo(bdZero) >= 0);
					boolean rangeAllNegative = (calcMax.compareTo(bdZero) <= 0);

					BigDecimal range;
					
					if (rangeAllPositive) {

						/*
						 * All ranges positive
						 */
						if (autoMajPnt) {
							// All three sign branches default to 9 major points, that is 8 steps
							// across the range.
							majPntVal = 9;
						}

						BigDecimal rangeTop;
						if (autoMax) {
							// Each automatic side is padded by 5 percent of the data span: data
							// from 10 to 110 gives rangeTop about 115 and rangeBottom about 5. The
							// factor is built from a double, so these are approximate.
							rangeTop  = calcMax.add(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05)));
						} else {
							rangeTop = calcMax;
						}
						BigDecimal rangeBottom;
						if (autoMin) {
							rangeBottom = calcMin.subtract(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05)));
						} else {
							rangeBottom = calcMin;
						}
						range = rangeTop.subtract(rangeBottom);
						
						// for some data ranges (e.g. minval are close to 0 and max val is quite big), we don't want the
						// minimum value on the axis to be either the actual minval or 0, so use the max value for range
						// rather than the difference between the max val and min val
						if (calcMax.compareTo(calcMin.multiply(new BigDecimal(1.5))) > 0) {
							// When the max is more than 1.5 times the min, the whole distance from
							// zero is used: data from 10 to 110 has 110 > 15, so the range becomes
							// 115 rather than 110.
							range = rangeTop;
						}
						
						if (autoMajStep) {
							// A range of 115 over 8 steps gives a raw step of about 14.4, rounded
							// up by getAutoStepSize to 20.
							calcMajStep = getAutoStepSize(range, majPntVal - 1);
						} else {
							calcMajStep = new BigDecimal(majStepVal).abs();
						}

						calcMnrStep = new BigDecimal(mnrStepVal).abs();
						if (calcMnrStep.compareTo(calcMajStep) > 0) {
							calcMnrStep = calcMajStep;
						}
						if (autoMnrStep) {
							if (autoMnrPnt) {
								mnrPntVal = 5;
							}
							// Example: a major step of 20 with the default 5 minor points gives a
							// minor step of 4.
							calcMnrStep = calcMajStep.divide(new BigDecimal(mnrPntVal), 12, BigDecimal.ROUND_HALF_UP);
						}

						if (autoMin) {
							// for some data ranges (e.g. minval are close to 0 and max val is quite big), we don't want the
							// minimum value on the axis to be either the actual minval or 0, so set 0 as the floor in this case
							if (calcMax.compareTo(calcMin.multiply(new BigDecimal(1.5))) > 0) {
								// In the same wide-ratio case the automatic minimum is pinned to
								// zero, matching the range chosen above: data from 10 to 110
								// starts at 0.
								calcMin = bdZero;
							} else {
								// Otherwise the padded bottom is floored to a step multiple: data
								// from 100 to 120 pads to about 99 to 121, gets a step of 5, and
								// starts at floor(99 / 5) * 5 = 95.
								calcMin = rangeBottom.divide(calcMajStep, 0, BigDecimal.ROUND_FLOOR).multiply(calcMajStep);
							}
						}

						if (autoMax) {
							if (autoMajPnt) {
								// Rounds the padded top up to a step multiple: 115 with step 20
								// gives ceil(5.75) = 6, so the axis ends at 120; the data from 100
								// to 120 example ends at 125.
								calcMax = rangeTop.divide(calcMajStep, 0, BigDecimal.ROUND_CEILING).multiply(calcMajStep);
							} else {
								// With a user-set point count, the top is exactly majPntVal - 1
								// steps above the minimum, so the tick count stays fixed.
								calcMax = calcMin.add(calcMajStep.multiply(new BigDecimal(majPntVal - 1)));
							}
						}


						// A fixed maximum below the rounded minimum would leave the limits
						// inverted; they are swapped so CalcMin never exceeds CalcMax.
						if (calcMin.compareTo(calcMax) > 0) {
							BigDecimal tmpVal = calcMax;
							calcMax = calcMin;
							calcMin = tmpVal;
						}

					} else if (rangeAllNegative) {

						/*
						 * All ranges negative
						 */
						if (autoMajPnt) {
							// All-negative ranges mirror the all-positive branch, with zero as the
							// ceiling instead of the floor.
							majPntVal = 9;
						}

						BigDecimal rangeTop;
						if (autoMax) {
							rangeTop  = calcMax.add(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05)));
						} else {
							rangeTop = calcMax;
						}
						BigDecimal rangeBottom;
						if (autoMin) {
							rangeBottom = calcMin.subtract(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05)));
						} else {
							rangeBottom = calcMin;
						}
						range = rangeTop.subtract(rangeBottom);
						
						// for some data ranges (e.g. max val is close to 0 an minval is quite big), we don't want the
						// top value on the axis to be either the actual max val or 0, so use the +ve equivalent of the
						// min value for range rather than the difference between the min val and max val
						if (calcMin.compareTo(calcMax.multiply(new BigDecimal(1.5))) < 0) {
							// When the min is more than 1.5 times as far below zero as the max,
							// the distance from zero is used: data from -110 to -10 has -110 <
							// -15, so the range becomes abs(-115) = 115, which gives a step of 20.
							range = rangeBottom.abs();
						}
						
						if (autoMajStep) {
							calcMajStep = getAutoStepSize(range, majPntVal - 1);
						} else {
							calcMajStep = new BigDecimal(majStepVal).abs();
						}

						calcMnrStep = new BigDecimal(mnrStepVal).abs();
						if (calcMnrStep.compareTo(calcMajStep) > 0) {
							calcMnrStep = calcMajStep;
						}
						if (autoMnrStep) {
							if (autoMnrPnt) {
								mnrPntVal = 5;
							}
							calcMnrStep = calcMajStep.divide(new BigDecimal(mnrPntVal), 12, BigDecimal.ROUND_HALF_UP);
						}

						if (autoMax) {
							// for some data ranges (e.g. max val is close to 0 an minval is quite big), we don't want the
							// top value on the axis to be either the actual max val or 0, so set 0 as the ceiling
							if (calcMin.compareTo(calcMax.multiply(new BigDecimal(1.5))) < 0) {
								// In that case the automatic maximum is pinned to zero, so data
								// from -110 to -10 ends at 0.
								calcMax = bdZero;
							} else {
								// Otherwise the padded top is rounded up to a step multiple, which
								// for negative values moves it toward zero.
								calcMax = rangeTop.divide(calcMajStep, 0, BigDecimal.ROUND_CEILING).multiply(calcMajStep);
							}
						}

						if (autoMin) {
							if (autoMajPnt) {
								// Floors the padded bottom: -115 with step 20 gives floor(-5.75) =
								// -6, so the axis starts at -120.
								calcMin = rangeBottom.divide(calcMajStep, 0, BigDecimal.ROUND_FLOOR).multiply(calcMajStep);
							} else {
								// With a user-set point count, the bottom is exactly majPntVal - 1
								// steps below the maximum.
								calcMin = calcMax.subtract(calcMajStep.multiply(new BigDecimal(majPntVal - 1)));
							}
						}

						if (calcMin.compareTo(calcMax) > 0) {
							BigDecimal tmpVal = calcMax;
							calcMax = calcMin;
							calcMin = tmpVal;
						}

					} else {

						/*
						 * Mixture of ranges or a zero (or, of course, a split)
						 */
						if (autoMajPnt) {
							// Ranges that cross zero: no zero pinning is needed because the
							// rounded limits already enclose zero.
							majPntVal = 9;
						}

						BigDecimal rangeTop;
						if (autoMax) {
							rangeTop  = calcMax.add(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05)));
						} else {
							rangeTop = calcMax;
						}
						BigDecimal rangeBottom;
						if (autoMin) {
							rangeBottom = calcMin.subtract(calcMax.subtract(calcMin).multiply(new BigDecimal(0.05)));
						} else {
							rangeBottom = calcMin;
						}
						// Example: data from -30 to 80 has a span of 110, so the padded bounds are
						// about -35.5 and 85.5 and the range is about 121, giving a step of 20.
						range = rangeTop.subtract(rangeBottom);
						if (autoMajStep) {
							calcMajStep = getAutoStepSize(range, majPntVal - 1);
						} else {
							calcMajStep = new BigDecimal(majStepVal).abs();
						}

						calcMnrStep = new BigDecimal(mnrStepVal).abs();
						if (calcMnrStep.compareTo(calcMajStep) > 0) {
							calcMnrStep = calcMajStep;
						}
						if (autoMnrStep) {
							if (autoMnrPnt) {
								mnrPntVal = 5;
							}
							calcMnrStep = calcMajStep.divide(new BigDecimal(mnrPntVal), 12, BigDecimal.ROUND_HALF_UP);
						}


						if (autoMin) {
							// The bottom is floored to a step multiple: -35.5 with step 20 gives
							// -40.
							calcMin = rangeBottom.divide(calcMajStep, 0, BigDecimal.ROUND_FLOOR).multiply(calcMajStep);
						}
						if (autoMax) {
							if (autoMajPnt) {
								// The top is rounded up to a step multiple: 85.5 with step 20
								// gives 100, so the axis runs from -40 to 100 in steps of 20.
								calcMax = rangeTop.divide(calcMajStep, 0, BigDecimal.ROUND_CEILING).multiply(calcMajStep);
							} else {
								// With a user-set point count, the top is fixed at calcMin plus
								// majPntVal - 1 steps, which may fall short of the data.
								calcMax = calcMin.add(calcMajStep.multiply(new BigDecimal(majPntVal - 1)));						
							}
						}

						if (calcMin.compareTo(calcMax) > 0) {
							BigDecimal tmpVal = calcMax;
							calcMax = calcMin;
							calcMin = tmpVal;
						}
					}
					
				} // end of non-zero range handling
			}
			

			
			// Only linear axes reach this point, so both steps are non-null BigDecimals here; they
			// may carry up to 12 decimal places in their text.
			addElement(axisElement, "CalcMajStep", calcMajStep.toString());
			addElement(axisElement, "CalcMnrStep", calcMnrStep.toString());
		}

		// Both limits are written for every axis, logarithmic or linear.
		addElement(axisElement, "CalcMin", calcMin.toString());
		addElement(axisElement, "CalcMax", calcMax.toString());

	}

	
	/*
	 * Calculate the major and minor axis tics for time scaled x axes and save them in the style definition
	 */
	private static void processTimescaleAxis(Element axisElement, String grpColName, String serColName, ComponentDataSet compData, SchemaParser xmlParser) throws JDOMException, IOException {

		// Each Calc value starts as a default that the steps below overwrite; the step units start
		// as days until a conversion changes them.
		Date calcMinDate = null;
		Date calcMaxDate = null;
		int calcMajStep = 0;
		String calcMajStepUnit = TIMEUNIT_DAYS;
		int calcMnrStep = 0;
		String calcMnrStepUnit = TIMEUNIT_DAYS;
		// The same pattern both parses the user's MinDat and MaxDat and formats the calculated
		// dates, so the stored text must use this layout and English month names.
		SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss", EN_GB_LOCALE);
		

		/*
		 * Work out some time-unit settings
		 */
		String baseUnit = axisElement.getChild("DateUnit").getText();
		// An unknown DateUnit becomes an empty string, which matches none of the unit tests below,
		// so it never forces a unit conversion.
		if (!baseUnit.equals(TIMEUNIT_DAYS) && !baseUnit.equals(TIMEUNIT_MONTHS) && !baseUnit.equals(TIMEUNIT_YEARS)) {
			baseUnit = "";
		}
		

		/*
		 * Get min and max date definitions from the style element.
		 */
		boolean autoMinDate = VRMUtility.convertToBoolean(axisElement.getChild("AutoMinDate").getText());
		String strMin       = axisElement.getChild("MinDat").getText();
		Date minDate        = null;
		
		// A blank minimum, or one that fails to parse with the pattern, silently falls back to the
		// dataset minimum rather than raising an error.
		if (strMin == null || strMin.trim().length() == 0) {
			autoMinDate = true;
		} else {
			try {
				minDate = dateFormat.parse(strMin);
			} catch (ParseException pe) {
				autoMinDate = true;
			}
		}
		
		boolean autoMaxDate = VRMUtility.convertToBoolean(axisElement.getChild("AutoMaxDate").getText());
		String strMax       = axisElement.getChild("MaxDat").getText();
		Date maxDate        = null;
		
		// The maximum date follows the same rule: blank or unparseable text means automatic.
		if (strMax == null || strMax.trim().length() == 0) {
			autoMaxDate = true;
		} else {
			try {
				maxDate = dateFormat.parse(strMax);
			} catch (ParseException pe) {
				autoMaxDate = true;
			}
		}
		

		/*
		 * Get min and max values from the dataset
		 */
		Date datasetMinValue = null;
		Date datasetMaxValue = null;
		// The group column is used only when the dataset reports it as "datetime"; otherwise the
		// series column supplies the date range.
		if (grpColName != null && "datetime".equals(compData.getDataColumnType(grpColName))) {
			datasetMinValue = compData.getMinDateColumnValue(grpColName);
			datasetMaxValue = compData.getMaxDateColumnValue(grpColName);
		} else {
			datasetMinValue = compData.getMinDateColumnValue(serColName);
			datasetMaxValue = compData.getMaxDateColumnValue(serColName);
		}
		
		/*
		 * Major ticks
		 */
		boolean autoMajStep = VRMUtility.convertToBoolean(axisElement.getChild("AutoMajStep").getText());
		String strMajStep   = axisElement.getChild("MajStep").getText();
		String majStepUnit  = axisElement.getChild("MajStepUnit").getText();
		int majStepVal      = 0;
		
		// A fixed major step needs both a number and a unit. A blank, zero or unrecognised unit
		// falls back to automatic, and the user value is then ignored.
		if (strMajStep == null || strMajStep.trim().length() == 0 || majStepUnit == null || majStepUnit.trim().length() == 0) {
			autoMajStep = true;		
		} else {
			majStepVal = VRMUtility.convertToInt(strMajStep, 0);
			if (majStepVal == 0) autoMajStep = true;
			if (!majStepUnit.equals(TIMEUNIT_DAYS) && !majStepUnit.equals(TIMEUNIT_MONTHS) && !majStepUnit.equals(TIMEUNIT_YEARS)) {
 				autoMajStep = true;
			}
		}
			
		boolean autoMajPnt = VRMUtility.convertToBoolean(axisElement.getChild("AutoMajPnt").getText());
		String strMajPnt   = axisElement.getChild("MajPnt").getText();
		int majPntVal      = 0;
			
		if (strMajPnt == null || strMajPnt.trim().length() == 0) {
			autoMajPnt = true;		
		} else {
			majPntVal = VRMUtility.convertToInt(strMajPnt, 0);
			if (majPntVal == 0) autoMajPnt = true;
		}

		/*
		 * Minor ticks
		 */
		boolean autoMnrStep = VRMUtility.convertToBoolean(axisElement.getChild("AutoMnrStep").getText());
		String strMnrStep   = axisElement.getChild("MnrStep").getText();
		String mnrStepUnit  = axisElement.getChild("MnrStepUnit").getText();
		int mnrStepVal      = 0;
		
		// The minor step follows the same rule, so a step of 3 with an unknown unit is treated as
		// automatic.
		if (strMnrStep == null || strMnrStep.trim().length() == 0 || mnrStepUnit == null || mnrStepUnit.trim().length() == 0) {
			autoMnrStep = true;		
		} else {
			mnrStepVal = VRMUtility.convertToInt(strMnrStep, 0);
			if (mnrStepVal == 0) autoMnrStep = true;
			if (!mnrStepUnit.equals(TIMEUNIT_DAYS) && !mnrStepUnit.equals(TIMEUNIT_MONTHS) && !mnrStepUnit.equals(TIMEUNIT_YEARS)) {
 				autoMnrStep = true;
			}
		}
			
		boolean autoMnrPnt = VRMUtility.convertToBoolean(axisElement.getChild("AutoMnrPnt").getText());
		String strMnrPnt   = axisElement.getChild("MnrPnt").getText();
		int mnrPntVal      = 0;
			
		if (strMnrPnt == null || strMnrPnt.trim().length() == 0) {
			autoMnrPnt = true;		
		} else {
			mnrPntVal = VRMUtility.convertToInt(strMnrPnt, 0);
			if (mnrPntVal == 0) autoMnrPnt = true;
		}
		

		/*
		 * Calculate some defaults
		 */
		if (autoMajPnt) {
			// Nine automatic major points again mean 8 steps across the date range.
			majPntVal = 9;
		}
		
		// Steps are one fewer than points, but at least one; this is the divisor used for the automatic major step.
		int steps = Math.max(majPntVal - 1, 1);

		/*
		 * Work out the range of the data in days (86400000 ms per day).
		 */
		GregorianCalendar gcMax = new GregorianCalendar();
		GregorianCalendar gcMin = new GregorianCalendar();
		gcMax.setTime(datasetMaxValue);
		gcMin.setTime(datasetMinValue);
		// The range is the millisecond difference truncated to whole days, so a span of 36 hours
		// counts as 1 day. gcMin and gcMax are kept for the automatic limit dates below.
		int range = (int) ((gcMax.getTimeInMillis() - gcMin.getTimeInMillis()) / 86400000L);


		if (autoMajStep) {
			// calcMajStepUnit is still Day(s) here, so the range is divided by the step count
			// directly. Example: 400 days over 8 steps is 50 days, which snaps to 62.
			calcMajStep = getAutoDateStepSizeInDays(range, calcMajStepUnit, steps, autoMajPnt);

			/*
			 * If the input data unit ends up being a multiple of base units, convert the step size
			 * up to that unit.  For example, if we're dealing with annual data and a step size is
			 * calculated that is a multiple of 365, we can reset that using the year as the unit
			 * rather than days. 
			 */
			if (baseUnit.equals(TIMEUNIT_YEARS) || ((calcMajStep >= 365) && (calcMajStep % 365 == 0))) {
				calcMajStep /= 365;
				calcMajStepUnit = TIMEUNIT_YEARS;
			} else if (baseUnit.equals(TIMEUNIT_MONTHS) || ((calcMajStep >= 31) && (calcMajStep % 31 == 0))) {
				calcMajStep /= 31;
				calcMajStepUnit = TIMEUNIT_MONTHS;	
			}

		} else {
			calcMajStep = majStepVal;
			calcMajStepUnit = majStepUnit;
		}
		
		
		// Minor ticks
		if (autoMnrStep) {
			if (autoMnrPnt) {
				// Twelve automatic minor points per major step, passed as the divisor to
				// getAutoDateStepSizeInDays.
				mnrPntVal = 12;
			}
			
			// The major step is passed in its own unit, which converts it back to days: 2 months
			// gives 2 * 31 / 12 = 5, which snaps up to 7 days.
			calcMnrStep = getAutoDateStepSizeInDays(calcMajStep, calcMajStepUnit, mnrPntVal, autoMnrPnt);

			/*
			 * If the input data unit ends up being a multiple of base units, convert the step size
			 * up to that unit.  For example, if we're dealing with annual data and a step size is
			 * calculated that is a multiple of 365, we can reset that using the year as the unit
			 * rather than days. 
			 */
			if (baseUnit.equals(TIMEUNIT_YEARS) || ((calcMnrStep >= 365) && (calcMnrStep % 365 == 0))) {
				calcMnrStep /= 365;
				calcMnrStepUnit = TIMEUNIT_YEARS;
			} else if (baseUnit.equals(TIMEUNIT_MONTHS) || ((calcMnrStep >= 31) && (calcMnrStep % 31 == 0))) {
				calcMnrStep /= 31;
				calcMnrStepUnit = TIMEUNIT_MONTHS;	
			}
			
		} else {
			calcMnrStep = mnrStepVal;
			calcMnrStepUnit = mnrStepUnit;
		}
		

		// Max date
		if (autoMaxDate) {		
			// Automatic limit dates are the raw dataset extremes; unlike value axes, they are not
			// padded or rounded to step boundaries.
			calcMaxDate = gcMax.getTime();
		} else {
			calcMaxDate = maxDate;
		}
		
		// Min date
		if (autoMinDate) {
			calcMinDate = gcMin.getTime();
		} else {
			calcMinDate = minDate;
		}

				
		/*
		 * Get rid of any zero or negative values
		 */
		calcMajStep = (calcMajStep <= 0) ? 1 : calcMajStep;
		calcMnrStep = (calcMnrStep <= 0) ? 1 : calcMnrStep;
		

		/*
		 * Make sure the minor step is no larger than the major step; if it is, use the major step and unit.
		 */
		if (calcMajStepUnit.equals(TIMEUNIT_DAYS)) {
			if (calcMnrStepUnit.equals(TIMEUNIT_YEARS) || calcMnrStepUnit.equals(TIMEUNIT_MONTHS)) {
				calcMnrStep = calcMajStep;
				calcMnrStepUnit = calcMajStepUnit;
			} else if (calcMnrStepUnit.equals(TIMEUNIT_DAYS)) {
				if (calcMnrStep > calcMajStep) {
					calcMnrStep = calcMajStep;
				}
			}
		} else if (calcMajStepUnit.equals(TIMEUNIT_MONTHS)) {
			if (calcMnrStepUnit.equals(TIMEUNIT_YEARS)) {
				calcMnrStep = calcMajStep;
				calcMnrStepUnit = calcMajStepUnit;
			} else if (calcMnrStepUnit.equals(TIMEUNIT_MONTHS)) {
				if (calcMnrStep > calcMajStep) {
					calcMnrStep = calcMajStep; // don't convert up to higher order units, just stick to the major step
				}
			} else if (calcMnrStepUnit.equals(TIMEUNIT_DAYS)) {
				// Example: a major step of 2 months allows minor steps of up to 56 days; 60 days
				// would be replaced by 2 Month(s).
				if (calcMnrStep > calcMajStep * 28) {
					calcMnrStep = calcMajStep; // don't convert up to higher order units, just stick to the major step
					calcMnrStepUnit = calcMajStepUnit;
				}
			}
		} else if (calcMajStepUnit.equals(TIMEUNIT_YEARS)) {
			if (calcMnrStepUnit.equals(TIMEUNIT_YEARS)) {
				if (calcMnrStep > calcMajStep) {
					calcMnrStep = calcMajStep;
				}
			} else if (calcMnrStepUnit.equals(TIMEUNIT_MONTHS)) {
				// Example: a major step of 1 year allows up to 12 monthly minor steps; 18 months
				// would be replaced by 1 Year(s).
				if (calcMnrStep > calcMajStep * 12) {
					calcMnrStep = calcMajStep; // don't convert up to higher order units, just stick to the major step
					calcMnrStepUnit = calcMajStepUnit;
				}
			} else if (calcMnrStepUnit.equals(TIMEUNIT_DAYS)) {
				if (calcMnrStep > calcMajStep * 28) {
					calcMnrStep = calcMajStep; // don't convert up to higher order units, just stick to the major step
					calcMnrStepUnit = calcMajStepUnit;
				}
			}	
		}	
		
		
		/*
		 * Populate the 'calculated' elements
		 */
		addElement(axisElement, "CalcMajStep", Integer.toString(calcMajStep));
		addElement(axisElement, "CalcMajStepUnit", calcMajStepUnit);
		addElement(axisElement, "CalcMnrStep", Integer.toString(calcMnrStep));
		addElement(axisElement, "CalcMnrStepUnit", calcMnrStepUnit);
		addElement(axisElement, "CalcMinDate", dateFormat.format(calcMinDate));
		addElement(axisElement, "CalcMaxDate", dateFormat.format(calcMaxDate));

	}
	
	
	/*
	 * Work out the step size for linear number axes 
	 *  e.g. default, stock charts
	 */
	private static BigDecimal getAutoStepSize(BigDecimal range, int steps) {
		
		// Zero or negative step counts return the range unchanged as a single step, which also
		// avoids a division by zero.
		if (steps <= 0) {		
			return range;
		}
		
		// The raw step is the range split evenly, to 12 decimal places: a range of 105 over 8
		// steps gives 13.125.
		BigDecimal size = range.divide(new BigDecimal(steps), 12, BigDecimal.ROUND_HALF_UP);
		BigDecimal calcSize = size;

		// Searches down from 10^12 for the largest power of ten not above the raw step, so 13.125
		// gives 10. A raw step below 10^-12 leaves the loop at 10^-12.
		for (int power = 12; power >= -12; power--) { 
			calcSize = new BigDecimal(Math.pow(10, power));
			if (size.compareTo(calcSize) >= 0) {
				break;
			}
		}
		
		BigDecimal origCalcSize = calcSize;
		// Takes the first of 1, 2, 5 or 10 times that power that reaches the raw step: 10 and 20
		// are tried, and 20 is returned for 13.125. The result always has scale 12.
		for (int i = 0; i < multipleVals.length; i++) {
			BigDecimal tmpSize = origCalcSize.multiply(multipleVals[i]).setScale(12, BigDecimal.ROUND_HALF_UP);
			if (tmpSize.compareTo(size) >= 0) {
				calcSize = tmpSize;
				break;
			}
		}
		
		return calcSize;
	}
	
	
	/*
	 * Work out the step size in days for linear datetime-based axes; converting the size to months or
	 * years is done by the calling routine. 
	 */
	private static int getAutoDateStepSizeInDays(int range, String units, int steps, boolean autoSteps) {
		
		// Stays at 1 day when the raw size is 0 or 1, so an empty or very short date range still
		// gets a 1-day step.
		int calcSize = 1; // default to 1 day
		int size = 0;
		
		// Converts the range to days with 365 days per year and 31 per month, using integer
		// arithmetic: 2 months over 12 steps gives 62 / 12 = 5 days.
		if (units.equals(TIMEUNIT_YEARS)) {
			size = range * 365 / steps;	
		} else if (units.equals(TIMEUNIT_MONTHS)) {
			size = range * 31 / steps;
		} else {
			size = range / steps;
		}

		if (autoSteps) {
			
			// Moves up the multipleDays list while the raw size exceeds the current pick, so the
			// result is the first entry that is not below the raw size. A size of 50 passes 1, 7,
			// 14 and 31 and stops at 62. Sizes above 365 stay at 365.
			for (int i = 0; i < multipleDays.length; i++) {
				if (size > calcSize) {
					calcSize = multipleDays[i];
				} else {
					break;
				}
			}
			
		} else {
			// With a user-set point count the raw day size is used as it stands, with no rounding
			// to the list.
			calcSize = size;
		}
		
		return calcSize;
	}
	

	/*
	 * Work out the log axis limit e.g. if the min is .00342, return .001
 	 */
	private static BigDecimal getLogMin(BigDecimal minVal) {

		BigDecimal calcMin = minVal;
		
		// Scans from 10^12 downward for the first power of ten not above the value. A value of 0
		// or below 10^-12 never matches, so the loop ends at 10^-12, which keeps a log axis above
		// zero.
		for (int power = 12; power >= -12; power--) { 
			calcMin = new BigDecimal(Math.pow(10, power));
			if (minVal.compareTo(calcMin) >= 0) {
				break;
			}
		}

		return calcMin;
	}

	
	/*
	 * Work out the log axis limit e.g. if the max is .863434, return 1
 	 */
	private static BigDecimal getLogMax(BigDecimal maxVal) {

		BigDecimal calcMax = maxVal;
		
		// Scans from 10^-12 upward for the first power of ten not below the value; a value above
		// 10^12 ends the loop at 10^12.
		for (int power = -12; power <= 12; power++) { 
			calcMax = new BigDecimal(Math.pow(10, power));
			if (maxVal.compareTo(calcMax) <= 0) {
				break;
			}
		}
		return calcMax;
	}

	
	/* 
	 * standardiseNumberFormats(): convert the number format definitions of the chart's axes and
	 * value labels using the decimal format symbols of the component language. 
	 */
	private static void standardiseNumberFormats(Element chartStyleElement, String compLang) throws JDOMException {
		
		// Converts the format strings using the decimal symbols of the language the component was
		// designed in, not the output language.
		Locale componentLocale = VRMUtility.getLocaleFromLangCode(compLang);
		DecimalFormatSymbols componentSymbols = VRMUtility.getDecimalFormatSymbols(componentLocale);
		
		// Format elements from every possible axis and value label are collected into one list;
		// each XPath call adds to the list from the previous call, and paths missing from this
		// chart add nothing.
		List itemElements = listElementsForXPath(null, chartStyleElement, "./PVAxis/ValLabFor");
		itemElements = listElementsForXPath(itemElements, chartStyleElement, "./PHAxis/ValLabFor");
		itemElements = listElementsForXPath(itemElements, chartStyleElement, "./SVAxis/ValLabFor");
		itemElements = listElementsForXPath(itemElements, chartStyleElement, "./SHAxis/ValLabFor");
		itemElements = listElementsForXPath(itemElements, chartStyleElement, "./VAxis/ValLabFor");
		itemElements = listElementsForXPath(itemElements, chartStyleElement, "./HAxis/ValLabFor");
		itemElements = listElementsForXPath(itemElements, chartStyleElement, "./VLabel/ValFormat");
		itemElements = listElementsForXPath(itemElements, chartStyleElement, "./VLabel/LblFormat");

		Iterator itemCompIt = itemElements.iterator();
		while (itemCompIt.hasNext()) {
			Element itemElement = (Element) itemCompIt.next();
			String format = convertFormatSymbols(itemElement.getText(), componentSymbols);
			// Text is replaced only when the conversion changed it, so unchanged formats keep
			// their original element content.
			if (!itemElement.getText().equals(format)) {
				itemElement.setText(format);
			}
		}
	}
	
	
	/*
	 * parseChartValues(): parse the text and format elements of a chart style definition
	 */
	public static void parseChartValues(int tid, 
										Element eleStyle, 
										ComponentDataSet compData,
										String compLanguage, 
										String outputLanguage
										
										)  throws VermilionFatalException, VermilionNonFatalException, JDOMException {
		
		// Two locales are resolved: one for the language the text was written in and one for the
		// language of the output, and both are passed to parseFieldValue.
		Locale componentLocale = VRMUtility.getLocaleFromLangCode(compLanguage);
		Locale outputLocale = VRMUtility.getLocaleFromLangCode(outputLanguage);
		// The dataset's records are copied into a new list, and that same list is passed to every
		// parseFieldValue call, each with row index 0.
		ArrayList<ComponentDataRecord> unsortedData = new ArrayList<ComponentDataRecord>(compData.getDataRecords());

		// The Toc text is always substituted when present, with no Show flag test.
		Element e1 = (Element)XPath.selectSingleNode(eleStyle, "Default/Toc");
		if (e1 != null) {
			String strInputText = e1.getValue(); 
			e1.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element e2 = (Element)XPath.selectSingleNode(eleStyle, "Title/Show");
		// Title, header and caption texts are substituted only when their Show child is exactly
		// "1"; any other value leaves the text as designed.
		if (e2 != null && e2.getText().equals("1")) {
			Element e3 = (Element)XPath.selectSingleNode(eleStyle, "Title/Text");
			if (e3 != null) {
				String strInputText = e3.getValue(); 
				e3.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
			}
		}
		Element e4 = (Element)XPath.selectSingleNode(eleStyle, "Hd/Show");
		if (e4 != null && e4.getText().equals("1")) {
			Element e5 = (Element)XPath.selectSingleNode(eleStyle, "Hd/Text");
			if (e5 != null) {
				String strInputText = e5.getValue(); 
				e5.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
			}
		}
		// Footnote texts are substituted whenever the element exists, whatever the Show flags say.
		Element eleHdFnTxt = (Element)XPath.selectSingleNode(eleStyle, "Hd/Footnote/FnTxt");
		if (eleHdFnTxt != null) {
			String strInputText = eleHdFnTxt.getValue(); 
			eleHdFnTxt.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element e6 = (Element)XPath.selectSingleNode(eleStyle, "Caption/Show");
		if (e6 != null && e6.getText().equals("1")) {
			Element e7 = (Element)XPath.selectSingleNode(eleStyle, "Caption/Text");
			if (e7 != null) {
				String strInputText = e7.getValue(); 
				e7.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
			}
		}
		Element e8 = (Element)XPath.selectSingleNode(eleStyle, "Caption/Footnote/FnText");
		if (e8 != null) {
			String strInputText = e8.getValue(); 
			e8.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		// Each axis title and value label format is substituted independently; axes missing from
		// this chart type are skipped by the null checks.
		Element elePHAxis = (Element)XPath.selectSingleNode(eleStyle, "PHAxis/Title");
		if (elePHAxis != null) {
			String strInputText = elePHAxis.getValue(); 
			elePHAxis.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element elePHValForm = (Element)XPath.selectSingleNode(eleStyle, "PHAxis/ValLabFor");
		if (elePHValForm != null) {
			String strInputText = elePHValForm.getValue(); 
			elePHValForm.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element elePVAxis = (Element)XPath.selectSingleNode(eleStyle, "PVAxis/Title");
		if (elePVAxis != null) {
			String strInputText = elePVAxis.getValue(); 
			elePVAxis.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element elePVValForm = (Element)XPath.selectSingleNode(eleStyle, "PVAxis/ValLabFor");
		if (elePVValForm != null) {
			String strInputText = elePVValForm.getValue(); 
			elePVValForm.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element eleSHAxis = (Element)XPath.selectSingleNode(eleStyle, "SHAxis/Title");
		if (eleSHAxis != null) {
			String strInputText = eleSHAxis.getValue(); 
			eleSHAxis.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element eleSHValForm = (Element)XPath.selectSingleNode(eleStyle, "SHAxis/ValLabFor");
		if (eleSHValForm != null) {
			String strInputText = eleSHValForm.getValue(); 
			eleSHValForm.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element eleSVAxis = (Element)XPath.selectSingleNode(eleStyle, "SVAxis/Title");
		if (eleSVAxis != null) {
			String strInputText = eleSVAxis.getValue(); 
			eleSVAxis.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element eleSVValForm = (Element)XPath.selectSingleNode(eleStyle, "SVAxis/ValLabFor");
		if (eleSVValForm != null) {
			String strInputText = eleSVValForm.getValue(); 
			eleSVValForm.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element eleVAxis = (Element)XPath.selectSingleNode(eleStyle, "VAxis/Title");
		if (eleVAxis != null) {
			String strInputText = eleVAxis.getValue(); 
			eleVAxis.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element eleVAValForm = (Element)XPath.selectSingleNode(eleStyle, "VAxis/ValLabFor");
		if (eleVAValForm != null) {
			String strInputText = eleVAValForm.getValue(); 
			eleVAValForm.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element eleHAxis = (Element)XPath.selectSingleNode(eleStyle, "HAxis/Title");
		if (eleHAxis != null) {
			String strInputText = eleHAxis.getValue(); 
			eleHAxis.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element eleHAValForm = (Element)XPath.selectSingleNode(eleStyle, "HAxis/ValLabFor");
		if (eleHAValForm != null) {
			String strInputText = eleHAValForm.getValue(); 
			eleHAValForm.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		// The value label formats ValFormat and SerFormat are substituted last. ValFormat is among
		// the elements that standardiseNumberFormats converts afterwards, while SerFormat is not.
		Element eleVLValForm = (Element)XPath.selectSingleNode(eleStyle, "VLabel/ValFormat");
		if (eleVLValForm != null) {
			String strInputText = eleVLValForm.getValue(); 
			eleVLValForm.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		Element eleVLSerForm = (Element)XPath.selectSingleNode(eleStyle, "VLabel/SerFormat");
		if (eleVLSerForm != null) {
			String strInputText = eleVLSerForm.getValue(); 
			eleVLSerForm.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 0, unsortedData, componentLocale, outputLocale));
		}
		
	}

	
	
	/*
	 * getLineChartAxisLimits(): read the value axis settings and data limits of a line chart
	 */
	private static SharedAxisLimits getLineChartAxisLimits(int tid, 
														   Element chartStyleElement, 
														   Element dataMapElement,
														   ComponentDataSet compData,
														   SchemaParser xmlParser	
														  ) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		// Builds shared limits for a line chart from the same columns and axes that
		// processLineChart uses. An axis with no mapped columns is left unset, so it falls back to
		// its own data when processed.
		SharedAxisLimits limitData = new SharedAxisLimits();

		Element pvAxisElem = chartStyleElement.getChild("PVAxis");
		List primColElements = dataMapElement.getChildren("Pa");
		if (primColElements.size() > 0) {
			String[] pvColNames = new String[primColElements.size()];
			for (int i = 0; i < primColElements.size(); i++) {
				pvColNames[i] = ((Element) primColElements.get(i)).getChild("Val").getText(); 
			}
			// Line axes are read unstacked with no group column, matching processLineChart.
			limitData.setPrimaryAxisLimitData(getValueAxisLimitData(pvAxisElem, pvColNames, false, compData, null, xmlParser));
		}
		Element svAxisElem = chartStyleElement.getChild("SVAxis");
		List secColElements = dataMapElement.getChildren("Sa");
		if (secColElements.size() > 0) {
			String[] svColNames = new String[secColElements.size()];
			for (int i = 0; i < secColElements.size(); i++) {
				svColNames[i] = ((Element) secColElements.get(i)).getChild("Val").getText(); 
			}
			// The secondary slot is filled only from the "Sa" columns and SVAxis.
			limitData.setSecondaryAxisLimitData(getValueAxisLimitData(svAxisElem, svColNames, false, compData, null, xmlParser));
		}
		return limitData;
	}
	
	
	/*
	 * getBarChartAxisLimits(): read the value axis settings and data limits of a bar chart
	 */
	private static SharedAxisLimits getBarChartAxisLimits(int tid, 
														  Element chartStyleElement, 
														  Element dataMapElement,
														  ComponentDataSet compData,
														  SchemaParser xmlParser	
														 ) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		// Bar chart limits read the horizontal PHAxis and SHAxis, with the same stacking and group
		// handling as processBarChart.
		SharedAxisLimits limitData = new SharedAxisLimits();

		boolean stacked = false;
		Element chartElem = chartStyleElement.getChild("Default");
		Element stackedElem = chartElem.getChild("Stack");
		if (stackedElem != null) {
			stacked = VRMUtility.convertToBoolean(stackedElem.getText());
		}

		Element phAxisElem = chartStyleElement.getChild("PHAxis");
		List primColElements = dataMapElement.getChildren("Pa");
		Element groupElement = dataMapElement.getChild("Gp");
		String groupElementValue = null;
		if (groupElement != null) {
			groupElementValue = groupElement.getChild("Val").getText();
		}
		if (primColElements.size() > 0) {
			String[] phColNames = new String[primColElements.size()];
			for (int i = 0; i < primColElements.size(); i++) {
				phColNames[i] = ((Element) primColElements.get(i)).getChild("Val").getText(); 
			}
			// The stacked flag and group column are stored in effect through the data extremes,
			// since getValueAxisLimitData computes stacked min and max before storing them.
			limitData.setPrimaryAxisLimitData(getValueAxisLimitData(phAxisElem, phColNames, stacked, compData, groupElementValue, xmlParser));
		}
		Element shAxisElem = chartStyleElement.getChild("SHAxis");
		List secColElements = dataMapElement.getChildren("Sa");
		if (secColElements.size() > 0) {
			String[] shColNames = new String[secColElements.size()];
			for (int i = 0; i < secColElements.size(); i++) {
				shColNames[i] = ((Element) secColElements.get(i)).getChild("Val").getText(); 
			}
			limitData.setSecondaryAxisLimitData(getValueAxisLimitData(shAxisElem, shColNames, stacked, compData, groupElementValue, xmlParser));
		}
		return limitData;
	}
	
	
	/*
	 * getColumnChartAxisLimits(): read the value axis settings and data limits of a column chart
	 */
	private static SharedAxisLimits getColumnChartAxisLimits(int tid, 
															 Element chartStyleElement, 
															 Element dataMapElement,
															 ComponentDataSet compData,
															 SchemaParser xmlParser	
															) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		// Column chart limits mirror the bar chart reader but use the vertical PVAxis and SVAxis.
		SharedAxisLimits limitData = new SharedAxisLimits();

		boolean stacked = false;
		Element chartElem = chartStyleElement.getChild("Default");
		Element stackedElem = chartElem.getChild("Stack");
		if (stackedElem != null) {
			stacked = VRMUtility.convertToBoolean(stackedElem.getText());
		}

		Element pvAxisElem = chartStyleElement.getChild("PVAxis");
		List primColElements = dataMapElement.getChildren("Pa");
		Element groupElement = dataMapElement.getChild("Gp");
		String groupElementValue = null;
		if (groupElement != null) {
			groupElementValue = groupElement.getChild("Val").getText();
		}
		if (primColElements.size() > 0) {
			String[] pvColNames = new String[primColElements.size()];
			for (int i = 0; i < primColElements.size(); i++) {
				pvColNames[i] = ((Element) primColElements.get(i)).getChild("Val").getText(); 
			}
			limitData.setPrimaryAxisLimitData(getValueAxisLimitData(pvAxisElem, pvColNames, stacked, compData, groupElementValue, xmlParser));
		}
		Element svAxisElem = chartStyleElement.getChild("SVAxis");
		List secColElements = dataMapElement.getChildren("Sa");
		if (secColElements.size() > 0) {
			String[] svColNames = new String[secColElements.size()];
			for (int i = 0; i < secColElements.size(); i++) {
				svColNames[i] = ((Element) secColElements.get(i)).getChild("Val").getText(); 
			}
			limitData.setSecondaryAxisLimitData(getValueAxisLimitData(svAxisElem, svColNames, stacked, compData, groupElementValue, xmlParser));
		}
		return limitData;
	}

	
	/*
	 * getStockChartAxisLimits(): read the value axis settings and data limits of a stock chart
	 */
	private static SharedAxisLimits getStockChartAxisLimits(int tid, 
															Element chartStyleElement, 
															Element dataMapElement,
															ComponentDataSet compData,
															SchemaParser xmlParser	
														   ) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		// Stock chart limits are always read unstacked, matching processStockChart.
		SharedAxisLimits limitData = new SharedAxisLimits();

		Element pvAxisElem = chartStyleElement.getChild("PVAxis");
		List primColElements = dataMapElement.getChildren("Pa");
		if (primColElements.size() > 0) {
			String[] pvColNames = new String[primColElements.size()];
			for (int i = 0; i < primColElements.size(); i++) {
				pvColNames[i] = ((Element) primColElements.get(i)).getChild("Val").getText(); 
			}
			limitData.setPrimaryAxisLimitData(getValueAxisLimitData(pvAxisElem, pvColNames, false, compData, null, xmlParser));
		}
		Element svAxisElem = chartStyleElement.getChild("SVAxis");
		List secColElements = dataMapElement.getChildren("Sa");
		if (secColElements.size() > 0) {
			String[] svColNames = new String[secColElements.size()];
			for (int i = 0; i < secColElements.size(); i++) {
				svColNames[i] = ((Element) secColElements.get(i)).getChild("Val").getText(); 
			}
			limitData.setSecondaryAxisLimitData(getValueAxisLimitData(svAxisElem, svColNames, false, compData, null, xmlParser));
		}
		return limitData;
	}

	
	/*
	 * getScatterChartAxisLimits(): read the value axis settings and data limits of a scatter chart
	 */
	private static SharedAxisLimits getScatterChartAxisLimits(int tid, 
															  Element chartStyleElement, 
															  Element dataMapElement,
															  ComponentDataSet compData,
															  SchemaParser xmlParser	
															 ) throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException {

		// Scatter chart limits are read unstacked from PVAxis and, where "Sa" columns exist, from
		// SVAxis.
		SharedAxisLimits limitData = new SharedAxisLimits();

		Element pvAxisElem = chartStyleElement.getChild("PVAxis");
		List primColElements = dataMapElement.getChildren("Pa");
		if (primColElements.size() > 0) {
			String[] pvColNames = new String[primColElements.size()];
			for (int i = 0; i < primColElements.size(); i++) {
				pvColNames[i] = ((Element) primColElements.get(i)).getChild("Val").getText(); 
			}
			limitData.setPrimaryAxisLimitData(getValueAxisLimitData(pvAxisElem, pvColNames, false, compData, null, xmlParser));
		}
		Element svAxisElem = chartStyleElement.getChild("SVAxis");
		List secColElements = dataMapElement.getChildren("Sa");
		if (secColElements.size() > 0) {
			String[] svColNames = new String[secColElements.size()];
			for (int i = 0; i < secColElements.size(); i++) {
				svColNames[i] = ((Element) secColElements.get(i)).getChild("Val").getText(); 
			}
			limitData.setSecondaryAxisLimitData(getValueAxisLimitData(svAxisElem, svColNames, false, compData, null, xmlParser));

		}
		return limitData;
	}

	
	/*
	 * getValueAxisLimitData(): read the settings of a value axis and the min/max limits of its data 
	 */
	private static SharedAxisLimitData getValueAxisLimitData(Element axisElement, 
									  						 String[] colNames,
									  						 boolean stacked,
									  						 ComponentDataSet compData,
									  						 String groupElementValue,
									  						 SchemaParser xmlParser
									  						) throws JDOMException, IOException {
		
		// Reads the same axis children, with the same blank-means-automatic rules, as
		// processValueAxis, but stores the settings and data extremes instead of computing Calc
		// values. The two readers must be kept in step so shared and unshared axes agree.
		SharedAxisLimitData limitData = new SharedAxisLimitData();
		
		// The centred and logarithmic flags are stored as read; logarithmic is downgraded only
		// later, when the stored data minimum is negative.
		limitData.setCenZero(VRMUtility.convertToBoolean(axisElement.getChild("CenZero").getText()));
		limitData.setLogarithmic(VRMUtility.convertToBoolean(axisElement.getChild("UseLog").getText()));
		boolean autoMin       = VRMUtility.convertToBoolean(axisElement.getChild("AutoMin").getText());
		String strMin         = axisElement.getChild("Min").getText();
		double minVal         = 0.0D;
		
		if (strMin == null || strMin.trim().length() == 0) {
			autoMin = true;
		} else {
			minVal = VRMUtility.convertToDouble(strMin, 0.0D);
		}
		// The minimum is stored as both the automatic flag and the value; for an automatic minimum
		// the value stays 0.0 and is not used.
		limitData.setAutoMin(autoMin);
		limitData.setMinVal(minVal);
		
		boolean autoMax        = VRMUtility.convertToBoolean(axisElement.getChild("AutoMax").getText());
		String strMax         = axisElement.getChild("Max").getText();
		double maxVal         = 0.0D;
		
		if (strMax== null || strMax.trim().length() == 0) {
			autoMax = true;
		} else {
			maxVal = VRMUtility.convertToDouble(strMax, 0.0D);
		}
		limitData.setAutoMax(autoMax);
		limitData.setMaxVal(maxVal);
		
		// The data extremes come from the same stacked or per-column dataset queries as in
		// processValueAxis.
		int noOfDataRecords = compData.getDataRecords().size();
		double datasetMinValue = 0.0D;
		if (stacked) {
			datasetMinValue = compData.getMinStackedNumericColumnValue(colNames);
		} else {
			datasetMinValue = compData.getMinNumericColumnValue(colNames[0]);
			for (int i = 1; i < colNames.length; i++) {
				double datasetMinValue1 = compData.getMinNumericColumnValue(colNames[i]);
				if (datasetMinValue1 < datasetMinValue) {
					datasetMinValue = datasetMinValue1;
				}
			}
		}
		limitData.setMinDataValue(datasetMinValue);
		
		double datasetMaxValue = 0.0D;
		if (stacked) {
			datasetMaxValue = compData.getMaxStackedNumericColumnValue(colNames, groupElementValue);
		} else {
			datasetMaxValue = compData.getMaxNumericColumnValue(colNames[0]);
			for (int i = 1; i < colNames.length; i++) {
				double datasetMaxValue1 = compData.getMaxNumericColumnValue(colNames[i]);
				if (datasetMaxValue1 > datasetMaxValue) {
					datasetMaxValue = datasetMaxValue1;
				}
			}
		}
		
		if (noOfDataRecords == 1) {
			if (datasetMinValue > 0.0D) {
				datasetMinValue = 0.0D;
			} else if (datasetMaxValue < 0.0D) {
				datasetMaxValue = 0.0D;
			}
		}
		// The maximum is stored after the single-record adjustment, so a lone negative value is
		// stored as a maximum of 0.
		limitData.setMaxDataValue(datasetMaxValue);

		boolean autoMajStep = VRMUtility.convertToBoolean(axisElement.getChild("AutoMajStep").getText());
		String strMajStep   = axisElement.getChild("MajStep").getText();
		double majStepVal   = 0.0D;
		
		if (strMajStep == null || strMajStep.trim().length() == 0) {
			autoMajStep = true;
		} else {
			majStepVal = VRMUtility.convertToDouble(strMajStep, 0.0D);
			if (majStepVal == 0.0D) autoMajStep = true;
		}
		// A blank or zero step is stored as automatic, with a step value of 0.0 that the
		// calculation then ignores.
		limitData.setAutoMajStep(autoMajStep);
		limitData.setMajStepVal(majStepVal);
		
		boolean autoMajPnt = VRMUtility.convertToBoolean(axisElement.getChild("AutoMajPnt").getText());
		String strMajPnt   = axisElement.getChild("MajPnt").getText();
		int majPntVal      = 0;
		
		if (strMajPnt == null || strMajPnt.trim().length() == 0) {
			autoMajPnt = true;
		} else {
			majPntVal = VRMUtility.convertToInt(strMajPnt, 0);
			if (majPntVal == 0) autoMajPnt = true;
		}
		// Point counts follow the same rule: blank or zero means automatic, with the default of 9
		// applied only at calculation time.
		limitData.setAutoMajPnt(autoMajPnt);
		limitData.setMajPntVal(majPntVal);

		boolean autoMnrStep = VRMUtility.convertToBoolean(axisElement.getChild("AutoMnrStep").getText());
		String strMnrStep   = axisElement.getChild("MnrStep").getText();
		double mnrStepVal   = 0.0D;
		
		if (strMnrStep == null || strMnrStep.trim().length() == 0) {
			autoMnrStep = true;
		} else {
			mnrStepVal = VRMUtility.convertToDouble(strMnrStep, 0.0D);
			if (mnrStepVal == 0.0D) autoMnrStep = true;
		}
		limitData.setAutoMnrStep(autoMnrStep);
		limitData.setMnrStepVal(mnrStepVal);
		
		boolean autoMnrPnt = VRMUtility.convertToBoolean(axisElement.getChild("AutoMnrPnt").getText());
		String strMnrPnt   = axisElement.getChild("MnrPnt").getText();
		int mnrPntVal      = 0;
			
		if (strMnrPnt == null || strMnrPnt.trim().length() == 0) {
			autoMnrPnt = true;
		} else {
			mnrPntVal = VRMUtility.convertToInt(strMnrPnt, 0);
			if (mnrPntVal == 0) autoMnrPnt = true;
		}
		limitData.setAutoMnrPnt(autoMnrPnt);
		limitData.setMnrPntVal(mnrPntVal);
		
		// The returned object holds raw settings and data extremes only; no Calc values are
		// computed until it is passed back through processChart.
		return limitData;
		
	}

}
