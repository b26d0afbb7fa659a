/*
 * Fills one VRSColour from the child elements of a Colour element during a SAX parse. A parent
 * handler calls populateColour at the Colour start tag, which points the reader at this handler.
 * Each child's text is gathered between startElement and endElement and written into the colour.
 * The closing Colour tag hands the reader back to the parent.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSColour;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses a Colour element from the XML file
 * 
 */
public class GridColourContentHandler extends SAXContentHandler {
	/**
	 * Handler that gets the reader back when the closing Colour tag arrives.
	 */
	private ContentHandler parent;
	private VRSColour currentColour;
	
	/**
	 * Populates the specified colour
	 * 
	 * @param parser The SAX parser
	 * @param parent The current content handler
	 * @param colour The colour to be populated
	 */
	public void populateColour(XMLReader parser, ContentHandler parent, VRSColour colour) {
		this.parent = parent;
		this.parser = parser;
		this.currentColour = colour;
		parser.setContentHandler(this);
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(String, String, String, Attributes)
	 */
	public void startElement (String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		// Cleared at every start tag so endElement sees only the text of the element just closed,
		// not text left from a sibling.
		contents.reset();
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String, String)
	 */
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		String strContents = contents.toString();
		
		if(localName.equals("R")) {
			// The int is narrowed to short, so values outside -32768..32767 wrap; for example
			// 70000 becomes 4464.
			currentColour.setR((short)VRMUtility.convertToInt(strContents, 0));
		} else if (localName.equals("G")) {
			currentColour.setG((short)VRMUtility.convertToInt(strContents, 0));
		} else if (localName.equals("B")) {
			currentColour.setB((short)VRMUtility.convertToInt(strContents, 0));
		} else if (localName.equals("A")) {
			currentColour.setAuto(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("Pic")) {
			// Only the picture text is trimmed; the other values are passed to VRMUtility as
			// collected.
			currentColour.setPicture(strContents.trim());
		} else if (localName.equals("Pat")) {
			currentColour.setPattern(VRMUtility.convertToInt(strContents, 0));
		} else if (localName.equals("Colour")) {
			// After this, events go to the parent until it delegates again.
			parser.setContentHandler(parent);
		}
	}
}
