/*
 * Parses a grid component's XML into a GridComponent and can write it back as XML. startElement
 * registers shared definitions (colours, fonts, borders) by id and creates each grid part. It
 * attaches the part to gridComponent, then hands the parser to a dedicated sub-handler that fills
 * the part and returns control here when that element closes. Unless one was given, the first
 * element seen becomes initiatedElement, and its end tag runs processElementFinalData and returns
 * the parser to parent. toXML and deepClone work on the parsed result afterwards.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSStringBuilder;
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
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GridComponentContentHandler extends ComponentContentHandler {
	
	private static final long serialVersionUID = 2900800507006617097L;
	
	/**
	 * One sub-handler of each kind is created per instance and reused for every matching element.
	 * This works because each populate call retargets the handler, and it restores this handler
	 * before the next sibling element starts.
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
	

	private GridComponent gridComponent;
	/**
	 * When set, toXML writes this component's XML ahead of gridComponent's.
	 */
	private GridComponent originalGridComponent;

	public GridComponentContentHandler() {
		
	}
	
	/**
	 * tid is passed to the GridComponent being built. Unlike the styleType constructors, this one
	 * leaves the empty flag unset.
	 */
	public GridComponentContentHandler(int tid,
								   XMLReader parser) {
		super(parser);
		gridComponent = new GridComponent(tid);				
	}	
	
	public GridComponentContentHandler(XMLReader parser, String styleType) {
		super(parser,styleType);
		gridComponent = new GridComponent();				
		// Starts out empty, and the first startElement clears the flag, so a handler that never
		// saw an element stays marked empty.
		setEmpty(true);
	}	
	
	public GridComponentContentHandler(int tid,
									    XMLReader parser, 
									    String styleType) 
	{
		super(parser, styleType);
		gridComponent = new GridComponent(tid);	
		setEmpty(true);
	}		

	
	/**
	 * Used as a nested handler: parent gets the parser back when initiatedElement closes.
	 */
	public GridComponentContentHandler(XMLReader parser, 
								   ContentHandler parent, 
								   String initiatedElement,
								   String styleType) {
		super(parser, parent, initiatedElement, styleType);
		gridComponent = new GridComponent();	
		setEmpty(true);
	}

	public GridComponent getGridComponent() {
		return gridComponent;
	}

	public void setGridComponent(GridComponent gridComponent) {
		this.gridComponent = gridComponent;
	}
	
	public void setOriginalGridComponent(GridComponent origGridComponent) {
		this.originalGridComponent = origGridComponent;
	}
	
	
	public void startElement(String namespaceURI, String localName,
			     String qName, Attributes attr)
				throws SAXException {
		
		// Text is gathered per element. Here only the text of MaxSeqNo is read; the sub-handlers
		// read the text of the parts they fill.
		contents.reset();
		
		// A blank initiatedElement is filled from the first element seen. For example, when the
		// outermost element reaches this handler first, its name becomes the one whose close ends
		// this handler's turn.
		if (initiatedElement == null || initiatedElement.trim().equals(""))
			initiatedElement = localName.trim();
		
		// set this flag so that we don't think this object is empty
		setEmpty(false);
		
		// Definitions are put into the maps, keyed by the id attribute, before they are filled, so
		// later elements can refer to them by number. An id that does not convert falls back to 0,
		// and a repeated id is put again under the same key.
		if (localName.equals("Colour")) {
			VRSColour colour = new VRSColour();
			int colourId = VRMUtility.convertToInt(attr.getValue("id"),0);
			colourMap.put(colourId,colour);	
			colourHandler.populateColour(parser, this, colour);
		} else if (localName.equals("FntDef")) {
			VRSFontDefinition fontDef = new VRSFontDefinition();
			int fontDefId = VRMUtility.convertToInt(attr.getValue("id"),0);
			fontDefMap.put(fontDefId,fontDef);	
			fontDefHandler.populateFontDef(parser, this, fontDef);
		} else if (localName.equals("FntFace")) {
			VRSFontFace fontFace = new VRSFontFace();
			int fontFaceId = VRMUtility.convertToInt(attr.getValue("id"),0);
			fontFaceMap.put(fontFaceId, fontFace);
			fontFaceHandler.populateFontFace(parser, this, fontFace);
		} else if (localName.equals("FntStyl")) {
			VRSFontStyle fontStyle = new VRSFontStyle();
			int fontStyleId = VRMUtility.convertToInt(attr.getValue("id"),0);
			fontStyleMap.put(fontStyleId,fontStyle);	
			fontStyleHandler.populateFontStyle(parser, this, fontStyle);
		} else if (localName.equals("BdrDef")) {
			VRSBorderDefinition border = new VRSBorderDefinition();
			int borderId = VRMUtility.convertToInt(attr.getValue("id"),0);
			borderMap.put(borderId, border);
			borderHandler.populateBorder(parser, this, border);
		} else if (localName.equals("GrdSettings")) {  
			GridSettings gridTable = new GridSettings();
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"),0);
			gridTable.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"),0);
			gridTable.setRefSeqNo(refSeqNo);
			gridComponent.setGridSettings(gridTable);
			gridSettingsHandler.populateGridSettings(parser, this, gridTable);
		}  else if (localName.equals("PrcHd")) {  
			GridPrecedingHeading precHead = new GridPrecedingHeading();
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"),0);
			precHead.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"),0);
			precHead.setRefSeqNo(refSeqNo);
			gridComponent.setPrecedingHeading(precHead);
			// Any upgrade of the heading waits for processElementFinalData, because it needs the
			// grid unit of measure, which GrdSettings may supply later in the document.
			precHeadHandler.populatePrecedingHeading(parser, this, precHead);
		}  else if (localName.equals("Pagination")) {  
			GridPagination pagination = new GridPagination();
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"),0);
			pagination.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"),0);
			pagination.setRefSeqNo(refSeqNo);
			gridComponent.setPagination(pagination);
			paginationHandler.populatePagination(parser, this, pagination);
		}  else if (localName.equals("Grp")) {  
			GridGroup group = new GridGroup();
			int level = VRMUtility.convertToInt(attr.getValue("lvl"), 0);
			group.setGroupLevel(level);
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			group.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			group.setRefSeqNo(refSeqNo);
			gridComponent.setGridGroup(group);
			groupHandler.populateGridGroup(parser, this, group);
		}  else if (localName.equals("Row")) {  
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
			// Only rows numbered above 0 are attached, but the row handler still runs so that the
			// Row's children are consumed. With row="0" or a missing row attribute, a GridRow is
			// built and then dropped.
			if (rowNum > 0) {
				gridComponent.setGridRow(row);
			}
			rowHandler.populateGridRow(parser, this, row);			
		}  else if (localName.equals("Col")) {  
			GridColumn column = new GridColumn();
			int colNum  = VRMUtility.convertToInt(attr.getValue("col"), 0);
			column.setColNum(colNum);
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			column.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			column.setRefSeqNo(refSeqNo);
			// The rule for rows also applies here: col must be above 0 for the column to be
			// attached.
			if (colNum > 0) {
				gridComponent.setGridColumn(column);
			}
			columnHandler.populateGridColumn(parser, this, column);			
		}  else if (localName.equals("Cell")) {  
			GridCell cell = new GridCell();
			int rowNum = VRMUtility.convertToInt(attr.getValue("row"), 0);
			cell.setRowNum(rowNum);
			int colNum  = VRMUtility.convertToInt(attr.getValue("col"), 0);
			cell.setColNum(colNum);
			int recordNum = VRMUtility.convertToInt(attr.getValue("rec"), 0);
			cell.setRecordNum(recordNum);
			int recordField = VRMUtility.convertToInt(attr.getValue("recFld"), 0);
			cell.setRecordField(recordField);
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			cell.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			cell.setRefSeqNo(refSeqNo);
			// A cell needs both numbers above 0. A cell with row="3" col="0" is parsed but not
			// attached.
			if (rowNum > 0 && colNum > 0) {
				gridComponent.setGridCell(cell);
			}
			cellHandler.populateGridCell(parser, this, cell);			
		}  else if (localName.equals("NoDt")) {  
			GridNoData noData = new GridNoData();
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			noData.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			noData.setRefSeqNo(refSeqNo);	
			gridComponent.setNoData(noData);		
			noDataHandler.populateGridNoData(parser, this, noData);			
		}  else if (localName.equals("Cp")) {  
			GridCaption caption = new GridCaption();
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"), 0);
			caption.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			caption.setRefSeqNo(refSeqNo);		
			gridComponent.setCaption(caption);
			captionHandler.populateGridCaption(parser, this, caption);			
		}  
	}

	
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		
		// When the initiating element closes, control is passed back
		// to the parent handler
		if (localName.equals(initiatedElement)) {
			// Final data is processed before control returns, so the parent sees the upgraded
			// heading.
			processElementFinalData();
			parser.setContentHandler(parent);
		} else {
			
			String strContents = contents.toString();
			
			if (localName.equals("MaxSeqNo"))
				gridComponent.setMaxSequenceNumber(VRMUtility.convertToInt(strContents,0));
		}
		
	}
	
	/**
	 * Runs once the whole component has been read, by which point both GrdSettings and PrcHd have
	 * been seen in whatever order they appeared. The conversion happens only when the heading
	 * handler reports that the heading XML was upgraded and both parts exist.
	 */
	@Override
	protected void processElementFinalData() {
		// If the preceding heading XML was upgraded, convert it using
		// the grid's unit of measure
		boolean xmlUpgraded = false;
		if (precHeadHandler != null) {
			xmlUpgraded = precHeadHandler.xmlUpgraded();
			if (xmlUpgraded && gridComponent != null) {
				GridSettings gridSettings = gridComponent.getGridSettings();
				GridPrecedingHeading precedingHeading = gridComponent.getPrecedingHeading();
				if (gridSettings != null && precedingHeading != null) {
					precedingHeading.doUpgrade(gridSettings.getGridUnitOfMeasure());
				}
				
			}
		}
	}

	/**
	 * Returns null when gridComponent is null, or when getXML throws VermilionFatalException,
	 * which is printed and swallowed.
	 */
	public VRSStringBuilder toXML() {
		VRSStringBuilder xml = null;
		if (gridComponent != null) {
			try {
				// When there is an original component, its getXML(true) output comes first,
				// followed by the current one's getXML(false), all in one new builder.
				if (this.originalGridComponent != null) {
					xml = new VRSStringBuilder();
					xml.append(this.originalGridComponent.getXML(true));
					xml.append(gridComponent.getXML(false));
				} else {
					xml = gridComponent.getXML(false);
				}				
			} catch (VermilionFatalException e) {
				e.printStackTrace();
				xml = null;
			}
		}
		return xml;
	}
	
	/**
	 * Copies base state through deepCloneBase and deep-clones gridComponent, which must not be
	 * null here, and originalGridComponent when set, so the clone's toXML writes what this
	 * handler's does; the clone's sub-handlers are new instances.
	 */
	public GridComponentContentHandler deepClone() {
		// Clone the object in question...
		GridComponentContentHandler clonedGridComponentContentHandler = new GridComponentContentHandler();
		super.deepCloneBase(clonedGridComponentContentHandler);
		clonedGridComponentContentHandler.gridComponent = gridComponent.deepClone();
		clonedGridComponentContentHandler.originalGridComponent = (originalGridComponent == null) ? null : originalGridComponent.deepClone();
		// Return the cloned object...
		return clonedGridComponentContentHandler;	
	}	
}
