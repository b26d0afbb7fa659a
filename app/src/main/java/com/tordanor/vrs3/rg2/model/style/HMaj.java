/*
 * The horizontal major grid line: a MajMin whose topTag is set to "HMaj" after each super
 * constructor returns.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class HMaj extends MajMin
{	
	private static final long serialVersionUID = 1L;

	public HMaj()
	{
		super();
		topTag = "HMaj"; 
	}
	
	public HMaj(XMLReader parser)
	{
		super(parser);
		topTag = "HMaj";
	}
	
	public HMaj(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
		topTag = "HMaj";
	}	
	
	public HMaj deepClone()
	{
		HMaj clonedHMaj = new HMaj();

		// new HMaj() has already set topTag, so deepCloneBase only needs to copy the inherited
		// state.
		deepCloneBase(clonedHMaj);
		
		return clonedHMaj;
	}
}
