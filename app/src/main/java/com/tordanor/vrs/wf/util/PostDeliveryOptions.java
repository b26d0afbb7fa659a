/*
 * Holds post-delivery settings (action, instructions and copy count) and converts them to and from
 * a postdelivery XML fragment. The parsing constructor runs SAX over the text with an anonymous
 * handler that buffers character data and calls this object's setters at each matching end tag, so
 * the fields are filled while the constructor is still running. getXML writes the same three
 * elements back out, with the string getters turning null into empty text.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;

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
 * Class representing the options for post-delivery.
 */
public class PostDeliveryOptions {
	private static final String POST_DELIVERY_TAG = "postdelivery";
	private static final String ACTION_TAG = "action";
	private static final String INSTRUCTION_TAG = "instructions";
	private static final String COPIES_TAG = "copies";
	/**
	 * These stay null, or 0 for the copy count, until parsing or a setter fills them. The string
	 * getters never return null.
	 */
	private String deliveryAction;
	private String specialInstructions;
	private int noOfCopies;

	/**
	 * Default constructor sets options to initial values.
	 */
	public PostDeliveryOptions() { }
	
	/**
	 * Constructor that takes post delivery options XML data and initializes the delivery options.
	 * @param optionsXML XML containing post delivery options
	 * @throws VermilionFatalException if errors occur parsing the XML
	 */
	public PostDeliveryOptions(final String optionsXML) throws VermilionFatalException {
		// Passes no parser, so a new one is created for this parse.
		this(optionsXML, null);
	}

	/**
	 * Constructor that takes post delivery options XML data and initializes the delivery options.
	 * @param optionsXML XML containing post delivery options
	 * @param parser SAX parser to be used for parsing, or null if a new parser should be created
	 * @throws VermilionFatalException if errors occur parsing the XML
	 */
	public PostDeliveryOptions(final String optionsXML, SAXParser parser) throws VermilionFatalException {
		SAXParserFactory parserFactory = null;
		XMLReader xr = null;
		try {
			// Null text leaves the defaults in place. An empty string is still parsed, and since
			// it has no root element the parser rejects it, which surfaces as
			// VermilionFatalException.
			if(optionsXML != null) {
				if(parser == null) {
					parserFactory = SAXParserFactory.newInstance();
					parser = parserFactory.newSAXParser();
				}
				// A supplied parser is reused, and its reader gets this object's handler,
				// replacing any handler left from an earlier use.
				xr = parser.getXMLReader();
				// do not resolve external entities
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// Namespace processing makes the parser fill in localName, which the tag
				// comparisons below depend on.
				xr.setFeature("http://xml.org/sax/features/namespaces", true);
    			xr.setContentHandler(new DefaultHandler() {
    
					// DefaultHandler implementation methods
    				private CharArrayWriter contents = new CharArrayWriter();
    
    				public void startElement(String namespaceURI,
    										 String localName,
    										 String qName,
    										 Attributes attr) throws SAXException {
    					// Resetting at each start tag leaves only the text since the last start
    					// tag, so a leaf element like <copies>3</copies> yields "3".
    					contents.reset();
    				}
    				
    				public void endElement(String namespaceURI,
    						               String localName,
    						               String qName) throws SAXException {
    					String strContents = contents.toString();
    					if(localName.equalsIgnoreCase(ACTION_TAG)) {
    						setDeliveryAction(strContents);
    					} else
        				if(localName.equalsIgnoreCase(INSTRUCTION_TAG)) {
        					setSpecialInstructions(strContents);
        				} else
        				if(localName.equalsIgnoreCase(COPIES_TAG)) {
        					// Passes 1 as the default to convertToInt. If the copies element is
        					// absent, the count stays at 0.
        					setNoOfCopies(VRMUtility.convertToInt(strContents, 1));
        				}

    				}
    				public void characters (char buf [], int offset, int len) throws SAXException {
    					contents.write(buf, offset, len);
    				}
    			});
    			xr.parse(new InputSource(new StringReader(optionsXML)));
			}
		} catch(ParserConfigurationException pce) {
			throw new VermilionFatalException("Error parsing post options XML", 10, pce);
		} catch(SAXException se) {
			throw new VermilionFatalException("Error parsing post options XML", 10, se);
		} catch(IOException ioe) {
			throw new VermilionFatalException("Error parsing post options XML", 10, ioe);
		}
	}

	/**
	 * Get the XML representation of these options.
	 * @return post delivery options XML
	 */
	public String getXML() {
    	StringBuilder sbuf = new StringBuilder();

    	ComponentXMLUtility.openElement(sbuf, POST_DELIVERY_TAG);
		// The action is written as a plain element, while instructions and copies go through
		// appendCdataElement. Null strings are written as empty text, and the count is written as
		// decimal text, so 3 becomes "3".
		ComponentXMLUtility.appendElement(sbuf, ACTION_TAG, getDeliveryAction());
		ComponentXMLUtility.appendCdataElement(sbuf, INSTRUCTION_TAG, getSpecialInstructions());
		ComponentXMLUtility.appendCdataElement(sbuf, COPIES_TAG, Integer.toString(getNoOfCopies()));
    	ComponentXMLUtility.closeElement(sbuf, POST_DELIVERY_TAG);

		return sbuf.toString();
	}
	
	public String getDeliveryAction() {
		return (deliveryAction == null) ? "" : deliveryAction;
	}
	public void setDeliveryAction(String deliveryAction) {
		this.deliveryAction = deliveryAction;
	}
	public int getNoOfCopies() {
		return noOfCopies;
	}
	public void setNoOfCopies(int noOfCopies) {
		this.noOfCopies = noOfCopies;
	}
	public String getSpecialInstructions() {
		return (specialInstructions == null) ? "" : specialInstructions;
	}
	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}
	
}
