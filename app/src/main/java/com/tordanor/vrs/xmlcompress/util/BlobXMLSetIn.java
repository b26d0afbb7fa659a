/*
 * Takes XML from a file and hands it to the toolbox load method for one table row, the opposite
 * direction of BlobXMLGetOut. main parses the same argument layout, builds an XMLCompressToolbox
 * into the static field and calls loadXmlData, which dispatches on the table name. loadXmlData
 * either returns 1 or throws. main prints and logs any exception to standard output and the log.
 */
package com.tordanor.vrs.xmlcompress.util;

import com.tordanor.vrs.common.util.VRMUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a suplementary utility used to fetch the XML data from file 
 * and compress it in the BLOB data into database.
 *
 **/
public class BlobXMLSetIn {

    static Log log = LogFactory.getLog(BlobXMLSetIn.class);

    /**
     * Null until main creates it; loadXmlData throws if it is called before that.
     */
    static XMLCompressToolbox xmlToolbox = null;

    private static int loadXmlData(String _tabName
        , String _sPk1, String _sPk2, String _sPk3)
        throws Exception {
                      
        // Only set to 1 after the try block completes; every failure leaves through the throw in
        // the catch, so the method never returns 0.
        int success = 0;       
        try {
            if (xmlToolbox == null) {
                throw new Exception("The toolBox has not been initialized");
            }

            // TBL_RG_REPORT_XML expects parameters 
            // (REPORT_INSTANCE_ID, TRANSACTION_ID)
            if (_tabName.equalsIgnoreCase("TBL_RG_REPORT_XML") ) {
               xmlToolbox.loadRgReportXml(_sPk1, _sPk2, _sPk3);
            }
            // TBL_REPORT_DATA 
            // expects parameters 
            // (REPORT_DEFINITION_ID, COMPONENT_DEFINITION_INSTANCE_ID)
            else if (_tabName.equalsIgnoreCase("TBL_REPORT_DATA") ) {
               xmlToolbox.loadReportDataXml(_sPk1, _sPk2, _sPk3);
            }
            // TBL_REPORT_SECTION 
            // expects parameters 
            // (REPORT_DEFINITION_ID, SECTION_NUMBER_NB)
            else if (_tabName.equalsIgnoreCase("TBL_REPORT_SECTION") ) {
               xmlToolbox.loadReportSectionXml(_sPk1, _sPk2, _sPk3);
            }
            // TBL_WIDGET 
            // expects parameters 
            // (WIDGET_ID, TRANSACTION_ID)
            else if (_tabName.equalsIgnoreCase("TBL_WIDGET") ) {
               // TBL_WIDGET receives only the first two keys, so a ninth argument is ignored.
               xmlToolbox.loadWidgetXml(_sPk1, _sPk2);
            }
            else {
                String exceptionMessage = 
                    "Unknown or unsupported table name " + _tabName + ". " 
                    + "The following table names are supported " 
                    + "TBL_RG_REPORT_XML, TBL_REPORT_DATA, " 
                    + "TBL_REPORT_SECTION and TBL_WIDGET .";
                throw new Exception(exceptionMessage);
            }        
         
        } catch (Exception e) {
            // Wraps every failure, including the unsupported-name one, into a new Exception that
            // holds only the original's toString text.
            throw new Exception("[querySaveData] EXPORT ERROR: [" 
                + e.toString() + "]");
        }
        // Return the success status
        success = 1;

        return success;           
    }


    public static void main(String[] args) {
        String userNm = "XXXXX";
        String passWd = "XXXXX";
        String connUrl = null; 
        String sPath = "";
        String driver = "oracle.jdbc.driver.OracleDriver";
        String tabName = "";
        String sPk1 = "";
        String sPk2 = null;
        String sPk3 = null;
        boolean validRun = false;
        int success = 0;

        // Get input arguments.
        if ((args.length >= 7) && (args.length <= 9)) {
            userNm  = args[0];
            passWd  = args[1];
            connUrl = args[2];
            sPath   = args[3];
            driver  = args[4];
            tabName = args[5];
            sPk1    = args[6];
            if (args.length == 8) {
                sPk2 = args[7];
            } else if (args.length == 9) {
                sPk2 = args[7];
                sPk3 = args[8];
            }
            validRun = true;
        } else {
            // Unlike BlobXMLGetOut, any other count, five included, prints this line.
            System.out.println("Invalid number of arguments.");
            System.out.println("Command Syntax: java BlobXMLSetIn <userid> <pwd> <jdbc-url> <filepath> <driver-class> "
                + "<table> <id1> {<id2>} {<tid>} ");
        }
        try {

            if (validRun) {
                log.info("Blob XML compression/loading started at... " + VRMUtility.getCurrentDate());
                System.out.println("Blob XML compression/loading started at... " + VRMUtility.getCurrentDate());
                xmlToolbox = new XMLCompressToolbox(userNm, passWd, connUrl
                    , sPath, driver);
                success = loadXmlData(tabName, sPk1, sPk2, sPk3);
                // Always true when loadXmlData returns, because it only returns 1; failures arrive
                // in the catch instead.
                if (success == 1) {
                    System.out.println("Blob XML compression/loading successfully completed at... " + VRMUtility.getCurrentDate());
                    log.info("Blob XML compression/loading successfully completed at... " + VRMUtility.getCurrentDate());
                }
            }
        } catch (Exception e) {
            // Errors go to standard output and the log, and main still returns normally.
            log.error("[main] XML file loading to Blob ERROR: ["
                                                            + e.toString() + "]");
            System.out.println("[main] XML file loading to Blob ERROR: ["
                                                            + e.toString() + "]");
        }
    }
}
