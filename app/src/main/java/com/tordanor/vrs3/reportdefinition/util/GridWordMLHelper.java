/*
 * Renders one grid component as a WordML table in its own output file, whose path the grid then
 * embeds in its XML. Writing first builds a matrix of WordCell objects, with four WordML rows and
 * four WordML columns for each grid row and column. It then applies, in a fixed sequence of passes
 * over that matrix, row colours, borders, spacing, hiding, merges and border hand-off, and only
 * then serialises it. Table XML and style XML are built in memory before anything reaches the
 * file, because style IDs for large grids are only known once every cell has been rendered. An
 * instance holds per-grid state (the grid, two locales, a style counter and two switches read from
 * properties), so each instance serves a single grid.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.GridColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.GridRow;
import com.tordanor.vrs3.reportdefinition.biz.data.GridSettings;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSColour;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;
import com.tordanor.vrs3.rg2.util.WordCell;
import com.tordanor.vrs.rg.util.MultipleXMLTags;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Extends GridMSXMLHelper, whose output-file methods (openNewOutputFile, closeOutputFile,
 * beginTag, addAttribute, openElement, appendToOutput and others) are called below without
 * qualification; tid, used for property lookups and the XHTML handler, also comes from there.
 */
public class GridWordMLHelper extends GridMSXMLHelper {

  private static Log log = LogFactory.getLog(GridWordMLHelper.class);

  /**
   * WordML element names written by this helper. The w:, wx:, v: and o: prefixes are bound on the
   * root element in writeGridWordMLToOutputFile, so a constant with any new prefix also needs a
   * matching xmlns attribute there.
   */
  public final static String BINDATA_TAG = "w:binData";
  public final static String BODY_TAG = "w:body";
  public final static String BOLD_TAG = "w:b";
  public final static String BOTTOM_TAG = "w:bottom";
  public final static String CAPS_TAG = "w:caps";
  public final static String CELL_BORDERS_TAG = "w:tcBorders";
  public final static String CELL_MARGINS_TAG = "w:tcMar";
  public final static String CELL_PROPS_TAG = "w:tcPr";
  public final static String CELL_TAG = "w:tc";
  public final static String CELL_WIDTH_TAG = "w:tcW";
  public final static String COLOUR_TAG = "w:color";
  public final static String FONT_TAG = "wx:font";
  public final static String FONT_SIZE_TAG = "w:sz";
  public final static String FONT_VALIGN_TAG = "w:vertAlign";
  public final static String FONTS_TAG = "w:rFonts";
  public final static String HMERGE_TAG = "w:hmerge";
  public final static String GRIDCOL_TAG = "w:gridCol";
  public final static String INDENT_TAG = "w:ind";
  public final static String INSIDE_H_TAG = "w:insideH";
  public final static String INSIDE_V_TAG = "w:insideV";
  public final static String ITALIC_TAG = "w:i";
  public final static String JUSTIFICATION_TAG = "w:jc";
  public final static String KEEP_LINES_TAG = "w:keepLines";
  public final static String LEFT_TAG = "w:left";
  public final static String LIST_PROPS_TAG = "w:listPr";
  public final static String LIST_LEVEL_TAG = "w:ilvl";
  public final static String LIST_FORMAT_TAG = "w:ilfo";
  public final static String LOCK_TAG = "o:lock";
  public final static String NAME_TAG = "w:name";
  public final static String NOWRAP_TAG = "w:noWrap";
  public final static String PARA_PROPS_TAG = "w:pPr";
  public final static String PARA_TAG = "w:p";
  public final static String PARA_STYLE_TAG = "w:pStyle";
  public final static String PATH_TAG = "Path";
  public final static String PICT_TAG = "w:pict";
  public final static String RECT_TAG = "v:rect";
  public final static String RIGHT_TAG = "w:right";
  public final static String ROW_HEIGHT_TAG = "w:trHeight";
  public final static String ROW_PROPS_TAG = "w:trPr";
  public final static String ROW_TAG = "w:tr";
  public final static String RUN_PROPS_TAG = "w:rPr";
  public final static String RUN_TAG = "w:r";
  public final static String RUN_STYLE_TAG = "w:rStyle";
  public final static String SECTION_TAG = "wx:sect";
  public final static String SHADING_TAG = "w:shd";
  public final static String SHADOW_TAG = "w:shadow";
  public final static String SMALLCAPS_TAG = "w:smallCaps";
  public final static String SPACING_TAG = "w:spacing";
  public final static String STRIKE_TAG = "w:strike";
  public final static String STYLE_TAG = "w:style";
  public final static String STYLES_TAG = "w:styles";
  public final static String TABLE_BORDERS_TAG = "w:tblBorders";
  public final static String TABLE_CELL_MARGINS_TAG = "w:tblCellMar";
  public final static String TABLE_PROPS_TAG = "w:tblPr";
  public final static String TABLE_STYLE_TAG = "w:tblStyle";
  public final static String TABLE_TAG = "w:tbl";
  public final static String TABLE_LEFT_INDENT_TAG = "w:tblInd";
  public final static String TABLE_WIDTH_TAG = "w:tblW";
  public final static String TBLGRID_TAG = "w:tblGrid";
  public final static String TEXT_TAG = "w:t";
  public final static String TEXTFLOW_TAG = "w:textFlow";
  public final static String TOP_TAG = "w:top";
  public final static String UNDERLINE_TAG = "w:u";
  public final static String VALIGN_TAG = "w:vAlign";
  public final static String VIMAGEDATA_TAG = "v:imagedata";
  public final static String VMERGE_TAG = "w:vmerge";
  public final static String VSHAPE_TAG = "v:shape";
  /**
   * Used both as the root element of the output file outside debug mode and as the wrapper of the
   * Path element that appendGridWordML adds to the caller's buffer.
   */
  public final static String WORDML_TAG = "WordML";
  public final static String WORDDOC_TAG = "w:wordDocument";
  public final static String X_T_TAG = "wx:t";

  /**
   * Attribute names used on the elements above; several share their text with a tag constant
   * (w:color, w:left, w:sz, w:name) but are kept apart by role.
   */
  public final static String AFTER_ATTR = "w:after";
  public final static String ASPECTRATIO_ATTR = "aspectratio";
  public final static String ALT_ATTR = "alt";
  public final static String ASCII_ATTR = "w:ascii";
  public final static String H_ANSI_ATTR = "w:h-ansi";
  public final static String BEFORE_ATTR = "w:before";
  public final static String BORDER_WIDTH_ATTR = "wx:bdrwidth";
  public final static String COLOUR_ATTR = "w:color";
  public final static String EXT_ATTR = "v:ext";
  public final static String FILL_ATTR = "w:fill";
  public final static String FILLCOLOR_ATTR = "fillcolor";
  public final static String HEIGHT_RULE_ATTR = "w:h-rule";
  public final static String HR_ALIGN_ATTR = "o:hralign";
  public final static String HR_ATTR = "o:hr";
  public final static String HR_STD_ATTR = "o:hrstd";
  public final static String HREF_ATTR = "o:href";
  public final static String ID_ATTR = "id";
  public final static String LEFT_ATTR = "w:left";
  public final static String LINE_BREAK = "w:br";
  public final static String LINE_ATTR = "w:line";
  public final static String LINE_RULE_ATTR = "w:line-rule";
  public final static String LISTTYPE_ATTR = "listType";
  public final static String NAME_ATTR = "w:name";
  public final static String PREFREL_ATTR = "o:preferrelative";
  public final static String SIZE_ATTR = "w:sz";
  public final static String SPACE_ATTR = "w:space";
  public final static String STROKED_ATTR = "stroked";
  public final static String SEQTYPE_ATTR = "seqType";
  public final static String SRC_ATTR = "src";
  public final static String STYLE_ATTR = "style";
  public final static String STYLEID_ATTR = "w:styleId";
  public final static String TAB_BEFORE_ATTR = "wx:wTabBefore";
  public final static String TAB_AFTER_ATTR = "wx:wTabAfter";
  public final static String TITLE_ATTR = "o:title";
  public final static String TYPE_ATTR = "w:type";
  public final static String VAL_ATTR = "w:val";
  /**
   * Attributes starting with vrs are not WordML. They are placed on w:tr and w:tc elements to
   * record the grid row and column, record number and field, the data-cell and group-change
   * markers, and rows that must not break.
   */
  public final static String VRS_BREAKABLE_ROW_ATTR = "vrsBreakable";
  public final static String VRS_RECORDFIELD_ATTR = "vrsRecField";
  public final static String VRS_RECORDNUM_ATTR = "vrsRecNum";
  public final static String VRS_ROWNUM_ATTR = "vrsRow";
  public final static String VRS_COLNUM_ATTR = "vrsCol";
  public final static String VRS_DATACELL_ATTR = "vrsData";
  public final static String VRS_GRP_CHG_LVL_ATTR = "vrsGrpChLvl";
  public final static String WIDTH_ATTR = "w:w";
  public final static String WORDML_XMLNS_O_ATTR = "xmlns:o";
  public final static String WORDML_XMLNS_V_ATTR = "xmlns:v";
  public final static String WORDML_XMLNS_W_ATTR = "xmlns:w";
  public final static String WORDML_XMLNS_WX_ATTR = "xmlns:wx";
  public final static String X_VAL_ATTR = "wx:val";

  /**
   * Set on every w:t so that leading and trailing spaces in a text run are kept rather than
   * collapsed.
   */
  public final static String WORDML_WSPACE_ATTR = "xml:space";

  public final static String AUTO_ATTR_VAL = "auto";
  public final static String BOTH_ATTR_VAL = "both";
  public final static String BOTTOM_ATTR_VAL = "bottom";
  public final static String BOTTOM_TO_TOP_ATTR_VAL = "bt-lr";
  public final static String CLEAR_ATTR_VAL = "clear";
  public final static String CENTRE_ATTR_VAL = "center";
  public final static String EXACT_ATTR_VAL = "exact";
  public final static String GRAY_ATTR_VAL = "gray";
  public final static String LEFT_ATTR_VAL = "left";
  public final static String MERGE_START_ATTR_VAL = "restart";
  public final static String NONE_ATTR_VAL = "none";
  public final static String RIGHT_ATTR_VAL = "right";
  public final static String TOP_ATTR_VAL = "top";
  public final static String TOP_TO_BOTTOM_ATTR_VAL = "tb-rl";
  /**
   * The dxa unit type is paired with every width, indent and margin written here, so the numeric
   * values from the grid settings are written as twips without any conversion.
   */
  public final static String TWIPS_VAL = "dxa";
  public final static String WORDML_XMLNS_O_ATTR_VAL = "urn:schemas-microsoft-com:office:office";
  public final static String WORDML_XMLNS_V_ATTR_VAL = "urn:schemas-microsoft-com:vml";
  /**
   * Namespace URIs written as xmlns attributes on the root element, in either output mode.
   */
  public final static String WORDML_XMLNS_W_ATTR_VAL = "http://schemas.microsoft.com/office/word/2003/wordml";
  public final static String WORDML_XMLNS_WX_ATTR_VAL = "http://schemas.microsoft.com/office/word/2003/auxHint";
  public final static String WORDML_WSPACE_ATTR_VAL = "preserve";

  /**
   * Minimum width that each auto-width column must be able to get before appendTableProperties
   * turns auto columns into fixed ones.
   */
  public static final int MIN_AUTO_COLUMN_WIDTH = 1;

  /**
   * Row counterpart of MIN_AUTO_COLUMN_WIDTH, used only by calculateCellHeights when it shares a
   * fixed grid height among auto-height rows.
   */
  private static final int MIN_AUTO_ROW_HEIGHT = 1;

  /**
   * Source of rows, columns and cells for every pass, and of the component definition ID that
   * getUniqueStyleId embeds in style IDs.
   */
  private GridComponent grid;
  /**
   * Both locales are passed to applyFieldFormat for plain-text cells only; HTML cells are
   * converted without value formatting.
   */
  private Locale componentLocale;
  private Locale outputLocale;

  /**
   * Incremented before use in getUniqueStyleId, so the first ID ends in -1. It is never reset,
   * which keeps IDs distinct for the life of the instance.
   */
  private int styleIdx = 0;
  /**
   * When true, run and paragraph properties are written once as named styles in w:styles and each
   * cell refers to them by ID instead of repeating the full property XML; set only by the
   * constructor.
   */
  private boolean useStyleIds = false;
  /**
   * When true, the output is wrapped as a complete w:wordDocument with w:body and wx:sect instead
   * of the bare WordML root.
   */
  private boolean debugWordOutput = false;

  /**
   * The tid is passed to the parent and reused below for both property lookups, so the switches
   * depend on the configuration seen under that tid.
   */
  public GridWordMLHelper(int tid, GridComponent grid, Locale componentLocale, Locale outputLocale,
      boolean wordML2010Format, String tenancyCode) {
    super(tid);

    // The Word version (wordML2010Format) is recorded by the grid itself, in the Format element
    // of its XML; the WordML written here is the same for both.
    this.tenancyCode = tenancyCode;

    this.grid = grid;
    this.componentLocale = componentLocale;
    this.outputLocale = outputLocale;

    // Determine whether we will use style IDs
    int gridSizeLimit = 0;
    try {
      // A missing or unreadable GRID_XML_OPTIMISE_LIMIT leaves the limit at 0, and convertToInt
      // also falls back to 0, which keeps style IDs off. Example: a limit of 5000 with 6000 grid
      // cells turns them on; the same limit with 4999 cells does not, and a limit of 0 never does.
      gridSizeLimit = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid, "GRID_XML_OPTIMISE_LIMIT",
          "VRSGlobal.properties"), 0);
    } catch (VermilionFatalException vfe) {
      // Assume there is no grid size limit if property can't be found/loaded
    }
    if (gridSizeLimit > 0 && grid.getGridCells().size() >= gridSizeLimit) {
      useStyleIds = true;
    }

    // Check if user wants raw Word document XML output for debugging
    try {
      // Any failure to read GRID_XML_DEBUG_WORD_OUTPUT leaves debug output off.
      debugWordOutput = VRMUtility.convertToBoolean(FilePropertyManager.getProperty(tid,
          "GRID_XML_DEBUG_WORD_OUTPUT", "VRSGlobal.properties"));
    } catch (VermilionFatalException vfe) {
      // Assume no debug output if property can't be found/loaded
    }
  }

  /**
   * Writes the grid's WordML into a new output file, whose path getOutputFilePath then returns.
   * 
   * @exception VermilionFatalException
   */
  public void appendGridWordML() throws VermilionFatalException {
    // The output file is opened, completely written and closed. An IOException is logged and
    // rethrown as VermilionFatalException.
    try {
      openNewOutputFile(WORD_MSXML_PREFIX, XML_EXTENSION, tenancyCode);
      writeGridWordMLToOutputFile();
      closeOutputFile();
    }
    catch (IOException ioe) {
      log.error("Error writing grid Word XML file: " + ioe.getMessage(), ioe);
      throw new VermilionFatalException("Error writing grid Word XML file: " + ioe.getMessage(), 10);
    }
    finally {

      try {
        // This second close also runs when writing fails part-way, so the file is released on
        // every path. A failure here is only logged, which lets the original exception propagate
        // unchanged.
        closeOutputFile();
      }
      catch (IOException ioe) {
        log.warn("Error closing grid Word XML file: " + ioe.getMessage(), ioe);
      }
    }
  }

  /**
   * Writes WordML for a grid component to the current output file.
   * 
   * @exception IOException
   */
  public void writeGridWordMLToOutputFile() throws IOException {
    // Use four WordML rows and columns per grid row and column so that the cell spacing and
    // row and column spacers can be rendered
    int maxGridWordRows = grid.getRowCount() * 4;
    // Grid row n (1-based) owns WordML rows 4(n-1) to 4(n-1)+3, in order: space above, content,
    // space below and row spacer; columns follow the same scheme with space left, content, space
    // right and column spacer. Example: grid row 3 uses WordML rows 8, 9, 10 and 11, and a 5 x 3
    // grid becomes a 20 x 12 matrix.
    int maxGridWordCols = grid.getColumnCount() * 4;

    // Create a WordML cell matrix to hold the data rows, column headers, group
    // headers and total rows as well as the row and column spacers
    WordCell wordCells[][] = new WordCell[maxGridWordRows][maxGridWordCols];

    // Initialise each Word cell entry to avoid null pointer checks later
    for (int i = 0; i < wordCells.length; i++) {
      for (int j = 0; j < wordCells[i].length; j++) {
        wordCells[i][j] = new WordCell();
      }
    }

    // Iterate over the grid rows in the grid rows collection, assigning cell
    // background and foreground colours (which may alternate or cycle on each new row)
    Iterator<GridRow> rowIt = grid.getGridRows().iterator();
    // These variables are reused by the merge pass further down, which recomputes them for every
    // row.
    GridRow gridRow = null;
    GridColumn gridColumn = null;
    GridCell gridCell = null;
    int gridRowNum = 0;
    int spaceAboveCellRow = 0;
    int cellRow = 0;
    int rowSpacerRow = 0;

    // rowColourCounter selects the entry in the row's cycling colour lists; the three last values
    // remember the previous grid row so the counter can be reset or advanced.
    int rowColourCounter = 0;
    String lastRowType = "";
    int lastRecordNum = 0;
    int lastGroupLevel = 0;

    while (rowIt.hasNext()) {
      gridRow = rowIt.next();
      gridRowNum = gridRow.getRowNum();
      spaceAboveCellRow = (gridRowNum - 1) * 4;
      cellRow = spaceAboveCellRow + 1;
      int spaceBelowCellRow = spaceAboveCellRow + 2;
      rowSpacerRow = spaceAboveCellRow + 3;

      // A change of row type or group level restarts the colour cycle at the first colour. Within
      // the same type, Data rows advance only when the record number changes, so several grid rows
      // showing one record share a colour, while every other row type advances on each row.
      // Example: Data rows for records 7, 7 and 8 with two colours get counters 0, 0 and 1, and so
      // colours A, A and B.
      if (!lastRowType.equals(gridRow.getRowType()) || lastGroupLevel != gridRow.getGroupLevel()) {
        rowColourCounter = 0;
        lastRowType = gridRow.getRowType();
        lastGroupLevel = gridRow.getGroupLevel();
        lastRecordNum = gridRow.getRecordNum();
      } else {

        if (gridRow.getRowType().equals("Data")) {
          if (gridRow.getRecordNum() != lastRecordNum) {
            rowColourCounter++;
            lastRecordNum = gridRow.getRecordNum();
          }
        } else {
          rowColourCounter++;
        }
      }

      // Now iterate over the row cells to set the background colours and cell bounds for
      // this WordML row
      Iterator<GridCell> cellIt = grid.getGridRowCells(gridRow.getRowNum()).iterator();
      while (cellIt.hasNext()) {
        gridCell = cellIt.next();
        int gridColNum = gridCell.getColNum();
        gridColumn = grid.getGridColumn(gridColNum);

        // Same four-way split as the rows: grid column 2 maps to WordML columns 4, 5, 6 and 7.
        int spaceLeftOfCellCol = (gridColNum - 1) * 4;
        int cellCol = spaceLeftOfCellCol + 1;
        int spaceRightOfCellCol = spaceLeftOfCellCol + 2;
        int colSpacerCol = spaceLeftOfCellCol + 3;

        // Apply row spacing, row colours, left and right column spacing, column colours
        // and column spans to the column
        for (int rowIdx = spaceAboveCellRow; rowIdx <= rowSpacerRow; rowIdx++) {
          // All sixteen WordML cells of the grid cell's 4 x 4 block are visited, and each setting
          // in the loop body targets particular rows or columns of that block. Later assignments
          // overwrite earlier ones for the same cell, so the order of the steps matters. At the
          // end every cell of the block also gets the grid cell reference, which later passes rely
          // on: the border hand-off and row output read the grid cell in WordML column 0, and cell
          // output reads it for every visible cell.
          for (int colIdx = spaceLeftOfCellCol; colIdx <= colSpacerCol; colIdx++) {
            WordCell wordCell = wordCells[rowIdx][colIdx];

            // Apply top and bottom row spacing
            if (gridRow.getRowSpacingAboveCell() > 0) {
              // With spacing above, the row's top border goes on the spacing row so it sits above
              // the gap; without spacing it goes on the content row instead.
              if (rowIdx == spaceAboveCellRow) {
                wordCell.setCellType("cellSpacer");
                // Spacing values are doubles truncated to int, so 180.9 becomes 180.
                double dRowSpacingAboveCell = gridRow.getRowSpacingAboveCell();
                wordCell.setCellHeightFixed((int) dRowSpacingAboveCell);
                wordCell.setCellBorderTop(gridRow.getRowTopBorder());
              }
            } else {
              // No row spacing - apply row top border to the cell contents row
              if (rowIdx == cellRow) {
                wordCell.setCellBorderTop(gridRow.getRowTopBorder());
              }
            }

            if (gridRow.getRowSpacingBelowCell() > 0) {
              if (rowIdx == spaceBelowCellRow) {
                wordCell.setCellType("cellSpacer");
                double dRowSpacingBelowCell = gridRow.getRowSpacingBelowCell();
                wordCell.setCellHeightFixed((int) dRowSpacingBelowCell);
                wordCell.setCellBorderBottom(gridRow.getRowBottomBorder());
              }
            } else {
              // No row spacing - apply row bottom border to the cell contents row
              if (rowIdx == cellRow) {
                wordCell.setCellBorderBottom(gridRow.getRowBottomBorder());
              }
            }

            // Apply left and right column spacing
            if (gridColumn.getColSpacingLeftOfCell() > 0) {
              // Column spacing is not limited to any row index, so every WordML row of the block,
              // including the spacing and spacer rows, gets the cellSpacer type and the fixed
              // width in the spacing column.
              if (colIdx == spaceLeftOfCellCol) {
                wordCell.setCellType("cellSpacer");
                double dSpacingLeftCell = gridColumn.getColSpacingLeftOfCell();
                wordCell.setCellWidthFixed((int) dSpacingLeftCell);
                wordCell.setCellBorderLeft(gridColumn.getColLeftBorder());
              }
            } else {
              // No column spacing - apply column left border to the cell contents col
              if (colIdx == cellCol) {
                wordCell.setCellBorderLeft(gridColumn.getColLeftBorder());
              }
            }

            if (gridColumn.getColSpacingRightOfCell() > 0) {
              if (colIdx == spaceRightOfCellCol) {
                wordCell.setCellType("cellSpacer");
                double dSpacingRightCell = gridColumn.getColSpacingRightOfCell();
                wordCell.setCellWidthFixed((int) dSpacingRightCell);
                wordCell.setCellBorderRight(gridColumn.getColRightBorder());
              }
            } else {
              // No column spacing - apply column right border to the cell contents col
              if (colIdx == cellCol) {
                wordCell.setCellBorderRight(gridColumn.getColRightBorder());
              }
            }

            // Apply text colours to all cells except the row spacer
            if (rowIdx != rowSpacerRow) {
              // The row spacer row receives no row colour here. The cycling colour lists are
              // indexed with rowColourCounter through getRowColour, and a null or empty list
              // yields null.
              wordCell.setCellFontBGColour(getRowColour(gridRow.getRowFontBGColours(), rowColourCounter));
              wordCell.setCellFontFGColour(getRowColour(gridRow.getRowFontFGColours(), rowColourCounter));
            }

            // Apply row height (auto or fixed) to the middle row and column width to the middle column
            if (rowIdx == cellRow) {
              // Only the content row takes the row's auto flag and fixed height, and only the
              // content column takes the column's. A fixed value of 0 with auto off makes the cell
              // count as hidden in the later passes, which is how a zero-width column drops out of
              // the output.
              wordCell.setCellAutoHeight(gridRow.getRowAutoHeight());
              double dRowHeightFixed = gridRow.getRowHeightFixed();
              wordCell.setCellHeightFixed((int) dRowHeightFixed);
            }

            if (colIdx == cellCol) {
              wordCell.setCellAutoWidth(gridColumn.getColAutoWidth());
              double dColWidthFixed = gridColumn.getColWidthFixed();
              wordCell.setCellWidthFixed((int) dColWidthFixed);
            }

            // Apply grid cell borders and colours to the cell
            if (rowIdx == cellRow && colIdx == cellCol) {
              // The grid cell's own type, borders and colours apply only to the content cell at
              // the centre of the block.
              wordCell.setCellType("cell");
              VRSBorderDefinition topBorder = gridCell.getCellBorderTop();
              VRSBorderDefinition bottomBorder = gridCell.getCellBorderBottom();
              VRSBorderDefinition leftBorder = gridCell.getCellBorderLeft();
              VRSBorderDefinition rightBorder = gridCell.getCellBorderRight();

              // Allow grid cell borders to overwrite row and column borders only where no border
              // is set yet or the new border is not blank
              if (wordCell.getCellBorderTop() == null || !topBorder.getBorderLineStyle().equals("blank")) {
                // Example: a row top border drawn as a single line and a cell top border that is
                // blank leave the single line in place, while a cell border of any other style
                // replaces it.
                wordCell.setCellBorderTop(topBorder);
              }

              if (wordCell.getCellBorderBottom() == null || !bottomBorder.getBorderLineStyle().equals("blank")) {
                wordCell.setCellBorderBottom(bottomBorder);
              }

              if (wordCell.getCellBorderLeft() == null || !leftBorder.getBorderLineStyle().equals("blank")) {
                wordCell.setCellBorderLeft(leftBorder);
              }

              if (wordCell.getCellBorderRight() == null || !rightBorder.getBorderLineStyle().equals("blank")) {
                wordCell.setCellBorderRight(rightBorder);
              }

              // Cell colours replace the row's cycling colours only when the cell is not set to
              // use row colours, and only on the content cell; the spacing cells around it keep
              // the row colours.
              if (!gridCell.getCellUseRowFontBGColour()) {
                wordCell.setCellFontBGColour(gridCell.getCellFontBGColour());
              }

              if (!gridCell.getCellUseRowFontFGColour()) {
                wordCell.setCellFontFGColour(gridCell.getCellFontFGColour());
              }
            }

            // Apply the spacing between rows and columns to the row and column spacers only
            double dSpacingBetweenRows = gridRow.getSpacingBetweenRows();
            // These steps run after all of the above for each cell, so the spacer row's height and
            // the spacer column's width always override any spacing or content size set earlier
            // for those indices.
            double dSpacingBetweenCols = gridColumn.getSpacingBetweenCols();
            if (rowIdx == rowSpacerRow) {
              wordCell.setCellHeightFixed((int) dSpacingBetweenRows);
            }
            if (colIdx == colSpacerCol) {
              wordCell.setCellWidthFixed((int) dSpacingBetweenCols);
            }

            // Apply grid cell to each Word cell - actually this only really needs to be done for the row
            // and column contents cells, but its easier to apply the grid cell to all the cells in this loop!
            wordCell.setGridCell(gridCell);
          }
        }
      }
    }

    // For each grid column check whether it is to be hidden because it is empty, and if so
    // hide the 4 WordML columns of the grid column
    Iterator<GridColumn> colIt = grid.getGridColumns().iterator();
    // A column hidden here gets width 0, height 0 and both auto flags off in all four of its
    // WordML columns and in every row. isHiddenColumn and isHiddenCell then recognise it from
    // those values alone; there is no separate hidden flag.
    while (colIt.hasNext()) {
      gridColumn = colIt.next();

      // Check if we want to hide columns if empty, and if the column is empty
      boolean hideColumn = false;
      Iterator<GridCell> colCellIt = null;
      GridCell colCell = null;

      // Under HideIfEmpty only Data rows count, so a column whose only text sits in headings or
      // totals is still hidden. Example: a heading Total above Data cells that are all null or
      // whitespace hides the column.
      if (gridColumn.getHideIfEmpty()) {
        colCellIt = grid.getGridColumnCells(gridColumn.getColNum()).iterator();
        hideColumn = true;

        while (colCellIt.hasNext()) {
          colCell = colCellIt.next();
          GridRow row = grid.getGridRow(colCell.getRowNum());
          String cellType = row.getRowType();
          String cellVal = colCell.getCellValue();

          // Column is NOT empty if any of its data row cells has a record value
          if (cellType.equals("Data") && cellVal != null && cellVal.trim().length() > 0) {
            hideColumn = false;
            break;
          }
        }
      }

      // If the column is not hidden as empty, then check if any individual cells are empty
      // and have HideColIfEmpty set
      if (!hideColumn) {
        // Even when the column-level rule keeps the column, one null or whitespace cell with
        // HideColIfEmpty set, in any row type, hides the whole column.
        colCellIt = grid.getGridColumnCells(gridColumn.getColNum()).iterator();

        while (colCellIt.hasNext()) {
          colCell = colCellIt.next();

          if (colCell.getHideColIfEmpty()) {
            String cellVal = colCell.getCellValue();

            if (cellVal == null || cellVal.trim().length() == 0) {
              hideColumn = true;
              break;
            }
          }
        }
      }

      // If the column is to be hidden, then set the height and width of each cell in its
      // 4 WordML columns to 0 and not auto
      if (hideColumn) {
        int spaceLeftOfCellCol = (gridColumn.getColNum() - 1) * 4;
        int cellCol = spaceLeftOfCellCol + 1;
        int spaceRightOfCellCol = spaceLeftOfCellCol + 2;
        int colSpacerCol = spaceLeftOfCellCol + 3;
        // The loop covers every WordML row, so the column disappears from headings, totals and
        // spacer rows as well.
        for (int i = 0; i < wordCells.length; i++) {
          wordCells[i][spaceLeftOfCellCol].setCellAutoHeight(false);
          wordCells[i][spaceLeftOfCellCol].setCellHeightFixed(0);
          wordCells[i][spaceLeftOfCellCol].setCellAutoWidth(false);
          wordCells[i][spaceLeftOfCellCol].setCellWidthFixed(0);

          wordCells[i][cellCol].setCellAutoHeight(false);
          wordCells[i][cellCol].setCellHeightFixed(0);
          wordCells[i][cellCol].setCellAutoWidth(false);
          wordCells[i][cellCol].setCellWidthFixed(0);

          wordCells[i][spaceRightOfCellCol].setCellAutoHeight(false);
          wordCells[i][spaceRightOfCellCol].setCellHeightFixed(0);
          wordCells[i][spaceRightOfCellCol].setCellAutoWidth(false);
          wordCells[i][spaceRightOfCellCol].setCellWidthFixed(0);

          wordCells[i][colSpacerCol].setCellAutoHeight(false);
          wordCells[i][colSpacerCol].setCellHeightFixed(0);
          wordCells[i][colSpacerCol].setCellAutoWidth(false);
          wordCells[i][colSpacerCol].setCellWidthFixed(0);
        }
      }
    }

    // For each grid row check whether we want to hide rows if empty and ALL of the row's
    // cells are empty, OR any single cell in the row is empty and its HideRowIfEmpty property set
    rowIt = grid.getGridRows().iterator();
    while (rowIt.hasNext()) {
      GridRow row = rowIt.next();
      boolean hideRow = false;
      Iterator<GridCell> rowCellIt = null;
      GridCell rowCell = null;

      // Unlike the column rule, a non-blank cell of any row type keeps the row, because only this
      // row's own cells are examined.
      if (row.getHideIfEmpty()) {
        rowCellIt = grid.getGridRowCells(row.getRowNum()).iterator();
        hideRow = true;

        while (rowCellIt.hasNext()) {
          rowCell = rowCellIt.next();
          String cellVal = rowCell.getCellValue();

          // Row is NOT empty if ANY of its cells has a value
          if (cellVal != null && cellVal.trim().length() > 0) {
            hideRow = false;
            break;
          }
        }
      }

      // If the row is not hidden as empty, then check if any individual cells are empty
      // and have HideRowIfEmpty set
      if (!hideRow) {
        // As for columns, a single blank cell with HideRowIfEmpty set hides the whole row even
        // when other cells hold values.
        rowCellIt = grid.getGridRowCells(row.getRowNum()).iterator();

        while (rowCellIt.hasNext()) {
          rowCell = rowCellIt.next();

          if (rowCell.getHideRowIfEmpty()) {
            String cellVal = rowCell.getCellValue();

            if (cellVal == null || cellVal.trim().length() == 0) {
              hideRow = true;
              break;
            }
          }
        }
      }

      // If the row is to be hidden, then set the height and width of each cell in its
      // 4 WordML rows to 0 and not auto
      if (hideRow) {
        spaceAboveCellRow = (row.getRowNum() - 1) * 4;
        cellRow = spaceAboveCellRow + 1;
        int spaceBelowCellRow = spaceAboveCellRow + 2;
        rowSpacerRow = spaceAboveCellRow + 3;

        // Widths are zeroed as well as heights, so every cell of a hidden row also counts as
        // hidden for isHiddenCell.
        for (int i = 0; i < wordCells[0].length; i++) {
          wordCells[spaceAboveCellRow][i].setCellAutoHeight(false);
          wordCells[spaceAboveCellRow][i].setCellHeightFixed(0);
          wordCells[spaceAboveCellRow][i].setCellAutoWidth(false);
          wordCells[spaceAboveCellRow][i].setCellWidthFixed(0);

          wordCells[cellRow][i].setCellAutoHeight(false);
          wordCells[cellRow][i].setCellHeightFixed(0);
          wordCells[cellRow][i].setCellAutoWidth(false);
          wordCells[cellRow][i].setCellWidthFixed(0);

          wordCells[spaceBelowCellRow][i].setCellAutoHeight(false);
          wordCells[spaceBelowCellRow][i].setCellHeightFixed(0);
          wordCells[spaceBelowCellRow][i].setCellAutoWidth(false);
          wordCells[spaceBelowCellRow][i].setCellWidthFixed(0);

          wordCells[rowSpacerRow][i].setCellAutoHeight(false);
          wordCells[rowSpacerRow][i].setCellHeightFixed(0);
          wordCells[rowSpacerRow][i].setCellAutoWidth(false);
          wordCells[rowSpacerRow][i].setCellWidthFixed(0);
        }
      }
    }

    // Now iterate over the rows and cells of the WordML table and set up VMerge and HMerge,
    // where a cell is the master of a vertical or horizontal merge, the VMerge and HMerge property
    // will be set to 1, merged 'children' will all have their merge property set to 2
    // Initialise some cell vars which will be used to hold references to master cells in vertical
    // and horizontal merges
    WordCell mergeStart1;
    WordCell mergeStart2;
    WordCell mergeStart3;
    WordCell mergeStart4;

    Iterator<GridCell> cellIt;
    int gridColNum;
    int spaceLeftOfCellCol;
    int cellCol;
    int spaceRightOfCellCol;
    int colSpacerCol;
    int validatedRowSpan;
    int validatedColSpan;
    int colNum;

    // Merges are worked out after hiding so that hidden rows and hidden content cells never start
    // a merge; cells they would span are still flagged.
    rowIt = grid.getGridRows().iterator();

    while (rowIt.hasNext()) {
      gridRow = rowIt.next();
      gridRowNum = gridRow.getRowNum();
      spaceAboveCellRow = (gridRowNum - 1) * 4;
      cellRow = spaceAboveCellRow + 1;
      int spaceBelowCellRow = spaceAboveCellRow + 2;
      rowSpacerRow = spaceAboveCellRow + 3;

      // A row is skipped only when every cell of its content row has height 0 with auto off, which
      // is the state the row-hiding pass leaves behind.
      if (isHiddenRow(wordCells[cellRow]))
        continue;

      // Now iterate over the row cells to set up the merges for this WordML row
      cellIt = grid.getGridRowCells(gridRow.getRowNum()).iterator();
      while (cellIt.hasNext()) {
        gridCell = cellIt.next();
        gridColNum = gridCell.getColNum();

        spaceLeftOfCellCol = (gridColNum - 1) * 4;
        cellCol = spaceLeftOfCellCol + 1;
        spaceRightOfCellCol = spaceLeftOfCellCol + 2;
        colSpacerCol = spaceLeftOfCellCol + 3;

        // A content cell in a hidden column has width 0 with auto off and starts no merge.
        if (isHiddenCell(wordCells[cellRow][cellCol]))
          continue;

        // Get validated (ie. speced grid cell row/col span settings adjusted to ensure they
        // fit within the grid bounds)
        validatedRowSpan = getValidatedRowSpan(gridCell);
        validatedColSpan = getValidatedColSpan(gridCell);

        mergeStart1 = null;
        mergeStart2 = null;
        mergeStart3 = null;
        mergeStart4 = null;
        // A content cell already flagged by an earlier grid cell's span is skipped, so where spans
        // overlap the cell visited first wins: earlier grid rows first, then the order of
        // getGridRowCells. The flag is read once, before both merge blocks, so a cell spanning
        // both ways still reaches the horizontal block after the vertical one has flagged it.
        boolean mergedCell = wordCells[cellRow][cellCol].getHMergeLevel() > 0
            || wordCells[cellRow][cellCol].getVMergeLevel() > 0;

        // The vertical merge runs from the first content row down to the content row of the last
        // spanned grid row. Example: rowSpan 3 at grid row 2 makes WordML row 5 the restart and
        // rows 6 to 13 its continuation. In width it covers the space-left, content and
        // space-right columns of each spanned column, plus, for every spanned column after the
        // first, the spacer column to its left; colSpan 2 at grid column 1 therefore flags WordML
        // columns 0 to 6.
        if (validatedRowSpan > 1 && !mergedCell) {
          // If the cell is a vertical merge 'parent', then we need to apply a vmerge start or continue
          // flag to all the cells below it (as well as the row and cell spacing between the rows)
          for (colNum = 0; colNum < validatedColSpan; colNum++) {
            // Offsets of the current spanned column
            int rowOffset = 0;
            int colOffset = (colNum * 4);

            // Mark the cells of the first row in this column as the start of the vertical merge
            if (colNum > 0) {
              (wordCells[cellRow + rowOffset][spaceLeftOfCellCol + colOffset - 1]).setVMergeLevel(1);
              // mergeStart1 is the previous spanned column's spacer column, so the vertical merge
              // also covers the gaps between merged columns.
              mergeStart1 = wordCells[cellRow + rowOffset][spaceLeftOfCellCol + colOffset - 1];
            }
            (wordCells[cellRow + rowOffset][spaceLeftOfCellCol + colOffset]).setVMergeLevel(1);
            mergeStart2 = wordCells[cellRow + rowOffset][spaceLeftOfCellCol + colOffset];

            (wordCells[cellRow + rowOffset][cellCol + colOffset]).setVMergeLevel(1);
            mergeStart3 = wordCells[cellRow + rowOffset][cellCol + colOffset];

            (wordCells[cellRow + rowOffset][spaceRightOfCellCol + colOffset]).setVMergeLevel(1);
            mergeStart4 = wordCells[cellRow + rowOffset][spaceRightOfCellCol + colOffset];

            // Merge the spacing row below the first grid cell row
            if (colNum > 0) {
              // Each continuation cell is paired with the start cell of its own WordML column, so
              // side borders are copied column by column.
              setMergedCellDown(mergeStart1, wordCells[spaceBelowCellRow + rowOffset][spaceLeftOfCellCol + colOffset - 1]);
            }
            setMergedCellDown(mergeStart2, wordCells[spaceBelowCellRow + rowOffset][spaceLeftOfCellCol + colOffset]);
            setMergedCellDown(mergeStart3, wordCells[spaceBelowCellRow + rowOffset][cellCol + colOffset]);
            setMergedCellDown(mergeStart4, wordCells[spaceBelowCellRow + rowOffset][spaceRightOfCellCol + colOffset]);

            // Merge the row spacer below the first grid cell row
            if (colNum > 0) {
              setMergedCellDown(mergeStart1, wordCells[rowSpacerRow + rowOffset][spaceLeftOfCellCol + colOffset - 1]);
            }
            setMergedCellDown(mergeStart2, wordCells[rowSpacerRow + rowOffset][spaceLeftOfCellCol + colOffset]);
            setMergedCellDown(mergeStart3, wordCells[rowSpacerRow + rowOffset][cellCol + colOffset]);
            setMergedCellDown(mergeStart4, wordCells[rowSpacerRow + rowOffset][spaceRightOfCellCol + colOffset]);

            // The middle loop runs only for spans of 3 or more; a span of 2 goes straight to the
            // last-row step below.
            for (int mergeIdx = 1; mergeIdx < (validatedRowSpan - 1); mergeIdx++) {
              rowOffset = mergeIdx * 4;

              // Set the vmerge flag on row above cell spacer
              if (colNum > 0) {
                setMergedCellDown(mergeStart1, wordCells[spaceAboveCellRow + rowOffset][spaceLeftOfCellCol + colOffset - 1]);
              }

              setMergedCellDown(mergeStart2, wordCells[spaceAboveCellRow + rowOffset][spaceLeftOfCellCol + colOffset]);
              setMergedCellDown(mergeStart3, wordCells[spaceAboveCellRow + rowOffset][cellCol + colOffset]);
              setMergedCellDown(mergeStart4, wordCells[spaceAboveCellRow + rowOffset][spaceRightOfCellCol + colOffset]);

              // Set the vmerge flag on grid cell row
              if (colNum > 0) {
                setMergedCellDown(mergeStart1, wordCells[cellRow + rowOffset][spaceLeftOfCellCol + colOffset - 1]);
              }
              setMergedCellDown(mergeStart2, wordCells[cellRow + rowOffset][spaceLeftOfCellCol + colOffset]);
              setMergedCellDown(mergeStart3, wordCells[cellRow + rowOffset][cellCol + colOffset]);
              setMergedCellDown(mergeStart4, wordCells[cellRow + rowOffset][spaceRightOfCellCol + colOffset]);

              // Set the vmerge flag on row below cell spacer
              if (colNum > 0) {
                setMergedCellDown(mergeStart1, wordCells[spaceBelowCellRow + rowOffset][spaceLeftOfCellCol + colOffset - 1]);
              }
              setMergedCellDown(mergeStart2, wordCells[spaceBelowCellRow + rowOffset][spaceLeftOfCellCol + colOffset]);
              setMergedCellDown(mergeStart3, wordCells[spaceBelowCellRow + rowOffset][cellCol + colOffset]);
              setMergedCellDown(mergeStart4, wordCells[spaceBelowCellRow + rowOffset][spaceRightOfCellCol + colOffset]);

              // Set the vmerge flag on row spacer
              if (colNum > 0) {
                setMergedCellDown(mergeStart1, wordCells[rowSpacerRow + rowOffset][spaceLeftOfCellCol + colOffset - 1]);
              }
              setMergedCellDown(mergeStart2, wordCells[rowSpacerRow + rowOffset][spaceLeftOfCellCol + colOffset]);
              setMergedCellDown(mergeStart3, wordCells[rowSpacerRow + rowOffset][cellCol + colOffset]);
              setMergedCellDown(mergeStart4, wordCells[rowSpacerRow + rowOffset][spaceRightOfCellCol + colOffset]);
            }

            // The last spanned row merges only its space-above and content rows, so its
            // space-below and spacer rows stay outside the merged cell.
            rowOffset = (validatedRowSpan - 1) * 4;

            // Set the vmerge flag on the row above cell spacer of the last spanned row
            if (colNum > 0) {
              setMergedCellDown(mergeStart1, wordCells[spaceAboveCellRow + rowOffset][spaceLeftOfCellCol + colOffset - 1]);
            }

            setMergedCellDown(mergeStart2, wordCells[spaceAboveCellRow + rowOffset][spaceLeftOfCellCol + colOffset]);
            setMergedCellDown(mergeStart3, wordCells[spaceAboveCellRow + rowOffset][cellCol + colOffset]);
            setMergedCellDown(mergeStart4, wordCells[spaceAboveCellRow + rowOffset][spaceRightOfCellCol + colOffset]);

            // Set the vmerge flag on the grid cell row of the last spanned row
            if (colNum > 0) {
              setMergedCellDown(mergeStart1, wordCells[cellRow + rowOffset][spaceLeftOfCellCol + colOffset - 1]);
            }
            setMergedCellDown(mergeStart2, wordCells[cellRow + rowOffset][spaceLeftOfCellCol + colOffset]);
            setMergedCellDown(mergeStart3, wordCells[cellRow + rowOffset][cellCol + colOffset]);
            setMergedCellDown(mergeStart4, wordCells[cellRow + rowOffset][spaceRightOfCellCol + colOffset]);
          }
        }

        // Runs independently of the vertical block and writes its own flags, so a cell spanning
        // both ways carries vmerge and hmerge together. It covers the columns from the first
        // spanned content column to the last, in the space-above, content and space-below rows,
        // plus the previous row's spacer for every spanned row after the first. Example: colSpan 3
        // at grid column 2 starts at WordML column 5 and continues through column 13.
        if (validatedColSpan > 1 && !mergedCell) {
          // If the cell is a horizontal merge 'parent', then we need to apply a hmerge start or continue
          // flag to all the cells to the right of it (as well as the column and cell spacing to
          // the right of the cells)
          for (int rowIdx = 0; rowIdx < validatedRowSpan; rowIdx++) {
            // Offsets of the current spanned row
            int colOffset = 0;
            int rowOffset = (rowIdx * 4);

            // Mark the cells of the first column in this row as the start of the horizontal merge
            if (rowIdx > 0) {
              (wordCells[spaceAboveCellRow + rowOffset - 1][cellCol + colOffset]).setHMergeLevel(1);
              // This start cell sits on the row spacer of the previous spanned row, so the row
              // gaps inside a merged block are merged across as well.
              mergeStart1 = wordCells[spaceAboveCellRow + rowOffset - 1][cellCol + colOffset];
            }
            (wordCells[spaceAboveCellRow + rowOffset][cellCol + colOffset]).setHMergeLevel(1);
            mergeStart2 = wordCells[spaceAboveCellRow + rowOffset][cellCol + colOffset];

            (wordCells[cellRow + rowOffset][cellCol + colOffset]).setHMergeLevel(1);
            mergeStart3 = wordCells[cellRow + rowOffset][cellCol + colOffset];

            (wordCells[spaceBelowCellRow + rowOffset][cellCol + colOffset]).setHMergeLevel(1);
            mergeStart4 = wordCells[spaceBelowCellRow + rowOffset][cellCol + colOffset];

            // Merge the spacing column right of the first grid cell col
            if (rowIdx > 0) {
              setMergedCellAcross(mergeStart1, wordCells[spaceAboveCellRow + rowOffset - 1][spaceRightOfCellCol + colOffset]);
            }
            setMergedCellAcross(mergeStart2, wordCells[spaceAboveCellRow + rowOffset][spaceRightOfCellCol + colOffset]);
            setMergedCellAcross(mergeStart3, wordCells[cellRow + rowOffset][spaceRightOfCellCol + colOffset]);
            setMergedCellAcross(mergeStart4, wordCells[spaceBelowCellRow + rowOffset][spaceRightOfCellCol + colOffset]);

            // Merge the column spacer right of the first grid cell col
            if (rowIdx > 0) {
              setMergedCellAcross(mergeStart1, wordCells[spaceAboveCellRow + rowOffset - 1][colSpacerCol + colOffset]);
            }
            setMergedCellAcross(mergeStart2, wordCells[spaceAboveCellRow + rowOffset][colSpacerCol + colOffset]);
            setMergedCellAcross(mergeStart3, wordCells[cellRow + rowOffset][colSpacerCol + colOffset]);
            setMergedCellAcross(mergeStart4, wordCells[spaceBelowCellRow + rowOffset][colSpacerCol + colOffset]);

            for (int mergeIdx = 1; mergeIdx < (validatedColSpan - 1); mergeIdx++) {
              colOffset = mergeIdx * 4;

              if (rowIdx > 0) {
                setMergedCellAcross(mergeStart1, wordCells[spaceAboveCellRow + rowOffset - 1][spaceLeftOfCellCol + colOffset]);
              }
              setMergedCellAcross(mergeStart2, wordCells[spaceAboveCellRow + rowOffset][spaceLeftOfCellCol + colOffset]);
              setMergedCellAcross(mergeStart3, wordCells[cellRow + rowOffset][spaceLeftOfCellCol + colOffset]);
              setMergedCellAcross(mergeStart4, wordCells[spaceBelowCellRow + rowOffset][spaceLeftOfCellCol + colOffset]);

              if (rowIdx > 0) {
                setMergedCellAcross(mergeStart1, wordCells[spaceAboveCellRow + rowOffset - 1][cellCol + colOffset]);
              }
              setMergedCellAcross(mergeStart2, wordCells[spaceAboveCellRow + rowOffset][cellCol + colOffset]);
              setMergedCellAcross(mergeStart3, wordCells[cellRow + rowOffset][cellCol + colOffset]);
              setMergedCellAcross(mergeStart4, wordCells[spaceBelowCellRow + rowOffset][cellCol + colOffset]);

              if (rowIdx > 0) {
                setMergedCellAcross(mergeStart1, wordCells[spaceAboveCellRow + rowOffset - 1][spaceRightOfCellCol + colOffset]);
              }
              setMergedCellAcross(mergeStart2, wordCells[spaceAboveCellRow + rowOffset][spaceRightOfCellCol + colOffset]);
              setMergedCellAcross(mergeStart3, wordCells[cellRow + rowOffset][spaceRightOfCellCol + colOffset]);
              setMergedCellAcross(mergeStart4, wordCells[spaceBelowCellRow + rowOffset][spaceRightOfCellCol + colOffset]);

              if (rowIdx > 0) {
                setMergedCellAcross(mergeStart1, wordCells[spaceAboveCellRow + rowOffset - 1][colSpacerCol + colOffset]);
              }
              setMergedCellAcross(mergeStart2, wordCells[spaceAboveCellRow + rowOffset][colSpacerCol + colOffset]);
              setMergedCellAcross(mergeStart3, wordCells[cellRow + rowOffset][colSpacerCol + colOffset]);
              setMergedCellAcross(mergeStart4, wordCells[spaceBelowCellRow + rowOffset][colSpacerCol + colOffset]);
            }

            // The last spanned column merges only its space-left and content columns, so its
            // space-right and spacer columns stay outside the merged cell.
            colOffset = (validatedColSpan - 1) * 4;

            if (rowIdx > 0) {
              setMergedCellAcross(mergeStart1, wordCells[spaceAboveCellRow + rowOffset - 1][spaceLeftOfCellCol + colOffset]);
            }
            setMergedCellAcross(mergeStart2, wordCells[spaceAboveCellRow + rowOffset][spaceLeftOfCellCol + colOffset]);
            setMergedCellAcross(mergeStart3, wordCells[cellRow + rowOffset][spaceLeftOfCellCol + colOffset]);
            setMergedCellAcross(mergeStart4, wordCells[spaceBelowCellRow + rowOffset][spaceLeftOfCellCol + colOffset]);

            // Merge the grid cell column of the last spanned column
            if (rowIdx > 0) {
              setMergedCellAcross(mergeStart1, wordCells[spaceAboveCellRow + rowOffset - 1][cellCol + colOffset]);
            }
            setMergedCellAcross(mergeStart2, wordCells[spaceAboveCellRow + rowOffset][cellCol + colOffset]);
            setMergedCellAcross(mergeStart3, wordCells[cellRow + rowOffset][cellCol + colOffset]);
            setMergedCellAcross(mergeStart4, wordCells[spaceBelowCellRow + rowOffset][cellCol + colOffset]);
          }
        }
      }
    }

    // Where two visible cell rows of the same row type have no visible spacer row between them,
    // apply the non-blank top border of the following row as the bottom border of the preceding row
    int prevCellRow = -1;
    // noSpacers records whether a visible spacer row was seen since the last visible non-spacer
    // row, whose index is prevCellRow. Only when no visible spacer lies between two visible rows
    // of the same row type does the lower row's top border become the upper row's bottom border,
    // cell by cell, so the line drawn between them is taken from the lower row. Row types are
    // looked up through the grid cell in WordML column 0.
    boolean noSpacers = true;
    for (int rowIdx = 0; rowIdx < (wordCells.length); rowIdx++) {
      if (isRowSpacer(wordCells[rowIdx])) {
        if (!isHiddenRow(wordCells[rowIdx])) {
          noSpacers = false;
        }
      } else {
        if (!isHiddenRow(wordCells[rowIdx])) {
          if (prevCellRow >= 0 && noSpacers && wordCells[rowIdx].length > 0) {
            String thisRowType = null;
            GridCell thisGridCell = wordCells[rowIdx][0].getGridCell();

            if (thisGridCell != null) {
              thisRowType = (grid.getGridRow(thisGridCell.getRowNum())).getRowType();
            }

            String prevRowType = null;
            GridCell prevGridCell = wordCells[prevCellRow][0].getGridCell();

            if (prevGridCell != null) {
              prevRowType = (grid.getGridRow(prevGridCell.getRowNum())).getRowType();
            }

            // If this cell and the previous cell are of the same 'type' (data, total or heading rows) then
            // go ahead and apply this cell's top border as the previous cell's bottom border
            if (thisRowType != null && thisRowType.equals(prevRowType)) {
              for (int colIdx = 0; colIdx < wordCells[prevCellRow].length; colIdx++) {
                // A null or blank top border never overwrites; the upper cell keeps its own bottom
                // border in that case.
                if ((wordCells[rowIdx][colIdx]).getCellBorderTop() != null
                    && !(wordCells[rowIdx][colIdx]).getCellBorderTop().getBorderLineStyle().equals("blank")) {
                  (wordCells[prevCellRow][colIdx])
                      .setCellBorderBottom((wordCells[rowIdx][colIdx]).getCellBorderTop());
                }
              }
            }
          }

          prevCellRow = rowIdx;
          noSpacers = true;
        }
      }
    }

    // Where two visible cell columns have no visible spacer column between them, apply the
    // non-blank left border of the following column as the right border of the preceding column
    int prevCellCol = -1;
    // Same hand-off for columns: a non-blank left border becomes the right border of the previous
    // visible non-spacer column. No row-type check applies here.
    noSpacers = true;

    // The wordCells.length test guards the wordCells[0] access for a grid with no rows.
    for (int colIdx = 0; (wordCells.length > 0) && (colIdx < wordCells[0].length); colIdx++) {
      if (isColumnSpacer(wordCells, colIdx)) {
        if (!isHiddenColumn(wordCells, colIdx)) {
          noSpacers = false;
        }
      } else {
        if (!isHiddenColumn(wordCells, colIdx)) {
          // We've encountered a cell column - copy the borders if no spacer column preceded it
          if (prevCellCol >= 0 && noSpacers) {
            for (int rowIdx = 0; rowIdx < wordCells.length; rowIdx++) {
              if (wordCells[rowIdx][colIdx].getCellBorderLeft() != null
                  && !wordCells[rowIdx][colIdx].getCellBorderLeft().getBorderLineStyle().equals("blank")) {
                wordCells[rowIdx][prevCellCol]
                    .setCellBorderRight(wordCells[rowIdx][colIdx].getCellBorderLeft());
              }
            }
          }

          prevCellCol = colIdx;
          noSpacers = true;
        }
      }
    }

    // Now iterate over the WordML rows and use the row and cell information stored in the wordCells array to
    // create the actual WordML output
    // First create some strings that will hold various bits and pieces of WordML content
    StringBuilder styleBuf = new StringBuilder();
    // Table XML is built before the styles because appendParaProperties and appendRunProperties
    // fill the style maps while cells are rendered. The styles can only be complete once the whole
    // table has been built, yet they are written before it in the file.
    StringBuilder tableBuf = new StringBuilder();

    // If we are using style IDs (because the grid is large), then set up maps which will hold
    // all the style IDs and corresponding style attributes
    HashMap<String, String> runStyleIdMap = null;
    // Keys are the full property XML strings and values the generated IDs, so cells with identical
    // properties share one style. A null map tells the append methods to write the properties
    // inline instead.
    HashMap<String, String> paraStyleIdMap = null;
    if (useStyleIds) {
      runStyleIdMap = new HashMap<>();
      paraStyleIdMap = new HashMap<>();
    }

    // Now start building up the table and style tags
    ComponentXMLUtility.openElement(tableBuf, TABLE_TAG);
    // appendTableProperties also turns auto widths and auto heights in the matrix into fixed
    // values. It therefore has to run before any row is written, since the row-height and
    // cell-width output reads those values.
    appendTableProperties(tableBuf, grid.getGridSettings(), wordCells);

    // Now dump the text and style elements for all the table rows and cells
    GridRow lastRow = null;
    // The loop stops one short, so the last WordML row, which is the row spacer of the last grid
    // row, is never written; the cell loop below leaves out the last spacer column in the same
    // way.
    for (int rowIdx = 0; rowIdx < (wordCells.length - 1); rowIdx++) {
      if (!isHiddenRow(wordCells[rowIdx])) {
        // endTag with true leaves the element open for child content, and closeElement ends it
        // further down; the same pattern is used for every w:tr and w:tc.
        ComponentXMLUtility.beginTag(tableBuf, ROW_TAG);
        gridCell = null;
        gridRow = null;
        boolean breakableRow = true;

        // The row number and group change level come from the grid cell in WordML column 0. When
        // that cell has none, gridRow stays null, the row is left breakable and the data-cell
        // attributes below are suppressed.
        if ((gridCell = wordCells[rowIdx][0].getGridCell()) != null) {
          ComponentXMLUtility.addAttribute(tableBuf, VRS_ROWNUM_ATTR, Integer.toString((gridCell).getRowNum()));

          gridRow = grid.getGridRow(gridCell.getRowNum());
          if (gridRow.getGroupChangeLevel() > 0) {
            ComponentXMLUtility.addAttribute(tableBuf, VRS_GRP_CHG_LVL_ATTR, Integer.toString(gridRow.getGroupChangeLevel()));
          }
          // lastRow follows the last grid row seen during output, so the up to four WordML rows of
          // one grid row are compared with each other as well as with the previous grid row.
          breakableRow = isBreakableRow(lastRow, gridRow, wordCells[rowIdx]);
          lastRow = gridRow;
        }

        if (!breakableRow) {
          ComponentXMLUtility.addAttribute(tableBuf, VRS_BREAKABLE_ROW_ATTR, "N");
        }

        ComponentXMLUtility.endTag(tableBuf, true);

        ComponentXMLUtility.openElement(tableBuf, ROW_PROPS_TAG);
        appendRowHeightProperties(tableBuf, wordCells[rowIdx]);
        ComponentXMLUtility.closeElement(tableBuf, ROW_PROPS_TAG);

        // Now iterate over the cells and render each one
        for (int colIdx = 0; colIdx < (wordCells[rowIdx].length - 1); colIdx++) {
          WordCell cell = wordCells[rowIdx][colIdx];
          if (!isHiddenCell(cell)) {
            ComponentXMLUtility.beginTag(tableBuf, CELL_TAG);
            gridCell = cell.getGridCell();
            // Every visible cell is expected to carry a grid cell here; the first pass gives one
            // to every WordML cell inside any grid cell's block.
            ComponentXMLUtility.addAttribute(tableBuf, VRS_ROWNUM_ATTR, Integer.toString(gridCell.getRowNum()));
            ComponentXMLUtility.addAttribute(tableBuf, VRS_COLNUM_ATTR, Integer.toString(gridCell.getColNum()));

            // vrsData, and for Data rows the record number and field, go only on content cells.
            // The row type comes from gridRow, which was taken from column 0 of this WordML row.
            if (cell.getCellType().equals("cell") && gridRow != null) {
              ComponentXMLUtility.addAttribute(tableBuf, VRS_DATACELL_ATTR, "Y");

              if (gridRow.getRowType().equals("Data")) {
                ComponentXMLUtility.addAttribute(tableBuf, VRS_RECORDNUM_ATTR, Integer.toString(gridCell.getRecordNum()));
                ComponentXMLUtility.addAttribute(tableBuf, VRS_RECORDFIELD_ATTR, Integer.toString(gridCell.getRecordField()));
              }
            }

            ComponentXMLUtility.endTag(tableBuf, true);

            // Properties are written in a fixed order: width, merges, borders, then margins and
            // text settings for content cells only, and shading last.
            ComponentXMLUtility.openElement(tableBuf, CELL_PROPS_TAG);
            appendCellWidthProperties(tableBuf, cell);
            appendCellMergeProperties(tableBuf, cell);
            appendCellBorderProperties(tableBuf, cell);
            if (cell.getCellType().equals("cell")) {
              appendCellMarginProperties(tableBuf, cell);
              appendCellTextProperties(tableBuf, cell);
            }
            appendCellBGColourProperty(tableBuf, cell);
            ComponentXMLUtility.closeElement(tableBuf, CELL_PROPS_TAG);

            // Finally, append any text content for the cell
            appendCellContents(tableBuf, cell, runStyleIdMap, paraStyleIdMap);
            ComponentXMLUtility.closeElement(tableBuf, CELL_TAG);
          }
        }

        ComponentXMLUtility.closeElement(tableBuf, ROW_TAG);
      }
    }

    ComponentXMLUtility.closeElement(tableBuf, TABLE_TAG);

    // If we are using style IDs, then generate all the styles we have created
    if (useStyleIds) {
      // Run properties become character styles and paragraph properties become paragraph styles,
      // each named by its own ID. HashMap iteration has no defined order, so the order of the
      // styles in the output can differ from run to run.
      ComponentXMLUtility.openElement(styleBuf, STYLES_TAG);

      for (String runStyle : runStyleIdMap.keySet()) {
        String runStyleId = runStyleIdMap.get(runStyle);
        ComponentXMLUtility.beginTag(styleBuf, STYLE_TAG);
        ComponentXMLUtility.addAttribute(styleBuf, TYPE_ATTR, "character");
        ComponentXMLUtility.addAttribute(styleBuf, STYLEID_ATTR, runStyleId);
        ComponentXMLUtility.endTag(styleBuf, true);

        ComponentXMLUtility.beginTag(styleBuf, NAME_TAG);
        ComponentXMLUtility.addAttribute(styleBuf, VAL_ATTR, runStyleId);
        ComponentXMLUtility.endTag(styleBuf, false);

        ComponentXMLUtility.openElement(styleBuf, RUN_PROPS_TAG);
        styleBuf.append(runStyle);
        ComponentXMLUtility.closeElement(styleBuf, RUN_PROPS_TAG);

        ComponentXMLUtility.closeElement(styleBuf, STYLE_TAG);
      }

      for (String paraStyle : paraStyleIdMap.keySet()) {
        String paraStyleId = paraStyleIdMap.get(paraStyle);
        ComponentXMLUtility.beginTag(styleBuf, STYLE_TAG);
        ComponentXMLUtility.addAttribute(styleBuf, TYPE_ATTR, "paragraph");
        ComponentXMLUtility.addAttribute(styleBuf, STYLEID_ATTR, paraStyleId);
        ComponentXMLUtility.endTag(styleBuf, true);

        ComponentXMLUtility.beginTag(styleBuf, NAME_TAG);
        ComponentXMLUtility.addAttribute(styleBuf, VAL_ATTR, paraStyleId);
        ComponentXMLUtility.endTag(styleBuf, false);

        ComponentXMLUtility.openElement(styleBuf, PARA_PROPS_TAG);
        styleBuf.append(paraStyle);
        ComponentXMLUtility.closeElement(styleBuf, PARA_PROPS_TAG);

        ComponentXMLUtility.closeElement(styleBuf, STYLE_TAG);
      }

      ComponentXMLUtility.closeElement(styleBuf, STYLES_TAG);
    }

    // Open a WordML document tag and insert all the necessary XML namespace attributes
    // If we are outputting the Word document XML version, then output w:wordDocument as
    // the root tag, followed by WordML packaged in w:body; otherwise, just output WordML
    // as the outermost tag
    if (debugWordOutput) {
      // The document opener and the root tag are chosen together. The debug root w:wordDocument
      // later wraps the table in w:body and wx:sect, while the normal WordML root holds the styles
      // and table directly.
      beginWordDocument();
      beginTag(WORDDOC_TAG);
    } else {
      beginDocument();
      beginTag(WORDML_TAG);
    }

    // These four declarations bind the w, wx, v and o prefixes used by the tag and attribute
    // constants above.
    addAttribute(WORDML_XMLNS_W_ATTR, WORDML_XMLNS_W_ATTR_VAL);
    addAttribute(WORDML_XMLNS_WX_ATTR, WORDML_XMLNS_WX_ATTR_VAL);
    addAttribute(WORDML_XMLNS_V_ATTR, WORDML_XMLNS_V_ATTR_VAL);
    addAttribute(WORDML_XMLNS_O_ATTR, WORDML_XMLNS_O_ATTR_VAL);
    endTag(true);

    if (useStyleIds) {
      // The styles precede the table, so every w:pStyle and w:rStyle reference points back to a
      // style already declared in the file.
      appendToOutput(styleBuf.toString());
    }

    // If we are outputting the Word document XML version, output the body and first section
    // information before the actual tables
    if (debugWordOutput) {
      // Only debug output gets a body and a first section, which make the file a complete document
      // on its own.
      openElement(BODY_TAG);
      openElement(SECTION_TAG);
    }

    appendToOutput(tableBuf.toString());

    if (debugWordOutput) {
      closeElement(SECTION_TAG);
      closeElement(BODY_TAG);
    }

    if (debugWordOutput) {
      closeElement(WORDDOC_TAG);
    } else {
      closeElement(WORDML_TAG);
    }
  }

  /**
   * Marks currCell as a continuation of a vertical merge and copies the start cell's left, bottom
   * and right borders onto it, so the whole merged block shows the start cell's sides; the
   * continuation's top border is left untouched.
   */
  private void setMergedCellDown(WordCell startCell, WordCell currCell) {
    currCell.setVMergeLevel(2);
    currCell.setCellBorderLeft(startCell.getCellBorderLeft());
    currCell.setCellBorderBottom(startCell.getCellBorderBottom());
    currCell.setCellBorderRight(startCell.getCellBorderRight());
  }

  /**
   * Marks currCell as a continuation of a horizontal merge and copies the start cell's top, right
   * and bottom borders onto it; the continuation's left border is left untouched.
   */
  private void setMergedCellAcross(WordCell startCell, WordCell currCell) {
    currCell.setHMergeLevel(2);
    currCell.setCellBorderTop(startCell.getCellBorderTop());
    currCell.setCellBorderRight(startCell.getCellBorderRight());
    currCell.setCellBorderBottom(startCell.getCellBorderBottom());
  }

  /**
   * True when no cell in the row has auto height or a positive fixed height; an empty array counts
   * as hidden.
   */
  private boolean isHiddenRow(WordCell[] rowCells) {
    boolean retVal = true;

    for (int colIdx = 0; colIdx < rowCells.length; colIdx++) {
      if (rowCells[colIdx].getCellAutoHeight() || rowCells[colIdx].getCellHeightFixed() > 0) {
        retVal = false;
        break;
      }
    }

    return retVal;
  }

  /**
   * Width-based counterpart of isHiddenRow for one WordML column across all rows; an empty matrix
   * counts as hidden.
   */
  private boolean isHiddenColumn(WordCell[][] cells, int colIdx) {
    boolean retVal = true;

    for (int rowIdx = 0; rowIdx < cells.length; rowIdx++) {
      if (cells[rowIdx][colIdx].getCellAutoWidth() || cells[rowIdx][colIdx].getCellWidthFixed() > 0) {
        retVal = false;
        break;
      }
    }

    return retVal;
  }

  /**
   * Looks at width only, so a cell with height 0 but a positive or auto width still counts as
   * visible.
   */
  private boolean isHiddenCell(WordCell cell) {
    boolean retVal = true;

    if (cell.getCellAutoWidth() || cell.getCellWidthFixed() > 0) {
      retVal = false;
    }

    return retVal;
  }

  /**
   * True when no cell in the row was typed cell or cellSpacer by the first pass, which marks it as
   * a pure spacer for the border hand-off.
   */
  private boolean isRowSpacer(WordCell[] rowCells) {
    boolean retVal = true;

    for (int idx = 0; idx < rowCells.length; idx++) {
      if (rowCells[idx].getCellType().equals("cell") || rowCells[idx].getCellType().equals("cellSpacer")) {
        retVal = false;
        break;
      }
    }

    return retVal;
  }

  /**
   * Column counterpart of isRowSpacer, checking one WordML column in every row.
   */
  private boolean isColumnSpacer(WordCell[][] cells, int colIdx) {
    boolean retVal = true;

    for (int rowIdx = 0; rowIdx < cells.length; rowIdx++) {
      if (cells[rowIdx][colIdx].getCellType().equals("cell") || cells[rowIdx][colIdx].getCellType().equals("cellSpacer")) {
        retVal = false;
        break;
      }
    }

    return retVal;
  }

  /**
   * Writes w:tblPr and, when column widths were made exact, w:tblGrid. As a side effect it turns
   * auto widths into fixed ones here and auto heights into fixed ones through
   * calculateCellHeights, and the row and cell output read the changed matrix afterwards.
   */
  private void appendTableProperties(StringBuilder buf, GridSettings settings, WordCell[][] wordCells) {
    ComponentXMLUtility.openElement(buf, TABLE_PROPS_TAG);

    // Set up table horizontal alignment tags
    double dLeftIndent = settings.getGridLeftIndent();
    double dWidth = settings.getGridWidth();
    double dHeight = settings.getGridHeightFixed();

    // Check the cell in the top-left of the first visible row for a left indent
    boolean topLeftFound = false;
    // The first visible cell of the first visible row decides the indent: its left margin is added
    // only when it is a content cell with a grid cell and a positive margin. Example: a grid
    // indent of 720 and a first-cell margin of 100 give a w:tblInd of 820.
    for (int i = 0; !topLeftFound && i < wordCells.length; i++) {
      if (!isHiddenRow(wordCells[i])) {
        for (int j = 0; !topLeftFound && j < wordCells[i].length; j++) {
          if (!isHiddenCell(wordCells[i][j])) {
            WordCell topLeftCell = wordCells[i][j];

            if (topLeftCell.getCellType().equals("cell") && topLeftCell.getGridCell() != null) {
              double dTopLeftCellIndent = topLeftCell.getGridCell().getCellMarginLeft();
              if (dTopLeftCellIndent > 0) {
                dLeftIndent = dLeftIndent + dTopLeftCellIndent;
              }
            }
            topLeftFound = true;
          }
        }
      }
    }

    // Total the width of the grid columns and calculate 'auto width' columns
    // starting from the grid width setting
    int width = (int) dWidth;
    WordCell cell = null;
    boolean useExactColumnWidths = false;
    // Left alignment with a positive width writes the left indent; every other combination writes
    // a justification instead, right only for Right alignment with a positive width and centre
    // otherwise. Example: alignment Left with width 0 is centred, and the indent computed above is
    // not written.
    if (!settings.getGridAlignment().equals("Left") || width <= 0) {
      if (settings.getGridAlignment().equals("Right") && width > 0) {
        ComponentXMLUtility.beginTag(buf, JUSTIFICATION_TAG);
        ComponentXMLUtility.addAttribute(buf, VAL_ATTR, RIGHT_ATTR_VAL);
        ComponentXMLUtility.endTag(buf, false);
      } else {
        ComponentXMLUtility.beginTag(buf, JUSTIFICATION_TAG);
        ComponentXMLUtility.addAttribute(buf, VAL_ATTR, CENTRE_ATTR_VAL);
        ComponentXMLUtility.endTag(buf, false);
      }
    } else {
      ComponentXMLUtility.beginTag(buf, TABLE_LEFT_INDENT_TAG);
      ComponentXMLUtility.addAttribute(buf, WIDTH_ATTR, Integer.toString((int) dLeftIndent));
      ComponentXMLUtility.addAttribute(buf, TYPE_ATTR, TWIPS_VAL);
      ComponentXMLUtility.endTag(buf, false);
    }

    // With no positive grid width no w:tblW and no w:tblGrid are written, and all auto columns
    // stay auto.
    if (width > 0) {
      int fixedColWidthTotal = 0;
      int autoWidthColumnCount = 0;
      // Total the column widths from the first WordML row
      if (wordCells.length > 0) {
        // Only the first WordML row is totalled; hidden columns add 0 to the fixed total, since
        // they have width 0 with auto off.
        for (int i=0; (wordCells.length>0) && i < wordCells[0].length; i++) {
          cell  = wordCells[0][i];

          if (cell.getCellAutoWidth()) {
            autoWidthColumnCount++;
          } else {
            fixedColWidthTotal += cell.getCellWidthFixed();
          }
        }

        // Adjust auto column widths if necessary, and recalculate width
        if (autoWidthColumnCount > 0) {
          // Auto columns become fixed only when each can get at least MIN_AUTO_COLUMN_WIDTH.
          // Integer division drops the remainder, and width is recomputed so the table width
          // equals the column sum. Example: width 10001, a fixed total of 4000 and 3 auto columns
          // give 2000 each and a table width of 10000. If the fixed columns already fill the
          // width, auto columns stay auto, no w:tblGrid is written and w:tblW keeps the grid
          // width.
          if ((fixedColWidthTotal + (autoWidthColumnCount * MIN_AUTO_COLUMN_WIDTH)) < width)
          {
            int autoWidth = (width - fixedColWidthTotal) / autoWidthColumnCount;
            width = fixedColWidthTotal + (autoWidthColumnCount * autoWidth);

            for (int i=0; i<wordCells.length; i++) {
              for (int j=0; j< wordCells[i].length; j++) {
                cell = wordCells[i][j];

                // The conversion covers every row, not just the first, because each WordML row's
                // cells are written with their own width.
                if (cell.getCellAutoWidth()) {
                  cell.setCellAutoWidth(false);
                  cell.setCellWidthFixed(autoWidth);
                }
              }
            }

            // Assign the individual grid cell column widths if we have had to change auto columns
            // to fixed width
            useExactColumnWidths = true;
          }
        } else {
          // If all columns are fixed width, then start with fixed width total and use grid column
          // widths values to recreate columns
          width = fixedColWidthTotal;
          // When every column is fixed, the column total replaces the grid width, so the grid
          // width setting only decides whether w:tblW and w:tblGrid are written at all.
          useExactColumnWidths = true;
        }
      }

      ComponentXMLUtility.beginTag(buf, TABLE_WIDTH_TAG);
      ComponentXMLUtility.addAttribute(buf, WIDTH_ATTR, Integer.toString(width));
      ComponentXMLUtility.addAttribute(buf, TYPE_ATTR, TWIPS_VAL);
      ComponentXMLUtility.endTag(buf, false);
    }

    // Calculate fixed and auto row height adjustments
    calculateCellHeights(wordCells, (int)dHeight, settings.getGridHeightAuto());

    // Table-level borders are all none and the table cell margins are all 0, so only the per-cell
    // borders and margins written in w:tcPr are visible.
    ComponentXMLUtility.openElement(buf, TABLE_BORDERS_TAG);
    appendBorder(buf, TOP_TAG, null, true);
    appendBorder(buf, LEFT_TAG, null, true);
    appendBorder(buf, BOTTOM_TAG, null, true);
    appendBorder(buf, RIGHT_TAG, null, true);
    appendBorder(buf, INSIDE_H_TAG, null, true);
    appendBorder(buf, INSIDE_V_TAG, null, true);
    ComponentXMLUtility.closeElement(buf, TABLE_BORDERS_TAG);

    ComponentXMLUtility.openElement(buf, TABLE_CELL_MARGINS_TAG);
    appendMargin(buf, TOP_TAG, 0, true);
    appendMargin(buf, LEFT_TAG, 0, true);
    appendMargin(buf, BOTTOM_TAG, 0, true);
    appendMargin(buf, RIGHT_TAG, 0, true);
    ComponentXMLUtility.closeElement(buf, TABLE_CELL_MARGINS_TAG);

    ComponentXMLUtility.closeElement(buf, TABLE_PROPS_TAG);

    // If we are using exact column widths, then add the column widths here to the
    // tblGrid element
    if (useExactColumnWidths) {
      // One w:gridCol is written for each visible column of the first WordML row, using the widths
      // fixed above.
      ComponentXMLUtility.openElement(buf, TBLGRID_TAG);
      for (int i=0; (wordCells.length>0) && i < wordCells[0].length; i++) {
        cell  = wordCells[0][i];

        if (!isHiddenCell(cell)) {
          ComponentXMLUtility.beginTag(buf, GRIDCOL_TAG);
          ComponentXMLUtility.addAttribute(buf, WIDTH_ATTR, Integer.toString(cell.getCellWidthFixed()));
          ComponentXMLUtility.endTag(buf, false);
        }
      }
      ComponentXMLUtility.closeElement(buf, TBLGRID_TAG);
    }
  }

  /**
   * The tallest fixed, non-auto cell sets an exact row height. Example: cell heights 0, 240 and
   * 300 give w:trHeight 300 with rule exact. A row whose cells are all auto or 0 gets no
   * w:trHeight, leaving its height to its content.
   */
  private void appendRowHeightProperties(StringBuilder buf, WordCell[] rowCells) {
    int maxHeight = 0;

    // Set up the row height
    for (int colIdx = 0; colIdx < rowCells.length; colIdx++) {
      if (!rowCells[colIdx].getCellAutoHeight() && rowCells[colIdx].getCellHeightFixed() > maxHeight) {
        maxHeight = rowCells[colIdx].getCellHeightFixed();
      }
    }

    if (maxHeight > 0) {
      ComponentXMLUtility.beginTag(buf, ROW_HEIGHT_TAG);
      ComponentXMLUtility.addAttribute(buf, HEIGHT_RULE_ATTR, EXACT_ATTR_VAL);
      ComponentXMLUtility.addAttribute(buf, VAL_ATTR, Integer.toString(maxHeight));
      ComponentXMLUtility.endTag(buf, false);
    }
  }

  /**
   * Writes at least one w:p for every cell, including spacers, so no w:tc is ever left without a
   * paragraph.
   */
  private void appendCellContents(StringBuilder buf, WordCell cell,
      HashMap<String, String> runStyleIdMap, HashMap<String, String> paraStyleIdMap) throws IOException
  {
    if (cell.getCellType().equals("cell")) {
      String cellText = cell.getGridCell().getCellValue();

      // The value is upper-cased before trimming, so leading whitespace and any letter case still
      // count, as with " <Html>". Spacer cells get a single empty paragraph carrying the cell's
      // run properties.
      if (cellText != null && cellText.toUpperCase().trim().startsWith("<HTML>")) {
        // Process the cell as HTML content
        appendHTMLTextAsWordML(buf, cell, runStyleIdMap, paraStyleIdMap);
      } else {
        // Process the cell as plain text
        appendCellText(buf, cell, runStyleIdMap, paraStyleIdMap);
      }
    } else {
      // Spacer cell - just add an empty paragraph with run properties
      appendCellTextRun(buf, cell, "", runStyleIdMap, paraStyleIdMap);
    }
  }

  private void appendCellText(StringBuilder buf, WordCell cell,
      HashMap<String, String> runStyleIdMap, HashMap<String, String> paraStyleIdMap) throws IOException {

    // Build the cell content in a separate buffer
    StringBuilder cellBuf = new StringBuilder();

    // Case conversion for sentence, title and lower case is done on the text here. UpperCase and
    // SmallCaps leave the text as it is and rely on the w:caps or w:smallCaps written by
    // appendRunProperties; any value starting with Title, including TitleSmallCaps, is title-cased
    // here and also gets small caps there.
    GridCell gridCell = cell.getGridCell();
    String cellText = cell.getGridCell().getCellValue();
    String caseConversion = gridCell.getCellFontCase();
    if (caseConversion.equals("SentenceCase")) {
      cellText = VRMUtility.toSentenceCase(cellText);
    } else if (caseConversion.startsWith("Title")) {
      cellText = VRMUtility.toTitleCase(cellText);
    } else if (caseConversion.equals("LowerCase") && cellText != null) {
      cellText = cellText.toLowerCase();
    }

    // Case conversion happens before value formatting and the repeat count, so the format is
    // applied to the converted text.
    cellText = gridUtility.applyFieldFormat(cellText, gridCell.getCellValueFormat(), componentLocale, outputLocale);
    cellText = gridUtility.applyFieldRepeatCount(cellText, gridCell.getCellRepeatCount());

    // Each line becomes its own paragraph. Example: "Net\nTotal" becomes two paragraphs, and a
    // blank line in between becomes an empty paragraph that carries the run properties.
    if (cellText != null && cellText.trim().length() > 0) {
      String[] lines = splitLines(cellText);
      for (int i = 0; i < lines.length; i++) {
        appendCellTextRun(cellBuf, cell, lines[i], runStyleIdMap, paraStyleIdMap);
      }
    }

    // If we could not generate any Word XML content from the cell value, then
    // add an empty cell with the correct run properties
    if (cellBuf.length() == 0) {
      // cellBuf is still empty when the formatted value is null or whitespace only, so the cell
      // gets one empty paragraph instead.
      appendCellTextRun(cellBuf, cell, "", runStyleIdMap, paraStyleIdMap);
    }

    buf.append(cellBuf);
  }

  /**
   * Writes one paragraph, with a single run when the text is not blank; both the paragraph and run
   * properties come from the same grid cell.
   */
  private void appendCellTextRun(StringBuilder buf, WordCell cell, String textRun,
      HashMap<String, String> runStyleIdMap, HashMap<String, String> paraStyleIdMap)
  {
    // Add formatted paragraph tag and contents if specified, otherwise if the text supplied
    // is null or empty apply para (and run) properties only
    ComponentXMLUtility.openElement(buf, PARA_TAG);

    // Whitespace-only text counts as empty: no run is written and the run properties go inside
    // w:pPr instead, so the empty paragraph mark still takes the cell's font and size.
    if (textRun != null && textRun.trim().length() > 0) {
      // Set up para properties and apply the paragraph style to the cell paragraph
      appendParaProperties(buf, cell, runStyleIdMap, paraStyleIdMap, false);

      // Open the run tag within the parent paragraph tag
      ComponentXMLUtility.openElement(buf, RUN_TAG);

      // Write the current grid cell run properties to the output buffer
      appendRunProperties(buf, cell, runStyleIdMap);

      // Write the cell contents to the output buffer
      ComponentXMLUtility.beginTag(buf, TEXT_TAG);
      // The run text is written without trimming, so its leading and trailing spaces reach the
      // output.
      ComponentXMLUtility.addAttribute(buf, WORDML_WSPACE_ATTR, WORDML_WSPACE_ATTR_VAL);
      ComponentXMLUtility.endTag(buf, true);
      ComponentXMLUtility.appendCdataVal(buf, textRun, true);
      ComponentXMLUtility.closeElement(buf, TEXT_TAG);
      ComponentXMLUtility.closeElement(buf, RUN_TAG);
    } else {
      appendParaProperties(buf, cell, runStyleIdMap, paraStyleIdMap, true);
    }

    ComponentXMLUtility.closeElement(buf, PARA_TAG);
  }

  private void appendHTMLTextAsWordML(StringBuilder buf, WordCell cell,
      HashMap<String, String> runStyleIdMap, HashMap<String, String> paraStyleIdMap) throws IOException
  {
    GridCell gridCell = cell.getGridCell();
    String cellText = gridCell.getCellValue();
    // HTML cells skip case conversion and value formatting; only the repeat count is applied
    // before conversion.
    cellText = gridUtility.applyFieldRepeatCount(cellText, gridCell.getCellRepeatCount());

    try {
      String xhtml = getWellFormedHTML(cellText);
      cellText = convertGridCellXHTMLToWordML(xhtml, cell);
      // An empty conversion result falls back to one empty paragraph with the cell's properties.
      if (cellText != null && cellText.trim().length() > 0) {
        buf.append(cellText);
      } else {
        appendCellTextRun(buf, cell, "", runStyleIdMap, paraStyleIdMap);
      }
    }
    catch (Exception e) {
      // Any failure, including the VermilionFatalException raised by convertGridCellXHTMLToWordML,
      // falls back to appendCellText. That method rereads the original cell value and applies its
      // own case, format and repeat handling, so the markup then appears as plain text.
      log.error("Error rendering HTML content into WordML: " + e.getMessage(), e);

      // If the HTML can't be converted, then just render as normal text
      appendCellText(buf, cell, runStyleIdMap, paraStyleIdMap);
    }
  }

  /**
   * Sets up paragraph properties for the current grid cell.
   *
   * @param buf Buffer to which paragraph properties are to be appended
   */
  public void appendParaProperties(StringBuilder buf, WordCell cell, HashMap<String, String> runStyleIdMap,
      HashMap<String, String> paraStyleIdMap, boolean includeRunProperties)
  {
    // Paragraph properties are built as a separate string first, so the same text can serve as a
    // key in the style map or be written inline.
    StringBuilder paraStyleBuf = new StringBuilder();
    GridCell gridCell = cell.getGridCell();

    // Now set up spacing attributes
    ComponentXMLUtility.beginTag(paraStyleBuf, SPACING_TAG);

    // Horizontal merge children get an empty w:spacing element and so add no paragraph spacing;
    // their w:jc is still written.
    if (cell.getHMergeLevel() != 2) {
      if (gridCell.getCellParagraphSpacingBefore() > 0) {
        // These values are multiplied by 20, WordML expressing them in twentieths of a point, and
        // written with Double.toString. Example: 6 before and 3 after give w:before 120.0 and
        // w:after 60.0.
        ComponentXMLUtility.addAttribute(paraStyleBuf, BEFORE_ATTR, Double.toString(gridCell.getCellParagraphSpacingBefore() * 20));
      }

      if (gridCell.getCellParagraphSpacingAfter() > 0) {
        ComponentXMLUtility.addAttribute(paraStyleBuf, AFTER_ATTR, Double.toString(gridCell.getCellParagraphSpacingAfter() * 20));
      }

      // Line spacing is written only for the Exactly setting; a value of 0 passes the check and is
      // written as 0.0 with the exact rule.
      if (gridCell.getCellLineSpacingFlag().equals("Exactly") && gridCell.getCellLineSpacingVal() >= 0) {
        ComponentXMLUtility.addAttribute(paraStyleBuf, LINE_ATTR, Double.toString(gridCell.getCellLineSpacingVal() * 20));
        ComponentXMLUtility.addAttribute(paraStyleBuf, LINE_RULE_ATTR, EXACT_ATTR_VAL);
      }
    }
    ComponentXMLUtility.endTag(paraStyleBuf, false);

    ComponentXMLUtility.beginTag(paraStyleBuf, JUSTIFICATION_TAG);
    // Any alignment other than Left, Right or Justified, including an unknown string, centres the
    // paragraph.
    if (gridCell.getCellHorizAlignment().equals("Left")) {
      ComponentXMLUtility.addAttribute(paraStyleBuf, VAL_ATTR, LEFT_ATTR_VAL);
    } else if (gridCell.getCellHorizAlignment().equals("Right")) {
      ComponentXMLUtility.addAttribute(paraStyleBuf, VAL_ATTR, RIGHT_ATTR_VAL);
    } else if (gridCell.getCellHorizAlignment().equals("Justified")) {
      ComponentXMLUtility.addAttribute(paraStyleBuf, VAL_ATTR, BOTH_ATTR_VAL);
    } else {
      ComponentXMLUtility.addAttribute(paraStyleBuf, VAL_ATTR, CENTRE_ATTR_VAL);
    }
    ComponentXMLUtility.endTag(paraStyleBuf, false);

    String paraStyle = paraStyleBuf.toString();

    ComponentXMLUtility.openElement(buf, PARA_PROPS_TAG);

    // With a style map, identical property strings reuse one ID and new ones get an ID prefixed
    // ps; the properties themselves are written later inside w:styles.
    if (paraStyleIdMap != null) {
      String styleId = paraStyleIdMap.get(paraStyle);
      if (styleId == null) {
        styleId = getUniqueStyleId("ps");
        paraStyleIdMap.put(paraStyle, styleId);
      }
      ComponentXMLUtility.beginTag(buf, PARA_STYLE_TAG);
      ComponentXMLUtility.addAttribute(buf, VAL_ATTR, styleId);
      ComponentXMLUtility.endTag(buf, false);
    } else {
      buf.append(paraStyle);
    }

    // Only empty paragraphs carry run properties inside w:pPr; paragraphs with text get them on
    // their run instead.
    if (includeRunProperties) {
      appendRunProperties(buf, cell, runStyleIdMap);
    }

    ComponentXMLUtility.closeElement(buf, PARA_PROPS_TAG);
  }

  /**
   * Sets up run properties for the current grid cell.
   *
   * @param buf Buffer to which run properties are to be appended
   */
  public void appendRunProperties(StringBuilder buf, WordCell cell, HashMap<String, String> runStyleIdMap) {

    StringBuilder runStyleBuf = new StringBuilder();
    VRSFontFace fontFace = cell.getGridCell().getCellFontFace();
    double fontSize = cell.getGridCell().getCellFontSize();
    VRSFontStyle fontStyle = cell.getGridCell().getCellFontStyle();
    // Font face, size, style and case come from the grid cell, but the colour comes from the
    // WordCell, which already holds the row's cycling colour or the cell's own colour.
    VRSColour fontColour = cell.getCellFontFGColour();

    // Font name is set in both the w:rFonts and wx:font tags
    ComponentXMLUtility.beginTag(runStyleBuf, FONTS_TAG);
    ComponentXMLUtility.addAttribute(runStyleBuf, ASCII_ATTR, fontFace.getFontName());
    ComponentXMLUtility.addAttribute(runStyleBuf, H_ANSI_ATTR, fontFace.getFontName());
    ComponentXMLUtility.endTag(runStyleBuf, false);

    ComponentXMLUtility.beginTag(runStyleBuf, FONT_TAG);
    ComponentXMLUtility.addAttribute(runStyleBuf, X_VAL_ATTR, fontFace.getFontName());
    ComponentXMLUtility.endTag(runStyleBuf, false);

    // Now output font style tags
    if (fontStyle.getBold()) {
      ComponentXMLUtility.beginTag(runStyleBuf, BOLD_TAG);
      ComponentXMLUtility.endTag(runStyleBuf, false);
    }

    if (fontStyle.getItalic()) {
      ComponentXMLUtility.beginTag(runStyleBuf, ITALIC_TAG);
      ComponentXMLUtility.endTag(runStyleBuf, false);
    }

    if (fontStyle.getStruckThrough()) {
      ComponentXMLUtility.beginTag(runStyleBuf, STRIKE_TAG);
      ComponentXMLUtility.endTag(runStyleBuf, false);
    }

    if (fontStyle.getShadowed()) {
      ComponentXMLUtility.beginTag(runStyleBuf, SHADOW_TAG);
      ComponentXMLUtility.endTag(runStyleBuf, false);
    }

    String caseConversion = cell.getGridCell().getCellFontCase();
    // SmallCaps and TitleSmallCaps write w:smallCaps and UpperCase writes w:caps; the other case
    // settings were already applied to the text itself.
    if (caseConversion.equals("SmallCaps")
        || caseConversion.equals("TitleSmallCaps")) {
      ComponentXMLUtility.beginTag(runStyleBuf, SMALLCAPS_TAG);
      ComponentXMLUtility.endTag(runStyleBuf, false);
    } else if (caseConversion.equals("UpperCase")) {
      ComponentXMLUtility.beginTag(runStyleBuf, CAPS_TAG);
      ComponentXMLUtility.endTag(runStyleBuf, false);
    }

    // A null foreground colour writes no w:color; this happens when the row has no colour list and
    // the cell uses row colours.
    if (fontColour != null) {
      ComponentXMLUtility.beginTag(runStyleBuf, COLOUR_TAG);
      ComponentXMLUtility.addAttribute(runStyleBuf, VAL_ATTR, fontColour.getColourString(false));
      ComponentXMLUtility.endTag(runStyleBuf, false);
    }

    ComponentXMLUtility.beginTag(runStyleBuf, FONT_SIZE_TAG);

    // Set font size to 0 if this is a horizontal merge child cell
    if (cell.getHMergeLevel() == 2) {
      fontSize = 0;
    }

    // Word font sizes are in half-points
    BigDecimal bdFontSize = new BigDecimal(fontSize);
    // BigDecimal keeps the doubling exact before FONT_FORMATTER formats the value. Example: size
    // 10.5 becomes 21 half-points, and a horizontal merge child gets 0.
    ComponentXMLUtility.addAttribute(runStyleBuf, VAL_ATTR, ComponentUtility.FONT_FORMATTER.format(bdFontSize.multiply(new BigDecimal("2")).doubleValue()));
    ComponentXMLUtility.endTag(runStyleBuf, false);

    // Now output underline tag
    if (fontStyle.getUnderlined()) {
      ComponentXMLUtility.beginTag(runStyleBuf, UNDERLINE_TAG);
      ComponentXMLUtility.addAttribute(runStyleBuf, VAL_ATTR, "single");
      ComponentXMLUtility.endTag(runStyleBuf, false);
    }

    // Now output superscript (vertAlign) tag
    if (fontStyle.getSuperScript()) {
      // Superscript wins when both superscript and subscript are set.
      ComponentXMLUtility.beginTag(runStyleBuf, FONT_VALIGN_TAG);
      ComponentXMLUtility.addAttribute(runStyleBuf, VAL_ATTR, "superscript");
      ComponentXMLUtility.endTag(runStyleBuf, false);
    } else if (fontStyle.getSubScript()) {
      ComponentXMLUtility.beginTag(runStyleBuf, FONT_VALIGN_TAG);
      ComponentXMLUtility.addAttribute(runStyleBuf, VAL_ATTR, "subscript");
      ComponentXMLUtility.endTag(runStyleBuf, false);
    }

    String runStyle = runStyleBuf.toString();
    ComponentXMLUtility.openElement(buf, RUN_PROPS_TAG);
    // Run styles use IDs prefixed cs, kept apart from the ps prefix of paragraph styles.
    if (runStyleIdMap != null) {
      String styleId = runStyleIdMap.get(runStyle);
      if (styleId == null) {
        styleId = getUniqueStyleId("cs");
        runStyleIdMap.put(runStyle, styleId);
      }
      ComponentXMLUtility.beginTag(buf, RUN_STYLE_TAG);
      ComponentXMLUtility.addAttribute(buf, VAL_ATTR, styleId);
      ComponentXMLUtility.endTag(buf, false);
    } else {
      buf.append(runStyle);
    }
    ComponentXMLUtility.closeElement(buf, RUN_PROPS_TAG);
  }

  /**
   * No w:tcW is written for auto cells or zero-width cells, so auto columns that survived
   * appendTableProperties are sized by the table layout.
   */
  private void appendCellWidthProperties(StringBuilder buf, WordCell cell) {
    if (!cell.getCellAutoWidth() && cell.getCellWidthFixed() > 0) {
      ComponentXMLUtility.beginTag(buf, CELL_WIDTH_TAG);
      ComponentXMLUtility.addAttribute(buf, WIDTH_ATTR, Integer.toString(cell.getCellWidthFixed()));
      ComponentXMLUtility.addAttribute(buf, TYPE_ATTR, TWIPS_VAL);
      ComponentXMLUtility.endTag(buf, false);
    }
  }

  /**
   * Level 1 writes w:val restart; level 2 writes the element with no value, which WordML reads as
   * continuing the merge above or to the left.
   */
  private void appendCellMergeProperties(StringBuilder buf, WordCell cell) {
    // Set up vertical merge levels - merge restart or continue
    if (cell.getVMergeLevel() > 0) {
      ComponentXMLUtility.beginTag(buf, VMERGE_TAG);

      if (cell.getVMergeLevel() == 1) {
        ComponentXMLUtility.addAttribute(buf, VAL_ATTR, MERGE_START_ATTR_VAL);
      }
      ComponentXMLUtility.endTag(buf, false);
    }

    // Now do the same thing for any horizontal merge levels -
    // merge restart or continue
    if (cell.getHMergeLevel() > 0) {
      ComponentXMLUtility.beginTag(buf, HMERGE_TAG);

      if (cell.getHMergeLevel() == 1) {
        ComponentXMLUtility.addAttribute(buf, VAL_ATTR, MERGE_START_ATTR_VAL);
      }
      ComponentXMLUtility.endTag(buf, false);
    }
  }

  /**
   * Absent, blank, none or zero-weight cell borders are left out entirely, so the none borders set
   * at table level apply to those sides.
   */
  private void appendCellBorderProperties(StringBuilder buf, WordCell cell) {
    ComponentXMLUtility.openElement(buf, CELL_BORDERS_TAG);
    appendBorder(buf, TOP_TAG, cell.getCellBorderTop(), false);
    appendBorder(buf, BOTTOM_TAG, cell.getCellBorderBottom(), false);
    appendBorder(buf, LEFT_TAG, cell.getCellBorderLeft(), false);
    appendBorder(buf, RIGHT_TAG, cell.getCellBorderRight(), false);
    ComponentXMLUtility.closeElement(buf, CELL_BORDERS_TAG);
  }

  /**
   * Margins are truncated to whole twips and zero margins are left out; with the table cell
   * margins all 0, a missing side simply has no margin.
   */
  private void appendCellMarginProperties(StringBuilder buf, WordCell cell) {
    ComponentXMLUtility.openElement(buf, CELL_MARGINS_TAG);
    double dMarginTop = cell.getGridCell().getCellMarginTop();
    double dMarginBottom = cell.getGridCell().getCellMarginBottom();
    double dMarginLeft = cell.getGridCell().getCellMarginLeft();
    double dMarginRIght = cell.getGridCell().getCellMarginRight();
    appendMargin(buf, TOP_TAG, (int) dMarginTop, false);
    appendMargin(buf, BOTTOM_TAG, (int) dMarginBottom, false);
    appendMargin(buf, LEFT_TAG, (int) dMarginLeft, false);
    appendMargin(buf, RIGHT_TAG, (int) dMarginRIght, false);
    ComponentXMLUtility.closeElement(buf, CELL_MARGINS_TAG);
  }

  /**
   * Vertical alignment defaults to centre for any value other than Top or Bottom. Text direction
   * is written only for the two rotated orientations, and w:noWrap only when wrapping is off.
   */
  private void appendCellTextProperties(StringBuilder buf, WordCell cell) {

    ComponentXMLUtility.beginTag(buf, VALIGN_TAG);
    if (cell.getGridCell().getCellVertAlignment().equals("Top")) {
      ComponentXMLUtility.addAttribute(buf, VAL_ATTR, TOP_ATTR_VAL);
    } else if (cell.getGridCell().getCellVertAlignment().equals("Bottom")) {
      ComponentXMLUtility.addAttribute(buf, VAL_ATTR, BOTTOM_ATTR_VAL);
    } else {
      ComponentXMLUtility.addAttribute(buf, VAL_ATTR, CENTRE_ATTR_VAL);
    }
    ComponentXMLUtility.endTag(buf, false);

    if (cell.getGridCell().getCellTextOrientation().equals("Top to Bottom")) {
      ComponentXMLUtility.beginTag(buf, TEXTFLOW_TAG);
      ComponentXMLUtility.addAttribute(buf, VAL_ATTR, TOP_TO_BOTTOM_ATTR_VAL);
      ComponentXMLUtility.endTag(buf, false);
    } else if (cell.getGridCell().getCellTextOrientation().equals("Bottom to Top")) {
      ComponentXMLUtility.beginTag(buf, TEXTFLOW_TAG);
      ComponentXMLUtility.addAttribute(buf, VAL_ATTR, BOTTOM_TO_TOP_ATTR_VAL);
      ComponentXMLUtility.endTag(buf, false);
    }

    if (!cell.getGridCell().getCellTextWrapping()) {
      ComponentXMLUtility.beginTag(buf, NOWRAP_TAG);
      ComponentXMLUtility.endTag(buf, false);
    }
  }

  /**
   * A null background writes no shading. An auto colour writes clear shading with automatic colour
   * and fill; otherwise the pattern comes from the colour's getWordMLPattern and the colour string
   * is written as w:color, with the fill left automatic.
   */
  private void appendCellBGColourProperty(StringBuilder buf, WordCell cell) {
    VRSColour cellBGColour = cell.getCellFontBGColour();

    if (cellBGColour != null) {
      ComponentXMLUtility.beginTag(buf, SHADING_TAG);

      if (cellBGColour.getAuto()) {
        ComponentXMLUtility.addAttribute(buf, VAL_ATTR, CLEAR_ATTR_VAL);
        ComponentXMLUtility.addAttribute(buf, COLOUR_ATTR, AUTO_ATTR_VAL);
        ComponentXMLUtility.addAttribute(buf, FILL_ATTR, AUTO_ATTR_VAL);
      } else {
        ComponentXMLUtility.addAttribute(buf, VAL_ATTR, cellBGColour.getWordMLPattern());
        ComponentXMLUtility.addAttribute(buf, COLOUR_ATTR, cellBGColour.getColourString());
        ComponentXMLUtility.addAttribute(buf, FILL_ATTR, AUTO_ATTR_VAL);
      }

      ComponentXMLUtility.endTag(buf, false);
    }
  }

  /**
   * A border is drawn only when it exists, is neither blank nor none and has a positive weight.
   * The weight is multiplied by 8 for w:sz, which is in eighths of a point, and by 20 for
   * wx:bdrwidth, both truncated. Example: weight 1.5 gives w:sz 12 and wx:bdrwidth 30, while
   * weight 0.1 gives w:sz 0 and wx:bdrwidth 2. Otherwise an explicit none border is written only
   * when appendNoneIfNoBorder is set, as it is for the table-level borders.
   */
  private void appendBorder(StringBuilder buf, String borderTag, VRSBorderDefinition border, boolean appendNoneIfNoBorder) {

    if (border != null && !border.getBorderLineStyle().equals("blank")
        && !border.getBorderLineStyle().equals("none")
        && border.getBorderWeight() > 0) {
      ComponentXMLUtility.beginTag(buf, borderTag);
      ComponentXMLUtility.addAttribute(buf, VAL_ATTR, border.getWordMLBorderLineStyle());
      ComponentXMLUtility.addAttribute(buf, SIZE_ATTR, Integer.toString((int) (border.getBorderWeight() * 8)));
      ComponentXMLUtility.addAttribute(buf, BORDER_WIDTH_ATTR, Integer.toString((int) (border.getBorderWeight() * 20)));
      ComponentXMLUtility.addAttribute(buf, SPACE_ATTR, "0");
      ComponentXMLUtility.addAttribute(buf, COLOUR_ATTR, border.getBorderColour().getColourString());
      ComponentXMLUtility.endTag(buf, false);
    } else if (appendNoneIfNoBorder) {
      ComponentXMLUtility.beginTag(buf, borderTag);
      ComponentXMLUtility.addAttribute(buf, VAL_ATTR, NONE_ATTR_VAL);
      ComponentXMLUtility.addAttribute(buf, SIZE_ATTR, "0");
      ComponentXMLUtility.addAttribute(buf, BORDER_WIDTH_ATTR, "0");
      ComponentXMLUtility.addAttribute(buf, SPACE_ATTR, "0");
      ComponentXMLUtility.addAttribute(buf, COLOUR_ATTR, "auto");
      ComponentXMLUtility.endTag(buf, false);
    }
  }

  /**
   * Zero margins are written only when appendIfZero is set, which is used for the table-wide
   * defaults.
   */
  private void appendMargin(StringBuilder buf, String marginTag, int marginWidth, boolean appendIfZero) {
    if (marginWidth > 0 || appendIfZero) {
      ComponentXMLUtility.beginTag(buf, marginTag);
      ComponentXMLUtility.addAttribute(buf, WIDTH_ATTR, Integer.toString(marginWidth));
      ComponentXMLUtility.addAttribute(buf, TYPE_ATTR, TWIPS_VAL);
      ComponentXMLUtility.endTag(buf, false);
    }
  }

  /**
   * Cycles through the list with the counter taken modulo its size. Example: with three colours,
   * counter 4 gives index 1. A null or empty list gives null, so the WordCell receives no row
   * colour.
   */
  private VRSColour getRowColour(List<VRSColour> rowColours, int rowNum) {
    VRSColour retVal = null;

    if (rowColours != null && rowColours.size() > 0) {
      int colourIndex = rowNum % rowColours.size();

      retVal = rowColours.get(colourIndex);
    }

    return retVal;
  }

  /**
   * Compares the grid row behind this WordML row with the last one written. For two rows of the
   * same type every branch ends in false except Data rows with different record numbers, so a row
   * is breakable only when it is the first, when either row is null, when its type differs from the
   * previous row's, or when it starts a new Data record; even then it becomes
   * unbreakable if any of its cells continues a vertical merge. Because each grid row yields up to
   * four WordML rows, its later WordML rows are compared with their own grid row and are always
   * kept with it.
   */
  private boolean isBreakableRow(GridRow lastRow, GridRow thisRow, WordCell[] rowCells) {
    boolean retVal = true;

    if ((lastRow != null) && (thisRow != null)) {
      String lastRowType = lastRow.getRowType();
      String thisRowType = thisRow.getRowType();

      if (lastRowType.equals(thisRowType)) {
        if (thisRowType.equals("Data")) {
          if (thisRow.getRecordNum() == lastRow.getRecordNum()) {
            retVal = false;
          }
        } else {
          if ((!thisRowType.equals("GroupHeader") && !thisRowType.equals("GroupTotal"))
              || thisRow.getGroupLevel() != lastRow.getGroupLevel()) {
            return false;
          }
          retVal = false;
        }
      }
    }

    if (retVal) {
      for (int i = 0; i < rowCells.length; i++) {
        if (rowCells[i].getVMergeLevel() > 1) {
          retVal = false;
          break;
        }
      }
    }

    return retVal;
  }

  /**
   * Splits a string into an array of strings based on line-break characters ('\n', '\r' or "\r\n").
   * 
   * @param inString
   *          String to be split
   * @return String array which contains each line of the original string without line-break characters.
   */
  private String[] splitLines(String inString) {
    // BufferedReader.readLine splits on \n, \r and \r\n and drops a trailing line break. Example:
    // "a\r\nb\n" gives the two lines a and b. On an IOException the whole string is returned as a
    // single line.
    ArrayList<String> lines = new ArrayList<>();

    BufferedReader strIn = new BufferedReader(new StringReader(inString));
    String line;

    try {
      while ((line = strIn.readLine()) != null) {
        lines.add(line);
      }
    } catch (IOException ioe) {
      log.error("Error reading text lines for a grid cell", ioe);
      return new String[] { inString };
    }

    return lines.toArray(new String[lines.size()]);
  }

  /**
   * Returns a validated row span for the specifed grid cell. Checks to make sure row span does not exceed grid
   * boundaries.
   * 
   * @param cell
   *          Grid cell for which validated row span is to be retrieved
   * @return Row span for the specified grid cell
   */
  private int getValidatedRowSpan(GridCell cell) {
    // The span is capped at the rows left from this cell to the end of the grid, which keeps every
    // merged index inside the matrix. Example: with 5 rows, a cell in row 4 with span 3 is cut to
    // 2. Negative spans become 1; a span of 0 is returned unchanged, starts no vertical merge, and
    // also stops the horizontal merge, whose loop runs once per spanned row.
    int validatedRowSpan = cell.getCellRowSpan();
    int RowNum = cell.getRowNum();
    int rowCount = grid.getRowCount();
    int maxRowSpan = rowCount - RowNum + 1;

    // Row span should not extend beyond end of grid
    if (validatedRowSpan > maxRowSpan) {
      validatedRowSpan = maxRowSpan;
    }

    // Row span should not be negative
    if (validatedRowSpan < 0) {
      validatedRowSpan = 1;
    }

    return validatedRowSpan;
  }

  /**
   * Returns a validated column span for the specifed grid cell. Checks to make sure column span does not exceed grid
   * boundaries.
   * 
   * @param cell
   *          Grid cell for which validated column span is to be retrieved
   * @return Column span for the specified grid cell
   */
  private int getValidatedColSpan(GridCell cell) {
    // Same capping for columns. Example: with 4 columns, a cell in column 3 with span 5 is cut to
    // 2, so the horizontal merge ends at the last grid column.
    int validatedColSpan = cell.getCellColSpan();
    int colNum = cell.getColNum();
    int colCount = grid.getColumnCount();
    int maxColSpan = colCount - colNum + 1;

    // Column span should not extend beyond end of grid
    if (validatedColSpan > maxColSpan) {
      validatedColSpan = maxColSpan;
    }

    // Column span should not be negative
    if (validatedColSpan < 0) {
      validatedColSpan = 1;
    }

    return validatedColSpan;
  }

  /**
   * Converts an XHTML string into WordML. Makes use of the SAX-parsing class
   * {@link GridCellXHTMLToWordMLContentHandler} to do the actual work.
   * 
   * @param cellString
   *          XHTML string containing actual cell content
   * @param cell
   *          Cell for which WordML is being generated
   * @return WordML string for the cell content
   * @exception VermilionFatalException
   *              Thrown if there is an XML processing error
   */
  private String convertGridCellXHTMLToWordML(String cellString, WordCell cell) throws VermilionFatalException {
    String parsedText = null;

    try {
      // The XHTML passes through MultipleXMLTags.sortTags for its font tags before parsing.
      MultipleXMLTags mTag = new MultipleXMLTags(cellString, "font");
      cellString = mTag.sortTags(0);

      SAXParserFactory parserFactory = SAXParserFactory.newInstance();

      SAXParser parser = parserFactory.newSAXParser();
      XMLReader xr = parser.getXMLReader();
      // Namespace processing is on, and the two external-entity features are switched off before
      // parsing the cell text.
      xr.setFeature("http://xml.org/sax/features/namespaces", true);
      // Do not resolve external entities in cell content
      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      GridCellXHTMLToWordMLContentHandler handler = new GridCellXHTMLToWordMLContentHandler(tid, xr, cell);
      xr.setContentHandler(handler);

      xr.parse(new InputSource(new StringReader(cellString)));

      // The handler gets the reader and the cell as well as tid; the WordML it has built is read
      // back only after parse returns. Parser configuration, SAX and I/O errors are all logged and
      // rethrown as VermilionFatalException with the cause attached.
      parsedText = handler.getOutput();
    } catch (ParserConfigurationException pce) {
      log.error("Error parsing grid component XML: " + pce.getMessage(), pce);
      throw new VermilionFatalException("Error parsing grid component XML", 10, pce);
    } catch (SAXException se) {
      log.error("Error parsing grid component XML: " + se.getMessage(), se);
      throw new VermilionFatalException("Error parsing grid component XML", 10, se);
    } catch (IOException ioe) {
      log.error("Error parsing grid component XML: " + ioe.getMessage(), ioe);
      throw new VermilionFatalException("Error parsing grid component XML", 10, ioe);
    }

    return parsedText;
  }

  /**
   * Applies only to a grid that is not auto-height and has a positive fixed height. Rows are
   * classified by their cell in WordML column 0, and the last WordML row is left out of the
   * totals, matching its omission from the output. Example: height 3000, fixed rows totalling 1000
   * and 4 auto rows give 500 per auto row; with fixed rows totalling 2998, 2998 + 4 is not below
   * 3000, so the rows stay auto.
   */
  private void calculateCellHeights(WordCell[][] _wordCells, int iHeight, boolean bAutoHeightTable) {
    int fixedRowHeightTotal = 0;
    int autoHeightRowCount = 0;
    int autoHeight = 0;
    WordCell cell = null;

    // Total the height of grid rows and calculate 'auto height' rows
    if (!bAutoHeightTable &&    // Grid is NOT auto-height but...
        iHeight > 0)            // fixed height is valid
    {
      // Process all rows except the last WordML row
      if (_wordCells.length > 0) {
        for (int i = 0; i < _wordCells.length-1; i++) {
          cell = _wordCells[i][0];

          if (cell.getCellAutoHeight()) {
            autoHeightRowCount++;
          } else {
            fixedRowHeightTotal += cell.getCellHeightFixed();
          }
        }

        // There are auto-height rows, and the minumum adjusted row height will 
        // still leave some space for the auto-height rows
        if ((autoHeightRowCount > 0) &&
            ((fixedRowHeightTotal + (autoHeightRowCount * MIN_AUTO_ROW_HEIGHT)) < iHeight)) {
          
          // Every auto-height cell in the matrix, in every column, becomes fixed at the computed
          // height. Integer division drops the remainder, so 2000 spread over 3 rows gives 666
          // each.
          autoHeight = ((iHeight - fixedRowHeightTotal) / autoHeightRowCount);
          iHeight = fixedRowHeightTotal + (autoHeightRowCount * autoHeight);

          for (int i = 0; i < _wordCells.length; i++) {
            for (int j = 0; j < _wordCells[i].length; j++) {
              cell = _wordCells[i][j];

              if (cell.getCellAutoHeight()) {
                cell.setCellAutoHeight(false);
                cell.setCellHeightFixed(autoHeight);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Generates a string representing a unique style ID. The ID includes the specified prefix, the comp definition ID,
   * the current time in milliseconds modulo 1000000 and a sequential 'style index number'.
   * 
   * @param prefix
   *          Prefix to add to the name of the unique style ID
   * @return String representing a unique style ID
   */
  private String getUniqueStyleId(String prefix) {
    // Example: prefix cs, definition ID 42, a clock remainder of 123456 and the fifth call give
    // cs42-123456-5. Within one instance the counter alone keeps IDs apart.
    return prefix + grid.getCompDefinitionId() + "-" + (System.currentTimeMillis() % 1000000) + "-" + (++styleIdx);
  }
}
