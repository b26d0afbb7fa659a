/*
 * Base for grid and raw styling elements, supplying sequence numbers for XML ordering, the
 * gridComponentXMLUtility writer used by appendXML(), and the copy of base fields for deepClone.
 * Subclasses set, copy and check their own useUlStyle flags. applyULStyle and mergeULStyle are
 * the reflection-driven ones of the vrs GridComponentElement.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.util.List;

/**
  * The VRSReportDefinition abstract class relating to grid component elements.
  */
public abstract class GridComponentElement {

    /**
     * Used as the position in the XML file
     */
    private int seqNo;

    /**
     * The position of the reference object in a list within the XML file
     */
    private int refSeqNo;

    /**
     * @return the refSeqNo
     */
    public int getRefSeqNo() {
        return refSeqNo;
    }

    /**
     * @return the seqNo
     */
    public int getSeqNo() {
        return seqNo;
    }

    /**
     * @param refSeqNo the refSeqNo to set
     */
    public void setRefSeqNo(int refSeqNo) {
        this.refSeqNo = refSeqNo;
    }

    /**
     * @param seqNo the seqNo to set
     */
    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }


    /**
     * The writer that appendXML() sends this element's XML to; set by the owning component before
     * each write.
     */
    protected GridComponentXMLUtility gridComponentXMLUtility;

    /**
     * @param gridComponentXMLUtility the writer to set
     */
    public void setGridComponentXMLUtility(GridComponentXMLUtility gridComponentXMLUtility) {
        this.gridComponentXMLUtility = gridComponentXMLUtility;
    }

    /**
     * Copies the fields held here into a new element made by a subclass's deepClone.
     */
    protected void deepCloneBase(GridComponentElement newElement) {
        newElement.seqNo = seqNo;
        newElement.refSeqNo = refSeqNo;
    }

    /**
     * Sets all UseULStyle... flags to the specified value.
     */
    public abstract void setUseULStyleFlags(boolean val);

    /**
     * Copies all UseULStyle... flags from that to this.
     */
    public abstract void copyUseULStyleFlags(GridComponentElement that);

    /**
     * Checks the UseULStyle... flags to see if any of the styling values is set to override (be
     * different from) its underlying style.
     */
    public abstract boolean changesFromULValueExist(int iRefStyleDefnDefltFlg);

    /**
     * Apply underlying styling to this element if its useUlStyle... flags are set true, as the vrs
     * element does.
     */
    public void applyULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException {
        com.tordanor.vrs.reportdefinition.biz.data.GridComponentElement.applyULStyle(this, ulStyleElement, GridComponentElement.class);
    }

    /**
     * Merge underlying styling to this element, as the vrs element does.
     */
    public void mergeULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException {
        com.tordanor.vrs.reportdefinition.biz.data.GridComponentElement.mergeULStyle(this, ulStyleElement, GridComponentElement.class);
    }


    /**
     * Creates XML from the object
     * @param borderList list of VRSBorderDefinition objects
     */
    public abstract void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList, List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList, boolean originalStyle);

    /**
     * Creates XML from the object through the gridComponentXMLUtility writer. Elements without a
     * writer form of their own write their list form, numbered against the writer's lists.
     */
    public void appendXML() {
        StringBuilder sbuf = new StringBuilder();
        appendXML(sbuf, gridComponentXMLUtility.getColourList(), gridComponentXMLUtility.getFontFaceList(),
                  gridComponentXMLUtility.getFontStyleList(), gridComponentXMLUtility.getBorderList(), false);
        gridComponentXMLUtility.append(sbuf);
    }

    /**
     * Returns an independent copy of this element.
     */
    public abstract GridComponentElement deepClone();

    /**
     * Return element description for this object to GUI.
     */
    public abstract String getElementDescription();

    /**
     * Change the measurement unit of the object
     */
    public abstract void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit);




}
