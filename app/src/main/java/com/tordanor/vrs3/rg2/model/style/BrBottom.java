/*
 * Bottom border of a Br: a BrLine whose element tag is Bottom, inheriting the Line field and the
 * XML output from BrLine.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/** Provides pass-through parsing and container on the bottom along with the
 * common Line object.
 *
 */
public class BrBottom extends BrLine {
	
	private static final long serialVersionUID = 1L;
	
	// client code must instantiate
	public BrBottom() {
		topTag = "Bottom";
	}
	
	// client code supplies and makes the registration call
	public BrBottom(XMLReader parser) {
		super(parser);
		// The tag is set after the super call because BrLine's field initializer sets topTag to an
		// empty string during construction.
		topTag = "Bottom";
	}
	
	// constructor for pass-through parsing of attribute(s)
	public BrBottom(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
		topTag = "Bottom";
	}
	
	// This element will always require the DTD defined tag. Do not override toXML() method from the parent class.
	
	@Override
	/** Performs a deep clone of this object */
	public BrBottom deepClone() {
		BrBottom newBrBottom = new BrBottom();
		// topTag is not copied here because the new BrBottom already carries Bottom from its
		// constructor; only the Line needs a deep copy.
		super.deepCloneBase(newBrBottom);
		if (Line != null) newBrBottom.Line = this.Line.deepClone();
		return newBrBottom;
	}
}
