/*
 * Holds the list of Marker styles for a chart. After parsing, processElementFinalData replaces a
 * missing list with an empty one. toXML writes each marker inside a Markers element, deepClone
 * copies the markers one by one, and getMarkersAsText joins their summaries with commas.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * This class is used for markers within a graphs style design.
 */
public class Markers extends SAXElementHandler
{
	/**
	 * Unique Serial Version ID for Serializable Interface
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This object is used to hold the element designs/styles for the marker contained in the markers.
	 */
	@VRSXMLElement(complexType = true)
	public List<Marker> Marker;

	/**
	 * Public default constructor
	 */
	public Markers()
	{
		super();
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 */
	public Markers(XMLReader parser)
	{
		super(parser);
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 * @param parent ContentHandler
	 * @param initiatedElement String
	 */
	public Markers(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	/*
	 * Results parse post logic
	 */
	@Override
	protected void processElementFinalData()
	{
		// When no Marker child was parsed, the list becomes a non-null empty list and "Marker" is
		// added to the inherited elementsParsedSet. Code that follows then finds the element
		// recorded as parsed and an empty list rather than null.
		if (this.Marker == null)
		{
			this.Marker = new ArrayList<Marker>(0);
			this.elementsParsedSet.add("Marker");
		}
	}

	/**
	 * Tag encodes Marker styles
	 * @return String
	 */
	public String toXML()
	{
		StringBuilder sb = new StringBuilder();

		sb.append(XMLUtil.openTag("Markers"));
		// Markers are written in list order; with an empty list the output is just the Markers
		// open and close tags.
		if (this.Marker != null) for (Marker listMarker : this.Marker) sb.append(listMarker.toXML());
		sb.append(XMLUtil.closeTag("Markers"));

		return sb.toString();
	}

	/**
	 * Performs and returns a deep clone of the Markers and its underlying items.
	 * @return Markers
	 */
	@Override
	public Markers deepClone()
	{
		Markers clonedMarkers = new Markers();
		super.deepCloneBase(clonedMarkers);

		if (this.Marker != null)
		{
			// The new list is sized to the source and receives a clone of each marker; a null
			// source list stays null in the copy.
			clonedMarkers.Marker = new ArrayList<Marker>(this.Marker.size());
			for (Marker markerObject : this.Marker)
			{
				clonedMarkers.Marker.add(markerObject.deepClone());
			}
		}

		return clonedMarkers;
	}

	/**
	 * Get the text representation of all Markers
	 * @return String
	 */
	public String getMarkersAsText()
	{
		StringBuilder sb = new StringBuilder();
		// Summaries are comma-joined: two markers summarized as "x" and "y" give "x,y", and a null
		// or empty list gives an empty string.
		if (this.Marker != null) for (Marker listMarker : this.Marker)
			sb.append((sb.length() == 0 ? "" : ",") + listMarker.getMarkerAsText());
		return sb.toString();
	}
}
