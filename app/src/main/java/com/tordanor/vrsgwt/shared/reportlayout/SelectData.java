/*
 * One option of a selection list shown by the rules editor: the value sent back and the text
 * shown.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import java.io.Serializable;

public class SelectData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String value;
    private String text;

    public SelectData() {
    }

    public SelectData(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
