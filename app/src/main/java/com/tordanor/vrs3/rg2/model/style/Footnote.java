/*
 * Holds footnote settings: the text, the symbol type, the symbol, the position and a nested
 * default-font block. toXML writes them as a Footnote element, and deepClone makes an independent
 * copy that includes a cloned default.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Footnote extends SAXElementHandler
{
	private static final long serialVersionUID = 1L;

	public String FnTxt;
	public String SymType;
	public String Symbol;
	public String Pos;
	
	@VRSXMLElement(complexType = true)
	public FootnoteDefault Default;
	
	public Footnote()
	{
		
	}
	
	public Footnote(XMLReader parser)
	{
		super(parser);
	}
	
	public Footnote(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}
	
	public String toXML()
	{
		// When every field is null the footnote counts as absent and adds nothing to the output,
		// so no empty Footnote wrapper is written.
		if(FnTxt == null && SymType == null && Symbol == null && Pos == null && Default == null)
			return "";
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(XMLUtil.openTag("Footnote"));
		
		sb.append(XMLUtil.createElement("FnTxt", FnTxt));
		sb.append(XMLUtil.createElement("SymType", SymType));
		sb.append(XMLUtil.createElement("Symbol", Symbol));
		sb.append(XMLUtil.createElement("Pos", Pos));		
		
		// Default writes its own Default element and is left out when null.
		if(Default != null)
			sb.append(Default.toXML());
		
		sb.append(XMLUtil.closeTag("Footnote"));
		
		return sb.toString();
	}
	
	public Footnote deepClone()
	{
		Footnote newFootnote = new Footnote(); 
		
		// The base state is copied onto the new object first, then the fields declared here.
		super.deepCloneBase(newFootnote);
		
		newFootnote.FnTxt = FnTxt;
		newFootnote.SymType = SymType;
		newFootnote.Symbol = Symbol;
		newFootnote.Pos = Pos;
		
		if(Default != null)
			newFootnote.Default = Default.deepClone();
		
		return newFootnote;
	}
}
