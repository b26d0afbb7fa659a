/*
 * Base for the four side borders of Br: it stores one Line and writes it inside an element named
 * by topTag, which each concrete subclass assigns in its constructors. It also formats the Line as
 * display text for Br's summary. Cloning is left to the subclasses, which copy the Line
 * themselves.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * An abstract class representing the borders definitions: left, right, 
 * top, and bottom in a report definition.
 *
 */
public abstract class BrLine extends SAXElementHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays empty until a subclass constructor assigns its side tag; toXML uses it as the element
	 * name.
	 */
	protected String topTag = "";
	
	@VRSXMLElement(complexType=true)
	public Line Line;
	
	// client code must instantiate
	public BrLine() {
	}
	
	// client code supplies and makes the registration call
	public BrLine(XMLReader parser) {
		super(parser);
	}
	
	// constructor for pass-through parsing of attribute(s)
	public BrLine(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	// This element will always require its' DTD defined tag. 
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.createElement(topTag, Line != null ? Line.toXML() : ""));
		return sb.toString();
	}

	/**
	 * Returns the border weight, type and color as a text literal. Does not include the
	 * element tag in the literal.
	 * 
	 * @return Border data as text literal
	 */
	public String getBorderAsText() {
		// Needs Line and Line.Color to be non-null; the output is the weight with the PT suffix, a
		// space, the type, a space, then the color text.
		return this.Line.Wt + ComponentImpactHelper.PT + " " + this.Line.Type + " " + this.Line.Color.getColorAsText();
	}
	
}
