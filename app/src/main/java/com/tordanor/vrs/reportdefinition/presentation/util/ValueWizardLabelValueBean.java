/*
 * One entry of a value wizard list: the label shown and the token inserted.
 */
package com.tordanor.vrs.reportdefinition.presentation.util;

import org.apache.struts.util.LabelValueBean;

public class ValueWizardLabelValueBean extends LabelValueBean {

    private static final long serialVersionUID = 1L;

    public ValueWizardLabelValueBean(String label, String value) {
        super(label, value);
    }
}
