/*
 * Holds the pie-chart style tree: a Default, Title and VLabel of pie-specific types, plus the Hd
 * heading, Legend and Caption inherited from ChartStyle. After parsing, processElementFinalData
 * decides whether the style is empty and runs the heading conversion for a non-empty one. toXML
 * first forces three output flags on the Default objects, then writes an optional OriginalStyle
 * block and the current Style block. deepClone copies the tree. getDifferences compares the base
 * fields and then Default, Title and VLabel under the TYPE key, stopping once a difference is
 * recorded unless all differences are requested.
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
public class PieChartStyle extends ChartStyle
{
	/**
	 * Unique Serial Version ID for Serializable Interface
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This object is used to hold the element designs/styles for the Default contained by the control style.
	 */
	@VRSXMLElement(complexType = true)
	public ChartCommonDefault Default;

	/**
	 * This object is used to hold the element designs/styles for the Title contained by the control style.
	 */
	@VRSXMLElement(complexType = true)
	public PieChartTitle Title;

	/**
	 * This object is used to hold the element designs/styles for the VLabel contained by the control style.
	 */
	@VRSXMLElement(complexType = true)
	public PieChartVLabel VLabel;

	/**
	 * Style type constant
	 */
	public final static String TYPE = "widget.piechart.title";

	/**
	 * Public default constructor
	 */
	public PieChartStyle()
	{
		super();
	}

	/**
	 * Public default constructor
	 * @param styleType Specific style type for chart, pass in when cloning chart
	 */
	public PieChartStyle(String styleType)
	{
		super(styleType);
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 */
	public PieChartStyle(XMLReader parser)
	{
		super(parser);
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 * @param styleType Specific style type for chart, pass in when cloning chart
	 */
	public PieChartStyle(XMLReader parser, String styleType)
	{
		super(parser, styleType);
	}

	/**
	 * Public parser constructor
	 * @param parser XMLReader
	 * @param parent ContentHandler
	 * @param initiatedElement String
	 */
	public PieChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement)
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
	public PieChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement, String styleType)
	{
		super(parser, parent, initiatedElement, styleType);
	}

	/*
	 * Post chart results parsing logic.
	 */
	@Override
	protected void processElementFinalData()
	{
		// Base processing runs first, so isEmpty() below reflects the state ChartStyle leaves for
		// the inherited children.
		super.processElementFinalData();

		// The style is empty only when the base reports empty and Default, Title and VLabel are
		// all null. Otherwise it is marked non-empty and converted.
		if (isEmpty() && Default == null && Title == null && VLabel == null) setEmpty(true);
		else
		{
			setEmpty(false);
			processConversion();
		}
	}

	/**
	 * Process data from parsing into in-memory declaration
	 */
	protected void processConversion()
	{
		// Only the inherited heading gets a conversion step; the pie-specific children have none.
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

		// The OriginalStyle block is written only when originalChartStyle is set, and the cast
		// requires that object to be a PieChartStyle, otherwise a ClassCastException is thrown.
		if (originalChartStyle != null)
		{
			PieChartStyle originalPieChartStyle = (PieChartStyle) originalChartStyle;
			if (originalPieChartStyle.Default != null)
			{
				// The three output flags are set on the original's Default before it is serialized
				// and stay true on that object afterwards, so any earlier false values are
				// overwritten on every call.
				originalPieChartStyle.Default.outputTrDShow = true;
				originalPieChartStyle.Default.outputEle = true;
				originalPieChartStyle.Default.outputRot = true;
			}
			// Children are written in the order Hd, Default, Title, Legend, VLabel, Caption, and
			// the current style below uses the same order. Null children are omitted.
			sb.append(XMLUtil.openTag("OriginalStyle"));
			if (originalPieChartStyle.Hd != null) sb.append(originalPieChartStyle.Hd.toXML());
			if (originalPieChartStyle.Default != null) sb.append(originalPieChartStyle.Default.toXML());
			if (originalPieChartStyle.Title != null) sb.append(originalPieChartStyle.Title.toXML());
			if (originalPieChartStyle.Legend != null) sb.append(originalPieChartStyle.Legend.toXML());
			if (originalPieChartStyle.VLabel != null) sb.append(originalPieChartStyle.VLabel.toXML());
			if (originalPieChartStyle.Caption != null) sb.append(originalPieChartStyle.Caption.toXML());
			sb.append(XMLUtil.closeTag("OriginalStyle"));
		}

		if (Default != null)
		{
			// The same flags are forced on for the current Default, so toXML changes this style's
			// Default as well as reading it.
			Default.outputTrDShow = true;
			Default.outputEle = true;
			Default.outputRot = true;
		}

		// The Style block is always written, even when every child is null.
		sb.append(XMLUtil.openTag("Style"));
		if (Hd != null) sb.append(Hd.toXML());
		if (Default != null) sb.append(Default.toXML());
		if (Title != null) sb.append(Title.toXML());
		if (Legend != null) sb.append(Legend.toXML());
		if (VLabel != null) sb.append(VLabel.toXML());
		if (Caption != null) sb.append(Caption.toXML());
		sb.append(XMLUtil.closeTag("Style"));

		return sb;
	}

	/**
	 * Performs and returns a deep clone of the PieChartStyle.
	 * @return PieChartStyle
	 */
	@Override
	public PieChartStyle deepClone()
	{
		// A fresh default instance receives the inherited fields through deepCloneBase. Each
		// non-null pie child is then cloned rather than shared, and null children stay null.
		PieChartStyle clonedPieChartStyle = new PieChartStyle();
		deepCloneBase(clonedPieChartStyle);

		if (Default != null) clonedPieChartStyle.Default = Default.deepClone();
		if (Title != null) clonedPieChartStyle.Title = Title.deepClone();
		if (VLabel != null) clonedPieChartStyle.VLabel = VLabel.deepClone();

		return clonedPieChartStyle;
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
		// The base comparison runs first with TYPE as the key. The casts below need the passed
		// style to be a PieChartStyle, not just any ChartStyle.
		super.getDifferences(differences, (ChartStyle) style, PieChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);

		// Each later comparison runs only when allDifferences is true or the list is still empty.
		// The size check counts every entry, including any already present when the list was
		// passed in. With allDifferences false and the base adding one entry, Default, Title and
		// VLabel are all skipped. If nothing was found but Default adds an entry, Title and VLabel
		// are skipped. A child that is null on this style is skipped.
		if (this.Default != null && (allDifferences || differences.size() == 0)) this.Default.getDifferences(differences, ((PieChartStyle) style).Default, PieChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		if (this.Title != null && (allDifferences || differences.size() == 0)) this.Title.getDifferences(differences, ((PieChartStyle) style).Title, PieChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		if (this.VLabel != null && (allDifferences || differences.size() == 0)) this.VLabel.getDifferences(differences, ((PieChartStyle) style).VLabel, PieChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
	}
}
