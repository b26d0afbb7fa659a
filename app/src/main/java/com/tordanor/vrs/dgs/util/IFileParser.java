/*
 * Contract for a custom file parser: a caller gets a path for a request, reads the file's field
 * definitions with getMetaData, and can pass them to getFileData to load the data.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;

public interface IFileParser extends IGenericCustomParser {
	
	/*
	 * Returns the file path for the given input.
	 */
	public String getFilePath(ViewDataInputListData dstInputLD) ;
	/*
	 * Parses the file and returns its meta data.
	 */
	public DefineFieldsRSTListData getMetaData(String fileName, ConnectorKeyInfoData connectorLD)throws VermilionFatalException,VermilionNonFatalException;
	/**
	 * Takes field definitions, such as those getMetaData returns, together with the connector
	 * details and request input, and returns the loaded instance.
	 */
	public DSInstanceListData getFileData(String fileName, ConnectorKeyInfoData connectorLD, DefineFieldsRSTListData defFieldRSTLD, ViewDataInputListData dstInputLD)throws VermilionFatalException, VermilionNonFatalException;
	/*
	 * Tells whether the file path is variable rather than fixed.
	 */
	public boolean hasVariablePath();
}
