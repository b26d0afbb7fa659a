/*
 * Serializes and clones the "Sr" variant of a data mapping by placing the Val and Pref elements
 * from DataMappingBase.toXML between "Sr" tags.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class DataMapSr extends DataMappingBase
{

	private static final long 		serialVersionUID			= 1L;

	public DataMapSr()
	{
		super();
	}

	public DataMapSr(XMLReader parser)
	{
		super(parser);
	}

	public DataMapSr(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	@Override
	public String toXML()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(XMLUtil.openTag("Sr"));
		sb.append(super.toXML());
		sb.append(XMLUtil.closeTag("Sr"));

		return sb.toString();
	}

	@Override
	public DataMapSr deepClone()
	{
		DataMapSr newDataMapSr = new DataMapSr();
		// The new instance gets Val, Pref and the base-class state through deepCloneBase, so no
		// field is set here.
		deepCloneBase(newDataMapSr);
		
		return newDataMapSr;
	}
}
