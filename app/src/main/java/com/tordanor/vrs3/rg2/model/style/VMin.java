/*
 * The vertical minor grid line: a MajMin whose topTag is set to "VMin" after each super
 * constructor returns.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class VMin extends MajMin
{
	private static final long serialVersionUID = 1L;

	public VMin()
	{
		super();
		topTag = "VMin";
	}
	
	public VMin(XMLReader parser)
	{
		super(parser);
		topTag = "VMin";
	}
	
	public VMin(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
		topTag = "VMin";
	}
	
	public VMin deepClone()
	{
		VMin clonedVMin = new VMin();
		
		// new VMin() has already set topTag, so deepCloneBase only needs to copy the inherited
		// state.
		deepCloneBase(clonedVMin);
		
		return clonedVMin;
	}
}
