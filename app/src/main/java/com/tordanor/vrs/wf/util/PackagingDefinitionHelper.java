/*
 * Serializes a PackageDestination into a document element whose children depend on the delivery
 * method. It also reads destinations, delivery method codes and package definition ids back out of
 * XML with SAX. Each parse turns off external entity resolution, turns namespaces on, and installs
 * an anonymous handler that buffers character data and acts in endElement.
 * initDestinationContentHandler is shared by two callers: getPackageDestinationFromXML uses it for
 * a whole document, while getPackageTaskDestination hands the reader to it at a properties element
 * and gets the reader back when that element ends.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.wf.biz.data.PackageDestination;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helper class to write and parse packaging definition XML.
 */
public class PackagingDefinitionHelper {
	/**
	 * DOC_TAG is only used to wrap written output, and PKG_DEFN_ID_TAG is only read, by
	 * getPkgDefnIdFromTaskActionXML. The public tags are written by getXMLForPackageDestination
	 * and matched, ignoring case, by the destination handler.
	 */
	private static final String DOC_TAG = "document";
	private static final String PKG_DEFN_ID_TAG = "pkgid";
	public static final String COPY_FOLDER_TAG = "copyFolder";
	public static final String CUSTOM_PROCESSOR_CLASS_TAG = "processorClass";
	public static final String CUSTOM_PROCESSOR_NAME_TAG = "processorName";

	/**
	 * Gets the XML representation of a package destination.
	 * 
	 * @param packageDestination package destination to serialize
	 * @return XML representation of the package destination.
	 * @throws VermilionFatalException if errors occur during XML serialization
	 */
	public static String getXMLForPackageDestination(final PackageDestination packageDestination) throws VermilionFatalException {
    	StringBuilder sbuf = new StringBuilder();
    	try {
    		// The code is compared ignoring case, so "copyfile" and "COPYFILE" both choose the
    		// copy-folder branch. Null or any other value falls through to the exception, and the
    		// partly built buffer is dropped.
    		String deliveryMethod = packageDestination.getDeliveryMethodCode();
	    	
    		ComponentXMLUtility.openElement(sbuf, DOC_TAG);
    		if("COPYFILE".equalsIgnoreCase(deliveryMethod)) {
    			ComponentXMLUtility.appendCdataElement(sbuf, COPY_FOLDER_TAG, packageDestination.getCopyFolder());
    		} else
    		if("CUSTOM".equalsIgnoreCase(deliveryMethod)) {
    			ComponentXMLUtility.appendCdataElement(sbuf, CUSTOM_PROCESSOR_CLASS_TAG, packageDestination.getCustomProcessorClass());
    			ComponentXMLUtility.appendCdataElement(sbuf, CUSTOM_PROCESSOR_NAME_TAG, packageDestination.getCustomProcessorName());
    		} else
    		if("EMAIL".equalsIgnoreCase(deliveryMethod)) {
    			EmailDeliveryOptions emailDeliveryOptions = packageDestination.getEmailDeliveryOptions();
    			String emailDeliveryXml = emailDeliveryOptions.getXML();
    			// The email options supply their own markup, which is appended as-is between the
    			// document tags instead of being wrapped in a CDATA element like the other
    			// branches.
    			sbuf.append(emailDeliveryXml);
    		} else {
    			throw new VermilionFatalException("Invalid package delivery method " + deliveryMethod, 10);
    		}
    		ComponentXMLUtility.closeElement(sbuf, DOC_TAG);
    	} catch (VermilionFatalException vfe) {
    		// Rethrown unchanged so the invalid-method error keeps its own message. Any other
    		// exception, such as a runtime error from one of the getters, is wrapped by the catch
    		// below.
    		throw vfe;
    	} catch (Exception ex) {
    		throw new VermilionFatalException("Error converting PackageDestination to XML", 10, ex);
    	}
		return sbuf.toString();
	}


	/**
	 * Converts XML text to a destination object.
	 * 
	 * @param destinationsXML XML containing the destinations text to be parsed
	 * @return the parsed PackageDestination object
	 * @throws VermilionFatalException if parsing of the destinations XML fails
	 */
	public static PackageDestination getPackageDestinationFromXML(String destinationsXML) throws VermilionFatalException {
		// Returned untouched when the input is null or empty, so callers get a blank destination
		// rather than an exception.
		PackageDestination destination = new PackageDestination();
		SAXParserFactory parserFactory = null;
		SAXParser parser = null;
		XMLReader xr = null;
		
		try {
			if((destinationsXML != null) && (destinationsXML.length() > 0)) {
				parserFactory = SAXParserFactory.newInstance();
				parser = parserFactory.newSAXParser();
				xr = parser.getXMLReader();
				// do not resolve external entities
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// A null parent tag and a null handler mean the first element seen marks the
				// scope, and the reader is never handed back because there is no parent handler.
				initDestinationContentHandler(xr, null, null, destination);
				xr.parse(new InputSource(new StringReader(destinationsXML)));
			}
		} catch(ParserConfigurationException pce) {
			throw new VermilionFatalException("Error parsing destinations XML", 10, pce);
		} catch(SAXException se) {
			throw new VermilionFatalException("Error parsing destinations XML", 10, se);
		} catch(IOException ioe) {
			throw new VermilionFatalException("Error parsing destinations XML", 10, ioe);
		}
				
		return destination;
	}
	
	
	/**
	 * Initialize the content handler for the destination parse.
	 * @param xr
	 * @param parentTagName parent tag name which indicates the start of the parse (null if no tags yet)
	 * @param parentContentHandler parent content handler to restore, once parsing has completed
	 * @param destination destination data record to populate with parsed data elements
	 * @throws SAXNotSupportedException
	 * @throws SAXNotRecognizedException
	 */
	private static void initDestinationContentHandler(final XMLReader xr, final String parentTagName, 
													  final ContentHandler parentContentHandler, 
													  final PackageDestination destination) 
		throws SAXNotSupportedException, SAXNotRecognizedException {
		// Namespace processing makes the parser fill in localName, which every tag comparison in
		// the handler depends on.
		xr.setFeature("http://xml.org/sax/features/namespaces", true);
		xr.setContentHandler(new DefaultHandler() {
			// DefaultHandler implementation methods
			private String initiatedElementName = null;
			private CharArrayWriter contents = new CharArrayWriter();

			public void startElement(String namespaceURI,
									 String localName,
									 String qName,
									 Attributes attr) throws SAXException {
				// Clearing the buffer at each start tag means endElement sees only the text since
				// the most recent start tag. For <a>x<b>y</b>z</a>, the end of b reads "y" and the
				// end of a reads "yz".
				contents.reset();
				if((parentTagName != null) && (initiatedElementName == null)) {
					// With a parent, the scope is the parent tag, because the parent handler
					// already consumed that start tag before this handler was installed. This
					// branch runs at the first child's start tag.
					initiatedElementName = parentTagName.trim();
				} else
				if(initiatedElementName == null) {
					initiatedElementName = localName.trim();
				}
			}
			public void endElement(String namespaceURI,
					               String localName,
					               String qName) throws SAXException {
				String strContents = contents.toString();
				if(localName.equalsIgnoreCase(COPY_FOLDER_TAG)) {
					destination.setCopyFolder(strContents);
				} else
				if(localName.equalsIgnoreCase(CUSTOM_PROCESSOR_CLASS_TAG)) {
					destination.setCustomProcessorClass(strContents);
				} else
				if(localName.equalsIgnoreCase(CUSTOM_PROCESSOR_NAME_TAG)) {
					destination.setCustomProcessorName(strContents);
				} else
				if(localName.equalsIgnoreCase("email")) {
					destination.getEmailDeliveryOptions().addEmail(strContents);
				} else
				if(localName.equalsIgnoreCase("subject")) {
					destination.getEmailDeliveryOptions().setSubject(strContents); 
				} else
				if(localName.equalsIgnoreCase("body")) {
					destination.getEmailDeliveryOptions().setBody(strContents); 
				} else
				if(localName.equalsIgnoreCase("template")) {
					destination.getEmailDeliveryOptions().setTemplate(strContents); 
				} 
				// This runs on every end tag, whatever the element, so the parsed email options
				// always finish with include-log set to false.
				destination.getEmailDeliveryOptions().setIncludeLog(false);
				// When the scope element closes, for example </properties>, the parent handler is
				// reinstalled so it reads the rest of the action XML.
				if(localName.equalsIgnoreCase(initiatedElementName)) {
					// we are done, reset back to parent content handler
					if(parentContentHandler != null) {
						xr.setContentHandler(parentContentHandler);
					}
				}
			}
			public void characters (char buf [], int offset, int len) throws SAXException {
				contents.write(buf, offset, len);
			}
		});
	}
	
	
	/**
	 * Get package task destination from packaging task action XML.
	 * @param actionXML package task action XML
	 * @return package destination
	 */
	public static PackageDestination getPackageTaskDestination(final String actionXML) throws VermilionFatalException {
		// The delivery method comes from the method element handled here, while the fields inside
		// properties are filled in by the nested destination handler.
		final PackageDestination packageDestination = new PackageDestination();
		SAXParserFactory parserFactory = null;
		SAXParser parser = null;
		
		try {
			// Whitespace-only input counts as empty here, unlike the other parse methods, which
			// check only the length, and the blank destination is returned.
			if((actionXML != null) && (actionXML.trim().length() > 0)) {
				parserFactory = SAXParserFactory.newInstance();
				parser = parserFactory.newSAXParser();
				final XMLReader xr = parser.getXMLReader();
				// do not resolve external entities
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xr.setFeature("http://xml.org/sax/features/namespaces", true);
    			xr.setContentHandler(new DefaultHandler() {
    
					// DefaultHandler implementation methods
    				private String deliveryMethod = "";
    				private CharArrayWriter contents = new CharArrayWriter();
    
    				public void startElement(String namespaceURI,
    										 String localName,
    										 String qName,
    										 Attributes attr) throws SAXException {
    					contents.reset();
    					if(localName.equalsIgnoreCase("properties")) {
    						// Passes this handler so it can be restored at </properties>. Until
    						// then this handler receives no events, so a method element nested
    						// inside properties is never read here.
    						initDestinationContentHandler(xr, "properties", this, packageDestination);
    					}
    				}
    				public void endElement(String namespaceURI,
    						               String localName,
    						               String qName) throws SAXException {
    					String strContents = contents.toString();
    					if(localName.equalsIgnoreCase("method")) {
    						// The text is kept exactly as read, including any surrounding
    						// whitespace, and a later method element overwrites an earlier one.
    						deliveryMethod = strContents;
    						packageDestination.setDeliveryMethodCode(deliveryMethod);
    					}
    				}
    				public void characters (char buf [], int offset, int len) throws SAXException {
    					contents.write(buf, offset, len);
    				}
    			});
    			xr.parse(new InputSource(new StringReader(actionXML)));
			}
		} catch(ParserConfigurationException pce) {
			throw new VermilionFatalException("Error parsing package task destinations XML", 10, pce);
		} catch(SAXException se) {
			throw new VermilionFatalException("Error parsing package task destinations XML", 10, se);
		} catch(IOException ioe) {
			throw new VermilionFatalException("Error parsing package task destinations XML", 10, ioe);
		}
				
		return packageDestination;
	}
	
	

	/**
	 * Reads the package definition id from the pkgid element of task action XML, and the last
	 * pkgid seen wins. A ViewCompData is used as a holder because locals captured by the anonymous
	 * handler must be effectively final. Null or empty input skips parsing.
	 */
	public static int getPkgDefnIdFromTaskActionXML(final String actionXML) throws VermilionFatalException {
		final ViewCompData pkgDefn = new ViewCompData();
		SAXParserFactory parserFactory = null;
		SAXParser parser = null;
		XMLReader xr = null;
		
		try {
			if((actionXML != null) && (actionXML.length() > 0)) {
				parserFactory = SAXParserFactory.newInstance();
				parser = parserFactory.newSAXParser();
				xr = parser.getXMLReader();
				// do not resolve external entities
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xr.setFeature("http://xml.org/sax/features/namespaces", true);
    			xr.setContentHandler(new DefaultHandler() {
    
					// DefaultHandler implementation methods
    				private CharArrayWriter contents = new CharArrayWriter();
    
    				public void startElement(String namespaceURI,
    										 String localName,
    										 String qName,
    										 Attributes attr) throws SAXException {
    					contents.reset();
    				}
    				public void endElement(String namespaceURI,
    						               String localName,
    						               String qName) throws SAXException {
    					String strContents = contents.toString();
    					if(localName.equalsIgnoreCase(PKG_DEFN_ID_TAG)) {
    						// VRMUtility.convertToInt is called with 0 as its default argument.
    						pkgDefn.setCompId(VRMUtility.convertToInt(strContents, 0));
    					}
    				}
    				public void characters (char buf [], int offset, int len) throws SAXException {
    					contents.write(buf, offset, len);
    				}
    			});
    			xr.parse(new InputSource(new StringReader(actionXML)));
			}
		} catch(ParserConfigurationException pce) {
			throw new VermilionFatalException("Error parsing package task action XML", 10, pce);
		} catch(SAXException se) {
			throw new VermilionFatalException("Error parsing package task action XML", 10, se);
		} catch(IOException ioe) {
			throw new VermilionFatalException("Error parsing package task action XML", 10, ioe);
		}
				
		// With null or empty input, or no pkgid element, this is whatever comp id a new
		// ViewCompData starts with.
		return pkgDefn.getCompId();
	}
	
	
}
