/*
 * Top border of a Br: a BrLine whose element tag is Top, inheriting the Line field and the XML
 * output from BrLine.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/** Provides pass-through parsing and container on the top along with the
 * common Line object.
 *
 */
public class BrTop extends BrLine {
	
	private static final long serialVersionUID = 1L;
	
	// client code must instantiate
	public BrTop() {
		topTag = "Top";
	}
	
	// client code supplies and makes the registration call
	public BrTop(XMLReader parser) {
		super(parser);
		// Assigned after the super call because BrLine's field initializer sets topTag to an empty
		// string during construction.
		topTag = "Top";
	}
	
	// constructor for pass-through parsing of attribute(s)
	public BrTop(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
		topTag = "Top";
	}
	
	// This element will always require its' DTD defined tag. Do not override toXML() method from the parent class.

	@Override
	/** Performs a deep clone of this object */
	public BrTop deepClone() {
		BrTop newBrTop = new BrTop();
		// The tag comes from the constructor rather than being copied; only the Line is
		// deep-copied below.
		super.deepCloneBase(newBrTop);
		if (Line != null) newBrTop.Line = this.Line.deepClone();
		return newBrTop;
	}
}
