/*
 * Fills one GridGroup from a Grp section of a SAX stream, taking over the parser's content handler
 * in populateGridGroup until the Grp end tag hands it back to the parent. startElement clears the
 * text buffer, copies the optional uls attribute (false when absent) onto the matching group
 * setting and creates a GridDataOrderColumn for each GrpCol. endElement then stores the buffered
 * text. Two flags, true between the start and end of ShwGrpHdrs and of ShwGrpTots, tell which
 * setting a shared Cndtn or Records child belongs to.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.GridGroup;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Extract the data from a Group
 */
public class GridGroupContentHandler extends SAXContentHandler {
	private GridGroup currentGroup;
	/**
	 * Column most recently opened by GrpCol, which GrpColNm and GrpColSrtDir fill in; those must
	 * come after a GrpCol start or this is still null.
	 */
	private GridDataOrderColumn currentDataOrderCol;
	private boolean inShowGroupHeaders;
	private boolean inShowGroupTotals;
	
	/**
	 * Default constructor
	 */
	public GridGroupContentHandler() {
		super();
	}
	
	/**
	 * Populate a Grid Group
	 * @param parser
	 * @param parent
	 * @param group
	 */
	public void populateGridGroup(XMLReader parser, ContentHandler parent, GridGroup group) {
		this.parent = parent;
		this.parser = parser;
		this.currentGroup = group;
		parser.setContentHandler(this);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {

		this.contents.reset();
		boolean useULStyle = false;
		// Read on every element, but only the names tested below use the value.
		String strUseULStyle = attr.getValue("uls");
		if (strUseULStyle != null) {
			useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
		}
		if(localName.equals("GrpCols")) {
			this.currentGroup.setUseUlStyleGroupColumns(useULStyle);
		} else if(localName.equals("GrpCol")) {
			this.currentDataOrderCol = new GridDataOrderColumn();
			int orderSeq = VRMUtility.convertToInt(attr.getValue("ordSq"), 0);
			this.currentDataOrderCol.setOrderSeq(orderSeq);
			// Added to the group at once, before its name and direction are known, so columns keep
			// document order; convertToInt is given 0 as the fallback order.
			this.currentGroup.addGroupColumn(this.currentDataOrderCol);
		} else if (localName.equals("ShwGrpHdrs")) {
			this.inShowGroupHeaders = true;
			currentGroup.setUseUlStyleShowGroupHeaders(useULStyle);
		} else if (localName.equals("ShwGrpTots")) {
			this.inShowGroupTotals = true;
			currentGroup.setUseUlStyleShowGroupTotals(useULStyle);
		} else if (localName.equals("PBrBfr")) {
			currentGroup.setUseUlStylePageBreakBefore(useULStyle);
		} else if (localName.equals("RptGrpHdrOnPBr")) {
			currentGroup.setUseUlStyleRepeatGroupHeaderOnPageBreak(useULStyle);
		} else if (localName.equals("GrpHdrCntTxt")) {
			currentGroup.setUseUlStyleGroupHeaderContText(useULStyle);
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		
		String strContents = contents.toString();
		
		if(localName.equals("GrpColNm")) {
			this.currentDataOrderCol.setColumnName(strContents.trim());
		}
		else if(localName.equals("GrpColSrtDir")) {
			this.currentDataOrderCol.setOrderDirection(strContents.trim());
		}
		else if(localName.equals("ShwGrpHdrs")) {
			this.inShowGroupHeaders = false;
		}
		else if(localName.equals("ShwGrpTots")) {
			this.inShowGroupTotals = false;
		}
		else if(localName.equals("Cndtn")) {
			// Headers win if both flags were set; with neither set the condition is dropped.
			// Example: inside <ShwGrpTots><Cndtn> x </Cndtn></ShwGrpTots> only inShowGroupTotals
			// is true, so "x" becomes the totals condition.
			if(this.inShowGroupHeaders) {
				this.currentGroup.setShowGroupHeadersCondition(strContents.trim());
			}
			else if(this.inShowGroupTotals) {
				this.currentGroup.setShowGroupTotalsCondition(strContents.trim());
			}
		}
		else if(localName.equals("Records")) {
			if(this.inShowGroupHeaders) {
				// Text goes to convertToInt untrimmed, with 0 as the fallback count.
				this.currentGroup.setShowGroupHeadersRecordCount(VRMUtility.convertToInt(strContents, 0));
			}
			else if(this.inShowGroupTotals) {
				this.currentGroup.setShowGroupTotalsRecordCount(VRMUtility.convertToInt(strContents, 0));
			}
		} else if (localName.equals("PBrBfr")) {
			this.currentGroup.setPageBreakBefore(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("RptGrpHdrOnPBr")) {
			this.currentGroup.setRepeatGroupHeaderOnPageBreak(VRMUtility.convertToBoolean(strContents));
		} else if (localName.equals("GrpHdrCntTxt")) {
			// Unlike the other text values, this one is stored without trimming.
			this.currentGroup.setGroupHeaderContText(strContents);
		}
		else if(localName.equals("Grp")) {
			this.parser.setContentHandler(this.parent);
		}		
	}
}
