/*
 * Reads the children of a no-data XML element from a SAX stream into a GridNoData object and an
 * optional VRSFootnote. populateGridNoData takes over the parser by installing this handler. From
 * then on, startElement clears the shared text buffer and records each child's "uls" attribute as
 * a use-UL-style flag, and endElement converts the buffered text into the matching property. Font
 * and colour values arrive as numeric ids that are resolved through the parent handler, which must
 * therefore be a ComponentContentHandler. Control returns to the parent when the NoDt end tag is
 * reached.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridNoData;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFootnote;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Handles one NoDt subtree per call to populateGridNoData; calling it again reuses the instance
 * and replaces the target object, while footnote state is reset at each Footnote start tag
 * instead.
 */
public class GridNoDataContentHandler extends SAXContentHandler
{    
    // === Members

    /** Current GridNoData instance */
    private GridNoData currentNoData;

    /** Current GridNoData Footnote instance */
    private VRSFootnote currentFootnote;
    /**
     * Set when any footnote child element ends. At the Footnote end tag it decides whether the
     * built footnote is attached, so an empty Footnote element leaves the GridNoData footnote as
     * it was.
     */
    private boolean footnotePopulated;
        
    // === Methods

    /**
     * Populates this handler
     */
    public void populateGridNoData(XMLReader parser, ContentHandler parent, GridNoData noData)
    {
        // Parent and parser are kept so that endElement can hand the parser back and resolve
        // mapped fonts and colours through the parent.
        this.parent = parent;
        this.parser = parser;
        currentNoData = noData;
        // From here on the parser sends its events to this handler, until the NoDt end tag
        // switches it back.
        parser.setContentHandler(this);
    }
    
    /**
     * Only sets the use-UL-style flags; the values themselves are set in endElement once the
     * element's text has been collected.
     */
    public void startElement(String namespaceURI, String localName, String 
            qName, Attributes attr) throws SAXException
    {
        // Clearing the buffer here means endElement reads only the text gathered since the most
        // recent start tag.
        contents.reset();
        
        // Get whether this is an ulStyle element
        boolean useULStyle = false;
        // A missing uls attribute leaves the flag false; only a present value is converted.
        String strUseULStyle = attr.getValue("uls");
        if (strUseULStyle != null)
        {
            useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
        }
        
        // Element names that match no branch, such as the footnote children, set no flag here.
        if (localName.equals("ShwNoDt"))
        {
            currentNoData.setUseUlStyleShowNoData(useULStyle);
        }
        else if (localName.equals("NoDtTxt"))
        {
            currentNoData.setUseUlStyleNoDataText(useULStyle);
        }
        else if (localName.equals("NoDtTxtAlgn"))
        {
            currentNoData.setUseUlStyleNoDataTextAlignment(useULStyle);
        }
        else if (localName.equals("NoDtFnt"))
        {
            // A combined font reference covers face, size and style, so the one flag is copied to
            // all three. A later NoDtFntFace, NoDtFntSz or NoDtFntStyl element overwrites the flag
            // for its own part.
            currentNoData.setUseUlStyleNoDataFontFace(useULStyle);
            currentNoData.setUseUlStyleNoDataFontSize(useULStyle);
            currentNoData.setUseUlStyleNoDataFontStyle(useULStyle);
        }
        else if (localName.equals("NoDtFntFace"))
        {
            currentNoData.setUseUlStyleNoDataFontFace(useULStyle);
        }
        else if (localName.equals("NoDtFntSz"))
        {
            currentNoData.setUseUlStyleNoDataFontSize(useULStyle);
        }
        else if (localName.equals("NoDtFntStyl"))
        {
            currentNoData.setUseUlStyleNoDataFontStyle(useULStyle);
        }
        else if (localName.equals("NoDtFntCase"))
        {
            currentNoData.setUseUlStyleNoDataFontCase(useULStyle);
        }
        else if (localName.equals("NoDtFntFGC"))
        {
            currentNoData.setUseUlStyleNoDataFontFGColour(useULStyle);
        }
        else if (localName.equals("NoDtFntBGC"))
        {
            currentNoData.setUseUlStyleNoDataFontBGColour(useULStyle);
        }
        else if (localName.equals("SpBfr"))
        {
        	currentNoData.setUseUlStyleSpacingBefore(useULStyle);
        }
        else if (localName.equals("SpAftr"))
        {
        	currentNoData.setUseUlStyleSpacingAfter(useULStyle);
        }
        else if (localName.equals("HidePrcHd"))
        {
        	currentNoData.setUseUlStyleHidePrecedingHeading(useULStyle);
        }
        else if (localName.equals("HideHdrs"))
        {
        	currentNoData.setUseUlStyleHideHeaders(useULStyle);
        }
        else if (localName.equals("HideTots"))
        {
        	currentNoData.setUseUlStyleHideTotals(useULStyle);
        }
        else if (localName.equals("HideCp"))
        {
        	currentNoData.setUseUlStyleHideCaption(useULStyle);
        }
        else if (localName.equals("Footnote"))
        {
            // The footnote's uls flag is recorded at the start tag, whether or not the footnote is
            // later attached.
            currentNoData.setUseUlStyleFootnote(useULStyle);
            
            // Initialise current Footnote
            currentFootnote = new VRSFootnote();
            footnotePopulated = false;
        }
    }

    /**
     * Maps each closing element's text onto GridNoData or the footnote being built; the NoDt end
     * tag hands the parser back to the parent.
     */
    public void endElement(String namespaceURI, String localName, String qName) 
            throws SAXException
    {
        // Read once before matching; container elements such as Footnote and NoDt do not use it.
        String strContents = contents.toString();
        
        if (localName.equals("ShwNoDt"))
        {
            currentNoData.setShowNoData(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals("NoDtTxt"))
        {
            currentNoData.setNoDataText(strContents);
        }
        else if (localName.equals("NoDtTxtAlgn"))
        {
            currentNoData.setNoDataTextAlignment(strContents);
        }
        else if (localName.equals("NoDtFnt"))
        {
            // The id is resolved to a full font definition through the parent, then split into
            // face, size and style because GridNoData stores them as three properties. A new
            // VRSFontFace gets the definition's name and a new VRSFontStyle gets its style, while
            // the size is copied directly.
            int fontId = VRMUtility.convertToInt(strContents, 0);
            // The cast throws ClassCastException if the parent given to populateGridNoData is not
            // a ComponentContentHandler; the same holds for every mapped lookup below.
            VRSFontDefinition fontDef = 
                ((ComponentContentHandler)this.parent).getMappedFontDef(fontId);
            
            VRSFontFace fontFace = new VRSFontFace();
            fontFace.setFontName(fontDef.getFontName());
            currentNoData.setNoDataFontFace(fontFace);
            
            currentNoData.setNoDataFontSize(fontDef.getFontSize());
            
            VRSFontStyle fontStyle = new VRSFontStyle();
            fontStyle.setFontStyle(fontDef.getFontStyle());
            currentNoData.setNoDataFontStyle(fontStyle);
        }
        else if (localName.equals("NoDtFntFace"))
        {
            // Unlike NoDtFnt, the face is passed on as returned by the parent, with no new
            // VRSFontFace built here.
            int fontFaceId = VRMUtility.convertToInt(strContents, 0);
            currentNoData.setNoDataFontFace(
                    ((ComponentContentHandler)parent).getMappedFontFace(fontFaceId));
        }
        else if (localName.equals("NoDtFntSz"))
        {
            // Size goes through convertToDouble, unlike the integer ids around it, so it is held
            // as a double.
            currentNoData.setNoDataFontSize(VRMUtility.convertToDouble(strContents, 0.0));
        }
        else if (localName.equals("NoDtFntStyl"))
        {
            int fontStyleId = VRMUtility.convertToInt(strContents, 0);
            currentNoData.setNoDataFontStyle(
                    ((ComponentContentHandler)parent).getMappedFontStyle(fontStyleId));
        }
        else if (localName.equals("NoDtFntCase"))
        {
            currentNoData.setNoDataFontCase(strContents);
        }
        else if (localName.equals("NoDtFntFGC"))
        {
            // Foreground and background share the parent's colour map, so the same id gives the
            // same colour in either role.
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentNoData.setNoDataFontFGColour(
                    ((ComponentContentHandler)parent).getMappedColour(colourId));
        }
        else if (localName.equals("NoDtFntBGC"))
        {
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentNoData.setNoDataFontBGColour(
                    ((ComponentContentHandler)parent).getMappedColour(colourId));
        }
        else if (localName.equals("SpBfr"))
        {
        	// Spacing values are converted as integers, unlike the double font size.
        	currentNoData.setSpacingBefore(VRMUtility.convertToInt(strContents, 0));
        }
        else if (localName.equals("SpAftr"))
        {
        	currentNoData.setSpacingAfter(VRMUtility.convertToInt(strContents, 0));
        }
        else if (localName.equals("HidePrcHd"))
        {
        	currentNoData.setHidePrecedingHeading(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals("HideHdrs"))
        {
        	currentNoData.setHideHeaders(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals("HideTots"))
        {
        	currentNoData.setHideTotals(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals("HideCp"))
        {
        	currentNoData.setHideCaption(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals("FnTxt"))
        {
            // Every footnote child marks the footnote as populated, even when its text is empty.
            footnotePopulated = true;
            currentFootnote.setFootnoteText(strContents);
        }
        else if (localName.equals("FnSymTyp"))
        {
            footnotePopulated = true;
            currentFootnote.setFootnoteSymType(strContents);
        }
        else if (localName.equals("FnSym"))
        {
            footnotePopulated = true;
            currentFootnote.setFootnoteSymbol(strContents);
        }
        else if (localName.equals("FnPos"))
        {
            footnotePopulated = true;
            currentFootnote.setFootnotePos(strContents);
        }
        else if (localName.equals("FnFnt"))
        {
            // Same font split as NoDtFnt, applied to the footnote instead of the GridNoData.
            footnotePopulated = true;
            int fontId = VRMUtility.convertToInt(strContents, 0);
            VRSFontDefinition fontDef = 
                ((ComponentContentHandler)this.parent).getMappedFontDef(fontId);
            
            VRSFontFace fontFace = new VRSFontFace();
            fontFace.setFontName(fontDef.getFontName());
            currentFootnote.setFootnoteFontFace(fontFace);
            
            currentFootnote.setFootnoteFontSize(fontDef.getFontSize());
            
            VRSFontStyle fontStyle = new VRSFontStyle();
            fontStyle.setFontStyle(fontDef.getFontStyle());
            currentFootnote.setFootnoteFontStyle(fontStyle);
        }
        else if (localName.equals("FnFntFace"))
        {
            footnotePopulated = true;
            int fontFaceId = VRMUtility.convertToInt(strContents, 0);
            currentFootnote.setFootnoteFontFace(
                    ((ComponentContentHandler)parent).getMappedFontFace(fontFaceId));
        }
        else if (localName.equals("FnFntSz"))
        {
            footnotePopulated = true;
            currentFootnote.setFootnoteFontSize(VRMUtility.convertToDouble(strContents, 0.0));
        }
        else if (localName.equals("FnFntStyl"))
        {
            footnotePopulated = true;
            int fontStyleId = VRMUtility.convertToInt(strContents, 0);
            currentFootnote.setFootnoteFontStyle(
                    ((ComponentContentHandler)parent).getMappedFontStyle(fontStyleId));
        }
        else if (localName.equals("FnFntFGC"))
        {
            footnotePopulated = true;
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentFootnote.setFootnoteFontFGColour(
                    ((ComponentContentHandler)parent).getMappedColour(colourId));
        }
        else if (localName.equals("Footnote"))
        {
            // A Footnote element with no recognised children is dropped, so currentNoData keeps
            // whatever footnote it already had.
            if (footnotePopulated)
            {
                currentNoData.setFootnote(currentFootnote);
            }
        }
        else if (localName.equals("NoDt"))
        {
            // Stop processing for this element
            parser.setContentHandler(parent);
        }
    }
}
