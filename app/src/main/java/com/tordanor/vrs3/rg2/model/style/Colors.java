/*
 * Holds a list of colours that the input may give under either Color or Colour. After parsing,
 * both fields point at the same list. toXML writes only the Color list inside the topTag element,
 * and getColorsAsText joins the entries for display.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Colors extends SAXElementHandler
{
	private static final long serialVersionUID = 1L;
	
	protected String topTag = "Colors";
	@VRSXMLElement(complexType=true)
	public List<Color> Color;
	@VRSXMLElement(complexType=true)
	public List<Color> Colour;

	public Colors()
	{
	}

	public Colors( XMLReader parser )
	{
		super( parser );
	}
	
	public Colors( XMLReader parser, ContentHandler parent, String initiatedElement )
	{
		super( parser, parent, initiatedElement );
	}
	
	/**
	 * Color wins when both were parsed, and Colour is then overwritten with it, so a Colour list
	 * parsed alongside Color is dropped.
	 */
	@Override
	protected void processElementFinalData()
	{
		if( this.Color != null )
		{
			this.Colour = this.Color;
		}
		else if( this.Colour != null )
		{
			this.Color = this.Colour;
		}
	}

	public String toXML()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( XMLUtil.openTag( this.topTag ) );

		if( Color != null )
		{
			for( Color listColor : Color )
			{
				sb.append( listColor.toXML() );
			}
		}
		sb.append( XMLUtil.closeTag( this.topTag ) );
		return sb.toString();
	}

	@Override
	public Colors deepClone()
	{
		Colors clonedColors = new Colors();
		deepCloneBase( clonedColors );
		return clonedColors;
	}

	/**
	 * Each list is copied element by element, so the clone holds two separate lists even where the
	 * source's two fields share one list.
	 */
	protected void deepCloneBase( Colors clonedColors )
	{
		super.deepCloneBase( clonedColors );
		clonedColors.topTag = this.topTag;
		if( Color != null )
		{
			clonedColors.Color = new ArrayList<Color>( Color.size() );
			for( Color colorObject : Color )
			{
				clonedColors.Color.add( colorObject.deepClone() );
			}
			
		}
		if( Colour != null )
		{
			clonedColors.Colour = new ArrayList<Color>( Colour.size() );
			for( Color colourObject : Colour )
			{
				clonedColors.Colour.add( colourObject.deepClone() );
			}
		}
	}

	/**
	 * Joins each colour's text with commas; for example, red then blue gives
	 * "<255,0,0>,<0,0,255>". A null or empty list gives "".
	 */
	public String getColorsAsText()
	{
		StringBuilder sb = new StringBuilder();
		if( Color != null )
		{
			for( Color listColor : Color )
			{
				sb.append( (sb.length()==0?"":",") + listColor.getColorAsText() );
			}
		}
		return sb.toString();
	}
}
