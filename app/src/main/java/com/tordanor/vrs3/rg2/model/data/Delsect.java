/*
 * Adds no fields or parsing of its own to SAXElementHandler, and its serializer writes no XML.
 */
package com.tordanor.vrs3.rg2.model.data;

import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;

public class Delsect extends SAXElementHandler {
	
	private static final long serialVersionUID = 1L;
	
	public Delsect() {
	}
	
	public String toXML() {
		return "";
	}
}
