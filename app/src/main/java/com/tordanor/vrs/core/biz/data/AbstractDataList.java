/*
 * Wraps a raw ArrayList of rows and forwards indexed add, get, set, remove and size calls straight
 * to it, so subclasses get a serializable row store.
 */
package com.tordanor.vrs.core.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class AbstractDataList implements Serializable {

    private static final long serialVersionUID = 1L;
	protected ArrayList alRows = null;

    public AbstractDataList() {
        alRows = new ArrayList();
    }

    /**
     * Keeps the caller's list itself, not a copy, so changes through either reference show in
     * both; setRows does the same.
     */
    public AbstractDataList(ArrayList list) {
        alRows = list;
    }

    public ArrayList getRows() {
        return alRows;
    }

    public void setRows(ArrayList alRows) {
        this.alRows = alRows;
    }

    public void add(Object obj) {
        alRows.add(obj);
    }

    public Object getRowAt(int iRowNo) {
        return alRows.get(iRowNo);
    }

    public int getSize() {
        return alRows.size();
    }

    public void removeRowAt(int iRowNo) {
        alRows.remove(iRowNo);
    }

    public void setRowAt(int iRowNo, Object obj) {
        alRows.set(iRowNo, obj);
    }

}
