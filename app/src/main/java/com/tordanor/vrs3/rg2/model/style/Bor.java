/*
 * Models a border holding a single Line and writes it as one element whose name comes from topTag,
 * so subclasses can reuse the same output under their own tag. deepCloneBase copies the tag and a
 * deep copy of the Line, and getBorderAsText formats the Line's weight, type and color for
 * display.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Bor extends SAXElementHandler {

	private static final long serialVersionUID = 1L;
	
	// reference for setting tag
	protected String topTag = "Bor";
	
	@VRSXMLElement(complexType=true)
	public Line Line;
	
	// client code must instantiate
	public Bor() {
	}
	
	// client code supplies and makes the registration call
	public Bor(XMLReader parser) {
		super(parser);
	}
	
	// constructor for pass-through parsing of attribute(s)
	public Bor(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// A null Line still produces the element, with empty content.
		sb.append(XMLUtil.createElement(topTag, Line != null ? Line.toXML() : ""));
		return sb.toString();
	}

	@Override
	/** Performs a deep clone of this object */
	public Bor deepClone() {
		Bor clonedBor = new Bor();
		this.deepCloneBase(clonedBor);
		return clonedBor;
	}

	/**
	 * Performs a deep copy of this object instance so subclasses can reuse it when deep cloning
	 * @param clonedBor Deep cloned object of this type
	 */
	protected void deepCloneBase(Bor clonedBor) {
		super.deepCloneBase(clonedBor);
		// Copying topTag carries the source's element name over to the clone.
		clonedBor.topTag = this.topTag;
		if (this.Line != null) clonedBor.Line = this.Line.deepClone();	
	}

	/**
	 * Returns the border weight, type and color as a text literal. Does not include the
	 * element tag in the literal.
	 * 
	 * @return Border data as text literal
	 */
	public String getBorderAsText() {
		// Expects Line and its Color to be set; the result is the weight with the PT suffix, the
		// type and the color text, separated by spaces.
		return this.Line.Wt + ComponentImpactHelper.PT + " " + this.Line.Type + " " + this.Line.Color.getColorAsText();
	}
}
