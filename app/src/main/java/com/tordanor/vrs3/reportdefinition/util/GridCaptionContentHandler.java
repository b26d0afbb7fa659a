/*
 * Fills a GridCaption, and optionally its footnote, from the XML inside a Cp element while
 * temporarily acting as the parser's content handler. populateGridCaption records the parent
 * handler and target caption and installs this handler. Each start tag records the element's uls
 * attribute as the matching use-UL-style flag, and each end tag turns the element's text into the
 * matching caption or footnote property. Numeric font and colour ids are resolved through the
 * parent, which must be a ComponentContentHandler. The closing Cp tag returns control to the
 * parent.
 */
package com.tordanor.vrs3.reportdefinition.util;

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

public class GridCaptionContentHandler extends SAXContentHandler {

    private GridCaption currentCaption;
    /**
     * Footnote being built between a Footnote start tag and its end tag; footnotePopulated records
     * whether any footnote child element was read.
     */
    private VRSFootnote currentFootnote;
    private boolean footnotePopulated;
    
    public GridCaptionContentHandler() {
    }
    
    public void populateGridCaption(
            XMLReader parser, 
            ContentHandler parent,
            GridCaption caption) {
        
        this.parent = parent;
        this.parser = parser;
        this.currentCaption = caption;
        
        parser.setContentHandler(this);
    }
    
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
    	// Clearing the buffer at each start tag means endElement sees only the text gathered since
    	// the most recent start tag.
    	contents.reset();
    	
        // A missing uls attribute leaves the flag false, so each element matched below clears its
        // flag unless uls is given.
        boolean useULStyle = false;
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
            // The combined font element sets the face, size and style flags together; a later
            // CpFntFace, CpFntSz or CpFntStyl element overrides just its own flag.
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
            currentCaption.setUseUlStyleFootnote(useULStyle);
	    	// Each Footnote start tag begins a fresh footnote, so a footnote never picks up values
	    	// from an earlier one.
	    	currentFootnote = new VRSFootnote();
	    	footnotePopulated = false;
        }
        
    }
    
    public void endElement(String namespaceURI,
            String localName,
            String qName) throws SAXException {
        
        String strContents = contents.toString();
        
        if (localName.equals("ShwCp")) {
            // ShwCp text becomes a boolean through convertToBoolean, the same conversion used for
            // uls.
            currentCaption.setShowCaption(VRMUtility.convertToBoolean(strContents));
        } else if (localName.equals("CpTxt")) {
            currentCaption.setCaptionText(strContents);
        } else if (localName.equals("CpAlgn")) {
            currentCaption.setCaptionAlignment(strContents);
        } else if (localName.equals("CpFnt")) {
			// One font id is expanded into face, size and style: the mapped definition's name is
			// wrapped in a new VRSFontFace and its style in a new VRSFontStyle.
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
			// These three set face, size or style one at a time, so whichever of them or CpFnt
			// ends last in the document decides each value.
			int fontFaceId = VRMUtility.convertToInt(strContents, 0);
            currentCaption.setCaptionFontFace(((ComponentContentHandler)parent).getMappedFontFace(fontFaceId));	    	    
	    } else if (localName.equals("CpFntSz")) {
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
            // Spacing is read as a whole number, with 0 passed as the default argument to
            // convertToInt.
            currentCaption.setSpacingBefore(VRMUtility.convertToInt(strContents, 0));
        } else if (localName.equals("SpAftr")) {
            currentCaption.setSpacingAfter(VRMUtility.convertToInt(strContents, 0));
        } else if (localName.equals("FnTxt")) {
            // Footnote children write into currentFootnote, which only a Footnote start tag
            // creates, so they must appear inside a Footnote element; each marks the footnote as
            // populated.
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
	    	// Like CpFnt, one font id fills the footnote's face, size and style together.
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
	    	// only attach the footnote if one of its elements was read
	    	if (footnotePopulated)
            	currentCaption.setFootnote(currentFootnote);
	    } else if (localName.equals("Cp")) {
            // The closing Cp tag ends the caption, so parsing returns to the parent handler for
            // the elements that follow.
            parser.setContentHandler(parent);
        }
        
    }
}
