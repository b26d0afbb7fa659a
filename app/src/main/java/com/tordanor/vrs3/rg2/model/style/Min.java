/*
 * Concrete MajMin whose only addition is the tag name. Every constructor sets topTag to "Min"
 * after the base constructor returns, so MajMin.toXML wraps the single Line in a Min element.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * This class is used to hold the Min element for a result's visual style.
 */
public class Min extends MajMin
{
	/**
	 * Unique Serial Version ID for Serializable Interface
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Public default constructor
	 */
	public Min()
	{
		super();
		this.topTag = "Min";
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 */
	public Min(XMLReader parser)
	{
		super(parser);
		this.topTag = "Min";
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 * @param parent ContentHandler
	 * @param initiatedElement String
	 */
	public Min(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
		this.topTag = "Min";
	}

	/**
	 * Performs and returns a deep clone of the Min.
	 * @return Min
	 */
	@Override
	public Min deepClone()
	{
		// The no-argument constructor already sets topTag; deepCloneBase copies it again along
		// with a clone of the Line, so the copy serializes the same way.
		Min clonedMin = new Min();
		deepCloneBase(clonedMin);
		return clonedMin;
	}
}
