/*
 * Wraps an optional Line parsed from XML and writes it back as the content of an Axis element.
 * deepClone fills base state through deepCloneBase, then clones the Line when present.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Axis extends SAXElementHandler {
	
	private static final long serialVersionUID = 1L;
	
	@VRSXMLElement(complexType = true)
	public Line Line;

	public Axis() {
	}
	
	public Axis (XMLReader parser) {
		super(parser);
	}
	
	public Axis (XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		
		// A null Line is passed as an empty string, so createElement always receives a non-null
		// content value.
		sb.append(XMLUtil.createElement("Axis", Line != null ? Line.toXML() : ""));
		
		return sb.toString();
	}
	
	@Override
	public Axis deepClone() {
		Axis clone = new Axis();
		
		super.deepCloneBase(clone);
		
		if (Line != null)
			clone.Line = Line.deepClone();
		
		return clone;
	}
}
