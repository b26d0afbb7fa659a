/*
 * One colour entry, serialized as a Color element with R, G and B children, an optional id
 * attribute and optional U, P and A children. toXML and deepClone both work from the same public
 * fields, and getColorAsText gives a short RGB form for display text.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Color extends SAXElementHandler
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * A value of -1 means there is no id, and toXML then writes the tag without an id attribute.
	 */
	public int id = -1;
	public String U;
	public int P;
	public boolean A;
	public int R;
	public int G;
	public int B;
	/**
	 * When true, toXML skips U, P and A and writes only R, G and B.
	 */
	public boolean simpleColor = false;
	
	public Color()
	{
	}

	public Color( XMLReader parser )
	{
		super( parser );
	}
	
	public Color( XMLReader parser, ContentHandler parent, String initiatedElement )
	{
		super( parser, parent, initiatedElement );
	}

	public String toXML()
	{
		StringBuilder sb = new StringBuilder();
		if( this.id != -1 )
		{
			sb.append( XMLUtil.openTag( "Color", "id", this.id ) );
		}
		else
		{
			sb.append( XMLUtil.openTag( "Color" ) );
		}
		if( !this.simpleColor )
		{
			sb.append( XMLUtil.createCDATAElement( "U", this.U ) );
			sb.append( XMLUtil.createElement( "P", this.P ) );
			sb.append( XMLUtil.createElement( "A", this.A ) );
		}
		sb.append( XMLUtil.createElement( "R", this.R ) );
		sb.append( XMLUtil.createElement( "G", this.G ) );
		sb.append( XMLUtil.createElement( "B", this.B ) );
		sb.append( XMLUtil.closeTag( "Color" ) );
		return sb.toString();
	}

	@Override
	public Color deepClone()
	{
		Color clonedColor = new Color();
		super.deepCloneBase( clonedColor );
		clonedColor.id = this.id;
		clonedColor.U = this.U;
		clonedColor.P = this.P;
		clonedColor.A = this.A;
		clonedColor.R = this.R;
		clonedColor.G = this.G;
		clonedColor.B = this.B;
		clonedColor.simpleColor = this.simpleColor;
		return clonedColor;
	}
	
	/**
	 * For R=255, G=0, B=10 this returns "<255,0,10>".
	 */
	String getColorAsText()
	{
		return "<"+this.R+","+this.G+","+this.B+">";
	}
}
