/*
 * Represents the PHAxis element of a chart style. Each constructor defers to ChartAxis and then
 * fixes topTag. addXMLElementsExcludingOpenCloseTags lists the inner elements in a fixed order,
 * and deepClone starts from a fresh instance and lets deepCloneBase copy the shared axis state
 * into it.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ChartPHAxis extends ChartAxis
{
	private static final long serialVersionUID = 1L;
	
	public ChartPHAxis() 
	{
		super();
		// Assigned after super() returns, so it overrides any topTag the ChartAxis constructor
		// sets.
		topTag = "PHAxis";
	}

	public ChartPHAxis(XMLReader parser) 
	{
		super(parser);
		topTag = "PHAxis";
	}

	public ChartPHAxis(XMLReader parser, ContentHandler parent, String initiatedElement) 
	{
		super(parser, parent, initiatedElement);
		topTag = "PHAxis";
	}

	/**
	 * Show comes first, then whatever addAxisXML adds, then the scale and title fields, then
	 * addFontXML, with the four Calc values last. This list includes Cross, which SHAxis and
	 * SVAxis leave out.
	 */
	@Override
	public void addXMLElementsExcludingOpenCloseTags()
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
		this.addFieldXML("Cross");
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
	
	public ChartPHAxis deepClone()
	{
		// The no-argument constructor sets topTag to "PHAxis" before deepCloneBase copies the rest
		// into the new object.
		ChartPHAxis clonedChartPHAxis = new ChartPHAxis();
		this.deepCloneBase(clonedChartPHAxis);
		return clonedChartPHAxis;
	}
	
}
