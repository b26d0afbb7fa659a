/*
 * Fills a caller-supplied GridSettings from a grid-settings XML fragment by temporarily taking
 * over an XMLReader's SAX events. populateGridSettings registers this handler and clears its
 * flags. startElement clears the text buffer and records each element's "uls" attribute as a
 * UL-style flag. endElement stores the gathered text as the matching setting. When GrdSettings
 * closes, report-section defaults are applied and the reader is handed back to the parent handler.
 * Data-order columns, the height-container flag and the report-section flag are state carried
 * between start and end events.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.GridSettings;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Grid Settings - XML Content Handler
 */
public class GridSettingsContentHandler extends SAXContentHandler {
    
    /**
     * Target object owned by the caller; every setting is written into it in place, nothing is
     * copied.
     */
    private GridSettings currentGridSettings;
    /**
     * Set when a GrdDtOrdCol starts, so the GrdDtOrdColNm and GrdDtOrdSrtDir end events that
     * follow fill in the column most recently added to the settings.
     */
    private GridDataOrderColumn currentDataOrderCol;   // Grid Order By data element

    /**
     * Becomes true only when a GrdRptSec is met outside GrdHt; checked once, when GrdSettings
     * closes, to decide whether defaults are applied.
     */
    private boolean elementReportSectionExists;
    /**
     * Set when GrdHt starts and cleared when it ends; it is a plain flag, not a depth counter.
     */
    boolean inHeightElement;                           // Inside the Grid Height container element

    public GridSettingsContentHandler(){}

    /**
     * Must be called before the fragment's events arrive; clearing both flags lets one handler
     * instance be reused for several grids.
     */
    public void populateGridSettings(XMLReader parser, ContentHandler parent, GridSettings gridSettings){
        
        this.parent = parent;
        this.parser = parser;
        
        currentGridSettings = gridSettings;
        elementReportSectionExists = false;
        inHeightElement = false;

        // From here on every SAX event goes to this handler until the closing GrdSettings hands
        // the reader back to parent.
        parser.setContentHandler(this); // Hook ourselves up always
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attr)
        throws SAXException {
 
        // Because this happens at every start tag, endElement sees only the text after the most
        // recent start tag; for <GrdWd>2.5</GrdWd> that is "2.5".
        contents.reset(); // reset buffer for any character events
        
        // Elements without a "uls" attribute, or any element not matched below, get false.
        boolean useULStyle = false;
        
        String strUseULStyle = attr.getValue("uls");
        if (strUseULStyle != null) {
            useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
        }

        // At start only UL-style flags and order columns are recorded; element values are stored
        // in endElement once their text is complete.
        if (localName.equals("GrdTOC"))
        {
            currentGridSettings.setUseUlStyleGridTOCEntry(useULStyle);
        } else if (localName.equals("GrdPrc"))
        {
            currentGridSettings.setUseUlStyleGridCustomProcessor(useULStyle);
        } else if (localName.equals("GrdAlgn"))
        {
            currentGridSettings.setUseUlStyleGridAlignment(useULStyle);
        } else if (localName.equals("GrdLInd"))
        {
            currentGridSettings.setUseUlStyleGridLeftIndent(useULStyle);
        } else if (localName.equals("GrdRInd"))
        {
            currentGridSettings.setUseUlStyleGridRightIndent(useULStyle);
        } else if (localName.equals("GrdWd"))
        {
            currentGridSettings.setUseUlStyleGridWidth(useULStyle);
        } else if (localName.equals("GrdHt"))
        {
            // Container element for the Grid Height parameters; report section
            // elements nested inside it are not treated as the grid's report section.
            
            inHeightElement = true;
            
            currentGridSettings.setUseUlStyleGridHeight(useULStyle);
        } else if (localName.equals("GrdRptSec"))
        {
            // A GrdRptSec nested in GrdHt neither sets the UL flag nor counts as present, so the
            // defaults may still apply at the end.
            if (!inHeightElement){
                elementReportSectionExists = true;
                currentGridSettings.setUseUlStyleGridReportSection(useULStyle);
            }
            
        } else if (localName.equals("GrdLmtDt"))
        {
            currentGridSettings.setUseUlStyleGridLimitData(useULStyle);
        } else if (localName.equals("GrdShwDt"))
        {
            currentGridSettings.setUseUlStyleGridShowData(useULStyle);
        } else if (localName.equals("GrdDtOrd"))
        {
            currentGridSettings.setUseUlStyleGridDataOrder(useULStyle);
        } else if (localName.equals("GrdDtOrdCol")){
            currentDataOrderCol = new GridDataOrderColumn();
            // The order sequence is read from the "ordSq" attribute, with 0 passed as the fallback
            // when it is missing or not a number.
            int orderSeq = VRMUtility.convertToInt(attr.getValue("ordSq"), 0);            
            currentDataOrderCol.setOrderSeq(orderSeq);
            // The column is added before its name and direction are read, so the settings hold it
            // even if those child elements never appear.
            currentGridSettings.addGridDataOrderColumn(currentDataOrderCol);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) 
        throws SAXException 
    {
        // Holds only the text gathered since the latest start tag, which is why container elements
        // such as GrdHt store no value.
        String strContents = contents.toString();
        
        if (localName.equals("GrdTOC"))
        {
            currentGridSettings.setGridTOCEntry(strContents.trim());
        } else if (localName.equals("GrdPrc"))
        {
            currentGridSettings.setGridCustomProcessor(strContents.trim());
        } else if (localName.equals("GrdAlgn"))
        {
            currentGridSettings.setGridAlignment(strContents.trim());
        } else if (localName.equals("GrdLInd"))
        {
            // Numeric text is passed untrimmed, with 0.0 passed as the fallback.
            currentGridSettings.setGridLeftIndent(
                    VRMUtility.convertToDouble(strContents,0.0));
        } else if (localName.equals("GrdRInd"))
        {
            currentGridSettings.setGridRightIndent(
                    VRMUtility.convertToDouble(strContents,0.0));
        } else if (localName.equals("GrdWd"))
        {
            currentGridSettings.setGridWidth(
                    VRMUtility.convertToDouble(strContents,0.0));
        } else if (localName.equals("GrdHt"))
        {
            // Leaving the height container makes later GrdRptSec elements count as the grid's own
            // report section again.
            inHeightElement = false;
        } else if (localName.equals("GrdHtAuto"))
        {
            currentGridSettings.setGridHeightAuto(
                    VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("GrdRptUseCols"))
        {
            // These report-section values are stored wherever they appear, including inside GrdHt.
            currentGridSettings.setGridReportSection(
                    VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("GrdRptNoCols"))
        {
            currentGridSettings.setGridNumberColumns(
                    VRMUtility.convertToInt(strContents,0));
        } else if (localName.equals("GrdRptColsGAP"))
        {
            currentGridSettings.setGridGap(
                    VRMUtility.convertToDouble(strContents,0.0));
        } else if (localName.equals("GrdHtFix"))
        {
            currentGridSettings.setGridHeightFixed(
                    VRMUtility.convertToDouble(strContents,0.0));
        } else if (localName.equals("GrdLmtDtFlg"))
        {
            currentGridSettings.setGridLimitDataFlag(strContents.trim());
        } else if (localName.equals("GrdLmtDtRecs"))
        {
            currentGridSettings.setGridLimitDataRecords(
                    VRMUtility.convertToInt(strContents,0));
        } else if (localName.equals("GrdShwDtFlg"))
        {
            currentGridSettings.setGridShowDataFlag(strContents.trim());
        } else if (localName.equals("GrdShwDtRecs"))
        {
            currentGridSettings.setGridShowDataRecords(
                    VRMUtility.convertToInt(strContents,0));
        } else if (localName.equals("GrdDtOrdColNm")){
            currentDataOrderCol.setColumnName(strContents.trim());
        } else if (localName.equals("GrdDtOrdSrtDir")){
            currentDataOrderCol.setOrderDirection(strContents.trim()) ;
        } else if (localName.equals("GrdUOM")){
            currentGridSettings.setGridUnitOfMeasure(strContents.trim()) ;
        } else if (localName.equals("GrdSettings")) {
            // Defaults must be applied before the reader goes back to parent, because this handler
            // gets no further events after that.
            processCurrentSettingsDefaultElements();
            parser.setContentHandler(parent);          
        }
    }

    /**
     * This method will set correct default settings for the current object.
     * We need to counteract the way (& order) UL fields are processed.
     * 
     */
    private void processCurrentSettingsDefaultElements() {
       
        // Without a report section element, fall back to the report section defaults.
            
        if (!elementReportSectionExists){
            
            // When no outer GrdRptSec was seen, this overwrites any GrdRptUseCols, GrdRptNoCols or
            // GrdRptColsGAP values already read, for example values nested in GrdHt. The result is
            // UL style on, report section true, 0 columns and a 0.0 gap.
            currentGridSettings.setUseUlStyleGridReportSection(true);
            currentGridSettings.setGridReportSection(true); 
            currentGridSettings.setGridNumberColumns(0);
            currentGridSettings.setGridGap(0.0) ;
        }
    }   
}
