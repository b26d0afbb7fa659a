/*
 * Fills a GridGroup from one group element of the report definition XML by taking over the
 * parser's content handler until that element closes. startElement reads each child's uls
 * attribute into the matching use-UL-style flag and opens a new group column for every GrpCol.
 * endElement writes the text collected for each element into the group or into the open column.
 * Two in-flags route the shared Cndtn and Records children to the headers or totals settings, and
 * the closing Grp tag hands the parser back to the caller's handler.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.GridGroup;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses grid group portion of report definition xml
 */
public class GridGroupContentHandler extends SAXContentHandler {

	/**
	 * Handler that owned the parser before populateGridGroup; it is restored when Grp ends so the
	 * outer document keeps parsing.
	 */
	private ContentHandler parent;

	private GridGroup currentGroup;
	/**
	 * Column opened by the latest GrpCol start tag; the GrpColNm and GrpColSrtDir end tags write
	 * into it, so they must appear inside a GrpCol.
	 */
	private GridDataOrderColumn currentDataOrderCol;

	/**
	 * Each flag is true only between the start and end tag of its block, ShwGrpHdrs or ShwGrpTots,
	 * and tells endElement where Cndtn and Records belong.
	 */
	private boolean inShowGroupHeaders;
	private boolean inShowGroupTotals;

	/**
	 * Call this when the parser reaches the group element; from then on events come here and every
	 * value lands in the given gridGroup, which the caller keeps.
	 */
	public void populateGridGroup(XMLReader parser, ContentHandler parent, GridGroup gridGroup) {
		this.parent = parent;
		this.parser = parser;

		this.currentGroup = gridGroup;

		parser.setContentHandler(this);
	}
	
	/**
	 * For the report definition XML
	 * <Grp uls='1'><GrpCols uls='1'><GrpCol ordSq='102'><GrpColNm>Cit</GrpColNm><GrpColSrtDir>A</GrpColSrtDir></GrpCol><GrpCol ordSq='101'><GrpColNm>Zip</GrpColNm><GrpColSrtDir>A</GrpColSrtDir></GrpCol></GrpCols><ShwGrpHdrs uls='0'><Cndtn></Cndtn><Records>10</Records></ShwGrpHdrs><ShwGrpTots uls='1'><Cndtn></Cndtn><Records>10</Records></ShwGrpTots><PBrBfr uls='1'>1</PBrBfr><RptGrpHdrOnPBr uls='1'>1</RptGrpHdrOnPBr><GrpHdrCntTxt uls='1'><![CDATA[ #()]]></GrpHdrCntTxt></Grp>
	 */
  @Override
  public void startElement(String namespaceURI, String localName, String qName, Attributes attr)
		throws SAXException {

		// Clears the text buffer at every start tag, so at an end tag it holds only text read
		// since the latest start tag, which for a leaf element is its content.
		contents.reset();
		// A missing uls attribute counts as false.
		boolean useULStyle = false;
		String strUseULStyle = attr.getValue("uls");
		if (strUseULStyle != null) {
			useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
		}
		if (localName.equals("GrpCols")) {
			currentGroup.setUseUlStyleGroupColumns(useULStyle);
		} else if (localName.equals("GrpCol")) {
			currentDataOrderCol = new GridDataOrderColumn();
			// 0 is passed as the fallback value; ordSq='102' gives 102.
			int orderSeq = VRMUtility.convertToInt(attr.getValue("ordSq"),0); 
			currentDataOrderCol.setOrderSeq(orderSeq);
			// The column is added before its name and direction are read, so columns keep document
			// order and later end tags fill them in place; in the sample, Cit (102) comes before
			// Zip (101).
			currentGroup.addGroupColumn(currentDataOrderCol);
		} else if (localName.equals("ShwGrpHdrs")) {
			inShowGroupHeaders = true;
			currentGroup.setUseUlStyleShowGroupHeaders(useULStyle);
		} else if (localName.equals("ShwGrpTots")) {
			inShowGroupTotals = true;
			currentGroup.setUseUlStyleShowGroupTotals(useULStyle);
		} else if (localName.equals("PBrBfr")) {
			currentGroup.setUseUlStylePageBreakBefore(useULStyle);
		} else if (localName.equals("RptGrpHdrOnPBr")) {
			currentGroup.setUseUlStyleRepeatGroupHeaderOnPageBreak(useULStyle);
		} else if (localName.equals("GrpHdrCntTxt")) {
			currentGroup.setUseUlStyleGroupHeaderContText(useULStyle);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		String strContents = contents.toString();
		
		if (localName.equals("GrpColNm")) {
			currentDataOrderCol.setColumnName(strContents.trim());
		} else if (localName.equals("GrpColSrtDir")) {
			currentDataOrderCol.setOrderDirection(strContents.trim());
		} else if (localName.equals("ShwGrpHdrs")) {
			inShowGroupHeaders = false;
		} else if (localName.equals("ShwGrpTots")) {
			inShowGroupTotals = false;
		} else if (localName.equals("Cndtn")) {
			// Outside both blocks the condition is dropped.
			if (inShowGroupHeaders) {
				currentGroup.setShowGroupHeadersCondition(strContents.trim());
			} else if (inShowGroupTotals) {
				currentGroup.setShowGroupTotalsCondition(strContents.trim());
			}
		} else if (localName.equals("Records")) {
			if (inShowGroupHeaders) {
				currentGroup.setShowGroupHeadersRecordCount(VRMUtility.convertToInt(strContents, 0));
			} else if (inShowGroupTotals) {
				currentGroup.setShowGroupTotalsRecordCount(VRMUtility.convertToInt(strContents, 0));
			}
		} else if (localName.equals("PBrBfr")) {
			currentGroup.setPageBreakBefore(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("RptGrpHdrOnPBr")) {
			currentGroup.setRepeatGroupHeaderOnPageBreak(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("GrpHdrCntTxt")) {
			// Stored untrimmed, unlike the column fields, so a leading space as in ' #()' is kept.
			currentGroup.setGroupHeaderContText(strContents);
		} else if (localName.equals("Grp")) {
			parser.setContentHandler(parent);
		}
  }
}
