/*
 * Describes the horizontal axis of a line chart, extending ChartHAxis with date-range and step
 * settings. processConversion rewrites values read under older tag names, such as MinDate,
 * DateMajUnitNum and CatDateReverse, into the current inherited fields.
 * addXMLElementsExcludingOpenCloseTags writes only the current names, so converted data goes out
 * under the new tags.
 */
package com.tordanor.vrs3.rg2.model.style;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ChartLineHAxis extends ChartHAxis {
	private static final long serialVersionUID = 1L;
	
	/**
	 * These fields receive values parsed under older tag names, and processConversion moves them
	 * into the inherited fields and clears them.
	 */
	public String MinDate;
	public String MaxDate;
	public String DateMajUnitNum;
	public String DateMajUnitScale;
	public String DateMinUnitNum;
	public String DateMinUnitScale;
	public boolean CatDateReverse;
	
	
	
	public ChartLineHAxis() {
		
	}
	
	public ChartLineHAxis(XMLReader parser) {
		super(parser);
		
	}
	
	public ChartLineHAxis(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);

	}
	
	/**
	 * Each block follows the same steps: copy the legacy value, set the matching Auto flag to
	 * false where there is one, add the new names to elementsParsedSet and remove the old one,
	 * then reset the legacy field. For example, a parsed MinDate leaves MinDat holding its text
	 * and AutoMinDate false. The set then holds MinDat and AutoMinDate but not MinDate.
	 */
	protected void processConversion() {
		// Map legacy style tags onto their current equivalents
		
		if (elementsParsedSet.contains("MinDate")) {
			MinDat = MinDate;
			AutoMinDate = false;
			elementsParsedSet.add("MinDat");
			elementsParsedSet.add("AutoMinDate");
			elementsParsedSet.remove("MinDate");
			MinDate = null;
		}
		
		if (elementsParsedSet.contains("MaxDate")) {
			MaxDat = MaxDate;
			AutoMaxDate = false;
			elementsParsedSet.add("MaxDat");
			elementsParsedSet.add("AutoMaxDate");
			elementsParsedSet.remove("MaxDate");
			MaxDate = null;
		}
		
		if (elementsParsedSet.contains("DateMajUnitNum")) {
			MajStep = DateMajUnitNum;
			AutoMajStep = false;
			elementsParsedSet.add("MajStep");
			elementsParsedSet.add("AutoMajStep");
			elementsParsedSet.remove("DateMajUnitNum");
			// Unlike the date fields, the unit counts are reset to "0" rather than null.
			DateMajUnitNum = "0"; // we're done with it
		}
		
		// The scale tags have no Auto flag, so only the unit field and its parsed name change.
		if (elementsParsedSet.contains("DateMajUnitScale")) {
			MajStepUnit = DateMajUnitScale;
			elementsParsedSet.add("MajStepUnit");
			elementsParsedSet.remove("DateMajUnitScale");
			DateMajUnitScale = null; // reset to default and we're done with it
		}
		
		if (elementsParsedSet.contains("DateMinUnitNum")) {
			MnrStep = DateMinUnitNum;
			AutoMnrStep = false;
			elementsParsedSet.add("MnrStep");
			elementsParsedSet.add("AutoMnrStep");
			elementsParsedSet.remove("DateMinUnitNum");
			DateMinUnitNum = "0"; // we're done with it
		}
		
		if (elementsParsedSet.contains("DateMinUnitScale")) {
			MnrStepUnit = DateMinUnitScale;
			elementsParsedSet.add("MnrStepUnit");
			elementsParsedSet.remove("DateMinUnitScale");
			DateMinUnitScale = null; // reset to default and we're done with it
		}
		
		if (elementsParsedSet.contains("CatDateReverse")) {
			// CatDateReverse maps onto the inherited InRev flag.
			InRev = CatDateReverse;
			elementsParsedSet.add("InRev");
			elementsParsedSet.remove("CatDateReverse");
			CatDateReverse = false; // reset to default and we're done with it
		}
	}
	
	@Override
	protected void addXMLElementsExcludingOpenCloseTags() {		
		// The output order is the base HAxis fields, then XAxisType and the date and step fields,
		// ending with the Calc* fields. None of the legacy names handled by processConversion is
		// written here.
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
		addFieldXML("XAxisType");
		addFieldXML("YAxisCrossesCatNum");
		addFieldXML("CatTickLabels");
		addFieldXML("CatTicks"); 
		addFieldXML("AutoMinDate");
		addFieldXML("MinDat");
		addFieldXML("AutoMaxDate");
		addFieldXML("MaxDat");
		addFieldXML("DateUnit");
		addFieldXML("AutoMajStep");
		addFieldXML("MajStep");
		addFieldXML("MajStepUnit");
		addFieldXML("AutoMajPnt");
		addFieldXML("MajPnt");
		addFieldXML("AutoMnrStep"); 
		addFieldXML("MnrStep");
		addFieldXML("MnrStepUnit");
		addFieldXML("AutoMnrPnt");
		addFieldXML("MnrPnt");
		addFieldXML("YAxisCrosses");
		addFieldXML("YAxisCrossesCatDate");
		addFieldXML("YAxisCrossesMax");
		addFieldXML("InRev");
		addFieldXML("CalcMajStep");
		addFieldXML("CalcMajStepUnit");
		addFieldXML("CalcMnrStep");
		addFieldXML("CalcMnrStepUnit");
		addFieldXML("CalcMinDate");
		addFieldXML("CalcMaxDate");


	}
	
	@Override
	public ChartLineHAxis deepClone() {
		ChartLineHAxis clonedChartLineHAxis = new ChartLineHAxis();
		
		deepCloneBase(clonedChartLineHAxis);
		
		return clonedChartLineHAxis;
	}
	
}
