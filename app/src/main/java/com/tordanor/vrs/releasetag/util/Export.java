/*
 * Command-line entry point for an export run, which works in two phases. The first phase parses
 * the arguments, loads the properties file, builds ExportOptions, hands them to LoggingHelper and
 * ExportHelper, prints the run settings and validates the tags. Any exception in that phase clears
 * validRun, so nothing is exported. The second phase runs only while validRun holds: it writes a
 * start audit record, builds the export list, generates XML and writes files, then reports error
 * and warning counts and closes with a finish audit record that carries the same message.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.Version;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.bd.RgBD;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Export
 *
 * main class for VRS export process
 *
 */
public class Export  {

  static Log log = LogFactory.getLog(Export.class);

  public static void main(String[] args) throws VermilionFatalException {
    ExportOptions exportOptions = null;
    
    LoggingHelper.outputConsoleMessage("VRS Export");

    // Stays false unless the arguments are valid; the second phase checks only this flag.
    boolean validRun = false;
    try {
      ImportExportArgs importExportArgs = new ImportExportArgs(args);

      validRun = importExportArgs.isValidRun(); 

        if (validRun) {
          Properties prop = FileUtils.loadPropertiesFile(importExportArgs.getPropFileName());
          exportOptions = OptionsFactory.getExportOptions(prop, 
              importExportArgs.getRootDir(), importExportArgs.getInteractionFlag());
          if(exportOptions != null) {
            
            // Set the exportOptions in LoggingHelper class
            LoggingHelper.setOptions(exportOptions);
            // Both helpers must receive the options before any of the helper calls and messages
            // below that rely on them.
            ExportHelper.setOptions(exportOptions);
            LoggingHelper.outputConsoleMessage("Loaded control file " +
                    importExportArgs.getPropFileName());
            LoggingHelper.outputConsoleMessage("Batch Id = " + 
                    exportOptions.getBatchId());
            LoggingHelper.outputConsoleMessage("VRS Version = " + Version.getVersion());
            LoggingHelper.outputConsoleMessage("Source VRS Version = " + RgBD.getVRSVersion(exportOptions.getTid()));
            LoggingHelper.outputConsoleMessage("Source Provider URL = " + exportOptions.getProviderUrl());
            LoggingHelper.outputConsoleMessage("Source Tenancy = " + 
                    exportOptions.getTenancyCode());
            if (exportOptions.isExportSystem()) {
              LoggingHelper.outputConsoleMessage("Export System = Y");
            } else {
              LoggingHelper.outputConsoleMessage("Export Tags = " + exportOptions.getTagsAsString().trim());
              LoggingHelper.outputConsoleMessage("Export Dependencies = " + 
                      (exportOptions.isExportDependencies() ? "Y" : "N"));
  
            }
            ExportHelper.validateTags();
            exportOptions.outputToLog();
            if(exportOptions.isExportSystem()) {
              if(!exportOptions.isExportEntityData()) {
                String msg = "Warning : Entity data is NOT being exported for system export.";
                LoggingHelper.outputConsoleMessage(msg);
              }
              // The obligations warning appears whenever entity data is skipped, even when
              // obligations are enabled, because the condition also tests entity data.
              if(!exportOptions.isExportEntityData() || !exportOptions.isExportObligations()) {
                String msg = "Warning : Obligations are NOT being exported for system export.";
                LoggingHelper.outputConsoleMessage(msg);
              }
            }
          }
        }
      } catch (Exception ex) {
        // Cleared so that the export phase below is skipped after any setup failure.
        validRun = false;
        String err = "Export aborted due to fatal error: [" + ex.getMessage() + "]";
        log.error(err);
        LoggingHelper.outputConsoleErrorMessage(err);
      }
      
      try {
        if (validRun) {
          String msgStart = "Export started at "
              + VRMUtility.getCurrentDate();
          LoggingHelper.outputConsoleMessage(msgStart);
          log.info(msgStart);
    
          // The export list must be built before XML is generated from it and before files are
          // written. An exception at any of these steps jumps to the outer catch, which still
          // writes a finish audit record carrying the error text.
          ExportHelper.createExportAuditRecord(exportOptions);
    
          VRSExportList vrsObjectList = ExportHelper.getExportList();
    
          ExportHelper.generateXML(vrsObjectList);
    
          ExportHelper.exportFiles(exportOptions);
          // append errors and warning
            
          String finishMessage = "";
          // Pluralizes by count. For example, 0 errors and 2 warnings gives "Export finished
          // successfully with 2 warnings", and 1 error with 1 warning gives "Export finished with
          // 1 error and 1 warning".
          if (vrsObjectList.getWarningsAndErrors().getErrorCount() == 0) {
            finishMessage = "Export finished successfully";
            if(vrsObjectList.getWarningsAndErrors().getWarningCount() > 0) {
              finishMessage += " with " + vrsObjectList.getWarningsAndErrors().getWarningCount()
                  + " warning" +
                  (vrsObjectList.getWarningsAndErrors().getWarningCount() == 1 ? "" : "s");
            }
            LoggingHelper.outputConsoleMessage(finishMessage + " at " +
              VRMUtility.getCurrentDate());
          } else {
            finishMessage = "Export finished with " + vrsObjectList.getWarningsAndErrors().getErrorCount()
                  + " error" +
                  (vrsObjectList.getWarningsAndErrors().getErrorCount() == 1 ? "" : "s");
              if(vrsObjectList.getWarningsAndErrors().getWarningCount() > 0) {
                finishMessage += " and " + vrsObjectList.getWarningsAndErrors().getWarningCount()
                    + " warning" +
                    (vrsObjectList.getWarningsAndErrors().getWarningCount() == 1 ? "" : "s");
              }
              LoggingHelper.outputConsoleMessage(finishMessage + " at " +
                  VRMUtility.getCurrentDate());
          }
          log.info(finishMessage);
            
          // A failure to write the finish record is only logged, so it cannot turn a completed
          // export into an abort.
          try {
            ExportHelper.createExportAuditFinishRecord(finishMessage);
          } catch (VermilionFatalException e) {
            String msg = "Error creating export audit record.";
            log.error(msg );
          }
        }
      } catch (Exception ex) {
        // Uses toString rather than getMessage, so the exception class name appears even when the
        // message is null.
        String err = "Export aborted due to fatal error: [" + ex.toString() + "]";
        log.error(err);
        LoggingHelper.outputConsoleErrorMessage(err);
  
        try {
          ExportHelper.createExportAuditFinishRecord(err);
        } catch (VermilionFatalException e) {
          String msg = "Error creating export audit record.";
          log.error(msg);
        }
      }
  }// end of main method

}
