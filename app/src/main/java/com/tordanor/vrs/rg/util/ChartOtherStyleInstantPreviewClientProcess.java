/*
 * Builds a STYLE instant preview for a whole widget. It writes caller-supplied property values
 * into the widget's style document, turns that document into style XML and passes it to the
 * inherited initVRS3Style and collateReport steps. The override table is copied at construction.
 * process then reads clientWidgetInfoDTO, widgetType, vrs3Report and vrs3Data from the base class.
 * For the six chart widget types, the first component of the collated report also runs through
 * ChartStyleUtil so the preview chart gets its chart styling.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ClientWidgetInfoDTO;
import com.tordanor.vrs3.rg2.model.common.ChartStyleUtil;
import com.tordanor.vrs3.rg2.model.style.Component;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 * This class processes a STYLE instant preview for a widget whose style properties are overridden
 * by the supplied property values
 *
 */
public class ChartOtherStyleInstantPreviewClientProcess extends StyleInstantPreviewClientProcess
{
	private static Log logManager = LogFactory.getLog (ChartOtherStyleInstantPreviewClientProcess.class);
	
	/**
	 * An internal hashtable containing properties and their values to be overridden
	 */
	private Hashtable<String, String> widgetChart = null;
		
	/**
	 * Creates a new instance of the ChartOtherStyleInstantPreviewClientProcess class
	 * 
	 * @param tid the tid identifying this request for tracking purposes
	 * @param widgetType the type of the widget in question
	 * @param clientWidgetInfoDTOMap the map containing widget information for the user's session
	 * @param userLanguageCode the language code for the user
	 * @param userId the id for the user
	 * @param widgetChart the property values to be overridden
	 * @throws VermilionFatalException thrown in case a fatal error occurs during construction
	 */
	public ChartOtherStyleInstantPreviewClientProcess (int tid, String widgetType, Map <String, ClientWidgetInfoDTO> clientWidgetInfoDTOMap, String userLanguageCode, int userId,
		Hashtable<String, String> widgetChart) throws VermilionFatalException
	{	
		super (tid, widgetType, clientWidgetInfoDTOMap, userLanguageCode, userId);
		// The table is copied so that later changes by the caller do not reach this preview. A
		// null table stays null and is passed on as such to updateValInXMLDoc.
		this.widgetChart = (widgetChart != null ? new Hashtable<String, String> (widgetChart) : null);		
	}
		
	/**
	 * Performs the main processing/work involved with the transforming the widgetChart property values passed into 
	 * preview chart components to be rendered in the user's session
	 * 
	 * @throws VermilionFatalException thrown in case a fatal error occurs during processing
	 * @throws VermilionNonFatalException thrown in case a non-fatal error occurs during processing
	 */
	@Override
	public void process () throws VermilionFatalException, VermilionNonFatalException
	{
		LoggingHelper.logDebug (logManager, tid, "Entering process()");
				
		// For the Table of Contents case use the widget's preview style report
		if ("TableOfContents".equals (widgetType))
		{
			// The report is assigned ahead of the style and collate steps below, so for this
			// widget type they run with the widget's preview style report in place.
			vrs3Report = clientWidgetInfoDTO.getWidgetPreviewStyleReport ();
		}
		
		// Now the XML from the <Tag>values</Tag> needs to be converted to 
		// <Tag val="values"></Tag> format. And pass to initVRS3Style.
		SchemaParser schemaParser = new SchemaParser (tid);
		Document documentStyle = clientWidgetInfoDTO.getWidgetStyleDocument ();
		// The overrides are written into the document returned here, and the updated document is
		// the one serialized below.
		documentStyle = schemaParser.updateValInXMLDoc (documentStyle, widgetChart);

		// Render the styles.
		XMLOutputter xmlOutputter = new XMLOutputter ();
		String styleXML = xmlOutputter.outputString (documentStyle.getRootElement ());
		// XMLOutputter escapes markup held in text, and these three passes turn it back into raw
		// characters. Order matters: &amp; is undone last, so text written as &amp;lt; ends as
		// &lt; rather than <. replaceAll treats each pattern as a regex, but these patterns hold
		// no metacharacters, so they match literally.
		styleXML = styleXML.replaceAll ("&lt;", "<");
		styleXML = styleXML.replaceAll ("&gt;", ">");
		styleXML = styleXML.replaceAll ("&amp;", "&");
		LoggingHelper.logDebug (logManager, tid, "##########" + styleXML + "###############");
		// Instantiate the style.
		this.initVRS3Style (styleXML);
		
		// This runs after initVRS3Style so the collated report reflects the new style. The chart
		// step below reads vrs3Report in the state collateReport leaves it.
		this.collateReport ();
		
		// Only for Charts if there are charts, i.e only the Preview Chart component.
		if (("LineChart".equals (widgetType)) || ("BarChart".equals (widgetType)) || ("ColumnChart".equals (widgetType)) || ("StockChart".equals (widgetType)) ||
			("ScatterChart".equals (widgetType)) || ("PieChart".equals (widgetType)))
		{
			List<Component> allPreviewReportComponents = vrs3Report.getAllComponents ();
			// Only the first component is treated as the preview chart. It is processed with no
			// base style and the component data set from vrs3Data. A null or empty component list
			// skips chart processing without error.
			if (allPreviewReportComponents != null && allPreviewReportComponents.size () > 0)
			{
				// Get the Preview component
				Component vrs3PreviewComponent = allPreviewReportComponents.get (0);
				
				// Process the Chart, with default Base Style
				new ChartStyleUtil ().processChart (tid, vrs3PreviewComponent, vrs3Data.componentDataSet, null, userLanguageCode, userLanguageCode);
			}
		}

		LoggingHelper.logDebug (logManager, tid, "Exiting process()");
	}
}
