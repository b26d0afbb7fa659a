/*
 * Represents the SHAxis element of a chart style. The constructors defer to ChartAxis and then fix
 * topTag, the element method writes the inner fields in a set sequence, and deepClone builds a new
 * instance whose shared axis state deepCloneBase fills in.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ChartSHAxis extends ChartAxis
{
	private static final long serialVersionUID = 1L;
	
    public ChartSHAxis() 
    {
    	super();
    	// Set after super(), so it replaces whatever tag the ChartAxis constructor left.
    	topTag = "SHAxis";
    }
    
    public ChartSHAxis(XMLReader parser) 
	{
		super(parser);
		topTag = "SHAxis";
	}
	
	public ChartSHAxis(XMLReader parser, ContentHandler parent, String initiatedElement) 
	{
		super(parser, parent, initiatedElement);
		topTag = "SHAxis";
	}
	
	/**
	 * Uses the same sequence as PHAxis except that Cross is absent, so CenZero is followed
	 * directly by Title; reordering these calls changes the element order.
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
	
	public ChartSHAxis deepClone()
	{
		// The no-argument constructor supplies the "SHAxis" tag, and deepCloneBase then copies the
		// inherited axis fields.
		ChartSHAxis clonedChartSHAxis = new ChartSHAxis();
		this.deepCloneBase(clonedChartSHAxis);
		return clonedChartSHAxis;
	}
	
}
