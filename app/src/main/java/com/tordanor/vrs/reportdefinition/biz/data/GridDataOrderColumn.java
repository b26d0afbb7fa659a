/*
 * Describes one sort key of a grid order: the column to sort by, its direction, its position among
 * the keys and a case-insensitivity option. The values are filled in through setters and written
 * out by getXML as a GrdDtOrdCol element.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;

import java.io.Serializable;

/**
  * The VRSReportDefinition object relating to grid orders in the grid headers or grid footers.
  */
public class GridDataOrderColumn implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    private String columnName;
    /**
     * A free-form string with no checks; getXML writes it as given.
     */
    private String orderDirection;
    private int    orderSeq;
    /**
     * Starts false. getXML does not write it, so it lives only in the object and its Java
     * serialization.
     */
    private boolean ignoreCase = false; // Used for alphabetical sorts

    public GridDataOrderColumn() {
        super();
    }

    /**
     * Getter methods
     */

    public String getColumnName() {

        return columnName;

    }
    public String getOrderDirection() {

        return orderDirection;

    }
    public int getOrderSeq() {

        return orderSeq;

    }
    
    public boolean getIgnoreCase() {
        
        return ignoreCase;
        
    }
    
    /**
     * Setter methods
     */

    public void setColumnName(String field) {

        columnName = field;

    }
    public void setOrderDirection(String desc) {

        orderDirection = desc;

    }
    public void setOrderSeq(int seq) {

        orderSeq = seq;

    }
    
    public void setIgnoreCase(boolean ignore) {
        
        ignoreCase = ignore;
        
    }


    /**
     * Creates XML from the object
     */
    public String getXML() {

        StringBuilder sbuf = new StringBuilder();

        // Produces a GrdDtOrdCol element with an ordSq attribute, containing the column name and
        // then the sort direction as child elements.
        ComponentXMLUtility.beginTag(sbuf, "GrdDtOrdCol");
            ComponentXMLUtility.addAttribute(sbuf, "ordSq", Integer.toString(getOrderSeq()));
        ComponentXMLUtility.endTag(sbuf, true);

        ComponentXMLUtility.appendElement(sbuf, "GrdDtOrdColNm", getColumnName());
        ComponentXMLUtility.appendElement(sbuf, "GrdDtOrdSrtDir", getOrderDirection());

        ComponentXMLUtility.closeElement(sbuf, "GrdDtOrdCol");

        return sbuf.toString();

    }


    /**
     * Returns an independent copy of this sort key.
     */
    public GridDataOrderColumn deepClone() {
        GridDataOrderColumn newGridDataOrderColumn = new GridDataOrderColumn();
        newGridDataOrderColumn.columnName = columnName;
        newGridDataOrderColumn.orderDirection = orderDirection;
        newGridDataOrderColumn.orderSeq = orderSeq;
        newGridDataOrderColumn.ignoreCase = ignoreCase;
        return newGridDataOrderColumn;
    }

    /**
     * Returns the sort key for display: the column name followed by its sort direction.
     */
    public String getDataOrderDescription() {
        return columnName + " " + orderDirection;
    }

}
