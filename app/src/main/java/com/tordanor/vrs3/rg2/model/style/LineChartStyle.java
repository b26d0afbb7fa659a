/*
 * Holds the line-chart style tree: a Default, grid lines, primary and secondary value axes, a
 * horizontal axis, a title and a value label, plus the Hd heading, Legend and Caption inherited
 * from ChartStyle. The parser constructors pass the reader to ChartStyle. When
 * processElementFinalData runs after parsing, it decides whether the style is empty, and for a
 * non-empty style it runs processConversion over the children that are set. toXML writes an
 * optional OriginalStyle block taken from originalChartStyle, then the current Style block.
 * deepClone copies the tree, and getDifferences hands the comparison to ChartStyle under the TYPE
 * key.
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

/**
 * This object is used to hold the specific child elements of the ChartStyle for a chart result.
 */
public class LineChartStyle extends ChartStyle
{
	/**
	 * Unique Serial Version ID for Serializable Interface
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This object is used to hold the element designs/styles for the Default contained by the control style.
	 */
	@VRSXMLElement(complexType = true)
	public LineChartDefault Default;

	/**
	 * This object is used to hold the element designs/styles for the Grid Lines contained by the control style.
	 */
	@VRSXMLElement(complexType = true)
	public GridLines GridLines;

	/**
	 * This object is used to hold the element designs/styles for the PVAxis contained by the control style.
	 */
	@VRSXMLElement(complexType = true)
	public ChartPVAxis PVAxis;

	/**
	 * This object is used to hold the element designs/styles for the SVAxis contained by the control style.
	 */
	@VRSXMLElement(complexType = true)
	public ChartSVAxis SVAxis;

	/**
	 * This object is used to hold the element designs/styles for the HAxis contained by the control style.
	 */
	@VRSXMLElement(complexType = true)
	public ChartLineHAxis HAxis;

	/**
	 * This object is used to hold the element designs/styles for the Title contained by the control style.
	 */
	@VRSXMLElement(complexType = true)
	public ChartDefaultTitle Title;

	/**
	 * This object is used to hold the element designs/styles for the VLabel contained by the control style.
	 */
	@VRSXMLElement(complexType = true)
	public ChartDefaultVLabel VLabel;

	/**
	 * Style type constant
	 */
	public final static String TYPE = "widget.linechart.title";

	/**
	 * Public default constructor
	 */
	public LineChartStyle()
	{
		super();
	}

	/**
	 * Public default constructor
	 * @param styleType Specific style type for chart, pass in when cloning chart
	 */
	public LineChartStyle(String styleType)
	{
		// The style type goes to ChartStyle unchanged; deepClone below does not use this
		// constructor but starts from the no-argument one.
		super(styleType);
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 */
	public LineChartStyle(XMLReader parser)
	{
		super(parser);
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 * @param styleType Specific style type for chart, pass in when cloning chart
	 */
	public LineChartStyle(XMLReader parser, String styleType)
	{
		super(parser, styleType);
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 * @param parent ContentHandler
	 * @param initiatedElement String
	 */
	public LineChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 * @param parent ContentHandler
	 * @param initiatedElement String
	 * @param styleType Specific style type for chart, pass in when cloning chart
	 */
	public LineChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement, String styleType)
	{
		super(parser, parent, initiatedElement, styleType);
	}

	/*
	 * Post chart results parsing logic.
	 */
	@Override
	protected void processElementFinalData()
	{
		// Base processing runs first, so isEmpty() below reads the state ChartStyle leaves after
		// handling the inherited children.
		super.processElementFinalData();

		// The style stays empty only when the base reports empty and all seven line-chart children
		// are null. A single child, for example GridLines alone, makes it non-empty, clears the
		// flag and triggers conversion.
		if (isEmpty() && Default == null && GridLines == null && PVAxis == null && SVAxis == null && HAxis == null && Title == null && VLabel == null) setEmpty(true);
		else
		{
			setEmpty(false);
			// Conversion is skipped entirely for an empty style, and that includes the Hd heading
			// conversion.
			processConversion();
		}
	}

	/**
	 * Process data from parsing into in-memory declaration
	 */
	protected void processConversion()
	{
		// Every conversion is guarded, so children left null are skipped and only the ones that
		// are set are converted.
		if (GridLines != null) GridLines.processHorizontalConversion();

		if (PVAxis != null) PVAxis.processCommonValuesConversion();
		if (SVAxis != null) SVAxis.processCommonValuesConversion();

		if (HAxis != null)
		{
			// On the horizontal axis the general conversion runs before the value-label
			// conversion, and both act on the same HAxis object.
			HAxis.processConversion();
			HAxis.processValueLabelConversion();
		}

		// Hd is inherited from ChartStyle; its preceding-heading conversion runs last, after every
		// line-chart child has been converted.
		if (Hd != null) Hd.processCommonPrecedingHeadingConversion();
	}

	/**
	 * Tag encode the style element
	 * @return VRSStringBuilder
	 */
	@Override
	public VRSStringBuilder toXML()
	{
		VRSStringBuilder sb = new VRSStringBuilder();

		// The OriginalStyle block is written only when originalChartStyle is set, and it always
		// comes before Style. The cast requires that object to be a LineChartStyle, otherwise a
		// ClassCastException is thrown.
		if (originalChartStyle != null)
		{
			LineChartStyle originalLineChartStyle = (LineChartStyle) originalChartStyle;
			// Children are written in a fixed order: Hd, Default, GridLines, PVAxis, SVAxis,
			// HAxis, Title, Legend, VLabel, Caption. The current style below uses the same order.
			// Null children are omitted, so an original with no children yields an empty
			// OriginalStyle pair.
			sb.append(XMLUtil.openTag("OriginalStyle"));
			if (originalLineChartStyle.Hd != null) sb.append(originalLineChartStyle.Hd.toXML());
			if (originalLineChartStyle.Default != null) sb.append(originalLineChartStyle.Default.toXML());
			if (originalLineChartStyle.GridLines != null) sb.append(originalLineChartStyle.GridLines.toXML());
			if (originalLineChartStyle.PVAxis != null) sb.append(originalLineChartStyle.PVAxis.toXML());
			if (originalLineChartStyle.SVAxis != null) sb.append(originalLineChartStyle.SVAxis.toXML());
			if (originalLineChartStyle.HAxis != null) sb.append(originalLineChartStyle.HAxis.toXML());
			if (originalLineChartStyle.Title != null) sb.append(originalLineChartStyle.Title.toXML());
			if (originalLineChartStyle.Legend != null) sb.append(originalLineChartStyle.Legend.toXML());
			if (originalLineChartStyle.VLabel != null) sb.append(originalLineChartStyle.VLabel.toXML());
			if (originalLineChartStyle.Caption != null) sb.append(originalLineChartStyle.Caption.toXML());
			sb.append(XMLUtil.closeTag("OriginalStyle"));
		}

		// The Style block is always written; when every child is null it is just an empty open and
		// close pair.
		sb.append(XMLUtil.openTag("Style"));
		if (Hd != null) sb.append(Hd.toXML());
		if (Default != null) sb.append(Default.toXML());
		if (GridLines != null) sb.append(GridLines.toXML());
		if (PVAxis != null) sb.append(PVAxis.toXML());
		if (SVAxis != null) sb.append(SVAxis.toXML());
		if (HAxis != null) sb.append(HAxis.toXML());
		if (Title != null) sb.append(Title.toXML());
		if (Legend != null) sb.append(Legend.toXML());
		if (VLabel != null) sb.append(VLabel.toXML());
		if (Caption != null) sb.append(Caption.toXML());

		sb.append(XMLUtil.closeTag("Style"));

		return sb;
	}

	/**
	 * Performs and returns a deep clone of the LineChartStyle.
	 * @return LineChartStyle
	 */
	@Override
	public LineChartStyle deepClone()
	{
		// A fresh default instance first receives the inherited fields through deepCloneBase. Then
		// each non-null line-chart child is cloned rather than shared, and null children stay null
		// in the copy.
		LineChartStyle clonedLineChartStyle = new LineChartStyle();
		deepCloneBase(clonedLineChartStyle);

		if (Default != null) clonedLineChartStyle.Default = Default.deepClone();
		if (GridLines != null) clonedLineChartStyle.GridLines = GridLines.deepClone();

		if (PVAxis != null) clonedLineChartStyle.PVAxis = PVAxis.deepClone();
		if (SVAxis != null) clonedLineChartStyle.SVAxis = SVAxis.deepClone();
		if (HAxis != null) clonedLineChartStyle.HAxis = HAxis.deepClone();

		if (Title != null) clonedLineChartStyle.Title = Title.deepClone();
		if (VLabel != null) clonedLineChartStyle.VLabel = VLabel.deepClone();

		return clonedLineChartStyle;
	}

	/**
	 * Get differences between this style and a passed in style
	 * @param differences List of differences to be appended to
	 * @param style Style to compare to
	 * @param userUnit String
	 * @param allDifferences boolean
	 * @param sameNotInherited Boolean
	 * @param overrides Set of overrides
	 */
	@Override
	public void getDifferences(List<CompImpactDiffData> differences, Style style, String userUnit, boolean allDifferences, boolean sameNotInherited, Set<String> overrides)
	{
		// Comparison is delegated entirely to ChartStyle, with TYPE as the style type key. The
		// cast means the passed style must be a ChartStyle, or a ClassCastException is thrown.
		super.getDifferences(differences, (ChartStyle) style, LineChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
	}
}
