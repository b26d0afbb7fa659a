/*
 * Chart area border: a Bor that reuses Bor's Line storage, XML output and cloning, with the
 * element tag changed to ChAreaBor.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ChAreaBor extends Bor {

	private static final long serialVersionUID = 1L;

	// client code must instantiate
	public ChAreaBor() {
		topTag = "ChAreaBor";
	}

	// client code supplies and makes the registration call
	public ChAreaBor(XMLReader parser) {
		super(parser);
		// Assigned after the super call because Bor's field initializer sets topTag to Bor during
		// construction.
		topTag = "ChAreaBor";
	}
	
	// constructor for pass-through parsing of attribute(s)
	public ChAreaBor(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
		topTag = "ChAreaBor";
	}
	
	// This element will always require its' DTD defined tag. Do not override toXML() method from the parent class.

	@Override
	/** Performs a deep clone of this object */
	public ChAreaBor deepClone() {
		ChAreaBor clonedChAreaBor = new ChAreaBor();
		// This resolves to Bor's deepCloneBase, which copies the tag and deep-copies the Line.
		deepCloneBase(clonedChAreaBor);
		return clonedChAreaBor;
	}
}
