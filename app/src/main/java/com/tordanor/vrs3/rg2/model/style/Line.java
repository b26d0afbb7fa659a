/*
 * Describes a line style: its type, weight, colour and TInd. It is parsed through
 * SAXElementHandler, written as XML and copied by deepClone. getLineAsText formats it as readable
 * text for display.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Line extends SAXElementHandler {

    private static final long serialVersionUID = 1L;

    /**
     * The element name toXML wraps the content in. It is protected, so a subclass can write the
     * same children under a different tag.
     */
    protected String topTag = "Line";
    
    public String Type;
    public double Wt;
    @VRSXMLElement(complexType = true)
    public Color Color;
    public double TInd;

    public Line() {

    }
    
    public Line(XMLReader parser) {
        super(parser);
    }
    
    public Line(XMLReader parser, ContentHandler parent, String initiatedElement) {
        super(parser, parent, initiatedElement);
    }
    
    public String toXML() {
        final StringBuilder sb = new StringBuilder();

        sb.append(XMLUtil.openTag(topTag));
        sb.append(XMLUtil.createElement("Type", Type));
        sb.append(XMLUtil.createElement("Wt", Wt));
        // Color is optional in the output; when it is null, only Type and Wt are written. TInd
        // is written only when set (non-zero), so lines without it keep the Type, Wt, Color layout.
        if (Color != null) {
            sb.append(Color.toXML());
        }
        if (TInd != 0) {
            sb.append(XMLUtil.createElement("TInd", TInd));
        }
        sb.append(XMLUtil.closeTag(topTag));

        return sb.toString();
    }
    
    @Override
    public Line deepClone() {
        final Line clonedLine = new Line();

        super.deepCloneBase(clonedLine);

        clonedLine.Type = Type;
        clonedLine.Wt = Wt;
        if (Color != null) {
            clonedLine.Color = Color.deepClone();
        }
        clonedLine.TInd = TInd;

        return clonedLine;
    }
    
    /**
     * Color must be non-null here. The text is the weight, the PT suffix, the type and the colour
     * text. For example, Wt 0.5 and Type Single give "0.5", then PT, then " Single " and the
     * colour's text.
     */
    public String getLineAsText() {
        return Wt + ComponentImpactHelper.PT + " " + Type + " " + Color.getColorAsText();
    }
    
}
