/*
 * One entry of a FilterMapping: o is the id a section had when the report was opened and n the id
 * it has now. It mirrors the server's vrs3.rg2.model.style.FilterMappingMap.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import java.io.Serializable;

public class FilterMappingMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private int o;
    private int n;

    public FilterMappingMap() {
    }

    public int getO() {
        return o;
    }

    public void setO(int o) {
        this.o = o;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }
}
