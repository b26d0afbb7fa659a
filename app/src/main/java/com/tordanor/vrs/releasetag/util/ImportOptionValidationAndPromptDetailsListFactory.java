/*
 * Builds the ordered list of import options, each with a name, a flag, a prompt, its allowed
 * answers and a default. The flag is true exactly for the entries that carry prompt text and false
 * for the connection and log settings, which have no prompt.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.util.ArrayList;
import java.util.List;

public class ImportOptionValidationAndPromptDetailsListFactory implements IOptionValidationAndPromptDetailsListFactory{

	public ImportOptionValidationAndPromptDetailsListFactory(){
		super();
	}

	/**
	 * Builds a new list on every call, in a fixed order. BATCH_ID's default is the local host name
	 * at that moment.
	 */
	@Override
	public List<OptionValidationAndPromptDetails> createList() throws VermilionFatalException{		

		List<OptionValidationAndPromptDetails> list = new ArrayList<OptionValidationAndPromptDetails>();
		
		// Arguments in order: option name, flag, prompt text, allowed answers (YesOrNO for the Y/N
		// options), default. Every Y/N option here defaults to "N".
		OptionValidationAndPromptDetails impOptionDetails = 
												new OptionValidationAndPromptDetails(
																"VERBOSE_LOGS",
																true,
																"Verbose logs ?",
																YesOrNO,
																"N");
		list.add(impOptionDetails);
		
		// ROOT_FOLDER has no allowed-answer list and a null default, unlike TARGET_SERVER, whose
		// default is an empty string.
		impOptionDetails = new OptionValidationAndPromptDetails(
				"ROOT_FOLDER",
						true,
						"Root folder?",
						null,
						null);
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"TARGET_SERVER",
				true,
				"Target Server?",
				null,
				"");
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"IMPORT_TENANCY_CODE",
				true,
				"Import tenancy code?",
				null,
				"MASTER");
		list.add(impOptionDetails);
		
		// The default batch id is the host name of the machine building the list, so runs on
		// different hosts default to different batch folders.
		impOptionDetails = new OptionValidationAndPromptDetails(
				"BATCH_ID",
						true,
						"Batch id ",
						null,
						InetUtils.getLocalHostname());
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"TRIAL_RUN",
				true,
				"Trial run ? ",
				YesOrNO,
				"N");
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"EXCLUDE_EXISTING_CONNECTORS",
				true,
				"Exclude existing connectors?",
				YesOrNO,
				"N");
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"REPLACE_DEFAULT_DATA",
				true,
				"Replace default data instance if present?",
				YesOrNO,
				"N");
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"DEFAULT_REP_DEF_OWNER",
				true,
				"Default user for missing report owners?",
				null,
				"");
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"REPLACE_OBLIGATIONS",
				true,
				"Replace existing obligations?",
				YesOrNO,
				"N");
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"SILENT_MODE",
				true,
				"Silent mode?",
				YesOrNO,
				"N");
		list.add(impOptionDetails);
		
		// The entries from here to TARGET_URL_PKG_PREFIXES have a false flag and no prompt, and
		// only carry defaults: "./log" for logs and "VRSImport" for the log file name.
		impOptionDetails = new OptionValidationAndPromptDetails(
				"LOGS_FOLDER",
				false,
				null,
				null,
				"./log");
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"IMPORT_LOG_FILE_NAME",
				false,
				null,
				null,
				"VRSImport");
		list.add(impOptionDetails);
		
		// The initial context factory and the provider URL default to null, while the security
		// principal, credentials and package prefixes default to empty strings.
		impOptionDetails = new OptionValidationAndPromptDetails(
				"TARGET_INITIAL_CONTEXT_FACTORY",
				false,
				null,
				null,
				null);
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"TARGET_SECURITY_PRINCIPAL",
				false,
				null,
				null,
				"");
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"TARGET_SECURITY_CREDENTIALS",
				false,
				null,
				null,
				"");
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"TARGET_PROVIDER_URL",
				false,
				null,
				null,
				null);
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"TARGET_URL_PKG_PREFIXES",
				false,
				null,
				null,
				"");
		list.add(impOptionDetails);
		
		// The two final entries go back to prompted Y/N options, defaulting to "N".
		impOptionDetails = new OptionValidationAndPromptDetails(
				"OVERWRITE_FILES_ON_IMPORT",
				true,
				"Overwrite files on import?",
				YesOrNO,
				"N");
		list.add(impOptionDetails);
		
		impOptionDetails = new OptionValidationAndPromptDetails(
				"CONVERT_REPEATING_SCHEDULES_TO_MANUAL",
				true,
				"Convert repeating schedules to manual schedules?",
				YesOrNO,
				"N");
		list.add(impOptionDetails);
				
		return list;
	}

}
