/*
 * Holds one column entry of a sort order: the column's name, its direction text and its position
 * in the ordering. The setters store each value as given, with no validation. It implements
 * Serializable, so instances can pass through Java serialization along with the package's other
 * data objects.
 */
package com.tordanor.vrs.dgs.biz.data;

import java.io.Serializable;

/**
 * The data structure for Sort Order Column.
 * 
 */

public class DSTSortOrderColumn implements Serializable
{

    /**
     * Order Sequence of the Column in Sort Order Clause.
     */
    private int orderSeq;

    /**
     * Name of the column.
     */
    private String columnName;

    /**
     * Order direction.
     */
    private String orderDirection;

    /**
     * @return The Column Name.
     */
    public String getColumnName()
    {
        return columnName;
    }

    /**
     * @return The Order Direction
     */
    public String getOrderDirection()
    {
        return orderDirection;
    }

    /**
     * @return The Order Seq.
     */
    public int getOrderSeq()
    {
        return orderSeq;
    }

    /**
     * Sets the Column Name.
     * 
     * @param column_name Column Name.
     */
    public void setColumnName(String column_name)
    {
        this.columnName = column_name;
    }

    /**
     * Sets the Order Direction.
     * 
     * @param order_direction Order Direction.
     */
    public void setOrderDirection(String order_direction)
    {
        this.orderDirection = order_direction;
    }

    /**
     * Sets the Order Seq.
     * 
     * @param order_seq Order Seq.
     */
    public void setOrderSeq(int order_seq)
    {
        // The sequence is stored unchanged; nothing here checks for duplicate or negative
        // positions, so the order among several columns depends on the values callers assign.
        this.orderSeq = order_seq;
    }
}
