/*
 * Holds the Area children parsed under one list element and clones them deeply.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class AreaList extends SAXElementHandler {
	
	private static final long serialVersionUID = 1L;
	
	@VRSXMLElement(complexType = true)
	public List<Area> Area;

	public AreaList() {
	}
	
	public AreaList (XMLReader parser) {
		super(parser);
	}
	
	public AreaList (XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	@Override
	public AreaList deepClone() {
		AreaList clone = new AreaList();
		
		super.deepCloneBase(clone);
		
		// A null list stays null. Otherwise the new list is sized to match and filled with clones:
		// three areas give a list of three new Area objects, none shared with the original.
		if (Area != null) {
			clone.Area = new ArrayList <Area> (Area.size());
			for (Area areaObject : Area) {
				clone.Area.add(areaObject.deepClone());
			}
		}
		
		return clone;
	}

}
