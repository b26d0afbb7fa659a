/*
 * Fills one GridCell from the XML of a single cell, using SAX. populateGridCell makes this handler
 * the parser's content handler. From then on, every start tag clears the inherited text buffer and
 * records the tag's "uls" attribute as a per-property flag on the cell. Every end tag converts the
 * buffered text and writes it to the cell. Numeric ids for fonts, colours and borders are resolved
 * through lookup methods on the parent handler. A footnote is built across its child tags and
 * attached only if one of them was seen. The Cell end tag hands the parser back to the parent.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFootnote;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GridCellContentHandler extends SAXContentHandler{

	/**
	 * Target of every setter call, supplied by populateGridCell; it must be set before any event
	 * arrives or each branch fails on null.
	 */
	private GridCell currentCell;
	
	/**
	 * Created fresh at each Footnote start tag and filled by the Fn* end tags, so Fn* elements
	 * must sit inside a Footnote element.
	 */
	private VRSFootnote currentFootnote;
	/**
	 * True once any Fn* child has ended in the current Footnote; it decides whether the footnote
	 * is attached to the cell.
	 */
	private boolean footnotePopulated;
	
	/**
	 * Stores the parent handler, parser and cell, then redirects parser events here until the
	 * matching Cell end tag restores the parent.
	 */
	public void populateGridCell(XMLReader parser,ContentHandler parent,GridCell cell){
		this.parent=parent;
		this.parser=parser;
		this.currentCell=cell;
		// Done last so the fields are already set when the next SAX event reaches this handler.
		parser.setContentHandler(this);
	}
	
	/**
	 * Records only whether each property uses the "uls" style; the values themselves are set in
	 * endElement.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr)
			throws SAXException {
		// Clearing at every start tag means only the text of the innermost element survives to its
		// end tag, so container tags such as Footnote see no useful text.
		contents.reset();
		
		// A missing "uls" attribute counts as false, so every recognised tag overwrites its flag
		// even when the attribute is absent.
		boolean useULStyle=false;
		
		String strUseULStyle=attr.getValue("uls");
		if (strUseULStyle!=null){
			useULStyle=VRMUtility.convertToBoolean(strUseULStyle);
		}

		// One font tag covers face, size and style together. For example, CelFnt with uls="true"
		// followed by CelFntSz with no attribute leaves the size flag false and the face and style
		// flags true.
		if (localName.equals("CelFnt")){
			currentCell.setUseUlStyleCellFontFace(useULStyle);
			currentCell.setUseUlStyleCellFontSize(useULStyle);
			currentCell.setUseUlStyleCellFontStyle(useULStyle);
		}else if (localName.equals("CelFntFace")){
			currentCell.setUseUlStyleCellFontFace(useULStyle);
		}else if (localName.equals("CelFntSz")){
			currentCell.setUseUlStyleCellFontSize(useULStyle);
		}else if (localName.equals("CelFntStyl")){
			currentCell.setUseUlStyleCellFontStyle(useULStyle);
		}else if (localName.equals("CelFntCase")){
			currentCell.setUseUlStyleCellFontCase(useULStyle);
		}else if (localName.equals("CelFGC")){
			currentCell.setUseUlStyleCellFGColour(useULStyle);
		}else if (localName.equals("CelBGC")){
			currentCell.setUseUlStyleCellBGColour(useULStyle);
		}else if (localName.equals("CelHAlgn")){
			currentCell.setUseUlStyleCellHorizAlignment(useULStyle);
		}else if (localName.equals("CelVAlgn")){
			currentCell.setUseUlStyleCellVertAlignment(useULStyle);
		}else if (localName.equals("CelTxtOtn")){
			currentCell.setUseUlStyleCellTextOrientation(useULStyle);
		}else if (localName.equals("CelLnSp")){
			currentCell.setUseUlStyleCellLineSpacing(useULStyle);
		}else if (localName.equals("CelParaSp")){
			currentCell.setUseUlStyleCellParagraphSpacing(useULStyle);
		}else if (localName.equals("CelMgns")){
			currentCell.setUseUlStyleCellMargins(useULStyle);
		}else if (localName.equals("CelTxtWrp")){
			currentCell.setUseUlStyleCellTextWrapping(useULStyle);
		}else if (localName.equals("CelVal")){
			currentCell.setUseUlStyleCellValue(useULStyle);
		}else if (localName.equals("CelValFmt")){
			currentCell.setUseUlStyleCellValueFormat(useULStyle);
		}else if (localName.equals("CelRptCt")){
			currentCell.setUseUlStyleCellRepeatCount(useULStyle);
		}else if (localName.equals("CelBdrs")){
			currentCell.setUseUlStyleCellBorders(useULStyle);
		}else if (localName.equals("CelHideDupVals")){
			currentCell.setUseUlStyleCellHideDupValues(useULStyle);
		}else if (localName.equals("CelRptValsOnPBr")){
			currentCell.setUseUlStyleCellRepeatValuesOnPageBreak(useULStyle);
		}else if (localName.equals("CelRptTxt")){
			currentCell.setUseUlStyleCellRepeatText(useULStyle);
		}else if (localName.equals("CelSpns")){
			currentCell.setUseUlStyleCellSpans(useULStyle);
		}else if (localName.equals("HideRowIfEmpt")){
			currentCell.setUseUlStyleHideRowIfEmpty(useULStyle);
		}else if (localName.equals("HideColIfEmpt")){
			currentCell.setUseUlStyleHideColIfEmpty(useULStyle);
		}else if (localName.equals("Footnote")){
			currentCell.setUseUlStyleFootnote(useULStyle);
			currentFootnote=new VRSFootnote();
			footnotePopulated=false;
			
		}
		
	}

	/**
	 * Converts the buffered text by tag name. Ids are looked up through the parent, and the other
	 * values are trimmed strings, booleans, ints or doubles.
	 */
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		
		// Holds only the text gathered since the last start tag, because startElement resets the
		// buffer.
		String strContents=contents.toString();
		
		if (localName.equals("CelFnt")){
			// A font definition id is split into separate face, size and style values. New face
			// and style objects are built from the definition's name and style rather than taken
			// from the face and style mappings.
			Integer fontId=VRMUtility.convertToInt(strContents,0);
			// The parent must be a ComponentContentHandler, or this cast and the other lookups in
			// this method throw ClassCastException.
			VRSFontDefinition fontDef=((ComponentContentHandler)parent).getMappedFontDef(fontId);
			VRSFontFace fontFace=new VRSFontFace();
			fontFace.setFontName(fontDef.getFontName());
			currentCell.setCellFontFace(fontFace);
			currentCell.setCellFontSize(fontDef.getFontSize());
			VRSFontStyle fontStyle=new VRSFontStyle();
			fontStyle.setFontStyle(fontDef.getFontStyle());
			currentCell.setCellFontStyle(fontStyle);
		}else if (localName.equals("CelFntFace")){
			int fontFaceId=VRMUtility.convertToInt(strContents,0);
			currentCell.setCellFontFace(((ComponentContentHandler)parent).getMappedFontFace(fontFaceId));
		}else if (localName.equals("CelFntSz")){
			currentCell.setCellFontSize(VRMUtility.convertToDouble(strContents,0.0));
		}else if (localName.equals("CelFntStyl")){
			int fontStyleId=VRMUtility.convertToInt(strContents,0);
			currentCell.setCellFontStyle(((ComponentContentHandler)parent).getMappedFontStyle(fontStyleId));
		}else if (localName.equals("CelFntCase")){
			// Text-valued cell settings are trimmed, so surrounding whitespace or line breaks in
			// the XML are dropped.
			currentCell.setCellFontCase(strContents.trim());
		}else if (localName.equals("CelUseRwFntFGC")){
			currentCell.setCellUseRowFontFGColour(VRMUtility.convertToBoolean(strContents));
		}else if (localName.equals("CelFntFGC")){
			int colourId=VRMUtility.convertToInt(strContents,0);
			currentCell.setCellFontFGColour(((ComponentContentHandler)parent).getMappedColour(colourId));
		}else if (localName.equals("CelUseRwFntBGC")){
			currentCell.setCellUseRowFontBGColour(VRMUtility.convertToBoolean(strContents));
		}else if (localName.equals("CelFntBGC")){
			int colourId=VRMUtility.convertToInt(strContents,0);
			currentCell.setCellFontBGColour(((ComponentContentHandler)parent).getMappedColour(colourId));
		}else if (localName.equals("CelHAlgn")){
			currentCell.setCellHorizAlignment(strContents.trim());
		}else if (localName.equals("CelVAlgn")){
			currentCell.setCellVertAlignment(strContents.trim());
		}else if (localName.equals("CelTxtOtn")){
			currentCell.setCellTextOrientation(strContents.trim());
		}else if (localName.equals("CelLnSpFlg")){
			currentCell.setCellLineSpacingFlag(strContents.trim());
		}else if (localName.equals("CelLnSpVal")){
			currentCell.setCellLineSpacingVal(VRMUtility.convertToDouble(strContents,0.0));
		}else if (localName.equals("CelParaSpBfr")){
			currentCell.setCellParagraphSpacingBefore(VRMUtility.convertToDouble(strContents,0.0));
		}else if (localName.equals("CelParaSpAftr")){
			currentCell.setCellParagraphSpacingAfter(VRMUtility.convertToDouble(strContents,0.0));
		}else if (localName.equals("CelTMgn")){
			currentCell.setCellMarginTop(VRMUtility.convertToDouble(strContents,0.0));
		}else if (localName.equals("CelBMgn")){
			currentCell.setCellMarginBottom(VRMUtility.convertToDouble(strContents,0.0));
		}else if (localName.equals("CelLMgn")){
			currentCell.setCellMarginLeft(VRMUtility.convertToDouble(strContents,0.0));
		}else if (localName.equals("CelRMgn")){
			currentCell.setCellMarginRight(VRMUtility.convertToDouble(strContents,0.0));
		}else if (localName.equals("CelTxtWrp")){
			currentCell.setCellTextWrapping(VRMUtility.convertToBoolean(strContents));
		}else if (localName.equals("CelVal")){
			currentCell.setCellValue(strContents.trim());
		}else if (localName.equals("CelValFmt")){
			currentCell.setCellValueFormat(strContents.trim());
		}else if (localName.equals("CelRptCt")){
			// The repeat count is kept as trimmed text, not converted to a number as the row and
			// column spans are.
			currentCell.setCellRepeatCount(strContents.trim());
		}else if (localName.equals("CelTBdr")){
			int borderId=VRMUtility.convertToInt(strContents,0);
			currentCell.setCellBorderTop(((ComponentContentHandler)parent).getMappedBorder(borderId));
			
		}else if (localName.equals("CelBBdr")){
			int borderId=VRMUtility.convertToInt(strContents,0);
			currentCell.setCellBorderBottom(((ComponentContentHandler)parent).getMappedBorder(borderId));
		}else if (localName.equals("CelLBdr")){
			int borderId=VRMUtility.convertToInt(strContents,0);
			currentCell.setCellBorderLeft(((ComponentContentHandler)parent).getMappedBorder(borderId));
		}else if (localName.equals("CelRBdr")){
			int borderId=VRMUtility.convertToInt(strContents,0);
			currentCell.setCellBorderRight(((ComponentContentHandler)parent).getMappedBorder(borderId));
		}else if (localName.equals("CelHideDupVals")){
			currentCell.setCellHideDupValues(VRMUtility.convertToBoolean(strContents));
		}else if (localName.equals("CelRptValsOnPBr")){
			currentCell.setCellRepeatValuesOnPageBreak(VRMUtility.convertToBoolean(strContents));
		}else if (localName.equals("CelRptTxt")){
			// Unlike the other text settings, the repeat text is stored untrimmed, so its
			// whitespace is kept exactly as it appears in the XML.
			currentCell.setCellRepeatText(strContents);
		}else if (localName.equals("CelRwSpn")){
			currentCell.setCellRowSpan(VRMUtility.convertToInt(strContents,0));
		}else if (localName.equals("CelColSpn")){
			currentCell.setCellColSpan(VRMUtility.convertToInt(strContents,0));
		}else if (localName.equals("HideRowIfEmpt")){
			currentCell.setHideRowIfEmpty(VRMUtility.convertToBoolean(strContents));
		}else if (localName.equals("HideColIfEmpt")){
			currentCell.setHideColIfEmpty(VRMUtility.convertToBoolean(strContents));
		}else if (localName.equals("FnTxt")){
			// Every footnote child marks the footnote as populated. The footnote texts are stored
			// untrimmed.
			footnotePopulated=true;
			currentFootnote.setFootnoteText(strContents);
		}else if (localName.equals("FnSymTyp")){
			footnotePopulated=true;
			currentFootnote.setFootnoteSymType(strContents);
		}else if (localName.equals("FnSym")){
			footnotePopulated=true;
			currentFootnote.setFootnoteSymbol(strContents);
		}else if (localName.equals("FnPos")){
			footnotePopulated=true;
			currentFootnote.setFootnotePos(strContents);
		}else if (localName.equals("FnFnt")){
			footnotePopulated=true;
			int fontId=VRMUtility.convertToInt(strContents,0);
			VRSFontDefinition fontDef=((ComponentContentHandler)parent).getMappedFontDef(fontId);
			VRSFontFace fontFace=new VRSFontFace();
			fontFace.setFontName(fontDef.getFontName());
			currentFootnote.setFootnoteFontFace(fontFace);
			currentFootnote.setFootnoteFontSize(fontDef.getFontSize());
			VRSFontStyle fontStyle=new VRSFontStyle();
			fontStyle.setFontStyle(fontDef.getFontStyle());
			currentFootnote.setFootnoteFontStyle(fontStyle);
		}else if (localName.equals("FnFntFace")){
			footnotePopulated=true;
			int fontFaceId=VRMUtility.convertToInt(strContents,0);
			currentFootnote.setFootnoteFontFace(((ComponentContentHandler)parent).getMappedFontFace(fontFaceId));
		}else if (localName.equals("FnFntSz")){
			footnotePopulated=true;
			currentFootnote.setFootnoteFontSize(VRMUtility.convertToDouble(strContents,0.0));
		}else if (localName.equals("FnFntStyl")){
			footnotePopulated=true;
			int fontStyleId=VRMUtility.convertToInt(strContents,0);
			currentFootnote.setFootnoteFontStyle(((ComponentContentHandler)parent).getMappedFontStyle(fontStyleId));
		}else if (localName.equals("FnFntFGC")){
			footnotePopulated=true;
			int colourId=VRMUtility.convertToInt(strContents,0);
			currentFootnote.setFootnoteFontFGColour(((ComponentContentHandler)parent).getMappedColour(colourId));
		}else if (localName.equals("Footnote")){
			// An empty Footnote element, such as <Footnote uls="true"/>, still sets the cell's
			// footnote flag but leaves any footnote already on the cell unchanged.
			if (footnotePopulated){
				currentCell.setFootnote(currentFootnote);
			}
		}else if (localName.equals("Cell")){
			// Ends this handler's part of the parse: later events, including any that follow in
			// the same document, go to the parent handler.
			parser.setContentHandler(parent);
		}
		
	}

	
}
