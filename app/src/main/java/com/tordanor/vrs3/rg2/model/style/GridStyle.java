/*
 * A Style subclass that adds three WordML string fields. Each constructor passes its parser,
 * parent handler, initiating element and style type straight on to the matching Style constructor.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class GridStyle extends Style
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * These three are plain strings with no logic in this class.
	 */
	public String WordMLURL;
	public String WordMLLocalFile;
	public String WordMLLocalTempFile;
	
	public GridStyle() { }
	
	public GridStyle(String styleType)
	{
		super(styleType);
	}
	
	public GridStyle(XMLReader parser)
	{
		super(parser);
	}
	
	public GridStyle(XMLReader parser, String styleType)
	{
		super(parser, styleType);
	}
	
	public GridStyle(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}
	
	public GridStyle(XMLReader parser, ContentHandler parent, String initiatedElement, String styleType)
	{
		super(parser, parent, initiatedElement, styleType);
	}	
}
