/*
 * Flattens an XHTML fragment from a grid cell into plain text for getOutput, acting as a SAX
 * handler on the given parser. Text collected in the inherited contents buffer is moved into
 * outputBuf when an li, p, img or html element closes, with a newline after li and p. Each img
 * start tag first writes a brace-delimited placeholder built from its attributes.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GridCellXHTMLToTextContentHandler extends SAXContentHandler {
	
	
	private StringBuilder outputBuf = new StringBuilder();

	public GridCellXHTMLToTextContentHandler(XMLReader parser) {
		this.parser = parser;
	}
	
	public String getOutput() {
		return outputBuf.toString();
	}


	
	public void startElement(String namespaceURI, String localName,
			     String qName, Attributes attr)
				throws SAXException {
		// Images are written out as a "{##src,title,style,height,width,alt##}" placeholder
		if (localName.equals("img")) {
			String sUrl = attr.getValue("src");
			String title = attr.getValue("title");
			String style = attr.getValue("style");		
			String height = attr.getValue("height");
			String width = attr.getValue("width");
			String alt = attr.getValue("alt");
			// Absent attributes concatenate as the text null, so an img with only src="a.png"
			// yields {##a.png,null,null,null,null,null##}.
			appendContentsToOutput(false);
			outputBuf.append("{##"+sUrl+","+title+","+style+","+height+","+width+","+alt+"##}");
		}
	}
	
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("li")) {
			appendContentsToOutput(true);
		}
		else if (localName.equals("p")) {
			appendContentsToOutput(true);
		}
		else if (localName.equals("html")) {
			appendContentsToOutput(false);
		}
		else if (localName.equals("img")) {
			appendContentsToOutput(false);
		}
	}
	
	/**
	 * Resetting contents after copying keeps a later flush from writing the same text a second
	 * time.
	 */
	public void appendContentsToOutput(boolean newPara) {
		outputBuf.append(contents.toString());
		if (newPara)
			outputBuf.append('\n');
		contents.reset();
	}
}
