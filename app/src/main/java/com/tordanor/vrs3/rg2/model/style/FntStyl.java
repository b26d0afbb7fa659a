/*
 * Records seven boolean font style flags and an optional id, writes them as a "FntStyl" element
 * and copies them in deepClone. Every flag is written on each call, in a fixed order: bold,
 * italic, underline, strike, superscript, subscript, shadow.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class FntStyl extends SAXElementHandler
{

	private static final long		serialVersionUID	= 1L;

	/**
	 * -1 means no id attribute is written; all flags are false on a new instance.
	 */
	public int						id					= -1;				
	public boolean					FntBold;
	public boolean					FntItl;
	public boolean					FntUl;
	public boolean					FntStrk;
	public boolean					FntSup;				
	public boolean					FntSub;				
	public boolean					FntShd;				

	public FntStyl()
	{
		super();
	}

	public FntStyl(XMLReader parser)
	{
		super(parser);
	}

	public FntStyl(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	public String toXML()
	{
		StringBuilder sb = new StringBuilder();
		// Only the sentinel -1 drops the attribute, so id 0 produces an id attribute with the
		// value 0.
		if (this.id != -1)
		{
			sb.append(XMLUtil.openTag("FntStyl", "id", this.id));
		}
		else
		{
			sb.append(XMLUtil.openTag("FntStyl"));
		}
		sb.append(XMLUtil.createElement("FntBold", this.FntBold));
		sb.append(XMLUtil.createElement("FntItl", this.FntItl));
		sb.append(XMLUtil.createElement("FntUl", this.FntUl));
		sb.append(XMLUtil.createElement("FntStrk", this.FntStrk));
		sb.append(XMLUtil.createElement("FntSup", this.FntSup));
		sb.append(XMLUtil.createElement("FntSub", this.FntSub));
		sb.append(XMLUtil.createElement("FntShd", this.FntShd));
		sb.append(XMLUtil.closeTag("FntStyl"));
		return sb.toString();
	}

	@Override
	public FntStyl deepClone()
	{
		FntStyl newFntStyl = new FntStyl();
		// The base step runs before the id and flags are copied; all copied values are primitives,
		// so nothing is shared with the source.
		super.deepCloneBase(newFntStyl);

		newFntStyl.id = this.id;
		newFntStyl.FntBold = this.FntBold;
		newFntStyl.FntItl = this.FntItl;
		newFntStyl.FntUl = this.FntUl;
		newFntStyl.FntStrk = this.FntStrk;
		newFntStyl.FntSup = this.FntSup;
		newFntStyl.FntSub = this.FntSub;
		newFntStyl.FntShd = this.FntShd;
		
		return newFntStyl;
	}
}
