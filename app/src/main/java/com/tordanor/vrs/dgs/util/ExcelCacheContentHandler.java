/*
 * Fills an ExcelCacheData with cell values from a stream of sheet, c, v, m and k elements, keeping
 * only the sheet and cells that fall inside the query range read in the constructor. startElement
 * records the sheet or cell coordinates and decides whether they are kept. endElement captures the
 * v, m and k text and, when a c element closes, builds a cell value into a per-row buffer. A
 * change of row or the end of a sheet flushes that buffer into ecData. In read-until-blank mode, a
 * flush of a row with no value in the check column drops that row and sets a flag that makes both
 * callbacks ignore everything after it.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheData;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheValue;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler used with the ExcelXLSXReader class.
 * 
 * Loads the cells described by the sheet, c, v, m and k elements into the given ExcelCacheData,
 * restricted to the query range of the ExcelCacheData when one is set.
 * 
 * Cells are buffered row by row. When reading until blank, reading stops at the first row
 * that has no value in the check column.
 */
public class ExcelCacheContentHandler  extends SAXContentHandler
{
	
	/**
	 * Logger.
	 */
	private static Log		log  = LogFactory.getLog(ExcelCacheContentHandler.class);

	private static final String SHEET_TAG = "sheet";
	private static final String CELL_TAG = "c";
	private static final String VALUE_TAG = "v"; 
	private static final String COMMENT_TAG = "m";
	private static final String KEY_TAG = "k";
	
	/**
	 * Serves both as the source of the query settings and as the sink that receives every flushed
	 * cell.
	 */
	private ExcelCacheData ecData;
	private String currSheetNm;
	private int currSheetNb;
	private int currRow;
	private int currCol;
	private String currDataType;
	private String currVal;
	private String currComm;
	private String currKey;
	private boolean doCurrCell;
	private boolean doCurrSheet;
	private int lastRow;
	private boolean stopReadingRows=false;
	/**
	 * Keyed by column number, so a second cell with the same column in one row replaces the first.
	 */
	private HashMap rowCache=new HashMap();
	private boolean isQuery=false;
	private String qSheet=null;
	private int qrStart;
	private int qrEnd;
	private int qcStart;
	private int qcEnd;
	private boolean qReadUntilBlank;
	private int qColReadUntilBlank;

	
	public ExcelCacheContentHandler(ExcelCacheData ecData){
		this.ecData = ecData;
		
		// Without a query range, isQuery stays false and every sheet and cell is kept.
		if(ecData.getQueryRange()!=null){
			ExcelRange excelRange= new ExcelRange(ecData.getQueryRange());
			qSheet = excelRange.getSheetName();
			qrStart=excelRange.getStartRow();
			qrEnd=excelRange.getEndRow();
			qcStart=excelRange.getStartCol();
			qcEnd=excelRange.getEndCol();
			isQuery=true;
			qReadUntilBlank=ecData.isQueryReadUntilBlank();
			qColReadUntilBlank=ecData.getQueryColReadUntilBlank();
		}
	}
	
	
	/**
	 * Called at the start of each element.
	 * Reads the sheet and cell attributes and decides whether the current sheet and cell are to be read.
	 */
	public void startElement(String namespaceURI, String localName, String qName, org.xml.sax.Attributes attr) throws SAXException {
		// Once set, this flag is never cleared, so the rest of the document, including any later
		// sheets, is skipped.
		if(stopReadingRows)
			return;
		// Cleared at every start tag so that the text captured at the end of v, m or k belongs
		// only to that element.
		contents.reset();
		if(localName.equals(SHEET_TAG)) {
			currSheetNm = attr.getValue("n");
			currSheetNb = Integer.parseInt(attr.getValue("i"));
			doCurrSheet=true;
			if(isQuery){
				// A range with no sheet name reads only the sheet numbered 1.
				if(qSheet==null){
					if(currSheetNb!=1)
						doCurrSheet=false;
				}else{
					if(!currSheetNm.equalsIgnoreCase(qSheet))
						doCurrSheet=false;
				}
			}
		} else if(localName.equals(CELL_TAG) && doCurrSheet) {
			currRow = Integer.parseInt(attr.getValue("r"));
			currCol = Integer.parseInt(attr.getValue("c"));
			currDataType = attr.getValue("d");
			currVal = null;
			currComm = null;
			currKey = null;
			doCurrCell=true;
			if(isQuery){
				if(qSheet==null){
					if(currSheetNb!=1)
						doCurrCell=false;
				}else{
					if(!currSheetNm.equalsIgnoreCase(qSheet))
						doCurrCell=false;
				}
				if(doCurrCell){
					// A qcEnd or qrEnd of 0 or less means no upper bound. Example: with qrStart
					// 10, qrEnd 67, qcStart 2 and qcEnd 2, a cell at row 70, column 2 passes the
					// column tests but is dropped, unless read-until-blank is on, in which case
					// the end row is ignored and the blank check decides where reading stops.
					if(currRow>=qrStart && currCol>=qcStart && (qcEnd<=0 || currCol<=qcEnd)){
						if(!qReadUntilBlank && qrEnd>0 && currRow>qrEnd)
							doCurrCell=false;
					}else
						doCurrCell=false;					
				}
			}
				
		} 
	}

	
	/**
	 * Called at the end of each element.
	 * Stores the value, comment and key of the current cell and buffers the cell once it is complete.
	 * contents holds the text read between the element tags.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(doCurrSheet && doCurrCell && !stopReadingRows) {
			String strContents = contents.toString();
			
			if(localName.equals(VALUE_TAG)) {
				currVal = strContents.length()==0 ? null : strContents;
			}else if(localName.equals(COMMENT_TAG)) {
				currComm = strContents.length()==0 ? null : strContents;
			}else if(localName.equals(KEY_TAG)) {
				currKey = strContents.length()==0 ? null : strContents;
			}else if(localName.equals(CELL_TAG)) {
				// lastRow starts at 0, so the first kept cell does not flush anything; every later
				// change of row pushes the previous row to ecData before buffering the new one.
				if(currRow!=lastRow){
					if(lastRow!=0)
						flushRowCache();
					lastRow=currRow;
				}
				ExcelCacheValue ecv = ecData.createCellValue(currSheetNm, currSheetNb, currRow, currCol, currVal, currDataType, currComm, currKey);			
				rowCache.put(new Integer(currCol), ecv);			
			}
		} 
		// Flushes the last buffered row of the sheet, which no row change would otherwise flush.
		if(doCurrSheet && localName.equals(SHEET_TAG)) {
			flushRowCache();
		}
	}

	private void flushRowCache(){
		if(qReadUntilBlank){
			// A row is treated as blank when its check column was never buffered, or when it was
			// buffered with a null value.
			ExcelCacheValue ecv = (ExcelCacheValue)rowCache.get(new Integer(qColReadUntilBlank));
			try{
				if(ecv==null || ecv.getCellValue()==null){
					rowCache.clear();
					stopReadingRows=true;
				}
			}catch(VermilionFatalException vfe){
				log.error("Fatal Error in flushRowCache of ExcelCacheContentHandler:" + vfe.getMessage(), vfe);
			}
		}
		// A blank row found in read-until-blank mode is discarded rather than added.
		if(rowCache==null || stopReadingRows)
			return;
		
		ArrayList alRows = new ArrayList(rowCache.values());		
		for(int i=0;i<alRows.size();i++){
			ExcelCacheValue ecv = (ExcelCacheValue)alRows.get(i);
			ecData.addCellValue(ecv);
		}
		rowCache.clear();
	
	}
}
