/*
 * Fills a caller-supplied GridSettings from the grid-settings part of a report definition XML
 * stream by taking over SAX events from a parent handler until GrdSettings closes.
 * populateGridSettings installs this handler on the reader. startElement stores each element's
 * "uls" flag and creates data-order columns. endElement turns the buffered text of each element
 * into a typed value on the settings. The inHeightElement flag links the two callbacks so a
 * GrdRptSec inside GrdHt is ignored, and when GrdSettings ends, report-section defaults are
 * applied before control returns to the parent.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.GridSettings;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GridSettingsContentHandler extends SAXContentHandler {
  /**
   * Handler put back on the reader when GrdSettings ends, so the parent resumes parsing the rest
   * of the document.
   */
  private ContentHandler parent;
  private GridSettings currentGridSettings;
  /**
   * Column opened by the latest GrdDtOrdCol start tag; later GrdDtOrdColNm and GrdDtOrdSrtDir text
   * is written to this same object.
   */
  private GridDataOrderColumn currentDataOrderCol;

  /**
   * Set only by a GrdRptSec outside GrdHt; if it is still false at GrdSettings end, report-section
   * defaults are written.
   */
  private boolean elementReportSectionExists;
  boolean inHeightElement;

  /**
   * Both flags are reset here so one instance can be reused for several grids; until GrdSettings
   * closes, the reader sends every event to this handler.
   */
  public void populateGridSettings(XMLReader parser, ContentHandler parent, GridSettings gridSettings) {
    this.parent = parent;
    this.parser = parser;
    this.currentGridSettings = gridSettings;

    this.elementReportSectionExists = false;
    this.inHeightElement = false;

    parser.setContentHandler(this);
  }

  public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
    // Clears the inherited text buffer so the end tag of a leaf element sees only its own
    // characters.
    contents.reset();

    // A missing "uls" attribute leaves this false, and the branches below still store it, so a
    // GrdTOC without the attribute turns its flag off.
    boolean useULStyle = false;
    String strUseULStyle = attr.getValue("uls");
    if (strUseULStyle != null) {
      useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
    }

    if (localName.equals("GrdTOC")) {
      currentGridSettings.setUseUlStyleGridTOCEntry(useULStyle);
    }
    else if (localName.equals("GrdPrc")) {
      currentGridSettings.setUseUlStyleGridCustomProcessor(useULStyle);
    }
    else if (localName.equals("GrdAlgn")) {
      currentGridSettings.setUseUlStyleGridAlignment(useULStyle);
    }
    else if (localName.equals("GrdLInd")) {
      currentGridSettings.setUseUlStyleGridLeftIndent(useULStyle);
    }
    else if (localName.equals("GrdRInd")) {
      currentGridSettings.setUseUlStyleGridRightIndent(useULStyle);
    }

    else if (localName.equals("GrdWd")) {
      currentGridSettings.setUseUlStyleGridWidth(useULStyle);
    }

    else if (localName.equals("GrdHt")) {
      this.inHeightElement = true;
      currentGridSettings.setUseUlStyleGridHeight(useULStyle);
    }
    else if (localName.equals("GrdRptSec")) {
      // For example, GrdHt containing GrdRptSec leaves elementReportSectionExists false, so the
      // defaults in processCurrentSettingsDefaultElements still apply.
      if (!this.inHeightElement) {
        // Treat GrdRptSec here as <GrdRptSec> and NOT <GrdHt><GrdRptSec>
        this.elementReportSectionExists = true;
        currentGridSettings.setUseUlStyleGridReportSection(useULStyle);
      }
    }

    else if (localName.equals("GrdLmtDt")) {
      currentGridSettings.setUseUlStyleGridLimitData(useULStyle);
    }
    else if (localName.equals("GrdShwDt")) {
      currentGridSettings.setUseUlStyleGridShowData(useULStyle);
    }
    else if (localName.equals("GrdDtOrd")) {
      currentGridSettings.setUseUlStyleGridDataOrder(useULStyle);
    }
    else if (localName.equals("GrdDtOrdCol")) {
      currentDataOrderCol = new GridDataOrderColumn();
      // Passes 0 as the default argument for a missing or non-numeric ordSq.
      int orderSeq = VRMUtility.convertToInt(attr.getValue("ordSq"), 0);
      currentDataOrderCol.setOrderSeq(orderSeq);

      // The column is added before its name and direction are known; later end tags fill in this
      // same instance.
      currentGridSettings.addGridDataOrderColumn(currentDataOrderCol);
    }

  }

  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

    String strContents = contents.toString();

    if (localName.equals("GrdTOC")) {
      currentGridSettings.setGridTOCEntry(strContents.trim());
    }
    else if (localName.equals("GrdPrc")) {
      currentGridSettings.setGridCustomProcessor(strContents.trim());
    }
    else if (localName.equals("GrdAlgn")) {
      currentGridSettings.setGridAlignment(strContents.trim());
    }
    else if (localName.equals("GrdLInd")) {
      // Numeric fields use 0.0 as the default argument and receive the raw buffer, while string
      // fields are trimmed first.
      currentGridSettings.setGridLeftIndent(VRMUtility.convertToDouble(strContents, 0.0));
    }
    else if (localName.equals("GrdRInd")) {
      currentGridSettings.setGridRightIndent(VRMUtility.convertToDouble(strContents, 0.0));
    }
    else if (localName.equals("GrdWd")) {
      currentGridSettings.setGridWidth(VRMUtility.convertToDouble(strContents, 0.0));
    }
    else if (localName.equals("GrdHt")) {
      // Closing the height block means any later GrdRptSec counts as a top-level report section
      // again.
      this.inHeightElement = false;
    }
    else if (localName.equals("GrdHtAuto")) {
      currentGridSettings.setGridHeightAuto(VRMUtility.convertToBoolean(strContents));
    }
    else if (localName.equals("GrdRptUseCols")) {
      currentGridSettings.setGridReportSection(VRMUtility.convertToBoolean(strContents));
    }
    else if (localName.equals("GrdRptNoCols")) {
      currentGridSettings.setGridNumberColumns(VRMUtility.convertToInt(strContents, 0));
    }
    else if (localName.equals("GrdRptColsGAP")) {
      currentGridSettings.setGridGap(VRMUtility.convertToDouble(strContents, 0.0));
    }
    else if (localName.equals("GrdHtFix")) {
      currentGridSettings.setGridHeightFixed(VRMUtility.convertToDouble(strContents, 0.0));
    }
    else if (localName.equals("GrdLmtDtFlg")) {
      currentGridSettings.setGridLimitDataFlag(strContents.trim());
    }
    else if (localName.equals("GrdLmtDtRecs")) {
      currentGridSettings.setGridLimitDataRecords(VRMUtility.convertToInt(strContents, 0));
    }
    else if (localName.equals("GrdShwDtFlg")) {
      currentGridSettings.setGridShowDataFlag(strContents.trim());
    }
    else if (localName.equals("GrdShwDtRecs")) {
      currentGridSettings.setGridShowDataRecords(VRMUtility.convertToInt(strContents, 0));
    }
    else if (localName.equals("GrdDtOrdColNm")) {
      // Depends on a preceding GrdDtOrdCol start having set currentDataOrderCol.
      currentDataOrderCol.setColumnName(strContents.trim());
    }
    else if (localName.equals("GrdDtOrdSrtDir")) {
      currentDataOrderCol.setOrderDirection(strContents.trim());
    }
    else if (localName.equals("GrdUOM")) {
      currentGridSettings.setGridUnitOfMeasure(strContents.trim());
    }

    else if (localName.equals("GrdSettings")) {
      // Defaults must be applied before handing control back, so the parent gets a completed
      // settings object.
      processCurrentSettingsDefaultElements();
      parser.setContentHandler(this.parent);
    }

  } // endElement

  /**
   * Example: GrdSettings with no top-level GrdRptSec ends with the uls flag true, report section
   * on, 0 columns and gap 0.0. These values replace any GrdRptUseCols, GrdRptNoCols or
   * GrdRptColsGAP values read earlier, because only the flag is checked.
   */
  private void processCurrentSettingsDefaultElements() {
    // Add a default report section to the report settings object.
    if (!this.elementReportSectionExists) {
      currentGridSettings.setUseUlStyleGridReportSection(true);
      currentGridSettings.setGridReportSection(true);
      currentGridSettings.setGridNumberColumns(0);
      currentGridSettings.setGridGap(0D);
    }
  }

}
