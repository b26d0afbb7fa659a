/*
 * Holds the default font for footnotes. Parsing fills the flat Font* fields, and
 * processElementFinalData then moves them into a Font object and clears them. After that only Font
 * carries the data: toXML wraps it in a Default element and deepClone clones it.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class FootnoteDefault extends SAXElementHandler 
{
	private static final long serialVersionUID = 1L;

	public String FontName;	
	public double FontSize;
	public boolean FontBold;
	public boolean FontItalic;
	public boolean FontUnderline;
	public boolean FontStrike;	

	@VRSXMLElement(complexType = true)
	public FontFore FontFore;
	
	public Font Font;
	
	public FootnoteDefault()
	{
		
	}
	
	public FootnoteDefault(XMLReader parser)
	{
		super(parser);
	}
	
	public FootnoteDefault(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}
	
	protected void processElementFinalData()
	{
		// A Font is built only if at least one child element was parsed. Otherwise Font stays null
		// and toXML writes a Default element with empty content.
		if(!elementsParsedSet.isEmpty())
		{
			Font = new Font();
			
			Font.FontName = FontName;
			Font.FontSize = FontSize;
			Font.FontBold = FontBold;
			Font.FontItalic = FontItalic;
			Font.FontUnderline = FontUnderline;
			Font.FontStrike = FontStrike;
			// FontFore is handed over by reference. The reset below nulls only this object's
			// field, so Font keeps the value.
			Font.FontFore = FontFore;		
			
			// Hand the elements parsed here over to the font so it knows which values were set.
			Font.initializeElementsParsedSet(elementsParsedSet);
			
			// 'undo' the parsed data so that it will not try to be output again...
			intializeFontDataToDefaultValues();
		}
	}
	
	/**
	 * Sets the flat fields back to the values of a newly constructed object (null, 0, false), so
	 * they read as unset.
	 */
	private void intializeFontDataToDefaultValues()
	{
		FontName = null;	
		FontSize = 0;
		FontBold = false;
		FontItalic = false;
		FontUnderline = false;
		FontStrike = false;			
		FontFore = null;		
	}
	
	public String toXML()
	{
		// The default font doesn't output superscript, subscript or shadow.
		if(Font != null)
		{
			// These flags are changed on the shared Font object and stay false after this call
			// returns.
			Font.outputFontSuperscript = false;
			Font.outputFontSubscript = false;
			Font.outputFontShadow = false;
		}
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(XMLUtil.createElement("Default", Font != null ? Font.toXML() : ""));		
		
		return sb.toString();
	}
	
	public FootnoteDefault deepClone()
	{
		FootnoteDefault newFootnoteDefault = new FootnoteDefault(); 
		
		super.deepCloneBase(newFootnoteDefault);
		
		// Only Font is cloned, because after parsing the flat fields hold only default values.
		if(Font != null)
			newFootnoteDefault.Font = Font.deepClone();
		
		return newFootnoteDefault;
	}
}
