/*
 * Column-chart style that extends ChartStyle with default, grid-line, primary and secondary
 * value-axis, horizontal-axis, title and value-label parts. After parsing it decides whether the
 * style is empty and, if not, runs each part's conversion step. toXML writes an optional
 * OriginalStyle block followed by the Style block. deepClone and getDifferences walk the same
 * parts in the same order.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ColumnChartStyle extends ChartStyle
{
	private static final long serialVersionUID = 1L;

	@VRSXMLElement(complexType=true)
	public ChartCommonDefault Default;
	@VRSXMLElement(complexType=true)
	public GridLines GridLines;
	@VRSXMLElement(complexType=true)
	public ChartPVAxis PVAxis;
	@VRSXMLElement(complexType=true)
	public ChartSVAxis SVAxis;
	@VRSXMLElement(complexType=true)
	public ChartHAxis HAxis;
	@VRSXMLElement(complexType=true)
	public ChartDefaultTitle Title;
	@VRSXMLElement(complexType=true)
	public ChartDefaultVLabel VLabel;

	/**
	 * Type label passed to every difference comparison made by this style and its parts.
	 */
	public static final String TYPE = "widget.columnchart.title";
	
	public ColumnChartStyle()
	{
	}

	public ColumnChartStyle( String styleType )
	{
		super(styleType);
	}

	public ColumnChartStyle( XMLReader parser )
	{
		super( parser );
	}
	
	public ColumnChartStyle( XMLReader parser, String styleType )
	{
		super( parser, styleType );
	}
	
	public ColumnChartStyle( XMLReader parser, ContentHandler parent, String initiatedElement )
	{
		super( parser, parent, initiatedElement );
	}
	
	public ColumnChartStyle( XMLReader parser, ContentHandler parent, String initiatedElement, String styleType )
	{
		super( parser, parent, initiatedElement, styleType );
	}
	
	/**
	 * The super call comes first because its emptiness verdict is read here. The style stays empty
	 * only if the parent's parts were empty and none of this class's own parts was parsed.
	 */
	@Override
	protected void processElementFinalData()
	{
		super.processElementFinalData();
		if( this.isEmpty() && Default == null && GridLines == null &&
				PVAxis == null && SVAxis == null && HAxis == null &&
				Title == null && VLabel == null )
		{
			setEmpty( true );
		}
		else
		{
			setEmpty( false );
			// Conversion runs only for non-empty styles, and only after parsing has finished.
			processConversion();
		}
	}

	/**
	 * Each present part converts its parsed values and null parts are skipped. Hd, which comes
	 * from the parent class, is converted here too.
	 */
	protected void processConversion()
	{
		if( this.GridLines != null )
		{
			this.GridLines.processHorizontalConversion();
		}
		if( this.PVAxis != null )
		{
			this.PVAxis.processCommonValuesConversion(); 
		}
		if( this.SVAxis != null )
		{
			this.SVAxis.processCommonValuesConversion(); 
		}
		if( this.HAxis != null )
		{
			this.HAxis.processValueLabelConversion(); 
		}
		if( this.Hd != null )
		{
			this.Hd.processCommonPrecedingHeadingConversion();
		}
	}

	/**
	 * When an original style is set, the OriginalStyle block always comes before the current Style
	 * block. Both blocks list their parts in the same order: Hd, Default, GridLines, PVAxis,
	 * SVAxis, HAxis, Title, Legend, VLabel, Caption.
	 */
	@Override
	public VRSStringBuilder toXML()
	{
		VRSStringBuilder sb = new VRSStringBuilder();
		if( this.originalChartStyle != null )
		{
			// The cast requires the original style to be a ColumnChartStyle; any other ChartStyle
			// subtype throws ClassCastException here.
			ColumnChartStyle originalColumnChartStyle = (ColumnChartStyle)this.originalChartStyle;
			if( originalColumnChartStyle.Default != null )
			{
				// Turning every column-specific output flag on makes Default write all of its
				// column settings. These flags stay set on the original object after this call
				// returns.
				originalColumnChartStyle.Default.outputColOverLap = true;
				originalColumnChartStyle.Default.outputPers = true;
				originalColumnChartStyle.Default.outputHt = true;
				originalColumnChartStyle.Default.outputHtVal = true;
				originalColumnChartStyle.Default.outputHtUnit = true;
				originalColumnChartStyle.Default.outputStack = true;
				originalColumnChartStyle.Default.outputUseAutoWidth = true;
				originalColumnChartStyle.Default.outputColWidth = true;
				originalColumnChartStyle.Default.outputColWidthVal = true;
				originalColumnChartStyle.Default.outputColWidthUnit = true;
				originalColumnChartStyle.Default.outputTrDShow = true;
				originalColumnChartStyle.Default.outputEle = true;
				originalColumnChartStyle.Default.outputRot = true;
			}
			sb.append( XMLUtil.openTag( "OriginalStyle" ) );
			if( originalColumnChartStyle.Hd != null )
			{
				sb.append( originalColumnChartStyle.Hd.toXML() );
			}
			if( originalColumnChartStyle.Default != null )
			{
				sb.append( originalColumnChartStyle.Default.toXML() );
			}
			if( originalColumnChartStyle.GridLines != null )
			{
				sb.append( originalColumnChartStyle.GridLines.toXML() );
			}
			if( originalColumnChartStyle.PVAxis != null )
			{
				sb.append( originalColumnChartStyle.PVAxis.toXML() );
			}
			if( originalColumnChartStyle.SVAxis != null )
			{
				sb.append( originalColumnChartStyle.SVAxis.toXML() );
			}
			if( originalColumnChartStyle.HAxis != null )
			{
				sb.append( originalColumnChartStyle.HAxis.toXML() );
			}
			if( originalColumnChartStyle.Title != null )
			{
				sb.append( originalColumnChartStyle.Title.toXML() );
			}
			if( originalColumnChartStyle.Legend != null )
			{
				sb.append( originalColumnChartStyle.Legend.toXML() );
			}
			if( originalColumnChartStyle.VLabel != null )
			{
				sb.append( originalColumnChartStyle.VLabel.toXML() );
			}
			if( originalColumnChartStyle.Caption != null )
			{
				sb.append( originalColumnChartStyle.Caption.toXML() );
			}
			sb.append( XMLUtil.closeTag( "OriginalStyle" ) );
		}
		
		if( Default != null )
		{
			// The same flags are turned on for the current Default, and they also stay set after
			// serialization.
			Default.outputColOverLap = true;
			Default.outputPers = true;
			Default.outputHt = true;
			Default.outputHtVal = true;
			Default.outputHtUnit = true;
			Default.outputStack = true;
			Default.outputUseAutoWidth = true;
			Default.outputColWidth = true;
			Default.outputColWidthVal = true;
			Default.outputColWidthUnit = true;
			Default.outputTrDShow = true;
			Default.outputEle = true;
			Default.outputRot = true;
		}
		sb.append( XMLUtil.openTag( "Style" ) );
		if( Hd != null )
		{
			sb.append( Hd.toXML() );
		}
		if( Default != null )
		{
			sb.append( Default.toXML() );
		}
		if( this.GridLines != null )
		{
			sb.append( GridLines.toXML() );
		}
		if( this.PVAxis != null )
		{
			sb.append( PVAxis.toXML() );
		}
		if( this.SVAxis != null )
		{
			sb.append( SVAxis.toXML() );
		}
		if( this.HAxis != null )
		{
			sb.append( HAxis.toXML() );
		}
		if( this.Title != null )
		{
			sb.append( Title.toXML() );
		}
		if( this.Legend != null )
		{
			sb.append( Legend.toXML() );
		}
		if( this.VLabel != null )
		{
			sb.append( VLabel.toXML() );
		}
		if( this.Caption != null )
		{
			sb.append( Caption.toXML() );
		}
		sb.append( XMLUtil.closeTag( "Style" ) );
		return sb;
	}

	@Override
	public ColumnChartStyle deepClone()
	{
		// deepCloneBase copies the inherited parts first. Each column-specific part is then cloned
		// only if present, so null parts stay null.
		ColumnChartStyle clonedColumnChartStyle = new ColumnChartStyle();
		deepCloneBase( clonedColumnChartStyle );
		if( this.Default != null )
		{
			clonedColumnChartStyle.Default = this.Default.deepClone();
		}
		if( this.GridLines != null )
		{
			clonedColumnChartStyle.GridLines = this.GridLines.deepClone();
		}
		if( this.PVAxis != null )
		{
			clonedColumnChartStyle.PVAxis = this.PVAxis.deepClone();
		}
		if( this.SVAxis != null )
		{
			clonedColumnChartStyle.SVAxis = this.SVAxis.deepClone();
		}
		if( this.HAxis != null )
		{
			clonedColumnChartStyle.HAxis = this.HAxis.deepClone();
		}
		if( this.Title != null )
		{
			clonedColumnChartStyle.Title = this.Title.deepClone();
		}
		if( this.VLabel != null )
		{
			clonedColumnChartStyle.VLabel = this.VLabel.deepClone();
		}
		return clonedColumnChartStyle;
	}

	/**
	 * Compares this style with another ColumnChartStyle, first through the inherited parts and
	 * then part by part, appending to the shared differences list. Unless allDifferences is true,
	 * every later part is skipped once the list holds any entry, so the first difference found
	 * ends the search. For example, if the parent comparison adds one entry, none of the seven
	 * parts is compared; a list that arrives non-empty likewise skips them all. This style's parts
	 * are called without null checks, so all seven must be present, and style must be a
	 * ColumnChartStyle.
	 */
	@Override
	public void getDifferences( List<CompImpactDiffData> differences, com.tordanor.vrs3.rg2.model.style.Style style, String userUnit, boolean allDifferences, boolean sameNotInherited, Set<String> overrides )
	{
		// The parent comparison runs first with the same TYPE label, so its differences are the
		// first entries in the list.
		super.getDifferences( differences, (com.tordanor.vrs3.rg2.model.style.ChartStyle)style, TYPE, userUnit, allDifferences, sameNotInherited, overrides );
		if( this.Default != null && ( allDifferences || differences.size() == 0 ) )
		{
			this.Default.getDifferences( differences, ((ColumnChartStyle)style).Default, TYPE, userUnit, allDifferences, sameNotInherited, overrides );
		}
		if( this.GridLines != null && ( allDifferences || differences.size() == 0 ) )
		{
			this.GridLines.getDifferences( differences, ((ColumnChartStyle)style).GridLines, TYPE, userUnit, allDifferences, sameNotInherited, overrides );
		}
		if( this.PVAxis != null && ( allDifferences || differences.size() == 0 ) )
		{
			this.PVAxis.getDifferences( differences, ((ColumnChartStyle)style).PVAxis, TYPE, userUnit, allDifferences, sameNotInherited, overrides );
		}
		if( this.SVAxis != null && ( allDifferences || differences.size() == 0 ) )
		{
			this.SVAxis.getDifferences( differences, ((ColumnChartStyle)style).SVAxis, TYPE, userUnit, allDifferences, sameNotInherited, overrides );
		}
		if( this.HAxis != null && ( allDifferences || differences.size() == 0 ) )
		{
			this.HAxis.getDifferences( differences, ((ColumnChartStyle)style).HAxis, TYPE, userUnit, allDifferences, sameNotInherited, overrides );
		}
		if( this.Title != null && ( allDifferences || differences.size() == 0 ) )
		{
			this.Title.getDifferences( differences, ((ColumnChartStyle)style).Title, TYPE, userUnit, allDifferences, sameNotInherited, overrides );
		}
		if( this.VLabel != null && ( allDifferences || differences.size() == 0 ) )
		{
			this.VLabel.getDifferences( differences, ((ColumnChartStyle)style).VLabel, TYPE, userUnit, allDifferences, sameNotInherited, overrides );
		}
	}
}
