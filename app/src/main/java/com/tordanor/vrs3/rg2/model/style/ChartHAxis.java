/*
 * Defines the horizontal chart axis, reusing ChartAxis with its element named HAxis. Both the
 * fields written to XML and the clone come from the base class helpers.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ChartHAxis extends ChartAxis {
	private static final long serialVersionUID = 1L;
	
	public ChartHAxis() {
        this.topTag = "HAxis";
    }
    
    public ChartHAxis(XMLReader parser) {
        super(parser);
        // topTag is assigned after super(...) returns, so any code that runs inside the superclass
        // constructor still sees its earlier value.
        this.topTag = "HAxis";
    }
    
    public ChartHAxis(XMLReader parser, ContentHandler parent, String initiatedElement) {
        super(parser, parent, initiatedElement);
        this.topTag = "HAxis";
    }
    
	@Override
	protected void addXMLElementsExcludingOpenCloseTags() {
		// The call order fixes the order of child elements in the output, and addAxisXML and
		// addFontXML insert their groups at these positions.
		addFieldXML("Show");
		addAxisXML();
		addFieldXML("MajTick");
		addFieldXML("MinTick");
		addFieldXML("ValLabPos");
		addFieldXML("Title");
		addFieldXML("TitAlign");
		addFieldXML("TitRot");
		addFieldXML("AxisCoordX");
		addFieldXML("AxisCoordXVal");
		addFieldXML("AxisCoordXUnit");
		addFieldXML("AxisCoordY");
		addFieldXML("AxisCoordYVal");
		addFieldXML("AxisCoordYUnit");
		addFieldXML("ValLabFor");
		addFieldXML("ValLabRot");
		addFontXML();
		addFieldXML("YAxisCrossesCatNum");
		addFieldXML("CatTickLabels");
		addFieldXML("CatTicks");
		addFieldXML("YAxisCrossesBetween");
		addFieldXML("YAxisCrossesMax");
		addFieldXML("InRev");
	}
	
	@Override
	public ChartHAxis deepClone() {
		ChartHAxis clonedChartHAxis = new ChartHAxis();
		
		deepCloneBase(clonedChartHAxis);
		
		return clonedChartHAxis;
	}
	
}
