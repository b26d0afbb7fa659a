/*
 * Wraps an optional Color as a Font's foreground colour, written inside a "FontFore" element;
 * Font.getDifferences reads that Color through getColorAsText.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class FontFore extends SAXElementHandler
{

	private static final long	serialVersionUID	= 1L;
	@VRSXMLElement(complexType = true)
	public Color				Color;

	public FontFore()
	{
		super();
	}

	public FontFore(XMLReader parser)
	{
		super(parser);
	}

	public FontFore(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	public String toXML()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(XMLUtil.openTag("FontFore"));
		// With no Color, the element is still written, only empty.
		if (Color != null)
		{
			sb.append(Color.toXML());
		}
		sb.append(XMLUtil.closeTag("FontFore"));

		return sb.toString();
	}

	@Override
	public FontFore deepClone()
	{
		FontFore newFontFore = new FontFore();
		super.deepCloneBase(newFontFore);

		// The Color is replaced by its own deepClone, so the copy holds a different Color object;
		// a null Color is left null.
		if (this.Color != null)
		{
			newFontFore.Color = this.Color.deepClone();
		}
		
		return newFontFore;
	}
}
