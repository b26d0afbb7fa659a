/*
 * Holds the parsed Style block of a stock chart, where each of the seven child sections declared
 * here stays null when its element was absent. When parsing of the block ends,
 * processElementFinalData combines the base-class state with these children to decide whether the
 * block is empty. If it is not, it runs the unit conversions of the children that need them. toXML
 * writes the children back inside a Style element in a fixed order, and deepClone copies them into
 * a new instance. getDifferences compares them section by section against another StockChartStyle
 * and labels every result with TYPE.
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
 * <p>StockChartStyle represents a Style tag block containing styling elements 
 * associated with a stock-style chart.</p>
 */
public class StockChartStyle extends ChartStyle {

	private static final long serialVersionUID = 1L;
	
	/** The General container of default values. */
	@VRSXMLElement(complexType=true)
	public ChartCommonDefault Default = null;
	
	/** The GridLines container of grid line settings. */
	@VRSXMLElement(complexType=true)
	public GridLines GridLines = null;
	
	/** The PVAxis container of primary value-axis settings. */
	@VRSXMLElement(complexType=true)
	public ChartPVAxis PVAxis = null;
	
	/** The SVAxis container of secondary value-axis settings. */
	@VRSXMLElement(complexType=true)
	public ChartSVAxis SVAxis = null;
	
	/** The HAxis container of horizontal (category) axis settings. */
	@VRSXMLElement(complexType=true)
	public ChartHAxis HAxis = null;
	
	/** The Title container of chart title settings. */
	@VRSXMLElement(complexType=true)
	public ChartDefaultTitle Title = null;
	
	/** The VLabel container of chart vertical-label settings. */
	@VRSXMLElement(complexType=true)
	public ChartDefaultVLabel VLabel = null;
	
	/** The stock chart style type. */
	public static final String TYPE = "widget.stockchart.title";
	
	/**
	 * <p>StockChartStyle no-parameter constructor.</p>
	 */
	public StockChartStyle() {}
	
	/**
	 * <p>StockChartStyle constructor specifying the Style type.</p>
	 * @param styleType
	 */
	public StockChartStyle(String styleType) {
		// Every constructor only passes its arguments to ChartStyle, so all seven sections
		// declared here start null.
		super(styleType);
	}
	
	/**
	 * <p>StockChartStyle constructor associating the element with the XMLReader 
	 * calling the element.</p>
	 * @param parser
	 */
	public StockChartStyle(XMLReader parser) {
		super(parser);
	}

	/**
	 * <p>StockChartStyle constructor associating the element with the XMLReader 
	 * calling the element and specifying the Style type.</p>
	 * @param parser
	 * @param styleType
	 */
	public StockChartStyle(XMLReader parser, String styleType) {
		super(parser, styleType);
	}
	
	/**
	 * <p>StockChartStyle constructor associating the element with the XMLReader and 
	 * its parent, specifying the element initiating this StockChartStyle.</p>
	 * @param parser
	 * @param parent
	 * @param initiatedElement
	 */
	public StockChartStyle(XMLReader parser, ContentHandler parent, 
			String initiatedElement) {
		super(parser, parent, initiatedElement);
	}

	/**
	 * <p>StockChartStyle constructor associating the element with the XMLReader and 
	 * its parent, specifying the element initiating this StockChartStyle and the 
	 * Style type.</p>
	 * @param parser
	 * @param parent
	 * @param initiatedElement
	 * @param styleType
	 */
	public StockChartStyle(XMLReader parser, ContentHandler parent, 
			String initiatedElement, String styleType) {
		super(parser, parent, initiatedElement, styleType);
	}
	
	// begin ContentHandler methods

	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.model.style.ChartStyle#processElementFinalData()
	 */
	@Override
	protected void processElementFinalData() {
		// The base-class handling runs first, and isEmpty() is read only after it returns, so
		// whatever the base sets takes part in the test below.
		super.processElementFinalData();
		
		// The block stays empty only when the base state is already empty and none of the seven
		// stock-chart sections was parsed. A single present section, for example only GridLines,
		// makes it non-empty.
		if (isEmpty() && Default == null && GridLines == null && 
				PVAxis == null && SVAxis == null && HAxis == null && 
				Title == null && VLabel == null) {
			setEmpty(true);
		} else {
			// The flag is set explicitly in both branches, so a block the base considered empty
			// becomes non-empty as soon as one section here exists.
			setEmpty(false);
			// Conversion runs only on non-empty blocks, and only after the emptiness flag is
			// settled.
			processConversion();
		}
	}
		
	// end ContentHandler methods
	
	/**
	 * <p>Handles converting final data values for the inner elements.</p>
	 */
	protected void processConversion() {
		// Each section uses its own conversion routine. Default, Title and VLabel have no
		// conversion step here.
		if (GridLines != null) {
			GridLines.processHorizontalConversion();
		}
		
		// if we have PVAxis, handle its conversions
		if (PVAxis != null) {
			PVAxis.processCommonValuesConversion();
		}

		// if we have SVAxis, handle its conversions
		if (SVAxis != null) {
			SVAxis.processCommonValuesConversion();
		}
		
		// if we have HAxis, handle its conversions
		if (HAxis != null) {
			HAxis.processValueLabelConversion();
		}
		
		// Hd is inherited rather than declared in this class, yet it is converted here together
		// with the chart sections.
		if (Hd != null) {
			Hd.processCommonPrecedingHeadingConversion();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.model.style.ChartStyle#toXML()
	 */
	@Override
	public VRSStringBuilder toXML() {
		// ensure the height defaults are always output
		if (Default != null) {
			// The flags are set on the live Default object and remain true after toXML returns, so
			// serializing changes the model.
			Default.outputHt = true;
			Default.outputHtVal = true;
			Default.outputHtUnit = true;
		}
		
		// The Style open and close tags are written even when every child is null, which yields an
		// empty Style element.
		VRSStringBuilder sb = new VRSStringBuilder();
		
		// include the opening tag
		sb.append(XMLUtil.openTag("Style"));
		
		// append inner elements if available
		if (Hd != null) {
			// Children are written in a fixed order: Hd, Default, GridLines, PVAxis, SVAxis,
			// HAxis, Title, Legend, VLabel, Caption. That order is their order in the output. Hd,
			// Legend and Caption are inherited fields.
			sb.append(Hd.toXML());
		}
		if (Default != null) {
			sb.append(Default.toXML());
		}
		if (GridLines != null) {
			sb.append(GridLines.toXML());
		}
		if (PVAxis != null) {
			sb.append(PVAxis.toXML());
		}
		if (SVAxis != null) {
			sb.append(SVAxis.toXML());
		}
		if (HAxis != null) {
			sb.append(HAxis.toXML());
		}
		if (Title != null) {
			sb.append(Title.toXML());
		}
		if (Legend != null) {
			sb.append(Legend.toXML());
		}
		if (VLabel != null) {
			sb.append(VLabel.toXML());
		}
		if (Caption != null) {
			sb.append(Caption.toXML());
		}
		
		// append the closing tag
		sb.append(XMLUtil.closeTag("Style"));
		
		return sb;
	}
	
	/**
	 * The covariant return type lets callers use the copy as a StockChartStyle without a cast.
	 */
	@Override
	public StockChartStyle deepClone() {
		// The no-argument constructor is used, so the copy gets no parser or parent.
		StockChartStyle clonedStockChartStyle = new StockChartStyle();
		
		// Inherited state is copied first. Only the fields declared in this class are handled
		// below, each cloned deeply, and a null here stays null in the copy.
		deepCloneBase(clonedStockChartStyle);
		
		// if we have a Default, clone
		if (Default != null) {
			clonedStockChartStyle.Default = Default.deepClone();
		}
		
		// if we have a GridLines, clone
		if (GridLines != null) {
			clonedStockChartStyle.GridLines = GridLines.deepClone();
		}
		
		// if we have PVAxis, clone
		if (PVAxis != null) {
			clonedStockChartStyle.PVAxis = PVAxis.deepClone();
		}
		
		// if we have SVAxis, clone
		if (SVAxis != null) {
			clonedStockChartStyle.SVAxis = SVAxis.deepClone();
		}

		// if we have HAxis, clone
		if (HAxis != null) {
			clonedStockChartStyle.HAxis = HAxis.deepClone();
		}
		
		// if we have a Title, clone
		if (Title != null) {
			clonedStockChartStyle.Title = Title.deepClone();
		}
		
		// if we have a VLabel, clone
		if (VLabel != null) {
			clonedStockChartStyle.VLabel = VLabel.deepClone();
		}
		
		return clonedStockChartStyle;
	}
	
	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.model.style.ChartStyle#getDifferences(java.util.List, 
	 * com.tordanor.vrs3.rg2.model.style.Style, java.lang.String, boolean, boolean, java.util.Set)
	 */
	@Override
	public void getDifferences(List<CompImpactDiffData> differences, Style style, String userUnit,
			boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {
		// add the common chart style differences
		super.getDifferences(differences, (ChartStyle)style, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		
		// only continue if all differences are wanted or none were found yet
		if (allDifferences || differences.size() == 0) {
			// The cast requires style to be a StockChartStyle, and each section is compared with
			// the same section of that style. With allDifferences false, checking stops after the
			// first comparison that adds an entry. For example, if the base comparison adds one
			// entry, size is 1 and none of the sections below is compared. The size test also
			// counts entries the caller put in the list beforehand.
			if (Default != null) Default.getDifferences(differences, ((StockChartStyle)style).Default, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
		
		// only continue if all differences are wanted or none were found yet
		if (allDifferences || differences.size() == 0) {
			if (GridLines != null) GridLines.getDifferences(differences, ((StockChartStyle)style).GridLines, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
		
		// only continue if all differences are wanted or none were found yet
		if (allDifferences || differences.size() == 0) {
			if (PVAxis != null) PVAxis.getDifferences(differences, ((StockChartStyle)style).PVAxis, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
		
		// only continue if all differences are wanted or none were found yet
		if (allDifferences || differences.size() == 0) {
			if (SVAxis != null) SVAxis.getDifferences(differences, ((StockChartStyle)style).SVAxis, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
		
		// only continue if all differences are wanted or none were found yet
		if (allDifferences || differences.size() == 0) {
			if (HAxis != null) HAxis.getDifferences(differences, ((StockChartStyle)style).HAxis, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
		
		// only continue if all differences are wanted or none were found yet
		if (allDifferences || differences.size() == 0) {
			if (Title != null) Title.getDifferences(differences, ((StockChartStyle)style).Title, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
		
		// only continue if all differences are wanted or none were found yet
		if (allDifferences || differences.size() == 0) {
			// VLabel is compared last, so it is skipped whenever allDifferences is false and any
			// earlier comparison found a difference.
			if (VLabel != null) VLabel.getDifferences(differences, ((StockChartStyle)style).VLabel, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
	}
}
