/*
 * Holds a list of FilterMappingMap entries and an integer del, written as a "FilterMapping"
 * element that holds each entry's own XML followed by del. deepClone rebuilds the list from cloned
 * entries, so the copy shares no entry objects with the source.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class FilterMapping extends SAXElementHandler
{

	private static final long		serialVersionUID	= 1L;
	@VRSXMLElement(complexType = true)
	public List<FilterMappingMap>	map;				
	public int						del;				

	public FilterMapping()
	{
		super();
	}

	public FilterMapping(XMLReader parser)
	{
		super(parser);
	}

	public FilterMapping(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	public String toXML()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(XMLUtil.openTag("FilterMapping"));
		// A null list writes no entries, but del is always written.
		if (map != null)
		{
			for (FilterMappingMap mapObject : map)
			{
				sb.append(mapObject.toXML());
			}
		}
		sb.append(XMLUtil.createElement("del", del));
		sb.append(XMLUtil.closeTag("FilterMapping"));

		return sb.toString();
	}

	@Override
	public FilterMapping deepClone()
	{
		FilterMapping clonedFilterMapping = new FilterMapping();
		super.deepCloneBase(clonedFilterMapping);
		
		// A null list stays null in the clone, while an empty list becomes a new empty ArrayList
		// of matching capacity.
		if (this.map != null)
		{
			clonedFilterMapping.map = new ArrayList<>(this.map.size());
			for(FilterMappingMap filterMappingMapObject : this.map)
			{
				clonedFilterMapping.map.add(filterMappingMapObject.deepClone());
			}
		}
		clonedFilterMapping.del = this.del;
		
		return clonedFilterMapping;
	}
}
