/*
 * Groups the four side borders of a style into one Br element and renders them either as XML or as
 * a readable summary. Each side is a BrLine subclass carrying its own tag and Line, and any side
 * may be null. A null side is left out of the XML and reported as not set in the text. Cloning
 * deep-copies each side that is present.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Br extends SAXElementHandler {

	private static final long serialVersionUID = 1L;
	
	// Complex type
	@VRSXMLElement(complexType=true)
	public BrLeft Left;
	@VRSXMLElement(complexType=true)
	public BrRight Right;
	@VRSXMLElement(complexType=true)
	public BrTop Top;
	@VRSXMLElement(complexType=true)
	public BrBottom Bottom;
	
	// client code must instantiate
	public Br() {
	}
	
	// client code supplies and makes the registration call
	public Br(XMLReader parser) {
		super(parser);
	}
	
	// constructor for pass-through parsing of attribute(s)
	public Br(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.openTag("Br"));
		// Sides are written in the order Left, Right, Top, Bottom, which differs from the Top,
		// Bottom, Left, Right order of the text summary.
		if (Left != null) sb.append(Left.toXML());
		if (Right != null) sb.append(Right.toXML());
		if (Top != null) sb.append(Top.toXML());
		if (Bottom != null) sb.append(Bottom.toXML());

		sb.append(XMLUtil.closeTag("Br"));
		return sb.toString();
	}

	@Override
	/** Performs a deep clone of this object */
	public Br deepClone() {
		Br newBr = new Br();
		super.deepCloneBase(newBr);
		if (Left != null) newBr.Left = this.Left.deepClone();
		if (Right != null) newBr.Right = this.Right.deepClone();
		if (Top != null) newBr.Top = this.Top.deepClone();
		if (Bottom != null) newBr.Bottom = this.Bottom.deepClone();
		return newBr;
	}

	/**
	 * Returns all border data as a text literal for client display.
	 *
	 * @return Border data as text literal
	 */
	String getBordersAsText() {
		StringBuilder sb = new StringBuilder();
		
		// Top
		sb.append(ComponentImpactHelper.TOP + " ");
		// A side counts as set only if it exists, has a Line and its line type is not BLANK, so a
		// present Line must have a non-null Type. With only Top set, the text is the TOP label and
		// Top's border text, then BOTTOM, LEFT and RIGHT each followed by NOT_SET, joined by
		// commas.
		if (Top != null && Top.Line != null && !Top.Line.Type.equals(ComponentImpactHelper.BLANK))
			sb.append(Top.getBorderAsText());
		else
			sb.append(ComponentImpactHelper.NOT_SET);
		
		// Bottom
		sb.append(", " + ComponentImpactHelper.BOTTOM + " ");
		if (Bottom != null && Bottom.Line != null && !Bottom.Line.Type.equals(ComponentImpactHelper.BLANK))
			sb.append(Bottom.getBorderAsText());
		else
			sb.append(ComponentImpactHelper.NOT_SET);
		
		// Left
		sb.append(", " + ComponentImpactHelper.LEFT + " ");
		if (Left != null && Left.Line != null && !Left.Line.Type.equals(ComponentImpactHelper.BLANK))
			sb.append(Left.getBorderAsText());
		else
			sb.append(ComponentImpactHelper.NOT_SET);

		// Right
		sb.append(", " + ComponentImpactHelper.RIGHT + " ");
		if (Right != null && Right.Line != null && !Right.Line.Type.equals(ComponentImpactHelper.BLANK))
			sb.append(Right.getBorderAsText());
		else
			sb.append(ComponentImpactHelper.NOT_SET);
		return sb.toString();		
	}
}
