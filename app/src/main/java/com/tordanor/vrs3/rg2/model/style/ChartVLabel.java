/*
 * Base for chart value-label styles. SAX parsing fills the flat font fields one by one, and once
 * the element closes they are folded into a single Font object and cleared. Subclasses supply
 * toXML, and deepCloneBase copies both the flat fields and the built Font. A clone made after
 * parsing therefore carries its font data only in Font.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public abstract class ChartVLabel extends SAXElementHandler
{
	private static final long serialVersionUID = 1L;

	public boolean ShowVal;
	public String Sep;
	public String FontName;
	public String FontCase;
	public double FontSize;
	public boolean FontBold;
	public boolean FontItalic;
	public boolean FontUnderline;
	public boolean FontStrike;
	public boolean FontSuperscript;
	public boolean FontSubscript;
	@VRSXMLElement(complexType=true)
	public FontFore FontFore;
	public String FontBackground;
	public Font Font;

	public ChartVLabel()
	{
	}

	public ChartVLabel( XMLReader parser )
	{
		super( parser );
	}
	
	public ChartVLabel( XMLReader parser, ContentHandler parent, String initiatedElement )
	{
		super( parser, parent, initiatedElement );
	}

	/**
	 * Runs only when at least one child element was parsed, so an empty label keeps Font null. The
	 * set of parsed elements is handed to the Font so it knows which font fields were actually
	 * present.
	 */
	@Override
	protected void processElementFinalData()
	{
		if( !this.elementsParsedSet.isEmpty() )
		{
			this.Font = new Font();
			this.Font.FontName = FontName;
			this.Font.FontCase = FontCase;
			this.Font.FontSize = FontSize;
			this.Font.FontBold = FontBold;
			this.Font.FontItalic = FontItalic;
			this.Font.FontUnderline = FontUnderline;
			this.Font.FontStrike = FontStrike;
			this.Font.FontSuperscript = FontSuperscript;
			this.Font.FontSubscript = FontSubscript;
			this.Font.FontFore = FontFore;
			this.Font.FontBackground = FontBackground;
			this.Font.initializeElementsParsedSet( this.elementsParsedSet );
			// Clearing the flat fields afterwards leaves Font as the only holder of the font data.
			intializeFontDataToDefaultValues();
		}
	}

	private void intializeFontDataToDefaultValues()
	{
		FontName = null;
		FontCase = null;
		FontSize = 0;
		FontBold = false;
		FontItalic = false;
		FontUnderline = false;
		FontStrike = false;
		FontSuperscript = false;
		FontSubscript = false;
		FontFore = null;
		FontBackground = null;
	}

	public abstract String toXML();

	/**
	 * FontFore and Font are deep-cloned only when non-null; otherwise the clone's fields are left
	 * untouched.
	 */
	protected void deepCloneBase( ChartVLabel clonedChartVLabel )
	{
		super.deepCloneBase( clonedChartVLabel );
		clonedChartVLabel.ShowVal = this.ShowVal;
		clonedChartVLabel.Sep = this.Sep;
		clonedChartVLabel.FontName = this.FontName;
		clonedChartVLabel.FontCase = this.FontCase;
		clonedChartVLabel.FontSize = this.FontSize;
		clonedChartVLabel.FontBold = this.FontBold;
		clonedChartVLabel.FontItalic = this.FontItalic;
		clonedChartVLabel.FontUnderline = this.FontUnderline;
		clonedChartVLabel.FontStrike = this.FontStrike;
		clonedChartVLabel.FontSuperscript = this.FontSuperscript;
		clonedChartVLabel.FontSubscript = this.FontSubscript;
		if( FontFore != null)
		{
			clonedChartVLabel.FontFore = this.FontFore.deepClone();
		}
		clonedChartVLabel.FontBackground = this.FontBackground;
		if( Font != null)
		{
			clonedChartVLabel.Font = Font.deepClone();
		}
	}
}
