/*
 * Holds the layout settings of one table column (number, auto or fixed width, left and right
 * borders, spacing on each side and between columns, and hide-if-empty) and copies selected groups
 * of them from an underlying style column. Each value group has a useUlStyle flag. The reflective
 * methods inherited from GridComponentElement pair getUseUlStyle<Name> with applyUlStyle<Name> to
 * pull that group from another GridColumn. The same column can then be written as report XML,
 * described to the user in their measurement unit, deep-cloned, or have its lengths converted to a
 * new unit.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.Serializable;
import java.util.List;

/**
  * The VRSReportDefinition object relating to the "columns" for generating tables.
  */
public class GridColumn extends GridComponentElement implements Serializable, Cloneable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Written as the "col" attribute of the Col element, and shown as "Column N" in the
     * user-facing description.
     */
    private int                 colNum;
    /**
     * When a useUlStyle flag is true, its paired values come from the underlying style.
     * GridComponentElement finds the flag through getUseUlStyle<Name> and then calls
     * applyUlStyle<Name>, so the flag's getter, setter and apply method must share the same <Name>
     * suffix, with "Ul" in that exact case. All flags start false.
     */
    private boolean             useUlStyleColWidth;
    private boolean             useUlStyleColBorders;
    private boolean             useUlStyleColSpacingLeftOfCell;
    private boolean             useUlStyleColSpacingRightOfCell;
    private boolean             useUlStyleSpacingBetweenCols;
    private boolean             useUlStyleHideIfEmpty;
    /**
     * When true, the description says "Auto width" and leaves out colWidthFixed, but appendXML
     * still writes both values.
     */
    private boolean             colAutoWidth;
    private double              colWidthFixed;
    /**
     * A style merge can replace these border references with objects held by the style column, so
     * more than one column may share them.
     */
    private VRSBorderDefinition colLeftBorder;
    private VRSBorderDefinition colRightBorder;
    /**
     * These three lengths and colWidthFixed are in the element's current measurement unit;
     * changeMeasurementUnit rescales all four together.
     */
    private double              colSpacingLeftOfCell;
    private double              colSpacingRightOfCell;
    private double              spacingBetweenCols;
    private boolean             hideIfEmpty;

    /**
     * Construct a new GridColumn.
     */
    public GridColumn() {
        // Defaults on: auto width and two new border definitions.
        this(true);
    }

    /**
     * Construct a new GridColumn.
     */
    public GridColumn(boolean setDefaults) {
        // With false, the borders stay null and auto width stays false. getSelBorderXML and
        // deepClone call methods on both borders, so the borders must be set before either is
        // used.
        if (setDefaults) {
            setColAutoWidth(true);
            setColLeftBorder(new VRSBorderDefinition());
            setColRightBorder(new VRSBorderDefinition());
        }
    }

    /*
     * Getter methods
     */

    /**
     * Return the Column Number
     */
    public int getColNum() {
        return colNum;
    }

    /**
     * Return the Column Width Auto
     */
    public boolean getColAutoWidth() {
        return colAutoWidth;
    }

    /**
     * Return the Column Left Border
     */
    public VRSBorderDefinition getColLeftBorder() {
        return colLeftBorder;
    }

    /**
     * Return the Column Right Border
     */
    public VRSBorderDefinition getColRightBorder() {
        return colRightBorder;
    }

    /**
     * Return the Column Spacing left of the cell
     */
    public double getColSpacingLeftOfCell() {
        return colSpacingLeftOfCell;
    }

    /**
     * Return the Column Spacing right of the cell
     */
    public double getColSpacingRightOfCell() {
        return colSpacingRightOfCell;
    }

    /**
     * Return the Column Width
     */
    public double getColWidthFixed() {
        return colWidthFixed;
    }

    /**
     * Return the Spacing between each Column
     */
    public double getSpacingBetweenCols() {
        return spacingBetweenCols;
    }
    
    /**
     * Return the Hide If Empty check
     */
    public boolean getHideIfEmpty() {
        return hideIfEmpty;
    }



    public boolean getUseUlStyleColBorders() {
        return useUlStyleColBorders;
    }
    public boolean getUseUlStyleColSpacingLeftOfCell() {
        return useUlStyleColSpacingLeftOfCell;
    }
    public boolean getUseUlStyleColSpacingRightOfCell() {
        return useUlStyleColSpacingRightOfCell;
    }
    public boolean getUseUlStyleColWidth() {
        return useUlStyleColWidth;
    }
    public boolean getUseUlStyleSpacingBetweenCols() {
        return useUlStyleSpacingBetweenCols;
    }
    public boolean getUseUlStyleHideIfEmpty() {
        return useUlStyleHideIfEmpty;
    }


    /*
     * Setter methods
     */

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }
    public void setColAutoWidth(boolean colAutoWidth) {
        this.colAutoWidth = colAutoWidth;
    }
    public void setColLeftBorder(VRSBorderDefinition colLeftBorder) {
        this.colLeftBorder = colLeftBorder;
    }
    public void setColRightBorder(VRSBorderDefinition colRightBorder) {
        this.colRightBorder = colRightBorder;
    }
    public void setColSpacingLeftOfCell(double colSpacingLeftOfCell) {
        this.colSpacingLeftOfCell = colSpacingLeftOfCell;
    }
    public void setColSpacingRightOfCell(double colSpacingRightOfCell) {
        this.colSpacingRightOfCell = colSpacingRightOfCell;
    }
    public void setColWidthFixed(double colWidthFixed) {
        this.colWidthFixed = colWidthFixed;
    }
    public void setSpacingBetweenCols(double spacingBetweenCols) {
        this.spacingBetweenCols = spacingBetweenCols;
    }
    public void setHideIfEmpty(boolean hideIfEmpty) {
        this.hideIfEmpty = hideIfEmpty;
    }


    public void setUseUlStyleColBorders(boolean useUlStyleColBorders) {
        this.useUlStyleColBorders = useUlStyleColBorders;
    }
    public void setUseUlStyleColSpacingLeftOfCell(boolean useUlStyleColSpacingLeftOfCell) {
        this.useUlStyleColSpacingLeftOfCell = useUlStyleColSpacingLeftOfCell;
    }
    public void setUseUlStyleColSpacingRightOfCell(boolean useUlStyleColSpacingRightOfCell) {
        this.useUlStyleColSpacingRightOfCell = useUlStyleColSpacingRightOfCell;
    }
    public void setUseUlStyleColWidth(boolean useUlStyleColWidth) {
        this.useUlStyleColWidth = useUlStyleColWidth;
    }
    public void setUseUlStyleSpacingBetweenCols(boolean useUlStyleSpacingBetweenCols) {
        this.useUlStyleSpacingBetweenCols = useUlStyleSpacingBetweenCols;
    }
    public void setUseUlStyleHideIfEmpty(boolean useUlStyleHideIfEmpty) {
        this.useUlStyleHideIfEmpty = useUlStyleHideIfEmpty;
    }


    /*
     * Methods for applying underlying style
     */

    public void applyUlStyleColWidth(GridComponentElement ulStyleElement) {
        // The cast throws ClassCastException unless the argument is a GridColumn; applyULStyle and
        // mergeULStyle check isInstance first. Width is copied as a pair, so the auto flag and the
        // fixed value keep coming from the same source.
        setColAutoWidth(((GridColumn)ulStyleElement).getColAutoWidth());
        setColWidthFixed(((GridColumn)ulStyleElement).getColWidthFixed());
    }
    public void applyUlStyleColBorders(GridComponentElement ulStyleElement) {
        // Only references are copied, so after this both columns point at the same border objects
        // and a change to one border shows in both; deepClone gives a column its own copies.
        setColLeftBorder(((GridColumn)ulStyleElement).getColLeftBorder());
        setColRightBorder(((GridColumn)ulStyleElement).getColRightBorder());
    }
    public void applyUlStyleColSpacingLeftOfCell(GridComponentElement ulStyleElement) {
        setColSpacingLeftOfCell(((GridColumn)ulStyleElement).getColSpacingLeftOfCell());
    }
    public void applyUlStyleColSpacingRightOfCell(GridComponentElement ulStyleElement) {
        setColSpacingRightOfCell(((GridColumn)ulStyleElement).getColSpacingRightOfCell());
    }
    public void applyUlStyleSpacingBetweenCols(GridComponentElement ulStyleElement) {
        setSpacingBetweenCols(((GridColumn)ulStyleElement).getSpacingBetweenCols());
    }
    public void applyUlStyleHideIfEmpty(GridComponentElement ulStyleElement) {
        setHideIfEmpty(((GridColumn)ulStyleElement).getHideIfEmpty());
    }



    /**
     * Returns the selector XML for the left and right column borders.
     */
    public String getSelBorderXML() {

        // Output is a Left wrapper holding the left border's selector XML, followed by a Right
        // wrapper holding the right border's.
        StringBuilder sbuf = new StringBuilder();

        ComponentXMLUtility.openElement(sbuf, "Left");
        sbuf.append(getColLeftBorder().getSelectorXML());
        ComponentXMLUtility.closeElement(sbuf, "Left");

        ComponentXMLUtility.openElement(sbuf, "Right");
        sbuf.append(getColRightBorder().getSelectorXML());
        ComponentXMLUtility.closeElement(sbuf, "Right");

        return sbuf.toString();

    }

    /**
     * Creates XML from the object
     * @param borderList list of VRSBorderDefinition objects
     */
    @Override
    public void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList, List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList) {

        // Writes a Col element with col, sqNo and rfSqNo attributes, then the width group, the
        // border group and four single settings. Each value's useUlStyle flag is passed to the
        // utility alongside it.
        ComponentXMLUtility.beginTag(sbuf, "Col");
            ComponentXMLUtility.addAttribute(sbuf, "col",    Integer.toString(getColNum()));
            ComponentXMLUtility.addAttribute(sbuf, "sqNo",   ComponentXMLUtility.getSeqNoVal(getSeqNo()));
            ComponentXMLUtility.addAttribute(sbuf, "rfSqNo", ComponentXMLUtility.getSeqNoVal(getRefSeqNo()));
        ComponentXMLUtility.endTag(sbuf, true);

        ComponentXMLUtility.openElement(sbuf, "ColWd",   getUseUlStyleColWidth());
            ComponentXMLUtility.appendElement(sbuf,  "ColAutoWd", ComponentXMLUtility.getYN(getColAutoWidth()));
            ComponentXMLUtility.appendElement(sbuf,  "ColWdFix",  Double.toString(getColWidthFixed()));
        ComponentXMLUtility.closeElement(sbuf, "ColWd");

        ComponentXMLUtility.openElement(sbuf, "ColBdrs", getUseUlStyleColBorders());
            // Each border is written as the integer getBorderIndexFromList returns for it within
            // borderList, not as its own XML, so the output depends on the list the caller passes.
            ComponentXMLUtility.appendElement(sbuf, "ColLBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, getColLeftBorder())));
            ComponentXMLUtility.appendElement(sbuf, "ColRBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, getColRightBorder())));
        ComponentXMLUtility.closeElement(sbuf, "ColBdrs");

        // For these single settings the useUlStyle flag goes in as the last argument to
        // appendElement.
        ComponentXMLUtility.appendElement(sbuf, "ColSpLOfCel", Double.toString(getColSpacingLeftOfCell()),   getUseUlStyleColSpacingLeftOfCell());
        ComponentXMLUtility.appendElement(sbuf, "ColSpROfCel", Double.toString(getColSpacingRightOfCell()),  getUseUlStyleColSpacingRightOfCell());
        ComponentXMLUtility.appendElement(sbuf, "SpBtwCols",   Double.toString(getSpacingBetweenCols()),     getUseUlStyleSpacingBetweenCols());
        ComponentXMLUtility.appendElement(sbuf, "HideIfEmpt",  ComponentXMLUtility.getYN(getHideIfEmpty()),  getUseUlStyleHideIfEmpty());



        ComponentXMLUtility.closeElement(sbuf, "Col");

    }

    /**
     * Returns fixed text whatever the column's state; the detailed text comes from the
     * two-argument overload.
     */
    @Override
    public String getElementDescription() {
        return "Column description";
    }

    public String getElementDescription(String userLang, String strUserMeasurement) {

        // The unit suffix is normalised from the first letter of the lowercased unit. For example,
        // "Inches" gives "in", "CM" gives "cm" and "points" gives "pt", and any other unit stays
        // lowercased as given. A null unit throws on toLowerCase.
        String strUserMeasuremntTxt  = strUserMeasurement.toLowerCase();
        strUserMeasuremntTxt         = strUserMeasuremntTxt.startsWith("i") ? "in" : strUserMeasuremntTxt;
        strUserMeasuremntTxt         = strUserMeasuremntTxt.startsWith("c") ? "cm" : strUserMeasuremntTxt;
        strUserMeasuremntTxt         = strUserMeasuremntTxt.startsWith("p") ? "pt" : strUserMeasuremntTxt;

        // The result reads like "Column 2: Auto width, spaced <L>in left, <R>in right and <B>in
        // between", where each <> is the formatted length.
        String strElementDescription = "Column " + colNum + ": ";

        // Auto column width
        if (colAutoWidth) {
            strElementDescription = strElementDescription + "Auto width";
        }
        else {
            // formatMeasurement gets the caller's original unit string, while the suffix appended
            // after it is the normalised one.
            strElementDescription = strElementDescription + "Width " + VRMUtility.formatMeasurement(userLang, strUserMeasurement, colWidthFixed) + strUserMeasuremntTxt;
        }

        // Spacing
        strElementDescription = strElementDescription
                                + ", spaced "
                                + VRMUtility.formatMeasurement(userLang, strUserMeasurement, colSpacingLeftOfCell)
                                + strUserMeasuremntTxt
                                + " left, "
                                + VRMUtility.formatMeasurement(userLang, strUserMeasurement, colSpacingRightOfCell)
                                + strUserMeasuremntTxt
                                + " right and "
                                + VRMUtility.formatMeasurement(userLang, strUserMeasurement, spacingBetweenCols)
                                + strUserMeasuremntTxt
                                + " between";

        return strElementDescription;
    }

    public String getElementDescriptionQuoted(String userLang, String strUserMeasurement) {
        // Same text as the two-argument description, with single quotes escaped.
        return VRMUtility.escapeSingleQuotes(getElementDescription(userLang, strUserMeasurement));
    }



    /**
     * Performs a deep clone of the object
     * @return  the copy
     * @throws  CloneNotSupportedException
     */
    public GridColumn deepClone() throws CloneNotSupportedException {

        // Object.clone copies every field, including colNum, the flags, seqNo and refSeqNo. Only
        // the border references would otherwise be shared, so they are replaced with deep copies.
        GridColumn clone = (GridColumn)clone();
        clone.setColLeftBorder(getColLeftBorder().deepClone());
        clone.setColRightBorder(getColRightBorder().deepClone());
        return clone;

    }

    /**
     * Change the measurement unit of the object
     */
    @Override
    public void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit) {
        // Only the four lengths are rescaled; colNum, the flags and the border objects are left as
        // they are.
        colWidthFixed         = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, colWidthFixed,         true);
        colSpacingLeftOfCell  = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, colSpacingLeftOfCell,  true);
        colSpacingRightOfCell = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, colSpacingRightOfCell, true);
        spacingBetweenCols    = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, spacingBetweenCols,    true);
    }

}
