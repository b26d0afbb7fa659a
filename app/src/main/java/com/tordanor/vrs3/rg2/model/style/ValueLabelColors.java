/*
 * The colours of a chart's value labels: a Colors list written under the ValueLabelColors tag.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ValueLabelColors extends Colors
{
	private static final long serialVersionUID = 1L;

	public ValueLabelColors()
	{
		super();
		// The tag is assigned after the super constructor returns, so it replaces any tag the
		// Colors constructor left; the two constructors below do the same.
		topTag = "ValueLabelColors";
	}

	public ValueLabelColors( XMLReader parser )
	{
		super( parser );
		topTag = "ValueLabelColors";
	}

	public ValueLabelColors( XMLReader parser, ContentHandler parent, String initiatedElement )
	{
		super( parser, parent, initiatedElement );
		topTag = "ValueLabelColors";
	}

	@Override
	public ValueLabelColors deepClone()
	{
		// The no-argument constructor has already set the tag, so deepCloneBase only has to copy
		// the inherited Colors state into the clone.
		ValueLabelColors clonedValueLabelColors = new ValueLabelColors();
		deepCloneBase( clonedValueLabelColors );
		return clonedValueLabelColors;
	}
}
