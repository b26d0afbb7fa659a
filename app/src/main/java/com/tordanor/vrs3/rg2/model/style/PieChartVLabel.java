/*
 * Models the value labels of a pie chart, adding category and percent switches and a label format
 * to the inherited label fields. toXML writes the label settings inside a VLabel element in a
 * fixed order, then appends the font without its shadow. deepClone relies on deepCloneBase for the
 * inherited state and copies the three fields added here. getDifferences compares each setting in
 * turn, then hands the font comparison to Font.getDifferences, passing its own label keys and the
 * /Style/VLabel prefix.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class PieChartVLabel extends ChartVLabel {
	private static final long serialVersionUID = 1L;
	public boolean ShowCat;
	public boolean ShowPercent;
	public String LblFormat;

	public PieChartVLabel() {
		super();
	}

	public PieChartVLabel(final XMLReader parser) {
		super(parser);
	}

	public PieChartVLabel(final XMLReader parser, final ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();

		// Open VLabel element
		sb.append(XMLUtil.openTag("VLabel"));

		// Generate child elements
		sb.append(XMLUtil.createElement("ShowCat", ShowCat));
		sb.append(XMLUtil.createElement("ShowVal", ShowVal));
		sb.append(XMLUtil.createElement("ShowPercent", ShowPercent));
		// Sep is written as CDATA while LblFormat is a plain element, so separator text is not
		// parsed as markup.
		sb.append(XMLUtil.createCDATAElement("Sep", Sep));
		sb.append(XMLUtil.createElement("LblFormat", LblFormat));

		// Generate Font child element
		if (Font != null) {
			// This mutates the shared Font object, so the shadow stays switched off for any later
			// serialization of that font.
			Font.outputFontShadow = false;
			sb.append(Font.toXML());
		}

		// Close VLabel element
		sb.append(XMLUtil.closeTag("VLabel"));

		return sb.toString();
	}

	@Override
	public PieChartVLabel deepClone() {
		PieChartVLabel clonedPieChartVLabel = new PieChartVLabel();
		// deepCloneBase copies the inherited fields such as ShowVal, Sep and Font, so only the
		// three fields declared here are set below.
		super.deepCloneBase(clonedPieChartVLabel);

		clonedPieChartVLabel.ShowCat = this.ShowCat;
		clonedPieChartVLabel.ShowPercent = this.ShowPercent;
		clonedPieChartVLabel.LblFormat = this.LblFormat;

		return clonedPieChartVLabel;
	}

	/**
	 * Every check follows one rule. With sameNotInherited false, an entry is added when the values
	 * differ. With it true, an entry is added only when they are equal and overrides holds PREFIX
	 * plus the field name, for example /Style/VLabel/ShowPercent. Sep and LblFormat are reported
	 * only when this side's value is non-null, so a null here yields no entry whatever other
	 * holds. Font must be non-null on this object, because its getDifferences is called without a
	 * check.
	 */
	public void getDifferences(final List<CompImpactDiffData> differences, final PieChartVLabel other, final String type, final String userUnit, final boolean allDifferences, final boolean sameNotInherited, final Set<String> overrides) {
		// Passed as the second argument of every entry and to the font comparison.
		final String TAB = "widget.genvallab.label";
		// Joined with a field name to form each override key, and also handed to
		// Font.getDifferences.
		final String PREFIX = "/Style/VLabel";

		// Show Series (ShowCat)
		if ((!sameNotInherited && this.ShowCat != other.ShowCat) || (sameNotInherited && this.ShowCat == other.ShowCat && overrides.contains(PREFIX + "/ShowCat")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.showseries.label", ComponentImpactHelper.getCheckedState(this.ShowCat), ComponentImpactHelper.getCheckedState(other.ShowCat), sameNotInherited));

		// Show Values (ShowVal)
		if ((!sameNotInherited && this.ShowVal != other.ShowVal) || (sameNotInherited && this.ShowVal == other.ShowVal && overrides.contains(PREFIX + "/ShowVal")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.showvalues.label", ComponentImpactHelper.getCheckedState(this.ShowVal), ComponentImpactHelper.getCheckedState(other.ShowVal), sameNotInherited));

		// Show Percent (ShowPercent)
		if ((!sameNotInherited && this.ShowPercent != other.ShowPercent) || (sameNotInherited && this.ShowPercent == other.ShowPercent && overrides.contains(PREFIX + "/ShowPercent")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.showPercent.label", ComponentImpactHelper.getCheckedState(this.ShowPercent), ComponentImpactHelper.getCheckedState(other.ShowPercent), sameNotInherited));

		// Separator (Sep)
		if ((!sameNotInherited && this.Sep != null && !this.Sep.equals(other.Sep)) || (sameNotInherited && this.Sep != null && this.Sep.equals(other.Sep) && overrides.contains(PREFIX + "/Sep")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.labelsep.label", this.Sep, other.Sep, sameNotInherited));

		// Label Format (LblFormat)
		if ((!sameNotInherited && this.LblFormat != null && !this.LblFormat.equals(other.LblFormat)) || (sameNotInherited && this.LblFormat != null && this.LblFormat.equals(other.LblFormat) && overrides.contains(PREFIX + "/LblFormat")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.labelformat.label", this.LblFormat, other.LblFormat, sameNotInherited));

		// Font (Font)
		this.Font.getDifferences(differences, other.Font, type, TAB, "widget.labelfont.label", "widget.fontcase.label", "widget.labelfntsz.label", "widget.labelfntstyl.label", "widget.labelfntforegnd.label", "widget.labelfntbckgnd.label", sameNotInherited, overrides, PREFIX);
	}
}
