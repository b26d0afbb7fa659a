/*
 * Common base for Maj and Min: it holds one Line child and writes it between tags named by topTag,
 * which each subclass constructor assigns. Subclasses clone by creating their own instance and
 * calling deepCloneBase. That call copies the inherited handler state, the tag name and a deep
 * copy of the Line. getLineAsText forwards to the Line.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * This class is used to hold the base design/style information for an element/component major & minor Line children within a result's visual style.
 */
public abstract class MajMin extends SAXElementHandler
{
	/**
	 * Unique Serial Version ID for Serializable Interface
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Top or base tag encoding for each extending instance
	 */
	protected String topTag = "";

	/**
	 * This object is used to hold the element designs/styles for the Line contained by the major/minor element/component.
	 */
	@VRSXMLElement(complexType = true)
	public Line Line;

	/**
	 * Public default constructor
	 */
	public MajMin()
	{
		super();
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 */
	public MajMin(XMLReader parser)
	{
		super(parser);
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 * @param parent ContentHandler
	 * @param initiatedElement String
	 */
	public MajMin(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	/**
	 * Tag encode the element
	 * @return String
	 */
	public String toXML()
	{
		StringBuilder sb = new StringBuilder();

		// The element name comes from topTag, so it depends on which subclass constructor ran. The
		// Line is written only when set; otherwise only the open and close tags appear.
		sb.append(XMLUtil.openTag(topTag));
		if (Line != null) sb.append(Line.toXML());
		sb.append(XMLUtil.closeTag(topTag));

		return sb.toString();
	}

	/**
	 * Deep Clone the contents of the base fields into the passed in object
	 * @param clonedMajMin MajMin
	 */
	protected void deepCloneBase(MajMin clonedMajMin)
	{
		super.deepCloneBase(clonedMajMin);
		// topTag is copied explicitly so the clone keeps the source's tag name whatever its own
		// constructor assigned.
		clonedMajMin.topTag = this.topTag;
		if (this.Line != null) clonedMajMin.Line = Line.deepClone();
	}

	/**
	 * Get the visual design values in the Line as text
	 * @return String
	 */
	public String getLineAsText()
	{
		// Line must be set here, since it is dereferenced without a check; the text is whatever
		// Line.getLineAsText returns.
		return this.Line.getLineAsText();
	}
}
