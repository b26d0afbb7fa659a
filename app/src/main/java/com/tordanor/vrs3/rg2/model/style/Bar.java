/*
 * Wraps an optional Line as the content of a Bar element. deepClone fills base state and clones
 * the Line when present, and getBarAsText exposes the Line's text form.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Bar extends SAXElementHandler {
	
	private static final long serialVersionUID = 1L;
	
	@VRSXMLElement(complexType = true)
	public Line Line;

	public Bar() {
	}
	
	public Bar (XMLReader parser) {
		super(parser);
	}
	
	public Bar (XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(XMLUtil.createElement("Bar", Line != null ? Line.toXML() : ""));
		
		return sb.toString();
	}
	
	@Override
	public Bar deepClone() {
		Bar clone = new Bar();
		
		super.deepCloneBase(clone);
		
		if (Line != null)
			clone.Line = Line.deepClone();
		
		return clone;
	}
	
	/**
	 * Delegates straight to Line, so Line must be set before this package-private helper is
	 * called.
	 */
	String getBarAsText() {
		return Line.getLineAsText();
	}		
}
