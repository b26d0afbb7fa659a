/*
 * Enumerates NONE plus six approve, skip or reject directives, each keyed to preview warnings or
 * cautions.
 */
package com.tordanor.vrs.wf.util;

public enum CreateDataDirective {
    
    NONE,
    APPROVEONNOPREVIEWWARNINGS,
    SKIPONNOPREVIEWWARNINGS,
    REJECTONPREVIEWWARNINGS,
    APPROVEONNOPREVIEWCAUTIONS,
    SKIPONNOPREVIEWCAUTIONS,
    REJECTONPREVIEWCAUTIONS

}
