/*
 * Wraps an optional Color as a Font's background colour, writes it inside a "FontBG" element and
 * clones it through Color.deepClone.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class FontBG extends SAXElementHandler
{

	private static final long	serialVersionUID	= 1L;
	@VRSXMLElement(complexType = true)
	public Color				Color;

	public FontBG()
	{
		super();
	}

	public FontBG(XMLReader parser)
	{
		super(parser);
	}

	public FontBG(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	public String toXML()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(XMLUtil.openTag("FontBG"));
		// A null Color still produces an empty FontBG element, whereas Font.toXML skips a null
		// FontBG entirely.
		if (Color != null)
		{
			sb.append(Color.toXML());
		}
		sb.append(XMLUtil.closeTag("FontBG"));

		return sb.toString();
	}

	@Override
	public FontBG deepClone()
	{
		FontBG newFontBG = new FontBG();
		super.deepCloneBase(newFontBG);
		
		// A null Color stays null in the clone.
		if (this.Color != null)
		{
			newFontBG.Color = this.Color.deepClone();
		}
		
		return newFontBG;
	}
}
