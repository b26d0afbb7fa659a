/*
 * Base SAX handler that appends all character data to contents, leaving subclasses to handle
 * elements and to read or reset that buffer. The transient fields, contents included, are null
 * after deserialization.
 */
package com.tordanor.vrs.common.util;

import java.io.CharArrayWriter;
import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

abstract public class SAXContentHandler extends DefaultHandler implements Serializable {
    private static final long serialVersionUID = 1L;

    protected transient XMLReader parser;
    protected transient CharArrayWriter contents = new CharArrayWriter();
    protected transient ContentHandler parent;
    
    public SAXContentHandler(XMLReader parser) {
        this.parser = parser;        
    }
    
    public SAXContentHandler() {
    }
    
    abstract public void startElement(String namespaceURI, String localName,
        String qName, Attributes attr) throws SAXException;

    abstract public void endElement(String namespaceURI, String localName, 
        String qName) throws SAXException;

    /**
     * A parser may split one text node over several calls, so chunks are appended.
     */
    public void characters(char[] buf, int offset, int len) 
    throws SAXException {     
        contents.write(buf, offset, len);
    }
}
