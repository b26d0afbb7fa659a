/*
 * Fills one GridColumn from the children of a Col element. GridComponentContentHandler creates the
 * column, sets its number and sequence attributes, and calls populateGridColumn, which routes the
 * nested events here. Start tags may carry a uls attribute, saved as a per-setting flag on the
 * column. End tags supply the values themselves, and the closing Col tag gives the reader back to
 * the parent.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridColumn;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses a Col element from the XML file
 * 
 */
public class GridColumnContentHandler extends SAXContentHandler {
	/**
	 * Must be a ComponentContentHandler, because the border branches cast it to resolve border
	 * ids.
	 */
	private ContentHandler parent;
	private GridColumn currentColumn;		
	
	/**
	 * Populates the supplied column definition
	 * 
	 * @param parser The SAX parser
	 * @param parent The parent ContentHandler
	 * @param gridColumn The gridColumn to be filled
	 */
	public void populateGridColumn(XMLReader parser, ContentHandler parent, GridColumn gridColumn) {
		this.parent = parent;
		this.parser = parser;
		this.currentColumn = gridColumn;
		parser.setContentHandler(this);
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(String, String, String, Attributes)
	 */
	public void startElement (String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		contents.reset();
		
		// For certain elements, we set whether to use the UlStyle
		boolean useULStyle = false;
		String strUseULStyle = attr.getValue("uls");
		if(strUseULStyle != null) {
			useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
		}
		
		// ColSpLOfCel, ColSpROfCel, SpBtwCols and HideIfEmpt are handled twice: the flag comes
		// from the start tag here, the value from the text in endElement.
		if(localName.equals("ColWd")) {
			currentColumn.setUseUlStyleColWidth(useULStyle);
		} else if (localName.equals("ColBdrs")) {
			currentColumn.setUseUlStyleColBorders(useULStyle);
		} else if (localName.equals("ColSpLOfCel")) {
			currentColumn.setUseUlStyleColSpacingLeftOfCell(useULStyle);
		} else if (localName.equals("ColSpROfCel")) {
			currentColumn.setUseUlStyleColSpacingRightOfCell(useULStyle);
		} else if (localName.equals("SpBtwCols")) {	
			currentColumn.setUseUlStyleSpacingBetweenCols(useULStyle);
		} else if (localName.equals("HideIfEmpt")) {
			currentColumn.setUseUlStyleHideIfEmpty(useULStyle);
		} 
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String, String)
	 */
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		String strContents = contents.toString();
		
		if(localName.equals("ColAutoWd")) {
			currentColumn.setColAutoWidth(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("ColWdFix")) {
			currentColumn.setColWidthFixed(VRMUtility.convertToDouble(strContents, 0.0));
		} else if (localName.equals("ColLBdr")) {
			// The text is a border id, not a border. For example, <ColLBdr>3</ColLBdr> passes 3 to
			// the parent's getMappedBorder and stores whatever that returns.
			int borderId = VRMUtility.convertToInt(strContents, 0);
			currentColumn.setColLeftBorder(((ComponentContentHandler)parent).getMappedBorder(borderId));
		} else if (localName.equals("ColRBdr")) {
			int borderId = VRMUtility.convertToInt(strContents, 0);
			currentColumn.setColRightBorder(((ComponentContentHandler)parent).getMappedBorder(borderId));
		} else if (localName.equals("ColSpLOfCel")) {
			currentColumn.setColSpacingLeftOfCell(VRMUtility.convertToDouble(strContents, 0.0));
		} else if (localName.equals("ColSpROfCel")) {
			currentColumn.setColSpacingRightOfCell(VRMUtility.convertToDouble(strContents, 0.0));
		} else if (localName.equals("SpBtwCols")) {	
			currentColumn.setSpacingBetweenCols(VRMUtility.convertToDouble(strContents, 0.0));
		} else if (localName.equals("HideIfEmpt")) {
			currentColumn.setHideIfEmpty(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("Col")) {
			// Matches the column's own closing tag, so nested elements with other names never end
			// the delegation early.
			parser.setContentHandler(parent);
		} 
	}
}
