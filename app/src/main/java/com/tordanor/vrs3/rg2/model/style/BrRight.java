/*
 * Right border of a Br: a BrLine whose element tag is Right, inheriting the Line field and the XML
 * output from BrLine.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/** Provides pass-through parsing and container on the right along with the
 * common Line object.
 *
 */
public class BrRight extends BrLine {
	
	private static final long serialVersionUID = 1L;
	
	// client code must instantiate
	public BrRight() {
		topTag = "Right";
	}
	
	// client code supplies and makes the registration call
	public BrRight(XMLReader parser) {
		super(parser);
		// The tag is set after the super call because BrLine's field initializer sets topTag to an
		// empty string during construction.
		topTag = "Right";
	}
	
	// constructor for pass-through parsing of attribute(s)
	public BrRight(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
		topTag = "Right";
	}
	
	// This element will always require its' DTD defined tag. Do not override toXML() method from the parent class.

	@Override
	/** Performs a deep clone of this object */
	public BrRight deepClone() {
		BrRight newBrRight = new BrRight();
		// topTag is not copied here because the new BrRight already carries Right from its
		// constructor; only the Line needs a deep copy.
		super.deepCloneBase(newBrRight);
		if (Line != null) newBrRight.Line = this.Line.deepClone();
		return newBrRight;
	}
}
