/*
 * Collects the string names used for grid report definitions as public static final constants,
 * with no methods and no instance state, so callers read them as GridXMLTags.X. The inline section
 * comments group them by grid part: attribute values, grid settings, caption, heading, row,
 * footnote, no-data text, preceding heading, columns, rows, groups, styles, borders, cells, page
 * breaks and selectors. Within each family the values are short abbreviations built on a shared
 * prefix, and collection names are mostly plural forms of their item names.
 */
package com.tordanor.vrs.reportdefinition.util;

public class GridXMLTags {

	//Attribute Values
	public static final String ID_ATTR = "id";
	/**
	 * Attribute values start with a lowercase letter, while every _TAG value below starts with an
	 * uppercase one; that first-letter case is the only thing separating some attribute values
	 * from tag values.
	 */
	public static final String GRP_CHG_LVL_ATTR = "grpChgLvl";
	public static final String GRP_LVL_ROW_ATTR = "gLvlRow";
	public static final String LEVEL_ATTR = "lvl";
	public static final String ORDERSEQ_ATTR = "ordSq";
	public static final String RECORDFIELD_ATTR = "recFld";
	public static final String RECORDNUM_ATTR = "rec";
	public static final String REFSEQNO_ATTR = "rfSqNo";
	/**
	 * Differs from ROW_TAG ("Row") only by case; XML names are case-sensitive, so the two stay
	 * distinct, but any case-insensitive comparison would treat them as one.
	 */
	public static final String ROWNUM_ATTR = "row";
	public static final String SEQNO_ATTR = "sqNo";
	public static final String SEQ_ATTR = "seq";
	/**
	 * Differs from COLUMN_TAG ("Col") only by case, the same situation as ROWNUM_ATTR and ROW_TAG.
	 */
	public static final String COLNUM_ATTR = "col";
	public static final String USEUNDERLYINGSTYLE_ATTR = "uls";
	
	//Grid attributes
	public static final String	GRIDALIGNMENT_TAG = "GrdAlgn";
	/**
	 * GrdHtAuto and GrdHtFix sit beside the plain GrdHt; the same Auto/Fix pairing recurs for rows
	 * (RwAutoHt, RwHtFix) and columns (ColAutoWd, ColWdFix), but the word order differs between
	 * the grid names and the other two.
	 */
	public static final String	GRIDHEIGHTAUTO_TAG = "GrdHtAuto";
	public static final String	GRIDHEIGHTFIXED_TAG = "GrdHtFix";
	public static final String	GRIDHEIGHT_TAG = "GrdHt";
	public static final String	GRIDLEFTINDENT_TAG = "GrdLInd";
	public static final String	GRIDRIGHTINDENT_TAG = "GrdRInd";
	/**
	 * Show-data and limit-data each come as a trio: the base name plus Flg and Recs appended to
	 * the whole base, so GrdShwDt gives GrdShwDtFlg and GrdShwDtRecs.
	 */
	public static final String	GRIDSHOWDATA_TAG = "GrdShwDt";
	public static final String	GRIDSHOWDATAFLAG_TAG = "GrdShwDtFlg";
	public static final String	GRIDSHOWDATARECORDS_TAG = "GrdShwDtRecs";
	public static final String	GRIDLIMITDATA_TAG = "GrdLmtDt";
	public static final String	GRIDLIMITDATAFLAG_TAG = "GrdLmtDtFlg";
	public static final String	GRIDLIMITDATARECORDS_TAG = "GrdLmtDtRecs";
	public static final String	GRIDCUSTPROC_TAG = "GrdPrc";
	public static final String	GRIDDATAORDER_TAG = "GrdDtOrd";
	/**
	 * Data order nests by suffix: GrdDtOrd, then GrdDtOrdCol, then GrdDtOrdColNm and
	 * GrdDtOrdSrtDir; the group column names further down (GrpCol, GrpColNm, GrpColSrtDir) follow
	 * the same shape.
	 */
	public static final String	GRIDDATAORDERCOLUMN_TAG = "GrdDtOrdCol";
	public static final String	GRIDDATAORDERCOLUMNNAME_TAG = "GrdDtOrdColNm";
	public static final String	GRIDDATAORDERSORTDIRECTION_TAG = "GrdDtOrdSrtDir";
	public static final String	GRIDREPORTSECTION_TAG = "GrdRptSec";
	public static final String	GRIDTOCENTRY_TAG = "GrdTOC";
	public static final String	GRIDWIDTH_TAG = "GrdWd";
	public static final String	GRIDUNITOFMEASURE_TAG = "GrdUOM";
	public static final String	GRIDSETTINGS_TAG = "GrdSettings";
	
	/**
	 * These three are tab-aligned and GrdRptColsGAP ends in an upper-case GAP, unlike its
	 * neighbours; copy the string exactly when matching it.
	 */
	public static final String	GRIDREPORTUSECOLUMNS_TAG 	= "GrdRptUseCols";
	public static final String	GRIDREPORTNUMBERCOL_TAG 	= "GrdRptNoCols";
	public static final String	GRIDREPORTCOLSGAP_TAG 		= "GrdRptColsGAP";
	
	//Grid Caption Attributes
	public static final String	CAPTION_TAG = "Cp";
	/**
	 * Caption font names are built as Cp + Fnt + a part suffix (BGC, Case, Face, FGC, Sz, Styl);
	 * the heading (Hd), no-data (NoDt) and cell (Cel) families repeat this suffix set, and the
	 * footnote (Fn) family uses only Face, FGC, Sz and Styl.
	 */
	public static final String	CAPTIONALIGNMENT_TAG = "CpAlgn";
	public static final String	CAPTIONFONT_TAG = "CpFnt";
	public static final String	CAPTIONFONTBGCOLOUR_TAG = "CpFntBGC";
	public static final String	CAPTIONFONTCASE_TAG = "CpFntCase";
	public static final String	CAPTIONFONTFACE_TAG = "CpFntFace";
	public static final String	CAPTIONFONTFGCOLOUR_TAG = "CpFntFGC";
	public static final String	CAPTIONFONTSIZE_TAG = "CpFntSz";
	public static final String	CAPTIONFONTSTYLE_TAG = "CpFntStyl";
	public static final String	CAPTIONTEXT_TAG = "CpTxt";
	/**
	 * Hiding and showing are separate names rather than one flag with two values; the same
	 * Hide/Shw split appears for the preceding heading (HidePrcHd, ShwPrcHd).
	 */
	public static final String	HIDECAPTION_TAG = "HideCp";
	public static final String	SHOWCAPTION_TAG = "ShwCp";
	
	//Grid Heading Attributes
	public static final String	HEADINGALIGNMENT_TAG = "HdAlgn";
	public static final String	HEADINGBORDERS_TAG = "HdBdrs";
	/**
	 * Borders put the side letter before Bdr (HdBBdr, HdLBdr), whereas indents put a two-letter
	 * side after Ind (HdIndBm, HdIndLt, HdIndRt, HdIndTp), so the two families cannot be built
	 * from one side code.
	 */
	public static final String	HEADINGBOTTOMBORDER_TAG = "HdBBdr";
	public static final String	HEADINGBOTTOMINDENT_TAG = "HdIndBm";
	public static final String	HEADINGFONT_TAG = "HdFnt";
	public static final String	HEADINGFONTBGCOLOUR_TAG = "HdFntBGC";
	public static final String	HEADINGFONTCASE_TAG = "HdFntCase";
	public static final String	HEADINGFONTFACE_TAG = "HdFntFace";
	public static final String	HEADINGFONTFGCOLOUR_TAG = "HdFntFGC";
	public static final String	HEADINGFONTSIZE_TAG = "HdFntSz";
	public static final String	HEADINGFONTSTYLE_TAG = "HdFntStyl";
	public static final String	HEADINGHEIGHT_TAG = "HdHt";
	/**
	 * Height, line spacing and width each have a parent name plus Type and Val children:
	 * HdHt/HdHtType/HdHtVal, HdLnSp/HdLnSpType/HdLnSpVal and HdWd/HdWdType/HdWdVal.
	 */
	public static final String	HEADINGHEIGHTTYPE_TAG = "HdHtType";
	public static final String	HEADINGHEIGHTVAL_TAG = "HdHtVal";
	public static final String	HEADINGHORIZALIGNMENT_TAG = "HdHAlgn";
	public static final String	HEADINGINDENTS_TAG = "HdInds";
	public static final String	HEADINGLEFTBORDER_TAG = "HdLBdr";
	public static final String	HEADINGLEFTINDENT_TAG = "HdIndLt";
	public static final String	HEADINGLINESPACING_TAG = "HdLnSp";
	public static final String	HEADINGLINESPACINGTYPE_TAG = "HdLnSpType";
	public static final String	HEADINGLINESPACINGVAL_TAG = "HdLnSpVal";
	public static final String	HEADINGRIGHTBORDER_TAG = "HdRBdr";
	public static final String	HEADINGRIGHTINDENT_TAG = "HdIndRt";
	/**
	 * The bare heading name Hd is the prefix of every other heading value in this section, so a
	 * prefix match on it would also hit all of those.
	 */
	public static final String	HEADING_TAG = "Hd";
	public static final String	HEADINGTOPBORDER_TAG = "HdTBdr";
	public static final String	HEADINGTOPINDENT_TAG = "HdIndTp";
	public static final String	HEADINGVERTALIGNMENT_TAG = "HdVAlgn";
	public static final String	HEADINGWIDTH_TAG = "HdWd";
	public static final String	HEADINGWIDTHTYPE_TAG = "HdWdType";
	public static final String	HEADINGWIDTHVAL_TAG = "HdWdVal";
	
	//Grid Row Attributes
	public static final String	ROW_TAG = "Row";
	public static final String	ROWAUTOHEIGHT_TAG = "RwAutoHt";
	public static final String	ROWBORDERS_TAG = "RwBdrs";
	public static final String	ROWBOTTOMBORDER_TAG = "RwBBdr";
	public static final String	ROWHEIGHT_TAG = "RwHt";	
	public static final String	ROWHEIGHTFIXED_TAG = "RwHtFix";
	public static final String	ROWFONTBGCOLOUR_TAG = "RwFntBGC";
	/**
	 * Singular and plural forms differ only by a trailing s: RwFntBGC and RwFntBGCs, RwFntFGC and
	 * RwFntFGCs.
	 */
	public static final String	ROWFONTBGCOLOURS_TAG = "RwFntBGCs";
	public static final String	ROWFONTFGCOLOUR_TAG = "RwFntFGC";
	public static final String	ROWFONTFGCOLOURS_TAG = "RwFntFGCs";
	public static final String	ROWSPACINGABOVECELL_TAG = "RwSpAbvCel";
	public static final String	ROWSPACINGBELOWCELL_TAG = "RwSpBlwCel";
	public static final String	ROWTOPBORDER_TAG = "RwTBdr";
	public static final String	ROWTYPE_TAG = "RwTyp";
	public static final String	ROWGROUPLEVEL_TAG = "RwGrpLvl";
	public static final String	HIDEROWIFEMPTY_TAG = "HideRowIfEmpt";
	
	//Grid Footnote Attributes
	public static final String	FOOTNOTEFONT_TAG = "FnFnt";
	public static final String	FOOTNOTEFONTFACE_TAG = "FnFntFace";
	public static final String	FOOTNOTEFONTFGCOLOUR_TAG = "FnFntFGC";
	public static final String	FOOTNOTEFONTSIZE_TAG = "FnFntSz";
	public static final String	FOOTNOTEFONTSTYLE_TAG = "FnFntStyl";
	public static final String	FOOTNOTEPOS_TAG = "FnPos";
	/**
	 * The footnote element name is spelled out as Footnote, unlike the Fn prefix carried by the
	 * footnote attribute names around it.
	 */
	public static final String	FOOTNOTE_TAG = "Footnote";
	public static final String	FOOTNOTESYMBOL_TAG = "FnSym";
	public static final String	FOOTNOTESYMTYPE_TAG = "FnSymTyp";
	public static final String	FOOTNOTETEXT_TAG = "FnTxt";
	
	//Grid No Data text Attributes
	public static final String	NODATAFONT_TAG = "NoDtFnt";
	public static final String	NODATAFONTBGCOLOUR_TAG = "NoDtFntBGC";
	public static final String	NODATAFONTCASE_TAG = "NoDtFntCase";
	public static final String	NODATAFONTFACE_TAG = "NoDtFntFace";
	public static final String	NODATAFONTFGCOLOUR_TAG = "NoDtFntFGC";
	public static final String	NODATAFONTSIZE_TAG = "NoDtFntSz";
	public static final String	NODATAFONTSTYLE_TAG = "NoDtFntStyl";
	public static final String	NODATA_TAG = "NoDt";
	public static final String	NODATATEXTALIGNMENT_TAG = "NoDtTxtAlgn";
	public static final String	NODATATEXT_TAG = "NoDtTxt";
	public static final String	SHOWNODATA_TAG = "ShwNoDt";
	/**
	 * Listed under the no-data section, but its value carries no NoDt prefix.
	 */
	public static final String	HIDETOTALS_TAG = "HideTots";
	
	//Grid Preceding Heading
	public static final String PRECEDINGHEADING_TAG = "PrcHd";
	public static final String PAGINATION_TAG = "Pagination";
	public static final String HIDEPRECEDINGHEADING_TAG = "HidePrcHd";
	/**
	 * Most hide conditions come as pairs with a Not variant (HideIfGridPt1/HideIfNotGridPt1,
	 * HideIfPgTop/HideIfNotPgTop); HideIfEmpt is a different string from HideRowIfEmpt and
	 * HideColIfEmpt.
	 */
	public static final String HIDEIFEMPTY_TAG = "HideIfEmpt";
	public static final String HIDEIFGRIDPT1_TAG = "HideIfGridPt1";
	public static final String HIDEIFNOTGRIDPT1_TAG = "HideIfNotGridPt1";
	public static final String HIDEIFPGTOP_TAG = "HideIfPgTop";
	public static final String HIDEIFNOTPGTOP_TAG = "HideIfNotPgTop";
	public static final String SHOWPRECEDINGHEADING_TAG = "ShwPrcHd";
	public static final String PRECEDINGHEADINGCONTTEXT_TAG = "PrcHdContTxt";
	/**
	 * PBr is the page-break abbreviation shared by RptPrcHdOnPBr, RptHdrRwsOnPBr, RptGrpHdrOnPBr,
	 * CelRptValsOnPBr and PBrBfr, while the manual page-break names use PgBr instead.
	 */
	public static final String REPEATPRECEDINGHEADINGONPAGEBREAK_TAG = "RptPrcHdOnPBr";
	
	public static final String	SPACINGAFTER_TAG = "SpAftr";
	public static final String	SPACINGBEFORE_TAG = "SpBfr";
	public static final String	SPACINGBETWEENCOLS_TAG = "SpBtwCols";
	public static final String	SPACINGBETWEENROWS_TAG = "SpBtwRws";
	
	//Column Headings
	public static final String HIDEHEADERS_TAG = "HideHdrs";
	public static final String REPEATHEADERROWSONPAGEBREAK_TAG = "RptHdrRwsOnPBr";
	
	//Column Collection
	public static final String COLAUTOWIDTH_TAG = "ColAutoWd";
	/**
	 * Collection names pair with item names by a plural ending: Cols/Col, as with Rows/Row,
	 * Grps/Grp, GrpCols/GrpCol, CellStyles/CellStyle, RowStyles/RowStyle, Colours/Colour and
	 * ManPgBrs/ManPgBr; Fonts has no matching singular constant.
	 */
	public static final String COLUMNS_TAG = "Cols";
	public static final String COLUMN_TAG = "Col";
	public static final String COLWIDTH_TAG = "ColWd";
	public static final String COLWIDTHFIXED_TAG = "ColWdFix";
	public static final String COLSPACINGLEFTOFCELL_TAG = "ColSpLOfCel";
	public static final String COLSPACINGRIGHTOFCELL_TAG = "ColSpROfCel";
	public static final String COLBORDERS_TAG = "ColBdrs";
	public static final String COLLEFTBORDER_TAG = "ColLBdr";
	public static final String COLRIGHTBORDER_TAG = "ColRBdr";	
	public static final String HIDECOLIFEMPTY_TAG = "HideColIfEmpt";
	
	//Row Collection
	public static final String ROWS_TAG = "Rows";
	public static final String CELLS_TAG = "Cells";
	public static final String RECORDS_TAG = "Records";
	public static final String KEEPGROUPSTOGETHER_TAG = "KpGrpsTgthr";
	public static final String REPEATGROUPHEADERONPAGEBREAK_TAG = "RptGrpHdrOnPBr";
	public static final String SHOWGROUPHEADERS_TAG = "ShwGrpHdrs";
	public static final String SHOWGROUPTOTALS_TAG = "ShwGrpTots";
	/**
	 * MinDtOrphs and MinDtWdws are listed with the row collection names.
	 */
	public static final String MINDATAORPHANS_TAG = "MinDtOrphs";
	public static final String MINDATAWIDOWS_TAG = "MinDtWdws";
	
	//Grid Group Collections
	public static final String GROUPS_TAG = "Grps";
	public static final String GROUP_TAG = "Grp";
	public static final String GROUPCOLUMNS_TAG = "GrpCols";
	public static final String GROUPCOLUMN_TAG = "GrpCol";
	public static final String GROUPCOLUMNNAME_TAG = "GrpColNm";
	public static final String GROUPCOLUMNSORTDIRECTION_TAG = "GrpColSrtDir";
	public static final String GROUPHEADERCONTTEXT_TAG = "GrpHdrCntTxt";
	/**
	 * GrdCanPgnt and CelsMayWrp sit among the group names although their values use the Grd and
	 * Cels prefixes.
	 */
	public static final String GRIDCANPAGINATE_TAG = "GrdCanPgnt";
	public static final String CELLSMAYWRAP_TAG = "CelsMayWrp";
	
	//Grid Styles
	public static final String CELLSTYLE_TAG = "CellStyle";
	public static final String CELLSTYLES_TAG = "CellStyles";
	public static final String COLOURS_TAG = "Colours";
	public static final String COLOUR_TAG = "Colour";
	/**
	 * Colour component names are the single letters A, B, G and R plus Pat and Pic; the same A is
	 * also SELECTOR_AUTO_TAG, so the value alone does not tell which constant produced it.
	 */
	public static final String COLOURAUTO_TAG = "A";
	public static final String COLOURB_TAG = "B";
	public static final String COLOURG_TAG = "G";
	public static final String COLOURPATTERN_TAG = "Pat";
	public static final String COLOURPICTURE_TAG = "Pic";
	public static final String COLOURR_TAG = "R";
	/**
	 * General font names use a plain Fnt prefix, without the Cp, Hd, Cel or other part prefixes
	 * seen in the per-part families.
	 */
	public static final String FONTBOLD_TAG = "FntBold";
	public static final String FONTDEFINITION_TAG = "FntDef";
	public static final String FONTFACE_TAG = "FntFace";
	
	public static final String FONTFACES_TAG = "FntFaces";
	public static final String FONTITALIC_TAG = "FntItl";
	public static final String FONTNAME_TAG = "FntNm";
	public static final String FONTS_TAG = "Fonts";
	public static final String FONTSHADOW_TAG = "FntShd";
	public static final String FONTSIZE_TAG = "FntSz";
	public static final String FONTSTRIKE_TAG = "FntStrk";
	public static final String FONTSTYLE_TAG = "FntStyl";
	public static final String FONTSTYLES_TAG = "FntStyls";
	public static final String FONTSUB_TAG = "FntSub";
	public static final String FONTSUPER_TAG = "FntSup";
	public static final String FONTUNDERLINE_TAG = "FntUl";
	public static final String STYLE_TAG = "Style";
	public static final String ROWSTYLE_TAG = "RowStyle";
	public static final String ROWSTYLES_TAG = "RowStyles";
	public static final String CONDITION_TAG = "Cndtn";
	
	//Borders
	public static final String BORDERS_TAG = "Borders";
	/**
	 * Border definition names follow Bdr + part (BdrClr, BdrLnSt, BdrWt), and BdrDef pairs with
	 * FntDef as the definition names for borders and fonts.
	 */
	public static final String BORDERDEFINITION_TAG = "BdrDef";
	public static final String BORDERCOLOUR_TAG = "BdrClr";
	public static final String BORDERLINESTYLE_TAG = "BdrLnSt";
	public static final String BORDERWEIGHT_TAG = "BdrWt";
	
	//Cell Attributes
	public static final String CELL_TAG = "Cell";
	public static final String CELLBGCOLOUR_TAG = "CelBGC";
	public static final String CELLFGCOLOUR_TAG = "CelFGC";
	public static final String CELLVALUE_TAG = "CelVal";
	public static final String CELLHIDEDUPVALUES_TAG = "CelHideDupVals";
	public static final String CELLVALUEFORMAT_TAG = "CelValFmt";
	public static final String CELLHORIZALIGNMENT_TAG = "CelHAlgn";
	public static final String CELLVERTALIGNMENT_TAG = "CelVAlgn";
	public static final String CELLTOPBORDER_TAG = "CelTBdr";
	public static final String CELLRIGHTBORDER_TAG = "CelRBdr";
	public static final String CELLBOTTOMBORDER_TAG = "CelBBdr";
	public static final String CELLLEFTBORDER_TAG = "CelLBdr";
	public static final String CELLTOPMARGIN_TAG = "CelTMgn";
	public static final String CELLRIGHTMARGIN_TAG = "CelRMgn";
	public static final String CELLBOTTOMMARGIN_TAG = "CelBMgn";
	public static final String CELLLEFTMARGIN_TAG = "CelLMgn";
	/**
	 * Spans, margins and borders each also have a plural group name (CelSpns, CelMgns, CelBdrs)
	 * further down, beside the per-side or per-axis names here.
	 */
	public static final String CELLROWSPAN_TAG = "CelRwSpn";
	public static final String CELLCOLSPAN_TAG = "CelColSpn";
	public static final String CELLTEXTWRAPPING_TAG = "CelTxtWrp";
	public static final String CELLTEXTORIENTATION_TAG = "CelTxtOtn";
	public static final String CELLFONT_TAG = "CelFnt";
	public static final String CELLFONTBGCOLOUR_TAG = "CelFntBGC";
	public static final String CELLFONTCASE_TAG = "CelFntCase";
	public static final String CELLFONTFACE_TAG = "CelFntFace";
	public static final String CELLFONTFGCOLOUR_TAG = "CelFntFGC";
	public static final String CELLFONTSIZE_TAG = "CelFntSz";
	public static final String CELLFONTSTYLE_TAG = "CelFntStyl";
	public static final String CELLREPEATCOUNT_TAG = "CelRptCt";
	public static final String CELLREPEATTEXT_TAG = "CelRptTxt";
	public static final String CELLREPEATVALUESONPAGEBREAK_TAG = "CelRptValsOnPBr";
	public static final String CELLBORDERS_TAG = "CelBdrs";
	public static final String CELLMARGINS_TAG = "CelMgns";
	public static final String CELLSPANS_TAG = "CelSpns";
	/**
	 * These mirror the row font colour names RwFntFGC and RwFntBGC with a CelUse prefix.
	 */
	public static final String CELLUSEROWFONTFGCOLOUR_TAG = "CelUseRwFntFGC";
	public static final String CELLUSEROWFONTBGCOLOUR_TAG = "CelUseRwFntBGC";
	public static final String CELLPARAGRAPHSPACINGAFTER_TAG = "CelParaSpAftr";
	public static final String CELLPARAGRAPHSPACINGBEFORE_TAG = "CelParaSpBfr";
	public static final String CELLPARAGRAPHSPACING_TAG = "CelParaSp";
	public static final String CELLLINESPACINGVAL_TAG = "CelLnSpVal";
	/**
	 * Paragraph and line spacing each have a parent (CelParaSp, CelLnSp) with children; cell line
	 * spacing pairs Val with Flg, where heading line spacing pairs Val with Type.
	 */
	public static final String CELLLINESPACINGFLAG_TAG = "CelLnSpFlg";
	public static final String CELLLINESPACING_TAG = "CelLnSp";
	
	public static final String PAGEBREAKBEFORE_TAG = "PBrBfr";
	public static final String MANUALPAGEBREAK_TAG = "ManPgBr";
	public static final String MANUALPAGEBREAKS_TAG = "ManPgBrs";
	
	/**
	 * Page limits pair a MaxHt or MaxRws measure with FstPg or OthPgs, giving four combinations;
	 * MaxSeqNo spells Seq, where the sqNo attribute value does not.
	 */
	public static final String MAXHEIGHTFIRSTPAGE_TAG = "MaxHtFstPg";
	public static final String MAXHEIGHTOTHERPAGES_TAG = "MaxHtOthPgs";
	public static final String MAXROWSFIRSTPAGE_TAG = "MaxRwsFstPg";
	public static final String MAXROWSOTHERPAGES_TAG = "MaxRwsOthPgs";
	public static final String MAXSEQNO_TAG = "MaxSeqNo";
	
	//User defined Selectors
	public static final String SELECTOR_TOP_TAG = "Top";
	public static final String SELECTOR_LEFT_TAG = "Left";
	public static final String SELECTOR_RIGHT_TAG = "Right";
	public static final String SELECTOR_BOTTOM_TAG = "Bottom";
	public static final String SELECTOR_LINE_TAG = "Line";
	public static final String SELECTOR_DEFAULT_TAG = "Default";
	public static final String SELECTOR_TYPE_TAG = "Type";
	public static final String SELECTOR_COLORS_TAG = "Colors";
	public static final String SELECTOR_COLOR_TAG = "Color";
	/**
	 * Shares the value A with COLOURAUTO_TAG.
	 */
	public static final String SELECTOR_AUTO_TAG = "A";
	public static final String SELECTOR_URL_TAG = "U";
	public static final String SELECTOR_PATTERN_TAG = "P";
	public static final String SELECTOR_FONTNAME_TAG = "FontName";
	public static final String SELECTOR_FONTSIZE_TAG = "FontSize";
	public static final String SELECTOR_FONTBOLD_TAG = "FontBold";
	public static final String SELECTOR_FONTUNDERLINE_TAG = "FontUnderline";
	public static final String SELECTOR_FONTITALIC_TAG = "FontItalic";
	/**
	 * Wt is the bare suffix that also ends BORDERWEIGHT_TAG (BdrWt).
	 */
	public static final String SELECTOR_WEIGHT_TAG = "Wt";
	public static final String SELECTOR_FONTSTRIKE_TAG = "FontStrike";
	
	//Footnote Selectors
	public static final String SELECTOR_FOOTNOTEPOS_TAG = "Pos";
	public static final String SELECTOR_FOOTNOTESYMBOL_TAG = "Symbol";
	public static final String SELECTOR_FOOTNOTESYMTYPE_TAG = "SymType";
	/**
	 * Same value as FOOTNOTETEXT_TAG, unlike the other footnote selectors, which differ from their
	 * Fn-prefixed counterparts, for example FontFore against FnFntFGC.
	 */
	public static final String SELECTOR_FOOTNOTETEXT_TAG = "FnTxt";
	public static final String SELECTOR_FOOTNOTEFONTFGCOLOUR_TAG = "FontFore";
			
}
