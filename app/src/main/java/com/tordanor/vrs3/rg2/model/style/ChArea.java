/*
 * Holds the chart area's optional Color and writes it wrapped in a ChArea element, which is empty
 * when no Color is set. deepClone deep-copies the Color, so the clone can be edited without
 * touching the source.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ChArea extends SAXElementHandler {

	private static final long serialVersionUID = 1L;

	@VRSXMLElement(complexType=true)
	public Color Color;

	// client code must instantiate
	public ChArea() {
	}		
	
	// client code supplies and makes the registration call
	public ChArea(XMLReader parser) {
		super(parser);
	}
	
	// constructor for pass-through parsing of attribute(s)
	public ChArea(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.createElement("ChArea", Color != null ? Color.toXML() : ""));
		return sb.toString();
	}

	@Override
	/** Performs a deep clone of this object */
	public ChArea deepClone() {
		ChArea clonedChArea = new ChArea();
		super.deepCloneBase(clonedChArea);
		// A null Color is left null on the clone rather than replaced by a new instance.
		if (Color != null) clonedChArea.Color = this.Color.deepClone();
		return clonedChArea;
	}
}
