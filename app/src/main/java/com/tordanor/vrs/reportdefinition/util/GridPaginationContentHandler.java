/*
 * Fills a GridPagination from one pagination element of the report definition XML by taking over
 * the parser's content handler until that element closes. startElement copies each child's uls
 * attribute into the matching use-UL-style flag, and endElement converts the element's text into
 * the matching setting. The handler records whether GrdCanPgnt and CelsMayWrp were present,
 * because when the Pagination element closes both settings and their uls flags default to true if
 * absent. Only then is the parser handed back to the parent handler.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridPagination;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses grid pagination portion of report definition xml
 */
public class GridPaginationContentHandler extends SAXContentHandler {

	/**
	 * Handler that owned the parser before populatePagination; restored after defaults are
	 * applied.
	 */
	private ContentHandler parent;

	private GridPagination currentPagination;
	
	/**
	 * Names of the defaultable elements seen in the current pagination element; only GrdCanPgnt
	 * and CelsMayWrp are ever added.
	 */
	private List<String> currentPaginationDefaultElementCheckList = new ArrayList<String>();

	/**
	 * Call this when the parser reaches the pagination element; values land in the given
	 * pagination object.
	 */
	public void populatePagination(XMLReader parser, ContentHandler parent, GridPagination pagination) {
		this.parent = parent;
		this.parser = parser;

		this.currentPagination = pagination;

		parser.setContentHandler(this);
		// A new list for each call, so elements seen while parsing an earlier grid do not suppress
		// the defaults for this one.
		currentPaginationDefaultElementCheckList = new ArrayList<String>();
	}

  @Override
  public void startElement(String namespaceURI, String localName, String qName, Attributes attr)
		throws SAXException {

		// Clears the text buffer so an end tag sees only the text read since the latest start tag.
		contents.reset();
		// A missing uls attribute counts as false.
		boolean useULStyle = false;
		String strUseULStyle = attr.getValue("uls");
		if (strUseULStyle != null) {
			useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
		}
		if (localName.equals("GrdCanPgnt")) { 
			currentPagination.setUseUlStyleGridCanPaginate(useULStyle);
		} else if (localName.equals("CelsMayWrp")) {
			currentPagination.setUseUlStyleCellsMayWrap(useULStyle);
		} else if (localName.equals("RptPrcHdOnPBr")) {
			currentPagination.setUseUlStyleRepeatPrecedingHeadingOnPageBreak(useULStyle);
		} else if (localName.equals("PrcHdContTxt")) {
			currentPagination.setUseUlStylePrecedingHeadingContText(useULStyle);
		} else if (localName.equals("RptHdrRwsOnPBr")) {
			currentPagination.setUseUlStyleRepeatHeaderRowsOnPageBreak(useULStyle);
		} else if (localName.equals("KpGrpsTgthr")) {
			currentPagination.setUseUlStyleKeepGroupsTogether(useULStyle);
		} else if (localName.equals("MinDtWdws")) {
			currentPagination.setUseUlStyleMinDataWidows(useULStyle);
		} else if (localName.equals("MinDtOrphs")) {
			currentPagination.setUseUlStyleMinDataOrphans(useULStyle);
		} else if (localName.equals("MaxRwsFstPg")) {
			currentPagination.setUseUlStyleMaxRowsFirstPage(useULStyle);
		} else if (localName.equals("MaxRwsOthPgs")) {
			currentPagination.setUseUlStyleMaxRowsOtherPages(useULStyle);
		} else if (localName.equals("MaxHtFstPg")) {
			currentPagination.setUseUlStyleMaxHeightFirstPage(useULStyle);
		} else if (localName.equals("MaxHtOthPgs")) {
			currentPagination.setUseUlStyleMaxHeightOtherPages(useULStyle);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		String strContents = contents.toString();
		
		if (localName.equals("GrdCanPgnt")) { 
			// Records presence before the value is set; once present, the parsed value stands even
			// if it is false.
			currentPaginationDefaultElementCheckList.add("GrdCanPgnt");
			currentPagination.setGridCanPaginate(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("CelsMayWrp")) {
			currentPaginationDefaultElementCheckList.add("CelsMayWrp");
			currentPagination.setCellsMayWrap(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("RptPrcHdOnPBr")) {
			// The remaining settings are not tracked, so an absent element leaves whatever the
			// pagination object already held.
			currentPagination.setRepeatPrecedingHeadingOnPageBreak(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("PrcHdContTxt")) {
			currentPagination.setPrecedingHeadingContText(strContents);
		} else if (localName.equals("RptHdrRwsOnPBr")) {
			currentPagination.setRepeatHeaderRowsOnPageBreak(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("KpGrpsTgthr")) {
			currentPagination.setKeepGroupsTogether(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("MinDtWdws")) {
			currentPagination.setMinDataWidows(VRMUtility.convertToInt(strContents, 0));
		} else if (localName.equals("MinDtOrphs")) {
			currentPagination.setMinDataOrphans(VRMUtility.convertToInt(strContents, 0));
		} else if (localName.equals("MaxRwsFstPg")) {
			currentPagination.setMaxRowsFirstPage(VRMUtility.convertToInt(strContents, 0));
		} else if (localName.equals("MaxRwsOthPgs")) {
			currentPagination.setMaxRowsOtherPages(VRMUtility.convertToInt(strContents, 0));
		} else if (localName.equals("MaxHtFstPg")) {
			// Heights are parsed as doubles with 0.0 as the fallback value; row counts above use
			// int with 0.
			currentPagination.setMaxHeightFirstPage(VRMUtility.convertToDouble(strContents, 0.0));
		} else if (localName.equals("MaxHtOthPgs")) {
			currentPagination.setMaxHeightOtherPages(VRMUtility.convertToDouble(strContents, 0.0));
		} else if (localName.equals("ManPgBr")) {
			// Each ManPgBr element adds another page break, so repeated elements accumulate in
			// document order.
			currentPagination.addManualPagebreak(VRMUtility.convertToInt(strContents, 0));
		} else if (localName.equals("Pagination")) {
			// Defaults must be applied before the handler switch, so the parent sees a finished
			// pagination object.
			processCurrentPaginationDefaultElements();
			parser.setContentHandler(parent);
		}
  }
  
	/**
	 * Defaults grid-can-paginate and cells-may-wrap to true when their elements were absent.
	 */
	private void processCurrentPaginationDefaultElements() {
		// Example: a Pagination element holding only MaxRwsFstPg leaves the list empty, so both
		// checks fail and grid-can-paginate, cells-may-wrap and their uls flags are all set to
		// true.
		boolean isElementGridCanPaginateExists = currentPaginationDefaultElementCheckList.contains("GrdCanPgnt");
		boolean isElementCellsMayWrapExists = currentPaginationDefaultElementCheckList.contains("CelsMayWrp");

		if (!isElementGridCanPaginateExists) {
			currentPagination.setUseUlStyleGridCanPaginate(true);
			currentPagination.setGridCanPaginate(true);
		}
		if (!isElementCellsMayWrapExists) {
			currentPagination.setUseUlStyleCellsMayWrap(true);
			currentPagination.setCellsMayWrap(true);
		}
	}
}
