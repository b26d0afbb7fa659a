/*
 * Runs a release-tag import from the command line in two guarded phases. The first phase parses
 * the arguments, loads the properties file and builds the ImportOptions, then prints the run
 * settings; any exception there marks the run invalid. The second phase drives ImportHelper
 * through the audit start, loading XML into staging, validation and, unless it is a trial run,
 * applying staged data and files. Each step runs only while the shared MessageList holds no
 * errors. The run ends with a printed finish summary and an audit finish record, and this also
 * happens when a step throws.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.Version;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.bd.RgBD;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Import 
{
    static Log log = LogFactory.getLog(Import.class);
    
    public static void main(String[] args)
    {
            // Stays null when the arguments are invalid or the first phase throws, and the helper
            // below is still built with it.
            ImportOptions importOptions = null;
            
            LoggingHelper.outputConsoleMessage("VRS Import");
            
            // Gates the second phase: it ends up true only when the arguments were valid and
            // nothing in the first phase threw.
            boolean validRun = false;
            try
            {
                ImportExportArgs importExportArgs = new ImportExportArgs(args);
                validRun = importExportArgs.isValidRun();
                if (validRun)
                {
                    Properties prop = FileUtils.loadPropertiesFile(importExportArgs.getPropFileName());
                    
                    importOptions = OptionsFactory.getImportOptions(prop, importExportArgs.getRootDir(), importExportArgs.getInteractionFlag());
                    
                    if (importOptions != null)
                    {
                        LoggingHelper.setOptions(importOptions);
                        LoggingHelper.outputConsoleMessage("Loaded control file " + importExportArgs.getPropFileName());

                        LoggingHelper.outputConsoleMessage("Batch Id = " + importOptions.getBatchId());
                        LoggingHelper.outputConsoleMessage("VRS Version = " + Version.getVersion());
                        // The target version is read for the tenancy id held in the options, so
                        // the options must be loaded before this line.
                        LoggingHelper.outputConsoleMessage("Target VRS Version = " + RgBD.getVRSVersion(importOptions.getTid()));
                        LoggingHelper.outputConsoleMessage("Target Provider URL = " + importOptions.getProviderUrl());
                        LoggingHelper.outputConsoleMessage("Target Tenancy = " + importOptions.getTenancyCode());
                        LoggingHelper.outputConsoleMessage("Trial Run = " + importOptions.isTrialRun());
                        
                        importOptions.outputToLog();
                    }
                }
            }
            catch (Exception e)
            {
                // Resetting the flag skips the whole import phase, so no audit record is written
                // for this failure, since auditing only happens in the second try block.
                validRun = false;
                
                String err = "Import aborted due to fatal error: [" + e.getMessage() + "]";
                LoggingHelper.outputConsoleMessage(err);
                log.error(err);
            }
         
            // Create new instance of ImportHelper
            ImportHelper importHelper = new ImportHelper(importOptions);
            
            try
            {
                if (validRun)
                {
                    MessageList warningsAndErrors = new MessageList();

                    LoggingHelper.outputConsoleMessage("Import started at " + VRMUtility.getCurrentDate());

                    // Also clears the helper's collected audit summary, so it has to run before
                    // runImport and processStagingData.
                    importHelper.createImportAuditStartRecord(importOptions);
                    
                    warningsAndErrors.addMessages(importHelper.runImport());

                    // Only validate and import the data if there are no errors present
                    if (warningsAndErrors.getErrorCount() == 0)
                    {
                        // Validation runs only when every XML file loaded into staging without
                        // errors, and its messages join the same list so the checks below see its
                        // errors.
                        warningsAndErrors.addMessages(importHelper.runValidation(), 4);
                        
                        if (warningsAndErrors.getErrorCount() == 0)
                        {
                            // A trial run stops after validation: staged data is never applied and
                            // no files are unpacked or uploaded.
                            if(!importOptions.isTrialRun())
                            {
                                LoggingHelper.outputConsoleMessage("Importing staging data.");

                                warningsAndErrors.addMessages(importHelper.processStagingData(), 4);
                                
                                if (warningsAndErrors.getErrorCount() == 0)
                                {
                                    LoggingHelper.outputConsoleMessage("Importing files.");
                                    // Files are only unpacked and uploaded after every staging
                                    // stage succeeded; zip problems come back as warnings, so they
                                    // never turn the run into a failure.
                                    warningsAndErrors.addMessages(importHelper.unzipExportedFiles(), 4);
                                    warningsAndErrors.addMessages(importHelper.uploadVBAMacroFile(), 4);
                                }
                            }                       
                        }
                    }
                    
                    // Printed whatever the outcome of the steps above.
                    importHelper.outputPostImportMessages();
                    
                    String finishMessage = "";
                    // For example 0 errors and 3 warnings give "Import finished successfully with
                    // 3 warnings", and exactly 1 warning drops the plural "s".
                    if(warningsAndErrors.getErrorCount() == 0)
                    {
                    	finishMessage = "Import finished successfully";
                    	
                    	if(warningsAndErrors.getWarningCount() > 0) 
                    	{
                            finishMessage += " with " + warningsAndErrors.getWarningCount() + " warning" + 
                            		((warningsAndErrors.getWarningCount() == 1) ? "" : "s");	
                    	}
                    	else
                    	{
                            finishMessage += " with no warnings";                    		
                    	}
                        LoggingHelper.outputConsoleMessage(finishMessage + " at " + VRMUtility.getCurrentDate());
                    }
                    else
                    {
                        // Trial runs skip the abort line and only report the counts.
                        if (!importOptions.isTrialRun()) 
                        {
                            LoggingHelper.outputConsoleMessage("Import aborted due to errors.");
                        }
                    	// For example 2 errors and 1 warning give "Import finished with 2 errors
                    	// and 1 warning".
                    	finishMessage = "Import finished with " + warningsAndErrors.getErrorCount() + " error" + 
                    			((warningsAndErrors.getErrorCount() == 1) ? "" : "s");
                    	if(warningsAndErrors.getWarningCount() > 0) 
                    	{
                    		finishMessage += " and " + warningsAndErrors.getWarningCount() + " warning" + 
                            		((warningsAndErrors.getWarningCount() == 1) ? "" : "s");	
                    	}
                        LoggingHelper.outputConsoleMessage(finishMessage + " at " + VRMUtility.getCurrentDate());
                    }
                    try
                    {
                        // The audit record gets the summary without the timestamp, and the helper
                        // appends the stage summaries it collected.
                        importHelper.createImportAuditFinishRecord(finishMessage);
                    }
                    catch(VermilionFatalException e)
                    {
                        String msg = "Error creating import audit record.";
                        log.error(msg);
                    }
                }
            }
            catch (Exception ex)
            {
                // Any exception thrown by a step of the import phase lands here, so the remaining
                // steps are skipped and the exception text becomes the audit finish message.
                String err = "Import aborted due to fatal error : [" + ex.toString() + "]";
                LoggingHelper.outputConsoleErrorMessage(err);
                
                try
                {
                    importHelper.createImportAuditFinishRecord(err);
                }
                catch(VermilionFatalException e)
                {
                    String msg = "Error creating import audit record.";
                    log.error(msg);
                }
            }
    }


}
