/*
 * Holds the table-of-contents text style as an optional Heading section and an optional default
 * section, and runs the shared Style operations over them: parsing hooks, XML output, deep cloning
 * and difference detection. Each operation handles Hd first and then Default, and every operation
 * except getDifferences skips whichever one is null. toXML can put a snapshot of an earlier style,
 * set through setOriginalTableOfContentsStyle, ahead of the current values. getDifferences
 * compares the same two sections with another style of this class and stops after the Heading
 * unless all differences are wanted.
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
 * Represents Text Style data for a Table of Contents.
 * 
 */
public class TableOfContentsStyle extends Style
{
	private static final long serialVersionUID = 1L;

	/**
	 * Clean Style that tracks original style data.
	 */
	private TableOfContentsStyle originalTableOfContentsStyle;
	
	@VRSXMLElement(complexType = true)
	public Heading Hd;

	@VRSXMLElement(complexType = true)
	public TableOfContentsDefault Default;

	/**
	 * Passed as the component type of every difference that the Heading and Default sections
	 * record in getDifferences.
	 */
	public static final String TYPE = "widget.gentoc.label";

	/**
	 * Default Constructor.
	 */
	public TableOfContentsStyle()
	{
		super();
	}

	public TableOfContentsStyle(String styleType)
	{
		super(styleType);
	}

	/**
	 * Constructor.
	 * 
	 * @param parser
	 *           XMLReader.
	 */
	public TableOfContentsStyle(XMLReader parser)
	{
		super(parser);
	}

	public TableOfContentsStyle(XMLReader parser, String styleType)
	{
		super(parser, styleType);
	}

	public TableOfContentsStyle(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	public TableOfContentsStyle(XMLReader parser, ContentHandler parent, String initiatedElement, String styleType)
	{
		super(parser, parent, initiatedElement, styleType);
	}

	/**
	 * @param originalTableOfContentsStyle
	 *           the originalTableOfContentsStyle to set
	 */
	public void setOriginalTableOfContentsStyle(TableOfContentsStyle originalTableOfContentsStyle)
	{
		// Only toXML reads this reference; leaving it null leaves out the OriginalStyle element
		// entirely.
		this.originalTableOfContentsStyle = originalTableOfContentsStyle;
	}

	/**
	 * 
	 * @see com.tordanor.vrs3.rg2.model.style.Style#processElementFinalData()
	 */
	@Override
	protected void processElementFinalData()
	{
		// A style with neither section is flagged empty and not converted. With either section
		// present, processConversion runs, but it only does work when Hd exists.
		if (Hd == null && this.Default == null)
			setEmpty(true);
		else
			processConversion();
	}

	/**
	 * Runs the Heading conversion, if a Heading is present.
	 */
	protected void processConversion()
	{
		if (Hd != null)
			Hd.processCommonPrecedingHeadingConversion();
	}

	/**
	 * Writes the Contents of this Style to an XML String.
	 * 
	 * @return XML.
	 */
	@Override
	public VRSStringBuilder toXML()
	{
		final VRSStringBuilder sb = new VRSStringBuilder();
		if (originalTableOfContentsStyle != null)
		{
			// The original snapshot is written before the current Style element, so a reader meets
			// the earlier values first. Each of its sections is skipped when null, the same as for
			// the current sections below.
			sb.append(XMLUtil.openTag("OriginalStyle"));
			if (originalTableOfContentsStyle.Hd != null)
				sb.append(originalTableOfContentsStyle.Hd.toXML());

			if (originalTableOfContentsStyle.Default != null)
				sb.append(originalTableOfContentsStyle.Default.toXML());

			sb.append(XMLUtil.closeTag("OriginalStyle"));
		}

		sb.append(XMLUtil.openTag("Style"));
		if (Hd != null)
			sb.append(Hd.toXML());

		if (Default != null)
			sb.append(Default.toXML());

		sb.append(XMLUtil.closeTag("Style"));

		return sb;
	}

	/**
	 * Clones all data to a new Style instance, recursing into children to clone their data.
	 * 
	 * @return Deep Clone of this Style.
	 */
	@Override
	public TableOfContentsStyle deepClone()
	{
		final TableOfContentsStyle newTableOfContentsStyle = new TableOfContentsStyle();
		// Base state is copied first. Hd and Default then get their own deep copies, so later
		// edits to the clone never reach this style's sections. Only these two sections are copied
		// here.
		deepCloneBase(newTableOfContentsStyle);

		if (Hd != null)
			newTableOfContentsStyle.Hd = Hd.deepClone();
		if (Default != null)
			newTableOfContentsStyle.Default = Default.deepClone();

		return newTableOfContentsStyle;
	}

	/**
	 * Deep Comparison of differences between two Styles.
	 * 
	 * @param differences
	 *           List of Differences.
	 * @param style
	 *           Table of Contents Style.
	 * @param userUnit
	 *           User Unit.
	 * @param allDifferences
	 *           Flag indicates if all differences should be captured or just 1.
	 * @param sameNotInherited
	 *           Flag indicates if attributes comes from an overriding Foreground/Background.
	 * @param overrides
	 *           List of Overridden Attributes.
	 */
	@Override
	public void getDifferences(List<CompImpactDiffData> differences, Style style, String userUnit, boolean allDifferences,
	      boolean sameNotInherited, Set<String> overrides)
	{
		// The style passed in must be a TableOfContentsStyle, or the cast throws
		// ClassCastException. A Heading or Default that is null on this style is skipped.
		if (Hd != null)
			Hd.getDifferences(differences, ((TableOfContentsStyle) style).Hd, TYPE, userUnit, allDifferences, sameNotInherited, overrides);

		// With allDifferences false, Default is compared only while the list is still empty, and
		// entries already in the list before this call count too. For example, if the Heading adds
		// one entry, Default is skipped and the list ends with one item.
		if (Default != null && (allDifferences || differences.size() == 0))
			Default.getDifferences(differences, ((TableOfContentsStyle) style).Default, TYPE, userUnit, allDifferences, sameNotInherited,
			      overrides);
	}
}
