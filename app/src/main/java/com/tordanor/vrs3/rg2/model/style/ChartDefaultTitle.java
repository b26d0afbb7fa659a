/*
 * Extends a chart title with its own width and height, serialising the title as a Title XML
 * element. deepClone copies it through the inherited deepCloneBase and then copies its own six
 * size fields. getDifferences adds width and height entries after the inherited title comparison.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ChartDefaultTitle extends ChartTitle {

	private static final long serialVersionUID = 1L;

	/**
	 * Width and Height are the point values that getDifferences compares; the Val and Unit fields
	 * are only serialised and cloned.
	 */
	public double Width;
	public double WidthVal;
	public String WidthUnit;
	public double Height;
	public double HeightVal;
	public String HeightUnit;
	
	public ChartDefaultTitle() {
		super();
	}
	
	public ChartDefaultTitle(final XMLReader parser) {
		super(parser);
	}
	
	public ChartDefaultTitle(final XMLReader parser, final ContentHandler parent, final String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	/**
	 * Gets the XML version of this title.
	 */
	@Override
	public String toXML() {
		// Child elements are written in a fixed order: visibility, text as CDATA, alignment,
		// position, size, then font.
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.openTag("Title"));

		sb.append(XMLUtil.createElement("Show", Show));
		sb.append(XMLUtil.createCDATAElement("Text", Text));
		sb.append(XMLUtil.createElement("Align", Align));
		sb.append(XMLUtil.createElement("PositionX", PositionX));
		sb.append(XMLUtil.createElement("PositionXVal", PositionXVal));
		sb.append(XMLUtil.createElement("PositionXUnit", PositionXUnit));
		sb.append(XMLUtil.createElement("PositionY", PositionY));
		sb.append(XMLUtil.createElement("PositionYVal", PositionYVal));
		sb.append(XMLUtil.createElement("PositionYUnit", PositionYUnit));
		sb.append(XMLUtil.createElement("Width", Width));
		sb.append(XMLUtil.createElement("WidthVal", WidthVal));
		sb.append(XMLUtil.createElement("WidthUnit", WidthUnit));
		sb.append(XMLUtil.createElement("Height", Height));
		sb.append(XMLUtil.createElement("HeightVal", HeightVal));
		sb.append(XMLUtil.createElement("HeightUnit", HeightUnit));
		if (Font != null) {
			// Turns off shadow output on the shared Font object before serialising it; the flag
			// stays false on that object after toXML returns.
			Font.outputFontShadow = false;
			sb.append(Font.toXML());
		}

		sb.append(XMLUtil.closeTag("Title"));
		return sb.toString();
	}
	
	/** 
	 * Gets a copy of this item.
	 */
	@Override
	public ChartDefaultTitle deepClone() {
		ChartDefaultTitle clonedChartDefaultTitle = new ChartDefaultTitle();
		// Copies the inherited title state into the new object before this class's size fields are
		// set on it.
		deepCloneBase(clonedChartDefaultTitle);
		clonedChartDefaultTitle.Width = this.Width;
		clonedChartDefaultTitle.WidthVal = this.WidthVal;
		clonedChartDefaultTitle.WidthUnit = this.WidthUnit;
		clonedChartDefaultTitle.Height = this.Height;
		clonedChartDefaultTitle.HeightVal = this.HeightVal;
		clonedChartDefaultTitle.HeightUnit = this.HeightUnit;
		return clonedChartDefaultTitle;
	}

	/**
	 * Compares this to another object of the same type, and adds any differences between
	 * them to the list.
	 * @param diffData the list of differences to append to
	 * @param toThis the object to compare with this one
	 * @param id the component type key
	 * @param unit the user's default unit of measurement
	 */
	public void getDifferences(final List<CompImpactDiffData> diffData, 
			final ChartDefaultTitle toThis, 
			final String id, 
			final String unit,
			final boolean includeAlways, 
			final boolean marginal, 
			final Set<String> modifiedProperties) {

		// TAB and PREFIX apply only to the width and height entries added here; the superclass
		// call uses its own keys.
		String TAB = "widget.chttitle.label";
		String PREFIX = "/Style/Title";

		// Runs first so the inherited title entries come before width and height in diffData.
		super.getDifferences(diffData, toThis, id, unit, includeAlways, marginal, modifiedProperties);

		// Width and height are compared as text formatted in the user's unit, using the same
		// marginal rule as the other properties: when marginal is false, differing values are
		// reported; when it is true, equal values whose path is in modifiedProperties are
		// reported.
		String width = ComponentImpactHelper.getMeasurementFromPoints(unit, Width);
		String widthOrig = ComponentImpactHelper.getMeasurementFromPoints(unit, toThis.Width);
		if ((!marginal && !width.equals(widthOrig)) ||
				(marginal && width.equals(widthOrig) && modifiedProperties.contains(PREFIX + "/Width"))) {
			diffData.add(new CompImpactDiffData(id, TAB, "widget.titwidth.label", width, widthOrig, marginal));
		}

		String height = ComponentImpactHelper.getMeasurementFromPoints(unit, Height);
		String heightOrig = ComponentImpactHelper.getMeasurementFromPoints(unit, toThis.Height);
		if ((!marginal && !height.equals(heightOrig)) || 
				(marginal && height.equals(heightOrig) && modifiedProperties.contains(PREFIX + "/Height"))) {
			diffData.add(new CompImpactDiffData(id, TAB, "widget.tithght.label", height, heightOrig, marginal));
		}
	}

}
