/*
 * Deletes named columns from a grid component's definition. The names come from the col children
 * of a delcols element; the overriding setInstructionXML collects them while the base constructor
 * runs, and getInstance builds that XML from an array. processInstruction acts only when the
 * component's ComDt/Type text is "Grid": it turns the Style element into a GridComponent, finds
 * each named column by its cell placeholder value, and removes the matching columns from the
 * highest number down. If anything was removed, it swaps the Style element for one regenerated
 * from the grid.
 */
package com.tordanor.vrs.dgs.api.ri;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.api.RenderingInstruction;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs.reportdefinition.util.GridUtility;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;
import com.tordanor.vrs.rg.biz.data.ComponentListData;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * The rendering instruction to delete columns from a grid component.
 *
 */
public class RIDeleteColumns extends RenderingInstruction {
    /** Log manager for this class. */
    private static Log logManager = LogFactory.getLog(RIDeleteColumns.class);

    /**
     * The SAX parser driver. The Apache Xerces SAX parser is specified.
     */
    private static final String SAX_DRIVER =
            "org.apache.xerces.parsers.SAXParser";

    /** Target of this rendering instruction. */
    private static final String TARGET = RIConstants.RIT_GRID;

    /**
     * The instruction column names. Filled by setInstructionXML during
     * the super constructor, so it has no initializer.
     */
    private ArrayList instructionColNames;

    /**
     * Constructor
     * @param xml the XML.
     * @throws VermilionFatalException Should an exception occur while
     * processing the operation.
     */
    public RIDeleteColumns(final String xml) throws VermilionFatalException {
        super(xml);
    }

    /**
     * Method to return the instance of the rendering instruction to delete
     * a column.
     *
     * @param colNames column name array for columns to be deleted.
     * @return the instance of RenderingInstruction.
     * @throws VermilionNonFatalException Should an exception occur regarding
     * the Rendering Instruction.
     * @throws VermilionFatalException Should an exception occur while
     * processing the operation.
     */
    public static RIDeleteColumns getInstance(final String[] colNames)
            throws VermilionNonFatalException, VermilionFatalException {

        // For names "Qty" and "Price" the finished string is <Instruction type="Delcol"
        // target="Grid"><delcols><col>Qty</col><col>Price</col></delcols></Instruction>; an empty
        // array gives an empty delcols and an instruction that deletes nothing.
        StringBuilder sbXML = new StringBuilder();

        sbXML.append("<delcols>");
        for (int i = 0; i < colNames.length; i++) {

            sbXML.append("<col>" + colNames[i] + "</col>");

        }
        sbXML.append("</delcols>");

        sbXML = RenderingInstruction.wrapInstructionXML(sbXML,
                RIConstants.RI_DELETE_COLUMN, TARGET);

        // Construction parses the string twice, once in the base class for type and target and
        // once in the override below for the column names.
        RIDeleteColumns riDelCol = new RIDeleteColumns(sbXML.toString());
        return riDelCol;
    }

    /**
     * Method to set the value of rendering instruction XML.
     * @param xml the rendering instruction XML.
     * @throws VermilionFatalException Should an exception occur while
     * processing the operation.
     */
    @Override
    public void setInstructionXML(final String xml)
            throws VermilionFatalException {

        // Runs first so the XML, type and target are stored before the column names are read; if
        // the base parse fails its exception propagates and the list below is not rebuilt.
        super.setInstructionXML(xml);

        logManager.info("Rendering Instruction set to :" + xml);

        // Parse it
        try {
            SAXBuilder builder = new SAXBuilder(
                    SAX_DRIVER);
            // Do not resolve external entities or external DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            StringReader reader = new StringReader(xml);
            InputSource objInputSource = new InputSource(reader);
            Document document = builder.build(objInputSource);

            // Get the column element under delcols
            Element delColsEle = document.getRootElement().getChild(
                    "delcols");
            // A fresh list on every call, so setting new XML replaces the previous names rather
            // than adding to them.
            instructionColNames = new ArrayList();
            // The root must have a delcols child; without one delColsEle is null, this call
            // throws, and the catch reports it as VermilionFatalException.
            List liCol = delColsEle.getChildren("col");
            for (int iCol = 0; iCol < liCol.size(); iCol++) {
                Element colEle = (Element) liCol.get(iCol);
                // getText keeps surrounding whitespace, so "<col> Qty </col>" is stored as " Qty "
                // and will not match a $Qty$ cell.
                instructionColNames.add(colEle.getText());
            }

        } catch (Exception e) {
            logManager
                    .error("Exception in setInstructionXML of RenderingInstruction :"
                            + e, e);
            throw new VermilionFatalException(
                    "Exception in setInstructionXML of RenderingInstruction :"
                            + e, 0);
        }
    }

    /**
     * Method to process the instruction.
     * @param tid the transaction id associated with this session.
     * @param eleCompRoot the XML element for the report component that the rendering
     * instruction is being applied to.
     * @param compListData the component list data.
     * @throws VermilionFatalException Should an exception occur while
     * processing the operation.
     */
    @Override
    public void processInstruction(final int tid, final Element eleCompRoot,
            final ComponentListData compListData)
            throws VermilionFatalException {

        // Any type other than "Grid", including the WRS and General values, leaves the element
        // untouched without a warning.
        String compType = eleCompRoot.getChild("ComDt").getChild("Type").getText();


        if (compType.equals(RIConstants.RIT_GRID)) {
            processGridInstruction(tid,eleCompRoot);
        }
    }

    /** Method to process the instruction on a grid component. This method processes only
     * for Grid target.
     * @param tid the tid associated with this session
     * @param eleCompRoot the XML element for the report component that
     * the rendering instruction is being applied to.
     * @throws VermilionFatalException Should an exception occur while
     * processing the operation.
     */
    public void processGridInstruction(final int tid, final Element eleCompRoot) throws VermilionFatalException {
        logManager.info("Entered processGridInstruction (RIDeleteColumns).");

      try {

          // The whole Style element, not just its children, is serialized to a string and handed
          // to GridUtility for parsing with the session tid.
          Element styleElement = eleCompRoot.getChild("Style");

          XMLOutputter xmlOutput = new XMLOutputter();
          String gridXML = xmlOutput.outputString(styleElement);

          GridComponent gridComponent = GridUtility.parseGridComponentXML(tid,gridXML);

          // A set, so a column matched by several cells or by several instruction names is removed
          // only once.
          HashSet columnsToDelete = new HashSet();

          for (int columnIndex = 0;columnIndex<instructionColNames.size();columnIndex++) {
              String colName = (String)instructionColNames.get(columnIndex);

             // The cell list is scanned in full for every name, so one name can mark more than one
             // column.
             List gridCellList = gridComponent.getGridCells();
             Iterator iterator = gridCellList.iterator();

             boolean columnFound = false;
             // Find the column number matching this column name.
             while (iterator.hasNext()) {

                 GridCell gridCell = (GridCell)iterator.next();

                 //Is this the column we have to delete?
                 int cellColumnNumber = gridCell.getColNum();
                 String cellValue = gridCell.getCellValue();

                 logManager.debug("Col = "+cellColumnNumber+" Value = "+cellValue);

                 // A cell names a column when its value is exactly "$grid.NAME$" or "$NAME$"; for
                 // name "Qty" a cell "$grid.Qty$" or "$Qty$" in column 3 marks column 3, but "$Qty
                 // $" or "Qty" does not.
                 if (cellValue.equals("$grid." + colName + "$") ||
                         cellValue.equals("$" + colName + "$")
                 )
                 {

                 logManager.info("Col to delete = "+cellColumnNumber);

                 columnsToDelete.add(new Integer(cellColumnNumber));

                 columnFound = true;

                 }

             } // end while all grid cells.

             // A name with no matching cell is only logged as a warning; the other names are still
             // processed.
             if (columnFound == false) {
                logManager.warn("Rendering instruction column "+colName+" not found in grid.");
             }

          } // for all columns defined in the rendering instruction


          // So delete the columns, start with high column numbers first so that we don't get temporary shifts
          // Could do this in insertion sort order but this is an easy way of ensuring it.
          boolean columnsDeleted = false;

          // Column numbers run from 1 to getColumnCount(); going from the highest down means that
          // with columns 2 and 4 of 5 to delete, column 4 is removed before column 2, so removing
          // 2 cannot change which column number 4 refers to.
          for (int deleteIndex = gridComponent.getColumnCount();deleteIndex >= 1;deleteIndex--) {

              if (columnsToDelete.contains(new Integer(deleteIndex)) == true) {
                  logManager.info("delete column = "+deleteIndex);
                  gridComponent.removeGridColumn(deleteIndex);
                  columnsDeleted = true;
              }
          }

          // Reset the grid
          if (columnsDeleted) {
                  // Parse the new grid definition as required
                  SchemaParser schemaParser = new SchemaParser(tid);
                  // The regenerated grid XML is parsed afresh with the session tid; this runs only
                  // when a column was removed, otherwise the component tree is left exactly as it
                  // was.
                  Document newGridDoc = schemaParser.getXmlDocument(gridComponent.getXML(false).toString());

                  // Finally replace the current definition with the updated grid definition.
                  Collection content = newGridDoc.cloneContent();
                  Element parent = styleElement.getParentElement();
                  // removeChild drops the first child named Style, and addContent then appends the
                  // cloned nodes at the end of the parent's content, so the new Style may end up
                  // after siblings that used to follow it.
                  parent.removeChild("Style");
                 parent.addContent(content);

          }

      } catch (Exception exception) {
          // Any failure in the steps above is printed to standard error and rethrown as
          // VermilionFatalException with code 0; the message carries the instruction XML but not
          // the cause.
          exception.printStackTrace();
          String errorMsg = "Exception in processInstruction of RIDeleteColumns:"
              + getInstructionXML();
          logManager.error(errorMsg);
          throw new VermilionFatalException(errorMsg,
                  0);
      }

        logManager.info("Exiting processGridInstruction (RIDeleteColumns).");
    }

    /**
     * Work method to examine the GridComponent XML and provide debug information re columns / rows etc
     * @param gridComponent The gridcomponent whose propertiesare to be output;
     */
    private void outputGridProperties(final GridComponent gridComponent) {
        // Logs every cell's column, row and value at info level; any exception while reading the
        // grid is printed and swallowed, so this method does not propagate it.
        try {
            List gridCellList = gridComponent.getGridCells();
            Iterator iterator = gridCellList.iterator();

            while (iterator.hasNext()) {
                GridCell gridCell = (GridCell)iterator.next();
                logManager.info("col = "+gridCell.getColNum()+" row = "+gridCell.getRowNum()+" value = "+gridCell.getCellValue());
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
