/*
 * Serializable holder for one locale's ordinal suffix settings: a default suffix, a superscript
 * setting and a map to suffixes. All three are set once through the constructor and only read
 * afterwards.
 */
package com.tordanor.vrs.common.util;

import java.io.Serializable;
import java.util.Map;

/**
 * Data structure to hold the properties to format the ordinal suffix for a specific locale
 * 
 * 
 */
public class OrdinalFormatProperties implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String defaultOrdinal; // Default ordinal suffix
	private String superscript;	   // Superscript setting for the ordinal suffix
	/**
	 * The same map reference is stored and returned, so changes the caller makes to the map show
	 * through.
	 */
	private Map<String, String> ordinalMap; // Mapping to ordinal suffix
	private OrdinalFormatProperties() {}
	
	public OrdinalFormatProperties(String defaultOrdinal, String superscript, Map<String, String> ordinalMap) {
		this.defaultOrdinal = defaultOrdinal;
		this.superscript = superscript;
		this.ordinalMap = ordinalMap;
	}
	
	public String getDefaultOrdinal() {
		return defaultOrdinal;
	}
	public String getSuperscript() {
		return superscript;
	}
	public Map<String, String> getOrdinalMap() {
		return ordinalMap;
	}
}
