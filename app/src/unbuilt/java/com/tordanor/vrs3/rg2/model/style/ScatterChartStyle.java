/*
 * Holds the style settings of a scatter chart as a tree of child style elements, filled from XML
 * through the SAX-based constructors and written back out with toXML. Once parsing ends,
 * processElementFinalData marks the style empty or non-empty, and for a non-empty one runs
 * processConversion on each child present and on the inherited Hd. toXML forces the height flags
 * on Default and then writes the children in a fixed order inside a Style element. deepClone
 * copies the tree, and getDifferences compares it child by child against another scatter chart
 * style, stopping early unless every difference is requested.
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
 * Each child field stays null when its element was not parsed, and parsing, conversion, output and
 * cloning test for that null before use.
 */
public class ScatterChartStyle extends ChartStyle {

    private static final long serialVersionUID = 1L;

    @VRSXMLElement(complexType = true)
    public ChartCommonDefault Default;
    @VRSXMLElement(complexType = true)
    public GridLines GridLines;
    @VRSXMLElement(complexType = true)
    public ChartPVAxis PVAxis;
    @VRSXMLElement(complexType = true)
    public ChartSVAxis SVAxis;
    @VRSXMLElement(complexType = true)
    public ChartHAxis HAxis;
    @VRSXMLElement(complexType = true)
    public ChartDefaultTitle Title;
    @VRSXMLElement(complexType = true)
    public ChartDefaultVLabel VLabel;

    /**
     * Passed as the type argument to the base getDifferences and to every child comparison, so all
     * entries from this style carry the same type.
     */
    public static final String TYPE = "widget.scatterchart.title";

    public ScatterChartStyle() {
    }

    public ScatterChartStyle(String styleType) {
        super(styleType);
    }

    public ScatterChartStyle(XMLReader parser) {
        super(parser);
    }

    public ScatterChartStyle(XMLReader parser, String styleType) {
        super(parser, styleType);
    }

    public ScatterChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement) {
        super(parser, parent, initiatedElement);
    }

    public ScatterChartStyle(XMLReader parser, ContentHandler parent,
            String initiatedElement, String styleType) {
        super(parser, parent, initiatedElement, styleType);
    }

    @Override
    protected void processElementFinalData() {
        super.processElementFinalData();
        // The base class runs first, so isEmpty() already reflects the inherited elements; the
        // style stays empty only if those are empty and none of the seven children was parsed.
        if (this.isEmpty() && Default == null && GridLines == null && PVAxis == null && SVAxis == null && HAxis == null
                && Title == null && VLabel == null) {
            this.setEmpty(true);
        } else {
            this.setEmpty(false);
            processConversion();
        }
    }

    /**
     * Converts each parsed child in place and skips absent ones: GridLines horizontally, both
     * value axes with the common-values conversion, HAxis with its value-label conversion and the
     * inherited Hd with its preceding-heading conversion.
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

    @Override
    public VRSStringBuilder toXML() {
        /*
         * Sets the output variables here to force them to print
         */
        if (Default != null) {
            // Only the three height flags are forced here, unlike the column style, which forces
            // many more; they stay set on Default after the call returns.
            Default.outputHt = true;
            Default.outputHtVal = true;
            Default.outputHtUnit = true;
        }

        // Writes Hd, Default, GridLines, PVAxis, SVAxis, HAxis, Title, Legend, VLabel and Caption
        // in that order, skipping nulls, so a style with no children gives only the opening and
        // closing Style tags.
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
    public ScatterChartStyle deepClone() {
        // The copy comes from the no-argument constructor, takes inherited state through
        // deepCloneBase, and gets a deep clone of each non-null child; null children stay null.
        ScatterChartStyle clonedScatterChartStyle = new ScatterChartStyle();
        super.deepCloneBase((ChartStyle) clonedScatterChartStyle);
        if (Default != null) {
            clonedScatterChartStyle.Default = Default.deepClone();
        }

        if (GridLines != null) {
            clonedScatterChartStyle.GridLines = GridLines.deepClone();
        }

        if (PVAxis != null) {
            clonedScatterChartStyle.PVAxis = PVAxis.deepClone();
        }

        if (SVAxis != null) {
            clonedScatterChartStyle.SVAxis = SVAxis.deepClone();
        }

        if (HAxis != null) {
            clonedScatterChartStyle.HAxis = HAxis.deepClone();
        }

        if (Title != null) {
            clonedScatterChartStyle.Title = Title.deepClone();
        }

        if (VLabel != null) {
            clonedScatterChartStyle.VLabel = VLabel.deepClone();
        }

        return clonedScatterChartStyle;
    }

    @Override
    public void getDifferences(List<CompImpactDiffData> differences, Style style, String userUnit,
            boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {
        // The other style is cast to ChartStyle here and to ScatterChartStyle in each step below,
        // so it must be a scatter chart style.
        super.getDifferences(differences, (ChartStyle) style, ScatterChartStyle.TYPE, userUnit, allDifferences,
                sameNotInherited, overrides);

        // Unless allDifferences is set, each child is compared only while the list is still empty;
        // if Default's comparison adds one entry, size() becomes 1, so GridLines, both axes,
        // HAxis, Title and VLabel are all skipped.
        if ((allDifferences || differences.size() == 0) && Default != null) {
            Default.getDifferences(differences, ((ScatterChartStyle) style).Default, ScatterChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

        if ((allDifferences || differences.size() == 0) && GridLines != null) {
            GridLines.getDifferences(differences, ((ScatterChartStyle) style).GridLines, ScatterChartStyle.TYPE,
                    userUnit, allDifferences, sameNotInherited, overrides);
        }

        if ((allDifferences || differences.size() == 0) && PVAxis != null) {
            PVAxis.getDifferences(differences, ((ScatterChartStyle) style).PVAxis, ScatterChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

        if ((allDifferences || differences.size() == 0) && SVAxis != null) {
            SVAxis.getDifferences(differences, ((ScatterChartStyle) style).SVAxis, ScatterChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

        if ((allDifferences || differences.size() == 0) && HAxis != null) {
            HAxis.getDifferences(differences, ((ScatterChartStyle) style).HAxis, ScatterChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

        if ((allDifferences || differences.size() == 0) && Title != null) {
            Title.getDifferences(differences, ((ScatterChartStyle) style).Title, ScatterChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

        if ((allDifferences || differences.size() == 0) && VLabel != null) {
            VLabel.getDifferences(differences, ((ScatterChartStyle) style).VLabel, ScatterChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

    }
}
