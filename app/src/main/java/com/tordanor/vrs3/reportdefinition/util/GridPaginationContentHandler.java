/*
 * Reads the children of a Pagination XML element from a SAX stream into a GridPagination object.
 * populatePagination installs this handler on the parser. startElement then records each child's
 * "uls" attribute as a use-UL-style flag, and endElement converts the element's buffered text into
 * the matching property. It also notes whether GrdCanPgnt and CelsMayWrp appeared, and at the
 * Pagination end tag it fills in defaults for any that did not, before handing the parser back to
 * the parent.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridPagination;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GridPaginationContentHandler extends SAXContentHandler
{    
    // === Members

    /** Current GridPagination instance */
    private GridPagination currentPagination;
    /**
     * Names of the defaultable elements seen in the current Pagination subtree; only GrdCanPgnt
     * and CelsMayWrp are ever added.
     */
    private List<String> currentPaginationDefaultElementCheckList = new ArrayList<String>();
    
    // === Methods

    /**
     * Populates this handler
     */
    public void populatePagination(XMLReader parser, ContentHandler parent, GridPagination pagination)
    {
        this.parent = parent;
        this.parser = parser;
        currentPagination = pagination;
        parser.setContentHandler(this);
        // Recreated on each call so a reused handler does not count elements from an earlier
        // Pagination as present in this one.
        currentPaginationDefaultElementCheckList = new ArrayList<String>();
    }
    
    public void startElement(String namespaceURI, String localName, String 
            qName, Attributes attr) throws SAXException
    {
        // Clearing here means endElement reads only the text gathered since the latest start tag.
        contents.reset();
        
        // Get whether this is an ulStyle element
        boolean useULStyle = false;
        // A missing uls attribute leaves the flag false.
        String strUseULStyle = attr.getValue("uls");
        if (strUseULStyle != null)
        {
            useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
        }
        
        if (localName.equals("GrdCanPgnt"))
        {
        	currentPagination.setUseUlStyleGridCanPaginate(useULStyle);
        }
        else if (localName.equals("CelsMayWrp"))
        {
        	currentPagination.setUseUlStyleCellsMayWrap(useULStyle);
        }
        else if (localName.equals("RptPrcHdOnPBr"))
        {
        	currentPagination.setUseUlStyleRepeatPrecedingHeadingOnPageBreak(useULStyle);
        }
        else if (localName.equals("PrcHdContTxt"))
        {
        	currentPagination.setUseUlStylePrecedingHeadingContText(useULStyle);
        }
        else if (localName.equals("RptHdrRwsOnPBr"))
        {
        	currentPagination.setUseUlStyleRepeatHeaderRowsOnPageBreak(useULStyle);
        }
        else if (localName.equals("KpGrpsTgthr"))
        {
        	currentPagination.setUseUlStyleKeepGroupsTogether(useULStyle);
        }
        else if (localName.equals("MinDtWdws"))
        {
            currentPagination.setUseUlStyleMinDataWidows(useULStyle);
        }
        else if (localName.equals("MinDtOrphs"))
        {
            currentPagination.setUseUlStyleMinDataOrphans(useULStyle);
        }
        else if (localName.equals("MaxRwsFstPg"))
        {
            currentPagination.setUseUlStyleMaxRowsFirstPage(useULStyle);
        }
        else if (localName.equals("MaxRwsOthPgs"))
        {
            currentPagination.setUseUlStyleMaxRowsOtherPages(useULStyle);
        }
        else if (localName.equals("MaxHtFstPg"))
        {
        	currentPagination.setUseUlStyleMaxHeightFirstPage(useULStyle);
        }
        else if (localName.equals("MaxHtOthPgs"))
        {
        	currentPagination.setUseUlStyleMaxHeightOtherPages(useULStyle);
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) 
            throws SAXException
    {
        String strContents = contents.toString();
        
        if (localName.equals("GrdCanPgnt"))
        {
        	// Recording the name lets the Pagination end tag tell a present-but-false value apart
        	// from a missing element.
        	currentPaginationDefaultElementCheckList.add("GrdCanPgnt");
        	currentPagination.setGridCanPaginate(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals("CelsMayWrp"))
        {
        	currentPaginationDefaultElementCheckList.add("CelsMayWrp");
        	currentPagination.setCellsMayWrap(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals("RptPrcHdOnPBr"))
        {
        	currentPagination.setRepeatPrecedingHeadingOnPageBreak(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals("PrcHdContTxt"))
        {
        	currentPagination.setPrecedingHeadingContText(strContents);
        }
        else if (localName.equals("RptHdrRwsOnPBr"))
        {
        	currentPagination.setRepeatHeaderRowsOnPageBreak(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals("KpGrpsTgthr"))
        {
        	currentPagination.setKeepGroupsTogether(VRMUtility.convertToBoolean(strContents));
        }
        else if (localName.equals("MinDtWdws"))
        {
        	currentPagination.setMinDataWidows(VRMUtility.convertToInt(strContents, 0));
        }
        else if (localName.equals("MinDtOrphs"))
        {
        	currentPagination.setMinDataOrphans(VRMUtility.convertToInt(strContents, 0));
        }
        else if (localName.equals("MaxRwsFstPg"))
        {
        	currentPagination.setMaxRowsFirstPage(VRMUtility.convertToInt(strContents, 0));
        }
        else if (localName.equals("MaxRwsOthPgs"))
        {
        	currentPagination.setMaxRowsOtherPages(VRMUtility.convertToInt(strContents, 0));
        }
        else if (localName.equals("MaxHtFstPg"))
        {
        	currentPagination.setMaxHeightFirstPage(VRMUtility.convertToDouble(strContents, 0.0));
        }
        else if (localName.equals("MaxHtOthPgs"))
        {
        	currentPagination.setMaxHeightOtherPages(VRMUtility.convertToDouble(strContents, 0.0));
        }
        else if(localName.equals("ManPgBr"))
        {
            // Each ManPgBr adds another manual break, so repeated elements accumulate rather than
            // replace one another.
            currentPagination.addManualPagebreak(VRMUtility.convertToInt(strContents, 0));
        }
        else if (localName.equals("Pagination"))
        {
        	// Defaults must be applied before the handler switch, because after it this object
        	// receives no more events for the subtree.
        	processCurrentPaginationDefaultElements();
            parser.setContentHandler(parent);
        }
    }
    
    /**
     * Applies defaults for the two mandatory elements when they were not present
     */
    private void processCurrentPaginationDefaultElements()
    {
        // Example: a Pagination holding only MaxRwsFstPg 20 leaves the list empty, so both checks
        // fail and both values and their uls flags are set true. If GrdCanPgnt is given as false,
        // only CelsMayWrp is defaulted.
        boolean isElementGridCanPaginateExists = currentPaginationDefaultElementCheckList.contains("GrdCanPgnt");
        boolean isElementCellsMayWrapExists = currentPaginationDefaultElementCheckList.contains("CelsMayWrp");
    	if (!isElementGridCanPaginateExists)
        {
            currentPagination.setUseUlStyleGridCanPaginate(true);
            currentPagination.setGridCanPaginate(true);
        }
        // Each element is defaulted on its own, independent of whether the other was present.
        if (!isElementCellsMayWrapExists)
        {
            currentPagination.setUseUlStyleCellsMayWrap(true);
            currentPagination.setCellsMayWrap(true);
        }
    }
}
