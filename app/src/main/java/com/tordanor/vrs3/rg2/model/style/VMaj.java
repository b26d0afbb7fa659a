/*
 * The vertical major grid line: a MajMin whose topTag is set to "VMaj" after each super
 * constructor returns.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class VMaj extends MajMin
{	
	private static final long serialVersionUID = 1L;

	public VMaj()
	{
		super();
		topTag = "VMaj"; 
	}
	
	public VMaj(XMLReader parser)
	{
		super(parser);
		topTag = "VMaj";
	}
	
	public VMaj(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
		topTag = "VMaj";
	}	
	
	public VMaj deepClone()
	{
		VMaj clonedVMaj = new VMaj();

		// new VMaj() has already set topTag, so deepCloneBase only needs to copy the inherited
		// state.
		deepCloneBase(clonedVMaj);
		
		return clonedVMaj;
	}
}
