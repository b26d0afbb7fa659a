/*
 * Contract for file parsers: given a file path and connector key information, getMetaData returns
 * the file's field definitions as a DefineFieldsRSTListData, and getName returns a name; both may
 * raise fatal or non-fatal Vermilion exceptions.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;

public interface FileParserInterface {
   /**
    * Returns the field metadata of the given file.
    */
   public DefineFieldsRSTListData getMetaData(String _filePath, ConnectorKeyInfoData ConnectorkeyInfodata) throws VermilionFatalException, VermilionNonFatalException;

   public String getName() throws VermilionFatalException, VermilionNonFatalException;

}
