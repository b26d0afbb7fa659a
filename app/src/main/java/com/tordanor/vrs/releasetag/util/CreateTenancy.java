/*
 * Command-line tool that creates a new tenancy and fills it by exporting data from the source
 * tenancy and then importing it. main parses the arguments, loads a properties control file, and
 * builds create-tenancy, export and import options in turn from that same Properties object.
 * Before each options build, a matching override method writes fixed values into the Properties,
 * so every override has to run before its factory call. The steps run in a fixed order: audit
 * record, tenancy creation, export, import, staging permissions, validation, staging processing
 * and file unzip. Each step runs only when the steps before it report no errors.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CreateTenancy {

	static Log log = LogFactory.getLog(Import.class);
	
	/**
     * Main program.<br>
     * Create a new tenancy and copy data into it.<br>
     * 
     * @param       args command line arguments
	*/
	public static void main(String[] args) {

		CreateTenancyOptions createTenancyOptions= null;
		ImportOptions importOptions = null;
		ExportOptions exportOptions = null;

        LoggingHelper.outputConsoleMessage("VRS Create Tenancy");
		try { 
			CreateTenancyArgs createTenancyArgs = new CreateTenancyArgs(args);
			boolean validRun = createTenancyArgs.isValidRun();

			// When the arguments are invalid, CreateTenancyArgs has already printed the usage
			// text, and main ends without doing anything else.
			if (validRun) {
				Properties prop = FileUtils.loadPropertiesFile(createTenancyArgs.getPropFileName());
				int errorCount = 0;

				// Get the configuration options
				overrideCreateTenancyOptions(prop);
				createTenancyOptions = OptionsFactory.getCreateTenancyOptions(prop,null, 
						(createTenancyArgs.getInteractionFlag() ? "Y" : "N"),
						createTenancyArgs.getNewTenancyCode(), 
						createTenancyArgs.getNewTenancyName());

                LoggingHelper.outputConsole("");
		        LoggingHelper.outputConsole("New tenancy code [" + createTenancyOptions.getNewTenancyCode() + "]");
                LoggingHelper.outputConsole("");
		        LoggingHelper.outputConsole("New tenancy name [" + createTenancyOptions.getNewTenancyName() + "]");
                LoggingHelper.outputConsole("");
		        LoggingHelper.outputConsole("Root Folder [" + createTenancyOptions.getRootFolder() + "]");
		        LoggingHelper.outputConsole("");

				// The code is compared without regard to case, so "MASTER" also gets the
				// default-tenancy message.
				if (createTenancyOptions.getTenancyCode().equalsIgnoreCase("Master")) {
			        LoggingHelper.outputConsole("Using default tenancy code ["
			                + createTenancyOptions.getTenancyCode() + "] and tenancy id ["
			                + createTenancyOptions.getTid() + "]");
		 	        LoggingHelper.outputConsole("");
				} else {
			        LoggingHelper.outputConsole("Using existing tenancy code ["
			                + createTenancyOptions.getTenancyCode() 
			                + "] and tenancy id ["
			                + createTenancyOptions.getTid() + "]");
		 	        LoggingHelper.outputConsole("");
				}

				// Logging is switched to the create-tenancy options before the start message, so
				// that message and the options dump go to that log.
				LoggingHelper.setOptions(createTenancyOptions);
				LoggingHelper.outputConsoleMessage(
		  				  "Create tenancy started at " 
		        		+ VRMUtility.getCurrentDate());
                LoggingHelper.outputConsoleMessage("");

		        createTenancyOptions.outputToLog();

				CreateTenancyHelper.setOptions(createTenancyOptions);

				// A target that is not multi-tenant ends the run here through the catch block
				// below, before any audit record or tenancy is created.
				if (!VRMUtility.isMultiTenancy(true)) {
					throw new VermilionNonFatalException(
			                "Target system must be configured for multi-tenancy",
			                16506);	
				}
				
				CreateTenancyHelper.createAuditRecord();
				// The export and import go ahead only when tenancy creation reports zero errors;
				// otherwise main ends with no further message.
				errorCount = CreateTenancyHelper.createNewTenancy();
		        if (errorCount == 0) {
		    
		        	MessageList warningsAndErrors = new MessageList();
		        	
	       		    LoggingHelper.outputConsoleMessage("");
					LoggingHelper.outputConsoleMessage("Exporting data from source");
		    	    LoggingHelper.outputConsoleMessage("");
		        	
		        	// The new tenancy's id is looked up by its code, so this call has to come
		        	// after createNewTenancy; it is used to build the admin name, e.g. id 7 gives
		        	// "Admin7".
		        	int newTid = CommonBD.getTenancyId(createTenancyArgs.getNewTenancyCode());

		        	// The export overrides stay in the Properties, so the import options built
		        	// later read the same changed set.
		        	overrideExportOptions(prop,
		        			createTenancyArgs.getCopyTenancyFlag());
					exportOptions = OptionsFactory.getExportOptions(prop,null, 
							(createTenancyArgs.getInteractionFlag() ? "Y" : "N"));
					exportOptions.setNewTenancy(true);
					exportOptions.outputToLog();
	        
					ExportHelper.setOptions(exportOptions);

					// The export list, generated XML and exported files come from the export
					// options set on ExportHelper just above.
					VRSExportList vRSExportList = ExportHelper.getNewTenancyExportList();
        
					ExportHelper.generateXML(vRSExportList);
					ExportHelper.exportFiles(exportOptions);
			  
		            LoggingHelper.outputConsoleMessage("");
					LoggingHelper.outputConsoleMessage("Importing data into new tenancy");
			  	    LoggingHelper.outputConsoleMessage("");
			  	
					// The new tenancy code becomes the import target, so the data exported from
					// the source is loaded into the tenancy created above.
					overrideImportOptions(prop,
							createTenancyArgs.getNewTenancyCode(),
							"Admin" + newTid);
					
					importOptions = OptionsFactory.getImportOptions(prop,null, 
							(createTenancyArgs.getInteractionFlag() ? "Y" : "N"));
					importOptions.setNewTenancy(true);
					importOptions.outputToLog();
					
					ImportHelper importHelper = new ImportHelper(importOptions);
			  		
			  		warningsAndErrors.addMessages(importHelper.runImport());
			  		// From here on the count is the running total of all import messages, not just
			  		// those from tenancy creation.
			  		errorCount = warningsAndErrors.getErrorCount();
			  		
			  		// EXPORT_SYSTEM follows the copy flag, so entity role permissions are built in
			  		// staging only for a run that does not copy the tenancy, and only when the
			  		// import had no errors.
			  		if ((errorCount == 0) && (!(exportOptions.isExportSystem()))) {
				  		errorCount = CreateTenancyHelper.createEntityRolePermissionsInStagingArea(
				  				importOptions.getBatchId(),
				  				importOptions.getTid());
			  		}
			  		
			  		if (errorCount == 0) {
			      		warningsAndErrors.addMessages(importHelper.runValidation());
			      		// Staging data is processed only when validation adds no errors and the
			      		// run is not a trial run; files are unzipped only when staging processing
			      		// also adds none.
			      		if (warningsAndErrors.getErrorCount() == 0 && !importOptions.isTrialRun()) {
						  	LoggingHelper.outputConsoleMessage("Importing staging data.");
			      			warningsAndErrors.addMessages(importHelper.processStagingData());
			      			if (warningsAndErrors.getErrorCount() == 0) {
			      				LoggingHelper.outputConsoleMessage("Importing files.");
			      				importHelper.unzipExportedFiles();
			      			}
			      		}
			  		}

			  		String finishMessage = "Create tenancy finished successfully";
				  	LoggingHelper.outputConsoleMessage(finishMessage + " at " 
				  		  	+ VRMUtility.getCurrentDate());
		        }
		     }
		 } catch (Exception ex) {
		       String err = "Create tenancy aborted due to error : [" + ex.toString() + "]";
		       LoggingHelper.outputConsoleErrorMessage(err);
		 }
	}

    private static void overrideCreateTenancyOptions(Properties prop) {
       prop.setProperty("EXPORT_LOG_FILE_NAME", 
	   		"VRSCreateTenancy");
    }

    /**
     * Removes any TAGS entry from the control file. The copy flag chooses between a full copy,
     * with system, dependencies, permissions, translations and definitions, and an
     * entity-data-only export. Common codes are always exported, while custom code, macros and
     * imported files never are.
     */
    private static void overrideExportOptions(Properties prop, boolean copyTenancyFlag) {

    	prop.remove("TAGS");
    					    	
        if (copyTenancyFlag) {
              prop.setProperty("EXPORT_SYSTEM", 
    	    	  "Y");
              prop.setProperty("EXPORT_COMP_STYLE_DEFS"
            	  , "Y");
              prop.setProperty("EXPORT_DEPENDENCIES", 
      	    	  "Y");
              prop.setProperty("EXPORT_ENTITY_DATA", 
        	    	  "Y");
              prop.setProperty("EXPORT_MANUAL_DATA"
              	  , "Y");
              prop.setProperty("EXPORT_OBLIGATIONS", 
        	    	  "Y");
              prop.setProperty("EXPORT_OBJECT_PERMISSIONS"
	                  , "Y");
              prop.setProperty("EXPORT_UNTAGGED_ROLES", 
      	    	  "Y");
              prop.setProperty("EXPORT_TRANSLATIONS", 
    	    	  "Y");
              prop.setProperty("EXPORT_COMP_DEFS", 
    	    	  "Y");
        } else {
              prop.setProperty("EXPORT_SYSTEM", 
    	    	  "N");
              prop.setProperty("EXPORT_COMP_STYLE_DEFS"
            	  , "N");
              prop.setProperty("EXPORT_DEPENDENCIES", 
      	    	  "N");
              prop.setProperty("EXPORT_ENTITY_DATA", 
        	    	  "Y");
              prop.setProperty("EXPORT_MANUAL_DATA"
              	  , "N");
              prop.setProperty("EXPORT_OBLIGATIONS", 
        	    	  "N");
              prop.setProperty("EXPORT_OBJECT_PERMISSIONS"
	                  , "N");
              prop.setProperty("EXPORT_UNTAGGED_ROLES", 
      	    	  "N");
              prop.setProperty("EXPORT_TRANSLATIONS", 
    	    	  "N");
              prop.setProperty("EXPORT_COMP_DEFS", 
    	    	  "N");
        }
        prop.setProperty("EXPORT_COMMON_CODES", 
        		"Y");
        prop.setProperty("UNZIP_XML_DATA", 
      	    	  "N");
        prop.setProperty("EXPORT_IMPORTED_FILES", 
    	    	  "N");
        prop.setProperty("EXPORT_CUSTOM_IMPORTS"
	    	  , "N");
        prop.setProperty("EXPORT_CUSTOM_CODE", 
    	    	  "N");
        prop.setProperty("EXPORT_CUSTOM_PROPS", 
    	    	  "N");
        prop.setProperty("EXPORT_USER_DICTIONARIES", 
    	    	  "N");
        prop.setProperty("EXPORT_VBA_MACROS", 
    	    	  "N");
        prop.setProperty("EXPORT_LOG_FILE_NAME", 
    	  		"VRSCreateTenancy");
     }

     /**
      * Forces a non-trial import into the new tenancy and gives the new tenancy's admin name as
      * the default report definition owner.
      */
     private static void overrideImportOptions(Properties prop, 
    		 String newTenancyCode, String adminName) {

        prop.setProperty("IMPORT_TENANCY_CODE", 
        		newTenancyCode);
        prop.setProperty("TRIAL_RUN", 
		    	  "N");
        prop.setProperty("REPLACE_DEFAULT_DATA", 
	          "N");
        prop.setProperty("DEFAULT_REP_DEF_OWNER", 
         	adminName);
        prop.setProperty("REPLACE_OBLIGATIONS"
         	, "N");
        prop.setProperty("OVERWRITE_FILES_ON_IMPORT", 
  	          "N");
        prop.setProperty("IMPORT_LOG_FILE_NAME", 
	  		"VRSCreateTenancy");
     }
}
