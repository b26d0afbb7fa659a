/*
 * Reads an .xlsx workbook in streaming form from the path held by an ExcelCacheData. process opens
 * the package read-only and loads the shared strings and styles once. It then walks the sheets in
 * workbook order and hands each sheet's XML stream to processSheet. processSheet parses that
 * stream with SAX and an ExcelXSSFSheetHandler, which writes every cell into the same
 * ExcelCacheData, so cells from all sheets accumulate there. Any failure reaches the caller as a
 * VermilionNonFatalException.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheData;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.CommentsTable;
import org.apache.poi.xssf.model.StylesTable;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ExcelXLSXReader {
   private static Log log = LogFactory.getLog(ExcelXLSXReader.class);
   /**
    * Opened by process and kept as a field so that the finally block can release it.
    */
   private OPCPackage xlsxPackage;
   /**
    * Supplies the file path and receives the parsed cells; the same object is given to every sheet
    * handler.
    */
   private ExcelCacheData excelCacheData;

   /**
    * Creates a new instance of ExcelXLSXReader
    */
   public ExcelXLSXReader(ExcelCacheData excelCacheData) {
      this.excelCacheData = excelCacheData;
   }

   /**
    * Read the Excel file.
    *
    * @throws VermilionNonFatalException if there is a problem reading the spreadsheet file.
    */
   public void process() throws VermilionNonFatalException {
      InputStream stream = null;
      try {
         xlsxPackage = OPCPackage.open(excelCacheData.getFilePath(), PackageAccess.READ);
         // The shared strings and styles are built once per workbook and passed to every sheet,
         // because cells of all sheets refer to them by index.
         ReadOnlySharedStringsTable stringsTable = new ReadOnlySharedStringsTable(xlsxPackage);
         XSSFReader xssfReader = new XSSFReader(xlsxPackage);
         StylesTable stylesTable = xssfReader.getStylesTable();
         XSSFReader.SheetIterator iter = (XSSFReader.SheetIterator) xssfReader.getSheetsData();
         // Zero-based sheet position in iteration order; the handler stores it plus one.
         int index = 0;

         while (iter.hasNext()) {
            stream = iter.next();
            String sheetName = iter.getSheetName();
            CommentsTable commentsTable = iter.getSheetComments();
            processSheet(sheetName, commentsTable, index, stylesTable,
                         stringsTable, stream);
            ++index;
         }

      } catch (IOException ioException) {
         String errorText = "An IO Exception occurred whilst reading the spreadsheet file " +
               excelCacheData.getFilePath();
         log.error(errorText, ioException);
         throw new VermilionNonFatalException("Exception:" + errorText, 0);
      } catch (OpenXML4JException openxmlException) {
         String errorText = "A OpenXML4JException occurred whilst reading the spreadsheet file " +
               excelCacheData.getFilePath();
         log.error(errorText, openxmlException);
         throw new VermilionNonFatalException("Exception:" + errorText, 0);

      } catch (SAXException saxException) {
         String errorText = "A SAXException occurred whilst reading the spreadsheet file " +
               excelCacheData.getFilePath();
         log.error(errorText, saxException);
         throw new VermilionNonFatalException("Exception:" + errorText, 0);

      } catch (Exception e) {
         // Catches everything not handled above, such as a ParserConfigurationException from
         // processSheet or a NumberFormatException the handler throws on a non-numeric number
         // cell. The branches above use code 0, while this one uses code 10 and puts the exception
         // text in the message.
         log.error("Exception thrown  whilst reading the spreadsheet file " +
                     excelCacheData.getFilePath() + ", " + e, e);
         throw new VermilionNonFatalException("Exception thrown " + e, 10);
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception e) {}
         }
         if (xlsxPackage != null) {
            try {
               // revert closes the package without writing anything back, matching the read-only
               // open. Errors while closing are swallowed so that they do not replace an exception
               // already being thrown.
               xlsxPackage.revert();
            } catch (Exception e) {}
         }
      }
   }

   /**
    * Process an individual sheet.
    * 
    * @param sheetName the name of the sheet.
    * @param commentsTable comments for this sheet.
    * @param sheetIdx the index of the sheet.
    * @param stylesTable the sheet style information.
    * @param stringsTable the table containing string values.
    * @param sheetInputStream used to get the actual sheet contents.
    * @throws IOException
    * @throws ParserConfigurationException
    * @throws SAXException
    */
   public void processSheet(String sheetName, CommentsTable commentsTable,
                            int sheetIdx, StylesTable stylesTable,
                            ReadOnlySharedStringsTable stringsTable,
                            InputStream sheetInputStream) throws IOException,
      ParserConfigurationException, SAXException {

      InputSource sheetSource = new InputSource(sheetInputStream);
      // A new parser is created for each sheet, so no parser state carries over from one sheet to
      // the next.
      SAXParserFactory saxFactory = SAXParserFactory.newInstance();
      // sheet XML never needs a DTD; rejecting it blocks external entities
      saxFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      SAXParser saxParser = saxFactory.newSAXParser();
      XMLReader sheetReader = saxParser.getXMLReader();
      ContentHandler handler =
         new ExcelXSSFSheetHandler(sheetName, sheetIdx, commentsTable,
                                   stylesTable, stringsTable, excelCacheData);

      sheetReader.setContentHandler(handler);
      // Blocks until the whole sheet has been parsed. Cells are stored as each value element
      // closes; nothing is returned from here.
      sheetReader.parse(sheetSource);
   }
}
