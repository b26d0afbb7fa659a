/*
 * Concrete MajMin whose only addition is the tag name. Every constructor sets topTag to "Maj"
 * after the base constructor returns, so MajMin.toXML wraps the single Line in a Maj element.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * This class is used to hold the Maj element for a result's visual style.
 */
public class Maj extends MajMin
{
	/**
	 * Unique Serial Version ID for Serializable Interface
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Public default constructor
	 */
	public Maj()
	{
		super();
		this.topTag = "Maj";
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 */
	public Maj(XMLReader parser)
	{
		super(parser);
		this.topTag = "Maj";
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 * @param parent ContentHandler
	 * @param initiatedElement String
	 */
	public Maj(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
		this.topTag = "Maj";
	}

	/**
	 * Performs and returns a deep clone of the Maj.
	 * @return Maj
	 */
	@Override
	public Maj deepClone()
	{
		// The no-argument constructor already sets topTag; deepCloneBase copies it again along
		// with a clone of the Line, so the copy serializes the same way.
		Maj clonedMaj = new Maj();
		deepCloneBase(clonedMaj);
		return clonedMaj;
	}
}
