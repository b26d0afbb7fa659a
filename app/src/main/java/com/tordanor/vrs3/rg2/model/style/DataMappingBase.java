/*
 * Holds the Val and Pref strings shared by data mapping subclasses, writes them as CDATA elements
 * and copies them into clones that a subclass creates.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class DataMappingBase extends SAXElementHandler
{

	private static final long 		serialVersionUID			= 1L;

	public String 					Val;
	public String 					Pref;

	public DataMappingBase()
	{
		super();
	}

	public DataMappingBase(XMLReader parser)
	{
		super(parser);
	}

	public DataMappingBase(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	/**
	 * Writes only the two child elements with no enclosing tag; subclasses such as DataMapSr add
	 * the wrapper.
	 */
	public String toXML()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.createCDATAElement("Val", this.Val));
		sb.append(XMLUtil.createCDATAElement("Pref", this.Pref));
		return sb.toString();
	}

	/**
	 * A subclass's deepClone calls this on its fresh instance; SAXElementHandler's step runs
	 * first, then both strings are copied.
	 */
	protected void deepCloneBase(DataMappingBase dataMappingBase)
	{
		super.deepCloneBase(dataMappingBase);
		
		dataMappingBase.Val = this.Val;
		dataMappingBase.Pref = this.Pref;
	}
}
