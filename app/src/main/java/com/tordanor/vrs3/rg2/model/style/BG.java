/*
 * Wraps an optional Color parsed from XML and writes it back as the content of a BG element.
 * deepClone fills base state through deepCloneBase, then clones the Color when present.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class BG extends SAXElementHandler {
	
	private static final long serialVersionUID = 1L;
	
	@VRSXMLElement(complexType = true)
	public Color Color;

	public BG() {
	}
	
	public BG (XMLReader parser) {
		super(parser);
	}
	
	public BG (XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		
		// A null Color is passed as an empty string, so createElement always receives a non-null
		// content value.
		sb.append(XMLUtil.createElement("BG", Color != null ? Color.toXML() : ""));
		
		return sb.toString();
	}
	
	@Override
	public BG deepClone() {
		BG clone = new BG();
		
		super.deepCloneBase(clone);
		
		if (Color != null)
			clone.Color = Color.deepClone();

		return clone;
	}
}
