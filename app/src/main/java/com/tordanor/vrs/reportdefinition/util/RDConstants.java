/*
 * Holds the shared integer and string codes that the report definition code compares against. They
 * cover chart data-role tokens, chart and widget type names, sort and column markers, page sizes,
 * preview levels, editor modes, rule and page-selection codes, file-naming methods, component
 * locations and CSV delimiters. Values are unique only within their own group: REPORT_MODE and
 * SERIES are both 1, and ALL_PAGES and HTML_CONTENT_ALL are both "ALL". A code must therefore only
 * be compared with constants from its own group.
 */
package com.tordanor.vrs.reportdefinition.util;

/**
 * Class RDConstants holds Constants for RD component
 * 
 */
public class RDConstants {
	
	/* Low level JFreechart specific token definitions to be mapped into XML rules from VRS UI */
	public static final int SERIES = 1;							//Represents series breaks in data
	public static final int GROUP = 2;							//Represents group breaks in data
	public static final int PRIMARY = 3;						//Represents part of tuple for chart types like line chart, bar chart etc
	public static final int SECONDARY = 4;						//Represents 3rd part of tuple for chart types like bubble chart etc
	public static final int HIGH = 5;							//Represents high axis
	public static final int LOW = 6;							//Represents low axis
	public static final int CLOSE = 7;							//Represents close axis
	/**
	 * Role tokens run from 1 to 8 with no gaps, and the sort, column and preview codes below start
	 * at 11, so a new role value of 9 or 10 would stay distinct from them.
	 */
	public static final int XVALUES = 8;						//Represents values on x axis if the data type are numeric but are not to be used as y axis values
	
	/* Types of chart */
	public static final String BAR_CHART = "BarChart";
	public static final String LINE_CHART = "LineChart";
	public static final String COL_CHART = "ColumnChart";
	public static final String PIE_CHART = "PieChart";
	public static final String SCATTER_CHART = "ScatterChart";
	public static final String STOCK_CHART = "StockChart";
	
	
	/* Types of Widgets */
	public static final String TABLE_OF_CONTENTS = "TableOfContents";
	public static final String TEXT = "Text";
	public static final String GRID = "Grid";
	public static final String RAW = "Raw";
	
	
	/* more tokens */
	public static final String TEMPLATE_DATA = "TemplateData";
	/**
	 * Sort direction and column side use the repeated-digit values 11, 22, 33 and 44, which
	 * overlap neither the role tokens 1 to 8 nor the preview levels 111 to 333.
	 */
	public static final int ASCENDING = 11;
	public static final int DESCENDING = 22;
	public static final int INPUT_COLUMN = 33;
	public static final int OUTPUT_COLUMN = 44;
	/**
	 * Page sizes are held as strings in inches (A4 is 8.27 by 11.69, Letter is 8.5 by 11), so
	 * callers must parse them before doing any arithmetic.
	 */
	public static final String A4WIDTH = "8.27";
	public static final String A4HEIGHT = "11.69";
	public static final String LETTERWIDTH = "8.5";
	public static final String LETTERHEIGHT = "11";
	
	/* Tokens for different levels of preview required */
	public static final int REPORT_PREVIEW = 111;
	public static final int SECTION_PREVIEW = 222;
	public static final int COMPONENT_PREVIEW = 333;
	
	public static final int REPORT_MODE = 1;					//For the widget editor if the launcher is a Report Layout Panel (Report Definition Editor)  
	public static final int REPORT_INSTANCE_MODE = 2;			//For the widget editor if the launcher is a Report Layout Panel (Report Instance Editor)
	/**
	 * COMPONENT_MODE is 100, well away from the report modes 1 and 2, so a mode check cannot
	 * mistake the grid editor for a report launcher.
	 */
	public static final int COMPONENT_MODE = 100;				//For the Basic Data Grid Editor
	
	public static final String SUB_DS_PREFIX = "table";
	
	/* Component Rules Modes */
	public static final String RULE_ONCE_ONLY = "OO";
	public static final String RULE_OVER_REF_ENTITY = "OR";
	public static final String RULE_OVER_ENTIRE_ENTITY = "OE";
	public static final String RULE_CUSTOM = "CU";
	
	/* RDS for Component Hide when Empty */
	public static final String RULE_HIDESECTION_NONE = "NONE";
	public static final String RULE_HIDESECTION_SODD = "SODD";
	public static final String RULE_HIDESECTION_SEVEN = "SEVE";

	
	/* Component Rules types */
	public static final String COMPONENT_RULES = "Component";
	public static final String SECTION_RULES = "Section";
	
	
	/* Rules intended for individual pages of a report so must not be used on header and footer components */
	public static final String ALL_PAGES = "ALL";
	public static final String FIRST_PAGE_ONLY = "1PG";
	public static final String ALL_PAGES_EXCEPT_FIRST = "EX1";
	public static final String ODD_PAGE_NUMBERS = "ODD";
	public static final String EVEN_PAGE_NUMBERS = "EVN";
	
	/* File naming methods */
	public static final String FILE_NAME_METHOD_INT = "INT";			//Internal File Naming
	public static final String FILE_NAME_METHOD_SYS = "SYS";			//Vermilion Reporting File Naming
	public static final String FILE_NAME_METHOD_CUST = "CUST";			//Custom File Name
	/**
	 * The default is an alias of FILE_NAME_METHOD_SYS rather than its own literal, so it always
	 * stays one of the three naming codes above.
	 */
	public static final String FILE_NAME_METHOD_DEFAULT_VAL = FILE_NAME_METHOD_SYS;		//Default value for new reports and older reports
	
	/* HTML Content rules */
	public static final String HTML_CONTENT_ALL = "ALL";
	
	/* Absolute location of components */
	public static final String COMP_LOCATION_SECTION = "S";			//Section
	public static final String COMP_LOCATION_AREA = "A";			//Report Area
	public static final String COMP_LOCATION_HEADER = "H";			//Report Header
	public static final String COMP_LOCATION_FOOTER = "F";			//Report Footer
	
	
	/**
	 * A comma separates values and a double quote wraps fields; both are held as one-character
	 * strings, not chars.
	 */
	public static final String CSV_DATA_DELMITER=",";				//Default data delimiter
	public static final String CSV_FIELD_DELMITER="\"";				//Field delimiter
	
	/**
	 * Upper bound of 4000 characters for the hide-when-empty text.
	 */
	public static final int MAX_HIDE_WHEN_EMPTY_TX_LENGTH = 4000;
}
