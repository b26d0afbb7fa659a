/*
 * Models a pie chart's title, adding explicit or automatic width and height settings to the
 * inherited title fields. toXML writes every field as a child of a Title element in a fixed order,
 * then appends the font without its shadow. deepClone builds a new instance, lets deepCloneBase
 * copy the inherited state, and then copies the size fields declared here. getDifferences first
 * appends the inherited differences to the caller's list and then adds width and height entries.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class PieChartTitle extends ChartTitle {
	private static final long serialVersionUID = 1L;
	/**
	 * When true, getDifferences reports the width as the text "Automatic" instead of a converted
	 * measurement.
	 */
	public boolean UseAutoWd;
	public double Wd;
	public double WdVal;
	public String WdUnit;
	/**
	 * When true, getDifferences reports the height as "Automatic" instead of a converted
	 * measurement.
	 */
	public boolean UseAutoHt;
	public double Ht;
	public double HtVal;
	public String HtUnit;

	public PieChartTitle() {
		super();
	}

	public PieChartTitle(final XMLReader parser) {
		super(parser);
	}

	public PieChartTitle(final XMLReader parser, final ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();

		// Open Title element
		sb.append(XMLUtil.openTag("Title"));

		// Generate child elements
		sb.append(XMLUtil.createElement("Show", Show));
		sb.append(XMLUtil.createCDATAElement("Text", Text));
		sb.append(XMLUtil.createElement("Align", Align));
		sb.append(XMLUtil.createElement("PositionX", PositionX));
		sb.append(XMLUtil.createElement("PositionXVal", PositionXVal));
		sb.append(XMLUtil.createElement("PositionXUnit", PositionXUnit));
		sb.append(XMLUtil.createElement("PositionY", PositionY));
		sb.append(XMLUtil.createElement("PositionYVal", PositionYVal));
		sb.append(XMLUtil.createElement("PositionYUnit", PositionYUnit));
		sb.append(XMLUtil.createElement("UseAutoWd", UseAutoWd));
		sb.append(XMLUtil.createElement("Wd", Wd));
		sb.append(XMLUtil.createElement("WdVal", WdVal));
		sb.append(XMLUtil.createElement("WdUnit", WdUnit));
		sb.append(XMLUtil.createElement("UseAutoHt", UseAutoHt));
		sb.append(XMLUtil.createElement("Ht", Ht));
		sb.append(XMLUtil.createElement("HtVal", HtVal));
		sb.append(XMLUtil.createElement("HtUnit", HtUnit));

		// Generate Font child element
		if (Font != null) {
			// Sets the flag on the shared Font object itself, so it stays false for any later
			// toXML call on that same font.
			Font.outputFontShadow = false;
			sb.append(Font.toXML());
		}

		// Close Title element
		sb.append(XMLUtil.closeTag("Title"));

		return sb.toString();
	}

	@Override
	public PieChartTitle deepClone() {
		PieChartTitle clonedPieChartTitle = new PieChartTitle();
		// Inherited fields are copied by deepCloneBase, so only the fields declared in this class
		// are set below.
		super.deepCloneBase(clonedPieChartTitle);

		clonedPieChartTitle.UseAutoWd = this.UseAutoWd;
		clonedPieChartTitle.Wd = this.Wd;
		clonedPieChartTitle.WdVal = this.WdVal;
		clonedPieChartTitle.WdUnit = this.WdUnit;
		clonedPieChartTitle.UseAutoHt = this.UseAutoHt;
		clonedPieChartTitle.Ht = this.Ht;
		clonedPieChartTitle.HtVal = this.HtVal;
		clonedPieChartTitle.HtUnit = this.HtUnit;

		return clonedPieChartTitle;
	}

	/**
	 * Appends to the caller's list rather than returning one. With sameNotInherited false, an
	 * entry is added when the two displayed values differ. With it true, an entry is added only
	 * when they are equal and overrides contains the matching path under /Style/Default.
	 * allDifferences is only passed on to the superclass.
	 */
	public void getDifferences(final List<CompImpactDiffData> differences, final PieChartTitle other, final String type, final String userUnit, final boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {
		final String TAB = "widget.chttitle.label";
		final String PREFIX = "/Style/Default";

		// First get superclass differences
		super.getDifferences(differences, other, type, userUnit, allDifferences, sameNotInherited, overrides);

		// Compare chart title width
		String width = this.UseAutoWd ? "Automatic" : ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.Wd);
		// The comparison is on displayed text, not numbers: "Automatic" when auto-sizing is on,
		// otherwise the Wd value converted from points into userUnit.
		String widthOther = other.UseAutoWd ? "Automatic" : ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.Wd);
		// The override key is the UseAutoWd path, so an override recorded on the auto flag governs
		// whether a matching width is reported.
		if ((!sameNotInherited && !width.equals(widthOther)) || (sameNotInherited && width.equals(widthOther) && overrides.contains(PREFIX + "/UseAutoWd")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.titwidth.label", width, widthOther, sameNotInherited));

		// Compare chart title height
		String height = this.UseAutoHt ? "Automatic" : ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.Ht);
		// Height follows the same rules as width, with the value converted from Ht and the
		// override keyed by the UseAutoHt path.
		String heightOther = other.UseAutoHt ? "Automatic" : ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.Ht);
		if ((!sameNotInherited && !height.equals(heightOther)) || (sameNotInherited && height.equals(heightOther) && overrides.contains(PREFIX + "/UseAutoHt")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.tithght.label", height, heightOther, sameNotInherited));
	}
}
