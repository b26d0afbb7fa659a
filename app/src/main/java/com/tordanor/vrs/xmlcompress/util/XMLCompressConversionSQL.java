/*
 * Asks the shared XMLCompressToolbox to compress the data instance values for one transaction id.
 * The static toolbox must be assigned before compressSnapshotXmlData runs. If it is not, or if the
 * toolbox call fails, the method throws an Exception that wraps the cause's toString under a
 * COMPRESSION ERROR prefix.
 */
package com.tordanor.vrs.xmlcompress.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XMLCompressConversionSQL {
    
  static Log log = LogFactory.getLog(XMLCompressConversionSQL.class);
  /**
   * Left null here; the null check in compressSnapshotXmlData turns a missing toolbox into a
   * readable error message.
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
