/*
 * Holds fixed version and build strings; the getters return them as they are, or a fallback when a
 * value still begins with a dollar sign.
 */
package com.tordanor.vrs;

public class Version {

    public final static String VRS_VERSION = "3.8.2";
    public final static String VRS_BUILD = "20130731:1726";

    /**
     * Returns the VRS version number.
     * 
     * @return The version, or "Development" if the version is an unexpanded placeholder.
     */
    public static String getVersion() {
        // Only the first character is tested, so any value starting with a dollar sign yields the
        // fallback.
        return (VRS_VERSION.startsWith("$") ? "Development" : VRS_VERSION);
    }

    /**
     * Returns the VRS build timestamp in the form YYYYMMDD:HHMM.
     * 
     * @return The build timestamp, or a hyphen if the build is an unexpanded placeholder.
     */
    public static String getBuild() {
        return (VRS_BUILD.startsWith("$") ? "-" : VRS_BUILD);
    }
    
}
