/*
 * Reads one border definition during SAX parsing by taking over the XMLReader's events while the
 * definition lasts. populateBorder installs this handler, endElement copies each child's text onto
 * the border, and the closing BdrDef element returns events to the parent handler. The parent must
 * be a ComponentContentHandler, because colour ids are resolved through its mapping.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * <p>reads in grid Border contents from created XML,
 * and places them on the border defined via
 * populateBorder() before processing 
 * any startElement()/endElement() calls... 
 * once this is finished, passes control
 * back to parent content handler</p>
 * 
  */
public class GridBorderContentHandler extends SAXContentHandler {

    /**
     * Handler put back on the reader when BdrDef closes, and also used to map colour ids.
     */
    private ContentHandler parent;
    private VRSBorderDefinition currentBorder;

    /**
     * <p>sets the parent Content handler instance to control, 
     * the border to append content data to, and
     * the XMLReader we are using, for consistency when
     * redirecting ContentHandler instance usage</p>
     * 
     * @param parser
     * @param parent
     * @param border
     */
    public void populateBorder(XMLReader parser, ContentHandler parent, VRSBorderDefinition border) {
        this.parent = parent;
        this.parser = parser;
        this.currentBorder = border;
        // From here the reader sends events to this handler instead of the parent, so this must
        // run before the border's child elements are parsed.
        parser.setContentHandler(this);

    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes attr) throws SAXException {  
        contents.reset(); // clear cache
    }//startElement

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        // Text collected since the latest startElement; element names not listed below are
        // ignored.
        String strContents = contents.toString();
        if (localName.equals("BdrLnSt")) {
            currentBorder.setBorderLineStyle(strContents.trim());
        } else if (localName.equals("BdrWt")) {
            // Weight is parsed as a double with 0.0 as the fallback, and colour text as an int id
            // with fallback 0, which the parent maps to a colour object.
            currentBorder.setBorderWeight(VRMUtility.convertToDouble(strContents, 0.0));
        } else if (localName.equals("BdrClr")) {
            int colourId = VRMUtility.convertToInt(strContents, 0);
            currentBorder.setBorderColour(((ComponentContentHandler)parent).getMappedColour(colourId));
        } else if (localName.equals("BdrDef")) { //end element reached, transfer parsing back control to parent
            // This handler consumes the BdrDef end event itself, so the parent sees only the
            // events that follow it.
            parser.setContentHandler(parent);
        } 
    }//endElement

}//end class specification GridBorderContentHandler
