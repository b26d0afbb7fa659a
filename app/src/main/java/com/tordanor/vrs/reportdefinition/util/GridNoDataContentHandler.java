/*
 * Fills a GridNoData, the settings used when a grid has no rows, from one no-data element of the
 * report definition XML by taking over the parser until that element closes. startElement copies
 * each child's uls attribute into the matching use-UL-style flag and starts a fresh footnote when
 * a Footnote element opens. endElement converts each element's text and stores it, resolving
 * numeric font, font-face, style and colour ids through the parent handler's lookup methods.
 * Footnote children fill a separate VRSFootnote that is attached only if at least one of them was
 * seen, and the closing NoDt tag hands the parser back to the parent.
 */
package com.tordanor.vrs.reportdefinition.util;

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
 * Parses grid no data portion of report definition xml
 */
public class GridNoDataContentHandler extends SAXContentHandler {

	/**
	 * Handler to restore when NoDt ends; it is also cast to ComponentContentHandler for font and
	 * colour lookups, so it must be one.
	 */
	private ContentHandler parent;

	private GridNoData currentNoData;
	/**
	 * Footnote being built between a Footnote start and end tag; its child elements write here
	 * rather than into currentNoData.
	 */
	private VRSFootnote currentFootnote;

	/**
	 * Set by any footnote child element; it decides at the Footnote end tag whether the footnote
	 * is kept.
	 */
	private boolean footnotePopulated;

	/**
	 * Call this when the parser reaches the no-data element; afterwards all values land in the
	 * given noData object.
	 */
	public void populateGridNoData(XMLReader parser, ContentHandler parent, GridNoData noData) {
		this.parent = parent;
		this.parser = parser;

		this.currentNoData = noData;

		parser.setContentHandler(this);
	}

  @Override
  public void startElement(String namespaceURI, String localName, String qName, Attributes attr)
		throws SAXException {

		// Clears the text buffer so an end tag sees only the text read since the latest start tag.
		contents.reset();
		boolean useULStyle = false;
		String strUseULStyle = attr.getValue("uls");
		if (strUseULStyle != null) {
			useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
		}
		if (localName.equals("ShwNoDt")) {
			currentNoData.setUseUlStyleShowNoData(useULStyle);
		} else if (localName.equals("NoDtTxt")) {
			currentNoData.setUseUlStyleNoDataText(useULStyle);
		} else if (localName.equals("NoDtTxtAlgn")) {
			currentNoData.setUseUlStyleNoDataTextAlignment(useULStyle);
		} else if (localName.equals("NoDtFnt")) {
			currentNoData.setUseUlStyleNoDataFontFace(useULStyle);
			currentNoData.setUseUlStyleNoDataFontSize(useULStyle);
			currentNoData.setUseUlStyleNoDataFontStyle(useULStyle);
		} else if (localName.equals("NoDtFntFace")) {
			currentNoData.setUseUlStyleNoDataFontFace(useULStyle);
		} else if (localName.equals("NoDtFntSz")) {
			currentNoData.setUseUlStyleNoDataFontSize(useULStyle);
		} else if (localName.equals("NoDtFntStyl")) {
			currentNoData.setUseUlStyleNoDataFontStyle(useULStyle);
		} else if (localName.equals("NoDtFntCase")) {
			currentNoData.setUseUlStyleNoDataFontCase(useULStyle);
		} else if (localName.equals("NoDtFntFGC")) {
			currentNoData.setUseUlStyleNoDataFontFGColour(useULStyle);
		} else if (localName.equals("NoDtFntBGC")) {
			currentNoData.setUseUlStyleNoDataFontBGColour(useULStyle);
		} else if (localName.equals("SpBfr")) {
			currentNoData.setUseUlStyleSpacingBefore(useULStyle);
		} else if (localName.equals("SpAftr")) {
			currentNoData.setUseUlStyleSpacingAfter(useULStyle);
		} else if (localName.equals("HidePrcHd")) {
			currentNoData.setUseUlStyleHidePrecedingHeading(useULStyle);
		} else if (localName.equals("HideHdrs")) {
			currentNoData.setUseUlStyleHideHeaders(useULStyle);
		} else if (localName.equals("HideTots")) {
			currentNoData.setUseUlStyleHideTotals(useULStyle);
		} else if (localName.equals("HideCp")) {
			currentNoData.setUseUlStyleHideCaption(useULStyle);
		} else if (localName.equals("Footnote")) {
			currentNoData.setUseUlStyleFootnote(useULStyle);
			// A new footnote per Footnote element, with the populated flag reset, so values from
			// an earlier footnote never carry over.
			currentFootnote = new VRSFootnote();
			footnotePopulated = false;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		String strContents = contents.toString();
		
		if (localName.equals("ShwNoDt")) {
			currentNoData.setShowNoData(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("NoDtTxt")) {
			currentNoData.setNoDataText(strContents);
		} else if (localName.equals("NoDtTxtAlgn")) {
			currentNoData.setNoDataTextAlignment(strContents);
		} else if (localName.equals("NoDtFnt")) {
			// The font id is looked up as a full definition and split into face, size and style
			// objects; with 0 as the fallback id, an unreadable value looks up id 0. Any later
			// separate face, size or style element overrides the matching part.
			int fontId = VRMUtility.convertToInt(strContents, 0);
			// Throws ClassCastException if the parent is not a ComponentContentHandler.
			VRSFontDefinition fontDef = ((ComponentContentHandler)parent).getMappedFontDef(fontId);
			VRSFontFace fontFace = new VRSFontFace();
			fontFace.setFontName(fontDef.getFontName());
			currentNoData.setNoDataFontFace(fontFace);
			currentNoData.setNoDataFontSize(fontDef.getFontSize());
			VRSFontStyle fontStyle = new VRSFontStyle();
			fontStyle.setFontStyle(fontDef.getFontStyle());
			currentNoData.setNoDataFontStyle(fontStyle);
		} else if (localName.equals("NoDtFntFace")) {
			int fontFaceId = VRMUtility.convertToInt(strContents, 0);
			currentNoData.setNoDataFontFace(((ComponentContentHandler)parent).getMappedFontFace(fontFaceId));
		} else if (localName.equals("NoDtFntSz")) {
			// Font size is parsed as a double with 0.0 as the fallback value.
			currentNoData.setNoDataFontSize(VRMUtility.convertToDouble(strContents, 0.0));
		} else if (localName.equals("NoDtFntStyl")) {
			int fontStyleId = VRMUtility.convertToInt(strContents, 0);
			currentNoData.setNoDataFontStyle(((ComponentContentHandler)parent).getMappedFontStyle(fontStyleId));
		} else if (localName.equals("NoDtFntCase")) {
			currentNoData.setNoDataFontCase(strContents);
		} else if (localName.equals("NoDtFntFGC")) {
			int colourId = VRMUtility.convertToInt(strContents, 0);
			// Colour elements carry an id that the parent maps to its colour object, the same
			// lookup used for the background colour below.
			currentNoData.setNoDataFontFGColour(((ComponentContentHandler)parent).getMappedColour(colourId));
		} else if (localName.equals("NoDtFntBGC")) {
			int colourId = VRMUtility.convertToInt(strContents, 0);
			currentNoData.setNoDataFontBGColour(((ComponentContentHandler)parent).getMappedColour(colourId));
		} else if (localName.equals("SpBfr")) {
			currentNoData.setSpacingBefore(VRMUtility.convertToInt(strContents, 0));
		} else if (localName.equals("SpAftr")) {
			currentNoData.setSpacingAfter(VRMUtility.convertToInt(strContents, 0));
		} else if (localName.equals("HidePrcHd")) {
			currentNoData.setHidePrecedingHeading(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("HideHdrs")) {
			currentNoData.setHideHeaders(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("HideTots")) {
			currentNoData.setHideTotals(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("HideCp")) {
			currentNoData.setHideCaption(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FnTxt")) {
			// Every footnote child sets footnotePopulated first, so the footnote counts as filled
			// even if its text is empty.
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
			// Same expansion as NoDtFnt, but applied to the footnote's face, size and style.
			footnotePopulated = true;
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
			// An empty Footnote element leaves the no-data footnote untouched, though its uls flag
			// was already set at the start tag.
			if (footnotePopulated) {
				currentNoData.setFootnote(currentFootnote);
			}
		} else if (localName.equals("NoDt")) {
			// Returns the parser to the parent, which receives all later events.
			parser.setContentHandler(parent);
		}
  }
}
