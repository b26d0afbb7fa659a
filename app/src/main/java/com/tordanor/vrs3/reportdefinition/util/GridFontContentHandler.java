/*
 * Fills one VRSFontDefinition from the children of an FntDef element and hands the parser back
 * when FntDef closes. GridComponentContentHandler creates the definition, registers it by id, and
 * then calls populateFontDef on the FntDef start tag. As a result, this handler sees only the
 * children and the closing tag.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GridFontContentHandler extends SAXContentHandler {
	
	private VRSFontDefinition currentFont;

	public GridFontContentHandler() {}
	
	/**
	 * parent and parser are kept for the return. The definition is filled in place, so the object
	 * already in the parent's map receives the values.
	 */
	public void populateFontDef(XMLReader parser, ContentHandler parent, VRSFontDefinition font) {
		this.parent = parent;
		this.parser = parser;
		currentFont = font;		
		parser.setContentHandler(this);
	}	

	public void startElement(String namespaceURI, String localName,
			     String qName, Attributes attr)
				throws SAXException {
		// Reset on every start tag so that each property reads only its own element's text.
		contents.reset();
	}
	
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		String strContents = contents.toString();
		// FntNm is stored as read, not trimmed. Size goes through convertToDouble with 0.0 as the
		// fallback, and the style flags go through convertToBoolean.
		if (localName.equals("FntNm"))
			currentFont.setFontName(strContents);
		else if (localName.equals("FntSz"))
			currentFont.setFontSize(VRMUtility.convertToDouble(strContents,0.0));
		else if (localName.equals("FntBold"))
			currentFont.setBold(VRMUtility.convertToBoolean(strContents));
		else if (localName.equals("FntItl"))
			currentFont.setItalic(VRMUtility.convertToBoolean(strContents));
		else if (localName.equals("FntUl"))
			currentFont.setUnderlined(VRMUtility.convertToBoolean(strContents));
		else if (localName.equals("FntStrk"))
			currentFont.setStruckThrough(VRMUtility.convertToBoolean(strContents));
		else if (localName.equals("FntSup"))
			currentFont.setSuperScript(VRMUtility.convertToBoolean(strContents));
		else if (localName.equals("FntSub"))
			currentFont.setSubScript(VRMUtility.convertToBoolean(strContents));
		else if (localName.equals("FntShd"))
			currentFont.setShadowed(VRMUtility.convertToBoolean(strContents));
		else if (localName.equals("FntDef"))
			parser.setContentHandler(parent);
	}	
}
