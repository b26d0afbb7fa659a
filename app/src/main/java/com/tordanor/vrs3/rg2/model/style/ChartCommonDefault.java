/*
 * The chart default of the bar, column, pie, scatter and stock charts. Each of these charts uses
 * only some of the ChartDefault settings, so the elements of those settings are written by toXML
 * only when the chart has switched their output flag on; the settings every chart shares are
 * always written, in the same order as LineChartDefault writes them.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ChartCommonDefault extends ChartDefault {

    private static final long serialVersionUID = 1L;

    /**
     * Every output flag starts false. A new or parsed instance therefore writes only the shared
     * settings until a caller turns flags on, as ColumnChartStyle does before its toXML.
     */
    public boolean outputHt;
    public boolean outputHtVal;
    public boolean outputHtUnit;
    /**
     * Gates Stack, which toXML writes after the Bar part.
     */
    public boolean outputStack;
    /**
     * Gates UseAutoWidth and the three flags below it gate the three BarColWidth elements. All of
     * them sit between Stack and the overlap elements.
     */
    public boolean outputUseAutoWidth;
    public boolean outputColWidth;
    public boolean outputColWidthVal;
    public boolean outputColWidthUnit;
    /**
     * outputBarOverLap and outputColOverLap are separate, so one chart type can write one overlap
     * element without the other.
     */
    public boolean outputBarOverLap;
    public boolean outputColOverLap;
    /**
     * These four gate the TrDShow, Ele, Rot and Pers elements, which are written as CDATA between
     * BGBor and ChArea.
     */
    public boolean outputTrDShow;
    public boolean outputEle;
    public boolean outputRot;
    public boolean outputPers;

    /**
     * Used by deepClone. All flags are false until they are copied in.
     */
    public ChartCommonDefault() {
    }

    public ChartCommonDefault(XMLReader parser) {
        super(parser);
    }

    public ChartCommonDefault(XMLReader parser, ContentHandler parent, String initiatedElement) {
        super(parser, parent, initiatedElement);
    }

    @Override
    public String toXML() {
        // A flag only allows an element to be written; the value must also be non-null. For
        // example, outputHt true with Ht null writes no Ht element, and outputHt false with Ht set
        // writes none either.
        final StringBuilder sb = new StringBuilder();

        sb.append(XMLUtil.openTag("Default"));
        // Toc and VBScripts are the only shared settings written as CDATA, so their text is not
        // escaped.
        sb.append(XMLUtil.createCDATAElement("Toc", Toc));
        sb.append(XMLUtil.createElement("PositionX", PositionX));
        sb.append(XMLUtil.createElement("PositionXVal", PositionXVal));
        sb.append(XMLUtil.createElement("PositionXUnit", PositionXUnit));
        sb.append(XMLUtil.createElement("PositionY", PositionY));
        sb.append(XMLUtil.createElement("PositionYVal", PositionYVal));
        sb.append(XMLUtil.createElement("PositionYUnit", PositionYUnit));
        sb.append(XMLUtil.createElement("Wd", Wd));
        sb.append(XMLUtil.createElement("WdVal", WdVal));
        sb.append(XMLUtil.createElement("WdUnit", WdUnit));
        if (outputHt) sb.append(XMLUtil.createElement("Ht", Ht));
        if (outputHtVal) sb.append(XMLUtil.createElement("HtVal", HtVal));
        if (outputHtUnit) sb.append(XMLUtil.createElement("HtUnit", HtUnit));
        // Nested parts write their own elements when present. Their position in this sequence
        // fixes where they appear in the Default element.
        if (Lines != null) {
            sb.append(Lines.toXML());
        }
        if (Markers != null) {
            sb.append(Markers.toXML());
        }
        if (Bar != null) {
            sb.append(Bar.toXML());
        }
        if (outputStack) sb.append(XMLUtil.createElement("Stack", Stack));
        if (outputUseAutoWidth) sb.append(XMLUtil.createElement("UseAutoWidth", UseAutoWidth));
        if (outputColWidth) sb.append(XMLUtil.createElement("BarColWidth", BarColWidth));
        if (outputColWidthVal) sb.append(XMLUtil.createElement("BarColWidthVal", BarColWidthVal));
        if (outputColWidthUnit) sb.append(XMLUtil.createElement("BarColWidthUnit", BarColWidthUnit));
        if (outputBarOverLap) sb.append(XMLUtil.createElement("BarOverLap", BarOverLap));
        if (outputColOverLap) sb.append(XMLUtil.createElement("ColOverLap", ColOverLap));
        if (Colors != null) {
            sb.append(Colors.toXML());
        }
        if (ValueLabelColors != null) {
            sb.append(ValueLabelColors.toXML());
        }
        // The background size elements are written no matter how the flags are set, each still
        // skipped when its value is null.
        sb.append(XMLUtil.createElement("BGWd", BGWd));
        sb.append(XMLUtil.createElement("BGWdVal", BGWdVal));
        sb.append(XMLUtil.createElement("BGHt", BGHt));
        sb.append(XMLUtil.createElement("BGHtVal", BGHtVal));
        sb.append(XMLUtil.createElement("BGHtUnit", BGHtUnit));
        if (BG != null) {
            sb.append(BG.toXML());
        }
        if (BGBor != null) {
            sb.append(BGBor.toXML());
        }
        // CDATA writes a Boolean value as 1 or 0 and other values unescaped.
        if (outputTrDShow) sb.append(XMLUtil.createCDATAElement("TrDShow", TrDShow));
        if (outputEle) sb.append(XMLUtil.createCDATAElement("Ele", Ele));
        if (outputRot) sb.append(XMLUtil.createCDATAElement("Rot", Rot));
        if (outputPers) sb.append(XMLUtil.createCDATAElement("Pers", Pers));
        if (ChArea != null) {
            sb.append(ChArea.toXML());
        }
        if (ChAreaBor != null) {
            sb.append(ChAreaBor.toXML());
        }
        // VBScripts is always the last child before the Default element closes.
        sb.append(XMLUtil.createCDATAElement("VBScripts", VBScripts));
        sb.append(XMLUtil.closeTag("Default"));

        return sb.toString();
    }

    @Override
    public ChartCommonDefault deepClone() {
        final ChartCommonDefault clonedChartCommonDefault = new ChartCommonDefault();
        // deepCloneBase copies the inherited ChartDefault settings. The flags are copied after it,
        // so the clone writes exactly the same elements as this object.
        deepCloneBase(clonedChartCommonDefault);
        clonedChartCommonDefault.outputHt = outputHt;
        clonedChartCommonDefault.outputHtVal = outputHtVal;
        clonedChartCommonDefault.outputHtUnit = outputHtUnit;
        clonedChartCommonDefault.outputStack = outputStack;
        clonedChartCommonDefault.outputUseAutoWidth = outputUseAutoWidth;
        clonedChartCommonDefault.outputColWidth = outputColWidth;
        clonedChartCommonDefault.outputColWidthVal = outputColWidthVal;
        clonedChartCommonDefault.outputColWidthUnit = outputColWidthUnit;
        clonedChartCommonDefault.outputBarOverLap = outputBarOverLap;
        clonedChartCommonDefault.outputColOverLap = outputColOverLap;
        clonedChartCommonDefault.outputTrDShow = outputTrDShow;
        clonedChartCommonDefault.outputEle = outputEle;
        clonedChartCommonDefault.outputRot = outputRot;
        clonedChartCommonDefault.outputPers = outputPers;
        return clonedChartCommonDefault;
    }
}
