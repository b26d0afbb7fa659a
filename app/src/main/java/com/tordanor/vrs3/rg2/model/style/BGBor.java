/*
 * Reuses Bor under the tag name BGBor. Every constructor sets topTag after the superclass
 * constructor has run, so this value replaces any that Bor assigns, and the no-argument
 * constructor used by deepClone sets it too.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class BGBor extends Bor {
	
	private static final long serialVersionUID = 1L;

	public BGBor() {
		topTag = "BGBor";
	}
	
	public BGBor (XMLReader parser) {
		super(parser);
		topTag = "BGBor";
	}
	
	public BGBor (XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
		topTag = "BGBor";
	}
	
	@Override
	public BGBor deepClone() {
		BGBor clone = new BGBor();
		
		deepCloneBase(clone);
		
		return clone;
	}
}
