/*
 * Models an Ent record of two integer ids, a name and a value, serialized as an "Ent" element and
 * copied field by field in deepClone.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Ent extends SAXElementHandler
{
	private static final long		serialVersionUID = 1L;

	/**
	 * Ids that are never set stay at Java's default 0, and toXML still writes them.
	 */
	public int						EntId;
	public int						EntRowId;
	public String					EntNm;
	public String					EntValue;

	public Ent()
	{
		super();
	}

	public Ent(XMLReader parser)
	{
		super(parser);
	}

	public Ent(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	public String toXML()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.openTag("Ent"));
		sb.append(XMLUtil.createElement("EntId", this.EntId));
		sb.append(XMLUtil.createElement("EntRowId", this.EntRowId));
		sb.append(XMLUtil.createElement("EntNm", this.EntNm));
		// Only EntValue goes through the CDATA helper; EntNm is written as a plain element.
		sb.append(XMLUtil.createCDATAElement("EntValue", this.EntValue));
		sb.append(XMLUtil.closeTag("Ent"));
		return sb.toString();
	}

	@Override
	public Ent deepClone()
	{
		Ent newEnt = new Ent();
		// The base step runs first on the new instance, then the four fields are copied; the
		// strings are shared references, and String values cannot be changed.
		super.deepCloneBase(newEnt);

		newEnt.EntId = this.EntId;
		newEnt.EntRowId = this.EntRowId;
		newEnt.EntNm = this.EntNm;
		newEnt.EntValue = this.EntValue;
		
		return newEnt;
	}
}
