/*
 * Builds the message shown when an action fails with an unexpected error.
 */
package com.tordanor.vrs.common.presentation.util;

import org.apache.struts.action.ActionMessage;

public class SystemErrorGenerator {

    /**
     * The message for the given resource key, e.g. "error.system".
     */
    public static ActionMessage generateSystemActionMessage(String key) {
        return new ActionMessage(key);
    }
}
