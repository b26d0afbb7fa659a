/*
 * Fills a VRSFontFace from an FntFace element. Only FntNm is read, untrimmed, and the closing
 * FntFace tag returns the parser to parent.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GridFontFaceContentHandler extends SAXContentHandler {
	
	private VRSFontFace currentFontFace;

	public GridFontFaceContentHandler() {}
	
	/**
	 * Takes over the parser at once. The face passed in is the one GridComponentContentHandler has
	 * already put in fontFaceMap, so it is filled in place.
	 */
	public void populateFontFace(XMLReader parser, ContentHandler parent, VRSFontFace fontFace) {
		this.parent = parent;
		this.parser = parser;
		currentFontFace = fontFace;		
		parser.setContentHandler(this);
	}	

	public void startElement(String namespaceURI, String localName,
			     String qName, Attributes attr)
				throws SAXException {
		contents.reset();
	}

	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		String strContents = contents.toString();
		if (localName.equals("FntNm"))
			currentFontFace.setFontName(strContents);
		else if (localName.equals("FntFace"))
			parser.setContentHandler(parent);
	}	
}
