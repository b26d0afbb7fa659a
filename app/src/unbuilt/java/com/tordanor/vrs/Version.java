/*
 * Reports the product version and build stamp as display text, using fixed fallbacks whenever
 * either constant still begins with "$".
 */
package com.tordanor.vrs;

public class Version {

	public static final String VRS_VERSION = "3.8.1";
	public static final String VRS_BUILD = "20130726:1624";

    // A value starting with "$" is an unsubstituted placeholder
    public static String getVersion() {
    	return VRS_VERSION.startsWith("$") ? "Development" : VRS_VERSION;
    }
    
    public static String getBuild() {
    	// Unfilled build stamps show as "-" rather than "Development".
    	return VRS_BUILD.startsWith("$") ? "-" : VRS_BUILD;
    }
}
