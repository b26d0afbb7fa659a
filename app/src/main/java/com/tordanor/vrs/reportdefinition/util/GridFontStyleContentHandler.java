/*
 * Fills one VRSFontStyle from a FntStyl element. It reads the same bold, italic, underline,
 * strike, superscript, subscript and shadow flags as a full font definition, without name or size.
 * populateFontStyle, called by the parent at the FntStyl start tag, routes events here until the
 * closing FntStyl tag hands them back.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses a FntStyl from the XML file
 * 
 */
public class GridFontStyleContentHandler extends SAXContentHandler {
	/**
	 * The handler that called populateFontStyle; it gets the reader back at the end.
	 */
	private ContentHandler parent;
	private VRSFontStyle currentFontStyle;
	
	/**
	 * Populates the specified FontStyle
	 * 
	 * @param parser The SAX parser
	 * @param parent The current content handler
	 * @param fontStyle The FontStyle to be populated
	 */
	public void populateFontStyle(XMLReader parser, ContentHandler parent, VRSFontStyle fontStyle) {
		this.parent = parent;
		this.parser = parser;
		this.currentFontStyle = fontStyle;
		parser.setContentHandler(this);
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(String, String, String, Attributes)
	 */
	public void startElement (String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		// Each flag is read from the text of its own element, and this reset keeps that text apart
		// from earlier siblings.
		contents.reset();
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String, String)
	 */
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		String strContents = contents.toString();
		
		// A flag whose element never appears keeps whatever value the style already had, since its
		// setter is not called.
		if (localName.equals("FntBold")) {
			currentFontStyle.setBold(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntItl")) {
			currentFontStyle.setItalic(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntUl")) {
			currentFontStyle.setUnderlined(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntStrk")) {
			currentFontStyle.setStruckThrough(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntSup")) {
			currentFontStyle.setSuperScript(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntSub")) {
			currentFontStyle.setSubScript(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntShd")) {
			currentFontStyle.setShadowed(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("FntStyl")) {
			// Elements not matched above are ignored; this closing tag is the only one that
			// returns control.
			parser.setContentHandler(parent);
		}
	}
}
