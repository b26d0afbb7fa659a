/*
 * Pairs an optional numeric id with a font name and writes them as a "FntFace" element, with the
 * id as an attribute of the opening tag.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class FntFace extends SAXElementHandler
{

	private static final long		serialVersionUID	= 1L;

	/**
	 * -1 means "no id"; any other value, including 0, is written.
	 */
	public int					id					= -1;
	public String				FntNm;

	public FntFace()
	{
		super();
	}

	public FntFace(XMLReader parser)
	{
		super(parser);
	}

	public FntFace(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	public String toXML()
	{
		StringBuilder sb = new StringBuilder();
		// When id is -1 the opening tag has no attribute; FntNm is written in both cases.
		if (this.id != -1)
		{
			sb.append(XMLUtil.openTag("FntFace", "id", this.id));
		}
		else
		{
			sb.append(XMLUtil.openTag("FntFace"));
		}
		sb.append(XMLUtil.createElement("FntNm", this.FntNm));
		sb.append(XMLUtil.closeTag("FntFace"));
		return sb.toString();
	}

	@Override
	public FntFace deepClone()
	{
		FntFace newFntFace = new FntFace();
		super.deepCloneBase(newFntFace);
		
		// The -1 sentinel is copied as well, so a clone without an id also leaves out the
		// attribute.
		newFntFace.id = this.id;
		newFntFace.FntNm = this.FntNm;
		
		return newFntFace;
	}
}
