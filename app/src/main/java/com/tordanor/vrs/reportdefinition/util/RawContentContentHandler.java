/*
 * Fills one RawContent object from the elements of a raw-content block, acting as a nested SAX
 * handler. The caller passes the reader, its own handler and the target to populateRawContent,
 * which installs this handler so all later events arrive here. startElement clears the inherited
 * contents buffer and records each known tag's uls attribute. endElement reads the buffered text
 * and passes it to the matching setter, converting yes/no and numeric tags on the way. The closing
 * Content element reinstalls the caller's handler.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.RawContent;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RawContentContentHandler extends SAXContentHandler
{

    /**
     * The handler that was active before this one; it receives events again once Content closes.
     */
    private ContentHandler parent;
    /**
     * Every setter in startElement and endElement writes here, so populateRawContent must run
     * before any event reaches this handler.
     */
    private RawContent currentRawContent;
    
    public RawContentContentHandler ()
    {
    }

    /**
     * The handler is swapped during the caller's current event, so this handler sees only the
     * events after it. Control goes back to the parent only through endElement on the Content tag.
     */
    public void populateRawContent (XMLReader parser, ContentHandler parent, RawContent rawContent)
    {
    	this.parent = parent;
        this.parser = parser;
        this.currentRawContent = rawContent;
        parser.setContentHandler(this);
    }
    
    // Handles element starts
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
    {
        
        // Clearing at every start means the text read at an element's end is what arrived after
        // the last start tag; for a leaf element that is exactly its own text.
        this.contents.reset();
                
        // A missing uls attribute leaves the flag false, and the flag is still passed to the
        // setter below. A known tag without the attribute therefore resets the flag to false
        // instead of keeping an earlier value.
        boolean useULStyle = false;
        String strUseULStyle = attr.getValue("uls");
        if (strUseULStyle != null)
            useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
        
        // Only these tags take a uls flag; attributes on rawUOM and Content are not read.
        if (localName.equals(RawComponentXMLTags.TOCENTRY_TAG))
            currentRawContent.setUseUlStyleRawTOCEntry(useULStyle);
        else if (localName.equals(RawComponentXMLTags.FILEFORMAT_TAG))
            currentRawContent.setUseUlStyleRawFileFormat(useULStyle);
        else if (localName.equals(RawComponentXMLTags.SOURCEFILE_TAG))
            currentRawContent.setUseUlStyleRawSourceFile(useULStyle);
        else if (localName.equals(RawComponentXMLTags.SLIDENUMBER_TAG))
            currentRawContent.setUseUlStyleRawSlideNumber(useULStyle);
        else if (localName.equals(RawComponentXMLTags.RETAINRELATIVEPOSITION_TAG))
            currentRawContent.setUseUlStyleRawSlideNumberRetainPosition(useULStyle);
        else if (localName.equals(RawComponentXMLTags.IMPORTBACKGROUND_TAG))
            currentRawContent.setUseUlStyleRawImportBackground(useULStyle);
        else if (localName.equals(RawComponentXMLTags.IMPORTFROMMASTERSLIDE_TAG))
            currentRawContent.setUseUlStyleRawImportMasterSlide(useULStyle);
        else if (localName.equals(RawComponentXMLTags.ALIGNMENT_TAG))
            currentRawContent.setUseUlStyleRawAlignment(useULStyle);
        else if (localName.equals(RawComponentXMLTags.LEFTINDENT_TAG))
            currentRawContent.setUseUlStyleRawLeftIndent(useULStyle);
        else if (localName.equals(RawComponentXMLTags.RIGHTINDENT_TAG))
            currentRawContent.setUseUlStyleRawRightIndent(useULStyle);
        else if (localName.equals(RawComponentXMLTags.TOPINDENT_TAG))
            currentRawContent.setUseUlStyleRawTopIndent(useULStyle);
        else if (localName.equals(RawComponentXMLTags.SCALE_TAG))
            currentRawContent.setUseUlStyleRawScale(useULStyle);

    }

    public void endElement (String namespaceURI, String localName, String qName) throws SAXException 
    {
        
        // Tags not listed below, including unknown nested ones, leave the target unchanged.
        String strContents = contents.toString();
        
        if (localName.equals(RawComponentXMLTags.RAWUNITOFMEASUREMENT_TAG)) {
            currentRawContent.setRawUnitOfMeasure(strContents);
        }
        else if (localName.equals(RawComponentXMLTags.TOCENTRY_TAG)) {
            currentRawContent.setRawTOCEntry(strContents);
        }
        else if (localName.equals(RawComponentXMLTags.FILEFORMAT_TAG)) {
            currentRawContent.setRawFileFormat(strContents);
        }
        else if (localName.equals(RawComponentXMLTags.SOURCEFILE_TAG)) {
            currentRawContent.setRawSourceFile(strContents);
        }
        else if (localName.equals(RawComponentXMLTags.SLIDENUMBER_TAG)) {
            currentRawContent.setRawSlideNumber(strContents);
        }
        else if (localName.equals(RawComponentXMLTags.RETAINRELATIVEPOSITION_TAG)) {
            // The three yes/no tags use VRMUtility.convertToBoolean, the same conversion used for
            // the uls attribute.
            currentRawContent.setRawSlideNumberRetainPosition(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals(RawComponentXMLTags.IMPORTBACKGROUND_TAG)) {
            currentRawContent.setRawImportBackground(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals(RawComponentXMLTags.IMPORTFROMMASTERSLIDE_TAG)) {
            currentRawContent.setRawImportMasterSlide(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals(RawComponentXMLTags.ALIGNMENT_TAG)) {
            currentRawContent.setRawAlignment(strContents);
        }
        else if (localName.equals(RawComponentXMLTags.LEFTINDENT_TAG)) {
            // Indents go through convertToDouble and Scale through convertToFloat, so the target
            // holds numbers here. Alignment, file and slide fields keep the raw strings.
            currentRawContent.setRawLeftIndent(VRMUtility.convertToDouble(strContents, 0.0));
        }
        else if (localName.equals(RawComponentXMLTags.RIGHTINDENT_TAG)) {
            currentRawContent.setRawRightIndent(VRMUtility.convertToDouble(strContents, 0.0));
        }
        else if (localName.equals(RawComponentXMLTags.TOPINDENT_TAG)) {
            currentRawContent.setRawTopIndent(VRMUtility.convertToDouble(strContents, 0.0));
        }
        else if (localName.equals(RawComponentXMLTags.SCALE_TAG)) {
            currentRawContent.setRawScale(VRMUtility.convertToFloat(strContents, 0.0f));
        }
        else if (localName.equals(RawComponentXMLTags.CONTENT_TAG)) {
            // Because control returns here, the parent never receives this closing Content event.
            parser.setContentHandler(parent);
        }

    }
    
}
