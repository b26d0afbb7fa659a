/*
 * Represents the PVAxis element of a chart style and is built like the other axis classes. The
 * constructors defer to ChartAxis and then fix topTag, one method lists the inner elements in a
 * fixed order, and deepClone copies shared axis state into a new instance through deepCloneBase.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ChartPVAxis extends ChartAxis
{
	private static final long serialVersionUID = 1L;
	
    public ChartPVAxis() 
    {
    	super();
    	// Runs after the superclass constructor, so this tag is the one in effect once
    	// construction finishes.
    	topTag = "PVAxis";
    }
    
    public ChartPVAxis(XMLReader parser) 
	{
		super(parser);
		topTag = "PVAxis";
	}
	
	public ChartPVAxis(XMLReader parser, ContentHandler parent, String initiatedElement) 
	{
		super(parser, parent, initiatedElement);
		topTag = "PVAxis";
	}
	
	/**
	 * This method is protected here, while PHAxis and SHAxis declare it public. The element list
	 * matches PHAxis, Cross included, and the addFontXML call sits between ValLabRot and the Calc
	 * fields.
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
	
	public ChartPVAxis deepClone()
	{
		// Starting from the no-argument constructor gives the copy the "PVAxis" tag even before
		// deepCloneBase runs.
		ChartPVAxis clonedChartPVAxis = new ChartPVAxis();
		this.deepCloneBase(clonedChartPVAxis);
		return clonedChartPVAxis;
	}

}
