/*
 * Holds the list formatting of a text style, made of a list type string, a sequence style string
 * and an optional Bullet, and writes, copies and compares these values. toXML always emits the
 * List and SeqStyle elements and adds the Bullet only when one is present. getDifferences appends
 * one CompImpactDiffData per reported attribute under the list tab label. Each attribute uses the
 * same two-mode test: a plain mismatch, or an equal value whose path is in the overrides set.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * Represents Text Style data for Lists.
 * 
 * 
 */
public class TextComponentLists extends SAXElementHandler
{
	private static final long serialVersionUID = 1L;
	public String List;
	public String SeqStyle;

	@VRSXMLElement(complexType = true)
	public Bullet Bullet;

	public TextComponentLists()
	{
		super();
	}

	public TextComponentLists(XMLReader parser)
	{
		super(parser);
	}

	public TextComponentLists(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	/**
	 * Writes the Contents of these Lists to an XML String.
	 * 
	 * @return XML.
	 */
	public String toXML()
	{
		final StringBuilder sb = new StringBuilder();

		sb.append(XMLUtil.openTag("Lists"));
		sb.append(XMLUtil.createElement("List", List));
		sb.append(XMLUtil.createElement("SeqStyle", SeqStyle));

		if (Bullet != null)
			sb.append(Bullet.toXML());

		sb.append(XMLUtil.closeTag("Lists"));

		return sb.toString();
	}

	/**
	 * @see com.tordanor.vrs3.rg2.model.common.SAXElementHandler#deepClone()
	 */
	@Override
	public TextComponentLists deepClone()
	{
		final TextComponentLists newTextComponentLists = new TextComponentLists();
		super.deepCloneBase(newTextComponentLists);

		// Strings are immutable, so sharing them with the clone is enough; only the Bullet needs
		// its own copy.
		newTextComponentLists.List = List;
		newTextComponentLists.SeqStyle = SeqStyle;

		if (Bullet != null)
			newTextComponentLists.Bullet = Bullet.deepClone();

		return newTextComponentLists;
	}

	/**
	 * Deep Comparison of differences between two Lists.
	 * 
	 * @param differences
	 *           List of Differences.
	 * @param other
	 *           Lists Style.
	 * @param type
	 *           Component Type.
	 * @param userUnit
	 *           User Unit.
	 * @param allDifferences
	 *           Flag indicates if all differences should be captured or just 1.
	 * @param sameNotInherited
	 *           Flag indicates if attributes comes from an overriding Foreground/Background.
	 * @param overrides
	 *           List of Overridden Attributes.
	 */
	public void getDifferences(List<CompImpactDiffData> differences, TextComponentLists other, String type, String userUnit,
	      boolean allDifferences, boolean sameNotInherited, Set<String> overrides)
	{
		// allDifferences is not read here, so all three attributes are always checked. TAB labels
		// the tab of each entry, and PREFIX builds the override paths tested when sameNotInherited
		// is true.
		final String TAB = "widget.genlist.label";
		final String PREFIX = "/Style/Lists";

		// When sameNotInherited is false, an entry is added if this List is non-null and differs
		// from the other's; for example, "a" against "b" records an a-to-b entry. A null List here
		// is never recorded. When sameNotInherited is true, an entry is added only if the values
		// are equal and /Style/Lists/List is in overrides.
		if ((!sameNotInherited && List != null && !List.equals(other.List))
		      || (sameNotInherited && List != null && List.equals(other.List) && overrides.contains(PREFIX + "/List")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.listrd.label", List, other.List, sameNotInherited));

		if ((!sameNotInherited && SeqStyle != null && !SeqStyle.equals(other.SeqStyle))
		      || (sameNotInherited && SeqStyle != null && SeqStyle.equals(other.SeqStyle) && overrides.contains(PREFIX + "/SeqStyle")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.listseq.label", SeqStyle, other.SeqStyle, sameNotInherited));

		// A missing Bullet gives a null bullet style, which, as for List, is never recorded on this
		// side. The bullet
		// style is compared as text, and its override path is /Style/Lists/Bullet/Font rather than
		// a Bullet path.
		final String bulletStyle = Bullet != null ? Bullet.getBulletAsText() : null;
		final String otherBulletStyle = other.Bullet != null ? other.Bullet.getBulletAsText() : null;
		if ((!sameNotInherited && bulletStyle != null && !bulletStyle.equals(otherBulletStyle))
		      || (sameNotInherited && bulletStyle != null && bulletStyle.equals(otherBulletStyle) && overrides.contains(PREFIX + "/Bullet/Font")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.listbulstyl.label", bulletStyle, otherBulletStyle,
			      sameNotInherited));
	}
}
