/*
 * Exports one stored XML BLOB row to a file from the command line. main reads the connection
 * settings, a table name and up to three key values from the arguments. It builds an
 * XMLCompressToolbox into the shared static field and then calls retrieveXmlData, which picks the
 * toolbox save method that matches the table name. A false result is turned into an exception, and
 * every exception ends in main's catch, where it is printed to standard error and logged, so main
 * always returns normally.
 */
package com.tordanor.vrs.xmlcompress.util;

import com.tordanor.vrs.common.util.VRMUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a suplementary utility used to fetch a BLOB data from 
 * the database and put the BLOB data in an XML file.
 *
 **/
public class BlobXMLGetOut {

    static Log log = LogFactory.getLog(BlobXMLGetOut.class);

    /**
     * Shared by main and retrieveXmlData; it stays null until main builds it, and retrieveXmlData
     * refuses to run before that.
     */
    static XMLCompressToolbox xmlToolbox = null;

    /**
     *  Given the description of the data, retrive data from application tables  
     *
     * @param _tabName Name of the table where the BLOB data is fetched from.
     * @param _sPk1 Primary key value from table _tabName
     * @param _sPk2 Primary key value from table _tabName
     * @param _sPk3 Primary key value from table _tabName
     * 
     * @exception Exception
     */

    private static boolean retrieveXmlData(String _tabName
        , String _sPk1, String _sPk2, String _sPk3)
        throws Exception {
        boolean success = false;
        try {
            // Enforces the call order: main must assign the toolbox before this method runs, or
            // the call fails with this message inside the EXPORT ERROR wrapper.
            if (xmlToolbox == null) {
                throw new Exception("The toolBox has not been initialized");
            }


            // TBL_RG_REPORT_XML expects parameters 
            // (REPORT_INSTANCE_ID, TRANSACTION_ID)
            if (_tabName.equalsIgnoreCase("TBL_RG_REPORT_XML") ) {
               success = xmlToolbox.saveRgReportXml(_sPk1, _sPk2);
            }
            // TBL_REPORT_DATA 
            // expects parameters 
            // (REPORT_DEFINITION_ID, COMPONENT_DEFINITION_INSTANCE_ID)
            else if (_tabName.equalsIgnoreCase("TBL_REPORT_DATA") ) {
               // The three-key tables also receive sPk3, which is null when main was given fewer
               // than nine arguments.
               success = xmlToolbox.saveReportDataXml(_sPk1, _sPk2, _sPk3);
            }
            // TBL_REPORT_SECTION 
            // expects parameters 
            // (REPORT_DEFINITION_ID, SECTION_NUMBER_NB)
            else if (_tabName.equalsIgnoreCase("TBL_REPORT_SECTION") ) {
               success = xmlToolbox.saveReportSectionXml(_sPk1, _sPk2, _sPk3);
            }
            // TBL_WIDGET 
            // expects parameters 
            // (WIDGET_ID, TRANSACTION_ID)
            else if (_tabName.equalsIgnoreCase("TBL_WIDGET") ) {
               success = xmlToolbox.saveWidgetXml(_sPk1, _sPk2);
            }
            // TBL_DST_INSTANCE_VALUE 
            // expects parameters 
            // (DATA_INSTANCE_ID, TRANSACTION_ID)
            else if (_tabName.equalsIgnoreCase("TBL_DST_INSTANCE_VALUE") ) {
               success = xmlToolbox.saveDstInstanceValueXml(_sPk1, _sPk2);
            } else {
                String exceptionMessage = 
                    "Unknown or unsupported table name " + _tabName + ". " 
                    + "The following table names are supported " 
                    + "TBL_RG_REPORT_XML, TBL_REPORT_DATA, " 
                    + "TBL_REPORT_SECTION, TBL_WIDGET and TBL_DST_INSTANCE_VALUE.";
                // This exception is caught just below and rewrapped, so the caller sees the
                // unsupported-name text inside the EXPORT ERROR prefix.
                throw new Exception(exceptionMessage);
            }        
            // Return the success status
            return success;           
        } catch (Exception e) {
               // Every failure, including the two thrown above, is replaced by a new Exception
               // that carries only the original's toString text, without the original as its
               // cause.
               throw new Exception("[querySaveData] EXPORT ERROR: ["
                                    + e.toString() + "]");
        }
    }
   
    /**
     * Main method for the BlobXMLGetOut class
     *
     *
     * @exception None 
     */
    public static void main(String[] args) {

        // These defaults only matter on the usage path, where validRun stays false and nothing
        // reads them.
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
            // Exactly five arguments, the connection settings without a table, prints the syntax
            // list without the invalid-count line.
            if (args.length != 5) {
                System.out.println("Invalid number of arguments.");
            }
            System.out.println("Command Syntax options:");
            System.out.println("java BlobXMLGetOut <userid> <pwd> <jdbc-url> <filepath> <driver-class>" 
                + " TBL_RG_REPORT_XML <report_instance_id> {<tid>}");
            System.out.println("java BlobXMLGetOut <userid> <pwd> <jdbc-url> <filepath> <driver-class>" 
                + " TBL_REPORT_DATA <report_definition_id> <component_definition_id> {<tid>}");
            System.out.println("java BlobXMLGetOut <userid> <pwd> <jdbc-url> <filepath> <driver-class>" 
                + " TBL_REPORT_SECTION <report_definition_id> <section_number_nb> {<tid>}");
            System.out.println("java BlobXMLGetOut <userid> <pwd> <jdbc-url> <filepath> <driver-class>" 
                + " TBL_WIDGET <widget_id> {<tid>}");
            System.out.println("java BlobXMLGetOut <userid> <pwd> <jdbc-url> <filepath> <driver-class>" 
                + " TBL_DST_INSTANCE_VALUE <data_instance_id> {<tid>}");
        }

        try
        {
            if (validRun) {
                String startMsg = "Blob extraction started at " + VRMUtility.getCurrentDate() + ".";
                log.info(startMsg);
                System.out.println(startMsg);
                xmlToolbox = new XMLCompressToolbox(userNm, passWd, connUrl
                    , sPath, driver);
                boolean success = 
                    retrieveXmlData(tabName, sPk1, sPk2, sPk3);
                // A false result from the toolbox is thrown here so it goes through the same catch
                // and error message as other failures; null keys are shown as blanks in the text.
                if (success == false) {
                    throw new Exception("No data found for parameters " + tabName + " " + sPk1 + " " +            
                        (sPk2==null?"":sPk2) + " " + (sPk3==null?"":sPk3) + "."); 
                } 
                // The file name is only reported after the save call returned true.
                String successMessage1 = "Blob XML extracted to file " 
                    + xmlToolbox.getFullFileName() + " .";
                System.out.println(successMessage1);
                log.info(successMessage1);
                String successMessage2 = "Blob XML extraction successfully completed at " 
                    + VRMUtility.getCurrentDate() + ".";
        
                System.out.println(successMessage2);
                log.info(successMessage2);
          	} // If validRun
        }
        catch (Exception ex) {
            // No exit status reflects the failure; the message goes only to standard error and the
            // log.
            String errorMessage = "Blob XML extraction failed at " 
              + VRMUtility.getCurrentDate() + ". Error : " + ex.toString();

            System.err.println(errorMessage);
            log.error(errorMessage);
        }

    }// main 
    
}
