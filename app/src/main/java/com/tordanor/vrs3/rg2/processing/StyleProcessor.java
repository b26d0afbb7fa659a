/*
 * Base for per-component style processors and a factory for parsed styles. A subclass built with
 * the four-argument constructor resolves everything through compositeReportCompDTO: the
 * component's style definition and widget, the referenced real component style and its widget, the
 * underlying style and its widget, the widget the component's widget refers to, and the user
 * measurement unit. The subclass then implements process to produce the Style. getStyle picks a
 * Style class by widget type, parses the style XML with a cached or new SAX reader and, for grids,
 * corrects duplicate sequence numbers afterwards. Parse and configuration failures there are
 * raised as VermilionFatalException with code 10.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.StyleDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.WidgetDTO;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.RawComponentContentHandler;
import com.tordanor.vrs3.rg2.ejb3.dto.RgCompositeReportComponentDTO;
import com.tordanor.vrs3.rg2.model.style.BarChartStyle;
import com.tordanor.vrs3.rg2.model.style.ColumnChartStyle;
import com.tordanor.vrs3.rg2.model.style.LineChartStyle;
import com.tordanor.vrs3.rg2.model.style.PieChartStyle;
import com.tordanor.vrs3.rg2.model.style.ScatterChartStyle;
import com.tordanor.vrs3.rg2.model.style.StockChartStyle;
import com.tordanor.vrs3.rg2.model.style.Style;
import com.tordanor.vrs3.rg2.model.style.TableOfContentsStyle;
import com.tordanor.vrs3.rg2.model.style.TextComponentStyle;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class StyleProcessor {
	
	private Log logManager = LogFactory.getLog(StyleProcessor.class);
	/**
	 * Separate static logger, because the static getStyle methods have no instance logger to use.
	 */
	private static Log staticLogManager = LogFactory.getLog(StyleProcessor.class);

	protected int tid;
	
	protected Long reportInstanceId;
	
	// attributes for individual report component processor
	protected Long reportCompDefinitionId;
	protected RgCompositeReportComponentDTO compositeReportCompDTO;
	/**
	 * Set to false in initProcessingInfo when the real component style is a default that refers to
	 * itself. In that case realComponentWidgetDTO stays null.
	 */
	protected boolean isRealComponentExisting = true;
	// style definition objects
	protected StyleDefinitionDTO reportComponentStyleDefinitionDTO;
	protected StyleDefinitionDTO realComponentStyleDefinitionDTO;
	protected StyleDefinitionDTO underlyingStyleDefinitionDTO;
	// widget style objects
	protected WidgetDTO reportComponentWidgetDTO;
	protected WidgetDTO realComponentWidgetDTO;
	protected WidgetDTO underlyingStyleWidgetDTO;
	protected WidgetDTO reportComponentWidgetReferenceWidgetDTO;
	// attribute definition specific attributes
	protected String userMeasurementUnit;
	protected String reportComponentWidgetReferenceWidgetName;
	
	/**
	 * Returned by getProcessedStyle. Nothing in this class assigns it, so setting it is left to
	 * subclasses.
	 */
	protected Style processedStyle;
	
	/**
	 * Parser a subclass can pass to getStyle; this class only stores and returns it.
	 */
	protected SAXParser cachedSAXParser;
	
	
    /**
     * Leaves every field unset, so the setters and a call to initProcessingInfo are needed before
     * the resolved definitions and widgets exist.
     */
    public StyleProcessor() {
		
	}

	/**
	 * Resolution runs immediately, so compositeReportCompDTO must be non-null and must already
	 * hold the component for reportCompDefinitionId.
	 */
	public StyleProcessor(int tid, Long reportInstanceId, Long reportCompDefinitionId, RgCompositeReportComponentDTO compositeReportCompDTO){
		this.tid = tid;
		this.reportInstanceId = reportInstanceId;
		this.reportCompDefinitionId = reportCompDefinitionId;
		this.compositeReportCompDTO = compositeReportCompDTO;
		initProcessingInfo();
	}
	
	/**
	 * Each lookup feeds the next, so the order matters. The report component's style definition
	 * gives its widget and its reference to the real component style, whose own reference gives
	 * the underlying style. Every step calls a method on the previous result, so each definition
	 * and widget along the chain must be found.
	 */
	public void initProcessingInfo(){
		LoggingHelper.logDebug(logManager, tid, "Entering initProcessingInfo()");
		// 1. first initialize all the information
		// 2. fetch the style definition
		ComponentDefinitionDTO reportComponentDefinitionDTO = compositeReportCompDTO.getReportComponent(reportCompDefinitionId);
		Long reportComponentStyleDefinitionId = reportComponentDefinitionDTO.getStyleDefinitionId();
		reportComponentStyleDefinitionDTO = compositeReportCompDTO.getStyleDefinition(reportComponentStyleDefinitionId);
		
		// 3. get the widget style for the report component
		reportComponentWidgetDTO = compositeReportCompDTO.getWidget( reportComponentStyleDefinitionDTO.getWidgetId() );
		
		Long reportComponentStyleReferenceStyleDefinitionId = reportComponentStyleDefinitionDTO.getRefStyleDefinitionId();
		realComponentStyleDefinitionDTO = compositeReportCompDTO.getStyleDefinition(reportComponentStyleReferenceStyleDefinitionId);
		
		
		underlyingStyleDefinitionDTO = compositeReportCompDTO.getStyleDefinition( realComponentStyleDefinitionDTO.getRefStyleDefinitionId() );
		
		// a default style definition that references itself means there is no real component
		if( realComponentStyleDefinitionDTO.equals(underlyingStyleDefinitionDTO) && realComponentStyleDefinitionDTO.getDefaultFlag()){
			isRealComponentExisting = false;
		} else {
			
			realComponentWidgetDTO = compositeReportCompDTO.getWidget( realComponentStyleDefinitionDTO.getWidgetId() );
		}
		// 4. get the widget style substructure for the style and widget definition substructure
		underlyingStyleWidgetDTO = compositeReportCompDTO.getWidget(underlyingStyleDefinitionDTO.getWidgetId());
		
		// Looks up the widget that the component's own widget refers to. Its name is copied into
		// reportComponentWidgetReferenceWidgetName below.
		reportComponentWidgetReferenceWidgetDTO = compositeReportCompDTO.getReportComponentWidgetReferenceWidgetDTO( reportComponentWidgetDTO.getWidgetId() );
		
		// 5. get the user measurement unit
		userMeasurementUnit = compositeReportCompDTO.getUserMeasurementUnit();
	
		reportComponentWidgetReferenceWidgetName=reportComponentWidgetReferenceWidgetDTO.getWidgetName();
		LoggingHelper.logDebug(logManager, tid, "Exiting initProcessingInfo()");
	}
	
	public abstract Style process() throws VermilionFatalException, VermilionNonFatalException;
	
	/**
	 * Widget names match case-insensitively, and TOC and TableOfContents pick the same class. An
	 * unknown name only logs a warning and leaves style null. Null or blank styleXML skips the
	 * parse, so the style is returned as constructed. Example: widgetType grid yields a
	 * GridComponentContentHandler, whose grid component gets correctDupSeqNos after parsing.
	 */
	public static Style getStyle( int tid, String widgetType, String styleXML, SAXParser cachedSAXParser ) throws VermilionFatalException {
		LoggingHelper.logDebug(staticLogManager, tid, "Entering getStyle()");
		
		String logMessagePrefix = "Style processing for widget [" + widgetType + "] ";
		boolean isGridStyle = false;
		Style style = null;

		try {
			 
			SAXParser parser = null;
            XMLReader xr = null;
            
            // No cached parser given, so create a new one
            if(cachedSAXParser == null){
    
            	SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            	parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            	parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            	parser = parserFactory.newSAXParser();
            	xr = parser.getXMLReader();
            	
            } else {
            	
            	xr = cachedSAXParser.getXMLReader(); 
            }
	
			if (widgetType.equalsIgnoreCase("LineChart")) {

				style = new LineChartStyle(xr, widgetType);

			} else if (widgetType.equalsIgnoreCase("BarChart")) {

				style = new BarChartStyle(xr, widgetType);

			} else if (widgetType.equalsIgnoreCase("ColumnChart")) {

				style = new ColumnChartStyle(xr, widgetType);

			} else if (widgetType.equalsIgnoreCase("StockChart")) {

				style = new StockChartStyle(xr, widgetType);

			} else if (widgetType.equalsIgnoreCase("ScatterChart")) {

				style = new ScatterChartStyle(xr, widgetType);

			} else if (widgetType.equalsIgnoreCase("PieChart")) {

				style = new PieChartStyle(xr, widgetType);

			} else if (widgetType.equalsIgnoreCase("Text")) {

				style = new TextComponentStyle(xr, widgetType);

			} else if (widgetType.equalsIgnoreCase("TOC") || widgetType.equalsIgnoreCase("TableOfContents")) {

				style = new TableOfContentsStyle(xr, widgetType);

			} else if (widgetType.equalsIgnoreCase("Grid")) {
				
				isGridStyle = true;
				// Only the grid branch passes tid and sets isGridStyle, and that flag is what
				// allows the cast to GridComponentContentHandler after parsing.
				style = new GridComponentContentHandler(tid, xr,
						widgetType);

			} else if (widgetType.equalsIgnoreCase("Raw")) {

				style = new RawComponentContentHandler(xr, widgetType);

			} else if (widgetType.equalsIgnoreCase("TemplateData")) {

				style = new Style(xr, "TemplateData");

			} else {

				LoggingHelper.logWarning(staticLogManager, tid, "Unknown widget type : "
						+ widgetType + " while building style ");
			}

			if(styleXML!=null && !styleXML.trim().equals("")) {
				xr.parse(new InputSource(new StringReader(styleXML)));
			} 
			
			// now correct duplicate sequence numbers in the grid component
			if(isGridStyle){
				GridComponent gridComponent =  ((GridComponentContentHandler)style).getGridComponent();
				
				// A grid whose parse left no grid component is returned without correction.
				if(gridComponent!=null){
					gridComponent.correctDupSeqNos();
				}
			}
			
		} catch (IOException exception) {
			// Each checked failure is reported with the widget type prefix and code 10.
			LoggingHelper.logErrorThrowFatal(staticLogManager, tid, logMessagePrefix + exception.getMessage(), 10);
		} catch (ParserConfigurationException exception) {
			LoggingHelper.logErrorThrowFatal(staticLogManager, tid, logMessagePrefix + exception.getMessage(), 10);
		} catch (SAXException exception) {
			LoggingHelper.logErrorThrowFatal(staticLogManager, tid, logMessagePrefix + exception.getMessage(), 10);
		}
		LoggingHelper.logDebug(staticLogManager, tid, "Exiting getStyle()");		
		return style;
	}
	
	/**
	 * Passing null as the cached parser means every call builds a new parser with external
	 * entities turned off.
	 */
	public static Style getStyle( int tid, String widgetType, String styleXML ) throws VermilionFatalException {
		return getStyle( tid, widgetType, styleXML, null );
	}
	/**
	 * Example: instance 5 and definition 7 give " Style processing, report instance id = 5,
	 * reportCompDefinitionId = 7". The instance part is left out when that id is null, while a
	 * null definition id is written as null.
	 */
	protected String getLogMessagePrefix(){
		
		String msg = " Style processing";
		
		if(reportInstanceId != null){
			msg = msg + ", report instance id = " + reportInstanceId;
		}
		
		msg = msg + ", reportCompDefinitionId = " + reportCompDefinitionId;
		
		return msg;
	}

	public int getTid() {
		return tid;
	}
	
	public void setTid(int tid) {
		this.tid = tid;
	}
	
	public Long getReportCompDefinitionId() {
		return reportCompDefinitionId;
	}
	
	public void setReportCompDefinitionId(Long reportCompDefinitionId) {
		this.reportCompDefinitionId = reportCompDefinitionId;
	}

	public RgCompositeReportComponentDTO getCompositeReportCompDTO() {
		return compositeReportCompDTO;
	}

	public void setCompositeReportCompDTO(
			RgCompositeReportComponentDTO compositeReportCompDTO) {
		this.compositeReportCompDTO = compositeReportCompDTO;
	}

	public Style getProcessedStyle() {
		return processedStyle;
	}

	public SAXParser getCachedSAXParser() {
		return cachedSAXParser;
	}

	public void setCachedSAXParser(SAXParser cachedSAXParser) {
		this.cachedSAXParser = cachedSAXParser;
	}
}
