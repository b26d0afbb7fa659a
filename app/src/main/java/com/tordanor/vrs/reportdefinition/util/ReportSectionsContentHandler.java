/*
 * Collects the Section entries of a report definition into a map ordered by section number,
 * switching SAX handlers for each section. The outer handler, built with the reader, waits for a
 * Section start, creates a fresh ContentSectionData and hands the reader to its single inner
 * SectionContentHandler. The inner handler reads Id and Name, skips anything inside a ComList, and
 * on the Section end stores the section and returns the reader to the outer handler.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.ContentSectionData;

import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ReportSectionsContentHandler extends SAXContentHandler {

	private SectionContentHandler sectionHandler = new SectionContentHandler();
	/**
	 * Keys are Integer section numbers, so iteration is numeric (2 before 10), and a repeated
	 * number replaces the earlier section.
	 */
	private TreeMap mapReportSections = new TreeMap();
	private ContentSectionData section;
    private static Log log = LogFactory.getLog(ReportSectionsContentHandler.class);
    
    public ReportSectionsContentHandler (XMLReader parser) {
    	this.parser = parser;
    }
    
	public TreeMap getReportSections() {
	    return mapReportSections;
	}
    
	// Handles element starts
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
	{
	    contents.reset();
	    
	    // The inner handler never sees this start event, which is why it finishes the section on
	    // the Section end tag.
	    if (localName.equals("Section")) {
	    	section = new ContentSectionData();
	        sectionHandler.populateSection(parser, this, section);
	    }

	}
	
	/**
	 * Nothing is needed here, because each section is stored by the inner handler before control
	 * comes back.
	 */
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException
	{
	}
	
	// Private contents for reading Section properties
    private class SectionContentHandler extends SAXContentHandler {

        private ContentHandler parent;
        private ContentSectionData currentSection;
        /**
         * Stays true between a ComList start and end, so Id, Name and Section ends inside a
         * command list cannot overwrite the section's own values.
         */
        private boolean isComList = false;
        
        public SectionContentHandler ()
        {
        }

        public void populateSection (XMLReader parser, ContentHandler parent, ContentSectionData section)
        {
        	this.parent = parent;
            this.parser = parser;
            this.currentSection = section;
            parser.setContentHandler(this);
        }
        
        // Handles element starts
        public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
        {
            
            this.contents.reset();
                    
            if (localName.equals("ComList"))
            	isComList = true;
            
        }

        public void endElement (String namespaceURI, String localName, String qName) throws SAXException 
        {
            
            String strContents = contents.toString();
        
            if (!isComList) {
            
	            if (localName.equals("Id")) {
	                int iSectionNumber = VRMUtility.convertToInt(strContents, 0);
	                currentSection.setSectionNumber(iSectionNumber);
	                // Filter order is ten times the section number; for example, Id 3 gives filter
	                // order 30.
	                currentSection.setFilterOrder(iSectionNumber * 10);
	            }
	            else if (localName.equals("Name")) {
	                currentSection.setSectionName(strContents);
	            }
	            else if (localName.equals("Section")) {
	
	        		// The number is turned into a string and parsed back into an Integer key equal
	        		// to it.
	        		mapReportSections.put(Integer.valueOf("" + currentSection.getSectionNumber()), currentSection);
	                parser.setContentHandler(parent);
	        	}
	            
            } // end if not ComList
            
            if (localName.equals("ComList"))
            	isComList = false;

        }

    }

}
