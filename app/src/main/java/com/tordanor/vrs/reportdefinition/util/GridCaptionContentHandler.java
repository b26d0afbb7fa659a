/*
 * Reads a grid caption and its optional footnote while acting, for a time, as the XMLReader's
 * content handler. populateGridCaption installs it. startElement stores each element's uls
 * attribute as a per-setting flag on the caption, and endElement parses the element's text into
 * that setting. Font and colour ids are resolved through the parent, which must be a
 * ComponentContentHandler. Footnote fields gather on a new VRSFootnote that is attached only if at
 * least one field was read, and the closing Cp element returns events to the parent.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCaption;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFootnote;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * <p>reads in grid Caption contents from created XML,
 * and places caption info (including footnote) 
 * on the caption defined via
 * populateGridCaption() before processing 
 * any startElement()/endElement() calls... 
 * once the caption end is reached, passes control
 * back to parent content handler</p>
 * 
 */
public class GridCaptionContentHandler extends SAXContentHandler {

    /**
     * Receives events again once Cp closes, and supplies the font definition, font face, font
     * style and colour mappings.
     */
    private ContentHandler parent;
    private GridCaption currentCaption;
    /**
     * Only the start of a Footnote element creates this object, so the Fn elements must appear
     * inside a Footnote element.
     */
    private VRSFootnote currentFootnote;
    private boolean footnotePopulated; //stores whether footnote has been populate with data, needed to determine whether to pass footnote back to caption or not

    /**
     * <p>sets the parent Content handler instance to control, 
     * the grid caption to append content data to, and
     * the XMLReader we are using, for consistency when
     * redirecting ContentHandler instance usage</p>
     * 
     * @param parser
     * @param parent
     * @param caption
     */
    public void populateGridCaption(XMLReader parser, ContentHandler parent, GridCaption caption) {
        this.parent = parent;
        this.parser = parser;
        this.currentCaption = caption;
        // After this call the reader delivers events here, so it must run before the caption's
        // child elements are parsed.
        parser.setContentHandler(this); 

    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes attr) throws SAXException {  
        contents.reset(); // clear cache
        // Every element's uls attribute is read, but only the elements named below store it. An
        // absent attribute means false: CpTxt with uls true sets the caption-text flag to true,
        // and CpTxt without the attribute sets it to false.
        boolean useULStyle = false;//in case attribute not present
        String strUseULStyle = attr.getValue("uls"); 
        if (strUseULStyle != null) {
            useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
        }
        if (localName.equals("ShwCp")) {
            currentCaption.setUseUlStyleShowCaption(useULStyle);
        } else if (localName.equals("CpTxt")) {
            currentCaption.setUseUlStyleCaptionText(useULStyle);
        } else if (localName.equals("CpAlgn")) {
            currentCaption.setUseUlStyleCaptionAlignment(useULStyle);
        } else if (localName.equals("CpFnt")) {
            // CpFnt covers face, size and style together, so it sets all three flags; a later
            // CpFntFace, CpFntSz or CpFntStyl overwrites the matching flag.
            currentCaption.setUseUlStyleCaptionFontFace(useULStyle);
            currentCaption.setUseUlStyleCaptionFontSize(useULStyle);
            currentCaption.setUseUlStyleCaptionFontStyle(useULStyle);
        } else if (localName.equals("CpFntFace")) {
            currentCaption.setUseUlStyleCaptionFontFace(useULStyle);
        } else if (localName.equals("CpFntSz")) {
            currentCaption.setUseUlStyleCaptionFontSize(useULStyle);
        } else if (localName.equals("CpFntStyl")) {
            currentCaption.setUseUlStyleCaptionFontStyle(useULStyle);
        } else if (localName.equals("CpFntCase")) {
            currentCaption.setUseUlStyleCaptionFontCase(useULStyle);
        } else if (localName.equals("CpFntFGC")) {
            currentCaption.setUseUlStyleCaptionFontFGColour(useULStyle);
        } else if (localName.equals("CpFntBGC")) {
            currentCaption.setUseUlStyleCaptionFontBGColour(useULStyle);
        } else if (localName.equals("SpBfr")) {
            currentCaption.setUseUlStyleSpacingBefore(useULStyle);
        } else if (localName.equals("SpAftr")) {
            currentCaption.setUseUlStyleSpacingAfter(useULStyle);
        } else if (localName.equals("Footnote")) {
            // Each Footnote start discards any earlier footnote object and clears the populated
            // flag, so fields from a previous footnote never carry over.
            currentCaption.setUseUlStyleFootnote(useULStyle);
            this.currentFootnote = new VRSFootnote();
            this.footnotePopulated = false;
        }
    }//startElement

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        // Text collected since the latest startElement; element names not listed are ignored.
        String strContents = contents.toString();
        if (localName.equals("ShwCp")) {
            currentCaption.setShowCaption(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("CpTxt")) {
            currentCaption.setCaptionText(strContents);
        } else if (localName.equals("CpAlgn")) {
            currentCaption.setCaptionAlignment(strContents);
        } else if (localName.equals("CpFnt")) {
            // One font id expands into three settings: a new VRSFontFace that carries only the
            // mapped font name, the mapped size, and a new VRSFontStyle that carries the mapped
            // style. A later CpFntFace, CpFntSz or CpFntStyl replaces the matching part, because
            // whichever end event comes last wins.
            int fontId = VRMUtility.convertToInt(strContents, 0);
            VRSFontDefinition fontDef = ((ComponentContentHandler)parent).getMappedFontDef(fontId);
            VRSFontFace fontFace = new VRSFontFace();
            fontFace.setFontName(fontDef.getFontName());
            currentCaption.setCaptionFontFace(fontFace);
            currentCaption.setCaptionFontSize(fontDef.getFontSize());
            VRSFontStyle fontStyle = new VRSFontStyle();
            fontStyle.setFontStyle(fontDef.getFontStyle());
            currentCaption.setCaptionFontStyle(fontStyle);
        } else if (localName.equals("CpFntFace")) {
            int fontFaceId = VRMUtility.convertToInt(strContents, 0);
            currentCaption.setCaptionFontFace(((ComponentContentHandler)parent).getMappedFontFace(fontFaceId));
        } else if (localName.equals("CpFntSz")) {
            // Numeric text and ids are converted with 0.0 or 0 passed as the fallback value.
            currentCaption.setCaptionFontSize(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("CpFntStyl")) {
            int fontStyleId = VRMUtility.convertToInt(strContents, 0);
            currentCaption.setCaptionFontStyle(((ComponentContentHandler)parent).getMappedFontStyle(fontStyleId));
        } else if (localName.equals("CpFntCase")) {
            currentCaption.setCaptionFontCase(strContents);
        } else if (localName.equals("CpFntFGC")) {
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentCaption.setCaptionFontFGColour(((ComponentContentHandler)parent).getMappedColour(colourId));
        } else if (localName.equals("CpFntBGC")) {
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentCaption.setCaptionFontBGColour(((ComponentContentHandler)parent).getMappedColour(colourId));
        } else if (localName.equals("SpBfr")) {
            currentCaption.setSpacingBefore(VRMUtility.convertToInt(strContents, 0));
        } else if (localName.equals("SpAftr")) {
            currentCaption.setSpacingAfter(VRMUtility.convertToInt(strContents, 0));
        } else if (localName.equals("FnTxt")) {
          // Every footnote field sets footnotePopulated, so any one of them is enough for the
          // footnote to be attached when Footnote closes.
          this.footnotePopulated = true;
          this.currentFootnote.setFootnoteText(strContents);
        } else if (localName.equals("FnSymTyp")) {
          this.footnotePopulated = true;
          this.currentFootnote.setFootnoteSymType(strContents);
        } else if (localName.equals("FnSym")) {
          this.footnotePopulated = true;
          this.currentFootnote.setFootnoteSymbol(strContents);
        } else if (localName.equals("FnPos")) {
          this.footnotePopulated = true;
          this.currentFootnote.setFootnotePos(strContents);
        } else if (localName.equals("FnFnt")) {
          this.footnotePopulated = true;
          // Same three-part font expansion as CpFnt, applied to the footnote instead of the
          // caption.
          int fontId = VRMUtility.convertToInt(strContents, 0);
          VRSFontDefinition fontDef = ((ComponentContentHandler)parent).getMappedFontDef(fontId);
          VRSFontFace fontFace = new VRSFontFace();
          fontFace.setFontName(fontDef.getFontName());
          this.currentFootnote.setFootnoteFontFace(fontFace);
          this.currentFootnote.setFootnoteFontSize(fontDef.getFontSize());
          VRSFontStyle fontStyle = new VRSFontStyle();
          fontStyle.setFontStyle(fontDef.getFontStyle());
          this.currentFootnote.setFootnoteFontStyle(fontStyle);
        } else if (localName.equals("FnFntFace")) {
          this.footnotePopulated = true;
          int fontFaceId = VRMUtility.convertToInt(strContents, 0);
          this.currentFootnote.setFootnoteFontFace(((ComponentContentHandler)parent).getMappedFontFace(fontFaceId));
        } else if (localName.equals("FnFntSz")) {
          this.footnotePopulated = true;
          this.currentFootnote.setFootnoteFontSize(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("FnFntStyl")) {
          this.footnotePopulated = true;
          int fontStyleId = VRMUtility.convertToInt(strContents, 0);
          this.currentFootnote.setFootnoteFontStyle(((ComponentContentHandler)parent).getMappedFontStyle(fontStyleId));
        } else if (localName.equals("FnFntFGC")) {
          this.footnotePopulated = true;
          int colourId = VRMUtility.convertToInt(strContents, 0);
          this.currentFootnote.setFootnoteFontFGColour(((ComponentContentHandler)parent).getMappedColour(colourId));
      } else if (localName.equals("Footnote")) {
          // A Footnote element with no field children leaves the caption's existing footnote
          // unchanged.
          if (this.footnotePopulated) {
              this.currentCaption.setFootnote(this.currentFootnote);
          }
        } else if (localName.equals("Cp")) { //end element reached, transfer parsing back control to parent
            // This handler consumes the Cp end event itself; the parent receives only the events
            // that follow it.
            parser.setContentHandler(parent);
        } 
    }//endElement

}//end class specification GridCaptionContentHandler
