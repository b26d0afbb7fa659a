/*
 * Vertical chart axis that parses and serializes under the "VAxis" tag. It reuses the inherited
 * ChartAxis parsing and cloning and adds only its own ordered list of child elements.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ChartVAxis extends ChartAxis
{
	private static final long serialVersionUID = 1L;
	
	public ChartVAxis()
	{
		this.topTag = "VAxis";
	}
	
	public ChartVAxis( XMLReader parser )
	{
		super( parser );
		this.topTag = "VAxis";
	}
	
	public ChartVAxis( XMLReader parser, ContentHandler parent, String initiatedElement )
	{
		super( parser, parent, initiatedElement );
		this.topTag = "VAxis";
	}

	/**
	 * Writes the child elements in this fixed order, with the shared axis block after Show and the
	 * font block after ValLabRot. Reordering these calls changes the order of elements in the
	 * output.
	 */
	@Override
	public void addXMLElementsExcludingOpenCloseTags()
	{
		addFieldXML( "Show" );
		addAxisXML();
		addFieldXML( "MajTick" );
		addFieldXML( "MinTick" );
		addFieldXML( "ValLabPos" );
		addFieldXML( "Title" );
		addFieldXML( "TitAlign" );
		addFieldXML( "TitRot" );
		addFieldXML( "AxisCoordX" );
		addFieldXML( "AxisCoordXVal" );
		addFieldXML( "AxisCoordXUnit" );
		addFieldXML( "AxisCoordY" );
		addFieldXML( "AxisCoordYVal" );
		addFieldXML( "AxisCoordYUnit" );
		addFieldXML( "ValLabFor" );
		addFieldXML( "ValLabRot" );
		addFontXML();
		addFieldXML( "XAxisCrossesCatNum" );
		addFieldXML( "CatTickLabels" );
		addFieldXML( "CatTicks" );
		addFieldXML( "XAxisCrossesBetween" );
		addFieldXML( "XAxisCrossesMax" );
		addFieldXML( "InRev" );
		addFieldXML( "CalcMajStep" );
		addFieldXML( "CalcMnrStep" );
		addFieldXML( "CalcMin" );
		addFieldXML( "CalcMax" );
	}

	/**
	 * Builds a blank VAxis and lets the inherited deepCloneBase copy the state into it.
	 */
	@Override
	public ChartVAxis deepClone()
	{
		ChartVAxis clonedChartVAxis = new ChartVAxis();
		deepCloneBase( clonedChartVAxis );
		return clonedChartVAxis;
	}
}
