/*
 * RptEnts variant that is serialized under the "CompRptEnts" tag. Each constructor sets topTag
 * after the parent constructor runs, and deepClone copies the inherited state into a new instance.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class CompRptEnts extends RptEnts
{
	private static final long serialVersionUID = 1L;

	public CompRptEnts()
	{
		this.topTag = "CompRptEnts";
	}
	
	public CompRptEnts( XMLReader parser )
	{
		super( parser );
		this.topTag = "CompRptEnts";
	}
	
	public CompRptEnts( XMLReader parser, ContentHandler parent, String initiatedElement )
	{
		super( parser, parent, initiatedElement );
		this.topTag = "CompRptEnts";
	}
	
	@Override
	public CompRptEnts deepClone()
	{
		CompRptEnts newCompRptEnts = new CompRptEnts();
		super.deepCloneBase( newCompRptEnts );
		return newCompRptEnts;
	}
}
