/*
 * Holds the style of a stock chart: seven optional child elements (defaults, grid lines, PVAxis,
 * SVAxis, HAxis, title, value label) on top of those ChartStyle supplies, such as Hd, Legend and
 * Caption. After parsing, processElementFinalData decides whether the style is empty and, if it is
 * not, runs each child's conversion step. toXML writes an optional OriginalStyle block and then
 * the Style block. deepClone copies every child. getDifferences compares each child with the
 * matching child of another stock chart style, and stops early unless every difference is wanted.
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

public class StockChartStyle extends ChartStyle {

	private static final long serialVersionUID = 1L;

	//<Default>
	@VRSXMLElement(complexType=true)
	public ChartCommonDefault Default;

	//<GridLines>
	@VRSXMLElement(complexType=true)
	public GridLines GridLines;

	//<PVAxis>
	@VRSXMLElement(complexType=true)
	public ChartPVAxis PVAxis;
	
	//<SVAxis>
	@VRSXMLElement(complexType=true)
	public ChartSVAxis SVAxis;

	//<HAxis>
	@VRSXMLElement(complexType=true)
	public ChartHAxis HAxis;

	//<Title>
	@VRSXMLElement(complexType=true)
	public ChartDefaultTitle Title;

	//<VLabel>
	@VRSXMLElement(complexType=true)
	public ChartDefaultVLabel VLabel;

    /**
     * Passed as the type argument to every getDifferences call below, so each recorded difference
     * carries this key rather than one chosen by the caller.
     */
    public static final String TYPE = "widget.stockchart.title";
	
	// CONSTRUCTOR
	public StockChartStyle() { }

	public StockChartStyle(String styleType) {
		super(styleType);
	}

	/**
	 * The parser constructors only delegate to ChartStyle; the stock chart fields stay null until
	 * the parser fills them.
	 */
	public StockChartStyle(XMLReader parser) { 
		super(parser);
	}

	public StockChartStyle(XMLReader parser, String styleType) { 
		super(parser, styleType);
	}

	public StockChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}

	public StockChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement, String styleType) { 
		super(parser, parent, initiatedElement, styleType);
	}

	/**
	 * The style goes into an empty state if the base style is empty and there are no child elements,
	 * otherwise the child elements are converted.
	 */
	@Override
	protected void processElementFinalData() {

		// The base handler finishes its own final processing before isEmpty() is read in the check
		// below.
		super.processElementFinalData();
		// The style is empty only when the base is empty and all seven stock chart children are
		// null; a single parsed child, for example only GridLines, makes it non-empty and triggers
		// conversion.
		if (isEmpty() && 
				this.Default == null && 
				this.GridLines == null && 
				this.PVAxis == null &&
				this.SVAxis == null &&
				this.HAxis == null &&
				this.Title == null &&
				this.VLabel == null) 
		{
			setEmpty(true);
		} else {
			setEmpty(false);	
			processConversion();
		}

	}

	/**
	 * Runs the conversion step of each child that is present and skips null ones; Default, Title
	 * and VLabel have no step here, while Hd from the base gets its heading conversion.
	 */
	protected void processConversion() {
		if (GridLines != null) {
			GridLines.processHorizontalConversion();
		}
		if (PVAxis != null) {
			PVAxis.processCommonValuesConversion();
		}
		if (SVAxis != null) {
			SVAxis.processCommonValuesConversion();
		}
		if (HAxis != null) {
			HAxis.processValueLabelConversion();
		}
		if (Hd != null) {
			Hd.processCommonPrecedingHeadingConversion();
		}

	}

	/**
	 * Obtain style element in printable XML format, preceded by the original
	 * style element when one is set.
	 */	
	@Override
	public VRSStringBuilder toXML() {
		VRSStringBuilder sb = new VRSStringBuilder();

		if (originalChartStyle != null) {
			// The cast requires originalChartStyle to be a StockChartStyle; any other ChartStyle
			// throws ClassCastException.
			StockChartStyle originalStockChartStyle = (StockChartStyle) originalChartStyle;
			if (originalStockChartStyle.Default != null) {
				// The flags are set before Default.toXML runs below and stay set on that object
				// afterwards.
				originalStockChartStyle.Default.outputHt = true;
				originalStockChartStyle.Default.outputHtVal = true;
				originalStockChartStyle.Default.outputHtUnit = true;
			}

			// Children are written in the same order as in the Style block: Hd, Default,
			// GridLines, PVAxis, SVAxis, HAxis, Title, Legend, VLabel, Caption.
			sb.append(XMLUtil.openTag("OriginalStyle"));
			if (originalStockChartStyle.Hd != null) {
				sb.append(originalStockChartStyle.Hd.toXML());
			}
			if (originalStockChartStyle.Default != null) {
				sb.append(originalStockChartStyle.Default.toXML());
			}
			if (originalStockChartStyle.GridLines != null) {
				sb.append(originalStockChartStyle.GridLines.toXML());
			}
			if (originalStockChartStyle.PVAxis != null) {
				sb.append(originalStockChartStyle.PVAxis.toXML());
			}
			if (originalStockChartStyle.SVAxis != null) {
				sb.append(originalStockChartStyle.SVAxis.toXML());
			}
			if (originalStockChartStyle.HAxis != null) {
				sb.append(originalStockChartStyle.HAxis.toXML());
			}
			if (originalStockChartStyle.Title != null) {
				sb.append(originalStockChartStyle.Title.toXML());
			}
			if (originalStockChartStyle.Legend != null) {
				sb.append(originalStockChartStyle.Legend.toXML());
			}
			if (originalStockChartStyle.VLabel != null) {
				sb.append(originalStockChartStyle.VLabel.toXML());
			}
			if (originalStockChartStyle.Caption != null) {
				sb.append(originalStockChartStyle.Caption.toXML());
			}
			sb.append(XMLUtil.closeTag("OriginalStyle"));
		}


		if (Default != null) {
			Default.outputHt = true;
			Default.outputHtVal = true;
			Default.outputHtUnit = true;
		}
		

		// The Style block is always written, so a style whose children are all null still yields
		// its open and close tags.
		sb.append(XMLUtil.openTag("Style"));
		if (Hd != null) {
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

		sb.append(XMLUtil.closeTag("Style"));
		return sb;
	}
	
	@Override
	public StockChartStyle deepClone() {
		// The clone is built with the no-argument constructor; deepCloneBase then copies the
		// inherited state, which includes at least the type and empty flag that Style's version
		// copies.
		StockChartStyle clonedStockChartStyle = new StockChartStyle();
		deepCloneBase(clonedStockChartStyle);
		// Each non-null child is cloned, so the copy shares no child objects with this style; null
		// children stay null.
		if (this.Default != null) {
			clonedStockChartStyle.Default = this.Default.deepClone();
		}
		if (this.GridLines != null) {
			clonedStockChartStyle.GridLines = this.GridLines.deepClone();
		}
		if (this.PVAxis != null) {
			clonedStockChartStyle.PVAxis = this.PVAxis.deepClone();
		}
		if (this.SVAxis != null) {
			clonedStockChartStyle.SVAxis = this.SVAxis.deepClone();
		}
		if (this.HAxis != null) {
			clonedStockChartStyle.HAxis = this.HAxis.deepClone();
		}
		if (this.Title != null) {
			clonedStockChartStyle.Title = this.Title.deepClone();
		}
		if (this.VLabel != null) {
			clonedStockChartStyle.VLabel = this.VLabel.deepClone();
		}
		return clonedStockChartStyle;
	}
	
	@Override
	public void getDifferences(List<CompImpactDiffData> differences, Style style, String userUnit, boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {

		StockChartStyle localEffectiveStyle = this;
		// The base comparison always runs first and is tagged with TYPE.
		super.getDifferences(differences, (ChartStyle) style, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		
		// With allDifferences false, a child is compared only while the list is still empty. If
		// Default adds an entry, GridLines through VLabel are skipped, and a list that already
		// holds entries on entry stops all child comparisons.
		if (allDifferences || differences.size() == 0 ) {
			// The argument is cast to StockChartStyle, and each child here is compared with the
			// same-named child of that style.
			if (localEffectiveStyle.Default != null) localEffectiveStyle.Default.getDifferences(differences, ((StockChartStyle) style).Default, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
		if (allDifferences || differences.size() == 0 ) {
			if (localEffectiveStyle.GridLines != null) localEffectiveStyle.GridLines.getDifferences(differences, ((StockChartStyle) style).GridLines, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}

		if (allDifferences || differences.size() == 0 ) {
			if (localEffectiveStyle.PVAxis != null) localEffectiveStyle.PVAxis.getDifferences(differences, ((StockChartStyle) style).PVAxis, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
	
		if (allDifferences || differences.size() == 0 ) {
			if (localEffectiveStyle.SVAxis != null) localEffectiveStyle.SVAxis.getDifferences(differences, ((StockChartStyle) style).SVAxis, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
		if (allDifferences || differences.size() == 0 ) {
			if (localEffectiveStyle.HAxis != null) localEffectiveStyle.HAxis.getDifferences(differences, ((StockChartStyle) style).HAxis, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
		if (allDifferences || differences.size() == 0 ) {
			if (localEffectiveStyle.Title != null) localEffectiveStyle.Title.getDifferences(differences, ((StockChartStyle) style).Title, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
		if (allDifferences || differences.size() == 0 ) {
			if (localEffectiveStyle.VLabel != null) localEffectiveStyle.VLabel.getDifferences(differences, ((StockChartStyle) style).VLabel, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
	}

}
