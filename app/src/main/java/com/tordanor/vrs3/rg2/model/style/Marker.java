/*
 * Holds one marker style made of an int MrkStyle, a double Wt and an optional Color. toXML writes
 * a Marker element in which both numbers always appear. deepClone copies the numbers and clones
 * the Color. getMarkerAsText builds the space-separated summary that Markers joins with commas.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * This class is used for each marker element within a graphs style design.
 */
public class Marker extends SAXElementHandler
{
	/**
	 * Unique Serial Version ID for Serializable Interface
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This is the MrkStyle (MrkStyle) for the marker.
	 */
	public int MrkStyle;

	/**
	 * This is the width (Wt) for the marker.
	 */
	public double Wt;

	/**
	 * This object is used to hold the element designs/styles for the Color of the line contained by the marker.
	 */
	@VRSXMLElement(complexType = true)
	public Color Color;

	/**
	 * Public default constructor
	 */
	public Marker()
	{
		super();
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 */
	public Marker(XMLReader parser)
	{
		super(parser);
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 * @param parent ContentHandler
	 * @param initiatedElement String
	 */
	public Marker(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	/**
	 * Tag encodes Marker styles
	 * @return String
	 */
	public String toXML()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(XMLUtil.openTag("Marker"));
		// MrkStyle and Wt are written unconditionally, so a marker whose fields were never set
		// still emits their defaults of 0 and 0.0; only Color is optional.
		sb.append(XMLUtil.createElement("MrkStyle", this.MrkStyle));
		sb.append(XMLUtil.createElement("Wt", this.Wt));
		if (this.Color != null) sb.append(Color.toXML());
		sb.append(XMLUtil.closeTag("Marker"));

		return sb.toString();
	}

	/**
	 * Performs and returns a deep clone of the Marker and its underlying items.
	 * @return Marker
	 */
	@Override
	public Marker deepClone()
	{
		Marker clonedMarker = new Marker();

		// Inherited handler state is copied first, then the primitives by value, then the Color as
		// its own clone, so the two markers never share a Color instance.
		super.deepCloneBase(clonedMarker);

		clonedMarker.MrkStyle = this.MrkStyle;
		clonedMarker.Wt = this.Wt;
		if (this.Color != null) clonedMarker.Color = this.Color.deepClone();

		return clonedMarker;
	}

	/**
	 * Get the text representation of the Marker
	 * @return String
	 */
	public String getMarkerAsText()
	{
		// Joins width, the PT unit text, the style number and the color text. With Wt 1.5 and
		// MrkStyle 3 the result is "1.5", then PT, then " 3 ", then the color text; a Wt of 2
		// prints as "2.0". Color must be set, as it is dereferenced here.
		return this.Wt + ComponentImpactHelper.PT + " " + this.MrkStyle + " " + this.Color.getColorAsText();
	}
}
