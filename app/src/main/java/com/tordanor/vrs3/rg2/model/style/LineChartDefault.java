/*
 * Line-chart version of ChartDefault that adds one field, BGWdUnits. toXML writes the whole chart
 * default, inherited settings included, as a Default element in a fixed order. deepClone copies
 * inherited state through deepCloneBase and then copies BGWdUnits itself.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class LineChartDefault extends ChartDefault {

    private static final long serialVersionUID = 1L;

    public String BGWdUnits;
    
    public LineChartDefault() {
        
    }
    
    public LineChartDefault(XMLReader parser) {
        super(parser);
    }
    
    public LineChartDefault(XMLReader parser, ContentHandler parent, String initiatedElement) {
        super(parser, parent, initiatedElement);
    }
    
    /**
     * Children are written in a fixed order, with optional child objects left out when null. Toc,
     * TrDShow, Ele, Rot, Pers and VBScripts go out as CDATA elements.
     */
    @Override
    public String toXML() {
        final StringBuilder sb = new StringBuilder();
        
        sb.append(XMLUtil.openTag("Default"));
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
        sb.append(XMLUtil.createElement("Ht", Ht));
        sb.append(XMLUtil.createElement("HtVal", HtVal));
        sb.append(XMLUtil.createElement("HtUnit", HtUnit));
        if (Lines != null) {
            sb.append(Lines.toXML());
        }
        if (Markers != null) {
            sb.append(Markers.toXML());
        }
        if (Bar != null) {
            sb.append(Bar.toXML());
        }
        if (Colors != null) {
            sb.append(Colors.toXML());
        }
        if (ValueLabelColors != null) {
            sb.append(ValueLabelColors.toXML());
        }
        sb.append(XMLUtil.createElement("BGWd", BGWd));
        sb.append(XMLUtil.createElement("BGWdVal", BGWdVal));
        // The background width unit comes from this class's own BGWdUnits field, while the height
        // unit uses the inherited BGHtUnit.
        sb.append(XMLUtil.createElement("BGWdUnits", BGWdUnits));
        sb.append(XMLUtil.createElement("BGHt", BGHt));
        sb.append(XMLUtil.createElement("BGHtVal", BGHtVal));
        sb.append(XMLUtil.createElement("BGHtUnit", BGHtUnit));
        if (BG != null) {
            sb.append(BG.toXML());
        }
        if (BGBor != null) {
            sb.append(BGBor.toXML());
        }
        sb.append(XMLUtil.createCDATAElement("TrDShow", TrDShow));
        sb.append(XMLUtil.createCDATAElement("Ele", Ele));
        sb.append(XMLUtil.createCDATAElement("Rot", Rot));
        sb.append(XMLUtil.createCDATAElement("Pers", Pers));
        if (ChArea != null) {
            sb.append(ChArea.toXML());
        }
        if (ChAreaBor != null) {
            sb.append(ChAreaBor.toXML());
        }
        sb.append(XMLUtil.createCDATAElement("VBScripts", VBScripts));
        sb.append(XMLUtil.closeTag("Default"));
                                   
        return sb.toString();
    }    
    
    @Override
    public LineChartDefault deepClone() {
        final LineChartDefault clonedLineChartDefault = new LineChartDefault();
        
        // Inherited ChartDefault state is handled by deepCloneBase; the only field copied here is
        // this class's own BGWdUnits.
        deepCloneBase(clonedLineChartDefault);
        
        // Skipping a null value leaves the clone's field at its default of null, which gives the
        // same result as copying it.
        if (BGWdUnits != null) {
            clonedLineChartDefault.BGWdUnits = BGWdUnits;
        }
        
        return clonedLineChartDefault;
    }
}
