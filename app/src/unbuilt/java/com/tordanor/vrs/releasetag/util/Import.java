/*
 * Runs the command-line import of VRS data into a tenancy in two guarded phases. The first phase
 * validates the arguments, loads the named properties file, builds ImportOptions and echoes the
 * chosen settings to the console; any exception there is reported and leaves validRun false. The
 * second phase runs only when validRun is true and drives an ImportHelper through audit start,
 * import, validation, staging and file steps, each running only if no errors have been gathered so
 * far. Once that phase starts, a finish summary is written to the console and the import audit,
 * whether the run succeeds, collects errors or throws.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.Version;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.bd.RgBD;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is the entry point for the import utility java program.
 * The import utility is used for loading VRS data into a tenancy.
 * 
 */
public class Import {
    static Log log = LogFactory.getLog(Import.class);

    public static void main(String args[]) {
        
    	// Local Variables.
    	ImportOptions importOptions = null;
        LoggingHelper.outputConsoleMessage("VRS Import");
        
        // Stays false unless the arguments validate and settings load without an exception; it
        // alone decides whether the import phase runs.
        boolean validRun = false;

        try {
        	ImportExportArgs importExportArgs = new ImportExportArgs(args);
        	validRun = importExportArgs.isValidRun();
        	if (validRun) {
            	// Load Properties File
            	Properties prop = FileUtils.loadPropertiesFile(importExportArgs.getPropFileName());
            	
            	// Read properties from properties file and load into import options object.
            	importOptions = OptionsFactory.getImportOptions(prop, importExportArgs.getRootDir(), importExportArgs.getInteractionFlag());
            	if (importOptions != null) {
            		// Output importOptions parameters to console.
                    LoggingHelper.setOptions(importOptions);
                    LoggingHelper.outputConsoleMessage("Loaded control file " + importExportArgs.getPropFileName());
                    LoggingHelper.outputConsoleMessage("Batch Id = " + importOptions.getBatchId());
                    LoggingHelper.outputConsoleMessage("VRS Version = " + Version.getVersion());
                    // The target version is looked up by the tenancy id from the options, so a
                    // failure to reach the target lands in the catch below.
                    LoggingHelper.outputConsoleMessage("Target VRS Version = " + RgBD.getVRSVersion(importOptions.getTid()));
                    LoggingHelper.outputConsoleMessage("Target Provider URL = " + importOptions.getProviderUrl());
                    LoggingHelper.outputConsoleMessage("Target Tenancy = " + importOptions.getTenancyCode());
                    LoggingHelper.outputConsoleMessage("Trial Run = " + importOptions.isTrialRun());
                    importOptions.outputToLog();
            	}
        	}
        } catch (Exception e) {
            // Reset so the import phase is skipped even when the arguments themselves were valid.
            validRun = false;
        	String err = "Import aborted due to fatal error: [" + e.getMessage() + "]";
            LoggingHelper.outputConsoleMessage(err);
            log.error(err);
        } 

        // Built outside the first try so the second catch can still write an audit record;
        // importOptions may be null here when setup did not finish.
        ImportHelper importHelper = new ImportHelper(importOptions);
        
        try {
        	if (validRun) {
        		// Gathers warnings and errors from every step; its error count gates each later
        		// step and chooses the finish wording.
        		MessageList warningsAndErrors = new MessageList();
        		LoggingHelper.outputConsoleMessage("Import started at " + VRMUtility.getCurrentDate());
        		importHelper.createImportAuditStartRecord(importOptions);
	            
        		warningsAndErrors.addMessages(importHelper.runImport());
        		
        		// If no errors encountered so far, then continue with validation and other processing.
	            if (warningsAndErrors.getErrorCount() == 0) {
	            	// Validation runs only after an import with no errors.
	            	warningsAndErrors.addMessages(importHelper.runValidation(), 4);
	            	// A trial run stops after validation, so staging data and files are never
	            	// applied even when validation passes.
	            	if (warningsAndErrors.getErrorCount() == 0 && !importOptions.isTrialRun()) {
		                LoggingHelper.outputConsoleMessage("Importing STAGING DATA.");
		                warningsAndErrors.addMessages(importHelper.processStagingData(), 4);
		                if (warningsAndErrors.getErrorCount() == 0) {
			            	LoggingHelper.outputConsoleMessage("Importing FILES.");
		                    // Unzipping and the macro upload both run once staging finished with
		                    // no errors, and messages from both are kept whatever either returns.
		                    warningsAndErrors.addMessages(importHelper.unzipExportedFiles(), 4);
		                	warningsAndErrors.addMessages(importHelper.uploadVBAMacroFile(), 4);
		                }
	            	} 
	            }

            	importHelper.outputPostImportMessages();
            	
            	// Finished.
	            String finishMessage = "";
	            
	            // Example: 0 errors and 1 warning gives "Import finished successfully with 1
	            // warning"; 0 and 0 gives "Import finished successfully with no warnings".
	            if (warningsAndErrors.getErrorCount() == 0) {
	            	finishMessage = "Import finished successfully";
	            	if (warningsAndErrors.getWarningCount() > 0) {
	            		finishMessage = finishMessage + " with " + warningsAndErrors.getWarningCount() + " warning" + (warningsAndErrors.getWarningCount() == 1 ? "" : "s");
	            	} else {
	            		finishMessage = finishMessage + " with no warnings";
	            	}
		            LoggingHelper.outputConsoleMessage(finishMessage + " at " + VRMUtility.getCurrentDate());
	            } else {
	            	// Trial runs skip the aborted line and show only the count summary.
	            	if (!importOptions.isTrialRun()) {
			            LoggingHelper.outputConsoleMessage("Import aborted due to errors.");
	            	}
	            	// Example: 2 errors and 3 warnings gives "Import finished with 2 errors and 3
	            	// warnings"; 1 error and no warnings gives "Import finished with 1 error".
	            	finishMessage = "Import finished with " + warningsAndErrors.getErrorCount() + " error" + (warningsAndErrors.getErrorCount() == 1 ? "" : "s");
	            	if (warningsAndErrors.getWarningCount() > 0) {
	            		finishMessage = finishMessage + " and " + warningsAndErrors.getWarningCount() + " warning" + (warningsAndErrors.getWarningCount() == 1 ? "" : "s");
	            	}
		            LoggingHelper.outputConsoleMessage(finishMessage + " at " + VRMUtility.getCurrentDate());
	            }

	            // Record the finish message in the import audit.
	            try {
	            	// A failure to write the audit record is only logged, so it cannot send a
	            	// finished import into the fatal path below.
	            	importHelper.createImportAuditFinishRecord(finishMessage);
	            } catch(VermilionFatalException e) {
		        	String msg = "Error creating import audit record.";
		        	log.error(msg);
	            }
	        }
        } catch (Exception ex) {
            // Catches anything thrown by the steps above; toString puts the exception class in
            // front of its message.
            String err = "Import aborted due to fatal error : [" + ex.toString() + "]";
            LoggingHelper .outputConsoleErrorMessage(err);
            try {
            	// The fatal message becomes the audit finish text, so the audit is still closed
            	// after an unexpected failure.
            	importHelper.createImportAuditFinishRecord(err);
            }
            catch(VermilionFatalException e) {
	        	String msg = "Error creating import audit record.";
	        	log.error(msg);
            }
        }
    }
}
