/*
 * Declares a single processing call that takes a control ID, two file locations and string
 * properties.
 */
package com.tordanor.vrs.datamart.util;

import java.util.Map;

public interface ICustomFileProcessor {
	
	public CustomFileProcessorResult processFile(String controlID, String outputTempFilesLocation, String outputInitialFilespecFile, Map<String, String> customProperties);
	
}
