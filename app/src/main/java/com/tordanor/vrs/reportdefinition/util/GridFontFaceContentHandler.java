/*
 * Fills one VRSFontFace from a FntFace element, taking only the FntNm child; other children are
 * buffered and ignored. The parent calls populateFontFace at the FntFace start tag, and the
 * closing FntFace tag returns the reader to it.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses a FntFace from the XML file
 * 
 */
public class GridFontFaceContentHandler extends SAXContentHandler {
	private ContentHandler parent;
	private VRSFontFace currentFontFace;
	
	/**
	 * Populates the specified FontFace
	 * 
	 * @param parser The SAX parser
	 * @param parent The current content handler
	 * @param fontFace The FontFace to be populated
	 */
	public void populateFontFace(XMLReader parser, ContentHandler parent, VRSFontFace fontFace) {
		this.parent = parent;
		this.parser = parser;
		this.currentFontFace = fontFace;
		parser.setContentHandler(this);
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(String, String, String, Attributes)
	 */
	public void startElement (String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		contents.reset();
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String, String)
	 */
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		String strContents = contents.toString();
		
		if (localName.equals("FntNm")) {
			// Stored untrimmed, the same as the name in a full font definition.
			currentFontFace.setFontName(strContents);
		} else if (localName.equals("FntFace")) {
			// Without this hand-back the parent would receive no further events.
			parser.setContentHandler(parent);
		}
	}
}
