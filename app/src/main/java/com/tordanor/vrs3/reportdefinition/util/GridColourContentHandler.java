/*
 * Fills one VRSColour from the child elements of a Colour element, then hands parsing back to the
 * handler that started it. The parent calls populateColour on the Colour start tag and this
 * handler takes over the parser. The closing Colour tag restores parent.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSColour;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GridColourContentHandler extends SAXContentHandler {
	
	private VRSColour currentColour;

	public GridColourContentHandler() {
	
	}
	
	public void populateColour(XMLReader parser, ContentHandler parent, VRSColour colour) {
		this.parent = parent;
		this.parser = parser;
		currentColour = colour;		
		parser.setContentHandler(this);
	}		
	

	public void startElement(String namespaceURI, String localName,
			     String qName, Attributes attr)
				throws SAXException {
		// Cleared on every start tag so that, at the matching end tag, contents holds only that
		// leaf element's text.
		contents.reset();
	}	


	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		String strContents = contents.toString();
		// R, G, B and Pat go through convertToInt with 0 as the fallback argument, and R, G and B
		// are then narrowed to short. Pic is trimmed, while the other values are not.
		if (localName.equals("R"))
			currentColour.setR((short)(VRMUtility.convertToInt(strContents,0)));
		else if (localName.equals("G"))
			currentColour.setG((short)(VRMUtility.convertToInt(strContents,0)));
		else if (localName.equals("B"))
			currentColour.setB((short)(VRMUtility.convertToInt(strContents,0)));
		else if (localName.equals("A"))
			currentColour.setAuto(VRMUtility.convertToBoolean(strContents));
		else if (localName.equals("Pic"))
			currentColour.setPicture(strContents.trim());
		else if (localName.equals("Pat"))
			currentColour.setPattern(VRMUtility.convertToInt(strContents,0));	
		else if (localName.equals("Colour"))
			parser.setContentHandler(parent);				
	}
}
