/*
 * Specialises RptEnts only by setting topTag to "SectRptEnts". Every constructor, including the
 * no-argument one that deepClone uses, assigns it after the RptEnts constructor returns, so this
 * value replaces whatever RptEnts set.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class SectRptEnts extends RptEnts {

    private static final long serialVersionUID = 1L;

	public SectRptEnts(){
		// set default constructor
		super();
		
		// set top tag value
		topTag="SectRptEnts";
	}
	
	public SectRptEnts(XMLReader parser){
		// set SAX reader constructor
		super(parser);

		// set top tag value
		topTag="SectRptEnts";
	}
	
	public SectRptEnts(XMLReader parser, ContentHandler parent, String initiatedElement){
		// set complete constructor
		super(parser, parent, initiatedElement);
		
		// set top tag value
		topTag="SectRptEnts";
	}
	
	/**
	 * The copy gets topTag from its constructor and all other state from deepCloneBase.
	 */
	@Override
	public SectRptEnts deepClone(){
		// create new object instance
		SectRptEnts newSectRptEnts = new SectRptEnts();

		// carry out the base cloning operation
		super.deepCloneBase(newSectRptEnts);
		
		// return the clone
		return newSectRptEnts;
	}
}
