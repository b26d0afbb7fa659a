/*
 * Fills one VRSFontStyle from SAX events by briefly taking over as the parser's content handler.
 * populateFontStyle records the parser, the parent handler and the target style, then swaps itself
 * in. Each startElement clears the inherited text buffer, so endElement sees only the text of the
 * element just closed, turns it into a boolean and sets the matching flag. The end of FntStyl
 * hands the parser back to the parent, so populateFontStyle must be called before the events
 * arrive.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Extract the data from the GridFontStyle part of the XML
 */
public class GridFontStyleContentHandler extends SAXContentHandler {
	/**
	 * Target that endElement writes into; only populateFontStyle sets it, so an endElement before
	 * that call would fail on null.
	 */
	private VRSFontStyle currentFontStyle;
	
	/**
	 * Default constructor
	 */
	public GridFontStyleContentHandler() {
		super();
	}

	/**
	 * Populate the font style
	 * @param parser
	 * @param parent
	 * @param fontStyle
	 */
	public void populateFontStyle(XMLReader parser, ContentHandler parent, VRSFontStyle fontStyle) {
		this.parent = parent;
		this.parser = parser;
		this.currentFontStyle = fontStyle;
		// From here on the parser sends its events to this handler instead of to parent.
		parser.setContentHandler(this);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {

		this.contents.reset();
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		String strContents = contents.toString();

		if(localName.equals("FntBold")) {
			this.currentFontStyle.setBold(VRMUtility.convertToBoolean(strContents));
		}
		else if(localName.equals("FntItl")) {
			this.currentFontStyle.setItalic(VRMUtility.convertToBoolean(strContents));
		}
		else if(localName.equals("FntUl")) {
			this.currentFontStyle.setUnderlined(VRMUtility.convertToBoolean(strContents));
		}
		else if(localName.equals("FntStrk")) {
			this.currentFontStyle.setStruckThrough(VRMUtility.convertToBoolean(strContents));
		}
		else if(localName.equals("FntSup")) {
			this.currentFontStyle.setSuperScript(VRMUtility.convertToBoolean(strContents));
		}
		else if(localName.equals("FntSub")) {
			this.currentFontStyle.setSubScript(VRMUtility.convertToBoolean(strContents));
		}
		else if(localName.equals("FntShd")) {
			this.currentFontStyle.setShadowed(VRMUtility.convertToBoolean(strContents));
		}
		else if(localName.equals("FntStyl")) {
			// Elements with any other name are ignored; only the closing FntStyl ends this
			// handler's turn.
			this.parser.setContentHandler(this.parent);
		}		
	}
}
