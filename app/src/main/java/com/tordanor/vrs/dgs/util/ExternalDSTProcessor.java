/*
 * Gathers the data for each input of a data-set transformation. processInputs walks the inputs in
 * order. Type 1 inputs run through a fresh RSTProcessor, while types 2, 3 and 4 are fetched
 * through DGSCacheManager. Each result is paired with its input in the returned
 * InputInstancesListData. The tid, conn and helper methods used here come from DSTProcessor.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.InputInstancesListData;
import com.tordanor.vrs.dgs.biz.data.InputRSTData;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExternalDSTProcessor extends DSTProcessor {
   private static Log LOG = LogFactory.getLog(ExternalDSTProcessor.class);

   /**
   Holds 'Input instances' data. <br/>
   Key= InputSourceData.<br/>
   Value = List of DSInstanceData objects (for each input RS)
   */
   private HashMap hmpInputInstances;


   public ExternalDSTProcessor(int tid, Connection conn,
                               ViewDataInputListData dstInput) throws VermilionNonFatalException,
                                          VermilionFatalException {
      super(tid, conn, dstInput);
      this.hmpInputInstances = new HashMap();
   }

   /**
    * A function that implements processInput for every input RS connector type.
    *
    * @param _inputRstLD
    * @return InputInstancesListData
    * @throws VermilionFatalException
    * @throws VermilionNonFatalException
    */
   public InputInstancesListData processInputs(InputRSTListData _inputRstLD, boolean useDGSCache) throws VermilionNonFatalException,
                                                            VermilionFatalException {
      InputInstancesListData inpInstLD = new InputInstancesListData();
      RSTProcessor inputRSTProcessor = null;
      int iInputCount = _inputRstLD.getSize(); //get total number of inputs
      InputRSTData inpRstData = null;
      DSInstanceListData dsOutputLD = null;

      this.setDSTDefn();

      // Inputs are handled in list order. Types other than 1 to 4 are skipped and get no entry, so
      // an empty input list returns an empty result.
      for (int i = 0; i < iInputCount; i++) {
         inpRstData = _inputRstLD.getInputRSTAt(i);
         int iRSType = inpRstData.getInputSourceType();
         if (iRSType == 1) {
            inputRSTProcessor = new RSTProcessor();
            dsOutputLD =
                  inputRSTProcessor.configureRSTProcessor(this.tid, this.conn,
                                                          inpRstData.getInoutSourceID(),
                                                          this.getDataForInputDST(inpRstData),
                                                          this.getInputListData());
            // The result is tagged with its source type and passed to XMLStringGenerator.generator
            // before it is added. Errors in this branch are not wrapped and reach the caller
            // unchanged.
            dsOutputLD.setDSTType(iRSType);
            XMLStringGenerator rstXmlGen= new XMLStringGenerator();
            rstXmlGen.generator(dsOutputLD);
            inpInstLD.addInstance(inpRstData, dsOutputLD);

         } else if (iRSType == 2 ||
                    iRSType == 3 ||
                    iRSType == 4) {
            //fetch the input's data through the DGS cache
            try {
               ViewDataInputListData inputLD =
                  this.getDataForInputDST(inpRstData);
               // The caller's useDGSCache flag is set on this input's request before the request
               // goes to DGSCacheManager.
               inputLD.setUseDGSCache(useDGSCache);
               dsOutputLD = DGSCacheManager.getCachedData(this.tid, this.conn, inputLD);
               inpInstLD.addInstance(inpRstData, dsOutputLD);
               dsOutputLD = null;
            } catch (Exception e) {
               // A non-fatal exception is rethrown unchanged after an info log. Every other
               // exception, including a VermilionFatalException, is wrapped in a new
               // VermilionFatalException with code 10.
               if (e instanceof VermilionNonFatalException) {
                  LOG.info("[processInputs] NON-FATAL: "+e.getMessage());
                  throw (VermilionNonFatalException) e;
               } else {
            	   LOG.error("[processInputs] FATAL: " + e.getMessage(), e);
                  throw new VermilionFatalException("[processInputs] FATAL: ", 10, e);
               }
            }

         }
      }
      return inpInstLD;
   }
}
