/*
 * Builds an instant preview for chart-style widgets, working on state shared with the parent
 * process (tid, widgetType, clientWidgetInfoDTO, vrs3Report, vrs3Data, userLanguageCode). The
 * widget's style document is merged with the widgetChart values, serialised and unescaped, then
 * handed to initVRS3Style before collateReport. For the six chart widget types, the first
 * component of the collated report is then run through ChartStyleUtil.processChart.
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
 * Generates an instant preview for  styles.  Note that the generation
 * process references the vrs3Report configured by the from parent process
 *
 */
public class ChartOtherStyleInstantPreviewClientProcess
    extends StyleInstantPreviewClientProcess {

    private static Log logManager = LogFactory.getLog(ChartOtherStyleInstantPreviewClientProcess.class);
	private Hashtable<String, String> widgetChart = null;

    /**
     * Class constructor that builds the instant preview client process.
     *
     * @param tid message identifier for tracking request across the system.
     * @param widgetType Kind of widget for vrs3 rendering
     * @param clientWidgetInfoDTOMap ClientWidgetInfoDTO mapping object
     * @throws VermilionFatalException
     */
    public ChartOtherStyleInstantPreviewClientProcess(
        int tid,
        String widgetType,
        Map<String, ClientWidgetInfoDTO> clientWidgetInfoDTOMap,
        String userLanguageCode,
        int userId,
        Hashtable<String, String> widgetChart) 
        throws VermilionFatalException {
        super(tid, widgetType, clientWidgetInfoDTOMap, userLanguageCode, userId);
        
        // The caller's table is copied, so its later changes don't reach this preview; a null
        // table stays null.
        this.widgetChart = (widgetChart != null) ? new Hashtable<String, String>(widgetChart) : null;
    }

    /*
     * Render the PDF
     *
     * @throws {@link VermilionFatalException}
     * @throws {@link VermilionNonFatalException}
     */
    @Override
    public void process()
        throws VermilionFatalException,
               VermilionNonFatalException {

        LoggingHelper.logDebug(logManager, tid, "Entering process()");

        //In case of Contents widget, widget style document has been read and transformed into a 'preview report' only
        //for the purposes of preview for C2C.
        if("TableOfContents".equals(this.widgetType)) {
            // This is set before initVRS3Style and collateReport are called, so for
            // table-of-contents widgets those steps see the widget's preview report instead of the
            // one the parent configured.
            vrs3Report = clientWidgetInfoDTO.getWidgetPreviewStyleReport();

        }

    	  SchemaParser schemaParser = new SchemaParser( tid );
        Document documentStyle = clientWidgetInfoDTO.getWidgetStyleDocument();
        // The document returned with the widgetChart values applied replaces the original
        // reference and is the one serialised below.
        documentStyle = schemaParser.updateValInXMLDoc( documentStyle , widgetChart);
        XMLOutputter xmlOutputter = new XMLOutputter();
        // Only the root element is serialised, so the style text carries no XML declaration.
        String styleXML = xmlOutputter.outputString(documentStyle.getRootElement());

        //This is reqd as Style Document has to be valid XML according to schema. For Table, & is replaced by the escaping equivalent i.e. &amp;
        styleXML = styleXML.replaceAll("&lt;","<");
        styleXML = styleXML.replaceAll("&gt;",">");
        // &amp; is unescaped after &lt; and &gt;, so an escaped "&amp;lt;" ends as the literal
        // text "&lt;" rather than "<". Running this replacement first would unescape such text
        // twice.
        styleXML = styleXML.replaceAll("&amp;","&");

        LoggingHelper.logDebug(logManager, tid, "##########" + styleXML + "###############");

        
        initVRS3Style(styleXML);
        // Must follow initVRS3Style, because the chart step below reads components from the
        // collated vrs3Report.
        collateReport();
        
        //Support for OtherComponents

        if("LineChart".equals(this.widgetType)
        		|| "BarChart".equals(this.widgetType)
        		|| "ColumnChart".equals(this.widgetType)
        		|| "StockChart".equals(this.widgetType)
        		|| "ScatterChart".equals(this.widgetType)
        		|| "PieChart".equals(this.widgetType))
        		{
            //chart data references.  Report Data has only one component, for which this data is to be processed
            List<Component> allPreviewReportComponents = vrs3Report.getAllComponents();
            // A null or empty component list skips chart processing. Only the first component is
            // processed, and any others are left as collated.
            if (allPreviewReportComponents != null && allPreviewReportComponents.size() > 0) {
                //there really should only be one, but, you know...
                Component vrs3PreviewComponent = allPreviewReportComponents.get(0);

                // The user's language code is passed for both language arguments.
                ChartStyleUtil.processChart(tid, vrs3PreviewComponent, vrs3Data.componentDataSet, null
                						  , userLanguageCode, userLanguageCode);
            }
        }

        LoggingHelper.logDebug(logManager, tid, "Exiting process()");
    }
}
