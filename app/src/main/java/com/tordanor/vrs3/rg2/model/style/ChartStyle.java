/*
 * Abstract base for chart styles that holds the heading, legend and caption children and records
 * which concrete chart kind an instance is. Every constructor defers to Style and then sets one
 * kind flag through an instanceof check, and the typed getters return this object cast to that
 * kind, or null. After parsing, a style with none of the three children is marked empty.
 * deepCloneBase copies the children and flags into a clone that a subclass creates, and
 * getDifferences hands each child its counterpart from another style.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public abstract class ChartStyle extends Style 
{
	private static final long serialVersionUID = 1L;
	
	protected ChartStyle originalChartStyle;
	
	@VRSXMLElement(complexType = true)
	public Heading 			Hd;
	
	@VRSXMLElement(complexType = true)
	public ChartLegend 		Legend;
	
	@VRSXMLElement(complexType = true)
	public ChartCaption 	Caption;
	
	/**
	 * At most one of these flags is true, and all stay false for a subclass not named in
	 * initiailizeChartData. Their initializers run after the super constructor returns, so only
	 * that method sets them.
	 */
	private boolean isBarChart = false;
	private boolean isColumnChart = false;
	private boolean isLineChart = false;
	private boolean isPieChart = false;
	private boolean isScatterChart = false;
	private boolean isStockChart = false;
	
	public ChartStyle()
	{
		super();
		this.initiailizeChartData();
	}
	
	public ChartStyle(String styleType)
	{
		super(styleType);
		this.initiailizeChartData();
	}
	
	public ChartStyle(XMLReader parser)
	{
		super(parser);
		this.initiailizeChartData();
	}
	
	public ChartStyle(XMLReader parser, String styleType)
	{
		super(parser, styleType);
		this.initiailizeChartData();
	}
	
	public ChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
		this.initiailizeChartData();
	}
	
	public ChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement, String styleType)
	{
		super(parser, parent, initiatedElement, styleType);
		this.initiailizeChartData();
	}
	
	public void setOriginalChartStyle(ChartStyle originalChartStyle)
	{
		this.originalChartStyle = originalChartStyle;
	}
	
	/**
	 * Uses the runtime class, so it yields the subclass's kind even though it runs inside this
	 * base constructor. The else-if chain stops at the first match.
	 */
	private void initiailizeChartData()
	{
		if (this instanceof BarChartStyle)
		{
			isBarChart = true;
		}
		else if (this instanceof ColumnChartStyle)
		{
			isColumnChart = true;
		}
		else if (this instanceof LineChartStyle)
		{
			isLineChart = true;
		}
		else if (this instanceof PieChartStyle)
		{
			isPieChart = true;
		}
		else if (this instanceof ScatterChartStyle)
		{
			isScatterChart = true;
		}
		else if (this instanceof StockChartStyle)
		{
			isStockChart = true;
		}
	}
	
	/**
	 * Hd, Legend and Caption are the only children checked, so a style holding just one of them is
	 * not marked empty.
	 */
	@Override
	protected void processElementFinalData()
	{
		if (Hd == null && Legend == null && Caption == null)
		{
			this.setEmpty(true);
		}
	}
	
	public abstract VRSStringBuilder toXML();
	
	/**
	 * Children that are null here are left untouched in the clone. The flags are copied rather
	 * than left to the clone's own constructor, so the clone reports the same kind as this object.
	 */
	public void deepCloneBase(ChartStyle clonedChartStyle)
	{
		super.deepCloneBase(clonedChartStyle);
		
		if (this.Hd != null)
		{
			clonedChartStyle.Hd = this.Hd.deepClone();
		}
		
		if (this.Legend != null)
		{
			clonedChartStyle.Legend = this.Legend.deepClone();
		}
		
		if (this.Caption != null)
		{
			clonedChartStyle.Caption = this.Caption.deepClone();
		}
		
		clonedChartStyle.isBarChart = this.isBarChart;
		clonedChartStyle.isColumnChart = this.isColumnChart;
		clonedChartStyle.isLineChart = this.isLineChart;
		clonedChartStyle.isPieChart = this.isPieChart;
		clonedChartStyle.isScatterChart = this.isScatterChart;
		clonedChartStyle.isStockChart = this.isStockChart;
	}
	
	public boolean isBarChart()
	{
		return isBarChart;
	}
	
	public boolean isColumnChart()
	{
		return isColumnChart;
	}
	
	public boolean isLineChart()
	{
		return isLineChart;
	}
	
	public boolean isPieChart()
	{
		return isPieChart;
	}
	
	public boolean isScatterChart()
	{
		return isScatterChart;
	}
	
	public boolean isStockChart()
	{
		return isStockChart;
	}
	
	/**
	 * Returns this same object under the narrower type, not a copy. Callers should test the result
	 * for null or check isBarChart first.
	 */
	public BarChartStyle getBarChartStyle()
	{
		return isBarChart ? (BarChartStyle)this : null;
	}
	
	public ColumnChartStyle getColumnChartStyle()
	{
		return isColumnChart ? (ColumnChartStyle)this : null;
	}
	
	public LineChartStyle getLineChartStyle()
	{
		return isLineChart ? (LineChartStyle)this : null;
	}
	
	public PieChartStyle getPieChartStyle()
	{
		return isPieChart ? (PieChartStyle)this : null;
	}
	
	public ScatterChartStyle getScatterChartStyle()
	{
		return isScatterChart ? (ScatterChartStyle)this : null;
	}
	
	public StockChartStyle getStockChartStyle()
	{
		return isStockChart ? (StockChartStyle)this : null;
	}
	
	/**
	 * The other style is cast to ChartStyle, so it must be one. The calls go through this object's
	 * Hd, Legend and Caption, so Hd must be set; a missing Legend or Caption is skipped. Results
	 * accumulate in the shared differences list in heading, legend, caption order.
	 */
	public void getDifferences(List<CompImpactDiffData> differences, Style style, String type, String userUnit, boolean allDifferences, boolean sameNotInherited, Set<String> overrides)
	{
		Hd.getDifferences(differences, ((ChartStyle)style).Hd, type, userUnit, allDifferences, sameNotInherited, overrides);
		if (Legend != null)
		{
			Legend.getDifferences(differences, ((ChartStyle)style).Legend, type, userUnit, allDifferences, sameNotInherited, overrides);
		}
		if (Caption != null)
		{
			Caption.getDifferences(differences, ((ChartStyle)style).Caption, type, userUnit, allDifferences, sameNotInherited, overrides);
		}
	}
}
