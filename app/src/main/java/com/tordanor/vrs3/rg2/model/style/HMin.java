/*
 * The horizontal minor grid line: a MajMin whose topTag is set to "HMin" after each super
 * constructor returns.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class HMin extends MajMin
{
	private static final long serialVersionUID = 1L;

	public HMin()
	{
		super();
		topTag = "HMin";
	}
	
	public HMin(XMLReader parser)
	{
		super(parser);
		topTag = "HMin";
	}
	
	public HMin(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
		topTag = "HMin";
	}
	
	public HMin deepClone()
	{
		HMin clonedHMin = new HMin();
		
		// new HMin() has already set topTag, so deepCloneBase only needs to copy the inherited
		// state.
		deepCloneBase(clonedHMin);
		
		return clonedHMin;
	}
}
