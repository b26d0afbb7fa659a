/*
 * SAX handler that turns one sheet's XML into cell values in an ExcelCacheData. On a c element,
 * startElement records the cell reference, chooses how to read the value from the t attribute, and
 * for plain cells looks up the number format from the style. characters collects the value text
 * into a reused buffer. On a v element, endElement converts that text to a String, Double or Date
 * and stores it together with the cell's comment. Cells that have no v element never reach this
 * conversion and are not stored.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.dgs.biz.data.ExcelCacheData;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.model.CommentsTable;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ExcelXSSFSheetHandler extends DefaultHandler {
   private static Log log = LogFactory.getLog(ExcelXSSFSheetHandler.class);
   private String sheetName;
   private int sheetIdx;
   private StylesTable stylesTable;
   private ReadOnlySharedStringsTable sharedStringsTable;
   private CommentsTable commentsTable;
   /**
    * Set when a v or inlineStr element opens; it gates characters so that text outside values is
    * not collected.
    */
   private boolean cellValueIsOpen;
   /**
    * Value type of the current cell. It is reset to NUMBER at each c element so that a type never
    * carries over from the previous cell.
    */
   private XSSFDataType nextDataType;
   /**
    * formatIndex and formatString are reset at each c element. They are set only for a cell whose
    * t attribute is missing or unlisted and which has an s attribute, and they decide whether a
    * number becomes a Date.
    */
   private short formatIndex;
   private String formatString;
   private int currentColumn = -1;
   private int currentRow = -1;
   private String currentCellRef = "";
   private StringBuffer value;
   private ExcelCacheData excelCacheData;
   private static final String CELL_TAG = "c";
   private static final String CELLVALUE_TAG = "v";
   private static final String ROW_TAG = "row";
   private static final String INLINESTR_TAG = "inlineStr";
   private static final String CELLTYPE_ATTR = "t";
   private static final String CELLSTYLE_ATTR = "s";
   private static final String CELLREF_ATTR = "r";
   private static final String BOOL_ATTR_VALUE = "b";
   private static final String ERROR_ATTR_VALUE = "e";
   private static final String INLINESTR_ATTR_VALUE = "inlineStr";
   private static final String SSTINDEX_ATTR_VALUE = "s";
   private static final String FORMULA_ATTR_VALUE = "str";

   /**
    * Chosen from the cell's t attribute: b, e, inlineStr, s and str map to BOOL, ERROR, INLINESTR,
    * SSTINDEX and FORMULA; a missing or other value leaves NUMBER.
    */
   private enum XSSFDataType {
      BOOL,
      ERROR,
      FORMULA,
      INLINESTR,
      SSTINDEX,
      NUMBER,
   }

   /**
    * Creates a new instance of ExcelXSSFSheetHandler
    * 
    * @param sheetName the name of the spreadsheet
    * @param sheetIdx the index of this sheet
    * @param commentsTable a reference to the table containing any cell comments
    * @param styles a reference to the sheet's style table
    * @param strings a reference to the table containing all the string values
    * @param ecd contains all the data about this Excel spreadsheet  
    */
   public ExcelXSSFSheetHandler(String sheetName, int sheetIdx,
                                CommentsTable commentsTable,
                                StylesTable styles,
                                ReadOnlySharedStringsTable strings,
                                ExcelCacheData ecd) {
      this.sheetName = sheetName;
      this.sheetIdx = sheetIdx;
      this.stylesTable = styles;
      this.sharedStringsTable = strings;
      this.commentsTable = commentsTable;
      this.value = new StringBuffer();
      this.nextDataType = XSSFDataType.NUMBER;
      excelCacheData = ecd;
   }

   public void startElement(String uri, String localName, String name,
                            Attributes attributes) {

      if (INLINESTR_TAG.equals(name) || CELLVALUE_TAG.equals(name)) {
         cellValueIsOpen = true;
         value.setLength(0);
      } else if (CELL_TAG.equals(name)) {
         currentCellRef = attributes.getValue(CELLREF_ATTR);
         // CellReference turns text like "B3" into zero-based column 1 and row 2.
         CellReference cellRef = new CellReference(currentCellRef);
         currentColumn = cellRef.getCol();
         currentRow = cellRef.getRow();
         nextDataType = XSSFDataType.NUMBER;
         formatIndex = -1;
         formatString = null;
         String cellType = attributes.getValue(CELLTYPE_ATTR);
         String cellStyleStr = attributes.getValue(CELLSTYLE_ATTR);

         if (BOOL_ATTR_VALUE.equals(cellType)) {
            nextDataType = XSSFDataType.BOOL;
         } else if (ERROR_ATTR_VALUE.equals(cellType)) {
            nextDataType = XSSFDataType.ERROR;
         } else if (INLINESTR_ATTR_VALUE.equals(cellType)) {
            nextDataType = XSSFDataType.INLINESTR;
         } else if (SSTINDEX_ATTR_VALUE.equals(cellType)) {
            nextDataType = XSSFDataType.SSTINDEX;
         } else if (FORMULA_ATTR_VALUE.equals(cellType)) {
            nextDataType = XSSFDataType.FORMULA;
         } else if (cellStyleStr != null) {
            //Format cell
            int styleIndex = Integer.parseInt(cellStyleStr);
            // s is an index into the workbook's styles table. The style's own format string is
            // used when present, otherwise the built-in format for its format index.
            XSSFCellStyle style = stylesTable.getStyleAt(styleIndex);
            this.formatIndex = style.getDataFormat();
            this.formatString = style.getDataFormatString();
            if (this.formatString == null)
               this.formatString = BuiltinFormats.getBuiltinFormat(formatIndex);
         }
      }
   }

   public void endElement(String uri, String localName, String name) {

      if (CELLVALUE_TAG.equals(name)) {
         Object cellVal = null;
         String cellComment = null;

         switch (nextDataType) {
         case BOOL:
            // Only the first character counts: '0' gives "0" and any other character gives "1". An
            // empty value makes charAt throw.
            char first = value.charAt(0);
            cellVal = new String((first == '0' ? "0" : "1"));
            break;
         case ERROR:
            // Error cells are stored as an empty string, not as their error code.
            cellVal = new String("");
            break;
         case FORMULA:
            String formula = new String(value.toString());
            try {
               // Determine if the formula value is really a number
               Double fDouble = Double.parseDouble(formula);
               if (this.formatString != null &&
                     DateUtil.isADateFormat(this.formatIndex,
                                            this.formatString)) {
                  if (!DateUtil.isValidExcelDate(fDouble))
                     cellVal = fDouble;
                  else
                     cellVal =
                           DateUtil.getJavaDate(fDouble.doubleValue(), false);
               } else
                  cellVal = fDouble;
            } catch (NumberFormatException ne) {
               cellVal = new String(formula);
            }
            break;
         case INLINESTR:
            XSSFRichTextString rtsi = new XSSFRichTextString(value.toString());
            cellVal = new String(rtsi.toString());
            break;
         case SSTINDEX:
            String sstIndex = value.toString();
            try {
               // The value is an index into the shared strings table. A non-numeric index is
               // logged and cellVal stays null, which is still stored below.
               int idx = Integer.parseInt(sstIndex);
               XSSFRichTextString rtss =
                  new XSSFRichTextString(sharedStringsTable.getEntryAt(idx));
               cellVal = new String(rtss.toString());
            } catch (NumberFormatException ex) {
               log.warn("Failed to parse SST index '" + sstIndex + "': " +
                           ex.toString() + "Excel file:" +
                           excelCacheData.getFilePath());
            }
            break;
         case NUMBER:
            String n = value.toString();
            // A non-numeric value here throws a NumberFormatException out of the handler, which
            // ends the parse of this sheet.
            Double valueD = Double.parseDouble(n);
            // Under a date format, a value that is a valid serial date becomes a java.util.Date in
            // the 1900 date system (false means no 1904 windowing). For example, 2.5 becomes a
            // Date under a date format but stays a Double 2.5 under "0.00".
            if (this.formatString != null &&
                  DateUtil.isADateFormat(this.formatIndex, this.formatString)) {
               if (!DateUtil.isValidExcelDate(valueD))
                  cellVal = valueD;
               else
                  cellVal = DateUtil.getJavaDate(valueD.doubleValue(), false);

            } else
               cellVal = valueD;
            break;
         default:
            break;
         }

         // Comments are found by the reference text taken from the c element, so a comment is kept
         // only for a cell that has a value.
         if (this.commentsTable != null) {
            XSSFComment xSSFComment =
               commentsTable.findCellComment(new CellAddress(currentCellRef));
            if (xSSFComment != null)
               cellComment = xSSFComment.getString().toString();
         }
         // Sheet index, row and column are stored 1-based: cell B3 on the first sheet becomes
         // sheet 1, row 3, column 2.
         ExcelCacheValue ecv =
            excelCacheData.createCellValue(sheetName, sheetIdx + 1,
                                           currentRow + 1, currentColumn + 1,
                                           cellVal, cellComment, null);
         excelCacheData.addCellValue(ecv);
      } else if (ROW_TAG.equals(name)) {
      }
   }

   public void characters(char[] ch, int start, int length) {
      if (cellValueIsOpen) {
         value.append(ch, start, length);
      }
   }
}
