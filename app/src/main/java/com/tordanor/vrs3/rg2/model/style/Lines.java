/*
 * Wraps an ordered list of Line styles. toXML writes the lines inside a Lines element, deepClone
 * copies each entry, and getLinesAsText joins their text forms with commas. A null list gives no
 * entries in all three.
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
 * This class maintains all the lines found within a Line array.
 */
public class Lines extends SAXElementHandler
{
	/**
	 * Unique Serial Version ID for Serializable Interface
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This object is used to hold the element designs/styles for an array of Line elements.
	 */
	@VRSXMLElement(complexType = true)
	public List<Line> Line;

	/**
	 * Public default constructor
	 */
	public Lines()
	{
		super();
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 */
	public Lines(XMLReader parser)
	{
		super(parser);
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 * @param parent ContentHandler
	 * @param initiatedElement String
	 */
	public Lines(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	/**
	 * Tag encodes Line definitions
	 * @return String
	 */
	public String toXML()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.openTag("Lines"));
		// Lines are written in list order; a null or empty list still yields the enclosing open
		// and close tags with nothing between them.
		if (Line != null) for (Line listLine : Line) sb.append(listLine.toXML());
		sb.append(XMLUtil.closeTag("Lines"));
		return sb.toString();
	}

	/**
	 * Performs and returns a deep clone of the Lines.
	 * @return Lines
	 */
	@Override
	public Lines deepClone()
	{
		Lines clonedLinesObject = new Lines();
		super.deepCloneBase(clonedLinesObject);
		if (Line != null)
		{
			// The copy list is sized to the source and filled with per-entry clones, so the clone
			// shares no Line objects with the original; a null source list stays null rather than
			// becoming empty.
			clonedLinesObject.Line = new ArrayList<Line>(Line.size());
			for (Line lineObject : Line)
				clonedLinesObject.Line.add(lineObject.deepClone());
		}
		return clonedLinesObject;
	}

	/**
	 * Get the text representation of all Lines
	 * @return String
	 */
	public String getLinesAsText()
	{
		StringBuilder sb = new StringBuilder();

		// A comma goes before an entry only once the builder already holds text, so entries with
		// text "a" and "b" give "a,b". If the first entry's text is empty, the second is appended
		// without a leading comma.
		if (Line != null)
			for (Line listLine : Line)
				sb.append((sb.length() == 0 ? "" : ",") + listLine.getLineAsText());

		return sb.toString();
	}
}
