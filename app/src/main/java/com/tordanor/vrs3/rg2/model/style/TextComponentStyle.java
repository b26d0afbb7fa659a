/*
 * Holds the text style of a text component as three optional sections (Heading, default text
 * settings and list settings) and runs parsing hooks, XML output, deep cloning and difference
 * detection over them. Every operation visits Hd, Default and Lists in that order and skips null
 * sections; getDifferences compares a section only when both styles have it. toXML can put a
 * snapshot set through setOriginalTextComponentStyle ahead of the current values. The style is
 * flagged empty only when none of the three sections was set.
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
 * Represents Text Style data for a Text Component.
 * 
 * 
 */
public class TextComponentStyle extends Style
{
	private static final long serialVersionUID = 1L;

	/**
	 * Clean Style that tracks original style data.
	 */
	private TextComponentStyle originalTextComponentStyle;

	@VRSXMLElement(complexType = true)
	public Heading Hd;

	@VRSXMLElement(complexType = true)
	public TextComponentStyleDefault Default;

	@VRSXMLElement(complexType = true)
	public TextComponentLists Lists;

	/**
	 * Passed as the component type of every difference recorded by the Heading, Default and Lists
	 * sections.
	 */
	public static final String TYPE = "widget.textentry.label";

	/**
	 * Default Constructor.
	 */
	public TextComponentStyle()
	{
		super();
	}

	public TextComponentStyle(String styleType)
	{
		super(styleType);
	}

	/**
	 * Constructor.
	 * 
	 * @param parser
	 *           XMLReader.
	 */
	public TextComponentStyle(XMLReader parser)
	{
		super(parser);
	}

	public TextComponentStyle(XMLReader parser, String styleType)
	{
		super(parser, styleType);
	}

	public TextComponentStyle(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	public TextComponentStyle(XMLReader parser, ContentHandler parent, String initiatedElement, String styleType)
	{
		super(parser, parent, initiatedElement, styleType);
	}

	/**
	 * @param originalTextComponentStyle
	 *           the originalTextComponentStyle to set
	 */
	public void setOriginalTextComponentStyle(TextComponentStyle originalTextComponentStyle)
	{
		// Only toXML reads this reference; null leaves out the OriginalStyle element.
		this.originalTextComponentStyle = originalTextComponentStyle;
	}

	/**
	 * 
	 * @see com.tordanor.vrs3.rg2.model.style.Style#processElementFinalData()
	 */
	@Override
	protected void processElementFinalData()
	{
		// Only a style with all three sections null is flagged empty. Otherwise processConversion
		// runs, and it acts on Hd alone, so a style with only Default or Lists goes through no
		// conversion.
		if (Hd == null && this.Default == null && Lists == null)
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
		if (originalTextComponentStyle != null)
		{
			// Snapshot sections are written in the same Hd, Default, Lists order as the current
			// ones, and the whole snapshot comes before the Style element.
			sb.append(XMLUtil.openTag("OriginalStyle"));
			if (originalTextComponentStyle.Hd != null)
				sb.append(originalTextComponentStyle.Hd.toXML());

			if (originalTextComponentStyle.Default != null)
				sb.append(originalTextComponentStyle.Default.toXML());

			if (originalTextComponentStyle.Lists != null)
				sb.append(originalTextComponentStyle.Lists.toXML());

			sb.append(XMLUtil.closeTag("OriginalStyle"));
		}

		sb.append(XMLUtil.openTag("Style"));
		if (Hd != null)
			sb.append(Hd.toXML());

		if (Default != null)
			sb.append(Default.toXML());

		if (Lists != null)
			sb.append(Lists.toXML());

		sb.append(XMLUtil.closeTag("Style"));

		return sb;
	}

	/**
	 * Clones all data to a new Style instance, recursing into children to clone their data.
	 * 
	 * @return Deep Clone of this Style.
	 */
	@Override
	public TextComponentStyle deepClone()
	{
		final TextComponentStyle newTextComponentStyle = new TextComponentStyle();
		// Each present section gets its own deep copy. In the Lists copy the strings are shared
		// and only the Bullet is cloned.
		deepCloneBase(newTextComponentStyle);

		if (Hd != null)
			newTextComponentStyle.Hd = Hd.deepClone();
		if (Default != null)
			newTextComponentStyle.Default = Default.deepClone();
		if (Lists != null)
			newTextComponentStyle.Lists = Lists.deepClone();

		return newTextComponentStyle;
	}

	/**
	 * Deep Comparison of differences between two Styles.
	 * 
	 * @param differences
	 *           List of Differences.
	 * @param style
	 *           Text Component Style.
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
		// The style passed in must be a TextComponentStyle. Hd, Default or Lists that is null on
		// this style or on the other is skipped.
		if (Hd != null && ((TextComponentStyle) style).Hd != null)
			Hd.getDifferences(differences, ((TextComponentStyle) style).Hd, TYPE, userUnit, allDifferences, sameNotInherited, overrides);

		// Without allDifferences, each later section runs only while the list is still empty, so
		// the first section that records anything ends the scan. For example, one Default
		// difference causes Lists to be skipped.
		if (Default != null && ((TextComponentStyle) style).Default != null && (allDifferences || differences.size() == 0))
			Default.getDifferences(differences, ((TextComponentStyle) style).Default, TYPE, userUnit, allDifferences, sameNotInherited,
			      overrides);

		if (Lists != null && ((TextComponentStyle) style).Lists != null && (allDifferences || differences.size() == 0))
			Lists.getDifferences(differences, ((TextComponentStyle) style).Lists, TYPE, userUnit, allDifferences, sameNotInherited,
			      overrides);
	}
}
