/*
 * Fills one VRSBorderDefinition from the XML inside a BdrDef element by taking over as the
 * parser's content handler. populateBorder must be called first to record the parent handler and
 * border and to install this handler. endElement then copies the line style, weight and colour
 * into the border, and the closing BdrDef tag hands parsing back to the parent.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GridBorderContentHandler extends SAXContentHandler {

    private VRSBorderDefinition currentBorder;
    
    public GridBorderContentHandler() {
    }
    
    public void populateBorder(
            XMLReader parser, 
            ContentHandler parent,
            VRSBorderDefinition border) {
        
        this.parent = parent;
        this.parser = parser;
        this.currentBorder = border;
        
        parser.setContentHandler(this);
    }
    
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
    	contents.reset();
    }
    
    public void endElement(String namespaceURI,
            String localName,
            String qName) throws SAXException {
        
        String strContents = contents.toString();
        
        if (localName.equals("BdrLnSt")) {
            currentBorder.setBorderLineStyle(strContents.trim());
        } else if (localName.equals("BdrWt")) {
            currentBorder.setBorderWeight(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("BdrClr")) {
			int colourId = VRMUtility.convertToInt(strContents, 0);
            // The element holds a numeric colour id resolved through the parent, which must be a
            // ComponentContentHandler for this cast to succeed.
            currentBorder.setBorderColour(((ComponentContentHandler)parent).getMappedColour(colourId));	    
        } else if (localName.equals("BdrDef")) {
            parser.setContentHandler(parent);
        }
        
    }
}
