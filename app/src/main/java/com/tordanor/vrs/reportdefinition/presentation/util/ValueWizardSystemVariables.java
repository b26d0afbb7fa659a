/*
 * The system variables the value wizard offers, as "$name$" tokens labelled in the user's locale
 * from the ApplicationResources keys "valueWizard.systemVariable.<name>" (the token itself where
 * no label is given). The default list holds the variables that report text may use; the report
 * definition general output list those that an output file name may use.
 */
package com.tordanor.vrs.reportdefinition.presentation.util;

import com.tordanor.vrs3.reportdefinition.util.ComponentUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.struts.util.MessageResources;

public class ValueWizardSystemVariables {

    private static final MessageResources messages = MessageResources.getMessageResources("ApplicationResources");

    /**
     * The variables replaced in output file names (see FileNameHelper.replaceReportVariables).
     */
    private static final List<String> GENERAL_OUTPUT_VARIABLES = Arrays.asList(ComponentUtility.CONST_REPORTNAME,
            ComponentUtility.CONST_REPORTOUTPUTFORMAT, ComponentUtility.CONST_REPORTDOCEXTENSION,
            ComponentUtility.CONST_REPORTOUTPUTCODE);

    private final Locale locale;

    public ValueWizardSystemVariables(Locale locale) {
        this.locale = locale;
    }

    public List<ValueWizardLabelValueBean> getDefaultList() {
        return getList(ComponentUtility.wrsSysVarList);
    }

    public List<ValueWizardLabelValueBean> getReportDefinitionGeneralOutputSystemVariableList() {
        return getList(GENERAL_OUTPUT_VARIABLES);
    }

    private List<ValueWizardLabelValueBean> getList(List<String> variableNames) {
        List<ValueWizardLabelValueBean> list = new ArrayList<ValueWizardLabelValueBean>();
        for (String name : variableNames) {
            String token = "$" + name + "$";
            String label = messages.getMessage(locale, "valueWizard.systemVariable." + name);
            list.add(new ValueWizardLabelValueBean(label != null ? label : token, token));
        }
        return list;
    }
}
