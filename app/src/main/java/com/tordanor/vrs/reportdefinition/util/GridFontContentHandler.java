/*
 * Fills one VRSFontDefinition from the children of a FntDef element. The parent calls
 * populateFontDef at the FntDef start tag, which routes the following events here. Each child's
 * text is converted and stored on the font, and the closing FntDef tag returns the reader to the
 * parent.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses a FntDef from the XML file
 * 
 */
public class GridFontContentHandler extends SAXContentHandler {
	/**
	 * Gets the reader back once FntDef closes.
	 */
	private ContentHandler parent;
	private VRSFontDefinition currentFont;
	
	/**
	 * Populates the specified FontDefinition
	 * 
	 * @param parser The SAX parser
	 * @param parent The current content handler
	 * @param font The FontDefinition to be populated
	 */
	public void populateFontDef(XMLReader parser, ContentHandler parent, VRSFontDefinition font) {
		this.parent = parent;
		this.parser = parser;
		this.currentFont = font;
		parser.setContentHandler(this);
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(String, String, String, Attributes)
	 */
	public void startElement (String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		// Cleared per start tag so each value is the text of exactly one child element.
		contents.reset();
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String, String)
	 */
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		String strContents = contents.toString();
		
		if (localName.equals("FntNm")) {
			// The name is stored as collected and not trimmed, so whitespace around it in the XML
			// is kept.
			currentFont.setFontName(strContents);
		} else if (localName.equals("FntSz")) {
			// Size is parsed as a double, so "10.5" stays 10.5 rather than being rounded.
			currentFont.setFontSize(VRMUtility.convertToDouble(strContents, 0.0));
		} else if (localName.equals("FntBold")) {
			// Each style flag goes through convertToBoolean; a flag whose element never appears is
			// left untouched on the font.
			currentFont.setBold(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntItl")) {
			currentFont.setItalic(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntUl")) {
			currentFont.setUnderlined(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntStrk")) {
			currentFont.setStruckThrough(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntSup")) {
			currentFont.setSuperScript(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntSub")) {
			currentFont.setSubScript(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntShd")) {
			currentFont.setShadowed(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntDef")) {
			// Only the font definition's own closing tag ends delegation.
			parser.setContentHandler(parent);
		}
	}
}
