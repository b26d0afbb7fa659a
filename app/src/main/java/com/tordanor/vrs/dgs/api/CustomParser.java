/*
 * Contract a pluggable parser fulfils on top of IGenericCustomParser: describe a file's metadata,
 * read its data into a RecordSet using that metadata and a ParameterList, and report whether its
 * file path depends on parameters.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.util.IGenericCustomParser;

public interface CustomParser extends IGenericCustomParser {

	RecordSet getFileData(String fileLocation,ConnectorInfo conLocation, RecordSetMetaData metaData, ParameterList parameters) throws VermilionFatalException, VermilionNonFatalException;
	RecordSetMetaData getMetaData(String fileLocation,ConnectorInfo conLocation) throws VermilionFatalException, VermilionNonFatalException;
	boolean hasVariablePath();
	String getFilePath(ConnectorInfo cInfo,ParameterList pList);

}
