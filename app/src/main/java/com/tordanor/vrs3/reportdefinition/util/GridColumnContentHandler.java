/*
 * Fills one GridColumn from the children of a Col element, which GridComponentContentHandler hands
 * over through populateGridColumn. The parser returns to that parent when Col closes. Start tags
 * read the optional uls flag for six setting groups, end tags read the text values, and border ids
 * are resolved through the parent.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridColumn;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GridColumnContentHandler extends SAXContentHandler {

	private GridColumn currentColumn;
	
	public GridColumnContentHandler() {
	
	}
	
	public void populateGridColumn(XMLReader parser, ContentHandler parent, GridColumn column) {
		this.parent = parent;
		this.parser = parser;
		currentColumn = column;		
		parser.setContentHandler(this);
	}		

	public void startElement(String namespaceURI, String localName,
			     String qName, Attributes attr)
				throws SAXException {
		contents.reset();
		// A missing uls attribute leaves the flag false, so the matching setUseUlStyle setter
		// receives false.
		boolean useULStyle = false;
		String strUseULStyle = attr.getValue("uls");			
		if (strUseULStyle != null) {
			useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
		}			
		
		// ColWd and ColBdrs only carry the flag here, because endElement has no branch for them.
		// Their values arrive through the ColAutoWd, ColWdFix, ColLBdr and ColRBdr elements.
		if (localName.equals("ColWd")) {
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
	
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		String strContents = contents.toString();
		if (localName.equals("ColAutoWd"))
			currentColumn.setColAutoWidth(VRMUtility.convertToBoolean(strContents));
		else if (localName.equals("ColWdFix"))
			currentColumn.setColWidthFixed(VRMUtility.convertToDouble(strContents,0.0));
		else if (localName.equals("ColLBdr")) {
			// The parent must be a ComponentContentHandler or this cast fails. The border id in
			// the text is looked up through its getMappedBorder; GridComponentContentHandler
			// registers border definitions by id in borderMap as BdrDef elements start.
			int borderId = VRMUtility.convertToInt(strContents,0);
			currentColumn.setColLeftBorder(((ComponentContentHandler)parent).getMappedBorder(borderId));
		} else if (localName.equals("ColRBdr")) {
			int borderId = VRMUtility.convertToInt(strContents,0);
			currentColumn.setColRightBorder(((ComponentContentHandler)parent).getMappedBorder(borderId));
		} else if (localName.equals("ColSpLOfCel"))
			currentColumn.setColSpacingLeftOfCell(VRMUtility.convertToDouble(strContents,0.0));
		else if (localName.equals("ColSpROfCel"))
			currentColumn.setColSpacingRightOfCell(VRMUtility.convertToDouble(strContents,0.0));
		else if (localName.equals("SpBtwCols"))
			currentColumn.setSpacingBetweenCols(VRMUtility.convertToDouble(strContents,0.0));
		else if (localName.equals("HideIfEmpt"))
			currentColumn.setHideIfEmpty(VRMUtility.convertToBoolean(strContents));		
		else if (localName.equals("Col"))
			parser.setContentHandler(parent);				
	}
}
