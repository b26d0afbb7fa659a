/*
 * Represents the SVAxis element of a chart style. Each constructor calls its ChartAxis counterpart
 * and then fixes topTag, the element method writes the inner fields in order, and deepClone
 * creates a fresh instance and copies shared state into it through deepCloneBase.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ChartSVAxis extends ChartAxis
{
	private static final long serialVersionUID = 1L;
	
	public ChartSVAxis() 
	{
		super();
		// Assigned after the superclass constructor finishes, so this value is the final tag.
		topTag = "SVAxis";
	}
	
	public ChartSVAxis(XMLReader parser) 
	{
		super(parser);
		topTag = "SVAxis";
	}
	
	public ChartSVAxis(XMLReader parser, ContentHandler parent, String initiatedElement) 
	{
		super(parser, parent, initiatedElement);
		topTag = "SVAxis";
	}
	
	/**
	 * This method is protected, like PVAxis. The list is identical to SHAxis and omits Cross,
	 * going straight from CenZero to Title.
	 */
	@Override
	protected void addXMLElementsExcludingOpenCloseTags()
	{
		this.addFieldXML("Show");
		this.addAxisXML();
		this.addFieldXML("MajTick");
		this.addFieldXML("MinTick");
		this.addFieldXML("ValLabPos");
		this.addFieldXML("InRev");
		this.addFieldXML("UseLog");
		this.addFieldXML("AutoMin");
		this.addFieldXML("Min");
		this.addFieldXML("AutoMax");
		this.addFieldXML("Max");
		this.addFieldXML("AutoMajStep");
		this.addFieldXML("MajStep");
		this.addFieldXML("AutoMajPnt");
		this.addFieldXML("MajPnt");
		this.addFieldXML("AutoMnrStep");
		this.addFieldXML("MnrStep");
		this.addFieldXML("AutoMnrPnt");
		this.addFieldXML("MnrPnt");
		this.addFieldXML("CenZero");
		this.addFieldXML("Title");
		this.addFieldXML("TitRot");
		this.addFieldXML("TitAlign");
		this.addFieldXML("AxisCoordX");
		this.addFieldXML("AxisCoordXVal");
		this.addFieldXML("AxisCoordXUnit");
		this.addFieldXML("AxisCoordY");
		this.addFieldXML("AxisCoordYVal");
		this.addFieldXML("AxisCoordYUnit");
		this.addFieldXML("ValLabFor");
		this.addFieldXML("ValLabRot");
		this.addFontXML();
		this.addFieldXML("CalcMajStep");
		this.addFieldXML("CalcMnrStep");
		this.addFieldXML("CalcMin");
		this.addFieldXML("CalcMax");
	}
	
	public ChartSVAxis deepClone()
	{
		// The fresh instance already carries the "SVAxis" tag before deepCloneBase copies the axis
		// data.
		ChartSVAxis clonedChartSVAxis = new ChartSVAxis();
		this.deepCloneBase(clonedChartSVAxis);
		return clonedChartSVAxis;
	}
	
}
