/*
 * Holds the processor name and processor class of a custom delivery setting and converts them to
 * and from XML. The XML constructors run a SAX parse whose anonymous handler writes the text of
 * each name or class element into the fields through the setters. getXML rebuilds a customdelivery
 * element from the same fields. A null XML string leaves both fields null and raises no error.
 */
package com.tordanor.vrs.wf.util;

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

/**
* Java Bean used to wrap Vermilion Custom Delivery Options data ...
* 
*/
public class CustomDeliveryOptions {

    /**
     * These tag names serve both directions: the parser matches them against element local names
     * ignoring case, and getXML writes them out.
     */
    private static final String CUSTOM_DELIVERY_TAG = "customdelivery";

    private static final String NAME_TAG = "name";

    private static final String CLASS_TAG = "class";

    private String processorName;

    private String processorClass;

    public CustomDeliveryOptions() {

    }

    public CustomDeliveryOptions(String optionsXML)
	        throws VermilionFatalException {

        // The third argument is never read; it gives the parser constructor three parameters, so a
        // call passing null as the parser cannot be confused with the two-String constructor
        // below.
        this(optionsXML, null, "dummy");
    }

    public CustomDeliveryOptions(String optionsXML, SAXParser parser, String dummy)
	        throws VermilionFatalException {
        
        try {
            if (optionsXML != null) {
                // When no parser is supplied, a new default one is built for this parse; a
                // supplied parser is reused, and its reader gets this object's handler installed.
                if (parser == null) {
                    SAXParserFactory parserFactory =
		                SAXParserFactory.newInstance();
                    parser = parserFactory.newSAXParser();
                }

                XMLReader xr = parser.getXMLReader();

                // Namespace processing makes the reader report localName, which endElement
                // compares against the tag names.
                xr.setFeature("http://xml.org/sax/features/namespaces", true);

                // Do not resolve external entities
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                xr
		                .setContentHandler(new DefaultHandler() {
		
		                    private CharArrayWriter contents =
				                    new CharArrayWriter();
		
		                    // Called at the beginning of each XML element
		
		                    public void startElement(String namespaceURI,
		                            String localName, String qName,
		                            Attributes attr) throws SAXException {
		
					            // Clearing the buffer at every start tag means it holds only the
					            // text since the most recent element opened; for a name element
					            // containing x nested inside customdelivery, the buffer holds x
					            // when name closes.
					            contents.reset();
		                    }
		
		                    // Called at the end of each XML element
		
		                    public void endElement(String namespaceURI,
		                            String localName, String qName)
		                            throws SAXException {
		
					            String strContents = contents.toString();
		
					            // Any other element is ignored, and if name or class appears more
					            // than once, the last occurrence wins.
					            if (localName.equalsIgnoreCase(NAME_TAG)) {
					                CustomDeliveryOptions.this
						                    .setProcessorName(strContents);
					            } else if (localName.equalsIgnoreCase(CLASS_TAG)) {
					                CustomDeliveryOptions.this
						                    .setProcessorClass(strContents);
					                
		                    }
		                }

		                    // Called to process raw characters between tags
		
		                    public void characters(char[] ch, int start,
		                            int length) throws SAXException {
		
					            // SAX may split an element's text across several calls, so each
					            // chunk is appended rather than replacing the buffer.
					            contents.write(ch, start, length);
		                    }
		                });

                xr.parse(new InputSource(new StringReader(optionsXML)));
            }
        } catch (ParserConfigurationException pce) {
            throw new VermilionFatalException(
		            "Error parsing custom options XML",
		            10, pce);
        } catch (SAXException se) {
            throw new VermilionFatalException(
		            "Error parsing custom options XML",
		            10, se);
        } catch (IOException ioe) {
            throw new VermilionFatalException(
		            "Error parsing custom options XML",
		            10, ioe);
        }
    }

    /**
     * The order is class first, then name, which is the reverse of the order getXML writes them.
     */
    public CustomDeliveryOptions(String processorClass,
            String processorName) {

        this.processorClass = processorClass;

        this.processorName = processorName;
    }

    public String getXML() {
        StringBuilder sbuf = new StringBuilder();

        ComponentXMLUtility.openElement(sbuf, CUSTOM_DELIVERY_TAG);

        ComponentXMLUtility.appendElement(sbuf, NAME_TAG, this
	            .getProcessorName());
        
        // The class value is written as a CDATA element, while the name above is written as a
        // plain element.
        ComponentXMLUtility.appendCdataElement(sbuf, CLASS_TAG, this
	            .getProcessorClass());

        ComponentXMLUtility.closeElement(sbuf, CUSTOM_DELIVERY_TAG);

        return sbuf.toString();
    }

    public void setProcessorName(String processorName) {

        this.processorName = processorName;
    }

    public String getProcessorName() {

        return processorName;
    }

    public void setProcessorClass(String processorClass) {

        this.processorClass = processorClass;
    }

    public String getProcessorClass() {

        return processorClass;
    }
}
