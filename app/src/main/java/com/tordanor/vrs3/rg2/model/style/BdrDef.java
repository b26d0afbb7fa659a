/*
 * Holds one border definition (a line style, a weight and a color, plus an optional numeric id)
 * and writes it back out as a BdrDef XML element. Parsing is set up through the SAXElementHandler
 * constructors, and deepClone copies every field into a new instance.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class BdrDef extends SAXElementHandler {

	private static final long serialVersionUID = 1L;

	// attributes 
	public int id = -1;

	public String BdrLnSt;
	public double BdrWt;
	public double BdrClr;
	
	// client code must instantiate
	public BdrDef() {
	}
	
	// client code supplies and makes the registration call
	public BdrDef(XMLReader parser) {
		super(parser);
	}
	
	// constructor for pass-through parsing of attribute(s)
	public BdrDef(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// An id of -1, the field's initial value, means no id, so the open tag is written without
		// an id attribute; an id of 3 instead yields a BdrDef open tag with id set to 3.
		if (id != -1) sb.append(XMLUtil.openTag("BdrDef", "id", id));
		else sb.append(XMLUtil.openTag("BdrDef"));
		sb.append(XMLUtil.createElement("BdrLnSt", BdrLnSt));
		sb.append(XMLUtil.createElement("BdrWt", BdrWt));		
		sb.append(XMLUtil.createElement("BdrClr", BdrClr));
		sb.append(XMLUtil.closeTag("BdrDef"));
		return sb.toString();
	}

	@Override
	/** Performs a deep clone of this object */
	public BdrDef deepClone() {
		BdrDef clonedBdrDef = new BdrDef();
		super.deepCloneBase(clonedBdrDef);
		clonedBdrDef.id = id;

		clonedBdrDef.BdrLnSt = this.BdrLnSt;
		clonedBdrDef.BdrWt = this.BdrWt;
		clonedBdrDef.BdrClr = this.BdrClr;
		return clonedBdrDef;
	}
}
