/*
 * Left border of a Br: a BrLine whose element tag is Left, inheriting the Line field and the XML
 * output from BrLine.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/** Provides pass-through parsing and container on the left along with the
 * common Line object.
 *
 */
public class BrLeft extends BrLine {

	private static final long serialVersionUID = 1L;

	// client code must instantiate
	public BrLeft() {
		topTag = "Left";
	}
	
	// client code supplies and makes the registration call
	public BrLeft(XMLReader parser) {
		super(parser);
		// Assigned after the super call because BrLine's field initializer sets topTag to an empty
		// string during construction.
		topTag = "Left";
	}
	
	// constructor for pass-through parsing of attribute(s)
	public BrLeft(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
		topTag = "Left";
	}
	
	// This element will always require its' DTD defined tag. Do not override toXML() method from the parent class.	

	@Override
	/** Performs a deep clone of this object */
	public BrLeft deepClone() {
		BrLeft newBrLeft = new BrLeft();
		// The tag comes from the constructor rather than being copied; only the Line is
		// deep-copied below.
		super.deepCloneBase(newBrLeft);
		if (Line != null) newBrLeft.Line = this.Line.deepClone();
		return newBrLeft;
	}
}
