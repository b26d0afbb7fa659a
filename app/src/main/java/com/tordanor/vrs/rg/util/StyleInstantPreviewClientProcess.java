/*
 * Base for building an instant preview of one widget. The constructor stores the request values
 * and calls init(). init() takes the widget's ClientWidgetInfoDTO from the map by widget type,
 * reads its preview report, data and data map, and builds a SAX XMLReader that does not load
 * external entities or DTDs. A subclass's process() then passes style XML to initVRS3Style(),
 * which builds a style handler chosen by widget type on the shared reader and parses into
 * vrs3Style. process() then calls collateReport(), which attaches that style and the data map to
 * the report's first component and marks the report as a preview. Callers read the result through
 * getProcessedReportXML().
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ClientWidgetInfoDTO;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.RawComponentContentHandler;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.style.BarChartStyle;
import com.tordanor.vrs3.rg2.model.style.ColumnChartStyle;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.DataMap;
import com.tordanor.vrs3.rg2.model.style.LineChartStyle;
import com.tordanor.vrs3.rg2.model.style.PieChartStyle;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.ScatterChartStyle;
import com.tordanor.vrs3.rg2.model.style.StockChartStyle;
import com.tordanor.vrs3.rg2.model.style.Style;
import com.tordanor.vrs3.rg2.model.style.TableOfContentsStyle;
import com.tordanor.vrs3.rg2.model.style.TextComponentStyle;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Instant Preview Processor
 * This class contains the methods which receive the style information from client
 * and apply it to the preview report of the widget
 * 
 */
public abstract class StyleInstantPreviewClientProcess {
	
	/**
	 * Logger
	 */
	private static Log logManager = LogFactory.getLog(StyleInstantPreviewClientProcess.class);

	protected static final String XML_CHARACTER_LESS_THAN = "<";
	protected static final String XML_ESCAPE_STRING_LESS_THAN = "&lt;";
	protected static final String XML_CHARACTER_GREATER_THAN = ">";
	protected static final String XML_ESCAPE_STRING_GREATER_THAN = "&gt;";
	protected static final String XML_CHARACTER_AMPERSAND = "&";
	protected static final String XML_ESCAPE_STRING_AMPERSAND = "&amp;";
	
	protected int tid;
	protected String widgetType = null;
	protected Map<String, ClientWidgetInfoDTO> clientWidgetInfoDTOMap = null;
	protected String userLanguageCode = null;
	protected int userId = 0;
	
	/**
	 * Will be used in many methods (for SAX parser of XML text contents)
	 */
	protected XMLReader xmlReader = null;
	/**
	 * Looked up in clientWidgetInfoDTOMap by widgetType in init(); the report, data and data map
	 * below all come from it.
	 */
	protected ClientWidgetInfoDTO clientWidgetInfoDTO = null;
	protected Report vrs3Report = null;
	protected Style vrs3Style = null;
	protected Data vrs3Data = null;
	protected DataMap vrs3DataMap = null;
	protected String outputFormat = null;

	/**
	 * Constructor
	 * @param tid
	 * @param widgetType
	 * @param clientWidgetInfoDTOMap
	 * @param userLanguageCode
	 * @param userId
	 * @throws VermilionFatalException
	 */
	public StyleInstantPreviewClientProcess(int tid, String widgetType, 
			Map<String, ClientWidgetInfoDTO> clientWidgetInfoDTOMap, String userLanguageCode, int userId) throws VermilionFatalException{
		this.tid = tid;
		this.widgetType = widgetType;
		this.clientWidgetInfoDTOMap = clientWidgetInfoDTOMap;
		this.userLanguageCode = userLanguageCode;
		this.userId = userId;
		// init() runs inside this constructor, before any subclass constructor body, so subclass
		// fields such as a raw component are still unset while it runs; an override of init() must
		// not rely on them.
		init();
	}
	
	/**
	 * Initialize the report, data, data map, XML reader and output format
	 * @throws VermilionFatalException 
	 */
	protected void init() throws VermilionFatalException { 
		LoggingHelper.logDebug(logManager, tid, "Entering init()");
		try{
			// Report
			clientWidgetInfoDTO = this.clientWidgetInfoDTOMap.get(this.widgetType);
			// A widgetType missing from the map leaves the DTO null, so this line throws and the
			// catch below reports it as a fatal error.
			vrs3Report = clientWidgetInfoDTO.getWidgetPreviewReport();
			vrs3Data = clientWidgetInfoDTO.getWidgetData();
			vrs3DataMap = clientWidgetInfoDTO.getWidgetDataMap();
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// Style XML comes from the client, so external entities are not resolved
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name is specific to Apache-based parsers; a parser that does not
			// recognise it makes setFeature throw, which also fails init.
			saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			// One reader is kept for the object's whole life and is handed to the style handler
			// built in initVRS3Style().
			xmlReader = saxParser.getXMLReader();
			outputFormat = FilePropertyManager.getProperty(tid, "DEFAULT_OUTPUT_FORMAT", "/config/VRSLocal.properties");
		} catch(Exception exception){
			// Every failure above, checked or unchecked, is caught here and reported as a fatal
			// error.
			LoggingHelper.logErrorThrowFatal(logManager, tid, "Error initializing StyleInstantPreviewClientProcess.", exception, 
					10);
		}
		LoggingHelper.logDebug(logManager, tid, "Exiting init()");
	}
	
	/**
	 * Abstract method for preview server be known instant preview information
	 * @throws VermilionFatalException 
	 */
	public abstract void process() throws VermilionFatalException, VermilionNonFatalException;
	
	/**
	 * Initialize the internal style with style information in XML
	 * @param styleXML
	 * @throws VermilionFatalException 
	 */
	protected void initVRS3Style(String styleXML) throws VermilionFatalException {
		LoggingHelper.logDebug(logManager, tid, "Entering initVRS3Style()");
		try {
			// A null or blank widgetType skips parsing and leaves vrs3Style null, and
			// collateReport() then puts that null on the component.
			if(widgetType != null && !widgetType.trim().equals("")){
				// Matching ignores case, and both TableOfContents and TOC select the
				// table-of-contents style.
				if(widgetType.equalsIgnoreCase("Grid")){
					vrs3Style = new GridComponentContentHandler(xmlReader, widgetType);
				}else if(widgetType.equalsIgnoreCase("Text")){
					vrs3Style = new TextComponentStyle(xmlReader, widgetType);
				} else if(widgetType.equalsIgnoreCase("TableOfContents") ||
						widgetType.equalsIgnoreCase("TOC") ){
					vrs3Style = new TableOfContentsStyle(xmlReader, widgetType);
				}
				else if(widgetType.equalsIgnoreCase("Raw")){
					vrs3Style = new RawComponentContentHandler(xmlReader, widgetType);
				}
				
				else if(widgetType.equalsIgnoreCase("BarChart")){
					vrs3Style = new BarChartStyle(xmlReader, widgetType);
				}
				
				else if(widgetType.equalsIgnoreCase("ColumnChart")){
					vrs3Style = new ColumnChartStyle(xmlReader, widgetType);
				}
				else if(widgetType.equalsIgnoreCase("PieChart")){
					vrs3Style = new PieChartStyle(xmlReader, widgetType);
				} 
				else if(widgetType.equalsIgnoreCase("LineChart")){
					vrs3Style = new LineChartStyle(xmlReader, widgetType);
				}
				else if(widgetType.equalsIgnoreCase("StockChart")){
					vrs3Style = new StockChartStyle(xmlReader, widgetType);
				}
				else if(widgetType.equalsIgnoreCase("ScatterChart")){
					vrs3Style = new ScatterChartStyle(xmlReader, widgetType);
				}
				else {
					// Any unlisted type, such as a misspelt chart name, falls back to the generic
					// Style.
					vrs3Style = new Style(xmlReader);
				}
				// A null styleXML makes the StringReader constructor throw a NullPointerException,
				// which the two catches below do not intercept.
				xmlReader.parse(new InputSource(new StringReader(styleXML)));
			}
		} catch(SAXException saxException){
			// Both parse failures become fatal errors, and the handler built above stays in
			// vrs3Style even when parsing stops partway.
			LoggingHelper.logErrorThrowFatal(logManager, tid, "Error Sax exception while getting VRS3 Style.", saxException, 
					10);
		} catch(IOException ioException){
			LoggingHelper.logErrorThrowFatal(logManager, tid, "Error IO exception while getting VRS3 Style.", ioException, 
					10);
		}
		LoggingHelper.logDebug(logManager, tid, "Exiting initVRS3Style()");
	}
	
	/**
	 * Collate the report
	 */
	protected void collateReport() {
		LoggingHelper.logDebug(logManager, tid, "Entering collateReport()");
		
		// Update the new preview style and data map.
		List<Component> allPreviewReportComponents = vrs3Report.getAllComponents();
		// With no components nothing is attached, yet the report is still flagged as a preview
		// below.
		if (allPreviewReportComponents != null && allPreviewReportComponents.size() > 0) {
			// There should be only one previewed component in the preview report.
			// Therefore, it gets its first (and only) component.
			Component previewComponent = allPreviewReportComponents.get(0);
			if (previewComponent != null) {	    			
				// Replaces the preview component's own style and data map with the parsed style
				// and the widget's data map; only the first component is touched, even if more
				// exist.
				previewComponent.Style = vrs3Style;
				previewComponent.DataMap = vrs3DataMap;
			}
		}
		// Set on every call, whether or not a component was updated.
		vrs3Report.IsPreview = true;

		LoggingHelper.logDebug(logManager, tid, "Exiting collateReport()");
	}

	/**
	 * Get the generated report xml
	 * @return
	 */
	public VRSStringBuilder getProcessedReportXML() {
		VRSStringBuilder reportXML = null;
		if(vrs3Report != null)
			reportXML = vrs3Report.toXML(true);
		return reportXML;
	}

	/**
	 * Get the xml of the entire data used for this report
	 * @return
	 */
	public String getWidgetDataXML(){
		// Defaults to an empty string, not null, when no DTO is held.
		String widgetDataXML = "";
		if(clientWidgetInfoDTO != null) {
			widgetDataXML = clientWidgetInfoDTO.getWidgetDataXML();
		}
		return widgetDataXML;
	}

	
	/**
	 * These getters return the held objects themselves, so changes a caller makes through them
	 * reach this process's state.
	 */
	public Report getVrs3Report() {
		return vrs3Report;
	}

	public Style getVrs3Style() {
		return vrs3Style;
	}

	public Data getVrs3Data() {
		return vrs3Data;
	}

	public DataMap getVrs3DataMap() {
		return vrs3DataMap;
	}
}
