/*
 * Lists the fixed set of sign-off directives, with no behaviour attached.
 */
package com.tordanor.vrs.wf.util;

public enum SignOffDirective {
	NONE, APPROVEONNOWARNINGS, SKIPONNOWARNINGS, REJECTONWARNINGS, SEMIAUTOAPPROVAL, APPROVEONNOCAUTIONS, SKIPONNOCAUTIONS, REJECTONCAUTIONS;
}
