/*
 * Holds the style settings of a line chart as a tree of child style elements, filled from XML
 * through the SAX-based constructors and written back out with toXML. Once parsing ends,
 * processElementFinalData marks the style empty or non-empty, and for a non-empty one runs
 * processConversion on each child present and on the inherited Hd. Its Default and HAxis are
 * line-specific types, and its HAxis gets an extra conversion step. toXML writes the children
 * without touching any output flags, and getDifferences compares only through the base class.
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
 * Child fields stay null when their element was not parsed, and parsing, conversion, output and
 * cloning all test each one before use.
 */
public class LineChartStyle extends ChartStyle {

    private static final long serialVersionUID = 1L;

    @VRSXMLElement(complexType = true)
    public LineChartDefault Default;
    @VRSXMLElement(complexType = true)
    public GridLines GridLines;
    @VRSXMLElement(complexType = true)
    public ChartPVAxis PVAxis;
    @VRSXMLElement(complexType = true)
    public ChartSVAxis SVAxis;
    @VRSXMLElement(complexType = true)
    public ChartLineHAxis HAxis;
    @VRSXMLElement(complexType = true)
    public ChartDefaultTitle Title;
    @VRSXMLElement(complexType = true)
    public ChartDefaultVLabel VLabel;

    /**
     * The type string this style passes to the base getDifferences, which tags the differences it
     * reports.
     */
    public static final String TYPE = "widget.linechart.title";

    public LineChartStyle() {
    }

    public LineChartStyle(String styleType) {
        super(styleType);
    }

    public LineChartStyle(XMLReader parser) {
        super(parser);
    }

    public LineChartStyle(XMLReader parser, String styleType) {
        super(parser, styleType);
    }

    public LineChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement) {
        super(parser, parent, initiatedElement);
    }

    public LineChartStyle(XMLReader parser, ContentHandler parent,
            String initiatedElement, String styleType) {
        super(parser, parent, initiatedElement, styleType);
    }

    @Override
    protected void processElementFinalData() {
        super.processElementFinalData();

        // Stays empty only when the base class found nothing and none of the seven children was
        // parsed; any single parsed child, for example a VLabel, makes the style non-empty and
        // runs the conversions.
        if (this.isEmpty() && Default == null && GridLines == null && PVAxis == null && SVAxis == null && HAxis == null
                && Title == null && VLabel == null) {
            this.setEmpty(true);
        } else {
            this.setEmpty(false);
            processConversion();
        }
    }

    /**
     * Converts each parsed child in place and skips absent ones; processElementFinalData calls it
     * only for a non-empty style.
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
            // Unlike the column and scatter styles, HAxis here is a ChartLineHAxis and runs
            // processConversion before processValueLabelConversion.
            HAxis.processConversion();
            HAxis.processValueLabelConversion();
        }

        if (Hd != null) {
            Hd.processCommonPrecedingHeadingConversion();
        }
    }

    @Override
    public VRSStringBuilder toXML() {
        // Writes Hd, Default, GridLines, PVAxis, SVAxis, HAxis, Title, Legend, VLabel and Caption
        // in that order inside a Style element, leaving out nulls; no output flags are forced on
        // Default first.
        VRSStringBuilder sb = new VRSStringBuilder();
        sb.append(XMLUtil.openTag("Style"));
        if (Hd != null)
            sb.append(Hd.toXML());
        if (Default != null)
            sb.append(Default.toXML());
        if (GridLines != null)
            sb.append(GridLines.toXML());
        if (PVAxis != null)
            sb.append(PVAxis.toXML());
        if (SVAxis != null)
            sb.append(SVAxis.toXML());
        if (HAxis != null)
            sb.append(HAxis.toXML());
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

    @Override
    public LineChartStyle deepClone() {
        // Builds the copy from the no-argument constructor, copies inherited state with
        // deepCloneBase, then deep-clones each non-null child, leaving null children null.
        LineChartStyle clonedLineChartStyle = new LineChartStyle();
        super.deepCloneBase((ChartStyle) clonedLineChartStyle);
        if (Default != null) {
            clonedLineChartStyle.Default = Default.deepClone();
        }

        if (GridLines != null) {
            clonedLineChartStyle.GridLines = GridLines.deepClone();
        }

        if (PVAxis != null) {
            clonedLineChartStyle.PVAxis = PVAxis.deepClone();
        }

        if (SVAxis != null) {
            clonedLineChartStyle.SVAxis = SVAxis.deepClone();
        }

        if (HAxis != null) {
            clonedLineChartStyle.HAxis = HAxis.deepClone();
        }

        if (Title != null) {
            clonedLineChartStyle.Title = Title.deepClone();
        }

        if (VLabel != null) {
            clonedLineChartStyle.VLabel = VLabel.deepClone();
        }

        return clonedLineChartStyle;
    }

    @Override
    public void getDifferences(List<CompImpactDiffData> differences, Style style, String userUnit,
            boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {
        // Comparison is handed entirely to the base class, tagged with this class's TYPE; the
        // other style is cast to ChartStyle, so it must be one.
        super.getDifferences(differences, (ChartStyle) style, LineChartStyle.TYPE, userUnit, allDifferences,
                sameNotInherited, overrides);
    }
}
