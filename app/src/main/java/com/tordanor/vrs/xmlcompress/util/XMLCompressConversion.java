/*
 * Compresses the stored data instance values of one transaction through the shared
 * XMLCompressToolbox. compressSnapshotXmlData needs the static toolbox field to be assigned first.
 * It rethrows any failure as a new Exception that carries only the original's text.
 */
package com.tordanor.vrs.xmlcompress.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XMLCompressConversion {
    
  static Log log = LogFactory.getLog(XMLCompressConversion.class);

  /**
   * Null until assigned; compressSnapshotXmlData throws instead of calling into a null toolbox.
   */
  static XMLCompressToolbox xmlToolbox = null;

  /** Compresses the data instance values of the given transaction. 
   *
   * @param tid Transaction ID
   *
   * @exception Exception
   */
  private static void compressSnapshotXmlData(int tid) 
        throws Exception {
        int success = 0;       
        try {
            if (xmlToolbox == null) {
                throw new Exception("The toolBox has not been initialized");
            }
            xmlToolbox.compressDstInstanceValues(tid);
        } catch (Exception e) {
            throw new Exception("[compressSnapshotXmlData] COMPRESSION ERROR: ["
                + e.toString() + "]");
        }
  }

}
