/*
 * Fills one GridPrecedingHeading, and any footnote attached to it, from a SAX stream while this
 * handler temporarily owns the parser. populatePrecedingHeading registers this object as the
 * reader's content handler. From then on, each start tag records the element's optional "uls" flag
 * on the heading, and each end tag converts the element's buffered text into a heading or footnote
 * property. Ids for fonts, colours and borders are resolved through the parent, which must be a
 * ComponentContentHandler. The closing PrcHd tag gives the parser back to the parent.
 */
package com.tordanor.vrs3.reportdefinition.util;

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
 * Utility class to populate a preceding heading from an XML structure
 */
public class GridPrecedingHeadingContentHandler extends SAXContentHandler {
	
	/**
	 * Heading being filled; set only by populatePrecedingHeading, and every element branch writes
	 * into it, so it must be set before parsing resumes.
	 */
	private GridPrecedingHeading currentPrecedingHeading;

	/**
	 * Footnote under construction, replaced with a new instance at each Footnote start tag; the
	 * Fn* end tags write into whichever instance is current, so they depend on an enclosing
	 * Footnote element.
	 */
	private VRSFootnote currentFootnote;
	/**
	 * True once any Fn* child of the current Footnote has been read; the Footnote end tag attaches
	 * the footnote only when this is set.
	 */
	private boolean footnotePopulated;
	/**
	 * Set when a legacy HdAlgn, SpBfr or SpAftr element is met; populatePrecedingHeading does not
	 * clear it, so it stays true for every later heading this instance parses.
	 */
	private boolean xmlUpgraded = false;

	/**
	 * Lets the caller check after parsing whether legacy layout elements were read.
	 */
	public boolean xmlUpgraded(){
		return xmlUpgraded;
	}
	
	/**
	 * Must be called before the reader reaches the heading's child elements, because later SAX
	 * callbacks go to this handler only after setContentHandler runs.
	 */
	public void populatePrecedingHeading(
			XMLReader parser,
			ContentHandler parent,
			GridPrecedingHeading precedingHeading)
	{
		this.parent = parent;
		this.parser = parser;
		this.currentPrecedingHeading = precedingHeading;
		parser.setContentHandler(this);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr)
		throws SAXException 
	{
		// Clears the inherited text buffer so endElement reads only text that came after the most
		// recent start tag.
		contents.reset();

		//get the ulstyle parameter
		boolean useULStyle = false;
		// A missing "uls" attribute leaves useULStyle false, so each branch below clears the
		// matching flag unless the attribute turns it on.
		String strUseULStyle = attr.getValue("uls");
		if(strUseULStyle != null){
			useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
		}
		
		if (localName.equals("ShwPrcHd")){
			currentPrecedingHeading.setUseUlStyleShowPrecedingHeading(useULStyle);
		}else if (localName.equals("Hd")){
			currentPrecedingHeading.setUseUlStyleHeadingText(useULStyle);			
		}else if (localName.equals("HdFnt")){
			currentPrecedingHeading.setUseUlStyleHeadingFontFace(useULStyle);
			currentPrecedingHeading.setUseUlStyleHeadingFontSize(useULStyle);
			currentPrecedingHeading.setUseUlStyleHeadingFontStyle(useULStyle);
		}else if (localName.equals("HdFntFace")){
			currentPrecedingHeading.setUseUlStyleHeadingFontFace(useULStyle);
		}else if (localName.equals("HdFntSz")){
			currentPrecedingHeading.setUseUlStyleHeadingFontSize(useULStyle);
		}else if (localName.equals("HdFntStyl")){
			currentPrecedingHeading.setUseUlStyleHeadingFontStyle(useULStyle);
			
		}else if (localName.equals("HdFntCase")){
			currentPrecedingHeading.setUseUlStyleHeadingFontCase(useULStyle);				
		}else if (localName.equals("HdFntFGC")){
			currentPrecedingHeading.setUseUlStyleFgColour(useULStyle);
		}else if (localName.equals("HdFntBGC")){
			currentPrecedingHeading.setUseUlStyleBgColour(useULStyle);
		}else if (localName.equals("HdAlgn")){
			// Legacy combined alignment: horizontal takes the attribute, vertical is always forced
			// to use the style, since the old data carries no vertical value.
			xmlUpgraded = true;
			currentPrecedingHeading.setUseUlStyleHeadingHorizAlignment(useULStyle);
			currentPrecedingHeading.setUseUlStyleHeadingVertAlignment(true);
		}else if (localName.equals("HdHAlgn")){
			currentPrecedingHeading.setUseUlStyleHeadingHorizAlignment(useULStyle);
		} else if (localName.equals("HdVAlgn")){
			currentPrecedingHeading.setUseUlStyleHeadingVertAlignment(useULStyle);
		
		}else if (localName.equals("SpBfr") ||
				localName.equals("SpAftr")){
			xmlUpgraded = true;
			//xml has been found without new report width,height or line spacing
			//  This will only happen if report was defined in older versions.
			//  Therefore we will force a separate style for these elements.
			//  Indents though could or could not have been set
			if(useULStyle){
				currentPrecedingHeading.setUseUlStyleHeadingIndents(useULStyle);
			}
			currentPrecedingHeading.setUseUlStyleHeadingWidth(true);
			currentPrecedingHeading.setUseUlStyleHeadingHeight(true);
			currentPrecedingHeading.setUseUlStyleHeadingLineSpacing(true);
			currentPrecedingHeading.setUseUlStyleHeadingBorders(true);
			
		}else if (localName.equals("HdWd")){
			currentPrecedingHeading.setUseUlStyleHeadingWidth(useULStyle);
		}else if (localName.equals("HdHt")){
			currentPrecedingHeading.setUseUlStyleHeadingHeight(useULStyle);
		}else if (localName.equals("HdLnSp")){
			currentPrecedingHeading.setUseUlStyleHeadingLineSpacing(useULStyle);
		}else if (localName.equals("HdInds")){
			currentPrecedingHeading.setUseUlStyleHeadingIndents(useULStyle);
		}else if (localName.equals("HdBdrs")){
			currentPrecedingHeading.setUseUlStyleHeadingBorders(useULStyle);
								
		}else if (localName.equals("Footnote")){
			currentPrecedingHeading.setUseUlStyleFootnote(useULStyle);
			// A new footnote per Footnote element, with the flag reset, keeps a previous
			// footnote's values from leaking into this one.
			currentFootnote = new VRSFootnote();
			footnotePopulated = false;
			
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException{
		
		// Left untrimmed; only some branches below trim it, so boolean, integer and footnote-text
		// values receive any surrounding whitespace.
		String strContents = contents.toString();
		
		if (localName.equals("ShwPrcHd")){
			currentPrecedingHeading.setShowPrecedingHeading(VRMUtility.convertToBoolean(strContents));
			
		}else if (localName.equals("Hd")){
			currentPrecedingHeading.setHeadingText(strContents.trim());
			
		}else if (localName.equals("HdFnt")){
			// The font id is mapped to a full definition, and new face and style objects are built
			// from its name and style, so one element supplies face, size and style together.
			int fontId = VRMUtility.convertToInt(strContents, 0);
			
			VRSFontDefinition fontDef = 
				((ComponentContentHandler)parent).getMappedFontDef(fontId);
			
			VRSFontFace fontFace = new VRSFontFace();
			fontFace.setFontName(fontDef.getFontName());
			currentPrecedingHeading.setHeadingFontFace(fontFace);
			currentPrecedingHeading.setHeadingFontSize(fontDef.getFontSize());

			VRSFontStyle fontStyle = new VRSFontStyle();
			fontStyle.setFontStyle(fontDef.getFontStyle());
			currentPrecedingHeading.setHeadingFontStyle(fontStyle);
			
		} else if (localName.equals("HdFntFace")){
			// Overrides only the face; when it follows HdFnt in the XML, it replaces the face that
			// HdFnt set.
			int fontFaceId = VRMUtility.convertToInt(strContents, 0);
			currentPrecedingHeading.setHeadingFontFace(
					((ComponentContentHandler)parent).getMappedFontFace(fontFaceId));

		} else if (localName.equals("HdFntSz")){
			currentPrecedingHeading.setHeadingFontSize(VRMUtility.convertToDouble(strContents,0.0));
			
		}else if (localName.equals("HdFntStyl")){
			int fontStyleId = VRMUtility.convertToInt(strContents, 0);	
			currentPrecedingHeading.setHeadingFontStyle(
					((ComponentContentHandler)parent).getMappedFontStyle(fontStyleId));			
			
		}else if (localName.equals("HdFntCase")){
			currentPrecedingHeading.setHeadingFontCase(strContents.trim());
			
		}else if (localName.equals("HdFntFGC")){
			// Colour ids are resolved through the parent's mapping; the same lookup serves both
			// the foreground and background branches below.
			int colourId = VRMUtility.convertToInt(strContents, 0);
			currentPrecedingHeading.setFgColour(
					((ComponentContentHandler)parent).getMappedColour(colourId));

		}else if (localName.equals("HdFntBGC")){
			int colourId = VRMUtility.convertToInt(strContents, 0);
			currentPrecedingHeading.setBgColour(
					((ComponentContentHandler)parent).getMappedColour(colourId));
		}else if (localName.equals("HdAlgn")){
			//leave for backwards compatibility - old vermilion data
			currentPrecedingHeading.setHeadingHorizAlignment(strContents.trim());

		}else if (localName.equals("HdHAlgn")){
			currentPrecedingHeading.setHeadingHorizAlignment(strContents.trim());
		} else if (localName.equals("HdVAlgn")){
			currentPrecedingHeading.setHeadingVertAlignment(strContents.trim());
			
		}else if (localName.equals("SpBfr")){
			//leave for backwards compatibility - old vermilion data
			currentPrecedingHeading.setHeadingIndentTop(VRMUtility.convertToInt(strContents,0));
		}else if (localName.equals("SpAftr")){
			//leave for backwards compatibility - old vermilion data
			currentPrecedingHeading.setHeadingIndentBottom(VRMUtility.convertToInt(strContents,0));
			
		}else if (localName.equals("HdWdType")){
			currentPrecedingHeading.setHeadingWidthType(strContents.trim());
		}else if (localName.equals("HdWdVal")){
			currentPrecedingHeading.setHeadingWidthVal(VRMUtility.convertToDouble(strContents.trim(),0.00));
		}else if (localName.equals("HdHtType")){
			currentPrecedingHeading.setHeadingHeightType(strContents.trim());
		}else if (localName.equals("HdHtVal")){
			currentPrecedingHeading.setHeadingHeightVal(VRMUtility.convertToDouble(strContents.trim(),0.00));
		}else if (localName.equals("HdLnSpType")){
			currentPrecedingHeading.setHeadingLineSpacingType(strContents.trim());
		}else if (localName.equals("HdLnSpVal")){
			currentPrecedingHeading.setHeadingLineSpacingVal(VRMUtility.convertToDouble(strContents.trim(),0.00));

		}else if (localName.equals("HdIndTp")){
			// Shares its setter with legacy SpBfr, and HdIndBm shares one with SpAftr; whichever
			// element closes later wins, and SpBfr's value goes through integer conversion while
			// this one is read as a double.
			currentPrecedingHeading.setHeadingIndentTop(VRMUtility.convertToDouble(strContents.trim(),0.00));
		}else if (localName.equals("HdIndBm")){
			currentPrecedingHeading.setHeadingIndentBottom(VRMUtility.convertToDouble(strContents.trim(),0.00));
		}else if (localName.equals("HdIndLt")){
			currentPrecedingHeading.setHeadingIndentLeft(VRMUtility.convertToDouble(strContents.trim(),0.00));
		}else if (localName.equals("HdIndRt")){
			currentPrecedingHeading.setHeadingIndentRight(VRMUtility.convertToDouble(strContents.trim(),0.00));
			
		}else if (localName.equals("HdTBdr")){
			// Each side's border id is mapped separately, so the four sides can refer to different
			// border definitions.
			int borderId = VRMUtility.convertToInt(strContents, 0);
			currentPrecedingHeading.setHeadingBorderTop(
					((ComponentContentHandler)parent).getMappedBorder(borderId));

		}else if (localName.equals("HdBBdr")){
			int borderId = VRMUtility.convertToInt(strContents, 0);
			currentPrecedingHeading.setHeadingBorderBottom(
					((ComponentContentHandler)parent).getMappedBorder(borderId));
			
		}else if (localName.equals("HdLBdr")){
			int borderId = VRMUtility.convertToInt(strContents, 0);
			currentPrecedingHeading.setHeadingBorderLeft(
					((ComponentContentHandler)parent).getMappedBorder(borderId));
			
		}else if (localName.equals("HdRBdr")){
			int borderId = VRMUtility.convertToInt(strContents, 0);
			currentPrecedingHeading.setHeadingBorderRight(
					((ComponentContentHandler)parent).getMappedBorder(borderId));
			
		}else if (localName.equals("FnTxt")){
			// Every Fn* branch marks the footnote as populated, so a Footnote element with no
			// recognised children is dropped.
			footnotePopulated = true;
			currentFootnote.setFootnoteText(strContents);
		}else if (localName.equals("FnSymTyp")){
			footnotePopulated = true;
			currentFootnote.setFootnoteSymType(strContents);
		}else if (localName.equals("FnSym")){
			footnotePopulated = true;
			currentFootnote.setFootnoteSymbol(strContents);
		}else if (localName.equals("FnPos")){
			footnotePopulated = true;
			currentFootnote.setFootnotePos(strContents);
		}else if (localName.equals("FnFnt")){
			footnotePopulated = true;
			// Same mapping as HdFnt, applied to the footnote: one font id sets face, size and
			// style together.
			int fontId = VRMUtility.convertToInt(strContents, 0);

			VRSFontDefinition fontDef = 
				((ComponentContentHandler)parent).getMappedFontDef(fontId);
			
			VRSFontFace fontFace = new VRSFontFace();
			fontFace.setFontName(fontDef.getFontName());
			currentFootnote.setFootnoteFontFace(fontFace);
			
			currentFootnote.setFootnoteFontSize(fontDef.getFontSize());
			
			VRSFontStyle fontStyle = new VRSFontStyle();
			fontStyle.setFontStyle(fontDef.getFontStyle());
			currentFootnote.setFootnoteFontStyle(fontStyle);
		}else if (localName.equals("FnFntFace")){
			footnotePopulated = true;
			int fontFaceId = VRMUtility.convertToInt(strContents, 0);
			currentFootnote.setFootnoteFontFace(
					((ComponentContentHandler)parent).getMappedFontFace(fontFaceId));
			
		}else if (localName.equals("FnFntSz")){
			footnotePopulated = true;
			currentFootnote.setFootnoteFontSize(VRMUtility.convertToDouble(strContents,0.0));
			
		}else if (localName.equals("FnFntStyl")){
			footnotePopulated = true;
			int fontStyleId = VRMUtility.convertToInt(strContents, 0);	
			currentFootnote.setFootnoteFontStyle(
					((ComponentContentHandler)parent).getMappedFontStyle(fontStyleId));				
			
		}else if (localName.equals("FnFntFGC")){
			footnotePopulated = true;
			int colourId = VRMUtility.convertToInt(strContents, 0);
			currentFootnote.setFootnoteFontFGColour(
					((ComponentContentHandler)parent).getMappedColour(colourId));
			
		}else if (localName.equals("Footnote")){
			// An empty Footnote element leaves any footnote already on the heading untouched,
			// because setFootnote is skipped.
			if (footnotePopulated)
				currentPrecedingHeading.setFootnote(currentFootnote);

		}else if (localName.equals("PrcHd")){
			// Closing the heading hands later SAX events back to the parent, so elements after
			// PrcHd are not handled here.
			parser.setContentHandler(parent);
		}
	}
}
