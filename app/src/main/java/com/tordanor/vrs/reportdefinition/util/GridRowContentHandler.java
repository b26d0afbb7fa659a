/*
 * Reads the children of a grid Row element from a SAX stream into a GridRow supplied by the
 * caller. It uses the same hand-over as GridPrecedingHeadingContentHandler: populateGridRow
 * installs this handler on the reader, startElement records each child's uls flag, and endElement
 * converts child text into row values. The Row end tag then fills in hide-setting defaults before
 * returning the reader to the parent. Colour and border ids are looked up through the parent,
 * which must be a ComponentContentHandler. Four flags remember which hide elements appeared, so
 * the defaults touch only those the document left out.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridRow;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GridRowContentHandler extends SAXContentHandler {
    
    private ContentHandler parent;
    private GridRow currentRow;
    
    /**
     * Set by the start tag of the matching hide element and read only when Row closes, to tell an
     * absent element from one whose value is false.
     */
    boolean elementHideIfGridPt1Exists;
    boolean elementHideIfNotGridPt1Exists;
    boolean elementHideIfPgTopExists;
    boolean elementHideIfNotPgTopExists;
    
    /**
     * Processes events for a Grid Row element
     */
    public void populateGridRow(XMLReader parser, ContentHandler parent, GridRow row) {
        this.parent = parent;
        this.parser = parser;
        currentRow = row;
        // The colour lists are emptied first because each RwFntFGC or RwFntBGC element appends
        // rather than replaces; without this, colours already on the row would stay ahead of the
        // parsed ones.
        currentRow.removeRowFontBGColours();
        currentRow.removeRowFontFGColours();
        // Cleared for each row so flags left by a previously parsed row cannot suppress this row's
        // defaults.
        elementHideIfGridPt1Exists = false;
        elementHideIfNotGridPt1Exists = false;
        elementHideIfPgTopExists = false;
        elementHideIfNotPgTopExists = false;
        parser.setContentHandler(this);
    }
    
    
    /**
     * Process opening tags
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
        
        // Only text received after this start tag reaches endElement.
        contents.reset();
        
        // An absent uls attribute counts as false.
        boolean useULStyle = false;
        String strUseULStyle = attr.getValue("uls");
        if (strUseULStyle != null ) {
            useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
        }
        
        // The list element's uls covers the whole list; the individual RwFntFGC children carry
        // only colour ids.
        if (localName.equals("RwFntFGCs")) {
            currentRow.setUseUlStyleRowFontFGColours(useULStyle);
        } else if (localName.equals("RwFntBGCs")) {
            currentRow.setUseUlStyleRowFontBGColours(useULStyle);
        } else if (localName.equals("RwHt")) {
            currentRow.setUseUlStyleRowHeight(useULStyle);
        } else if (localName.equals("RwBdrs")) {
            currentRow.setUseUlStyleRowBorders(useULStyle);
        } else if (localName.equals("RwSpAbvCel")) {
            currentRow.setUseUlStyleRowSpacingAboveCell(useULStyle);
        } else if (localName.equals("RwSpBlwCel")) {
            currentRow.setUseUlStyleRowSpacingBelowCell(useULStyle);
        } else if (localName.equals("SpBtwRws")) {
            currentRow.setUseUlStyleSpacingBetweenRows(useULStyle);
        } else if (localName.equals("HideIfEmpt")) {
            currentRow.setUseUlStyleHideIfEmpty(useULStyle);
        } else if (localName.equals("HideIfGridPt1")) {
            // Presence is recorded at the start tag, so an element with empty text still counts as
            // present.
            elementHideIfGridPt1Exists = true;
            currentRow.setUseUlStyleHideIfGridPt1(useULStyle);
        } else if (localName.equals("HideIfNotGridPt1")) {
            elementHideIfNotGridPt1Exists = true;
            currentRow.setUseUlStyleHideIfNotGridPt1(useULStyle);
        } else if (localName.equals("HideIfPgTop")) {
            elementHideIfPgTopExists = true;
            currentRow.setUseUlStyleHideIfPgTop(useULStyle);
        } else if (localName.equals("HideIfNotPgTop")) {
            elementHideIfNotPgTopExists = true;
            currentRow.setUseUlStyleHideIfNotPgTop(useULStyle);
        }
    }
    
    
    /**
     * Process closing tags
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        
        String strContents = contents.toString();
        
        if (localName.equals("RwTyp")) {
            currentRow.setRowType(strContents.trim());
        } else if (localName.equals("RwGrpLvl")) {
            currentRow.setGroupLevel(VRMUtility.convertToInt(strContents, 0));
        } else if (localName.equals("RwFntFGC")) {
            int colourId = VRMUtility.convertToInt(strContents, 0);
            // Colours are appended in document order, so the list order matches the order of the
            // RwFntFGC elements.
            currentRow.addRowFontFGColour(((ComponentContentHandler) parent).getMappedColour(colourId));
        } else if (localName.equals("RwFntBGC")) {
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentRow.addRowFontBGColour(((ComponentContentHandler) parent).getMappedColour(colourId));
        } else if (localName.equals("RwAutoHt")) {
            currentRow.setRowAutoHeight(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("RwHtFix")) {
            currentRow.setRowHeightFixed(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("RwTBdr")) {
            int borderId = VRMUtility.convertToInt(strContents, 0);
            currentRow.setRowTopBorder(((ComponentContentHandler) parent).getMappedBorder(borderId));
        } else if (localName.equals("RwBBdr")) {
            int borderId = VRMUtility.convertToInt(strContents, 0);
            currentRow.setRowBottomBorder(((ComponentContentHandler) parent).getMappedBorder(borderId));
        } else if (localName.equals("RwSpAbvCel")) {
            currentRow.setRowSpacingAboveCell(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("RwSpBlwCel")) {
            currentRow.setRowSpacingBelowCell(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("SpBtwRws")) {
            currentRow.setSpacingBetweenRows(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("HideIfEmpt")) {
            currentRow.setHideIfEmpty(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("HideIfGridPt1")) {
            currentRow.setHideIfGridPt1(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("HideIfNotGridPt1")) {
            currentRow.setHideIfNotGridPt1(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("HideIfPgTop")) {
            currentRow.setHideIfPgTop(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("HideIfNotPgTop")) {
            currentRow.setHideIfNotPgTop(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("Row")) {
            // Defaults must run after all children, so that the presence flags are complete, and
            // before the hand-back, so that the parent sees a finished row.
            processCurrentRowDefaultElements();            
            parser.setContentHandler(parent);
        }
    }
    
    /**
     * Applies defaults for hide settings that the row element did not specify
     */
    private void processCurrentRowDefaultElements() {
        
        String rowType = currentRow.getRowType();
        
        // Header rows default the grid-part-1 pair and HideIfNotPgTop; HideIfPgTop keeps whatever
        // was parsed or already on the row.
        if (rowType.equals("Header")) {
            // A missing element means the setting follows the underlying style, with the row's own
            // value false.
            if (! elementHideIfGridPt1Exists) {
                currentRow.setUseUlStyleHideIfGridPt1(true);
                currentRow.setHideIfGridPt1(false);
            }
            if (! elementHideIfNotGridPt1Exists) {
                currentRow.setUseUlStyleHideIfNotGridPt1(true);
                currentRow.setHideIfNotGridPt1(false);
            }
            if (! elementHideIfNotPgTopExists) {
                currentRow.setUseUlStyleHideIfNotPgTop(true);
                currentRow.setHideIfNotPgTop(false);
            }
        } else if (rowType.equals("GroupHeader")) {
            // Group header rows default only the page-top pair, leaving the grid-part-1 settings
            // as parsed.
            if (! elementHideIfPgTopExists) {
                currentRow.setUseUlStyleHideIfPgTop(true);
                currentRow.setHideIfPgTop(false);
            }
            if (! elementHideIfNotPgTopExists) {
                currentRow.setUseUlStyleHideIfNotPgTop(true);
                currentRow.setHideIfNotPgTop(false);
            }            
        } else {
            // Any other row type has all four hide settings cleared, even those the document
            // supplied: such a row with <HideIfPgTop>true</HideIfPgTop> still ends with
            // HideIfPgTop false, because this runs after the children were read.
            currentRow.setUseUlStyleHideIfGridPt1(false);
            currentRow.setHideIfGridPt1(false);
            currentRow.setUseUlStyleHideIfNotGridPt1(false);
            currentRow.setHideIfNotGridPt1(false);
            currentRow.setUseUlStyleHideIfPgTop(false);
            currentRow.setHideIfPgTop(false);
            currentRow.setUseUlStyleHideIfNotPgTop(false);
            currentRow.setHideIfNotPgTop(false);
        }
    }
}
