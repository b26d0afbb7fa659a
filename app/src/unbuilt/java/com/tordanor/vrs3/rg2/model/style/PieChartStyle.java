/*
 * Holds the style settings of a pie chart: a Default, a pie-specific Title and a pie-specific
 * VLabel, on top of the inherited heading, legend and caption. After XML parsing,
 * processElementFinalData marks the style empty or non-empty, and for a non-empty one converts
 * only the inherited Hd. toXML forces three output flags on Default and then writes the children
 * in a fixed order. deepClone copies the tree, and getDifferences compares the three pie children
 * against another pie chart style.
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

public class PieChartStyle extends ChartStyle {

    private static final long serialVersionUID = 1L;

    @VRSXMLElement(complexType = true)
    public ChartCommonDefault Default;
    @VRSXMLElement(complexType = true)
    public PieChartTitle Title;
    @VRSXMLElement(complexType = true)
    public PieChartVLabel VLabel;

    public static final String TYPE = "widget.piechart.title";

    public PieChartStyle() {
    }

    public PieChartStyle(String styleType) {
        super(styleType);
    }

    public PieChartStyle(XMLReader parser) {
        super(parser);
    }

    public PieChartStyle(XMLReader parser, String styleType) {
        super(parser, styleType);
    }

    public PieChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement) {
        super(parser, parent, initiatedElement);
    }

    public PieChartStyle(XMLReader parser, ContentHandler parent,
            String initiatedElement, String styleType) {
        super(parser, parent, initiatedElement, styleType);
    }

    @Override
    protected void processElementFinalData() {
        super.processElementFinalData();

        // Stays empty only when the base class found nothing and none of the three pie children
        // was parsed.
        if (this.isEmpty() && Default == null && Title == null && VLabel == null) {
            this.setEmpty(true);
        } else {
            this.setEmpty(false);
            processConversion();
        }
    }

    /**
     * Only the inherited Hd is converted; the Default, Title and VLabel children are left as they
     * were parsed.
     */
    protected void processConversion() {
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
            // These flags stay set on the Default object after toXML returns.
            Default.outputTrDShow = true;
            Default.outputEle = true;
            Default.outputRot = true;
        }

        // Order inside the Style element is Hd, Default, Title, Legend, VLabel, Caption, with null
        // children left out.
        VRSStringBuilder sb = new VRSStringBuilder();
        sb.append(XMLUtil.openTag("Style"));
        if (Hd != null)
            sb.append(Hd.toXML());
        if (Default != null)
            sb.append(Default.toXML());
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
    public PieChartStyle deepClone() {
        // Builds the copy from the no-argument constructor, copies inherited state with
        // deepCloneBase, then deep-clones each non-null child; null children stay null.
        PieChartStyle clonedPieChartStyle = new PieChartStyle();
        super.deepCloneBase((ChartStyle) clonedPieChartStyle);
        if (Default != null) {
            clonedPieChartStyle.Default = Default.deepClone();
        }
        
        if(Title != null) {
            clonedPieChartStyle.Title = Title.deepClone();
        }
        
        if(VLabel != null) {
            clonedPieChartStyle.VLabel = VLabel.deepClone();
        }

        return clonedPieChartStyle;
    }

    @Override
    public void getDifferences(List<CompImpactDiffData> differences, Style style, String userUnit, boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {
        // The other style is cast to ChartStyle here and to PieChartStyle below, so it must be a
        // pie chart style.
        super.getDifferences(differences, (ChartStyle)style, PieChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
        
        // Unless allDifferences is set, a child is compared only while the list is empty; once any
        // step adds an entry, for example the base comparison, size() is no longer 0 and the
        // remaining children are skipped.
        if(Default != null && (allDifferences || differences.size() == 0)) {
            Default.getDifferences(differences,((PieChartStyle)style).Default, PieChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
        }
        
        if(Title != null && (allDifferences || differences.size() == 0)) {
            Title.getDifferences(differences,((PieChartStyle)style).Title, PieChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
        }
        
        if(VLabel != null && (allDifferences || differences.size() == 0)) {
            VLabel.getDifferences(differences,((PieChartStyle)style).VLabel, PieChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
        }
        
    }
}
