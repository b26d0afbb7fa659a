/*
 * Extends ChartStyle with seven bar-chart parts, each parsed from XML as a complex element. After
 * the base processing, processElementFinalData decides whether the style stays empty and, if not,
 * runs the conversions on every part that is present. toXML writes an optional OriginalStyle block
 * taken from the inherited originalChartStyle, then the Style block, both listing the parts in the
 * same order. getDifferences compares against another BarChartStyle part by part, and deepClone
 * copies the seven parts on top of deepCloneBase.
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

public class BarChartStyle extends ChartStyle {
	
	private static final long serialVersionUID = 1L;
	
	@VRSXMLElement(complexType = true)
	public ChartCommonDefault Default;
	
	@VRSXMLElement(complexType = true)
	public GridLines GridLines;
	
	@VRSXMLElement(complexType = true)
	public ChartPHAxis PHAxis;
	
	@VRSXMLElement(complexType = true)
	public ChartSHAxis SHAxis;
	
	@VRSXMLElement(complexType = true)
	public ChartVAxis VAxis;
	
	@VRSXMLElement(complexType = true)
	public ChartDefaultTitle Title;
	
	@VRSXMLElement(complexType = true)
	public ChartDefaultVLabel VLabel;
	
	/**
	 * Passed as the type argument to the base getDifferences call and to each per-part call.
	 */
	public final static String TYPE = "widget.barchart.title";
	
	public BarChartStyle() {
	}
	
	public BarChartStyle (String styleType) {
		super(styleType);
	}
	
	public BarChartStyle(XMLReader parser) {
		super(parser);
	}
	
	public BarChartStyle (XMLReader parser, String styleType) {
		super (parser, styleType);
	}
	
	public BarChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	public BarChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement,
			String styleType) {
		super (parser, parent, initiatedElement, styleType);
	}
	
	/**
	 * isEmpty() is read only after the base processing has run. The style stays empty only when
	 * the base reports empty and none of the seven parts was parsed. For example, a style with
	 * just GridLines takes the else branch, is marked non-empty and runs
	 * GridLines.processVerticalConversion.
	 */
	@Override
	protected void processElementFinalData() {
		super.processElementFinalData();
		
		// Special processing to set the chart style as empty, if the style information has no styling
		if (isEmpty() && Default == null && GridLines == null && PHAxis == null && SHAxis == null &&
			VAxis == null && Title == null && VLabel == null) {
			setEmpty(true);		// special case = set it back to empty
		}
		else {
			setEmpty(false);
			processConversion();
		}
	}
	
	/**
	 * Parts that are null are skipped. Both horizontal axes use the common-values conversion, the
	 * vertical axis uses the value-label conversion, and the inherited Hd uses the
	 * preceding-heading conversion.
	 */
	protected void processConversion() {
		if (GridLines != null)
			GridLines.processVerticalConversion();
		
		if (PHAxis != null)
			PHAxis.processCommonValuesConversion();
		
		if (SHAxis != null)
			SHAxis.processCommonValuesConversion();
		
		if (VAxis != null)
			VAxis.processValueLabelConversion();
		
		if (Hd != null)
			Hd.processCommonPrecedingHeadingConversion();
	}
	
	/**
	 * Writes an optional OriginalStyle element followed by a Style element. Each lists Hd,
	 * Default, GridLines, PHAxis, SHAxis, VAxis, Title, Legend, VLabel and Caption in that order
	 * and skips nulls; Hd, Legend and Caption are inherited. Because originalChartStyle is cast,
	 * it must be a BarChartStyle or null.
	 */
	@Override
	public VRSStringBuilder toXML() {
		VRSStringBuilder sb = new VRSStringBuilder();
		
		BarChartStyle originalBarChartStyle = (BarChartStyle) originalChartStyle;
		if (originalBarChartStyle != null) {
			// All twelve output flags are set on the original's Default before it is written. This
			// mutates the stored original, and the flags stay true after the call.
			if (originalBarChartStyle.Default != null) {
				originalBarChartStyle.Default.outputBarOverLap = true;
				originalBarChartStyle.Default.outputHt = true;
				originalBarChartStyle.Default.outputHtVal = true;
				originalBarChartStyle.Default.outputHtUnit = true;
				originalBarChartStyle.Default.outputStack = true;
				originalBarChartStyle.Default.outputUseAutoWidth = true;
				originalBarChartStyle.Default.outputColWidth = true;
				originalBarChartStyle.Default.outputColWidthVal = true;
				originalBarChartStyle.Default.outputColWidthUnit = true;
				originalBarChartStyle.Default.outputTrDShow = true;
				originalBarChartStyle.Default.outputEle = true;
				originalBarChartStyle.Default.outputRot = true;
			}
			sb.append(XMLUtil.openTag("OriginalStyle"));
			if (originalBarChartStyle.Hd != null)
				sb.append(originalBarChartStyle.Hd.toXML());
			if (originalBarChartStyle.Default != null)
				sb.append(originalBarChartStyle.Default.toXML());
			if (originalBarChartStyle.GridLines != null) 
				sb.append(originalBarChartStyle.GridLines.toXML());
			if (originalBarChartStyle.PHAxis != null)
				sb.append(originalBarChartStyle.PHAxis.toXML());
			if (originalBarChartStyle.SHAxis != null)
				sb.append(originalBarChartStyle.SHAxis.toXML());
			if (originalBarChartStyle.VAxis != null) 
				sb.append(originalBarChartStyle.VAxis.toXML());
			if (originalBarChartStyle.Title != null)
				sb.append(originalBarChartStyle.Title.toXML());
			if (originalBarChartStyle.Legend != null)
				sb.append(originalBarChartStyle.Legend.toXML());
			if (originalBarChartStyle.VLabel != null)
				sb.append(originalBarChartStyle.VLabel.toXML());
			if (originalBarChartStyle.Caption != null)
				sb.append(originalBarChartStyle.Caption.toXML());
			sb.append(XMLUtil.closeTag("OriginalStyle"));
		}
		
		// The same twelve flags are set on this style's own Default, so its toXML runs with every
		// flag true whatever their earlier state.
		if (Default != null) {
			Default.outputBarOverLap = true;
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
		sb.append(XMLUtil.openTag("Style"));
		if (Hd != null)
			sb.append(Hd.toXML());
		if (Default != null)
			sb.append(Default.toXML());
		if (GridLines != null) 
			sb.append(GridLines.toXML());
		if (PHAxis != null)
			sb.append(PHAxis.toXML());
		if (SHAxis != null)
			sb.append(SHAxis.toXML());
		if (VAxis != null) 
			sb.append(VAxis.toXML());
		if (Title != null)
			sb.append(Title.toXML());
		if (Legend != null)
			sb.append(Legend.toXML());
		if (VLabel != null)
			sb.append(VLabel.toXML());
		if (Caption != null)
			sb.append(Caption.toXML());
		sb.append(XMLUtil.closeTag("Style"));
		
		return sb;
	}
	
	/**
	 * Inherited state is handled by deepCloneBase. Only the seven parts declared here are cloned
	 * explicitly, each when non-null, so a null part stays null in the copy.
	 */
	@Override
	public BarChartStyle deepClone() {
		BarChartStyle cloned = new BarChartStyle();
		
		deepCloneBase(cloned);
		
		if (Default != null)
			cloned.Default = Default.deepClone();
		
		if (GridLines != null)
			cloned.GridLines = GridLines.deepClone();
		
		if (PHAxis != null)
			cloned.PHAxis = PHAxis.deepClone();
		
		if (SHAxis != null)
			cloned.SHAxis = SHAxis.deepClone();
		
		if (VAxis != null)
			cloned.VAxis = VAxis.deepClone();
		
		if (Title != null)
			cloned.Title = Title.deepClone();
		
		if (VLabel != null)
			cloned.VLabel = VLabel.deepClone();
		
		return cloned;
	}
	
	/**
	 * The style argument must be a BarChartStyle, since it is cast for every part. The base
	 * comparison runs first, and each non-null part is then compared only while allDifferences is true or
	 * no difference has been collected yet. For example, with allDifferences false and one
	 * difference from the base call, size() is 1 and all seven part comparisons are skipped. With
	 * an empty list, Default is compared, and any difference it adds stops the rest.
	 */
	@Override
	public void getDifferences(List <CompImpactDiffData> differences,
			Style style, String userUnit, boolean allDifferences,
			boolean sameNotInherited, Set<String> overrides) {
		super.getDifferences(differences, (ChartStyle) style, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		if (Default != null && (allDifferences || differences.size() == 0))
			Default.getDifferences(differences, ((BarChartStyle) style).Default, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		if (GridLines != null && (allDifferences || differences.size() == 0))
			GridLines.getDifferences(differences, ((BarChartStyle) style).GridLines, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		if (PHAxis != null && (allDifferences || differences.size() == 0))
			PHAxis.getDifferences(differences, ((BarChartStyle) style).PHAxis, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		if (SHAxis != null && (allDifferences || differences.size() == 0))
			SHAxis.getDifferences(differences, ((BarChartStyle) style).SHAxis, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		if (VAxis != null && (allDifferences || differences.size() == 0))
			VAxis.getDifferences(differences, ((BarChartStyle) style).VAxis, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		if (Title != null && (allDifferences || differences.size() == 0))
			Title.getDifferences(differences, ((BarChartStyle) style).Title, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		if (VLabel != null && (allDifferences || differences.size() == 0))
			VLabel.getDifferences(differences, ((BarChartStyle) style).VLabel, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
	}
}
