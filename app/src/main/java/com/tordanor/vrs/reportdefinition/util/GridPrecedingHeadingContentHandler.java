/*
 * Reads the children of a grid preceding-heading element from a SAX stream into a
 * GridPrecedingHeading supplied by the caller. A parent handler hands over control through
 * populatePrecedingHeading, which installs this handler on the reader. From then on, startElement
 * records each child's "uls" attribute as a use-underlying-style flag, and endElement converts
 * that child's collected text into a value on the heading. Numeric font, colour and border ids are
 * resolved through the parent's lookup methods, so the parent must be a ComponentContentHandler.
 * When the PrcHd end tag arrives, the reader is given back to the parent.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridPrecedingHeading;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFootnote;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * All instance state belongs to the heading currently being filled, so one instance serves one
 * PrcHd element at a time.
 */
public class GridPrecedingHeadingContentHandler extends SAXContentHandler {
    
    /**
     * Handler to restore on the reader once PrcHd closes; it is also cast to
     * ComponentContentHandler to look up font, colour and border ids by number.
     */
    private ContentHandler parent;
    private GridPrecedingHeading currentPrecedingHeading;
    /**
     * Footnote under construction, created fresh at each Footnote start tag and attached to the
     * heading only at the matching end tag.
     */
    private VRSFootnote currentFootnote;
    /**
     * Becomes true when any footnote child (FnTxt, FnSym, FnFnt and so on) closes, so an empty
     * Footnote element leaves the heading's footnote untouched.
     */
    private boolean footnotePopulated;
    /**
     * Set when an older-layout HdAlgn, SpBfr or SpAftr element is seen; populatePrecedingHeading
     * does not reset it, so once true it stays true for the life of this instance.
     */
    private boolean xmlUpgraded = false;
    
    /**
     * @return true if an upgrade is required
     */
    public boolean xmlUpgraded() {
        return xmlUpgraded;
    }
    
    /**
     * Processes events for a Grid PrecedingHeading element
     */
    public void populatePrecedingHeading(XMLReader parser, ContentHandler parent, GridPrecedingHeading precedingHeading) {
        // The parent and reader are kept so that the PrcHd end tag can switch the reader back;
        // until then every event goes to this handler.
        this.parent = parent;
        this.parser = parser;
        currentPrecedingHeading = precedingHeading;
        parser.setContentHandler(this);
    }
    
    
    /**
     * Process opening tags
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
        
        // Clearing the inherited buffer here means endElement sees only text received after the
        // most recent start tag, so a value never carries text from an earlier sibling.
        contents.reset();
        
        // A missing uls attribute counts as false, so every matching start tag below writes its
        // flag, either true or false.
        boolean useULStyle = false;
        String strUseULStyle = attr.getValue("uls");
        if (strUseULStyle != null ) {
            useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
        }
        
        if (localName.equals("ShwPrcHd")) {
            currentPrecedingHeading.setUseUlStyleShowPrecedingHeading(useULStyle);
        } else if (localName.equals("Hd")) {
            currentPrecedingHeading.setUseUlStyleHeadingText(useULStyle);
        } else if (localName.equals("HdFnt")) {
            // The combined HdFnt element stands for face, size and style together, so its single
            // uls value is copied to all three flags.
            currentPrecedingHeading.setUseUlStyleHeadingFontFace(useULStyle);
            currentPrecedingHeading.setUseUlStyleHeadingFontSize(useULStyle);
            currentPrecedingHeading.setUseUlStyleHeadingFontStyle(useULStyle);
        } else if (localName.equals("HdFntFace")) {
            currentPrecedingHeading.setUseUlStyleHeadingFontFace(useULStyle);
        } else if (localName.equals("HdFntSz")) {
            currentPrecedingHeading.setUseUlStyleHeadingFontSize(useULStyle);
        } else if (localName.equals("HdFntStyl")) {
            currentPrecedingHeading.setUseUlStyleHeadingFontStyle(useULStyle);
        } else if (localName.equals("HdFntCase")) {
            currentPrecedingHeading.setUseUlStyleHeadingFontCase(useULStyle);
        } else if (localName.equals("HdFntFGC")) {
            currentPrecedingHeading.setUseUlStyleFgColour(useULStyle);
        } else if (localName.equals("HdFntBGC")) {
            currentPrecedingHeading.setUseUlStyleBgColour(useULStyle);
        } else if (localName.equals("HdAlgn")) {
            // HdAlgn is the single-alignment element: its uls goes to the horizontal flag,
            // vertical alignment is always marked as using the underlying style, and the document
            // is reported as needing an upgrade.
            xmlUpgraded = true;
            currentPrecedingHeading.setUseUlStyleHeadingHorizAlignment(useULStyle);
            currentPrecedingHeading.setUseUlStyleHeadingVertAlignment(true);
        } else if (localName.equals("HdHAlgn")) {
            currentPrecedingHeading.setUseUlStyleHeadingHorizAlignment(useULStyle);
        } else if (localName.equals("HdVAlgn")) {
            currentPrecedingHeading.setUseUlStyleHeadingVertAlignment(useULStyle);
        } else if (localName.equals("SpBfr") || localName.equals("SpAftr")) {
            xmlUpgraded = true;
            // The indent flag is only ever raised here, never cleared, so SpBfr uls="true"
            // followed by SpAftr uls="false" leaves it true.
            if (useULStyle) {
                currentPrecedingHeading.setUseUlStyleHeadingIndents(useULStyle);                 
            }
            // Width, height, line spacing and borders have no counterpart alongside SpBfr and
            // SpAftr, so they are forced to follow the underlying style.
            currentPrecedingHeading.setUseUlStyleHeadingWidth(true);
            currentPrecedingHeading.setUseUlStyleHeadingHeight(true);
            currentPrecedingHeading.setUseUlStyleHeadingLineSpacing(true);
            currentPrecedingHeading.setUseUlStyleHeadingBorders(true);
        } else if (localName.equals("HdWd")) {
            currentPrecedingHeading.setUseUlStyleHeadingWidth(useULStyle);                 
        } else if (localName.equals("HdHt")) {
            currentPrecedingHeading.setUseUlStyleHeadingHeight(useULStyle);                 
        } else if (localName.equals("HdLnSp")) {
            currentPrecedingHeading.setUseUlStyleHeadingLineSpacing(useULStyle);                 
        } else if (localName.equals("HdInds")) {
            currentPrecedingHeading.setUseUlStyleHeadingIndents(useULStyle);                 
        } else if (localName.equals("HdBdrs")) {
            currentPrecedingHeading.setUseUlStyleHeadingBorders(useULStyle);                 
        } else if (localName.equals("Footnote")) {
            currentPrecedingHeading.setUseUlStyleFootnote(useULStyle);
            // Each Footnote start replaces the footnote object, so a second Footnote element
            // builds a new footnote rather than adding to the first.
            currentFootnote = new VRSFootnote();
            footnotePopulated = false;
        }
    }
    
    
    /**
     * Process closing tags
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        
        String strContents = contents.toString();
        
        if (localName.equals("ShwPrcHd")) {
            currentPrecedingHeading.setShowPrecedingHeading(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("Hd")) {
            // Heading text is trimmed, unlike FnTxt footnote text, which is stored as received.
            currentPrecedingHeading.setHeadingText(strContents.trim());
        } else if (localName.equals("HdFnt")) {
            // The id is parsed with 0 as the default. The parent's font definition for that id is
            // then split into a new face object carrying only the name, the size, and a new style
            // object. Example: <HdFnt uls="true">3</HdFnt> sets all three flags true and copies
            // the name, size and style of font definition 3.
            int fontId = VRMUtility.convertToInt(strContents, 0);
            // The cast throws ClassCastException if the parent is not a ComponentContentHandler.
            VRSFontDefinition fontDef = ((ComponentContentHandler) parent).getMappedFontDef(fontId);            
            VRSFontFace fontFace = new VRSFontFace();
            fontFace.setFontName(fontDef.getFontName());
            currentPrecedingHeading.setHeadingFontFace(fontFace);
            currentPrecedingHeading.setHeadingFontSize(fontDef.getFontSize());
            VRSFontStyle fontStyle = new VRSFontStyle();
            fontStyle.setFontStyle(fontDef.getFontStyle());
            currentPrecedingHeading.setHeadingFontStyle(fontStyle);
        } else if (localName.equals("HdFntFace")){
            int fontFaceId = VRMUtility.convertToInt(strContents, 0);
            currentPrecedingHeading.setHeadingFontFace(((ComponentContentHandler) parent).getMappedFontFace(fontFaceId));
        } else if (localName.equals("HdFntSz")){
            currentPrecedingHeading.setHeadingFontSize(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("HdFntStyl")){
            int fontStyleId = VRMUtility.convertToInt(strContents, 0);
            currentPrecedingHeading.setHeadingFontStyle(((ComponentContentHandler) parent).getMappedFontStyle(fontStyleId));            
        } else if (localName.equals("HdFntCase")){
            currentPrecedingHeading.setHeadingFontCase(strContents.trim());
        } else if (localName.equals("HdFntFGC")) {
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentPrecedingHeading.setFgColour(((ComponentContentHandler) parent).getMappedColour(colourId));
        } else if (localName.equals("HdFntBGC")) {
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentPrecedingHeading.setBgColour(((ComponentContentHandler) parent).getMappedColour(colourId));
        } else if (localName.equals("HdAlgn")){
            // HdAlgn writes the same horizontal field as HdHAlgn, so whichever closes later wins.
            currentPrecedingHeading.setHeadingHorizAlignment(strContents.trim());
        } else if (localName.equals("HdHAlgn")){
            currentPrecedingHeading.setHeadingHorizAlignment(strContents.trim());
        } else if (localName.equals("HdVAlgn")){
            currentPrecedingHeading.setHeadingVertAlignment(strContents.trim());
        } else if (localName.equals("SpBfr")){
            // SpBfr and SpAftr write the top and bottom indents from a whole number, while HdIndTp
            // and HdIndBm write the same fields from a decimal; the element that closes later
            // wins.
            currentPrecedingHeading.setHeadingIndentTop(VRMUtility.convertToInt(strContents, 0));
        } else if (localName.equals("SpAftr")){
            currentPrecedingHeading.setHeadingIndentBottom(VRMUtility.convertToInt(strContents, 0));
        } else if (localName.equals("HdWdType")){
            currentPrecedingHeading.setHeadingWidthType(strContents.trim());
        } else if (localName.equals("HdWdVal")){
            currentPrecedingHeading.setHeadingWidthVal(VRMUtility.convertToDouble(strContents.trim(), 0.0));
        } else if (localName.equals("HdHtType")){
            currentPrecedingHeading.setHeadingHeightType(strContents.trim());
        } else if (localName.equals("HdHtVal")){
            currentPrecedingHeading.setHeadingHeightVal(VRMUtility.convertToDouble(strContents.trim(), 0.0));
        } else if (localName.equals("HdLnSpType")){
            currentPrecedingHeading.setHeadingLineSpacingType(strContents.trim());
        } else if (localName.equals("HdLnSpVal")){
            currentPrecedingHeading.setHeadingLineSpacingVal(VRMUtility.convertToDouble(strContents.trim(), 0.0));
        } else if (localName.equals("HdIndTp")){
            currentPrecedingHeading.setHeadingIndentTop(VRMUtility.convertToDouble(strContents.trim(), 0.0));
        } else if (localName.equals("HdIndBm")){
            currentPrecedingHeading.setHeadingIndentBottom(VRMUtility.convertToDouble(strContents.trim(), 0.0));
        } else if (localName.equals("HdIndLt")){
            currentPrecedingHeading.setHeadingIndentLeft(VRMUtility.convertToDouble(strContents.trim(), 0.0));
        } else if (localName.equals("HdIndRt")){
            currentPrecedingHeading.setHeadingIndentRight(VRMUtility.convertToDouble(strContents.trim(), 0.0));
        } else if (localName.equals("HdTBdr")) {
            // All four border sides are resolved through the parent's border map in the same way.
            int borderId = VRMUtility.convertToInt(strContents, 0);
            currentPrecedingHeading.setHeadingBorderTop(((ComponentContentHandler) parent).getMappedBorder(borderId));
        } else if (localName.equals("HdBBdr")) {
            int borderId = VRMUtility.convertToInt(strContents, 0);
            currentPrecedingHeading.setHeadingBorderBottom(((ComponentContentHandler) parent).getMappedBorder(borderId));
        } else if (localName.equals("HdLBdr")) {
            int borderId = VRMUtility.convertToInt(strContents, 0);
            currentPrecedingHeading.setHeadingBorderLeft(((ComponentContentHandler) parent).getMappedBorder(borderId));
        } else if (localName.equals("HdRBdr")) {
            int borderId = VRMUtility.convertToInt(strContents, 0);
            currentPrecedingHeading.setHeadingBorderRight(((ComponentContentHandler) parent).getMappedBorder(borderId));
        } else if (localName.equals("FnTxt")) {
            // Each footnote child marks the footnote as having content, which is what lets it be
            // attached when Footnote closes.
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
            int fontId = VRMUtility.convertToInt(strContents, 0);
            VRSFontDefinition fontDef = ((ComponentContentHandler) parent).getMappedFontDef(fontId);            
            VRSFontFace fontFace = new VRSFontFace();
            fontFace.setFontName(fontDef.getFontName());
            currentFootnote.setFootnoteFontFace(fontFace);
            currentFootnote.setFootnoteFontSize(fontDef.getFontSize());
            VRSFontStyle fontStyle = new VRSFontStyle();
            fontStyle.setFontStyle(fontDef.getFontStyle());
            currentFootnote.setFootnoteFontStyle(fontStyle);
        } else if (localName.equals("FnFntFace")) {
            footnotePopulated = true;
            int fontFaceId = VRMUtility.convertToInt(strContents, 0);
            currentFootnote.setFootnoteFontFace(((ComponentContentHandler) parent).getMappedFontFace(fontFaceId));
        } else if (localName.equals("FnFntSz")) {
            footnotePopulated = true;
            currentFootnote.setFootnoteFontSize(VRMUtility.convertToDouble(strContents,0.0));
        } else if (localName.equals("FnFntStyl")) {
            footnotePopulated = true;
            int fontStyleId = VRMUtility.convertToInt(strContents, 0);
            currentFootnote.setFootnoteFontStyle(((ComponentContentHandler) parent).getMappedFontStyle(fontStyleId));
        } else if (localName.equals("FnFntFGC")) {
            footnotePopulated = true;
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentFootnote.setFootnoteFontFGColour(((ComponentContentHandler) parent).getMappedColour(colourId));
        } else if (localName.equals("Footnote")) {
            // A Footnote with no recognised children is dropped, leaving any footnote the heading
            // already held.
            if (footnotePopulated) {
                currentPrecedingHeading.setFootnote(currentFootnote);
            }
        } else if (localName.equals("PrcHd")) {
            // Closing PrcHd ends this handler's turn, and events that follow go to the parent
            // again. Tags not listed above change nothing.
            parser.setContentHandler(parent);
        }
    }
    
}
