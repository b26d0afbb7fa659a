/*
 * Holds the name and class of a custom delivery processor and converts them to and from XML. The
 * parsing constructor always creates a fresh SAX parser, buffers element text, and routes the text
 * of name and class elements to the setters. getXML writes them back, with the class inside a
 * CDATA section. A null XML string leaves both fields null, and parse failures become
 * VermilionFatalException.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CustomDeliveryOptions
{
    // XML TAGS
    private static final String CUSTOM_DELIVERY_TAG = "customdelivery";
    private static final String NAME_TAG = "name";
    private static final String CLASS_TAG = "class";

    /**
     * Both fields stay null when their element is absent from the XML.
     */
    private String processorName;
    private String processorClass;

    public CustomDeliveryOptions()
    {
    }
    public CustomDeliveryOptions(String optionsXML) throws VermilionFatalException
    {
        try
        {
            if (optionsXML != null)
            {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();        
                SAXParser parser = parserFactory.newSAXParser();
                XMLReader xr = parser.getXMLReader();        
                // Namespace processing makes localName the unprefixed name that endElement
                // compares.
                xr.setFeature("http://xml.org/sax/features/namespaces", true);
                // Do not resolve external entities
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xr.setContentHandler(new DefaultHandler() {

                    private CharArrayWriter contents = new CharArrayWriter();

                    public void startElement(String namespaceURI, String localName, 
                                             String qName, Attributes attr) 
                        throws SAXException
                    {
                        // Clearing at each start tag means the buffer at an end tag holds the text
                        // since the last opening tag; for <name>abc</name> it is "abc".
                        contents.reset();
                    }
                    public void endElement(String namespaceURI, String localName,
                                           String qName)   
                        throws SAXException
                    {
                        String strContents = contents.toString();

                        // Comparison ignores case. A repeated name or class element overwrites the
                        // earlier value, and other elements, including customdelivery itself, are
                        // ignored.
                        if (localName.equalsIgnoreCase(NAME_TAG))
                        {
                            setProcessorName(strContents);
                        }
                        else if (localName.equalsIgnoreCase(CLASS_TAG))
                        {
                            setProcessorClass(strContents);
                        }
                    }
                    public void characters(char[] ch, int start, int length) 
                        throws SAXException 
                    {
                        contents.write(ch, start, length);
                    }
                });
                xr.parse(new InputSource(new StringReader(optionsXML)));
            }
        }
        catch (ParserConfigurationException pce)
        {
            // Every failure type gets the same message and code 10, with the original exception
            // kept as the cause.
            throw new VermilionFatalException("Error parsing custom options XML", 10, pce);
        }
        catch (SAXException se)
        {
            throw new VermilionFatalException("Error parsing custom options XML", 10, se);
        }
        catch (IOException ioe)
        {
            throw new VermilionFatalException("Error parsing custom options XML", 10, ioe);
        }
    }

    /**
     * Arguments come class first, then name, the reverse of the order getXML writes them.
     */
    public CustomDeliveryOptions(String processorClass, String processorName)
    {
        this.processorClass = processorClass;
        this.processorName = processorName;
    }

    public String getXML()
    {
        StringBuilder sbuf = new StringBuilder();

        ComponentXMLUtility.openElement(sbuf, CUSTOM_DELIVERY_TAG);
        ComponentXMLUtility.appendElement(sbuf, NAME_TAG, getProcessorName());
        // SAX delivers CDATA content to characters() like ordinary text, so the parsing
        // constructor reads the class back through the same buffer.
        ComponentXMLUtility.appendCdataElement(sbuf, CLASS_TAG, getProcessorClass());
        ComponentXMLUtility.closeElement(sbuf, CUSTOM_DELIVERY_TAG);
        return sbuf.toString();
    }
    public void setProcessorName(String processorName)
    {
        this.processorName = processorName;
    }
    public String getProcessorName()
    {
        return this.processorName;
    }
    public void setProcessorClass(String processorClass)
    {
        this.processorClass = processorClass;
    }
    public String getProcessorClass()
    {
        return this.processorClass;
    }
}
