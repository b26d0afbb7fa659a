/*
 * Holds the style settings of a column chart as a tree of child style elements, filled from XML
 * through the SAX-based constructors and written back out with toXML. Once parsing ends,
 * processElementFinalData decides whether the style is empty and, if it is not, runs
 * processConversion on each child present and on the inherited Hd heading. toXML first sets output
 * flags on Default and then writes the children in a fixed order inside a Style element. deepClone
 * copies the whole tree, and getDifferences compares it child by child against another column
 * chart style.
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
 * Each child field is an XML complex element that stays null when its element was not parsed, and
 * the parsing, conversion, output and cloning methods all test for that null.
 */
public class ColumnChartStyle extends ChartStyle {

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
     * Passed as the type argument to every getDifferences call, both the base one and each child
     * one, so every difference entry this style produces carries the same type.
     */
    public static final String TYPE = "widget.columnchart.title";

    public ColumnChartStyle() {
    }

    public ColumnChartStyle(String styleType) {
        super(styleType);
    }

    public ColumnChartStyle(XMLReader parser) {
        super(parser);
    }

    public ColumnChartStyle(XMLReader parser, String styleType) {
        super(parser, styleType);
    }

    /**
     * Form used when this style is parsed as a nested element: parent and initiatedElement go
     * unchanged to the base constructor.
     */
    public ColumnChartStyle(XMLReader parser, ContentHandler parent,
            String initiatedElement) {
        super(parser, parent, initiatedElement);
    }

    public ColumnChartStyle(XMLReader parser, ContentHandler parent,
            String initiatedElement, String styleType) {
        super(parser, parent, initiatedElement, styleType);
    }

    @Override
    protected void processElementFinalData() {
        // Runs before the check below, so isEmpty() already reflects whatever the base class
        // recorded for the inherited elements.
        super.processElementFinalData();

        // The style stays empty only if the base class found it empty and none of the seven child
        // elements was parsed; a lone GridLines element, for example, makes it non-empty and
        // triggers conversion.
        if (this.isEmpty() && Default == null && GridLines == null && PVAxis == null && SVAxis == null && HAxis == null
                && Title == null && VLabel == null) {
            this.setEmpty(true);
        } else {
            this.setEmpty(false);
            processConversion();
        }
    }

    /**
     * Converts each parsed child in place and skips absent ones: GridLines gets its horizontal
     * conversion, both value axes share the common-values conversion, HAxis gets its value-label
     * conversion and the inherited Hd gets its preceding-heading conversion;
     * processElementFinalData calls this only for a non-empty style.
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
            // These flags stay set on the Default object after the call returns, so later output
            // of the same object also writes these values.
            Default.outputColOverLap = true;
            Default.outputPers = true;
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

        // Children are written in a fixed order: Hd, Default, GridLines, PVAxis, SVAxis, HAxis,
        // Title, Legend, VLabel, Caption; null children are left out, so a style with no children
        // yields only the opening and closing Style tags.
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
    public ColumnChartStyle deepClone() {
        // The copy starts from the no-argument constructor, takes the inherited state through
        // deepCloneBase, then gets a deep clone of each non-null child; null children stay null in
        // the copy.
        ColumnChartStyle clonedColumnChartStyle = new ColumnChartStyle();
        super.deepCloneBase((ChartStyle) clonedColumnChartStyle);
        if (Default != null) {
            clonedColumnChartStyle.Default = Default.deepClone();
        }

        if (GridLines != null) {
            clonedColumnChartStyle.GridLines = GridLines.deepClone();
        }

        if (PVAxis != null) {
            clonedColumnChartStyle.PVAxis = PVAxis.deepClone();
        }

        if (SVAxis != null) {
            clonedColumnChartStyle.SVAxis = SVAxis.deepClone();
        }

        if (HAxis != null) {
            clonedColumnChartStyle.HAxis = HAxis.deepClone();
        }

        if (Title != null) {
            clonedColumnChartStyle.Title = Title.deepClone();
        }

        if (VLabel != null) {
            clonedColumnChartStyle.VLabel = VLabel.deepClone();
        }

        return clonedColumnChartStyle;
    }

    @Override
    public void getDifferences(List<CompImpactDiffData> differences, Style style, String userUnit,
            boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {
        // The other style is cast to ChartStyle here and to ColumnChartStyle in each step below,
        // so it must be a column chart style.
        super.getDifferences(differences, (ChartStyle) style, ColumnChartStyle.TYPE, userUnit, allDifferences,
                sameNotInherited, overrides);

        // Unless allDifferences is set, each child is compared only while the list is still empty;
        // if the base comparison adds one entry, size() is 1 and all seven child comparisons are
        // skipped, and a list that was already non-empty on entry skips them too.
        if ((allDifferences || differences.size() == 0) && Default != null) {
            Default.getDifferences(differences, ((ColumnChartStyle) style).Default, ColumnChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

        if ((allDifferences || differences.size() == 0) && GridLines != null) {
            GridLines.getDifferences(differences, ((ColumnChartStyle) style).GridLines, ColumnChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

        if ((allDifferences || differences.size() == 0) && PVAxis != null) {
            PVAxis.getDifferences(differences, ((ColumnChartStyle) style).PVAxis, ColumnChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

        if ((allDifferences || differences.size() == 0) && SVAxis != null) {
            SVAxis.getDifferences(differences, ((ColumnChartStyle) style).SVAxis, ColumnChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

        if ((allDifferences || differences.size() == 0) && HAxis != null) {
            HAxis.getDifferences(differences, ((ColumnChartStyle) style).HAxis, ColumnChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

        if ((allDifferences || differences.size() == 0) && Title != null) {
            Title.getDifferences(differences, ((ColumnChartStyle) style).Title, ColumnChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

        if ((allDifferences || differences.size() == 0) && VLabel != null) {
            VLabel.getDifferences(differences, ((ColumnChartStyle) style).VLabel, ColumnChartStyle.TYPE, userUnit,
                    allDifferences, sameNotInherited, overrides);
        }

    }
}
