/*
 * Builds a GridComponent for one target id by acting as the top-level SAX handler for a grid's
 * XML. Its startElement recognises each section element, creates the matching data object and
 * copies attributes such as sqNo and rfSqNo into it. It then attaches the object to the component
 * or to an inherited lookup map, and hands the reader to a dedicated sub-handler. That sub-handler
 * consumes the section and returns control at its closing tag. Only MaxSeqNo is read from text
 * here. getGridComponent applies a unit correction to the preceding heading before returning the
 * result.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCaption;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.GridColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.GridGroup;
import com.tordanor.vrs3.reportdefinition.biz.data.GridNoData;
import com.tordanor.vrs3.reportdefinition.biz.data.GridPagination;
import com.tordanor.vrs3.reportdefinition.biz.data.GridPrecedingHeading;
import com.tordanor.vrs3.reportdefinition.biz.data.GridRow;
import com.tordanor.vrs3.reportdefinition.biz.data.GridSettings;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSColour;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses the XML file for a Grid 
 * 
 */
public class GridComponentContentHandler extends ComponentContentHandler {
	/**
	 * One sub-handler per section type, created once and reused. Each populate call replaces its
	 * target, so reuse relies on two sections of the same kind never being open at once.
	 */
	private GridBorderContentHandler borderHandler = new GridBorderContentHandler();
	private GridColourContentHandler colourHandler = new GridColourContentHandler();
	private GridFontContentHandler fontDefHandler = new GridFontContentHandler();
	private GridFontFaceContentHandler fontFaceHandler = new GridFontFaceContentHandler();
	private GridFontStyleContentHandler fontStyleHandler = new GridFontStyleContentHandler();
	private GridSettingsContentHandler gridSettingsHandler = new GridSettingsContentHandler();	
	private GridPrecedingHeadingContentHandler precHeadHandler = new GridPrecedingHeadingContentHandler();	
	private GridPaginationContentHandler paginationHandler = new GridPaginationContentHandler();
	private GridGroupContentHandler groupHandler = new GridGroupContentHandler();
	private GridRowContentHandler rowHandler = new GridRowContentHandler();
	private GridColumnContentHandler columnHandler = new GridColumnContentHandler();
	private GridCellContentHandler cellHandler = new GridCellContentHandler();
	private GridNoDataContentHandler noDataHandler = new GridNoDataContentHandler();
	private GridCaptionContentHandler captionHandler = new GridCaptionContentHandler();
	/**
	 * Created in the constructor and filled in place as sections are parsed; callers reach it
	 * through getGridComponent.
	 */
	private GridComponent gridComponent;
	
	/**
	 * Constructor
	 * 
	 * @param tid The target ID of the GridComponent
	 * @param parser The parser in use
	 */
	public GridComponentContentHandler(int tid, XMLReader parser) {
		// The target id is fixed here. The parser passed to super is the one handed to every
		// sub-handler in startElement.
		super(parser);
		gridComponent = new GridComponent(tid);
	}

	/**
	 * Returns the GridComponent to be generated
	 * 
	 * @return gridComponent
	 */
	public GridComponent getGridComponent() {
		// The check runs on every call, and each run converts the current top and bottom indents
		// again. Call this once, after parsing has finished.
		doPrecHeadingUpgradeCheck();
		return gridComponent;
	}
	
	/**
	 * Checks whether XML upgrade has occurred in the preceding heading
	 * and if so applies new logic to indents
	 */
	private void doPrecHeadingUpgradeCheck() {
		// The flag is read from the sub-handler after the parse, so it reflects the PrcHd element
		// precHeadHandler consumed. When it is set, the component must already hold grid settings
		// and a preceding heading.
		if(precHeadHandler.xmlUpgraded()){ 
			GridPrecedingHeading precHeading = gridComponent.getPrecedingHeading();
			String gridUnitOfMeasure = gridComponent.getGridSettings().getGridUnitOfMeasure();
			// Top and bottom are taken as points and converted to the grid's unit. Left and right
			// ignore any parsed value and become 1 point expressed in that unit.
			precHeading.setHeadingIndentTop(VRMUtility.convertMeasurementUnit("Points", 
					gridUnitOfMeasure, precHeading.getHeadingIndentTop(), true));
			precHeading.setHeadingIndentBottom(VRMUtility.convertMeasurementUnit("Points", 
					gridUnitOfMeasure, precHeading.getHeadingIndentBottom(), true));
			precHeading.setHeadingIndentLeft(VRMUtility.convertMeasurementUnit("Points", 
					gridUnitOfMeasure, 1.0, true));
			precHeading.setHeadingIndentRight(VRMUtility.convertMeasurementUnit("Points", 
					gridUnitOfMeasure, 1.0, true));
		}	
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(String, String, String, Attributes)
	 */
	public void startElement (String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		// Clearing here keeps MaxSeqNo's text free of anything gathered before its start tag.
		contents.reset();
				
		if (localName.equals("Colour")) {
			VRSColour colour = new VRSColour();
			// The id attribute keys the map entry. The object is registered before its content is
			// parsed, so the map holds the same instance the sub-handler goes on to fill.
			int colourId = VRMUtility.convertToInt(attr.getValue("id"), 0);
			colourMap.put(colourId, colour);
			colourHandler.populateColour(parser, this, colour);
		} else if (localName.equals("FntDef")) {
			VRSFontDefinition fontDef = new VRSFontDefinition();
			int fontDefId = VRMUtility.convertToInt(attr.getValue("id"), 0);
			fontDefMap.put(fontDefId, fontDef);
			fontDefHandler.populateFontDef(parser, this, fontDef);	
		} else if (localName.equals("FntFace")) {
			VRSFontFace fontFace = new VRSFontFace();
			int fontFaceId = VRMUtility.convertToInt(attr.getValue("id"), 0);
			fontFaceMap.put(fontFaceId, fontFace);
			fontFaceHandler.populateFontFace(parser, this, fontFace);
		} else if (localName.equals("FntStyl")) {
			VRSFontStyle fontStyle = new VRSFontStyle();
			int fontStyleId = VRMUtility.convertToInt(attr.getValue("id"), 0);
			fontStyleMap.put(fontStyleId, fontStyle);
			fontStyleHandler.populateFontStyle(parser, this, fontStyle);
		} else if (localName.equals("BdrDef")) {
			VRSBorderDefinition border = new VRSBorderDefinition();
			int borderId = VRMUtility.convertToInt(attr.getValue("id"), 0);
			borderMap.put(borderId, border);
			borderHandler.populateBorder(parser, this, border);				
		} else if (localName.equals("GrdSettings")) {
			// Single sections like settings, heading, pagination, group, no-data and caption are
			// attached to the component first, then filled in place by their sub-handler.
			GridSettings gridTable = new GridSettings();
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			gridTable.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			gridTable.setRefSeqNo(refSeqNo);
			gridComponent.setGridSettings(gridTable);
			gridSettingsHandler.populateGridSettings(parser, this, gridTable);
		} else if (localName.equals("PrcHd")) {
			GridPrecedingHeading precHead = new GridPrecedingHeading();
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			precHead.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			precHead.setRefSeqNo(refSeqNo);
			gridComponent.setPrecedingHeading(precHead);
			precHeadHandler.populatePrecedingHeading(parser, this, precHead);
		} else if (localName.equals("Pagination")) {
			GridPagination pagination = new GridPagination();
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			pagination.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			pagination.setRefSeqNo(refSeqNo);
			gridComponent.setPagination(pagination);
			paginationHandler.populatePagination(parser, this, pagination);
		} else if (localName.equals("Grp")) {
			GridGroup group = new GridGroup();
			int level = VRMUtility.convertToInt(attr.getValue("lvl"), 0);
			group.setGroupLevel(level);
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			group.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			group.setRefSeqNo(refSeqNo);
			gridComponent.setGridGroup(group);
			groupHandler.populateGridGroup(parser, this, group);
		} else if (localName.equals("Row")) {
			GridRow row = new GridRow();
			int rowNum = VRMUtility.convertToInt(attr.getValue("row"), 0);
			row.setRowNum(rowNum);
			int recordNum = VRMUtility.convertToInt(attr.getValue("rec"), 0);
			row.setRecordNum(recordNum);
			int grpChgLevel = VRMUtility.convertToInt(attr.getValue("grpChgLvl"), 0);
			row.setGroupChangeLevel(grpChgLevel);
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			row.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			row.setRefSeqNo(refSeqNo);
			// Rows are attached only when row > 0. A row="0" element is still consumed by
			// rowHandler, so its children never reach this handler, but the GridRow is dropped.
			if(rowNum > 0) {
				gridComponent.setGridRow(row);		
			}
			rowHandler.populateGridRow(parser, this, row);
		} else if (localName.equals("Col")) {
			GridColumn column = new GridColumn();
			int colNum = VRMUtility.convertToInt(attr.getValue("col"), 0);
			column.setColNum(colNum);
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			column.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			column.setRefSeqNo(refSeqNo);
			// Same rule for columns: col must convert to a positive number for the column to be
			// kept.
			if(colNum > 0) {
				gridComponent.setGridColumn(column);		
			}
			columnHandler.populateGridColumn(parser, this, column);
		} else if (localName.equals("Cell")) {
			GridCell cell = new GridCell();
			int rowNum = VRMUtility.convertToInt(attr.getValue("row"), 0);
			cell.setRowNum(rowNum);
			int colNum = VRMUtility.convertToInt(attr.getValue("col"), 0);
			cell.setColNum(colNum);
			int recordNum = VRMUtility.convertToInt(attr.getValue("rec"), 0);
			cell.setRecordNum(recordNum);
			int recordField = VRMUtility.convertToInt(attr.getValue("recFld"), 0);
			cell.setRecordField(recordField);
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			cell.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			cell.setRefSeqNo(refSeqNo);
			// A cell needs both coordinates positive. For example, row=2 col=0 is parsed by
			// cellHandler and then discarded.
			if(rowNum > 0 && colNum > 0) {
				gridComponent.setGridCell(cell);		
			}
			cellHandler.populateGridCell(parser, this, cell);
		} else if (localName.equals("NoDt")) {
			GridNoData noData = new GridNoData();
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			noData.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			noData.setRefSeqNo(refSeqNo);
			gridComponent.setNoData(noData);		
			noDataHandler.populateGridNoData(parser, this, noData);	
		} else if (localName.equals("Cp")) {
			GridCaption caption = new GridCaption();
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			caption.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			caption.setRefSeqNo(refSeqNo);
			gridComponent.setCaption(caption);		
			captionHandler.populateGridCaption(parser, this, caption);			
		} 
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String, String)
	 */
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		// Children of delegated sections never reach this method, because the sub-handlers receive
		// every event up to and including the section's closing tag.
		String strContents = contents.toString();
		
		// Component specific elements we handle here
		if (localName.equals("MaxSeqNo")) {
			gridComponent.setMaxSequenceNumber(VRMUtility.convertToInt(strContents, 0));
		} 
	}
}
