/*
 * Holds email delivery settings (a list of addresses plus subject, body, template and a log flag)
 * and converts them to and from XML. The XML constructors run a SAX parse whose handler feeds the
 * text of each recognised element into the setters and addEmail. getXML writes an emaildelivery
 * element back from the getters, so a value parsed in appears again on output. Instances are
 * Serializable and can therefore be passed by value.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
* Java Bean used to wrap Vermilion DeliveryOptions data ...
* 
*/
public class EmailDeliveryOptions implements Serializable {
    
    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable by this
     * class.
     */
    private static final long serialVersionUID = -7736751096602231024L;

    /**
     * These names are public so other code can refer to the same element names; the parser matches
     * them ignoring case.
     */
    public static final String EMAIL_DELIVERY_TAG = "emaildelivery";

    public static final String DESTINATIONS_TAG = "destinations";

    public static final String EMAIL_TAG = "email";

    public static final String SUBJECT_TAG = "subject";

    public static final String TEMPLATE_TAG = "template";

    public static final String BODY_TAG = "body";

    public static final String LOG_TAG = "log";

	/**
	 * Starts as an empty list so parsed email elements can be appended to it; setEmails can
	 * replace it with the caller's own list.
	 */
	private ArrayList<String> emails = new ArrayList<String>();

	private String subject;

    private String body;

    private String template;

    /**
     * Defaults to false when no log element is parsed.
     */
    private boolean includeLog;

    public EmailDeliveryOptions() {

    }

    public EmailDeliveryOptions(String optionsXML)
	        throws VermilionFatalException {
    	
        this(optionsXML, null);
    }

    public EmailDeliveryOptions(String optionsXML, SAXParser parser)
	        throws VermilionFatalException {

        this();
        
        try {
            if (optionsXML != null) {
                // A supplied parser is reused, with this object's handler installed on its reader;
                // otherwise a default parser is built for this parse.
                if (parser == null) {
                    SAXParserFactory parserFactory =
		                SAXParserFactory.newInstance();
                    parser = parserFactory.newSAXParser();
                }

                XMLReader xr = parser.getXMLReader();

                // Namespace processing makes the reader report localName, which the handler's
                // endElement checks.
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
		
					            // Clearing the buffer at each start tag keeps only the text of the
					            // innermost element, so a subject element yields just its own text
					            // when it closes.
					            contents.reset();
		                    }
		
		                    // Called at the end of each XML element
		
		                    public void endElement(String namespaceURI,
		                            String localName, String qName)
		                            throws SAXException {
		
					            String strContents = contents.toString();
		
					            // Each email element appends to the list, so repeated addresses
					            // accumulate in document order, duplicates included, while the
					            // other fields keep their last occurrence. Wrapper elements such
					            // as destinations and emaildelivery match no tag and are skipped.
					            if (localName.equalsIgnoreCase(EMAIL_TAG)) {
					                EmailDeliveryOptions.this
						                    .addEmail(strContents);
					            } else if (localName.equalsIgnoreCase(SUBJECT_TAG)) {
					                EmailDeliveryOptions.this
						                    .setSubject(strContents);
					            } else if (localName.equalsIgnoreCase(BODY_TAG)) {
					                EmailDeliveryOptions.this.setBody(strContents);
					            } else if (localName.equalsIgnoreCase(LOG_TAG)) {
					                // The log text goes through VRMUtility.convertToBoolean, and
					                // getXML writes the flag back as 1 or 0.
					                EmailDeliveryOptions.this
						                    .setIncludeLog(VRMUtility
						                            .convertToBoolean(strContents));
					            } else if (localName.equalsIgnoreCase(TEMPLATE_TAG)) {
					                EmailDeliveryOptions.this
						                    .setTemplate(strContents);
					            }
		                    }
		
		                    // Called to process raw characters between tags
		
		                    public void characters(char[] ch, int start,
		                            int length) throws SAXException {
		
					            contents.write(ch, start, length);
		                    }
		                });

                xr.parse(new InputSource(new StringReader(optionsXML)));
            }
        } catch (ParserConfigurationException pce) {
            // Every kind of parser failure becomes VermilionFatalException with one message and
            // code 10, keeping the original as the cause.
            throw new VermilionFatalException(
		            "Error parsing email options XML",
		            10, pce);
        } catch (SAXException se) {
            throw new VermilionFatalException(
		            "Error parsing email options XML",
		            10, se);
        } catch (IOException ioe) {
            throw new VermilionFatalException(
		            "Error parsing email options XML",
		            10, ioe);
        }
    }

    public String getXML() {
        StringBuilder sbuf = new StringBuilder();

        ComponentXMLUtility.openElement(sbuf, EMAIL_DELIVERY_TAG);
        ComponentXMLUtility.openElement(sbuf, DESTINATIONS_TAG);

        List<String> emailList = getEmails();
        // emailList is the same list as emails, so the null test short-circuits before
        // emails.size() is reached; a list set to null produces an empty destinations element.
        for (int i = 0; emailList != null && i < emails.size(); i++) {
        	ComponentXMLUtility.appendElement(sbuf, EMAIL_TAG, emailList.get(i));
        }
        ComponentXMLUtility.closeElement(sbuf, DESTINATIONS_TAG);

        // Subject and body are written as CDATA elements and come out empty rather than absent
        // when unset, because their getters return an empty string for null; template is written
        // as a plain element, and its getter returns null unchanged.
        ComponentXMLUtility.appendCdataElement(sbuf, SUBJECT_TAG, this
	            .getSubject());
        ComponentXMLUtility
	            .appendCdataElement(sbuf, BODY_TAG, this.getBody());
        ComponentXMLUtility.appendElement(sbuf, LOG_TAG, this.getIncludeLog() ? "1" : "0");
        ComponentXMLUtility.appendElement(sbuf, TEMPLATE_TAG, this
                .getTemplate());

        ComponentXMLUtility.closeElement(sbuf, EMAIL_DELIVERY_TAG);

        return sbuf.toString();
    }

    public String getBody() {

    	return body == null ? "" : body;
    }

    public void setBody(String body) {

        this.body = body;
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes to it show up in
     * getXML.
     */
    public ArrayList<String> getEmails() {
		return emails;
	}

	public void addEmail(String email) {

		emails.add(email);
	}

	/**
	 * Stores the given list itself, so later addEmail calls modify the caller's list.
	 */
	public void setEmails(ArrayList<String> emailList) {

		emails = emailList;
	}

	/**
	 * Installs a new empty list instead of clearing the old one, so a list obtained earlier from
	 * getEmails keeps its addresses.
	 */
	public void resetEmails() {

		emails = new ArrayList<String>();
	}

	public boolean getIncludeLog() {

        return includeLog;
    }

    public void setIncludeLog(boolean includeLog) {

        this.includeLog = includeLog;
    }

    public String getSubject() {

    	return subject == null ? "" : subject;
    }

    public void setSubject(String subject) {

        this.subject = subject;
    }

    public String getTemplate() {

        return template;
    }

    public void setTemplate(String template) {

        this.template = template;
    }
}
