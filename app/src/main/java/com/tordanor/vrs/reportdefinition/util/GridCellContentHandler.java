/*
 * Fills one GridCell from the SAX events of a single cell element by taking over the parser from a
 * parent handler while that element is parsed. populateGridCell records the parent, the parser and
 * the target cell, then installs this handler. startElement clears the inherited contents buffer
 * and copies each style element's "uls" flag onto the cell. endElement turns the buffered text
 * into numbers, booleans, strings, or objects looked up by id through the parent, and stores them
 * on the cell or on a footnote being built. Closing the Cell element reinstalls the parent handler
 * so parsing continues there.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFootnote;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

// Content handler to handle parsing a single grid cell
public class GridCellContentHandler extends SAXContentHandler {
    /**
     * Must be a ComponentContentHandler: every id lookup in endElement casts it to that type, so
     * any other handler fails with ClassCastException at the first font, colour or border element.
     */
    private ContentHandler parent;
    /**
     * Target of every setter call. It is null until populateGridCell runs, so that call must come
     * before any parsing event reaches this handler.
     */
    private GridCell currentCell;
    /**
     * Created fresh at each Footnote start tag. The Fn* elements write into it, so they rely on
     * that start tag having run first.
     */
    private VRSFootnote currentFootnote;
    /**
     * Becomes true once any Fn* child element has ended since the last Footnote start tag. It
     * decides whether the footnote is attached to the cell when Footnote closes.
     */
    private boolean footnotePopulated;
    
    // Populate the given grid cell, under the control of the given parser and parent content handler
    public void populateGridCell(XMLReader parser, ContentHandler parent, GridCell cell) {
        // Kept so endElement can resolve mapped ids through it and give control back to it when
        // Cell closes.
        this.parent = parent;
        // Stored in the inherited parser field so endElement can switch the content handler back
        // later.
        this.parser = parser;
        // The cell is changed in place, so the caller sees every value through its own reference.
        this.currentCell = cell;
        
        // Set ourselves as the content handler
        parser.setContentHandler(this);
    };
    
    // Handle the start of an element
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr)
      throws SAXException {
        // Clear out the contents buffer
        contents.reset();

        // Handle the use upper level style attribute
        boolean useULStyle = false;
        // When the attribute is absent, useULStyle stays false. Any matching start tag therefore
        // still writes false over an earlier flag, for example a CelFntSz with no uls attribute
        // sets the font size flag to false.
        String strUseULStyle = attr.getValue("uls");
        if (strUseULStyle != null) {
            useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
        }

        // Update the required object depending on the element being parsed
        if (localName.equals("CelFnt")) {
            // CelFnt refers to one combined font definition, so its flag covers face, size and
            // style together. A later CelFntFace start tag would change only the face flag.
            currentCell.setUseUlStyleCellFontFace(useULStyle);
            currentCell.setUseUlStyleCellFontSize(useULStyle);
            currentCell.setUseUlStyleCellFontStyle(useULStyle);
        } else if (localName.equals("CelFntFace")) {
            currentCell.setUseUlStyleCellFontFace(useULStyle);
        } else if (localName.equals("CelFntSz")) {
            currentCell.setUseUlStyleCellFontSize(useULStyle);
        } else if (localName.equals("CelFntStyl")) {
            currentCell.setUseUlStyleCellFontStyle(useULStyle);
        } else if (localName.equals("CelFntCase")) {
            currentCell.setUseUlStyleCellFontCase(useULStyle);
        } else if (localName.equals("CelFGC")) {
            currentCell.setUseUlStyleCellFGColour(useULStyle);
        } else if (localName.equals("CelBGC")) {
            currentCell.setUseUlStyleCellBGColour(useULStyle);
        } else if (localName.equals("CelHAlgn")) {
            currentCell.setUseUlStyleCellHorizAlignment(useULStyle);
        } else if (localName.equals("CelVAlgn")) {
            currentCell.setUseUlStyleCellVertAlignment(useULStyle);
        } else if (localName.equals("CelTxtOtn")) {
            currentCell.setUseUlStyleCellTextOrientation(useULStyle);
        } else if (localName.equals("CelLnSp")) {
            currentCell.setUseUlStyleCellLineSpacing(useULStyle);
        } else if (localName.equals("CelParaSp")) {
            currentCell.setUseUlStyleCellParagraphSpacing(useULStyle);
        } else if (localName.equals("CelMgns")) {
            // A single flag covers all four margin elements (CelTMgn, CelBMgn, CelLMgn, CelRMgn)
            // that endElement reads.
            currentCell.setUseUlStyleCellMargins(useULStyle);
        } else if (localName.equals("CelTxtWrp")) {
            currentCell.setUseUlStyleCellTextWrapping(useULStyle);
        } else if (localName.equals("CelVal")) {
            currentCell.setUseUlStyleCellValue(useULStyle);
        } else if (localName.equals("CelValFmt")) {
            currentCell.setUseUlStyleCellValueFormat(useULStyle);
        } else if (localName.equals("CelRptCt")) {
            currentCell.setUseUlStyleCellRepeatCount(useULStyle);
        } else if (localName.equals("CelBdrs")) {
            // A single flag covers the four border elements CelTBdr, CelBBdr, CelLBdr and CelRBdr.
            currentCell.setUseUlStyleCellBorders(useULStyle);
        } else if (localName.equals("CelHideDupVals")) {
            currentCell.setUseUlStyleCellHideDupValues(useULStyle);
        } else if (localName.equals("CelRptValsOnPBr")) {
            currentCell.setUseUlStyleCellRepeatValuesOnPageBreak(useULStyle);
        } else if (localName.equals("CelRptTxt")) {
            currentCell.setUseUlStyleCellRepeatText(useULStyle);
        } else if (localName.equals("CelSpns")) {
            // A single flag covers both CelRwSpn and CelColSpn. Those two elements have no
            // start-tag case of their own.
            currentCell.setUseUlStyleCellSpans(useULStyle);
        } else if (localName.equals("HideRowIfEmpt")) {
            currentCell.setUseUlStyleHideRowIfEmpty(useULStyle);
        } else if (localName.equals("HideColIfEmpt")) {
            currentCell.setUseUlStyleHideColIfEmpty(useULStyle);
        } else if (localName.equals("Footnote")) {
            currentCell.setUseUlStyleFootnote(useULStyle);
            
            // A new object per Footnote element keeps values from an earlier footnote out of this
            // one. The flag is reset so an empty Footnote element adds nothing.
            currentFootnote = new VRSFootnote();
            footnotePopulated = false;
        }
    };
    
    // Handle the end of an element
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {
        // Holds only the text buffered since the most recent start tag, because startElement
        // resets the buffer every time. For a container such as Footnote, this is just the text
        // after its last child element.
        String strContents = contents.toString();
                
        // Update the required object depending on the end element
        if (localName.equals("CelFnt")) {
            // 0 is passed as the fallback value for text that is not a number. The result is used
            // as a key into the parent's font definition mapping.
            Integer fontId = VRMUtility.convertToInt(strContents, 0);
            VRSFontDefinition fontDef = ((ComponentContentHandler)parent).getMappedFontDef(fontId);
            
            // Face, size and style are copied out of the shared definition into new objects, so
            // the cell never holds the definition itself. This matches the three flags that CelFnt
            // set in startElement.
            VRSFontFace fontFace = new VRSFontFace();
            fontFace.setFontName(fontDef.getFontName());
            currentCell.setCellFontFace(fontFace);
            currentCell.setCellFontSize(fontDef.getFontSize());
            
            VRSFontStyle fontStyle = new VRSFontStyle();
            fontStyle.setFontStyle(fontDef.getFontStyle());
            currentCell.setCellFontStyle(fontStyle);
        } else if (localName.equals("CelFntFace")) {
            // The face is resolved by id from the parent's mapping, unlike CelFnt, which copies
            // parts of a whole definition.
            int fontFaceId = VRMUtility.convertToInt(strContents, 0);
            currentCell.setCellFontFace(((ComponentContentHandler)parent).getMappedFontFace(fontFaceId));
        } else if (localName.equals("CelFntSz")) {
            currentCell.setCellFontSize(VRMUtility.convertToDouble(strContents, 0.0));           
        } else if (localName.equals("CelFntStyl")) {
            int fontStyleId = VRMUtility.convertToInt(strContents, 0);
            currentCell.setCellFontStyle(((ComponentContentHandler)parent).getMappedFontStyle(fontStyleId));
        } else if (localName.equals("CelFntCase")) {
            // Trimmed so whitespace around the element text is not stored. The same applies to the
            // alignment, orientation, value and format strings below.
            currentCell.setCellFontCase(strContents.trim());
        } else if (localName.equals("CelUseRwFntFGC")) {
            // No start-tag case exists for this element, so it has no "uls" flag. Only its boolean
            // value is recorded.
            currentCell.setCellUseRowFontFGColour(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("CelFntFGC")) {
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentCell.setCellFontFGColour(((ComponentContentHandler)parent).getMappedColour(colourId));
            
        } else if (localName.equals("CelUseRwFntBGC")) {
            currentCell.setCellUseRowFontBGColour(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("CelFntBGC")) {
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentCell.setCellFontBGColour(((ComponentContentHandler)parent).getMappedColour(colourId));
        } else if (localName.equals("CelHAlgn")) {
            currentCell.setCellHorizAlignment(strContents.trim());
        } else if (localName.equals("CelVAlgn")) {
            currentCell.setCellVertAlignment(strContents.trim());
        } else if (localName.equals("CelTxtOtn")) {
            currentCell.setCellTextOrientation(strContents.trim());
        } else if (localName.equals("CelLnSpFlg")) {
            // The spacing mode and its numeric amount come from separate elements. Each is stored
            // independently, whatever order they arrive in.
            currentCell.setCellLineSpacingFlag(strContents.trim());
        } else if (localName.equals("CelLnSpVal")) {
            // 0.0 is the fallback for the spacing amount and for the paragraph spacing and margin
            // values below.
            currentCell.setCellLineSpacingVal(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("CelParaSpBfr")) {
            currentCell.setCellParagraphSpacingBefore(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("CelParaSpAftr")) {
            currentCell.setCellParagraphSpacingAfter(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("CelTMgn")) {
            currentCell.setCellMarginTop(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("CelBMgn")) {
            currentCell.setCellMarginBottom(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("CelLMgn")) {
            currentCell.setCellMarginLeft(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("CelRMgn")) {
            currentCell.setCellMarginRight(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("CelTxtWrp")) {
            currentCell.setCellTextWrapping(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("CelVal")) {
            currentCell.setCellValue(strContents.trim());
        } else if (localName.equals("CelValFmt")) {
            currentCell.setCellValueFormat(strContents.trim());
        } else if (localName.equals("CelRptCt")) {
            // The repeat count is kept as trimmed text and not converted to a number.
            currentCell.setCellRepeatCount(strContents.trim());
        } else if (localName.equals("CelTBdr")) {
            int borderId = VRMUtility.convertToInt(strContents, 0);
            // Each side's border is resolved by id through the parent's mapping. The four sides
            // are handled the same way and independently.
            currentCell.setCellBorderTop(((ComponentContentHandler)parent).getMappedBorder(borderId));
        } else if (localName.equals("CelBBdr")) {
            int borderId = VRMUtility.convertToInt(strContents, 0);
            currentCell.setCellBorderBottom(((ComponentContentHandler)parent).getMappedBorder(borderId));
        } else if (localName.equals("CelLBdr")) {
            int borderId = VRMUtility.convertToInt(strContents, 0);
            currentCell.setCellBorderLeft(((ComponentContentHandler)parent).getMappedBorder(borderId));
        } else if (localName.equals("CelRBdr")) {
            int borderId = VRMUtility.convertToInt(strContents, 0);
            currentCell.setCellBorderRight(((ComponentContentHandler)parent).getMappedBorder(borderId));
        } else if (localName.equals("CelHideDupVals")) {
            currentCell.setCellHideDupValues(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("CelRptValsOnPBr")) {
            currentCell.setCellRepeatValuesOnPageBreak(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("CelRptTxt")) {
            // Not trimmed, unlike the other text values, so leading and trailing whitespace in the
            // repeat text is kept.
            currentCell.setCellRepeatText(strContents);
        } else if (localName.equals("CelRwSpn")) {
            // 0 is the fallback when the span text is not a number, for both row and column spans.
            currentCell.setCellRowSpan(VRMUtility.convertToInt(strContents, 0));
        } else if (localName.equals("CelColSpn")) {
            currentCell.setCellColSpan(VRMUtility.convertToInt(strContents, 0));
        } else if (localName.equals("HideRowIfEmpt")) {
            currentCell.setHideRowIfEmpty(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("HideColIfEmpt")) {
            currentCell.setHideColIfEmpty(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("FnTxt")) {
            // Any Fn* element marks the footnote as populated, even when its text is empty.
            footnotePopulated = true;
            currentFootnote.setFootnoteText(strContents);
        } else if (localName.equals("FnSymTyp")) {
            footnotePopulated = true;
            currentFootnote.setFootnoteSymType(strContents);
        } else if (localName.equals("FnSym")) {
            footnotePopulated = true;
            currentFootnote.setFootnoteSymbol(strContents);
        } else if (localName.equals("FnPos")) {
            footnotePopulated = true;
            currentFootnote.setFootnotePos(strContents);
        } else if (localName.equals("FnFnt")) {
            footnotePopulated = true;
            
            // Same copying as CelFnt, but the face, size and style go to the footnote instead of
            // the cell.
            int fontId = VRMUtility.convertToInt(strContents, 0);
            VRSFontDefinition fontDef = ((ComponentContentHandler)parent).getMappedFontDef(fontId);
            
            VRSFontFace fontFace = new VRSFontFace();
            fontFace.setFontName(fontDef.getFontName());
            currentFootnote.setFootnoteFontFace(fontFace);
            currentFootnote.setFootnoteFontSize(fontDef.getFontSize());
            
            VRSFontStyle fontStyle = new VRSFontStyle();
            fontStyle.setFontStyle(fontDef.getFontStyle());
            currentFootnote.setFootnoteFontStyle(fontStyle);
        } else if (localName.equals("FnFntFace")) {
            // A face id read after FnFnt replaces the face that FnFnt copied, because the last
            // element to close wins.
            footnotePopulated = true;
            int fontFaceId = VRMUtility.convertToInt(strContents, 0);
            currentFootnote.setFootnoteFontFace(((ComponentContentHandler)parent).getMappedFontFace(fontFaceId));
        } else if (localName.equals("FnFntSz")) {
            footnotePopulated = true;
            currentFootnote.setFootnoteFontSize(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("FnFntStyl")) {
            footnotePopulated = true;
            int fontStyleId = VRMUtility.convertToInt(strContents, 0);
            currentFootnote.setFootnoteFontStyle(((ComponentContentHandler)parent).getMappedFontStyle(fontStyleId));
        } else if (localName.equals("FnFntFGC")) {
            footnotePopulated = true;
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentFootnote.setFootnoteFontFGColour(((ComponentContentHandler)parent).getMappedColour(colourId));
        } else if (localName.equals("Footnote")) {
            // Only set the footnote if it has been populated
            if (footnotePopulated) {
                // A Footnote with no Fn* children leaves any earlier footnote on the cell in
                // place. For example, a self-closed Footnote with uls="true" only sets the
                // footnote's uls flag.
                currentCell.setFootnote(currentFootnote);
            }
        } else if (localName.equals("Cell")) {
            // We are done - hand control back to the parent content handler
            parser.setContentHandler(parent);
        }
    };    
}
