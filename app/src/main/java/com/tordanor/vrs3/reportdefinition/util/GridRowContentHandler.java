/*
 * Fills one GridRow from a SAX stream while this handler holds the parser. populateGridRow clears
 * the row's colour lists and its element-seen flags, then takes over as content handler. Start
 * tags record the optional "uls" flag, and for the four hide-if elements they also note that the
 * element was present. End tags convert the buffered text into row properties. When the Row
 * element closes, defaults are applied for hide-if elements that were absent, and the parser is
 * returned to the parent.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridRow;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Utility class to populate a grid row from an XML structure
 */
public class GridRowContentHandler extends SAXContentHandler {
	
	private GridRow currentRow;
	
	/**
	 * Record which hide-if elements appeared in the current Row, so
	 * processCurrentRowDefaultElements fills in only the ones that were absent; they are reset per
	 * row by populateGridRow.
	 */
	boolean elementHideIfGridPt1Exists;
	boolean elementHideIfNotGridPt1Exists;
	boolean elementHideIfPgTopExists;
	boolean elementHideIfNotPgTopExists;
	
	/**
	 * Sets up this content handler to begin populating a grid row
	 * @param parser the XMLReader being used for parsing
	 * @param parent the ContentHandler that has passed control to this instance
	 * @param row the grid row to be populated
	 */
	public void populateGridRow(
			XMLReader parser,
			ContentHandler parent,
			GridRow row)
	{
		// Colour lists are cleared first because RwFntFGC and RwFntBGC append to them; without
		// this, colours left on a reused row would precede the parsed ones.
		this.parent = parent;
		this.parser = parser;
		currentRow = row;
		currentRow.removeRowFontBGColours();
		currentRow.removeRowFontFGColours();
		elementHideIfGridPt1Exists = false;
		elementHideIfNotGridPt1Exists = false;
		elementHideIfPgTopExists = false;
		elementHideIfNotPgTopExists = false;
		parser.setContentHandler(this);
	}

	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr)
		throws SAXException 
	{
		// Clears the inherited text buffer so each end tag sees only the text that came after the
		// most recent start tag.
		contents.reset();

		//get the ulstyle parameter
		boolean useULStyle = false;
		// A missing "uls" attribute yields false for whichever flag the element sets.
		String strUseULStyle = attr.getValue("uls");
		if(strUseULStyle != null){
			useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
		}
		
		if (localName.equals("RwFntFGCs")){
			currentRow.setUseUlStyleRowFontFGColours(useULStyle);			
		}else if (localName.equals("RwFntBGCs")){
			currentRow.setUseUlStyleRowFontBGColours(useULStyle);			
		}else if (localName.equals("RwHt")){
			currentRow.setUseUlStyleRowHeight(useULStyle);
		}else if (localName.equals("RwBdrs")){
			currentRow.setUseUlStyleRowBorders(useULStyle);
		}else if (localName.equals("RwSpAbvCel")){
			currentRow.setUseUlStyleRowSpacingAboveCell(useULStyle);
		}else if (localName.equals("RwSpBlwCel")){
			currentRow.setUseUlStyleRowSpacingBelowCell(useULStyle);
		}else if (localName.equals("SpBtwRws")){
			currentRow.setUseUlStyleSpacingBetweenRows(useULStyle);
		}else if (localName.equals("HideIfEmpt")){
			currentRow.setUseUlStyleHideIfEmpty(useULStyle);				
		}else if (localName.equals("HideIfGridPt1")){
			// Presence is noted here, at the start tag, so a hide-if element with empty text still
			// counts as supplied.
			elementHideIfGridPt1Exists = true;
			currentRow.setUseUlStyleHideIfGridPt1(useULStyle);				
		}else if (localName.equals("HideIfNotGridPt1")){
			elementHideIfNotGridPt1Exists = true;
			currentRow.setUseUlStyleHideIfNotGridPt1(useULStyle);				
		}else if (localName.equals("HideIfPgTop")){
			elementHideIfPgTopExists = true;
			currentRow.setUseUlStyleHideIfPgTop(useULStyle);				
		}else if (localName.equals("HideIfNotPgTop")){
			elementHideIfNotPgTopExists = true;
			currentRow.setUseUlStyleHideIfNotPgTop(useULStyle);				
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException{
		
		String strContents = contents.toString();
		
		if (localName.equals("RwTyp")){ 
			currentRow.setRowType(strContents.trim());
			
		} else if (localName.equals("RwGrpLvl")) {
			currentRow.setGroupLevel(VRMUtility.convertToInt(strContents, 0));
			
		} else if (localName.equals("RwFntFGC")) {
			// Each RwFntFGC element appends one mapped colour, so the list keeps document order;
			// the parent must be a ComponentContentHandler for the lookup.
			int colourId = VRMUtility.convertToInt(strContents, 0);
			
			currentRow.addRowFontFGColour(
					((ComponentContentHandler)parent).getMappedColour(colourId));
			
		} else if (localName.equals("RwFntBGC")) {
			int colourId = VRMUtility.convertToInt(strContents, 0);
			currentRow.addRowFontBGColour(
					((ComponentContentHandler)parent).getMappedColour(colourId));
			
		}else if (localName.equals("RwAutoHt")){
			currentRow.setRowAutoHeight(VRMUtility.convertToBoolean(strContents));

		}else if (localName.equals("RwHtFix")){
			currentRow.setRowHeightFixed(VRMUtility.convertToDouble(strContents,0.0));
			
		}else if (localName.equals("RwTBdr")){
			int borderId = VRMUtility.convertToInt(strContents, 0);
			currentRow.setRowTopBorder(
					((ComponentContentHandler)parent).getMappedBorder(borderId));
			
		}else if (localName.equals("RwBBdr")){
			int borderId = VRMUtility.convertToInt(strContents, 0);
			currentRow.setRowBottomBorder(
					((ComponentContentHandler)parent).getMappedBorder(borderId));
			
		}else if (localName.equals("RwSpAbvCel")){
			currentRow.setRowSpacingAboveCell(VRMUtility.convertToDouble(strContents,0.0));
			
		}else if (localName.equals("RwSpBlwCel")){
			currentRow.setRowSpacingBelowCell(VRMUtility.convertToDouble(strContents,0.0));
			
		}else if (localName.equals("SpBtwRws")){
			currentRow.setSpacingBetweenRows(VRMUtility.convertToDouble(strContents,0.0));
				
		}else if (localName.equals("HideIfEmpt")){
			currentRow.setHideIfEmpty(VRMUtility.convertToBoolean(strContents));
			
		}else if (localName.equals("HideIfGridPt1")){
			currentRow.setHideIfGridPt1(VRMUtility.convertToBoolean(strContents));
			
		}else if (localName.equals("HideIfNotGridPt1")){
			currentRow.setHideIfNotGridPt1(VRMUtility.convertToBoolean(strContents));
			
		}else if (localName.equals("HideIfPgTop")){
			currentRow.setHideIfPgTop(VRMUtility.convertToBoolean(strContents));
			
		}else if (localName.equals("HideIfNotPgTop")){
			currentRow.setHideIfNotPgTop(VRMUtility.convertToBoolean(strContents));
				
		}else if (localName.equals("Row")){
			// Defaults run before control returns, while the existence flags still describe this
			// row; the parent then receives all later events.
			processCurrentRowDefaultElements();
			parser.setContentHandler(parent);
		}
	}
	
	/**
	 * Depends on RwTyp having been read. Example: a Header row whose XML lacks HideIfNotGridPt1
	 * ends with that flag's uls true and its value false, while a HideIfPgTop read from the XML is
	 * kept as parsed.
	 */
	private void processCurrentRowDefaultElements(){
		//set default values for the hide-if details missing from the XML
		//for Header/GroupHeader rows; other rows have them all cleared
		String rowType = currentRow.getRowType();
		// Header rows default the two grid-part flags and the not-page-top flag; their page-top
		// flag is never defaulted here.
		if (rowType.equals("Header")){
			if (!elementHideIfGridPt1Exists){
				currentRow.setUseUlStyleHideIfGridPt1(true);
				currentRow.setHideIfGridPt1(false);
			}
			if (!elementHideIfNotGridPt1Exists){
				currentRow.setUseUlStyleHideIfNotGridPt1(true);
				currentRow.setHideIfNotGridPt1(false);				
			}
			if (!elementHideIfNotPgTopExists){
				currentRow.setUseUlStyleHideIfNotPgTop(true);
				currentRow.setHideIfNotPgTop(false);
			}
		}else if (rowType.equals("GroupHeader")){
			// GroupHeader rows default only the two page-top flags, leaving the grid-part flags as
			// parsed or unset.
			if (!elementHideIfPgTopExists){
				currentRow.setUseUlStyleHideIfPgTop(true);
				currentRow.setHideIfPgTop(false);				
			}			
			if (!elementHideIfNotPgTopExists){
				currentRow.setUseUlStyleHideIfNotPgTop(true);
				currentRow.setHideIfNotPgTop(false);
			}
		}else{
			// Every other row type has all four hide-if values and their style flags forced off,
			// whatever the XML said.
			currentRow.setUseUlStyleHideIfGridPt1(false);
			currentRow.setHideIfGridPt1(false);
			currentRow.setUseUlStyleHideIfNotGridPt1(false);
			currentRow.setHideIfNotGridPt1(false);
			currentRow.setUseUlStyleHideIfPgTop(false);
			currentRow.setHideIfPgTop(false);
			currentRow.setUseUlStyleHideIfNotPgTop(false);
			currentRow.setHideIfNotPgTop(false);
		}
	}
}
