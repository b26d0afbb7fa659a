/*
 * Represents one o/n integer pair inside a FilterMapping, written as a single self-closing "map"
 * element that carries both values as attributes.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class FilterMappingMap extends SAXElementHandler
{

	private static final long		serialVersionUID	= 1L;

	public int					o;
	public int					n;

	public FilterMappingMap()
	{
		super();
	}

	public FilterMappingMap(XMLReader parser)
	{
		super(parser);
	}

	public FilterMappingMap(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	public String toXML()
	{
		// The attributes go into a HashMap, which keeps no insertion order; for o=3 and n=7 the
		// values are the strings "3" and "7".
		Map<String, String> map = new HashMap<String, String>();
		map.put("o", String.valueOf(this.o));
		map.put("n", String.valueOf(this.n));
		
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.openCloseTag("map", map));
		return sb.toString();
	}

	@Override
	public FilterMappingMap deepClone()
	{
		FilterMappingMap clonedFilterMappingMap = new FilterMappingMap();
		// Both ints are copied after the base step, so no field of the clone refers back to the
		// source.
		super.deepCloneBase(clonedFilterMappingMap);
		
		clonedFilterMappingMap.o = this.o;
		clonedFilterMappingMap.n = this.n;
		
		return clonedFilterMappingMap;
	}
}
